package com.mi.globallauncher;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.format.DateUtils;

import com.mi.globallauncher.config.CommercialCloudConfigJobService;
import com.mi.globallauncher.config.CommercialRemoteConfig;

public class ConfigSyncJobService extends JobService {

    /**
     * Schedules only when the service is declared and enabled. A failed lookup is printed and
     * nothing is scheduled.
     */
    public static void schedule(Context context, JobScheduler scheduler) {
        ComponentName component = new ComponentName(context, ConfigSyncJobService.class);
        ServiceInfo serviceInfo = null;
        try {
            serviceInfo = context.getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serviceInfo != null && serviceInfo.isEnabled()) {
            // Job id 100 is fixed, so scheduling again replaces the existing job rather than
            // adding another. It runs once a day on any network.
            scheduler.schedule(new JobInfo.Builder(100, component)
                    .setPeriodic(DateUtils.DAY_IN_MILLIS)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build());
        }
        // The commercial cloud config job (id 101) runs once a day as well, when declared.
        ComponentName cloudConfig = new ComponentName(context, CommercialCloudConfigJobService.class);
        try {
            if (context.getPackageManager().getServiceInfo(cloudConfig, 0).isEnabled()) {
                scheduler.schedule(new JobInfo.Builder(101, cloudConfig)
                        .setPeriodic(DateUtils.DAY_IN_MILLIS)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .build());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The fetch is started here. Returning false marks the job as finished at once, so it
        // does not hold its slot.
        CommercialRemoteConfig.mInstance.fetchRemoteConfig();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Called only if the system stops a running job. Returning false asks for no backoff
        // retry of that run.
        CommercialRemoteConfig.mInstance.fetchRemoteConfig();
        return false;
    }
}
