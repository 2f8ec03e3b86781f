/*
 * Defines the checked error used by the score kit, which carries one integer code that
 * buildMessage turns into fixed text. The constructor combines an ErrorType tag with a numeric
 * detail string. printStackTrace and getMessage both read only that code, so an unparsable detail
 * or the no-argument constructor yields "Unknown error".
 */
package unnamed;

/**
 * Extends Throwable directly, so callers must catch or declare it; KitHttpManager catches it right
 * where it is thrown.
 */
public final class KitException extends Throwable {
	
	/**
	 * SERVER and CLIENT are the tags callers pass, together with a detail string, to the
	 * two-argument constructor.
	 */
	public static final ErrorType SERVER = new ErrorType(1); 
	public static final ErrorType CLIENT;
	
	static {
		new ErrorType(2);
		new ErrorType(3);
		new ErrorType(4);
		new ErrorType(5);
		CLIENT = new ErrorType(0);
	}
	
	/**
	 * -1 marks that no code is known; buildMessage has no case for it, so it falls through to
	 * "Unknown error".
	 */
	private int code = -1;
	
	public KitException(){
	}
	
	/**
	 * The code is getValue(type)*100 plus the numeric detail, for example detail "2" with the CLIENT
	 * type. A non-numeric detail leaves -1.
	 */
	public KitException(ErrorType type, String detail){
		// Integer.parseInt also throws NumberFormatException for a null or empty detail, so those
		// keep -1 too; a detail like "-3" parses and is added as a negative number.
		try {
			int detailNumber = Integer.parseInt(detail);
			code = ErrorType.getValue(type)*100 +detailNumber;
		} catch (NumberFormatException e) {	
			code = -1;
		}
	}
	
	/**
	 * Prints the resolved message and the raw code to System.err before the standard trace, so the
	 * code is visible even when the text is "Unknown error".
	 */
	public void printStackTrace(){
		System.err.println(buildMessage() + "\tCode: " +code);
		super.printStackTrace();
	}
	
	public String getMessage(){
		return buildMessage();
	}
	
	private String buildMessage(){
		// Several codes share one text through fall-through: 101, 202 and 302 all give "Empty
		// gamecode parameter.". Any code without a case, including -1, reaches default.
		switch (code) {
		case 0:
			return "Tool still not initiated. Did you forget to call 'KitHttpManager.init(KitScore, MIDlet)";
		case 1:
			return "Tried to initiate the KitHttpManager class with a null object that implements a KitScore interface.";
		case 2:
			return "Tried to initiate the KitHttpManager class with a null MIDlet object.";
			
		case 3:
			return "Warning, no family value found. Check 'scr.dat' file. Used 'nofamily' as default value.";
		case 4:
			return "Configuration file not found. Have you updated build-impl.xml in order to generate the src.dat file during compilation?";
		case 5:
			return "Warning, defult configuration found. The gameCode was setup to 'test_000'. Remember to modify this value when publishing the game.";
		case 6:
			return "Incoherent configuration. Mode 'RELEASED' and game code 'test_000' found. Check the project configuration parameters. Use 'RELEASED' mode only in publishing phase.";
		case 101: // Same as 202 and 302
		case 202:
		case 302:
			return "Empty gamecode parameter.";
		case 102: // Same as 203 and 303
		case 203:
		case 303:
			return "Error in gamecode format. Game code must be integer.";
		case 103:
			return "Empty gameversion parameter.";
		case 104: // Same as 204
		case 204:
			return "Empty language parameter.";
		case 105: // Same as 205
		case 205:
			return "Empty totalgames parameter.";
		case 106:
			return "Empty family parameter.";
		case 108:
			return "Invalid first execution date (yyyy-mm-dd hh:mm:ss).";
		case 109:
			return "Invalid JSON additional data.";
		case 110: // Same as 210
		case 210:
			return "Database error.";
		case 201: // Same as 301
		case 301:
			return "Empty installationcode parameter.";
		case 206:
			return "Empty name parameter.";
		case 207:
			return "Error in avatar format. Avatar must be integer.";
		case 208:
			return "Empty bestscoretable1 parameter.";
		case 209: // Same as 309
		case 309:
			return "Database error. Installation code does not exist.";
		case 304:
			return "Empty results parameter";
		case 305:
			return "Error in gettable1 format. Its value must be 'yes' or 'no'.";
		case 306:
			return "Error in gettable2 format. Its value must be 'yes' or 'no'.";
		case 307:
			return "Error in gettable3 format. Its value must be 'yes' or 'no'.";
		case 308:
			return "Error in getcurrentposition format. Its value must be 'yes' or 'no'.";
		case 310:
			return "Error in gettable4 format. Its value must be 'yes' or 'no'.";
		case 311:
			return "Error in gettable5 format. Its value must be 'yes' or 'no'.";
		case 400:
			return "Submitting configuration information not found. Did you forget to prepare the submitting score process?";
		case 500:
			return "Requesting configuration information not found. Did you forget to prepare the requesting ranking process?";
		default:
			return "Unknown error";
		}
	}
}
