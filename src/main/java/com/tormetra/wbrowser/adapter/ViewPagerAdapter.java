/*
 * Pages a fixed list of prebuilt views. instantiateItem adds the view at a position to the
 * container and returns that same view as the page key, which is why isViewFromObject can compare
 * by identity. destroyItem removes the view again, and a null list counts as zero pages.
 */
package com.tormetra.wbrowser.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    /** 数据源，每一项就是一个要展示的 View */
    private List<View> pages;

    /**
     * @param pages ，这个 List 已经提前准备好了要展示的每个页面的 View 对象
     */
    public ViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    /**
     * 销毁 position 位置的界面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is removed by position rather than through the object argument; both are the
        // same view, since instantiateItem returned pages.get(position).
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    /**
     * 初始化 position 位置的界面
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    /**
     * 判断视图与对象是否对应
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
