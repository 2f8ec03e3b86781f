/*
 * Moves one saw blade back and forth along tiles and damages the Fighter on contact. The type,
 * fixed at construction, picks the layout: 0 and 3 move horizontally, 1 and 2 vertically. Each
 * type has its own tile probes for reversing, its own contact test and its own clipping of the
 * shared LevelAssets.sierraSprite image. update applies damage first and then moves; paint draws
 * the clipped sprite, and checkRange refreshes the flag isInRange returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.LevelAssets;

public final class SawBlade
{
    private int			type;
	private int			posX;
	private int			posY;
	private boolean		facingRight;
	private int			speed;
    private int			hitDamage		= 8;
	/**
	 * Field initializers run before the constructor body, so width and height are already set when
	 * the constructor uses them.
	 */
	private int			width	= LevelAssets.sierraSprite.getWidth();
	private int			height	= LevelAssets.sierraSprite.getHeight();
	private boolean		inRange;
	
	public SawBlade(int x, int floorY, int m_type)
	{
		this.posX = x;
        // Type 2 is aligned so its right edge sits at x + 32. With width 48 and x 64, posX becomes
        // 48.
        if (m_type == 2)
		{
			this.posX = posX + 32 - width;
		}
		// Aligns the blade's bottom with floorY + 32; with height 48 and floorY 100, posY is 84.
		this.posY = floorY - height + 32;
		facingRight = true;
		speed = 2;
		type = m_type;
	}
	
	public final void update()
	{
        if (!Fighter.isDefeated())
        {
            // Damage is tested only while the Fighter is alive and within one Fighter width and
            // height of the blade's corner; each type then applies its own finer test.
            if (Math.abs(posX - Fighter.getPosX()) < Fighter.getWidth() && Math.abs(posY - Fighter.getPosY()) < Fighter.getHeight())
            {
                switch(type)
                {
					case 0:
					    // Type 0 hits when the Fighter's feet, moved by the negated rise speed,
					    // reach the blade's lower half and the Fighter's top is above the blade's
					    // bottom.
					    if ((Fighter.getPosY() + Fighter.getHeight() + -Fighter.getRiseSpeed()
						        >= (posY + (height >> 1))) && (Fighter.getPosY() < (posY + height)))
                        {
                            final boolean pushRight =
							    ((posX + (width >> 1)) < (Fighter.getPosX()
							        + (Fighter.getWidth() >> 1)));
							// A Fighter standing level with the blade's bottom, and not in state
							// 5, gets false as the third takeHit argument; otherwise it gets true.
							if (((posY + height) == (Fighter.getPosY() + Fighter.getHeight()))
							    && (Fighter.getState() != 5))
                            {
                                Fighter.takeHit(hitDamage,
									pushRight, false, false);
							}
                            else
                            {
                                Fighter.takeHit(hitDamage,
									pushRight, true, false);
							}
                            // The shake magnitude reuses hitDamage, 8, and is skipped once the hit
                            // has defeated the Fighter.
                            if (!Fighter.isDefeated())
                            {
                                GameScene.startShake(hitDamage);
                            }
                        }
						break;
					case 1:
                        if (Fighter.getState() != 17)
                        {
                            // Type 1 tests only the left half of the blade box and always passes
                            // true as the direction; type 2 tests the right half and passes false.
                            // State 17 skips both.
                            if (GameScene.rectsOverlap(posX, posY, (width >> 1), height, Fighter.getPosX(), Fighter.getPosY(), Fighter.getWidth(), Fighter.getHeight()))
                            {
                                Fighter.takeHit(hitDamage, true, true, false);
                            }
                        }
						break;
					case 2:
                        if (Fighter.getState() != 17)
                        {
                            if (GameScene.rectsOverlap(posX + (width >> 1),
							    posY, (width >> 1) ,
								height, Fighter.getPosX(),
								Fighter.getPosY(), Fighter.getWidth(), Fighter.getHeight()))
                            {
                                Fighter.takeHit(hitDamage, false, true, false);
                            }
                        }
						break;
					case 3:
					    // Type 3 hits whenever the Fighter's top is above the blade's vertical
					    // midpoint.
					    if (Fighter.getPosY() < (posY + (height >> 1)))
                        {
                            final boolean pushRight =
							    ((posX + (width >> 1)) < (Fighter.getPosX()
							    + (Fighter.getWidth() >> 1)));
							if (((posY + height) == (Fighter.getPosY() + Fighter.getHeight()))
								&& (Fighter.getState() != 5))
                            {
                                Fighter.takeHit(hitDamage,
									pushRight, false, false);
							}
                            else
                            {
                                Fighter.takeHit(hitDamage, pushRight, true, false);
							}
                            if (!Fighter.isDefeated())
                            {
                                GameScene.startShake(hitDamage);
                            }
                        }
						break;
				}
        	}
        }

		// move along the surface and turn around at edges and walls
		switch(type)
        {
			case 0:
			    // Type 0 keeps going while the tile ahead is ground and reverses at an edge or at
			    // a wall one tile above.
			    if (GameScene.isGroundTile(GameScene.tileAt(posX, posY, width, height, facingRight, true)))
                {
                    advance();
                }
                else
                {
                    turnAround();
                }
                if (GameScene.isWallTile(GameScene.tileAt(posX, (posY - 32), width, height, facingRight, true)))
                {
                    turnAround();
                }
				break;
			case 1:
                // Type 1 checks the column 32 pixels to its left: the listed codes reverse it,
                // others let it step. A second probe at its own position reverses it on codes 8 to
                // 14.
                switch(GameScene.absTileAt((posX - 32), posY, width, height, facingRight))
                {
					case 17:
					case 0:
					case 15:
					case 16:
					{
					    turnAround();
						break;
					}
					
					default:
					{
					    advance();
					    break;
					}
				}
                switch(GameScene.absTileAt(posX, posY, width, height, facingRight))
                {
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					{
					    turnAround();
						break;
					}
					
					default:
					    break;
				}
				break;
			case 2:
                // Type 2 probes the column 32 pixels to its right and 8 pixels lower. The second
                // probe also reverses on code 2.
                switch(GameScene.absTileAt(posX + 32 , posY + 8 , width, height, facingRight))
                {
					case 17:
					case 0:
					case 15:
					case 16:
					{
                        turnAround();
                        break;
                    }
					
					default:
					{
                        advance();
                        break;
                    }
                }
                switch(GameScene.absTileAt(posX, posY + 8, width, height, facingRight))
                {
					case 2:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					{
					    turnAround();
						break;
					}
					
					default:
					    break;
				}
				break;
			case 3:
			    // Type 3 needs ground 64 pixels above its posY to keep moving.
			    if (GameScene.isGroundTile(GameScene.rawTileAt(posX, posY - 64, width, height, facingRight)))
                {
                    advance();
                }
                else
                {
                    turnAround();
                }
                if (GameScene.isWallTile(GameScene.tileAt(posX, (posY - 32), width, height, facingRight, true)))
                {
                    turnAround();
                }
				break;
		}
    }
	
	private void advance()
	{
		// facingRight means right for horizontal types, but up for types 1 and 2: posY decreases
		// when it is true.
		switch(type)
		{
            case 0:
			case 3:
            {
			    if (facingRight)
                {
                    posX += speed;
                }
                else
                {
                    posX -= speed;
                }
                return;
			}
    		
			case 1:
			case 2:
            {
			    if (facingRight)
                {
                    posY -= speed;
                }
                else
                {
                    posY += speed;
                }
			}
		}
	}
	
	private void turnAround()
	{
		facingRight = !facingRight;
	}
	
	public final void paint(Graphics g)
	{
        g.setColor(0, 255, 0);
        switch(type)
        {
            case 0:
                {
	                // Each case clips to the blade's box, draws the sprite, and restores the clip
	                // to a 240 by 320 area. Type 0's box and sprite are both shifted 4 pixels
	                // down.
	                g.setClip(posX - GameScene.getCameraX(), (posY + 4) - GameScene.getCameraY(), width, height);
    	            LevelAssets.sierraSprite.setPosition(posX - GameScene.getCameraX(), (posY + (height >> 1)) + 4 - GameScene.getCameraY());
					LevelAssets.sierraSprite.paint(g);
					g.setClip(0, 0, 240, 320);
				}
				break;
            case 1:
                {
                    g.setClip(posX - GameScene.getCameraX(), posY - GameScene.getCameraY(), width, height);
                    // Shifting the sprite half a width left, for type 1, or right, for type 2,
                    // leaves half of it outside the clip. Only the half inside the box is drawn.
                    LevelAssets.sierraSprite.setPosition(posX - (width >> 1) - GameScene.getCameraX(), posY - GameScene.getCameraY());
					LevelAssets.sierraSprite.paint(g);
                    g.setClip(0, 0, 240, 320);
                }
                break;
            case 2:
                {
                    g.setClip(posX - GameScene.getCameraX(), posY - GameScene.getCameraY(), width, height);
                    LevelAssets.sierraSprite.setPosition(posX + (width >> 1) - GameScene.getCameraX(), posY - GameScene.getCameraY());
					LevelAssets.sierraSprite.paint(g);
                    g.setClip(0, 0, 240, 320);
                }
                break;
            case 3:
                {
                    g.setClip(posX - GameScene.getCameraX(), posY - GameScene.getCameraY(), width, height);
                    LevelAssets.sierraSprite.setPosition(posX - GameScene.getCameraX(), (posY + (height >> 1)) - 32 - GameScene.getCameraY());
					LevelAssets.sierraSprite.paint(g);
                    g.setClip(0, 0, 240, 320);
                }
                break;
        }
	}
	
	public final boolean isInRange()
	{
		return inRange;
	}
	
	public final boolean checkRange()
	{
		// The range is a 240-pixel distance on both axes, measured between top-left corners.
		if (Math.abs(posX - Fighter.getPosX()) < 240)
        {
            if (Math.abs(posY - Fighter.getPosY()) < 240)
            {
                inRange = true;
                return true;
            }
		}
		inRange = false;
		return false;
	}
}
