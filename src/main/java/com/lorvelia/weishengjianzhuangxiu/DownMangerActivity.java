/*
 * Shows download records from the local database in two tabbed lists: rows whose isDown is "0" go
 * to the in-progress list and rows whose isDown is "1" go to the finished list. init builds the
 * views, image fetcher, adapters and the radio-to-tab switching, then addData reads the
 * downloadcenter table and refills both lists, which the adapters hold by reference. A long press
 * on an in-progress row opens a dialog whose choice sends an "onClick" broadcast with type 3 and
 * the row's SingleString. Finished rows get AnliecasesOnItemListener and ItemLongClickListener,
 * and the latter is given handler, which removes one finished row on message 0 and clears the list
 * on message 1.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.adapter.DownMangerAdapter;
import com.lorvelia.weishengjianzhuangxiu.adapter.DownMangerFinshAdapter;
import com.lorvelia.weishengjianzhuangxiu.bean.DownloadCenter;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.db.Database;
import com.lorvelia.weishengjianzhuangxiu.utile.ScreenSwitch;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表
 * 
 */
public class DownMangerActivity extends FragmentActivity implements
		View.OnClickListener {
	private ListView downling_lv;
	private ListView downover_lv;
	/**
	 * Shared with DownMangerAdapter; addData clears and refills it in place.
	 */
	private List<DownloadCenter> loading_lists = new ArrayList<DownloadCenter>();
	/**
	 * Shared with DownMangerFinshAdapter and changed by handler as well as by addData.
	 */
	private List<DownloadCenter> loadovew_lists = new ArrayList<DownloadCenter>();
	private DownMangerAdapter downloadingAdapter;
	private DownMangerFinshAdapter downloadoverAdapter;
	private Button btn_right;
	private Database database;
	private ImageFetcher imageFetcher;
	private ImageView btn_left;
	private TextView top_title;

	private TabHost tabHost;
	/**
	 * Static, so other code can reach it; each init call assigns it again.
	 */
	public static RadioGroup radioGroup;

	/**
	 * Tags that link each radio button to its tab content layout.
	 */
	public static final String TAB_ONE = "ont";
	public static final String TAB_TWO = "two";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downmangeractivity);
		database = new Database(this);
		init();
		// Must run after init, because it notifies the adapters that init creates.
		addData();

	}

	private void init() {
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(View.GONE);
		top_title = (TextView) findViewById(R.id.title_tv);
		downling_lv = (ListView) findViewById(R.id.downling_lv);
		downover_lv = (ListView) findViewById(R.id.downover_lv);
		// 初始化 图片加载图控件
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, Utils.dirname);
		cacheParams.setMemCacheSizePercent(0.125f);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Despite its name, this is the longer screen side: 720x1280 gives 1280, so the fetcher is
		// sized 640.
		int screenWidth = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels
				: metrics.widthPixels;
		imageFetcher = new ImageFetcher(this, screenWidth / 2);
		imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		imageFetcher.setImageFadeIn(false);

		/** 加载listview 数据 */

		downloadingAdapter = new DownMangerAdapter(loading_lists, this,
				imageFetcher);
		downloadoverAdapter = new DownMangerFinshAdapter(loadovew_lists, this,
				imageFetcher);
		downling_lv.setAdapter(downloadingAdapter);
		downover_lv.setAdapter(downloadoverAdapter);
		downover_lv.setOnItemClickListener(new AnliecasesOnItemListener(this));
		downover_lv.setOnItemLongClickListener(new ItemLongClickListener(this,
				handler));
		downling_lv.setOnItemLongClickListener(new DelectLongClickListener());
		top_title.setText("下载中心");

		tabHost = (TabHost) findViewById(R.id.tabs);
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec(TAB_ONE).setIndicator("tab1").setContent(R.id.content_layout1));
        tabHost.addTab(tabHost.newTabSpec(TAB_TWO).setIndicator("tab2").setContent(R.id.content_layout2));
        
        radioGroup = (RadioGroup) findViewById(R.id.mainscreen_radiogroup);

        // The radio buttons pick the tab by tag; other ids leave the current tab unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.radio_one:
                    tabHost.setCurrentTabByTag(TAB_ONE);
                    break;

                case R.id.radio_two:
                    tabHost.setCurrentTabByTag(TAB_TWO);
                    break;
                }
            }
        });
	
	}

	public class DelectLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Held as final so the dialog callback can use the row after this method returns.
			final DownloadCenter downloadCenter =(DownloadCenter) parent.getItemAtPosition(position);
			AlertDialog.Builder builder=new AlertDialog.Builder(DownMangerActivity.this).setTitle("请选择").
			setItems(R.array.select_dialog_items, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Every dialog item sends the same broadcast, because which is never read.
					// setPackage limits delivery to this app's package.
					Intent intent = new Intent("onClick");
					intent.setPackage(getPackageName());
	                Bundle bundle = new Bundle();  
	                bundle.putInt("type", 3);
	                bundle.putString("SingleString", downloadCenter.getSingleString()); 
	                intent.putExtras(bundle); 
	                sendBroadcast(intent);
	                dialog.dismiss();
				}
			});
			AlertDialog dialog=builder.create();
			dialog.show();
			// Returns false, so the long press is not reported as consumed.
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			ScreenSwitch.finish(this);
			break;

		default:
			break;
		}

	}

	/**
	 * 添加数据，适配器
	 */
	public void addData() {

		// Cleared first so repeated calls do not duplicate rows.
		loading_lists.clear();
		loadovew_lists.clear();
		database.open();
		Cursor cursor = database.select("downloadcenter", null, null,
				null);
		while (cursor.moveToNext()) {
			DownloadCenter downloadCenter = new DownloadCenter(
					cursor.getString(cursor.getColumnIndex("headurl")),
					cursor.getString(cursor.getColumnIndex("title")),
					cursor.getString(cursor.getColumnIndex("fengge")),
					cursor.getString(cursor.getColumnIndex("number")),
					cursor.getString(cursor.getColumnIndex("type")),
					cursor.getString(cursor.getColumnIndex("isDown")),
					cursor.getString(cursor.getColumnIndex("kid")),
					cursor.getString(cursor.getColumnIndex("subcases")),
					cursor.getInt(cursor.getColumnIndex("Max")),
					cursor.getInt(cursor.getColumnIndex("Progress")),
					cursor.getString(cursor.getColumnIndex("SingleString")),
					cursor.getString(cursor.getColumnIndex("isnew")));
			// A row whose isDown is matched by neither test is left out of both lists.
			if ("0".endsWith(downloadCenter.getIsDown())) {
				loading_lists.add(downloadCenter);
			} else if ("1".equals(downloadCenter.getIsDown())) {
				loadovew_lists.add(downloadCenter);
			}
		}
		// The cursor and database are closed before both adapters refresh from the finished lists.
		cursor.close();
		database.close();
		downloadingAdapter.notifyDataSetChanged();
		downloadoverAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Unregisters the in-progress adapter's receiver each time the screen stops.
			unregisterReceiver(downloadingAdapter.getDownLoadReceiver());
		} catch (IllegalArgumentException e) {
			// 广播接收器未注册时忽略
		}

	}

	@Override
	public void onBackPressed() {
		ScreenSwitch.finish(this);
		super.onBackPressed();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// List.remove(Object) drops the first element that equals the record sent in
				// msg.obj.
				DownloadCenter downloadCenter = (DownloadCenter) msg.obj;
				loadovew_lists.remove(downloadCenter);
				downloadoverAdapter.notifyDataSetChanged();
				break;
			case 1:
				// Clears every finished row; control then reaches default, which only breaks.
				loadovew_lists.clear();
				downloadoverAdapter.notifyDataSetChanged();
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}
