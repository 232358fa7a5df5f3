package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Stack;

/**
 * Writes objects as nested elements in UTF-8: {@code <name><field>value</field>...</name>}.
 * A null string field is left out; the Reader leaves it null.
 */
public final class Writer {

    private final OutputStreamWriter out;

    /** The names of the open elements */
    private final Stack open = new Stack();

    public Writer(OutputStream out) throws IOException {
        this.out = new OutputStreamWriter(out, "UTF-8");
    }

    /**
     * Writes the object as one element with the given name and flushes the stream.
     */
    public final void write(Marshallable value, String name) throws IOException {
        if (value instanceof MenuItem) {
            ((MenuItem) value).writeFields(this, name, value.getClass());
        } else if (value instanceof ChannelInfo) {
            ((ChannelInfo) value).writeFields(this, name, value.getClass());
        } else {
            throw new IOException("cannot write " + value);
        }
        out.flush();
    }

    /**
     * Sends what has been written on to the stream.
     */
    public final void flush() throws IOException {
        out.flush();
    }

    public final void startElement(String name) throws IOException {
        out.write('<');
        out.write(name);
        out.write('>');
        open.push(name);
    }

    public final void endElement() throws IOException {
        out.write("</");
        out.write((String) open.pop());
        out.write('>');
    }

    public final void writeField(int value, String name) throws IOException {
        writeText(String.valueOf(value), name);
    }

    public final void writeField(boolean value, String name) throws IOException {
        writeText(value ? "true" : "false", name);
    }

    public final void writeField(String value, String name) throws IOException {
        if (value != null) {
            writeText(value, name);
        }
    }

    private void writeText(String text, String name) throws IOException {
        out.write('<');
        out.write(name);
        out.write('>');
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '<') {
                out.write("&lt;");
            } else if (c == '>') {
                out.write("&gt;");
            } else if (c == '&') {
                out.write("&amp;");
            } else {
                out.write(c);
            }
        }
        out.write("</");
        out.write(name);
        out.write('>');
    }
}
