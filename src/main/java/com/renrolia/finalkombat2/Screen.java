package com.renrolia.finalkombat2;

import javax.microedition.lcdui.Graphics;

/**
 * A game screen with its own resource loading, update, paint and release steps.
 */
public interface Screen {
    
 	void initResources() ;

 	void update(long time) ;
    
	void paint(Graphics g);
    
    /**
     * True ends the screen; MenuScreen drops its images before returning true.
     */
    boolean releaseIfDone();
}
