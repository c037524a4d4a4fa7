// Stand-in for the RongCloud IM SDK (not obtainable here): PicturePagerActivity shows one picture
// full screen (views built in code, loaded with Glide): the ImageMessage of the "message" extra
// (a Message), else the intent's data URI. A tap closes it; a long press asks
// onPictureLongClick, which subclasses override.
package io.rong.imkit.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class PicturePagerActivity extends Activity {

    public static final String EXTRA_MESSAGE = "message";

    private Uri thumbUri;
    private Uri originalUri;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Message message = getIntent().getParcelableExtra(EXTRA_MESSAGE);
        if (message != null && message.getContent() instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) message.getContent();
            thumbUri = image.getThumUri();
            originalUri = image.getMediaUrl();
        } else {
            originalUri = getIntent().getData();
            thumbUri = originalUri;
        }

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        if (originalUri != null) {
            Glide.with(this).load(originalUri).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onPictureLongClick(v, thumbUri, originalUri);
            }
        });
    }

    /** Long press on the picture; return true when handled. Nothing is done here. */
    public boolean onPictureLongClick(View v, Uri thumbUri, Uri largeImageUri) {
        return false;
    }
}
