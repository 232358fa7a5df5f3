package unnamed;

/**
 * An empty gap: half a line of the default font high, and as wide as given.
 */
public class Spacer extends Bounds {

    public Spacer() {
        this(-1);
    }

    /** A gap of this width; -1 leaves the width to the layout. */
    public Spacer(int width) {
        prefWidth = width;
        this.width = Math.max(0, width);
        height = naturalHeight(this.width);
    }

    protected int naturalWidth(int available) {
        return 0;
    }

    protected int naturalHeight(int w) {
        return Font.getDefault().getLineHeight() / 2;
    }
}
