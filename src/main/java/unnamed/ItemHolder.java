package unnamed;

/**
 * Holds a list of entries shared by interface components.
 */
public final class ItemHolder {

	/**
	 * The entries held.
	 */
	public Entry[] items;

}
