package unnamed;

import com.orm.SugarRecord;
import com.lannedor.mbank.MBankApplication;
import com.orm.SugarContext;

/**
 * Start-up work of the application that does not need an activity. MBankApplication does not
 * extend SugarApp, so the Sugar database, which the app's records (SugarRecord) use, is set up
 * here.
 */
public class AppInitializer {

    public static void init(MBankApplication application) {
        SugarContext.init(application);
    }
}
