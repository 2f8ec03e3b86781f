/*
 * Walks the fighter through shipped normal levels to each enemy or hazard and asserts what it
 * does, mostly as a drop in the HUD stamina. Each test first goes through into, which returns from
 * whatever screen the last test left to the map screen, saves every phase open and enters one
 * world's phase. Positions are tile coordinates times 32 px. The helpers poll through waitFor with
 * millisecond deadlines and report false instead of failing, so each assert names the actor that
 * did not act.
 */
package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static com.renrolia.finalkombat2.Level.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Combatant;
import unnamed.MeleeEnemy;

/** The enemies and hazards of the normal levels, each met where a shipped map puts it. */
public class LevelActorsTest {

    /**
     * unlockAll runs after backToMapScreen, which may first start the game, and before enter, so
     * the chosen phase is open when its phase map is shown.
     */
    private static void into(int world, int phase) throws InterruptedException {
        backToMapScreen();
        unlockAll();
        enter(world, phase);
    }

    /** Whether the stamina falls below the given level within timeout ms. */
    private static boolean below(int stamina, long timeout) throws InterruptedException {
        // Strictly below, so an unchanged stamina counts as no hit.
        return waitFor(() -> Fighter.getStaminaLevel() < stamina, timeout);
    }

    /** Punches until the enemy is down (at most timeout ms); returns whether it went down. */
    private static boolean punchDown(Combatant enemy, long timeout) throws InterruptedException {
        // Each round is a KEY_5 press (four frames inside press) plus six more frames, so about
        // ten frames per blow. The loop stops at the deadline even if health stays above 0.
        long end = System.currentTimeMillis() + timeout;
        while (enemy.getHealth() > 0 && System.currentTimeMillis() < end) {
            press(KEY_5);
            frames(6);
        }
        // Returns false when the deadline passed first.
        return enemy.getHealth() == 0;
    }

    /** Jumps in place until the stamina falls (at most timeout ms); returns whether it fell. */
    private static boolean jumpUntilHurt(long timeout) throws InterruptedException {
        int before = Fighter.getStaminaLevel();
        long end = System.currentTimeMillis() + timeout;
        while (Fighter.getStaminaLevel() >= before && System.currentTimeMillis() < end) {
            hold(KEY_2, 3);
            // Ends the round on landing or on a hit in mid-air, so the next jump starts from the
            // floor.
            waitFor(() -> !Fighter.isInAir() || Fighter.getStaminaLevel() < before, 2000);
        }
        return Fighter.getStaminaLevel() < before;
    }

    @Test
    public void sawsCutAndTheOpenedCrateGivesStamina() throws Exception {
        into(1, 1);
        hold(KEY_4, 25);
        // The wall saw (2,33) climbs its wall while within 240 px of the fighter; jumps keep it going.
        assertTrue("the wall saw (2,33)", jumpUntilHurt(15000));
        // The stamina after the saw, which the crate's checks compare against.
        int cut = Fighter.getStaminaLevel();
        // 10 * 32 - 20 = 300, 20 px short of the crate's column at 320.
        walkTo(10 * 32 - 20);
        frames(10);
        assertEquals("the crate (10,33) gives nothing shut", cut, Fighter.getStaminaLevel());
        press(KEY_5);
        assertTrue("opened by a blow, it gives stamina", waitFor(() -> Fighter.getStaminaLevel() > cut, 3000));

        walkTo(20 * 32);
        assertTrue("the ceiling saw (21,31) cuts a jump", jumpUntilHurt(12000));
    }

    @Test
    public void theMineBlows() throws Exception {
        into(1, 2);
        int full = Fighter.getStaminaLevel();
        // 26 * 32 + 10 = 842, onto the mine's tile.
        walkTo(26 * 32 + 10);
        assertTrue("the mine (26,33) a second after it is stood on", below(full, 4000));
    }

    @Test
    public void thePatrolHoldsAndHits() throws Exception {
        into(0, 2);
        int full = Fighter.getStaminaLevel();
        // 9 * 32 + 20 = 308, short of the patrol's column at 384, which it closes itself.
        walkTo(9 * 32 + 20);
        assertTrue("the patrol (12,33) hits after two seconds near it", below(full, 6000));
        int x = Fighter.getPosX();
        // Ten frames of walking left leave x unchanged while the patrol holds the fighter.
        hold(KEY_4, 10);
        assertEquals("held", x, Fighter.getPosX());
    }

