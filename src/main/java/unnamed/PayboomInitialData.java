/*
 * Fills an external PBInitialData interface with the user's names, number, endpoint, location and
 * display settings. The constructor stores the context and number, starts a GPS tracker and splits
 * the stored username into first and last names just once, so later getters return those cached
 * names. The location getters query the tracker on every call. The public key, token and device id
 * are null, both flags are true, and the font path and dialog theme are fixed.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.GPSTracker;
import com.veldetor.payboom.core.PBInitialData;

import java.io.Serializable;

import okhttp3.CertificatePinner;

public class PayboomInitialData implements PBInitialData, Serializable {
    public String firstName;
    public String lastName;
    public String mobileNumber;
    public GPSTracker gpsTracker;
    public Context context;

    public PayboomInitialData(Context context, String mobileNumber) {
        this.context = context;
        this.mobileNumber = mobileNumber;
        gpsTracker = new GPSTracker(context);
        // This must run after context is set, because the fallback names are read from its string
        // resources. The username is read only here, so a later change to it is not seen.
        splitFullName();
    }

    public final void splitFullName() {
        // Splits at the first space, e.g. "A B C" gives "A" and "B C". The resource fallbacks apply
        // to a single word and when the split throws, such as on a null username.
        String name = SettingManager.getInstance().getUsername();
        try {
            String[] splittedName = name.split(" ", 2);
            if (splittedName.length >= 2) {
                firstName = splittedName[0];
                lastName = splittedName[1];
            } else {
                firstName = context.getString(R.string.tp_first_name);
                lastName = context.getString(R.string.tp_last_name);
            }
        } catch (Exception ex) {
            firstName = context.getString(R.string.tp_first_name);
            lastName = context.getString(R.string.tp_last_name);
        }
    }

    @Override
    public String getPublicKey() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @NonNull
    @Override
    public String getClient() {
        return AppConfig.getInstance().getProcessName(context);
    }

    @NonNull
    @Override
    public String getMobileNumber() {
        return mobileNumber;
    }

    @NonNull
    @Override
    public String getEndpoint() {
        return AppConfig.getBoomServerIp();
    }

    @NonNull
    @Override
    public String getFirstName() {
        return firstName;
    }

    @NonNull
    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public double getLatitude() {
        // Latitude, longitude, accuracy and time come live from the tracker, so consecutive calls
        // can disagree.
        return gpsTracker.getLatitude();
    }

    @Override
    public double getLongitude() {
        return gpsTracker.getLongitude();
    }

    @Override
    public int getAccuracy() {
        // Any fractional part of the tracker's accuracy is dropped by the cast.
        return (int) gpsTracker.getAccuracy();
    }

    @Override
    public long getLocationTime() {
        return gpsTracker.getLocationTime();
    }

    @Override
    public Long getAccountId() {
        return PreferenceStore.getAccountIdPayboom();
    }

    @Override
    @Nullable
    public CertificatePinner getCertificatePinner() {
        // A resource flag, checked on every call, decides between the default pinner and null.
        if (context.getResources().getBoolean(R.bool.certificate_pinning)) {
            return HttpClientProvider.getDefaultPinner();
        } else {
            return null;
        }
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public boolean isShowScanKey() {
        return true;
    }

    @Override
    public boolean isShowHeader() {
        return true;
    }

    @Override
    public String getFontPath() {
        return "fonts/sans_l.ttf";
    }

    @Override
    public int getDialogTheme() {
        return R.style.CustomDialogTheme;
    }
}
