/*
 * Parses a small XML subset from a UTF-8 stream into the app's reply and model objects. readReply
 * and the accept methods each read one element; readContent walks its children, asking newChild
 * whether each tag is an object to build recursively or a field. setChild, setField and
 * setZoneField then store what was read, and finish turns the collected list members into arrays
 * at the end tag. readTag, readText and readEntity work one character at a time through read,
 * which honours one character of look-ahead. Malformed input and bad integers surface as
 * IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the elements written by Writer and by the server: {@code <name><field>text</field>...</name>}.
 * An element's fields are filled in by name; the element types below also hold child elements
 * (a line-up holds entries, an entry its program, a broadcast its clips, ...). Fields and children
 * that are missing keep 0, false or null; a list without children stays null; unknown fields are
 * skipped.
 */
public final class Reader {

    /**
     * All parsing reads characters from this reader one at a time through read.
     */
    private final InputStreamReader in;

    /** The character read ahead, or -2 when none is */
    private int ahead = -2;

    public Reader(InputStream in) throws IOException {
        this.in = new InputStreamReader(in, "UTF-8");
    }

    /**
     * Both accept overloads fill the given object from the next element; fields the element does
     * not name keep whatever the object already held.
     */
    public final void accept(MenuItem item) throws IOException {
        read(item);
    }

    public final void accept(ChannelInfo channel) throws IOException {
        read(channel);
    }

    /**
     * Reads a reply: the next element fills the reply object. An {@code <error>} element instead
     * ends in a ServerException with the element's code.
     */
    final void readReply(Object reply) throws IOException, ServerException {
        String name = readStart();
        // An error element is recognised whatever reply object was passed; its fields go into a
        // Hashtable, so setField stores them by name.
        if (name.equals("error") || name.equals("error/")) {
            Hashtable fields = new Hashtable();
            if (name.equals("error")) {
                readContent(fields, name);
            }
            // An empty error element, or one without a code field, gives a null code, which
            // intValue turns into 0: <error><code>7</code></error> throws ServerException with 7,
            // and <error/> throws it with 0.
            throw new ServerException(intValue((String) fields.get("code"), "code"));
        }
        // A self-closing reply element leaves the reply object as it was.
        if (!name.endsWith("/")) {
            readContent(reply, name);
        }
    }

    /**
     * Reads the next element into the target.
     */
    private void read(Object target) throws IOException {
        String name = readStart();
        if (!name.endsWith("/")) {
            readContent(target, name);
        }
    }

    private String readStart() throws IOException {
        String name = readTag();
        // An end tag where a start tag is expected means the reading is out of step with the
        // document, for example reading past the last child of a list.
        if (name.startsWith("/")) {
            throw new IOException("unexpected <" + name + ">");
        }
        return name;
    }

    /**
     * Reads what follows the start tag of the element up to its end tag: child elements of the
     * target's kind are read into new objects, the others are fields.
     */
    private void readContent(Object target, String name) throws IOException {
        // List members gather here in document order until the end tag, because the arrays can
        // only be sized once their count is known.
        Vector children = new Vector();
        while (true) {
            String tag = readTag();
            if (tag.startsWith("/")) {
                // Only the matching end tag closes the element; any other end tag throws.
                if (!tag.equals("/" + name)) {
                    throw new IOException("unclosed <" + name + ">");
                }
                finish(target, children);
                return;
            }
            // A child tag such as <x/> has no content: an object child keeps its defaults, and a
            // field child gets the empty string.
            boolean empty = tag.endsWith("/");
            String child = empty ? tag.substring(0, tag.length() - 1) : tag;
            // Whether a tag is an object or a field depends only on the target's type and the tag
            // name; unrecognised names fall to the field branch, where setField ignores names it
            // does not know.
            Object element = newChild(target, child);
            if (element != null) {
                if (!empty) {
                    readContent(element, child);
                }
                // Single children (an entry's program, a channel's item, an input's spec and text)
                // are stored at once; anything else waits in children for finish.
                if (!setChild(target, element)) {
                    children.addElement(element);
                }
            } else {
                String text = empty ? "" : readText(child);
                // readText gives null when the field held nested elements, and such a field is
                // then left unset.
                if (text != null) {
                    setField(target, child, text);
                }
            }
        }
    }

