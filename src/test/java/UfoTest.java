import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** A later level brings UFOs; the big one fires a rocket at the ship, which costs a life; UFOs steer. */
public class UfoTest {
    @Test
    public void bigUfoOfALaterLevelFiresARocketAtTheShip() throws Exception {
	// States 4 and 14 are awaited here but neither is named in this file.
	GameHost.start();
	GameHost.press(GameHost.RIGHT_SOFT);
	GameHost.waitForState(4);
	// With every asteroid gone, the test expects the game to reach state 14 next.
	GameHost.whilePaused(() -> Arrays.fill((Sprite[]) GameHost.get(GameCanvas2.class, "asteroids"), null));
	GameHost.waitForState(14);
	// Set just before the next level starts, so the press below gives level 15, as asserted.
	GameCanvas2.level = 14;
	GameHost.press(GameHost.RIGHT_SOFT);
	GameHost.waitForState(4);
	assertEquals(15, GameCanvas2.level);
	Sprite[] ufos = (Sprite[]) GameHost.get(GameCanvas2.class, "ufos");
	assertTrue(ufos.length >= 1);
	Sprite big = ufos[0];
	assertEquals(4, big.kind);
	GameHost.whilePaused(() -> {
	    Arrays.fill((Sprite[]) GameHost.get(GameCanvas2.class, "asteroids"), null);
	    // Only the big UFO stays, so a rocket at rockets[0] can only be its rocket.
	    Arrays.fill(ufos, 1, ufos.length, null);
	    big.velX = big.velY = 0;
	    big.posX = Player.posX;
	    // Held still 60 above the ship, so its rocket has to head down, which shows as velY > 0.
	    big.posY = Player.posY - 60;
	    big.timer = big.limit;
	});
	Sprite[] rockets = (Sprite[]) GameHost.get(GameCanvas2.class, "enemyMissiles");
	GameHost.waitFor(() -> rockets[0] != null);
	assertTrue(rockets[0].velY > 0);
	GameHost.waitFor(() -> Player.lives == 2);

	// while a shot is out, a UFO takes up the course of the nearest asteroid
	Sprite[] asteroids = (Sprite[]) GameHost.get(GameCanvas2.class, "asteroids");
	GameHost.whilePaused(() -> {
	    // A still UFO with an asteroid moving at (3, -3) and a shot out.
	    ufos[0] = new Sprite(120, 40, 0, 0, 1);
	    asteroids[0] = new Sprite(150, 40, 3, -3, 10);
	    GameHost.set(GameCanvas2.class, "shotCount", 1);
	});
	GameHost.waitFor(() -> ufos[0] == null || ufos[0].velX != 0);
	// The signs follow the asteroid's course of (3, -3).
	assertTrue(ufos[0].velX > 0 && ufos[0].velY < 0);
    }
}
