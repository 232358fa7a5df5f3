package unnamed;

import java.util.Vector;

/**
 * One soft key of a CommandMenu: either a single command fired directly, or a pop-up menu of
 * commands under a title. Commands are compared by identity.
 */
public final class SoftKey {
    /** The menu title, or null when the key is a single command shown by its own label. */
    String title;
    final Vector labels = new Vector();
    final Vector actions = new Vector();
    Font font;
    boolean emphasized;

    SoftKey() {
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /** Shows the key's label in the highlight colour. */
    public void emphasize() {
        emphasized = true;
    }

    /** A title with options makes a menu; a label alone, a single command; null, no key. */
    void set(String label, String[] options) {
        labels.removeAllElements();
        actions.removeAllElements();
        if (options != null) {
            title = label;
            for (int i = 0; i < options.length; i++) {
                if (options[i] != null) {
                    labels.addElement(options[i]);
                    actions.addElement(options[i]);
                }
            }
        } else {
            title = null;
            if (label != null) {
                labels.addElement(label);
                actions.addElement(label);
            }
        }
    }

    boolean isEmpty() {
        return actions.isEmpty();
    }

    /** True when pressing the key opens a menu rather than firing a command. */
    boolean isMenu() {
        return title != null || actions.size() > 1;
    }

    /** The label shown on the key. */
    String label(String menuLabel) {
        if (actions.isEmpty()) {
            return null;
        }
        if (!isMenu()) {
            return (String) labels.elementAt(0);
        }
        return title != null ? title : menuLabel;
    }

    int indexOf(Object action) {
        for (int i = 0; i < actions.size(); i++) {
            if (actions.elementAt(i) == action) {
                return i;
            }
        }
        return -1;
    }
}
