package unnamed;

/**
 * A program that is broadcast on a channel, optionally made of timed clips.
 */
public class Broadcast extends Program {
    /** True while the broadcast is shown live */
    public boolean live;

    /** True if the broadcast may not be watched again later */
    public boolean restricted;

    /** The clips in start order, or null when there are none */
    public Clip[] clips;

    public final boolean isBroadcast() {
        return true;
    }

    public final boolean hasClips() {
        return clips != null && clips.length > 0;
    }

    /**
     * Returns the clip running at the given time (start inclusive, end exclusive), or null.
     */
    public final Clip getClipAt(int time) {
        if (clips != null) {
            for (int i = 0; i < clips.length; i++) {
                Clip clip = clips[i];
                if (time >= clip.start && time < clip.start + clip.duration) {
                    return clip;
                }
            }
        }
        return null;
    }
}