    /**
     * The object for a child element of the target, or null when the name is a field's.
     */
    private static Object newChild(Object target, String name) {
        // The first matching instanceof decides, so an object that is an instance of two listed
        // types only gets the earlier branch's child names.
        if (target instanceof ItemHolder) {
            return name.equals("entry") ? new Entry() : null;
        } else if (target instanceof Entry) {
            return name.equals("broadcast") ? new Broadcast() : name.equals("program") ? new Program() : null;
        } else if (target instanceof Broadcast) {
            return name.equals("clip") ? new Clip() : null;
        } else if (target instanceof JsonHolder) {
            return name.equals("channel") ? new ChannelInfo() : null;
        } else if (target instanceof ChannelInfo) {
            return name.equals("item") ? new ManageItem() : null;
        } else if (target instanceof SubscriptionReply) {
            return name.equals("subscription") ? new SubscriptionItem() : null;
        } else if (target instanceof ManageReply) {
            return name.equals("item") ? new ManageItem() : null;
        } else if (target instanceof ZoneUpdate || target instanceof ZoneSet) {
            // The tag name picks the item kind (item, textInput, numeric, choice, value or
            // button); all of them end up in the same items array.
            return name.equals("item") ? new MenuItem() : name.equals("textInput") ? new TextInputItem()
                    : name.equals("numeric") ? new NumericItem() : name.equals("choice") ? new ChoiceItem()
                    : name.equals("value") ? new ValueItem() : name.equals("button") ? new ButtonItem() : null;
        } else if (target instanceof ChannelZones) {
            // Each zone child gets a ZoneSet built with null arguments, which then reads its own
            // items the way a ZoneUpdate does.
            return name.equals("banner") ? new FeatureBanner() : name.equals("zone") ? new ZoneSet(null, null) : null;
        } else if (target instanceof TextInputItem || target instanceof NumericItem) {
            return name.equals("spec") ? new FieldSpec()
                    : name.equals("message") || name.equals("url") ? new TextSpec() : null;
        } else if (target instanceof ButtonItem) {
            return name.equals("price") ? new Price() : name.equals("storeItem") ? new StoreItem() : null;
        }
        return null;
    }

    /**
     * Sets a single child (an entry's program, a channel's item); false for a list member.
     */
    private static boolean setChild(Object target, Object child) {
        // An Entry takes both broadcast and program children into its program field, so a later
        // one replaces an earlier one.
        if (target instanceof Entry) {
            ((Entry) target).program = (Program) child;
            return true;
        } else if (target instanceof ChannelInfo) {
            ((ChannelInfo) target).item = (ManageItem) child;
            return true;
        } else if (child instanceof FieldSpec) {
            // newChild only makes a FieldSpec for a TextInputItem or a NumericItem, so the else
            // branch is the NumericItem case.
            if (target instanceof TextInputItem) {
                ((TextInputItem) target).spec = (FieldSpec) child;
            } else {
                ((NumericItem) target).spec = (FieldSpec) child;
            }
            return true;
        } else if (child instanceof TextSpec) {
            // The tag name is not consulted here: a TextInputItem stores both message and url tags
            // as message, a NumericItem stores both as url, and the last one read wins.
            if (target instanceof TextInputItem) {
                ((TextInputItem) target).message = (TextSpec) child;
            } else {
                ((NumericItem) target).url = (TextSpec) child;
            }
            return true;
        }
        return false;
    }

