/*
 * Checks that NameScope.lookup resolves a key from the nearest enclosing scope outward to ROOT.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class NameScopeTest {

    @Test
    public void lookupFindsTheNearestKeyUpToRoot() {
        NameScope outer = new NameScope(NameScope.ROOT, "lang", "en");
        NameScope middle = new NameScope(outer, "region", "north");
        // Rebinding lang here shadows outer only for inner; middle still resolves to en.
        NameScope inner = new NameScope(middle, "lang", "fr");
        assertEquals("fr", inner.lookup("lang"));
        assertEquals("north", inner.lookup("region"));
        assertEquals("en", middle.lookup("lang"));
        assertEquals("", inner.lookup(""));
        assertNull(inner.lookup("provider"));
    }
}
