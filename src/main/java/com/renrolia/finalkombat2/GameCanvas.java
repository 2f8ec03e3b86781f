/*
 * Runs the game loop and the single full-screen canvas. run() updates the menu screens (ids below
 * 50) or GameScene about every 33 ms and requests a repaint; paint() renders into a fixed 240x320
 * back buffer and copies it to the screen, rotated when the display is wider than tall. Key and
 * pointer callbacks only set static held flags and pointer fields, which the screens read during
 * their own update. changeScreen swaps screens, reloads level assets, shows a loading spinner and
 * picks music, while hide/show notifications pause music and shift timing. The class also times a
 * network request through requestState and picks the text language from the device locale, all
 * through static state shared with Fighter, GameScene, MainScreen and SoundManager.
 */
package com.renrolia.finalkombat2;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.KitHttpManager;
import unnamed.KitScore;
import unnamed.SaveManager;
import unnamed.SpriteAnimation;
import unnamed.TextLoader;

/**
 * Every field is static and instance is set by the constructor, so only one GameCanvas is
 * expected; the other classes reach it through these fields.
 */
public final class GameCanvas extends Canvas implements KitScore, Runnable {

    /**
     * Every frame is drawn at 240x320 regardless of device size; paint() then copies or rotates
     * this image onto the real canvas.
     */
    private static Image backBuffer;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Tracks whether paint() last saw the expected canvas size, so hideNotify and showNotify are
     * each triggered only once per size change.
     */
    private static boolean wasVisible;
    /**
     * Set by hideNotify and cleared by showNotify; key events are ignored while it is true.
     */
    private static boolean paused;
    public static GameCanvas instance;
    private static boolean ready;
    /**
     * True only when the device reports both pointer and pointer-motion events; the touch timers
     * in run() and the pointer resets run only then.
     */
    public static boolean pointerEnabled;
    public static boolean muted;
    public static int worldIndex;
    public static int level;
    public static int extraBombs;
	public static boolean inputLocked;
    public static int score;
    private static long hiddenAtMillis;
    public static long elapsedMillis;
    public static long startMillis;
    public static int frameCount;
    public static int paintCount;
    private static long lastFrameMillis;
    /**
     * fpsCount counts frames inside the current one-second window measured by fpsWindowMillis, and
     * both reset when the window reaches 1000 ms.
     */
    private static int fpsCount;
    private static long fpsWindowMillis;
    public static String[] texts;
    private static String locale;
    static boolean localeSupported;
    /**
     * needsRedraw, frameSkipCounter and frameSkipLimit decide whether paint() redraws the back
     * buffer or just shows the previous frame again.
     */
    private static boolean needsRedraw;
    private static int frameSkipCounter;
    public static int introElapsed;
	private static int frameSkipLimit;
    public static int introFrames;
    public static boolean renderEveryFrame;
    public static boolean leftKeyActive;
    public static boolean rightKeyActive;
    /**
     * Screens below 50 are driven by menuScreen, and 50 and above by GameScene. 50 is the
     * in-game screen that the pointer and music rules check for.
     */
    public static int screenId;
    /**
     * Starts at -1 so the first changeScreen records no real previous screen; the music rules
     * compare it against 50 and 14.
     */
    public static int previousScreenId;
    /**
     * Milliseconds since the previous loop pass, used to advance the pointer timers and sampled
     * once into introElapsed.
     */
    public static long frameMillis;
    private static long lastTickMillis;
    public static boolean rightHeld;
    public static boolean leftHeld;
    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean fireHeld;
    public static boolean softRightHeld;
    public static boolean softLeftHeld;
    public static boolean upLeftHeld;
    public static boolean upRightHeld;
    public static FadeTransition menuScreen;
    public static int backgroundColor;
    public static boolean touchPressed;
    private MIDlet midlet;
    private static boolean requestPending;
    /**
     * 0 before any request, 1 while waiting, 2 once the data was reported sent, 3 after a timeout
     * or failed send.
     */
    public static int requestState;
    /**
     * Time accumulated by updateRequest while waiting for the HTTP manager to become active; 18000
     * ms ends the wait.
     */
    private static long requestMillis;  
    public static int paintCalls;
    public static boolean transitioning;
    /**
     * 0 means no pointer event, 1 released, 2 pressed, 3 dragged, as set by resetPointer and the
     * three pointer handlers.
     */
    public static byte pointerAction;
    public static boolean pointerDown;
    public static int pointerX;
    public static int pointerY;
    public static int pressX;
    public static int pressY;
    private static int dragCount;
    public static boolean pointerActive;
    /**
     * Both timers are idle at 0; setting one to 1 starts it, and run() then adds frameMillis each
     * pass until its limit.
     */
    private static int releaseTimer;
    private static int idleTimer;
    public static boolean pointerHeld;
    public static boolean keyActive;
    private static Random random;
    private static int spinnerTicks;
    private static int spinnerFrame;
    public static boolean loading;
    private static Image loadingIcon;
	private static Thread loadingThread;
    /**
     * Filled from the Custom-QWERTY application property; at most 12 characters are copied, and
     * unused slots keep the default char value 0.
     */
    private static final char[] customKeys;

