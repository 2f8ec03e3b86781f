/*
 * Holds one int error type; package code builds it through the int constructor and reads it back
 * with static getValue.
 */
package unnamed;

/**
 * Wraps a single int error type value.
 */
public final class ErrorType {
    private int value;

    private ErrorType() {
        value = 0;
    }

    private ErrorType(int value, byte unused) {
        this.value = value;
    }

    ErrorType(int value) {
        this(value, (byte) 0);
    }

    static int getValue(ErrorType setting) {
        return setting.value;
    }
}
