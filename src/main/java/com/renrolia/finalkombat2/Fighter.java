/*
 * Runs the single player fighter of a side-view fighting and platform level; all of its data lives
 * in static fields shared by every method. reset() sets per-level defaults. update() runs once per
 * frame: it reads the GameCanvas input flags, applies walking, jumping, gravity, combo and charge
 * timers, then picks a numeric state whose matching LevelAssets.player sequence it plays. render()
 * draws that sprite relative to the GameScene camera. update and reset only ever clear onGround;
 * landOnPlatform, collideSide and collideWithEnemy are the only places that set it true. They also
 * apply fall damage through takeHit, while onHitLanded and takeHit feed the energy and stamina
 * bars.
 */
package com.renrolia.finalkombat2;

import javax.microedition.lcdui.Graphics;

import unnamed.SaveManager;

/**
 * Holds no instance state: every field and method is static, so only one fighter exists at a time
 * and reset() must run before a level's first update().
 */
public final class Fighter {

    //--- Variables de control del personaje ---//
    public static boolean chargedBlow;
    /**
     * World x of the box's left edge in pixels. moveX keeps it between width and maxX, but shiftX,
     * setPosition and the collision pushes move it without that check.
     */
    private static int posX;
    /**
     * World y of the box's top edge; the feet are at posY + height, so changing the height also
     * shifts posY to keep the feet in place.
     */
    public static int posY;
    /**
     * Box height: 54 standing and 27 in states 11, 12 and 16. It also caps the fall speed at
     * height >> 1.
     */
    private static int height;
    /**
     * crouching and standing are always set as opposites. They only change when the height
     * switches, which is what triggers the 27 px posY correction.
     */
    public static boolean crouching;
    public static boolean standing;
    /**
     * comboLocked forces the falling pose until the fighter touches ground. attackHeld marks the
     * attack key as still held after a ground attack, which makes attackHoldMs grow. onGround is
     * set true only by the collision methods.
     */
    public static boolean comboLocked, attackHeld, inAir, onGround;
    private static int width;
    private static int walkSpeed;
    private static int slowSpeed;
    /**
     * Pixels moved down per frame; negative while rising. Gravity adds 1 per frame up to the
     * height-based cap.
     */
    private static int verticalSpeed;
    private static boolean landed;
    private static int jumpSpeed;
    /**
     * Chooses the sprite flip, the direction of the attack slide, and the opposite direction for
     * knockback.
     */
    private static boolean facingRight;
    /**
     * Set when moveX had to undo a step at a level edge, and set by collideWithEnemy on contact.
     * While it is false, a ground step clears onGround.
     */
    private static boolean blockedX;
    /**
     * While true, ground input is ignored. Attack, landing and knockdown states set it; finished
     * animations, a jump press, or the idle fallback clear it.
     */
    private static boolean actionLocked;
    private static boolean hurt;
    /**
     * Set by the fall-damage paths. It makes the hurt state 5 instead of 14 and skips the screen
     * shake; only reset() clears it again.
     */
    private static boolean hardLanding;
    /**
     * Set when an exhausted fighter goes into state 9. Once grounded, this leads to defeat and
     * makes takeHit ignore any further hits.
     */
    private static boolean collapsing;
    private static boolean defeated;
    /**
     * Set when stamina falls to 10 or below; it turns the next hurt state into the collapse state
     * 9.
     */
    public static boolean exhausted;
    /**
     * Set by a heavy hit that launches the fighter; it selects state 17 and is cleared on touching
     * ground.
     */
    private static boolean bounced;
    /**
     * Only used when the canvas does not render every frame: render skips painting while this is
     * true, which makes the sprite blink.
     */
    private static boolean flicker;
    private static boolean blinking;
    /**
     * Blink visibility used when the canvas renders every frame. Knockdown, defeat, reaching the
     * exit and the end of recovery force it back to true.
     */
    private static boolean visible;
    /**
     * Whether update tests overlap with the level's exit item at GameScene.exitX/exitY.
     */
    public static boolean hasExit;
    /**
     * True only on level 11. There, collideSide pushes an idle fighter to the right of any tile it
     * overlaps.
     */
    private static boolean cornered;
    /**
     * Set by collideSide when it pushed the fighter sideways during the same call; it stops that
     * call from also treating the tile as ground.
     */
    private static boolean pushedAside;
    /**
     * True while collideWithEnemy finds the box resting on the given box. It lets collideSide keep
     * onGround after a sideways push.
     */
    public static boolean overlapping;

    //--- Variables de combate ---//
    private static int stamina;
    /**
     * Special-attack energy from 0 to 100. energyUnits holds the same amount multiplied by
     * GameScene.getBarScale() for the bar.
     */
    private static int energy;
    /**
     * Set true on contact in collideSide and collideWithEnemy; nothing in this class sets it
     * false.
     */
    public static boolean touchingEnemy;
    /**
     * Marks the post-hit recovery window: while true, takeHit plays no sound and deducts no
     * stamina. It ends once recoverTimer passes recoverDuration.
     */
    public static boolean recoiling;
    private static int recoverDuration = 1600;
    /**
     * Milliseconds spent blinking; it only counts after the fighter has touched ground since being
     * hit.
     */
    private static int recoverTimer;
    /**
     * Milliseconds of hit stop. While it is positive, update counts it down and returns before any
     * input, physics or animation work.
     */
    public static int hitStopTimer;
    /**
     * lockLeft and lockRight record that the real direction key was already held when a diagonal
     * jump started, so landing does not drop that direction.
     */
    public static boolean lockLeft, lockRight;
    /**
     * switchedSide marks a diagonal jump waiting to land. chargeActive marks a 500 ms charged
     * strike in the air, shown as state 6.
     */
    public static boolean switchedSide, chargeActive;

    //--- Temporizadores diversos ---//
    private static int comboStep, chargeTimer, idleTimer;
    /**
     * Added to verticalSpeed each frame in the air. 1 means one pixel per frame per frame.
     */
    private static int gravity;
    /**
     * Right limit for moveX: 2560 - 27 = 2533 with the standing width.
     */
    private static int maxX;
    /**
     * Fixed at 18 by reset and only exposed through getStanceOffset.
     */
    private static int stanceOffset;
    /**
     * How long the attack key has been held after a ground attack: past 225 ms it gives state 12,
     * past 900 ms state 11, and release past 900 ms gives state 13.
     */
    private static long attackHoldMs;

