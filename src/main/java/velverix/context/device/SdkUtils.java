/*
 * Groups static helpers used across the SDK: device readings (memory, storage, CPU ABI, network,
 * screen, hotspot), conversions between Bundle, PersistableBundle and JSON, URL and placeholder
 * handling, zip extraction, and launching in-app message screens or external links. Most methods
 * catch their own exceptions and fall back to a default such as null, false, 0 or an empty string,
 * so callers rarely see a throw. Shared state lives in static fields: the debugLogging flag read
 * by logDebug, the length limit used for tracking parameters, and a cached ApplicationInfo filled
 * on the first successful lookup. The open* methods all start UIEventsHandler with the same extra
 * keys, differing only in the layout resource id and the images attached.
 */
package velverix.context.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.net.wifi.WifiManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.log.AppLog;
import velverix.context.ui.PushNotifier;
import velverix.context.ui.UIEventsHandler;
import velverix.util.http.HttpRequester;
import velverix.util.types.CommonTypes.NetworkTypes.NetworkType;
import velverix.util.types.ServerConfig;

public class SdkUtils {
    /**
     * Set here only through setEnabled; it is held in memory and is separate from the SDK_DISABLE
     * value that isSdkEnabled reads from PrefsStore.
     */
    public static boolean enabled = false;
    /**
     * When false, logDebug drops every message without formatting or logging it.
     */
    public static boolean debugLogging = false;
    public static boolean logToFile = false;
    /**
     * Upper length for tracking values when getSanitizedValue is asked to truncate; a
     * 200-character utm_source is cut to its first 120 characters.
     */
    private static int maxParamLength = 120;
    /**
     * Cache for getApplicationInfo2; it stays null until a lookup succeeds, so a failed lookup is
     * retried on the next call.
     */
    private static ApplicationInfo applicationInfo = null;
    private static PackageInfo packageInfo = null;

