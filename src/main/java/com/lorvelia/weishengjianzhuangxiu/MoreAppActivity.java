/*
 * Lists recommended apps fetched from the server and opens a tapped app's link. init builds the
 * image fetcher and the adapter over the moreApps list, then AakTaskload requests the list; its
 * reply is appended to that same list, so notifying the adapter redraws the rows. The left title
 * button and the back key both close the screen through ScreenSwitch.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.adapter.MoreAppAdapter;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.MoreApp;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.MyToast;
import com.lorvelia.weishengjianzhuangxiu.utile.ScreenSwitch;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoreAppActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ListView listview;
	/**
	 * Filled in place by AakTaskload and indexed by position in onItemClick.
	 */
	private List<MoreApp> moreApps = new ArrayList<MoreApp>();
	private MoreAppAdapter adapter; 
	private TextView title_tv;
	private ImageView btn_left;
	private Button btn_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreappactivity);
		init();
	}

	private void init() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(MoreAppActivity.this, Utils.dirname);
		cacheParams.setMemCacheSizePercent(0.125f); 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Images are sized to half the longer screen side, for example 960 on a 1080x1920 screen.
		int wid=dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels;
		int rwid=wid/2;
		ImageFetcher mImageFetcher = new ImageFetcher(MoreAppActivity.this, rwid);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		adapter = new MoreAppAdapter(MoreAppActivity.this, moreApps, mImageFetcher);
		listview = (ListView) findViewById(R.id.listview);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		title_tv = (TextView) findViewById(R.id.title_tv);
		btn_left.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		btn_right.setVisibility(View.GONE);
		title_tv.setText("应用推荐");
		listview.setAdapter(adapter);
		// The request starts after the adapter is attached, so the reply only has to add rows.
		AakTaskload(0);
	}

	@Override
	public void onClick(View v) {
		// Only btn_left uses this listener, so any click closes the screen.
		ScreenSwitch.finish(MoreAppActivity.this);
	}
	
	public void AakTaskload(int tag) {

		To8toParameters parameters = new To8toParameters();
		parameters.addParam("requestype", "get");
		parameters.addParam("url", "http://www.homeapp.example/mobileapp/zxhelper.php?action=getrecommendapp");
		parameters.addParam("type", "1");
		To8toRequestInterfaceImp rf = new To8toRequestInterfaceImp();
		rf.dorequest(parameters, new To8toResponseListener() {
			@Override
			public void onException(Exception e, String tag) {
				// On any failure a network notice is shown and the list stays as it was.
				new MyToast(MoreAppActivity.this,
						getResources().getString(R.string.wlts));
			}

			@Override
			public void onComplete(JSONObject json, String tag) {
				JsonParserUtils jpu = JsonParserUtils.getInstance();
				// The local list shadows the field, hence the qualified
				// MoreAppActivity.this.moreApps; each reply is appended rather than replacing
				// earlier rows.
				List<MoreApp> moreApps = jpu.parseMoreApp(json);
				MoreAppActivity.this.moreApps.addAll(moreApps);
				adapter.notifyDataSetChanged();
			}

		}, MoreAppActivity.this, String.valueOf(tag));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intent = new Intent();        
        intent.setAction(Intent.ACTION_VIEW);    
        // pos indexes moreApps directly, matching the adapter rows, and the link opens in whatever
        // app handles ACTION_VIEW for it.
        Uri content_url = Uri.parse(moreApps.get(pos).getLink());   
        intent.setData(content_url);  
        startActivity(intent);
	}

	public void onBackPressed() {
		// Finishes through ScreenSwitch before the default back handling runs.
		ScreenSwitch.finish(MoreAppActivity.this);
		super.onBackPressed();
	}
}
