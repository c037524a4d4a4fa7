/*
 * Shows another user's profile and turns taps on it into chat, block, report, private-media and
 * call actions. Presenter results come back through findDataCallBack, and the result tag picks the
 * branch. The "findUserDetail" branch stores cardInfo and fills every profile view from it. Click
 * handlers, statistics and the call flow all read that stored cardInfo later. Private photos and
 * videos are built blurred and locked unless the current user is VIP, and a later VIP event
 * reloads them without the blur. A call goes through startCallUser, then requestCallPermission,
 * then the RTC token request, and finally the "findRtcToken" branch.
 */
package com.telvivo.superengine.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.activity.OperateSelectDialog;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.data.DataID;
import com.elvirio.studio.library.data.TypeID;
import com.elvirio.studio.library.entity.AlbumInfo;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.ChannelInfo;
import com.elvirio.studio.library.entity.DetailOrInterestInfo;
import com.elvirio.studio.library.entity.KeyValue;
import com.elvirio.studio.library.entity.MutableArray;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.VideoInfo;
import com.elvirio.studio.library.event.RefreshVipEvent;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.manager.AppDataManager;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.GoldInadequateDialog;
import com.elvirio.studio.main.activity.ReportActivity;
import com.elvirio.studio.main.entitiy.LikeChooseInfo;
import com.elvirio.studio.main.view.BlockDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.telvivo.superengine.R;
import com.telvivo.superengine.entity.BiuUserInfo;
import com.telvivo.superengine.entity.RecommendCardInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Views used here but not declared, such as likeIb, scrollView, photosVg and videosVg, must come
 * from the superclass, along with mPresenter and callPath.
 */
public class UserDetailActivity extends com.elvirio.studio.main.activity.UserDetailActivity {

    /**
     * Stays null until a "findUserDetail" result arrives, which is why the click branches in
     * onDelayClick check it before use.
     */
    private RecommendCardInfo cardInfo;

    @Override
    public void findDataCallBack(Result result, Object object) {
        // A result is handled only when it succeeds with code 200; any other result, whatever its
        // tag, just shows a toast.
        if(result.isSuccess() && result.getCode() == 200){
            if ("findUserDetail".equals(result.getTag())) {
                // Kept in the field so that later clicks, statistics and the call flow can reach
                // the shown user.
                cardInfo = new Gson().fromJson(result.getData(), RecommendCardInfo.class);
                initUserInfoViews(cardInfo);
            } else if ("likeChooseOperate".equals(result.getTag())) {
                // The object passed back with the request carries the new like state. It is stored
                // as the button's tag, as initUserInfoViews does, so the icon and the tag stay in
                // step.
                LikeChooseInfo likeChooseInfo = (LikeChooseInfo) object;
                likeIb.setImageResource(likeChooseInfo.isLikeFlag() ? R.mipmap.icon_user_detail_like_sel : R.mipmap.icon_user_detail_like_nor);
                likeIb.setTag(likeChooseInfo);
            } else if ("findRtcToken".equals(result.getTag())) {
                ChannelInfo channelInfo = new Gson().fromJson(result.getData(), ChannelInfo.class);
                // The remaining call allowance in milliseconds; only whether it is above zero
                // decides the branch below.
                long remainCount = getRemainCount(channelInfo);
                // Zero or less means the caller has neither paid minutes nor free seconds, so no
                // call is started.
                if (remainCount <= 0) {
                    Bundle bundle = null;
                    // The bundle stays null when the profile never loaded.
                    if (cardInfo != null) {
                        bundle = Tools.getBundle(cardInfo.getUserInfo(), "profile_call");
                    }
                    // A cached flag picks the next step. When it is false, which is also the
                    // default if nothing is cached, a dialog is shown; when it is true, the coin
                    // activity is opened directly.
                    boolean goldInadequateFlag = Tools.getBooleanData(Tools.getCacheKey("goldInadequateFlag"), false);
                    if (!goldInadequateFlag) {
                        GoldInadequateDialog goldInadequateDialog = new GoldInadequateDialog();
                        goldInadequateDialog.setArguments(bundle);
                        FragmentManager supportFragmentManager = super.getSupportFragmentManager();
                        FragmentTransaction ft = supportFragmentManager.beginTransaction();
                        ft.add(goldInadequateDialog, "goldInadequateDialog");
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state, at the cost of it not being restored.
                        ft.commitAllowingStateLoss();
                    } else {
                        Tools.startCoinsPlayActivity(bundle);
                    }
                } else {
                    // The object returned with this result is expected to be the callee's
                    // BasicInfo, which the call screen receives together with the channel.
                    BasicInfo basicInfo = (BasicInfo) object;
                    ARouter.getInstance().build("/interact/LocalCallActivity")
                            .withSerializable("channelInfo", channelInfo)
                            .withParcelable("objUserInfo", basicInfo)
                            .navigation();
                }
            }
        }else{
            UIHelper.showToast(result, R.string.network_request_failed);
        }

    }

