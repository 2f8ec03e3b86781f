package com.renrolia.finalkombat2;

import java.util.Vector;

/**
 * ArabicShaper provides a tiny Arabic text shaping and presentation utility.
 *
 * This class implements a minimal, char-level shaping algorithm that
 * maps basic Arabic letters to one of four contextual forms (isolated,
 * final, initial, medial) and reverses runs of Arabic text.
 *
 * Notes:
 * - Only the letters listed in the glyph table are shaped.
 */
public final class ArabicShaper {

	// LAM (initial) + ALEF (final) and LAM (medial) + ALEF (final)
	// presentation sequences, replaced after shaping by the matching
	// LAM-ALEF ligatures below.
	private static final String presentationFormA = new StringBuffer().append(
			String.valueOf((char)0xfedf)).append(
					String.valueOf((char)0xfe8e)).toString();

	private static final String presentationFormB = new StringBuffer().append(
			String.valueOf((char)0xfee0)).append(
					String.valueOf((char)0xfe8e)).toString();

	// LAM-ALEF ligature characters (isolated and final forms).
	private static final String ligatureMarkerA = String.valueOf((char)0xfefb);
	private static final String ligatureMarkerB = String.valueOf((char)0xfefc);

	// Glyph table describing per-letter contextual glyph variants. Each
	// LetterForms holds the original character followed by its final, initial,
	// medial and isolated presentation forms, used by the shaping routine.
	private static LetterForms[] glyphTable = new LetterForms[] {  
		new LetterForms((char)0x0630, (char)0xfeac, (char)0xfeab, (char)0xfeac, (char)0xfeab ),
		new LetterForms((char)0x062f, (char)0xfeaa, (char)0xfea9, (char)0xfeaa, (char)0xfea9 ),
		new LetterForms((char)0x062c, (char)0xfe9e, (char)0xfe9f, (char)0xfea0, (char)0xfe9d ),
		new LetterForms((char)0x062d, (char)0xfea2, (char)0xfea3, (char)0xfea4, (char)0xfea1 ),
		new LetterForms((char)0x062e, (char)0xfea6, (char)0xfea7, (char)0xfea8, (char)0xfea5 ),
		new LetterForms((char)0x0647, (char)0xfeea, (char)0xfeeb, (char)0xfeec, (char)0xfee9 ),
		new LetterForms((char)0x0639, (char)0xfeca, (char)0xfecb, (char)0xfecc, (char)0xfec9 ),
		new LetterForms((char)0x063a, (char)0xfece, (char)0xfecf, (char)0xfed0, (char)0xfecd ),
		new LetterForms((char)0x0641, (char)0xfed2, (char)0xfed3, (char)0xfed4, (char)0xfed1 ),
		new LetterForms((char)0x0642, (char)0xfed6, (char)0xfed7, (char)0xfed8, (char)0xfed5 ),
		new LetterForms((char)0x062b, (char)0xfe9a, (char)0xfe9b, (char)0xfe9c, (char)0xfe99 ),
		new LetterForms((char)0x0635, (char)0xfeba, (char)0xfebb, (char)0xfebc, (char)0xfeb9 ),
		new LetterForms((char)0x0636, (char)0xfebe, (char)0xfebf, (char)0xfec0, (char)0xfebd ),
		new LetterForms((char)0x0637, (char)0xfec2, (char)0xfec3, (char)0xfec4, (char)0xfec1 ),
		new LetterForms((char)0x0643, (char)0xfeda, (char)0xfedb, (char)0xfedc, (char)0xfed9 ),
		new LetterForms((char)0x0645, (char)0xfee2, (char)0xfee3, (char)0xfee4, (char)0xfee1 ),
		new LetterForms((char)0x0646, (char)0xfee6, (char)0xfee7, (char)0xfee8, (char)0xfee5 ),
		new LetterForms((char)0x062a, (char)0xfe96, (char)0xfe97, (char)0xfe98, (char)0xfe95 ),
		new LetterForms((char)0x0627, (char)0xfe8e, (char)0xfe8d, (char)0xfe8e, (char)0xfe8d ),
		new LetterForms((char)0x0644, (char)0xfede, (char)0xfedf, (char)0xfee0, (char)0xfedd ),
		new LetterForms((char)0x0628, (char)0xfe90, (char)0xfe91, (char)0xfe92, (char)0xfe8f ),
		new LetterForms((char)0x064a, (char)0xfef2, (char)0xfef3, (char)0xfef4, (char)0xfef1 ),
		new LetterForms((char)0x0633, (char)0xfeb2, (char)0xfeb3, (char)0xfeb4, (char)0xfeb1 ),
		new LetterForms((char)0x0634, (char)0xfeb6, (char)0xfeb7, (char)0xfeb8, (char)0xfeb5 ),
		new LetterForms((char)0x0638, (char)0xfec6, (char)0xfec7, (char)0xfec8, (char)0xfec5 ),
		new LetterForms((char)0x0632, (char)0xfeb0, (char)0xfeaf, (char)0xfeb0, (char)0xfeaf ),
		new LetterForms((char)0x0648, (char)0xfeee, (char)0xfeed, (char)0xfeee, (char)0xfeed ),
		new LetterForms((char)0x0629, (char)0xfe94, (char)0xfe93, (char)0xfe93, (char)0xfe93 ),
		new LetterForms((char)0x0649, (char)0xfef0, (char)0xfeef, (char)0xfef0, (char)0xfeef ),
		new LetterForms((char)0x0631, (char)0xfeae, (char)0xfead, (char)0xfeae, (char)0xfead ),
		new LetterForms((char)0x0624, (char)0xfe86, (char)0xfe85, (char)0xfe86, (char)0xfe85 ),
		new LetterForms((char)0x0621, (char)0xfe80, (char)0xfe80, (char)0xfe80, (char)0xfe80 ),
		new LetterForms((char)0x0626, (char)0xfe8a, (char)0xfe8b, (char)0xfe8c, (char)0xfe89 ),
		new LetterForms((char)0x0623, (char)0xfe84, (char)0xfe83, (char)0xfe84, (char)0xfe83 ),
		new LetterForms((char)0x0622, (char)0xfe82, (char)0xfe81, (char)0xfe82, (char)0xfe81 ),
		new LetterForms((char)0x0625, (char)0xfe88, (char)0xfe87, (char)0xfe88, (char)0xfe87 ),
		new LetterForms((char)0x067e, (char)0xfb57, (char)0xfb58, (char)0xfb59, (char)0xfb56 ),
		new LetterForms((char)0x0686, (char)0xfb7b, (char)0xfb7c, (char)0xfb7d, (char)0xfb7a ),
		new LetterForms((char)0x0698, (char)0xfb8b, (char)0xfb8a, (char)0xfb8b, (char)0xfb8a ),
		new LetterForms((char)0x06a9, (char)0xfb8f, (char)0xfb90, (char)0xfb91, (char)0xfb8e ),
		new LetterForms((char)0x06af, (char)0xfb93, (char)0xfb94, (char)0xfb95, (char)0xfb92 ),
		new LetterForms((char)0x06cc, (char)0xfbfd, (char)0xfef3, (char)0xfef4, (char)0xfbfc ),
		new LetterForms((char)0x06c0, (char)0xfba5, (char)0xfba4, (char)0xfba5, (char)0xfba4 )
	};

