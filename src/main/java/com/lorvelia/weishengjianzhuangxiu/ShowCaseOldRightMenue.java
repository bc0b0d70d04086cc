/*
 * Shows a side menu for an old case. The menu has a flat list of replaceable parts and an
 * expandable list that shows either the chosen part's product menus or colour groups. Clicks are
 * passed to the owning OldCaseShowFragment, which swaps products or colours and toggles a buy
 * button. The static fields are filled by instance() and read later by the fragment and its
 * adapters, so the latest instance() call decides the data for every instance. The static adapter
 * is set in onActivityCreated, so showColorGroups and updateProductList must run after it.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.lorvelia.weishengjianzhuangxiu.bean.ColorGroup;
import com.lorvelia.weishengjianzhuangxiu.bean.MColor;
import com.lorvelia.weishengjianzhuangxiu.bean.Menue;
import com.lorvelia.weishengjianzhuangxiu.bean.OldCase;
import com.lorvelia.weishengjianzhuangxiu.bean.OldProduct;
import com.lorvelia.weishengjianzhuangxiu.bean.Part;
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

public class ShowCaseOldRightMenue extends Fragment {
	private ExpandableListView expandview;
	public  ListView listview;
	private static OldCaseShowFragment  mOldCaseShowFragment;
	/**
	 * Product menus of the part last chosen; replaced on a part click or by updateProductList.
	 */
	private static List<Menue> menueslist;
	private View view;
	private static OldCase oldcase;



	private PartAdapter mPartAdapter;

	/**
	 * Only the parts whose replacetype is "1" or "0", in the case's order; both adapters and the
	 * click handlers index into this list.
	 */
	private static List<Part> mparts;

	/**
	 * 是否显示颜色列表 
	 */
	private boolean ColorTag;
	
	private List<ColorGroup> colorgroups;
	/**
	 * Selected child as "group_child", compared against each row's own position string to draw the
	 * selection mark.
	 */
	private String seletedtag;
	/**
	 * Order number of the part last clicked; passed to ChangeProduct so the owner knows which part
	 * a product replaces.
	 */
	public String pindex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Returns null when moldcase is null and leaves the static state untouched; otherwise it
	 * resets the menus, rebuilds the part filter and keeps the owner fragment for later callbacks.
	 */
	public static ShowCaseOldRightMenue instance(OldCase moldcase,OldCaseShowFragment tOldCaseShowFragment) {
		ShowCaseOldRightMenue mCaseOldRightMenue = new ShowCaseOldRightMenue();
		if (moldcase != null) {
			menueslist = new ArrayList<Menue>();
			oldcase = moldcase;
             List<Part> parts =oldcase.getParts();
			mparts = new ArrayList<Part>();		
			for (Part part : parts) {
				if (part.getReplacetype().equals("1") || part.getReplacetype().equals("0")) {
					mparts.add(part);
				}
			}
			mOldCaseShowFragment = tOldCaseShowFragment;
			return mCaseOldRightMenue;
		}
		return null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.showcase_rightmenue, null);
		 expandview = (ExpandableListView) view.findViewById(R.id.expandableListView);
	     listview = (ListView) view.findViewById(R.id.partlist);
		 return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assigning the static adapter here lets the public methods below notify it; they fail if
		// called before this point.
		expandadpater = new ExpandableAdapter(getActivity());
		expandview.setAdapter(expandadpater);
		expandview.setGroupIndicator(null);
		
		mPartAdapter=new PartAdapter(LayoutInflater.from(getActivity()), mparts,getActivity());
		listview.setAdapter(mPartAdapter);
		// The part list starts hidden; callers show it through switchView.
		listview.setVisibility(View.GONE);
		      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				 Part p = mparts.get(position);
				 menueslist = p.getMenus();
				 pindex = p.getOrdernum();
				 ColorTag = false;
				 // A part with replacetype "0" switches to colour mode, which sets ColorTag back
				 // to true right after it was cleared above.
				 if (mparts.get(position).getReplacetype().equals("0")) {
					showColorGroups(getActivity());
				 }
				 switchView(expandview, listview);
				 expandadpater.notifyDataSetChanged();
			     // Integer.parseInt throws NumberFormatException if the order number is not
			     // numeric.
			     mOldCaseShowFragment.touchPartIndex=Integer.parseInt(mparts.get(position).getOrdernum());			
			}
		});
		expandview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// ColorTag picks the meaning of groupPosition: an index into menueslist for
				// products, into colorgroups for colours.
				if (!ColorTag) {

					Menue m = menueslist.get(groupPosition);
					boolean canbuy = false;
					// The buy option depends on the first part whose partid matches the menu;
					// canbuy is true only when that part's ifxs is "0", and it stays false when no
					// part matches.
					for (Part p : mparts) {
						if (m.getPartid().equals(p.getPartid())) {
							 if (p.getIfxs().equals("0")) {
								 canbuy = true;
							}
							 break;
						}
					}
					 
					 List<OldProduct> oldproducts = m.getProducts();
					 OldProduct pd = oldproducts.get(childPosition);
					 String buyid = "";
					 String buyimg = "";
					 // Without buying, buyid and buyimg stay empty strings and the buy button is
					 // made invisible.
					 if (canbuy) {
						  buyid =pd.getReal_productid();
						  buyimg="http://vendor.example"+pd.getBtnpic();
						  mOldCaseShowFragment.showBuybtn(View.VISIBLE);
					} else {
					   mOldCaseShowFragment.showBuybtn(View.INVISIBLE);
				   }
					 
					 mOldCaseShowFragment.ChangeProduct(pindex,pd.getProid(),buyid,buyimg);	
				}else {
					MColor color=colorgroups.get(groupPosition).getColors().get(childPosition);
					mOldCaseShowFragment.ChangeColor(color.getRgb());
				}
				// For example group 1, child 2 gives "1_2", which getChildView matches to show the
				// selection mark.
				seletedtag=groupPosition+"_"+childPosition;
				expandadpater.notifyDataSetChanged();
				 return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
   /**
    * Each view is animated only when its visibility changes, so repeated calls are no-ops. The
    * hidden view becomes INVISIBLE, not GONE, so it keeps its layout space.
    */
   public void switchView(View toShowView, View toHideView) {
		if (toShowView != null) {
			if (toShowView.getVisibility() != View.VISIBLE) {
				Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in2);
				toShowView.startAnimation(showAnimation);
				toShowView.setVisibility(View.VISIBLE);
			}
		}
		if (toHideView != null) {
			if (toHideView.getVisibility() == View.VISIBLE) {
				// Animations
				if (toHideView.getVisibility() == View.VISIBLE) {
					 Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out2);
					 toHideView.startAnimation(showAnimation);
					 toHideView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

      public void updateProductList(List<Menue> menues){
    	 ColorTag = false;
		menueslist = menues;
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		 // "s" never matches a "group_child" string, so no row is marked after a new product list.
		 seletedtag = "s";
		expandadpater.notifyDataSetChanged();
		 switchView(expandview, listview);
	}
      
      public void HideAll() {
		switchView(null, listview);
		switchView(null, expandview);
	}
      
      /**
       * 显示颜色
       */
      public void showColorGroups(Context context) {
    	  ColorTag = true;
    	  // The colour groups are parsed once and reused on later calls.
    	  if (colorgroups == null) {
    		  colorgroups = JsonParserUtils.getInstance().Parsecolor(context);
		}
    	  expandadpater.notifyDataSetChanged();
    	  switchView(expandview, listview);
	}
      
	private static ExpandableAdapter expandadpater;

	public class ExpandableAdapter extends BaseExpandableListAdapter {

		Activity activity;
		LayoutInflater inflater;

		public ExpandableAdapter(Activity a) {
			activity = a;
			inflater = LayoutInflater.from(a);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Each accessor reads ColorTag at call time, so the tag must be set before
			// notifyDataSetChanged.
			return ColorTag ? colorgroups.get(groupPosition).getColors() : menueslist
					.get(groupPosition).getProducts();

		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// In this case, the child's ID is just its location.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return ColorTag ? colorgroups.get(groupPosition).getColors().size()
					: menueslist.get(groupPosition).getProducts().size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (ColorTag) {
				MColor color=colorgroups.get(groupPosition).getColors().get(childPosition);
				 // Colour rows always inflate a new view instead of reusing convertView.
				 convertView = inflater.inflate(
						R.layout.showcase_rightmenue_item, null);
						convertView.findViewById(R.id.productimg).setVisibility(View.GONE);
						TextView colortxt=(TextView) convertView.findViewById(R.id.colortxt);
						colortxt.setVisibility(View.VISIBLE);
						colortxt.setText(color.getName());
						// Color.parseColor throws IllegalArgumentException if the stored rgb
						// string is not a valid colour.
						colortxt.setBackgroundColor(Color.parseColor(color.getRgb()));

						if ((groupPosition + "_" + childPosition).equals(seletedtag)) {
							convertView.findViewById(R.id.selectag).setVisibility(
									View.VISIBLE);
						} else {
						      convertView.findViewById(R.id.selectag).setVisibility(
									View.INVISIBLE);
					    }
			   }else {

				OldProduct p = menueslist.get(groupPosition).getProducts()
						.get(childPosition);
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.showcase_rightmenue_item, null);
				}

				if ((groupPosition + "_" + childPosition).equals(seletedtag)) {
					convertView.findViewById(R.id.selectag).setVisibility(
							View.VISIBLE);
				} else {
				      convertView.findViewById(R.id.selectag).setVisibility(
							View.INVISIBLE);
				}
				convertView.findViewById(R.id.colortxt).setVisibility(
						View.GONE);
				ImageView imgview = (ImageView) convertView
						.findViewById(R.id.productimg);
				imgview.setVisibility(View.VISIBLE);

				// This URL only serves as the memory-cache key; the bitmap itself comes from the
				// disk file with the same name, for example vrid 3 and proid 12 map to
				// btn_pro_3_12.png.
				String url = "http://pic.vendor.example/vr/old/btn_pro_"
						+ p.getVrid() + "_" + p.getProid() + ".png";

				try {
					if (CustomMemoryCache.instance().get(url) != null) {

						imgview.setImageBitmap(CustomMemoryCache
								.instance().get(url));
					} else {
						File file = new File(Utils.getDiskCacheDir(
								getActivity()), "btn_pro_" + p.getVrid() + "_"
								+ p.getProid() + ".png");
						Bitmap b;
						// When To8toApplication.aesencode is set, the file is passed through
						// AESUtils.FastEncrypt before it is decoded and again after.
						if (To8toApplication.aesencode) {
							AESUtils.FastEncrypt(file);
							 b = BitmapUtile.createNormalBitmap(new FileInputStream(file));
							AESUtils.FastEncrypt(file);
						} else {
							 b = BitmapUtile.createNormalBitmap(new FileInputStream(file));
						}
						imgview.setImageBitmap(b);
						// Only a decoded bitmap is cached, so a failed decode is tried again on
						// the next bind.
						if (b != null) {
							CustomMemoryCache.instance().put(url, b);
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return ColorTag ? colorgroups.get(groupPosition) : menueslist
					.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return ColorTag ? colorgroups.size() : menueslist.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.showcase_rightmenue_groupitem, null);

			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.productname);
			
			if (ColorTag) {
				ColorGroup mcolor=colorgroups.get(groupPosition);
				textView.setText(mcolor.getColorgroupname());
			}else {

			Menue sMenue = menueslist.get(groupPosition);
			textView.setText(sMenue.getMenuname());
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void notifyDataSetChanged() {
			// Refresh List rows
			super.notifyDataSetChanged();
		}

		
	}
	/**
	 * Shows one logo per filtered part, read from the disk cache directory as
	 * component_logo_<vrpartid>.png and cached in memory under that file path.
	 */
	class PartAdapter extends BaseAdapter{
		
		private LayoutInflater mlLayoutInflater;
		private List<Part> mPart;
		private Context mContext;
		/**
		 * 构造函数  初始化
		 * @param mlLayoutInflater LayoutInflater
		 * @param mPart List<Part>
		 * @param mContext Context
		 */
		public PartAdapter(LayoutInflater mlLayoutInflater,List<Part> mPart,Context mContext){
			this.mlLayoutInflater=mlLayoutInflater;
			this.mPart=mPart;
			this.mContext=mContext;
		}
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
			if (convertView==null) {
				convertView=mlLayoutInflater.inflate(R.layout.showcase_rightmenue_item, null);
			}
			Part p=mPart.get(position);
			ImageView img=(ImageView) convertView.findViewById(R.id.productimg);
			try {
				File file=new File(Utils.getDiskCacheDir(getActivity()), "component_logo_"+p.getVrpartid()+".png");
				Bitmap bitmap=CustomMemoryCache.instance().get(file.getPath());
				if (bitmap!=null) {
					img.setImageBitmap(bitmap);
				}else {
					if (To8toApplication.aesencode) {
					    AESUtils.FastEncrypt(file);
					    bitmap=BitmapUtile.createNormalBitmap(new FileInputStream(file));
						AESUtils.FastEncrypt(file);
					}else {
						bitmap=BitmapUtile.createNormalBitmap(new FileInputStream(file));
					}
					CustomMemoryCache.instance().put(file.getPath(), bitmap);
				}
				img.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
}
