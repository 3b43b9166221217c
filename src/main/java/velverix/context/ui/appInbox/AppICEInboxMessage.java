package velverix.context.ui.appInbox;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inbox message handed to the app.
 */
public class AppICEInboxMessage implements Parcelable {
    private String title;
    private String body;
    private String id;
    private String icon;
    private String campType;
    private long expiryTime;
    private String status;
    private JSONObject customData;
    private String language;
    private String campId;

    public static final Parcelable.Creator<AppICEInboxMessage> CREATOR = new Parcelable.Creator<AppICEInboxMessage>() {
        public AppICEInboxMessage createMessage(Parcel in) {
            return new AppICEInboxMessage(in);
        }

        public AppICEInboxMessage[] createMessageArray(int size) {
            return new AppICEInboxMessage[size];
        }

        @Override
        public AppICEInboxMessage createFromParcel(Parcel in) {
            return createMessage(in);
        }

        @Override
        public AppICEInboxMessage[] newArray(int size) {
            return createMessageArray(size);
        }
    };

    public AppICEInboxMessage() {
        // All fields start null and expiry starts at 0; the setters fill them in later.
        this(null, null, null, null, null, 0, null, null, null, null);
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every value into the wrong field.
     */
    protected AppICEInboxMessage(Parcel in) {
        this.title = in.readString();
        this.body = in.readString();
        this.id = in.readString();
        this.icon = in.readString();
        this.campType = in.readString();
        this.campId = in.readString();
        this.expiryTime = in.readLong();
        this.status = in.readString();
        this.language = in.readString();
        String data = in.readString();
        try {
            this.customData = data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            this.customData = null;
        }
    }

    public AppICEInboxMessage(String aTitle, String aBody, String aId, String aIcon, String aCampType, long aExpiryTime, String aStatus, String aLanguage, JSONObject aCustomData, String aCampId) {
        this.title = aTitle;
        this.body = aBody;
        this.id = aId;
        this.icon = aIcon;
        this.campType = aCampType;
        this.expiryTime = aExpiryTime;
        this.status = aStatus;
        this.language = aLanguage;
        this.customData = aCustomData;
        this.campId = aCampId;

    }

    /**
     * No file descriptors are written, so the flag mask is 0.
     */
    public int describeContents() {
        return 0;
    }

    /** Returns the campaign id for given inbox message */
    public String getCampId() {
        return this.campId;
    }

    /** Returns the custom data value for the given key as a string, or null if the key is absent */
    private Object getCustomValue(String key) {
        JSONObject allCustomData = getCustomJson();
        // Returns null for a null or empty key, or for a key that is absent. Otherwise it returns
        // the value converted by optString, so numbers and nested objects come back as strings. It
        // relies on customData being non-null, which getCustomData checks before calling it.
        return key != null && key.length() > 0 && allCustomData.has(key) ? allCustomData.optString(key, "") : null;

    }

    private JSONObject getCustomJson() {
        return this.customData;
    }

    /** Returns a map object with key and value of custom data with which inbox message has been sent */
    public Map<String, Object> getCustomData() {
        // Never returns null: null or empty custom data gives an empty map. Every value in the map
        // is a String, even when the JSON held a number or an object.
        Map<String, Object> customDataMap = new HashMap<>();
        JSONObject customDataJson = getCustomJson();
        if (customDataJson != null && customDataJson.length() > 0) {
            Iterator<String> keys = customDataJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                customDataMap.put(key, getCustomValue(key));
            }
        }
        return customDataMap;
    }

    /**Returns the message body for the  inbox message */
    public String getMessageBody() {
        return this.body;
    }

    /**
     * Returns the campType of inbox message
     *
     * @return Returns the campType of inbox message
     */
    public String getMessageCampType() {
        return this.campType;
    }

    public long getMessageExpiryTime() {
        return this.expiryTime;
    }

    /**
     * Protected so that the worker in this package can set the expiry while parsing, while apps
     * cannot.
     */
    protected void setMessageExpiryTime(long expiry) {
        this.expiryTime = expiry;
    }

    /** Returns icon associated with the inbox message */
    public String getMessageIcon() {
        return this.icon;
    }

    /**Returns Inbox messages ID*/
    public String getMessageId() {
        return this.id;
    }

    /** Returns the language associated with the inbox message */
    public String getMessageLanguage() {
        return this.language;
    }

    /** Returns the status associated with the inbox message */
    public String getMessageStatus() {
        return this.status;
    }

    /** Returns the title associated with the inbox message */
    public String getMessageTitle() {
        return this.title;
    }

    /** Sets the campaign id of the inbox message */
    public void setCampId(final String aCampId) {
        this.campId = aCampId;
    }


    public void setCustomData(final JSONObject aCustomData) {
        this.customData = aCustomData;
    }


    public void setMessageBody(final String aBody) {
        this.body = aBody;
    }


    public void setMessageCampType(final String aCampType) {
        this.campType = aCampType;
    }


    public void setMessageIcon(final String aIcon) {
        this.icon = aIcon;
    }


    public void setMessageId(final String aId) {
        this.id = aId;
    }


    public void setMessageLanguage(final String aLanguage) {
        this.language = aLanguage;
    }

    public void setMessageStatus(final String aStatus) {
        this.status = aStatus;
    }


    public void setMessageTitle(final String aTitle) {
        this.title = aTitle;
    }

    /**
     * Keep this order in step with the Parcel constructor; the two must read and write the same
     * fields in the same sequence.
     */
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(this.title);
        out.writeString(this.body);
        out.writeString(this.id);
        out.writeString(this.icon);
        out.writeString(this.campType);
        out.writeString(this.campId);
        out.writeLong(this.expiryTime);
        out.writeString(this.status);
        out.writeString(this.language);
        out.writeString(this.customData == null ? null : this.customData.toString());
    }

}
