package com.miui.zeus.logger;

import com.miui.zeus.logger.MLog;

/**
 * Another name of the ad modules' log facade MLog.
 */
public class ZeusLogger extends MLog {
}
