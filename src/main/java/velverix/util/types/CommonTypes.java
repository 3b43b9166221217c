/*
 * Collects shared enums, each nested in a final holder class except PushProvider. Constants carry
 * a numeric code, a string label, or both, and CampaignType also carries an event name. Where
 * toString is overridden it returns the label instead of the constant name, so printing or
 * concatenating a constant yields strings such as "home" or "clicked".
 */
package velverix.util.types;

public class CommonTypes {


    public static final class MessageTypes {

        /**
         * Codes run from 1 for ALL to 5 for DELETED and are read through getCode; they are one
         * higher than ordinal(), e.g. UNREAD has ordinal 1 but code 2.
         */
        public static enum MessageStatus {
            ALL(1),UNREAD(2),READ(3),VIEWED(4),DELETED(5);
            int code;
            private MessageStatus(int code) {
                this.code =code;
            }

            public int getCode() {
                return code;
            }
        }

    }

    public static enum PushProvider{
        None,
        All,
        FCM
    }

    public static final class LocationTypes{
        public static enum LocationType{
            /**
             * The label is the string form and need not match the constant name: TRANSPORT prints
             * as "transit".
             */
            HOME("home"),OFFICE("office"),TRANSPORT("transit"),OTHER("other");

            private final String label;

            LocationType(String 	label) {
                this.label = label;
            }
            @Override
            public String toString() {
                return label;
            }
        }

    }

    public static final class UserAttributes{

        public static enum UserAttribute{

            /**
             * toString returns the lowercase label, so STEPCOUNT prints as "stepcount".
             */
            GENDER("gender"),HEIGHT("height"),WEIGHT("weight"),INTEREST("interest"), ACTIVITY("activity"), LOCATION("location"), TIME("time"), STEPCOUNT("stepcount"), EVENTS("events"), VARIABLES("variables");

            private final String label;

            UserAttribute(String 	label) {
                this.label = label;
            }
            @Override
            public String toString() {
                return label;
            }
        }
    }

    public static final class CampaignTypes {

        public static enum CampaignType {
            /**
             * Each constant holds a label returned by toString, a numeric code and an event name;
             * codes are grouped by range, e.g. CmpTypeClicked is 300 and prints as "clicked",
             * while the push button constants use 2001 to 2003 with labels PushBtn1 to PushBtn3.
             */
            CmpTypeReceived("received",100,"Campaign_Received"),CmpTypeViewed("viewed",200,"Campaign_Viewed"),
            CmpTypeClicked("clicked",300,"Campaign_Clicked"),CmpTypeDeleted("deleted",400,"Campaign_Deleted"),
            CmpTypeRating("rating",1000,"Campaign_Rating"),CmpTypeSurvey("survey",1001,"Campaign_Survey"),
            CmpPushTypeBtn1("PushBtn1",2001,"Campaign_PushBtn1"),
            CmpPushTypeBtn2("PushBtn2",2002,"Campaign_PushBtn2"),
            CmpPushTypeBtn3("PushBtn3",2003,"Campaign_PushBtn3");
            private final String label;
            private final int code;
            private  final String eventName;

            CampaignType(String 	label,int code,String eventName) {
                this.label = label;
                this.code = code;
                this.eventName=eventName;
            }
            public int getCode() {
                return code;
            }
            public String getEventName(){
                return  this.eventName;
            }
            @Override
            public String toString() {
                return label;
            }
        }
    }

    public static final class NetworkTypes{

        public static enum NetworkType {
           NO_NETWORK(0),WIFI_NETWORK(1),TWOG_NETWORK(2), THREEG_NETWORK1(3),FOURG_NETWORK1(4);
           private final int code;

            NetworkType(int code) {
                this.code = code;
            }
            public int getCode() { return code; }
            public String getDisplayName() {
                // The display name is chosen from the numeric code, not the constant, so
                // THREEG_NETWORK1 with code 3 gives "3G"; a code outside 0 to 4 would give
                // "Unknown".
                switch (code) {
                    case 0:
                        return    "No Network";
                    case 1:
                        return    "WIFI";
                    case 2:
                        return    "2G";
                    case 3:
                        return    "3G";
                    case 4:
                        return    "4G";
                    default:
                        return "Unknown";
                }
            }
       }



    }

    public static final class ApiTypes{

        public static enum ApiType {
            /**
             * Codes start at 0 for NO_APIType and match each constant's ordinal.
             */
            NO_APIType(0),CMP_REPORTAPI(1),FRST_INITIALIZE_API(2);
            private final int code;

            ApiType(int code) {
                this.code = code;
            }
            public int getCode() {
                return code;
            }

        }
    }


    public static final class UrlTypes{

        public static enum UrlType {
            /**
             * As with ApiType, the code equals the ordinal, e.g. POST_UrlType is 2.
             */
            NO_UrlType(0),GET_UrlType(1),POST_UrlType(2);
            private final int code;

            UrlType(int code) {
                this.code = code;
            }
            public int getCode() { return code; }

        }
    }


}
