/*
 * Hosts one RongIM conversation opened from a URI: the last path segment names the conversation
 * type, and the query carries the target id and title. Parsing the URI asks the presenter for the
 * peer's profile. findDataCallBack then stores it in rongUserInfo, refreshes the SDK user cache,
 * decides whether the translate toggle appears, and reveals the input bar, or the feedback button
 * for system conversations. Outgoing text is intercepted in onSend and sent through the presenter,
 * whose "sendMessage" result returns to findDataCallBack; other content goes through the SDK.
 * rongUserInfo feeds the gift dialog, statistics, count-down tags and translation.
 */
package com.elvirio.studio.message.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.event.QueckMessageEvent;
import com.elvirio.studio.library.event.SendMsgGiftEvent;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.UserMsgManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.rong.CustomizeMessage;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.message.R;
import com.elvirio.studio.message.entity.SendMessageInfo;
import com.elvirio.studio.message.presenter.MessagePresenter;
import com.elvirio.studio.message.utils.Tools;
import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import io.rong.imkit.InputBar;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ConversationChatActivity extends BaseMvpActivity<IBaseView, MessagePresenter> implements IBaseView, RongIM.OnSendMessageListener, RongIM.ConversationClickListener {

	private String targetId;
	private String targetName;
	private Conversation.ConversationType conversationType;
	private RongExtension rongExtension;
	private LottieAnimationView progressBar;
	private View feedbackView;
	private TextView headerTv;
	private View giftView;
	private BasicInfo rongUserInfo;
	private CheckBox translateCb;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * delayed toast in runnable runs on the UI thread.
	 */
	private Handler mHandler = new android.os.Handler();

	@Override
	protected boolean onMyCreate(Bundle savedInstanceState) {
		Tools.statisticsEvent("Check_Message_Page", Tools.getBundle(null, "message_list"));
		super.setContentView(R.layout.activity_conversation_chat);
		// Registering as the SDK's send listener routes outgoing messages through onSend before
		// they are sent.
		RongIM.getInstance().setSendMessageListener(this);

		return true;
	}

	@Override
	protected void initViews() {
		progressBar = super.findViewById(R.id.activity_conversation_chat_progress_view);
		feedbackView = super.findViewById(R.id.activity_conversation_chat_feedback_bt);
		headerTv = super.findViewById(R.id.header_layout_content_tv);
		translateCb = super.findViewById(R.id.rc_translate_cb);
		rongExtension = super.findViewById(R.id.rc_extension);
		// The checkbox starts from the cached TranslateStatus flag and is checked when nothing is
		// stored. Its visibility is set later from the peer's locale.
		translateCb.setChecked(translateStatusFlag());
		giftView = super.findViewById(R.id.rc_gift_ib);

		// findUriParam uses rongExtension and headerTv, so it must run after the lookups above.
		findUriParam(super.getIntent());
	}

	private boolean translateStatusFlag() {
		return Tools.getBooleanData(Tools.getCacheKey("TranslateStatus"), true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused activity reads the new URI again, reloads the peer and hides the input until
		// the next callback.
		findUriParam(intent);
	}

	private void findUriParam(Intent intent) {
		Uri uri = intent.getData();
		String param = uri.getLastPathSegment();
		targetName = uri.getQueryParameter("title");
		targetId = uri.getQueryParameter("targetId");
		// The segment is upper-cased with a fixed locale to match the enum constant names, e.g.
		// "private" becomes PRIVATE. A segment with no matching constant makes valueOf throw
		// IllegalArgumentException.
		conversationType = Conversation.ConversationType.valueOf(param.toUpperCase(Locale.US));
		rongExtension.setInputBarStyle(InputBar.Style.STYLE_CONTAINER);
		mPresenter.findRongUser(targetId, false);

		View layout = super.findViewById(R.id.rc_switch_layout);
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}

		// The input extension stays hidden until findDataCallBack handles a result other than
		// "sendMessage".
		rongExtension.setVisibility(View.GONE);
		headerTv.setText(targetName);
	}

	@Override
	protected void initListener() {
		feedbackView.setOnClickListener(new ClickListener());
		giftView.setOnClickListener(new ClickListener());
		RongIM.setConversationClickListener(this);
	}

	@Override
	protected void onDelayClick(View v) {

		if (v.getId() == R.id.rc_gift_ib) {
			DialogFragment dialog = (DialogFragment) ARouter.getInstance().build("/interact/AppGiftsDialog").navigation();
			FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			// Before the profile has loaded, the dialog receives a minimal BasicInfo built from
			// the URI's target id and title.
			bundle.putParcelable("objUser", rongUserInfo == null ? new BasicInfo(targetId, targetName) : rongUserInfo);
			dialog.setArguments(bundle);
			ft.add(dialog, "giftsDialog");
			ft.commitAllowingStateLoss();
		} else if (v.getId() == R.id.activity_conversation_chat_feedback_bt) {
			ARouter.getInstance().build("/main/FeedBackActivity").navigation();
		}
	}

	public void onEventMainThread(SendMsgGiftEvent event) {
		if (event != null) {
			String giftUrl = event.getGiftUrl();

			clickMessageInteractiveEvent(rongUserInfo, "gift_sent");

			CustomizeMessage cMessage = new CustomizeMessage(5, giftUrl, "GiftMsg");
			// The gift is always sent as a PRIVATE message to targetId, whatever type the URI
			// gave. Because its content is not a TextMessage, onSend passes it on to the SDK.
			Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, cMessage);
			RongIM.getInstance().sendMessage(message, null, null, null);
		}
	}

	@Override
	public void findDataCallBack(Result result, Object obj) {
		if ("sendMessage".equals(result.getTag())) {
			// Success needs both the flag and code 200. Code 21013 calls
			// Tools.startPlayVipActivity instead, and any other failure only cancels the pending
			// toast.
			if (result.isSuccess() && result.getCode() == 200) {
				clickMessageInteractiveEvent(rongUserInfo, "message_sent");

				SendMessageInfo messageInfo = new Gson().fromJson(result.getData(), SendMessageInfo.class);
				String msg = messageInfo != null ? messageInfo.getDialogMessage() : null;

				if (!StringUtils.isEmpty(msg)) {
					UIHelper.showToast(msg);
				}
				if (rongUserInfo != null) {
					int state = rongUserInfo.getState();
					String userId = AppUserManager.Instance().getUserId();
					// The tag joins the peer's and the current user's ids, e.g. "42" and "7" give
					// "42_7". It is added only for peer states 4 and 5, the same rule onSend
					// applies to non-text messages.
					String countDownTag = rongUserInfo.getUserId() + "_" + userId;
					if (state == 4 || state == 5) {
						UserMsgManager.Instance().addCountDown(countDownTag);
					}
				}
			} else if (result.getCode() == 21013) {
				Tools.startPlayVipActivity(0, rongUserInfo, "message");
			}
			// Any send result cancels the delayed toast, so the toast appears only when the reply
			// takes longer than 3 seconds.
			mHandler.removeCallbacks(runnable);
			// Returning here keeps the visibility reset below from running for send results.
			return;
		} else if (result.isSuccess() && result.getCode() == 200 && "findRongUser".equals(result.getTag())) {
			// The stored profile is replaced only on a successful lookup, so a failed lookup keeps
			// the previous value.
			rongUserInfo = new Gson().fromJson(result.getData(), BasicInfo.class);
			if (rongUserInfo != null && !StringUtils.isEmpty(rongUserInfo.getUserId())) {
				Uri portraitUri = null;
				String userId = rongUserInfo.getUserId();
				String avatar = rongUserInfo.getAvatar();
				String nickName = rongUserInfo.getNickName();
				if (!StringUtils.isEmpty(avatar)) {
					portraitUri = Uri.parse(avatar);
				}
				// portraitUri stays null when the avatar is empty, so the SDK caches the peer with
				// a name but no portrait.
				RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, nickName, portraitUri));

				// the translate option is only shown when the peer's language differs from the system one
				boolean isTranslate = true;
				String locale = rongUserInfo.getLocale();
				Locale sysLocale;
				if (Build.VERSION.SDK_INT >= 24) {
					// From API 24 on, the first entry of the preferred locale list is used. Older
					// versions offer only the single default locale.
					sysLocale = LocaleList.getDefault().get(0);
				} else {
					sysLocale = Locale.getDefault();
				}
				if (!StringUtils.isEmpty(locale) && !locale.equals(sysLocale.getLanguage())) {
					isTranslate = false;
				}
				translateCb.setVisibility(isTranslate ? View.GONE : View.VISIBLE);
			}
		}

		// This runs for every result except "sendMessage", including a failed profile lookup, so
		// the loading animation always stops.
		boolean isSystem = conversationType == Conversation.ConversationType.SYSTEM;
		rongExtension.setVisibility(isSystem ? View.GONE : View.VISIBLE);
		feedbackView.setVisibility(isSystem ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(View.GONE);
		progressBar.cancelAnimation();
	}

	@Override
	public MessagePresenter createPresenter() {
		return new MessagePresenter();
	}

	@Override
	public Message onSend(Message message) {
		if (message.getContent().getClass().isAssignableFrom(TextMessage.class)) {
			TextMessage textMsg = (TextMessage) message.getContent();
			String locale = rongUserInfo == null ? null : rongUserInfo.getLocale();
			// Translation is requested only when the toggle is both visible and checked. A toast
			// is then scheduled for 3 seconds later unless the send result cancels it first.
			boolean isTranslate = translateCb.getVisibility() == View.VISIBLE && translateCb.isChecked();
			if (isTranslate) {
				mHandler.postDelayed(runnable, 3000);
			}
			// text messages are sent through the presenter instead of the IM SDK
			mPresenter.sendMessage(targetId, textMsg.getContent(), isTranslate, locale, false);
			return null;
		} else {
			if (rongUserInfo != null) {
				int state = rongUserInfo.getState();
				String currUserId = AppUserManager.Instance().getUserId();
				String countDownTag = rongUserInfo.getUserId() + "_" + currUserId;
				if (state == 4 || state == 5) {
					UserMsgManager.Instance().addCountDown(countDownTag);
				}
			}
			// Returning the message unchanged lets the SDK send non-text content such as the gift
			// message.
			return message;
		}
	}

	private void clickMessageInteractiveEvent(BasicInfo resultUser, String action) {
		// The statistics bundle starts from the peer data through Tools.getBundle and adds the
		// action name, e.g. "gift_sent" or "message_sent".
		Bundle preParams = Tools.getBundle(resultUser, null);
		preParams.putString("action", action);
		Tools.statisticsEvent("Message_Page_Interactive", preParams);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			UIHelper.showToast(R.string.lab_translating_wait);
		}
	};

	public void onEventMainThread(QueckMessageEvent event) {
		// Quick-message events are counted only once the peer profile has loaded.
		if (rongUserInfo != null) {
			clickMessageInteractiveEvent(rongUserInfo, event.getAction());
		}
	}

	@Override
	public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
		// Reports true only when the SDK returned no error code.
		return sentMessageErrorCode == null;
	}

	@Override
	public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
		// Only portraits in private conversations that belong to someone other than the current
		// user open a profile. The ACTION_VIEW URI uses the app's process name as host and carries
		// the user id, nickname, a callPath of 8 and the entrance "message".
		if (Conversation.ConversationType.PRIVATE.getName().equals(conversationType.getName())) {
			String currUserId = AppUserManager.Instance().getUserId();
			if (!userInfo.getUserId().equals(currUserId)) {
				Uri uri = Uri.parse("biu://" + App.mContext.getApplicationInfo().processName).buildUpon()
						.appendPath("UserDetail")
						.appendPath("params".toLowerCase(Locale.US))
						.appendQueryParameter("userId", userInfo.getUserId())
						.appendQueryParameter("callPath", "8")
						.appendQueryParameter("entrance", "message")
						.appendQueryParameter("nickName", userInfo.getName())
						.build();
				super.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		}
		// Returning true marks every portrait click as handled, including a click on the current
		// user's own portrait.
		return true;
	}

	@Override
	public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
		return true;
	}

	@Override
	public boolean onMessageClick(Context context, View view, Message message) {
		// Returning false leaves message clicks, link clicks and long presses to the SDK's default
		// handling.
		return false;
	}

	@Override
	public boolean onMessageLinkClick(Context context, String s, Message message) {
		return false;
	}

	@Override
	public boolean onMessageLongClick(Context context, View view, Message message) {
		return false;
	}
}
