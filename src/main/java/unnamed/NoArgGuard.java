package unnamed;

/**
 * Holds no state; the package-private constructor only delegates to the private one.
 */
final class NoArgGuard {

   private NoArgGuard(byte ignored) {}

   NoArgGuard() {
      this((byte)0);
   }
}
