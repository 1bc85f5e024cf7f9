package referral;

/** Told how the referrer client's setup ended, and when its service goes away. */
public interface ReferralStateListener {

    void onSetupFinished(int code);

    void onServiceDisconnected();
}
