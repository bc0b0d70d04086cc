/*
 * Shows the signed-in user's saved DIY spaces as a paged pull-to-refresh list that can be filtered
 * by style and by house type. LoadCase fetches one page at a time with the current filter ids and
 * appends it to data. Scrolling to the bottom loads the next page, while a pull or a filter change
 * calls reload, which clears the list and starts again at page 1. The loadno counter lets only the
 * newest request update the list or the paging flags. A long press deletes a case on the server,
 * and a tap opens it in ShowCaseActivity.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvelia.weishengjianzhuangxiu.adapter.DIYAdapter;
import com.lorvelia.weishengjianzhuangxiu.adapter.FilterPopAdapter;
import com.lorvelia.weishengjianzhuangxiu.api.LoadConfigApi;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.DiyCase;
import com.lorvelia.weishengjianzhuangxiu.bean.Filter;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.ScreenSwitch;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDiyActivity extends FragmentActivity implements OnClickListener, OnRefreshListener{
private int hot_new=0;
private int page_size=25;
/**
 * Last page number requested; LoadCase increments it before sending, so 0 means no page has been
 * requested yet.
 */
private int page=0;
private String styleid="0";
private String housetypeid="0";
private String partid="0";
private TextView foottitle;
private LinearLayout stylelayout,housetypelayout;
private TextView housetypename,stylename;
private DIYAdapter jzAdapter;
/**
 * Set while a page request is in flight so the many onScroll calls at the list end start only one
 * request; reload clears it to allow a fresh request.
 */
private boolean isloading=false;
/**
 * Incremented by each LoadCase call; a callback whose captured number no longer matches belongs to
 * a superseded request and is ignored.
 */
private int loadno;
private View footview;
private List<DiyCase> data;
private List<Filter> styleFilters;
private PullToRefreshListView mpPullToRefreshListView ;
/**
 * Set once a page returns fewer than page_size rows, which stops scroll-triggered loading until
 * reload clears it.
 */
private boolean loadover;
private ListView listview;
private PopupWindow poptwindow;
/**
 * House-type filter options, filled lazily the first time that popup opens.
 */
private List<Filter> rightFilters;
/**
 * Adapter of the popup most recently created; the lazy-load callbacks notify this field.
 */
