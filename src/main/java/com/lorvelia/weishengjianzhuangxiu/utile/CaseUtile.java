/*
 * Lays out, re-renders and saves an interior-decoration case shown in a NewCaseShowFragment, and
 * runs one loading dialog while it works. initViews reads the static NewCaseShowFragment.boxs and
 * newcase and builds one FrameLayout, LinearLayout and ScaleMoveImageView stack per box into
 * f.frams and f.contaner. It then loads each box's cached bitmap from f.foler into the stack whose
 * index is the box's level. Boxes with point_x 0 fill the display, and the others are scaled and
 * placed around their point. ConvertAngle runs loaded bitmaps through createIMGBitmap again,
 * resetview rebuilds one box's bitmap, and saveCaseToNetWork serializes newcase and posts it
 * through savetodiy.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvelia.weishengjianzhuangxiu.NewCaseShowFragment;
import com.lorvelia.weishengjianzhuangxiu.R;
import com.lorvelia.weishengjianzhuangxiu.To8toApplication;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.Box;
import com.lorvelia.weishengjianzhuangxiu.views.LoadingDialog;
import com.lorvelia.weishengjianzhuangxiu.views.ScaleMoveImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONObject;

/**
 * Each instance owns one loading dialog that its own methods show and dismiss, so callers should
 * share one instance for matching show and dismiss calls.
 */
