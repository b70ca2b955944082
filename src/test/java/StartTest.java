/*
 * Checks that the started game's main menu has ten items with the expected English labels, and
 * that one DOWN press moves the cursor to item 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsToTheMainMenuWithTheTextsOfResTxt() throws Exception {
	GameHost.start();
	ScoreScreen menu = (ScoreScreen) GameHost.get(GameCanvas2.class, "mainMenu");
	assertEquals(10, menu.items.length);
	assertEquals("START", menu.items[0]);
	assertEquals("HIGH SCORES", menu.items[1]);
	assertEquals("LANGUAGE", menu.items[6]);
	assertEquals("EXIT", menu.items[9]);
	GameHost.press(GameHost.DOWN);
	assertEquals(1, menu.selectedIndex);
    }
}
