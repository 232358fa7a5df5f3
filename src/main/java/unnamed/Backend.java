package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The guide's server. Requests wait in a queue; one thread of the backend sends them in order
 * over the primary transport (and, with a fallback mode, over the secondary one when the primary
 * cannot deliver) and hands each reply or error to its listener on the EffectHandle worker.
 * <p>
 * A request is a {@code <request>} element with the fields type, version (from the transport),
 * applicationId, userId and the request's own fields; a reply is one element that the Reader reads
 * into the reply object, or an {@code <error>} element with the server's code.
 */
public class Backend implements Cancellable, Runnable {

    private static final int CHANNELS = 0;
    private static final int SUBSCRIPTIONS = 1;
    private static final int CHANNEL_INFO = 2;
    private static final int MANAGE_ITEMS = 3;
    private static final int SUBSCRIBE = 4;
    private static final int UNSUBSCRIBE = 5;
    private static final int DOCUMENT = 6;
    private static final int ZONES = 7;
    private static final int CONFIRM = 8;
    private static final int ROAMING = 9;
    private static final int SERVICE = 10;
    private static final int SCHEDULE = 11;
    private static final int STATS = 12;
    private static final int IMAGE = 13;

    /** The request types as the server knows them, by the numbers above */
    private static final String[] TYPES = {"channels", "subscriptions", "channelInfo", "manageItems", "subscribe",
            "unsubscribe", "document", "zones", "confirm", "roaming", "service",
            "schedule", "stats", "image"};

    private final Transport primary;

    private final Transport secondary;

    private int fallbackMode;

    private String userId;

    /** The request thread; null once closed */
    private Thread thread;

    /** Requests are sent only once started */
    private boolean started;

    /** The requests not sent yet, oldest first */
    private final Vector queue = new Vector();

    /** The request being sent, or null */
    private Request current;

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

