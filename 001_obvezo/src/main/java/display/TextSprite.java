/*
 * A sprite that draws one line of text, yellow at size 20 and centered by default. The setters
 * return the sprite so calls can be chained. Rendering queues a text task on the context, then
 * renders the children.
 */
package display;

import org.newdawn.slick.Color;

public class TextSprite extends Sprite
{
    private String text = "";
    private Color color = Color.yellow;
    private int size = 20;
    private boolean centered = true;
    
    public TextSprite(String name)
    {
        super(name);
    }
    
    public TextSprite setText(String text)
    {
        this.text = text;
        return this;
    }
    
    public TextSprite setCentered(boolean centered)
    {
        this.centered = centered;
        return this;
    }
    
    public String getText()
    {
        return text;
    }

    @Override
    public void render(RenderContext context)
    {
        context.addTextTask(text, color, size, position, centered);
        renderChildren(context);
    }
}
