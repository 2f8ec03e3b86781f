package com.renrolia.finalkombat2;

/**
 * Thread that keeps calling GameCanvas.requestRedraw while
 * GameCanvas.loading is set.
 */
final class LoadingThread extends Thread {

    /**
     * Loops until GameCanvas.loading becomes false.
     */
    @Override
    public final void run() {
        // Spins without sleeping and ends only once another thread clears GameCanvas.loading.
        while (GameCanvas.loading) {
            GameCanvas.requestRedraw();
        }

    }

}
