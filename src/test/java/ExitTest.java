/*
 * Stores a score, turns SOUND off through item 4, then picks EXIT (item 9) and waits for the
 * gameThread field to clear. It then reads record 1 of the "c" and "hs1" stores straight from the
 * record store to check what was written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** EXIT ends the MIDlet after saving the settings record and the score table. */
public class ExitTest {
    @Test
    public void exitSavesSettingsAndScores() throws Exception {
	GameHost.start();
	ScoreScreen.insertScore("EVE", 1234);
	GameHost.choose(4);
	assertFalse(SoundManager.enabled);
	GameHost.choose(9);
	GameHost.waitFor(() -> GameHost.get(GameMidlet.class, "gameThread") == null);
	assertFalse(GameMidlet.running);

	DataInputStream settings = record("c");
	assertFalse(settings.readBoolean());
	assertFalse(settings.readBoolean());
	DataInputStream scores = record("hs1");
	// The first byte of the table record is expected to be 10, followed by the top entry's UTF
	// name and int score.
	assertEquals(10, scores.read());
	assertEquals("EVE", scores.readUTF());
	assertEquals(1234, scores.readInt());
    }

    private static DataInputStream record(String store) throws Exception {
	RecordStore rs = RecordStore.openRecordStore(store, false);
	byte[] data = rs.getRecord(1);
	rs.closeRecordStore();
	return new DataInputStream(new ByteArrayInputStream(data));
    }
}
