/*
 * Runs a boss spider that hangs over a stretch of level, attacks the fighter and can only be
 * damaged while its beam is out. Each update call first drives the sprite sequence from action,
 * then lets the remaining health choose a script that steps through moveState routines (patrol,
 * swing, drop attack, beam sweep). Each routine passes through phase 0 (return to the right
 * limit), phase 1 (run), then phase 2 (choose the next routine). Contact and hit tests against
 * Fighter come after the script, and paint draws the beam and the sprite from the same fields.
 */
package unnamed;

import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.LevelAssets;
import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.SoundManager;
import javax.microedition.lcdui.Graphics;

public final class SpiderEnemy extends Combatant {
   private int patrolMidX;
   private int activeRangeX;
   private int activeRangeY;
   private int stepSize;
   private int leftLimit;
   private int baseY;
   private int loweredY;
   private int rightLimit;
   private int patrolPhase = 0;
   private int swingCount = 0;
   /**
    * Step within the current routine: 0 returns to the right limit, 1 runs it, 2 chooses the next
    * moveState.
    */
   private int phase;
   /**
    * Current routine: 0 patrol, 1 swing, 2 drop attack, 3 beam sweep; prevState holds the previous
    * one so scripts can alternate.
    */
   private int moveState;
   private int prevState;
   /**
    * Drop attack step: 0 line up over the fighter, 1 wait then descend, 2 climb back to baseY.
    */
   private int attackSubPhase = 0;
   private int dropDelay;
   /**
    * Millisecond time truncated to int, set when a drop waits and when the spider is defeated.
    */
   private int stateTime;
   private int width;
   private int height;
   private int hitWidth;
   private int attackHeight;
   private boolean flickerToggle = false;
   private String spriteAnimPath;
   private String spriteImagePath;
   /**
    * Selects the sprite sequence of the same number; 2, 4, 6 and 7 play once and then advance in
    * update.
    */
   private int action;
   private int homeX;

   public SpiderEnemy(int id, int x, int y) {
      this.spriteImagePath = "/spider.png";
      this.spriteAnimPath = "/spider.anu";
      this.posX = x;
      this.posY = y;
      this.width = 64;
      this.height = 32;
      this.action = 0;
      this.health = 4;
      // getCenterX() is posX + 16, so patrolMidX ends up at posX - 16. The patrol limits are 224
      // pixels either side of it.
      this.patrolMidX = this.getCenterX() - 32;
      this.leftLimit = this.patrolMidX - 224;
      this.rightLimit = this.patrolMidX + 224;
      this.homeX = this.patrolMidX;
      this.baseY = this.posY;
      this.activeRangeX = 256;
      this.activeRangeY = 160;
      String[] images = new String[]{this.spriteImagePath, "/fx_01.png", "/fx_03.png"};
      this.sprite = new SpriteAnimation(id, images, this.spriteAnimPath, x, y, LevelAssets.actorCount);
      this.sprite.loadImages();
      this.sprite.setSequence(0, true);
      this.stepSize = 3;
      this.dropDelay = 600;
      // loweredY is 96 pixels below baseY; patrol pauses and swings happen at this height.
      this.loweredY = this.baseY + 96;
      this.moveState = 0;
      this.attackHeight = 132;
      // 64 >> 5 gives 2, so the beam contact half-width is 2 << 2 = 8 and the drawn beam is 4
      // pixels wide.
      this.hitWidth = this.width >> 5;
      this.phase = 0;
      this.moveState = 0;
      this.prevState = this.moveState;
   }

