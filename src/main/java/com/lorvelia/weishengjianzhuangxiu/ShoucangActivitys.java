/*
 * Hosts the favourites screen. The title bar's back button finishes the activity, its right button
 * is hidden, and its title reads "Favourites". A ShoucangPicFragment is placed into R.id.content
 * to show the list.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

public class ShoucangActivitys extends FragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoucangs);
		findViewById(R.id.btn_left).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
		findViewById(R.id.btn_right).setVisibility(View.GONE);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content, new ShoucangPicFragment());
		// Unlike commit(), this does not throw if the activity state was already saved, but the
		// transaction can then be lost on restore.
		transaction.commitAllowingStateLoss();
		((TextView) findViewById(R.id.title_tv)).setText("收藏");
	}
}
