/*
 * Holds one push's fields as a mutable bean with no logic of its own: each setter stores its
 * argument and the matching getter returns it, with no checks or conversion.
 */
package velverix.ruleengine.pushmanager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Content of a received push, as handed to the host app. Text fields default to "", flags to
 * false, and the JSON fields to null.
 */
public class PushPayload {

    /**
     * These defaults hold only until a setter runs; the setters accept null, so after
     * setTitle(null) getTitle returns null, not the empty string.
     */
    private String imageUrl = "";
    private String title = "";
    private String ruleId = "";
    private String body = "";
    private String campaignId = "";
    private String largeIconUrl = "";
    private String iconUrl = "";
    private String subtitle = "";
    private String category = "";
    /**
     * The three flags are independent of each other; nothing here stops, for example, sticky and
     * autoCancel from both being true.
     */
    private boolean sticky = false;
    private boolean autoCancel = false;
    private boolean ongoing = false;
    /**
     * The JSON getters return the stored object itself, so a caller who changes the array from
     * getActions changes what this payload holds.
     */
    private JSONObject data = null;
    private JSONArray activeCampaigns = null;
    private JSONArray actions = null;

    public PushPayload() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * No URL check is made; whatever string is passed, empty or malformed, is what getImageUrl
     * returns.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * The object is kept by reference, so later edits to the JSONObject passed here show up in
     * getData.
     */
    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONArray getActiveCampaigns() {
        return activeCampaigns;
    }

    public void setActiveCampaigns(JSONArray activeCampaigns) {
        this.activeCampaigns = activeCampaigns;
    }

    public JSONArray getActions() {
        return actions;
    }

    public void setActions(JSONArray actions) {
        this.actions = actions;
    }
}
