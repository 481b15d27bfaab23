package com.miui.zeus.logging;

import com.miui.zeus.logger.MLog;

/**
 * Another name of the ad modules' log facade MLog.
 */
public class ZeusLog extends MLog {
}
