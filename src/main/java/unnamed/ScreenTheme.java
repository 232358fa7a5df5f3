package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The fonts of titles and buttons, the zone and purchase buttons, and the row backgrounds of
 * lists. The last theme built is the one createButton uses.
 */
public class ScreenTheme {
    public Font titleFont;
    public Font buttonFont;
    private static ScreenTheme current;

    public ScreenTheme() {
        current = this;
    }

    /**
     * Button index of count buttons in a row, labelled label and firing action, on the
     * InterButton_Single.png picture in the theme's button font.
     */
    public static Bounds createButton(int index, int count, String label, Object action) {
        Font f = current != null && current.buttonFont != null ? current.buttonFont : Font.getDefault();
        return new IconButton(Images.load("InterButton_Single.png", 0), label, action, f);
    }

    /**
     * A row background width wide and two lines of the default font high: state 0 in the
     * background colour, state 1 (focused) in the highlight colour, each with a separator line at
     * the bottom.
     */
    public Picture createRowBackground(int width, int state) {
        int h = 2 * Font.getDefault().getLineHeight();
        Image image = Image.createImage(Math.max(1, width), h);
        Graphics g = image.getGraphics();
        g.setColor(state == 1 ? ListScreen.highlightColor : ListScreen.backgroundColor);
        g.fillRect(0, 0, width, h);
        g.setColor(ListScreen.foregroundColor);
        g.drawLine(0, h - 1, width, h - 1);
        return new Picture(image, null);
    }
}
