/*
 * Holds four private string fields, each set to an empty string, with no methods.
 */
package com.mi.game.b.session;

public final class GameSession {
    private String appId = "";
    private String appKey = "";
    private String secret = "";
    private String deviceId = "";
}
