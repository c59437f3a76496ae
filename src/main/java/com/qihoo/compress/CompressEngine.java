/*
 * init gives ResultCache a new empty Vector only once; the lock and the flag keep later or
 * concurrent calls from replacing it.
 */
package com.qihoo.compress;

import android.content.Context;

import java.util.Vector;

public class CompressEngine {

    /**
     * Sets the result cache up once.
     */
    public static synchronized void init(Context context) {
        if (!ResultCache.initialized) {
            ResultCache.cache = new Vector();
            ResultCache.initialized = true;
        }
    }
}
