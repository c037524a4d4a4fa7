/*
 * Shows one image, whose URI comes from the fragment arguments, in a zoomable PhotoView loaded
 * with Glide. A progress bar and a placeholder image stay up until the load settles. newInstance
 * stores the URI under the key initViews reads back, and this fragment is its own Glide listener.
 * Success hides both the progress bar and the placeholder; failure swaps the placeholder to an
 * error picture and hides the progress bar.
 */
package com.elvirio.studio.library.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.elvirio.studio.library.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

public class ImageCheckFragment extends NormalBaseFragment implements RequestListener<Drawable> {

    private String resourceUri;//资源Url

    private PhotoView photoView;
    private ProgressBar progressBar;
    private ImageView defaultIv;

    private boolean isLoaded;

    /**
     * Use this instead of the constructor: initViews reads resourceUri from the arguments bundle,
     * and without it getArguments() returns null there.
     */
    public static ImageCheckFragment newInstance(String resourceUri) {
        ImageCheckFragment fg = new ImageCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putString("resourceUri", resourceUri);  //传递字符串对象
        fg.setArguments(bundle);
        return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_check, container, false);
    }

    @Override
    protected void initViews(View view) {
        // The key must match the one written in newInstance.
        resourceUri = super.getArguments().getString("resourceUri");
        photoView = view.findViewById(R.id.fragment_image_check_iv);
        progressBar = view.findViewById(R.id.fragment_image_check_pr);
        defaultIv = view.findViewById(R.id.fragment_image_check_loading_iv);

        // Tied to this fragment, so the load stops when the fragment is destroyed.
        Glide.with(this)
                .load(resourceUri)
                .listener(this)
                .into(photoView);
    }

    @Override
    protected void loadData() {
        // Only sets the flag; the image load itself starts in initViews, not here.
        if (!isLoaded) {
            isLoaded = true;
        }
    }


    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false lets Glide go on to its own failure handling for the target.
        defaultIv.setImageResource(R.mipmap.default_pic_error);
        progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide put the drawable into photoView as usual.
        progressBar.setVisibility(View.GONE);
        defaultIv.setVisibility(View.GONE);
        return false;
    }
}
