/*
 * Runs a tap game on a SurfaceView. drawFrame paints a ghost bitmap at a random spot on black, and
 * a press inside the ghost counts as a catch and moves it. The surface callbacks start a
 * GameLoopThread when the surface appears, and stop and join it when the surface goes. A ghostX of
 * -1 means the ghost is not placed yet, because the view size it needs is only known at the first
 * draw.
 */
package com.selnedor.finder.prank.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selnedor.finder.prank.R;

import java.util.Random;

/**
 * The tap game: a ghost at a random place; each tap on it is a catch that moves it. At the fifth
 * catch the ghost fills the screen. A GameLoopThread draws it while the surface exists.
 */
public class VistaJuego extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Once catches reach this count, frames stretch the ghost over the whole screen and presses
     * are no longer counted.
     */
    static final int CATCHES_TO_PRANK = 5;

    private GameLoopThread gameLoop;
    private final Bitmap ghost;
    private final Random random = new Random();
    int ghostX = -1, ghostY = 0, catches = 0;

    public VistaJuego(Context context) {
        super(context);
        ghost = BitmapFactory.decodeResource(getResources(), R.drawable.fantasma1);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        gameLoop = new GameLoopThread(this);
        gameLoop.setRunning(true);
        gameLoop.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        gameLoop.setRunning(false);
        // join can be interrupted, so it is retried until the thread has ended; this method
        // returns only after that.
        boolean retry = true;
        while (retry) {
            try {
                gameLoop.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    private void moveGhost() {
        // Math.max keeps nextInt's bound at 1 or more, because nextInt throws for a bound of 0 or
        // less. When the ghost is at least as wide as the view, x is 0. Example: a 320-wide view
        // and a 100-wide ghost give x in 0..219.
        ghostX = random.nextInt(Math.max(1, getWidth() - ghost.getWidth()));
        ghostY = random.nextInt(Math.max(1, getHeight() - ghost.getHeight()));
    }

    public void drawFrame(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (catches >= CATCHES_TO_PRANK) {
            // A null source rect draws the whole bitmap scaled to the canvas.
            canvas.drawBitmap(ghost, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            return;
        }
        // The ghost is placed on the first frame, because the view has its size by then.
        if (ghostX < 0) {
            moveGhost();
        }
        canvas.drawBitmap(ghost, ghostX, ghostY, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && catches < CATCHES_TO_PRANK) {
            synchronized (getHolder()) {
                Rect ghostRect = new Rect(ghostX, ghostY, ghostX + ghost.getWidth(), ghostY + ghost.getHeight());
                // ghostX >= 0 rejects presses that come before the first frame has placed the
                // ghost. Rect.contains leaves out the right and bottom edges.
                if (ghostX >= 0 && ghostRect.contains((int) event.getX(), (int) event.getY())) {
                    catches++;
                    moveGhost();
                }
            }
        }
        return true;
    }
}
