/*
 * Loads configuration on its own thread, holding the KitHttpManager lock; failures are printed and
 * logged, and the lock is released afterwards.
 */
package unnamed;

final class ConfigLoader extends Thread
{
	public final void run()
	{
		KitHttpManager.awaitLock();
		
		try
		{
			KitHttpManager.loadConfig();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			KitHttpManager.log("General exception: " + ex.getMessage());
		}
		
		KitHttpManager.releaseLock();
	}
}
