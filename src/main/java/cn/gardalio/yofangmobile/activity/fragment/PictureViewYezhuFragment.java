/*
 * Shows a swipeable gallery of large photos inside ShowYezhuphotoActivity, loading the list with a
 * BigPhotoLoader and toggling zoom on double tap. onViewCreated binds the gallery, builds a
 * GalleryAdapter from the activity's handler and flag, wires the selection and gesture listeners,
 * and starts loader 0. onLoadFinished then hands the list to the adapter and reports its size to
 * the activity. On each selection the activity's title and 1-based index are updated. Depending on
 * the flag, the position is also matched against image counts from
 * ProjectGuesthousesDetailActivity or OwnerhouseDetailActivity to switch the bottom tag. State is
 * shared through the static instance fields of these activities and of this fragment.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.OwnerhouseDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectGuesthousesDetailActivity;
import cn.gardalio.yofangmobile.activity.ShowYezhuphotoActivity;
import cn.gardalio.yofangmobile.adapter.GalleryAdapter;
import cn.gardalio.yofangmobile.task.BigPhotoLoader;
import cn.gardalio.yofangmobile.widget.MyImageView;
import cn.gardalio.yofangmobile.widget.PicYezhuGallery;

import java.util.List;
import java.util.Map;

/**
 * The selection handler treats gallery positions as consecutive segments whose lengths are the
 * detail activity's image, room-image and outdoor-image counts, in that order.
 */
public class PictureViewYezhuFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<Map<String, String>>> {
	private PicYezhuGallery gallery;
	private GalleryAdapter mAdapter;
	/**
	 * Static handle to the fragment whose view was created most recently; it is set in
	 * onViewCreated and never cleared in this class.
	 */
	public static PictureViewYezhuFragment instance = null;
	/**
	 * Selects which detail activity's counts onItemSelected uses; only PHOTO_BIG_YEZHU and
	 * PHOTO_BIG_OWNERHOUSE lead to tag changes.
	 */
	private int flag ;
	private BigPhotoLoader bigPhotoLoader;
	public GalleryAdapter getAdapter() {
		return mAdapter;
	}

	public PicYezhuGallery getGallery() {
		return gallery;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.yf_picture_view_yezhufragment,
				null);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		instance = this;
		gallery = (PicYezhuGallery) view.findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// MySimpleGesture handles double tap zoom and consumes confirmed single taps.
		gallery.setDetector(new GestureDetector(this.getActivity(),
				new MySimpleGesture()));
		
