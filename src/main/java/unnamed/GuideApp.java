/*
 * Runs the client's application logic as the MIDlet controller. startApp builds the fonts, theme,
 * transport and backend, then either shows a terms screen or stores settings and starts services;
 * onStartupComplete, handleStartupComplete and the session callbacks then bring up the main and
 * player screens. Screen changes go through showScreen and goBack, which share backStack: a stack
 * of screens in which each main-screen entry sits on top of that screen's saved snapshot. Command,
 * key and timer callbacks drive the help, settings, subscription, premium purchase and
 * platform-request flows. Backend replies arrive through the listener methods, whose loaded flags
 * must all be set before a screen is filled.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class GuideApp extends EngineConfig implements ScreenCallback, ErrorCallback, ActionListener, Refreshable, Dismissable, ValueListener, Lifecycle {

    /**
     * Backend that every request in this class goes through. It is set once in startApp and set to
     * null in destroyApp's finally block, so a second destroyApp skips cancelling and closing it.
     */
    private Backend backend;

    /**
     * Service handed to each ViewSession that reload creates. When statistics are enabled this is
     * the TrackedService wrapper around the backend, not the backend itself.
     */
    private Cancellable cancellable;

    /**
     * Same object as backend after startApp. It is passed to whichever main screen getMainScreen
     * builds.
     */
    private Backend fallbackBackend;

    /**
     * Built lazily by createAlertScreen and reused by showAlert and showFatalAlert. A fatal alert
     * replaces the screen's menu with one that offers exit.
     */
    private ListScreen alertScreen;

    private TextItem alertArrows;

    private ListScreen settingsScreen;

    private ListScreen helpScreen;

    /**
     * Built on the first loaded text document that may be shown. It is then reused and resized to
     * the current screen for each later document.
     */
    ListScreen infoScreen;

    TextItem infoArrows;

    MainScreen mainScreen;

    private PlayerScreen playerScreen;

    private ListScreen trialScreen;

    private ListScreen externalDisplayScreen;

    /**
     * True between a setExternalDisplay(true) call and the next setExternalDisplay(false). While
     * it is true, requestStream and onPlaybackStarted refresh the external now-playing text.
     */
    private boolean externalDisplayShown;

    private ProgressBar externalProgress;

    /**
     * Taken from the player screen when ensurePlayerScreen creates it, so it stays null until the
     * player screen exists. This class registers itself as the playlist's listener.
     */
    private Playlist playlist;

    private ViewSession viewSession;

    private ScreenTheme theme;

    /**
     * First index of the page that onChannelListChanged last asked the channel list to load. The
     * page is requested again only when it or the list changes.
     */
    private int lastPageStart;

    private Font font;

    private Font boldFont;

    private Font smallFont;

    private AppBootstrap bootstrap;

    /**
     * Set by onStartupComplete. handleStartupComplete needs both this and dataLoaded before it
     * shows anything.
     */
    private boolean appStarted;

    /**
     * When non-null, menus built in select mode put the buy command on the right soft key, help
     * and settings offer different options, and the trial platform request uses this value as its
     * target.
     */
    private String pendingError;

    /**
     * Set once the view session's channel list is loaded or has failed. showMainScreen does
     * nothing until then, and reload clears it.
     */
    private boolean sessionReady;

    /**
     * Error from the failed channel-list load. showMainScreen turns it into a fatal alert.
     */
    private Exception loadError;

    /**
     * Set by the first of onPlaybackRetry or onMainScreenReady after startup or a reload.
     * forceStart records which of the two set it, and this decides what handleStartupComplete
     * shows.
     */
    private boolean dataLoaded;

    private boolean forceStart;

    /**
     * Set when reload replaces an existing session. The next forced startup then picks the guide
     * or the player from the start channel's program and clears the flag.
     */
    private boolean refreshNeeded;

    private FeatureSchedule featureSchedule;

    /**
     * Banner that the schedule chose on the last interaction tick. It is compared by identity to
     * detect a change.
     */
    private FeatureBanner featureBanner = null;

    /**
     * Image waiting to be placed on the player's banner. It is applied once it has loaded and the
     * player screen is current.
     */
    private Picture featureImage = null;

    /**
     * Zone set whose buttons are currently offered on the main screen. Every path that drops it
     * closes its open statistics first.
     */
    private ZoneSet activeZone = null;

    /**
     * Request behind the last zone update that was shown. onZoneUpdate compares the next update's
     * program and profile with it to decide whether impressions are tracked again.
     */
    private RequestEvent lastProfileHolder = null;

    private ListScreen optionsScreen;

    private OptionGroup optionsList;

    private TextItem optionsStatus;

    private IconButton optionsButton;

    ListScreen premiumScreen;

    private Container premiumButtons;

    private TextItem premiumInfo;

    private ListScreen wapScreen;

    private ListScreen manageSubsScreen;

    private ListScreen resultScreen;

    private TextItem resultArrows;

    private ListScreen reloadingScreen;

    private CommandMenu menuForOptions;

    /**
     * Set by a trial platform request. exitReturnScreen then holds the main screen if it was
     * shown, otherwise the player screen.
     */
    boolean exitRequested;

    ListScreen exitReturnScreen;

    /**
     * Channel info cached by trimmed channel code. It is filled from channel-info replies and is
     * read by the premium, options and purchase-URL paths.
     */
    private Hashtable channelInfo = new Hashtable();

    /**
     * Subscription page address from the latest channel-info reply that carried one. Its presence
     * lets the subscriptions flow skip the subscription-stage request.
     */
    private String subscriptionUrl;

    private SubscriptionItem[] subscriptionItems;

    /**
     * Items from the last manage reply. The select command maps an option index back to this
     * array, skipping items without a name.
     */
    ManageItem[] manageItems;

    private boolean hasManageItems;

    /**
     * Subscription-stage flag. updateOptionsScreen fills the options screen only when this,
     * channelsLoaded and infoLoaded are all true; each flag is cleared when its request starts and
     * set on reply or error.
     */
    private boolean subsLoaded;

    /**
     * Error from the subscription-stage channel-info request, which is the request with null
     * codes.
     */
    private Exception subsError;

    private boolean channelsLoaded;

    /**
     * Error from the subscriptions request. When it is a server error, updateOptionsScreen shows
     * its text before any other error.
     */
    private Exception optionsError;

    private boolean infoLoaded;

    /** Missing channel infos are asked for once each time the subscriptions are shown. */
    private boolean infoRequested;

    /**
     * Error from the last channel-info request that named codes. It is shown on the premium screen
     * or the options screen when it is a server error.
     */
    private Exception channelError;

    /**
     * Premium program the purchase flow was opened for. Its id is logged by trackPremiumNavigation
     * and saved with the channel list id before opening a purchase page.
     */
    private Program selectedProgram;

    /**
     * Channel id for the selected purchase code. The preview command plays it only when it is
     * neither -1 nor 0; onProgramSelected sets -1 when the program has no code.
     */
    private int premiumChannelId;

    /**
     * Holds whichever value the current flow sets: a purchase code from the view session or the
     * default code, or a manage item's code after a selection. SMS subscribe and unsubscribe and
     * the purchase URL use it.
     */
    private String selectedChannelName;

    boolean reloadRequired;

    /**
     * True when the wap warning was reached through the subscribe command, so OK opens the
     * program's purchase URL. False when it was reached from the options screen, so OK opens
     * subscriptionUrl.
     */
    private boolean wapPending;

    /**
     * Set by back, later and alert-back commands and cleared when the subscriptions command runs.
     * While it is set, onManageItems ignores replies, so a reply that arrives after the user left
     * does not pop up a screen.
     */
    private boolean skipNextBack = false;

    /**
     * Counter that is increased each time a premium description is shown. It is logged with every
     * premium navigation event so that a run of events can be grouped.
     */
    private int flowId;

    /**
     * Premium screen most recently logged. trackPremiumNavigation skips a move to the same name,
     * and showing a description resets it to "GUIDE".
     */
    private String currentScreenName = "GUIDE";

    /**
     * Timer id that onTimer compares by identity, so a timer must be scheduled with this very
     * object.
     */
    static final Object CHECK_PLAYER_BUFFERING;

    private boolean paused = false;

    /**
     * Playback retries since the last successful start. The fourth retry ends the app with a fatal
     * alert.
     */
    private int retryCount;

    /**
     * Name of the RFI request sent when an interaction asks for a channel that the session cannot
     * find.
     */
    private String pendingRfi;

    /**
     * Digits typed on the help screen. A pound key clears them, and matching sequences open debug
     * views.
     */
    private StringBuffer debugCode = new StringBuffer();

    private int volumeLevel = 0;

    /**
     * Time in milliseconds before which checkRoaming skips its requests.
     */
    private long nextRoamingCheck;

    /**
     * History for goBack. It holds ListScreens, and each time the main screen is pushed, its
     * snapshot is pushed just beneath it so goBack can restore the main screen's state.
     */
    private Stack backStack = new Stack();

    /**
     * Target of the platform request in progress. A second request for the same target is dropped
     * until performPlatformRequest clears it.
     */
    private String currentDialog;

    /**
     * Created on the first move to or from the player screen. It collects show, hide and banner
     * impression times for logging.
     */
    private TimingRecord timing;

    /**
     * Open statistics records keyed by zone MenuItem or by PlaybackKey. Each entry is removed when
     * it is logged with a final status, but in-progress interaction records stay.
     */
    private Hashtable pendingStats = new Hashtable();

    /**
     * Loaded once at the navigator's size on the first call to getGradientBackground, then shared
     * by every screen.
     */
    private Picture gradientBackground;

    private ContentScreen extraScreen;

    private OptionGroup subsOptions = new OptionGroup();

    /**
     * Overlay container currently set on the main screen for a zone, or null when none is shown.
     */
    private Bounds zoneContainer = null;

    static {
        CHECK_PLAYER_BUFFERING = "checkPlayerBuffering";
    }

    public GuideApp(AppContext context) {
        super(context);
        // The dictionary must load before anything else reads Constants. An IOException from
        // loading it is rethrown unchecked, so construction fails.
        InputStream is = GuideApp.class.getResourceAsStream("/Dictionary.txt");
        try {
            Constants.load(is);
            return;
        } catch (IOException e) {
            throw new RuntimeException("Cannot load Dictionary");
        }
    }

    @Override
    public final void startApp() {
        super.startApp();
        // Statistics are used only with a positive queue size. If the event bus cannot start, they
        // are turned off for the whole session, which also keeps the backend unwrapped below.
        boolean usePlayerStatistics = Settings.statsQueueSize > 0;
        if (usePlayerStatistics) {
            try {
                EventBus.getInstance().start();
            } catch (StoreException e) {
                usePlayerStatistics = false;
            }
        }
        this.bootstrap = new AppBootstrap(this, this.navigator, this.storage);
        AppBootstrap boot = this.bootstrap;
        try {
            // Each font spec falls back to the base font when it cannot be loaded. The title font,
            // if still null, uses the current default font, which was just set to the base font.
            boot.font = BitmapFont.getFont(Settings.baseFontSpec, new DefaultFont());
            Font.setDefault(boot.font);
            font = boot.font;
            boldFont = BitmapFont.getFont(Settings.boldFontSpec, boot.font);
            smallFont = BitmapFont.getFont(Settings.smallFontSpec, boot.font);
            ScreenTheme screenTheme = new ScreenTheme();
            Font titleFont = BitmapFont.getFont(Settings.titleFontSpec, boot.font);
            if (titleFont != null) {
                screenTheme.titleFont = titleFont;
            } else {
                screenTheme.titleFont = Font.getDefault();
            }
            screenTheme.buttonFont = BitmapFont.getFont(Settings.buttonFontSpec, boot.font);
            theme = screenTheme;

            // Opens the settings record store only when the bootstrap storage has none yet.
            // destroyApp flushes and closes it again.
            if (boot.storage.records == null) {
                boot.storage.records = RecordStores.open("Mobi-Settings");
            }
            Analytics.log("App", "startup", "app.ids",
                    ",customerId=" + Settings.customerId + ",userId=" + Settings.userId + ",vidId=" + Settings.vidId
                            + ",vuidId=" + Settings.vuidId + ",releaseId=" + Settings.releaseId);
            if (usePlayerStatistics) {
                // Sets the queue size and registers the three event classes that may be queued,
                // before any events are flushed or sent.
                EventBus.setCapacity(Settings.statsQueueSize);
                EventBus.registerEventTypes(new Class[]{PlaybackStatsEvent.class, PurchaseStatsEvent.class,
                        InteractionStatsEvent.class});
            }
            // a changed release, server or vid invalidates the saved state
            if (Settings.storedReleaseId == null || !Settings.storedReleaseId.equals(Settings.releaseId)
                    || Settings.storedServerUrl == null || !Settings.storedServerUrl.equals(Settings.serverUrl)
                    || Settings.storedVidId == null || !Settings.storedVidId.equals(Settings.vidId)) {
                // After saved state is cleared, queued statistics are flushed with no callback.
                boot.clearSavedState();
                if (usePlayerStatistics) {
                    EventBus.getInstance().flush((ErrorCallback) null);
                }
            }

            Backend service;
            // Protocol "true" or "1.1" uses V11 with a plain or secure secondary transport chosen
            // by plainFallback. Protocol "1.0" uses V10 with a secure second transport. Any other
            // value uses one basic transport without fallback.
            if (!"true".equals(Settings.protocolVersion) && !"1.1".equals(Settings.protocolVersion)) {
                if ("1.0".equals(Settings.protocolVersion)) {
                    boot.transport = new ProtocolV10Transport(Settings.serverUrl, Settings.serverPath,
                            Settings.applicationId);
                    ProtocolV10Transport secure = new ProtocolV10Transport(Settings.serverUrl, Settings.serverPath,
                            Settings.applicationId, Settings.secureHost, Settings.securePath);
                    (service = new Backend(boot.transport, secure)).setFallbackMode(Settings.fallbackMode);
                } else {
                    boot.transport = new BasicTransport(Settings.serverUrl, Settings.serverPath,
                            Settings.applicationId);
                    service = new Backend(boot.transport);
                }
            } else {
                boot.transport = new ProtocolV11Transport(Settings.serverUrl, Settings.serverPath,
                        Settings.applicationId);
                Transport secondary;
                if (Settings.plainFallback) {
                    secondary = new BasicTransport(Settings.serverUrl, Settings.serverPath, Settings.applicationId);
                } else {
                    secondary = new ProtocolV11Transport(Settings.serverUrl, Settings.serverPath,
                            Settings.applicationId, Settings.secureHost, Settings.securePath);
                }
                (service = new Backend(boot.transport, secondary)).setFallbackMode(Settings.fallbackMode);
            }
            // Clears any extra request headers on the primary transport before the backend is
            // opened.
            boot.transport.setHeaders((String[]) null);
            boot.backend = service;
            boot.backend.setUserId(Settings.userId);
            boot.backend.open();
            // With statistics on, requests go through a TrackedService wrapper. Image loading and
            // new view sessions use this wrapper, while backend and fallbackBackend keep the raw
            // backend.
            if (usePlayerStatistics) {
                boot.service = new TrackedService(boot.backend);
            } else {
                boot.service = boot.backend;
            }
            ImageCache.getInstance().setService(boot.service);
            FeatureSchedule schedule = new FeatureSchedule(service);
            backend = service;
            cancellable = boot.service;
            fallbackBackend = service;
            featureSchedule = schedule;
            ListScreen.setColors(Settings.backgroundColor, Settings.foregroundColor, Settings.highlightColor);
            if (Settings.transitionDelay != 0) {
                ListScreen.setTransitionDelay(Settings.transitionDelay);
            }
            // The session options and the dictionary's channel filter are both applied to
            // ViewSession before any session is created.
            ViewSession.configure(Settings.sessionOptions);
            ViewSession.configure(Constants.channelFilter);

            // The terms screen is needed when there is no user id, only terms are required, or the
            // terms were not accepted. boot.registered is assigned only when showStartupTerms is
            // on, because the && stops evaluation first.
            if (Config.showStartupTerms
                    && (!(boot.registered = Settings.userId != null) || Settings.termsOnly || !Settings.termsAccepted)) {
                Navigator bootNavigator = boot.navigator;
                // The terms screen is built only once and is reused on later starts within the
                // same instance.
                if (boot.termsScreen == null) {
                    CommandMenu menu;
                    (menu = createMenu(Constants.exitCmd, Constants.okCmd)).setActionListener(boot);
                    boot.termsScreen = createTitledScreen(boot.navigator, Settings.appName, getGradientBackground(),
                            menu);
                    Container content = boot.termsScreen.getContent();
                    Container textContainer = Container.create(Settings.contentStyle);
                    content.add(textContainer);
                    String welcome = Strings.format(Constants.welcomeFormat, new String[]{Settings.appName});
                    ProgressBar welcomeText;
                    (welcomeText = new ProgressBar(textContainer, Bounds.HCENTER)).setText(welcome);
                    welcomeText.setOffset(0);
                    textContainer.add(welcomeText);
                    // The checkbox row and its layout listener are added only when agreement is
                    // asked for, not in terms-only mode.
                    if (!Settings.termsOnly) {
                        Container checkRow;
                        (checkRow = new Container()).setLayout(Container.HORIZONTAL);
                        Picture box = Images.load("checkbox.png", 0);
                        Picture mark = Images.load("checkmark.png", 0);
                        CheckBox checkBox;
                        (checkBox = new CheckBox("", boot.font, box, mark, Images.load("checkbox_HL.png", 0)))
                                .setAnchor(0);
                        checkBox.checked = false;
                        checkRow.add(checkBox);
                        TextItem agree;
                        (agree = new TextItem(Constants.agreeText, Font.getDefault())).setPosition(0,
                                box.getHeight() >> 2);
                        checkRow.add(agree);
                        boot.termsCheckbox = checkBox;
                        Spacer spacer = new Spacer();
                        int textWidth = welcomeText.getPreferredWidth();
                        int contentHeight = boot.termsScreen.getContentHeight(boot.navigator.getHeight());
                        // Gives the welcome text the content height left after two agreement-text
                        // lines and two spacers. For example, 300 pixels of content, a 16-pixel
                        // font and 8-pixel spacers leave 300 - 32 - 16 = 252.
                        welcomeText.setSize(textWidth,
                                contentHeight - (agree.font.getHeight() << 1) - (spacer.getHeight() << 1));
                        textContainer.add(spacer);
                        textContainer.add(spacer);
                        textContainer.add(checkRow);
                        boot.termsScreen.setSelectListener(new TermsLayout(boot, welcomeText, textContainer, agree, spacer));
                        boot.termsScreen.relayout();
                    }
                }
                // With the terms screen shown, this method returns without storing settings or
                // starting services.
                bootNavigator.show(boot.termsScreen);
                return;
            }
            // Settings are stored before services start.
            boot.storeSettings();
            boot.startServices();
            return;
        } catch (Exception e) {
            // Any startup failure is printed and reported with a fatal alert, which also runs
            // destroyApp.
            System.out.println("****** ERROR: " + e);
            showFatalAlert(Constants.startupErrorText, (String) null, (Interactive) null);
            return;
        }
    }

    public final void stopPlayback() {
        if (mainScreen != null) {
            mainScreen.stopPlayback();
        }
    }

    public final void updatePlayerState() {
        if (mainScreen != null) {
            ListScreen current;
            // The reloading screen is never passed as the refresh target; the main screen takes
            // its place.
            if ((current = getCurrentScreen()) != reloadingScreen) {
                mainScreen.refresh(true, true, current);
            } else {
                mainScreen.refresh(true, true, mainScreen);
            }
            // While the main screen is still loading and another screen is on top, the busy
            // indicator goes on that top screen.
            if (current != mainScreen && mainScreen.isLoading()) {
                getCurrentScreen().showBusy();
            }
        }
    }

    public final void resetPlaybackTimer() {
        if (mainScreen != null) {
            // -1 marks that no activity time is recorded.
            mainScreen.lastActivityTime = -1L;
        }
    }

    @Override
    public final void destroyApp() {
        super.destroyApp();
        try {
            try {
                // Shutdown order: the event bus, both timers, pending requests, the record store,
                // then the backend. A failure to stop the bus is ignored so the rest still runs.
                EventBus.getInstance().stop();
            } catch (StoreException e) {
            }
            navigator.cancelTimer("roamingDetection");
            navigator.cancelTimer("interactions");
            if (backend != null) {
                backend.cancelRequests(this, null);
            }
            try {
                // The store is flushed only when it is still open, and is closed and detached in
                // every case.
                if (storage.records != null) {
                    if (storage.records.isOpen()) {
                        storage.records.flush();
                    }
                    storage.records.close();
                    storage.records = null;
                }
            } catch (Exception e) {
                // Detached first: the alert calls destroyApp again, which must not retry the store.
                storage.records = null;
                // Code 7100 is turned into the alert text by describeCode.
                String message = ErrorMessages.describeCode(7100);
                showFatalAlert(message, (String) null, (Interactive) null);
            }
            if (backend != null) {
                backend.close();
            }
        } catch (Exception e) {
            // Any other failure ends shutdown silently; the finally block still drops the backend.
            return;
        } finally {
            backend = null;
        }
    }

    public final ListScreen createScreen(Navigator navigator, Picture image, Picture logo, CommandMenu menu) {
        // Plain screen with an image header and a logo.
        return new ListScreen(this, navigator, image, logo, menu, 5);
    }

    public final ListScreen createTitledScreen(Navigator navigator, String title, Picture watermark,
            CommandMenu menu) {
        // Screen whose header is a header bar drawn in the title font.
        return new ListScreen(this, navigator, createHeaderBar(title, Settings.titleFontSpec), watermark, menu, 0);
    }

    public final ListScreen createOverlayScreen(Navigator navigator, Picture background, CommandMenu menu) {
        return new OverlayScreen(this, navigator, null, background, menu, 0);
    }

    public final Font getFont() {
        return font;
    }

    public final int getVolumeLevel() {
        return volumeLevel;
    }

    public final void setPendingError(String pendingError) {
        this.pendingError = pendingError;
    }

    private boolean hasPendingError() {
        if (pendingError != null) {
            return true;
        }
        return false;
    }

    public final void openExternalUrl(String url) {
        // Type 2 makes performPlatformRequest exit the app after the request.
        requestPlatform(2, url, null);
    }

    public final void sendMessage(String message, String code) {
        Connection connection;
        // Nothing is sent without a connection. The code and message are passed as the action, so
        // onMessageFailed can log both.
        if ((connection = ConnectionManager.getConnection()) != null) {
            MessageSender.send(connection, new String[]{code, message}, this);
        }
    }

    public final void setViewSession(ViewSession viewSession) {
        this.viewSession = viewSession;
        // Marks the session ready but does not show the main screen; that happens in
        // onStartupComplete or the session callbacks.
        sessionReady = true;
        if (playlist != null) {
            playlist.setSession(viewSession);
        }
    }

    public final void onStartupComplete() {
        // Must be set before showMainScreen, and handleStartupComplete needs it later.
        appStarted = true;
        if (bootstrap != null) {
            bootstrap.setStatus(Constants.startingText);
        }
        // Tunes the main screen only if the session is already ready; otherwise the session
        // callbacks do it.
        showMainScreen();
        viewSession.addListener(this);
        if (Settings.trackerInterval > 0) {
            Tracker.getInstance().setInterval(Settings.trackerInterval);
        }
        // Interaction zones and banners are refreshed every 2000 ms through onTimer.
        navigator.scheduleTimer("interactions", "interactions", 2000L, 2000L);
        backend.start();
        // The first roaming check runs now. The timer below repeats it every 300000 ms, and
        // checkRoaming also throttles itself to once per 60000 ms.
        checkRoaming();
        // The bootstrap is no longer needed after startup, and its status text was set above.
        bootstrap = null;
        navigator.scheduleTimer("roamingDetection", "roamingDetection", 300000L, 300000L);
    }

    public final void checkTrialProgram() {
        Program program;
        // Only a premium current program sends the user to the player, which drops the player and
        // everything above it from history.
        if (mainScreen != null && (program = mainScreen.getCurrentProgram()) != null && program.isPremium()) {
            showPlayer(true);
        }
    }

    public final void onSuspend() {
    }

    public final void onValue(ItemHolder itemHolder) {
        // Items from the channel request that reload makes are added to the current session.
        viewSession.addItems(itemHolder.items);
    }

    /**
     * The backend's answer when the line-up could not be loaded: the session's load error, which
     * onSessionError takes to showMainScreen, reported there with the load error text.
     */
    public final void onReset() {
        sessionReady = false;
        onSessionError(viewSession, ViewSession.EVENT_LOADED, new IOException("line-up not loaded"), viewSession.getChannelList());
    }

    private void showMainScreen() {
        // Does nothing until the channel list has loaded or failed; the session callbacks call it
        // again when that happens.
        if (!sessionReady) {
            return;
        }
        if (loadError != null) {
            showFatalAlert(Constants.loadErrorText, (String) null, (Interactive) null);
            return;
        }
        // A configured start channel wins over the session's default slot. This only tunes the
        // main screen and does not show it.
        if (Settings.startChannel != null) {
            getMainScreen().tuneChannel(viewSession, Settings.startChannel);
            return;
        }
        getMainScreen().tuneSlot(viewSession, "default_channel");
    }

    private boolean handleStartupComplete() {
        // Runs only after both onStartupComplete and the first playback or main-screen report. It
        // returns false so that onMainScreenReady can tell the caller the startup is not finished.
        if (appStarted && dataLoaded) {
            backStack.removeAllElements();
            // The retry path (forceStart false) goes straight to the player. The main-screen-ready
            // path selects the start channel first.
            if (!forceStart) {
                showPlayer(false);
                getCurrentScreen().hideBusy();
            } else {
                ChannelSlot slot = selectInitialChannel();
                mainScreen.resetScroll();
                if (!refreshNeeded) {
                    showMain(false, true);
                } else {
                    // After a reload, the guide is shown only for a broadcast that is not premium.
                    // A premium program, a non-broadcast, an empty list or a missing slot shows
                    // the player.
                    if (slot != null) {
                        ChannelList channels = slot.getChannels();
                        Program current = null;
                        if (channels.size() > 0) {
                            current = channels.get(slot.getIndex());
                        }
                        if (current != null && current.isBroadcast() && !current.isPremium()) {
                            if (Settings.startChannel != null) {
                                getMainScreen().tuneChannel(viewSession, Settings.startChannel);
                            } else {
                                getMainScreen().tuneSlot(viewSession, "default_channel");
                            }
                            showScreen(mainScreen, false);
                        } else {
                            showPlayer(false);
                        }
                    } else {
                        showPlayer(false);
                    }
                    refreshNeeded = false;
                }
            }
            return true;
        }
        return false;
    }

    private ChannelSlot selectInitialChannel() {
        ChannelSlot slot = null;
        // the playlist the catch uses comes with the player screen
        ensurePlayerScreen();
        try {
            slot = Settings.startChannel == null ? viewSession.getSlot("default_channel")
                    : viewSession.findChannel(ChannelIds.parse(Settings.startChannel), false, true);
            playlist.setChannels(slot.getChannels(), slot.getIndex());
        } catch (IllegalArgumentException iae) {
            // An unknown start channel falls back to the first program of the full channel list,
            // keeping the playlist's current time.
            playlist.setChannels(viewSession.getChannelList(), 0, playlist.currentTime);
        }
        return slot;
    }

    private void showNotice(String message, String title) {
        showResult(message, title, null, Constants.okCmd, true);
    }

    final void showPurchaseConfirmation(String selectedChannelName, String description) {
        this.selectedChannelName = selectedChannelName;
        ListScreen current = getCurrentScreen();
        // Screens narrower than 320 pixels get the short confirm label; for example, a 240-wide
        // screen uses confirmShortCmd.
        showResult(selectedChannelName + "\n\n" + description, Constants.purchaseTitle, Constants.backCmd,
                current.width < 320 ? Constants.confirmShortCmd : Constants.confirmCmd, false);
    }

    private void showResult(String message, String title, String leftCommand, String rightCommand,
            boolean resetSession) {
        if (resetSession) {
            // Resetting the view session comes before the screen is built, so the next guide view
            // reloads its data.
            viewSession.reset();
        }
        // A new result screen is built on each call and shown without a history push, so its OK
        // command goes to the player instead of back.
        resultScreen = new ListScreen(this, navigator, createHeaderBar(title, Settings.titleFontSpec),
                getGradientBackground(), createMenu(leftCommand, rightCommand), 0, 0);
        resultScreen.setName("resultScreen");
        Container container = resultScreen.getContent();
        Container arrowContainer = Container.create(Settings.contentStyle);
        container.add(arrowContainer);
        resultArrows = new TextItem(null, font);
        resultArrows.setAlignment(Bounds.FILL);
        resultArrows.setArrows(Images.load("arrowUp.png", 0), Images.load("arrowDown.png", 0));
        arrowContainer.setLayout(Container.VERTICAL);
        arrowContainer.add(resultArrows);
        resultScreen.setScreenSize(navigator.getWidth(), navigator.getHeight());
        resultArrows.setText(message);
        navigator.show(resultScreen);
    }

    public final void showAlert(String message, boolean pushScreen) {
        if (alertScreen == null) {
            createAlertScreen();
        }
        if (pushScreen) {
            // With pushScreen, the current screen goes onto history so the alert's back command
            // returns to it.
            backStack.push(navigator.screen);
        }
        alertArrows.setText(message);
        alertScreen.resetScroll();
        navigator.show(alertScreen);
        StatsLogger.logAlert(message);
    }

    public final void showFatalAlert(String message, String softKey, Interactive handler) {
        if (alertScreen == null) {
            createAlertScreen();
        }
        alertArrows.setText(message);
        // The alert's menu is replaced by one holding the given soft key and exit. The handler,
        // when given, receives that menu's commands.
        CommandMenu menu = createMenu(softKey, Constants.exitCmd);
        alertScreen.setMenu(menu);
        if (handler != null) {
            menu.setInteractive(handler);
        }
        StatsLogger.logAlert(message);
        navigator.show(alertScreen);
        // The alert stays on screen while the app is shut down behind it.
        destroyApp();
    }

    private void createAlertScreen() {
        // Has a blank image header and only a back command. The message is set per call on
        // alertArrows.
        alertScreen = new ListScreen(this, navigator, Images.load("header_blank.png", 0), getGradientBackground(),
                createMenu(null, Constants.backCmd), 0, 0);
        alertScreen.setName("Alert");
        Container container = alertScreen.getContent();
        Container arrowContainer = Container.create(Settings.contentStyle);
        container.add(arrowContainer);
        alertArrows = new TextItem(null, font);
        alertArrows.setAlignment(Bounds.FILL);
        alertArrows.setArrows(Images.load("arrowUp.png", 0), Images.load("arrowDown.png", 0));
        arrowContainer.setLayout(Container.VERTICAL);
        arrowContainer.add(alertArrows);
        alertScreen.setScreenSize(navigator.getWidth(), navigator.getHeight());
    }

    public final ListScreen createMenuScreen(CommandMenu menu, String title) {
        Container header = createHeaderBar(title, Settings.titleFontSpec);
        ListScreen s = new ListScreen(this, navigator, header, getGradientBackground(), menu);
        // Both builders add the same bottom banner and size the screen to the navigator.
        addFooter(s);
        return s;
    }

    public final ListScreen createMenuScreen(CommandMenu menu) {
        ListScreen s = new ListScreen(this, navigator, Images.load("header_blank.png", 0), getGradientBackground(),
                menu, 0);
        addFooter(s);
        return s;
    }

    private void addFooter(ListScreen screen) {
        Container container = screen.getContent();
        ImageBanner banner;
        (banner = new ImageBanner(Images.load("subs_btm.png", 0))).setAnchor(Bounds.VCENTER);
        container.add(banner);
        screen.setScreenSize(navigator.getWidth(), navigator.getHeight());
    }

    public final void openInteractionUrl(String url, BaseInputElement trigger) {
        StatRecord stats;
        // A record opened when the zone button was placed is closed as successful before the URL
        // is requested.
        if ((stats = (StatRecord) pendingStats.get(trigger.item)) != null) {
            stats.endTime = System.currentTimeMillis();
            stats.status = "success";
            StatsLogger.log(stats, null);
            pendingStats.remove(trigger.item);
        }
        requestPlatform(1, url, trigger);
    }

    public final void sendInteractionSms(String number, String message, BaseInputElement trigger) {
        // Schedules a TimeoutTask with the number and message to run 15000 ms later, then closes
        // the button's record and leaves the interaction screens.
        EffectHandle.schedule(new TimeoutTask(this, number, message), 15000L);
        StatRecord stats;
        if ((stats = (StatRecord) pendingStats.get(trigger.item)) != null) {
            stats.endTime = System.currentTimeMillis();
            stats.status = "success";
            StatsLogger.log(stats, "smsMessage=" + message);
            pendingStats.remove(trigger.item);
        }
        returnFromInteraction(trigger);
    }

    public final void tuneInteractionChannel(String channelCode, BaseInputElement trigger) {
        StatRecord stats;
        // The record is closed as successful even when the channel must still be fetched.
        if ((stats = (StatRecord) pendingStats.get(trigger.item)) != null) {
            stats.endTime = System.currentTimeMillis();
            stats.status = "success";
            StatsLogger.log(stats, null);
            pendingStats.remove(trigger.item);
        }
        ChannelSlot slot;
        if ((slot = viewSession.findChannel(ChannelIds.parse(channelCode), true, false)) != null) {
            // the guide first: showing it takes in the viewing screen's channel, and builds the
            // playlist when the guide is new; then the channel is selected as on the guide
            showPlayer(false);
            playlist.setChannels(slot.getChannels(), slot.getIndex());
            playlist.handleKey('+');
            return;
        }
        // Unknown channels are fetched through an RFI request while the current screen shows busy.
        synchronized (this) {
            pendingRfi = "telescopingrfi";
            viewSession.requestRfi(pendingRfi, channelCode);
            getCurrentScreen().showBusy();
        }
    }

    public final void playInteractionProgram(int programId, BaseInputElement trigger) {
        StatRecord stats;
        if ((stats = (StatRecord) pendingStats.get(trigger.item)) != null) {
            stats.endTime = System.currentTimeMillis();
            // The record is marked in progress and stays in pendingStats while the program plays.
            stats.status = "in_progress";
            stats.programId = programId;
            StatsLogger.log(stats, null);
        }
        // The snapshot is pushed before the main screen so that goBack finds it beneath the main
        // entry and restores the guide state.
        backStack.push(mainScreen.getSnapshot());
        backStack.push(mainScreen);
        playProgram(programId, true);
    }

    public final void openInteractionGuide(String guideId, BaseInputElement trigger) {
        StatRecord stats;
        if ((stats = (StatRecord) pendingStats.get(trigger.item)) != null) {
            stats.endTime = System.currentTimeMillis();
            stats.programId = ViewSession.getProgramId(ChannelIds.parse(guideId));
            stats.status = "in_progress";
            StatsLogger.log(stats, null);
        }
        // The same snapshot-then-screen order as playInteractionProgram lets goBack restore the
        // guide as it was before the jump.
        backStack.push(mainScreen.getSnapshot());
        backStack.push(mainScreen);
        mainScreen.tuneChannel(viewSession, guideId);
        mainScreen.resetScroll();
        mainScreen.refreshCommands();
        // Keeps the history pushed above and refreshes the newly tuned guide.
        showMain(true, true);
    }

    public final void cancelInteraction(BaseInputElement trigger) {
        StatRecord stats;
        if ((stats = (StatRecord) pendingStats.get(trigger.item)) != null) {
            stats.endTime = System.currentTimeMillis();
            stats.status = "canceled";
            StatsLogger.log(stats, null);
            pendingStats.remove(trigger.item);
        }
        // Cancelling still pops the interaction's screens.
        returnFromInteraction(trigger);
    }

    public final ScreenTheme getTheme() {
        return theme;
    }

    public final void logInteraction(String screen, String details) {
        // Builds data such as "navigationTime=1700,screen=offer,detail" with the details appended
        // after a comma when given.
        String data = "navigationTime=" + System.currentTimeMillis() + ",screen=" + screen;
        if (details != null) {
            data = data + ',' + details;
        }
        Analytics.log("App", "interaction", "OFFER_INTERACTION", data);
    }

    private void showMain(boolean keepHistory, boolean refresh) {
        MainScreen mainScreen = getMainScreen();
        // Without keepHistory, the stack is emptied and the main screen is shown without pushing
        // the current screen.
        if (!keepHistory) {
            backStack.removeAllElements();
        }
        showScreen(mainScreen, keepHistory);
        if (refresh) {
            mainScreen.refresh(false, true, mainScreen);
        }
    }

    private MainScreen getMainScreen() {
        if (mainScreen == null) {
            // The first build fixes the menu: help and exit when a pending error exists and extras
            // are off, otherwise settings and exit.
            String[] playerCommands = hasPendingError() && !Config.extrasEnabled
                    ? new String[]{Constants.helpCmd, Constants.exitCmd}
                    : new String[]{Constants.settingsCmd, Constants.exitCmd};
            Picture titleBar = Images.loadScaled("titlebar.png", 240, 10);
            Picture splash = Images.load("Splash.png", 0);
            CommandMenu commandMenu = createMenu(Constants.menuCmd, playerCommands, Constants.guideCmd, null, true);
            boolean tv = "tv".equals(Settings.mediaType);
            MainScreen screen;
            // altLayout selects the alternative main-screen class. Both get the same backends,
            // theme and fonts.
            if (Settings.altLayout) {
                screen = new AltMainScreen(this, navigator, titleBar, splash, commandMenu, this, backend,
                        fallbackBackend, theme, tv, boldFont, smallFont);
            } else {
                screen = new MainScreen(this, navigator, titleBar, splash, commandMenu, this, backend,
                        fallbackBackend, theme, tv, boldFont, smallFont);
            }
            screen.setCallback((ScreenCallback) this);
            commandMenu.setInteractive((Interactive) screen);
            // Without a splash image, the screen's background color is set to 0.
            if (splash == null) {
                screen.setBackgroundColor(0);
            }
            mainScreen = screen;
        }
        return mainScreen;
    }

    private Container createHeaderBar(String text, String fontName) {
        Font finalFont = font;
        if (fontName != null) {
            // A given font name is loaded with the app font as fallback; a null name keeps the app
            // font.
            finalFont = BitmapFont.getFont(fontName, font);
        }
        Container headerContainer = new Container();
        Picture headerImage = Images.load("header_blank.png", 0);
        headerContainer.add(headerImage);
        int height = headerImage.getHeight();
        // Header image and text share the image height and a width of 1000.
        headerContainer.setSize(1000, height);
        TextItem header = new TextItem(text, finalFont);
        header.setAlignment(9);
        header.setSize(1000, height);
        headerContainer.add(header);
        return headerContainer;
    }

    public final void setExternalDisplay(boolean connected) {
        if (connected) {
            // The external screen and its progress bar are built once; later calls only show or
            // hide it.
            if (externalDisplayScreen == null) {
                externalDisplayScreen = new ListScreen();
                Picture externalDisplayImage;
                // Uses the splash image when the external display image is missing or has no name.
                if ((externalDisplayImage = Images.load("externalDisplay.png", 0)) == null
                        || externalDisplayImage.getName() == null) {
                    externalDisplayImage = Images.load("Splash.png", 0);
                }
                externalDisplayScreen.setBackground(externalDisplayImage, 1, 2);
                if (Config.externalProgressEnabled) {
                    externalProgress = new ProgressBar(externalDisplayScreen, 0);
                    externalProgress.setFont(smallFont);
                    externalProgress.setOffset(0);
                    externalProgress.setSize(1000, smallFont.getHeight());
                    externalDisplayScreen.add(externalProgress);
                }
                if (Config.externalProgressEnabled) {
                    Broadcast broadcast;
                    // Now-playing text is shown at once only when external output is active and
                    // the broadcast is live; otherwise the text starts empty.
                    if (isExternalActive() && (broadcast = mainScreen.getBroadcast()).live) {
                        updateExternalProgress();
                    } else {
                        externalProgress.setText((String) null);
                    }
                }
            }
            // Passing null below removes the external screen.
            navigator.setExternalScreen(externalDisplayScreen);
            externalDisplayShown = true;
            return;
        }
        navigator.setExternalScreen((ListScreen) null);
        externalDisplayShown = false;
    }

    private void ensurePlayerScreen() {
        if (playerScreen == null) {
            CommandMenu commandMenu = createMenu(Constants.menuCmd,
                    hasPendingError() && !Config.extrasEnabled
                            ? new String[]{Constants.helpCmd, Constants.exitCmd}
                            : new String[]{Constants.settingsCmd, Constants.exitCmd},
                    null, null, true);
            PlayerScreen screen;
            // The radio player is used only when mediaType is "radio". Any other value builds the
            // standard player with the current view session.
            if (!"tv".equals(Settings.mediaType) && "radio".equals(Settings.mediaType)) {
                RadioHelper rh = null;
                // The radio helper exists only when a theme has been built.
                if (theme != null) {
                    (rh = new RadioHelper(theme)).setSession(viewSession);
                }
                screen = PlayerFactory.createRadio(this, navigator, commandMenu, this, font, rh);
            } else {
                screen = PlayerFactory.create(this, navigator, null, commandMenu, this, font, theme, viewSession);
            }
            playerScreen = screen;
            playlist = playerScreen.playlist;
            // The playlist's callbacks come back to this class.
            if (playlist != null) {
                playlist.listener = this;
            }
        }
    }

    /**
     * With rebuild set and the player already in history, the player and everything above it are
     * popped. For example, stack [A, player, B, C] gives idx 1 and limit 3, leaving [A].
     * considerBack is then false, so the current screen is not pushed over the trimmed history.
     */
    private void showPlayer(boolean rebuild) {
        ensurePlayerScreen();
        boolean considerBack = true;
        int idx;
        if (rebuild && !backStack.isEmpty() && (idx = backStack.indexOf(playerScreen)) != -1) {
            considerBack = false;
            int limit = backStack.size() - idx;
            for (int i = 0; i < limit; i++) {
                backStack.pop();
            }
        }
        backStack.size();
        // Now-playing text and layout are refreshed before the player is shown.
        updateNowPlaying();
        playerScreen.updateLayout();
        showScreen(playerScreen, considerBack);
        // Each visit to the player also triggers a throttled roaming check.
        checkRoaming();
    }

    private void updateInteractions(ListScreen current) {
        // Nothing happens before startApp has built a schedule.
        if (featureSchedule == null) {
            return;
        }
        long now = System.currentTimeMillis();
        int channelId = 0;
        boolean live = false;
        Broadcast broadcast;
        // Zone handling below runs only for a non-live broadcast with a nonzero id.
        if (mainScreen != null && (broadcast = mainScreen.getBroadcast()) != null) {
            channelId = broadcast.getId();
            live = broadcast.live;
        }
        // Advances the schedule's general features to now for channel 0.
        featureSchedule.update(0, now, featureSchedule.channelFeatures, 0);
        FeatureBanner prefetchFeature;
        // The banner due 15000 ms from now is prefetched so its image is ready when it becomes
        // current.
        if ((prefetchFeature = featureSchedule.getBanner(now + 15000L)) != null) {
            ImageCache.getInstance().prefetch(prefetchFeature.imageId, true);
        }
        FeatureBanner newFeature = featureSchedule.getBanner(now);
        // Banners are compared by identity. A change with no new banner brings back the player's
        // default banner image.
        if (featureBanner != newFeature) {
            new StringBuffer().append("changing feature banner to ").append(newFeature).toString();
            featureBanner = newFeature;
            if (playerScreen != null && playerScreen.banner != null) {
                if (featureBanner == null) {
                    featureImage = playerScreen.defaultBanner;
                } else {
                    new StringBuffer().append("looking up icon ").append(featureBanner.imageId).toString();
                    int featureId = featureBanner.imageId;
                    ImageCache.getInstance().prefetch(featureId, true);
                    featureImage = ImageCache.get(featureId);
                }
            }
        }
        // The banner image is swapped only on the visible player screen and only once the image
        // has loaded, so a change that happens elsewhere waits for the next tick or show.
        if (playerScreen != null && current == playerScreen && featureImage != null
                && playerScreen.banner.image != featureImage && featureImage.isLoaded()) {
            new StringBuffer().append("feature image: ").append(featureImage.getName()).append(" w,h=")
                    .append(featureImage.getWidth()).append(",").append(featureImage.getHeight()).toString();
            playerScreen.banner.setImage(featureImage);
            if (timing != null) {
                // Each swap logs an impression with the new banner id, or 0 when the default image
                // returned.
                timing.impressionTime = now;
                timing.bannerId = newFeature != null ? newFeature.imageId : 0;
                Analytics.log("App", "guide", "BANNER_IMPRESSION", timing.toString());
            }
        }
        if (mainScreen != null && channelId != 0 && !live) {
            Long breakTimerStart;
            int overlay;
            long time;
            // During a break, the zone lookup uses overlay 1 at the break's start time instead of
            // overlay 0 at now.
            if ((breakTimerStart = mainScreen.getBreakStart()) != null) {
                overlay = 1;
                time = breakTimerStart.longValue();
            } else {
                overlay = 0;
                time = now;
            }
            featureSchedule.update(overlay, time, featureSchedule.channelZones, channelId);
            ZoneSet zone = (ZoneSet) featureSchedule.find(featureSchedule.channelZones, channelId, 2, overlay,
                    time, true);
            // A zone that no longer applies is closed as "timeout" and its overlay removed, on any
            // screen.
            if (activeZone != null && activeZone != zone) {
                closeZoneStats("timeout", (MenuItem) null);
                activeZone = null;
                showZone((ZoneSet) null);
            }
            // A new zone is shown only while the main screen is current; on other screens it is
            // picked up on a later tick.
            if (current == mainScreen && activeZone != zone) {
                new StringBuffer().append("changing activity zone screen to ").append(zone).toString();
                if (zone != null) {
                    showZone(zone);
                    activeZone = zone;
                }
            }
        }
    }

    private void updateExternalProgress() {
        // Missing title, channel name or number each show the not-available text.
        String programTitle = mainScreen.programTitle != null ? mainScreen.programTitle : Constants.notAvailableText;
        String channelName = mainScreen.channelName != null ? mainScreen.channelName : Constants.notAvailableText;
        String channelNumber = mainScreen.channelNumber != null ? mainScreen.channelNumber
                : Constants.notAvailableText;
        externalProgress.setText(Strings.format(Constants.nowPlayingFormat,
                new String[]{programTitle, channelName, channelNumber}));
    }

    public final void requestStream(int programId, Profile profile) {
        // When setProfile returns false, the current zone overlay is removed before the new stream
        // request.
        if (!mainScreen.setProfile(profile)) {
            removeZone();
        }
        RequestEvent request = new RequestEvent(programId, Settings.userId, profile);
        backend.sendRequest(request, this, null);
        // External now-playing text follows each stream request while the external display is
        // shown.
        if (externalDisplayShown) {
            updateExternalProgress();
        }
    }

    private void closeZoneStats(String reason, MenuItem excluding) {
        long now = System.currentTimeMillis();
        if (activeZone != null && activeZone.items != null) {
            for (int i = 0; i != activeZone.items.length; i++) {
                MenuItem item;
                StatRecord stats;
                // The selected button is excluded so its record stays open for the action it
                // started.
                if ((item = activeZone.items[i]) != excluding
                        && (stats = (StatRecord) pendingStats.get(item)) != null) {
                    stats.status = reason;
                    stats.endTime = now;
                    StatsLogger.log(stats, null);
                    pendingStats.remove(item);
                }
            }
        }
    }

    public final Object createInputElement(MenuItem item) {
        return BaseInputElement.create(item, this);
    }

    public final Picture loadImage(String name) {
        return Images.load(name, 0);
    }

    private void showZone(ZoneSet zoneSet) {
        // Zones are displayed only when the navigator has no overlay of its own; otherwise only
        // impressions and failures are recorded.
        showZone(zoneSet, true, !navigator.hasOverlay());
    }

    private void showZone(ZoneSet zoneSet, boolean trackImpressions, boolean display) {
        // A display request first drops any previous zone overlay and its tickers.
        if (display && zoneContainer != null) {
            mainScreen.clearOverlay();
            mainScreen.setTickers((int[]) null);
            zoneContainer = null;
        }
        // Nothing new is shown while the main screen is full screen, if zones are to be hidden
        // then.
        if (mainScreen.isFullScreen() && Config.hideZonesWhenBusy) {
            return;
        }
        if (zoneSet != null && zoneSet.items != null) {
            long now = System.currentTimeMillis();
            Container container;
            (container = new Container()).setFocusable(false);
            int broadcastId = mainScreen.getCurrentProgram() != null ? mainScreen.getCurrentProgram().getId() : 0;
            MenuItem[] items = zoneSet.items;
            int length = items.length;
            BaseInputElement[] elements = new BaseInputElement[length];
            int elementCount = 0;
            int[] tickers = new int[length];
            int tickerCount = 0;
            for (int i = 0; i < length; i++) {
                if (items[i] instanceof ButtonItem) {
                    ButtonItem buttonItem = (ButtonItem) items[i];
                    String key = Tracker.keyFor(buttonItem);
                    // A button whose tracker key equals the skip label is left out entirely: it
                    // gets no impression, no element and no statistics.
                    if (key.equals(Constants.SKIP_LABEL)) {
                        continue;
                    }
                    Price[] prices = buttonItem.prices;
                    int numPrices = prices == null ? 0 : prices.length;
                    // Only a button's first price contributes a ticker id, so tickerCount counts
                    // priced buttons.
                    if (numPrices > 0) {
                        Price p = prices[0];
                        tickers[tickerCount++] = p.tickerId;
                    }
                    if (trackImpressions) {
                        Tracker.getInstance().track(buttonItem.label, buttonItem);
                    }
                }
                BaseInputElement inputElement;
                if ((inputElement = BaseInputElement.create(items[i], this)) != null) {
                    elements[elementCount++] = inputElement;
                } else {
                    StatRecord stats = new StatRecord();
                    stats.itemId = items[i].id;
                    stats.endTime = now;
                    stats.startTime = now;
                    stats.status = "failure";
                    stats.zoneId = zoneSet.zoneId;
                    StatsLogger.log(stats, null);
                }
            }
            int numButtons = tickerCount;
            int numElements = elementCount;
            // Buttons are placed only when there is an element to offer and display was requested.
            if (elementCount != 0 && display) {
                // a single element gets a close button beside it
                int slots = elementCount == 1 ? elementCount + 1 : elementCount;
                int x = 0;
                for (int i = 0; i < slots; i++) {
                    MenuItem item = null;
                    Bounds button;
                    if (i < elementCount) {
                        BaseInputElement element = elements[i];
                        item = element.item;
                        button = ScreenTheme.createButton(i, slots, item.label, element);
                    } else {
                        button = ScreenTheme.createButton(i, slots, Constants.closeZoneCmd, Constants.closeZoneCmd);
                    }
                    if (i == 0) {
                        int containerWidth = navigator.getWidth();
                        // Centers the row, since the shift binds after the subtraction. For
                        // example, width 240 with two 80-wide buttons gives (240 - 160) >> 1 = 40,
                        // so buttons sit at x 40 and 120.
                        x = containerWidth - slots * button.width >> 1;
                    }
                    if (button != null) {
                        button.setPosition(x, Settings.zoneButtonY);
                        button.setListener(this);
                        container.add(button);
                        x += button.width;
                        if (item != null) {
                            // Each placed element opens a record keyed by its menu item, which a
                            // later success, cancel or timeout closes.
                            StatRecord stats = new StatRecord();
                            stats.itemId = item.id;
                            stats.broadcastId = broadcastId;
                            stats.startTime = now;
                            stats.zoneId = zoneSet.zoneId;
                            pendingStats.put(item, stats);
                        }
                    }
                }
                zoneContainer = container;
                mainScreen.setOverlay(container);
                if (tickerCount > 0) {
                    mainScreen.setTickers(tickers);
                }
                // The input handler receives the placed elements and the tickers so that it can
                // drive focus and ticker display.
                mainScreen.setHandler(new ZoneInputHandler(this, numElements, elements, container, numButtons,
                        tickers));
                return;
            }
            return;
        }
    }

    private void returnFromInteraction(BaseInputElement element) {
        // Only acts when the element belongs to the screen on top.
        if (element.belongsTo(getCurrentScreen())) {
            // Pops the element's own screens from history, together with any snapshot under each
            // popped entry, then goBack shows the next remaining screen.
            while (!backStack.isEmpty() && element.belongsTo((ListScreen) backStack.peek())) {
                backStack.pop();
                if (!backStack.isEmpty() && !(backStack.peek() instanceof ListScreen)) {
                    backStack.pop();
                }
            }
            goBack();
        }
    }

    private void removeZone() {
        if (zoneContainer != null) {
            mainScreen.clearOverlay();
            zoneContainer = null;
        }
    }

    public final ListScreen getCurrentScreen() {
        return navigator.screen;
    }

    public final void showScreen(ListScreen screen) {
        showScreen(screen, true);
    }

    private void showScreen(ListScreen screen, boolean considerBack) {
        ListScreen current;
        // Showing the current screen again does nothing, and neither does any change while the app
        // is not active.
        if ((current = navigator.screen) != screen) {
            if (active) {
                // Overlay screens, the reloading screen and calls with considerBack false never
                // enter history. A main screen entry gets its snapshot pushed first, beneath it.
                if (current != null && !(current instanceof OverlayScreen) && current != reloadingScreen
                        && considerBack) {
                    if (current == mainScreen) {
                        backStack.push(mainScreen.getSnapshot());
                    }
                    backStack.push(current);
                }
                if (playerScreen != null && (current == playerScreen || screen == playerScreen)) {
                    long now = System.currentTimeMillis();
                    if (timing == null) {
                        timing = new TimingRecord();
                    }
                    // Leaving the player logs its hide time. Entering it copies the main screen's
                    // channel list and selection into the player's playlist and logs a show with
                    // the hide time reset to 0.
                    if (current == playerScreen) {
                        timing.hideTime = now;
                        StatsLogger.logTiming(timing);
                    } else if (screen == playerScreen) {
                        Snapshot snapshot;
                        if (mainScreen != null && (snapshot = mainScreen.getSnapshot()).channels != null
                                && snapshot.selection != null) {
                            playerScreen.playlist.setChannels(snapshot.channels, snapshot.selection.getIndex());
                        }
                        timing.showTime = now;
                        timing.hideTime = 0L;
                        StatsLogger.logTiming(timing);
                    }
                }
                // Soft keys and interactions are updated for the incoming screen before it is
                // displayed.
                updateSoftKeys(screen);
                updateInteractions(screen);
                navigator.show(screen);
                // A busy indicator moves from the old screen to the new one; otherwise any busy
                // state left on the new screen is cleared.
                if (current != null) {
                    if (current.isBusy()) {
                        current.hideBusy();
                        screen.showBusy();
                        return;
                    }
                    if (screen.isBusy()) {
                        screen.hideBusy();
                    }
                }
                return;
            }
        }
    }

    final void clearHistory() {
        backStack.removeAllElements();
    }

    public final int getHistorySize() {
        return backStack.size();
    }

    public final void goBack() {
        boolean onMainScreen = navigator.screen == mainScreen;
        // With empty history, back from the main screen goes to the player; from any other screen
        // it does nothing.
        if (backStack.empty()) {
            if (onMainScreen) {
                showPlayer(true);
                return;
            }
        } else {
            Object target;
            // Pops until a screen is found, skipping any leftover snapshots. If the stack runs out
            // first, the last popped item is a snapshot and nothing is shown.
            while (!((target = backStack.pop()) instanceof ListScreen) && !backStack.empty()) {
            }
            if (target instanceof ListScreen) {
                ListScreen screen;
                if ((screen = (ListScreen) target) == mainScreen) {
                    // A snapshot directly under the main screen entry is popped and restored after
                    // the screen is shown.
                    if (!backStack.isEmpty() && !(backStack.peek() instanceof ListScreen)) {
                        Object state = backStack.pop();
                        showScreen(screen, false);
                        mainScreen.restoreState(state);
                        mainScreen.setActive(true);
                    } else {
                        showScreen(mainScreen, false);
                        mainScreen.setActive(true);
                    }
                    mainScreen.refreshCommands();
                    return;
                }
                ListScreen current = getCurrentScreen();
                // A screen from history is resized to the current screen's size before it returns.
                if (screen.width != current.width || screen.height != current.height) {
                    screen.resize(current.width, current.height, 1);
                }
                showScreen(screen, false);
            }
        }
    }

    // timer ids are compared by identity
    public final void onTimer(Object type, Object state) {
        if (type == "interactions") {
            updateInteractions(getCurrentScreen());
            return;
        }
        if (type == "checkPlayerStarted") {
            PlaybackWatch.checkStarted(state);
            return;
        }
        if (type == CHECK_PLAYER_BUFFERING) {
            PlaybackWatch.checkBuffering(state);
            return;
        }
        if (type == "roamingDetection") {
            checkRoaming();
            return;
        }
        // The remaining timers need the main screen. Break warning and shutdown return to the
        // guide, clearing history, only while a break is on and another screen is current.
        if (mainScreen != null) {
            if (type == "updateActivity") {
                mainScreen.updateActivity();
                return;
            }
            if (type != "breakTimerWarning" && type != "breakTimerShutdown") {
                if (type == "volumeDisplay") {
                    mainScreen.hideVolume();
                    return;
                }
                if (type == "programdata") {
                    mainScreen.updateProgramData();
                }
            } else if (mainScreen.isOnBreak() && getCurrentScreen() != mainScreen) {
                showMain(false, false);
                return;
            }
        }
    }

    public final boolean keyPressed(int keyCode) {
        if (navigator.screen == helpScreen) {
            // On the help screen, pound clears the typed digits and each digit key is appended.
            // Each digit press is consumed here even when no sequence matches.
            if (keyCode == Canvas.KEY_POUND) {
                debugCode.delete(0, debugCode.length());
            } else if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                debugCode.append((char) keyCode);
                String typed;
                // Two of the sequences open the main screen's debug info and clear the buffer.
                if (!(typed = debugCode.toString()).equals("27325") && !typed.equals("27253")) {
                    if (typed.equals("3424")) {
                        // Memory is shown in thousands of bytes. Each event-bus counter stays -1
                        // if reading it throws.
                        long freeMemory = Runtime.getRuntime().freeMemory() / 1000L;
                        long totalMemory = Runtime.getRuntime().totalMemory() / 1000L;
                        int queuedEvents = -1;
                        try {
                            queuedEvents = EventBus.getInstance().getQueuedEvents();
                        } catch (Exception e) {
                        }
                        int sentEvents = -1;
                        try {
                            sentEvents = EventBus.getInstance().getSentEvents();
                        } catch (Exception e) {
                        }
                        int failedEvents = -1;
                        try {
                            failedEvents = EventBus.getInstance().getFailedEvents();
                        } catch (Exception e) {
                        }
                        int droppedEvents = -1;
                        try {
                            droppedEvents = EventBus.getInstance().getDroppedEvents();
                        } catch (Exception e) {
                        }
                        showAlert(Strings.format(Constants.debugInfoFormat,
                                new String[]{Settings.userId, new Date(StatsLogger.startTime).toString(),
                                        StatsLogger.lastFlushTime != 0L
                                                ? new Date(StatsLogger.lastFlushTime).toString() : "",
                                        String.valueOf(freeMemory), String.valueOf(totalMemory),
                                        String.valueOf(queuedEvents), String.valueOf(sentEvents),
                                        String.valueOf(failedEvents), String.valueOf(droppedEvents)}), true);
                        debugCode.delete(0, debugCode.length());
                    } else if (typed.equals("8463")) {
                        // This sequence opens the schedule debug view but leaves the buffer as
                        // typed, so a pound press is needed before the next sequence.
                        getMainScreen().showDebug(new ScheduleDebugView(featureSchedule));
                    } else if (typed.equals("25327")) {
                        EventBus.getInstance().flush(this);
                        debugCode.delete(0, debugCode.length());
                    }
                } else {
                    mainScreen.showDebugInfo();
                    debugCode.delete(0, debugCode.length());
                }
                return true;
            }
        }
        // Key code -8 acts as back only when the current menu offers back and history is not
        // empty.
        if (keyCode == -8 && getCurrentScreen().getMenu().hasCommand(Constants.backCmd) && !backStack.empty()) {
            goBack();
            return true;
        }
        // Pound toggles mute only on screens whose menu carries a mute or unmute command.
        if (keyCode == Canvas.KEY_POUND && hasMuteCommand(navigator.screen)) {
            commandAction(getCurrentScreen(), navigator.isMuted() ? Constants.unmuteCmd : Constants.muteCmd);
            return true;
        }
        // Volume keys first unmute, then with volume control step by 15 within 0 to 100; for
        // example, 90 becomes 100 instead of 105.
        if (Config.volumeKeys && (keyCode == Settings.volumeUpKey || keyCode == Settings.volumeDownKey)) {
            if (navigator.isMuted()) {
                commandAction(getCurrentScreen(), Constants.unmuteCmd);
            }
            if (Config.volumeControl && keyCode == Settings.volumeUpKey) {
                navigator.setVolume(Math.min(100, navigator.getVolume() + 15));
            }
            if (Config.volumeControl && keyCode == Settings.volumeDownKey) {
                navigator.setVolume(Math.max(0, navigator.getVolume() - 15));
            }
            return true;
        }
        String property;
        // With flip checking on, the flip key exits when the flip-state system property reads "0".
        // The key is still reported as not handled.
        if (Settings.checkFlip && keyCode == Settings.flipKey
                && (property = System.getProperty("com.sonyericsson.flipopen")) != null && property.equals("0")) {
            navigator.exit();
        }
        return false;
    }

    public final void commandAction(Bounds command, Object action) {
        ListScreen current = navigator.screen;
        // Checks run in order, and the first match handles the command. The trial screen's OK
        // makes a type 3 platform request for pendingError.
        if (current == trialScreen && action == Constants.okCmd) {
            requestPlatform(3, pendingError, null);
            return;
        }
        // OK on a result screen goes to the player and drops the player and everything above it
        // from history.
        if (current == resultScreen && action.equals(Constants.okCmd)) {
            showPlayer(true);
            return;
        }
        if (current == alertScreen && action.equals(Constants.backCmd)) {
            // Leaving an alert with back also sets skipNextBack, so a late manage reply is
            // ignored.
            skipNextBack = true;
            goBack();
            return;
        }
        if (action == Constants.previewCmd) {
            // Preview plays the premium channel keeping history and logs the navigation. An id of
            // -1 or 0 means no preview.
            if (premiumChannelId != -1 && premiumChannelId != 0) {
                trackPremiumNavigation("PREMIUM_PREVIEW");
                playProgram(premiumChannelId, true);
                return;
            }
            showAlert(Constants.previewUnavailableText, true);
            return;
        }
        if (action == Constants.subscribeCmd) {
            // In SMS mode, subscribing sends an SMS for the selected code and shows a sent notice.
            // Otherwise a purchase URL from the cached channel info leads to the wap warning.
            if (Config.smsPurchase) {
                if (selectedChannelName != null) {
                    backend.subscribeBySms(selectedChannelName, this, null);
                    showResult(Constants.subscribeSentText, Constants.subscriptionsTitle, null, Constants.backCmd,
                            false);
                    return;
                }
                showAlert(Constants.purchaseUnavailableText, true);
                return;
            }
            if (getPurchaseUrl(viewSession.getPurchaseCode(selectedProgram)) != null) {
                if (wapScreen == null) {
                    createWapScreen();
                } else {
                    ListScreen current2 = getCurrentScreen();
                    if (wapScreen.width != current2.width || wapScreen.height != current2.height) {
                        wapScreen.resize(current2.width, current2.height, 1);
                    }
                }
                wapPending = true;
                trackPremiumNavigation("PREMIUM_WAP_WARNING");
                showScreen(wapScreen, true);
                return;
            }
            showAlert(Constants.purchaseUnavailableText, true);
            return;
        }
        if (action.equals(Constants.exitCmd)) {
            navigator.exit();
            return;
        }
        if (action == Constants.buyCmd) {
            // Buy on the main screen without a pending error only goes back. Otherwise the trial
            // warning screen, built once, is shown.
            if (current == mainScreen && pendingError == null) {
                goBack();
                return;
            }
            if (trialScreen == null) {
                trialScreen = new TrialWarningScreen(this, this, navigator, Images.load("header_blank.png", 0),
                        getGradientBackground(), createMenu(Constants.laterCmd, Constants.okCmd),
                        Settings.trialWarningStyle);
                trialScreen.setName("Trial Purchase Warning");
                Container container = trialScreen.getContent();
                Container arrowContainer = Container.create(Settings.contentStyle);
                container.add(arrowContainer);
                String summary = Strings.format(Constants.trialWarningText, new String[]{Settings.appName});
                TextItem warning;
                (warning = new TextItem(summary, null)).setAlignment(Bounds.FILL);
                arrowContainer.add(warning);
                trialScreen.setScreenSize(navigator.getWidth(), navigator.getHeight());
            }
            showScreen(trialScreen, true);
            return;
        }
        if (action.equals(Constants.guideCmd)) {
            showPlayer(true);
            return;
        }
        // Confirm commands skip this whole block and reach the unsubscribe code at the end of the
        // method.
        if (action != Constants.confirmCmd && action != Constants.confirmShortCmd) {
            if (action == Constants.selectCmd) {
                int index = subsOptions.selectedIndex;
                // Items without a name have no option.
                for (int i = 0; i <= index; i++) {
                    if (manageItems[i].name == null) {
                        index++;
                    }
                }
                // For example, manage items [A, unnamed, B] give options [A, B]: choosing index 1
                // bumps the index to 2 at the unnamed item, so B is used. Its name labels the
                // confirmation, then selectedChannelName becomes B's code.
                showPurchaseConfirmation(manageItems[index].name, manageItems[index].description);
                selectedChannelName = manageItems[index].code;
                return;
            }
            if (action == Constants.helpCmd) {
                // Help text is assembled once from the flags current at first use: service type,
                // cost note, usage, support contact, version and, with a pending error, the trial
                // section.
                if (helpScreen == null) {
                    CommandMenu commandMenu = createMenu(Constants.menuCmd,
                            new String[]{Constants.eulaCmd, Constants.privacyCmd, Constants.exitCmd},
                            Constants.backCmd, null, true);
                    helpScreen = new ListScreen(null, getGradientBackground(), commandMenu, 0, 0);
                    helpScreen.setName("Help");
                    Container container;
                    (container = helpScreen.getContent()).add(createHeaderBar(Constants.helpCmd,
                            Settings.titleFontSpec));
                    Container arrowContainer = Container.create(Settings.contentStyle);
                    container.add(arrowContainer);
                    StringBuffer text = new StringBuffer();
                    if (Settings.freeService) {
                        text.append(Constants.freeHelpText);
                    } else if (Settings.subscriptionService) {
                        text.append(Constants.subscriptionHelpText);
                    } else {
                        text.append(Constants.helpText);
                    }
                    if (!Config.simpleMode && !Settings.unmetered) {
                        text.append(" " + Constants.helpCostText);
                    }
                    text.append("\n\n");
                    text.append(Constants.helpUsageText);
                    if (Config.showSupportContact) {
                        text.append("\n\n");
                        text.append(Strings.format(Constants.helpSupportFormat,
                                new String[]{Settings.supportContact}));
                    }
                    text.append("\n\n");
                    text.append(Strings.format(Constants.helpVersionFormat,
                            new String[]{Settings.appName, Settings.releaseId, Settings.customerId}));
                    if (hasPendingError() && Config.showTrialHelp) {
                        text.append("\n\n");
                        text.append(Constants.trialHelpText);
                        if (!Config.simpleMode && !Settings.unmetered) {
                            text.append(" " + Constants.trialCostText);
                        }
                        text.append("\n\n");
                        text.append(Constants.trialUsageText);
                        if (Config.showSupportContact) {
                            text.append("\n\n");
                            text.append(Strings.format(Constants.trialSupportFormat,
                                    new String[]{Settings.trialSupportContact}));
                        }
                        text.append("\n\n");
                        text.append(Strings.format(Constants.trialVersionFormat,
                                new String[]{Settings.appName, Settings.releaseId, Settings.customerId}));
                    }
                    TextItem help = new TextItem(text.toString(), null);
                    help.setArrows(Images.load("arrowUp.png", 0), Images.load("arrowDown.png", 0));
                    arrowContainer.add(help);
                    // A watch button is added only when the default slot's current program is a
                    // broadcast that is not live.
                    if (Config.showWatchButton) {
                        boolean showWatchButton = false;
                        ChannelSlot initialSlot;
                        Program program;
                        if (viewSession.hasSlot("default_channel")
                                && (initialSlot = viewSession.getSlot("default_channel")) != null
                                && (program = initialSlot.getChannels().get(initialSlot.getIndex())).isBroadcast()) {
                            showWatchButton = !((Broadcast) program).live;
                        }
                        if (showWatchButton) {
                            Bounds watchButton;
                            (watchButton = new IconButton(Images.load("InterButton_Single.png", 0),
                                    Constants.watchCmd, font)).setAnchor(Bounds.HCENTER);
                            watchButton.setListener(this);
                            container.add(watchButton);
                        }
                    }
                    helpScreen.setScreenSize(navigator.getWidth(), navigator.getHeight());
                }
                showScreen(helpScreen, true);
                return;
            }
            if (action == Constants.settingsCmd) {
                // Settings is built once; the subscriptions option appears only if no error was
                // pending at build time.
                if (settingsScreen == null) {
                    CommandMenu commandMenu = createMenu(Constants.menuCmd,
                            new String[]{Constants.guideCmd, Constants.exitCmd}, Constants.backCmd, null, true);
                    Container header = createHeaderBar(Constants.settingsCmd, Settings.titleFontSpec);
                    settingsScreen = new ListScreen(header, getGradientBackground(), commandMenu, 0, 0);
                    settingsScreen.setName("Help/Settings");
                    Container container = settingsScreen.getContent();
                    Container arrowContainer = Container.create(Settings.contentStyle);
                    container.add(arrowContainer);
                    arrowContainer.add(new Spacer(-1));
                    OptionGroup options;
                    (options = new OptionGroup()).setAnchor(Bounds.HCENTER);
                    options.columns = 1;
                    options.setFonts(font, font);
                    options.setTextColor(Settings.listTextColor);
                    options.setHighlightColor(Settings.listHighlightColor);
                    options.addOption(Constants.helpCmd, Constants.helpCmd);
                    if (!hasPendingError()) {
                        options.addOption(Constants.subscriptionsTitle, Constants.subscriptionsTitle);
                    }
                    if (Config.extrasEnabled) {
                        options.addOption(Constants.extrasCmd, Constants.extrasCmd);
                    }
                    options.setListener(this);
                    arrowContainer.add(options);
                    arrowContainer.add(new Spacer(-1));
                    settingsScreen.setScreenSize(navigator.getWidth(), navigator.getHeight());
                }
                showScreen(settingsScreen, true);
                return;
            }
            // Back and later commands skip this block and go back at its end, setting
            // skipNextBack.
            if (!action.equals(Constants.backCmd) && action != Constants.laterCmd) {
                if (action == Constants.subscriptionsTitle) {
                    if (optionsScreen == null) {
                        if (menuForOptions == null) {
                            menuForOptions = createMenu(Constants.menuCmd,
                                    new String[]{Constants.guideCmd, Constants.settingsCmd, Constants.exitCmd},
                                    Constants.backCmd, null, false);
                        }
                        optionsScreen = new ChoiceScreen(this, navigator,
                                createHeaderBar(Constants.subscriptionsTitle, Settings.titleFontSpec),
                                getGradientBackground(), menuForOptions);
                        optionsScreen.setName(Constants.subscriptionsTitle);
                        Container container = optionsScreen.getContent();
                        Container arrowContainer = Container.create(Settings.contentStyle);
                        container.add(arrowContainer);
                        optionsStatus = new TextItem(null, font);
                        optionsStatus.setAlignment(Bounds.HCENTER);
                        arrowContainer.add(optionsStatus);
                        arrowContainer.add(new Spacer(-1));
                        optionsList = new OptionGroup();
                        optionsList.setAnchor(Bounds.HCENTER);
                        optionsList.columns = 1;
                        optionsList.setFonts(font, font);
                        arrowContainer.add(optionsList);
                        arrowContainer.add(new Spacer(-1));
                        Picture buttonImage = Images.load("InterButton_Single.png", 0);
                        optionsButton = new IconButton(buttonImage, Constants.unsubscribeCmd,
                                Constants.unsubscribeCmd);
                        optionsButton.setSize(buttonImage.getWidth(), buttonImage.getHeight());
                        optionsButton.setListener(this);
                        optionsScreen.setScreenSize(navigator.getWidth(), navigator.getHeight());
                    }
                    // Opening subscriptions clears skipNextBack, so the manage reply is shown, and
                    // resets the status text, list and unsubscribe button.
                    skipNextBack = false;
                    optionsScreen.getContent().remove(optionsButton);
                    optionsStatus.setText(Constants.loadingSubscriptionsText);
                    optionsList.clear();
                    showScreen(optionsScreen, true);
                    getCurrentScreen().showBusy();
                    // infoLoaded starts true because info for missing codes is requested only
                    // later, from updateOptionsScreen. infoRequested is reset so that request can
                    // run once again.
                    infoLoaded = true;
                    infoRequested = false;
                    channelsLoaded = false;
                    subsLoaded = false;
                    // SMS mode lists manage items through onManageItems and does not use the
                    // loaded flags.
                    if (Config.smsPurchase) {
                        backend.requestManageItems(this, null);
                        return;
                    }
                    channelsLoaded = false;
                    optionsError = null;
                    backend.requestSubscriptions((ActionListener) this, (Object) null);
                    // With a subscription URL already known, the subscription stage counts as
                    // done. Otherwise channel info is requested with null codes to fetch it.
                    if (subscriptionUrl != null) {
                        subsLoaded = true;
                        subsError = null;
                        updateOptionsScreen();
                        return;
                    }
                    subsLoaded = false;
                    subsError = null;
                    backend.requestChannelInfo((String[]) null, this, (Object) null);
                    return;
                }
                if (action == Constants.watchCmd) {
                    getMainScreen().tuneSlot(viewSession, "default_channel");
                    showMain(true, true);
                    return;
                }
                // Extras and reload share one screen that is reused and resized; its options are
                // cleared and its document reloaded each time.
                if (action == Constants.extrasCmd || action == Constants.reloadCmd) {
                    if (extraScreen == null) {
                        CommandMenu menu = createMenu(Constants.backCmd, Constants.reloadCmd);
                        extraScreen = new ContentScreen(this, navigator, null, getGradientBackground(), menu);
                    } else {
                        ListScreen current2 = getCurrentScreen();
                        if (extraScreen.width != current2.width || extraScreen.height != current2.height) {
                            extraScreen.resize(current2.width, current2.height, 1);
                        }
                    }
                    extraScreen.options.clear();
                    extraScreen.loaded = false;
                    showScreen(extraScreen, true);
                    backend.loadDocument(Settings.extrasDocument, false, this);
                    return;
                }
                // A zone button was chosen: the zone is hidden, other buttons' records close as
                // canceled, and the zone is removed from the schedule for the current program so
                // it is not offered again.
                if (action instanceof BaseInputElement) {
                    BaseInputElement trigger = (BaseInputElement) action;
                    Program program;
                    if ((program = getMainScreen().getCurrentProgram()) != null) {
                        showZone((ZoneSet) null);
                        MenuItem item = trigger.item;
                        closeZoneStats("canceled", item);
                        int programId = program.getId();
                        if (featureSchedule != null) {
                            ChannelZones zones;
                            if ((zones = (ChannelZones) featureSchedule.channelZones
                                    .get(new Integer(programId))) != null) {
                                zones.zones.removeElement(activeZone);
                            }
                        }
                        activeZone = null;
                        StatRecord stats;
                        // The chosen button's record is marked in progress with the selection time
                        // and stays open for its action.
                        if ((stats = (StatRecord) pendingStats.get(item)) != null) {
                            stats.status = "in_progress";
                            stats.selectedTime = System.currentTimeMillis();
                            StatsLogger.log(stats, null);
                        }
                        trigger.show();
                    }
                    return;
                }
                if (action == Constants.closeZoneCmd) {
                    removeZone();
                    return;
                }
                if (action == Constants.muteCmd) {
                    setMuted(true);
                    return;
                }
                if (action == Constants.unmuteCmd) {
                    setMuted(false);
                    return;
                }
                if (action == Constants.modeOnCmd) {
                    setAlternateMode(true);
                    return;
                }
                if (action == Constants.modeOffCmd) {
                    getCurrentScreen().showBusy();
                    setAlternateMode(false);
                    return;
                }
                if (action == Constants.eulaCmd) {
                    backend.loadDocument("eula.txt", false, this);
                    getCurrentScreen().showBusy();
                    return;
                }
                if (action == Constants.privacyCmd) {
                    backend.loadDocument("privacy.txt", false, this);
                    getCurrentScreen().showBusy();
                    return;
                }
                // Turns external output on; updateSoftKeys removes the command once it no longer
                // applies.
                if (action == Constants.externalOutputCmd) {
                    navigator.setExternalOutput(true);
                    return;
                }
                // Any other command on the options screen, such as the unsubscribe button, opens
                // the wap warning for subscriptionUrl when one is known.
                if (current == optionsScreen) {
                    if (subscriptionUrl == null) {
                        showAlert(Constants.noSubscriptionUrlText, false);
                        return;
                    }
                    if (wapScreen == null) {
                        createWapScreen();
                    }
                    wapPending = false;
                    showScreen(wapScreen, true);
                    return;
                }
                if (current == wapScreen) {
                    String url;
                    // After subscribe, OK opens the purchase URL and saves
                    // "channelListId@programId" as last viewed. After the options screen, it opens
                    // the subscription page.
                    if (wapPending) {
                        url = getPurchaseUrl(selectedChannelName);
                        if (null != url) {
                            ChannelList channels = playlist.channels;
                            saveLastViewed(new StringBuffer().append(channels.getId()).append('@')
                                    .append(selectedProgram.getId()).toString());
                            trackPremiumNavigation("PREMIUM_WAP");
                        }
                    } else {
                        url = subscriptionUrl;
                    }
                    if (url != null) {
                        // Queued statistics are flushed before the platform request, which may end
                        // the app.
                        EventBus.getInstance().flush(this);
                        requestPlatform(0, url, null);
                    }
                    return;
                }
                // Stop is acted on only on the main screen while it plays.
                if (current == mainScreen && action == Constants.stopCmd && mainScreen.isPlaying()) {
                    mainScreen.stop();
                }
                return;
            }
            skipNextBack = true;
            goBack();
            return;
        }
        // Confirm shows a sent notice and unsubscribes the selected code by SMS.
        showResult(Constants.unsubscribeSentText, Constants.subscriptionsTitle, null, Constants.backCmd, false);
        backend.unsubscribeBySms(selectedChannelName, this, null);
    }

    public final void onContentError(ContentRequest request) {
        // The extras document always goes to the extras screen, which shows "ERROR" on failure.
        if (Settings.extrasDocument.equals(request.name)) {
            extraScreen.setText("ERROR");
            extraScreen.showContent();
            return;
        }
        getCurrentScreen().hideBusy();
    }

    public final void onContentLoaded(TextDocument payload, ContentRequest request) {
        if (Settings.extrasDocument.equals(request.name)) {
            extraScreen.setText(payload.text);
            extraScreen.showContent();
            return;
        }
        getCurrentScreen().hideBusy();
        boolean canShow = true;
        CommandMenu menu = getCurrentScreen().getMenu();
        // Eula or privacy text is dropped when the current menu no longer offers its command, for
        // instance after the user moved on while it loaded.
        if ("eula.txt".equals(payload.name) && !menu.hasCommand(Constants.eulaCmd)
                || "privacy.txt".equals(payload.name) && !menu.hasCommand(Constants.privacyCmd)) {
            canShow = false;
        }
        if (canShow) {
            String message = payload.text;
            if (infoScreen == null) {
                CommandMenu infoMenu = createMenu((String) null, (String[]) null, Constants.backCmd, (String[]) null,
                        false);
                infoScreen = createTitledScreen(navigator, Settings.appName, getGradientBackground(), infoMenu);
                infoScreen.setName("Info");
                infoMenu.setActionListener(this);
                Container infoContainer = infoScreen.getContent();
                Container arrowContainer = Container.create(Settings.contentStyle);
                infoArrows = new TextItem(0, 0, "", font);
                infoArrows.setAnchor(0);
                infoArrows.setArrows(Images.load("arrowUp.png", 0), Images.load("arrowDown.png", 0));
                arrowContainer.add(infoArrows);
                infoContainer.add(arrowContainer);
                infoScreen.setSelectListener(new InfoLayout(this, arrowContainer));
                infoScreen.relayout();
            } else {
                ListScreen current = getCurrentScreen();
                if (infoScreen.width != current.width || infoScreen.height != current.height) {
                    infoScreen.resize(current.width, current.height, 1);
                }
            }
            // Text is set before the screen is shown, and a reused info screen is first resized to
            // the current screen.
            infoArrows.setText(message);
            showScreen(infoScreen, true);
        }
    }

    public final CommandMenu createMenu(String subtitle, String softKey) {
        return createMenu(subtitle, (String[]) null, softKey, (String[]) null, false);
    }

    public final CommandMenu createMenu(String subtitle, String[] leftOptions, String softKey,
            String[] rightOptions, boolean selectMode) {
        // Every menu gets the app font, the shared button images, color, background and arrows,
        // and this class as its action listener.
        CommandMenu menu = MenuFactory.create(Constants.menuCmd, null);
        menu.font = font;
        menu.leftSoftKey.setFont(font);
        menu.centerSoftKey.setFont(font);
        menu.rightSoftKey.setFont(font);
        menu.setLeft(subtitle, leftOptions);
        // In select mode with a pending error, the soft key moves to the left side (replacing the
        // empty subtitle or added as a command), the keys are emphasized, and the right key
        // becomes buy.
        if (selectMode && hasPendingError()) {
            if (softKey != null) {
                if (subtitle == null) {
                    menu.setLeft(softKey, (String[]) null);
                } else {
                    menu.addCommand(CommandMenu.LEFT, softKey, 0, softKey);
                }
                menu.leftSoftKey.emphasize();
                menu.rightSoftKey.emphasize();
                menu.centerSoftKey.emphasize();
            }
            menu.setRight(Constants.buyCmd, null);
        } else {
            menu.setRight(softKey, null);
        }
        menu.setActionListener(this);
        menu.setFonts(font, font);
        menu.setButtonImages(Images.load("leftButton.png", 0), Images.load("centerButton.png", 0),
                Images.load("rightButton.png", 0));
        menu.setColor(Settings.menuColor);
        menu.setBackground(Images.load("menuBg.png", 0), Images.load("menuFg.png", 0));
        menu.setArrows(Images.load("arrowupwhite.png", 0), Images.load("arrowdownwhite.png", 0));
        return menu;
    }

    /**
     * Synchronized with the RFI request in tuneInteractionChannel.
     */
    public final synchronized void onSessionEvent(ViewSession session, int eventType, int reason, Object subject) {
        switch (eventType) {
            case ViewSession.EVENT_LOADED:
                // Only the first load of the session's own channel list marks the session ready
                // and tunes the main screen.
                if (!sessionReady && session.getChannelList().equals(subject)) {
                    sessionReady = true;
                    showMainScreen();
                    return;
                }
                break;
            case 2:
                if (session.getChannelList().equals(subject)) {
                    return;
                }
                break;
            case 3: {
                ChannelList channels;
                // The now-playing text is refreshed only when an update with any bit of mask 0x12
                // hits the playlist's selected program in a loaded list.
                if (playlist != null && (channels = playlist.channels) != null && channels.isLoaded()
                        && (reason & 0x12) != 0 && subject == channels.get(playlist.selectedIndex)) {
                    updateNowPlaying();
                }
                break;
            }
            default:
                break;
        }
    }

    public final void onSessionError(ViewSession session, int eventType, Exception loadError, Object subject) {
        switch (eventType) {
            case ViewSession.EVENT_LOADED:
                // The first failed load of the session's channel list marks the session ready with
                // the error, so showMainScreen shows the fatal load alert.
                if (!sessionReady && session.getChannelList().equals(subject)) {
                    sessionReady = true;
                    this.loadError = loadError;
                    showMainScreen();
                }
                break;
            default:
                break;
        }
    }

    public final void onPlaylistReady(Playlist pl) {
        // A ready playlist needs the player screen, whose now-playing item is then filled.
        if (playerScreen == null) {
            ensurePlayerScreen();
        }
        updateNowPlaying();
    }

    public final void onChannelListChanged(Playlist pl, ChannelList oldChannels) {
        ChannelList newChannels = pl.channels;
        int selectedIndex = pl.selectedIndex;
        int pageSize = Math.max(1, pl.getPageSize());
        // Rounds the selection down to its page. For example, index 13 with page size 5 gives
        // start 10, so programs 10 to 15 are requested twice with different arguments.
        int pageStart = selectedIndex / pageSize * pageSize;
        if (oldChannels != newChannels || lastPageStart != pageStart) {
            newChannels.request(pageStart, pageStart + pageSize, 0, 0, 2, 0);
            newChannels.request(pageStart, pageStart + pageSize, 0, 0, 4, 0);
            lastPageStart = pageStart;
        }
        ChannelList channels = pl.channels;
        boolean hasCatchUp = false;
        // Locks the channel list while scanning it. Any broadcast that is not restricted counts as
        // catch-up.
        synchronized (channels) {
            int count = channels.size();
            for (int i = 0; i < count; i++) {
                Program program;
                if ((program = channels.get(i)).isBroadcast() && !((Broadcast) program).restricted) {
                    hasCatchUp = true;
                    break;
                }
            }
        }
        // Only the app's own playlist refreshes the player and gets visible catch-up or live
        // controls. Live shows for radio or when there is no catch-up.
        boolean notify = playlist != null && pl == playlist;
        if (notify) {
            updateNowPlaying();
            playerScreen.updateLayout();
        }
        pl.setCatchUpVisible(notify && hasCatchUp);
        pl.setLiveVisible(notify && ("radio".equals(Settings.mediaType) || !hasCatchUp));
        pl.setHasCatchUp(hasCatchUp);
    }

    public final void onProgramSelected(Playlist list, Program program, Clip clip) {
        if (this.playlist == null) {
            ensurePlayerScreen();
        }
        // A premium program opens the purchase screen instead of playing.
        if (program.isPremium()) {
            if (premiumScreen == null) {
                String[] commands = hasPendingError() && !Config.extrasEnabled
                        ? new String[]{Constants.helpCmd, Constants.exitCmd}
                        : new String[]{Constants.settingsCmd, Constants.exitCmd};
                CommandMenu menu = createMenu(Constants.menuCmd, commands, Constants.backCmd, null, false);
                premiumScreen = new PremiumScreen(this, this, navigator,
                        createHeaderBar(Constants.purchaseTitle, Settings.titleFontSpec), getGradientBackground(),
                        menu);
                premiumScreen.setName("PremiumPurchase");
                Container container = premiumScreen.getContent();
                Container arrowContainer = Container.create(Settings.contentStyle);
                container.add(arrowContainer);
                premiumInfo = new TextItem(null, font);
                premiumInfo.setArrows(Images.load("arrowUp.png", 0), Images.load("arrowDown.png", 0));
                arrowContainer.add(premiumInfo);
                premiumButtons = new Container();
                premiumButtons.setFocusable(false);
                // Buttons are added once, then rebuilt for the width that setScreenSize gives. A
                // later size change replaces them again before resizing.
                layoutPremiumButtons(false);
                premiumScreen.setScreenSize(navigator.getWidth(), navigator.getHeight());
                layoutPremiumButtons(true);
                premiumScreen.setSelectListener(new PremiumLayout(this));
            } else {
                ListScreen current = getCurrentScreen();
                if (premiumScreen.width != current.width || premiumScreen.height != current.height) {
                    layoutPremiumButtons(true);
                    premiumScreen.resize(current.width, current.height, 1);
                }
            }
            // The buttons are removed each time and re-added only when purchasing is possible: at
            // once in SMS mode, or after channel info arrives without a server error.
            premiumScreen.getContent().remove(premiumButtons);
            if (Config.smsPurchase) {
                String code;
                // SMS mode falls back to the default purchase code when the program has none, and
                // shows its description at once.
                if ((code = viewSession.getPurchaseCode(program)) == null) {
                    selectedChannelName = code = Config.defaultPurchaseCode;
                } else {
                    selectedChannelName = code;
                }
                premiumChannelId = viewSession.getChannelIdForCode(code);
                selectedProgram = program;
                String description;
                if ((description = viewSession.getDescription(program)) == null) {
                    description = Constants.noDescriptionText;
                }
                premiumInfo.setText(code + "\n\n" + description);
                flowId++;
                currentScreenName = "GUIDE";
                trackPremiumNavigation("PREMIUM_DESCRIPTION");
                premiumScreen.getContent().add(premiumButtons);
                showScreen(premiumScreen, true);
                return;
            }
            String code = viewSession.getPurchaseCode(program);
            selectedChannelName = code;
            selectedProgram = program;
            // Without SMS, cached channel info is shown at once; otherwise it is requested for
            // this one code while the screen shows busy.
            if (code != null) {
                premiumChannelId = viewSession.getChannelIdForCode(code);
                premiumInfo.setText((String) null);
                flowId++;
                currentScreenName = "GUIDE";
                trackPremiumNavigation("PREMIUM_DESCRIPTION");
                showScreen(premiumScreen, true);
                getCurrentScreen().showBusy();
                if (channelInfo.get(code) != null) {
                    showChannelInfo(code);
                    return;
                }
                String[] codes = new String[1];
                codes[0] = code;
                backend.requestChannelInfo(codes, this, null);
                return;
            }
            // No purchase code: preview is disabled and an alert explains it.
            premiumChannelId = -1;
            showAlert(Constants.purchaseUnavailableText, true);
            return;
        }
        if (program instanceof Broadcast) {
            // A broadcast chosen in another list is copied into the app's playlist before the
            // guide shows it.
            if (list != this.playlist) {
                this.playlist.setChannels(list.channels, list.selectedIndex);
            }
            mainScreen.setPlaylist(this.playlist);
            CommandMenu menu;
            // When the main menu offers back, the right key becomes guide, or buy while an error
            // is pending.
            if ((menu = mainScreen.getMenu()).hasCommand(Constants.backCmd)) {
                if (!hasPendingError()) {
                    menu.removeCommand(CommandMenu.LEFT, Constants.guideCmd);
                    menu.setRight(Constants.guideCmd, null);
                } else {
                    menu.setRight(Constants.buyCmd, null);
                }
            }
            mainScreen.refreshCommands();
            showMain(false, true);
            Program p;
            // The schedule follows the current program for its features and zones.
            if ((p = mainScreen.getCurrentProgram()) != null && featureSchedule != null) {
                featureSchedule.setChannel(p.getId());
            }
        }
    }

    private void updateNowPlaying() {
        ChannelList list = playlist.channels;
        String s;
        if (list.isLoaded()) {
            Program p = list.get(playlist.selectedIndex);
            Clip clip = null;
            Broadcast b;
            // A broadcast with clips shows the clip at the playlist's time, for example "News
            // (10:00-10:30)" followed by the subtitle when it differs from the title.
            if (p instanceof Broadcast && (b = (Broadcast) p).hasClips()) {
                clip = b.getClipAt(playlist.currentTime);
            }
            if (clip != null) {
                String title = clip.title;
                String subtitle = clip.subtitle;
                int start = clip.start;
                // The end is start plus duration. For example, a clip starting at 600 and lasting
                // 1800 ends at 2400 before formatTime renders both.
                int end = start + clip.duration;
                StringBuffer buffer = new StringBuffer();
                buffer.append(title);
                buffer.append(" (");
                buffer.append(playlist.formatTime(start));
                buffer.append('-');
                buffer.append(playlist.formatTime(end));
                buffer.append(")\n");
                if (subtitle != null && !subtitle.equals(title)) {
                    buffer.append(subtitle);
                }
                s = buffer.toString();
            } else {
                s = p.getTitle();
            }
        } else {
            // Shown until the channel list has loaded.
            s = Constants.noProgramText;
        }
        if (playerScreen.nowPlaying != null) {
            playerScreen.nowPlaying.setText(s);
        }
    }

    /**
     * Request types by caller: 0 purchase or subscription URL, 1 interaction URL, 2 external URL, 3
     * trial. A second request for the same target is ignored while one is pending. With
     * confirmation enabled, the backend asks first.
     */
    private void requestPlatform(int requestType, String url, Object state) {
        // A repeated request for the same target is dropped until the first one finishes.
        if (currentDialog != null && currentDialog.equals(url)) {
            return;
        }
        currentDialog = url;
        getCurrentScreen().showBusy();
        Object[] payload = {new Integer(requestType), url, state};
        // With confirmation on, the busy indicator stays until the backend answers through
        // confirmAccepted or confirmDeclined.
        if (Config.confirmPlatformRequests) {
            backend.confirmPlatformRequest(this, payload);
            return;
        }
        getCurrentScreen().hideBusy();
        performPlatformRequest(payload);
    }

    private void performPlatformRequest(Object payload) {
        // Cleared first so that later requests are accepted again even if this one fails.
        currentDialog = null;
        Object[] data = (Object[]) payload;
        int requestType = ((Integer) data[0]).intValue();
        String url = (String) data[1];
        // A purchase request marks the app for reload, undone with an alert if the request throws.
        // An interaction request first leaves the interaction's screens.
        if (requestType == 0) {
            reloadRequired = true;
        }
        if (requestType == 1) {
            returnFromInteraction((BaseInputElement) data[2]);
        }
        boolean close = false;
        try {
            new StringBuffer().append("exit to ").append(url).toString();
            // platformRequest returns true when the MIDlet must exit before the platform can
            // handle the request.
            close = ((MIDlet) navigator.context.midlet).platformRequest(url);
        } catch (Exception ex) {
            if (requestType == 0) {
                reloadRequired = false;
                showAlert(Constants.purchaseUnavailableText, true);
            }
        }
        switch (requestType) {
            // External URLs always exit. A trial request records exitRequested and the screen to
            // return to: the main screen if it was shown, otherwise the player.
            case 2:
                close = true;
                break;
            case 3:
                exitRequested = true;
                if (mainScreen != null) {
                    if (!mainScreen.isShown()) {
                        exitReturnScreen = playerScreen;
                        break;
                    }
                    exitReturnScreen = mainScreen;
                }
                break;
            default:
                break;
        }
        currentDialog = null;
        // Exits when required or when the app is configured not to keep running. Otherwise a
        // purchase triggers reload.
        if (close || !Config.keepRunningAfterRequest) {
            navigator.exit();
        } else if (reloadRequired) {
            reload();
        }
    }

    public final void confirmAccepted(Object request) {
        // The payload is the array that requestPlatform built.
        getCurrentScreen().hideBusy();
        performPlatformRequest(request);
    }

    public final void confirmDeclined(Object request) {
        getCurrentScreen().hideBusy();
        performPlatformRequest(request);
    }

    public final void onInterrupt() {
        // Interruptions stop playback unless usage is unmetered.
        if (!Settings.unmetered) {
            stopIfPlaying();
        }
    }

    public final void stopIfPlaying() {
        if (mainScreen != null && !mainScreen.isStopped()) {
            mainScreen.stop();
        }
    }

    @Override
    public final void onRefresh() {
        super.onRefresh();
        ListScreen current = navigator.screen;
        // On the main screen, a refresh re-runs zone handling while a zone is active, and updates
        // mode commands while external output is active.
        if (mainScreen == current && activeZone != null) {
            updateInteractions(current);
        }
        if (mainScreen == current && isExternalActive()) {
            updateModeCommands(navigator.isAlternateMode());
        }
    }

    private void checkRoaming() {
        long now;
        // Runs at most once per 60000 ms. For example, calls at t and at t + 30 s make only the
        // first set of requests.
        if ((now = System.currentTimeMillis()) < nextRoamingCheck) {
            return;
        }
        nextRoamingCheck = now + 60000L;
        backend.requestRoamingStatus(this);
        backend.requestServiceStatus(this);
    }

    public final void onVolumeChanged(Marker volumeRequest) {
        volumeLevel = volumeRequest.level;
    }

    public final void onVolumeReset() {
        volumeLevel = 0;
    }

    public final void onShutdown(ShutdownNotice notice) {
        // Only a notice with shutdown set stops playback and ends the app with a fatal alert.
        if (notice.shutdown) {
            if (mainScreen != null) {
                mainScreen.stopPlayback();
            }
            showFatalAlert(Constants.shutdownText, (String) null, (Interactive) null);
        }
    }

    final void trackPremiumNavigation(String screenName) {
        // Logs only outside SMS mode and only when the screen name changes, then records the new
        // name. selectedProgram must be set before the call.
        if (!Config.smsPurchase) {
            if (currentScreenName.equals(screenName)) {
                return;
            }
            int channelId = selectedProgram.getId();
            Analytics.log("App", "premiumPurchase", "PREMIUM_PURCHASE_NAVIGATION",
                    "flowId=" + flowId + ",navigationTime=" + System.currentTimeMillis() + ",fromScreen="
                            + currentScreenName + ",toScreen=" + screenName + ",channelId=" + channelId);
            currentScreenName = screenName;
        }
    }

    final void layoutPremiumButtons(boolean replace) {
        Bounds previewButton = ScreenTheme.createButton(0, 2, Constants.previewCmd, Constants.previewCmd);
        Container container = premiumScreen.getContent();
        // Centers two equal buttons, since the shift binds after the subtraction. For example,
        // container width 240 and button width 80 give start (240 - 160) >> 1 = 40, with subscribe
        // at 120.
        int startX = container.width - (previewButton.width << 1) >> 1;
        previewButton.setPosition(startX, 0);
        int buttonWidth = previewButton.width;
        new StringBuffer().append("buttonContainer btnWidth ").append(buttonWidth).toString();
        int buttonHeight = previewButton.height;
        previewButton.setFixedSize(buttonWidth, buttonHeight);
        previewButton.fixLayout();
        previewButton.setListener(this);
        Bounds subscribeButton;
        (subscribeButton = ScreenTheme.createButton(1, 2, Constants.subscribeCmd, Constants.subscribeCmd))
                .setPosition(startX + buttonWidth, 0);
        subscribeButton.setFixedSize(buttonWidth, buttonHeight);
        subscribeButton.fixLayout();
        subscribeButton.setListener(this);
        premiumButtons.setSize(buttonWidth << 1, buttonHeight);
        // Replacing swaps each new button in where the old one differs and keeps focus on the same
        // position.
        if (replace) {
            Bounds button0;
            if ((button0 = premiumButtons.getChild(0)) != previewButton) {
                boolean focused = button0.hasFocus();
                premiumButtons.replace(button0, previewButton);
                if (focused) {
                    premiumButtons.setFocus(previewButton);
                }
            }
            Bounds button1;
            if ((button1 = premiumButtons.getChild(1)) != subscribeButton) {
                boolean focused = button1.hasFocus();
                premiumButtons.replace(button1, subscribeButton);
                if (focused) {
                    premiumButtons.setFocus(subscribeButton);
                }
            }
            return;
        }
        // The first layout adds preview then subscribe, so they are children 0 and 1 for later
        // replacements.
        premiumButtons.add(previewButton);
        premiumButtons.add(subscribeButton);
    }

    private void createWapScreen() {
        CommandMenu menu = createMenu(Constants.backCmd, (String[]) null, Constants.okCmd, (String[]) null, false);
        wapScreen = new WapScreen(this, this, navigator, Images.load("header_blank.png", 0),
                getGradientBackground(), menu, Settings.contentStyle);
        wapScreen.setName("Wap Warning");
        Container container = wapScreen.getContent();
        Container arrowContainer = Container.create(Settings.contentStyle);
        container.add(arrowContainer);
        // The wap warning shows the same formatted warning text as the trial screen.
        String summary = Strings.format(Constants.trialWarningText, new String[]{Settings.appName});
        TextItem warning;
        (warning = new TextItem(summary, null)).setAlignment(9);
        arrowContainer.add(warning);
        wapScreen.setScreenSize(navigator.getWidth(), navigator.getHeight());
    }

    private void showChannelInfo(String code) {
        getCurrentScreen().hideBusy();
        // A reply is shown only while the premium screen is current and for the code still
        // selected, so a stale reply only hides the busy indicator.
        if (navigator.screen == premiumScreen && code != null && code.equals(selectedChannelName)) {
            String info = null;
            // Server errors are shown instead of info and keep the purchase buttons away. Other
            // failures fall back to the cached description or a no-info text.
            boolean showError = channelError != null && channelError instanceof ServerException;
            if (showError) {
                ServerException se = (ServerException) channelError;
                info = ErrorMessages.describe(se);
            } else {
                ChannelInfo channel;
                if ((channel = getChannelInfo(code)) != null) {
                    info = channel.item.description;
                }
                if (info == null || info.length() == 0) {
                    info = Constants.noChannelInfoText;
                }
            }
            premiumInfo.setText(info);
            premiumScreen.relayout();
            Container container = premiumScreen.getContent();
            if (!showError) {
                container.add(premiumButtons);
            }
        }
    }

    private void updateOptionsScreen() {
        ListScreen current = navigator.screen;
        // Waits until all three loading stages have finished. Each reply or error calls this
        // method again.
        if (subsLoaded && channelsLoaded && infoLoaded) {
            getCurrentScreen().hideBusy();
            if (current == optionsScreen) {
                // Only server errors are reported, in the order options, subscriptions, channel
                // info; other exceptions fall through to listing.
                boolean optionsErrors = optionsError != null && optionsError instanceof ServerException;
                boolean subsErrors = subsError != null && subsError instanceof ServerException;
                boolean channelErrors = channelError != null && channelError instanceof ServerException;
                if (optionsErrors || subsErrors || channelErrors) {
                    String error = null;
                    if (optionsErrors) {
                        ServerException se = (ServerException) optionsError;
                        error = ErrorMessages.describe(se);
                    } else if (subsErrors) {
                        ServerException se = (ServerException) subsError;
                        error = ErrorMessages.describe(se);
                    } else if (channelErrors) {
                        ServerException se = (ServerException) channelError;
                        error = ErrorMessages.describe(se);
                    }
                    optionsStatus.setText(error);
                    optionsList.clear();
                    return;
                }
                Vector channels = null;
                Vector missing = null;
                if (subscriptionItems != null && subscriptionItems.length > 0) {
                    int count = subscriptionItems.length;
                    for (int i = 0; i < count; i++) {
                        SubscriptionItem subscriptionItem = subscriptionItems[i];
                        String code = subscriptionItem.code;
                        ChannelInfo info = getChannelInfo(code);
                        if (info == null) {
                            if (missing == null) {
                                missing = new Vector();
                            }
                            missing.addElement(code);
                        }
                    }
                }
                // Info for subscribed codes that are not cached is requested once per visit, and
                // this method runs again when it arrives.
                if (missing != null && missing.size() > 0 && !infoRequested) {
                    infoRequested = true;
                    String[] codes = new String[missing.size()];
                    missing.copyInto(codes);
                    infoLoaded = false;
                    channelError = null;
                    backend.requestChannelInfo(codes, this, null);
                    return;
                }
                if (subscriptionItems != null && subscriptionItems.length > 0) {
                    int count = subscriptionItems.length;
                    channels = new Vector();
                    for (int i = 0; i < count; i++) {
                        SubscriptionItem subItem;
                        ChannelInfo info = getChannelInfo((subItem = subscriptionItems[i]).code);
                        // Lists only subscriptions of type "normal" whose info is cached and not
                        // hidden.
                        if (subItem.type.equals("normal") && info != null && !info.item.hidden) {
                            channels.addElement(info.item.name);
                        }
                    }
                }
                // Active subscriptions add the unsubscribe button and focus it; otherwise the
                // no-subscriptions text is shown.
                if (channels != null && channels.size() > 0) {
                    optionsStatus.setText(Constants.activeSubscriptionsText);
                    String[] names = new String[channels.size()];
                    channels.copyInto(names);
                    optionsList.setOptions(names, null);
                    Container container = optionsScreen.getContent();
                    container.add(optionsButton);
                    optionsScreen.setFocus(optionsButton);
                    return;
                }
                optionsStatus.setText(Constants.noSubscriptionsText);
                optionsList.clear();
            }
        }
    }

    private ChannelInfo getChannelInfo(String code) {
        return (ChannelInfo) channelInfo.get(code);
    }

    public final void onChannelInfo(JsonHolder result, ChannelInfoRequest request) {
        // Requests with codes are the info stage and those with null codes the subscription stage;
        // each reply or error completes only its own flag.
        if (request.codes != null) {
            infoLoaded = true;
            channelError = null;
        } else {
            subsLoaded = true;
            subsError = null;
        }
        if (result.url != null) {
            subscriptionUrl = result.url;
        }
        if (result.channels != null) {
            int count = result.channels.length;
            for (int i = 0; i < count; i++) {
                ChannelInfo info;
                ManageItem manageItem;
                // Entries without a code are skipped. Codes are trimmed and replace any earlier
                // entry.
                if ((manageItem = (info = result.channels[i]).item).code != null && manageItem.code.length() > 0) {
                    String key = manageItem.code.trim();
                    if (channelInfo.containsKey(key)) {
                        channelInfo.remove(key);
                    }
                    channelInfo.put(key, info);
                }
            }
        }
        ListScreen current = navigator.screen;
        // The options screen takes any reply; the premium screen takes only the info reply for the
        // first requested code.
        if (current == optionsScreen) {
            updateOptionsScreen();
            return;
        }
        // The subs-stage request (null codes) is not the premium screen's.
        if (current == premiumScreen && request.codes != null) {
            showChannelInfo(request.codes[0]);
        }
    }

    private String getPurchaseUrl(String code) {
        String url = null;
        ChannelInfo info;
        // Needs cached info with a URL. The device parameter is joined with "&" when the URL
        // already has a query, for example "buy?c=7" becomes "buy?c=7&mobiDevice=" plus the id,
        // and "buy" becomes "buy?mobiDevice=" plus the id.
        if (code != null && (info = getChannelInfo(code)) != null && info.url != null) {
            String base;
            if ((base = info.url.trim()).indexOf('?') != -1) {
                url = base + "&mobiDevice=" + Settings.deviceId;
            } else {
                url = base + "?mobiDevice=" + Settings.deviceId;
            }
        }
        return url;
    }

    public final void onChannelInfoError(Exception ex, ChannelInfoRequest request) {
        if (request.codes != null) {
            infoLoaded = true;
            channelError = ex;
        } else {
            subsLoaded = true;
            subsError = ex;
        }
        ListScreen current = navigator.screen;
        if (current == optionsScreen) {
            updateOptionsScreen();
            return;
        }
        // The subs-stage request (null codes) is not the premium screen's.
        if (current == premiumScreen && request.codes != null) {
            showChannelInfo(request.codes[0]);
        }
    }

    public final void onSubscriptions(SubscriptionReply event) {
        subscriptionItems = null;
        // Completes the subscriptions stage with its items and no error.
        subscriptionItems = event.items;
        channelsLoaded = true;
        optionsError = null;
        updateOptionsScreen();
    }

    public final void onSubscriptionsError(Exception error) {
        // Completes the stage with no items; updateOptionsScreen reports a server error.
        subscriptionItems = null;
        channelsLoaded = true;
        optionsError = error;
        updateOptionsScreen();
    }

    public final void onCancelled(CancelReply event) {
        String message = Constants.confirmationTitle + "\n\n" + Constants.cancelledLabel + ": " + event.name;
        // Subscription changes reset the view session when their result is shown, so the guide
        // reloads fresh data.
        showResult(message, Constants.subscriptionsTitle, null, Constants.okCmd, true);
    }

    public final void onSubscriptionChangeFailed() {
        showNotice(Constants.changeFailedText, Constants.subscriptionsTitle);
    }

    public final void onSubscribed(SubscribeReply event) {
        String message = Constants.confirmationTitle + "\n\n" + Constants.subscribedLabel + ": " + event.name;
        showResult(message, Constants.subscriptionsTitle, null, Constants.okCmd, true);
    }

    public final void onSubscriptionError() {
        showResult(Constants.requestFailedText, Constants.subscriptionsTitle, null, Constants.okCmd, true);
    }

    public final void onManageItems(ManageReply event) {
        manageItems = null;
        manageItems = event.items;
        // A reply that arrives after the user went back is ignored; an empty reply shows a
        // no-subscriptions result.
        if (!skipNextBack) {
            if (manageItems == null || manageItems.length == 0) {
                showResult(Constants.noSubscriptionsText, Constants.subscriptionsTitle, null, Constants.backCmd,
                        false);
                return;
            }
            hasManageItems = true;
            // The screen is built once, on the first non-empty reply; its options follow each reply.
            if (manageSubsScreen == null && hasManageItems) {
                CommandMenu menu = createMenu(Constants.menuCmd,
                        new String[]{Constants.guideCmd, Constants.backCmd, Constants.exitCmd}, Constants.selectCmd,
                        null, true);
                Container header = createHeaderBar(Constants.subscriptionsTitle, Settings.titleFontSpec);
                manageSubsScreen = new ListScreen(header, getGradientBackground(), menu, 0, 0);
                manageSubsScreen.setName("ManageSubs");
                Container container = manageSubsScreen.getContent();
                Container arrowContainer = Container.create(Settings.contentStyle);
                container.add(arrowContainer);
                arrowContainer.add(new Spacer(-1));
                subsOptions.setAnchor(Bounds.HCENTER);
                subsOptions.columns = 1;
                subsOptions.setFonts(font, font);
                subsOptions.setTextColor(Settings.listTextColor);
                subsOptions.setHighlightColor(Settings.listHighlightColor);
                subsOptions.setListener(this);
                subsOptions.setSelectionHandler(new SubsSelectionHandler(this));
                arrowContainer.add(subsOptions);
                arrowContainer.add(new Spacer(-1));
                manageSubsScreen.setScreenSize(navigator.getWidth(), navigator.getHeight());
            }
            // Options are rebuilt on every reply and skip items without a name, so the select
            // command must skip the same items.
            subsOptions.clear();
            if (manageItems != null && manageItems.length > 0) {
                int count = manageItems.length;
                for (int i = 0; i < count; i++) {
                    ManageItem item = manageItems[i];
                    String text;
                    if ((text = item.name) != null) {
                        subsOptions.addOption(text, text);
                    }
                }
            } else if (Config.smsPurchase) {
                showNotice(Constants.noSmsSubscriptionsText, Constants.subscriptionsTitle);
            } else {
                showNotice(Constants.noSubscriptionsText, Constants.subscriptionsTitle);
            }
            // Shown without a history push.
            navigator.show(manageSubsScreen);
        }
    }

    public final void onManageError() {
        showNotice(Constants.requestFailedText, Constants.manageErrorTitle);
    }

    final void reload() {
        // The reloading screen is shown only for a reload after a purchase; the state below is
        // reset in every case.
        if (reloadRequired) {
            if (reloadingScreen == null) {
                CommandMenu menu = createMenu(Constants.exitCmd, (String[]) null, (String) null, (String[]) null,
                        false);
                reloadingScreen = new ListScreen(this, navigator, Images.load("header_blank.png", 0),
                        getGradientBackground(), menu, Settings.contentStyle);
                reloadingScreen.setName("Reloading");
                Container container = reloadingScreen.getContent();
                Container arrowContainer = Container.create(Settings.contentStyle);
                container.add(arrowContainer);
                TextItem warning;
                (warning = new TextItem(Constants.reloadingText, font)).setAlignment(9);
                arrowContainer.add(warning);
                reloadingScreen.setScreenSize(navigator.getWidth(), navigator.getHeight());
            }
            navigator.show(reloadingScreen);
        }
        reloadRequired = false;
        sessionReady = false;
        dataLoaded = false;
        forceStart = false;
        backStack.removeAllElements();
        // Replacing an existing session stops its events and marks the next startup for a refresh.
        if (viewSession != null) {
            viewSession.removeListener(this);
            viewSession = null;
            refreshNeeded = true;
        }
        // The new session uses the tracked service, and the playlist follows it. The channel
        // request answers through onValue.
        viewSession = new ViewSession(cancellable, "mobile");
        viewSession.addListener(this);
        if (playlist != null) {
            playlist.setSession(viewSession);
        }
        backend.requestChannels((ValueListener) this, (Object) null);
    }

    public final Picture getGradientBackground() {
        if (gradientBackground == null) {
            gradientBackground = Images.loadScaled("subs_gradient.png", navigator.getWidth(), navigator.getHeight());
        }
        return gradientBackground;
    }

    public final void onPlaybackRetry() {
        // The first retry before startup completes the startup in player mode.
        if (!dataLoaded) {
            dataLoaded = true;
            forceStart = false;
            handleStartupComplete();
        }
        // Counts failures since the last start; for example, the fourth retry makes retryCount 4 >
        // 3 and ends the app.
        if (++retryCount > 3) {
            showFatalAlert(Strings.format(Constants.playbackFailedFormat, new String[]{Settings.appName}),
                    (String) null, (Interactive) null);
        }
    }

    public final boolean onMainScreenReady(MainScreen mainScreen) {
        // The first call completes startup in guide mode and reports false until both startup
        // halves are done.
        if (!dataLoaded) {
            dataLoaded = true;
            forceStart = true;
            if (!handleStartupComplete()) {
                return false;
            }
        }
        // Also reports false when the main screen is neither shown nor current.
        if (!mainScreen.isShown() && getCurrentScreen() != mainScreen) {
            return false;
        }
        return true;
    }

    public final void saveLastViewed(String channel) {
        storage.put("app_lastviewed", channel);
        try {
            // A failed save is ignored.
            storage.save();
            return;
        } catch (IOException ioe) {
            return;
        }
    }

    private void playProgram(int programId, boolean fade) {
        mainScreen.playProgram(programId);
        CommandMenu commandMenu;
        (commandMenu = mainScreen.getMenu()).setRight(Constants.backCmd, null);
        if (!commandMenu.hasCommand(Constants.guideCmd)) {
            commandMenu.addCommand(CommandMenu.LEFT, Constants.guideCmd, 0, Constants.guideCmd);
        }
        mainScreen.refreshCommands();
        showMain(true, true);
        if (featureSchedule != null) {
            featureSchedule.setChannel(programId);
        }
    }

    public final void onPlaybackFailed() {
        if (externalProgress != null) {
            externalProgress.setText((String) null);
        }
        // A failure closes the current program's playback record as a failure.
        closePlaybackStats(mainScreen.getCurrentProgram(), "failure");
        updateSoftKeys(getCurrentScreen());
        getCurrentScreen().hideBusy();
    }

    public final void onPlaybackUpdate() {
        updateSoftKeys(getCurrentScreen());
    }

    public final void onPlaybackStarted() {
        Broadcast b = getMainScreen().getBroadcast();
        PlaybackKey streamId;
        StatRecord stats;
        // The playback record for this channel, when one exists, is marked in progress with the
        // start time.
        if ((streamId = findPlaybackKey(b)) != null && (stats = (StatRecord) pendingStats.get(streamId)) != null) {
            stats.playbackStartTime = System.currentTimeMillis();
            stats.status = "in_progress";
            StatsLogger.log(stats, null);
        }
        // A successful start resets the failure count used by onPlaybackRetry.
        retryCount = 0;
        if (Config.externalProgressEnabled) {
            // External now-playing text is shown only for a live broadcast on an active external
            // display; otherwise it is cleared.
            if (externalDisplayShown && isExternalActive() && b.live) {
                updateExternalProgress();
                getCurrentScreen().hideBusy();
                updateSoftKeys(getCurrentScreen());
                return;
            }
            if (externalProgress != null) {
                externalProgress.setText((String) null);
            }
        }
        getCurrentScreen().hideBusy();
        updateSoftKeys(getCurrentScreen());
    }

    private boolean isExternalActive() {
        if (mainScreen != null && mainScreen.isExternalOutput()) {
            return true;
        }
        return false;
    }

    public final void onPlaybackStopped() {
        if (mainScreen != null) {
            Broadcast b = mainScreen.getBroadcast();
            // A stop closes the broadcast's record as a success only when the broadcast is not the
            // current program.
            if (b != mainScreen.getCurrentProgram()) {
                closePlaybackStats(b, "success");
            }
            if (externalProgress != null) {
                externalProgress.setText((String) null);
            }
        }
        updateSoftKeys(getCurrentScreen());
    }

    public final void onPaused() {
        paused = true;
        updateSoftKeys(getCurrentScreen());
    }

    public final void onResumed() {
        paused = false;
        updateSoftKeys(getCurrentScreen());
    }

    private void closePlaybackStats(Broadcast b, String reason) {
        PlaybackKey streamId;
        if ((streamId = findPlaybackKey(b)) == null) {
            return;
        }
        StatRecord stats;
        // Records close only once: after logging, the entry is removed.
        if ((stats = (StatRecord) pendingStats.get(streamId)) == null) {
            return;
        }
        stats.playbackEndTime = System.currentTimeMillis();
        stats.status = reason;
        StatsLogger.log(stats, null);
        pendingStats.remove(streamId);
    }

    private PlaybackKey findPlaybackKey(Broadcast broadcast) {
        int channelId;
        // Scans the keys in order and returns the first PlaybackKey with the broadcast's channel
        // id; an id of -1 never matches.
        if (broadcast != null && (channelId = broadcast.getId()) != -1) {
            Enumeration keys = pendingStats.keys();
            while (keys.hasMoreElements()) {
                Object key;
                PlaybackKey streamId;
                if ((key = keys.nextElement()) instanceof PlaybackKey
                        && (streamId = (PlaybackKey) key).channelId == channelId) {
                    return streamId;
                }
            }
        }
        return null;
    }

    public final void onPlaybackFinished() {
        updateSoftKeys(getCurrentScreen());
        closePlaybackStats(mainScreen.getBroadcast(), "success");
    }

    public final void onZoneUpdate(ZoneUpdate items, ProfileUpdate update) {
        ListScreen current = getCurrentScreen();
        MenuItem[] buttons = items.items;
        // Applies only while the main screen is current or has a broadcast, and only to the
        // program it shows.
        if (mainScreen != null && (mainScreen == current || mainScreen.getBroadcast() != null)) {
            Program p;
            int programId = (p = mainScreen == current ? mainScreen.getCurrentProgram() : mainScreen.getBroadcast())
                    == null ? 0 : p.getId();
            if (update.request.programId == programId) {
                boolean updated = false;
                if (lastProfileHolder != null) {
                    Profile p1 = lastProfileHolder.profile;
                    Profile p2 = update.request.profile;
                    // Null profile fields in both profiles are set to "" in place, so the
                    // comparison below cannot fail on null.
                    if (p1.provider == null) {
                        p1.provider = "";
                    }
                    if (p1.region == null) {
                        p1.region = "";
                    }
                    if (p1.language == null) {
                        p1.language = "";
                    }
                    if (p2.provider == null) {
                        p2.provider = "";
                    }
                    if (p2.region == null) {
                        p2.region = "";
                    }
                    if (p2.language == null) {
                        p2.language = "";
                    }
                    // Impressions are tracked again only when the program or any profile field
                    // changed since the last shown update.
                    if (lastProfileHolder.programId != update.request.programId || !p1.provider.equals(p2.provider)
                            || !p1.region.equals(p2.region) || !p1.language.equals(p2.language)) {
                        updated = true;
                    }
                } else {
                    updated = true;
                }
                // A different button set on the visible guide closes the old zone's records as
                // "timeout" first.
                if (activeZone != null && activeZone.items != buttons && mainScreen == current) {
                    closeZoneStats("timeout", (MenuItem) null);
                    activeZone = null;
                    showZone((ZoneSet) null);
                }
                if (buttons != null) {
                    ZoneSet zoneSet = new ZoneSet("", buttons);
                    // The buttons are displayed only on the current main screen with external
                    // output active; otherwise only the zone state and impressions update.
                    showZone(zoneSet, updated, mainScreen == current && isExternalActive());
                    activeZone = zoneSet;
                    lastProfileHolder = update.request;
                }
            }
        }
    }

    public final void onMessageFailed(Connection connection, Object action, Exception error) {
        String[] parameters = (String[]) action;
        // The first parameter is the message code and the second the message, in the order
        // sendMessage packed them.
        Analytics.logError(parameters[0], parameters[1], "Generic");
    }

    public final void onMessageSent(Connection connection, Object action, Object payload) {
    }

    private void setMuted(boolean enabled) {
        // Mutes the player, swaps the current menu's mute command for unmute or back, and keeps
        // the main screen in step.
        navigator.context.player.setMuted(enabled);
        String on;
        String off;
        if (enabled) {
            on = Constants.muteCmd;
            off = Constants.unmuteCmd;
        } else {
            on = Constants.unmuteCmd;
            off = Constants.muteCmd;
        }
        getCurrentScreen().getMenu().replaceCommand(on, off);
        if (mainScreen != null) {
            mainScreen.setMuted(enabled);
        }
    }

    private void setAlternateMode(boolean on) {
        if (on) {
            // Activating or deactivating the player is followed by the matching command swap on
            // every built screen.
            navigator.context.player.activate();
        } else {
            navigator.context.player.deactivate();
        }
        updateModeCommands(on);
    }

    private static boolean hasMuteCommand(ListScreen screen) {
        CommandMenu menu;
        if (!(menu = screen.getMenu()).hasCommand(Constants.unmuteCmd) && !menu.hasCommand(Constants.muteCmd)) {
            return false;
        }
        return true;
    }

    private void updateSoftKeys(ListScreen screen) {
        if (mainScreen != null && navigator != null) {
            // External-output menus apply only while external output is active and the alternate
            // mode is off. The output command also needs playback not paused and the main screen
            // current but not shown.
            boolean externalMenu = isExternalActive() && !navigator.isAlternateMode();
            boolean showMute = externalMenu && (mainScreen.isShown() || screen == mainScreen);
            boolean showOutput = !paused && externalMenu && !mainScreen.isShown() && screen == mainScreen;
            boolean muted = navigator.isMuted();
            if (screen != null && !Config.simpleMode) {
                if (showMute) {
                    String softKey;
                    if (muted) {
                        softKey = Constants.unmuteCmd;
                    } else {
                        softKey = Constants.muteCmd;
                    }
                    // Adds a mute or unmute command if missing, or swaps the existing one to match
                    // the mute state. In simple mode these commands are left alone.
                    if (!hasMuteCommand(screen)) {
                        screen.getMenu().addCommand(CommandMenu.LEFT, softKey, 0, softKey);
                    } else {
                        CommandMenu menu = screen.getMenu();
                        String existing;
                        if (menu.hasCommand(Constants.unmuteCmd)) {
                            existing = Constants.unmuteCmd;
                        } else {
                            existing = Constants.muteCmd;
                        }
                        screen.getMenu().replaceCommand(existing, softKey);
                    }
                } else {
                    screen.getMenu().removeCommand(CommandMenu.LEFT, Constants.unmuteCmd);
                    screen.getMenu().removeCommand(CommandMenu.LEFT, Constants.muteCmd);
                }
            }
            if (screen != null && Config.externalOutputMenu) {
                if (showOutput) {
                    screen.getMenu().addCommand(CommandMenu.LEFT, Constants.externalOutputCmd, 0,
                            Constants.externalOutputCmd);
                } else {
                    screen.getMenu().removeCommand(CommandMenu.LEFT, Constants.externalOutputCmd);
                }
            }
            // Soft keys are redrawn after the changes.
            screen.updateCommands();
            screen.repaint();
        }
    }

    private void updateModeCommands(boolean alternateMode) {
        String on;
        String off;
        if (alternateMode) {
            on = Constants.modeOnCmd;
            off = Constants.modeOffCmd;
        } else {
            on = Constants.modeOffCmd;
            off = Constants.modeOnCmd;
        }
        if (playerScreen != null) {
            // Each built screen swaps the on-state command for the off-state one; the main screen
            // also records the mode.
            playerScreen.commandMenu.replaceCommand(on, off);
        }
        if (mainScreen != null) {
            mainScreen.getMenu().replaceCommand(on, off);
            mainScreen.setAlternateMode(alternateMode);
        }
        if (optionsScreen != null) {
            optionsScreen.getMenu().replaceCommand(on, off);
        }
        if (settingsScreen != null) {
            settingsScreen.getMenu().replaceCommand(on, off);
        }
    }

    public final void onNetworkChanged(int networkType, boolean available) {
        // A network change always unmutes.
        if (navigator.isMuted()) {
            setMuted(false);
        }
    }

    public final void onNetworkLost() {
    }

    public final void onNetworkRestored() {
    }

    public final void onRecordError(StoreException error, Class storeClass, String recordId, Object state) {
    }

    public final void onRecordLoaded(StoreRecord record, Class storeClass, String recordId, Object state) {
    }

    public final void onIdle() {
    }

    /**
     * Static accessors for the given app's zone state, navigator and history-free showing.
     */
    static ZoneSet activeZoneOf(GuideApp app) {
        return app.activeZone;
    }

    static boolean externalActiveOf(GuideApp app) {
        return app.isExternalActive();
    }

    static Bounds zoneContainerOf(GuideApp app) {
        return app.zoneContainer;
    }

    static Bounds setZoneContainer(GuideApp app, Bounds zoneContainer) {
        app.zoneContainer = zoneContainer;
        return zoneContainer;
    }

    static void showWithoutHistory(GuideApp app, ListScreen screen) {
        app.showScreen(screen, false);
    }

    static Navigator navigatorOf(GuideApp app) {
        return app.navigator;
    }

    static Navigator getNavigator(GuideApp app) {
        return app.navigator;
    }
}
