/*
 * A four-state screen that asks the player to confirm, runs a request through GameCanvas, then
 * shows either a failure with a retry or a success. State 0 is the prompt, 1 waits on the request,
 * 2 is failure and 3 is success. update reads soft-key holds and pointer touches to move between
 * states, paint draws the view for the current state, and releaseIfDone drops the images and saves
 * once done is set. initResources must run before paint or the touch checks, because both read the
 * static images it loads.
 */
package com.renrolia.finalkombat2;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.SaveManager;

public final class MenuScreen implements Screen {
  private int state;
  private boolean done;
  
  /**
   * Indexed by state in paint, and refilled in initResources so the entries follow the current
   * contents of GameCanvas.texts.
   */
  private static String[] labels =
  {
      GameCanvas.texts[28],
      ". . . . . . . . ",
      GameCanvas.texts[38],
      GameCanvas.texts[29]
  };
  private static Image leftSoftKeyImage;
  private static Image cancelImage;
  private static Image presentImage;
  private static Image backgroundImage;
  /**
   * Advanced only while update is in state 1; paint steps spinnerFrame through 0 to 3 on every
   * eighth value.
   */
  private static int frameCounter = 0;
  private static int spinnerFrame = 0;
  private static Image clockImage;
  /**
   * Consecutive frames the left soft key has been held, reset to 0 on release; rightSoftFrames
   * does the same for the right key.
   */
  private int selectPressFrames;
  private int rightSoftFrames;

  public final void initResources() {
    labels[0] = GameCanvas.texts[28];
    labels[1] = ". . . . . . . . ";
    labels[2] = GameCanvas.texts[38];
    labels[3] = GameCanvas.texts[29];
    try {
      leftSoftKeyImage = Image.createImage("/sk_left.png");
      cancelImage = Image.createImage("/sk_cancel.png");
      presentImage = Image.createImage("/present.png");
      backgroundImage = Image.createImage("/bg_menu.png");
    } catch (Exception ex) {}
    state = 0;
    done = false;
    // Set to 1 here and raised to 2 only after the request succeeds.
    GameCanvas.score = 1;
  }

  /**
   * Handles menu state transitions and input reading.
   * Pressing the left soft key (via `isSelectPressed`) or touching its area
   * moves between states; the right soft key or its area closes the screen.
   */
  public final void update(long l) {
    // Count how many frames each soft key has been held.
    if (GameCanvas.softLeftHeld) {
      // These counters are 1 on the first held frame, which makes isSelectPressed and
      // isRightSoftPressed fire once per press.
      this.selectPressFrames++;
    } else {
      this.selectPressFrames = 0;
    }
    if (GameCanvas.softRightHeld) {
      this.rightSoftFrames++;
    } else {
      this.rightSoftFrames = 0;
    }
    switch (state) {
      case 0: // prompt
        if (isSelectPressed() || isTouchLeft()) {
          // The pointer and key flags are cleared before the state changes, so the same press or
          // touch does not also act in the next state.
          GameCanvas.resetPointer();
          clearInputFlags();
          state = 1;
          GameCanvas.startRequest();
        } else if (isRightSoftPressed() || isTouchRight()) {
          GameCanvas.resetPointer();
          clearInputFlags();
          done = true;
          return;
        }
        return;
      case 1: // waiting for the request to finish
        GameCanvas.updateRequest(l);
        // requestState 2 leads to state 3 and 3 leads to state 2; any other value keeps waiting.
        if (GameCanvas.requestState == 2) {
          GameCanvas.score = 2;
          state = 3;
          clearInputFlags();
        } else if (GameCanvas.requestState == 3) {
          state = 2;
          clearInputFlags();
        }
        frameCounter++;
        return;
      case 2: // request failed, retry offered
        if (isSelectPressed() || isTouchLeft()) {
          GameCanvas.resetPointer();
          state = 1;
          clearInputFlags();
          GameCanvas.startRequest();
        } else if (isRightSoftPressed() || isTouchRight()) {
          GameCanvas.resetPointer();
          done = true;
          return;
        }
        return;
      case 3: // request succeeded
        // Only the left key or touch leaves the success state; case 3 then falls through to
        // default and returns.
        if (isSelectPressed() || isTouchLeft()) {
          GameCanvas.resetPointer();
          clearInputFlags();
          done = true;
          GameCanvas.score = 2;
        }
      default:
        return;
    }
  }

