import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

/** With nothing listening, the upload shows ERROR, OK returns to the table and the local table is kept. */
public class UploadErrorTest {
    @Test
    public void unreachableServerShowsErrorAndKeepsTheTable() throws Exception {
	int port;
	try (ServerSocket free = new ServerSocket(0)) {
	    port = free.getLocalPort();
	}
	System.setProperty("http.proxyHost", "127.0.0.1");
	System.setProperty("http.proxyPort", "" + port);
	GameHost.start();
	ScoreScreen.insertScore("BOB", 900);
	GameHost.choose(1);
	GameHost.waitForState(7);
	ScoreScreen table = (ScoreScreen) GameHost.get(GameCanvas2.class, "highScoresScreen");
	GameHost.press(GameHost.FIRE);
	GameHost.press(GameHost.LEFT_SOFT);
	assertEquals(2, table.state);
	GameHost.press(GameHost.FIRE);
	GameHost.press(GameHost.RIGHT_SOFT);
	GameHost.waitFor(() -> table.state == 8);
	GameHost.press(GameHost.FIRE);
	assertEquals(2, table.state);
	assertEquals("BOB", ScoreScreen.highNames[0]);
	assertEquals(900, ScoreScreen.highScores[0]);
    }
}
