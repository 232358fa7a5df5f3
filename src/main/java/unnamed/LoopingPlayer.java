package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one named media at a time through javax.microedition.media, optionally looping, and
 * reports the player's events by name ("STARTED", "MEDIA STARTED", "END_OF_MEDIA", "ERROR",
 * "BUFFERING_STARTED", "BUFFERING_ENDED", "RESUME_FAILED", "PAUSED", or the MMAPI name of any
 * other event) to onPlayerEvent.
 * <p>
 * The media is opened on a thread of its own (a URL through Connector) and handed to
 * Manager.createPlayer as a stream. The player keeps its own state, as MicroEmulator's players
 * report neither their state nor STARTED: it reports STARTED itself once start() returned.
 * MicroEmulator's player has no VolumeControl either; there, mute closes the player and unmute
 * opens the media again where it was. Where the host has no sound device MicroEmulator refuses to
 * make a player (IllegalArgumentException from createPlayer, after reading the media); the media
 * then plays silently: it counts as started and plays until halted.
 */
public abstract class LoopingPlayer implements PlayerListener, Runnable {

    /** Where a video would be shown; MicroEmulator plays audio only. */
    protected final Display display;
    protected final Canvas canvas;

    /** The player of the media playing, or null. */
    Player mediaPlayer;
    /** Play the media again from the start when it ends. */
    public boolean looping;
    /** Close the player when the media ends. */
    public boolean stopOnFinish;
    public boolean muted;
    /** Where the next play starts, in microseconds; -1 is the start. */
    public long mediaTime = -1L;

    /** The media of the present play, kept after halt so that resume can play it again. */
    private String name;
    /** Counts the plays and halts; an opening thread of an earlier one closes what it opened. */
    private int generation;
    private boolean loading;
    /** Started and not ended, failed or halted since. */
    private boolean playing;
    /** The player was closed by mute (no VolumeControl); unmute opens the media again. */
    private boolean held;
    /** Halted by onHidden; onShown plays again. */
    private boolean hidden;
    /** The present opening continues a halted play: its failure is "RESUME_FAILED". */
    private boolean resuming;
    private boolean mediaStarted;
    private boolean active;
    /** 0 to 100 */
    private int level = 100;
    private int x, y, width, height;
    /** The connection and stream the player reads, closed with it. */
    private Connection connection;
    private InputStream stream;

    protected LoopingPlayer(Display display, Canvas canvas) {
        this.display = display;
        this.canvas = canvas;
    }

    protected abstract void onError(String msg, Throwable e, Object details);

    protected abstract void onVolumeChanged(int level);

    protected abstract void onPlayerEvent(boolean ended, String event);

    /**
     * The display the player belongs to was hidden: a play in progress stops where it is
     * ("PAUSED") until onShown.
     */
    public void onHidden() {
        if (playing || loading) {
            setPaused(true);
            hidden = true;
        }
    }

    /**
     * The display is shown again: a play stopped by onHidden continues.
     */
    public void onShown() {
        if (hidden) {
            hidden = false;
            resume();
        }
    }

    /**
     * Plays the named media: a resource of the application, or a URL opened through Connector.
     * The media is opened on a thread of its own; a failure is reported as an error and the
     * "ERROR" event.
     */
    public void play(String name) {
        stop();
        this.name = name;
        mediaStarted = false;
        open(false);
    }

    /**
     * Continues a halted play where it stopped; a failure is reported as "RESUME_FAILED".
     */
    public void resume() {
        if (name != null && !playing && !loading) {
            open(true);
        }
    }

    /**
     * Closes the player, keeping its position in mediaTime.
     */
    public synchronized void halt() {
        Player p = mediaPlayer;
        if (p != null) {
            mediaTime = p.getMediaTime();
        }
        stop();
    }

    /** Ends the present play and any opening of it; nothing continues it on onShown. */
    private synchronized void stop() {
        generation++;
        loading = false;
        playing = false;
        held = false;
        hidden = false;
        close();
    }

    private synchronized void open(boolean resuming) {
        this.resuming = resuming;
        loading = true;
        new Thread(this).start();
    }

    /**
     * Opens the media of the present play and starts it, on the thread open() started.
     */
    public void run() {
        int started;
        boolean resumed;
        String media;
        long time;
        synchronized (this) {
            started = generation;
            resumed = resuming;
            media = name;
            time = mediaTime;
        }
        Connection c = null;
        InputStream in = null;
        Player p = null;
        try {
            String type = typeOf(media);
            if (media.indexOf("://") > 0) {
                c = Connector.open(media, Connector.READ);
                if (c instanceof HttpConnection && ((HttpConnection) c).getResponseCode() != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP " + ((HttpConnection) c).getResponseCode());
                }
                if (type == null && c instanceof ContentConnection) {
                    type = ((ContentConnection) c).getType();
                }
                in = ((InputConnection) c).openInputStream();
            } else {
                in = getClass().getResourceAsStream(media.startsWith("/") ? media : "/" + media);
                if (in == null) {
                    throw new IOException("No media " + media);
                }
            }
            if (type == null) {
                throw new MediaException("Unknown type of " + media);
            }
            try {
                // MicroEmulator makes players only from a stream; it returns null for types it
                // lacks.
                p = Manager.createPlayer(in, type);
            } catch (IllegalArgumentException e) {
                // MicroEmulator without a sound device: no audio line for the media it read
                onError("No sound device, playing silently: " + media, null, e.getMessage());
            }
            if (p != null) {
                p.addPlayerListener(this);
                p.realize();
            }
            synchronized (this) {
                if (started != generation) {
                    closeAll(p, c, in);
                    return;
                }
                mediaPlayer = p;
                connection = c;
                stream = in;
                if (p != null && !applyVolume() && muted) {
                    // no volume control: a muted play holds no player
                    mediaPlayer = null;
                    closeAll(p, null, null);
                    held = true;
                } else if (p != null) {
                    // MicroEmulator's player starts playing at setLoopCount already
                    if (looping) {
                        p.setLoopCount(-1);
                    }
                    if (time > 0) {
                        p.setMediaTime(time);
                    }
                    p.start();
                }
                loading = false;
                playing = true;
                // reported under the lock, so that no halt comes between
                onPlayerEvent(false, "STARTED");
                if (!mediaStarted) {
                    mediaStarted = true;
                    onPlayerEvent(false, "MEDIA STARTED");
                }
            }
        } catch (Exception e) {
            synchronized (this) {
                closeAll(p, c, in);
                if (started != generation) {
                    return;
                }
                mediaPlayer = null;
                connection = null;
                stream = null;
                loading = false;
                onError("Cannot play " + media, e, null);
                onPlayerEvent(true, resumed ? "RESUME_FAILED" : "ERROR");
            }
        }
    }

