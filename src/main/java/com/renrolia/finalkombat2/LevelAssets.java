/*
 * Loads and frees the images, map data and actors of one game level, all kept in static fields
 * that the rest of the game reads directly. loadLevel hands menu screens to the menu. For a real
 * level it loads sounds, the level's tile sheet and background, the shared sprites and the HUD
 * images. It then calls readMapFiles, which decodes three run-length map resources and fills the
 * GameScene actor arrays, builds the player with the resulting actorCount, and finally cuts the
 * tile sheet with buildTileImages. releaseAll drops all of this before the next level, and
 * makeAlpha, toGrayscale and toGreenTint build new RGB images from pixel data.
 */
package com.renrolia.finalkombat2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.BombPickup;
import unnamed.BazookaEnemy;
import unnamed.Boss;
import unnamed.GunnerEnemy;
import unnamed.MeleeEnemy;
import unnamed.Vehicle;
import unnamed.PatrolEnemy;
import unnamed.LaserBeam;
import unnamed.SaveManager;
import unnamed.SpiderEnemy;
import unnamed.SpriteAnimation;
import unnamed.Tank;
import unnamed.Trap;
import unnamed.SawBlade;

public final class LevelAssets {

    // World tileset
    private static Image tileSheet;
    /**
     * Filled by buildTileImages row by row with 7 tiles per row, so a tile's index is row * 7 +
     * column. It holds 42 entries, or 49 on levels whose sheet has one extra row.
     */
    public static Image tileImages[];

    // Backgrounds
    public static Image background;    // Level background

    // NPCs enemies
    public static Image policeCar, car1, car2, car3, spareImage, trainHead;

    // Touch pad and corners
    public static Image padBall;
    public static Image cornerGreen, greenImage, cornerRed, redImage;

    // Exit
    public static Image exitImage;

    // Player
    public static Image shadow, light1, light2;

    // Enemies, objects and effects
    public static Image spriteImages[];
    /**
     * loadLevel sizes spriteImages to this list, one slot per name, and the player is built from
     * the first entry's path and two of the fx paths given directly.
     */
    public static final String[] imageFileNames = {
        "/jax.png",
        "/ePatrulla.png",
        "/eBasico.png",
        "/bomba.png",
        "/eBasico2.png",
        "/littleBad.png",
        "/container.png",
        "/hal.png",
        "/spider.png",
        "/tank.png",
        "/bazooka.png",
        "/fx_01.png",
        "/fx_02.png",
        "/fx_03.png",
        "/fx_04.png",
        "/fx_05.png",
        "/fx_06.png"
    };
    // Total actors: number of actors in the level + 1 (the player)
    public static int actorCount = 1;
    // Player
    public static SpriteAnimation player;

    // Common Sprites
    public static Sprite sierraSprite;
    /**
     * Kept only until sierraSprite is built; loadLevel then drops the field while the Sprite keeps
     * its own reference to the image.
     */
    private static Image sierraImage;
    public static Image bullet2, bullet;

    /**
     * All four Sprites share laserTrapImage, split into two frames of half its width, and differ
     * only in their transform. Each transform therefore stays fixed and nothing has to reset it
     * between draws.
     */
    public static Sprite laserSprite, laserSpriteFlipped, laserSpriteRot90, laserSpriteMirrorRot90;
    private static Image laserTrapImage;

    /**
     * mineSprite and explosionSprite are built the same way from a strip image whose field is
     * dropped once the Sprite exists.
     */
    public static Sprite mineSprite;
    private static Image mineImage;

    public static Sprite explosionSprite;
    private static Image explosionImage;

    // Game buttons

    public static Image missileImage, bombsCounter, hudFrame, hudFrame2;

    /**
     * Two-frame Sprite cut from bombButtonImage, whose width is halved per frame.
     */
    public static Sprite bombButtonSprite;
    private static Image bombButtonImage;

    public static Image fistIcon, jumpIcon, directionIcon, magicIcon, pauseButton, powerButton;

    // Map variables
    public static byte tileMap[], objectMap[];

    // Map reading buffers: raw file data, compressed data, decompressed data and actor codes
    private static byte[] baos, mapWidth, aux_b, mapCodes;

