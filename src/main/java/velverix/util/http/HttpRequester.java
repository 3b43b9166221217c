/*
 * Sends GET and POST requests and downloads images, single files and zip archives through
 * HttpURLConnection, picking the HTTPS or plain path by whether the URL starts with the lowercase
 * prefix "https". The constructor sets connect and read timeouts from the current network type and
 * then fills a map of identity headers from the SDK context. The GET, POST and bitmap requests
 * copy those headers onto each connection. HTTPS GET and POST use a process-wide cached SSLContext
 * and socket factory when pinning is enabled, and a fresh TLSv1.2 context otherwise. Failures are
 * logged and returned as "", null or false, and the last response code is kept for getStatusCode.
 */
package velverix.util.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.context.device.SdkUtils;
import velverix.ssl.SslContextFactory;
import velverix.util.types.CommonTypes;

public class HttpRequester {

    private static String TAG = "HttpRequestHandler";

    // Handling the Cached Socket Factory in order to do not open a new one
    // everytime client wants to an HTTPS request
    private static SSLContext cachedSslContext;
    /**
     * Static like the cached context, so one factory is shared by every instance in the process;
     * once set it is never replaced.
     */
    private static SSLSocketFactory cachedSocketFactory;

    /**
     * Last HTTP response code seen by this instance, 0 until a response arrives; it is not reset
     * per call, so a call that fails before getResponseCode leaves the previous call's code here.
     */
    private int statusCode = 0;
    private int defaultTimeout = 60000; //in mil seconds
    /**
     * These 60000 ms values stay in force only when the network type matches none of the
     * constructor's branches.
     */
    private int readTimeout = 60000;
    private int connectTimeout = 60000;
    private Context context = null;

    /**
     * Filled once by loadDefaultHeaders from the constructor; the GET, POST and bitmap requests
     * copy every entry onto each connection.
     */
    HashMap<String, String> defaultHeaders = null;

    public static boolean loggingEnabled = false;

    public HttpRequester(Context context) {
        this.context = context;

        // Timeouts by network code, as read then connect in seconds: Wi-Fi 5/5, 2G 15/15, 3G
        // 15/10, 4G 10/10, no network 15/15; any other code keeps 60/60.
        CommonTypes.NetworkTypes.NetworkType networkType = SdkUtils.getNetworkType2(context);
        if (networkType.getCode() == CommonTypes.NetworkTypes.NetworkType.WIFI_NETWORK.getCode()) {
            readTimeout = 5 * 1000;
            connectTimeout = 5 * 1000;

        } else if (networkType.getCode() == CommonTypes.NetworkTypes.NetworkType.TWOG_NETWORK.getCode()) {
            readTimeout = 15 * 1000;
            connectTimeout = 15 * 1000;

        } else if (networkType.getCode() == CommonTypes.NetworkTypes.NetworkType.THREEG_NETWORK1.getCode()) {
            readTimeout = 15 * 1000;
            connectTimeout = 10 * 1000;

        } else if (networkType.getCode() == CommonTypes.NetworkTypes.NetworkType.FOURG_NETWORK1.getCode()) {
            readTimeout = 10 * 1000;
            connectTimeout = 10 * 1000;
        } else if (networkType.getCode() == CommonTypes.NetworkTypes.NetworkType.NO_NETWORK.getCode()) {
            readTimeout = 15 * 1000;
            connectTimeout = 15 * 1000;
        }

        // Runs after context is assigned, because loadDefaultHeaders builds a ContextSdk and reads
        // the user ID from it.
        loadDefaultHeaders();
    }

    /**
     * Synchronized so concurrent first callers build the context only once; if the factory returns
     * null nothing is cached and the next call tries the build again.
     */
    private static synchronized SSLContext getSslContext(Context context) {
        if (cachedSslContext == null) {
            cachedSslContext = new SslContextFactory().buildSslContext(context);
        }
        return cachedSslContext;
    }

    /**
     * The argument is used only while nothing is cached: the first successful call stores that
     * context's factory and later calls return it whatever context they pass; a null context, or a
     * throw from getSocketFactory, yields null.
     */
    private static SSLSocketFactory createSocketFactory(SSLContext sslContext) {
        if (sslContext == null) {
            return null;
        }
        if (cachedSocketFactory == null) {
            try {
                cachedSocketFactory = sslContext.getSocketFactory();
                SdkUtils.logDebug("Pinning SSL session to CA certificate");
            } catch (Throwable t) {
                SdkUtils.logDebug("Issue in pinning SSL, " + t);
            }
        }

        return cachedSocketFactory;
    }

