import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The last life lost: GAME OVER, name entry for the anonymous player, then the score table. */
public class GameOverTest {
    @Test
    public void lastLifeLostLeadsThroughNameEntryToTheTable() throws Exception {
	GameHost.start();
	GameHost.press(GameHost.RIGHT_SOFT);
	GameHost.waitForState(4);
	Sprite rock = ((Sprite[]) GameHost.get(GameCanvas2.class, "asteroids"))[0];
	GameHost.whilePaused(() -> {
	    // One life left with 700 points, so a single hit ends the game.
	    Player.lives = 1;
	    GameCanvas2.score = 700;
	    rock.velX = rock.velY = 0;
	    rock.posX = Player.posX;
	    rock.posY = Player.posY;
	});
	GameHost.waitForState(5);
	assertEquals(0, Player.lives);
	ScoreScreen menu = (ScoreScreen) GameHost.get(GameCanvas2.class, "mainMenu");
	// After GAME OVER (state 5), the game returns to screen 11 with the menu in name entry (menu
	// state 5).
	GameHost.waitFor(() -> menu.state == 5);
	assertEquals(11, GameCanvas2.screenState);
	// the turn that ends the 3 s game-over wait drops the keys pressed during it
	GameHost.turns(1);
	GameHost.press(GameHost.FIRE);
	GameHost.waitForState(7);
	// FIRE keeps the default name, the score goes to the top, and the first item reads START
	// again.
	assertEquals("ANONYMUS", ScoreScreen.highNames[0]);
	assertEquals(GameCanvas2.score, ScoreScreen.highScores[0]);
	assertEquals("START", menu.items[0]);
    }
}
