package unnamed;

/**
 * Wraps a single int setting value.
 */
public final class LanguageSetting {
    private int value;

    private LanguageSetting() {
        value = 0;
    }

    private LanguageSetting(int value, byte unused) {
        this.value = value;
    }

    LanguageSetting(int value) {
        this(value, (byte) 0);
    }

    /**
     * A null setting throws NullPointerException.
     */
    static int getValue(LanguageSetting setting) {
        return setting.value;
    }
}
