/*
 * Opens HELP (item 2) and scrolls it, then opens ABOUT (item 7); both screens are state 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** HELP scrolls and pages its framed text; ABOUT shows the MIDlet version in place of '#'. */
public class HelpAboutTest {
    @Test
    public void helpScrollsAndPagesAboutShowsTheVersion() throws Exception {
	GameHost.start();
	GameHost.choose(2);
	GameHost.waitForState(8);
	// The frame corner images are expected while the help screen is open and cleared once the menu
	// is back.
	assertNotNull(GameCanvas2.menuTopLeft);
	assertNotNull(GameCanvas2.menuTopRight2);
	ScoreScreen help = (ScoreScreen) GameHost.get(GameCanvas2.class, "helpScreen");
	int lines = (Integer) GameHost.get(ScoreScreen.class, "lineCount");
	int visible = (Integer) GameHost.get(ScoreScreen.class, help, "visibleCount");
	assertTrue(lines > visible);
	GameHost.press(GameHost.DOWN);
	assertEquals(1, GameHost.get(ScoreScreen.class, help, "scrollOffset"));
	// FIRE is expected to jump the offset to lineCount - visibleCount, so the last visible row is
	// the last wrapped line.
	GameHost.press(GameHost.FIRE);
	assertEquals(lines - visible, GameHost.get(ScoreScreen.class, help, "scrollOffset"));
	GameHost.press(GameHost.LEFT_SOFT);
	GameHost.waitForState(11);
	assertNull(GameCanvas2.menuTopLeft);

	GameHost.choose(7);
	GameHost.waitForState(8);
	String text = Arrays.toString((String[]) GameHost.get(ScoreScreen.class, "wrappedLines"));
	String version = GameMidlet.instance.getAppProperty("MIDlet-Version");
	// The expected version falls back to 1.0 when getAppProperty finds no MIDlet-Version, and no
	// '#' may be left in the wrapped text.
	assertTrue(text, text.contains("Version " + (version == null ? "1.0" : version)));
	assertFalse(text.contains("#"));
	assertFalse(help.aboutFlag);
    }
}
