/*
 * Drives the game by key presses to check two switches: the six digits typed on the main menu turn
 * the cheat on, and the menu's BOUNDS item turns bouncing on. With the asteroid parked at 10,10
 * during a pause, a ship at the right edge moving +3 must come back at -3, and a later hit must
 * leave all three lives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cheat typed on the menu keeps lives on a hit; BOUNDS ON makes the ship bounce off the edge. */
public class CheatBoundsTest {
    @Test
    public void cheatKeepsLivesAndBoundsBounce() throws Exception {
	GameHost.start();
	ScoreScreen menu = (ScoreScreen) GameHost.get(GameCanvas2.class, "mainMenu");
	for (int key : new int[] {'1', '8', '6', '2', '4', '9'}) {
	    GameHost.press(key);
	}
	assertEquals(4, menu.state);
	assertTrue(GameCanvas2.cheatEnabled);
	assertEquals("CHEAT ON", ScoreScreen.messageOn);
	GameHost.press(GameHost.FIRE);
	assertEquals(1, menu.state);

	// Five DOWN presses move the cursor from item 0 to item 5, the BOUNDS item.
	for (int i = 0; i < 5; i++) {
	    GameHost.press(GameHost.DOWN);
	}
	GameHost.press(GameHost.FIRE);
	assertTrue(GameCanvas2.boundsEnabled);
	assertEquals("BOUNDS ON", menu.items[5]);
	for (int i = 0; i < 5; i++) {
	    GameHost.press(GameHost.UP);
	}
	GameHost.press(GameHost.FIRE);
	GameHost.waitForState(4);

	Sprite rock = ((Sprite[]) GameHost.get(GameCanvas2.class, "asteroids"))[0];
	GameHost.whilePaused(() -> {
	    rock.velX = rock.velY = 0;
	    rock.posX = rock.posY = 10;
	    Player.posX = GameCanvas.screenWidth - 1;
	    GameHost.set(Player.class, "velX", 3);
	});
	GameHost.waitFor(() -> GameHost.get(Player.class, "velX").equals(-3));
	assertTrue(Player.posX <= GameCanvas.screenWidth);

	GameHost.whilePaused(() -> {
	    rock.posX = Player.posX;
	    rock.posY = Player.posY;
	});
	GameHost.waitForState(10);
	assertEquals(3, Player.lives);
    }
}
