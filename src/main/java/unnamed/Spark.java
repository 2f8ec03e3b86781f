package unnamed;

import java.util.Random;

/**
 * Decorative particle that drifts down the screen.
 */

public final class Spark {

    /**
     * One generator shared by all sparks, seeded when the first spark is built.
     */
    private static Random random;

    boolean alive;
    int x;
    int y;
    int size;
    private int drift;
    private int step;

    public Spark() {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
    }

    /**
     * Resets the particle to its starting position and randomizes motion.
     */
    public final void reset() {
        alive = true;
        // x 0 to 239, y -319 to 0, so sparks start staggered above the top. size is 4 to
        // 7.
        x = Math.abs(random.nextInt() % 240);

        y = -Math.abs(random.nextInt() % 320);

        size = Math.abs(random.nextInt() % 4) + 4;

        // Falls 10 px per advance.
        step = (Math.abs(8) + 2);
        drift = -8;
    }

    /**
     * Moves the particle one step; {@code delta} shifts it horizontally.
     */
    static void advance(Spark p, long deltaMillis, int delta) {

        // x wraps within 0 to 239. With drift -8 and delta 0, 5 becomes -3, then 237.
        p.y += p.step;
        p.x += p.drift - delta;
        if (p.x < 0) {
            p.x += 240;
        }

        if (p.x >= 240) {
            p.x -= 240;
        }

        if (p.y > 320) {
            p.alive = false;
        }
    }
}
