/*
 * Startup screen that fills the shared GameHelper singleton with device and version data, clears
 * notifications, then hands over to the Dashboard. The handover runs after a 500 ms delay on a
 * background thread started just for it. Later screens can read deviceId, versionName and
 * versionCode from the same GameHelper instance.
 */
package com.selnozo.rummy;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.pm.PackageInfoCompat;

import app.ui.styles.BaseActivity;
import app.ui.GameHelper;

public class Login extends BaseActivity {

    GameHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        helper = GameHelper.getInstance();
        // The device ANDROID_ID is stored in deviceId.
        helper.deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service lookup can return null, so cancelAll runs only when a manager exists. It
        // clears every notification this app has posted.
        if(null != notificationManager)
            notificationManager.cancelAll();

        // If the package lookup fails, the error is logged, versionName and versionCode keep their
        // values, and the dashboard still opens.
        try{
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            helper.versionName = version;
            // PackageInfoCompat gives the full long version code on any API level, instead of only
            // the legacy int field.
            helper.versionCode = PackageInfoCompat.getLongVersionCode(pInfo);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        openDashboardDelayed();
    }

    private Handler createBackgroundHandler() {
        // Each call starts a new thread. The posted task is what later stops its looper.
        HandlerThread thread = new HandlerThread("background");
        thread.start();
        return new Handler(thread.getLooper());
    }

    private void openDashboardDelayed() {
        Handler handler = createBackgroundHandler();
        // The runnable runs on the background thread's looper, not the main thread, after 500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mIntent = new Intent(Login.this, Dashboard.class);
                Login.this.startActivity(mIntent);
                Login.this.finish();
                // An exit animation of 0 means this screen leaves with no animation while the
                // Dashboard slides in.
                Login.this.overridePendingTransition(R.anim.openfromright, 0);
                // Its one task done, the background thread ends.
                Looper.myLooper().quitSafely();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
