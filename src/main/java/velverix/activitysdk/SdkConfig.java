/*
 * Holds SDK switches for analytics tracking, rule-engine events, debugging and SSL pinning, plus a
 * base URL; only setBaseUrl also writes its value to PrefsStore under clientBaseUrl.
 */
package velverix.activitysdk;

import android.content.Context;

import velverix.context.device.PrefsStore;

public class SdkConfig {
    /**
     * The three permission flags default to true and pinning to false until a setter changes them.
     */
    private boolean analyticsTrackingAllowed = true;
    private boolean ruleEngineEventAllowed = true;
    private boolean debuggingAllowed = true;
    private boolean sslPinning = false;
    private String baseUrl = "";

    public boolean getAnalyticsTrackingStateAllowed() {
        return this.analyticsTrackingAllowed;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public boolean getDebuggingStateAllowed() {
        return this.debuggingAllowed;
    }

    public boolean getRuleEngineEventAllowedState() {
        return this.ruleEngineEventAllowed;
    }

    public boolean getSSLPinning() {
        return this.sslPinning;
    }

    public void setAnalyticsTrackingAllowedState(boolean allowed) {
        this.analyticsTrackingAllowed = allowed;
    }

    public void setBaseUrl(String url, Context context) {
        // The preference is written before the field, but getBaseUrl reads only the field, so a
        // new instance returns "" even after a URL was saved.
        PrefsStore.put("clientBaseUrl", url, context);
        this.baseUrl = url;
    }

    public void setDebuggingStateAllowed(boolean allowed) {
        this.debuggingAllowed = allowed;
    }

    public void setRuleEngineEventStateAllowed(boolean allowed) {
        this.ruleEngineEventAllowed = allowed;
    }

    public void setSSLPinning(boolean sslPinning) {
        this.sslPinning = sslPinning;
    }
}
