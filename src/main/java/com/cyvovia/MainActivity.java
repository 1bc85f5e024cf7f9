/*
 * Runs the entry screen: after a 2 s loading view it draws a title, star and day-of-week badge on
 * a 500×380 bitmap and enables an enter button that opens MenuImages after another 2 s. At the
 * same time onCreate sets up an install-referrer connection by working directly on
 * ReferralClient's state, context and connection fields, and reports a result code to one listener
 * whose OK branch reads the referrer details. onDestroy ends that connection, which relies on
 * onCreate having assigned referrerClient.
 */
package com.cyvovia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.installreferrer.commons.InstallReferrerCommons;

import checks.NullChecks;

import java.util.Calendar;
import java.util.List;

import referral.ReferralClient;

public class MainActivity extends Activity implements View.OnClickListener {
    public LinearLayout layoutLoading;
    public LinearLayout layoutContent;
    /**
     * Calendar DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, fixed at construction.
     */
    public final int dayOfWeek;
    public static final int defaultCode = 0;
    /**
     * Filled by the switch in the timer's onFinish before its null check and draw.
     */
    public Bitmap dayBitmap;
    /**
     * Holds the ReferralClient built in onCreate; the listener reads it back and onDestroy ends
     * its connection.
     */
    public InstallReferrerClient referrerClient;
    
