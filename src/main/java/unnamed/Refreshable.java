package unnamed;

/**
 * Something that can redraw its current state on request.
 */
public interface Refreshable {

    public void onRefresh();
}
