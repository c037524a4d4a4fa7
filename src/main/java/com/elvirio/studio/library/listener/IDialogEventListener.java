/*
 * Callback that receives a dialog fragment plus any number of untyped values.
 */
package com.elvirio.studio.library.listener;

import androidx.fragment.app.DialogFragment;

public interface IDialogEventListener {

    void callback(DialogFragment dialog, Object... objects);
}
