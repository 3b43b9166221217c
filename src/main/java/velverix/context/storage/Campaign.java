/*
 * Parses one campaign JSON definition into fields and decides whether the campaign may fire,
 * keeping a few per-campaign records in static maps shared by every instance. checkTriggers is the
 * main entry: it runs each rule group the campaign has (what, where, when, who) through its own
 * evaluator over a ContextData snapshot and requires every present group to pass. canShow
 * separately applies the date window, the foreground package, the show limit and a count over
 * recent days. What rules are event driven: recordEventCount raises per-condition counters, and
 * checkSegmentRules collects matched operands across calls in partialOperands and starts, cancels
 * or runs timers through RuleActions and PrefsStore flags. Who rules go through matchesCondition,
 * which reads device, usage, competing-app or custom-variable values and applies one operator.
 */
package velverix.context.storage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.ContextApplication;
import velverix.activitysdk.ContextData;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.ruleengine.campaign.RuleActions;

/**
 * Holds one campaign definition parsed from JSON together with the evaluators for its rule groups.
 * Instance fields are filled once by loadFromJson and then read by the check methods; apart from
 * the two setters, only whatRules is replaced later, by recordEventCount. The static maps and
 * operand lists are shared by every Campaign, so two instances with the same id read and overwrite
 * the same entries.
 */
public class Campaign {

    /**
     * Start dates keyed by campaign id, written by loadFromJson from "sd" and read by
     * isCampExpired. A definition without "sd" stores 0, one without "_id" is stored under an
     * empty id, and a later definition with the same id replaces the earlier entry.
     */
    public static Map<String, Long> startTimes = new HashMap<String, Long>();
    /**
     * End dates keyed by campaign id, filled from "ed" in step with startTimes; isCampExpired
     * needs both entries above zero before it treats a campaign as expired.
     */
    public static Map<String, Long> endTimes = new HashMap<String, Long>();

    /**
     * Both are static, so matches survive across calls and across Campaign instances. Each entry
     * of partialOperands holds its own campaign's list, and matchedOperands is the list of the
     * campaign being checked. A campaign's list is emptied only when its _campData preference is
     * true.
     */
    private static Map<String, List<String>> partialOperands = new HashMap<String, List<String>>();
    private static List<String> matchedOperands = new LinkedList<String>();

    private long executionTime = -1;
    private String name = "";
    /**
     * The parsed definition as given to the constructor, returned by getJson; stays null when the
     * string does not parse.
     */
    private JSONObject json = null;

    /**
     * Taken from "_id" and empty when missing. The same value keys the static date maps and, in
     * the wrapper built for whatRules, the array of what conditions.
     */
    private String campaignId = "";
    private String templateId = "";

    private String type = "";

    /**
     * Both dates stay -1 when "sd" or "ed" is missing or not a number. canShow and
     * isWithinDateRange compare them with the current epoch milliseconds plus the default zone's
     * offset, so they are read as times shifted into local time.
     */
    private long endDate = -1;
    private long startDate = -1;

    /**
     * Either "always" or a decimal count taken from "fre"."show"; any other text means no cap in
     * canShow and 0 from getShowLimit.
     */
    private String showLimit = "";
    /**
     * rangeStatus ("lt" or "gt"), rangeValue (a minimum count) and pastDays (a day span) come from
     * "fre" as strings; canShow checks the counter data against them only when all three are
     * non-empty and both numbers parse.
     */
    private String rangeStatus = "";
    private String rangeValue = "";
    private String pastDays = "";
    /**
     * interval and intervalUnit ("hh", "mm" or "ss") are combined only by getIntervalMillis.
     */
    private int interval = 0;
    private String intervalUnit = "";

    /**
     * Day and hour window read by isTimeRestricted and checkWhenRules. days stays null unless
     * "days" is a non-empty array, and the two hours stay -1 when "time" lacks them.
     */
    private boolean allWeek = false;
    private ArrayList<Integer> days = null;
    private boolean allDay = false;
    private int startHour = -1;
    private int endHour = -1;

    /**
     * Rule groups from the "aud" object, each null unless its array is non-empty. whenRules,
     * whereRules and whoRules are the arrays as given; whatRules is instead a one-element array
     * wrapping the "what" conditions under the campaign id with the campaign's "t" and "data",
     * until recordEventCount replaces it.
     */
    private JSONArray whenRules = null;
    private JSONArray whereRules = null;
    private JSONArray whatRules = null;
    private JSONArray whoRules = null;

    /**
     * The "data" object as JSON text, or empty when it is missing or has no keys.
     */
    private String data = "";

    /**
     * A string that is not valid JSON leaves every field at its default, so the campaign has no
     * rule groups and checkTriggers passes it whenever the SDK is enabled.
     */
    public Campaign(String jsonString) {
        loadFromJson(jsonString);
    }

    /**
     * Converts a since-delay to milliseconds for checkSegmentRules. The unit is "s", "m" or "h" in
     * any case; any other unit gives 0. Example: "m" with 5 gives 5*60*1000 = 300000. The product
     * is worked out in int before widening to long, so hour values above 596 wrap past
     * Integer.MAX_VALUE.
     */
    private long toMillis(String frequency, int value) {
        if(frequency.equalsIgnoreCase("s"))
            return value*1000;

        if(frequency.equalsIgnoreCase("m"))
            return value*60*1000;

        if(frequency.equalsIgnoreCase("h"))
            return value*60*60*1000;

        return 0;
    }

    /**
     * Tests the current hour against one hour range. The range runs from startHour to endMinute;
     * startMinute carries the current minute, and endHour is only checked to lie within 0 to 59.
     * An empty operand or operator gives false, and the result is boxed.
     */
    private Boolean isInTimeRange(String operand, String operator, boolean inRange, int hourOfDay,
                                  int startHour, int startMinute, int endHour, int endMinute) {

        boolean flag = false;
        try {
            if(operand == null || operand.length() <= 0 || operator == null || operator.length() <= 0) {
                return new Boolean(flag);
            }

            // In range: startHour <= hour <= endMinute, but in the final hour only its first
            // minute counts. Example with range 9-17: 9:00 and 16:59 pass, 17:00 passes, 17:05
            // fails because the hour equals the end and the minute is above 0.
            if(inRange) {
                if(hourOfDay >= startHour && startMinute >= 0 && endHour >= 0 && hourOfDay <= endMinute &&
                        (hourOfDay == endMinute && startMinute > 0) == false && endHour <= 59) {
                    return new Boolean(true);
                }
                return new Boolean(flag);
            }

            // Outside range: passes before the start hour or right at its first minute, or after
            // the end hour, counting the end hour from its second minute on. Example with 9-17:
            // 8:30 and 9:00 pass, 9:10 fails, 17:00 fails, 17:01 and 18:00 pass.
            if((hourOfDay <= startHour && (hourOfDay == startHour && startMinute > 0) == false &&
                    endHour <= 59) || (hourOfDay >= endMinute && (hourOfDay > endMinute || startMinute >= 1) && endHour >= 0)) {
                return new Boolean(true);
            }

        } catch(Exception e) {
        }
        return new Boolean(flag);
    }