    static {
        wasVisible = true;
        paused = false;
        ready = false;
        muted = false;
        inputLocked = false;
        renderEveryFrame = true;
        leftKeyActive = false;
        rightKeyActive = false;
        screenId = 0;
        previousScreenId = -1;
        touchPressed = false;
        pointerAction = 0;
        pointerDown = false;
        dragCount = 0;
        pointerActive = false;
        releaseTimer = 0;
        loading = false;
        customKeys = new char[12];
        int i = 0;
        // Runs at class initialisation, so MidletPBSP.vMidletInstance must already be set before
        // GameCanvas is first used, or this call fails on null.
        final String customProperty = MidletPBSP.vMidletInstance.getAppProperty("Custom-QWERTY");
        if (customProperty != null) {
            while (i < customProperty.length()) {
                if (i >= GameCanvas.customKeys.length) {
                    break;
                }
                GameCanvas.customKeys[i] = customProperty.charAt(i);
                ++i;
            }
        }
    }

    public GameCanvas(final MIDlet midlet) {
        GameCanvas.instance = this;
        Font.getFont(64, 0, 8);
        // Full-screen mode is set before the size is read, so the stored size matches the canvas
        // that paint() later compares against.
        this.setFullScreenMode(true);
        GameCanvas.screenWidth = ((getWidth() > getHeight()) ? getHeight() : getWidth());
        GameCanvas.screenHeight = ((getHeight() > getWidth()) ? getHeight() : getWidth());
        GameCanvas.screenWidth = getWidth();
        GameCanvas.screenHeight = getHeight();
        BitmapFont.loadFonts();
        // On a touch device pointerActive starts false, and on a key-only device it starts true
        // and no pointer timer is ever run.
        if (GameCanvas.pointerEnabled = (this.hasPointerEvents() && this.hasPointerMotionEvents())) {
            GameCanvas.pointerActive = false;
        }
        else {
            GameCanvas.pointerActive = true;
        }
        // The buffer size is fixed, and the drawing, clipping and spinner math below all assume
        // these same 240 and 320 values.
        GameCanvas.backBuffer = Image.createImage(240, 320);
        this.midlet = midlet;
        KitHttpManager.init(this, this.midlet);
        GameCanvas.menuScreen = new MainScreen();
        // Must come after menuScreen is assigned, because changeScreen calls menuScreen.onStart
        // for screen 0; with screenId still 0, no loading spinner is started.
        changeScreen(0, true);
        System.out.println("SIZE_DIV:3 para 280");
        System.out.println("SIZE_MULT:6 para 280");
    }

    /**
     * Ends any wait, and moves only the initial state 0 to 1; a recorded success (2) or failure
     * (3) is kept.
     */
    public static void resetRequest() {
        GameCanvas.requestPending = false;
        if (GameCanvas.requestState == 0) {
            GameCanvas.requestState = 1;
        }
    }

    /**
     * Starts the wait only if none is pending and nothing was sent yet. An active manager connects
     * first.
     */
    public static void startRequest() { 
        if (!GameCanvas.requestPending && GameCanvas.requestState != 2) {
            GameCanvas.requestMillis = 0L; 
            GameCanvas.requestPending = true; 
            // Back to 1, so a failure (3) left by an earlier try does not answer this one at once.
            GameCanvas.requestState = 1;

            if (KitHttpManager.isActive()) {
                KitHttpManager.connect();
            }
            
        }
    }

