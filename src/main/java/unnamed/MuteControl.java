package unnamed;

import javax.microedition.media.control.VolumeControl;

/**
 * Mutes and unmutes one player through its volume control.
 */
public final class MuteControl {

    private final VolumeControl control;

    MuteControl(VolumeControl control) {
        this.control = control;
    }

    public void setMuted(boolean muted) {
        control.setMute(muted);
    }
}
