/*
 * Runs one enemy fighter: each update turns it toward the player, steps a timed state machine,
 * checks the player's moves for hits on it, and then plays the sprite sequence whose number equals
 * the current state. It waits in state 0, walks in state 1 once the player is inside an arena box
 * around its spawn point, and swings in state 4 when the player is in reach. After a miss it can
 * be damaged in state 2 for a recovery window, with state 3 as the hit reaction and state 6
 * leading back to waiting. Defeat moves it to state 5, whose finished sequence sets
 * GameScene.showingResult. paint only draws, so update must run first each frame, and release must
 * come last.
 */
package unnamed;

import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.LevelAssets;
import com.renrolia.finalkombat2.SoundManager;
import javax.microedition.lcdui.Graphics;

public final class Boss extends Combatant {

   /**
    * Damage passed to Fighter.takeHit when the swing connects.
    */
   private int attackPower;
   /**
    * Reach box: isPlayerInRange accepts a centre distance under three quarters of each, so 96 and
    * 48 give 72 px across and 36 px up or down.
    */
   private int rangeWidth;
   private int rangeHeight;
   /**
    * Spawn point taken in the constructor; the arena bounds are fixed from it and do not follow
    * later movement.
    */
   private int spawnX;
   private int spawnY;
   /**
    * Arena box tested against the fighter's left edge and feet; see isPlayerInArena.
    */
   private int arenaMinX;
   private int arenaMaxX;
   private int arenaMinY;
   private int arenaMaxY;
   private boolean facingRight;
   private int moveSpeed;
   /**
    * Also the sprite sequence index: the last switch in update plays the sequence with the same
    * number.
    */
   private int state = 0;
   /**
    * Set when the current swing has hit, so one swing deals damage at most once even though frame
    * 3 lasts several updates.
    */
   private boolean attackLanded = false;
   /**
    * Milliseconds that must pass since stateTime before leaving state 0 and before swinging in
    * state 1.
    */
   private int cooldown;
   /**
    * Time stamp in milliseconds cut to int; differences stay right across the int wrap because the
    * subtraction wraps too, as long as the gap is under about 24 days.
    */
   private int stateTime;
   /**
    * recoveryWindow and recoveryStart bound the state-2 window in which the boss can be damaged;
    * delayRecovery moves the start.
    */
   private int recoveryWindow;
   private int recoveryStart;
   private String spritePath = "/littleBad.png";
   private String animationPath = "/littleBad.anu";


   public Boss(int id, int x, int y) {
      this.health = 60;
      this.attackPower = 25;
      this.rangeWidth = 96;
      this.rangeHeight = 48;
      this.facingRight = true;
      this.moveSpeed = 1;
      this.cooldown = 2000;
      this.state = 0;
      this.posX = x;
      this.posY = y;
      // The sheet list holds the boss image plus two effect sheets, and the images are loaded
      // before the first setSequence.
      this.sprite = new SpriteAnimation(id, new String[]{this.spritePath, "/fx_01.png", "/fx_03.png"}, this.animationPath, x, y, LevelAssets.actorCount);
      this.sprite.loadImages();
      this.recoveryWindow = 4000;
      this.sprite.setSequence(this.state, true);
      this.stateTime = (int)System.currentTimeMillis();
      this.spawnX = this.posX;
      this.spawnY = this.posY;
      // Example: spawn (1000, 500) gives x 648..1096 and feet y 372..540, a box reaching much
      // further left than right.
      this.arenaMinX = this.spawnX - 352;
      this.arenaMaxX = this.spawnX + 96;
      this.arenaMinY = this.spawnY - 128;
      this.arenaMaxY = this.spawnY + 32 + 8;
   }

