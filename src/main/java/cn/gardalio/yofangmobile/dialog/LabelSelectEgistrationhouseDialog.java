/*
 * Lets the user toggle seven fixed tags for a housing listing and passes the chosen set back to
 * one of two activities. The constructor copies the caller's list into a working list, shows the
 * dialog, marks each tag the list already holds, and wires the rows. Each row click flips its tag
 * both in the list and in its image's selected state, so the two stay in step. Nothing reaches the
 * caller until submit: then the working list replaces the tabsTempList of the activity named by
 * enterFlag and message 1 is sent on the given handler. Closing any other way leaves the
 * activity's list as it was.
 */
package cn.gardalio.yofangmobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.EgistrationhouseActivity;
import cn.gardalio.yofangmobile.activity.EgistrationhouseUpdateActivity;
import cn.gardalio.yofangmobile.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 选择标签------ 对话框尺寸设置 发布新房源 Dialog弹窗
 * 
 */
public class LabelSelectEgistrationhouseDialog implements View.OnClickListener {
	// 上下文
	private Context context;
	private AlertDialog aDialog;
	private Window window;
	// “两证齐全”选中状态
	private ImageView check1Iv;
	// “两证齐全”选中父布局
	private LinearLayout check1Ll;
	// 满五唯一选中状态
	private ImageView check2Iv;
	// 满五唯一选中父布局
	private LinearLayout check2Ll;
	// 免税选中状态
	private ImageView check3Iv;
	// 免税选中布局
	private LinearLayout check3Ll;
	// 急售选中状态
	private ImageView check4Iv;
	// 急售选中父布局
	private LinearLayout check4Ll;
	// 学区房选中状态
	private ImageView check5Iv;
	// 学区房选中父布局
	private LinearLayout check5Ll;
	// 低于市价选中状态
	private ImageView check6Iv;
	// 低于市价选中父布局
	private LinearLayout check6Ll;
	// 地铁沿线选中状态
	private ImageView check7Iv;
	// 地铁沿线选中父布局
	private LinearLayout check7Ll;
	// 确定按钮
	private RelativeLayout submitRl;
	/**
	 * Picks which activity gets the result on submit; it must equal one of the two exact names
	 * tested there, otherwise submit only dismisses.
	 */
	private String enterFlag;
	// 全局临时的标签
	private List<String> tabsTempListDialog = new ArrayList<String>();
	/**
	 * Gets what = 1 once the activity's list has been rewritten, so that activity can redraw its
	 * tags from its own list.
	 */
	private Handler handler;

	/**
	 * 构造方法
	 * 
	 */
	public LabelSelectEgistrationhouseDialog(Context context,
			List<String> tabsTempList, String enterFlag, Handler handler) {
		this.context = context;
		this.enterFlag = enterFlag;
		this.handler = handler;
		// addAll copies the entries into this separate list, so later toggles don't change the
		// caller's list; a null tabsTempList would throw here.
		tabsTempListDialog.addAll(tabsTempList);
		aDialog = new AlertDialog.Builder(context, R.style.MyHousingDialog)
				.create();
		aDialog.show();
		window = aDialog.getWindow();
		// 设置宽高
		WindowManager.LayoutParams lp = window.getAttributes();
		// 250 dp converted to pixels for the screen density; the height follows the content.
		lp.width = DensityUtil.dip2px(context, 250);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setContentView(R.layout.yf_labelselect_egistrationhouse_dialog);
		initView();
		// Must follow initView, because it wires the row fields that initView fills.
		setListener();
	}

