/*
 * Shows a room case as a stack of part images, one FrameLayout layer per part inside the
 * container, scaled to a 4:3 drawing area centred on the screen. newInstance must run before the
 * view is created, because it sets the static case, its sorted parts and the two product-id lookup
 * maps that initView and didonTouch read. A touch is hit-tested from the top layer down by pixel
 * alpha. The hit part either makes the right menu fragment list replacement products or colour
 * groups, and it sets the buy button's product. Choices from that menu come back through
 * ChangeProduct and ChangeColor, which update the Part model and redraw one layer; saving
 * serialises the whole case to JSON and posts it.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.Menue;
import com.lorvelia.weishengjianzhuangxiu.bean.OldCase;
import com.lorvelia.weishengjianzhuangxiu.bean.OldProduct;
import com.lorvelia.weishengjianzhuangxiu.bean.Part;
import com.lorvelia.weishengjianzhuangxiu.utile.AESUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.BitmapUtile;
import com.lorvelia.weishengjianzhuangxiu.utile.CaseUtile;
import com.lorvelia.weishengjianzhuangxiu.utile.ChangeCaseProductTask;
import com.lorvelia.weishengjianzhuangxiu.utile.ComparatorPart;
import com.lorvelia.weishengjianzhuangxiu.utile.ScreenSwitch;
import com.lorvelia.weishengjianzhuangxiu.utile.ShotScreenTask;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;
import com.lorvelia.weishengjianzhuangxiu.views.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OldCaseShowFragment extends Fragment implements View.OnClickListener {
	private List<FrameLayout> frams;
	/**
	 * Static, so it is shared by every instance: each newInstance call replaces the case that any
	 * existing instance of this fragment reads.
	 */
	private static OldCase oldcase;
	ImageView savImageView;
	private File foler;
	private ShowCaseOldRightMenue rightmenue;
	/**
	 * didonTouch pairs parts.get(i) with frams.get(i), while initView puts each bitmap in the
	 * layer given by ordernum, so after sorting a part's list position must equal its ordernum.
	 */
	private static List<Part> parts;
	private FrameLayout contaner;
	/**
	 * Width of the 4:3 drawing area, derived from the screen height so that the whole height is
	 * used.
	 */
	private int displayScreenwith;
	private int screenwith, screenheight;
	/**
	 * Index of the layer last hit in didonTouch; ChangeProduct redraws this layer, not the one
	 * named by its partorder argument.
	 */
	public int touchPartIndex;
	private ImageView buy;
	public String buyproductid;
	public String buyproductimg;

	/**
	 * Whether the layers are drawn rotated; it is flipped by the rotate button and written into
	 * the case before saving.
	 */
	public boolean hasroted;

	public ImageView roateimg;
	private LoadingDialog pdlog;
	private float scaleWidht;
	private float scaleHeight;
	/**
	 * Horizontal margin that centres the drawing area: a touch at x maps to bitmap column x -
	 * leftoff.
	 */
	private int leftoff;
	private CaseUtile caseutile;
	private ImageView mainMenueImage;
	private String tel;
	/**
	 * Both maps are keyed by product id and hold the buy-button image URL and the real product id;
	 * didonTouch falls back to them when a part has no buy data of its own.
	 */
	private static Map<String, String> buybtnimgvaluekey;
	private static Map<String, String> buyprodidvaluekey;
	private ImageView share;
	private ImageView yuyue;

	/**
	 * Sorts the list returned by getParts in place with ComparatorPart and fills both lookup maps
	 * from every product of every menu. Parts without menus are skipped, and when a product id
	 * repeats, the later entry overwrites the earlier one.
	 */
	static OldCaseShowFragment newInstance(OldCase oldCase) {
		OldCaseShowFragment f = new OldCaseShowFragment();
		oldcase = oldCase;
		// 对part 进行排序
		parts = oldcase.getParts();
		Collections.sort(parts, new ComparatorPart());
		buybtnimgvaluekey = new HashMap<String, String>();
		buyprodidvaluekey = new HashMap<String, String>();

		for (Part p : parts) {
			List<Menue> menus = p.getMenus();
			if (menus != null) {
				for (Menue m : menus) {
					List<OldProduct> pds = m.getProducts();
					for (OldProduct pd : pds) {
						buybtnimgvaluekey.put(pd.getProid(), "http://company.example" + pd.getBtnpic());
						buyprodidvaluekey.put(pd.getProid(), pd.getReal_productid());
					}
				}
			}
		}
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sets up the right menu fragment, the dialogs and the screen size, then builds the layers
		// and wires the buttons.
		foler = To8toApplication.file;
		frams = new ArrayList<FrameLayout>();
		View v = inflater.inflate(R.layout.oldcasefragment, null);
		contaner = (FrameLayout) v.findViewById(R.id.oldcasecontainer);
		FragmentTransaction tr = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// The right menu gets this fragment so it can call back into ChangeProduct and
		// ChangeColor; commitAllowingStateLoss lets the commit go through even after the activity
		// has saved its state.
		rightmenue = ShowCaseOldRightMenue.instance(oldcase, this);
		tr.add(R.id.rightmenuelayout, rightmenue);
		tr.commitAllowingStateLoss();
		savImageView = (ImageView) v.findViewById(R.id.savenative);
		savImageView.setOnClickListener(this);
		savImageView.setVisibility(View.VISIBLE);
		// This dialog is shown only while ChangeProduct downloads an image that is not yet on
		// disk.
		pdlog = new ToolUtil().createDialog(getActivity(), "数据加载中...");
		// 获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;
		int density = (int) dm.density;
		screenwith = nowWidth;
		screenheight = nowHeigth;
		caseutile = new CaseUtile(getActivity());
		Log.i("osme", "old开始");
		// initView reads screenwith, screenheight, contaner and frams, so it has to come after
		// they are set.
		initView();
		Log.i("osme", "完毕");
		mainMenueImage = (ImageView) v.findViewById(R.id.mainmenue);
		mainMenueImage.setOnClickListener(this);
		share = (ImageView) v.findViewById(R.id.share);
		share.setOnClickListener(this);
		v.findViewById(R.id.yuyue).setVisibility(View.GONE);
		buy = (ImageView) v.findViewById(R.id.buy);
		buy.setOnClickListener(this);
		// 隐藏进度条
		((ShowCaseActivity) getActivity()).hideProgressbar();

		roateimg = (ImageView) v.findViewById(R.id.roate);
		roateimg.setOnClickListener(this);
		roateimg.setVisibility(View.VISIBLE);
		ShowCaseActivity activity = (ShowCaseActivity) getActivity();
		ImageView callview = (ImageView) v.findViewById(R.id.call);
		// If the activity has no phone number, the call button is hidden and tel stays null.
		if (activity != null && !activity.tel.equals("")) {
			callview.setVisibility(View.VISIBLE);
			tel = activity.tel;
		} else {
			callview.setVisibility(View.GONE);
		}
		callview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolUtil.calltelephone(tel, getActivity());

			}
		});
		return v;
	}

	// 在该方法中主要是将每一个部分图标加入到页面中.
	public void initView() {

		hasroted = oldcase.isHasroted();
		int with = 1024;
		int height = 768;
		// Example for a 1280x800 screen: 800*1024/768 = 1066 (integer division), so scaleWidht =
		// 1066/1024 ≈ 1.041, scaleHeight = 800/768 ≈ 1.042 and leftoff = (1280-1066)/2 = 107.
		displayScreenwith = screenheight * with / height;

		scaleWidht = Float.parseFloat(String.valueOf(displayScreenwith)) / with;
		scaleHeight = Float.parseFloat(String.valueOf(screenheight)) / height;
		leftoff = (screenwith - displayScreenwith) / 2;

		// 为每一个底图零件准备一个帧布局,该布局中已经包含一个ImageView.
		for (Part part : parts) {
			// Layers are added in list order, so each later part is drawn above the earlier ones;
			// all layers are the size of the drawing area.
			FrameLayout framelayout = new FrameLayout(getActivity()
					.getApplicationContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					displayScreenwith, screenheight);
			ImageView img = new ImageView(getActivity());
			img.setLayoutParams(new FrameLayout.LayoutParams(displayScreenwith,
					screenheight));
			framelayout.addView(img);
			framelayout.setLayoutParams(params);
			frams.add(framelayout);
			contaner.addView(framelayout);
		}

		// 所有的零件添加完毕,然后到零件对应地址下读取文件显示到ImageView中.
		for (Part p : parts) {

			// ordernum must be a numeric string that is a valid index into frams.
			int order = Integer.parseInt(p.getOrdernum());
			try {
				String url = p.getPic();
				// Drops the query string so that the name matches the stored file; for example
				// ".../b.png?v=2" becomes "b.png".
				if (url.contains("?")) {
					url = url.split("\\?")[0];
				}
				ImageView img = (ImageView) frams.get(order).getChildAt(0);
				File file = new File(foler,
						url.substring(url.lastIndexOf("/") + 1, url.length()));
				Bitmap decoded;
				// When the flag is set, the same FastEncrypt call runs before and after decoding,
				// so the decoder reads the file in one state and the file on disk is put back
				// afterwards.
				if (To8toApplication.aesencode) {
					AESUtils.FastEncrypt(file);
					decoded = BitmapUtile.decodeSampledBitmapFromFile(
							file.getPath(), displayScreenwith, screenheight);
					AESUtils.FastEncrypt(file);
				} else {
					decoded = BitmapUtile.decodeSampledBitmapFromFile(
							file.getPath(), displayScreenwith, screenheight);
				}
				Bitmap newbitmap = BitmapUtile.zoomBitmap(decoded,
						displayScreenwith, screenheight);
				Bitmap tosetbitmap = newbitmap;
				// Rotated cases pass each layer's bitmap through createIMGBitmap before it is
				// shown.
				if (hasroted) {
					tosetbitmap = BitmapUtile.createIMGBitmap(newbitmap, 360);
				}
				img.setImageBitmap(tosetbitmap);
				// The bottom layer gets a black background, replaced by the part's colour when it
				// has one, so transparent areas of the base image show the chosen colour.
				if (order == 0) {
					img.setBackgroundColor(Color.parseColor("#000000"));
				}
				if (order == 0 && !"".equals(p.getColor())
						&& p.getColor() != null) {
					img.setBackgroundColor(Color.parseColor(p.getColor()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Handles only ACTION_DOWN. If the touch falls outside a live layer's rectangle, the method
	 * returns at once without touching the menus. Otherwise a hit needs an opaque pixel (alpha
	 * 255) and replacetype "0" or "1". When nothing matches, the buy button is hidden and the main
	 * menu shown.
	 */
	public void didonTouch(MotionEvent event) {
		boolean showMainMenue = true;
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return;
		}
		// 利用最简单的方式判断是否点击到了零件上.对从上往下共成倒序,对每一个位图判断触摸点是否在透明度为255的点上,如果是就认为已经点到了
		int size = frams.size();
		for (int i = size - 1; i >= 0; i--) {
			ImageView img = (ImageView) frams.get(i).getChildAt(0);
			BitmapDrawable bdr = (BitmapDrawable) img.getDrawable();
			if (bdr != null) {
				Bitmap bm = bdr.getBitmap();
				if (bm != null && !bm.isRecycled()) {
					Rect frame = new Rect();
					frame.set(leftoff, 0, bm.getWidth() + leftoff,
							bm.getHeight());
					// 判断出如果触摸点不在当前图片内,就没必要再查询颜色值了.
					if (!frame.contains((int) event.getX(), (int) event.getY())) {
						return;
					}
					// Converts to bitmap coordinates: with leftoff 107, a touch at x=300 reads
					// column 193; the rectangle check above keeps x and y inside the bitmap.
					int x = (int) event.getX() - leftoff;
					int y = (int) event.getY();

					int alpha = Color.alpha(bm.getPixel(x, y));

					Part p = parts.get(i);
					String replacetype = p.getReplacetype();
					if (alpha == 255
							&& (replacetype.equals("1") || replacetype
									.equals("0"))) {
						// An ifxs of "0" shows the buy button; empty, "null" or missing buy data
						// falls back to the maps keyed by the part's proid.
						if (p.getIfxs().equals("0")) {
							String buyimg = p.getBuyimg();
							String buyid = p.getBuyproid();
							if ("".equals(buyimg) || "null".equals(buyimg)
									|| buyimg == null) {
								buyimg = buybtnimgvaluekey.get(p.getProid());
							}
							if ("".equals(buyid) || "null".equals(buyid)
									|| buyid == null) {
								buyid = buyprodidvaluekey.get(p.getProid());
							}
							setbuygoodsidandimg(buyid, buyimg);
							showBuybtn(View.VISIBLE);
						} else {
							showBuybtn(View.GONE);
						}
						// 是否changeproduct
						if (!replacetype.equals("0")) {

							rightmenue.updateProductList(parts.get(i)
									.getMenus());
							showMainMenue = false;
							hideMainMenue();
							rightmenue.pindex = i + "";
						}
						touchPartIndex = i;
						break;
					} else if (replacetype.equals("0") && i == 0) {
						showMainMenue = false;
						rightmenue.showColorGroups(getActivity());
						hideMainMenue();
						break;
					}
				}
			}
		}
		if (showMainMenue) {
			showBuybtn(View.GONE);
			showMainMenue();
		}

	}

	/**
	 * Animates the button in only if it is hidden, and hides all the right menu's panels.
	 */
	public void showMainMenue() {
		if (mainMenueImage.getVisibility() != View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_right_in2);
			mainMenueImage.startAnimation(animation);
			mainMenueImage.setVisibility(View.VISIBLE);
			rightmenue.HideAll();
		}
	}

	/**
	 * INVISIBLE keeps the button's space in the layout while hiding it.
	 */
	public void hideMainMenue() {
		if (mainMenueImage.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_right_out2);
			mainMenueImage.startAnimation(animation);
			mainMenueImage.setVisibility(View.INVISIBLE);
		}
	}

	// 更换零件产品
	public void ChangeProduct(String partorder, String productid, String buyid,
			String buyimg) {
		// Builds the relative image path from the case's vrid and the product id. Only the part
		// whose ordernum equals partorder is changed: its selected id is always set, while its buy
		// data and picture are set only when buyid is non-empty.
		String url = "/pic/vr/newipad/pro_" + oldcase.getBaseinfo().getVrid()
				+ "_" + productid + ".png";
		for (Part p : oldcase.getParts()) {
			if (!p.getOrdernum().equals(partorder)) {
				continue;
			}
			p.setSelectedgoodsid(productid);
			if (!"".equals(buyid)) {
				p.setBuyimg(buyimg);
				p.setBuyproid(buyid);
				p.setPic(url);
			}
			break;
		}
		// An empty buyid or "-1" hides the buy button.
		if (!"".equals(buyid) && !"-1".equals(buyid)) {
			setbuygoodsidandimg(buyid, buyimg);
			showBuybtn(View.VISIBLE);
		} else {
			showBuybtn(View.GONE);
		}
		url = "http://company.example" + url;
		// The layer is tagged with the full URL it should now show and is passed to
		// ChangeCaseProductTask; only when the file is missing does the task get the dialog, which
		// is shown while it works.
		frams.get(touchPartIndex).setTag(url);
		if (!new File(foler, url.substring(url.lastIndexOf("/") + 1,
				url.length())).exists()) {
			// 如果不存在,就用异步线程下载之后再改变
			new ChangeCaseProductTask().execute(frams.get(touchPartIndex), url,
					displayScreenwith, screenheight, getActivity()
							.getApplicationContext(), this, pdlog);
			pdlog.show();
		} else {
			new ChangeCaseProductTask().execute(frams.get(touchPartIndex), url,
					displayScreenwith, screenheight, getActivity()
							.getApplicationContext(), this);
		}

	}

	/**
	 * Stores the colour on the part with ordernum "0" and paints the bottom layer's background;
	 * the colour must be a string that Color.parseColor accepts, or it throws.
	 */
	public void ChangeColor(String color) {
		for (Part p : oldcase.getParts()) {
			if (p.getOrdernum().equals("0")) {
				p.setColor(color);
				break;
			}
		}
		ImageView img = (ImageView) frams.get(0).getChildAt(0);
		img.setBackgroundColor(Color.parseColor(color));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			// Share takes a screenshot of the drawing area, then opens the share dialog, replacing
			// any existing fragment tagged "dialog"; a null path means the capture failed and
			// shows a toast instead.
			final LoadingDialog mpdlog = new ToolUtil().createDialog(
					getActivity(), "请稍后...");
			mpdlog.show();
			new ShotScreenTask().execute(getActivity(), screenwith,
					displayScreenwith, screenheight, mpdlog,
					new ShotScreenTask.ShotScreenInterface() {
						@Override
						public void complete(String url) {
							if (url == null) {
								Toast.makeText(getActivity(),
										"截取屏幕失败，存储空间不够了？去清理一下吧.",
										2000).show();
								return;
							}
							FragmentTransaction ft = getActivity()
									.getSupportFragmentManager()
									.beginTransaction();
							Fragment prev = getActivity()
									.getSupportFragmentManager()
									.findFragmentByTag("dialog");
							if (prev != null) {
								ft.remove(prev);
							}
							ft.addToBackStack(null);

							String shareurl = "http://sz.company.example/vr/3d/"
									+ oldcase.getBaseinfo().getVrid();

							SNSSelectFragMentDialog newFragment = new SNSSelectFragMentDialog(
									"来自好家装修体验馆Android版的分享,强大的应用!邻居们,快来动手DIY自己的完美家居  吧,造型,风格,家具等都能随意更换,都来过过设计师的瘾吧。",
									"分享", new File(url).getPath(), null,
									shareurl);
							newFragment.setStyle(
									android.R.style.Theme_Light_NoTitleBar, 0);
							newFragment.setFromtukupic(true);
							newFragment.show(ft, "dialog");
						}
					});
			break;
		case R.id.mainmenue:
			rightmenue.switchView(rightmenue.listview, null);
			hideMainMenue();
			break;
		case R.id.savenative:
			// Saving needs a logged-in user: an empty uid opens the login screen with request code
			// 2 and stops here.
			if ("".equals(To8toApplication.uid)) {
				Intent intent = new Intent(getActivity(),
						To8toLoginActivity.class);
				startActivityForResult(intent, 2);
				return;
			}
			Gson gson = new Gson();
			// hasroted is copied into the case so that the saved JSON keeps the rotation together
			// with each part's selections.
			oldcase.setHasroted(hasroted);
			String jsonstr = gson.toJson(oldcase);
			savetodiy(jsonstr);
			break;
		case R.id.roate:
			if (hasroted) {
				hasroted = false;
			} else {
				hasroted = true;
			}
			CaseUtile caseutile = new CaseUtile(getActivity());
			// Flips the flag and lets CaseUtile change the angle of every layer.
			caseutile.ConvertAngle(frams);
			break;
		case R.id.buy:
			// Sends the product last set by didonTouch or ChangeProduct.
			Bundle b = new Bundle();
			b.putString("productid", buyproductid);
			b.putString("productimg", buyproductimg);
			b.putBoolean("isold", true);
			ScreenSwitch
					.switchActivity(getActivity(), BuyActivity.class, b);
			break;

		}

	}

	public void showBuybtn(int canvisible) {
		buy.setVisibility(canvisible);
	}

	// 手动回收当前图集的对象
	public void recycle() {
		// Each view is cleared before its bitmap is recycled, so no view draws a recycled bitmap;
		// didonTouch skips recycled bitmaps, and layers stay blank until they are drawn again.
		if (frams != null) {
			for (FrameLayout layout : frams) {
				ImageView img = (ImageView) layout.getChildAt(0);
				BitmapDrawable draw = (BitmapDrawable) img.getDrawable();
				img.setImageBitmap(null);
				if (draw != null && draw.getBitmap() != null) {
					draw.getBitmap().recycle();
				}
			}
		}
	}

	// 保存到个人中心
	public void savetodiy(String data) {
		// Posts the case JSON as "extra", with the user id and the case's vrid as "hid".
		// onException dismisses the progress dialog only while the fragment is attached, whereas
		// onComplete dismisses it in every case.
		caseutile.showProgressDialog(getResources().getString(
				R.string.onsaveing));
		To8toParameters paramters = new To8toParameters();
		paramters
				.addParam("url",
						"http://www.company.example/mobileapp/xnjz/index.php?controller=my&action=addmyroom");
		paramters.addParam("uid", To8toApplication.uid);
		paramters.addParam("hid", oldcase.getBaseinfo().getVrid());
		paramters.addParam("source", "1");
		paramters.addParam("extra", data);
		paramters.addParam("requestype", "post");
		To8toRequestInterfaceImp imp = new To8toRequestInterfaceImp();
		imp.dorequest(paramters, new To8toResponseListener() {

			@Override
			public void onException(Exception e, String tag) {
				if (getActivity() != null) {
					caseutile.dissmissProgressDialog();
					Toast.makeText(getActivity(), "保存失败!", 2000).show();
				}
			}

			@Override
			public void onComplete(JSONObject json, String tag) {
				caseutile.dissmissProgressDialog();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "保存成功!", 2000)
							.show();

				}

			}
		}, getActivity(), "1");

	}

	/**
	 * These values are what the buy button sends to BuyActivity.
	 */
	public void setbuygoodsidandimg(String buyproductid, String buyproductimg) {
		this.buyproductid = buyproductid;
		this.buyproductimg = buyproductimg;
	}
}
