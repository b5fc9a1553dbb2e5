package com.lannedor.mbank.common;

/**
 * A USSD service entry: its id, code (without the closing #) and description.
 */
public class USSD {
    private String id;
    private String ussdCode;
    private String description;

    public void setId(String id) {
        this.id = id;
    }

    public String getUssdCode() {
        return ussdCode;
    }

    public void setUssdCode(String ussdCode) {
        this.ussdCode = ussdCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
