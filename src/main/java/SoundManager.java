import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's sounds through the host's MMAPI. Each slot is one resource path, completed with
 * the ending of the sound type: 0 is MIDI (".mid"), 1 is WAV (".wav").
 */
final class SoundManager {
    /** Sound on or off; the settings record keeps it. */
    static boolean enabled = true;

    private final String[] paths;
    private final String ending;
    private final String contentType;
    private javax.microedition.media.Player current;
    private int volume = -1;

    SoundManager(String[] paths, int type) {
	this.paths = paths;
	// Any type other than 1 falls back to MIDI.
	ending = type == 1 ? ".wav" : ".mid";
	contentType = type == 1 ? "audio/x-wav" : "audio/midi";
    }

    /** A number from 0 to 100 is the volume; any other text changes nothing. */
    void configure(String setting) {
	try {
	    // Values outside 0 to 100 are clamped, so "150" gives 100 and "-5" gives 0. Null or
	    // non-numeric text throws, is caught, and leaves the last volume.
	    volume = Math.max(0, Math.min(100, Integer.parseInt(setting.trim())));
	} catch (Exception e) {
	}
    }

    /** Plays the slot's sound loopCount times, -1 for ever, after stopping the one before. */
    void play(int slot, int loopCount) throws Exception {
	if (!enabled) {
	    return;
	}
	// Only one player is kept, so the previous one is closed before a new one is made.
	release();
	current = Manager.createPlayer(GameMidlet.openResource(paths[slot] + ending), contentType);
	current.realize();
	VolumeControl control = (VolumeControl) current.getControl("VolumeControl");
	// A volume of -1 means none was configured, so the device level stays. A player may offer no
	// VolumeControl.
	if (volume >= 0 && control != null) {
	    control.setLevel(volume);
	}
	current.setLoopCount(loopCount);
	current.start();
    }

    /**
     * Stops without closing: isPlaying turns false, but the player stays until release or the next
     * play.
     */
    void stop() throws Exception {
	if (current != null) {
	    current.stop();
	}
    }

    boolean isPlaying() {
	return current != null && current.getState() == javax.microedition.media.Player.STARTED;
    }

    void release() {
	if (current != null) {
	    current.close();
	    current = null;
	}
    }
}