    // Other variables
    private static Random random;
    /**
     * Scratch array reused for every pixel by toGrayscale and toGreenTint instead of allocating
     * one per pixel: index 0 alpha, 1 red, 2 green, 3 blue.
     */
    private static int[] argb = new int[4];
    // How many Vehicle variants cycle on this level (one less for each missing car image)
    private static int policeVariants = 4;
    /**
     * Unmirrored images as loaded. The mirrored copies with key colours made transparent are
     * stored in background, cornerGreen, cornerRed and trainHead.
     */
    public static Image backgroundSource;
    public static Image cornerGreenSource;
    public static Image cornerRedSource;
    public static Image trainHeadSource;

   
    /**
     * Order matters here: readMapFiles sets actorCount, and it must run before the player is built
     * because actorCount is passed only to that constructor. buildTileImages comes last because it
     * needs both tileSheet and the tileImages array allocated above. The inner try blocks mark
     * files whose load failure is tolerated. Any other exception reaches the outer catch and ends
     * the method, so everything after the failing load, including the map and the tile images,
     * stays unloaded.
     */
    public static void loadLevel() {

        // Screens below 50 belong to the menu
        if (GameCanvas.screenId < 50) {
            // Menu screens are loaded by the menu itself, and none of the level assets below are
            // touched.
            GameCanvas.menuScreen.onLoad(GameCanvas.screenId);
            return;
        }

        // It's a real level
        try {

            // We prefetch all sound files so they're ready to play
            SoundManager.prefetchSfx();

            try {
                // Exit (Image is the same for all levels)
                exitImage = Image.createImage("/exit.png");
            } catch (Exception e) {
                // Only logged, so a level can still run with exitImage left as it was.
                System.out.println("Error cargando META");
            }

            // MAIN TILE SHEET (It will be cut into the Tile images array later)
            switch (GameCanvas.level) {

                case 0:
                case 1:
                case 2:
                case 3:
                    // extraTileRows sets both the size of tileImages and the number of rows
                    // buildTileImages cuts, so it must match the rows of the sheet loaded with it.
                    Globals.extraTileRows = 0; // Extra tile rows of this tile sheet

                    // Tiles and background
                    try {
                        // Both loads share one try in this group, so if the tile sheet fails to
                        // load, the background load is not attempted either.
                        tileSheet = Image.createImage("/tiles1.png");
                        backgroundSource = Image.createImage("/fondo1.png");
                    } catch (Exception e) {
                    }

                    // The null check keeps an absent background from throwing. The mirrored copy
                    // then goes through makeAlpha, which returns null if it fails.
                    if (backgroundSource != null) {
                        // Copying the full region with TRANS_MIRROR flips the image left to right,
                        // while backgroundSource keeps the original.
                        background = Image.createImage(backgroundSource, 0, 0, backgroundSource.getWidth(),
                                backgroundSource.getHeight(), Sprite.TRANS_MIRROR);
                        background = makeAlpha(background);
                    }
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                    // One extra row gives 7 * 7 = 49 tiles for this sheet.
                    Globals.extraTileRows = 1;

                    try {
                        tileSheet = Image.createImage("/tiles2.png");
                    } catch (Exception e) {
                    } // Tiles

                    try {
                        backgroundSource = Image.createImage("/fondo2.png");
                    } catch (Exception e) {
                    } // BG
                    if (backgroundSource != null) {
                        background = Image.createImage(backgroundSource, 0, 0, backgroundSource.getWidth(),
                                backgroundSource.getHeight(), Sprite.TRANS_MIRROR);
                        background = makeAlpha(background);
                    }

                    // Train head
                    trainHeadSource = Image.createImage("/cabeza_tren.png");
                    // The train head has no inner try, so if its file cannot be loaded the outer
                    // catch ends loadLevel for levels 4 to 7.
                    trainHead = Image.createImage(trainHeadSource, 0, 0, trainHeadSource.getWidth(), trainHeadSource.getHeight(), Sprite.TRANS_MIRROR);
                    trainHead = makeAlpha(trainHead);
                    break;

                case 8:
                case 9:
                case 10:
                case 11:
                    Globals.extraTileRows = 0;

                    try {
                        tileSheet = Image.createImage("/tiles3.png");
                    } catch (Exception e) {
                    } // Tiles

                    try {
                        backgroundSource = Image.createImage("/fondo3.png");
                    } catch (Exception e) {
                    } // BG
                    if (backgroundSource != null) {
                        background = Image.createImage(backgroundSource, 0, 0, backgroundSource.getWidth(),
                                backgroundSource.getHeight(), Sprite.TRANS_MIRROR);
                        background = makeAlpha(background);
                    }
                    break;

                case 12:
                case 13:
                case 14:
                case 15:
                    Globals.extraTileRows = 0;

                    if (GameCanvas.level == 15) {
                        // Not guarded either: on level 15 a failed missile load aborts the whole
                        // level load.
                        missileImage = Image.createImage("/missile.png");
                    }	// Missile (only level 15)

                    try {
                        tileSheet = Image.createImage("/tiles4.png");
                    } catch (Exception e) {
                    } // Tiles

                    try {
                        backgroundSource = Image.createImage("/fondo4.png");
                    } catch (Exception e) {
                    } // BG
                    if (backgroundSource != null) {
                        background = Image.createImage(backgroundSource, 0, 0, backgroundSource.getWidth(),
                                backgroundSource.getHeight(), Sprite.TRANS_MIRROR);
                        background = makeAlpha(background);
                    }
                    break;
            }

            // This is not in switch above because the buttons are for all the levels
            if (!GameCanvas.pointerEnabled) {
                // Key-driven devices get both soft-key images. Touch devices get only the touch
                // pause image, and powerButton is left as it was.
                pauseButton = Image.createImage("/sk_pause.png");
                powerButton = Image.createImage("/sk_power.png");
            } else {
                pauseButton = Image.createImage("/pausetouch.png");
            }

            // Example: 7 * (6 + 0) = 42 slots for most sheets, and 7 * (6 + 1) = 49 for levels 4
            // to 7.
            tileImages = new Image[7 * (6 + Globals.extraTileRows)]; // 7 tiles per row x (6 rows + extra rows)

            // Shadow
            shadow = Image.createImage("/shadow.png");

            // Light
            light1 = Image.createImage("/light1.png");
            light2 = Image.createImage("/light2.png");

            // NPC enemies
            // We read all the image files that exist and count the missing ones
            policeVariants = 4;
            try {
                policeCar = Image.createImage("/cochepol.png");
            } catch (Exception e) {
                policeVariants--;
            }
            try {
                car3 = Image.createImage("/coche3.png");
            } catch (Exception e) {
                policeVariants--;
            }
            try {
                car2 = Image.createImage("/coche2.png");
            } catch (Exception e) {
                policeVariants--;
            }
            car1 = Image.createImage("/coche1.png");

            // Sierra is common for all levels
            sierraImage = Image.createImage("/sierra.png");
            bullet2 = Image.createImage("/bullet2.png");
            bullet = Image.createImage("/bullet.png");
            // The sierra strip holds two frames side by side, each half the image width and the
            // full height.
            sierraSprite = new Sprite(sierraImage, sierraImage.getWidth() >> 1, sierraImage.getHeight());

            // Laser traps
            laserTrapImage = Image.createImage("/laser_trap.png");
            laserSprite = new Sprite(laserTrapImage, laserTrapImage.getWidth() >> 1, laserTrapImage.getHeight());

            laserSpriteFlipped = new Sprite(laserTrapImage, laserTrapImage.getWidth() >> 1, laserTrapImage.getHeight());
            // The four laser Sprites built here use no transform, TRANS_MIRROR_ROT180, TRANS_ROT90
            // and TRANS_MIRROR_ROT270.
            laserSpriteFlipped.setTransform(Sprite.TRANS_MIRROR_ROT180);

            laserSpriteRot90 = new Sprite(laserTrapImage, laserTrapImage.getWidth() >> 1, laserTrapImage.getHeight());
            laserSpriteRot90.setTransform(Sprite.TRANS_ROT90);

            laserSpriteMirrorRot90 = new Sprite(laserTrapImage, laserTrapImage.getWidth() >> 1, laserTrapImage.getHeight());
            laserSpriteMirrorRot90.setTransform(Sprite.TRANS_MIRROR_ROT270);

            // Mine
            mineImage = Image.createImage("/mina.png");
            mineSprite = new Sprite(mineImage, mineImage.getWidth() >> 1, mineImage.getHeight());

            // Explosions
            explosionImage = Image.createImage("/explosion.png");
            // The explosion strip is split into seven equal frames across its width.
            explosionSprite = new Sprite(explosionImage, (explosionImage.getWidth() / 7), explosionImage.getHeight());

            // Buttons

            bombsCounter = Image.createImage("/bombscounter.png");
            hudFrame = Image.createImage("/marcohud.png");
            hudFrame2 = Image.createImage("/marcohud2.png");

            bombButtonImage = Image.createImage("/botonbomb.png");
            bombButtonSprite = new Sprite(bombButtonImage, bombButtonImage.getWidth() >> 1, bombButtonImage.getHeight());

            // Corners
            cornerGreenSource = Image.createImage("/corner_green.png");
            // Same mirror-then-key treatment as the background, applied to both corner images.
            cornerGreen = Image.createImage(cornerGreenSource, 0, 0, cornerGreenSource.getWidth(), cornerGreenSource.getHeight(), Sprite.TRANS_MIRROR);
            cornerGreen = makeAlpha(cornerGreen);

            greenImage = Image.createImage("/green.png");

            cornerRedSource = Image.createImage("/corner_red.png");
            cornerRed = Image.createImage(cornerRedSource, 0, 0, cornerRedSource.getWidth(), cornerRedSource.getHeight(), Sprite.TRANS_MIRROR);
            cornerRed = makeAlpha(cornerRed);

            redImage = Image.createImage("/red.png");


            // Images we won't need more until next level
            sierraImage = null;
            // Clearing these fields only drops this class's reference. Each Sprite built above
            // still holds its image, so the pixels stay in memory while the Sprite is in use.
            laserTrapImage = null;
            mineImage = null;
            explosionImage = null;

            // Touch buttons, only when needed
            if (GameCanvas.pointerEnabled) {
                // The five touch images share one try: if any one fails, pointer input is switched
                // off for the rest of the game, and the images loaded before the failure are kept.
                try {
                    // Touch button
                    fistIcon = Image.createImage("/fist.png");
                    jumpIcon = Image.createImage("/jump.png");
                    directionIcon = Image.createImage("/direction.png");
                    magicIcon = Image.createImage("/magic.png");

                    // TouchPad ball
                    padBall = Image.createImage("/padball.png");
                } catch (Exception e) {
                    System.out.println("No hay touchpad cargado, touchDevice se pondra a false");
                    GameCanvas.pointerEnabled = false;
                }
            }

            // A fresh array of empty slots, one per entry of imageFileNames.
            spriteImages = new Image[imageFileNames.length];

            // We read the map files (SPECIFIC)
            readMapFiles();

            // The player is only created when it doesn't exist yet
            if (player == null) {
                // Choice 0 builds the first character. Choice 1 tries the second and falls back to
                // the first. Any other value leaves player null, so loadImages below throws and
                // the outer catch ends loadLevel.
                switch (GameScene.characterChoice) {

                    case 0:
                        player = new SpriteAnimation(0,
                                new String[]{"/jax.png", "/fx_01.png", "/fx_02.png"},
                                "/jax.anu", 100, 100, actorCount);
                        break;

                    case 1:
                        // The case this player isn't found is controlled in the try{}catch{} part
                        try {
                            player = new SpriteAnimation(0,
                                    new String[]{"/hal.png", "/fx_01.png", "/fx_02.png"},
                                    "/hal.anu", 100, 100, actorCount);
                        } catch (Exception e) {
                        }

                        // When the second character's resources cannot be built, the first one is
                        // used and characterChoice is reset to 0, so later code sees the character
                        // actually loaded.
                        if (player == null) {
                            player = new SpriteAnimation(0,
                                    new String[]{"/jax.png", "/fx_01.png", "/fx_02.png"},
                                    "/jax.anu", 100, 100, actorCount);
                            GameScene.characterChoice = 0;
                        }
                        break;
                }
                // Images are loaded only for a newly built player. A player kept from an earlier
                // call keeps its images and the actorCount it was built with.
                player.loadImages();
            }

            // Cuts the tile sheet into separate tiles and deletes the sheet for space
            buildTileImages();

        } catch (Exception e) {
            // Reached by any unguarded load failure. Only a message is printed, and the static
            // fields keep whatever had been assigned before the failure.
            System.out.println("Error leyendo GAME");
            return;
        }
    }

