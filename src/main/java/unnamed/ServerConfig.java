package unnamed;

/**
 * The main bank server's address, which the app's own files (offer images) are downloaded from.
 */
public class ServerConfig {
    public static final String BASE_URL = ServerAddresses.getMainServerIp();
}