    //--- Temporizador del estado de daño ---//
    private static int hurtTimer;

    //--- Contador de ataques ---//
    public static int attackCount;
    /**
     * Set by update once energy reaches 100. A soft-left press in state 0 or 16 spends it on the
     * special state 15.
     */
    public static boolean specialReady; // ataque especial disponible

    //--- Barra de energia ---//
    private static long energyUnits;

    //--- Barra de stamina ---//
    public static long staminaUnits;

    // Estado del personaje; selecciona la animacion en update()
    private static int state = 0;

    //--- Inicialización general del personaje ---//
    public static void reset() {
        // Starts the looping idle sequence 0 so the first frame does not show the previous level's
        // animation.
        LevelAssets.player.setSequence(0, true);

        resetAttackHold();
        // A relative shift: the position must be set with setPosition before each reset, or
        // repeated resets drift 10 px down each time.
        posY += 10;

        hurt = false;
        crouching = false;
        standing = true;
        width = 27;
        walkSpeed = 5;
        slowSpeed = 5;
        gravity = 1;
        jumpSpeed = 12;
        height = 54;
        inAir = false;
        switchedSide = false;
        onGround = false;
        comboStep = 0;
        chargeActive = false;
        chargeTimer = 0;
        // Levels 6, 9, 11 and 14 start facing left; every other level starts facing right.
        if (GameCanvas.level != 6 && GameCanvas.level != 14 && GameCanvas.level != 9 && GameCanvas.level != 11) {
            facingRight = true;
        } else {
            facingRight = false;
        }
        if (GameCanvas.level == 11) {
            cornered = true;
        } else {
            cornered = false;
        }
        // Computed after width so the right limit matches the box size: 2560 - 27 = 2533.
        maxX = 2560 - width;
        stanceOffset = 18;
        energy = 0;
        energyUnits = 0;
        specialReady = false;
        stamina = 100;
        // Starts one unit above the 100 × scale cap that addStamina uses, so the stamina bar
        // begins slightly over full.
        staminaUnits = 101 * GameScene.getBarScale();
        exhausted = false;
        bounced = false;
        hardLanding = false;
        actionLocked = false;
        recoverTimer = 0;
        recoiling = false;
        visible = true;
        blinking = false;
        collapsing = false;
        defeated = false;
        comboLocked = false;
        hitStopTimer = 0;
        attackCount = 0;
        state = 0;
        verticalSpeed = 0;
        lockLeft = false;
        lockRight = false;
        flicker = false;
        blockedX = false;
        overlapping = false;

        // Niveles sin colision con el item del nivel
        switch (GameCanvas.level) {
            case 3:
            case 7:
            case 11:
            case 15:
                hasExit = false;
                break;
            default:
                hasExit = true;
                break;
        }

        attackHeld = false;
        attackHoldMs = 0;

        // Drops a fire press left over from before the reset so the first update does not start an
        // attack.
        GameCanvas.fireHeld = false;

        // Centra la camara en el personaje
        GameScene.setCameraTarget(posX - (240 >> 1) + (width >> 1), posY - (320 >> 1) + (height >> 1));
    }