    /**
     * type selects the figure: 0 returns available, 1 total, 2 used (total minus available), and
     * any other value returns 0, each divided by 1024. On JELLY_BEAN and later it reads
     * system-wide figures from ActivityManager; before that it falls back to this process's Java
     * heap through Runtime. For example, total 4,194,304 and available 1,048,576 bytes give 3072
     * for type 2. A failure sets used to -1, and -1 / 1024 is 0 in integer division.
     */
    public static long getMemoryKb(int type, Context context) {
        long availMem = 0L;
        long k = 0L;
        long totalMem = 0L;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ((ActivityManager) context.getSystemService("activity")).getMemoryInfo(memoryInfo);
                availMem = memoryInfo.availMem;
                totalMem = memoryInfo.totalMem;
                k = memoryInfo.totalMem - memoryInfo.availMem;
            } else {
                Runtime runtime = Runtime.getRuntime();
                availMem = runtime.freeMemory();
                totalMem = runtime.totalMemory();
                k = totalMem - availMem;
            }
        } catch (Exception e) {
            k = -1L;
        }
        return type == 0 ? availMem / 1024L : type == 1 ? totalMem / 1024L : type == 2 ? k / 1024L : 0L;
    }

    /**
     * Returns null for null input or on failure. Below LOLLIPOP the copy is skipped, so the result
     * is an empty Bundle rather than null.
     */
    public static Bundle toBundle(PersistableBundle persistence) {
        if (persistence == null) {
            return null;
        }
        try {
            Bundle bs = new Bundle();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bs.putAll(persistence);
            }
            return bs;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies only entries whose values isBundleSupportedType accepts, storing each through
     * putObject, and silently drops the rest, such as a Parcelable or a nested Bundle. Returns
     * null for null input, below LOLLIPOP, or on failure.
     */
    public static PersistableBundle toPersistableBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PersistableBundle persistableBundle = new PersistableBundle();
                for (String key : bundle.keySet()) {
                    Object obj = bundle.get(key);
                    if (isBundleSupportedType(obj)) {
                        putObject(persistableBundle, key, obj);
                    }
                }
                return persistableBundle;
            }
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Depth-first search for a leaf view whose on-screen rectangle contains (x, y) in screen
     * coordinates. Children are tried in index order, so the lowest index wins when views overlap.
     * A match found inside a nested group is returned only if it is shown, while a direct leaf
     * child is returned without that check. Rect.contains excludes the right and bottom edges.
     */
    public static View findViewAt(ViewGroup group, int x, int y) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                View target = findViewAt((ViewGroup) child, x, y);
                if (target != null && target.isShown()) {
                    return target;
                }
            } else {
                int[] location = new int[2];
                child.getLocationOnScreen(location);
                Rect rect = new Rect(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
                if (rect.contains(x, y)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Prefers the primary ABI and uses the secondary one only when the primary is null or empty;
     * returns an empty string if reading them throws.
     */
    public static String getCpuAbi() {
        String primary = "";
        try {
            String primary2 = Build.CPU_ABI;
            String secondary = Build.CPU_ABI2;
            return (primary2 == null || primary2.length() <= 0) ? secondary : primary2;
        } catch (Exception e) {
            return primary;
        }
    }

    /**
     * Encodes as UTF-8 form data, so a space becomes '+'; if UTF-8 is reported unsupported the
     * input is returned unencoded.
     */
    public static String urlEncode(String input) {
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return input;
        }
    }

    // Replaces <<name>> or <<name:default>> tokens with custom variable values.
    public static String replacePlaceholders(String text, Context context) {
        // Each pass finds the first '<<', the next '>>' after it, and replaces that whole token
        // once. The value comes from ContextSdk.getCustomVariable for the part before the first
        // ':'; if that is null, the part after ':' is the default, and with no ':' it becomes an
        // empty string. For example, 'Hi <<name:guest>>' with no stored name becomes 'Hi guest'.
        int offset = 0;
        do {
            try {
                int frontIndex = text.indexOf("<<", offset);
                if (-2 == frontIndex) {
                    offset = frontIndex + 1;
                } else {
                    // offset is reset to 0, so the next indexOf searches the already-replaced text
                    // from the start and the loop keeps running until one of the returns is
                    // reached.
                    offset = 0;
                    if (frontIndex != -1) {
                        int lastIndex = text.indexOf(">>", frontIndex + 2);
                        if (lastIndex != -1) {
                            String variableName = text.substring(frontIndex + 2, lastIndex);
                            if (variableName != null && variableName.length() > 0) {
                                // Only the first segment is the name and only the second is the
                                // default; with 'a:b:c' the name is 'a' and the default is 'b'.
                                String[] splitVar = variableName.split(":");
                                if (splitVar != null && splitVar.length > 0) {
                                    Object variableValue = ContextSdk.getCustomVariable(splitVar[0], context);
                                    String originalVar = "<<" + variableName + ">>";
                                    if (variableValue != null) {
                                        variableValue = "" + variableValue;
                                    } else if (splitVar.length > 1) {
                                        variableValue = splitVar[1];
                                    } else {
                                        variableValue = "";
                                    }
                                    // Pattern.quote and Matcher.quoteReplacement make both token
                                    // and value literal, so characters such as '$' or '.' in a
                                    // value are not read as regex syntax; replaceFirst changes
                                    // only the leftmost copy of the token.
                                    text = text.replaceFirst(Pattern.quote(originalVar), Matcher.quoteReplacement((String) variableValue));
                                }
                            }
                        } else {
                            // An opening '<<' with no closing '>>' after it stops the scan and
                            // leaves the rest of the text as is.
                            return text;
                        }
                    }
                    if (frontIndex == -1) {
                        return text;
                    }
                }
            } catch (Exception e) {
                return text;
            }
        } while (offset == 0);
        return text;
    }

    private static String getUtmParam(String key, UrlQuerySanitizer sanitizer) {
        return getSanitizedValue("utm_" + key, sanitizer, true);
    }

    private static String getAppiceParam(String key, UrlQuerySanitizer sanitizer) {
        return getSanitizedValue("appice_" + key, sanitizer, true);
    }

    /**
     * Tries the utm_ key first and falls back to the key built by getAppiceParam; when both are
     * present in a query, the utm_ value wins.
     */
    private static String getTrackingParam(String key, UrlQuerySanitizer sanitizer) {
        String value = getUtmParam(key, sanitizer);
        if (value == null ) {
            value = getAppiceParam(key, sanitizer);
            if(value == null) {
                return null;
            }
        }
        return value;
    }

    /**
     * Returns null for a null key or sanitizer, a missing parameter, or any throwable. The value
     * is what UrlQuerySanitizer yields after its own sanitizing; with shouldTruncate it is then
     * cut to maxParamLength characters.
     */
    private static String getSanitizedValue(String key, UrlQuerySanitizer sanitizer, boolean shouldTruncate) {
        String sanitizedParam = null;
        if (key == null || sanitizer == null) {
            return null;
        }
        try {
            sanitizedParam = sanitizer.getValue(key);
            if (sanitizedParam == null) {
                return null;
            }
            if (shouldTruncate) {
                int maxValueLength = maxParamLength;
                if (sanitizedParam.length() > maxValueLength) {
                    sanitizedParam = sanitizedParam.substring(0, maxValueLength);
                }
            }
            return sanitizedParam;
        } catch (Throwable th) {
            return null;
        }
    }
    /**
     * Reads a meta-data entry from this app's manifest, trying key first and key2 as a fallback,
     * and returns its toString(). Missing keys, absent meta-data and errors all give an empty
     * string. synchronized makes concurrent callers take turns on the class lock.
     */
    public static synchronized String getManifestValue(String key, String key2, Context context) {
        String metaValue = "";
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            // A null metaData is only logged, so the empty default is returned.
            if (metaData != null) {
                Object val = metaData.get(key);
                if (val == null) {
                    val = metaData.get(key2);
                    if (val == null) {
                        return metaValue;
                    }
                }
                metaValue = val.toString();
            } else {
                logDebug("metaData is null");
            }
        } catch (Exception e) {
            logDebug("Exception in _getManifestValueForKey error : " + e);
        }
        return metaValue;
    }


    /**
     * Parses the URI's query with unregistered parameters allowed, so any prefixed key is kept.
     * Source, medium and campaign go under us, um and uc; JSONObject.put with a null value removes
     * the key, so absent parameters are simply missing. Any failure returns whatever was filled so
     * far.
     */
    public static JSONObject getUtmParams(Uri uri) {
        JSONObject utmParamsJson = new JSONObject();
        try {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.parseUrl(uri.toString());
            String source = getTrackingParam("source", sanitizer);
            String medium = getTrackingParam("medium", sanitizer);
            String compaign = getTrackingParam("campaign", sanitizer);
            utmParamsJson.put("us", source);
            utmParamsJson.put("um", medium);
            utmParamsJson.put("uc", compaign);
            String wm = getAppiceParam("medium", sanitizer);
            // matches needs the whole value to equal email, social or search; the check is
            // case-sensitive, so 'Email' is not added.
            if ((wm != null) && (wm.matches("^email$|^social$|^search$"))) {
                utmParamsJson.put("wm", wm);
            }
        } catch (Throwable e) {}

        return utmParamsJson;
    }

    // Returns the entries of newJSONObject that are missing from or differ in oldJSOn.
    public static JSONObject diffJson(JSONObject oldJSOn, JSONObject newJSONObject) {
        // A null or empty old object makes the whole new object the result, returned as the same
        // instance. Keys found only in the old object are ignored, so removals never show up. For
        // example, old {a:1,b:{c:2}} and new {a:1,b:{c:3},d:true} give {b:{c:3},d:true}: a is
        // equal, b is diffed recursively, d is new.
        JSONObject diffJSONObject = new JSONObject();
        JSONArray arrNewArray = null;
        JSONArray arrOldArray = null;
        if (oldJSOn != null) {
            try {
                if (oldJSOn.length() > 0) {
                    Iterator<String> keysItr = newJSONObject.keys();
                    while (keysItr.hasNext()) {
                        String key = keysItr.next();
                        if (oldJSOn.has(key)) {
                            Object value = newJSONObject.get(key);

                            // The branch is chosen by exact getClass() equality, not instanceof; a
                            // value of any class outside the listed ones matches none of them and
                            // is left out of the diff.
                            if (value.getClass() == String.class) {
                                if (value.toString().equals(oldJSOn.getString(key))) {
                                    continue;
                                } else {
                                    diffJSONObject.put(key, newJSONObject.get(key));
                                    continue;
                                }
                            }

                            if (value.getClass() == Long.class) {
                                if (Long.parseLong(value.toString()) == oldJSOn.getLong(key)) {
                                    continue;
                                } else {
                                    diffJSONObject.put(key, newJSONObject.get(key));
                                    continue;
                                }
                            }
                            if (value.getClass() == Integer.class) {
                                if (Integer.parseInt(value.toString()) == oldJSOn.getInt(key)) {
                                    continue;
                                } else {
                                    diffJSONObject.put(key, newJSONObject.get(key));
                                    continue;
                                }
                            }
                            if (value.getClass() == Float.class) {
                                if (Float.parseFloat(value.toString()) == oldJSOn.getDouble(key)) {
                                    continue;
                                } else {
                                    diffJSONObject.put(key, newJSONObject.get(key));
                                    continue;
                                }
                            }
                            if (value.getClass() == Double.class) {
                                if (Double.parseDouble(value.toString()) == oldJSOn.getDouble(key)) {
                                    continue;
                                } else {
                                    diffJSONObject.put(key, newJSONObject.get(key));
                                    continue;
                                }
                            }
                            if (value.getClass() == Boolean.class) {
                                if (Boolean.parseBoolean(value.toString()) == oldJSOn.getBoolean(key)) {
                                    continue;
                                } else {
                                    diffJSONObject.put(key, newJSONObject.get(key));
                                    continue;
                                }
                            }

                            if (value.getClass() == JSONArray.class) {
                                // If the old value is not an array, getJSONArray throws, the catch
                                // swallows it and the key is not reported.
                                try {
                                    arrOldArray = (JSONArray) value;
                                    arrNewArray = oldJSOn.getJSONArray(key);
                                    if (arrOldArray != null && arrNewArray != null) {
                                        // Arrays differ when their lengths differ or their JSON
                                        // text differs ignoring case, so ["A"] and ["a"] count as
                                        // equal.
                                        if (arrOldArray.length() != arrNewArray.length() || (!arrOldArray.toString().equalsIgnoreCase(arrNewArray.toString()))) {
                                            diffJSONObject.put(key, newJSONObject.get(key));
                                        }
                                    }
                                } catch (Exception e) {
                                }

                                continue;
                            }
                            if (value.getClass() == JSONObject.class) {
                                JSONObject jsonobj = null;
                                JSONObject newobj = null;
                                JSONObject modifiedJSObj = null;
                                try {
                                    jsonobj = (JSONObject) value;
                                    newobj = oldJSOn.getJSONObject(key);
                                    if (jsonobj != null && newobj != null) {
                                        // Recurses with the old nested object first and the new
                                        // one second, matching this method's parameter order; a
                                        // nested diff is kept only when it is non-empty.
                                        modifiedJSObj = diffJson(newobj, jsonobj);
                                        if (modifiedJSObj != null && modifiedJSObj.length() > 0) {
                                            diffJSONObject.put(key, modifiedJSObj);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                continue;
                            }
                        } else {
                            // A key present only in the new object is always reported with its new
                            // value.
                            diffJSONObject.put(key, newJSONObject.get(key));
                            continue;
                        }

                    }
                    return diffJSONObject;
                }
            } catch (Exception ignored) {
                return diffJSONObject;
            }
        }
        return newJSONObject;
    }

    /**
     * Called by openDeepLink before launching: if queryIntentActivities lists an activity from
     * this app's own package, the intent is pinned to that package; otherwise it is left
     * unchanged. Only the package is set, not a component, and failures are logged and ignored.
     */
    public static void setPackageFromResolve(Context context, Intent intent) {
        try {
            // Restrict the intent to this app when one of its own activities can handle it.
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);

            if (infoList != null) {
                String packageName = context.getPackageName();
                for (ResolveInfo info : infoList) {
                    // Compares each resolved activity's package with this app's package; the first
                    // match is enough.
                    if (packageName.equals(info.activityInfo.packageName)) {
                        intent.setPackage(packageName);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Lumen : exception in setPackageNameFromResolveInfoList " + e);
        }
    }
    /**
     * Starts UIEventsHandler carrying the campaign id, campaign data and the id of the survey
     * layout, looked up by name at runtime through PushNotifier.getResourceId.
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context. Errors are dropped
     * silently.
     */
    public static void openInAppSurvey(Context con, String campagin_id, String cmpdata) {
        try {
            Intent intent = new Intent(con, UIEventsHandler.class);
            int inappsurveryid = PushNotifier.getResourceId(con, "layout", "appice_sdk_inappsurveyview");
            intent.putExtra("cmpid", campagin_id);
            intent.putExtra("cmpdata", cmpdata);
            intent.putExtra("resid", inappsurveryid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Same launch as openInAppSurvey with the rating layout, plus up to two optional images passed
     * as PNG bytes under cmpimg1 and cmpimg2; a null bitmap leaves its extra out. PNG is lossless,
     * so the quality value 100 has no effect on the bytes.
     */
    public static void openRatingView(Context con, String campagin_id, String cmpdata, Bitmap bmp1, Bitmap bmp2) {
        try {
            Intent intent = new Intent(con, UIEventsHandler.class);
            int ratingviewid = PushNotifier.getResourceId(con, "layout", "appice_sdk_ratingview");
            if (bmp1 != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp1.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("cmpimg1", byteArray);
            }
            if (bmp2 != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp2.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("cmpimg2", byteArray);
            }
            intent.putExtra("cmpid", campagin_id);
            intent.putExtra("cmpdata", cmpdata);
            intent.putExtra("resid", ratingviewid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(intent);
        } catch (SecurityException e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Like openRatingView with the full-view layout, plus a third image passed through as raw
     * bytes under cmpimg3 without re-encoding, even when it is null.
     */
    public static void openFullView(Context con, String campagin_id, String cmpdata, Bitmap bmp1, Bitmap bmp2, byte[] bmp3) {
        try {
            Intent intent = new Intent(con, UIEventsHandler.class);
            int inappfullid = PushNotifier.getResourceId(con, "layout", "appice_sdk_inappfullview");
            if (bmp1 != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp1.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("cmpimg1", byteArray);
            }
            if (bmp2 != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp2.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("cmpimg2", byteArray);
            }
            intent.putExtra("cmpimg3", bmp3);
            intent.putExtra("cmpid", campagin_id);
            intent.putExtra("cmpdata", cmpdata);
            intent.putExtra("resid", inappfullid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * viewtype picks the layout case-insensitively among Mini, Header and Footer; any other value
     * leaves the resource id at 0. A null viewtype throws inside the try and nothing starts.
     */
    public static void openInAppView(Context con, String viewtype, String campagin_id, String cmpdata, Bitmap bmp1, Bitmap bmp2) {
        try {
            Intent intent = new Intent(con, UIEventsHandler.class);
            int layoutview = 0;

            if (viewtype.equalsIgnoreCase("Mini")) {
                layoutview = PushNotifier.getResourceId(con, "layout", "appice_sdk_inappminiview");
            } else if (viewtype.equalsIgnoreCase("Header")) {
                layoutview = PushNotifier.getResourceId(con, "layout", "appice_sdk_inappheaderview");
            } else if (viewtype.equalsIgnoreCase("Footer")) {
                layoutview = PushNotifier.getResourceId(con, "layout", "appice_sdk_inappfooterview");
            }

            if (bmp1 != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp1.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("cmpimg1", byteArray);
            }
            if (bmp2 != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp2.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("cmpimg2", byteArray);
            }

            intent.putExtra("cmpid", campagin_id);
            intent.putExtra("cmpdata", cmpdata);
            intent.putExtra("resid", layoutview);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches on the runtime type of value to the matching typed put on a BaseBundle, so it
     * serves both Bundle and PersistableBundle targets. The accepted types match
     * isBundleSupportedType one for one. A PersistableBundle value is merged into the target with
     * putAll, so key is ignored for it. Null and unsupported values throw
     * IllegalArgumentException, which the catch swallows, so such entries are just skipped.
     */
    public static void putObject(BaseBundle bundle, String key, Object value) {
        try {
            if (value == null) {
                throw new IllegalArgumentException("Unable to determine type of null values");
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof int[]) {
                bundle.putIntArray(key, (int[]) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof long[]) {
                bundle.putLongArray(key, (long[]) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof double[]) {
                bundle.putDoubleArray(key, (double[]) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof String[]) {
                bundle.putStringArray(key, (String[]) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof boolean[]) {
                bundle.putBooleanArray(key, (boolean[]) value);
            } else if (value instanceof PersistableBundle) {
                bundle.putAll((PersistableBundle) value);
            } else {
                throw new IllegalArgumentException("Objects of type " + value.getClass().getSimpleName() + " can not be" + " put into a "
                        + BaseBundle.class.getSimpleName());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Creates dir and any missing parents, leaving an existing directory alone. A failed mkdirs
     * becomes an exception that is caught and logged, so callers get no signal of it and cannot
     * rely on the directory existing afterwards.
     */
    public static void ensureDir(File dir) {
        try {
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    throw new RuntimeException("Can not create dir " + dir);
                }
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * Writes one zip entry under destpath, keeping its relative path. Directory entries only
     * ensure the folder exists. For files, the canonical output path must start with the canonical
     * destination plus a separator, so a name such as ../x that resolves outside destpath is
     * skipped without any log. Bytes are copied one at a time through buffered streams, and all
     * failures are logged rather than thrown.
     */
    public static void extractEntry(ZipFile zip, ZipEntry entry, String destpath) {
        String abspath = "";
        try {
            if (entry.isDirectory()) {
                ensureDir(new File(destpath, entry.getName()));
            } else {
                File outputFile = new File(destpath, entry.getName());
                abspath = outputFile.getCanonicalPath();
                // Skip entries that would be written outside the destination folder.
                if (!abspath.startsWith(new File(destpath).getCanonicalPath() + File.separator)) {
                    return;
                }
                // Parent directories are created before the FileOutputStream is opened, because
                // opening a file fails when its folder does not exist.
                if (!outputFile.getParentFile().exists()) {
                    ensureDir(outputFile.getParentFile());
                }
                BufferedInputStream inputStream = new BufferedInputStream(zip.getInputStream(entry));
                BufferedOutputStream bfos;
                try {
                    bfos = new BufferedOutputStream(new FileOutputStream(outputFile));
                } catch (Exception ex) {
                    inputStream.close();
                    throw ex;
                }
                try {
                    try {
                        int c;
                        while ((c = inputStream.read()) != -1) {
                            bfos.write(c);
                        }
                    } finally {
                        bfos.close();
                    }
                } finally {
                    bfos.close();
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());

        }
    }

    /**
     * Copies every key of referrerJO into a new object with its value read as a string, then
     * stores that object's JSON text as the custom variable _referrer; a null or empty input
     * stores "{}". A ClassCastException drops only that key; any other failure aborts the whole
     * call quietly.
     */
    public static void setReferrer(JSONObject referrerJO, Context context) {
        try {
            JSONObject cleanReferrerJO = new JSONObject();
            if (referrerJO != null && referrerJO.length() > 0) {
                Iterator<String> it = referrerJO.keys();
                while (it.hasNext()) {
                    try {
                        String newKey = it.next();
                        String newVal = referrerJO.getString(newKey);
                        cleanReferrerJO.put(newKey, newVal);
                    } catch (ClassCastException e) {

                    }
                }
            }
            ContextSdk.setCustomVariable("_referrer", cleanReferrerJO.toString(), context);
        } catch (Throwable th) {
        }
    }
    /**
     * Only changes the in-memory flag; the stored setting read by isSdkEnabled is not touched.
     */
    public static void setEnabled(boolean isSDKEnabled) {
        enabled = isSDKEnabled;
    }
    /**
     * Stores the state under SDK_DISABLE in PrefsStore; true means disabled, so isSdkEnabled then
     * returns false.
     */
    public static void setSdkDisabled(boolean flag, Context context) {
        PrefsStore.putBoolean("SDK_DISABLE", flag, context);
    }
    /**
     * Inverts the stored SDK_DISABLE flag that setSdkDisabled writes.
     */
    public static boolean isSdkEnabled(Context context) {
        return !PrefsStore.getBoolean("SDK_DISABLE", context);
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is in the CONNECTED state; no
     * manager, no entries, or a failure give false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            if (connectivityManager != null) {
                NetworkInfo[] networkInfoArr = connectivityManager.getAllNetworkInfo();
                if (networkInfoArr != null && networkInfoArr.length > 0) {
                    for (NetworkInfo networkInfo : networkInfoArr) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Starts from a PackageManager check in which a result of 0 counts as granted, then on M and
     * later replaces that answer with ContextCompat.checkSelfPermission, again treating 0 as
     * granted. Any exception yields false.
     */
    public static boolean hasPermission(Context context, String str) {
        boolean z = false;
        boolean isPermissionGranted = true;
        try {
            if (context.getPackageManager().checkPermission(str, context.getPackageName()) != 0) {
                isPermissionGranted = false;
            }
            z = isPermissionGranted;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                z = ContextCompat.checkSelfPermission(context, str) == 0;
            }
        } catch (Exception e) {
        }
        return z;
    }
    /**
     * Accepts exactly the eleven value types putObject can store; null fails every instanceof test
     * and gives false.
     */
    public static boolean isBundleSupportedType(Object value) {
        boolean isSupportedType = false;
        try {
            if ((value instanceof PersistableBundle) || (value instanceof Integer) || (value instanceof int[])
                    || (value instanceof Long) || (value instanceof long[]) || (value instanceof Double)
                    || (value instanceof double[]) || (value instanceof String) || (value instanceof String[])
                    || (value instanceof Boolean) || (value instanceof boolean[])) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return isSupportedType;
        }
    }

    /**
     * Opens filename as a zip and hands every entry to extractEntry in order, returning true once
     * all were visited; a per-entry failure is logged inside extractEntry and does not change the
     * result. Returns false only when the file cannot be opened or iteration throws. The file is
     * first made readable and writable for all users, with the setter results ignored.
     */
    public static boolean unzipFile(String filename, String destpath) {
        try {
            File file = new File(filename);
            file.setReadable(true, false);
            file.setWritable(true, false);

            ZipFile zipfile = new ZipFile(file);
            try {
                for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    extractEntry(zipfile, entry, destpath);
                }
                return true;
            } finally {
                try {
                    zipfile.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Available bytes are the block count times the block size, then divided by 1024; 262,144 free
     * blocks of 4096 bytes give 1,048,576 KB. On failure, including a NoSuchMethodError on older
     * platforms without the long getters, the -1 sentinel becomes 0 after the division.
     */
    public static long getAvailableStorageKb(boolean internal) {
        long availinfo = -1L;
        try {
            File path = internal ? Environment.getDataDirectory() : Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            availinfo = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (NoSuchMethodError noSuchMethodError) {
        } catch (Exception e) {

        }
        return availinfo / 1024L;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads PrefsStore directly with variableName as the key; replacePlaceholders uses
     * ContextSdk.getCustomVariable instead of this method.
     */
    public static String getCustomVariable(String variableName, Context context) {
        return PrefsStore.getString(variableName, context);
    }

    /**
     * Returns WIFI_NETWORK when the Wi-Fi network info reports connected, otherwise classifies the
     * cellular network through getMobileNetworkType. If the Wi-Fi info is unavailable, the
     * resulting exception gives NO_NETWORK.
     */
    public static NetworkType getNetworkType2(Context context) {
        NetworkType networkType = NetworkType.NO_NETWORK;
        try {
            return ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() ? NetworkType.WIFI_NETWORK : getMobileNetworkType(context);
        } catch (Exception e) {
            return networkType;
        }
    }

    /**
     * Silent unless debugLogging is set. Text from the first occurrence of zipdata onward is cut
     * off before logging, so 'sent zipdata=...' logs as 'sent '. A null message throws inside the
     * try and is dropped.
     */
    public static void logDebug(String message) {
        if (debugLogging) {
            try {
                if (message.contains("zipdata")) {
                    message = message.substring(0, message.indexOf("zipdata"));
                }
                AppLog.info(message);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Buckets the integer from TelephonyManager.getNetworkType() into NO_NETWORK, TWOG_NETWORK,
     * THREEG_NETWORK1 or FOURG_NETWORK1 by the table below. Only 13 maps to FOURG_NETWORK1; 1, 2,
     * 4, 7 and 11 map to TWOG_NETWORK; 0, any value outside 1 to 15, and any failure give
     * NO_NETWORK.
     */
    private static NetworkType getMobileNetworkType(Context context) {
        try {
            switch (((TelephonyManager) context.getSystemService("phone")).getNetworkType()) {
                case 0:
                    return NetworkType.NO_NETWORK;
                case 1:
                    return NetworkType.TWOG_NETWORK;
                case 2:
                    return NetworkType.TWOG_NETWORK;
                case 3:
                    return NetworkType.THREEG_NETWORK1;
                case 4:
                    return NetworkType.TWOG_NETWORK;
                case 5:
                    return NetworkType.THREEG_NETWORK1;
                case 6:
                    return NetworkType.THREEG_NETWORK1;
                case 7:
                    return NetworkType.TWOG_NETWORK;
                case 8:
                    return NetworkType.THREEG_NETWORK1;
                case 9:
                    return NetworkType.THREEG_NETWORK1;
                case 10:
                    return NetworkType.THREEG_NETWORK1;
                case 11:
                    return NetworkType.TWOG_NETWORK;
                case 12:
                    return NetworkType.THREEG_NETWORK1;
                case 13:
                    return NetworkType.FOURG_NETWORK1;
                case 14:
                    return NetworkType.THREEG_NETWORK1;
                case 15:
                    return NetworkType.THREEG_NETWORK1;
                default:
                    return NetworkType.NO_NETWORK;
            }
        } catch (ClassCastException e) {
            return NetworkType.NO_NETWORK;
        } catch (Exception e2) {
            return NetworkType.NO_NETWORK;
        }
    }


    /**
     * Same fallback as getAvailableStorageKb: total bytes divided by 1024, or 0 when the -1
     * sentinel survives a failure.
     */
    public static long getTotalStorageKb(boolean internal) {
        long totalinfo = -1L;
        try {
            File path = internal ? Environment.getDataDirectory() : Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            totalinfo = stat.getTotalBytes();
        } catch (NoSuchMethodError e) {
        } catch (Exception e2) {
        }
        return totalinfo / 1024L;
    }

    /**
     * A url not starting with "http" is taken as relative to ServerConfig.baseUrl: a base of "X"
     * and a url of "/img.png" give "X/img.png". Returns null for an empty url or on any failure.
     */
    public static Bitmap loadBitmap(String url, Context context) {
        // Both catches log and return null, so callers need only a null check; the final return is
        // reached only for a null or empty url.
        Bitmap bitmap = null;
        try {
            if (isNotEmpty(url)) {
                boolean z = !url.startsWith("http") && !url.startsWith("https");
                if (z) {
                    url = ServerConfig.baseUrl + url;
                }
                try {
                    return new HttpRequester(context).getBitmap(url);
                } catch (Exception e) {
                    logDebug("exception : in loadBitmap : url " + e);
                    return null;
                }
            }
        } catch (Exception e2) {
            logDebug("exception : in loadBitmap : " + e2);
            return null;
        }
        return bitmap;
    }
    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    public static String getSdkVersion() {
        return "2.5.02";
    }

    /**
     * Looks up this app's ApplicationInfo once and caches it in the static field, so later calls
     * return the cached object whatever context is passed. A null context or a failed lookup
     * returns the current cache, which is null if it was never filled.
     */
    public static ApplicationInfo getApplicationInfo2(Context context) {
        if (applicationInfo == null && context != null) {
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            } catch (Exception e) {
            }
        }
        return applicationInfo;
    }

    /**
     * Joins the current time in milliseconds and a random UUID with a hyphen, as <millis>-<uuid>;
     * returns an empty string if building it throws.
     */
    public static String generateUniqueId() {
        try {
            return System.currentTimeMillis() + "-" + UUID.randomUUID().toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void openExternalUrl(String url, Context appcontext) {
        try {
            if (url != null && url.length() > 0) {
                url = URLDecoder.decode(url, "UTF-8");
            }
        } catch (Exception e1) {

        }
        if (url != null && url.length() > 0) {
            Uri webpage = Uri.parse(!url.startsWith("http://") && !url.startsWith("https://") ? "https://" + url : url);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                appcontext.startActivity(intent);
            } catch (Exception e) {
                SdkUtils.logDebug("Lumen : exception in openExternalLinkUrl " + e);
            }

        }
    }

    /**
     * Like openExternalUrl but keeps the decoded url's own scheme, marks the intent BROWSABLE and,
     * through setPackageFromResolve, keeps it inside this app when one of its activities matches.
     * Decoding turns %2F back into '/' and '+' into a space before parsing.
     */
    public static void openDeepLink(String url, Context appcontext) {
        try {
            if (url != null && url.length() > 0) {
                url = URLDecoder.decode(url, "UTF-8");
            }
        } catch (Exception e1) {
        }
        if (url != null && url.length() > 0) {
            Uri webpage = Uri.parse(url);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                setPackageFromResolve(appcontext, intent);
                appcontext.startActivity(intent);
            } catch (Exception e) {
                SdkUtils.logDebug("Lumen : exception in openDeepLinkUrl " + e);
            }

        }
    }

    /**
     * Looks for a method named isWifiApEnabled among the runtime WifiManager class's declared
     * methods and returns the result of the first call that succeeds. If none exists, every
     * invocation fails, or any step throws, the answer is false.
     */
    public static boolean isWifiHotspotEnabled(Context context) {
        boolean isEnabled = false;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
            if (wifiManager != null) {
                Method[] declaredMethods = wifiManager.getClass().getDeclaredMethods();
                for (Method method : declaredMethods) {
                    if (method.getName().equals("isWifiApEnabled")) {
                        try {
                            return ((Boolean) method.invoke(wifiManager, new Object[0])).booleanValue();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e2) {
        }
        return isEnabled;
    }
    /**
     * Uses isScreenOn up to LOLLIPOP and isInteractive after it; defaults to true when
     * PowerManager is missing or the call throws.
     */
    public static boolean isScreenOn(Context context) {
        boolean isScreenOn = true;
        try {
            PowerManager pw = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pw != null) {
                isScreenOn = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP ? pw.isScreenOn() : pw.isInteractive();
            }
        } catch (Exception e) {
        }
        return isScreenOn;
    }
}
