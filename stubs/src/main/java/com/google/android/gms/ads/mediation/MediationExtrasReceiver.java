// Stand-in for Google Mobile Ads' MediationExtrasReceiver marker interface.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
