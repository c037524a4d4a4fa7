/*
 * Confirmation dialog for blocking one user. onActivityCreated reads the user id and nickname from
 * the arguments, shows the name in the title and wires the two buttons. Cancel only dismisses,
 * while confirm sends a block request through MainPresenter and leaves the dialog open. The
 * outcome comes back in findDataCallBack, which closes the dialog and tells the optional
 * OperateListener only when the request succeeded with code 200.
 */
package com.elvirio.studio.main.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.studio.library.dialog.BaseMvpFragment;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.presenter.MainPresenter;

public class BlockDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    private View confirmView, cancelView;
    /**
     * Optional; it is called only on a successful block and skipped when null.
     */
    private OperateListener operateListener;
    /**
     * Read from the arguments in onActivityCreated and sent unchanged with the block request.
     */
    private String userId;

    public void setOperateListener(OperateListener listener) {
        this.operateListener = listener;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_block, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        View view = getView();
        // A missing key yields null, so an absent nickName reaches the title formatter as null.
        userId = bundle.getString("userId");
        String name = bundle.getString("nickName");

        TextView titleTv = view.findViewById(R.id.dialog_block_title_tv);
        confirmView = view.findViewById(R.id.dialog_block_confirm_view);
        cancelView = view.findViewById(R.id.dialog_block_cancel_view);

        titleTv.setText(UIHelper.getString(R.string.lab_are_you_block, name));
        initListener();
    }

    private void initListener() {
        cancelView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The dialog stays open here; closing waits for the response in findDataCallBack.
                mPresenter.blockOperate(userId, true);
            }
        });
    }

    @Override
    public void findDataCallBack(Result result, Object o) {
        // Needs both the success flag and code 200. Any other response keeps the dialog open so
        // the user can retry, and passes the result and the network-failure string to the toast
        // helper.
        if (result.isSuccess() && result.getCode() == 200) {
            // Dismissal comes before the callback, so the listener runs while the dialog is
            // already closing.
            dismissAllowingStateLoss();
            if (operateListener != null) {
                operateListener.operateSuccess();
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    public interface OperateListener {
        void operateSuccess();
    }
}
