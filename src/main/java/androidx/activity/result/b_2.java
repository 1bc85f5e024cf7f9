package androidx.activity.result;

import android.os.RemoteException;

import referraldata.ReferralDetails;

/** An install referrer client: once connected, it reads the referrer details. */
public abstract class b_2 {

    /** Asks the bound referrer service for this app's referrer details. */
    public abstract ReferralDetails l() throws RemoteException;
}
