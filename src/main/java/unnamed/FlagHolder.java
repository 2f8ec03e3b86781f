package unnamed;

final class FlagHolder {
    private boolean flag = true;

    private FlagHolder(byte unusedPadding) {
    }

    FlagHolder() {
        this((byte)0);
    }

    /**
     * Returns the flag and clears it; true again only after set.
     */
    static boolean readAndReset(FlagHolder holder) {
        boolean value = holder.flag;
        holder.flag = false;
        return value;
    }

    static void set(FlagHolder holder) {
        holder.flag = true;
    }
}
