/*
 * Keeps a pool of 30 Spark drops drawn as white diagonal lines. While active, update revives dead
 * drops and advances live ones; once inactive, live drops finish without being respawned.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RainEffect
{
	private Spark[] drops = new Spark[30];
	public boolean active;

	public RainEffect(int viewHeight)
	{
		for (int i = 0; i < drops.length; ++i)
		{
			drops[i] = new Spark();
		}
	}

	public final void update(long time, int f)
	{
		for (int i = 0; i < drops.length; ++i)
		{
			if (active && !drops[i].alive)
			{
				drops[i].reset();
			}
			
			if (drops[i].alive)
			{
				Spark.advance(drops[i], time, 1);
			}
		}
	}

	public final void paint(Graphics g)
	{
		for (int i = 0; i < drops.length; ++i)
		{
			if (drops[i].alive)
			{
				Spark drop = drops[i];
				g.setColor(16777215);
				// Each drop is a line running size px left and size px down from its position.
				g.drawLine(drop.x, drop.y, drop.x - drop.size, drop.y + drop.size);
			}
		}
	}
}