	// Helper buffers used for building output strings during shaping.
	private static StringBuffer tokenBuffer;
	/**
	 * All shaping methods share these static buffers and reverseBuffer, so calls must not overlap
	 * across threads.
	 */
	private static StringBuffer outputBuffer;
	static {
		// Alternative glyph table with single-byte codes; it is built but never used.
		LetterForms[] fontGlyphTable = new LetterForms[] {
			new LetterForms((char)0x0630, (char)0x00b5, (char)0x0082, (char)0x00b5, (char)0x0082 ),
			new LetterForms((char)0x062f, (char)0x00b4, (char)0x0081, (char)0x00b4, (char)0x0081 ),
			new LetterForms((char)0x062c, (char)0x009b, (char)0x00b1, (char)0x00f9, (char)0x00bf ),
			new LetterForms((char)0x062d, (char)0x009c, (char)0x00b2, (char)0x00fa, (char)0x00c0 ),
			new LetterForms((char)0x062e, (char)0x009d, (char)0x00b3, (char)0x00fe, (char)0x00c1 ),
			new LetterForms((char)0x0647, (char)0x00ac, (char)0x00e4, (char)0x0093, (char)0x00d5 ),
			new LetterForms((char)0x0639, (char)0x00c9, (char)0x00d3, (char)0x008b, (char)0x00a4 ),
			new LetterForms((char)0x063a, (char)0x00ca, (char)0x00dd, (char)0x008c, (char)0x00a5 ),
			new LetterForms((char)0x0641, (char)0x00a6, (char)0x00de, (char)0x008d, (char)0x00cc ),
			new LetterForms((char)0x0642, (char)0x00a7, (char)0x00df, (char)0x008e, (char)0x00ce ),
			new LetterForms((char)0x062b, (char)0x00bd, (char)0x00af, (char)0x00ea, (char)0x0099 ),
			new LetterForms((char)0x0635, (char)0x00c4, (char)0x00c8, (char)0x0087, (char)0x00a0 ),
			new LetterForms((char)0x0636, (char)0x00c5, (char)0x00cb, (char)0x0088, (char)0x00a1 ),
			new LetterForms((char)0x0637, (char)0x00c6, (char)0x00cd, (char)0x00cd, (char)0x00a2 ),
			new LetterForms((char)0x0643, (char)0x00cf, (char)0x00e0, (char)0x008f, (char)0x00a8 ),
			new LetterForms((char)0x0645, (char)0x00d2, (char)0x00e2, (char)0x0091, (char)0x00aa ),
			new LetterForms((char)0x0646, (char)0x00d4, (char)0x00e3, (char)0x0092, (char)0x00ab ),
			new LetterForms((char)0x062a, (char)0x00bd, (char)0x00af, (char)0x00ea, (char)0x0099 ),
			new LetterForms((char)0x0627, (char)0x00bb, (char)0x0080, (char)0x00bb, (char)0x0080 ),
			new LetterForms((char)0x0644, (char)0x00d1, (char)0x00e1, (char)0x0090, (char)0x00a9 ),
			new LetterForms((char)0x0628, (char)0x00bc, (char)0x00ae, (char)0x00e9, (char)0x0098 ),
			new LetterForms((char)0x064a, (char)0x00dc, (char)0x00e6, (char)0x0095, (char)0x00dc ),
			new LetterForms((char)0x0633, (char)0x00c2, (char)0x00b8, (char)0x00b8, (char)0x009e ),
			new LetterForms((char)0x0634, (char)0x00c3, (char)0x00b9, (char)0x00b9, (char)0x009f ),
			new LetterForms((char)0x0638, (char)0x00c7, (char)0x00cd, (char)0x00cd, (char)0x00c7 ),
			new LetterForms((char)0x0632, (char)0x00b7, (char)0x00b7, (char)0x00b7, (char)0x00b7 ),
			new LetterForms((char)0x0648, (char)0x0094, (char)0x0094, (char)0x0094, (char)0x0094 ),
			new LetterForms((char)0x0629, (char)0x00da, (char)0x00da, (char)0x00da, (char)0x00da ),
			new LetterForms((char)0x0649, (char)0x00dc, (char)0x00e6, (char)0x0095, (char)0x00dc ),
			new LetterForms((char)0x0631, (char)0x00b6, (char)0x00b6, (char)0x00b6, (char)0x00b6 ),
			new LetterForms((char)0x0624, (char)0x00e7, (char)0x00e7, (char)0x00e7, (char)0x00e7 ),
			new LetterForms((char)0x0621, (char)0x00ba, (char)0x00ba, (char)0x00ba, (char)0x00ba ),
			new LetterForms((char)0x0626, (char)0x00d7, (char)0x00e8, (char)0x0097, (char)0x00d7 ),
			new LetterForms((char)0x0623, (char)0x0080, (char)0x0080, (char)0x0080, (char)0x0080 ),
			new LetterForms((char)0x0622, (char)0x0080, (char)0x0080, (char)0x0080, (char)0x0080 ),
			new LetterForms((char)0x0625, (char)0x0080, (char)0x0080, (char)0x0080, (char)0x0080 ),
			new LetterForms((char)0x067e, (char)0x00bc, (char)0x00ae, (char)0x00e9, (char)0x0098 ),
			new LetterForms((char)0x0686, (char)0x009b, (char)0x00b1, (char)0x00f9, (char)0x00bf ),
			new LetterForms((char)0x0698, (char)0x00b7, (char)0x00b7, (char)0x00b7, (char)0x00b7 ),
			new LetterForms((char)0x06a9, (char)0x00cf, (char)0x00e0, (char)0x008f, (char)0x00a8 ),
			new LetterForms((char)0x06af, (char)0x00cf, (char)0x00e0, (char)0x008f, (char)0x00a8 ),
			new LetterForms((char)0x06cc, (char)0x00dc, (char)0x00e6, (char)0x0095, (char)0x00dc ),
			new LetterForms((char)0x06c0, (char)0x00ac, (char)0x00e4, (char)0x0093, (char)0x00d5 )
		};
		tokenBuffer = new StringBuffer();
		outputBuffer = new StringBuffer();
	}

