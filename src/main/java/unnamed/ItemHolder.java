package unnamed;

/**
 * Holds a list of entries shared by interface components.
 */
public final class ItemHolder {

	/**
	 * The entries held.
	 */
	public Entry[] items;

	/**
	 * The buy URL when the line-up is a trial user's, else null.
	 */
	public String trial;

}
