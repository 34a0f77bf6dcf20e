// Stand-in for the FastBle library (com.clj.fastble), which no registry here serves: see README.md.
package com.clj.fastble.utils;

import android.util.Log;

/**
 * Stand-in for FastBle's log switch (com.clj.fastble is served by no registry here): BleManager
 * logs its Bluetooth steps only while isPrint is on.
 */
public class BleLog {

    public static boolean isPrint = false;

    public static void i(String msg) {
        if (isPrint) {
            Log.i("FastBle", msg);
        }
    }
}