    /**
     * Looks up a value for one checked key in the event data; v is the key name and value is the
     * rule's expected value. A top-level key equal to v, ignoring case, returns its value. While
     * nothing is found, each array-valued key adds its elements as strings to one list shared
     * across keys; if that list holds value the result is value itself, else the text "false".
     * Example: {"tags":["a","b"]} with v "plan" and value "a" gives "a", with value "c" gives
     * "false". Unparsable data or no match gives null.
     */
    private Object findOperandValue(String segmentValue, String v, Object value) {
        Object foundValue = null;
        List<String> vs = new LinkedList<String>();
        try {
            JSONObject json = new JSONObject(segmentValue);
            Iterator iterator = json.keys();
            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                try {
                    Object keyValue = json.opt(key);
                    if(keyValue != null && v.equalsIgnoreCase(key)) {
                        foundValue = keyValue;
                    }
                } catch(Exception e) {

                }
                // Skipped once a value is found, so a later array can no longer change it; a later
                // key equal to v still can.
                if(foundValue == null) {
                    try {
                        JSONArray values = json.optJSONArray(key);
                        if(values != null) {
                            if(values.length() > 0) {
                                for (int j = 0; j < values.length(); j++) {
                                    vs.add(values.get(j) + "");
                                }
                                if(vs.size() > 0) {
                                    // value is cast to String; a rule value of another type throws
                                    // here, the catch below swallows it, and this key adds no
                                    // result.
                                    if(vs.contains((String) value)) {
                                        foundValue = value;
                                        continue;
                                    }
                                    foundValue = "false";
                                }
                            }
                        }
                    } catch(Exception e) {

                    }
                }
            }

        } catch (Exception e) {
        }
        return foundValue;
    }

    /**
     * Reads the top activity of the first task from ActivityManager.getRunningTasks(1); any
     * failure in that lookup, such as an empty task list, yields an empty string.
     */
    private String getForegroundPackage(Context context) {
        String foregroundPackage = "";
        try {
            ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            String processName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            // only report the package when this app is in the foreground
            if(processName.equalsIgnoreCase(context.getPackageName())) {
                foregroundPackage = processName;
            }
        } catch(Exception e) {
        }
        return foregroundPackage;
    }

    /**
     * Lists the "operand" of every condition, in order and with duplicates, as the single entry
     * under segmentName. A condition without "operand" throws and ends the loop, so the list holds
     * only the operands before it; null segments give an empty list. checkSegmentRules compares
     * this list with the operands matched so far.
     */
    private Map<String, List<String>> collectOperands(JSONArray segments, String segmentName) {
        List<String> operators = new LinkedList<String>();
        Map<String, List<String>> finalOperands = new LinkedHashMap<String, List<String>>();
        try {
            if(segments != null) {
                for(int i=0; i<segments.length(); i++) {
                    JSONObject jo = segments.optJSONObject(i);
                    operators.add(jo.getString("operand"));
                }
            }
        } catch (Exception e) {
        }
        finalOperands.put(segmentName, operators);
        return finalOperands;
    }

    /**
     * Compares an event value against a rule value v with a named operator. The branch is chosen
     * by v's runtime type and value is cast to that type, so a value of another type throws and
     * gives false, as does a null value in every branch but the array one. An operator the branch
     * does not know gives false. Example: "gte" with value 7 and v 5 gives true.
     */
    private boolean compareOperand(String operator, Object value, Object v) {
        boolean flag = false;
        try {
            if (v instanceof Integer) {
                if ((operator.equalsIgnoreCase("eq") && (((Integer)value).intValue() == ((Integer)v).intValue())) == false &&
                        (operator.equalsIgnoreCase("neq") && (((Integer)value).intValue() != ((Integer)v).intValue())) == false &&
                        (operator.equalsIgnoreCase("lt") && (((Integer)value).intValue() < ((Integer)v).intValue())) == false &&
                        (operator.equalsIgnoreCase("lte") && (((Integer)value).intValue() <= ((Integer)v).intValue())) == false &&
                        (operator.equalsIgnoreCase("gt") && (((Integer)value).intValue() > ((Integer)v).intValue())) == false &&
                        (operator.equalsIgnoreCase("gte") && (((Integer)value).intValue() >= ((Integer)v).intValue())) == false) {
                    return flag;
                }

                return true;

            } else if ((v instanceof Float) || (v instanceof Double)) {
                // Both sides are cast to Double, so this branch gives a result only when value and
                // v are Double; a Float on either side throws and gives false.
                if ((operator.equalsIgnoreCase("eq") && (((Double)value).doubleValue() == ((Double)v).doubleValue())) == false &&
                        (operator.equalsIgnoreCase("neq") && (((Double)value).doubleValue() != ((Double)v).doubleValue())) == false &&
                        (operator.equalsIgnoreCase("lt") && (((Double)value).doubleValue() < ((Double)v).doubleValue())) == false &&
                        (operator.equalsIgnoreCase("lte") && (((Double)value).doubleValue() <= ((Double)v).doubleValue())) == false &&
                        (operator.equalsIgnoreCase("gt") && (((Double)value).doubleValue() > ((Double)v).doubleValue())) == false &&
                        (operator.equalsIgnoreCase("gte") && (((Double)value).doubleValue() >= ((Double)v).doubleValue())) == false) {
                    return flag;
                }
                return true;

            } else if (v instanceof Long) {
                if ((operator.equalsIgnoreCase("eq") && (((Long)value).longValue() == ((Long)v).longValue())) == false &&
                        (operator.equalsIgnoreCase("neq") && (((Long)value).longValue() != ((Long)v).longValue())) == false &&
                        (operator.equalsIgnoreCase("lt") && (((Long)value).longValue() < ((Long)v).longValue())) == false &&
                        (operator.equalsIgnoreCase("lte") && (((Long)value).longValue() <= ((Long)v).longValue())) == false &&
                        (operator.equalsIgnoreCase("gt") && (((Long)value).longValue() > ((Long)v).longValue())) == false &&
                        (operator.equalsIgnoreCase("gte") && (((Long)value).longValue() >= ((Long)v).longValue())) == false) {
                    return flag;
                }

                return true;

            } else if (v instanceof Boolean) {
                // Boolean rules accept only "eq" and "neq".
                if ((operator.equalsIgnoreCase("eq") && (((Boolean)value).booleanValue() == ((Boolean)v).booleanValue())) == false &&
                        (operator.equalsIgnoreCase("neq") && (((Boolean)value).booleanValue() != ((Boolean)v).booleanValue())) == false) {
                    return flag;
                }
                return true;

            } else if (v instanceof String) {
                // eq and neq ignore case; startsWith, endsWith and contains are case-sensitive.
                // Example: value "Gold" passes "eq" with "gold" but fails "startsWith" with "go".
                if ((operator.equalsIgnoreCase("eq") && (((String)value).equalsIgnoreCase((String)v))) == false &&
                        (operator.equalsIgnoreCase("neq") && (((String)value).equalsIgnoreCase((String)v) == false)) == false &&
                        (operator.equalsIgnoreCase("startsWith") && ((String)value).startsWith((String)v)) == false &&
                        (operator.equalsIgnoreCase("endsWith") && ((String)value).endsWith((String)v)) == false &&
                        (operator.equalsIgnoreCase("contains") && ((String)value).contains((String)v)) == false) {
                    return flag;
                }

                return true;

            } else if (v instanceof JSONArray) {
                // The array's elements are compared as their toString text through List.contains,
                // so value must be a String equal in case to an element. A value of another type,
                // or null, is never contained: "in" fails and "nin" passes. Example:
                // ["gold","silver"] with value "gold" passes "in".
                int size = v == null ? 0 : ((JSONArray)v).length();
                List<String> rules = new LinkedList<String>();

                for (int j = 0; j < size; j++) {
                    Object objInCard = ((JSONArray)v).get(j);
                    String inCard = objInCard.toString();
                    rules.add(inCard);
                }

                if ((operator.equalsIgnoreCase("in") && rules.contains(value)) ||
                        (operator.equalsIgnoreCase("nin") && (rules.contains(value) == false))) {
                    flag = true;
                }

                if (flag) {
                    return true;
                }
            }

        } catch (Exception e) {
            // Every type mismatch or null value lands here and leaves the result false.
            SdkUtils.logDebug("Exception in checkInstanceOf : " + e.getLocalizedMessage());
        }
        return flag;
    }

    /**
     * Handles a campaign whose timer flag "<id>_isRunning" is set in PrefsStore. The deadline
     * comes from "<id>_timerExecution": once now has reached it the campaign runs at once through
     * RuleActions.executeCampaign, otherwise a run is scheduled for the remaining time. Both paths
     * return false; true comes back when the flag is unset or when any step throws. Example: a
     * deadline 5000 ms ahead schedules a run with a 5000 ms delay.
     */
    private boolean checkCampaignTimer(String campaignId, String data, String trigger, Context context) {
        long timerExecution = 0;
        boolean ready = true;
        boolean result = false;
        boolean isRunning = PrefsStore.getBoolean(campaignId+"_isRunning", context);
        if(isRunning) {
            try {
                timerExecution = PrefsStore.getLong(campaignId+"_timerExecution", context);
                long lastTime = System.currentTimeMillis();
                // A timer that is due or overdue fires at once.
                if(lastTime >= timerExecution) {
                    RuleActions.executeCampaign(campaignId, context, data, trigger);
                    ready = false;
                } else {
                    ready = true;
                }
                // Each call made before the deadline calls scheduleRun again with the delay
                // remaining at that moment.
                if(timerExecution > lastTime) {
                    long initDelay = timerExecution - lastTime;
                    RuleActions.scheduleRun(campaignId, data, trigger, initDelay, context);
                } else {
                    result = ready;
                }
            } catch(Exception e) {
                return ready;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Evaluates the when rules against the current hour and minute; one passing range is enough. A
     * "time" rule holds an array of "start-end" hour strings, tested as inside with operator "in"
     * and as outside with any other operator; a "custom" rule holds one such string and is tested
     * as inside whatever its operator. Null or empty rules pass, and so do rules that produce no
     * result, such as other operands.
     */
    private boolean checkTimeRules(JSONArray timeRules) {
        boolean flag = false;
        ArrayList<Boolean> statuses = new ArrayList<Boolean>();
        try {
            Calendar calendar = Calendar.getInstance();
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            if(timeRules != null) {
                if(timeRules.length() > 0) {
                    for(int i=0; i<timeRules.length(); i++) {
                        try {
                            JSONObject jo = timeRules.getJSONObject(i);
                            if(jo == null)
                                continue;

                            String operand = jo.getString("operand");
                            String operator = jo.getString("operator");

                            if(operand.equalsIgnoreCase("time")) {
                                JSONArray days = jo.getJSONArray("value");
                                if(days != null) {
                                    if(days.length() > 0) {
                                        boolean inRange = operator.equalsIgnoreCase("in");
                                        for(int j=0; j<days.length(); j++) {
                                            // A string without "-" is skipped; one like "9:30-17"
                                            // throws in parseInt, which drops the rest of this
                                            // rule but keeps the ranges already added.
                                            String[] times = days.getString(j).split("-");
                                            if(times == null || times.length < 2)
                                                continue;

                                            // Arguments line up as times[0] for startHour, the
                                            // current minute for startMinute, the current second
                                            // for endHour and times[1] for endMinute. Example:
                                            // "9-17" checked at 17:00:30 passes in range.
                                            Boolean status = isInTimeRange(operand, operator, inRange, hourOfDay,
                                                    Integer.parseInt(times[0]), minute, second, Integer.parseInt(times[1]));
                                            statuses.add(status);
                                        }
                                    }
                                }
                            }

                            if(operand.equalsIgnoreCase("custom")) {
                                String time = jo.getString("value");
                                if(time != null) {
                                    if(time.length() > 0) {
                                        String[] times = time.split("-");
                                        if(times != null) {
                                            if(times.length >= 2) {
                                                Boolean status = isInTimeRange(operand, operator, true, hourOfDay,
                                                        Integer.parseInt(times[0]), minute, second, Integer.parseInt(times[1]));
                                                statuses.add(status);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch(Exception e) {
                        }
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }

            // Any single true status makes the result true; no statuses at all also passes.
            int size = statuses.size();
            if(size > 0) {
                int matched = 0;
                for(Boolean status : statuses) {
                    if(status) {
                        matched++;
                    }
                }

                if(matched > 0) {
                    flag = true;
                }
            } else {
                flag = true;
            }
        } catch(Exception e) {
        }
        return flag;
    }

    /**
     * Evaluates the what rules against one event and keeps per-campaign progress. Each entry of
     * segments is an object whose first key is the campaign id, mapped to its conditions, with "t"
     * and "data" beside it for timers. A condition whose operand names the current event records
     * its operand as matched in partialOperands; a "hn" condition for another event may start a
     * timer, and one for this event cancels it. Every status added is true, so the result is true
     * exactly when some status was added.
     */
    private boolean checkSegmentRules(JSONArray segments, String eventName, String eventData, Context context) {
        List<Boolean> statuses = new ArrayList<Boolean>();
        // campaign id -> operand of the "have" event matched for it
        Map<String, String> seenEvents = new HashMap<String, String>();
        // These flags are not reset per campaign or per condition; the checks after each
        // campaign's loop see the values last written.
        boolean hasMatched = false;
        boolean hasNotMatched = false;
        boolean countReached = true;
        boolean state = false;
        try {
            // A null entry throws on optString and the catch at the end stops the whole loop,
            // keeping the statuses gathered so far.
            for(int i=0; i<segments.length(); i++) {
                JSONObject jo = segments.optJSONObject(i);
                String trigger = jo.optString("t", "");
                String arrayData = jo.optString("data", "");
                Iterator<String> keys = jo.keys();
                if(!keys.hasNext())
                    continue;

                // Takes the first key the iterator yields as the campaign id; loadFromJson puts
                // the id into the wrapper before "t" and "data".
                String campName = keys.next();
                // matchedOperands is pointed at the campaign's stored list when there is one, so
                // the adds below change that stored list directly; a campaign seen for the first
                // time starts with a new list, stored at its first condition naming the event.
                matchedOperands = partialOperands.containsKey(campName) ? partialOperands.get(campName)
                        : new LinkedList<String>();
                // A campaign with a pending or due timer first gets the chance to run or
                // reschedule through checkCampaignTimer.
                if(PrefsStore.getBoolean(campName + "_isRunning", context)) {
                    checkCampaignTimer(campName, arrayData, trigger, context);
                }
                JSONArray conditions = jo.optJSONArray(campName);

                // If the entry holds no array under that key, conditions is null and the resulting
                // exception ends evaluation for all entries.
                for(int j=0; j<conditions.length(); j++) {
                    JSONObject condition = conditions.optJSONObject(j);
                    String operand = condition.optString("operand", "");
                    boolean process = condition.optBoolean("process", true);
                    state = condition.optBoolean("state", false);
                    JSONObject segment = condition.optJSONObject("segment");
                    JSONObject since = condition.optJSONObject("since");
                    // Every condition, processed or not, needs a "since" object; without one the
                    // call throws and ends evaluation.
                    String have = since.optString("have", "");
                    int count = condition.optInt("count", 0);
                    // countReached is true when the stored "scount" plus the "ccount" kept by
                    // recordEventCount has reached "count". Example: scount 1, ccount 2, count 3
                    // gives true. A condition with none of the three counts as reached.
                    countReached = condition.optInt("scount", 0) + condition.optInt("ccount", 0) >= count;

                    // Process false counts as a passing status at once, and because every status
                    // here is true it alone makes the method return true.
                    if(!process) {
                        statuses.add(true);
                        continue;
                    }

                    // Conditions naming another event do no matching; only "hn" conditions act, by
                    // possibly starting the campaign's timer with the since delay.
                    if(!eventName.equalsIgnoreCase(operand)) {
                        if(have.equalsIgnoreCase("hn")) {
                            int time = since.optInt("time", 0);
                            long delay = toMillis(since.optString("type", ""), time);
                            String seenOperand = seenEvents.get(campName);
                            String event = since.optString("event", "");
                            // With a since event named, the timer starts only if a "have"
                            // condition for that same event matched earlier in this call, and the
                            // record is then removed so it starts once. With no since event it
                            // starts unless a "have" match was recorded for the campaign in this
                            // call.
                            if(SdkUtils.isNotEmpty(event)) {
                                if(seenOperand != null && seenOperand.equalsIgnoreCase(event)) {
                                    RuleActions.startTimer(campName, delay, context, arrayData, trigger);
                                    seenEvents.remove(campName);
                                }
                            } else if(event == null || seenOperand == null) {
                                RuleActions.startTimer(campName, delay, context, arrayData, trigger);
                            }
                            hasNotMatched = false;
                        }
                        continue;
                    }

                    // checkSegmentValue gives false for a missing segment; both have branches
                    // below then count that as a match, so a condition without a segment matches
                    // on the event name alone.
                    boolean matched = checkSegmentValue(segment, eventData);
                    // have "h": a match records the operand both for the since-event check and in
                    // the campaign's matched list, without duplicates. have values other than "h"
                    // and "hn" record nothing.
                    if(have.equalsIgnoreCase("h")) {
                        if(segment == null) {
                            matched = true;
                        }
                        if(matched) {
                            seenEvents.put(campName, operand);
                            if(!matchedOperands.contains(operand)) {
                                matchedOperands.add(operand);
                            }
                        }
                        hasMatched = matched;
                    } else if(have.equalsIgnoreCase("hn")) {
                        // have "hn": this event arriving cancels any timer started for the
                        // campaign, and a match adds its operand to the matched list as well.
                        RuleActions.cancelTimer(campName, context);
                        if(segment == null) {
                            matched = true;
                        }
                        if(matched && !matchedOperands.contains(operand)) {
                            matchedOperands.add(operand);
                        }
                        hasNotMatched = matched;
                    }
                    // Stores the list after every condition that names the current event, which
                    // also creates the entry the first time.
                    partialOperands.put(campName, matchedOperands);
                }

                List<String> partialList = partialOperands.get(campName);
                List<String> opList = collectOperands(conditions, campName).get(campName);
                SdkUtils.logDebug("segmentValue : partialList  : " + partialList + ", opList : " + opList);
                // state and countReached come from the last condition in the list, so only its
                // flags decide whether the campaign is tested here.
                if(!state && countReached) {
                    // Needs a "have" match and a "have not" match from this event; any later "hn"
                    // condition for another event clears hasNotMatched again.
                    if(hasMatched && hasNotMatched) {
                        statuses.add(Boolean.valueOf(true));
                    }
                    // All operands matched: the stored list must have the same size as the operand
                    // list and lie within it. Example: conditions "open" and "buy"; after an
                    // "open" event the list is [open], after a later "buy" event it is [open, buy]
                    // and this passes. A condition list that repeats an operand never passes,
                    // since stored operands are not repeated.
                    if(partialList != null && partialList.size() > 0 && opList != null && opList.size() > 0
                            && partialList.size() == opList.size() && opList.containsAll(partialList)) {
                        statuses.add(Boolean.valueOf(true));
                        SdkUtils.logDebug("segmentValue : addMatchStsus  : true");
                        // Matches are reset only when this preference is true. Otherwise they stay
                        // in the campaign's list and keep counting on later events.
                        if(PrefsStore.getBoolean(campName + "_campData", context)) {
                            partialOperands.remove(campName);
                            matchedOperands.clear();
                        }
                    }
                }
            }
        } catch(Exception e) {
        }

        // All-true check over the statuses; an empty list gives false here, while the other
        // evaluators pass when they gather no statuses.
        boolean result;
        if(statuses.size() > 0) {
            int matched = 0;
            for(Boolean status : statuses) {
                if(status) {
                    matched++;
                }
            }
            result = statuses.size() == matched;
        } else {
            result = false;
        }
        SdkUtils.logDebug("segmentValue : main : " + result);
        return result;
    }

    /**
     * Evaluates where rules against location, geo and network data; every rule that yields a
     * status must pass. Rules are skipped when they lack operand, operator or category, or use an
     * operator their branch does not handle. Null or empty rules pass, and so does an empty
     * location type, which skips every rule.
     */
    private boolean checkContextRules(JSONArray whereRules, ContextData contextData) {
        boolean flag = false;
        ArrayList<Boolean> statuses = new ArrayList<Boolean>();
        try {
            // A null location type throws at toString and the method returns false.
            String city = contextData.getLocationType().toString();

            if(whereRules != null) {
                if(whereRules.length() > 0 && city != null && city.length() > 0) {
                    for(int i=0; i<whereRules.length(); i++) {
                        JSONObject jo = null;
                        try {
                            jo = whereRules.getJSONObject(i);
                        } catch(Exception e) {
                        }
                        if(jo == null)
                            continue;

                        try {
                            String operand = jo.getString("operand");
                            String operator = jo.getString("operator");
                            String category = jo.getString("category");
                            if(operand == null || operand.length() <= 0 || operator == null || operator.length() <= 0)
                                continue;

                            // Location: "in" passes when the location type equals any listed value
                            // and "nin" when it equals none, ignoring case. Example: location
                            // "HOME" with "nin" ["home","work"] fails.
                            if(category.equalsIgnoreCase("Location")) {
                                JSONArray values = jo.getJSONArray("value");
                                String loc = contextData.getLocationType().toString();

                                if(loc != null && loc.length() > 0) {
                                    if(values != null) {
                                        if(values.length() > 0) {
                                            boolean _innerFlag = true;
                                            boolean _innerVal = false;

                                            for(int j=0; j<values.length(); j++) {

                                                String val = values.getString(j);
                                                if(operator.equalsIgnoreCase("in")) {
                                                    if(loc.equalsIgnoreCase(val)) {
                                                        _innerVal = true;
                                                        break;
                                                    }
                                                } else if(operator.equalsIgnoreCase("nin")) {
                                                    if(loc.equalsIgnoreCase(val)) {
                                                        _innerFlag = false;
                                                        _innerVal = false;
                                                        break;
                                                    }
                                                }
                                            }

                                            Boolean o = null;
                                            if(operator.equalsIgnoreCase("in")) {
                                                if (_innerVal) {
                                                    o = new Boolean(true);
                                                } else {
                                                    o = new Boolean(false);
                                                }

                                            } else if(operator.equalsIgnoreCase("nin")) {
                                                if (_innerFlag) {
                                                    o = new Boolean(true);
                                                } else {
                                                    o = new Boolean(false);
                                                }
                                            }

                                            if(o != null)
                                                statuses.add(o);
                                        }
                                    }
                                }
                            } else if(category.equalsIgnoreCase("Geo")) {
                                // Geo: the geo metrics key equal to operand, ignoring case, is
                                // compared with the values as for Location; its value must be a
                                // String or the rule adds nothing. When geo data is missing or
                                // empty, a rule with values fails; with geo data present but no
                                // matching key, the rule adds no status.
                                JSONArray values = jo.getJSONArray("value");
                                JSONObject geojo = contextData.getGeoMetricsData();
                                if(geojo != null) {
                                    if(geojo.length() > 0) {
                                        Iterator prrIt = geojo.keys();
                                        if(prrIt != null) {
                                            if(prrIt.hasNext()) {
                                                while(prrIt.hasNext()) {
                                                    String prrName = (String)prrIt.next();
                                                    if(prrName.equalsIgnoreCase(operand)) {
                                                        try {
                                                            String prrVal = (String)geojo.get(prrName);
                                                            if(values != null) {
                                                                if(values.length() > 0) {
                                                                    if(prrVal != null) {
                                                                        boolean _flag = true;
                                                                        boolean _inner = false;
                                                                        for(int j=0; j<values.length(); j++) {
                                                                            String val = values.getString(j);
                                                                            if (operator.equalsIgnoreCase("in")) {
                                                                                if(val.equalsIgnoreCase(prrVal)) {
                                                                                    _inner = true;
                                                                                    break;
                                                                                }
                                                                            } else if (operator.equalsIgnoreCase("nin")) {
                                                                                if(val.equalsIgnoreCase(prrVal)) {
                                                                                    _flag = false;
                                                                                    _inner = false;
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }

                                                                        Boolean o = null;
                                                                        if(operator.equalsIgnoreCase("in")) {
                                                                            if (_inner) {
                                                                                o = new Boolean(true);
                                                                            } else {
                                                                                o = new Boolean(false);
                                                                            }
                                                                        } else if(operator.equalsIgnoreCase("nin")) {
                                                                            if(_flag) {
                                                                                o = new Boolean(true);
                                                                            } else {
                                                                                o = new Boolean(false);
                                                                            }
                                                                        }
                                                                        if(o != null)
                                                                            statuses.add(o);
                                                                    }
                                                                }
                                                            }

                                                        } catch(Exception e) {
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if(values == null || values.length() <= 0)
                                            continue;

                                        statuses.add(new Boolean(false));
                                    }
                                } else {
                                    if(values == null || values.length() <= 0)
                                        continue;

                                    statuses.add(new Boolean(false));
                                }
                            } else if(category.equalsIgnoreCase("Network")) {

                                // Network: "roaming" compares the boolean value with
                                // getNetworkStatus using "eq" or "ne"; "connection" compares
                                // getNetworkType with the listed values using "in" or "nin". Other
                                // operands or operators add nothing. The inequality operator here
                                // is "ne", where compareOperand uses "neq".
                                if(operand.equalsIgnoreCase("roaming")) {
                                    if(operator.equalsIgnoreCase("eq")) {
                                        boolean val = jo.getBoolean("value");
                                        boolean status = contextData.getNetworkStatus();
                                        if (status == val) {
                                            statuses.add(new Boolean(true));
                                        } else {
                                            statuses.add(new Boolean(false));
                                        }
                                    } else if(operator.equalsIgnoreCase("ne")) {
                                        boolean val = jo.getBoolean("value");
                                        boolean status = contextData.getNetworkStatus();
                                        if (status != val) {
                                            statuses.add(new Boolean(true));
                                        } else {
                                            statuses.add(new Boolean(false));
                                        }
                                    }
                                } else if(operand.equalsIgnoreCase("connection")) {
                                    JSONArray values = jo.getJSONArray("value");
                                    String loc = contextData.getNetworkType();
                                    if(loc != null) {
                                        if(values != null) {
                                            if(values.length() > 0) {
                                                boolean _flag = true;
                                                boolean _inner = false;

                                                for(int j=0; j<values.length(); j++) {
                                                    String val = values.getString(j);
                                                    if (operator.equalsIgnoreCase("in")) {
                                                        if(val.equalsIgnoreCase(loc)) {
                                                            _inner = true;
                                                            break;
                                                        }
                                                    } else if (operator.equalsIgnoreCase("nin")) {
                                                        if(val.equalsIgnoreCase(loc)) {
                                                            _flag = false;
                                                            _inner = false;
                                                            break;
                                                        }
                                                    }
                                                }

                                                Boolean o = null;
                                                if(operator.equalsIgnoreCase("in")) {
                                                    if (_inner) {
                                                        o = new Boolean(true);
                                                    } else {
                                                        o = new Boolean(false);
                                                    }
                                                } else if(operator.equalsIgnoreCase("nin")) {
                                                    if(_flag) {
                                                        o = new Boolean(true);
                                                    } else {
                                                        o = new Boolean(false);
                                                    }
                                                }

                                                if(o != null)
                                                    statuses.add(o);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch(Exception e) {
                        }
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }

            // All statuses must be true; when no rule produced one the result is true.
            int size = statuses.size();
            if(size > 0) {
                int matched = 0;
                for(Boolean status : statuses) {
                    if(status) {
                        matched++;
                    }
                }

                if(statuses.size() == matched)
                    flag = true;
            } else {
                flag = true;
            }
        } catch(Exception e) {
        }
        return flag;
    }

    /**
     * Checks one event payload against a segment's "check" object. The payload text is split at
     * braces, colons and commas and quotes are dropped, so keys and values both become candidate
     * names; the first candidate with a non-empty check entry is evaluated and ends the search,
     * even when that entry lacks "op" or "v". Example: payload {"plan":"gold"} with check
     * {"plan":{"op":"eq","v":"gold"}} gives true. A null segment gives false; a null payload
     * throws out of the method because the split runs outside the try.
     */
    private boolean checkSegmentValue(JSONObject segment, String segmentValue) {
        // Values containing braces, colons or commas split into pieces, and a value that equals a
        // check key is looked up as if it were a key.
        String[] keys = segmentValue.split("[{:,}]");
        boolean flag = false;
        if(segment != null) {
            try {
                if(segment.length() > 0) {
                    // A segment without "check" makes check null and the lookup below throws,
                    // caught with a stack trace, leaving false.
                    JSONObject check = segment.optJSONObject("check");

                    for(String key : keys) {
                        key = key.replace("\"", "");
                        JSONObject jo = check.optJSONObject(key);
                        if(jo != null) {
                            if(jo.length() > 0) {
                                String operator = jo.optString("op", "");
                                Object v = jo.opt("v");
                                if(operator != null && operator.length() > 0 && v != null) {
                                    Object value = findOperandValue(segmentValue, key, v);
                                    SdkUtils.logDebug("segmentValue : value : " + value + ", operator : " + operator + ", v : " + v);
                                    flag = compareOperand(operator, value, v);
                                    SdkUtils.logDebug("segmentValue = " + flag);
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Evaluates one who rule. It first fetches the subject: a String segmentValue for Device,
     * Competing Apps and the "atrisk" operand, or an Object segmentObject for App Usage and Custom
     * Vars. The operator then picks the test; each test returns false on a miss, and falling
     * through sets true. Unknown operators and any exception give false.
     */
    private boolean matchesCondition(ContextData contextData, String operand, String operator, String category, Object v) {
        boolean flag = false;

        try {
            String segmentValue = null;
            Object segmentObject = null;

            // "atrisk" starts as the text "True"; a Device rule still replaces it when the device
            // metrics hold a string under "atrisk".
            boolean isAtRisk = operand.equalsIgnoreCase("atrisk");

            if(isAtRisk) {
                segmentValue = "True";
            }

            // Device: the first key equal to operand, ignoring case, supplies the value; a
            // non-String value fails the cast and leaves segmentValue as it was.
            if(category.equalsIgnoreCase("Device")) {
                JSONObject deviceJson = contextData.getDeviceMetricsData();
                if(deviceJson != null) {
                    if(deviceJson.length() > 0) {
                        Iterator prrIt = deviceJson.keys();
                        if(prrIt != null) {
                            if(prrIt.hasNext()) {
                                while(prrIt.hasNext()) {
                                    String prrName = (String)prrIt.next();
                                    if(prrName.equalsIgnoreCase(operand)) {
                                        try {
                                            segmentValue = (String)deviceJson.get(prrName);
                                        } catch(Exception e) {
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // App Usage keeps the raw profile value so the numeric and time operators can use its
            // type.
            if(category.equalsIgnoreCase("App Usage")) {
                JSONObject _deviceJson = contextData.getProfileData();
                if(_deviceJson != null) {
                    if(_deviceJson.length() > 0) {
                        try {
                            Iterator prrIt = _deviceJson.keys();
                            if(prrIt != null) {
                                if(prrIt.hasNext()) {
                                    while(prrIt.hasNext()) {
                                        String prrName = (String)prrIt.next();
                                        if(prrName.equalsIgnoreCase(operand)) {
                                            segmentObject = _deviceJson.get(prrName);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch(Exception e) {
                        }
                    }
                }
            }

            // Competing Apps is the JSON array text used by "exists", "in" and "nin" with the
            // competingapps operands; an empty string leaves segmentValue null.
            if(category.equalsIgnoreCase("Competing Apps")) {
                String _segmentValue = contextData.getCompetingApps();
                if(_segmentValue != null && _segmentValue.length() > 0) {
                    segmentValue = _segmentValue;
                }
            }

            // Custom Vars tries "_" plus operand, then "_custom_" plus operand, then operand
            // without a leading "_custom_", and operand itself last. Example: for operand
            // "_custom_age" the key "age" is used before "_custom_age" when both exist.
            if(category.equalsIgnoreCase("Custom Vars")) {
                HashMap<String, Object> variables = contextData.getVariablesData();
                if(variables != null && variables.keySet() != null && variables.keySet().size() > 0) {
                    boolean isAPI = variables.containsKey("_"+operand);
                    boolean isCustom = variables.containsKey("_custom_"+operand);
                    boolean _flag = variables.containsKey(operand);
                    boolean isTracked = false;
                    String operand2 = "";
                    if(operand.startsWith("_custom_")) {
                        operand2 = operand.substring("_custom_".length());
                        isTracked = variables.containsKey(operand2);
                    }
                    if(_flag || isAPI || isCustom || isTracked) {
                        if(isAPI) {
                            segmentObject = variables.get("_"+operand);
                        } else if(isCustom) {
                            segmentObject = variables.get("_custom_"+operand);
                        } else if(isTracked) {
                            segmentObject = variables.get(operand2);
                        } else {
                            segmentObject = variables.get(operand);
                        }
                    }
                }
            }

            // The stored value must be an Integer or Long of epoch seconds, and v is a count of
            // minutes. "fs" passes when the value lies within the last v minutes. "ls" passes when it
            // is at least that old. Example: v 30 gives a threshold of now minus 1800 seconds. Any
            // other operand fails.
            if(operator.equalsIgnoreCase("minutes")) {
                if(segmentObject.getClass() != Integer.class && segmentObject.getClass() != Long.class) {
                    return flag;
                }

                Number valueObj = (Number)segmentObject;
                Integer minutes = (Integer)v;
                // The current time is taken in whole seconds and narrowed to int before the window
                // is subtracted.
                long millis = (long)((int)(System.currentTimeMillis()/1000));
                long millis60 = minutes.intValue()*60;
                long futureTime = millis-millis60;

                if(operand.equalsIgnoreCase("fs")) {
                    if(valueObj.intValue() < futureTime) {
                        return flag;
                    }
                } else {
                    if(operand.equalsIgnoreCase("ls")) {
                        long pastTime = millis-millis60;
                        if(valueObj.intValue() > pastTime) {
                            return flag;
                        }
                    } else {
                        return flag;
                    }
                }
            } else if(operator.equalsIgnoreCase("hours")) {
                // The same as "minutes" with v in hours (3600 seconds each). A null or non-number
                // value throws and gives false.
                Number valueObj = (Number)segmentObject;
                Integer hours = (Integer)v;

                long millis = (long)((int)(System.currentTimeMillis()/1000));
                long millis3600 = hours.intValue()*60*60;
                long futureTime = millis-millis3600;

                if(operand.equalsIgnoreCase("fs")) {
                    if(valueObj.intValue() < futureTime) {
                        return flag;
                    }
                } else {
                    if (operand.equalsIgnoreCase("ls")) {
                        long pastTime = millis-millis3600;
                        if(valueObj.intValue() > pastTime) {
                            return flag;
                        }
                    } else {
                        return flag;
                    }
                }
            } else if(operator.equalsIgnoreCase("days")) {
                // days: the same test with v in days of 86400 seconds. Example: v 7 sets the
                // threshold to now minus 604800 seconds; "fs" passes for a stored time at or after
                // it, "ls" for one at or before it. A null or non-number value throws and gives
                // false.
                Number valueObj = (Number)segmentObject;
                Integer days = (Integer)v;

                long millis = (long)((int)(System.currentTimeMillis()/1000));
                long millis86400 = days.intValue()*60*60*24;
                long futureTime = millis-millis86400;

                if(operand.equalsIgnoreCase("fs")) {
                    if(valueObj.intValue() < futureTime) {
                        return flag;
                    }
                } else {
                    if(operand.equalsIgnoreCase("ls")) {
                        long pastTime = millis-millis86400;
                        if(valueObj.intValue() > pastTime) {
                            return flag;
                        }
                    } else {
                        return flag;
                    }
                }
            } else if(operator.equalsIgnoreCase("gt")) {
                // gt, lt, gte and lte compare only segmentObject, so they apply to App Usage and
                // Custom Vars values; v must have the same boxed type or the cast throws and gives
                // false. For operand "tsd" the threshold is v times 60. Example: stored 400, v 5,
                // operand "tsd": threshold 300, so gt passes and lt fails.
                if(segmentObject == null)
                    return flag;
                if(segmentObject.getClass() == Integer.class) {
                    Integer valueObj = (Integer)segmentObject;
                    Integer value = (Integer)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value.intValue()*60;
                    }

                    if(valueObj.intValue() <= value.intValue()) {
                        return flag;
                    }
                } else if(segmentObject.getClass() == Long.class) {
                    Long valueObj = (Long)segmentObject;
                    Long value = (Long)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }

                    if(valueObj <= value) {
                        return flag;
                    }
                } else if(segmentObject.getClass() == Float.class) {
                    Float valueObj = (Float)segmentObject;
                    Float value = (Float)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }

                    if(!(valueObj > value)) {
                        return flag;
                    }
                } else if(segmentObject.getClass() == Double.class) {
                    Double valueObj = (Double)segmentObject;
                    Double value = (Double)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }

                    if(!(valueObj > value)) {
                        return flag;
                    }
                } else {
                    return flag;
                }
            } else if(operator.equalsIgnoreCase("lt")) {
                // Same shape as gt with the test reversed: only a stored value strictly below the
                // threshold passes.
                if(segmentObject == null)
                    return flag;

                if(segmentObject.getClass() == Integer.class) {
                    Integer valueObj = (Integer)segmentObject;
                    Integer value = (Integer)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value.intValue()*60;
                    }

                    if(valueObj.intValue() >= value.intValue()) {
                        return flag;
                    }
                } else if(segmentObject.getClass() == Long.class) {
                    Long valueObj = (Long)segmentObject;
                    Long value = (Long)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }

                    if(valueObj >= value) {
                        return flag;
                    }
                } else if(segmentObject.getClass() == Float.class) {
                    Float valueObj = (Float)segmentObject;
                    Float value = (Float)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }


                    if(valueObj < value) {
                    } else {
                        return flag;
                    }
                } else if(segmentObject.getClass() == Double.class) {
                    Double valueObj = (Double)segmentObject;
                    Double value = (Double)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }

                    if(valueObj < value) {
                    } else {
                        return flag;
                    }
                } else {
                    return flag;
                }

            } else if(operator.equalsIgnoreCase("gte")) {
                // A stored value equal to the threshold passes here, unlike gt.
                if(segmentObject == null)
                    return flag;

                if(segmentObject.getClass() == Integer.class) {
                    Integer valueObj = (Integer)segmentObject;
                    Integer value = (Integer)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }


                    if(valueObj < value) {
                        return flag;
                    }
                } else if(segmentObject.getClass() == Long.class) {
                    Long valueObj = (Long)segmentObject;
                    Long value = (Long)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }

                    if(valueObj < value) {
                        return flag;
                    }
                } else if(segmentObject.getClass() == Float.class) {
                    Float valueObj = (Float)segmentObject;
                    Float value = (Float)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }


                    if(valueObj >= value) {
                    } else {
                        return flag;
                    }
                } else if(segmentObject.getClass() == Double.class) {
                    Double valueObj = (Double)segmentObject;
                    Double value = (Double)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }


                    if(valueObj >= value) {
                    } else {
                        return flag;
                    }
                } else {
                    return flag;
                }
            } else if(operator.equalsIgnoreCase("lte")) {
                // A stored value equal to the threshold passes here, unlike lt.
                if(segmentObject == null)
                    return flag;

                if(segmentObject.getClass() == Integer.class) {
                    Integer valueObj = (Integer)segmentObject;
                    Integer value = (Integer)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }


                    if(valueObj <= value) {
                    } else {
                        return flag;
                    }
                } else if(segmentObject.getClass() == Long.class) {
                    Long valueObj = (Long)segmentObject;
                    Long value = (Long)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }

                    if(valueObj <= value) {
                    } else {
                        return flag;
                    }
                } else if(segmentObject.getClass() == Float.class) {
                    Float valueObj = (Float)segmentObject;
                    Float value = (Float)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }

                    if(valueObj <= value) {
                    } else {
                        return flag;
                    }
                } else if(segmentObject.getClass() == Double.class) {
                    Double valueObj = (Double)segmentObject;
                    Double value = (Double)v;

                    if(operand.equalsIgnoreCase("tsd")) {
                        value = value*60;
                    }

                    if(valueObj <= value) {
                    } else {
                        return flag;
                    }
                } else {
                    return flag;
                }
            } else if(operator.equalsIgnoreCase("eq")) {
                // eq: a String subject in segmentValue wins and is compared with v as text
                // ignoring case, so v must be a String there. Otherwise segmentObject must be
                // non-null and equal v on the same boxed type; a Long v against an Integer value
                // throws on the cast and fails. Example: "atrisk" with v "true" passes while the
                // preset "True" stands.
                if(segmentValue != null) {
                    if(((String)v).equalsIgnoreCase(segmentValue) == false) {
                        return flag;
                    }
                } else {
                    if(segmentObject == null)
                        return flag;

                    if(segmentObject.getClass() == String.class) {
                        if(((String)segmentObject).equalsIgnoreCase((String)v) == false)
                            return flag;
                    } else if(segmentObject.getClass() == Integer.class) {
                        if(((Integer)segmentObject).equals((Integer)v) == false)
                            return flag;
                    } else if(segmentObject.getClass() == Long.class) {
                        if(((Long)segmentObject).equals((Long)v) == false)
                            return flag;
                    } else if(segmentObject.getClass() == Float.class) {
                        if(((Float)segmentObject).equals((Float)v) == false)
                            return flag;
                    } else if(segmentObject.getClass() == Double.class) {
                        if(((Double)segmentObject).equals((Double)v) == false)
                            return flag;
                    } else {
                        return flag;
                    }
                }
            } else if(operator.equalsIgnoreCase("ne")) {
                // ne mirrors eq: it fails when the values are equal and also when there is no
                // subject at all, so a missing variable never counts as different.
                if(segmentValue != null) {
                    if(((String)v).equalsIgnoreCase(segmentValue)) {
                        return flag;
                    }
                } else {
                    if(segmentObject == null)
                        return flag;

                    if(segmentObject.getClass() == String.class) {
                        if(((String)segmentObject).equalsIgnoreCase((String)v)) {
                            return flag;
                        }
                    } else if(segmentObject.getClass() == Long.class) {
                        if(((Long)segmentObject).equals((Long)v))
                            return flag;
                    } else if(segmentObject.getClass() == Integer.class) {
                        if(((Integer)segmentObject).equals((Integer)v))
                            return flag;
                    } else if(segmentObject.getClass() == Float.class) {
                        if(((Float)segmentObject).equals((Float)v))
                            return flag;
                    } else if(segmentObject.getClass() == Double.class) {
                        if(((Double)segmentObject).equals((Double)v))
                            return flag;
                    } else {
                        return flag;
                    }
                }
            } else if(operator.equalsIgnoreCase("exists")) {
                // exists applies only to operand "competingapps.apps.0" and reads the competing
                // apps list. With v true it passes when any listed "package" has a launch intent
                // from the package manager of ContextApplication.appContext, that is, the app is
                // installed with a launcher entry. An empty or missing list fails.
                if(operand.equalsIgnoreCase("competingapps.apps.0")) {
                    if(((Boolean)v).booleanValue() == true) {
                        if(segmentValue != null && segmentValue.length() > 0) {
                            JSONArray valueObjs = new JSONArray(segmentValue);
                            boolean match = false;
                            for(int i2=0; i2<valueObjs.length(); i2++) {
                                JSONObject valueObj = valueObjs.getJSONObject(i2);
                                Intent launchIntent = ContextApplication.appContext.getPackageManager().getLaunchIntentForPackage(valueObj.getString("package"));
                                if(launchIntent != null) {
                                    match = true;
                                    break;
                                }
                            }
                            if(match == false)
                                return flag;
                        } else {
                            return flag;
                        }
                    } else {
                        // With v false it fails as soon as a listed package has a launch intent
                        // and passes otherwise, including when the list is empty or missing; a
                        // malformed entry ends the scan and the rule passes. Text that is not a
                        // JSON array throws and gives false.
                        if(segmentValue != null && segmentValue.length() > 0) {
                            JSONArray valueObjs = new JSONArray(segmentValue);
                            try {
                                for(int i3=0; i3<valueObjs.length(); i3++) {
                                    JSONObject valueObj = valueObjs.getJSONObject(i3);
                                    Intent launchIntent = ContextApplication.appContext.getPackageManager().getLaunchIntentForPackage(valueObj.getString("package"));
                                    if(launchIntent != null) {
                                        return flag;
                                    }
                                }
                            } catch(Exception e) {
                            }
                        }
                    }
                } else {
                    return flag;
                }
            } else if(operator.equalsIgnoreCase("in")) {
                // in: v must be a JSONArray of strings; entries that are empty or not strings are
                // skipped, and an empty array fails. With operand "competingapps.apps.id" an entry
                // is an app id looked up in the competing apps list, and it matches when that
                // app's package has a launch intent. Otherwise an entry matches the String subject
                // ignoring case, trying segmentValue first and then a String segmentObject.
                JSONArray inCard = (JSONArray)v;
                if(inCard == null || inCard.length() <= 0) {
                    return flag;
                }

                int size = inCard.length();
                boolean match = false;
                for(int j=0; j<size; j++) {
                    try {
                        String priceCard = (String)inCard.get(j);
                        if(priceCard == null || priceCard.length() <= 0)
                            continue;

                        if(operand.equalsIgnoreCase("competingapps.apps.id")) {
                            JSONArray jArray = new JSONArray(segmentValue);
                            boolean found = false;
                            String pack = "";
                            for(int i=0; i<jArray.length(); i++) {
                                JSONObject jo = jArray.getJSONObject(i);
                                String id = jo.getString("id");
                                if(id.equalsIgnoreCase(priceCard)) {
                                    pack = jo.getString("package");
                                    found = true;
                                    break;
                                }
                            }
                            if(found && pack != null && pack.length() > 0) {
                                Intent launchIntent = ContextApplication.appContext.getPackageManager().getLaunchIntentForPackage(pack);
                                if(launchIntent != null) {
                                    match = true;
                                    break;
                                }
                            }
                        } else {
                            if(segmentValue != null) {
                                if(priceCard.equalsIgnoreCase(segmentValue)) {
                                    match = true;
                                    break;
                                }
                            } else if(segmentObject != null && segmentObject.getClass() == String.class) {
                                if(priceCard.equalsIgnoreCase((String)segmentObject)) {
                                    match = true;
                                    break;
                                }
                            }
                        }
                    } catch(Exception e) {
                    }
                }

                if(match == false) {
                    return flag;
                }
            } else if(operator.equalsIgnoreCase("nin")) {
                // nin: passes unless some entry matches. For competing app ids a launchable listed
                // app is a match; otherwise only segmentValue is compared, so a String from App
                // Usage or Custom Vars never matches and the rule passes. An empty array fails.
                JSONArray inCard = (JSONArray)v;
                if(inCard == null || inCard.length() <= 0) {
                    return flag;
                }

                int size = inCard.length();
                boolean match = true;
                for(int j=0; j<size; j++) {
                    try {
                        String priceCard = (String)inCard.get(j);
                        if(priceCard == null || priceCard.length() <= 0)
                            continue;

                        if(operand.equalsIgnoreCase("competingapps.apps.id")) {
                            JSONArray jArray = new JSONArray(segmentValue);
                            boolean found = false;
                            String pack = "";
                            for(int i=0; i<jArray.length(); i++) {
                                JSONObject jo = jArray.getJSONObject(i);
                                String id = jo.getString("id");
                                if(id.equalsIgnoreCase(priceCard)) {
                                    pack = jo.getString("package");
                                    found = true;
                                    break;
                                }
                            }
                            if(found && pack != null && pack.length() > 0) {
                                Intent launchIntent = ContextApplication.appContext.getPackageManager().getLaunchIntentForPackage(pack);
                                if(launchIntent != null) {
                                    match = false;
                                    break;
                                }
                            }
                        } else {
                            if(segmentValue != null && priceCard.equalsIgnoreCase(segmentValue)) {
                                match = false;
                                break;
                            }
                        }
                    } catch(Exception e) {
                    }
                }

                if(match == false) {
                    return flag;
                }
            } else {
                return flag;
            }

            // Reached only when the chosen test found no reason to fail.
            flag = true;
        } catch(Exception e) {
        }
        return flag;
    }

    /**
     * Reports whether campaign campId has passed its end date, from the static maps loadFromJson
     * fills. Both stored dates must be above zero; the end is then compared with the current epoch
     * milliseconds with no zone offset added. An id missing from a non-empty map unboxes null and
     * throws; the catch logs it and returns false, as do an empty id and empty maps.
     */
    public static boolean isCampExpired(String campId) {
        boolean flag = false;
        long expireTime = 0;
        long startTime = 0;
        try {
            if (campId != null && campId.length() > 0) {
                if (!endTimes.isEmpty()) {
                    expireTime = endTimes.get(campId);
                }

                if (!startTimes.isEmpty()) {
                    startTime = startTimes.get(campId);
                }
            }

            SdkUtils.logDebug("segmentValue : isCamp : expireTime : " + expireTime + ", startTime : " + startTime);

            if(expireTime > 0 && startTime > 0) {
                SdkUtils.logDebug("segmentValue in first : true");
                long now = System.currentTimeMillis();
                if (now > expireTime) {
                    flag = true;
                }
            }
        } catch(Exception e) {
            SdkUtils.logDebug("Exception in isCampExpired : " + e);
        }
        return flag;
    }

    /**
     * AND over the who rules through matchesCondition. A rule missing operand, operator, value or
     * category throws on the getter and is skipped, as is one with an empty operand or operator.
     * Null or empty rules, a null contextData, or no evaluated rules give true.
     */
    private boolean matchesAllConditions(JSONArray segments, ContextData contextData) {
        boolean isMatched = false;
        try {
            ArrayList<Boolean> statuses = new ArrayList<Boolean>();
            if (segments != null ) {
                if (segments.length() > 0&& contextData != null) {
                    for (int i = 0; i < segments.length(); i++) {
                        try {
                            JSONObject jo = segments.getJSONObject(i);
                            if (jo != null) {
                                String operand = jo.getString("operand");
                                String operator = jo.getString("operator");
                                Object v = jo.get("value");
                                String category = jo.getString("category");

                                if (operand == null || operand.length() <= 0 || operator == null || operator.length() <= 0)
                                    continue;

                                boolean status = matchesCondition(contextData, operand, operator, category, v);
                                statuses.add(new Boolean(status));
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }

            int size = statuses.size();
            if(size > 0) {
                int matched = 0;
                for(Boolean status : statuses) {
                    if(status) {
                        matched++;
                    }
                }

                if(statuses.size() == matched)
                    isMatched = true;
            } else {
                isMatched = true;
            }
        } catch (Exception e) {
        }
        return isMatched;
    }

    /**
     * Like matchesAllConditions but returns a code: 0 when every evaluated rule passes or none was
     * evaluated, -1 when one fails, and -2 as soon as a rule's operand is outside the accepted
     * set. Rules before that one have already been evaluated but their results are dropped. A null
     * contextData gives 0.
     */
    private int evaluateConditions(JSONArray segments, ContextData contextData) {
        int status = -1;
        boolean isMatched = false;
        try {
            ArrayList<Boolean> statuses = new ArrayList<Boolean>();
            if (segments != null) {
                if (segments.length() > 0&& contextData != null) {
                    for (int i = 0; i < segments.length(); i++) {
                        try {
                            JSONObject jo = segments.getJSONObject(i);
                            if (jo != null) {
                                String operand = jo.getString("operand");
                                String operator = jo.getString("operator");
                                Object v = jo.get("value");
                                String category = jo.getString("category");

                                if (operand == null || operand.length() <= 0 || operator == null || operator.length() <= 0)
                                    continue;

                                // only these operands can be evaluated here
                                if((operand.equalsIgnoreCase("did") == false))
                                    if((operand.equalsIgnoreCase("d") == false))
                                        if((operand.equalsIgnoreCase("p") == false))
                                            if((operand.equalsIgnoreCase("pv") == false))
                                                if((operand.equalsIgnoreCase("r") == false))
                                                    if((operand.equalsIgnoreCase("av") == false))
                                                        if((operand.equalsIgnoreCase("ap") == false))
                                                            if((operand.equalsIgnoreCase("ac") == false))
                                                                return -2;

                                boolean _status = matchesCondition(contextData, operand, operator, category, v);
                                statuses.add(new Boolean(_status));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            int size = statuses.size();
            if(size > 0) {
                int matched = 0;
                for(Boolean _status : statuses) {
                    if(_status) {
                        matched++;
                    }
                }

                if(statuses.size() == matched)
                    isMatched = true;
            } else {
                isMatched = true;
            }
        } catch (Exception e) {
        }

        if(isMatched) {
            status = 0;
        } else {
            status = -1;
        }
        return status;
    }

    /**
     * Fills the fields from a campaign definition. Each field is read in its own try, so a missing
     * or mistyped key keeps that field's default and does not stop the others, apart from the
     * grouped reads noted below. The parsed object is kept in json even when it has no keys.
     */
    private void loadFromJson(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            this.json = jo;
            if(jo.length() > 0) {
                try {
                    this.campaignId = jo.getString("_id");
                } catch(Exception e) {
                }
                try {
                    this.templateId = jo.getString("tid");
                } catch(Exception e) {
                }
                try {
                    this.type = jo.getString("t");
                } catch(Exception e) {
                }

                try {
                    this.startDate = jo.getLong("sd");
                } catch(Exception e) {
                }
                try {
                    this.endDate = jo.getLong("ed");
                } catch(Exception e) {
                }

                // Registers the dates for isCampExpired with optLong, so missing dates are stored
                // as 0 and a missing id as an empty id; this runs for every parsed definition with
                // at least one key.
                try {
                    String campId = jo.optString("_id", "");
                    long expireDate = jo.optLong("ed");
                    long startDate2 = jo.optLong("sd");
                    startTimes.put(campId, startDate2);
                    endTimes.put(campId, expireDate);
                } catch(Exception e) {
                }

                try {
                    JSONObject fre = jo.getJSONObject("fre");
                    if(fre != null) {
                        if(fre.length() > 0) {
                            try {
                                this.showLimit = fre.getString("show");
                            } catch(Exception e) {
                            }
                            try {
                                this.rangeStatus = fre.getString("rangeStatus");
                            } catch(Exception e) {
                            }
                            try {
                                this.rangeValue = fre.getString("rangeValue");
                            } catch(Exception e) {
                            }
                            try {
                                this.pastDays = fre.getString("pastDays");
                            } catch(Exception e) {
                            }
                            try {
                                this.interval = fre.getInt("interval");
                            } catch(Exception e) {
                            }
                            // "iUnit" is read without its own try: when it is missing the outer
                            // catch ends the "fre" block, but the fields set above it keep their
                            // values.
                            this.intervalUnit = fre.getString("iUnit");
                        }
                    }
                } catch(Exception e) {
                }

                try {
                    this.allWeek = jo.getBoolean("allweek");
                } catch(Exception e) {
                }
                try {
                    this.allDay = jo.getBoolean("allday");
                } catch(Exception e) {
                }

                try {
                    JSONObject time = jo.getJSONObject("time");
                    if(time != null) {
                        if(time.length() > 0) {
                            try {
                                this.startHour = time.getInt("start");
                            } catch(Exception e) {
                            }
                            try {
                                this.endHour = time.getInt("end");
                            } catch(Exception e) {
                            }
                        }
                    }
                } catch(Exception e) {
                }

                try {
                    // A non-integer entry throws part-way, leaving days with the entries read
                    // before it.
                    JSONArray daysJson = jo.getJSONArray("days");
                    if(daysJson != null) {
                        if(daysJson.length() > 0) {
                            days = new ArrayList<Integer>();
                            for(int i=0; i<daysJson.length(); i++) {
                                this.days.add(new Integer(daysJson.getInt(i)));
                            }
                        }
                    }
                } catch(Exception e) {
                }

                // SEGMENTATION
                try {
                    // "where", "when" and "who" are each kept only when non-empty. "what" is read
                    // without its own try, so a missing "what" skips the wrapper but keeps the
                    // three groups already set.
                    JSONObject seg = jo.getJSONObject("aud");
                    if(seg != null) {
                        if(seg.length() > 0) {
                            try {
                                JSONArray where = seg.getJSONArray("where");
                                if(where != null) {
                                    if(where.length() > 0) {
                                        whereRules = where;
                                    }
                                }
                            } catch(Exception e) {
                            }
                            try {
                                JSONArray when = seg.getJSONArray("when");
                                if(when != null) {
                                    if(when.length() > 0) {
                                        whenRules = when;
                                    }
                                }
                            } catch(Exception e) {
                            }
                            try {
                                JSONArray who = seg.getJSONArray("who");
                                if(who != null) {
                                    if(who.length() > 0) {
                                        whoRules = who;
                                    }
                                }
                            } catch(Exception e) {
                            }
                            JSONArray whatJson = seg.getJSONArray("what");
                            String arrayData = jo.optString("data");
                            String trigger = jo.optString("t", "");
                            String campName = jo.optString("_id", "");

                            if(whatJson != null) {
                                if(whatJson.length() > 0) {
                                    // Wraps the what conditions in one object keyed by the
                                    // campaign id, with "t" and "data" added after it, inside a
                                    // one-element array; this is the shape checkSegmentRules
                                    // reads. "data" here is the text of the campaign's "data"
                                    // value, or empty when it is absent.
                                    JSONArray what2 = new JSONArray();

                                    JSONObject jo2 = new JSONObject();
                                    jo2.put(campName, whatJson);
                                    jo2.put("t", trigger);
                                    jo2.put("data", arrayData);

                                    what2.put(jo2);

                                    whatRules = what2;
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                }

                // "data" is read last and without its own try; a missing object throws to the
                // outer catch, which ends parsing with nothing left to read.
                JSONObject data = jo.getJSONObject("data");
                if(data != null) {
                    if(data.length() > 0) {
                        this.data = data.toString();
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    public String getCampaignId(){
        return campaignId;
    }

    public void setExecutionTime(long executionTime) {
        this.executionTime = executionTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Counts an event against the what conditions: each condition whose operand equals
     * contextData.getEventName(), ignoring case, gets "cstate" true, "ccount" raised by one (from
     * 0 when missing) and "ctime" set to the current epoch second. checkSegmentRules reads
     * "ccount" for countReached. Example: ccount 2 becomes 3.
     */
    public void recordEventCount(ContextData contextData) {
        try {
            if(hasWhatRules()) {
                if(whatRules == null)
                    return;
                if(whatRules.length() <= 0)
                    return;

                JSONArray segments3 = new JSONArray();
                for(int i=0; i<whatRules.length(); i++) {
                    JSONObject jo = whatRules.getJSONObject(i);
                    Iterator keySets = jo.keys();
                    if(keySets.hasNext()) {
                        String keySet = (String)keySets.next();
                        JSONArray jArray = jo.optJSONArray(keySet);

                        for(int i2=0; i2<jArray.length(); i2++) {
                            JSONObject jObject = jArray.optJSONObject(i2);
                            if(jObject != null) {
                                String operand = jObject.getString("operand");
                                if(operand.equalsIgnoreCase(contextData.getEventName())) {
                                    jObject.put("cstate", true);
                                    int count = 0;
                                    try {
                                        count = jObject.getInt("ccount");
                                    } catch(Exception e) {
                                    }
                                    jObject.put("ccount", count+1);
                                    jObject.put("ctime", System.currentTimeMillis()/1000);
                                }
                            }
                            segments3.put(jObject);
                        }

                    }
                }

                // whatRules is replaced by a flat array of the condition objects from every
                // wrapper; the wrapper's campaign id, "t" and "data" are not carried over. An
                // entry with no array under its first key throws earlier and leaves whatRules
                // unchanged.
                whatRules = segments3;
            }
        } catch(Exception e) {
        }
    }

    /**
     * Decides whether the campaign may be displayed now, apart from its trigger rules: the date
     * window, the foreground package for IN-APP, RATING and SURVEY, the show limit against
     * currentShown, and a count over recent days taken from counterData. counterData keys are
     * times in milliseconds as decimal text, compared with local midnights, and its values are
     * added up as counts. Checks that are not configured pass.
     */
    public boolean canShow(String campaignName, Context context, int currentShown, JSONObject counterData) {
        boolean flag = true;
        // result returned when a later check fails with an exception
        boolean fallback;
        try {
            // Applied only when startDate is set. Now plus the zone offset must lie between
            // startDate and endDate inclusive; with startDate set but endDate left at -1 the check
            // fails.
            if(startDate > 0) {
                long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
                long from = startDate;
                long to = endDate;
                if((System.currentTimeMillis()+offset < from) || (System.currentTimeMillis()+offset > to)) {
                    return false;
                }
            }

            String packageName = getForegroundPackage(context);
            // getForegroundPackage returns either this app's package or an empty string, so for
            // these three names, matched ignoring case, the inner test passes whenever the lookup
            // succeeded. On this path fallback becomes true; other names start with false.
            if((campaignName.equalsIgnoreCase("IN-APP") || campaignName.equalsIgnoreCase("RATING") || campaignName.equalsIgnoreCase("SURVEY"))
                    && packageName != null && packageName.length() > 0) {
                if(!packageName.equalsIgnoreCase(context.getPackageName())) {
                    return false;
                }
                fallback = true;
            } else {
                fallback = false;
            }
        } catch(Exception e) {
            return false;
        }

        try {
            // "always" sets fallback true, so a later exception still allows display. A numeric
            // limit is also copied to RuleActions.displayCount, and text that is neither leaves
            // the limit at 0, meaning no cap. Example: limit 3 with currentShown 3 returns false,
            // with 2 continues.
            if(showLimit.equalsIgnoreCase("always")) {
                fallback = true;
            } else {
                int limit = 0;
                try {
                    limit = Integer.parseInt(this.showLimit);
                    RuleActions.displayCount = limit;
                } catch(Exception e) {
                }
                if(limit > 0) {
                    if(limit <= currentShown) {
                        return false;
                    }
                }
            }

            // The range check needs all three settings; any empty one ends here with true.
            if(rangeStatus == null || rangeStatus.length() <= 0)
                return true;
            if(rangeValue == null || rangeValue.length() <= 0)
                return true;
            if(pastDays == null || pastDays.length() <= 0)
                return true;

            int minimumCount = 0;
            int pastDaysValue;
            // If rangeValue does not parse, minimumCount stays 0 and pastDaysValue becomes -1; if
            // only pastDays fails, pastDaysValue is -1. Either way the count check below is
            // skipped, as it is for a minimum of 0.
            try {
                minimumCount = Integer.parseInt(this.rangeValue);
                pastDaysValue = Integer.parseInt(this.pastDays);
            } catch(Exception e) {
                pastDaysValue = -1;
            }

            if(minimumCount != 0 && pastDaysValue != -1) {
                if(counterData != null) {
                    if(counterData.keys() != null) {
                        if(counterData.keys().hasNext()) {

                            boolean todaysData = false;
                            // pastDays 0 counts every key. pastDays 1 counts only the key equal to
                            // today's local midnight. pastDays N above 1 counts keys at or after
                            // the midnight N-1 days back, which includes today and any later key.
                            // Example: pastDays 3 counts the midnights of today, yesterday and the
                            // day before.
                            if(pastDaysValue == 0) {
                                todaysData = true;
                            }

                            boolean isAllData = true;
                            Date fromDate = null;
                            Date toDate = null;

                            if(todaysData == false) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(new Date());
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND,0);
                                toDate = calendar.getTime();

                                calendar.add(Calendar.DATE, (pastDaysValue-1)*-1);
                                fromDate = calendar.getTime();

                                // fromDate equals toDate only for pastDays 1, which switches to
                                // the single-day match.
                                if(fromDate.getTime() == toDate.getTime()) {
                                    isAllData = false;
                                } else {
                                    isAllData = true;
                                }
                            }

                            Iterator keys = counterData.keys();
                            int totalCount = 0;
                            while(keys.hasNext()) {
                                // A key that is not a number throws to the outer catch, which
                                // returns fallback.
                                long keyTime = Long.parseLong((String)keys.next());

                                boolean canIncrease = false;
                                if(todaysData || (keyTime == toDate.getTime()) || (isAllData && (keyTime >= fromDate.getTime()))) {
                                    canIncrease = true;
                                }

                                if(canIncrease) {
                                    try {
                                        int count = counterData.getInt(keyTime+"");
                                        totalCount += count;
                                    } catch(Exception e) {
                                    }
                                }
                            }

                            // "lt" needs totalCount below minimumCount and "gt" above it; any
                            // other rangeStatus skips the test. Example: minimum 5 with "lt"
                            // passes at 4 and fails at 5.
                            if(rangeStatus.equalsIgnoreCase("lt")) {
                                if(totalCount < minimumCount) {

                                } else {
                                    return false;
                                }
                            } else if(rangeStatus.equalsIgnoreCase("gt")) {
                                if(totalCount > minimumCount) {

                                } else {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

        } catch(Exception e) {
            flag = fallback;
        }
        return flag;
    }

    /**
     * Every rule group the campaign defines must pass. A campaign with no groups passes. Nothing
     * passes while SdkUtils.isSdkEnabled is false.
     */
    public boolean checkTriggers(ContextData contextData, Context context) {
        boolean flag = false;
        // Checked before any rule group runs, so a disabled SDK also skips the side effects of the
        // what rules.
        boolean status = SdkUtils.isSdkEnabled(context);
        if(status == false)
            return flag;
        try {
            int nonNullConditions = 0;
            int matchedConditions = 0;
            boolean isWhat = hasWhatRules();
            boolean isWhere = hasWhereRules();
            // The when group counts as present when isTimeRestricted says so, which also covers
            // day and hour settings without when rules.
            boolean isWhen = isTimeRestricted();
            boolean isWho = hasWhoRules();

            boolean _whatRules = false;
            boolean _whereRules = false;
            boolean _whenRules = false;
            boolean _whoRules = false;
            // Every present group is evaluated even after one fails, so checkWhatRules makes its
            // timer and partial-match updates on each call.
            if(isWhat) {
                nonNullConditions++;
                _whatRules = checkWhatRules(contextData, context);
                matchedConditions += (_whatRules) ? 1 : 0;
            }
            if(isWhere) {
                nonNullConditions++;
                _whereRules = checkWhereRules(contextData);
                matchedConditions += (_whereRules) ? 1 : 0;
            }
            if(isWhen) {
                nonNullConditions++;
                _whenRules = checkWhenRules();
                matchedConditions += (_whenRules) ? 1 : 0;
            }
            if(isWho) {
                nonNullConditions++;
                _whoRules = checkWhoRules(contextData);
                matchedConditions += (_whoRules) ? 1 : 0;
            }

            if(nonNullConditions == matchedConditions) {
                flag = true;
            }
        } catch(Exception e) {
        }
        SdkUtils.logDebug("segmentValue : checkTriggerStatus return : "+ flag);
        return flag;
    }

    /**
     * Converts interval to milliseconds by intervalUnit: "hh", "mm" or "ss", matched
     * case-sensitively by the switch. Any other or empty unit gives -1. Example: 15 with "mm"
     * gives 900000. The product is formed in int, so hour intervals above 596 wrap before
     * widening.
     */
    public long getIntervalMillis(){
        long millis = -1;
        try {
            if(intervalUnit!=null && intervalUnit.length()>0){
                switch (intervalUnit){
                    //milliseconds conversion
                    case "hh":
                        millis = interval*60*60 * 1000;
                        break;
                    case "mm":
                        millis = interval*60 * 1000;
                        break;
                    case "ss":
                        millis = interval * 1000;
                        break;
                }
            }

        } catch(Exception ex){
        }

        return millis;
    }

    /**
     * Passes when there are no where rules; otherwise defers to checkContextRules. A null
     * whereRules and an empty one are treated alike.
     */
    public boolean checkWhereRules(ContextData contextData) {
        boolean flag = false;
        try {
            if(whereRules != null && whereRules.length() > 0) {
                if(whereRules != null) {
                    if(whereRules.length() > 0) {
                        flag = checkContextRules(whereRules, contextData);
                    }
                }
            } else {
                flag = true;
            }
        } catch(Exception e) {
        }
        return flag;
    }

    /**
     * Feeds the current event's name and data to checkSegmentRules; no what rules pass. A null
     * contextData throws and gives false. Each call may change partialOperands and timers, so
     * repeated calls for one event are not free of effects.
     */
    public boolean checkWhatRules(ContextData contextData, Context context) {
        boolean flag = false;
        try {
            if(whatRules != null && whatRules.length() > 0) {
                if(whatRules != null) {
                    if(whatRules.length() > 0) {
                        flag = checkSegmentRules(whatRules, contextData.getEventName(), contextData.getEventData(), context);
                    }
                }
            } else {
                flag = true;
            }
        } catch(Exception e) {
        }
        return flag;
    }

    /**
     * The "t" value, which the what-rule wrapper also passes to timers as the trigger.
     */
    public String getType() {
        return type;
    }

    /**
     * Passes when there are no who rules; otherwise every who rule must pass matchesCondition.
     */
    public boolean checkWhoRules(ContextData contextData) {
        boolean flag = false;
        try {
            if(whoRules != null && whoRules.length() > 0) {
                if(whoRules != null) {
                    if(whoRules.length() > 0) {
                        flag = matchesAllConditions(whoRules, contextData);
                    }
                }
            } else {
                flag = true;
            }
        } catch(Exception e) {
        }
        return flag;
    }

    /**
     * Returns 0 when there are no who rules, otherwise the code from evaluateConditions: 0 all
     * passed, -1 one failed, -2 an operand outside its accepted set.
     */
    public int countWhoMatches(ContextData contextData) {
        int status = 0;
        try {
            if(whoRules != null && whoRules.length() > 0) {
                if(whoRules != null) {
                    if(whoRules.length() > 0) {
                        status = evaluateConditions(whoRules, contextData);
                    }
                }
            }
        } catch(Exception e) {
        }
        return status;
    }

    /**
     * The object parsed in the constructor, or null when parsing failed.
     */
    public JSONObject getJson(){
        return json;
    }

    /**
     * Checks if the campaign is restricted by time
     */
    public boolean isTimeRestricted(){
        // With no when rules, no days (the list is null when none are given) and neither allWeek
        // nor allDay, the campaign counts as not restricted unless it has both hours.
        boolean isTimeRestricted = false;
        try {
            if(whenRules == null || whenRules.length() <= 0) {
                if(!allWeek && !allDay && (days == null || days.size() <= 0)) {
                    if(startHour == -1 || endHour == -1) {
                        return isTimeRestricted;
                    }
                }
            }
            isTimeRestricted = true;
        } catch(Exception ex){
        }
        return isTimeRestricted;
    }

    /**
     * Checks if current time allows the campaign to be triggered now
     */
    public boolean checkWhenRules(){
        // Requires an allowed day, an allowed hour and passing when rules at once. The day passes
        // with allWeek or when days holds the Calendar weekday minus one, so 0 is Sunday and 6
        // Saturday. Example: days [1,3] allow Monday and Wednesday. With allWeek false and days
        // null the loop throws and the result is false.
        boolean canTrigger = false;
        try {
            Calendar calendar = Calendar.getInstance();
            int dow = calendar.get(Calendar.DAY_OF_WEEK);
            int hod = calendar.get(Calendar.HOUR_OF_DAY);

            boolean isValidDay = false;
            if(allWeek){
                isValidDay = true;
            } else {
                for(Integer day : days){
                    int dayInteger = day.intValue()+1;
                    if(dow==dayInteger){
                        isValidDay = true;
                        break;
                    }
                }
            }

            // The hour passes with allDay, or when startHour and endHour are both set and the
            // current hour lies between them inclusive; with allDay false and no startHour it
            // fails. Example: 9 to 17 allows 17:45 because only the hour is compared.
            boolean isDateRestricted = false;
            if(allDay){
                isDateRestricted = true;
            } else if(startHour==-1){
                isDateRestricted = false;
            } else if(hod>=startHour && endHour!=-1 && hod<=endHour){
                isDateRestricted = true;
            }

            boolean time = false;
            // No when rules pass; otherwise checkTimeRules decides.
            if((whenRules==null) || (whenRules.length()<=0)){
                time = true;
            } else if((whenRules!=null) && (whenRules.length()>0)){
                time = checkTimeRules(whenRules);
            }

            if(isValidDay && isDateRestricted && time){
                canTrigger = true;
            }
        } catch(Exception ex){
        }
        return canTrigger;
    }

    /**
     * A non-empty where array marks the group as present for checkTriggers.
     */
    public boolean hasWhereRules(){
        boolean status = false;
        try {
            if((whereRules!=null)&&(whereRules.length()>0)){
                status = true;
            }
        } catch(Exception ex){
        }
        return status;
    }

    public boolean hasWhatRules(){
        boolean status = false;
        try {
            if((whatRules!=null)&&(whatRules.length()>0)){
                status = true;
            }
        } catch(Exception ex){
        }
        return status;
    }

    public boolean hasWhoRules(){
        boolean status = false;
        try {
            if((whoRules!=null)&&(whoRules.length()>0)){
                status = true;
            }
        } catch(Exception ex){
        }
        return status;
    }

    // ------------------- Campaign Expired --------------------
    public boolean isWithinDateRange(){
        // Returns true once the campaign has ended: both dates must be set, and now plus the
        // default zone's offset must be past endDate. Unset dates give false.
        boolean isExpired = false;
        try {
            long expireDate = endDate;
            long startDate2 = startDate;
            if(expireDate>0 && startDate2>0){
                long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
                long nowDate = System.currentTimeMillis()+offset;
                if(nowDate > expireDate){
                    isExpired = true;
                }
            }
        } catch(Exception ex){
        }
        return isExpired;
    }

    /**
     * Maps showLimit to a number: "always" gives -1, a decimal string its value, anything else 0.
     * The result is written to RuleActions.displayCount on every call, including 0 when parsing
     * fails.
     */
    public int getShowLimit(){
        int limit = 0;
        try {
            if(showLimit.equalsIgnoreCase("always")) {
                limit = -1;
            } else {
                limit = Integer.parseInt(showLimit);
            }
        } catch(Exception ex){
        }
        RuleActions.displayCount = limit;
        return limit;
    }
}
