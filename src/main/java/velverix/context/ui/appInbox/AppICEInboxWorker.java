/*
 * Loads inbox messages on a background AsyncTask and sorts them into static status lists and
 * per-user maps that every instance shares. The messages come from the array given to the
 * constructor or, when that is null or empty, from the stored "saveMessageData" preference.
 * parseMessageInbox detects the old format (flat message objects carrying "nid" or "mid") or the
 * new format (objects keyed by a user id holding a message array). extractMessages then merges
 * each message with a locally stored copy before filing it by its "st" status. Each load ends by
 * firing the one-shot successCallback, and the query methods then read the rebuilt collections.
 */
package velverix.context.ui.appInbox;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;

public class AppICEInboxWorker extends AsyncTask {
    private Context context;
    /**
     * Each list holds message JSON text and is emptied at the start of every parse. In the new
     * format it gathers messages from all users together.
     */
    private static List<String> unreadMessages = new ArrayList<>();
    private static List<String> readMessages = new ArrayList<>();
    private static List<String> viewedMessages = new ArrayList<>();
    private static List<String> deletedMessages = new ArrayList<>();
    /**
     * Keyed by each message's "nid" value, holding the merged JSONObject. getMessageForId reads it
     * when no user id is given.
     */
    private static Map<String, Object> messagesById = new HashMap<>();
    /**
     * One-shot listener: a caller sets it before a load, and invokeCallback reads it, nulls it and
     * then calls it.
     */
    public static IAppICESuccessCallback successCallback = null;
    /**
     * Keyed by the user-id key of new-format data, each value being a list built fresh by
     * extractMessages. Old-format loads leave these maps empty because they pass a null user id.
     */
    private static Map<String, List<String>> allMessagesByUser = new HashMap<>();
    private static Map<String, List<String>> readMessagesByUser = new HashMap<>();
    private static Map<String, List<String>> unreadMessagesByUser = new HashMap<>();
    private static Map<String, List<String>> viewedMessagesByUser = new HashMap<>();
    private static Map<String, List<String>> deletedMessagesByUser = new HashMap<>();
    /**
     * Input to the load; null or empty makes loadMessages fall back to stored data.
     */
    private JSONArray messageArray;

    /**
     * Starts no task, so the query methods only see what the last load left in the static
     * collections.
     */
    public AppICEInboxWorker(Context context) {
        this.context = context;
    }


    public AppICEInboxWorker(JSONArray messageArray, Context context) {
        super();
        this.context = context;
        this.messageArray = messageArray;
        // Must come after the field assignments, because the task may begin on another thread at
        // once and reads messageArray and context.
        invokeInboxWorker(context);
    }

    /**
     * Per-message copies are stored under the message's "mid" value, and the full list under
     * "saveMessageData".
     */
    private String readStoredValue(String key, Context ctx) {
        String value = PrefsStore.getString(key, ctx);
        return value;
    }


    /**
     * Returns serverData, possibly with its "st" replaced by the stored "cst". In the new format
     * the override needs a server "uat", matching "mid" values ignoring case, and a stored "cUat"
     * strictly greater than "uat". For example, cUat 200 over uat 150 keeps the local status,
     * while equal values keep the server's. A missing cUat reads as 0, so it never wins against a
     * non-negative uat. In the old format, matching ids alone are enough. If the stored text fails
     * to parse, serverData comes back unchanged.
     */
    private JSONObject updateMessageData(String storedData, JSONObject serverData, boolean isNewMessageFormat) {
        try {
            JSONObject storedObj = new JSONObject(storedData);
            String clientStatus = storedObj.optString("cst");
            String clientMessageId = storedObj.optString("mid");
            String serverMessageId = serverData.optString("mid");
            if (isNewMessageFormat) {
                SdkUtils.logDebug("AppInbox : updateMessageData : newFormat ");
                if (serverData.has("uat")) {
                    long serverTimestamp = serverData.optLong("uat", 0);
                    long clientTimestamp = storedObj.optLong("cUat");
                    if (clientMessageId.equalsIgnoreCase(serverMessageId)) {
                        if (clientTimestamp > serverTimestamp) {
                            SdkUtils.logDebug("AppInbox : updateMessageData : clientTimestamp > serverTimestamp : clientStatus " + clientStatus);
                            serverData.put("st", clientStatus);
                        }

                    }
                }
            } else {
                SdkUtils.logDebug("AppInbox : updateMessageData : oldFormat ");
                if (clientMessageId.equalsIgnoreCase(serverMessageId)) {
                    serverData.put("st", clientStatus);
                }
                SdkUtils.logDebug("AppInbox : updateMessageData : oldFormat clientStatus " + clientStatus);
            }
        } catch (Exception e) {
            SdkUtils.logDebug("exception in updateMessageData : " + e);
        }
        return serverData;

    }


