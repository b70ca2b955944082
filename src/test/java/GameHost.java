import java.lang.reflect.Field;

/**
 * Starts the MIDlet once in this JVM on MicroEmulator's headless host, with the system class
 * loader so the tests see the game's statics, and sends keys as the phone does.
 */
final class GameHost {
    /**
     * Key codes as the emulated phone sends them. 48 is the character '0', used for pause.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, ZERO = 48;
    private static boolean started;

    static synchronized void start() throws Exception {
	// The emulator runs only once per JVM, so all tests share the game's static state as earlier
	// tests leave it.
	if (!started) {
	    started = true;
	    Thread host = new Thread() {
		public void run() {
		    // The system class loader makes the statics read here the game's own. Memory RMS keeps
		    // records only for this JVM.
		    org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "GameMidlet"});
		}
	    };
	    // Daemon, so the emulator thread does not keep the JVM alive after the tests.
	    host.setDaemon(true);
	    host.start();
	}
	waitForState(11);
	// the first turns of the loop drop the keys pressed while loading
	turns(2);
    }

    /** Pauses play with key 0, changes the sprites while the game leaves them alone, and resumes. */
    static void whilePaused(Runnable change) throws Exception {
	// State 6 is paused and 4 is play. The key is held until the state changes, so no loop turn
	// can miss it.
	hold(ZERO, () -> GameCanvas2.screenState == 6);
	change.run();
	hold(ZERO, () -> GameCanvas2.screenState == 4);
    }

    static void waitForState(int state) throws Exception {
	waitFor(() -> GameCanvas2.screenState == state);
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
	// Up to 400 checks 50 ms apart, about 20 s, before failing.
	for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
	    Thread.sleep(50);
	}
	if (!condition.getAsBoolean()) {
	    throw new AssertionError("waited in vain; screenState " + GameCanvas2.screenState);
	}
    }

    /** Presses and releases the key, each held over a whole turn of the game loop. */
    static void press(int keyCode) throws Exception {
	GameMidlet.canvas.keyPressed(keyCode);
	// Two turns on each side, so at least one whole turn sees the key down and one sees it up.
	turns(2);
	GameMidlet.canvas.keyReleased(keyCode);
	turns(2);
    }

    static void turns(int count) throws Exception {
	for (int i = 0; i < count; i++) {
	    // A turn has passed once lastUpdate changes. A stopped game also ends the wait.
	    Object last = get(GameMidlet.class, "lastUpdate");
	    waitFor(() -> !GameMidlet.running || !last.equals(get(GameMidlet.class, "lastUpdate")));
	}
    }

    /** Starts the game with the HTTP proxy on the port, stores BOB 900 and opens the score table. */
    static ScoreScreen tableBehindProxy(int port) throws Exception {
	// Points HTTP at a local proxy on the given port.
	System.setProperty("http.proxyHost", "127.0.0.1");
	System.setProperty("http.proxyPort", "" + port);
	start();
	ScoreScreen.insertScore("BOB", 900);
	choose(1);
	waitForState(7);
	return (ScoreScreen) get(GameCanvas2.class, "highScoresScreen");
    }

    /** Moves the main menu's cursor to the item and picks it with FIRE. */
    static ScoreScreen choose(int item) throws Exception {
	ScoreScreen menu = (ScoreScreen) get(GameCanvas2.class, "mainMenu");
	// Steps the cursor one item per press toward the target.
	while (menu.selectedIndex != item) {
	    press(menu.selectedIndex < item ? DOWN : UP);
	}
	press(FIRE);
	return menu;
    }

    /** Holds the key down until the game shows the change, as a player does. */
    static void hold(int keyCode, java.util.function.BooleanSupplier change) throws Exception {
	GameMidlet.canvas.keyPressed(keyCode);
	// Up to 300 checks 10 ms apart, about 3 s. The key is released either way before failing.
	for (int i = 0; i < 300 && !change.getAsBoolean(); i++) {
	    Thread.sleep(10);
	}
	GameMidlet.canvas.keyReleased(keyCode);
	if (!change.getAsBoolean()) {
	    throw new AssertionError("no change for key " + keyCode);
	}
    }

    static Object get(Class owner, String field) {
	return get(owner, null, field);
    }

    static Object get(Class owner, Object object, String field) {
	try {
	    // Finds only fields declared on owner itself, not inherited ones.
	    Field f = owner.getDeclaredField(field);
	    f.setAccessible(true);
	    return f.get(object);
	} catch (ReflectiveOperationException e) {
	    throw new IllegalStateException(e);
	}
    }

    static Object call(Class owner, String method, Object... args) throws Exception {
	for (java.lang.reflect.Method m : owner.getDeclaredMethods()) {
	    // Takes the first declared method whose name and argument count match. Only static methods
	    // work, since the target is null.
	    if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
		m.setAccessible(true);
		return m.invoke(null, args);
	    }
	}
	throw new NoSuchMethodException(method);
    }

    static void set(Class owner, String field, Object value) {
	try {
	    Field f = owner.getDeclaredField(field);
	    f.setAccessible(true);
	    f.set(null, value);
	} catch (ReflectiveOperationException e) {
	    throw new IllegalStateException(e);
	}
    }
}
