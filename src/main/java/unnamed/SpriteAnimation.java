/*
 * Plays frame-based animations whose data banks are loaded once and shared through a static pool
 * indexed by dataIndex, so many instances can draw the same animation at their own positions. The
 * constructor fills a pool slot, setSequence picks a range of frames, update advances frames
 * against the shared clock set by setTime, and paint draws the current frame's pieces as image
 * regions or primitive shapes. clearPool marks the whole pool to be discarded by the next
 * construction and unloadData empties one slot. update and paint only log when their slot is null,
 * but setSequence, loadImages and clearPool need it filled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation {
    private boolean playing;
    /**
     * Shared by every instance; the array is replaced when it grows or after clearPool, and
     * instances always index whichever array is current.
     */
    private static ImageBank[] dataPool;
    /**
     * Counts how many times the sequence reached its end since setSequence.
     */
    private int loopCount;
    private int dataIndex;
    private int sequenceIndex;
    /**
     * Frame number within the current sequence, from 0 to frameCount - 1.
     */
    private int frameOffset;
    private int frameCount;
    private int imageIndex;
    public long lastFrameTime;
    private boolean looping = true;
    private boolean finished = false;
    private byte flip;
    private int originX;
    private int originY;
    /**
     * One clock for all instances; no frame advances unless setTime is called with a newer value.
     */
    private static long currentTime = 0L;
    private static boolean poolDirty = false;

    public SpriteAnimation(int dataIndex, String imagePaths[], String dataPath, int x, int y, int poolSize) {
        // After clearPool the next instance drops the whole array, so every other instance's slot
        // must be loaded again.
        if (poolDirty) {
            dataPool = null;
            poolDirty = false;
        }
        if (dataPool == null) {
            dataPool = new ImageBank[poolSize];
        }
        // An index beyond the size grows the array to exactly dataIndex + 1, keeping existing
        // banks; poolSize only matters when the array is first made.
        if (dataIndex >= dataPool.length) {
            System.out.println("id de pool mayor al permitido.. se expande el pool de datos.. evitarlo por favor");
            ImageBank newPool[] = new ImageBank[dataIndex + 1];
            System.arraycopy(dataPool, 0, newPool, 0, dataPool.length);
            dataPool = newPool;
        }
        try {
            this.dataIndex = dataIndex;
            if (dataPool[this.dataIndex] == null) {
                // Any later instance with the same index reuses this bank and ignores its own imagePaths
                // and dataPath. If loading fails the slot stays null, and update and paint then
                // only log.
                dataPool[this.dataIndex] = Vehicle.loadAnimationData(imagePaths, dataPath);
            }
        } catch (Exception ex) {
            System.out.println("error al tratar de crear data de sprites");
            ex.printStackTrace();
        }
        originX = x;
        originY = y;
    }

    public final void setSequence(int sequence, boolean loop) {
        sequenceIndex = sequence;
        int id = sequenceIndex << 1;
        // sequenceFrames holds two inclusive bounds per sequence, the first and the last frame. With
        // sequenceFrames[6] = 10 and sequenceFrames[7] = 13, sequence 3 has 4 frames.
        frameCount = (dataPool[dataIndex].sequenceFrames[id + 1] - dataPool[dataIndex].sequenceFrames[id]) + 1;
        // setFrame reads sequenceIndex, so that must be set first, and it also restarts the frame
        // timer.
        setFrame(0);
        finished = false;
        loopCount = 0;
        playing = true;
        looping = loop;
    }

    public final int getSequence() {
        return sequenceIndex;
    }

    public final int getFrame() {
        return frameOffset;
    }

    private void setFrame(int frame) {
        frameOffset = frame;
        // Restarting the timer here means each frame's full duration counts from when it was first
        // shown.
        lastFrameTime = currentTime;
        int id = dataPool[dataIndex].sequenceFrames[sequenceIndex << 1] + frame;
        // frameRecords stores four entries per frame. Entry 0 is the image that paint draws and entry 1
        // is the duration that update checks.
        imageIndex = dataPool[dataIndex].frameRecords[(id << 2) + 0];
    }

    public final void update() {
        if (dataPool[dataIndex] == null) {
            System.out.println("There is no data for the animation");
            return;
        }
        if (playing) {
            int id = dataPool[dataIndex].sequenceFrames[sequenceIndex << 1] + frameOffset;
            // Durations are counted in ticks of 50 when renderEveryFrame is set and 80 otherwise.
            // With a duration of 3 and ticks of 80, the frame changes once 240 has elapsed, since
            // 239 / 80 is only 2.
            int div = com.renrolia.finalkombat2.GameCanvas.renderEveryFrame ? 50 : 80;
            if (((currentTime - lastFrameTime) / div) < dataPool[dataIndex].frameRecords[(id << 2) + 1]) {
                return;
            }
            lastFrameTime = currentTime;
            // finished is set when the last frame's time runs out and stays true through later
            // loops until setSequence clears it.
            if (frameOffset >= frameCount - 1) {
                finished = true;
                loopCount++;
            }
            // A non-looping sequence stays on its last frame; a looping one wraps to 0 through the
            // modulo.
            if (looping || !finished) {
                setFrame((frameOffset + 1) % frameCount);
            }
        }
    }

    public final void paint(Graphics g) {
        if (dataPool[dataIndex] == null) {
            System.out.println("There is no data for this sprite.");
            return;
        }
        // pieceRanges holds a start and an exclusive end per image into pieces, which stores four
        // shorts per piece: record id, x offset, y offset and shape code.
        int id = dataPool[dataIndex].pieceRanges[imageIndex << 1];
        int sid = dataPool[dataIndex].pieceRanges[(imageIndex << 1) + 1];
        for (int imageId = id; imageId < sid; ) {
            short recordId = dataPool[dataIndex].pieces[imageId++];
            short offsetX = dataPool[dataIndex].pieces[imageId++];
            short offsetY = dataPool[dataIndex].pieces[imageId++];
            byte shapeID = (byte)dataPool[dataIndex].pieces[imageId++];
            if ((shapeID & 1) == 0) {
                // Even shape codes draw an image region. Bits 3 to 7 pick one of up to 32 images,
                // and recordId then indexes the region record in imageRegions.
                drawPiece(g, offsetX, offsetY, (byte)((shapeID & 0xf8) >> 3), recordId, flip);
            } else if (shapeID == 1) {
                // Arc records are five ints: width, height, start angle, arc angle and color.
                int id1 = recordId * 5;
                int drawData[] = dataPool[dataIndex].arcShapes;
                g.setColor(drawData[id1 + 4]);
                g.drawArc(originX + offsetX, originY + offsetY, drawData[id1 + 0], drawData[id1 + 1], drawData[id1 + 2], drawData[id1 + 3]);
            } else if (shapeID == 3) {
                int id1 = recordId * 5;
                int drawData[] = dataPool[dataIndex].arcShapes;
                g.setColor(drawData[id1 + 4]);
                if (flip == 0) {
                    g.fillArc(originX + offsetX, originY + offsetY, drawData[id1 + 0], drawData[id1 + 1], drawData[id1 + 2], drawData[id1 + 3]);
                } else if (flip == 1) {
                    // Mirroring places the shape left of the origin: with originX 100, offsetX 10
                    // and width 20 it spans 70 to 90 instead of 110 to 130. Flip values other than
                    // 0 and 1 draw no filled arc or rectangle, while outline shapes ignore flip.
                    g.fillArc(originX - offsetX - drawData[id1 + 0], originY + offsetY, drawData[id1 + 0], drawData[id1 + 1], drawData[id1 + 2], drawData[id1 + 3]);
                }
            } else if (shapeID == 5) {
                int id1 = recordId * 3;
                int drawData[] = dataPool[dataIndex].lineShapes;
                g.setColor(drawData[id1 + 2]);
                // Line records are end x, end y and color, and the end point is relative to the
                // origin, not to the start point.
                g.drawLine(originX + offsetX, originY + offsetY, originX + drawData[id1], originY + drawData[id1 + 1]);
            } else if (shapeID == 7) {
                int id1 = recordId * 3;
                int drawData[] = dataPool[dataIndex].rectShapes;
                g.setColor(drawData[id1 + 2]);
                // Rectangle records are three ints: width, height and color.
                g.drawRect(originX + offsetX, originY + offsetY, drawData[id1 + 0], drawData[id1 + 1]);
            } else if (shapeID == 9) {
                int id1 = recordId * 3;
                int drawData[] = dataPool[dataIndex].rectShapes;
                g.setColor(drawData[id1 + 2]);
                if (flip == 0) {
                    g.fillRect(originX + offsetX, originY + offsetY,        drawData[id1 + 0], drawData[id1 + 1]);
                } else if (flip == 1) {
                    g.fillRect(originX - offsetX - drawData[id1 + 0], originY + offsetY, drawData[id1 + 0], drawData[id1 + 1]);
                }
            } else if (shapeID == 11) {
                int id1 = recordId * 5;
                int drawData[] = dataPool[dataIndex].roundRectShapes;
                g.setColor(drawData[id1 + 4]);
                // Rounded rectangles use five ints: width, height, arc width, arc height and
                // color; neither rounded kind checks flip.
                g.drawRoundRect(originX + offsetX, originY + offsetY, drawData[id1 + 0], drawData[id1 + 1], drawData[id1 + 2], drawData[id1 + 3]);
            } else if (shapeID == 13) {
                int id1 = recordId * 5;
                int drawData[] = dataPool[dataIndex].roundRectShapes;
                g.setColor(drawData[id1 + 4]);
                g.fillRoundRect(originX + offsetX, originY + offsetY, drawData[id1 + 0], drawData[id1 + 1], drawData[id1 + 2], drawData[id1 + 3]);
            }
        }
    }

    private void drawPiece(Graphics g, int offsetX, int offsetY, byte imageIndex, int regionId, byte flip      ) {
        if (dataPool[dataIndex].images[imageIndex] == null) {
            System.out.println("There is no image for this sprite");
        } else {
            // imageRegions holds four shorts per region: x, y, width and height within the source
            // image.
            int id = regionId << 2;
            short cutX = dataPool[dataIndex].imageRegions[id++];
            short cutY = dataPool[dataIndex].imageRegions[id++];
            short cutW = dataPool[dataIndex].imageRegions[id++];
            short cutH = dataPool[dataIndex].imageRegions[id++];
            int f = 0;
            int f1 = offsetX + originX;
            int f2 = offsetY + originY;
            if (flip == 1) { // mirrored horizontally around the origin
                // Transform 2 is the horizontal mirror and 1 the vertical mirror among the MIDP
                // Sprite transform constants; x moves left by the width so the piece mirrors
                // around originX like the primitives.
                f = 2;
                f1 = originX - cutW - offsetX;
            } else if (flip == 2) {
                f1 = originX + offsetX;
                f2 = originY + offsetY;
                f = 1;
            }
            try {
                // Anchor 0 is treated as top left. Drawing errors are logged and swallowed, so one
                // bad region does not stop the remaining pieces.
                g.drawRegion(dataPool[dataIndex].images[imageIndex], cutX, cutY, cutW, cutH, f, f1, f2, 0);
            } catch (Exception ex) {
                System.out.println("Fallo en el pintado del trozo de imagen Motion Welder. Fallo tipo " + ex);
            }
        }
    }

    public final void setPosition(int x, int y) {
        originX = x;
        originY = y;
    }

    public final void setFlip(byte flip) {
        this.flip = flip;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void loadImages() {
        dataPool[dataIndex].loadImages();
    }

    /**
     * Releases this bank's images and marks the pool so the next constructor discards the whole
     * array, not just this slot.
     */
    public final void clearPool() {
        dataPool[dataIndex].releaseImages();
        poolDirty = true;
    }

    public final void unloadData() {
        // The next instance built with this index loads the data again; until then update and
        // paint on this instance only log.
        dataPool[dataIndex] = null;
    }

    public static void setTime(long time) {
        // This is the value every instance measures frame durations against.
        currentTime = time;
    }
}
