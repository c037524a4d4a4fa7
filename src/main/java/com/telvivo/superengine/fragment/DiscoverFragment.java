/*
 * Makes the Discover screen use this package's DiscoverChildFragment for its child pages.
 */
package com.telvivo.superengine.fragment;

import androidx.fragment.app.Fragment;

public class DiscoverFragment extends com.elvirio.studio.search.fragment.DiscoverFragment {

    @Override
    protected Fragment getDiscoverChildFragment() {
        return new DiscoverChildFragment();
    }

}
