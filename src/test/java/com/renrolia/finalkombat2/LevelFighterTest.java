/*
 * Enters levels from the phase map and checks them against the shipped map resources and against
 * the fighter's controls. decode expands a map resource's runs, and count and cellOf look up actor
 * codes in a decoded actor map; the tests compare these with the arrays and positions that
 * GameScene and Fighter build on entry. The control tests send GameCanvas key and pointer events,
 * then poll Fighter's state numbers with waitFor: 2 to 4 for the combo blows, 11 for charging, 13
 * for the charged hit, 15 for the special, 16 for the crouch and 0 for idle. The last test checks
 * TrigTable.sqrt on two values.
 */
package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static com.renrolia.finalkombat2.Level.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

import unnamed.TrigTable;

/**
 * Into a level from the phase map as either fighter, the shipped maps and actor codes as the level
 * reads them, and the fighter's keys and touch icons there (with what the HUD shows of them). The
 * touch pause icon is in LevelEndTest.
 */
public class LevelFighterTest {

    /** The map files' rule: a byte n < 0 repeats the byte before it -n times; the last cell is dropped. */
    private static byte[] decode(String map) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (InputStream in = LevelFighterTest.class.getResourceAsStream(map)) {
            // Copies the whole resource, one byte at a time, before any decoding.
            for (int b = in.read(); b >= 0; b = in.read()) {
                raw.write(b);
            }
        }
        byte[] file = raw.toByteArray();
        ByteArrayOutputStream cells = new ByteArrayOutputStream();
        for (int i = 0; i < file.length; i++) {
            // A negative byte n writes -n copies of the file byte before it, and any other byte
            // writes itself once. For example, 10, -3 gives 10, 10, 10, 10: one copy from the 10
            // and three from the run.
            for (int n = file[i] < 0 ? -file[i] : 1; n > 0; n--) {
                cells.write(file[i] < 0 ? file[i - 1] : file[i]);
            }
        }
        byte[] all = cells.toByteArray();
        // Drops the final cell; the level holds 80 x 50 = 4000 cells.
        byte[] map80x50 = new byte[all.length - 1];
        System.arraycopy(all, 0, map80x50, 0, map80x50.length);
        return map80x50;
    }

    private static int count(byte[] codes, int... kinds) {
        int n = 0;
        for (byte code : codes) {
            for (int kind : kinds) {
                // A code adds one for each listed kind it equals, so one call can total several
                // codes that build the same kind of actor.
                n += code == kind ? 1 : 0;
            }
        }
        return n;
    }

    private static int cellOf(byte[] codes, int kind) {
        // Scans in row-major order and returns the first match, or -1 if the code is absent;
        // callers take % 80 for the column and / 80 for the row.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == kind) {
                return i;
            }
        }
        return -1;
    }

    private static void assertBuilt(Object[] actors) {
        for (Object actor : actors) {
            assertNotNull(actor);
        }
    }

    /** Fills the energy bar as hits on enemies do (strength 10 gives 100). */
    private static void fullEnergy() throws InterruptedException {
        // Runs between frames so that the hit lands outside the game loop's update, as the
        // javadoc's strength 10 gives the full 100.
        betweenFrames(() -> Fighter.onHitLanded(10, true, false));
        assertTrue("special ready", waitFor(() -> Fighter.specialReady, 1000));
    }

    private static boolean state(int state) throws InterruptedException {
        // Polls Fighter's state number for up to 2 s.
        return waitFor(() -> Fighter.getState() == state, 2000);
    }

    private static boolean landed() throws InterruptedException {
        // Landed means not in the air, back at STANDING_Y and idle (state 0), within 3 s.
        return waitFor(() -> !Fighter.isInAir() && Fighter.getPosY() == STANDING_Y && Fighter.getState() == 0, 3000);
    }

    @Test
    public void entersAsJaxAndAsHal() throws Exception {
        backToMapScreen();
        press(SOFT_RIGHT);
        newGame(false);
        // World 0, phase 0 is level 0, as the next assertion checks.
        enter(0, 0);
        assertEquals(0, GameCanvas.level);
        assertEquals("Jax", 0, GameScene.characterChoice);
        assertNotNull("jax.png drawn", LevelAssets.spriteImages[0]);
        // Jax's sprites load into slot 0 and Hal's into slot 7, and only the chosen fighter's slot
        // is filled.
        assertNull(LevelAssets.spriteImages[7]);
        // The start code sits in column 4, so x is 4 * 32 = 128.
        assertEquals("on the start cell", 4 * 32, Fighter.getPosX());
        assertEquals(STANDING_Y, Fighter.getPosY());

        // Quits to the phase map, then soft-right leads to a new game, this time as Hal.
        quit();
        press(SOFT_RIGHT);
        newGame(true);
        enter(0, 0);
        assertEquals("Hal, not the fallback to Jax", 1, GameScene.characterChoice);
        assertNotNull("hal.png drawn", LevelAssets.spriteImages[7]);
        assertNull(LevelAssets.spriteImages[0]);
        hold(KEY_6, 10);
        assertTrue("Hal walks", Fighter.getPosX() > 4 * 32);
    }

    @Test
    public void mapsDecodeRunsOfThePreviousByte() throws Exception {
        backToMapScreen();
        enter(0, 0);
        byte[] tiles = decode("/mapa1a.map");
        // 4000 cells, which is 80 columns by 50 rows.
        assertEquals("80 x 50 cells", 4000, tiles.length);
        assertEquals(tiles.length, LevelAssets.tileMap.length);
        for (int i = 0; i < tiles.length; i++) {
            // enterLevel marks shaded tiles by negating them in place.
            assertEquals("tile " + i, tiles[i], Math.abs(LevelAssets.tileMap[i]));
        }
        // Cell 34 * 80 + 40 = 2760, at row 34 and column 40, holds tile 10, the floor.
        assertEquals("floor row", 10, LevelAssets.tileMap[34 * 80 + 40]);
        byte[] overlay = decode("/mapa1a2.map");
        for (int i = 0; i < overlay.length; i++) {
            // Compared without abs: the object map is not negated the way the tile map is.
            assertEquals("overlay " + i, overlay[i], LevelAssets.objectMap[i]);
        }
    }

    @Test
    public void actorCodesBuildTheirActors() throws Exception {
        backToMapScreen();
        unlockAll();
        // Between them these maps hold every actor code of the normal levels, 50-60 and 62-69.
        String[] maps = {"1a", "1b", "1c", "2a", "2b"};
        // The worlds and phases line up with maps by index: "2b" is world 1, phase 1.
        int[] worlds = {0, 0, 0, 1, 1};
        int[] phases = {0, 1, 2, 0, 1};
        for (int m = 0; m < maps.length; m++) {
            enter(worlds[m], phases[m]);
            // The third file of each map holds the actor codes.
            byte[] codes = decode("/mapa" + maps[m] + "3.map");
            String level = "map " + maps[m] + ": ";
            // Each array's length must equal the number of cells holding its codes; vehicles, for
            // example, come from codes 51, 68 and 69 together.
            assertEquals(level + "cars, trains", count(codes, 51, 68, 69), GameScene.vehicles.length);
            assertEquals(level + "fighters", count(codes, 52), GameScene.enemies.length);
            assertEquals(level + "patrols", count(codes, 53), GameScene.patrols.length);
            assertEquals(level + "saws", count(codes, 54, 55, 56, 67), GameScene.saws.length);
            assertEquals(level + "lasers", count(codes, 57, 64, 65, 66), GameScene.lasers.length);
            assertEquals(level + "mines", count(codes, 58), GameScene.traps.length);
            assertEquals(level + "bombs", count(codes, 59), GameScene.bombs.length);
            assertEquals(level + "shooters", count(codes, 60), GameScene.shooters.length);
            assertEquals(level + "crates", count(codes, 62), GameScene.crates.length);
            for (Object[] actors : new Object[][] {GameScene.vehicles, GameScene.enemies, GameScene.patrols,
                    GameScene.saws, GameScene.lasers, GameScene.traps, GameScene.bombs, GameScene.shooters,
                    GameScene.crates}) {
                // A non-null entry in every slot shows that each code built its actor.
                assertBuilt(actors);
            }
            int start = cellOf(codes, 50);
            // x is the start cell's column times 32.
            assertEquals(level + "start", start % 80 * 32, Fighter.getPosX());
            int exit = cellOf(codes, 63);
            assertEquals(level + "exit", exit % 80 * 32, GameScene.exitX);
            // y is one tile above the exit cell's row: an exit in row 34 gives 34 * 32 - 32 =
            // 1056.
            assertEquals(level + "exit", exit / 80 * 32 - 32, GameScene.exitY);
            // Quits after each map, since enter starts from the phase map.
            quit();
        }
    }

    @Test
    public void keysWalkJumpPunchChargeCrouchAndSpecial() throws Exception {
        backToMapScreen();
        enter(0, 0);
        // The bars are checked against the HUD frame's width: a full stamina bar is at least that
        // wide.
        assertTrue("stamina bar full", Fighter.getStaminaLevel() >= LevelAssets.hudFrame.getWidth());
        assertEquals("energy bar empty", 0, Fighter.getEnergyLevel());
        assertTrue("walks right onto the first bomb", holdUntil(KEY_6, () -> GameScene.bombCount == 1, 3000));
        int x = Fighter.getPosX();
        hold(KEY_4, 10);
        assertTrue("walks left", Fighter.getPosX() < x);

        // keyPressed is sent without a release so the key stays down across frames while waitFor
        // polls, and the release follows once the check passes.
        GameCanvas.instance.keyPressed(KEY_2);
        assertTrue("jumps", waitFor(() -> Fighter.getPosY() < STANDING_Y - 60, 2000));
        GameCanvas.instance.keyReleased(KEY_2);
        assertTrue(landed());
        x = Fighter.getPosX();
        GameCanvas.instance.keyPressed(KEY_3);
        assertTrue(waitFor(() -> Fighter.isInAir(), 1000));
        assertTrue(landed());
        GameCanvas.instance.keyReleased(KEY_3);
        // A diagonal jump must cover more than 60 px sideways by the time the fighter lands.
        assertTrue("jumps up and right", Fighter.getPosX() > x + 60);
        x = Fighter.getPosX();
        GameCanvas.instance.keyPressed(KEY_1);
        assertTrue(waitFor(() -> Fighter.isInAir(), 1000));
        assertTrue(landed());
        GameCanvas.instance.keyReleased(KEY_1);
        assertTrue("jumps up and left", Fighter.getPosX() < x - 60);

        for (int blow = 2; blow <= 4; blow++) {
            press(KEY_5);
            // Each press of 5 moves the combo one blow further, to states 2, 3 and 4, with a
            // return to idle between blows.
            assertTrue("combo blow " + (blow - 1), state(blow));
            assertTrue(state(0));
        }
        int hits = Fighter.attackCount;
        GameCanvas.instance.keyPressed(KEY_5);
        assertTrue("charging", state(11));
        GameCanvas.instance.keyReleased(KEY_5);
        assertTrue("charged hit", state(13));
        // The charged hit raises attackCount by 2.
        assertEquals(hits + 2, Fighter.attackCount);
        assertTrue(state(0));

        GameCanvas.instance.keyPressed(KEY_8);
        assertTrue("crouches", state(16));
        // Crouching lowers the fighter's height to 27.
        assertEquals(27, Fighter.getHeight());
        GameCanvas.instance.keyReleased(KEY_8);

        press(SOFT_LEFT);
        frames(5);
        // Soft-left while energy is short starts nothing, so the state stays off 15.
        assertTrue("no special before the energy is full", Fighter.getState() != 15);
        fullEnergy();
        assertTrue("energy bar full", Fighter.getEnergyLevel() >= LevelAssets.hudFrame.getWidth());
        // Held for 4 frames, so the special is read while the key is down.
        hold(SOFT_LEFT, 4);
        assertTrue("special", state(15));
        assertEquals("spends the energy", 0, Fighter.getEnergyLevel());
    }

    @Test
    public void touchPadFistJumpAndMagic() throws Exception {
        backToMapScreen();
        enter(0, 0);
        int pad = LevelAssets.directionIcon.getWidth();
        // The pad's centre, taken as its drawing origin plus half its width: for a 60 x 60 icon,
        // (20 + 30, 320 - 60 - 15 + 30) = (50, 275).
        int padX = pad / 3 + pad / 2;
        int padY = 320 - LevelAssets.directionIcon.getHeight() - pad / 4 + pad / 2;
        int icon = LevelAssets.fistIcon.getWidth();
        int x = Fighter.getPosX();
        // A third of the width right of the centre walks right for 15 frames.
        touch(padX + pad / 3, padY, 15);
        assertTrue("right of the pad walks right", Fighter.getPosX() > x + 30);
        x = Fighter.getPosX();
        touch(padX - pad / 3, padY, 8);
        assertTrue("left of the pad walks left", Fighter.getPosX() < x - 20);
        // Walking right first, then dragging up and to the right; y alternates by one pixel so
        // that each of the twelve drags moves the pointer.
        GameCanvas.instance.pointerPressed(padX + pad / 3, padY);
        frames(5);
        x = Fighter.getPosX();
        for (int i = 0; i < 12; i++) {
            GameCanvas.instance.pointerDragged(padX + pad / 4, padY - pad / 3 - i % 2);
            frames(2);
        }
        GameCanvas.instance.pointerReleased(padX + pad / 4, padY - pad / 3);
        assertTrue(landed());
        assertTrue("walking right, a slide up-right jumps right", Fighter.getPosX() > x + 60);

        // The jump icon is second from the right on the bottom row, one and a half icon widths in
        // from the right edge.
        touch(240 - icon - icon / 2, 320 - icon / 2, 3);
        assertTrue("jump icon", waitFor(() -> Fighter.getPosY() < STANDING_Y - 60, 2000));
        assertTrue(landed());
        // The fist icon sits in the bottom-right corner.
        touch(240 - icon / 2, 320 - icon / 2, 3);
        assertTrue("fist icon punches", state(2));
        assertTrue(state(0));
        fullEnergy();
        // The magic icon sits directly above the fist icon.
        touch(240 - icon / 2, 320 - icon - icon / 2, 3);
        assertTrue("magic icon: the special", state(15));
        // The special must end within 3 s, or the fighter would be stuck in state 15.
        assertTrue(waitFor(() -> Fighter.getState() != 15, 3000));
    }

    /**
     * The timeout ends the test if sqrt does not return.
     */
    @Test(timeout = 5000)
    public void padDistanceRootEndsOneBelowASquare() {
        // 262145 << 20 is one below 524289 squared.
        assertEquals(16384, TrigTable.sqrt(262145));
        // Both results equal the square root of n times 32, rounded down: 64 * 32 = 2048 for 4096.
        assertEquals(2048, TrigTable.sqrt(4096));
    }
}