    // Releases the menu screen and the temporary level images
    public static void releaseTemporaries() {
        // After this call spriteImages is null until the next loadLevel allocates it again.
        GameCanvas.menuScreen.onRelease();

        // We free temp images
        sierraImage = null;
        laserTrapImage = null;
        mineImage = null;
        explosionImage = null;
        spriteImages = null;
        // Only a request to the VM to collect the released images, not a guarantee that it runs.
        System.gc();
    }
    
    // Release all level images
    public static void releaseAll() {
        // Free textures
        bombsCounter = null;
        hudFrame = null;
        hudFrame2 = null;
        laserSprite = null;
        pauseButton = null;
        powerButton = null;
        laserSpriteFlipped = null;
        mineSprite = null;
        explosionSprite = null;
        fistIcon = null;
        jumpIcon = null;
        directionIcon = null;
        magicIcon = null;
        tileImages = null;
        tileSheet = null;
        backgroundSource = null;
        policeCar = null;
        car1 = null;
        car2 = null;
        car3 = null;
        trainHead = null;
        trainHeadSource = null;
        spareImage = null;
        missileImage = null;
        redImage = null;
        cornerRedSource = null;
        cornerRed = null;
        greenImage = null;
        cornerGreenSource = null;
        cornerGreen = null;
        shadow = null;
        light1 = null;
        light2 = null;
        spriteImages = null;

        // Sound effects loaded by prefetchSfx in loadLevel are released here, so the two calls
        // pair up across a level.
        SoundManager.releaseSfx();

        // The try also absorbs the NullPointerException thrown when player is already null, for
        // example when releaseAll runs twice in a row. If clearPool or unloadData throws, player
        // is not set to null.
        try {
            player.clearPool();
            player.unloadData();
            player = null;
        } catch (Exception e) {
        }

        // We free as well enemies and objects of the
        //  GameScene, so everything is already ready for the next Level
        if (GameScene.enemies != null) {
            // Each actor releases its own resources before the arrays themselves are dropped
            // further down.
            for (int i = 0; i < GameScene.enemies.length; i++) {
                GameScene.enemies[i].dispose();
            }
        }

        if (GameScene.shooters != null) {
            for (int i = 0; i < GameScene.shooters.length; i++) {
                GameScene.shooters[i].dispose();
            }
        }

        if (GameScene.patrols != null) {
            for (int i = 0; i < GameScene.patrols.length; i++) {
                GameScene.patrols[i].dispose();
            }
        }

        // Also we free some arrays by hand to make their memory be ready sooner
        if (GameScene.bombs != null) {
            for (int i = 0; i < GameScene.bombs.length; i++) {
                GameScene.bombs[i].dispose();
            }
        }

        // Every entry of the arrays walked here must be filled, which readMapFiles does when
        // every actor was built.
        if (GameScene.crates != null) {
            for (int i = 0; i < GameScene.crates.length; i++) {
                GameScene.crates[i].release();
            }
        }


        // We free all the Bosses of the previous level and boss arrays
        if (GameScene.bossA != null) {
            // readMapFiles assigns only the boss field that matches the level (3, 7, 11 or 15), so
            // the null checks skip the other three. bossC is disposed while the others are
            // released, matching the methods their classes offer.
            GameScene.bossA.release();
        }
        if (GameScene.bossB != null) {
            GameScene.bossB.release();
        }
        if (GameScene.bossC != null) {
            GameScene.bossC.dispose();
        }
        if (GameScene.bossD != null) {
            GameScene.bossD.release();
        }

        // lasers, traps, vehicles and saws get no per-entry cleanup and are only dropped with
        // their arrays.
        GameScene.enemies = null;
        GameScene.shooters = null;
        GameScene.bombs = null;
        GameScene.lasers = null;
        GameScene.traps = null;
        GameScene.vehicles = null;
        GameScene.patrols = null;

        GameScene.saws = null;
        GameScene.crates = null;

        GameScene.bossA = null;
        GameScene.bossB = null;
        GameScene.bossC = null;
        GameScene.bossD = null;
    }

