package playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for the Play Store's install referrer service, which can't be had under
 * Robolectric. It answers the referrer request (transaction 1, a Bundle with package_name) with
 * a Bundle of the referrer it was given and two timestamps, and a request without package_name
 * with an error. install registers it the way the Play Store would be seen on a device.
 */
public final class ReferrerServiceStandIn extends Binder {
    public static final String PACKAGE = "com.android.vending";
    public static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    public static final ComponentName SERVICE = new ComponentName(PACKAGE,
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
    private static final String DESCRIPTOR =
            "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    private final String referrer;
    private final long clickSeconds;
    private final long installSeconds;
    /** The requests received, in order. */
    public final List<Bundle> requests = new ArrayList<>();

    public ReferrerServiceStandIn(String referrer, long clickSeconds, long installSeconds) {
        this.referrer = referrer;
        this.clickSeconds = clickSeconds;
        this.installSeconds = installSeconds;
    }

    /** Installs the Play Store package at this version code, its referrer service and this binder. */
    public void install(Application application, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        shadowOf(application.getPackageManager()).installPackage(info);
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(application.getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter(ACTION));
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setComponent(SERVICE), SERVICE, this);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        requests.add(request);
        if (request == null || request.getString("package_name") == null) {
            reply.writeException(new IllegalArgumentException("package_name is missing"));
            return true;
        }
        // Only these three keys are set. The install referrer library's ReferrerDetails also reads
        // install version, the instant flag and server-side timestamps, so those come back as
        // null, false or 0 here.
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        details.putLong("referrer_click_timestamp_seconds", clickSeconds);
        details.putLong("install_begin_timestamp_seconds", installSeconds);
        reply.writeNoException();
        reply.writeInt(1);
        details.writeToParcel(reply, 0);
        return true;
    }
}
