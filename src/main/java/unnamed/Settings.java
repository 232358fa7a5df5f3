/*
 * Holds the deployment settings as static fields shared by the package. load fills them from the
 * application descriptor. RecordStores.open calls setStored for each saved pair, which fills the
 * stored fields and also overrides userId. If load runs after the store is opened, the
 * descriptor's userId replaces the stored one, even when it is null. After load, an absent string
 * is null and an absent boolean is false, while an absent int keeps its earlier value.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Deployment settings. Each value comes from the JAD attribute of the same name; the stored
 * values come from the settings record store.
 */
final class Settings {

    // Application and server
    static String appName;
    static String applicationId;
    static String serverUrl;
    static String serverPath;
    static String secureHost;
    static String securePath;
    static String protocolVersion;
    static int fallbackMode;
    static boolean plainFallback;
    static String sessionOptions;
    static String mediaType;
    static String startChannel;
    static String extrasDocument;

    // Identities
    static String userId;
    static String customerId;
    static String vidId;
    static String vuidId;
    static String releaseId;
    static String deviceId;

    // Values saved in the record store by an earlier run
    static String storedReleaseId;
    static String storedServerUrl;
    static String storedVidId;
    static boolean termsAccepted;
    static String zipCode;

    // Service kind
    static boolean termsOnly;
    static boolean freeService;
    static boolean subscriptionService;
    static boolean unmetered;
    static String supportContact;
    static String trialSupportContact;

    // Statistics
    static int statsQueueSize;
    static int trackerInterval;

    // Look
    static boolean altLayout;
    static int transitionDelay;
    /**
     * Colour ints, usually written in hex in the descriptor; see intValue for the accepted forms.
     */
    static int backgroundColor;
    static int foregroundColor;
    static int highlightColor;
    static int listTextColor;
    static int listHighlightColor;
    static int menuColor;
    static int contentStyle;
    static int trialWarningStyle;
    static int zoneButtonY;
    static int margin;
    static String baseFontSpec;
    static String boldFontSpec;
    static String smallFontSpec;
    static String titleFontSpec;
    static String buttonFontSpec;
    static String fontName;

    // Keys and touch input
    static int volumeUpKey;
    static int volumeDownKey;
    static boolean checkFlip;
    static int flipKey;
    static boolean touchMode;
    static int buttonStyle;
    static int buttonSpacing;

    /**
     * No instances; all state is static.
     */
    private Settings() {
    }