   public final void update() {
      this.updateHitShake();
      this.sprite.update();
      // Only active while the player is near the spider's home position
      if (Math.abs(this.homeX - Fighter.getPosX()) < this.activeRangeX
            && Math.abs(this.baseY - (Fighter.getPosY() + Fighter.getHeight())) <= this.activeRangeY) {
         // A sequence is set only when it differs, so an already running one is left as it is. The
         // one-shot sequences chain: 2 goes to 3 once finished, 4 to 5, and 6 back to 0.
         switch(this.action) {
         case 0:
            if (this.sprite.getSequence() != 0) {
               this.sprite.setSequence(0, true);
            }
            break;
         case 1:
            if (this.sprite.getSequence() != 1) {
               this.sprite.setSequence(1, true);
            }
            break;
         case 2:
            if (this.sprite.getSequence() != 2) {
               this.sprite.setSequence(2, false);
            }

            this.moveTowardBaseY();
            if (this.sprite.isFinished()) {
               this.action = 3;
            }
            break;
         case 3:
            if (this.sprite.getSequence() != 3) {
               this.sprite.setSequence(3, true);
            }
            break;
         case 4:
            if (this.sprite.getSequence() != 4) {
               this.sprite.setSequence(4, false);
            }

            if (this.sprite.isFinished()) {
               this.action = 5;
            }
            break;
         case 5:
            if (this.sprite.getSequence() != 5) {
               this.sprite.setSequence(5, true);
            }
            break;
         case 6:
            if (this.sprite.getSequence() != 6) {
               this.sprite.setSequence(6, false);
            }

            if (this.sprite.isFinished()) {
               this.action = 0;
            }
            break;
         case 7:
            if (this.sprite.getSequence() != 7) {
               this.sprite.setSequence(7, false);
            }

            this.moveTowardLoweredY();
            // Once the defeat sequence has finished and time has moved on from stateTime, the
            // scene is told to show the result.
            if (this.sprite.isFinished() && (int)System.currentTimeMillis() - this.stateTime > 0) {
               GameScene.showingResult = true;
            }
         }

         // Actions 6 (hurt) and 7 (defeated) are left alone until their sequences finish, so the
         // script cannot override them.
         if (this.action != 6 && this.action != 7) {
            if (!Fighter.isDefeated()) {
               // The attack pattern depends on the remaining health
               switch(this.health) {
               case 0:
                  this.action = 7;
                  break;
               case 1:
                  switch(this.moveState) {
                  case 0:
                     switch(this.phase) {
                     case 0:
                        // While moving back to the right limit, the leg counter is reset so patrol
                        // starts with its first leg.
                        if (!this.returnToRightLimit()) {
                           this.patrolPhase = 0;
                        } else {
                           this.phase = 1;
                        }
                        break;
                     case 1:
                        this.patrol();
                        break;
                     case 2:
                        this.prevState = this.moveState;
                        this.moveState = 1;
                        this.phase = 0;
                     }
                     break;
                  case 1:
                     switch(this.phase) {
                     case 0:
                        if (!this.returnToRightLimit()) {
                           this.swingCount = 0;
                           this.patrolPhase = 1;
                        } else {
                           this.phase = 1;
                        }
                        break;
                     case 1:
                        this.moveTowardLoweredY();
                        if (this.swingCount < 4) {
                           this.swingStep();
                        } else {
                           this.phase = 2;
                        }
                        break;
                     case 2:
                        this.phase = 0;
                        // prevState tells the two visits to swing apart: coming from patrol goes
                        // on to the drop attack, coming from the drop attack goes on to the beam.
                        if (this.prevState == 2) {
                           this.prevState = this.moveState;
                           this.moveState = 3;
                        } else {
                           this.prevState = this.moveState;
                           this.moveState = 2;
                        }
                     }
                     break;
                  case 2:
                     switch(this.phase) {
                     case 0:
                        if (!this.returnToRightLimit()) {
                           this.swingCount = 0;
                        } else {
                           this.phase = 1;
                        }
                        break;
                     case 1:
                        // Three drops are made per visit; each completed climb back to baseY
                        // counts one.
                        if (this.swingCount < 3) {
                           if (this.moveState != 2) {
                              this.moveState = 2;
                           }

                           switch(this.action) {
                           case 3:
                              // Line up above the player, wait, drop down and climb back up
                              switch(this.attackSubPhase) {
                              case 0:
                                 this.moveTowardBaseY();
                                 if (Math.abs(this.getCenterX() - (Fighter.getPosX() + (Fighter.getWidth() >> 1))) > 12) {
                                    // Moves x toward the fighter's posX with lerp factor 12 until
                                    // the spider's center is within 12 pixels of the fighter's
                                    // center.
                                    this.posX = LevelAssets.lerp(this.posX, Fighter.getPosX(), 12);
                                 } else {
                                    this.attackSubPhase = 1;
                                    this.stateTime = (int)System.currentTimeMillis();
                                 }
                                 break;
                              case 1:
                                 // After lining up, the spider waits dropDelay (600 ms) before it
                                 // starts to descend.
                                 if ((int)System.currentTimeMillis() - this.stateTime > this.dropDelay) {
                                    // This waits for an exact match with loweredY, so it relies on
                                    // lerp landing on the target.
                                    if (this.posY != this.loweredY) {
                                       this.moveTowardLoweredY();
                                    } else {
                                       this.attackSubPhase = 2;
                                    }
                                 }
                                 break;
                              case 2:
                                 if (this.posY != this.baseY) {
                                    this.moveTowardBaseY();
                                 } else {
                                    ++this.swingCount;
                                    this.attackSubPhase = 0;
                                 }
                              }
                              break;
                           default:
                              // returnToRightLimit leaves action 0, so the first call here starts
                              // the one-shot sequence 2, which update then turns into 3.
                              this.action = 2;
                           }
                        } else {
                           this.phase = 2;
                        }
                        break;
                     case 2:
                        this.phase = 0;
                        this.prevState = this.moveState;
                        this.moveState = 1;
                     }
                     break;
                  case 3:
                     switch(this.phase) {
                     case 0:
                        if (!this.returnToRightLimit()) {
                           this.patrolPhase = 1;
                        } else {
                           this.phase = 1;
                        }
                        break;
                     case 1:
                        this.beamSweep();
                        break;
                     case 2:
                        this.phase = 0;
                        this.patrolPhase = 0;
                        this.prevState = this.moveState;
                        this.moveState = 0;
                     }
                  }
                  break;
               case 2:
                  switch(this.moveState) {
                  case 0:
                     switch(this.phase) {
                     case 0:
                        if (!this.returnToRightLimit()) {
                           this.patrolPhase = 0;
                        } else {
                           this.phase = 1;
                        }
                        break;
                     case 1:
                        this.patrol();
                        break;
                     case 2:
                        // After a hit prevState is -1, so this script goes to swing first; the
                        // next time through patrol it goes to the beam.
                        if (this.prevState == 1) {
                           this.prevState = this.moveState;
                           this.moveState = 3;
                        } else {
                           this.prevState = this.moveState;
                           this.moveState = 1;
                        }

                        this.phase = 0;
                     }
                     break;
                  case 1:
                     switch(this.phase) {
                     case 0:
                        if (!this.returnToRightLimit()) {
                           this.swingCount = 0;
                           this.patrolPhase = 1;
                        } else {
                           this.phase = 1;
                        }
                        break;
                     case 1:
                        this.moveTowardLoweredY();
                        if (this.swingCount < 4) {
                           this.swingStep();
                        } else {
                           this.phase = 2;
                        }
                        break;
                     case 2:
                        this.phase = 0;
                        this.prevState = this.moveState;
                        this.moveState = 0;
                     }
                     break;
                  case 3:
                     switch(this.phase) {
                     case 0:
                        if (!this.returnToRightLimit()) {
                           this.patrolPhase = 1;
                        } else {
                           this.phase = 1;
                        }
                        break;
                     case 1:
                        this.beamSweep();
                        break;
                     case 2:
                        this.phase = 0;
                        this.patrolPhase = 0;
                        this.prevState = this.moveState;
                        this.moveState = 0;
                     }
                  }
                  break;
               case 3:
                  switch(this.moveState) {
                  case 0:
                     switch(this.phase) {
                     case 0:
                        if (!this.returnToRightLimit()) {
                           this.patrolPhase = 0;
                        } else {
                           this.phase = 1;
                        }
                        break;
                     case 1:
                        this.patrol();
                        break;
                     case 2:
                        this.prevState = this.moveState;
                        this.moveState = 1;
                        this.phase = 0;
                     }
                     break;
                  case 1:
                     switch(this.phase) {
                     case 0:
                        if (!this.returnToRightLimit()) {
                           this.swingCount = 0;
                           this.patrolPhase = 1;
                        } else {
                           this.phase = 1;
                        }
                        break;
                     case 1:
                        this.moveTowardLoweredY();
                        if (this.swingCount < 4) {
                           this.swingStep();
                        } else {
                           this.phase = 2;
                        }
                        break;
                     case 2:
                        this.phase = 0;
                        this.prevState = this.moveState;
                        this.moveState = 3;
                     }
                     break;
                  case 3:
                     switch(this.phase) {
                     case 0:
                        if (!this.returnToRightLimit()) {
                           this.patrolPhase = 1;
                        } else {
                           this.phase = 1;
                        }
                        break;
                     case 1:
                        this.beamSweep();
                        break;
                     case 2:
                        this.phase = 0;
                        this.patrolPhase = 0;
                        this.prevState = this.moveState;
                        this.moveState = 0;
                     }
                  }
                  break;
               case 4:
                  switch(this.moveState) {
                  case 0:
                     switch(this.phase) {
                     case 0:
                        if (!this.returnToRightLimit()) {
                           this.patrolPhase = 0;
                        } else {
                           this.phase = 1;
                        }
                        break;
                     case 1:
                        this.patrol();
                        break;
                     case 2:
                        this.prevState = this.moveState;
                        this.moveState = 3;
                        this.phase = 0;
                     }
                     break;
                  case 3:
                     switch(this.phase) {
                     case 0:
                        if (!this.returnToRightLimit()) {
                           this.patrolPhase = 1;
                        } else {
                           this.phase = 1;
                        }
                        break;
                     case 1:
                        this.beamSweep();
                        break;
                     case 2:
                        this.phase = 0;
                        this.prevState = this.moveState;
                        this.moveState = 0;
                     }
                  }
               }
            } else if (this.sprite.getSequence() != 0) {
               this.sprite.setSequence(0, true);
            }
         }

         // Contact area depends on the current action
         boolean touching;
         // With the beam out the contact strip is narrow and tall: |dx| <= 8 and |dy| < 132.
         // During the drop it is |dx| < 32 and |dy| < 32; otherwise |dx| < 48 and |dy| < 24.
         if (this.action == 5) {
            touching = Math.abs(this.getCenterX() - (Fighter.getPosX() + (Fighter.getWidth() >> 1))) <= this.hitWidth << 2
                  && Math.abs(this.posY - (Fighter.getPosY() + (Fighter.getHeight() >> 1))) < this.attackHeight;
         } else if (this.action == 3) {
            touching = Math.abs(this.getCenterX() - (Fighter.getPosX() + (Fighter.getWidth() >> 1))) < this.width >> 1
                  && Math.abs(this.posY - (Fighter.getPosY() + (Fighter.getHeight() >> 1))) < this.height;
         } else {
            touching = Math.abs(this.getCenterX() - (Fighter.getPosX() + (Fighter.getWidth() >> 1))) < (this.width >> 1) + (this.width >> 2)
                  && Math.abs(this.posY - (Fighter.getPosY() + (Fighter.getHeight() >> 1))) < (this.height >> 1) + (this.height >> 2);
         }

         if (touching && this.action != 6 && this.action != 7) {
            Fighter.takeHit(18, Fighter.isFacingRight(), true, false);
         }

         // The spider can only be hurt by the player's attack while its beam is out
         if (this.lastHitCount < Fighter.attackCount && this.action == 5 && Math.abs(this.getCenterX() - (Fighter.getPosX() + (Fighter.getWidth() >> 1))) < (this.width >> 1) + (this.width >> 2) && Math.abs(this.posY - (Fighter.getPosY() + (Fighter.getHeight() >> 1))) < (this.height >> 1) + this.height && Fighter.getState() == 6) {
            // A landed hit restarts the script from patrol, with prevState -1 so no earlier
            // routine affects the next choice.
            this.moveState = 0;
            this.prevState = -1;
            this.phase = 0;
            SoundManager.stopSfx();
            SoundManager.playSfx((byte)2);
            --this.health;
            Fighter.onHitLanded(1, true, true);
            GameScene.startShake(35);
            // Starting at 4 health, the fourth landed hit reaches 0 and triggers the defeat action
            // instead of the hurt action.
            if (this.health > 0) {
               this.action = 6;
            } else {
               this.defeated = true;
               this.stateTime = (int)System.currentTimeMillis();
               GameScene.startTime = (int)System.currentTimeMillis();
               this.action = 7;
            }

            this.registerHit(1);
         }
      } else if (this.sprite.getSequence() != 0) {
         this.sprite.setSequence(0, true);
      }

      // Keeps the fighter at x 1088 or less by shifting it back one pixel at a time, whether or
      // not the spider is active.
      while(Fighter.getPosX() > 1088) {
         Fighter.shiftX(-1);
      }

   }

