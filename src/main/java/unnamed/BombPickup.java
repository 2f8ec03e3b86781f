/*
 * Runs a collectible bomb placed in the level. update works as a two-state machine: in state 0 it
 * plays the pickup animation and tests the bomb's box against the Fighter's box each frame, and in
 * state 1 it keeps the collected sequence. On contact it plays sound 0, increments
 * GameScene.bombCount and adds the bomb's kind into the decimal tally in GameScene.currentBomb.
 * render draws the animation relative to the camera, checkInRange stores its answer in inRange for
 * isInRange to return, and dispose sets animation to null, so it has to be the last call.
 */
package unnamed;

import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.LevelAssets;
import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.SoundManager;
import javax.microedition.lcdui.Graphics;

public final class BombPickup {

    /**
     * When available is false, the bomb starts in state 1 (already collected) and shows sequence 1
     * instead of the pickup animation.
     */
    public BombPickup(int spriteId, int startX, int startY, int index, boolean available) {
        state = 0;
        inRange = false;
        width = 32;
        height = 32;
        if (available) {
            state = 0;
        } else {
            state = 1;
        }
        inRange = false;
        x = startX;
        // With height fixed at 32 this leaves y equal to startY, and the box's bottom edge y +
        // height always lands at startY + 32.
        y = (startY - height) + 32;
        // Sequence numbers match the state numbers, so sequence 0 is the pickup animation and
        // sequence 1 is the collected look.
        animation = new SpriteAnimation(spriteId, new String[]{
                    bombPath, "/fx_02.png"
                }, bombDataPath, startX, startY, LevelAssets.actorCount);
        animation.loadImages();
        animation.setSequence(state, true);
        // kind picks which decimal digit of currentBomb a pickup raises: 0 is thousands, 1
        // hundreds, 2 tens and 3 units. Any other value adds nothing.
        kind = index;
    }

    public final void update() {
        switch (state) {
            case 0:
                animation.update();
                if (GameScene.rectsOverlap(x, y, width, height, Fighter.getPosX(), Fighter.getPosY(), Fighter.getWidth(), Fighter.getHeight())) {
                    SoundManager.stopSfx();
                    SoundManager.playSfx((byte) 0);
                    // Moving to state 1 here means the overlap is counted only once, and later
                    // frames take the case 1 branch.
                    state = 1;
                    GameScene.bombCount++;
                    int temp = kind;
                    int value = GameScene.currentBomb;
                    // GameScene.currentBomb starts at 10000 so the tally always has a leading 1. For
                    // example, a first pickup of kind 2 gives 10010.
                    if (value == 0) {
                        value = 10000;
                    }
                    // each bomb kind counts in its own decimal digit
                    switch (temp) {
                        case 0:
                            value += 1000;

                            break;
                        case 1:
                            value += 100;

                            break;
                        case 2:
                            value += 10;

                            break;
                        case 3:
                            value += 1;
                            break;
                    }
                    GameScene.currentBomb = value;
                }
                if (animation.getSequence() != 0) {
                    animation.setSequence(0, true);
                }
                break;

            case 1:
                if (animation.getSequence() != 1) {
                    animation.setSequence(1, true);
                }
                break;
        }
    }

    public final void render(Graphics g) {

        // The anchor is the horizontal centre of the box, 4 pixels below its bottom, in screen
        // space. For example, x 100, width 32 and camera X 40 give 116 - 40 = 76.
        animation.setPosition((x + (width >> 1))
                - GameScene.getCameraX(), (y + height)
                - GameScene.getCameraY() + 4);
        animation.paint(g);

    }

    public final boolean isInRange() {
        return inRange;
    }

    public final boolean checkInRange() {
        // In range needs the player under 240 pixels away horizontally and under 320 + height (352)
        // pixels away vertically.
        if (Math.abs(x - Fighter.getPosX()) >= 240) {
            inRange = false;
            return false;
        }
        // For example, a player 300 pixels below the bomb is in range, since 300 < 352.
        if (Math.abs(y - Fighter.getPosY()) < 320 + height) {
            inRange = true;
            return true;
        } else {
            inRange = false;
            return false;
        }
    }

    public final void dispose() {

        // Any exception during release is dropped, and animation becomes null only when both calls
        // succeed.
        try {
            animation.clearPool();
            animation.unloadData();
            animation = null;

        } catch (Exception e) {
        }
    }
    private int x;
    private int y;
    private int width;
    private int height;
    private int state;
    private int kind;
    private boolean inRange;
    private SpriteAnimation animation;
    private String bombPath = "/bomba.png";
    private String bombDataPath = "/bomba.anu";
}
