import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Unlicensed, the four checks come out positive, their countdowns run down and the game ends itself. */
public class TrialTest {
    @Test
    public void unlicensedStartCountsDownToAboutAndExit() throws Exception {
	GameHost.start();
	int[] timers = (int[]) GameHost.get(GameCanvas2.class, "timers");
	// Each timer has a value kept in Strings under one of these keys. All four must be positive
	// and shrink within two turns.
	byte[][] keys = {Strings.midletJarSizeKey, Strings.midletVersionKey, Strings.microEditionPlatformKey, Strings.midletJarUrlKey};
	int[] before = new int[4];
	for (int i = 0; i < 4; i++) {
	    assertTrue(timers[i] > 0);
	    // The byte keys become strings with the platform's default charset.
	    before[i] = Strings.getInt(new String(keys[i]), 0);
	    assertTrue(before[i] > 0);
	}
	GameHost.turns(2);
	for (int i = 0; i < 4; i++) {
	    assertTrue(Strings.getInt(new String(keys[i]), 0) < before[i]);
	}

	// the first countdown near its end: the menu turns into the about screen, leaving it exits
	timers[0] = 1;
	GameHost.waitForState(8);
	assertTrue(((ScoreScreen) GameHost.get(GameCanvas2.class, "helpScreen")).aboutFlag);
	GameHost.press(GameHost.LEFT_SOFT);
	GameHost.waitFor(() -> !GameMidlet.running);
	assertFalse(GameMidlet.running);
    }
}
