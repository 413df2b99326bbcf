package com.selnedor.finder.prank;

import android.view.MotionEvent;

/**
 * Tracks up to maxPointers touches by pointer id, keeping a current and a previous position for
 * each.
 */
public class TouchTracker {
    private final int maxPointers;
    private final Vector2[] currentPoints;
    private final Vector2[] previousPoints;

    /**
     * Arrays are indexed by pointer id, so ids must be below maxPointers or handleTouch throws
     * ArrayIndexOutOfBoundsException.
     */
    public TouchTracker(int maxPointers) {
        this.maxPointers = maxPointers;
        currentPoints = new Vector2[maxPointers];
        previousPoints = new Vector2[maxPointers];
    }

    public boolean hasPointer(int index) {
        return currentPoints[index] != null;
    }

    public int getPointerCount() {
        int count = 0;
        for (Vector2 point : currentPoints) {
            if (point != null) count++;
        }
        return count;
    }

    // The change in point position from the last move event to the current move event
    public Vector2 getDelta(int index) {
        // A pointer with no previous point gives a zero delta, and an absent pointer gives (0,0).
        return hasPointer(index) ?
                Vector2.subtract(
                        currentPoints[index],
                        previousPoints[index] != null ? previousPoints[index] : currentPoints[index]
                ) :
                new Vector2();
    }

    /**
     * Returns other minus first, the vector pointing from first to other.
     */
    private static Vector2 vectorBetween(Vector2 first, Vector2 other) {
        if (first == null || other == null) {
            throw new RuntimeException("can't do this on nulls");
        }

        return Vector2.subtract(other, first);
    }

    public Vector2 getCurrentPoint(int pointer) {
        // Returns the stored object itself, so changing it changes the tracker's state.
        return currentPoints[pointer] != null ? currentPoints[pointer] : new Vector2();
    }

    public Vector2 getPreviousPoint(int pointer) {
        return previousPoints[pointer] != null ? previousPoints[pointer] : new Vector2();
    }

    // Vector between the two given points on the current move event
    public Vector2 getVector(int first, int other) {
        return vectorBetween(currentPoints[first], currentPoints[other]);
    }

    // Vector between the two given points on the previous move event
    public Vector2 getPreviousVector(int first, int other) {
        // Falls back to the current points when either previous point is missing, which makes both
        // vectors equal. Throws if a current point is missing.
        return previousPoints[first] != null && previousPoints[other] != null ?
                vectorBetween(previousPoints[first], previousPoints[other]) :
                vectorBetween(currentPoints[first], currentPoints[other]);
    }

    // Keeps track of the points on the current and previous touch move event
    public void handleTouch(MotionEvent event) {
        // A move of 64 px or more is dropped as a jump: both points restart at the new position, so
        // the delta is zero and later moves are tracked from there. Moving from (100,100) to
        // (100,180) is 80 px and gives no delta.
        final float limit = 64.0f;

        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
            // The lifted pointer's slot is cleared by its id; for ACTION_UP, that of the last one.
            int id = event.getPointerId(event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            previousPoints[id] = currentPoints[id] = null;
        } else {
            for (int i = 0; i < maxPointers; ++i) {
                if (i < event.getPointerCount()) {
                    final int id = event.getPointerId(i);
                    final Vector2 point = new Vector2(event.getX(i), event.getY(i));

                    // A first sighting stores the point with no previous one, so its delta is
                    // zero.
                    if (currentPoints[id] == null) {
                        currentPoints[id] = point;
                    } else {
                        if (previousPoints[id] != null) {
                            previousPoints[id].set(currentPoints[id]);
                        } else {
                            // On the first move after a down, previous takes the new position, so
                            // that event's delta is zero when the move is under the limit.
                            previousPoints[id] = new Vector2(point);
                        }

                        float distance = Vector2.subtract(currentPoints[id], point).length();

                        if (distance < limit) {
                            currentPoints[id].set(point);
                        } else {
                            previousPoints[id].set(point);
                            currentPoints[id].set(point);
                        }
                    }
                } else if (event.findPointerIndex(i) < 0) {
                    // Slots past the event's pointer count are cleared unless a pointer of the
                    // event still has that id.
                    previousPoints[i] = currentPoints[i] = null;
                }
            }
        }
    }
}
