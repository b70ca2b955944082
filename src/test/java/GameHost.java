import java.lang.reflect.Field;

/**
 * Starts the MIDlet once in this JVM on MicroEmulator's headless host, with the system class
 * loader so the tests see the game's statics, and sends keys as the phone does.
 */
final class GameHost {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, ZERO = 48;
    private static boolean started;

    static synchronized void start() throws Exception {
	if (!started) {
	    started = true;
	    Thread host = new Thread() {
		public void run() {
		    org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "GameMidlet"});
		}
	    };
	    host.setDaemon(true);
	    host.start();
	}
	waitForState(11);
    }

    static void waitForState(int state) throws Exception {
	for (int i = 0; i < 400 && GameCanvas2.screenState != state; i++) {
	    Thread.sleep(50);
	}
	if (GameCanvas2.screenState != state) {
	    throw new AssertionError("screenState " + GameCanvas2.screenState + ", waited for " + state);
	}
    }

    static void press(int keyCode) throws Exception {
	GameMidlet.canvas.keyPressed(keyCode);
	Thread.sleep(150);
	GameMidlet.canvas.keyReleased(keyCode);
	Thread.sleep(150);
    }

    static Object get(Class owner, String field) throws Exception {
	Field f = owner.getDeclaredField(field);
	f.setAccessible(true);
	return f.get(null);
    }
}
