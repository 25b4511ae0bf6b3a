package obvezo;

import java.io.IOException;

import org.newdawn.slick.BasicGame;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;

/**
 * The Slick game: a spectating Director, updated and drawn every frame. The library hands the
 * Director its messages while holding its lock, so the stage is touched by one thread at a time.
 */
public class LabyrinthGame extends BasicGame
{
    private Director director;

    public LabyrinthGame()
    {
        super("ObveZo");
    }

    @Override
    public void init(GameContainer container) throws SlickException
    {
        container.setTargetFrameRate(60);
        try
        {
            director = new Director(Main.KNOCK_PORT);
        }
        catch (IOException ex)
        {
            throw new SlickException("Could not join the game on port " + Main.KNOCK_PORT, ex);
        }
        director.start();
    }

    @Override
    public void update(GameContainer container, int delta) throws SlickException
    {
        synchronized (director)
        {
            director.update();
        }
    }

    @Override
    public void render(GameContainer container, Graphics g) throws SlickException
    {
        synchronized (director)
        {
            director.render(g);
        }
    }
}