    /**
     * Keeps zip entries inside the target folder: a trailing separator is added to the canonical
     * base so "/data/out" does not match "/data/outside/x"; for local "/data/out" and name
     * "../x.png" the canonical path is "/data/x.png", which fails the check and throws. The
     * returned path is the joined, non-canonical one.
     */
    private static String resolveEntryPath(String local, String name) throws IOException {
        String base = new File(local + File.separator).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String file = local + File.separator + name;
        if (!new File(file).getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Zip entry outside of target folder: " + name);
        }
        return file;
    }

    /**
     * read returns -1 at the end of the current zip entry, not the whole archive, so this copies
     * one entry; the zip stream stays open for the next entry, while the output file is truncated
     * first and closed even on failure.
     */
    private void writeStreamToFile(ZipInputStream io, String file) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = io.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } finally {
            bos.close();
        }
    }

    public static void setLoggingEnabled(boolean isEnabled) {
        loggingEnabled = isEnabled;
    }

    /**
     * Always uses a new TLSv1.2 context with the default key and trust managers, never the pinned
     * one; getBitmap routes only URLs beginning with "https" here.
     */
    private Bitmap downloadHttpsBitmap(String linkProvided) {
        Bitmap bitmap = null;

        InputStream is = null;
        HttpsURLConnection conn = null;
        try {
            SdkUtils.logDebug("Acme BitmapRequest : " + linkProvided);

            URL url = new URL(linkProvided);

            SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
            sslcontext.init(null, null, new SecureRandom());

            // A URL whose scheme does not yield an HttpsURLConnection fails this cast; the
            // exception is caught and null is returned.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setSSLSocketFactory(sslcontext.getSocketFactory());

            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            conn.setRequestMethod("GET");
            try {
                // Any failure while copying default headers is swallowed, so the image request
                // still goes out without them.
                if (defaultHeaders != null && defaultHeaders.size() > 0) {
                    Set<String> headerNames = defaultHeaders.keySet();
                    if (headerNames != null && headerNames.size() > 0) {
                        for (String key : headerNames) {
                            conn.setRequestProperty(key, defaultHeaders.get(key));
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Reading the status first keeps the code even for error responses, where
            // getInputStream then throws and the method returns null.
            statusCode = conn.getResponseCode();

            is = conn.getInputStream();
            // decodeStream gives null when the body is not a decodable image, so null covers both
            // failed requests and bad data.
            if (is != null)
                bitmap = BitmapFactory.decodeStream(is, null, null);

        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        } finally {
            // Stream close and disconnect each have their own try so a failure in one still runs
            // the other.
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
            }
        }
        SdkUtils.logDebug("Acme BitmapResponse : StatusCode: " + statusCode + " , " + bitmap);
        return bitmap;
    }

    /**
     * Rebuilds only when the map is null or empty; each header is added only when its value is
     * non-null and non-empty, so the map can end up empty. Values are read once, so later changes
     * to the IDs are not seen by this instance.
     */
    private void loadDefaultHeaders() {
        if (defaultHeaders == null || defaultHeaders.size() <= 0) {
            defaultHeaders = new HashMap<String, String>();
            ContextSdk sdk = new ContextSdk(context);

            if (sdk.getAppId() != null && sdk.getAppId().length() > 0) {
                defaultHeaders.put("X-AppICE-Auth-AppID", sdk.getAppId());
            }

            if (sdk.getAppKey() != null && sdk.getAppKey().length() > 0) {
                defaultHeaders.put("X-AppICE-Auth-AppKey", sdk.getAppKey());
            }

            if (sdk.getApiKey() != null && sdk.getApiKey().length() > 0) {
                defaultHeaders.put("X-AppICE-Auth-ApiKey", sdk.getApiKey());
            }

            if (sdk.getDeviceId() != null && sdk.getDeviceId().length() > 0) {
                defaultHeaders.put("X-AppICE-Auth-DeviceId", sdk.getDeviceId());
            }

            if (Api.getUserId(context) != null && Api.getUserId(context).length() > 0) {
                defaultHeaders.put("X-AppICE-Auth-UserId", Api.getUserId(context));
            }

        }

    }

    /**
     * Same flow as the HTTPS bitmap download but without setting a socket factory.
     */
    private Bitmap downloadHttpBitmap(String linkProvided) {
        Bitmap bitmap = null;

        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            SdkUtils.logDebug("Acme BitmapRequest : " + linkProvided);

            URL url = new URL(linkProvided);

            SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
            sslcontext.init(null, null, new SecureRandom());


            // HttpsURLConnection extends HttpURLConnection, so this cast also succeeds when the
            // URL's scheme is HTTPS.
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            conn.setRequestMethod("GET");
            try {
                if (defaultHeaders != null && defaultHeaders.size() > 0) {
                    Set<String> headerNames = defaultHeaders.keySet();
                    if (headerNames != null && headerNames.size() > 0) {
                        for (String key : headerNames) {
                            conn.setRequestProperty(key, defaultHeaders.get(key));
                        }
                    }
                }
            } catch (Exception e) {
            }
            statusCode = conn.getResponseCode();
            is = conn.getInputStream();
            if (is != null)
                bitmap = BitmapFactory.decodeStream(is, null, null);

        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
            }
        }
        // Unlike the HTTPS variant, only the status code is logged, not the bitmap.
        SdkUtils.logDebug("Acme BitmapResponse : StatusCode: " + statusCode);
        return bitmap;
    }

    private String postHttps(String linkProvided, String postData, HashMap<String, String> header) {
        // Used only as a tag tying together the request, exception and response log lines of one
        // call; no elapsed time is computed from it.
        long starTime = System.nanoTime();

        // Stays "" on any failure, so an error and an empty body look the same to the caller;
        // getStatusCode tells them apart when a response arrived.
        String result = "";
        BufferedReader reader = null;

        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            SdkUtils.logDebug("RTime : " + starTime + " , Acme Https PostRequest : " + linkProvided + " , PostData : " + postData);

            URL url = new URL(linkProvided);
            // Fails with ClassCastException for a URL that does not open an HTTPS connection,
            // which the catch turns into "".
            conn = (HttpsURLConnection) url.openConnection();

            if (ContextSdk.isSSLPinningEnabled(context)) {
                // Use the cached pinned SSL context; without it the request is refused
                SSLContext sslContext = getSslContext(context);
                if (sslContext == null) {
                    // Thrown before any connect, so the catch returns "" and no data is sent.
                    throw new SSLHandshakeException("SSL Context is null");
                }
                ((HttpsURLConnection) conn).setSSLSocketFactory(createSocketFactory(sslContext));
            }
            else {
                // Plain TLSv1.2 context with the default trust store
                SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
                sslcontext.init(null, null, new SecureRandom());
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslcontext.getSocketFactory());
            }

            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            conn.setRequestMethod("POST");
            // Caller headers go on first.
            if (header != null && header.size() > 0) {
                Set<String> headerNames = header.keySet();
                if (headerNames != null && headerNames.size() > 0) {
                    for (String key : headerNames) {
                        conn.setRequestProperty(key, header.get(key));
                    }
                }
            }

            // Default headers are set afterwards, and setRequestProperty replaces an existing
            // value, so a default header overrides a caller header of the same name.
            try {
                if (defaultHeaders != null && defaultHeaders.size() > 0) {
                    Set<String> headerNames = defaultHeaders.keySet();
                    if (headerNames != null && headerNames.size() > 0) {
                        for (String key : headerNames) {
                            conn.setRequestProperty(key, defaultHeaders.get(key));
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Send post request
            conn.setDoOutput(true);
            // DataOutputStream.writeBytes sends only the low eight bits of each char, so postData
            // must already be ASCII or byte-encoded text.
            OutputStream os = conn.getOutputStream();
            DataOutputStream wr = new DataOutputStream(os);
            wr.writeBytes(postData);
            wr.flush();
            wr.close();
            os.close();

            // get response
            StringBuffer answer = new StringBuffer("");
            // getResponseCode sends the request; for an error status getInputStream then throws,
            // the catch returns "", and statusCode still holds the error code.
            statusCode = conn.getResponseCode();
            is = conn.getInputStream();
            // InputStreamReader without a charset decodes with the platform default.
            reader = new BufferedReader(new InputStreamReader(is));

            String inputLine = "";
            String line = System.getProperty("line.separator");

            // readLine drops each line ending and the system separator is appended back; on a
            // platform whose separator is "\n" the next step removes it, so "a\nb" comes back as
            // "ab".
            while ((inputLine = reader.readLine()) != null) {
                answer.append(inputLine + line);
            }

            result = answer.toString();

            // Any "\n" is removed, but a "\r\n" separator would leave "\r" in the text.
            if (result.contains("\n"))
                result = result.replaceAll("\n", "");

        } catch (Exception e) {
            SdkUtils.logDebug("RTime : " + starTime + " , Acme Https PostException : StatusCode: " + e.getLocalizedMessage() + ", message : " + e.getMessage());
        } finally {
            // Closed in reverse order of opening, each in its own try so one failure does not skip
            // the rest.
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
            }
        }
        SdkUtils.logDebug("RTime : " + starTime + " , Acme Https PostResponse : StatusCode: " + statusCode + " , Res : " + result);
        return result;
    }

    /**
     * Same flow as postHttps without any SSL setup; post routes only URLs not starting with
     * "https" here.
     */
    private String postHttp(String linkProvided, String postData, HashMap<String, String> header) {
        long starTime = System.nanoTime();

        String result = "";
        BufferedReader reader = null;

        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            SdkUtils.logDebug("RTime : " + starTime + " , Acme Http PostRequest : " + linkProvided + " , PostData : " + postData);

            URL url = new URL(linkProvided);
            conn = (HttpURLConnection) url.openConnection();

            // Setting the method before the timeouts is fine because nothing connects until
            // getOutputStream.
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            if (header != null && header.size() > 0) {
                Set<String> headerNames = header.keySet();
                if (headerNames != null && headerNames.size() > 0) {
                    for (String key : headerNames) {
                        conn.setRequestProperty(key, header.get(key));
                    }
                }
            }

            try {
                if (defaultHeaders != null && defaultHeaders.size() > 0) {
                    Set<String> headerNames = defaultHeaders.keySet();
                    if (headerNames != null && headerNames.size() > 0) {
                        for (String key : headerNames) {
                            conn.setRequestProperty(key, defaultHeaders.get(key));
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Send post request
            conn.setDoOutput(true);
            // The body is sent byte per char through writeBytes, as in postHttps.
            OutputStream os = conn.getOutputStream();
            DataOutputStream wr = new DataOutputStream(os);
            wr.writeBytes(postData);
            wr.flush();
            wr.close();
            os.close();

            // get response
            StringBuffer answer = new StringBuffer("");
            statusCode = conn.getResponseCode();
            is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));

            String inputLine = "";
            String line = System.getProperty("line.separator");

            while ((inputLine = reader.readLine()) != null) {
                answer.append(inputLine + line);
            }

            result = answer.toString();

            if (result.contains("\n"))
                result = result.replaceAll("\n", "");

        } catch (Exception e) {
            SdkUtils.logDebug("RTime : " + starTime + " , Acme Http PostException : StatusCode: " + e.getLocalizedMessage());
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
            }
        }
        SdkUtils.logDebug("RTime : " + starTime + " , Acme Http PostResponse : StatusCode: " + statusCode + " , Res : " + result);
        return result;
    }

    /**
     * Same flow as postHttps with GET and no request body.
     */
    private String getHttps(String linkProvided, String getData, HashMap<String, String> header) {
        long starTime = System.nanoTime();

        String result = "";
        BufferedReader reader = null;

        InputStream is = null;
        HttpsURLConnection conn = null;
        try {
            SdkUtils.logDebug("RTime : " + starTime + " , Acme Https GetRequest : " + linkProvided + " , Data : " + getData);

            URL url = new URL(linkProvided + getData);
            conn = (HttpsURLConnection) url.openConnection();

            if (ContextSdk.isSSLPinningEnabled(context)) {
                // Use the cached pinned SSL context; without it the request is refused
                SSLContext sslContext = getSslContext(context);
                if (sslContext == null) {
                    throw new SSLHandshakeException("SSL Context is null");
                }
                ((HttpsURLConnection) conn).setSSLSocketFactory(createSocketFactory(sslContext));
            }
            else {
                // Plain TLSv1.2 context with the default trust store
                SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
                sslcontext.init(null, null, new SecureRandom());
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslcontext.getSocketFactory());
            }

            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            conn.setRequestMethod("GET");
            if (header != null && header.size() > 0) {
                Set<String> headerNames = header.keySet();
                if (headerNames != null && headerNames.size() > 0) {
                    for (String key : headerNames) {
                        conn.setRequestProperty(key, header.get(key));
                    }
                }
            }

            // Defaults are set after caller headers and override any that share a name.
            try {
                if (defaultHeaders != null && defaultHeaders.size() > 0) {
                    Set<String> headerNames = defaultHeaders.keySet();
                    if (headerNames != null && headerNames.size() > 0) {
                        for (String key : headerNames) {
                            conn.setRequestProperty(key, defaultHeaders.get(key));
                        }
                    }
                }
            } catch (Exception e) {
            }

            StringBuffer answer = new StringBuffer("");
            // Error statuses make getInputStream throw; the code is kept and "" is returned.
            statusCode = conn.getResponseCode();

            is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));

            String inputLine = "";
            String line = System.getProperty("line.separator");

            while ((inputLine = reader.readLine()) != null) {
                answer.append(inputLine + line);
            }

            result = answer.toString();

            // Line breaks are stripped as in postHttps, so a multi-line body comes back as one
            // line.
            if (result.contains("\n"))
                result = result.replaceAll("\n", "");

        } catch (Exception e) {
            SdkUtils.logDebug("RTime : " + starTime + " , Acme Https GetException : " + e.getLocalizedMessage());
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
            }
        }
        SdkUtils.logDebug("RTime : " + starTime + " , Acme Https GetResponse : StatusCode: " + statusCode + " , Res : " + result);
        return result;
    }

    /**
     * Plain-HTTP GET; get routes only URLs not starting with "https" here.
     */
    private String getHttp(String linkProvided, String getData, HashMap<String, String> header) {
        long starTime = System.nanoTime();

        String result = "";
        BufferedReader reader = null;

        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            SdkUtils.logDebug("RTime : " + starTime + " , Acme Http GetRequest : " + linkProvided + " , Data : " + getData);

            // getData is concatenated onto the URL as is, as in getHttps.
            URL url = new URL(linkProvided + getData);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            conn.setRequestMethod("GET");
            if (header != null && header.size() > 0) {
                Set<String> headerNames = header.keySet();
                if (headerNames != null && headerNames.size() > 0) {
                    for (String key : headerNames) {
                        conn.setRequestProperty(key, header.get(key));
                    }
                }
            }

            // Default headers win over caller headers with the same name.
            try {
                if (defaultHeaders != null && defaultHeaders.size() > 0) {
                    Set<String> headerNames = defaultHeaders.keySet();
                    if (headerNames != null && headerNames.size() > 0) {
                        for (String key : headerNames) {
                            conn.setRequestProperty(key, defaultHeaders.get(key));
                        }
                    }
                }
            } catch (Exception e) {
            }

            StringBuffer answer = new StringBuffer("");
            statusCode = conn.getResponseCode();

            is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));

            String inputLine = "";
            String line = System.getProperty("line.separator");

            while ((inputLine = reader.readLine()) != null) {
                answer.append(inputLine + line);
            }

            result = answer.toString();

            // Removes the "\n" added after each line.
            if (result.contains("\n"))
                result = result.replaceAll("\n", "");

        } catch (Exception e) {
            SdkUtils.logDebug("RTime : " + starTime + " , Acme Http GetException : " + e.getLocalizedMessage());
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
            }
        }
        SdkUtils.logDebug("RTime : " + starTime + " , Acme Http GetResponse : StatusCode: " + statusCode + " , Res : " + result);
        return result;
    }

    /**
     * ****************************************************
     * **************** PUBLIC METHODS ********************
     * *****************************************************
     **/

    public int getStatusCode() {
        // Read it right after the call of interest, since every request on this instance
        // overwrites it and a failure before any response leaves the old value.
        return statusCode;
    }

    /**
     * The prefix test is case-sensitive, so only URLs starting with lowercase "https" take the
     * HTTPS path; a null link throws inside the try and null is returned.
     */
    public Bitmap getBitmap(String linkProvided) {
        Bitmap mIcon11 = null;
        try {
            if (linkProvided.startsWith("https")) {
                mIcon11 = downloadHttpsBitmap(linkProvided);
            } else {
                mIcon11 = downloadHttpBitmap(linkProvided);
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
            mIcon11 = null;
        }
        return mIcon11;
    }

    public String post(String url, String data, HashMap<String, String> header) {
        // Sends only while the SDK is enabled; when disabled the flag is true and "" comes back
        // without any request.
        return post(url, data, header, !SdkUtils.isSdkEnabled(context));
    }

    // When localTest is true no request is sent and an empty string is returned
    public String post(String url, String data, HashMap<String, String> header, boolean localTest) {
        if (!localTest) {
            try {
                if (url.startsWith("https")) {
                    return postHttps(url, data, header);
                } else {
                    return postHttp(url, data, header);
                }
            } catch (Exception e) {
                SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
            }
        }
        // Reached both when the request is skipped and when routing throws, so "" carries no
        // cause.
        return "";
    }

    /**
     * No timeouts or default headers are set on this connection, so it uses the connection's
     * defaults.
     */
    public boolean downloadAndUnzip(String linkProvided, String local) {
        File locationFile = new File(local);
        // Only the top folder is created; entry names with subfolders need those folders to exist
        // already, or FileOutputStream throws and the method returns false.
        if (!locationFile.isDirectory()) {
            locationFile.mkdirs();
        }

        InputStream is = null;
        HttpURLConnection conn = null;
        ZipInputStream zis = null;
        try {
            URL url = new URL(linkProvided);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            is = conn.getInputStream();
            zis = new ZipInputStream(is);
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    String file = "";
                    // Every "images/" in the name is removed, so "assets/images/a.png" is written
                    // to local plus "assets/a.png"; for other entries the name is used unchanged.
                    if (entry.getName().contains("images/")) {
                        file = entry.getName().replaceAll("images/", "");
                        // The path check runs before the file is opened, so an entry that escapes
                        // the folder throws and ends the extraction.
                        writeStreamToFile(zis, resolveEntryPath(local, file));
                    } else {
                        writeStreamToFile(zis, resolveEntryPath(local, entry.getName()));
                    }
                    SdkUtils.logDebug("writeZipInFolder : local " + local + ", File.separator " + File.separator + ", entry.getName : " + entry.getName() + ", file " + file);
                } else {
                    // Directory entries only make sure the top folder exists; the entry's own
                    // subfolder is not created.
                    new File(local).mkdir();
                }
                // Closes the current entry so getNextEntry moves to the next one.
                zis.closeEntry();
            }

            zis.close();
        } catch (Exception e) {
            SdkUtils.logDebug("exception in writeZipInFolder : " + e);
            // Files written before the failure stay on disk; false only tells the caller that the
            // archive was not fully extracted.
            return false;
        } finally {
            try {
                if (zis != null) zis.close();
            } catch (Exception e) {
            }
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
            }
        }

        // True only when every entry was written without an exception.
        return true;
    }

    public String get(String url, String data, HashMap<String, String> header) {
        // As with post, the request is sent only while the SDK is enabled.
        return get(url, data, header, !SdkUtils.isSdkEnabled(context));
    }

    // When localTest is true no request is sent and an empty string is returned
    public String get(String url, String data, HashMap<String, String> header, boolean localTest) {
        if (!localTest) {
            try {
                if (url.startsWith("https")) {
                    return getHttps(url, data, header);
                } else {
                    return getHttp(url, data, header);
                }
            } catch (Exception e) {
                SdkUtils.logDebug("RTime : " + " , Acme Http PostException : StatusCode: " + e.getLocalizedMessage());
            }
        }
        // "" means either skipped or failed; a failed response code can be read from
        // getStatusCode.
        return "";
    }

    /**
     * Copies the response body at linkProvided into the file saveTo, truncating any existing file
     * there; its parent folder must already exist.
     */
    public boolean downloadFile(String linkProvided, String saveTo) {
        int fSize = 1024;

        OutputStream outStream = null;
        InputStream stream = null;

        try {
            URL url = new URL(linkProvided);
            URLConnection connection = url.openConnection();
            connection.connect();
            // The bytes come from url.openStream(), read through a buffered stream in 1024-byte
            // chunks.
            stream = new BufferedInputStream(url.openStream());
            outStream = new FileOutputStream(saveTo);
            byte data[] = new byte[fSize];
            int count;
            while ((count = stream.read(data)) != -1) {
                outStream.write(data, 0, count);
            }
            outStream.flush();
            outStream.close();
            stream.close();

            // True only after the whole body is copied and both streams are closed.
            return true;
        } catch (Exception e) {
            SdkUtils.logDebug("exception in downloadFile : " + e);
        } finally {
            try {
                if (outStream != null) outStream.close();
            } catch (Exception e) {
            }
            try {
                if (stream != null) stream.close();
            } catch (Exception e) {
            }
        }
        // Reached after any exception; a partly written file may remain at saveTo.
        return false;
    }
}
