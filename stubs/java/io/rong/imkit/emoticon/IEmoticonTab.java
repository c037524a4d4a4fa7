// Stand-in for the RongCloud IM SDK (not obtainable here): IEmoticonTab is the type of an
// extension module's emoticon tabs. The app offers none and the stand-in shows none, so it has
// no members.
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
