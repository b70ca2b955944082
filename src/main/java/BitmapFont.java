import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Bitmap font renderer.
 * Supports three font banks with character-based glyph metrics.
 */
final class BitmapFont {
    /**
     * All arrays are indexed by bank 0 to 2. glyphOffsets[b][i] is the x of glyph i in that bank's
     * strip, the running sum of earlier widths.
     */
    private static Image[] glyphImages;
    private static int[][] glyphOffsets;    // x-offsets within each glyph image
    private static byte[][] glyphWidths;    // per-character widths
    private static String[] glyphChars;     // character sets per bank
    private static int fontCount = 0;

    /** Load the three font images from the path prefix and their metrics from /font_N.dat. */
    static void load(MIDlet midlet, String prefix) {
	// fontCount is one past the last bank that loaded fully, and text lookup scans the banks up to
	// it. A bank whose image failed has no characters, so lookup passes over it.
	fontCount = 0;
	glyphChars = new String[] {"", "", ""};
	glyphImages = new Image[3];
	glyphOffsets = new int[3][];
	glyphWidths = new byte[3][];
	for (int i = 0; i < glyphImages.length; i++) {
	    try {
		glyphImages[i] = Image.createImage(prefix + "font_" + i + ".png");
		StringBuffer charBuffer = new StringBuffer();
		DataInputStream dis = new DataInputStream(midlet.getClass().getResourceAsStream("/font_" + i + ".dat"));
		try {
		    byte glyphCount = dis.readByte();
		    // One extra slot holds the end offset, e.g. widths 5, 6 give offsets 0, 5, 11.
		    glyphOffsets[i] = new int[glyphCount + 1];
		    glyphWidths[i] = new byte[glyphCount + 1];
		    for (int j = 0; j < glyphCount; j++) {
			String charStr = dis.readUTF();
			charBuffer.append(charStr);
			glyphWidths[i][j] = dis.readByte();
			glyphOffsets[i][j + 1] = glyphOffsets[i][j] + glyphWidths[i][j];
                    }
		    dis.close();
		    fontCount = i + 1;
                } catch (Exception e) {
                }
		// Characters read before a read error are kept, so a partly read bank is still searchable.
		glyphChars[i] = charBuffer.toString();
            } catch (Exception e) {
		e.printStackTrace();
            }
        }
    }

    /** Draw text string at (x, y) with anchor alignment. */
    static void drawText(Graphics g, String text, int x, int y, int anchor) {
	if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
	    // HCENTER and RIGHT centre or right-align horizontally, and BASELINE and BOTTOM do the same
	    // vertically.
	    x -= getTextWidth(text) >> 1;
        }
	if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
	    x -= getTextWidth(text);
        }
	if ((anchor & Graphics.BASELINE) == Graphics.BASELINE) {
	    y -= getLineHeight() >> 1;
        }
	if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
	    y -= getLineHeight();
        }
	int glyphIx = -1;
	int drawX = x;
	String upperText = text.toUpperCase();
	for (int k = 0; k < upperText.length(); k++) {
	    if (upperText.charAt(k) != ' ') {
		for (int j = 0; j < fontCount; j++) {
		    glyphIx = glyphChars[j].indexOf(upperText.charAt(k));
		    if (glyphIx != -1) {
		        // Clips to one glyph cell, then shifts the whole strip left by the glyph's offset
		        // so only that glyph shows.
		        g.setClip(drawX, y, glyphWidths[j][glyphIx], glyphImages[j].getHeight());
		        g.drawImage(glyphImages[j], (drawX - glyphOffsets[j][glyphIx]), y, Graphics.LEFT | Graphics.TOP);
		        g.setClip(0, 0, 500, 500);
		        drawX += glyphWidths[j][glyphIx];
		        break;
		    }
		}
		if (glyphIx == -1) {
		    System.out.println("not_found: " + upperText.charAt(k));
		}
	    } else {
		// A space advances by the width of the first glyph in bank 0, since no space glyph is
		// stored.
		drawX += glyphWidths[0][0];
	    }
        }
    }

    /** Height of the font bitmap. */
    static int getLineHeight() {
	return glyphImages[0].getHeight();
    }

    /** Pixel width of a rendered string. */
    static int getTextWidth(String text) {
	int totalWidth = 0;
	int glyphIx = 0;
	String upperText = text.toUpperCase();
	for (int k = 0; k < upperText.length(); k++) {
	    if (upperText.charAt(k) != ' ') {
		for (int j = 0; j < fontCount; j++) {
		    glyphIx = glyphChars[j].indexOf(upperText.charAt(k));
		    if (glyphIx != -1) {
		        totalWidth += glyphWidths[j][glyphIx];
		        break;
		    }
		}
	    } else {
		totalWidth += glyphWidths[0][0];
	    }
        }
	return totalWidth;
    }
}
