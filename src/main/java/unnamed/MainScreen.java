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
    final Navigator scheduler;

    final Backend backend;
    final Backend fallbackBackend;
    final ScreenTheme theme;
    /** True for TV, false for radio. */
    final boolean tv;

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
    private Playlist playlist;
    /** The program last asked for with playProgram; 0 for none. */
    private int programId;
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
        this.scheduler = navigator;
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
        info.setAlignment(1);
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
        if (retune && session != null) {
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
        return scheduler.screen == this;
    }

    /**
     * Tunes to the channel with this id in the session. It is looked up when it is first needed,
     * so a session still loading is fine.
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
        ChannelSlot slot = findSelection();
        if (slot == null) {
            return null;
        }
        ChannelList channels = slot.getChannels();
        Program program = null;
        synchronized (channels) {
            int index = slot.getIndex();
            if (index >= 0 && index < channels.size()) {
                program = channels.get(index);
            }
        }
        return program instanceof Broadcast ? (Broadcast) program : null;
    }

    /** The broadcast in the player, or null while none plays. */
    public Broadcast getBroadcast() {
        return player != null ? getCurrentProgram() : null;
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

    public void stop() {
        if (player != null) {
            player.halt();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isStopped() {
        return player == null;
    }

    /**
     * Records the program asked for. Starting the stream belongs to the playback work.
     */
    public void playProgram(int programId) {
        this.programId = programId;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** There is no volume indicator to hide yet; showing it belongs to the playback work. */
    public void hideVolume() {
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

    /** The picture never covers the whole screen yet; full-screen video is playback work. */
    public boolean isFullScreen() {
        return false;
    }

    public void setAlternateMode(boolean on) {
        alternateMode = on;
    }

    /** The stream is not sent to an external output yet. */
    public boolean isExternalOutput() {
        return false;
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

    /** Takes the tuned program's title into the info line. */
    public void updateProgramData() {
        Program program = getCurrentProgram();
        programTitle = program != null ? program.getTitle() : null;
        StringBuffer text = new StringBuffer();
        if (programTitle != null) {
            text.append(programTitle);
        }
        if (debugInfo) {
            text.append("\nchannel=").append(channelId).append(" slot=").append(slotName)
                    .append(" program=").append(programId).append(" playing=").append(isPlaying());
        }
        info.setText(text.toString());
        repaint();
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

    /** A background colour set here is used in place of the colour of all screens. */
    public void paint(Graphics g) {
        if (backgroundColor == -1) {
            super.paint(g);
            return;
        }
        int shared = ListScreen.backgroundColor;
        ListScreen.backgroundColor = backgroundColor;
        try {
            super.paint(g);
        } finally {
            ListScreen.backgroundColor = shared;
        }
    }

    public void onStarted() {
        callback.onPlaybackStarted();
    }

    public void onEndOfMedia() {
        callback.onPlaybackFinished();
    }

    public void onError() {
        callback.onPlaybackFailed();
    }

    public void onBufferingStarted() {
        callback.onPlaybackUpdate();
    }

    public void onBufferingEnded() {
        callback.onPlaybackUpdate();
    }

    public void onResumeFailed() {
        callback.onPlaybackFailed();
    }

    public void onPaused() {
        callback.onPaused();
    }

    public void onMediaStarted() {
        callback.onPlaybackUpdate();
    }

    public void onUnhandled() {
        callback.onPlaybackUpdate();
    }

    /** Records what is tuned: a channel id or slot name in a session, or a known position. */
    private void tune(ViewSession session, String channelId, String slotName, ChannelSlot selection) {
        this.session = session;
        this.channelId = channelId;
        this.slotName = slotName;
        this.selection = selection;
        updateProgramData();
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
