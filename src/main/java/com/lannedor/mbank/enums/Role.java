package com.lannedor.mbank.enums;

/**
 * Role of a user in a cartable (kartabl) order, as the server names it.
 */
public enum Role {
    CREATOR("CREATOR"), APPROVER("APPROVER"), EXECUTOR("EXECUTOR");

    private final String val;

    Role(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }

    /**
     * Case-insensitive, like the callers' own comparisons; null when no role matches.
     */
    public static Role getByValue(String value) {
        for (Role role : values()) {
            if (role.val.equalsIgnoreCase(value)) {
                return role;
            }
        }
        return null;
    }
}