   /**
    * Runs three legs: left to patrolMidX, on to leftLimit, then right to rightLimit. At each turn it
    * stops until posY equals loweredY. Finishing the last leg sets phase 2 for the caller.
    */
   private void patrol() {
      // Each call sets action 1 and keeps moveState at 0 even if the caller's value differed.
      this.action = 1;
      if (this.moveState != 0) {
         this.moveState = 0;
      }

      switch(this.patrolPhase) {
      case 0:
         if (this.getCenterX() > this.patrolMidX) {
            this.moveTowardBaseY();
            this.posX -= this.stepSize;
         } else {
            this.moveTowardLoweredY();
            if (this.posY == this.loweredY) {
               this.patrolPhase = 1;
            }
         }
         break;
      case 1:
         if (this.getCenterX() > this.leftLimit) {
            this.moveTowardBaseY();
            this.posX -= this.stepSize;
         } else {
            this.moveTowardLoweredY();
            if (this.posY == this.loweredY) {
               this.patrolPhase = 2;
            }
         }
         break;
      case 2:
         if (this.getCenterX() < this.rightLimit) {
            this.moveTowardBaseY();
            this.posX += this.stepSize;
         } else {
            this.moveTowardLoweredY();
            if (this.posY == this.loweredY) {
               this.patrolPhase = 0;
               this.phase = 2;
            }
         }
      }

   }

