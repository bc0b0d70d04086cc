/*
 * Shows a paged, pull-to-refresh list of cases that can be filtered by style and by house type or
 * part, and ordered two ways. onCreate reads saved tag strings from the local database. init then
 * wires the views, builds an image fetcher sized to half the longer screen side, and starts the
 * first request. Every load goes through LoadCase, which shares page, isloading, loadno and
 * loadover with the scroll listener, the filter popups and reload. A filter change, the order
 * button or a pull gesture each end in reload, which restarts from page 1. Reaching the bottom of
 * the list requests the next page until a short page arrives.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvelia.weishengjianzhuangxiu.adapter.FilterPopAdapter;
import com.lorvelia.weishengjianzhuangxiu.adapter.JZAdapter;
import com.lorvelia.weishengjianzhuangxiu.api.LoadConfigApi;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.Filter;
import com.lorvelia.weishengjianzhuangxiu.bean.SpacePartJZ;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.db.Database;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.ScreenSwitch;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpaceCaseActivity extends  FragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {
	private PullToRefreshListView pulltorefresh;
	private ListView mlistview;
	private PopupWindow poptwindow;
	private Button new_hotbtn;
	/**
	 * Sort order sent as order_by: 0 at start and 1 after the first toggle. Each toggle reloads
	 * from page 1.
	 */
	private int hot_new = 0;
	private int page_size = 25;
	/**
	 * Last page number requested. LoadCase increments it before sending, so 0 means the next
	 * request asks for page 1.
	 */
	private int page = 0;
	private JZAdapter jzAdapter;
	private List<SpacePartJZ> data;
	private View footview;
	private TextView foottitle;
	private TextView housetypename, stylename;
	private LinearLayout stylelayout, housetypelayout;
	private FilterPopAdapter filterAdapter;
	private List<Filter> styleFilters, rightFilters;
	/**
	 * Set when a page returns fewer than page_size items. It blocks further next-page loads until
	 * reload clears it.
	 */
	private boolean loadover;
	/**
	 * Filter ids are list indexes as strings, so "0" matches the first entry of a filter array.
	 */
	private String styleid = "0";
	private String housetypeid = "0";
	private String spaceid = "0";
	private String partid = "0";
	/**
	 * Intent "type", default 1. Types 1 and 3 open the house type filter and type 2 the part
	 * filter; only types 1 and 2 add parsed results to the list.
	 */
	private int loadtype;
	private boolean isloading=false;
	/**
	 * Number of the latest request. Callbacks carrying an older number are ignored.
	 */
	private int loadno;
	private List<String> tagString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sapce_case_activity);
		tagString = new ArrayList<String>();
		Database database = new Database(this);
		database.open();
		Cursor cursor = database.select(
				"downloadcenter",
				new String[] { "SingleString" },
				null, null);
		// Each row's SingleString value goes into tagString, which the adapter receives. A row
		// that fails to read is logged and skipped, so the remaining rows still load.
		while (cursor.moveToNext()){
			try {
				tagString.add(cursor
					.getString(cursor.getColumnIndex("SingleString")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		database.close();
		init();
	}

	private void init() {
		ImageView backbtn = (ImageView) this.findViewById(R.id.btn_left);
		backbtn.setVisibility(View.GONE);
		new_hotbtn = (Button) this.findViewById(R.id.btn_right);
		new_hotbtn.setOnClickListener(this);
		new_hotbtn.setBackgroundResource(R.drawable.newdd);
		new_hotbtn.setText("最新");
		stylelayout = (LinearLayout) findViewById(R.id.stylelayout);
		housetypelayout = (LinearLayout) findViewById(R.id.houselayout);
		stylelayout.setOnClickListener(this);
		housetypelayout.setOnClickListener(this);
		pulltorefresh = (PullToRefreshListView) findViewById(R.id.mylist);
		pulltorefresh.setOnRefreshListener(this);
		stylename = (TextView) findViewById(R.id.style_name);
		housetypename = (TextView) findViewById(R.id.housetype);
		stylename.setText("所有风格");
		loadtype = this.getIntent().getIntExtra("type", 1);
		if (loadtype == 1 || loadtype == 3) {
			spaceid = this.getIntent().getStringExtra("id");
			housetypename.setText("全部房型");
		}
		if (loadtype == 2) {
			housetypename.setText("全部局部"); 
		}
		((TextView) this.findViewById(R.id.title_tv)).setText("卫生间装修");
		data = new ArrayList<SpacePartJZ>();
		// Tag 1 marks this as a refresh, so data is cleared when the response arrives.
		LoadCase(1);
		styleFilters = new ArrayList<Filter>();
		rightFilters = new ArrayList<Filter>();
		footview = LayoutInflater.from(this).inflate(R.layout.footer, null);
		foottitle = (TextView) footview.findViewById(R.id.load_more_tv);
		foottitle.setText("正在加载更多");
		mlistview = pulltorefresh.getRefreshableView();
		mlistview.addFooterView(footview);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, Utils.dirname);
		cacheParams.setMemCacheSizePercent(0.125f);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The fetcher width is half the longer screen side, so it is the same in portrait and
		// landscape. For a 1080x1920 screen the fetcher gets 960.
		int jzwidth = dm.heightPixels > dm.widthPixels ? dm.heightPixels
				: dm.widthPixels;
		jzwidth = jzwidth / 2;
		ImageFetcher fetcher = new ImageFetcher(this, jzwidth);
		fetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		fetcher.setImageFadeIn(false);
		jzAdapter = new JZAdapter(data, this, loadtype, tagString,fetcher);
		mlistview.setAdapter(jzAdapter);
		mlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True whenever the last row, footer included, is on screen. This fires on every
				// scroll event there, so repeated calls are stopped by loadover and by the
				// isloading guard in LoadCase.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					loadnextpage();
				}
			}
		});
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// positions are shifted by the pull-to-refresh header; ignore header and footer rows
				if (position - 1 < 0 || position - 1 >= data.size()) {
					return;
				}
				// The bundle passes the row's fields to ShowCaseActivity. "type" carries the isnew
				// value, and the second puts for isnew, vrid, style and number store the same
				// values again.
				Bundle bundle = new Bundle();
				SpacePartJZ dz=data.get(position-1);
				String vid=dz.getVrid();
				String isnew = dz.getIsnew();
				bundle.putString("isnew", data.get(position-1).getIsnew());
				bundle.putString("vrid", vid);
				String s="http://pics.example/pic/vr/iphonepic_"+dz.getVrid()+".png";
				String mtitle = dz.getTitle();
				String fengge = dz.getStyle_name();
				String number = dz.getProductnum();
				String caseurl = dz.getVrid();
				String view = dz.getVrid();
				String share = dz.getVrid() + dz.getTitle();
				bundle.putString("isnew", isnew);
				bundle.putString("vrid", vid);
				bundle.putString("title", mtitle);
				bundle.putString("style", fengge);
				bundle.putString("number", number);
				bundle.putString("type",isnew);
				bundle.putString("cname", dz.getTitle());
				bundle.putString("style", dz.getStyle_name());
				bundle.putString("number", dz.getProductnum());
				ScreenSwitch.switchActivity(SpaceCaseActivity.this,
						ShowCaseActivity.class, bundle);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stylelayout:
			createPopwindow(LoadConfigApi.STYLE);
			break;
		case R.id.houselayout:
			// The second filter button means house type for types 1 and 3 and part for type 2. Any
			// other type opens nothing.
			if (loadtype == 1 || loadtype == 3)
				createPopwindow(LoadConfigApi.HOUSE_TYPE);
			if (loadtype == 2)
				createPopwindow(LoadConfigApi.PART);
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// Flips hot_new together with the label and background, then reloads so the list
			// restarts in the new order.
			if (hot_new == 0) {
				hot_new = 1;
				new_hotbtn.setBackgroundResource(R.drawable.hott);
				new_hotbtn.setText("最热");
				reload();
			} else {
				new_hotbtn.setBackgroundResource(R.drawable.newdd);
				new_hotbtn.setText("最新");
				hot_new = 0;
				reload();
			}
			break;
		}
	}

	/**
	 * Tag 1 restarts from the first page and tag 2 appends the next one. The page is reset before
	 * the isloading check, and lastpage keeps the old value so a failed refresh can restore it.
	 * Only one request runs at a time; reload clears isloading so its own request gets through.
	 */
	public void LoadCase(final int tag) {
		final int lastpage=page;
		if (tag == 1) {
			page = 0;
		}
		if(isloading){
			return;
		}
		isloading=true;
		// Each request gets a new number. A callback whose number differs from loadno belongs to a
		// superseded request and does nothing.
		final int no=++loadno;
		To8toParameters parameters = new To8toParameters();
		parameters.addParam("requestype", "get");
		// page is incremented before sending, so page_no is the new page: page 0 sends 1, and page
		// 1 sends 2.
		parameters.addParam("page_no", (page += 1)+"");
		parameters.addParam("per_page", page_size+"");
		parameters.addParam("style_id", styleid);
		parameters.addParam("type_id", housetypeid);
		parameters.addParam("order_by", hot_new+"");
		parameters.addParam("url",Confing.getcaselist);
		parameters.addParam("from", "0");
		parameters.addParam("zone_id", "5");
		new To8toRequestInterfaceImp().dorequest(parameters, new To8toResponseListener() {
			
			@Override
			public void onException(Exception e, String tag) {
				if(no!=loadno){
					return;
				}
				// Undoes the increment, so a failed next-page load asks for the same page next
				// time. For a refresh (tag "1"), page goes back to its value from before the
				// reset.
				if(page!=0){
					page=page-1;
				}
				if(tag.equals("1")){
					page=lastpage;
				}
				isloading=false;
			}
			
			@Override
			public void onComplete(JSONObject json, String tag) {
				if(no!=loadno){
					return;
				}
				isloading=false;
				// A refresh replaces the list, and the pull-to-refresh animation stops only once
				// its response arrives.
				if (tag.equals("1")) {
					data.clear();
					pulltorefresh.onRefreshComplete();
				}
				// For type 3 the response is accepted but no items are added.
				if (loadtype == 1 || loadtype == 2) {
					List<SpacePartJZ> dt = JsonParserUtils.getInstance()
							.ParseSpacePartJZ(json);
					for (SpacePartJZ wj : dt) {
						// Each item records the house type id that was in force when it was
						// loaded.
						wj.setHxid(housetypeid);
					}

					data.addAll(dt);
					jzAdapter.notifyDataSetChanged();
					// A page shorter than page_size (25) is taken as the last one. For example, 12
					// items stops further loads, while exactly 25 still allows one more request.
					if (dt.size() < page_size) {
						foottitle.setText("没有更多了");
						loadover = true;
					}

				}
			}
		}, this, tag+"");
	}

	/**
	 * Builds a 120x220 dp drop-down list below the style button or the second filter button.
	 * Picking an entry stores its id, updates the label, dismisses the popup and reloads.
	 * Focusable plus outside-touchable with a background drawable lets a touch outside close the
	 * popup.
	 */
	public void createPopwindow(final int type) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.filter_powpwindow, null);
		ListView listview = (ListView) v.findViewById(R.id.poplist);
		poptwindow = new PopupWindow(v,
				ToolUtil.dip2px(SpaceCaseActivity.this, 120),
				ToolUtil.dip2px(SpaceCaseActivity.this, 220), false);
		poptwindow.setFocusable(true);
		poptwindow.setOutsideTouchable(true);
		poptwindow.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
				.decodeResource(getResources(), R.drawable.popbg)));
		poptwindow.update();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (type == LoadConfigApi.STYLE) {
					styleid = styleFilters.get(position).getId();
					reload();
					poptwindow.dismiss();
					stylename.setText(styleFilters.get(position).getName());
				} else {
					if (type == LoadConfigApi.PART) {
						partid = rightFilters.get(position).getId();
					}
					if (type == LoadConfigApi.HOUSE_TYPE) {
						housetypeid = rightFilters.get(position).getId();
					}
					housetypename.setText(rightFilters.get(position).getName());
					reload();
					poptwindow.dismiss();
				}
			}
		});
		if (type == LoadConfigApi.STYLE) {
			filterAdapter = new FilterPopAdapter(this, styleFilters);
			listview.setAdapter(filterAdapter);
			// The style list is filled once from the resource array, with each entry's index as
			// its id.
			if (styleFilters.size() == 0) {
				String[] styls = getResources().getStringArray(
						R.array.style_filter_array);
				for (int i = 0; i < styls.length; i++) {
					Filter filter = new Filter(styls[i], i + "");
					styleFilters.add(filter);
				}
				filterAdapter.notifyDataSetChanged();
			}
			// The y offset puts the popup at the button's bottom edge. Because of Gravity.TOP, x
			// is measured from the screen centre: -(w/2) + 2 dp, so with w = 200 px that is -100
			// px plus 2 dp.
			int[] location = new int[2];
			stylelayout.getLocationOnScreen(location);
			int h = stylelayout.getHeight();
			int w = stylelayout.getWidth();
			poptwindow.setAnimationStyle(R.style.DropDownDown);
			poptwindow.showAtLocation(stylelayout, Gravity.TOP, -(w / 2)
					+ ToolUtil.dip2px(getApplicationContext(), 2), location[1]
					+ h);
		} else {
			// rightFilters serves both the part and the house type popups and is reused once
			// filled. The loadtype decides which kind it holds.
			filterAdapter = new FilterPopAdapter(this, rightFilters);
			listview.setAdapter(filterAdapter);
			// Part entries come from LoadConfigApi asynchronously. The callback replaces the list
			// contents and refreshes the current filterAdapter, which may already be on screen.
			if (rightFilters.size() == 0 && type == LoadConfigApi.PART) {
				LoadConfigApi capi = new LoadConfigApi();
				capi.setCallback(new LoadCallback() {
					@Override
					public void callback(List<Filter> alldatas, int ftype) {
						rightFilters.clear();
						rightFilters.addAll(alldatas);
						filterAdapter.notifyDataSetChanged();
					}
				});
				capi.load(type, this);
			} else if (rightFilters.size() == 0) {
				String[] styls = getResources().getStringArray(
						R.array.filter_huxing);
				for (int i = 0; i < styls.length; i++) {
					Filter filter = new Filter(styls[i], i + "");
					rightFilters.add(filter);
				}
				filterAdapter.notifyDataSetChanged();
			}
			int[] location = new int[2];
			housetypelayout.getLocationOnScreen(location);
			int h = housetypelayout.getHeight();
			int w = housetypelayout.getWidth();
			poptwindow.setAnimationStyle(R.style.DropDownDown);
			// This popup sits w/2 to the right of the centre, below the button.
			poptwindow.showAtLocation(housetypelayout, Gravity.TOP, w / 2,
					location[1] + h);
		}
	}

	@SuppressLint("NewApi")
	public void reload() {
		loadover = false;
		isloading=false;
		mlistview.scrollTo(0, 0);
		pulltorefresh.setRefreshing(false);
		mlistview.setSelection(0);
		foottitle.setText("正在加载更多");
		LoadCase(1);
	}

	public void loadnextpage() {
		// Asks for the next page only while the last response held a full page.
		if (!loadover) {
			LoadCase(2);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session reporting, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		reload();
	}
}
