/*
 * Calls Player, Sprite and GameCanvas2 helpers directly, some by reflection, while the running
 * game waits in the main menu, and checks the numbers they give for speed, edges, splitting,
 * contact, spawning and level setup. Shared statics are restored in finally blocks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules play rests on, run on the game's own classes while it waits in the main menu. */
public class PlayRulesTest {
    @BeforeClass
    public static void start() throws Exception {
	GameHost.start();
    }

    @Test
    public void accelerateStopsBelowTheSpeedCap() throws Exception {
	Player.reset();
	// Twenty pushes stop at velY -8 and one opposite push gives -7, so the cap is 8 in size.
	for (int i = 0; i < 20; i++) {
	    Player.accelerate(1);
	}
	assertEquals(-8, GameHost.get(Player.class, "velY"));
	Player.accelerate(-1);
	assertEquals(-7, GameHost.get(Player.class, "velY"));
    }

    @Test
    public void boundsBounceAndNoBoundsWrap() throws Exception {
	boolean saved = GameCanvas2.boundsEnabled;
	try {
	    Player.reset();
	    GameCanvas2.boundsEnabled = false;
	    // Without bounds a ship 10 past the right edge is expected at x 9; with bounds a ship at y
	    // -5 moving -2 is put at 0 with velocity 2.
	    Player.posX = GameCanvas.screenWidth + 10;
	    Player.updatePosition();
	    assertEquals(9, Player.posX);
	    GameCanvas2.boundsEnabled = true;
	    Player.posY = -5;
	    GameHost.set(Player.class, "velY", -2);
	    Player.updatePosition();
	    assertEquals(0, Player.posY);
	    assertEquals(2, GameHost.get(Player.class, "velY"));

	    // A rock one pixel short of the right edge moving 3 is expected to stop at screenWidth and
	    // turn back.
	    Sprite rock = new Sprite(GameCanvas.screenWidth - 1, 50, 3, 0, 5);
	    rock.move();
	    assertEquals(GameCanvas.screenWidth, rock.posX);
	    assertTrue(rock.velX < 0);
	    GameCanvas2.boundsEnabled = false;
	    Sprite ufo = new Sprite(GameCanvas.screenWidth + 8, 50, 8, 0, 4);
	    ufo.move();
	    assertEquals(16 - ufo.width - 1, ufo.posX);
	    // Without bounds a rock moving past screenWidth + width/2 - 1 reappears at width/2 -
	    // width.
	    rock.posX = GameCanvas.screenWidth + rock.width / 2 - 1;
	    rock.velX = 1;
	    rock.move();
	    assertEquals(-rock.width + rock.width / 2, rock.posX);
	} finally {
	    GameCanvas2.boundsEnabled = saved;
	}
    }

    @Test
    public void mediumAsteroidSplitsIntoTwoSmallOnesForHundredPoints() throws Exception {
	// The range-250 asteroid splits into two range-200 pieces in slots 0 and 1, leaves slot 2
	// empty and adds 100 points.
	Sprite[] asteroids = {new Sprite(60, 60, 1, 1, 3), null, null};
	assertEquals(250, asteroids[0].range);
	GameHost.set(GameCanvas2.class, "asteroids", asteroids);
	int score = GameCanvas2.score;
	GameHost.call(GameCanvas2.class, "splitAsteroid", 0);
	assertEquals(score + 100, GameCanvas2.score);
	assertEquals(200, asteroids[0].range);
	assertEquals(200, asteroids[1].range);
	assertNull(asteroids[2]);
    }

