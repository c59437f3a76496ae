/*
 * Single setup call that forwards the context to CompressEngine.init.
 */
package com.qihoo.compress;

import android.content.Context;

/**
 * 初始化入口
 */
public class CompressInitializer {

    public static void init(Context context) {
        CompressEngine.init(context);
    }
}
