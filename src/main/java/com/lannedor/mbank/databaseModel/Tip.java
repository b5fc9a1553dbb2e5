/*
 * A Sugar ORM record for a tip text with its serverId and a gotIt flag; GOT_IT_COLUMN names the
 * flag's column for queries. A tip comes from one of the public constructors or from
 * newBuilder().tipText(...).build(), which always starts gotIt as false.
 */
package com.lannedor.mbank.databaseModel;

import com.orm.SugarRecord;

public class Tip extends SugarRecord{
    private String tipText;
    private long serverId;
    private boolean gotIt;
    public static final String GOT_IT_COLUMN = "GOT_IT";

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getServerId() {
        return serverId;
    }

    public String getTipText() {
        return tipText;
    }

    public boolean isGotIt() {
        return gotIt;
    }

    /**
     * Takes a Boolean but stores a boolean, so passing null throws NullPointerException on
     * unboxing. The Long serverId parameters of the constructors and the Builder behave the same
     * way.
     */
    public void setGotIt(Boolean gotIt) {
        this.gotIt = gotIt;
    }

    public Tip(){
    }

    public Tip(String tipText, Long serverId) {
        this.tipText = tipText;
        this.serverId = serverId;
    }

    public Tip(String tipText, Long serverId, Boolean gotIt) {
        this.tipText = tipText;
        this.serverId = serverId;
        this.gotIt = gotIt;
    }
    
    private Tip(Builder builder) {
        tipText = builder.tipText;
        serverId = builder.serverId;
        gotIt = builder.gotIt;
    }

    public static final class Builder {
        private String tipText;
        private long serverId;
        private boolean gotIt;

        public Builder tipText(String val, Long servId) {
            tipText = val;
            serverId = servId;
            gotIt = false;
            return this;
        }

        public Tip build() {
            return new Tip(this);
        }
    }
}
