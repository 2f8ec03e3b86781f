/*
 * Models one level object whose behaviour depends on a numeric type: types 0 to 3 are cars the
 * fighter can stand on and bounce, type 4 is a single invisible collision block, and types 5 and 6
 * are tall train pieces that block the fighter from the side. The constructor fixes the size and
 * start position for each type. Each frame, update tests the fighter against the object and runs
 * the car bounce state machine, and draw paints the matching LevelAssets image shifted by the
 * camera. checkInRange sets the active flag from the distance to the camera target. The static
 * loader reads a binary animation resource into an ImageBank and uses no Vehicle state.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.GameCanvas;
import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.LevelAssets;

public class Vehicle {
    private int x;
    private int y;
    /**
     * Vertical position the car settles back to in state 0.
     */
    private int restY;
    private int width;
    private int height;
    /**
     * Fixed-point speed with 6 fraction bits: each frame y moves by velocity >> 6, so 220 moves 3
     * pixels.
     */
    private int velocity;
    private int offsetY;
    /**
     * Grows by 30 every bounce frame and cuts each speed increment, so velocity rises, peaks, then
     * falls back to zero or below.
     */
    private int bounceDamping;
    /**
     * Subtracted from every speed increment and raised after each half-bounce, so successive
     * bounces get shallower until it reaches 100 and motion stops.
     */
    private int bounceAmount;
    private boolean playerOnTop;
    private boolean flip;
    private int animTimer;
    private int type;
    private boolean active;
    /**
     * 0 is resting or settling, 1 is sinking (y increasing), 2 is rising back.
     */
    private int state;

    public Vehicle() {
    }

    /**
     * Reads sections in a fixed order, each preceded by its record count, into flat arrays with a
     * fixed number of values per record. All values are widened into short or int arrays. A
     * missing resource or truncated data surfaces as the original exception, rethrown unchecked.
     */
    public static ImageBank loadAnimationData(String[] names, String resourcePath) {
        try {

            ImageBank imageBank = new ImageBank(names);

            DataInputStream is = new DataInputStream(Vehicle.class.getResourceAsStream(resourcePath));
            try {
                // Skips a leading short and a UTF string before the first count.
                is.readShort();
                is.readUTF();
                // The sequence count is a single byte and each sequence entry holds two shorts.
                short frameCount = is.readByte();
                short[] sequenceFrames = new short[frameCount << 1];
                for (int i = 0; i < frameCount; ++i) {
                    sequenceFrames[i * 2] = is.readShort();
                    sequenceFrames[i * 2 + 1] = is.readShort();
                }
                frameCount = is.readShort();
                // Each frame record holds four values: a short, a byte, then two shorts.
                short[] frameRecords = new short[frameCount << 2];
                for (int i = 0; i < frameCount; ++i) {
                    frameRecords[i * 4] = is.readShort();
                    frameRecords[i * 4 + 1] = is.readByte();
                    frameRecords[i * 4 + 2] = is.readShort();
                    frameRecords[i * 4 + 3] = is.readShort();
                }
                // The first count sizes the whole pieces array; the second count is the number of
                // groups that fill it.
                short[] pieces = new short[frameCount = is.readShort()];
                frameCount = is.readShort();
                short writePos = 0;
                short[] pieceRanges = new short[frameCount << 1];
                for (int i = 0; i < frameCount; ++i) {
                    // Each group stores its first and last (inclusive) index into pieces: a
                    // first group of 2 runs gives 0 and 7.
                    pieceRanges[i * 2] = writePos;
                    short runCount = is.readShort();
                    for (short r = 0; r < runCount; r = (short) (r + 1)) {
                        pieces[writePos++] = is.readShort();
                        pieces[writePos++] = is.readShort();
                        pieces[writePos++] = is.readShort();
                        // Each run takes four slots: three shorts then one byte.
                        pieces[writePos++] = is.readByte();
                    }
                    pieceRanges[i * 2 + 1] = (short) (writePos - 1);
                }
                // imageRegions is sized for all regions up front, then a byte count of groups
                // follows.
                short[] imageRegions = new short[(frameCount = is.readShort()) << 2];
                short countTable = is.readByte();
                writePos = 0;
                short[] table = new short[countTable];
                short totalRuns = 0;
                for (short ri = 0; ri < countTable; ri = (short) (ri + 1)) {
                    // Stores the first region index of each group as a running total: groups of 2
                    // and 3 runs give 0 and 2.
                    table[ri] = totalRuns;
                    short runCount = is.readShort();
                    for (int r = 0; r < runCount; ++r) {
                        imageRegions[writePos++] = is.readShort();
                        imageRegions[writePos++] = is.readShort();
                        imageRegions[writePos++] = (short) is.readShort();
                        imageRegions[writePos++] = (short) is.readShort();
                    }
                    totalRuns = (short) (totalRuns + runCount);
                }
                // Each arc record is four shorts followed by an int.
                int[] arcShapes = new int[(frameCount = is.readShort()) * 5];
                for (int i = 0; i < frameCount; ++i) {
                    arcShapes[i * 5] = is.readShort();
                    arcShapes[i * 5 + 1] = is.readShort();
                    arcShapes[i * 5 + 2] = is.readShort();
                    arcShapes[i * 5 + 3] = is.readShort();
                    arcShapes[i * 5 + 4] = is.readInt();
                }
                // Line and rect records share one layout: two shorts and an int.
                int[] lineShapes = new int[(frameCount = is.readShort()) * 3];
                for (int i = 0; i < frameCount; ++i) {
                    lineShapes[i * 3] = is.readShort();
                    lineShapes[i * 3 + 1] = is.readShort();
                    lineShapes[i * 3 + 2] = is.readInt();
                }
                int[] rectShapes = new int[(frameCount = is.readShort()) * 3];
                for (int i = 0; i < frameCount; ++i) {
                    rectShapes[i * 3] = is.readShort();
                    rectShapes[i * 3 + 1] = is.readShort();
                    rectShapes[i * 3 + 2] = is.readInt();
                }
                // Round-rect records use the same five-value layout as arcs.
                int[] roundRectShapes = new int[(frameCount = is.readShort()) * 5];
                for (int i = 0; i < frameCount; ++i) {
                    roundRectShapes[i * 5] = is.readShort();
                    roundRectShapes[i * 5 + 1] = is.readShort();
                    roundRectShapes[i * 5 + 2] = is.readShort();
                    roundRectShapes[i * 5 + 3] = is.readShort();
                    roundRectShapes[i * 5 + 4] = is.readInt();
                }
                frameCount = is.readShort();
                // The last section holds pairs of shorts.
                short[] chars = new short[frameCount << 1];
                for (int i = 0; i < frameCount; ++i) {
                    chars[i * 2] = is.readShort();
                    chars[i * 2 + 1] = is.readShort();
                }
                imageBank.sequenceFrames = sequenceFrames;
                imageBank.frameRecords = frameRecords;
                imageBank.pieceRanges = pieceRanges;
                imageBank.pieces = pieces;
                imageBank.imageRegions = imageRegions;
                imageBank.arcShapes = arcShapes;
                imageBank.lineShapes = lineShapes;
                imageBank.rectShapes = rectShapes;
                imageBank.roundRectShapes = roundRectShapes;
                return imageBank;
            } finally {
                // Closes the stream on both the normal return and any exception.
                is.close();
            }
        } catch (Throwable ex) {
            // sneakyThrow always throws, so this throw only lets the method end without a return
            // value.
            throw sneakyThrow(ex);
        }
    }

    /**
     * An unknown type leaves every field zero, so update and draw then do nothing.
     */
    public Vehicle(int x, int y, int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3: {
                // All car types share a 111 by 32 box.
                this.width = 111;
                this.height = 32;
                this.x = x;
                this.y = y;
                this.restY = y;
                this.type = type;
                this.velocity = 0;
                this.state = 0;
                this.animTimer = 0;
                break;
            }
            case 4: {
                this.width = 32;
                this.height = 32;
                this.x = x;
                this.y = y;
                this.restY = y;
                this.type = type;
                this.velocity = 0;
                this.state = 0;
                // offsetY is four times the value GameScene.countDownSteps returns for this box,
                // and it lowers the collision point used in update.
                this.offsetY = 4 * GameScene.countDownSteps(this.x, this.y, this.width);
                break;
            }
            case 5: {
                this.width = 96;
                this.height = 160;
                // The stored x is moved 32 pixels left; update adds the 32 back, so the collision
                // column stays at the passed x while the image starts further left.
                this.x = x - 32;
                this.y = y;
                this.restY = y;
                this.type = type;
                this.velocity = 0;
                this.state = 0;
                this.animTimer = 0;
                break;
            }
            case 6: {
                this.width = 96;
                this.height = 160;
                this.x = x;
                this.y = y;
                this.restY = y;
                this.type = type;
                this.velocity = 0;
                this.state = 0;
                this.animTimer = 0;
            }
        }
    }

    public void update() {
        switch (this.type) {
            case 0:
            case 1:
            case 2:
            case 3: {
                // Passes world coordinates: the enemy box starts 16 pixels in and covers the top
                // half, which for a car is (x+16, y, 95, 16).
                Fighter.collideWithEnemy(this.x + 16, this.y, this.width - 16, this.height >> 1);
                // On top only when the fighter's feet are strictly within 2 pixels of the car
                // top, it overlaps horizontally with 5 pixels of slack on the right, and it is not
                // in the air.
                if (Fighter.getPosY() + Fighter.getHeight() > this.y - 2 && Fighter.getPosY() + Fighter.getHeight() < this.y + 2 && Fighter.getPosX() + Fighter.getWidth() >= this.x && Fighter.getPosX() <= this.x + this.width + 5 && !Fighter.inAir) {
                    this.playerOnTop = true;
                } else {
                    this.playerOnTop = false;
                }
                if (this.type == 3) {
                    // Accumulates frame time; after more than 300 ms the timer restarts at zero,
                    // dropping any remainder, and the police car image toggles.
                    this.animTimer = (int) ((long) this.animTimer + GameCanvas.frameMillis);
                    if (this.animTimer > 300) {
                        this.animTimer = 0;
                        this.flip = !this.flip;
                    }
                }
                if (!Fighter.overlapping && this.playerOnTop) {
                    // Applied every frame while standing on the car, unless Fighter.overlapping is
                    // set.
                    Fighter.onGround = false;
                }
                switch (this.state) {
                    case 0: {
                        // Any frame in state 0 with the fighter on top starts a new sink.
                        if (this.playerOnTop) {
                            this.state = 1;
                            break;
                        }
                        // Without a rider, the car climbs back 1 pixel per frame, then snaps to
                        // restY and clears bounceAmount, so the next bounce is full strength
                        // again.
                        if (this.y > this.restY) {
                            --this.y;
                            break;
                        }
                        this.y = this.restY;
                        this.bounceAmount = 0;
                        break;
                    }
                    case 1: {
                        // With zero damping and amount, velocity runs 100, 170, 210, 220, 200,
                        // 150, 70, -40, so the car and fighter move down 1+2+3+3+3+2+1-1 = 14
                        // pixels before state 2.
                        this.velocity += 100 - this.bounceDamping - this.bounceAmount;
                        this.bounceDamping += 30;
                        this.y += this.velocity >> 6;
                        // The fighter is shifted by the same amount so it rides the car.
                        Fighter.shiftY(this.velocity >> 6);
                        if (this.velocity <= 0) {
                            this.state = 2;
                            this.velocity = 0;
                            this.bounceDamping = 0;
                            // The amount goes 0, 15, 30, 45, 60, then 100. At 100 the first
                            // increment is 0, so velocity is at once non-positive and the states
                            // swap every frame without moving.
                            if (this.bounceAmount >= 50) {
                                this.bounceAmount = 100;
                                break;
                            }
                            this.bounceAmount += 15;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        this.velocity += 100 - this.bounceDamping - this.bounceAmount;
                        this.bounceDamping += 30;
                        // Mirrors state 1 with the sign reversed, lifting the car and fighter by
                        // the same per-frame steps.
                        this.y -= this.velocity >> 6;
                        Fighter.shiftY(-(this.velocity >> 6));
                        if (this.velocity <= 0) {
                            this.state = 0;
                            this.velocity = 0;
                            this.bounceDamping = 0;
                            if (this.bounceAmount >= 50) {
                                this.bounceAmount = 100;
                                break;
                            }
                            this.bounceAmount += 15;
                        }
                    }
                }
                break;
            }
            case 4: {
                // Unlike the cars, collideSide receives screen coordinates with the camera
                // subtracted.
                Fighter.collideSide(this.x - GameScene.getCameraX(), this.y - GameScene.getCameraY() + this.offsetY);
                break;
            }
            case 5: {
                // Five side checks 32 pixels apart cover the 160-pixel height.
                Fighter.collideSide(this.x + 32 - GameScene.getCameraX(), this.y - GameScene.getCameraY());
                Fighter.collideSide(this.x + 32 - GameScene.getCameraX(), this.y + 32 - GameScene.getCameraY());
                Fighter.collideSide(this.x + 32 - GameScene.getCameraX(), this.y + 64 - GameScene.getCameraY());
                Fighter.collideSide(this.x + 32 - GameScene.getCameraX(), this.y + 96 - GameScene.getCameraY());
                Fighter.collideSide(this.x + 32 - GameScene.getCameraX(), this.y + 128 - GameScene.getCameraY());
                break;
            }
            case 6: {
                Fighter.collideSide(this.x - GameScene.getCameraX(), this.y - GameScene.getCameraY());
                Fighter.collideSide(this.x - GameScene.getCameraX(), this.y + 32 - GameScene.getCameraY());
                Fighter.collideSide(this.x - GameScene.getCameraX(), this.y + 64 - GameScene.getCameraY());
                Fighter.collideSide(this.x - GameScene.getCameraX(), this.y + 96 - GameScene.getCameraY());
                Fighter.collideSide(this.x - GameScene.getCameraX(), this.y + 128 - GameScene.getCameraY());
            }
        }
    }

    public void draw(Graphics g) {
        switch (this.type) {
            case 0: {
                // All car images are drawn 7 pixels above the collision top.
                g.drawImage(LevelAssets.car1, this.x - GameScene.getCameraX(), this.y - GameScene.getCameraY() - 7, 0);
                break;
            }
            case 1: {
                g.drawImage(LevelAssets.car2, this.x - GameScene.getCameraX(), this.y - GameScene.getCameraY() - 7, 0);
                break;
            }
            case 2: {
                g.drawImage(LevelAssets.car3, this.x - GameScene.getCameraX(), this.y - GameScene.getCameraY() - 7, 0);
                break;
            }
            case 3: {
                // Clips to the top half of the police car image's height so only one of its two
                // stacked halves shows.
                g.setClip(this.x - GameScene.getCameraX(), this.y - GameScene.getCameraY() - 7, LevelAssets.policeCar.getWidth(), LevelAssets.policeCar.getHeight() >> 1);
                if (this.flip) {
                    g.drawImage(LevelAssets.policeCar, this.x - GameScene.getCameraX(), this.y - GameScene.getCameraY() - 7, 0);
                } else {
                    // Drawing the image half its height higher puts its lower half inside the
                    // clip.
                    g.drawImage(LevelAssets.policeCar, this.x - GameScene.getCameraX(), this.y - GameScene.getCameraY() - (LevelAssets.policeCar.getHeight() >> 1) - 7, 0);
                }
                // Resets the clip to the 240 by 320 rectangle at the origin so later drawing is
                // not cut to the car.
                g.setClip(0, 0, 240, 320);
                break;
            }
            case 4: {
                // Type 4 has no image and only collides.
                break;
            }
            case 5: {
                g.drawImage(LevelAssets.trainHeadSource, this.x - GameScene.getCameraX(), this.y - GameScene.getCameraY(), 0);
                break;
            }
            case 6: {
                g.drawImage(LevelAssets.trainHead, this.x - GameScene.getCameraX(), this.y - GameScene.getCameraY(), 0);
                break;
            }
        }
    }

    public int getHeight() {
        return this.height;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean checkInRange() {
        // The horizontal bound is 288. The vertical bound grows with the object: 352 for a car and
        // 480 for a train piece. The result is also kept in active for isActive.
        if (Math.abs(this.x - GameScene.getCameraTargetX()) < 288 && Math.abs(this.y - GameScene.getCameraTargetY()) < 320 + this.getHeight()) {
            this.active = true;
            return true;
        }
        this.active = false;
        return false;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