	// Pre-allocated StringBuffer used by `reverseString` to avoid frequent allocations.
	private static final StringBuffer reverseBuffer = new StringBuffer();

	/**
	 * Reverses Arabic runs in the given string. The whole string is reversed
	 * first, then every run of Arabic characters (and '/' inside such a run)
	 * is reversed back so the display ordering matches expectations for our
	 * simple renderer.
	 *
	 * @param arText source string that may contain a mix of Arabic and
	 *              non-Arabic characters
	 * @return a new string with Arabic runs reversed; on error returns the
	 *         string as far as it was processed
	 */
	private static final String reverseRuns(String arText) {
		// Any exception is swallowed and arText is returned as last assigned, which after step 1
		// is the fully reversed text. A null argument fails at length() and comes back as null.
		try {
			// reset the two temporary buffers for this operation
			tokenBuffer.setLength(0);
			outputBuffer.setLength(0);
			outputBuffer.ensureCapacity(arText.length());
			// step 1, reverse the entire input
			arText = reverseString(arText);
			int index = 0;
			// step 2, find Arabic runs (character codes >= 1000) and reverse
			// them back so the runs appear in proper order.
			char[] chars = arText.toCharArray();
			// Example: "ab XY", with X and Y at or above 1000, becomes "YX ba" in step 1 and "XY
			// ba" here. Arabic runs regain logical order while other characters stay mirrored.
			while(index < arText.length()) {
				// Special case for Arabic characters accompanied by other signs
				if (chars[index] >= 1000) {
					tokenBuffer.setLength(0); //empty the buffer
					// '/' only continues a run that has already started; it never starts one.
					while(index < arText.length() &&
							(chars[index] >= 1000 ||
							chars[index] == '/')) {
						tokenBuffer.append(chars[index++]);
					}
					// reverse() turns tokenBuffer around in place before it is appended.
					outputBuffer.append(tokenBuffer.reverse());
				} else {
					outputBuffer.append(chars[index++]);
				}
			}
			arText = outputBuffer.toString();
		} catch (Exception e) {
			// errors are ignored
		}
		return arText;
	}


