package unnamed;

import com.renrolia.finalkombat2.GameCanvas;
import com.renrolia.finalkombat2.LevelAssets;
import javax.microedition.lcdui.Image;

public final class ImageBank {

    protected ImageBank(String[] imageFileNames) {
        imagePaths = imageFileNames;
    }

    public final void loadImages() {
        int i;
        int j;
        images = new Image[imagePaths.length];
        i = 0;
        try {
            for (i = 0; i < imagePaths.length; i++) {
                for (j = 0; j < LevelAssets.imageFileNames.length; j++) {
                    // Strings are compared by reference, so a path matches only when it is the
                    // very same String instance as the entry in LevelAssets.imageFileNames.
                    if (imagePaths[i] != LevelAssets.imageFileNames[j]) {
                        continue;
                    }
                    // LevelAssets.spriteImages is a shared cache: each file is loaded once and then
                    // reused by every bank that names it.
                    if (LevelAssets.spriteImages[j] == null) {
                        LevelAssets.spriteImages[j] = Image.createImage(LevelAssets.imageFileNames[j]);
                    }
                    this.images[i] = LevelAssets.spriteImages[j];

                    // level 11 uses a mirrored copy of this effect
                    if (imagePaths[i] == "/fx_05.png" && GameCanvas.level == 11) {
                        // Transform 2 is a horizontal mirror. This builds a separate image that is
                        // kept only in this bank and never goes into the shared cache.
                        this.images[i] = Image.createImage(LevelAssets.spriteImages[j], 0, 0, LevelAssets.spriteImages[j].getWidth(), LevelAssets.spriteImages[j].getHeight(), 2);
                    }
                }

            }
            return;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            System.out.println("no se puede cargar imagen: " + imagePaths[i]);
            return;
        }

    }

    /**
     * This drops only this bank's references. The shared LevelAssets.spriteImages entries still hold
     * the images.
     */
    public final void releaseImages() {
        if (images == null) {
            return;
        }
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }

        images = null;
    }
    public short[] sequenceFrames;
    public short[] frameRecords;
    public short[] pieces;
    public short[] imageRegions;
    public int[] arcShapes;
    public int[] lineShapes;
    public int[] rectShapes;
    public int[] roundRectShapes;
    short[] pieceRanges;
    protected Image images[];
    private String imagePaths[];
}
