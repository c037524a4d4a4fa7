/*
 * Read-only pager for viewing a list of resource URLs passed in the intent, reachable through the
 * ARouter path on the class. It builds one ImageCheckFragment per URL and opens at the given
 * position. A "current/total" counter on the finish button is refreshed by onPageSelected on each
 * swipe. The delete button from the shared layout is hidden and never gets a listener, and closing
 * the screen sets no result.
 */
package com.elvirio.studio.library.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.adapter.BasePagerAdapter;
import com.elvirio.studio.library.fragment.ImageCheckFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/lib/NetWorkResourceCheckActivity")
public class NetWorkResourceCheckActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private Button finishBt;
    private ImageButton leftIb;
    private ViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private ArrayList<String> resourceUris;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_resource_check);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStatusBarStyle(false);
    }

    @Override
    protected void initViews() {
        resourceUris = super.getIntent().getStringArrayListExtra("resourceUris");
        // Zero-based start page, defaulting to the first; with position 0 and four URLs the
        // counter reads "1/4".
        int position = super.getIntent().getIntExtra("position", 0);

        ImageButton deleteIb = super.findViewById(R.id.activity_image_check_delete_ib);
        finishBt = super.findViewById(R.id.activity_image_check_finish_bt);
        leftIb = super.findViewById(R.id.header_layout_left_operate_view);
        viewPager = super.findViewById(R.id.activity_image_check_vp);

        finishBt.setText((position + 1) + "/" + resourceUris.size());

        List<Fragment> fragments = getViews(resourceUris);
        pagerAdapter = new BasePagerAdapter(super.getSupportFragmentManager(), fragments);
        // A limit equal to the page count keeps every page in memory, so none is destroyed while
        // paging.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);

        // Hidden because this viewer never changes the list; deleteIb stays local since nothing
        // else uses it.
        deleteIb.setVisibility(View.GONE);
    }

    private List<Fragment> getViews(ArrayList<String> resourceUrls) {
        List<Fragment> views = new ArrayList<>();
        for (String url : resourceUrls) {
            views.add(ImageCheckFragment.newInstance(url));
        }
        return views;
    }

    @Override
    protected void initListener() {
        finishBt.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDelayClick(View view) {
        // Both the finish button and the header back view simply close the screen without setting
        // a result.
        if (view.getId() == R.id.activity_image_check_finish_bt
                || view.getId() == R.id.header_layout_left_operate_view) {
            super.finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so page index 3 of 5 shows "4/5".
        finishBt.setText(position + 1 + "/" + resourceUris.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
