package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import com.renrolia.finalkombat2.Game;
import com.renrolia.finalkombat2.Level;
import com.renrolia.finalkombat2.Player;
import com.renrolia.finalkombat2.Resources;

/**
 * Enemy that patrols the floor and turns to face the player when the player is at its level. After
 * a delay it holds the player and hits repeatedly.
 */
public final class PatrolEnemy
{
	private int		posX;											//x position of the enemy	
	private int		posY;											//y position of the enemy
	private AnimatedSprite	sprite;									//enemy sprite
	private int		speed;											//enemy movement amount in pixels
	private boolean	facingRight;									//enemy facing right
	private boolean	inRange;										//check enemy in range of player
	private int		state			= 0;							//states of animation
	private int		hitWidth;										//width enemy hit area
	private int		hitHeight;										//height enemy hit area
	private boolean	active;											//is enemy active
	private int		sightRange;										//range enemy can see player
	private int		hitOffset;										//vertical range in which the player's feet count as touching
	private boolean	playerTouching			= false;				//player is in range and touching enemy
    private int		idleLimit;										//how long to stay idle before turning around
	private int		lastTurnTime;									//last time the enemy moved or turned around
	private java.util.Random	random;								//random number generator
	private int		waitTimer;										//time spent waiting after a long attack
	private boolean	waiting;										//enemy waiting after attacking player
	private int		waitCounter;									//counts attack frames before waiting
	private int		chaseTimer;										//how long enemy has chased player before attacking
	
