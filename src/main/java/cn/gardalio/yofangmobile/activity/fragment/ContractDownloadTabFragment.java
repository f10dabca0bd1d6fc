/*
 * Lists the .doc files found in a fixed contract folder on external storage and lets the user open
 * or delete them. getFilesfromSD scans the folder into fileList and binds the inner
 * ContractDownAdapter, which reads that field directly. The scan runs when the view is created
 * with the tab visible, and again each time the tab becomes visible. A tap sends a VIEW intent for
 * the file. A long press opens a popup whose delete action removes the file in a background task,
 * slides the row out, then drops it from fileList. initView must run before any scan, because the
 * scan writes to the bound tip and list views.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ListDeleteBaseAdapter;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.FileUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.io.File;
import java.util.ArrayList;

public class ContractDownloadTabFragment extends BaseTabFragment implements
		OnClickListener {

	private FileUtils fileUtils;
	private String filePath;
	private File mfile;
	private File[] files;
	private File file;
	/**
	 * Rebuilt on each scan and read by the adapter through this field, so getCount and getItem
	 * always see the latest list.
	 */
	private ArrayList<File> fileList;

	private ListView listView;
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private TextView freshListTv;
	private LinearLayout yf_loading;
	private ImageView loading_img;
	private ContractDownAdapter downadapter;
	/**
	 * Replaced on each long press; the delete handler dismisses the popup created last.
	 */
	private PopupWindow pw;
	private String city;

	public ContractDownloadTabFragment() {
		super();
	}

	public ContractDownloadTabFragment(int index, Activity activity) {
		super(index, activity);
	}

	public ContractDownloadTabFragment(int index, Activity activity,
			Handler mainHandler) {
		super(index, activity, mainHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(
				R.layout.yf_contract_download_tab_fragment, container, false);
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fileUtils = new FileUtils(activity);
		getLoginCity();
		// Views are bound before scanning because the scan updates them. The scan runs here only
		// if the tab is already visible; otherwise setUserVisibleHint starts it later.
		initView(getView());
		if (getUserVisibleHint()) {
			getFilesfromSD();
		}

	}

	private void getLoginCity() {
		city = CommonUtils.appCity(getActivity().getBaseContext());
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.yf_documents_listview);
		error_tip = (LinearLayout) view.findViewById(R.id.error_tip);
		error_tip_word = (TextView) view.findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) view.findViewById(R.id.yf_loading);
		loading_img = (ImageView) view.findViewById(R.id.loading_img);
		freshListTv = (TextView) view.findViewById(R.id.yf_freshlist_tv);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// error_tip is null until initView has run, so this guard skips a visibility change that
		// arrives before the view exists. After that, every switch to this tab rescans the folder.
		if (isVisibleToUser && error_tip != null) {
			getFilesfromSD();
		}
	}

	public void getFilesfromSD() {
		// A fresh list on each call, so entries from earlier scans do not pile up.
		fileList = new ArrayList<File>();
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/yofangmobile/file/contract/";
		mfile = new File(filePath);
		// listFiles returns null when the folder does not exist or is not a directory, and that is
		// treated like an empty folder.
		files = mfile.listFiles();

		if (files == null || files.length == 0) {
			error_tip.setVisibility(View.VISIBLE);
			error_tip_word.setText("没有下载内容");
			freshListTv.setVisibility(View.GONE);
			// The adapter now reads the new empty fileList, so notifying it clears rows left from
			// an earlier scan.
			if (downadapter != null) {
				downadapter.notifyDataSetChanged();
			}
			return;
		}

		error_tip.setVisibility(View.GONE);

		// Only .doc names are kept. If the folder holds only other files, the tip stays hidden and
		// the list is simply empty.
		for (int i = 0; i < files.length; i++) {
			file = files[i];
			System.out.println("filename --> " + file.getName());
			if (checkIsDocFile(file.getName())) {
				fileList.add(file);
			}
		}

		// The adapter is created once; later scans only notify it, since it reads fileList
		// directly.
		if (downadapter == null) {
			downadapter = new ContractDownAdapter(activity);
			listView.setAdapter(downadapter);
		} else {
			listView.setAdapter(downadapter);
			downadapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {

	}

	// 判断是否是Doc文件
	private boolean checkIsDocFile(String fName) {
		boolean isImageFile = false;
		// The extension is everything after the last dot, lowercased: "Lease.DOC" gives "doc" and
		// passes, while "a.docx" gives "docx" and fails. With no dot, lastIndexOf is -1, so the
		// whole name is compared.
		String FileEnd = fName.substring(fName.lastIndexOf(".") + 1,
				fName.length()).toLowerCase();
		if (FileEnd.equals("doc")) {
			isImageFile = true;
		} else {
			isImageFile = false;
		}
		return isImageFile;
	}

	// 列表 - - 合同下载适配器
	@SuppressLint("ViewHolder")
	public class ContractDownAdapter extends ListDeleteBaseAdapter {
		private Context context;
		private ViewHolder holder;

		private Animation animationDeleteBtn;

		/**
		 * The delete-button animation is shared by every row; each delete loads its own slide-out
		 * animation, since setAnimationListener replaces the earlier listener.
		 */
		public ContractDownAdapter(Context context) {
			this.context = context;
			// 加载删除按钮显示动画
			animationDeleteBtn = AnimationUtils.loadAnimation(context,
					R.anim.button_show_pullin_right);
		}

		@Override
		public int getCount() {
			// Reads the fragment's current fileList, so the count follows each rescan and each
			// removal.
			return fileList.size();
		}

		@Override
		public File getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only
			// when no convertView is offered.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.yf_contract_download_item, null);
				holder = new ViewHolder();
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.yf_contract_download_title);
				holder.delete = (TextView) convertView
						.findViewById(R.id.test_delete_btn);
				holder.delete_layout = (RelativeLayout) convertView
						.findViewById(R.id.test_delete_layout);
				holder.relativelayout = (RelativeLayout) convertView
						.findViewById(R.id.yf_contract_down_rl);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleTv.setText(getItem(position).getName());

			// delete 删除
			if (position == mLastPosition) {
				// Only the row at mLastPosition shows its delete layout and replays the shared
				// pull-in animation. Other rows use INVISIBLE, which keeps their layout space so
				// row heights do not change.
				holder.delete_layout.setVisibility(View.VISIBLE);
				holder.delete.startAnimation(animationDeleteBtn);
			} else {
				holder.delete_layout.setVisibility(View.INVISIBLE);
			}

			// The listeners are rebuilt on each bind so that they capture this row's current
			// position.
			holder.relativelayout
					.setOnClickListener(new ListDeleteOnClickListener(
							new ClickCallBack() {

								@Override
								public void onClickCallBack(View view) {

									// 展开doc文件,
									Intent intent = new Intent("android.intent.action.VIEW");
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// The file is opened by its file Uri with the msword MIME
									// type.
									Uri uri = Uri.fromFile(downadapter
											.getItem(position));
									intent.setDataAndType(uri,
											"application/msword");
									// If no installed app handles this type, startActivity throws,
									// and an error dialog asks the user to install a viewer
									// instead.
									try {
										startActivity(intent);
									} catch (Exception e) {
										PromptManager.showErrorDialog(
												ContractDownAdapter.this
														.context,
												"请先下载查看wps软件", false);
									}
								}
							}));

			holder.relativelayout
					.setOnLongClickListener(new ListDeleteOnLongClickListener(
							new LongClickCallBack() {

								@Override
								public void onLongClickCallBack(View view) {
									// The long-pressed row view is passed on, so the popup can sit
									// above it and the same view can be animated out after
									// deletion.
									initPop(view, position);

									System.out
											.println("文件名称 : "
													+ getItem(position)
															.getName());

								}
							}));
			return convertView;
		}

		private void initPop(View view, final int position) {
			// The content is inflated fresh for each long press. Its collect entry is hidden,
			// which leaves delete as the only visible action.
			LinearLayout pv = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.yf_item_popup_popupwindow, null);
			TextView collectTv = (TextView) pv
					.findViewById(R.id.yf_item_popup_collect_tv);
			collectTv.setVisibility(View.GONE);
			TextView deleteTv = (TextView) pv
					.findViewById(R.id.yf_item_popup_delete_tv);
			// 生成一个popupwindow
			pw = new PopupWindow(context);
			// A background drawable is set because, on older Android versions, a PopupWindow
			// without one does not dismiss on outside touches.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setContentView(pv);
			pw.setWidth(LayoutParams.WRAP_CONTENT);
			pw.setHeight(LayoutParams.WRAP_CONTENT);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);

			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// The height is WRAP_CONTENT, so the measured height of the content puts the popup's
			// bottom 30 pixels above the row's top, centred horizontally.
			int y = location[1];
			// Measuring with UNSPECIFIED gives the content's natural height before the popup is
			// laid out.
			pv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// 显示位置
			pw.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
					y - pv.getMeasuredHeight() - 30);

			deleteTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The progress dialog stays up until onPostExecute closes it after the
					// background delete.
					PromptManager.showProgressDialog(context, "正在删除。。。");
					// The file is deleted off the UI thread. It is captured at the tap, so an
					// earlier removal that shifts positions does not change which file goes.
					final File item = fileList.get(position);
					new MyHttpTask<Object>(context) {
						@Override
						protected Object doInBackground(Object... params) {

							item.delete();
							return null;

						}

						@Override
						protected void onPostExecute(Object result) {

							PromptManager.closeProgressDialog();

							System.out.println("文件名称是 : "
									+ item.getName());

							final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
							// The row leaves the data only in onAnimationEnd, so the slide-out
							// plays before the list changes.
							view.startAnimation(rowAnimation);
							rowAnimation.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// remove(Object) matches by File.equals, which compares paths.
									// The entry therefore still goes even if a rescan has since
									// replaced fileList with new File objects.
									fileList.remove(item);
									// With -1 no row matches mLastPosition, so no delete layout
									// stays shown after the refresh.
									mLastPosition = -1;
									notifyDataSetChanged();

								}
							});

							super.onPostExecute(result);
						}
					}.executeProxy();
					// The popup closes as soon as the task starts, without waiting for the delete.
					pw.dismiss();
				}
			});
			collectTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		private class ViewHolder {
			TextView titleTv;
			TextView delete;
			RelativeLayout relativelayout;
			RelativeLayout delete_layout;

		}

	}

	// 显示正在加载
	public void showLoadingView() {
		// Hides the tip and the list and spins loading_img; the linear interpolator keeps the
		// rotation speed constant.
		error_tip.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(activity,
				R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}

	}

	// 关闭正在加载
	public void closeLoadingView() {
		// Stops the spinner and returns to the list, hiding the loading and error panels.
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	// 显示错误信息
	public void showErrorView(String errorWold) {
		// Shows the given message in place of the list and stops any spinner.
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}
}
