package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.GameCanvas;
import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.LevelAssets;
import com.renrolia.finalkombat2.SoundManager;

/**
 * Enemy fighter with very simple attack AI.
 */
public final class MeleeEnemy extends Combatant {
    private String spritePath = "/eBasico.png";
    private String animationPath = "/eBasico.anu";
    private boolean inRange;

    /** Enemy state */
    private int state;

    /** Attack parameters */
    private int attackDamage;
    private int attackReach;
    private int detectRange;
    private int verticalTolerance;
    private int attackChancePercent;
    private int cooldownMs;
    private int lastThinkTime;

    private boolean facingRight;
    private int speed;
    private Random random;

    /** Collision stats */
    private int width;
    private int height;
    private boolean hitFlag;


    private int stunTimer;
    private boolean alive;
    
    private boolean visible;
    private int deathTimer;
    private boolean resetAnimation;

    private int arcSpeed;
    private int arcStep;
    private int restY;
    private boolean falling;
    private boolean attackPending;

    /**
     * Once the cooldown has run out, rolls 0 to 99. A roll at or above attackChancePercent picks
     * attack state 3 with a 1000 ms cooldown and a 40 chance. Otherwise it picks state 0 with 2000
     * ms and a chance of 10. With the initial 50, rolls 50 to 99 attack.
     */
    private void chooseBehavior() {
        // Both times are truncated to int, so the difference stays correct across the int wrap
        // while less than 2^31 ms elapse.
        if ((int)System.currentTimeMillis() - lastThinkTime > cooldownMs) {
            lastThinkTime = (int)System.currentTimeMillis();
            if (Math.abs(random.nextInt()) % 100 >= attackChancePercent) {
                state = 3;
                cooldownMs = 1000;
                attackChancePercent = 40;
                // An attack cut short by a hit left the flag set; this one waits for frame 1.
                attackPending = false;
            } else {
                state = 0;
                cooldownMs = 2000;
                attackChancePercent = 10;
            }
        } else if (state == 1) {
            state = 5;
        }

        if ((state == 3) && attackPending) {
            attackOpponent(attackDamage);
        }

        if ((state == 0) && 
            ((int)System.currentTimeMillis() - lastThinkTime > cooldownMs)) {
            sprite.update();
            if (sprite.isFinished()) {
                state = 5;
            }
        }
    }

