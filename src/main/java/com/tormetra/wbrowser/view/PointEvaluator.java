/*
 * Evaluates a quadratic Bezier point for an animation fraction between the given start and end,
 * bending towards one fixed control point, and returns a new Point each call with its scale
 * lowered in step with the fraction.
 */
package com.tormetra.wbrowser.view;

import android.animation.TypeEvaluator;

/**
 * Moves a point along a quadratic Bezier curve from the start value to the end value, bent towards
 * the control point given to the constructor. The icon shrinks to half its size on the way.
 */
public class PointEvaluator implements TypeEvaluator<Point> {
    private final Point control;

    public PointEvaluator(Point control) {
        this.control = control;
    }

    @Override
    public Point evaluate(float fraction, Point start, Point end) {
        // B(t) = (1-t)^2 * P0 + 2t(1-t) * C + t^2 * P1
        float rest = 1 - fraction;
        // Fraction 0.5 weighs start, control and end 0.25, 0.5 and 0.25; start (0,0), control
        // (100,0), end (100,100) give (75,25).
        float x = rest * rest * start.x + 2 * fraction * rest * control.x + fraction * fraction * end.x;
        float y = rest * rest * start.y + 2 * fraction * rest * control.y + fraction * fraction * end.y;
        // Coordinates are truncated to whole pixels.
        Point point = new Point((int) x, (int) y);
        // Scale falls linearly from 1 to 0.5: fraction 0.5 gives 0.75.
        point.scale = 1f - 0.5f * fraction;
        return point;
    }
}
