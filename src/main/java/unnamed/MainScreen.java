package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The viewing screen: the title bar, the picture area over the splash picture with a line naming
 * the tuned program, the zone overlay, and the soft-key bar. It is tuned to a channel or a named
 * slot of a session, and it hands the player's events on to its ScreenCallback.
 * <p>
 * It is also the host of its ActivityKeyHandler: 'U'/'D' on the picture area focus the overlay
 * while something plays and schedule the "updateActivity" timer, which takes the focus away
 * again after six seconds without such a key.
 */
public class MainScreen extends ListScreen implements PlayerCallbacks {
    /** How long a play may take to start before it counts as failed, in milliseconds. */
    private static final long START_TIMEOUT = 20000L;
    /** How long buffering may last before the play counts as failed. */
    private static final long BUFFERING_TIMEOUT = 20000L;
    /** The wait before a failed play is tried again. */
    private static final long RETRY_DELAY = 2000L;
    /** How long the volume shows after a change. */
    private static final long VOLUME_TIME = 2000L;

    /** When an activity key was last pressed; -1 when unset. */
    public long lastActivityTime = -1L;
    public String programTitle;
    public String channelName;
    public String channelNumber;

    /** The view the activity keys focus: the zone overlay while one is shown. */
    Bounds focusTarget;
    /** The player showing this screen's program; null while nothing plays. */
    LoopingPlayer player;
    /** Schedules the activity update. */
    final Navigator navigator;

    final Backend backend;
    final Backend fallbackBackend;
    final ScreenTheme theme;
    /** True for TV, false for radio. */
    final boolean tv;

    private final GuideApp app;
    private ScreenCallback callback;
    private final ActivityKeyHandler activity;
    private final TextItem info;
    /** The background colour; -1 uses the colour of all screens. */
    private int backgroundColor = -1;

    private ViewSession session;
    /** The tuned channel id, or null when a slot is tuned. */
    private String channelId;
    /** The tuned slot name, or null when a channel is tuned. */
    private String slotName;
    /** The tuned position, once found in the session. */
    private ChannelSlot selection;
    /** The tuned program once it was found; a different one is played. */
    private Program known;
    /** The program in the player: playing, starting or waiting for a retry. */
    private Program playing;
    /** A program found while this screen was not shown; it plays when the screen is entered. */
    private Program pendingPlay;
    private Playlist playlist;
    /** The program last asked for with playProgram; 0 for none. */
    private int programId;
    /** The last play failed; it is tried again at retryAt. */
    private boolean failed;
    private long retryAt;
    /** When the starting play counts as failed; 0 while none is starting. */
    private long startDeadline;
    /** When the present buffering began; 0 while none. */
    private long bufferingSince;
    /** The player reported PAUSED; its next start is a resume. */
    private boolean paused;
    private boolean volumeShown;
    private Container overlay;
    private int[] tickers;
    private ZoneInputHandler handler;
    private Profile profile;
    private boolean muted;
    private boolean alternateMode;
    private ScheduleDebugView debugView;
    private boolean debugInfo;

    public MainScreen(GuideApp app, Navigator navigator, Picture titleBar, Picture splash, CommandMenu menu,
            GuideApp callback, Backend backend, Backend fallbackBackend, ScreenTheme theme, boolean tv,
            Font boldFont, Font smallFont) {
        super(app, navigator, titleBar, splash, menu);
        this.app = app;
        this.navigator = navigator;
        this.callback = callback;
        this.backend = backend;
        this.fallbackBackend = fallbackBackend;
        this.theme = theme;
        this.tv = tv;
        activity = new ActivityKeyHandler(this);
        activity.setAnchor(FILL);
        // not focusable, so the picture area is offered the keys the content leaves
        activity.setFocusable(false);
        info = new TextItem(null, boldFont);
        info.setAlignment(HCENTER);
        info.setAnchor(HCENTER);
        activity.add(info);
        getContent().add(activity);
    }

    public void setCallback(ScreenCallback callback) {
        this.callback = callback;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        repaint();
    }

    public void setHandler(ZoneInputHandler handler) {
        this.handler = handler;
    }

    /**
     * Takes in the tuned program's data and the commands. With retune, a channel or slot tuned
     * in a session is looked up again. While the player is loading, the shown screen gets the
     * busy indicator.
     */
    public void refresh(boolean retune, boolean relayout, ListScreen shown) {
        if (retune && (channelId != null || slotName != null)) {
            selection = null;
        }
        updateProgramData();
        if (relayout) {
            updateCommands();
        }
        if (isLoading()) {
            shown.showBusy();
        }
        repaint();
    }