    /**
     * Returns the merged object, or null to mean the caller keeps the server data as is. A null
     * result comes when there is no stored copy, when the new format lacks a user id or the stored
     * "userid" differs (ignoring case), or when anything throws.
     */
    private JSONObject validateMessageData(JSONObject serverData, String assertUserID, boolean isNewMessageFormat, Context ctx) {
        try {
            String messageId = serverData.optString("mid");
            if (isNewMessageFormat) {
                if (assertUserID != null && assertUserID.length() > 0) {
                    String clientData = readStoredValue(messageId, ctx);
                    SdkUtils.logDebug("AppInbox : validationForUpdateMessageData : clientData = " + clientData);
                    if (clientData != null && clientData.length() > 0) {
                        JSONObject clientObj = new JSONObject(clientData);
                        SdkUtils.logDebug("AppInbox : validationForUpdateMessageData : clientMessageObject = " + clientObj);
                        String clientUserId = clientObj.optString("userid");
                        if (assertUserID.equalsIgnoreCase(clientUserId)) {
                            SdkUtils.logDebug("AppInbox : validationForUpdateMessageData : userid is matched with assertUserid ");
                            return updateMessageData(clientData, serverData, true);

                        } else {
                            SdkUtils.logDebug("AppInbox : validationForUpdateMessageData : userid is not matched with assertUserid ");

                        }


                    }

                }
            } else {
                String clientData = readStoredValue(messageId, ctx);
                SdkUtils.logDebug("AppInbox : validationForUpdateMessageData : oldFormat : clientData " + clientData);

                if (clientData != null && clientData.length() > 0) {
                    return updateMessageData(clientData, serverData, false);

                }

            }
        } catch (Exception e) {
            SdkUtils.logDebug("exception in validationForUpdateMessageData : " + e);
        }
        return null;
    }


