/*
 * Gson-filled flags for the actions allowed on a kartabl item, read through boxed getters, plus
 * one combined check over three of them.
 */
package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KartablCommandResponse extends BaseResponse {

    @SerializedName("approvable")
    @Expose
    private Boolean approvable;
    @SerializedName("cancellable")
    @Expose
    private Boolean cancellable;
    @SerializedName("editable")
    @Expose
    private Boolean editable;
    @SerializedName("executable")
    @Expose
    private Boolean executable;

    public Boolean isApprovable() {
        return approvable;
    }

    public Boolean isCancellable() {
        return cancellable;
    }

    public Boolean isEditable() {
        return editable;
    }

    public Boolean isExecutable() {
        return executable;
    }

    /**
     * Evaluates approvable first and stops at the first true flag. For example, approvable=false,
     * cancellable=false, executable=true gives false. editable is not consulted, and a null flag
     * reached during evaluation throws NullPointerException on unboxing.
     */
    public boolean noActionAvailable() {
        return !approvable && !cancellable && !executable;
    }
}
