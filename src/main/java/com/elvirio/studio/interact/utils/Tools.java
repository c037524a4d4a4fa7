/*
 * Tools extends the library Tools and adds nothing, so callers get the library's static helpers
 * under this package.
 */
package com.elvirio.studio.interact.utils;

public class Tools extends com.elvirio.studio.library.utils.Tools {
}