    // Percent chance of something
    public static int randomPercent(int max) {
        // The Random is created on first use and reused for every later call.
        if (random == null) {
            random = new Random();
        }
        // Returns the absolute value of a random int modulo 100, a value below 100 that does not
        // depend on max.
        return Math.abs(random.nextInt()) % 100;
    }

    // Linear interpolation (factor is the percentage between a and b)
    public static int lerp(int a, int b, int factor) {
        // factor is clamped: below 0 gives a exactly, and above 100 gives b exactly.
        if (factor < 0) {
            return a;
        }
        if (factor > 100) {
            return b;
        }

        // Nudge a up by one when rising towards b
        if (a < b) {
            // Example: lerp(10, 20, 0) returns 11 because a is raised before mixing. lerp(20, 10,
            // 0) returns 20 because falling ranges are not nudged, and a == b is left alone.
            a++;
        }

        // Integer mix truncated toward zero. Example: lerp(10, 20, 50) becomes (11 * 50 + 20 * 50)
        // / 100 = 1550 / 100 = 15.
        return ((a * (100 - factor) + b * factor) / 100);
    }

    // Reads until the stream ends or the buffer is full, since one read() may return only part
    // of a resource. Returns the number of bytes read.
    private static int readAll(InputStream stream, byte[] buffer) throws IOException {
        // Bytes land at the front of buffer, so the caller copies only the first length bytes.
        int length = 0;
        int count;
        // The loop stops when read reports end of stream (-1) or the buffer is full. A 12000-byte
        // resource therefore yields only its first 8000 bytes.
        while (length < buffer.length && (count = stream.read(buffer, length, buffer.length - length)) > 0) {
            length += count;
        }
        return length;
    }

