/*
 * One pager page of WallterPicActivity: a staggered grid of Xiaoguotu items fetched 30 per
 * request. Requests are filtered by style id, house-type id and this page's own SerchFilter
 * name/id pair. loadimgs("1") restarts at page 1 and replaces the list, while loadimgs("2")
 * appends the next page when the grid is scrolled to the end. isloading blocks overlapping
 * requests, and lastpage lets a failed request restore the page counter. The two filter popups
 * change styleid or housetypeid and reload. Tapping an item copies the list into the application
 * and opens BrowsBigpicFragmentPager, whose returned "count" updates that item's comment number.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorvelia.weishengjianzhuangxiu.adapter.FilterPopAdapter;
import com.lorvelia.weishengjianzhuangxiu.adapter.StaggeredAdapter;
import com.lorvelia.weishengjianzhuangxiu.api.LoadConfigApi;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.Filter;
import com.lorvelia.weishengjianzhuangxiu.bean.SerchFilter;
import com.lorvelia.weishengjianzhuangxiu.bean.Xiaoguotu;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;
import com.lorvelia.weishengjianzhuangxiu.views.StaggeredGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallterFragment2 extends Fragment implements View.OnClickListener{
	private StaggeredGridView staggeredGridView;
	private StaggeredAdapter staggeredAdapter;
	private List<Xiaoguotu> datas;
	public static List<String> filenames = new ArrayList<String>();
	private TextView loadingTextview;
	private LinearLayout stylelayout;
	private LinearLayout housetypelayout;
	private TextView stylename;
	private TextView housetypename;
	private List<Filter> styleFilters;
	private List<Filter> rightFilters;
	private PopupWindow poptwindow;
	private FilterPopAdapter filterAdapter;
	private RelativeLayout rootview;
	/**
	 * Set as soon as the first load starts, so loadfirst() does not fire a second initial load.
	 */
	private boolean hasfirstloaded;
	/**
	 * Filter ids sent as "s" and "h"; they are string indexes into the filter arrays, starting at
	 * "0".
	 */
	private String styleid="0";
	private String housetypeid="0";
	private String spaceid="0";
	private String partid="0";
	private int picdtcode=12;
	private float coumnu_with;
	/**
	 * Position of the last tapped item; onActivityResult writes the returned count into it.
	 */
	private int itemindex;
	/**
	 * Number of the last page requested; lastpage holds its value before the current request so a
	 * failure can restore it.
	 */
	private int page = 0;
	private int lastpage;
	private boolean isloading = false;
	SerchFilter serchFilter;
	private ImageFetcher imageFetcher;
	private int postionOfPger;
	/**
	 * Public no-arg constructor needed when the system recreates the fragment; state then comes
	 * from the arguments bundle.
	 */
	public WallterFragment2() {
		super();
	}

	/**
	 * The filter and pager position go into the arguments so they survive recreation. The
	 * ImageFetcher does not, and is fetched again from the activity in onCreateView.
	 */
	public WallterFragment2(SerchFilter serchFilter,
			ImageFetcher imageFetcher,int postionOfPger) {
		super();
		this.serchFilter = serchFilter;
		this.imageFetcher = imageFetcher;
		this.postionOfPger=postionOfPger;
		Bundle args = new Bundle();
		args.putSerializable("serchfilter", serchFilter);
		args.putInt("postionOfPger", postionOfPger);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		serchFilter = (SerchFilter) getArguments().getSerializable("serchfilter");
		postionOfPger = getArguments().getInt("postionOfPger");
		// The host must be a WallterPicActivity, or this cast throws ClassCastException.
		imageFetcher = ((WallterPicActivity) getActivity()).imageFetcher;
		View view = inflater.inflate(R.layout.wallterfragment, null);
		styleFilters=new ArrayList<Filter>();
		rightFilters=new ArrayList<Filter>();
		datas = new ArrayList<Xiaoguotu>();
		staggeredGridView = (StaggeredGridView) view
				.findViewById(R.id.staggeredGridView1);
		staggeredGridView.setDrawSelectorOnTop(false);
		TextView textView = new TextView(getActivity());
		staggeredGridView.addView(textView);
		loadingTextview = (TextView) view.findViewById(R.id.loading);
		staggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True whenever the last item is visible, including with an empty grid (0 + 0 ==
				// 0). It can fire many times, and the isloading check in loadimgs drops the
				// repeats.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					if (ToolUtil.isNetworkAvailable(getActivity())) {
						loadimgs("2");
						loadingTextview.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(getActivity(), "网络不佳",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					loadingTextview.setVisibility(View.GONE);
				}
			}
		});
		staggeredGridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
			@Override
			public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
				itemindex=position;
				Bundle bundle=new Bundle();
				// The shared list receives a copy of the current items so the big-picture screen
				// can page through them. "p" tells it which page was last loaded.
				To8toApplication.getInstance().xiaoguotus.clear();
				To8toApplication.getInstance().xiaoguotus.addAll(datas);
				bundle.putInt("index", position);
				bundle.putInt("p", page);
				Intent intent=new Intent();
				intent.putExtras(bundle);
				intent.putExtra("serchfilter", serchFilter);
				intent.putExtra("s", styleid);
				intent.putExtra("h", housetypeid);
				intent.setClass(getActivity(), BrowsBigpicFragmentPager.class);
				startActivityForResult(intent, picdtcode);
			} 
		});
		// The adapter holds the datas list itself, so clearing or adding to datas and calling
		// notifyDataSetChanged updates the grid.
		staggeredAdapter = new StaggeredAdapter(getActivity(),imageFetcher,  datas);
		staggeredGridView.setAdapter(staggeredAdapter);
		int margin = getResources().getDimensionPixelSize(R.dimen.margin);
		staggeredGridView.setItemMargin(margin);
		staggeredGridView.setPadding(margin, 0, margin, 0);
		staggeredGridView.setSelectionToTop();
		WallterPicActivity wallterPicActivity = (WallterPicActivity) getActivity();
		// The contains check stops a recreated view from registering the same fragment twice.
		if (!wallterPicActivity.fragment2List.contains(this)) {
			wallterPicActivity.fragment2List.add(this);
		}
		// Only the page currently visible in the pager loads at once; the others wait for
		// loadfirst().
		if (wallterPicActivity.mPager.getCurrentItem()==postionOfPger) {
			hasfirstloaded=true;
			loadimgs("1");
		}
		stylelayout = (LinearLayout) view.findViewById(R.id.stylelayout);
		housetypelayout = (LinearLayout) view.findViewById(R.id.houselayout);
		stylelayout.setOnClickListener(this);
		housetypelayout.setOnClickListener(this);
		stylename=(TextView) view.findViewById(R.id.style_name);
		housetypename=(TextView) view.findViewById(R.id.housetype);
		stylename.setText("所有风格");
		housetypename.setText("全部房型");
		return view;
	}

	public void loadimgs(String tag) {
		// A call made while a request is pending is dropped, not queued.
		if (!isloading) {
			isloading = true;
			lastpage = page;
			// For "1", page is reset to 0 and then incremented, so p=1 is requested. For "2" with
			// page 3, p=4 is requested.
			if (tag.equals("1")) {
				WallterPicActivity wallterPicActivity = (WallterPicActivity) getActivity();
				wallterPicActivity.showeporgressbar(postionOfPger);
				page = 0;
			}
			page++;
			To8toParameters params = new To8toParameters();
			params.addParam("p", page+"");
			params.addParam("pg", "30");
			params.addParam("s", styleid);
			params.addParam("h", housetypeid);
			params.addParam("z", "5");
			// Each tab sends its own filter under its own parameter name, e.g. name=id.
			params.addParam(serchFilter.getName(), serchFilter.getId() + "");
			params.addParam("requestype", "get");
			params.addParam("url",
					"http://www.decor-app.example/mobileapp/zxhelper.php?action=getimg");
			new To8toRequestInterfaceImp().dorequest(params,
					new To8toResponseListener() {
						@Override
						public void onException(Exception e,final String tag) {
							// The response may arrive after the fragment is detached; without an
							// activity, nothing is updated.
							if (getActivity() == null) {
								return;
							}
							Log.i("osme", e.getMessage() + "Exception");
							Toast.makeText(getActivity(), "网络不佳", 1500).show();
							isloading = false;
							// A failed first load empties the grid. A failed append keeps what is
							// shown.
							if (tag.equals("1")) {
								datas.clear();
								staggeredAdapter.notifyDataSetChanged();
								WallterPicActivity wallterPicActivity = (WallterPicActivity) getActivity();
								wallterPicActivity.hideporgressbar(postionOfPger);
							}
							// Restoring the counter makes the next scroll to the end request the
							// same page again.
							page=lastpage;
						}

						@Override
						public void onComplete(JSONObject json, final String tag) {
							if (getActivity() == null) {
								return;
							}
							isloading = false;
							JSONArray jobb = null;
							try {
								jobb = json.getJSONArray("content");
							} catch (JSONException e) {
								e.printStackTrace();
								// A response without "content" is treated like a network failure,
								// which also restores page.
								onException(e, tag);
								return;
							}
							GsonBuilder mGsonBuilder = new GsonBuilder();
							// Only fields marked with @Expose in Xiaoguotu are filled from the
							// JSON.
							mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
							Gson mGson = mGsonBuilder.create();
							Type listType = new TypeToken<List<Xiaoguotu>>() {
							}.getType();
							List<Xiaoguotu> pbs = mGson.fromJson(
									jobb.toString(), listType);
							if (pbs != null) {
								int i=0;
								for (Xiaoguotu xiaoguotu:pbs) {
									// Each item's comment count is copied from its first picture;
									// items without pictures keep their own value. The counter i
									// only drives the log line.
									if (xiaoguotu.getPics().size()>0) {
										xiaoguotu.setCommentnum(xiaoguotu.getPics().get(0).getCommentnumber());
										if (i==1) {
											Log.i("osme", "number:"+xiaoguotu.getCommentnum());
										}
										i++;
									}
								}
								// A first-page load replaces the list, and the pager's progress
								// bar for this page is hidden here.
								if (tag.equals("1")) {
									datas.clear();
									WallterPicActivity wallterPicActivity = (WallterPicActivity) getActivity();
									wallterPicActivity.hideporgressbar(postionOfPger);
								}
								if (datas == null) {
									Toast.makeText(getActivity(), "空的", Toast.LENGTH_LONG)
											.show();
								}
								datas.addAll(pbs);
								loadingTextview.setVisibility(View.GONE);
								staggeredAdapter.notifyDataSetChanged();
							}
							// An empty page only changes the footer text. page is not rolled back,
							// so a later scroll requests the following page number.
							if (pbs.size() == 0) {
								loadingTextview.setText("全部加载完成");
							} else {
								loadingTextview.setText("正在加载更多...");
							}
							if (tag.equals("1")) {
								// Called after first-page loads only, so the grid's reset does not
								// apply to appended pages.
								staggeredGridView.refreshreset();
							}
						}
					}, getActivity(), tag);

		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Starts the first load at most once per fragment. Without network, it shows a toast and
	 * leaves the flag unset so a later call can retry.
	 */
	public void loadfirst() {
		if (ToolUtil.isNetworkAvailable(getActivity())) {
			if (!hasfirstloaded) {
				loadimgs("1");
				hasfirstloaded=true;
			}
		}else {
			Toast.makeText(getActivity(), "网络不佳", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: any returned intent has its "count" written into the item at
		// itemindex.
		if (requestCode==picdtcode && data!=null) {
			Log.i("osme", "回来了"+this.itemindex+"  "+data.getStringExtra("count"));
			datas.get(itemindex).setCommentnum(data.getStringExtra("count"));
			staggeredAdapter.notifyDataSetChanged();
			Log.i("osme", "回来的时候"+datas.get(itemindex).getCommentnum());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stylelayout:
			createPopwindow(LoadConfigApi.STYLE);
			break;
       case R.id.houselayout:
	    	createPopwindow(LoadConfigApi.HOUSE_TYPE);
	    	break;
		default:
			break;
		}
	}
 
	/**
	 * Builds a new 120×220 dp popup list on each call. The filter lists are filled once from
	 * string arrays, using each entry's index as its id. Without network, only a toast is shown
	 * and the popup never appears.
	 */
	public void createPopwindow(final int type) {
		View v= LayoutInflater.from(getActivity()).inflate(R.layout.filter_powpwindow, null);
		ListView listview=(ListView) v.findViewById(R.id.poplist);
		poptwindow = new PopupWindow(v, ToolUtil
		.dip2px(getActivity(), 120), ToolUtil
		.dip2px(getActivity(), 220), false);
		poptwindow.setFocusable(true);
		// Focus, outside touch and a background drawable together let a tap outside the popup
		// dismiss it.
		poptwindow.setOutsideTouchable(true);
		poptwindow.setBackgroundDrawable(new BitmapDrawable(
		BitmapFactory.decodeResource(getResources(),
		R.drawable.popbg)));
		poptwindow.update();
		if (ToolUtil.isNetworkAvailable(getActivity())) {
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Style picks use styleFilters. Every other type uses rightFilters and updates
					// the house-type label.
					if (type==LoadConfigApi.STYLE) {
						styleid = styleFilters.get(position).getId();
						// reload() restarts at page 1 with the new filter id.
						reload();
						poptwindow.dismiss();
						stylename.setText(styleFilters.get(position).getName());
					}else {
						if (type==LoadConfigApi.PART) {
							partid=rightFilters.get(position).getId();
						}
						if (type==LoadConfigApi.HOUSE_TYPE) {
							housetypeid=rightFilters.get(position).getId();
						}
						housetypename.setText(rightFilters.get(position).getName());
						reload();
						poptwindow.dismiss();
					}
				}
			});
			if (type==LoadConfigApi.STYLE) {
				filterAdapter=new FilterPopAdapter(getActivity(), styleFilters);
				listview.setAdapter(filterAdapter);
				// Fills the list only on first use. The third entry, for example, gets id "2".
				if (styleFilters.size()==0) {
					String[] styls = getResources().getStringArray(R.array.style_filter_array);
					for (int i=0;i<styls.length;i++) {
						Filter filter =new Filter(styls[i], i+"");
						styleFilters.add(filter);
					}
					filterAdapter.notifyDataSetChanged();
				}
				int location[]=new int[2];
				stylelayout.getLocationOnScreen(location);
				int h=stylelayout.getHeight();
				int w=stylelayout.getWidth();
				poptwindow.setAnimationStyle( R.style.DropDownDown);
				// Places the popup just below the style button (y = its screen top + height). x is
				// −w/2 + 2 dp, so with w=200 px at density 2, x = −96.
				poptwindow.showAtLocation(stylelayout, Gravity.TOP, 0-(w/2)+ToolUtil.dip2px(getActivity(), 2), location[1]+h);
				
			}else {
				
				filterAdapter=new FilterPopAdapter(getActivity(), rightFilters);
				listview.setAdapter(filterAdapter);
				if (rightFilters.size()==0) {
					String[] styls =getResources().getStringArray(R.array.filter_huxing);
					for (int i=0;i<styls.length;i++) {
						Filter filter =new Filter(styls[i], i+"");
						rightFilters.add(filter);
					}
					filterAdapter.notifyDataSetChanged();
				}
				
				int location[]=new int[2];
				housetypelayout.getLocationOnScreen(location);
				int h=housetypelayout.getHeight();
				int w=housetypelayout.getWidth();
				poptwindow.setAnimationStyle( R.style.DropDownDown);
				// Same vertical placement, shifted w/2 to the right for the house-type button.
				poptwindow.showAtLocation(housetypelayout, Gravity.TOP, w/2, location[1]+h);
			}

		}else {
			Toast.makeText(getActivity(), "网络不佳", Toast.LENGTH_SHORT).show();
		}
	}
	@SuppressLint("NewApi")
	public void reload() {
		// Clearing the flag lets a new first-page load start even while another request is still
		// pending.
		isloading=false;
		loadimgs("1");
	}
	 
}
