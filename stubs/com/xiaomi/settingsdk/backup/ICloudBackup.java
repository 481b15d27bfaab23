package com.xiaomi.settingsdk.backup;

/**
 * Stand-in for the ROM cloud-backup service's per-app backup handler. The stand-in service calls
 * none of it.
 */
public interface ICloudBackup {
}
