/*
 * Drives the front-end menus as one state machine: each branch of onLoad, onStart, onUpdate and
 * paint handles one screen id, and a screen is left only by a GameCanvas.changeScreen call or by
 * quitting. Input arrives as GameCanvas key flags such as fireHeld or leftHeld, and each branch
 * clears a flag once it has acted on it; taps are turned into those same flags by the small handle
 * methods and by checkTouchRegion during paint. Progress is read from and written to GameScene
 * fields and SaveManager slots 1 and 2. Several selections and all images are static, so they
 * persist across instances until onRelease drops the images.
 */
package com.renrolia.finalkombat2;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.RainEffect;
import unnamed.SaveManager;
import unnamed.TextLoader;

/**
 * Runs the menu screens by numeric id: the ids listed under menuSelection, plus 15 (a message
 * closed by any press) and 40 (a text screen with both soft keys). onLoad loads a screen's images,
 * onStart resets its state on entry, onUpdate reads input once per frame and picks the next screen,
 * and paint draws it. Images and several selections are static, so they outlive any one instance
 * until onRelease clears them. Layout assumes a fixed 240 x 320 screen, and many coordinates use
 * 120 and 160 directly as its centre.
 */
public final class MainScreen extends FadeTransition {
    /**
     * Set to 240 by the constructor, but much of the layout uses the literal 240 instead, so this
     * field and those literals have to agree for the soft-key tap zones to line up with what is
     * drawn.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * World chosen on the map picker, 0 to 3. It is static, so it survives new instances, and
     * onLoad(13), onStart(13) and paintPhaseMap all read it to pick phase images, unlock
     * thresholds and bomb slots, which is why it must be set before screen 13 is loaded.
     */
    private static int selectedWorld = 0;
    /**
     * Set by the quit row of the pause menu. While it is true, screen 14 paints the confirmation
     * text instead of the rows, and onUpdate reads only the two soft keys: left confirms leaving
     * the level, right cancels.
     */
    private boolean confirmingQuit = false;
    /**
     * True once the about screen's hidden key sequence ends with left; paint(8) then shows the
     * three credit pages instead of the version block. Back clears it together with the sequence
     * and the page.
     */
    private static boolean showingCredits = false;
    /**
     * Credit page shown while showingCredits is set, clamped to 0, 1 and 2 by onUpdate(8); paint
     * treats every value other than 0 and 1 as the last page.
     */
    private int creditsPage = 0;
    private int scrollOffset = 0;
    /**
     * Font index passed to BitmapFont for menu labels and the numbers on the phase map; the title
     * bar, version block and credits pass font 0 directly instead.
     */
    private int fontId = 1;
    /**
     * True while the new-game screen asks to confirm erasing progress. onStart(10) clears it, and
     * the right soft key clears it again, which returns the screen to its row choice without
     * leaving.
     */
    private boolean confirmPending = false;

    /**
     * Shared rain animation, built with the argument 30 on the first entry to a screen below 11
     * and reused after that. onUpdate advances it and drawBackground paints it, each only while
     * its active flag is set.
     */
    private static RainEffect rainEffect;
    /**
     * Screen id recorded by onStart for most screens; the end of onUpdate reads it to keep the
     * touch soft-key zones off screens 2 and 3.
     */
    private int currentScreen;
    /**
     * Row, world, phase or language index of the current screen. It is public and static because
     * checkTouchRegion, called from paint, writes it; drawMenuItems sets it to -2 while a touch
     * has not yet landed on a row.
     */
    public static int menuSelection = -1;
    /*
        0 = intro
        2 = asksound menu
        3 = subscreen (a través de MenuScreen)
        4 = main menu
        5 = option menu
        6 = exit menu
        7 = language menu
        8 = about menu
        9 = how to play menu
        10 = ask save menu
        11 = choose char menu
        12 = choose one map menu
        13 = phase map menu
        14 = pause menu
    */
    private static int boardHeight;
    /**
     * Holds one character of GameScene.codeInput while paintPhaseMap decides how to tint a boss;
     * it carries nothing between calls.
     */
    private String scratchText = "";
    /**
     * 1 when the boss of world 3 counts as beaten, in which case paintPhaseMap draws that boss
     * with the green tint instead of grey. The erase path in onUpdate(10) resets it to 0 before
     * saving.
     */
    public static int bonusBossBeaten = 0;
    /**
     * MenuScreen shown by screen 3. onStart(3) replaces it with a new one each time, and
     * onUpdate(3) and paint(3) forward to it until releaseIfDone returns true.
     */
    private Screen subScreen;

    /**
     * Intro logo drawn by paint(0) through drawImageWithAlpha, which fades it using the parent's
     * fadeProgress.
     */
    private static Image logoImage;
    /**
     * Background image. The menu screens load the scrolling menu backdrop only while it is null,
     * but onLoad of screens 11, 12 and 13 overwrite it with their own images; if it stays null,
     * drawBackground and paint(11) fall back to a gradient and the map screens to drawGrid.
     */
    private static Image backgroundImage;
    private static Image titleImage;
    /**
     * Highlighted and grey forms of the two character portraits. onLoad(11) derives the grey forms
     * from the highlighted ones with LevelAssets.toGrayscale, so both depend on the highlighted
     * files loading.
     */
    private static Image jaxSelected;
    private static Image jaxGrey;
    private static Image halSelected;
    private static Image halGrey;
    /**
     * Map picker tiles, one highlighted and one plain image per world. onLoad(12) loads the bonus
     * pair from blocked variants when GameCanvas.score is 1, and paint(12) swaps in the
     * highlighted tile only for the selected world.
     */
    private static Image mapOneSelected;
    private static Image mapOne;
    private static Image mapTwoSelected;
    private static Image mapTwo;
    private static Image mapThreeSelected;
    private static Image mapThree;
    private static Image bonusMapSelected;
    private static Image bonusMap;
    /**
     * Phase map decorations loaded by onLoad(13): a logo drawn in the top-left corner and the
     * selected world's line image hung from the top centre.
     */
    private static Image metroLogo;
    private static Image phaseLine;
    /**
     * Right-pointing arrow and its mirrored copy, which serves as the left arrow on every screen
     * with left and right choices; both are reloaded on each entry of the screens that use them.
     */
    private static Image arrowRight;
    private static Image arrowRightFlipped;
    /**
     * Soft key images pinned to the bottom corners. The size of leftButton also defines the touch
     * soft-key zones and the bottom strip that several tap handlers leave out.
     */
    private static Image backButton;
    private static Image leftButton;
    /**
     * Pieces of a menu box: a left cap, its mirror used as the right cap, and a centre tile, each
     * in a lit and an unlit (Off) form. drawBox alternates the two forms to make the highlighted
     * row blink.
     */
    private static Image boxLeft;
    private static Image boxLeftFlipped;
    private static Image boxCenter;
    private static Image boxLeftOff;
    private static Image boxLeftOffFlipped;
    private static Image boxCenterOff;
    /**
     * Right soft key of the main menu, which opens the exit question instead of going back.
     */
    private static Image exitButton;
    private static Image totalBombsIcon;
    /**
     * Tile drawn behind each phase row on the phase map; its width is cached in phaseBoxWidth by
     * onStart(13).
     */
    private static Image phaseBox;
    /**
     * Boss art for phase 3 of the selected world. onLoad(13) derives the grey and green-tinted
     * forms from it and loads the locked form from its own file.
     */
    private static Image bossImage;
    private static Image bossGrey;
    private static Image bossLocked;
    /**
     * Drawn on a locked phase together with the bombTotal threshold needed to unlock it, in place
     * of the bomb board.
     */
    private static Image miniTnt;
    /**
     * Board behind a phase's bomb count; the red version is used while that count is under 4.
     */
    private static Image bombsBoard;
    private static Image bombsRedBoard;
    private static Image charBackground;
    /**
     * Highlight drawn over the selected phase row; its width and height also bound the tap zones
     * in handlePhaseTap.
     */
    private static Image phaseCursor;
    private static Image bossHighlighted;
    /**
     * Set when the language menu is opened from the intro because there is no saved data. It hides
     * the back button, blocks the back key, and sends confirm on to the sound question instead of
     * back to options.
     */
    private boolean firstLanguageChoice = false;
    /**
     * Language restored by back on the language screen. onUpdate(5) records it when the language
     * screen is opened from options, and confirm overwrites it with the chosen language.
     */
    private static int savedLanguage;
    /**
     * Progress through the about screen's hidden key sequence, 0 to 5: right, left, right, left
     * and right advance it, and stage 5 reads up, down and left. Back resets it to 0.
     */
    private static int creditsStep;
    /**
     * Banner flags set by stage 5 of the about sequence. No code here sets them back to false, so
     * once shown they stay on every later visit to the about screen.
     */
    private static boolean showWinBanner;
    private static boolean showGodBanner;
    private int previousWorld = 0;
    /**
     * Outward offset, 0 to 15, added to the right arrow's x and subtracted from the left arrow's,
     * so both arrows drift apart and snap back as advanceArrowBounce cycles it.
     */
    private int arrowBounce = 0;
    /**
     * Width of phaseBox, cached by onStart(13). paintPhaseMap uses half of it as the vertical
     * offset below a locked row's top for the mini TNT and its threshold.
     */
    private int phaseBoxWidth;
    /**
     * Extra height added above and below the inner band of the title bar, so the outer band shows
     * as a 5 px border on both sides.
     */
    private int titleBarPadding = 5;
    /**
     * 1 when phase 0 of the selected world is unlocked, else 0; the next three fields do the same
     * for phases 1 to 3. All four are rebuilt by onStart(13) and read by onUpdate(13) and
     * paintPhaseMap.
     */
    private int phase0Unlocked;
    private int phase1Unlocked;
    private int phase2Unlocked;
    private int phase3Unlocked;
    /**
     * Number of unlocked phases of the selected world. It caps the down key on the phase map,
     * gates the tap rows in handlePhaseTap, and with 0 stops the cursor from being drawn at all.
     */
    private static int unlockedPhaseCount = 0;
    /**
     * bombTotal thresholds for phases 0 to 3 of the selected world.
     */
    private int unlockThreshold0;
    private int unlockThreshold1;
    private int unlockThreshold2;
    private int unlockThreshold3;
    /**
     * Widest box drawBox will draw: the screen width minus both caps, computed on the first
     * drawBox call once boxLeft is loaded. Example: with 16 px caps it is 240 - 32 = 208.
     */
    private static int boxMaxWidth;
    /**
     * Width of one box cap. It is also the inset of the clip rectangle that drawScrollingText
     * uses, so scrolling labels stay between the caps of their box.
     */
    public static int boxCapWidth;
    /**
     * Vertical distance between menu rows. Half of it, 22, offsets the rows of two and four item
     * menus from the centre line, and the pause menu's touch band uses the same half.
     */
    private static int rowSpacing = 45;
    /**
     * Size of one centre tile, cached by onStart once boxCenter has been loaded. drawBox and
     * drawMenuItems tile with the width, and the touch rows use the height.
     */
    private static int boxCenterWidth;
    private static int boxCenterHeight;
    /**
     * Current blink phase of a highlighted box. drawMenuItems flips it when more than
     * blinkIntervalMs has passed since blinkTimestamp, and forces it on while touch input is
     * enabled.
     */
    private static boolean blinkOn = false;
    /**
     * Time of the last blink flip. Both this and the current time are cut to int before
     * subtracting, so only their difference matters.
     */
    private int blinkTimestamp = (int) System.currentTimeMillis();
    private int blinkIntervalMs = 300;
    /**
     * Current x centre of menu row 0; the next four fields are rows 1 to 4. onStart places them
     * 120 px apart off the left edge, and updateRowPositions eases each toward 120, so rows slide
     * in one after another.
     */
    private int rowX0;
    private int rowX1;
    private int rowX2;
    private int rowX3;
    private int rowX4;
    /**
     * Left x of the scrolling menu backdrop. drawBackground lowers it by 1 on each call and puts
     * it back to 0 at -240.
     */
    private int backgroundScroll = 0;
    /**
     * Marquee positions for labels too wide to fit, one per slot. Slot 0 is used by title bars and
     * slots 1 to 5 by menu rows 0 to 4, so each row scrolls on its own.
     */
    public static int[] scrollOffsets = new int[6];
    /**
     * Size of leftButton, cached in onUpdate and used for the touch soft key and swipe zones; 0 until
     * then.
     */
    private static int leftButtonWidth;
    private static int leftButtonHeight;

    /*
     * Serve como constructor de la escena principal. Va ajustando y actualizando las opciones y menús
     */
    public MainScreen() {
        // These two assignments are the only ones to the size fields, which fixes every size-based
        // computation here to a 240 x 320 screen.
        screenWidth = 240;
        screenHeight = 320;
    }

    /*
     * Prepara las variables al iniciar una nueva escena
     */
    @Override
    public final void onStart(int mode) {
        super.onStart(mode);

        // Rows start off screen to the left, each 120 px further out than the one above. Example:
        // rows 0 and 1 start at -60 and -180, so row 1 reaches the centre several frames after row
        // 0.
        rowX0 = -60;
        rowX1 = rowX0 - 120;
        rowX2 = rowX1 - 120;
        rowX3 = rowX2 - 120;
        rowX4 = rowX3 - 120;

        // Rain runs on menu screens 0 to 10 and is switched off from 11 up, which covers the
        // character, map, phase and pause screens and the message screen.
        if (mode < 11) {
            if (rainEffect == null) {
                rainEffect = new RainEffect(30);
            }

            rainEffect.active = true;
        } else {
            if (rainEffect != null) {
                rainEffect.active = false;
            }
        }

        // Cached once, here only, the first time onStart runs after an onLoad has loaded
        // boxCenter; until then drawBox and drawMenuItems read 0 for the tile size.
        if (boxCenterWidth == 0 && boxCenter != null) {
            boxCenterWidth = boxCenter.getWidth();
            boxCenterHeight = boxCenter.getHeight();
        }

        switch (mode) {
            // Intro: loads saved data and the texts before the logo fades in; onUpdate(0) decides
            // what follows once the fade reports it is done.
            case 0:
                // Slot 1 holds the language, which the language menu writes after changing
                // Globals.language. It is loaded before loadStrings so the texts match it. Slot 2,
                // written by the sound, character and erase paths, is loaded afterwards.
                SaveManager.load(1);
                GameCanvas.loadStrings();
                SaveManager.load(2);
                currentScreen = 0;
                return;
            // The sound question opens on row 0, which turns sound off if confirmed.
            case 2:
                currentScreen = 2;
                menuSelection = 0;
                return;
            // Calls GameCanvas.resetRequest, then builds a new MenuScreen and its resources;
            // onUpdate(3) then drives it until its releaseIfDone returns true.
            case 3:
                GameCanvas.resetRequest();
                subScreen = new MenuScreen();
                subScreen.initResources();
                return;
            case 4:
                currentScreen = 4;
                menuSelection = 0;
                return;
            case 5:
                currentScreen = 5;
                menuSelection = 0;
                return;
            case 6:
                currentScreen = 6;
                menuSelection = 0;
                return;
            // The language list opens on the language currently in use, so the first left or right
            // steps away from it, and arrowBounce restarts the arrow pulse.
            case 7:
                currentScreen = 7;
                menuSelection = Globals.language;
                arrowBounce = 0;
                return;
            case 8:
                currentScreen = 8;
                menuSelection = 0;
                return;
            case 9:
                currentScreen = 9;
                menuSelection = 0;

            case 10:
                confirmPending = false;
                currentScreen = 10;
                menuSelection = 0;
            case 11:
                currentScreen = 11;
                menuSelection = 0;
                return;
            case 12:
                currentScreen = 12;
                // A returning player reopens the map picker on the last chosen world. With
                // bombTotal 0 it starts on world 0.
                if (GameScene.bombTotal > 0) {
                    menuSelection = selectedWorld;
                } else {
                    menuSelection = 0;
                }
                arrowBounce = 0;
                return;
            // Phase map entry. It needs selectedWorld and the images of onLoad(13), and it resets
            // the cursor to the first phase on every entry.
            case 13: {
                // Unlock state is rebuilt from scratch on every entry. It compares
                // GameScene.bombTotal, the total drawn beside the bombs icon on this screen, with
                // each phase's threshold for the selected world.
                phase0Unlocked = 0;
                phase1Unlocked = 0;
                phase2Unlocked = 0;
                phase3Unlocked = 0;
                unlockedPhaseCount = 0;

                // Thresholds per world, in phase order. They rise within every world, so unlocked
                // phases always form a leading run, and unlockedPhaseCount - 1 is the last index
                // the cursor can reach. For example, world 1 with bombTotal 13 meets 9 and 12 but
                // not 15, giving a count of 2 and cursor rows 0 and 1.
                switch (selectedWorld) {
                    case 0:
                        unlockThreshold0 = 0;
                        unlockThreshold1 = 2;
                        unlockThreshold2 = 5;
                        unlockThreshold3 = 6;
                        break;
                    case 1:
                        unlockThreshold0 = 9;
                        unlockThreshold1 = 12;
                        unlockThreshold2 = 15;
                        unlockThreshold3 = 16;
                        break;
                    case 2:
                        unlockThreshold0 = 20;
                        unlockThreshold1 = 24;
                        unlockThreshold2 = 29;
                        unlockThreshold3 = 35;
                        break;
                    case 3:
                        unlockThreshold0 = 0;
                        unlockThreshold1 = 15;
                        unlockThreshold2 = 29;
                        unlockThreshold3 = 33;
                        break;
                }

                // World 0 always opens phase 0; the other worlds test phase 0 like the rest, and
                // world 3 also has a threshold of 0 for it, so it opens at once there too.
                if (selectedWorld == 0) {
                    phase0Unlocked = 1;
                    unlockedPhaseCount++;

                    if (GameScene.bombTotal >= unlockThreshold1) {
                        phase1Unlocked = 1;
                        unlockedPhaseCount++;
                    }

                    if (GameScene.bombTotal >= unlockThreshold2) {
                        phase2Unlocked = 1;
                        unlockedPhaseCount++;
                    }

                    if (GameScene.bombTotal >= unlockThreshold3) {
                        phase3Unlocked = 1;
                        unlockedPhaseCount++;
                    }
                } else {
                    if (GameScene.bombTotal >= unlockThreshold0) {
                        phase0Unlocked = 1;
                        unlockedPhaseCount++;
                    }

                    if (GameScene.bombTotal >= unlockThreshold1) {
                        phase1Unlocked = 1;
                        unlockedPhaseCount++;
                    }

                    if (GameScene.bombTotal >= unlockThreshold2) {
                        phase2Unlocked = 1;
                        unlockedPhaseCount++;
                    }

                    if (GameScene.bombTotal >= unlockThreshold3) {
                        phase3Unlocked = 1;
                        unlockedPhaseCount++;
                    }
                }

                currentScreen = 13;
                menuSelection = 0;
                // These sizes come from images loaded by onLoad(13), which must have run first or
                // these calls hit null.
                phaseBoxWidth = phaseBox.getWidth();
                boardHeight = bombsBoard.getHeight();
                return;
            }
            // The pause menu opens on row 0, resume.
            case 14:
                currentScreen = 14;
                menuSelection = 0;
                return;
            // Message screen; the next press in onUpdate(15) stops the music and returns to the
            // main menu.
            case 15:
                currentScreen = 15;
                menuSelection = 0;
                return;
        }
    }

