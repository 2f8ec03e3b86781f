package com.renrolia.finalkombat2;

import javax.microedition.lcdui.Graphics;

/**
 * Base for fades: fades in over 2 s, holds 1 s, fades out over 2 s, then update() returns false.
 * Subclasses read m_fProgress.
 */
public abstract class FadeTransition {
    
    /**
     * Fades in over two seconds, waits one second and fades out over two seconds.
     * update() returns false once the fade out has finished.
     */
    
    private static final byte PHASE_FADE = 0;
    private static final byte PHASE_WAIT = 2;
    private static final byte PHASE_FADE2 = 3;
    
    private int m_nPhase = PHASE_FADE;
    private long m_lCurrentTime;
    protected float m_fProgress = 0.01f;
    
    public FadeTransition () {
        m_lCurrentTime = System.currentTimeMillis();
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
        switch (m_nPhase) {
            case PHASE_FADE: {
                // Progress is elapsed time over 2000 ms. For example, 1000 ms gives 0.5.
                m_fProgress = (System.currentTimeMillis() - m_lCurrentTime) / 2000f;
                if (m_fProgress >= 1.0f) {                
                    m_nPhase = PHASE_WAIT;
                    m_lCurrentTime = System.currentTimeMillis();            
                    
                    // Clamped because a late frame can overshoot past 1.0.
                    m_fProgress = 1.0f;
                }
            } break;
            case PHASE_WAIT: {
                // The hold ends only once strictly more than 1000 ms have passed since the fade-in
                // finished.
                if (System.currentTimeMillis() > (m_lCurrentTime + 1000)) {
                    m_nPhase = PHASE_FADE2;
                    m_lCurrentTime = System.currentTimeMillis();            
                }
            } break;
            case PHASE_FADE2: {
                m_fProgress = 1.0f - ((System.currentTimeMillis() - m_lCurrentTime) / 2000f);
                if (m_fProgress <= 0.0f) {
                    // Reset to the starting value before signalling the end.
                    m_fProgress = 0.01f;
                    return false;
                }
            } break;
        }
        return true;
    }    
}
