package io.branch.search;

import android.content.Context;

public final class BranchSearch {

    enum Channel {
        SEARCH,
        AUTOSUGGEST,
        QUERYHINT
    }

    public static BranchSearch instance;
    public Context appContext;
    public BranchConfiguration configuration;
    // One handler per channel, indexed by ordinal.
    ChannelHandler[] channelHandlers = new ChannelHandler[Channel.values().length];

    public BranchDeviceInfo deviceInfo;

    public BranchSearch(Context appContext, BranchConfiguration configuration, BranchDeviceInfo deviceInfo) {
        // Keeps only the application context, so a passed Activity is not held past its lifetime.
        this.appContext = appContext.getApplicationContext();
        this.configuration = configuration;
        this.deviceInfo = deviceInfo;
        // Fills every slot up front, so getChannelHandler finds a handler for any channel.
        for (Channel ch: Channel.values()) {
            channelHandlers[ch.ordinal()] = new ChannelHandler();
        }
    }

    final ChannelHandler getChannelHandler(Channel channel){
        return channelHandlers[channel.ordinal()];
    }
}
