package unnamed;

/**
 * A row of cells side by side; its selectable cell gets the keys.
 */
public class Row extends Container {

    public Row(Bounds[] cells) {
        layoutMode = HORIZONTAL;
        for (int i = 0; i < cells.length; i++) {
            add(cells[i]);
        }
    }

    /** The selectable (focused) cell, or null. */
    public Bounds getCell() {
        return currentFocus();
    }
}
