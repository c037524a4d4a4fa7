/*
 * Subclasses the AndroidX FileProvider without changes, so it gets all of its behaviour under a
 * class of its own.
 */
package com.elvirio.studio.library.utils;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {
}
