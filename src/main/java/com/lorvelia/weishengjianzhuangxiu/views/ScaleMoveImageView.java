/*
 * Lets the user drag one furniture box image over a scene and resizes it according to where its
 * center moves, keeping the center inside a region of the screen. The constructor supplies the
 * horizontal offset leftoff, the scene list, the screen sizes and the scale from box coordinates
 * to pixels. computeAreaxy must run before dragging so that the region bounds exist. On a touch
 * down, a touch on an opaque pixel records the start point and notifies the fragment. A move then
 * changes the layout params and writes the new center back into the box in box coordinates.
 * movetoSaveLocation and resetLocation later restore the saved or the original placement.
 */
package com.lorvelia.weishengjianzhuangxiu.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvelia.weishengjianzhuangxiu.NewCaseShowFragment;
import com.lorvelia.weishengjianzhuangxiu.To8toApplication;
import com.lorvelia.weishengjianzhuangxiu.bean.Box;
import com.lorvelia.weishengjianzhuangxiu.bean.Scene;
import com.lorvelia.weishengjianzhuangxiu.utile.ResetCaseStateTask;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScaleMoveImageView extends ImageView {
	public Box box;

	private Matrix originalMatrix;
	private int originalWith;
	private int originalHeight;
	private float[] center;
	private Matrix lastMatrix;
	private float xmscale = 0;
	private float ymscale = 0;
	public List<Scene> scenes;
	public int screen_height;
	public int dispaly_with;
	public int screen_with;
	public int screen_withscale;
	public int screen_heightscale;

	
	public int scalwith;
	public int scalheight;
	private float scalex;
	private float scaley;
	private int down_x;
	private int down_y;
	private NewCaseShowFragment f;
	/**
	 * Horizontal offset added to every screen x before it is compared with the bounds or with
	 * scene points.
	 */
	private int leftoff;
	/**
	 * Multiplier from box and scene coordinates to pixels, so box value = pixel / scale.
	 */
	private float scale;
	private Map<Float, Integer> locations;
	/**
	 * Region bounds for the center, set by computeAreaxy. They stay 0 until it runs, and then no
	 * move passes the range checks.
	 */
	private int MaxPointx;
	private int MinPointx;
	private int MaxPointy;
	private int MinPointy;
	private int lastxpoint;
	private int lastypoint;
	public Bitmap newBitmap;
	public Bitmap oringBitmap;
	public boolean inroatestate ;
	private int CurrentPointx;
	private int CurrentPointy;
	/**
	 * Set to -1 until computeAreaxy copies it from the box; values 0 to 3 select the region and
	 * how dragging resizes.
	 */
	public int position = -1;
	private int casepointy;
	private int original_pointx;
	/**
	 * Fractional pixels lost when a new width or height is truncated to int, carried into the next
	 * resize so repeated small scalings don't drift.
	 */
	private float wsavenumber;
	private float hsavenumber;
	private int original_pointy;
	private int last_y;
	private int last_x;
	private File folder;

	public NewCaseShowFragment getF() {
		return f;
	}

	public void setF(NewCaseShowFragment f) {
		this.f = f;
	}

	public ScaleMoveImageView(Context context) {
		super(context);
	}

	public ScaleMoveImageView(Context context, int leftoff, List<Scene> scenes,int screenheight,int displaywith,float scales,int screenwith) {
		super(context);
		this.leftoff = leftoff;
		this.scenes = scenes;
		this.screen_height = screenheight;
		this.dispaly_with= displaywith;
		this.scale = scales;
		this.screen_with = screenwith;
		locations = new HashMap<Float, Integer>();
		// The cache folder is shared through the application class and created only by the first
		// view that finds it missing.
		if(To8toApplication.file==null)  To8toApplication.file = Utils.getDiskCacheDir(context);
		folder  = To8toApplication.file;
	}

	public ScaleMoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ScaleMoveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public List<Scene> getScenes() {
		return scenes;
	}

	public void setScenes(List<Scene> scenes) {
		this.scenes = scenes;
	}

	public int getOriginalWith() {
		return originalWith;
	}

	public void setOriginalWith(int originalWith) {
		this.originalWith = originalWith;
	}

	public int getOriginalHeight() {
		return originalHeight;
	}

	public void setOriginalHeight(int originalHeight) {
		this.originalHeight = originalHeight;
	}
 
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// Returning false on a down event means no later events of this gesture reach the
			// view.
			if(box==null) return false;
			Log.i("osme",box.getName());
			String type = box.getType();
			// Boxes of type "2" or "0" never react to touches, and only type "3" is moved below.
			if(type.equals("2")||type.equals("0")) return false;
			Log.i("osme",box.getName());
			
			
			BitmapDrawable mBitmapDrawable = (BitmapDrawable) this.getDrawable();
			if (mBitmapDrawable == null)
				return false;
			Bitmap b = mBitmapDrawable.getBitmap();
			int xx = (int) event.getX();
			int yy = (int) event.getY();
			// Ratio of the view size to its original size, used to map the touch to a bitmap
			// pixel. For example, a view 200 wide with originalWith 100 gives 2, so touch x 50
			// reads pixel 25.
			float wscale = Float.parseFloat(String.valueOf(getWidth()))
					/ originalWith;
			float hscale = Float.parseFloat(String.valueOf(getHeight()))
					/ originalHeight;
			// 点击在透明像素上时不处理
			if (xx > 0 && b.getWidth() > xx / wscale && yy / hscale < b.getHeight()
					&& yy > 0) {
				int ap = b.getPixel((int) (xx / wscale), (int) (yy / hscale));
				// A pixel value of 0 is fully transparent, so the touch is let through to whatever
				// lies below.
				if (ap == 0)
					return false;

			}
			down_x = (int) event.getRawX();
			down_y = (int) event.getRawY();

			last_y = (int) event.getRawY();
			last_x = (int) event.getRawX();
			// The start center is stored in both the current and the last fields, so the first
			// move computes a factor of exactly 1.
			computeCurrentPoint();
			lastypoint = CurrentPointy;
			lastxpoint = CurrentPointx;
			// f must already be set, or this call fails on every accepted touch down.
			f.callbyimgviewtoupdaterightmenue(box);// 将box对象传到右侧列表区域更新数据
			scalex = Float.parseFloat(String.valueOf(this.getWidth()))
					/ Float.parseFloat(String.valueOf(CurrentPointx));
			scaley = Float.parseFloat(String.valueOf(this.getHeight()))
					/ Float.parseFloat(String.valueOf(CurrentPointy));

			break;

		case MotionEvent.ACTION_MOVE:
			
			if(this.box==null) return false;
			if(!this.box.getType().equals("3")) return false;

			setScaleType(ScaleType.CENTER_CROP);
			// 偏移量
			int offsetx = (int) (event.getRawX() - last_x);
			int offsety = (int) (event.getRawY() - last_y);

			// This is where the center would be after this event, tested against the region before
			// anything changes.
			float movedPointy = CurrentPointy + event.getRawY() - last_y;
			float movedPointx = CurrentPointx + event.getRawX() - last_x;
			// Positions 0 and 1 are the side regions: the size follows horizontal movement.
			if (position == 0 || position == 1 ) {
				
				if (movedPointy < MaxPointy && movedPointy > MinPointy)
					box.setMovedpointy((int) (CurrentPointy / scale));
				
				Log.i("osmd", "这里：CurrentPointx"+CurrentPointx+" offsetx"+offsetx+" MaxPointx"+ MaxPointx);
				// 根据当前点的X坐标动态放大
				if (movedPointx < MaxPointx && movedPointx > MinPointx) {
					// 缩放的比例
					float sc;
					// sc compares the center measured at the end of the previous event with the
					// one saved before that event's move. At position 0, going from 400 to 380
					// gives 400/380 ≈ 1.053, so moving left enlarges the view. Position 1 inverts
					// the ratio, so moving right enlarges it.
					if(position==0) {
						sc = Float.parseFloat(String.valueOf(lastxpoint))
								/  this.CurrentPointx ;
						}
					else {
						sc = Float.parseFloat(String.valueOf(this.CurrentPointx))
								/  lastxpoint ;
					}
					LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this
							.getLayoutParams();
					// For example, width 200 with no remainder and sc 1.053 gives 210.5, so the
					// new width is 210 and 0.5 is kept for the next resize.
					float w = (getWidth()+wsavenumber) * sc;
					float h = (getHeight()+hsavenumber) * sc;
					int w2 = (int) w;
					int h2 = (int) h;
					wsavenumber = (getWidth()+wsavenumber) * sc - w2;
					hsavenumber = (getHeight()+hsavenumber) * sc - h2;
					// The margin follows the pointer minus half the size change, so the view grows
					// around its center; going from width 200 to 210 subtracts 5.
					p.leftMargin += (event.getRawX() - last_x)
							- (w2 - getWidth()) / 2;
					p.topMargin += (event.getRawY() - last_y)
							- (h2 - getHeight()) / 2;
					p.width = w2;
					p.height = h2;
				Log.i("osmd", "width:" + p.width + " height:" + p.height + " " + sc);
					setLayoutParams(p);
					invalidate(); // 刷新界面
					lastypoint = CurrentPointy;
					last_y = (int) event.getRawY();
					
					lastxpoint = CurrentPointx;
					last_x = (int) event.getRawX();
					// Box coordinates remove leftoff and undo the scale; a center of 500 with
					// leftoff 100 and scale 2 is stored as 200.
					box.setMovedpointx((int) ((CurrentPointx-leftoff) / scale));
					box.setMovedpointy((int) (CurrentPointy / scale));

					lastxpoint = CurrentPointx;
					last_x = (int) event.getRawX();
					
					// These offsets move the view at once, so the computeCurrentPoint at the end
					// of this event already sees the new position before the layout pass.
					offsetLeftAndRight(offsetx);
					offsetTopAndBottom(offsety);
					
					
					
				}
			

			}

			// Positions 2 and 3 are the top and bottom regions: the size follows vertical
			// movement. A center going from 300 to 330 gives sc 1.1, so moving down enlarges the
			// view, and the margins follow the pointer without re-centering.
			if(position==3||position==2) {
				if (CurrentPointx + offsetx < MaxPointx
						&& CurrentPointx + offsetx > MinPointx)
					box.setMovedpointx((int) ((CurrentPointx-leftoff)/scale));
				float mmovedPointy = CurrentPointy + event.getRawY() - last_y;
				// 根据当前点的Y坐标移动并动态缩放
				if (mmovedPointy < MaxPointy && mmovedPointy > MinPointy) {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this
						.getLayoutParams();
				p.leftMargin += (event.getRawX() - last_x);
				p.topMargin += (event.getRawY() - last_y);
				
				float sc =   Float.parseFloat( String.valueOf(this.CurrentPointy))/this.lastypoint;
				
				float w0 = (getWidth()+wsavenumber) * sc;
				float h0 = (getHeight()+hsavenumber) * sc;
				
			
				int w1 = (int) w0;
				int h1= (int) h0;
				wsavenumber = w0 - w1;
				hsavenumber = h0 - h1;
				p.width = w1;
				p.height = h1;
				Log.i("osmd", "width:" + p.width + " height:" + p.height + " " + sc);
			
			
				
				setLayoutParams(p);
				
				box.setMovedpointx((int) ((CurrentPointx-leftoff)/scale));
				box.setMovedpointy((int)(CurrentPointy/scale)); 

				lastxpoint = CurrentPointx;
				lastypoint = CurrentPointy;

				last_y = (int) event.getRawY();
				last_x = (int) event.getRawX();
				}

			}
			// The center is recomputed after every type "3" move so the next event has a fresh
			// value to compare.
			computeCurrentPoint();
			break;
		}
		// Consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * 按比例缩放，并在活动范围内平移
	 */
	public void scale(float scanle, int yy, int xx) {

		// Each offset is dropped separately if it would take the center outside the region. The
		// box is updated from the center before the resize, and the size is multiplied by scanle
		// together with the carried remainder. For example, width 100 with remainder 0.4 and
		// scanle 1.5 gives 150.6, so the width is 150 and 0.6 is carried.
		int scy = yy;
		int scx = xx;
		if(CurrentPointx+xx>MaxPointx || CurrentPointx+xx < MinPointx) scx = 0;
		if(CurrentPointy+yy > MaxPointy || CurrentPointy+yy < MinPointy) scy= 0;
		
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.getLayoutParams();
		p.topMargin += scy;
		p.leftMargin += scx;
		box.setMovedpointx((int) ((CurrentPointx-leftoff) / scale));
		box.setMovedpointy((int) (CurrentPointy / scale));
		// 加上上次取整舍去的部分
		float w = (getWidth()+wsavenumber) * scanle;
		float h = (getHeight()+hsavenumber) * scanle;
		p.width = (int) w;
		p.height = (int) h;
		wsavenumber = w - p.width;
		hsavenumber = h - p.height;

		setLayoutParams(p);
	}

	/***
	 * 计算上下左右4个大区域的活动范围。
	 */
	public void computeAreaxy(boolean canconvertpostion) {
		
		// The box's position is read only on the first call. Passing true swaps 0 and 1: 0 becomes
		// 1 and clears canconvert, so the next check can't flip it back, while 1 becomes 0.
		boolean canconvert = canconvertpostion;
		if(position==-1) position = box.getPosition();
		if(position==0&&canconvert&&canconvertpostion) {
			canconvert = false;
			position = 1;
		}

		if(position==1 && canconvert)  position =0;
		switch (position) {
		// Position 0 spans from leftoff to the first scene's x. Position 1 spans from the second
		// scene's x to the display's right edge. Position 2 lies between those two x values and
		// above the first scene's y. Position 3 spans the full width below the third scene's y.
		// Any other value keeps the previous bounds.
		case 0:
			MaxPointx = (int) (scenes.get(0).getX()*scale) + leftoff;
			MaxPointy = this.screen_height;
			MinPointx = leftoff;
			MinPointy = 0;
			break;
		case 1:
			MaxPointx =leftoff+dispaly_with;
			MaxPointy = this.screen_height;
			MinPointx =(int) (scenes.get(1).getX() * scale)+leftoff;
			MinPointy = 0;
			break;
		case 2:
			MaxPointx = (int) (scenes.get(1).getX() * scale + leftoff);
			MaxPointy = (int) (scenes.get(0).getY() * scale);
			MinPointx = (int) (scenes.get(0).getX()*scale + leftoff);
			MinPointy = 0;
			break;
		case 3:
			MaxPointx =leftoff+dispaly_with;
			MaxPointy = this.screen_height;
			MinPointx = leftoff;
			MinPointy = (int) (scenes.get(2).getY() * scale);
			break;

		}

	
	}

	/**
	 * 计算当前点的位置。
	 */
	public  void computeCurrentPoint() {
		// 计算中心点的坐标，需加上leftoff
		CurrentPointx = leftoff + getLeft() + this.getWidth() / 2;
		// The center uses the same leftoff-shifted x as the bounds; leftoff 100, left 50 and width
		// 200 give 250.
		CurrentPointy = getTop() + this.getHeight() / 2;
	}

	public Box getBox() {
		return box;
	}

	public void setBox(Box box) {
		this.box = box;
	}

	/**
	 * 移动到保存点。
	 */
	public void movetoSaveLocation() {
		if(this.box==null) return;
		// A moved x of 0 means nothing was saved, so the layout is left as it is.
		if (box.getMovedpointx() == 0)
			return;
		computeCurrentPoint();

		int lastpointx = (int) (box.getMovedpointx() * scale);
		int lastpointy = (int) (box.getMovedpointy() * scale);

		// The margins shift by the gap between the saved center and the box's original point in
		// pixels. For example, a saved 220 against an original 200 at scale 2 moves the view 40
		// px, while its size stays as it is now.
		int xx = (int) (lastpointx - box.getPoint_x() * scale);
		int yy = (int) (lastpointy - box.getPoint_y() * scale);

		int dstWidth = this.getWidth();
		int dstHeight = this.getHeight();

		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.getLayoutParams();
		p.width = dstWidth;
		p.height = dstHeight;
		p.topMargin += yy;
		p.leftMargin += xx;
		this.setLayoutParams(p);
	}

	/**
	 * 按显示宽度水平翻转保存的坐标。
	 */
	public void resetmovex() {
		// The x is mirrored across the display width: new = (display - old * scale) / scale, so
		// with a display of 1000, a point of 200 and scale 2 the result is 300. Type "2" boxes
		// keep their original x.
		if(!box.getType().equals("2")) if(box.getPoint_x()!=0f) box.setPoint_x((int)((this.dispaly_with-box.getPoint_x()*scale)/scale));
		if(box.getMovedpointx()!=0&&box.getPoint_y()!=0f)box.setMovedpointx((int)((this.dispaly_with-box.getMovedpointx()*scale)/scale));
	}
	/***
	 * 这里不能加上leftoff.需还原到最原始的位置
	 */
	public void resetLocation(boolean withanimation) {
		computeCurrentPoint();
		if (this.box == null) {
			// Message 100 is sent when there is nothing to restore: here with no box, and below
			// when nothing is selected.
			f.handler.sendEmptyMessage(100);
			return;
		}
        // If any selection is present, it is cleared and ResetCaseStateTask is given this view,
        // the fragment, the box and the handler.
        if(!"".equals(box.getSelectedgoodsimg())||!"".equals(box.getSelectbizhi())||!"".equals(box.getSelectcolor())) {   //如果有已选内容，则执行数据还原
        	  box.setSelectedgoodsid("");
        	  box.setSelectbizhi("");
        	  box.setSelectcolor("");
              new ResetCaseStateTask().execute(this, this.f, box, f.handler);
        }else f.handler.sendEmptyMessage(100);
		// The goods id was already emptied above, so this call passes an empty id along with the
		// box's own image address.
		if(!"".equals(box.getSelectedgoodsimg())) {
			f.ChangeProduct(box.getBox_id(), box.getSelectedgoodsid(), "http://images.example/"+ box.getBox_img(), "", 0);
            box.setSelectedgoodsid("");
		}
		// Without a saved moved point, there is no placement to undo.
		if (box == null||(box.getMovedpointx()==0||box.getMovedpointy()==0))
			return;
		int fromx = 0;
		// The animation runs from the current center to the original point in pixels, relative to
		// where the view is now.
		int tox  = -(int) (this.CurrentPointx - leftoff - box.getPoint_x()
				* scale);
		int fromy = 0;
		int toy = -(int) (this.CurrentPointy - box.getPoint_y() * scale);
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(fromx,
				tox, fromy, toy);

		mTranslateAnimation.setDuration(800);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.getLayoutParams();
		// These margins place the original-size view centered on its original point; a point y of
		// 150 at scale 2 with originalHeight 80 gives 260.
		final int y = (int) (box.getPoint_y() * scale) - originalHeight / 2;
		final int x = (int) (box.getPoint_x() * scale)- originalWith / 2;
		
		
		if(box.getName().equals("边桌")) Log.i("osme","边桌："+x);

		p.width = originalWith;
		p.height = originalHeight;
		p.setMargins(x, y, 0, 0);
		// Without animation, the moved point is cleared and the layout applied at once. With
		// animation, the same is done in onAnimationEnd.
		if (!withanimation) {
			// 没有动画效果，直接移动位置
			box.setMovedpointx(0);
			box.setMovedpointy(0);
			setLayoutParams(p);
		} else {
			float scaleX = this.originalWith
					/ Float.parseFloat(String.valueOf(this.getWidth()));
			float scaleY = this.originalHeight
					/ Float.parseFloat(String.valueOf(this.getHeight()));

			// Fill-after holds the translated frame until the end callback clears the animation
			// and applies the real margins, which avoids a jump back.
			mTranslateAnimation.setFillAfter(true);

			mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					box.setMovedpointx(0);
					box.setMovedpointy(0);
					ScaleMoveImageView.this.clearAnimation();
					setLayoutParams(p);
				}
			});
			this.startAnimation(mTranslateAnimation);
		}

	}

	/**
	 * Only the first bitmap records the image size and the box's original pixel point, and later
	 * bitmaps keep those values. box must already be set.
	 */
	public void setMImageBitmap(Bitmap bm) {
		if (bm != null) {

			setImageBitmap(bm);

			if (scalwith == 0 || scalheight == 0) {
				scalwith = bm.getWidth();
				scalheight = bm.getHeight(); // 记录图片原始的宽度，高度。
				original_pointx = (int) (box.getPoint_x() * scale + leftoff);
				original_pointy = (int) (box.getPoint_y() * scale);
			}

		}
	}

}
