/*
 * Feeds Reader an XML error reply and checks that readReply throws ServerException carrying the
 * number from the code element instead of filling the SubscriptionReply.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ReaderTest {

    @Test
    public void anErrorReplyIsAServerExceptionWithTheServersCode() throws Exception {
        Reader reader = new Reader(new ByteArrayInputStream("<error><code>3001</code></error>".getBytes("UTF-8")));
        try {
            reader.readReply(new SubscriptionReply());
            fail("no ServerException");
        } catch (ServerException e) {
            assertEquals(3001, e.code);
        }
    }
}
