/*
 * Modal loading indicator that plays a Lottie animation from view creation until dismissed. An
 * optional "isTransparent" argument set to true removes the dim behind the dialog.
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
import com.airbnb.lottie.LottieAnimationView;

public class LoadingDialog extends DialogFragment {

    private LottieAnimationView lottieView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_loading, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle arguments = super.getArguments();
        // Missing arguments or a missing key count as false, leaving the style's default dim.
        if (null != arguments && arguments.getBoolean("isTransparent", false)) {
            super.getDialog().getWindow().setDimAmount(0F);
        }
        lottieView = inflate.findViewById(R.id.dialog_loading_lottie_view);
        lottieView.playAnimation();
        return inflate;
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
        super.dismissAllowingStateLoss();
    }
}
