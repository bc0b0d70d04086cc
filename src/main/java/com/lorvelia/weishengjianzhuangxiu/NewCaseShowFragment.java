/*
 * Shows a decorating case as a stack of per-box image layers and lets the user tap a layer to
 * select it, then swap its product, recolor it or replace its bizhi image, keeping the buy and
 * yuyue buttons in step with each box's canbuy and hasproduct fields. newInstance must run first:
 * it stores the case, its boxs list and a map of buy-button image URLs in static fields that
 * onCreateView and every later handler read. didonTouch hit-tests a touch from the top layer down
 * by pixel alpha and then drives the right-hand menu fragment. ChangeProduct, ChangeColor and
 * changeBizhi find a box by id, use its level as the index into frams, and either tint the layer
 * in place or start ChangeNewCaseProductTask. Layer bitmaps are recycled when the view or the
 * fragment is destroyed.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvelia.weishengjianzhuangxiu.bean.Box;
import com.lorvelia.weishengjianzhuangxiu.bean.BoxReplacer;
import com.lorvelia.weishengjianzhuangxiu.bean.Factory;
import com.lorvelia.weishengjianzhuangxiu.bean.Goods;
import com.lorvelia.weishengjianzhuangxiu.bean.NewCase;
import com.lorvelia.weishengjianzhuangxiu.bean.Subbox;
import com.lorvelia.weishengjianzhuangxiu.utile.BitmapUtile;
import com.lorvelia.weishengjianzhuangxiu.utile.CaseUtile;
import com.lorvelia.weishengjianzhuangxiu.utile.ChangeNewCaseProductTask;
import com.lorvelia.weishengjianzhuangxiu.utile.ScreenSwitch;
import com.lorvelia.weishengjianzhuangxiu.utile.ShotScreenTask;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;
import com.lorvelia.weishengjianzhuangxiu.views.InterCeptFramelayout;
import com.lorvelia.weishengjianzhuangxiu.views.LoadingDialog;
import com.lorvelia.weishengjianzhuangxiu.views.ScaleMoveImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewCaseShowFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Keyed by box id; holds the layer bitmap captured the first time that box is colored or given
	 * a bizhi, so later changes start from that bitmap rather than from the previous result.
	 */
	public Map<String, Bitmap> bizhiringalBitmaps;
	/**
	 * Same capture as the bizhi map, keyed by box id; ChangeColor tints from this bitmap each
	 * time.
	 */
	public Map<String, Bitmap> colororingalBitmaps;
	public InterCeptFramelayout contaner;
	/**
	 * One frame per box, indexed by box level in the change methods and by boxs position in
	 * didonTouch; each frame's first child is a LinearLayout whose first child holds the layer
	 * image.
	 */
	public List<FrameLayout> frams;
	/**
	 * Index of the last layer hit in didonTouch whose type is not "2".
	 */
	public int touchPartIndex;

	/**
	 * Static; appended to the share link in onClick.
	 */
	public static String vird;

	public ImageView mainMenueImage;
	public ShowCaseNewRightMenue rightmenue;

	public ImageView share;
	public ImageView yuyue;
	public ImageView buy;
	public ImageView roate;
	public ImageView savetonative;
	public ImageView resetlocation;

	/**
	 * Size of the case image after scaling by pscale, set in computeScaleAndLefft.
	 */
	public int displayScreenwith;
	public int displayScreenheight;
	// 整个view的左侧偏移
	public int leftoff;
	// 整个view的顶上的偏移
	public int topbotomoff;

	// 缩放比例
	public float pscale;

	public LoadingDialog pdlog;

	private CaseUtile caseutile;
	public File foler;

	/**
	 * Toggled together with roated, but only when the host activity's tag is 2; resetxy reads it
	 * in that mode.
	 */
	public boolean hasroted;

	/**
	 * Set by newInstance and shared by every instance; the latest call wins.
	 */
	public static List<Box> boxs;
	/**
	 * Key is box id concatenated with model id without a separator, value is the full button image
	 * URL.
	 */
	public static Map<String, String> buybtnimgkeyvalue;
	public static NewCase newcase;

	/**
	 * Screen size passed to newInstance; computeScaleAndLefft fits the case image into it.
	 */
	public static int screenwith;
	public static int screenheight;

	/**
	 * Current rotation state, passed to every ChangeNewCaseProductTask so a newly loaded layer
	 * follows it.
	 */
	public boolean roated;
	/**
	 * Product id and image for the buy button, read when buy is clicked.
	 */
	public String productid;
	public String productimg;
	
	/**
	 * Counts layers that have finished resetting during one resetLoaction run.
	 */
	private int resetcount;

	/**
	 * Each what == 100 message counts one finished layer; when the count reaches frams.size() the
	 * progress dialog closes and the counter returns to 0 for the next reset. With 4 frames, the
	 * fourth message closes it.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 100) {
				resetcount++;
				if (resetcount == frams.size()) {
					caseutile.dissmissProgressDialog(true);
					resetcount = 0;
				}
			}

		}
	};

	public boolean isHasroted() {
		return hasroted;
	}

	public void setHasroted(boolean hasroted) {
		this.hasroted = hasroted;
	}

	/**
	 * Static fields are written here, before the fragment has a view, so onCreateView can build
	 * the menu and layers from them.
	 */
	static NewCaseShowFragment newInstance(NewCase mnewcase, String mvird,
			int with, int height) {
		screenwith = with;
		screenheight = height;
		NewCaseShowFragment f = new NewCaseShowFragment();
		// Rebuilt on every call so entries from a previous case do not linger.
		buybtnimgkeyvalue = new HashMap<String, String>();
		newcase = mnewcase;
		boxs = newcase.getBoxs();

		List<Subbox> subboxs = newcase.getSubboxs();
		for (Subbox sb : subboxs) {

			List<Factory> factory = sb.getFactorys();
			for (Factory ff : factory) {
				List<Goods> goods = ff.getGoods();
				for (Goods g : goods) {
					// Example: box id "12" and model id "3" give key "123", the same key that
					// didonTouch and setBuyProductIdAndImage build for lookups; a later goods with
					// the same key overwrites.
					buybtnimgkeyvalue.put(g.getBox_id() + g.getModel_id(),
							"http://www.decorshow.example/pic/" + g.getButton_img());

				}

			}
		}

		for (Box b : boxs) {
			String id = b.getBox_id();
			List<BoxReplacer> boxrepalacers = b.getBoxReplacers();

			// Boxes without replacers are skipped; the rest get their box id and numeric type
			// copied onto each replacer.
			if (null != boxrepalacers) {
				for (BoxReplacer bb : boxrepalacers) {
					bb.setBoxid(id);
					// parseInt throws NumberFormatException when a box type is not numeric.
					bb.setBoxtype(Integer.parseInt(b.getType()));

				}
			}

		}

		vird = mvird;

		return f;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		caseutile = new CaseUtile(getActivity());
		foler = Utils.getDiskCacheDir(getActivity());

		// Fresh list per view; recycle clears it when the view is destroyed.
		frams = new ArrayList<FrameLayout>();
		View v = inflater.inflate(R.layout.oldcasefragment, null);
		contaner = (InterCeptFramelayout) v.findViewById(R.id.oldcasecontainer);

		contaner.setF(this);

		// commitAllowingStateLoss does not throw if the activity state was already saved, and the
		// commit runs later, so the menu's own views may not exist when this method returns.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		rightmenue = ShowCaseNewRightMenue.instance(newcase, this);
		tr.add(R.id.rightmenuelayout, rightmenue);
		tr.commitAllowingStateLoss();

		colororingalBitmaps = new HashMap<String, Bitmap>();

		mainMenueImage = (ImageView) v.findViewById(R.id.mainmenue);
		mainMenueImage.setOnClickListener(this);

		share = (ImageView) v.findViewById(R.id.share);
		share.setOnClickListener(this);

		yuyue = (ImageView) v.findViewById(R.id.yuyue);
		yuyue.setOnClickListener(this);
		buy = (ImageView) v.findViewById(R.id.buy);
		buy.setOnClickListener(this);

		roate = (ImageView) v.findViewById(R.id.roate);
		roate.setOnClickListener(this);
		roate.setVisibility(View.VISIBLE);

		savetonative = (ImageView) v.findViewById(R.id.savenative);
		savetonative.setOnClickListener(this);
		savetonative.setVisibility(View.VISIBLE);

		resetlocation = (ImageView) v.findViewById(R.id.resetxy);
		resetlocation.setVisibility(View.VISIBLE);
		resetlocation.setOnClickListener(this);

		bizhiringalBitmaps = new HashMap<String, Bitmap>();
		// Shown by the change methods only when the image to load is not yet in the disk cache.
		pdlog = new ToolUtil().createDialog(getActivity(), "数据加载中...");

		// initViews receives the fragment after every view field and map above has been assigned.
		caseutile.initViews(this);

		ShowCaseActivity activity = ((ShowCaseActivity) getActivity());
		ImageView callview = (ImageView) v.findViewById(R.id.call);

		// The call button stays hidden without an activity or with an empty tel.
		if (activity == null || activity.tel.equals("")) {
			callview.setVisibility(View.GONE);
		} else {
			callview.setVisibility(View.VISIBLE);
			// Stored in the field so the click listener, which runs later, can read it.
			tel = activity.tel;
		}
		callview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ToolUtil.calltelephone(tel, getActivity());
			}
		});

		return v;

	}

	/**
	 * Casts the host to ShowCaseActivity to hide its progress bar once the activity exists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		ShowCaseActivity activity = (ShowCaseActivity) getActivity();
		activity.hideProgressbar();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Only ACTION_DOWN is handled; the loop runs from the last frame to the first so the topmost
	 * layer under the finger wins.
	 */
	public void didonTouch(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			boolean showMainMenue = true;
			if (frams != null) {
				int size = frams.size();

				for (int i = size - 1; i >= 0; i--) {
					Box box = boxs.get(i);
					ImageView img = (ImageView) ((LinearLayout) frams.get(i)
							.getChildAt(0)).getChildAt(0);

					BitmapDrawable bdr = (BitmapDrawable) img.getDrawable();

					if (bdr == null) {
						continue;
					}
					Bitmap bm = bdr.getBitmap();

					if (bm == null || bm.isRecycled()) {
						continue;
					}

					// Layer bounds in raw screen coordinates: the centring offset plus the view's
					// position. The checks below use strict inequalities, so the edges do not
					// count.
					float l = leftoff + img.getLeft();
					float r = leftoff + img.getLeft() + img.getWidth();
					float top = topbotomoff + img.getTop();
					float bottom = topbotomoff + img.getTop() + img.getHeight();

					float x = event.getRawX();
					float y = event.getRawY();

					if (!(l < x && x < r && top < y && y < bottom)) {
						continue;
					}

					if (bm.getWidth() == 0 || bm.getHeight() == 0
							|| img.getWidth() == 0) {
						continue;
					}

					// View width divided by bitmap width, used for both axes. Example: a 540 px
					// wide view over a 1080 px bitmap gives 0.5, so a touch 100 px right of the
					// view's left edge maps to pixel x 200.
					Float xsc = Float.parseFloat(String.valueOf(img.getWidth()))
							/ bm.getWidth();
					int tx = (int) ((x - leftoff - img.getLeft()) / xsc);
					int ty = (int) ((y - topbotomoff - img.getTop()) / xsc);

					int alpha;
					if (tx > bm.getWidth() || tx < 0 || ty > bm.getHeight()
							|| ty < 0) {
						continue;
					}

					// A transparent pixel means the touch fell through this layer, so the next one
					// down is tested; this lets overlapping irregular layers be told apart.
					alpha = Color.alpha(bm.getPixel(tx, ty));
					if (alpha == 0) {
						continue;
					}

					Log.i("osme", "产s品：" + boxs.get(i).getName());
					//type=2时，显示购买和预约按钮
					String replacetype = box.getType();
					// For type "2": canbuy "0" shows yuyue only; canbuy "1" with hasproduct 0
					// hides both; canbuy "1" with hasproduct above 0 shows buy only.
					if (alpha != 0 && replacetype.equals("2")) {
						if (box.getCanbuy().equals("0")) {

							buy.setVisibility(View.GONE);
							yuyue.setVisibility(View.VISIBLE);

						}
						if (box.getCanbuy().equals("1")
								&& (Integer.parseInt(box.getHasproduct()) == 0)) {
							buy.setVisibility(View.GONE);
							yuyue.setVisibility(View.GONE);

						}

						if (box.getCanbuy().equals("1")
								&& Integer.parseInt(box.getHasproduct()) > 0) {
							buy.setVisibility(View.VISIBLE);
							yuyue.setVisibility(View.GONE);

						}

					}

					// For any hit type, buy is shown when canbuy is "1" and hasproduct is above 0.
					// Its image falls back from the selected button image to the map entry for box
					// id plus model id, and then to the model image.
					if (box.getCanbuy().equals("1")
							&& Integer.parseInt(box.getHasproduct()) > 0) {
						String btnimg = box.getSelectedgoodsbtnimg();
						if ("".equals(box.getSelectedgoodsbtnimg())) {

							btnimg=buybtnimgkeyvalue.get(box.getBox_id() + box.getModel_id());
						}

						
						if("".equals(btnimg)||btnimg==null){
							btnimg=box.getModel_img();
						}
						setBuyProductIdAndImage(box.getBox_id(),
								box.getModel_id(),btnimg);
						showBuybtn(View.VISIBLE);
					} else {
						showBuybtn(View.GONE);

					}
					// A type "2" hit ends the search without touching the menu or touchPartIndex,
					// and showMainMenue still runs because the flag stays true.
					if (replacetype.equals("2")) {
						break;
					}
					if (alpha != 0 && replacetype.equals("2") == false) {
						Log.i("osme", "产品：" + boxs.get(i).getName());
						// Type "0": no replacers hides the menu, several show their list, and one
						// is matched to its subbox by id to load that subbox's factories.
						if (replacetype.equals("0")) {

							List<Subbox> subboxs = newcase.getSubboxs();

							for (Subbox sb : subboxs) {
								List<BoxReplacer> replacers = boxs.get(i)
										.getBoxReplacers();

								if (replacers == null||replacers.size()==0) {
									rightmenue.HideAll();
									break;
								}

								if (replacers != null && replacers.size() > 1) {
									rightmenue.showListView(replacers);
									break;
								}
								if (!sb.getId().equals(
												replacers.get(0).getId())) {
									continue;
								}

								// is_paper only sets switchbiz while updateProductList runs;
								// afterwards switchbiz is set to true whatever it was.
								if ("1".equals(replacers.get(0).getIs_paper())) {

									rightmenue.switchbiz = true;
								} else {

									rightmenue.switchbiz = false;
								}

								rightmenue.updateProductList(sb.getFactorys());

								rightmenue.switchbiz = true;

								rightmenue.colorboxid = boxs.get(i).getBox_id();

								Log.i("osme",
										"颜色id:" + boxs.get(i).getBox_id());
								break;

							}

							// These flags are set after the loop whichever branch ran.
							rightmenue.ColorPartTag = true;

							rightmenue.ColorTag = false;

							showMainMenue = false;

							hideMainMenue();

						} else {
							// Other types: a box with several subboxes shows its replacer list,
							// otherwise each subbox matching the first replacer's id loads its
							// factories.
							rightmenue.switchbiz = false;

							Log.i("osme", "换产品：" + boxs.get(i).getName());

							if (boxs.get(i).getSubbox_count() > 1) {

								rightmenue.showListView(boxs.get(i)
										.getBoxReplacers());

							} else {
								Log.i("osme", "showmainmenue：" + box.getName());
								List<Subbox> subboxs = newcase.getSubboxs();
								if (subboxs != null && subboxs.size() > 0) {

									for (Subbox sb : subboxs) {
										List<BoxReplacer> br = boxs.get(i)
												.getBoxReplacers();
										if (null != br
												&& sb.getId().equals(
														br.get(0).getId())) {
											rightmenue.updateProductList(sb
													.getFactorys());
										}

									}
								}

							}

							Log.i("osme", "showmainmenue：" + 255);

							showMainMenue = false;

							hideMainMenue();

						}

						touchPartIndex = i;

						break;

					}

				}
				// The main menu returns when no layer took the touch or a type "2" layer was hit.
				if (showMainMenue) {
					showMainMenue();
				}
			}
		}
	}

	/**
	 * Runs only while the menu image is hidden; a detached right menu is replaced by a new
	 * instance in the same container before HideAll is called.
	 */
	public void showMainMenue() {
		if (mainMenueImage.getVisibility() != View.VISIBLE) {

			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_right_in2);
			mainMenueImage.startAnimation(animation);
			mainMenueImage.setVisibility(View.VISIBLE);
			if (rightmenue.isDetached() || rightmenue == null) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction tr = fm.beginTransaction();
				rightmenue = ShowCaseNewRightMenue.instance(newcase, this);
				tr.add(R.id.rightmenuelayout, rightmenue);
				tr.commitAllowingStateLoss();
			}
			rightmenue.HideAll();

		}
	}

	/**
	 * Checks visibility first so repeated calls do not replay the animation; INVISIBLE keeps the
	 * image's layout space.
	 */
	public void hideMainMenue() {
		if (mainMenueImage.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_right_out2);
			mainMenueImage.startAnimation(animation);
			mainMenueImage.setVisibility(View.INVISIBLE);

		}

	}

	// 更换产品方法

	public void ChangeProduct(final String boxid, String productid,
			String url, String btnimg, int productnumber) {

		// Finds the box by id, records the product, image URLs and hasproduct on it, updates buy
		// and yuyue, tags the layer frame with the full URL, then starts ChangeNewCaseProductTask
		// on the frame at the box's level. A productnumber of -1 leaves hasproduct unchanged.
		int order = 0;
		int boxpointx = 0;
		// The local list shadows the static one and reads straight from newcase.
		List<Box> boxs = newcase.getBoxs();

		float scale = 1;

		String s;
		Box bb = null;
		String canbuy = null;

		for (Box b : boxs) {
			if (b.getBox_id().equals(boxid)) {

				// 获取选中的盒子的顺序
				order = Integer.parseInt(b.getLevel());

				// Truncated to int, so a point_x of 0.4 becomes 0 and takes the path without scale
				// arguments.
				boxpointx = (int) b.getPoint_x();

				scale = b.getScale();

				b.setModel_id(productid);
				b.setSelectedgoodsimg(url);

				bb = b;
				canbuy = b.getCanbuy();
				if (productnumber != -1) {
					b.setHasproduct(productnumber + "");
				}

				b.setSelectedgoodsbtnimg(btnimg);

				b.setModel_id(productid);

				break;

			}

		}// 结束for

		if (bb.getPoint_x() == 0 && bb.getPoint_y() == 0) {

			s = "http://pic.decorshow.example/" + url;

		} else {

			s = "http://pic.decorshow.example/" + url;

		}
		Log.i("osme", bb.getName() + "去加载.." + s);

		// productnumber above 0 with canbuy "1" sets the buy product (which also hides yuyue); 0
		// with canbuy "1" hides both; canbuy "0" shows yuyue only. A negative productnumber with
		// canbuy "1" leaves the buttons as they were.
		if (productnumber > 0 && canbuy.equals("1")) {
			setBuyProductIdAndImage(boxid, productid, btnimg);

			buy.setVisibility(View.VISIBLE);
		}
		if (productnumber == 0 && canbuy.equals("1")) {

			yuyue.setVisibility(View.GONE);
			buy.setVisibility(View.GONE);

		}

		if (canbuy.equals("0")) {
			yuyue.setVisibility(View.VISIBLE);
			buy.setVisibility(View.GONE);
		}

		// 设置当前主层的标签
		frams.get(order).setTag(s);

		// 加载的url图片 在文件中不存在,就去重下载，否则重直接取数据
		File cacheFile = new File(foler, s.substring(s.lastIndexOf("/") + 1,
				s.length()));

		// The cache file name is the URL's last path segment; only a missing file shows pdlog, and
		// the task starts the same way either way.
		if (!cacheFile.exists()) {
			Log.i("osmd", "不存在.." + s.substring(s.lastIndexOf("/") + 1, s.length()));

			if (boxpointx == 0) {
				pdlog.show();

				new ChangeNewCaseProductTask()
						.execute(frams.get(order), s, getActivity()
								.getApplicationContext(), this, bb, roated);

			} else {
				pdlog.show();

				// Example: pscale 0.5 and a box scale of 2 pass 1.0 for both x and y.
				new ChangeNewCaseProductTask().execute(frams.get(order), s,
						getActivity().getApplicationContext(), this, bb,
						roated, pscale * scale, pscale * scale);

			}

		} else {

			if (boxpointx == 0) {

				new ChangeNewCaseProductTask()
						.execute(frams.get(order), s, getActivity()
								.getApplicationContext(), this, bb, roated);

			} else {

				new ChangeNewCaseProductTask().execute(frams.get(order), s,
						getActivity().getApplicationContext(), this, bb,
						roated, pscale * scale, pscale * scale);

			}

		}

	}

	// 更换颜色的方法

	public void ChangeColor(final String boxid, String btnimg,
			String productid, String color, int productnumber) {

		// Recolors the layer in place with no download. canbuy starts empty, so when no box
		// matches, none of the button rules below apply.
		int order = 0;
		List<Box> boxs = newcase.getBoxs();
		String canbuy = "";

		for (Box b : boxs) {
			if (b.getBox_id().equals(boxid)) {

				// 获取选中的盒子的位置
				order = Integer.parseInt(b.getLevel());

				b.setSelectcolor(color);

				canbuy = b.getCanbuy();

				b.setModel_id(productid);
				// 设置购买按钮用的图片
				b.setSelectedgoodsbtnimg(btnimg);
				if (productnumber != -1) {
					b.setHasproduct(productnumber + "");
				}
				break;

			}

		}

		// A null productid skips setting the buy product.
		if (productid != null && productnumber > 0 && canbuy.equals("1")) {
			setBuyProductIdAndImage(boxid, productid, btnimg);
			buy.setVisibility(View.VISIBLE);

		}

		// Unlike ChangeProduct, yuyue is not touched here.
		if (productnumber == 0 && canbuy.equals("1")) {
			buy.setVisibility(View.GONE);

		}

		if (canbuy.equals("0")) {
			yuyue.setVisibility(View.VISIBLE);
			buy.setVisibility(View.GONE);
		}

		ImageView img = (ImageView) ((LinearLayout) frams.get(order)
				.getChildAt(0)).getChildAt(0);
		// The first recolor of a box stores its current bitmap as the original, so each later
		// color is applied to that original instead of on top of the previous tint.
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		if (colororingalBitmaps.containsKey(boxid)) {
			Log.i("osme", "颜色存在");
			img.setImageBitmap(BitmapUtile.createRGBImage(
					colororingalBitmaps.get(boxid), Color.parseColor(color)));
		} else {

			BitmapDrawable bdr = (BitmapDrawable) img.getDrawable();
			colororingalBitmaps.put(boxid, bdr.getBitmap());
			// Storing it in the bizhi map too means a later changeBizhi on this box starts from
			// the same bitmap.
			bizhiringalBitmaps.put(boxid, bdr.getBitmap());
			img.setImageBitmap(BitmapUtile.createRGBImage(
					colororingalBitmaps.get(boxid), Color.parseColor(color)));

		}
	}

	/**
	 * Set in onCreateView and read by the call button's listener.
	 */
	private String tel;


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.share:

			// This local dialog shadows the field and is handed to ShotScreenTask.
			Dialog pdlog = new ToolUtil().createDialog(getActivity(), null);
			pdlog.show();

			final String shareurl = "http://share.decorshow.example/case/3d/671/"+vird;
			new ShotScreenTask()
					.execute(
							getActivity(),
							screenwith,
							displayScreenwith,
							screenheight,
							pdlog,
							new ShotScreenTask.ShotScreenInterface() {
								@Override
								public void complete(String url) {
									// A null path means the screenshot was not written; the user
									// is told and no share dialog opens.
									if(null==url){
										Toast.makeText(getActivity(), "截取屏幕失败，存储空间不够了？去清理一下吧.", 2000).show();
										return;
									}

									FragmentManager fm = getActivity()
											.getSupportFragmentManager();
									FragmentTransaction ft = fm
											.beginTransaction();
									// Any fragment already tagged "dialog" is removed in the same
									// transaction, and addToBackStack lets the back key close the
									// new one.
									Fragment prev = getActivity()
											.getSupportFragmentManager()
											.findFragmentByTag("dialog");
									if (prev != null) {
										ft.remove(prev);
									}
									ft.addToBackStack(null);

									// Create and show the dialog.
									SNSSelectFragMentDialog newFragment = new SNSSelectFragMentDialog(
											"来自家装秀装修体验馆Android版的分享,强大的应用!邻居们,快来动手DIY自己的 完美家居吧, 造型, 风格, 家具等都能随意更换, 都来过过设计师的瘾吧。",
											" 分享", new File(url).getPath(),
											null,
											shareurl
											);
									newFragment.setStyle(
											android.R.style.Theme_Light_NoTitleBar,
											0);
									newFragment.setFromtukupic(true);
									newFragment.show(ft, "dialog");

								}
							});

			break;

		case R.id.mainmenue:

			// Passing null shows the top-level list, and the main menu image then slides out.
			rightmenue.showListView(null);
			hideMainMenue();

			break;
		case R.id.resetxy:
			
			// With tag 2, a pending hasroted rotation is undone and the positions are always reset
			// in the same tap.
			if(( (ShowCaseActivity) getActivity()).tag==2)
			{
				if(hasroted)
				{
					hasroted=false;
					caseutile.ConvertAngle(frams, true);
					
				}
				resetLoaction();
				
				return;
				
			}
			 
			// In other modes a rotated case is only turned back, so a second tap is needed to
			// reset positions.
			if(roated)
			{
				roated=false;
				caseutile.ConvertAngle(frams, true);
				
			}else{
				
				resetLoaction();
				
			}
			
			

			break;
		case R.id.savenative:

			// Saving needs a login; an empty uid starts the login screen with request code 2, and
			// onActivityResult saves after it returns.
			if ("".equals(To8toApplication.uid)) {
				Intent intent = new Intent(getActivity(),
						To8toLoginActivity.class);
				startActivityForResult(intent, 2); // 返回值为2的时候为保存方案操作
			} else {
				
				caseutile.saveCaseToNetWork(this);
			}

			break;

		case R.id.yuyue:

			ScreenSwitch.switchActivity(getActivity(), YuYueActivity.class,
					null);

			break;

		case R.id.roate:

			// Both branches call ConvertAngle with false and differ only in the new value of
			// roated.
			if (roated) {
				roated = false;
				caseutile.ConvertAngle(frams, false);
			} else {
				roated = true;
				caseutile.ConvertAngle(frams, false);

			}

			// In tag 2 mode hasroted is flipped too, so resetxy knows whether to turn the case
			// back.
			if(((ShowCaseActivity) getActivity()).tag==2)
			{
				if(hasroted)
				{
					hasroted=false;
					
				}else{
					hasroted=true;
				}
				
			}
			

			break;
		case R.id.buy:

			// An empty productid means no product has been set, so nothing opens.
			if (!"".equals(productid)) {
				Bundle b = new Bundle();
				b.putString("productid", productid);
				b.putString("productimg", productimg);
				ScreenSwitch.switchActivity(getActivity(), BuyActivity.class, b);

			}

			break;

		}

	}

	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public void showBuybtn(int canvisible) {
		buy.setVisibility(canvisible);

	}
	
	
	/**
	 * Recycles each layer's bitmap, skipping layers without a drawable, then clears frams. Both
	 * onDestroyView and onDestroy call it; the second call finds the list empty.
	 */
	public void recycle() {
		if (frams != null) {
			for (FrameLayout f : frams) {
				ImageView img = (ImageView) ((LinearLayout) f.getChildAt(0))
						.getChildAt(0);
				BitmapDrawable draw = (BitmapDrawable) img.getDrawable();
				if (draw == null) {
					continue;
				}

				Bitmap b = draw.getBitmap();
				if (b != null) {
					b.recycle();
				}

			}
			
			System.gc();
			frams.clear();
		}

	}

	/**
	 * Saves only for request code 2 with a non-empty uid, whatever the result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 保存
		if (!"".equals(To8toApplication.uid) && requestCode == 2) {
			caseutile.saveCaseToNetWork(this);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An image that is empty, null or the literal "null" is replaced by the map entry for box id
	 * plus id. Buy is always shown and yuyue hidden, so callers that set buy afterwards only
	 * repeat it.
	 */
	public void setBuyProductIdAndImage(String boxid, String id, String img) {
		productid = id;
		productimg = img;
		if ("".equals(img) || img == null|| "null".equals(img)) {
			
			productimg=buybtnimgkeyvalue.get(boxid + id);
		
		
		}
		buy.setVisibility(View.VISIBLE);
		yuyue.setVisibility(View.GONE);

	}

	/**
	 * Each ScaleMoveImageView resets itself; every other layer counts as finished at once through
	 * message 100, and the handler closes the dialog when all frames are counted.
	 */
	public void resetLoaction() {
		caseutile.showProgressDialog("正在恢复初始状态", false);
		for (FrameLayout f : frams) {
			View view = ((LinearLayout) f.getChildAt(0)).getChildAt(0);

			if( view instanceof ScaleMoveImageView){

				((ScaleMoveImageView)view).resetLocation(true);

			}else{
				handler.sendEmptyMessage(100);
			}


		}

	}
	
	/**
	 * A null box hides the menu and brings back the main menu. Types other than "0", "1" and "3"
	 * show yuyue and the main menu and stop there.
	 */
	public void callbyimgviewtoupdaterightmenue(Box box) {
		
		if(null==box){
			Log.i("osme", "kongde");
			rightmenue.HideAll();
			showMainMenue();
			
			
		}else{
			
			String replacetype = box.getType();
			if (replacetype.equals("3") || replacetype.equals("1") || replacetype.equals("0")) {
				
			} else {
				Log.i("osme", box.getName()+"222");
				
				yuyue.setVisibility(View.VISIBLE);
				showMainMenue();
				
				return;
				
			}
			// The buy image comes from the selected goods image here, not the button image.
			if (box.getCanbuy().equals("1") && Integer.parseInt(box.getHasproduct()) > 0) {
				setBuyProductIdAndImage(box.getBox_id(), box.getModel_id(),box.getSelectedgoodsimg());
				showBuybtn(View.VISIBLE);
			} else {
				showBuybtn(View.GONE);
				
			}
			
			if (replacetype.equals("0")) {
				List<Subbox> subboxs = newcase.getSubboxs();
				for (Subbox sb : subboxs) {
					// Only the first replacer's id is used to match the subbox.
					if (!sb.getId().equals(box.getBoxReplacers().get(0).getId())) {
						continue;
					}
					List<Factory> factorys = sb.getFactorys();
					if (factorys != null) {
						for (Factory f : factorys) {
							// Each factory of the matched subbox gets a new empty goods list
							// before the menu is updated; this changes newcase itself, so later
							// reads of that subbox also see no goods.
							List<Goods> goods = new ArrayList<Goods>();
							f.setGoods(goods);
						}
					}
					rightmenue.updateProductList(sb.getFactorys());
					rightmenue.colorboxid = box.getBox_id();
					break;

				}
				rightmenue.ColorPartTag = true;
				rightmenue.ColorTag = false;
				Log.i("osme",
						"颜色id:" + box.getBox_id());
				hideMainMenue();
				return;
			}
			// Like didonTouch: several subboxes show the replacer list, otherwise matching
			// subboxes load their factories with switchbiz false.
			if (box.getSubbox_count() > 1) {
				Log.i("osme",
						"大小：" + box.getSubbox_count());
				rightmenue.showListView(box.getBoxReplacers());

			} else {

				List<Subbox> subboxs = newcase.getSubboxs();
				rightmenue.switchbiz=false;
				if (subboxs != null && subboxs.size() > 0) {
					for (Subbox sb : subboxs) {
						List<BoxReplacer> br = box.getBoxReplacers();
						if (null != br && sb.getId().equals(br.get(0).getId())) {
							
							rightmenue.updateProductList(sb.getFactorys());
							
							Log.i("osme",
									"大小："+rightmenue.switchbiz);
						}

					}
				}

			}

			if (mainMenueImage.getVisibility() == View.VISIBLE) {
				hideMainMenue();

			} 
		}
		

	}
	
	/**
	 * Works like ChangeProduct but stores the URL as the box's bizhi, always passes pscale without
	 * the box scale, and gives the task true plus the original layer bitmap to build the new layer
	 * from.
	 */
	public void changeBizhi(final String boxid, String productid, String url, String btnimg, int productnumber) {

		int order = 0;
		List<Box> boxs = newcase.getBoxs();

		String s;
		Box bb = null;
		String canbuy = "";
		for (Box b : boxs) {
			if (b.getBox_id().equals(boxid)) {

				// 获取选中的盒子的顺序
				order = Integer.parseInt(b.getLevel());
				b.setSelectbizhi(url);

				bb = b;
				canbuy = b.getCanbuy();
				if (productnumber != -1) {
					b.setHasproduct(productnumber + "");
				}
				b.setModel_id(productid);
				b.setSelectedgoodsbtnimg(btnimg);
				break;

			}

		}// 结束for

		s = "http://pic.decorshow.example/" + url;

		Log.i("osme", s);

		if (productid != null && productnumber > 0 && canbuy.equals("1")) {
			setBuyProductIdAndImage(boxid, productid, btnimg);
			buy.setVisibility(View.VISIBLE);

		}

		if (productnumber == 0 && canbuy.equals("1")) {
			yuyue.setVisibility(View.GONE);
			buy.setVisibility(View.GONE);

		}

		if (canbuy.equals("0")) {
			yuyue.setVisibility(View.VISIBLE);
			buy.setVisibility(View.GONE);
		}

		frams.get(order).setTag(s);

		ImageView img = (ImageView) ((LinearLayout) frams.get(order)
				.getChildAt(0)).getChildAt(0);


		Bitmap src;
		// The first change for a box stores its current bitmap in both maps; later changes reuse
		// that stored bitmap.
		if (bizhiringalBitmaps.containsKey(boxid)) {
			Log.i("osme", "bizhi youle ：" + boxid);
			src= bizhiringalBitmaps.get(boxid);

		}
		else
		{
			bizhiringalBitmaps.put(boxid, ((BitmapDrawable)img.getDrawable()).getBitmap());
			colororingalBitmaps.put(boxid, ((BitmapDrawable)img.getDrawable()).getBitmap());
			src= bizhiringalBitmaps.get(boxid);

		}


		File cacheFile = new File(foler, s.substring(s.lastIndexOf("/") + 1,
				s.length()));

		// As in ChangeProduct, the dialog appears only when the file is not yet in the disk cache.
		if (!cacheFile.exists()){
			pdlog.show();
		}
		new ChangeNewCaseProductTask().execute(frams.get(order), s, getActivity()
				.getApplicationContext(), this, bb, roated, pscale, pscale,true,src);


	}


	/**
	 * Fits a bw by bh image into the screen keeping its aspect ratio and centres it. Example:
	 * screen 1280x720 and image 2000x1000 give 0.72 from the height, but 1440 is wider than 1280,
	 * so pscale becomes 0.64; the display size is 1280x640, leftoff 0 and topbotomoff 40.
	 */
	public void computeScaleAndLefft(int bw, int bh) {
		pscale =Float.parseFloat(String.valueOf(screenheight))
				/ bh;

		int scanlew = (int) (pscale * bw);   

		if (scanlew > screenwith) {
			pscale = Float.parseFloat(String.valueOf(screenwith))
					/ bw;
		}

 		
		
		displayScreenwith = (int) (bw * pscale);
		displayScreenheight = (int) (bh * pscale);
		leftoff = (screenwith - displayScreenwith) / 2;
		topbotomoff = (screenheight - displayScreenheight) / 2;

	}

	/**
	 * Recycles any layer bitmaps still held before the fragment goes away.
	 */
	@Override
	public void onDestroy() {
		recycle();
		super.onDestroy();

	}


 	/**
 	 * setRetainInstance keeps this instance and its fields across configuration changes, while
 	 * onCreateView rebuilds the views.
 	 */
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		this.setRetainInstance(true);
 		super.onCreate(savedInstanceState);
 	}
 	
 	/**
 	 * The view's layer bitmaps are released whenever the view is torn down, since onCreateView
 	 * builds a new frams list.
 	 */
 	@Override
 	public void onDestroyView() {
 		
 		 super.onDestroyView();
 		 Log.i("osme", "什么时候...onDestroyView");
 		 recycle();
 	}
     	
     	

}