    //--- Actualizacion por frame ---//
    public static void update() {
        // chargedBlow is set on entering state 13. Outside that state it is cleared again along
        // with the action lock.
        if (state != 13 && chargedBlow) {
            resetAttackHold();
            actionLocked = false;
        }

        // Clearing the direction and jump flags every frame stops a defeated fighter from walking
        // or jumping; the defeat branch then holds sequence 10.
        if (defeated) {
            // Si el personaje fue derrotado, bloquear todo el control
            GameCanvas.leftHeld = false;
            GameCanvas.rightHeld = false;
            GameCanvas.upHeld = false;
        }

        // Horizontal input cancels the landing lock of state 5, but only while the fall speed is
        // under 19.
        if (state == 5 && (GameCanvas.rightHeld || GameCanvas.leftHeld) && verticalSpeed < 19) {
            actionLocked = false;
        }

        //--- Estado de recuperación tras daño ---//
        if (recoiling) {
            // Blinking starts only once grounded, so recovery time is not counted while the
            // knocked-back fighter is still airborne.
            if (onGround) {
                blinking = true;
            }

            if (blinking) {
                recoverTimer += GameCanvas.frameMillis;
                if (!collapsing && !defeated) {
                    if (GameCanvas.renderEveryFrame) {
                        if (!collapsing && !defeated) {
                            // With per-frame rendering, visibility alternates with frame parity.
                            // Otherwise it shows for frameCount % 12 values 7 to 11, which is 5
                            // frames of every 12.
                            visible = GameCanvas.isEven(GameCanvas.frameCount);
                        }
                    } else if (GameCanvas.frameCount % 12 > 6) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                }
            }

            // After 1600 ms of blinking the window closes and takeHit can deal damage again.
            if (recoverTimer > recoverDuration) {
                recoiling = false;
                recoverTimer = 0;
                visible = true;
                blinking = false;
            }
        }

        // Hitstop: se pausa el update hasta que se agota el temporizador
        if (hitStopTimer > 0) {
            // Counts down with elapsedMillis, while the other timers here use frameMillis.
            hitStopTimer -= GameCanvas.elapsedMillis;
            if (hitStopTimer <= 0) {
                hitStopTimer = 0;

                // Level 11 keeps the camera locked even after hit stop; other levels release it
                // here.
                if (GameCanvas.level != 11) {
                    GameScene.setCameraLocked(false);
                }
            }
            // This early return also skips LevelAssets.player.update() and the pause check, so the
            // sprite freezes for the whole hit stop.
            return;
        }

        // Pins the bar at 101 × scale once energy reaches 100, one unit above the cap that
        // addEnergy applies.
        if (energy >= 100) {
            energy = 100;
            energyUnits = 101 * GameScene.getBarScale();
            specialReady = true;
        }

        if (attackHeld) {
            attackHoldMs += GameCanvas.frameMillis;
        }

        // Example: key released at 400 ms gives state 12 and then immediately state 0 with the
        // hold cleared, so no charged blow happens.
        if (attackHoldMs > (3 * 75)) { // mas de 225 ms
            state = 12;
            if (!attackHeld && attackHoldMs < (12 * 75)) {
                state = 0;
                attackHoldMs = 0;
            }
        }

        // Example: held for 1000 ms, state 11 shows while held. On release the state becomes 13,
        // the hold clears and the charged blow counts as one attack.
        if (attackHoldMs > 12 * 75) { // mas de 900 ms
            state = 11;
            // si el usuario ya soltó la tecla pasa al estado 13
            if (!attackHeld) {
                state = 13;
                attackHoldMs = 0;
                attackCount++;
            }
        }

        //SI ESTOY EN EL AIRE
        if (!onGround && !actionLocked && !chargedBlow) {
            if (GameCanvas.rightHeld) {
                if (!inAir) {
                    moveX(slowSpeed);
                }
                if (!GameCanvas.leftHeld && !hurt) {
                    facingRight = true;
                    LevelAssets.player.setFlip((byte) 0);
                }
            }
            if (GameCanvas.leftHeld) {
                if (!inAir) {
                    moveX(-slowSpeed);
                }
                if (!GameCanvas.rightHeld && !hurt) {
                    facingRight = false;
                    LevelAssets.player.setFlip((byte) 1);
                }
            }
            // Requiring verticalSpeed == 0 prevents a second jump while already moving vertically.
            if (GameCanvas.upHeld && !inAir && verticalSpeed == 0 && !hurt) {
                inAir = true;
                onGround = false;
                posY -= jumpSpeed;
                verticalSpeed = -jumpSpeed;
                comboStep = 0;
                GameCanvas.upHeld = false;
            }
        }

        //SI ESTOY EN EL PISO Y NO ESTOY SALTANDO, NO ESTOY ATACANDO Y TAMPOCO HERIDO
        if (onGround && !inAir && !actionLocked && !hurt && state != 15 && !(GameScene.showingResult || chargedBlow)) {
            verticalSpeed = 0;
            if (GameCanvas.rightHeld) {

                //--- Físicas de suelo: movimiento horizontal de derecha ---//
                if (!blockedX) {
                    // blockedX still holds the result of the previous moveX or enemy contact; only
                    // an unblocked step drops onGround, so the collision pass must land the
                    // fighter again.
                    onGround = false;
                }
                moveX(walkSpeed);

                // With both keys held, facing keeps its previous value.
                if (!GameCanvas.leftHeld) {
                    facingRight = true;
                }

            }
            if (GameCanvas.leftHeld) {
                //--- Físicas de suelo: movimiento horizontal de izquierda ---//
                if (!blockedX) {
                    onGround = false;
                }
                moveX(-walkSpeed);
                if (!GameCanvas.rightHeld) {
                    facingRight = false;
                }
            }

            //--- Físicas de suelo: salto simple hacia arriba ---//
            if (GameCanvas.upHeld && !inAir) {
                inAir = true;
                onGround = false;
                // Lifts 12 px at once, then the gravity branch moves 12, 11, … 1 px on later
                // frames: 78 px more, so the peak is about 90 px above the start if nothing stops
                // it.
                posY -= jumpSpeed;
                verticalSpeed = -jumpSpeed;
                comboStep = 0;
                GameCanvas.upHeld = false;
                //RESETEO TODO LO DEL CHARGE DE UN GOLPE
                chargeActive = false;
                chargeTimer = 0;
                GameCanvas.fireHeld = false;
            }

            //--- Físicas de suelo: salto diagonal ---//
            if (GameCanvas.upLeftHeld || GameCanvas.upRightHeld) {
                inAir = true;
                onGround = false;
                posY -= jumpSpeed;
                verticalSpeed = -jumpSpeed;
                comboStep = 0;
                GameCanvas.upHeld = false;
                //RESETEO TODO LO DEL CHARGE DE UN GOLPE
                chargeActive = false;
                chargeTimer = 0;
                GameCanvas.fireHeld = false;
                if (GameCanvas.upLeftHeld) {

                    GameCanvas.upRightHeld = false; // asegura no mantener la otra dirección
                    GameCanvas.rightHeld = false;

                    lockRight = false;

                    if (GameCanvas.leftHeld) {
                        lockLeft = true;
                    }

                    GameCanvas.leftHeld = true;  // Fuerza la dirección izquierda
                }

                if (GameCanvas.upRightHeld) {
                    GameCanvas.upLeftHeld = false; // asegura no mantener la otra dirección

                    GameCanvas.leftHeld = false;

                    lockLeft = false;

                    if (GameCanvas.rightHeld) {
                        lockRight = true;
                    }

                    GameCanvas.rightHeld = true;  // Fuerza la dirección derecha
                }

                // Without pointer input, diagonal flags are used once. With pointer input they are
                // cleared only if a key was the source, so a touch still held keeps them.
                if (!GameCanvas.pointerEnabled) {
                    GameCanvas.upLeftHeld = false;
                    GameCanvas.upRightHeld = false;

                } else {
                    if (GameCanvas.keyActive) {
                        GameCanvas.upLeftHeld = false;
                        GameCanvas.upRightHeld = false;
                    }

                }

                switchedSide = true; //Flag para indicar que empezó un salto diagonal
            }

            // This block only runs with inAir false, so the release happens on the first grounded
            // frame after the diagonal jump, not on the frame it started.
            if (switchedSide && !inAir) {

                // Al volver al piso se liberan las direcciones forzadas por el salto diagonal
                switchedSide = false;

                // Either lock being false is enough to drop both forced direction flags whose real
                // keys are not down.
                if (!lockLeft) {

                    if (!GameCanvas.leftKeyActive) {
                        GameCanvas.leftHeld = false;
                    }

                    if (!GameCanvas.rightKeyActive) {
                        GameCanvas.rightHeld = false;
                    }

                }

                if (!lockRight) {

                    if (!GameCanvas.rightKeyActive) {
                        GameCanvas.rightHeld = false;
                    }

                    if (!GameCanvas.leftKeyActive) {
                        GameCanvas.leftHeld = false;
                    }
                }
                GameScene.rightAimed = false;
                GameScene.leftAimed = false;
            }

            // Crouch state 16 is chosen only when down is the only input held.
            if (GameCanvas.downHeld && !GameCanvas.leftHeld && !GameCanvas.rightHeld && !GameCanvas.upHeld && !GameCanvas.fireHeld && !GameCanvas.softLeftHeld) {
                state = 16;
            }

            //--- Golpe ---//
            if (GameCanvas.fireHeld) {
                // Consuming the flag makes each press count once. comboStep cycles 1, 2, 3, 1: a
                // fourth quick press restarts at 1.
                GameCanvas.fireHeld = false;

                attackHoldMs = 0;
                idleTimer = 0;

                comboStep++;
                if (comboStep > 3) {
                    comboStep = 1;
                }
                attackCount++;
                // Stays locked until the swing animation in states 2–4 finishes.
                actionLocked = true;

                // Each press slides the fighter one walk step: positive x when facingRight,
                // negative otherwise.
                if (facingRight) {
                    onGround = false;
                    // Each ground attack slides the fighter 5 px, and moveX still stops it at the
                    // level edges.
                    moveX(walkSpeed); //deslizada con el golpe
                } else {
                    onGround = false;
                    moveX(-walkSpeed); //deslizada con el golpe
                }

                // Hold timing only starts from idle, walk or a combo state; presses in other
                // states do not lead to a charged blow.
                if (state <= 4) {
                    attackHeld = true;
                    attackHoldMs = 0;
                }
            }
        } // Fin del bloque if (onGround && !inAir)

        //--- Aterrizaje desde salto ---//
        else if (onGround && inAir) {
            // A collision method set onGround while inAir was still true; that combination is the
            // landing frame.
            inAir = false;
            landed = false;
            // verticalSpeed is still positive on this frame, so the lock check below picks the
            // landing state 5, and that animation later releases the lock.
            actionLocked = true;

            chargeActive = false; // reset del ataque en aire
            chargeTimer = 0;

        } else if (!onGround) { //--- Aplicación de gravedad en el aire ---//
            // Discards jump presses made in mid-air so they do not fire on landing.
            GameCanvas.upHeld = false;
            posY += verticalSpeed;

            // Walking off a ledge becomes an air state once the fall speed reaches 2.
            if (verticalSpeed > gravity) {
                inAir = true;
            }

            // Fall speed grows by gravity each frame only while it is below half the height.
            // Standing (54) it stops at 27; crouched (27) it stops at 13, so a crouched fighter
            // can never pass the 25 threshold for fall damage.
            if (verticalSpeed < (height >> 1)) {
                verticalSpeed += gravity;
            }

            // Movimiento horizontal en el aire
            if (inAir) {
                if (!facingRight) {
                    if (GameCanvas.leftHeld) {
                        moveX(-slowSpeed);
                    }
                } else {
                    if (GameCanvas.rightHeld) {
                        moveX(slowSpeed);
                    }
                }
            }
        }

        // A jump press while grounded but locked releases the lock, so the ground branch can take
        // the jump on the next frame.
        if (GameCanvas.upHeld && onGround && !GameScene.showingResult && !defeated) {
            boolean jumpHeld = false;
            actionLocked = false;
        }

        // Arrancar un golpe cargado si aprieta ataque en el aire
        if (inAir && !chargeActive && GameCanvas.fireHeld && chargeTimer == 0) {
            chargeActive = true;
            attackCount++;
        }

        // Actualiza timer del golpe cargado en el aire
        if (chargeActive) {
            chargeTimer += GameCanvas.frameMillis;
            if (chargeTimer > 500) {
                chargeActive = false;
                chargeTimer = 0;
            }
        }

        // Fade del combo si no hay inputs
        if (idleTimer < 600) {
            // The attack presses and finished combo swings reset this timer, so the combo drops to
            // 0 about 600 ms after the last one.
            idleTimer += GameCanvas.frameMillis;
        } else {

            comboStep = 0;
        }

        // Colision del fighter contra el item del nivel
        if (hasExit && (!collapsing || GameCanvas.inputLocked)) {

            // A cheap distance test of 128 px on each axis runs before the exact box overlap with
            // the 64×32 exit item.
            if ((Math.abs(posX - GameScene.exitX) < 2 * 64)
                    && (Math.abs(posY - GameScene.exitY) < 2 * 64)) {
                    if(posX + width > GameScene.exitX
                    && posX < GameScene.exitX + 64
                    && posY + height > GameScene.exitY
                    && posY < GameScene.exitY + 32) {

                // Saving and recording startTime happen only on the first touching frame, because
                // showingResult stays true afterwards.
                if (!GameScene.showingResult) {
                    SaveManager.save(2);
                    GameScene.startTime = (int) System.currentTimeMillis();
                }

                GameScene.showingResult = true;
                state = 0;
                // Setting recoiling makes takeHit skip damage while the result shows; forcing
                // visible and clearing flicker keeps the sprite drawn.
                recoiling = true;
                visible = true;
                flicker = false;

            }
           }

        }

        // Camara siempre centrada
        if (!GameScene.isCameraLocked()) {
            // Targets the camera so the fighter's centre sits in the middle of a 240×320 view;
            // skipped while the camera is locked.
            GameScene.setCameraTarget(posX - (240 >> 1) + (width >> 1), posY - (320 >> 1) + (height >> 1));
        }
        if (facingRight) {
            LevelAssets.player.setFlip((byte) 0);
        } else {
            LevelAssets.player.setFlip((byte) 1);
        }

        //--------------------------//
        //establecimiento de estados//
        if (state != 15) {
            // (1) WALK
            if (GameCanvas.rightHeld && !inAir && !actionLocked) {
                state = 1;

            }
            if (GameCanvas.leftHeld && !inAir && !actionLocked) {
                state = 1;
            } else if (!GameCanvas.rightHeld && !GameCanvas.leftHeld && !inAir && attackHoldMs < (3 * 75) && state != 13 && state != 16) {
                state = 0;
            }
            if (GameCanvas.rightHeld && GameCanvas.leftHeld) {
                state = 0;

            }
        }
        // Air poses override the ground choice: 7 rising, 8 falling, and 6 whenever the air charge
        // is active.
        if (inAir) {

            //Veo si esta subiendo
            if (verticalSpeed < 0) {
                if (!chargeActive) {
                    state = 7; //SUBIENDO SIN CARGA
                } else {
                    state = 6; //SUBIENDO CON CARGA
                }
            } //Veo si esta cayendo
            else if (!chargeActive) {

                state = 8; //CAE
            } else {
                state = 6; //GOLPEA
            }

            // A combo in progress is dropped in the air and the falling pose forced.
            if (state == 2 || comboStep > 0) {
                GameCanvas.fireHeld = false;
                comboStep = 0;
                state = 8;
            }
        } else {

            // Grounded by flag but already falling faster than gravity, for example just off a
            // ledge before inAir is set, so the falling pose shows.
            if (verticalSpeed > gravity) {
                state = 8;
            }
        }

        // A lock with no combo is a landing or knockdown lock: it shows state 5 while still moving
        // down, otherwise returns to idle unless a charged blow is running.
        if (actionLocked && comboStep == 0) {
            if (verticalSpeed > 1) {
                state = 5;
            } else if (!chargedBlow) {
                state = 0;
                actionLocked = false;
            }
        }

        // Altura reducida en los estados 11, 12 y 16
        if (state != 16 && state != 11 && state != 12) {
            height = 54;
            if (!standing) {
                standing = true;
                // Keeps the feet in place: a crouched box at posY 200 (feet at 227) becomes a
                // standing box at posY 173, with the feet still at 227.
                posY -= 27;
                crouching = false;
            }
        } else {
            height = 27;
            if (!crouching) {
                crouching = true;
                posY += 27;
                standing = false;
            }
        }

        // Acciones determinadas por combo
        if (actionLocked && comboStep == 1 && !chargedBlow) {
            // Combo steps 1–3 map to swing states 2–4 while the attack lock is held; step 1 is
            // skipped during a charged blow.
            state = 2;
        }
        if (actionLocked && comboStep == 2) {
            state = 3;
        }
        if (actionLocked && comboStep == 3) {
            state = 4;
        }

        // comboLocked is public and set from elsewhere; it forces the falling pose until the
        // fighter is grounded.
        if (comboLocked) {
            state = 8;
        }
        if (onGround) {
            comboLocked = false;
        }

        // Si el fighter es golpeado
        if (hurt) {
            // Hurt states: 14 stagger, 5 after a hard landing, 17 knocked up, 9 collapse once
            // exhausted.
            if (!exhausted) {
                if (!bounced) {
                    if (!hardLanding) {
                        state = 14;
                    } else {
                        state = 5;
                    }
                } else {
                    state = 17;
                }
            } else {
                state = 9;
            }

            if (state == 14) {
                hurtTimer += GameCanvas.frameMillis;
                // The stagger ends after 600 ms and returns the fighter to idle.
                if (hurtTimer > 600) {
                    hurt = false;
                    hurtTimer = 0;
                    state = 0;
                }
            } else if (state == 9) {
                // In the exhausted path collapsing is set true. On touching ground the block below
                // turns it into state 10 and defeat, and from then on takeHit ignores further
                // hits.
                actionLocked = true;
                collapsing = true;
                // takeHit turned the fighter to face the hit's source, so sliding against the
                // facing pushes them away from it; shiftX ignores the level edges.
                if (facingRight) {
                    shiftX(-walkSpeed);
                } else {
                    shiftX(walkSpeed);
                }

            } else if (state == 17) {
                // The knock-up slides back each frame like the collapse, but without setting
                // collapsing, so it ends in recovery instead of defeat.
                actionLocked = true;
                if (facingRight) {
                    shiftX(-walkSpeed);
                } else {
                    shiftX(walkSpeed);
                }

            }
            if (collapsing && onGround) {
                hurt = false;
                hurtTimer = 0;
                state = 10; //MUERTE
                // Resets GameScene.startTime at the moment of defeat, as is done when the exit is
                // reached.
                GameScene.startTime = (int) System.currentTimeMillis();
                defeated = true;
                exhausted = false;
            }

            // Al tocar el piso rebotado
            if (bounced && onGround) {
                // The knock-up ends on touching ground and shows the landing state 5.
                bounced = false;
                hurt = false;
                hurtTimer = 0;
                state = 5;
            }
        }
        // Si el fighter cae muy fuerte
        if (verticalSpeed > 25) {
            // Setting recoiling also blocks takeHit's damage branch, which is why each fall-damage
            // path clears it right before calling takeHit.
            recoiling = true;
            if (state == 8) {
                state = 10;
            }

        }

        // ataque especial
        if (specialReady) {
            // The special needs a full bar, no vertical motion and the idle or crouch state;
            // entering it spends all the energy.
            if (GameCanvas.softLeftHeld && verticalSpeed == 0 && (state == 0 || state == 16)) {
                state = 15; // ATAQUE ESPECIAL
                attackCount++;
                energy = 0;
                energyUnits = 0;
                specialReady = false;
                GameCanvas.softLeftHeld = false;
            }

        }

        if (!defeated) {
            // Each state plays the sequence of the same number, except 17, which reuses 9. Only 0,
            // 1, 11 and 12 loop; state 10 has no case here.
            switch (state) {
                case 0:
                    // Idle
                    if (LevelAssets.player.getSequence() != 0) {
                        LevelAssets.player.setSequence(0, true);
                    }
                    break;
                case 1:
                    // Walk
                    if (LevelAssets.player.getSequence() != 1) {
                        LevelAssets.player.setSequence(1, true);
                    }
                    break;
                case 2:
                    // Golpea
                    if (LevelAssets.player.getSequence() != 2) {
                        LevelAssets.player.setSequence(2, false);
                    }
                    if (LevelAssets.player.isFinished()) {
                        // Resetting idleTimer when the swing ends makes the 600 ms combo window
                        // count from the end of the animation.
                        idleTimer = 0;
                        actionLocked = false;
                    }

                    break;
                case 3:
                    // Zarpazo 1
                    if (LevelAssets.player.getSequence() != 3) {
                        LevelAssets.player.setSequence(3, false);
                    }
                    if (LevelAssets.player.isFinished()) {
                        idleTimer = 0;
                        actionLocked = false;

                    }

                    break;
                case 4:
                    // Zarpazo 2
                    if (LevelAssets.player.getSequence() != 4) {
                        LevelAssets.player.setSequence(4, false);
                    }
                    if (LevelAssets.player.isFinished()) {
                        idleTimer = 0;
                        actionLocked = false;

                    }

                    break;
                case 5:
                    if (LevelAssets.player.getSequence() != 5) {
                        LevelAssets.player.setSequence(5, false);
                    }
                    if (LevelAssets.player.isFinished()) {
                        actionLocked = false;
                    }
                    break;
                case 6:
                    if (LevelAssets.player.getSequence() != 6) {
                        LevelAssets.player.setSequence(6, false);
                    }
                    break;
                case 7:
                    // Arriba
                    if (LevelAssets.player.getSequence() != 7) {
                        LevelAssets.player.setSequence(7, false);
                    }
                    break;
                case 8:
                    // Cae
                    if (LevelAssets.player.getSequence() != 8) {
                        LevelAssets.player.setSequence(8, false);
                    }
                    break;
                case 9:
                case 17:
                    if (LevelAssets.player.getSequence() != 9) {
                        LevelAssets.player.setSequence(9, false);
                    }
                    visible = true;
                    break;
                case 11:
                    if (LevelAssets.player.getSequence() != 11) {
                        LevelAssets.player.setSequence(11, true);
                    }
                    break;
                case 12:
                    if (LevelAssets.player.getSequence() != 12) {
                        LevelAssets.player.setSequence(12, true);
                    }
                    break;
                case 13:
                    if (LevelAssets.player.getSequence() != 13) {
                        // These are set only on the frame the sequence switches; the check at the
                        // top of update clears them again once the state leaves 13.
                        LevelAssets.player.setSequence(13, false);
                        actionLocked = true;
                        chargedBlow = true;
                    }

                    if (LevelAssets.player.isFinished()) {
                        //libero los jumps y al state idle
                        state = 0;
                        // The lock is still set, so on the next frame the lock check sees no combo
                        // and no charged blow and returns to idle.
                        resetAttackHold();

                    }
                    break;
                case 14:
                    if (LevelAssets.player.getSequence() != 14) {
                        LevelAssets.player.setSequence(14, false);
                    }
                    break;
                case 15:
                    if (LevelAssets.player.getSequence() != 15) {
                        LevelAssets.player.setSequence(15, false);
                        // Plays sound effect 3 once, on entering the special, after stopping any
                        // current sound.
                        SoundManager.stopSfx();
                        SoundManager.playSfx((byte) 3);
                    }
                    // Until this animation ends, state 15 blocks ground input, the walk and idle
                    // choice, damage in takeHit and energy gain in onHitLanded.
                    if (LevelAssets.player.isFinished()) {
                        state = 0;
                    }
                    break;
                case 16:
                    if (LevelAssets.player.getSequence() != 16) {
                        LevelAssets.player.setSequence(16, false);
                    }
                    break;

            }
        } else {
            // Derrota
            if (LevelAssets.player.getSequence() != 10) {
                LevelAssets.player.setSequence(10, false);
            }
            visible = true;
            blinking = false;
            actionLocked = true;
        }

        // Advances the sprite once per non-hit-stop frame, after the sequence has been chosen.
        LevelAssets.player.update();

        // The pause press is consumed even when no pause is allowed, so it is not replayed later.
        if (GameCanvas.softRightHeld && !defeated && !GameScene.showingResult) {
            if (!defeated && !GameScene.showingResult) {
                GameScene.pauseGame();
            }
            GameCanvas.softRightHeld = false;
        }
    }

