/*
 * Writes a wallpaper store item's fields as one element through a Writer, adding an xsi:type field
 * only when the caller expected another class.
 */
package unnamed;

import java.io.IOException;

/**
 * Wallpaper implementation of StoreItem
 */
public class WallpaperItem extends StoreItem {

	/** Cached class used to decide whether the type must be written */
	private static Class wallpaperClass;

	/** @see StoreItem#writeFields(Writer, String, Class) */
	final void writeFields(Writer w, String rootEl, Class expectType)
			throws IOException {
		// The class is loaded from its name on first use and cached in the static field for later
		// calls.
		boolean writeType = expectType != (wallpaperClass == null ? (wallpaperClass = loadClass("iu")) : wallpaperClass);
		w.startElement(rootEl);
		{
			if (writeType) {
				w.writeField("wallpaperType", "xsi:type");
			}
			w.writeField(id, "id");
			w.writeField(label, "label");
			w.writeField(iconId, "iconId");
			w.writeField(storeFrontIconId, "storeFrontIconId");
			w.writeField(price, "price");
			w.writeField(buyUrl, "buyUrl");
			w.writeField(productId, "productId");
			w.writeField(phoneId, "phoneId");
		}
		w.endElement();
	}

	/**
	 * Accept message
	 */
	public final void accept(Reader r) {
		r.accept(this);
	}

	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an error, so writeFields need neither catch nor
			// declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
