package unnamed;

import java.io.IOException;

public class MenuItem implements Serializable {
    public int id;
    public String label;
    public int iconId;

    public MenuItem() {
    }

    public void accept(Reader reader)	throws IOException {
        reader.visit(this);
    }

	/**
	 * Writes id, label and iconId in that order inside one block named by name.
	 */
	void writeFields(Writer writer, String name, Class type) throws IOException {
		writer.begin(name);
		writer.writeInt(id, "id");
		writer.writeString(label, "label");
		writer.writeInt(iconId, "iconId");
		writer.end();
	}
}
