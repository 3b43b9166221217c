/*
 * Plain mutable holder for one row, with no database access or checks of its own; the nine fields
 * start as 0 or null. Every alias method reads or writes one of those same nine fields. Setting
 * any alias therefore overwrites the others of its group, and the int-taking setters widen their
 * value into the long fields.
 */
package velverix.context.storage;

/**
 * One row of the "currentappdata" table. The nine core fields follow AppDataOpenHelper.columns;
 * the other accessors are the names the row kinds use for those same fields:
 * name = table name; data = package name; start time = first shown, shift;
 * end time = total shown, day of week; count = show count, url type;
 * last seen = last shown, api type (lastused), level;
 * updated = timestamp, timestamp epoch, execution time, status; json = payload, tag.
 */
public class CachedApiCall {

    private long id = 0;
    private String name = null;
    private String data = null;
    private long startTime = 0;
    private long endTime = 0;
    private int count = 0;
    private long lastSeen = 0;
    private long updated = 0;
    private String json = null;

    public CachedApiCall() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    // name

    public void setTableName(String tableName) {
        setName(tableName);
    }

    // data

    public String getPackageName() {
        return getData();
    }

    public void setPackageName(String packageName) {
        setData(packageName);
    }

    // start time

    public long getFirstShown() {
        return getStartTime();
    }

    public void setFirstShown(long firstShown) {
        setStartTime(firstShown);
    }

    /**
     * The shift is widened into startTime, so on such a row getFirstShown and getStartTime return
     * the shift.
     */
    public void setShift(int shift) {
        setStartTime(shift);
    }

    // end time

    public long getTotalShown() {
        return getEndTime();
    }

    public void setTotalShown(long totalShown) {
        setEndTime(totalShown);
    }

    /**
     * Gives the end time as decimal text: after setDayOfWeek(3) it returns "3", and on a row
     * holding a total shown it returns that total instead.
     */
    public String getDayOfWeek() {
        return String.valueOf(getEndTime());
    }

    public void setDayOfWeek(int dayOfWeek) {
        setEndTime(dayOfWeek);
    }

    // count

    public int getShowCount() {
        return getCount();
    }

    public void setShowCount(int showCount) {
        setCount(showCount);
    }

    /**
     * The URL type lands in count, so getShowCount and getCount return it on rows of this kind.
     */
    public void setUrlType(int urlType) {
        setCount(urlType);
    }

    /**
     * setType is a second name for setUrlType and ends in count as well.
     */
    public void setType(int type) {
        setUrlType(type);
    }

    // last seen

    public long getLastShown() {
        return getLastSeen();
    }

    public void setLastShown(long lastShown) {
        setLastSeen(lastShown);
    }

    /**
     * setApiType, setLastUsed and setLevel all write lastSeen, so whichever runs last wins and
     * getLastShown returns it.
     */
    public void setApiType(int apiType) {
        setLastSeen(apiType);
    }

    public void setLastUsed(int lastUsed) {
        setApiType(lastUsed);
    }

    public void setLevel(int level) {
        setLastSeen(level);
    }

    // updated

    public long getTimestamp() {
        return getUpdated();
    }

    public void setTimestamp(long timestamp) {
        setUpdated(timestamp);
    }

    public void setTime(long time) {
        setTimestamp(time);
    }

    public void setTimestampEpoch(long timestampEpoch) {
        setUpdated(timestampEpoch);
    }

    /**
     * Reads the same updated field as getTimestamp; after setStatus(2) both return 2.
     */
    public long getExecutionTime() {
        return getUpdated();
    }

    public void setStatus(int status) {
        setUpdated(status);
    }

    // json

    public String getPayload() {
        return getJson();
    }

    public void setPayload(String payload) {
        setJson(payload);
    }

    /**
     * There is no setTag; the tag is set through setJson or setPayload, which write this same
     * field.
     */
    public String getTag() {
        return getJson();
    }
}
