/*
 * Shows a paged list of comments for the item named in the launching intent and lets a logged-in
 * user post a new one. Every fetch goes through loadpinglun: tag "1" reloads from page 1 and
 * replaces the list, and any other tag appends the next page. The shared fields page, isloading,
 * loadno and loadovered keep track of the page reached, hold back overlapping fetches, drop stale
 * replies and stop paging once a short page arrives. Pull-to-refresh, scrolling to the list end
 * and a successful post in addpinglun all lead into loadpinglun. A mock reply text stands in for
 * the real edit box until it is touched, and posting needs a non-empty application uid or the
 * login screen is started instead.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvelia.weishengjianzhuangxiu.adapter.PingLunAdapter;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.PingLun;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageFetcher;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PingLunActivity extends FragmentActivity implements PullToRefreshBase.OnRefreshListener {

    /**
     * True while a fetch is pending; loadpinglun starts nothing while it is set, so onRefresh and
     * addpinglun clear it first to force a reload.
     */
    private boolean isloading;
    /**
     * Counts started fetches; each callback compares its captured number with this one and ignores
     * itself when a newer fetch has begun since.
     */
    private int loadno;
    /**
     * Set when a page comes back with fewer than pagesize items; it stops scroll-triggered loading
     * until onRefresh or a successful post clears it.
     */
    private boolean loadovered;
    private PullToRefreshListView pulltorefresh;
    private List<PingLun> data;
    /**
     * Last page number requested; fetches count from 1, so 0 means nothing has been requested yet.
     */
    private int page = 0;
    private int pagesize = 25;
    private PingLunAdapter adapter;
    private String vid;
    private String type, hxid;
    private View header;
    private ListView listview;
    private ProgressDialog pdlog;
    private ImageView header_img;

    private TextView edtcomentTextView;
    private EditText pinglunedt;
    private ImageView reply;
    private TextView foottitle;
    private View footview;

    private String guanggaotype;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pinglun_activity);
        pulltorefresh = (PullToRefreshListView) findViewById(R.id.mylist);
        vid = getIntent().getStringExtra("vid");
        type = getIntent().getStringExtra("type");
        header = LayoutInflater.from(this).inflate(R.layout.pinglun_header, null);
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
            }
        });
        listview = pulltorefresh.getRefreshableView();
        header_img = (ImageView) header.findViewById(R.id.headimg);
        data = new ArrayList<PingLun>();
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, Utils.dirname);
        cacheParams.setMemCacheSizePercent(0.125f);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The fetcher's target size is half the longer screen side; for example, a 1080 by 1920
        // display gives 1920 / 2 = 960.
        int longest = (dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels) / 2;
        ImageFetcher imageFetcher = new ImageFetcher(PingLunActivity.this, longest);
        imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        imageFetcher.setImageFadeIn(false);
        adapter = new PingLunAdapter(data, this, imageFetcher);
        footview = LayoutInflater.from(this).inflate(R.layout.footer, null);
        foottitle = (TextView) footview.findViewById(R.id.load_more_tv);
        foottitle.setText("正在加载更多");
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        listview.addFooterView(footview);
        listview.setAdapter(adapter);

        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // True when the last row, footer included, is on screen; onScroll fires
                // repeatedly, and the isloading check in loadpinglun keeps these calls from
                // stacking requests.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!loadovered) {
                        // Any tag other than "1" appends the next page instead of reloading.
                        loadpinglun("25");
                    }
                }
            }
        });
        findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title_tv)).setText("评论");
        pulltorefresh.setOnRefreshListener(this);
        pinglunedt = (EditText) findViewById(R.id.pingluncontent);
        pinglunedt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the editor without a logged-in uid opens the login screen with
                    // request code 1.
                    if ("".equals(To8toApplication.uid)) {
                        Intent intent = new Intent(PingLunActivity.this, To8toLoginActivity.class);
                        startActivityForResult(intent, 1);
                        edtcomentTextView.setVisibility(View.GONE);
                    }
                } else {
                    // On focus loss the real editor is hidden and the mock reply text shown again.
                    pinglunedt.setVisibility(View.GONE);
                    edtcomentTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        hxid = getIntent().getStringExtra("hxid");
        pdlog = new ProgressDialog(this);
        pdlog.setTitle("正在提交...");
        edtcomentTextView = (TextView) findViewById(R.id.mock_reply_edit);
        findViewById(R.id.comment_reply).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Swaps the mock text for the real editor, forces focus onto it and opens the soft
                // keyboard; returning false lets the touch continue to normal handling.
                edtcomentTextView.setVisibility(View.GONE);
                pinglunedt.setVisibility(View.VISIBLE);
                pinglunedt.requestFocusFromTouch();
                pinglunedt.setFocusable(true);
                pinglunedt.findFocus();
                pinglunedt.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) pinglunedt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(pinglunedt, 0);
                return false;
            }
        });
        reply = (ImageView) findViewById(R.id.reply);
        reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (To8toApplication.uid.equals("")) {
                    Intent intent = new Intent(PingLunActivity.this, To8toLoginActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    // Content shorter than two characters is rejected before any request is sent.
                    if (pinglunedt.getText().toString().length() < 2) {
                        Toast.makeText(PingLunActivity.this, "请再多输入一些内容", 2000).show();
                    } else {
                        addpinglun();
                    }
                }

            }
        });
        // Puts the list in its refreshing state; onRefreshComplete in the tag "1" callbacks ends
        // it.
        pulltorefresh.setRefreshing(false);
        loadpinglun("1");
        header_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if ("1".equals(guanggaotype)) {
                }
            }
        });
    }

    /**
     * Requests one page of comments and, on reply, either replaces the list (tag "1") or appends
     * to it; the tag is also passed to dorequest.
     */
    public void loadpinglun(final String tag) {
        // Saved before the reset below so that a failed refresh can put the page number back.
        final int lastpage = page;
        // The reset runs even when a fetch is pending and nothing new starts; callers that need
        // the reload clear isloading first.
        if (tag.equals("1")) {
            page = 0;
        }
        if (!isloading) {
            isloading = true;
            // The captured number lets the callbacks tell whether they still belong to the latest
            // fetch.
            final int no = ++loadno;
            // Incremented before the request, so a refresh asks for page 1 and an append asks for
            // the page after the last one loaded.
            page++;
            To8toParameters params = new To8toParameters();
            params.addParam("url", Confing.getpinglun);
            params.addParam("requestype", "get");
            params.addParam("vid", vid);
            params.addParam("type", type);
            params.addParam("page_no", page + "");
            // Type "26" also sends the cid from the launching intent.
            if ("26".equals(type)) {
                params.addParam("cid", getIntent().getStringExtra("cid"));
            }
            params.addParam("per_page", pagesize + "");
            new To8toRequestInterfaceImp().dorequest(params, new To8toResponseListener() {

                @Override
                public void onException(final Exception e, final String tag) {
                    // A newer fetch has started since this one, so this reply is dropped and its
                    // page bookkeeping left to the newer one.
                    if (no != loadno) {
                        return;
                    }
                    isloading = false;
                    // Undoes the increment made before the request; for a refresh from page 3,
                    // page went 3 to 0 to 1 and drops to 0 here, then the line below restores 3.
                    if (page != 0) {
                        page--;
                    }
                    if (Integer.parseInt(tag) == 1) {
                        page = lastpage;
                        pulltorefresh.onRefreshComplete();
                        adapter.notifyDataSetChanged();

                    }
                }

                @Override
                public void onComplete(final JSONObject json, final String tag) {
                    if (no != loadno) {
                        return;
                    }
                    isloading = false;
                    // A refresh reply restarts the count at page 1 and replaces the old rows
                    // instead of appending to them.
                    if (Integer.parseInt(tag) == 1) {
                        page = 1;
                        pulltorefresh.onRefreshComplete();
                        data.clear();
                    }
                    List<PingLun> pingluns = JsonParserUtils.getInstance().ParsePinglun(json);
                    data.addAll(pingluns);
                    adapter.notifyDataSetChanged();
                    // A short page marks the end; for 40 comments, page 1 returns 25 and page 2
                    // returns 15, so paging stops after page 2.
                    if (pingluns.size() < pagesize) {
                        loadovered = true;
                        foottitle.setText("没有更多了");

                    }
                }
            }, this, tag);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == 2) {

            if (data != null) {
                data.getBooleanExtra("isok", false);

            }
        }
    }

    /**
     * Posts the editor text as a new comment and, once the server accepts it, reloads the first
     * page.
     */
    public void addpinglun() {
        To8toParameters params = new To8toParameters();
        params.addParam("url", "http://www.app-host.example/mobileapp/xnjz/index.php?controller=comment&action=add");
        params.addParam("requestype", "post");
        // Without a vid the comment is attached through cid set from hxid instead.
        if (vid == null || vid.equals("")) {
            params.addParam("cid", hxid);
        } else {
            params.addParam("vid", vid);
        }
        Log.i("osme", "vid" + vid + " cid: " + hxid + " type:" + type + "  " + To8toApplication.uid);
        params.addParam("type", type);
        params.addParam("uid", To8toApplication.uid);
        params.addParam("content", pinglunedt.getText().toString());
        pdlog.show();
        new To8toRequestInterfaceImp().dorequest(params, new To8toResponseListener() {

            @Override
            public void onException(final Exception e, final String tag) {
                Log.i("osme", e.getMessage() + "");
                pdlog.dismiss();
                Toast.makeText(PingLunActivity.this, "提交失败!", 2000).show();
            }

            @Override
            public void onComplete(final JSONObject json, final String tag) {
                pdlog.dismiss();
                try {
                    // Only status -1 counts as failure; if status cannot be read, the
                    // JSONException is printed and the code falls through to the success path.
                    if (json.getInt("status") == -1) {
                        Toast.makeText(PingLunActivity.this, "提交失败!", 2000).show();
                        return;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Toast.makeText(PingLunActivity.this, "提交成功!", 2000).show();
                // Clearing isloading lets the reload start even while a scroll fetch is pending;
                // that older reply is then dropped by the loadno check.
                page = 0;
                isloading = false;
                loadovered = false;
                loadpinglun("1");
                pinglunedt.setText("");
            }
        }, this, "3");
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so that Umeng analytics can track this screen's
        // sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh(final PullToRefreshBase refreshView) {
        // Clearing both flags lets the reload start even during a pending fetch or after paging
        // has stopped, and the footer text goes back to its loading message.
        isloading = false;
        loadovered = false;
        foottitle.setText("正在加载更多");
        loadpinglun("1");
    }


}
