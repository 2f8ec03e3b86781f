package unnamed;

import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.GameCanvas;
import com.renrolia.finalkombat2.GameScene;

public abstract class Combatant
{
	protected SpriteAnimation sprite;
	public boolean defeated = false;
	private boolean shaking;
	protected int lastHitCount;
	protected int health;
	protected int posX;
	protected int posY;
	protected int shakeOffset;
	private int shakeCount;

	/**
	 * While hitStopTimer is positive, the sprite clock is held 100 ms ahead and shakeOffset swings
	 * +2/-2 to shake. At zero everything resets.
	 */
	public final void updateHitShake()
	{
		if (shaking)
		{
			if (Fighter.hitStopTimer > 0)
			{
				sprite.lastFrameTime = GameCanvas.startMillis + 100L;
				shakeOffset = shakeCount % 2 == 0 ? 2 : -2;
				shakeCount++;
			}
			else
			{
				sprite.lastFrameTime = GameCanvas.startMillis;
				shaking = false;
				shakeOffset = 0;
			}
		}
	}

	public final void registerHit(int amount)
	{
		lastHitCount = Fighter.attackCount;
		
		// A zero or negative amount only records the hit count.
		if (amount > 0)
		{
			if (Fighter.getState() != 15)
			{
				// For example, 3 damage gives 300, or 150 in state 15, where the camera is not
				// locked.
				Fighter.hitStopTimer = amount * 100;
				GameScene.setCameraLocked(true);
			}
			else
			{
				Fighter.hitStopTimer = amount * 50;
			}
			
			shakeCount = 0;
			shaking = true;
		}
	}

	public final int getHealth()
	{
		return health;
	}
}
