/*
 * Fragment that pages through ad image views in a ViewPager, with dot indicators, an "n/total"
 * label, optional looping and optional timed auto-advance. In loop mode the views list holds one
 * extra copy at each end, and onPageSelected and onPageScrollStateChanged move the pager from a
 * copy to the matching real page. setCycle must come before setData, and setData only after
 * onCreateView has found the views.
 */
package com.tallarel.user.util.wheelpager;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告Fragment(布局中用&lt;fragment&gt;声明, 由Activity的getFragmentManager()查找).
 * 循环模式下图片列表首尾各多一张(最后一张、全部、第一张), 点击回调的position是该列表中的下标(真实广告从1开始)
 */
public class AdsCycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager ads_viewpager;
    private LinearLayout ads_indicator_layout;
    private LinearLayout ads_num_layout;
    private TextView ads_num_text;
    /**
     * The pager pages; in loop mode there are two more than mInfos, one copy at each end.
     */
    private List<ImageView> mImageViews = new ArrayList<>();
    private List<ADInfo> mInfos = new ArrayList<>();
    private List<ImageView> mIndicators = new ArrayList<>();
    private ImageCycleViewListener mImageCycleViewListener;
    private boolean isCycle = false;
    private boolean isWheel = false;
    private int mTime = 4000;
    /**
     * Pager index of the current page, already mapped off the end copies in loop mode.
     */
    private int mCurrentPosition = 0;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Bound to the looper of the thread that creates the fragment; it carries the auto-advance
     * runnable.
     */
    private Handler mHandler = new Handler();
    private Runnable mWheelRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips a step while the user drags but still reposts, so the loop runs until
            // setWheel(false) or onDestroy. E.g. 3 ads in loop mode make 5 pages; from page 3 it
            // moves to 4, which then maps back to 1.
            if (mImageViews.size() > 1 && mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                ads_viewpager.setCurrentItem((mCurrentPosition + 1) % mImageViews.size(), true);
            }
            mHandler.postDelayed(this, mTime);
        }
    };

    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ads_cycle, container, false);
        ads_viewpager = (ViewPager) view.findViewById(R.id.ads_viewpager);
        ads_indicator_layout = (LinearLayout) view.findViewById(R.id.ads_indicator_layout);
        ads_num_layout = (LinearLayout) view.findViewById(R.id.ads_num_layout);
        ads_num_text = (TextView) view.findViewById(R.id.ads_num_text);
        ads_viewpager.addOnPageChangeListener(this);
        return view;
    }

    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        mImageCycleViewListener = listener;
        // Copies the lists, so later edits to the caller's lists do not reach the pager.
        mInfos = new ArrayList<>(list);
        mImageViews = new ArrayList<>(views);
        for (ImageView imageView : mImageViews) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageCycleViewListener != null) {
                        // The ad is looked up by real index at click time, but the position passed
                        // is the pager index, one higher in loop mode.
                        mImageCycleViewListener.onImageClick(mInfos.get(getRealIndex()), mCurrentPosition, v);
                    }
                }
            });
        }
        ads_indicator_layout.removeAllViews();
        mIndicators.clear();
        // Dots are 8dp square with 4dp on each side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mInfos.size(); i++) {
            ImageView indicator = new ImageView(getActivity());
            indicator.setImageResource(R.drawable.ic_action);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            ads_indicator_layout.addView(indicator, params);
            mIndicators.add(indicator);
        }
        // Loop mode starts on page 1, the first real ad, not on the copy at page 0.
        mCurrentPosition = isCycle ? 1 : 0;
        ads_viewpager.setAdapter(new AdsPagerAdapter());
        ads_viewpager.setCurrentItem(mCurrentPosition, false);
        showPosition();
    }

    public void setWheel(boolean wheel) {
        isWheel = wheel;
        // Removing first keeps repeated calls from stacking runnables.
        mHandler.removeCallbacks(mWheelRunnable);
        if (isWheel) {
            mHandler.postDelayed(mWheelRunnable, mTime);
        }
    }

    public void setTime(int time) {
        // Read when the runnable reposts, so a change applies only after the step already pending.
        mTime = time;
    }

    public void setIndicatorCenter() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ads_indicator_layout.getLayoutParams();
        // Assumes a RelativeLayout parent; a rule value of 0 removes right alignment before
        // centering.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ads_indicator_layout.setLayoutParams(params);
        ads_indicator_layout.setVisibility(View.VISIBLE);
    }

    public void setIndicatorGone() {
        ads_indicator_layout.setVisibility(View.GONE);
    }

    public void setNumLayoutGone() {
        ads_num_layout.setVisibility(View.GONE);
    }

    private int getRealIndex() {
        return isCycle ? mCurrentPosition - 1 : mCurrentPosition;
    }

    private void showPosition() {
        int index = getRealIndex();
        for (int i = 0; i < mIndicators.size(); i++) {
            mIndicators.get(i).setAlpha(i == index ? 1f : 0.3f);
        }
        // E.g. pager index 2 in loop mode with 3 ads shows 2/3 and highlights the second dot.
        ads_num_text.setText((index + 1) + "/" + mInfos.size());
    }

    @Override
    public void onPageSelected(int position) {
        int max = mImageViews.size() - 1;
        mCurrentPosition = position;
        if (isCycle) {
            // With 3 ads the pages run 0 to 4: page 0, a copy of the last ad, maps to 3, and page
            // 4, a copy of the first, maps to 1, so the indicators update before the jump.
            if (position == 0) {
                mCurrentPosition = max - 1;
            } else if (position == max) {
                mCurrentPosition = 1;
            }
        }
        showPosition();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        // The jump waits for scrolling to settle and is unanimated, so moving from a copy to the
        // identical real page is not seen.
        if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && ads_viewpager.getCurrentItem() != mCurrentPosition) {
            ads_viewpager.setCurrentItem(mCurrentPosition, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops auto-advance so the runnable does not outlive the fragment.
        mHandler.removeCallbacks(mWheelRunnable);
    }

    /**
     * Serves the caller's ImageView instances directly and matches pages to views by identity.
     */
    private class AdsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = mImageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
