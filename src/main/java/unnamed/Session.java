package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A playback session that takes over from the engine's own player. This edition starts none, so
 * current() stays null.
 */
public final class Session {

    private static Session current;
    private boolean running;

    private Session() {
    }

    /**
     * The session in progress, or null.
     */
    public static Session current() {
        return current;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The mute control of a realized player, or null when there is no player or it has no
     * volume control.
     */
    public static MuteControl find(Object mediaPlayer) {
        if (!(mediaPlayer instanceof Player)) {
            return null;
        }
        Player player = (Player) mediaPlayer;
        // Controls can only be asked for once the player is realized and until it is closed.
        if (player.getState() == Player.UNREALIZED || player.getState() == Player.CLOSED) {
            return null;
        }
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        return control != null ? new MuteControl(control) : null;
    }
}
