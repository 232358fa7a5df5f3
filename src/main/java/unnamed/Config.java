package unnamed;

/**
 * Build-time switches of this edition of the client.
 */
final class Config {

    /** The terms screen comes first until the terms are accepted. */
    static boolean showStartupTerms = true;

    // Startup and lifecycle
    static boolean keepRunning = false;
    static boolean keepRunningAfterRequest = false;
    static boolean confirmPlatformRequests = false;
    static int mainLayout = 0;

    // Screens and menus
    static boolean simpleMode = false;
    static boolean extrasEnabled = true;
    static boolean showSupportContact = false;
    static boolean showTrialHelp = false;
    static boolean showWatchButton = false;
    static boolean headerInline = false;
    static boolean hideZonesWhenBusy = false;

    // Purchases
    static boolean smsPurchase = false;
    static String defaultPurchaseCode = null;

    // Playback and output
    static boolean volumeKeys = true;
    static boolean volumeControl = true;
    static boolean muteOnBackground = false;
    static boolean resumeOnToggle = false;
    static boolean externalProgressEnabled = false;
    static boolean externalOutputMenu = false;

    private Config() {
    }
}
