/*
 * GuideServer: a STAND-IN for the TV guide's server, for running the program and its tests on this
 * machine. It is not the real service and knows nothing about real channels or billing.
 *
 * Java SE only (com.sun.net.httpserver), default package, one file. Start it with
 *
 *     java stubs/server/GuideServer.java [port] [data file]
 *
 * (default port 8080 and stubs/server/guide-data.txt); tests start it in-process with
 * GuideServer.start(port, file), which returns the running HttpServer (stop it with stop(0)).
 * It listens on the loopback address only.
 *
 * The program (unnamed.Backend) POSTs one <request> element per request to serverUrl + serverPath
 * with the fields type, version (1.0 or 1.1, or none), applicationId, userId and the request's own
 * fields (code, name, programId, ...). Each request is answered from the data file, which is read
 * again for every request (its format is described at the top of guide-data.txt), with one reply
 * element, or <error><code>N</code></error>. Each program's media is served at
 * GET <serverPath>/media/<programId>.wav: a two-second WAV tone made here, its pitch set by the
 * program id.
 *
 * It is a billing stand-in too: subscribe and unsubscribe requests are recorded in memory (see
 * billing), printed, and answered; no subscription ever becomes paid (the subscriptions answered
 * are always the data file's).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuideServer {

    /** The billing requests received, one line each ("subscribe MOVIES user=..."), in order */
    public static final List<String> billing = Collections.synchronizedList(new ArrayList<String>());

    /** The statistics events uploaded (stats requests), one line each, in order */
    public static final List<String> stats = Collections.synchronizedList(new ArrayList<String>());

    /** Where the uploaded statistics events are kept too, one line each, appended */
    static final Path UPLOADS = Paths.get("target", "stats-uploads.txt");

    private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    private static final Pattern MEDIA = Pattern.compile(".*/media/(-?\\d+)\\.wav");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/server/guide-data.txt";
        start(port, file);
        System.out.println("GuideServer (stand-in) on http://localhost:" + port + "/, data from " + file);
    }

    /** Starts the server on the loopback address; it answers from the file until stopped. */
    public static HttpServer start(int port, String file) throws IOException {
        Path data = Paths.get(file);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, data);
            } catch (RuntimeException | IOException e) {
                System.out.println("GuideServer: " + e);
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path file) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher media = MEDIA.matcher(path);
        if ("GET".equals(exchange.getRequestMethod()) && media.matches()) {
            send(exchange, 200, "audio/x-wav", tone(Integer.parseInt(media.group(1))));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, List<String>> request = new HashMap<>();
        Matcher m = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
            request.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(unescape(m.group(2)));
        }
        String type = first(request, "type");
        System.out.println("GuideServer: " + type + " " + request);
        Data data = new Data(Files.readAllLines(file, StandardCharsets.UTF_8));
        String mediaBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.replaceAll("/+$", "") + "/media/";
        if ("image".equals(type)) {
            send(exchange, 200, "image/png", image(data, first(request, "id")));
            return;
        }
        send(exchange, 200, "text/xml; charset=utf-8", answer(type, request, data, mediaBase).getBytes(StandardCharsets.UTF_8));
    }

    /** The reply element for one request. */
    static String answer(String type, Map<String, List<String>> request, Data data, String mediaBase) {
        String app = data.get("application");
        String version = first(request, "version");
        if (app != null && !app.equals(first(request, "applicationId"))) {
            return error(3002);
        }
        if (version != null && !version.equals("1.0") && !version.equals("1.1")) {
            return error(3003);
        }
        if (type != null && data.errors.containsKey(type)) {
            return error(data.errors.get(type));
        }
        StringBuilder out = new StringBuilder();
        String code = first(request, "code");
        switch (String.valueOf(type)) {
            case "channels":
                out.append("<lineup>").append(field("trial", data.get("trial")));
                for (Channel c : data.channels) {
                    out.append("<entry>").append(field("id", c.id)).append(field("name", c.name))
                            .append(field("number", c.number)).append(field("slot", c.slot))
                            .append(field("purchaseCode", c.purchaseCode)).append(field("description", c.description));
                    if (c.programId != null) {
                        String kind = c.broadcast ? "broadcast" : "program";
                        out.append('<').append(kind).append('>').append(field("id", c.programId))
                                .append(field("title", c.title))
                                .append(field("premium", String.valueOf(c.flags.contains("premium"))))
                                .append(field("url", mediaBase + c.programId + ".wav"));
                        if (c.broadcast) {
                            out.append(field("live", String.valueOf(c.flags.contains("live"))))
                                    .append(field("restricted", String.valueOf(c.flags.contains("restricted"))));
                            for (String[] clip : c.clips) {
                                out.append("<clip>").append(field("start", part(clip, 0)))
                                        .append(field("duration", part(clip, 1))).append(field("title", part(clip, 2)))
                                        .append(field("subtitle", part(clip, 3))).append("</clip>");
                            }
                        }
                        out.append("</").append(kind).append('>');
                    }
                    out.append("</entry>");
                }
                return out.append("</lineup>").toString();
            case "subscriptions":
                out.append("<subscriptions>");
                for (String[] s : data.list("subscription")) {
                    out.append("<subscription>").append(field("code", part(s, 0))).append(field("type", part(s, 1)))
                            .append("</subscription>");
                }
                return out.append("</subscriptions>").toString();
            case "channelInfo": {
                List<String> codes = request.getOrDefault("code", Collections.<String>emptyList());
                out.append("<channelInfo>").append(field("url", data.get("subscriptionUrl")));
                for (String[] p : data.list("product")) {
                    if (!codes.isEmpty() && !codes.contains(part(p, 0))) {
                        continue;
                    }
                    Channel c = data.channelFor(part(p, 0));
                    out.append("<channel>");
                    if (c != null) {
                        out.append(field("id", c.id)).append(field("number", c.number));
                    }
                    out.append(field("name", part(p, 1))).append(field("description", part(p, 2)))
                            .append(field("premium", "true")).append(field("url", part(p, 3)))
                            .append(manageItem(part(p, 0), part(p, 1), part(p, 2), "hidden".equals(part(p, 4))))
                            .append("</channel>");
                }
                return out.append("</channelInfo>").toString();
            }
            case "manageItems":
                out.append("<manageItems>");
                for (String[] s : data.list("manage")) {
                    out.append(manageItem(part(s, 0), part(s, 1), part(s, 2), false));
                }
                return out.append("</manageItems>").toString();
            case "subscribe":
            case "unsubscribe": {
                String record = type + " " + code + " user=" + first(request, "userId");
                billing.add(record);
                System.out.println("GuideServer billing (nothing becomes paid): " + billing);
                String name = code;
                for (String[] p : data.list("product")) {
                    if (part(p, 0).equals(code)) {
                        name = part(p, 1);
                    }
                }
                String element = type.equals("subscribe") ? "subscribed" : "cancelled";
                return "<" + element + ">" + field("name", name) + "</" + element + ">";
            }
            case "document": {
                String name = first(request, "name");
                String text = data.documents.get(name);
                if (text == null) {
                    return error(4003);
                }
                return "<document>" + field("name", name) + field("text", text) + "</document>";
            }
            case "zones": {
                // the stream request of a live program: the items of its zones that are on now
                out.append("<zones>");
                String program = first(request, "programId");
                long now = System.currentTimeMillis();
                for (Zone z : data.zones) {
                    if (z.programId.equals(program) && data.isLive(program) && (z.from == 0 || z.from <= now)
                            && (z.to == 0 || now < z.to)) {
                        z.items.forEach(item -> out.append(item(item)));
                    }
                }
                return out.append("</zones>").toString();
            }
            case "schedule": {
                // a program's banners and timed zones (the request's channelId is a program id; 0: the whole guide)
                String channel = first(request, "channelId");
                out.append("<schedule>");
                for (String[] b : data.list("banner")) {
                    if (part(b, 0).equals(channel)) {
                        out.append("<banner>").append(field("imageId", part(b, 1)))
                                .append(field("start", time(part(b, 2)))).append(field("end", time(part(b, 3))))
                                .append("</banner>");
                    }
                }
                for (Zone z : data.zones) {
                    if (z.programId.equals(channel) && !data.isLive(channel)) {
                        out.append("<zone>").append(field("zoneId", z.zoneId)).append(field("overlay", z.overlay))
                                .append(field("start", z.from == 0 ? "" : String.valueOf(z.from)))
                                .append(field("end", z.to == 0 ? "" : String.valueOf(z.to)));
                        z.items.forEach(item -> out.append(item(item)));
                        out.append("</zone>");
                    }
                }
                return out.append("</schedule>").toString();
            }
            case "stats": {
                List<String> events = new ArrayList<>();
                request.getOrDefault("event", Collections.<String>emptyList())
                        .forEach(e -> events.add(e.replace("\\", "\\\\").replace("\n", "\\n")));
                stats.addAll(events);
                try {
                    Files.createDirectories(UPLOADS.getParent());
                    Files.write(UPLOADS, events, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                            StandardOpenOption.APPEND);
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                System.out.println("GuideServer stats: " + events.size() + " events kept in " + UPLOADS);
                return "<stats>" + field("received", String.valueOf(events.size())) + "</stats>";
            }
            case "confirm":
                return "<confirm>" + field("accepted", String.valueOf(!"false".equals(data.get("confirm")))) + "</confirm>";
            case "roaming":
                return "<roaming>" + field("roaming", String.valueOf("true".equals(data.get("roaming")))) + "</roaming>";
            case "service":
                return "<service>" + field("shutdown", String.valueOf("shutdown".equals(data.get("service"))))
                        + "</service>";
            default:
                return error(3000);
        }
    }

    private static String manageItem(String code, String name, String description, boolean hidden) {
        return "<item>" + field("code", code) + field("name", name) + field("description", description)
                + field("hidden", String.valueOf(hidden)) + "</item>";
    }

    private static String error(int code) {
        return "<error>" + field("code", String.valueOf(code)) + "</error>";
    }

    private static String field(String name, String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name
                + ">";
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    private static String first(Map<String, List<String>> request, String name) {
        List<String> values = request.get(name);
        return values == null ? null : values.get(0);
    }

    private static String part(String[] parts, int i) {
        return i < parts.length ? parts[i] : "";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A two-second 16-bit mono 8 kHz WAV sine tone; the program id picks one of 24 semitones from 220 Hz. */
    static byte[] tone(int programId) {
        int rate = 8000;
        int samples = rate * 2;
        double frequency = 220 * Math.pow(2, Math.floorMod(programId, 24) / 12.0);
        byte[] wav = new byte[44 + samples * 2];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000));
        }
        return wav;
    }

    /** An interaction zone of a program and its items (each: kind, then the line's parts). */
    static final class Zone {
        final String programId, zoneId, overlay;
        final long from, to;
        final List<String[]> items = new ArrayList<>();

        Zone(String[] p) {
            programId = part(p, 0);
            zoneId = part(p, 1);
            from = time(part(p, 2)).isEmpty() ? 0 : Long.parseLong(time(part(p, 2)));
            to = time(part(p, 3)).isEmpty() ? 0 : Long.parseLong(time(part(p, 3)));
            overlay = part(p, 4).isEmpty() ? "0" : part(p, 4);
        }
    }

    /** Today's time HH:MM in milliseconds since 1970, or "" for none. */
    static String time(String hhmm) {
        return hhmm.isEmpty() ? "" : String.valueOf(LocalDate.now().atTime(LocalTime.parse(hhmm))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /** A zone item element; a field label asks for a numeric zip code (key zipcode) first. */
    static String item(String[] i) {
        String kind = i[0];
        String out = field("id", part(i, 1)) + field("label", part(i, 2));
        String spec = "<spec><type>numeric</type><key>zipcode</key><maxLength>5</maxLength>";
        switch (kind) {
            case "text":
                out += field("number", part(i, 3)) + "<message>" + template(part(i, 4)) + "</message>"
                        + (part(i, 5).isEmpty() ? "" : spec + field("label", part(i, 5)) + "</spec>");
                return "<textInput>" + out + "</textInput>";
            case "numeric":
                out += "<url>" + template(part(i, 3)) + "</url>"
                        + (part(i, 4).isEmpty() ? "" : spec + field("label", part(i, 4)) + "</spec>");
                return "<numeric>" + out + "</numeric>";
            case "choice":
                return "<choice>" + out + field("channel", part(i, 3)) + "</choice>";
            case "value":
                return "<value>" + out + field("program", part(i, 3)) + field("guide", part(i, 4)) + "</value>";
            default:
                return "<button>" + out + "<price>" + field("tickerId", part(i, 5)) + "</price><storeItem>"
                        + field("label", part(i, 3)) + field("buyUrl", part(i, 4))
                        + field("storeFrontIconId", part(i, 6)) + "</storeItem></button>";
        }
    }

    /** A text template: "VOTE {zipcode}" gives the parts "VOTE ", "" and the segment zipcode. */
    static String template(String text) {
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(text);
        int at = 0;
        while (m.find()) {
            out.append("<part>").append(escape(text.substring(at, m.start()))).append("</part>")
                    .append(field("segment", m.group(1)));
            at = m.end();
        }
        return out.append("<part>").append(escape(text.substring(at))).append("</part>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The PNG of an image id: an "image: id | width | height | text" line of the data file gives
     * its size and text, else a blank 24x24 picture.
     */
    static byte[] image(Data data, String id) throws IOException {
        String[] line = {id, "24", "24", ""};
        for (String[] l : data.list("image")) {
            if (part(l, 0).equals(id)) {
                line = l;
            }
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(Integer.parseInt(part(line, 1)),
                Integer.parseInt(part(line, 2)), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x30 + Math.floorMod(id.hashCode() * 53, 0x60), 0x50, 0x90));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(java.awt.Color.WHITE);
        g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
        String text = part(line, 3);
        g.drawString(text, (image.getWidth() - g.getFontMetrics().stringWidth(text)) / 2,
                (image.getHeight() + g.getFontMetrics().getAscent()) / 2 - 2);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** One channel of the line-up with its program. */
    static final class Channel {
        String id, number, name, slot, purchaseCode, description;
        String programId, title;
        boolean broadcast;
        List<String> flags = new ArrayList<>();
        List<String[]> clips = new ArrayList<>();
    }

    /** The data file as read for one request. */
    static final class Data {
        final Map<String, String> settings = new HashMap<>();
        final Map<String, List<String[]>> lists = new HashMap<>();
        final List<Channel> channels = new ArrayList<>();
        final Map<String, String> documents = new HashMap<>();
        final Map<String, Integer> errors = new HashMap<>();
        final List<Zone> zones = new ArrayList<>();

        Data(List<String> lines) {
            Channel channel = null;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).trim();
                int colon = line.indexOf(':');
                if (line.isEmpty() || line.startsWith("#") || colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                String[] parts = value.split("\\s*\\|\\s*", -1);
                switch (key) {
                    case "channel":
                        channel = new Channel();
                        channel.id = part(parts, 0);
                        channel.number = part(parts, 1);
                        channel.name = part(parts, 2);
                        channel.slot = part(parts, 3);
                        channels.add(channel);
                        break;
                    case "purchase":
                        channel.purchaseCode = part(parts, 0);
                        channel.description = part(parts, 1);
                        break;
                    case "program":
                    case "broadcast":
                        channel.broadcast = key.equals("broadcast");
                        channel.programId = part(parts, 0);
                        channel.title = part(parts, 1);
                        for (String flag : part(parts, 2).split("\\s+")) {
                            channel.flags.add(flag);
                        }
                        break;
                    case "clip":
                        channel.clips.add(parts);
                        break;
                    case "zone":
                        zones.add(new Zone(parts));
                        break;
                    case "text":
                    case "numeric":
                    case "choice":
                    case "value":
                    case "button": {
                        String[] item = new String[parts.length + 1];
                        item[0] = key;
                        System.arraycopy(parts, 0, item, 1, parts.length);
                        zones.get(zones.size() - 1).items.add(item);
                        break;
                    }
                    case "error":
                        errors.put(part(parts, 0), Integer.parseInt(part(parts, 1)));
                        break;
                    case "document": {
                        StringBuilder text = new StringBuilder();
                        while (++i < lines.size() && !lines.get(i).trim().equals("end")) {
                            text.append(text.length() > 0 ? "\n" : "").append(lines.get(i));
                        }
                        documents.put(value, text.toString());
                        break;
                    }
                    default:
                        settings.put(key, value);
                        lists.computeIfAbsent(key, k -> new ArrayList<>()).add(parts);
                        break;
                }
            }
        }

        String get(String key) {
            return settings.get(key);
        }

        /** True for the program of a live broadcast. */
        boolean isLive(String programId) {
            for (Channel c : channels) {
                if (programId.equals(c.programId) && c.broadcast && c.flags.contains("live")) {
                    return true;
                }
            }
            return false;
        }

        List<String[]> list(String key) {
            return lists.getOrDefault(key, Collections.<String[]>emptyList());
        }

        Channel channelFor(String purchaseCode) {
            for (Channel c : channels) {
                if (purchaseCode.equals(c.purchaseCode)) {
                    return c;
                }
            }
            return null;
        }
    }
}