    /** The content type of a media by its name, or null when the name does not tell. */
    private static String typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".wav")) {
            return "audio/x-wav";
        }
        if (n.endsWith(".au")) {
            return "audio/basic";
        }
        if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (n.endsWith(".mid") || n.endsWith(".midi")) {
            return "audio/midi";
        }
        return null;
    }

    private void close() {
        Player p = mediaPlayer;
        mediaPlayer = null;
        closeAll(p, connection, stream);
        connection = null;
        stream = null;
    }

    private void closeAll(Player p, Connection c, InputStream in) {
        if (p != null) {
            p.removePlayerListener(this);
            p.close();
        }
        try {
            if (in != null) {
                in.close();
            }
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // nothing more to release
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The video position; kept for a video display. */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** The video size; kept for a video display. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Stops the play where it is ("PAUSED"), or continues it.
     */
    public void setPaused(boolean paused) {
        if (!paused) {
            resume();
        } else if (playing || loading) {
            halt();
            onPlayerEvent(false, "PAUSED");
        }
    }

    /** True in the alternate mode (activate/deactivate). */
    public boolean isActive() {
        return active;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    /** The media time in milliseconds, or -1 when unknown. */
    public long getTime() {
        Player p = mediaPlayer;
        if (p == null) {
            return -1L;
        }
        long t = p.getMediaTime();
        return t == Player.TIME_UNKNOWN ? -1L : t / 1000L;
    }

    /** The volume, 0 to 100. */
    public int getLevel() {
        VolumeControl control = volumeControl();
        return control != null ? control.getLevel() : level;
    }

    /**
     * Sets the volume. A player without a volume control reports no change itself, so the change
     * is reported here.
     */
    public void setLevel(int level) {
        this.level = level;
        if (!applyVolume()) {
            onVolumeChanged(level);
        }
    }

    /**
     * Mutes or unmutes. Without a volume control, mute closes the player, keeping its position,
     * and unmute opens the media again there; the play goes on meanwhile.
     */
    public synchronized void setMuted(boolean muted) {
        this.muted = muted;
        if (applyVolume()) {
            return;
        }
        if (muted && mediaPlayer != null) {
            mediaTime = mediaPlayer.getMediaTime();
            Player p = mediaPlayer;
            mediaPlayer = null;
            closeAll(p, null, null);
            held = true;
        } else if (!muted && held) {
            stop();
            open(true);
        }
    }

    /** True once the play started; the player itself may be held or missing (no sound device). */
    public boolean isReady() {
        return playing;
    }

    private VolumeControl volumeControl() {
        Player p = mediaPlayer;
        return p != null ? (VolumeControl) p.getControl("VolumeControl") : null;
    }

    /** Applies level and mute to the player's volume control; false when it has none. */
    private boolean applyVolume() {
        VolumeControl control = volumeControl();
        if (control == null) {
            return false;
        }
        control.setLevel(level);
        control.setMute(muted);
        return true;
    }

    /**
     * Turns the player's events into named events. STARTED is reported by run() itself, and the
     * end of a looping media by no event. The buffering and size events are JSR-135 names that
     * the MIDP 2.0 media subset does not declare.
     */
    public void playerUpdate(Player player, String event, Object data) {
        if (player != mediaPlayer || PlayerListener.STARTED.equals(event)) {
            return;
        }
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            if (looping) {
                return;
            }
            synchronized (this) {
                playing = false;
                if (stopOnFinish) {
                    close();
                }
            }
            onPlayerEvent(true, "END_OF_MEDIA");
        } else if (PlayerListener.ERROR.equals(event)) {
            synchronized (this) {
                playing = false;
                close();
            }
            onError("Player error", null, data);
            onPlayerEvent(true, "ERROR");
        } else if ("bufferingStarted".equals(event)) {
            onPlayerEvent(false, "BUFFERING_STARTED");
        } else if ("bufferingStopped".equals(event)) {
            onPlayerEvent(false, "BUFFERING_ENDED");
        } else if (PlayerListener.VOLUME_CHANGED.equals(event)) {
            onVolumeChanged(((VolumeControl) data).getLevel());
        } else if (!PlayerListener.STOPPED.equals(event) && !PlayerListener.CLOSED.equals(event)
                && !PlayerListener.DURATION_UPDATED.equals(event) && !"sizeChanged".equals(event)) {
            onPlayerEvent(false, event);
        }
    }
}
