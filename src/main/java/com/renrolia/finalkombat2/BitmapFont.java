/*
 * Loads two fonts and draws text with them, either by clipping glyphs out of a strip image or
 * through a device font with outline and shadow passes. loadFonts reads each font's .dat metrics
 * and .png image, falls back to a .syf style file, and condenses the strip data into per-character
 * metrics; it must run before any measuring or drawing. glyphIndex hands accent state to drawText
 * through static fields. wrapText fills one shared 50-line buffer read by drawTextLimited and by
 * drawPaged's static page state, so one wrapped text exists at a time. The static initializer
 * probes which scripts the device renders.
 */
package com.renrolia.finalkombat2;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    /**
     * Resource base names; a font's position here is the font id n taken by every method, and
     * fontCount is this array's length.
     */
    private static final String[] fontNames = {
        "fnt_normal", "fnt_big"
    };
    private static byte fontCount;
    private static Font[] fonts;
    /**
     * Per font: element 0 indexes fontSizes, element 1 indexes fontStyles, and element 2 is the
     * text colour passed to setColor.
     */
    private static int[][] fontParams;
    /**
     * Per font, null for no shadow; drawPlainText reads only element 0, the colour it stamps at
     * four one-pixel offsets around the text.
     */
    private static int[][] shadowColors;
    /**
     * Per font, null for no outline: a colour, then the x and y offsets of the single copy drawn
     * under the text.
     */
    private static int[][] outlineColors;
    private static final int[] fontSizes;
    private static final int[] fontStyles;
    private static byte[] fontHeights;
    private static byte[] baselines;
    private static byte[] lineHeights;
    /**
     * Per font and character index, seven values filled by loadFonts: x in the strip, glyph width,
     * y of the strip in the image, strip height, vertical offset, x offset and advance.
     */
    private static short[][][] charMetrics;
    /**
     * Per font and strip, raw bytes from the .dat file; byte 0 is the strip height and byte 1 is
     * subtracted from firstHeights to give the vertical offset. Freed once charMetrics is built.
     */
    private static byte[][][] glyphRects;
    /**
     * Per font and strip, x boundaries of the glyphs; a strip with m boundaries holds m - 1
     * glyphs, glyph g spanning boundary g to g + 1. Freed once charMetrics is built.
     */
    private static short[][][] glyphOffsets;
    /**
     * Per font, the characters in glyph order; a character's position here is its index into
     * charMetrics, and the last character stands in for any that are absent.
     */
    private static String[] charSets;
    private static byte[][] glyphXOffsets;
    private static byte[][] glyphAdvances;
    private static byte[] firstStripHeights;
    private static byte[] firstHeights;
    private static byte[] maxStripHeights;
    private static byte[] charSpacing;
    private static byte[] heights;
    private static byte[] baselineCopies;
    /**
     * Entry 0 is the height getHeight2 reports for the bitmap languages.
     */
    private static byte[] maxHeights;
    /**
     * Height of the device font built from font 0's parameters; used as line height and for the
     * Arabic shift outside the bitmap languages.
     */
    private static int fontHeight;
    private static final char[][] accentChars;
    /**
     * Per font, five image slots; drawText picks slot (anchor >> 8), and loadFontData fills slot 0
     * only.
     */
    private static Image[][] glyphImages;
    /**
     * Set by glyphIndex for an accented letter and cleared by drawText after drawing the accent,
     * or by stringWidth2; 0 means no accent.
     */
    private static int accentGlyph;
    private static int accentY;
    /**
     * One value for all fonts, so the last font whose .dat file reads this far decides it.
     */
    private static int accentOffset;
    private static int[] fontAscents;
    /**
     * Result of ArabicShaper.reshape for the last string given to drawText in language 5.
     */
    private static String cachedText;
    private static int[] loadedFlags;
    private static int[] readyFlags;
    /**
     * Shared output of wrapText, with null after the last line; holds at most 50 lines.
     */
    private static String[] wrappedLines;
    private static int lineCount;
    private static int charCounter;
    private static int startY;
    private static int charIndex;
    private static int pageIndex;
    private static int linesPerPage;
    /**
     * Index of the last page, one less than the number of pages.
     */
    private static int pageCount;
    /**
     * Set once drawPaged has wrapped its text; until resetPaging clears it, later calls reuse the
     * wrapped lines and ignore new text.
     */
    private static boolean paginationReady;
    /**
     * True when the device draws the Arabic probe text exactly like plain punctuation; drawText
     * then skips reshaping.
     */
    private static boolean arabicGlyphsMissing;
    public static final boolean hasArabicFont;
    public static final boolean hasBengaliFont;
    public static final boolean hasCyrillicFont;
    
    public static void loadFonts() {
        for (int i = 0; i < BitmapFont.fontCount; ++i) {
            // Bitmap data is tried first; when it fails, the .syf fallback supplies only style
            // parameters, both flags drop to 0 and no charMetrics are built for that font.
            final boolean loaded = loadFontData(i);
            loadedFlags[i] = 1;
            readyFlags[i] = 1;
            if (!loaded) {
                loadFontFallback(i);
                loadedFlags[i] = 0;
                readyFlags[i] = 0;
            }
            // Face 0 is the system face; the size and style indexes come from the .dat or .syf
            // file, so a .dat size of 45 gives index 1 and Font.SIZE_MEDIUM.
            BitmapFont.fonts[i] = Font.getFont(0, BitmapFont.fontStyles[BitmapFont.fontParams[i][1]], BitmapFont.fontSizes[BitmapFont.fontParams[i][0]]);
            BitmapFont.lineHeights[i] = (byte)BitmapFont.fonts[i].getHeight();
            BitmapFont.fontHeights[i] = (byte)BitmapFont.fonts[i].getHeight();
            BitmapFont.baselines[i] = (byte)BitmapFont.fonts[i].getBaselinePosition();
            // Whole arrays are copied on every pass, so entries of other fonts are overwritten too
            // and the values left after the loop come from the last pass that copied them.
            System.arraycopy(BitmapFont.fontHeights, 0, BitmapFont.heights, 0, BitmapFont.fontHeights.length);
            System.arraycopy(BitmapFont.baselines, 0, BitmapFont.baselineCopies, 0, BitmapFont.baselines.length);
            System.arraycopy(BitmapFont.lineHeights, 0, BitmapFont.maxHeights, 0, BitmapFont.lineHeights.length);
            if (BitmapFont.loadedFlags[i] == 1) {
                // For bitmap fonts the heights switch to strip data: the first strip's height,
                // byte 1 of the first strip, and the tallest strip.
                BitmapFont.firstStripHeights[i] = BitmapFont.glyphRects[i][0][0];
                BitmapFont.firstHeights[i] = BitmapFont.glyphRects[i][0][1];
                BitmapFont.maxStripHeights[i] = 0;
                for (int j = 0; j < BitmapFont.glyphRects[i].length; ++j) {
                    if (BitmapFont.glyphRects[i][j][0] > BitmapFont.maxStripHeights[i]) {
                        BitmapFont.maxStripHeights[i] = BitmapFont.glyphRects[i][j][0];
                    }
                }
                System.arraycopy(BitmapFont.firstStripHeights, 0, BitmapFont.heights, 0, BitmapFont.heights.length);
                System.arraycopy(BitmapFont.firstHeights, 0, BitmapFont.baselineCopies, 0, BitmapFont.baselineCopies.length);
                System.arraycopy(BitmapFont.maxStripHeights, 0, BitmapFont.maxHeights, 0, BitmapFont.maxHeights.length);
            }
            if (BitmapFont.loadedFlags[i] == 1) {
                try {
                    BitmapFont.charMetrics[i] = new short[BitmapFont.charSets[i].length()][7];
                    int n = 0;
                    for (int k = 0; k < BitmapFont.charSets[i].length(); ++k) {
                        int n2 = 0;
                        int n3 = 0;
                        int n4 = 0;
                        // Find the glyph strip that holds character k and its x position in the image
                        while (n4 < BitmapFont.glyphOffsets[i].length && k >= n3 + BitmapFont.glyphOffsets[i][n4].length - 1) {
                            n3 += BitmapFont.glyphOffsets[i][n4].length - 1;
                            n2 += BitmapFont.glyphRects[i][n4][0];
                            ++n4;
                        }
                        // Example: strips with 11 and 6 boundaries (10 and 5 glyphs) and heights
                        // 12 and 14; for k = 12 the loop passes strip 0, leaving n3 = 10, n2 = 12,
                        // n4 = 1, so the glyph is entry 2 of strip 1 at y 12 with height 14.
                        BitmapFont.charMetrics[i][k][0] = BitmapFont.glyphOffsets[i][n4][k - n3];
                        BitmapFont.charMetrics[i][k][1] = (short)(BitmapFont.glyphOffsets[i][n4][k - n3 + 1] - BitmapFont.glyphOffsets[i][n4][k - n3]);
                        BitmapFont.charMetrics[i][k][2] = (short)n2;
                        BitmapFont.charMetrics[i][k][3] = (short)BitmapFont.glyphRects[i][n4][0];
                        // Vertical offset that lines strips of different heights up against the
                        // first strip's byte 1 value.
                        BitmapFont.charMetrics[i][k][4] = (short)(BitmapFont.firstHeights[i] - BitmapFont.glyphRects[i][n4][1]);
                        // x offset and advance come from the per-character list in charset order,
                        // indexed by n, which runs in step with k.
                        BitmapFont.charMetrics[i][k][5] = (short)BitmapFont.glyphXOffsets[i][n];
                        BitmapFont.charMetrics[i][k][6] = (short)BitmapFont.glyphAdvances[i][n];
                        ++n;
                    }
                }
                catch (Exception ex) {}
                // A failure, such as more characters than glyph boundaries, stops the table with
                // the rows not reached left at zero; the strip data is dropped either way, since
                // drawing reads only charMetrics.
                BitmapFont.glyphRects[i] = null;
                BitmapFont.glyphOffsets[i] = null;
            }
        }
        BitmapFont.fontHeight = Font.getFont(0, BitmapFont.fontStyles[BitmapFont.fontParams[0][1]], BitmapFont.fontSizes[BitmapFont.fontParams[0][0]]).getHeight();
    }
    
    private static boolean loadFontData(final int n) {
        try {
            try {
                // A missing image is ignored here, leaving the slot null while the metrics still
                // load.
                BitmapFont.glyphImages[n][0] = Image.createImage("/" + BitmapFont.fontNames[n] + ".png");
            }
            catch (Exception ex) {}
            System.gc();
            DataInputStream dataInputStream = new DataInputStream(MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/" + BitmapFont.fontNames[n] + ".dat"));
            // A leading count n, then 2n bytes that are skipped unread.
            final int n2 = dataInputStream.readByte() << 1;
            dataInputStream.skipBytes(n2);
            BitmapFont.charSets[n] = "";
            // Character count, then that many chars forming charSets, the string being rebuilt
            // once per character.
            for (short n3 = dataInputStream.readShort(), n4 = 0; n4 < n3; ++n4) {
                final StringBuffer sb = new StringBuffer();
                final String[] charSets = BitmapFont.charSets;
                charSets[n] = sb.append(charSets[n]).append(String.valueOf(dataInputStream.readChar())).toString();
            }
            final short n5 = dataInputStream.readShort();
            // Strip count, then for each strip a length and that many x boundaries.
            BitmapFont.glyphOffsets[n] = new short[n5][];
            for (int n6 = 0; n6 < n5; ++n6) {
                final short short1 = dataInputStream.readShort();
                BitmapFont.glyphOffsets[n][n6] = new short[short1];
                for (int n7 = 0; n7 < short1; ++n7) {
                    BitmapFont.glyphOffsets[n][n6][n7] = dataInputStream.readShort();
                }
            }
            final short short2 = dataInputStream.readShort();
            // Per-strip byte records, each with its own length prefix.
            BitmapFont.glyphRects[n] = new byte[short2][];
            for (int n8 = 0; n8 < short2; ++n8) {
                final short short3 = dataInputStream.readShort();
                BitmapFont.glyphRects[n][n8] = new byte[short3];
                for (int n9 = 0; n9 < short3; ++n9) {
                    BitmapFont.glyphRects[n][n8][n9] = dataInputStream.readByte();
                }
            }
            BitmapFont.charSpacing[n] = dataInputStream.readByte();
            BitmapFont.accentOffset = dataInputStream.readByte();
            BitmapFont.fontAscents[n] = dataInputStream.readByte();
            final int short4 = dataInputStream.readShort();
            // Size is bucketed into fontSizes indexes: 0 to 29 gives 0, 30 to 59 gives 1, and 60
            // or more gives 2.
            BitmapFont.fontParams[n][0] = Math.min(2, short4 / 30);
            BitmapFont.fontParams[n][1] = dataInputStream.readByte();
            BitmapFont.fontParams[n][2] = dataInputStream.readInt();
            // Shadow flag, outline x and y offsets, then the shadow colour and the outline colour.
            final int n10 = dataInputStream.readByte();
            final int n11 = dataInputStream.readByte();
            final int n12 = dataInputStream.readByte();
            final int int1 = dataInputStream.readInt();
            final int int2 = dataInputStream.readInt();
            // A positive flag enables the shadow; an outline needs both offsets non-zero.
            if (n10 > 0) {
                BitmapFont.shadowColors[n] = new int[3];
                BitmapFont.shadowColors[n][0] = int1;
                BitmapFont.shadowColors[n][1] = -1;
                BitmapFont.shadowColors[n][2] = -1;
            }
            if (n11 != 0 && n12 != 0) {
                BitmapFont.outlineColors[n] = new int[3];
                BitmapFont.outlineColors[n][0] = int2;
                BitmapFont.outlineColors[n][1] = n11;
                BitmapFont.outlineColors[n][2] = n12;
            }
            final short short5 = dataInputStream.readShort();
            // Per character, advance then x offset, in charset order.
            BitmapFont.glyphAdvances[n] = new byte[short5];
            BitmapFont.glyphXOffsets[n] = new byte[short5];
            for (int n13 = 0; n13 < short5; ++n13) {
                BitmapFont.glyphAdvances[n][n13] = dataInputStream.readByte();
                BitmapFont.glyphXOffsets[n][n13] = dataInputStream.readByte();
            }
            dataInputStream.close();
            return true;
        }
        catch (Exception ex2) {
            // Any exception, including a missing .dat resource, sends loadFonts to the fallback.
            return false;
        }
    }
    
    private static boolean loadFontFallback(final int n) {
        try {
            // The .syf file holds only the style block of the .dat format, with the size bucketed
            // by 40 instead of 30.
            final DataInputStream dataInputStream = new DataInputStream(MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/" + BitmapFont.fontNames[n] + ".syf"));
            final short short1 = dataInputStream.readShort();
            BitmapFont.fontParams[n][0] = Math.min(2, short1 / 40);
            BitmapFont.fontParams[n][1] = dataInputStream.readByte();
            BitmapFont.fontParams[n][2] = dataInputStream.readInt();
            final int n2 = dataInputStream.readByte();
            final int n3 = dataInputStream.readByte();
            final int n4 = dataInputStream.readByte();
            final int int1 = dataInputStream.readInt();
            final int int2 = dataInputStream.readInt();
            if (n2 > 0) {
                BitmapFont.shadowColors[n] = new int[1];
                BitmapFont.shadowColors[n][0] = int1;
            }
            if (n3 != 0 && n4 != 0) {
                BitmapFont.outlineColors[n] = new int[3];
                BitmapFont.outlineColors[n][0] = int2;
                // Outline offsets keep only their sign, so the outline copy sits one pixel away on
                // each axis.
                BitmapFont.outlineColors[n][1] = ((n3 > 0) ? 1 : -1);
                BitmapFont.outlineColors[n][2] = ((n4 > 0) ? 1 : -1);
            }
            dataInputStream.close();
            return true;
        }
        catch (Exception ex) {
            // With no style file either, the text colour becomes -1, which setColor takes as
            // white; size and style indexes keep earlier values, zero unless the .dat read set
            // them.
            BitmapFont.fontParams[n][2] = -1;
            return false;
        }
    }
    
    /**
     * Width in pixels of s in font n. In bitmap languages each character adds its advance plus
     * charSpacing, so advances 6 and 3 with spacing 1 give 11; otherwise the device font measures
     * it.
     */
    public static int stringWidth2(final int n, final String s) {
        if (Globals.language < 3) {
            int n2 = 0;
            int n3;
            if ((n3 = s.length()) == 0) {
                return 0;
            }
            for (int i = 0; i < n3; ++i) {
                // The mask limits indices to 0 to 255, so a charset longer than 256 characters
                // wraps around.
                final int n4 = glyphIndex(n, s.charAt(i)) & 0xFF;
                n2 += BitmapFont.charMetrics[n][n4][6] + BitmapFont.charSpacing[n];
            }
            // glyphIndex may have left accent state from the last accented character; clearing it
            // keeps the next drawText from overlaying a stale accent.
            BitmapFont.accentGlyph = 0;
            BitmapFont.accentY = 0;
            return n2;
        }
        return BitmapFont.fonts[n].stringWidth(s);
    }
    
    // Maps accented Latin characters to their base glyph and remembers the accent glyph to overlay
    private static int glyphIndex(final int n, final int n2) {
        // Returns an index into charSets[n]; codes between and outside the handled ranges are
        // looked up as they are.
        int indexOf = BitmapFont.charSets[n].indexOf(n2);
        // 192 to 196 map to A with accent row 0, whose five marks follow the code order: grave,
        // acute, circumflex, tilde, diaeresis.
        if (n2 >= 192 && n2 <= 196) {
            indexOf = BitmapFont.charSets[n].indexOf("A");
            BitmapFont.accentGlyph = BitmapFont.charSets[n].indexOf(BitmapFont.accentChars[0][n2 - 192]);
            // An accentOffset of 8 gives accentY -2. drawText subtracts accentY, so the accent
            // lands 2 pixels lower. accentGlyph 0 means no accent, so no accent glyph may sit at
            // position 0 of the character set; -1, an accent the font lacks, draws none either.
            BitmapFont.accentY = -((BitmapFont.accentOffset >> 1) - (BitmapFont.accentOffset >> 2));
        }
        else if (n2 >= 200 && n2 <= 203) {
            indexOf = BitmapFont.charSets[n].indexOf("E");
            // Ranges of four codes use accent row 1, which lacks the tilde.
            BitmapFont.accentGlyph = BitmapFont.charSets[n].indexOf(BitmapFont.accentChars[1][n2 - 200]);
            BitmapFont.accentY = -((BitmapFont.accentOffset >> 1) - (BitmapFont.accentOffset >> 2));
        }
        else if (n2 >= 204 && n2 <= 207) {
            indexOf = BitmapFont.charSets[n].indexOf("I");
            BitmapFont.accentGlyph = BitmapFont.charSets[n].indexOf(BitmapFont.accentChars[1][n2 - 204]);
            BitmapFont.accentY = -((BitmapFont.accentOffset >> 1) - (BitmapFont.accentOffset >> 2));
        }
        else if (n2 >= 210 && n2 <= 214) {
            indexOf = BitmapFont.charSets[n].indexOf("O");
            BitmapFont.accentGlyph = BitmapFont.charSets[n].indexOf(BitmapFont.accentChars[0][n2 - 210]);
            BitmapFont.accentY = -((BitmapFont.accentOffset >> 1) - (BitmapFont.accentOffset >> 2));
        }
        else if (n2 >= 217 && n2 <= 220) {
            indexOf = BitmapFont.charSets[n].indexOf("U");
            BitmapFont.accentGlyph = BitmapFont.charSets[n].indexOf(BitmapFont.accentChars[1][n2 - 217]);
            BitmapFont.accentY = -((BitmapFont.accentOffset >> 1) - (BitmapFont.accentOffset >> 2));
        }
        else if (n2 >= 224 && n2 <= 228) {
            indexOf = BitmapFont.charSets[n].indexOf("a");
            BitmapFont.accentGlyph = BitmapFont.charSets[n].indexOf(BitmapFont.accentChars[0][n2 - 224]);
            BitmapFont.accentY = -((BitmapFont.accentOffset >> 1) - (BitmapFont.accentOffset >> 2));
        }
        else if (n2 >= 232 && n2 <= 235) {
            indexOf = BitmapFont.charSets[n].indexOf("e");
            BitmapFont.accentGlyph = BitmapFont.charSets[n].indexOf(BitmapFont.accentChars[1][n2 - 232]);
            BitmapFont.accentY = -((BitmapFont.accentOffset >> 1) - (BitmapFont.accentOffset >> 2));
        }
        else if (n2 >= 236 && n2 <= 239) {
            // The 236 to 239 range uses code 305, the dotless i, as its base so the accent does
            // not sit on a dot.
            indexOf = BitmapFont.charSets[n].indexOf(305);
            BitmapFont.accentGlyph = BitmapFont.charSets[n].indexOf(BitmapFont.accentChars[1][n2 - 236]);
            BitmapFont.accentY = -((BitmapFont.accentOffset >> 1) - (BitmapFont.accentOffset >> 2));
        }
        else if (n2 >= 242 && n2 <= 246) {
            indexOf = BitmapFont.charSets[n].indexOf("o");
            BitmapFont.accentGlyph = BitmapFont.charSets[n].indexOf(BitmapFont.accentChars[0][n2 - 242]);
            BitmapFont.accentY = -((BitmapFont.accentOffset >> 1) - (BitmapFont.accentOffset >> 2));
        }
        else if (n2 >= 249 && n2 <= 252) {
            indexOf = BitmapFont.charSets[n].indexOf("u");
            BitmapFont.accentGlyph = BitmapFont.charSets[n].indexOf(BitmapFont.accentChars[1][n2 - 249]);
            BitmapFont.accentY = -((BitmapFont.accentOffset >> 1) - (BitmapFont.accentOffset >> 2));
        }
        // A missing base or plain character falls back to the last glyph in the set.
        if (indexOf == -1) {
            indexOf = BitmapFont.charSets[n].length() - 1;
        }
        return indexOf;
    }
    
    /**
     * Font n is ignored: bitmap languages report maxHeights[0], the others the device font height
     * of font 0.
     */
    public static int getHeight2(final int n) {
        if (Globals.language < 3) {
            return BitmapFont.maxHeights[0];
        }
        return BitmapFont.fontHeight;
    }
    
    /**
     * Draws up to n5 characters of s (all when n5 is negative) at n2, n3 with font n. Low anchor
     * bits follow Graphics: 1 horizontal centre, 8 right, 2 vertical centre, 64 baseline; bits
     * from 8 up pick the glyph image slot.
     */
    public static void drawText(final Graphics graphics, final int n, final String s, final int n2, final int n3, final int n4, final int n5) {
        // Reshaping runs before the language branch and caches its result for the language 5 case
        // below.
        if (!BitmapFont.arabicGlyphsMissing && Globals.language == 5) {
            BitmapFont.cachedText = ArabicShaper.reshape(s);
        }
        if (Globals.language < 3) {
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            final int n6 = n4 >> 8;
            int n7 = 0;
            int n8 = n2;
            int n9 = n3;
            int n10;
            if (n5 >= 0) {
                n10 = Math.min(n5, s.length());
            }
            else {
                n10 = s.length();
            }
            // Alignment uses the width of the whole string even when n5 reveals only part, so
            // partly revealed text stays in place.
            if ((n4 & 0x1) != 0x0) {
                n8 = n2 - (stringWidth2(n, s) >> 1);
            }
            else if ((n4 & 0x8) != 0x0) {
                n8 = n2 - stringWidth2(n, s);
            }
            // Bitmap text is placed by its top, so baseline alignment subtracts the font's stored
            // ascent and vertical centring subtracts half of it.
            if ((n4 & 0x40) != 0x0) {
                n9 = n3 - BitmapFont.fontAscents[n];
            }
            else if ((n4 & 0x2) != 0x0) {
                n9 = n3 - (BitmapFont.fontAscents[n] >> 1);
            }
            while (n7 < n10) {
                final int n11 = glyphIndex(n, s.charAt(n7)) & 0xFF;
                // clipRect intersects with the caller's clip to cut the glyph cell out of the
                // strip image; the image is drawn top-left at an offset that brings that cell to
                // the pen position.
                graphics.clipRect(n8 + BitmapFont.charMetrics[n][n11][5], n9 + BitmapFont.charMetrics[n][n11][4], BitmapFont.charMetrics[n][n11][1], BitmapFont.charMetrics[n][n11][3]);
                graphics.drawImage(BitmapFont.glyphImages[n][n6], n8 - BitmapFont.charMetrics[n][n11][0] + BitmapFont.charMetrics[n][n11][5], n9 - BitmapFont.charMetrics[n][n11][2] + BitmapFont.charMetrics[n][n11][4], 20);
                // Restored before the next glyph, since each clipRect only narrows the clip.
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                if (BitmapFont.accentGlyph > 0) {
                    // The accent is centred over the base glyph by width: a base 8 wide and an
                    // accent 4 wide put it at x + 2. The base's x offset is not included.
                    final int n12 = n8 + (BitmapFont.charMetrics[n][n11][1] >> 1) - (BitmapFont.charMetrics[n][BitmapFont.accentGlyph][1] >> 1);
                    graphics.clipRect(n12, n9 + BitmapFont.charMetrics[n][BitmapFont.accentGlyph][4] - BitmapFont.accentY, BitmapFont.charMetrics[n][BitmapFont.accentGlyph][1], BitmapFont.charMetrics[n][BitmapFont.accentGlyph][3]);
                    graphics.drawImage(BitmapFont.glyphImages[n][n6], n12 - BitmapFont.charMetrics[n][BitmapFont.accentGlyph][0], n9 - BitmapFont.charMetrics[n][BitmapFont.accentGlyph][2] + BitmapFont.charMetrics[n][BitmapFont.accentGlyph][4] - BitmapFont.accentY, 20);
                    // Cleared here so the next character starts without an accent.
                    BitmapFont.accentGlyph = 0;
                    BitmapFont.accentY = 0;
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                }
                // Advances by the glyph's advance plus the font's spacing, matching stringWidth2.
                n8 += BitmapFont.charMetrics[n][n11][6] + BitmapFont.charSpacing[n];
                ++n7;
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            return;
        }
        switch (Globals.language) {
            case 5: {
                if (BitmapFont.arabicGlyphsMissing) {
                    // Arabic text is raised by an eighth of the font height, using the original
                    // string when the device lacks Arabic glyphs and the reshaped one otherwise.
                    drawPlainText(graphics, n, s, n2, n3 - (BitmapFont.fontHeight >> 3), n4, n5);
                    break;
                }
                drawPlainText(graphics, n, BitmapFont.cachedText, n2, n3 - (BitmapFont.fontHeight >> 3), n4, n5);
                break;
            }
            default: {
                drawPlainText(graphics, n, s, n2, n3, n4, n5);
                break;
            }
        }
    }
    
    /**
     * Draws through the device font in layers: the outline copy, then the shadow colour at four
     * one-pixel offsets, then the text colour last so it stays on top.
     */
    private static void drawPlainText(final Graphics graphics, final int n, final String s, int n2, int n3, final int n4, final int n5) {
        int length;
        if (n5 >= 0) {
            length = Math.min(n5, s.length());
        }
        else {
            length = s.length();
        }
        graphics.setFont(BitmapFont.fonts[n]);
        // Centring and right alignment use the full string's width, as in the bitmap path.
        if ((n4 & 0x1) != 0x0) {
            n2 -= BitmapFont.fonts[n].stringWidth(s) >> 1;
        }
        else if ((n4 & 0x8) != 0x0) {
            n2 -= BitmapFont.fonts[n].stringWidth(s);
        }
        // Unlike the bitmap path, both vertical adjustments apply when both bits are set.
        if ((n4 & 0x2) != 0x0) {
            n3 -= BitmapFont.fontHeights[n] >> 1;
        }
        if ((n4 & 0x40) != 0x0) {
            n3 -= BitmapFont.baselines[n];
        }
        if (BitmapFont.outlineColors[n] != null) {
            graphics.setColor(BitmapFont.outlineColors[n][0]);
            // Anchor 0 draws from the top-left corner.
            graphics.drawString(s.substring(0, length), n2 + BitmapFont.outlineColors[n][1], n3 + BitmapFont.outlineColors[n][2], 0);
        }
        if (BitmapFont.shadowColors[n] != null) {
            graphics.setColor(BitmapFont.shadowColors[n][0]);
            graphics.drawString(s.substring(0, length), n2 + 1, n3, 0);
            graphics.drawString(s.substring(0, length), n2 - 1, n3, 0);
            graphics.drawString(s.substring(0, length), n2, n3 + 1, 0);
            graphics.drawString(s.substring(0, length), n2, n3 - 1, 0);
        }
        graphics.setColor(BitmapFont.fontParams[n][2]);
        graphics.drawString(s.substring(0, length), n2, n3, 0);
    }
    
    /**
     * Rewraps the texts to width n3 on every call and centres the block on startY with line step
     * n4. It reveals at most charLimit characters, and a negative charLimit means 999. Each line
     * counts one less than its length toward that budget.
     */
    public static void drawTextLimited(final Graphics graphics, final int n, final String[] array, final int n2, int startY, final int n3, final int n4, final int n5, final int n6, int charLimit, final boolean b) {
        BitmapFont.charCounter = 0;
        if (charLimit < 0) {
            charLimit = 999;
        }
        BitmapFont.startY = startY;
        BitmapFont.lineCount = wrapText(array, n3, n);
        // Example: five lines with step 20 move the top up by 50, centring the block on the given
        // y.
        BitmapFont.startY -= n4 * BitmapFont.lineCount >> 1;
        // Nothing is drawn when charLimit is 0.
        if (BitmapFont.wrappedLines == null || charLimit == 0) {
            return;
        }
        startY = BitmapFont.startY;
        for (int i = 0; i < BitmapFont.wrappedLines.length; ++i) {
            if (BitmapFont.wrappedLines[i] == null) {
                break;
            }
            BitmapFont.charCounter += BitmapFont.wrappedLines[i].length() - 1;
            BitmapFont.charIndex = 0;
            // Example: lines of 6 and 5 characters give counts 5 and 9; with charLimit 7 the first
            // line is drawn whole and the second is cut to 5 - 1 - (9 - 7) = 2 characters.
            if (charLimit < BitmapFont.charCounter) {
                drawText(graphics, n, BitmapFont.wrappedLines[i], n2, startY, 1, BitmapFont.wrappedLines[i].length() - 1 - (BitmapFont.charCounter - charLimit));
                return;
            }
            drawText(graphics, n, BitmapFont.wrappedLines[i], n2, startY, 1, -1);
            startY += n4;
        }
    }
    
    /**
     * Draws one page of six lines with a fixed step of 20 pixels around i; n4 plays no part in the
     * spacing. Wrapping and page count are computed on the first call only, so resetPaging must
     * run before another text is shown.
     */
    public static void drawPaged(final Graphics graphics, final int n, final String[] array, final int n2, int i, final int n3, final int n4, final int n5, int charLimit, final boolean b) {
        BitmapFont.charCounter = 0;
        if (charLimit < 0) {
            charLimit = 999;
        }
        if (!BitmapFont.paginationReady) {
            BitmapFont.paginationReady = true;
            BitmapFont.startY = i;
            BitmapFont.lineCount = wrapText(array, n3, n);
            BitmapFont.linesPerPage = 6;
            if (BitmapFont.lineCount > BitmapFont.linesPerPage) {
                // pageCount is the last page index: 13 lines give (13 - 1) / 6 = 2, shown as pages
                // 1 to 3. At six lines or fewer it keeps its old value, zero after resetPaging.
                BitmapFont.pageCount = (BitmapFont.lineCount - 1) / BitmapFont.linesPerPage;
            }
            // Raises the start by half a full page, 60 pixels, whatever the real line count.
            BitmapFont.startY -= 20 * BitmapFont.linesPerPage >> 1;
        }
        if (BitmapFont.wrappedLines == null || charLimit == 0) {
            return;
        }
        i = BitmapFont.startY;
        for (int j = BitmapFont.linesPerPage * BitmapFont.pageIndex; j < BitmapFont.linesPerPage + BitmapFont.linesPerPage * BitmapFont.pageIndex; ++j) {
            if (BitmapFont.wrappedLines[j] == null) {
                // A null after at least one drawn line just ends a short last page.
                if (i != BitmapFont.startY) {
                    return;
                }
                // Current page is empty: step back to the previous one
                previousPage();
                return;
            }
            else {
                BitmapFont.charCounter += BitmapFont.wrappedLines[j].length() - 1;
                drawText(graphics, n, BitmapFont.wrappedLines[j], n2, i, 1, -1);
                // The page counter is drawn once, with the first line, one line step below the
                // page's sixth line.
                if (BitmapFont.pageCount > 0 && i == BitmapFont.startY) {
                    drawText(graphics, n, new StringBuffer().append(BitmapFont.pageIndex + 1).append(" / ").append(BitmapFont.pageCount + 1).toString(), n2, i + (BitmapFont.linesPerPage + 1) * 20, 1, -1);
                }
                i += 20;
            }
        }
    }
    
    /**
     * Stops at pageCount; drawPaged shows the new page on its next call.
     */
    public static void nextPage() {
        if (BitmapFont.pageIndex < BitmapFont.pageCount) {
            ++BitmapFont.pageIndex;
        }
    }
    
    public static void previousPage() {
        if (BitmapFont.pageIndex > 0) {
            --BitmapFont.pageIndex;
        }
    }
    
    /**
     * Also clears paginationReady, so the next drawPaged wraps its text again.
     */
    public static void resetPaging() {
        BitmapFont.pageIndex = 0;
        BitmapFont.linesPerPage = 0;
        BitmapFont.pageCount = 0;
        BitmapFont.paginationReady = false;
    }
    
    public static boolean hasPages() {
        return BitmapFont.pageCount > 0;
    }
    
    public static int getPage() {
        return BitmapFont.pageIndex;
    }
    
    public static int getPageCount() {
        return BitmapFont.pageCount;
    }
    
    // Splits the texts into lines no wider than the given width, breaking at spaces or slashes
    private static int wrapText(final String[] array, final int n, final int n2) {
        // length indexes the input strings, lineCount the character position, n3 the current line
        // start, length2 the break point, n4 the running width and n5 the lines written so far.
        int length = 0;
        int n3 = 0;
        int length2 = 0;
        int n4 = 0;
        int n5 = 0;
        int lineCount = 0;
        // Clears the whole buffer first, so readers can stop at the first null.
        for (int i = 0; i < BitmapFont.wrappedLines.length; ++i) {
            BitmapFont.wrappedLines[i] = null;
        }
        while (length < array.length) {
            final String s = array[length];
            try {
                // Each input string is wrapped on its own; a line never joins text from two
                // entries.
                while (lineCount < s.length()) {
                    if (lineCount >= 491) {
                        System.out.println("Ahora empieza el error");
                    }
                    // length2 tracks the last break point, just past a space or slash, while the
                    // running width n4 is still under the limit, or the first one of a line that
                    // has none yet. A line broken at a space therefore keeps that space.
                    if ((s.charAt(lineCount) == ' ' || s.charAt(lineCount) == '/' || lineCount + 1 == s.length()) && (n4 < n || length2 == n3)) {
                        length2 = lineCount + 1;
                    }
                    // A line is emitted at a space or slash once the width reaches the limit, or
                    // at the string's last character. A run with no space or slash is never split,
                    // so one such word can exceed the width.
                    if (((s.charAt(lineCount) == ' ' || s.charAt(lineCount) == '/') && n4 >= n) || lineCount + 1 == s.length()) {
                        BitmapFont.wrappedLines[n5] = s.substring(n3, length2);
                        // The characters from the break point to the current position move to the
                        // next line, so the width restarts at their sum.
                        int n6 = 0;
                        int n7 = length2;
                        while (n7 < lineCount) {
                            n6 += stringWidth2(n2, s.substring(n7, n7 + 1));
                            ++n7;
                        }
                        n4 = n6;
                        ++n5;
                        n3 = length2;
                        length2 = lineCount + 1;
                    }
                    if (lineCount < s.length()) {
                        n4 += stringWidth2(n2, s.substring(lineCount, lineCount + 1));
                    }
                    ++lineCount;
                    // Example with limit 40 and 10-pixel characters on "ab cd ef": the second
                    // space emits "ab ", the last character emits "cd ", and this tail check emits
                    // "ef".
                    if (lineCount >= s.length() && n3 < lineCount) {
                        BitmapFont.wrappedLines[n5] = s.substring(n3, lineCount);
                        ++n5;
                    }
                }
            }
            catch (Exception ex) {
                // A failure, such as more than 50 lines, ends the current string; lines already
                // written stay and wrapping goes on with the next string.
                System.out.println(new StringBuffer().append("Error en ").append(lineCount).append(" en la línea ").append(n5).toString());
            }
            ++length;
            lineCount = 0;
            n3 = 0;
            length2 = 0;
            n4 = 0;
        }
        // The count is also stored in the static lineCount for the drawing methods.
        BitmapFont.lineCount = n5;
        return n5;
    }
    
    static {
        fontCount = (byte)BitmapFont.fontNames.length;
        BitmapFont.fonts = new Font[BitmapFont.fontCount];
        BitmapFont.fontParams = new int[BitmapFont.fontCount][3];
        BitmapFont.shadowColors = new int[BitmapFont.fontCount][];
        BitmapFont.outlineColors = new int[BitmapFont.fontCount][];
        // Index to the MIDP size constants: 8 small, 0 medium, 16 large.
        fontSizes = new int[] { 8, 0, 16 };
        // Index to the MIDP style constants: plain, bold, italic.
        fontStyles = new int[] { 0, 1, 2 };
        BitmapFont.fontHeights = new byte[BitmapFont.fontCount];
        BitmapFont.baselines = new byte[BitmapFont.fontCount];
        BitmapFont.lineHeights = new byte[BitmapFont.fontCount];
        BitmapFont.charMetrics = new short[BitmapFont.fontCount][][];
        BitmapFont.glyphRects = new byte[BitmapFont.fontCount][][];
        BitmapFont.glyphOffsets = new short[BitmapFont.fontCount][][];
        BitmapFont.charSets = new String[BitmapFont.fontCount];
        BitmapFont.glyphXOffsets = new byte[BitmapFont.fontCount][];
        BitmapFont.glyphAdvances = new byte[BitmapFont.fontCount][];
        BitmapFont.firstStripHeights = new byte[BitmapFont.fontCount];
        BitmapFont.firstHeights = new byte[BitmapFont.fontCount];
        BitmapFont.maxStripHeights = new byte[BitmapFont.fontCount];
        BitmapFont.charSpacing = new byte[BitmapFont.fontCount];
        BitmapFont.heights = new byte[BitmapFont.fontCount];
        BitmapFont.baselineCopies = new byte[BitmapFont.fontCount];
        BitmapFont.maxHeights = new byte[BitmapFont.fontCount];
        // Row 0 lists five accents for the ranges of five codes; row 1 drops the tilde for the
        // ranges of four.
        accentChars = new char[][] {{ '`', '´', 'ˆ', '˜', '\u00a8' }, { '`', '´', 'ˆ', '\u00a8' }};
        BitmapFont.glyphImages = new Image[BitmapFont.fontCount][5];
        BitmapFont.fontAscents = new int[BitmapFont.fontCount];
        BitmapFont.loadedFlags = new int[BitmapFont.fontCount];
        BitmapFont.readyFlags = new int[BitmapFont.fontCount];
        // Fixed capacity of the wrapped-line buffer.
        BitmapFont.wrappedLines = new String[50];
        // Arabic text rendering exactly like the plain text means the device draws no Arabic glyphs
        final String s = "!!!!!!!!!!";
        final String s2 = "\u0627\u0644\u0645\u0633\u062d!!!!!!!!!!";
        // Both probe images are squares one default-font height on a side, so only the start of
        // each string is compared.
        final Image image = Image.createImage(Font.getDefaultFont().getHeight(), Font.getDefaultFont().getHeight());
        final Image image2 = Image.createImage(Font.getDefaultFont().getHeight(), Font.getDefaultFont().getHeight());
        final Graphics graphics = image.getGraphics();
        graphics.drawString(s2, 0, 0, 0);
        final Graphics graphics2 = image2.getGraphics();
        graphics2.drawString(s, 0, 0, 0);
        final int[] array = new int[image.getWidth() * image.getHeight()];
        final int[] array2 = new int[image2.getWidth() * image2.getHeight()];
        image.getRGB(array, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        image2.getRGB(array2, 0, image2.getWidth(), 0, 0, image2.getWidth(), image2.getHeight());
        boolean arabicGlyphsMissing = true;
        // Any differing pixel means the Arabic text drew something other than the punctuation run.
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != array2[i]) {
                arabicGlyphsMissing = false;
                break;
            }
        }
        BitmapFont.arabicGlyphsMissing = arabicGlyphsMissing;
        // Two different Arabic letters having equal widths is taken as the device lacking the
        // script; the Bengali flag uses the same test.
        hasArabicFont = (Font.getDefaultFont().stringWidth(String.valueOf('ا')) != Font.getDefaultFont().stringWidth(String.valueOf('ب')));
        hasBengaliFont = (Font.getDefaultFont().stringWidth(String.valueOf('৷')) != Font.getDefaultFont().stringWidth(String.valueOf('অ')));
        // Two different Cyrillic letters rendering differently means the device draws Cyrillic
        final String s3 = "ьььььь";
        final String s4 = "дддддд";
        boolean cyrillicRendered = false;
        final Image image3 = Image.createImage(Font.getDefaultFont().getHeight(), Font.getDefaultFont().getHeight());
        final Image image4 = Image.createImage(Font.getDefaultFont().getHeight(), Font.getDefaultFont().getHeight());
        final Graphics graphics3 = image3.getGraphics();
        graphics3.drawString(s4, 0, 0, 0);
        final Graphics graphics4 = image4.getGraphics();
        graphics4.drawString(s3, 0, 0, 0);
        final int[] array3 = new int[image3.getWidth() * image3.getHeight()];
        final int[] array4 = new int[image4.getWidth() * image4.getHeight()];
        image3.getRGB(array3, 0, image3.getWidth(), 0, 0, image3.getWidth(), image3.getHeight());
        image4.getRGB(array4, 0, image4.getWidth(), 0, 0, image4.getWidth(), image4.getHeight());
        // Any differing pixel sets the flag; identical images leave it false.
        for (int j = 0; j < array3.length; ++j) {
            if (array3[j] != array4[j]) {
                cyrillicRendered = true;
                break;
            }
        }
        hasCyrillicFont = cyrillicRendered;
    }
}
