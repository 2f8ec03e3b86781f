/*
 * Drops one bomb straight down from a fixed x and plays its explosion. setFalling starts it, and
 * fall then moves it 6 px per call until the tile it probes is of type 9, 10 or 11, which stops
 * the fall and sets impacted. drawIcon paints the missile only while it falls. animate paints the
 * explosion at the impact point, damages and shakes on overlap with the player, and after its last
 * loop resets the bomb to its start height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.LevelAssets;
import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.SoundManager;

public final class Bomb {

    /**
     * Pixels added to posY on each fall call; the constructor sets it to 6.
     */
    private int fallSpeed;
    private int originX, posY;
    /**
     * Height given at construction; animate puts posY back here after the explosion so the same
     * bomb can drop again.
     */
    private int startY;
    private boolean falling;
    private int frameIndex = 0;
    private boolean impacted = false;
    private int loopCount = 0;
    /**
     * Top-left corner of the explosion box in world coordinates, written by fall and read by
     * animate's overlap test.
     */
    private int hitX;
    private int hitY;

    public Bomb(BombVolley volley, int originX, int y) {
        this.originX = originX;
        this.posY = y;
        this.startY = this.posY;
        this.fallSpeed = 6;
    }

    public final boolean isFalling() {
        return this.falling;
    }

    static boolean setFalling(Bomb bomb, boolean falling) {
        bomb.falling = falling;
        return falling;
    }

    static void fall(Bomb bomb) {
        if (!bomb.falling) {
            return;
        }

        // Taken from posY before this call's step, so after impact the box sits fallSpeed (6 px)
        // above the point animate paints at.
        bomb.hitX = bomb.originX - (LevelAssets.explosionSprite.getWidth() >> 1);
        bomb.hitY = bomb.posY - (LevelAssets.explosionSprite.getHeight() >> 1) + 4;

        bomb.posY += bomb.fallSpeed;

        // The probed point is one missile image width left of and one image height above the new
        // posY; a tile of type 9, 10 or 11 ends the fall.
        switch (GameScene.absTileAt(bomb.originX - LevelAssets.missileImage.getWidth(), bomb.posY - LevelAssets.missileImage.getHeight(), 32, LevelAssets.missileImage.getHeight(), false)) {

            case 9:
            case 10:
            case 11:
                bomb.falling = false;
                bomb.impacted = true;
                break;

            default:
                break;
        }
    }

    static void drawIcon(Bomb bomb, Graphics graphics) {
        if (!bomb.falling) {
            return;
        }

        // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the missile is centred on originX
        // with its bottom edge 16 px below posY, in screen coordinates.
        graphics.drawImage(LevelAssets.missileImage, bomb.originX - GameScene.getCameraX(), bomb.posY + 16 - GameScene.getCameraY(), 33);
    }

    static boolean isImpacted(Bomb bomb) {
        return bomb.impacted;
    }

    /**
     * The explosion plays frames 0-6 once, then loops 4-6, and loopCount rises each time frame 6
     * is shown. After 8 showings (7 + 7 × 3 = 28 paints) the bomb resets to startY and stays idle
     * until setFalling is called again.
     */
    static void animate(Bomb bomb, Graphics graphics) {
        Bomb obj = bomb;
        // Uses the same offsets as hitX/hitY but with the current posY, minus the camera position.
        LevelAssets.explosionSprite.setPosition(obj.originX - (LevelAssets.explosionSprite.getWidth() >> 1) - GameScene.getCameraX(), obj.posY - (LevelAssets.explosionSprite.getHeight() >> 1) + 4 - GameScene.getCameraY());
        LevelAssets.explosionSprite.setFrame(obj.frameIndex);
        LevelAssets.explosionSprite.paint(graphics);

        switch (obj.frameIndex) {
            case 0:
                obj.frameIndex = 1;
                // Frame 0 shows only once per explosion, so effect 2 restarts only at its start.
                SoundManager.stopSfx();
                SoundManager.playSfx((byte) 2);
                break;

            case 1:
                obj.frameIndex = 2;
                break;

            case 2:
                obj.frameIndex = 3;
                break;

            case 3:
                obj.frameIndex = 4;
                break;

            case 4:
                obj.frameIndex = 5;
                break;

            case 5:
                obj.frameIndex = 6;
                break;

            case 6:
                obj.loopCount++;
                obj.frameIndex = 4;
                break;

            default:
                break;
        }

        if (obj.loopCount > 7) {
            obj.impacted = false;
            obj.posY = obj.startY;
            obj.frameIndex = 0;
            obj.loopCount = 0;
        }

        // The overlap test runs on every animate call, so each paint while the player overlaps
        // calls takeHit for 20 and starts a shake of 20. pushRight compares the player's centre
        // with originX + 16: with originX 100 and a player at x 110 of width 20, the centre 120
        // exceeds 116, so the push is to the right.
        int damageHP = 20;

        // Check hit with player
        if ((Fighter.getPosY() < obj.hitY + LevelAssets.explosionSprite.getHeight())
                && (Fighter.getPosY() + Fighter.getHeight() > obj.hitY)
                && (Fighter.getPosX() + Fighter.getWidth() > obj.hitX)
                && (Fighter.getPosX() < obj.hitX + LevelAssets.explosionSprite.getWidth())) {
            boolean pushRight = ((obj.originX + 16) < (Fighter.getPosX() + (Fighter.getWidth() >> 1))) ? true : false;

            Fighter.takeHit(damageHP, pushRight, true, false);

            GameScene.startShake(20);
        }
    }
}
