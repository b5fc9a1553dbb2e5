package unnamed;

/**
 * Host names and certificate pins for the OkHttp pinners and the host whitelist, read from
 * ServerAddresses (string resources). The default server is the asr24 one.
 */
public class Constants {

    public static String getDefaultServerHostName() { return ServerAddresses.getAsr24ServerHostName(); }
    public static String getDefaultWildcardPin1() { return ServerAddresses.getAsr24WildcardPin1(); }
    public static String getDefaultWildcardPin2() { return ServerAddresses.getAsr24WildcardPin2(); }
    public static String getDefaultWildcardPin3() { return ServerAddresses.getAsr24WildcardPin3(); }
    public static String getDefaultWildcardPin4() { return ServerAddresses.getAsr24WildcardPin4(); }

    public static String getMainHostName() { return ServerAddresses.getMainServerHostName(); }
    public static String getMainWildcardPin1() { return ServerAddresses.getMainWildcardPin1(); }
    public static String getMainWildcardPin2() { return ServerAddresses.getMainWildcardPin2(); }
    public static String getMainWildcardPin3() { return ServerAddresses.getMainWildcardPin3(); }
    public static String getMainWildcardPin4() { return ServerAddresses.getMainWildcardPin4(); }
    public static String getMainWildcardPin1Alias() { return ServerAddresses.getMainWildcardPin1Alias(); }
    public static String getMainWildcardPin2Alias() { return ServerAddresses.getMainWildcardPin2Alias(); }
    public static String getMainWildcardPin3Alias() { return ServerAddresses.getMainWildcardPin3Alias(); }
    public static String getMainWildcardPin4Alias() { return ServerAddresses.getMainWildcardPin4Alias(); }
    public static String getMainWildcardPin1Copy() { return ServerAddresses.getMainWildcardPin1Copy(); }
    public static String getMainWildcardPin2Copy() { return ServerAddresses.getMainWildcardPin2Copy(); }
    public static String getMainWildcardPin3Copy() { return ServerAddresses.getMainWildcardPin3Copy(); }

    public static String getChargeHostName() { return ServerAddresses.getChargeServerHostName(); }
    public static String getChargeServerPin1() { return ServerAddresses.getChargeServerPin1(); }
    public static String getChargeServerPin2() { return ServerAddresses.getChargeServerPin2(); }
    public static String getChargeServerPin3() { return ServerAddresses.getChargeServerPin3(); }
    public static String getChargeServerPin4() { return ServerAddresses.getChargeServerPin4(); }

    public static String getSabzpardazHostName() { return ServerAddresses.getSabzpardazServerHostName(); }
    public static String getSabzpardazPin1() { return ServerAddresses.getSabzpardazPin1(); }
    public static String getSabzpardazPin2() { return ServerAddresses.getSabzpardazPin2(); }
    public static String getSabzpardazPin3() { return ServerAddresses.getSabzpardazPin3(); }
    public static String getSabzpardazPin4() { return ServerAddresses.getSabzpardazPin4(); }

    public static String getNotificationHostName() { return ServerAddresses.getNotificationServerHostName(); }
    public static String getTransactionHostName() { return ServerAddresses.getTransactionServerHostName(); }
    public static String getSubscriptionHostName() { return ServerAddresses.getSubscriptionServerHostName(); }
    public static String getBoomHostName() { return ServerAddresses.getBoomServerHostName(); }
    public static String getPanelMediaHostName() { return ServerAddresses.getPanelMediaServerHostName(); }
    public static String getCharityDonateHostName() { return ServerAddresses.getCharityDonateHostName(); }

    /**
     * The remote config's value when it has one, else the micro_services_ip resource.
     */
    public static String getMicroserviceHttpHost() { return PreferenceStore.getMicroServicesIp(); }

    public static String getProfileAvatar() { return ServerAddresses.getProfileAvatarKey(); }
}
