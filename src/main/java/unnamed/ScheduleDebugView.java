package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A developer view of the feature schedule: one line per id of the feature and zone tables with
 * the number of entries scheduled for it, read each time the view is drawn.
 */
public final class ScheduleDebugView extends Bounds {
    private final FeatureSchedule schedule;

    public ScheduleDebugView(FeatureSchedule schedule) {
        this.schedule = schedule;
        setAnchor(FILL);
    }

    public void paint(Graphics g) {
        Font font = Font.getDefault();
        int lh = font.getLineHeight();
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        g.setColor(ListScreen.foregroundColor);
        int ly = y;
        ly = drawTable(g, font, "features", schedule.channelFeatures, ly, lh);
        drawTable(g, font, "zones", schedule.channelZones, ly, lh);
        g.setClip(cx, cy, cw, ch);
    }

    protected int naturalHeight(int w) {
        return (2 + schedule.channelFeatures.size() + schedule.channelZones.size())
                * Font.getDefault().getLineHeight();
    }

    /** Draws the table's name and size, then "id: entries" for each id; returns the next line. */
    private int drawTable(Graphics g, Font font, String name, Hashtable table, int ly, int lh) {
        drawLine(g, font, name + ": " + table.size(), ly);
        ly += lh;
        for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            ChannelZones zones = (ChannelZones) table.get(key);
            drawLine(g, font, "  " + key + ": " + zones.zones.size(), ly);
            ly += lh;
        }
        return ly;
    }

    private void drawLine(Graphics g, Font font, String s, int ly) {
        font.drawString(g, s, 0, s.length(), x, ly);
    }
}
