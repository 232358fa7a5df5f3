package unnamed;

/**
 * Text helpers.
 */
final class Strings {

    private Strings() {
    }

    /**
     * Replaces each placeholder {n} in the pattern by args[n]. A placeholder without a matching
     * argument stays as it is.
     */
    static String format(String pattern, String[] args) {
        StringBuffer sb = new StringBuffer(pattern.length() + 32);
        int len = pattern.length();
        int i = 0;
        while (i < len) {
            char c = pattern.charAt(i);
            if (c == '{') {
                int close = pattern.indexOf('}', i + 1);
                int n = close > i + 1 ? index(pattern, i + 1, close) : -1;
                if (n >= 0 && args != null && n < args.length) {
                    sb.append(args[n]);
                    i = close + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /** The number between from and to, or -1 if it is not all digits. */
    private static int index(String s, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            n = n * 10 + (c - '0');
        }
        return n;
    }
}
