/*
 * Shows report reasons as a list of checkboxes in a dialog and returns the chosen ones to a caller
 * as one comma-joined string. onCreateView inflates the layout and clears the window background,
 * then onActivityCreated reads the "content" argument, finds the views, wires the clicks and
 * builds one checkbox per reason. Reasons found in the argument start checked, so a previous
 * result can be passed back in to restore the selection. The listener must be set before confirm
 * is tapped for the result to be delivered.
 */
package com.elvirio.studio.main.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.dialog.NormalDialogFragment;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;

import java.util.Arrays;
import java.util.List;

public class ReportDialog extends NormalDialogFragment {

    /**
     * The view fields stay null until onActivityCreated fills them, so the click handlers depend
     * on that method having run.
     */
    private View confirmView;
    private ViewGroup contentVg;
    private View emptyView;
    private OperateListener operateListener;

    public void setOperateListener(OperateListener listener) {
        this.operateListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.dialog_report, container, false);

        // A transparent window background lets the inflated layout's own backgrounds show without
        // the default dialog frame around them.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        View root = super.getView();
        String content = bundle.getString("content");

        confirmView = root.findViewById(R.id.dialog_report_confirm_view);
        contentVg = root.findViewById(R.id.dialog_report_content_view);
        emptyView = root.findViewById(R.id.dialog_report_empty_view);
        initListener();
        initData(content);
    }

    private void initData(String contentStr) {
        // Splits the argument on commas, so "Spam,Abuse" gives ["Spam","Abuse"], and only items
        // whose text matches one of these exactly start checked.
        List<String> reasonContent = Arrays.asList(contentStr.split(","));
        String[] contentArr = UIHelper.getStringArray(R.array.array_report_items);
        for (int i = 0; i < contentArr.length; i++) {
            String itemContent = contentArr[i];
            int h = super.getResources().getDimensionPixelOffset(R.dimen.item_50);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            CheckBox cb = new CheckBox(App.mContext);
            cb.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.check_select_style, 0);
            // Only the last row gets the bottom-style background; every earlier row uses the
            // centre style.
            cb.setBackgroundResource(i == contentArr.length - 1 ?
                    R.drawable.android_f7f7f7_bottom_ripple_oval_style :
                    R.drawable.android_f7f7f7_center_ripple_oval_style);
            cb.setTextColor(Color.parseColor("#333333"));
            // Clearing the button drawable removes the standard box, leaving the end drawable set
            // above to show the checked state.
            cb.setButtonDrawable(0);
            cb.setGravity(Gravity.CENTER_VERTICAL);
            cb.setTextSize(18);
            cb.setText(itemContent);
            cb.setPadding(30, 0, 30, 0);
            if (reasonContent.contains(itemContent)) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            contentVg.addView(cb);
            // Rows are 50dp-resource tall and fill the width of the group.
            cb.setLayoutParams(params);
        }
    }

    private void initListener() {
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Tapping the empty area closes the dialog without calling the listener.
                dismissAllowingStateLoss();
            }
        });
        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                StringBuffer reasonStr = new StringBuffer();
                // The cast relies on every child of the content group being a CheckBox, as
                // initData adds.
                for (int i = 0; i < contentVg.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) contentVg.getChildAt(i);
                    if (checkBox.isChecked()) {
                        String content = checkBox.getText().toString();
                        // A comma goes in front of every reason but the first, so checked items A
                        // and C give "A,C", the same format the "content" argument is split on.
                        if (!StringUtils.isEmpty(reasonStr.toString())) {
                            content = "," + content;
                        }
                        reasonStr.append(content);
                    }
                }

                // With nothing checked the dialog stays open and only a toast is shown.
                if (StringUtils.isEmpty(reasonStr.toString())) {
                    UIHelper.showToast("Please choose reason for reporting.");
                    return;
                }
                // With no listener set the selection is dropped and the dialog just closes.
                if (operateListener != null) operateListener.operateSuccess(reasonStr.toString());
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Receives the non-empty, comma-joined texts of the checked reasons.
     */
    public interface OperateListener {
        void operateSuccess(String content);
    }
}
