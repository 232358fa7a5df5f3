/*
 * Chain of single key-value bindings, each linked to a parent. lookup starts at the receiving
 * scope and follows parent links, so the nearest binding for a name wins and null means the chain
 * has none.
 */
package unnamed;

public final class NameScope {
    public static final NameScope ROOT;
    private NameScope parent;
    private String key;
    private String value;

    static {
        ROOT = new NameScope(null, "", "");
    }

    public NameScope(NameScope parent, String key, String value) {
        this.parent = parent;
        this.key = key;
        this.value = value;
    }

    public final String lookup(String name) {
        NameScope scope = this;
        do {
            if (name.equals(scope.key)) {
                return scope.value;
            }
        } while ((scope = scope.parent) != null);
        return null;
    }
}
