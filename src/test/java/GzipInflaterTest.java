import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class GzipInflaterTest {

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
        Random random = new Random(7);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 97 < 60 ? 'a' + i % 13 : random.nextInt());
        }
        byte[] packed = gzip(data);
        byte[] framed = new byte[packed.length + 5];
        System.arraycopy(packed, 0, framed, 3, packed.length);
        assertArrayEquals(data, GzipInflater.gunzip(framed, 3, packed.length));
    }

    @Test
    public void damagedDataGivesIOException() throws IOException {
        byte[] packed = gzip("the channel guide for tonight".getBytes("UTF-8"));
        byte[] damaged = Arrays.copyOf(packed, packed.length);
        damaged[0] = 0;
        try {
            GzipInflater.gunzip(damaged, 0, damaged.length);
            fail("a damaged header was accepted");
        } catch (IOException expected) {
        }
        try {
            GzipInflater.gunzip(packed, 0, 10);
            fail("data shorter than a gzip frame was accepted");
        } catch (IOException expected) {
        }
    }
}