public class CaseUtile {
	/**
	 * Creates a LoadingDialog only when none exists yet, so callers get the current dialog,
	 * whichever way it was made.
	 */
	public Dialog getPdlog() {
		if(pdlog==null){
			pdlog = new LoadingDialog(context);
		}
		return pdlog;
	}
	public void setPdlog(LoadingDialog pdlog) {
		this.pdlog = pdlog;
	}
	/**
	 * Public, so outside code may read it or replace it, here or through setPdlog; every show and
	 * dismiss method acts on whatever object it holds at that moment.
	 */
	public LoadingDialog pdlog;
	private Context context;
	/**
	 * Builds the dialog at once through ToolUtil with a null message, so pdlog is normally
	 * non-null before any show call.
	 */
	public CaseUtile(Context mcontext){
		context =mcontext;
		if(pdlog==null){
			pdlog = new ToolUtil().createDialog(context, null);
		}
	}
	/**
	 * Expects each frame to be nested as FrameLayout, then LinearLayout, then ScaleMoveImageView,
	 * the structure that initViews builds; any other nesting fails on the casts. Frames with no
	 * BitmapDrawable or no bitmap are skipped.
	 */
	public void ConvertAngle(List<FrameLayout> frams, boolean resetloaction) {
		showProgressDialog("视角转换中...", false);
		for (FrameLayout ff : frams) {
			ScaleMoveImageView  img = (ScaleMoveImageView) ((LinearLayout) ff
					.getChildAt(0)).getChildAt(0);
			BitmapDrawable bd = (BitmapDrawable) img.getDrawable();
			if (bd != null) {
				Bitmap b = bd.getBitmap();
				if (b != null) {
					// Reads the view's current position before the new bitmap is set, giving the
					// gap between the view's right edge and dispaly_with; for example, with
					// dispaly_with 1000, left 100 and width 300, the new left margin is 600.
					int left = img.dispaly_with - img.getLeft() - img.getWidth();
					Bitmap bb = BitmapUtile.createIMGBitmap(b, 360);
					img.setImageBitmap(bb);
					// Views whose position is -1 or 2 keep their layout params; all others get the
					// mirrored left margin and the new bitmap's width and height.
					if (img.position == -1 || img.position == 2) {

					} else {
						LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) img
								.getLayoutParams();
						p.leftMargin = left;
						p.width =bb.getWidth();
						p.height = bb.getHeight();
						img.setLayoutParams(p);
					}
					// These view calls run after the new bitmap and layout params are in place;
					// resetLocation runs only when the caller asks for it.
					img.computeAreaxy(true);
					img.resetmovex();
					img.computeCurrentPoint();
					if(resetloaction){
					img.resetLocation(false);
					}
				}
			}

		}
		// Restores the dialog as not cancelable, matching the show call above.
		dissmissProgressDialog(false);
	}

	/**
	 * Works on frames whose first child is the ImageView itself, not the nested layout, and
	 * changes only the bitmap, not the layout params.
	 */
	public void ConvertAngle(List<FrameLayout> frams) {
		showProgressDialog("视角转换中...", false);
		for (FrameLayout ff : frams) {
			ImageView img = (ImageView) ff.getChildAt(0);
			BitmapDrawable bd = (BitmapDrawable) img.getDrawable();
			if (bd != null) {
				Bitmap b = bd.getBitmap();
				if (b != null) {
					img.setImageBitmap(BitmapUtile.createIMGBitmap(b, 360));
				}
			}

		}
		dissmissProgressDialog(false);
	}

	/**
	 * Uses the message only when it has to create the dialog. A dialog that is already showing is
	 * dismissed and shown again rather than stacked.
	 */
	public void showProgressDialog(String mssg) {
		if (pdlog == null) {
			pdlog = new ToolUtil().createDialog(context, mssg);
		}
		if(pdlog.isShowing()){
			pdlog.dismiss();
		}
		pdlog.show();
	}

	/**
	 * Unlike the one-argument version, sets the message every time and applies the cancelable flag
	 * before showing.
	 */
	public void showProgressDialog(String mssg, boolean cancancel) {
		if (pdlog == null) {
			pdlog = new ToolUtil().createDialog(context, mssg);
		}
		pdlog.setCancelable(cancancel);
		Log.i("osme", mssg);
		pdlog.setMessage(mssg);
		if(pdlog.isShowing()){
			pdlog.dismiss();
		}
		pdlog.show();
	}

	public void dissmissProgressDialog() {
		if (pdlog != null) {
			pdlog.dismiss();
		}
	}

	/**
	 * Dismisses, then sets cancelability to the given flag for the dialog's next showing.
	 */
	public void dissmissProgressDialog(boolean setcancle) {
		if (pdlog != null) {
			pdlog.dismiss();
			pdlog.setCancelable(setcancle);
		}

	}
	/**
	 * Requires NewCaseShowFragment.boxs and newcase to be filled and f's containers ready. The
	 * first loop appends one frame per box in list order, so a box's level must match a frame
	 * index for the second pass to find its view.
	 */
	public void initViews(final NewCaseShowFragment f) {
		// Runs before the loop, ahead of any read of f's display sizes, leftoff and pscale below.
		f.computeScaleAndLefft(1136,
				757);
		for (Box box : NewCaseShowFragment.boxs) {
			// Stops adding frames once the fragment is detached; boxes left without a frame then
			// fail on f.frams.get in the second pass, and the catch below skips them.
			if(f.getActivity()==null){
				break;
			}
			FrameLayout framelayout = new FrameLayout(f.getActivity()
					.getApplicationContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					f.displayScreenwith, f.displayScreenheight);
			LinearLayout imgcontaner = new LinearLayout(f.getActivity());
			imgcontaner.setLayoutParams(params);
			ScaleMoveImageView img = new ScaleMoveImageView(f.getActivity(),
					f.leftoff, NewCaseShowFragment.newcase.getScenes(),
					NewCaseShowFragment.screenheight, f.displayScreenwith, f.pscale,
					NewCaseShowFragment.screenwith);
			img.setScaleType(ImageView.ScaleType.CENTER);
			imgcontaner.addView(img);
			framelayout.addView(imgcontaner);
			framelayout.setLayoutParams(params);
			f.frams.add(framelayout);
			f.contaner.addView(framelayout);
			img.setF(f);
		}
		// The saved rotated flag is copied to f.roated only when it is true; the rotated pass
		// sends each bitmap through createIMGBitmap(…, 360), and the other pass does not.
		boolean hasroted = NewCaseShowFragment.newcase.isRoted();
		if (hasroted) {
			f.roated = hasroted;
			for (Box box : NewCaseShowFragment.boxs) {
				// The level is parsed outside the try, so a level that is not a number throws out
				// of initViews instead of being caught per box.
				int order = Integer.parseInt(box.getLevel());
				try {
					if (box.getPoint_x() == 0) {
						ScaleMoveImageView img = (ScaleMoveImageView) ((LinearLayout) f.frams
								.get(order).getChildAt(0)).getChildAt(0);
						img.setLayoutParams(new LinearLayout.LayoutParams(f.displayScreenwith,
								f.displayScreenheight));
						// The local file name is the last path segment of the URL; for example,
						// box_img "a/b.jpg" is looked up as "b.jpg" in f.foler.
						String url = "http://pic.example/" + box.getBox_img();
						File file = new File(f.foler,
								url.substring(url.lastIndexOf("/") + 1, url.length()));
						Bitmap bb;
						// When the app flag is set, the same FastEncrypt call runs on the file
						// before the decode and again after it.
						if(To8toApplication.aesencode){
						     AESUtils.FastEncrypt(file);
						     bb = BitmapUtile.decodeSampledBitmapFromFile(file.getPath(),
									f.displayScreenwith, f.displayScreenheight);
						     AESUtils.FastEncrypt(file);
						}else{
							bb = BitmapUtile.decodeSampledBitmapFromFile(file.getPath(),
									f.displayScreenwith, f.displayScreenheight);
						}
					
						
						img.setBox(box);
						Bitmap zoombitmap = BitmapUtile.zoomBitmap(bb,
								f.displayScreenwith, f.displayScreenheight);
						Bitmap convertBitmap = BitmapUtile.createIMGBitmap(zoombitmap, 360);
						img.setMImageBitmap(convertBitmap);
						// Type "0" boxes store the same bitmap in both maps under the box id.
						if (box.getType().equals("0")) {
							f.bizhiringalBitmaps.put(box.getBox_id(),convertBitmap);
							f.colororingalBitmaps.put(box.getBox_id(),
									convertBitmap);
						}
						// In this pass the color is replayed with an empty string and null, and
						// the wallpaper is replayed only when the selection is non-empty.
						if (box.getSelectcolor() != null
								&& !box.getSelectcolor().equals("")) {
							f.ChangeColor(box.getBox_id(), "", null, box.getSelectcolor(), -1);
						}
						if (box.getSelectbizhi() != null
								&& !box.getSelectbizhi().equals("")) {
							f.changeBizhi(box.getBox_id(), box.getModel_id(), box.getSelectbizhi(),
									box.getSelectedgoodsbtnimg(), -1);
						}
					} else {
						ScaleMoveImageView  img = (ScaleMoveImageView) ((LinearLayout) f.frams
								.get(order).getChildAt(0)).getChildAt(0);
						img.setBox(box);
						// With no selected goods, box_img is used as it stands, and only its last
						// segment picks the file.
						String url = box.getBox_img();
						if (box.getSelectedgoodsimg() != null
								&& !box.getSelectedgoodsimg().equals("")) {
							// Selected goods images are read as .webp; for example, "x/sofa.png"
							// is looked up as "sofa.webp".
							url = "http://pic.example/"+ box.getSelectedgoodsimg().replace(".png", ".webp");
						}
						
						File file = new File(f.foler,
								url.substring(url.lastIndexOf("/") + 1, url.length()));
						Bitmap b; 
						if(To8toApplication.aesencode){
							AESUtils.FastEncrypt(file);
							b = BitmapUtile.createNormalBitmap(new  FileInputStream(file));
							 AESUtils.FastEncrypt(file);
						}else{
							b = BitmapUtile.createNormalBitmap(new  FileInputStream(file));
						}
					
						  
						// The width factor is wscale times scale times pscale and the height
						// factor uses hscale; for example, wscale 1, scale 2 and pscale 0.5 keep
						// the width at 1x.
						Matrix matrix = new Matrix();
						matrix.postScale(
								box.getWscale() * box.getScale() * f.pscale, box
								.getHscale() * box.getScale() * f.pscale);
						Bitmap newbmp = Bitmap.createBitmap(b, 0, 0,
								b.getWidth(), b.getHeight(), matrix, true);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
					
						// The box point marks the bitmap's center. With point_x 400, pscale 0.5
						// and a bitmap 100 wide, the left margin x is 200 - 50 = 150 and the right
						// edge xw is 250.
						int yh = (int) (box.getPoint_y() * f.pscale + newbmp
								.getHeight() / 2);
						int xw = (int) (box.getPoint_x() * f.pscale + newbmp
								.getWidth() / 2);
						int y = (int) (box.getPoint_y() * f.pscale)- newbmp.getHeight() / 2;
						int x = (int) (box.getPoint_x() * f.pscale)
								- newbmp.getWidth() / 2;
						// When the bitmap would run past the display edge, the size is set
						// explicitly instead of being left to WRAP_CONTENT; with a display 240
						// wide, the width above becomes 100.
						if (yh > f.displayScreenheight) {
							lp.height = newbmp.getHeight();
						}
						if (xw > f.displayScreenwith) {
							lp.width = newbmp.getWidth();
						}
						lp.setMargins(x, y, 0, 0);
						img.setLayoutParams(lp);
						img.setMImageBitmap(BitmapUtile.createIMGBitmap(
								newbmp, 360));
						img.setClickable(true);
						if (f.roated) {
							img.computeAreaxy(true);
						} else {
							img.computeAreaxy(false);
						}
						img.setOriginalHeight(newbmp.getHeight());
						img.setOriginalWith(newbmp.getWidth());
						if(box.getType().equals("0")){
							f.bizhiringalBitmaps.put(box.getBox_id(),newbmp);
							f.colororingalBitmaps.put(box.getBox_id(),newbmp);
						}
						
						// A non-zero moved x means the user dragged the box. The offset from the
						// original point shifts the margins and sets a resize factor.
						if (box.getMovedpointx() != 0) {
							int lastpointx = (int) (box.getMovedpointx() * f.pscale);
							int lastpointy = (int) (box.getMovedpointy() * f.pscale);
							int xx = (int) (lastpointx - box.getPoint_x() * f.pscale);
							int yy = (int) (lastpointy - box.getPoint_y() * f.pscale);
							
							float scale = 1;
							// Position 0 grows when dragged left and position 1 grows when dragged
							// right. With point_x*pscale 200 and a drag to 180 (xx = -20),
							// position 0 gives 220/200 = 1.1 and position 1 gives 0.9; position 3
							// uses y the same way, and any other position keeps 1.
							if (box.getPosition() == 0) {
								scale = (box.getPoint_x() * f.pscale - xx)/ (box.getPoint_x() * f.pscale);
							}
							if (box.getPosition() == 1) {
								scale = (box.getPoint_x() * f.pscale + xx)/ (box.getPoint_x() * f.pscale);
							}
							if (box.getPosition() == 3) {
								scale = (box.getPoint_y() * f.pscale + yy)/ (box.getPoint_y() * f.pscale);
							}
							// Adding 0.5 before the cast rounds to the nearest pixel; a 100-pixel
							// bitmap at 1.1 becomes 110.
							int dstWidth = (int) (newbmp.getWidth() * scale + 0.5f);
							int dstHeight = (int) (newbmp.getHeight() * scale + 0.5f);
							LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) img
									.getLayoutParams();
							p.width = dstWidth;
							p.height = dstHeight;
							// The margins are added to the centered margins set just above, so
							// those params must already be on the view.
							p.topMargin += yy;
							p.leftMargin += xx;
							img.setLayoutParams(p);
							if (box.getSelectcolor() != null
									&& !box.getSelectcolor().equals("")) {
								f.ChangeColor(box.getBox_id(), box.getSelectedgoodsbtnimg(),
										box.getModel_id(),
										box.getSelectcolor(), -1);
							}
						}
					}
				} catch (Exception e) {
					// Any failure, such as a missing file, a null bitmap or a bad level index, is
					// printed, and the loop moves on to the next box.
					e.printStackTrace();
				}
			}
		} else {
			for (Box box : NewCaseShowFragment.boxs) {
				int order = Integer.parseInt(box.getLevel());
				try {
					if (box.getPoint_x() == 0) {
						ScaleMoveImageView img = (ScaleMoveImageView) ((LinearLayout) f.frams
								.get(order).getChildAt(0)).getChildAt(0);
						img.setLayoutParams(new LinearLayout.LayoutParams(f.displayScreenwith,
								f.displayScreenheight));
						// Unlike the rotated pass, the full-screen box here also takes the
						// selected goods image, keeping its .png name.
						String url = "http://pic.example/" + box.getBox_img();
						if (box.getSelectedgoodsimg() != null
								&& !box.getSelectedgoodsimg().equals("")) {
							url = "http://pic.example/"+ box.getSelectedgoodsimg();
						}
						File file = new File(f.foler,
								url.substring(url.lastIndexOf("/") + 1, url.length()));
						
						Bitmap bb;
						
						if(To8toApplication.aesencode){
						     AESUtils.FastEncrypt(file);
						     bb = BitmapUtile.decodeSampledBitmapFromFile(file.getPath(),
									f.displayScreenwith, f.displayScreenheight);
						     AESUtils.FastEncrypt(file);
						}else{
							bb = BitmapUtile.decodeSampledBitmapFromFile(file.getPath(),
									f.displayScreenwith, f.displayScreenheight);
						}
						
						img.setBox(box);
						Bitmap b = BitmapUtile.zoomBitmap(bb,
								f.displayScreenwith, f.displayScreenheight);
						img.setMImageBitmap(b);
						// A null result marks the cached file for deletion when the VM exits, so
						// it can be fetched again later.
						if (b == null) {
							file.deleteOnExit();
						}
						if (box.getType().equals("0")) {
							f.bizhiringalBitmaps.put(box.getBox_id(), b);
							f.colororingalBitmaps.put(box.getBox_id(), b);
						}
						if (box.getSelectcolor() != null
								&& !box.getSelectcolor().equals("")) {
							f.ChangeColor(box.getBox_id(), box.getSelectedgoodsbtnimg(),
									box.getModel_id(),box.getSelectcolor(), -1);
						}
						// This pass compares the wallpaper with the literal string "null", not
						// with the empty string.
						if (box.getSelectbizhi() != null
								&& !box.getSelectbizhi().equals("null")) {
							f.changeBizhi(box.getBox_id(), box.getModel_id(), box.getSelectbizhi(), box.getSelectedgoodsbtnimg(), -1);
						}
					} else {
						ScaleMoveImageView img = (ScaleMoveImageView) ((LinearLayout) f.frams
								.get(order).getChildAt(0)).getChildAt(0);
						img.setBox(box);
						String url = box.getBox_img();
						if (box.getSelectedgoodsimg() != null
								&& !box.getSelectedgoodsimg().equals("")) {
							url = "http://pic.example/"+ box.getSelectedgoodsimg().replace(".png", ".webp");
						}
					
						
						File file = new File(f.foler,url.substring(url.lastIndexOf("/") + 1, url.length()));
						Bitmap b;
						if(To8toApplication.aesencode){
							AESUtils.FastEncrypt(file);
							b = BitmapUtile.createNormalBitmap(new  FileInputStream(file));
							 AESUtils.FastEncrypt(file);
						}else{
							b = BitmapUtile.createNormalBitmap(new  FileInputStream(file));
						}
					
						Matrix matrix = new Matrix();
						matrix.postScale(box.getWscale()
								* box.getScale() * f.pscale,box.getHscale()
								* box.getScale() * f.pscale);
						int endwith = b.getWidth();
						int endheight = b.getHeight();
						Bitmap newbmp = Bitmap.createBitmap(b, 0, 0, endwith,
								endheight, matrix, true);
					
						int yh = (int) (box.getPoint_y() * f.pscale + newbmp
								.getHeight() / 2);
						int xw = (int) (box.getPoint_x() * f.pscale + newbmp
								.getWidth() / 2);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						int y = (int) (box.getPoint_y() * f.pscale - newbmp
								.getHeight() / 2);
						int x = (int) (box.getPoint_x() * f.pscale - newbmp
								.getWidth() / 2);
						if (yh > f.displayScreenheight) {
							lp.height = newbmp.getHeight();
						}
						if (xw > f.displayScreenwith) {
							lp.width = newbmp.getWidth();
						}
						lp.setMargins(x, y, 0, 0);
						img.setLayoutParams(lp);
						img.setMImageBitmap(newbmp);
						img.setClickable(true);
						if (f.roated) {
							img.computeAreaxy(true);
						} else {
							img.computeAreaxy(false);
						}
						img.setOriginalHeight(newbmp.getHeight());
						img.setOriginalWith(newbmp.getWidth());
						if(box.getType().equals("0")){
							f.bizhiringalBitmaps.put(box.getBox_id(),newbmp);
							f.colororingalBitmaps.put(box.getBox_id(),newbmp);
						}
						
						// Same drag resize as the rotated pass; the bitmap is used as it stands,
						// without createIMGBitmap.
						if (box.getMovedpointx() != 0) {
							int lastpointx = (int) (box.getMovedpointx() * f.pscale);
							int lastpointy = (int) (box.getMovedpointy() * f.pscale);
							int xx = (int) (lastpointx - box.getPoint_x() * f.pscale);
							int yy = (int) (lastpointy - box.getPoint_y() * f.pscale);
							
							float scale = 1;
							if (box.getPosition() == 0) {
								scale = (box.getPoint_x() * f.pscale - xx)/ (box.getPoint_x() * f.pscale);
							}
							if (box.getPosition() == 1) {
								scale = (box.getPoint_x() * f.pscale + xx)/ (box.getPoint_x() * f.pscale);
							}
							if (box.getPosition() == 3) {
								scale = (box.getPoint_y() * f.pscale + yy)/ (box.getPoint_y() * f.pscale);
							}
							int dstWidth = (int) (newbmp.getWidth() * scale + 0.5f);
							int dstHeight = (int) (newbmp.getHeight() * scale + 0.5f);
							LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) img
									.getLayoutParams();
							p.width = dstWidth;
							p.height = dstHeight;
							p.topMargin += yy;
							p.leftMargin += xx;
							img.setLayoutParams(p);
							if (box.getSelectcolor() != null && !box.getSelectcolor().equals("")) {
								f.ChangeColor(box.getBox_id(), box.getSelectedgoodsbtnimg(),
										box.getModel_id(),
										box.getSelectcolor(), -1);
							}
							if(newbmp==null){
								file.deleteOnExit();
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}

	}

	/**
	 * Rebuilds one box's bitmap from its cached file without touching any view. Full-screen boxes
	 * are sampled and zoomed to the display size; other boxes use box_img scaled by scale*pscale
	 * only, without wscale or hscale. It returns null when the file is missing.
	 */
	public static Bitmap resetview(NewCaseShowFragment f, Box box) {
		NewCaseShowFragment.newcase.isRoted();
		Integer.parseInt(box.getLevel());
		Bitmap b = null;
		// A point_x of 0 marks the full-screen image, as in initViews.
		if (box.getPoint_x() == 0) {
			String url = "http://pic.example/" + box.getBox_img();
			File file = new File(f.foler,
					url.substring(url.lastIndexOf("/") + 1, url.length()));
			Bitmap bb;
			if(To8toApplication.aesencode){
			     AESUtils.FastEncrypt(file);
			     bb = BitmapUtile.decodeSampledBitmapFromFile(file.getPath(),
								f.displayScreenwith, f.displayScreenheight);
			    AESUtils.FastEncrypt(file);
			}else{
				bb = BitmapUtile.decodeSampledBitmapFromFile(file.getPath(),
								f.displayScreenwith, f.displayScreenheight);
			}
			b = BitmapUtile.zoomBitmap(bb,
					f.displayScreenwith, f.displayScreenheight);
		} else {
			String url = box.getBox_img();
			try {
				File file = new File(f.foler,
						url.substring(url.lastIndexOf("/") + 1, url.length()));
				Bitmap b1; 
				if(To8toApplication.aesencode){
					 AESUtils.FastEncrypt(file);
					 b1 = BitmapUtile.createNormalBitmap(new  FileInputStream(file));
					 AESUtils.FastEncrypt(file);
				}else{
					b1 = BitmapUtile.createNormalBitmap(new  FileInputStream(file));
				}
			
				Matrix matrix = new Matrix();
				// The same factor is used on both axes, so the aspect ratio is kept.
				matrix.postScale(box.getScale() * f.pscale,box.getScale() * f.pscale);
				b = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(),
						b1.getHeight(), matrix, true);
				if (f.roated) {
					b = BitmapUtile.createIMGBitmap(b, 360);
				}
				// Returns early and applies createIMGBitmap itself, so the rotation step at the
				// end runs only for full-screen boxes.
				return b;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}
		// Runs only for full-screen boxes, and only when the fragment is in the rotated state.
		if (f.roated) {
			b = BitmapUtile.createIMGBitmap(b, 360);
		}
		return b;
	}
	/**
	 * Mutates the shared newcase before it is serialized: the rotated state is copied from f, and
	 * each box's selections are folded in. Each box must have non-null selectedgoodsimg and
	 * selectbizhi, or the loop throws.
	 */
	public void saveCaseToNetWork(final NewCaseShowFragment f){
		final Gson gson = new Gson();
		if (f.roated) {
			NewCaseShowFragment.newcase.setRoted(true);
		} else {
			NewCaseShowFragment.newcase.setRoted(false);
		}
		List<Box> boxs = NewCaseShowFragment.newcase.getBoxs();
		for (Box b : boxs) {
			// A selected goods image replaces box_img and the selection is cleared, so the saved
			// case holds the selected image as the box image.
			if (!b.getSelectedgoodsimg().equals("")) {
				b.setBox_img(b.getSelectedgoodsimg());
				b.setSelectedgoodsimg("");
			}
			// A wallpaper value of five characters or fewer, such as "null", is saved as empty.
			if(b.getSelectbizhi().length()<=5){
				b.setSelectbizhi("");
			}
		}
		// Gson serializes the whole newcase, boxes included, into the string that savetodiy sends
		// as the extra field.
		String jsonstr = gson.toJson(NewCaseShowFragment.newcase);
		savetodiy(jsonstr,f);
		
	}
	/** 保存到DIY */
	public void savetodiy(String data,final NewCaseShowFragment f) {
		// A missing string resource is only printed, so the request is sent even when no dialog
		// could be shown.
		try {
			showProgressDialog(context.getResources().getString(R.string.onsaveing));
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		}
		// Posts the JSON with the user id from the application and the static vird as hid; source
		// is fixed at "1".
		To8toParameters paramters = new To8toParameters();
		paramters.addParam("url", "http://www.example/mobileapp/xnjz/index.php?controller=my&action=addmyroom");
		paramters.addParam("uid", To8toApplication.uid);
		paramters.addParam("hid", NewCaseShowFragment.vird);
		paramters.addParam("source", "1");
		paramters.addParam("extra", data);
		paramters.addParam("requestype", "post");
		To8toRequestInterfaceImp request = new To8toRequestInterfaceImp();
		// The callbacks close the dialog opened above and show a short toast with the result.
		request.dorequest(paramters, new To8toResponseListener() {
					@Override
					public void onException(Exception e, String tag) {
						// The failure toast runs even when context is null, unlike the success
						// path.
						if(context!=null){
							dissmissProgressDialog();
						}
						Toast.makeText(context, "保存失败!", 2000).show();
					}

					@Override
					public void onComplete(JSONObject json, String tag) {
						// Logs the raw response under the tag also used for dialog messages, and
						// closes the dialog before the toast.
						Log.i("osme", "" + json.toString());
						dissmissProgressDialog();
						if(context!=null){
							Toast.makeText(context, "保存成功!", 2000).show();
						}
					}

				}, context, "1");
	}
	
}
