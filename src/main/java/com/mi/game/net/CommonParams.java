/*
 * Holds the common-params JSON string and an optional signature.
 */
package com.mi.game.net;

public final class CommonParams {
    public String params = "";
    public String signature;
}