private FilterPopAdapter filterAdapter;
private String spaceid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydiyactivity);
		init();	
	}
  ImageFetcher imageFetcher;
	private void init(){
		
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
		      Utils.dirname);
			// Passes 0.125 as the memory-cache size fraction to the image cache.
			cacheParams.setMemCacheSizePercent(0.125F);
			 DisplayMetrics dm = new DisplayMetrics();
		     getWindowManager().getDefaultDisplay().getMetrics(dm);
		     int height = dm.heightPixels;
		     int width = dm.widthPixels;
		     int maxheight=0;
		     if(height>width){
		    	 maxheight=height;
		     }else{
		    	 maxheight=width;
		     }
		     // Requested image width is half the longer screen side, so a 1080x1920 display gives
		     // 960 whatever the orientation.
		     int reqWidth=maxheight/2;
		     imageFetcher = new ImageFetcher(this, reqWidth);
		     imageFetcher.addImageCache(this.getSupportFragmentManager(), cacheParams);        
		     imageFetcher.setImageFadeIn(false);
	        
			 ImageView back=(ImageView) findViewById(R.id.btn_left);
			 back.setOnClickListener(this);
			 findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
			 ((TextView)findViewById(R.id.title_tv)).setText("我搭配过的空间");
			 stylelayout=(LinearLayout) findViewById(R.id.stylelayout);
			 housetypelayout=(LinearLayout) findViewById(R.id.houselayout);
			 stylelayout.setOnClickListener(this);
			 housetypelayout.setOnClickListener(this);
			 mpPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.mylist);
			 mpPullToRefreshListView.setOnRefreshListener(this);
			 stylename=(TextView) findViewById(R.id.style_name);
			 housetypename=(TextView) findViewById(R.id.housetype);
			 stylename.setText("所有风格");
			 housetypename.setText("全部房型");
	      
	        data = new ArrayList<DiyCase>();
	        styleFilters = new ArrayList<Filter>();
	        rightFilters = new ArrayList<Filter>();
	       
	        footview = LayoutInflater.from(this).inflate(R.layout.footer, null);
	        foottitle = (TextView) footview.findViewById(R.id.load_more_tv);
	        foottitle.setText("正在加载更多");
	        listview = mpPullToRefreshListView.getRefreshableView();
	        // The footer must be added before setAdapter, since older ListView versions reject
	        // footers added afterwards.
	        listview.addFooterView(footview);
	        jzAdapter = new DIYAdapter(data, this, imageFetcher);
	        listview.setAdapter(jzAdapter);
	        mpPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// The counts include the pull header and the footer row, so this fires once
					// the footer is visible. On the first layout it also fires with an empty list,
					// but isloading from LoadCase(1) blocks a second request.
					if (firstVisibleItem + visibleItemCount == totalItemCount && !loadover) {
						LoadCase(2);
					}
				}
			});
	        listview.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					// position counts the pull-to-refresh header; header and footer rows have no case
					if(position-1<0||position-1>=data.size()){
						return false;
					}
					// The id is read now because the dialog and the network reply come later;
					// position is captured for the removal below.
					final String sid=data.get(position-1).getVrid();
					new AlertDialog.Builder(MyDiyActivity.this).setTitle("提醒").setMessage("你将要删除此搭配过的空间，要继续吗？")  
		            .setNegativeButton("继续", new DialogInterface.OnClickListener() {  
		                 public void onClick(DialogInterface dialog, int which) { 
		                	 To8toParameters params = new To8toParameters();
		     		        params.addParam("requestype", "get");
		     		        params.addParam("uid",To8toApplication.uid);
		     		        params.addParam("cid",sid);
		     		       params.addParam("source","1");
		     		        params.addParam("url", Confing.deletemydiycase);  		        
		     		        To8toRequestInterfaceImp api=new To8toRequestInterfaceImp();
		     		        api.dorequest(params, new To8toResponseListener(){
		     					@Override
		     					public void onException(Exception e, String tag) {
		     						Toast.makeText(getApplicationContext(), "删除失败", 2000).show();
		     					}

		     					@Override
		     					public void onComplete(JSONObject json, String tag) {
		     						Log.i("osme", json.toString());
		     						try {
										// Only status 1 removes the row locally; the adapter is
										// refreshed in every non-exception case.
										if(json.getInt("status")==1){
											Toast.makeText(getApplicationContext(), "删除成功", 2000).show();
											data.remove(position-1);
										}else{
											Toast.makeText(getApplicationContext(), "删除失败", 2000).show();
										}
										jzAdapter.notifyDataSetChanged();
									} catch (JSONException e) {
										Toast.makeText(getApplicationContext(), "删除失败", 2000).show();
										e.printStackTrace();
									}
		     					}
		     		        }, MyDiyActivity.this, "1");
		                 }  
		             }).setNeutralButton("取消", new DialogInterface.OnClickListener() {  
		                 public void onClick(DialogInterface dialog, int which) {  
		                 dialog.dismiss();
		                } }).setIcon(android.R.drawable.ic_delete).show();  
					return true;
				}
			});
	        listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Same header offset as the long-press handler: row 0 is the pull header, and
					// positions past data are the footer.
					if(position-1<0||position-1>=data.size()){
						return;
					}
					Bundle bundle=new Bundle();
					DiyCase jzdata= data.get(position-1);
					String vrid=jzdata.getVrid();
					// type "2" and from 1 tell ShowCaseActivity the case comes from this list; the
					// other values are copied from the tapped case.
					bundle.putString("type", "2");
					Log.i("osme", "isnew:"+jzdata.getIsnew());
					bundle.putString("isnew",jzdata.getIsnew());
					bundle.putString("vrid",jzdata.getVrid());
					bundle.putString("title",jzdata.getTitle());
					bundle.putString("style",jzdata.getStyle());
					bundle.putString("number",jzdata.getProductnum());
					bundle.putInt("from", 1);
					 ScreenSwitch.switchActivity(MyDiyActivity.this, ShowCaseActivity.class, bundle);
				}
			});
	        LoadCase(1);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stylelayout:
			createPopwindow(LoadConfigApi.STYLE);
			// Highlights the pressed half of the two-part filter bar and resets the other half.
			stylelayout.setBackgroundResource(R.drawable.space_slect_leftpressdd);
			housetypelayout.setBackgroundResource(R.drawable.space_slect_rightmormald);		
			break;
		case R.id.houselayout:
			createPopwindow(LoadConfigApi.HOUSE_TYPE);
			stylelayout.setBackgroundResource(R.drawable.space_slect_leftmormald);
			housetypelayout.setBackgroundResource(R.drawable.space_slect_rightpressdd);	
		break;
		case R.id.btn_left:
			ScreenSwitch.finish(this);
			break;
		default:
			break;
		}
	}

	public void LoadCase(int tag){
		if(!isloading){
			isloading=true;
			// Captures this request's number for the staleness checks in both callbacks. Example:
			// request 3 is in flight, the user picks a style, and reload starts request 4; when
			// request 3's reply arrives, 3 != 4 and it is dropped.
			final int no=++loadno;
			To8toParameters params = new To8toParameters();
			params.addParam("requestype", "get");
			// First call after reload sends page_no 1; each later scroll load asks for the next
			// page.
			page++;
			params.addParam("page_no", String.valueOf(page));
			params.addParam("per_page", String.valueOf(page_size));
			params.addParam("style", styleid);
			params.addParam("hometype", housetypeid);
			params.addParam("url", "http://www.decorapp.example/mobileapp/xnjz/index.php?controller=my&action=myroom");
			params.addParam("uid",To8toApplication.uid);
			params.addParam("source","1");
	     	To8toRequestInterfaceImp api=new To8toRequestInterfaceImp();
		    api.dorequest(params, new To8toResponseListener(){
				@Override
				public void onException(Exception e, String tag) {
					if(no!=loadno){
						return;
					}
					Log.i("osme", e.getMessage()+"");
					// Steps the page back after a failure so the next scroll retries the same page
					// number.
					if(page!=0){
						page=page-1;
					}
					// The tag string sent with the request is read back here; 1 marks a reload,
					// the only kind that puts the pull header into refreshing state, so only it
					// closes that header.
					if(Integer.parseInt(tag)==1){
						mpPullToRefreshListView.onRefreshComplete();
					}
					isloading = false;
				}

				@Override
				public void onComplete(JSONObject json, String tag) {
					if(no!=loadno){
						return;
					}
					isloading = false;
					if(Integer.parseInt(tag)==1){
						mpPullToRefreshListView.onRefreshComplete();
					}
					List<DiyCase> dt = new JsonParserUtils().parsemydiylist(json);					
					data.addAll(dt);
					jzAdapter.notifyDataSetChanged();
					 // A short page marks the end. With page_size 25, a reply of 12 rows sets
					 // loadover and switches the footer text, while exactly 25 rows allows another
					 // load.
					 if(dt!=null&&dt.size()<page_size){
						 foottitle.setText("没有更多了");
						loadover=true;
				}	    
				}			
	     }, this, String.valueOf(tag));
		}
	}
	
	/**
	 * Builds a new popup on every tap. It lists style or house-type options; picking one stores
	 * its id, updates the label and reloads from page 1.
	 */
	public void createPopwindow(final int type){
		View v= LayoutInflater.from(this).inflate(R.layout.filter_powpwindow, null);
		ListView listview=(ListView) v.findViewById(R.id.poplist);
		poptwindow=new PopupWindow(v,ToolUtil.dip2px(this, 120), ToolUtil.dip2px(this, 220),false);
		poptwindow.setFocusable(true);
		poptwindow.setOutsideTouchable(true);
		// A non-null background lets outside touches and the back key dismiss the popup.
		poptwindow.setBackgroundDrawable(new BitmapDrawable());
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(type==LoadConfigApi.STYLE){
					styleid=styleFilters.get(position).getId();
					reload();
					poptwindow.dismiss();
					stylename.setText(styleFilters.get(position).getName());
				}else{
					housetypeid=rightFilters.get(position).getId();
					housetypename.setText(rightFilters.get(position).getName());
					reload();
					poptwindow.dismiss();
				}
			}
		});
		
		if(type==LoadConfigApi.STYLE){
			filterAdapter=new FilterPopAdapter(this, styleFilters);
			listview.setAdapter(filterAdapter);
			// Options are fetched only while the list is empty, so later openings reuse them. The
			// callback replaces the contents in place, which keeps the adapter bound to the same
			// list.
			if(styleFilters.size()==0){
				LoadConfigApi capi = new LoadConfigApi();
				capi.load(LoadConfigApi.STYLE,this);
				capi.setCallback(new LoadCallback(){
					@Override
					public void callback(List<Filter> data,int type) {
						styleFilters.clear();
						styleFilters.addAll(data);
						filterAdapter.notifyDataSetChanged();
					}});
			}
			 int[] location = new int[2];
			 stylelayout.getLocationOnScreen(location);
			 int h=stylelayout.getHeight();
			 int w=stylelayout.getWidth();
			 poptwindow.setAnimationStyle(R.style.DropDownDown);
			 // Shifts the popup left by half the button width, then back by 2dp, and places its
			 // top at the button's bottom edge: screen y plus height.
			 poptwindow.showAtLocation(stylelayout, Gravity.TOP,-(w/2)+ToolUtil.dip2px(getApplicationContext(), 2), location[1]+h);
		}else{
			 filterAdapter=new FilterPopAdapter(this, rightFilters);
			 listview.setAdapter(filterAdapter);
			 if(rightFilters.size()==0){
					LoadConfigApi capi = new LoadConfigApi();
					capi.load(type,this);
					capi.setCallback(new LoadCallback(){
						@Override
						public void callback(List<Filter> data,int type) {
							rightFilters.clear();
							rightFilters.addAll(data);
							filterAdapter.notifyDataSetChanged();
						}});					
			}
			 int[] location = new int[2];
			 housetypelayout.getLocationOnScreen(location);
			 int h=housetypelayout.getHeight();
			 int w=housetypelayout.getWidth();
			 poptwindow.setAnimationStyle(R.style.DropDownDown);
			 // House-type popup is offset right by half the button width, directly below that
			 // button.
			 poptwindow.showAtLocation(housetypelayout, Gravity.TOP,w/2, location[1]+h);	 
		}
	}
	/**
	 * Resets all paging state before LoadCase, which would otherwise be refused while a request is
	 * in flight or continue from the old page. Any reply to the earlier request is then dropped by
	 * the loadno check.
	 */
	public void reload(){
		loadover=false;
		isloading=false;
		page=0;
		data.clear();
		listview.scrollTo(0, 0);
		// Shows the refreshing header, which the tag-1 completion of the load below closes with
		// onRefreshComplete.
		mpPullToRefreshListView.setRefreshing(false);
		listview.setSelection(0);
		LoadCase(1);
		foottitle.setText("正在加载更多");
	}
	

	@Override
	public void onBackPressed() {
		ScreenSwitch.finish(this);
		super.onBackPressed();
	}
	protected void onResume() {
	    super.onResume();
	    // Reports the start of this screen's session to the analytics agent; onPause reports its
	    // end.
	    MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// A pull gesture discards the loaded pages and reloads from page 1 with the current
		// filters.
		reload();
	}
}
