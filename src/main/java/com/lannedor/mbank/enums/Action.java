/*
 * Action values, each holding its upper-case string. getByValue parses a string
 * case-insensitively, and toString returns a label from the cartable_* string resources via
 * MBankApplication.appContext.
 */
package com.lannedor.mbank.enums;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.sina.R;

public enum  Action {

    CREATE("CREATE"),
    APPROVE("APPROVE"),
    DENY("DENY"),
    CANCEL("CANCEL"),
    EXECUTE("EXECUTE"),
    NO_ACTION("NO_ACTION");


    private String value;

    Action(String value) {
        this.value = value;
    }

    /**
     * Each test calls equalsIgnoreCase on the constant's own value, so "approve" yields APPROVE. A
     * null argument does not throw and, like any unmatched string, returns null.
     */
    public static Action getByValue(String value) {

        if (CREATE.value.equalsIgnoreCase(value)) {
            return CREATE;
        } else if (APPROVE.value.equalsIgnoreCase(value)) {
            return APPROVE;
        } else if (DENY.value.equalsIgnoreCase(value)) {
            return DENY;
        } else if (CANCEL.value.equalsIgnoreCase(value)) {
            return CANCEL;
        } else if (EXECUTE.value.equalsIgnoreCase(value)) {
            return EXECUTE;
        }else if (NO_ACTION.value.equalsIgnoreCase(value)) {
            return NO_ACTION;
        }

        return null;
    }

    public String getValue() {
        return value;
    }

    /**
     * NO_ACTION has no label resource and falls through to the literal "---". The other five read
     * appContext, so it must already be set when they are printed.
     */
    @Override
    public String toString() {
        if (value.equalsIgnoreCase(CREATE.getValue()))
            return MBankApplication.appContext.getString(R.string.cartable_create);

        else if (value.equalsIgnoreCase(Action.APPROVE.getValue()))
            return MBankApplication.appContext.getString(R.string.cartable_approve);

        else if (value.equalsIgnoreCase(DENY.getValue()))
            return MBankApplication.appContext.getString(R.string.cartable_deny);

        else if (value.equalsIgnoreCase(CANCEL.getValue()))
            return MBankApplication.appContext.getString(R.string.cartable_cancel);

        else if (value.equalsIgnoreCase(EXECUTE.getValue()))
            return MBankApplication.appContext.getString(R.string.cartable_execute);

        return "---";
    }
}
