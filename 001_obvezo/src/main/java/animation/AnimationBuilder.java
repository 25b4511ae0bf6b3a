/*
 * Builds a tree of MetaAnim groups through chained calls that keep a stack of open groups.
 * serial() and parallel() attach a new group to the top group and push it, delay and add act on
 * the top group, and end pops it. Calls must nest like brackets, and delay or add need an open
 * group.
 */
package animation;

import java.util.ArrayDeque;

/**
 * Builds nested groups: serial() and parallel() open a group inside the open one, end() closes it.
 */
public class AnimationBuilder
{
    private final ArrayDeque<MetaAnim> open = new ArrayDeque<>();
    private MetaAnim outermost = null;

    public AnimationBuilder serial()
    {
        return open(new MetaAnim(true));
    }

    public AnimationBuilder parallel()
    {
        return open(new MetaAnim(false));
    }

    private AnimationBuilder open(MetaAnim group)
    {
        if (open.isEmpty())
            outermost = group;
        else
            open.peek().add(group);
        open.push(group);
        return this;
    }

    public AnimationBuilder delay(double seconds)
    {
        open.peek().delay(seconds);
        return this;
    }

    public AnimationBuilder add(Animation anim)
    {
        open.peek().add(anim);
        return this;
    }

    public AnimationBuilder end()
    {
        open.pop();
        return this;
    }

    public MetaAnim build()
    {
        // This is the first group opened, even if some groups were never ended. It is null if no
        // group was opened.
        return outermost;
    }
}
