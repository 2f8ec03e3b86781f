/*
 * Keeps one static score-server client for a MIDlet game: a shared JSONObject config, status flags
 * and a log buffer. init validates its arguments, stores the MIDlet, creates a Session and starts
 * a ConfigLoader thread; loadConfig fills config from the bundled /scr.dat resource and the
 * CON_CONF record store, and only then sets initialized. ensureInstallationCode, exposed as
 * hasInstallationCode, needs config loaded; it POSTs to /getInstallationCode when the stored code
 * is "-1" and puts the returned code in config, which saveConfig writes back to CON_CONF.
 * awaitLock and releaseLock form a wait/notify handshake on a shared LockFlag, and staging picks
 * the server host and turns on logging.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class KitHttpManager {

	/**
	 * Set by init and used by loadConfig to open /scr.dat and to read MIDlet-Version, so
	 * loadConfig needs it to be non-null.
	 */
	private static MIDlet midlet;
	
	/**
	 * Becomes true only at the end of loadConfig, whatever errors occurred there; init's guard and
	 * log both depend on it.
	 */
	private static boolean initialized = false;
	private static boolean connected = false;
	/**
	 * True only when the third field of /scr.dat is exactly "DEBUG"; it selects the staging host
	 * in postRequest and lets log record messages.
	 */
	private static boolean staging;
	/**
	 * Shared settings read by ensureInstallationCode and saveConfig; it stays null until
	 * loadConfig runs, so those two must be called after it.
	 */
	private static JSONObject config;
	private static boolean enabled = true;
	private static StringBuffer logBuffer = new StringBuffer();
	
	/**
	 * Joins messages with commas and turns newlines into spaces, so "a\nb" followed by "c" gives
	 * "a b,c". Calls made while loadConfig is still running are dropped, because initialized is
	 * set only at its end.
	 */
	static void log(String message)
	{
		if(initialized && staging)
			logBuffer.append(logBuffer.length() != 0 ? "," : "").append(message.replace('\n',' '));
	}
	
	private static Session session;
	
	private static LockFlag lock = new LockFlag();
	
	private KitHttpManager()
	{
	}
	
	public static void init(KitScore kitScore, MIDlet midlet)
	{
		if (!initialized)
		{
			try
			{
				
				// A null argument throws CLIENT "1" or "2", which is caught just below and
				// printed; init then returns without storing anything or starting the loader.
				if (kitScore == null)
					throw new KitException(KitException.CLIENT, "1");
				
				if (midlet == null)
					throw new KitException(KitException.CLIENT, "2");
				
				KitHttpManager.midlet = midlet;
				
				session = new Session();
				
				ConfigLoader loader = new ConfigLoader();
				loader.start();
			}
			catch (KitException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps each byte to one char by a plain cast rather than through a charset; stringToBytes
	 * keeps the low 8 bits of each char, so ASCII JSON comes back unchanged after a save and load.
	 */
	private static String bytesToString(byte[] data)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < data.length; i++)
		{
			buffer.append((char) data[i]);
		}
		return buffer.toString();
	}
	
	private static byte[] stringToBytes(String data)
	{
		byte[] buffer = new byte[data.length()];
		for (int i = 0; i < buffer.length; i++)
		{
			buffer[i] = (byte) data.charAt(i);
		}
		return buffer;
	}
	
	public static boolean isActive()
	{
		if (initialized && enabled)
			return true;
		else
			return false;
	}
	
	public static boolean isReady()
	{
		if (initialized && enabled && connected)
			return true;
		else
			return false;
	}
	
	public static void connect()
	{
		// Cleared before the connect thread starts, so isActive and isReady already report false
		// while it runs.
		enabled = false;
		ConnectThread connectThread = new ConnectThread();
		connectThread.start();
	}
	
	/**
	 * Returns true when config holds an installation code other than "-1", asking the server for
	 * one first if needed. A missing key makes getString throw JSONException; both handlers log
	 * it, and the final check then returns false. The new code is only put in config, so
	 * saveConfig must be called to keep it.
	 */
	private static boolean ensureInstallationCode()
	{
		try
		{
			String installationCode = config.getString("installationcode");
			if (installationCode == null || installationCode.equals("-1"))
			{
				// POST to getInstallationCode
				StringBuffer tmp = new StringBuffer();
				
				// Values are copied into a second JSONObject and read back, so a missing config
				// key throws here before any request is sent. The form body starts with "&", as in
				// "&gamecode=g&gameversion=1.0.0&...".
				JSONObject buffer = new JSONObject();
				buffer.put("gamecode", config.getString("gamecode"));
				buffer.put("gameversion", config.getString("gameversion"));
				buffer.put("language", config.getString("language"));
				buffer.put("totalgames", config.getInt("totalgames"));
				buffer.put("family", config.getString("family"));
				buffer.put("devicedata", config.getString("devicedata"));
				buffer.put("firstexecutiondate", config.getString("firstexecutiondate"));
				buffer.put("jsonadditionaldata", config.getString("jsonadditionaldata"));
				tmp.append("&gamecode=").append(buffer.getString("gamecode"));
				tmp.append("&gameversion=").append(buffer.getString("gameversion"));
				tmp.append("&language=").append(buffer.getString("language"));
				tmp.append("&totalgames=").append(buffer.getInt("totalgames"));
				tmp.append("&family=").append(buffer.getString("family"));
				tmp.append("&devicedata=").append(buffer.getString("devicedata"));
				tmp.append("&firstexecutiondate=").append(buffer.getString("firstexecutiondate"));
				tmp.append("&jsonadditionaldata=").append(buffer.getString("jsonadditionaldata"));
				String response = postRequest("/getInstallationCode", tmp.toString());
				
				try
				{
					// A null reply raises a KitException with code -1, and a non-OK status raises
					// SERVER with status_details as its detail. Both are only printed, which
					// leaves installationcode at "-1".
					if (response == null){
						throw new KitException();
					}
					
					JSONObject responseData = new JSONObject(response);
					String status = responseData.getString("status");
					
					if (!status.equals("OK"))
					{
						String error = responseData.getString("status_details");
						throw new KitException(KitException.SERVER, error);
					}
					else
					{
						config.put("installationcode", responseData.getString("installationcode"));
					}
				}
				catch (KitException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			log("JSON exception => "+e.getMessage());
		}
		
		try
		{
			String installationCode = config.getString("installationcode");

			if (installationCode == null || installationCode.equals("-1"))
				return false;
			else
				return true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			log("JSON exception => " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Sends params as a form POST and returns the body, or null when nothing was read. Any status
	 * other than 200 becomes an IOException that is logged, which leaves the body empty, so
	 * callers see null.
	 */
	private static String postRequest(String resource, String params)
	{
		HttpConnection con = null;
		DataInputStream dis = null;
		OutputStream os = null;
		StringBuffer response = new StringBuffer();
		
		try
		{
			try
			{
				String base = "http://www.scoreserver.example";
				if(staging)
					base = "http://staging.scoreserver.example";
				
				con = (HttpConnection) Connector.open(base + resource);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				con.setRequestProperty("Content-Length", String.valueOf(params.getBytes().length));
				os = con.openOutputStream();
				os.write(params.getBytes());
				os.flush();
				
				int responseCode = con.getResponseCode();
				if (responseCode != HttpConnection.HTTP_OK)
				{
					throw new IOException("HTTP response code: " + responseCode);
				}
				
				dis = new DataInputStream(con.openInputStream());
				int ch;
				try
				{
					// Reading ends only when readUnsignedByte reaches the end of the stream and
					// throws EOFException; each byte is appended as one char.
					while (true)
					{
						ch = dis.readUnsignedByte();
						response.append((char) ch);
					}
				}
				catch (EOFException e)
				{
					log("EOF exception => " + e.getMessage());
					try
					{
						dis.close();
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
						log("General exception => " + e1.getMessage());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					log("General exception => " + e.getMessage());
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				log("IO exception => " + e.getMessage());
			}
			catch (ClassCastException e)
			{
				log("Class cast exception => " + e.getMessage());
				// The outer Throwable handler catches this IllegalArgumentException, so it does
				// not reach the caller.
				throw new IllegalArgumentException("Not an HTTP URL");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Throwable e)
		{
			// Any remaining failure falls through to the cleanup below
		}
		
		// Cleanup runs on every path and closes the input stream, the output stream and the
		// connection in that order, each in its own try so that one failure does not skip the
		// rest.
		try
		{
			if (dis != null)
				dis.close();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			log("IO exception on DataInputStream for connection process => " + e1.getMessage());
		}
		
		try
		{
			if (os != null)
				os.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			log("IO exception on OutputStream for connection process => "+ e.getMessage());
		}
		
		try
		{
			if (con != null)
				con.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			log("IO exception on HttpConnection for connection process => "+ e.getMessage());
		}
		
		if (response.length() == 0)
			return null;
		else
			return response.toString();
	}
	
	/**
	 * Blocks until LockFlag.readAndReset returns true and checks again after every wakeup; an
	 * interrupt is logged and the wait resumes. It pairs with releaseLock, whose notify wakes one
	 * waiting thread.
	 */
	static void awaitLock()
	{
		synchronized(lock){
			while (!LockFlag.readAndReset(lock)){
				try
				{
					lock.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					log("Thread exception => "+e.getMessage());
				}
			}
		}
	}
	
	static boolean isInitialized()
	{
		return initialized;
	}
	
	static boolean setConnected(boolean c)
	{
		connected = c;
		return connected;
	}
	
	static boolean setEnabled(boolean e)
	{
		enabled = e;
		return enabled;
	}
	
	/**
	 * Both steps run under lock's monitor, the same one awaitLock waits on, so setting the flag
	 * and the wakeup cannot interleave with its check.
	 */
	static void releaseLock()
	{
		synchronized(lock)
		{
			LockFlag.set(lock);
			lock.notify();
		}
	}
	
	/**
	 * Does nothing once initialized is true. /scr.dat holds family_gamecode_MODE, where the game
	 * code itself contains an underscore: "fam_test_000_DEBUG" gives family "fam", gameCode
	 * "test_000" and staging true.
	 */
	static void loadConfig()
	{
		if (!initialized)
		{
			// Load the build configuration
			config = new JSONObject();
			DataInputStream dis = null;
			String gameCode = null;
			String gameVersion = null;
			String platform = null;
			String family = null;
			try
			{
				dis = new DataInputStream(midlet.getClass().getResourceAsStream("/scr.dat"));
				// The buffer starts zero-filled, so when fewer than 200 bytes are read, the first
				// NUL marks the end of the text and the substring drops the padding.
				byte[] buffer = new byte[200];
				dis.read(buffer);
				String cfg = new String(buffer, 0, buffer.length, "UTF-8");
				cfg = cfg.substring(0, cfg.indexOf(0));
				
				// First attribute FAMILY
				int familyLimit = cfg.indexOf("_");
				family = cfg.substring(0, familyLimit);
				// Each check throws a KitException and catches it at once, only to print its
				// message; loading carries on with the value as read.
				try
				{
					if (family.equals(""))
						throw new KitException(KitException.CLIENT, "3");
				}
				catch (KitException e)
				{
					e.printStackTrace();
					log("Parameter error => "+e.getMessage());
				}
				
				cfg = cfg.substring(familyLimit + 1, cfg.length());
				// Second attribute GAMECODE
				int gameCodeLimit = cfg.indexOf("_", cfg.indexOf("_") + 1);
				
				// gameCodeLimit is the second underscore, which is 8 in "test_000_DEBUG", so the
				// game code keeps its inner underscore.
				gameCode = cfg.substring(0, gameCodeLimit);
				
				try
				{
					if (gameCode.equals("test_000"))
						throw new KitException(KitException.CLIENT, "5");
				}
				catch (KitException e)
				{
					e.printStackTrace();
					log("Parameter error => "+e.getMessage());
				}
				
				// Third attribute DEBUG/RELEASED
				cfg = cfg.substring(gameCodeLimit + 1, cfg.length());
				staging = cfg.equals("DEBUG") ? true : false;
				
				try
				{
					if(!staging && gameCode.equals("test_000"))
						throw new KitException(KitException.CLIENT, "6");
				}
				catch (KitException e)
				{
					e.printStackTrace();
					log("Configuration error => "+e.getMessage());
				}
				
				dis.close();
			}
			catch (IOException e)
			{
				// When reading fails, loading falls back to game code "test_000", family
				// "nofamily" and the production host.
				e.printStackTrace();
				log("Error reading source file => "+e.getMessage());
				gameCode = "test_000";
				family = "nofamily";
				staging = false;
			}
			finally
			{
				try
				{
					if(dis != null)
						dis.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			gameVersion = midlet.getAppProperty("MIDlet-Version");
			platform = System.getProperty("microedition.platform");
			
			try
			{
				config.put("gamecode", gameCode != null ? gameCode : "");
				config.put("gameversion", gameVersion != null ? gameVersion : "0.0.0");
				config.put("language", new Language(Language.ENGLISH).toString());
				config.put("totalgames", 0);
				config.put("family", family != null ? family : "nofamily");
				config.put("devicedata", platform != null ? platform : "null");
				config.put("jsonadditionaldata", "");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				log("JSON exception => " + e.getMessage());
			}
			
			// Settings from RecordStore
			RecordStore rs = null;
			try
			{
				// The store is opened without creating it, so a first run lands in the not-found
				// branch. Any record count other than one deletes the store and takes that same
				// branch.
				rs = RecordStore.openRecordStore("CON_CONF", false);
				
				if (rs.getNumRecords() != 1)
				{
					RecordStore.deleteRecordStore("CON_CONF");
					throw new RecordStoreNotFoundException();
				}
				
				byte[] buffer = rs.getRecord(1);
				JSONObject conf;
				try
				{
					conf = new JSONObject(bytesToString(buffer));
					config.put("installationcode", conf.getString("installationcode"));
					config.put("firstexecutiondate", conf.getString("firstexecutiondate"));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					log("JSON exception => " + e.getMessage());
				}
			}
			catch (RecordStoreFullException e)
			{
				e.printStackTrace();
				log("RecordStore exception => " + e.getMessage());
			}
			catch (RecordStoreNotFoundException e1)
			{
				// On a first run, "-1" marks that a code must still be requested, and the current
				// time becomes firstexecutiondate in the form yyyy-mm-dd hh:mm:ss with zero
				// padding; Calendar.MONTH counts from zero, hence the +1, so the third month
				// prints "03".
				log("RecordStore exception => " + e1.getMessage());
				
				try
				{
					config.put("installationcode", "-1");
					Date date = new Date();
					StringBuffer tmp = new StringBuffer();
					Calendar now = Calendar.getInstance();
					now.setTime(date);
					int year = now.get(Calendar.YEAR);
					int month = now.get(Calendar.MONTH) + 1;
					int day = now.get(Calendar.DAY_OF_MONTH);
					int hour = now.get(Calendar.HOUR_OF_DAY);
					int minute = now.get(Calendar.MINUTE);
					int second = now.get(Calendar.SECOND);
					tmp.append(year).append("-").append(month<10?"0":"").append(month).append("-").append(day<10?"0":"").append(day);
					tmp.append(" ").append(hour<10?"0":"").append(hour).append(":").append(minute<10?"0":"").append(minute).append(":").append(second<10?"0":"").append(second);
					config.put("firstexecutiondate", tmp.toString());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					log("JSON exception => " + e.getMessage());
				}
			}
			catch (RecordStoreException e)
			{
				e.printStackTrace();
				log("RecordStore exception => " + e.getMessage());
			}
			finally
			{
				if (rs != null)
				{
					try
					{
						rs.closeRecordStore();
					}
					catch (RecordStoreNotOpenException e)
					{
						e.printStackTrace();
						log("RecordStore exception => " + e.getMessage());
					}
					catch (RecordStoreException e)
					{
						e.printStackTrace();
						log("RecordStore exception => " + e.getMessage());
					}
				}
			}
			
			// Set even when reading failed, so later calls skip loading and log starts recording.
			initialized = true;
		}
	}
	
	/**
	 * Stores installationcode and firstexecutiondate as one JSON record, adding record 1 when the
	 * store is empty and overwriting record 1 otherwise, which keeps the single-record layout
	 * loadConfig requires. A missing key is logged, and the record is written with whatever was
	 * put before it.
	 */
	static void saveConfig()
	{
		RecordStore rs = null;
		try
		{
			rs =RecordStore.openRecordStore("CON_CONF", true);
			
			JSONObject pers = new JSONObject();
			try
			{
				pers.put("installationcode", config.getString("installationcode"));
				pers.put("firstexecutiondate", config.getString("firstexecutiondate"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				log("JSON exception => " + e.getMessage());
			}
			
			byte[] buffer = stringToBytes(pers.toString());
			
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(buffer, 0, buffer.length);
			}
			else
			{
				rs.setRecord(1, buffer, 0, buffer.length);
			}
		}
		catch (RecordStoreFullException e)
		{
			System.out.println("Config record full.");
			e.printStackTrace();
			log("RecordStore exception => " + e.getMessage());
		}
		catch (RecordStoreNotFoundException e)
		{
			System.out.println("Config record not found.");
			log("RecordStore exception => " + e.getMessage());
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			System.out.println("Config record unknown error.");
			e.printStackTrace();
			log("RecordStore exception => " + e.getMessage());
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (RecordStoreNotOpenException e)
				{
					System.out.println("Config record was not opened.");
					e.printStackTrace();
					log("RecordStore exception => " + e.getMessage());
				}
				catch (RecordStoreException e)
				{
					System.out.println("Config record unknown error.");
					e.printStackTrace();
					log("RecordStore exception => " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * May block on an HTTP POST through ensureInstallationCode when no code is stored yet.
	 */
	static boolean hasInstallationCode()
	{
		return ensureInstallationCode();
	}
}
