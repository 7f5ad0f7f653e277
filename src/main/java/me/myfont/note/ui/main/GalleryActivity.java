/*
 * Pages through a fixed list of full-screen images with a row of indicator dots and a cross-fade
 * while swiping. Reaching the last page hides the dots and shows a button that saves the current
 * version through AppPreferences, opens MakeNotepaperActivity and finishes this screen. onResume
 * and onPause report page start and end to MobclickAgent.
 */
package me.myfont.note.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.util.AppPreferences;
import me.myfont.note.util.DensityUtil;

public class GalleryActivity extends BaseActivity{

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private LinearLayout indicatorLayout;
	private ArrayList<View> pageViews = new ArrayList<View>();
	private ImageView homeButton;
	/**
	 * Its length sets the number of pages, dots and PageState entries built in onCreate.
	 */
	private int[] pageImages = {R.mipmap.sp8, R.mipmap.sp7, R.mipmap.sp9};

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onPageStart and onResume calls in onResume.
		MobclickAgent.onPageEnd("GalleryActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("zgytest", "GalleryActivity onResume  1");
		MobclickAgent.onPageStart("GalleryActivity");
		MobclickAgent.onResume(this);
		Log.e("zgytest", "GalleryActivity onResume  2");

		Log.e("zgytest", "GalleryActivity onResume  5");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		homeButton = (ImageView) findViewById(R.id.go_home);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicatorLayout = (LinearLayout) findViewById(R.id.bottom_icon);
		// A limit of 6 exceeds the three pages, so all of them stay attached.
		viewPager.setOffscreenPageLimit(6);
		//prepare three views
		for(int i=0;i< pageImages.length;i++){
			PageState ps = new PageState();
			ps.setLoaded(false);
			pageStates.add(ps);

			View view = LayoutInflater.from(this).inflate(R.layout.spl1, null);
			ImageView img = (ImageView)view.findViewById(R.id.spimg);

			img.setImageResource(pageImages[i]);
			pageViews.add(view);


			ImageView dotView = new ImageView(this);
			// The first dot starts selected because the pager opens on page 0.
			if(i==0){
				dotView.setImageResource(R.mipmap.home_icon_select);
			}else{
				dotView.setImageResource(R.mipmap.home_icon_default);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(this, 8),
					DensityUtil.dip2px(this, 8));
			// The 20 margin is in raw pixels, while the dot size is converted from 8dip.
			lp.setMargins(20, 0, 0, 0);
			dotView.setLayoutParams(lp);
			indicatorLayout.addView(dotView);
		}

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position < 2 keeps position + 1 inside the three pages. Example: at offset 0.25
				// from page 0, page 0 has alpha 0.5 and page 1 has 0.25. Page 0 reaches 0 halfway
				// through while page 1 reaches 1 only at the end.
				if(position<2){
					pageViews.get(position).setAlpha(1-2*positionOffset);
					pageViews.get(position+1).setAlpha(positionOffset);
				}
			}

			@Override
			public void onPageSelected(int position) {
				for(int i=0;i<indicatorLayout.getChildCount();i++){

					// Treats the last dot's index as the last page, which holds because one dot is
					// added per page.
					if(position == indicatorLayout.getChildCount()-1){
						homeButton.setVisibility(View.VISIBLE);
						indicatorLayout.setVisibility(View.GONE);
					}else{
						indicatorLayout.setVisibility(View.VISIBLE);
						homeButton.setVisibility(View.GONE);
					}
					ImageView dotView = (ImageView) indicatorLayout.getChildAt(i);
					if(i == position){
						dotView.setImageResource(R.mipmap.home_icon_select);
					}else{
						dotView.setImageResource(R.mipmap.home_icon_default);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				(new AppPreferences(GalleryActivity.this)).saveCurrentVersion();
				Intent intent = new Intent(GalleryActivity.this, MakeNotepaperActivity.class);
				startActivity(intent);
				finish();
			}

		});

		pagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The same views are reused from pageViews, so removing one here lets
				// instantiateItem add it again without it already having a parent.
				container.removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};
		viewPager.setAdapter(pagerAdapter);
	}

	ArrayList<PageState> pageStates = new ArrayList<>();
	class PageState{
		boolean loaded;
		public boolean getLoaded() {
			return loaded;
		}
		public void setLoaded(boolean b) {
			loaded = b;
		}

	}

}
