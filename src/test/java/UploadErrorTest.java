import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

/** With nothing listening, the upload shows ERROR, OK returns to the table and the local table is kept. */
public class UploadErrorTest {
    @Test
    public void unreachableServerShowsErrorAndKeepsTheTable() throws Exception {
	int port;
	// Binding port 0 and closing the socket gives a port that nothing listens on.
	try (ServerSocket free = new ServerSocket(0)) {
	    port = free.getLocalPort();
	}
	ScoreScreen table = GameHost.tableBehindProxy(port);
	GameHost.press(GameHost.FIRE);
	GameHost.press(GameHost.LEFT_SOFT);
	assertEquals(2, table.state);
	GameHost.press(GameHost.FIRE);
	GameHost.press(GameHost.RIGHT_SOFT);
	// The failure is awaited rather than checked at once.
	GameHost.waitFor(() -> table.state == 8);
	GameHost.press(GameHost.FIRE);
	assertEquals(2, table.state);
	// BOB with 900 is still first in the local table.
	assertEquals("BOB", ScoreScreen.highNames[0]);
	assertEquals(900, ScoreScreen.highScores[0]);
    }
}
