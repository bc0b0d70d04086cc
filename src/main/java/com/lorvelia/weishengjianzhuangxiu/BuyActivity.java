/*
 * Shows a product's image and description and the shops that sell it. onCreate sets up the title
 * bar and an ImageFetcher with a cache, then loads the image from the productimg extra. It binds
 * BuyshopAdapter to the shops list and calls loadproduct. loadproduct sends a GET request with the
 * productid and isold extras. On the main thread the JSON reply is parsed into a ProductDetaile;
 * its name and info fill proinfo, and its shops are appended to the same list the adapter reads.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.adapter.BuyshopAdapter;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.ProductDetaile;
import com.lorvelia.weishengjianzhuangxiu.bean.ProductShop;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.MyToast;
import com.lorvelia.weishengjianzhuangxiu.utile.ScreenSwitch;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BuyActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The same list object is handed to BuyshopAdapter, so appending here and then calling
	 * notifyDataSetChanged is how new shops reach the screen.
	 */
	private List<ProductShop> shops = new ArrayList<ProductShop>();
	private BuyshopAdapter adapter;
	private TextView proinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyactivity);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText("购买");
		proinfo = (TextView) findViewById(R.id.proinfo);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, Utils.dirname);
		cacheParams.setMemCacheSizePercent(0.125f);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Target size is half the longer screen side; for example, 1920x1080 gives 1920 / 2 = 960.
		int longest = (dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels) / 2;
		ImageFetcher imageFetcher = new ImageFetcher(this, longest);
		imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		imageFetcher.setImageFadeIn(false);
		imageFetcher.loadImage(getIntent().getStringExtra("productimg"), (ImageView) findViewById(R.id.proidimg));
		// The adapter starts on the empty list and is filled only when loadproduct's reply
		// arrives.
		adapter = new BuyshopAdapter(shops, this);
		((ListView) findViewById(R.id.shoplist)).setAdapter(adapter);
		loadproduct();
	}

	public void loadproduct() {
		To8toParameters params = new To8toParameters();
		params.addParam("url", "http://www.lorvelia.com/mobileapp/xnjz/index.php?controller=product&action=detail");
		params.addParam("requestype", "get");
		params.addParam("id", getIntent().getStringExtra("productid"));
		// isold is sent as "1" or "0" and defaults to "0" when the extra is absent.
		params.addParam("isold", getIntent().getBooleanExtra("isold", false) ? "1" : "0");
		new To8toRequestInterfaceImp().dorequest(params, new To8toResponseListener() {

			@Override
			public void onException(Exception e, String tag) {
				// Any failure shows one toast with the wlts string, whether it is a network error,
				// a non-2xx status or a body that is not JSON.
				new MyToast(BuyActivity.this, getResources().getString(R.string.wlts));
			}

			@Override
			public void onComplete(JSONObject json, String tag) {
				ProductDetaile pd = JsonParserUtils.getInstance().ParseProductDetaile(json);
				// A null parse result leaves the screen unchanged; calling loadproduct again
				// appends the shops a second time instead of replacing them.
				if (pd != null) {
					proinfo.setText(pd.getProname() + "\n" + pd.getInfo());
					shops.addAll(pd.getShops());
					adapter.notifyDataSetChanged();
				}
			}
		}, this, "");
	}

	@Override
	public void onClick(View v) {
		ScreenSwitch.finish(this);
	}

	@Override
	public void onBackPressed() {
		ScreenSwitch.finish(this);
	}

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
