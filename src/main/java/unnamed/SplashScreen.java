package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The first screen: /Splash.png (or a plain fill) centred. Once it has been shown it starts the
 * MIDlet's bootstrap thread; nothing else starts AppMidlet.run().
 */
public final class SplashScreen extends Canvas {

    private final AppMidlet midlet;
    private Image image;
    private boolean started;

    public SplashScreen(AppMidlet midlet, Image image) {
        this.midlet = midlet;
        this.image = image;
        setFullScreenMode(true);
        if (image == null) {
            try {
                this.image = Image.createImage("/Splash.png");
            } catch (IOException e) {
                // no splash picture: a plain fill
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (image != null) {
            g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        showNotify();
    }

    /** The bootstrap starts once the splash is shown or painted, whichever comes first. */
    protected void showNotify() {
        if (!started) {
            started = true;
            new Thread(midlet).start();
        }
    }
}
