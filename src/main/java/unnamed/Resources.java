package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Access to the jar's resources and to the engine canvas that draws the screens.
 */
public final class Resources {
    private static Resources instance;
    private Canvas canvas;
    private int screenWidth, screenHeight;

    private Resources() {
    }

    public static synchronized Resources getInstance() {
        if (instance == null) {
            instance = new Resources();
        }
        return instance;
    }

    /** The canvas repaint() asks to redraw (registered by the engine). */
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** The image at this name in the jar root, or null when it is missing or unreadable. */
    public Image loadImage(String name) {
        try {
            return Image.createImage(path(name));
        } catch (IOException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A stream over the resource at this name in the jar root, or null when it is missing. */
    public InputStream openStream(String name) {
        return Resources.class.getResourceAsStream(path(name));
    }

    /** Asks the engine canvas for a redraw. */
    public void repaint() {
        Canvas c = canvas;
        if (c != null) {
            c.repaint();
        }
    }

    /** The absolute resource path: a name without a leading '/' gets one. */
    static String path(String name) {
        return name.startsWith("/") ? name : "/" + name;
    }
}
