package unnamed;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Balance of the customer's kala card, by the user identifier.
 */
public class KalaCardBalanceRequest extends BaseRequest {

    @SerializedName("identifier")
    @Expose
    private String identifier;

    private KalaCardBalanceRequest(Builder builder) {
        super(builder);
        identifier = builder.identifier;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String identifier;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder identifier(String val) {
            identifier = val;
            return this;
        }

        @Override
        public KalaCardBalanceRequest build() {
            return new KalaCardBalanceRequest(this);
        }
    }
}
