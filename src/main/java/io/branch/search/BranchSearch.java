package io.branch.search;

import android.content.Context;

public final class BranchSearch {

    enum Channel {
        SEARCH,
        AUTOSUGGEST,
        QUERYHINT
    }

    /**
     * The instance the application sets up; null while none, or after an invalid key.
     */
    public static BranchSearch instance;
    public Context appContext;
    public BranchConfiguration configuration;
    // One handler per channel, indexed by ordinal.
    ChannelHandler[] channelHandlers = new ChannelHandler[Channel.values().length];

    public BranchDeviceInfo deviceInfo;
    /**
     * Opens results on the device (shortcutLauncher starts an app's shortcut).
     */
    public final LocalRouter localRouter = new LocalRouter();
    /**
     * Keeps the installed apps it is given current when packages change.
     */
    public final PackageMonitor packageMonitor = new PackageMonitor();
    /**
     * The launchable apps of this device, which each request carries.
     */
    public final InstalledApps installedApps;

    public BranchSearch(Context appContext, BranchConfiguration configuration, BranchDeviceInfo deviceInfo) {
        // Keeps only the application context, so a passed Activity is not held past its lifetime.
        this.appContext = appContext.getApplicationContext();
        this.configuration = configuration;
        this.deviceInfo = deviceInfo;
        this.installedApps = new InstalledApps(this.appContext);
        // Fills every slot up front, so getChannelHandler finds a handler for any channel.
        for (Channel ch: Channel.values()) {
            channelHandlers[ch.ordinal()] = new ChannelHandler();
        }
    }

    final ChannelHandler getChannelHandler(Channel channel){
        return channelHandlers[channel.ordinal()];
    }
}
