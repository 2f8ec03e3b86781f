/*
 * Runs one gunner-type enemy as a per-frame state machine: 0 idle, 1 a one-shot lead-in that
 * becomes 2 (ready to fire), 3 shooting, 4 melee, 5 hurt and 6 dying. Each update first plays the
 * animation for the current state, then (below state 6) turns to face the player, tests a sight
 * box and walls, and picks a shot when the player is farther than stopDistance or a melee strike
 * when closer. After that it resolves the player's attacks against this enemy. Shots come from a
 * fixed pool of five Projectile objects that updateBullets and paintBullets walk. lastAttackTime
 * and attackCooldown gate both shooting and melee.
 */
package unnamed;

import com.renrolia.finalkombat2.GameCanvas;
import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.LevelAssets;
import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.SoundManager;
import javax.microedition.lcdui.Graphics;

public final class GunnerEnemy extends Combatant {
    /**
     * The state number is also the sprite sequence index that update plays for it.
     */
    private int state = 0;

    /**
     * Fixed pool allocated once in the constructor; a shot reuses the first inactive entry, and
     * when all five are active no bullet is launched.
     */
    private Projectile[] bullets = new Projectile[5];
    private String spritePath = "/eBasico2.png";
    private String animationPath = "/eBasico2.anu";

    private int damage;
    private int width;
    private int height;

    private boolean visible;
    private boolean alive;

    /**
     * Cached result of the last detectPlayer call, read by isPlayerInRange.
     */
    private boolean playerInRange;

    /**
     * sightRange is the forward reach of the sight box in pixels, stopDistance the horizontal gap
     * below which melee replaces shooting, and attackCooldown the minimum milliseconds between
     * attacks.
     */
    private int sightRange;
    private int stopDistance;
    private int attackCooldown;

    /**
     * Milliseconds truncated to int; differences taken by int subtraction still give the right
     * elapsed time across a wrap, as long as the gap stays below about 24 days.
     */
    private int lastAttackTime;

    /**
     * Grows only after the death sequence has finished, by GameCanvas.frameMillis per update.
     */
    private int deathTimer;

    private boolean facingRight;

    public GunnerEnemy(int spriteId, int startX, int startY) {
        int i = 0;

        health = 4;

        while (i < bullets.length) {
            bullets[i] = new Projectile(startX, startY, true, false);
            i++;
        }

        width = 32;
        height = 64;
        damage = 10;
        sightRange = 208;
        stopDistance = 48;
        attackCooldown = 1200;

        this.facingRight = true;
        this.state = 0;
        this.posX = startX;
        // Places the top of the 64-pixel body so that its bottom lies 32 below startY, e.g. startY
        // 100 gives posY 68, bottom at 132; paint anchors the sprite at that bottom edge.
        this.posY = (startY - height) + 32;

        sprite = new SpriteAnimation(spriteId,
                new String[] {spritePath, "/fx_01.png", "/fx_05.png"}, animationPath, startX,
                startY, LevelAssets.actorCount);

        sprite.loadImages();

        visible = true;
        alive = true;

        sprite.setSequence(state, true);

        // Starting the clock at spawn means the first shot or melee must wait the full 1200 ms.
        lastAttackTime = (int) System.currentTimeMillis();
    }

