/*
 * Mutable width and height pair with no behaviour.
 */
package unnamed;

public final class Size {
	public int width;
	public int height;
}
