/*
 * A selectable grid of text options, laid out left to right in rows of `columns` cells. Keys move
 * the selection inside the grid or fire the selected option's action, and paint fills the selected
 * cell while the group has the focus and outlines it otherwise. Every change to the options or
 * fonts goes through changed(), which brings selectedIndex back into range, resizes, lays out and
 * repaints. Texts and actions are parallel vectors of the same length.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of options in a number of columns with a selected one. 'U'/'D' move a row, 'L'/'R' a
 * column, '+' fires commandAction(group, the selected option's action). The selection handler is
 * told each time the selected index changes.
 */
public class OptionGroup extends Bounds {
    public int columns = 1;
    public int selectedIndex;
    private final Vector texts = new Vector();
    private final Vector actions = new Vector();
    private Font font = Font.getDefault();
    private Font selectedFont = font;
    /**
     * A colour of -1 means the ListScreen colour is used instead.
     */
    private int textColor = -1;
    private int highlightColor = -1;
    private SelectListener selectionHandler;

    public OptionGroup() {
        focusable = true;
    }

    /** Fonts of the options and of the selected one. */
    public void setFonts(Font normal, Font selected) {
        font = normal != null ? normal : Font.getDefault();
        selectedFont = selected != null ? selected : font;
        changed();
    }

    public void setTextColor(int color) {
        textColor = color;
        repaint();
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
        repaint();
    }

    public void addOption(String text, Object action) {
        texts.addElement(text);
        actions.addElement(action);
        changed();
    }

    /** Replaces the options; null actions make each text its own action. */
    public void setOptions(String[] options, Object[] optionActions) {
        texts.removeAllElements();
        actions.removeAllElements();
        // A non-null optionActions must be at least as long as options.
        for (int i = 0; i < options.length; i++) {
            texts.addElement(options[i]);
            actions.addElement(optionActions != null ? optionActions[i] : options[i]);
        }
        selectedIndex = 0;
        changed();
    }

    public void clear() {
        texts.removeAllElements();
        actions.removeAllElements();
        selectedIndex = 0;
        changed();
    }

    public void setSelectionHandler(SelectListener handler) {
        selectionHandler = handler;
    }

    public boolean handleKey(int code) {
        int n = texts.size();
        if (n == 0) {
            return false;
        }
        // A columns value of zero or less counts as one column.
        int cols = Math.max(1, columns);
        int next = selectedIndex;
        if (code == 'D') {
            next += cols;
        } else if (code == 'U') {
            next -= cols;
        } else if (code == 'R' && cols > 1 && selectedIndex % cols < cols - 1) {
            next++;
        } else if (code == 'L' && cols > 1 && selectedIndex % cols > 0) {
            next--;
        } else if (code == '+') {
            fire(actions.elementAt(selectedIndex));
            return true;
        } else {
            return false;
        }
        // A move off the grid leaves the selection unchanged and returns false, so the key stays
        // unhandled. For example, 'D' from index 4 with 3 columns and 6 options gives 7, which is
        // rejected.
        if (next < 0 || next >= n) {
            return false;
        }
        selectedIndex = next;
        if (selectionHandler != null) {
            selectionHandler.onSelect();
        }
        repaint();
        return true;
    }

    public void paint(Graphics g) {
        int n = texts.size();
        int cols = Math.max(1, columns);
        // Any width left over after dividing by the column count stays unused.
        int cellW = width / cols;
        int cellH = rowHeight();
        boolean lit = hasFocus();
        for (int i = 0; i < n; i++) {
            int cx = x + (i % cols) * cellW;
            int cy = y + (i / cols) * cellH;
            boolean sel = i == selectedIndex;
            if (sel) {
                g.setColor(highlightColor != -1 ? highlightColor : ListScreen.highlightColor);
                if (lit) {
                    g.fillRect(cx, cy, cellW, cellH);
                } else {
                    g.drawRect(cx, cy, cellW - 1, cellH - 1);
                }
            }
            Font f = sel ? selectedFont : font;
            String s = (String) texts.elementAt(i);
            g.setColor(textColor != -1 ? textColor : ListScreen.foregroundColor);
            f.drawString(g, s, 0, s.length(), cx + 4, cy + (cellH - f.getHeight()) / 2);
        }
    }

    protected boolean canFocus() {
        return !texts.isEmpty();
    }

    protected int naturalWidth(int available) {
        int w = 0;
        for (int i = 0; i < texts.size(); i++) {
            String s = (String) texts.elementAt(i);
            // Each text is measured in both fonts, so the selected text still fits its cell.
            w = Math.max(w, Math.max(font.getStringWidth(s), selectedFont.getStringWidth(s)));
        }
        // Adds 4 px of padding on each side per column. The result is capped at available when
        // available is non-negative.
        w = (w + 8) * Math.max(1, columns);
        return available >= 0 && w > available ? available : w;
    }

    protected int naturalHeight(int w) {
        int cols = Math.max(1, columns);
        // Ceiling division: 7 options in 3 columns give 3 rows.
        return (texts.size() + cols - 1) / cols * rowHeight();
    }

    private int rowHeight() {
        return Math.max(font.getHeight(), selectedFont.getHeight()) + 4;
    }

    private void changed() {
        // Keeps the index valid after options are removed. An empty list gives 0.
        if (selectedIndex >= texts.size()) {
            selectedIndex = Math.max(0, texts.size() - 1);
        }
        resizeToContent();
        invalidate();
        repaint();
    }
}
