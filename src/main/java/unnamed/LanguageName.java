/*
 * Holds a language index and turns it into a lowercase language name through static languageName.
 * Package code builds one from an index, from a copy of another instance, or with index 0, which
 * yields english.
 */
package unnamed;

/**
 * Wraps a language index and maps it to the language name.
 */
public class LanguageName {
    private int index;

    private LanguageName(byte unused) {
        index = 0;
    }

    private LanguageName(int index, byte unused) {
        this.index = index;
    }

    private LanguageName(LanguageName other, byte unused) {
        index = other.index;
    }

    LanguageName(int index) {
        this(index, (byte) 0);
    }

    LanguageName() {
        this((byte) 0);
    }

    LanguageName(LanguageName other) {
        this(other, (byte) 0);
    }

    /**
     * Returns the language name for the given value, english by default.
     */
    static String languageName(LanguageName lang) {
        String name;
        // Indices 1 to 5 map to their listed names; 0, negatives and anything above 5 fall to
        // english, so index 7 returns english.
        switch (lang.index) {
            case 1:
                name = "spanish";
                break;
            case 2:
                name = "brazilian";
                break;
            case 3:
                name = "arabic";
                break;
            case 4:
                name = "bengali";
                break;
            case 5:
                name = "russian";
                break;
            default:
                name = "english";
                break;
        }
        return name;
    }
}
