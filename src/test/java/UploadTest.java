import static org.junit.Assert.assertEquals;

import org.junit.Test;

import scoreserver.ScoreServer;

/** UPLOAD from the table: YES sends the table to the score server and shows the merged one. */
public class UploadTest {
    @Test
    public void uploadShowsTheMergedTable() throws Exception {
	ScoreServer server = new ScoreServer(0);
	try {
	    // ZED at 5000 and AMY at 300 fall on either side of the local 900.
	    server.submit("n0=ZED&s0=5000&n1=AMY&s1=300");
	    ScoreScreen table = GameHost.tableBehindProxy(server.port());
	    GameHost.press(GameHost.RIGHT_SOFT);
	    assertEquals(6, table.state);
	    GameHost.press(GameHost.FIRE);
	    GameHost.waitFor(() -> table.state == 2);
	    assertEquals("ZED", table.items[0]);
	    assertEquals(900, ScoreScreen.highScores[1]);
	    assertEquals("AMY", ScoreScreen.highNames[2]);
	    // The merged table has three entries, so the fourth slot stays EMPTY.
	    assertEquals("EMPTY", ScoreScreen.highNames[3]);
	} finally {
	    server.stop();
	}
    }
}
