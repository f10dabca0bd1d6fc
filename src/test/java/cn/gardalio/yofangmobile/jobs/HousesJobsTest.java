/*
 * Runs the house jobs end to end: favourites, subscription settings and pushes, registering,
 * editing and managing listings, owners' commissions, and viewing requests. go() waits for the
 * activity the app started, builds it from that exact intent, and pushes its controller onto a
 * stack alongside the intent. back() pops a finished screen, hands its result code and intent to
 * the screen below, and resumes that screen. Static helpers walk view trees to read texts, find
 * views by text or type, tap them, and idle the main looper so asynchronous work can settle. Tests
 * seed or edit server tables before the screens load, then check both what the screens show and
 * what the tables hold afterwards. Each go must follow the action that starts its activity, and
 * each back must follow the action that finishes the top screen.
 */
package cn.gardalio.yofangmobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.gardalio.yofangmobile.AppTestBase;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.*;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.jpush.android.api.JPushInterface;
import stubs.server.ReplacementServer;

/**
 * Jobs: favourites, house subscriptions and their pushes, registering, editing and
 * managing own listings, owners' commissions and viewing requests. Screens are opened as Android
 * opens them and kept on a stack, so a finished screen hands its result to the one below.
 */
public class HousesJobsTest extends AppTestBase
{
	/**
	 * LIMING is the user id written on seeded favourites and viewing applications; LONGHU_HOUSE is
	 * the owner-house id expected on records created from the 150.0万 commission.
	 */
	static final String LIMING = "a7324b3dd4697136e553b9b9", LONGHU_HOUSE = "32f9dc51b3f1057e1726a1c4";
	/**
	 * stack and intents stay in step: intents.get(i) is the intent that built stack.get(i), and
	 * back() needs it to address the result.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Intent> intents = new ArrayList<Intent>();
	/**
	 * Set by tab(); tests that use main reach it through tab, openListing or commissions.
	 */
	private MainActivity main;

	// ---- screens

	/** Logs in as liming and shows a tab of the main screen. */
	private void tab(int tabId)
	{
		main = login("liming", "abc123");
		main.findViewById(tabId).performClick();
		idle(200);
	}

	/** Waits until the app starts an activity of the type and opens it on top of the stack. */
	private <T extends Activity> T go(Class<T> type)
	{
		// A one-element array lets the lambda store the intent it last polled.
		final Intent[] next = new Intent[1];
		// Each poll takes the next started intent, so intents for other classes or with no
		// component (such as a camera request) are passed over until one for this type arrives.
		assertTrue(type.getSimpleName() + " not started", waitFor(() -> (next[0] = nextStarted()) != null
				&& next[0].getComponent() != null && type.getName().equals(next[0].getComponent().getClassName())));
		// As on a device, the covered screen is paused and stopped; back() brings it back through
		// restart, start and resume.
		if (!stack.isEmpty()) top().pause().stop();
		// Building from the started intent passes that intent's extras to the new screen.
		ActivityController<T> c = Robolectric.buildActivity(type, next[0]).setup();
		stack.add(c);
		intents.add(next[0]);
		idle(300);
		return c.get();
	}

	private ActivityController<? extends Activity> top()
	{
		// Fails with an index error when the stack is empty.
		return stack.get(stack.size() - 1);
	}

	/** Drops the top screen from the stack without handing a result down. */
	private void forget()
	{
		// Used when the app moves on to a screen the test leaves open, so that screen is dropped
		// without passing through back()'s check that it is finishing.
		stack.remove(stack.size() - 1);
		intents.remove(intents.size() - 1);
	}

	/** The top screen has finished: its result goes to the screen below, which comes back. */
	private void back()
	{
		Activity done = top().get();
		Intent started = intents.get(intents.size() - 1);
		// back() requires the top screen to have called finish itself.
		assertTrue(done.getClass().getSimpleName() + " still open", done.isFinishing());
		top().pause().stop().destroy();
		forget();
		// With nothing left below, there is no one to hand the result to or resume.
		if (stack.isEmpty()) return;
		try
		{
			// The shadow throws when the screen below never started this intent for a result; that
			// case is caught and ignored.
			shadowOf(top().get()).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		}
		catch (RuntimeException notForResult)
		{
			// started with startActivity: no result to hand back
		}
		// Resumes the uncovered screen the way Android does when a screen on top of it closes.
		top().restart().start().resume();
		idle(300);
	}

	// ---- views

