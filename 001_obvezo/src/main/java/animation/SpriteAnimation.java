/*
 * Moves a sprite along a straight line, or along a quadratic curve when via is set, using an eased
 * fraction of the elapsed time. The builder calls set the target, the waypoint and the easing
 * before the run. The start point is only taken on the first advance, so a sprite moved before
 * then starts its path from the new place.
 */
package animation;

import display.Sprite;
import display.Vector3D;

/**
 * Moves a sprite from wherever it is when the animation starts to a target, in a given time.
 */
public class SpriteAnimation extends Animation
{
    private final Sprite sprite;
    private final double duration;
    private double time = 0;
    private Vector3D from = null;
    private Vector3D control = null;
    private Vector3D via = null;
    private Vector3D to = null;
    private boolean smooth = false;
    private boolean bounce = false;

    public SpriteAnimation(Sprite sprite, double seconds)
    {
        this.sprite = sprite;
        this.duration = seconds;
    }

    public SpriteAnimation translateTo(float x, float y, float z)
    {
        return translateTo(new Vector3D(x, y, z));
    }

    public SpriteAnimation translateTo(Vector3D target)
    {
        to = target.copy();
        return this;
    }

    /**
     * The path passes this point halfway.
     */
    public SpriteAnimation via(float x, float y, float z)
    {
        return via(new Vector3D(x, y, z));
    }

    public SpriteAnimation via(Vector3D point)
    {
        via = point.copy();
        return this;
    }

    public SpriteAnimation smooth()
    {
        smooth = true;
        return this;
    }

    public SpriteAnimation bounce()
    {
        bounce = true;
        return this;
    }

    @Override
    protected double advance(double dt, AnimationManager manager)
    {
        // Taking the start here rather than in the constructor lets a serial group begin this move
        // wherever the earlier steps left the sprite.
        if (from == null)
        {
            from = sprite.position.copy();
            // With from 0, to 8 and via 6 on one axis, the control is 2*6 - (0+8)/2 = 8. At t =
            // 0.5 the curve gives 0.25*0 + 0.5*8 + 0.25*8 = 6. Without a target, via is ignored.
            if (via != null && to != null)
            {
                // The control point of the quadratic curve that passes via at its middle.
                control = via.scale(2).add(from.add(to).scale(-0.5f));
            }
        }
        time += dt;
        // A duration of zero or less jumps straight to the end. Otherwise t is clamped to 1 once
        // time passes the duration, so the sprite lands exactly on the target.
        float t = duration <= 0 ? 1 : (float) Math.min(1, time / duration);
        // Bounce wins when both are set. Smooth is the curve 3t² - 2t³, whose slope is zero at
        // both ends.
        if (bounce)
            t = bounceOut(t);
        else if (smooth)
            t = t * t * (3 - 2 * t);
        // Without a target the sprite is not moved, and the animation only takes up time.
        if (to != null)
        {
            Vector3D p = control == null
                ? from.scale(1 - t).add(to.scale(t))
                : from.scale((1 - t) * (1 - t)).add(control.scale(2 * t * (1 - t))).add(to.scale(t * t));
            sprite.position.x = p.x;
            sprite.position.y = p.y;
            sprite.position.z = p.z;
        }
        // The leftover time passes on. For example, a duration of 1 with time reaching 1.25
        // returns 0.25 for the next animation.
        return time >= duration ? time - duration : -1;
    }

    /**
     * Each piece is a parabola (7.5625 = 2.75²) equal to 1 at its ends. The later pieces dip to
     * 0.75, 0.9375 and 0.984375, which gives three shrinking rebounds before t = 1 yields 1.
     */
    private static float bounceOut(float t)
    {
        if (t < 1 / 2.75f)
            return 7.5625f * t * t;
        if (t < 2 / 2.75f)
            return 7.5625f * (t -= 1.5f / 2.75f) * t + 0.75f;
        if (t < 2.5f / 2.75f)
            return 7.5625f * (t -= 2.25f / 2.75f) * t + 0.9375f;
        return 7.5625f * (t -= 2.625f / 2.75f) * t + 0.984375f;
    }
}
