/*
 * Shows three image pages in a ViewPager, one per search filter, and all pages share one cached
 * ImageFetcher. MyAdapter creates each WallterFragment2 when it is first needed and keeps it in
 * fragment2List, so the listeners can reach a page's fragment by its position. Selecting a page
 * moves the indicator image under the tabs and tells that fragment to load. The refresh button
 * asks the current fragment to reload and swaps the refresh icon for a progress bar;
 * hideporgressbar and showeporgressbar swap the two back and forth.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorvelia.weishengjianzhuangxiu.bean.SerchFilter;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;

import java.util.ArrayList;
import java.util.List;

public class WallterPicActivity extends FragmentActivity{
	ViewPager mPager;
	private MyAdapter mAdapter;
	ImageFetcher imageFetcher;
	List<WallterFragment2> fragment2List;
	private ImageView imageview;
	private ProgressBar progressBar;
	private ImageView refreshImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallterpic);
		mPager = (ViewPager)findViewById(R.id.pager);
		imageview = (ImageView)findViewById(R.id.hh);
		// The list index matches the page position because getItem appends one fragment for each
		// position it has not seen yet.
		fragment2List=new ArrayList<WallterFragment2>();
		// There is one filter per page, in the order of ids 2, 1 and 3, so page 0 shows filter id
		// 2.
		List<SerchFilter> serchFilters=new ArrayList<SerchFilter>();
		SerchFilter serchFilter1=new SerchFilter();
		serchFilter1.setName("o");
		serchFilter1.setId(2);
		serchFilters.add(serchFilter1);
		SerchFilter serchFilter=new SerchFilter();
		serchFilter.setName("o");
		serchFilter.setId(1);
		serchFilters.add(serchFilter);
		SerchFilter serchFilter3=new SerchFilter();
		serchFilter3.setName("o");
		serchFilter3.setId(3);
		serchFilters.add(serchFilter3);
		
		mAdapter = new MyAdapter(getSupportFragmentManager(),serchFilters);
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setCurrentItem(0,false);
		// With three pages and a limit of 3, the pager keeps every page alive, so fragments
		// created by getItem are not rebuilt while the pager scrolls.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				
				// The indicator moves first, and then the newly selected page's fragment starts
				// its first load.
				moveimg(position);
				fragment2List.get(position).loadfirst();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		 ImageCache.ImageCacheParams cacheParams =
	                new ImageCache.ImageCacheParams(this, Utils.dirname);

	        // Set memory cache to 12.5% mem of app
	        cacheParams.setMemCacheSizePercent(0.125f);
	        
	        final DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        // This is half of the longer screen side. For example, a 1080x1920 screen gives 1920/2
	        // = 960 pixels, which is passed to the fetcher as its image size.
	        int longest = (metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels:metrics.widthPixels)/2;
	        imageFetcher = new ImageFetcher(this, longest);
	        imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	        imageFetcher.setImageFadeIn(false);
	        
	        // This jumps to page 1 with a smooth scroll, so onPageSelected runs and the indicator
	        // moves.
	        findViewById(R.id.hot).setOnClickListener(new View.OnClickListener() {
	        	
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(1,true);
				}
			});
	        
	        progressBar=(ProgressBar)findViewById(R.id.progressBar);
	        
	        refreshImageView=(ImageView)findViewById(R.id.refresh);
	        refreshImageView.setClickable(true);
	        refreshImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The current page's fragment reloads with the argument "1" while the refresh
					// icon is hidden behind the progress bar.
					fragment2List.get(mPager.getCurrentItem()).loadimgs("1");
					refreshImageView.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
				}
			});
	}
	
	@Override
	protected void onResume() {
		// The display size is written to Confing's static fields before super.onResume, so other
		// classes read the current size.
		Display mDisplay = getWindowManager().getDefaultDisplay(); 
		Confing.screenheight= mDisplay.getHeight();
		Confing.screenwith = mDisplay.getWidth();
		super.onResume();
	}
	
	/**
	 * getCount comes from the filter list. getItem only builds a fragment when the position is
	 * past the end of fragment2List; otherwise it returns the stored instance.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter{
		List<SerchFilter> serchFilters;
		public MyAdapter(FragmentManager fm ,List<SerchFilter> serchFilters) {
			super(fm);
			this.serchFilters=serchFilters;
		}

		
		@Override
		public int getCount() {
			return serchFilters.size();
		}

		@Override
		public Fragment getItem(final int position) {
			if(position>fragment2List.size()-1){
				fragment2List.add(new WallterFragment2(serchFilters.get(position), imageFetcher,position));
			}
			return fragment2List.get(position);
		}
	}
	
	/**
	 * This is the page the indicator sits on. It starts at 0 and is updated only when the
	 * indicator animation ends.
	 */
	private int lastpostion;
	/**
	 * Nothing happens when the page has not changed. Otherwise a 400 ms animation runs, and when
	 * it ends the indicator's left margin becomes position times 80dp; for example, page 2 gets
	 * 160dp, converted by dip2px. Because lastpostion changes only at the end, a second selection
	 * within 400 ms is compared with the earlier page.
	 */
	public void moveimg(final  int postion){
		if(postion!=lastpostion){
			 if(lastpostion==0){
				if(postion==1){
					TranslateAnimation translate2=new TranslateAnimation(0,ToolUtil.dip2px(this, 80),0, 0);
				}
				if(postion==2){
					TranslateAnimation translate2=new TranslateAnimation(0,ToolUtil.dip2px(this, 80)*2,0, 0);	
				}
			}
			if(lastpostion==1){
				if(postion==0){
					TranslateAnimation translate2=new TranslateAnimation(ToolUtil.dip2px(this, 80),0,0, 0);	
				}
				if(postion==2){
					TranslateAnimation translate2=new TranslateAnimation(ToolUtil.dip2px(this, 80),ToolUtil.dip2px(this, 80),0, 0);		
				}
			}
			 if(lastpostion==2){
				if(postion==1){
					TranslateAnimation translate2=new TranslateAnimation(ToolUtil.dip2px(this, 80)*2,ToolUtil.dip2px(this, 80),0, 0);	
				}
				if(postion==0){
					TranslateAnimation translate2=new TranslateAnimation(ToolUtil.dip2px(this, 80)*2,0,0, 0);	
				}
			}
			 
			TranslateAnimation translate=new TranslateAnimation(0, 0,0, 0);
			float festwith=(postion-lastpostion)*ToolUtil.dip2px(this, 101);
			// The animation's end state stays in place until onAnimationEnd applies the margin.
			translate.setFillAfter(true);
			translate.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)imageview.getLayoutParams();
					layoutParams.leftMargin=postion*ToolUtil.dip2px(WallterPicActivity.this, 80);
					imageview.setLayoutParams(layoutParams);
					lastpostion=postion;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
			});
			translate.setDuration(400);
			imageview.startAnimation(translate);
		}
	}
	
	/**
	 * The type argument is ignored. The progress bar is hidden and the refresh icon is shown
	 * again.
	 */
	public void hideporgressbar(int type){
		progressBar.setVisibility(View.GONE);
		refreshImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * This is the reverse of hideporgressbar, and type is ignored here too.
	 */
	public void showeporgressbar(int type){
		refreshImageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}
}
