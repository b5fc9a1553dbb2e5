package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The charge table of each operator from the remote config: amounts and the codes paired with
 * them by index (AppPageFragment.findOperatorCode).
 */
public class OperatorConfig {
    @SerializedName("hamrahAval")
    private OperatorCodes hamrahAval;
    @SerializedName("irancell")
    private OperatorCodes irancell;
    @SerializedName("rightel")
    private OperatorCodes rightel;

    public OperatorCodes getHamrahAval() {
        return hamrahAval;
    }

    public OperatorCodes getIrancell() {
        return irancell;
    }

    public OperatorCodes getRightel() {
        return rightel;
    }

    public static class OperatorCodes {
        @SerializedName("amounts")
        private List<Integer> amounts;
        @SerializedName("codes")
        private List<Integer> codes;

        public List<Integer> getAmounts() {
            return amounts;
        }

        public List<Integer> getCodes() {
            return codes;
        }
    }
}
