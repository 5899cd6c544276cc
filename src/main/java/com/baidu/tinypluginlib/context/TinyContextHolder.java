/*
 * Holds one shared plugin Context in a public, mutable static field.
 */
package com.baidu.tinypluginlib.context;

import android.content.Context;

public class TinyContextHolder {

    public static Context pluginContext;
}
