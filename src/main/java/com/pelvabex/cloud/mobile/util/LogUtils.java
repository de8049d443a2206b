/*
 * Static logging calls, each passing a fixed level and the message to print, whose body is empty,
 * so no call writes any output.
 */
package com.pelvabex.cloud.mobile.util;

/**
 * このクラスはログ印刷クラスです。
 */
public class LogUtils {

    public static void d(String msg) {
        print(2, msg);
    }

    public static void e(String msg) {
        print(4, msg);
    }

    public static void i(String msg) {
        print(3, msg);
    }

    public static void v(String msg) {
        print(1, msg);
    }

    private static void print(int level, String msg) {
        // ログ出力は無効
    }
}
