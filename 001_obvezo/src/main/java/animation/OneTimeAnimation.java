package animation;

/**
 * Runs once, taking no time, when its turn comes.
 */
public abstract class OneTimeAnimation extends Animation
{
    public abstract void once(AnimationManager manager);

    @Override
    protected double advance(double dt, AnimationManager manager)
    {
        once(manager);
        return dt;
    }
}
