// Stand-in for the Google Mobile Ads Facebook mediation adapter: only its class is named, as the key of its extras.
package com.google.ads.mediation.facebook;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class FacebookAdapter implements MediationExtrasReceiver {
}
