package unnamed;

import com.renrolia.finalkombat2.Fighter;
import com.renrolia.finalkombat2.GameCanvas;
import com.renrolia.finalkombat2.GameScene;

public abstract class Combatant
{
	protected SpriteAnimation sprite;
	public boolean defeated = false;
	private boolean invulnerable;
	protected int lastHitCount;
	protected int health;
	protected int posX;
	protected int posY;
	protected int knockback;
	private int flickerCount;

	/**
	 * While hitStopTimer is positive, the sprite clock is held 100 ms ahead and knockback swings
	 * +2/-2 to shake. At zero everything resets.
	 */
	public final void updateFlicker()
	{
		if (invulnerable)
		{
			if (Fighter.hitStopTimer > 0)
			{
				sprite.lastFrameTime = GameCanvas.startMillis + 100L;
				knockback = flickerCount % 2 == 0 ? 2 : -2;
				flickerCount++;
			}
			else
			{
				sprite.lastFrameTime = GameCanvas.startMillis;
				invulnerable = false;
				knockback = 0;
			}
		}
	}

	public final void applyDamage(int amount)
	{
		lastHitCount = Fighter.hitCount;
		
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
			
			flickerCount = 0;
			invulnerable = true;
		}
	}

	public final int getHealth()
	{
		return health;
	}
}
