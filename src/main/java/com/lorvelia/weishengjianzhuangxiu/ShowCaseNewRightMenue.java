/*
 * Fragment for a right-side menu that lets the user swap parts of a shown case, with a ListView of
 * replaceable components (BoxReplacer) and an ExpandableListView that lists either factories with
 * their goods or color groups with their colors. Tapping a component looks up its Subbox in the
 * case, loads that subbox's factories through updateProductList, sets the mode flags ColorTag,
 * ColorPartTag and switchbiz, then swaps the component list out for the expandable view. Tapping a
 * child then calls back into the host NewCaseShowFragment to change a color, a wallpaper or a
 * product. instance() stores the case and host in static fields, and it must run before
 * onCreateView, which reads newcase. The factory list, both replacer lists and the expandable
 * adapter are also static, so every instance shares them.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.bean.Box;
import com.lorvelia.weishengjianzhuangxiu.bean.BoxReplacer;
import com.lorvelia.weishengjianzhuangxiu.bean.ColorGroup;
import com.lorvelia.weishengjianzhuangxiu.bean.Factory;
import com.lorvelia.weishengjianzhuangxiu.bean.Goods;
import com.lorvelia.weishengjianzhuangxiu.bean.MColor;
import com.lorvelia.weishengjianzhuangxiu.bean.NewCase;
import com.lorvelia.weishengjianzhuangxiu.bean.Subbox;
import com.lorvelia.weishengjianzhuangxiu.utile.AESUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.BitmapUtile;
import com.lorvelia.weishengjianzhuangxiu.utile.CustomMemoryCache;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ShowCaseNewRightMenue extends Fragment {

	/**
	 * 是否为颜色面板模式*/
	boolean ColorTag ;
	/**
	 * 是否为颜色组件*/
	boolean ColorPartTag ;
	/**
	 * 颜色分类列表*/
	private List<ColorGroup> colorgroups;
	/**
	 * 当前页面的产品列表*/
	private static List<Factory> factorys;
	/**
	 * 主页面库*/
	private static NewCase newcase;
	/**
	 * 主页面*/
	private static NewCaseShowFragment mNewCaseShowFragment;
	/**
	 * 当前选中的模块*/
	private String seletedtag;
	/**
	 * Shows either goods grouped by factory or colors grouped by color group, depending on
	 * ColorTag and ColorPartTag.
	 */
	private ExpandableListView expandview;
	/**
	 * Holds every replacer from boxes whose subbox_count is above zero, gathered in onCreateView,
	 * and showListView(null) restores the visible list from it.
	 */
	private static List<BoxReplacer> boxreplacers;
	/**
	 * ReplacerAdapter receives this exact list object, so clear and addAll on it change what the
	 * list shows once notifyDataSetChanged runs.
	 */
	private static List<BoxReplacer> adapterboxreplacers;
	private static ExpandableAdapter expandadpater;
	private ReplacerAdapter mPartAdapter;
	public ListView listview;

	/**
	 * Icon files are looked up in this directory by the last path segment of their URL.
	 */
	private  static File folder;
	/**
	 * colormodeid, coloricon and colorhasproduct are taken from one good on a group click in
	 * color-part mode and passed to ChangeColor on a later child click.
	 */
	private String colormodeid;
	private int colorhasproduct;
	private String coloricon;
	/**
	 * Box id of the chosen color or paper replacer, later sent to ChangeColor or changeBizhi.
	 */
	public String colorboxid="";
	/**
	 * True only for a boxtype 0 replacer whose is_paper is 1, and it makes a child click call
	 * changeBizhi instead of ChangeProduct.
	 */
	public boolean switchbiz;
	private Subbox colorsubbox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(To8toApplication.file!=null)
			folder =To8toApplication.file;

		else
			folder = Utils
					.getDiskCacheDir(getActivity());
	}

	/**
	 * Returns null when mnewcase is null; otherwise it overwrites the static case and host that
	 * all instances read.
	 */
	public static ShowCaseNewRightMenue instance(NewCase mnewcase,NewCaseShowFragment tNewCaseShowFragment) {
		ShowCaseNewRightMenue mNewRightMenue = new ShowCaseNewRightMenue();
		if(mnewcase==null)
			mNewRightMenue=null;
		else
		{
			newcase=mnewcase;
			mNewCaseShowFragment=tNewCaseShowFragment;
		}
		return mNewRightMenue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.showcase_rightmenue, null);
		expandview = (ExpandableListView) view.findViewById(R.id.expandableListView);
		listview = (ListView) view.findViewById(R.id.partlist);
		List<Box> boxs = newcase.getBoxs();//拿全部的容器
		boxreplacers = new ArrayList<BoxReplacer>();//声明一个容器组件
		for (Box box : boxs) {
			if(box.getSubbox_count()>0){//如果容器有子容器
				boxreplacers.addAll(box.getBoxReplacers());//将里面的所有容器组件添加进去
			}
		}
		//查看一下size
		Log.i("osme","闯进了"+boxreplacers.size());
		// Starts empty because updateProductList only refills factorys when it is not null.
		factorys = new ArrayList<>();
		adapterboxreplacers=new ArrayList<BoxReplacer>();
		// A separate copy, so showListView can clear the adapter's list while boxreplacers keeps
		// the full set.
		adapterboxreplacers.addAll(boxreplacers);
		if (colorgroups == null) {
			colorgroups = JsonParserUtils.getInstance().Parsecolor(getActivity());
		}
		return view;
	}

	/**
	 * In color mode (ColorTag) groups are colorgroups; with ColorPartTag alone they are the
	 * factories, each reporting zero children; with neither flag set they are factories and their
	 * goods.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {
		Activity activity;
		LayoutInflater inflater;

		public ExpandableAdapter(Activity activity) {
			this.activity = activity;
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {// 获得某个父项的某个子项
			// In color mode this returns the group's whole color list, not the single color at
			// childPosition.
			if(ColorTag)
				return colorgroups.get(groupPosition).getColors();
			else
				if(ColorPartTag)
					return null;
					else
			return factorys.get(groupPosition).getGoods().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {// 获得某个父项的某个子项的id
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {// 获得某个父项的子项数目
			if(ColorTag)
				return colorgroups.get(groupPosition).getColors().size();
			else
				if(ColorPartTag)
					return 0;
				else
			return factorys.get(groupPosition).getGoods().size();

		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {// 获得某个父项的某个子项的显示view
			 // Color rows ignore convertView and inflate a fresh row, then hide the image and show
			 // the color name over its background.
			 if(ColorTag){
				MColor color = colorgroups.get(groupPosition).getColors().get(childPosition);
				convertView = inflater.inflate(R.layout.showcase_rightmenue_item, null);
				convertView.findViewById(R.id.productimg).setVisibility(View.GONE);
				TextView colortxt = (TextView) convertView.findViewById(R.id.colortxt);
				colortxt.setVisibility(View.VISIBLE);
				colortxt.setText(color.getName());
				// Color.parseColor throws IllegalArgumentException if the rgb string is not a
				// valid color such as "#FF0000".
				colortxt.setBackgroundColor(Color.parseColor(color.getRgb()));
				// The marker shows when "group_child" equals seletedtag, e.g. group 1 child 2
				// gives "1_2".
				if((groupPosition+"_"+childPosition).equals(seletedtag))
					convertView.findViewById(R.id.selectag).setVisibility(View.VISIBLE);
				else
					convertView.findViewById(R.id.selectag).setVisibility(View.INVISIBLE);
			}else
			{
				if(ColorPartTag){
					convertView = inflater.inflate(R.layout.showcase_rightmenue_item, null);
					
					if((groupPosition+"_"+childPosition).equals(seletedtag))
						convertView.findViewById(R.id.selectag).setVisibility(View.VISIBLE);
					else
						convertView.findViewById(R.id.selectag).setVisibility(View.INVISIBLE);
				}else {
			// Product rows reuse convertView, so both the marker and the image are set on every
			// bind to overwrite the recycled state.
			Goods goods = factorys.get(groupPosition).getGoods().get(childPosition);
				if (convertView == null)
					convertView = inflater.inflate(R.layout.showcase_rightmenue_item, null);
				
				if((groupPosition+"_"+childPosition).equals(seletedtag))
					convertView.findViewById(R.id.selectag).setVisibility(View.VISIBLE);
				else
					convertView.findViewById(R.id.selectag).setVisibility(View.INVISIBLE);
				ImageView imgview = (ImageView) convertView.findViewById(R.id.productimg);
				convertView.findViewById(R.id.colortxt).setVisibility(View.GONE);
				imgview.setVisibility(View.VISIBLE);
				Bitmap b = null;
				String url =goods.getButton_img();
				// Bitmaps are cached in memory keyed by the button_img URL, so the file is read
				// only on a cache miss.
				if(CustomMemoryCache.instance().get(url)!=null)
				{
					imgview.setImageBitmap(CustomMemoryCache.instance().get(url));
				}else
				{
					try {
						// The file name is the text after the last "/", e.g. "a/b/c.png" gives
						// "c.png"; with no "/" lastIndexOf is -1, so the whole string is used.
						File file = new File(folder,url.substring(url.lastIndexOf("/")+1,url.length()));
						if(To8toApplication.aesencode)
						{
							AESUtils.FastEncrypt(file);//利用一次加密操作进行解密
							b = BitmapUtile.createNormalBitmap(new FileInputStream(file));
							AESUtils.FastEncrypt(file);//再次加密，将文件还原为加密状态
						}else {
							b = BitmapUtile.createNormalBitmap(new FileInputStream(file));
						}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				imgview.setImageBitmap(b);
				if(b!=null)
					CustomMemoryCache.instance().put(url, b);
			}
	}}
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {// 获得某个父项
			// Both color modes return a color group here, while getGroupCount below uses
			// colorgroups only when ColorTag is set.
			return ColorTag ?	colorgroups.get(groupPosition) :ColorPartTag?	colorgroups.get(groupPosition): factorys.get(groupPosition) ;
		}

		@Override
		public int getGroupCount() {// 获得父项的数目
			return ColorTag ? colorgroups.size() :  factorys.size();
		}

		@Override
		public long getGroupId(int groupPosition) {// 获得某个父项的id
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {// 获得父项显示的view
			
			// The group row is recycled, so when groupPosition is past the factory list the text
			// set for the old position stays.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.showcase_rightmenue_groupitem, null);
			}
			
			TextView textView = (TextView) convertView.findViewById(R.id.productname);
			if(ColorTag){
				ColorGroup mcolor = colorgroups.get(groupPosition);
				textView.setText(mcolor.getColorgroupname());
			}
			else{
				// Guards against IndexOutOfBoundsException when factorys has fewer entries than
				// the position being drawn.
				if(groupPosition<factorys.size()){
					Factory sMenue =factorys.get(groupPosition);
					textView.setText(sMenue.getFactory_name());
			}
			}

			return convertView;

		}

		@Override
		public boolean hasStableIds() {// 子项是否有稳定的id
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {// 子项是否可选中，如果需要设置子项的点击事件，需要返回true
			return true;
		}

		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Adapters and listeners are attached here because expandview and listview are only found
		// in onCreateView.
		expandadpater = new ExpandableAdapter(getActivity());
		expandview.setAdapter(expandadpater);
		expandview.setGroupIndicator(null);
		//点击产品组件效果
		Log.i("osme","这个是："+adapterboxreplacers.size());
		mPartAdapter = new ReplacerAdapter(LayoutInflater.from(getActivity()), adapterboxreplacers, getActivity());
		listview.setAdapter(mPartAdapter);
		// The component list starts hidden until showListView is called.
		listview.setVisibility(View.GONE);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Scans the case's subboxes for the one whose id equals the tapped replacer's
					// id, and only the first match is handled because of the break.
					List<Subbox> subboxs=newcase.getSubboxs();
					switchbiz=false;
					for(Subbox sb:subboxs)
					{
						BoxReplacer rpcer = adapterboxreplacers.get(position);//获取选中的组件
						if(sb.getId().equals(rpcer.getId()))
						{
							// updateProductList resets both flags to false, so each branch calls
							// it first and sets its flags afterwards.
							int replacetype = rpcer.getBoxtype();//查看本身是什么组件
							if(replacetype==0){
								if(rpcer.getIscolor()==1){//如果是颜色组件
								updateProductList(sb.getFactorys());
								ColorPartTag=true;
								ColorTag =true;
								if (colorgroups == null) {
									colorgroups = JsonParserUtils.getInstance().Parsecolor(getActivity());
								}
									Log.i("osme"," 容器:"+sb.getBox_name()+"换颜色"+ColorPartTag);
									colorboxid=rpcer.getBoxid();
									colorsubbox=sb;
									switchbiz=false;
								}
								// A replacer with both iscolor and is_paper set to 1 runs the
								// color block and then this one, so it ends with both flags false
								// and switchbiz true.
								if(rpcer.getIs_paper()==1){
									updateProductList(sb.getFactorys());
									ColorPartTag=false;
									ColorTag =false;
									switchbiz=true;
									colorboxid=rpcer.getBoxid();
								}
								if(rpcer.getIs_paper()!=1&&rpcer.getIscolor()!=1)
								{
									switchbiz=false;
								ColorPartTag=false;
								ColorTag =false;
								updateProductList(sb.getFactorys());
								}
							}
							else
							{//自由拼接
								if(rpcer.getIscolor()==1){
									updateProductList(sb.getFactorys());
									ColorPartTag=true;
									ColorTag =true;
										Log.i("osme"," 容器:"+sb.getBox_name()+"换颜色"+ColorPartTag);
										colorboxid=rpcer.getBoxid();
										switchbiz=false;
											}else
												{
													switchbiz=false;
													ColorPartTag=false;
													ColorTag =false;
													updateProductList(sb.getFactorys());
												}
							}
							break;
						}}
					// Runs even when no subbox matched, showing the expandable view with whatever
					// factories it already held.
					switchView(expandview, listview);
				}
			});

		
		expandview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override//切换一级目录事件
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Only color-part mode reacts here; returning false lets the list still expand or
				// collapse the group.
				if(ColorPartTag)
					{//换颜色时
						Goods gd =null;
						// When groupPosition is at or beyond the color subbox's factory count, the
						// first good of its first factory is used; otherwise the good at that
						// factory position is used if it exists.
						if(colorsubbox!=null && colorsubbox.getFactorys()!=null && !colorsubbox.getFactorys().isEmpty() && colorsubbox.getFactorys().size()<=groupPosition)
							gd=colorsubbox.getFactorys().get(0).getGoods().get(0);
						else
							if(factorys!=null)
								if(factorys.size()>groupPosition)
								gd=	factorys.get(groupPosition).getGoods().get(0);
								if(gd!=null) {
									colormodeid = gd.getModel_id();
									Log.i("osmd", "颜色:" + colormodeid);
									coloricon = gd.getButton_img();
									// Integer.parseInt throws NumberFormatException if hasproduct
									// is not a whole number.
									colorhasproduct = Integer.parseInt(gd.getHasproduct());
								}
						// Sets ColorTag, so the next layout shows color groups and their colors.
						showColorGroups(getActivity());
					}
				return false;
			}
		});
		

		expandview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(final ExpandableListView parent, View v, final int groupPosition, int childPosition, long id) {
				// Color mode sends the tapped color's rgb with the model, icon and box captured on
				// the last group click.
				if(ColorTag){
					mNewCaseShowFragment.ChangeColor(colorboxid,coloricon,colormodeid,colorgroups.get(groupPosition).getColors().get(childPosition).getRgb(),colorhasproduct);
				}
				else
				{
					Goods goods =factorys.get(groupPosition).getGoods().get(childPosition);
					if(switchbiz)
					{
						Log.i("osmd", "壁纸" );
						// The button image path is joined to a fixed base URL before it is passed
						// to the host.
						mNewCaseShowFragment.changeBizhi(colorboxid,goods.getModel_id(),goods.getImg(),"http://images.example/pic/"+goods.getButton_img(),Integer.parseInt(goods.getHasproduct()));
					}					else
					mNewCaseShowFragment.ChangeProduct(goods.getBox_id(), goods.getModel_id(),goods.getImg(),"http://images.example/pic/"+goods.getButton_img(),Integer.parseInt(goods.getHasproduct()));
				}
				// Records the tapped child and redraws the list so only that row shows the marker.
				seletedtag=groupPosition+"_"+childPosition;
				expandadpater.notifyDataSetChanged();
				
				return false;
			}

		});
	}

	
	
	/**
	 * Keeps a reference to the list it is given, and setmPart appends to that list rather than
	 * replacing it.
	 */
	class ReplacerAdapter extends BaseAdapter {
		private List<BoxReplacer> mPart;
		private Context mContext;

		public List<BoxReplacer> getmPart() {
			return mPart;
		}

		public void setmPart(List<BoxReplacer> mPart) {
			this.mPart.addAll(mPart);
		}

		public ReplacerAdapter(LayoutInflater mlLayoutInflater,
				List<BoxReplacer> mPart, Context mContext) {
			this.mlLayoutInflater = mlLayoutInflater;
			this.mPart = mPart;
			this.mContext = mContext;

		}

		private LayoutInflater mlLayoutInflater;

		@Override
		public int getCount() {
			return mPart.size();
		}

		@Override
		public Object getItem(int position) {
			return mPart.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mlLayoutInflater.inflate(R.layout.showcase_rightmenue_item, null);
			}
			// Only the icon is bound, using the same memory cache, file-name rule and optional
			// decryption as the goods rows.
			BoxReplacer p = mPart.get(position);
			ImageView img =(ImageView)convertView.findViewById(R.id.productimg);
			Bitmap b;
			try {
				String url =p.getIcon();
				if(CustomMemoryCache.instance().get(url)!=null)
				{
					img.setImageBitmap(CustomMemoryCache.instance().get(url));
				}else
				{
				 File file = new File(folder,url.substring(url.lastIndexOf("/")+1,url.length()));
				if(To8toApplication.aesencode)
				{
					AESUtils.FastEncrypt(file);//利用一次加密操作进行解密
					b = BitmapUtile.createNormalBitmap(new FileInputStream(file));
					AESUtils.FastEncrypt(file);//再次加密，将文件还原为加密状态
				}else {
					b = BitmapUtile.createNormalBitmap(new FileInputStream(file));
				}
				img.setImageBitmap(b);
				if(b!=null)
					CustomMemoryCache.instance().put(url, b);
				
			}} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
@Override
public void onResume() {
	super.onResume();
	
}
	/**
	 * Slides in the first view if it is not visible and slides out the second if it is, using
	 * INVISIBLE so it keeps its layout space; null arguments are skipped.
	 */
	public void switchView(View toShowView ,View toHideView)
	{//显示目录详细部分,隐藏第一曾目录
		if(toShowView != null && toShowView.getVisibility()!=View.VISIBLE)
		{
			Animation showAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_right_in2);
			toShowView.startAnimation(showAnimation);
			toShowView.setVisibility(View.VISIBLE);
			
		}
		if(toHideView!= null && toHideView.getVisibility()==View.VISIBLE)
		{
			if(toHideView.getVisibility()==View.VISIBLE)
			{
				Animation showAnimation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.push_right_out2);
				toHideView.startAnimation(showAnimation);
				toHideView.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	/**
	 * Clears both color flags, refills the shared factory list, folds every open group and shows
	 * the expandable view.
	 */
	public void updateProductList(List<Factory> mfactorys)
	{
		ColorTag=false;
		ColorPartTag=false;
		if(factorys!=null){
			factorys.clear();
			factorys.addAll(mfactorys);}
		// factorys already holds the new factories here and ColorTag is false, so this counts the
		// new groups.
		int sz = expandadpater.getGroupCount();
		for(int i = 0;i < sz;i++){
			if(expandview.isGroupExpanded(i)){
				expandview.collapseGroup(i);
			}
		}
		expandadpater.notifyDataSetChanged();
		// "1" has no underscore, so it never matches a "group_child" tag and clears the selection
		// marker.
		seletedtag="1";
		switchView(expandview, listview);
	}
	
	/**
	 * Each call passes null as the view to show, so both views are only hidden.
	 */
	public void HideAll()
	{
		switchView(null, listview);
		switchView(null, expandview);
	}
	
	/**
	 * Sets ColorTag but leaves ColorPartTag as it was.
	 */
	public void showColorGroups(Context context)
	{
		ColorTag=true;
		if(colorgroups==null)
			colorgroups = JsonParserUtils.getInstance().Parsecolor(context);

		expandadpater.notifyDataSetChanged();
		switchView(expandview, listview);
	}

	/**
	 * Null restores the full component set; otherwise only the given replacers are listed. The
	 * shared list is cleared first because the adapter holds it.
	 */
	public void showListView(List<BoxReplacer> mboxreplacers){
		adapterboxreplacers.clear();
	if(mboxreplacers==null)
		{adapterboxreplacers.addAll(boxreplacers);
			if(!boxreplacers.isEmpty())
			Log.i("osme","ts:"+boxreplacers.get(0).getName()+boxreplacers.size());}
		else{
			adapterboxreplacers.addAll(mboxreplacers);}
		mPartAdapter.notifyDataSetChanged();

		// Shows the list and hides the expandable view with the same animations switchView uses.
		if(listview.getVisibility()!=View.VISIBLE)
		{
			Animation showAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.push_right_in2);
			listview.startAnimation(showAnimation);
			listview.setVisibility(View.VISIBLE);

		}
		if(expandview!= null && expandview.getVisibility()==View.VISIBLE)
		{
			if(expandview.getVisibility()==View.VISIBLE)
			{
				Animation showAnimation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.push_right_out2);
				expandview.startAnimation(showAnimation);
				expandview.setVisibility(View.INVISIBLE);
			}
		}

	}

}
