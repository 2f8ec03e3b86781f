/*
 * Parses a JSON array from a JSONTokener into a Vector of values and writes it back out as compact
 * JSON text. Parsing reads '[', then alternates values and separators until ']'. Serializing joins
 * each element's JSONObject.valueToString form with commas.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Vector;

public final class JsonArray {
   private Vector items;

   public JsonArray() {
      this.items = new Vector();
   }

   public JsonArray(JSONTokener tokener) throws JSONException {
      this();
      if (tokener.nextClean() == '[') {
         if (tokener.nextClean() == ']') {
            return;
         }

         tokener.back();

         while(true) {
            // A comma where a value should be, as in [1,,2], stores null for the missing element;
            // back() leaves the comma for the separator switch to consume.
            if (tokener.nextClean() == ',') {
               tokener.back();
               this.items.addElement(null);
            } else {
               tokener.back();
               this.items.addElement(tokener.nextValue());
            }

            switch(tokener.nextClean()) {
            // Both ',' and ';' separate values, and a separator followed by ']' falls through to
            // the return, so a trailing comma as in [1,2,] is accepted.
            case ',':
            case ';':
               if (tokener.nextClean() != ']') {
                  tokener.back();
                  break;
               }
            case ']':
               return;
            default:
               throw tokener.syntaxError("Expected a ',' or ']'");
            }
         }
      } else {
         throw tokener.syntaxError("A JSONArray text must start with '['");
      }
   }

   private String join(String separator) throws JSONException {
      int size = this.items.size();
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < size; ++i) {
         if (i > 0) {
            buffer.append(separator);
         }

         buffer.append(JSONObject.valueToString(this.items.elementAt(i)));
      }

      return buffer.toString();
   }

   public final String toString() {
      try {
         // Any exception from join, such as one from valueToString, turns the whole result into
         // null instead of propagating.
         return new StringBuffer().append('[').append(this.join(",")).append(']').toString();
      } catch (Exception e) {
         return null;
      }
   }
}
