package display;

import org.newdawn.slick.Graphics;

/**
 * The root of a sprite tree: its position and scale place the whole tree on the screen.
 */
public class Stage extends Sprite
{
    private Stage()
    {
        super("stage");
    }

    public static Stage createOrtho()
    {
        return new Stage();
    }

    /**
     * Collects every sprite's draw tasks, then draws them from lowest to highest z.
     */
    public void renderStage(Graphics g)
    {
        RenderContext context = new RenderContext();
        render(context);
        context.draw(g);
    }
}
