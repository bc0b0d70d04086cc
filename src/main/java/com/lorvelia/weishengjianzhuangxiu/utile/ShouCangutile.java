/*
 * Keeps the user's favourite effect images and a per-name view count in two tables of the local
 * Database, which this class holds as its one shared field. Each method opens the database, runs
 * its query, insert, update or delete, and closes it again before returning, so callers need no
 * open or close order of their own. Favourites are matched by filename, and view records by name.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvelia.weishengjianzhuangxiu.bean.Pic;
import com.lorvelia.weishengjianzhuangxiu.bean.Recode;
import com.lorvelia.weishengjianzhuangxiu.bean.SerchFilter;
import com.lorvelia.weishengjianzhuangxiu.bean.Xiaoguotu;
import com.lorvelia.weishengjianzhuangxiu.db.Database;

import java.util.ArrayList;
import java.util.List;

public class ShouCangutile {
	private Database database;

	public ShouCangutile(Context context) {
		database = new Database(context);
	}

	/**
	 * 添加收藏之效果图对象
	 * 
	 * @param xiaoguotu
	 */
	public long add(Xiaoguotu xiaoguotu) {
		database.open();
		// A row with the same filename means the image is already a favourite, so -1 is returned
		// and nothing is inserted; duplicates by filename never reach the table.
		Cursor cursors = database.query("to8to_tuku", null,
				"filename=?", new String[] { xiaoguotu.getFilename() }, null);
		while (cursors.moveToNext()) {
			cursors.close();
			database.close();
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("width", xiaoguotu.getWidth());
		values.put("height", xiaoguotu.getHeight());
		values.put("filename", xiaoguotu.getFilename());
		values.put("oid", xiaoguotu.getOldcid());
		values.put("commentcount", xiaoguotu.getCommentnum());
		List<Pic> pics = xiaoguotu.getPics();
		// Picture filenames are stored as one comma-joined string, e.g. pics a.jpg and b.jpg give
		// "a.jpg,b.jpg", which get splits back; no pictures give an empty string.
		StringBuffer sb = new StringBuffer();
		for (Pic p : pics) {
			sb.append(p.getFilename()).append(",");
		}
		// 去掉末尾的逗号
		values.put("filenames", sb.length() > 0
				? sb.toString().substring(0, sb.toString().length() - 1) : "");
		long insert = database.insert("to8to_tuku", values);
		database.close();
		return insert;
	}

	/**
	 * 判断是否收藏过
	 * 
	 * @param xiaoguotu
	 */
	public boolean hascollecttuku(Xiaoguotu xiaoguotu) {
		database.open();
		// True as soon as one row with this filename exists.
		Cursor cursors = database.query("to8to_tuku", null,
				"filename=?", new String[] { xiaoguotu.getFilename() }, null);
		while (cursors.moveToNext()) {
			database.close();
			return true;
		}
		database.close();
		return false;
	}

	/**
	 * 删除收藏的专题
	 * 
	 * @param id
	 * @param uid
	 * @param type
	 */
	public void deletezhuanti(String id, String uid, String type) {
	}

	/**
	 * 删除收藏的效果图
	 * 
	 * @param id
	 * @param uid
	 * @param type
	 */
	public void delete(String id, String uid, String type) {

	}

	@SuppressLint("NewApi")
	public List<Xiaoguotu> get() {
		database.open();
		// Reads every favourite, with no filter or ordering.
		Cursor cursors = database.query("to8to_tuku", null, null, null,
				null);
		List<Xiaoguotu> xiaotuotus = new ArrayList<Xiaoguotu>();
		if (cursors != null && cursors.getCount() > 0) {
			while (cursors.moveToNext()) {
				Xiaoguotu xgt = new Xiaoguotu();
				// Columns are read by position (1 width, 2 height, 3 filename, 4 joined picture
				// names, 5 old id, 6 comment count), so this mapping follows the table's column
				// order rather than the names used in add.
				xgt.setFilename(cursors.getString(3));
				xgt.setOldcid(cursors.getString(5));
				xgt.setWidth(Integer.parseInt(cursors.getString(1)));
				xgt.setHeight(Integer.parseInt(cursors.getString(2)));
				xgt.setCommentnum(cursors.getString(6));
				// An empty joined string yields an empty picture list; otherwise each
				// comma-separated name becomes a Pic that carries the image's own comment count.
				if (!cursors.getString(4).isEmpty()) {
					String[] fiels = cursors
							.getString(4)
							.substring(0, cursors.getString(4).length())
							.split(",");
					List<Pic> pics = new ArrayList<Pic>();
					for (String f : fiels) {
						Pic p = new Pic();
						p.setFilename(f);
						p.setCommentnumber(cursors.getString(6));
						pics.add(p);
					}
					xgt.setPics(pics);
				} else {
					xgt.setPics(new ArrayList<Pic>());
				}
				xiaotuotus.add(xgt);
			}
		}
		database.close();
		return xiaotuotus;
	}

	public void deletexiaoguotu(Xiaoguotu xiaoguotu) {
		// Removes the favourite by filename alone; the object's other fields play no part.
		database.open();
		database.delete("to8to_tuku", "filename=?",
				new String[] { xiaoguotu.getFilename() });
		database.close();
	}

	/**
	 * 保存用户的搜索浏览记录
	 * 
	 * @param recode
	 *            浏览记录
	 */
	public long addrecode(Recode recode) {
		database.open();
		// View records are keyed by name: an existing one only has its count (column 3) raised by
		// one and returns 1, while a new one is inserted with count 1 and returns the insert
		// result.
		Cursor cursors = database.query("to8to_viewrecode", null, "mname=?",
				new String[] { recode.getName() }, null);
		if (cursors.getCount() > 0) {
			cursors.moveToNext();
			ContentValues contentValues = new ContentValues();
			contentValues.put("mcount", cursors.getInt(3) + 1);
			database.update("to8to_viewrecode", contentValues,
					"mname=?", new String[] { cursors.getString(1) });
			cursors.close();
			database.close();
			return 1;
		} else {
			ContentValues values = new ContentValues();
			values.put("mtype", recode.getType());
			values.put("mname", recode.getName());
			values.put("mcount", 1);
			values.put("keycode", recode.getKeycode());
			long insert = database.insert("to8to_viewrecode", values);
			database.close();
			return insert;
		}

	}

	/**
	 * 获取用户查看次数最多的记录
	 * 
	 * @return
	 */
	public SerchFilter parselike() {
		SerchFilter serchFilter = new SerchFilter();
		database.open();
		Cursor cursors = database.query("to8to_viewrecode", null, null, null,
				"mcount desc");
		if (cursors.getCount() == 0) {
			// With no records the filter falls back to name "z" and id 0.
			serchFilter.setName("z");
			serchFilter.setId(0);
		} else {
			cursors.moveToNext();
			// Column 4 supplies the name and column 2, parsed as an int, the id; a non-numeric
			// value there throws NumberFormatException.
			serchFilter.setName(cursors.getString(4));
			serchFilter.setId(Integer.parseInt(cursors.getString(2)));
		}
		database.close();
		return serchFilter;

	}

	/**
	 * 更新图片的评论数
	 * 
	 * @param xiaoguotu
	 */
	public void updatepic(Xiaoguotu xiaoguotu) {
		// Only the comment count changes, on rows whose filename matches; with no match nothing is
		// updated.
		ContentValues contentValues = new ContentValues();
		contentValues.put("commentcount", xiaoguotu.getCommentnum());
		database.open();
		database.update("to8to_tuku", contentValues,
				"filename=?", new String[] { xiaoguotu.getFilename() });
		database.close();
	}
}
