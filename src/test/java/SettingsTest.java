/*
 * Toggles SOUND and BOUNDS from the main menu, picks the second language in the language menu
 * (state 15), and reads the settings record "c" back from the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** SOUND and BOUNDS flip with their labels; LNG reloads the strings in the picked language and saves it. */
public class SettingsTest {
    @Test
    public void soundBoundsAndLanguage() throws Exception {
	GameHost.start();
	ScoreScreen menu = GameHost.choose(4);
	// Choosing item 4 is expected to turn sound off and FIRE again to turn it on, with the label
	// following each time.
	assertFalse(SoundManager.enabled);
	assertEquals("SOUND OFF", menu.items[4]);
	GameHost.press(GameHost.FIRE);
	assertTrue(SoundManager.enabled);
	assertEquals("SOUND ON", menu.items[4]);
	GameHost.choose(5);
	assertTrue(GameCanvas2.boundsEnabled);
	assertEquals("BOUNDS ON", menu.items[5]);

	GameHost.choose(6);
	GameHost.waitForState(15);
	ScoreScreen languages = (ScoreScreen) GameHost.get(GameCanvas2.class, "languageMenu");
	assertEquals("[ENGLISH, DEUTSCH]", java.util.Arrays.toString(languages.items));
	GameHost.press(GameHost.DOWN);
	GameHost.press(GameHost.FIRE);
	GameHost.waitForState(11);
	assertEquals(1, Strings.languageIndex);
	menu = (ScoreScreen) GameHost.get(GameCanvas2.class, "mainMenu");
	assertEquals("BESTENLISTE", menu.items[1]);
	assertEquals("RAND AN", menu.items[5]);

	RecordStore rs = RecordStore.openRecordStore("c", false);
	DataInputStream record = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
	rs.closeRecordStore();
	// The record should start with two true booleans, then the ints 0 and 1, the 1 matching the
	// language just picked.
	assertTrue(record.readBoolean());
	assertTrue(record.readBoolean());
	assertEquals(0, record.readInt());
	assertEquals(1, record.readInt());
    }
}
