package unnamed;

/**
 * The store-front icon of a ringtone offer: shows the placeholder until the image with this id
 * is in the ImageCache, then takes that image and redraws the screen. After load() it looks in
 * the cache once a second, for at most 30 seconds.
 */
public class RingtoneIcon extends Picture implements Runnable {
    private final int iconId;
    private final ListScreen screen;
    private int tries;

    public RingtoneIcon(int iconId, Picture placeholder, ListScreen screen) {
        super(placeholder != null ? placeholder.image : null, placeholder != null ? placeholder.getName() : null);
        this.iconId = iconId;
        this.screen = screen;
    }

    /** Asks the cache for the icon and takes it as soon as it is there. */
    public void load() {
        ImageCache.getInstance().prefetch(iconId, true);
        tries = 0;
        run();
    }

    public void run() {
        Picture p = ImageCache.get(iconId);
        if (p != null && p.isLoaded()) {
            image = p.image;
            width = p.width;
            height = p.height;
            if (screen != null) {
                screen.refresh();
            }
        } else if (++tries < 30) {
            EffectHandle.schedule(this, 1000L);
        }
    }
}
