/*
 * Holds a single public on/off flag, false until set.
 */
package unnamed;

public final class Toggle {

    public boolean enabled;
}
