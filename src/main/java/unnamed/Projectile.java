/*
 * Moves a bullet toward the Fighter once setActive(true) has been called. A horizontal shot moves
 * speed pixels per update in the direction set by setMovingRight and stops at walls. Any other
 * shot picks an angle toward the Fighter and then speeds up along it each update. Either kind
 * turns inactive when it leaves a band around the camera or when it reaches the Fighter, which
 * takes 20 damage through takeHit. flipped selects the image and which hit-box test is used.
 */
package unnamed;

import com.renrolia.finalkombat2.GameCanvas;
import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.LevelAssets;
import com.renrolia.finalkombat2.Fighter;
import javax.microedition.lcdui.Graphics;

public final class Projectile {

    /**
     * The shot starts inactive, so the caller has to set the direction and activate it. speed is a
     * per-update step when horizontal and an acceleration factor otherwise.
     */
    public Projectile(int startX, int startY, boolean isHorizontal, boolean isFlipped) {
        angle = 0;
        velocityX = 0;
        velocityY = 0;
        horizontal = isHorizontal;
        x = startX;
        y = startY;
        active = false;
        flipped = isFlipped;
        if (isHorizontal) {
            speed = 4;
        } else {
            speed = 120;
        }
        width = 8;
        height = 20;
        angle = 0;
    }

    public final void update() {
        if (!active) {
            return;
        }
        if (horizontal) {
            if (movingRight) {
                x += speed;
            } else {
                x -= speed;
            }
            if (GameScene.hitsWall(x, y, height)) {
                active = false;
            }
        } else {
            // An angle of 0 means the shot is not aimed yet. The target point is 1/16 of the
            // Fighter's height below its top in state 16, and 1/4 otherwise.
            if (angle == 0) {
                if (Fighter.getState() == 16) {
                    angle = TrigTable.angleTo(x, y, Fighter.getPosX(), Fighter.getPosY() + (Fighter.getHeight() >> 4));
                } else {
                    angle = TrigTable.angleTo(x, y, Fighter.getPosX(), Fighter.getPosY() + (Fighter.getHeight() >> 2));
                }
            }
            // Velocity builds up each update and holds 12 fractional bits, so the position moves
            // by velocity >> 12. For example, speed 120 and frameMillis 50 give 6000 >> 10 = 5 per
            // trig unit.
            velocityX = (int) (velocityX + TrigTable.cos(angle) * (speed * GameCanvas.frameMillis >> 10));
            velocityY = (int) (velocityY + TrigTable.sin2(angle) * (speed * GameCanvas.frameMillis >> 10));
            x += velocityX >> 12;
            // y is subtracted, so a positive sin2 term moves the shot up the screen.
            y -= velocityY >> 12;
        }
        // The shot is dropped once it is more than 360 pixels right of the camera or 120 pixels
        // left of it, and its aim resets.
        if (x - GameScene.getCameraX() > 360 || x - GameScene.getCameraX() < -120) {
            velocityX = 0;
            velocityY = 0;
            angle = 0;
            active = false;
        }
        boolean hit = false;
        // Each test needs one shot edge strictly inside the Fighter's horizontal span. The
        // unflipped test ignores the bottom quarter of the Fighter's height, for example 16 pixels
        // when the height is 64.
        if (!flipped) {
            if (x - (width >> 1) < Fighter.getPosX() + Fighter.getWidth() && x - (width >> 1) > Fighter.getPosX() || x + (width >> 1) > Fighter.getPosX() && x + (width >> 1) < Fighter.getPosX() + Fighter.getWidth()) {
                if (y - (height >> 1) <= (Fighter.getPosY() + Fighter.getHeight()) - (Fighter.getHeight() >> 2) && y - (height >> 1) >= Fighter.getPosY() || y + (height >> 1) >= Fighter.getPosY() && y + (height >> 1) <= (Fighter.getPosY() + Fighter.getHeight()) - (Fighter.getHeight() >> 2)) {
                    hit = true;
                }
            }
        } else if (x - (width >> 1) < Fighter.getPosX() + Fighter.getWidth() && x - (width >> 1) > Fighter.getPosX() || x + (width >> 1) > Fighter.getPosX() && x + (width >> 1) < Fighter.getPosX() + Fighter.getWidth()) {
            if (y - (height >> 1) <= Fighter.getPosY() + Fighter.getHeight() && y + (height >> 1) >= Fighter.getPosY()) {
                hit = true;
            }
        }
        if (hit && !Fighter.isDefeated()) {
            // Only the third argument changes when the Fighter is crouching.
            if (Fighter.crouching) {
                Fighter.takeHit(20, movingRight, false, false);
            } else {
                Fighter.takeHit(20, movingRight, true, false);
            }
            velocityX = 0;
            velocityY = 0;
            angle = 0;
            active = false;
        }
    }

    public final void render(Graphics g) {
        if (flipped) {
            // Anchor 3 is HCENTER | VCENTER, so (x, y) is the centre of the image.
            g.drawImage(LevelAssets.bullet, x - GameScene.getCameraX(), y - GameScene.getCameraY(), 3);
        } else {
            g.drawImage(LevelAssets.bullet2, x - GameScene.getCameraX(), y - GameScene.getCameraY(), 3);
        }
    }

    public final void setX(int value) {
        x = value;
    }

    public final void setY(int value) {
        y = value;
    }

    public final void setMovingRight(boolean right) {
        movingRight = right;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean value) {
        active = value;
    }
    private int x;
    private int y;
    private int width;
    private int height;
    private int speed;
    private boolean movingRight;
    private boolean active;
    private boolean horizontal;
    private int angle;
    private int velocityX;
    private int velocityY;
    private boolean flipped;
}