    /**
     * Adds paid minutes, converted to seconds, to the free seconds, then scales the sum to
     * milliseconds. Example: 3 minutes and 20 free seconds give (180 + 20) * 1000 = 200000.
     */
    private long getRemainCount(ChannelInfo channelInfo) {
        return (channelInfo.getCallerMaxMinutes() * 60L + channelInfo.getFreeSeconds()) * 1000L;
    }

    /**
     * Reveals the scroll and operate views and fills every section from the parsed card. Each add*
     * helper hides its own section when it has no data.
     */
    private void initUserInfoViews(final RecommendCardInfo cardInfo) {
        scrollView.setVisibility(View.VISIBLE);
        operateView.setVisibility(View.VISIBLE);

        final BiuUserInfo userInfo = cardInfo.getUserInfo();
        Tools.statisticsEvent("Check_Profile_Page", Tools.getBundle(cardInfo.getUserInfo(), "discover"));

        // Gender 2 selects the man placeholder; any other value selects the woman placeholder. The
        // gender icon below follows the same rule.
        int defaultImg = userInfo.getGender() == 2 ? R.mipmap.defalut_big_man : R.mipmap.defalut_big_woman;
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(defaultImg);
        requestOptions = requestOptions.transform(new CenterCrop());

        likeIb.setImageResource(cardInfo.isLikeFlag() ? R.mipmap.icon_user_detail_like_sel : R.mipmap.icon_user_detail_like_nor);
        // The tag records the user id and current like state, so the like button carries its state
        // with it.
        LikeChooseInfo likeChooseInfo = new LikeChooseInfo(userInfo.getUserId(), cardInfo.isLikeFlag());
        likeIb.setTag(likeChooseInfo);

        Glide.with(App.mContext).load(userInfo.getAvatar()).apply(requestOptions).into(avatarIv);
        nameAgeTv.setText(getNameAge(userInfo.getNickName(), userInfo.getAge()));
        // status 1: online
        int drawableId = userInfo.getStatus() == 1 ? R.mipmap.icon_user_online : 0;
        nameAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableId,0,0,0);
        perMinTv.setText(UIHelper.getString(R.string.lab_per_min, userInfo.getCoinsMinutes()));

        int genderIconId = userInfo.getGender() == 2 ? R.mipmap.icon_man_small : R.mipmap.icon_woman_small;
        genderCountryTv.setCompoundDrawablesRelativeWithIntrinsicBounds(genderIconId, 0, 0, 0);

        aboutMeTv.setVisibility(StringUtils.isEmpty(userInfo.getAboutMe()) ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE hides a price of zero or less while keeping its space in the
        // layout.
        perMinTv.setVisibility(userInfo.getCoinsMinutes() <= 0 ? View.INVISIBLE : View.VISIBLE);

        genderCountryTv.setText(userInfo.getCountryName());//gender  Country
        addInterestLabelView(cardInfo.getDetailInfoList());
        addLanguageLabelView(userInfo.getLanguage());

        addPrivateVideoView(cardInfo.getVideoInfos());
        addPrivatePhotoView(cardInfo.getAlbumInfos());
        aboutMeTv.setText(userInfo.getAboutMe());
    }

