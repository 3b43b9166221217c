package velverix.analytics.handler;

/**
 * Holds one session's start and end times, active flag, and session, user and app keys.
 */
public class SessionState{
    private long startTime = 0;
    private boolean active = false;
    private long endTime = 0;
    private String sessionKey = null;
    private String userKey = null;
    private String appKey = null;
    private static boolean debugEnabled = false;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * The key setters are synchronized and keep only the first non-null value; later calls leave
     * the stored key unchanged.
     */
    synchronized void setAppKey(String key){
        if(appKey == null)
            appKey = key;
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    synchronized void setUserKey(String key){
        if(userKey == null)
            userKey = key;
    }
    synchronized void setSessionKey(String key){
        if(sessionKey == null)
            sessionKey = key;
    }
}
