/*
 * Draws and measures text from a bitmap atlas image and a binary metrics file, both loaded through
 * Resources under one base path. getFont caches each loaded font by path in a shared table, so
 * later calls reuse it. If loading throws, the caller's fallback is returned and nothing is
 * cached, so the next call tries again. Glyphs sit in a 256-slot table indexed by the low byte of
 * each char, and a char with no glyph takes a third of the line height.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont extends Font {

    private int lineHeight;
    private int ascent;
    private Image atlas;
    private PacketHeader[] glyphs;
    private static Hashtable fonts = new Hashtable();

    public static synchronized Font getFont(String path, Font fallback) {
        try {
            BitmapFont f = (BitmapFont) fonts.get(path);
            if (f == null) {
                f = new BitmapFont(path);
                fonts.put(path, f);
            }
            return f;
        } catch (Exception e) {
            return fallback;
        }
    }

    private BitmapFont(String path) throws IOException {
        glyphs = new PacketHeader[256];
        Resources res = Resources.getInstance();
        atlas = res.loadImage(path + ".png");

        // Metrics layout is one unsigned byte of line height, a four-byte ascent, one unsigned
        // byte of glyph count, then the glyph records. A missing stream fails construction, which
        // getFont turns into the fallback.
        InputStream in = res.openStream(path + ".metrics");
        if (in == null) throw new IOException("no metrics: " + path);
        try {
            DataInputStream dis = new DataInputStream(in);
            lineHeight = dis.readUnsignedByte();
            ascent = dis.readInt();
            readGlyphs(dis, dis.readUnsignedByte());
        } finally {
            in.close();
        }
    }

    private void readGlyphs(DataInputStream dis, int count) throws IOException {
        // Each record is 9 bytes: a 2-byte big-endian key whose low byte picks the slot, then 7
        // bytes handed to PacketHeader. A key of 0x0141 lands in slot 0x41, and a later record
        // with the same low byte replaces an earlier one.
        byte[] allData = new byte[count * 9];
        dis.readFully(allData);
        int offset = 0;
        for (int i = 0; i < count; i++) {
            int k = allData[offset] << 8 | allData[offset + 1] & 0xFF;
            glyphs[k & 0xFF] = new PacketHeader(allData, offset + 2);
            offset += 9;
        }
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final int getAscent() {
        return ascent;
    }

    public final int getStringWidth(String s) {
        if (s == null) return 0;
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            PacketHeader g = glyphs[c & 0xFF];
            if (g == null) {
                width += lineHeight / 3;
            } else {
                width += g.advance;
            }
        }
        return width;
    }

    public final int getCharWidth(char c) {
        PacketHeader g = glyphs[c & 0xFF];
        return g == null ? lineHeight / 3 : g.advance;
    }

    public final void drawString(Graphics g, String s, int from, int to, int x, int y) {
        int len = s.length();
        // Draws chars from index from up to, but not including, the smaller of to and the string
        // length, moving x right by each glyph's advance.
        for (int i = from; i < to && i < len; i++) {
            char c = s.charAt(i);
            PacketHeader glyph = glyphs[c & 0xFF];
            if (glyph != null && atlas != null) {
                g.drawRegion(atlas, glyph.x, glyph.y,
                           glyph.width, glyph.height,
                           javax.microedition.lcdui.game.Sprite.TRANS_NONE,
                           x - glyph.offsetX, y - glyph.offsetY,
                           Graphics.TOP | Graphics.LEFT);
                x += glyph.advance;
            } else {
                x += lineHeight / 3;
            }
        }
    }
}
