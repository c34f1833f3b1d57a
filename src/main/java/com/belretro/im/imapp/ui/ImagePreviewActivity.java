/*
 * Shows a list of image URLs in a swipeable pager, one full-screen image per page, with a text
 * counter for the current page. showImagePrivew puts the URLs and the start index into the launch
 * intent. onCreate reads them back through readImageUrls and readIndex, which subclasses can
 * override to take other extras. The pager's adapter builds each page as a new ImageView filled by
 * the shared ImageLoader, and a page-change listener keeps the counter in step with swipes.
 */
package com.belretro.im.imapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen preview of image URLs, one page each, starting at the given index; the counter
 * shows "position/total".
 */
public class ImagePreviewActivity extends Activity {

    /**
     * These extra keys are read only by the default readImageUrls and readIndex; a subclass that
     * overrides those methods may use other keys.
     */
    public static final String BUNDLE_KEY_IMAGES = "img_urls";
    public static final String BUNDLE_KEY_INDEX = "index";

    private String[] mImageUrls;
    private TextView mIndexText;

    public static void showImagePrivew(Context context, int index, String[] images) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(BUNDLE_KEY_IMAGES, images);
        intent.putExtra(BUNDLE_KEY_INDEX, index);
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK; from an Activity the preview joins that Activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity_image_preview);
        // Read before the adapter is set, because getCount and showIndex both use the array
        // length.
        mImageUrls = readImageUrls();
        mIndexText = (TextView) findViewById(R.id.preview_index);
        ViewPager pager = (ViewPager) findViewById(R.id.preview_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageUrls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets its own ImageView, and that view is also the key object, so
                // isViewFromObject compares by identity and destroyItem removes the same view.
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(mImageUrls[position], image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Setting the start page may not fire onPageSelected, for example when the index is
        // already the current page 0, so the counter is set directly here; index 2 of 5 URLs shows
        // "3/5".
        int index = readIndex();
        pager.setCurrentItem(index);
        showIndex(index);
    }

    protected String[] readImageUrls() {
        return getIntent().getStringArrayExtra(BUNDLE_KEY_IMAGES);
    }

    protected int readIndex() {
        return getIntent().getIntExtra(BUNDLE_KEY_INDEX, 0);
    }

    /**
     * The counter is one-based: position 0 of 4 images reads "1/4".
     */
    private void showIndex(int position) {
        mIndexText.setText((position + 1) + "/" + mImageUrls.length);
    }
}