    /**
     * Order matters: hit shake and sprite frame advance first, then the state's animation, then
     * facing and sight decisions, then the player's attacks.
     */
    public final void update() {
        updateHitShake();
        sprite.update();

        GunnerEnemy me = this;

        switch (this.state) {
            case 0:
                // Each case resets the sequence only when it differs, so a playing animation is
                // not restarted every frame; states 0 and 2 pass true, the others pass false and
                // wait for isFinished.
                if (me.sprite.getSequence() != 0) {
                    me.sprite.setSequence(0, true);
                }
                break;
            case 1:
                if (me.sprite.getSequence() != 1) {
                    me.sprite.setSequence(1, false);
                }
                if (me.sprite.isFinished()) {
                    me.state = 2;
                    break;
                }
                break;
            case 2:
                if (me.sprite.getSequence() != 2) {
                    me.sprite.setSequence(2, true);
                }
                break;
            case 3:
                if (me.sprite.getSequence() != 3) {
                    me.sprite.setSequence(3, false);
                }
                // The cooldown is re-stamped when the shot animation ends, so the next shot waits
                // 1200 ms from the end of this one, not from the trigger.
                if (me.sprite.isFinished()) {
                    me.lastAttackTime = (int) System.currentTimeMillis();
                    me.state = 2;
                    break;
                }
                break;
            case 4:
                if (me.sprite.getSequence() != 4) {
                    me.sprite.setSequence(4, false);
                }
                // melee strike lands on frame 4 unless the player is in an immune state
                if (me.sprite.getFrame() == 4) {
                    int hitDamage = me.damage;
                    GunnerEnemy me2 = me;
                    // The strike box spans the player's x from one player width left of the player
                    // to one and a half widths right of it. It also needs vertical overlap and a
                    // player state other than 2, 3, 4, 5, 6, 13 or 15.
                    if (me.state == 4 && me2.posX < Fighter.getPosX() + Fighter.getWidth()+
                            Fighter.getWidth() && me2.posX + me2.width > Fighter.getPosX() - (Fighter.getWidth() >> 1) && Fighter.getPosY() + Fighter.getHeight() > me2.posY && Fighter.getPosY() < me2.posY + me2.height && Fighter.getState() != 2 && Fighter.getState() != 3 && Fighter.getState() != 4 && Fighter.getState() != 6 && Fighter.getState() != 13 && Fighter.getState() != 15 && Fighter.getState() != 5) {
                        Fighter.takeHit(hitDamage, me2.facingRight, false, false);
                    }
                }
                if (me.sprite.isFinished()) {
                    me.lastAttackTime = (int) System.currentTimeMillis();
                    // Melee returns to idle, not to state 2, so a later approach goes through
                    // sequence 1 again.
                    me.state = 0;
                    break;
                }
                break;
            case 5:
                if (me.sprite.getSequence() != 5) {
                    me.sprite.setSequence(5, false);
                }
                if (me.sprite.isFinished()) {
                    me.state = 0;
                    break;
                }
                break;
            case 6:
                if (me.sprite.getSequence() != 6) {
                    me.sprite.setSequence(6, false);
                }
                // after the death animation, blink for a while and then disappear
                if (me.sprite.isFinished()) {
                    // deathTimer starts here. After more than 800 ms of
                    // accumulated frame time the enemy stops being alive.
                    me.deathTimer = (int) (me.deathTimer + GameCanvas.frameMillis);
                    // Blinking happens only when renderEveryFrame is set; otherwise the body stays
                    // visible until alive turns false. With frameMillis 50, 16 frames reach
                    // exactly 800, so the 17th frame (850) ends it.
                    if (GameCanvas.renderEveryFrame) {
                        me.visible = !me.visible;
                    }
                    if (me.deathTimer > 800) {
                        me.alive = false;
                        break;
                    }
                }
                break;
            default:
                break;
        }

        // A dying enemy no longer turns, chooses actions or takes further hits.
        if (this.state < 6) {
            GunnerEnemy me3 = this;
            // Flip 0 faces right and 1 faces left; when both x values are equal the current facing
            // is kept.
            if (Fighter.getPosX() > me3.posX && !me3.facingRight) {
                me3.sprite.setFlip((byte) 0);
                me3.facingRight = true;
            } else if (Fighter.getPosX() < me3.posX && me3.facingRight) {
                me3.sprite.setFlip((byte) 1);
                me3.facingRight = false;
            }
            // While results show, only the sequence is forced to idle; the state is left as it is,
            // and player attacks below are still resolved.
            if (GameScene.showingResult) {
                if (sprite.getSequence() != 0) {
                    sprite.setSequence(0, true);
                }
            } else {
                GunnerEnemy me3b = me3;
                // Melee and hurt animations run to the end without being interrupted by sight
                // checks.
                if (this.state != 4 && me3b.state != 5) {
                    GunnerEnemy me4 = me3b;
                    // player inside the sight box in front of the enemy, with no wall in between
                    if ((Fighter.isInAir() ? me4.facingRight ? Fighter.getPosX() < me4.posX + me4.sightRange && Fighter.getPosX() > me4.posX - (me4.sightRange >> 1) && Fighter.getPosY() + Fighter.getHeight() > me4.posY - (me4.height >> 1) && Fighter.getPosY() < me4.posY + me4.height : Fighter.getPosX() > me4.posX - me4.sightRange && Fighter.getPosX() < me4.posX + (me4.sightRange >> 1) && Fighter.getPosY() + Fighter.getHeight() > me4.posY - (me4.height >> 1) && Fighter.getPosY() < me4.posY + me4.height : me4.facingRight ? Fighter.getPosX() < me4.posX + me4.sightRange && Fighter.getPosX() > me4.posX - (me4.sightRange >> 1) && Fighter.getPosY() + Fighter.getHeight() > me4.posY && Fighter.getPosY() < me4.posY + me4.height : Fighter.getPosX() > me4.posX - me4.sightRange && Fighter.getPosX() < me4.posX + (me4.sightRange >> 1) && Fighter.getPosY() + Fighter.getHeight() > me4.posY && Fighter.getPosY() < me4.posY + me4.height) && !GameScene.hasWallBetween(me3.posX + (me3.width >> 1), me3.posY, me3.height, me3.width)) {
                        GunnerEnemy me5 = me3;
                        // Beyond 48 pixels the ranged branch applies: idle starts the lead-in,
                        // state 2 may fire, and states 1 and 3 are left to finish.
                        if (Math.abs(Fighter.getPosX() - me5.posX) > me5.stopDistance) {
                            switch (me5.state) {
                                case 0:
                                    me5.state = 1;
                                    break;
                                case 2:
                                    // Example: last attack at 1000 and now 2300 gives 1300 > 1200,
                                    // so a shot fires; at 2100 the enemy keeps waiting in state 2.
                                    if (!Fighter.isDefeated() && ((int) System.currentTimeMillis()) - me5.lastAttackTime > me5.attackCooldown) {
                                        me5.lastAttackTime = (int) System.currentTimeMillis();
                                        int bulletIndex = 0;
                                        // fire the first free bullet
                                        while (true) {
                                            if (bulletIndex < me5.bullets.length) {
                                                if (!me5.bullets[bulletIndex].isActive()) {
                                                    SoundManager.stopSfx();
                                                    SoundManager.playSfx((byte) 1);
                                                    if (me5.facingRight) {
                                                        // The muzzle sits 56 pixels right of posX (24 beyond
                                                        // the 32-pixel body) when facing right, or 16 left
                                                        // of posX otherwise, both 16 pixels below the top.
                                                        me5.bullets[bulletIndex].setX(me5.posX + 56);
                                                        me5.bullets[bulletIndex].setY(me5.posY + 16);
                                                    } else {
                                                        me5.bullets[bulletIndex].setX(me5.posX - 16);
                                                        me5.bullets[bulletIndex].setY(me5.posY + 16);
                                                    }
                                                    me5.bullets[bulletIndex].setMovingRight(me5.facingRight);
                                                    me5.bullets[bulletIndex].setActive(true);
                                                    break;
                                                } else {
                                                    bulletIndex++;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                        me5.state = 3;
                                        break;
                                    }
                                    break;
                            }
                        } else if (Fighter.getPosY() + Fighter.getHeight() > me5.posY && Fighter.getPosY() < me5.posY + me5.height && ((int) System.currentTimeMillis()) - me5.lastAttackTime > me5.attackCooldown) {
                            me5.state = 4;
                        }
                    } else {
                        // Losing sight cancels states 1, 2 and 3 at once, cutting off any shot
                        // animation in progress.
                        me3.state = 0;
                    }
                }
            }
            // Only player attacks that started after this enemy's lastHitCount are considered.
            if (lastHitCount < Fighter.attackCount) {
                int playerFacesEnemy;
                GunnerEnemy me8 = me3;
                switch (Fighter.getState()) {
                    case 2:
                    case 3:
                    case 4:
                        // Player states 2 to 4 deal 1 point, only on animation frame 1.
                        if (Fighter.getAnimFrame() == 1) {
                            me8.takePlayerHit(1);
                            break;
                        }
                        break;
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                    default:
                        break;
                    case 6:
                        GunnerEnemy me9 = me8;
                        // The player's attack box is tested at one quarter of the player's height
                        // from the top, and the facing check then requires the player to face the
                        // enemy's centre.
                        if (me8.posX < Fighter.getPosX() + Fighter.getWidth()+
                                (Fighter.getWidth() >> 1) && me9.posX + me9.width > Fighter.getPosX() - (Fighter.getWidth() >> 1) && me9.posY < Fighter.getPosY() + (Fighter.getHeight() >> 2) && me9.posY + me9.height > Fighter.getPosY() + (Fighter.getHeight() >> 2)) {
                            // playerFacesEnemy is 1 only when the player faces toward the enemy's
                            // centre.
                            if (me9.posX + (me9.width >> 1) > Fighter.getPosX() + (Fighter.getWidth() >> 1)) {
                                if (Fighter.isFacingRight()) {
                                    playerFacesEnemy = 1;
                                } else {
                                    playerFacesEnemy = 0;
                                }
                            } else if (!Fighter.isFacingRight()) {
                                playerFacesEnemy = 1;
                            } else {
                                playerFacesEnemy = 0;
                            }
                        } else {
                            playerFacesEnemy = 0;
                        }
                        if (playerFacesEnemy != 0) {
                            // Below 70 the enemy takes a hit. Strictly between 70 and 80 it
                            // counters with melee state and damages the player. A roll of exactly
                            // 70, or 80 and up, does neither, yet charge, fire-hold and air flags
                            // are cleared in every case.
                            int roll = LevelAssets.randomPercent(100);
                            if (roll < 70) {
                                me8.takePlayerHit(1);
                                Fighter.comboLocked = true;
                            } else if (roll > 70 && roll < 80) {
                                me8.state = 4;
                                Fighter.takeHit(me8.damage, me8.facingRight, true, false);
                            }
                            Fighter.chargeActive = false;
                            GameCanvas.fireHeld = false;
                            Fighter.inAir = false;
                            break;
                        }
                        break;
                    case 13:
                        // Player state 13 deals 3 points, only on animation frame 3.
                        if (Fighter.getAnimFrame() == 3) {
                            me8.takePlayerHit(3);
                            break;
                        }
                        break;
                }
                // State 15 is handled after the switch with its own box and direction test,
                // dealing 10 and pushing back once its animation passes frame 16.
                if (Fighter.getState() == 15) {
                    if (Fighter.isFacingRight()) {
                        if (me8.posX > Fighter.getPosX()) {
                            if (me8.posY > Fighter.getPosY() - Fighter.getHeight()) {
                                if (me8.posY < Fighter.getPosY() + Fighter.getHeight() && Fighter.getAnimFrame() > 16) {
                                    me8.takeDamage(10);
                                    me8.knockBack(8);
                                }
                            }
                        }
                    } else {
                        if (me8.posX < Fighter.getPosX() + Fighter.getWidth()) {
                            if (me8.posY > Fighter.getPosY() - Fighter.getHeight()) {
                                if (me8.posY < Fighter.getPosY() + Fighter.getHeight() && Fighter.getAnimFrame() > 16) {
                                    me8.takeDamage(10);
                                    me8.knockBack(8);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final void updateBullets() {
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i].isActive()) {
                bullets[i].update();
            }
        }
    }

    public final void paint(Graphics graphics) {
        sprite.setPosition((posX + (width >> 1)) - GameScene.getCameraX() + shakeOffset, ((posY + height) - GameScene.getCameraY()));
        if (visible) {
            sprite.paint(graphics);
        }
    }

    public final void paintBullets(Graphics graphics) {
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i].isActive()) {
                bullets[i].render(graphics);
            }
        }
    }

    /**
     * Example: health 4 hit for 3 leaves 1 and enters hurt; a second hit of 3 gives -2, which is
     * clamped to 0 and switches to dying. A single 10-point hit goes straight to dying.
     */
    private void takeDamage(int damage) {
        if (health > 0) {
            health -= damage;
            state = 5;
        }
        if (health <= 0) {
            health = 0;
            state = 6;
        }
    }

    private void takePlayerHit(int amount) {
        // No hit registers when enemy and player face the same way while 16 or more pixels apart.
        if (facingRight == Fighter.isFacingRight() && Math.abs(Fighter.getPosX() - posX) >= 16) {
            return;
        }
        // The horizontal overlap widens the player's span by twice the stance offset on each side.
        // The vertical test compares the two bottoms within one player height; player state 15
        // bypasses both tests.
        if ((Fighter.getPosX() + Fighter.getWidth()+ (Fighter.getStanceOffset() << 1) > posX && Fighter.getPosX() - (Fighter.getStanceOffset() << 1) < posX + width && Math.abs((Fighter.getPosY() + Fighter.getHeight()) - (posY + height)) <= Fighter.getHeight()) || Fighter.getState() == 15 && Fighter.getState() != 13) {
            if (amount > 0) {
                SoundManager.stopSfx();
                SoundManager.playSfx((byte) 4);
                takeDamage(amount);
                GameScene.startShake(10 * amount);
                Fighter.onHitLanded(amount, true, false);
            }
            if (alive) {
                registerHit(amount);
            }
        }
    }

    /**
     * Tests the tile behind the enemy's facing; only tile codes 9 to 14 move it 8 pixels away from
     * the direction it faces, and any other code leaves it in place.
     */
    private void knockBack(int step) {
        switch (GameScene.tileAt(posX, posY, width, height, !facingRight, false)) {
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                if (facingRight) {
                    posX -= 8;
                    return;
                } else {
                    posX += 8;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Returns the value stored by the most recent detectPlayer call, or false once dead, without
     * testing distances itself.
     */
    public final boolean isPlayerInRange() {
        if (!alive) {
            return false;
        }
        return playerInRange;
    }

    public final boolean detectPlayer() {
        if (!alive) {
            return false;
        }
        // The activation window is under 240 pixels horizontally and under 384 (320 plus the
        // 64-pixel height) vertically.
        if (Math.abs(posX - Fighter.getPosX()) < 240 && Math.abs(posY - Fighter.getPosY()) < 320 + height) {
            playerInRange = true;
            return true;
        }
        playerInRange = false;
        return false;
    }


    /**
     * Releases the sprite and sets it to null, with any exception ignored, so update and paint
     * must not be called afterwards.
     */
    public final void dispose() {
        try {
            sprite.clearPool();
            sprite.unloadData();
            sprite = null;
        } catch (Exception e) {
        }
    }
}
