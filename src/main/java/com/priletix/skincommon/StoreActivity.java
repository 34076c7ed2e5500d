/*
 * Shows a three-column grid of store themes, fetched page by page from StoreClient. Any theme
 * whose package is already enabled on the device is left out. Tapping a card or its picture opens
 * the app's download through Utilities and logs a click event to Umeng and Firebase. The adapter's
 * load-more hook and the empty view's retry tap both call requestThemeData, which takes its offset
 * from mCurrentPage. Only the latest request subscription is kept, and it is disposed when a newer
 * one starts or the activity is destroyed.
 */
package com.priletix.skincommon;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.renrafen.launcher.lib.store.StoreEmptyView;
import com.renrafen.launcher.lib.store.StoreItemImageView;
import com.renrafen.launcher.lib.store.model.StoreResult;
import com.renrafen.launcher.lib.store.model.entity.StoreItem;
import com.renrafen.launcher.lib.store.network.StoreClient;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.priletix.skincommon.ana.FirebaseTool;
import com.priletix.skincommon.ana.UmengEventTool;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StoreActivity extends AppCompatActivity {

    /**
     * Page size. The request offset is mCurrentPage times 12, so page 2 asks for 12 items starting
     * at item 24.
     */
    private static final int ONE_PAGE_NUM = 12;

    RecyclerView mRecyclerView;
    private ThemeAdapter mAdapter;
    private StoreEmptyView mEmptyView;
    private Context context;
    /**
     * Counts the pages that returned any items, and sets the offset of the next request.
     */
    private int mCurrentPage;

    /**
     * The subscription of the most recent theme request.
     */
    private Disposable mStoreDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_store);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String title = getString(R.string.store_title);
            actionBar.setTitle(title);
        }

        setupView();
    }

    private void setupView() {
        mRecyclerView = findViewById(R.id.rv_skin_theme_store);
        mRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mAdapter = new ThemeAdapter();

        mEmptyView = new StoreEmptyView(context);
        mEmptyView.setOnclickListenerOnEmptyState(new View.OnClickListener() {
            // A tap on the empty view retries: it switches to the loading state and requests the
            // page at mCurrentPage, which is 0 if nothing has loaded yet.
            @Override
            public void onClick(View view) {
                // 101: loading state
                mEmptyView.setState(StoreEmptyView.STATE_LOADING);
                requestThemeData();
            }
        });

        mAdapter.setEmptyView(mEmptyView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                clickItem(position);
            }
        });

        // Taps on the picture arrive here rather than at the item listener, because convert
        // registers the picture as a clickable child.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.img_store_theme_item_pic) {
                    clickItem(position);
                }
            }
        });

        // Called by the adapter when the list is scrolled near its end; it fetches the next page.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestThemeData();
            }
        }, mRecyclerView);

        mRecyclerView.setAdapter(mAdapter);
        requestThemeData();
    }

    private class ThemeAdapter extends BaseQuickAdapter<StoreItem, BaseViewHolder> {

        public ThemeAdapter() {
            super(R.layout.item_store_theme);
        }

        @Override
        protected void convert(BaseViewHolder holder, StoreItem item) {
            holder.setText(R.id.text_store_theme_item_title, item.name);

            // 设置主图片和gif图
            StoreItemImageView iv = holder.getView(R.id.img_store_theme_item_pic);
            holder.setImageResource(R.id.img_store_theme_item_download, R.drawable.ic_gp);
            holder.addOnClickListener(iv.getId());
            iv.loadImg(item.imgUrl, item.gifUrl);
        }
    }

    private void clickItem(int position) {
        // Ignores positions outside the adapter's current item count.
        if (position >= 0 && position < mAdapter.getItemCount()) {
            StoreItem clickItem = mAdapter.getItem(position);
            if (clickItem != null) {
                Utilities.downloadAppByPackageName(context, clickItem.pkgName, "skin_store");

                final String eventName = "click_theme_item";
                Map<String, String> map = new HashMap<>();
                map.put("pkg", clickItem.pkgName);
                map.put("position", String.valueOf(position));
                UmengEventTool.sendEvent(context, eventName, map);
                FirebaseTool.getInstance(context).sendEvent(context, eventName, map);
            }
        }
    }

    private void requestThemeData() {
        // The locale string, such as "en_US", is sent with the offset and the page size of 12.
        StoreClient.getLauncherStoreRetrofitInstance()
                .requestStoreThemesByPageIndex(Locale.getDefault().toString(),
                        mCurrentPage * ONE_PAGE_NUM, ONE_PAGE_NUM)
                .subscribeOn(Schedulers.io()) // 在IO线程订阅
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程观察收到结果
                .subscribe(new Observer<StoreResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposes a still-running earlier request, so a slower older response
                        // cannot add items after a newer request has started.
                        if (mStoreDisposable != null && !mStoreDisposable.isDisposed()) {
                            mStoreDisposable.dispose();
                        }
                        mStoreDisposable = d;
                    }

                    @Override
                    public void onNext(StoreResult result) {
                        List<StoreItem> list = StoreItem.convertFromResult(result);
                        // Emptiness is checked before installed themes are removed, so a page
                        // whose themes are all installed still advances the page and adds nothing.
                        // For example, if page 0 returns 12 items and 3 are installed, 9 are
                        // shown, mCurrentPage becomes 1, and the next offset is 12.
                        if (list != null && !list.isEmpty()) {
                            Iterator<StoreItem> it = list.iterator();
                            while (it.hasNext()) {
                                StoreItem item = it.next();
                                boolean isItemInstalled = Utilities.isAppEnabled(context,
                                        item.pkgName);
                                if (isItemInstalled) {
                                    it.remove();
                                }
                            }

                            // Page 0 replaces the adapter's data, and later pages are appended to
                            // it.
                            if (mCurrentPage == 0) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            mAdapter.loadMoreComplete();
                            mCurrentPage++;
                        } else {
                            // An empty or null page ends paging, so the adapter stops asking for
                            // more.
                            mAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.request_failed, Toast
                                .LENGTH_SHORT).show();
                        // Marks this load-more attempt as failed. The empty view switches to the
                        // failed state only if nothing has loaded yet.
                        mAdapter.loadMoreFail();

                        checkIfEmpty();
                    }

                    @Override
                    public void onComplete() {
                        // If the stream completes with no data at all, for example because the
                        // first page was empty, the failed state is shown.
                        checkIfEmpty();
                    }
                });
    }

    private void checkIfEmpty() {
        if (mAdapter.getData().isEmpty()) {
            View emptyView = mAdapter.getEmptyView();
            if (emptyView != null) {
                // 102: data failed state
                mEmptyView.setState(StoreEmptyView.STATE_FAILED);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Sets the user property "main_installed" to true when LauncherConfig reports a non-empty
        // installed launcher, and to false otherwise. It is refreshed on every resume.
        FirebaseTool.getInstance(this).setUserProperty("main_installed", String.valueOf(isHadLauncher()));
    }

    private boolean isHadLauncher() {
        return !TextUtils.isEmpty(LauncherConfig.getInstance().getInstallLauncher(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a request still in flight, so its result is not delivered after the activity is
        // gone.
        if (mStoreDisposable != null && !mStoreDisposable.isDisposed()) {
            mStoreDisposable.dispose();
        }
    }
}
