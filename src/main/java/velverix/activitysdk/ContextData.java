/*
 * Holds one mutable snapshot of context values: a date, home and office locations, interests, an
 * event, a variables map, device, geo and profile JSON, location details and network state. Most
 * accessors store or return fields unchanged. The location getters are the exception: they turn
 * the stored confidence and type strings into a float and a LocationType, and map a null provider
 * to an empty string. Nothing is synchronized.
 */
package velverix.activitysdk;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.util.types.CommonTypes.LocationTypes.LocationType;

public class ContextData {
    private long date;
    private Location homeLocation;
    private Location officeLocation;
    private String reservedText1 = "";
    /**
     * Starts as an empty array rather than null, though setInterestData can still replace it with
     * null.
     */
    private JSONArray interestData = new JSONArray();
    private String eventName = "";
    private String eventData = "";
    /**
     * Null until setVariablesData runs, so getVariablesData returns null before then.
     */
    private HashMap<String, Object> variablesData = null;
    /**
     * These three JSON holders start null and their getters add no fallback, so callers must check
     * for null.
     */
    private JSONObject deviceMetricsData = null;
    private JSONObject geoMetricsData = null;
    private JSONObject profileData = null;
    private String competingApps = "";
    private String locationProvider = "";
    private String reservedText2 = "";
    private String reservedText3 = "";
    private String locationType = "";
    private long locationTime = 0L;
    private String locationConfidence = "";
    private boolean networkStatus = false;
    private String networkType = "";

    public String getCompetingApps() {
        return this.competingApps;
    }

    public long getDate() {
        return this.date;
    }

    public JSONObject getDeviceMetricsData() {
        return this.deviceMetricsData;
    }

    public String getEventData() {
        return this.eventData;
    }

    public String getEventName() {
        return this.eventName;
    }

    public JSONObject getGeoMetricsData() {
        return this.geoMetricsData;
    }

    public Location getHomeLocation() {
        return this.homeLocation;
    }

    /**
     * Parses the stored string on every call; null, empty or unparseable text all give 0.0, so a
     * real confidence of zero looks the same as a missing one. Example: "0.75" gives 0.75f, "high"
     * gives 0.0f.
     */
    public float getLocationConfidence() {
        float f = 0.0f;
        if (this.locationConfidence != null) {
            String value = this.locationConfidence;
            if (value.length() > 0) {
                try {
                    f = Float.parseFloat(this.locationConfidence);
                } catch (Exception e) {
                }
            }
        }
        return f;
    }

    public String getLocationProvider() {
        return (this.locationProvider == null || this.locationProvider.length() <= 0) ? "" : this.locationProvider;
    }

    public long getLocationTime() {
        return this.locationTime;
    }

    /**
     * Matches case-insensitively: "Home" gives HOME, "OFFICE" gives OFFICE, "transit" gives
     * TRANSPORT, and anything else, including an empty string, gives OTHER.
     */
    public LocationType getLocationType() {
        // Replacing null with "" keeps the equalsIgnoreCase calls below from throwing, which means
        // this getter changes the field.
        if (this.locationType == null) {
            this.locationType = "";
        }
        LocationType ret = LocationType.OTHER;
        if (this.locationType.equalsIgnoreCase("home")) {
            return LocationType.HOME;
        }
        if (this.locationType.equalsIgnoreCase("office")) {
            return LocationType.OFFICE;
        }
        if (this.locationType.equalsIgnoreCase("other")) {
            return LocationType.OTHER;
        }
        if (this.locationType.equalsIgnoreCase("transit")) {
            return LocationType.TRANSPORT;
        }
        return ret;
    }

    public boolean getNetworkStatus() {
        return this.networkStatus;
    }

    public String getNetworkType() {
        return this.networkType;
    }

    public Location getOfficeLocation() {
        return this.officeLocation;
    }

    public JSONObject getProfileData() {
        return this.profileData;
    }

    /**
     * Returns the held array itself, so changes the caller makes show up in this object.
     */
    public JSONArray getUserInterestData() {
        return this.interestData;
    }

    public HashMap<String, Object> getVariablesData() {
        return this.variablesData;
    }

    public void setCompetingApps(String competingApps) {
        this.competingApps = competingApps;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDeviceMetricsData(JSONObject deviceMetricsData) {
        this.deviceMetricsData = deviceMetricsData;
    }

    /**
     * Event name and payload are always set together.
     */
    public void setEventData(String eventName, String eventData) {
        this.eventName = eventName;
        this.eventData = eventData;
    }

    public void setGeoMetricsData(JSONObject geoMetricsData) {
        this.geoMetricsData = geoMetricsData;
    }

    public void setHomeLocation(Location location) {
        this.homeLocation = location;
    }

    public void setInterestData(JSONArray interestData) {
        this.interestData = interestData;
    }

    public void setLocationConfidence(String locationConfidence) {
        this.locationConfidence = locationConfidence;
    }

    public void setLocationProvider(String locationProvider) {
        this.locationProvider = locationProvider;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public void setNetworkStatus(boolean networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOfficeLocation(Location location) {
        this.officeLocation = location;
    }

    public void setProfileData(JSONObject profileData) {
        this.profileData = profileData;
    }

    /**
     * Copies the entries into a fresh HashMap, so later additions to the caller's map do not
     * appear here, though the value objects are shared; a null map throws NullPointerException at
     * entrySet.
     */
    public void setVariablesData(Map<String, ?> map) {
        this.variablesData = new HashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            this.variablesData.put(entry.getKey(), entry.getValue());
        }
    }
}
