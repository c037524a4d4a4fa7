/*
 * Shows the result of claiming a task reward. It reads a ReceivedTask from the fragment arguments
 * once the host activity exists. A coin reward shows a fixed coin icon with the amount as text and
 * closes itself after 1.5 seconds. A gift reward hides the text, loads the gift image into the
 * icon and stays open. Any other reward type leaves the inflated layout unchanged.
 */
package com.elvirio.studio.main.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.GiftInfo;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.entitiy.ReceivedTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

public class TaskSuccessDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_task_success, container, false);
		// The window background is cleared, so only the layout's own drawn shape shows around the
		// content.
		super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = super.getView();
		// The caller must put a serializable ReceivedTask under the "receivedTask" key before the
		// dialog is shown.
		ReceivedTask receivedTask = (ReceivedTask) super.getArguments().getSerializable("receivedTask");

		TextView tipTv = view.findViewById(R.id.dialog_task_success_tip_tv);
		ImageView iconIv = view.findViewById(R.id.dialog_task_success_icon_iv);

		//1:金币   2:礼品
		int type = receivedTask.getRewardType();
		if (type == 1) {
			tipTv.setVisibility(View.VISIBLE);
			iconIv.setImageResource(R.mipmap.taskcenter_getcoins_coins);
			tipTv.setText(UIHelper.getString(R.string.lab_ss_coins, receivedTask.getRewardNum()));
			// dismissAllowingStateLoss lets the timed close run even after the host state has been
			// saved, where a plain dismiss would throw.
			getView().postDelayed(() -> dismissAllowingStateLoss(), 1500);
		} else if (type == 2) {
			tipTv.setVisibility(View.GONE);
			GiftInfo giftInfo = receivedTask.getGiftInfo();
			// The placeholder shows until Glide finishes, and CenterCrop fills the icon bounds.
			// Loading with the application context ties the request to the app rather than to this
			// fragment's lifecycle.
			RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.taskcenter_getgift_default).transform(new CenterCrop());
			Glide.with(App.mContext).load(giftInfo.getUrl()).apply(requestOptions).into(iconIv);
		}
	}
}
