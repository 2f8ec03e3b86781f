/*
 * Runs the in-level scene of the game: enterLevel prepares one level, then update and paint do
 * their work for mode 50, and updateTouchInput turns touch into the GameCanvas key flags. update
 * moves the camera through updateCamera, which copies the 13 by 10 cell window around the camera
 * out of LevelAssets.tileMap and objectMap and reports solid cells to Fighter. It then advances
 * the bosses, the object groups, the colour pulse and the boss bar, and after a defeat or a won
 * level it waits for fire to change screen. paint draws the sky, the two tile windows, the
 * objects, the HUD and the end banners from the same static state. The helpers further down read
 * LevelAssets.tileMap as rows of 80 cells of 32 px, and enterLevel has to run first because it
 * allocates the windows, sizes the bars and places the camera.
 */
package com.renrolia.finalkombat2;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BazookaEnemy;
import unnamed.BombPickup;
import unnamed.Boss;
import unnamed.Combatant;
import unnamed.GunnerEnemy;
import unnamed.MeleeEnemy;
import unnamed.Vehicle;
import unnamed.PatrolEnemy;
import unnamed.LaserBeam;
import unnamed.SaveManager;
import unnamed.SpiderEnemy;
import unnamed.Tank;
import unnamed.Trap;
import unnamed.TrigTable;
import unnamed.SawBlade;

/**
 * Holds no instance state: every field and method is static, so a single level lives here at a
 * time and enterLevel overwrites it for the next one.
 */
public final class GameScene
{
    /**
     * Window of 13 rows by 10 cells around the camera, refilled by updateCamera with each
     * LevelAssets.tileMap value plus 1, so a stored 0 marks a cell outside the map; paint reads it
     * back as value - 2.
     */
    private static byte[] tileMap;
    /**
     * Same layout as tileMap, filled from LevelAssets.objectMap plus 1; rows outside the map get
     * -1 here instead of 0, and paint reads each cell once as value - 2 and once as value - 1.
     */
    private static byte[] overlayMap;
    /**
     * Scroll within the current tile in pixels, one per axis; paint subtracts it from every cell,
     * and each time it reaches 32 or -32 a whole tile moves into mapIndex.
     */
    private static int pixelOffsetX;
    private static int pixelOffsetY;
    /**
     * Scratch values for the updateCamera loop: the map value just read and the screen position
     * handed to Fighter's collision calls.
     */
    private static int tileValue;
    private static int tempX;
    private static int tempY;
    /**
     * Point the camera settles on, set through setCameraTarget; updateCamera moves cameraX towards
     * cameraTargetX - cameraLead and cameraY towards cameraTargetY.
     */
    private static int cameraTargetX;
    private static int cameraTargetY;
    /**
     * World position of the camera in pixels; paint subtracts it from the exit position.
     */
    private static int cameraX;
    private static int cameraY;
    /**
     * Index in LevelAssets.tileMap of the window's first cell, the one drawn 32 px left of and
     * above the screen before the scroll offset; adding 1 moves one column, adding 80 one row.
     */
    private static int mapIndex;
    /**
     * Per-frame camera speeds chosen by updateCamera from the fighter's state; the camera moves by
     * twice, once or one pixel of these, depending on its distance from the target.
     */
    private static int speedX;
    private static int speedY;
    /**
     * Horizontal offset subtracted from the camera target: plus or minus leadStep while the camera
     * is free, moved 1 px per frame towards 0 while it is locked.
     */
    private static int cameraLead = 0;
    private static int textWidth = 0;
    private static int leadStep = 32;
    /**
     * While set, updateCamera stops choosing speeds from the fighter and startShake does nothing;
     * updateCamera sets it when the fighter falls below the screen.
     */
    private static boolean cameraLocked;
    /**
     * Makes the defeat or result music start only once per level; enterLevel clears it.
     */
    private static boolean sfxPlaying = false;
    /**
     * The camera moves right only while cameraX is below this value.
     */
    private static int maxCameraX = 2320;
    /**
     * World position of the exit image; paint draws its bottom centre here plus a shift of 32 or
     * 16 px.
     */
    public static int exitX;
    public static int exitY;
    /**
     * While set, update skips the camera and object steps and runs the result handling, and paint
     * shows the result banners instead of the HUD.
     */
    public static boolean showingResult;
    /**
     * Size of LevelAssets.hudFrame; the energy bar drawn below it is half this height.
     */
    private static int barFrameWidth;
    private static int barFrameHeight;
    /**
     * Bar pixels per percent with 10 fractional bits, set in enterLevel and read through
     * getBarScale.
     */
    private static int barScale;
    /**
     * Left edge of the bombs counter, chosen so that its right edge sits at x 230.
     */
    private static int hudOffsetX;
    /**
     * How many of the four bomb icons paint draws full; values 0 to 4 are drawn, any other value
     * draws no icons at all.
     */
    public static int bombCount = 0;
    /*show bombs*/
    private static boolean showBombs;
    /**
     * Object groups of the level; update and paint read the length of each of them, so none may be
     * null when mode 50 runs, though any may be empty.
     */
    public static MeleeEnemy[] enemies;
    public static GunnerEnemy[] shooters;
    public static PatrolEnemy[] patrols;
    public static Vehicle[] vehicles;
    public static SawBlade[] saws;
    public static LaserBeam[] lasers;
    public static Trap[] traps;
    public static BombPickup[] bombs;
    //BOSS
    public static Boss bossA;
    /**
     * Each boss that is not null is updated and painted with the other objects; on levels 3, 7, 11
     * and 15 enterLevel also picks one of them as boss for the health bar.
     */
    public static SpiderEnemy bossB;
    public static Tank bossC;
    public static BazookaEnemy bossD;
    /**
     * Crates are updated and painted only while isPlayerNear returns true.
     */
    public static Crate[] crates;
    /*CAMERA SHAKE*/
    private static boolean shaking;
    private static int shakeStep;
    private static int shakeMax;
    private static boolean shakeDir;
    /**
     * Touch layout computed in enterLevel from the icon sizes: the direction pad at the bottom
     * left, the fist at the bottom right, the jump icon left of it and the magic icon one icon
     * height above it.
     */
    private static int arrowWidth;
    private static int arrowHeight;
    private static int panelSize;
    private static int panelX;
    private static int panelY;
    private static int arrowRightX;
    private static int arrowY;
    private static int arrowUpY;
    private static int arrowDownY;
    /**
     * Up-diagonal jumps from the pad only count while the pointer is above this line, a third of
     * the pad size below the pad's top.
     */
    private static int fireLimitY;
    /**
     * Makes the clearing on pointerAction 1 happen once; pointerAction 2 re-arms it.
     */
    private static boolean touchLatch = false;
    /**
     * True when the current touch steers the pad; paint then draws the pad ball at the touch
     * instead of at the pad centre.
     */
    private static boolean aimed;
    /**
     * Latched up-diagonal jumps; while one is set, updateTouchInput keeps pressing its horizontal
     * direction.
     */
    public static boolean rightAimed;
    public static boolean leftAimed;
    /**
     * Angle in degrees from TrigTable.angleTo between the touch and the pad centre.
     */
    private static int aimAngle;
    /**
     * Colours cycled by pulsePhase and used by paint to fill animated tiles in worlds 0 and 1.
     */
    private static int borderColor = 0xFF0000;
    private static int flashColor = 0xFFFF00;
    private static int blockColor = 0xE6E6E6;
    /**
     * pulseTimer adds up frame milliseconds; every time it passes 100 the phase moves on, and it
     * wraps back to 0 after phase 8.
     */
    private static int pulseTimer = 0;
    private static int pulsePhase = 0;
    /**
     * Milliseconds after startTime before fire can leave the defeat or result screen.
     */
    private static int delayMs = 1600;
    /**
     * Stored as int milliseconds; only differences from it are used, so the wrap of the cast does
     * not matter while a difference stays below 2^31.
     */
    public static int startTime;
    /**
     * Set on levels 12 to 14, where the exit image is shifted 16 px instead of 32.
     */
    private static boolean halfExitShift;
    public static int[] frameCounts = new int[17];
    /**
     * Bomb code of the current level, copied from its slot by loadBombValue and written back by
     * saveBombValue when nonzero.
     */
    public static int currentBomb = 0;
    public static int characterChoice = 0;
    /**
     * One bomb code per non-boss level (0, 1, 2, 4, 5, 6, 8, 9, 10, 12, 13 and 14); the result
     * screen shows SaveManager.sumDigits of the level's slot as the bombs found.
     */
    public static int bombSlot0 = 0;
    public static int bombSlot1 = 0;
    public static int bombSlot2 = 0;
    public static int bombSlot4 = 0;
    public static int bombSlot5 = 0;
    public static int bombSlot6 = 0;
    public static int bombSlot8 = 0;
    public static int bombSlot9 = 0;
    public static int bombSlot10 = 0;
    public static int bombSlot12 = 0;
    public static int bombSlot13 = 0;
    public static int bombSlot14 = 0;
    public static int bombTotal = 0;
    /**
     * Bombs found, shown on the result banner as a count out of 4; it stays 0 on boss levels.
     */
    private static int bombsFound = 0;
    /**
     * Four characters: a win on level 3 sets characters 0 and 1 to '1', level 7 sets 0 and 2,
     * level 11 sets 0 and 3; when it reads 1111 after a win while bonusState is -1, screen 15
     * opens instead of the usual next screen.
     */
    public static String codeInput = "1000";
    /**
     * -1 until screen 15 opens through the 1111 code; update then sets it to 1, so that path opens
     * the screen only once.
     */
    public static int bonusState = -1;
    /**
     * Distance measure of the touch from the pad centre, compared with half the pad size.
     */
    private static int touchDist;
    /**
     * Pad ball position on the rim of the pad circle along aimAngle.
     */
    private static int aimX;
    private static int aimY;
    public static int pauseMs;
    /**
     * Set true at the end of enterLevel; nothing in this class clears it.
     */
    public static boolean mapReady;
    private static int[][] paletteTable = {
        {0xFFFFF7, 0xB5B5BD},
        {0x010105, 0x013C58},
        {0x040C05, 0x8BBA53},
        {0x4CB1F2, 0x320E07}
    };