    // It needs an object from the main class to run the file stream
    private static void readMapFiles() throws IOException {
        // Reads three resources for the current level: a tile layer, an object layer and a layer
        // of actor codes. It expands each with the same run-length scheme, counts the actor codes
        // to size the GameScene arrays, then builds one actor per code cell. IOException from the
        // unguarded reads propagates to loadLevel.
        System.out.println( "Empezamos a leer mapa" );
        InputStream mapStream1 = null;
        InputStream mapStream2 = null;
        InputStream mapStream3 = null;
        // Each level has its own three files. Level 6, for example, reads mapa2c.map, mapa2c2.map
        // and mapa2c3.map, and a level outside 0 to 15 opens nothing.
        switch (GameCanvas.level) {
            case 0:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa1a.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa1a2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa1a3.map");
                break;

            case 1:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa1b.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa1b2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa1b3.map");
                break;

            case 2:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa1c.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa1c2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa1c3.map");
                break;

            case 3:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa1d.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa1d2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa1d3.map");
                break;


            case 4:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa2a.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa2a2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa2a3.map");
                break;

            case 5:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa2b.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa2b2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa2b3.map");
                break;

            case 6:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa2c.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa2c2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa2c3.map");
                break;

            case 7:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa2d.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa2d2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa2d3.map");
                break;

            case 8:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa3a.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa3a2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa3a3.map");
                break;

            case 9:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa3b.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa3b2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa3b3.map");
                break;

            case 10:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa3c.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa3c2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa3c3.map");
                break;

            case 11:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa3d.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa3d2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa3d3.map");
                break;

            case 12:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa4a.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa4a2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa4a3.map");
                break;

            case 13:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa4b.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa4b2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa4b3.map");
                break;

            case 14:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa4c.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa4c2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa4c3.map");
                break;

            case 15:
                mapStream1 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa4d.map");
                mapStream2 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa4d2.map");
                mapStream3 = MidletPBSP.vMidletInstance.getClass().getResourceAsStream("/mapa4d3.map");
                break;
        }

        // Only the first and third streams are required here. Without them the method returns,
        // leaving tileMap, objectMap and the actor arrays as they were, and loadLevel goes on to
        // build the player and tiles.
        if (mapStream1 == null || mapStream3 == null) {
            System.out.println("Mapa no encontrado");
            return;
        }

        // readAll fills at most 8000 bytes, reading until the stream ends. An empty stream gives
        // an empty array, so the final check below throws. The exception then leaves this method
        // and ends loadLevel through its catch.
        baos = new byte[8000];
        // The exact-length copy makes mapWidth.length equal to the number of bytes read, which the
        // decoder loop and the final check rely on.
        mapWidth = new byte[readAll(mapStream1, baos)];
        for (int i = 0; i < mapWidth.length; i++) {
            mapWidth[i] = baos[i];
        }

        // Final check
        System.out.println("Abierto con éxito el mapa comprimido de tiles."
                + " Último tile: " + mapWidth[mapWidth.length - 1]);


        // We decompress the map: a negative byte repeats the previous byte that many times
        int tileLength = 0;
        int tileRun = 0;
        aux_b = new byte[8000];


        // Example: compressed bytes 4, -3, 9 decode to 4, 4, 4, 4, 9, giving tileLength 5. A run
        // copies the byte just before its marker, so the byte before a marker should be a literal.
        for (int i = 0; i < mapWidth.length; i++) {
            try {
                if (mapWidth[i] >= 0) {
                    aux_b[tileLength] = mapWidth[i];
                    tileLength++;
                } else {
                    // -mapWidth[i] turns the negative marker into its repeat count, from 1 for -1
                    // up to 128 for -128.
                    for (int k = 0; k < -mapWidth[i]; k++) {
                        // Repeats are written after the current end at offset tileRun, and
                        // tileLength only absorbs them once the run is complete.
                        aux_b[tileLength + tileRun] = mapWidth[i - 1];
                        tileRun++;
                    }
                    // And we grow the length with the repeated bytes
                    tileLength += tileRun;
                    tileRun = 0;
                }
            } catch (Exception e) {
                // An index error, such as a marker at i = 0 reading index -1 or output past the
                // 8000-byte buffer, is logged for that byte and decoding continues with the next
                // one.
                System.out.println("ERROR con i1: " + i);
            }
        }

        // The decoded count is reduced by one, so from 4, 4, 4, 4, 9 tileMap receives only 4, 4,
        // 4, 4.
        tileLength -= 1;
        System.out.println("Bytes TOTALES: " + tileLength);

        // We load the map definitely!
        tileMap = new byte[tileLength];
        for (int i = 0; i < tileLength; i++) {
            tileMap[i] = aux_b[i];
        }

        // Second map
        baos = new byte[8000];
        // Unlike the other two layers, the second stream's read and copy are each wrapped in a
        // try, so their exceptions do not end the method.
        try {
            mapWidth = new byte[readAll(mapStream2, baos)];
        } catch (Exception e) {
        }

        try {
            for (int i = 0; i < mapWidth.length; i++) {
                mapWidth[i] = baos[i];
            }
        } catch (Exception e) {
        }

        // Final check
        System.out.println("Abierto con éxito el mapa comprimido de tiles."
                + " Último tile: " + mapWidth[mapWidth.length - 1]);

        // We decompress the map
        int objectLength = 0;
        int objectRun = 0;
        aux_b = new byte[8000];


        // Same run-length decoding as the tile layer, here producing objectMap with its last
        // decoded byte dropped in the same way.
        for (int i = 0; i < mapWidth.length; i++) {
            try {
                if (mapWidth[i] >= 0) {
                    aux_b[objectLength] = mapWidth[i];
                    objectLength++;
                } else {
                    for (int k = 0; k < -mapWidth[i]; k++) {
                        aux_b[objectLength + objectRun] = mapWidth[i - 1];
                        objectRun++;
                    }
                    // And we grow the length with the repeated bytes
                    objectLength += objectRun;
                    objectRun = 0;
                }
            } catch (Exception e) {
                System.out.println("ERROR con i1: " + i);
            }
        }

        objectLength -= 1;
        System.out.println("Bytes TOTALES: " + objectLength);

        // We load the map definitely!
        objectMap = new byte[objectLength];
        for (int i = 0; i < objectLength; i++) {
            objectMap[i] = aux_b[i];
        }

        // Third map (actor codes)
        baos = new byte[8000];
        // The third layer is read without a try, so a read failure here propagates to loadLevel.
        mapWidth = new byte[readAll(mapStream3, baos)];
        for (int i = 0; i < mapWidth.length; i++) {
            mapWidth[i] = baos[i];
        }

        // Final check
        System.out.println("Abierto con éxito el mapa comprimido de tiles."
                + " Último tile: " + mapWidth[mapWidth.length - 1]);

        // We decompress the map
        int codeLength = 0;
        int codeRun = 0;
        aux_b = new byte[8000];


        // Same decoding again, producing mapCodes, one actor code per map cell.
        for (int i = 0; i < mapWidth.length; i++) {
            try {
                if (mapWidth[i] >= 0) {
                    aux_b[codeLength] = mapWidth[i];
                    codeLength++;
                } else {
                    for (int k = 0; k < -mapWidth[i]; k++) {
                        aux_b[codeLength + codeRun] = mapWidth[i - 1];
                        codeRun++;
                    }
                    // And we grow the length with the repeated bytes
                    codeLength += codeRun;
                    codeRun = 0;
                }
            } catch (Exception e) {
                System.out.println("ERROR con i2: " + i);
            }
        }

        codeLength -= 1;
        System.out.println("Bytes TOTALES: " + codeLength);

        // We load the map definitely!
        mapCodes = new byte[codeLength];
        for (int i = 0; i < codeLength; i++) {
            mapCodes[i] = aux_b[i];
        }


        // We create the actors
        int opponentCount = 0;
        int fighterCount = 0;
        int enemyCount = 0;
        int patrolCount = 0;
        int walkerCount = 0;
        int laserCount = 0;
        int trapCount = 0;
        int bombCount = 0;
        int bossCount = 0;
        int crateCount = 0;

        // Counting phase, we count first how many of each actor type we need...
        for (int i = 0; i < mapCodes.length; i++) {
            // Counting first lets every actor array be allocated at its exact size before the
            // second pass fills it. Codes 51, 68 and 69 are vehicles, 54, 55, 56 and 67 are saw
            // blades, and 57 and 64 to 66 are lasers. Codes 50 (player start) and 63 (exit) are
            // positions only and are not counted.
            switch (mapCodes[i]) {
                case 51:
                    opponentCount++;
                    break;
                case 52:
                    fighterCount++;
                    break;
                case 53:
                    patrolCount++;
                    break;
                case 54:
                    walkerCount++;
                    break;
                case 55:
                    walkerCount++;
                    break;
                case 56:
                    walkerCount++;
                    break;
                case 57:
                case 64:
                case 65:
                case 66:
                    laserCount++;
                    break;
                case 58:
                    trapCount++;
                    break;
                case 59:
                    bombCount++;
                    break;
                case 60:
                    enemyCount++;
                    break;
                case 61:
                    bossCount++;
                    break;
                case 62:
                    crateCount++;
                    break;
                case 67:
                    walkerCount++;
                    break;
                case 68:
                    opponentCount++;
                    break;
                case 69:
                    opponentCount++;
                    break;
                default:
                    break;
            }
        }

        // Total actors: number of actors with an id in level + 1 (the player)
        actorCount = fighterCount + 1 + enemyCount + patrolCount + bombCount + bossCount + crateCount;

        // We create actors of type "Vehicle"
        GameScene.vehicles = new Vehicle[opponentCount];
        // variant cycles the plain vehicle type through 0 up to policeVariants - 1 as code 51
        // cells are met in map order.
        int opponentIndex = 0;
        int variant = 0;
        // We create actors of type "MeleeEnemy"
        GameScene.enemies = new MeleeEnemy[fighterCount];
        int fighterIndex = 0;

        // We create actors of type "GunnerEnemy"
        GameScene.shooters = new GunnerEnemy[enemyCount];
        int enemyIndex = 0;

        // GameScene.patrols is sized by code 53 only.
        GameScene.patrols = new PatrolEnemy[patrolCount];
        int patrolIndex = 0;

        // We create actors of type "SawBlade"
        GameScene.saws = new SawBlade[walkerCount];
        int walkerIndex = 0;

        GameScene.lasers = new LaserBeam[laserCount];
        int laserIndex = 0;

        // We create traps
        GameScene.traps = new Trap[trapCount];
        int trapIndex = 0;

        // We create bombs
        GameScene.bombs = new BombPickup[bombCount];
        int bombIndex = 0;

        GameScene.crates = new Crate[crateCount];
        int crateIndex = 0;

        // Actor ids start at 1, the player has 0
        int spriteId = 1;

        // We create the actors; each map row has 80 cells of 32 pixels
        for (int i = 0; i < mapCodes.length; i++) {
            // Only codes 52, 53, 59, 60, 61 and 62 take a spriteId, the same codes summed into
            // actorCount. When every cell builds, the ids therefore run from 1 to actorCount - 1,
            // with 0 left for the player. The per-cell try means a failing constructor leaves a
            // null slot and only that cell is skipped.
            try {
                switch (mapCodes[i]) {

                    case 50:
                        // Player start position
                        Fighter.setPosition((i % 80) << 5, ((i / 80) << 5) - 32);
                        break;

                    // Small actors, the variant cycles through the available ones
                    case 51:
                        // Example: with policeVariants 2, successive code 51 cells get variants 0,
                        // 1, 0, 1, so variants 2 and 3 appear only when all three optional car
                        // images loaded.
                        switch (variant) {
                            case 0:
                                GameScene.vehicles[opponentIndex] = new Vehicle(
                                        (i % 80) << 5, (i / 80) << 5, 0);
                                break;
                            case 1:
                                GameScene.vehicles[opponentIndex] = new Vehicle(
                                        (i % 80) << 5, (i / 80) << 5, 1);
                                break;
                            case 2:
                                GameScene.vehicles[opponentIndex] = new Vehicle(
                                        (i % 80) << 5, (i / 80) << 5, 2);
                                break;
                            case 3:
                                GameScene.vehicles[opponentIndex] = new Vehicle(
                                        (i % 80) << 5, (i / 80) << 5, 3);
                                break;
                        }
                        opponentIndex++;
                        variant++;
                        // The wrap uses >= so that a policeVariants of 1 keeps every plain vehicle
                        // on variant 0.
                        if (variant >= policeVariants) {
                            variant = 0;
                        }
                        break;

                    case 52:
                        GameScene.enemies[fighterIndex] = new MeleeEnemy(
                                spriteId,
                                (i % 80) << 5, (i / 80) << 5);
                        fighterIndex++;
                        spriteId++;
                        break;

                    case 53:
                        GameScene.patrols[patrolIndex] = new PatrolEnemy(
                                spriteId,
                                (i % 80) << 5, (i / 80) << 5);
                        patrolIndex++;
                        spriteId++;
                        break;

                    case 54:
                        GameScene.saws[walkerIndex] = new SawBlade(
                                (i % 80) << 5, (i / 80) << 5, 0);
                        walkerIndex++;
                        break;

                    case 55:
                        GameScene.saws[walkerIndex] = new SawBlade(
                                (i % 80) << 5, (i / 80) << 5, 2);
                        walkerIndex++;
                        break;

                    case 56:
                        GameScene.saws[walkerIndex] = new SawBlade(
                                (i % 80) << 5, (i / 80) << 5, 1);
                        walkerIndex++;
                        break;

                    case 57:
                        GameScene.lasers[laserIndex] = new LaserBeam(
                                (i % 80) << 5, (i / 80) << 5,
                                false, false);
                        laserIndex++;
                        break;

                    case 58:
                        GameScene.traps[trapIndex] = new Trap(
                                (i % 80) << 5, (i / 80) << 5);
                        trapIndex++;
                        break;

                    // Bombs!
                    case 59:
                        // The saved empty state is looked up by the bomb's order among code 59
                        // cells, so reordering bombs in the map file changes which saved flag each
                        // bomb reads.
                        GameScene.bombs[bombIndex] = new BombPickup(
                                spriteId,
                                (i % 80) << 5, (i / 80) << 5, bombIndex,
                                SaveManager.isBombEmpty(GameCanvas.level, bombIndex));
                        bombIndex++;
                        spriteId++;
                        break;

                    case 60:
                        GameScene.shooters[enemyIndex] = new GunnerEnemy(
                                spriteId,
                                (i % 80) << 5, (i / 80) << 5);
                        enemyIndex++;
                        spriteId++;
                        break;

                    case 61:
                        // Each boss level fills its own field. On any other level a code 61 cell
                        // builds nothing but still uses up a spriteId, matching the bossCount
                        // included in actorCount.
                        switch (GameCanvas.level) {
                        
                            case 3:
                                GameScene.bossA = new Boss( spriteId,
                                                            (i % 80) << 5, (i / 80) << 5
                                                               );
                                break;
                                
                            case 7:
                                GameScene.bossB = new SpiderEnemy(spriteId,
                                                            (i % 80) << 5, (i / 80) << 5
                                                                    );
                                break;

                            case 11:
                               GameScene.bossC = new Tank(     spriteId,
                                                            (i % 80) << 5, (i / 80) << 5
                                                               );
                               break;

                            case 15:
                               GameScene.bossD = new BazookaEnemy( spriteId,
                                                            (i % 80) << 5, (i / 80) << 5
                                                               );
                               break;
                        }
                        spriteId++;
                        break;

                    case 62:
                        GameScene.crates[ crateIndex ] = new Crate( spriteId,
                                                  (i % 80) << 5, (i / 80) << 5
                                                      );
                        crateIndex++;
                        spriteId++;
                        break;

                    case 63:
                        // Like the player start, the exit is placed one cell (32 pixels) above its
                        // marked cell.
                        GameScene.exitX = (i % 80) << 5;
                        GameScene.exitY = ((i / 80) << 5) - 32;
                        break;

                    case 64:
                        // Codes 57, 64, 65 and 66 cover the four combinations of the two LaserBeam
                        // flags: false/false, true/false, false/true and true/true.
                        GameScene.lasers[laserIndex] = new LaserBeam(
                                (i % 80) << 5, (i / 80) << 5,
                                true, false);
                        laserIndex++;
                        break;

                    case 65:
                        GameScene.lasers[laserIndex] = new LaserBeam(
                                (i % 80) << 5, (i / 80) << 5,
                                false, true);
                        laserIndex++;
                        break;

                    case 66:
                        GameScene.lasers[laserIndex] = new LaserBeam(
                                (i % 80) << 5, (i / 80) << 5,
                                true, true);
                        laserIndex++;
                        break;

                    case 67:
                        GameScene.saws[walkerIndex] = new SawBlade(
                                (i % 80) << 5, (i / 80) << 5, 3);
                        walkerIndex++;
                        break;

                    case 68:
                        // Codes 68 and 69 use fixed vehicle types 6 and 5 and do not advance the
                        // variant cycle used by code 51.
                        GameScene.vehicles[opponentIndex] = new Vehicle(
                                (i % 80) << 5, (i / 80) << 5, 6);
                        opponentIndex++;
                        break;

                    case 69:
                        GameScene.vehicles[opponentIndex] = new Vehicle(
                                (i % 80) << 5, (i / 80) << 5, 5);
                        opponentIndex++;
                        break;

                }
            } catch (Exception e) {
                // Logs the exception and the cell's code, then continues with the next cell.
                System.out.println("Error en la creación de los enemigos y objetos del tipo " + e + "del enemigo nº " + mapCodes[i]);
            }
        } // For create actors

        System.out.println("Abierto con éxito el mapa de enemigos y obstáculos.");

        // Each close has its own try, so one failing close does not skip the ones after it.
        if (mapStream2 != null) {
            try {
                mapStream2.close();
            } catch (Exception e) {
            }
        }
        if (mapStream1 != null) {
            try {
                mapStream1.close();
            } catch (Exception e) {
            }
        }
        if (mapStream2 != null) {
            try {
                mapStream2.close();
            } catch (Exception e) {
            }
        }
        if (mapStream3 != null) {
            try {
                mapStream3.close();
            } catch (Exception e) {
            }
        }
        // The raw and decoded buffers are needed only while loading. mapCodes is dropped too,
        // since the actors built from it already hold their positions.
        baos = null;
        mapWidth = null;
        aux_b = null;
        mapCodes = null;
        System.gc();
    }

