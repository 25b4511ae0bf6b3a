package animation;

import java.util.ArrayList;

/**
 * A group of animations. A serial group runs them one after another, a delay waiting in between.
 * A parallel group starts them together, each delay making the ones added after it start that
 * much later; the group lasts at least as long as its delays add up to.
 */
public class MetaAnim extends Animation
{
    private final boolean serial;
    private final ArrayList<Animation> anims = new ArrayList<>();
    private final ArrayList<Double> starts = new ArrayList<>();
    private double offset = 0;
    private double time = 0;
    private double lastEnd = 0;

    MetaAnim(boolean serial)
    {
        this.serial = serial;
    }

    void add(Animation anim)
    {
        anims.add(anim);
        starts.add(offset);
    }

    void delay(final double seconds)
    {
        if (!serial)
        {
            offset += seconds;
            return;
        }
        add(new Animation()
        {
            private double left = seconds;

            @Override
            protected double advance(double dt, AnimationManager manager)
            {
                left -= dt;
                return left <= 0 ? -left : -1;
            }
        });
    }

    @Override
    protected double advance(double dt, AnimationManager manager)
    {
        if (serial)
        {
            while (!anims.isEmpty())
            {
                dt = anims.get(0).advance(dt, manager);
                if (dt < 0)
                    return -1;
                anims.remove(0);
            }
            return dt;
        }
        double end = time + dt;
        for (int i = 0; i < anims.size(); i++)
        {
            double start = starts.get(i);
            if (start > end)
                continue;
            double left = anims.get(i).advance(end - Math.max(time, start), manager);
            if (left >= 0)
            {
                lastEnd = Math.max(lastEnd, end - left);
                anims.remove(i);
                starts.remove(i--);
            }
        }
        time = end;
        if (!anims.isEmpty() || end < offset)
            return -1;
        return end - Math.max(lastEnd, offset);
    }
}
