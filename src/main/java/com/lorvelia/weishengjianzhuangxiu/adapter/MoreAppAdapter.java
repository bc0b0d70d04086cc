/*
 * Shows a list of MoreApp entries, each row with the app's name, description and icon. getView
 * recycles rows through the Model holder stored as the view tag, so the three child lookups happen
 * once per inflated row. The icon is fetched by the ImageFetcher given to the constructor.
 */
package com.lorvelia.weishengjianzhuangxiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.R;
import com.lorvelia.weishengjianzhuangxiu.bean.MoreApp;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;

import java.util.List;

public class MoreAppAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MoreApp> moreApps;
	ImageFetcher imageFetcher;
	
	public MoreAppAdapter(Context context,List<MoreApp> moreApps,ImageFetcher fetcher){
		this.inflater=LayoutInflater.from(context);
		this.moreApps=moreApps;
		this.imageFetcher=fetcher;
	}

	public int getCount() {
		return moreApps.size();
	}

	public Object getItem(int position) {
		return moreApps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		final MoreApp moreApp=moreApps.get(position);
		Model model = null;
		// A recycled row already carries its Model in its tag; only a newly inflated row needs the
		// findViewById calls.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.moreapp_adapter_item, null) ;
			model= new Model();
			model.tv_js=(TextView) convertView.findViewById(R.id.tv_js);
			model.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			model.app_head=(ImageView) convertView.findViewById(R.id.iv_app_head);
			convertView.setTag(model);
		}else{
			model = (Model) convertView.getTag();
		}
		model.tv_js.setText(moreApp.getAppdesc());
		model.tv_title.setText(moreApp.getAppname());
		
		// The icon is requested on every bind, including for recycled rows, so the image view is
		// given this position's URL rather than the previous one.
		imageFetcher.loadImage(moreApp.getIcon(), model.app_head);
			
		return convertView;
	}

	public static class Model{
		public ImageView app_head;
		public TextView tv_title;
		public TextView tv_js;
	}
}
