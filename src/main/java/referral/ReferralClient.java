package referral;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * The install referrer client whose setup MainActivity runs on these fields. state is 0
 * disconnected, 1 connecting, 2 connected, 3 closed.
 */
public final class ReferralClient extends InstallReferrerClient {
    /** The log tag of the client's messages. */
    public static final String TAG = "InstallReferrerClient";
    private static final String DESCRIPTOR =
            "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    private static final int TRANSACTION_GET_INSTALL_REFERRER = 1;

    public int state;
    public IBinder service;
    public ServiceConnection connection;
    public final Context context;

    public ReferralClient(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isReady() {
        return state == 2 && service != null && connection != null;
    }

    /** MainActivity.onCreate runs the setup itself, on this client's fields. */
    @Override
    public void startConnection(InstallReferrerStateListener listener) {
        throw new UnsupportedOperationException("MainActivity runs the setup");
    }

    /** Unbinds the service when a bind was made; the client can't be used after this. */
    @Override
    public void endConnection() {
        state = 3;
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }

    @Override
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        Bundle request = new Bundle();
        request.putString("package_name", context.getPackageName());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(1);
            request.writeToParcel(data, 0);
            service.transact(TRANSACTION_GET_INSTALL_REFERRER, data, reply, 0);
            reply.readException();
            return new ReferrerDetails(reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** Keeps the bound service and reports the connection to the listener. */
    public final class Connection implements ServiceConnection {
        private final InstallReferrerStateListener listener;

        public Connection(InstallReferrerStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
            state = 2;
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            state = 0;
            listener.onInstallReferrerServiceDisconnected();
        }
    }
}
