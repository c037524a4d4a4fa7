/*
 * Fieldless marker type; posting an instance is the whole signal.
 */
package com.elvirio.studio.library.event;

public class RefreshUserInfoEvent {
}
