/*
 * A breakable container that, once opened by the fighter, grants 30 stamina to a fighter who walks
 * onto it. update runs two switches each frame. The first checks, in state 0, whether the fighter
 * faces the container at close range in one of the listed fighter states and moves it to state 1.
 * The second keeps the sprite sequence matched to the state and advances it: 1 goes to 2 when the
 * sequence ends, and 2 goes to 3 when the fighter comes within half the bounds. paint places the
 * sprite relative to the camera.
 */
package com.renrolia.finalkombat2;

import javax.microedition.lcdui.Graphics;

import unnamed.SpriteAnimation;

public final class Crate
{
	/**
	 * World position from the constructor, used both for the distance tests and, with fixed
	 * offsets, for drawing.
	 */
	private int startX;
	private int startY;
	private int width;
	private int height;
	/**
	 * With width 40 and height 64, the trigger box is 40 by 32 and the pickup box is 20 by 16.
	 */
	private int boundsW;
	private int boundsH;
	private int halfBoundsW;
	private int halfBoundsH;
	private int state;
	private SpriteAnimation sprite;
	private String spritePath = "/container.png";
	private String animPath = "/container.anu";

	public Crate(int id, int x, int y)
	{
		startX = x;
		startY = y;
		width = 40;
		height = 64;
		state = 0;
		boundsW = width;
		boundsH = height >> 1;
		halfBoundsW = boundsW >> 1;
		halfBoundsH = boundsH >> 1;

		sprite = new SpriteAnimation(id,
			new String[]{ spritePath, "/fx_02.png" }, 
			animPath, x, y, 
			LevelAssets.actorCount);

		sprite.loadImages();
	}

	public final void update()
	{
		sprite.update();

		switch (state)
		{
			case 0:
				// distX is measured from the fighter's left edge, while distY is measured from the
				// fighter's vertical middle.
				int distX = Math.abs(Fighter.getPosX() - startX);
				int distY = Math.abs((Fighter.getPosY() + (Fighter.getHeight() >> 1)) - startY);
				// The fighter counts as facing the container when its center lies left of the
				// container's center and it faces right, or lies right of it and faces left.
				boolean playerFacingRight = (Fighter.getPosX() + (Fighter.getWidth() >> 1)) < (startX + (width >> 1)) && Fighter.isFacingRight();
				boolean playerFacingLeft = (Fighter.getPosX() + (Fighter.getWidth() >> 1)) > (startX + (width >> 1)) && !Fighter.isFacingRight();
				
				// Both branches require the same distance and state tests, so this fires from
				// either side. Example: a fighter of width 20 at posX 90 with startX 100 has
				// center 100, which is below 120, and faces right; distX is 10, under 40.
				if (playerFacingRight 
					? distX < boundsW && distY < boundsH && 
					(Fighter.getState() == 2 || Fighter.getState() == 3 || 
					Fighter.getState() == 4 || Fighter.getState() == 6 || 
					Fighter.getState() == 13 || Fighter.getState() == 15) 
					: playerFacingLeft && distX < boundsW && distY < boundsH && 
					(Fighter.getState() == 2 || Fighter.getState() == 3 || 
					Fighter.getState() == 4 || Fighter.getState() == 6 || 
					Fighter.getState() == 13 || Fighter.getState() == 15))
				{
					state = 1;
				}
				break;
		}

		// This runs in the same update, so a switch to state 1 gets sequence 1 immediately; the
		// guards avoid calling setSequence again while the sequence already matches.
		switch (state)
		{
			case 0:
				if (sprite.getSequence() != 0)
				{
					sprite.setSequence(0, true);
				}
				break;
				
			case 1:
				if (sprite.getSequence() != 1)
				{
					sprite.setSequence(1, true);
				}
				// State 2 is reached only after sequence 1 reports finished.
				if (sprite.isFinished())
				{
					state = 2;
				}
				break;
				
			case 2:
				if (sprite.getSequence() != 2)
				{
					sprite.setSequence(2, true);
				}
				int distX2 = Math.abs(Fighter.getPosX() - startX);
				int distY2 = Math.abs((Fighter.getPosY() + (Fighter.getHeight() >> 1)) - startY);
				boolean playerNear = distX2 < halfBoundsW && distY2 < halfBoundsH;
				
				if (playerNear)
				{
					// State 3 has no way out, so the stamina bonus is granted once.
					state = 3;
					Fighter.addStamina(30);
				}
				break;
				
			case 3:
				if (sprite.getSequence() != 3)
				{
					sprite.setSequence(3, true);
				}
				break;
		}
	}

	public final void paint(Graphics g)
	{
		// Offsets of 16 and 32 are added to the world position before the camera is subtracted to
		// get screen coordinates.
		sprite.setPosition(startX + 16 - GameScene.getCameraX(), 
			startY + 32 - GameScene.getCameraY());

		sprite.paint(g);
	}

	public final boolean isPlayerNear()
	{
		// The window is under 240 px horizontally and under 384 px vertically, with height 64.
		boolean nearX = Math.abs(startX - Fighter.getPosX()) < 240;
		boolean nearY = Math.abs(startY - Fighter.getPosY()) < 320 + height;
		return nearX && nearY;
	}

	public final void release()
	{
		try
		{
			// Any exception during cleanup is swallowed; sprite is null afterwards.
			sprite.clearPool();
			sprite.unloadData();
			sprite = null;
		}
		catch (Exception e) {}
	}
}