    public static void render(Graphics g) {
        try {
            // Passes the box's horizontal centre and its bottom edge, both in screen coordinates
            // after subtracting the camera.
            LevelAssets.player.setPosition(
                    posX + (width >> 1) - GameScene.getCameraX(),
                    posY + height - GameScene.getCameraY());
            // En los estados 7 y 8 el sprite se dibuja mas abajo
            if (state == 7 || state == 8) {
                // The rise and fall poses are drawn lower by height >> 2, which is 13 px when
                // standing.
                LevelAssets.player.setPosition(
                        posX + (width >> 1) - GameScene.getCameraX(),
                        posY + height + (height >> 2)
                        - GameScene.getCameraY());
            }
            // With per-frame rendering, update's visible flag controls the blink. Otherwise render
            // keeps its own flicker flag.
            if (GameCanvas.renderEveryFrame) {
                if (!visible) {
                    return;
                }
                LevelAssets.player.paint(g);
            } else {
                if (!flicker) {
                    LevelAssets.player.paint(g);
                }
                // Outside blinking, flicker is cleared so the next paint always draws.
                if (!blinking) {
                    flicker = false;
                    return;
                }
                // flicker toggles only on even paint counts, so the sprite shows and hides in runs
                // of about two paints.
                flicker = (GameCanvas.paintCount % 2 == 0) ? !flicker : flicker;
            }
        } catch (Exception ignored) {
            System.out.println("ERROR EN MOTION WEELDER");
        }
    }