    /**
     * Sets up the current GameCanvas.level for play. For mode 50 it builds the sky image on first
     * use and restarts the timer; for every mode it resets the fighter and scene flags, allocates
     * the tile windows, lays out the HUD and touch controls, snaps the camera to its target, marks
     * shadowed tiles in LevelAssets.tileMap and, on boss levels, prepares the boss bar.
     * LevelAssets must already hold the level's maps and images.
     */
    public static void enterLevel(int mode)
    {
        switch (mode)
        {
            case 50:
                if (LevelAssets.backgroundSource == null)
                {
                    // The gradient is built only while LevelAssets.backgroundSource is null. The
                    // palette is read only here, so a later change of GameCanvas.worldIndex
                    // does not rebuild it while the image exists.
                    Image skyImage = Image.createImage(120, 320);
                    Graphics g = skyImage.getGraphics();

                    // One paletteTable row per GameCanvas.worldIndex value 0..3, top colour
                    // then bottom colour; paint fills with the same pairs.
                    int topColor = paletteTable[GameCanvas.worldIndex][0];
                    int bottomColor = paletteTable[GameCanvas.worldIndex][1];

                    // Split each packed 0xRRGGBB colour into its three 8-bit channels.
                    int colorTop0 = topColor >> 16 & 0xFF;
                    int colorTop1 = topColor >> 8 & 0xFF;
                    int colorTop2 = topColor & 0xFF;

                    int colorBottom0 = bottomColor >> 16 & 0xFF;
                    int colorBottom1 = bottomColor >> 8 & 0xFF;
                    int colorBottom2 = bottomColor & 0xFF;

                    int[] arr0 = {colorTop0, colorTop1, colorTop2};
                    int[] arr1 = {colorBottom0, colorBottom1, colorBottom2};

                    // Channel differences in 16.16 fixed point; the subtraction binds before the
                    // shift. For world 0 red, (0xB5 - 0xFF) << 16 = -74 × 65536 = -4849664, and
                    // divided over 30 bands that is -161655 per band.
                    int deltaR = arr1[0] - arr0[0] << 16;
                    int deltaG = arr1[1] - arr0[1] << 16;
                    int deltaB = arr1[2] - arr0[2] << 16;
                    int steps = 30;
                    int[] arr2 = {
                        deltaR / steps,
                        deltaG / steps,
                        deltaB / steps
                    };

                    // vertical gradient from the top colour to the bottom colour in 30 bands
                    for (int y = 0; y < 30; y++)
                    {
                        // Band colour is the top value plus y steps, with the shift dropping the
                        // fraction. World 0 red at y 29: 29 × -161655 = -4687995, which >> 16
                        // floors to -72, so 255 - 72 = 183, close to the bottom value 181 but not
                        // equal to it.
                        int blendR0 = arr0[0] + (y * arr2[0] >> 16);
                        int blendG0 = arr0[1] + (y * arr2[1] >> 16);
                        int blendB0 = arr0[2] + (y * arr2[2] >> 16);
                        // Repack the channels as 0xRRGGBB for setColor.
                        int t0 = blendR0 << 16;
                        int t1 = blendG0 << 8;

                        int u0 = t0 | t1 | blendB0;

                        g.setColor(u0);

                        // Bands 0 to 28 are 10 px tall and cover 0 to 289; the last band is 40 px
                        // so the fill reaches past the 320 px image height. Fills wider than the
                        // 120 px image are clipped to it.
                        if (y != 30 - 1)
                        {
                            g.fillRect(0, 0 + y * 10, 240, 10);
                        }
                        else
                        {
                            g.fillRect(0, 0 + y * 10, 240, 40);
                        }
                    }

                    // Both fields hold this one image; paint draws it at x 0 and at x 120 to span
                    // the 240 px screen.
                    LevelAssets.backgroundSource = skyImage;
                    LevelAssets.background = skyImage;
                }

                // Starting point for the delay before fire can leave the defeat or result screen.
                startTime = (int)System.currentTimeMillis();
                sfxPlaying = false;
                break;
        }

        // loadBombValue picks currentBomb from the slot of GameCanvas.level, so the level must be
        // set before this call.
        Fighter.reset();
        loadBombValue();

        shaking = false;
        showingResult = false;
        cameraLocked = false;
        cameraX = cameraY = 0;
        // 13 rows by 10 columns; updateCamera writes one cell for each column from -1 to 8 of each
        // row from -1 to 11.
        tileMap = new byte[130];
        overlayMap = new byte[tileMap.length];
        // At camera 0,0 this is -81; updateCamera fills any row whose map reads throw with empty
        // cells, so the snap below must move it onto the map.
        mapIndex = cameraX / 32 + cameraY / 32 * 80 - 80 - 1;

        barFrameWidth = LevelAssets.hudFrame.getWidth();
        barFrameHeight = LevelAssets.hudFrame.getHeight();
        // barScale is pixels per percent with 10 fractional bits: a 100 px frame gives (100 << 10)
        // / 100 = 1024, a 150 px frame 1536.
        barScale = (barFrameWidth << 10) / 100;
        // (100 + 1) × barScale; e.g. 101 × 1024 = 103424 for a 100 px frame.
        Fighter.staminaUnits = (100 + 1) * barScale;
        hudOffsetX = 230 - LevelAssets.bombsCounter.getWidth();
        showBombs = true;
        switch (GameCanvas.level)
        {
            case 3:
            case 7:
            case 11:
            case 15:
                showBombs = false;
                break;
        }

        // Touch layout: with a 90 px square pad image, panelX is 30, panelY is 320 - 90 - 22 = 208
        // and fireLimitY is 208 + 30 = 238; the fist sits in the bottom right corner, the jump
        // icon left of it on the same row and the magic icon one icon height above the fist.
        if (GameCanvas.pointerEnabled)
        {
            arrowWidth = LevelAssets.fistIcon.getWidth();
            arrowHeight = LevelAssets.fistIcon.getHeight();
            panelSize = LevelAssets.directionIcon.getWidth();
            panelX = panelSize / 3;
            panelY = 320 - LevelAssets.directionIcon.getHeight() - (panelSize >> 2);
            arrowRightX = 240 - arrowWidth;
            arrowY = 320 - arrowHeight;
            arrowUpY = arrowY - arrowHeight;
            arrowDownY = arrowY;
            // Clear touch state left over from the previous level.
            touchLatch = false;
            touchDist = 0;
            fireLimitY = panelY + (panelSize / 3);
        }

        // The snap below counts camera motion into these offsets, so they start from zero.
        pixelOffsetY = (pixelOffsetX = 0);

        // updateCamera, called next with the camera unlocked, replaces this lead with its own rule
        // based on facing and state 17.
        if (Fighter.isFacingRight())
        {
            cameraLead = leadStep;
        }
        else
        {
            cameraLead = -leadStep;
        }

        // A first camera step fills the windows and runs the fighter's tile collisions before
        // Fighter.update.
        updateCamera();
        Fighter.update();

        // If that step left the horizontal offset at zero or less, the target is pinned to x 32.
        if (pixelOffsetX <= 0)
        {
            cameraTargetX = 32;
        }

        // Snap the camera to its target one pixel at a time, moving the scroll offsets by the same
        // amount; from cameraX 0 and offset 0, target 500 with lead -32 moves both by 532.
        while (cameraX > cameraTargetX - cameraLead)
        {
            cameraX--;
            pixelOffsetX--;
        }

        while (cameraX < cameraTargetX - cameraLead)
        {
            cameraX++;
            pixelOffsetX++;
        }

        while (cameraY > cameraTargetY)
        {
            cameraY--;
            pixelOffsetY--;
        }

        while (cameraY < cameraTargetY)
        {
            cameraY++;
            pixelOffsetY++;
        }

        // Fold whole tiles into mapIndex: 532 px becomes 16 columns (mapIndex + 16) and an offset
        // of 20; whole rows move mapIndex by 80 each.
        while (pixelOffsetX >= 32)
        {
            mapIndex++;
            pixelOffsetX -= 32;
        }

        while (pixelOffsetX <= -32)
        {
            mapIndex--;
            pixelOffsetX += 32;
        }

        while (pixelOffsetY >= 32)
        {
            mapIndex += 80;
            pixelOffsetY -= 32;
        }

        while (pixelOffsetY <= -32)
        {
            mapIndex -= 80;
            pixelOffsetY += 32;
        }

        // Scans the 80 by 50 map once and negates tiles 15 to 17 that sit right under one of the
        // listed tiles, which paint then draws with the shadow image. Negated values no longer
        // match 15 to 17, so running enterLevel again on the same map leaves them as they are;
        // absTileAt reads them back as positive.
        int index = 0;

        try
        {
            // A map shorter than 80 × 50 = 4000 cells throws, and the outer catch ends the scan at
            // that point.
            for (int row = 0; row < 50; row++)
            {
                for (int col = 0; col < 80; col++)
                {
                    tileValue = LevelAssets.tileMap[index];

                    try
                    {
                        switch (tileValue)
                        {
                            case 15:
                            case 16:
                            case 17:
                                // The cell one row up; in row 0 the index is negative, the access
                                // throws and the inner catch skips that cell.
                                switch (LevelAssets.tileMap[index - 80])
                                {
                                    case 2:
                                    case 3:
                                    case 6:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 29:
                                    case 30:
                                        LevelAssets.tileMap[index] = (byte) - LevelAssets.tileMap[index];
                                        break;
                                }
                        }
                    }
                    catch (Exception e) {}

                    index++;
                }
            }
        }
        catch (Exception ex) {}

        // Reset again after the scan; pointerHeld true makes paint draw the touch pad from the
        // first frame.
        sfxPlaying = false;
        GameCanvas.pointerHeld = true;
        // Refill the windows so the first frame already shows the negated, shadowed tiles.
        updateCamera();
        mapReady = true;
		// Boss levels pick the matching boss, load the badge and bar frame images and start the
		// displayed health equal to the full health. Badge and frame are centred together on x
		// 120; the strip sits at y 40 with touch input and at the bottom edge otherwise.
		if(GameCanvas.level == 3 || GameCanvas.level == 7 || GameCanvas. level == 11 || GameCanvas. level == 15){
				try
				{ 
					switch(GameCanvas.level)
                    {
						case 3:
							boss = bossA;
                            break;
						case 7:
							boss = bossB;
                            break;
						case 11:
							boss = bossC;
                            break;
						case 15:
							boss = bossD;
                            break;
                    }

					bossBadge = Image.createImage("/boss_icon.png");
					bossBarFrame = Image.createImage("/marcohud.png");
				}
				catch(IOException e)
				{
					System.out.println("No found graphics to load bar!");
				}
				// Health is kept with 8 fractional bits: health 100 gives 25600 for both values,
				// so the bar starts full.
				fullBossHealth = shownBossHealth = boss.getHealth() << 8;
				// Badge width 30 and frame width 100 give badgeX 120 - 65 = 55 and bossBarX 85.
				badgeX = (120 - ((bossBadge.getWidth() + bossBarFrame.getWidth()) / 2));
				badgeY = GameCanvas.pointerEnabled ? 40 : (320 - bossBadge.getHeight());
				bossBarX = (badgeX + bossBadge.getWidth());
			}

        switch (GameCanvas.level)
        {
            case 12:
            case 13:
            case 14:
                halfExitShift = true;
                break;
            default:
                halfExitShift = false;
        }

        // No shake displacement carries over from the previous level.
        shakeX = 0;
    }

