/*
 * Lets the user edit the photo set of a listing being updated, in a grid over the static
 * EgistrationhouseUpdateActivity.imageList that this activity and its adapter both change in
 * place. The grid shows one tile per path and a final add tile. Tapping that tile, or the button
 * wired to addPic, opens SelectPicActivity once fewer than five photos are present.
 * onActivityResult then appends the returned path and refreshes the grid. "http:" paths load
 * through AsyncImageLruCacheLoader, while local paths get a 100x100 thumbnail built on a worker
 * thread. Deleting removes the path, an existing local file and the thumbnail.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageThumbnailUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 合作房源图片更新Activity。
 */
public class EgistrationhouseImageUpdateActivity extends Activity {

    private static final String TAG = "[CooperationImageUploadActivity]-->";

    /** 选择照片。 */
    public static final int TO_SELECT_PHOTO = 1;

    /** 图片GridView。 */
    private GridView imageUploadGv;

    /** 此Activity的实例。 */
    public static EgistrationhouseImageUpdateActivity instance;

    /** 房源图片ListAdapter。 */
    private UploadImageListAdapter adapter;

    /** 图片路径。 */
    private String picPath = null;

    /** handler对象。 */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置内容视图。
        setContentView(R.layout.yf_cooperation_image_upload_activity);
        // Registers with the application's activity list; the finish() override removes it again.
        MainApplication.getInstance().addActivity(this);

        initData();

        initView();