    /*
     * Contiene el bucle principal de las opciones de cada menú
     */
    @Override
    public final void onUpdate(int mode) {
        super.onUpdate(mode);

        // Rain advances once per update by the frame time on any screen where it is active,
        // independent of the screen's own logic.
        if (rainEffect != null && rainEffect.active) {
            rainEffect.update(GameCanvas.frameMillis, 1);
        }

        switch (mode) {
            case 0:
                // When update() returns false the intro ends. With locale support the sound
                // question follows. Without it, and with no saved data, the language menu comes
                // first; firstLanguageChoice then hides its back button and routes its confirm to the
                // sound question.
                if (!update()) {
                    if (GameCanvas.localeSupported) {
                        GameCanvas.changeScreen(2, true);
                    } else {
                        if (!SaveManager.hasSavedData) {
                            GameCanvas.changeScreen(7, true);
                            firstLanguageChoice = true;
                        } else {
                            GameCanvas.changeScreen(2, true);
                        }
                    }
                }
                break;
            // Sound question with two rows: 0 turns sound off and 1 turns it on at volume 2. Up
            // and down clamp to those two rows.
            case 2:
                if (GameCanvas.upHeld) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    }

                    GameCanvas.upHeld = false;
                }

                if (GameCanvas.downHeld) {
                    // The test menuSelection <= 0 allows a single step down from row 0, so two row
                    // menus stop at row 1; screens 5, 6, 10 and 11 use the same test.
                    if (menuSelection <= 0) {
                        menuSelection++;
                    }

                    GameCanvas.downHeld = false;
                }

                if (GameCanvas.fireHeld || GameCanvas.softLeftHeld) {
                    switch (menuSelection) {
                        case 0:
                            SoundManager.soundEnabled = false;
                            SoundManager.volumeIndex = 0;
                            break;
                        case 1:
                            SoundManager.soundEnabled = true;
                            SoundManager.volumeIndex = 2;
                            break;
                    }

                    // Slot 2 is saved right after the sound choice so it holds even if the app is
                    // closed before another save.
                    SaveManager.save(2);

                    // GameCanvas.score 0 sends the player to the MenuScreen sub-screen first; any
                    // other value goes straight to the main menu.
                    if (GameCanvas.score == 0) {
                        GameCanvas.changeScreen(3, true);
                    } else {
                        GameCanvas.changeScreen(4, true);
                    }

                    // Flags are cleared after use so the next update does not act on the same
                    // press again; the left soft key is cleared too because it triggers the same
                    // action as fire.
                    GameCanvas.fireHeld = false;
                    GameCanvas.softLeftHeld = false;
                }

                // Rows keep easing toward the centre on every update while this screen is shown.
                updateRowPositions();
                break;
            // The sub-screen receives the frame time; only its releaseIfDone result lets this
            // class take over again.
            case 3:
                subScreen.update(GameCanvas.frameMillis);
                if (subScreen.releaseIfDone()) {
                    // When the sub-screen reports done, a previousScreenId below 3 falls back to the
                    // main menu; higher values are returned to directly.
                    if (GameCanvas.previousScreenId < 3) {
                        GameCanvas.changeScreen(4, true);
                    } else {
                        GameCanvas.changeScreen(GameCanvas.previousScreenId, true);
                    }
                }
                break;
            // Main menu rows 0 to 3 lead to screens 10, 5, 9 and 8. Down and up clamp between 0
            // and 3, and the right soft key opens the exit question.
            case 4:
                if (GameCanvas.downHeld) {
                    if (menuSelection < 3) {
                        menuSelection++;
                    }

                    GameCanvas.downHeld = false;
                }

