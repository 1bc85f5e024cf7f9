package referral;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.activity.result.b_2;

import referraldata.ReferralDetails;

/**
 * The install referrer client whose setup MainActivity runs. state is 0 disconnected, 1
 * connecting, 2 connected, 3 closed.
 */
public final class ReferralClient extends b_2 {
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
    public ReferralDetails l() throws RemoteException {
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
            return new ReferralDetails(reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** Keeps the bound service and reports the connection to the listener. */
    public final class Connection implements ServiceConnection {
        private final ReferralStateListener listener;

        public Connection(ReferralStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
            state = 2;
            listener.onSetupFinished(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            state = 0;
            listener.onServiceDisconnected();
        }
    }
}