	// 设置点击事件的监听
	private void setListener() {

		check1Ll.setOnClickListener(this);
		check2Ll.setOnClickListener(this);
		check3Ll.setOnClickListener(this);
		check4Ll.setOnClickListener(this);
		check5Ll.setOnClickListener(this);
		check6Ll.setOnClickListener(this);
		check7Ll.setOnClickListener(this);
		submitRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first; the write-back and message below still run after
				// it.
				dismiss();
				// 新增
				if (StringUtils.equals("EgistrationhouseActivity", enterFlag)) {
					// clear then addAll replaces the whole list, so untickings carry over too:
					// with [急售, 免税] in the activity, unticking 免税 and ticking 学区房 leaves [急售,
					// 学区房]. The list is rewritten before the message is sent, so the handler sees
					// the new tags.
					EgistrationhouseActivity.instance.tabsTempList.clear();
					EgistrationhouseActivity.instance.tabsTempList
							.addAll(tabsTempListDialog);

					// 发送消息
					handler.sendEmptyMessage(1);
				} else if (StringUtils.equals("EgistrationhouseUpdateActivity",
						enterFlag)) {
					// Same replace-then-notify order as above, applied to the update activity's
					// list.
					EgistrationhouseUpdateActivity.instance.tabsTempList
							.clear();
					EgistrationhouseUpdateActivity.instance.tabsTempList
							.addAll(tabsTempListDialog);
					// 发送消息
					handler.sendEmptyMessage(1);
				}

			}
		});
	}

	// 初始化控件
	private void initView() {
		check1Ll = (LinearLayout) window
				.findViewById(R.id.yf_labselect_check1_ll);
		check2Ll = (LinearLayout) window
				.findViewById(R.id.yf_labselect_check2_ll);
		check3Ll = (LinearLayout) window
				.findViewById(R.id.yf_labselect_check3_ll);
		check4Ll = (LinearLayout) window
				.findViewById(R.id.yf_labselect_check4_ll);
		check5Ll = (LinearLayout) window
				.findViewById(R.id.yf_labselect_check5_ll);
		check6Ll = (LinearLayout) window
				.findViewById(R.id.yf_labselect_check6_ll);
		check7Ll = (LinearLayout) window
				.findViewById(R.id.yf_labselect_check7_ll);
		check1Iv = (ImageView) window.findViewById(R.id.yf_labselect_check1_iv);
		// Every image starts unselected and is then set from the list below, so the check marks
		// match exactly the tags that are present.
		check1Iv.setSelected(false);
		check2Iv = (ImageView) window.findViewById(R.id.yf_labselect_check2_iv);
		check2Iv.setSelected(false);
		check3Iv = (ImageView) window.findViewById(R.id.yf_labselect_check3_iv);
		check3Iv.setSelected(false);
		check4Iv = (ImageView) window.findViewById(R.id.yf_labselect_check4_iv);
		check4Iv.setSelected(false);
		check5Iv = (ImageView) window.findViewById(R.id.yf_labselect_check5_iv);
		check5Iv.setSelected(false);
		check6Iv = (ImageView) window.findViewById(R.id.yf_labselect_check6_iv);
		check6Iv.setSelected(false);
		check7Iv = (ImageView) window.findViewById(R.id.yf_labselect_check7_iv);
		check7Iv.setSelected(false);
		submitRl = (RelativeLayout) window.findViewById(R.id.yf_dialog_submit_rl);

		// Only exact string matches count; a tag in the list that isn't one of the seven keeps no
		// row but stays in the working list and is passed back on submit.
		if (tabsTempListDialog.contains("两证齐全")) {
			check1Iv.setSelected(true);
		}
		if (tabsTempListDialog.contains("满五唯一")) {
			check2Iv.setSelected(true);
		}
		if (tabsTempListDialog.contains("免税")) {
			check3Iv.setSelected(true);
		}
		if (tabsTempListDialog.contains("急售")) {
			check4Iv.setSelected(true);
		}
		if (tabsTempListDialog.contains("学区房")) {
			check5Iv.setSelected(true);
		}
		if (tabsTempListDialog.contains("低于市价")) {
			check6Iv.setSelected(true);
		}
		if (tabsTempListDialog.contains("地铁沿线")) {

			check7Iv.setSelected(true);
		}
	}

	/**
	 * 设置返回键
	 * 
	 */
	public void setCancelable(boolean cancelable) {
		// With false, the back key no longer closes the dialog; closing without submit applies no
		// tags either way.
		aDialog.setCancelable(cancelable);
	}

	public void show() {
		aDialog.show();
	}

	public void dismiss() {
		aDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Each case tests presence, then removes or adds, so repeated clicks alternate. New tags
		// go to the end, so the returned list keeps the incoming order followed by tags ticked
		// here, in click order.
		switch (v.getId()) {
		case R.id.yf_labselect_check1_ll:
			if (tabsTempListDialog.contains("两证齐全")) {

				check1Iv.setSelected(false);
				tabsTempListDialog.remove("两证齐全");
			} else {
				check1Iv.setSelected(true);
				tabsTempListDialog.add("两证齐全");
			}
			break;
		case R.id.yf_labselect_check2_ll:
			if (tabsTempListDialog.contains("满五唯一")) {

				check2Iv.setSelected(false);
				tabsTempListDialog.remove("满五唯一");
			} else {
				check2Iv.setSelected(true);
				tabsTempListDialog.add("满五唯一");
			}
			break;
		case R.id.yf_labselect_check3_ll:
			if (tabsTempListDialog.contains("免税")) {

				check3Iv.setSelected(false);
				tabsTempListDialog.remove("免税");
			} else {
				check3Iv.setSelected(true);
				tabsTempListDialog.add("免税");
			}
			break;
		case R.id.yf_labselect_check4_ll:
			if (tabsTempListDialog.contains("急售")) {
				check4Iv.setSelected(false);
				tabsTempListDialog.remove("急售");
			} else {
				check4Iv.setSelected(true);
				tabsTempListDialog.add("急售");
			}
			break;
		case R.id.yf_labselect_check5_ll:
			if (tabsTempListDialog.contains("学区房")) {
				check5Iv.setSelected(false);
				tabsTempListDialog.remove("学区房");
			} else {
				check5Iv.setSelected(true);
				tabsTempListDialog.add("学区房");
			}
			break;
		case R.id.yf_labselect_check6_ll:
			if (tabsTempListDialog.contains("低于市价")) {
				check6Iv.setSelected(false);
				tabsTempListDialog.remove("低于市价");
			} else {
				check6Iv.setSelected(true);
				tabsTempListDialog.add("低于市价");
			}
			break;
		case R.id.yf_labselect_check7_ll:
			if (tabsTempListDialog.contains("地铁沿线")) {
				check7Iv.setSelected(false);
				tabsTempListDialog.remove("地铁沿线");

			} else {
				check7Iv.setSelected(true);
				tabsTempListDialog.add("地铁沿线");
			}
			break;

		// Other ids fall through here; submit has its own listener.
		default:
			break;
		}

	}

}