   public final void update() {
      this.sprite.update();
      // Turning happens only while waiting or walking, so a swing or hit reaction keeps its
      // direction; flip 0 faces right and flip 1 faces left.
      if((this.state == 0 || this.state == 1) && this.state != 2 && this.state != 3 && this.state != 5) {
         if(Fighter.getPosX() > this.posX && !this.facingRight) {
            this.sprite.setFlip((byte)0);
            this.facingRight = true;
         } else if(Fighter.getPosX() < this.posX && this.facingRight) {
            this.sprite.setFlip((byte)1);
            this.facingRight = false;
         }
      }

      // While the fighter is defeated no transitions happen and the idle sequence is requested.
      if(!Fighter.isDefeated()) {
         switch(this.state) {
         case 0:
            // Waiting ends only once the cooldown is over and the fighter is inside the arena.
            if((int)System.currentTimeMillis() - this.stateTime > this.cooldown && this.isPlayerInArena()) {
               this.state = 1;
            }
            break;
         case 1:
            // Walking is one pixel per update along facingRight, which the turning step keeps
            // pointed at the fighter; leaving the arena drops back to 0 without restamping
            // stateTime, so a return can restart the walk at once.
            if(!this.isPlayerInRange()) {
               if(this.isPlayerInArena()) {
                  if(this.facingRight) {
                     this.posX += this.moveSpeed;
                  } else {
                     this.posX -= this.moveSpeed;
                  }
               } else {
                  this.state = 0;
               }
            } else if((int)System.currentTimeMillis() - this.stateTime > this.cooldown) {
               this.state = 4;
               this.stateTime = (int)System.currentTimeMillis();
            }
            break;
         case 2:
            if(this.sprite.getSequence() != 2) {
               this.sprite.setSequence(2, true);
            }

            // recoveryStart is set when a missed attack enters 2, and state 3 returns here without
            // resetting it, so hits don't lengthen the 4000 ms window.
            if((int)System.currentTimeMillis() - this.recoveryStart > this.recoveryWindow) {
               this.state = 6;
               this.stateTime = (int)System.currentTimeMillis();
            }
            break;
         case 3:
            if(this.sprite.isFinished()) {
               this.state = 2;
            }
            break;
         case 4:
            // A swing that hit goes straight to state 6, skipping the damage window; only a miss
            // opens it and stamps recoveryStart.
            if(this.sprite.isFinished()) {
               if(this.attackLanded) {
                  this.state = 6;
               } else {
                  this.state = 2;
                  this.recoveryStart = (int)System.currentTimeMillis();
               }
            } else if(this.sprite.getFrame() == 3) {
               if(this.isPlayerInRange() && !this.attackLanded) {
                  if(this.facingRight && Fighter.getPosX() + (Fighter.getWidth() >> 1) > this.posX + 8 * 2) {
                     Fighter.takeHit(this.attackPower, this.facingRight, true, false);
                     this.attackLanded = true;
                  } else if(!this.facingRight && Fighter.getPosX() + (Fighter.getWidth() >> 1) < this.posX + 8 * 2) {
                     Fighter.takeHit(this.attackPower, this.facingRight, true, false);
                     this.attackLanded = true;
                  }
               }

               SoundManager.stopSfx();
               SoundManager.playSfx((byte)2);
               GameScene.startShake(20);
            }

            this.stateTime = (int)System.currentTimeMillis();
            break;
         case 6:
            if(this.sprite.isFinished()) {
               this.state = 0;
               this.stateTime = (int)System.currentTimeMillis();
               // attackLanded is cleared only here, once the whole cycle has finished.
               this.attackLanded = false;
            }
            break;
         default:
            break;
         }
      } else if(this.sprite.getSequence() != 0) {
         this.sprite.setSequence(0, true);
      }

      hitCheck: {
         // The boss is only hurt in state 2, with the fighter's centre under 96 px across from
         // x+16 and under 36 px vertically; fighter states 2, 3 and 4 on frame 1 deal 1, state 6
         // deals 2, and state 13 on frame 2 deals 3.
         if(this.state == 2 && Math.abs(this.posX + 8 * 2 - (Fighter.getPosX() + (Fighter.getWidth() >> 1))) < 96 && Math.abs(this.posY - (Fighter.getPosY() + (Fighter.getHeight() >> 1))) < (this.rangeHeight >> 1) + (this.rangeHeight >> 2)) {
            // The fighter must have isFacingRight false when its centre is right of x+16 and true
            // when left of it, whichever way the boss faces. The first matching move breaks out,
            // so only one damage value applies per update.
            if(this.facingRight) {
               if(Fighter.getPosX() + (Fighter.getWidth() >> 1) > this.posX + 8 * 2) {
                  if(!Fighter.isFacingRight()) {
                     if((Fighter.getState() == 2 || Fighter.getState() == 3 || Fighter.getState() == 4) && Fighter.getAnimFrame() == 1) {
                        this.takeDamage(1);
                        break hitCheck;
                     }

                     if(Fighter.getState() == 6) {
                        this.takeDamage(2);
                        break hitCheck;
                     }

                     if(Fighter.getState() == 13) {
                        if(Fighter.getAnimFrame() == 2) {
                           this.takeDamage(3);
                        }

                        break hitCheck;
                     }
                  }
               } else if(Fighter.isFacingRight()) {
                  if((Fighter.getState() == 2 || Fighter.getState() == 3 || Fighter.getState() == 4) && Fighter.getAnimFrame() == 1) {
                     this.takeDamage(1);
                     break hitCheck;
                  }

                  if(Fighter.getState() == 6) {
                     this.takeDamage(2);
                     break hitCheck;
                  }

                  if(Fighter.getState() == 13) {
                     if(Fighter.getAnimFrame() == 2) {
                        this.takeDamage(3);
                     }

                     break hitCheck;
                  }
               }
            } else if(Fighter.getPosX() + (Fighter.getWidth() >> 1) < this.posX + 8 * 2) {
               if(Fighter.isFacingRight()) {
                  if((Fighter.getState() == 2 || Fighter.getState() == 3 || Fighter.getState() == 4) && Fighter.getAnimFrame() == 1) {
                     this.takeDamage(1);
                     break hitCheck;
                  }

                  if(Fighter.getState() == 6) {
                     this.takeDamage(2);
                     break hitCheck;
                  }

                  if(Fighter.getState() == 13) {
                     if(Fighter.getAnimFrame() == 2) {
                        this.takeDamage(3);
                     }

                     break hitCheck;
                  }
               }
            } else if(!Fighter.isFacingRight()) {
               if((Fighter.getState() == 2 || Fighter.getState() == 3 || Fighter.getState() == 4) && Fighter.getAnimFrame() == 1) {
                  this.takeDamage(1);
                  break hitCheck;
               }

               if(Fighter.getState() == 6) {
                  this.takeDamage(2);
                  break hitCheck;
               }

               if(Fighter.getState() == 13) {
                  if(Fighter.getAnimFrame() == 2) {
                     this.takeDamage(3);
                  }

                  break hitCheck;
               }
            }
         }

         // Reached only when no move above matched, since each break leaves the whole block.
         // Fighter state 15 hurts at any distance on frames 17 to 24 if the fighter faces the
         // boss's centre. takeDamage switches to state 3, so no further hit lands until the hit
         // sequence ends and case 3 returns to 2.
         if(Fighter.getState() == 15 && this.state == 2) {
            if(this.posX + 8 * 2 > Fighter.getPosX() + (Fighter.getWidth() >> 1)) {
               if(Fighter.isFacingRight() && Fighter.getAnimFrame() > 16 && Fighter.getAnimFrame() < 25) {
                  this.takeDamage(2);
               }
            } else if(!Fighter.isFacingRight() && Fighter.getAnimFrame() > 16 && Fighter.getAnimFrame() < 25) {
               this.takeDamage(2);
            }
         }
      }

      // Sequences 0 to 2 loop, while 3 to 6 play once so sprite.isFinished can end the states
      // above.
      switch(this.state) {
      case 0:
         if(this.sprite.getSequence() != 0) {
            this.sprite.setSequence(0, true);
         }
         break;
      case 1:
         if(this.sprite.getSequence() != 1) {
            this.sprite.setSequence(1, true);
         }
         break;
      case 2:
         if(this.sprite.getSequence() != 2) {
            this.sprite.setSequence(2, true);
         }
         break;
      case 3:
         if(this.sprite.getSequence() != 3) {
            this.sprite.setSequence(3, false);
         }
         break;
      case 4:
         if(this.sprite.getSequence() != 4) {
            this.sprite.setSequence(4, false);
         }
         break;
      case 5:
         if(this.sprite.getSequence() != 5) {
            this.sprite.setSequence(5, false);
         }

         // The time test only needs the clock to have moved past the defeat stamp.
         if(this.sprite.isFinished() && (int)System.currentTimeMillis() - this.stateTime > 0) {
            GameScene.showingResult = true;
         }
         break;
      case 6:
         if(this.sprite.getSequence() != 6) {
            this.sprite.setSequence(6, false);
         }
      }

   }

