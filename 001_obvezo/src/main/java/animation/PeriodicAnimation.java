package animation;

import display.Sprite;

/**
 * Repeats a motion for a given time, then puts the sprite back where it started.
 */
public class PeriodicAnimation extends Animation
{
    private static final double HOP_SECONDS = 0.6;

    private final Sprite sprite;
    private final float height;
    private final double duration;
    private double time = -1;
    private float baseY;

    private PeriodicAnimation(Sprite sprite, float height, double duration)
    {
        this.sprite = sprite;
        this.height = height;
        this.duration = duration;
    }

    /**
     * The sprite hops that high, over and over, for duration seconds.
     */
    public static PeriodicAnimation jump(Sprite sprite, float height, double duration)
    {
        return new PeriodicAnimation(sprite, height, duration);
    }

    @Override
    protected double advance(double dt, AnimationManager manager)
    {
        if (time < 0)
        {
            time = 0;
            baseY = sprite.position.y;
        }
        time += dt;
        if (time >= duration)
        {
            sprite.position.y = baseY;
            return time - duration;
        }
        sprite.position.y = baseY - height * (float) Math.abs(Math.sin(Math.PI * time / HOP_SECONDS));
        return -1;
    }
}
