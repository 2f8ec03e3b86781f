package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Bosses.*;
import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.SpiderEnemy;

/**
 * World 2's boss (level 7): a spider on the ceiling that dips at the turns of its patrol and can be
 * struck only by a jumping blow while its beam is out.
 */
public class SpiderFightTest {

    @Test
    public void fightUntilBeaten() throws Exception {
        mainMenu();
        GameScene.codeInput = "1000";
        enterBoss(1);
        SpiderEnemy spider = GameScene.bossB;
        assertEquals(4, spider.getHealth());
        assertTrue("health bar drawn full", bar() >= 95);

        // It acts only while the fighter is near its home: even at the arena's wall.
        hold(LEFT, 30);
        int x = get(spider, "posX");
        assertTrue("awake with the fighter at the wall", waitFor(() -> get(spider, "posX") != x, 1000));

        // Under the first turn of its patrol (its centre line), where it dips to the floor.
        approach(get(spider, "patrolMidX"), 3);
        assertTrue("its dip hurts", waitFor(() -> stamina() < 101, 10000));
        assertTrue("its beam", waitFor(() -> get(spider, "action") == 5, 20000));

        // From its last point of health.
        set(spider, "health", 1);
        approach(centreOf(spider) - 30, 4);
        face(centreOf(spider));
        punch();
        assertEquals("out of reach of a punch from the floor", 1, spider.getHealth());
        approach(centreOf(spider) - 30, 4);
        face(centreOf(spider));
        press(UP);
        frames(2);
        press(FIRE);
        assertTrue("a jumping blow under its beam", waitFor(() -> spider.getHealth() == 0, 2000));

        assertTrue("result screen", waitFor(() -> GameScene.showingResult, 5000));
        backBeaten();
        assertEquals("1010", GameScene.codeInput);
    }
}
