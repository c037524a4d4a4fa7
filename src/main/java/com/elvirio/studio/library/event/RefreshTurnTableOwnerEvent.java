/*
 * Marker type without fields; receivers react to the instance arriving.
 */
package com.elvirio.studio.library.event;

public class RefreshTurnTableOwnerEvent {
}
