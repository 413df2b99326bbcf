/*
 * Runs a render loop: while the running flag is set, it locks the view's surface canvas, has the
 * view draw one frame, posts it, then sleeps briefly. Call setRunning(true) before start and
 * setRunning(false) to end the loop.
 */
package com.selnedor.finder.prank.util;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

public class GameLoopThread extends Thread {
    private VistaJuego view;
    /**
     * Volatile so that setRunning, called from another thread, is seen by the loop.
     */
    private volatile boolean running = false;

    public GameLoopThread(VistaJuego m_view) {
        view = m_view;
    }

    private int fps = 2;

    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    @SuppressLint("WrongCall")
    public void run() {

        while (running) {
            Canvas c = null;
            long startTime = System.currentTimeMillis();
            try {
                // Returns null when the surface is unavailable, and that frame is skipped.
                c = view.getHolder().lockCanvas();
                if (c != null) {
                    synchronized (view.getHolder()) {
                        view.drawFrame(c);
                    }
                }
            } finally {
                // Unlocking in finally posts the canvas even if drawFrame throws.
                if (c != null) {
                    view.getHolder().unlockCanvasAndPost(c);
                }
            }
            long timeMillis = System.currentTimeMillis() - startTime;
            // An elapsed time of 0 ms gives a 1 ms sleep. An elapsed time of 3 ms gives -2, so the
            // loop sleeps 10 ms instead.
            long waitTime = 1L - timeMillis;
            try {
                if (waitTime > 0)
                    sleep(waitTime);
                else sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }
}
