/*
 * Holds shared static cache state; clearCache empties and drops the vector and marks the cache
 * uninitialized.
 */
package com.qihoo.compress;

import java.util.Vector;

public class ResultCache {
    public static boolean initialized = false;
    public static Vector cache = null;

    // 清空缓存数据
    public static void clearCache() {
        if (cache != null) {
            cache.clear();
            cache = null;
        }
        initialized = false;
    }
}