    /**
     * Advances one frame for mode 50, then handles defeat or a finished level for any mode. While
     * neither applies it returns right after the frame step; otherwise it starts the end music
     * once and, once delayMs has passed since startTime and fire is held, saves after a win and
     * changes screen.
     */
    public static void update(int mode)
    {
        switch (mode)
        {
            case 50:
                // onGround is cleared at the start of each frame unless the fighter touches an
                // enemy or crouches.
                if ((!Fighter.touchingEnemy) && (!Fighter.crouching))
                {
                    Fighter.onGround = false;
                }

                if (!showingResult)
                {
                    // The shake only runs while every frame is rendered; otherwise a running shake
                    // is cancelled.
                    if (GameCanvas.renderEveryFrame)
                    {
                        if (shaking)
                        {
                            if (shakeStep < shakeMax)
                            {
                                if (!shakeDir)
                                {
                                    // The alternating sign with amplitude shakeMax - shakeStep
                                    // makes shakeX swing around 0 and decay. With shakeMax 20 and
                                    // a start of -10 it runs 10, -9, 9, -8, 8 … until shakeStep
                                    // reaches 20.
                                    shakeX += (shakeMax - shakeStep);
                                }
                                else
                                {
                                    shakeX += (-shakeMax + shakeStep);
                                }

                                shakeStep++;
                                shakeDir = !shakeDir;
                            }
                            else
                            {
                                // All swings done: the picture returns to its rest position.
                                shakeX = 0;
                                shaking = false;
                                shakeDir = false;
                            }
                        }
                        else
                        {
                            shakeX = 0;
                        }
                    }
                    else
                    {
                        shaking = false;
                        shakeX = 0;
                    }

                    // The camera step and its tile collisions run before Fighter.update in each
                    // frame.
                    updateCamera();
                    Fighter.update();
                    // With frameMillis 40 the timer reads 40, 80, 120, so each phase lasts three
                    // frames and the nine phases take 1080 ms.
                    pulseTimer += GameCanvas.frameMillis;

                    if (pulseTimer > 100)
                    {
                        pulsePhase++;
                        pulseTimer = 0;
                    }

                    if (pulsePhase > 8)
                    {
                        pulsePhase = 0;
                    }

                    // borderColor and blockColor change only in phases 0 and 4, so the border is
                    // red in phases 0 to 3 and black in 4 to 8, while flashColor changes in every
                    // phase.
                    switch (pulsePhase)
                    {
                        case 0:
                            borderColor = 0xFF0000;
                            flashColor = 0xFF0000;
                            blockColor = 0xE6E6E6;
                            break;
                        case 1:
                            flashColor = 0;
                            break;
                        case 2:
                            flashColor = 0xFFFF00;
                            break;
                        case 3:
                            flashColor = 0xFF00;
                            break;
                        case 4:
                            borderColor = 0;
                            flashColor = 0;
                            blockColor = 0xFF0000;
                            break;
                        case 5:
                            flashColor = 0xFF0000;
                            break;
                        case 6:
                            flashColor = 0;
                            break;
                        case 7:
                            flashColor = 0xFFFF00;
                            break;
                        case 8:
                            flashColor = 0;
                            break;
                    }

                    // Bosses update before the other groups; each one is skipped while null.
                    if (bossA != null)
                    {
                        bossA.update();
                    }
					if (bossB != null)
	                {
	                    bossB.update();
	                }
					if (bossC != null)
                    {
						bossC.update();
					}
					if (bossD != null)
                    {
						bossD.update();
					}

                    // Each group updates only the objects whose own range check passes. Shooters
                    // move their bullets every frame, even when out of range.
                    if (enemies.length > 0)
                    {
                        for (int i = 0; i < enemies.length; i ++ )
                        {
                            if (enemies[i].checkInRange())
                            {
                                enemies[i].update();
                            }
                        }
                    }

                    if (crates.length > 0)
                    {
                        for (int i = 0; i < crates.length; i ++ )
                        {
                            if (crates[i].isPlayerNear())
                            {
                                crates[i].update();
                            }
                        }
                    }

                    if (shooters.length > 0)
                    {
                        for (int i = 0; i < shooters.length; i ++ )
                        {
                            if (shooters[i].detectPlayer())
                            {
                                shooters[i].update();
                            }
                            shooters[i].updateBullets();
                        }
                    }

                    if (patrols.length > 0)
                    {
                        for (int i = 0; i < patrols.length; i ++ )
                        {
                            if (patrols[i].checkRange())
                            {
                                patrols[i].update();
                            }
                        }
                    }

                    if (vehicles.length > 0)
                    {
                        // Cleared before the vehicles update, and only when there are vehicles.
                        // The top of the next frame reads it.
                        Fighter.touchingEnemy = false;

                        for (int i = 0; i < vehicles.length; i ++ )
                        {
                            if (vehicles[i].checkInRange())
                            {
                                vehicles[i].update();
                            }
                        }
                    }

                    if (saws.length > 0)
                    {
                        for (int i = 0; i < saws.length; i ++ )
                        {
                            if (saws[i].checkRange())
                            {
                                saws[i].update();
                            }
                        }
                    }

                    if (lasers.length > 0)
                    {
                        for (int i = 0; i < lasers.length; i ++ )
                        {
                            if (lasers[i].checkInRange())
                            {
                                lasers[i].update();
                            }
                        }
                    }

                    if (traps.length > 0)
                    {
                        for (int i = 0; i < traps.length; i ++ )
                        {
                            if (traps[i].checkInRange())
                            {
                                traps[i].update();
                            }
                        }
                    }

                    if (bombs.length > 0)
                    {
                        for (int i = 0; i < bombs.length; i ++ )
                        {
                            if (bombs[i].checkInRange())
                            {
                                bombs[i].update();
                            }
                        }
                    }

                    // Touch: while the pad is held and pointerAction is 1 or less, left and right
                    // are dropped every frame; otherwise they are dropped when no key is active,
                    // or when neither direction key is active while the fighter is not in the air
                    // and switchedSide is clear.
                    if (GameCanvas.pointerEnabled)
                    {
                        if (GameCanvas.pointerHeld)
                        {
                            if (GameCanvas.pointerAction <= 1)
                            {
                                GameCanvas.rightHeld = false;
                                GameCanvas.leftHeld = false;
                            }
                        }
                        else
                        {
                            if (!GameCanvas.keyActive)
                            {
                                GameCanvas.rightHeld = false;
                                GameCanvas.leftHeld = false;
                            }

                            if ((!GameCanvas.leftKeyActive) && (!GameCanvas.rightKeyActive) && (!Fighter.isInAir()) && (!Fighter.switchedSide))
                            {
                                GameCanvas.rightHeld = false;
                                GameCanvas.leftHeld = false;
                            }
                        }
                    }
                }

                // boss health bar eases towards the boss's current health
				switch (GameCanvas.level)
                {
					case 3:
					case 7:
					case 11:
					case 15:
					// Displayed health falls by a quarter of the gap plus 1 and rises by a quarter
					// plus 256, clamped at the target. Falling from 25600 to 20480: gap 5120 gives
					// a step of 1281 to 24319, then gap 3839 gives 960, and so on. This runs even
					// while the result shows.
					int gap = Math.abs(shownBossHealth - (boss.getHealth() << 8));
					if(shownBossHealth > (boss.getHealth() << 8))
					{
						shownBossHealth -= gap/4 + 1;

						if(shownBossHealth < (boss.getHealth() << 8))
						{
							shownBossHealth = boss.getHealth() << 8;
						}
					}
					else if(shownBossHealth<(boss.getHealth() << 8))
                    {
						shownBossHealth += gap/4 + 256;
						if(shownBossHealth > (boss.getHealth() << 8))
						{
							shownBossHealth = boss.getHealth() << 8;
						}
					}

					break;
				}
                break;
        }

        // Nothing more to do while the fighter lives and no result is shown.
        if ((!Fighter.isDefeated()) && (!showingResult))
        {
            return;
        }

        // Defeat: the defeat music starts once; after delayMs, fire releases the level assets,
        // goes to screen 13 and reloads the bomb value. The touch branch also sets pointerAction
        // to 2 before returning.
        if (Fighter.isDefeated())
        {
            if (!sfxPlaying)
            {
                sfxPlaying = true;

                SoundManager.stopMusic();
                SoundManager.playMusic((byte)3, false, 0);
            }

            if (!GameCanvas.pointerEnabled)
            {
                if ((int)System.currentTimeMillis() - startTime > delayMs)
                {
                    if (GameCanvas.fireHeld)
                    {
                        LevelAssets.releaseAll();
                        GameCanvas.changeScreen(13, true);

                        loadBombValue();

                        GameCanvas.fireHeld = false;
                        return;
                    }
                }
            }
            else if ((int)System.currentTimeMillis() - startTime > delayMs)
            {
                if (GameCanvas.fireHeld)
                {
                    LevelAssets.releaseAll();
                    GameCanvas.changeScreen(13, true);

                    loadBombValue();

                    GameCanvas.fireHeld = false;
                    GameCanvas.pointerAction = 2;
                    return;
                }
            }
        }
        else
        {
            if (showingResult)
            {
                if (!sfxPlaying)
                {
                    SoundManager.stopMusic();
                    SoundManager.playMusic((byte)2, false, 0);
                    sfxPlaying = true;
                }

                // The fighter is set busy and bombsFound is recomputed every frame from the
                // level's slot; boss levels have no slot, so it stays 0.
                Fighter.setBusy(true);
                bombsFound = 0;
                switch (GameCanvas.level)
                {
                    case 0:
                        bombsFound = SaveManager.sumDigits(bombSlot0);
                        break;
                    case 1:
                        bombsFound = SaveManager.sumDigits(bombSlot1);
                        break;
                    case 2:
                        bombsFound = SaveManager.sumDigits(bombSlot2);
                        break;
                    case 4:
                        bombsFound = SaveManager.sumDigits(bombSlot4);
                        break;
                    case 5:
                        bombsFound = SaveManager.sumDigits(bombSlot5);
                        break;
                    case 6:
                        bombsFound = SaveManager.sumDigits(bombSlot6);
                        break;
                    case 8:
                        bombsFound = SaveManager.sumDigits(bombSlot8);
                        break;
                    case 9:
                        bombsFound = SaveManager.sumDigits(bombSlot9);
                        break;
                    case 10:
                        bombsFound = SaveManager.sumDigits(bombSlot10);
                        break;
                    case 12:
                        bombsFound = SaveManager.sumDigits(bombSlot12);
                        break;
                    case 13:
                        bombsFound = SaveManager.sumDigits(bombSlot13);
                        break;
                    case 14:
                        bombsFound = SaveManager.sumDigits(bombSlot14);
                        break;
                }
            }

            if (!GameCanvas.pointerEnabled)
            {
                if ((int)System.currentTimeMillis() - startTime > delayMs)
                {
                    if (GameCanvas.fireHeld)
                    {
                        // On fire after a win, each boss level writes its characters of codeInput
                        // and level 15 sets MainScreen.bonusBossBeaten, then the assets are
                        // released, the game saved and the bomb value reloaded. From "1000", wins
                        // on levels 3, 7 and 11 give "1100", "1110" and "1111".
                        switch (GameCanvas.level)
                        {
                            case 3:
                                codeInput = "11" + codeInput.charAt(2) + codeInput.charAt(3);
                                break;
                            case 7:
                                codeInput = "1" + codeInput.charAt(1) + "1" + codeInput.charAt(3);
                                break;
                            case 11:
                                codeInput = "1" + codeInput.charAt(1) + codeInput.charAt(2) + "1";
                                break;
							case 15:
								MainScreen.bonusBossBeaten = 1;
								break;
                        }

                        LevelAssets.releaseAll();
                        SaveManager.save(2);
                        loadBombValue();

                        GameCanvas.fireHeld = false;

                        // While bonusState is -1, a code of 1111 opens screen 15 instead;
                        // otherwise boss levels go to screen 12 and other levels to screen 13.
                        if (codeInput.equals("1111"))
                        {
                            if(bonusState == -1)
                            {
                                bonusState = 1;
                                GameCanvas.changeScreen(15, true);
                                return;
                            }
                        }

                        switch (GameCanvas.level)
                        {
                            case 3:
                            case 7:
                            case 11:
                            case 15:
                                GameCanvas.changeScreen(12, true);
                                return;
                        }

                        GameCanvas.changeScreen(13, true);
                    }
                }
            }
            else if ((int)System.currentTimeMillis() - startTime > delayMs)
            {
                // Touch input runs the same win sequence and also sets pointerAction to 2.
                if (GameCanvas.fireHeld)
                {
                    switch (GameCanvas.level)
                    {
                        case 3:
                            codeInput = "11" + codeInput.charAt(2) + codeInput.charAt(3);
                            break;
                        case 7:
                            codeInput = "1" + codeInput.charAt(1) + "1" + codeInput.charAt(3);
                            break;
                        case 11:
                            codeInput = "1" + codeInput.charAt(1) + codeInput.charAt(2) + "1";
                            break;
					    case 15:
                            MainScreen.bonusBossBeaten = 1;
                            break;
                    }

                    LevelAssets.releaseAll();
                    SaveManager.save(2);
                    loadBombValue();

                    GameCanvas.fireHeld = false;
                    GameCanvas.pointerAction = 2;

                    if (codeInput.equals("1111"))
                    {
                        if(bonusState == -1)
                        {
                            bonusState = 1;
                            GameCanvas.changeScreen(15, true);
                            return;
                        }
                    }

                    switch (GameCanvas.level)
                    {
                        case 3:
                        case 7:
                        case 11:
                        case 15:
                            GameCanvas.changeScreen(12, true);
                            return;
                    }

                    GameCanvas.changeScreen(13, true);
                }
            }
        }
    }

