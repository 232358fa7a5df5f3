/*
 * Plain menu entry with an id, a label and an icon id, used in marshalling. accept hands the item
 * to a Reader, and writeFields writes the three fields inside one element named by the caller.
 */
package unnamed;

import java.io.IOException;

public class MenuItem implements Marshallable {
    public int id;
    public String label;
    public int iconId;

    public MenuItem() {
    }

    public void accept(Reader reader)	throws IOException {
        reader.accept(this);
    }

	void writeFields(Writer writer, String name, Class type) throws IOException {
		writer.startElement(name);
		writer.writeField(id, "id");
		writer.writeField(label, "label");
		writer.writeField(iconId, "iconId");
		writer.endElement();
	}
}