   /**
    * Moves stepSize (3) pixels per call between leftLimit and rightLimit, counting one swing on
    * each arrival at a limit, so the callers' limit of 4 means two round trips. The left leg
    * checks again after moving so the count happens on the same call that reaches the limit.
    */
   private void swingStep() {
      this.action = 1;
      if (this.moveState != 1) {
         this.moveState = 1;
      }

      switch(this.patrolPhase) {
      case 1:
         if (this.getCenterX() > this.leftLimit) {
            this.posX -= this.stepSize;
         }

         if (this.getCenterX() <= this.leftLimit) {
            this.patrolPhase = 2;
            ++this.swingCount;
         }
         break;
      case 2:
         if (this.getCenterX() < this.rightLimit) {
            this.posX += this.stepSize;
         } else {
            ++this.swingCount;
            this.patrolPhase = 1;
         }
      }

   }

   /**
    * In leg 1, the first call finds action not 5 and sets 4; update turns 4 into 5 when that
    * sequence ends. While action is 5 it creeps left by stepSize / 3 (1 pixel), or 1 if that
    * division gives 0, and sets phase 2 on reaching leftLimit.
    */
   private void beamSweep() {
      if (this.moveState != 3) {
         this.moveState = 3;
      }

      switch(this.patrolPhase) {
      case 1:
         switch(this.action) {
         case 5:
            if (this.getCenterX() > this.leftLimit) {
               if (this.stepSize / 3 > 0) {
                  this.posX -= this.stepSize / 3;
               } else {
                  --this.posX;
               }
            }

            if (this.getCenterX() <= this.leftLimit) {
               this.phase = 2;
            }
            break;
         default:
            this.action = 4;
         }

         return;
      case 2:
         if (this.getCenterX() < this.rightLimit) {
            this.posX += this.stepSize;
         } else {
            this.patrolPhase = 1;
         }
      }

   }

