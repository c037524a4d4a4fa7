package com.elvirio.studio.library.entity;

/**
 * 主页标签: which main tab an event is for; All reaches every tab.
 */
public enum MainTabType {
    All, Discover, Message, Me
}