   public final void paint(Graphics graphics) {
      // Anchors the sprite 16 px right of and 32 px below posX,posY in screen space; shakeOffset
      // shifts x only.
      this.sprite.setPosition(this.posX + 8 * 2 - GameScene.getCameraX() + this.shakeOffset, this.posY + 8 * 4 - GameScene.getCameraY());
      this.sprite.paint(graphics);
   }

   /**
    * Every hit plays the sound and reports to Fighter, even when health is already 0. Example:
    * health 2 taking 3 drops to -1, is clamped to 0, and defeat sets state 5 and stamps both
    * stateTime and GameScene.startTime. A surviving hit leaves state 3. Shake strength is ten
    * times the damage.
    */
   private void takeDamage(int damage) {
      SoundManager.stopSfx();
      SoundManager.playSfx((byte)4);
      Fighter.onHitLanded(damage, true, true);
      if(this.health > 0) {
         this.health -= damage;
         this.state = 3;
      }

      if(this.health <= 0) {
         this.defeated = true;
         this.health = 0;
         this.state = 5;
         this.stateTime = (int)System.currentTimeMillis();
         GameScene.startTime = (int)System.currentTimeMillis();
      }

      GameScene.startShake(damage * 10);
   }

   private boolean isPlayerInRange() {
      // Centre-to-centre test: the boss centre is posX+16 and posY, the fighter's is its position
      // plus half its size. Example: a boss at x 100 reaches fighter centres from 45 to 187.
      return Math.abs(this.posX + 8 * 2 - (Fighter.getPosX() + (Fighter.getWidth() >> 1))) < (this.rangeWidth >> 1) + (this.rangeWidth >> 2) && Math.abs(this.posY - (Fighter.getPosY() + (Fighter.getHeight() >> 1))) < (this.rangeHeight >> 1) + (this.rangeHeight >> 2);
   }

   /**
    * Frees the sprite's pooled and loaded data and drops it; update and paint dereference sprite,
    * so neither may run afterwards. Exceptions during cleanup are ignored.
    */
   public final void release() {
      try {
         this.sprite.clearPool();
         this.sprite.unloadData();
         this.sprite = null;
      } catch (Exception e) {
      }

   }

   private boolean isPlayerInArena() {
      // Both bounds are inclusive; x uses the fighter's left edge and y its feet, posY plus
      // height.
      return Fighter.getPosX() >= this.arenaMinX && Fighter.getPosX() <= this.arenaMaxX && Fighter.getPosY() + Fighter.getHeight() >= this.arenaMinY && Fighter.getPosY() + Fighter.getHeight() <= this.arenaMaxY;
   }

   /**
    * Moves the damage window's start later: with the 4000 ms window, a call with 1000 keeps the
    * boss open for 5000 ms after its miss. The next miss restamps recoveryStart and drops the
    * shift.
    */
   public final void delayRecovery(int amount) {
      this.recoveryStart += amount;
   }
}
