/*
 * Feeds a ViewPager with image pages taken from a list of drawable resource ids, repeating the
 * list so that swiping seems to loop. Each page is a new ImageView made on demand and removed when
 * the pager destroys it; views are never reused. setData swaps the list and tells the pager to
 * count again.
 */
package com.tormetra.publiccode.noveltranscode.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    //图片资源IDs
    private List<Integer> imageResIds;
    private Context context;
    private int count;

    /**
     * The list is kept by reference, so later changes to it reach getCount, but the pager sees
     * them only after notifyDataSetChanged.
     */
    public ImagePagerAdapter(List<Integer> imageResIds, Context context) {
        this.imageResIds = imageResIds;
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Reports 300 copies of the list so the pager can be swiped a long way in either direction;
     * three images give 900 pages. An empty list gives zero pages, so instantiateItem is not
     * called.
     */
    @Override
    public int getCount() {
        //返回一个较大的数值，用以实现循环
        count = imageResIds.size() * 300;
        return count;
    }

    /**
     * Maps the virtual position back onto the list: position 7 with three images shows image 1.
     * The ImageView is the key object compared in isViewFromObject.
     */
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //计算当前position
        position = position % imageResIds.size();

        ImageView imageView = new ImageView(context);

        //设置视图填充样式和背景资源
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(imageResIds.get(position));

        // The view must be added to the container here; the pager only keeps track of the returned
        // object.
        container.addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem returned, which is the object the pager
        // passes back.
        container.removeView((View) object);
    }

    /**
     * The page count depends on the list size, so notifyDataSetChanged makes the pager ask
     * getCount again.
     */
    public void setData(List<Integer> imageResIds) {
        this.imageResIds = imageResIds;

        notifyDataSetChanged();
    }
}