    // Cuts the tile sheet into separate 32x32 tiles with the key colours made transparent
    private static void buildTileImages() {

        // Requires tileSheet to be loaded and tileImages to have been allocated with the same
        // extraTileRows. The sheet must be at least 224 pixels wide and 32 * (6 + extraTileRows)
        // pixels tall, otherwise createImage throws and loadLevel ends in its catch.
        int tileCounter = 0;
        for (int h = 0; h < 6 + Globals.extraTileRows; h++) {
            for (int w = 0; w < 7; w++) {

                // Column w and row h map to pixel x = w * 32 and y = h * 32. Tile index 9, for
                // example, is h = 1, w = 2, taken from (64, 32).
                tileImages[tileCounter] = Image.createImage(tileSheet, w << 5, h << 5, 32, 32, 0);

                // A 32 by 32 tile needs 1024 ints.
                int[] pixeles = new int[tileImages[tileCounter].getWidth() * tileImages[tileCounter].getHeight()];

                tileImages[tileCounter].getRGB(pixeles, 0, tileImages[tileCounter].getWidth(),
                        0, 0, tileImages[tileCounter].getWidth(), tileImages[tileCounter].getHeight());

                for (int i = 0; i < pixeles.length; i++) {
                    // Each key colour is replaced by a value whose top (alpha) byte is zero. With
                    // processAlpha true in createRGBImage that pixel becomes fully transparent,
                    // and every other pixel keeps the alpha getRGB returned.
                    switch (pixeles[i]) {
                        case -15988435:
                        case -15655120:
                        case -5340284:
                        case -460552:
                        case -1:
                            pixeles[i] = 16777215;
                            break;
                    }
                }

                // The keyed RGB image replaces the cut tile in the same slot, so the array ends up
                // holding only transparent-keyed tiles.
                tileImages[tileCounter] = Image.createRGBImage(pixeles, tileImages[tileCounter].getWidth(),
                        tileImages[tileCounter].getHeight(), true);

                tileCounter++;
            }
        }

        // After this, buildTileImages cannot run again until loadLevel reloads the sheet.
        tileSheet = null;
        System.gc();
    }

