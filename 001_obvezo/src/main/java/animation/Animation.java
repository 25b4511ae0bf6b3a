package animation;

/**
 * Something that changes over time, run by an AnimationManager.
 */
public abstract class Animation
{
    /**
     * Advances by dt seconds. Returns the part of dt left over once the animation has ended
     * (0 or more), or a negative number while it still runs.
     */
    protected abstract double advance(double dt, AnimationManager manager);
}
