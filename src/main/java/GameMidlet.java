/*
 * MIDlet entry point whose constructor builds the canvas and starts the game thread at once. run
 * loads the record and strings, reads soft key codes and timing settings, refreshes until the
 * canvas has painted, initialises GameCanvas2, then updates and repaints at a fixed tick while
 * running is set. When the loop ends, normally or by exception, it calls destroyApp and
 * notifyDestroyed.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet implements Runnable {
    static volatile boolean running;

    static GameMidlet instance;
    private static Thread gameThread;

    static GameCanvas canvas;

    private static long sleepTime;

    private static long lastUpdate;

    /**
     * Target frame length in milliseconds; run replaces it with the TICK setting.
     */
    static long tickMillis = 60;
    private static long idleLimit = 3000;
    private static long defaultSleep = 1;
    private static long updateTime = 0;
    private static long renderTime = 0;

    static volatile boolean paused = false;

    public GameMidlet() {
	instance = this;
	canvas = new GameCanvas();
	gameThread = new Thread(this);
	gameThread.start();
    }

    static void sleep(long millis) {
	Thread.yield();
	try {
	    Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    static final InputStream openResource(String name) {
	return instance.getClass().getResourceAsStream(name);
    }

    protected final void startApp() {
	paused = false;
	running = true;
	Display.getDisplay(instance).setCurrent(canvas);
    }

    protected final void pauseApp() {
	paused = true;
	canvas.hideNotify();
	GameCanvas2.resume();
    }

    /**
     * Waits for the loop's update in progress and then saves and releases once, whether the
     * platform or the end of run calls first.
     */
    protected final synchronized void destroyApp(boolean unconditional) {
	running = false;
	// Clearing running first stops the loop even when this returns early on a second call.
	if (gameThread == null) return;
	GameCanvas2.saveRecord();
	ScoreScreen.saveScores(1);
	GameCanvas2.release();
	gameThread = null;
	System.gc();
    }

    public final void run() {
	try {
	    try {
		GameCanvas2.loadRecord();
		Strings.loadStrings("/res", Strings.languageIndex);
            } catch (Exception e) {
            }
	    Strings.leftSoftKeyCode = Strings.getInt("LSK1", Strings.leftSoftKeyCode);
	    Strings.leftSoftKeyAltCode = Strings.getInt("LSK2", Strings.leftSoftKeyAltCode);
	    Strings.rightSoftKeyCode = Strings.getInt("RSK1", Strings.rightSoftKeyCode);
	    Strings.rightSoftKeyAltCode = Strings.getInt("RSK2", Strings.rightSoftKeyAltCode);
	    while (GameCanvas.graphics == null) canvas.refresh();
	    try {
		GameCanvas2.init();
            } catch (Exception e) {
		e.printStackTrace();
            }
	    tickMillis = Strings.getInt("TICK", 60);
	    idleLimit = Strings.getInt("LIMIT", 3000);
	    defaultSleep = Strings.getInt("DEFSLP", 1);
	    Strings.resetFlags();
	    while (running) {
		long frameStart = System.currentTimeMillis();
		if (paused) {
		    Thread.yield();
		} else {
		    updateTime = System.currentTimeMillis();
		    // Shares the midlet lock with destroyApp, and running is checked again inside so no
		    // update starts after destroyApp has cleared it.
		    synchronized (this) {
			if (running) GameCanvas2.update();
		    }
		    long afterUpdate = System.currentTimeMillis();
		    updateTime = afterUpdate - updateTime;
		    if (running) {
			canvas.refresh();
			Thread.yield();
                    }
		    renderTime = System.currentTimeMillis() - afterUpdate;
		    // Leftover tick time, e.g. tick 60, update 15, render 20 gives 25 ms; zero or negative
		    // means the frame overran and only defaultSleep is slept.
		    sleepTime = tickMillis - updateTime - renderTime;
		    long loopStart = System.currentTimeMillis();
		    long elapsed = loopStart - lastUpdate;
		    // lastUpdate starts at 0, so the first frame always exceeds idleLimit and calls
		    // resume; later, a gap such as a long stall does the same.
		    if (elapsed > idleLimit)
			GameCanvas2.resume();
		    if (sleepTime > 0)
			sleep(sleepTime);
		    sleep(defaultSleep);
		    // Records when this frame's planned sleep ends, which the next frame's gap is measured
		    // against.
		    lastUpdate = loopStart + sleepTime;
                }
            }
        } catch (Exception e) {
	    e.printStackTrace();
        }
	// Reached after the loop ends or after an exception escapes it.
	destroyApp(true);
	notifyDestroyed();
    }
}