  /**
   * Draws the menu contents for the current state: the prompt, a loading
   * spinner, or one of the two result screens.
   */
  public final void paint(Graphics g) {
    try {
      // The clip is reset first because state 1 narrows it to the spinner window.
      g.setClip(0, 0, 240, 320);
      if (backgroundImage != null) {
        g.setColor(GameCanvas.backgroundColor);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(backgroundImage, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
      } else {
        g.setColor(GameCanvas.backgroundColor);
        g.fillRect(0, 0, 240, 320);
      }

      switch (state) {
        case 0: {
          // n is the present image height plus a 140-pixel gap, used to centre the image and label
          // as one block; for an image 60 high, n is 200 and the image centre sits at 160 - 100 +
          // 30, less half the soft key height.
          int n = 120 + presentImage.getHeight() + 20;
          // The image shakes only during the first 16 of every 32 frames, by a randomIndex(4)
          // offset that is added on even frames and subtracted on odd ones; x and y each draw
          // their own offset, and other frames draw the image at rest.
          g.drawImage(presentImage,
                  120 + (GameCanvas.isEven(GameCanvas.frameCount) ?
                        (GameCanvas.frameCount % 32 < 16 ? GameCanvas.randomIndex(4) : 0) :
                        -(GameCanvas.frameCount % 32 < 16 ? GameCanvas.randomIndex(4) : 0)),
                  160 - (n >> 1) + (presentImage.getHeight() >> 1) - (leftSoftKeyImage.getHeight() >> 1) +
                        (GameCanvas.isEven(GameCanvas.frameCount) ?
                                (GameCanvas.frameCount % 32 < 16 ? GameCanvas.randomIndex(4) : 0) :
                                -(GameCanvas.frameCount % 32 < 16 ? GameCanvas.randomIndex(4) : 0)),
                  Graphics.HCENTER | Graphics.VCENTER);
          BitmapFont.drawTextLimited(g, 0, new String[] {labels[state]}, 120,
                  160 - (n >> 1) + presentImage.getHeight() + 20 + 60 -
                          (leftSoftKeyImage.getHeight() >> 1),
                  230, BitmapFont.getHeight2(0), 1,
                  2, -1, true);
          drawLeftSoftKey(g);
          drawCancelButton(g);
          return;
        }
        case 1: {
          // The clock is loaded the first time state 1 is painted; if it is missing, the getWidth
          // call below throws and the catch at the end skips the frame.
          if (clockImage == null) {
            try {
              clockImage = Image.createImage("/clock.png");
            } catch (IOException e) {
              System.out.println("No se encuentra ninguna imagen de rejoj de carga");
            }
          }
          // Draw animated clock spinner by slicing a vertical sprite sheet.
          int imgWidth = clockImage.getWidth();
          // The sheet holds four frames stacked vertically. The clip shows one frame, and the
          // image is shifted up by imgHeight times spinnerFrame; with a 40-pixel frame and
          // spinnerFrame 2, the image is drawn 80 pixels above the window.
          int imgHeight = clockImage.getHeight() / 4;
          g.setClip(120 - (imgWidth >> 1), 160 - (imgHeight >> 1), imgWidth, imgHeight);
          if (frameCounter % 8 == 0) {
            spinnerFrame = (spinnerFrame + 1) % 4;
          }
          g.drawImage(clockImage, 120 - (imgWidth >> 1),
                  160 - (imgHeight >> 1) - imgHeight * spinnerFrame, 0);
          return;
        }
        case 2: {
          // A 42-pixel yellow band with a 32-pixel blue band inset 5 pixels top and bottom, behind
          // the heading text.
          g.setColor(0xfcc300);
          g.fillRect(0, 12, 240, 42);
          g.setColor(0x0000517c);
          g.fillRect(0, 17, 240, 32);
          BitmapFont.drawText(g, 0, GameCanvas.texts[41], 120, 33,
                  Graphics.HCENTER | Graphics.VCENTER, -1);
          BitmapFont.drawTextLimited(g, 0, new String[] {labels[state]}, 120,
                  160 - (leftSoftKeyImage.getHeight() >> 1), 230,
                  BitmapFont.getHeight2(0), 1,
                  2, -1, true);
          drawLeftSoftKey(g);
          drawCancelButton(g);
          return;
        }
        // No cancel button here, matching update, which ignores the right key in this state.
        case 3: {
          g.setColor(0xfcc300);
          g.fillRect(0, 12, 240, 42);
          g.setColor(0x0000517c);
          g.fillRect(0, 17, 240, 32);
          BitmapFont.drawText(g, 0, GameCanvas.texts[36], 120, 33,
                  Graphics.HCENTER | Graphics.VCENTER, -1);
          BitmapFont.drawTextLimited(g, 0, new String[] {labels[state]}, 120,
                  160 - (leftSoftKeyImage.getHeight() >> 1), 230,
                  BitmapFont.getHeight2(0), 1,
                  2, -1, true);
          drawLeftSoftKey(g);
          return;
        }
      }
    } catch (Exception ex) {}
    return;
  }

  /**
   * Returns true when the left soft key has just been pressed, i.e. it has
   * been held for at most one frame (`selectPressFrames`).
   */
  private boolean isSelectPressed() {
    if (GameCanvas.softLeftHeld && this.selectPressFrames <= 1) {
      return true;
    }
    return false;
  }

  private boolean isRightSoftPressed() {
    if (GameCanvas.softRightHeld && this.rightSoftFrames <= 1) {
      return true;
    }
    return false;
  }

  /**
   * Clearing the held flags also makes update reset both frame counters on the next frame.
   */
  private static void clearInputFlags() {
    // Clear soft-key flags
    GameCanvas.softLeftHeld = false;
    GameCanvas.softRightHeld = false;
  }

  /**
   * The touch areas are the bottom corners, sized by the left soft key image, and only count when
   * pointerAction is 1; isTouchRight uses the same image size.
   */
  private static boolean isTouchLeft() {
    if (GameCanvas.pointerX < leftSoftKeyImage.getWidth() &&
            GameCanvas.pointerY > 320 - leftSoftKeyImage.getHeight() &&
            GameCanvas.pointerAction == 1) {
      return true;
    }
    return false;
  }

  private static boolean isTouchRight() {
    if (GameCanvas.pointerX > 240 - leftSoftKeyImage.getWidth() &&
            GameCanvas.pointerY > 320 - leftSoftKeyImage.getHeight() &&
            GameCanvas.pointerAction == 1) {
      return true;
    }
    return false;
  }

  private static void drawLeftSoftKey(Graphics graphics) {
    graphics.setClip(0, 0, 240, 320);
    graphics.drawImage(leftSoftKeyImage, 0, 320 - leftSoftKeyImage.getHeight(), 0);
  }

  private static void drawCancelButton(Graphics graphics) {
    graphics.setClip(0, 0, 240, 320);
    // Uses the left key's height so both buttons share the same top edge.
    graphics.drawImage(cancelImage, 240 - cancelImage.getWidth(), 320 - leftSoftKeyImage.getHeight(), 0);
  }

  /**
   * The static images are nulled, so initResources must run again before this screen is reused.
   * Every call made while done is set saves again.
   */
  public final boolean releaseIfDone() {
    if (this.done) {
      leftSoftKeyImage = null;
      cancelImage = null;
      presentImage = null;
      backgroundImage = null;
      System.gc();
      SaveManager.save(2);
      return true;
    }
    return false;
  }
}
