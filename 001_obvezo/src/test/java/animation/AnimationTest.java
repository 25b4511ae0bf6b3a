/*
 * Drives AnimationManager by hand with a fake clock in quarter-second steps and records when each
 * one-shot mark fires. The checks cover serial and parallel groups, delays, leftover time passing
 * between animations, speed, and the idle pause.
 */
package animation;

import static org.junit.Assert.*;

import display.Sprite;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class AnimationTest
{
    private final List<String> marks = new ArrayList<>();
    private double now = 0;

    private OneTimeAnimation mark(final String label)
    {
        return new OneTimeAnimation()
        {
            @Override public void once(AnimationManager manager)
            {
                marks.add(label + "@" + now);
            }
        };
    }

    /**
     * Takes steps of 0.25 until the given seconds have passed. The 1e-9 margin keeps rounding in
     * now + seconds from adding an extra step.
     */
    private void run(AnimationManager manager, double seconds)
    {
        for (double end = now + seconds - 1e-9; now < end; )
        {
            now += 0.25;
            manager.advance(0.25);
        }
    }

    @Test
    public void groupsRunSeriallyOrInParallelWithDelaysAndSideBySide()
    {
        AnimationManager manager = new AnimationManager();
        Sprite sprite = new Sprite("s");
        // The serial group waits 1 s, marks a, and moves to x = 8 over 1 s. Then a parallel group
        // marks b at once and c 0.5 s later, and its delays make it last 1 s. Then it marks d.
        // Beside it, another group marks e at 0.75 s.
        manager.add(new AnimationBuilder().serial().delay(1).add(mark("a"))
            .add(new SpriteAnimation(sprite, 1).translateTo(8, 0, 0))
            .parallel().add(mark("b")).delay(0.5).add(mark("c")).delay(0.5).end()
            .add(mark("d")).end().build());
        manager.add(new AnimationBuilder().parallel().delay(0.75).add(mark("e")).end().build());
        run(manager, 0.5);
        // The move has not started yet, so it begins from x = 2. At 1.5 s it is halfway: 2 + (8 -
        // 2) * 0.5 = 5.
        sprite.position.x = 2;
        run(manager, 1);
        assertEquals(5, sprite.position.x, 1e-4);
        run(manager, 2);
        assertEquals(8, sprite.position.x, 1e-4);
        assertEquals(List.of("e@0.75", "a@1.0", "b@2.0", "c@2.5", "d@3.0"), marks);
        assertFalse(manager.hasAnimation());
    }

    @Test
    public void speedScalesTimeAndPauseKeepsTheManagerBusy()
    {
        // At speed 2 the 2 s delay passes in 1 real second, and the 1 s pause takes 0.5 real
        // seconds. So the manager is busy at 1.25 s and idle at 1.5 s.
        AnimationManager manager = new AnimationManager().setSpeed(2).setPause(1);
        manager.add(new AnimationBuilder().serial().delay(2).add(mark("a")).end().build());
        run(manager, 1);
        assertEquals(List.of("a@1.0"), marks);
        run(manager, 0.25);
        assertTrue(manager.hasAnimation());
        run(manager, 0.25);
        assertFalse(manager.hasAnimation());
    }
}
