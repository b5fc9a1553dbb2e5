package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InstituteListResponse extends BaseResponse {

    @SerializedName("institutions")
    @Expose
    private List<Institution> institutions;

    public List<Institution> getInstitutions() {
        return institutions;
    }


    public static class Institution {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