		 // Requires ShowYezhuphotoActivity.instance to be non-null at this point; the adapter
		 // receives that activity's handler and its current big-photo flag.
		 mAdapter = new GalleryAdapter(this.getActivity(), ShowYezhuphotoActivity.instance.getHandler(),ShowYezhuphotoActivity.instance.getBigPhotoFlag());
		 // Logs the adapter count before any loader result has been passed to setData.
		 System.out.println("mAdapter============"+mAdapter.getCount());
			gallery.setAdapter(mAdapter);
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Returning false leaves the long press unconsumed, so no custom action runs.
				return false;
			}

		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				// Position is zero-based while setCurrentPicIndex receives position + 1, so the
				// first photo shows as 1.
				final Map<String, String> item = mAdapter.getItem(position);
				// runOnUiThread runs the task at once when already on the UI thread, and otherwise
				// posts it.
				ShowYezhuphotoActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						ShowYezhuphotoActivity.instance.setTitle(item.get("title"));
						ShowYezhuphotoActivity.instance.setCurrentPicIndex(position + 1);
					}
				});
				// Example for either branch: with 3 images, 2 room images and 4 outdoor images,
				// positions 0-2 pick IS_SHINEI_FLAG, 3-4 IS_HUXING_FLAG and 5-8 IS_WAIJING_FLAG,
				// while 9 or more changes no tag. Any flag other than these two updates only the
				// title and index.
				if (flag == ShowYezhuphotoActivity.PHOTO_BIG_YEZHU) {
					if (position >= 0
							&& position < ProjectGuesthousesDetailActivity.instance
									.getImagesSize()) {
						// updateBottomTag is posted only when the tag differs from the current
						// one, so scrolling within one segment does not repeat it.
						if (ShowYezhuphotoActivity.instance.getCurrentFlag() != ShowYezhuphotoActivity.IS_SHINEI_FLAG) {
							ShowYezhuphotoActivity.instance
									.runOnUiThread(new Runnable() {
										public void run() {
											ShowYezhuphotoActivity.instance
													.updateBottomTag(ShowYezhuphotoActivity.IS_SHINEI_FLAG);
										}
									});
						}
					} else if (position >= ProjectGuesthousesDetailActivity.instance
							.getImagesSize()
							&& position < ProjectGuesthousesDetailActivity.instance
									.getImagesSize()
									+ ProjectGuesthousesDetailActivity.instance
											.getRoomImagesSize()) {
						if (ShowYezhuphotoActivity.instance.getCurrentFlag() != ShowYezhuphotoActivity.IS_HUXING_FLAG) {
							ShowYezhuphotoActivity.instance
									.runOnUiThread(new Runnable() {
										public void run() {
											ShowYezhuphotoActivity.instance
													.updateBottomTag(ShowYezhuphotoActivity.IS_HUXING_FLAG);
										}
									});
						}
					} else if (position >= ProjectGuesthousesDetailActivity.instance
							.getImagesSize()
							+ ProjectGuesthousesDetailActivity.instance
									.getRoomImagesSize()
							&& position < ProjectGuesthousesDetailActivity.instance
									.getImagesSize()
									+ ProjectGuesthousesDetailActivity.instance
											.getRoomImagesSize()
									+ ProjectGuesthousesDetailActivity.instance
											.getOutDoorImagesSize()) {
						if (ShowYezhuphotoActivity.instance.getCurrentFlag() != ShowYezhuphotoActivity.IS_WAIJING_FLAG) {
							ShowYezhuphotoActivity.instance
									.runOnUiThread(new Runnable() {
										public void run() {
											ShowYezhuphotoActivity.instance
													.updateBottomTag(ShowYezhuphotoActivity.IS_WAIJING_FLAG);
										}
									});
						}
					}
				} else if (flag == ShowYezhuphotoActivity.PHOTO_BIG_OWNERHOUSE) {
			
					// Same segment mapping as the branch above, but using
					// OwnerhouseDetailActivity's counts.
					if (position >= 0
							&& position < OwnerhouseDetailActivity.instance.getImagesSize()) {
						if (ShowYezhuphotoActivity.instance.getCurrentFlag() != ShowYezhuphotoActivity.IS_SHINEI_FLAG) {
							ShowYezhuphotoActivity.instance
									.runOnUiThread(new Runnable() {
										public void run() {
											ShowYezhuphotoActivity.instance
													.updateBottomTag(ShowYezhuphotoActivity.IS_SHINEI_FLAG);
										}
									});
						}
					} else if (position >= OwnerhouseDetailActivity.instance
							.getImagesSize()
							&& position < OwnerhouseDetailActivity.instance
									.getImagesSize()
									+ OwnerhouseDetailActivity.instance
											.getRoomImagesSize()) {
						if (ShowYezhuphotoActivity.instance.getCurrentFlag() != ShowYezhuphotoActivity.IS_HUXING_FLAG) {
							ShowYezhuphotoActivity.instance
									.runOnUiThread(new Runnable() {
										public void run() {
											ShowYezhuphotoActivity.instance
													.updateBottomTag(ShowYezhuphotoActivity.IS_HUXING_FLAG);
										}
									});
						}
					} else if (position >= OwnerhouseDetailActivity.instance
							.getImagesSize()
							+ OwnerhouseDetailActivity.instance
									.getRoomImagesSize()
							&& position < OwnerhouseDetailActivity.instance
									.getImagesSize()
									+ OwnerhouseDetailActivity.instance
											.getRoomImagesSize()
									+ OwnerhouseDetailActivity.instance
											.getOutDoorImagesSize()) {
						if (ShowYezhuphotoActivity.instance.getCurrentFlag() != ShowYezhuphotoActivity.IS_WAIJING_FLAG) {
							ShowYezhuphotoActivity.instance
									.runOnUiThread(new Runnable() {
										public void run() {
											ShowYezhuphotoActivity.instance
													.updateBottomTag(ShowYezhuphotoActivity.IS_WAIJING_FLAG);
										}
									});
						}
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		// 开始加载图片
		flag = ShowYezhuphotoActivity.instance.getBigPhotoFlag();
		// The flag assigned just above is set before loader 0 starts; its result arrives in
		// onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<List<Map<String, String>>> onCreateLoader(int arg0,
			Bundle arg1) {
		// The flag field is set here, in onViewCreated, or through setFlag. initLoader reuses an
		// existing loader with id 0 and calls this only when none exists.
		flag = ShowYezhuphotoActivity.instance.getBigPhotoFlag();
		 // The loader is built with the same flag value that onItemSelected branches on.
		 bigPhotoLoader = new BigPhotoLoader(getActivity(), flag);
			return bigPhotoLoader;
	}

	@Override
	public void onLoadFinished(Loader<List<Map<String, String>>> arg0,
			final List<Map<String, String>> arg1) {
		// Replaces the adapter's data with the loaded list, then reports that list's size as the
		// activity's total picture count.
		mAdapter.setData(arg1);
		ShowYezhuphotoActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				ShowYezhuphotoActivity.instance.setTotalPicNum(arg1.size());
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<List<Map<String, String>>> arg0) {
		// Drops the adapter's data when the loader is reset, so it keeps no list from the old
		// loader.
		mAdapter.setData(null);
	}

	@Override
	public void onDestroy() {
		// mAdapter is created only in onViewCreated, so the null check covers a fragment destroyed
		// before its view existed.
		if (mAdapter != null)
			mAdapter.cancelTask();
		super.onDestroy();
	}

	/**
	 * Zoom applies only when the gallery's selected view is a MyImageView.
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		// 双击时，在初始大小与最大之间切换
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View v = gallery.getSelectedView();
			if (v instanceof MyImageView) {
				MyImageView iv = (MyImageView) v;
				// 如果当前大小超过了初始大小，则恢复为初始大小
				if (iv.getScale() > iv.getMiniZoom()) {
					iv.zoomTo(iv.getMiniZoom());

				} else {
					// 否则放到最大
					iv.zoomTo(iv.getMaxZoom());

				}
			}

			// Returns true even when no MyImageView was selected, so the double tap is consumed
			// either way.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Consumes confirmed single taps without doing anything.
			return true;
		}
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * A value set here lasts only until onViewCreated or onCreateLoader next copies the activity's
	 * flag.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}
	

}
