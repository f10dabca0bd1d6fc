/*
 * Lets the user build the photo set for a cooperation listing in a grid. The adapter shows one
 * tile per path in the static EgistrationhouseActivity.imageList, plus a final add tile. Both this
 * activity and the adapter edit that shared list in place. Tapping the add tile, or the button
 * wired to addPic, opens SelectPicActivity, and onActivityResult appends the returned path and
 * refreshes the grid. Paths starting with "http:" load through AsyncImageLruCacheLoader, while
 * local paths get a 100x100 thumbnail decoded on a worker thread. Deleting a tile removes its
 * path, deletes an existing local file and frees its thumbnail.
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
 * 合作房源-图片上传Activity。
 */
public class EgistrationhouseImageActivity extends Activity {

    private static final String TAG = "[EgistrationhouseImageActivity]-->";

    /** 选择照片。 */
    public static final int TO_SELECT_PHOTO = 1;

    /** 图片GridView。 */
    private GridView imageUploadGv;

    /** 此Activity的实例。 */
    public static EgistrationhouseImageActivity instance;

    /** 房源图片ListAdapter。 */
    private UploadImageListAdapter adapter;

    /** 图片路径。 */
    private String picPath = null;

    /** 图片List。 */
    private List<String> imageList;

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
        // Only the reference is assigned, so this field and EgistrationhouseActivity.imageList are
        // the same list object.
        imageList = EgistrationhouseActivity.imageList;
    }

    /**
     * 初始化控件。
     */
    private void initView() {
        imageUploadGv = (GridView) findViewById(R.id.yf_image_upload_gv);
        // The adapter holds that same static list, so appends in onActivityResult and removals in
        // the delete listener both change what the grid counts.
        adapter = new UploadImageListAdapter(this, EgistrationhouseActivity.imageList, handler);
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
        // uploadImg is assigned only when getView draws the add tile, so this needs the grid to
        // have rendered it. The click then applies the same five-image check as a tap on the tile.
        adapter.uploadImg.performClick();
    }

    /**
     * 确定上传动作。
     * 
     * @param view
     *            View
     */
    public void confirmUpload(View view) {
        // The chosen paths already sit in the shared list, so confirming only closes the screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.gc();

        // Only a RESULT_OK reply to TO_SELECT_PHOTO changes anything; a cancelled pick leaves the
        // list as it was.
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (requestCode) {
            case TO_SELECT_PHOTO:
                // The picked path comes back in the "photo_path" extra of the result Intent.
                picPath = data.getStringExtra("photo_path");
                Log.i(TAG, "最终选择的图片=" + picPath);
                // 刷新界面。
                EgistrationhouseActivity.imageList.add(picPath);
                // One more path raises getCount by one, for example from 4 to 5, and moves the add
                // tile to the new last position.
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
            // mkdirs also creates any missing parent folders, so the cache folder can sit several
            // levels below getCachePicPath.
            file.mkdirs();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the loader's pending work before teardown. The null check covers an adapter that
        // was never built.
        if (adapter != null) {
            adapter.cancelTask();
        }
        // Clears the static handle only while it still points here, so an older instance being
        // destroyed cannot null out a newer one.
        if (instance == this) {
            instance = null;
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
        // If isActivityRunning reports MainActivity as running, finishing goes back to it.
        // Otherwise MainActivity is started first, so there is a screen to return to.
        if (CommonUtils.isActivityRunning(EgistrationhouseImageActivity.this,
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
         * Makes sure the "/cooperationpic" folder under getCachePicPath exists before handing it,
         * with the activity's Handler, to the loader. It also decodes the placeholder bitmap once,
         * for reuse by every remote tile.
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
            // One more than the path count, for the trailing add tile. For example, 3 paths give 4
            // cells: positions 0 to 2 are images and 3 is the add tile.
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
            // branches on this value.
            return position == getCount() - 1 ? 0 : 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;

            if (getItemViewType(position) == 0) {
                // Each call inflates a fresh view instead of using convertView, so no listener or
                // bitmap from another cell carries over.
                view = View.inflate(context, R.layout.yf_cooperation_upload_image, null);

                // Keeps the add tile's view so that addPic can click it from the activity.
                uploadImg = (ImageView) view.findViewById(R.id.yf_image_upload_img);
                uploadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Caps the set at five: with 5 paths a toast is shown, with 4 the picker
                        // opens.
                        if (imageList.size() >= 5) {
                            PromptManager.showToast(EgistrationhouseImageActivity.this, "最多可上传5张图片!");
                        } else {
                            Intent intent = new Intent(EgistrationhouseImageActivity.this, SelectPicActivity.class);
                            startActivityForResult(intent, TO_SELECT_PHOTO);
                        }
                    }
                });
            } else {
                final String imageWay = (String) getItem(position);

                view = View.inflate(context, R.layout.yf_cooperation_imagelist_item, null);

                final ImageView imageDisplayIv = (ImageView) view.findViewById(R.id.yf_image_display_iv);
                Button imageDeleteBtn = (Button) view.findViewById(R.id.yf_image_delete_btn);
                Button updateBtn = (Button) view.findViewById(R.id.yf_photo_update_btn);
                // Receives the thumbnail once the worker decodes it, so the delete listener can
                // recycle it. A final list lets both anonymous classes share it.
                final List<Bitmap> bmTemp = new ArrayList<Bitmap>();
                // Paths starting with "http:" go through the cached loader. The URL travels in the
                // view's tag, because loadBitmap is given only the view and the placeholder.
                if (StringUtils.isNotEmpty(imageWay) && imageWay.startsWith("http:")) {
                    imageDisplayIv.setTag(imageWay);
                    loader.loadBitmap(imageDisplayIv, defaultHeadPic);
                } else {
                    // The placeholder shows at once while the thumbnail is decoded off the UI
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
                updateBtn.setOnClickListener(new View.OnClickListener() {
                    private String image;

                    @Override
                    public void onClick(View v) {
                    }
                });
                // 设置按钮监听器。
                imageDeleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the first entry equal to this path, so getCount drops by one.
                        imageList.remove(imageWay);

                        if (StringUtils.isNotEmpty(imageWay) && imageWay.startsWith("http:")) {
                            // For remote images, the entry at this cell's position is also removed
                            // from imageBeanList.
                            EgistrationhouseActivity.imageBeanList.remove(position);
                        }

                        // The file is deleted only when something exists at the path.
                        File file = new File(imageWay);

                        if (file.exists()) {
                            file.delete();
                        }
                        if (bmTemp != null && bmTemp.size() > 0) {
                            if (bmTemp.get(0) != null && !bmTemp.get(0).isRecycled()) {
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
