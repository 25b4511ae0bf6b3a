// Blank placeholder for missing art: tokens are drawn as plain shapes with Slick's Graphics.
package sprites;

import display.RenderContext;
import display.Sprite;
import display.TextSprite;

import org.newdawn.slick.Color;

/**
 * A player token (a coloured disc with the player's name) or an objective (a small dark square).
 */
public class Token extends Sprite
{
    private static final Color[] PLAYER_COLORS = { new Color(0.85f, 0.2f, 0.2f), new Color(0.2f, 0.4f, 0.9f),
        new Color(0.9f, 0.6f, 0.1f), new Color(0.6f, 0.2f, 0.8f), new Color(0.1f, 0.7f, 0.7f) };
    private static final Color OBJECTIVE = new Color(0.15f, 0.15f, 0.25f);
    private static final Color OUTLINE = Color.white;

    private final Color color;
    private final float radius;
    private final boolean round;

    private Token(String name, Color color, float radius, boolean round)
    {
        super(name);
        this.color = color;
        this.radius = radius;
        this.round = round;
    }

    public static Token createPlayerToken(String name, String playerName)
    {
        // floorMod keeps the index between 0 and 4 even when hashCode is negative. Equal names
        // always get the same colour, but different names may share one.
        Color color = PLAYER_COLORS[Math.floorMod(name.hashCode(), PLAYER_COLORS.length)];
        Token token = new Token(name, color, 38, true);
        TextSprite label = new TextSprite(name + "Name").setText(playerName);
        // The label's z of 1 adds to the token's z, so the z-sorted draw puts the name after the
        // disc.
        label.position.z = 1;
        token.addChild(label);
        return token;
    }

    public static Token createObjective(String name)
    {
        // An objective is a 34-pixel square at scale 1, and it has no label.
        return new Token(name, OBJECTIVE, 17, false);
    }

    @Override
    public void render(RenderContext context)
    {
        // Unlike a BoardTile, a token's position is the centre of its shape, which reaches r on
        // each side. r is 38 or 17 times the scale.
        context.addTask(position, (g, x, y, s) ->
        {
            float r = radius * s;
            g.setColor(color);
            if (round)
                g.fillOval(x - r, y - r, 2 * r, 2 * r);
            else
                g.fillRect(x - r, y - r, 2 * r, 2 * r);
            // The white outline is drawn after the fill so it stays visible on every player
            // colour.
            g.setColor(OUTLINE);
            if (round)
                g.drawOval(x - r, y - r, 2 * r, 2 * r);
            else
                g.drawRect(x - r, y - r, 2 * r, 2 * r);
        });
        renderChildren(context);
    }
}
