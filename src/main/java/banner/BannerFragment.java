/*
 * Shows the banners fetched for the current game code in a vertical pager that cycles through them
 * endlessly and draws the pages behind the current one as a stack of smaller cards. initView sets
 * up the page transform and the next button, then requests the banner list. On success it builds
 * BannerAdapter from the response and shows the next button when there is more than one banner; on
 * failure it passes the error message to moveToPosition. The adapter maps each pager position onto
 * a banner by remainder and opens the banner's link when its image is tapped.
 */
package banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.ApiClient;

import app.network.call.ApiCallback;
import app.ui.BaseFragment;

import com.bumptech.glide.Glide;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.WebLauncher;
import com.obmevio.android.api.response.BannerItem;
import com.obmevio.android.api.response.BannerResponse;
import com.obmevio.android.event.EventError;
import com.obmevio.android.widget.view.OffsetViewPager;
import com.obmevio.android.widget.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class BannerFragment extends BaseFragment {

    private VerticalViewPager viewPager;
    private BannerAdapter adapter;
    private ImageView nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_activity;
    }

    @Override
    protected void initView(View rootView) {
        viewPager = rootView.findViewById(R.id.viewpager);
        // Keeps three pages on each side attached, so the cards stacked behind the current one are
        // still drawn by the transformer.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            // position is 0 for the current page, negative for pages already passed and positive
            // for pages behind it. For example, a page at 1 is fully opaque, raised 80 px and
            // scaled to 0.9; at 2 it is raised 160 px and scaled to 0.8; past 2 it is hidden; at
            // -0.5 it is half transparent and scaled to 1.05.
            @Override
            public void transformPage(View page, float position) {
                if (position < 0.0f) { // 當此的page在目前page的左邊
                    page.setAlpha(1 - Math.abs(position)); // 由透明到由明
                }// 當此的page剛好跟目前的page一樣1:1時，所以設透明度為1
                else if (position <= 2.0f) { // [0, 2]，當此的page在目前page的右邊
                    page.setAlpha(1);
                } else { // 當page不是在可見的範圍時，將透明度設為0
                    page.setAlpha(0);
                }
                // Cancels a horizontal offset of one page width per unit of position, so every
                // page stays on the same horizontal spot.
                page.setTranslationX(-page.getWidth() * position);
                page.setTranslationY(-80.f * position);
                // 設定page的大小
                float scale = 1.f - (position * 0.1f);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
        nextButton = rootView.findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper bound is needed because getCount is Integer.MAX_VALUE whenever there
                // are banners; with no banners this method never makes the button visible.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        ApiClient.getInstance().getSdkService()
                .getBanners(WGSDK.get().getGameCode())
                .enqueue(new ApiCallback<BannerResponse>() {
                    @Override
                    public void onSuccess(BannerResponse response) {
                        adapter = new BannerAdapter(response.getBanners());
                        viewPager.setAdapter(adapter);

                        if (response.getBanners().size() > 1)
                            nextButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        moveToPosition(error.getMessage());
                    }
                });
    }

    /**
     * Also serves as the click listener for every page image, and reports the banner count to
     * OffsetViewPager through getOffset.
     */
    private class BannerAdapter extends PagerAdapter implements OffsetViewPager.OffsetSource, View.OnClickListener {

        private List<BannerItem> banners = new ArrayList<>();

        private BannerAdapter(List<BannerItem> banners) {
            // Copies the response list, so the adapter keeps its own list.
            this.banners.addAll(banners);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getOffset() {
            return banners.size();
        }

        @Override
        public int getCount() {
            int offset = getOffset();
            // Zero banners give zero pages, so instantiateItem never takes a remainder by zero.
            if (offset == 0) {
                return 0;
            }
            // endless paging over the banners
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Activity activity = getActivity();
            ImageView collImage = (ImageView) activity.getLayoutInflater()
                    .inflate(R.layout.item_activity,
                            container, false);
            // Wraps the pager position onto the banner list: with 3 banners, position 7 shows
            // banner 1.
            BannerItem banner = banners.get(position % getOffset());
            Glide.with(collImage.getContext())
                    .load(banner.getImage())
                    .centerCrop()
                    .into(collImage);
            // The tag carries the link URL, which onClick reads back.
            collImage.setTag(banner.getUrl());
            collImage.setOnClickListener(this);

            container.addView(collImage);
            return collImage;
        }

        @Override
        public void onClick(View v) {
            WebLauncher.openWebView(getActivity(), v.getTag().toString());
        }
    }
}