    /** True while the player has been started and does not play yet. */
    public boolean isLoading() {
        return player != null && !player.isPlaying();
    }

    /** The tuned channel list and position, to go back to later. */
    public Snapshot getSnapshot() {
        ChannelSlot slot = findSelection();
        return new Snapshot(slot != null ? slot.getChannels() : null, slot);
    }

    /**
     * Goes back to the position of a snapshot made by getSnapshot. A snapshot made before the
     * position was known leaves the tuning as it is.
     */
    public void restoreState(Object state) {
        Snapshot snapshot = (Snapshot) state;
        if (snapshot.selection != null) {
            tune(null, null, null, snapshot.selection);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        repaint();
    }

    /** Takes in changed soft-key commands. */
    public void refreshCommands() {
        updateCommands();
        repaint();
    }

    /** True while this is the navigator's screen. */
    public boolean isShown() {
        return navigator.screen == this;
    }

    /**
     * Tunes to the channel with this id in the session. It is looked up when it is first needed,
     * so a session still loading is fine; its program plays once it is known.
     */
    public void tuneChannel(ViewSession session, String channelId) {
        tune(session, channelId, null, null);
    }

    /** Tunes to the channel filling this slot of the session, looked up as tuneChannel does. */
    public void tuneSlot(ViewSession session, String slotName) {
        tune(session, null, slotName, null);
    }

    /** The tuned broadcast, or null while it is not known (or the tuned item is no broadcast). */
    public Broadcast getCurrentProgram() {
        Program program = findProgram();
        return program instanceof Broadcast ? (Broadcast) program : null;
    }

    /** The broadcast in the player, or null while none plays. */
    public Broadcast getBroadcast() {
        return playing instanceof Broadcast ? (Broadcast) playing : null;
    }

    /** When the present break started; breaks belong to the playback work, so there is none. */
    public Long getBreakStart() {
        return null;
    }

    public boolean isOnBreak() {
        return false;
    }

    /** Tunes to the playlist's selected program. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        tune(null, null, null, new ChannelSlot(playlist.channels, playlist.selectedIndex));
    }

    /** Keeps the viewer profile for the stream request; it is always accepted. */
    public boolean setProfile(Profile profile) {
        this.profile = profile;
        return true;
    }

    public void stopPlayback() {
        stop();
    }

    /**
     * Stops the player; the program stays tuned.
     */
    public void stop() {
        pendingPlay = null;
        if (player != null) {
            player.halt();
            player = null;
            failed = false;
            startDeadline = 0L;
            bufferingSince = 0L;
            // the stopped program is still the player's broadcast while the app hears of it
            callback.onPlaybackStopped();
        }
        playing = null;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isStopped() {
        return player == null;
    }

    /**
     * Tunes to the channel with this id in the session and plays its program.
     */
    public void playProgram(int programId) {
        this.programId = programId;
        ChannelSlot slot = session != null ? session.findChannel(programId, true, false) : null;
        if (slot != null) {
            tune(null, null, null, slot);
        }
    }

    /** Shows the mute state with the volume; it stays shown while muted. */
    public void setMuted(boolean muted) {
        this.muted = muted;
        showVolume();
    }

    /** Shows the volume for a while ("volumeDisplay" timer). */
    void showVolume() {
        volumeShown = true;
        navigator.scheduleTimer("volumeDisplay", "volumeDisplay", VOLUME_TIME, 0L);
        repaint();
    }

    public void hideVolume() {
        volumeShown = false;
        repaint();
    }

    public void clearOverlay() {
        if (overlay != null) {
            activity.remove(overlay);
            overlay = null;
        }
        focusTarget = null;
    }

    /** Shows the zone's buttons over the picture; the activity keys focus them. */
    public void setOverlay(Container overlay) {
        clearOverlay();
        this.overlay = overlay;
        activity.add(overlay);
        focusTarget = overlay;
    }

    public void setTickers(int[] tickers) {
        this.tickers = tickers;
    }

    /** The picture never covers the whole screen: MicroEmulator plays no video. */
    public boolean isFullScreen() {
        return false;
    }

    public void setAlternateMode(boolean on) {
        alternateMode = on;
    }

    /** True while the program's stream goes out through the player (mute and zones apply). */
    public boolean isExternalOutput() {
        return player != null;
    }

    /** Notes an activity key press. */
    void touch() {
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Runs six seconds after an activity key: if no such key came since, the overlay loses the
     * focus.
     */
    public void updateActivity() {
        if (lastActivityTime != -1L && System.currentTimeMillis() - lastActivityTime >= 6000L) {
            lastActivityTime = -1L;
            activity.setFocus(null);
        }
    }

    /**
     * Takes the tuned program's title and channel into the info line ("programdata" timer). While
     * the session does not know the tuned channel yet, it looks again a second later; a program
     * found that is not the one known so far is played.
     */
    public void updateProgramData() {
        Program program = findProgram();
        // a channel the loaded session does not have is missing: nothing to wait for
        boolean missing = program == null && session != null && session.getChannelList().isLoaded();
        if (program == null && !missing && (channelId != null || slotName != null)) {
            navigator.scheduleTimer("programdata", "programdata", 1000L, 0L);
        }
        Entry entry = program != null && session != null ? session.entryOf(program) : null;
        programTitle = program != null ? program.getTitle() : null;
        channelName = entry != null ? entry.name : null;
        channelNumber = entry != null ? String.valueOf(entry.number) : null;
        StringBuffer text = new StringBuffer();
        if (program != null) {
            text.append(Strings.format(Constants.nowPlayingFormat, new String[]{orNotAvailable(programTitle),
                    orNotAvailable(channelName), orNotAvailable(channelNumber)}));
        } else if (missing) {
            text.append(Constants.noProgramText);
        }
        if (debugInfo) {
            text.append("\nchannel=").append(channelId).append(" slot=").append(slotName)
                    .append(" program=").append(programId).append(" playing=").append(isPlaying());
        }
        info.setText(text.toString());
        repaint();
        if (program != null && program != known) {
            known = program;
            startProgram(program);
        } else if (missing) {
            // the start-up completes all the same, on a screen without a program
            callback.onMainScreenReady(this);
        }
    }

    private static String orNotAvailable(String value) {
        return value != null ? value : Constants.notAvailableText;
    }

    /** Shows or hides the tuning and player state under the info line. */
    public void showDebugInfo() {
        debugInfo = !debugInfo;
        updateProgramData();
    }

    /** Shows the schedule view over the picture, in place of an earlier one. */
    public void showDebug(ScheduleDebugView view) {
        if (debugView != null) {
            activity.remove(debugView);
        }
        debugView = view;
        activity.add(view);
    }

    /**
     * A background colour set here is used in place of the colour of all screens. The volume
     * shows over the picture for a while after a change, and while muted.
     */
    public void paint(Graphics g) {
        if (backgroundColor == -1) {
            super.paint(g);
        } else {
            int shared = ListScreen.backgroundColor;
            ListScreen.backgroundColor = backgroundColor;
            try {
                super.paint(g);
            } finally {
                ListScreen.backgroundColor = shared;
            }
        }
        if (volumeShown || muted) {
            paintVolume(g);
        }
    }

    /** Ten bars rising to the right, lit up to the volume, crossed out while muted. */
    private void paintVolume(Graphics g) {
        int barWidth = 6;
        int x0 = x + (width - 10 * barWidth) / 2;
        int bottom = y + height - (bar != null ? bar.height : 0) - 8;
        int lit = (navigator.getVolume() + 5) / 10;
        for (int i = 0; i < 10; i++) {
            int h = 4 + 2 * i;
            g.setColor(i < lit ? ListScreen.highlightColor : ListScreen.foregroundColor);
            if (i < lit) {
                g.fillRect(x0 + i * barWidth, bottom - h, barWidth - 2, h);
            } else {
                g.drawRect(x0 + i * barWidth, bottom - h, barWidth - 3, h - 1);
            }
        }
        if (muted) {
            g.setColor(ListScreen.foregroundColor);
            g.drawLine(x0 - 2, bottom - 24, x0 + 10 * barWidth, bottom);
            g.drawLine(x0 - 2, bottom, x0 + 10 * barWidth, bottom - 24);
        }
    }

    /** A program found while the screen was elsewhere plays now. */
    public void onEnter() {
        super.onEnter();
        Program program = pendingPlay;
        pendingPlay = null;
        if (program != null && program == known) {
            play(program);
        }
    }

    public void onStarted() {
        if (player == null) {
            return;
        }
        startDeadline = 0L;
        // a play continued after a pause is resumed, and started all the same
        if (paused) {
            paused = false;
            callback.onResumed();
        }
        callback.onPlaybackStarted();
        repaint();
    }

    public void onEndOfMedia() {
        if (player == null) {
            return;
        }
        player = null;
        callback.onPlaybackFinished();
        playing = null;
    }

    /**
     * The play failed: the app hears of it and of the retry, and, unless that retry was one too
     * many and ended the app, the program is tried again after a while.
     */
    public void onError() {
        if (player == null || failed) {
            return;
        }
        failed = true;
        startDeadline = 0L;
        bufferingSince = 0L;
        callback.onPlaybackFailed();
        retryAt = System.currentTimeMillis() + RETRY_DELAY;
        callback.onPlaybackRetry();
        if (!app.active) {
            player.halt();
            player = null;
            playing = null;
            return;
        }
        navigator.createHandle("checkPlayerStarted", RETRY_DELAY, this);
    }

    public void onBufferingStarted() {
        bufferingSince = System.currentTimeMillis();
        navigator.createHandle("checkPlayerBuffering", BUFFERING_TIMEOUT, this);
        callback.onPlaybackUpdate();
    }

    public void onBufferingEnded() {
        bufferingSince = 0L;
        callback.onPlaybackUpdate();
    }

    public void onResumeFailed() {
        onError();
    }

    public void onPaused() {
        paused = true;
        startDeadline = 0L;
        callback.onPaused();
    }

    public void onMediaStarted() {
        callback.onPlaybackUpdate();
    }

    public void onUnhandled() {
        callback.onPlaybackUpdate();
    }

    /**
     * The "checkPlayerStarted" timer: a failed play is tried again once its wait is over (and the
     * MIDlet is shown); a play still starting after its time fails.
     */
    void checkStarted() {
        if (player == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (failed && navigator.context.paused) {
            // no play starts while the MIDlet is hidden
            navigator.createHandle("checkPlayerStarted", RETRY_DELAY, this);
        } else if (failed) {
            if (now >= retryAt) {
                start(playing);
            }
        } else if (startDeadline != 0L && now >= startDeadline && !player.isPlaying()) {
            player.halt();
            onError();
        }
    }

    /** The "checkPlayerBuffering" timer: buffering that lasts too long fails the play. */
    void checkBuffering() {
        if (player != null && bufferingSince != 0L
                && System.currentTimeMillis() - bufferingSince >= BUFFERING_TIMEOUT) {
            player.halt();
            onError();
        }
    }

    /**
     * The tuned program was found: the app completes its start-up with it. A premium program
     * does not play here (the app sends the user to the guide); another plays now if this
     * screen is shown, else once it is.
     */
    private void startProgram(Program program) {
        if (program == playing && player != null) {
            return;
        }
        boolean shown = callback.onMainScreenReady(this);
        if (program != known) {
            // the app tuned again meanwhile
            return;
        }
        if (program.isPremium()) {
            stop();
            app.checkTrialProgram();
        } else if (shown) {
            play(program);
        } else {
            pendingPlay = program;
        }
    }

    /** Plays the program's stream in place of the one playing. */
    private void play(Program program) {
        stop();
        playing = program;
        player = navigator.context.player;
        paused = false;
        start(program);
        // the stream request: its answer brings the program's interaction zones
        app.requestStream(program.getId(), profile != null ? profile : new Profile());
    }

    /**
     * Starts (or starts again) the program's stream, looping, as a live stream does; a program
     * without one fails.
     */
    private void start(Program program) {
        failed = false;
        startDeadline = System.currentTimeMillis() + START_TIMEOUT;
        navigator.createHandle("checkPlayerStarted", START_TIMEOUT, this);
        if (program.url == null) {
            onError();
            return;
        }
        navigator.playSound(program.url, true, false, muted, this);
        if (isShown()) {
            showBusy();
        }
        repaint();
    }

    /**
     * Records what is tuned: a channel id or slot name in a session, or a known position, and
     * takes in its program.
     */
    private void tune(ViewSession session, String channelId, String slotName, ChannelSlot selection) {
        if (session != null) {
            this.session = session;
        }
        this.channelId = channelId;
        this.slotName = slotName;
        this.selection = selection;
        updateProgramData();
    }

    /** The tuned program, or null while it is not known. */
    private Program findProgram() {
        ChannelSlot slot = findSelection();
        if (slot == null) {
            return null;
        }
        ChannelList channels = slot.getChannels();
        synchronized (channels) {
            int index = slot.getIndex();
            return index >= 0 && index < channels.size() ? channels.get(index) : null;
        }
    }

    /** The tuned position, looked up in the session the first time it is needed. */
    private ChannelSlot findSelection() {
        if (selection == null && session != null) {
            try {
                if (channelId != null) {
                    selection = session.findChannel(ChannelIds.parse(channelId), true, false);
                } else if (slotName != null && session.hasSlot(slotName)) {
                    selection = session.getSlot(slotName);
                }
            } catch (IllegalArgumentException e) {
                // a malformed channel id tunes to nothing
            }
        }
        return selection;
    }
}
