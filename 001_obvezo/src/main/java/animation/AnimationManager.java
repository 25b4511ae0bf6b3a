package animation;

import java.util.ArrayList;

/**
 * Runs every added animation at once, side by side. Time runs speed times faster than real time,
 * the pause included.
 */
public class AnimationManager
{
    private final ArrayList<Animation> running = new ArrayList<>();
    private double speed = 1;
    private double pause = 0;
    private double idle = Double.MAX_VALUE;
    private long lastUpdate = -1;

    public AnimationManager setSpeed(double speed)
    {
        this.speed = speed;
        return this;
    }

    /**
     * hasAnimation stays true this many seconds after the last animation has ended.
     */
    public AnimationManager setPause(double pause)
    {
        this.pause = pause;
        return this;
    }

    public void add(Animation anim)
    {
        running.add(anim);
    }

    public boolean hasAnimation()
    {
        return !running.isEmpty() || idle < pause;
    }

    /**
     * Advances by the real time since the last update (nothing on the first).
     */
    public void update()
    {
        long now = System.nanoTime();
        advance(lastUpdate < 0 ? 0 : (now - lastUpdate) * 1e-9);
        lastUpdate = now;
    }

    void advance(double realSeconds)
    {
        double dt = realSeconds * speed;
        if (running.isEmpty())
        {
            idle += dt;
            return;
        }
        // Animations added while these run wait for the next update.
        double sinceEnd = Double.MAX_VALUE;
        int count = running.size();
        for (int i = 0; i < count; i++)
        {
            double left = running.get(i).advance(dt, this);
            if (left >= 0)
            {
                sinceEnd = Math.min(sinceEnd, left);
                running.set(i, null);
            }
        }
        running.removeIf(a -> a == null);
        if (running.isEmpty())
            idle = sinceEnd;
    }
}