        /**
         * On API 11 and above it runs on the shared thread pool instead of the default executor. A
         * failure to start, such as a task already executed, is only logged.
         */
        private void invokeInboxWorker(Context context) {
        AppICEInboxWorker inbox = this;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                inbox.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                inbox.execute(new Void[0]);
            }
        } catch (Exception e) {
            SdkUtils.logDebug("Exception arise in invokeInboxWorker : " + e);
        }
    }

    /**
     * The static is cleared before the call, so a callback fires at most once per registration. A
     * new callback registered from inside it is not wiped out. Exceptions thrown by the callback
     * are logged.
     */
    public static void invokeCallback(Boolean flag) {
        try {
            IAppICESuccessCallback successCallback = AppICEInboxWorker.successCallback;
            AppICEInboxWorker.successCallback = null;
            if (successCallback != null) {
                successCallback.callback(flag);
                SdkUtils.logDebug("setCallback : flag " + flag);
            }
        } catch (Exception e) {
            SdkUtils.logDebug("exception in setCallback : " + e);
        }

    }

    /**
     * If any element carries "nid" or "mid", the whole array is extracted once as the old format
     * and the loop stops. Otherwise only the first key of each element is taken as a user id, and
     * its array is extracted in the new format. For example, [{"u1":[...]},{"u2":[...]}] gives two
     * extractions, both feeding the shared status lists. A null element makes both checks throw;
     * these are logged and the loop moves on.
     */
    private void parseMessageInbox(JSONArray messageArray) {
        JSONObject jsonObject = null;
        try {
            messagesById.clear();
            // loadMessages holds the class lock around this call, so readers that take the same
            // lock never see the collections half rebuilt.
            clearListData(readMessages, unreadMessages, viewedMessages, deletedMessages);
            clearMapData(allMessagesByUser, unreadMessagesByUser, readMessagesByUser, viewedMessagesByUser, deletedMessagesByUser);
        } catch (Exception e) {
        }
        try {
            for (int i = 0; i < messageArray.length(); i++) {
                jsonObject = messageArray.optJSONObject(i);

                try {
                    if (jsonObject.has("nid") || jsonObject.has("mid")) {
                        extractMessages(null, messageArray, false);
                        break;
                    }
                } catch (Exception e) {
                    SdkUtils.logDebug("exception in checking old format data : " + e);

                }

                try {
                    Iterator<String> iterator = jsonObject.keys();
                    if (iterator.hasNext()) {
                        String assertUserId = iterator.next();
                        JSONArray innerObject = jsonObject.optJSONArray(assertUserId);
                        if (innerObject != null && innerObject.length() > 0) {
                            extractMessages(assertUserId, innerObject, true);
                        }
                    }
                } catch (Exception e) {
                    SdkUtils.logDebug("exception in checking new format data : ");
                }
            }

        } catch (Exception e) {
            SdkUtils.logDebug("print exception for parseMessageInbox : " + e);
        }
    }

    /**
     * Null entries are skipped.
     */
    @SuppressWarnings("unchecked")
    private void clearListData(List<String>... list) {
        try {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null)
                    list[i].clear();
            }
        } catch (Exception e) {
            SdkUtils.logDebug("print exception in clearListData " + e);
        }

    }

    /**
     * Maps that are already empty are skipped.
     */
    @SuppressWarnings("unchecked")
    private void clearMapData(Map<String, List<String>>... map) {
        try {
            for (int i = 0; i < map.length; i++) {
                if (!map[i].isEmpty())
                    map[i].clear();
            }
        } catch (Exception e) {
            SdkUtils.logDebug("print exception in clearMapData " + e);
        }

    }

    /**
     * With a user id, it scans that user's all-messages list for a "mid" equal to id (ignoring
     * case) and returns that JSON text. Without one, it looks up messagesById, which is keyed by
     * "nid". The result is "" for an empty id, no match, or an error.
     */
    public String getMessageForId(String id, String assertUserId) {
        String inboxMessage = "";
        try {
            if (id != null && id.length() > 0) {
                if (assertUserId != null && assertUserId.length() > 0) {
                    List<String> list;
                    synchronized (AppICEInboxWorker.class) {
                        list = allMessagesByUser.get(assertUserId);
                    }
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            String notificationMessage = list.get(i).toString();
                            if (notificationMessage != null && notificationMessage.length() > 0) {
                                JSONObject obj = new JSONObject(notificationMessage);
                                String messageId = obj.optString("mid");
                                if (messageId != null && messageId.equalsIgnoreCase(id)) {
                                    return notificationMessage;

                                }

                            }
                        }

                    }

                } else {
                    Object obj;
                    synchronized (AppICEInboxWorker.class) {
                        obj = messagesById.get(id);
                    }
                    if (obj != null) {
                        inboxMessage = obj.toString();
                    }

                }
            }
        } catch (Exception e) {
            SdkUtils.logDebug("exception in getListForID : " + e);
        }

        return inboxMessage;
    }


    /**
     * A given array takes priority over stored data. The callback receives true after any parse,
     * or when nothing is stored. It receives false when something throws here, such as stored text
     * that is not a JSON array; parseMessageInbox handles its own errors.
     */
    protected Void loadMessages(Void... params) {
        try {
            if (messageArray != null && messageArray.length() > 0) {
                synchronized (AppICEInboxWorker.class) {
                    parseMessageInbox(messageArray);
                }
            } else {
                String messageList = readStoredValue("saveMessageData", context);
                if (messageList != null && messageList.length() > 0) {
                    JSONArray array = new JSONArray(messageList);
                    synchronized (AppICEInboxWorker.class) {
                        parseMessageInbox(array);
                    }
                }
            }
            invokeCallback(true);
        } catch (Exception e) {
            SdkUtils.logDebug("print exception for doInBack of InboxWorker" + e);
            invokeCallback(false);
        }
        return null;
    }

    /**
     * Returns a new list built under the lock, in the order read, unread, viewed, deleted, so
     * callers can modify it freely.
     */
    public List<String> getAllMessages() {
        List<String> temp = new ArrayList<>();
        synchronized (AppICEInboxWorker.class) {
            temp.addAll(readMessages);
            temp.addAll(unreadMessages);
            temp.addAll(viewedMessages);
            temp.addAll(deletedMessages);
        }
        return temp;
    }

    /**
     * Code 1 (ALL) returns a copy. Codes 2 to 5 return the shared static list itself, for example
     * 2 returns unreadMessages. Any other code returns null.
     */
    public List<String> getMessagesByStatus(int status) {
        List<String> list = new ArrayList<>();
        switch (status) {
            case AppICEInboxConstant.ALL:
                list = getAllMessages();
                break;
            case AppICEInboxConstant.UNREAD:
                list = unreadMessages;
                break;
            case AppICEInboxConstant.READ:
                list = readMessages;
                break;
            case AppICEInboxConstant.VIEWED:
                list = viewedMessages;
                break;
            case AppICEInboxConstant.DELETED:
                list = deletedMessages;
                break;
            default:
                list = null;

        }
        return list;
    }


    /**
     * A non-empty user looks up that user's list for the code, giving null for an unknown user or
     * an invalid code. A null or empty user falls back to getMessagesByStatus.
     */
    public List<String> getMessagesByStatusAndUser(int status, String User) {
        List<String> list = new ArrayList<>();
        if (User != null && !User.equalsIgnoreCase("")) {
            Map<String, List<String>> mapData = new HashMap<>();
            switch (status) {
                case AppICEInboxConstant.ALL:
                    mapData = allMessagesByUser;
                    break;
                case AppICEInboxConstant.UNREAD:
                    mapData = unreadMessagesByUser;
                    break;
                case AppICEInboxConstant.READ:
                    mapData = readMessagesByUser;
                    break;
                case AppICEInboxConstant.VIEWED:
                    mapData = viewedMessagesByUser;
                    break;
                case AppICEInboxConstant.DELETED:
                    mapData = deletedMessagesByUser;
                    break;
                default:
                    return null;
            }
            synchronized (AppICEInboxWorker.class) {
                list = mapData.get(User);
            }
        } else {
            list = getMessagesByStatus(status);
        }
        return list;
    }

    /**
     * Fields are set only after the text parses, so invalid JSON yields a message whose fields are
     * all null with expiry 0. Missing keys give "" and expiry 0. The id comes from "nid", and "et"
     * is read as an int before being widened.
     */
    public AppICEInboxMessage parseInboxMessage(String inboxMessage) {
        AppICEInboxMessage inboxItem = new AppICEInboxMessage();
        try {
            JSONObject obj = new JSONObject(inboxMessage);
            inboxItem.setMessageTitle(obj.optString("nt", ""));//Message Title
            inboxItem.setMessageBody(obj.optString("nm", ""));//Message Body
            inboxItem.setMessageIcon(obj.optString("ni", ""));//Message Icon URL
            inboxItem.setMessageId(obj.optString("nid", ""));//Message ID
            inboxItem.setMessageStatus(obj.optString("st", ""));//Message Status
            inboxItem.setMessageCampType(obj.optString("ct", ""));//Message Campaign Type
            inboxItem.setMessageExpiryTime(obj.optInt("et", 0));//Message Expiry Time
            inboxItem.setMessageLanguage(obj.optString("ln", ""));//Message Language
            inboxItem.setCustomData(obj.optJSONObject("cdata"));//Message custom Data
            inboxItem.setCampId(obj.optString("campid"));//Message Campaign Id
        } catch (Exception e) {
            SdkUtils.logDebug("print exception for setInboxItem : " + e);
        }
        return inboxItem;

    }


    /**
     * Each message is merged, indexed by a non-empty "nid", and filed by its status, compared
     * ignoring case. A message with an empty or unrecognised status is indexed but not filed.
     * Per-user lists are stored only for a non-empty user id, with the all-messages list ordered
     * unread, read, viewed, deleted. An exception, for example on a null entry, ends the loop and
     * skips the per-user storing.
     */
    public void extractMessages(String assertUserId, JSONArray innerArray, boolean isNewFormat) {
        List<String> allMessages = new ArrayList<>();
        List<String> unReadList = new ArrayList<>();
        List<String> readList = new ArrayList<>();
        List<String> viewedList = new ArrayList<>();
        List<String> deletedList = new ArrayList<>();
        if (innerArray != null) {
            try {
                for (int i = 0; i < innerArray.length(); i++) {
                    JSONObject inMessageData = innerArray.optJSONObject(i);
                    // Reads the message's stored copy through the worker's context.
                    JSONObject outMessageData = validateMessageData(inMessageData, assertUserId, isNewFormat, context);
                    if (outMessageData != null) {
                        inMessageData = outMessageData;
                    }
                    String messageId = inMessageData.optString("nid", "");
                    if (messageId != null && messageId.length() > 0) {
                        messagesById.put(messageId, inMessageData);
                    }
                    String status = inMessageData.optString("st", "");
                    if (status != null && status.length() > 0) {
                        if (status.equalsIgnoreCase("unread")) {
                            unreadMessages.add(inMessageData.toString());
                            unReadList.add(inMessageData.toString());
                        }
                        if (status.equalsIgnoreCase("read")) {
                            readMessages.add(inMessageData.toString());
                            readList.add(inMessageData.toString());
                        }
                        if (status.equalsIgnoreCase("viewed")) {
                            viewedMessages.add(inMessageData.toString());
                            viewedList.add(inMessageData.toString());
                        }
                        if (status.equalsIgnoreCase("deleted")) {
                            deletedMessages.add(inMessageData.toString());
                            deletedList.add(inMessageData.toString());
                        }
                    }


                }
                allMessages.addAll(unReadList);
                allMessages.addAll(readList);
                allMessages.addAll(viewedList);
                allMessages.addAll(deletedList);

                if (assertUserId != null && assertUserId.length() > 0) {
                    allMessagesByUser.put(assertUserId, allMessages);
                    readMessagesByUser.put(assertUserId, readList);
                    unreadMessagesByUser.put(assertUserId, unReadList);
                    viewedMessagesByUser.put(assertUserId, viewedList);
                    deletedMessagesByUser.put(assertUserId, deletedList);
                }

            } catch (Exception e) {
                SdkUtils.logDebug("Exception in extractInboxMessageFromUserId : " + e);
            }
        }

    }

    /**
     * Times are compared in seconds. A message counts as expired unless the current time is
     * strictly before expirytime, so an expiry of 0 or equal to the current second counts as
     * expired.
     */
    public boolean checkMessageExpiry(long expirytime) {
        boolean isExpired = true;
        try {
            long currentTime = System.currentTimeMillis() / 1000;
            if (currentTime < expirytime) {
                isExpired = false;
            }
        } catch (Exception e) {
            SdkUtils.logDebug("notification : checkMessageExpiry : exception " + e);
        }
        SdkUtils.logDebug("notification : checkMessageExpiry : " + isExpired);
        return isExpired;
    }


    /**
     * params is ignored, because loadMessages works from the instance fields.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return loadMessages((Void[]) params);
    }
}
