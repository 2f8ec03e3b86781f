package unnamed;

final class GameThread extends Thread
{
	/**
	 * The lock is released after any Exception from loadConfig, but not after an Error.
	 */
	public final void run()
	{
		HttpManager.awaitLock();
		
		try
		{
			HttpManager.loadConfig();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			HttpManager.log("General exception: " + ex.getMessage());
		}
		
		HttpManager.releaseLock();
	}
}