	/**
	 * Returns true if the specified character is a letter that can join
	 * with adjacent letters in Arabic. This is a small fixed list for
	 * the Arabic letters supported by the simplified glyph table.
	 */
	private static final boolean isJoiningLetter(char c) {
		// Dual-joining letters only. A previous character from this list lets the current letter
		// take a final or medial form.
		char[] joins = new char [] {  0x062c, 0x062d, 0x062e, 0x0647, 0x0639, 0x063a, 0x0641, 0x0642, 0x062b, 0x0635, 0x0636, 0x0637, 0x0643, 0x0645, 0x0646, 0x062a, 0x0644, 0x0628, 0x064a, 0x0633, 0x0634, 0x0638, 0x067e, 0x0686, 0x06a9, 0x06af, 0x06cc, 0x0626 };
		// 28 must equal joins.length, so adding a letter needs both changes.
		for( int i = 0; i < 28; i++ ) {
			if (c == joins[i]){
				return true;
			}
		}
		return false;
	}

	/**
	 * Reverses the characters in the specified string using the shared
	 * `reverseBuffer` to avoid allocations.
	 */
	private static final String reverseString(String string) {
		// reverseBuffer is shared with reshape and fixPunctuation; the result is taken as a String
		// before another caller resets it.
		reverseBuffer.setLength(0);
		reverseBuffer.append(string);
		String ret = reverseBuffer.reverse().toString();
		return ret;
	}

