/*
 * Shows the message tab: a RongIM conversation-list child fragment configured by a URI, plus a
 * sale button, a lucky-spin (turntable) entry and a VIP-trial entry. initViews looks up the views,
 * configures the list, attaches listeners and may start the turntable request; clicks go to
 * onDelayClick, which either calls the presenter or opens a screen. Presenter results return
 * through findDataCallBack, which uses the result tag to choose between the turntable update and
 * the promotion dialog built from a product list. The fragment registers on the event bus in
 * onActivityCreated. onDestroy unregisters it and clears the static RongIM listener.
 */
package com.elvirio.studio.message.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.ProductOutInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.TurntableOwnerInfo;
import com.elvirio.studio.library.entity.UserDetailInfo;
import com.elvirio.studio.library.entity.WebInfo;
import com.elvirio.studio.library.event.RefreshTurnTableOwnerEvent;
import com.elvirio.studio.library.event.RefreshVipEvent;
import com.elvirio.studio.library.fragment.BaseMvpFragment;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.message.R;
import com.elvirio.studio.message.presenter.MessagePresenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Implements ConversationListBehaviorListener so that RongIM routes conversation-list taps here
 * once initListener has registered this instance.
 */
public class MessageFragment extends BaseMvpFragment<IBaseView, MessagePresenter>
    implements IBaseView, RongIM.ConversationListBehaviorListener {

    /**
     * The three entry views are assigned in initViews and stay null until then; initListener,
     * onDelayClick, the event handlers and findDataCallBack all dereference them.
     */
    private View turntableContentView;
    private View vipTrialLL;
    private View saleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    protected void loadData() {
        // Only records a statistics event; the turntable request is started from
        // initTurntableView, not from here.
        Tools.statisticsEvent("Check_Message_List_Page", Tools.getBundle(null, "message_button"));
    }

    @Override
    protected void initViews(View rootView) {
        FragmentManager fragmentManager = getChildFragmentManager();
        TextView mHeaderContentTV = rootView.findViewById(R.id.header_layout_content_tv);
        saleView = rootView.findViewById(R.id.fragment_message_sale_change_ib);
        turntableContentView = rootView.findViewById(R.id.layout_turntable);
        vipTrialLL = rootView.findViewById(R.id.fragment_message_vip_trial_ll);

        // initConversationList casts this to ConversationListFragment, so the layout's
        // conversationlist slot must hold one. If it is null the cast passes, but setUri then
        // throws.
        Fragment fragment = fragmentManager.findFragmentById(R.id.conversationlist);
        initConversationList(fragment);

        addHeaderStatusView(rootView);

        mHeaderContentTV.setText(R.string.lab_message);

        // Must run after the view lookups above, because it dereferences saleView,
        // turntableContentView and vipTrialLL.
        initListener();

        initTurntableView();

        initSVipTrialView();
    }

    /**
     * The VIP-trial entry's visibility is read once from AppUserManager at view creation; later,
     * only a RefreshVipEvent with a true VIP flag changes it, and only to hide it.
     */
    private void initSVipTrialView() {
        if (AppUserManager.Instance().isShowVipTrial()) {
            vipTrialLL.setVisibility(View.VISIBLE);
        } else {
            vipTrialLL.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        saleView.setOnClickListener(new ClickListener());
        turntableContentView.setOnClickListener(new ClickListener());
        vipTrialLL.setOnClickListener(new ClickListener());
        // Static RongIM setter, so this fragment handles conversation-list clicks app-wide until
        // another listener is set or it is destroyed.
        RongIM.setConversationListBehaviorListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        // The sale button is matched by its resource id; the other two are matched by the ids of
        // the stored views.
        if (v.getId() == R.id.fragment_message_sale_change_ib) {
            // The product list comes back through the else branch of findDataCallBack and is
            // handed to startPromotionDialog.
            mPresenter.findProductInfos(true);
        } else if (v.getId() == turntableContentView.getId()) {
            Tools.startTurntableWebView(new WebInfo(UIHelper.getString(R.string.lab_lucky_spin), "http://www.host.example/activity/bloomer_mobile/trun_table"), "Biu_message_list_icon");
        } else if (v.getId() == vipTrialLL.getId()) {
            Bundle bundle = new Bundle();
            // The entrance value tags which screen opened the VIP-trial dialog; the turntable call
            // passes a similar label as its second argument.
            bundle.putString("entrance", "Biu_message_list_trial_icon");
            Tools.startVipTrialDialog(bundle);
        }
    }

    private void initConversationList(Fragment fragment) {
        Uri uri = Uri
                .parse("rong://" + App.mContext.getApplicationInfo().packageName)
                .buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();

        ((ConversationListFragment) fragment).setUri(uri);

        //设置消息置顶
        RongIM.getInstance().setConversationToTop(Conversation.ConversationType.SYSTEM, "biu-admin-super20220520", true, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                UIHelper.log("设置消息置顶:" + aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                UIHelper.log("设置消息置顶失败:" + errorCode.getMessage());
            }
        });
    }


    /**
     * Inserts a status view at index 0 so it sits before the header's other children; if the
     * layout lacks header_content_layout, nothing is added.
     */
    private void addHeaderStatusView(View rootView) {
        ViewGroup headLayout = rootView.findViewById(R.id.header_content_layout);
        if (headLayout != null) {
            View view = UIHelper.createStatusView(0);
            headLayout.addView(view, 0);
        }
    }


    /**
     * Returning true consumes the tap, so RongIM's default handling is skipped. The chat opens
     * with the conversation's type, title and target id, and a null last argument.
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        String title = uiConversation.getUIConversationTitle();
        String targetId = uiConversation.getConversationTargetId();
        Conversation.ConversationType conversationType = uiConversation.getConversationType();

        Tools.startChatActivity(conversationType, title, targetId, null);

        return true;
    }

    /**
     * Returning false here and in the portrait callbacks below lets RongIM keep its default
     * behaviour for those gestures.
     */
    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    /**
     * Any tag other than findTurntableOwnerInfo is treated as a product-list result, so a new
     * presenter request must be handled before the else branch.
     */
    @Override
    public void findDataCallBack(Result result, Object o) {
        if ("findTurntableOwnerInfo".equals(result.getTag())) {
            // The turntable request needs both the success flag and code 200; otherwise it changes
            // nothing and shows no toast, unlike the product branch.
            if (result.isSuccess() && result.getCode() == 200) {
                // An empty data string hides the turntable entry entirely.
                if (StringUtils.isEmpty(result.getData())) {
                    turntableContentView.setVisibility(View.GONE);
                } else {
                    TurntableOwnerInfo turntableOwnerInfo = new Gson().fromJson(result.getData(), TurntableOwnerInfo.class);
                    // The parsed info is stored on AppUserManager before the null check, so the
                    // shared copy always matches the latest response.
                    AppUserManager.Instance().setTurntableOwnerInfo(turntableOwnerInfo);
                    if (turntableOwnerInfo != null) {
                        TextView textView = turntableContentView.findViewById(R.id.layout_turntable_title_tv);
                        // Picks the title. For lotteryNum 3 it shows title1, whether or not there
                        // are awards. For lotteryNum 0 with awards it shows title2. For lotteryNum
                        // 0 without awards it hides the title. A negative count without awards
                        // enters this branch but matches neither inner case, so the title keeps
                        // its previous state.
                        if (turntableOwnerInfo.isHasAwards() || turntableOwnerInfo.getLotteryNum() != 0) {
                            if (turntableOwnerInfo.getLotteryNum() > 0) {
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(R.string.lab_lottery_title1);
                            } else if (turntableOwnerInfo.isHasAwards()) {
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(R.string.lab_lottery_title2);
                            }
                        } else {
                            textView.setVisibility(View.GONE);
                        }

                        // The info is kept as the view's tag, then the entry is shown and its
                        // rotating image starts the anim_turntable animation.
                        turntableContentView.setTag(turntableOwnerInfo);
                        turntableContentView.setVisibility(View.VISIBLE);
                        View turntableIV = turntableContentView.findViewById(R.id.layout_turntable_rotate_iv);
                        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.anim_turntable);
                        turntableIV.startAnimation(a);

                    }
                }
            }
        } else {
            if (result.isSuccess() && result.getCode() == 200) {
                // The TypeToken carries the generic List<ProductOutInfo> type, which a plain class
                // literal cannot express to Gson.
                Type type = new TypeToken<List<ProductOutInfo>>() {
                }.getType();
                startPromotionDialog(new Gson().fromJson(result.getData(), type));
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }

    }

    /**
     * Takes the first product that has the first-charge flag or the product id biu_coins_1000, in
     * list order. If none matches, no dialog is shown.
     */
    private void startPromotionDialog(List<ProductOutInfo> productOutInfos) {
        ProductOutInfo productOutInfo = null;
        for (ProductOutInfo outInfo : productOutInfos) {
            if (outInfo.isFirstChargeFlag() || outInfo.getProductId().equals("biu_coins_1000")) {
                productOutInfo = outInfo;
                break;
            }
        }
        if (productOutInfo == null) return;
        // ARouter returns whatever is registered at this route, and the cast below requires it to
        // be a DialogFragment.
        Object dialog = ARouter.getInstance().build("/pay/CoinsSaleDialog").navigation();
        Bundle bundle = new Bundle();
        bundle.putParcelable("productInfo", productOutInfo);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        DialogFragment dialogFragment = (DialogFragment) dialog;
        dialogFragment.setArguments(bundle);
        fragmentTransaction.add(dialogFragment, "coinsSaleDialog");
        // commitAllowingStateLoss lets the dialog be added even after the fragment's state has
        // been saved; such a dialog may then be missing after a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Reloads turntable data on each refresh event, without the state and turntable-enabled checks
     * made in initTurntableView.
     */
    public void onEventMainThread(RefreshTurnTableOwnerEvent e) {
        loadTurntableData();
    }

    public void onEventMainThread(RefreshVipEvent e) {
        // Only a VIP flag of true changes the view, by hiding the trial entry; a false flag does
        // not show it again.
        if (e.isVipFlag()) {
            vipTrialLL.setVisibility(View.GONE);
        }
    }

    private void initTurntableView() {
        // The turntable entry is drawn at 70% scale. Data is requested only when the manager state
        // is 0 and the user's attach info has the turntable enabled; otherwise the entry keeps its
        // layout visibility.
        turntableContentView.setScaleX(0.7f);
        turntableContentView.setScaleY(0.7f);
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        if (AppUserManager.Instance().getState() == 0) {
            if (userDetailInfo.getAttachInfo().getTurntableEnable()) {
                loadTurntableData();
            }
        }
    }

    /**
     * 加载幸运转盘相关数据
     */
    private void loadTurntableData() {
        mPresenter.findTurntableOwnerInfo(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registration happens before super.onActivityCreated, so events sent during the base
        // setup can already reach this fragment.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        // Clears the static RongIM listener so it no longer points at this destroyed fragment.
        RongIM.setConversationListBehaviorListener(null);
        super.onDestroy();

    }

}
