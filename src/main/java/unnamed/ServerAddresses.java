/*
 * Loads the app's server IPs, host names, URLs, pin strings and a few defaults from string
 * resources through appContext, once, during class initialization, and serves them through static
 * getters and a few public or package-private fields. Static initializers run top to bottom on
 * first use of the class, so appContext must already be set by then; a null context or a missing
 * resource throws, the class fails to initialize and every later access to it fails as well.
 * Nothing is reloaded, so each value stays as it was read at that first use.
 */
package unnamed;

import com.lannedor.mbank.sina.R;

import static com.lannedor.mbank.MBankApplication.appContext;

public class ServerAddresses {

    /**
     * Each value is read once; the matching getter returns this same cached String on every call.
     */
    private final static String mainServerIp = appContext.getString(R.string.main_server_ip);
    private final static String clubServerIp = appContext.getString(R.string.club_server_ip);
    private final static String cloudServerIp = appContext.getString(R.string.cloud_server_ip);
    private final static String panelMediaServerIp = appContext.getString(R.string.panel_media_server_ip);
    private final static String chargeServerIp = appContext.getString(R.string.charge_server_ip);
    private final static String microServicesIp = appContext.getString(R.string.micro_services_ip);
    private final static String notificationServerIp = appContext.getString(R.string.notification_server_ip);
    private final static String transactionServerIp = appContext.getString(R.string.transaction_server_ip);
    private final static String subscriptionServerIp = appContext.getString(R.string.subscription_server_ip);
    private final static String sabzpardazServerUrl = appContext.getString(R.string.sabzpardaz_server_url);
    private final static String topupAsr24ServerUrl = appContext.getString(R.string.topuop_asr24_server_url);
    private final static String bambooServerIp = appContext.getString(R.string.bamboo_server_ip);
    /**
     * Public, like the two fields below it, so callers read these directly rather than through a
     * getter.
     */
    public final static String emergencyChargeDefault = appContext.getString(R.string.emergency_charge_default);
    public final static String promoterName = appContext.getString(R.string.promoter_name);
    /**
     * Integer.parseInt runs during class initialization; a resource that is not a plain decimal
     * int, such as one with spaces or a decimal point, throws NumberFormatException there and
     * leaves the class unusable.
     */
    public final static int emergencyChargeDefaultAmount = Integer.parseInt(appContext.getString(R.string.EmergencyChargeDefaultAmount));

    /**
     * Host names sit beside the IP fields above; servers such as main, charge and transaction have
     * both an IP getter and a host-name getter.
     */
    private final static String mainServerHostName = appContext.getString(R.string.main_server_host_name);
    private final static String panelMediaServerHostName = appContext.getString(R.string.panel_media_server_host_name);
    private final static String subscriptionServerHostName = appContext.getString(R.string.subscription_server_host_name);
    private final static String notificationServerHostName = appContext.getString(R.string.notification_server_host_name);
    private final static String transactionServerHostName = appContext.getString(R.string.transaction_server_host_name);
    private final static String chargeServerHostName = appContext.getString(R.string.charge_server_host_name);
    private final static String sabzpardazServerHostName = appContext.getString(R.string.sabzpardaz_server_host_name);
    private final static String bambooServerHostName = appContext.getString(R.string.bamboo_server_host_name);
    private final static String boomServerHostName = appContext.getString(R.string.boom_server_host_name);
    private final static String asr24ServerHostName = appContext.getString(R.string.asr24_server_host_name);
    private final static String charityDonateHostName = appContext.getString(R.string.charity_donate_host_name);

    private static final String directGatewayServerIp = appContext.getString(R.string.direct_gateway_server_ip);

    /**
     * Each server group has four pin strings read from four separate resources and returned
     * unchanged by numbered getters.
     */
    private final static String asr24WildcardPin1 = appContext.getString(R.string.asr24_wildcard_server_pin1);
    private final static String asr24WildcardPin2 = appContext.getString(R.string.asr24_wildcard_server_pin2);
    private final static String asr24WildcardPin3 = appContext.getString(R.string.asr24_wildcard_server_pin3);
    private final static String asr24WildcardPin4 = appContext.getString(R.string.asr24_wildcard_server_pin4);
    private final static String mainWildcardPin1 = appContext.getString(R.string.main_wildcard_server_pin1);
    private final static String mainWildcardPin2 = appContext.getString(R.string.main_wildcard_server_pin2);
    private final static String mainWildcardPin3 = appContext.getString(R.string.main_wildcard_server_pin3);
    private final static String mainWildcardPin4 = appContext.getString(R.string.main_wildcard_server_pin4);
    /**
     * These aliases come after the main pins so they see loaded values; moving them above would be
     * an illegal forward reference and would not compile. Each alias holds the same String object
     * as its source, not a copy.
     */
    static final String mainWildcardPin1Alias = mainWildcardPin1;
    static final String mainWildcardPin2Alias = mainWildcardPin2;
    static final String mainWildcardPin3Alias = mainWildcardPin3;
    static final String mainWildcardPin4Alias = mainWildcardPin4;

    /**
     * A second level of aliasing: the Copy fields point at the Alias fields, so they hold the very
     * same strings as mainWildcardPin1 to 3.
     */
    static final String mainWildcardPin1Copy = mainWildcardPin1Alias;
    static final String mainWildcardPin2Copy = mainWildcardPin2Alias;
    /**
     * Unlike the first two Copy fields this one is private, reachable only through
     * getMainWildcardPin3Copy.
     */
    private final static String mainWildcardPin3Copy = mainWildcardPin3Alias;

