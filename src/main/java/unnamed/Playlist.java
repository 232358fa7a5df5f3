package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

/**
 * The guide's list of programs: one row per item of the channel list, the selected one
 * highlighted, and under the rows the catch-up and live buttons, each shown while set visible.
 * 'U' and 'D' move the selection and tell the listener the list changed (so it can load the page
 * now in view); '+' selects the program, with the clip running at currentTime. Times are seconds
 * of the day, as the server gives the clips' start times.
 */
public class Playlist extends Bounds {
    public ChannelList channels;
    public int selectedIndex;
    /** The time the guide shows, in seconds of the day. */
    public int currentTime;
    public GuideApp listener;

    private final Font font;
    private final ScreenTheme theme;
    private ViewSession session;
    private boolean catchUpVisible;
    private boolean liveVisible;
    private boolean hasCatchUp;
    /** The first row in view. */
    private int top;
    /** Row backgrounds from the theme (normal and selected), made for rowWidth. */
    private Picture rowPicture, selectedRowPicture;
    private int rowWidth = -1;

    /** A list in this font; with a theme, rows are drawn on the theme's row backgrounds. */
    public Playlist(Font font, ScreenTheme theme) {
        this.font = font != null ? font : Font.getDefault();
        this.theme = theme;
        focusable = true;
        anchor = FILL;
    }

    /**
     * Binds the list to a session. A list that shows nothing yet takes the session's channel
     * list.
     */
    public void setSession(ViewSession session) {
        this.session = session;
        if (channels == null && session != null) {
            setChannels(session.getChannelList(), 0);
        }
    }

    /** Shows this channel list with the item at index selected, at the time of day by the clock. */
    public void setChannels(ChannelList channels, int index) {
        Calendar now = Calendar.getInstance();
        setChannels(channels, index,
                now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND));
    }

    /** Shows this channel list with the item at index selected, at this time of day. */
    public void setChannels(ChannelList channels, int index, int time) {
        currentTime = time;
        ChannelList old = this.channels;
        this.channels = channels;
        selectedIndex = index;
        showSelection();
        if (listener != null) {
            listener.onChannelListChanged(this, old);
        }
        repaint();
    }

    /** The number of rows in view (the buttons keep a row's space); 0 before the layout. */
    public int getPageSize() {
        return Math.max(0, height - barHeight()) / rowHeight();
    }

    /** Seconds as "HH:MM". */
    public String formatTime(int time) {
        int minutes = time / 60 % 60;
        int hours = time / 3600 % 24;
        return (hours < 10 ? "0" : "") + hours + (minutes < 10 ? ":0" : ":") + minutes;
    }

    public void setCatchUpVisible(boolean visible) {
        catchUpVisible = visible;
    }

    public void setLiveVisible(boolean visible) {
        liveVisible = visible;
    }

    public void setHasCatchUp(boolean hasCatchUp) {
        this.hasCatchUp = hasCatchUp;
    }

    public boolean handleKey(int code) {
        int count = channels != null ? channels.size() : 0;
        if (count == 0) {
            return false;
        }
        if (code == 'U' || code == 'D') {
            int next = selectedIndex + (code == 'D' ? 1 : -1);
            if (next < 0 || next >= count) {
                return false;
            }
            selectedIndex = next;
            showSelection();
            if (listener != null) {
                listener.onChannelListChanged(this, channels);
            }
            repaint();
            return true;
        }
        if (code == '+' && listener != null && selectedIndex < count) {
            Program program = channels.get(selectedIndex);
            Clip clip = null;
            if (program instanceof Broadcast) {
                clip = ((Broadcast) program).getClipAt(currentTime);
            }
            listener.onProgramSelected(this, program, clip);
            return true;
        }
        return false;
    }

    public void layout() {
        super.layout();
        makeRowPictures();
        showSelection();
    }

    public void paint(Graphics g) {
        if (channels == null) {
            return;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        int bh = barHeight();
        g.clipRect(x, y, width, height - bh);
        int rh = rowHeight();
        boolean lit = hasFocus();
        makeRowPictures();
        synchronized (channels) {
            int count = channels.size();
            for (int i = top, ry = y; i < count && ry < y + height; i++, ry += rh) {
                boolean selected = i == selectedIndex;
                Picture row = selected && lit ? selectedRowPicture : rowPicture;
                if (row != null) {
                    row.draw(g, x, ry);
                }
                // without the theme's selected row, the selection is filled while the list has
                // the focus and outlined otherwise
                if (selected && (row == null || !lit)) {
                    g.setColor(ListScreen.highlightColor);
                    if (lit) {
                        g.fillRect(x, ry, width, rh);
                    } else {
                        g.drawRect(x, ry, width - 1, rh - 1);
                    }
                }
                String title = channels.get(i).getTitle();
                if (title != null) {
                    g.setColor(ListScreen.foregroundColor);
                    font.drawString(g, title, 0, title.length(), x + 2, ry + (rh - font.getLineHeight()) / 2);
                }
            }
        }
        g.setClip(cx, cy, cw, ch);
        if (catchUpVisible) {
            paintButton(g, Constants.catchUpText, x + 2, y + height - bh + 2, bh - 4);
        }
        if (liveVisible) {
            paintButton(g, Constants.liveText, x + width - 2 - buttonWidth(Constants.liveText), y + height - bh + 2,
                    bh - 4);
        }
    }

    /** A button: its label in an outlined box of height h at bx, by. */
    private void paintButton(Graphics g, String label, int bx, int by, int h) {
        g.setColor(ListScreen.highlightColor);
        g.drawRoundRect(bx, by, buttonWidth(label) - 1, h - 1, 6, 6);
        g.setColor(ListScreen.foregroundColor);
        font.drawString(g, label, 0, label.length(), bx + 6, by + (h - font.getLineHeight()) / 2);
    }

    private int buttonWidth(String label) {
        return font.getStringWidth(label) + 12;
    }

    protected int naturalHeight(int w) {
        return (channels != null ? channels.size() : 0) * rowHeight() + barHeight();
    }

    /** The strip under the rows where the buttons show. */
    private int barHeight() {
        return font.getLineHeight() + 8;
    }

    /** One line of text, or the height of the theme's row backgrounds. */
    private int rowHeight() {
        int h = font.getLineHeight() + 4;
        if (rowPicture != null) {
            h = Math.max(h, rowPicture.height);
        }
        return h;
    }

    /** Makes the theme's row backgrounds for the present width. */
    private void makeRowPictures() {
        if (theme != null && width > 0 && width != rowWidth) {
            rowWidth = width;
            rowPicture = theme.createRowBackground(width, 0);
            selectedRowPicture = theme.createRowBackground(width, 1);
        }
    }

    /** Scrolls so that the selected row is in view. */
    private void showSelection() {
        int rows = getPageSize();
        if (rows <= 0) {
            return;
        }
        if (selectedIndex < top) {
            top = selectedIndex;
        } else if (selectedIndex >= top + rows) {
            top = selectedIndex - rows + 1;
        }
        if (top < 0) {
            top = 0;
        }
    }
}
