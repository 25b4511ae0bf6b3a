package display;

import java.util.ArrayList;

/**
 * A node of the scene tree. Its position is local to its parent; z adds up down the tree.
 */
public class Sprite
{
    public Vector3D position = new Vector3D(0, 0, 0);
    private final String name;
    private float scale = 1;
    private Sprite parent = null;
    private final ArrayList<Sprite> children = new ArrayList<>();

    public Sprite(String name)
    {
        this.name = name;
    }

    /**
     * Adds this sprite's draw tasks, then its children's. A plain sprite draws nothing itself.
     */
    public void render(RenderContext context)
    {
        renderChildren(context);
    }

    public void renderChildren(RenderContext context)
    {
        context.push(this);
        for (Sprite child : children)
        {
            child.render(context);
        }
        context.pop();
    }

    public void addChild(Sprite child)
    {
        child.detach();
        child.parent = this;
        children.add(child);
    }

    public Sprite detach()
    {
        if (parent != null)
        {
            parent.children.remove(this);
            parent = null;
        }
        return this;
    }

    public Sprite getChild(String childName)
    {
        for (Sprite child : children)
        {
            if (child.name.equals(childName))
                return child;
        }
        return null;
    }

    /**
     * Any sprite of this tree with that name, searched from the root.
     */
    public Sprite getSibling(String spriteName)
    {
        Sprite root = this;
        while (root.parent != null)
            root = root.parent;
        return root.find(spriteName);
    }

    private Sprite find(String spriteName)
    {
        if (name.equals(spriteName))
            return this;
        for (Sprite child : children)
        {
            Sprite found = child.find(spriteName);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * This sprite's position in the root's own coordinates (without the root's position and scale).
     */
    public Vector3D getGlobalPosition()
    {
        Vector3D global = position.copy();
        for (Sprite p = parent; p != null && p.parent != null; p = p.parent)
        {
            global = new Vector3D(p.position.x + global.x * p.scale, p.position.y + global.y * p.scale,
                                  p.position.z + global.z);
        }
        return global;
    }

    public Sprite setScale(float scale)
    {
        this.scale = scale;
        return this;
    }

    public float getScale()
    {
        return scale;
    }

    public Sprite move(float x, float y)
    {
        position.x += x;
        position.y += y;
        return this;
    }
}
