package com.miui.zeus.columbus.util;

import com.miui.zeus.logger.MLog;

/**
 * Another name of the ad modules' log facade MLog.
 */
public class Logger2 extends MLog {
}