	public PatrolEnemy(int eType, int x, int y)
	{
        this.hitWidth = 64;
        this.hitHeight = 32;
        // The hit box is centred on x: x 100 gives a box from 68 to 132. paint draws the sprite at
        // the box's bottom centre, which is back at x.
        this.posX = x - 32;
        this.posY = y - hitHeight + 32;
		facingRight = false;
		speed = 2;
		sightRange = 120;
        // With hitOffset equal to hitHeight, the player's feet count as touching anywhere from
        // posY down to the box bottom.
        hitOffset = hitHeight;
        idleLimit = 3000;
		state = 0;

		try
		{ 
			sprite = new AnimatedSprite(eType , new String[] {
				"/ePatrulla.png",
				"/fx_01.png",
				"/fx_05.png",
				"/fx_06.png" }, 
				"/ePatrulla.anu",
				x,
				y,
				Resources.spriteCache);

            sprite.loadData();
			sprite.setSequence(state, false);
			// Flip 1 goes with facing left, matching facingRight false. turnAround keeps the two
			// in step.
			sprite.setFlip((byte) 1);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Times are kept as truncated ints. The difference of two such values stays correct while
		// the gap is under about 24 days, because int subtraction wraps.
		lastTurnTime = (int)System.currentTimeMillis();

        if (random == null)
        {
            random = new java.util.Random();
        }

        waitCounter = 0;
        waiting = false;
		
		active = true;
		
	}
	
	public final void update()
	{

        if (active)
        {

            // Player state 15, facing the enemy within one player height, with the enemy past the
            // player's front edge and the frame past 16, switches the enemy to state 4.
            if (Player.getState() == 15)
            {
                if (Player.isFacingRight())
                {
                    if (posY > (Player.getY() - Player.getHeight()))
                    {
                        if (posY < (Player.getY() + Player.getHeight()))
                        {
                            if (posX > (Player.getX() + Player.getWidth()))
                            {
                                if (Player.getFrame() > 16)
                                {
                                    state = 4;
                                }
                            }
                        }
                    }
                }
                else
                {
                    if (posY > (Player.getY() - Player.getHeight()))
                    {
                        if (posY < (Player.getY() + Player.getHeight()))
                        {
                            if (posX + hitWidth < Player.getX())
                            {
                                if (Player.getFrame() > 16)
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
            // sets state after this switch. setSequence runs only when the sequence changes.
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
                        // Once the state 4 sequence finishes, the enemy stays inactive, and update
                        // and paint do nothing from then on.
                        if (sprite.isFinished())
                        {
                            active = false;
                        }
                    }
                    break;
            }

            if (facingRight)
            {
                // Facing right, the player counts from one box width behind to sightRange ahead:
                // posX 100 covers x 37 to 219.
                if ((Player.getX() > (posX - hitWidth))
                    && (Player.getX() < (posX + sightRange))
                    && ((Player.getY() + Player.getHeight()) >= ((posY + hitHeight) - hitOffset))
                    && ((Player.getY() + Player.getHeight()) <= (posY + hitHeight)))
                {
                    playerTouching = true;
                    if (Player.getX() > (posX - hitWidth))
                    {
                        if (Player.getX() < posX)
                        {
                            turnAround();
                        }
                    }
                }
                else if ((!Player.isJumping()
                        && ((Player.getY() + Player.getHeight()) != (posY + hitHeight)))
                    || (Player.getX() > (posX + sightRange)))
                {
                    playerTouching = false;
                }
            }
            else
            {
                // Facing left, the window is mirrored about the box centre: posX 100 covers x 13
                // to 195.
                if ((Player.getX() < (posX + hitWidth + (hitWidth >> 1)))
                    && (Player.getX() > ((posX + (hitWidth >> 1)) - sightRange))
                    && ((Player.getY() + Player.getHeight()) >= ((posY + hitHeight) - hitOffset))
                    && ((Player.getY() + Player.getHeight()) <= (posY + hitHeight)))
                {
                    playerTouching = true;
                    if (Player.getX() < (posX + hitWidth + (hitWidth >> 1)))
                    {
                        if (Player.getX() > posX)
                        {
                            turnAround();
                        }
                    }
                }
                else if ((!Player.isJumping()
                        && ((Player.getY() + Player.getHeight()) != (posY + hitHeight)))
                    || (Player.getX() < (posX - sightRange)))
                {
                    playerTouching = false;
                }
            }

            if (!Level.paused)
            {
                // Losing contact resets all attack timing, so the next contact starts a fresh
                // delay.
                if (!playerTouching)
                {
                    patrol();
                    waitTimer = 0;
                    chaseTimer = 0;
                    waiting = false;
                    waitCounter = 0;
                }
                else
                {

                    if (!Level.isOffScreen(posX, posY, hitHeight, hitWidth))
                    {
                        // If the player is not level with the enemy, or the enemy is waiting, it
                        // only turns to face the player.
                        if (!(Player.getY() + Player.getHeight() == posY + hitHeight) || waiting)
                        {
                            state = 3;
                            if (facingRight)
                            {
                                if (Player.getX() < posX)
                                {
                                    turnAround();
                                }
                            }

                            // After the first block turns, the player is on the new facing side,
                            // so this block does not turn again.
                            if (!facingRight)
                            {
                                if (Player.getX() > posX)
                                {
                                    turnAround();
                                }
                            }
                        }
                        else
                        {
                            // chaseTimer counts in Game.frameTime units. Once it reaches 2000, the
                            // enemy attacks every frame.
                            if (chaseTimer < 2000)
                            {
                                chaseTimer += Game.frameTime;
                                state = 3;
                            }
                            else
                            {
                                state = 2;
                                if (!Player.isDead())
                                {
                                    Game.inputEnabled = false;

                                    Player.canMove = false;
                                    Player.setSpeed(0);
                                    // Hits for 5 on every attack frame. The direction is true when
                                    // the enemy's centre is left of the player's centre.
                                    Player.hit(5, posX + (hitWidth >> 1) < Player.getX() + (Player.getWidth() >> 1), false, false);
                                }
                                waitCounter++;
                                // After 101 attack frames the enemy waits for more than 2000
                                // frameTime units. chaseTimer is not reset, so attacks resume
                                // right after the wait if contact lasts.
                                if (waitCounter > 100)
                                {
                                    waiting = true;
                                }
                            }
                        }
                        if (waiting)
                        {

                            waitTimer += Game.frameTime;
                            if (waitTimer > 2000)
                            {
                                waitTimer = 0;
                                waiting = false;
                                waitCounter = 0;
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
                // While paused only sequence 0 shows, and state and timers keep their values.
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
        // Front tile codes in this list are walkable. Any other code leaves the enemy idle, and it
        // turns after idleLimit milliseconds without a step.
        switch (Level.getFrontTile(posX, posY, hitWidth, hitHeight, facingRight, false))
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
                if (currentTime - lastTurnTime > idleLimit)
                {
                    state = 1;
                    turnAround();
                }
                break;
        }
		
	}

	private void turnAround()
	{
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
			sprite.setPosition(posX + (hitWidth >> 1) - Level.getCameraX(), posY + hitHeight - Level.getCameraY());
			sprite.paint(g);
		}
	}
	
	public final boolean isInRange()
	{
		return this.inRange;
	}
	
	public final boolean checkRange()
	{
		if (Math.abs(posX - Player.getX()) < 240)
		{
			// The vertical range is 320 plus the box height, 352 pixels. Leaving range also resets
			// chaseTimer.
			if (Math.abs(posY - Player.getY()) < 320 + hitHeight)
			{
				inRange = true;
				return true;
			}
		}
        chaseTimer = 0;
        inRange = false;
		return false;
	}
	
	/**
	 * Frees and nulls the sprite, so update and paint must not be called afterwards.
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
