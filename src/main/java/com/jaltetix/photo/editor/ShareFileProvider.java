/*
 * Empty subclass of the AndroidX FileProvider, so all behaviour comes from the parent class.
 */
package com.jaltetix.photo.editor;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
