package unnamed;

import java.io.IOException;

/**
 * An object that the codec can read: it passes itself to the matching Reader method. Writing
 * goes through the package-private writeFields of each class (see Writer.write).
 */
public interface Marshallable {

    public void accept(Reader reader) throws IOException;
}
