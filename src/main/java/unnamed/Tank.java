/*
 * Runs a boss tank that wakes once the player's feet reach y 416 or higher, locks the camera and,
 * after 1500 ms, cycles attacks chosen by remaining health. update drives two linked machines each
 * frame: mode picks and advances the sprite sequence (mode n plays sequence n), while state and
 * subState pick the attack, and moveHome, spawnBullet, wideAttack and dash pass control between
 * them by writing mode, dashPhase and subState. One lastActionTime timestamp serves the fire
 * cooldown, the wide attack wait, the stun and the defeat delay, so delayBy shifts them all. The
 * tank can be hurt only while stunned after a dash, and render paints its bullets and then the
 * sprite, with flicker late in the stun and during hit reactions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.renrolia.finalkombat2.GameCanvas;
import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.LevelAssets;
import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.SoundManager;

public final class Tank extends Combatant {

    /**
     * Pool of five shots built once in the constructor; spawnBullet reuses the first inactive one,
     * and update and render touch only active ones.
     */
    private Projectile[] bullets = new Projectile[5];
    /**
     * Latched true the first time the player qualifies. It drives the camera target, but the
     * behaviour also needs the per-frame check in update.
     */
    private boolean active = false;
    /**
     * hitWidth and hitHeight (64 by 48) are never used whole: the hit tests take 3/4 of each, or
     * 1/2 plus 1/3 of the height. fixedX is the camera x while fighting, minX marks the end of the
     * dash at minX + 32, and startX and startY are the home point moveHome returns to.
     */
    private int hitWidth, hitHeight, fixedX, minX, startX, startY;
    private int speed;
    /**
     * All four are milliseconds. lastActionTime is shared by the fire cooldown, the wide attack
     * wait, the stun and the defeat check, so whichever step wrote it last sets the base for the
     * next.
     */
    private int fireCooldown, lastActionTime, activatedTime, activateDelay;
    /**
     * state is the current attack (0 volley, 1 wide attack, 2 dash), subState its step (0 go home,
     * 1 perform, 2 choose the next attack), and prevState the attack before it, which the lower
     * health bands use to alternate.
     */
    private int state, subState, prevState;
    private String imagePath = "/tank.png";
    private String animPath = "/tank.anu";
    /**
     * Counts spawnBullet firings in one volley, including firings where every bullet was busy;
     * once it passes 4 the volley ends.
     */
    private int shotCount = 0;
    /**
     * 0 wind-up, 1 driving left, 2 dash ended by ramming the player, 3 stunned at the left limit.
     */
    private int dashPhase = 0;
    /**
     * Used only when every frame is rendered: while true, render draws no tank.
     */
    private boolean skipPaint;
    /**
     * Also the sprite sequence number: the first switch in update plays sequence n for mode n and
     * moves mode on when a one-shot sequence ends.
     */
    private int mode;
    private int stunDelay, waitDelay;
    /**
     * Used only when not every frame is rendered: while flickering, render sets hidden from
     * paintCount parity.
     */
    private boolean flickering;
    private boolean hidden;
    /**
     * Camera y offset in 32 px units: 7 puts the camera target 224 px above startY.
     */
    private int heightUnits;

    public Tank(int spriteId, int startX, int startY) {
        this.posX = startX;
        this.posY = startY;
        this.hitWidth = 64;
        this.hitHeight = 48;
        this.mode = 0;
        this.health = 30;
        this.startX = this.posX;
        this.startY = this.posY;
        this.fixedX = 824;
        this.minX = 832;
        // Loads the tank image and five others with one animation file and starts looping sequence
        // 0, the pose used in mode 0.
        sprite = new SpriteAnimation(spriteId, new String[]{imagePath, "/fx_01.png", "/fx_02.png", "/fx_03.png", "/fx_05.png", "/fx_06.png"}, animPath, startX, startY, LevelAssets.actorCount);
        sprite.loadImages();
        sprite.setSequence(0, true);
        speed = 8;
        activateDelay = 1500;
        state = 0;
        subState = 0;
        state = 0;
        this.prevState = state;
        active = false;
        fireCooldown = 1600;
        subState = 0;
        stunDelay = 5500;
        waitDelay = 3000;
        for (int i = 0; i < this.bullets.length; i++) {
            // spawnBullet repositions a bullet before activating it, so these starting coordinates
            // matter only until its first shot.
            this.bullets[i] = new Projectile(this.posX + 16, this.posY, false, false);
        }
        this.skipPaint = false;
        heightUnits = 7;
    }

    public final void update() {
        updateHitShake();
        if (active) {
            if (!GameCanvas.pointerEnabled) {
                // The camera target stays at x 824 and 224 px above startY; with pointer input the
                // target moves 64 px further down.
                GameScene.setCameraTarget(fixedX, (startY - (32 * heightUnits)));
            } else {
                GameScene.setCameraTarget(fixedX, (startY - (32 * heightUnits)) + 64);
            }
        }
        // Bullets already in flight keep moving every frame, even while the tank itself is idle.
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i].isActive()) {
                bullets[i].update();
            }
        }
        sprite.update();
        boolean isActivated = false;
        // Smaller y is higher, so this holds while the player's feet are at y 416 or above. The
        // camera lock and activatedTime are set only the first time, but isActivated is recomputed
        // each frame, so the tank falls back to sequence 0 and pauses its pattern whenever the
        // player drops below that line.
        if (((Fighter.getPosY() + Fighter.getHeight()) <= 416)) {
            if (!active) {
                GameScene.setCameraLocked(true);
                active = true;
                activatedTime = (int) System.currentTimeMillis();
            }
            isActivated = true;
        }

        if (isActivated) {
            // Times are int casts of currentTimeMillis; since the subtraction is done in int,
            // differences stay right across wrap-around for intervals under about 24 days.
            if ((int) System.currentTimeMillis() - activatedTime > activateDelay) {

                // Each mode calls setSequence only when the sprite shows a different sequence, so
                // repeated frames in the same mode leave the running sequence alone.
                switch (mode) {
                    case 0:
                        if (sprite.getSequence() != 0) {
                            sprite.setSequence(0, true);
                        }
                        break;

                    case 1:
                        if (sprite.getSequence() != 1) {
                            sprite.setSequence(1, false);
                        }
                        if (sprite.isFinished()) {
                            mode = 0;
                        }
                        break;

                    case 2:
                        if (sprite.getSequence() != 2) {
                            sprite.setSequence(2, false);
                        }
                        if (sprite.isFinished()) {
                            mode = 3;
                            // This starts the waitDelay that wideAttack counts in mode 3.
                            lastActionTime = (int) System.currentTimeMillis();
                        }
                        break;

                    case 3:
                        if (sprite.getSequence() != 3) {
                            sprite.setSequence(3, true);
                        }
                        break;

                    case 4:
                        if (sprite.getSequence() != 4) {
                            sprite.setSequence(4, false);
                        }
                        if (sprite.isFinished()) {
                            mode = 13;
                        }
                        break;

                    case 5:
                        if (sprite.getSequence() != 5) {
                            sprite.setSequence(5, false);
                        }
                        if (sprite.isFinished()) {
                            mode = 6;
                            // Wind-up done: from the next pattern step dash drives the tank left.
                            dashPhase = 1;
                        }
                        break;

                    case 6:
                        if (sprite.getSequence() != 6) {
                            sprite.setSequence(6, true);
                        }
                        // While the tank drives left, touching the player ends the dash early:
                        // mode 7 plays once and returns to 0, and dash phase 2 then closes the
                        // attack.
                        if (isPlayerNear()) {
                            mode = 7;
                            dashPhase = 2;
                        }
                        break;

                    case 7:
                        if (sprite.getSequence() != 7) {
                            sprite.setSequence(7, false);
                        }
                        if (sprite.isFinished()) {
                            mode = 0;
                        }
                        break;

                    case 8:
                        if (sprite.getSequence() != 8) {
                            sprite.setSequence(8, false);
                        }
                        if (sprite.isFinished()) {
                            // Stun entered: mode 9 loops until dash phase 3 switches to mode 12
                            // after stunDelay.
                            mode = 9;
                        }
                        break;

                    case 9:
                        if (sprite.getSequence() != 9) {
                            sprite.setSequence(9, true);
                        }
                        // There are two flicker paths. When every frame is rendered, skipPaint
                        // follows frame parity and render skips painting while it is true.
                        // Otherwise flickering makes render alternate on paintCount.
                        if (GameCanvas.renderEveryFrame) {
                            // (stunDelay >> 1) + (stunDelay >> 2) is three quarters of the stun:
                            // 2750 + 1375 = 4125 ms of 5500. From then on the tank flickers for
                            // the last 1375 ms before dash phase 3 ends the stun.
                            if ((int) System.currentTimeMillis() - lastActionTime > (stunDelay >> 1) + (stunDelay >> 2)) {
                                skipPaint = GameCanvas.isEven(GameCanvas.frameCount);
                            }
                        } else {
                            if ((int) System.currentTimeMillis() - lastActionTime > (stunDelay >> 1) + (stunDelay >> 2)) {
                                flickering = true;
                            }
                        }

                        break;
                    case 10:
                        if (sprite.getSequence() != 10) {
                            sprite.setSequence(10, false);
                        }
                        if (GameCanvas.renderEveryFrame) {
                            if ((int) System.currentTimeMillis() - lastActionTime > (stunDelay >> 1) + (stunDelay >> 2)) {
                                skipPaint = GameCanvas.isEven(GameCanvas.frameCount);
                            }
                        } else {
                            // Unlike mode 9, this path flickers at once during the hit reaction,
                            // without waiting for three quarters of the stun.
                            flickering = true;
                        }
                        if (sprite.isFinished()) {
                            mode = 9;
                        }
                        break;
                    case 11:
                        if (sprite.getSequence() != 11) {
                            sprite.setSequence(11, false);
                        }
                        if (sprite.isFinished()) {
                            // Defeat: once sequence 11 ends and any time has passed since
                            // takeDamage stamped lastActionTime, the scene is told to show its
                            // result.
                            if ((int) System.currentTimeMillis() - lastActionTime > 0) {
                                GameScene.showingResult = true;
                            }
                        }
                        break;
                    case 12:
                        if (sprite.getSequence() != 12) {
                            sprite.setSequence(12, false);
                        }
                        if (sprite.isFinished()) {
                            // Sequence 12 closes the stun; with mode back at 0, dash phase 3 sets
                            // subState 2 later in the same update.
                            mode = 0;
                        }
                        break;
                    case 13:
                        if (sprite.getSequence() != 13) {
                            sprite.setSequence(13, false);
                        }
                        if (sprite.isFinished()) {
                            mode = 0;
                        }
                        break;
                }
                // The attack pattern pauses during the hit reaction (10) and defeat (11).
                if (mode != 10 && mode != 11) {
                    if (!Fighter.isDefeated()) {
                        // attack pattern depends on remaining health
                        if (health >= 15) {
                            // At 15 health and above, the volley (state 0) and the dash (state 2)
                            // alternate.
                            switch (state) {
                                case 0:
                                    switch (subState) {
                                        case 0:
                                            if (moveHome()) {
                                                shotCount = 0;
                                                subState = 1;
                                            }
                                            break;

                                        case 1:
                                            // shotCount starts at 0, so values 0 to 4 give five
                                            // firing attempts; each waits for mode 0 and the fire
                                            // cooldown, spacing shots by the shot sequence plus
                                            // 1600 ms.
                                            if (shotCount <= 4) {
                                                spawnBullet();
                                            } else {
                                                subState = 2;
                                            }
                                            break;

                                        case 2:
                                            this.prevState = state;
                                            state = 2;
                                            subState = 0;
                                            break;
                                    }
                                    break;

                                case 2:
                                    switch (subState) {
                                        case 0:
                                            if (moveHome()) {
                                                // dashPhase 0 makes dash wait for the current
                                                // sequence to end before starting the wind-up (mode
                                                // 5).
                                                dashPhase = 0;
                                                subState = 1;
                                            }
                                            break;

                                        case 1:
                                            dash();
                                            break;

                                        case 2:
                                            this.prevState = state;
                                            state = 0;
                                            subState = 0;
                                            break;
                                    }
                                    break;
                            }
                        } else if (health >= 10) {
                            // From 10 to 14 health, the wide attack (state 1) alternates with
                            // the dash.
                            switch (state) {
                                // This band has no state 0 case; it is entered from a dash (state
                                // 2), since damage lands only in mode 9 and only the dash leads to
                                // mode 9.
                                case 1:
                                    switch (subState) {
                                        case 0:
                                            if (moveHome()) {
                                                // mode 2 plays the wide attack's opening sequence;
                                                // when it ends, update sets mode 3 and stamps
                                                // lastActionTime.
                                                mode = 2;
                                                subState = 1;
                                            }
                                            break;

                                        case 1:
                                            wideAttack();
                                            break;

                                        case 2:
                                            this.prevState = state;
                                            state = 2;
                                            subState = 0;
                                            break;
                                    }
                                    break;

                                case 2:
                                    switch (subState) {
                                        case 0:
                                            if (moveHome()) {
                                                dashPhase = 0;
                                                subState = 1;
                                            }
                                            break;

                                        case 1:
                                            dash();
                                            break;

                                        case 2:
                                            this.prevState = state;
                                            state = 1;
                                            subState = 0;
                                            break;
                                    }
                                    break;
                            }
                        } else if (health >= 5) {
                            // From 5 to 9 health, a volley follows both the wide attack and the
                            // dash, and prevState picks what comes after it: 0, 1, 0, 2, 0, 1 and
                            // so on. Entered from a dash, state 2 leads to a volley with prevState
                            // 2, so the wide attack comes next.
                            switch (state) {
                                case 0:
                                    switch (subState) {
                                        case 0:
                                            if (moveHome()) {
                                                shotCount = 0;
                                                subState = 1;
                                            }
                                            break;

                                        case 1:
                                            if (shotCount <= 4) {
                                                spawnBullet();
                                            } else {
                                                subState = 2;
                                            }
                                            break;

                                        case 2:
                                            if (this.prevState != 1) {
                                                this.prevState = state;
                                                state = 1;
                                            } else {
                                                this.prevState = state;
                                                state = 2;
                                            }
                                            subState = 0;
                                            break;
                                    }
                                    break;

                                case 1:
                                    switch (subState) {
                                        case 0:
                                            if (moveHome()) {
                                                mode = 2;
                                                subState = 1;
                                            }
                                            break;

                                        case 1:
                                            wideAttack();
                                            break;

                                        case 2:
                                            this.prevState = state;
                                            state = 0;
                                            subState = 0;
                                            break;
                                    }
                                    break;

                                case 2:
                                    switch (subState) {
                                        case 0:
                                            if (moveHome()) {
                                                dashPhase = 0;
                                                subState = 1;
                                            }
                                            break;

                                        case 1:
                                            dash();
                                            break;

                                        case 2:
                                            this.prevState = state;
                                            state = 0;
                                            subState = 0;
                                            break;
                                    }
                                    break;
                            }
                        } else if (health > 0) {
                            // Below 5 health the wide attack repeats once through prevState, giving
                            // the cycle 0, 1, 1, 0, 2.
                            switch (state) {
                                case 0:
                                    switch (subState) {
                                        case 0:
                                            if (moveHome()) {
                                                shotCount = 0;
                                                subState = 1;
                                            }
                                            break;

                                        case 1:
                                            if (shotCount <= 4) {
                                                spawnBullet();
                                            } else {
                                                subState = 2;
                                            }
                                            break;

                                        case 2:
                                            if (this.prevState != 1) {
                                                this.prevState = state;
                                                state = 1;
                                            } else {
                                                this.prevState = state;
                                                state = 2;
                                            }
                                            subState = 0;
                                            break;
                                    }
                                    break;

                                case 1:
                                    switch (subState) {
                                        case 0:
                                            if (moveHome()) {
                                                mode = 2;
                                                subState = 1;
                                            }
                                            break;

                                        case 1:
                                            wideAttack();
                                            break;

                                        case 2:
                                            if (this.prevState == 0) {
                                                this.prevState = state;
                                                state = 1;
                                            } else {
                                                this.prevState = state;
                                                state = 0;
                                            }
                                            subState = 0;
                                            break;
                                    }
                                    break;

                                case 2:
                                    switch (subState) {
                                        case 0:
                                            if (moveHome()) {
                                                dashPhase = 0;
                                                subState = 1;
                                            }
                                            break;

                                        case 1:
                                            dash();
                                            break;

                                        case 2:
                                            this.prevState = state;
                                            state = 0;
                                            subState = 0;
                                            break;
                                    }
                                    break;
                            }
                        }
                    } else {
                        // With the player defeated, the pattern does not run and the idle sequence
                        // 0 is requested.
                        if (sprite.getSequence() != 0) {
                            sprite.setSequence(0, true);
                        }
                    }
                }
                // Contact damage applies on every update the player is near, except while the tank
                // is stunned (8, 9), hit (10) or defeated (11). Crouching changes only the third
                // takeHit argument, not the 18 damage.
                if (isPlayerNear() && mode != 10 && mode != 11 && mode != 9 && mode != 8) {
                    if (!Fighter.crouching) {
                        Fighter.takeHit(18, false, true, false);
                    } else {
                        Fighter.takeHit(18, false, false, false);
                    }
                    // A ram during the charge also ends the dash, as mode 6's own check does.
                    if (mode == 6) {
                        mode = 7;
                        dashPhase = 2;
                    }
                }
                // The tank can be damaged only while stunned in mode 9, and only after the
                // player's hit counter has moved past lastHitCount. The box reaches 48 px either
                // side of the tank centre horizontally (32 + 16) and 36 px vertically (24 + 12).
                if (lastHitCount < Fighter.attackCount && mode == 9) {
                    if (Math.abs(posX + 16 - (Fighter.getPosX() + (Fighter.getWidth() >> 1))) < (hitWidth >> 1) + (hitWidth >> 2) && Math.abs(posY - (Fighter.getPosY() + (Fighter.getHeight() >> 1))) < (hitHeight >> 1) + (hitHeight >> 2)) {
                        // Player states 2, 3 and 4 land 1 damage only on animation frame 1, state
                        // 6 lands 2 and state 13 lands 3. takeDamage switches mode to 10, so no
                        // second hit lands until the reaction ends and mode returns to 9.
                        if ((Fighter.getState() == 2 || Fighter.getState() == 3 || Fighter.getState() == 4) && Fighter.getAnimFrame() == 1) {
                            takeDamage(1);
                        } else if (Fighter.getState() == 6) {
                            takeDamage(2);
                        } else if (Fighter.getState() == 13) {
                            takeDamage(3);
                        }
                    }
                    // State 15 needs no box check. It deals 5 once its animation frame passes 16,
                    // but only if the player faces right when the tank centre is to its right, and
                    // faces left otherwise.
                    if (Fighter.getState() == 15) {
                        if ((posX + 16) > (Fighter.getPosX() + (Fighter.getWidth() >> 1))) {
                            if (Fighter.isFacingRight() && (Fighter.getAnimFrame() > 16)) {
                                takeDamage(5);
                            }
                        } else if (!Fighter.isFacingRight() && (Fighter.getAnimFrame() > 16)) {
                            takeDamage(5);
                        }
                    }
                }
            }
        } else if (sprite.getSequence() != 0) {
            sprite.setSequence(0, true);
        }

        if (GameScene.isCameraLocked()) {
            // While the camera is locked, the player is pushed back one pixel at a time into x 832
            // to 1056.
            while (Fighter.getPosX() < 832) {
                Fighter.shiftX(1);
            }
            while (Fighter.getPosX() > 1056) {
                Fighter.shiftX(-1);
            }
        }
    }

    private void spawnBullet() {
        if (state != 0) {
            state = 0;
        }
        // Fires only in mode 0, so each shot waits until the previous shot's sequence (mode 1) has
        // ended, and only after fireCooldown (1600 ms) since the last shot or the arrival home.
        if ((int) System.currentTimeMillis() - lastActionTime > fireCooldown) {

            switch (mode) {
                case 0:
                    // Takes the first inactive bullet; if all five are in flight no bullet
                    // appears, but the shot still counts and the cooldown restarts.
                    for (int i = 0; i < bullets.length; i++) {
                        if (!bullets[i].isActive()) {
                            // Spawn point: 16 px left of posX (posX + 16 - 32), vertically centred
                            // on posY.
                            bullets[i].setX(posX + 16 - 32);
                            bullets[i].setY(posY - (LevelAssets.bullet2.getHeight() >> 1));
                            bullets[i].setActive(true);
                            break;
                        }
                    }
                    lastActionTime = (int) System.currentTimeMillis();
                    shotCount++;
                    mode = 1;
                    SoundManager.stopSfx();
                    SoundManager.playSfx((byte) 1);
                    break;
            }
        }
    }

    private void wideAttack() {
        if (state != 1) {
            state = 1;
        }

        switch (mode) {
            case 3:
                // Mode 3 waits waitDelay (3000 ms) from the end of sequence 2 before the strike
                // (mode 4).
                if ((int) System.currentTimeMillis() - lastActionTime > waitDelay) {
                    mode = 4;
                }
                break;

            case 4:
                // During the strike, feet from posY - 40 down to posY - 1 are hit; feet below posY
                // are hit unless the player is in state 16; feet exactly at posY or more than 40
                // px above it are not hit. Each update in mode 4 can hit again.
                if ((Fighter.getPosY() + Fighter.getHeight()) < posY && (Fighter.getPosY() + Fighter.getHeight()) >= posY - 40) {
                    Fighter.takeHit(18, false, true, false);
                    break;
                }

                if (Fighter.getPosY() + Fighter.getHeight() > posY
                        && Fighter.getState() != 16) {
                    Fighter.takeHit(18, false, true, false);
                }

                break;

            case 13:
                if (sprite.isFinished()) {
                    subState = 2;
                }
                break;

        }
    }

    private void dash() {
        if (state != 2) {
            state = 2;
        }

        switch (dashPhase) {
            case 0:
                if (sprite.isFinished()) {
                    mode = 5;
                }
                break;
            case 1:

                // Drives left 8 px per update until posX is at or below minX + 32 (864). For
                // example, from 960 it takes 12 steps to reach 864; the next call starts sequence
                // 8 into the stun and stamps lastActionTime as its start.
                if (posX > minX + 32) {
                    posX -= speed;
                } else if (posX <= minX + 32) {
                    mode = 8;
                    dashPhase = 3;
                    lastActionTime = (int) System.currentTimeMillis();
                }
                break;

            case 2:
                // Phase 2 (the tank rammed the player) ends once mode 7's sequence has returned
                // mode to 0.
                if (mode == 0) {
                    subState = 2;
                }
                break;

            case 3:
                if (mode == 0) {
                    subState = 2;
                }
                // The stun lasts stunDelay (5500 ms) from the moment the dash reached its left
                // limit. Hits in mode 10 do not touch lastActionTime, so they do not lengthen it.
                // Both flicker flags are cleared so sequence 12 is painted steadily.
                if ((int) System.currentTimeMillis() - lastActionTime > stunDelay) {
                    mode = 12;
                    lastActionTime = (int) System.currentTimeMillis();
                    this.skipPaint = false;
                    flickering = false;
                }
                break;
        }
    }

    public final void render(Graphics g) {
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i].isActive()) {
                bullets[i].render(g);
            }
        }
        // The sprite is drawn 16 px right of and 32 px below posX/posY, shifted by shakeOffset. The
        // hit checks use the same +16 as the tank's horizontal centre.
        sprite.setPosition(posX + 16 - GameScene.getCameraX() + shakeOffset, posY + 32 - GameScene.getCameraY());
        // With every frame rendered, skipPaint decides; mode 11 always paints, so the defeat
        // sequence stays visible.
        if (GameCanvas.renderEveryFrame) {
            if (mode == 11) {
                skipPaint = false;
            }
            if (!skipPaint) {
                sprite.paint(g);
            }
        } else {

            // Here hidden is applied before it is updated, so the parity read at the end of this
            // call decides the next paint. Player state 15 and defeat (mode 11) force a visible
            // paint.
            if (Fighter.getState() == 15) {
                hidden = false;
            }

            if (mode == 11) {
                hidden = false;
            }

            if (!hidden) {
                sprite.paint(g);
            }

            if (flickering) {
                // hidden follows paintCount parity while flickering; once flickering is cleared,
                // the next paint is visible.
                hidden = GameCanvas.isEven(GameCanvas.paintCount);
            } else {
                hidden = false;
            }
        }
    }

    private boolean moveHome() {
        // Setting mode 0 on each step holds the idle sequence while the tank travels home.
        mode = 0;

        if (posX != startX) {
            // Moves left 1 px or right 4 px (speed >> 1) per call. A rightward overshoot is walked
            // back 1 px at a time, so the tank always ends exactly on startX. Example: 2 px short,
            // a 4 px step lands 2 px past, then two 1 px steps reach it.
            if (posX > startX) {
                posX--;

            } else if (posX < startX) {
                posX += speed >> 1;

            }
        } else {
            // Arrival stamps lastActionTime, so the first shot waits a full fireCooldown after
            // reaching home.
            lastActionTime = (int) System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public final void dispose() {
        try {
            // Frees the sprite's pooled and loaded data and drops it, ignoring any failure. sprite
            // is null afterwards, so update and render must not run on this tank again.
            sprite.clearPool();
            sprite.unloadData();
            sprite = null;
        } catch (Exception e) {
        }
    }

    private boolean isPlayerNear() {
        // Body-contact box: under 48 px (32 + 16) horizontally from the centre posX + 16 and under
        // 40 px (24 + 16) vertically from posY, 4 px taller than the damage box in update.
        // Example: with posY 400, a player centre at y 439 is near and one at 440 is not.
        if (Math.abs(this.posX + 16 - (Fighter.getPosX() + (Fighter.getWidth() >> 1))) < ((hitWidth >> 1) + (hitWidth >> 2))
                && Math.abs(this.posY - (Fighter.getPosY() + (Fighter.getHeight() >> 1))) < ((hitHeight >> 1) + (hitHeight / 3))) {
            return true;
        }
        return false;
    }

    private void takeDamage(int damage) {
        // Each hit plays effect 4 and reports the damage to the player side through onHitLanded.
        SoundManager.stopSfx();
        SoundManager.playSfx((byte) 4);
        health -= damage;
        Fighter.onHitLanded(damage, true, true);
        // Any blow leaving 5 or less ends the fight, and health is set to 0. Example: at 7 health
        // a 2-point hit leaves 5, which is not above 5, so mode 11 starts; at 8 it leaves 6 and
        // only the hit reaction (mode 10) plays.
        if (health > 5) {
            mode = 10;
        } else {
            health = 0;
            defeated = true;
            lastActionTime = (int) System.currentTimeMillis();
            // GameScene.startTime is restarted together with lastActionTime; mode 11's check in
            // update reads lastActionTime.
            GameScene.startTime = (int) System.currentTimeMillis();
            mode = 11;
        }
        registerHit(damage);
    }

    public final void delayBy(int ms) {
        // Moving lastActionTime forward delays every timer measured from it: the fire cooldown,
        // the wide attack wait, the stun and the defeat check.
        lastActionTime += ms;
    }
}
