/*
 * Hosts the Discover screen: a header with coin count, VIP, task and free-coins buttons sits above
 * a ViewPager of three child pages (New, Popular, Contacts) linked to a TabLayout. initViews
 * builds the pager from the subclass's child fragment. loadData asks the presenter for the
 * free-coins check, and the answer is handled in findDataCallBack. EventBus events keep the header
 * in step with VIP and coin changes, switch pages on NotifyChildTabEvent and pass a Discover
 * refresh on to the children as DiscoverTabType.All. Reselecting a tab posts that tab's type so
 * the matching child refreshes.
 */
package com.elvirio.studio.search.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.studio.library.adapter.BasePagerAdapter;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.AttachInfo;
import com.elvirio.studio.library.entity.MainTabType;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.event.RefreshCoinsEvent;
import com.elvirio.studio.library.event.RefreshUserInfoSuccessEvent;
import com.elvirio.studio.library.event.RefreshVipEvent;
import com.elvirio.studio.library.fragment.BaseMvpFragment;
import com.elvirio.studio.library.fragment.NormalBaseFragment;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.BadgeView;
import com.elvirio.studio.search.R;
import com.elvirio.studio.search.entity.DiscoverTabType;
import com.elvirio.studio.search.event.NotifyChildTabEvent;
import com.elvirio.studio.search.presenter.DiscoverPresenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public abstract class DiscoverFragment extends BaseMvpFragment<IBaseView, DiscoverPresenter> implements TabLayout.OnTabSelectedListener, IBaseView {

    private ViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private TabLayout tabView;
    private TextView coinsTv;
    private View vipView;
    private View taskView;
    private TextView freeCoinsTv;

    /**
     * Called three times per getViews call; each call must return a new instance, since each
     * result gets its own arguments bundle.
     */
    protected abstract Fragment getDiscoverChildFragment();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dicover, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View rootView) {
        boolean vipFlag = AppUserManager.Instance().vipFlag();
        freeCoinsTv = rootView.findViewById(R.id.fragment_discover_get_coins_tv);
        viewPager = rootView.findViewById(R.id.fragment_contacts_pager_view);
        TextView contentTv = rootView.findViewById(R.id.header_layout_content_tv);
        taskView = rootView.findViewById(R.id.fragment_contacts_task_ib);
        tabView = rootView.findViewById(R.id.fragment_contacts_tab_view);
        coinsTv = rootView.findViewById(R.id.fragment_discover_coins_tv);
        vipView = rootView.findViewById(R.id.fragment_discover_vip_ib);
        // The VIP button shows only for non-VIP users; the RefreshVipEvent and
        // RefreshUserInfoSuccessEvent handlers apply the same rule again.
        vipView.setVisibility(vipFlag ? View.GONE : View.VISIBLE);
        addHeaderStatusView(rootView);
        contentTv.setText(R.string.lab_discover);
        initListener();
        Bundle bundle = getArguments();
        List<Fragment> views = getViews();
        int currentItem = 1;
        // Without arguments the pager opens on page 1 (Popular). With arguments lacking "childTab"
        // it opens on 0 (New), and a bundle with childTab 2 opens Contacts.
        if (bundle != null) currentItem = bundle.getInt("childTab", 0);
        pagerAdapter = new BasePagerAdapter(getChildFragmentManager(), views);
        // With the limit equal to the page count, every page is kept created instead of being
        // rebuilt as the user swipes.
        viewPager.setOffscreenPageLimit(views.size());
        tabView.setupWithViewPager(viewPager);
        // setupWithViewPager came first, so the TabLayout builds its tabs from this adapter when
        // the adapter is attached.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentItem);
        // Must follow setAdapter, because it reads tabs 0 to 2 with getTabAt and dereferences
        // them.
        setTabLayout();
    }

    @Override
    protected void loadData() {
        // Its answer is handled in findDataCallBack under the tag "findMaxSvipCheck".
        mPresenter.findMaxSvipCheck(false);
        AttachInfo attachInfo = AppUserManager.Instance().getAttachInfo();
        // The task button shows only while the attach info enables the ads dialog; getAttachInfo
        // must not return null here.
        taskView.setVisibility(attachInfo.isAdsDialogEnable() ? View.VISIBLE : View.GONE);
    }

    private void addHeaderStatusView(View rootView) {
        ViewGroup contentLayout = rootView.findViewById(R.id.header_content_layout);
        // Index 0 puts the status view above the header content; a layout without
        // header_content_layout is left unchanged.
        if (contentLayout != null) contentLayout.addView(UIHelper.createStatusView(0), 0);
    }

    @Override
    protected void initListener() {
        tabView.addOnTabSelectedListener(this);
        freeCoinsTv.setOnClickListener(new NormalBaseFragment.ClickListener());
        taskView.setOnClickListener(new NormalBaseFragment.ClickListener());
        vipView.setOnClickListener(new NormalBaseFragment.ClickListener());
        coinsTv.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.fragment_discover_coins_tv) {
            Bundle bundle = Tools.getBundle(null, "discover_page");
            Tools.startCoinsPlayActivity(bundle);
        } else if (view.getId() == R.id.fragment_discover_vip_ib) {
            Tools.startPlayVipActivity(0, null, "home_vip");
        } else if (view.getId() == R.id.fragment_contacts_task_ib) {
            ARouter.getInstance().build("/main/TaskBonusActivity").navigation();
        } else if (view.getId() == R.id.fragment_discover_get_coins_tv) {
            // Opens the free-coins dialog through the router and, in the same click, hides both
            // the VIP button and this free-coins button. commitAllowingStateLoss lets the add go
            // through even after the fragment's state was saved, and the dialog cannot be
            // dismissed by back or an outside touch.
            DialogFragment dialog = (DialogFragment) ARouter.getInstance().build("/main/MaxFreeCoinsDialog").navigation();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(dialog, "coinsSaleDialog");
            vipView.setVisibility(View.GONE);
            dialog.setCancelable(false);
            ft.commitAllowingStateLoss();
            view.setVisibility(View.GONE);
        }
    }


    /**
     * The order is fixed as New, Popular, Contacts; the setTabLayout titles and badge tags and the
     * onTabReselected positions 0 to 2 all assume it.
     */
    private List<Fragment> getViews() {
        List<Fragment> list = new ArrayList<>();
        Fragment discoverChildFragment = getDiscoverChildFragment();
        Bundle newBundle = new Bundle();
        newBundle.putSerializable("discoverTabType", DiscoverTabType.New);
        discoverChildFragment.setArguments(newBundle);
        list.add(discoverChildFragment);
        Fragment discoverChildFragment2 = getDiscoverChildFragment();
        Bundle popBundle = new Bundle();
        popBundle.putSerializable("discoverTabType", DiscoverTabType.Popular);
        discoverChildFragment2.setArguments(popBundle);
        list.add(discoverChildFragment2);
        Fragment discoverChildFragment3 = getDiscoverChildFragment();
        Bundle contactsBundle = new Bundle();
        contactsBundle.putSerializable("discoverTabType", DiscoverTabType.Contacts);
        discoverChildFragment3.setArguments(contactsBundle);
        list.add(discoverChildFragment3);
        return list;
    }

    private void setTabLayout() {
        int[] titles = new int[]{R.string.lab_new, R.string.lab_popular, R.string.lab_contacts};
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabView.getTabAt(i);
            ViewGroup tabLayout = tab.view;
            // Child 1 of the tab view is used as the badge anchor; each badge shows no number and
            // is tagged with its tab's type.
            View itemContent = tabLayout.getChildAt(1);
            tabLayout.setBackgroundResource(0);
            tab.setText(titles[i]);
            BadgeView badgeView = new BadgeView(App.mContext);
            badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            badgeView.setTargetView(itemContent);
            badgeView.setShowNum(false);
            if (i == 0) {
                badgeView.setTag(DiscoverTabType.New);
            } else if (i == 1) {
                badgeView.setTag(DiscoverTabType.Popular);
            } else if (i == 2) {
                badgeView.setTag(DiscoverTabType.Contacts);
            }
        }
    }

    /**
     * Any Discover or All among the arguments triggers a single All post; arguments containing
     * neither value post nothing.
     */
    public void onEventMainThread(MainTabType... tabTypes) {
        boolean notify = false;
        for (MainTabType tabType : tabTypes) {
            if (tabType == MainTabType.All || tabType == MainTabType.Discover) {
                notify = true;
                break;
            }
        }
        if (notify) EventBusManager.Instance().post(DiscoverTabType.All);
    }

    public void onEventMainThread(NotifyChildTabEvent event) {
        // Events for other main tabs are ignored. The child index goes straight to setCurrentItem,
        // which ViewPager clamps to the valid page range.
        if (event.getTabType() == MainTabType.Discover) viewPager.setCurrentItem(event.getChildTab());
    }

    public void onEventMainThread(RefreshVipEvent event) {
        vipView.setVisibility(event.isVipFlag() ? View.GONE : View.VISIBLE);
    }

    public void onEventMainThread(RefreshCoinsEvent event) {
        coinsTv.setText(event.getCoins());
    }

    public void onEventMainThread(RefreshUserInfoSuccessEvent event) {
        boolean vipFlag = AppUserManager.Instance().vipFlag();
        vipView.setVisibility(vipFlag ? View.GONE : View.VISIBLE);
        int coins = AppUserManager.Instance().getCoins();
        // Concatenating with "" makes a String, so setText shows the number instead of treating
        // the int as a string resource id.
        coinsTv.setText("" + coins);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting the visible tab posts its type, and the matching child scrolls back and
        // refreshes; positions 0, 1 and 2 map to New, Popular and Contacts.
        int selectedTabPosition = tabView.getSelectedTabPosition();
        if (selectedTabPosition == 0) {
            EventBusManager.Instance().post(DiscoverTabType.New);
        } else if (selectedTabPosition == 1) {
            EventBusManager.Instance().post(DiscoverTabType.Popular);
        } else if (selectedTabPosition == 2) {
            EventBusManager.Instance().post(DiscoverTabType.Contacts);
        }
    }

    @Override
    public DiscoverPresenter createPresenter() {
        return new DiscoverPresenter();
    }


    @Override
    public void findDataCallBack(Result result, Object data) {
        if ("findMaxSvipCheck".equals(result.getTag())) {
            // Only a successful result with code 200 is applied. The data string is stored as the
            // button tag before parsing, so it is kept even when parsing fails.
            if (result.isSuccess() && result.getCode() == 200) {
                try {
                    freeCoinsTv.setTag(result.getData());
                    // For example, "3" shows both the VIP and free-coins buttons, "0" hides the
                    // free-coins button and leaves the VIP button as it was, and a non-numeric
                    // value is only logged.
                    int coins = Integer.parseInt(result.getData());
                    if (coins > 0) {
                        vipView.setVisibility(View.VISIBLE);
                    }
                    freeCoinsTv.setVisibility(coins > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    UIHelper.log(e.getMessage());
                }
            }
        }
    }

}
