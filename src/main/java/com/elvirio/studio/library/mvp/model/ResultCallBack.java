package com.elvirio.studio.library.mvp.model;

import com.elvirio.studio.library.entity.Result;

/**
 * 回调
 */
public interface ResultCallBack {
    /**
     * 设置接口返回值和数据
     *
     * @param result 结果
     * @param data  数据
     */
    void findDataCallBack(Result result,Object data);
}
