package com.lanrinex.sg2d.android;

import android.content.Context;

/**
 * The engine's Android bridge, with only what ExtUtil uses: the context that the caller sets
 * before calling ExtUtil.
 */
public class SG2DNative {
    public static Context context;
}