                if (GameCanvas.upHeld) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    }

                    GameCanvas.upHeld = false;
                }

                if (GameCanvas.fireHeld) {
                    switch (menuSelection) {
                        case 0:
                            GameCanvas.changeScreen(10, false);
                            break;
                        case 1:
                            GameCanvas.changeScreen(5, false);
                            // With touch the press is marked consumed, so the options screen,
                            // whose tap checks need pointerAction 1, does not read the same tap as
                            // a new one.
                            if (GameCanvas.pointerEnabled) {
                                GameCanvas.pointerAction = 2;
                            }
                            break;
                        case 2:
                            GameCanvas.changeScreen(9, false);
                            break;
                        case 3:
                            GameCanvas.changeScreen(8, false);
                            break;
                    }

                    GameCanvas.fireHeld = false;
                    GameCanvas.softLeftHeld = false;
                }

                if (GameCanvas.softRightHeld) {
                    GameCanvas.changeScreen(6, false);
                    GameCanvas.softRightHeld = false;
                }

                updateRowPositions();
                break;
            // Options: row 0 is volume and row 1 opens the language list. A tap in the upper half
            // selects row 0 and acts as left or right by screen half, so taps change the volume
            // directly.
            case 5:
                if (GameCanvas.touchPressed) {
                    if (GameCanvas.pointerX < 120
                            && GameCanvas.pressY < 160
                            && GameCanvas.pointerY > 0
                            && GameCanvas.pointerAction == 1) {
                        menuSelection = 0;
                        GameCanvas.leftHeld = true;
                        GameCanvas.pointerAction = 2;
                    }

                    if (GameCanvas.pointerX > 120
                            && GameCanvas.pressY < 160
                            && GameCanvas.pointerY > 0
                            && GameCanvas.pointerAction == 1) {
                        menuSelection = 0;
                        GameCanvas.rightHeld = true;
                        GameCanvas.pointerAction = 2;
                    }
                }

                if (GameCanvas.downHeld) {
                    if (menuSelection <= 0) {
                        menuSelection++;
                    }

                    GameCanvas.downHeld = false;
                }

                if (GameCanvas.upHeld) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    }

                    GameCanvas.upHeld = false;
                }

                // Right only changes volume, so it is dropped on row 1; fire and the left soft key
                // still confirm that row.
                if (menuSelection != 0) {
                    GameCanvas.rightHeld = false;
                }

                if (GameCanvas.fireHeld
                        || GameCanvas.softLeftHeld
                        || GameCanvas.rightHeld) {
                    switch (menuSelection) {
                        // Volume steps 1, 2 and 3 and then wraps to off, which is index 0 with
                        // sound disabled. Example: at 3 one more right turns sound off; at 0 it
                        // turns sound on at volume 1.
                        case 0:
                            if (SoundManager.volumeIndex < 3) {
                                if (!SoundManager.soundEnabled) {
                                    SoundManager.soundEnabled = true;
                                }

                                SoundManager.volumeIndex++;
                            } else {
                                SoundManager.soundEnabled = false;
                                SoundManager.volumeIndex = 0;
                            }

                            // Music is stopped and track 0 is restarted looping after each change,
                            // so the new level is heard at once.
                            SoundManager.stopMusic();
                            SoundManager.playMusic((byte) 0, true, 0);
                            break;
                        case 1:
                            GameCanvas.changeScreen(7, false);
                            // Records the language in use so back on the language screen can undo
                            // any language previewed there.
                            savedLanguage = Globals.language;
                            break;
                    }

                    GameCanvas.fireHeld = false;
                    GameCanvas.softLeftHeld = false;
                    GameCanvas.rightHeld = false;
                }

                // Left walks volume down 3, 2, 1 and then off, clearing soundEnabled at 0; from
                // off it wraps to 3 with sound enabled. It only acts on row 0, but the flag is
                // cleared on any row.
                if (GameCanvas.leftHeld) {
                    if (menuSelection == 0) {
                        if (SoundManager.volumeIndex > 0) {
                            if (!SoundManager.soundEnabled) {
                                SoundManager.soundEnabled = true;
                            }

                            SoundManager.volumeIndex--;

                            if (SoundManager.volumeIndex <= 0) {
                                SoundManager.soundEnabled = false;
                            }
                        } else {
                            if (!SoundManager.soundEnabled) {
                                SoundManager.soundEnabled = true;
                            }
                            SoundManager.volumeIndex = 3;
                        }

                        SoundManager.stopMusic();
                        SoundManager.playMusic((byte) 0, true, 0);
                    }

                    GameCanvas.leftHeld = false;
                }

                // Back returns to the main menu without saving; volume changes here are kept only
                // in SoundManager.
                if (GameCanvas.softRightHeld) {
                    GameCanvas.changeScreen(4, false);
                    GameCanvas.softRightHeld = false;
                }

                updateRowPositions();
                advanceArrowBounce();
                break;
            // Exit question: row 0 returns to the main menu and row 1 quits through
            // MidletPBSP.quitApp.
            case 6:
                if (GameCanvas.upHeld) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    }

                    GameCanvas.upHeld = false;
                }

                if (GameCanvas.downHeld) {
                    if (menuSelection <= 0) {
                        menuSelection++;
                    }

                    GameCanvas.downHeld = false;
                }

                if (GameCanvas.fireHeld || GameCanvas.softLeftHeld) {
                    switch (menuSelection) {
                        case 0:
                            GameCanvas.changeScreen(4, false);
                            break;
                        case 1:
                            MidletPBSP.quitApp();
                            break;
                    }

                    GameCanvas.fireHeld = false;
                    GameCanvas.softLeftHeld = false;
                }

                updateRowPositions();
                break;
            // Language list 0 to 5. With touch, the left and right thirds of the centre band act
            // as left and right and the middle third confirms, through handleLeftRightTap.
            case 7:
                if (GameCanvas.pointerEnabled) {
                    handleLeftRightTap();
                }

                // Indexes 3, 4 and 5 are only reachable when BitmapFont reports the Bengali,
                // Cyrillic or Arabic font respectively; right skips missing ones and wraps from
                // the last available index back to 0.
                if (GameCanvas.rightHeld) {
                    switch (menuSelection) {
                        case 0:
                        case 1:
                            menuSelection++;
                            break;
                        // Example: with only the Cyrillic font of the three, right from 2 gives 4,
                        // right again gives 0, and left from 0 gives 4 and then 2.
                        case 2:
                            if (BitmapFont.hasBengaliFont) {
                                menuSelection = 3;
                            } else if (!BitmapFont.hasBengaliFont && BitmapFont.hasCyrillicFont) {
                                menuSelection = 4;
                            } else if (!BitmapFont.hasBengaliFont && !BitmapFont.hasCyrillicFont && BitmapFont.hasArabicFont) {
                                menuSelection = 5;
                            } else if (!BitmapFont.hasBengaliFont && !BitmapFont.hasCyrillicFont && !BitmapFont.hasArabicFont) {
                                menuSelection = 0;
                            }
                            break;
                        case 3:
                            if (BitmapFont.hasCyrillicFont && BitmapFont.hasArabicFont) {
                                menuSelection = 4;
                            } else if (BitmapFont.hasCyrillicFont && !BitmapFont.hasArabicFont) {
                                menuSelection = 4;
                            } else if (!BitmapFont.hasCyrillicFont && BitmapFont.hasArabicFont) {
                                menuSelection = 5;
                            } else if (!BitmapFont.hasCyrillicFont && !BitmapFont.hasArabicFont) {
                                menuSelection = 0;
                            }
                            break;
                        case 4:
                            if (BitmapFont.hasArabicFont) {
                                menuSelection = 5;
                            } else if (!BitmapFont.hasArabicFont) {
                                menuSelection = 0;
                            }
                            break;
                        case 5:
                            menuSelection = 0;
                            break;
                    }

                    GameCanvas.rightHeld = false;
                    // The language is applied and its texts reloaded on every step, so the whole
                    // screen previews the language before it is confirmed.
                    Globals.language = (byte) menuSelection;
                    GameCanvas.texts = TextLoader.loadTexts(Globals.language);
                }

                // Left mirrors right: from 0 it goes to the highest available index, and from 4 or
                // 5 it skips missing fonts down to 3 or 2.
                if (GameCanvas.leftHeld) {
                    switch (menuSelection) {
                        case 0:
                            if (BitmapFont.hasArabicFont) {
                                menuSelection = 5;
                            }

                            if (!BitmapFont.hasArabicFont && BitmapFont.hasCyrillicFont) {
                                menuSelection = 4;
                            }

                            if (!BitmapFont.hasArabicFont && !BitmapFont.hasCyrillicFont && BitmapFont.hasBengaliFont) {
                                menuSelection = 3;
                            }

                            if (!BitmapFont.hasArabicFont && !BitmapFont.hasCyrillicFont && !BitmapFont.hasBengaliFont) {
                                menuSelection = 2;
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                            menuSelection--;
                            break;
                        case 4:
                            if (BitmapFont.hasBengaliFont) {
                                menuSelection--;
                            } else {
                                menuSelection = 2;
                            }
                            break;
                        case 5:
                            if (BitmapFont.hasCyrillicFont) {
                                menuSelection--;
                            } else if (!BitmapFont.hasCyrillicFont && BitmapFont.hasBengaliFont) {
                                menuSelection = 3;
                            } else if (!BitmapFont.hasCyrillicFont && !BitmapFont.hasBengaliFont) {
                                menuSelection = 2;
                            }
                            break;
                    }

                    GameCanvas.leftHeld = false;
                    Globals.language = (byte) menuSelection;
                    GameCanvas.texts = TextLoader.loadTexts(Globals.language);
                }

                // Back is not accepted while firstLanguageChoice is set. Otherwise it restores the
                // language saved on entry and reloads its texts, undoing any preview.
                if (!firstLanguageChoice && GameCanvas.softRightHeld) {
                    Globals.language = (byte) savedLanguage;
                    GameCanvas.texts = TextLoader.loadTexts(Globals.language);
                    GameCanvas.changeScreen(5, false);
                    GameCanvas.softRightHeld = false;
                } else {
                    // Confirming writes the language to save slot 1. During first start,
                    // firstLanguageChoice sends the player on to the sound question; otherwise back to
                    // options.
                    if (GameCanvas.softLeftHeld || GameCanvas.fireHeld) {
                        // Confirm makes savedLanguage match the chosen language, so a later back
                        // on this screen restores this choice rather than the older one.
                        savedLanguage = Globals.language;
                        Globals.language = (byte) menuSelection;
                        SaveManager.save(1);
                        GameCanvas.texts = TextLoader.loadTexts(Globals.language);

                        if (firstLanguageChoice) {
                            GameCanvas.changeScreen(2, true);
                            firstLanguageChoice = false;
                        } else {
                            GameCanvas.changeScreen(5, false);
                        }

                        GameCanvas.softLeftHeld = false;
                        GameCanvas.fireHeld = false;
                    }
                }

                // The language box slides and its arrows pulse even while the language changes.
                updateRowPositions();
                advanceArrowBounce();
                break;
            // About screen. Back leaves and resets the key sequence, the credits flag and the
            // page, so the sequence starts over on the next visit.
            case 8:
                if (GameCanvas.softRightHeld) {
                    GameCanvas.changeScreen(4, false);
                    GameCanvas.softRightHeld = false;
                    creditsStep = 0;
                    showingCredits = false;
                    creditsPage = 0;
                }

                // Each stage accepts only its own next key; any other key leaves the stage as it
                // is rather than resetting the sequence.
                switch (creditsStep) {
                    case 0:
                        if (GameCanvas.rightHeld) {
                            creditsStep++;
                            GameCanvas.rightHeld = false;
                        }
                        break;
                    case 1:
                        if (GameCanvas.leftHeld) {
                            creditsStep++;
                            GameCanvas.leftHeld = false;
                        }
                        break;
                    case 2:
                        if (GameCanvas.rightHeld) {
                            creditsStep++;
                            GameCanvas.rightHeld = false;
                        }
                        break;
                    case 3:
                        if (GameCanvas.leftHeld) {
                            creditsStep++;
                            GameCanvas.leftHeld = false;
                        }
                        break;
                    case 4:
                        if (GameCanvas.rightHeld) {
                            creditsStep++;
                            GameCanvas.rightHeld = false;
                        }
                        break;
                    // At the final stage, up sets GameCanvas.extraBombs to 999 and shows a banner.
                    // Down shows the other banner and sets GameCanvas.inputLocked. Left switches
                    // to the paged credits.
                    case 5:
                        if (GameCanvas.upHeld) {
                            GameCanvas.extraBombs = 999;
                            showWinBanner = true;
                        }

                        if (GameCanvas.downHeld) {
                            showGodBanner = true;
                            GameCanvas.inputLocked = true;
                        }

                        if (GameCanvas.leftHeld) {
                            showingCredits = true;
                        }
                        break;
                }

                // Pages are clamped to 0..2. paint draws pages 0 and 1 and treats 2 as the last
                // page.
                if (showingCredits) {
                    if (GameCanvas.leftHeld) {
                        GameCanvas.leftHeld = false;

                        if (creditsPage > 0) {
                            creditsPage--;
                        }
                    }

                    if (GameCanvas.rightHeld) {
                        GameCanvas.rightHeld = false;

                        if (creditsPage < 2) {
                            creditsPage++;
                        }
                    }
                }

                // Taps are turned into key flags after the keys have been read, so a tap on this
                // screen takes effect on the following update.
                handleAboutTap();
                break;
            // How to play: BitmapFont holds the paging state. Fire or right go to the next page,
            // left to the previous one, and back resets paging before leaving so the next visit
            // starts on page 0.
            case 9:
                // The arrows pulse only while BitmapFont.hasPages is true; with a single page
                // nothing moves.
                if (BitmapFont.hasPages()) {
                    advanceArrowBounce();
                }

                if (GameCanvas.softRightHeld) {
                    GameCanvas.changeScreen(4, false);
                    GameCanvas.softRightHeld = false;
                    BitmapFont.resetPaging();
                }

                if (GameCanvas.fireHeld || GameCanvas.rightHeld) {
                    BitmapFont.nextPage();
                    GameCanvas.fireHeld = false;
                    GameCanvas.rightHeld = false;
                }

                if (GameCanvas.leftHeld) {
                    BitmapFont.previousPage();
                    GameCanvas.leftHeld = false;
                }

                if (GameCanvas.pointerEnabled) {
                    handleLeftRightTap();
                }
                break;
            case 10:
                // With bombTotal 0 there is no progress to continue, so a single row is shown and
                // fire goes straight to character selection.
                if (!confirmPending) {
                    if (GameScene.bombTotal == 0) {
                        if (GameCanvas.fireHeld || GameCanvas.softLeftHeld) {
                            GameCanvas.changeScreen(11, true);
                            GameCanvas.fireHeld = false;
                            GameCanvas.softLeftHeld = false;
                        }
                    } else {
                        if (GameCanvas.upHeld) {
                            if (menuSelection > 0) {
                                menuSelection--;
                            }

                            GameCanvas.upHeld = false;
                        }

                        if (GameCanvas.downHeld) {
                            if (menuSelection <= 0) {
                                menuSelection++;
                            }

                            GameCanvas.downHeld = false;
                        }

                        // Row 0 goes to character selection with progress kept; row 1 switches the
                        // screen into its erase confirmation without leaving.
                        if (GameCanvas.fireHeld || GameCanvas.softLeftHeld) {
                            switch (menuSelection) {
                                case 0:
                                    GameCanvas.changeScreen(11, true);
                                    break;
                                case 1:
                                    confirmPending = true;
                                    break;
                            }

                            GameCanvas.fireHeld = false;
                            GameCanvas.softLeftHeld = false;
                        }
                    }

                    // Back from the row choice returns to the main menu; during confirmation the
                    // right soft key only cancels, handled in the branch below.
                    if (GameCanvas.softRightHeld) {
                        GameCanvas.changeScreen(4, false);
                        GameCanvas.softRightHeld = false;
                    }
                } else {
                    // Confirmed erase zeroes the per-level bomb slots, bombTotal and
                    // bonusBossBeaten. characterChoice, the character choice, becomes -1 until screen
                    // 11 sets it again. codeInput becomes "1000"; paintPhaseMap compares its
                    // characters 1 to 3 with '1'. The cleared state is saved to slot 2 before
                    // character selection opens.
                    if (GameCanvas.softLeftHeld) {
                        GameScene.characterChoice = -1;
                        // Bomb slots 3, 7, 11 and 15 do not appear here; those level numbers are
                        // the boss phases, which read no bomb slot on the phase map.
                        GameScene.bombSlot0 = 0;
                        GameScene.bombSlot1 = 0;
                        GameScene.bombSlot2 = 0;
                        GameScene.bombSlot4 = 0;
                        GameScene.bombSlot5 = 0;
                        GameScene.bombSlot6 = 0;
                        GameScene.bombSlot8 = 0;
                        GameScene.bombSlot9 = 0;
                        GameScene.bombSlot10 = 0;
                        GameScene.bombSlot12 = 0;
                        GameScene.bombSlot13 = 0;
                        GameScene.bombSlot14 = 0;
                        GameScene.bombTotal = 0;
                        GameScene.codeInput = "1000";
                        GameScene.bonusState = -1;
                        bonusBossBeaten = 0;
                        GameScene.loadBombValue();
                        SaveManager.save(2);
                        GameCanvas.changeScreen(11, true);
                        GameCanvas.softLeftHeld = false;
                    }

                    if (GameCanvas.softRightHeld) {
                        confirmPending = false;
                        GameCanvas.softRightHeld = false;
                    }
                }
                updateRowPositions();
                break;
            case 11:
                // With keys, up and down choose between the two characters, 0 on top and 1 below.
                // The choice goes into characterChoice and is saved to slot 2. With touch,
                // handleCharacterTap does the same by screen half.
                if (!GameCanvas.pointerEnabled) {
                    if (GameCanvas.downHeld) {
                        if (menuSelection <= 0) {
                            menuSelection++;
                        }

                        GameCanvas.downHeld = false;
                    }

                    if (GameCanvas.upHeld) {
                        if (menuSelection > 0) {
                            menuSelection--;
                        }

                        GameCanvas.upHeld = false;
                    }

                    if (GameCanvas.fireHeld || GameCanvas.softLeftHeld) {
                        switch (menuSelection) {
                            case 0:
                                GameScene.characterChoice = 0;
                                SaveManager.save(2);
                                break;
                            case 1:
                                GameScene.characterChoice = 1;
                                SaveManager.save(2);
                                break;
                        }

                        // Both rows lead to the map picker; character screen 11 does not call
                        // drawMenuItems, so menuSelection stays 0 or 1 here.
                        GameCanvas.changeScreen(12, true);
                        GameCanvas.fireHeld = false;
                        GameCanvas.softLeftHeld = false;
                    }

                    if (GameCanvas.softRightHeld) {
                        GameCanvas.changeScreen(4, true);
                        GameCanvas.softRightHeld = false;
                    }
                } else {
                    handleCharacterTap();

                    if (GameCanvas.softRightHeld) {
                        GameCanvas.changeScreen(4, true);
                        GameCanvas.softRightHeld = false;
                    }
                }
                break;
            // Map picker: left and right move between worlds 0 to 3 and clamp at both ends, and
            // fire opens the chosen world's phase map.
            case 12:
                if (GameCanvas.fireHeld || GameCanvas.softLeftHeld) {
                    // selectedWorld is set before the screen change, because onLoad(13) and
                    // onStart(13) read it to load images and thresholds.
                    selectedWorld = menuSelection;

                    if (previousWorld != selectedWorld) {
                        previousWorld = selectedWorld;
                    }

                    // World 3 needs GameCanvas.score to be 2; otherwise confirming it opens the
                    // MenuScreen sub-screen instead of the phase map.
                    if (menuSelection == 3 && GameCanvas.score != 2) {
                        GameCanvas.changeScreen(3, true);
                    } else {
                        GameCanvas.changeScreen(13, true);
                    }

                    GameCanvas.fireHeld = false;
                    GameCanvas.softLeftHeld = false;
                }

                if (GameCanvas.softRightHeld) {
                    GameCanvas.changeScreen(4, true);
                    GameCanvas.softRightHeld = false;
                }

                if (GameCanvas.leftHeld) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    }

                    GameCanvas.leftHeld = false;
                }

                if (GameCanvas.rightHeld) {
                    if (menuSelection < 3) {
                        menuSelection++;
                    }

                    GameCanvas.rightHeld = false;
                }

                // Taps set left or right flags, which the checks above read on the next update.
                if (GameCanvas.pointerEnabled) {
                    handleMapTap();
                }

                advanceArrowBounce();
                break;
            case 13:
                if (GameCanvas.fireHeld || GameCanvas.softLeftHeld) {
                    // The level index is world * 4 + phase, and bombCount comes from the bomb slot
                    // with that same number. For example, world 2, phase 1 gives level 9 and
                    // bombSlot9. worldIndex receives the world index. Pressing fire on a locked
                    // phase does nothing. Screen 50 is where play begins.
                    switch (menuSelection) {
                        case 0:
                            if (phase0Unlocked == 1) {
                                switch (selectedWorld) {
                                    case 0:
                                        GameCanvas.level = 0;
                                        GameScene.bombCount = SaveManager.sumDigits(GameScene.bombSlot0);
                                        GameCanvas.worldIndex = 0;
                                        break;
                                    case 1:
                                        GameCanvas.level = 4;
                                        GameScene.bombCount = SaveManager.sumDigits(GameScene.bombSlot4);
                                        GameCanvas.worldIndex = 1;
                                        break;
                                    case 2:
                                        GameCanvas.level = 8;
                                        GameScene.bombCount = SaveManager.sumDigits(GameScene.bombSlot8);
                                        GameCanvas.worldIndex = 2;
                                        break;
                                    case 3:
                                        GameCanvas.level = 12;
                                        GameScene.bombCount = SaveManager.sumDigits(GameScene.bombSlot12);
                                        GameCanvas.worldIndex = 3;
                                        break;
                                }

                                GameCanvas.changeScreen(50, true);
                            }
                            break;
                        case 1:
                            if (phase1Unlocked == 1) {
                                switch (selectedWorld) {
                                    case 0:
                                        GameCanvas.level = 1;
                                        GameScene.bombCount = SaveManager.sumDigits(GameScene.bombSlot1);
                                        GameCanvas.worldIndex = 0;
                                        break;
                                    case 1:
                                        GameCanvas.level = 5;
                                        GameScene.bombCount = SaveManager.sumDigits(GameScene.bombSlot5);
                                        GameCanvas.worldIndex = 1;
                                        break;
                                    case 2:
                                        GameCanvas.level = 9;
                                        GameScene.bombCount = SaveManager.sumDigits(GameScene.bombSlot9);
                                        GameCanvas.worldIndex = 2;
                                        break;
                                    case 3:
                                        GameCanvas.level = 13;
                                        GameScene.bombCount = SaveManager.sumDigits(GameScene.bombSlot13);
                                        GameCanvas.worldIndex = 3;
                                        break;
                                }

                                GameCanvas.changeScreen(50, true);
                            }
                            break;
                        case 2:
                            if (phase2Unlocked == 1) {
                                switch (selectedWorld) {
                                    case 0:
                                        GameCanvas.level = 2;
                                        GameScene.bombCount = SaveManager.sumDigits(GameScene.bombSlot2);
                                        GameCanvas.worldIndex = 0;
                                        break;
                                    case 1:
                                        GameCanvas.level = 6;
                                        GameScene.bombCount = SaveManager.sumDigits(GameScene.bombSlot6);
                                        GameCanvas.worldIndex = 1;
                                        break;
                                    case 2:
                                        GameCanvas.level = 10;
                                        GameScene.bombCount = SaveManager.sumDigits(GameScene.bombSlot10);
                                        GameCanvas.worldIndex = 2;
                                        break;
                                    case 3:
                                        GameCanvas.level = 14;
                                        GameScene.bombCount = SaveManager.sumDigits(GameScene.bombSlot14);
                                        GameCanvas.worldIndex = 3;
                                        break;
                                }

                                GameCanvas.changeScreen(50, true);
                            }
                            break;
                        case 3:
                            // Phase 3 is the boss phase. It sets the level but reads no bomb slot;
                            // characterChoice holds the stored character choice instead.
                            if (phase3Unlocked == 1) {
                                switch (selectedWorld) {
                                    case 0:
                                        GameCanvas.level = 3;
                                        GameCanvas.worldIndex = 0;
                                        break;
                                    case 1:
                                        GameCanvas.level = 7;
                                        GameCanvas.worldIndex = 1;
                                        break;
                                    case 2:
                                        GameCanvas.level = 11;
                                        GameCanvas.worldIndex = 2;
                                        break;
                                    case 3:
                                        GameCanvas.level = 15;
                                        GameCanvas.worldIndex = 3;
                                        break;
                                }

                                GameCanvas.changeScreen(50, true);
                            }
                            break;
                    }

                    GameCanvas.fireHeld = false;
                    GameCanvas.softLeftHeld = false;
                }

                // Back is ignored while GameCanvas.transitioning is set, so it cannot start a
                // second screen change during one in progress.
                if (GameCanvas.softRightHeld && !GameCanvas.transitioning) {
                    GameCanvas.changeScreen(12, true);
                    GameCanvas.softRightHeld = false;
                }

                // Down stops at the last unlocked phase, index unlockedPhaseCount - 1, and both
                // branches apply that same bound. With nothing unlocked the bound is -1 and down
                // does nothing.
                if (GameCanvas.downHeld) {
                    if (phase3Unlocked == 1) {
                        if (menuSelection < unlockedPhaseCount - 1) {
                            menuSelection++;
                        }
                    } else if (menuSelection < unlockedPhaseCount - 1) {
                        menuSelection++;
                    }

                    GameCanvas.downHeld = false;
                }

                if (GameCanvas.upHeld) {
                    if (menuSelection > 0) {
                        menuSelection--;
                    }

                    GameCanvas.upHeld = false;
                }

                // A tap on an unlocked row selects it, and a fresh press also sets fire, which the
                // block above reads on the next update.
                if (GameCanvas.pointerEnabled) {
                    handlePhaseTap();
                }
                break;
            case 14:
                // Pause rows are 0 resume, 1 volume and 2 quit. Quit first asks for confirmation
                // through confirmingQuit.
                if (!confirmingQuit) {
                    if (GameCanvas.pointerEnabled) {
                        // A tap in the middle row's band, y 138 to 182 (160 plus or minus half of
                        // rowSpacing), selects the volume row and acts as left or right by screen
                        // half.
                        if (GameCanvas.pointerX < 120
                                && GameCanvas.pressY > 160 - (rowSpacing >> 1)
                                && GameCanvas.pressY < 160 + (rowSpacing >> 1)
                                && GameCanvas.pointerAction == 1) {
                            menuSelection = 1;
                            GameCanvas.leftHeld = true;
                            GameCanvas.pointerAction = 2;
                        }

                        if (GameCanvas.pointerX > 120
                                && GameCanvas.pressY > 160 - (rowSpacing >> 1)
                                && GameCanvas.pressY < 160 + (rowSpacing >> 1)
                                && GameCanvas.pointerAction == 1) {
                            menuSelection = 1;
                            GameCanvas.rightHeld = true;
                            GameCanvas.pointerAction = 2;
                        }
                    }

                    if (GameCanvas.downHeld) {
                        if (menuSelection < 2) {
                            menuSelection++;
                        }

                        GameCanvas.downHeld = false;
                    }

                    if (GameCanvas.upHeld) {
                        if (menuSelection > 0) {
                            menuSelection--;
                        }

                        GameCanvas.upHeld = false;
                    }

                    // Right only changes volume, so it is dropped on the resume and quit rows;
                    // fire still confirms them.
                    if (menuSelection != 1) {
                        GameCanvas.rightHeld = false;
                    }

                    if (GameCanvas.fireHeld || GameCanvas.rightHeld) {
                        switch (menuSelection) {
                            case 0:
                                // Resuming hands GameScene.pauseMs to the boss of level 3 or level
                                // 11 through their own calls; other levels only resume.
                                GameScene.resumeGame();
                                switch (GameCanvas.level) {
                                    case 3:
                                        GameScene.bossA.delayRecovery(GameScene.pauseMs);
                                        break;
                                    case 11:
                                        GameScene.bossC.delayBy(GameScene.pauseMs);
                                }
                                break;
                            case 1:
                                // Same volume cycle as the options screen, except that turning
                                // sound back on from off also resumes music and no track is
                                // restarted.
                                if (SoundManager.volumeIndex < 3) {
                                    if (!SoundManager.soundEnabled) {
                                        SoundManager.resumeMusic();
                                        SoundManager.soundEnabled = true;
                                    }

                                    SoundManager.volumeIndex++;
                                } else {
                                    SoundManager.soundEnabled = false;
                                    SoundManager.volumeIndex = 0;
                                }
                                break;
                            case 2:
                                confirmingQuit = true;
                                break;
                        }

                        GameCanvas.fireHeld = false;
                        GameCanvas.rightHeld = false;
                    }

                    if (GameCanvas.leftHeld) {
                        if (menuSelection == 1) {
                            if (SoundManager.volumeIndex > 0) {
                                if (!SoundManager.soundEnabled) {
                                    SoundManager.soundEnabled = true;
                                }
                                SoundManager.volumeIndex--;

                                if (SoundManager.volumeIndex <= 0) {
                                    SoundManager.soundEnabled = false;
                                }
                            } else {
                                if (!SoundManager.soundEnabled) {
                                    SoundManager.soundEnabled = true;
                                }

                                SoundManager.volumeIndex = 3;
                            }
                        }

                        GameCanvas.leftHeld = false;
                    }

                    // The right soft key resumes play exactly like row 0, including the boss
                    // calls.
                    if (GameCanvas.softRightHeld) {
                        GameScene.resumeGame();
                        switch (GameCanvas.level) {
                            case 3:
                                GameScene.bossA.delayRecovery(GameScene.pauseMs);
                                break;
                            case 11:
                                GameScene.bossC.delayBy(GameScene.pauseMs);
                        }

                        GameCanvas.softRightHeld = false;
                    }
                } else {
                    // Confirming quit releases the level's assets, resumes music, calls
                    // loadBombValue and returns to the phase map, which still holds the world that
                    // was being played.
                    if (GameCanvas.softLeftHeld) {
                        confirmingQuit = false;
                        GameCanvas.softLeftHeld = false;
                        LevelAssets.releaseAll();
                        SoundManager.resumeMusic();
                        GameScene.loadBombValue();
                        GameCanvas.changeScreen(13, true);
                    }

                    if (GameCanvas.softRightHeld) {
                        GameCanvas.softRightHeld = false;
                        confirmingQuit = false;
                    }
                }

                updateRowPositions();
                advanceArrowBounce();
                break;
            // With touch any fresh press leaves, and with keys only fire; both stop the music
            // first.
            case 15:
                if (GameCanvas.pointerEnabled) {
                    if (GameCanvas.pointerAction == 1) {
                        SoundManager.stopMusic();
                        GameCanvas.changeScreen(4, true);
                        GameCanvas.fireHeld = false;
                    }
                } else {
                    if (GameCanvas.fireHeld) {
                        SoundManager.stopMusic();
                        GameCanvas.changeScreen(4, true);
                        GameCanvas.fireHeld = false;
                    }
                }
                break;
        }

        if (GameCanvas.pointerEnabled && currentScreen != 2 && currentScreen != 3) {
            // Cached once leftButton exists. handleLeftRightTap reads leftButtonHeight earlier in
            // the same frame, so its band is empty until this has run.
            if (leftButtonWidth == 0 && leftButton != null) {
                leftButtonWidth = leftButton.getWidth();
                leftButtonHeight = leftButton.getHeight();
            }

            // The left soft-key zone counts only on the screens listed; the right corner acts as
            // back on every screen except 2 and 3. Example: with a 40 x 30 button the right zone
            // is x above 200 and y above 290.
            switch (GameCanvas.screenId) {
                case 3:
                case 10:
                case 11:
                case 12:
                case 14:
                case 40:
                    if (GameCanvas.pointerX < leftButtonWidth
                            && GameCanvas.pointerY > screenHeight - leftButtonHeight
                            && GameCanvas.pointerAction == 1) {
                        GameCanvas.softLeftHeld = true;
                        GameCanvas.pointerAction = 2;
                    }
                    break;
            }

            if (GameCanvas.pointerX > screenWidth - leftButtonWidth
                    && GameCanvas.pointerY > screenHeight - leftButtonHeight
                    && GameCanvas.pointerAction == 1) {
                GameCanvas.softRightHeld = true;
                GameCanvas.pointerAction = 2;
            }
        }
    }

    /*
     * Se encarga de ejecutar todo lo relacionado a la escena gráficamente Realiza todas las llamadas de
     * pintura
     */
    @Override
    public final void paint(Graphics g, int screen) {
        super.paint(g, screen);

        switch (screen) {
            // Intro: white fill with the logo centred (anchor 3 is HCENTER | VCENTER), faded by
            // the parent's fadeProgress.
            case 0:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawImageWithAlpha(logoImage, this.fadeProgress, screenWidth >> 1, screenHeight >> 1, 3, g);
                return;
            case 2:
                drawBackground(g);
                drawTitleBar(g, GameCanvas.texts[18]);
                drawMenuItems(g, 2, new String[]{GameCanvas.texts[16], GameCanvas.texts[17]});
                if (!GameCanvas.pointerEnabled) {
                    // Anchor 36 is BOTTOM | LEFT, pinning the left soft key to the bottom-left
                    // corner; it is drawn only for key input.
                    g.drawImage(leftButton, 0, screenHeight, 36);
                }
                return;
            case 3:
                subScreen.paint(g);
                return;
            case 4:
                drawBackground(g);
                // titleImage is optional: onLoad(4) only reports a missing file, and the menu is
                // then drawn without a title.
                if (titleImage != null) {
                    g.drawImage(titleImage, 120, 0, 17);
                }

                drawMenuItems(g, 4, new String[]{GameCanvas.texts[3], GameCanvas.texts[5], GameCanvas.texts[4], GameCanvas.texts[8]});
                // Anchor 40 is BOTTOM | RIGHT, pinning the right soft key to the bottom-right
                // corner.
                g.drawImage(exitButton, screenWidth, screenHeight, 40);
                return;
            case 5:
                drawBackground(g);
                drawTitleBar(g, GameCanvas.texts[5]);

                // The volume row's label shows the level: text 10 when sound is off and texts 11
                // to 13 for volumes 1 to 3; row 1 always shows text 7.
                if (!SoundManager.soundEnabled) {
                    drawMenuItems(g, 2, new String[]{GameCanvas.texts[10], GameCanvas.texts[7]});
                } else {
                    switch (SoundManager.volumeIndex) {
                        case 1:
                            drawMenuItems(g, 2, new String[]{GameCanvas.texts[11], GameCanvas.texts[7]});
                            break;
                        case 2:
                            drawMenuItems(g, 2, new String[]{GameCanvas.texts[12], GameCanvas.texts[7]});
                            break;
                        case 3:
                            drawMenuItems(g, 2, new String[]{GameCanvas.texts[13], GameCanvas.texts[7]});
                            break;
                    }
                }

                // The arrows sit at the volume row's y, 160 - 22 = 138, anchored by 10 (VCENTER |
                // RIGHT) and 6 (VCENTER | LEFT) so they point at the box from both sides.
                if (menuSelection == 0) {
                    g.drawImage(arrowRight, 225 + arrowBounce, 160 - (rowSpacing >> 1), 10);
                    g.drawImage(arrowRightFlipped, 15 - arrowBounce, 160 - (rowSpacing >> 1), 6);
                }

                g.drawImage(backButton, screenWidth, screenHeight, 40);
                if (!GameCanvas.pointerEnabled) {
                    g.drawImage(leftButton, 0, screenHeight, 36);
                }
                return;
            case 6:
                drawBackground(g);
                drawTitleBar(g, GameCanvas.texts[15]);
                drawMenuItems(g, 2, new String[]{GameCanvas.texts[16], GameCanvas.texts[17]});

                if (!GameCanvas.pointerEnabled) {
                    g.drawImage(leftButton, 0, screenHeight, 36);
                }
                return;
            case 7:
                drawBackground(g);
                drawTitleBar(g, GameCanvas.texts[7]);

                // The label is text 19 plus the language index; only the current language is
                // shown, in a single box.
                switch (menuSelection) {
                    case 0:
                        drawMenuItems(g, 1, new String[]{GameCanvas.texts[19]});
                        break;
                    case 1:
                        drawMenuItems(g, 1, new String[]{GameCanvas.texts[20]});
                        break;
                    case 2:
                        drawMenuItems(g, 1, new String[]{GameCanvas.texts[21]});
                        break;
                    case 3:
                        drawMenuItems(g, 1, new String[]{GameCanvas.texts[22]});
                        break;
                    case 4:
                        drawMenuItems(g, 1, new String[]{GameCanvas.texts[23]});
                        break;
                    case 5:
                        drawMenuItems(g, 1, new String[]{GameCanvas.texts[24]});
                        break;
                }

                g.drawImage(arrowRight, 225 + arrowBounce, 160, 10);
                g.drawImage(arrowRightFlipped, 15 - arrowBounce, 160, 6);

                // While firstLanguageChoice is set the back button is hidden, matching the ignored back
                // key.
                if (!firstLanguageChoice) {
                    g.drawImage(backButton, screenWidth, screenHeight, 40);
                }

                if (!GameCanvas.pointerEnabled) {
                    g.drawImage(leftButton, 0, screenHeight, 36);
                }
                return;
            case 8:
                drawBackground(g);

                if (!showingCredits) {
                    drawTitleBar(g, GameCanvas.texts[8]);
                    // The version block lies on five lines at y 116, 138, 160, 182 and 204, steps
                    // of 22 around the centre; width 0 means none of them scrolls.
                    drawScrollingText(g, 0, MidletPBSP.sMIDletName, 120,
                            (screenHeight >> 1) - ((rowSpacing >> 1) << 1),
                            3,
                            -1, 0, 0);
                    drawScrollingText(g, 0,
                            "v." + MidletPBSP.sMIDletVersion, 120,
                            (screenHeight >> 1) - (rowSpacing >> 1),
                            3,
                            -1, 0, 0);
                    drawScrollingText(g, 0, "Brightbyte Games", 120,
                            screenHeight >> 1,
                            3,
                            -1, 0, 0);
                    drawScrollingText(g, 0, "All rights reserved", 120,
                            (screenHeight >> 1) + (rowSpacing >> 1),
                            3,
                            -1, 0, 0);
                    drawScrollingText(g, 0, "Copyright 2015", 120,
                            (screenHeight >> 1) + ((rowSpacing >> 1) << 1),
                            3,
                            -1, 0, 0);
                } else {
                    // Credit lines sit at fixed y positions with width 0, so none scrolls. Page 0
                    // shows only the right arrow, page 1 both arrows and the last page only the
                    // left one.
                    drawTitleBar(g, "CREDITS");
                    if (creditsPage == 0) {
                        drawScrollingText(g, 0, "--PROJECT MANAGER--", 120, 80, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Pablo Serrano", 120, 102, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "", 120, 124, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "--GAME DESIGNER--", 120, 146, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Tomás Ribera", 120, 168, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "", 120, 190, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "--DEVELOPERS--", 120, 212, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Andrés Molina Vidal", 120, 234, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Carlos Ortega", 120, 256, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Rubén Navarro", 120, 278, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "1/3", 120, 303, 33, -1, 0, 0);
                        drawRightArrow(g);
                    } else if (creditsPage == 1) {
                        drawScrollingText(g, 0, "--GRAPHIC DESIGNERS--", 120, 80, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Sergio Lozano", 120, 112, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Diego Herrera", 120, 144, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Marcos Peralta", 120, 176, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Tomás Ribera", 120, 208, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Óscar Beltrán", 120, 240, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Nuria Campos", 120, 272, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "2/3", 120, 303, 33, -1, 0, 0);
                        drawLeftArrow(g);
                        drawRightArrow(g);
                    } else {
                        drawScrollingText(g, 0, "--QA--", 120, 80, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Iván Robles", 120, 112, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Raúl Domínguez", 120, 144, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Felipe Cabrera", 120, 176, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Elena Soto", 120, 208, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Samir Duarte", 120, 240, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "Karim Duarte", 120, 272, 3, -1, 0, 0);
                        drawScrollingText(g, 0, "3/3", 120, 303, 33, -1, 0, 0);
                        drawLeftArrow(g);
                    }
                }

                g.drawImage(backButton, screenWidth, screenHeight, 40);
                // The banners use the platform font from Font.getFont(0) at the top-left corner,
                // the second one a line height lower.
                if (showWinBanner) {
                    g.setColor(255, 255, 255);
                    g.setFont(Font.getFont(0));
                    g.drawString("YOU WIN 999 BOMBS!", 0, 0, 0);
                }

                if (showGodBanner) {
                    g.setColor(255, 255, 255);
                    g.drawString("YOU ARE A GOD!", 0, g.getFont().getHeight(), 0);
                }
                return;
            case 9:
                drawBackground(g);

                // Arrows show which way more pages lie: only right on page 0, only left when
                // getPage equals getPageCount, and both otherwise.
                if (BitmapFont.hasPages()) {
                    if (BitmapFont.getPage() == 0) {
                        g.drawImage(arrowRight, 225 + arrowBounce, 160, 10);
                    } else if (BitmapFont.getPage() == BitmapFont.getPageCount()) {
                        g.drawImage(arrowRightFlipped, 15 - arrowBounce, 160, 6);
                    } else {
                        g.drawImage(arrowRight, 225 + arrowBounce, 160, 10);
                        g.drawImage(arrowRightFlipped, 15 - arrowBounce, 160, 6);
                    }
                }

                // Key and touch users get different help texts, 25 and 26, wrapped to the screen
                // width less an eighth and two arrow widths: 240 - 30 - 2 arrow widths.
                if (!GameCanvas.pointerEnabled) {
                    BitmapFont.drawPaged(g, 0,
                            new String[]{GameCanvas.texts[25]},
                            screenWidth >> 1, screenHeight >> 1,
                            screenWidth - (screenWidth >> 3) - (arrowRight.getWidth() << 1),
                            20, 1, GameCanvas.texts[25].length(), true);
                } else {
                    BitmapFont.drawPaged(g, 0,
                            new String[]{GameCanvas.texts[26]},
                            screenWidth >> 1, screenHeight >> 1,
                            screenWidth - (screenWidth >> 3) - (arrowRight.getWidth() << 1),
                            20, 1, GameCanvas.texts[26].length(), true);
                }

                g.drawImage(backButton, screenWidth, screenHeight, 40);
                drawTitleBar(g, GameCanvas.texts[4]);
                return;
            case 10:
                drawBackground(g);

                // Before confirmation the screen shows one row when bombTotal is 0 and two
                // otherwise, matching the row handling in onUpdate(10).
                if (!confirmPending) {
                    if (GameScene.bombTotal == 0) {
                        drawMenuItems(g, 1, new String[]{GameCanvas.texts[31]});
                    } else {
                        drawMenuItems(g, 2, new String[]{GameCanvas.texts[30], GameCanvas.texts[31]});
                    }
                } else {
                    BitmapFont.drawTextLimited(g, 0,
                            new String[]{GameCanvas.texts[32]},
                            screenWidth >> 1, screenHeight >> 1,
                            screenWidth - (screenWidth >> 3),
                            20, 1, 2, GameCanvas.texts[32].length(), true);
                    // The confirmation draws the left soft key in both input modes, since
                    // confirming the erase is read only from that soft key.
                    g.drawImage(leftButton, 0, screenHeight, 36);
                }

                if (!GameCanvas.pointerEnabled) {
                    g.drawImage(leftButton, 0, screenHeight, 36);
                }

                g.drawImage(backButton, screenWidth, screenHeight, 40);
                return;
            case 11:
                // Character screen: the backdrop on the left and its mirrored copy right-anchored
                // at 240 (anchor 24, TOP | RIGHT) form one picture; if either is null a gradient
                // is drawn.
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);

                if (backgroundImage != null && charBackground != null) {
                    g.drawImage(backgroundImage, 0, 0, 20);
                    g.drawImage(charBackground, 240, 0, 24);
                } else {
                    drawGradientBackground(g, -14671744, 0, 0, 0, 240, 320, 32);
                }

                // With keys the chosen character is highlighted and the other grey; with touch
                // both stay highlighted, since each half of the screen is a separate tap target.
                if (!GameCanvas.pointerEnabled) {
                    switch (menuSelection) {
                        case 0:
                            g.drawImage(jaxSelected, 120, 96, 3);
                            g.drawImage(halGrey, 120, 224, 3);
                            break;
                        case 1:
                            g.drawImage(jaxGrey, 120, 96, 3);
                            g.drawImage(halSelected, 120, 224, 3);
                            break;
                    }

                    g.drawImage(leftButton, 0, screenHeight, 36);
                } else {
                    g.drawImage(jaxSelected, 120, 96, 3);
                    g.drawImage(halSelected, 120, 224, 3);
                }

                g.drawImage(backButton, 240, 320, 40);
                return;
            case 12:
                // The map picker is drawn inside a try, so an exception, such as from a tile image
                // that failed to load, ends this frame's drawing without stopping the app.
                try {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 240, 320);
                    if (backgroundImage != null) {
                        g.drawImage(backgroundImage, 0, 0, 20);
                    } else {
                        drawGrid(g, 23, 23);
                    }

                    switch (menuSelection) {
                        case 0:
                            g.drawImage(mapOneSelected, 20, 0, 20);
                            g.drawImage(mapTwo, 132, 0, 17);
                            g.drawImage(mapThree, 130, 0, 17);
                            g.drawImage(bonusMap, 192, 0, 17);
                            break;
                        case 1:
                            g.drawImage(mapOne, 20, 0, 20);
                            g.drawImage(mapTwoSelected, 132, 0, 17);
                            g.drawImage(mapThree, 130, 0, 17);
                            g.drawImage(bonusMap, 192, 0, 17);
                            break;
                        case 2:
                            g.drawImage(mapOne, 20, 0, 20);
                            g.drawImage(mapTwo, 132, 0, 17);
                            g.drawImage(mapThreeSelected, 130, 0, 17);
                            g.drawImage(bonusMap, 192, 0, 17);
                            break;
                        case 3:
                            g.drawImage(mapOne, 20, 0, 20);
                            g.drawImage(mapTwo, 132, 0, 17);
                            g.drawImage(mapThree, 130, 0, 17);
                            g.drawImage(bonusMapSelected, 192, 0, 17);
                            break;
                    }
                    // The right arrow is hidden on the last world and the left one on the first,
                    // matching the clamps in onUpdate(12).
                    if (menuSelection != 3) {
                        g.drawImage(arrowRight, 225 + arrowBounce, 160, 10);
                    }
                    if (menuSelection != 0) {
                        g.drawImage(arrowRightFlipped, 15 - arrowBounce, 160, 6);
                    }
                    g.drawImage(leftButton, 0, screenHeight, 36);
                    g.drawImage(backButton, screenWidth, screenHeight, 40);
                } catch (Exception ignored) {
                }
                return;
            case 13:
                try {
                    paintPhaseMap(g);
                } catch (Exception ignored) {
                }
                return;
            case 14:
                // The pause menu uses a flat fill instead of the scrolling backdrop and rain.
                g.setColor(8023399);
                g.fillRect(0, 0, 240, 320);

                if (!confirmingQuit) {
                    drawTitleBar(g, GameCanvas.texts[39]);
                    if (!SoundManager.soundEnabled) {
                        drawMenuItems(g, 3, new String[]{GameCanvas.texts[30], GameCanvas.texts[10], GameCanvas.texts[14]});
                    } else {
                        switch (SoundManager.volumeIndex) {
                            case 1:
                                drawMenuItems(g, 3, new String[]{GameCanvas.texts[30], GameCanvas.texts[11], GameCanvas.texts[14]});
                                break;
                            case 2:
                                drawMenuItems(g, 3, new String[]{GameCanvas.texts[30], GameCanvas.texts[12], GameCanvas.texts[14]});
                                break;
                            case 3:
                                drawMenuItems(g, 3, new String[]{GameCanvas.texts[30], GameCanvas.texts[13], GameCanvas.texts[14]});
                                break;
                        }
                    }

                    // The arrows bracket the volume row, which is the centre row at y 160 in a
                    // three item menu.
                    if (menuSelection == 1) {
                        g.drawImage(arrowRight, 225 + arrowBounce, 160, 10);
                        g.drawImage(arrowRightFlipped, 15 - arrowBounce, 160, 6);
                    }
                } else {
                    try {
                        drawTitleBar(g, GameCanvas.texts[14]);
                        BitmapFont.drawTextLimited(g, 0,
                                new String[]{GameCanvas.texts[40]},
                                screenWidth >> 1, screenHeight >> 1,
                                screenWidth - (screenWidth >> 3), 20, 1, 2, GameCanvas.texts[40].length(), true);
                        g.drawImage(leftButton, 0, screenHeight, 36);
                    } catch (Exception ignored) {
                    }
                }

                g.drawImage(backButton, screenWidth, screenHeight, 40);
                return;
            case 15:
                drawBackground(g);
                drawTitleBar(g, GameCanvas.texts[36]);
                BitmapFont.drawTextLimited(g, 0,
                        new String[]{GameCanvas.texts[37]},
                        screenWidth >> 1, screenHeight >> 1,
                        screenWidth - (screenWidth >> 3), 20, 1, 2, GameCanvas.texts[37].length(), true);
                return;
            // Text screen with both soft keys; the soft-key tap zones at the end of onUpdate serve
            // it.
            case 40:
                drawBackground(g);
                BitmapFont.drawTextLimited(g, 0,
                        new String[]{GameCanvas.texts[38]},
                        screenWidth >> 1, (screenHeight >> 1) + 22,
                        screenWidth - (screenWidth >> 3), 20, 1, 2, GameCanvas.texts[25].length(), true);
                g.drawImage(leftButton, 0, screenHeight, 36);
                g.drawImage(backButton, screenWidth, screenHeight, 40);
        }
    }

    /*
     * Dibuja la imagen centrada en (x, y) con la opacidad indicada; si es totalmente opaca la dibuja
     * directamente con el ancla dada
     */
    private static void drawImageWithAlpha(Image image, float alpha, int x, int y, int anchor, Graphics g) {
        // Alpha 1.0 takes the plain drawImage path with the caller's anchor; any other value draws
        // the image centred on (x, y), row by row, with drawRGB.
        if (alpha != 1.0F) {
            // The shifts keep the size of a normal image as it is, so the steps below come out as
            // 8192 in 13 bit fixed point, one source pixel per output pixel.
            int width = image.getWidth() << 8 >> 8;
            int height = image.getHeight() << 8 >> 8;
            if (width == 0 || height == 0) {
                return;
            }
            // top and left put the image centre at (x, y); shifting by 8 and back by 9 halves the
            // size.
            int top = y - (image.getHeight() << 8 >> 9);
            int left = x - (image.getWidth() << 8 >> 9);
            int startX = 0;
            int startY = 0;
            try {
                int[] source = new int[image.getWidth()];
                int[] row = new int[width];
                int stepX = (image.getWidth() << 13) / width;
                int stepY = (image.getHeight() << 13) / height;
                // The loops are kept to the clip rectangle: startX and startY skip columns and
                // rows before it, and width and height are cut at its far edge.
                if (left < g.getClipX()) {
                    startX = g.getClipX() - left;
                }
                if (left + width > g.getClipX() + g.getClipWidth()) {
                    width -= left + width - (g.getClipX() + g.getClipWidth());
                }
                if (top < g.getClipY()) {
                    startY = g.getClipY() - top;
                }
                if (top + height > g.getClipY() + g.getClipHeight()) {
                    height -= top + height - (g.getClipY() + g.getClipHeight());
                }
                // Above 254 of 256 the image counts as opaque and its pixels are copied unchanged.
                if (alpha * 256.0F > 254.0F) {
                    for (int line = startY; line < height; line++) {
                        image.getRGB(source, 0, image.getWidth(), 0, line * stepY >> 13, image.getWidth(), 1);
                        for (int i = startX; i < width; i++) {
                            row[i] = source[i * stepX >> 13];
                        }
                        g.drawRGB(row, 0, width, left, top + line, width, 1, true);
                    }
                    return;
                }
                // Otherwise alpha times 256 is moved into the top byte and added to each pixel
                // whose alpha is not 0; fully transparent pixels are copied unchanged. Example:
                // alpha 0.5 gives 128 << 24.
                int alphaBits = (int) (alpha * 256.0F) << 24;
                for (int line = startY; line < height; line++) {
                    image.getRGB(source, 0, image.getWidth(), 0, line * stepY >> 13, image.getWidth(), 1);
                    for (int i = startX; i < width; i++) {
                        int sourceIndex = i * stepX >> 13;
                        if (source[sourceIndex] >>> 24 == 0) {
                            row[i] = source[sourceIndex];
                        } else {
                            row[i] = source[sourceIndex] + alphaBits;
                        }
                    }
                    g.drawRGB(row, 0, width, left, top + line, width, 1, true);
                }
            } catch (Exception e) {
                return;
            }
        } else {
            g.drawImage(image, x, y, anchor);
        }
    }

    private static void drawRightArrow(Graphics g) {
        // Arrow flush against the right edge at mid-height (anchor 10, VCENTER | RIGHT), used by
        // the credit pages.
        g.drawImage(arrowRight, 240, 160, 10);
    }

    private static void drawLeftArrow(Graphics g) {
        // Mirrored arrow flush against the left edge at mid-height (anchor 6, VCENTER | LEFT).
        g.drawImage(arrowRightFlipped, 0, 160, 6);
    }

    /**
     * Draws the four phases of selectedWorld down the line image at y 64, 128, 192 and 256 (64 *
     * (phase + 1)), with bombTotal at the top right.
     */
    private void paintPhaseMap(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);

        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, 20);
        } else {
            drawGrid(g, 46, 46);
        }

        // The line image hangs from the top centre; the logo and bomb icon sit in the top corners,
        // with bombTotal centred horizontally on the icon a little above its middle.
        g.drawImage(phaseLine, 120, 0, 17);
        g.drawImage(metroLogo, 10, 10, 20);
        g.drawImage(totalBombsIcon, 230, 10, 24);
        BitmapFont.drawText(g, fontId,
                "" + GameScene.bombTotal,
                230 - (totalBombsIcon.getWidth() >> 1),
                10 + (totalBombsIcon.getHeight() >> 1) - 6,
                65, -1);

        // The cursor is drawn only for rows 0 to 2 and only when something is unlocked; on row 3
        // the selection shows as the full-colour boss image instead.
        if (unlockedPhaseCount > 0) {
            g.setColor(255, 255, 255);
            switch (menuSelection) {
                case 0:
                    g.drawImage(phaseCursor, 120, 64, 17);
                    break;
                case 1:
                    g.drawImage(phaseCursor, 120, 128, 17);
                    break;
                case 2:
                    g.drawImage(phaseCursor, 120, 192, 17);
                    break;
            }
        }

        // Every world follows the same pattern; only the bomb slot of each phase and the source of
        // the boss tint differ.
        for (int phaseId = 0; phaseId < 4; phaseId++) {
            switch (selectedWorld) {
                case 0:
                    switch (phaseId) {
                        case 0:
                            // The phase box is left out under the cursor. Row 0 keeps it when
                            // nothing is unlocked, since no cursor is drawn then.
                            if (phaseId != menuSelection || unlockedPhaseCount == 0) {
                                g.drawImage(phaseBox, 120, 64 * (phaseId + 1), 17);
                            }

                            // An unlocked phase shows its collected bombs as "n / 4" on a board,
                            // red while the count is under 4. Phases 0 and 2 place the board at x
                            // 51 and phase 1 at x 189. A locked phase shows the mini TNT with its
                            // bombTotal threshold instead.
                            if (phase0Unlocked == 1) {
                                if (SaveManager.sumDigits(GameScene.bombSlot0) < 4) {
                                    g.drawImage(bombsRedBoard, 51, 64 * (phaseId + 1), 17);
                                } else {
                                    g.drawImage(bombsBoard, 51, 64 * (phaseId + 1), 17);
                                }
                                BitmapFont.drawText(g, fontId,
                                        "" + SaveManager.sumDigits(GameScene.bombSlot0) + " / 4",
                                        51, 64 * (phaseId + 1) + (boardHeight >> 1) - 3,
                                        3, -1);
                            } else {
                                // Locked phase: mini TNT centred on x 120, half of phaseBoxWidth
                                // below the row top, with the threshold needed to unlock it drawn
                                // over it.
                                g.drawImage(miniTnt, 120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1), 17);
                                BitmapFont.drawText(g, fontId,
                                        "" + unlockThreshold0,
                                        120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1) - 3,
                                        65, -1);
                            }
                            break;
                        case 1:
                            if (phaseId != menuSelection) {
                                g.drawImage(phaseBox, 120, 64 * (phaseId + 1), 17);
                            }

                            if (phase1Unlocked == 1) {
                                if (SaveManager.sumDigits(GameScene.bombSlot1) < 4) {
                                    g.drawImage(bombsRedBoard, 189, 64 * (phaseId + 1), 17);
                                } else {
                                    g.drawImage(bombsBoard, 189, 64 * (phaseId + 1), 17);
                                }
                                BitmapFont.drawText(g, fontId,
                                        "" + SaveManager.sumDigits(GameScene.bombSlot1) + " / 4",
                                        189, 64 * (phaseId + 1) + (boardHeight >> 1) - 3,
                                        3, -1);
                            } else {
                                g.drawImage(miniTnt, 120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1), 17);
                                BitmapFont.drawText(g, fontId,
                                        "" + unlockThreshold1,
                                        120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1) - 3,
                                        65, -1);
                            }
                            break;
                        case 2:
                            if (phaseId != menuSelection) {
                                g.drawImage(phaseBox, 120, 64 * (phaseId + 1), 17);
                            }

                            if (phase2Unlocked == 1) {
                                if (SaveManager.sumDigits(GameScene.bombSlot2) < 4) {
                                    g.drawImage(bombsRedBoard, 51, 64 * (phaseId + 1), 17);
                                } else {
                                    g.drawImage(bombsBoard, 51, 64 * (phaseId + 1), 17);
                                }

                                BitmapFont.drawText(g, fontId,
                                        "" + SaveManager.sumDigits(GameScene.bombSlot2) + " / 4",
                                        51, 64 * (phaseId + 1) + (boardHeight >> 1) - 3,
                                        3, -1);
                            } else {
                                g.drawImage(miniTnt, 120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1), 17);
                                BitmapFont.drawText(g, fontId,
                                        "" + unlockThreshold2,
                                        120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1) - 3,
                                        65, -1);
                            }
                            break;
                        case 3:
                            if (phase3Unlocked == 1) {
                                if (phaseId == menuSelection) {
                                    g.drawImage(bossImage, 120, 64 * (phaseId + 1), 17);
                                } else {
                                    // Position 1 of codeInput sets the world 0 boss tint: '1'
                                    // gives the green tint and anything else grey. After an erase
                                    // it is '0'.
                                    scratchText = "" + GameScene.codeInput.charAt(1);

                                    if (scratchText.equals("1")) {
                                        g.drawImage(bossHighlighted, 120, 64 * (phaseId + 1), 17);
                                    } else {
                                        g.drawImage(bossGrey, 120, 64 * (phaseId + 1), 17);
                                    }
                                }
                            } else {
                                g.drawImage(bossLocked, 120, 64 * (phaseId + 1), 17);
                            }
                    }
                    break;
                case 1:
                    switch (phaseId) {
                        case 0:
                            if (phaseId != menuSelection || unlockedPhaseCount == 0) {
                                g.drawImage(phaseBox, 120, 64 * (phaseId + 1), 17);
                            }

                            if (phase0Unlocked == 1) {
                                if (SaveManager.sumDigits(GameScene.bombSlot4) < 4) {
                                    g.drawImage(bombsRedBoard, 51, 64 * (phaseId + 1), 17);
                                } else {
                                    g.drawImage(bombsBoard, 51, 64 * (phaseId + 1), 17);
                                }
                                BitmapFont.drawText(g, fontId,
                                        "" + SaveManager.sumDigits(GameScene.bombSlot4) + " / 4",
                                        51, 64 * (phaseId + 1) + (boardHeight >> 1) - 3,
                                        3, -1);
                            } else {
                                g.drawImage(miniTnt, 120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1), 17);
                                BitmapFont.drawText(g, fontId,
                                        "" + unlockThreshold0,
                                        120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1) - 3,
                                        65, -1);
                            }
                            break;
                        case 1:
                            if (phaseId != menuSelection) {
                                g.drawImage(phaseBox, 120, 64 * (phaseId + 1), 17);
                            }

                            if (phase1Unlocked == 1) {
                                if (SaveManager.sumDigits(GameScene.bombSlot5) < 4) {
                                    g.drawImage(bombsRedBoard, 189, 64 * (phaseId + 1), 17);
                                } else {
                                    g.drawImage(bombsBoard, 189, 64 * (phaseId + 1), 17);
                                }

                                BitmapFont.drawText(g, fontId,
                                        "" + SaveManager.sumDigits(GameScene.bombSlot5) + " / 4",
                                        189, 64 * (phaseId + 1) + (boardHeight >> 1) - 3,
                                        3, -1);
                            } else {
                                g.drawImage(miniTnt, 120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1), 17);
                                BitmapFont.drawText(g, fontId,
                                        "" + unlockThreshold1,
                                        120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1) - 3,
                                        65, -1);
                            }
                            break;
                        case 2:
                            if (phaseId != menuSelection) {
                                g.drawImage(phaseBox, 120, 64 * (phaseId + 1), 17);
                            }

                            if (phase2Unlocked == 1) {
                                if (SaveManager.sumDigits(GameScene.bombSlot6) < 4) {
                                    g.drawImage(bombsRedBoard, 51, 64 * (phaseId + 1), 17);
                                } else {
                                    g.drawImage(bombsBoard, 51, 64 * (phaseId + 1), 17);
                                }
                                BitmapFont.drawText(g, fontId,
                                        "" + SaveManager.sumDigits(GameScene.bombSlot6) + " / 4",
                                        51, 64 * (phaseId + 1) + (boardHeight >> 1) - 3,
                                        3, -1);
                            } else {
                                g.drawImage(miniTnt, 120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1), 17);
                                BitmapFont.drawText(g, fontId,
                                        "" + unlockThreshold2,
                                        120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1) - 3,
                                        65, -1);
                            }
                            break;
                        case 3:
                            if (phase3Unlocked == 1) {
                                if (phaseId == menuSelection) {
                                    g.drawImage(bossImage, 120, 64 * (phaseId + 1), 17);
                                } else {
                                    // World 1 reads position 2 of codeInput.
                                    scratchText = "" + GameScene.codeInput.charAt(2);

                                    if (scratchText.equals("1")) {
                                        g.drawImage(bossHighlighted, 120, 64 * (phaseId + 1), 17);
                                    } else {
                                        g.drawImage(bossGrey, 120, 64 * (phaseId + 1), 17);
                                    }
                                }
                            } else {
                                g.drawImage(bossLocked, 120, 64 * (phaseId + 1), 17);
                            }
                    }
                    break;
                case 2:
                    switch (phaseId) {
                        case 0:
                            if (phaseId != menuSelection || unlockedPhaseCount == 0) {
                                g.drawImage(phaseBox, 120, 64 * (phaseId + 1), 17);
                            }

                            if (phase0Unlocked == 1) {
                                if (SaveManager.sumDigits(GameScene.bombSlot8) < 4) {
                                    g.drawImage(bombsRedBoard, 51, 64 * (phaseId + 1), 17);
                                } else {
                                    g.drawImage(bombsBoard, 51, 64 * (phaseId + 1), 17);
                                }
                                BitmapFont.drawText(g, fontId,
                                        "" + SaveManager.sumDigits(GameScene.bombSlot8) + " / 4",
                                        51, 64 * (phaseId + 1) + (boardHeight >> 1) - 3,
                                        3, -1);
                            } else {
                                g.drawImage(miniTnt, 120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1), 17);
                                BitmapFont.drawText(g, fontId,
                                        "" + unlockThreshold0,
                                        120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1) - 3,
                                        65, -1);
                            }
                            break;
                        case 1:
                            if (phaseId != menuSelection) {
                                g.drawImage(phaseBox, 120, 64 * (phaseId + 1), 17);
                            }

                            if (phase1Unlocked == 1) {
                                if (SaveManager.sumDigits(GameScene.bombSlot9) < 4) {
                                    g.drawImage(bombsRedBoard, 189, 64 * (phaseId + 1), 17);
                                } else {
                                    g.drawImage(bombsBoard, 189, 64 * (phaseId + 1), 17);
                                }
                                BitmapFont.drawText(g, fontId,
                                        "" + SaveManager.sumDigits(GameScene.bombSlot9) + " / 4",
                                        189, 64 * (phaseId + 1) + (boardHeight >> 1) - 3,
                                        3, -1);
                            } else {
                                g.drawImage(miniTnt, 120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1), 17);
                                BitmapFont.drawText(g, fontId,
                                        "" + unlockThreshold1,
                                        120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1) - 3,
                                        65, -1);
                            }
                            break;
                        case 2:
                            if (phaseId != menuSelection) {
                                g.drawImage(phaseBox, 120, 64 * (phaseId + 1), 17);
                            }

                            if (phase2Unlocked == 1) {
                                if (SaveManager.sumDigits(GameScene.bombSlot10) < 4) {
                                    g.drawImage(bombsRedBoard, 51, 64 * (phaseId + 1), 17);
                                } else {
                                    g.drawImage(bombsBoard, 51, 64 * (phaseId + 1), 17);
                                }

                                BitmapFont.drawText(g, fontId,
                                        "" + SaveManager.sumDigits(GameScene.bombSlot10) + " / 4",
                                        51, 64 * (phaseId + 1) + (boardHeight >> 1) - 3,
                                        3, -1);
                            } else {
                                g.drawImage(miniTnt, 120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1), 17);
                                BitmapFont.drawText(g, fontId,
                                        "" + unlockThreshold2,
                                        120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1) - 3,
                                        65, -1);
                            }
                            break;
                        case 3:
                            if (phase3Unlocked == 1) {
                                if (phaseId == menuSelection) {
                                    g.drawImage(bossImage, 120, 64 * (phaseId + 1), 17);
                                } else {
                                    // World 2 reads position 3 of codeInput.
                                    scratchText = "" + GameScene.codeInput.charAt(3);

                                    if (scratchText.equals("1")) {
                                        g.drawImage(bossHighlighted, 120, 64 * (phaseId + 1), 17);
                                    } else {
                                        g.drawImage(bossGrey, 120, 64 * (phaseId + 1), 17);
                                    }
                                }
                            } else {
                                g.drawImage(bossLocked, 120, 64 * (phaseId + 1), 17);
                            }
                    }
                    break;
                case 3:
                    switch (phaseId) {
                        case 0:
                            if (phaseId != menuSelection || unlockedPhaseCount == 0) {
                                g.drawImage(phaseBox, 120, 64 * (phaseId + 1), 17);
                            }

                            if (phase0Unlocked == 1) {
                                if (SaveManager.sumDigits(GameScene.bombSlot12) < 4) {
                                    g.drawImage(bombsRedBoard, 51, 64 * (phaseId + 1), 17);
                                } else {
                                    g.drawImage(bombsBoard, 51, 64 * (phaseId + 1), 17);
                                }
                                BitmapFont.drawText(g, fontId,
                                        "" + SaveManager.sumDigits(GameScene.bombSlot12) + " / 4",
                                        51, 64 * (phaseId + 1) + (boardHeight >> 1) - 3,
                                        3, -1);
                            } else {
                                g.drawImage(miniTnt, 120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1), 17);
                                BitmapFont.drawText(g, fontId,
                                        "" + unlockThreshold0,
                                        120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1) - 3,
                                        65, -1);
                            }
                            break;
                        case 1:
                            if (phaseId != menuSelection) {
                                g.drawImage(phaseBox, 120, 64 * (phaseId + 1), 17);
                            }

                            if (phase1Unlocked == 1) {
                                if (SaveManager.sumDigits(GameScene.bombSlot13) < 4) {
                                    g.drawImage(bombsRedBoard, 189, 64 * (phaseId + 1), 17);
                                } else {
                                    g.drawImage(bombsBoard, 189, 64 * (phaseId + 1), 17);
                                }

                                BitmapFont.drawText(g, fontId,
                                        "" + SaveManager.sumDigits(GameScene.bombSlot13) + " / 4",
                                        189, 64 * (phaseId + 1) + (boardHeight >> 1) - 3,
                                        3, -1);
                            } else {
                                g.drawImage(miniTnt, 120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1), 17);
                                BitmapFont.drawText(g, fontId,
                                        "" + unlockThreshold1,
                                        120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1) - 3,
                                        65, -1);
                            }
                            break;
                        case 2:
                            if (phaseId != menuSelection) {
                                g.drawImage(phaseBox, 120, 64 * (phaseId + 1), 17);
                            }

                            if (phase2Unlocked == 1) {
                                if (SaveManager.sumDigits(GameScene.bombSlot14) < 4) {
                                    g.drawImage(bombsRedBoard, 51, 64 * (phaseId + 1), 17);
                                } else {
                                    g.drawImage(bombsBoard, 51, 64 * (phaseId + 1), 17);
                                }
                                BitmapFont.drawText(g, fontId,
                                        "" + SaveManager.sumDigits(GameScene.bombSlot14) + " / 4",
                                        51, 64 * (phaseId + 1) + (boardHeight >> 1) - 3,
                                        3, -1);
                            } else {
                                g.drawImage(miniTnt, 120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1), 17);
                                BitmapFont.drawText(g, fontId,
                                        "" + unlockThreshold2,
                                        120, 64 * (phaseId + 1) + (phaseBoxWidth >> 1) - 3,
                                        65, -1);
                            }
                            break;
                        case 3:
                            if (phase3Unlocked == 1) {
                                if (phaseId == menuSelection) {
                                    g.drawImage(bossImage, 120, 64 * (phaseId + 1), 17);
                                } else {
                                    // World 3 chooses the boss tint from bonusBossBeaten instead
                                    // of codeInput.
                                    if (bonusBossBeaten == 1) {
                                        g.drawImage(bossHighlighted, 120, 64 * (phaseId + 1), 17);
                                    } else {
                                        g.drawImage(bossGrey, 120, 64 * (phaseId + 1), 17);
                                    }
                                }
                            } else {
                                g.drawImage(bossLocked, 120, 64 * (phaseId + 1), 17);
                            }
                    }
                    break;
            }
        }

        // The left soft key is drawn only for key input; touch users confirm by tapping a row.
        if (!GameCanvas.pointerEnabled) {
            g.drawImage(leftButton, 0, screenHeight, 36);
        }

        g.drawImage(backButton, screenWidth, screenHeight, 40);
    }

    /**
     * Draws the title over two bands: the outer one from y 12 to 54 (17 minus and plus the padding
     * of 5), the inner one from 17 to 49. The title is centred at y 33 with width 0, so it never
     * scrolls.
     */
    private void drawTitleBar(Graphics g, String title) {
        g.setColor(16564992);
        g.fillRect(0, 17 - titleBarPadding, 240, 32 + (titleBarPadding << 1));
        g.setColor(20860);
        g.fillRect(0, 17, 240, 32);
        drawScrollingText(g, 0, title, 120, 33, 3, -1, 0, 0);
    }

    /*
     * Carga los elementos necesarios para cada menú
     */
    public final void onLoad(int mode) {
        // Images shared between screens are loaded only while null, and screen-specific ones are
        // loaded again on each entry; the input reset at the end runs for every id except the
        // failure path of 11.
        switch (mode) {
            case 0:
                try {
                    logoImage = Image.createImage("/renrolia.png");
                } catch (IOException e) {
                    System.out.println("Error cargando LOGO");
                }
                break;
            case 2:
                try {
                    // A missing backdrop is caught on its own so the buttons and boxes still load.
                    try {
                        if (backgroundImage == null) {
                            backgroundImage = Image.createImage("/bg_menu.png");
                        }
                    } catch (Exception e) {
                        System.out.println("Fondo de ASKSOUND no encontrado.");
                    }

                    leftButton = Image.createImage("/sk_left.png");
                    // The box set is built once; if it already exists the rest is skipped. The
                    // break leaves the switch, so the input reset at the end still runs.
                    if (boxLeft != null && boxCenter != null && boxLeftOff != null) {
                        break;
                    }

                    boxLeft = Image.createImage("/box_left.png");
                    // Transform 2 is Sprite.TRANS_MIRROR, giving a left-right flipped copy used as
                    // the right cap; the copy is then passed through LevelAssets.makeAlpha.
                    boxLeftFlipped = Image.createImage(boxLeft, 0, 0,
                            boxLeft.getWidth(),
                            boxLeft.getHeight(),
                            2);
                    boxLeftFlipped = LevelAssets.makeAlpha(boxLeftFlipped);
                    boxCenter = Image.createImage("/box_center.png");
                    boxLeftOff = Image.createImage("/box_left_off.png");
                    boxLeftOffFlipped = Image.createImage(boxLeftOff, 0, 0,
                            boxLeft.getWidth(),
                            boxLeft.getHeight(),
                            2);
                    boxLeftOffFlipped = LevelAssets.makeAlpha(boxLeftOffFlipped);
                    boxCenterOff = Image.createImage("/box_center_off.png");
                } catch (Exception e) {
                    System.out.println("Error cargando Asksound");
                }
                break;
            case 4:
                try {
                    try {
                        if (backgroundImage == null) {
                            backgroundImage = Image.createImage("/bg_menu.png");
                        }
                    } catch (Exception e) {
                        System.out.println("Fondo no encontrado.");
                    }
                    if (titleImage == null) {
                        try {
                            titleImage = Image.createImage("/titulo.png");
                        } catch (Exception e) {
                            System.out.println("Imágen del título no encontrada.");
                        }
                    }
                    // The box set is rebuilt only when a piece is missing, such as after onRelease
                    // has dropped it.
                    if (boxLeft == null || boxCenter == null || boxCenterOff == null) {
                        boxLeft = Image.createImage("/box_left.png");
                        boxLeftFlipped = Image.createImage(boxLeft, 0, 0,
                                boxLeft.getWidth(),
                                boxLeft.getHeight(),
                                2);
                        boxLeftFlipped = LevelAssets.makeAlpha(boxLeftFlipped);
                        boxCenter = Image.createImage("/box_center.png");
                        boxLeftOff = Image.createImage("/box_left_off.png");
                        boxLeftOffFlipped = Image.createImage(boxLeftOff, 0, 0,
                                boxLeftOff.getWidth(),
                                boxLeftOff.getHeight(),
                                2);
                        boxLeftOffFlipped = LevelAssets.makeAlpha(boxLeftOffFlipped);
                        boxCenterOff = Image.createImage("/box_center_off.png");
                    }

                    if (backButton == null) {
                        backButton = Image.createImage("/sk_back.png");
                    }

                    if (leftButton == null) {
                        leftButton = Image.createImage("/sk_left.png");
                    }

                    if (exitButton == null) {
                        exitButton = Image.createImage("/sk_exit.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    try {
                        if (backgroundImage == null) {
                            backgroundImage = Image.createImage("/bg_menu.png");
                        }
                    } catch (Exception e) {
                        System.out.println("Fondo de Opciones no encontrado.");
                    }

                    if (boxLeft == null || boxCenter == null) {
                        boxLeft = Image.createImage("/box_left.png");
                        boxLeftFlipped = Image.createImage(boxLeft, 0, 0,
                                boxLeft.getWidth(),
                                boxLeft.getHeight(),
                                2);
                        boxLeftFlipped = LevelAssets.makeAlpha(boxLeftFlipped);
                        boxCenter = Image.createImage("/box_center.png");
                        boxLeftOff = Image.createImage("/box_left_off.png");
                        boxLeftOffFlipped = Image.createImage(boxLeftOff, 0, 0,
                                boxLeftOff.getWidth(),
                                boxLeftOff.getHeight(),
                                2);
                        boxLeftOffFlipped = LevelAssets.makeAlpha(boxLeftOffFlipped);
                        boxCenterOff = Image.createImage("/box_center_off.png");
                    }

                    // The arrows and soft keys are loaded again on every entry; onRelease clears
                    // the arrows.
                    arrowRight = Image.createImage("/arrow_right.png");
                    arrowRightFlipped = Image.createImage(arrowRight, 0, 0,
                            arrowRight.getWidth(),
                            arrowRight.getHeight(),
                            2);
                    arrowRightFlipped = LevelAssets.makeAlpha(arrowRightFlipped);
                    backButton = Image.createImage("/sk_back.png");
                    leftButton = Image.createImage("/sk_left.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    try {
                        if (backgroundImage == null) {
                            backgroundImage = Image.createImage("/bg_menu.png");
                        }
                    } catch (Exception e) {
                        System.out.println("Fondo de EXIT no encontrado.");
                    }

                    if (boxLeft == null || boxCenter == null) {
                        boxLeft = Image.createImage("/box_left.png");
                        boxLeftFlipped = Image.createImage(boxLeft, 0, 0,
                                boxLeft.getWidth(),
                                boxLeft.getHeight(),
                                2);
                        boxLeftFlipped = LevelAssets.makeAlpha(boxLeftFlipped);
                        boxCenter = Image.createImage("/box_center.png");
                        boxLeftOff = Image.createImage("/box_left_off.png");
                        boxLeftOffFlipped = Image.createImage(boxLeftOff, 0, 0,
                                boxLeftOff.getWidth(),
                                boxLeftOff.getHeight(),
                                2);
                        boxLeftOffFlipped = LevelAssets.makeAlpha(boxLeftOffFlipped);
                        boxCenterOff = Image.createImage("/box_center_off.png");
                    }

                    if (leftButton == null) {
                        leftButton = Image.createImage("/sk_left.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    try {
                        if (backgroundImage == null) {
                            backgroundImage = Image.createImage("/bg_menu.png");
                        }
                    } catch (Exception e) {
                        System.out.println("Fondo de LANGUAGE no encontrado.");
                    }

                    if (boxLeft == null || boxCenter == null) {
                        boxLeft = Image.createImage("/box_left.png");
                        boxLeftFlipped = Image.createImage(boxLeft, 0, 0,
                                boxLeft.getWidth(),
                                boxLeft.getHeight(),
                                2);
                        boxLeftFlipped = LevelAssets.makeAlpha(boxLeftFlipped);
                        boxCenter = Image.createImage("/box_center.png");
                        boxLeftOff = Image.createImage("/box_left_off.png");
                        boxLeftOffFlipped = Image.createImage(boxLeftOff, 0, 0,
                                boxLeftOff.getWidth(),
                                boxLeftOff.getHeight(),
                                2);
                        boxLeftOffFlipped = LevelAssets.makeAlpha(boxLeftOffFlipped);
                        boxCenterOff = Image.createImage("/box_center_off.png");
                    }

                    backButton = Image.createImage("/sk_back.png");
                    leftButton = Image.createImage("/sk_left.png");
                    arrowRight = Image.createImage("/arrow_right.png");
                    arrowRightFlipped = Image.createImage(arrowRight, 0, 0,
                            arrowRight.getWidth(),
                            arrowRight.getHeight(),
                            2);
                    arrowRightFlipped = LevelAssets.makeAlpha(arrowRightFlipped);
                    break;
                } catch (IOException ignored) {
                    break;
                }
            case 8:
                try {
                    arrowRight = Image.createImage("/arrow_right.png");
                    arrowRightFlipped = Image.createImage(arrowRight, 0, 0,
                            arrowRight.getWidth(),
                            arrowRight.getHeight(),
                            2);
                    try {
                        if (backgroundImage == null) {
                            backgroundImage = Image.createImage("/bg_menu.png");
                        }
                        arrowRightFlipped = LevelAssets.makeAlpha(arrowRightFlipped);
                    } catch (Exception e) {
                        System.out.println("Fondo de ABOUT no encontrado.");
                    }

                    backButton = Image.createImage("/sk_back.png");
                } catch (IOException ignored) {
                }
                break;
            case 9:
                try {
                    try {
                        if (backgroundImage == null) {
                            backgroundImage = Image.createImage("/bg_menu.png");
                        }
                    } catch (Exception e) {
                        System.out.println("Fondo de HOW TO PLAY no encontrado.");
                    }

                    backButton = Image.createImage("/sk_back.png");
                    arrowRight = Image.createImage("/arrow_right.png");
                    arrowRightFlipped = Image.createImage(arrowRight, 0, 0,
                            arrowRight.getWidth(),
                            arrowRight.getHeight(),
                            2);
                    arrowRightFlipped = LevelAssets.makeAlpha(arrowRightFlipped);
                    break;
                } catch (IOException ignored) {
                    break;
                }
            case 10:
                try {
                    try {
                        if (backgroundImage == null) {
                            backgroundImage = Image.createImage("/bg_menu.png");
                        }
                    } catch (Exception e) {
                        System.out.println("Fondo no encontrado.");
                    }

                    if (boxLeft == null || boxCenter == null) {
                        boxLeft = Image.createImage("/box_left.png");
                        boxLeftFlipped = Image.createImage(boxLeft, 0, 0,
                                boxLeft.getWidth(),
                                boxLeft.getHeight(),
                                2);
                        boxLeftFlipped = LevelAssets.makeAlpha(boxLeftFlipped);
                        boxCenter = Image.createImage("/box_center.png");
                        boxLeftOff = Image.createImage("/box_left_off.png");
                        boxLeftOffFlipped = Image.createImage(boxLeftOff, 0, 0,
                                boxLeftOff.getWidth(),
                                boxLeftOff.getHeight(),
                                2);
                        boxLeftOffFlipped = LevelAssets.makeAlpha(boxLeftOffFlipped);
                        boxCenterOff = Image.createImage("/box_center_off.png");
                    }

                    backButton = Image.createImage("/sk_back.png");
                    leftButton = Image.createImage("/sk_left.png");
                    break;
                } catch (IOException ignored) {
                    break;
                }
            case 11:
                try {
                    try {
                        // The grey portraits are derived from the highlighted ones, so a missing
                        // file for either character fails the whole block and takes the path
                        // below.
                        jaxSelected = Image.createImage("/jax_selected.png");
                        halSelected = Image.createImage("/hal_selected.png");
                        jaxGrey = LevelAssets.toGrayscale(jaxSelected);
                        halGrey = LevelAssets.toGrayscale(halSelected);
                    } catch (Exception e) {
                        // Without both character images, play continues as character 0: the choice
                        // is saved and the map picker opens. This path returns early, so the ready
                        // hooks at the end of onLoad are not called.
                        System.out.println("Solo está disponible Jax :_(");
                        GameScene.characterChoice = 0;
                        GameCanvas.fireHeld = false;
                        GameCanvas.softLeftHeld = false;
                        SaveManager.save(2);
                        GameCanvas.changeScreen(12, true);
                        return;
                    }
                    try {
                        // The character backdrop replaces backgroundImage, and a mirrored copy
                        // fills the right side; if loading fails, paint(11) draws a gradient when
                        // either image is null.
                        backgroundImage = Image.createImage("/fondo_chars.png");
                        charBackground = Image.createImage(backgroundImage, 0, 0,
                                backgroundImage.getWidth(),
                                backgroundImage.getHeight(),
                                2);
                    } catch (Exception ignored) {
                    }
                    // On the character screen the right soft key shows the house icon.
                    backButton = Image.createImage("/sk_house.png");
                } catch (IOException ignored) {
                }
                break;
            case 12:
                try {
                    try {
                        // The grid image is optional; without it paint(12) draws grid lines with
                        // drawGrid.
                        backgroundImage = Image.createImage("/grid.png");
                    } catch (Exception e) {
                        System.out.println("Rejilla no encontrada. Se dibujará por software.");
                    }

                    mapOneSelected = Image.createImage("/mapa1_selected.png");
                    mapTwoSelected = Image.createImage("/mapa2_selected.png");
                    mapThreeSelected = Image.createImage("/mapa3_selected.png");

                    // GameCanvas.score 1 selects the blocked bonus tiles; onUpdate(12) separately
                    // keeps world 3 closed for every score other than 2.
                    if (GameCanvas.score == 1) {
                        bonusMapSelected = Image.createImage("/mapa_bonus_blocked_selected.png");
                        bonusMap = Image.createImage("/mapa_bonus_blocked.png");
                    } else {
                        bonusMapSelected = Image.createImage("/mapa_bonus_selected.png");
                        bonusMap = Image.createImage("/mapa_bonus.png");
                    }

                    mapOne = Image.createImage("/mapa1.png");
                    mapTwo = Image.createImage("/mapa2.png");
                    mapThree = Image.createImage("/mapa3.png");
                    arrowRight = Image.createImage("/arrow_right.png");
                    arrowRightFlipped = Image.createImage(arrowRight, 0, 0,
                            arrowRight.getWidth(),
                            arrowRight.getHeight(),
                            2);
                    arrowRightFlipped = LevelAssets.makeAlpha(arrowRightFlipped);
                    backButton = Image.createImage("/sk_house.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                try {
                    try {
                        backgroundImage = Image.createImage("/grid.png");
                    } catch (Exception e) {
                        System.out.println("Rejilla no encontrada. Se dibujará por software.");
                    }
                    backButton = Image.createImage("/sk_back.png");

                    if (leftButton == null) {
                        leftButton = Image.createImage("/sk_left.png");
                    }

                    metroLogo = Image.createImage("/fases/logo_metro.png");
                    totalBombsIcon = Image.createImage("/fases/total_bombs.png");
                    phaseCursor = Image.createImage("/fases/phase_selected.png");
                    miniTnt = Image.createImage("/fases/mini_tnt.png");
                    bombsBoard = Image.createImage("/fases/bombs_board.png");
                    bombsRedBoard = Image.createImage("/fases/bombs_red_board.png");
                    // The per-world images follow selectedWorld, so it must be set before this
                    // runs; the grey and green boss forms are derived from the boss image just
                    // loaded.
                    switch (selectedWorld) {
                        case 0:
                            phaseBox = Image.createImage("/fases/m1.png");
                            phaseLine = Image.createImage("/fases/linea1.png");
                            bossImage = Image.createImage("/fases/boss1.png");
                            bossGrey = LevelAssets.toGrayscale(bossImage);
                            bossLocked = Image.createImage("/fases/boss1_locked.png");
                            bossHighlighted = LevelAssets.toGreenTint(bossImage);
                            break;
                        case 1:
                            phaseBox = Image.createImage("/fases/m2.png");
                            phaseLine = Image.createImage("/fases/linea2.png");
                            bossImage = Image.createImage("/fases/boss2.png");
                            bossGrey = LevelAssets.toGrayscale(bossImage);
                            bossLocked = Image.createImage("/fases/boss2_locked.png");
                            bossHighlighted = LevelAssets.toGreenTint(bossImage);
                            break;
                        case 2:
                            phaseBox = Image.createImage("/fases/m3.png");
                            phaseLine = Image.createImage("/fases/linea3.png");
                            bossImage = Image.createImage("/fases/boss_generico.png");
                            bossGrey = LevelAssets.toGrayscale(bossImage);
                            bossLocked = Image.createImage("/fases/boss3_locked.png");
                            bossHighlighted = LevelAssets.toGreenTint(bossImage);
                            break;
                        case 3:
                            phaseBox = Image.createImage("/fases/m4.png");
                            phaseLine = Image.createImage("/fases/linea4.png");
                            bossImage = Image.createImage("/fases/boss4.png");
                            bossGrey = LevelAssets.toGrayscale(bossImage);
                            bossLocked = Image.createImage("/fases/boss4_locked.png");
                            bossHighlighted = LevelAssets.toGreenTint(bossImage);
                            break;
                    }
                } catch (IOException ignored) {
                }
                break;
            case 14:
                try {
                    if (boxLeft == null || boxCenter == null) {
                        boxLeft = Image.createImage("/box_left.png");
                        boxLeftFlipped = Image.createImage(boxLeft, 0, 0,
                                boxLeft.getWidth(),
                                boxLeft.getHeight(),
                                2);
                        boxLeftFlipped = LevelAssets.makeAlpha(boxLeftFlipped);
                        boxCenter = Image.createImage("/box_center.png");
                        boxLeftOff = Image.createImage("/box_left_off.png");
                        boxLeftOffFlipped = Image.createImage(boxLeftOff, 0, 0,
                                boxLeftOff.getWidth(),
                                boxLeftOff.getHeight(),
                                2);
                        boxLeftOffFlipped = LevelAssets.makeAlpha(boxLeftOffFlipped);
                        boxCenterOff = Image.createImage("/box_center_off.png");
                    }
                    arrowRight = Image.createImage("/arrow_right.png");
                    arrowRightFlipped = Image.createImage(arrowRight, 0, 0,
                            arrowRight.getWidth(),
                            arrowRight.getHeight(),
                            2);
                    arrowRightFlipped = LevelAssets.makeAlpha(arrowRightFlipped);
                    backButton = Image.createImage("/sk_back.png");

                    if (leftButton == null) {
                        leftButton = Image.createImage("/sk_left.png");
                    }
                } catch (IOException ignored) {
                }
                break;
            case 15:
                try {
                    if (backgroundImage == null) {
                        backgroundImage = Image.createImage("/bg_menu.png");
                    }
                } catch (IOException ignored) {
                }
                break;
            default:
                break;
        }

        // Key flags and, with touch, the pointer are reset after loading, so a press made on the
        // previous screen is not read by the new one.
        GameCanvas.clearKeyFlags();
        if (GameCanvas.pointerEnabled) {
            GameCanvas.resetPointer();
        }
    }

    /**
     * Drops the screen images held in static fields, stops the rain and asks for garbage
     * collection. backButton and leftButton are kept. Any screen needs its onLoad again before it
     * is painted.
     */
    public final void onRelease() {
        logoImage = null;
        backgroundImage = null;
        exitButton = null;
        boxLeft = null;
        boxLeftFlipped = null;
        boxCenter = null;
        boxLeftOff = null;
        boxLeftOffFlipped = null;
        boxCenterOff = null;
        titleImage = null;
        jaxSelected = null;
        halSelected = null;

        // Rain is only switched off, not dropped, so the same object is used again on the next
        // menu entry.
        if (rainEffect != null) {
            rainEffect.active = false;
        }

        mapOneSelected = null;
        mapTwoSelected = null;
        mapThreeSelected = null;
        bonusMapSelected = null;
        mapOne = null;
        mapTwo = null;
        mapThree = null;
        bonusMap = null;
        arrowRight = null;
        arrowRightFlipped = null;
        phaseLine = null;
        metroLogo = null;
        totalBombsIcon = null;
        phaseBox = null;
        bossImage = null;
        miniTnt = null;
        bombsBoard = null;
        bombsRedBoard = null;
        charBackground = null;
        jaxGrey = null;
        halGrey = null;
        bossGrey = null;
        bossLocked = null;
        bossHighlighted = null;
        // Asks the virtual machine to collect the dropped images now.
        System.gc();
    }

    /*
     * Dibuja una grid de fondo. El parámetro "g" se usa para invocar sus métodos de dibujo.
     * Los parámetros "horizontal"/"vertical" permiten especificar el ancho/alto de las celdas.
     */
    private static void drawGrid(Graphics g, int horizontal, int vertical) {
        // Lines start one cell in. Example: with 23 px cells, vertical lines at 23, 46 up to 253
        // (11 lines) and horizontal ones at 23 up to 322 (14 lines); those beyond the edge fall
        // outside the screen.
        g.setColor(1924989);
        for (int i = 0; i < 240 / horizontal + 1; i++) {
            g.drawLine(horizontal * (i + 1), 0, horizontal * (i + 1), 320);
        }
        for (int i = 0; i < 320 / vertical + 1; i++) {
            g.drawLine(0, vertical * (i + 1), 240, vertical * (i + 1));
        }
    }

    /*
     * Avanza el desplazamiento de las flechas y lo reinicia al llegar a 15
     */
    private void advanceArrowBounce() {
        // Counts 0 to 15 and then snaps back to 0, a 16 step cycle with one step per update that
        // calls it.
        if (arrowBounce >= 15) {
            arrowBounce = 0;
            return;
        } else {
            arrowBounce++;
        }
        return;
    }

    /*
     * Dibuja la caja de una opción del menú, encendida o apagada según el parpadeo
     */
    private void drawBox(Graphics g, int x, int y, int w, boolean active) {
        // If the unlit images are missing, the box set is loaded first through onLoad(2). That
        // call also runs the GameCanvas ready hooks at the end of onLoad.
        if (boxCenterOff == null) {
            onLoad(2);
        }
        // The maximum width and cap width are cached on the first call after boxLeft is loaded;
        // the cap width also sets the clip used by scrolling labels.
        if (boxMaxWidth == 0 && boxLeft != null) {
            boxMaxWidth = 240 - (boxLeft.getWidth() << 1);
            boxCapWidth = boxLeft.getWidth();
        }

        // Only the box is capped; drawMenuItems passes the full label width to drawScrollingText,
        // so a wide label scrolls inside the capped box.
        if (w >= boxMaxWidth) {
            w = boxMaxWidth;
        }

        // A highlighted box switches between lit and unlit pieces with blinkOn; a box that is not
        // highlighted always uses the unlit pieces.
        if (active) {
            if (blinkOn) {
                g.drawImage(boxLeft, x - (w >> 1), y, 10);
                // Centre tiles start at the left edge and repeat until they cover w; the last may
                // run under the right cap. Example: w 120 with 16 px tiles draws 8 tiles, 128 px.
                for (int i = 0; i * boxCenterWidth < w; i++) {
                    g.drawImage(boxCenter, x - (w >> 1) + i * boxCenterWidth, y, 6);
                }
                g.drawImage(boxLeftFlipped, x + (w >> 1), y, 6);
            } else if (!blinkOn) {
                g.drawImage(boxLeftOff, x - (w >> 1), y, 10);
                for (int i = 0; i * boxCenterWidth < w; i++) {
                    g.drawImage(boxCenterOff, x - (w >> 1) + i * boxCenterWidth, y, 6);
                }
                g.drawImage(boxLeftOffFlipped, x + (w >> 1), y, 6);
            }
        } else {
            g.drawImage(boxLeftOff, x - (w >> 1), y, 10);

            for (int i = 0; i * boxCenterWidth < w; i++) {
                g.drawImage(boxCenterOff, x - (w >> 1) + i * boxCenterWidth, y, 6);
            }

            g.drawImage(boxLeftOffFlipped, x + (w >> 1), y, 6);
        }
    }

    /**
     * Lays out 1 to 5 rows around y 160, each a box at least half the screen wide around its
     * label, highlights the selected row and, with touch, registers each row's area; any exception
     * ends the frame's rows quietly.
     */
    private void drawMenuItems(Graphics g, int itemCount, String[] items) {
        try {
            int yOffset = 0;

            // For languages 3, 4 and 5 the labels are lowered by a quarter of the current font's
            // height.
            if (Globals.language == 5 || Globals.language == 3 || Globals.language == 4) {
                yOffset = g.getFont().getHeight() / 4;
            }

            // The blink flips at most once per call, when more than blinkIntervalMs has passed
            // since the last flip.
            if (blinkOn && (int) System.currentTimeMillis() - blinkTimestamp > blinkIntervalMs) {
                blinkOn = false;
                blinkTimestamp = (int) System.currentTimeMillis();
            } else if (!blinkOn && (int) System.currentTimeMillis() - blinkTimestamp > blinkIntervalMs) {
                blinkOn = true;
                blinkTimestamp = (int) System.currentTimeMillis();
            }

            // With touch the highlight stays lit instead of blinking.
            if (GameCanvas.pointerEnabled) {
                blinkOn = true;
            }

            int x;
            int y;

            switch (itemCount) {
                case 1:
                    // A single item is drawn with the lit box pieces directly, so it never blinks
                    // and needs no selection.
                    y = screenHeight >> 1;
                    int itemWidth;
                    if ((itemWidth = BitmapFont.stringWidth2(fontId, items[0])) < screenWidth >> 1) {
                        itemWidth = screenWidth >> 1;
                    }
                    g.drawImage(boxLeft, rowX0 - (itemWidth >> 1), y, 10);
                    for (int i = 0; i * boxCenterWidth < itemWidth; i++) {
                        g.drawImage(boxCenter, rowX0 - (itemWidth >> 1) + i * boxCenterWidth, y, 6);
                    }
                    g.drawImage(boxLeftFlipped, rowX0 + (itemWidth >> 1), y, 6);
                    drawScrollingText(g, fontId, items[0], rowX0, y + yOffset, 3, -1, itemWidth, 1);
                    // Taps are not matched to rows on the language screen (7), where
                    // handleLeftRightTap reads them instead.
                    if (GameCanvas.pointerEnabled && GameCanvas.screenId != 7) {
                        checkTouchRegion(rowX0 - (itemWidth >> 1), y - (boxCenterHeight >> 1), itemWidth, boxCenterHeight, 1);
                    }

                    return;
                case 2:
                    for (int i = 0; i < itemCount; i++) {
                        switch (i) {
                            case 0:
                                // Two rows sit 22 px above and below the centre, at y 138 and 182.
                                y = (screenHeight >> 1) - (rowSpacing >> 1);
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[i])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                // A touch that has not yet hit a row clears the highlight with -2
                                // until checkTouchRegion selects one and sets pointerActive.
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == i) {
                                    drawBox(g, rowX0, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX0, y, itemWidth, false);
                                }
                                drawScrollingText(g, fontId, items[i], rowX0, y + yOffset, 3, -1, itemWidth, 1);
                                if (GameCanvas.pointerEnabled) {
                                    checkTouchRegion(rowX0 - (itemWidth >> 1), y - (boxCenterHeight >> 1), itemWidth, boxCenterHeight, i);
                                }
                                break;
                            case 1:
                                y = (screenHeight >> 1) + (rowSpacing >> 1);
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[i])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == i) {
                                    drawBox(g, rowX1, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX1, y, itemWidth, false);
                                }
                                drawScrollingText(g, fontId, items[i], rowX1, y + yOffset, 3, -1, itemWidth, 2);
                                if (GameCanvas.pointerEnabled) {
                                    checkTouchRegion(rowX0 - (itemWidth >> 1), y - (boxCenterHeight >> 1), itemWidth, boxCenterHeight, i);
                                }
                                break;
                        }

                    }
                    break;
                case 3:
                    for (int i = 0; i < itemCount; i++) {
                        switch (i) {
                            case 0:
                                // Three rows at y 115, 160 and 205.
                                y = (screenHeight >> 1) - rowSpacing;
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[i])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == i) {
                                    drawBox(g, rowX0, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX0, y, itemWidth, false);
                                }
                                drawScrollingText(g, fontId, items[i], rowX0, y + yOffset, 3, -1, itemWidth, 1);
                                if (GameCanvas.pointerEnabled) {
                                    checkTouchRegion(rowX0 - (itemWidth >> 1), y - (boxCenterHeight >> 1), itemWidth, boxCenterHeight, i);
                                }
                                break;
                            case 1:
                                y = screenHeight >> 1;
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[i])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == i) {
                                    drawBox(g, rowX1, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX1, y, itemWidth, false);
                                }
                                drawScrollingText(g, fontId, items[i], rowX1, y + yOffset, 3, -1, itemWidth, 2);
                                if (GameCanvas.pointerEnabled) {
                                    checkTouchRegion(rowX0 - (itemWidth >> 1), y - (boxCenterHeight >> 1), itemWidth, boxCenterHeight, i);
                                }
                                break;
                            case 2:
                                y = (screenHeight >> 1) + rowSpacing;
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[i])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == i) {
                                    drawBox(g, rowX2, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX2, y, itemWidth, false);
                                }
                                drawScrollingText(g, fontId, items[i], rowX2, y + yOffset, 3, -1, itemWidth, 3);
                                if (GameCanvas.pointerEnabled) {
                                    checkTouchRegion(rowX0 - (itemWidth >> 1), y - (boxCenterHeight >> 1), itemWidth, boxCenterHeight, i);
                                }
                                break;
                        }

                    }

                    break;
                case 4:
                    for (x = 0; x < itemCount; x++) {
                        switch (x) {
                            case 0:
                                // Four rows at y 93, 138, 182 and 227, each 45 apart.
                                y = (screenHeight >> 1) - (rowSpacing >> 1) - rowSpacing;
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[x])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == x) {
                                    drawBox(g, rowX0, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX0, y, itemWidth, false);
                                }
                                drawScrollingText(g, fontId, items[x], rowX0, y + yOffset, 3, -1, itemWidth, 1);
                                if (GameCanvas.pointerEnabled) {
                                    checkTouchRegion(rowX0 - (itemWidth >> 1), y - (boxCenterHeight >> 1), itemWidth, boxCenterHeight, x);
                                }
                                break;
                            case 1:
                                y = (screenHeight >> 1) - (rowSpacing >> 1);
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[x])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == x) {
                                    drawBox(g, rowX1, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX1, y, itemWidth, false);
                                }
                                drawScrollingText(g, fontId, items[x], rowX1, y + yOffset, 3, -1, itemWidth, 2);
                                if (GameCanvas.pointerEnabled) {
                                    checkTouchRegion(rowX0 - (itemWidth >> 1), y - (boxCenterHeight >> 1), itemWidth, boxCenterHeight, x);
                                }
                                break;
                            case 2:
                                y = (screenHeight >> 1) + (rowSpacing >> 1);
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[x])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == x) {
                                    drawBox(g, rowX2, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX2, y, itemWidth, false);
                                }
                                drawScrollingText(g, fontId, items[x], rowX2, y + yOffset, 3, -1, itemWidth, 3);
                                if (GameCanvas.pointerEnabled) {
                                    checkTouchRegion(rowX0 - (itemWidth >> 1), y - (boxCenterHeight >> 1), itemWidth, boxCenterHeight, x);
                                }
                                break;
                            case 3:
                                y = (screenHeight >> 1) + (rowSpacing >> 1) + rowSpacing;
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[x])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == x) {
                                    drawBox(g, rowX3, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX3, y, itemWidth, false);
                                }
                                drawScrollingText(g, fontId, items[x], rowX3, y + yOffset, 3, -1, itemWidth, 4);
                                if (GameCanvas.pointerEnabled) {
                                    checkTouchRegion(rowX0 - (itemWidth >> 1), y - (boxCenterHeight >> 1), itemWidth, boxCenterHeight, x);
                                }
                                break;
                        }
                    }
                    break;
                case 5:
                    for (x = 0; x < itemCount; x++) {
                        switch (x) {
                            case 0:
                                // Five rows at y 70, 115, 160, 205 and 250.
                                y = (screenHeight >> 1) - (rowSpacing << 1);
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[x])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == x) {
                                    drawBox(g, rowX0, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX0, y, itemWidth, false);
                                }
                                drawScrollingText(g, fontId, items[x], rowX0, y + yOffset, 3, -1, itemWidth, 1);
                                if (GameCanvas.pointerEnabled) {
                                    break;
                                }
                                continue;
                            case 1:
                                y = (screenHeight >> 1) - rowSpacing;
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[x])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }

                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == x) {
                                    drawBox(g, rowX1, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX1, y, itemWidth, false);
                                }
                                drawScrollingText(g, fontId, items[x], rowX1, y + yOffset, 3, -1, itemWidth, 2);
                                if (GameCanvas.pointerEnabled) {
                                    break;
                                }
                                continue;
                            case 2:
                                y = screenHeight >> 1;
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[x])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == x) {
                                    drawBox(g, rowX2, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX2, y, itemWidth, false);
                                }
                                drawScrollingText(g, fontId, items[x], rowX2, y + yOffset, 3, -1, itemWidth, 3);
                                if (GameCanvas.pointerEnabled) {
                                    break;
                                }
                                continue;
                            case 3:
                                y = (screenHeight >> 1) + rowSpacing;
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[x])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == x) {
                                    drawBox(g, rowX3, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX3, y, itemWidth, false);
                                }
                                if (GameCanvas.pointerEnabled) {
                                    drawScrollingText(g, fontId, items[x], rowX3 + yOffset, y, 3, -1, itemWidth, 4);
                                }
                                continue;
                            case 4:
                                y = (screenHeight >> 1) + (rowSpacing << 1);
                                if ((itemWidth = BitmapFont.stringWidth2(fontId, items[x])) < screenWidth >> 1) {
                                    itemWidth = screenWidth >> 1;
                                }
                                if (GameCanvas.touchPressed && !GameCanvas.pointerActive) {
                                    menuSelection = -2;
                                }
                                if (menuSelection == x) {
                                    drawBox(g, rowX4, y, itemWidth, true);
                                } else {
                                    drawBox(g, rowX4, y, itemWidth, false);
                                }
                                if (GameCanvas.pointerEnabled) {
                                    drawScrollingText(g, fontId, items[x], rowX4, y + yOffset, 3, -1, itemWidth, 5);
                                }
                                break;
                            default:
                                continue;
                        }

                        checkTouchRegion(rowX0 - (itemWidth >> 1), y - (boxCenterHeight >> 1), itemWidth, boxCenterHeight, x);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void updateRowPositions() {
        // All five rows ease on each update, also on menus with fewer rows.
        rowX0 = easeRowPosition(rowX0, 120, 20);
        rowX1 = easeRowPosition(rowX1, 120, 20);
        rowX2 = easeRowPosition(rowX2, 120, 20);
        rowX3 = easeRowPosition(rowX3, 120, 20);
        rowX4 = easeRowPosition(rowX4, 120, 20);
    }

    /**
     * The top half is filled with GameCanvas.backgroundColor and the bottom half with a
     * fixed colour. The background image is drawn twice, 240 px apart and bottom-anchored at 320,
     * shifting 1 px left per call. Wrapping at -240 makes the loop seamless.
     */
    private void drawBackground(Graphics g) {
        g.setColor(GameCanvas.backgroundColor);
        g.fillRect(0, 0, 240, 160);
        g.setColor(921130);
        g.fillRect(0, 160, 240, 160);

        if (backgroundImage != null) {
            g.drawImage(backgroundImage, backgroundScroll, 320, 36);
            g.drawImage(backgroundImage, backgroundScroll + 240, 320, 36);
        } else {
            drawGradientBackground(g, -14671744, 0, 0, 0, 240, 320, 32);
        }

        if (rainEffect != null && rainEffect.active) {
            rainEffect.paint(g);
        }

        backgroundScroll--;

        if (backgroundScroll <= -240) {
            backgroundScroll = 0;
        }
    }

    /**
     * Adds 1 while the position is below 120, then takes 80 percent of it plus 24, which leaves
     * 120 unchanged. Example from -60: -59 gives -23 (integer division truncates toward zero),
     * then -22 gives 6, and 7 gives 29, closing in on 120.
     */
    private static int easeRowPosition(int position, int target, int speed) {
        if (position < 120) {
            position++;
        }

        return (position * 80 + 2400) / 100;
    }

    /**
     * Paints 32 bands 10 px tall from (32, 32, 128) toward black, the last one 40 px tall to reach
     * the bottom. Steps are in 16.16 fixed point: red and green drop by 1 and blue by 4 per band,
     * so band 31 is (1, 1, 4).
     */
    private static void drawGradientBackground(Graphics graphics, int color, int x, int y, int offset, int width, int height, int steps) {
        int[] startColor = new int[]{32, 32, 128};
        int[] endColor = new int[]{0, 0, 0};
        int[] stepColor = new int[]{(endColor[0] - startColor[0] << 16) / 32, (endColor[1] - startColor[1] << 16) / 32, (endColor[2] - startColor[2] << 16) / 32};
        graphics.setColor(-14671744);
        graphics.fillRect(0, 0, 240, 320);

        for (int i = 0; i < 32; i++) {
            graphics.setColor((i * stepColor[0] >> 16) + startColor[0] << 16 | (i * stepColor[1] >> 16) + startColor[1] << 8 | (i * stepColor[2] >> 16) + startColor[2]);
            if (i != 31) {
                graphics.fillRect(0, 0 + i * 10, 240, 10);
            } else {
                graphics.fillRect(0, 0 + i * 10, 240, 40);
            }
        }

        return;
    }

    /**
     * Labels under 210 px wide are drawn still with the given anchor; wider ones scroll as a
     * marquee clipped between the box caps, keeping their position in scrollOffsets[slot].
     */
    private static void drawScrollingText(Graphics graphics, int font, String text, int x, int y, int anchor, int color, int width, int slot) {
        if (width < 210) {
            BitmapFont.drawText(graphics, font, text, x, y, anchor, -1);
            return;
        }

        // Language index 5, read right to left, scrolls the other way with its own restart test. It
        // has its own branch, so changes to one branch do not carry over to the other.
        if (Globals.language != 5) {
            graphics.setClip(boxCapWidth, 0, 240 - (boxCapWidth << 1), 320);
            BitmapFont.drawText(graphics, font, text, scrollOffsets[slot], y, 6, -1);
            graphics.setClip(0, 0, 240, 320);
            // Speed is 60 px per 1024 ms of frame time. Example: at 50 ms per frame, 3000 >> 10
            // gives 2 px per frame.
            scrollOffsets[slot] = (int) (scrollOffsets[slot] - ((long) 60 * GameCanvas.frameMillis >> 10));

            // Once the label's right end has passed the left cap, it starts again at the right
            // cap.
            if (scrollOffsets[slot] + width < boxCapWidth) {
                scrollOffsets[slot] = 240 - boxCapWidth;
            }
        } else {
            graphics.setClip(boxCapWidth, 0, 240 - (boxCapWidth << 1), 320);
            BitmapFont.drawText(graphics, font, text, scrollOffsets[slot], y, 6, -1);
            graphics.setClip(0, 0, 240, 320);
            scrollOffsets[slot] = (int) (scrollOffsets[slot] + ((long) 60 * GameCanvas.frameMillis >> 10));

            // Right to left, it moves right, and once the whole label has passed the right cap it
            // starts again just inside the left cap.
            if (scrollOffsets[slot] > 240 - boxCapWidth) {
                scrollOffsets[slot] = boxCapWidth - width;
            }
        }

        return;
    }

    /**
     * Edges are exclusive. A pointer inside the area selects the row at once; a fresh press
     * (pointerAction 1) also sets fire, marks the press used and sets pointerActive, so
     * drawMenuItems stops resetting the selection to -2.
     */
    private static void checkTouchRegion(int x, int y, int width, int height, int index) {
        if (GameCanvas.pointerX <= x || GameCanvas.pointerX >= x + width) {
        } else if (GameCanvas.pointerY <= y || GameCanvas.pointerY >= y + height) {
        } else {
            menuSelection = index;

            if (GameCanvas.pointerAction == 1) {
                GameCanvas.fireHeld = true;
                GameCanvas.pointerAction = 2;
                GameCanvas.pointerActive = true;
            }
        }

        return;
    }

    /**
     * Splits a band of 160 plus or minus leftButtonHeight into thirds: x under 60 acts as left,
     * over 180 as right, and between them as the left soft key. Exactly 60 or 180 does nothing.
     */
    private static void handleLeftRightTap() {
        if (GameCanvas.pointerX < 60
                && GameCanvas.pointerY < 160 + leftButtonHeight
                && GameCanvas.pointerY > 160 - leftButtonHeight
                && GameCanvas.pointerAction == 1) {
            GameCanvas.leftHeld = true;
            GameCanvas.pointerAction = 2;
        }

        if (GameCanvas.pointerX > 180
                && GameCanvas.pointerY < 160 + leftButtonHeight
                && GameCanvas.pointerY > 160 - leftButtonHeight
                && GameCanvas.pointerAction == 1) {
            GameCanvas.rightHeld = true;
            GameCanvas.pointerAction = 2;
        }

        if (GameCanvas.pointerX > 60
                && GameCanvas.pointerX < 180
                && GameCanvas.pointerY < 160 + leftButtonHeight
                && GameCanvas.pointerY > 160 - leftButtonHeight
                && GameCanvas.pointerAction == 1) {
            GameCanvas.softLeftHeld = true;
            GameCanvas.pointerAction = 2;
        }

        return;
    }

    /**
     * The centre column, x 24 to 216, is split at y 160: the top half picks character 0 and the
     * bottom half above the soft keys picks 1. Each saves slot 2 and opens the map picker.
     */
    private static void handleCharacterTap() {
        try {
            if (GameCanvas.pointerX > 24
                    && GameCanvas.pointerX < 216
                    && GameCanvas.pressY < 160
                    && GameCanvas.pointerAction == 1) {
                GameScene.characterChoice = 0;
                SaveManager.save(2);
                GameCanvas.changeScreen(12, true);
            }

            if (GameCanvas.pointerX > 24
                    && GameCanvas.pointerX < 216
                    && GameCanvas.pressY > 160
                    && GameCanvas.pressY < 320 - leftButton.getHeight()
                    && GameCanvas.pointerAction == 1) {
                GameScene.characterChoice = 1;
                SaveManager.save(2);
                GameCanvas.changeScreen(12, true);
            }
        } catch (Exception e) {
            System.out.println("Error en táctil de elegir personaje");
        }
        return;
    }

    /**
     * Above the soft-key row, the left half acts as left and the right half as right; x exactly
     * 120 does nothing.
     */
    private static void handleMapTap() {
        try {
            if (GameCanvas.pointerX < 120
                    && GameCanvas.pressY < 320 - leftButton.getHeight()
                    && GameCanvas.pointerAction == 1) {
                GameCanvas.leftHeld = true;
                GameCanvas.pointerAction = 2;
            }

            if (GameCanvas.pointerX > 120
                    && GameCanvas.pressY < 320 - leftButton.getHeight()
                    && GameCanvas.pointerAction == 1) {
                GameCanvas.rightHeld = true;
                GameCanvas.pointerAction = 2;
            }
        } catch (Exception e) {
            System.out.println("Error en táctil de elegir mapa");
        }
        return;
    }

    /**
     * The side columns act as left and right above the soft-key row. In the middle column the
     * bottom strip acts as down; that check runs first and consumes the press, so any other middle
     * tap reaches the up check, whose bound holds for every y on screen.
     */
    private static void handleAboutTap() {
        try {
            if (GameCanvas.pointerX < 60
                    && GameCanvas.pressY < 320 - leftButton.getHeight()
                    && GameCanvas.pointerAction == 1) {
                GameCanvas.leftHeld = true;
                GameCanvas.pointerAction = 2;
            }

            if (GameCanvas.pointerX > 180
                    && GameCanvas.pressY < 320 - leftButton.getHeight()
                    && GameCanvas.pointerAction == 1) {
                GameCanvas.rightHeld = true;
                GameCanvas.pointerAction = 2;
            }

            if (GameCanvas.pointerX > 60
                    && GameCanvas.pointerX < 180
                    && GameCanvas.pressY > 320 - leftButton.getHeight()
                    && GameCanvas.pointerAction == 1) {
                GameCanvas.downHeld = true;
                GameCanvas.pointerAction = 2;
            }

            if (GameCanvas.pointerX > 60
                    && GameCanvas.pointerX < 180
                    && GameCanvas.pressY < 320 + leftButton.getHeight()
                    && GameCanvas.pointerAction == 1) {
                GameCanvas.upHeld = true;
                GameCanvas.pointerAction = 2;
            }
        } catch (Exception e) {
            System.out.println("Error en táctil de elegir mapa");
        }
        return;
    }

    /**
     * Each row's zone spans twice the cursor width around x 120 and the cursor height below the
     * row top at 64, 128, 192 or 256; a row counts only if its index is below unlockedPhaseCount.
     */
    private static void handlePhaseTap() {
        try {
            int w = phaseCursor.getWidth();
            int h = phaseCursor.getHeight();

            if (GameCanvas.pointerX > 120 - w
                    && GameCanvas.pointerX < w + 120
                    && GameCanvas.pointerY > 64
                    && GameCanvas.pointerY < 64 + h
                    && unlockedPhaseCount > 0) {
                menuSelection = 0;

                if (GameCanvas.pointerAction == 1) {
                    GameCanvas.fireHeld = true;
                    GameCanvas.pointerAction = 2;
                }
            }

            if (GameCanvas.pointerX > 120 - w
                    && GameCanvas.pointerX < w + 120
                    && GameCanvas.pointerY > 128
                    && GameCanvas.pointerY < 128 + h
                    && 1 < unlockedPhaseCount) {
                menuSelection = 1;

                if (GameCanvas.pointerAction == 1) {
                    GameCanvas.fireHeld = true;
                    GameCanvas.pointerAction = 2;
                }
            }

            if (GameCanvas.pointerX > 120 - w
                    && GameCanvas.pointerX < w + 120
                    && GameCanvas.pointerY > 192
                    && GameCanvas.pointerY < 192 + h
                    && 2 < unlockedPhaseCount) {
                menuSelection = 2;

                if (GameCanvas.pointerAction == 1) {
                    GameCanvas.fireHeld = true;
                    GameCanvas.pointerAction = 2;
                }
            }

            if (GameCanvas.pointerX > 120 - w
                    && GameCanvas.pointerX < w + 120
                    && GameCanvas.pointerY > 256
                    && GameCanvas.pointerY < 256 + h
                    && 3 < unlockedPhaseCount) {
                menuSelection = 3;

                if (GameCanvas.pointerAction == 1) {
                    GameCanvas.fireHeld = true;
                    GameCanvas.pointerAction = 2;
                }
            }
        } catch (Exception e) {
            System.out.println("Error en táctil de elegir fase");
        }
        return;
    }
}
