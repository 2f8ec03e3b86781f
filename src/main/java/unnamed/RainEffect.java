package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RainEffect
{
	private Spark[] particles = new Spark[30];
	public boolean active;

	public RainEffect(int viewHeight)
	{
		for (int i = 0; i < particles.length; ++i)
		{
			particles[i] = new Spark();
		}
	}

	public final void update(long time, int f)
	{
		for (int i = 0; i < particles.length; ++i)
		{
			// Once active is false, live drops finish but no new ones start.
			if (active && !particles[i].alive)
			{
				particles[i].reset();
			}
			
			if (particles[i].alive)
			{
				Spark.advance(particles[i], time, 1);
			}
		}
	}

	public final void paint(Graphics g)
	{
		for (int i = 0; i < particles.length; ++i)
		{
			if (particles[i].alive)
			{
				Spark drop = particles[i];
				g.setColor(16777215);
				// Each drop is a white diagonal from (x, y) going left and down by length px.
				g.drawLine(drop.x, drop.y, drop.x - drop.size, drop.y + drop.size);
			}
		}
	}
}
