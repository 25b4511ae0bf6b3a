package display;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;

import org.newdawn.slick.Color;
import org.newdawn.slick.Font;
import org.newdawn.slick.Graphics;

/**
 * Collects draw tasks at their screen position and global z while the tree is walked.
 * Positions given to the add methods are local to the sprite whose children are being rendered.
 */
public class RenderContext
{
    /**
     * Draws a shape whose origin lies at (x, y) on the screen, scaled by scale.
     */
    public interface Shape
    {
        void draw(Graphics g, float x, float y, float scale);
    }

    private record Task(float x, float y, float z, float scale, Shape shape) { }

    private final ArrayList<Task> tasks = new ArrayList<>();
    private final ArrayDeque<float[]> frames = new ArrayDeque<>();
    private float x = 0;
    private float y = 0;
    private float z = 0;
    private float scale = 1;

    void push(Sprite sprite)
    {
        frames.push(new float[] { x, y, z, scale });
        x += sprite.position.x * scale;
        y += sprite.position.y * scale;
        z += sprite.position.z;
        scale *= sprite.getScale();
    }

    void pop()
    {
        float[] f = frames.pop();
        x = f[0];
        y = f[1];
        z = f[2];
        scale = f[3];
    }

    public void addTask(Vector3D position, Shape shape)
    {
        tasks.add(new Task(x + position.x * scale, y + position.y * scale, z + position.z, scale, shape));
    }

    /**
     * Slick's default font has one size, so size is not applied.
     */
    public void addTextTask(final String text, final Color color, int size, Vector3D position, final boolean centered)
    {
        addTask(position, (g, tx, ty, s) ->
        {
            Font font = g.getFont();
            if (centered)
            {
                tx -= font.getWidth(text) / 2f;
                ty -= font.getLineHeight() / 2f;
            }
            g.setColor(color);
            g.drawString(text, tx, ty);
        });
    }

    void draw(Graphics g)
    {
        // A stable sort: equal z keeps tree order.
        tasks.sort(Comparator.comparingDouble(Task::z));
        for (Task t : tasks)
        {
            t.shape.draw(g, t.x, t.y, t.scale);
        }
    }
}
