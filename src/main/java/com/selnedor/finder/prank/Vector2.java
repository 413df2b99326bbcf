/*
 * Mutable 2D float vector: set and add change this instance and return it for chaining. subtract,
 * normalize and angleBetween build new vectors and leave their inputs unchanged.
 */
package com.selnedor.finder.prank;

public class Vector2 {
    private float x, y;

    public Vector2() {}

    public Vector2(Vector2 v) {
        x = v.x;
        y = v.y;
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float length() {
        return (float)Math.sqrt(x * x + y * y);
    }

    public Vector2 set(Vector2 v) {
        x = v.getX();
        y = v.getY();
        return this;
    }

    public Vector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2 add(Vector2 v) {
        x += v.getX();
        y += v.getY();
        return this;
    }

    public static Vector2 subtract(Vector2 first, Vector2 other) {
        return new Vector2(first.x - other.x, first.y - other.y);
    }

    public static float angleBetween(Vector2 first, Vector2 other) {
        first = normalize(first);
        other = normalize(other);
        // Difference of the two direction angles, not wrapped, so it lies between -2π and 2π:
        // (1,0) to (0,1) gives π/2, the reverse gives -π/2.
        return (float)(Math.atan2(other.y, other.x) - Math.atan2(first.y, first.x));
    }

    public static Vector2 normalize(Vector2 v) {
        float length = v.length();
        // A zero-length vector gives a new zero vector instead of dividing by zero.
        return length == 0.0f ? new Vector2() : new Vector2(v.x / length, v.y / length);
    }

    @Override
    public String toString() {
        // Formats with the default locale, so the decimal separator can be a comma.
        return String.format("(%.4f, %.4f)", x, y);
    }
}