    // Turns the key colours into transparent pixels
    public static Image makeAlpha(Image origen) {
        // Returns null if any step throws, and callers store the result directly, so a failed
        // conversion leaves a null image field.
        Image gen = null;
        int[] pixeles = new int[origen.getWidth() * origen.getHeight()];
        try {
            // The pixel array is filled row by row with scan length equal to the width, the layout
            // createRGBImage expects below.
            origen.getRGB(pixeles, 0, origen.getWidth(), 0, 0, origen.getWidth(), origen.getHeight());

            for (int i = 0; i < pixeles.length; i++) {
                switch (pixeles[i]) {
                    case -15988435:
                    case -15655120:
                    case -5340284:
                    case -460552:
                    case -1:
                        pixeles[i] = 16777215;
                        break;
                }
            }

            // processAlpha true is needed for the zero-alpha replacement pixels to draw as
            // transparent.
            gen = Image.createRGBImage(pixeles, origen.getWidth(), origen.getHeight(), true);
        } catch (Exception e) {
            System.out.println("Error creando alpha en MakeAlpha de tipo " + e);
        }

        return gen;
    }
    
    // Grey copy of the image, keeping its alpha
    public static Image toGrayscale( Image source )
	{
		// Builds a new image and leaves source unchanged. Both this method and toGreenTint write
		// the shared argb array for each pixel.
		int width = source.getWidth();
        int height = source.getHeight();
        int count = width * height;
		int[] pixeles = new int[ count ];
		source.getRGB( pixeles, 0, width, 0, 0, width, height );

		for (int i = 0; i < count; i++)
		{
			int pixel = pixeles[i];
			
			// Masking off the low 24 bits and shifting unsigned gives alpha as 0 to 255 even
			// though opaque pixels are negative ints.
			argb[0] = (pixel & ~0xffffff) >>> 24;
			argb[1] = pixel >>> 16 & 0xff;
			argb[2] = pixel >>> 8 & 0xff;
			argb[3] = pixel & 0xff;
			
			// Each channel is divided before summing, so the result never exceeds 85 * 3 = 255.
			// Example: red 48, green 96, blue 144 gives 16 + 32 + 48 = 96.
			int gray = argb[1] / 3 + argb[2] / 3 + argb[3] / 3;
			argb[1] = gray;
			argb[2] = gray;
			argb[3] = gray;
			
			// Alpha goes back unchanged, and the gray value fills all three colour channels.
			pixeles[i] = argb[0] << 24 | argb[1] << 16 | argb[2] << 8 | argb[3];
		}
		
		// With processAlpha true the copied alpha is honoured, so transparent areas of source stay
		// transparent.
		return Image.createRGBImage( pixeles, width, height, true );
	}
	
