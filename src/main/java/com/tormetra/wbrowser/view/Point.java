/*
 * Mutable pixel position with a scale, passed as the animated value of the flying-icon animation.
 */
package com.tormetra.wbrowser.view;

/**
 * A point on the screen, in pixels, with the scale the flying icon has there. PointEvaluator makes
 * one for every frame of the fly-to-tabs animation.
 */
public class Point {
    public int x;
    public int y;
    /**
     * 1 at the start of the path; PointEvaluator lowers it as the icon nears the end.
     */
    public float scale = 1f;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
