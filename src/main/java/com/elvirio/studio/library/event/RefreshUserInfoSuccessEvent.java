/*
 * Marker type with no data; only its arrival carries meaning.
 */
package com.elvirio.studio.library.event;

public class RefreshUserInfoSuccessEvent {
}
