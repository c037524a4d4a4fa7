package com.elvirio.studio.library.mvp.view;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.entity.Result;

/**
 * View层
 */
public interface IBaseView {

    /**
     * 获取最上层activity
     *
     * @return FragmentActivity
     */
    FragmentActivity getMyActivity();

    /**
     * 设置接口返回值和数据
     *
     * @param result 结果
     * @param data  数据
     */
    void findDataCallBack(Result result, Object data);

}
