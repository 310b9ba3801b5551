/*
 * Pages through a list of drawable resource ids, inflating one image page per position and
 * removing it when the pager drops it.
 */
package com.dorraria.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnotec.dorraria.R;

import java.util.List;

public class IntroductionViewPagerAdapter extends PagerAdapter {
	private List<Integer> imageIds;
	private Context context;

	public IntroductionViewPagerAdapter(List<Integer> imageIds, Context context) {
		this.imageIds = imageIds;
		this.context = context;
	}

	@Override
	public int getCount() {
		return imageIds.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its own View, which is what instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.introduction_pager_item, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.introduction_pager_item_iv);
		imageView.setImageResource(imageIds.get(position));
		// The context must implement View.OnClickListener, or this cast throws ClassCastException
		// as each page is created.
		imageView.setOnClickListener((View.OnClickListener) context);
		// Under the PagerAdapter contract the adapter adds the page to the container itself, and
		// destroyItem removes it again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
