/*
 * Holds the user-interface strings as static fields filled by load from a UTF-8 stream of
 * name=value lines. load cuts the character stream into lines, addLine parses each line into a
 * Hashtable, and only after the whole stream has been read are the fields copied out of that
 * table. Every field is null until load has run with a stream, and a name absent from the stream
 * leaves its field null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The user interface texts, read from /Dictionary.txt. Commands are compared by identity, so each
 * field holds the one instance read from the file.
 */
final class Constants {

    // Commands
    static String menuCmd;
    static String backCmd;
    static String okCmd;
    static String exitCmd;
    static String helpCmd;
    static String settingsCmd;
    static String guideCmd;
    static String buyCmd;
    static String laterCmd;
    static String selectCmd;
    static String confirmCmd;
    static String confirmShortCmd;
    static String previewCmd;
    static String subscribeCmd;
    static String unsubscribeCmd;
    static String watchCmd;
    static String extrasCmd;
    static String reloadCmd;
    static String eulaCmd;
    static String privacyCmd;
    static String muteCmd;
    static String unmuteCmd;
    static String modeOnCmd;
    static String modeOffCmd;
    static String externalOutputCmd;
    static String closeZoneCmd;
    static String stopCmd;

    // Titles
    static String subscriptionsTitle;
    static String purchaseTitle;
    static String confirmationTitle;
    static String manageErrorTitle;

    // Texts
    static String welcomeFormat;
    static String agreeText;
    static String startingText;
    static String startupErrorText;
    static String loadErrorText;
    static String shutdownText;
    static String reloadingText;
    static String notAvailableText;
    static String nowPlayingFormat;
    static String noProgramText;
    /** The guide's buttons */
    static String catchUpText;
    static String liveText;
    static String playbackFailedFormat;
    static String previewUnavailableText;
    static String purchaseUnavailableText;
    static String subscribeSentText;
    static String unsubscribeSentText;
    static String subscribedLabel;
    static String cancelledLabel;
    static String changeFailedText;
    static String requestFailedText;
    static String noSubscriptionUrlText;
    static String noSubscriptionsText;
    static String noSmsSubscriptionsText;
    static String loadingSubscriptionsText;
    static String activeSubscriptionsText;
    static String noChannelInfoText;
    static String noDescriptionText;
    static String trialWarningText;
    static String debugInfoFormat;

    // Help
    static String helpText;
    static String freeHelpText;
    static String subscriptionHelpText;
    static String helpCostText;
    static String helpUsageText;
    static String helpSupportFormat;
    static String helpVersionFormat;
    static String trialHelpText;
    static String trialCostText;
    static String trialUsageText;
    static String trialSupportFormat;
    static String trialVersionFormat;

    // Offers and input dialogs
    /** Offer entries with this key are not shown. */
    static String SKIP_LABEL;
    static String channelFilter;
    static String SUBMIT;
    static String DEFAULT_ACTION;
    static String LEFT_BUTTON;
    static String RIGHT_BUTTON;
    static String ARTIST_HEADER;
    static String ARTIST_LIST_TITLE;

    // Error messages; {0} is the error code
    static String ERROR_MSG_2000;
    static String ERROR_MSG_7000;
    static String ERROR_MSG_7100;
    static String ERROR_MSG_DEFAULT;
    static String SERVER_MSG_1;
    static String SERVER_MSG_2;
    static String SERVER_MSG_DEFAULT;

    /**
     * Only static members exist, so no instance is ever made.
     */
    private Constants() {
    }

