/*
 * Shows a dialog of gifts, either the shared catalog or the user's own gift package, and sends the
 * selected one to the user in objUserInfo. The arguments set channelId, type and the recipient.
 * Type 1 picks light styling, the "from_message" tracking tag and a FindCoinsEvent; any other
 * value picks dark styling, "from_calling" and the call path. Both lists are fetched through
 * InteractPresenter, and every presenter reply goes through findDataCallBack, which dispatches on
 * the Result tag; the cached catalog, re-serialized into a Result tagged findGifts, takes the same
 * route. A successful send plays a cached SVGA animation and closes the dialog; for types other
 * than 1 it first messages the peer over Agora RTM and notifies OnSendGiftListener.
 */
package com.elvirio.studio.interact.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.interact.R;
import com.elvirio.studio.interact.adapter.GiftsAdapter;
import com.elvirio.studio.interact.entity.GiftGive;
import com.elvirio.studio.interact.entity.GiftSendOut;
import com.elvirio.studio.interact.entity.SendGiftInfo;
import com.elvirio.studio.interact.manager.AgoraEngineManager;
import com.elvirio.studio.interact.presenter.InteractPresenter;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.dialog.BaseMvpFragment;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.GiftInfo;
import com.elvirio.studio.library.entity.PageDates;
import com.elvirio.studio.library.entity.ProductOutInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.event.FindCoinsEvent;
import com.elvirio.studio.library.event.RefreshCallEvent;
import com.elvirio.studio.library.event.SendMsgGiftEvent;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.manager.GiftsManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.AppRecyclerView;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/interact/AppGiftsDialog")
public class AppGiftsDialog extends BaseMvpFragment<IBaseView, InteractPresenter> implements IBaseView,
        GeneralRefreshView.LoadingListener {

    private String channelId;
    /**
     * Set from the "type" argument, defaulting to 1 when the key is missing; read wherever the
     * message and call flows differ.
     */
    private int type;
    private View emptyView, giftBagView;
    private RadioGroup radioGroup;
    private TextView topupTv;
    private BasicInfo objUserInfo;
    private GeneralRefreshView refreshView;
    private GiftsAdapter baseAdapter;
    /**
     * Optional; only sendPeerMessage calls it, so it fires only for types other than 1, after a
     * successful send.
     */
    private OnSendGiftListener onSendGiftListener;

    public void setOnSendGiftListener(OnSendGiftListener onSendGiftListener) {
        this.onSendGiftListener = onSendGiftListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog and its window are built, or it has
        // no effect.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_gifts, container, false);
        // Clears the window's default background so the rounded drawables set on contentLayout
        // show through.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments, channelId and objUserInfo stay null and type stays at the field
        // default 0, not 1.
        Bundle bundle = super.getArguments();
        View view = super.getView();
        if (bundle != null) {
            channelId = bundle.getString("channelId");
            type = bundle.getInt("type", 1);
            objUserInfo = bundle.getParcelable("objUser");
        }

        topupTv = view.findViewById(R.id.dialog_gifts_topup_tv);
        giftBagView = view.findViewById(R.id.dialog_gifts_bag_ib);
        radioGroup = view.findViewById(R.id.dialog_gifts_radio_vg);
        emptyView = view.findViewById(R.id.dialog_user_intro_empty_view);
        View contentLayout = view.findViewById(R.id.dialog_app_gift_content_layout);
        topupTv.setTextColor(type == 1 ? ContextCompat.getColor(App.mContext, R.color.colorPrimary) : Color.WHITE);
        topupTv.setBackgroundResource(type == 1 ? R.drawable.android_theme_hollow_ripple_circle_style : R.drawable.topup_bg_style);
        contentLayout.setBackgroundResource(type == 1 ? R.drawable.android_f7f7f7_top_ripple_oval_style : R.drawable.android_80000000_top_ripple_oval_style);

        TextView coinsNumberTv = view.findViewById(R.id.dialog_gifts_coins_number_tv);
        refreshView = view.findViewById(R.id.dialog_gifts_grid_view);
        // The balance is written once at setup and nothing here updates it while the dialog is
        // open.
        coinsNumberTv.setText(String.valueOf(AppUserManager.Instance().getCoins()));
        AppRecyclerView appRecyclerView = refreshView.getAppRecyclerView();
        // The adapter receives this dialog; onButtonClick below is the dialog's entry point for
        // sending the adapter's selected gift.
        baseAdapter = new GiftsAdapter(super.getContext(), appRecyclerView, this, type);
        refreshView.setBaseAdapter(baseAdapter);
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();

        // Listeners go in before loadData, so a tab change during the first load already reloads
        // correctly.
        initListener();
        loadData();
    }

    private void initListener() {
        topupTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (type == 1) {
                    Tools.startCoinsPlayActivity(Tools.getBundle(objUserInfo, "topup"));
                } else {
                    DialogFragment dialogFragment = (DialogFragment) ARouter.getInstance()
                            .build("/pay/CoinsDoingDialog").navigation();
                    Bundle bundle = new Bundle();
                    bundle.putBundle("bundle", Tools.getBundle(objUserInfo, "call_gift_topup"));
                    // The child fragment manager ties the top-up dialog to this dialog's lifetime,
                    // so closing this one also removes it.
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    dialogFragment.setArguments(bundle);
                    transaction.add(dialogFragment, "coinsDoingDialog");
                    // commitAllowingStateLoss avoids the IllegalStateException a plain commit
                    // throws after the host's state has been saved.
                    transaction.commitAllowingStateLoss();
                }
            }
        });

        // A tap on the empty area outside the gift panel closes the dialog.
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        giftBagView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                DialogFragment coinsSaleDialog = (DialogFragment) ARouter.getInstance()
                        .build("/pay/CoinsGiftBagADialog").navigation();
                Bundle bundle = new Bundle();
                bundle.putParcelable("productInfo", new ProductOutInfo("biu_activity_coins"));
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                coinsSaleDialog.setArguments(bundle);
                transaction.add(coinsSaleDialog, "coinsSaleDialog");
                transaction.commitAllowingStateLoss();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Clearing first keeps the previous tab's items from showing while the new list
                // loads.
                baseAdapter.clear();
                boolean isGiftBag = checkedId == R.id.dialog_gifts_radio_bt2;
                if (isGiftBag) {
                    // The gift package has no cache, so it always goes straight to the refresh
                    // view.
                    refreshView.loadData();
                } else {
                    loadData();
                }
            }
        });
    }

    @Override
    public void onButtonClick() {
        // Nothing is sent when no gift is selected.
        GiftInfo giftInfo = baseAdapter.getSelectItemObj();
        if (giftInfo != null) {
            boolean vipFlag = AppUserManager.Instance().vipFlag();
            // A gift marked SVIP-exclusive sent by a non-VIP user opens the VIP purchase screen
            // instead, and nothing is sent.
            if (giftInfo.isSvipExclusive() && !vipFlag) {
                Tools.startPlayVipActivity(0, objUserInfo, "vip_gift");
                return;
            }

            boolean isGiftBag = radioGroup.getCheckedRadioButtonId() == R.id.dialog_gifts_radio_bt2;
            // The checked tab decides whether the server should take the gift from the user's
            // package.
            GiftGive giftGive = new GiftGive(objUserInfo.getUserId(), channelId, giftInfo.getCode(), type, isGiftBag);
            String json = new Gson().toJson(giftGive);
            // The giftGive branch of findDataCallBack casts its obj argument to GiftInfo, so the
            // gift is passed here to come back with the result.
            mPresenter.giftGive(json, giftInfo, true);
        }
    }

    /**
     * Uses the cached catalog when it is available. For example, with 12 cached gifts they are
     * serialized into a successful Result with code 200 and tag findGifts, then parsed by
     * findDataCallBack exactly like a server reply, with no request. A null or empty cache falls
     * back to the refresh view.
     */
    protected void loadData() {
        List<GiftInfo> giftInfoList = GiftsManager.Instance().getGiftInfos();
        if (giftInfoList != null && giftInfoList.size() > 0) {
            String json = new Gson().toJson(giftInfoList);
            Result result = new Result("findGifts", true, 200, json);
            findDataCallBack(result, null);
        } else {
            refreshView.loadData();
        }
    }

    @Override
    public void onRefresh(int pageNumber, int pageSize) {
        // pageNumber and pageSize are ignored; onRefresh and onLoadMore each refetch the whole
        // list for the checked tab.
        boolean isGiftBag = radioGroup.getCheckedRadioButtonId() == R.id.dialog_gifts_radio_bt2;
        if (isGiftBag) {
            mPresenter.findUserGiftPackage("findUserGiftPackage", false);
        } else {
            mPresenter.findGifts();
        }
    }

    @Override
    public void onLoadMore(int pageNumber, int pageSize) {
        boolean isGiftBag = radioGroup.getCheckedRadioButtonId() == R.id.dialog_gifts_radio_bt2;
        if (isGiftBag) {
            mPresenter.findUserGiftPackage("findUserGiftPackage", false);
        } else {
            mPresenter.findGifts();
        }
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if ("findGifts".equals(result.getTag())) {
            // refreshComplete runs before the success check, so the loading state ends even when
            // the request fails.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<ArrayList<GiftInfo>>() {
                }.getType();
                ArrayList<GiftInfo> giftInfoList = new Gson().fromJson(result.getData(), type);
                PageDates<GiftInfo> pageDates = new PageDates<>(giftInfoList);
                // Storing the catalog lets later loadData calls skip the request.
                GiftsManager.Instance().setGiftInfos(giftInfoList);
                refreshView.setRecyclerData(pageDates);
            }
        } else if ("findUserGiftPackage".equals(result.getTag())) {
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<List<GiftInfo>>() {
                }.getType();
                ArrayList<GiftInfo> giftInfoList = new Gson().fromJson(result.getData(), type);
                PageDates<GiftInfo> pageDates = new PageDates<>(giftInfoList);
                refreshView.setRecyclerData(pageDates);
            }
        } else if ("giftGive".equals(result.getTag())) {
            // Both the success flag and code 200 are required; any other result falls through to
            // the 20001 or toast branches.
            if (result.isSuccess() && result.getCode() == 200) {
                GiftInfo giftInfo = (GiftInfo) obj;// 礼物信息
                Bundle eventBundle = Tools.getBundle(objUserInfo, type == 1 ? "from_message" : "from_calling");
                Tools.statisticsEvent("Gift_send", eventBundle);

                String fromAccount = AppUserManager.Instance().getUserId();// 获取用户id

                // Type 1 posts FindCoinsEvent and other types post RefreshCallEvent, so listeners
                // elsewhere can update after coins are spent.
                EventBusManager.Instance().post(type == 1 ? new FindCoinsEvent() : new RefreshCallEvent());

                SendGiftInfo sendGiftInfo = new SendGiftInfo(fromAccount, 1);
                sendGiftInfo.setMsgSendGiftFlag(type == 1);
                sendGiftInfo.setChannelId(channelId);
                sendGiftInfo.setCode(giftInfo.getCode());
                sendGiftInfo.setSvgUrl(giftInfo.getSvgUrl());

                GiftSendOut out = new Gson().fromJson(result.getData(), GiftSendOut.class);
                // Type 1 only plays the animation and posts the gift image URL; the peer message
                // and listener callback are used only for other types.
                if (type == 1) {
                    EventBusManager.Instance().post(new SendMsgGiftEvent(giftInfo.getUrl()));
                    playGiftAnimation(sendGiftInfo.getSvgUrl());
                    super.dismissAllowingStateLoss();
                } else {
                    sendPeerMessage(objUserInfo.getUserId(), sendGiftInfo, out, giftInfo);
                }
            } else if (result.getCode() == 20001) {
                if (type == 1) {
                    Tools.startCoinsPlayActivity(Tools.getBundle(objUserInfo, "message_gift"));
                } else {
                    DialogFragment dialogFragment = (DialogFragment) ARouter.getInstance().build("/pay/CoinsDoingDialog").navigation();
                    Bundle bundle = new Bundle();
                    bundle.putBundle("bundle", Tools.getBundle(objUserInfo, "call_gift"));
                    // The parent fragment manager is used here because this dialog dismisses
                    // itself just below, and a child fragment would be removed along with it.
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    dialogFragment.setArguments(bundle);
                    transaction.add(dialogFragment, "coinsDoingDialog");
                    transaction.commitAllowingStateLoss();
                }
                super.dismissAllowingStateLoss();
            } else {
                // Any other failure shows the result's message or the generic network error
                // string.
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    private void sendPeerMessage(String peerId, SendGiftInfo sendGiftInfo, GiftSendOut out, GiftInfo giftInfo) {
        RtmClient mRtmClient = AgoraEngineManager.Instance().getmRtmClient();
        String json = new Gson().toJson(sendGiftInfo);
        // The message body is the SendGiftInfo JSON built in findDataCallBack, including the gift
        // code, SVGA URL and channel.
        RtmMessage message = mRtmClient.createMessage();
        message.setText(json);
        SendMessageOptions options = new SendMessageOptions();
        // Offline messaging asks RTM to store the message for a peer who is not currently
        // connected.
        options.enableOfflineMessaging = true;
        // A null callback means delivery success or failure is not observed; the animation and
        // dismiss go ahead regardless.
        mRtmClient.sendMessageToPeer(peerId, message, options, null);

        playGiftAnimation(sendGiftInfo.getSvgUrl());

        if (onSendGiftListener != null) {
            // The gift is attached to the server's GiftSendOut so the listener gets both in one
            // object.
            out.setGiftInfo(giftInfo);
            onSendGiftListener.sendGift(out);
        }
        super.dismissAllowingStateLoss();
    }

    private void playGiftAnimation(String svgUrl) {
        // The animation plays only if the SVGA file is already in the cache; otherwise nothing
        // happens. For a cached file named abc.svga, the activity receives the name abc, without
        // the extension.
        File file = getCacheFile(svgUrl, "svga");
        if (file.exists()) {
            String name = file.getName();
            String svgaName = name.substring(0, name.lastIndexOf("."));
            ARouter.getInstance().build("/interact/GiftPlayActivity").withString("svgaName", svgaName).navigation();
        }
    }

    private File getCacheFile(String url, String childCacheDir) {
        // The name is the MD5 of the URL plus the URL's text from its last dot. For example, a URL
        // ending in rose.svga maps to cacheDir/svga/<md5 of URL>.svga.
        String md5Name = Tools.md5(url);
        String suffix = url.substring(url.lastIndexOf("."));
        String cacheDir = App.mContext.getCacheDir().getAbsolutePath();
        File folder = new File(cacheDir, "/" + childCacheDir + "/");
        if (!folder.exists()) {
            // The folder is created on demand so later writes into the same path can succeed; this
            // method only builds the path and never creates the file.
            folder.mkdirs();
        }
        return new File(folder, md5Name + suffix);
    }

    /**
     * Implemented by the host to learn about gifts sent for types other than 1; it gets the
     * server's GiftSendOut with the GiftInfo attached.
     */
    public interface OnSendGiftListener {
        void sendGift(GiftSendOut out);
    }
}