    /**
     * Called with the elapsed milliseconds; it only counts time until the manager is active, then
     * decides the result on that same call. With 33 ms steps, an inactive manager times out after
     * 546 calls (546 x 33 = 18018).
     */
    public static void updateRequest(final long n) {
        if (GameCanvas.requestPending) {
            if (GameCanvas.requestMillis < 18000L && !KitHttpManager.isActive()) {
                GameCanvas.requestMillis += n;
                return;
            }
            // The timeout is checked first, so reaching 18000 ms reports failure even if the
            // manager has just become active.
            if (GameCanvas.requestMillis >= 18000L) {
                System.out.println("Tiempo excedido...La API sigue intentado obtener respuesta: " + GameCanvas.frameCount);
                GameCanvas.requestState = 3;
            }
            else if (KitHttpManager.isReady()) {
                System.out.println("Datos enviados con éxito: " + GameCanvas.frameCount);
                if (GameCanvas.requestState != 2) {
                    GameCanvas.requestState = 2;
                }
            }
            else {
                System.out.println("Datos NO enviados con éxito: " + GameCanvas.frameCount);
                GameCanvas.requestState = 3;
            }
            GameCanvas.requestPending = false;
        }
    }


    /**
     * Endless loop on its own thread: it updates the current screen, music and touch timers, asks
     * for a repaint, chooses whether the next paint redraws, then waits until 33 ms have passed
     * since the previous frame.
     */
    @Override
    public final void run() {
        GameCanvas.startMillis = System.currentTimeMillis();
        GameCanvas.backgroundColor = 69906;
        while (true) {
            // Both values come from the same lastTickMillis, so frameMillis is exactly the gap
            // between two loop starts.
            GameCanvas.frameMillis = System.currentTimeMillis() - GameCanvas.lastTickMillis;
            GameCanvas.lastTickMillis = System.currentTimeMillis();
            GameCanvas.elapsedMillis = GameCanvas.frameMillis;
            SpriteAnimation.setTime(GameCanvas.startMillis = GameCanvas.lastTickMillis);

            try {
                if (screenId < 50) {
                    GameCanvas.menuScreen.onUpdate(screenId); 
                }
                else {
                    GameScene.update(screenId);
                }
                SoundManager.updateMusic();
                if (GameCanvas.pointerEnabled) {
                    if (screenId != 50) {
                        // Off the game screen, a release starts releaseTimer; once more than 200
                        // ms have accumulated, the pointer is marked inactive and the timer stops.
                        if (GameCanvas.releaseTimer > 0 && (GameCanvas.releaseTimer = (int)(GameCanvas.releaseTimer + GameCanvas.frameMillis)) > 200) {
                            GameCanvas.pointerActive = false;
                            GameCanvas.releaseTimer = 0;
                        }
                    }
                    else if (GameCanvas.idleTimer > 0 && (GameCanvas.idleTimer = (int)(GameCanvas.idleTimer + GameCanvas.frameMillis)) > 2000) {
                        GameCanvas.idleTimer = 0;
                        GameCanvas.pointerHeld = false;
                    }
                }
            }
            catch (Exception p0) {}
            this.repaint();
            ++GameCanvas.frameSkipCounter;
            // Redraw every frame until the intro timing is measured, then every other frame
            if (GameCanvas.introElapsed < 50) {
                GameCanvas.frameSkipLimit = 0;
                GameCanvas.needsRedraw = true;
                GameCanvas.frameSkipCounter = 0;
                GameCanvas.renderEveryFrame = true;
            }
            else {
                GameCanvas.frameSkipLimit = 1;
                GameCanvas.renderEveryFrame = false;
            }
            // With limit 1 the counter must reach 2 before a redraw, so a measured intro time of
            // 60 ms gives a redraw every second pass, while 40 ms keeps every pass redrawn.
            if (GameCanvas.frameSkipCounter > GameCanvas.frameSkipLimit) {
                GameCanvas.needsRedraw = true;
                GameCanvas.frameSkipCounter = 0;
            }
            // Busy-waits with yields, capping the loop at about 30 passes per second; a slower
            // update or paint simply runs longer than 33 ms.
            while (System.currentTimeMillis() - GameCanvas.lastFrameMillis < 33L) {
                Thread.yield();
            }
            // The gap since the last frame is added before the check, so the pass that pushes the
            // window to 1000 ms or more resets both counters instead of counting.
            if ((GameCanvas.fpsWindowMillis += System.currentTimeMillis() - GameCanvas.lastFrameMillis) < 1000L) {
                ++GameCanvas.fpsCount;
            }
            else {
                GameCanvas.fpsWindowMillis = 0L;
                GameCanvas.fpsCount = 0;
            }
            GameCanvas.lastFrameMillis = System.currentTimeMillis();
            ++GameCanvas.frameCount;
        }
    }