    /**
     * The value is a comma-separated list of dictionary keys. An empty value hides the whole
     * language container.
     */
    private void addLanguageLabelView(String language) {
        if(StringUtils.isEmpty(language)){
            ((View)languageLabel.getParent()).setVisibility(View.GONE);
        }else{
            // Only the languages found in the language dictionary become labels; see
            // findMutableArray.
            List<MutableArray> languages = findMutableArray(language, new int[]{DataID.SDItemDictionaryTypeLANGUAGE.getId(), TypeID.SDItemTYPE_DETAIL.getType()});
            languageLabel.setLabels(languages, new LabelsView.LabelTextProvider<MutableArray>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                    // The label shows the key, which is also the string that was matched against
                    // the user's value.
                    return data.getKey();
                }
            });
        }
    }

    private void addInterestLabelView(ArrayList<DetailOrInterestInfo> interestInfos) {
        // A null or empty list, or one without interests, hides the parent container.
        if(interestInfos == null || interestInfos.size() == 0){
            ((View)interestLabel.getParent()).setVisibility(View.GONE);
        }else{
            // The entries are indexed by code, so a later entry with the same code replaces an
            // earlier one.
            SparseArray<DetailOrInterestInfo> detailSparseArray = getDetailInterestSparseArray(interestInfos);
            // Only the entry whose code is the interests dictionary id is shown; other detail
            // entries are ignored.
            DetailOrInterestInfo interestInfo = detailSparseArray.get(DataID.SDItemDictionaryTypeINTERESTS.getId());
            if(interestInfo == null){
                ((View)interestLabel.getParent()).setVisibility(View.GONE);
                return;
            }

            int[] typeIds = {DataID.SDItemDictionaryTypeINTERESTS.getId(), TypeID.SDItemTYPE_INTEREST.getType()};
            // The entry's value is the comma-separated list of interest keys that is matched
            // against the interest dictionary.
            List<MutableArray> interests = findMutableArray(interestInfo.getValue(), typeIds);
            interestLabel.setLabels(interests, new LabelsView.LabelTextProvider<MutableArray>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                    return data.getKey();
                }
            });
        }
    }

    /**
     * Only a change to VIP is handled. Every tagged photo and video child is reloaded without the
     * blur, and its lock hint is cleared; a video gets the play icon that VIP users get. A change
     * away from VIP leaves the views as they are.
     */
    public void onEventMainThread(RefreshVipEvent refreshVipEvent) {
        if (refreshVipEvent.isVipFlag()) {
            int photoChildCount = photosVg.getChildCount();
            for (int i = 0; i < photoChildCount; i++) {
                View childAt = photosVg.getChildAt(i);
                AlbumInfo albumInfo = (AlbumInfo) childAt.getTag();
                // Children without a tag are skipped, because only children built by the add*
                // helpers carry their media info.
                if(albumInfo == null) continue;
                ImageView albumIv = childAt.findViewById(R.id.private_photo_item_album_iv);
                TextView hintTv = childAt.findViewById(R.id.private_photo_item_hint_tv);
                hintTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
                // Same placeholder and center crop as the first load, but without the blur
                // transformation.
                RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.default_image).centerCrop();
                Glide.with(App.mContext).load(albumInfo.getUrl()).apply(requestOptions).into(albumIv);
                hintTv.setText(null);
            }

            int videoChildCount = videosVg.getChildCount();
            for (int i = 0; i < videoChildCount; i++) {
                View childAt = videosVg.getChildAt(i);
                VideoInfo videoInfo = (VideoInfo) childAt.getTag();
                if(videoInfo == null) continue;
                ImageView albumIv = childAt.findViewById(R.id.private_video_item_album_iv);
                TextView hintTv = childAt.findViewById(R.id.private_video_item_hint_tv);
                // Swaps the lock icon for the play icon that addPrivateVideoView gives VIP users.
                hintTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.icon_user_video_play,0,0);

                // These frame options mirror the ones in addPrivateVideoView, so the reloaded
                // thumbnail differs only by the missing blur.
                RequestOptions options = RequestOptions.frameOf(2);
                List<Transformation> list = new ArrayList<>();
                list.add(new CenterCrop());
                Transformation[] transformations = list.toArray(new Transformation[0]);
                options.set(VideoBitmapDecoder.FRAME_OPTION, 3);
                options = options.placeholder(R.mipmap.default_image).transform(transformations);
                Glide.with(App.mContext).load(videoInfo.getUrl()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(options).into(albumIv);

                hintTv.setText(null);
            }
        }
    }

    private void addPrivatePhotoView(ArrayList<AlbumInfo> albumInfos) {
        if(albumInfos == null || albumInfos.size() == 0){
            ((View)photosVg.getParent()).setVisibility(View.GONE);
        }else{
            // VIP status is read once here and decides the blur and hint for every child. The
            // click handler reads it again at tap time.
            final boolean vipFlag = AppUserManager.Instance().vipFlag();
            albumCountTv.setText(UIHelper.getString(R.string.lab_my_private_photos, albumInfos.size()));

            for (final AlbumInfo albumInfo : albumInfos) {
                View childAt = LayoutInflater.from(App.mContext).inflate(R.layout.private_photo_item, null);
                ImageView albumIv = childAt.findViewById(R.id.private_photo_item_album_iv);
                TextView hintTv =   childAt.findViewById(R.id.private_photo_item_hint_tv);

                // Non-VIP users see a hint icon above the text; VIP users see none.
                int drawableResId = vipFlag ? 0 : R.mipmap.icon_private_photo_play;
                hintTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableResId,0,0);

                List<Transformation> list = new ArrayList<>();
                list.add(new CenterCrop());
                if(!vipFlag){
                    // Blurs with radius 25 after downsampling by 2, so the photo is not readable
                    // until unlocked.
                    list.add(new BlurTransformation(25, 2));
                }
                Transformation[] transformations = list.toArray(new Transformation[0]);
                RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.default_image);
                requestOptions  = requestOptions.transform(transformations);
                Glide.with(App.mContext).load(albumInfo.getUrl()).apply(requestOptions).into(albumIv);
                hintTv.setText(!vipFlag ? UIHelper.getString(R.string.lab_private_search_hint) : null);

                photosVg.addView(childAt);
                // The tag lets onEventMainThread find this photo's info when VIP status changes.
                childAt.setTag(albumInfo);
                childAt.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        // Reading VIP status at tap time lets a user who became VIP open the photo
                        // even if the views were never refreshed.
                        if (AppUserManager.Instance().vipFlag()) {
                            ArrayList<String> resourceUris = new ArrayList<>();
                            // The resource viewer receives a one-item list holding just this
                            // photo's URL.
                            resourceUris.add(albumInfo.getUrl());
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("resourceUris", resourceUris);
                            ARouter.getInstance().build("/lib/NetWorkResourceCheckActivity")
                                    .with(bundle)
                                    .navigation();
                        } else {
                            // Non-VIP taps go to the VIP screen, with "unlock_photos" as the
                            // source.
                            Tools.startPlayVipActivity(0, cardInfo.getUserInfo(), "unlock_photos");
                        }
                    }
                });
            }
        }
    }

    private void addPrivateVideoView(ArrayList<VideoInfo> videoInfos) {
        if(videoInfos == null || videoInfos.size() == 0){
            ((View) videosVg.getParent()).setVisibility(View.GONE);
        }else{
            // Read once here; it picks the icon, the blur and the hint for all video children.
            boolean vipFlag = AppUserManager.Instance().vipFlag();
            videoCountTv.setText(UIHelper.getString(R.string.lab_my_private_video, videoInfos.size()));
            for (final VideoInfo videoInfo : videoInfos) {
                View childAt = LayoutInflater.from(App.mContext).inflate(R.layout.private_video_item, null);

                // VIP and non-VIP users get different play icons.
                int drawableResId = vipFlag ? R.mipmap.icon_user_video_play : R.mipmap.icon_private_video_play;
                ImageView albumIv = childAt.findViewById(R.id.private_video_item_album_iv);
                TextView hintTv =   childAt.findViewById(R.id.private_video_item_hint_tv);
                hintTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableResId,0,0);

                // Thumbnails are single frames taken from the video and cached by Glide's
                // automatic disk strategy.
                RequestOptions options = RequestOptions.frameOf(2);
                List<Transformation> list = new ArrayList<>();
                list.add(new CenterCrop());
                if(!vipFlag){
                    list.add(new BlurTransformation(25, 2));
                }

                Transformation[] transformations = list.toArray(new Transformation[0]);
                options.set(VideoBitmapDecoder.FRAME_OPTION, 3);
                options = options.placeholder(R.mipmap.default_image).transform(transformations);
                Glide.with(App.mContext).load(videoInfo.getUrl()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(options).into(albumIv);

                hintTv.setText(!vipFlag ? UIHelper.getString(R.string.lab_private_search_hint) : null);
                videosVg.addView(childAt);
                // The tag is read by onEventMainThread when VIP status changes.
                childAt.setTag(videoInfo);

                childAt.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        if (AppUserManager.Instance().vipFlag()) {
                            // The video URL goes through the app's proxy before the player
                            // receives it.
                            String proxyUrl = App.getProxy(App.mContext).getProxyUrl(videoInfo.getUrl());
                            ARouter.getInstance().build("/lib/VideoPlayActivity")
                                    .withString("videoUri", proxyUrl)
                                    .navigation();
                        } else {
                            // Non-VIP taps go to the VIP screen, with "unlock_video" as the
                            // source.
                            Tools.startPlayVipActivity(0, cardInfo.getUserInfo(), "unlock_video");
                        }
                    }
                });
            }
        }
    }

    /**
     * 数据按code转化为SparseArray
     */
    public SparseArray<DetailOrInterestInfo> getDetailInterestSparseArray(List<DetailOrInterestInfo> interestInfos) {
        // A null list gives an empty array. For duplicate codes, the last entry wins.
        SparseArray<DetailOrInterestInfo> keyValues = new SparseArray<>();
        if(interestInfos == null) return keyValues;
        for (DetailOrInterestInfo cardValue : interestInfos) {
            keyValues.put(cardValue.getCode(), cardValue);
        }
        return keyValues;
    }

    /**
     * 从字典中获取选中的条目
     */
    private List<MutableArray> findMutableArray(String value, int[] typeIds) {
        // The dictionary entry for the given type ids holds JSON for a list of string lists, each
        // shaped as [value, key, optional icon].
        KeyValue keyValueOld = AppDataManager.Instance().findDataById(typeIds);
        Type type = new TypeToken<List<List<String>>>(){}.getType();
        List<List<String>> sources = new Gson().fromJson(keyValueOld.getValue(), type);
        List<MutableArray> results = new ArrayList<>();

        // The results follow dictionary order, not the order of the user's value. Example: with
        // value "fr,en" and dictionary [["1","en"],["2","de"],["3","fr"]], the result is en then
        // fr. A key repeated in the value is added once per repeat, and an empty value gives an
        // empty list.
        for (int i = 0; i < sources.size(); i++) {
            List<String> item = sources.get(i);
            String itemKey = item.get(1);
            String itemValue = item.get(0);
            String itemIconStr = item.size() > 2 ? item.get(2) : null;
            MutableArray mutableArray = new MutableArray(itemKey, itemValue, itemIconStr);
            if(StringUtils.isEmpty(value)) continue;
            String[] mutableStrs = value.split(",");
            for (String mutableStr : mutableStrs) {
                if(itemKey.equals(mutableStr)){
                    results.add(mutableArray);
                }
            }
        }
        return results;
    }

    /**
     * Example: "Sam" with age 25 becomes "Sam, 25". An age of zero or less leaves just the name.
     */
    private String getNameAge(String name, int age) {
        StringBuffer stringBuffer = new StringBuffer(name);
        if(age > 0){
            stringBuffer.append(", " + age);
        }
        return stringBuffer.toString();
    }

    /**
     * Handles the message button and the header's right view. Every click is then passed to the
     * superclass, so its handlers also run.
     */
    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_user_detail_msg_ib) {
            if (cardInfo != null) {
                // The interaction is recorded before the chat screen opens.
                operateStatisticsEvent("message");
                BiuUserInfo userInfo = cardInfo.getUserInfo();
                Tools.startChatActivity(userInfo.getUserId(), userInfo.getAvatar(), userInfo.getNickName());
            }
        } else if (v.getId() == R.id.header_layout_right_view) {
            if (cardInfo != null) {
                final BiuUserInfo biuUserInfo = cardInfo.getUserInfo();
                OperateSelectDialog operateSelectDialog = new OperateSelectDialog();
                // The menu dialog offers block or report for the shown user. Each choice opens its
                // own screen below.
                operateSelectDialog.setOperateListener(new OperateSelectDialog.OperateListener() {
                    @Override
                    public void onBlock() {
                        showBlockDialog(biuUserInfo);
                    }

                    @Override
                    public void onReport() {
                        showReportDialog(biuUserInfo);
                    }
                });
                FragmentManager supportFragmentManager = super.getSupportFragmentManager();
                FragmentTransaction ft = supportFragmentManager.beginTransaction();
                ft.add(operateSelectDialog, "operateSelectDialog");
                ft.commitAllowingStateLoss();
            }
        }

        super.onDelayClick(v);
    }

    /**
     * Passes the nickname and user id to the block dialog. A successful block finishes this
     * activity, so the blocked profile closes.
     */
    private void showBlockDialog(BiuUserInfo userInfo) {
        BlockDialog blockDialog = new BlockDialog();
        Bundle bundle = new Bundle();
        bundle.putString("nickName", userInfo.getNickName());
        bundle.putString("userId", userInfo.getUserId());
        blockDialog.setArguments(bundle);
        blockDialog.setOperateListener(new BlockDialog.OperateListener() {
            @Override
            public void operateSuccess() {
                finish();
            }
        });
        FragmentManager supportFragmentManager = super.getSupportFragmentManager();
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.add(blockDialog, "blockDialog");
        ft.commitAllowingStateLoss();
    }

    private void showReportDialog(BasicInfo userInfo) {
        // The user info travels to the report screen as the "basicInfo" extra.
        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("basicInfo", userInfo);
        super.startActivity(intent);
    }

    @Override
    protected void startCallUser() {
        operateStatisticsEvent("call");
        requestCallPermission(cardInfo.getUserInfo());
    }

    /**
     * Builds the statistics bundle from the user with no source tag, then adds the action name.
     */
    protected Bundle getBundle(String action, BasicInfo userInfo) {
        Bundle bundle = Tools.getBundle(userInfo, null);
        bundle.putString("action", action);
        return bundle;
    }

    @Override
    protected void operateStatisticsEvent(String action) {
        // Every interaction, such as "message" or "call", is logged under one event name with the
        // shown user's details.
        Tools.statisticsEvent("Profile_Page_Interactive", getBundle(action, cardInfo.getUserInfo()));
    }

    @Override
    public void requestCallPermission(Object basicInfo) {
        super.requestCallPermission(basicInfo);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!UIHelper.isHasPermission(App.mContext, permissions)) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            String userId = AppUserManager.Instance().getUserId();
            BiuUserInfo userInfo = (BiuUserInfo) basicInfo;
            mPresenter.findRtcToken(userId, userInfo, callPath, true);
        }

    }
}
