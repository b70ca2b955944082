/*
 * Runs a small shooting game entirely through static state: init shows the splashes and loads
 * resources, update advances a screen-state machine, and paint draws whichever screen screenState
 * selects. The screen values used here are 1 to 3 for splashes, 4 for play, 5 for game over, 6 for
 * pause, 7 for high scores, 8 for help or about, 9 for the level intro, 10 for a cleared level, 11
 * for the main menu, 13 for the gallery, 14 for the level picture and 15 for the language menu. A
 * level is built by startLevel, stepped in update through findNearestTarget, splitAsteroid and
 * fireRocket, and drawn by paint through drawSprites, drawMessage and drawNumber. init must run
 * before update or paint, because it creates the menus, the shot and effect arrays and the digit
 * strip they use. loadRecord and saveRecord read and write the same four-field settings record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class GameCanvas2 {
    /**
     * Selects what update handles and what paint draws. At 0, update returns at once, and paint
     * draws nothing but still runs its stored-value countdown.
     */
    static int screenState;
    /**
     * Becomes null after release. playSound and stopSound catch any exception from a call through
     * it, so sound calls made later do not propagate.
     */
    private static SoundManager soundPlayer;
    /**
     * Created only when Strings.languages is present, so it is used only on screen 15, which is
     * reachable only in that case.
     */
    private static ScoreScreen languageMenu;
    /**
     * The main menu (screen 11). Its item list is rebuilt by buildMenus, and update rewrites items
     * in place for the START/CONTINUE, sound and bounds entries.
     */
    private static ScoreScreen mainMenu;
    /**
     * Screen 7. Its items are refilled from the high-score names and scores each time it is
     * opened.
     */
    private static ScoreScreen highScoresScreen;
    /**
     * Screen 8. It shows either the help text or the about text, depending on which item opened
     * it.
     */
    private static ScoreScreen helpScreen;

    /**
     * Translated texts, refreshed by buildMenus so a language change takes effect on the next
     * paint.
     */
    private static String winText;
    private static String pauseText;
    private static String scoreLabel;
    private static String overText;
    private static String levelLabel;
    /**
     * Time of the last gameplay step. The play branch of update runs only when more than 50 ms
     * have passed since this.
     */
    private static long   lastTick;

    /**
     * 1-based. It picks the band rows in startLevel and the picture file (level - 1) %
     * pictureCount + 1. Reaching levelCount ends the game on screen 14.
     */
    static int level = 1;
    /**
     * Raised by hits and splits and lowered by 30 for each shot, so it can go below zero.
     */
    static  int score;

    /**
     * Number of level pictures cycled through. It shrinks whenever the expected picture file fails
     * to load.
     */
    private static int pictureCount;
    /**
     * Once level equals this, screen 14 ends the game instead of offering the next level.
     */
    private static int levelCount;
    /**
     * The HUD strip drawn at the top left by drawMessage, beneath the score and lives digits.
     */
    private static Animation panel;

    /**
     * Counts down once per gameplay step. The value 15 holds the level intro, the win screen or
     * the game-over screen for 15 steps, each at least 50 ms long.
     */
    private static int     pauseTimer;
    /**
     * Seven slots for the player's shots. Only indexes below shotCount are scanned when moving or
     * firing.
     */
    private static Sprite[] playerShots;
    /**
     * Given a single slot at each level start, so at most one enemy rocket can be in flight.
     */
    private static Sprite[] enemyMissiles;
    /**
     * UFO sprites for the level, sized once by startLevel. Dead UFOs become null and are never
     * refilled.
     */
    private static Sprite[] ufos;
    /**
     * Holds the level's asteroids and also the fragments made by splitAsteroid. Its length is
     * fixed at level start, so fragments can only take null slots.
     */
    private static Sprite[] asteroids;
    /**
     * Used slots in playerShots. It grows when a shot is appended and shrinks in update to just
     * past the last live shot.
     */
    private static int     shotCount;
    /**
     * Total asteroids created at level start. It is not updated as asteroids split or die.
     */
    private static int     asteroidCount;
    /**
     * Recounted on every play step. splitAsteroid also adds to it, so a step that only splits
     * cannot count the level as cleared.
     */
    private static int     asteroidsAlive;
    /**
     * Recounted on every play step. It is added to asteroidsAlive to detect a cleared level.
     */
    private static int     ufoCount;
    /**
     * One image slot shared by the splashes, the level background, the end-of-level picture and
     * the gallery. It is set to null before each load so the old image can be collected first.
     */
    private static Image     pictureImage;
    /**
     * A horizontal strip of 11 equal cells. Cell 0 is drawn for '-' and cell d + 1 for digit d.
     */
    private static Image digitImage;

    /**
     * Left edge of each strip cell, used as the draw shift. Entry k is (k + 1) * digitWidth, so
     * with digitWidth 8 the digit 3 uses entry 3 and offset 32, which is cell 4.
     */
    private static int[] digitOffsets;
    /**
     * Width of one strip cell, which is the strip width divided by 11.
     */
    private static int   digitWidth;
    /**
     * Drawing surface on the screen-sized background image. It is kept so the loaded picture and
     * its shadow can be composed into the background.
     */
    static Graphics pictureGraphics;
    /**
     * Play steps since the last shot. A new shot is allowed only once it exceeds 3.
     */
    private static int     fireCounter;
    /**
     * Toggled from the menu and saved as the first field of the settings record.
     */
    static boolean  boundsEnabled;
    /**
     * Up to 20 running explosions. addEffect drops a new one when every slot is taken, and
     * drawMessage frees a slot when its animations stop.
     */
    private static Wave[]    effects;
    /**
     * Four counters seeded from half of four random ids. update lowers them by elapsed time on
     * every screen. On the menu screen a zero one changes n, and during play a zero in index 0 or
     * 3 acts as a left soft key press.
     */
    private static int[]   timers;
    /**
     * Drawn only over the third splash (screenState 3).
     */
    static Image        titleImage;
    /**
     * The last splash picture, kept after init.
     */
    static Image        splashImage;

    /**
     * Frame pieces for the help and about screens. They are loaded when that screen opens and set
     * to null when it closes, so they use memory only while it is shown.
     */
    static Image menuTopLeft;
    static Image menuTopRight;
    static Image menuBottomLeft;
    static Image menuBottomRight;
    static Image menuTopEdge;
    static Image menuBottomEdge;
    static Image menuLeftEdge;
    static Image menuRightEdge;
    static Image menuTopLeft2;
    static Image menuTopRight2;

    /**
     * 0-based index of the gallery picture on show. The file loaded is "/" + (galleryIndex + 1).
     */
    private static int             galleryIndex;
    /**
     * Set when a finished game needs a name entered first. The next name entry on the menu then
     * stores the score and shows the high scores.
     */
    private static boolean    scorePending;
    /**
     * Pictures unlocked by clearing levels. It is saved in the settings record and limits both the
     * gallery and the later unlocks.
     */
    private static int         unlockedPictures;
    /**
     * Background colour for the "/prov" splash, read from the ProvColor setting.
     */
    private static int         provColor;
    /**
     * When true, the menu gets a language entry at index 6, which shifts ABOUT, GALLERY and EXIT
     * down by one. update undoes that shift when it maps a pick to an action.
     */
    private static boolean hasLanguages;
    static int         pendingState;
    static boolean cheatEnabled;

    /**
     * Index into the sound list passed to SoundManager. With the seven-path list each effect has
     * its own slot. With the four-path list, init points the explode, blow and missile slots at
     * the hit sound (3).
     */
    private static int     soundIntro;
    private static int     soundLevelEnd;
    private static int     soundFire;
    private static int     soundHit;
    private static int     soundExplode;
    private static int     soundBlow;
    private static int     soundMissile;

    static {
        // These defaults match the seven-entry sound list: /missile is at index 5 and /blow at
        // index 6.
        screenState          = 0;
        pendingState         = 0;
        // Each timer starts at half of a random id, and update then counts it down.
        timers               = new int[] {
            Strings.nextRandomId()>>1,Strings.nextRandomId()>>1,
            Strings.nextRandomId()>>1,
            Strings.nextRandomId()>>1
        };
        provColor            = 0;
        unlockedPictures     = 0;
        hasLanguages         = false;
        level                = 1;
        soundIntro           = 0;
        soundLevelEnd        = 1;
        soundFire            = 2;
        soundHit             = 3;
        soundExplode         = 4;
        soundBlow            = 6;
        soundMissile         = 5;
        pictureCount         = 20;
        levelCount           = 20;
        cheatEnabled            = false;
    }

    /**
     * Shows up to three splashes, each for 1.5 s by sleeping on the calling thread. It then loads
     * animation data, sounds, the font, the digit strip and the menus, and ends on the main menu
     * (screen 11) with the intro sound playing.
     */
    static void init() {
        screenState = 0;
        try {
            // Clears the screen to white before any splash. Exceptions from this are caught and
            // ignored.
            GameCanvas.graphics.setColor(0xFFFFFF);
            GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth,
                                         GameCanvas.screenHeight);
        } catch (Exception unused) {}
        // Game state is reset here, so init can also be used to start again from the menu.
        pauseTimer  = 0;
        fireCounter = 0;
        playerShots = new Sprite[7];
        shotCount   = 0;
        effects     = new Wave[20];
        score       = 0;
        level       = 1;
        try {
            // Reads the "/prov" splash colour, defaulting to white. That splash is shown with
            // screenState 2, so paint fills with provColor behind it.
            provColor =
            Strings.getInt("ProvColor",
                                                  0xFFFFFF);
            
            // pictureImage is reused for each splash in turn. paint centres it while screenState
            // is 1, 2 or 3.
            if ((pictureImage = loadImage("/prov")) != null) {
                screenState = 2;
                GameMidlet.canvas.refresh();
                Thread.sleep(1500L);
            }
        } catch (Exception unused) {
        }
        try {
            // The logo splash is shown unless SHOW_HLOGO is set to something other than 1.
            if (( Strings.getInt("SHOW_HLOGO", 1)) == 1) {
                
                if ((pictureImage = loadImage("/logo")) != null) {
                    screenState = 1;
                    GameMidlet.canvas.refresh();
                    Thread.sleep(1500L);
                }
            }
        } catch (Exception unused) {
        }
        try {
            pictureImage = loadImage("/splash");
            // titleImage is drawn at the top right corner only on the third splash (screenState
            // 3).
            titleImage     = loadImage("/title");
            
            if (pictureImage != null) {
                screenState = 3;
                GameMidlet.canvas.refresh();
                Thread.sleep(1500L);
            }
        } catch (Exception unused) {}
        // The last splash image is kept as splashImage after it has been shown.
        splashImage = pictureImage;

        // The animation data is loaded before any Animation, Sprite or Wave below is built. A
        // failure is ignored.
        try {
            Animation.loadData("/all");
        } catch (Exception unused) {}
        String[] soundPaths = null;

        // snd_moto selects seven separate sound files. Otherwise only four are loaded, and the
        // remaining effect slots are remapped to the hit sound.
        if ( Strings.getBoolean("snd_moto", false)) {
            soundPaths = new String[] {
                "/intro","/level_end",
                "/fire","/hit",
                "/explose","/missile","/blow"
            };
        } else {
            soundPaths = new String[] {
                "/intro","/level_end","/fire","/hit"
            };
            soundIntro     = 0;
            soundLevelEnd  = 1;
            soundFire      = 2;
            soundHit       = 3;
            soundExplode   = 3;
            soundBlow      = 3;
            soundMissile   = 3;
        }
        // SMTYPE is passed straight to the SoundManager constructor, and the SP text is then given
        // to configure.
        soundPlayer = new SoundManager(soundPaths,
                                                 Strings.getInt(
             "SMTYPE", 0));
        soundPlayer.configure(Strings.translate("SP"));
        
        // GameCanvas.smallGraphics selects the small layout: "br" shot images and tighter HUD digit
        // positions.
        if ( Strings.getInt("SMALL_GRAPHICS", 0) == 1) {
            GameCanvas.smallGraphics = true;
        }
        // The font must be loaded before buildMenus and the menu screens measure or draw text.
        BitmapFont.load(GameMidlet.instance, "/");
        
        mainMenu = new ScoreScreen();
        // Level and picture counts can be overridden from the settings strings. The defaults are
        // 20 each.
        levelCount  =  Strings.getInt("Levels", levelCount);
        pictureCount  =  Strings.getInt("Pictures", pictureCount);
        
        // The HUD panel is built with 6 and playing set to false.
        panel    = new Animation(6);
        panel.playing = false;
        
        digitImage  = loadImage("/f");
        // For example, a 99 px strip gives 9 px cells.
        digitWidth = digitImage.getWidth() / 11;
        digitOffsets    = new int[11];
        for (int i = 0; i < digitOffsets.length; i++) {
            digitOffsets[i] = digitWidth + (i * digitWidth);
        }
        // All three menu screens must exist before buildMenus, because it fills their items and
        // states.
        highScoresScreen = new ScoreScreen();
        helpScreen       = new ScoreScreen();
        buildMenus();
        
        // The intro sound is started with a loop count of -1.
        playSound(soundIntro, -1);
        screenState     = 11;
        // Forces the menu to be drawn in full on the next paint.
        ScoreScreen.needsRedraw  = true;
        scorePending     = false;
        galleryIndex     = 0;
    }

    /**
     * Fills every translated text and the menu item lists for the current language. The item order
     * is what update maps selectedIndex against. It runs at startup and again after a language is
     * picked, so it also resets timers from the four helper calls and reloads the high scores.
     */
    private static void buildMenus() {
        String[] items = null;
        // The language entry is offered only when the string tables list more than one language
        // set.
        hasLanguages = Strings.languages != null;
        
        if (hasLanguages) {
            // With languages: 0 START, 1 HIGH_SCORES, 2 HELP, 3 ENTER_NAME, 4 SOUND, 5 BOUNDS, 6
            // LNG, 7 ABOUT, 8 GALLERY, 9 EXIT. Without them, items 6 to 8 are ABOUT, GALLERY and
            // EXIT.
            items = new String[10];
        } else items = new String[9];
        items[0] = Strings.translate("START");
        items[1] = Strings.translate("HIGH_SCORES");
        items[2] = Strings.translate("HELP");
        items[3] = Strings.translate("ENTER_NAME");
        // The sound and bounds items show the current setting, so the text always matches the flag
        // that update toggles.
        items[4] = Strings.translate(SoundManager.enabled
                                                        ? "SOUND_ON" : "SOUND_OFF");
        items[5] = Strings.translate(boundsEnabled
                                                        ? "BOUNDS_ON" : "BOUNDS_OFF");
        items[6] = Strings.translate(hasLanguages ? "LNG" : "ABOUT");
        items[7] = Strings.translate(hasLanguages ? "ABOUT" : "GALLERY");
        items[8] = Strings.translate(hasLanguages ? "GALLERY" : "EXIT");
        if (hasLanguages) items[9] = Strings.translate("EXIT");
        // Item 0 starts as START. update swaps it to CONTINUE while a game is suspended and back
        // to START when a game ends.
        mainMenu.setItems(items);
        // Each of the four timers is reset from a helper given the midlet and the string table.
        // Timers 0, 2 and 3 also take a third of the screen width.
        timers[0] =
            Player.loadSetting(GameMidlet.instance,
                                          Strings.strings, "MSJ",
                                          GameCanvas.screenWidth / 3);
        timers[1] =
            ScoreScreen.storeChecksum(GameMidlet.instance,
                                                    Strings.strings);
        winText     = Strings.translate("WIN");
        pauseText = Strings.translate("PAUSE");
        scoreLabel = Strings.translate("SCORE");
        overText  = Strings.translate("OVER");
        levelLabel  = Strings.translate("LEVEL");
        timers[2] =
            Wave.checkAppLicense(GameMidlet.instance,
                             Strings.strings, "MEP",
                                          GameCanvas.screenWidth / 3);
        // The texts ScoreScreen shows for its on and off cheat messages.
        ScoreScreen.messageOn  = Strings.translate("CHEAT_ON");
        ScoreScreen.messageOff = Strings.translate("CHEAT_OFF");
        
        // Each ScoreScreen gets its own state value: 1 for the item menus, 2 for the score table
        // and 3 for the wrapped help text.
        mainMenu.state = 1;
        String[] languageNames;
        
        if (hasLanguages) {
            languageMenu = new ScoreScreen();
            // Language names come from LNG_NAME_0, LNG_NAME_1 and so on, one for each entry in
            // Strings.languages.
            languageNames   = new String[Strings.languages.length];
            for (int i = 0; i < Strings.languages.length; i++)
                languageNames[i] = Strings.translate("LNG_NAME_" + i);
            languageMenu.setItems(languageNames);
            languageMenu.state = 1;
        }
        
        // Every high-score name slot is set to the EMPTY text before loadScores(1) runs.
        for (int j = 0; j < ScoreScreen.highNames.length; j++)
            ScoreScreen.highNames[j] =  Strings.translate("EMPTY");
        // The default player name. update compares the name with this text to decide whether a
        // finished game must ask for a name first.
        ScoreScreen.playerName =  Strings.translate("ANONYMUS");
        ScoreScreen.loadScores(1);
        
        highScoresScreen.state = 2;
        
        helpScreen.state = 3;
        // The help text is wrapped here. update rewraps either help or about each time that screen
        // opens.
        helpScreen.wrapText("txt_help");
        
        timers[3] =
            Sprite.verifyAppProperty(GameMidlet.instance,
                             Strings.strings, "VID",
                                          GameCanvas.screenWidth / 3);
    }


    /**
     * Called to bring the game back. Every screen is marked for a full redraw, and a running game
     * (state 4) comes back paused (state 6), so play resumes only after a key press.
     */
    static void resume() {
        ScoreScreen.needsRedraw = true;
        if (screenState == 4) {
            screenState    = 6;
            ScoreScreen.needsRedraw = true;
        }
        
        // Clears the key flags through Strings.resetFlags.
        Strings.resetFlags();
    }

    /**
     * Builds a level: the background picture with its shadow, then asteroid and UFO sets whose
     * counts and speed caps depend on the level. Each of the three groups takes a random count
     * between min and max, inclusive, and a speed cap in speedCaps.
     */
    private static void startLevel() {
        // counts and speedCaps hold one entry per group: index 0, 1 and 2 for sprite kinds 5, 3
        // and 10 among the asteroids, and 4, 2 and 1 among the UFOs.
        int[]  counts = new int[3];
        int[]  speedCaps = new int[3];
        int  min  = 0;
        int  max = 0;
        Random rand = new Random();
        // The seed mixes the clock with level and score, so two level starts in the same
        // millisecond still differ when level or score differs.
        rand.setSeed(
            System.currentTimeMillis() * level + score);
        // The old background and sprite arrays are dropped before the gc call so their memory is
        // free for the new picture.
        pictureImage  = null;
        asteroids =
            (ufos = (enemyMissiles = null));
        System.gc();
        
        try {
            // The picture number wraps by pictureCount. For example, level 23 with 20 pictures
            // loads "/3".
            Image loadedImage = loadImage("/" +((level - 1) % pictureCount + 1));
            
            if (loadedImage == null) {
                // If the expected picture is missing, pictureCount shrinks to the number of
                // pictures before it, and the number is recomputed. For example, level 7 with "/7"
                // missing gives pictureCount 6 and loads "/1".
                pictureCount = (level - 1) % pictureCount;
                loadedImage = loadImage("/" +((level - 1) % pictureCount + 1));
            }
            
            // The background is a screen-sized image. The picture is drawn at its top left and
            // shaded by GameCanvas.drawShadow, and paint later draws the result centred at the
            // top.
            pictureImage       = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
            pictureGraphics = pictureImage.getGraphics();
            
            pictureGraphics.drawImage(loadedImage, 0, 0, 0);
            GameCanvas.drawShadow(pictureImage);
            
            System.gc();
        } catch (Exception unused) {
        }
        // Player.reset is called here. Callers that move to the next level save Player.lives first
        // and restore it afterwards.
        Player.reset();
        fireCounter  = 0;
        shotCount    = 0;
        playerShots[shotCount] = new Sprite();
        min  = 1;
        max = 1;
        // Asteroid group 0 (kind 5) bands. A level outside every band keeps min = max = 1 with a
        // cap of 0.
        if (level == 1) {
            min  = 1;
            max = 1;
            speedCaps[0] = 1;
        }
        if (level == 2) {
            min  = 1;
            max = 2;
            speedCaps[0] = 2;
        }
        if (level == 3) {
            min  = 1;
            max = 1;
            speedCaps[0] = 2;
        }
        if (level == 4) {
            min  = 1;
            max = 2;
            speedCaps[0] = 2;
        }
        if (level == 5) {
            min  = 0;
            max = 0;
            speedCaps[0] = 2;
        }
        if (level >= 6 && level <= 7) {
            min  = 0;
            max = 1;
            speedCaps[0] = 2;
        }
        if (level == 8) {
            min  = 1;
            max = 1;
            speedCaps[0] = 1;
        }
        if (level >= 9 && level <= 11) {
            min  = 0;
            max = 1;
            speedCaps[0] = 2;
        }
        if (level == 12) {
            min  = 0;
            max = 1;
            speedCaps[0] = 1;
        }
        if (level >= 13 && level <= 18) {
            min  = 0;
            max = 2;
            speedCaps[0] = 2;
        }
        if (level > 18) {
            min  = 0;
            max = 3;
            speedCaps[0] = 2;
        }
        // For example, min = 1 and max = 2 give 1 or 2. The abs of the remainder keeps the value
        // from min up to max.
        counts[0] = Math.abs(
            rand.nextInt() % (max - min + 1)) + min;
        // Group 1 (kind 3) bands start at level 3. Below that the count stays 0.
        min  = 0;
        max = 0;
        if (level < 3) {
            min  = 0;
            max = 0;
        }
        if (level == 3) {
            min  = 1;
            max = 1;
            speedCaps[1] = 1;
        }
        if (level == 4) {
            min  = 1;
            max = 2;
            speedCaps[1] = 1;
        }
        if (level == 5) {
            min  = 0;
            max = 2;
            speedCaps[1] = 1;
        }
        if (level >= 6 && level <= 7) {
            min  = 1;
            max = 2;
            speedCaps[1] = 1;
        }
        if (level == 8) {
            min  = 0;
            max = 1;
            speedCaps[1] = 2;
        }
        if (level >= 9 && level <= 11) {
            min  = 1;
            max = 2;
            speedCaps[1] = 2;
        }
        if (level == 12) {
            min  = 0;
            max = 2;
            speedCaps[1] = 3;
        }
        if (level > 12) {
            min  = 1;
            max = 2;
            speedCaps[1] = 3;
        }
        counts[1] = Math.abs(
            rand.nextInt() % (max - min + 1)) + min;
        // Group 2 (kind 10) bands start at level 5.
        min  = 0;
        max = 0;
        if (level < 5) {
            min  = 0;
            max = 0;
        }
        if (level >= 5 && level <= 7) {
            min  = 1;
            max = 1;
            speedCaps[2] = 2;
        }
        if (level == 8) {
            min  = 0;
            max = 1;
            speedCaps[2] = 3;
        }
        if (level >= 9 && level <= 11) {
            min  = 0;
            max = 2;
            speedCaps[2] = 3;
        }
        if (level == 12) {
            min  = 0;
            max = 1;
            speedCaps[2] = 2;
        }
        if (level >= 13 && level <= 15) {
            min  = 0;
            max = 2;
            speedCaps[2] = 3;
        }
        if (level > 15) {
            min  = 0;
            max = 3;
            speedCaps[2] = 4;
        }
        counts[2] = Math.abs(
            rand.nextInt() % (max - min + 1)) + min;
        // The array is sized to exactly the sum of the three group counts, so it has no free slot
        // until an asteroid dies.
        asteroids = new Sprite[(asteroidCount = counts[0] +
                                                        counts[1] + counts[2])];
        // slot walks the array so the groups are laid out in order: all of group 0 first, then
        // group 1, then group 2.
        int slot = 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < counts[i]; j++) {
                // Starting at the exact centre forces the loop below to run at least once. It
                // stops only when a random point is 40 px or more from the centre on at least one
                // axis.
                int centerX = (GameCanvas.screenWidth
                                             >> 1);
                int centerY = (GameCanvas.screenHeight
                                             >> 1);
                // keep new asteroids away from the screen centre
                while (Math.abs(
                    centerX - (GameCanvas.screenWidth >> 1))
                        < 40 && Math.abs(
                    centerY - (GameCanvas.screenHeight >> 1)) < 40) {
                    centerX = Math.abs(
                        rand.nextInt() % GameCanvas.screenWidth);
                    centerY  = Math.abs(
                        rand.nextInt() % GameCanvas.screenHeight);
                }
                // The remainder keeps its sign, so each component lies between -cap and cap. For
                // example, cap 2 gives -2 to 2 on each axis.
                int velX = rand.nextInt() % (speedCaps[i] + 1);
                int velY = rand.nextInt() % (speedCaps[i] + 1);
                // A sprite never starts standing still. A zero vector becomes (1, 1).
                if (velX == 0 && velY == 0) {
                    velX = 1;
                    velY = 1;
                }
                // Kind follows the group: 5 for group 0, 3 for group 1 and 10 for group 2.
                int kind;
                if (i == 0) kind = 5;
                else if (i == 1) kind = 3;
                else kind = 10;
                // Within 20 px of the left or right edge, a zero horizontal speed becomes 1.
                // Within 20 px of the top or bottom, a zero vertical speed becomes -1. This keeps
                // an edge sprite from sliding along that edge forever.
                if ((centerX < 20 || centerX > GameCanvas.screenWidth - 20)
                        && velX == 0) velX  = 1;
                if ((centerY < 20
                     || centerY > GameCanvas.screenHeight - 20)
                        && velY == 0) velY  = -1;
                asteroids[slot++] = new Sprite(centerX, centerY,
                                                              velX, velY, kind);
            }
        }
        // This uses the same count and speed scheme as the asteroids, with separate level bands
        // for UFOs. speedCaps still holds asteroid caps for any group a band does not set.
        min  = 0;
        // UFO group 0 (kind 4) appears only from level 12.
        max = 0;
        if (level < 12) {
            min  = 0;
            max = 0;
        }
        if (level == 12) {
            min  = 1;
            max = 1;
            speedCaps[0] = 1;
        }
        if (level >= 13 && level <= 14) {
            min  = 0;
            max = 1;
            speedCaps[0] = 1;
        }
        if (level >= 15 && level <= 19) {
            min  = 1;
            max = 2;
            speedCaps[0] = 1;
        }
        if (level > 19) {
            min  = 2;
            max = 3;
            speedCaps[0] = 1;
        }
        // Uses the same min-to-max count formula as the asteroid groups.
        counts[0] = Math.abs(
            rand.nextInt() % (max - min + 1)) + min;
        min  = 0;
        max = 0;
        if (level < 8) {
            min  = 0;
            max = 0;
        }
        if (level == 8) {
            min  = 1;
            max = 1;
            speedCaps[1] = 1;
        }
        if (level >= 9 && level <= 11) {
            min  = 0;
            max = 2;
            speedCaps[1] = 2;
        }
        if (level == 12) {
            min  = 0;
            max = 0;
            speedCaps[1] = 1;
        }
        if (level > 12) {
            min  = 0;
            max = 2;
            speedCaps[1] = 2;
        }
        counts[1] = Math.abs(
            rand.nextInt() % (max - min + 1)) + min;
        min  = 0;
        max = 0;
        if (level < 5) {
            min  = 0;
            max = 0;
        }
        if (level == 5) {
            min  = 1;
            max = 1;
            speedCaps[2] = 1;
        }
        if (level >= 6 && level <= 8) {
            min  = 1;
            max = 2;
            speedCaps[2] = 1;
        }
        if (level >= 9 && level <= 11) {
            min  = 0;
            max = 1;
            speedCaps[2] = 2;
        }
        if (level >= 12 && level <= 14) {
            min  = 1;
            max = 2;
            speedCaps[2] = 2;
        }
        if (level > 14) {
            min  = 0;
            max = 3;
            speedCaps[2] = 3;
        }
        counts[2] = Math.abs(
            rand.nextInt() % (max - min + 1)) + min;
        // ufoCount starts as the total built here, and is then recounted on each play step.
        ufos =
            new Sprite[(ufoCount = counts[0] + counts[1] + counts[2])];
        slot = 0;
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < counts[i]; k++) {
                int centerX = (GameCanvas.screenWidth
                                              >> 1);
                int centerY = (GameCanvas.screenHeight
                                              >> 1);
                while (Math.abs(
                    centerX - (GameCanvas.screenWidth >> 1))
                        < 40 && Math.abs(
                    centerY - (GameCanvas.screenHeight >> 1)) < 40) {
                    centerX = Math.abs(
                        rand.nextInt() % GameCanvas.screenWidth);
                    centerY  = Math.abs(
                        rand.nextInt() % GameCanvas.screenHeight);
                }
                // Uses the same speed range and zero-vector rule as the asteroids, with each
                // group's cap.
                int velX = rand.nextInt() % (speedCaps[i] + 1);
                int velY = rand.nextInt() % (speedCaps[i] + 1);
                if (velX == 0 && velY == 0) {
                    velX = 1;
                    velY = 1;
                }
                int kind;
                // Kind follows the group: 4 for group 0, 2 for group 1 and 1 for group 2.
                if (i == 0) kind = 4;
                else if (i == 1) kind = 2;
                else kind = 1;
                if ((centerX < 20
                     || centerX > GameCanvas.screenWidth - 20)
                        && velX == 0)  velX  = 1;
                if ((centerY < 20
                     || centerY > GameCanvas.screenHeight - 20)
                        && velY == 0)  velY  = -1;
                ufos[slot++] = new Sprite(centerX, centerY, velX, velY,
                                              kind);
            }
        }
        // Only one enemy rocket slot exists. fireRocket fails while it is occupied.
        enemyMissiles = new Sprite[1];
        pauseTimer           = 0;
        // All shots, missiles and effects from the previous level are cleared, so nothing carries
        // over into the new level.
        for (int i = 0; i < playerShots.length; i++)
            playerShots[i] = null;
        for (int i = 0; i < enemyMissiles.length; i++)
            enemyMissiles[i] = null;
        for (int i = 0; i < effects.length; i++)
            effects[i] = null;
        System.gc();
    }


    /**
     * Stops and releases the sound player and drops the shots and the main menu. After this,
     * playSound and stopSound only hit their caught exceptions.
     */
    static void release() {
        if (soundPlayer != null) {
            stopSound();
            // The null check means a second call skips the sound release.
            soundPlayer.release();
            soundPlayer = null;
        }
        playerShots = null;
        shotCount   = 0;
        if (mainMenu != null) mainMenu.release();
        mainMenu = null;
    }

    /**
     * Draws the first count entries that are not null, centred on posX and posY. A sprite is
     * skipped when its box lies fully off screen.
     */
    private static void drawSprites(Sprite[] sprites, int count) {
        // Only the first count slots are visited, which is how shotCount limits the shots that are
        // drawn.
        for (int i = 0; i < count; i++) {
            if (sprites[i] != null) {
                int width      = sprites[i].width;
                int height     = sprites[i].height;
                int posX      = sprites[i].posX - (width  >> 1);
                int posY      = sprites[i].posY - (height >> 1);
                
                // A sprite is drawn only when its box overlaps the screen on both axes.
                if (posX < GameCanvas.screenWidth && posX + width > 0
                        && posY < GameCanvas.screenHeight
                        && posY + height > 0) {
                    // Kind 4 shows damage through sequence 12: state 3 gives frame 1, state 2
                    // gives frame 2, and any state below 2 gives frame 3. A state above 3 keeps
                    // whatever frame the animation has.
                    if (sprites[i].kind == 4) {
                        if (sprites[i].state  == 3) {
                            sprites[i].anim.sequence    = 12;
                            sprites[i].anim.frameIndex = 1;
                        } else if (sprites[i].state  == 2) {
                            sprites[i].anim.sequence    = 12;
                            sprites[i].anim.frameIndex = 2;
                        } else if (sprites[i].state  < 2) {
                            sprites[i].anim.sequence    = 12;
                            sprites[i].anim.frameIndex = 3;
                        }
                    }
                    sprites[i].anim.draw(sprites[i].posX,
                                                                      sprites[i].posY);
                }
            }
        }
    }

    /**
     * Draws the current screen into GameCanvas.graphics. It then lowers four stored values by the
     * tick time, and a value at zero sends the screen back to the menu.
     */
    static void paint() {
        if (screenState  != 0) {
            String msg = "";
            // Splash screens: 1 on white, 2 on provColor and 3 on black with the title image at
            // the top right. Draw failures are caught.
            if (screenState  == 1 || screenState  == 2
                    || screenState  == 3) {
                try {
                    if (screenState  == 1) GameCanvas.graphics.setColor(0xFFFFFF);
                    else if (screenState  == 2)
                        GameCanvas.graphics.setColor(provColor);
                    else GameCanvas.graphics.setColor(0);
                    
                    // A fixed 512 × 512 fill clears any screen up to that size without reading its
                    // dimensions.
                    GameCanvas.graphics.fillRect(0, 0, 512, 512);
                    
                    GameCanvas.graphics.drawImage(pictureImage, GameCanvas.screenWidth >> 1,
                                                  GameCanvas.screenHeight >> 1,
                                                  Graphics.HCENTER | Graphics.VCENTER);
                    if (screenState  == 3)
                        GameCanvas.graphics.drawImage(titleImage, GameCanvas.screenWidth, 0,
                                                      Graphics.RIGHT | Graphics.TOP);
                } catch (Exception unused) {
                }
            }
            
            else if (screenState  == 15) languageMenu.paint();
            else if (screenState  == 11) mainMenu.paint();
            else if (screenState  == 7) highScoresScreen.paint();
            else if (screenState  == 8) helpScreen.paint();
            else if (screenState  == 14) {
                try {
                    GameCanvas.graphics.drawImage(pictureImage, GameCanvas.screenWidth >> 1, 0,
                                                  Graphics.HCENTER | Graphics.TOP);
                } catch (Exception unused) {}
                // The soft-key labels match update: on the last level only OK (right) is offered,
                // otherwise MENU (left) and NEXT (right).
                if (level ==  levelCount) {
                    BitmapFont.drawText(GameCanvas.graphics, Strings.translate("OK"),
                                      GameCanvas.screenWidth,
                                      GameCanvas.screenHeight -
                                      BitmapFont.getLineHeight(),
                                      Graphics.TOP | Graphics.RIGHT);
                } else {
                    BitmapFont.drawText(GameCanvas.graphics, Strings.translate("MENU"), 0,
                                      GameCanvas.screenHeight -
                                      BitmapFont.getLineHeight(),
                                      Graphics.TOP | Graphics.LEFT);
                    BitmapFont.drawText(GameCanvas.graphics, Strings.translate("NEXT"),
                                      GameCanvas.screenWidth,
                                      GameCanvas.screenHeight -
                                      BitmapFont.getLineHeight(),
                                      Graphics.TOP | Graphics.RIGHT);
                }
            } 
            
            else if (screenState  == 13) {
                // With nothing unlocked, the gallery shows a framed GAL_EMPTY message across the
                // middle quarter of the screen and only a QUIT label.
                if (unlockedPictures == 0) {
                    ScoreScreen.drawBackground(GameCanvas.graphics);
                    GameCanvas.graphics.setColor(0xF0EAF1);
                    GameCanvas.graphics.fillRect(1,
                                                  (GameCanvas.screenHeight >> 1) -
                                                  (GameCanvas.screenHeight >> 3),
                                                  GameCanvas.screenWidth - 2,
                                                  GameCanvas.screenHeight >> 2);
                    GameCanvas.graphics.setColor(0x6739C6);
                    GameCanvas.graphics.drawRect(1,
                                               (GameCanvas.screenHeight >> 1) -
                                               (GameCanvas.screenHeight >> 3),
                                               GameCanvas.screenWidth - 2,
                                               GameCanvas.screenHeight >> 2);
                    BitmapFont.drawText(GameCanvas.graphics,
                                      Strings.translate("GAL_EMPTY"),
                                      GameCanvas.screenWidth >> 1,
                                      GameCanvas.screenHeight >> 1,
                                      Graphics.VCENTER | Graphics.HCENTER);
                    BitmapFont.drawText(GameCanvas.graphics,
                                      Strings.translate("QUIT"), 0,
                                      GameCanvas.screenHeight -
                                      BitmapFont.getLineHeight(),
                                      Graphics.TOP | Graphics.LEFT);
                } 
                
                else {
                    try {
                        GameCanvas.graphics.drawImage(pictureImage, GameCanvas.screenWidth >> 1, 0,
                                                      Graphics.HCENTER | Graphics.TOP);
                    } catch (Exception unused) {}
                    BitmapFont.drawText(GameCanvas.graphics, Strings.translate("QUIT"), 0,
                                        GameCanvas.screenHeight -
                                        BitmapFont.getLineHeight(),
                                        Graphics.TOP | Graphics.LEFT);
                    // NEXT is shown only when there is another picture to cycle to.
                    if (unlockedPictures > 1)
                        BitmapFont.drawText(GameCanvas.graphics, Strings.translate("NEXT"),
                                            GameCanvas.screenWidth,
                                            GameCanvas.screenHeight -
                                            BitmapFont.getLineHeight(),
                                            Graphics.TOP | Graphics.RIGHT);
                }
            } else {
                // Play-related screens (4, 5, 6, 9, 10) draw the background first, so the sprites
                // and messages appear over it.
                if (pictureImage != null)
                    GameCanvas.graphics.drawImage(pictureImage,
                                                  GameCanvas.screenWidth >> 1, 0,
                                                  Graphics.HCENTER |
                                                  Graphics.TOP);
                // Game over and win show only the background, the effects, the HUD and their
                // message. No sprites are drawn.
                if (screenState  == 5) {
                    msg = overText;
                    drawMessage(msg);
                } else {
                    if (screenState  == 10) {
                        msg = winText;
                        drawMessage(msg);
                    } else if (screenState  == 6) {
                        
                        // The pause screen shows PAUSE at the centre and the score one font line
                        // plus 1 px below it.
                        BitmapFont.drawText(GameCanvas.graphics, pauseText,
                                          GameCanvas.screenWidth >> 1,
                                          GameCanvas.screenHeight >> 1,
                                          Graphics.BASELINE | Graphics.HCENTER);
                        BitmapFont.drawText(GameCanvas.graphics,
                                          scoreLabel +" "+ score,
                                          GameCanvas.screenWidth >> 1,
                                          (GameCanvas.screenHeight >> 1) +
                                          GameCanvas.graphics.getFont().getHeight() + 1,
                                          Graphics.BASELINE | Graphics.HCENTER);
                    } else {
                        // Shots are drawn first, then missiles, asteroids and UFOs, so later
                        // groups appear on top.
                        drawSprites(playerShots, shotCount);
                        drawSprites(enemyMissiles,
                                    enemyMissiles.length);
                        drawSprites(asteroids, asteroids.length);
                        drawSprites(ufos, ufos.length);
                        // During the level intro (screen 9) the level label is the centre message.
                        // Otherwise an empty message is passed and only the effects and HUD are
                        // drawn.
                        if (screenState  == 9) msg = levelLabel +" "+ level;
                        else msg = "";
                        drawMessage(msg);
                    }
                }
            }
        }
        // count down the stored limits; when one reaches zero the menu is shown
        String string = new String(Strings.midletJarSizeKey);
        // A missing key starts from a random id. The new value is written back as a decimal
        // string, so the count carries over to the next paint.
        int i   = Strings.getInt(string,  Strings.nextRandomId());
        // The value is lowered by the tick time but never crosses zero. For example, 100 with a 50
        // ms tick gives 50, 30 gives 0, and -5 stays -5. Once 0, it stays 0 on every later paint.
        int j = i - GameMidlet.tickMillis < 0L ? ((i > 0) ? 0 : i) : i - (int) GameMidlet.tickMillis;
        Strings.strings.put(string,
                                            j + "");
        // While help (screen 8) is open it is left alone. Any other screen is sent to the menu
        // (11).
        if (j == 0) {
            screenState = ((screenState  != 8) ? 11 : 8);
        }
        // The other three stored values follow the same countdown and the same effect on the
        // screen.
        string = new String(Strings.midletVersionKey);
        i   = Strings.getInt(string,  Strings.nextRandomId());
        j = i - GameMidlet.tickMillis < 0L ? ((i > 0) ? 0 : i) : i - (int) GameMidlet.tickMillis;
        Strings.strings.put(string,
                                            j + "");
        if (j == 0) {
            screenState = ((screenState  != 8) ? 11 : 8);
        }
        string = new String(Strings.microEditionPlatformKey);
        i   = Strings.getInt(string,  Strings.nextRandomId());
        j = i - GameMidlet.tickMillis < 0L ? ((i > 0) ? 0 : i) : i - (int) GameMidlet.tickMillis;
        Strings.strings.put(string,
                                            j + "");
        if (j == 0) {
            screenState = ((screenState  != 8) ? 11 : 8);
        }
        string = new String(Strings.midletJarUrlKey);
        i   = Strings.getInt(string, Strings.nextRandomId());
        j = i - GameMidlet.tickMillis < 0L ? ((i > 0) ? 0 : i) : i - (int) GameMidlet.tickMillis;
        Strings.strings.put(string,
                                          j + "");
        if (j == 0) {
            screenState = ((screenState  != 8) ? 11 : 8);
        }
    }

    /**
     * Advances the screen in screenState by one tick. Menu-type screens react to their input on
     * every call. Gameplay moves only when more than 50 ms have passed since lastTick, and each
     * branch returns so that only one screen is handled per call.
     */
    static void update() {
        if (screenState  != 0) {
            // The timers use the same clamped countdown as the stored values in paint, and stop at
            // 0.
            for (int i = 0; i < timers.length; i++) {
                timers[i] = timers[i] - GameMidlet.tickMillis < 0L
                        ? ((timers[i] > 0) ? 0 : timers[i])
                        : timers[i] - (int) GameMidlet.tickMillis;
            }
        } else {
            return;
        }
        if (screenState  == 15) {
            languageMenu.handleInput();
            // A picked language loads its strings, rebuilds every translated menu and text, and
            // writes the settings record with Strings.languageIndex.
            if (languageMenu.itemPicked) {
                ScoreScreen.needsRedraw = true;
                
                try {
                    Strings.loadStrings("/res", languageMenu.selectedIndex);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
                buildMenus();
                saveRecord();
                screenState = 11;
            }
            
            // Key flags are cleared on each pass through the language screen, so a key press
            // reaches languageMenu only.
            Strings.resetFlags();
            return;
        }
        
        else if (screenState  == 11) {
            // n starts at one value and is changed by the loop below. Its bits then feed both the
            // forced-pick test b and the case number chosen when b is true.
            int n = 64874;
            for (int i = 0; i < timers.length; i++) {
                // values with the sign bit set are halved in place instead of counted down
                if ((timers[i] &
                                         -2147483648) != 0) {
                    // The sign bit is kept and the other bits are shifted right once and masked to
                    // 30 bits. For example, 0x80000010 becomes 0x80000008.
                    timers[i] = (0x80000000 | timers[i] >> 1 & 0x3FFFFFFF);
                } 
                else {
                    // A zero timer changes n and ends the loop. Non-negative timers otherwise lose
                    // 1 on each menu tick.
                    if (timers[i] == 0) {
                        n = 43829;
                        break;
                    } 
                    else timers[i]--;
                }
            }
            mainMenu.handleInput();
            // Name entry may have been started by a game over from an anonymous player.
            // scorePending marks that case, so the pending score is stored once the name is
            // entered, and the game resets to level 1.
            if (mainMenu.nameEntryStarted) {
                mainMenu.nameEntryStarted = false;
                
                // Finishing name entry after a game over stores the score, resets the game to
                // level 1, puts START back as item 0 and opens the high-score table.
                if (scorePending) {
                    scorePending = false;
                    // insertScore's result sets ScoreScreen.showScore to its opposite. The same
                    // pattern is used after the last level and after a game over.
                    if (ScoreScreen.insertScore(
                        ScoreScreen.playerName,
                                                         score)) ScoreScreen.showScore = false;
                    else
                        ScoreScreen.showScore = true;
                    Player.lives = 0;
                    level = 1;
                    mainMenu.items[0] =  Strings.translate("START");
                    screenState = 7;
                    highScoresScreen.setItemsWithScores(ScoreScreen.highNames,
                                                  ScoreScreen.highScores);
                    
                    ScoreScreen.needsRedraw = true;
                    highScoresScreen.finished = false;
                    mainMenu.selectedIndex = 0;
                }
            }
            // The non-short-circuit | evaluates every test. b is true when any stored value from
            // paint is 0, when the bit test on n is 0, or when MAX_ANIMATION is below
            // NEXT_ANIMATION.
            boolean b = Strings.getInt(
                new String(Strings.midletJarSizeKey), 0) ==
                    0 | Strings.getInt(new String(Strings.midletVersionKey),
                                                       0) == 0
                        | Strings.getInt(new String(Strings.microEditionPlatformKey),
                                                             0) == 0 | Strings.getInt(
                            new String(Strings.midletJarUrlKey), 0) ==
                        0 | (n & 0x54CA) == 0
                        | Strings.getInt("MAX_ANIMATION",
                                                             0) < Strings.getInt("NEXT_ANIMATION", 0);
            // When b is true, the menu acts as if an item was picked, and the case comes from n
            // and helpScreen.aboutFlag rather than from the highlighted item.
            if (b | mainMenu.itemPicked) {
                ScoreScreen.needsRedraw = true;
                
                int n2 = 0;
                if (b) {
                    if (helpScreen.aboutFlag) n2 = (n & 0x54CF) + 3;
                    else n2 = (n & 0x54CF) + 1;
                } else {
                    // selectedIndex is mapped to a case by undoing the language shift. For
                    // example, with languages, GALLERY at index 8 becomes case 7 and EXIT at 9
                    // becomes case 8. Without languages the index is used as is.
                    n2 = mainMenu.selectedIndex - ((mainMenu.selectedIndex
                             > 6 && hasLanguages)
                                    ? 1 : 0);
                }
                // The language entry (index 6 with languages) maps to case 10, not to the about
                // text.
                if ((mainMenu.selectedIndex == 6) && (hasLanguages)
                        && (!(b))) n2 = 10;
                switch (n2) {
                case 0: {
                    stopSound();
                    
                    Strings.resetFlags();
                    // Item 0 reading START means a new game. Otherwise it reads CONTINUE, the
                    // current level's sprites are kept, and only its background is rebuilt, since
                    // paths that leave play may have replaced pictureImage.
                    if (mainMenu.items[0].equals(
                        Strings.translate("START"))) {
                        score = 0;
                        level = 1;
                        ScoreScreen.showScore = true;
                        startLevel();
                    } else {
                        // This rebuild mirrors startLevel: the same picture fallback, the same
                        // screen-sized image and the same shadow.
                        pictureImage = null;
                        System.gc();
                        Image image = loadImage("/" +
                                                               ((level - 1) % pictureCount + 1));
                        if (image == null) {
                            pictureCount = (level - 1) % pictureCount;
                            image = loadImage("/" +
                                                         ((level - 1) % pictureCount + 1));
                        }
                        pictureImage      = Image.createImage(GameCanvas.screenWidth,
                                                         GameCanvas.screenHeight);
                        pictureGraphics = pictureImage.getGraphics();
                        
                        pictureGraphics.drawImage(image, 0, 0, 0);
                        GameCanvas.drawShadow(pictureImage);
                        
                        System.gc();
                    }
                    // Both paths show the level label for 15 steps (screen 9) before play resumes.
                    screenState = 9;
                    pauseTimer = 15;
                    break;
                }
                case 1: {
                    screenState = 7;
                    highScoresScreen.setItemsWithScores(ScoreScreen.highNames,
                                                  ScoreScreen.highScores);
                    
                    ScoreScreen.needsRedraw = true;
                    highScoresScreen.finished = false;
                    break;
                }
                case 2:
                case 6: {
                    // Item 2 opens the help text. Any other route here uses txt_about, with "6"
                    // appended when the pick was forced by b.
                    String text =
                        mainMenu.selectedIndex == 2 ? "txt_help"
                            : "txt_about" + (b ? "6" : "");
                    helpScreen.wrapText(text);
                    // The frame pieces are loaded for the help or about screen and released when
                    // it closes (see screen 8 below).
                    menuTopLeft              = loadImage("/ul");
                    menuTopRight            = loadImage("/ur");
                    menuBottomLeft           = loadImage("/dl");
                    menuBottomRight         = loadImage("/dr");
                    menuTopEdge          = loadImage("/um");
                    menuBottomEdge       = loadImage("/dm");
                    menuLeftEdge       = loadImage("/lm");
                    menuRightEdge       = loadImage("/rm");
                    menuTopRight2        = loadImage("/ur2");
                    menuTopLeft2         = loadImage("/ul2");
                    screenState        = 8;
                    ScoreScreen.needsRedraw      = true;
                    helpScreen.finished    = false;
                    // The soft-key and fire flags are cleared so the press that opened the screen
                    // is not also read as closing it.
                    Strings.rightSoftPressed      = false;
                    Strings.firePressed      = false;
                    Strings.leftSoftPressed      = false;
                    break;
                }
                case 3: {
                    mainMenu.startNameEntry();
                    break;
                }
                case 4: {
                    // The sound flag is toggled and the item text rewritten at the same index. The
                    // intro is then restarted so the new setting is heard at once.
                    SoundManager.enabled =
                        !SoundManager.enabled;
                    mainMenu.items[mainMenu.selectedIndex] = Strings.translate(
                        SoundManager.enabled
                                                               ? "SOUND_ON"
                                                               : "SOUND_OFF");
                    stopSound();
                    
                    playSound(soundIntro, -1);
                    break;
                }
                case 5: {
                    // Only the flag and the item text change here. The flag is written to the
                    // store by the next saveRecord.
                    boundsEnabled =
                        !boundsEnabled;
                    mainMenu.items[mainMenu.selectedIndex] =
                         Strings.translate(
                        boundsEnabled
                                                            ? "BOUNDS_ON"
                                                            : "BOUNDS_OFF");
                    break;
                }
                case 7: {
                    // The gallery always opens on the first picture. It is loaded only when at
                    // least one is unlocked, and paint shows GAL_EMPTY otherwise.
                    screenState = 13;
                    galleryIndex     = 0;
                    if (unlockedPictures > 0) {
                        pictureImage = null;
                        System.gc();
                        
                        pictureImage  = loadImage("/" +
                            (galleryIndex + 1));
                    }
                    break;
                }
                case 10: {
                    
                    Strings.resetFlags();
                    // Flags are cleared so the press that picked the language entry is not read by
                    // the language menu.
                    screenState = 15;
                    break;
                }
                case 8: {
                    // Clears GameMidlet.running.
                    GameMidlet.running = false;
                    break;
                }
                default:
                    
                }
                return;
            }
            return;
        } 
        
        else if (screenState  == 7) {
            // Both list screens return to the menu once their ScoreScreen reports finished.
            highScoresScreen.handleInput();
            if (highScoresScreen.finished) {
                screenState = 11;
                ScoreScreen.needsRedraw = true;
            }
            return;
        }
        
        else if (screenState  == 8) {
            helpScreen.handleInput();
            if (helpScreen.finished) {
                screenState = 11;
                ScoreScreen.needsRedraw = true;
                // Releases the frame pieces loaded when this screen was opened.
                menuRightEdge = null;
                menuTopRight2 = null;
                menuTopLeft2 = null;
                menuLeftEdge = null;
                menuBottomEdge = null;
                menuTopEdge = null;
                menuBottomRight = null;
                menuBottomLeft = null;
                menuTopRight = null;
                menuTopLeft = null;
            }
            return;
        } 
        
        else if (screenState  == 14) {
            // After the last level's picture, the score is stored and the high scores are shown.
            // An anonymous player is first sent through name entry, with scorePending set so the
            // score is stored afterwards.
            if (level ==  levelCount) {
                // The fire and right soft flags are cleared together so the same press does not
                // act again on the next screen.
                if (Strings.rightSoftPressed || Strings.firePressed) {
                    Strings.firePressed  = (Strings.rightSoftPressed = false);
                    
                    stopSound();
                    
                    playSound(soundIntro, -1);
                    // An anonymous player is sent to name entry with scorePending set. The menu
                    // branch then stores the score once the name is given.
                    if ((ScoreScreen.playerName.equals(
                        Strings.translate("ANONYMUS")))
                            || ScoreScreen.playerName == null) {
                        
                        scorePending = true;
                        screenState = 11;
                        mainMenu.startNameEntry();
                    } else {
                        // A named player's score is stored at once, and the game resets to level 1
                        // with item 0 back to START.
                        if (ScoreScreen.insertScore(
                            ScoreScreen.playerName,
                                                                 score)) ScoreScreen.showScore = false;
                        else
                            ScoreScreen.showScore = true;
                        Player.lives = 0;
                        level = 1;
                        mainMenu.items[0] =
                            Strings.translate("START");
                        
                        screenState = 7;
                        highScoresScreen.setItemsWithScores(ScoreScreen.highNames,
                                                      ScoreScreen.highScores);
                        
                        highScoresScreen.finished = false;
                        ScoreScreen.needsRedraw = true;
                    }
                }
            } 
            
            else if (Strings.leftSoftPressed) {
                // Left soft advances to the next level but parks on the menu with CONTINUE.
                // startLevel resets the player, so lives are saved around it.
                Strings.leftSoftPressed = false;
                level++;
                int lives = Player.lives;
                startLevel();
                Player.lives = lives;
                stopSound();
                
                playSound(soundIntro, -1);
                mainMenu.items[0] =  Strings.translate("CONTINUE");
                
                screenState = 11;
                ScoreScreen.needsRedraw = true;
            } else if (Strings.rightSoftPressed || Strings.firePressed) {
                // Right soft or fire advances and plays straight on through the level intro, also
                // keeping the lives.
                Strings.firePressed  = (Strings.rightSoftPressed = false);
                
                level++;
                int lives = Player.lives;
                startLevel();
                Player.lives = lives;
                screenState = 9;
                pauseTimer = 15;
            }
            return;
        } 
        
        else if (screenState  == 13) {
            // Left soft leaves the gallery and drops the picture.
            if (Strings.leftSoftPressed) {
                Strings.leftSoftPressed   = false;
                pictureImage = null;
                System.gc();
                screenState = 11;
                ScoreScreen.needsRedraw = true;
                return;
            }
            
            else if (Strings.rightSoftPressed) {
                Strings.rightSoftPressed = false;
                if (unlockedPictures > 0) {
                    // The index wraps after the last unlocked picture. For example, with 3
                    // unlocked it cycles 0, 1, 2, 0, loading "/1", "/2", "/3".
                    if (++galleryIndex == unlockedPictures)
                        galleryIndex =
                             0;
                    pictureImage = null;
                    System.gc();
                    pictureImage = loadImage("/" +
                        (galleryIndex + 1));
                    return;
                }
            }
        } 
        
        else if (System.currentTimeMillis() - lastTick > 50L) {
            // While pauseTimer runs, no screen change happens, but the movement and collision code
            // below still runs.
            if (pauseTimer > 0) {
                pauseTimer--;
            } 
            else {
                pauseTimer = 0;
                // The level intro (9) turns into play (4) when its timer expires.
                if (screenState  == 9)
                    screenState = 4;
                else if (screenState  != 4
                         && screenState != 6) {
                    // Game over: after the timer, the intro is replayed and the thread sleeps for
                    // 3 s. The score is then stored or name entry is started, as at the end of the
                    // last level.
                    if (screenState  == 5) {
                        stopSound();
                        playSound(soundIntro, -1);
                        try {
                            Thread.sleep(3000L);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if ((ScoreScreen.playerName
                                .equals( Strings.translate("ANONYMUS")))
                                || ScoreScreen.playerName == null) {
                            scorePending = true;
                            screenState = 11;
                            mainMenu.startNameEntry();
                        } else {
                            if (ScoreScreen.insertScore(
                                ScoreScreen.playerName,
                                                                 score)) ScoreScreen.showScore = false;
                            else
                                ScoreScreen.showScore = true;
                            Player.lives = 0;
                            level = 1;
                            mainMenu.items[0] =
                                Strings.translate("START");
                            
                            screenState = 7;
                            highScoresScreen.setItemsWithScores(ScoreScreen.highNames,
                                                      ScoreScreen.highScores);
                            
                            highScoresScreen.finished = false;
                            ScoreScreen.needsRedraw = true;
                        }
                    }
                    
                    // A cleared level plays the level-end sound once and moves on to the picture
                    // screen (14).
                    if (screenState  == 10) {
                        playSound(soundLevelEnd, 1);
                        // A picture is unlocked only by clearing a level above the unlocked count.
                        // For example, with 2 unlocked, clearing level 3 raises it to 3 and saves
                        // it, while replaying level 2 unlocks nothing.
                        if (unlockedPictures < pictureCount
                                && level > unlockedPictures) {
                            unlockedPictures++;
                            saveRecord();
                        }
                        screenState = 14;
                    }
                }
            }
            
            // Shots and missiles are moved on every non-paused screen, including the intro and the
            // game-over delay.
            if (screenState  != 6) {
                int lastLive = 0;
                // i runs from 1 so that lastLive holds one past the index of the last live shot.
                for (int i = 1; i <= shotCount; i++) {
                    if (playerShots[i - 1] != null) {
                        // Shots whose state has run out, or that are more than 26 px past any
                        // screen edge, are cleared.
                        if (playerShots[i - 1].state <= 0) {
                            playerShots[i - 1] = null;
                            continue;
                        } 
                        else {
                            lastLive = i;
                            if (playerShots[i - 1].posX <= GameCanvas.screenWidth + 26
                                    && playerShots[i - 1].posX >= -26
                                    && playerShots[i - 1].posY <= GameCanvas.screenHeight + 26
                                    && playerShots[i - 1].posY >= -26) {
                                playerShots[i - 1].move();
                            } 
                            else {
                                playerShots[i - 1] = null;
                            }
                        }
                    }
                    // On the last index, shotCount shrinks to one past the last live shot. For
                    // example, shotCount 4 with only slots 0 and 1 live becomes 2. With no live
                    // shot it stays unchanged.
                    if (i == shotCount
                            && lastLive != shotCount && lastLive != 0)
                        shotCount =  lastLive;
                }
                // Missiles use the same removal rules as shots. After each move they are tested
                // against the player's shots.
                if (enemyMissiles != null) {
                    for (int j = 0; j < enemyMissiles.length; j++) {
                        if (enemyMissiles[j] != null) {
                            if (enemyMissiles[j].state <= 0) {
                                enemyMissiles[j] = null;
                            } 
                            else {
                                if (enemyMissiles[j].posX <= GameCanvas.screenWidth + 26
                                        && enemyMissiles[j].posX >= -26
                                        && enemyMissiles[j].posY <= GameCanvas.screenHeight + 26
                                        && enemyMissiles[j].posY >= -26) {
                                    enemyMissiles[j].move();
                                    
                                    // findNearestTarget returns null when the missile hit a shot,
                                    // and has already applied the damage to both. The missile slot
                                    // is then freed.
                                    if ((findNearestTarget(playerShots,
                                                             enemyMissiles[j], j) == null)) {
                                        enemyMissiles[j] = null;
                                    }
                                } 
                                else {
                                    enemyMissiles[j] = null;
                                }
                            }
                        }
                    }
                }
            }
            // The following runs only during play: the player moves, then missiles, UFOs and
            // asteroids are tested against the player.
            if (screenState  == 4) {
                fireCounter++;
                Player.updatePosition();
                
                for (int j = 0; j < enemyMissiles.length; j++) {
                    if (enemyMissiles[j] != null) {
                        // Squared distances are compared with squared-style ranges, so no square
                        // root is needed.
                        int distX = (enemyMissiles[j].posX -
                                                 Player.posX) *
                                                (enemyMissiles[j].posX -
                                                 Player.posX);
                        int distY = (enemyMissiles[j].posY -
                                                 Player.posY) *
                                                (enemyMissiles[j].posY -
                                                 Player.posY);
                        // A missile hits the player within its range plus 240. The player loses a
                        // life and the score still rises by 200.
                        if (distX +
                                                distY <
                                            enemyMissiles[j].range +
                                            200 + 40) {
                            playSound(soundHit, 1);
                            
                            Player.loseLife();
                            addEffect(enemyMissiles[j].posX,
                                      enemyMissiles[j].posY);
                            enemyMissiles[j] = null;
                            score +=  200;
                        }
                    }
                }
                ufoCount = 0;
                
                for (int i = 0; i < ufos.length; i++) {
                    
                    if (ufos[i] != null) {
                        // These start as zero-filled placeholders. A real result from
                        // findNearestTarget replaces them.
                        int[] nearShot     = new int[5];
                        int[] nearMissile     = new int[5];
                        if (ufos[i].state <= 0) {
                            ufos[i] = null;
                        } 
                        else {
                            if (ufos[i] != null) {
                                ufoCount++;
                                ufos[i].move();
                            }
                            // The UFO is tested against every asteroid. A null result means it
                            // collided with one.
                            int[] nearest =
                                findNearestTarget(asteroids,
                                                           ufos[i], i);
                            
                            if (ufos[i] != null) {
                                // A collision removes a non-kind-4 UFO at once. A kind-4 UFO has
                                // its fire timer reset and is removed only when its state has
                                // reached 0.
                                if (nearest == null
                                        && ufos[i] != null) {
                                    if (ufos[i].kind  != 4) {
                                        ufos[i] = null;
                                        continue;
                                    } 
                                    else {
                                        ufos[i].timer  = 0;
                                        if (ufos[i].state  <= 0) {
                                            ufos[i] = null;
                                            continue;
                                        }
                                    }
                                }
                                // Shots are tested only while at least one slot is in use.
                                if (ufos[i] != null
                                        && shotCount > 0) {
                                    int range = ufos[i].range;
                                    
                                    if ((nearShot =
                                        findNearestTarget(playerShots, ufos[i], i)) == null) {
                                        
                                        playSound(soundHit, 1);
                                        
                                        // A UFO with range 250 or less is destroyed by any shot
                                        // hit. A larger one is removed only once its state has
                                        // fallen to 0. Both give 200 points.
                                        if (range <= 250) {
                                            ufos[i] = null;
                                            score +=  200;
                                            continue;
                                        }
                                        if (ufos[i] != null
                                             && ufos[i].state <= 0) {
                                            ufos[i] = null;
                                            score +=  200;
                                        }
                                        continue;
                                    } 
                                }
                                // With no shot out, nearShot is still the empty array, so its
                                // distance is set to the 60000 that means "nothing near".
                                else nearShot[2] = 60000;
                                // Non-kind-4 UFOs are also tested against the enemy rocket, and a
                                // hit destroys them for 200 points.
                                if (ufos[i].kind  != 4) {
                                    nearMissile = findNearestTarget(
                                        enemyMissiles, ufos[i], i);
                                    
                                    if (ufos[i] == null) continue;
                                    
                                    if (nearMissile == null) {
                                        playSound(soundHit, 1);
                                        
                                        ufos[i] = null;
                                        score +=  200;
                                        continue;
                                    }
                                } 
                                else {
                                    // Kind 4 does not check missiles. Here nearMissile is still the
                                    // empty array, so its distance is set to the same 60000 that
                                    // means "nothing near".
                                    nearMissile[2] = 60000;
                                }
                                // The player is hit when the squared distance is below the UFO's
                                // range plus 200.
                                int distX = (ufos[i].posX -
                                                          Player.posX) *
                                                          (ufos[i].posX -
                                                          Player.posX);
                                int distY = (ufos[i].posY -
                                        Player.posY) *
                                        (ufos[i].posY -
                                        Player.posY);
                                if (distX +
                                                          distY <
                                                          ufos[i].range + 200) {
                                    playSound(soundBlow, 1);
                                    
                                    Player.loseLife();
                                    
                                    ufos[i].state--;
                                    addEffect(ufos[i].posX,
                                              ufos[i].posY);
                                    // A collision with the player destroys a non-kind-4 UFO for
                                    // 200 points. A kind-4 UFO only loses state, and gives 500
                                    // points when that state runs out.
                                    if (ufos[i].kind
                                             != 4) {
                                        ufos[i] = null;
                                        score +=  200;
                                        continue;
                                    } 
                                    else {
                                        ufos[i].timer  = 0;
                                        if (ufos[i].state  <= 0) {
                                            ufos[i] = null;
                                            score +=  500;
                                            continue;
                                        }
                                    }
                                }
                                // Steering happens once every 10 steps. The UFO follows whichever
                                // of the nearest asteroid, shot or missile is closest, compared by
                                // squared distance at index 2.
                                if (ufos[i].steerTimer >= 10) {
                                    if (nearest == null || nearShot == null
                                            || nearMissile == null) {
                                        continue;
                                    }
                                    if (nearShot[2] < nearest[2])
                                        nearest = nearShot;
                                    if (nearMissile[2] < nearest[2])
                                        nearest = nearMissile;
                                    // steer along the nearest object's course
                                    if (nearest[2] < 50000 && (nearest[3] != 0 || nearest[4] != 0)) {
                                        Sprite sprite = ufos[i];
                                        
                                        Random random = new Random();
                                        // When the target's x and y have the same sign or one is
                                        // 0, the UFO copies its velocity. Otherwise it takes the
                                        // reverse. Each component then has -1, 0 or 1 added at
                                        // random.
                                        if (nearest[0]
                                                                * nearest[1]
                                                >= 0) {
                                            sprite.velX =
                                                (nearest[3] + random.nextInt() % 2);
                                            sprite.velY =
                                                (nearest[4] + random.nextInt() % 2);
                                        } else {
                                            sprite.velX =
                                                (-nearest[3] + random.nextInt() % 2);
                                            sprite.velY =
                                                (-nearest[4] + random.nextInt() % 2);
                                        }
                                        // For kinds 2 and up, velX is negated when the player is
                                        // to the left and the UFO moves left, and velY is negated
                                        // when the player is above and the UFO moves down.
                                        if (sprite.kind >= 2
                                                && random.nextInt() %
                                                        2 + 1 >= 1) {
                                            if ((Player.posX -
                                                                    sprite.posX <
                                                        0)
                                                    && sprite.velX < 0) {
                                                sprite.velX =
                                                    (-sprite.velX);
                                            }
                                            if ((Player.posY -
                                                                    sprite.posY <
                                                        0)
                                                    && sprite.velY > 0) {
                                                sprite.velY =
                                                    (-sprite.velY);
                                            }
                                        }
                                        // Kind 4 moves at half the steered speed. The arithmetic
                                        // shift rounds down, so 3 becomes 1 and -3 becomes -2.
                                        if (sprite.kind == 4) {
                                            sprite.velX =
                                                (sprite.velX >> 1);
                                            sprite.velY =
                                                (sprite.velY >> 1);
                                        }
                                    }
                                    // steerTimer restarts only after a steering pass. When a pass
                                    // skips on a missing result, it resumes counting from where it
                                    // was.
                                    ufos[i].steerTimer  = 0;
                                }
                                ufos[i].timer++;
                                ufos[i].steerTimer++;
                                
                                // A kind-4 UFO fires at the player once timer reaches its limit,
                                // aiming along its offset to the player.
                                if (ufos[i].timer >=
                                                                ufos[i].limit && ufos[i].kind  == 4) {
                                    int dx = Player.posX -
                                                                 ufos[i].posX;
                                    int dy = Player.posY -
                                                                 ufos[i].posY;
                                    if (fireRocket(i, ufos[i].posX,
                                                     ufos[i].posY,
                                                     dx, dy)) {
                                        playSound(soundExplode, 1);
                                        
                                        ufos[i].timer  = 0;
                                    } else {
                                        // When no rocket could be placed, timer is held at the
                                        // limit so firing is retried on the next step.
                                        ufos[i].timer      = ufos[i].limit;
                                    }
                                }
                            }
                        }
                    }
                }
                // Asteroids are counted and moved, then tested against shots, the enemy rocket and
                // the player, in that order.
                asteroidsAlive = 0;
                
                for (int i = 0; i < asteroids.length; i++) {
                    if (asteroids[i] != null) {
                        if (asteroids[i].state <= 0) {
                            asteroids[i] = null;
                        } 
                        else {
                            asteroidsAlive++;
                            
                            asteroids[i].move();
                            
                            // A null result means a shot hit this asteroid, and findNearestTarget
                            // has already split it or reduced its state. Asteroids with range
                            // below 250 are removed outright. Every hit gives 200 points.
                            if (asteroids[i] != null && shotCount > 0) {
                                int range2 = asteroids[i].range;
                                
                                if (findNearestTarget(playerShots,
                                                           asteroids[i], i) == null) {
                                    if (range2 < 250) {
                                        asteroids[i] = null;
                                    }
                                    score +=  200;
                                    continue;
                                }
                            }
                            if (asteroids[i] != null) {
                                int range3 = asteroids[i].range;
                                
                                // A hit from the enemy rocket is handled the same way and also
                                // gives 200 points.
                                if (findNearestTarget(enemyMissiles,
                                                           asteroids[i], i) == null) {
                                    if (range3 < 250) {
                                        asteroids[i] = null;
                                    }
                                    score +=  200;
                                    continue;
                                }
                            }
                            int distX = (asteroids[i].posX -
                                                     Player.posX) *
                                                     (asteroids[i].posX -
                                                     Player.posX);
                            int distY = (asteroids[i].posY -
                                    Player.posY) *
                                    (asteroids[i].posY -
                                    Player.posY);
                            // The player is hit when the squared distance plus 40 is below the
                            // asteroid's range.
                            if ((distX + (distY + 40)) < asteroids[i].range) {
                                playSound(soundBlow, 1);
                                
                                Player.loseLife();
                                
                                addEffect(asteroids[i].posX,
                                          asteroids[i].posY);
                                // A range-350 asteroid splits on contact, giving 100 here plus 100
                                // in splitAsteroid. Any other is destroyed for 200 points.
                                if (asteroids[i].range
                                         == 350) {
                                    score +=  100;
                                    splitAsteroid(i);
                                } else {
                                    score +=  200;
                                    asteroids[i] = null;
                                }
                            }
                        }
                    }
                }
                // With no asteroids or UFOs left, the level is won: screen 10 for 15 steps, then
                // the picture screen.
                if ((asteroidsAlive + ufoCount) == 0) {
                    pauseTimer   = 15;
                    screenState = 10;
                    // The plain level picture, without the shadow used in play, is reloaded for
                    // the picture screen. It uses the same missing-file fallback as startLevel.
                    if (Player.lives > 0) {
                        pictureImage = null;
                        System.gc();
                        
                        pictureImage  = loadImage("/" +
                            ((level - 1) % pictureCount + 1));
                        if (pictureImage == null) {
                            pictureCount = (level - 1) % pictureCount;
                            
                            pictureImage  =
                                loadImage("/" +((level - 1)
                                % pictureCount + 1));
                        }
                    }
                }
                // This check runs after the cleared-level check, so losing the last life on the
                // same step turns a win into game over.
                if (Player.lives == 0) {
                    pauseTimer       = 15;
                    screenState     = 5;
                    ScoreScreen.needsRedraw = true;
                }
            }
            // Gameplay timing restarts here, and again after each handled key below.
            lastTick = System.currentTimeMillis();

            if (screenState  == 4) {
                // Left and right call Player.retreatAnim and Player.advanceAnim, and also restart
                // the step timing.
                if (Strings.leftPressed) {
                    Player.retreatAnim();
                    lastTick = System.currentTimeMillis();
                }
                if (Strings.rightPressed) {
                    Player.advanceAnim();
                    lastTick = System.currentTimeMillis();
                }

                if (Strings.firePressed) {
                    // At least four play steps must pass between shots.
                    if (fireCounter > 3) {
                        int[] directionVector = Player.directionVector();
                        // The shot image name is built from the player's animStep and animSuffix.
                        // Small graphics use the "br" set instead of "bb".
                        String fileName =
                            "bb" +Player.animStep +Player.animSuffix;
                        if (GameCanvas.smallGraphics)
                            fileName = "br" + Player.animStep +
                                                  Player.animSuffix;
                        Sprite sprite = new Sprite(Player.posX,
                                                             Player.posY, directionVector[0],
                                                             directionVector[1], 4, 50, 50,
                                                             fileName, 0);
                        // Each shot costs 30 points, even when no slot is free.
                        score -=  30;
                        if (shotCount != 0) {
                            for (int i = 0; i < shotCount; i++) {
                                // A shot goes into the first null slot below shotCount, or is
                                // appended while playerShots has a slot left. With all 7 slots
                                // live the shot is dropped.
                                if (playerShots[i] == null
                                        || playerShots[i].posX == -26) {
                                    playSound(soundFire, 1);
                                    playerShots[i] = sprite;
                                    break;
                                } 
                                else {
                                    if (i + 1 == shotCount
                                            && shotCount < playerShots.length) {
                                        playerShots[shotCount] =
                                            sprite;
                                        shotCount++;
                                        break;
                                    }
                                }
                            }
                        } 
                        else {
                            playSound(soundFire, 1);
                            
                            playerShots[shotCount] = sprite;
                            shotCount++;
                        }
                        // With more than two shots in use, each shot also calls
                        // Player.accelerate(-1).
                        if (shotCount > 2)
                            Player.accelerate(
                                -1);
                        fireCounter = 0;
                    }
                    lastTick = System.currentTimeMillis();
                }

                if (Strings.downPressed) {
                    Player.accelerate(
                        -1);
                    lastTick = System.currentTimeMillis();
                }

                if (Strings.upPressed) {
                    Player.accelerate(1);
                    lastTick = System.currentTimeMillis();
                }

                // Only timers 0 and 3 are checked here. A zero one acts like a left soft press and
                // sends the game to the menu.
                for (int i = 0; i < timers.length; i += 3) {
                    if (timers[i] == 0) {
                        Strings.leftSoftPressed = true;
                        break;
                    }
                }
                // Leaving play keeps the level. Item 0 reads CONTINUE while lives remain, so a
                // menu pick resumes play, and START once none are left.
                if (Strings.leftSoftPressed) {
                    Strings.leftSoftPressed = false;
                    if (Player.lives == 0) {
                        mainMenu.items[0] =
                            Strings.translate("START");
                    } else
                        mainMenu.items[0] =
                            Strings.translate("CONTINUE");
                    stopSound();

                    playSound(soundIntro, -1);
                    screenState = 11;
                    ScoreScreen.needsRedraw = true;
                    lastTick   = System.currentTimeMillis();
                }

                // Pause stops play at screen 6. There, pause or fire resumes it.
                if (Strings.pausePressed) {
                    Strings.pausePressed = false;
                    screenState = 6;
                    lastTick = System.currentTimeMillis();
                }
                return;
            }

            // Pause and fire flags are both cleared so the resuming press does not also fire a
            // shot.
            if ((Strings.pausePressed
                        || Strings.firePressed) && screenState == 6) {
                Strings.firePressed = (Strings.pausePressed = false);
                screenState = 4;
                lastTick = System.currentTimeMillis();
            }
        }
    }

    /**
     * Finds the target nearest to thisSprite and also applies a collision if one is found. It
     * returns {x, y, squared distance, velX, velY} of the nearest target within 60000 squared
     * pixels. It returns null when thisSprite is null or when it hits any target, and callers
     * treat null as "hit".
     */
    private static int[] findNearestTarget(Sprite[] targets,
                                                     Sprite thisSprite, int index) {
        // Callers pass array slots that earlier steps may have cleared, so null is answered the
        // same way as a hit.
        if (thisSprite == null) return null;
        // A result whose entries 0, 1, 3 and 4 are still zero and whose distance is 60000 means no
        // target was within range.
        int[] nearest = new int[5];
        int minDist   = 60000;
        nearest[2]  = minDist;
        
        for (int i = 0; i < targets.length; i++) {
            // Targets at -26 or less on either axis are skipped. This matches the -26 that the
            // firing code treats as a free shot slot.
            if (targets[i] != null && targets[i].posX >= -25 && targets[i].posY >= -25) {
                // Squared distances use int. They stay small at screen scale.
                int distX = (targets[i].posX - thisSprite.posX) *
                            (targets[i].posX - thisSprite.posX);
                int distY = (targets[i].posY - thisSprite.posY) *
                            (targets[i].posY - thisSprite.posY);
                
                // The search keeps going after a closer target is found, but the first collision
                // ends the call.
                if (distX + distY < minDist) {
                    minDist         = distX + distY;
                    nearest[0] = targets[i].posX;
                    nearest[1] = targets[i].posY;
                    nearest[3] = targets[i].velX;
                    nearest[4] = targets[i].velY;
                    nearest[2] = minDist;
                }
                int targetRange = targets[i].range;
                int ownRange = thisSprite.range;
                // Kind 4 gets 50 more reach when testing for a collision.
                if (thisSprite.kind == 4) ownRange += 50;
                // A hit needs the squared distance within the sum of both ranges, and that sum
                // must be below 700. For example, ranges 250 and 100 give 350, so a 15 px gap
                // (225) is a hit.
                if ((distX + distY) <= (targetRange + ownRange) && (targetRange + ownRange) < 700) {
                    // Large odd-kind sprites (range 230 or more) split instead of losing state.
                    // index must be this sprite's index in the asteroid array.
                    if (thisSprite.range  >= 230
                                && thisSprite.kind  % 2 != 0) {
                        splitAsteroid(index);
                    } else {
                        thisSprite.state--;
                    }
                    addEffect(thisSprite.posX,
                                            thisSprite.posY);
                    // A sound that is still playing is stopped and the thread sleeps 5 ms before
                    // the hit sound starts.
                    if (soundPlayer != null
                            && soundPlayer.isPlaying()) stopSound();
                    try {
                        Thread.sleep(5L);
                    } catch (Exception unused) {}
                    // Kinds 1 and 2 play the hit sound. Every other kind plays the missile sound.
                    if (thisSprite.kind
                            == 1
                                 || thisSprite.kind == 2) playSound(soundHit, 1);
                    else playSound(soundMissile, 1);
                    // A large odd-kind target splits into fragments. Any other target loses one
                    // state and is cleared once that reaches 0.
                    if (targets[i].range
                            >= 230 && targets[i].kind
                                % 2 != 0) {
                        splitAsteroid(i);
                    } else
                        targets[i].state--;
                    if (targets[i].state <= 0)
                        targets[i] =  null;
                    // Returning null here tells the caller a collision happened, and the caller
                    // then removes or scores the sprite.
                    return null;
                }
            }
        }
        // Only reached when no target collided, and minDist then holds the nearest distance found.
        nearest[2] = minDist;
        
        return nearest;
    }

    /**
     * Replaces the asteroid at index with a smaller fragment and fills free slots with more. A
     * range of 250 gives at most two pieces, one in place and one as the final piece. Otherwise,
     * two-type pieces are used on two thirds of splits and three-type on one third. For three-type
     * pieces, one more fragment is added in place before the final piece.
     */
    private static void splitAsteroid(int index) {
        // A slot cleared earlier in the step is skipped, so no points are given for it.
        if (asteroids[index] == null) return;
        // Each split gives 100 points, on top of whatever the caller adds.
        score +=  100;
        
        int posX = asteroids[index].posX;
        int posY = asteroids[index].posY;
        int sumVelX   = 0;
        int sumVelY    = 0;
        Random random   = new Random();
        // Each fragment takes variant 1 or 2 at random, passed to the Sprite constructor.
        int variant    = Math.abs(random.nextInt() % 2) +
                                1;
        int size  = 0;
        int pieces  = 0;
        // A range-250 asteroid always breaks into the three-type pieces. pieces starts at 1, so
        // the fill loop below adds nothing.
        if (asteroids[index].range  == 250) {
            size = 3;
            pieces++;
        } 
        else if (random.nextInt() % 3 != 0)
            size = 2;
        else size = 3;
        // A piece at or past a screen edge with no speed on that axis is given 2 or -2, so it
        // moves back inward.
        asteroids[index] = new Sprite(posX, posY, -100,
                                                  random.nextInt() % 4 + 2, 2, size,
                                                  variant, null, -1);
        // A fragment at or past an edge with no speed on that axis gets 2 or -2, pointing back
        // inward.
        if (((asteroids[index].posX <= 0)
                 || (asteroids[index].posX
                         >= GameCanvas.screenWidth)) && (asteroids[index].velX  == 0))
            asteroids[index].velX  = asteroids[index].posX <= 0 ? 2 : -2;
        if (((asteroids[index].posY <= 0)
                 || (asteroids[index].posY
                         >= GameCanvas.screenHeight)) && (asteroids[index].velY  == 0))
            asteroids[index].velY  = asteroids[index].posY <= 0 ? 2 : -2;
        // The fragment velocities are summed so the final piece can be sent against all of them.
        sumVelX += asteroids[index].velX;
        sumVelY += asteroids[index].velY;
        pieces++;
        // Two-type splits skip the fill loop and give only this fragment and the final one.
        if (size != 2) {
            
            for (int i = 0; i < asteroids.length; i++) {
                if (asteroids[i] == null) {
                    // pieces counts fragments placed so far, so the loop adds at most one here:
                    // the count reaches 2 and the next free slot breaks out.
                    if (pieces >= 2) break;
                    pieces++;
                    int nextVariant = Math.abs(random.nextInt() % 2) + 1;
                    asteroids[i]            = new Sprite(posX, posY, -100,
                        random.nextInt() % 4, 2, size, nextVariant,
                                                              null, -1);
                    if (((asteroids[i].posX <= 0)
                             || (asteroids[i].posX
                                     >= GameCanvas.screenWidth)) && (asteroids[i].velX  == 0))
                        asteroids[i].velX  = asteroids[i].posX <= 0 ? 2 : -2;
                    if (((asteroids[i].posY <= 0)
                             || (asteroids[i].posY
                                     >= GameCanvas.screenHeight)) && (asteroids[i].velY  == 0))
                        asteroids[i].velY  = asteroids[i].posY <= 0 ? 2 : -2;
                    // If this fragment matches the first one's vertical speed, it is reversed so
                    // the two separate.
                    if (asteroids[i].velY
                            == asteroids[index].velY)
                        asteroids[i].velY  =
                            (-asteroids[i].velY);
                    // The live count is raised at once so the cleared-level test in the same step
                    // sees the new fragments.
                    asteroidsAlive++;
                    sumVelX += asteroids[i].velX;
                    sumVelY += asteroids[i].velY;
                }
            }
        }
        // the last fragment flies against the summed velocity of the others
        for (int i = 0; i < asteroids.length; i++) {
            if (asteroids[i] == null) {
                int nextVariant = Math.abs(random.nextInt() % 2) + 1;
                asteroids[i]          = new Sprite(posX, posY, -sumVelX, -sumVelY,
                    2, size, nextVariant, null, -1);
                
                // If no free slot remains, the final fragment is not created.
                asteroidsAlive++;
                return;
            }
        }
    }

    /**
     * Places an enemy rocket from (x, y) aimed along (dx, dy), the offset to the player. It
     * returns false when no missile slot is free or the angle matches no rocket image.
     */
    private static boolean fireRocket(int ufoIndex, int x, int y,
                                        int dx, int dy) {
        // name stays null and aimed stays false unless one of the direction cases below matches.
        String name = null;
        // Base speed per axis. It is doubled when the rocket is placed.
        int[] speed      = new int[2];
        boolean aimed    = false;
        // An offset within 1 on one axis gives a straight rocket along the other axis. Because the
        // straight case is handled first, the division below never sees dy of 0.
        if (Math.abs(dx) >= -1
                && Math.abs(dx) <= 1) {
            // Vertical shot: upward (dy below 0) uses "rocket0" at -4, otherwise "rocket0_lv" at
            // 4.
            aimed = true;
            speed[0]  = 0;
            if (dy < 
                0) {
                name = "rocket0";
                speed[1]  = -4;
            } 
            else {
                name = "rocket0_lv";
                speed[1]  = 4;
            }
        }
        // Horizontal shot: "rocket0_dn" at 4 toward positive dx, "rocket0_up" at -4 otherwise.
        // When both offsets are within 1, this case replaces the vertical one.
        if (Math.abs(dy)
                 >= -1 && Math.abs(dy) <= 1) {
            speed[1]  = 0;
            aimed = true;
            if (dx > 
                0) {
                name = "rocket0_dn";
                speed[0]  = 4;
            } 
            else {
                name = "rocket0_up";
                speed[0]  = -4;
            }
        }
        // Only the single enemyMissiles slot can take a rocket, so firing fails while it is
        // occupied.
        if (aimed) {
            for (int i = 0; i < enemyMissiles.length; i++) {
                if (enemyMissiles[i] == null) {
                    // Speeds are doubled on placement, so the straight speed of 4 becomes 8 per
                    // step.
                    enemyMissiles[i]  = new Sprite(x, y,
                                                              speed[0] << 1,
                                                              speed[1] << 1, 1, 50,
                                                              50, name, 0);
                    
                    ufos[ufoIndex].timer  = 0;
                    return true;
                }
            }
            return false;
        }
        // The slope is |dx| × 10 / |dy| in integer division. For example, dx 30 and dy 12 give 25.
        int slope   = Math.abs(dx) * 10 /
                                Math.abs(dy);
        int band     = 0;
        // Bands match slopes 3 to 5, 9 to 11 and 23 to 25. Any other slope, such as 20, gets no
        // rocket and the method returns false.
        final int[] slopes = {
            4, 10, 24
        }, speedsX = {
            2, 2, 3
        }, speedsY = {
            3, 2, 2
        };
        // With a slope of 25, band 2 matches: speeds (3, 2) and rocket index 3 - 2 = 1.
        for (int j = 0; j < 3; j++) {
            if (slope >= slopes[j] - 1
                                && slope <= slopes[j] + 1) {
                band   = j;
                speed[0] = speedsX[j];
                speed[1] = speedsY[j];
                // Same-sign offsets use "_dn" with positive speeds. When both offsets are
                // negative, "_up" is used and both speeds are negated. With dx 30 and dy 12 this
                // gives "rocket1_dn" at (3, 2).
                if (dx * dy > 
                    0) {
                    name = "rocket" + (3 - band) + "_dn";
                    if (dx < 0)
                         {
                        name = "rocket" + (3 - band) + "_up";
                        speed[0] =  (-speed[0]);
                        speed[1] =  (-speed[1]);
                    }
                } 
                else {
                    // Opposite-sign offsets: negative dx uses "rocket" + (1 + band) + "_lv" with x
                    // negated, negative dy uses "rocket" + (1 + band) with y negated.
                    name = "rocket" + (3 - band) + "";
                    if (dx < 0)
                         {
                        name = "rocket" + (1 + band) + "_lv";
                        speed[0] =  (-speed[0]);
                    } 
                    else if (dy < 0) {
                        name = "rocket" + (1 + band) + "";
                        speed[1] =  (-speed[1]);
                    }
                }
                aimed = true;
                break;
            }
        }
        // Placement is the same as in the straight case. The name check guards against a band that
        // set no image name.
        if (aimed) {
            for (int i = 0; i < enemyMissiles.length; i++) {
                if (enemyMissiles[i] == null && name != null) {
                    enemyMissiles[i]  = new Sprite(x, y,
                                                              speed[0] << 1,
                                                              speed[1] << 1, 1,50, 50, name, 0);
                    
                    ufos[ufoIndex].timer  = 0;
                    return true;
                }
            }
        }
        // Reached when the slope fits no band or the missile slot is taken. The caller then
        // retries on the next step.
        return false;
    }

    /**
     * Draws the player, every running explosion, an optional centre message and the HUD with score
     * and lives. paint calls it last, so these appear on top of the background and sprites.
     */
    private static void drawMessage(String message) {
        // Player.renderWrapped is called first, so the effects and HUD are drawn over it.
        Player.renderWrapped();
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                Wave wave = effects[i];
                // An effect is freed only when its blast, sparks and fragments have all stopped
                // playing.
                boolean blastDone   = true;
                boolean sparksDone   = true;
                boolean fragmentsDone   = true;
                if (wave.blast != null && wave.blast.playing) {
                    wave.blast.draw(wave.originX,
                                                       wave.originY);
                    blastDone = false;
                }
                // The first spark's playing flag stands for all three sparks.
                if (wave.sparks[0].playing) {
                    for (int j = 0; j < 3; j++)
                        wave.sparks[j].draw(
                            wave.sparkPositions[j][0],
                            wave.sparkPositions[j][1]);
                    sparksDone = false;
                }
                // The first fragment's playing flag stands for all four fragments.
                if (wave.fragments[0].playing) {
                    for (int k = 0; k < 4; k++) {
                        // Fragment positions are moved here while drawing, so effect speed
                        // follows the paint rate.
                        wave.fragmentPositions[k][0] +=
                            wave.fragmentVelocities[k][0];
                        wave.fragmentPositions[k][1] +=
                            wave.fragmentVelocities[k][1];
                        wave.fragments[k]
                            .draw(
                                wave.fragmentPositions[k][0],
                                wave.fragmentPositions[k][1]);
                    }
                    fragmentsDone = false;
                }
                if (blastDone && sparksDone && fragmentsDone) effects[i] = null;
            }
        }
        // A null message skips the text only. An empty string is still passed to drawText.
        if (message != null)
            BitmapFont.drawText(GameCanvas.graphics, message,
                              GameCanvas.screenWidth >> 1,
                              GameCanvas.screenHeight >> 1,
                              Graphics.BASELINE | Graphics.HCENTER);
        
        // The panel goes under the digits. Small screens use tighter positions: score at x 40 and
        // lives at x 20 on row 4, otherwise 50 and 25 on row 6.
        panel.draw(0, 0);
        if (GameCanvas.smallGraphics) {
            drawNumber("" + score, 40, 4);
            drawNumber("" +  Player.lives,
                                  20, 4);
        } 
        else {
            drawNumber("" + score, 50, 6);
            drawNumber("" +  Player.lives,
                                  25, 6);
        }
    }

    /**
     * Draws each character of digits from the digit strip by clipping one cell wide and shifting
     * the strip left by that cell's offset. Drawing starts digitWidth + 1 to the right of x, and
     * each character moves one cell plus 1 px.
     */
    private static void drawNumber(String digits, int x,
                                     int y) {
        try {
            int offset = 0;
            // For example, with digitWidth 8 and x 50, the first character is clipped at x 59 and
            // the next at x 68.
            for (int i = 0; i < digits.length(); i++) {
                char c = digits.charAt(i);
                // A minus sign uses cell 0, which is offset 0.
                if (c == '-')
                    offset = 0;
                else {
                    // Any other non-digit makes parseInt throw, which stops the drawing of the
                    // rest of the string.
                    int digit = Integer.parseInt( "" + c);
                    offset = digitOffsets[digit];
                }
                // Moving x before the first draw is why the number starts one cell plus 1 px to
                // the right of x.
                x  += digitWidth + 1;
                GameCanvas.graphics.setClip(x, y, digitWidth,
                                                     digitImage.getHeight());
                // Shifting the strip left by the offset puts the wanted cell under the clip. For
                // example, digit 1 with digitWidth 8 shifts 16 px.
                GameCanvas.graphics.drawImage(digitImage, x  - offset, y,
                                              Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception unused) {}
        // The full-screen clip is restored even after an exception, so later drawing is not cut to
        // a digit cell.
        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Tries the resource name with ".jpg" first, then ".png", and returns null when both fail.
     * Every caller must therefore handle null.
     */
    static Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage( name + ".jpg");
        } catch (Exception unused) {
            try {
                image = Image.createImage( name + ".png");
            } catch (Exception unused2) {
                System.out.println(
                    "ERROR load image: " +name);
            }
        }
        // A null result is only logged to the console. No exception reaches the caller.
        return image;
    }

    /**
     * Reads the settings record in the order saveRecord writes it: bounds, sound, unlocked
     * picture count, language index. An empty store leaves the current values.
     */
    static void loadRecord() {
        try {
            RecordStore openRecordStore;
            // The store named "c" is opened with create set to true, so a first run gets an empty
            // store and returns early.
            if ((openRecordStore = RecordStore.openRecordStore("c", true))
                    .getNumRecords() == 0) {
                openRecordStore.closeRecordStore();
                return;
            }
            // Only record 1 is read. saveRecord adds it on the first save and overwrites it later.
            byte[] record = openRecordStore.getRecord(1);
            openRecordStore.closeRecordStore();
            ByteArrayInputStream byteArrayInputStream =
                new ByteArrayInputStream(record);
            DataInputStream dataInputStream =
                new DataInputStream(
                    byteArrayInputStream);
            // A short or failing read stops at that field. Fields read before it keep their new
            // values and the rest keep their old ones.
            boundsEnabled = dataInputStream.readBoolean();
            SoundManager.enabled =
                dataInputStream.readBoolean();
            unlockedPictures  = dataInputStream.readInt();
            Strings.languageIndex   = dataInputStream.readInt();
        } catch (Exception unused) {}
    }

    /**
     * Writes bounds, sound, unlocked picture count and language index, in that order: two one-byte
     * booleans and two four-byte ints, 10 bytes in all. loadRecord reads the same order.
     */
    static void saveRecord() {
        RecordStore openRecordStore = null;
        try {
            openRecordStore =
                RecordStore.openRecordStore("c", true);
            ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream();
            DataOutputStream dataOutputStream =
                new DataOutputStream(
                    byteArrayOutputStream);
            dataOutputStream.writeBoolean(boundsEnabled);
            dataOutputStream.writeBoolean(
                SoundManager.enabled);
            dataOutputStream.writeInt(unlockedPictures);
            dataOutputStream.writeInt(
                Strings.languageIndex);
            // The bytes are taken before the stream is closed. Closing a DataOutputStream over a
            // ByteArrayOutputStream does not change them.
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            
            dataOutputStream.close();
            
            // The first save adds record 1. Every later save overwrites it, so the store holds a
            // single settings record.
            if (openRecordStore.getNumRecords() == 0) {
                
                openRecordStore.addRecord(byteArray, 0,
                                                 byteArray.length);
            } 
            else {
                // Overwrites record 1 in place with the new settings bytes.
                openRecordStore.setRecord(1, byteArray, 0,
                                          byteArray.length);
            }
            
            openRecordStore.closeRecordStore();
        } catch (Exception unused) {
            // A failed write, such as a full store, still closes the store.
            try {
                openRecordStore.closeRecordStore();
            } catch (Exception ignored) {}
        }
    }

    /**
     * The intro is played with a loop count of -1 and effects with 1. Any exception is swallowed,
     * so a failed or released player never stops the game.
     */
    private static void playSound(int slot, int loopCount) {
        try {
            soundPlayer.play(slot, loopCount);
        } catch (Exception unused) {}
    }

    /**
     * Exceptions are swallowed here too, so it can be called after release or while nothing is
     * playing.
     */
    private static void stopSound() {
        try {
            soundPlayer.stop();
        } catch (Exception unused) {}
    }

    /**
     * Starts an explosion at (x, y) in the first free slot. When all 20 slots are busy the
     * explosion is dropped.
     */
    private static void addEffect(int x, int y) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] == null) {
                effects[i] = new Wave(x, y);
                return;
            }
        }
    }
}
