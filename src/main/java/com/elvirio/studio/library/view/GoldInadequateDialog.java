/*
 * Shows a dialog with a recharge button and a close button, and marks it as shown by writing
 * "true" to shared preferences under a cached key when the fragment is created. Recharge opens the
 * coins activity with this fragment's arguments. Either button reports to the optional
 * OnOperateListener before dismissing. The buttons are looked up in onActivityCreated, after the
 * view exists.
 */
package com.elvirio.studio.library.view;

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
import com.elvirio.studio.library.utils.Tools;

public class GoldInadequateDialog extends DialogFragment {

    private View confirmView;
    private View closeView;
    private OnOperateListener onOperateListener;

    public void setOnOperateListener(OnOperateListener onOperateListener) {
        this.onOperateListener = onOperateListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is written on every creation, including recreation of the fragment, not when a
        // button is pressed.
        Tools.updateDataSp(Tools.getCacheKey("goldInadequateFlag"), "true");
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_gold_inadequate, container, false);
        // A transparent window background lets the layout's own background set the dialog's
        // visible shape.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View viewG = super.getView();
        this.confirmView = viewG.findViewById(R.id.dialog_gold_inadequate_recharge_bt);
        this.closeView = viewG.findViewById(R.id.dialog_gold_inadequate_close_ib);

        initListener();
    }

    /**
     * Both buttons notify first and then dismiss with state loss allowed, so dismissal does not
     * throw if the host's state has already been saved.
     */
    private void initListener() {
        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (onOperateListener != null) onOperateListener.onClick(false);
                Tools.startCoinsPlayActivity(getArguments());
                dismissAllowingStateLoss();
            }
        });
        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (onOperateListener != null) onOperateListener.onClick(true);
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * isClose is true only for the close button; recharge reports false.
     */
    public interface OnOperateListener {
        void onClick(boolean isClose);
    }
}