    /**
     * Turns the list members into the target's array.
     */
    private static void finish(Object target, Vector children) {
        int n = children.size();
        // With no list members, the array field is left as it was, which is null for a fresh
        // object, rather than set to an empty array.
        if (n == 0) {
            return;
        }
        if (target instanceof ItemHolder) {
            Entry[] items = new Entry[n];
            children.copyInto(items);
            ((ItemHolder) target).items = items;
        } else if (target instanceof Broadcast) {
            Clip[] clips = new Clip[n];
            children.copyInto(clips);
            ((Broadcast) target).clips = clips;
        } else if (target instanceof JsonHolder) {
            ChannelInfo[] channels = new ChannelInfo[n];
            children.copyInto(channels);
            ((JsonHolder) target).channels = channels;
        } else if (target instanceof SubscriptionReply) {
            SubscriptionItem[] items = new SubscriptionItem[n];
            children.copyInto(items);
            ((SubscriptionReply) target).items = items;
        } else if (target instanceof ManageReply) {
            ManageItem[] items = new ManageItem[n];
            children.copyInto(items);
            ((ManageReply) target).items = items;
        } else if (target instanceof ZoneUpdate) {
            MenuItem[] items = new MenuItem[n];
            children.copyInto(items);
            ((ZoneUpdate) target).items = items;
        } else if (target instanceof ZoneSet) {
            MenuItem[] items = new MenuItem[n];
            children.copyInto(items);
            ((ZoneSet) target).items = items;
        } else if (target instanceof ChannelZones) {
            // Banners and zones are appended to the existing zones vector together, in document
            // order.
            for (int i = 0; i < n; i++) {
                ((ChannelZones) target).zones.addElement(children.elementAt(i));
            }
        } else if (target instanceof ButtonItem) {
            ButtonItem button = (ButtonItem) target;
            // A button's children are prices and store items mixed together; this first pass
            // counts the prices so that both arrays can be sized exactly.
            int prices = 0;
            for (int i = 0; i < n; i++) {
                prices += children.elementAt(i) instanceof Price ? 1 : 0;
            }
            button.prices = new Price[prices];
            button.storeItems = new StoreItem[n - prices];
            for (int i = 0, p = 0; i < n; i++) {
                Object child = children.elementAt(i);
                if (child instanceof Price) {
                    button.prices[p++] = (Price) child;
                } else {
                    // i - p counts the store items seen so far, so each kind keeps its document
                    // order: the children Price, StoreItem, Price give prices[0], then
                    // storeItems[0] (i=1, p=1), then prices[1].
                    button.storeItems[i - p] = (StoreItem) child;
                }
            }
        }
    }

    private static void setField(Object target, String name, String text) throws IOException {
        // A Hashtable target takes every field by name, which is how readReply collects the
        // error's code.
        if (target instanceof Hashtable) {
            ((Hashtable) target).put(name, text);
        } else if (target instanceof MenuItem) {
            MenuItem item = (MenuItem) target;
            // A MenuItem's id, label and iconId are read here; any other name is passed to
            // setZoneField, which handles the fields of the other item kinds.
            if (name.equals("id")) {
                item.id = intValue(text, name);
            } else if (name.equals("label")) {
                item.label = text;
            } else if (name.equals("iconId")) {
                item.iconId = intValue(text, name);
            } else {
                setZoneField(target, name, text);
            }
        } else if (target instanceof ChannelInfo) {
            ChannelInfo channel = (ChannelInfo) target;
            if (name.equals("id")) {
                channel.id = intValue(text, name);
            } else if (name.equals("number")) {
                channel.number = intValue(text, name);
            } else if (name.equals("description")) {
                channel.description = text;
            } else if (name.equals("name")) {
                channel.name = text;
            } else if (name.equals("callSign")) {
                channel.callSign = text;
            } else if (name.equals("iconId")) {
                channel.iconId = intValue(text, name);
            } else if (name.equals("hasProgramData")) {
                // A boolean is true only for the exact text "true"; any other text, including
                // "TRUE" or the empty string, gives false.
                channel.hasProgramData = text.equals("true");
            } else if (name.equals("premium")) {
                channel.premium = text.equals("true");
            } else if (name.equals("blackedOut")) {
                channel.blackedOut = text.equals("true");
            } else if (name.equals("onDemand")) {
                channel.onDemand = text.equals("true");
            } else if (name.equals("audioOnly")) {
                channel.audioOnly = text.equals("true");
            } else if (name.equals("url")) {
                channel.url = text;
            }
        } else if (target instanceof Entry) {
            Entry entry = (Entry) target;
            if (name.equals("id")) {
                entry.id = intValue(text, name);
            } else if (name.equals("name")) {
                entry.name = text;
            } else if (name.equals("number")) {
                entry.number = intValue(text, name);
            } else if (name.equals("slot")) {
                entry.slot = text;
            } else if (name.equals("purchaseCode")) {
                entry.purchaseCode = text;
            } else if (name.equals("description")) {
                entry.description = text;
            }
        } else if (target instanceof Program) {
            Program program = (Program) target;
            if (name.equals("id")) {
                program.id = intValue(text, name);
            } else if (name.equals("title")) {
                program.title = text;
            } else if (name.equals("premium")) {
                program.premium = text.equals("true");
            } else if (name.equals("url")) {
                program.url = text;
            } else if (target instanceof Broadcast) {
                if (name.equals("live")) {
                    ((Broadcast) target).live = text.equals("true");
                } else if (name.equals("restricted")) {
                    ((Broadcast) target).restricted = text.equals("true");
                }
            }
        } else if (target instanceof Clip) {
            Clip clip = (Clip) target;
            if (name.equals("title")) {
                clip.title = text;
            } else if (name.equals("subtitle")) {
                clip.subtitle = text;
            } else if (name.equals("start")) {
                clip.start = intValue(text, name);
            } else if (name.equals("duration")) {
                clip.duration = intValue(text, name);
            }
        } else if (target instanceof ManageItem) {
            ManageItem item = (ManageItem) target;
            if (name.equals("code")) {
                item.code = text;
            } else if (name.equals("name")) {
                item.name = text;
            } else if (name.equals("description")) {
                item.description = text;
            } else if (name.equals("hidden")) {
                item.hidden = text.equals("true");
            }
        } else if (target instanceof SubscriptionItem) {
            SubscriptionItem item = (SubscriptionItem) target;
            if (name.equals("code")) {
                item.code = text;
            } else if (name.equals("type")) {
                item.type = text;
            }
        } else if (target instanceof JsonHolder) {
            if (name.equals("url")) {
                ((JsonHolder) target).url = text;
            }
        } else if (target instanceof ItemHolder) {
            if (name.equals("trial")) {
                ((ItemHolder) target).trial = text;
            }
        } else if (target instanceof SubscribeReply) {
            if (name.equals("name")) {
                ((SubscribeReply) target).name = text;
            }
        } else if (target instanceof CancelReply) {
            if (name.equals("name")) {
                ((CancelReply) target).name = text;
            }
        } else if (target instanceof TextDocument) {
            TextDocument document = (TextDocument) target;
            if (name.equals("name")) {
                document.name = text;
            } else if (name.equals("text")) {
                document.text = text;
            }
        } else if (target instanceof ShutdownNotice) {
            if (name.equals("shutdown")) {
                ((ShutdownNotice) target).shutdown = text.equals("true");
            }
        } else {
            // Targets not matched above, such as specs, prices, banners, zones and store items,
            // are handled by name in setZoneField, where unknown names are also dropped.
            setZoneField(target, name, text);
        }
    }

