/*
 * Names the Discover child lists; All targets every list at once.
 */
package com.elvirio.studio.search.entity;

public enum DiscoverTabType {
    //发现子内部的几个栏目
    Popular, New, Contacts, All;//all为更新所有刷新类型的
}
