package unnamed;

import android.content.Context;

import com.veldetor.payboom.core.TPInitialData;

/**
 * The user's settings for the TejaratPay core: those of PayboomInitialData, with the saved
 * PayBoom key as the session token.
 */
public class PayBoomInitialData extends PayboomInitialData implements TPInitialData {
    private final String apiKey;

    public PayBoomInitialData(Context context, String apiKey) {
        super(context, AppConfig.getInstance().getFormattedUserPhone());
        this.apiKey = apiKey;
    }

    @Override
    public String getToken() {
        return apiKey;
    }
}
