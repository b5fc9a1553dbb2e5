package com.veldetor.payboom.models;

import com.google.gson.Gson;

/**
 * One promotion of the grid. Type 0 opens link; openType 1 opens it inside the app.
 */
public class Promotion {
    public long id;
    public String title;
    public String imageUrl;
    public String link;
    public String color;
    public int type;
    public String intentKey;
    public String supportTel;
    private String slogan;
    private String description;
    private String helpText;
    private String supportLink;
    private Byte openType;

    public Promotion() {
    }

    public String getTitle() {
        return title;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getDescription() {
        return description;
    }

    public String getHelpText() {
        return helpText;
    }

    public String getSupportLink() {
        return supportLink;
    }

    public Byte getOpenType() {
        return openType;
    }

    /**
     * Copies every field from the JSON that toString gives.
     */
    public void fromString(String content) {
        Promotion promotion = new Gson().fromJson(content, Promotion.class);
        if (promotion != null) {
            this.id = promotion.id;
            this.title = promotion.title;
            this.imageUrl = promotion.imageUrl;
            this.link = promotion.link;
            this.color = promotion.color;
            this.type = promotion.type;
            this.intentKey = promotion.intentKey;
            this.supportTel = promotion.supportTel;
            this.slogan = promotion.slogan;
            this.description = promotion.description;
            this.helpText = promotion.helpText;
            this.supportLink = promotion.supportLink;
            this.openType = promotion.openType;
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