   public final void paint(Graphics graphics) {
      if (this.action == 5) {
         graphics.setColor(255, 0, 0);
         // hitWidth / 3 is 0 in integer arithmetic, so the red beam starts 2 pixels left of
         // center, is 4 wide and 132 tall, downward from posY.
         int beamX = this.getCenterX() + this.hitWidth / 3 - this.hitWidth - GameScene.getCameraX();
         graphics.fillRect(beamX, this.posY - GameScene.getCameraY(), this.hitWidth << 1, this.attackHeight);
         // The lighter inner strip is drawn on every other paint call, giving the beam its
         // flicker.
         if (this.flickerToggle) {
            graphics.setColor(255, 200, 200);
            int coreX = this.getCenterX() - GameScene.getCameraX();
            graphics.fillRect(coreX, this.posY - GameScene.getCameraY(), this.hitWidth >> 1, this.attackHeight);
            this.flickerToggle = false;
         } else {
            this.flickerToggle = true;
         }
      }

      // The +16 and +32 offsets place the sprite relative to posX/posY. shakeOffset shifts it
      // horizontally only.
      this.sprite.setPosition(this.posX + 16 - GameScene.getCameraX() + this.shakeOffset, this.posY + 32 - GameScene.getCameraY());
      this.sprite.paint(graphics);
   }

