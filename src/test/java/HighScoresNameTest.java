/*
 * Checks the empty table's scrolling and the name editor behind menu item 3, by key presses on the
 * running game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The high-score table scrolls and goes back; ENTER NAME edits the name the scores are stored under. */
public class HighScoresNameTest {
    @Test
    public void tableScrollsAndNameEntryEditsTheName() throws Exception {
	GameHost.start();
	GameHost.choose(1);
	GameHost.waitForState(7);
	ScoreScreen table = (ScoreScreen) GameHost.get(GameCanvas2.class, "highScoresScreen");
	assertEquals(10, table.items.length);
	assertEquals("EMPTY", table.items[0]);
	GameHost.press(GameHost.DOWN);
	assertEquals(1, GameHost.get(ScoreScreen.class, table, "scrollOffset"));
	GameHost.press(GameHost.UP);
	assertEquals(0, GameHost.get(ScoreScreen.class, table, "scrollOffset"));
	GameHost.press(GameHost.LEFT_SOFT);
	GameHost.waitForState(11);

	ScoreScreen menu = GameHost.choose(3);
	assertEquals(5, menu.state);
	// The expected names check each key: UP changes the last letter, two RIGHT presses add one
	// letter, LEFT then DOWN leave ANONYMUA, and eight LEFT presses stop at a single letter.
	GameHost.press(GameHost.UP);
	assertEquals("ANONYMUB", ScoreScreen.playerName);
	GameHost.press(GameHost.RIGHT);
	GameHost.press(GameHost.RIGHT);
	assertEquals("ANONYMUBA", ScoreScreen.playerName);
	GameHost.press(GameHost.LEFT);
	GameHost.press(GameHost.DOWN);
	assertEquals("ANONYMUA", ScoreScreen.playerName);
	for (int i = 0; i < 8; i++) {
	    GameHost.press(GameHost.LEFT);
	}
	assertEquals("A", ScoreScreen.playerName);
	// After DOWN on the single A, RIGHT_SOFT leaves the editor with the name expected to read ?
	// and the menu back in state 1.
	GameHost.press(GameHost.DOWN);
	GameHost.press(GameHost.RIGHT_SOFT);
	assertEquals(1, menu.state);
	assertEquals("?", ScoreScreen.playerName);
	assertEquals(11, GameCanvas2.screenState);
    }
}
