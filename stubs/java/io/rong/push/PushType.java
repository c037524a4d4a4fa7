// Stand-in for the RongCloud IM SDK (not obtainable here): PushType says which channel a push
// notification came through.
package io.rong.push;

public enum PushType {
    RONG,
    GOOGLE
}
