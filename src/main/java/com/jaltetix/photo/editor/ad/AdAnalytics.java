/*
 * Provides a no-argument event hook whose body does nothing.
 */
package com.jaltetix.photo.editor.ad;

class AdAnalytics {

    public static void logEvent() {
    }

}