    /**
     * The fields of the zone items, their specs and prices, and of the schedule's banners and
     * zones (times in milliseconds since 1970).
     */
    private static void setZoneField(Object target, String name, String text) throws IOException {
        // Repeated fields accumulate rather than overwrite: each channel tag of a ChoiceItem, each
        // program tag of a ValueItem and each part tag of a TextSpec appends one string through
        // add.
        if (target instanceof TextInputItem && name.equals("number")) {
            ((TextInputItem) target).number = text;
        } else if (target instanceof ChoiceItem && name.equals("channel")) {
            ((ChoiceItem) target).choices = add(((ChoiceItem) target).choices, text);
        } else if (target instanceof ValueItem) {
            if (name.equals("program")) {
                ((ValueItem) target).values = add(((ValueItem) target).values, text);
            } else if (name.equals("guide")) {
                ((ValueItem) target).valueSource = text;
            }
        } else if (target instanceof StoreItem) {
            if (name.equals("buyUrl")) {
                ((StoreItem) target).buyUrl = text;
            } else if (name.equals("storeFrontIconId")) {
                ((StoreItem) target).storeFrontIconId = intValue(text, name);
            }
        } else if (target instanceof FieldSpec) {
            FieldSpec spec = (FieldSpec) target;
            if (name.equals("type")) {
                spec.type = text;
            } else if (name.equals("label")) {
                spec.label = text;
            } else if (name.equals("key")) {
                spec.key = text;
            } else if (name.equals("maxLength")) {
                spec.maxLength = intValue(text, name);
            }
        } else if (target instanceof TextSpec) {
            TextSpec spec = (TextSpec) target;
            if (name.equals("part")) {
                spec.parts = add(spec.parts, text);
            } else if (name.equals("segment")) {
                // Each segment tag grows the array by one and appends a new Segment named by the
                // text, keeping document order.
                Segment[] segments = new Segment[spec.segments == null ? 1 : spec.segments.length + 1];
                if (spec.segments != null) {
                    System.arraycopy(spec.segments, 0, segments, 0, spec.segments.length);
                }
                segments[segments.length - 1] = new Segment();
                segments[segments.length - 1].name = text;
                spec.segments = segments;
            }
        } else if (target instanceof Price && name.equals("tickerId")) {
            ((Price) target).tickerId = intValue(text, name);
        } else if (target instanceof FeatureBanner) {
            FeatureBanner banner = (FeatureBanner) target;
            if (name.equals("imageId")) {
                banner.imageId = intValue(text, name);
            } else if (name.equals("start")) {
                // Banner and zone times are parsed as long after trimming spaces, so values beyond
                // the int range fit.
                banner.start = Long.parseLong(text.trim());
            } else if (name.equals("end")) {
                banner.end = Long.parseLong(text.trim());
            }
        } else if (target instanceof ZoneSet) {
            ZoneSet zone = (ZoneSet) target;
            if (name.equals("zoneId")) {
                zone.zoneId = text;
            } else if (name.equals("overlay")) {
                zone.overlay = intValue(text, name);
            } else if (name.equals("start")) {
                zone.start = Long.parseLong(text.trim());
            } else if (name.equals("end")) {
                zone.end = Long.parseLong(text.trim());
            }
        }
    }

