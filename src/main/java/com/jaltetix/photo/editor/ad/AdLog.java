/*
 * Accepts log messages and discards them; the body is empty.
 */
package com.jaltetix.photo.editor.ad;

public class AdLog {

    public static void log(String value) {
    }
}
