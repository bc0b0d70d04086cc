/*
 * Shows one Pic inside a pager page: it builds an image address from the picture's filename, loads
 * it through the ImageFetcher passed in at construction, and on tap calls visiblegong on the
 * hosting BrowsBigpicFragmentPager.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvelia.weishengjianzhuangxiu.bean.Pic;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;

public class BigPicFragment extends Fragment {

	private Pic pic;
	private ImageFetcher imageFetcher;

	public BigPicFragment(Pic pic, ImageFetcher imageFetcher) {
		this.pic = pic;
		this.imageFetcher = imageFetcher;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.browsbigpic_item, container, false);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		String imgfilename = pic.getFilename();
		// Drops the first character, then turns every "." into "_t.", so "/a/b.jpg" becomes
		// "a/b_t.jpg"; a name with several dots gets the suffix at each one, and an empty filename
		// throws StringIndexOutOfBoundsException.
		imgfilename = imgfilename.substring(1, imgfilename.length()).replace(".", "_t.");
		imageFetcher.loadImage("http://pic.decor-gallery.example/" + imgfilename, img);
		// The cast inside the listener means a tap only works when the hosting activity is a
		// BrowsBigpicFragmentPager.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BrowsBigpicFragmentPager) getActivity()).visiblegong();
			}
		});
		return v;
	}
}
