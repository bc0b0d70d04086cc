/*
 * Binds a list of SpacePartJZ entries to jz_item rows. Each row shows the title, style, product
 * count, like and comment counts, and an icon loaded through the ImageFetcher passed to the
 * constructor. Every row wires up to four actions. Share opens an SNSSelectFragMentDialog. Like
 * sends a request through To8toRequestInterfaceImp and updates the counts before the reply
 * arrives. The comment icon opens PingLunActivity with a Bundle. Download hands a DownloadCenter
 * to DownOnClickListener, unless the row's key is already in tagString. Changes to items are shown
 * by calling notifyDataSetChanged, which rebinds the rows.
 */
package com.lorvelia.weishengjianzhuangxiu.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.DownOnClickListener;
import com.lorvelia.weishengjianzhuangxiu.PingLunActivity;
import com.lorvelia.weishengjianzhuangxiu.R;
import com.lorvelia.weishengjianzhuangxiu.SNSSelectFragMentDialog;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.DownloadCenter;
import com.lorvelia.weishengjianzhuangxiu.bean.SpacePartJZ;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.ScreenSwitch;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class JZAdapter extends BaseAdapter {
	/**
	 * Backing list: positions and ids map one to one onto its indexes, and the like handler
	 * changes its items in place.
	 */
	private List<SpacePartJZ> mSpacePartJZlist;
	private LayoutInflater inflater;
	private FragmentActivity context;
	private ImageFetcher imageFetcher;
	/**
	 * Only the value 3 matters here: it switches the comment type sent to PingLunActivity from
	 * "25" to "27".
	 */
	int loadtype;// 加载类型
	/**
	 * Holds keys built as vrid followed by title; a row whose key is present gets its download
	 * button hidden instead of a click handler.
	 */
	private List<String> tagString;

	public JZAdapter(List<SpacePartJZ> mSpacePartJZlist, FragmentActivity context, int loadtype,
			List<String> tagString,ImageFetcher imageFetcher) {
			this.imageFetcher=imageFetcher;
		this.mSpacePartJZlist = mSpacePartJZlist;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.loadtype = loadtype;
		this.tagString = tagString;
	}

	public int getCount() {
		return mSpacePartJZlist.size();
	}

	public Object getItem(int position) {
		return mSpacePartJZlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so the listeners below always belong to this position's
		// item.
		View view = inflater.inflate(R.layout.jz_item, null);
				
		TextView title = (TextView) view.findViewById(R.id.jztitle);
		TextView style = (TextView) view.findViewById(R.id.style);
		TextView products = (TextView) view.findViewById(R.id.productnumber);
		ImageView like = (ImageView) view.findViewById(R.id.like);
		final ImageView dloadimg = (ImageView) view.findViewById(R.id.dloadimg);
		final SpacePartJZ dz = mSpacePartJZlist.get(position);
		title.setText(dz.getTitle());
		style.setText("风格：" + dz.getStyle_name());
		products.setText("可搭配产品：" + dz.getProductnum());
		TextView likenumber = (TextView) view
				.findViewById(R.id.likenumber);
		TextView pinglunumber = (TextView) view
				.findViewById(R.id.pinglunumber);
		likenumber.setText(dz.getLikenum());
		pinglunumber.setText(dz.getCommentnum());
		// Counts arrive as strings; any value other than the exact text "0" shows the pressed
		// image, e.g. "12" gives pressed and "0" gives normal.
		if (!dz.getLikenum().equals("0")) {
			like.setImageResource(R.drawable.likepressd);
		} else {
			like.setImageResource(R.drawable.likenormal);
		}

		ImageView share = (ImageView) view.findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				android.support.v4.app.FragmentTransaction ft = context
						.getSupportFragmentManager().beginTransaction();
				android.support.v4.app.Fragment prev = context
						.getSupportFragmentManager()
						.findFragmentByTag("dialog");
				// An earlier fragment tagged "dialog" is removed in the same transaction that
				// shows the new one under that tag, and addToBackStack lets Back undo it.
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				String imgurl = "http://pic.lorvelia.com/vr/icon/iphonepic_"
						+ dz.getVrid() + ".png";

				// Builds a local path from the disk cache directory, the hashed icon URL and a
				// ".0" suffix; it is passed to the dialog whether or not the file exists, because
				// the check below only logs.
				String navurl = Utils.getDiskCacheDir(
						context)
						+ "/"
						+ ImageCache
								.hashKeyForDisk(imgurl)
						+ ".0";
				if (new File(navurl).exists()) {

					Log.i("osme", "存在");
				} else {

					Log.i("osme", "bu存在");
				}
				// The share link ends with the item's vrid, read again from the list at the
				// captured position.
				String tyguan = "http://sz.lorvelia.com/zwj/xichengyazhu/3d/569/"
						+ mSpacePartJZlist.get(position).getVrid();
				String text = "来自土巴兔装修体验馆Android版的分享\n强大的应用!"
						+ dz.getTitle()
						+ "的邻居们，快来自己动手DIY自己的完美家居吧，造型，风格，家具等都能随意更换，都来过过设计师的瘾吧";

				String title = "分享";

				SNSSelectFragMentDialog newFragment = new SNSSelectFragMentDialog(
						text, title, navurl, imgurl, tyguan);
				newFragment.setStyle(
						android.R.style.Theme_Light_NoTitleBar, 0);
				newFragment.setFromtukupic(true);
				newFragment.show(ft, "dialog");
			}
		});

		like.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps on an item already marked liked are ignored. Otherwise the count is raised
				// and the item marked liked before the server answers, e.g. "7" becomes "8".
				// onException subtracts one and clears the flag, while onComplete leaves the new
				// state as it is. getLikenum must parse as an integer.
				if (!dz.isHasliked()) {
					dz.setLikenum(Integer.parseInt(dz.getLikenum()) + 1 + "");
					To8toParameters params = new To8toParameters();
					params.addParam("requestype", "get");
					params.addParam("url", Confing.addlike);
					params.addParam("fid", dz.getVrid() + "");
					params.addParam("type", "1");
					To8toRequestInterfaceImp requestInterfaceImp = new To8toRequestInterfaceImp();
					requestInterfaceImp.dorequest(params, new To8toResponseListener() {
						@Override
						public void onException(Exception e, String tag) {
							dz.setLikenum(Integer.parseInt(dz.getLikenum()) - 1 + "");
							dz.setHasliked(false);
							notifyDataSetChanged();
						}

						@Override
						public void onComplete(JSONObject json, String tag) {
						}
					}, context, "2");
					dz.setHasliked(true);
					notifyDataSetChanged();
				}
			}
		});

		ImageView pinglun = (ImageView) view
				.findViewById(R.id.pinglunimg);
		pinglun.setClickable(true);
		pinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				String type = "25";
				if (loadtype == 3) {
					type = "27";
				}
				bundle.putString("type", type);
				bundle.putString("vid", mSpacePartJZlist.get(position).getVrid());
				ScreenSwitch.switchActivity(context, PingLunActivity.class,
						bundle);
			}
		});
		// This key is matched against tagString and is also handed to the DownloadCenter built
		// below.
		String SingleString = dz.getVrid() + dz.getTitle();
		if (tagString.contains(SingleString)) {
			dloadimg.setVisibility(View.GONE);
		} else {
			String mtitle = dz.getTitle();
			String fengge = dz.getStyle_name();
			String number = dz.getProductnum();
			// A new download record starts with isDown "0", type "1", status 0 and zero bytes
			// downloaded, and vrid serves as both kid and subcases.
			String isDown = "0";
			String type = "1";
			String kid = dz.getVrid();
			String subcases = dz.getVrid();
			String headurl = "http://pic.lorvelia.com/vr/icon/iphonepic_"
					+ dz.getVrid() + ".png";
			String isnew = dz.getIsnew();
			int status = 0;
			int downloadedSize = 0;
			DownloadCenter downloadCenter = new DownloadCenter(headurl,
					mtitle, fengge, number, type, isDown, kid, subcases,
					status, downloadedSize, SingleString,isnew);
			dloadimg.setOnClickListener(new DownOnClickListener(context,
					downloadCenter, dloadimg));
		}
		ImageView img = (ImageView) view.findViewById(R.id.img);
		
		// Uses the same icon URL the share dialog uses.
		String url="http://pic.lorvelia.com/vr/icon/iphonepic_"
				+ dz.getVrid() + ".png";
		imageFetcher.loadImage(url, img);
		
		return view;
	}

}
