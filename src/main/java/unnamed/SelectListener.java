package unnamed;

/**
 * Told when a screen is resized with status 1, so it can lay its content out again.
 */
public interface SelectListener {
    void onSelect();
}