        setListener();
    }

    /**
     * 初始化数据。
     */
    private void initData() {
        instance = this;
    }

    /**
     * 初始化控件。
     */
    private void initView() {
        imageUploadGv = (GridView) findViewById(R.id.yf_image_upload_gv);
        // The adapter holds the static list itself, so appends and deletions made here are visible
        // through EgistrationhouseUpdateActivity.imageList.
        adapter = new UploadImageListAdapter(this, EgistrationhouseUpdateActivity.imageList, handler);
        imageUploadGv.setAdapter(adapter);
    }

    /**
     * 设置监听器。
     */
    private void setListener() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 添加图片: the layout's button does what the grid's add tile does.
     */
    public void addPic(View view) {
        // uploadImg is set only after getView has drawn the add tile. The click then runs the same
        // five-image check as a tap on the tile.
        adapter.uploadImg.performClick();
    }

    /**
     * 确定上传动作。
     * 
     * @param view
     *            View
     */
    public void confirmUpload(View view) {
        // The paths already live in the shared list, so confirming only closes the screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.gc();

        // Only a RESULT_OK reply to TO_SELECT_PHOTO appends a path; a cancelled pick changes
        // nothing.
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (requestCode) {
            case TO_SELECT_PHOTO:
                // The picked path comes back in the "photo_path" extra of the result Intent.
                picPath = data.getStringExtra("photo_path");
                Log.i(TAG, "最终选择的图片=" + picPath);
                // 刷新界面。
                EgistrationhouseUpdateActivity.imageList.add(picPath);
                // getCount grows by one, for example from 3 to 4, and the add tile moves to the
                // new last position.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查目录是否存在，不存在则创建。
     * 
     * @param cachePath
     *            缓存图片路径
     */
    private void checkDirs(String cachePath) {
        File file = new File(cachePath);

        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only while it still points here, so an older instance being
        // destroyed cannot null out a newer one.
        if (instance == this) {
            instance = null;
        }
        // Stops the loader's pending work; the null check covers an adapter that was never built.
        if (adapter != null) {
            adapter.cancelTask();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Unregisters from MainApplication on every finish path, including confirmUpload and
        // backMode.
        MainApplication.getInstance().removeActivity(this);

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // 查询activity是否正在运行
        backMode();
    }

    /**
     * 返回回调。
     * 
     * @param view
     */
    public void back(View view) {
        backMode();
    }

    /**
     * 公共回调方法。
     */
    private void backMode() {
        Intent intent = new Intent(this, MainActivity.class);
        // When MainActivity is reported running, finishing returns to it. Otherwise MainActivity
        // is started first, so there is a screen to come back to.
        if (CommonUtils.isActivityRunning(EgistrationhouseImageUpdateActivity.this,
                "cn.gardalio.yofangmobile.activity.MainActivity")) {
            finish();
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * 房源图片ListAdapter。
     */
    private class UploadImageListAdapter extends BaseAdapter {

        /** 上下文。 */
        private Context context;

        /** 图片list。 */
        private List<String> imageList;

        /** 上传图片。 */
        private ImageView uploadImg;

        /** 缓存图片加载器。 */
        private AsyncImageLruCacheLoader loader;

        /** 默认头像图片。 */
        private Bitmap defaultHeadPic;

        /**
         * Makes sure the "/cooperationpic" cache folder exists, then gives it and the Handler to
         * the loader. It also decodes the placeholder once for reuse by every remote tile.
         */
        public UploadImageListAdapter(Context context, List<String> imageList, Handler handler) {
            this.context = context;
            this.imageList = imageList;

            String cacheHeadPicPath = CommonUtils.getCachePicPath(context) + "/cooperationpic";

            checkDirs(cacheHeadPicPath);

            loader = AsyncImageLruCacheLoader.getInstance();
            loader.setHandlerAndCachePath(handler, cacheHeadPicPath);

            defaultHeadPic = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_list_img,
                    4, true, 0);
        }

        @Override
        public int getCount() {
            // Adds one cell for the trailing add tile. For example, 2 paths give 3 cells, and
            // position 2 is the add tile.
            return imageList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Valid only for image positions; the add tile's position equals imageList.size() and
            // has no item.
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 marks the last cell as the add tile and type 1 marks an image; getView
            // branches on it.
            return position == getCount() - 1 ? 0 : 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            if (getItemViewType(position) == 0) {
                // A fresh view is inflated on every call instead of using convertView, so no
                // listener or bitmap from another cell carries over.
                view = View.inflate(context, R.layout.yf_cooperation_upload_image, null);

                // Kept so that addPic can trigger this tile from the activity.
                uploadImg = (ImageView) view.findViewById(R.id.yf_image_upload_img);
                uploadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Caps the set at five: with 5 paths a toast is shown, with 4 the picker
                        // opens.
                        if (imageList.size() >= 5) {
                            PromptManager.showToast(EgistrationhouseImageUpdateActivity.this, "最多可上传5张图片!");
                        } else {
                            Intent intent = new Intent(EgistrationhouseImageUpdateActivity.this,
                                    SelectPicActivity.class);
                            startActivityForResult(intent, TO_SELECT_PHOTO);
                        }
                    }
                });
            } else {
                final String imageWay = (String) getItem(position);

                view = View.inflate(context, R.layout.yf_cooperation_imagelist_item, null);

                final ImageView imageDisplayIv = (ImageView) view.findViewById(R.id.yf_image_display_iv);
                Button imageDeleteBtn = (Button) view.findViewById(R.id.yf_image_delete_btn);
                // Receives the decoded thumbnail so that the delete listener can recycle it. A
                // final list lets both anonymous classes share it.
                final List<Bitmap> bmTemp = new ArrayList<Bitmap>();
                // "http:" paths go through the cached loader, and the URL travels in the view's
                // tag because loadBitmap receives only the view and the placeholder.
                if (StringUtils.isNotEmpty(imageWay) && imageWay.startsWith("http:")) {
                    imageDisplayIv.setTag(imageWay);
                    loader.loadBitmap(imageDisplayIv, defaultHeadPic);
                } else {
                    // The placeholder shows at once while the thumbnail is decoded on a worker
                    // thread. The bitmap is posted back with runOnUiThread because views may only
                    // be touched on the UI thread.
                    imageDisplayIv.setImageResource(R.drawable.yf_default_list_img);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bm = ImageThumbnailUtil.getImageThumbnail(imageWay, 100, 100);
                            bmTemp.add(bm);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageDisplayIv.setImageBitmap(bm);
                                }
                            });
                        }
                    }).start();
                }
                // 设置按钮监听器。
                imageDeleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the first entry equal to this path, so getCount drops by one.
                        imageList.remove(imageWay);

                        if (StringUtils.isNotEmpty(imageWay) && imageWay.startsWith("http:")) {
                            // For remote images, the entry at this cell's position is also removed
                            // from imageBeanList.
                            EgistrationhouseUpdateActivity.imageBeanList.remove(position);
                        }

                        File file = new File(imageWay);

                        // The file is deleted only when something exists at the path.
                        if (file.exists()) {
                            file.delete();
                        }
                        if (bmTemp != null && bmTemp.size() > 0) {
                            if (!(bmTemp.get(0) == null || bmTemp.get(0).isRecycled())) {
                                // Detaching the bitmap before recycling keeps the view from
                                // drawing a recycled bitmap.
                                imageDisplayIv.setImageBitmap(null);
                                bmTemp.get(0).recycle();
                            }
                            bmTemp.clear();
                        }
                        System.gc();
                        UploadImageListAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            return view;
        }

        /**
         * 取消任务。
         */
        public void cancelTask() {
            // Forwards to the loader so that its pending loads stop when the activity is
            // destroyed.
            loader.cancelTask();
        }
    }
}
