/*
 * Shows the photos of a listing being edited as a list backed by the static
 * EgistrationhouseUpdateActivity.imageList, which this activity and its adapter both change in
 * place. addPic opens SelectPicActivity directly, and onActivityResult appends the returned path
 * and refreshes the list. Rows for "http:" paths load through AsyncImageLruCacheLoader, while
 * local paths get a 100x100 thumbnail built on a worker thread. Each row's delete button removes
 * its path, deletes an existing local file and recycles the thumbnail. Tapping a row shows its
 * path in a toast.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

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
 * 合作房源图片的更新
 */
public class EgistrationhouseImageUpdate1Activity extends Activity {
    private static final String TAG = "[CooperationImageUploadActivity]-->";
    
    /** 选择照片。 */
    public static final int TO_SELECT_PHOTO = 1;

    /** 图片ListView。 */
    private ListView imageUploadListLv;

    /** 此Activity的实例。 */
    public static EgistrationhouseImageUpdate1Activity instance;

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
        imageUploadListLv = (ListView) findViewById(R.id.yf_image_upload_list_lv);
        // The adapter holds the static list itself, so additions and deletions here change
        // EgistrationhouseUpdateActivity.imageList directly.
        adapter = new UploadImageListAdapter(this, EgistrationhouseUpdateActivity.imageList, handler);
        imageUploadListLv.setAdapter(adapter);
    }

    /**
     * 设置监听器。
     */
    private void setListener() {
        imageUploadListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position equals the list index, because getCount is exactly the list
                // size with no extra cell.
                PromptManager.showToastTest(EgistrationhouseImageUpdate1Activity.this, "图片路径:"+EgistrationhouseUpdateActivity.imageList.get(position));
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 添加图片。
     */
    public void addPic(View view) {
        // No count check runs here, so the picker opens whatever the list size.
        Intent intent = new Intent(this, SelectPicActivity.class);
        startActivityForResult(intent, TO_SELECT_PHOTO);
    }
    
    /**
     * 确定上传动作。
     */
    public void confirmUpload(View view) {
        // The paths already live in the shared list, so confirming only closes the screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.gc();
        
        // Only a RESULT_OK reply to TO_SELECT_PHOTO appends a path; any other result leaves the
        // list unchanged.
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (requestCode) {
            case TO_SELECT_PHOTO:
                // The picked path comes back in the "photo_path" extra of the result Intent.
                picPath = data.getStringExtra("photo_path");
                Log.i(TAG, "最终选择的图片=" + picPath);
                // 刷新界面。
                EgistrationhouseUpdateActivity.imageList.add(picPath);
                // One more path makes getCount one larger, so the new row appears at the end of
                // the list.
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
     * @param cachePath 缓存图片路径
     */
    private void checkDirs(String cachePath) {
        File file = new File(cachePath);

        if (!file.exists()) {
            // mkdirs also creates any missing parent folders of the cache path.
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
        if (adapter != null) {
            // Stops the loader's pending work; the null check covers an adapter that was never
            // built.
            adapter.cancelTask();
        }
        super.onDestroy();
    }
    
    @Override
    public void finish() {
        // Unregisters from MainApplication whenever this screen finishes, including through
        // confirmUpload.
        MainApplication.getInstance().removeActivity(this);
        
        super.finish();
    }
    
    /**
     * 房源图片ListAdapter。
     */
    private class UploadImageListAdapter extends BaseAdapter {

        /** 上下文。 */
        private Context context;

        /** 图片list。 */
        private List<String> imageList;

        /** 缓存图片加载器。 */
        private AsyncImageLruCacheLoader loader;

        /** 默认头像图片。 */
        private Bitmap defaultHeadPic;

        public UploadImageListAdapter(Context context, List<String> imageList, Handler handler) {
            this.context = context;
            this.imageList = imageList;

            // Makes sure the "/cooperationpic" folder under getCachePicPath exists, then gives it
            // and the activity's Handler to the loader. It also decodes the placeholder once for
            // every remote row.
            String cacheHeadPicPath = CommonUtils.getCachePicPath(context) + "/cooperationpic";

            checkDirs(cacheHeadPicPath);

            loader = AsyncImageLruCacheLoader.getInstance();
            loader.setHandlerAndCachePath(handler, cacheHeadPicPath);

            defaultHeadPic = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_list_img,
                    4, true, 0);
        }

        @Override
        public int getCount() {
            // One row per path, with no add row, so 3 paths give positions 0 to 2.
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String imageWay = (String) getItem(position);
            
            // Reuses a recycled row when the ListView passes one, which is why every field of the
            // row is set again below.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.yf_cooperation_imagelist_item, null);
            }
            
            final ImageView imageDisplayIv = (ImageView) convertView.findViewById(R.id.yf_image_display_iv);
            Button imageDeleteBtn = (Button) convertView.findViewById(R.id.yf_image_delete_btn);
            // Receives the thumbnail from the worker thread so that the delete listener can
            // recycle it later.
            final List<Bitmap> bmTemp = new ArrayList<Bitmap>();
            // Paths starting with "http:" go through the cached loader, and the URL travels in the
            // view's tag.
            if(StringUtils.isNotEmpty(imageWay) && imageWay.startsWith("http:")){
                imageDisplayIv.setTag(imageWay);
                loader.loadBitmap(imageDisplayIv, defaultHeadPic);
            }else{
                imageDisplayIv.setImageResource(R.drawable.yf_default_list_img);
                // Tagging with the path lets the UI callback check that the row still shows this
                // item. If the row is reused before decoding ends, its tag changes and the old
                // thumbnail is not applied.
                imageDisplayIv.setTag(imageWay);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bm = ImageThumbnailUtil.getImageThumbnail(imageWay, 100, 100);
                         bmTemp.add(bm);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // == compares references. The tag is this same String object, so
                                // the check passes only while the row is still bound to this call.
                                if (imageDisplayIv.getTag() == imageWay) {
                                    imageDisplayIv.setImageBitmap(bm);
                                }
                            } 
                        });
                    }
                }).start();                   
            }
            // 设置按钮监听器。
            imageDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first entry equal to this path, so the list shrinks by one.
                    imageList.remove(imageWay);
                    
                     if(StringUtils.isNotEmpty(imageWay) && imageWay.startsWith("http:")){
                        // For remote images, the entry at this row's position is also removed from
                        // imageBeanList.
                        EgistrationhouseUpdateActivity.imageBeanList.remove(position); 
                    }
                    
                    File file = new File(imageWay);
                    
                    // The file is deleted only when something exists at the path.
                    if (file.exists()) {
                        file.delete();
                    }
                    if(bmTemp != null && bmTemp.size() > 0){
                        if(!(bmTemp.get(0) == null || bmTemp.get(0).isRecycled())){
                            // Detaching the bitmap before recycling keeps the view from drawing a
                            // recycled bitmap.
                            imageDisplayIv.setImageBitmap(null);
                            bmTemp.get(0).recycle();
                        }
                      bmTemp.clear();  
                    }
                    System.gc();
                    UploadImageListAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * 取消任务。
         */
        public void cancelTask() {
            // Forwards to the loader so that its pending loads stop on destroy.
            loader.cancelTask();
        }
    }
}
