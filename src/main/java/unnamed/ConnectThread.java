/*
 * Under KitHttpManager's lock, marks the client connected and saves its config when the manager is
 * initialised and holds an installation code, and clears the connected flag when the code is
 * missing; either way it then enables the manager. An uninitialised manager only gets a printed
 * KitException. The lock is released in finally, also after a logged exception.
 */
package unnamed;

// Runs the KitHttpManager start-up sequence on its own thread.
final class ConnectThread extends Thread {

   public final void run() {
      KitHttpManager.awaitLock();

      try {
         if(KitHttpManager.isInitialized()) {
            KitHttpManager.setConnected(true);
            if(KitHttpManager.hasInstallationCode()) {
               KitHttpManager.saveConfig();
            } else {
               KitHttpManager.setConnected(false);
            }

            KitHttpManager.setEnabled(true);
         } else {
            try {
               // Raised and caught at once, so this path only prints a stack trace and never calls
               // setEnabled.
               throw new KitException(KitException.CLIENT, "0");
            } catch (KitException kitException) {
               kitException.printStackTrace();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         KitHttpManager.log(new StringBuffer().append("General exception => ").append(e.getMessage()).toString());
      } finally {
         KitHttpManager.releaseLock();
      }

   }
}
