/*
 * Bottom dialog for typing a message with a translation checkbox whose initial checked and enabled
 * states come from the "checkFlag" and "enableFlag" arguments. The arguments bundle must be
 * supplied, because it is read without a null check. The keyboard opens as soon as the views are
 * bound. Send passes the text and checkbox state to OnSendListener and then dismisses. Tapping the
 * empty area first closes an open keyboard and dismisses only when the keyboard is already closed.
 */
package com.elvirio.studio.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.utils.UIHelper;

public class InputMethodDialog extends DialogFragment {

    private EditText contentEt;
    private CheckBox translationCb;
    private View emptyView;
    private OnSendListener onSendListener;

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.input_method_dialog, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ADJUST_PAN shifts the window so the focused field stays above the keyboard instead of
        // resizing the layout.
        super.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View viewG = super.getView();
        Bundle arguments = super.getArguments();
        View sendView = viewG.findViewById(R.id.input_method_dialog_send_ib);
        contentEt = viewG.findViewById(R.id.input_method_dialog_content_et);
        emptyView = viewG.findViewById(R.id.input_method_dialog_empty_view);

        // Missing keys leave the checkbox unchecked and enabled.
        boolean checkFlag = arguments.getBoolean("checkFlag", false);
        boolean enableFlag = arguments.getBoolean("enableFlag", true);
        translationCb = viewG.findViewById(R.id.input_method_dialog_translation_cb);
        translationCb.setEnabled(enableFlag);
        translationCb.setChecked(checkFlag);

        UIHelper.showKeyBoard(contentEt);

        // A tap outside the input while the keyboard is open only closes the keyboard, so
        // dismissing takes a second tap.
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (isShowKeyboard(App.mContext, view)) {
                    UIHelper.hideKeyBoard(view);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });

        sendView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The text is sent as typed, untrimmed, and an empty string is passed along too.
                boolean translationFlag=translationCb.isChecked();
                String content=contentEt.getText().toString();
                if (onSendListener != null) onSendListener.onSend(content,translationFlag);
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Treats a true return from hideSoftInputFromWindow as meaning the keyboard was open, then
     * shows it again so this check leaves the keyboard as it found it; the caller decides whether
     * to hide it.
     */
    public boolean isShowKeyboard(Context context, View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (isOpen) {
            inputMethodManager.showSoftInput(v, 0);
            return true;
        }
        return false;
    }

    public interface OnSendListener {
        void onSend(String content,boolean translationFlag);
    }
}
