package velverix.util.types;

/**
 * Server addresses and request switches. All regions share one address, taken from the system
 * property "velverix.server.url" (default http://localhost:8080), without a trailing slash since
 * callers append paths starting with "/". Api.initSdk with a client base URL, or a stored
 * "clientBaseUrl", replaces baseUrl.
 */
public class ServerConfig {

    private static final String serverUrl = System.getProperty("velverix.server.url", "http://localhost:8080");

    public static final String usUrl = serverUrl;
    public static final String euUrl = serverUrl;
    public static final String inUrl = serverUrl;
    public static final String gccUrl = serverUrl;
    public static final String rowUrl = serverUrl;

    public static String baseUrl = serverUrl;

    /**
     * Registration sends a JSON body by POST when set, a query string by GET otherwise.
     */
    public static boolean useJson = true;

    /**
     * The same switch for campaign responses.
     */
    public static boolean useJsonBody = useJson;

    /**
     * Makes the event pipeline URL-encode each event batch.
     */
    public static boolean enabled = false;
}
