package com.seldevel.register.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the pictures of an html text (the img src, e.g. a question's table pictures from the
 * server) for Html.fromHtml. Each picture starts empty; it is fetched on a background thread and,
 * once decoded, shown and the TextView laid out again. A picture wider than the TextView (less
 * margin pixels) is scaled down to that width.
 */
public class MyImageGetter implements Html.ImageGetter {
    private Context mContext;
    private TextView mTextView;
    private int margin;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public MyImageGetter(Context context, TextView textView, int margin) {
        mContext = context;
        mTextView = textView;
        this.margin = margin;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        urlDrawable.setBounds(0, 0, 0, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(source);
                if (bitmap == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();
                        int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight() - margin;
                        if (maxWidth > 0 && width > maxWidth) {
                            height = height * maxWidth / width;
                            width = maxWidth;
                        }
                        drawable.setBounds(0, 0, width, height);
                        urlDrawable.drawable = drawable;
                        urlDrawable.setBounds(0, 0, width, height);
                        // Setting the same text again lays it out with the picture's size.
                        mTextView.setText(mTextView.getText());
                    }
                });
            }
        }).start();
        return urlDrawable;
    }

    private Bitmap loadBitmap(String source) {
        try {
            Request request = new Request.Builder().url(source).build();
            Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                return BitmapFactory.decodeStream(response.body().byteStream());
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stands in the text for a picture until it has arrived.
     */
    private static class UrlDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
