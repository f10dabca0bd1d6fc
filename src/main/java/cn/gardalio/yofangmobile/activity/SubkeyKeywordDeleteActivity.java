/*
 * Shows the strings in the activity's list field in a ListView, where a row's delete button is
 * visible only when its position equals mLastPosition, a tap shows a toast and a long press opens
 * a popup. onCreate binds a TestListAdapter after the superclass's onCreate, and the adapter reads
 * and edits the outer list field directly. The row's delete button and the popup's delete item run
 * the same steps: play the push-out animation on the row, and only when it ends remove the string,
 * reset mLastPosition to -1 and refresh.
 */
package cn.gardalio.yofangmobile.activity;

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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ListDeleteBaseAdapter;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.ArrayList;
import java.util.List;

public class SubkeyKeywordDeleteActivity extends TestListDeleteActivity {

    private ListView listLv = null;
    private List<String> list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listLv = (ListView) findViewById(R.id.yf_subscript_keyword);
        // The adapter takes only a Context; it has no list of its own and works on the activity's
        // list field.
        TestListAdapter adapter = new TestListAdapter(this);
        listLv.setAdapter(adapter);


    }

    @Override
    public void back(View view) {
        finish();
    }


    private class TestListAdapter extends ListDeleteBaseAdapter {

        private Context context;
        private ViewHolder holder;
        private PopupWindow pw;

        public TestListAdapter(Context context) {
            this.context = context;

            // startPoint and endPoint are inherited from ListDeleteBaseAdapter and are created
            // once per adapter, before any row is bound.
            startPoint = new Point();
            endPoint = new Point();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows get a ViewHolder stored as the view's tag; recycled rows get it back from
            // the tag. The holder field is overwritten on every call, so the listeners below
            // capture the final local view and positions instead.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SubkeyKeywordDeleteActivity.this,
                        R.layout.yf_subscriptionkeyword_item, null);
                holder.linearlayout = (RelativeLayout) convertView.findViewById(R.id.test_linearlayout_ll);
                holder.content = (TextView) convertView.findViewById(R.id.test_content_tv);
                holder.delete = (TextView) convertView.findViewById(R.id.test_delete_btn);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final int clickPosition = position;
            final int finalPosition = position;
            final View view = holder.linearlayout;
            holder.content.setText(list.get(position));
            // Only the row whose position equals mLastPosition shows its delete button; INVISIBLE
            // keeps the button's space so rows don't shift. With mLastPosition at 2, only row 2
            // shows it; at -1, no row does.
            if (position == mLastPosition) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
            }

            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The string is read at click time, so the removal at animation end targets
                    // that value even if positions change meanwhile. remove(Object) drops the
                    // first equal string, so with duplicates it may not be this row's copy.
                    final String item = list.get(clickPosition);
                    final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
                    view.startAnimation(rowAnimation);
                    rowAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Resetting to -1 hides every delete button, and notifyDataSetChanged
                            // rebinds the rows so each one captures its new position.
                            list.remove(item);
                            mLastPosition = -1;
                            notifyDataSetChanged();
                        }
                    });
                }
            });

            //Item滑动事件监听
            holder.linearlayout.setOnTouchListener(new ListDeleteOnTouchListener(finalPosition));
            //Item点击事件监听
            holder.linearlayout.setOnClickListener(
                    new ListDeleteOnClickListener(
                            new ClickCallBack() {

                                @Override
                                public void onClickCallBack(View v) {
                                    // The toast shows the row's position index, not its text.
                                    Toast.makeText(context, "您点击了 -> " + clickPosition, Toast.LENGTH_SHORT).show();
                                }
                            }
                    )
            );
            //Item长点击事件监听
            holder.linearlayout.setOnLongClickListener(
                    new ListDeleteOnLongClickListener(
                            new LongClickCallBack() {

                                @Override
                                public void onLongClickCallBack(View v) {
                                    // The pressed view v becomes both the popup's anchor and the
                                    // row that is animated if delete is chosen.
                                    initPop(v, clickPosition);
                                }
                            }

                    )
            );

            return convertView;
        }


        private class ViewHolder {
            RelativeLayout linearlayout;
            TextView content;
            TextView delete;
        }

        /**
         * 长按弹出pop
         *
         * @param view
         * @param position
         */
        private void initPop(View view, final int position) {
            LinearLayout pv = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.yf_item_popup_popupwindow, null);

            TextView collectTv = (TextView) pv.findViewById(R.id.yf_item_popup_collect_tv);
            TextView deleteTv = (TextView) pv.findViewById(R.id.yf_item_popup_delete_tv);

            // A background drawable is set together with outside-touchable and focusable so that a
            // touch outside the popup dismisses it.
            pw = new PopupWindow(context);
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.setContentView(pv);
            pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A fixed height of 150 px is also used in the vertical offset below.
            pw.setHeight(150);
            pw.setOutsideTouchable(true);
            pw.setFocusable(true);

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The popup's top is placed 130 px above the row's top, so it overlaps the row by 20
            // px. For a row whose top is at y = 600, the popup's top is at 600 - 150 + 20 = 470.
            pw.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, location[0], location[1] - pw.getHeight() + 20);

            deleteTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position captured at long-press time picks the string. After that the
                    // steps match the row's delete button: animate, then remove by value, reset
                    // mLastPosition and refresh.
                    final String item = list.get(position);
                    final Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.item_delete_pushout_right);
                    view.startAnimation(rowAnimation);
                    rowAnimation.setAnimationListener(new Animation.AnimationListener() {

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

                    // The popup closes right away and doesn't wait for the row animation to
                    // finish.
                    pw.dismiss();
                }
            });

            collectTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Collect only shows a test toast.
                    PromptManager.showToastTest(SubkeyKeywordDeleteActivity.this, "收藏被点击");
                }
            });
        }
    }
}
