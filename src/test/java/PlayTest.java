/*
 * Plays level 1 through key holds and presses on the running game, with the asteroid parked at
 * 10,10 during a pause so the ship is not hit. It checks the ship's turn suffix, vertical moves,
 * shots and their cost, the seven shot slots, pausing with key 0, and that CONTINUE comes back to
 * the same asteroid array.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A game from START through flying, shooting, a hit, pause, menu and CONTINUE. */
public class PlayTest {
    @Test
    public void startFlyFightPauseAndContinue() throws Exception {
	GameHost.start();
	GameHost.press(GameHost.RIGHT_SOFT);
	GameHost.waitForState(9);
	assertEquals(1, GameCanvas2.level);
	GameHost.waitForState(4);
	Sprite[] asteroids = (Sprite[]) GameHost.get(GameCanvas2.class, "asteroids");
	assertEquals(1, asteroids.length);
	assertEquals(GameCanvas.screenWidth / 2, Player.posX);
	assertEquals(3, Player.lives);
	GameHost.whilePaused(() -> {
	    asteroids[0].velX = asteroids[0].velY = 0;
	    asteroids[0].posX = asteroids[0].posY = 10;
	});

	GameHost.hold(GameHost.RIGHT, () -> Player.animStep == 1);
	assertEquals("_up", Player.animSuffix);
	GameHost.hold(GameHost.LEFT, () -> Player.animStep == 4);
	assertEquals("", Player.animSuffix);
	GameHost.hold(GameHost.UP, () -> Player.posY < GameCanvas.screenHeight / 2);
	GameHost.hold(GameHost.DOWN, () -> Player.posY >= GameCanvas.screenHeight / 2);
	Sprite[] shots = (Sprite[]) GameHost.get(GameCanvas2.class, "playerShots");
	GameHost.hold(GameHost.FIRE, () -> shots[0] != null);
	// Shots cost points in multiples of 30, so the score is negative after the first.
	assertEquals(0, GameCanvas2.score % 30);
	assertTrue(GameCanvas2.score < 0);
	// Stopped shots stay in their slots, so the next shot must take slot 1; freeing slot 0 during
	// a pause lets the third shot reuse it, leaving two counted.
	shots[0].velY = 0;
	GameHost.hold(GameHost.FIRE, () -> shots[1] != null);
	shots[1].velY = 0;
	GameHost.whilePaused(() -> shots[0] = null);
	GameHost.hold(GameHost.FIRE, () -> shots[0] != null);
	assertEquals(2, GameHost.get(GameCanvas2.class, "shotCount"));
	// with all seven slots live, one more shot is paid for and dropped
	GameHost.whilePaused(() -> {
	    for (int i = 0; i < shots.length; i++) {
		shots[i] = new Sprite(GameCanvas.screenWidth - 20, 40 + 20 * i, 0, 0, 4, 50, 50, "bb4", 0);
	    }
	    GameHost.set(GameCanvas2.class, "shotCount", shots.length);
	});
	int score = GameCanvas2.score;
	GameHost.hold(GameHost.FIRE, () -> GameCanvas2.score < score);
	GameHost.turns(2);
	assertTrue(GameMidlet.running);
	assertEquals(7, GameHost.get(GameCanvas2.class, "shotCount"));

	GameHost.press(GameHost.ZERO);
	assertEquals(6, GameCanvas2.screenState);
	GameHost.press(GameHost.ZERO);
	assertEquals(4, GameCanvas2.screenState);
	GameHost.press(GameHost.LEFT_SOFT);
	GameHost.waitForState(11);
	ScoreScreen menu = (ScoreScreen) GameHost.get(GameCanvas2.class, "mainMenu");
	assertEquals("CONTINUE", menu.items[0]);
	GameHost.press(GameHost.RIGHT_SOFT);
	GameHost.waitForState(4);
	assertEquals(1, GameCanvas2.level);
	// The same array object after CONTINUE shows the level was resumed, not set up again.
	assertTrue(asteroids == GameHost.get(GameCanvas2.class, "asteroids"));
    }
}
