// Stand-in for the RongCloud IM SDK (not obtainable here): InputBar only carries the layout
// styles RongExtension accepts.
package io.rong.imkit;

public class InputBar {

    private InputBar() {
    }

    public enum Style {
        /** Only the text input and its send button. */
        STYLE_CONTAINER,
        /** The text input plus the row of plugin buttons. */
        STYLE_CONTAINER_EXTENSION
    }
}
