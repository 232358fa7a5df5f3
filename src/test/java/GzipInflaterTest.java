/*
 * Checks GzipInflater.gunzip against streams from java.util.zip's GZIPOutputStream, and against
 * one fixed byte stream. It covers a round trip of mixed compressible and random bytes read from
 * an offset inside a larger array. It also checks that a broken header or input cut to the header
 * alone throws IOException.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class GzipInflaterTest {

    /**
     * Closing the stream writes the gzip trailer, so the result is a complete frame.
     */
    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void gunzipGivesBackWhatGzipPacked() throws IOException {
        byte[] data = new byte[20000];
        // A fixed seed gives the same data, and so the same packed bytes, on every run.
        Random random = new Random(7);
        for (int i = 0; i < data.length; i++) {
            // In each 97 positions the first 60 cycle through 13 letters and compress well, and
            // the other 37 are random, so the stream holds both matches and literals.
            data[i] = (byte) (i % 97 < 60 ? 'a' + i % 13 : random.nextInt());
        }
        byte[] packed = gzip(data);
        byte[] framed = new byte[packed.length + 5];
        // Three bytes before and two after the frame make gunzip honour the offset and length
        // rather than the array's ends.
        System.arraycopy(packed, 0, framed, 3, packed.length);
        assertArrayEquals(data, GzipInflater.gunzip(framed, 3, packed.length));
    }

    /**
     * "abba" in one dynamic block whose last run of zero code lengths (code 17, three times) covers
     * the last literal/length code and both distance codes, as encoders other than zlib write it.
     */
    @Test
    public void aRunOfCodeLengthsMayCrossIntoTheDistanceCodes() throws IOException {
        byte[] packed = {0x1f, (byte) 0x8b, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xff, 0x0d,
                (byte) 0xc1, 0x21, 0x01, 0x00, 0x00, 0x00, (byte) 0x80, (byte) 0xa0, (byte) 0xad, (byte) 0xfa, 0x7f,
                0x04, (byte) 0xa1, 0x0f, (byte) 0xdf, 0x08, (byte) 0xf3, (byte) 0x84, 0x04, 0x00, 0x00, 0x00};
        assertEquals("abba", new String(GzipInflater.gunzip(packed, 0, packed.length), "UTF-8"));
    }

    @Test
    public void damagedDataGivesIOException() throws IOException {
        byte[] packed = gzip("the channel guide for tonight".getBytes("UTF-8"));
        byte[] damaged = Arrays.copyOf(packed, packed.length);
        // Zeroing the first byte breaks the gzip magic number.
        damaged[0] = 0;
        try {
            GzipInflater.gunzip(damaged, 0, damaged.length);
            fail("a damaged header was accepted");
        } catch (IOException expected) {
        }
        try {
            // Ten bytes is only the fixed gzip header, with no compressed data or trailer.
            GzipInflater.gunzip(packed, 0, 10);
            fail("data shorter than a gzip frame was accepted");
        } catch (IOException expected) {
        }
    }
}
