/*
 * A laser hazard that runs down or right from an emitter, with a length measured from the scene.
 * Switching beams cycle through phases 0, 1 and 2 on a timer, while always-on beams stay in phase
 * 2. In phase 2, update tests overlap with the fighter and calls Fighter.takeHit for 10 damage;
 * always-on beams also zero stamina once. paint draws the shared LevelAssets emitter sprites at
 * both ends, setting frame and position before each paint, and in phase 2 adds a red beam.
 * checkInRange stores the active flag that isActive returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.LevelAssets;

public final class LaserBeam
{
	private int x, y, width, height;
	private boolean active;
	private boolean horizontal = false;
	private int length;
	private boolean alwaysOn = true;
	private int phase;
	private int lastToggle;
	private int interval;
	private int frame;
	private boolean flashing;

	/**
	 * isAlwaysOn sets alwaysOn and isHorizontal sets horizontal. An always-on beam
	 * starts in phase 2 and never leaves it.
	 */
	public LaserBeam(int posX, int offsetY, boolean isAlwaysOn, boolean isHorizontal)
	{
		flashing = true;
		frame = 0;
		alwaysOn = isAlwaysOn;

		if (alwaysOn)
		{
			phase = 2;
		}
		else
		{
			phase = 0;
		}

		horizontal = isHorizontal;
		width = LevelAssets.laserSprite.getWidth();
		height = LevelAssets.laserSprite.getHeight();
		// Centers the sprite on posX + 16. For example, with posX 64 and width 10, x = 64 + 16 - 5
		// = 75.
		x = posX + 16 - (width >> 1);
		y = offsetY;

		if (!horizontal)
		{
			// Length is a count of 32 px steps; when horizontal is false the beam runs down,
			// otherwise it runs right.
			length = GameScene.countDownSteps(x, y, width) * 32;
		}
		else
		{
			length = GameScene.countRightSteps(x, y, width) * 32;
		}

		// Time is kept as a truncated int, and update truncates the same way, so the int
		// subtraction there still gives the elapsed milliseconds.
		lastToggle = (int) System.currentTimeMillis();
		interval = 1000;
	}

	public final void update()
	{
		LaserBeam self = this;

		// Switching beams step 0 to 1 to 2 and back to 0 every interval ms, so each phase lasts
		// about one second.
		if (!alwaysOn && (int) System.currentTimeMillis() - self.lastToggle > interval)
		{
			// The toggle time restarts from now, not from the previous deadline.
			self.lastToggle = (int) System.currentTimeMillis();

			switch (self.phase)
			{
				case 0:
					self.phase = 1;
					break;
				case 1:
					self.phase = 2;
					break;
				case 2:
					self.phase = 0;
					break;
			}
		}

		// Only phase 2 tests for contact and deals damage.
		if (self.phase == 2)
		{
			int damage = 10;
			boolean pushRight;
			
			if (!horizontal)
			{
				int playerCenterX = Fighter.getPosX() + (Fighter.getWidth() >> 1);
				int beamCenterX = self.x + (self.width >> 1);
				
				// Integer math: with width 16 the threshold is 16 - 4 = 12, so centers less than
				// 12 px apart count as overlapping.
				if (Math.abs(beamCenterX - playerCenterX) >= self.width - self.width / 4)
				{
					return;
				}
				// Misses when the fighter's bottom is at or above the beam top, or its top is at
				// or below the beam end.
				if (Fighter.getPosY() + Fighter.getHeight() <= self.y)
				{
					return;
				}
				if (Fighter.getPosY() >= self.y + self.length)
				{
					return;
				}
				
				// Always-on beams hit even in fighter state 17; switching beams skip that state.
				if (self.alwaysOn)
				{
					// pushRight is true when the beam center lies left of the fighter center.
					if (self.x + (self.width >> 1) < Fighter.getPosX() + (Fighter.getWidth() >> 1))
					{
						pushRight = true;
					}
					else
					{
						pushRight = false;
					}
					
					if (self.alwaysOn)
					{
						// The exhausted flag makes the stamina reset happen once, until something
						// clears it.
						if (!Fighter.exhausted)
						{
							Fighter.exhausted = true;
							Fighter.staminaUnits = 0L;
							Fighter.recoiling = false;
						}
					}
				}
				else
				{
					if (Fighter.getState() == 17)
					{
						return;
					}
					
					if (self.x + (self.width >> 1) < Fighter.getPosX() + (Fighter.getWidth() >> 1))
					{
						pushRight = true;
					}
					else
					{
						pushRight = false;
					}
					
					if (self.alwaysOn)
					{
						if (!Fighter.exhausted)
						{
							Fighter.exhausted = true;
							Fighter.staminaUnits = 0L;
							Fighter.recoiling = false;
						}
					}
				}
			}
			else
			{
				// Only the lower half of the sprite's height counts. For example, with y 100 and
				// height 32, the fighter must reach below 116 and start above 132.
				if (Fighter.getPosY() + Fighter.getHeight() <= self.y + (self.height >> 1))
				{
					return;
				}
				if (Fighter.getPosY() >= self.y + self.height)
				{
					return;
				}
				// Horizontal extent runs from x to x + length.
				if (Fighter.getPosX() + Fighter.getWidth() <= self.x)
				{
					return;
				}
				if (Fighter.getPosX() >= self.x + self.length)
				{
					return;
				}
				
				// Horizontal beams of either kind skip fighter state 17.
				if (Fighter.getState() == 17)
				{
					return;
				}
				
				if (self.alwaysOn)
				{
					if (!Fighter.exhausted)
					{
						Fighter.exhausted = true;
						Fighter.staminaUnits = 0L;
						Fighter.recoiling = false;
					}
				}
				// The horizontal push is opposite to the fighter's facing.
				pushRight = !Fighter.isFacingRight();
			}
			
			Fighter.takeHit(damage, pushRight, true, false);
		}
	}

	public final void paint(Graphics g)
	{
		switch (phase)
		{
			case 2:
				g.setColor(255, 0, 0);
				int pulseX, pulseY, pulseW, pulseH;
				
				if (!horizontal)
				{
					// Example with width 32: the strip starts at x + 14 and is 4 + 1 = 5 px wide,
					// covering length px downward.
					pulseX = x + (width >> 1) - (width >> 4) - GameScene.getCameraX();
					pulseY = y - GameScene.getCameraY();
					pulseW = (width >> 3) + (width >> 5);
					pulseH = length;
					
					g.fillRect(pulseX, pulseY, pulseW, pulseH);
					
					// flashing flips on each paint, so the lighter core is drawn every other
					// frame.
					if (flashing)
					{
						g.setColor(255, 200, 200);
						// The locals are reused in swapped roles here: pulseW holds the x, pulseH
						// the strip width and pulseX the height, matching the fillRect call below.
						// With width 32, the core is 2 px wide at x + 15.
						pulseW = x + (width >> 1) - (width >> 5) - GameScene.getCameraX();
						pulseY = y - GameScene.getCameraY();
						pulseH = width >> 4;
						pulseX = length;
						
						g.fillRect(pulseW, pulseY, pulseH, pulseX);
						flashing = false;
					}
					else
					{
						flashing = true;
					}
				}
				else
				{
					pulseX = x - GameScene.getCameraX();
					// With height 32, the strip starts 14 px below y and is 5 px tall.
					pulseY = y + (height >> 1) - (height >> 4) - GameScene.getCameraY();
					pulseW = length;
					pulseH = (height >> 3) + (height >> 5);
					
					g.fillRect(pulseX, pulseY, pulseW, pulseH);
					
					if (flashing)
					{
						g.setColor(255, 200, 200);
						pulseX = x - GameScene.getCameraX();
						pulseY = y + (height >> 1) - (height >> 5) - GameScene.getCameraY();
						pulseW = length;
						pulseH = height >> 4;
						
						g.fillRect(pulseX, pulseY, pulseW, pulseH);
						flashing = false;
					}
					else
					{
						flashing = true;
					}
				}
				
				if (!horizontal)
				{
					// Phase 2 shows frame 1, phase 0 shows frame 0, and phase 1 alternates between
					// them.
					LevelAssets.laserSprite.setFrame(1);
					LevelAssets.laserSpriteFlipped.setFrame(1);
					LevelAssets.laserSprite.setPosition(x - GameScene.getCameraX(), y - GameScene.getCameraY());
					LevelAssets.laserSprite.paint(g);
					// The second emitter's top is placed at y + length - height + 4, so its bottom
					// edge lands 4 px past the beam end.
					LevelAssets.laserSpriteFlipped.setPosition(x - GameScene.getCameraX(), y - height + length + 4 - GameScene.getCameraY());
					LevelAssets.laserSpriteFlipped.paint(g);
				}
				else
				{
					LevelAssets.laserSpriteMirrorRot90.setFrame(1);
					LevelAssets.laserSpriteRot90.setFrame(1);
					LevelAssets.laserSpriteMirrorRot90.setPosition(x - GameScene.getCameraX(), y - GameScene.getCameraY());
					LevelAssets.laserSpriteMirrorRot90.paint(g);
					// The end emitter sits so that its right edge is at x + length.
					LevelAssets.laserSpriteRot90.setPosition(x + length - width - GameScene.getCameraX(), y - GameScene.getCameraY());
					LevelAssets.laserSpriteRot90.paint(g);
				}
				break;
				
			case 0:
				if (!horizontal)
				{
					LevelAssets.laserSprite.setFrame(0);
					LevelAssets.laserSpriteFlipped.setFrame(0);
					LevelAssets.laserSprite.setPosition(x - GameScene.getCameraX(), y - GameScene.getCameraY());
					LevelAssets.laserSprite.paint(g);
					LevelAssets.laserSpriteFlipped.setPosition(x - GameScene.getCameraX(), y - height + length + 4 - GameScene.getCameraY());
					LevelAssets.laserSpriteFlipped.paint(g);
				}
				else
				{
					LevelAssets.laserSpriteMirrorRot90.setFrame(0);
					LevelAssets.laserSpriteRot90.setFrame(0);
					LevelAssets.laserSpriteMirrorRot90.setPosition(x - GameScene.getCameraX(), y - GameScene.getCameraY());
					LevelAssets.laserSpriteMirrorRot90.paint(g);
					LevelAssets.laserSpriteRot90.setPosition(x + length - width - GameScene.getCameraX(), y - GameScene.getCameraY());
					LevelAssets.laserSpriteRot90.paint(g);
				}
				break;
				
			case 1:
				// Toggle frame
				switch (frame)
				{
					case 0:
						frame = 1;
						break;
					case 1:
						frame = 0;
						break;
				}
				
				if (!horizontal)
				{
					LevelAssets.laserSprite.setFrame(frame);
					LevelAssets.laserSpriteFlipped.setFrame(frame);
					LevelAssets.laserSprite.setPosition(x - GameScene.getCameraX(), y - GameScene.getCameraY());
					LevelAssets.laserSprite.paint(g);
					LevelAssets.laserSpriteFlipped.setPosition(x - GameScene.getCameraX(), y - height + length + 4 - GameScene.getCameraY());
					LevelAssets.laserSpriteFlipped.paint(g);
				}
				else
				{
					LevelAssets.laserSpriteMirrorRot90.setFrame(frame);
					LevelAssets.laserSpriteRot90.setFrame(frame);
					LevelAssets.laserSpriteMirrorRot90.setPosition(x - GameScene.getCameraX(), y - GameScene.getCameraY());
					LevelAssets.laserSpriteMirrorRot90.paint(g);
					LevelAssets.laserSpriteRot90.setPosition(x + length - width - GameScene.getCameraX(), y - GameScene.getCameraY());
					LevelAssets.laserSpriteRot90.paint(g);
				}
				break;
		}
	}

	/**
	 * Returns the result of the last checkInRange call; it is false until checkInRange first finds
	 * the fighter in range.
	 */
	public final boolean isActive()
	{
		return active;
	}

	public final boolean checkInRange()
	{
		// Activation window is 480 by 640 px around the beam's top left corner.
		if (Math.abs(x - Fighter.getPosX()) < 480 && Math.abs(y - Fighter.getPosY()) < 640)
		{
			// The assignment both stores and returns the flag.
			return active = true;
		}
		else
		{
			return active = false;
		}
	}
}
