/*
 * Picks a uniformly random delay in seconds, from 0 up to and including max.
 */
package com.baidu.reportlib.util;

import java.util.Random;

public final class RandomUtil {

    // 0..max 的随机秒数
    public static int randomDelay(int max) {
        return new Random().nextInt(max + 1);
    }
}