    @Test
    public void contactNeedsTheSummedRangesBelowSevenHundred() throws Exception {
	GameHost.set(GameCanvas2.class, "asteroids", new Sprite[1]);
	Sprite small = new Sprite(50, 50, 1, 1, 10);
	assertEquals(200, small.range);
	Sprite[] shots = {new Sprite(50, 71, 0, -4, 4, 50, 50, "bb4", 0)};
	// The shot is 21 below the rock, and the expected nearest[2] of 441 is 21 * 21.
	int[] nearest = (int[]) GameHost.call(GameCanvas2.class, "findNearestTarget", shots, small, 0);
	assertEquals(441, nearest[2]);
	// Moved to a gap of 20, the shot hits: the call returns null, empties the shot's slot and
	// leaves the small rock in state 0.
	shots[0].posY = 70;
	assertNull(GameHost.call(GameCanvas2.class, "findNearestTarget", shots, small, 0));
	assertNull(shots[0]);
	assertEquals(0, small.state);

	// A bigger rock hit by a shot 26 away is expected to end in state 3, and two such rocks one
	// pixel apart still give a result.
	Sprite big = new Sprite(50, 50, 1, 1, 4);
	Sprite[] near = {new Sprite(50, 76, 0, -4, 4, 50, 50, "bb4", 0)};
	assertNull(GameHost.call(GameCanvas2.class, "findNearestTarget", near, big, 0));
	assertEquals(3, big.state);
	Sprite[] bigRocks = {new Sprite(50, 51, 1, 1, 5)};
	assertNotNull(GameHost.call(GameCanvas2.class, "findNearestTarget", bigRocks, new Sprite(50, 50, 1, 1, 5), 0));
    }

    @Test
    public void spritesWithoutAnimationMoveAndNamedSpawnsKeepOutOfTheCentre() {
	// Moving sprites built with 0 and 6 as last argument must not throw.
	new Sprite(50, 50, 1, 1, 0).move();
	new Sprite(50, 50, 1, 1, 6).move();
	int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight;
	// For ka 0 to 98, a rock asked for at x -100 must land outside the middle third of the screen
	// on at least one axis.
	for (int ka = 0; ka < 99; ka++) {
	    Sprite rock = new Sprite(-100, 0, 1, 1, 1, 1, ka, null, 0);
	    assertTrue(rock.posX <= w / 3 || rock.posX >= w - w / 3 || rock.posY <= h / 3 || rock.posY >= h - h / 3);
	}
    }

    @Test
    public void levelTablesSetAsteroidsAndUfos() throws Exception {
	int saved = GameCanvas2.level;
	try {
	    // Level 1 gives one range-350 asteroid and no ufos; level 5 one ufo of kind 1 and one to
	    // three smaller asteroids at least 30 from the centre on an axis; level 20 two or more
	    // ufos, the first two of kind 4.
	    GameCanvas2.level = 1;
	    GameHost.call(GameCanvas2.class, "startLevel");
	    Sprite[] asteroids = (Sprite[]) GameHost.get(GameCanvas2.class, "asteroids");
	    assertEquals(1, asteroids.length);
	    assertEquals(350, asteroids[0].range);
	    assertEquals(0, ((Sprite[]) GameHost.get(GameCanvas2.class, "ufos")).length);

	    GameCanvas2.level = 5;
	    GameHost.call(GameCanvas2.class, "startLevel");
	    Sprite[] ufos = (Sprite[]) GameHost.get(GameCanvas2.class, "ufos");
	    assertEquals(1, ufos.length);
	    assertEquals(1, ufos[0].kind);
	    asteroids = (Sprite[]) GameHost.get(GameCanvas2.class, "asteroids");
	    assertTrue(asteroids.length >= 1 && asteroids.length <= 3);
	    for (Sprite rock : asteroids) {
		assertTrue(rock.range != 350);
		int dx = rock.posX - GameCanvas.screenWidth / 2, dy = rock.posY - GameCanvas.screenHeight / 2;
		assertTrue(Math.abs(dx) >= 30 || Math.abs(dy) >= 30);
	    }

	    GameCanvas2.level = 20;
	    GameHost.call(GameCanvas2.class, "startLevel");
	    ufos = (Sprite[]) GameHost.get(GameCanvas2.class, "ufos");
	    assertTrue(ufos.length >= 2);
	    assertEquals(4, ufos[0].kind);
	    assertEquals(4, ufos[1].kind);
	} finally {
	    GameCanvas2.level = saved;
	}
    }
}