	// Green tinted grey copy of the image, keeping its alpha
	public static Image toGreenTint( Image source )
	{
		int width = source.getWidth();
        int height = source.getHeight();
        int count = width * height;
		int[] pixeles = new int[ count ];
		source.getRGB( pixeles, 0, width, 0, 0, width, height );

		for (int i = 0; i < count; i++)
		{
			int pixel = pixeles[i];
			
			argb[0] = (pixel & ~0xffffff) >>> 24;
			argb[1] = pixel >>> 16 & 0xff;
			argb[2] = pixel >>> 8 & 0xff;
			argb[3] = pixel & 0xff;
			
			int gray = argb[1] / 3 + argb[2] / 3 + argb[3] / 3;
			// Gray is halved and biased towards green. Gray 96 gives red 53, green 175 and blue
			// 53, and at most gray 255 gives 132, 254 and 132, so no channel spills into the next
			// byte.
			argb[1] = gray / 2 + 5;
			argb[2] = gray / 2 + 127;
			argb[3] = gray / 2 + 5;
			
			pixeles[i] = argb[0] << 24 | argb[1] << 16 | argb[2] << 8 | argb[3];
		}
		
		// As in toGrayscale, the original alpha is kept and source is left unchanged.
		return Image.createRGBImage( pixeles, width, height, true );
	}
}