	static List<String> textsOf(View v)
	{
		// Depth-first, a parent's text comes before its children's, and every text is trimmed.
		List<String> l = new ArrayList<String>();
		if (v instanceof TextView) l.add(((TextView) v).getText().toString().trim());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			l.addAll(textsOf(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/** The first view under v that shows the text, or is of the type. */
	static View find(View v, Object textOrType)
	{
		// A Class argument matches by type; any other argument matches a TextView whose trimmed
		// text equals it. Children are searched in order, and the first hit wins.
		if (textOrType instanceof Class ? ((Class<?>) textOrType).isInstance(v)
				: v instanceof TextView && textOrType.equals(((TextView) v).getText().toString().trim())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			View f = find(((ViewGroup) v).getChildAt(i), textOrType);
			if (f != null) return f;
		}
		return null;
	}

	/** Taps the view under root that shows the text. */
	static void tap(View root, String text)
	{
		View v = find(root, text);
		assertTrue("no " + text, v != null);
		v.performClick();
		idle(400);
	}

	static void tap(Activity a, String text)
	{
		tap(a.getWindow().getDecorView(), text);
	}

	static void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
		idle(300);
	}

	/** The texts of the dialog on top. */
	static List<String> dialog()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns an empty list when there is no dialog or the latest one is closed, so once a
		// dialog is dismissed, contains checks on it fail.
		return d == null || !d.isShowing() ? new ArrayList<String>() : textsOf(d.getWindow().getDecorView());
	}

	static void dialogTap(String text)
	{
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	static void dialogClick(int id)
	{
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle(400);
	}

	/** The rows of a list as its adapter builds them (header rows left out), texts joined by "|". */
	static List<String> rows(AdapterView<?> list)
	{
		List<String> l = new ArrayList<String>();
		// For a ListView, counting starts after the header rows; other adapter views start at
		// position 0.
		for (int i = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0; i < list.getAdapter().getCount(); i++)
			l.add(String.join("|", textsOf(rowView(list, i))));
		return l;
	}

	static View rowView(AdapterView<?> list, int i)
	{
		// A null convertView makes the adapter build a new, detached row from its current data on
		// every call.
		return list.getAdapter().getView(i, null, list);
	}

	static ListView list(Activity a, int id)
	{
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Taps the row of a list that shows the text. */
	static void row(AdapterView<?> list, String text)
	{
		Adapter a = list.getAdapter();
		// Unlike rows(), this loop starts at position 0, so the position and id passed to the
		// click are raw adapter values.
		for (int i = 0; i < a.getCount(); i++)
			if (textsOf(rowView(list, i)).contains(text))
			{
				list.performItemClick(rowView(list, i), i, a.getItemId(i));
				idle(300);
				return;
			}
		throw new AssertionError("no row " + text);
	}

	static void drag(View v, float x0, float y0, float x1, float y1)
	{
		long t = SystemClock.uptimeMillis();
		// The events go straight to onTouchEvent, not through dispatch, 50 ms apart.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	// ---- favourites

	/** A favourite of liming's, newer than those before it. */
	static void fav(int target, String targetId)
	{
		JSONArray t = ReplacementServer.table("favorites");
		// createDate grows by 1000 ms for each row already in the table; with 3 rows present, the
		// new favourite gets 1434000000000 + 3000.
		t.add(new JSONObject().fluentPut("id", "f" + targetId).fluentPut("userId", LIMING).fluentPut("target", target)
				.fluentPut("targetId", targetId).fluentPut("createDate", 1434000000000L + t.size() * 1000));
	}

	@Test
	public void favourites() throws Exception
	{
		// The checks below place target 7 on the default tab, targets 9 and 1 under 我的房源, and
		// target 10 on the cooperation tab.
		fav(7, "538eb7e90cf25dda25c0b6e3");
		fav(7, "c20d8ac04ae2b412aaa613b7");
		fav(10, "d9c2a84bca853a7e4b389651");
		fav(1, "144cce165e9b405a014d015e");
		fav(9, "7729d8bbda360bcda8660110");
		tab(R.id.yf_navigation_me_rl);
		click(main, R.id.yf_me_mycollection_ll);
		ProjectCollectionActivity a = go(ProjectCollectionActivity.class);
		ListView list = list(a, R.id.yf_project_collection_listView);
		assertEquals(2, rows(list).size());
		assertTrue(rows(list).toString().contains("金域华府|9800.0元/平米|渝北-新牌坊"));
		// one favourite was dropped meanwhile: a pull shows the rest
		ReplacementServer.table("favorites").remove(0);
		pull((PullToRefreshListView) a.findViewById(R.id.yf_project_collection_listView), true);
		assertEquals(1, rows(list).size());
		// Position 1 is the first data row, just below the header.
		rowView(list, 1).findViewById(R.id.main_layout).performClick();
		Intent project = nextStarted();
		assertEquals(ProjectElectronicDetailNewActivity.class.getName(), project.getComponent().getClassName());
		assertEquals("c20d8ac04ae2b412aaa613b7", project.getStringExtra("projectId"));
		// 我的房源: the estate (newest, only its icon), then the sale listing, which opens its page
		click(a, R.id.yf_project_collection_myresource_tab);
		assertEquals(2, rows(list).size());
		assertTrue(rows(list).get(1).startsWith("龙湖花园精装三房 南北通透 满五唯一|150万元"));
		// Position 2 is the second data row, the sale listing.
		rowView(list, 2).findViewById(R.id.main_layout).performClick();
		Intent sale = nextStarted();
		assertEquals(ProjectUsersaleDetailActivity.class.getName(), sale.getComponent().getClassName());
		assertEquals("144cce165e9b405a014d015e", sale.getStringExtra("usersaleId"));
		click(a, R.id.yf_project_collection_cooperation_tab);
		assertEquals("[观音桥花园|98万|江北-观音桥|2室1厅1卫  / 72㎡|2015-06-11|详情|删除]", rows(list).toString());
		rowView(list, 1).findViewById(R.id.main_layout).performClick();
		assertEquals("d9c2a84bca853a7e4b389651", go(CooperationInfoActivity.class).getIntent().getStringExtra("memberSaleId"));
	}

	// ---- house-subscription settings

	@Test
	public void subscriptionSettings() throws Exception
	{
		tab(R.id.yf_navigation_friends_rl);
		ListView friends = (ListView) main.findViewById(R.id.yf_friends_list_lv);
		for (int i = 0; i < friends.getAdapter().getCount(); i++)
			if ("item_house_subscription".equals(((FriendInfo) friends.getAdapter().getItem(i)).getUsername()))
				friends.performItemClick(rowView(friends, i), i, i);
		ProjectSubscriptionSettingActivity s = go(ProjectSubscriptionSettingActivity.class);
		// login brought the server's setting: on, no quiet hours
		assertEquals("启用", text(s, R.id.yf_switch_text_tv));
		click(s, R.id.yf_switch_ll);
		assertEquals("未启用", text(s, R.id.yf_switch_text_tv));
		// Turns the main switch back on before the quiet-hours switch is checked.
		click(s, R.id.yf_switch_ll);
		assertEquals("未启用", text(s, R.id.yf_switch_text_kq));
		// Turning quiet hours on gives the 8-20 hours that are checked on the saved setting.
		click(s, R.id.yf_switch_sm);
		assertEquals("启用", text(s, R.id.yf_switch_text_kq));
		// 类别: none is refused, then 二手 + 商铺
		click(s, R.id.yf_switch_lb);
		SubscriptionLeibieActivity lb = go(SubscriptionLeibieActivity.class);
		// With nothing ticked, the OK button shows a dialog instead of finishing.
		click(lb, R.id.test_carebusiness_ok_ll);
		assertTrue(dialog().contains("请至少选择一项关注类型!"));
		dialogTap("确定");
		click(lb, R.id.yf_carebusiness_ershou_ll);
		click(lb, R.id.yf_carebusiness_business_ll);
		click(lb, R.id.test_carebusiness_ok_ll);
		// The type screen has finished with its result; back hands it to the settings screen.
		back();
		assertEquals("二手房等", text(s, R.id.yf_switch_text_lb));
		// 商圈 per district
		click(s, R.id.yf_switch_sq);
		ProjectSubscriptionSettingShangQuanActivity sq = go(ProjectSubscriptionSettingShangQuanActivity.class);
		ListView districts = (ListView) sq.findViewById(R.id.yf_project_subscription_setting_shangquan_district);
		ListView hotAreas = (ListView) sq.findViewById(R.id.yf_project_subscription_setting_shangquan_hotArea);
		// Each district is chosen and then one of its hot areas, giving the two hot areas checked
		// on the saved setting.
		row(districts, "渝北");
		row(hotAreas, "新牌坊");
		row(districts, "江北");
		row(hotAreas, "观音桥");
		tap(sq, "返回");
		back();
		assertTrue(text(s, R.id.yf_switch_text_sq).contains("渝北,新牌坊"));
		// 整租 above 3000
		click(s, R.id.yf_switch_xz);
		SubscriptionXianzhiActivity xz = go(SubscriptionXianzhiActivity.class);
		((CheckBox) xz.findViewById(R.id.yf_subscript_style_zhengzu)).setChecked(true);
		type(xz, R.id.yf_subscript_price_et, "3000");
		click(xz, R.id.yf_subzf_sure_ll);
		back();
		assertEquals("整租3000元以上", text(s, R.id.yf_switch_text_xz));
		// keyword 学区, twice
		click(s, R.id.yf_switch_keyword);
		SubscriptionKeywordActivity kw = go(SubscriptionKeywordActivity.class);
		// The second add of the same keyword shows a toast, and the count stays at 1.
		for (int i = 0; i < 2; i++)
		{
			type(kw, R.id.yf_subkeyword_content_et, "学区");
			click(kw, R.id.yf_subscript_addbtn);
		}
		assertEquals("该关键字已保存", toast());
		assertEquals("1", text(kw, R.id.yf_subscript_keyword_tv));
		tap(kw, "返回");
		back();
		assertEquals("学区", text(s, R.id.yf_switch_keyword_tv));
		// back asks to save; 确定 sends the settings and keeps them on the phone
		tap(s, "返回");
		assertTrue(dialog().contains("确定保存订阅设置吗？"));
		dialogTap("确定");
		// Saving is asynchronous; the phone keeps the chosen types as [1,6], the same list the
		// server row holds under business.
		assertTrue(waitFor(() -> s.getSharedPreferences("yf_subscription_setting_preferences", 0).getString("subscription_type", "").equals("[1,6]")));
		JSONObject set = (JSONObject) ReplacementServer.table("subSettings").get(0);
		assertEquals("[1,6]", set.getJSONArray("business").toJSONString());
		assertEquals(2, set.getJSONArray("hotAreas").size());
		assertEquals("[\"学区\"]", set.getJSONArray("houseKeyWord").toJSONString());
		assertEquals("8-20", set.getIntValue("noticeTimeBegin") + "-" + set.getIntValue("noticeTimeEnd"));
		assertEquals(1, set.getIntValue("chuzuCondition"));
		assertEquals(3000, set.getIntValue("houseResPrice"));
		assertTrue(set.getBooleanValue("powerSwitch"));
	}

	// ---- subscribed-house pushes

	/** Delivers a house push as JPush does: a notification broadcast that the app's receiver stores. */
	static void push(String business, String objectId)
	{
		// setPackage limits the broadcast to the app's own receivers.
		Intent i = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage("cn.gardalio.yofangmobile");
		// EXTRA_EXTRA carries a JSON string with the message type, the business code and the
		// object id.
		i.putExtra(JPushInterface.EXTRA_ALERT, "新房源").putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject()
				.fluentPut("pushMessageType", "1").fluentPut("objectId", objectId).fluentPut("business", business).toJSONString());
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		idle(200);
	}

	@Test
	public void subscribedPushes() throws Exception
	{
		tab(R.id.yf_navigation_me_rl);
		click(main, R.id.yf_me_my_subscribe_ll);
		assertTrue(texts(go(HouseListActivity.class)).contains("未查到相关数据"));
		// top() is the HouseListActivity; its 返回 finishes it, and back() pops it.
		tap(top().get(), "返回");
		back();
		push("1", "144cce165e9b405a014d015e");
		// Business 1 is the sale listing and 2 the one shown as 2500元/月.
		push("2", "b465115470cb8e07cfe862ff");
		click(main, R.id.yf_me_my_subscribe_ll);
		HouseListActivity a = go(HouseListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.yf_project_collection_listView);
		assertEquals(2, rows(list).size());
		assertTrue(rows(list).toString().contains("2500元/月"));
		rowView(list, 0).findViewById(R.id.main_layout).performClick();
		// The order of the two rows is not checked, so the started detail may be of either kind.
		assertTrue(nextStarted().getComponent().getClassName().matches(".*Project(Usersale|Chuzu)DetailActivity"));
		// settings, then clear all
		tap(a, "设置");
		tap(go(ProjectSubscriptionSettingActivity.class), "返回");
		// 取消 on the save dialog leaves without saving and finishes the settings screen.
		dialogTap("取消");
		back();
		tap(a, "清空");
		// The clear confirmation is an activity, so it goes through go and back.
		tap(go(AlertDialogActivity.class), "确定");
		back();
		assertTrue(texts(a).contains("未查到相关数据"));
	}

	// ---- register a house for sale

	/** Chooses the entry of a spinner that shows the text. */
	static void spin(Activity a, int id, String text)
	{
		Spinner sp = (Spinner) a.findViewById(id);
		for (int i = 0; i < sp.getAdapter().getCount(); i++)
			if (text.equals(sp.getAdapter().getItem(i))) sp.setSelection(i);
		idle(200);
		assertEquals(text, sp.getSelectedItem());
	}

	/** Turns a wheel by n entries, as a finger drags it up. */
	static void wheel(Activity a, int id, int n)
	{
		View v = a.findViewById(id);
		// Each entry is 44 scaled pixels; with n = 2 and a scaledDensity of 1.5, the finger moves
		// from y 500 to y 368.
		drag(v, 10, 500, 10, 500 - 44 * v.getResources().getDisplayMetrics().scaledDensity * n);
	}

	/** Opens a list picker from a form, taps the entry with the text and comes back. */
	private void choose(Activity form, int rowId, Class<? extends Activity> picker, String text)
	{
		click(form, rowId);
		// Every list picker uses the same list id.
		row((ListView) go(picker).findViewById(R.id.yf_housetype_select_lv), text);
		back();
	}

	/** Stands for the system's media provider: a scanned file keeps its file URI. */
	public static class Media extends ContentProvider
	{
		/**
		 * Every call answers with the file URI of the path in arg, whatever the method name.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras)
		{
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		/**
		 * onCreate returns true so the provider is usable; every other operation does nothing and
		 * returns null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Taps the add cell of a photo screen; the picker's camera writes a picture where it is asked to. */
	private void photo(Activity images) throws Exception
	{
		GridView grid = (GridView) images.findViewById(R.id.yf_image_upload_gv);
		// The last grid cell is the add cell.
		rowView(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.yf_image_upload_img).performClick();
		SelectPicActivity pick = go(SelectPicActivity.class);
		// Registers the provider under the media authority, so the app's media calls reach it.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		click(pick, R.id.yf_take_photo_btn);
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names where the picture should be written; the test writes a 40x30
		// JPEG there with ImageIO.
		File f = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		// The result carries no data, so the app must read the picture from the path it asked for.
		shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, null);
		// The picker must have finished after the result for back() to pass.
		back();
	}

	@Test
	public void registerHouse() throws Exception
	{
		tab(R.id.yf_navigation_me_rl);
		click(main, R.id.yf_me_egistration_house_ll);
		EgistrationhouseActivity a = go(EgistrationhouseActivity.class);
		AutoCompleteTextView xiaoqu = (AutoCompleteTextView) a.findViewById(R.id.yf_djhouse_xiaoqu_et);
		// Typing one character at a time gives each keystroke its own lookup; the poll waits until
		// one suggestion is left.
		for (String typed : new String[] { "龙", "龙湖", "龙湖花", "龙湖花园" })
			xiaoqu.setText(typed);
		assertTrue(waitFor(() -> xiaoqu.getAdapter() != null && xiaoqu.getAdapter().getCount() == 1));
		// once the lookups of all keystrokes are in, the suggestion gives the estate's id and area
		idle(1000);
		xiaoqu.showDropDown();
		idle(100);
		// DPAD_DOWN highlights the first suggestion, and ENTER picks it.
		for (int code : new int[] { KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER })
		{
			xiaoqu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			xiaoqu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			idle(100);
		}
		idle(300);
		assertEquals("重庆-渝北-新牌坊", text(a, R.id.yf_egistrationhouse_quyu_tv));
		click(a, R.id.yf_egistrationhouse_quyu_rl);
		Activity area = go(AreaSwitchInCooperationActivity.class);
		spin(area, R.id.yf_district_sp, "渝北");
		spin(area, R.id.yf_hotarea_sp, "新牌坊");
		click(area, R.id.yf_updateuser_area_ok_ll);
		back();
		choose(a, R.id.yf_egistrationhouse_use_rl, HousePurposesSelectActivity.class, "普通住宅");
		choose(a, R.id.yf_egistrationhouse_fangxing_rl, BuildTypesSelectActivity.class, "板楼");
		choose(a, R.id.yf_egistrationhouse_renovation_rl, DecorationSelectActivity.class, "精装");
		choose(a, R.id.yf_egistrationhouse_years_rl, YearsActivity.class, "2005年");
		choose(a, R.id.yf_egistrationhouse_orientation_rl, OrientationSelectActivity.class, "南");
		click(a, R.id.yf_egistrationhouse_huxing_rl);
		Activity huxing = go(HuxingActivity.class);
		wheel(huxing, R.id.yf_djhouse_rooms, 2);
		// Two steps on rooms give 三居室, two on lobby give 二厅, and one on toilet gives 一卫, matching
		// the text checked below.
		wheel(huxing, R.id.yf_djhouse_lobby, 2);
		wheel(huxing, R.id.yf_djhouse_toilet, 1);
		click(huxing, R.id.yf_djhouse_sure_tv);
		back();
		assertEquals("三居室-二厅-一卫", text(a, R.id.yf_egistrationhouse_huxing_tv));
		type(a, R.id.yf_djhouse_price_et, "150");
		type(a, R.id.yf_djhouse_square_et, "89");
		type(a, R.id.yf_djhouse_loucen_et, "12");
		type(a, R.id.yf_djhouse_totalloucen_et, "10");
		// Floor 12 of 10 is refused by the dialog; 5 of 18 is then accepted.
		click(a, R.id.yf_egistrationhouse_next_btn);
		assertTrue(dialog().contains("楼层数不能大于总楼层数"));
		dialogTap("确定");
		type(a, R.id.yf_djhouse_loucen_et, "5");
		type(a, R.id.yf_djhouse_totalloucen_et, "18");
		click(a, R.id.yf_egistrationhouse_next_btn);
		EgistrationhouseSecondActivity second = go(EgistrationhouseSecondActivity.class);
		type(second, R.id.yf_egistrationhouse_title_et, "龙湖花园三房 急售");
		type(second, R.id.yf_egistrationhouse_name_et, "李明");
		type(second, R.id.yf_egistrationhouse_mobile_et, "13800138000");
		// five photos at most
		click(second, R.id.yf_egistrationhouse_uploadpic_ll);
		EgistrationhouseImageActivity images = go(EgistrationhouseImageActivity.class);
		for (int i = 0; i < 5; i++)
			photo(images);
		// After five photos, the add cell refuses a sixth.
		tap(images, "添加图片");
		assertEquals("最多可上传5张图片!", toast());
		tap(images, "上传");
		back();
		assertEquals("5", text(second, R.id.yf_image_size_tv));
		click(second, R.id.yf_egistrationhouse_switch_fl);
		click(second, R.id.yf_egistrationhouse_submit_btn);
		assertTrue(waitFor(() -> dialog().contains("房源登记成功,点击查看可进入我的房源进行浏览.")));
		// Index 3 is the row added after the three already in the table.
		JSONObject saved = (JSONObject) ReplacementServer.table("membersales").get(3);
		assertEquals(5, saved.getJSONArray("images").size());
		assertEquals("7729d8bbda360bcda8660110", saved.getString("xiaoquId"));
		// The expected line lists the saved fields in the order they are joined below.
		assertEquals("渝北 新牌坊 5/18 3 2 1 150 89 3 2005 南 精装 板楼 13800138000", String.join(" ", saved.getString("district"),
				saved.getString("hotArea"), saved.getString("louceng"), saved.getString("rooms"), saved.getString("lobby"),
				saved.getString("toilet"), saved.getString("price"), saved.getString("square"), saved.getString("houseType"),
				saved.getString("eraInt"), saved.getString("chaoxiang"), saved.getString("decoration"), saved.getString("buildType"),
				saved.getString("mobile")));
		assertTrue(saved.getBooleanValue("publish"));
		dialogTap("查看");
		assertTrue(rows(list(go(MyhousingActivity.class), R.id.yf_project_guesthouses_listView)).toString().matches(".*150万[^,]*来自有房中介.*"));
		// The list screen is dropped without finishing; back() then pops the second form into the
		// first, which is checked to be finishing.
		forget();
		back();
		assertTrue(a.isFinishing());
	}

	// ---- edit my listing

	private MyhousingDetailActivity openListing(String rowText)
	{
		// With an empty stack, the list is opened from the home tab; otherwise the current top
		// must already be the list screen.
		if (stack.isEmpty())
		{
			tab(R.id.yf_navigation_home_rl);
			click(main, R.id.yf_main_myhousing_ll);
			go(MyhousingActivity.class);
		}
		row(list(top().get(), R.id.yf_project_guesthouses_listView), rowText);
		return go(MyhousingDetailActivity.class);
	}

	@Test
	public void editListing() throws Exception
	{
		MyhousingDetailActivity d = openListing("155万");
		click(d, R.id.yf_myhousing_operation_btn);
		dialogClick(R.id.yf_myhousing_modify_ll);
		EgistrationhouseUpdateActivity u = go(EgistrationhouseUpdateActivity.class);
		assertEquals("龙湖花园", text(u, R.id.yf_egistrationhouse_xiaoqu_et));
		assertEquals("重庆-渝北-新牌坊", text(u, R.id.yf_egistrationhouse_quyu_tv));
		assertEquals("三居室-二厅-一卫", text(u, R.id.yf_egistrationhouse_huxing_tv));
		assertEquals("普通住宅", text(u, R.id.yf_egistrationhouse_use_tv));
		assertEquals("2006年", text(u, R.id.yf_egistrationhouse_years_tv));
		type(u, R.id.yf_djhouse_price_et, "160");
		choose(u, R.id.yf_egistrationhouse_renovation_rl, DecorationSelectActivity.class, "简装");
		click(u, R.id.yf_egistrationhouse_next_btn);
		EgistrationhouseUpdateSecondActivity s2 = go(EgistrationhouseUpdateSecondActivity.class);
		assertEquals("龙湖花园三房 业主急售", text(s2, R.id.yf_egistrationhouse_title_et));
		// An empty title is refused by a dialog.
		type(s2, R.id.yf_egistrationhouse_title_et, "");
		click(s2, R.id.yf_egistrationhouse_submit_btn);
		assertTrue(dialog().contains("标题不能为空，请填写"));
		dialogTap("确定");
		type(s2, R.id.yf_egistrationhouse_title_et, "龙湖花园三房 降价");
		click(s2, R.id.yf_egistrationhouse_uploadpic_ll);
		EgistrationhouseImageUpdateActivity images = go(EgistrationhouseImageUpdateActivity.class);
		// One new photo plus the listing's two existing ones gives 3.
		photo(images);
		tap(images, "上传");
		back();
		assertEquals("3", text(s2, R.id.yf_image_size_tv));
		click(s2, R.id.yf_egistrationhouse_submit_btn);
		assertTrue(waitFor(() -> "修改成功!".equals(toast())));
		// The update form sets result 101; the two backs pop it and the first form, so the detail
		// screen resumes.
		assertEquals(101, shadowOf(s2).getResultCode());
		back();
		back();
		JSONObject s = (JSONObject) ReplacementServer.table("membersales").get(0);
		assertEquals("160 简装 龙湖花园三房 降价 3", s.getIntValue("price") + " " + s.getString("decoration") + " "
				+ s.getString("title") + " " + s.getJSONArray("images").size());
		// The detail screen reloads and shows the new price.
		assertTrue(waitFor(() -> "160万".equals(text(d, R.id.yf_myhousing_price_tv))));
	}

	// ---- manage my listings

	/** A listing of liming's on the server, copied from his seed listing with other values. */
	static JSONObject sale(String id, String title, double price)
	{
		JSONArray t = ReplacementServer.table("membersales");
		// The JSON round trip copies the seed row, so later edits leave the seed untouched; a null
		// title makes perfectInformation false.
		JSONObject s = JSON.parseObject(((JSONObject) t.get(0)).toJSONString()).fluentPut("_id", id).fluentPut("title", title)
				.fluentPut("price", price).fluentPut("publish", false).fluentPut("publishCooperation", false)
				.fluentPut("perfectInformation", title != null);
		// Each copy is set back 1000 ms per row already in the table; with 3 rows, it is 3000 ms
		// older than the seed.
		s.put("refreshDateLong", s.getLongValue("refreshDateLong") - t.size() * 1000);
		t.add(s);
		return s;
	}

	@Test
	public void manageListings() throws Exception
	{
		sale("d0000000000000000000000a", "龙湖花园大三房", 300);
		tab(R.id.yf_navigation_home_rl);
		click(main, R.id.yf_main_myhousing_ll);
		MyhousingActivity m = go(MyhousingActivity.class);
		PullToRefreshListView pl = (PullToRefreshListView) m.findViewById(R.id.yf_project_guesthouses_listView);
		assertEquals(2, rows(pl.getRefreshableView()).size());
		// The new row appears only after the pull refreshes the list.
		sale("d0000000000000000000000b", "龙湖花园二房", 120);
		pull(pl, true);
		assertEquals(3, rows(pl.getRefreshableView()).size());
		// price 100-200 万 on the range bar (0..100 in steps of 10万)
		m.findViewById(R.id.yf_guesthouses_search_img).performClick();
		CommonSearchActivity search = go(CommonSearchActivity.class);
		View bar = ((ViewGroup) search.findViewById(R.id.layout_price_ll)).getChildAt(0);
		// r is the thumb radius of 12 dp, and w is the track width between the two ends. A
		// position is r plus the fraction of w: 20/100 stands for 200万, and 10/100 for 100万.
		float r = 12 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
		drag(bar, r, 5, r + w * 20 / 100, 5);
		drag(bar, r, 5, r + w * 10 / 100, 5);
		click(search, R.id.yf_common_search_btn);
		back();
		assertEquals(2, rows(pl.getRefreshableView()).size());
		// 155万 and 120万 fall inside 100–200万; the 300万 listing is filtered out.
		assertTrue(rows(pl.getRefreshableView()).toString().matches(".*155万.*120万.*"));
		MyhousingDetailActivity d = openListing("155万");
		assertEquals("155万", text(d, R.id.yf_myhousing_price_tv));
		assertEquals("17415元/㎡", text(d, R.id.yf_myhousing_unitprice_tv));
		// 操作: 刷新, 下架, 上架, 合作 (withdraws the offer), 跟进, 删除
		JSONObject seed = (JSONObject) ReplacementServer.table("membersales").get(0);
		String refreshed = seed.getString("refreshDate");
		click(d, R.id.yf_myhousing_operation_btn);
		dialogClick(R.id.yf_dialog_myhousing_update_ll);
		assertTrue(waitFor(() -> dialog().contains("刷新成功")));
		dialogTap("确定");
		assertTrue(!refreshed.equals(seed.getString("refreshDate")));
		click(d, R.id.yf_myhousing_operation_btn);
		dialogClick(R.id.yf_myhousing_on_off_ll);
		assertTrue(waitFor(() -> dialog().contains("下架成功")));
		dialogTap("确定");
		assertTrue(!seed.getBooleanValue("publish"));
		click(d, R.id.yf_myhousing_operation_btn);
		dialogClick(R.id.yf_myhousing_on_off_ll);
		assertTrue(waitFor(() -> dialog().contains("房源已成功上架到有房在线和有房网.")));
		dialogTap("确定");
		assertTrue(seed.getBooleanValue("publish"));
		click(d, R.id.yf_myhousing_operation_btn);
		dialogClick(R.id.yf_myhousing_cooperation_ll);
		// For a listing already offered, this item withdraws the offer without a dialog and hides
		// the status label.
		assertTrue(waitFor(() -> !seed.getBooleanValue("publishCooperation")));
		assertEquals(View.INVISIBLE, d.findViewById(R.id.yf_myhousing_status_tv).getVisibility());
		click(d, R.id.yf_myhousing_operation_btn);
		dialogClick(R.id.yf_follow_up_ll);
		CustomerFollowUpActivity f = go(CustomerFollowUpActivity.class);
		type(f, R.id.yf_followup_content_et, "已带看");
		click(f, R.id.yf_followup_confirm_btn);
		back();
		assertTrue(waitFor(() -> dialog().contains("跟进成功!")));
		dialogTap("确定");
		ListView remarks = (ListView) d.findViewById(R.id.yf_membersale_remark_msg_lv);
		assertTrue(waitFor(() -> rows(remarks).toString().contains("已带看")));
		click(d, R.id.yf_myhousing_operation_btn);
		dialogClick(R.id.yf_myhousing_delete_ll);
		assertTrue(waitFor(() -> dialog().contains("删除成功")));
		dialogTap("确定");
		back();
		// The first 10 characters of the list's string are "[" plus the first row's opening texts.
		assertEquals("[龙湖花园|120万", rows(pl.getRefreshableView()).toString().substring(0, 10));
		assertEquals(2, ReplacementServer.table("membersales").size() - 2);
	}

	@Test
	public void incompleteAndOwnerListings() throws Exception
	{
		// A listing with no title and price 0 is unfinished and shows as 面议.
		sale("d0000000000000000000000c", null, 0);
		// an owner's house goes into the library (加入房源库); each listing names where it came from
		row(commissions(), "150.0万");
		OwnerhouseDetailActivity o = go(OwnerhouseDetailActivity.class);
		click(o, R.id.yf_myhousing_jiaru);
		assertTrue(waitFor(() -> o.findViewById(R.id.yf_myhousing_jiaru).getVisibility() == View.GONE));
		// main stays live below the stack, so its button can be clicked while other screens sit on
		// the stack.
		click(main, R.id.yf_main_myhousing_ll);
		assertTrue(rows(list(go(MyhousingActivity.class), R.id.yf_project_guesthouses_listView)).toString()
				.matches("\\[龙湖花园\\|150万\\|.*\\|来自有房个人, 龙湖花园\\|155万\\|.*\\|来自有房中介, .*"));
		// an unfinished listing may neither be offered nor go on sale: the dialog leads to editing it
		MyhousingDetailActivity d = openListing("面议");
		click(d, R.id.yf_myhousing_operation_btn);
		dialogClick(R.id.yf_myhousing_cooperation_ll);
		assertTrue(dialog().contains("请先去完善房源资料后再发布合作!"));
		dialogTap("确定");
		// The dialog leads to the update form for the unfinished listing's id.
		assertEquals("d0000000000000000000000c", go(EgistrationhouseUpdateActivity.class).getIntent().getStringExtra("memberSaleId"));
		tap(top().get(), "返回");
		back();
		click(d, R.id.yf_myhousing_operation_btn);
		dialogClick(R.id.yf_myhousing_on_off_ll);
		assertTrue(dialog().contains("请先去完善房源资料后再进行上架操作!"));
		dialogTap("确定");
		tap(go(EgistrationhouseUpdateActivity.class), "返回");
		back();
		// my own listing has no owner to chat with
		click(d, R.id.yf_myhousing_contact);
		assertEquals("该业主信息不存在", toast());
		tap(d, "返回");
		// Popping the detail leaves the list screen on top, so openListing reuses it.
		back();
		// one from an owner's house: 联系业主 opens the chat with that owner
		d = openListing("150万");
		click(d, R.id.yf_myhousing_contact);
		Intent chat = nextStarted();
		assertEquals(ChatOfProprietorActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("f56fecf4b10d4eecb05decc7", chat.getStringExtra("customerId"));
	}

	// ---- offer a listing for cooperation

	@Test
	public void offerForCooperation() throws Exception
	{
		// sale returns the live server row, so s shows what the server stored.
		JSONObject s = sale("d0000000000000000000000e", "龙湖花园三房 可合作", 150);
		MyhousingDetailActivity d = openListing("150万");
		click(d, R.id.yf_myhousing_operation_btn);
		dialogClick(R.id.yf_myhousing_cooperation_ll);
		PublishMemberSaleActivity p = go(PublishMemberSaleActivity.class);
		type(p, R.id.yf_publishmembersale_input_et, "佣金五五分");
		click(p, R.id.yf_publishmembersale_submit_btn);
		assertTrue(dialog().contains("请选择合作期限!"));
		dialogTap("确定");
		// After both ticks, validityDate is 3, as checked below.
		click(p, R.id.yf_publishmembersale_check1_ll);
		click(p, R.id.yf_publishmembersale_check3_ll);
		click(p, R.id.yf_publishmembersale_submit_btn);
		assertTrue(waitFor(() -> dialog().contains("合作发布成功,可前往合作专区查看.")));
		assertEquals("true 3 佣金五五分", s.getBooleanValue("publishCooperation") + " " + s.getIntValue("validityDate") + " " + s.getString("yongjin"));
		dialogTap("查看");
		assertEquals(CooperationActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The form sets result 301; back() hands it to the detail screen, which then shows the
		// status label.
		assertEquals(301, shadowOf(p).getResultCode());
		back();
		assertEquals(View.VISIBLE, d.findViewById(R.id.yf_myhousing_status_tv).getVisibility());
	}

	// ---- owners' commissions

	private ListView commissions()
	{
		// Opens the commissions list; its activity stays on top of the stack.
		tab(R.id.yf_navigation_home_rl);
		click(main, R.id.yf_main_myweituo_ll);
		return list(go(OwnerhouseListActivity.class), R.id.yf_owenerhouse_listV);
	}

	@Test
	public void acceptCommission() throws Exception
	{
		((JSONObject) ReplacementServer.table("ownerHouses").get(0)).put("bothDealStatus", 1);
		ListView list = commissions();
		OwnerhouseListActivity l = (OwnerhouseListActivity) top().get();
		assertEquals(2, rows(list).size());
		pull((PullToRefreshListView) l.findViewById(R.id.yf_owenerhouse_listV), true);
		assertEquals("[龙湖花园三房 业主直售|150.0万|3室2厅1卫/ 90㎡|2015-06-12|渝北-新牌坊|未处理, 观音桥两房 拎包入住|123.0万|2室2厅1卫/ 98㎡|2015-06-11|江北-观音桥|已接受]",
				rows(list).toString());
		row(list, "150.0万");
		OwnerhouseDetailActivity d = go(OwnerhouseDetailActivity.class);
		assertEquals("150万 5/18 星期六   星期日 9:00--18:00", text(d, R.id.yf_ownerhouse_detail_price) + " "
				+ text(d, R.id.yf_ownerhouse_detail_louceng) + " " + text(d, R.id.yf_ownerhouse_detail_lookdata) + " "
				+ text(d, R.id.yf_ownerhouse_detail_looktime));
		// 加入房源库 hides itself
		click(d, R.id.yf_myhousing_jiaru);
		assertTrue(waitFor(() -> d.findViewById(R.id.yf_myhousing_jiaru).getVisibility() == View.GONE));
		// Adding the house to the library creates membersales row 3, linked to the owner house.
		assertEquals(LONGHU_HOUSE, ((JSONObject) ReplacementServer.table("membersales").get(3)).getString("ownerHouseId"));
		// 成交确认
		click(d, R.id.yf_myhousing_application);
		dialogClick(R.id.yf_ownerhouse_sure_tv);
		assertTrue(waitFor(() -> ReplacementServer.table("dealConfirms").size() == 1));
		// 联系业主
		click(d, R.id.yf_myhousing_contact);
		// The poll goes through started intents until the chat screen's intent appears.
		assertTrue(waitFor(() -> {
			Intent i = nextStarted();
			return i != null && ChatOfProprietorActivity.class.getName().equals(i.getComponent().getClassName());
		}));
		// 接受委托: the listing's page opens and the list closes
		click(d, R.id.yf_guesthouses_accept_ll);
		assertTrue(waitFor(() -> dialog().contains("您已接受该业主的委托")));
		dialogTap("确定");
		// Accepting sets result 201 and opens the listing page; that page is dropped, and back()
		// hands 201 to the list, which then finishes.
		assertEquals(201, shadowOf(d).getResultCode());
		go(MyhousingDetailActivity.class);
		forget();
		back();
		assertTrue(l.isFinishing());
	}

	@Test
	public void refuseAndDeleteCommissions() throws Exception
	{
		JSONObject c = JSON.parseObject(((JSONObject) ReplacementServer.table("commissioneds").get(0)).toJSONString());
		// A copy with a new _id and another owner house makes a third commission.
		ReplacementServer.table("commissioneds").add(c.fluentPut("_id", "cc0000000000000000000001").fluentPut("ownerHouseId", "ef00a94fb2c8c2b6caca8510"));
		ListView list = commissions();
		Activity l = top().get();
		assertEquals(3, rows(list).size());
		row(list, "150.0万");
		click(go(OwnerhouseDetailActivity.class), R.id.yf_guesthouses_refuse_ll);
		assertTrue(waitFor(() -> dialog().contains("您已拒绝该业主的委托")));
		dialogTap("确定");
		// Refusing sets result 202, and the list then shows the refused status.
		assertEquals(202, shadowOf(top().get()).getResultCode());
		back();
		assertEquals(2, ((JSONObject) ReplacementServer.table("commissioneds").get(0)).getIntValue("userAgreeStatus"));
		assertTrue(rows(list).toString().contains("已拒绝"));
		// trash icon, tick one, 删除(1)
		click(l, R.id.yf_yezhu_list_deleteall_ll);
		row(list, "580.0万");
		assertEquals("删除(1)", text(l, R.id.yf_delete_more_btn));
		click(l, R.id.yf_delete_more_btn);
		assertTrue(waitFor(() -> rows(list).size() == 2));
		// 清空 asks first
		click(l, R.id.yf_yezhu_list_deleteall_ll);
		click(l, R.id.yf_delete_clear_btn);
		Activity ask = go(AlertDialogActivity.class);
		assertTrue(texts(ask).contains("是否清空所有的委托记录"));
		tap(ask, "确定");
		back();
		assertTrue(waitFor(() -> ReplacementServer.table("commissioneds").isEmpty()));
	}

	// ---- a viewing request to an owner

	/** Sets the viewing screen's date dialog to a day from today at an hour and confirms it. */
	private static void pickTime(Activity a, int days, int hour)
	{
		click(a, R.id.yf_appointment_data_tv);
		// The latest alert dialog is the date and time dialog just opened.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		Calendar day = Calendar.getInstance();
		// A negative number of days gives a past date.
		day.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) find(dlg.getWindow().getDecorView(), DatePicker.class)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) find(dlg.getWindow().getDecorView(), TimePicker.class);
		time.setCurrentHour(hour);
		time.setCurrentMinute(0);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(200);
	}

	@Test
	public void viewingRequest() throws Exception
	{
		row(commissions(), "150.0万");
		click(go(OwnerhouseDetailActivity.class), R.id.yf_myhousing_appoint);
		AppointmentYezhuActivity a = go(AppointmentYezhuActivity.class);
		assertEquals("星期六   星期日", text(a, R.id.yf_appointment_yezhu_lookdate));
		assertEquals("9:00--18:00", text(a, R.id.yf_appointment_yezhu_looktime));
		// yesterday is refused, then an empty name
		pickTime(a, -1, 10);
		type(a, R.id.yf_appointment_name_et, "王先生");
		click(a, R.id.yf_appointment_finish_btn);
		assertTrue(dialog().contains("预约时间不能小于当前时间"));
		dialogTap("确定");
		pickTime(a, 1, 10);
		type(a, R.id.yf_appointment_name_et, "");
		click(a, R.id.yf_appointment_finish_btn);
		assertTrue(dialog().contains("客户姓名不能为空"));
		dialogTap("确定");
		type(a, R.id.yf_appointment_name_et, "王先生");
		click(a, R.id.yf_appointment_finish_btn);
		assertTrue(waitFor(() -> dialog().contains("您的看房申请已发送,请等待业主通过!")));
		JSONObject apply = (JSONObject) ReplacementServer.table("lookHouseApplys").get(0);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// The saved date is tomorrow, formatted yyyy-MM-dd, followed by 10:00.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 10:00 王先生 f56fecf4b10d4eecb05decc7 " + LONGHU_HOUSE,
				apply.getString("lookDateStr") + " " + apply.getString("lookCustomerName") + " " + apply.getString("customerId") + " "
						+ apply.getString("ownerHouseId"));
		dialogTap("确定");
		// A sent request sets result 103 and finishes the screen.
		assertEquals(103, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	// ---- my viewing applications

	@Test
	public void viewingApplications() throws Exception
	{
		String[] houses = { LONGHU_HOUSE, "91abdaf68dbd07fa42d9d47e", "ef00a94fb2c8c2b6caca8510" };
		// houses[i % 3] gives LONGHU_HOUSE for i = 0, 3 and 6; updateTimeLong grows with i, so 客户6
		// is the newest.
		for (int i = 0; i < 7; i++)
			ReplacementServer.table("lookHouseApplys").add(new JSONObject().fluentPut("_id", "aa00000000000000000000" + i + "0")
					.fluentPut("userId", LIMING).fluentPut("ownerHouseId", houses[i % 3]).fluentPut("lookCustomerName", "客户" + i)
					.fluentPut("lookDate", "2015-06-2" + i + " 10:00:00").fluentPut("userAgreeStatus", 1)
					.fluentPut("updateTime", "2015-06-1" + i + " 10:00:00").fluentPut("updateTimeLong", 1434000000000L + i * 1000));
		// A preset unread count of 2 is cleared to an empty string once the screen opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("yf_pushmessage_type_preference", 0).edit()
				.putString("shared_key_type_lookhouse_msg_num", "2").commit();
		tab(R.id.yf_navigation_home_rl);
		click(main, R.id.yf_main_appoint_lookhouse_ll);
		MyLookHouseActivity a = go(MyLookHouseActivity.class);
		assertEquals("", cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils.getInstance(a).getTypeLookHouseMsgNum());
		PullToRefreshListView pl = (PullToRefreshListView) a.findViewById(R.id.yf_mylookhouse_list_lv);
		ListView list = pl.getRefreshableView();
		// The first page shows 5 rows; pulling from the bottom loads the other 2.
		assertEquals(5, rows(list).size());
		pull(pl, false);
		assertEquals(7, rows(list).size());
		assertTrue(rows(list).get(0).startsWith("龙湖花园三房 业主直售|客户6|2015-06-26 10:00:00"));
		row(list, "客户6");
		Intent detail = nextStarted();
		assertEquals(ProjectGuesthousesDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(LONGHU_HOUSE, detail.getStringExtra("ownerHouseId"));
		// trash icon, tick two, 删除(2)
		click(a, R.id.yf_lookhouse_list_deleteall_iv);
		// Ticking 客户6 and 客户5 leaves 5 rows after deletion.
		row(list, "客户6");
		row(list, "客户5");
		assertEquals("删除(2)", text(a, R.id.yf_delete_more_btn));
		click(a, R.id.yf_delete_more_btn);
		assertTrue(waitFor(() -> ReplacementServer.table("lookHouseApplys").size() == 5));
		assertEquals(5, rows(list).size());
		// 清空 asks first
		click(a, R.id.yf_lookhouse_list_deleteall_iv);
		click(a, R.id.yf_delete_clear_btn);
		Activity ask = go(AlertDialogActivity.class);
		assertTrue(texts(ask).contains("是否清空所有的看房记录"));
		tap(ask, "确定");
		back();
		assertTrue(waitFor(() -> ReplacementServer.table("lookHouseApplys").isEmpty()));
	}

	/** A listing whose estate name is longer than the field's 30 characters opens in the edit form. */
	@Test
	public void editListingWithLongEstateName() throws Exception
	{
		String name = "龙湖花园北区滨江一号观澜国际社区三期尚品雅居南苑东门临江大道八十八号楼";
		((JSONObject) ReplacementServer.table("membersales").get(0)).put("xiaoqu", name);
		MyhousingDetailActivity d = openListing("155万");
		click(d, R.id.yf_myhousing_operation_btn);
		dialogClick(R.id.yf_myhousing_modify_ll);
		EgistrationhouseUpdateActivity u = go(EgistrationhouseUpdateActivity.class);
		// Waiting for the price makes sure the form has filled in its data before the estate name
		// is read.
		assertTrue(waitFor(() -> text(u, R.id.yf_djhouse_price_et).length() > 0));
		// The field keeps the first 30 characters of the longer name.
		assertEquals(name.substring(0, 30), text(u, R.id.yf_egistrationhouse_xiaoqu_et));
	}

	/** A favourite estate that has no publicity pictures shows in the favourites. */
	@Test
	public void favouriteEstateWithoutPictures() throws Exception
	{
		((JSONObject) ReplacementServer.table("projects").get(0)).put("xuanchuan", new JSONArray());
		fav(7, ((JSONObject) ReplacementServer.table("projects").get(0)).getString("id"));
		tab(R.id.yf_navigation_me_rl);
		click(main, R.id.yf_me_mycollection_ll);
		ListView list = list(go(ProjectCollectionActivity.class), R.id.yf_project_collection_listView);
		assertTrue(rows(list).toString(), rows(list).toString().contains("金域华府"));
	}
}
