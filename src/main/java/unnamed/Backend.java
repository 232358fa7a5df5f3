package unnamed;

import java.util.Vector;

/**
 * The guide's server. It holds the transports and the user id, and keeps each request with its
 * listener and state until it is answered or withdrawn. Sending the requests over the transports
 * and calling the listeners back belong to the server work.
 */
public class Backend implements Cancellable {

    private final Transport primary;

    private final Transport secondary;

    private int fallbackMode;

    private String userId;

    private boolean opened;

    private boolean started;

    /** The open requests, each {request name, arguments, listener, state} */
    private final Vector pending = new Vector();

    public Backend(Transport transport) {
        this(transport, null);
    }

    /**
     * The secondary transport is the fallback for the primary one; it may be null.
     */
    public Backend(Transport primary, Transport secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public final void setFallbackMode(int fallbackMode) {
        this.fallbackMode = fallbackMode;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void open() {
        opened = true;
    }

    public final void start() {
        started = true;
    }

    /**
     * Withdraws every open request and closes the backend.
     */
    public final void close() {
        synchronized (pending) {
            pending.removeAllElements();
        }
        started = false;
        opened = false;
    }

    public final void cancelRequests(Object listener, Object state) {
        synchronized (pending) {
            for (int i = pending.size() - 1; i >= 0; i--) {
                Object[] request = (Object[]) pending.elementAt(i);
                if (request[2] == listener && (state == null || request[3] == state)) {
                    pending.removeElementAt(i);
                }
            }
        }
    }

    /**
     * The channel line-up; answered by onValue or onReset.
     */
    public final void requestChannels(ValueListener listener, Object state) {
        add("requestChannels", null, listener, state);
    }

    /**
     * The user's subscriptions; answered by onSubscriptions or onSubscriptionsError.
     */
    public final void requestSubscriptions(ActionListener listener, Object state) {
        add("requestSubscriptions", null, listener, state);
    }

    /**
     * The purchase information of the channels with these codes, or the subscription URL when
     * codes is null; answered by onChannelInfo or onChannelInfoError.
     */
    public final void requestChannelInfo(String[] codes, GuideApp listener, Object state) {
        add("requestChannelInfo", codes, listener, state);
    }

    /**
     * The subscriptions the user can manage; answered by onManageItems or onManageError.
     */
    public final void requestManageItems(GuideApp listener, Object state) {
        add("requestManageItems", null, listener, state);
    }

    /**
     * Subscribes by SMS; answered by onSubscribed or onSubscriptionError.
     */
    public final void subscribeBySms(String code, GuideApp listener, Object state) {
        add("subscribeBySms", code, listener, state);
    }

    /**
     * Cancels a subscription by SMS; answered by onCancelled or onSubscriptionChangeFailed.
     */
    public final void unsubscribeBySms(String code, GuideApp listener, Object state) {
        add("unsubscribeBySms", code, listener, state);
    }

    /**
     * A text document by name; answered by onContentLoaded or onContentError.
     */
    public final void loadDocument(String name, boolean option, GuideApp listener) {
        add("loadDocument", new Object[]{name, option ? Boolean.TRUE : Boolean.FALSE}, listener, null);
    }

    /**
     * The interaction zones for a program and profile; answered by onZoneUpdate.
     */
    public final void sendRequest(RequestEvent request, GuideApp listener, Object state) {
        add("sendRequest", request, listener, state);
    }

    /**
     * Asks whether a platform request may go ahead; answered by confirmAccepted or
     * confirmDeclined with the payload.
     */
    public final void confirmPlatformRequest(GuideApp listener, Object payload) {
        add("confirmPlatformRequest", null, listener, payload);
    }

    public final void requestRoamingStatus(GuideApp listener) {
        add("requestRoamingStatus", null, listener, null);
    }

    public final void requestServiceStatus(GuideApp listener) {
        add("requestServiceStatus", null, listener, null);
    }

    private void add(String name, Object arguments, Object listener, Object state) {
        synchronized (pending) {
            pending.addElement(new Object[]{name, arguments, listener, state});
        }
    }
}
