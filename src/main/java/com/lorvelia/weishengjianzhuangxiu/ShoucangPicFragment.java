/*
 * Shows the user's saved favourite pictures in a staggered grid. The list is loaded once from
 * ShouCangutile when the view is created and shared with StaggeredAdapter, so every change is made
 * to datas and then announced to the adapter. A long press deletes an item from storage and from
 * the list after confirmation. A tap copies the whole list to the application and opens the
 * full-size pager for that item. When the pager returns, the comment count it reports is written
 * back into the tapped item and persisted.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.adapter.StaggeredAdapter;
import com.lorvelia.weishengjianzhuangxiu.bean.Xiaoguotu;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.ShouCangutile;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;
import com.lorvelia.weishengjianzhuangxiu.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class ShoucangPicFragment extends Fragment
{
	public static List<String> filenames = new ArrayList<String>();
	private StaggeredGridView staggeredGridView;
	private StaggeredAdapter staggeredAdapter;
	private TextView loadingTextview;
	private List<Xiaoguotu> datas;
	/**
	 * Request code for the picture pager; onActivityResult matches on it.
	 */
	private int picdtcode = 12;
	private int lastpage;
	private int page = 0;
	private float coumnu_with;
	/**
	 * Position of the last tapped item, kept so the pager's result can be applied to that same
	 * entry.
	 */
	private int itemindex;
	private String commentcount;
	private int postionOfPger;
	private boolean isloading = false;

	private ImageFetcher imageFetcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.wallterfragment, null);
		// The selection bar in the shared layout is not used for favourites.
		view.findViewById(R.id.selectlayout).setVisibility(View.GONE);
		datas = new ArrayList<Xiaoguotu>();
		staggeredGridView = (StaggeredGridView) view
				.findViewById(R.id.staggeredGridView1);
		staggeredGridView.setDrawSelectorOnTop(false);
		staggeredGridView
				.setOnItemLongClickListener(new StaggeredGridView.OnItemLongClickListener()
				{
					@Override
					public boolean onItemLongClick(StaggeredGridView parent,
							View view, final int position, long id)
					{
						// position is final so the confirm callback deletes the entry that was
						// long-pressed, not whatever the grid shows later.
						new AlertDialog.Builder(getActivity()).setMessage("删除此收藏？")
								.setNegativeButton("取消", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								})
								.setPositiveButton("确定", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// Storage is updated before the in-memory list, while
										// datas.get(position) still refers to the chosen item.
										new ShouCangutile(getActivity())
												.deletexiaoguotu(datas.get(position));
										staggeredGridView.refreshreset();
										// Removing shifts every later item down by one position;
										// notifyDataSetChanged makes the grid re-read the
										// shortened list.
										datas.remove(position);
										staggeredAdapter.notifyDataSetChanged();
									}
								}).create().show();
						return true;
					}
				});
		TextView textView = new TextView(getActivity());
		staggeredGridView.addView(textView);
		loadingTextview = (TextView) view.findViewById(R.id.loading);
		staggeredGridView
				.setOnItemClickListener(new StaggeredGridView.OnItemClickListener()
				{
					@Override
					public void onItemClick(StaggeredGridView parent, View view,
							int position, long id)
					{
						Bundle bundle = new Bundle();
						// Clearing first keeps items from an earlier screen out of the
						// application-wide list the pager browses.
						To8toApplication.getInstance().xiaoguotus.clear();
						To8toApplication.getInstance().xiaoguotus.addAll(datas);
						bundle.putInt("index", position);
						bundle.putInt("p", page);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						// The favourites list is complete locally, so the pager is told not to
						// load further pages and that it was opened from favourites.
						intent.putExtra("canloadnext", false);
						intent.putExtra("fromshoucang", true);
						intent.setClass(getActivity(), BrowsBigpicFragmentPager.class);
						itemindex = position;
						startActivityForResult(intent, picdtcode);
					}
				});

		// Favourites are read only here, so entries saved while this view exists appear only after
		// it is recreated.
		datas.addAll(new ShouCangutile(getActivity()).get());
		final int gridVewMargin = getResources().getDimensionPixelSize(
				R.dimen.margin);
		staggeredGridView.setItemMargin(gridVewMargin);
		staggeredGridView.setPadding(gridVewMargin, 0, gridVewMargin, 0);
		staggeredGridView.setSelectionToTop();
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
				Utils.dirname);
		// Gives the memory cache one eighth (0.125) of the share this setter measures.
		cacheParams.setMemCacheSizePercent(0.125f);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		// Target image size is half the screen's longer side. For example, a 1080x1920 display
		// gives max(1920, 1080) / 2 = 960 pixels.
		int magxwithandheith = outMetrics.heightPixels > outMetrics.widthPixels ? outMetrics.heightPixels
				: outMetrics.widthPixels;
		int longest = magxwithandheith / 2;
		imageFetcher = new ImageFetcher(getActivity(), longest);
		imageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);
		// Images appear without a fade-in animation.
		imageFetcher.setImageFadeIn(false);

		staggeredAdapter = new StaggeredAdapter(getActivity(), imageFetcher,
				datas);
		staggeredGridView.setAdapter(staggeredAdapter);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode is not checked; any returned Intent counts. Its "count" string becomes the
		// comment count of the item at itemindex, and that item is then saved back through
		// updatepic.
		if (requestCode == picdtcode && data != null)
		{
			commentcount = data.getStringExtra("count");
			datas.get(itemindex).setCommentnum(commentcount);
			new ShouCangutile(getActivity()).updatepic(datas.get(itemindex));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
