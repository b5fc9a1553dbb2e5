package com.lannedor.mbank.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One signer of a cartable item and the last thing they did.
 */
public class CartableUserBean {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("role")
    @Expose
    private String role;
    @SerializedName("last_action")
    @Expose
    private String lastAction;
    @SerializedName("last_action_date")
    @Expose
    private Long lastActionDate;
    @SerializedName("last_action_note")
    @Expose
    private String lastActionNote;

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getLastAction() {
        return lastAction;
    }

    public Long getLastActionDate() {
        return lastActionDate;
    }

    public String getLastActionNote() {
        return lastActionNote;
    }
}
