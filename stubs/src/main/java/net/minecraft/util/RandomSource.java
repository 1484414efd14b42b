// Stand-in for Minecraft 1.20.1 (the game cannot be had here): a source of random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {

    long m_188505_();

    int nextInt(int bound);

    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            @Override
            public long m_188505_() {
                return random.nextLong();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }
        };
    }
}
