/*
 * Handles long presses on a list of download entries with a dialog that deletes either the pressed
 * entry or every finished entry from the downloadcenter table. After each delete it posts to the
 * supplied Handler, with what 0 and the removed entry or an empty what 1, so the Handler's owner
 * can refresh the list.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lorvelia.weishengjianzhuangxiu.bean.DownloadCenter;
import com.lorvelia.weishengjianzhuangxiu.db.Database;

public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private Handler handler;
	private Context context;
	private  Database database;
	
	public ItemLongClickListener(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
		// One Database instance is reused; each dialog choice opens it, deletes, and closes it
		// again.
		database = new Database(context);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		Object object = parent.getItemAtPosition(position);
		if (object instanceof DownloadCenter) {
			final DownloadCenter downloadCenter = (DownloadCenter) object;
		
				new AlertDialog.Builder(context)
						.setTitle("请选择")
						.setItems(R.array.select_dialog_items1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0://删除
											database.open();
											database.delete("downloadcenter", "SingleString=?", new String[]{downloadCenter.getSingleString()});
											database.close();
											Message msg = handler.obtainMessage();
											msg.what = 0;
											msg.obj = downloadCenter;
											handler.sendMessage(msg);
											dialog.dismiss();
											break;
										case 1://全部删除
											database.open();
											// Removes every row whose isDown column equals "1",
											// whichever item was pressed.
											database.delete("downloadcenter", "isDown=?", new String[]{"1"});
											database.close();
											handler.sendEmptyMessage(1);
											dialog.dismiss();
											break;
										default:
											break;
										}
									}
								}).create().show();
	
		}
		// Returning true consumes the long press even when the item is not a DownloadCenter and no
		// dialog appears, so no ordinary click follows.
		return true;
	}

}
