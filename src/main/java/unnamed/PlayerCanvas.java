package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Player that logs its callbacks and posts volume and player events through EffectHandle instead
 * of handling them here.
 */
public final class PlayerCanvas extends LoopingPlayer {
    GameContext context;

    public PlayerCanvas(GameContext context, Display display, Canvas canvas) {
        super(display, canvas);
        this.context = context;
    }

    /**
     * Logs an error reported by the player.
     */
    protected final void onError(String msg, Throwable e, Object details) {
        Transition.log(msg, e, details);
    }

    /**
     * Logs a change in volume settings on the device and posts it for
     * handling.
     */
    protected final void onVolumeChanged(int level) {
        // This callback only receives a level, so muted is always logged as false.
        Transition.log("VolumeChanged Event New Volume = " + level + ", muted = " + false);
        EffectHandle.post(new Marker(this, level, false));
    }

    /**
     * Logs a player event and posts it for dispatching.
     */
    protected final void onPlayerEvent(boolean ended, String event) {

        Transition.log(event);
        EffectHandle.post(new PlayerEventDispatcher(this, event, ended));
    }

    /**
     * Applies the mute state to the player's control; mutes always when
     * muting in the background is configured.
     *
     * @param state the mute state to apply otherwise
     */
    void setMuteState(boolean state) {
        // When no mute control is found for the player, nothing changes.
        MuteControl mc = Session.find(mediaPlayer);

        if (mc != null) {
            if (Config.muteOnBackground) {
                // if force on background, go to mute state
                mc.setMuted(true);
            } else {
                mc.setMuted(state);
            }
        }
    }


    /**
     * When we are hidden we mute if that is the current policy.
     */
    public final void onHidden() {
        // The base class handles hiding first; muting only follows when the background policy asks
        // for it.
        super.onHidden();
        if (Config.muteOnBackground) {
            setMuteState(true);
        }
    }

}
