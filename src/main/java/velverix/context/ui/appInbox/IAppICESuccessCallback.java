package velverix.context.ui.appInbox;

/**
 * Told once whether an inbox synchronization finished (true) or failed (false).
 */
public interface IAppICESuccessCallback {

    void callback(boolean success);
}
