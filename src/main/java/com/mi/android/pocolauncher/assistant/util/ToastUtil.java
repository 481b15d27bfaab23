/*
 * Shows short toasts from a resource id. On SDK levels up to M, show first uses reflection to swap
 * the handler inside the toast's mTN object for a ToastHandler, which forwards each message to the
 * original handler. On later levels the toast is shown untouched.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mi.android.globallaunches.commonlib.util.ReflectUtils;

/**
 * toast 工具类
 */

public final class ToastUtil {

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        hookToastHandler(toast);
        toast.show();
    }

    final static class ToastHandler extends Handler {

        private Handler target;
        private static ToastHandler instance;

        private ToastHandler(Handler target) {
            this.target = target;
        }

        /**
         * One shared instance is kept, and each wrap repoints it at the newest toast's handler, so
         * toasts wrapped earlier also forward there.
         */
        public static synchronized ToastHandler wrap(Handler target) {
            if(instance == null) {
                instance = new ToastHandler(target);
            } else {
                instance.target = target;
            }
            return instance;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Handler's own handleMessage does nothing; the work is done by the wrapped target,
            // called directly on this handler's thread.
            super.handleMessage(msg);
            target.handleMessage(msg);
        }
    }

    private static void hookToastHandler(Toast toast) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return;
        }

        // A reflection failure surfacing as a RuntimeException is logged, and the toast is still
        // shown with its original handler.
        try {
            Object tn = ReflectUtils.getFieldValue(toast, "mTN");
            Handler oldHandler = (Handler) ReflectUtils.getFieldValue(tn, "mHandler");
            ReflectUtils.setFieldValue(tn, "mHandler", ToastHandler.wrap(oldHandler));
        } catch (RuntimeException e) {
            Log.e("ToastUtil", "handleToastException: ");
        }
    }

}
