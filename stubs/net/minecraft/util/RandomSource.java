// Stand-in for Minecraft's RandomSource: a seeded random.
package net.minecraft.util;

import java.util.Random;

/**
 * Minecraft's RandomSource also has nextFloat, nextLong and fork.
 */
public interface RandomSource {
    double nextDouble();

    double nextGaussian();

    int nextInt(int bound);

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public double nextDouble() {
                return random.nextDouble();
            }

            public double nextGaussian() {
                return random.nextGaussian();
            }

            public int nextInt(int bound) {
                return random.nextInt(bound);
            }
        };
    }
}
