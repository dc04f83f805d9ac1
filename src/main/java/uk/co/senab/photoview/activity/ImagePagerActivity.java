/*
 * A full-screen image browser. onCreate reads the URL list and the start index from the intent. It
 * backs a ViewPager with an inline PagerAdapter that inflates one page per URL and loads the
 * picture into it with Glide. It keeps a text indicator in step through a page change listener.
 * Each page shows its loading view until Glide reports either success or failure.
 */
package uk.co.senab.photoview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalnovo.tool.ResUtil;

import java.util.List;

/**
 * Shows the pictures of "image_urls" from "image_index", one a page, with an "n/m" indicator.
 */
public class ImagePagerActivity extends Activity {
    private List<String> urls;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "ly_service_image_detail_pager"));
        // The launching intent must carry image_urls; the page count, every page and the indicator
        // all read this list.
        urls = getIntent().getStringArrayListExtra("image_urls");
        indicator = (TextView) findViewById(ResUtil.getId(this, "indicator"));
        ViewPager pager = (ViewPager) findViewById(ResUtil.getId(this, "pager"));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by their own view, because instantiateItem returns the inflated
                // page itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page is inflated with attachToRoot false and added below, so it enters the
                // container exactly once.
                View page = LayoutInflater.from(ImagePagerActivity.this).inflate(
                        ResUtil.getLayoutId(ImagePagerActivity.this, "ly_service_image_detail_fragment"), container, false);
                final View loading = page.findViewById(ResUtil.getId(ImagePagerActivity.this, "loading"));
                Glide.with(ImagePagerActivity.this).load(urls.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                loading.setVisibility(View.GONE);
                                // Returning false lets Glide carry on with its own handling of the
                                // target; the listener only hides the loading view.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                           boolean isFromMemoryCache, boolean isFirstResource) {
                                loading.setVisibility(View.GONE);
                                // Same as for a failure: hide the loading view and leave the
                                // drawing to Glide.
                                return false;
                            }
                        })
                        .into((ImageView) page.findViewById(ResUtil.getId(ImagePagerActivity.this, "image")));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added, once the pager drops the page.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
        // The indicator is set directly, so the first page has its text even when no page change
        // is reported.
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // position is zero-based but the text is one-based: the third of five pages passes 3 and 5
        // to the format string.
        indicator.setText(getString(ResUtil.getStringId(this, "viewpager_indicator"), position + 1, urls.size()));
    }
}