    @Test
    public void theSpecialBeatsThePatrol() throws Exception {
        into(2, 2);
        walkTo(6 * 32);
        betweenFrames(() -> Fighter.onHitLanded(10, true, false));
        hold(SOFT_LEFT, 3);
        // State 15 is the special, as Bosses.special also waits for.
        assertEquals("the special, facing the patrol (13,33) from afar", 15, Fighter.getState());
        assertTrue(waitFor(() -> Fighter.getState() != 15, 3000));
        int stamina = Fighter.getStaminaLevel();
        walkTo(15 * 32);
        // Passing 480 shows that the beaten patrol no longer blocks the way, and the equal stamina
        // shows that it never hit.
        assertTrue("past the beaten patrol", Fighter.getPosX() >= 15 * 32);
        assertEquals("unhurt", stamina, Fighter.getStaminaLevel());
    }

    @Test
    public void theHorizontalLaserBurnsAndTheShooterShootsTillPunchedDown() throws Exception {
        into(2, 1);
        int full = Fighter.getStaminaLevel();
        walkTo(28 * 32 - 20);
        assertTrue("the laser (26,33) to the curb", below(full, 4000));
        int burnt = Fighter.getStaminaLevel();
        // 25 * 32 = 800 is left of 876, so this walks back toward the shooter.
        walkTo(25 * 32);
        assertTrue("the shooter's (21,33) bullet", below(burnt, 6000));
        walkTo(22 * 32 + 10);
        // The level's first shooter; punchDown gets 10 s for its four blows.
        assertTrue("four blows", punchDown(GameScene.shooters[0], 10000));
    }

    @Test
    public void theFighterHitsTillPunchedDownAndTheFloorSawCuts() throws Exception {
        into(3, 0);
        int full = Fighter.getStaminaLevel();
        // Walks right until hit or past 320, since the enemy at column 11 (352) comes on. below
        // still waits if no hit has landed yet.
        holdUntil(KEY_6, () -> Fighter.getStaminaLevel() < full || Fighter.getPosX() > 10 * 32, 6000);
        assertTrue("the fighter (11,33) hits", below(full, 6000));
        assertTrue("three blows", punchDown(GameScene.enemies[0], 10000));
        int hit = Fighter.getStaminaLevel();
        walkTo(26 * 32);
        assertTrue("the floor saw (26,33) between its curbs", below(hit, 6000));
    }

    @Test
    public void aStunnedFighterDiesOfTheSpecial() throws Exception {
        into(3, 0);
        // Kept in a local variable, so the reflective write below and the checks use the same
        // enemy.
        MeleeEnemy enemy = GameScene.enemies[0];
        assertTrue("the fighter (11,33) comes and hits", below(Fighter.getStaminaLevel(), 8000));
        frames(5);
        assertTrue(waitFor(() -> Fighter.getState() == 0, 3000));
        betweenFrames(() -> Fighter.onHitLanded(10, true, false));
        hold(SOFT_LEFT, 3);
        assertEquals("the special", 15, Fighter.getState());
        // Stunned (a second at least, past the special), as a dash leaves it three times in ten,
        // just before the special's blows land.
        assertTrue(waitFor(() -> Fighter.getAnimFrame() >= 16, 3000));
        betweenFrames(() -> Bosses.set(enemy, "stunTimer", 1));
        assertTrue("its last blow", waitFor(() -> enemy.getHealth() == 0, 2000));
        // isInRange turns false once it has fallen and gone.
        assertTrue("it falls and is gone", waitFor(() -> !enemy.isInRange(), 5000));
    }

    @Test
    public void theVerticalLaserBurns() throws Exception {
        into(3, 2);
        int full = Fighter.getStaminaLevel();
        // 27 * 32 + 10 = 874, under the laser's column at 864.
        walkTo(27 * 32 + 10);
        assertTrue("the laser (27,30) down to the floor", below(full, 4000));
    }
}
