/*
 * Dialog offering report and block actions, plus a cancel view and an empty area that both just
 * close it. The host sets an OperateListener. Report and block call that listener if one is set
 * and then dismiss, so the dialog closes even with no listener. Views are found in
 * onActivityCreated, after onCreateView has inflated the layout.
 */
package com.elvirio.studio.library.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.listener.NoDoubleClickListener;

public class OperateSelectDialog extends DialogFragment {

    private View reportView;
    private View cancelView;
    private View emptyView;
    private View blockView;

    private OperateListener operateListener;

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built, for the custom theme to take
        // effect.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_operate_select, container, false);
        // A transparent window background lets the inflated layout draw its own background instead
        // of the default dialog frame.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = super.getView();
        reportView = view.findViewById(R.id.dialog_operate_select_report_view);
        cancelView = view.findViewById(R.id.dialog_operate_select_cancel_view);
        blockView = view.findViewById(R.id.dialog_operate_select_block_view);
        emptyView = view.findViewById(R.id.dialog_operate_select_empty_view);

        initListener();
    }

    private void initListener() {
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws
                // once the host's state has been saved.
                dismissAllowingStateLoss();
            }
        });
        cancelView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        reportView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The listener runs before dismissal, so the dialog is still attached while it
                // handles the action.
                if (operateListener != null) {
                    operateListener.onReport();
                }
                dismissAllowingStateLoss();
            }
        });
        blockView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onBlock();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Neither callback receives any data about the item, so the host must remember what the dialog
     * was opened for.
     */
    public interface OperateListener {
        void onReport();

        void onBlock();
    }
}
