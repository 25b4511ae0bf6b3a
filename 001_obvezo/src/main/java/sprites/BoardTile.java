// Blank placeholder for missing art: the tile is drawn as plain rectangles with Slick's Graphics.
package sprites;

import core.TileType;

import display.RenderContext;
import display.Sprite;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;

/**
 * A 158 x 139 maze tile: a lighter band leads from its centre to each open side.
 */
public class BoardTile extends Sprite
{
    /**
     * The tile's unscaled size in pixels. The draw multiplies it by the scale accumulated down the
     * tree.
     */
    private static final float W = 158;
    private static final float H = 139;
    private static final float BAND = 46;
    private static final Color MOVABLE = new Color(0.35f, 0.45f, 0.30f);
    private static final Color FIXED = new Color(0.45f, 0.32f, 0.25f);
    private static final Color PATH = new Color(0.85f, 0.80f, 0.62f);
    private static final Color EDGE = new Color(0.15f, 0.15f, 0.15f);

    /**
     * Not final, because rotate replaces it with the turned type.
     */
    private TileType type;
    private final boolean movable;

    public BoardTile(String name, TileType type, boolean movable)
    {
        super(name);
        this.type = type;
        this.movable = movable;
    }

    /**
     * A quarter turn, the way TileType.rotate turns.
     */
    public void rotate()
    {
        type = type.rotate();
    }

    @Override
    public void render(RenderContext context)
    {
        // The type is read when the task is made, so the drawing shows the tile as it was when the
        // tree was walked.
        final TileType t = type;
        // The tile's position is its top-left corner. Its children are collected after it, so at
        // equal z they are drawn over it.
        context.addTask(position, (g, x, y, s) -> draw(g, t, x, y, s));
        renderChildren(context);
    }

    private void draw(Graphics g, TileType t, float x, float y, float s)
    {
        // At scale 0.5 the tile is 79 x 69.5 and its band is 23 wide.
        float w = W * s;
        float h = H * s;
        float b = BAND * s;
        float cx = x + w / 2;
        float cy = y + h / 2;
        g.setColor(movable ? MOVABLE : FIXED);
        g.fillRect(x, y, w, h);
        g.setColor(PATH);
        // The centre square joins the bands. Each open side adds a band half the tile long,
        // running from the centre to that edge and overlapping the square.
        g.fillRect(cx - b / 2, cy - b / 2, b, b);
        if (t.isOpen(TileType.UP))
            g.fillRect(cx - b / 2, y, b, h / 2);
        if (t.isOpen(TileType.DOWN))
            g.fillRect(cx - b / 2, cy, b, h / 2);
        if (t.isOpen(TileType.LEFT))
            g.fillRect(x, cy - b / 2, w / 2, b);
        if (t.isOpen(TileType.RIGHT))
            g.fillRect(cx, cy - b / 2, w / 2, b);
        // The outline is drawn last so it sits over the bands.
        g.setColor(EDGE);
        g.drawRect(x, y, w, h);
    }
}
