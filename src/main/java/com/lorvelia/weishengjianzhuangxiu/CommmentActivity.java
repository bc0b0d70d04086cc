/*
 * Shows a paged list of comments for one item and lets a logged-in user post a new one. The
 * launching intent must carry "type", which picks the "anli" endpoints or the album ones, plus
 * "id", "position" and "commentnumber". onCreate wires the views and queues a delayed message that
 * starts the first page load through loaddata. loaddata's callback replaces or extends the shared
 * comments list that CommentAdapter renders. submitcomment posts the text, reloads page 1 on
 * success and raises commentnumber, which goes back with position under result code 2 when the
 * screen is closed by either back path.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.Comment;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.MyToast;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommmentActivity extends FragmentActivity {
	/**
	 * Backing list shared by reference with CommentAdapter; the load callback clears or appends to
	 * it in place and then calls notifyDataSetChanged.
	 */
	private List<Comment> comments;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private CommentAdapter zhuTiAdapter;
	private ImageFetcher imageFetcher;
	/**
	 * Page number last requested, starting at 1: it is raised before each request, reset to 1 on
	 * refresh, and lowered again on failure.
	 */
	private int page = 0;
	/**
	 * Sent as "pg"; a page shorter than this marks the end of the data.
	 */
	private int pageSize = 15;
	private boolean isloading;
	/**
	 * Set when a short page arrives and cleared whenever a tag "1" refresh starts.
	 */
	private boolean loadoverd;
	private EditText editText;
	private LinearLayout commentbar;
	private LinearLayout comment;
	private LinearLayout nocommentinfo;
	/**
	 * True after at least one successful post; only then does closing the screen set a result.
	 */
	private boolean submitok;
	/**
	 * Starts from the "commentnumber" extra and gains one per successful post; it is returned as
	 * "count".
	 */
	private int commentnumber;
	/**
	 * Passed back unchanged in the result, next to the updated count.
	 */
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mpulltolistview);
		nocommentinfo = (LinearLayout) findViewById(R.id.nocommentinfo);
		listView = pullToRefreshListView.getRefreshableView();
		// BOTH mode: pulling down reloads from page 1 (tag "1"), pulling up fetches the next page
		// (tag "2").
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 监听listview事件
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loaddata("1");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loaddata("2");
					}
				});

		position = getIntent().getIntExtra("position", 0);
		commentnumber = getIntent().getIntExtra("commentnumber", 0);
		findViewById(R.id.btn_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a successful post, the screen finishes without calling
						// setResult.
						if (submitok) {
							Intent intent = new Intent();
							intent.putExtra("count", commentnumber);
							intent.putExtra("position", position);
							Log.i("osme", "即将调用");

							// Result code 2 is the same one onBackPressed uses, so both exits
							// report alike.
							setResult(2, intent);
						}
						finish();
					}
				});
		findViewById(R.id.btn_right).setVisibility(View.GONE);

		commentbar = (LinearLayout) findViewById(R.id.commentbar);
		comment = (LinearLayout) findViewById(R.id.commentlayout);
		final View activityRootView = findViewById(R.id.rootview);
		editText = (EditText) findViewById(R.id.commentcontent);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The layout shrinks when the soft keyboard takes space. For example, a
						// root height of 1920 and a layout height of 1100 give 820, which is over
						// 100, so message 1 opens the input panel; a difference of 0 sends message
						// 2.
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) { // 大小超过100时，一般为显示虚拟键盘事件
							// The visibility change is queued on the main-thread handler, so it
							// runs after the current layout pass.
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				});

		// getStringExtra("type") must be non-null here; the analytics event name depends on it.
		if (getIntent().getStringExtra("type").equals("anli")) {
			MobclickAgent.onEvent(this, "into_piccomment");
		} else {
			MobclickAgent.onEvent(this, "into_zhuanticomment");
		}

		// 初始化 图片加载图控件
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, Utils.dirname);

		cacheParams.setMemCacheSizePercent(0.125f); // Set memory cache to 12.5%
													// of app memory

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Takes the longer screen side; on a 1080x1920 screen this is 1920, so the fetcher is
		// sized 960.
		int longest = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels
				: metrics.widthPixels;
		imageFetcher = new ImageFetcher(this, longest / 2);
		imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		imageFetcher.setImageFadeIn(false);

		comments = new ArrayList<Comment>();
		zhuTiAdapter = new CommentAdapter(comments, this);
		listView.setAdapter(zhuTiAdapter);

		// Message 3 starts the first load 400 ms later, after onCreate has returned.
		handler.sendEmptyMessageDelayed(3, 400);

		ImageView cancle = (ImageView) findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hiding the keyboard makes heightDiff small, so the layout listener sends message
				// 2 and the comment bar returns.
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		});
		ImageView submit = (ImageView) findViewById(R.id.submit);
		submit.setClickable(true);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A null or empty uid opens the login screen with request code 2; onActivityResult
				// then resumes the submit.
				if (To8toApplication.uid == null
						|| To8toApplication.uid.equals("")) {
					Intent intent = new Intent(CommmentActivity.this,
							To8toLoginActivity.class);
					startActivityForResult(intent, 2);
				} else {
					submitcomment();
				}
			}
		});

		((TextView) findViewById(R.id.title_tv)).setText("评论");

	}

	/**
	 * Message 3 loads page 1, message 1 shows the input panel and focuses the text field, and
	 * message 2 restores the bar.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {
				loaddata("1");
			}
			if (msg.what == 1) {
				comment.setVisibility(View.VISIBLE);
				editText.requestFocus();
				commentbar.setVisibility(View.GONE);
			}
			if (msg.what == 2) {
				comment.setVisibility(View.GONE);
				commentbar.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Tag "1" is a refresh from page 1 and tag "2" asks for the next page; the tag is also handed
	 * to dorequest.
	 */
	public void loaddata(String tag) {

		if (tag.equals("1")) {
			loadoverd = false;
		}

		if (isloading && loadoverd) {
			return;
		}
		// Raised first, then overwritten for a refresh. After pages 1 and 2, a pull up asks for 3,
		// while a pull down asks for 1.
		page++;
		if (tag.equals("1")) {
			// Shows the refresh indicator; both callbacks end it with onRefreshComplete.
			pullToRefreshListView.setRefreshing();
			page = 1;
		}

		To8toParameters header = new To8toParameters();
		// "pg" carries the page size and "p" carries the page number.
		header.addParam("pg", String.valueOf(pageSize));

		// The "anli" type sends the item id as "cid"; every other type uses the album endpoint and
		// sends it as "id".
		if (getIntent().getStringExtra("type").equals("anli")) {

			header.addParam("url",
					"http://www.decorapp.example/mobileapp/xnjz/index.php?controller=anlicomment&action=commentlist");
			header.addParam("cid", getIntent().getStringExtra("id"));
		} else {
			header.addParam("url",
					"http://www.decorapp.example/mobileapp/xnjz/index.php?controller=album&action=commentlist");
			header.addParam("id", getIntent().getStringExtra("id"));
		}

		header.addParam("requestype", "get");

		header.addParam("p", String.valueOf(page));

		To8toRequestInterfaceImp t = new To8toRequestInterfaceImp();
		t.dorequest(header, new To8toResponseListener() {

			@Override
			public void onComplete(JSONObject jsonobject, String info) {
				isloading = false;

				List<Comment> mzhuanTis2 = JsonParserUtils.getInstance()
						.getZhutiComment(jsonobject);
				// A page with fewer items than pageSize (7 of 15, say) sets loadoverd; a null
				// parse result leaves it unchanged.
				if (mzhuanTis2 != null && mzhuanTis2.size() < pageSize) {
					loadoverd = true;
				}
				if (mzhuanTis2 != null) {
					// When info is "1", loadoverd is cleared again even after the short-page
					// check, and old rows are dropped before the new page is added.
					if (info.equals("1")) {
						loadoverd = false;
						comments.clear();
					}
					comments.addAll(mzhuanTis2);
					nocommentinfo.setVisibility(View.GONE);
				} else {
					// A null parse result shows the empty notice even if rows from earlier pages
					// remain.
					nocommentinfo.setVisibility(View.VISIBLE);
				}
				
				// A list that is still empty after merging also shows the notice.
				if (comments != null && comments.size() == 0) {
					nocommentinfo.setVisibility(View.VISIBLE);
				}

				zhuTiAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();

			}

			@Override
			public void onException(Exception e, String tag) {
				Log.i("osme", e.getMessage() + "");
				isloading = false;
				pullToRefreshListView.onRefreshComplete();
				// Undoes the increment so the next attempt asks for the same page. A failed
				// refresh leaves page at 0, so the next pull up asks for page 1.
				page--;
			}
		}, this, tag);
	}

	/**
	 * Reads the activity's list by reference and reuses recycled row views; each row shows
	 * username, content and time as plain text.
	 */
	class CommentAdapter extends BaseAdapter {

		List<Comment> zhuanTis;
		LayoutInflater layoutInflater;

		CommentAdapter(List<Comment> zhuanTis, Context context) {
			this.zhuanTis = zhuanTis;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return zhuanTis.size();
		}

		@Override
		public Object getItem(int position) {
			return zhuanTis.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.comment_item,
						null);
			}

			findViewById(R.id.btn_right).setVisibility(View.GONE);

			TextView username = (TextView) convertView
					.findViewById(R.id.username);

			TextView time = (TextView) convertView.findViewById(R.id.time);

			TextView content = (TextView) convertView
					.findViewById(R.id.content);

			Comment comment = zhuanTis.get(position);

			username.setText(comment.getUsername());
			content.setText(comment.getContent());
			time.setText(comment.getPutime());

			return convertView;
		}

	}

	/**
	 * Does nothing but show a toast when the trimmed text is empty. Otherwise it shows a progress
	 * dialog and posts oid, uid and content to the add endpoint chosen by type; both callbacks
	 * dismiss the dialog.
	 */
	public void submitcomment() {
		if (!checkparameters()) {
			new MyToast(this, "请输入评论内容");
		} else {
			final Dialog progressDialog = new ToolUtil().createDialog(this,"正在提交");
			progressDialog.show();
			To8toParameters parameters = new To8toParameters();
			parameters.addParam("requestype", "post");

			if (getIntent().getStringExtra("type").equals("anli")) {
				parameters.addParam("url",
						"http://www.decorapp.example/mobileapp/xnjz/index.php?controller=anlicomment&action=addcomment");
				MobclickAgent.onEvent(this, "submit_piccomment");
			} else {
				parameters.addParam("url",
						"http://www.decorapp.example/mobileapp/xnjz/index.php?controller=album&action=addcomment");
				MobclickAgent.onEvent(this, "submit_zhuanticomment");
			}

			parameters.addParam("oid", getIntent().getStringExtra("id"));

			// Both callers check that uid is set first: the submit click and onActivityResult.
			parameters.addParam("uid", To8toApplication.uid);
			parameters.addParam("content", editText.getText().toString());
			To8toRequestInterfaceImp tR = new To8toRequestInterfaceImp();
			tR.dorequest(parameters, new To8toResponseListener() {

				@Override
				public void onException(Exception e, String tag) {
					progressDialog.dismiss();
				}

				@Override
				public void onComplete(JSONObject jsonObject, String tag) {
					 Log.i("osme", jsonObject.toString());
					progressDialog.dismiss();
					try {
						// Status "1" means success: the keyboard is hidden, page 1 is reloaded so
						// the new comment appears, and the count is raised. Any other status shows
						// a failure toast. A missing status key ends in JSONException and is only
						// printed.
						if (jsonObject.getString("status")
								.equals("1")) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									editText.getWindowToken(), 0);
							loaddata("1");
							submitok = true;
							Log.i("osme", "厚厚设为ture");
							commentnumber++;
						} else {
							new MyToast(CommmentActivity.this, "提交失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, this, "");
		}
	}

	public boolean checkparameters() {
		// The text is trimmed first, so input made only of whitespace counts as empty.
		return !TextUtils.isEmpty(editText.getText().toString().trim());
	}

	@Override
	public void onBackPressed() {
		// Same result logic as the title bar's back button.
		if (submitok) {
			Intent intent = new Intent();
			intent.putExtra("count", commentnumber);
			intent.putExtra("position", position);

			setResult(2, intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the login screen (request 2) returns with data and a non-empty uid, the pending
		// submit runs; with null data nothing happens.
		if (requestCode == 2) {
			if (data != null) {
				if (!To8toApplication.uid.equals("")) {
					submitcomment();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