	/**
	 * Instantiates a new String based on the specified string, but formatted as
	 * connected characters.
	 *
	 * @param str
	 *            the Arabic string to reshape
	 * @return the same string in readable and connected form, or an empty
	 *         string for null
	 */
	public static final String reshape(String str) {
		if (str == null){ return "";}
		char orgText[] = str.toCharArray();
		char newText[] = new char[orgText.length];
		// Step 1, Connect characters based on their positions
		for (int cIndex = 0; cIndex < str.length(); cIndex++) {
			char c = orgText[cIndex];
			// Characters outside the basic Arabic range and the seven extra letters are copied
			// unshaped. In-range characters missing from glyphTable reach the plain copy further
			// down.
			if ((c < 0x0621 || c > 0x064a) && c != 0x067e && c != 0x0686 &&
					c != 0x0698 && c != 0x06a9 && c != 0x06af && c != 0x06cc &&
					c != 0x06c0) {
				newText[cIndex] = orgText[cIndex];
				continue;
			}
			// Find the code for the character in the code table
			int charIndex = 0;
			// 43 is glyphTable.length, so charIndex == 43 means the character was not found.
			while (charIndex < 43 && glyphTable[charIndex].letter != orgText[cIndex]) {
				charIndex++;
			}
			// Is the character connected to the character AFTER it
			boolean front = false;
			// Is the character connected to the character BEFORE it
			boolean back = false;

			// Set if it is connected to the character to the front
			if (cIndex != str.length() - 1) {
				// Front join holds when the next character is dual-joining or is one of the
				// letters in the second list.
				front = (isJoiningLetter(orgText[cIndex + 1]))?true:false;
				if (!front){
					// These letters are absent from isJoiningLetter. They accept a join from the
					// letter before them but, under the back rule, never give one to the letter
					// after.
					front = (orgText[cIndex + 1] == (char)0x0627|| 
							orgText[cIndex + 1] == 0x0623|| 
							orgText[cIndex + 1] == 0x0625|| 
							orgText[cIndex + 1] == 0x0622|| 
							orgText[cIndex + 1] == 0x062f|| 
							orgText[cIndex + 1] == 0x0630|| 
							orgText[cIndex + 1] == 0x0631|| 
							orgText[cIndex + 1] == 0x0632|| 
							orgText[cIndex + 1] == 0x0648|| 
							orgText[cIndex + 1] == 0x0624|| 
							orgText[cIndex + 1] == 0x0629|| 
							orgText[cIndex + 1] == 0x0649|| 
							orgText[cIndex + 1] == 0x0698|| 
							orgText[cIndex + 1] == 0x06c0)?true:false;
				}
			}
			// Set if it is connected to the character to the back
			back = (cIndex == 0)?false:isJoiningLetter(orgText[cIndex - 1]);
			// Forms depend on the neighbours in the original text, not on their shaped forms.
			// Example: LAM then ALEF gives LAM initial (initialForm, 0xfedf) and ALEF final (finalForm,
			// 0xfe8e), which is presentationFormA.
			if (charIndex < 43) { // Found
				if (back && front) {
					newText[cIndex] =  glyphTable[charIndex].medialForm;
				}// middle
				if (back && !front){
					newText[cIndex] = glyphTable[charIndex].finalForm;
				}// end
				if (!back && front){
					newText[cIndex] = glyphTable[charIndex].initialForm;
				}// beginning
				if (!back && !front){
					newText[cIndex] = glyphTable[charIndex].isolatedForm;
				}// alone
			} else { // Not found! Just substitute
				newText[cIndex] = orgText[cIndex];
			}
		}
		// Step 2: reverse
		str = String.valueOf(newText);
		// reverseRuns keeps ZWNJ (0x200C, above 1000) inside the Arabic run, so it becomes a space
		// only afterwards; that space then splits words in step 3. Arabic runs are back in logical
		// order here, so LAM still precedes ALEF when the ligature sequences are matched.
		str = reverseRuns(str);
		// Replace ZWNJ with space
		str = replaceAll(str, String.valueOf((char)0x200C), " ");
		// Fix for presentation forms
		str = replaceAll(str, presentationFormA, ligatureMarkerA);
		str = replaceAll(str, presentationFormB, ligatureMarkerB);

		// Step 3: keep the latin words/numbers order
		StringBuffer newStr = new StringBuffer();
		// latinBuff2 collects the current segment, Latin or not; latin says which kind it is.
		StringBuffer latinBuff2 = new StringBuffer();
		boolean latin = false;
		char[] charArray = str.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			// 'A'..'z' also takes the six ASCII symbols between 'Z' and 'a'. A Latin segment
			// starts at such a character or a digit.
			if (((charArray[i] >= 'A' && charArray[i] <= 'z') ||
					Character.isDigit(charArray[i])) && !latin) { // if latin character is found
				latin = true;
				// reverse the content of the latin phrase
				String[] strArray = split(latinBuff2.toString(), " ");
				reverseBuffer.ensureCapacity(latinBuff2.length());
				reverseBuffer.setLength(0);
				int index1 = strArray.length;
				while (index1-- != 0) {
					reverseBuffer.append(strArray[index1]);
					reverseBuffer.append(" ");
				}
				// Segments are prepended, so newStr holds them in reverse order; the final
				// reverseString flips them back and mirrors every character.
				newStr.insert(0, reverseBuffer); // disrupt text to newString
				latinBuff2.setLength(0); // empty the buffer
				latinBuff2.append(charArray[i]);// start a new buffer that
												// will contain the next phrase
			} else if (charArray[i] >= 0x0621 && latin) { // if back to arabic
															// characters
				latin = false;
				// Only a character at or above 0x0621 ends a Latin segment, so spaces and marks
				// after a Latin word stay with it. The Latin segment is inserted unchanged.
				newStr.insert(0, latinBuff2);
				latinBuff2.setLength(0);
				latinBuff2.append(charArray[i]);
			} else { // continue normally
				latinBuff2.append(charArray[i]);
			}
		}
		// finalize possible leftovers
		if (!latin) {
			// A trailing non-Latin segment always gains at least one space, so fixPunctuation
			// never receives an empty string from here.
			String[] strArray = split(latinBuff2.toString(), " ");
			StringBuffer latinBuff3 = new StringBuffer(latinBuff2.length());
			int index1 = strArray.length;
			while (index1-- != 0) {
				latinBuff3.append(strArray[index1]);
				latinBuff3.append(" ");
			}
			newStr.insert(0, latinBuff3);
		} else {
			newStr.insert(0, latinBuff2);
		}
		str = newStr.toString();
		str = fixPunctuation(str);
		// End to end, "ab XY" (X and Y shaped Arabic letters) is "XY ba" after step 2 and "ba XY "
		// after step 3. It becomes "ba XY" after fixPunctuation and "YX ab" here.
		str = reverseString(str);
		return str;
	}
	
	/**
	 * Replace all occurrences of `find` in `string` with `rep`.
	 */
	private static String replaceAll(String string, String find, String rep) {
		// find must be non-empty, since charAt(0) is read. The scan restarts after each
		// replacement, so many matches cost quadratic time.
		int index1 = 0;
		while (index1 < string.length()) {
			if (string.charAt(index1) == find.charAt(0)) {
				if (string.substring(index1).startsWith(find)) {
					string = string.substring(0, index1) + rep +
							string.substring(index1 + find.length());
					index1 = 0;
				}
			}
			index1++;
		}
		return string;
	}

	/**
	 * Splits `string` at every occurrence of `delimiter`, collecting the
	 * parts in a Vector.
	 */
	private static String[] split(String string, String delimiter) {
		// delimiter must be non-empty, or indexOf keeps returning 0 and the loop never ends. Empty
		// input gives [""], and "a b " gives ["a", "b", ""].
		Vector strVec = new Vector();
		int i = string.indexOf(delimiter);
		while (i >= 0) {
			strVec.addElement(string.substring(0, i));
			string = string.substring(i + delimiter.length());
			i = string.indexOf(delimiter);
		}
		strVec.addElement(string);
		String[] ret = new String[strVec.size()];
		strVec.copyInto(ret);
		return ret;
	}

	/**
	 * Post-processing to move leading punctuation to the end of a token and
	 * correct a common colon placement issue.
	 */
	private static String fixPunctuation(String str) {

		// Drops the single trailing space left by reshape's word reversal. An empty string would
		// throw here.
		if(str.substring(str.length() - 1).equals( " " ) ) {
			str = str.substring(0,str.length() - 1);
		}
		char[] punctuation = {'!','.',',','?'};
		String[] strVec = split( str," " );
		// A lone ":" as the last token trades places with the token before it, if there is one.
		if( strVec.length > 1 && strVec[strVec.length - 1 ].equals( ":" ) ) {
			char charAux1 = strVec[strVec.length - 1].charAt(0);
			strVec[strVec.length - 1] = strVec[strVec.length - 2];
			strVec[strVec.length - 2] = String.valueOf( charAux1 );
		}
		reverseBuffer.ensureCapacity( str.length() );
		reverseBuffer.setLength(0);
		int i1 = 0;
		while( i1 < strVec.length ) {
			int count=0;
			// token starts with punctuation
			if( !strVec[ i1 ].equals( "" ) && strVec[ i1 ].length() > 1 && (strVec[ i1 ].charAt( 0 ) == punctuation[ 0 ] || strVec[ i1 ].charAt( 0 ) == punctuation[ 1 ] || strVec[ i1 ].charAt( 0 ) == punctuation[ 2 ] || strVec[ i1 ].charAt( 0 ) == punctuation[ 3 ] ) ) {
				int i2 = 0;
				while( i2 < strVec[ i1 ].length() && i2 == count ) {
					if( strVec[ i1 ].charAt( i2 ) == punctuation[ 0 ] || strVec[ i1 ].charAt( i2 ) == punctuation[ 1 ] || strVec[ i1 ].charAt( i2 ) == punctuation[ 2 ] || strVec[ i1 ].charAt( i2 ) == punctuation[ 3 ] ) {
						count++;
					}
					i2++;
				}
				// A token made only of marks is appended unchanged.
				if( strVec[ i1 ].length() > count ) {
					reverseBuffer.append(strVec[i1].substring(count));
				}
				reverseBuffer.append(strVec[i1].substring(0,count));
			} else {
				reverseBuffer.append(strVec[ i1 ]);
			}
			// Spaces go only between tokens, so the result has no trailing space.
			if( i1 < strVec.length - 1) {
				reverseBuffer.append(" ");
			}
			i1++;
		}
		return reverseBuffer.toString();
	}

}
