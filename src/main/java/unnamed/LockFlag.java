/*
 * Holds one boolean that starts true; readAndReset returns it and clears it, so only the first
 * read after set sees true.
 */
package unnamed;

final class LockFlag {
    private boolean flag = true;

    private LockFlag(byte unusedPadding) {
    }

    LockFlag() {
        this((byte)0);
    }

    static boolean readAndReset(LockFlag holder) {
        boolean value = holder.flag;
        holder.flag = false;
        return value;
    }

    static void set(LockFlag holder) {
        holder.flag = true;
    }
}
