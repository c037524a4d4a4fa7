package com.elvirio.studio.library.mvp.presenter;

import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.mvp.model.ResultCallBack;
import com.elvirio.studio.library.mvp.view.IBaseView;

import java.lang.ref.WeakReference;

/**
 *  T 是 View 接口
 */
public abstract class BasePresenter<T extends IBaseView> implements ResultCallBack {
    protected WeakReference<T> viewRef;

    /**
     * 解除与 View 的绑定
     */
    public void detach(){
        if(viewRef!=null)viewRef.clear();
    }

    /**
     * 绑定View
     */
    public void attach(T v){
        viewRef=new WeakReference<>(v);
    }

    @Override
    public void findDataCallBack(Result result,Object data) {
        // Forwards only while the view is still reachable; before attach(), after detach() or
        // garbage collection of the view, results are silently dropped.
        T view = viewRef == null ? null : viewRef.get();
        if (view != null) view.findDataCallBack(result,data);
    }
}
