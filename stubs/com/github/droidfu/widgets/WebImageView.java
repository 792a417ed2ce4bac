/*
 * Each loadImage call fetches the set URL on a new thread with no cache, then posts the bitmap to
 * the main thread.
 */
package com.github.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Small replacement for droid-fu's WebImageView, which no registry serves: an image view that
 * loads its picture from a URL off the main thread.
 */
public class WebImageView extends ImageView {
	private String imageUrl;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reset() {
		setImageDrawable(null);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void loadImage() {
		final String url = imageUrl;
		new Thread() {
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					handler.post(new Runnable() {
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
