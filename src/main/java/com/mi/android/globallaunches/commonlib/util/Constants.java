/*
 * Holds two shared integer values, 1 and -1, as static fields of a doubly nested class.
 */
package com.mi.android.globallaunches.commonlib.util;

public final class Constants {

    public static final class Nested {
        public static final class Values {
            public static int one = 1;
            public static int minusOne = -1;
        }
    }
}
