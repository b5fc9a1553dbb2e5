package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("cif")
    @Expose
    private String cif;
    @SerializedName("jw_token")
    @Expose
    private String jwToken;

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getCif() {
        return cif;
    }

    public String getJwToken() {
        return jwToken;
    }
}