    private final static String chargeServerPin1 = appContext.getString(R.string.charge_server_pin1);
    private final static String chargeServerPin2 = appContext.getString(R.string.charge_server_pin2);
    private final static String chargeServerPin3 = appContext.getString(R.string.charge_server_pin3);
    private final static String chargeServerPin4 = appContext.getString(R.string.charge_server_pin4);
    private final static String sabzpardazServerPin1 = appContext.getString(R.string.sabzpardaz_server_pin1);
    private final static String sabzpardazServerPin2 = appContext.getString(R.string.sabzpardaz_server_pin2);
    private final static String sabzpardazServerPin3 = appContext.getString(R.string.sabzpardaz_server_pin3);
    private final static String sabzpardazServerPin4 = appContext.getString(R.string.sabzpardaz_server_pin4);

    /**
     * Returns a fixed literal rather than a resource value, yet calling it still triggers the
     * class's static initialization and so still needs appContext.
     */
    public static String getProfileAvatarKey() {
        return "profile_avatar";
    }

    public static String getNotificationServerIp() {
        return notificationServerIp;
    }

    /**
     * Returns the same string as getMainWildcardPin1 and getMainWildcardPin1Alias, since all three
     * fields share one reference.
     */
    public static String getMainWildcardPin1Copy() {
        return mainWildcardPin1Copy;
    }

    public static String getMainWildcardPin2Copy() {
        return mainWildcardPin2Copy;
    }

    public static String getMainWildcardPin3Copy() {
        return mainWildcardPin3Copy;
    }

    public static String getPanelMediaServerHostName() {
        return panelMediaServerHostName;
    }

    public static String getPanelMediaServerIp() {
        return panelMediaServerIp;
    }

    /**
     * The field is package-private, so same-package code can read it directly; other code goes
     * through this getter.
     */
    public static String getMainWildcardPin1Alias() {
        return mainWildcardPin1Alias;
    }

    public static String getMainWildcardPin2Alias() {
        return mainWildcardPin2Alias;
    }

    public static String getMainWildcardPin3Alias() {
        return mainWildcardPin3Alias;
    }

    public static String getMainWildcardPin4Alias() {
        return mainWildcardPin4Alias;
    }

    public static String getSabzpardazServerUrl() {
        return sabzpardazServerUrl;
    }

    public static String getSabzpardazServerHostName() {
        return sabzpardazServerHostName;
    }

    public static String getSabzpardazPin1() {
        return sabzpardazServerPin1;
    }

    public static String getSabzpardazPin2() {
        return sabzpardazServerPin2;
    }

    public static String getSabzpardazPin3() {
        return sabzpardazServerPin3;
    }

    public static String getSabzpardazPin4() {
        return sabzpardazServerPin4;
    }

    public static String getSubscriptionServerHostName() {
        return subscriptionServerHostName;
    }

    public static String getSubscriptionServerIp() {
        return subscriptionServerIp;
    }

    public static String getTransactionServerHostName() {
        return transactionServerHostName;
    }

    public static String getTransactionServerIp() {
        return transactionServerIp;
    }


    public static String getTopupAsr24ServerUrl() {
        return topupAsr24ServerUrl;
    }

    public static String getAsr24ServerHostName() {
        return asr24ServerHostName;
    }

    public static String getAsr24WildcardPin1() {
        return asr24WildcardPin1;
    }

    public static String getAsr24WildcardPin2() {
        return asr24WildcardPin2;
    }

    public static String getAsr24WildcardPin3() {
        return asr24WildcardPin3;
    }

    public static String getAsr24WildcardPin4() {
        return asr24WildcardPin4;
    }

    public static String getBambooServerIp() {
        return bambooServerIp;
    }

    public static String getBoomServerHostName() {
        return boomServerHostName;
    }

    public static String getChargeServerHostName() {
        return chargeServerHostName;
    }

    public static String getChargeServerIp() {
        return chargeServerIp;
    }

    /**
     * Charge pins come from their own four resources, separate from the wildcard pin sets above.
     */
    public static String getChargeServerPin1() {
        return chargeServerPin1;
    }

    public static String getChargeServerPin2() {
        return chargeServerPin2;
    }

    public static String getChargeServerPin3() {
        return chargeServerPin3;
    }

    public static String getChargeServerPin4() {
        return chargeServerPin4;
    }

    public static String getCharityDonateHostName() {
        return charityDonateHostName;
    }

    public static String getCloudServerIp() {
        return cloudServerIp;
    }

    public static String getClubServerIp() {
        return clubServerIp;
    }

    /**
     * All values here are final and set during class initialization, which the JVM runs once, so
     * every thread sees them after the class is initialized.
     */
    public static String getDirectGatewayServerIp() {
        return directGatewayServerIp;
    }

    public static String getMainServerIp() {
        return mainServerIp;
    }

    public static String getMainServerHostName() {

        return mainServerHostName;
    }

    public static String getMainWildcardPin1() {
        return mainWildcardPin1;
    }

    public static String getMainWildcardPin2() {
        return mainWildcardPin2;
    }

    public static String getMainWildcardPin3() {
        return mainWildcardPin3;
    }

    public static String getMainWildcardPin4() {
        return mainWildcardPin4;
    }

    public static String getMicroServicesIp() {
        return microServicesIp;
    }

    public static String getNotificationServerHostName() {
        return notificationServerHostName;
    }

}