    /**
     * 0 sends over the primary transport only. Any other mode sends a request again over the
     * secondary transport when the primary one cannot deliver it (an IOException).
     */
    public final void setFallbackMode(int fallbackMode) {
        this.fallbackMode = fallbackMode;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Starts the request thread. Requests made from now on are queued.
     */
    public final void open() {
        synchronized (queue) {
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    /**
     * Lets the request thread send the queued requests and the ones that follow.
     */
    public final void start() {
        synchronized (queue) {
            started = true;
            queue.notify();
        }
    }

    /**
     * Stops the request thread. Queued requests are dropped and a reply on its way is not
     * delivered.
     */
    public final void close() {
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                ((Request) queue.elementAt(i)).cancelled = true;
            }
            queue.removeAllElements();
            if (current != null) {
                current.cancelled = true;
            }
            thread = null;
            started = false;
            queue.notify();
        }
    }

    /**
     * Drops the listener's queued requests and the replies not yet delivered to it: all of them
     * for a null state, otherwise those made with this state.
     */
    public final void cancelRequests(Object listener, Object state) {
        synchronized (queue) {
            for (int i = queue.size() - 1; i >= 0; i--) {
                Request request = (Request) queue.elementAt(i);
                if (request.matches(listener, state)) {
                    request.cancelled = true;
                    queue.removeElementAt(i);
                }
            }
            if (current != null && current.matches(listener, state)) {
                current.cancelled = true;
            }
        }
    }

    /**
     * The channel line-up; answered by onValue or onReset.
     */
    public final void requestChannels(ValueListener listener, Object state) {
        add(new Request(CHANNELS, null, listener, state));
    }

    /**
     * The user's subscriptions; answered by onSubscriptions or onSubscriptionsError.
     */
    public final void requestSubscriptions(ActionListener listener, Object state) {
        add(new Request(SUBSCRIPTIONS, null, listener, state));
    }

    /**
     * The purchase information of the channels with these codes, or the subscription URL when
     * codes is null; answered by onChannelInfo or onChannelInfoError.
     */
    public final void requestChannelInfo(String[] codes, GuideApp listener, Object state) {
        add(new Request(CHANNEL_INFO, codes, listener, state));
    }

    /**
     * The subscriptions the user can manage; answered by onManageItems or onManageError.
     */
    public final void requestManageItems(GuideApp listener, Object state) {
        add(new Request(MANAGE_ITEMS, null, listener, state));
    }

    /**
     * Subscribes by SMS; answered by onSubscribed or onSubscriptionError.
     */
    public final void subscribeBySms(String code, GuideApp listener, Object state) {
        add(new Request(SUBSCRIBE, code, listener, state));
    }

    /**
     * Cancels a subscription by SMS; answered by onCancelled or onSubscriptionChangeFailed.
     */
    public final void unsubscribeBySms(String code, GuideApp listener, Object state) {
        add(new Request(UNSUBSCRIBE, code, listener, state));
    }

    /**
     * A text document by name; answered by onContentLoaded or onContentError. Every caller passes
     * false for the option, and this server has no use for it.
     */
    public final void loadDocument(String name, boolean option, GuideApp listener) {
        add(new Request(DOCUMENT, name, listener, null));
    }

    /**
     * The interaction zones for a program and profile; answered by onZoneUpdate. A failed request
     * is not answered.
     */
    public final void sendRequest(RequestEvent request, GuideApp listener, Object state) {
        add(new Request(ZONES, request, listener, state));
    }

    /**
     * Asks whether a platform request may go ahead; answered by confirmAccepted or
     * confirmDeclined (also when the server cannot be asked) with the payload.
     */
    public final void confirmPlatformRequest(GuideApp listener, Object payload) {
        add(new Request(CONFIRM, null, listener, payload));
    }

    /**
     * Whether the phone is roaming. Roaming is answered with onInterrupt, which stops playback on
     * a metered connection; otherwise, and on failure, there is no answer.
     */
    public final void requestRoamingStatus(GuideApp listener) {
        add(new Request(ROAMING, null, listener, null));
    }

    /**
     * The service status; answered by onShutdown. A failed request is not answered.
     */
    public final void requestServiceStatus(GuideApp listener) {
        add(new Request(SERVICE, null, listener, null));
    }

    /**
     * The banners and timed zones of a channel (0: of the whole guide); answered by onSchedule.
     */
    final void requestSchedule(int channelId, FeatureSchedule listener) {
        add(new Request(SCHEDULE, new Integer(channelId), listener, null));
    }

    /**
     * Uploads statistics events; answered by onSent with the state and the error (null when
     * the server took them).
     */
    final void sendStats(String[] events, EventBus listener, Object state) {
        add(new Request(STATS, events, listener, state));
    }

    /**
     * The picture with this id (PNG bytes); answered by onImage, with null on failure.
     */
    final void requestImage(int id, ImageCache listener) {
        add(new Request(IMAGE, new Integer(id), listener, null));
    }

    private void add(Request request) {
        synchronized (queue) {
            queue.addElement(request);
            queue.notify();
        }
    }

    /**
     * The request thread: sends one request at a time and posts its answer to the worker.
     */
    public void run() {
        while (true) {
            Request request;
            synchronized (queue) {
                while (thread == Thread.currentThread() && (!started || queue.isEmpty())) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (thread != Thread.currentThread()) {
                    return;
                }
                request = (Request) queue.elementAt(0);
                queue.removeElementAt(0);
                current = request;
            }
            try {
                request.reply = exchange(request);
            } catch (Exception e) {
                request.error = e;
            }
            synchronized (queue) {
                current = null;
            }
            EffectHandle.post(request);
        }
    }

    private Object exchange(Request request) throws IOException, ServerException {
        try {
            return exchange(primary, request);
        } catch (IOException e) {
            if (secondary == null || fallbackMode == 0) {
                throw e;
            }
            return exchange(secondary, request);
        }
    }

    private Object exchange(Transport transport, Request request) throws IOException, ServerException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Writer writer = new Writer(body);
        writer.startElement("request");
        writer.writeField(TYPES[request.type], "type");
        writer.writeField(transport.getVersion(), "version");
        writer.writeField(transport.appId, "applicationId");
        writer.writeField(userId, "userId");
        Object args = request.args;
        switch (request.type) {
            case CHANNEL_INFO:
                if (args != null) {
                    String[] codes = (String[]) args;
                    for (int i = 0; i < codes.length; i++) {
                        writer.writeField(codes[i], "code");
                    }
                }
                break;
            case SUBSCRIBE:
            case UNSUBSCRIBE:
                writer.writeField((String) args, "code");
                break;
            case DOCUMENT:
                writer.writeField((String) args, "name");
                break;
            case ZONES:
                RequestEvent event = (RequestEvent) args;
                writer.writeField(event.programId, "programId");
                if (event.profile != null) {
                    writer.writeField(event.profile.provider, "provider");
                    writer.writeField(event.profile.region, "region");
                    writer.writeField(event.profile.language, "language");
                }
                break;
            case SCHEDULE:
            case IMAGE:
                writer.writeField(((Integer) args).intValue(), request.type == SCHEDULE ? "channelId" : "id");
                break;
            case STATS:
                String[] events = (String[]) args;
                for (int i = 0; i < events.length; i++) {
                    writer.writeField(events[i], "event");
                }
                break;
            default:
                break;
        }
        writer.endElement();
        writer.flush();

        Object reply;
        switch (request.type) {
            case CHANNELS:
                reply = new ItemHolder();
                break;
            case SUBSCRIPTIONS:
                reply = new SubscriptionReply();
                break;
            case CHANNEL_INFO:
                reply = new JsonHolder();
                break;
            case MANAGE_ITEMS:
                reply = new ManageReply();
                break;
            case SUBSCRIBE:
                reply = new SubscribeReply();
                break;
            case UNSUBSCRIBE:
                reply = new CancelReply();
                break;
            case DOCUMENT:
                reply = new TextDocument();
                break;
            case ZONES:
                reply = new ZoneUpdate();
                break;
            case SERVICE:
                reply = new ShutdownNotice();
                break;
            case SCHEDULE:
                reply = new ChannelZones();
                break;
            case IMAGE:
                return transport.send(body.toByteArray());
            default:
                reply = new Hashtable();
                break;
        }
        new Reader(new ByteArrayInputStream(transport.send(body.toByteArray()))).readReply(reply);
        return reply;
    }

