/*
 * Shows a full-screen, swipeable gallery of case photos taken from a list of photo sets held by
 * the application object. onCreate flattens every set into one list of pictures. Each picture's
 * title records its place in its set and the set's index in the shared list. The page listener
 * parses that index back out to drive the comment count, favourite state and the thumbnail URL
 * used for saving and sharing. Reaching the last page requests the next result page, appends its
 * sets to both lists and refreshes the adapter. A comment count returned by the comment screen is
 * stored on the set and handed back to the caller by back().
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.Pic;
import com.lorvelia.weishengjianzhuangxiu.bean.SerchFilter;
import com.lorvelia.weishengjianzhuangxiu.bean.Xiaoguotu;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.MyNumberKeyListener;
import com.lorvelia.weishengjianzhuangxiu.utile.MyToast;
import com.lorvelia.weishengjianzhuangxiu.utile.ShouCangutile;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the picture pager plus its top bar and bottom action bar; it handles clicks for
 * both bars and for the booking popup's buttons.
 */
public class BrowsBigpicFragmentPager extends FragmentActivity implements
		View.OnClickListener {
	private ImageView btn_back;
	private Button btn_save;
	private LinearLayout iv_shard;
	private LinearLayout iv_yuyue;
	private static TextView tv_message;
	private List<Pic> pics;
	MyAdapter mAdapter;
	ViewPager mPager;
	ImageView collectimg;
	/**
	 * Message code the handler reacts to; any other what value is ignored.
	 */
	private int GONE_VISIBLE = 1;
	private PopupWindow popu_shard;
	private RelativeLayout relativeLayout;
	private LinearLayout linearLayout;
	/**
	 * On a GONE_VISIBLE message, moves the top bar by setting its top margin to msg.arg1 pixels.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == GONE_VISIBLE) {
				RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
				layoutParams.topMargin = msg.arg1;
				relativeLayout.setLayoutParams(layoutParams);
				RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
			}
		};
	};
	/**
	 * Picture on the current page; save and share derive the file name from it, so it must be set
	 * before either runs.
	 */
	private Pic p;
	private String IMAGE_CACHE_DIR = Utils.dirname;
	private int index;
	private EditText et_phone;
	private PopupWindow popu_yuyue;
	SerchFilter sserchFilter;
	/**
	 * currentitemindex is the position in pics of the first picture of the set chosen by the
	 * "index" extra; indexofxiaoguotus is the position in xiaoguotus of the set shown now, parsed
	 * from the picture title.
	 */
	private int currentitemindex, indexofxiaoguotus;
	/**
	 * Last result page requested; loadpic increments it before the request and decrements it again
	 * on failure.
	 */
	private int page;
	private boolean isloading;
	private String j, s, o, z;
	private TextView shoucangTextView;
	private ProgressDialog pdlog;
	/**
	 * Stays null until the comment screen returns a count; back() only sets a result when it holds
	 * a value.
	 */
	private String commentcount;
	private TextView commentnumber;
	private ShouCangutile shouCangutile;
	/**
	 * When true, the comment label always shows the fixed word instead of a number.
	 */
	private boolean fromshoucang;
	private ImageFetcher mImageFetcher;
	/**
	 * Thumbnail URL of the current picture; also used to build the disk cache key when saving or
	 * sharing.
	 */
	private static String filename;
	/**
	 * Same list object the application holds, so sets appended by loadpic are visible through the
	 * application too.
	 */
	List<Xiaoguotu> xiaoguotus;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_bigpic);
		shoucangTextView = (TextView) findViewById(R.id.shoucangtext);
		commentnumber = (TextView) findViewById(R.id.commentnumber);
		shouCangutile = new ShouCangutile(BrowsBigpicFragmentPager.this);
		fromshoucang = getIntent().getBooleanExtra("fromshoucang", false);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.125f); // Set memory cache to 12.5%
													// of app memory

		DisplayMetrics metrics = new DisplayMetrics();
		// Images are requested at half the longer screen side, e.g. 1920x1080 gives 960 pixels.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenheight = metrics.heightPixels;
		int screenwidth = metrics.widthPixels;
		int longest = screenheight > screenwidth ? screenheight : screenwidth;
		int longs = longest / 2;

		mImageFetcher = new ImageFetcher(BrowsBigpicFragmentPager.this, longs);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		Intent intent = getIntent();

		// Must already be filled by the caller; addPics iterates it and the title parsing indexes
		// into it.
		xiaoguotus = To8toApplication.getInstance().xiaoguotus;

		collectimg = (ImageView) findViewById(R.id.collectimg);
		sserchFilter = (SerchFilter) intent.getSerializableExtra("serchfilter");

		// Position in xiaoguotus of the set to open with; page is the result page those sets came
		// from.
		index = intent.getIntExtra("index", 0);
		page = intent.getIntExtra("p", 0);
		pdlog = new ProgressDialog(this);
		pdlog.setMessage("加载中...");

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_save = (Button) findViewById(R.id.btn_save);
		iv_shard = (LinearLayout) findViewById(R.id.iv_shard);
		iv_yuyue = (LinearLayout) findViewById(R.id.iv_yuyue);
		tv_message = (TextView) findViewById(R.id.tv_message);
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		iv_shard.setOnClickListener(this);
		iv_yuyue.setOnClickListener(this);
		findViewById(R.id.iv_collect).setOnClickListener(this);

		relativeLayout = (RelativeLayout) findViewById(R.id.relative_top);
		linearLayout = (LinearLayout) findViewById(R.id.linear_buttom);

		LinearLayout xx = (LinearLayout) findViewById(R.id.xx);
		LinearLayout yy = (LinearLayout) findViewById(R.id.yy);

		LinearLayout cc = (LinearLayout) findViewById(R.id.cc);
		LinearLayout zz = (LinearLayout) findViewById(R.id.zz);

		// Alpha 125 of 255 leaves the bars roughly half transparent over the picture.
		xx.getBackground().setAlpha(125);
		yy.getBackground().setAlpha(125);
		zz.getBackground().setAlpha(125);
		cc.getBackground().setAlpha(125);
		relativeLayout.getBackground().setAlpha(125);

		tv_message.setText("");
		// pics must be filled before the adapter is built and before currentitemindex is read
		// below, since addPics sets both.
		pics = new ArrayList<Pic>();
		addPics();

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.getBackground().setAlpha(255);
		mAdapter = new MyAdapter(getSupportFragmentManager(), pics,
				mImageFetcher);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		// Each page change refreshes the title, comment label, thumbnail URL and favourite state
		// from the picture's title-encoded set index.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// On the last picture, load the next page unless disabled by the caller
				if (position == pics.size() - 1) {
					if (!getIntent().getBooleanExtra("iscollect", false)) {
						if (getIntent().getBooleanExtra("canloadnext", true))
						{
							loadpic();
							pdlog.show();
						}
					}
				}
				// Title "第2张/本套共5张3" splits on "/" to "本套共5张3", then on "张" to "3", which is the
				// set index; the label keeps text up to the last "张".
				p = pics.get(position);
				String title = p.getMtitle();
				String str = title.split("/")[1].split("张")[1];
				Log.i("osme", title + "");
				tv_message.setText(title.subSequence(0, title.lastIndexOf("张") + 1));
				indexofxiaoguotus = Integer.parseInt(str);
				if (p.getCommentnumber() == null || "".equals(p.getCommentnumber())) {
					if (fromshoucang)
					{
						commentnumber.setText("评论");
					}
					else
					{
						commentnumber.setText("0");
					}
				}
				else
				{
					if (fromshoucang) 
					{
						commentnumber.setText("评论");
					}
					else
					{
						commentnumber.setText(xiaoguotus.get(indexofxiaoguotus).getCommentnum());
					}
				}
				// Drops the first character and turns every "." into "_t.", e.g. "/a/b.jpg"
				// becomes "a/b_t.jpg".
				String imgfilename = p.getFilename();
				imgfilename = imgfilename.substring(1, imgfilename.length())
						.replace(".", "_t.");
				filename = "http://pic.decor-gallery.example/" + imgfilename;
				// 判断是否收藏
				boolean iscollect = shouCangutile.hascollecttuku(xiaoguotus.get(indexofxiaoguotus));
				// Favourite state is per set, so every picture of a collected set shows as
				// collected.
				if (iscollect) {
					collectimg.setImageResource(R.drawable.collected);
					shoucangTextView.setText("已收藏");
				} else {
					collectimg.setImageResource(R.drawable.picdetail_shoucangnormal);
					shoucangTextView.setText("收藏");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The lines after this set the labels for the starting page directly, with the same steps
		// as onPageSelected.
		mPager.setCurrentItem(currentitemindex);
		// Keeps two pages on each side of the current one alive.
		mPager.setOffscreenPageLimit(2);

		String title = pics.get(currentitemindex).getMtitle();
		String str = title.split("/")[1].split("张")[1];

		tv_message.setText(title.subSequence(0, title.lastIndexOf("张") + 1));
		indexofxiaoguotus = Integer.parseInt(str);
		p = pics.get(currentitemindex);
		String imgfilename = p.getFilename();
		imgfilename = imgfilename.substring(1, imgfilename.length()).replace(
				".", "_t.");
		filename = "http://pic.decor-gallery.example/" + imgfilename;
		// For the starting page the empty check uses the set's own comment count.
		if (xiaoguotus.get(indexofxiaoguotus).getCommentnum() == null || "".equals(xiaoguotus.get(indexofxiaoguotus).getCommentnum()))
		{
			
			if (fromshoucang) 
			{
				commentnumber.setText("评论");
			}
			else
			{
				commentnumber.setText("0");
			}
		}
		else
		{
			if (fromshoucang) 
			{
				commentnumber.setText("评论");
			}
			else
			{
				commentnumber.setText(xiaoguotus.get(indexofxiaoguotus).getCommentnum());
			}
		}
		// 判断是否收藏
		boolean iscollect = shouCangutile.hascollecttuku(xiaoguotus.get(indexofxiaoguotus));
		if (iscollect) {
			collectimg.setImageResource(R.drawable.collected);
			shoucangTextView.setText("已收藏");
		} else {
			collectimg.setImageResource(R.drawable.picdetail_shoucangnormal);
			shoucangTextView.setText("收藏");
		}
		// Opens the comment screen for the current set with request code 12. An empty or missing
		// count is sent as 0, any other value is parsed as an int.
		findViewById(R.id.iv_comment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BrowsBigpicFragmentPager.this, CommmentActivity.class);
						intent.putExtra("id", xiaoguotus.get(indexofxiaoguotus).getOldcid());
						intent.putExtra("type", "anli");
						intent.putExtra("position", indexofxiaoguotus);
						String commentnum = xiaoguotus.get(indexofxiaoguotus).getCommentnum();
						intent.putExtra("commentnumber", commentnum == null || "".equals(commentnum) ? 0 : Integer.parseInt(commentnum));
						startActivityForResult(intent, 12);
					}
				});
	}

	@Override
	protected void onActivityResult(int requesrCode, int resultCode, Intent data) {
		// Only a result from request 12 with result code 2 and an intent is used; & evaluates
		// every operand, which is harmless here because none dereferences data.
		if (requesrCode == 12 & data != null & resultCode == 2) {
			int intextra = data.getIntExtra("count", 0);
			// Kept as a string on the set and in commentcount so back() can return it to this
			// screen's caller.
			commentcount = intextra + "";
			xiaoguotus.get(indexofxiaoguotus).setCommentnum(commentcount);
			if (fromshoucang) 
			{
				commentnumber.setText("评论");
			}
			else
			{
				commentnumber.setText(commentcount);
			}
		}
		super.onActivityResult(requesrCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;

		case R.id.btn_save:
			// Saving happens only when external storage is mounted; otherwise the click does
			// nothing.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 本地缓存目录

				File folder2 = new File(Confing.to8to_cach); // 判断路径是否存在
				if (!folder2.exists()) {
					folder2.mkdir();
				}
				File folder = new File(Confing.savepic); // 判断路径是否存在
				if (!folder.exists()) {
					folder.mkdir();
				}

				// When no file by that name exists under the cache folder, the image fetcher's
				// disk-cache file for the thumbnail URL (hashed key plus ".0") is moved into the
				// save folder under the URL's last path segment, e.g. "a/b_t.jpg" saves as
				// "b_t.jpg".
				File file = new File(folder2, filename);
				if(!file.exists()) {
					String imgfilename = p.getFilename();
					imgfilename = imgfilename.substring(1, imgfilename.length()).replace(".", "_t.");
					String mfilename = imgfilename.substring(imgfilename.lastIndexOf("/") + 1, imgfilename.length());

					new ToolUtil()
							.movefile(
									Utils.getDiskCacheDir(this) + "/"
											+ ImageCache.hashKeyForDisk(filename) + ".0", Confing.savepic
											+ "/" + mfilename);
					// Also shows a toast; the scan is requested for the destination path whether
					// or not the move succeeded.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + Confing.savepic + "/" + mfilename)));// 加了这句扫描后就会出现相册
					new MyToast(BrowsBigpicFragmentPager.this, "已保存");
				}
				
			}
			break;
		case R.id.iv_collect:
			// Adds the current set to favourites and switches the label and icon to collected,
			// whatever the prior state.
			ShouCangutile shouCangutile = new ShouCangutile(
					BrowsBigpicFragmentPager.this);
			shouCangutile.add(xiaoguotus.get(indexofxiaoguotus));
			new MyToast(BrowsBigpicFragmentPager.this, "已收藏");
			shoucangTextView.setText("已收藏");
			collectimg.setImageResource(R.drawable.collected);
			break;
		case R.id.iv_shard:
			// Removes any share dialog still tagged "dialog" and puts the transaction on the back
			// stack before the new one is shown.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			String text = "#土巴兔装修图库#我在【装修图库】发现了这张案例图片，很喜欢，分享给大家。想看更多高清装修案例，推荐下载：http://app.weibo.com/detail/6M4Kgm";
			// Without a thumbnail URL there is no cache key for the local file, so sharing stops
			// with a toast.
			if (filename == null || filename.equals(""))
			{
				new MyToast(this, "图片未加载完成，请稍后再试");
				return;
			}
			String imgfilename = p.getFilename();
			imgfilename = imgfilename.substring(1, imgfilename.length()).replace(".", "_t.");
			MobclickAgent.onEvent(BrowsBigpicFragmentPager.this, "click_sharepic");
			
			// The dialog gets both the local cache file path and the remote thumbnail URL of the
			// same picture.
			String navurl = Utils.getDiskCacheDir(this) + "/" + ImageCache.hashKeyForDisk(filename) + ".0";
			String neturl = "http://pic.decor-gallery.example/"+ imgfilename;
				
			// Create and show the dialog.
			SNSSelectFragMentDialog pd = new SNSSelectFragMentDialog(text, text,
					navurl, neturl,"http://app.weibo.com/detail/6M4Kgm");
			pd.setFromtukupic(true);
			
			pd.setStyle(android.R.style.Theme_Light_NoTitleBar, 0);
			pd.show(ft, "dialog");

			break;
		case R.id.iv_yuyue:
			// Opens the booking page in the in-app web screen.
			Intent intent = new Intent(BrowsBigpicFragmentPager.this,
					PublicSendWebActivity.class);
			intent.putExtra(
					"url",
					"http://www.decor-gallery.example/mobileapp/freeapply.php?sourceid=29&s_sourceid=2");
			startActivity(intent);
			break;
		// Button from the booking popup: the phone number must pass the mobile-number check, then
		// it is posted with fixed type and source values.
		case R.id.btn_shenqing:
			if (ToolUtil.isMobileNO(et_phone.getText().toString())) {
				To8toParameters params = new To8toParameters();
				params.addParam("phone", et_phone.getText().toString());
				params.addParam("type", "2");
				params.addParam("sid", "72");
				params.addParam("url",
						"http://www.decor-gallery.example/mobileapp/zxhelper.php?action=freeapply");
				params.addParam("requestype", "post");
				new To8toRequestInterfaceImp().dorequest(params,
						new To8toResponseListener() {
							@Override
							public void onException(Exception e,final  String tag) {
								Toast.makeText(BrowsBigpicFragmentPager.this, "提交失败", 2000).show();
							}

							@Override
							public void onComplete(JSONObject json,final  String tag) {
								// Success is shown only when the response has status 1; a missing
								// status or any other value shows nothing.
								boolean sucess = false;
								try {
									int status = json.getInt("status");
									if (status == 1) {
										sucess = true;
									}
								} catch (JSONException e) {
								}
								if (sucess) {
									Toast.makeText(BrowsBigpicFragmentPager.this, "提交成功", 2000).show();
								}
							}
						}, BrowsBigpicFragmentPager.this, "");
				// The popup is closed right after the request is sent, without waiting for the
				// reply.
				popu_yuyue.dismiss();
			} else {
				Toast.makeText(BrowsBigpicFragmentPager.this, "请输入正确的电话号码", 1500)
						.show();
			}
			break;
		case R.id.btn_zixun: {
			new ToolUtil().calltelephone("4000000000",
					BrowsBigpicFragmentPager.this);
			break;
		}
		case R.id.iv_del: {
			popu_yuyue.dismiss();
		}
		default:
			break;
		}
	}

	/**
	 * State adapter, so pages far from the current one are destroyed and rebuilt. It holds the
	 * activity's own pics list, so appended pictures appear after notifyDataSetChanged.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter {
		List<Pic> pics;
		private ImageFetcher imageFetcher;

		public MyAdapter(FragmentManager fm, List<Pic> pics,
				ImageFetcher imageFetcher) {
			super(fm);
			this.pics = pics;
			this.imageFetcher = imageFetcher;
		}

		@Override
		public int getCount() {

			return pics.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each position gets a new fragment bound to its picture and the shared image fetcher.
			BigPicFragment frag = new BigPicFragment(pics.get(position),
					imageFetcher);
			return frag;
		}
	}

	/**
	 * Flattens every set into pics in order and records where the chosen set starts, e.g. index 2
	 * with earlier sets of 3 and 4 pictures gives currentitemindex 7.
	 */
	public void addPics() {
		int i = 0;
		for (Xiaoguotu xx : xiaoguotus) {
			if (i == index) {
				currentitemindex = pics.size();
			}
			addpic(xx, i);
			i++;
		}

	}

	/**
	 * Appends the set's pictures, tags each with the set's id and writes a title carrying the
	 * 1-based position, the set size and the set index, e.g. "第1张/本套共5张12" for the first of five
	 * pictures of set 12.
	 */
	public void addpic(Xiaoguotu x, int indexofxiaoguotulist) {
		int f = 1;
		int size = x.getPics().size();

		for (Pic p : x.getPics()) {
			pics.add(p);
			p.setId(x.getOldcid());
			String str = "第" + f + "张/本套共" + size + "张" + indexofxiaoguotulist;
			p.setMtitle(str);
			f++;
		}
	}

	/**
	 * Requests the next page of 30 sets with the caller's s and h filters and the search filter's
	 * name/id pair; sserchFilter must be non-null here.
	 */
	public void loadpic() {
		page++;
		To8toParameters params = new To8toParameters();
		params.addParam("p", page + "");
		params.addParam("pg", "30");
		params.addParam("s", getIntent().getStringExtra("s"));
		params.addParam("h", getIntent().getStringExtra("h"));
		params.addParam("z", "5");
		params.addParam(sserchFilter.getName(), sserchFilter.getId() + "");
		isloading = true;
		params.addParam("url", Confing.getcaselist);
		params.addParam("requestype", "get");
		new To8toRequestInterfaceImp().dorequest(params,
				new To8toResponseListener() {

					@Override
					public void onException(Exception e,final  String tag) {
						// On a failed request the page number is rolled back so the next attempt
						// asks for the same page.
						isloading = false;
						page = page - 1;
						pdlog.dismiss();
					}

					@Override
					public void onComplete(JSONObject json,final  String tag) {
						JSONArray jobb;
						try {
							jobb = json.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
							// A response without a "data" array is treated as a failure: the page
							// is rolled back and the dialog closed.
							page = page - 1;
							pdlog.dismiss();
							return;
						}
						Gson mGson;
						GsonBuilder mGsonBuilder;
						// 设置只有加了@Expose注解的属性才会被解析或输出
						mGsonBuilder = new GsonBuilder();
						mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
						mGson = mGsonBuilder.create();
						// 解析json数组字符串得到List<Xiaoguotu>
						Type listType = new TypeToken<List<Xiaoguotu>>() {
						}.getType();
						// Only fields marked with @Expose are read into the new sets.
						List<Xiaoguotu> pbs = mGson.fromJson(jobb.toString(),
								listType);
						// Numbering starts at the old list size, so titles of new pictures carry
						// their set's position in the shared list, e.g. 30 to 59 after a first
						// page of 30.
						int i = xiaoguotus.size();
						xiaoguotus.addAll(pbs);
						for (Xiaoguotu x : pbs) {
							addpic(x, i);
							i++;
						}
						mAdapter.notifyDataSetChanged();
						pdlog.dismiss();
						isloading = false;
					}
				}, BrowsBigpicFragmentPager.this, "");
	}

	/**
	 * Builds the booking popup with a phone field limited by the number key listener; its buttons
	 * route into onClick.
	 */
	private void createYuyueView() {
		View view = getLayoutInflater().inflate(R.layout.popu_yuyue,
				null);
		view.getBackground().setAlpha(0);
		final ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
		final Button btn_shenqing = (Button) view.findViewById(R.id.btn_shenqing);
		final Button btn_zixun = (Button) view.findViewById(R.id.btn_zixun);
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		et_phone.setKeyListener(new MyNumberKeyListener());
		iv_del.setOnClickListener(this);
		btn_shenqing.setOnClickListener(this);
		btn_zixun.setOnClickListener(this);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int i = (int) (304 * (outMetrics.scaledDensity + 0.5f));
		final float scale = getResources().getDisplayMetrics().density;
		// Width 310dp converted to pixels with rounding, e.g. density 2.0 gives 620.
		int withs = (int) (310 * scale + 0.5f);
		int i1 = (int) (163 * (outMetrics.scaledDensity + 0.5f));
		// Focusable and touchable outside so a tap elsewhere dismisses it.
		popu_yuyue = new PopupWindow(view, withs,
				WindowManager.LayoutParams.WRAP_CONTENT, true);

		popu_yuyue.setFocusable(true);
		popu_yuyue.setOutsideTouchable(true);
		popu_yuyue.setAnimationStyle(R.style.PopupAnimation);
	}

	/**
	 * Toggles both bars: showing them slides them in and resets their margins to 0; hiding them
	 * slides them out and pushes them off screen by 72 pixels at the bottom and 45dp at the top.
	 */
	public void visiblegong() {
		if (linearLayout.getVisibility() == View.GONE) {

			linearLayout.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.VISIBLE);
			Animation buttom_in = AnimationUtils.loadAnimation(this, R.anim.push_buttom_in2);

			Animation top_in = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);

			linearLayout.setAnimation(buttom_in);

			buttom_in.setFillAfter(true);
			buttom_in.start();

			relativeLayout.setAnimation(top_in);

			buttom_in.setFillAfter(true);
			buttom_in.start();

			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
			layoutParams.bottomMargin = 0;
			linearLayout.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
			layoutParams2.topMargin = 0;
			relativeLayout.setLayoutParams(layoutParams2);

		} else if (linearLayout.getVisibility() == View.VISIBLE) {

			Animation buttom_out = AnimationUtils.loadAnimation(this, R.anim.push_buttom_out2);
			Animation top_out = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);

			linearLayout.setAnimation(buttom_out);
			relativeLayout.setAnimation(top_out);

			buttom_out.setFillAfter(true);
			buttom_out.start();
			top_out.setFillAfter(true);
			top_out.start();
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
			layoutParams.bottomMargin = -72;
			linearLayout.setLayoutParams(layoutParams);
			linearLayout.setVisibility(View.GONE);

			RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
			layoutParams2.topMargin = -ToolUtil.dip2px(this, 45);
			relativeLayout.setLayoutParams(layoutParams2);
			relativeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}
	
	/**
	 * Returns result code 2 with the updated comment count as a string extra when the comment
	 * screen changed it; otherwise it finishes with no result.
	 */
	public void back() {
		if (commentcount != null && !"".equals(commentcount)) {
			Intent intent = new Intent();
			intent.putExtra("count", commentcount);
			setResult(2, intent);
			finish();
		} else {
			finish();
		}
	}
}
