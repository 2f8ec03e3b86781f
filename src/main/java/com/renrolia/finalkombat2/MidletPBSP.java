package com.renrolia.finalkombat2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game canvas, shows it and runs its loop on a thread of its own.
 */
public final class MidletPBSP extends MIDlet {

    public static MidletPBSP vMidletInstance;
    public static String sMIDletName;
    public static String sMIDletVersion;
    private GameCanvas canvas;

    public MidletPBSP() {
        vMidletInstance = this;
        sMIDletName = getAppProperty("MIDlet-Name");
        sMIDletVersion = getAppProperty("MIDlet-Version");
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            canvas.showNotify();
        }
    }

    /** Hiding the app (the host pauses it) pauses the game as the canvas's hideNotify does. */
    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
        vMidletInstance.destroyApp(true);
        vMidletInstance.notifyDestroyed();
    }
}
