package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import com.renrolia.finalkombat2.Globals;

/**
 * Helper used to load localized text files line by line.
 */
public class TextLoader {
    /**
     * Static, so every new loader overwrites the path and count for all instances.
     */
    private static String resourcePath;
    private static int lineCount;

    public TextLoader(String path, int expectedLines) {
        resourcePath = path;
        lineCount = 43;
    }

    /**
     * Reads the configured resource lines into memory.
     *
     * @return the lines read, in file order.
     */
    public final String[] readLines() {
        // Entries past the end of the file come back null, because readLine returns null at end of
        // stream.
        String[] result = new String[lineCount];
        InputStream resourceStream = null;
        InputStreamReader reader = null;

        try {
            resourceStream = getClass().getResourceAsStream(resourcePath);
            reader = new InputStreamReader(resourceStream, "UTF-8");
            for (int i = 0; i < lineCount; i++) {
                result[i] = TextLoader.readLine(reader);
            }
            try {
                resourceStream.close();
                reader.close();
            } catch (IOException ioe) {
                // ignored
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        return result;
    }

    /**
     * Reads one line from the reader, dropping carriage returns; returns null
     * for an empty line.
     */
    private static String readLine(Reader reader) {
        String output = null;

        StringBuffer strBuffer = new StringBuffer();

        try {
            int currentVal;
            // Reads char by char up to '\n' or end of stream. Dropping '\r' makes CRLF and LF
            // files read the same.
            while ((currentVal = reader.read()) != '\n' && currentVal != -1) {
                if (currentVal != '\r') {
                    strBuffer.append((char) currentVal);
                }
            }

            // An empty line and end of stream both give null, so the two cannot be told apart.
            if (strBuffer.length() == 0) {
                output = null;
            } else {
                output = strBuffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    public TextLoader() {
    }

    /**
     * Loads the translation file for the requested language code.
     *
     * @param mode language index, 0 to 5, that maps to a resource.
     */
    public static String[] loadTexts(int mode) {
        // The mode is stored even if loading then fails.
        Globals.language = (byte) mode;
        String[] texts = new String[43];
        String path = "";
        switch (mode) {
            case 0:
                path = "/english.txt";
                break;
            case 1:
                path = "/spanish.txt";
                break;
            case 2:
                path = "/brazilian.txt";
                break;
            case 3:
                path = "/bengale.txt";
                break;
            case 4:
                path = "/russian.txt";
                break;
            case 5:
                path = "/arabic.txt";
                break;
            default:
                break;
        }
        try {
            TextLoader loader = new TextLoader(path, 43);
            texts = loader.readLines();
        } catch (Exception e) {
            System.out.println("No se han podido cargar los textos");
            e.printStackTrace();
        }

        // Without the '@' marker as last entry, drop the first line
        if (!"@".equals(texts[42])) {
            // Entries 1 to 42 move to 0 to 41; the remaining slots stay null.
            String[] aux = new String[44];
            for (int i = 1; i < texts.length; i++) {
                aux[i - 1] = texts[i];
            }
            return aux;
        } else {
            return texts;
        }
    }
}
