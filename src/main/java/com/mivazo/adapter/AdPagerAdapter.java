/*
 * Pages through a fixed list of ImageViews, one per page. instantiateItem adds the list's own view
 * to the container and returns that same view as the page key, which is why isViewFromObject
 * compares by identity and destroyItem can remove the key as a view.
 */
package com.mivazo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 商品图片轮播，一页一张图片
 */
public class AdPagerAdapter extends PagerAdapter {

	private List<ImageView> images;

	public AdPagerAdapter(Context context, List<ImageView> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = images.get(position);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
