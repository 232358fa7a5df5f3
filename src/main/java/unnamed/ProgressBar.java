package unnamed;

/**
 * A multi-line text view (the terms welcome text, the external display's progress line, a
 * header too tall for one line). The alignment is that of TextItem.
 */
public class ProgressBar extends TextItem {
    /** The view it is shown in, which bounds its preferred width. */
    private final Bounds area;

    /** A text for this view with this alignment (0 or 1), as wide as the view for a start. */
    public ProgressBar(Bounds area, int alignment) {
        super(alignment);
        this.area = area;
        if (area != null && area.width > 0) {
            width = area.width;
        }
    }

    /** A text with this alignment. */
    public ProgressBar(int alignment) {
        this(null, alignment);
    }

    /**
     * The width the text needs on one line per paragraph, at most the width of the view it is
     * shown in (or of the nearest owner of that view that has a width).
     */
    public int getPreferredWidth() {
        int available = -1;
        Bounds b = area;
        while (b != null && available <= 0) {
            available = b.width;
            b = b.owner;
        }
        return naturalWidth(available > 0 ? available : -1);
    }
}
