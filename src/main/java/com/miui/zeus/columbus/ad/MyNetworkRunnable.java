/*
 * Downloads an AdChoices icon on a worker thread and hands the decoded bitmap to the view on its
 * UI thread through post. The view is held weakly, so a view that has gone away is neither kept
 * alive nor updated. It is checked before posting and again inside the posted task. Non-200
 * responses and I/O errors are logged, and the stream and connection are released in finally.
 */
package com.miui.zeus.columbus.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miui.zeus.columbus.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

class MyNetworkRunnable implements Runnable {

    WeakReference<AdChoicesView> mReference;
    String mImageUrl;

    MyNetworkRunnable(AdChoicesView view, String imageUrl) {
        this.mReference = new WeakReference<>(view);
        this.mImageUrl = imageUrl;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL mImageUrl = new URL(this.mImageUrl);
            connection = (HttpURLConnection) mImageUrl.openConnection();
            connection.setRequestMethod("GET");
            // Ten-second limits on both connecting and reading stop a stalled server from blocking
            // the worker thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                AdChoicesView target = mReference.get();
                if (target != null) {
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read again because the view may be collected between posting and
                            // running.
                            AdChoicesView view = mReference.get();
                            if (view != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            } else {
                Logger2.log("AdChoicesView", "response code not 200");
            }
        } catch (IOException e) {
            Logger2.log("AdChoicesView", "load adchoices error", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Logger2.log("AdChoicesView", "inputStream.close() exception", e);
            }
        }
    }
}
