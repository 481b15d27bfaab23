package com.miui.msa.internal.common.utils;

/**
 * Another name of the ad modules' log facade com.miui.zeus.logger.MLog.
 */
public class MLog extends com.miui.zeus.logger.MLog {
}
