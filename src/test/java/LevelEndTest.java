/*
 * Clears level 1 by emptying the asteroid and ufo arrays during a pause, leaves the picture screen
 * with LEFT_SOFT and resumes level 2 with CONTINUE. Setting levelCount to 2 then makes level 2 the
 * last, so clearing it stores the score.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A won level's picture: MENU leads to CONTINUE on the next level; on the last level OK stores the score. */
public class LevelEndTest {
    @Test
    public void menuThenContinueThenLastLevelStoresTheScore() throws Exception {
	GameHost.start();
	ScoreScreen menu = (ScoreScreen) GameHost.get(GameCanvas2.class, "mainMenu");
	GameHost.press(GameHost.RIGHT_SOFT);
	GameHost.waitForState(4);
	clearLevel();
	GameHost.waitForState(14);
	GameHost.press(GameHost.LEFT_SOFT);
	GameHost.waitForState(11);
	assertEquals("CONTINUE", menu.items[0]);
	assertEquals(2, GameCanvas2.level);
	GameHost.press(GameHost.RIGHT_SOFT);
	GameHost.waitForState(4);
	assertEquals(2, GameCanvas2.level);

	GameHost.set(GameCanvas2.class, "levelCount", 2);
	ScoreScreen.playerName = "BOB";
	GameCanvas2.score = 900;
	clearLevel();
	GameHost.waitForState(14);
	GameHost.press(GameHost.FIRE);
	GameHost.waitForState(7);
	assertEquals("BOB", ScoreScreen.highNames[0]);
	assertEquals(900, ScoreScreen.highScores[0]);
	// Storing the score after the last level also puts the level back to 1.
	assertEquals(1, GameCanvas2.level);
    }

    /**
     * Filling the very arrays the game's fields point to empties every slot in place, so the game
     * finds no asteroid or ufo on its next turn.
     */
    private static void clearLevel() throws Exception {
	GameHost.whilePaused(() -> {
	    java.util.Arrays.fill((Sprite[]) GameHost.get(GameCanvas2.class, "asteroids"), null);
	    java.util.Arrays.fill((Sprite[]) GameHost.get(GameCanvas2.class, "ufos"), null);
	});
    }
}
