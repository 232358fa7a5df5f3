package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Reads the elements written by Writer. Each accept method reads the next element and fills the
 * object from its fields; fields that are missing keep 0, false or null.
 */
public final class Reader {

    private final InputStreamReader in;

    /** The character read ahead, or -2 when none is */
    private int ahead = -2;

    public Reader(InputStream in) throws IOException {
        this.in = new InputStreamReader(in, "UTF-8");
    }

    public final void accept(MenuItem item) throws IOException {
        Hashtable fields = readElement();
        item.id = intField(fields, "id");
        item.label = (String) fields.get("label");
        item.iconId = intField(fields, "iconId");
    }

    public final void accept(ChannelInfo channel) throws IOException {
        Hashtable fields = readElement();
        channel.id = intField(fields, "id");
        channel.number = intField(fields, "number");
        channel.description = (String) fields.get("description");
        channel.name = (String) fields.get("name");
        channel.callSign = (String) fields.get("callSign");
        channel.iconId = intField(fields, "iconId");
        channel.hasProgramData = "true".equals(fields.get("hasProgramData"));
        channel.premium = "true".equals(fields.get("premium"));
        channel.blackedOut = "true".equals(fields.get("blackedOut"));
        channel.onDemand = "true".equals(fields.get("onDemand"));
        channel.audioOnly = "true".equals(fields.get("audioOnly"));
    }

    /**
     * Reads one element whose children are fields with text, and returns the texts by field name.
     */
    private Hashtable readElement() throws IOException {
        Hashtable fields = new Hashtable();
        String tag = readTag();
        if (tag.startsWith("/")) {
            throw new IOException("unexpected </" + tag + ">");
        }
        if (tag.endsWith("/")) {
            return fields;
        }
        while (true) {
            String field = readTag();
            if (field.startsWith("/")) {
                return fields;
            }
            if (field.endsWith("/")) {
                fields.put(field.substring(0, field.length() - 1), "");
                continue;
            }
            StringBuffer text = new StringBuffer();
            int c;
            while ((c = read()) != '<') {
                if (c == -1) {
                    throw new IOException("unexpected end in <" + field + ">");
                }
                if (c == '&') {
                    c = readEntity();
                }
                text.append((char) c);
            }
            ahead = c;
            if (!readTag().equals("/" + field)) {
                throw new IOException("unclosed <" + field + ">");
            }
            fields.put(field, text.toString());
        }
    }

    /**
     * Skips white space and reads one tag. Returns its name, with a leading '/' for an end tag
     * and a trailing '/' for an empty element; attributes are skipped.
     */
    private String readTag() throws IOException {
        int c;
        do {
            c = read();
        } while (c == ' ' || c == '\t' || c == '\r' || c == '\n');
        if (c != '<') {
            throw new IOException(c == -1 ? "unexpected end" : "expected <");
        }
        StringBuffer name = new StringBuffer();
        boolean inName = true;
        int last = 0;
        while ((c = read()) != '>') {
            if (c == -1) {
                throw new IOException("unexpected end in tag");
            }
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                inName = false;
            } else if (inName) {
                name.append((char) c);
            }
            last = c;
        }
        if (last == '/' && (name.length() == 0 || name.charAt(name.length() - 1) != '/')) {
            name.append('/');
        }
        return name.toString();
    }

    private int readEntity() throws IOException {
        StringBuffer name = new StringBuffer();
        int c;
        while ((c = read()) != ';') {
            if (c == -1 || name.length() > 8) {
                throw new IOException("bad entity");
            }
            name.append((char) c);
        }
        String entity = name.toString();
        if (entity.equals("lt")) {
            return '<';
        } else if (entity.equals("gt")) {
            return '>';
        } else if (entity.equals("amp")) {
            return '&';
        } else if (entity.equals("quot")) {
            return '"';
        } else if (entity.equals("apos")) {
            return '\'';
        }
        throw new IOException("unknown entity &" + entity + ";");
    }

    private int read() throws IOException {
        if (ahead != -2) {
            int c = ahead;
            ahead = -2;
            return c;
        }
        return in.read();
    }

    private static int intField(Hashtable fields, String name) throws IOException {
        String text = (String) fields.get(name);
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new IOException("bad number in <" + name + ">");
        }
    }
}
