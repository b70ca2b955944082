/*
 * Plays level 1 by key presses and pause hooks: the single big asteroid is parked 40 above the
 * ship and shot until its slot holds a piece, a piece is then dropped on the ship, and the level
 * is waited out to its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Shooting an asteroid, being hit by one, and winning the level into the next one. */
public class FightTest {
    @Test
    public void shotSplitsAsteroidHitCostsLifeAndLevelIsWon() throws Exception {
	GameHost.start();
	GameHost.press(GameHost.RIGHT_SOFT);
	GameHost.waitForState(4);
	Sprite[] asteroids = (Sprite[]) GameHost.get(GameCanvas2.class, "asteroids");
	Sprite big = asteroids[0];
	assertEquals(350, big.range);
	GameHost.whilePaused(() -> {
	    big.velX = big.velY = 0;
	    big.posX = Player.posX;
	    big.posY = Player.posY - 40;
	});
	GameHost.hold(GameHost.FIRE, () -> asteroids[0] != big);
	// The wait expects exactly -30 + 100 + 200 = 270, one shot's cost plus the points the split
	// brings.
	GameHost.waitFor(() -> GameCanvas2.score == -30 + 100 + 200);
	assertTrue(asteroids[0].range < 350);

	Sprite piece = asteroids[0];
	GameHost.whilePaused(() -> {
	    piece.velX = piece.velY = 0;
	    piece.posX = Player.posX;
	    piece.posY = Player.posY;
	});
	GameHost.waitForState(10);
	// After the hit the ship keeps 2 lives with a running invulnerability timer, an effect fills
	// slot 0 and the piece that struck is gone.
	assertEquals(2, Player.lives);
	assertTrue((Integer) GameHost.get(Player.class, "invulnTimer") > 0);
	assertNotNull(((Wave[]) GameHost.get(GameCanvas2.class, "effects"))[0]);
	assertNull(asteroids[0]);

	// Winning unlocks one picture; RIGHT_SOFT on state 14 goes on to level 2 with the lives kept.
	GameHost.waitForState(14);
	assertEquals(1, GameHost.get(GameCanvas2.class, "unlockedPictures"));
	GameHost.press(GameHost.RIGHT_SOFT);
	GameHost.waitForState(9);
	assertEquals(2, GameCanvas2.level);
	assertEquals(2, Player.lives);
    }
}
