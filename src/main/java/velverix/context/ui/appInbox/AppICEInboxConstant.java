/*
 * String status labels and the integer codes 1 to 5 that the worker's status queries switch on,
 * where ALL selects every status together.
 */
package velverix.context.ui.appInbox;

public final class AppICEInboxConstant {
    public final static String Inbox_Unread = "Inbox_Unread";
    public final static String Inbox_Read = "Inbox_Read";
    public final static String Inbox_Viewed = "Inbox_Viewed";
    public final static String Inbox_Deleted = "Inbox_Deleted";

    public static final int ALL =1;
    public static final int UNREAD =2;
    public static final int READ =3;
    public static final int VIEWED =4;
    public static final int DELETED =5;

}
