/*
 * Full-screen canvas that records its size, hands painting to GameCanvas2 once a screen state is
 * set, and turns key events into pressed flags kept in Strings. paint stores its Graphics in a
 * shared static, and GameMidlet.run polls that static to learn the canvas has painted once. Hiding
 * the canvas marks the game paused and calls GameCanvas2.resume.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas {
    public static boolean smallGraphics = false;
    public static volatile Graphics graphics;
    public static int screenWidth, screenHeight;

    public GameCanvas() {
	screenWidth = getWidth();
	screenHeight = getHeight();
    }

    public final void paint(Graphics g) {
	graphics = g;
	g.setClip(0, 0, screenWidth, screenHeight);
	// With screenState 0 only the clip is set, so nothing is drawn.
	if (GameCanvas2.screenState != 0)
	    GameCanvas2.paint();
	g.setColor(0xff0000);
    }

    public final void refresh() {
	repaint();
	// serviceRepaints blocks until the queued paint has run, so each refresh finishes a full frame
	// before returning.
	serviceRepaints();
    }

    /**
     * Tiles the pattern from the origin of GameCanvas2.pictureGraphics over an area the size of
     * the image; edge tiles may overhang, e.g. width 50 with a 16-pixel pattern draws at x 0, 16,
     * 32 and 48.
     */
    public static void drawShadow(Image image) {
	Image pattern = GameCanvas2.loadImage("/shadow");
	int imageWidth = image.getWidth();
	int imageHeight = image.getHeight();
	int patternWidth = pattern.getWidth();
	int patternHeight = pattern.getHeight();
	for (int y = 0; y < imageHeight; y += patternHeight) {
	    for (int x = 0; x < imageWidth; x += patternWidth) {
		GameCanvas2.pictureGraphics.drawImage(pattern, x, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    protected final void keyPressed(int keyCode) {
	Strings.lastKeyCode = keyCode;
	setKeyState(keyCode, true);
    }

    protected final void keyReleased(int keyCode) {
	setKeyState(keyCode, false);
    }

    private void setKeyState(int key, boolean pressed) {
	// Checks are independent, so one key can set several flags, e.g. a key that maps to FIRE and
	// is also KEY_NUM5.
	if (key == -6) {
	    Strings.leftSoftPressed = pressed;
        }
	if (key == -7){
	    Strings.rightSoftPressed = pressed;
	}
	int gameAction = getGameAction(key);
	if ((gameAction == UP) || (key == KEY_NUM2)) {
	    Strings.upPressed = pressed;
        }
	if ((gameAction == LEFT) || (key == KEY_NUM4)) {
	    Strings.leftPressed = pressed;
        }
	if ((gameAction == RIGHT) || (key == KEY_NUM6)) {
	    Strings.rightPressed = pressed;
        }
	if (key == KEY_NUM0) {
	    Strings.pausePressed = pressed;
        }
	if ((gameAction == DOWN) || (key == KEY_NUM8)) {
	    Strings.downPressed = pressed;
        }
	if ((gameAction == FIRE) || (key == KEY_NUM5)) {
	    Strings.firePressed = pressed;
        }
    }

    public final void showNotify() {
	GameMidlet.paused = false;
    }

    public final void hideNotify() {
	GameMidlet.paused = true;
	GameCanvas2.resume();
    }
}