    /**
     * Reads the settings from the application descriptor. An absent int keeps its value; a
     * boolean holds only for "true".
     */
    static void load(MIDlet midlet) {
        // getAppProperty returns null for an absent attribute, so each string setting becomes null
        // instead of keeping an earlier value.
        appName = midlet.getAppProperty("appName");
        applicationId = midlet.getAppProperty("applicationId");
        serverUrl = midlet.getAppProperty("serverUrl");
        serverPath = midlet.getAppProperty("serverPath");
        secureHost = midlet.getAppProperty("secureHost");
        securePath = midlet.getAppProperty("securePath");
        protocolVersion = midlet.getAppProperty("protocolVersion");
        // An absent attribute keeps the current value. A present but malformed one throws
        // NumberFormatException out of load, which leaves the fields after it unread.
        fallbackMode = intValue(midlet, "fallbackMode", fallbackMode);
        // Only the exact string "true" counts, so "TRUE" or "yes" give false, and an absent
        // attribute also resets the flag to false.
        plainFallback = "true".equals(midlet.getAppProperty("plainFallback"));
        sessionOptions = midlet.getAppProperty("sessionOptions");
        mediaType = midlet.getAppProperty("mediaType");
        startChannel = midlet.getAppProperty("startChannel");
        extrasDocument = midlet.getAppProperty("extrasDocument");

        // setStored can replace this value when a stored userId exists and the store is opened
        // after load.
        userId = midlet.getAppProperty("userId");
        customerId = midlet.getAppProperty("customerId");
        vidId = midlet.getAppProperty("vidId");
        vuidId = midlet.getAppProperty("vuidId");
        releaseId = midlet.getAppProperty("releaseId");
        deviceId = midlet.getAppProperty("deviceId");

        termsOnly = "true".equals(midlet.getAppProperty("termsOnly"));
        freeService = "true".equals(midlet.getAppProperty("freeService"));
        subscriptionService = "true".equals(midlet.getAppProperty("subscriptionService"));
        unmetered = "true".equals(midlet.getAppProperty("unmetered"));
        supportContact = midlet.getAppProperty("supportContact");
        trialSupportContact = midlet.getAppProperty("trialSupportContact");

        statsQueueSize = intValue(midlet, "statsQueueSize", statsQueueSize);
        trackerInterval = intValue(midlet, "trackerInterval", trackerInterval);

        altLayout = "true".equals(midlet.getAppProperty("altLayout"));
        transitionDelay = intValue(midlet, "transitionDelay", transitionDelay);
        backgroundColor = intValue(midlet, "backgroundColor", backgroundColor);
        foregroundColor = intValue(midlet, "foregroundColor", foregroundColor);
        highlightColor = intValue(midlet, "highlightColor", highlightColor);
        listTextColor = intValue(midlet, "listTextColor", listTextColor);
        listHighlightColor = intValue(midlet, "listHighlightColor", listHighlightColor);
        menuColor = intValue(midlet, "menuColor", menuColor);
        contentStyle = intValue(midlet, "contentStyle", contentStyle);
        trialWarningStyle = intValue(midlet, "trialWarningStyle", trialWarningStyle);
        zoneButtonY = intValue(midlet, "zoneButtonY", zoneButtonY);
        margin = intValue(midlet, "margin", margin);
        baseFontSpec = midlet.getAppProperty("baseFontSpec");
        boldFontSpec = midlet.getAppProperty("boldFontSpec");
        smallFontSpec = midlet.getAppProperty("smallFontSpec");
        titleFontSpec = midlet.getAppProperty("titleFontSpec");
        buttonFontSpec = midlet.getAppProperty("buttonFontSpec");
        fontName = midlet.getAppProperty("fontName");

        volumeUpKey = intValue(midlet, "volumeUpKey", volumeUpKey);
        volumeDownKey = intValue(midlet, "volumeDownKey", volumeDownKey);
        checkFlip = "true".equals(midlet.getAppProperty("checkFlip"));
        flipKey = intValue(midlet, "flipKey", flipKey);
        touchMode = "true".equals(midlet.getAppProperty("touchMode"));
        buttonStyle = intValue(midlet, "buttonStyle", buttonStyle);
        buttonSpacing = intValue(midlet, "buttonSpacing", buttonSpacing);
    }

    /**
     * Takes one value saved by an earlier run. Keys that are not settings are left alone.
     */
    static void setStored(String key, String value) {
        // Keys are matched exactly and unknown keys are ignored. A key read twice simply
        // overwrites its field, so the last record wins.
        if ("releaseId".equals(key)) {
            storedReleaseId = value;
        } else if ("serverUrl".equals(key)) {
            storedServerUrl = value;
        } else if ("vidId".equals(key)) {
            storedVidId = value;
        } else if ("termsAccepted".equals(key)) {
            // Any stored value other than exactly "true" clears the flag.
            termsAccepted = "true".equals(value);
        } else if ("userId".equals(key)) {
            // Unlike the other keys, this one overwrites a descriptor field rather than a stored
            // copy.
            userId = value;
        } else if ("zipCode".equals(key)) {
            zipCode = value;
        }
    }

    /**
     * Decimal, or hexadecimal after "0x" or "#" (colours).
     */
    private static int intValue(MIDlet midlet, String name, int current) {
        String s = midlet.getAppProperty(name);
        if (s == null) {
            return current;
        }
        // Trimmed first, so spaces around the value in the descriptor don't break parsing.
        s = s.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) {
            // For example, "0xFF8000" gives 16744448. parseInt reads the digits as a signed
            // base-16 number, so values above 0x7FFFFFFF throw NumberFormatException.
            return Integer.parseInt(s.substring(2), 16);
        }
        if (s.startsWith("#")) {
            // "#" takes the same base-16 path, so "#0000FF" gives 255.
            return Integer.parseInt(s.substring(1), 16);
        }
        // Plain decimal, where a leading '-' is accepted, e.g. "-1".
        return Integer.parseInt(s);
    }
}
