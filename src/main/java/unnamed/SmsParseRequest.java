package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Bill SMS texts and their senders, in the same order, for the bill service to read.
 */
public class SmsParseRequest {

    @SerializedName("sms")
    private ArrayList<String> sms;
    @SerializedName("senders")
    private ArrayList<String> senders;

    public SmsParseRequest(ArrayList<String> sms, ArrayList<String> senders) {
        this.sms = sms;
        this.senders = senders;
    }
}
