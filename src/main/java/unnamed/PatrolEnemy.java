/*
 * Runs one patrolling enemy. It walks along tiles and turns to face the player when it sees them
 * at its own foot level. After a long enough contact it hits and holds the player every frame,
 * then pauses. Each frame the owner calls update to run the state machine and sprite, and paint to
 * draw against the camera; checkRange refreshes the flag isInRange returns, and dispose releases
 * the sprite. update, patrol and turnAround share posX, facingRight and state, and read the static
 * Fighter and GameScene queries. A Fighter state-15 move aimed at the enemy leads to state 4,
 * which deactivates it for good.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import com.renrolia.finalkombat2.GameCanvas;
import com.renrolia.finalkombat2.GameScene;
import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.LevelAssets;

public final class PatrolEnemy
{
	private int		posX;											//x position of the enemy	
	private int		posY;											//y position of the enemy
	private SpriteAnimation	sprite;									//enemy sprite
	private int		speed;											//enemy movement amount in pixels
	private boolean	facingRight;									//enemy facing right
	private boolean	inRange;										//check enemy in range of player
	/**
	 * 0 is set while idle and 1 while walking in patrol, 2 while hitting the player, 3 while the
	 * player is seen without a hit, and 4 ends the enemy. Each value is also the sprite sequence
	 * index the switch in update selects.
	 */
	private int		state			= 0;							//states of animation
	private int		hitWidth;										//width enemy hit area
	private int		hitHeight;										//height enemy hit area
	private boolean	active;											//is enemy active
	private int		sightRange;										//range enemy can see player
	/**
	 * Equal to hitHeight, so the feet window tested in update is posY to posY + 32, both ends
	 * included.
	 */
	private int		hitOffset;										//vertical range in which the player's feet count as touching
	private boolean	playerInSight			= false;				//player is in the sight window at the enemy's level
    private int		idleLimit;										//how long to stay idle before turning around
	/**
	 * Holds the low 32 bits of currentTimeMillis. Differences of two such values stay correct
	 * through wraparound while they are under 2^31 ms.
	 */
	private int		lastTurnTime;									//last time the enemy moved or turned around
	private java.util.Random	random;								//random number generator
	private int		waitTimer;										//time spent waiting after a long attack
	private boolean	waiting;										//enemy waiting after attacking player
	private int		attackFrames;									//counts attack frames before waiting
	private int		contactTimer;									//how long the player has been in sight before the grab
	
	public PatrolEnemy(int spriteId, int x, int y)
	{
        this.hitWidth = 64;
        this.hitHeight = 32;
        // x is taken as the horizontal centre, so the 64-pixel box spans x - 32 to x + 32. posY
        // works out to y because the -32 and +32 cancel.
        this.posX = x - 32;
        this.posY = y - hitHeight + 32;
		facingRight = false;
		speed = 2;
		sightRange = 120;
        hitOffset = hitHeight;
        idleLimit = 3000;
		state = 0;

		try
		{ 
			sprite = new SpriteAnimation(spriteId , new String[] {
				"/ePatrulla.png",
				"/fx_01.png",
				"/fx_05.png",
				"/fx_06.png" }, 
				"/ePatrulla.anu",
				x,
				y,
				LevelAssets.actorCount);

            sprite.loadImages();
			// Sequence 0 plays once, not looping. Flip 1 matches facingRight false, the same
			// pairing turnAround keeps.
			sprite.setSequence(state, false);
			sprite.setFlip((byte) 1);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Starts the idle clock, so patrol waits idleLimit from creation before its first turn.
		lastTurnTime = (int)System.currentTimeMillis();

        if (random == null)
        {
            random = new java.util.Random();
        }

        attackFrames = 0;
        waiting = false;
		
		active = true;
		
	}
	
	public final void update()
	{

        if (active)
        {

            // A Fighter in state 15 past animation frame 16 sets state 4 only when it faces the
            // enemy. Its posY must lie strictly within one Fighter height of the Fighter's posY,
            // and the enemy box must lie wholly on the side the Fighter faces.
            if (Fighter.getState() == 15)
            {
                if (Fighter.isFacingRight())
                {
                    if (posY > (Fighter.getPosY() - Fighter.getHeight()))
                    {
                        if (posY < (Fighter.getPosY() + Fighter.getHeight()))
                        {
                            if (posX > (Fighter.getPosX() + Fighter.getWidth()))
                            {
                                if (Fighter.getAnimFrame() > 16)
                                {
                                    state = 4;
                                }
                            }
                        }
                    }
                }
                else
                {
                    if (posY > (Fighter.getPosY() - Fighter.getHeight()))
                    {
                        if (posY < (Fighter.getPosY() + Fighter.getHeight()))
                        {
                            if (posX + hitWidth < Fighter.getPosX())
                            {
                                if (Fighter.getAnimFrame() > 16)
                                {
                                    state = 4;
                                }
                            }
                        }
                    }
                }
            }
			sprite.update();
            // The sequence follows the state left by the previous frame, because the logic below
            // sets state after this switch. setSequence runs only when the sequence changes. State 4
            // skips that logic, so it holds until its sequence ends.
            switch (state)
            {
                case 0:
                    {
						if (sprite.getSequence() != 0)
                        {
							sprite.setSequence(0, true);
						}
					}
					break;
                case 1:
                    {
						if (sprite.getSequence() != 1)
                        {
							sprite.setSequence(1, true);
						}
					}
					break;
                case 2:
                    {
						if (sprite.getSequence() != 2)
                        {
							sprite.setSequence(2, true);
						}
					}
					break;
                case 3:
                    {
						if (sprite.getSequence() != 3)
                        {
							sprite.setSequence(3, false);
						}
					}
					break;
                case 4:
                    {

						if (sprite.getSequence() != 4)
                        {
                            sprite.setSequence(4, false);
						}
                        if (sprite.isFinished())
                        {
                            active = false;
                        }
                    }
                    break;
            }
            // Once state is 4, no sight, patrol or attack logic runs again; the enemy only plays
            // sequence 4 until active turns false.
            if (state == 4)
            {
                return;
            }

            // Facing right, the window is Fighter X in (posX - 64, posX + 120) with feet in [posY,
            // posY + 32]. A Fighter inside it but behind, left of posX, makes the enemy turn.
            if (facingRight)
            {
                if ((Fighter.getPosX() > (posX - hitWidth))
                    && (Fighter.getPosX() < (posX + sightRange))
                    && ((Fighter.getPosY() + Fighter.getHeight()) >= ((posY + hitHeight) - hitOffset))
                    && ((Fighter.getPosY() + Fighter.getHeight()) <= (posY + hitHeight)))
                {
                    playerInSight = true;
                    if (Fighter.getPosX() > (posX - hitWidth))
                    {
                        if (Fighter.getPosX() < posX)
                        {
                            turnAround();
                        }
                    }
                }
                else if ((!Fighter.isInAir()
                        && ((Fighter.getPosY() + Fighter.getHeight()) != (posY + hitHeight)))
                    || (Fighter.getPosX() > (posX + sightRange)))
                {
                    playerInSight = false;
                }
            }
            else
            {
                // Facing left, the window is measured from the box centre. With posX = 100,
                // Fighter X must lie in (12, 196); X above 100 is behind the enemy and turns it.
                if ((Fighter.getPosX() < (posX + hitWidth + (hitWidth >> 1)))
                    && (Fighter.getPosX() > ((posX + (hitWidth >> 1)) - sightRange))
                    && ((Fighter.getPosY() + Fighter.getHeight()) >= ((posY + hitHeight) - hitOffset))
                    && ((Fighter.getPosY() + Fighter.getHeight()) <= (posY + hitHeight)))
                {
                    playerInSight = true;
                    if (Fighter.getPosX() < (posX + hitWidth + (hitWidth >> 1)))
                    {
                        if (Fighter.getPosX() > posX)
                        {
                            turnAround();
                        }
                    }
                }
                else if ((!Fighter.isInAir()
                        && ((Fighter.getPosY() + Fighter.getHeight()) != (posY + hitHeight)))
                    || (Fighter.getPosX() < (posX - sightRange)))
                {
                    playerInSight = false;
                }
            }

            if (!GameScene.showingResult)
            {
                if (!playerInSight)
                {
                    patrol();
                    waitTimer = 0;
                    contactTimer = 0;
                    waiting = false;
                    attackFrames = 0;
                }
                else
                {

                    // A wall between them makes the enemy keep patrolling without resetting its
                    // timers, so contact resumes where it left off.
                    if (!GameScene.hasWallBetween(posX, posY, hitHeight, hitWidth))
                    {
                        // Off the enemy's foot level, or during the pause after attacking, the
                        // enemy only faces the player in state 3. The facingRight test is repeated
                        // after a possible turn, but the Fighter cannot be on both sides at once,
                        // so at most one turn happens.
                        if (!(Fighter.getPosY() + Fighter.getHeight() == posY + hitHeight) || waiting)
                        {
                            state = 3;
                            if (facingRight)
                            {
                                if (Fighter.getPosX() < posX)
                                {
                                    turnAround();
                                }
                            }

                            if (!facingRight)
                            {
                                if (Fighter.getPosX() > posX)
                                {
                                    turnAround();
                                }
                            }
                        }
                        else
                        {
                            // contactTimer counts in GameCanvas.frameMillis units. Once it reaches 2000, the
                            // enemy attacks every frame.
                            if (contactTimer < 2000)
                            {
                                contactTimer += GameCanvas.frameMillis;
                                state = 3;
                            }
                            else
                            {
                                // Each attack frame clears key input and marks the Fighter busy
                                // before the hit, so the player cannot act while held.
                                state = 2;
                                if (!Fighter.isDefeated())
                                {
                                    GameCanvas.clearKeyFlags();

                                    Fighter.setBusy(true);
                                    Fighter.stopVertical(0);
                                    // The direction argument is true when the enemy centre lies
                                    // left of the Fighter centre. With posX = 100 the centre is
                                    // 132, so a Fighter at X 140 of width 32, centre 156, gets
                                    // true.
                                    Fighter.takeHit(5, posX + (hitWidth >> 1) < Fighter.getPosX() + (Fighter.getWidth() >> 1), false, false);
                                }
                                attackFrames++;
                                // After 101 attack frames the enemy waits for more than 2000
                                // frameTime units. contactTimer is not reset, so attacks resume
                                // right after the wait if contact lasts.
                                if (attackFrames > 100)
                                {
                                    waiting = true;
                                }
                            }
                        }
                        // waitTimer also counts on the frame waiting became true. When it passes
                        // 2000, attackFrames resets so the next round of hits can start.
                        if (waiting)
                        {

                            waitTimer += GameCanvas.frameMillis;
                            if (waitTimer > 2000)
                            {
                                waitTimer = 0;
                                waiting = false;
                                attackFrames = 0;
                            }
                        }
                    }
                    else
                    {
                        patrol();
                    }
                }
            }
            else
            {
                // While the result is shown, the sequence is forced to 0 after the switch has run.
                // state stays unchanged.
                if (sprite.getSequence() != 0)
                {
                    sprite.setSequence(0, true);
                }
            }
        }
	}
	
	// enemy moving around looking for player 
	private void patrol()
	{
        // Probes the tile ahead in the facing direction. Any listed code lets the enemy step speed
        // pixels and restarts the idle clock; any other code leaves it standing.
        switch (GameScene.tileAt(posX, posY, hitWidth, hitHeight, facingRight, false))
        {
            case 3:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 43:
            case 44:

                state = 1;
                if (facingRight)
                {
                    posX += speed;
                }
                else
                {
                    posX = posX - speed;
                }
                lastTurnTime = (int) System.currentTimeMillis();
                break;
            default:
                state = 0;
                int currentTime = (int) System.currentTimeMillis();
                // Standing still longer than idleLimit, 3000 ms, makes it turn and restart the
                // clock. It then stands or walks on the next call depending on the tile ahead.
                if (currentTime - lastTurnTime > idleLimit)
                {
                    state = 1;
                    turnAround();
                    lastTurnTime = currentTime;
                }
                break;
        }
		
	}

	private void turnAround()
	{
		// Flip is set from the old direction before it is toggled: turning away from right sets 1,
		// turning away from left sets 0.
		if (facingRight)
		{
            sprite.setFlip((byte) 1);
		}
		else if (!facingRight)
		{
            sprite.setFlip((byte) 0);
		}
		facingRight = !facingRight;
	}
	
	public final void paint(Graphics g)
	{
        if (active)
		{
			// Places the sprite at the bottom centre of the box in screen space: with posX 100,
			// posY 200 and camera 0, 0 it lands at 132, 232.
			sprite.setPosition(posX + (hitWidth >> 1) - GameScene.getCameraX(), posY + hitHeight - GameScene.getCameraY());
			sprite.paint(g);
		}
	}
	
	public final boolean isInRange()
	{
		return this.inRange;
	}
	
	/**
	 * inRange holds the last result, so isInRange is only current after this runs each frame.
	 */
	public final boolean checkRange()
	{
		if (Math.abs(posX - Fighter.getPosX()) < 240)
		{
			// The vertical range is 320 plus the box height, 352 pixels. Leaving range also resets
			// contactTimer.
			if (Math.abs(posY - Fighter.getPosY()) < 320 + hitHeight)
			{
				inRange = true;
				return true;
			}
		}
        contactTimer = 0;
        inRange = false;
		return false;
	}
	
	/**
	 * After this sprite is null, so update and paint must not be called again. Any exception
	 * during release is ignored.
	 */
	public final void dispose()
	{
		try
		{
			sprite.clearPool();
			sprite.unloadData();
			sprite = null;
		}
		catch (Exception e)
		{
		
		}
	}
}
