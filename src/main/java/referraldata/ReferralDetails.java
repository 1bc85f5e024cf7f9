package referraldata;

import android.os.Bundle;

/**
 * The referrer service's reply: install_referrer, referrer_click_timestamp_seconds and
 * install_begin_timestamp_seconds.
 */
public final class ReferralDetails {
    public final Bundle bundle;

    public ReferralDetails(Bundle bundle) {
        this.bundle = bundle;
    }
}