   /**
    * Done only when posX and posY equal rightLimit and baseY exactly. Every call sets action 0, so
    * each routine starts from idle after this step.
    */
   private boolean returnToRightLimit() {
      this.action = 0;
      if (this.posX == this.rightLimit && this.posY == this.baseY) {
         return true;
      } else {
         this.posX = LevelAssets.lerp(this.posX, this.rightLimit, 9);
         this.moveTowardBaseY();
         return false;
      }
   }

   public final void release() {
      try {
         // If either sprite call throws, the exception is ignored and sprite is not set to null.
         this.sprite.clearPool();
         this.sprite.unloadData();
         this.sprite = null;
      } catch (Exception e) {
      }
   }

   /**
    * patrol, swingStep and beamSweep compare this center with the limits, while returnToRightLimit
    * compares posX itself, so the resting spot is 16 pixels left of where rightward legs turn.
    */
   private int getCenterX() {
      return this.posX + 16;
   }

   /**
    * The lerp factors are swapped during the drop attack (action 3) compared with
    * moveTowardLoweredY.
    */
   private void moveTowardBaseY() {
      if (this.action == 3) {
         this.posY = LevelAssets.lerp(this.posY, this.baseY, 10);
      } else {
         this.posY = LevelAssets.lerp(this.posY, this.baseY, 16);
      }

   }

   /**
    * Uses lerp factor 16 during the drop (action 3) and 10 otherwise.
    */
   private void moveTowardLoweredY() {
      if (this.action == 3) {
         this.posY = LevelAssets.lerp(this.posY, this.loweredY, 16);
      } else {
         this.posY = LevelAssets.lerp(this.posY, this.loweredY, 10);
      }

   }
}
