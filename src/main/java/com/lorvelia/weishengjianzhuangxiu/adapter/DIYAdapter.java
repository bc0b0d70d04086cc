/*
 * Binds DIY design cases to list rows. Each row shows the case title, its style and its count of
 * matching products, and loads a thumbnail through the shared ImageFetcher. The like and comment
 * counters and their icons are hidden on every bind. A share button builds an ACTION_SEND chooser.
 * Its text names the case title, and its stream points at a file in the disk cache whose name is
 * derived from the full-size picture URL of the case's vrid.
 */
package com.lorvelia.weishengjianzhuangxiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.R;
import com.lorvelia.weishengjianzhuangxiu.bean.DiyCase;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;

import java.io.File;
import java.util.List;

public class DIYAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<DiyCase> mSpacePartJZlist;
	private ImageFetcher imageFetcher;

	public DIYAdapter(List<DiyCase> mSpacePartJZlist, Context context,
			ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
		this.mSpacePartJZlist = mSpacePartJZlist;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return mSpacePartJZlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mSpacePartJZlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.jz_item, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.jztitle);
		TextView style = (TextView) convertView
				.findViewById(R.id.productnumber);
		TextView products = (TextView) convertView.findViewById(R.id.style);
		ImageView view = (ImageView) convertView.findViewById(R.id.like);

		final DiyCase dz = mSpacePartJZlist.get(position);
		title.setText(dz.getTitle());

		style.setText("风格：" + dz.getStyle());

		products.setText("可搭配产品：" + dz.getProductnum());

		TextView likenumber = (TextView) convertView
				.findViewById(R.id.likenumber);
		TextView pinglunumber = (TextView) convertView
				.findViewById(R.id.pinglunumber);
		// The counters use INVISIBLE, so they keep their space in the row, while the two icons
		// hidden below use GONE and collapse.
		pinglunumber.setVisibility(View.INVISIBLE);
		likenumber.setVisibility(View.INVISIBLE);
		ImageView share = (ImageView) convertView.findViewById(R.id.share);
		// The listener is rebuilt on each bind so that dz refers to the case at this position,
		// even in a recycled row.
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(
						Intent.EXTRA_TEXT,
						"来自安居装修体验馆Android版的分享\n强大的应用!" + dz.getTitle()
								+ "的邻居们，快来自己动手DIY自己的完美家居吧，造型，风格，家具等都能随意更换，都来过过设计师的瘾吧。\nhttp://www.decorapp.example/app/appintroduce.html");
				// the shared picture is read from the image cache on disk
				String navurl = Utils.getDiskCacheDir(context)
						+ "/"
						+ ImageCache.hashKeyForDisk("http://pic.decorapp.example/vr/iphonepic_"
								+ dz.getVrid() + ".png") + ".0";
				// The path joins the cache directory, the hashed key of the full-size URL and a
				// ".0" suffix. Uri.fromFile only wraps that path as a file URI.
				Uri uri = Uri.fromFile(new File(navurl));
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(Intent.createChooser(intent, "选择分享方式"));
			}
		});
		convertView.findViewById(R.id.dloadimg).setVisibility(View.GONE);
		convertView.findViewById(R.id.pinglunimg).setVisibility(View.GONE);
		ImageView img = (ImageView) convertView.findViewById(R.id.img);

		// The old drawable is cleared first so a recycled row does not keep showing the previous
		// case's picture while the new one loads.
		img.setImageDrawable(null);

		// The thumbnail uses the icon path for the same vrid, while sharing points at the
		// full-size path.
		imageFetcher.loadImage("http://pic.decorapp.example/vr/icon/iphonepic_" + dz.getVrid() + ".png",
				img);

		return convertView;
	}
}
