/*
 * Runs a stationary bazooka boss. It wakes when the player's feet enter a box around its spawn
 * point, then fires rockets, missiles or both, depending on how much health is left. update is the
 * per-frame driver: it moves projectiles and bombs, turns to face the player, steps an animation
 * state machine (states 0 to 13), runs an attack sub-machine that calls fireRocket or fireMissile,
 * and checks contact both ways. takeHit is reached only from update; it applies damage, picks a
 * stagger or death state and forces the attack sub-machine to rest. Timing compares int-truncated
 * millisecond clocks with lastActionTime, restStartTime and zoneEnterTime, and render draws what
 * update left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.LevelAssets;
import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.SoundManager;

public final class BazookaEnemy extends Combatant
{
    /**
     * Fractions of these size the contact box (48 px each way) and the melee window (64 by 32 px)
     * in update.
     */
    private int hitWidth;
    private int hitHeight;
    private boolean facingRight;
    /**
     * Detection box for the player's feet, set from home in the constructor and fixed afterwards.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    /**
     * Spawn position, used only to derive the detection box.
     */
    private int homeX;
    private int homeY;
    /**
     * Wait in state 0, measured from lastActionTime, before fireRocket or fireMissile starts a
     * wind-up.
     */
    private int idleDelay;
    /**
     * Shared timestamp. Hits, attack rests and the end of the down-stand sequence set it; the
     * idle, stagger, down-fire and death checks read it.
     */
    private int lastActionTime;
    /**
     * Start of the latest rest; isReady waits readyDelay from here.
     */
    private int restStartTime;

    /**
     * Stays 0 until the player first enters the detection box.
     */
    private int zoneEnterTime;
    private int alertDelay; // 1.3 seconds
    /**
     * Stagger hold after states 7 and 8 finish, counted from the hit.
     */
    private int hitDelay;
    private int fireDelay;
    private int readyDelay;

    private boolean firing;
    /**
     * Fixed pool of five projectiles shared by both attacks; a slot is free while inactive.
     */
    private Projectile[] shots = new Projectile[5];
    private BombVolley bombVolley;

    /**
     * Attack step: 0 waits for isReady, 1 runs the fire routine every frame, 2 rests and resets.
     */
    private int subState;
    /**
     * 0 is rocket and 1 is missile; it selects the case inside each health-phase switch in update.
     */
    private int attackType;
    /**
     * Animation state, 0 to 13, as labelled in the switch in update.
     */
    private int state;

    private String imagePath = "/bazooka.png";
    private String animPath = "/bazooka.anu";

    /**
     * Limits each wind-up to one projectile; it is cleared when a wind-up starts from idle.
     */
    private boolean shotFired = false;

    public BazookaEnemy(int spriteId, int x, int y)
    {
        posX = x;
        posY = y;
        hitWidth = 64;
        hitHeight = 64;
        state = 0;
        health = 13;
        homeX = posX;
        homeY = posY;
        // The box spans 256 px either side of home in X, and feet from 160 px above to 40 px below
        // home. Home (1000, 800) gives x 744 to 1256 and feet y 640 to 840.
        minX = homeX - 256;
        maxX = homeX + 256;
        minY = homeY - 160;
        maxY = homeY + 32 + 8;

        // load sprite resources
        sprite = new SpriteAnimation(spriteId, new String[]{imagePath, "/fx_01.png", "/fx_04.png"}, animPath, x, y, LevelAssets.actorCount);
        // Starts on idle sequence 0, set with true, facing right. Every one-shot sequence is set
        // with false and polled through isFinished.
        sprite.loadImages();
        sprite.setSequence(0, true);
        facingRight = true;

        // init attack variables
        attackType = 0;
        subState = 0;
        attackType = 0;
        subState = 0;
        // rocket sprites
        for(int i = 0; i < shots.length; i++)
        {
            // All five shots start inactive; the fire routines move a free one to the muzzle
            // before activating it.
            shots[i] = new Projectile(posX + 16, posY, true, true);
            shots[i].setActive(false);
        }
        firing = false;

        zoneEnterTime = 0;
        // Stamping restStartTime here makes isReady hold off the first attack for readyDelay after
        // spawn.
        restStartTime = (int)System.currentTimeMillis();

        // offense delay variables
        lastActionTime = (int)System.currentTimeMillis();
        shotFired = false;
        alertDelay = 1300; // 1.3 seconds
        hitDelay = 1300; // 1.3
        idleDelay = 1100; // 1.1
        fireDelay = 700; // 700ms before the down fire
        readyDelay = 3000; // stay in position for 3 seconds

        // Bomb volley anchored 16 px right of and 128 px above the spawn. It is updated and drawn
        // every frame, but dropAll is called only when state 11 ends.
        bombVolley = new BombVolley(6, posX + 16, posY - 128);
    }

    /**
     * The order of steps matters: shots, facing, bombs and the sprite advance first, so every
     * isFinished check below sees this frame's animation step.
     */
    public final void update()
    {
        updateHitShake();

        // Shots keep flying whether or not the player is in the zone.
        for(int i = 0; i < shots.length; i++)
            if(shots[i].isActive()) shots[i].update();

        // face the player unless in a death state
        if(state != 12 && state != 13)
        {
            // The enemy turns only when the player is strictly to one side, so an equal X keeps
            // the current facing; flip 0 is used for right and 1 for left.
            if(Fighter.getPosX() > posX && !facingRight)
            {
                sprite.setFlip((byte)0);
                facingRight = true;
            }
            else if(Fighter.getPosX() < posX && facingRight)
            {
                sprite.setFlip((byte)1);
                facingRight = false;
            }
        }

        // update bomb volley
        bombVolley.updateAll();
        sprite.update();

        boolean detecting = false;
        // The zone test uses the player's left X and feet Y (posY plus height), inclusive at all
        // four bounds.
        if(Fighter.getPosX() >= minX &&
            Fighter.getPosX() <= maxX &&
            Fighter.getPosY() + Fighter.getHeight() >= minY &&
            Fighter.getPosY() + Fighter.getHeight() <= maxY)
        {
            detecting = true;
            // Stamped once, on the first frame inside the zone. Nothing in this class sets it back
            // to 0, so later entries skip the alert wait.
            if(zoneEnterTime == 0)
                zoneEnterTime = (int)System.currentTimeMillis();
        }

        // check if fight is starting
        playerCheck:
        if(detecting)
        {
            // see if alert time is met (starts when player enters his zone)
            if((int)System.currentTimeMillis() - zoneEnterTime > alertDelay)
            {
                // Runs only after the alert wait; the int-truncated clock difference stays correct
                // across wraparound while the gap is under about 24 days. State 0 is left only
                // through fireRocket or fireMissile, and states 7, 8, 12 and 13 are entered only
                // from takeHit.
                switch(state)
                {
                    case 0: // idle
                        // force into idle
                        if(sprite.getSequence() != 0)
                            sprite.setSequence(0, true);
                        break;
                    case 1: // stand
                        // Each one-shot state sets its sequence once and moves on when it
                        // finishes. If the idle sequence replaced it while the player was out of
                        // the zone, the state sets its own sequence again on return.
                        if(sprite.getSequence() != 1)
                            sprite.setSequence(1, false);
                        if(sprite.isFinished())
                            state = 2;
                        break;
                    case 2: // rise
                        if(sprite.getSequence() != 2)
                            sprite.setSequence(2, false);
                        if(sprite.isFinished())
                            state = 3;
                        break;
                    case 3: // fire
                        if(sprite.getSequence() != 3)
                        {
                            sprite.setSequence(3, false);
                            // The sound starts only on the frame the fire sequence is set, not on
                            // every frame.
                            SoundManager.stopSfx();
                            SoundManager.playSfx((byte)1);
                        }

                        if(sprite.isFinished())
                            state = 0;
                        break;
                    case 4: // start missile
                        if(sprite.getSequence() != 4)
                            sprite.setSequence(4, false);
                        if(sprite.isFinished())
                            state = 5;
                        break;
                    case 5: // stand missile
                        if(sprite.getSequence() != 5)
                            sprite.setSequence(5, false);
                        if(sprite.isFinished())
                            state = 6;
                        break;
                    case 6: // fire missile
                        if(sprite.getSequence() != 6)
                            sprite.setSequence(6, false);
                        if(sprite.isFinished())
                            state = 0;
                        break;
                    case 7: // hit stand
                        if(sprite.getSequence() != 7)
                            sprite.setSequence(7, false);
                        // Once the stagger sequence ends, the enemy waits until more than hitDelay
                        // (1300 ms) has passed since the hit stamped lastActionTime, then drops
                        // into the down chain.
                        if(sprite.isFinished())
                        {
                            // move to down state
                            if((int)System.currentTimeMillis() - lastActionTime > hitDelay)
                                state = 9;
                        }
                        break;
                    case 8: // hit missile
                        // stays in state for set time
                        if(sprite.getSequence() != 8)
                            sprite.setSequence(8, false);
                        if(sprite.isFinished())
                        {
                            if((int)System.currentTimeMillis() - lastActionTime > hitDelay)
                                state = 9;
                        }
                        break;
                    case 9: // down stand
                        if(sprite.getSequence() != 9)
                            sprite.setSequence(9, false);
                        if(sprite.isFinished())
                        {
                            // Stamping here makes state 10 measure fireDelay (700 ms) from the end
                            // of the down-stand sequence.
                            lastActionTime = (int)System.currentTimeMillis();
                            state = 10;
                        }
                        break;
                    case 10: // down idle
                        if(sprite.getSequence() != 10)
                            sprite.setSequence(10, false);
                        if(sprite.isFinished())
                        {
                            // After a hit in state 0, the delays add up to the stagger sequence
                            // plus at least 1300 ms, then down-stand, then its sequence plus 700
                            // ms, before bombs drop.
                            if((int)System.currentTimeMillis() - lastActionTime > fireDelay)
                                state = 11;
                        }
                        break;
                    case 11: // down fire
                        if(sprite.getSequence() != 11)
                            sprite.setSequence(11, false);
                        if(sprite.isFinished())
                        {
                            // move back
                            bombVolley.dropAll();
                            state = 0;
                            restStartTime = (int)System.currentTimeMillis();
                        }
                        break;
                    case 12: // straight death
                        if(sprite.getSequence() != 12)
                            sprite.setSequence(12, false);
                        if(sprite.isFinished())
                        {
                            // The result flag goes up once the death sequence finishes and at
                            // least 1 ms has passed. Like the rest of this switch, it runs only
                            // while the player is in the zone.
                            if((int)System.currentTimeMillis() - lastActionTime > 0) // no delay
                                GameScene.showingResult = true;
                        }
                        break;
                    case 13: // knees death
                        if(sprite.getSequence() != 13)
                            sprite.setSequence(13, false);
                        if(sprite.isFinished())
                        {
                            if((int)System.currentTimeMillis() - lastActionTime > 0)
                                GameScene.showingResult = true;
                        }
                        break;
                }

                // The attack sub-machine freezes while dying; the contact and incoming-hit checks
                // below already leave out states 12 and 13 through their own state lists.
                if(state != 12 && state != 13) // death animation lock attack logic
                {
                    // do basic attack logic
                    if(!Fighter.isDefeated())
                    {
                        // Health phases: 10 or more fires rockets only, 6 to 9 missiles only, and
                        // 1 to 5 alternates. Each phase switch handles only its own attackType
                        // values, and takeHit keeps attackType in step when health crosses 10 or
                        // 6.
                        if(health >= 10)
                        {
                            // fire rocket only
                            switch(attackType)
                            {
                                case 0: // rocket
                                    switch(subState)
                                    {
                                        case 0: // sub 1: wait for reload
                                            if(isReady())
                                                subState = 1;
                                            break;
                                        case 1: // sub 2: fire rocket
                                            fireRocket();
                                            break;
                                        case 2: // sub 3: rest and reset
                                            attackType = 0;
                                            subState = 0;
                                            break;
                                    }
                                    break;
                            }
                        }
                        else if(health >= 6)
                        {
                            // fire missile only
                            switch(attackType)
                            {
                                // If attackType is still 0 in this phase, nothing happens this
                                // frame; takeHit sets it to 1 when health drops into 6 to 9.
                                case 1: // missile
                                    switch(subState)
                                    {
                                        case 0: // sub 1: wait for reload
                                            if(isReady())
                                                subState = 1;
                                            break;
                                        case 1: // sub 2: fire missile
                                            fireMissile();
                                            break;
                                        case 2: // sub 3: rest and reset
                                            attackType = 1;
                                            subState = 0;
                                            break;
                                    }
                                    break;
                            }
                        }
                        else if(health > 0)
                        {
                            // In the lowest phase, each rest (subState 2) flips attackType, so
                            // rocket and missile attacks take turns.
                            switch(attackType)
                            {
                                case 0: // rocket
                                    switch(subState)
                                    {
                                        case 0: // sub 1: wait for reload
                                            if(isReady()) // done with reload
                                                subState = 1;
                                            break;
                                        case 1: // sub 2: fire rocket
                                            fireRocket();
                                            break;
                                        case 2: // sub 3: rest and reset
                                            attackType = 1;
                                            subState = 0;
                                            break;
                                    }
                                    break;
                                case 1: // missile
                                    switch(subState)
                                    {
                                        case 0: // sub 1: wait for reload
                                            if(isReady()) // done with reload
                                                subState = 1;
                                            break;
                                        case 1: // sub 2: fire
                                            fireMissile();
                                            break;
                                        case 2: // sub 3: rest and reset
                                            attackType = 0;
                                            subState = 0;
                                            break;
                                    }
                                    break;
                            }
                        }
                    }
                    else
                    {
                        if(sprite.getSequence() != 0)
                        {
                            // player won, idle
                            sprite.setSequence(0, true);
                        }
                    }
                }

                // do attack logic
                boolean hitPlayer = false;

                // player collide logic
                if(state == 3 ||
                    state == 6 ||
                    state == 9 ||
                    state == 10)
                {
                    // Contact damage applies only in the fire and down states. The player's centre
                    // must be within 48 px (32 + 16) of the anchor posX+16 in X and of posY in Y;
                    // a centre 40 px right and 20 px below hits.
                    if(Math.abs((posX + 16) - (Fighter.getPosX() + (Fighter.getWidth() >> 1)))
                        < hitWidth / 2 + hitWidth / 4)
                        if(Math.abs(posY - (Fighter.getPosY() + (Fighter.getHeight() >> 1)))
                            < hitHeight / 2 + hitHeight / 4)
                            hitPlayer = true;
                }

                if(hitPlayer)
                {
                    // Passes 20 and the reverse of the player's facing; this call repeats on every
                    // frame the overlap lasts in those states.
                    Fighter.takeHit(20, !Fighter.isFacingRight(), true, false);
                }

                // Incoming hits are checked only while Fighter.attackCount is above the inherited
                // lastHitCount.
                if(lastHitCount < Fighter.attackCount)
                {
                        // The enemy cannot be hurt during staggers, the down chain or death; hits
                        // land only in states 0 to 6.
                        if((state == 12 || state == 13) || // in death state
                                state == 9  || // during down shot
                                state == 10 || // during down idle
                                state == 11 || // during down fire
                                state == 8 || // during mid hit
                                state == 7) // during top hit
                        {
                            // do nothing
                        }
                        else
                        {

                            // Melee window: the player's centre must be within 64 px in X of
                            // posX+16 and within 32 px in Y of posY, whatever the player's facing.
                            // Offsets of 50 and 40 miss on Y.
                            if(Math.abs((posX + 16) - (Fighter.getPosX() + (Fighter.getWidth() >> 1))) < hitWidth) // if player is in X range
                                if(Math.abs(posY - (Fighter.getPosY() + (Fighter.getHeight() >> 1))) < hitHeight >> 1) // and player is in Y range
                                {
                                    // Damage by move: player states 2 to 4 on frame 1 deal 1,
                                    // state 6 on any frame deals 2, and state 13 on frame 3 deals
                                    // 3.
                                    if((Fighter.getState() == 2 || Fighter.getState() == 3 || Fighter.getState() == 4)
                                        && Fighter.getAnimFrame() == 1) // check right punch
                                    {
                                        takeHit(1);
                                        // Breaking to the label leaves the whole if(detecting)
                                        // block, so a landed melee hit skips the projectile check
                                        // and goes straight to the floor clamp.
                                        break playerCheck;
                                    }
                                    else if(Fighter.getState() == 6) // throw
                                    {
                                        takeHit(2);
                                        break playerCheck;
                                    }
                                    else if(Fighter.getState() == 13 && Fighter.getAnimFrame() == 3) // roundhouse
                                    {
                                        takeHit(3);
                                        break playerCheck;
                                    }
                                }

                            // check for projectile
                            if(Fighter.getState() == 15)
                            {
                                // Projectile hits need no range check, only player state 15,
                                // animation frame 17 to 23, and the player facing toward this
                                // enemy.
                                if(posX + 16 > Fighter.getPosX() + (Fighter.getWidth() >> 1)) // player is to my left
                                {
                                    if(Fighter.isFacingRight() && Fighter.getAnimFrame() > 16 && Fighter.getAnimFrame() < 24) // if facing right and shot going to hit
                                    {
                                        takeHit(1);
                                    }
                                }
                                else
                                {

                                    if(!Fighter.isFacingRight() && Fighter.getAnimFrame() > 16 && Fighter.getAnimFrame() < 24) // if facing left and shot is going to hit
                                    {
                                        takeHit(1);
                                    }

                                }
                            }
                        }

                }

            }
        }
        else
        {
            // idle
            if(sprite.getSequence() != 0)
                sprite.setSequence(0, true);
        }



        // Runs every frame regardless of zone or state. It lowers the player one pixel at a time
        // until the feet are at y 896; feet at 900 take four steps.
        if(Fighter.getPosY() + Fighter.getHeight() > 896)
        {
            while(Fighter.getPosY() + Fighter.getHeight() > 896)
                Fighter.posY--;
        }
    }

    /**
     * Called every frame while subState is 1; it acts only in state 0 and state 3 and ignores the
     * others.
     */
    private void fireRocket()
    {
        // Keeps attackType at 0 while a rocket attack runs, whichever phase called it.
        if(attackType != 0) attackType = 0;

        switch(state)
        {
            case 0: // idle
                // Starts the stand, rise and fire chain once more than idleDelay (1100 ms) has
                // passed since lastActionTime; clearing shotFired allows one rocket in state 3.
                if((int)System.currentTimeMillis() - lastActionTime > idleDelay)
                {
                    // move to on state
                    state = 1;
                    shotFired = false;
                }
                break;
            case 3: // top fire
                // fire shot
                if(!shotFired)
                {
                    // Takes the first inactive slot. If all five are in flight, nothing spawns and
                    // shotFired stays false, so the next frame in state 3 tries again.
                    for(int i = 0; i < shots.length; i++)
                    {
                        if(!shots[i].isActive())
                        {
                            // The muzzle is 56 px from posX+16 toward the facing side and 32 px
                            // above posY; at posX 100 that gives x 172 facing right and x 60
                            // facing left.
                            if(facingRight)
                                shots[i].setX(posX + 16 + 64 - 8);
                            else
                                shots[i].setX(posX + 16 - 64 + 8);
                            shots[i].setY(posY - 32);
                            shots[i].setMovingRight(facingRight);
                            shots[i].setActive(true);
                            shotFired = true;
                            break;
                        }
                    }
                }

                // When the sequence finishes, lastActionTime is stamped and subState goes to 2,
                // which update then resets to 0.
                if(sprite.isFinished())
                {
                    // go to rest
                    lastActionTime = (int)System.currentTimeMillis();
                    subState = 2;
                }
                break;
        }
    }

    /**
     * The missile counterpart of fireRocket: the same gating, starting the wind-up at state 4 and
     * spawning in state 6.
     */
    private void fireMissile()
    {
        if(attackType != 1)
        {
            attackType = 1;
        }

        switch(state)
        {
            case 0:
                if((int)System.currentTimeMillis() - lastActionTime > idleDelay)
                {
                    state = 4;
                    shotFired = false;
                }
                break;
            case 6: // fire missile
                // fire shot
                if(!shotFired)
                {
                    for(int i = 0; i < shots.length; i++)
                    {
                        if(!shots[i].isActive())
                        {
                            // The missile leaves 48 px from posX+16 and 6 px above posY; at posX
                            // 100 that gives x 164 facing right and x 68 facing left.
                            if(facingRight)
                                shots[i].setX(posX + 16 + 64 - 16);
                            else
                                shots[i].setX(posX + 16 - 64 + 16);
                            shots[i].setY(posY - 6);
                            shots[i].setMovingRight(facingRight);
                             shots[i].setActive(true);
                            shotFired = true;
                            break;
                        }
                    }
                }

                if(sprite.isFinished())
                {
                        lastActionTime = (int)System.currentTimeMillis();
                        subState = 2;
                }
                break;
        }
    }

    /**
     * Draws in three layers: pooled shots at their own positions, the body sprite, then the bomb
     * volley.
     */
    public final void render(Graphics g)
    {
        // draw shots
        for(int i = 0; i < shots.length; i++)
            if(shots[i].isActive())
                shots[i].render(g);

        // The sprite is drawn offset by (16, 32) from posX/posY, converted to screen space and
        // shifted by shakeOffset. Shots are drawn first, so the sprite covers them, and the bomb
        // volley is drawn last, on top.
        sprite.setPosition(
                posX + 16 - GameScene.getCameraX() + shakeOffset,
                posY + 32 - GameScene.getCameraY());

        sprite.paint(g);

        bombVolley.drawAll(g);
    }

    // ready to attack once idle for long enough since the last rest
    private boolean isReady()
    {
        // True only in state 0 once more than readyDelay (3000 ms) has passed since restStartTime,
        // which the constructor and the end of state 11 set.
        if(state == 0) // is idle
        {
            if((int)System.currentTimeMillis() - restStartTime > readyDelay)
                return true;
        }
        return false;
    }

    /**
     * Once this succeeds, sprite is null, so update and render must not be called again. An
     * exception from either unload step is swallowed and leaves sprite set.
     */
    public final void release()
    {
        try
        {
            sprite.clearPool();
            sprite.unloadData();
            sprite = null;
        }
        catch(Exception e) { }
    }

    /**
     * Handles one landed player hit: feedback, damage, the choice of reaction state, recording the
     * hit and forcing the attack sub-machine into its rest step.
     */
    private void takeHit(int damage)
    {
        SoundManager.stopSfx();
        SoundManager.playSfx((byte)4);

        // Starting from 13, a roundhouse (3) leaves 10 and keeps the rocket phase; a punch after
        // that leaves 9.
        health -= damage;
        Fighter.onHitLanded(damage, true, true);
        GameScene.startShake(35);
        // This stamp starts the hitDelay wait in states 7 and 8 and the idleDelay wait before the
        // next wind-up.
        lastActionTime = (int)System.currentTimeMillis();

        if(health > 0)
        {
            // The firing states 3 and 6 are in neither list, so a hit while firing costs health
            // but keeps the state.
            switch(state)
            {
                case 0: // idle
                case 1: // stand
                case 2: // start fire
                    state = 7;
                    break;
                case 4: // start missile
                case 5: // stand missile
                    state = 8;
                    break;
            }

        }
        else
        {
            // Only states 0 to 6 can reach here, because update never calls takeHit in states 7 to
            // 13, so one of the two cases below always applies.
            defeated = true;
            health = 0;
            // The death animation follows the attack being interrupted: a rocket wind-up or fire
            // gives the knees death (13), a missile wind-up or fire gives the straight death (12).
            // Health is clamped to 0.
            switch(state)
            {
                case 0: // idle
                case 1: // stand
                case 2: // start fire
                case 3: // fire
                    // death 2
                    lastActionTime = (int)System.currentTimeMillis();
                    GameScene.startTime = (int)System.currentTimeMillis();
                    state = 13;
                    break;
                case 4: // start missile
                case 5: // stand missile
                case 6: // fire missile
                    // death 1
                    lastActionTime = (int)System.currentTimeMillis();
                    GameScene.startTime = (int)System.currentTimeMillis();
                    state = 12;

                    break;
            }
        }

        // The inherited record of this hit is made after the state change, for every hit, fatal or
        // not.
        registerHit(damage);

        // go into rest state
        subState = 2;

        // Below 6, attackType is left as it is, so the alternation resumes from the current
        // attack. For example, 11 minus 2 gives 9, which switches to missiles.
        if(health >= 10)
            attackType = 0;
        else if(health >= 6)
            attackType = 1;
    }

}
