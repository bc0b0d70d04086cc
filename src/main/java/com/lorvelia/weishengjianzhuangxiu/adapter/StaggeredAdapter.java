/*
 * Lays out Xiaoguotu pictures for a three-column grid. Each row holds one ImageView that is a
 * third of the screen wide, with its height scaled to the picture's aspect ratio, and it shows
 * grey until the ImageFetcher fills it. Rows are recycled through a ViewHolder tag.
 */
package com.lorvelia.weishengjianzhuangxiu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvelia.weishengjianzhuangxiu.R;
import com.lorvelia.weishengjianzhuangxiu.bean.Xiaoguotu;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;

import java.util.List;

public class StaggeredAdapter extends BaseAdapter {
	private List<Xiaoguotu> xiaoguotus;
ImageFetcher mImageFetcher;
	public StaggeredAdapter(Context context,ImageFetcher imageFetcher,List<Xiaoguotu> xiaoguotus){
		this.xiaoguotus=xiaoguotus;
		mImageFetcher=imageFetcher;
	}
	
		
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Xiaoguotu xiaoguotu=xiaoguotus.get(position);
		
		if (convertView==null) {
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.wallter_item, null);
			ViewHolder viewHolder=new ViewHolder();
			viewHolder.imageView=(ImageView) convertView.findViewById(R.id.wallteritem);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder=(ViewHolder) convertView.getTag();
		// Every dot in the file name gets "_r" inserted before it, e.g. "/a/b.jpg" becomes
		// "/a/b_r.jpg", and the result is appended to the image host.
		String fn = xiaoguotu.getFilename().replace(".", "_r.");
		final String urlString = "http://pic.lorvelia.com" + fn;
		
		// Six pixels are taken off before the screen width is split into three columns; e.g.
		// screenwith 726 gives width 240, and a picture 600 wide and 800 high gets height
		// 800*240/600 = 320. Multiplying before dividing keeps integer precision, and getWidth
		// must be nonzero.
		int width=(Confing.screenwith-6)/3;
		int height = (xiaoguotu.getHeight()*width)/xiaoguotu.getWidth();
		
		viewHolder.imageView.setBackgroundResource(android.R.color.darker_gray);
		(viewHolder.imageView).setLayoutParams(new LinearLayout.LayoutParams(width,height));

		// Without a fetcher the row keeps only its grey background and a log line is written.
		if (mImageFetcher==null) {
			Log.i("osme", "看懂 ");
		}else{
			mImageFetcher.loadImage(urlString, viewHolder.imageView);
		}
		return convertView;
	} 
	
	class ViewHolder{
		ImageView imageView;
	}

	public int getCount() {
		return xiaoguotus.size();
	}

	public Object getItem(int position) {
		return xiaoguotus.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}
