package miui.process;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

import java.util.List;

/**
 * Stand-in for the ROM's process manager. kill ends the processes of the other apps that are not in
 * the foreground, through ActivityManager.killBackgroundProcesses; false when there is no
 * application to ask it from or the policy is not the background one.
 */
public class ProcessManager {
    public static boolean kill(ProcessConfig config) {
        Application app = ActivityThread.currentApplication();
        if (app == null || config == null || config.policy != ProcessConfig.KILL_LEVEL_BACKGROUND) {
            return false;
        }
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || process.pkgList == null) {
                continue;
            }
            for (String packageName : process.pkgList) {
                if (!packageName.equals(app.getPackageName())) {
                    manager.killBackgroundProcesses(packageName);
                }
            }
        }
        return true;
    }
}
