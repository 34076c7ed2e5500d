package com.renrafen.launcher.lib.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** A theme's preview picture, fetched off the main thread. */
public class StoreItemImageView extends ImageView {

    public StoreItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture at gifUrl when there is one (its first frame: no GIF player here), else the
     * one at imgUrl. A reused view shows only the picture last asked of it.
     */
    public void loadImg(String imgUrl, String gifUrl) {
        final String url = TextUtils.isEmpty(gifUrl) ? imgUrl : gifUrl;
        // The tag records the latest request; an older download that finishes later is then
        // dropped.
        setTag(url);
        // Clears the picture a reused view last showed while the new one loads.
        setImageDrawable(null);
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try (InputStream in = new URL(url).openStream()) {
                    // May return null for data that is not an image; the view is then left empty.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // On a network error the view stays empty and nothing is retried.
                    return;
                }
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, where the tag is set, so comparing the tag
                        // needs no lock.
                        if (url.equals(getTag())) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
