// Stand-in for Google Mobile Ads' MediaContent: passed through only.
package com.google.android.gms.ads;

public interface MediaContent {
}