    /**
     * Draws the game into the back buffer only when needsRedraw is set and no loading or
     * transition is in progress, then always shows the buffer, and finally overlays the loading
     * spinner.
     */
    @Override
    public final void paint(final Graphics graphics) {
        Graphics backBufferGraphics = graphics;
        ++GameCanvas.paintCalls;
        // Screen size changed (e.g. rotated): draw a pause indicator and pause the game
        if (GameCanvas.screenWidth != getWidth() || GameCanvas.screenHeight != getHeight()) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(255, 0, 0);
            graphics.fillRoundRect(getWidth() - getHeight() >> 1, 0, getHeight(), getHeight(), 360, 360);
            graphics.setColor(255, 255, 255);
            graphics.fillRect((getWidth() >> 1) - (getWidth() >> 2), (getHeight() >> 1) - (getHeight() >> 3), getWidth() >> 1, getHeight() >> 2);
            // hideNotify is called directly once, and wasVisible flips so later paints at the
            // wrong size do not pause again.
            if (GameCanvas.wasVisible) {
                this.hideNotify();
                GameCanvas.wasVisible = !GameCanvas.wasVisible;
            }
            return;
        }
        // The first paint back at the stored size resumes through showNotify, which restores music
        // and clears key flags.
        if (!GameCanvas.wasVisible) {
            this.showNotify();
            GameCanvas.wasVisible = !GameCanvas.wasVisible;
        }
        // While loading or transitioning the buffer is left as is, so the screen keeps showing the
        // last finished frame.
        if (!GameCanvas.loading && !GameCanvas.transitioning) {
            backBufferGraphics = GameCanvas.backBuffer.getGraphics();
            if (GameCanvas.needsRedraw) {
                backBufferGraphics.setClip(0, 0, 240, 320);
                ++GameCanvas.paintCount;
                if (GameCanvas.screenId < 50) {
                    try {
                        GameCanvas.menuScreen.paint(backBufferGraphics, GameCanvas.screenId);
                    }
                    catch (Exception p1) {}
                }
                else {
                    
                    try {
                        if (GameScene.mapReady) {
                            GameScene.paint(backBufferGraphics, GameCanvas.screenId);
                        } 
                    }
                    catch (Exception p2) {}
                    // After more than 20 game-screen redraws, one frameMillis sample becomes
                    // introElapsed, which run() uses to choose the redraw rate; the counter stops
                    // growing at 100.
                    if (GameCanvas.introFrames > 20 && GameCanvas.introElapsed == 0) {
                        GameCanvas.introElapsed = (int)GameCanvas.frameMillis;
                    }
                    else if (GameCanvas.introFrames < 100) { 
                    	GameCanvas.introFrames++;
                    } 
                }
                backBufferGraphics.setColor(255, 255, 255);
                GameCanvas.needsRedraw = false;
            }
        }
        // In MIDP drawRegion transform 6 is a 270-degree rotation, which turns the portrait buffer
        // to fill a landscape canvas.
        if (getWidth() > getHeight()) {
            graphics.drawRegion(GameCanvas.backBuffer, 0, 0, 240, 320, 6, 0, 0, 0);
        }
        else {
            graphics.drawRegion(GameCanvas.backBuffer, 0, 0, 240, 320, 0, 0, 0, 0);
        }
        if (GameCanvas.loading) {
            // The buffer branch is skipped while loading, so this is still the canvas Graphics and
            // the spinner is drawn straight onto the screen over the copied frame.
            final Graphics graphics2 = backBufferGraphics;

            if (GameCanvas.loadingIcon == null) {
                try {
                    GameCanvas.loadingIcon = Image.createImage("/clock.png");
                }
                catch (IOException p3) {
                    System.out.println("No se encuentra ninguna imagen de rejoj de carga");
                    p3.printStackTrace();
                }
            }
            final int width2 = GameCanvas.loadingIcon.getWidth();
            // The icon holds four spinner frames stacked vertically. For a 32x128 icon each frame
            // is 32 high, the clip is 32x32 at (104,144), and frame 2 is drawn at y = 144 - 64 =
            // 80 so that only it shows.
            final int n2 = GameCanvas.loadingIcon.getHeight() / 4;
            final int n3 = 240 >> 1;
            final int n4 = 320 >> 1;
            graphics2.setClip(n3 - (width2 >> 1), n4 - (n2 >> 1), width2, n2);
            if (GameCanvas.spinnerTicks % 8 == 0) {
                GameCanvas.spinnerFrame = (GameCanvas.spinnerFrame + 1) % 4;
            }
            graphics2.drawImage(GameCanvas.loadingIcon, n3 - (width2 >> 1), n4 - (n2 >> 1) - n2 * GameCanvas.spinnerFrame, 0);
        }
    }

    /**
     * Also ends Fighter's attack hold, so no movement or attack keeps going across a screen change
     * or a return from hiding.
     */
    public static void clearKeyFlags() {
        GameCanvas.fireHeld = false;
        GameCanvas.upHeld = false;
        GameCanvas.downHeld = false;
        GameCanvas.leftHeld = false;
        GameCanvas.rightHeld = false;
        GameCanvas.softLeftHeld = false;
        GameCanvas.softRightHeld = false;
        GameCanvas.upLeftHeld = false;
        GameCanvas.upRightHeld = false;
        Fighter.attackHeld = false;
    }

    /**
     * Switches to screen n, releasing temporary level assets first when b is true. transitioning
     * stays true for the whole switch, so key and pointer handlers ignore input until the new
     * screen is set up.
     */
    public static void changeScreen(final int n, final boolean b) {
        GameCanvas.transitioning = true;
        clearKeyFlags();
        resetPointer();
        // The loading spinner is shown only when leaving a screen other than 0; the constructor's
        // first call starts from 0 and so shows none.
        if (GameCanvas.screenId != 0) {
            GameCanvas.loading = true;
            GameCanvas.spinnerTicks = 0;
            GameCanvas.spinnerFrame = 0;
            (GameCanvas.loadingThread = new LoadingThread()).start();
        }
        // The old id is saved before the new one is stored, because the music rules below depend
        // on where the switch came from.
        GameCanvas.previousScreenId = GameCanvas.screenId;
        GameCanvas.screenId = n;
        if (b) {
            LevelAssets.releaseTemporaries();
        }
        LevelAssets.loadLevel();
        if (GameCanvas.screenId < 50) {
            GameCanvas.menuScreen.onStart(GameCanvas.screenId);
        }
        else {
            // paint() skips GameScene.paint while mapReady is false, so the level is not drawn
            // before it is ready.
            GameScene.mapReady = false;
            GameScene.enterLevel(GameCanvas.screenId);
        }
        if (GameCanvas.loading) {
            GameCanvas.loading = false;
            GameCanvas.loadingThread = null;
        }
        try {
            switch (GameCanvas.screenId) {
                // Screens 0 and 2 to 13 loop track 0, stopping the game music first when coming
                // from screen 50; ids 1, 14 and any others leave the music unchanged.
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: {
                    if (GameCanvas.previousScreenId == 50) {
                        SoundManager.stopMusic();
                    }
                    SoundManager.playMusic((byte)0, true, 0);
                    break;
                }
                case 50: {
                    // Entering the game from a menu stops the menu music, and levels 3, 7, 11 and
                    // 15 get track 4 while the rest get track 1; level 7 gives 4 and level 8 gives
                    // 1.
                    if (GameCanvas.previousScreenId < 50 && GameCanvas.previousScreenId != 14) {
                        SoundManager.stopMusic();
                        if (GameCanvas.level == 3 || GameCanvas.level == 7 || GameCanvas.level == 11 || GameCanvas.level == 15) {
                            SoundManager.playMusic((byte)4, true, 0);
                        }
                        else {
                            SoundManager.playMusic((byte)1, true, 0);
                        }
                    }
                    // Coming from screen 14 starts the level track without stopping first, and a
                    // switch from 50 to 50 changes no music.
                    if (GameCanvas.previousScreenId == 14) {
                        if (GameCanvas.level == 3 || GameCanvas.level == 7 || GameCanvas.level == 11 || GameCanvas.level == 15) {
                            SoundManager.playMusic((byte)4, true, 0);
                        }
                        else {
                            SoundManager.playMusic((byte)1, true, 0);
                        }
                    }
                    break;
                }
            }
        }
        catch (Exception p1) {
            System.out.println("Error reproduciendo canción");
        }
        // Starts idleTimer, so on screen 50 pointerHeld is cleared about 2 s after the switch
        // unless a new press arrives.
        if (GameCanvas.pointerEnabled) {
            GameCanvas.pointerActive = false;
            GameCanvas.idleTimer = 1;
        }
        // Language 5, which detectLocale picks for an ar locale, starts the offsets at
        // boxCapWidth, and every other language starts at 240 minus it, the far edge of the
        // buffer.
        if (Globals.language != 5) {
            for (int i = 0; i < MainScreen.scrollOffsets.length; ++i) {
                MainScreen.scrollOffsets[i] = 240 - MainScreen.boxCapWidth;
            }
        }
        else {
            for (int j = 0; j < MainScreen.scrollOffsets.length; ++j) {
                MainScreen.scrollOffsets[j] = MainScreen.boxCapWidth;
            }
        }
        GameCanvas.transitioning = false;
    }

    /**
     * Maps key codes to held flags that the screens read in their update. Each digit key shares a
     * case with a negative device code that does the same thing, and nothing is recorded while
     * transitioning or paused.
     */
    @Override
    protected final void keyPressed(final int n) {
        if (GameCanvas.transitioning || GameCanvas.paused) {
            return;
        }
        // Each new key press restarts the attack hold, unless a charged blow is in progress.
        if (!Fighter.chargedBlow) 
    	{
    		Fighter.resetAttackHold();
    	}
        GameCanvas.pointerHeld = false;
        GameCanvas.keyActive = true;
        // Pressing a key on a touch device drops any pointer state and makes sure a menu item is
        // selected, so key navigation starts at item 0 instead of at no item.
        if (GameCanvas.pointerEnabled) {
            resetPointer();
            GameCanvas.touchPressed = false;
            if (MainScreen.menuSelection < 0) {
                MainScreen.menuSelection = 0;
            }
        }
        switch (n) {
            case -1:
            case 50: {
                // While Fighter.switchedSide is set, up cancels any horizontal movement.
                if (Fighter.switchedSide) {
                    GameCanvas.leftHeld = false;
                    GameCanvas.rightHeld = false;
                }
                GameCanvas.upHeld = true;
                break;
            }
            case -5:
            case 53: {
                GameCanvas.fireHeld = true;
                break;
            }
            case -2:
            case 56: {
                GameCanvas.downHeld = true;
                break;
            }
            case -3:
            case 52: {
                // Left and right exclude each other: pressing one clears the other, and also sets
                // the matching Fighter lock.
                GameCanvas.leftHeld = true;
                Fighter.lockLeft = true;
                GameCanvas.leftKeyActive = true;
                GameCanvas.rightHeld = false;
                break;
            }
            case -4:
            case 54: {
                GameCanvas.rightHeld = true;
                Fighter.lockRight = true;
                GameCanvas.rightKeyActive = true;
                GameCanvas.leftHeld = false;
                break;
            }
            case -6: {
                // Soft keys are ignored while loading, and a key that is already held is not set
                // again.
                if (!GameCanvas.loading && !GameCanvas.softLeftHeld) {
                    GameCanvas.softLeftHeld = true;
                }
                break;
            }
            case -7: {
                if (!GameCanvas.loading && !GameCanvas.softRightHeld) {
                    GameCanvas.softRightHeld = true;
                }
                break;
            }
            // Key 1 is up-left, and it clears both direction locks. With switchedSide or in the
            // air it becomes a plain left press, so upLeftHeld is dropped again.
            case 49: {
                GameCanvas.upLeftHeld = true;
                GameCanvas.upRightHeld = false;
                Fighter.lockLeft = false;
                Fighter.lockRight = false;
                if (Fighter.switchedSide) {
                    GameCanvas.leftHeld = true;
                    GameCanvas.rightHeld = false;
                    GameCanvas.upLeftHeld = false;
                }
                if (Fighter.inAir) {
                    GameCanvas.leftHeld = true;
                    GameCanvas.upLeftHeld = false;
                }
                break;
            }
            case 51: {
                GameCanvas.upRightHeld = true;
                GameCanvas.upLeftHeld = false;
                Fighter.lockRight = false;
                Fighter.lockLeft = false;
                if (Fighter.switchedSide) {
                    GameCanvas.rightHeld = true;
                    GameCanvas.leftHeld = false;
                    GameCanvas.upRightHeld = false;
                }
                if (Fighter.inAir) {
                    GameCanvas.rightHeld = true;
                    GameCanvas.upRightHeld = false;
                }
                break;
            }
            case 55: {
                GameCanvas.upLeftHeld = false;
                GameCanvas.upRightHeld = false;
                break;
            }
            case 57: {
                GameCanvas.upLeftHeld = false;
                GameCanvas.upRightHeld = false;
                break;
            }
            default: {}
        }
    }

    /**
     * Clears the flag that matches the released key; like keyPressed, it does nothing while
     * transitioning or paused.
     */
    @Override
    protected final void keyReleased(final int n) {
        if (GameCanvas.transitioning || GameCanvas.paused) {
            return;
        }
        // Any key release ends an attack hold.
        Fighter.attackHeld = false;
        switch (n) {
            case -1:
            case 50: {
                GameCanvas.upHeld = false;
                break;
            }
            case -4:
            case 54: {
                GameCanvas.rightHeld = false;
                Fighter.lockRight = false;
                GameCanvas.rightKeyActive = false;
                break;
            }
            case -3:
            case 52: {
                GameCanvas.leftHeld = false;
                Fighter.lockLeft = false;
                GameCanvas.leftKeyActive = false;
                break;
            }
            case -5:
            case 53: {
                GameCanvas.fireHeld = false;
                break;
            }
            case -2:
            case 56: {
                GameCanvas.downHeld = false;
                break;
            }
            case -6: {
                GameCanvas.softLeftHeld = false;
                break;
            }
            case -7: {
                GameCanvas.softRightHeld = false;
                break;
            }
            // Releasing key 1 or 3 clears both horizontal flags, because the press may have turned
            // into a left or a right move.
            case 49: {
                GameCanvas.leftHeld = false;
                GameCanvas.rightHeld = false;
                GameCanvas.leftHeld = false;
                GameCanvas.rightHeld = false;
                GameCanvas.upLeftHeld = false;
                break;
            }
            // Keys 7 and 9 set no flag on press, so their release has nothing to clear.
            case 55: {
                break;
            }
            case 51: {
                GameCanvas.leftHeld = false;
                GameCanvas.rightHeld = false;
                GameCanvas.rightHeld = false;
                GameCanvas.leftHeld = false;
                GameCanvas.upRightHeld = false;
                break;
            }
            case 57: {
                break;
            }
            default: {}
        }
    }

    /**
     * Left empty, so held keys act only through the press and release flags.
     */
    @Override
    protected final void keyRepeated(final int n) {
    }

    /**
     * -1 marks no position, and pointerAction 0 means no pending pointer event for the screens to
     * handle.
     */
    public static void resetPointer() {
        GameCanvas.pressX = -1;
        GameCanvas.pressY = -1;
        GameCanvas.pointerX = -1;
        GameCanvas.pointerY = -1;
        GameCanvas.pointerDown = false;
        GameCanvas.dragCount = 0;
        GameCanvas.pointerAction = 0;
    }

    /**
     * Unlike the key handlers, pointer events are dropped only while transitioning and not paused.
     * Each drag updates the position, counts the drag, and on screen 50 feeds GameScene's touch
     * controls.
     */
    @Override
    protected final void pointerDragged(final int pointerX, final int pointerY) {
        if (GameCanvas.transitioning && !GameCanvas.paused) {
            return;
        }
        GameCanvas.pointerHeld = true;
        GameCanvas.pointerDown = true;
        GameCanvas.pointerX = pointerX;
        GameCanvas.pointerY = pointerY;
        GameCanvas.pointerAction = 3;
        ++GameCanvas.dragCount;
        if (GameCanvas.screenId == 50) {
            GameScene.updateTouchInput();
        }
        GameCanvas.pointerActive = true;
    }

    /**
     * Records a press as both the start point and the current point, marks the pointer active, and
     * stops the idle timer.
     */
    @Override
    protected final void pointerPressed(final int n, final int n2) {
        if (GameCanvas.transitioning && !GameCanvas.paused) {
            return;
        }
        GameCanvas.touchPressed = true;
        GameCanvas.pointerHeld = true;
        GameCanvas.pointerDown = true;
        GameCanvas.pressX = n;
        GameCanvas.pressY = n2;
        GameCanvas.pointerX = GameCanvas.pressX;
        GameCanvas.pointerY = GameCanvas.pressY;
        GameCanvas.pointerAction = 2;
        if (GameCanvas.screenId == 50) {
            GameScene.updateTouchInput();
            // pointerX is written again after GameScene.updateTouchInput, so whatever that call
            // leaves there, the raw press x remains.
            GameCanvas.pointerX = n;
        }
        GameCanvas.pointerActive = true;
        GameCanvas.idleTimer = 0;
    }

    /**
     * The position is not updated, so the last press or drag point stays in pointerX and pointerY
     * for the screens to read.
     */
    @Override
    protected final void pointerReleased(final int pointerX, final int pointerY) {
        if (GameCanvas.transitioning && !GameCanvas.paused) {
            return;
        }
        GameCanvas.touchPressed = true;
        GameCanvas.pointerDown = false;
        GameCanvas.pointerAction = 1;
        if (GameCanvas.screenId == 50) {
            GameScene.updateTouchInput();
        }
        // Starts both countdowns in run(): on screen 50 the 2 s idle timer, elsewhere the 200 ms
        // timer that deactivates the pointer.
        GameCanvas.idleTimer = 1;
        GameCanvas.releaseTimer = 1;
    }

    @Override
    public final void hideNotify() {
        // The hide time lets showNotify shift startMillis forward by the time spent hidden.
        GameCanvas.hiddenAtMillis = System.currentTimeMillis();
        GameCanvas.elapsedMillis = 0L;
        GameCanvas.paused = true;
        // In an undecided fight on screen 50, GameScene.pauseGame is also called. Music
        // pauses in every case.
        if (GameCanvas.screenId == 50 && !Fighter.isDefeated() && !GameScene.showingResult) {
            SoundManager.pauseMusic();
            GameScene.pauseGame();
        }
        else {
            SoundManager.pauseMusic();
        }
    }

    /**
     * Undoes hideNotify. Screen 14 keeps its music paused on return.
     */
    @Override
    public final void showNotify() {
        final long currentTimeMillis = System.currentTimeMillis();
        GameCanvas.startMillis += currentTimeMillis - GameCanvas.hiddenAtMillis;
        GameCanvas.elapsedMillis = 0L;
        GameCanvas.paused = false;
        if (GameCanvas.screenId != 14) {
            SoundManager.resumeMusic();
        }
        // keyReleased ignores events while paused, so a key let go while hidden would otherwise
        // stay held.
        clearKeyFlags();
    }

    /**
     * Sets Globals.language from the first two characters of microedition.locale; for example
     * pt-BR gives pt and language 2.
     */
    public static void detectLocale() {
        GameCanvas.locale = System.getProperty("microedition.locale");
        // A missing or too-short locale leaves Globals.language and localeSupported unchanged.
        if (GameCanvas.locale == null || GameCanvas.locale.length() < 2){
           return;
        }
        if ("en".equals(GameCanvas.locale.substring(0, 2))) {
            Globals.language = 0;
            System.out.println("0" + GameCanvas.locale);
            GameCanvas.localeSupported = true;
        } 
        else if ("es".equals(GameCanvas.locale.substring(0, 2))) {  
             Globals.language = 1;
             System.out.println("1" + GameCanvas.locale);
             GameCanvas.localeSupported = true;   
        } 
        else if ("pt".equals(GameCanvas.locale.substring(0, 2))) {
             Globals.language = 2; 
             System.out.println("2" + GameCanvas.locale);  
             GameCanvas.localeSupported = true;        
        } 
        else if ("bn".equals(GameCanvas.locale.substring(0, 2))) {
             Globals.language = 3;   
             System.out.println("3" + GameCanvas.locale);
             GameCanvas.localeSupported = true;
        }
        else if ("ar".equals(GameCanvas.locale.substring(0, 2))) {
             Globals.language = 5;    
             System.out.println("4" + GameCanvas.locale);
             GameCanvas.localeSupported = true;
        }  
        else if ("ru".equals(GameCanvas.locale.substring(0, 2))) {
             Globals.language = 4;    
             System.out.println("5" + GameCanvas.locale);
             GameCanvas.localeSupported = true; 
        } 
        else { 
	        // Any other language falls back to 0 and records that the locale is not supported.
	        Globals.language = 0; 
	        System.out.println("El teléfono no tiene idioma " + GameCanvas.locale);
	        GameCanvas.localeSupported = false; 
        	} 
    }

    /**
     * Run after detectLocale so the texts match the detected language; when saved data exists,
     * texts is left as it is.
     */
    public static void loadStrings() {  
            if (!SaveManager.hasSavedData) {
                GameCanvas.texts = TextLoader.loadTexts(Globals.language);
            } 
    }

    /**
     * Returns a value from 0 to 3 whatever the argument, creating the Random on first use.
     */
    public static int randomIndex(final int b) {
        if (GameCanvas.random == null) {
            GameCanvas.random = new Random();
        }
        try {
            // Math.abs(Integer.MIN_VALUE) stays negative, but that value modulo 4 is 0, so the
            // result still falls in 0 to 3.
            return Math.abs(GameCanvas.random.nextInt()) % 4;
        }
        catch (Exception p0) {
            p0.printStackTrace();
            return 0;
        }
    }

    /**
     * True when the remainder by 2 is not 1, so 4 gives true and 7 gives false.
     */
    public static boolean isEven(final int n) {
        return n % 2 != 1;
    }

    /**
     * Advances the spinner clock and paints at once through serviceRepaints; paint() moves to the
     * next spinner frame whenever the tick count is a multiple of 8.
     */
    public static void requestRedraw() {
        ++GameCanvas.spinnerTicks;
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
    }
}
