/*
 * Hosts the app's bottom navigation: a TabHost with three embedded activities, switched by four
 * custom tab layouts, one of which opens a popup menu of web pages instead of a tab. On creation
 * it requests a fresh config from the server, makes the cache folder and loads the stored config
 * file, with the bundled asset as fallback, into JsonParserUtils before building the tabs. It also
 * records the screen size in Confing's static fields, starts MyDownService, reports resume and
 * pause to the analytics agent, and turns Back into a press-twice-to-exit gesture.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelia.weishengjianzhuangxiu.adapter.ServiceAdapter;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.download.MyDownService;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

@SuppressWarnings("deprecation") public class MainActivity extends TabActivity implements View.OnClickListener{
	private TabHost mHost = null;
	/**
	 * Tags double as indicator text; onClick selects tabs by these same strings, so a change here
	 * must match both places.
	 */
	private String TAG_TUKU = "tuku";
	private String TAG_SHOUCANG = "shoucang";
	private String TAG_MORE = "more";
	private String CATEGORY = "categroy";
	private String TYG = "zhuanti";

	private ImageView tukuimg, usercenterimg, usercenterygimg, tiyanguanimg,
			tiyanguanygimg, tukuygimg, zxserviceimg, zxserviceygimg;
	private LinearLayout tukulayout, zxservicelayout, usercenter, tiyanguan;
	private TextView tiyanguanTextView, tukuTextview, zxserviceTextivew,
			usercenterTextView;
	/**
	 * Replaced by a new PopupWindow each time the service tab is pressed.
	 */
	private PopupWindow poptwindow;
	/**
	 * Time of the last Back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime;

	public static int fromnotifictionindex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		System.setProperty("http.agent", "To8to_Android_ketingzhuangxiu_v1.0");
		// The server response, if any, goes to ToolUtil.updateConfigfile; initconfig below reads
		// whatever to8toconfig.txt holds at that moment.
		loadgonfig();
		// Ensures the cache directory exists and holds an empty .nomedia file, which tells
		// Android's media scanner not to index its images; an existing directory gets the marker
		// only if it lacks one.
		File file = new File(Confing.to8to_cach);
		if (!file.exists()) {
			file.mkdir();
			try {
				new File(file, ".nomedia").createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			File f = new File(file, ".nomedia");
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		initconfig();
		tukuimg = (ImageView) findViewById(R.id.tuku);
		tukuygimg = (ImageView) findViewById(R.id.tkyg);

		usercenterimg = (ImageView) findViewById(R.id.usercenter);
		usercenterygimg = (ImageView) findViewById(R.id.usctyg);
		
		tiyanguanimg = (ImageView) findViewById(R.id.tygimg);
		tiyanguanygimg = (ImageView) findViewById(R.id.tygyg);

		zxserviceimg = (ImageView) findViewById(R.id.zxservice);
		zxserviceygimg = (ImageView) findViewById(R.id.fwyg);

		// Screen size in pixels, kept in Confing's static fields; getHeight and getWidth are
		// deprecated, hence the class-level suppression.
		Display d = getWindowManager().getDefaultDisplay();
		Confing.screenheight = d.getHeight();
		Confing.screenwith = d.getWidth();

		tukulayout = (LinearLayout) findViewById(R.id.tuku_layout);
		zxservicelayout = (LinearLayout) findViewById(R.id.zxservice_layout);
		usercenter = (LinearLayout) findViewById(R.id.usercenter_layout);
		tiyanguan = (LinearLayout) findViewById(R.id.tyg_layout);

		tukulayout.setClickable(true);
		zxservicelayout.setClickable(true);
		tiyanguan.setClickable(true);
		usercenter.setClickable(true);

		tiyanguan.setOnClickListener(this);
		usercenter.setOnClickListener(this);
		tukulayout.setOnClickListener(this);
		zxservicelayout.setOnClickListener(this);
		// Only three tabs exist; the service layout has no tab and opens a popup instead.
		mHost = getTabHost();
		mHost.addTab(mHost
				.newTabSpec(TAG_TUKU)
				.setIndicator(TAG_TUKU)
				.setContent(new Intent(this, WallterPicActivity.class)));

		mHost.addTab(mHost
				.newTabSpec(TYG)
				.setIndicator(TYG)
				.setContent(new Intent(this, SpaceCaseActivity.class)));

		mHost.addTab(mHost.newTabSpec(TAG_MORE).setIndicator(TAG_MORE)
				.setContent(new Intent(this, MeCentreActivity.class)));

		ToolUtil.update(this);

		tiyanguanTextView = (TextView) findViewById(R.id.tygtv);
		tukuTextview = (TextView) findViewById(R.id.tukutv);
		zxserviceTextivew = (TextView) findViewById(R.id.zxfwtv);
		usercenterTextView = (TextView) findViewById(R.id.usercentertv);
		mHost.setCurrentTabByTag(TYG);
		// Replaces the agent set at the start of onCreate, so HTTP requests made after this point
		// send the second value.
		System.setProperty("http.agent", "To8to_ketingzhuangxiu_android_1.0");
		startservice();
	}

	/**
	 * Reads to8toconfig.txt from app private storage, or from assets when no private copy exists,
	 * and passes the text to JsonParserUtils.getCongig. A missing private file is only logged; if
	 * the asset also fails, input stays null and is handed on as is.
	 */
	public void initconfig() {
		try {
			InputStream input = null;
			try {
				input = To8toApplication.getInstance().openFileInput(
						"to8toconfig.txt");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			if (input == null) {
				try {
					input = getResources().getAssets().open(
							"to8toconfig.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String json = new ToolUtil().getStringByInpuStream(input);
			new JsonParserUtils().getCongig(json);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch highlights the pressed tab's icon and label and resets the other three; the
		// service branch opens the popup rather than switching tabs, so the activity shown behind
		// it stays as it was.
		if (v.getId() == R.id.zxservice_layout) {
			zxserviceimg.setImageResource(R.drawable.servicepressdp);
			tukuimg.setImageResource(R.drawable.tukunormalp);
			tiyanguanimg.setImageResource(R.drawable.sanweinormal);
			usercenterimg.setImageResource(R.drawable.mycenternormal);
			zxserviceTextivew
					.setTextColor(getResources().getColor(R.color.tabpress));
			tukuTextview.setTextColor(getResources().getColor(
					R.color.nava_botom_gray));
			tiyanguanTextView.setTextColor(getResources().getColor(
					R.color.nava_botom_gray));
			usercenterTextView.setTextColor(getResources().getColor(
					R.color.nava_botom_gray));
			createPopwindow();
		} else if (v.getId() == R.id.tuku_layout) {
			tukuimg.setImageResource(R.drawable.tukupressdp);
			zxserviceimg.setImageResource(R.drawable.servicenormalp);
			tiyanguanimg.setImageResource(R.drawable.sanweinormal);
			usercenterimg.setImageResource(R.drawable.mycenternormal);
			tukuTextview.setTextColor(getResources()
					.getColor(R.color.tabpress));
			zxserviceTextivew.setTextColor(getResources().getColor(
					R.color.nava_botom_gray));
			tiyanguanTextView.setTextColor(getResources().getColor(
					R.color.nava_botom_gray));
			usercenterTextView.setTextColor(getResources().getColor(
					R.color.nava_botom_gray));
			mHost.setCurrentTabByTag(TAG_TUKU);
		} else if (v.getId() == R.id.tyg_layout) {
			tiyanguanimg.setImageResource(R.drawable.sanweipressd);
			tukuimg.setImageResource(R.drawable.tukunormalp);
			zxserviceimg.setImageResource(R.drawable.servicenormalp);
			usercenterimg.setImageResource(R.drawable.mycenternormal);
			tiyanguanTextView.setTextColor(getResources().getColor(
					R.color.tabpress));
			zxserviceTextivew.setTextColor(getResources().getColor(
					R.color.nava_botom_gray));
			tukuTextview.setTextColor(getResources().getColor(
					R.color.nava_botom_gray));
			usercenterTextView.setTextColor(getResources().getColor(
					R.color.nava_botom_gray));
			mHost.setCurrentTabByTag(TYG);
		} else if (v.getId() == R.id.usercenter_layout) {
			usercenterimg.setImageResource(R.drawable.mycenterpressd);
			tukuimg.setImageResource(R.drawable.tukunormalp);
			tiyanguanimg.setImageResource(R.drawable.sanweinormal);
			zxserviceimg.setImageResource(R.drawable.servicenormalp);
			usercenterTextView.setTextColor(getResources().getColor(
					R.color.tabpress));
			zxserviceTextivew.setTextColor(getResources().getColor(
					R.color.nava_botom_gray));
			tukuTextview.setTextColor(getResources().getColor(
					R.color.nava_botom_gray));
			tiyanguanTextView.setTextColor(getResources().getColor(
					R.color.nava_botom_gray));
			mHost.setCurrentTabByTag(TAG_MORE);
		}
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

	public void loadgonfig(){
		To8toParameters paramater = new To8toParameters();
		paramater.addParam("url", "http://www.decor-host.example/mobileapp/zxhelper.php?action=getconfig");
		paramater.addParam("requestype", "get");
		To8toRequestInterfaceImp toRequestInterfaceImp = new To8toRequestInterfaceImp();
		toRequestInterfaceImp.dorequest(paramater, new To8toResponseListener() {
			@Override
			public void onException(Exception ex, String tag) {

			}

			@Override
			public void onComplete(JSONObject json, String tag) {
				// Only a non-null response is passed on; onException does nothing, so a failed
				// request leaves the stored config unchanged.
				if (json!=null && !"".equals(json)) {
					new ToolUtil().updateConfigfile(json.toString());
				}
			}
		},getApplicationContext(), "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean r = false;
		// Acts on key down only, so the up event of the same press goes through the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: presses at t and t+1500 ms. The first shows the hint, since its gap from 0
			// or an old time exceeds 2000, and stores t; the second sees 1500 ≤ 2000 and ends the
			// process. A press more than 2000 ms later just shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast t = Toast.makeText(this, "再按一次退出",
						2000);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				exitTime = System.currentTimeMillis();
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				finish();
			}
			// Both Back branches report the event handled, so the default Back behaviour never
			// runs.
			r = true;
		} else {
			r = super.dispatchKeyEvent(event);
		}
		return r;
	}

	/**
	 * Runs on every onCreate; starting an already running service only delivers another start
	 * command.
	 */
	public void startservice() {
		Intent intents = new Intent(MainActivity.this, MyDownService.class);
		startService(intents);
	}

	public void createPopwindow() {
		View v = LayoutInflater.from(this).inflate(R.layout.service_powpwindow, null);
		ListView listview = (ListView) v.findViewById(R.id.poplist);
		// Sized 160 by 220 dp converted to pixels; the same 160 dp width is used for centring
		// below.
		poptwindow = new PopupWindow(v, ToolUtil.dip2px(this, 160),
				ToolUtil.dip2px(this, 220), false);
		// Focusable and outside-touchable with a background drawable, so a tap outside or Back
		// dismisses the popup.
		poptwindow.setFocusable(true);
		poptwindow.setOutsideTouchable(true);
		poptwindow.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
				.decodeResource(getResources(), R.drawable.bg_1009)));
		poptwindow.update();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long arg3) {
				// Positions 0 to 5 each set a title and a url extra; any other position starts the
				// web activity with neither. Positions 1 to 3 share one url and differ only in
				// title.
				Intent intent =  new Intent(MainActivity.this,PublicSendWebActivity.class);
				if (position == 0 ) {
					intent.putExtra("title", "装修宝介绍");
					intent.putExtra("url", "http://m.decor-host.example/company/zxb.php");
				}
				if (position == 1) {
					intent.putExtra("title", "申请免费设计");
					intent.putExtra("url", "http://www.decor-host.example/mobileapp/freeapply.php?sourceid=29&s_sourceid=2");
				}
				if (position == 2) {
					intent.putExtra("title", "申请免费验房");
					intent.putExtra("url", "http://www.decor-host.example/mobileapp/freeapply.php?sourceid=29&s_sourceid=2");
				}
				if (position ==3) {
					intent.putExtra("title", "申请免费监理");
					intent.putExtra("url", "http://www.decor-host.example/mobileapp/freeapply.php?sourceid=29&s_sourceid=2");
				}
				if (position ==4) {
					intent.putExtra("title", "了解土巴兔");
					intent.putExtra("url", "http://wap.koudaitong.com/v2/showcase/feature?alias=1ettp4eit");
				}
				if (position ==5) {
					intent.putExtra("title", "土巴兔");
					intent.putExtra("url", "http://m.decor-host.example");
				}
				startActivity(intent);
			}
		});
		// Item labels come from the service string array; their order must match the position
		// checks above.
		String[] strings = getResources().getStringArray(R.array.service);
		ServiceAdapter serviceAdapter = new ServiceAdapter(this,strings);
		listview.setAdapter(serviceAdapter);
		int location[] = new int[2];
		zxservicelayout.getLocationOnScreen(location);
		int w = zxservicelayout.getWidth();
		// centre the popup horizontally over the service tab
		int x = (w - ToolUtil.dip2px(this, 160)) / 2;
		// Example: a 480 px wide tab and a 160 dp popup at density 2 (320 px) give x = (480 - 320)
		// / 2 = 80, so the popup drops 80 px right of the tab's left edge; a tab narrower than the
		// popup gives a negative x.
		poptwindow.showAsDropDown(zxservicelayout,x,0);
	}

}
