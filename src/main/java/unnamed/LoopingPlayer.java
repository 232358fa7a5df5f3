package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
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
 */
public abstract class LoopingPlayer implements PlayerListener {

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

    private String name;
    private boolean mediaStarted;
    private boolean active;
    /** 0 to 100 */
    private int level = 100;
    private int x, y, width, height;

    protected LoopingPlayer(Display display, Canvas canvas) {
        this.display = display;
        this.canvas = canvas;
    }

    protected abstract void onError(String msg, Throwable e, Object details);

    protected abstract void onVolumeChanged(int level);

    protected abstract void onPlayerEvent(boolean ended, String event);

    /**
     * The display the player belongs to was hidden. Without a video there is nothing to hide;
     * subclasses add their own policy.
     */
    public void onHidden() {
    }

    /**
     * Plays the named media: a resource of the application, or a URL opened through Connector.
     * A failure is reported as an error and the "ERROR" event.
     */
    public void play(String name) {
        close();
        this.name = name;
        mediaStarted = false;
        try {
            String type = null;
            InputStream in;
            if (name.indexOf("://") > 0) {
                Connection c = Connector.open(name);
                if (c instanceof ContentConnection) {
                    type = ((ContentConnection) c).getType();
                }
                in = ((InputConnection) c).openInputStream();
            } else {
                in = getClass().getResourceAsStream(name.startsWith("/") ? name : "/" + name);
                if (in == null) {
                    throw new IOException("No media " + name);
                }
            }
            if (type == null) {
                type = typeOf(name);
            }
            // MicroEmulator makes players only from a stream, and returns null for types it lacks.
            Player p = type != null ? Manager.createPlayer(in, type) : null;
            if (p == null) {
                throw new MediaException("Unsupported media " + name);
            }
            mediaPlayer = p;
            p.addPlayerListener(this);
            p.realize();
            applyVolume();
            if (mediaTime > 0) {
                p.setMediaTime(mediaTime);
            }
            p.start();
        } catch (Exception e) {
            close();
            onError("Cannot play " + name, e, null);
            onPlayerEvent(true, "ERROR");
        }
    }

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

    /**
     * Continues a stopped player; a failure is reported as "RESUME_FAILED".
     */
    public void resume() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.start();
        } catch (MediaException e) {
            onError("Cannot resume " + name, e, null);
            onPlayerEvent(true, "RESUME_FAILED");
        }
    }

    /**
     * Closes the player, keeping its position in mediaTime.
     */
    public void halt() {
        Player p = mediaPlayer;
        if (p != null && p.getState() != Player.CLOSED) {
            mediaTime = p.getMediaTime();
        }
        close();
    }

    private void close() {
        Player p = mediaPlayer;
        if (p != null) {
            mediaPlayer = null;
            p.removePlayerListener(this);
            p.close();
        }
    }

    public boolean isPlaying() {
        Player p = mediaPlayer;
        return p != null && p.getState() == Player.STARTED;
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
     * Stops the player where it is ("PAUSED" follows), or continues it.
     */
    public void setPaused(boolean paused) {
        if (!paused) {
            resume();
        } else if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (MediaException e) {
                onError("Cannot pause " + name, e, null);
            }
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

    public void setLevel(int level) {
        this.level = level;
        applyVolume();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    /** True once the player is realized and not closed. */
    public boolean isReady() {
        Player p = mediaPlayer;
        return p != null && p.getState() >= Player.REALIZED;
    }

    private VolumeControl volumeControl() {
        Player p = mediaPlayer;
        if (p == null || p.getState() == Player.UNREALIZED || p.getState() == Player.CLOSED) {
            return null;
        }
        return (VolumeControl) p.getControl("VolumeControl");
    }

    private void applyVolume() {
        VolumeControl control = volumeControl();
        if (control != null) {
            control.setLevel(level);
            control.setMute(muted);
        }
    }

    /**
     * Turns the player's events into named events. The buffering and size events are JSR-135
     * names that the MIDP 2.0 media subset does not declare.
     */
    public void playerUpdate(Player player, String event, Object data) {
        if (player != mediaPlayer) {
            return;
        }
        if (PlayerListener.STARTED.equals(event)) {
            onPlayerEvent(false, "STARTED");
            if (!mediaStarted) {
                mediaStarted = true;
                onPlayerEvent(false, "MEDIA STARTED");
            }
        } else if (PlayerListener.END_OF_MEDIA.equals(event)) {
            if (looping) {
                try {
                    player.setMediaTime(0L);
                    player.start();
                } catch (MediaException e) {
                    onError("Cannot loop " + name, e, null);
                    onPlayerEvent(true, "ERROR");
                }
                return;
            }
            if (stopOnFinish) {
                close();
            }
            onPlayerEvent(true, "END_OF_MEDIA");
        } else if (PlayerListener.ERROR.equals(event)) {
            onError("Player error", null, data);
            onPlayerEvent(true, "ERROR");
        } else if ("bufferingStarted".equals(event)) {
            onPlayerEvent(false, "BUFFERING_STARTED");
        } else if ("bufferingStopped".equals(event)) {
            onPlayerEvent(false, "BUFFERING_ENDED");
        } else if (PlayerListener.STOPPED.equals(event)) {
            onPlayerEvent(false, "PAUSED");
        } else if (PlayerListener.VOLUME_CHANGED.equals(event)) {
            onVolumeChanged(((VolumeControl) data).getLevel());
        } else if (!PlayerListener.CLOSED.equals(event) && !PlayerListener.DURATION_UPDATED.equals(event)
                && !"sizeChanged".equals(event)) {
            onPlayerEvent(false, event);
        }
    }
}
