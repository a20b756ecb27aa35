/*
 * An interface that declares no methods, so implementing it requires nothing.
 */
package com.jaltetix.photo.editor.ad;

public interface AdMarker {
}
