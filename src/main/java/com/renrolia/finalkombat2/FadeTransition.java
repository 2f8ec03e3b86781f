package com.renrolia.finalkombat2;

import javax.microedition.lcdui.Graphics;

/**
 * Base for fades: fades in over 2 s, holds 1 s, fades out over 2 s, then update() returns false.
 * Subclasses read fadeProgress.
 */
public abstract class FadeTransition {
    
    /**
     * Fades in over two seconds, waits one second and fades out over two seconds.
     * update() returns false once the fade out has finished.
     */
    
    private static final byte PHASE_FADE_IN = 0;
    private static final byte PHASE_WAIT = 2;
    private static final byte PHASE_FADE_OUT = 3;
    
    private int fadePhase = PHASE_FADE_IN;
    private long phaseStartTime;
    protected float fadeProgress = 0.01f;
    
    public FadeTransition () {
        phaseStartTime = System.currentTimeMillis();
    }
    
    // / Tiempo de aparici¢n.
    protected void onStart(int screen) {
        System.currentTimeMillis();
    }
    
    protected void onUpdate(int screen) { }
    
    // / Dibujado en transici¢n.    
    protected void paint(Graphics g, int screen) { }
    
    protected abstract void onLoad(int screen);
    
    // / Que hacer al finalizar.
    protected abstract void onRelease();
    
    public final boolean update() {
        switch (fadePhase) {
            case PHASE_FADE_IN: {
                // Progress is elapsed time over 2000 ms. For example, 1000 ms gives 0.5.
                fadeProgress = (System.currentTimeMillis() - phaseStartTime) / 2000f;
                if (fadeProgress >= 1.0f) {                
                    fadePhase = PHASE_WAIT;
                    phaseStartTime = System.currentTimeMillis();            
                    
                    // Clamped because a late frame can overshoot past 1.0.
                    fadeProgress = 1.0f;
                }
            } break;
            case PHASE_WAIT: {
                // The hold ends only once strictly more than 1000 ms have passed since the fade-in
                // finished.
                if (System.currentTimeMillis() > (phaseStartTime + 1000)) {
                    fadePhase = PHASE_FADE_OUT;
                    phaseStartTime = System.currentTimeMillis();            
                }
            } break;
            case PHASE_FADE_OUT: {
                fadeProgress = 1.0f - ((System.currentTimeMillis() - phaseStartTime) / 2000f);
                if (fadeProgress <= 0.0f) {
                    // Reset to the starting value before signalling the end.
                    fadeProgress = 0.01f;
                    return false;
                }
            } break;
        }
        return true;
    }    
}