    /**
     * Simple AI: face the player, walk towards it and attack at close range.
     */
    public final void update() {
        updateHitShake();
        // stunTimer counts up from 1 by frame time and clears once past cooldownMs. While it is
        // nonzero, a living enemy's state is forced to 0 below.
        if (stunTimer > 0) {
            stunTimer += GameCanvas.frameMillis;
            if (stunTimer > cooldownMs) {
                stunTimer = 0;
            }
        }

        sprite.update();

        if (stunTimer > 0 && state < 6) {
            state = 0;
        }

        // The sequence number always equals the state number. setSequence runs only on a change so
        // the animation is not restarted every frame. 1 and 5 loop; 0, 2 and 3 play once.
        switch (state) {
            case 0:
                if (sprite.getSequence() != 0) {
                    sprite.setSequence(0, false);
                }
                break;
            case 1:
                if (sprite.getSequence() != 1) {
                    sprite.setSequence(1, true);
                }
                break;
            case 2:
                if (sprite.getSequence() != 2) {
                    sprite.setSequence(2, false);
                }
                if (sprite.isFinished()) {
                    state = 5;
                }
                break;
            case 3:
                if (sprite.getSequence() != 3) {
                    sprite.setSequence(3, false);
                }
                // Damage is armed only after the first frame. attackOpponent then runs every frame
                // while pending and rechecks range itself.
                if (sprite.getFrame() > 0) {
                    attackPending = true;
                }
                // Aplicar daño
                if ((state == 3) && attackPending) {
                    attackOpponent(attackDamage);
                }
                // Clearing the flag here makes the next attack wait for frame 1 again.
                if (sprite.isFinished()) {
                    state = 5;
                    attackPending = false;
                }
                break;
            case 5:
                if (sprite.getSequence() != 5) {
                    sprite.setSequence(5, true);
                }
                break;

            case 6:
                // The death arc is frozen while hit stop runs.
                if (Fighter.hitStopTimer != 0) {
                    break;
                }
                // Knocked up into the air, then fall back down
                if (posY <= restY) {
                    if (sprite.getSequence() != 6) {
                        sprite.setSequence(6, false);
                        posY -= 2;
                    }
                    // Both arc fields start at 0, so y rises by 2 and 0, then 2, 3, 3 and 2 (12 px
                    // in all). arcSpeed then reaches 0 and the fall steps 0, 1, 3, 6, 10...
                    // until y passes restY.
                    posY -= arcSpeed;
                    if (!falling) {
                        arcSpeed += 2 - arcStep;
                        arcStep++;
                        if (arcSpeed <= 0) {
                            falling = true;
                            arcStep = 1;
                        }
                        break;
                    }
                    arcSpeed -= arcStep;
                    arcStep++;
                    break;
                }
                // On the ground: blink, then disappear
                posY = restY + 1;
                if (sprite.getSequence() != 7) {
                    sprite.setSequence(7, false);
                }
                // Blinks after 1000 ms on the ground and is marked dead after 1800 ms. With
                // renderEveryFrame it toggles every update; otherwise it follows paint count
                // parity.
                deathTimer += GameCanvas.frameMillis;
                if (deathTimer > 1000) {
                    if (GameCanvas.renderEveryFrame) {
                        visible = !visible;
                    } else {
                        visible = GameCanvas.isEven(GameCanvas.paintCount);
                    }
                }
                if (deathTimer > 1800) {
                    alive = false;
                }
                break;
            default:
                break;
        }

        // Clear the hit flag once the player has left state 6
        if (hitFlag && (Fighter.getState() != 6)) {
            // hitFlag lasts only while the player stays in state 6.
            hitFlag = false;
        }

        // Dead or falling enemies (state 6 and up) skip facing, movement and all hit checks.
        if (state < 6) {
            // Turn the cpu character to the player
            if ((Fighter.getPosX() > posX) && !facingRight) {
                // Flip 0 draws facing right, 1 facing left.
                sprite.setFlip((byte) 0);
                facingRight = true;
            } else if ((Fighter.getPosX() < posX) && facingRight) {
                sprite.setFlip((byte) 1);
                facingRight = false;
            }

            if (!GameScene.showingResult) {
                // No movement decision during attack or hit animations, so those play to the end.
                if (!(state == 3 || state == 2)) {

                    // With a ground tile ahead the enemy pursues. Otherwise it acts only when
                    // the feet are exactly level with the player's and the two are under 32 px
                    // apart.
                    if (GameScene.isGroundTile(
                            GameScene.tileAt(posX, posY, width, height, facingRight,
                                    false))) {

                        // 1 when the player is within detectRange (256) horizontally, the feet are
                        // within verticalTolerance (16) of each other, and the player's feet are
                        // not below the enemy's.
                        int i = ((Math.abs(Fighter.getPosX() - posX) < detectRange)
                                && (Math
                                        .abs(((Fighter.getPosY()
                                                + Fighter.getHeight()) - (posY + height))) < verticalTolerance)
                                && ((Fighter.getPosY() + Fighter.getHeight()) <= (posY + height)) ? 1
                                : 0);
                        if (i != 0) {
                            // Outside state 0 and beyond attackReach (32) it keeps walking. It
                            // only decides when its feet lie from the player's feet to half the
                            // player's height below them.
                            if ((state != 0)
                                    && (Math.abs(Fighter.getPosX() - posX) > attackReach)) {
                                // Continue walking towards player
                                moveForward();
                            } else if (((posY + height) >= (Fighter.getPosY() + Fighter
                                    .getHeight()))
                                    && ((posY + height) < (Fighter.getPosY()
                                            + Fighter.getHeight() + (Fighter
                                            .getHeight() >> 1)))) {
                                // Try to randomly select an attack strategy
                                chooseBehavior();
                            } else {
                                moveForward();
                            }

                        } else {
                            state = 5;
                        }
                    } else if (((posY + height) != (Fighter.getPosY() + Fighter
                            .getHeight()))
                            || (Math.abs(posX - Fighter.getPosX()) >= 32)) {
                        state = 5;
                    } else {
                        chooseBehavior();
                    }
                }
            } else if (sprite.getSequence() != 5) {
                sprite.setSequence(5, true);
                state = 5;
            }

            // Check if enemy has been hit by the player
            if (lastHitCount < Fighter.attackCount) {
                // Hit checks run only while lastHitCount is below Fighter.attackCount.
                switch (Fighter.getState()) {
                    case 2:
                    case 3:
                    case 4:
                        if (facingRight != Fighter.isFacingRight()) {
                            if (state == 0
                                    && Fighter.getState() != 13) {
                                if (Fighter.getAnimFrame() == 1) {
                                    if (Fighter.isFacingRight()) {
                                        Fighter.shiftX(-3);
                                    } else {
                                        Fighter.shiftX(2);
                                    }
                                }
                                // In state 0 the hit is deflected. On frame 1 the player is
                                // nudged, sequence 0 restarts at the next paint, and the rest of
                                // this update is skipped.
                                resetAnimation = true;
                                return;
                            } else {
                                if (Fighter.getAnimFrame() == 1) {
                                    strike(1);
                                }
                            }
                        }
                        break;
                    case 6:
                        // Player box widened by half its width on each side, its upper half
                        // overlapping the enemy. The player must face the side where the enemy's
                        // center lies.
                        if (posX < (Fighter.getPosX() + Fighter.getWidth() + (Fighter.getWidth() >> 1))
                                && (posX + width) > (Fighter.getPosX() - (Fighter.getWidth() >> 1))
                                && Fighter.getPosY() < (posY + height)
                                && (Fighter.getPosY() + (Fighter.getHeight() >> 1)) > posY
                                && (((posX + (width >> 1)) > (Fighter.getPosX() + (Fighter
                                        .getWidth() >> 1))) ? Fighter
                                        .isFacingRight()
                                        : !Fighter.isFacingRight())) {
                            // Mostly take the hit, otherwise pause briefly
                            if (Math.abs(random.nextInt()) % 100 < 70) {
                                // 70 in 100 take strike(1) unless sequence 0 shows. The rest stun
                                // the enemy in state 0 until stunTimer passes cooldownMs.
                                if (sprite.getSequence() != 0) {
                                    strike(1);
                                }
                            } else {
                                state = 0;
                                stunTimer = 1;
                            }
                            Fighter.chargeActive = false;
                        }
                        break;
                    case 13:
                        // This attack lands only on animation frame 3, with strength 3.
                        if (Fighter.getAnimFrame() == 3) {
                            strike(3);
                            if (inStrikeRange()) {
                                sprite.setSequence(2, false);
                            }
                        }
                        break;
                    default:
                        break;
                }

                if ((facingRight != Fighter.isFacingRight()) && inStrikeRange()) {
                    if ((Fighter.getState() == 2)
                            || (Fighter.getState() == 3)
                            || (Fighter.getState() == 4)) {
                        if (Fighter.getAnimFrame() == 1) {
                            knockBack(2);
                        }
                    }

                    // Knock the enemy back
                    if (Fighter.getState() == 6) {
                        knockBack(2);
                    }
                }

                // Heavy hit from player state 15
                if (Fighter.getState() == 15) {
                    // Past frame 16 this deals 10 damage and knockback 8 on every frame the
                    // conditions hold, so it can repeat.
                    if (Fighter.isFacingRight()) {
                        if ((posY > (Fighter.getPosY() - (Fighter.getHeight())))
                                && (posY < (Fighter.getPosY() + (Fighter.getHeight())))
                                && (Fighter.getAnimFrame() > 16)
                                && !facingRight) {
                            takeDamage(10);
                            knockBack(8);
                            hitFlag = true;
                        }
                    } else if ((posY > (Fighter.getPosY() - (Fighter.getHeight())))
                            && (posY < (Fighter.getPosY() + (Fighter.getHeight())))
                            && (Fighter.getAnimFrame() > 16) && facingRight) {
                        takeDamage(10);
                        knockBack(8);
                        hitFlag = true;
                    }
                }
            }
        }
    }

