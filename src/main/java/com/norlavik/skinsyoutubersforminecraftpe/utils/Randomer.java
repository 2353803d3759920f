/*
 * Returns random numbers within caller-given bounds.
 */
package com.norlavik.skinsyoutubersforminecraftpe.utils;

import java.util.Random;

public class Randomer {
    public static int getRandomFrom(int min,int max)
    {
        Random rn = new Random();
        // Both bounds are inclusive, so 3..5 gives range 3. A min above max makes nextInt throw.
        int range = max - min + 1;
        return rn.nextInt(range) + min;
    }

    public static double getDoubleRandom(final double min, final double max) {
        return min + (max - min) * new Random().nextDouble();
    }
}