    /**
     * One request with its listener and state; run on the worker, it hands its answer to the
     * listener unless it was cancelled.
     */
    private static final class Request implements Runnable {
        final int type;
        final Object args;
        final Object listener;
        final Object state;
        boolean cancelled;
        Object reply;
        Exception error;

        Request(int type, Object args, Object listener, Object state) {
            this.type = type;
            this.args = args;
            this.listener = listener;
            this.state = state;
        }

        boolean matches(Object listener, Object state) {
            return this.listener == listener && (state == null || this.state == state);
        }

        public void run() {
            if (cancelled) {
                return;
            }
            if (type == CHANNELS) {
                ValueListener values = (ValueListener) listener;
                if (error == null) {
                    values.onValue((ItemHolder) reply);
                } else {
                    values.onReset();
                }
                return;
            }
            if (type == SCHEDULE) {
                ((FeatureSchedule) listener).onSchedule(((Integer) args).intValue(), (ChannelZones) reply);
                return;
            } else if (type == STATS) {
                ((EventBus) listener).onSent((ErrorCallback) state, error);
                return;
            } else if (type == IMAGE) {
                ((ImageCache) listener).onImage(((Integer) args).intValue(), (byte[]) reply);
                return;
            }
            GuideApp app = (GuideApp) listener;
            switch (type) {
                case SUBSCRIPTIONS:
                    if (error == null) {
                        app.onSubscriptions((SubscriptionReply) reply);
                    } else {
                        app.onSubscriptionsError(error);
                    }
                    break;
                case CHANNEL_INFO: {
                    ChannelInfoRequest request = new ChannelInfoRequest();
                    request.codes = (String[]) args;
                    if (error == null) {
                        app.onChannelInfo((JsonHolder) reply, request);
                    } else {
                        app.onChannelInfoError(error, request);
                    }
                    break;
                }
                case MANAGE_ITEMS:
                    if (error == null) {
                        app.onManageItems((ManageReply) reply);
                    } else {
                        app.onManageError();
                    }
                    break;
                case SUBSCRIBE:
                    if (error == null) {
                        app.onSubscribed((SubscribeReply) reply);
                    } else {
                        app.onSubscriptionError();
                    }
                    break;
                case UNSUBSCRIBE:
                    if (error == null) {
                        app.onCancelled((CancelReply) reply);
                    } else {
                        app.onSubscriptionChangeFailed();
                    }
                    break;
                case DOCUMENT: {
                    ContentRequest request = new ContentRequest();
                    request.name = (String) args;
                    if (error == null) {
                        app.onContentLoaded((TextDocument) reply, request);
                    } else {
                        app.onContentError(request);
                    }
                    break;
                }
                case ZONES:
                    if (error == null) {
                        ProfileUpdate update = new ProfileUpdate();
                        update.request = (RequestEvent) args;
                        app.onZoneUpdate((ZoneUpdate) reply, update);
                    }
                    break;
                case CONFIRM:
                    if (error == null && "true".equals(((Hashtable) reply).get("accepted"))) {
                        app.confirmAccepted(state);
                    } else {
                        app.confirmDeclined(state);
                    }
                    break;
                case ROAMING:
                    if (error == null && "true".equals(((Hashtable) reply).get("roaming"))) {
                        app.onInterrupt();
                    }
                    break;
                case SERVICE:
                    if (error == null) {
                        app.onShutdown((ShutdownNotice) reply);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
