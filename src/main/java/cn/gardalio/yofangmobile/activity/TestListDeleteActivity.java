/*
 * Shows a pull-to-refresh list of 30 generated strings in which any row can be removed with a
 * slide-out animation. TestListAdapter draws each row and shows the delete button only on the row
 * at the inherited mLastPosition. Touch, click and long-click go to handlers from
 * ListDeleteBaseAdapter. A long click opens a popup with delete and collect actions. Both delete
 * paths remove the item from the shared list only when the push-out animation ends, then reset
 * mLastPosition and refresh the list.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ListDeleteBaseAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TestListDeleteActivity extends Activity {

	private PullToRefreshListView listLv;

	/**
	 * Backing data for the adapter, which reads it directly; only the two delete paths change it.
	 */
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_listdelete_activity);
		MainApplication.getInstance().addActivity(this);

		// Builds the strings "item0" to "item29". They are all different, which the delete paths
		// rely on, because list.remove(Object) drops the first equal element.
		for (int i = 0; i < 30; i++) {
			list.add("item" + i);
		}

		listLv = (PullToRefreshListView) findViewById(R.id.test_listview_lv);

		TestListAdapter adapter = new TestListAdapter(TestListDeleteActivity.this);

		listLv.setAdapter(adapter);

	}

	public void back(View view) {
		finish();
	}

	/**
	 * Unregisters from MainApplication before finishing, so back() and any other finish() call
	 * both keep its activity registry in step.
	 */
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	};

	private class TestListAdapter extends ListDeleteBaseAdapter {

		private Context context;
		private PopupWindow pw;
		/**
		 * A single holder field shared across getView calls. Each call reassigns it before use,
		 * and the listeners capture the local view and pos instead, so a later call cannot
		 * redirect an earlier row's handlers.
		 */
		private ViewHolder holder;

		// Animation
		private Animation animationDeleteBtn;

		public TestListAdapter(Context context) {
			// startPoint and endPoint are inherited fields; creating them here makes them non-null
			// from construction on.
			startPoint = new Point();
			endPoint = new Point();
			this.context = context;
			// The delete-button animation is loaded once and shared by every row. Each delete
			// loads its own push-out animation, so a running one keeps its listener.
			animationDeleteBtn = AnimationUtils.loadAnimation(context, R.anim.button_show_pullin_right);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup param) {

			// A recycled row comes back with its ViewHolder in the tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(TestListDeleteActivity.this, R.layout.test_listdelete_item, null);
				holder.linearlayout = (RelativeLayout) convertView.findViewById(R.id.test_linearlayout_ll);
				holder.content = (TextView) convertView.findViewById(R.id.test_content_tv);
				holder.delete = (TextView) convertView.findViewById(R.id.test_delete_btn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final int pos = position;
			final View view = holder.linearlayout;

			holder.content.setText(list.get(position));

			// Only the row at mLastPosition shows the delete button and replays the slide-in;
			// every other row hides it. With mLastPosition at -1, no row shows it.
			if (position == mLastPosition) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.startAnimation(animationDeleteBtn);
			} else {
				holder.delete.setVisibility(View.INVISIBLE);
			}

			// Listeners are set again on every bind because a recycled row would otherwise keep
			// handlers tied to the position it showed before.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is removed only when the push-out animation ends. It removes the
					// item shown at click time, so an earlier removal that shifts positions does
					// not change which row goes.
					final String item = list.get(position);
					final Animation pushOut = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
					view.startAnimation(pushOut);
					pushOut.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							list.remove(item);
							// After a removal the positions shift, so the open delete button is
							// cleared instead of being moved to whatever row now holds that index.
							mLastPosition = -1;
							notifyDataSetChanged();
						}
					});
				}
			});
			// Each listener gets this bind's position; the click callback toasts it and the
			// long-click callback passes it to initPop.
			holder.linearlayout.setOnTouchListener(new ListDeleteOnTouchListener(pos));
			holder.linearlayout.setOnClickListener(new ListDeleteOnClickListener(new ClickCallBack() {
				@Override
				public void onClickCallBack(View view) {
					Toast.makeText(context, "您点击了 -> " + pos, Toast.LENGTH_SHORT).show();
				}
			}));
			holder.linearlayout.setOnLongClickListener(new ListDeleteOnLongClickListener(new LongClickCallBack() {
				@Override
				public void onLongClickCallBack(View view) {
					initPop(view, pos);
				}
			}));

			return convertView;
		}

		/**
		 * Builds a new popup on every long click and anchors it just above the pressed row. Its
		 * delete action uses the same animate-then-remove path as the row button.
		 */
		private void initPop(final View view, final int position) {
			LinearLayout pv = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.yf_item_popup_popupwindow, null);
			final TextView collectTv = (TextView) pv.findViewById(R.id.yf_item_popup_collect_tv);
			final TextView deleteTv = (TextView) pv.findViewById(R.id.yf_item_popup_delete_tv);
			// pw always points to the newest popup, and both click handlers below dismiss that
			// one.
			pw = new PopupWindow(context);

			// A background drawable is set so that outside touches can dismiss the popup along
			// with setOutsideTouchable.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setContentView(pv);
			pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.setHeight(150);
			pw.setOutsideTouchable(true);
			pw.setFocusable(true);

			int[] location = new int[2];
			view.getLocationOnScreen(location);

			// Under CENTER_HORIZONTAL, x is an offset from the screen centre. y puts the popup's
			// 150 px height above the row with a 20 px overlap: a row whose top is at 400 gets a
			// popup top of 400 - 150 + 20 = 270.
			pw.showAtLocation(view, Gravity.CENTER_HORIZONTAL | Gravity.TOP, location[0], location[1] - pw.getHeight() + 20);

			deleteTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String item = list.get(position);
					final Animation pushOut = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
					view.startAnimation(pushOut);
					pushOut.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							list.remove(item);
							mLastPosition = -1;
							notifyDataSetChanged();
						}
					});
					// The popup closes at once while the row's push-out keeps running; the removal
					// still waits for onAnimationEnd.
					pw.dismiss();
				}
			});

			collectTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PromptManager.showToastTest(TestListDeleteActivity.this, "收藏被点击");
					pw.dismiss();
				}
			});
		}

		private class ViewHolder {
			RelativeLayout linearlayout;
			TextView content;
			TextView delete;
		}

	}

}