    /**
     * Reads UTF-8 lines of the form name=value. Lines starting with '#' are comments, and "\n" in
     * a value stands for a line break. Without a stream every text stays null.
     */
    static void load(InputStream in) throws IOException {
        // A null stream returns at once and leaves every field as it was.
        if (in == null) {
            return;
        }
        // Names map to their unescaped values; a name that occurs twice keeps the later value,
        // because put replaces the earlier one.
        Hashtable t = new Hashtable();
        // UTF-8 is named explicitly so the platform's default encoding cannot change how non-ASCII
        // texts decode.
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        try {
            StringBuffer line = new StringBuffer();
            char[] buf = new char[512];
            int n;
            // The line buffer lives outside the read loop, so a line split across two
            // 512-character reads is joined before it is parsed.
            while ((n = reader.read(buf, 0, buf.length)) != -1) {
                for (int i = 0; i < n; i++) {
                    char c = buf[i];
                    // Only '\n' ends a line, and the '\n' itself is never stored.
                    if (c == '\n') {
                        addLine(t, line);
                        line.setLength(0);
                    } else if (c != '\r' && c != '\uFEFF') {
                        line.append(c);
                    }
                }
            }
            // The last line has no '\n' after it and would otherwise be lost; an empty buffer here
            // is skipped by addLine.
            addLine(t, line);
        } finally {
            reader.close();
        }

        // The fields are assigned only after reading finishes, so an IOException during reading
        // leaves them all untouched. Each later call replaces every field, setting to null any
        // name that the new stream lacks.
        menuCmd = (String) t.get("menuCmd");
        backCmd = (String) t.get("backCmd");
        okCmd = (String) t.get("okCmd");
        exitCmd = (String) t.get("exitCmd");
        helpCmd = (String) t.get("helpCmd");
        settingsCmd = (String) t.get("settingsCmd");
        guideCmd = (String) t.get("guideCmd");
        buyCmd = (String) t.get("buyCmd");
        laterCmd = (String) t.get("laterCmd");
        selectCmd = (String) t.get("selectCmd");
        confirmCmd = (String) t.get("confirmCmd");
        confirmShortCmd = (String) t.get("confirmShortCmd");
        previewCmd = (String) t.get("previewCmd");
        subscribeCmd = (String) t.get("subscribeCmd");
        unsubscribeCmd = (String) t.get("unsubscribeCmd");
        watchCmd = (String) t.get("watchCmd");
        extrasCmd = (String) t.get("extrasCmd");
        reloadCmd = (String) t.get("reloadCmd");
        eulaCmd = (String) t.get("eulaCmd");
        privacyCmd = (String) t.get("privacyCmd");
        muteCmd = (String) t.get("muteCmd");
        unmuteCmd = (String) t.get("unmuteCmd");
        modeOnCmd = (String) t.get("modeOnCmd");
        modeOffCmd = (String) t.get("modeOffCmd");
        externalOutputCmd = (String) t.get("externalOutputCmd");
        closeZoneCmd = (String) t.get("closeZoneCmd");
        stopCmd = (String) t.get("stopCmd");

        subscriptionsTitle = (String) t.get("subscriptionsTitle");
        purchaseTitle = (String) t.get("purchaseTitle");
        confirmationTitle = (String) t.get("confirmationTitle");
        manageErrorTitle = (String) t.get("manageErrorTitle");

        welcomeFormat = (String) t.get("welcomeFormat");
        agreeText = (String) t.get("agreeText");
        startingText = (String) t.get("startingText");
        startupErrorText = (String) t.get("startupErrorText");
        loadErrorText = (String) t.get("loadErrorText");
        shutdownText = (String) t.get("shutdownText");
        reloadingText = (String) t.get("reloadingText");
        notAvailableText = (String) t.get("notAvailableText");
        nowPlayingFormat = (String) t.get("nowPlayingFormat");
        noProgramText = (String) t.get("noProgramText");
        catchUpText = (String) t.get("catchUpText");
        liveText = (String) t.get("liveText");
        playbackFailedFormat = (String) t.get("playbackFailedFormat");
        previewUnavailableText = (String) t.get("previewUnavailableText");
        purchaseUnavailableText = (String) t.get("purchaseUnavailableText");
        subscribeSentText = (String) t.get("subscribeSentText");
        unsubscribeSentText = (String) t.get("unsubscribeSentText");
        subscribedLabel = (String) t.get("subscribedLabel");
        cancelledLabel = (String) t.get("cancelledLabel");
        changeFailedText = (String) t.get("changeFailedText");
        requestFailedText = (String) t.get("requestFailedText");
        noSubscriptionUrlText = (String) t.get("noSubscriptionUrlText");
        noSubscriptionsText = (String) t.get("noSubscriptionsText");
        noSmsSubscriptionsText = (String) t.get("noSmsSubscriptionsText");
        loadingSubscriptionsText = (String) t.get("loadingSubscriptionsText");
        activeSubscriptionsText = (String) t.get("activeSubscriptionsText");
        noChannelInfoText = (String) t.get("noChannelInfoText");
        noDescriptionText = (String) t.get("noDescriptionText");
        trialWarningText = (String) t.get("trialWarningText");
        debugInfoFormat = (String) t.get("debugInfoFormat");

        helpText = (String) t.get("helpText");
        freeHelpText = (String) t.get("freeHelpText");
        subscriptionHelpText = (String) t.get("subscriptionHelpText");
        helpCostText = (String) t.get("helpCostText");
        helpUsageText = (String) t.get("helpUsageText");
        helpSupportFormat = (String) t.get("helpSupportFormat");
        helpVersionFormat = (String) t.get("helpVersionFormat");
        trialHelpText = (String) t.get("trialHelpText");
        trialCostText = (String) t.get("trialCostText");
        trialUsageText = (String) t.get("trialUsageText");
        trialSupportFormat = (String) t.get("trialSupportFormat");
        trialVersionFormat = (String) t.get("trialVersionFormat");

        SKIP_LABEL = (String) t.get("SKIP_LABEL");
        channelFilter = (String) t.get("channelFilter");
        SUBMIT = (String) t.get("SUBMIT");
        DEFAULT_ACTION = (String) t.get("DEFAULT_ACTION");
        LEFT_BUTTON = (String) t.get("LEFT_BUTTON");
        RIGHT_BUTTON = (String) t.get("RIGHT_BUTTON");
        ARTIST_HEADER = (String) t.get("ARTIST_HEADER");
        ARTIST_LIST_TITLE = (String) t.get("ARTIST_LIST_TITLE");

        ERROR_MSG_2000 = (String) t.get("ERROR_MSG_2000");
        ERROR_MSG_7000 = (String) t.get("ERROR_MSG_7000");
        ERROR_MSG_7100 = (String) t.get("ERROR_MSG_7100");
        ERROR_MSG_DEFAULT = (String) t.get("ERROR_MSG_DEFAULT");
        SERVER_MSG_1 = (String) t.get("SERVER_MSG_1");
        SERVER_MSG_2 = (String) t.get("SERVER_MSG_2");
        SERVER_MSG_DEFAULT = (String) t.get("SERVER_MSG_DEFAULT");
    }

    /** Puts one name=value line into the table; blank and comment lines are skipped. */
    private static void addLine(Hashtable t, StringBuffer line) {
        String s = line.toString();
        int eq = s.indexOf('=');
        // eq <= 0 rejects both a line with no '=' (eq is -1) and one that starts with '=' (an
        // empty name). Only a '#' in the very first column marks a comment, so "  #x=y" is parsed
        // as a name.
        if (s.length() == 0 || s.charAt(0) == '#' || eq <= 0) {
            return;
        }
        // The value is taken exactly as written after the first '=', so further '=' signs and
        // leading or trailing spaces belong to it: "okCmd = OK" stores " OK".
        String value = s.substring(eq + 1);
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash becomes part of the value unless an 'n' follows it; "A\nB" yields A, a
            // line break, then B, and the escaped pair is skipped by advancing i once more.
            if (c == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'n') {
                sb.append('\n');
                i++;
            } else {
                sb.append(c);
            }
        }
        // Only the name is trimmed, so "okCmd =x" is stored under "okCmd".
        t.put(s.substring(0, eq).trim(), sb.toString());
    }
}