    /**
     * Pushes the enemy back by the given distance while it is in the hit
     * state, depending on the tile behind it.
     */
    private void knockBack(int dist) {
        // Moves only in hit state 2, and only when the tile behind is one of codes 9 to 14. The
        // push is always opposite the facing.
        if (state == 2) {
            switch (GameScene.tileAt(posX, posY, width, height, !facingRight, false)) {
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    if (facingRight) {
                        posX -= dist;
                    } else {
                        posX += dist;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes specified damage and updates the enemy state as well as life
     * bar. Health is only lowered while it is above zero.
     */
    private void takeDamage(int strength) {
        // A hit at 0 health still forces state 6. For example, health 3 hit for 3 clamps to 0 and
        // starts the death arc.
        if (health > 0) {
            health -= strength;
            state = 2;
        }

        if (health <= 0) {
            health = 0;
            state = 6;
        }
    }

    private void moveForward() {
        state = 1;

        if (facingRight) {
            posX += speed;
        } else {
            posX -= speed;
        }
    }

    /**
     * Creates a new enemy at the given position.
     */
    public MeleeEnemy(int spriteId, int x, int y) {
        hitFlag = false;
        health = 3;
        attackDamage = 10;
        width = 32;
        height = 54;
        facingRight = true;
        speed = 2;
        attackReach = 32;
        detectRange = 256;
        verticalTolerance = 16;
        attackChancePercent = 50;
        cooldownMs = 500;

        // Establece el estado inicial (hace una animación)
        state = 5;

        this.posX = x;
        // Stores the top edge, so the bottom edge lands 32 px below the given y. With height 54
        // that is y - 22.
        this.posY = ((y - height) + 32);
        sprite = new SpriteAnimation(spriteId, new String[] { spritePath, "/fx_01.png" },
                animationPath, x, y, LevelAssets.actorCount);
        sprite.loadImages();
        visible = true;
        alive = true;
        stunTimer = 0;

        sprite.setSequence(state, true);
        // The first decision waits the initial 500 ms cooldown.
        lastThinkTime = (int)System.currentTimeMillis();

        if (random == null) {
            random = new Random();
        }

        // Configuración para que el ataque de muerte levante al enemigo
        restY = this.posY;
        attackPending = false;
    }

    /**
     * Checks if the enemy is strikable
     */
    private boolean inStrikeRange() {

        // Horizontal overlap is widened by the player's stance offset on both sides. The feet must
        // be less than height (54) apart.
        if ((((posX + width) + Fighter.getStanceOffset()) > Fighter.getPosX())
                && ((posX - Fighter.getStanceOffset()) < (Fighter.getPosX() + Fighter.getWidth()))
                && (Math.abs((Fighter.getPosY() + Fighter.getHeight())
                        - (posY + height)) < height)) {
            return true;
        }

        return false;
    }

    /**
     * Checks to see if enemy has been striked. If so enemy will be knocked back
     * or lose some health depending on the strength of the strike
     * 
     * @param strength
     *            The current attack sequence: light, med, heavy attack, or
     *            splash attack.
     */
    private void strike(int strength) {

        // Knockback and hitFlag apply even for strength 0. Strength 1 starts a charge of 10.
        if ((facingRight != Fighter.isFacingRight()) && inStrikeRange()) {
            if (strength > 0) {
                takeDamage(strength);
                GameScene.startShake(strength * 10);
                Fighter.onHitLanded(strength, true, false);
                SoundManager.playSfx((byte) 4);
            }
            knockBack(8);
            hitFlag = true;
            if (alive) {
                registerHit(strength);
            }
        }
    }

    /**
     * isInRange indicates if enemy is close enough to player to be
     * considered in range
     * 
     * @return true if close enough to be updated and drawn
     */
    public final boolean isInRange() {
        if (!alive) {
            return false;
        }

        return inRange;
    }

    /**
     * Checks whether the enemy is near the player and updates the
     * in-range flag.
     */
    public final boolean checkInRange() {

        // Within 240 px horizontally and 320 + height (374) vertically. Also sets the flag read by
        // isInRange.
        if (!alive) {
            return false;
        } else if ((Math.abs(posX - Fighter.getPosX()) < 240)
                && (Math.abs(posY - Fighter.getPosY()) < (320 + height))) {
            inRange = true;
            return true;
        }
        inRange = false;
        return false;
    }

    public final void paint(Graphics g) {
        // Set by a deflected hit in update. It restarts sequence 0 once, then clears.
        if (resetAnimation) {
            sprite.setSequence(0, false);
        }

        // Anchored at bottom center in screen space. x 100 and width 32 give 116 minus camera X,
        // plus shakeOffset.
        sprite.setPosition((posX + (width >> 1)) - GameScene.getCameraX() + shakeOffset,
                ((posY + height) - GameScene.getCameraY()));

        if (visible) {
            sprite.paint(g);
        }

        resetAnimation = false;
    }

    public final void dispose() {
        // Exceptions are swallowed so disposal never throws. Afterwards sprite is null, so update
        // and paint must not run again.
        try {
            sprite.clearPool();
            sprite.unloadData();
            sprite = null;
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Attempts to hit the player
     * 
     * @param strength
     *            damage dealt to the player.
     */
    private void attackOpponent(int strength) {

        // Requires state 3, a horizontal distance of at most attackReach, and vertical overlap of
        // the two boxes.
        if ((state != 3)
                || (Math.abs(posX - Fighter.getPosX()) > attackReach)
                || ((Fighter.getPosY() + Fighter.getHeight()) <= posY)
                || (Fighter.getPosY() >= (posY + height))) {
            return;
        }

        // Skip the hit while the player faces this enemy in one of these states
        if ((Fighter.isFacingRight() != facingRight)
                && ((Fighter.getState() == 2)
                        || (Fighter.getState() == 3)
                        || (Fighter.getState() == 4)
                        || (Fighter.getState() == 6)
                        || (Fighter.getState() == 13)
                        || (Fighter.getState() == 15)
                        || (Fighter.getState() == 5))) {
            return;
        }

        Fighter.takeHit(strength, facingRight, false, false);
    }
}
