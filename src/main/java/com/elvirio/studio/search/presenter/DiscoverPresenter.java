/*
 * Passes the view's requests on to a DiscoverModel and registers itself as the ResultCallBack, so
 * results come back to this presenter. Each method first takes the activity from the view held in
 * viewRef and sends a fixed tag string named after the request. If viewRef holds no view, the
 * method returns without sending anything and no callback follows.
 */
package com.elvirio.studio.search.presenter;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.search.entity.DiscoverTabType;
import com.elvirio.studio.search.model.DiscoverModel;

public class DiscoverPresenter extends BasePresenter<IBaseView> {
    /**
     * The model keeps no state between calls, so one instance serves every request from this
     * presenter.
     */
    private DiscoverModel model = new DiscoverModel();

    public void findDiscovers(int pageNo, int pageSize, DiscoverTabType tabType) {
        if (viewRef.get() != null) {
            FragmentActivity myActivity = viewRef.get().getMyActivity();
            model.findDiscovers("findDiscovers", pageNo, pageSize, tabType, myActivity, this);
        }
    }

    public void findRtcToken(String callerId, BasicInfo info, String callPath, boolean showDialog) {
        if (viewRef.get() != null) {
            FragmentActivity myActivity = viewRef.get().getMyActivity();
            model.findRtcToken("findRtcToken", myActivity, callerId, info, callPath, showDialog, this);
        }
    }

    public void findMaxSvipCheck(boolean showDialog) {
        if (viewRef.get() != null) {
            FragmentActivity myActivity = viewRef.get().getMyActivity();
            model.findMaxSvipCheck("findMaxSvipCheck", myActivity, showDialog, this);
        }
    }

}
