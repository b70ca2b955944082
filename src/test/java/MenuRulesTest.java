/*
 * Calls the game's static helpers directly while the started game stands in the main menu: loading
 * a language file, splitting, inserting and saving scores, saving settings and wrapping text. The
 * game runs in the same JVM, so the statics these tests change are the game's own.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the menus and saved settings rest on, run while the game waits in the main menu. */
public class MenuRulesTest {
    @BeforeClass
    public static void start() throws Exception {
	GameHost.start();
    }

    @Test
    public void loadStringsKeepsThePickedLanguageTakesEmptyValuesAndStopsAtAnEmptyLine() throws Exception {
	// The strings table, language list and index are saved here and put back in finally, so the
	// running game keeps its language.
	Hashtable saved = Strings.strings;
	String[] languages = Strings.languages;
	int index = Strings.languageIndex;
	try {
	    // With index 1, only the picked language's value stays under the bare key HELLO, the
	    // language names come from LNG_NAME_ keys, an empty value is kept as "", and LATE, after
	    // an empty line, is not read.
	    Strings.loadStrings("/lang", 1);
	    assertEquals("Bonjour", Strings.translate("HELLO"));
	    assertFalse(Strings.strings.containsKey("HELLOENG"));
	    assertFalse(Strings.strings.containsKey("HELLOFRA"));
	    assertEquals("English", Strings.translate("LNG_NAME_0"));
	    assertEquals("Francais", Strings.translate("LNG_NAME_1"));
	    assertEquals("plain", Strings.translate("PLAIN"));
	    assertEquals("", Strings.translate("BLANK"));
	    assertFalse(Strings.strings.containsKey("LATE"));
	    // Index 5, past both listed languages, is expected to fall back to 0.
	    Strings.loadStrings("/lang", 5);
	    assertEquals(0, Strings.languageIndex);
	    assertEquals("Hello", Strings.translate("HELLO"));
	} finally {
	    Strings.strings = saved;
	    Strings.languages = languages;
	    Strings.languageIndex = index;
	}
    }

    @Test
    public void splitStringKeepsEmptyPieces() {
	assertArrayEquals(new String[] {"a", "", "b"}, Strings.splitString("a,,b", ','));
	assertArrayEquals(new String[] {"ab"}, Strings.splitString("ab", ','));
	assertArrayEquals(new String[] {"a", ""}, Strings.splitString("a,", ','));
    }

    @Test
    public void insertScoreSortsPutsTiesBelowAndDropsTheLast() {
	// Scores run from 1000 down to 100 in steps of 100, so 800 ties with N2.
	for (int i = 0; i < 10; i++) {
	    ScoreScreen.highNames[i] = "N" + i;
	    ScoreScreen.highScores[i] = 1000 - 100 * i;
	}
	// The tie lands below N2 at index 3, N3..N8 move down one place and N9 drops out; then 100 is
	// below the last score, 200, and is refused.
	assertTrue(ScoreScreen.insertScore("TIE", 800));
	assertEquals("N2", ScoreScreen.highNames[2]);
	assertEquals("TIE", ScoreScreen.highNames[3]);
	assertEquals("N8", ScoreScreen.highNames[9]);
	assertFalse(ScoreScreen.insertScore("LOW", 100));
	assertEquals(200, ScoreScreen.highScores[9]);
    }

    @Test
    public void scoresAndSettingsRecordsComeBackAsSaved() {
	ScoreScreen.highNames[0] = "KEPT";
	ScoreScreen.highScores[0] = 4321;
	ScoreScreen.saveScores(1);
	ScoreScreen.highNames[0] = "LOST";
	ScoreScreen.highScores[0] = 0;
	ScoreScreen.loadScores(1);
	assertEquals("KEPT", ScoreScreen.highNames[0]);
	assertEquals(4321, ScoreScreen.highScores[0]);

	// Each setting is saved with one value and overwritten before loading, so the asserts pass
	// only if loadRecord restores what saveRecord wrote.
	boolean bounds = GameCanvas2.boundsEnabled;
	GameCanvas2.boundsEnabled = !bounds;
	SoundManager.enabled = false;
	GameHost.set(GameCanvas2.class, "unlockedPictures", 3);
	Strings.languageIndex = 1;
	GameCanvas2.saveRecord();
	GameCanvas2.boundsEnabled = bounds;
	SoundManager.enabled = true;
	GameHost.set(GameCanvas2.class, "unlockedPictures", 0);
	Strings.languageIndex = 0;
	GameCanvas2.loadRecord();
	assertEquals(!bounds, GameCanvas2.boundsEnabled);
	assertFalse(SoundManager.enabled);
	assertEquals(3, GameHost.get(GameCanvas2.class, "unlockedPictures"));
	assertEquals(1, Strings.languageIndex);
    }

    @Test
    public void wrapTextBreaksAtWordsCutsLongWordsAndKeepsParagraphs() throws Exception {
	// The expected lines show a break at the space, a 20-letter word cut after 17 letters and an
	// empty last entry; each must stay narrower than screenWidth - 32.
	new ScoreScreen().wrapText("AAAAAAAAA BBBBBBBBB\nCCCCCCCCCCCCCCCCCCCC");
	String[] lines = (String[]) GameHost.get(ScoreScreen.class, "wrappedLines");
	assertArrayEquals(new String[] {"AAAAAAAAA", "BBBBBBBBB", "CCCCCCCCCCCCCCCCC", "CCC", ""}, lines);
	for (String line : lines) {
	    assertTrue(BitmapFont.getTextWidth(line) < GameCanvas.screenWidth - 32);
	}
    }
}
