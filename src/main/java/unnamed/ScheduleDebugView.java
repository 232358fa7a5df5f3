/*
 * Draws two tables of the schedule as indented text, with one line per table header, one per id
 * and one per entry. The height it asks for is that line count times the default font's line
 * height. paint sets the clip, fills the background, then hands the y of the next free line from
 * one drawTable call to the next. Entries are told apart by type: a ZoneSet shows its zone id and
 * item count, and anything else is cast to FeatureBanner.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A developer view of the feature schedule: for each id of the feature and zone tables, its
 * banners (image id) and zones (zone id and item count) with their times, read each time the
 * view is drawn.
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
        // clipRect intersects with the caller's clip, and the saved clip is put back at the end,
        // so the clip change affects only this view's drawing.
        g.clipRect(x, y, width, height);
        g.setColor(ListScreen.backgroundColor);
        // The fill covers the content's own height, and the clip set above cuts it to the view's
        // bounds.
        g.fillRect(x, y, width, naturalHeight(width));
        g.setColor(ListScreen.foregroundColor);
        int ly = y;
        ly = drawTable(g, font, "features", schedule.channelFeatures, ly, lh);
        // Zones start on the line after the last features line, because drawTable returns the y of
        // the next free line.
        drawTable(g, font, "zones", schedule.channelZones, ly, lh);
        g.setClip(cx, cy, cw, ch);
    }

    protected int naturalHeight(int w) {
        // Counts two header lines, plus one line per id and one per entry in each table. For
        // example, features with 2 ids holding 3 and 1 entries, and an empty zones table, give (2
        // + 6 + 0) = 8 lines.
        return (2 + count(schedule.channelFeatures) + count(schedule.channelZones)) * Font.getDefault().getLineHeight();
    }

    private static int count(Hashtable table) {
        int n = table.size();
        for (Enumeration e = table.elements(); e.hasMoreElements();) {
            // Each table value must be a ChannelZones, or the cast throws ClassCastException.
            n += ((ChannelZones) e.nextElement()).zones.size();
        }
        return n;
    }

    /** Draws the table's name, then each id with its entries; returns the next line. */
    private int drawTable(Graphics g, Font font, String name, Hashtable table, int ly, int lh) {
        drawLine(g, font, name + ": " + table.size(), ly);
        ly += lh;
        for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            ChannelZones zones = (ChannelZones) table.get(key);
            drawLine(g, font, " " + key + ": " + zones.zones.size(), ly);
            ly += lh;
            for (int i = 0; i < zones.zones.size(); i++) {
                Object entry = zones.zones.elementAt(i);
                String line;
                if (entry instanceof ZoneSet) {
                    ZoneSet zone = (ZoneSet) entry;
                    line = "  zone " + zone.zoneId + " (" + (zone.items == null ? 0 : zone.items.length) + ") "
                            + times(zone.start, zone.end);
                } else {
                    FeatureBanner banner = (FeatureBanner) entry;
                    line = "  image " + banner.imageId + " " + times(banner.start, banner.end);
                }
                drawLine(g, font, line, ly);
                ly += lh;
            }
        }
        return ly;
    }

    /** "HH:MM-HH:MM", "all day" for no times. */
    private static String times(long start, long end) {
        // Only when both times are zero is the entry all day. A single zero side prints as empty,
        // e.g. "-14:30".
        return start == 0 && end == 0 ? "all day" : time(start) + "-" + time(end);
    }

    /** HH:MM of a time, "" for 0. */
    private static String time(long t) {
        if (t == 0) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(t));
        int h = c.get(Calendar.HOUR_OF_DAY), m = c.get(Calendar.MINUTE);
        // Pads both parts to two digits, so 9 h 5 m gives "09:05". Hour and minute come from
        // Calendar.getInstance(), so they are in the device's default time zone.
        return (h < 10 ? "0" : "") + h + (m < 10 ? ":0" : ":") + m;
    }

    private void drawLine(Graphics g, Font font, String s, int ly) {
        // Draws the whole string at the view's left edge with no trimming, so long lines are cut
        // only by the clip.
        font.drawString(g, s, 0, s.length(), x, ly);
    }
}
