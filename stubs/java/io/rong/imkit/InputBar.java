// Stand-in for the RongCloud IM SDK (not obtainable here): InputBar only carries the layout
// styles RongExtension accepts.
package io.rong.imkit;

public class InputBar {

    private InputBar() {
    }

    public enum Style {
        /** The text input with its "+" and send buttons; "+" opens the row of plugin buttons. */
        STYLE_CONTAINER,
        /** The text input with its send button, the row of plugin buttons always open. */
        STYLE_CONTAINER_EXTENSION
    }
}
