/*
 * Opens the GALLERY item (8) twice: once with no unlocked pictures, then with the count forced to
 * 2 by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** GALLERY: empty before any level is won, then steps through the unlocked pictures. */
public class GalleryTest {
    @Test
    public void galleryIsEmptyThenShowsUnlockedPictures() throws Exception {
	GameHost.start();
	GameHost.choose(8);
	GameHost.waitForState(13);
	// With nothing unlocked the gallery still opens at state 13, and LEFT_SOFT returns to state
	// 11.
	assertEquals(0, GameHost.get(GameCanvas2.class, "unlockedPictures"));
	GameHost.press(GameHost.LEFT_SOFT);
	GameHost.waitForState(11);

	GameHost.set(GameCanvas2.class, "unlockedPictures", 2);
	GameHost.choose(8);
	GameHost.waitForState(13);
	Object first = GameHost.get(GameCanvas2.class, "pictureImage");
	assertNotNull(first);
	assertNotSame(GameCanvas2.splashImage, first);
	GameHost.press(GameHost.RIGHT_SOFT);
	assertEquals(1, GameHost.get(GameCanvas2.class, "galleryIndex"));
	assertNotSame(first, GameHost.get(GameCanvas2.class, "pictureImage"));
	// With two pictures the index wraps: RIGHT_SOFT from 1 goes back to 0.
	GameHost.press(GameHost.RIGHT_SOFT);
	assertEquals(0, GameHost.get(GameCanvas2.class, "galleryIndex"));
	GameHost.press(GameHost.LEFT_SOFT);
	GameHost.waitForState(11);
    }
}
