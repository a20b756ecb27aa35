// Stand-in for Play Core's ReviewInfo: opaque.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
