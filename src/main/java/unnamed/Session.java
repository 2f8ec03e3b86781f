/*
 * Stateless class whose no-argument constructor delegates to a private one.
 */
package unnamed;

final class Session {

   private Session(byte ignored) {}

   Session() {
      this((byte)0);
   }
}
