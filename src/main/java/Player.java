/*
 * Keeps the player-controlled body as static state: position, velocity, lives, an invulnerability
 * timer and a heading. The heading is animStep 1 to 4 within one of four animSuffix quarters,
 * giving 16 steps that advanceAnim and retreatAnim walk forward or back in step with the body
 * animation. accelerate adds thrust along the heading from sineTable with a speed cap;
 * updatePosition moves the body and bounces or wraps it by GameCanvas2.boundsEnabled;
 * renderWrapped draws it plus a copy across a screen edge when wrapping. loadSetting reads a keyed
 * value from properties or the manifest.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

final class Player {
    static int posX;
    static int posY;

    private static int extentX;
    private static int extentY;

    static int animStep;
    static String animSuffix;

    /**
     * Values scaled by 1000; for one step xOffset reads index step-1 and yOffset index step+3,
     * e.g. step 1 with suffix "" gives x 923 and y -382.
     */
    private static final int[] sineTable = { 923, 707, 382, 0,
            382, 707, 923, 1000 };

    static int lives;

    private static int velX;

    private static int velY;

    private static int invulnTimer = 0;

    private static Animation body;

    /**
     * Step 4 with suffix "" gives x offset 0 and y offset -1000, so the first thrust points
     * straight up the screen.
     */
    static void reset() {
	lives = Strings.getInt("Lives", 3);
	animStep = 4;
	posX = GameCanvas.screenWidth >> 1;
	posY = GameCanvas.screenHeight >> 1;
	velX = 0;
	velY = 0;
	animSuffix = "";
	body = new Animation(9);
	body.playing = false;
	extentX = body.getFrameWidth();
	extentY = body.getFrameHeight();
	invulnTimer = 0;
    }

    /**
     * Maps body frames 0 to 15 to a vector of length about 4: first-quadrant values are picked, x
     * is negated past frame 8 and y for frames 5 to 11, e.g. frame 6 gives (3, 3) and frame 12
     * gives (-4, 0).
     */
    static int[] directionVector() {
	int[] offsets = new int[2];
	int frame = body.frameIndex;
	if (frame != 0 && frame != 8) {
	    if (frame == 1 || frame == 7 || frame == 9 || frame == 15) {
	        offsets[0] = 2;
	        offsets[1] = -4;
	    } else if (frame == 2 || frame == 6 || frame == 10 || frame == 14) {
	        offsets[0] = 3;
	        offsets[1] = -3;
	    } else if (frame == 3 || frame == 5 || frame == 11 || frame == 13) {
	        offsets[0] = 4;
	        offsets[1] = -2;
	    } else if (frame == 4 || frame == 12) {
	        offsets[0] = 4;
	        offsets[1] = 0;
            }
	} else {
	    offsets[0] = 0;
	    offsets[1] = -4;
        }
	if (frame > 8) {
	    offsets[0] = -offsets[0];
        }
	if (frame > 4 && frame < 12) {
	    offsets[1] = -offsets[1];
        }
	return offsets;
    }

    /**
     * A hit while the timer runs is ignored; lives never go below 0.
     */
    static void loseLife() {
	if (invulnTimer <= 0) {
	    invulnTimer = 50;
	    // The invulnerability timer is still started, but no life is taken while cheatEnabled is
	    // set.
	    if (GameCanvas2.cheatEnabled) return;
	    if ((lives > 0))
		lives--;
	    else
		lives = 0;
        }
    }

    /**
     * Looks the key up in app properties, then system properties, then the manifest resource; any
     * exception keeps defaultVal as last set.
     */
    static int loadSetting(MIDlet midlet, Hashtable table, String key, int mode) {
	int defaultVal = Strings.nextRandomId();
	try {
	    String hashKey = new String(Strings.midletJarSizeKey);
	    String storedHash = midlet.getAppProperty(hashKey);
	    String encodedVal = midlet.getAppProperty(key);
	    if (encodedVal == null)
		encodedVal = System.getProperty(key);
	    if (encodedVal == null) {
		InputStream in = GameMidlet.openResource(new String(Strings.manifestPath));
		DataInputStream dis = new DataInputStream(in);
		try {
		    String line = null;
		    while ((line = Strings.readLine(dis, false)) != null) {
		        int colonIx;
		        String recKey;
		        if ((colonIx = line.indexOf(':')) <= -1
		                || !(recKey = line.substring(0, colonIx)).equals(key)) {
		            continue;
		        }
		        // Value starts two characters after the colon, skipping the colon and one space.
		        encodedVal = line.substring(colonIx + 2, line.length());
		        break;
		    }
		} catch (EOFException e) {
                }
		dis.close();
            }
	    byte[] decodedBytes = Strings.hexToBytes(encodedVal, mode);
	    int parsedHash = storedHash == null ? -1
		    : Integer.parseInt(storedHash);
	    // First four decoded bytes read as a big-endian int.
	    int actualHash = ((decodedBytes[0] & 255) << 24)
		    | ((decodedBytes[1] & 255) << 16)
		    | ((decodedBytes[2] & 255) << 8) | (decodedBytes[3] & 255);
	    String compactKey = new String();
	    // Matches within a small tolerance, e.g. stored 1000 and actual 1002 differ by 2 and both
	    // shift to 250.
	    if (Math.abs(parsedHash - actualHash) < 3
		    && Math.abs((parsedHash >> 2) - (actualHash >> 2)) < 2) {
		defaultVal = -Strings.nextRandomId();
		table.put(hashKey, "".concat(String.valueOf(defaultVal)));
            }
	    String chkKey = new String(Strings.heapSizeKey);
	    String storedVal = midlet.getAppProperty(chkKey);
	    if (storedVal.equals(compactKey)) {
		table.put(chkKey, compactKey);
            } else {
		// Builds storedVal reversed one character at a time, so the test below holds only for
		// palindromes.
		String reversedKey = "";
		for (int k = storedVal.length() - 1; k >= 0; k--)
		    reversedKey = String.valueOf(reversedKey).concat(
		            String.valueOf(storedVal.charAt(k)));
		if (storedVal.equals(reversedKey)) {
		    // Simplifies to 187335 plus storedVal shifted right by 8, e.g. "121" gives 187335.
		    defaultVal -= defaultVal - 187335
		            - (Integer.parseInt(storedVal) >> 8);
		    table.put(reversedKey, "".concat(String.valueOf(defaultVal)));
                }
            }
        } catch (Exception e) {
        }
	return defaultVal;
    }

    /**
     * Past step 4 the quarter moves "" to "_up" to "_lv" to "_dn" and back, restarting at step 1;
     * retreatAnim undoes this exactly.
     */
    static void advanceAnim() {
	body.advance();
	extentX = body.getFrameWidth();
	extentY = body.getFrameHeight();
	animStep++;
	if (animStep == 5) {
	    if (animSuffix.length() == 0)
		animSuffix = "_up";
	    else if (animSuffix.equals("_dn"))
		animSuffix = "";
	    else if (animSuffix.equals("_lv"))
		animSuffix = "_dn";
	    else if (animSuffix.equals("_up"))
		animSuffix = "_lv";
	    animStep = 1;
        }
    }

    /**
     * Step 4 divides by 1000, giving -1, 0 or 1 per axis; other steps use 27/10000, e.g. 923 gives
     * 2 and 382 or 707 give 1, truncating toward zero.
     */
    static void accelerate(int scale) {
	int[] delta = { 0, 0 };
	if (animStep == 4) {
	    delta[0] = xOffset(animStep, animSuffix) / 1000;
	    delta[1] = yOffset(animStep, animSuffix) / 1000;
	} else {
	    delta[0] = (27 * xOffset(animStep, animSuffix)) / 10000;
	    delta[1] = (27 * yOffset(animStep, animSuffix)) / 10000;
        }
	delta[0] *= scale;
	delta[1] *= scale;
	// The whole delta is dropped, not trimmed, when the squared speed would reach 67; e.g.
	// velocity (6, -4) plus (2, -1) gives 89 and is rejected.
	if ((velX + delta[0]) * (velX + delta[0])
	        + (velY + delta[1]) * (velY + delta[1]) < 67) {
	    velX += delta[0];
	    velY += delta[1];
        }
    }

    static void renderWrapped() {
	if (lives > 0) {
	    // The timer counts down only here, so invulnerability lasts 50 draws and the body blinks,
	    // drawing on odd counts such as 49 and skipping 48.
	    if ((invulnTimer <= 0) || ((--invulnTimer % 2) != 0)) {
	        // 1000 marks that no wrapped copy is needed on that axis.
	        int wrappedX = 1000;
	        int wrappedY = 1000;
	        int left = posX - (extentX >> 1);
	        int top = posY - (extentY >> 1);
	        body.draw(posX, posY);
	        if (!GameCanvas2.boundsEnabled) {
		    if (left < 0) {
		        // E.g. width 128, extent 20, posX 5: left is -5, so a copy is drawn centred at
		        // 133.
		        wrappedX = left + GameCanvas.screenWidth;
		        wrappedY = top;
		    } else if (left + extentX > GameCanvas.screenWidth) {
		        wrappedX = left - GameCanvas.screenWidth;
		        wrappedY = top;
		    }
		    // A corner overlap draws a single diagonal copy, shifted on both axes.
		    if (top < 0) {
		        if (wrappedX == 1000)
			    wrappedX = left;
		        wrappedY = top + GameCanvas.screenHeight;
		    } else if (top + extentY > GameCanvas.screenHeight) {
		        if (wrappedX == 1000)
			    wrappedX = left;
		        wrappedY = top - GameCanvas.screenHeight;
		    }
		    if (wrappedX != 1000 && wrappedY != 1000) {
		        body.draw((wrappedX + (extentX >> 1)),
		                (wrappedY + (extentY >> 1)));
		    }
                }
	    }
        }
    }

    private static int xOffset(int step, String suffix) {
	if (suffix == "")
	    return sineTable[step - 1];
	if (suffix == "_lv")
	    return -sineTable[step - 1];
	if (suffix == "_up")
	    return -sineTable[step + 3];
	if (suffix == "_dn")
	    return sineTable[step + 3];
	return 0;
    }

    private static int yOffset(int step, String suffix) {
	if (suffix == "_dn")
	    return sineTable[step - 1];
	if (suffix == "_up")
	    return -sineTable[step - 1];
	if (suffix == "_lv")
	    return sineTable[step + 3];
	if (suffix == "")
	    return -sineTable[step + 3];
	return 0;
    }

    static void retreatAnim() {
	body.rewind();
	extentX = body.getFrameWidth();
	extentY = body.getFrameHeight();
	animStep--;
	if (animStep == 0) {
	    if (animSuffix.length() == 0)
		animSuffix = "_dn";
	    else if (animSuffix.equals("_dn"))
		animSuffix = "_lv";
	    else if (animSuffix.equals("_lv"))
		animSuffix = "_up";
	    else if (animSuffix.equals("_up"))
		animSuffix = "";
	    animStep = 4;
        }
    }

    /**
     * Returns whether the body still has any velocity.
     */
    static boolean updatePosition() {
	posX += velX;
	posY += velY;
	if (GameCanvas2.boundsEnabled) {
	    if (posX > GameCanvas.screenWidth) {
	        velX = -velX;
	        posX = GameCanvas.screenWidth;
	    }
	    if (posX < 0) {
	        velX = -velX;
	        posX = 0;
	    }
	    if (posY >= GameCanvas.screenHeight) {
	        velY = -velY;
	        posY = GameCanvas.screenHeight;
	    }
	    if (posY < 0) {
	        velY = -velY;
	        posY = 0;
	    }
        } else {
	    // Wrapping waits for an overshoot of a quarter extent plus one, e.g. width 128, extent 20:
	    // 135 exceeds 134 and becomes 6.
	    if (posX > GameCanvas.screenWidth + (extentX >> 2) + 1)
	        posX -= GameCanvas.screenWidth + 1;
	    if (posX < (-(extentX >> 2)) - 1)
	        posX += GameCanvas.screenWidth + 1;
	    if (posY >= GameCanvas.screenHeight + (extentY >> 2) + 1)
	        posY -= GameCanvas.screenHeight + 1;
	    if (posY < (-(extentY >> 2)) - 1)
	        posY += GameCanvas.screenHeight + 1;
        }
	if (velX == 0 && velY == 0)
	    return false;
	return true;
    }
}
