/*
 * Pages a caller-supplied list of Views, using each View itself as the page's key object. It adds
 * the View to the container on instantiate and removes it on destroy, which is why
 * isViewFromObject is a plain identity test.
 */
package com.tormetra.wbrowser.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 视图列表分页适配器
 * 用于管理ViewPager中的视图页面
 */
public class ViewListPagerAdapter extends PagerAdapter {
    
    // 存储要显示的视图列表
    private List<View> views;
    
    /**
     * 构造函数
     * @param views 要显示的视图列表
     */
    public ViewListPagerAdapter(List<View> views) {
        // The list is kept by reference, so later changes to it by the caller change what this
        // adapter pages.
        this.views = views;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
    
    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return views == null ? 0 : views.size();
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