    public MainActivity() {
        Calendar calendar = Calendar.getInstance();
        NullChecks.checkNotNullValue(calendar, "getInstance(...)");
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        System.currentTimeMillis();
        System.currentTimeMillis();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout rootLayout = findViewById(R.id.linearLayout);
        layoutLoading = findViewById(R.id.layoutLoading);
        layoutContent = findViewById(R.id.layoutContent);
        NullChecks.checkNotNull(layoutContent);
        // The timer below switches loading and content after 2 s.
        layoutContent.setVisibility(View.INVISIBLE);
        // Both values are 2000 ms: one 2 s wait before content shows, with onTick unused.
        new CountDownTimer(2000, 2000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                NullChecks.checkNotNull(layoutLoading);
                layoutLoading.setVisibility(View.GONE);
                NullChecks.checkNotNull(layoutContent);
                layoutContent.setVisibility(View.VISIBLE);
                View dayView = findViewById(R.id.getDay);
                NullChecks.checkNotNullValue(dayView, "findViewById(...)");
                ImageView imageView = (ImageView) dayView;
                Bitmap titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                Bitmap starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star01);
                Bitmap composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                // Calendar's DAY_OF_WEEK is always 1–7, so exactly one case sets dayBitmap.
                switch (dayOfWeek) {
                    case 1:
                        dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dom);
                        break;
                    case 2:
                        dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seg);
                        break;
                    case 3:
                        dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ter);
                        break;
                    case 4:
                        dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qua);
                        break;
                    case 5:
                        dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qui);
                        break;
                    case 6:
                        dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sex);
                        break;
                    case 7:
                        dayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sab);
                        break;
                }

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                NullChecks.checkNotNull(composedBitmap);
                Canvas canvas = new Canvas(composedBitmap);
                NullChecks.checkNotNull(titleBitmap);
                // Positions differ from the Image24 preview: the title sits at x 10, and the star
                // and badge are 100 px lower, at y 100 and 155.
                canvas.drawBitmap(titleBitmap, 10f, 0, paint);
                NullChecks.checkNotNull(starBitmap);
                canvas.drawBitmap(starBitmap, 320, 100f, paint);
                NullChecks.checkNotNull(dayBitmap);
                canvas.drawBitmap(dayBitmap, 355, 155f, paint);
                imageView.setImageBitmap(composedBitmap);
                View buttonView = findViewById(R.id.butEnter);
                NullChecks.checkNotNullValue(buttonView, "findViewById(...)");
                ((ImageButton) buttonView).setOnClickListener(MainActivity.this);
            }
        }.start();

        // The steps below work directly on referrerClient's fields. Every path ends in exactly one
        // listener call except a successful bind, which returns after handing the listener to the
        // Connection it binds with.
        ReferralClient referrerClient = new ReferralClient(this);
        this.referrerClient = referrerClient;
        InstallReferrerStateListener stateListener = new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int code) {
                if (code == InstallReferrerResponse.OK) {
                    try {
                        InstallReferrerClient client = MainActivity.this.referrerClient;

                        if (client == null) {
                            NullChecks.throwUninitialized("referrerClient");
                            // throw null raises a NullPointerException if throwUninitialized
                            // returns, so a null client never reaches getInstallReferrer.
                            throw null;
                        }

                        ReferrerDetails response = client.getInstallReferrer();
                        NullChecks.checkNotNullValue(response.getInstallReferrer(), "getInstallReferrer(...)");
                        response.getReferrerClickTimestampSeconds();
                        response.getInstallBeginTimestampSeconds();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        };

        // state is read before isReady. Values 1 and 3 are the already-connecting and
        // already-closed cases the log lines name, and both report DEVELOPER_ERROR without
        // changing state.
        int state = referrerClient.state;
        if (referrerClient.isReady()) {
            InstallReferrerCommons.logVerbose(ReferralClient.TAG, "Service connection is valid. No need to re-initialize.");
            stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        } else {
            if (state == 1) {
                InstallReferrerCommons.logWarn(ReferralClient.TAG,
                        "Client is already in the process of connecting to the service.");
                stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.DEVELOPER_ERROR);
            } else if (state == 3) {
                InstallReferrerCommons.logWarn(ReferralClient.TAG,
                        "Client was already closed and can't be reused. Please create another instance.");
                stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.DEVELOPER_ERROR);
            } else {
                InstallReferrerCommons.logVerbose(ReferralClient.TAG, "Starting install referrer service setup.");
                Intent intentServiceIntent = new Intent(
                        "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
                // The explicit component names the referrer service inside com.android.vending;
                // queryIntentServices with flags 0 shows whether it is installed and resolvable.
                intentServiceIntent.setComponent(new ComponentName(
                        "com.android.vending",
                        "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
                Context context = referrerClient.context;
                List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(intentServiceIntent, 0);
                if (resolveInfo != null && !resolveInfo.isEmpty()) {
                    // Only the first match is checked, and it must belong to com.android.vending
                    // and have a class name.
                    ServiceInfo serviceInfo = resolveInfo.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && className != null) {
                            int version = 0;
                            try {
                                PackageManager pm = context.getPackageManager();
                                // A missing package leaves version 0, which then fails the version
                                // check.
                                PackageInfo packageInfo = pm.getPackageInfo(
                                        "com.android.vending", PackageManager.GET_META_DATA);
                                version = packageInfo.versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                version = 0;
                            }

                            // The installed package's versionCode must be at least 80837300; for
                            // example 80837299 logs the version warning, resets state to 0 and
                            // falls through to FEATURE_NOT_SUPPORTED.
                            if (version >= 80837300) {
                                Intent intentBindIntent = new Intent(
                                        intentServiceIntent);
                                ReferralClient.Connection params = referrerClient.new Connection(
                                        stateListener);
                                // Stored on the client before bindService, which receives this
                                // same object as its ServiceConnection.
                                referrerClient.connection = params;
                                boolean connected;
                                try {
                                    connected = context.bindService(intentBindIntent,
                                            params, Context.BIND_AUTO_CREATE);
                                } catch (SecurityException e) {
                                    // Each failure path resets state to 0 before its code is
                                    // reported.
                                    InstallReferrerCommons.logWarn(ReferralClient.TAG,
                                            "No permission to connect to service.");
                                    referrerClient.state = 0;
                                    stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.PERMISSION_ERROR);
                                    return;
                                }
                                // A true result returns without calling the listener here; the
                                // result is left to the Connection.
                                if (connected) {
                                    InstallReferrerCommons.logVerbose(ReferralClient.TAG, "Service was bonded successfully.");
                                    return;
                                }

                                InstallReferrerCommons.logWarn(ReferralClient.TAG, "Connection to service is blocked.");
                                referrerClient.state = 0;
                                stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
                                return;
                            } else {
                                InstallReferrerCommons.logWarn(ReferralClient.TAG,
                                        "Play Store missing or incompatible. Version 8.3.73 or later required.");
                                referrerClient.state = 0;
                            }
                        } else {
                            InstallReferrerCommons.logWarn(ReferralClient.TAG,
                                    "Play Store missing or incompatible. Version 8.3.73 or later required.");
                            referrerClient.state = 0;
                        }
                    } else {
                        referrerClient.state = 0;
                        InstallReferrerCommons.logVerbose(ReferralClient.TAG, "Install Referrer service unavailable on device.");
                    }
                } else {
                    referrerClient.state = 0;
                    InstallReferrerCommons.logVerbose(ReferralClient.TAG, "Install Referrer service unavailable on device.");
                }

                // Reached by every path that did not return above: no matching service, wrong
                // package, missing class name or too old a version, all reported as
                // FEATURE_NOT_SUPPORTED.
                stateListener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
            }
        }
    }

    /**
     * referrerClient is assigned in onCreate before any return there, so it is set by the time
     * this runs.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The referrer service stays bound while the entry screen lives and is released here.
        referrerClient.endConnection();
    }

    /**
     * Any click, in practice only the enter button, shows the loading view again and opens
     * MenuImages after 2 s; each click starts its own timer, and each timer starts its own
     * MenuImages.
     */
    @Override
    public void onClick(View view) {
        NullChecks.checkNotNull(layoutLoading);
        layoutLoading.setVisibility(View.VISIBLE);
        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
                MainActivity.this.startActivity(new Intent(MainActivity.this, MenuImages.class));
            }
        }.start();
    }
    
}
