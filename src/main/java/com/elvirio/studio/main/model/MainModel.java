/*
 * Wraps the app's server endpoints as one method per call, and all of them follow the same
 * pattern. Each method creates a fresh RequestManager bound to the caller's tag and activity. It
 * wraps the caller's ResultCallBack so the Result is handed back together with an extra value
 * chosen per method, such as the token, the object sent, or an index. Most methods optionally show
 * a loading dialog. They then build a JSON body, usually by Gson-serializing a small map, and post
 * it asynchronously to a path resolved by Tools.getCompleteUrl. The class keeps no fields, so
 * calls share no state and can be made in any order.
 */
package com.elvirio.studio.main.model;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.PageParam;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.mvp.model.ResultCallBack;
import com.elvirio.studio.library.network.RequestManager;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.entitiy.DaySignInfo;
import com.elvirio.studio.main.entitiy.LikeChooseInfo;
import com.elvirio.studio.main.entitiy.SignUnPackingInfo;
import com.elvirio.studio.main.entitiy.TaskWallInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各种网络接口Model
 */

public class MainModel {
    /**
     * The class has no state, so one instance can serve any number of concurrent requests.
     */
    public MainModel() {
    }

    /**
     * Never shows a dialog. The token is passed back as the callback's second argument, so the
     * caller knows which token the result belongs to.
     */
    public void uploadFcmToken(String TAG, String token, Activity mActivity, ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        // This wrapper adapts RequestManager's one-argument callback to ResultCallBack's
        // two-argument form. The methods below differ mainly in the extra value they pass here.
        mRequestManager = new RequestManager(TAG, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, token);
            }
        });
        String url = Tools.getCompleteUrl("api/person/center/push/update");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // The body is a single-key object: token "abc" gives {"param":"abc"}.
        requestMap.put("param", token);
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    public void findRongUser(String TAG, String rongId, boolean needShow, Activity mActivity, ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The callback's extra value is null here, as it is for every method that has
                // nothing to pass back.
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // needShow only decides whether the loading dialog appears. It has no effect on the
        // request itself.
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/rongyun/find");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("param", rongId);
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    public void findMeCoins(String TAG, Activity mActivity, ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // The request carries no parameters. The empty map serializes to "{}", and that is what is
        // posted.
        String url = Tools.getCompleteUrl("api/person/center/find/coins");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * Like findMeCoins: no dialog, an empty "{}" body and a null extra value.
     */
    public void findGifts(String TAG, Activity mActivity, ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl("api/gift/list");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * 获取对应的用户的一些信息
     *
     * @param userId
     * @param resultCallBack
     */
    public void findUserDetail(String TAG, String userId, boolean needShow, Activity mActivity,
                               ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The userId is sent in the body but not passed back, so a caller with several
                // requests in flight must tell the replies apart by their tags.
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/user/search/single/user_card");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // The body becomes {"param": userId}, the same one-key shape used by uploadFcmToken and
        // findRongUser.
        requestMap.put("param", userId);
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * 获取注销账号的理由列表
     *
     * @param TAG
     * @param mActivity
     * @param needShow
     * @param resultCallBack
     */
    public void findDeleteTexts(String TAG, Activity mActivity, boolean needShow,
                                final ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        String requestBodyJson = new Gson().toJson(requestMap);
        // The body is always "{}" because the map stays empty. The URL is built inline rather than
        // through a local variable.
        mRequestManager.postAsync(Tools.getCompleteUrl("api/setting/v2/content/cancellation_account"), requestBodyJson);
    }

    /**
     * 注销账号
     *
     * @param Tag
     * @param contentList
     * @param mActivity
     * @param needShow
     * @param resultCallBack
     */
    public void disableAccount(String Tag, ArrayList<String> contentList, Activity mActivity, boolean needShow,
                               final ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(Tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // The list serializes as a JSON array: ["a","b"] gives {"contentList":["a","b"]}. An empty
        // list gives {"contentList":[]}.
        requestMap.put("contentList", contentList);
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(Tools.getCompleteUrl("api/setting/cancellation_account"), requestBodyJson);
    }


    /**
     * 提交反馈
     */
    public void submitFeedback(String Tag, String content, String imgUrls, Activity mActivity, boolean needShow,
                               final ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(Tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // Empty image URLs or empty content are left out of the body rather than sent as empty
        // strings. With both empty, the posted body is "{}".
        if (!StringUtils.isEmpty(imgUrls)) {
            requestMap.put("url", imgUrls);
        }
        if (!StringUtils.isEmpty(content)) {
            requestMap.put("content", content);
        }
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(Tools.getCompleteUrl("api/setting/set/feed_back"), requestBodyJson);
    }

    /**
     * 列表喜欢、好友操作
     *
     * @param TAG
     * @param likeChooseInfo
     * @param needShow
     * @param mActivity
     * @param resultCallBack
     */
    public void likeChooseOperate(String TAG, LikeChooseInfo likeChooseInfo, boolean needShow,
                                  Activity mActivity,
                                  ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The same LikeChooseInfo object is both the request body and the callback's extra
                // value, so the caller gets back exactly what it sent.
                resultCallBack.findDataCallBack(result, likeChooseInfo);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/contacts/do_like");
        // Gson serializes the object's own fields, so the JSON keys are whatever LikeChooseInfo
        // declares. No wrapping map is used.
        String requestBodyJson = new Gson().toJson(likeChooseInfo);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * 获取对应的用户的rtc的token
     *
     * @param callerId
     * @param resultCallBack
     */
    public void findRtcToken(String TAG, Activity mActivity, String callerId, BasicInfo answerInfo,
                             String callerRouteName, boolean needShow,
                             ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // answerInfo is handed back whole, even though only its user id is sent.
                resultCallBack.findDataCallBack(result, answerInfo);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/communication/real_time_video/token/get");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("caller", callerId);
        // answerInfo must be non-null because its user id is read here, while the request is being
        // built and before anything is sent.
        requestMap.put("answer", answerInfo.getUserId());
        // The call path is optional and is omitted when empty. With caller "c1", answer "a2" and
        // no route, the body is {"caller":"c1","answer":"a2"}.
        if (!StringUtils.isEmpty(callerRouteName)) {
            requestMap.put("callPath", callerRouteName);
        }
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * 拉黑用户
     *
     * @param Tag
     * @param userId
     * @param needShow
     * @param mActivity
     * @param resultCallBack
     */
    public void blockOperate(String Tag, final String userId, boolean needShow, Activity mActivity,
                             final ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(Tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/setting/lock");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // Only the target user id is sent. The callback's extra value is null, so the caller has
        // to remember which user it blocked.
        requestMap.put("userId", userId);
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    public void userReport(String Tag, String type, String userId, String imgUrls, boolean needShow,
                           Activity mActivity,
                           final ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(Tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/setting/report");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // userId is always present in the body. The image URLs and the violation type are added
        // only when non-empty.
        requestMap.put("userId", userId);
        if (!StringUtils.isEmpty(imgUrls)) {
            requestMap.put("url", imgUrls);
        }
        if (!StringUtils.isEmpty(type)) {
            // The parameter named type is sent under the key "violation".
            requestMap.put("violation", type);
        }
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * 查询金币记录
     *
     * @param mTag
     * @param mActivity
     * @param pageParam
     * @param needShow
     * @param resultCallBack
     */
    public void getCoinsLogs(String mTag, Activity mActivity, PageParam pageParam,
                             final boolean needShow,
                             final ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(mTag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/person/center/find/coin_log");
        // The whole PageParam object becomes the body, so paging fields go out under the names
        // that PageParam declares.
        String requestBodyJson = new Gson().toJson(pageParam);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    public void findProductInfos(String mTag, Activity mActivity, boolean showDialog,
                                 final ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(mTag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/product/find");
        // Unlike most methods, the body here is an empty JSON array, "[]", not "{}".
        ArrayList<Object> requestMap = new ArrayList();
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    public void findProductInfos2(String mTag, Activity mActivity, boolean showDialog,
                                  final ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(mTag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/product/coins/find");
        // Same as findProductInfos, including the "[]" body; only the endpoint differs.
        ArrayList<Object> requestMap = new ArrayList();
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    public void refreshHighTask(String mTag, boolean showDialog, Activity mActivity, final ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(mTag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            mRequestManager.showDialog();
        }
        // The body is an empty "{}". The dialog depends on showDialog, which this method takes
        // before the activity.
        String url = Tools.getCompleteUrl("api/zone/task/refresh");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * SVIP免费领取金币，最大数量
     *
     * @param mTag
     * @param showDialog
     * @param mActivity
     * @param resultCallBack
     */
    public void getMaxSvipFreeCoins(String mTag, boolean showDialog, Activity mActivity,
                                    final ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(mTag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            mRequestManager.showDialog();
        }
        // The request carries no parameters, so the server must identify the user from the request
        // itself. The body is "{}".
        String url = Tools.getCompleteUrl("api/activity/svip_max/rewards/receive");
        HashMap<String, Object> requestMap = new HashMap<>();
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * 查询转盘对应的用户信息
     *
     * @param mTag
     * @param showDialog
     * @param mActivity
     * @param resultCallBack
     */
    public void findTurntableOwnerInfo(String mTag, boolean showDialog, Activity mActivity,
                                       final ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(mTag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            mRequestManager.showDialog();
        }
        // The body is "{}" and the callback's extra value is null.
        String url = Tools.getCompleteUrl("api/activity/turntable/owner/info");
        HashMap<String, Object> requestMap = new HashMap<>();
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * 获取用户的基本信息
     *
     * @param TAG
     * @param token
     * @param mContext
     * @param resultCallBack
     */
    public void findUserBasicInfo(String TAG, String token, FragmentActivity mContext,
                                  ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        // Takes a FragmentActivity instead of an Activity and never shows a dialog. The token is
        // passed back as the extra value even though the body is empty, and MeFragment stores that
        // token with the parsed profile.
        mRequestManager = new RequestManager(TAG, mContext, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, token);
            }
        });
        String url = Tools.getCompleteUrl("api/person/center/whole");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * 查询任务列表
     *
     * @param TAG
     * @param mContext
     * @param needShow
     * @param resultCallBack
     */
    public void findTaskWall(String TAG, Activity mContext, final boolean needShow,
                             ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mContext, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/task_wall/find");
        // new HashMap<>() serializes to "{}", the same body as the explicit empty maps in other
        // methods.
        String requestBodyJson = new Gson().toJson(new HashMap<>());
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * 查询签到
     *
     * @param TAG
     * @param signInDayInfo
     * @param mContext
     * @param needShow
     * @param resultCallBack
     */
    public void findSign(String TAG, DaySignInfo signInDayInfo, Activity mContext, boolean needShow,
                         ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mContext, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // signInDayInfo is not sent. It only travels back to the caller alongside the
                // result.
                resultCallBack.findDataCallBack(result, signInDayInfo);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/v2/sign");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }


    /**
     * 签到时提交的数据结构，是个包装类型
     *
     * @param TAG
     * @param orderId        应用内的orderId
     * @param purchaseToken
     * @param signInDayInfo
     * @param mContext
     * @param needShow
     * @param resultCallBack
     */
    public void signUnpacking(String TAG, final String orderId, final String purchaseToken, final DaySignInfo signInDayInfo, Activity mContext, boolean needShow,

                              ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mContext, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The SignUnPackingInfo is built only when the reply arrives, pairing the raw
                // purchaseToken with the sign-in info.
                SignUnPackingInfo signUnPackingInfo = new SignUnPackingInfo(purchaseToken,
                        signInDayInfo);
                resultCallBack.findDataCallBack(result, signUnPackingInfo);
            }
        });
        JSONObject mData;
        // 转换失败时按原始 purchaseToken 提交
        String queryInfo = purchaseToken;
        try {
            if (!StringUtils.isEmpty(purchaseToken)) {
                // A non-empty purchaseToken must be JSON object text. Its existing keys are kept,
                // and the ids below are added to it.
                mData = new JSONObject(purchaseToken);
            } else {
                // An empty token starts from an empty object, so the body holds at most the two
                // ids, or is "{}" if both are empty.
                mData = new JSONObject();
            }
            // signInDayInfo and its awards info must be non-null. A NullPointerException here is
            // not a JSONException, so this catch does not handle it.
            String signDailyId = signInDayInfo.getAwardsInfo().getSignDailyId();
            if (!StringUtils.isEmpty(signDailyId)) {
                // put overwrites a key of the same name already present in the parsed
                // purchaseToken.
                mData.put("signDailyId", signDailyId);
            }
            if (!StringUtils.isEmpty(orderId)) {
                mData.put("appOrderId", orderId);
            }
            // Example: purchaseToken {"p":1}, signDailyId "d7" and orderId "o9" give
            // {"p":1,"signDailyId":"d7","appOrderId":"o9"}.
            queryInfo = mData.toString();
        } catch (JSONException e) {
            // On failure only a log line is written, and the request still goes out with the
            // unmodified token.
            UIHelper.log("转换JSON出错了:" + e.getMessage());
        }
        if (needShow) {
            mRequestManager.showDialog();
        }
        // This body is posted as built above, not through Gson as in the other methods.
        mRequestManager.postAsync(Tools.getCompleteUrl("api/pay/sign/unpacking"), queryInfo);
    }

    /**
     * 获取任务对应的金币
     *
     * @param TAG
     * @param eventType
     * @param needShow
     * @param mContext
     * @param resultCallBack
     */
    public void getTaskCoins(String TAG, final int eventType, boolean needShow, Activity mContext,
                             ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mContext, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // eventType comes back as the int the caller passed in, not as the string form
                // that is sent.
                resultCallBack.findDataCallBack(result, eventType);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/task_wall/complete");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // The event type is sent as a string: eventType 3 gives {"eventType":"3"}, while the
        // callback receives the int 3.
        requestMap.put("eventType", String.valueOf(eventType));
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * 查询充值任务
     *
     * @param TAG
     * @param mContext
     * @param needShow
     * @param resultCallBack
     */
    public void queryRechargeTask(String TAG, Activity mContext, boolean needShow,
                                  ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mContext, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/recharge/coins/task/find");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * 完成充值任务
     *
     * @param TAG
     * @param mContext
     * @param position
     * @param taskCode       任务code
     * @param resultCallBack
     */
    public void rechargeTaskComplete(String TAG, Activity mContext, int taskCode, final int position,
                                     ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mContext, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // position is never sent. It is handed back only so the caller can match the reply
                // to the item it came from.
                resultCallBack.findDataCallBack(result, position);
            }
        });
        // This method has no needShow flag, so the dialog is always shown.
        mRequestManager.showDialog();
        String url = Tools.getCompleteUrl("api/activity/recharge/coins/task/complete");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // taskCode is sent as a JSON number: 5 gives {"taskCode":5}.
        requestMap.put("taskCode", taskCode);
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    /**
     * 任务签到提醒
     *
     * @param TAG
     * @param mContext
     * @param needShow
     * @param isRemind
     * @param resultCallBack
     */
    public void taskSignRemind(String TAG, Activity mContext, boolean needShow, final boolean isRemind,
                               ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mContext, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The same flag that was sent is handed back, so the caller can apply the state it
                // asked for once the reply arrives.
                resultCallBack.findDataCallBack(result, isRemind);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/task_wall/sign_remind");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // The boolean is sent as a JSON literal, so true gives {"param":true}.
        requestMap.put("param", isRemind);
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }

    public void openNotice(String TAG, Activity mContext, boolean needShow, final boolean open,
                           final TaskWallInfo wallInfo,
                           ResultCallBack resultCallBack) {
        RequestManager mRequestManager;
        mRequestManager = new RequestManager(TAG, mContext, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // wallInfo is not sent. It is handed back unchanged so the caller knows which task
                // entry the reply concerns.
                resultCallBack.findDataCallBack(result, wallInfo);
            }
        });
        if (needShow) {
            mRequestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/task_wall/open_notice");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // open is sent as {"param":true} or {"param":false}, the same shape as taskSignRemind but
        // to a different endpoint.
        requestMap.put("param", open);
        String requestBodyJson = new Gson().toJson(requestMap);
        mRequestManager.postAsync(url, requestBodyJson);
    }
}
