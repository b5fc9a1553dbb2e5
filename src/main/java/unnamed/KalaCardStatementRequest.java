package unnamed;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Statement of the customer's kala card, by the user identifier, optionally between two dates.
 */
public class KalaCardStatementRequest extends BaseRequest {

    @SerializedName("identifier")
    @Expose
    private String identifier;
    @SerializedName("from_date")
    @Expose
    private long fromDate;
    @SerializedName("to_date")
    @Expose
    private long toDate;

    private KalaCardStatementRequest(Builder builder) {
        super(builder);
        identifier = builder.identifier;
        fromDate = builder.fromDate;
        toDate = builder.toDate;
    }

    public static final class Builder extends BaseRequest.Builder {

        private String identifier;
        private long fromDate;
        private long toDate;

        public Builder() {
        }

        public Builder(BaseRequest.Builder builder) {
            super(builder);
        }

        public Builder identifier(String val) {
            identifier = val;
            return this;
        }

        public Builder fromDate(long val) {
            fromDate = val;
            return this;
        }

        public Builder toDate(long val) {
            toDate = val;
            return this;
        }

        @Override
        public KalaCardStatementRequest build() {
            return new KalaCardStatementRequest(this);
        }
    }
}