    /** The array with the string appended. */
    private static String[] add(String[] array, String s) {
        // Copies into an array one element longer, so n repeated fields make n copies; a null
        // array is treated as empty and gives a one-element array.
        String[] longer = new String[array == null ? 1 : array.length + 1];
        if (array != null) {
            System.arraycopy(array, 0, longer, 0, array.length);
        }
        longer[longer.length - 1] = s;
        return longer;
    }

    /**
     * Reads the text of a field whose start tag was read, up to and including its end tag. A
     * field that holds elements is skipped and gives null.
     */
    private String readText(String name) throws IOException {
        // Characters are collected with entities decoded, and white space is kept, since only
        // readTag skips it.
        StringBuffer text = new StringBuffer();
        boolean nested = false;
        while (true) {
            int c = read();
            if (c == -1) {
                throw new IOException("unexpected end in <" + name + ">");
            }
            if (c == '<') {
                // The '<' is pushed back so that readTag, which expects to read it first, can
                // parse the tag.
                ahead = c;
                String tag = readTag();
                if (tag.equals("/" + name)) {
                    // <a>text</a> gives "text", while <a><b>x</b>y</a> gives null because a nested
                    // tag was seen, though y was still consumed.
                    return nested ? null : text.toString();
                }
                if (tag.startsWith("/")) {
                    throw new IOException("unclosed <" + name + ">");
                }
                if (!tag.endsWith("/")) {
                    // A nested element is skipped by reading its text recursively up to its own
                    // end tag.
                    readText(tag);
                }
                nested = true;
                continue;
            }
            if (c == '&') {
                c = readEntity();
            }
            text.append((char) c);
        }
    }

    /**
     * Skips white space and reads one tag. Returns its name, with a leading '/' for an end tag
     * and a trailing '/' for an empty element; attributes are skipped.
     */
    private String readTag() throws IOException {
        int c;
        // Leading space, tab, CR and LF are skipped, so any other text between elements fails with
        // "expected <".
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
            // The name ends at the first white space; what follows, attributes included, is read
            // and dropped, but last still tracks the final character before '>'.
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                inName = false;
            } else if (inName) {
                name.append((char) c);
            }
            last = c;
        }
        // A trailing '/' marks an empty element: <a/> already has it in the name, while <a x="1"/>
        // or <a /> get it appended here, so all three give "a/".
        if (last == '/' && (name.length() == 0 || name.charAt(name.length() - 1) != '/')) {
            name.append('/');
        }
        return name.toString();
    }

    private int readEntity() throws IOException {
        StringBuffer name = new StringBuffer();
        int c;
        // The name is read up to ';', and a name growing past nine characters fails, so a missing
        // ';' cannot consume the rest of the input.
        while ((c = read()) != ';') {
            if (c == -1 || name.length() > 8) {
                throw new IOException("bad entity");
            }
            name.append((char) c);
        }
        String entity = name.toString();
        // Only the five predefined XML names are known; numeric forms such as &#38; end in the
        // unknown-entity error.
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
        // -2 marks an empty look-ahead because -1 is the end-of-stream value that read must still
        // pass on.
        if (ahead != -2) {
            int c = ahead;
            ahead = -2;
            return c;
        }
        return in.read();
    }

    private static int intValue(String text, String name) throws IOException {
        // A missing field text counts as 0, and surrounding spaces are accepted, so " 42 " gives
        // 42.
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            // The name of the failing element is kept in the message.
            throw new IOException("bad number in <" + name + ">");
        }
    }
}
