package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The USSD charge part of the remote config: the operator charge tables, the dial template with
 * its [chargeTypeNum], [mobileNum] and [amount] slots, and the charge type numbers for hot and
 * normal charges (AppPageFragment.dialChargeCode).
 */
public class ChargeConfig {
    @SerializedName("operatorConfig")
    private OperatorConfig operatorConfig;
    @SerializedName("dialTemplate")
    private String dialTemplate;
    @SerializedName("chargeTypes")
    private ChargeTypes chargeTypes;

    public OperatorConfig getOperatorConfig() {
        return operatorConfig;
    }

    public String getDialTemplate() {
        return dialTemplate;
    }

    public ChargeTypes getChargeTypes() {
        return chargeTypes;
    }

    public static class ChargeTypes {
        @SerializedName("hotChargeType")
        private int hotChargeType;
        @SerializedName("normalChargeType")
        private int normalChargeType;

        public int getHotChargeType() {
            return hotChargeType;
        }

        public int getNormalChargeType() {
            return normalChargeType;
        }
    }
}