    /**
     * Draws one frame for mode 50 in layers: sky fills and image, the tile window with its overlay
     * and lights, the objects, the fighter and bosses, then either the HUD and boss bar while
     * playing or a defeat or result banner, and a white flash in fighter state 15. Each object
     * group decides through its own range test whether it is drawn.
     */
    public static void paint(Graphics g, int mode)
    {
        switch (mode)
        {
            case 50:
                if ((GameCanvas.renderEveryFrame) && (!Fighter.isDefeated()))
                {
                    // The shake moves the whole frame horizontally by shakeX; the translation is
                    // not undone in this method.
                    g.translate(shakeX, 0);
                }

                // Parallax: the sky moves an eighth as fast as the camera, at rest when cameraY is
                // 890; the minus binds before the shift. cameraY 570 gives 320 >> 3 = 40 and
                // cameraY 1210 gives -40.
                int move = -(cameraY - 890) >> 3;
                // Top fill down to half the sky image height below its top, bottom fill from
                // there; with a 320 px image, y0 is move + 160.
                int y0 = move + (LevelAssets.backgroundSource.getHeight() >> 1);

                switch (GameCanvas.worldIndex)
                {
                    case 0:
                        g.setColor(0xFFFFF7);
                        g.fillRect(0, 0, 240, y0);
                        g.setColor(0xB5B5BD);
                        g.fillRect(0, y0, 240, 320 - move);
                        break;
                    case 1:
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, 240, y0);
                        g.setColor(0x013C58);
                        g.fillRect(0, y0, 240, 320 - move);
                        break;
                    case 2:
                        g.setColor(0x040C05);
                        g.fillRect(0, 0, 240, y0);
                        g.setColor(0x8BBA53);
                        g.fillRect(0, y0, 240, 320 - move);
                        break;
                    case 3:
                        g.setColor(0x4CB1F2);
                        g.fillRect(0, 0, 240, y0);
                        g.setColor(0x320E07);
                        g.fillRect(0, y0, 240, 320 - move);
                        break;
                }

                // The image covers 240 by 320 starting at y move, so the fills show only where
                // move has pushed it up or down.
                if (LevelAssets.backgroundSource != null)
                {
                    g.drawImage(LevelAssets.backgroundSource, 0, move, 0);
                    g.drawImage(LevelAssets.background, 120, move, 0);
                }

                int scrollIdx = 0;
                int i = 0;

                try
                {
                    for (int tileRow = 0; tileRow < 13; tileRow++)
                    {
                        for (int tileColumn = 0; tileColumn < 10; tileColumn++)
                        {
                            // Cell value back to the map value minus 1: map 0 and out-of-map cells
                            // give -1 and -2 and draw nothing, map k draws tileImages[k - 1], and
                            // a negated map value -k gives -k - 1, drawn as tileImages[k - 1] with
                            // the shadow on top. Map -16: stored -15, tile -17, image 15.
                            int tile = tileMap[scrollIdx] - 2;

                            // In world 0, cells with tile 34 and 29 are filled with the pulse
                            // colours first, so the tile image is drawn over the fill.
                            if (GameCanvas.worldIndex == 0)
                            {
                                if (tile == 34)
                                {
                                    g.setColor(borderColor);
                                    g.fillRect((tileColumn << 5) - pixelOffsetX - 32, (tileRow << 5) - pixelOffsetY - 32, 32, 32);
                                }

                                if (tile == 29)
                                {
                                    g.setColor(flashColor);
                                    g.fillRect((tileColumn << 5) - pixelOffsetX - 32, (tileRow << 5) - pixelOffsetY - 32, 32, 32);
                                }
                            }
                            //draw original normal tiles
                            if (tile >= 0)
                            {
                                g.drawImage(LevelAssets.tileImages[tile], (tileColumn << 5) - pixelOffsetX - 32, (tileRow << 5) - pixelOffsetY - 32, 0);
                            }
                            //draw custom tile (with shadow)
                            else if (tile < -2)
                            {
                                g.drawImage(LevelAssets.tileImages[(-tile - 2)], (tileColumn << 5) - pixelOffsetX - 32, (tileRow << 5) - pixelOffsetY - 32, 0);
                                g.drawImage(LevelAssets.shadow, (tileColumn << 5) - pixelOffsetX - 32, (tileRow << 5) - pixelOffsetY - 32, 0);
                            }

                            // Overlay value r is stored as r + 1, so tile2 is r - 1 and images
                            // start at r 1; out-of-map cells hold -1, give -3 and are skipped.
                            int tile2 = overlayMap[i] - 2;

                            if (tile2 >= 0)
                            {
                                if ((GameCanvas.worldIndex == 1) && ((tile2 == 32) || (tile2 == 33)))
                                {
                                    g.setColor(blockColor);
                                    g.fillRect((tileColumn << 5) - pixelOffsetX - 32, (tileRow << 5) - pixelOffsetY - 32, 32, 32);
                                }

                                int offset = 0;

                                // In world 3, overlay tile 17 is drawn 4 px lower.
                                if ((GameCanvas.worldIndex == 3) && (tile2 == 17))
                                {
                                    offset = 4;
                                }

                                g.drawImage(LevelAssets.tileImages[tile2], (tileColumn << 5) - pixelOffsetX - 32, (tileRow << 5) - pixelOffsetY - 32 + offset, 0);
                            }

                            i++;
                            scrollIdx++;
                        }
                    }

                    // A second pass after all tiles puts the light images above every tile; here
                    // tile3 is the raw objectMap value, and 25 and 42 pick light2 and light1.
                    i = 0;

                    for (int tileRow = 0; tileRow < 13; tileRow++)
                    {
                        for (int tileColumn = 0; tileColumn < 10; tileColumn++)
                        {
                            int tile3 = overlayMap[i] - 1;

                            if (tile3 > 0)
                            {
                                switch (tile3)
                                {
                                    case 25:
                                        g.drawImage(LevelAssets.light2, (tileColumn << 5) - pixelOffsetX - 32, (tileRow << 5) - pixelOffsetY - 32, 0);
                                        break;
                                    case 42:
                                        g.drawImage(LevelAssets.light1, (tileColumn << 5) - pixelOffsetX - 32, (tileRow << 5) - pixelOffsetY - 32, 0);
                                        break;
                                }
                            }

                            i++;
                        }
                    }
                }
                catch (Exception ex) {}

                int j;

                // Draw order sets layering: crates, saws, enemies, shooters, patrols, lasers,
                // traps, exit, fighter, bosses, bombs, vehicles, then the HUD on top.
                if (crates.length > 0)
                {
                    for (j = 0; j < crates.length; j ++ )
                    {
                        if (crates[j].isPlayerNear())
                        {
                            crates[j].paint(g);
                        }
                    }
                }

                // The sprite advances one frame per paint call.
                LevelAssets.sierraSprite.nextFrame();

                if (saws.length > 0)
                {
                    for (j = 0; j < saws.length; j ++ )
                    {
                        if (saws[j].isInRange())
                        {
                            saws[j].paint(g);
                        }
                    }
                }

                if (enemies.length > 0)
                {
                    for (j = 0; j < enemies.length; j ++ )
                    {
                        if (enemies[j].isInRange())
                        {
                            enemies[j].paint(g);
                        }
                    }
                }

                if (shooters.length > 0)
                {
                    for (j = 0; j < shooters.length; j ++ )
                    {
                        if (shooters[j].isPlayerInRange())
                        {
                            shooters[j].paint(g);
                        }
                        // Bullets are drawn even while their shooter is not.
                        shooters[j].paintBullets(g);
                    }
                }

                // Paint patrols
                if (patrols.length > 0)
                {
                    for (j = 0; j < patrols.length; j ++ )
                    {
                        if (patrols[j].isInRange())
                        {
                            patrols[j].paint(g);
                        }
                    }
                }

                if (lasers.length > 0)
                {
                    for (int i1 = 0; i1 < lasers.length; i1++)
                    {
                        if (lasers[i1].isActive())
                        {
                            lasers[i1].paint(g);
                        }
                    }
                }

                if (traps.length > 0)
                {
                    for (int i1 = 0; i1 < traps.length; i1 ++ )
                    {
                        if (traps[i1].isInRange())
                        {
                            traps[i1].paint(g);
                        }
                    }
                }

                if (Fighter.hasExit)
                {
                    if (!halfExitShift)
                    {
                        // Anchor 33 is HCENTER|BOTTOM, so exitX/exitY is the bottom centre,
                        // shifted 32 px right, or 16 px on levels 12 to 14.
                        g.drawImage(LevelAssets.exitImage, exitX - cameraX + 32, exitY - cameraY, 33);
                    }
                    else
                    {
                        g.drawImage(LevelAssets.exitImage, exitX - cameraX + 16, exitY - cameraY, 33);
                    }
                }

                // Drawn after the exit and before the bosses, so bosses overlap the fighter.
                Fighter.render(g);

                if (bossA != null)
                {
                    bossA.paint(g);
                }
                if (bossB != null)
                {
                    bossB.paint(g);
                }
                if (bossC != null)
                {
                    bossC.render(g);
                }
                if (bossD != null)
                {
                    bossD.render(g);
                }

                int x;

                if (bombs.length > 0)
                {
                    for (x = 0; x < bombs.length; x ++ )
                    {
                        if (bombs[x].isInRange())
                        {
                            bombs[x].render(g);
                        }
                    }
                }

                if (vehicles.length > 0)
                {
                    for (x = 0; x < vehicles.length; x ++ )
                    {
                        if (vehicles[x].isActive())
                        {
                            vehicles[x].draw(g);
                        }
                    }
                }

                Graphics G;

                // HUD while playing: black backing, red stamina fill of Fighter.getStaminaLevel()
                // pixels and the frame on top, then the energy bar half as tall right below it.
                if ((!Fighter.isDefeated()) && (!showingResult))
                {
                    G = g;
                    g.setColor(0);

                    G.fillRect(10, 10, barFrameWidth, barFrameHeight);

                    G.setColor(0xFF0000);

                    G.fillRect(10, 10, Fighter.getStaminaLevel(), barFrameHeight);
                    G.drawImage(LevelAssets.hudFrame, 10, 10, 0);
                    G.setColor(0);
                    G.fillRect(10, 10 + barFrameHeight, barFrameWidth, barFrameHeight >> 1);

                    // While specialReady, the energy bar is black for 7 of every 16 paint calls.
                    if ((Fighter.specialReady) && (GameCanvas.paintCalls % 16 > 8))
                    {
                        G.setColor(0);
                    }
                    else
                    {
                        G.setColor(-15801074);
                    }

                    G.fillRect(10, 10 + barFrameHeight, Fighter.getEnergyLevel(), barFrameHeight >> 1);
                    G.drawImage(LevelAssets.hudFrame2, 10, 10 + barFrameHeight, 0);

                    if (showBombs)
                    {
                        G.drawImage(LevelAssets.bombsCounter, hudOffsetX, 10, 20);

                        switch (bombCount)//empty to full, 0 to 4
                        {
                            // Four icons 24 px apart at x offsets 4, 28, 52 and 76 and y 33; the
                            // first bombCount of them use frame 1 and the rest frame 0.
                            case 0:
                                LevelAssets.bombButtonSprite.setFrame(0);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 4, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(0);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 28, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(0);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 52, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(0);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 76, 33);
                                LevelAssets.bombButtonSprite.paint(G);
                                break;
                            case 1:
                                LevelAssets.bombButtonSprite.setFrame(1);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 4, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(0);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 28, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(0);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 52, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(0);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 76, 33);
                                LevelAssets.bombButtonSprite.paint(G);
                                break;
                            case 2:
                                LevelAssets.bombButtonSprite.setFrame(1);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 4, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(1);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 28, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(0);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 52, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(0);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 76, 33);
                                LevelAssets.bombButtonSprite.paint(G);
                                break;
                            case 3:
                                LevelAssets.bombButtonSprite.setFrame(1);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 4, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(1);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 28, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(1);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 52, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(0);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 76, 33);
                                LevelAssets.bombButtonSprite.paint(G);
                                break;
                            case 4:
                                LevelAssets.bombButtonSprite.setFrame(1);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 4, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(1);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 28, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(1);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 52, 33);
                                LevelAssets.bombButtonSprite.paint(G);

                                LevelAssets.bombButtonSprite.setFrame(1);
                                LevelAssets.bombButtonSprite.setPosition(hudOffsetX + 76, 33);
                                LevelAssets.bombButtonSprite.paint(G);
                                break;
                        }
                    }

                    // Touch input draws the pad, ball and buttons only while pointerHeld, and the
                    // pause button at the top right (anchor 24 is TOP|RIGHT) in any case; key
                    // input shows pause at the bottom right (40, BOTTOM|RIGHT) and the power
                    // button at the bottom left (36, BOTTOM|LEFT) while specialReady.
                    if (GameCanvas.pointerEnabled)
                    {
                        if ((!Fighter.isDefeated()) && (!showingResult))
                        {
                            if (GameCanvas.pointerHeld)
                            {
                                G.drawImage(LevelAssets.directionIcon, panelX, panelY, 0);

                                // Ball position: inside half the pad size it follows the touch, at
                                // the current point for pointerAction 3 and the press point
                                // otherwise; further out it sits on the rim at aimX, aimY; with no
                                // aimed touch or with pointerAction 1 it rests at the pad centre.
                                // Anchor 3 centres the image on the point.
                                if ((GameCanvas.pointerAction != 1) && (aimed))
                                {
                                    if (touchDist < panelSize >> 1)
                                    {
                                        if (GameCanvas.pointerAction == 3)
                                        {
                                            G.drawImage(LevelAssets.padBall, GameCanvas.pointerX, GameCanvas.pointerY, 3);
                                        }
                                        else
                                        {
                                            G.drawImage(LevelAssets.padBall, GameCanvas.pressX, GameCanvas.pressY, 3);
                                        }
                                    }
                                    else
                                    {
                                        G.drawImage(LevelAssets.padBall, aimX, aimY, 3);
                                    }

                                }
                                else
                                {
                                    G.drawImage(LevelAssets.padBall, panelX + (panelSize >> 1), panelY + (panelSize >> 1), 3);
                                }
                                G.drawImage(LevelAssets.fistIcon, arrowRightX, arrowY, 0);
                                G.drawImage(LevelAssets.jumpIcon, arrowRightX - arrowWidth, arrowDownY, 0);
                                if (Fighter.specialReady)
                                {
                                    G.drawImage(LevelAssets.magicIcon, arrowRightX, arrowUpY, 0);
                                }
                            }

                            G.drawImage(LevelAssets.pauseButton, 240, 0, 24);
                        }
                    }
                    else
                    {
                        G.drawImage(LevelAssets.pauseButton, 240, 320, 40);

                        if (Fighter.specialReady)
                        {
                            G.drawImage(LevelAssets.powerButton, 0, 320, 36);
                        }
                    }

                    G = g;

					// Boss bar: black backing, red fill, then badge and frame, all centred
					// vertically on the badge.
					if(GameCanvas.level == 3 || GameCanvas.level == 7 || GameCanvas. level == 11 || GameCanvas. level == 15)
					{
						G.setColor(0);
						G.fillRect(bossBarX, badgeY + (bossBadge.getHeight() >> 1) - (bossBarFrame.getHeight() >> 1), bossBarFrame.getWidth(), bossBarFrame.getHeight());
						// the bar blinks while it is still easing towards the boss's health
						if(shownBossHealth == (boss.getHealth() << 8) || (GameCanvas.frameCount % 3) <= 0)
						{
							G.setColor(0xFF0000);
							// Width scales shownBossHealth to the bar frame width with a 5 px minimum, and
							// is 0 while the result is shown or the boss is defeated. E.g.
							// fullBossHealth 25600 and width 80: shownBossHealth 6400 gives 20 px, and 256
							// gives 0, shown as 5.
							int barWidth = !showingResult && !boss.defeated ? shownBossHealth * bossBarFrame.getWidth() / fullBossHealth > 5 ? shownBossHealth * bossBarFrame.getWidth() / fullBossHealth : 5 : 0;
							if(barWidth > 0)
							{
								G.fillRect(bossBarX, badgeY + (bossBadge.getHeight() >> 1) - (bossBarFrame.getHeight() >> 1), barWidth, bossBarFrame.getHeight());
							}
						}

						G.drawImage(bossBadge, badgeX, badgeY, 0);
						G.drawImage(bossBarFrame, bossBarX, badgeY + (bossBadge.getHeight() >> 1) - (bossBarFrame.getHeight() >> 1), 0);
					}
				}
                else if (Fighter.isDefeated())
                {
                    textWidth = BitmapFont.stringWidth2(1, GameCanvas.texts[34]);
                    g.drawImage(LevelAssets.cornerRedSource,120-(textWidth>>1),160,Graphics.VCENTER|Graphics.RIGHT);
                    for (int i3 = 0; i3 * LevelAssets.redImage.getWidth() < textWidth; i3++)
                    {
                        g.drawImage(LevelAssets.redImage, 120 - (textWidth >> 1) + i3 * LevelAssets.redImage.getWidth(), 160, Graphics.VCENTER|Graphics.LEFT);
                    }
                    g.drawImage(LevelAssets.cornerRed, 120 + (textWidth >> 1), 160, Graphics.VCENTER|Graphics.LEFT);
                    BitmapFont.drawText(g, 1, GameCanvas.texts[34], 120, 160, 3, -1);
                }
                else if (showingResult)
                {
                    g.setColor(16374373);
                    textWidth = BitmapFont.stringWidth2(1, GameCanvas.texts[33]);
                    g.drawImage(LevelAssets.cornerGreenSource,120-(textWidth>>1),117,Graphics.VCENTER|Graphics.RIGHT);
                    for (int i3 = 0; i3 * LevelAssets.greenImage.getWidth() < textWidth; i3++)
                    {
                        g.drawImage(LevelAssets.greenImage, 120 - (textWidth >> 1) + i3 * LevelAssets.greenImage.getWidth(), 117, Graphics.VCENTER|Graphics.LEFT);
                    }
                    g.drawImage(LevelAssets.cornerGreen, 120 + (textWidth >> 1), 117, Graphics.VCENTER|Graphics.LEFT);
                    BitmapFont.drawText(g, 1, GameCanvas.texts[33], 120, 117, 3, -1);

					// Non-boss levels add a bomb line at y 213, red below 4 bombs and green at 4;
					// for Globals.language 5 the numbers read 4 / found instead of found / 4,
					// while the strip width is measured on the found / 4 text in both cases.
					if ((GameCanvas.level != 3) && (GameCanvas.level != 7)
							  && (GameCanvas.level != 11) && (GameCanvas.level != 15))
                    {
						textWidth = BitmapFont.stringWidth2(1,GameCanvas.texts[35] + "  " + bombsFound + " / " + 4);
                        if (bombsFound < 4)
                        {
                            g.drawImage(LevelAssets.cornerRedSource,120-(textWidth>>1),213,Graphics.VCENTER|Graphics.RIGHT);
                            for (int t = 0; t * LevelAssets.redImage.getWidth() < textWidth; t++)
                            {
                                g.drawImage(LevelAssets.redImage, 120 - (textWidth >> 1) + t * LevelAssets.redImage.getWidth(), 213, Graphics.VCENTER|Graphics.LEFT);
                            }
                            g.drawImage(LevelAssets.cornerRed, 120 + (textWidth >> 1), 213, Graphics.VCENTER|Graphics.LEFT);
                        }
                        else
						{
							g.drawImage(LevelAssets.cornerGreenSource,120-(textWidth>>1),213,Graphics.VCENTER|Graphics.RIGHT);
                            for (int t = 0; t * LevelAssets.greenImage.getWidth() < textWidth; t++)
							{
								g.drawImage(LevelAssets.greenImage, 120 - (textWidth >> 1) + t * LevelAssets.greenImage.getWidth(), 213, Graphics.VCENTER|Graphics.LEFT);
							}
							g.drawImage(LevelAssets.cornerGreen, 120 + (textWidth >> 1), 213, Graphics.VCENTER|Graphics.LEFT);
						}
						if (Globals.language != 5)
                        {
                            BitmapFont.drawText(g, 1, GameCanvas.texts[35] + "  " + bombsFound + " / " + 4, 120, 213, 3, -1);
                        }
                        else
                        {
                            BitmapFont.drawText(g, 1, GameCanvas.texts[35] + " " + 4 + " / " + bombsFound + " ", 120, 213, 3, -1);
                        }
                    }
                }

                // White flash on every other frame while the fighter is in state 15 past animation
                // frame 16, counted by frameCount when every frame renders and by paintCount
                // otherwise.
                if ((!showingResult) && (Fighter.getState() == 15) && (Fighter.getAnimFrame() > 16))
                {
                    if (GameCanvas.renderEveryFrame)
                    {
						if (GameCanvas.isEven(GameCanvas.frameCount))
                        {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xFFFFFF);
                            g.fillRect(shakeX, 0, 240 - (shakeX << 1), 320);
                        }
                    }
					else if (GameCanvas.isEven(GameCanvas.paintCount))
					{
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0xFFFFFF);
                        g.fillRect(shakeX, 0, 240 - (shakeX << 1), 320);
					}
                }
        }
    }

    private static int shakeX;
    private static int fullBossHealth;
    /**
     * Displayed boss health with 8 fractional bits; fullBossHealth is the full value set at level start.
     */
    private static int shownBossHealth;
    private static Combatant boss;
    private static Image bossBarFrame;
    private static Image bossBadge;
    private static int badgeX;
    private static int badgeY;
    private static int bossBarX;

    /**
     * Steps the camera towards its target and rebuilds both tile windows. It picks speedX, speedY
     * and the lead from the fighter, or eases the lead to 0 while locked, moves the camera by two
     * speeds, one speed or one pixel depending on the distance, folds at most one tile into
     * mapIndex, then walks the 13 by 10 window, copying cells and passing solid ones to Fighter
     * for collision.
     */
    private static void updateCamera()
    {
        if (!cameraLocked)
        {
            if (Fighter.isInAir())
            {
                speedX = Fighter.getWalkSpeed();
                speedY = Fighter.getRiseSpeed();

                // State 9 in the air uses twice the run speed vertically.
                if (Fighter.getState() == 9)
                {
                    speedY = Fighter.getRunSpeed() << 1;
                }

                // A fighter more than 320 px below the camera top is off screen: the camera locks
                // and, unless already defeated, the fighter is defeated and hit for 150.
                if (Fighter.getPosY() - cameraY > 320)
                {
                    setCameraLocked(true);
                    Fighter.freezeWalk();

                    if (!Fighter.isDefeated())
                    {
                        Fighter.defeat();
                        Fighter.takeHit(150, Fighter.isFacingRight(), false, true);
                    }
                }

                // Within twice the fighter's height of the camera top, the camera uses twice the
                // run speed vertically.
                if (Fighter.getPosY() - cameraY < Fighter.getHeight() << 1)
                {
                    speedY = Fighter.getRunSpeed() << 1;
                }
            }
            else
            {
                speedX = Fighter.getRunSpeed();

                // On the ground, more than 214 px below the camera top the vertical speed comes
                // from the fighter's rise speed, otherwise it is twice the run speed.
                if (Fighter.getPosY() - cameraY > 214)
                {
                    speedY = (-Fighter.getRiseSpeed());
                }
                else
                {
                    speedY = Fighter.getRunSpeed() << 1;
                }
            }

            // The camera settles at cameraTargetX - cameraLead. State 17 uses no lead; otherwise
            // the lead is leadStep (32) with its sign from facing, e.g. target 500 while not
            // facing right gives 468.
            if(Fighter.getState() != 17)
                if (Fighter.isFacingRight())
                    cameraLead = -leadStep;
                else
                    cameraLead = leadStep;
            else
                cameraLead = 0;
        }
        else
        {
            // Locked: both speeds follow the run speed and the lead shrinks by 1 px per frame
            // towards 0.
            speedX = Fighter.getRunSpeed();
            speedY = Fighter.getRunSpeed();

            if (cameraLead > 0)
            {
                cameraLead--;
            }

            if (cameraLead < 0)
            {
                cameraLead++;
            }
        }

        // Left moves only while cameraX is above 32. A step of 2 × speed is taken only when more
        // than that remains, so steps do not pass the goal. Speed 4, goal 500, cameraX 520: 512,
        // 504, then 1 px steps to 500.
        if (cameraX > 32)
        {
            if (cameraX > cameraTargetX + (speedX << 1) - cameraLead)
            {
                pixelOffsetX -= (speedX << 1);
                cameraX -= (speedX << 1);
            }
            else if (cameraX > cameraTargetX + speedX - cameraLead)
            {
                pixelOffsetX -= speedX;
                cameraX -= speedX;
            }
            else if (cameraX > cameraTargetX - cameraLead)
            {
                cameraX--;
                pixelOffsetX--;
            }
        }

        // Right moves mirror the left ones and stop once cameraX reaches maxCameraX.
        if (cameraX < maxCameraX)
        {
            if (cameraX < cameraTargetX - (speedX << 1) - cameraLead)
            {
                pixelOffsetX += (speedX << 1);
                cameraX += (speedX << 1);
            }
            else if (cameraX < cameraTargetX - speedX - cameraLead)
            {
                pixelOffsetX += speedX;
                cameraX += speedX;
            }
            else if (cameraX < cameraTargetX - cameraLead)
            {
                cameraX++;
                pixelOffsetX++;
            }
        }

        // Upward moves take one speedY step, not two, when more than 2 × speedY remains, and 1 px
        // otherwise.
        if (cameraY > cameraTargetY + (speedY << 1))
        {
            pixelOffsetY -= speedY;
            cameraY -= speedY;
        }
        else if (cameraY > cameraTargetY)
        {
            cameraY--;
            pixelOffsetY--;
        }

        // Downward moves happen only while the fighter is not standing or is in state 9.
        if ((!Fighter.standing) || (Fighter.getState() == 9))
        {
            if (cameraY < cameraTargetY - (speedY << 1))
            {
                pixelOffsetY += speedY;
                cameraY += speedY;
            }
            else if (cameraY <= cameraTargetY)
            {
                cameraY++;
                pixelOffsetY++;
            }
        }

        // at most one tile step per frame
        if (pixelOffsetX >= 32)
        {
            mapIndex++;
            pixelOffsetX -= 32;
        }
        else if (pixelOffsetX <= -32)
        {
            mapIndex--;
            pixelOffsetX += 32;
        }
        else if (pixelOffsetY >= 32)
        {
            mapIndex += 80;
            pixelOffsetY -= 32;
        }
        else if (pixelOffsetY <= -32)
        {
            mapIndex -= 80;
            pixelOffsetY += 32;
        }

        // i walks the map relative to mapIndex and rowCount counts the cells taken from a row, so
        // i += 80 - rowCount starts the next row 80 cells after the previous one: a full row of 10
        // adds 70.
        int i = 0;
        int rowCount = 0;
        int key = 0;

        for (int tileRow = -1; tileRow < 12; tileRow++)
        {
            try
            {
                for (int tileColumn = -1; tileColumn < 9; tileColumn++)
                {
                    // The cell's screen position matches paint: column -1 sits at -32 -
                    // pixelOffsetX. Map values 1, 2, 3, 7 to 11, 43 and 44 go to
                    // Fighter.collideSide and 5, 12, 13 and 14 to Fighter.landOnPlatform; negated
                    // shadow tiles match neither.
                    tileValue = LevelAssets.tileMap[(i + mapIndex)];
                    tileMap[key] = (byte)(tileValue + 1);

                    if (tileValue != 0)
                    {
                        switch (tileValue)
                        {
                            case 1:
                            case 2:
                            case 3:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 43:
                            case 44:
                                tempX = tileColumn * 32 - pixelOffsetX;
                                tempY = tileRow * 32 - pixelOffsetY;
                                Fighter.collideSide(tempX, tempY);
                                break;
                            case 5:
                            case 12:
                            case 13:
                            case 14:
                                tempX = tileColumn * 32 - pixelOffsetX;
                                tempY = tileRow * 32 - pixelOffsetY;
                                Fighter.landOnPlatform(tempX, tempY);
                                break;
                        }
                    }

                    // From objectMap, values 3, 5 and 9 to 14 are platforms as well.
                    tileValue = LevelAssets.objectMap[(i + mapIndex)];
                    try
                    {
                        switch (tileValue)
                        {
                            case 3:
                            case 5:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                tempX = tileColumn * 32 - pixelOffsetX;
                                tempY = tileRow * 32 - pixelOffsetY;
                                Fighter.landOnPlatform(tempX, tempY);
                                break;
                        }

                        overlayMap[key] = (byte)(tileValue + 1);
                    }
                    catch (Exception e) {}

                    key++;
                    i++;
                    rowCount++;
                }
            }
            catch (Exception e)
            {
                // outside the map: fill the rest with empty tiles
                try
                {
                    // After a read throws, the loop writes 10 empty cells: 0 in tileMap and -1 in
                    // overlayMap.
                    for (int tileColumn = -1; tileColumn < 9; tileColumn++)
                    {
                        tileValue = -1;
                        tileMap[key] = (byte)(tileValue + 1);
                        overlayMap[key] = (byte)tileValue;

                        key++;
                        i++;
                        rowCount++;
                    }
                }
                catch (Exception e2) {}
            }

            i += 80 - rowCount;
            rowCount = 0;
        }
    }

    /**
     * Counts rows downward under the point x + width / 2, from the row below the one holding y up
     * to and including the first ground tile; the tile set is isGroundTile's without 5. y 64 (row
     * 2) with ground in row 5 checks rows 3, 4 and 5 and returns 3.
     */
    public static int countDownSteps(int x, int y, int width)
    {
        int h = 0;
        int tile = 0;
        int steps = y / 32;

        do
        {
            int idx = (x + (width >> 1)) / 32 + 80 * (steps + 1);
            tile = LevelAssets.tileMap[idx];
            steps++;
            h++;
        } while ((tile != 12) && (tile != 14) && (tile != 13) && (tile != 9) && (tile != 11) && (tile != 10) && (tile != 44)
                 && (tile != 43) && (tile != 8) && (tile != 2) && (tile != 3));

        return h;
    }

    /**
     * Counts cells right of x's column along the row holding y + width / 2, up to and including
     * the first tile 2, 3 or 7 to 11. x 100 (column 3) with such a tile in column 6 returns 3.
     */
    public static int countRightSteps(int x, int y, int width)
    {
        int h = 0;
        int tile = 0;
        int i = x / 32;

        do
        {
            int idx = i + 1 + 80 * ((y + (width >> 1)) / 32);
            tile = LevelAssets.tileMap[idx];
            i++;
            h++;
        } while ((tile != 2) && (tile != 3) && (tile != 9) && (tile != 11) && (tile != 10) && (tile != 8)
                 && (tile != 7));

        return h;
    }

    public static void setCameraTarget(int x, int y)
    {
        cameraTargetX = x;
        cameraTargetY = y;
    }

    public static int getBarScale()
    {
        return barScale;
    }

    public static int getCameraX()
    {
        return cameraX;
    }

    public static int getCameraY()
    {
        return cameraY;
    }

    public static int getCameraTargetX()
    {
        return cameraTargetX;
    }

    public static int getCameraTargetY()
    {
        return cameraTargetY;
    }

    /**
     * Returns the map value in row (y + up) / 32 and column (x + left) / 32 when right is set,
     * else x / 32. Unless down is set, a value of 2, or any cell whose cell above holds 2, 7 or 8,
     * reads as 0. Negated shadow tiles come back negative.
     */
    public static int tileAt(int x, int y, int left, int up, boolean right, boolean down)
    {
        int i = (y + up) / 32;
        int idx=0;
		if(right)
        {
            idx = (x + left) / 32 + i * 80;
        }
		else
		{
			idx = x / 32 + i * 80;
		}

        byte tile = LevelAssets.tileMap[idx];
        byte objTile = LevelAssets.tileMap[(idx - 80)];
		if ((!down) && (tile == 2))
		{
            tile = 0;
        }
        switch (objTile)
        {
            case 7:
            case 8:
            case 2:
                if (!down)
                {
                    tile = 0;
                }
                break;
        }
        return tile;
    }

    /**
     * Same cell as tileAt, returned without the down filtering and with any negation kept.
     */
    public static int rawTileAt(int x, int y, int left, int up, boolean right)
    {
        int i = (y + up) / 32;
        int idx=0;
		if (right)
        {
            idx = (x + left) / 32 + i * 80;
        }
		else
		{
			idx = x / 32 + i * 80;
		}

        byte tile = LevelAssets.tileMap[idx];
        return tile;
    }

    /**
     * Uses half of up and left for the point, then reads the row above it when right is set and
     * the row below otherwise. Math.abs turns negated shadow tiles back into 15 to 17.
     */
    public static int absTileAt(int x, int y, int left, int up, boolean right)
    {
        int i = (y + (up >> 1)) / 32;
        int idx=0;
		if (right)
        {
            idx = (x + (left >> 1)) / 32 + 80 * (i - 1);
        }
		else
		{
			idx = (x + (left >> 1)) / 32 + 80 * (i + 1);
		}

        int tile = Math.abs(LevelAssets.tileMap[idx]);
        return tile;
    }

    /**
     * Checks the row of y + up - 32 between x and the fighter for tiles 2, 7 or 8. The distance in
     * whole tiles truncates toward zero, so a fighter less than 32 px away gives 0 cells and
     * false. Fighter at 260 and x 100 gives 5 cells from column (100 + down) / 32 rightward; a
     * fighter to the left scans from x / 32 leftward.
     */
    public static boolean hasWallBetween(int x, int y, int up, int down)
    {
        boolean blocked = false;
        int tileRow = (y + up - 32) / 32;
        int distance = (Fighter.getPosX() - x) / 32;

        for (int i = 0; i < Math.abs(distance); i ++ )
        {
            int idx=0;
			int tile;
            if (distance > 0)
            {
                idx = (x + down) / 32 + tileRow * 80 + i;
            }
			else
			{
				idx = x / 32 + tileRow * 80 - i;
			}

            tile = LevelAssets.tileMap[idx];

            switch (tile)
            {
                case 2:
                case 7:
                case 8:
                    blocked = true;
            }
        }

        return blocked;
    }

    /**
     * True when the single cell at x's column and the row of y + tall - 32 holds 2, 7 or 8.
     */
    public static boolean hitsWall(int x, int y, int tall)
    {
        boolean blocked = false;
        int tileRow = (y + tall - 32) / 32;
        int idx = x / 32 + tileRow * 80;
        byte tile = LevelAssets.tileMap[idx];

        switch (tile)
        {
            case 8:
            case 7:
            case 2:
                blocked = true;
        }

        return blocked;
    }

    /**
     * Both comparisons are inclusive, so touching edges count: x 0 with width 10 and x2 10
     * overlap.
     */
    public static boolean rectsOverlap(int x, int y, int w, int h, int x2, int y2, int w2, int h2)
    {
        if ((x2 + w2 >= x) && (x2 <= x + w) && (y2 + h2 >= y) && (y2 <= y + h))
        {
            return true;
        }

        return false;
    }

    /**
     * Ignored while a shake runs, while GameScene.cameraLocked is set or while the fighter
     * recoils. (force << 3) >> 4 halves force, so force 40 gives 20 swings starting at shakeX -10.
     */
    public static void startShake(int force)
    {
        if ((shaking) || (GameScene.cameraLocked) || (Fighter.isRecoiling()))
        {
            return;
        }

        shaking = true;
        shakeMax = force << 3;
        shakeMax >>= 4;

        // Force 66 gives 33, which is over 32 and becomes 30; force 64 gives 32 and keeps it.
        if (shakeMax > 32)
        {
            shakeMax = 30;
        }

        shakeStep = 0;
        shakeX = -(shakeMax >> 1);

        // A defeated fighter keeps the computed values but gets no shake.
        if (Fighter.isDefeated())
        {
            shaking = false;
        }
    }

    /**
     * Turns the pointer state into GameCanvas key flags for the frame. Edge touches cancel; on
     * defeat or result a touch becomes fire; while playing it reads the pad angle and distance,
     * the pause area and the fist, magic and jump icons, and finally applies the diagonal latches.
     */
    public static void updateTouchInput()
    {
        GameCanvas.softRightHeld = false;
        aimed = false;

        // Touches within 10 px of a side edge or in the bottom 5 px set pointerAction 1 and drop
        // every direction.
        if ((GameCanvas.pointerX <= 10) || (GameCanvas.pointerY >= 315) || (GameCanvas.pointerX >= 230))
        {
            aimed = false;
            GameCanvas.rightHeld = false;
            GameCanvas.leftHeld = false;
            GameCanvas.pointerAction = 1;
            GameCanvas.clearKeyFlags();
        }

        // Defeat screen: pointerAction 1 sets fireHeld for update's exit; result screen: any press
        // does.
        if (Fighter.isDefeated())
        {
            if (GameCanvas.pointerAction == 1)
            {
                GameCanvas.fireHeld = true;
            }
        }
        else if (showingResult)
        {
            if (GameCanvas.pointerDown)
            {
                GameCanvas.fireHeld = true;
            }
        }
        else
        {
            if (GameCanvas.pointerAction != 1)
            {
                // pointerAction 2 measures from the press point, any other value from the current
                // pointer.
                if (GameCanvas.pointerAction == 2)
                {
                    aimAngle = TrigTable.angleTo(GameCanvas.pressX, GameCanvas.pressY, panelX + (panelSize >> 1), panelY + (panelSize >> 1));
                }
                else
                {
                    aimAngle = TrigTable.angleTo(GameCanvas.pointerX, GameCanvas.pointerY, panelX + (panelSize >> 1), panelY + (panelSize >> 1));
                }

                if (GameCanvas.pointerAction == 2)
                {
                    touchDist = (int)TrigTable.sqrt((TrigTable.square((long)(panelX + (panelSize >> 1) - GameCanvas.pressX)) << 1)
                                                    + (TrigTable.square((long)(panelY + (panelSize >> 1) - GameCanvas.pressY)) << 1));
                }
                else
                {
                    touchDist = (int)TrigTable.sqrt((TrigTable.square((long)(panelX + (panelSize >> 1) - GameCanvas.pointerX)) << 1)
                                                    + (TrigTable.square((long)(panelY + (panelSize >> 1) - GameCanvas.pointerY)) << 1));
                }

                // Both branches place the ball on the pad rim along the angle, with >> 10 dropping
                // ten fractional bits of the TrigTable value; only inside half the pad size does
                // the touch count as aimed.
                if (touchDist < panelSize >> 1)
                {
                    aimed = true;
                    aimX = (int)TrigTable.cos(aimAngle - 180) * (panelSize >> 1);
                    aimX >>= 10;
                    aimX += (panelX + (panelSize >> 1));
                    aimY = (int)TrigTable.sin2(aimAngle) * (panelSize >> 1);
                    aimY >>= 10;
                    aimY += (panelY + (panelSize >> 1));
                }
                else
                {
                    aimX = (int)TrigTable.cos(aimAngle - 180) * (panelSize >> 1);
                    aimX >>= 10;
                    aimX += (panelX + (panelSize >> 1));
                    aimY = (int)TrigTable.sin2(aimAngle) * (panelSize >> 1);
                    aimY >>= 10;
                    aimY += (panelY + (panelSize >> 1));
                }
            }
            else
            {
                GameCanvas.rightHeld = false;
                GameCanvas.leftHeld = false;
            }

            // The pause hit area is 1.5 times the button's width and height in the top right
            // corner.
            if ((GameCanvas.pointerX > 240 - LevelAssets.pauseButton.getWidth() - (LevelAssets.pauseButton.getWidth() >> 1))
                    && (GameCanvas.pointerY < LevelAssets.pauseButton.getHeight() + (LevelAssets.pauseButton.getHeight() >> 1)))
            {
                GameCanvas.softRightHeld = true;
                GameCanvas.pointerAction = 2;
            }

            // On release the key flags and pointer are cleared.
            if (!GameCanvas.pointerDown)
            {
                GameCanvas.clearKeyFlags();
                GameCanvas.resetPointer();
            }

            // The first pointerAction 1 frame clears the flags and attackHeld once; touchLatch
            // then holds until pointerAction 2.
            if ((GameCanvas.pointerAction == 1) && (!touchLatch))
            {
                GameCanvas.clearKeyFlags();
                GameCanvas.resetPointer();
                touchLatch = true;
                Fighter.attackHeld = false;
            }

            if (GameCanvas.pointerAction == 2)
            {
                touchLatch = false;
            }

            // The pad and icons are read only while the fighter is not in state 15.
            if (Fighter.getState() != 15)
            {
                if (GameCanvas.pointerAction == 1)
                {
                    GameCanvas.rightHeld = false;
                    GameCanvas.leftHeld = false;
                }

                GameCanvas.upLeftHeld = false;
                GameCanvas.upRightHeld = false;

                // The pad uses the press point and strict bounds, so a press exactly on the pad
                // edge misses it.
                if ((GameCanvas.pressX < panelX + panelSize) && (GameCanvas.pressX > panelX) && (GameCanvas.pressY < panelY + panelSize) && (GameCanvas.pressY > panelY))
                {
                    aimed = true;

                    // aimAngle points from the touch to the pad centre, so a touch right of the
                    // centre gives about 180. Angle sectors in degrees: 125..215 right, 55..125
                    // down, 215..260 and 260..315 up-diagonals (only on the ground and above
                    // fireLimitY), below 55 or above 315 left. Exactly 55, 125, 215, 260 and 315
                    // set no direction.
                    if ((aimAngle < 215) && (aimAngle > 125))
                    {
                        GameCanvas.rightHeld = true;
                        GameCanvas.leftHeld = false;
                        GameCanvas.downHeld = false;
                        GameCanvas.fireHeld = false;
                        aimed = true;

                        // Pressing right drops a pending up-left latch.
                        if (rightAimed)
                        {
                            rightAimed = false;
                            GameCanvas.upLeftHeld = false;
                        }
                    }
                    else if ((aimAngle >= 55) && (aimAngle <= 315))
                    {
                        if ((aimAngle > 55) && (aimAngle < 125))
                        {
                            GameCanvas.downHeld = true;
                            GameCanvas.rightHeld = false;
                            GameCanvas.leftHeld = false;
                            GameCanvas.fireHeld = false;
                            aimed = true;
                        }
                        else if ((aimAngle > 215) && (aimAngle < 260) && (!Fighter.isInAir()) && (GameCanvas.pointerY < fireLimitY))
                        {
                            leftAimed = true;
                            GameCanvas.upRightHeld = true;
                            aimed = true;
                        }
                        else if ((aimAngle > 260) && (aimAngle < 315) && (!Fighter.isInAir()) && (GameCanvas.pointerY < fireLimitY))
                        {
                            rightAimed = true;
                            GameCanvas.upLeftHeld = true;
                            aimed = true;
                        }
                    }
                    else
                    {
                        GameCanvas.leftHeld = true;
                        GameCanvas.rightHeld = false;
                        GameCanvas.downHeld = false;
                        GameCanvas.fireHeld = false;
                        aimed = true;

                        if (leftAimed)
                        {
                            leftAimed = false;
                            GameCanvas.upRightHeld = false;
                        }
                    }
                }
                else
                {
                    aimed = false;
                }

                // The fist hit area is two icon heights tall and reaches below the screen edge.
                // Fire is ignored while Fighter.attackHeld.
                if ((GameCanvas.pointerX > arrowRightX) && (GameCanvas.pointerX < arrowRightX + arrowWidth)
                        && (GameCanvas.pointerY > arrowY) && (GameCanvas.pointerY < arrowY + (arrowHeight << 1)))
                {
                    if (!Fighter.attackHeld)
                    {
                        GameCanvas.fireHeld = true;
                    }
                }
                else if ((GameCanvas.pointerX > arrowRightX) && (GameCanvas.pointerX < arrowRightX + arrowWidth)
                         && (GameCanvas.pointerY > arrowUpY) && (GameCanvas.pointerY < arrowUpY + arrowHeight))
                {
                    GameCanvas.softLeftHeld = true;
                    GameCanvas.fireHeld = false;
                }
                else if ((GameCanvas.pointerX > arrowRightX - arrowWidth)
                         && (GameCanvas.pointerX < arrowRightX) && (GameCanvas.pointerY > arrowDownY)
                         && (GameCanvas.pointerY < arrowDownY + arrowHeight))
                {
                    if (!aimed)
                    {
                        GameCanvas.upHeld = true;
                        GameCanvas.fireHeld = false;
                    }
                }
            }
        }

        // Landing clears both latches before they are applied below. rightAimed latches the
        // up-left diagonal and leftAimed the up-right one, so each holds its jump's side.
        if (Fighter.onGround)
        {
            rightAimed = false;
            leftAimed = false;
        }

        // A latch forces its horizontal direction on every call until the fighter lands.
        if (rightAimed)
        {
            GameCanvas.leftHeld = true;
            GameCanvas.rightHeld = false;
            leftAimed = false;
        }

        if (leftAimed)
        {
            GameCanvas.rightHeld = true;
            GameCanvas.leftHeld = false;
            rightAimed = false;
        }
    }

    /**
     * Pauses music, switches to screen 14 and records the start time; resumeGame turns pauseMs
     * into the time spent in between.
     */
    public static void pauseGame()
    {
        if (SoundManager.soundEnabled)
        {
            SoundManager.pauseMusic();
        }

        GameCanvas.changeScreen(14, true);
        GameCanvas.resetPointer();
        GameCanvas.clearKeyFlags();
        aimed = false;

        pauseMs = (int)System.currentTimeMillis();
    }

    /**
     * Restarts the level music, track 4 on levels 3, 7, 11 and 15 and track 1 elsewhere, clears
     * the intro counters, turns pauseMs into the pause length, then sets GameCanvas.screenId to 50
     * directly rather than through changeScreen and calls menuScreen.onRelease.
     */
    public static void resumeGame()
    {
        if (SoundManager.soundEnabled)
        {
            SoundManager.stopMusic();
        }
		if ((GameCanvas.level == 3) || (GameCanvas.level == 7)
                    || (GameCanvas.level == 11)||(GameCanvas.level == 15))
		{
			SoundManager.playMusic((byte)4, true, 0);
		}
		else
		{
			SoundManager.playMusic((byte)1, true, 0);
		}

        if (SoundManager.soundEnabled)
        {
            SoundManager.resumeMusic();
        }

        GameCanvas.introFrames = 0;
        GameCanvas.introElapsed = 0;

        // pauseMs becomes a duration: start 1000 and now 4500 give 3500 ms. The int cast keeps
        // the difference right while it is under 2^31 ms.
        pauseMs = ((int)System.currentTimeMillis() - pauseMs);
        GameCanvas.screenId = 50;
        GameCanvas.menuScreen.onRelease();
    }

    public static void setCameraLocked(boolean locked)
    {
        if (locked)
        {
            cameraLocked = true;
        }
        else
        {
            cameraLocked = false;
        }
    }

    public static boolean isCameraLocked()
    {
        return cameraLocked;
    }

    /**
     * Tiles treated as ground: the collideSide set without 1 and 7, plus the platform tiles 5 and
     * 12 to 14.
     */
    public static boolean isGroundTile(int blockType)
    {
        boolean blocking = false;

        switch (blockType)
        {
            case 2:
            case 3:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 43:
            case 44:
                blocking = true;
        }
        return blocking;
    }

    /**
     * Tiles 2, 3, 7, 8 and 9 count; other collideSide tiles such as 10 and 11 do not.
     */
    public static boolean isWallTile(int hazardType)
    {
        boolean hazard = false;

        switch (hazardType)
        {
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
                hazard = true;
        }

        return hazard;
    }

    /**
     * Levels without a slot, among them the boss levels 3, 7, 11 and 15, leave currentBomb
     * unchanged.
     */
    public static void loadBombValue()
    {
        switch (GameCanvas.level)
        {
            case 0:
                currentBomb = bombSlot0;
                break;
            case 1:
                currentBomb = bombSlot1;
                break;
            case 2:
                currentBomb = bombSlot2;
                break;
            case 4:
                currentBomb = bombSlot4;
                break;
            case 5:
                currentBomb = bombSlot5;
                break;
            case 6:
                currentBomb = bombSlot6;
                break;
            case 8:
                currentBomb = bombSlot8;
                break;
            case 9:
                currentBomb = bombSlot9;
                break;
            case 10:
                currentBomb = bombSlot10;
                break;
            case 12:
                currentBomb = bombSlot12;
                break;
            case 13:
                currentBomb = bombSlot13;
                break;
            case 14:
                currentBomb = bombSlot14;
                break;
        }
    }

    /**
     * Writes currentBomb into the slot of GameCanvas.level when it is nonzero and logs its digits;
     * a zero value stores and logs nothing, and a level without a slot stores nothing but still
     * logs.
     */
    public static void saveBombValue()
    {
        if (currentBomb != 0)
        {
            switch (GameCanvas.level)
            {
                case 0:
                    bombSlot0 = currentBomb;
                    break;
                case 1:
                    bombSlot1 = currentBomb;
                    break;
                case 2:
                    bombSlot2 = currentBomb;
                    break;
                case 4:
                    bombSlot4 = currentBomb;
                    break;
                case 5:
                    bombSlot5 = currentBomb;
                    break;
                case 6:
                    bombSlot6 = currentBomb;
                    break;
                case 8:
                    bombSlot8 = currentBomb;
                    break;
                case 9:
                    bombSlot9 = currentBomb;
                    break;
                case 10:
                    bombSlot10 = currentBomb;
                    break;
                case 12:
                    bombSlot12 = currentBomb;
                    break;
                case 13:
                    bombSlot13 = currentBomb;
                    break;
                case 14:
                    bombSlot14 = currentBomb;
                    break;
            }

            System.out.println("-----------GUARDADO FINAL-------------)");
            System.out.println("Valor de bomba: " + currentBomb);
            // The log reads characters 1 to 4, so a nonzero currentBomb must have at least five
            // decimal digits here.
            String s = "" + currentBomb;
            System.out.println("Valor de bomba n\u00ba0 = " + s.charAt(1));
            System.out.println("Valor de bomba n\u00ba1 = " + s.charAt(2));
            System.out.println("Valor de bomba n\u00ba2 = " + s.charAt(3));
            System.out.println("Valor de bomba n\u00ba2 = " + s.charAt(4));

            // digits 1..4 as chars, minus 4 * '0'
            int x = (s.charAt(1) + s.charAt(2) + s.charAt(3) + s.charAt(4)) - 192;
            // 21011 gives '1' + '0' + '1' + '1' = 195, minus 192 = 3; the leading digit is not
            // counted.
            System.out.println("TOTAL DE BOMBAS DE LA FASE: " + x);
        }
    }
}