    private static void moveX(int v) {
        // A hurt fighter cannot be moved by this method; knockback uses shiftX instead.
        if (!hurt) {
            posX += v;
            // Example: posX 30 moving -5 gives 25, which is below width 27, so the step is undone,
            // posX stays 30 and blockedX becomes true.
            blockedX = posX < width || posX > maxX;
            if (blockedX) {
                posX -= v;
            }
        }
    }

    public static void shiftX(int v) {
        // No edge limit or hurt check; used for knockback and collision push-outs.
        posX += v;
    }

    public static void shiftY(int v) {
        posY += v;
    }

    public static void stopVertical(int v) {
        // Zeroes verticalSpeed whatever value v has.
        verticalSpeed = 0;
    }

    public static void setBusy(boolean busy) {
        // Sets the action lock from outside; ground input resumes only once something in update
        // clears it.
        actionLocked = busy;
    }

    public static int getState() {
        return state;
    }

    public static void setPosition(int x, int y) {
        // Raw world coordinates of the box's top-left corner; reset() then moves posY down by 10.
        posX = x;
        posY = y;
    }

    public static int getPosX() {
        return posX;
    }

    public static int getPosY() {
        return posY;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

 
    public static int getWalkSpeed() {
        return walkSpeed;
    }

    public static int getStanceOffset() {
        return stanceOffset;
    }

    public static int getRunSpeed() {
        // Returns the same value as getWalkSpeed.
        return walkSpeed;
    }

    public static int getRiseSpeed() {
        // Positive while rising, negative while falling.
        return -verticalSpeed;
    }

    public static boolean isFacingRight() {
        return facingRight;
    }

    public static int getAnimFrame() {
        // Retorna el frame de animacion actual del fighter
        return LevelAssets.player.getFrame();
    }

    // Nivel de energia
    public static int getEnergyLevel() {
        // The int cast happens before the shift, so the level is the scaled units divided by 1024,
        // rounded down.
        return (int) energyUnits >> 10;
    }

    public static int getStaminaLevel() {

        // Divides the scaled units by 1024, but any remaining units still report at least 1, so a
        // nearly empty bar does not read as empty.
        int computedVal = (int) (staminaUnits >> 10);
        if (computedVal <= 0 && staminaUnits > 0) {
            computedVal = 1;
        }
        return computedVal;
    }

    public static boolean isDefeated() {
        return defeated;
    }

    public static void defeat() {
        // Only sets the flag; the next update clears the direction input, locks actions and plays
        // sequence 10.
        defeated = true;
    }

    public static void freezeWalk() {
        // Anula la velocidad de caminata
        walkSpeed = 0;
    }

    private static void addEnergy(int v) {
        // Example: energy 95 plus 10 gives 105, which is capped at 100 and 100 × scale; update
        // later raises the units to 101 × scale.
        energyUnits += v * GameScene.getBarScale();
        energy += v;
        if (energy > 100) {
            energy = 100;
            energyUnits = 100 * GameScene.getBarScale();
        }
    }

    public static void addStamina(int v) {
        // Siempre suma 30, sin importar el argumento
        stamina += 30;
        // Example: stamina 85 becomes 115 and is capped at 100, with the units set to 100 × scale.
        staminaUnits += 30 * GameScene.getBarScale();
        if (stamina >= 100) {
            stamina = 100;
            staminaUnits = 100 * GameScene.getBarScale();
        }
    }

    /**
     * Aplica daño al personaje.
     */
    public static void takeHit(int dmg, boolean pushRight, boolean heavy, boolean force) {
        // While input is locked the hit is ignored entirely, including the exhaustion check.
        if (GameCanvas.inputLocked) {
            return;
        } else {
            // Hits taken in the air are always treated as heavy. The guards run in order: input
            // lock, ongoing hurt unless forced, collapsing or defeated, then state 15, which takes
            // no damage at all.
            if (inAir) {
                heavy = true;
            }

            if (hurt && !force) {
                return;
            }
            if (collapsing || defeated) {
                return;
            }
            if (state == 15) {
                return;
            }

            // Facing is set against the push direction; knockback in update moves opposite to
            // facing, so the fighter travels toward pushRight.
            if (pushRight) {

                facingRight = false;
            } else {
                facingRight = true;
            }

            // Damage, sound, energy gain and shake apply only outside the recovery window, and
            // this hit starts a new window.
            if (!recoiling) {
                SoundManager.stopSfx();
                SoundManager.playSfx((byte) 4);
                staminaUnits -= (dmg * GameScene.getBarScale());
                stamina -= dmg;
                hurt = true;
                addEnergy(5);
                // Hard landings skip the screen shake.
                if (!hardLanding) {
                    GameScene.startShake(dmg);
                }
                recoiling = true;

                // A heavy hit with stamina left on a standing fighter lifts them 24 px and sets a
                // rise speed of 6, leading to the bounce state 17.
                if (heavy && stamina > 0 && !crouching) {
                    bounced = true;
                    inAir = true;
                    onGround = false;
                    posY -= jumpSpeed << 1;
                    verticalSpeed = -jumpSpeed >> 1;

                }
            }
            // Runs even when recovery blocked the damage. Example: stamina 30 hit for 25 drops to
            // 5, so stamina is zeroed and the fighter is launched 12 px up before collapsing.
            if (stamina <= 10) {
                stamina = 0;
                staminaUnits = 0;
                exhausted = true;

                inAir = true;
                onGround = false;
                posY -= jumpSpeed;
                verticalSpeed = -jumpSpeed >> 1;
            }
        }
    }

    public static boolean isInAir() {
        return inAir;
    }

    public static void resetAttackHold() {
        // Clears the hold timing and the charged-blow flag together so no hold state carries over.
        attackHeld = false;
        chargedBlow = false;
        attackHoldMs = 0;
    }

    // Colision contra plataformas
    public static void landOnPlatform(int px, int py) {
        // px and py are screen coordinates of a 32 px platform tile, so the camera offset is
        // folded into adjY.
        int adjY = height - GameScene.getCameraY();
        // Lands only when falling and the feet crossed the tile top during this frame. Example:
        // feet at screen y 205, py 200, speed 8, so 199 < 205 < 208.
        if (posY + adjY > py - 1
                && posY + adjY < py + verticalSpeed
                && posX + width - GameScene.getCameraX() > px
                && posX - GameScene.getCameraX() < px + 32
                && verticalSpeed > 0) {
            // Steps up one pixel at a time until the feet rest exactly on py, which is 5 px in the
            // example above.
            while (posY + adjY > py) {
                posY--;
            }
            onGround = true;
            // Landing faster than 25 hurts for speed times four, so 26 deals 104. That is above
            // the stamina cap of 100, so takeHit always ends in exhaustion. recoiling is cleared
            // first so the damage branch in takeHit runs, and hardLanding makes the hurt state 5
            // instead of 14.
            if (verticalSpeed > 25) {
                recoiling = false;
                hardLanding = true;
                takeHit(verticalSpeed << 2, !facingRight, false, true);
            }
        }
    }

    public static boolean isRecoiling() {
        return recoiling;
    }

    // Resolucion de colision AABB horizontal/vertical
    public static void collideSide(int tx, int ty) {
        // tx and ty are the screen-space top-left of a 32 px solid tile.
        int screenX = posX - GameScene.getCameraX();
        int screenY = posY - GameScene.getCameraY();
        pushedAside = false;
        // In the crouch, hold and special poses, side resolution is skipped and the fighter simply
        // counts as grounded unless exhausted.
        if (state == 16 || state == 15 || state == 12 || state == 11) {
            if (!exhausted) {
                onGround = true;
            }
        } else {
            // Broad test against the tile, widened by walkSpeed on three sides so contact is
            // caught a step early.
            if (screenX + width > tx - walkSpeed
                    && screenX < tx + 32 + walkSpeed
                    && screenY + height > ty
                    && screenY < ty + 32 + walkSpeed) {

                // Side pushes only apply when the overlap goes deeper than slowSpeed below the
                // tile top, so standing on the tile does not push the fighter off.
                if (screenY + height > ty + slowSpeed
                        && screenY < ty + 32 - slowSpeed + verticalSpeed) {
                    // A box ending left of the tile's middle is pushed left until it clears the
                    // tile by walkSpeed; one starting right of it is pushed right.
                    if (screenX + width < tx + (32 >> 1)) {
                        while (posX - GameScene.getCameraX() + width > tx - walkSpeed) {
                            shiftX(-1);
                            pushedAside = true;
                        }
                        onGround = false;
                        // When resting on an enemy box, the fighter stays grounded after the push.
                        if (overlapping) {
                            onGround = true;
                        }
                    }
                    if (screenX > tx + 32 - (32 >> 1)) {
                        while (posX - GameScene.getCameraX() < tx + 32 + walkSpeed) {
                            shiftX(1);
                            pushedAside = true;
                        }
                        onGround = false;
                        if (overlapping) {
                            onGround = true;
                        }
                    }
                }
                // Head bump: while rising under the tile, the fighter is moved down in 2 px steps
                // below the tile bottom and turned into a slow fall.
                if (inAir && verticalSpeed < 0
                        && screenX + width > tx + walkSpeed
                        && screenX < tx + 32 - walkSpeed
                        && screenY > ty) {
                    while (posY - GameScene.getCameraY() < ty + 32) {
                        shiftY(2);
                        if (verticalSpeed < 0) {
                            verticalSpeed = 1;
                            inAir = false;
                        }
                    }
                }
                // During a combo on the ground, the box is pushed out of the tile in 2 px steps
                // toward the side its centre is on.
                if (comboStep > 0 && onGround) {
                    if (screenX + (width >> 1) < tx + (32 >> 1)) {
                        while (posX + width - GameScene.getCameraX() > tx - 2) {
                            shiftX(-2);
                        }
                    } else {
                        while (posX - GameScene.getCameraX() < tx + 32 + 2) {
                            shiftX(2);
                        }
                    }
                }
            }
            // Landing on the tile top, as in landOnPlatform, but only if this call did not already
            // push the fighter sideways.
            if (screenX + width > tx
                    && screenX < tx + 32
                    && screenY + height > ty - 1
                    && screenY + height < ty + verticalSpeed
                    && !pushedAside) {
                touchingEnemy = true;
                int adjY = height - GameScene.getCameraY();
                while (posY + adjY > ty) {
                    posY--;
                }
                onGround = true;
                // Same fall damage as landOnPlatform.
                if (verticalSpeed > 25) {
                    System.out.println("Muerte con: " + verticalSpeed);
                    recoiling = false;
                    hardLanding = true;
                    takeHit(verticalSpeed << 2, !facingRight, false, true);
                }
            }
            // On level 11, an idle fighter touching a tile is moved right until the tile lies
            // fully to their left.
            if (cornered
                    && posX + width - GameScene.getCameraX() > tx
                    && screenX < tx + 32
                    && screenY < ty + 32
                    && screenY + height > ty
                    && state == 0) {
                while (posX - GameScene.getCameraX() < tx + 32) {
                    posX++;
                }
            }
        }

    }

    /**
     * x, y, w and h are the world-space box of the enemy or solid object; contact needs the feet
     * inside its top within this frame's fall speed.
     */
    public static void collideWithEnemy(int x, int y, int w, int h) {
        if (posX + width > x
                && posX < x + w
                && posY + height > y
                && posY + height < y + h + verticalSpeed) {

            overlapping = true;
            blockedX = true;
            touchingEnemy = true;
            // Moving down or level, the fighter stands on the box: their feet are raised to one
            // pixel below its top.
            if (verticalSpeed >= 0 && posX < x + w && posX + width > x) {
                onGround = true;

                // The feet crossed the top this frame; otherwise the fighter is only lifted if in
                // the air, which also ends the jump.
                if (posY + height > y && posY + height < y + verticalSpeed) {
                    while (posY + height > y + 1) {
                        shiftY(-1);
                    }
                } else if (inAir) {

                    while (posY + height > y + 1) {
                        shiftY(-1);
                        inAir = false;
                    }
                }
                if (verticalSpeed > 25) {
                    recoiling = false;
                    hardLanding = true;
                    // Hard landings on a box also lower the fighter by height >> 2, 13 px when
                    // standing, before the damage is applied.
                    posY += height >> 2;
                    takeHit(verticalSpeed << 2, !facingRight, false, true);
                }
            }
            // Walking into the box's side while on foot lifts the fighter onto its top, and
            // onGround is cleared so the next collision pass lands them again.
            if (GameCanvas.rightHeld && !inAir && posY + height > y + 2 && posY < y + h) {
                onGround = false;

                while (posY + height > y + 1) {
                    shiftY(-1);
                }
            }
            if (GameCanvas.leftHeld && !inAir && posY + height > y + 2 && posY < y + h) {
                onGround = false;
                while (posY + height > y + 1) {
                    shiftY(-1);
                }
            }
            // During a combo, the fighter is pushed in 2 px steps to the side behind their facing
            // until the boxes no longer overlap horizontally.
            if (comboStep > 0 && posY + height > y + 2) {
                if (!facingRight) {
                    while (posX < x + w + 1) {
                        shiftX(2);
                    }
                } else {
                    while (posX + width > x - 1) {
                        shiftX(-2);
                    }
                }
            }
        } else {
            // Within one pixel of the box sides but not on it, onGround is cleared so stepping off
            // its edge becomes a fall.
            if (posX + width > x - 1
                    && posX < x + w + 1
                    && posY + height > y
                    && posY + height < y + h + verticalSpeed) {
                onGround = false;
            }
            overlapping = false;
        }
    }

    public static void onHitLanded(int strength, boolean side, boolean weak) {
        // Example: strength 2 gives 20 energy, or 10 when weak. Nothing is gained during the
        // special state 15.
        if (state != 15) {
            if (!weak) {
                addEnergy(strength * 10);
            } else {
                addEnergy(strength * 5);
            }

            // The recoil step goes against the facing and uses moveX, so the level edges and the
            // hurt state still apply.
            if (facingRight) {
                moveX(-walkSpeed);
                return;
            }
            moveX(walkSpeed);
        }
    }

}
