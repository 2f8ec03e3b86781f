/*
 * Floor mine driven by the fighter's distance: update arms it when the fighter comes near,
 * triggers it when the fighter stands over it, and makes it explode after the fighter has stayed
 * for a hold time. paint draws its current look and also advances the explosion. The first
 * explosion frame plays a sound and damages a fighter close enough, and the fourth ends the mine,
 * after which isInRange and checkInRange report false. Both sprites are shared LevelAssets
 * objects, repositioned before each draw.
 */
package unnamed;

import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.LevelAssets;
import com.renrolia.finalkombat2.SoundManager;
import javax.microedition.lcdui.Graphics;

public final class Trap {

   private int x;
   private int y;
   private int width;
   private int height;
   /**
    * Cached result of checkInRange, read back by isInRange.
    */
   private boolean inRange;
   /**
    * Start of the current trigger; holdTime ms later the mine explodes.
    */
   private int hitTime;
   /**
    * Toggles between 0 and 1 on each paint while triggered, making the mine blink at the paint
    * rate.
    */
   private int frame;
   /**
    * rangeX and rangeY, 64 px, bound the near zone; minDistX and minDistY, 32 px, mark its inner
    * edge, inside which the trigger fires.
    */
   private int rangeX;
   private int rangeY;
   private int minDistX;
   private int minDistY;
   private int holdTime;
   /**
    * Explosion frame, advanced once per paint in state 3.
    */
   private int animFrame;
   private int spriteHeight;
   private boolean alive = true;
   // 0 idle, 1 player near, 2 triggered, 3 exploding
   private int state;


   public Trap(int x, int y) {
      this.animFrame = 0;
      this.frame = 0;
      this.state = 0;
      this.width = LevelAssets.mineSprite.getWidth();
      this.height = LevelAssets.mineSprite.getHeight();
      // Centres the mine in a 32 px wide cell and rests its bottom on the cell's bottom edge; for
      // example width 20 at x 100 gives x 106.
      this.x = x + 16 - (this.width >> 1);
      this.y = y + 32 - this.height;
      this.hitTime = (int)System.currentTimeMillis();
      this.rangeX = 128 * 4 / 8;
      this.rangeY = 128 * 4 / 8;
      this.minDistX = this.rangeX / 2;
      this.minDistY = this.rangeY / 2;
      this.holdTime = 1000;
      LevelAssets.explosionSprite.getWidth();
      this.spriteHeight = LevelAssets.explosionSprite.getHeight();
   }

   public final void update() {
      // Near: 32 < |dx| < 64 and 32 < |dy| <= 64, measured from the mine's top-left to the
      // fighter's position.
      if(this.state != 3 && Math.abs(Fighter.getPosX() - this.x) < this.rangeX && Math.abs(Fighter.getPosX() - this.x) > this.minDistX && Math.abs(Fighter.getPosY() - this.y) <= this.rangeY && Math.abs(Fighter.getPosY() - this.y) > this.minDistY) {
         this.state = 1;
      } else if(this.state != 2 && this.state != 3 && Math.abs(Fighter.getPosX() - this.x) < this.minDistX && Math.abs(Fighter.getPosY() - this.y) <= this.rangeY) {
         this.state = 2;
         this.hitTime = (int)System.currentTimeMillis();
      } else if(this.state != 3 && (Math.abs(Fighter.getPosX() - this.x) > this.minDistX || Math.abs(Fighter.getPosY() + Fighter.getHeight() - this.y) > this.height)) {
         this.state = 0;
      }

      // Example: triggered at t and still triggered at t+1001 ms, it becomes 3, which no branch
      // above ever leaves.
      if(this.state == 2 && (int)System.currentTimeMillis() - this.hitTime > this.holdTime) {
         this.state = 3;
      }

   }

   public final void paint(Graphics graphics) {
      switch(this.state) {
      case 0:
         LevelAssets.mineSprite.setPosition(this.x - GameScene.getCameraX(), this.y + 4 - GameScene.getCameraY());
         LevelAssets.mineSprite.setFrame(1);
         LevelAssets.mineSprite.paint(graphics);
         return;
      case 1:
         LevelAssets.mineSprite.setPosition(this.x - GameScene.getCameraX(), this.y + 4 - GameScene.getCameraY());
         LevelAssets.mineSprite.setFrame(0);
         LevelAssets.mineSprite.paint(graphics);
         return;
      case 2:
         LevelAssets.mineSprite.setPosition(this.x - GameScene.getCameraX(), this.y + 4 - GameScene.getCameraY());
         switch(this.frame) {
         case 0:
            this.frame = 1;
            break;
         case 1:
            this.frame = 0;
         }

         LevelAssets.mineSprite.setFrame(this.frame);
         LevelAssets.mineSprite.paint(graphics);
         return;
      case 3:
         // The explosion is drawn one mine width left of the mine and centred vertically on its
         // top edge.
         LevelAssets.explosionSprite.setPosition(this.x - this.width - GameScene.getCameraX(), this.y - (this.spriteHeight >> 1) - GameScene.getCameraY());
         LevelAssets.explosionSprite.setFrame(this.animFrame);
         LevelAssets.explosionSprite.paint(graphics);
         switch(this.animFrame) {
         // Only frame 0 does damage, so a blast hits at most once: 20 points when the fighter is
         // within twice its width and height of the mine's corner, with the direction flag true
         // when the mine's centre is left of the fighter's.
         case 0:
            SoundManager.stopSfx();
            SoundManager.playSfx((byte)2);
            this.animFrame = 1;
            int damage = 20;
            if(Math.abs(this.x - Fighter.getPosX()) < Fighter.getWidth() << 1 && Math.abs(this.y - Fighter.getPosY()) < Fighter.getHeight() << 1) {
               Fighter.takeHit(damage, this.x + (this.width >> 1) < Fighter.getPosX() + (Fighter.getWidth() >> 1), true, false);
               GameScene.startShake(damage);
            }
            return;
         case 1:
            this.animFrame = 2;
            return;
         case 2:
            this.animFrame = 3;
            return;
         // The mine is dead once frame 3 has been drawn; the state stays 3, so a further paint
         // draws frame 3 again.
         case 3:
            this.alive = false;
            return;
         default:
            return;
         }
      default:
         break;
      }

   }

   public final boolean isInRange() {
      // Always false once dead; otherwise the result of the last checkInRange.
      return !this.alive?this.alive:this.inRange;
   }

   /**
    * Wide test, |dx| < 240 and |dy| < 320 plus the mine height, that caches its result for
    * isInRange; a dead mine returns false and leaves the cache as it was.
    */
   public final boolean checkInRange() {
      if(!this.alive) {
         return this.alive;
      } else if(Math.abs(this.x - Fighter.getPosX()) < 128 * 15 / 8 && Math.abs(this.y - Fighter.getPosY()) < 128 * 5 / 2 + this.height) {
         this.inRange = true;
         return true;
      } else {
         this.inRange = false;
         return false;
      }
   }
}
