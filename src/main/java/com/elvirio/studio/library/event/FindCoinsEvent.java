/*
 * Empty marker type with no fields; its arrival alone is the message.
 */
package com.elvirio.studio.library.event;

public class FindCoinsEvent {
}
