/*
 * Drives the app under Robolectric through end-to-end jobs on buyer customers and cooperation
 * posts: registering, listing, editing and deleting customers, filtering the cooperation zone, and
 * publishing, editing, pushing and browsing posts. Each test seeds the tables of
 * ReplacementServer, opens a screen the way a user would, works its views, then asserts on visible
 * texts, dialogs, toasts, started intents and stored server rows. The helpers wrap the Android
 * activity flow: a caller pauses, a picker is started and opened from the very intent the caller
 * sent, its result is handed back, and the caller resumes. Text lookups walk view trees
 * depth-first, so rows and buttons are found by what they display rather than by position.
 */
package cn.gardalio.yofangmobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.gardalio.yofangmobile.AppTestBase;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.AreaSwitchInCooperationActivity;
import cn.gardalio.yofangmobile.activity.ChatActivity;
import cn.gardalio.yofangmobile.activity.CommonSearchActivity;
import cn.gardalio.yofangmobile.activity.CooperationActivity208;
import cn.gardalio.yofangmobile.activity.CooperationActivity;
import cn.gardalio.yofangmobile.activity.CooperationImageUpdateActivity;
import cn.gardalio.yofangmobile.activity.CooperationImageUploadActivity;
import cn.gardalio.yofangmobile.activity.CooperationInfoActivity208;
import cn.gardalio.yofangmobile.activity.CooperationInfoActivity;
import cn.gardalio.yofangmobile.activity.CooperationImgsViewActivity;
import cn.gardalio.yofangmobile.activity.CooperationIntroActivity;
import cn.gardalio.yofangmobile.activity.CooperationListActivity;
import cn.gardalio.yofangmobile.activity.CustomerDecorationSelectActivity;
import cn.gardalio.yofangmobile.activity.CustomerFollowUpActivity;
import cn.gardalio.yofangmobile.activity.DjcustomerObjectiveSelectActivity;
import cn.gardalio.yofangmobile.activity.EgistratedCustomerActivity;
import cn.gardalio.yofangmobile.activity.EgistratedCustomerSecondActivity;
import cn.gardalio.yofangmobile.activity.EgistratedCustomerSecondUpdateActivity;
import cn.gardalio.yofangmobile.activity.EgistratedCustomerUpdateActivity;
import cn.gardalio.yofangmobile.activity.EgistratedXiaoquActivity;
import cn.gardalio.yofangmobile.activity.EgistratedcustomerYearsSelectActivity;
import cn.gardalio.yofangmobile.activity.HousePurposesSelectActivity;
import cn.gardalio.yofangmobile.activity.HouseType1SelectActivity;
import cn.gardalio.yofangmobile.activity.HouseTypeSelectActivity;
import cn.gardalio.yofangmobile.activity.IndustrySelectActivity;
import cn.gardalio.yofangmobile.activity.LoginActivity;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.activity.ModifyCooperationActivity;
import cn.gardalio.yofangmobile.activity.MyCooperationListActivity;
import cn.gardalio.yofangmobile.activity.MyCustomerActivity;
import cn.gardalio.yofangmobile.activity.MyCustomerDetailActivity;
import cn.gardalio.yofangmobile.activity.PatternSelectActivity;
import cn.gardalio.yofangmobile.activity.PublishCooperationActivity;
import cn.gardalio.yofangmobile.activity.PushHistoryActivity;
import cn.gardalio.yofangmobile.activity.SearchDistrictSelectActivity;
import cn.gardalio.yofangmobile.activity.SelectPicActivity;
import cn.gardalio.yofangmobile.activity.ShareBottomActivity;
import cn.gardalio.yofangmobile.activity.ShowcooImgActivity;
import cn.gardalio.yofangmobile.activity.TypeSelectActivity;
import cn.gardalio.yofangmobile.db.dao.CollectDao;
import cn.gardalio.yofangmobile.widget.RangeSeekBar;
import stubs.server.ReplacementServer;

/** Jobs: buyer customers, the cooperation zone, cooperation posts and their pushes. */
public class CustomersCooperationJobsTest extends AppTestBase
{
	/** Logs in as liming and taps a tile of a tab of the main screen; returns the screen it opens. */
	private static <T extends Activity> T fromTab(int tab, int tile, Class<T> type)
	{
		// Every test that starts from a tab uses this account, so its server-side data (customers,
		// posts, push history) is what the lists show.
		MainActivity main = login("liming", "abc123");
		main.findViewById(tab).performClick();
		// The tab click swaps the visible tab content; the pause lets it settle before the tile
		// inside it is looked up.
		idle(200);
		main.findViewById(tile).performClick();
		// The cast checks that the screen reached is of the requested type, so a wrong tile fails
		// here rather than later.
		return type.cast(follow(type));
	}

	/** Waits until the app starts an activity of the given type; returns the intent. */
	private static Intent started(Class<? extends Activity> type)
	{
		// A one-element array lets the lambda hand the matching intent out, because a lambda may
		// only capture effectively final locals.
		final Intent[] next = new Intent[1];
		// Each poll takes the next started intent; one for another activity does not end the wait,
		// so the assertion fails, with the simple class name as its message, only when no match
		// arrives in time.
		assertTrue(type.getSimpleName(), waitFor(() -> (next[0] = nextStarted()) != null
				&& type.getName().equals(next[0].getComponent().getClassName())));
		return next[0];
	}

	/** Waits until the app starts an activity for the given action; returns the intent. */
	private static Intent started(String action)
	{
		// Same polling as the class-based overload, but it matches the intent action, as needed
		// for implicit intents such as ACTION_PICK that name no component.
		final Intent[] next = new Intent[1];
		assertTrue(action, waitFor(() -> (next[0] = nextStarted()) != null && action.equals(next[0].getAction())));
		return next[0];
	}

	/** Hands the result of a finished screen back to the screen that started it with that intent. */
	private static void back(Activity caller, Intent request, Activity done)
	{
		// A screen that has not finished has not produced its final result, so delivering it here
		// would hand back a stale result.
		assertTrue(done.isFinishing());
		// The request must be the intent that started the finished screen, so the caller's shadow
		// can match it to the request code that onActivityResult expects.
		shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle(200);
	}

	/**
	 * Taps a view of the caller that opens a picker, works the picker and goes back, as Android
	 * does: the caller pauses, gets the picker's result (if it asked for one) and resumes.
	 */
	private static <T extends Activity> T pick(Activity caller, int view, Class<T> type, Consumer<T> work)
	{
		// Resolves the id against the caller first; the View overload also serves callers that
		// locate the view by its text.
		return pick(caller, caller.findViewById(view), type, work);
	}

	/**
	 * Steps run in Android's order: pause, click, start, open from that start intent, work,
	 * deliver the result, then resume; the picker is returned so callers can inspect it.
	 */
	private static <T extends Activity> T pick(Activity caller, View view, Class<T> type, Consumer<T> work)
	{
		// Pausing first lets the caller's onResume logic run afterwards, as it would when a real
		// picker returns.
		new Instrumentation().callActivityOnPause(caller);
		view.performClick();
		Intent request = started(type);
		T picker = open(type, request);
		work.accept(picker);
		// A picker that finishes without setting a result intent, such as one cancelled, is not
		// delivered, so the caller's onActivityResult is not called for it.
		if (shadowOf(picker).getResultIntent() != null) back(caller, request, picker);
		// Every picker must close itself after its work; one left open means the work did not
		// complete the choice.
		assertTrue(picker.isFinishing());
		// Resuming after the result lets the caller refresh its fields from what onActivityResult
		// stored.
		new Instrumentation().callActivityOnResume(caller);
		idle(100);
		return picker;
	}

	/** Taps the row of a list that shows the given text. */
	private static void tapRow(AdapterView<?> list, String text)
	{
		// The list adapter may still be filling, so a short pause comes before the count is read.
		idle(50);
		for (int i = 0; i < list.getCount(); i++)
		{
			// A fresh row view is built from the adapter instead of using laid-out children, so
			// rows scrolled off screen can be matched too.
			View row = list.getAdapter().getView(i, null, list);
			List<String> t = new ArrayList<String>();
			collect(row, t);
			if (t.contains(text))
			{
				// The position doubles as the row id; for a ListView with headers getAdapter wraps
				// them, so index i is the same position the click handler receives.
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Reached when no row holds the exact trimmed text, which also covers an empty list.
		throw new AssertionError("no row " + text);
	}

	/**
	 * Gathers texts in depth-first order, including hidden views; for example a row of a name
	 * TextView and a layout with two TextViews gives three entries, in layout order.
	 */
	private static void collect(View v, List<String> out)
	{
		// Texts are trimmed so padding spaces in layouts do not break equality checks; EditTexts
		// and Buttons count, being TextViews.
		if (v instanceof TextView) out.add(((TextView) v).getText().toString().trim());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Matches by equals against each adapter item, so it only finds items whose equals accepts a
	 * String, such as String items; setSelection then fires the spinner's listener.
	 */
	private static void select(Activity a, int spinner, String item)
	{
		Spinner s = (Spinner) a.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(s.getItemAtPosition(i)))
			{
				s.setSelection(i);
				idle(50);
				return;
			}
		// The message carries the item count, which shows an empty adapter as "in 0".
		throw new AssertionError("no " + item + " in " + s.getCount());
	}

	/** The texts of the dialog shown last. */
	private static List<String> dialog()
	{
		// Reads the texts of the most recent dialog only; an earlier dialog still on screen is
		// ignored.
		Dialog d = ShadowDialog.getLatestDialog();
		List<String> t = new ArrayList<String>();
		collect(d.getWindow().getDecorView(), t);
		return t;
	}

	/** Taps the view (button or row) of a window that shows the text. */
	private static void tap(View root, String text)
	{
		// Hidden views are not searched, so a button of a collapsed panel is not tapped.
		View v = find(root, text);
		if (v == null) throw new AssertionError("nothing shows " + text);
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		// The loop above climbs from the matching TextView to its nearest clickable ancestor, so a
		// label inside a clickable row or button layout clicks the row; with no clickable ancestor
		// the topmost view reached is clicked.
		v.performClick();
		idle(100);
	}

	/**
	 * Preorder search that returns the first visible TextView whose trimmed text equals the given
	 * text, or null.
	 */
	private static View find(View v, String text)
	{
		// Both INVISIBLE and GONE prune the whole subtree, because children of a hidden parent
		// cannot be seen either.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/**
	 * Root of the latest dialog's window, for searching and tapping its buttons.
	 */
	private static View dialogView()
	{
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The texts of each row of a list joined by "|" (header rows left out). */
	private static List<String> rows(ListView lv)
	{
		// Rows are strings like "a|b|c", so tests can check a row's start, such as title then type
		// then price, with startsWith.
		List<String> out = new ArrayList<String>();
		// Header and footer rows, such as the pull-to-refresh header, are skipped; for example
		// count 7 with one header and one footer yields positions 1 to 5, five rows.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
		{
			List<String> t = new ArrayList<String>();
			collect(lv.getAdapter().getView(i, null, lv), t);
			out.add(String.join("|", t));
		}
		return out;
	}

	/** A buyer customer of liming's on the server, as agent_customer_add stores one. */
	private static JSONObject customer(String name, String mobile, int sex, long time)
	{
		// The id is "c" followed by the time zero-padded to 23 digits: 1434000000000 has 13
		// digits, so ten zeros precede it and the id is 24 characters; a later time gives a later
		// id, and equal times give duplicate ids.
		JSONObject c = new JSONObject(true).fluentPut("_id", String.format("c%023d", time)).fluentPut("userId", LIMING)
				.fluentPut("name", name).fluentPut("mobile", mobile).fluentPut("sex", sex).fluentPut("houseType", "普通住宅")
				.fluentPut("decoration", "精装").fluentPut("age", "").fluentPut("purpose", "自住").fluentPut("occupation", "")
				.fluentPut("specialNeeds", "近地铁").fluentPut("remark", "").fluentPut("startPrice", 100).fluentPut("endPrice", 200)
				.fluentPut("startSquare", 80).fluentPut("endSquare", 120).fluentPut("startRoom", 2).fluentPut("endRoom", 3)
				.fluentPut("startFloor", 3).fluentPut("endFloor", 20).fluentPut("updateTimeLong", time);
		// The hot areas and xiaoqu are JSON arrays, matching the array shape the registration test
		// reads back from stored customers.
		c.put("expectHotAreas", JSON.parseArray("[{\"city\":\"重庆\",\"district\":\"渝北\",\"hotArea\":\"新牌坊\"}]"));
		c.put("expectXiaoqu", JSON.parseArray("[\"龙湖花园\",\"金域华府\"]"));
		// The row goes into the server's customer table right away, so it is seen by the next list
		// request.
		ReplacementServer.table("agentCustomers").add(c);
		return c;
	}

	/**
	 * Server user id of the account the tests log in with; rows carrying it belong to that agent.
	 */
	private static final String LIMING = "a7324b3dd4697136e553b9b9";

	/** Two regions, two xiaoqu and the choices, the ranges, then the buyer on the second screen. */
	@Test
	public void registerCustomer() throws Exception
	{
		// The registration form is reached from the me tab, so the form is a child of the main
		// screen.
		EgistratedCustomerActivity form = fromTab(R.id.yf_navigation_me_rl, R.id.yf_me_egistration_customer_ll,
				EgistratedCustomerActivity.class);
		// The first region sets district and hot area explicitly; the 确定 view returns the choice
		// to the form.
		pick(form, R.id.yf_djcustomer_quyu0_rl, AreaSwitchInCooperationActivity.class, p -> {
			select(p, R.id.yf_district_sp, "渝北");
			select(p, R.id.yf_hotarea_sp, "新牌坊");
			p.findViewById(R.id.yf_updateuser_area_ok_ll).performClick();
		});
		// The second region sets only the district; the assertion below expects 观音桥 as the hot
		// area that comes with it.
		pick(form, R.id.yf_djcustomer_quyu0_rl, AreaSwitchInCooperationActivity.class, p -> {
			select(p, R.id.yf_district_sp, "江北");
			p.findViewById(R.id.yf_updateuser_area_ok_ll).performClick();
		});
		// The same xiaoqu row is tapped each time; the form appends each confirmed name, so two
		// passes give two entries.
		for (String x : new String[] { "龙湖花园", "观音桥花园" })
			pick(form, R.id.yf_djcustomer_xiaoqu0_rl, EgistratedXiaoquActivity.class, p -> {
				type(p, R.id.yf_djhouse_xiaoqu_et, x);
				p.findViewById(R.id.yf_djcustomer_xiaoqu_confirm_iv).performClick();
			});
		pick(form, R.id.yf_djcustomer_use_rl, HousePurposesSelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_housetype_select_lv), "普通住宅"));
		pick(form, R.id.yf_djcustomer_zhuangxiu_rl, CustomerDecorationSelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_housetype_select_lv), "精装"));
		pick(form, R.id.yf_djcustomer_years_rl, EgistratedcustomerYearsSelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_housetype_select_lv), "不限"));
		pick(form, R.id.yf_djcustomer_zhiye_rl, IndustrySelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_housetype_select_lv), "金融"));
		pick(form, R.id.yf_djcustomer_objective_rl, DjcustomerObjectiveSelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_housetype_select_lv), "自住"));
		// The counters say how many more regions and xiaoqu may be added after two of each were
		// chosen.
		assertTrue(texts(form).containsAll(List.of("您还可以填写1个区域", "重庆-渝北-新牌坊", "重庆-江北-观音桥",
				"您还可以填写2个小区", "龙湖花园", "观音桥花园", "普通住宅", "精装", "不限", "金融", "自住")));
		ranges(form, "100", "200");
		form.findViewById(R.id.yf_djcustomer_next_btn).performClick();
		Intent toSecond = started(EgistratedCustomerSecondActivity.class);
		Activity second = open(EgistratedCustomerSecondActivity.class, toSecond);
		type(second, R.id.yf_djtomer_name_et, "王先生");
		type(second, R.id.yf_djcustomer_mobile_et, "13800138000");
		second.findViewById(R.id.yf_djcustomer_radiowoman).performClick();
		second.findViewById(R.id.yf_djcustomer_submit_btn).performClick();
		// The success dialog appears only after the server call returns, so the test waits for it.
		assertTrue(waitFor(() -> find(dialogView(), "客户登记成功,点击查看可进入我的客户进行浏览.") != null));
		// The table was empty before submit, so row 0 is the customer just registered.
		JSONObject c = ReplacementServer.table("agentCustomers").getJSONObject(0);
		// Sex is stored as 2 after tapping the woman button; age is empty after choosing 不限; the
		// last six values come from the ranges helper.
		assertEquals("王先生|13800138000|2|普通住宅|精装||金融|自住|100|200|80|120|2|3|3|20", String.join("|", c.getString("name"),
				c.getString("mobile"), c.getString("sex"), c.getString("houseType"), c.getString("decoration"), c.getString("age"),
				c.getString("occupation"), c.getString("purpose"), c.getString("startPrice"), c.getString("endPrice"),
				c.getString("startSquare"), c.getString("endSquare"), c.getString("startRoom"), c.getString("endRoom"),
				c.getString("startFloor"), c.getString("endFloor")));
		// Regions are stored in the order picked, each with city, district and hot area.
		assertEquals("[{\"city\":\"重庆\",\"district\":\"渝北\",\"hotArea\":\"新牌坊\"},{\"city\":\"重庆\",\"district\":\"江北\",\"hotArea\":\"观音桥\"}]",
				c.getJSONArray("expectHotAreas").toJSONString());
		assertEquals("[\"龙湖花园\",\"观音桥花园\"]", c.getJSONArray("expectXiaoqu").toJSONString());
		// 查看 opens my customers; the form closes with the second screen
		tap(dialogView(), "查看");
		// The second screen's result reaches the form, which then finishes itself as the check
		// below shows.
		back(form, toSecond, second);
		assertTrue(form.isFinishing());
		MyCustomerActivity list = (MyCustomerActivity) follow(MyCustomerActivity.class);
		// The new customer is the only row, since the table held no other customer.
		assertTrue(waitFor(() -> rows(((PullToRefreshListView) list.findViewById(R.id.yf_mycustomer_listV)).getRefreshableView()).size() == 1));
	}

	/** Checks: a region is required, min above max is refused, a mobile is registered once. */
	@Test
	public void formRules() throws Exception
	{
		// A customer with this mobile already exists, so the later submit with the same number
		// must be refused.
		customer("王先生", "13800138000", 1, 1434000000000L);
		EgistratedCustomerActivity form = fromTab(R.id.yf_navigation_me_rl, R.id.yf_me_egistration_customer_ll,
				EgistratedCustomerActivity.class);
		// Submitting with no region stops on the first rule before any range is checked.
		form.findViewById(R.id.yf_djcustomer_next_btn).performClick();
		assertTrue(dialog().contains("请至少填写一个区域"));
		// Confirming the picker untouched still returns a region, which satisfies the rule.
		pick(form, R.id.yf_djcustomer_quyu0_rl, AreaSwitchInCooperationActivity.class,
				p -> p.findViewById(R.id.yf_updateuser_area_ok_ll).performClick());
		pick(form, R.id.yf_djcustomer_xiaoqu0_rl, EgistratedXiaoquActivity.class, p -> {
			type(p, R.id.yf_djhouse_xiaoqu_et, "龙湖花园");
			p.findViewById(R.id.yf_djcustomer_xiaoqu_confirm_iv).performClick();
		});
		pick(form, R.id.yf_djcustomer_use_rl, HousePurposesSelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_housetype_select_lv), "公寓"));
		ranges(form, "300", "200");
		// A minimum price above the maximum is refused with a dialog and no next screen is
		// started.
		form.findViewById(R.id.yf_djcustomer_next_btn).performClick();
		assertTrue(dialog().contains("最小售价不能大于最大售价"));
		// No intent at all proves the second screen was not started.
		assertEquals(null, nextStarted());
		ranges(form, "100", "200");
		form.findViewById(R.id.yf_djcustomer_next_btn).performClick();
		Activity second = follow(EgistratedCustomerSecondActivity.class);
		type(second, R.id.yf_djtomer_name_et, "张女士");
		// A three-digit mobile fails the format check before the server is asked.
		type(second, R.id.yf_djcustomer_mobile_et, "123");
		second.findViewById(R.id.yf_djcustomer_submit_btn).performClick();
		assertTrue(dialog().contains("请输入正确的手机号"));
		type(second, R.id.yf_djcustomer_mobile_et, "13800138000");
		second.findViewById(R.id.yf_djcustomer_submit_btn).performClick();
		// The duplicate check needs the server, so the refusal dialog is awaited.
		assertTrue(waitFor(() -> dialog().contains("该手机号您已登记过,不可重复登记.")));
		// Only the seeded customer remains; the refused submit stored nothing.
		assertEquals(1, ReplacementServer.table("agentCustomers").size());
	}

	/** My customers five a page, one opened, called, followed up, then deleted (after a cancel). */
	@Test
	public void manageCustomers() throws Exception
	{
		// Six customers one minute apart, i = 0 to 5; even i gets sex 2 and odd i sex 1, so the
		// newest (i = 5) is shown with 先生 and the oldest (i = 0) with 女士.
		for (int i = 0; i < 6; i++)
			customer(new String[] { "赵一", "钱二", "孙三", "李四", "周五", "王小明" }[i], "1380013800" + i, i % 2 == 0 ? 2 : 1, 1434000000000L + i * 60000);
		// A customer of another user id must not appear in this agent's list.
		customer("吴七", "13700137000", 1, 1435000000000L).put("userId", "530c5a512cad6ac22e51dbfc");
		MyCustomerActivity list = fromTab(R.id.yf_navigation_home_rl, R.id.yf_main_mycustomer_ll, MyCustomerActivity.class);
		PullToRefreshListView plv = (PullToRefreshListView) list.findViewById(R.id.yf_mycustomer_listV);
		// The first page holds five rows, newest first, so the sixth is left for the next page.
		assertTrue(waitFor(() -> rows(plv.getRefreshableView()).size() == 5));
		assertTrue(rows(plv.getRefreshableView()).get(0).startsWith("王先生|求购80-120m²，100-200万普通住宅"));
		// Pulling from the bottom loads the next page, adding the oldest customer as the sixth
		// row.
		pull(plv, false);
		assertTrue(waitFor(() -> rows(plv.getRefreshableView()).size() == 6));
		assertTrue(rows(plv.getRefreshableView()).get(5).startsWith("赵女士"));
		pull(plv, false);
		// A third pull finds nothing more and only shows a toast.
		assertTrue(waitFor(() -> "没有更多客户信息了".equals(ShadowToast.getTextOfLatestToast())));
		// Position 1 is the first data row, since the refresh header takes position 0; it is the
		// newest customer.
		plv.getRefreshableView().performItemClick(null, 1, 1);
		Intent toDetail = started(MyCustomerDetailActivity.class);
		MyCustomerDetailActivity detail = open(MyCustomerDetailActivity.class, toDetail);
		assertTrue(waitFor(() -> texts(detail).contains("王先生")));
		assertTrue(texts(detail).containsAll(List.of("求购80-120m²，100-200万普通住宅", "重庆-渝北-新牌坊", "龙湖花园", "金域华府",
				"100-200万元", "80-120平米", "2-3居", "3-20层", "近地铁", "王小明", "13800138005")));
		// Calling starts ACTION_DIAL with a tel: URI for the customer's mobile.
		detail.findViewById(R.id.yf_mycustomer_detail_call_ll).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_DIAL + " tel:13800138005", call.getAction() + " " + call.getData());
		// Messaging starts an intent whose data is an smsto: URI for the same mobile.
		detail.findViewById(R.id.yf_mycustomer_detail_message_ll).performClick();
		assertEquals("smsto:13800138005", nextStarted().getData().toString());
		pick(detail, R.id.yf_mycustomer_genjin_ll, CustomerFollowUpActivity.class, p -> {
			type(p, R.id.yf_followup_content_et, "周六看房");
			p.findViewById(R.id.yf_followup_confirm_btn).performClick();
		});
		assertTrue(waitFor(() -> dialog().contains("跟进成功!")));
		tap(dialogView(), "确定");
		assertTrue(waitFor(() -> texts(detail).contains("周六看房")));
		JSONObject remark = ReplacementServer.table("remarks").getJSONObject(0);
		// The follow-up is stored as a remark of type 3 whose objectId is the newest customer's
		// id: 1434000000000 + 5 × 60000 = 1434000300000, padded as in customer.
		assertEquals("3 c" + String.format("%023d", 1434000300000L), remark.getString("type") + " " + remark.getString("objectId"));
		// 操作 -> 删除 asks first; 取消 sends nothing
		detail.findViewById(R.id.yf_mycustomer_caozuo_ll).performClick();
		// 删除 opens a confirm dialog; tapping 取消 must leave the server untouched.
		tap(dialogView(), "删除");
		assertTrue(dialog().contains("您确定要删除该条客户信息吗？"));
		tap(dialogView(), "取消");
		idle(300);
		// All seven seeded rows remain after the cancel, the other user's included.
		assertEquals(7, ReplacementServer.table("agentCustomers").size());
		detail.findViewById(R.id.yf_mycustomer_caozuo_ll).performClick();
		tap(dialogView(), "删除");
		tap(dialogView(), "确定");
		assertTrue(waitFor(() -> dialog().contains("删除成功")));
		tap(dialogView(), "确定");
		// Handing the detail's result to the list triggers its reload.
		back(list, toDetail, detail);
		// With the newest deleted, the next one (i = 4, sex 2) heads the reloaded list, shown with
		// 女士, and five rows fill the page.
		assertTrue(waitFor(() -> rows(plv.getRefreshableView()).size() == 5 && rows(plv.getRefreshableView()).get(0).startsWith("周女士")));
		// Six rows remain: four of this agent's plus the other user's.
		assertEquals(6, ReplacementServer.table("agentCustomers").size());
	}

	/** 操作 -> 修改 prefilled from the server; region, ranges and mobile changed; the detail reloads. */
	@Test
	public void editCustomer() throws Exception
	{
		// The first customer is newer, so it is the top row and also row 0 of the table.
		customer("王小明", "13800138000", 1, 1434000000000L);
		customer("李四", "13800138001", 2, 1433000000000L);
		MyCustomerActivity list = fromTab(R.id.yf_navigation_home_rl, R.id.yf_main_mycustomer_ll, MyCustomerActivity.class);
		PullToRefreshListView plv = (PullToRefreshListView) list.findViewById(R.id.yf_mycustomer_listV);
		assertTrue(waitFor(() -> rows(plv.getRefreshableView()).size() == 2));
		// Position 1 skips the refresh header and opens the newer customer.
		plv.getRefreshableView().performItemClick(null, 1, 1);
		MyCustomerDetailActivity detail = (MyCustomerDetailActivity) follow(MyCustomerDetailActivity.class);
		// The detail fills from the server, so the test waits for a loaded field before opening
		// the menu.
		assertTrue(waitFor(() -> texts(detail).contains("100-200万元")));
		detail.findViewById(R.id.yf_mycustomer_caozuo_ll).performClick();
		tap(dialogView(), "修改");
		Intent toForm = started(EgistratedCustomerUpdateActivity.class);
		EgistratedCustomerUpdateActivity form = open(EgistratedCustomerUpdateActivity.class, toForm);
		// The edit form loads the customer from the server, so its fields are awaited rather than
		// read at once.
		assertTrue(waitFor(() -> texts(form).containsAll(List.of("重庆-渝北-新牌坊", "龙湖花园", "金域华府", "普通住宅", "精装", "自住"))));
		assertEquals("100", ((EditText) form.findViewById(R.id.yf_djcustomer_minprice_et)).getText().toString());
		// the region row reopens the picker on that row; its answer replaces the row
		new Instrumentation().callActivityOnPause(form);
		((ListView) form.findViewById(R.id.yf_mycustomer_quyu_lv)).performItemClick(null, 0, 0);
		// The region row is a list item, not a plain view, so the pick helper cannot click it; the
		// steps are done by hand in the same order.
		Intent toArea = started(AreaSwitchInCooperationActivity.class);
		Activity area = open(AreaSwitchInCooperationActivity.class, toArea);
		select(area, R.id.yf_district_sp, "江北");
		area.findViewById(R.id.yf_updateuser_area_ok_ll).performClick();
		// The picker answers for that row, so the row's region is replaced instead of a new one
		// being added.
		back(form, toArea, area);
		new Instrumentation().callActivityOnResume(form);
		idle(200);
		assertTrue(texts(form).contains("重庆-江北-观音桥"));
		ranges(form, "120", "220");
		form.findViewById(R.id.yf_djcustomer_next_btn).performClick();
		Intent toSecond = started(EgistratedCustomerSecondUpdateActivity.class);
		Activity second = open(EgistratedCustomerSecondUpdateActivity.class, toSecond);
		assertEquals("13800138000", ((EditText) second.findViewById(R.id.yf_djcustomer_mobile_et)).getText().toString());
		// An emptied mobile is refused with the required-field dialog before the server is asked.
		type(second, R.id.yf_djcustomer_mobile_et, "");
		second.findViewById(R.id.yf_djcustomer_submit_btn).performClick();
		assertTrue(dialog().contains("请填写客户电话"));
		// This number belongs to the other customer, so the server check refuses it.
		type(second, R.id.yf_djcustomer_mobile_et, "13800138001");
		second.findViewById(R.id.yf_djcustomer_submit_btn).performClick();
		assertTrue(waitFor(() -> dialog().contains("该手机号您已登记过,不可重复登记.")));
		type(second, R.id.yf_djcustomer_mobile_et, "13900139000");
		second.findViewById(R.id.yf_djcustomer_submit_btn).performClick();
		assertTrue(waitFor(() -> dialog().contains("客户信息修改成功")));
		tap(dialogView(), "确定");
		// Results pass back in turn: second screen to form, then form to detail, which reloads.
		back(form, toSecond, second);
		back(detail, toForm, form);
		assertTrue(waitFor(() -> texts(detail).containsAll(List.of("120-220万元", "13900139000", "重庆-江北-观音桥"))));
		JSONObject c = ReplacementServer.table("agentCustomers").getJSONObject(0);
		// Row 0 is the edited customer; mobile and price range were updated in place.
		assertEquals("13900139000 120 220", c.getString("mobile") + " " + c.getString("startPrice") + " " + c.getString("endPrice"));
	}

	/** Drags a thumb of a range bar (absolute range 0..hi) from one value to another. */
	private static void drag(RangeSeekBar<?> bar, int hi, int from, int to)
	{
		// The thumb hit area is taken as 12 dp at each end, and w is the track width in between; a
		// value v maps to x = r + v·w / hi.
		float r = 12 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
		// For example a 600 px bar at density 1 gives r = 12 and w = 576, so value 20 of 0..100
		// lands at 12 + 20·576/100 = 127.2.
		float x0 = r + from * w / hi, x1 = r + to * w / hi;
		long t = SystemClock.uptimeMillis();
		// Down, move to the midpoint, then up, 50 ms apart at y = 5, form one drag gesture the bar
		// sees as grabbing the thumb at x0.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, 5, 0));
	}

	/** The cooperation zone filtered by price, area, rooms and district; a listing called, messaged, starred. */
	@Test
	public void cooperationZone() throws Exception
	{
		// Row 1 is another agent's listing; the flag lets it appear in the cooperation zone.
		JSONObject other = ReplacementServer.table("membersales").getJSONObject(1);
		other.put("publishCooperation", true);
		// Serialising and parsing row 0 makes a separate copy, so the changes below leave row 0 as
		// it was.
		JSONObject jinyu = JSON.parseObject(ReplacementServer.table("membersales").getJSONObject(0).toJSONString());
		jinyu.fluentPut("_id", "5a1b2c3d4e5f60718293a4b5").fluentPut("userId", other.getString("userId")).fluentPut("xiaoqu", "金域华府")
				.fluentPut("title", "金域华府三房 带装修").fluentPut("price", 180.0).fluentPut("square", 110.0).fluentPut("mobile", "13983334444")
				.fluentPut("refreshDateLong", 1434000000000L).fluentPut("refreshDate", "2015-06-11 13:20:00");
		ReplacementServer.table("membersales").add(jinyu);
		CooperationActivity zone = fromTab(R.id.yf_navigation_home_rl, R.id.yf_main_cooperation_ll, CooperationActivity.class);
		ListView lv = ((PullToRefreshListView) zone.findViewById(R.id.yf_project_guesthouses_listView)).getRefreshableView();
		// The zone shows three listings: the two seeded ones and the copy.
		assertTrue(waitFor(() -> rows(lv).size() == 3));
		assertTrue(rows(lv).toString(), rows(lv).get(0).startsWith("龙湖花园|155万"));
		pick(zone, R.id.yf_guesthouses_search_img, CommonSearchActivity.class, p -> {
			ViewGroup price = (ViewGroup) p.findViewById(R.id.layout_price_ll), square = (ViewGroup) p.findViewById(R.id.layout_square_ll);
			// Each bar is the last child of its layout; two drags per bar move its thumbs to the
			// values the asserted labels show.
			drag((RangeSeekBar<?>) price.getChildAt(price.getChildCount() - 1), 100, 0, 20);
			drag((RangeSeekBar<?>) price.getChildAt(price.getChildCount() - 1), 100, 0, 10);
			drag((RangeSeekBar<?>) square.getChildAt(square.getChildCount() - 1), 50, 0, 12);
			drag((RangeSeekBar<?>) square.getChildAt(square.getChildCount() - 1), 50, 0, 8);
			((SeekBar) p.findViewById(R.id.huxing_sb)).setProgress(3);
			// A picker nested inside the search screen: the search screen is the caller here.
			pick(p, R.id.yf_search_quyu_ll, SearchDistrictSelectActivity.class, d -> {
				tapRow((ListView) d.findViewById(R.id.yf_common_search_setting_shangquan_district), "渝北");
				d.findViewById(R.id.yf_select_confirm_btn).performClick();
			});
			assertTrue(texts(p).containsAll(List.of("100万元", "200万元", "80m²", "120m²", "三居室", "渝北")));
			p.findViewById(R.id.yf_common_search_btn).performClick();
		});
		// The filters leave two listings; the copy is the second row.
		assertTrue(waitFor(() -> rows(lv).size() == 2));
		assertTrue(rows(lv).get(1).startsWith("金域华府|180万|渝北-新牌坊|3室2厅1卫"));
		// Position 2 is the second data row, since the refresh header is position 0.
		lv.performItemClick(null, 2, 2);
		CooperationInfoActivity info = (CooperationInfoActivity) follow(CooperationInfoActivity.class);
		assertTrue(waitFor(() -> texts(info).contains("￥180万")));
		// The unit price is derived: 180万 is 1,800,000 元 over 110 ㎡, about 16363.6, shown as
		// 16363, so the fraction is dropped.
		assertTrue(texts(info).containsAll(List.of("16363元/㎡", "110㎡", "满五唯一、近地铁", "赵强(13983334444)", "一个月")));
		info.findViewById(R.id.yf_cooperation_detail_call_ll).performClick();
		assertEquals("tel:13983334444", nextStarted().getData().toString());
		info.findViewById(R.id.yf_cooperation_detail_message_ll).performClick();
		Intent chat = nextStarted();
		// Messaging opens the chat screen with the listing owner's user id.
		assertEquals(ChatActivity.class.getName() + " " + other.getString("userId"), chat.getComponent().getClassName() + " " + chat.getStringExtra("userId"));
		// The first tap stores a favorite with target 10 and the listing id; the second tap
		// removes it.
		tap(info.getWindow().getDecorView(), "收藏");
		assertTrue(waitFor(() -> ReplacementServer.table("favorites").size() > 0));
		assertEquals("10 5a1b2c3d4e5f60718293a4b5", ReplacementServer.table("favorites").getJSONObject(0).getString("target") + " "
				+ ReplacementServer.table("favorites").getJSONObject(0).getString("targetId"));
		tap(info.getWindow().getDecorView(), "收藏");
		assertTrue(waitFor(() -> ReplacementServer.table("favorites").isEmpty()));
		// Position 1 is this agent's own listing, for which messaging is refused with a toast.
		lv.performItemClick(null, 1, 1);
		CooperationInfoActivity mine = (CooperationInfoActivity) follow(CooperationInfoActivity.class);
		assertTrue(waitFor(() -> texts(mine).contains("￥155万")));
		mine.findViewById(R.id.yf_cooperation_detail_message_ll).performClick();
		assertEquals("不能给自己发消息", ShadowToast.getTextOfLatestToast());
	}

	/** A second post of liming's and a finished push of the first one (two agents reached, one cared). */
	private static void myPosts()
	{
		// The copy of post 0 gets its own id, a shop to let and a fetch time, so two posts belong
		// to the agent.
		JSONObject c = JSON.parseObject(ReplacementServer.table("cooperations").getJSONObject(0).toJSONString());
		c.fluentPut("id", "0383817ff49c62e3a1d52f99").fluentPut("title", "观音桥商铺出租合作").fluentPut("xiaoqu", "观音桥花园")
				.fluentPut("houseType", 6).fluentPut("houseTypeType", 22).fluentPut("type", 4).fluentPut("price", 8000).fluentPut("priceUnit", "元/月")
				.fluentPut("square", 45).fluentPut("rooms", 0).fluentPut("fetchDate", 1434000000000L);
		ReplacementServer.table("cooperations").add(c);
		// The push message attributes are nested as a JSON string in pushMessageJson, as the
		// history row stores them.
		JSONObject push = JSON.parseObject("{\"pushMessageType\":\"2\",\"objectId\":\"0383817ff49c62e3a1d52f1e\",\"pubDate\":"
				+ "\"2015-06-12 12:10:00\",\"yongjin\":\"五五分\",\"price\":\"155\",\"priceUnit\":\"万元\",\"square\":\"89\",\"houseType\":\"3\"}");
		// A finished push of post 0: two receivers and one clicker, with pushNum 2 and careNum 1,
		// the counts the lists show.
		ReplacementServer.table("pushHistories").add(JSON.parseObject("{\"id\":\"9b1c2d3e4f5a6b7c8d9e0f1a\",\"sendUserId\":\"" + LIMING
				+ "\",\"messageType\":2,\"xiaoqu\":\"龙湖花园\",\"groupId\":\"\",\"status\":2,\"receivers\":[\"530c5a512cad6ac22e51dbfc\","
				+ "\"29f2a24c6929a8a866df45a3\"],\"clickers\":[\"530c5a512cad6ac22e51dbfc\"],\"pushNum\":2,\"careNum\":1,"
				+ "\"messageId\":\"0383817ff49c62e3a1d52f1e\",\"title\":\"龙湖花园三房合作出售\",\"createDateLong\":1434111100000}")
				.fluentPut("pushMessageJson", new JSONObject().fluentPut("title", "龙湖花园三房合作出售").fluentPut("attributes", push).toJSONString()));
	}

	/** Taps the row of a list (index from 0, headers left out) by its view with that id. */
	private static void tapRow(ListView lv, int i, int id)
	{
		// Waits for layout, then picks the laid-out child, so the row must be on screen; a
		// scrolled-off row has no child.
		idle(100);
		// Child index counts from the first visible position: with one header and nothing
		// scrolled, row 0 is child 1.
		lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition()).findViewById(id).performClick();
	}

	/** My posts with their push and care counts; a keyword search; 发布 opens the publish form. */
	@Test
	public void myCooperations() throws Exception
	{
		myPosts();
		MyCooperationListActivity mine = fromTab(R.id.yf_navigation_work_rl, R.id.yf_project_tab_mycooperation, MyCooperationListActivity.class);
		ListView lv = ((PullToRefreshListView) mine.findViewById(R.id.yf_cooperation_list_listView)).getRefreshableView();
		assertTrue(waitFor(() -> rows(lv).size() == 2));
		// The first row ends with the push and care counts from the push history, 2 and 1.
		assertTrue(rows(lv).get(0).startsWith("龙湖花园三房合作出售|公寓|佣金五五分|155|万元|89㎡|3室|2015-06-12|2|1|"));
		// The second post has no push history, so its count fields are empty.
		assertTrue(rows(lv).get(1).startsWith("观音桥商铺出租合作|独立商铺|佣金五五分|8000|元/月|45㎡||2015-06-11|||"));
		mine.findViewById(R.id.yf_my_cooperation_search_iv).performClick();
		// The keyword search filters by title; 龙湖 matches only the first post.
		type(mine, R.id.yf_mycooperation_search_input_et, "龙湖");
		mine.findViewById(R.id.yf_mycooperation_search_confirm_iv).performClick();
		assertTrue(waitFor(() -> rows(lv).size() == 1));
		type(mine, R.id.yf_mycooperation_search_input_et, "万达");
		mine.findViewById(R.id.yf_mycooperation_search_confirm_iv).performClick();
		// A keyword with no match shows the empty-result text instead of rows.
		assertTrue(waitFor(() -> texts(mine).contains("未查询到相关数据")));
		tap(mine.getWindow().getDecorView(), "发布");
		started(PublishCooperationActivity.class);
	}

	/** As the owner: my post shows its pushes; 再次推送 pushes again; no area group yet; 修改 opens the edit form. */
	@Test
	public void myPost() throws Exception
	{
		myPosts();
		MyCooperationListActivity mine = fromTab(R.id.yf_navigation_work_rl, R.id.yf_project_tab_mycooperation, MyCooperationListActivity.class);
		ListView lv = ((PullToRefreshListView) mine.findViewById(R.id.yf_cooperation_list_listView)).getRefreshableView();
		assertTrue(waitFor(() -> rows(lv).size() == 2));
		// Clicking the row's main layout, not the row itself, opens the post.
		tapRow(lv, 0, R.id.main_layout);
		CooperationInfoActivity208 post = (CooperationInfoActivity208) follow(CooperationInfoActivity208.class);
		assertTrue(waitFor(() -> texts(post).contains("龙湖花园三房合作出售")));
		// The owner's view shows the push and care counts and the push-again button.
		assertTrue(texts(post).containsAll(List.of("2", "1", "再次推送")));
		post.findViewById(R.id.push_again).performClick();
		assertTrue(waitFor(() -> ReplacementServer.table("pushes").size() == 1));
		// Pushing again sends to the id listed as a clicker in the push history.
		assertEquals("530c5a512cad6ac22e51dbfc", ReplacementServer.table("pushes").getJSONObject(0).getJSONArray("to").getJSONObject(0).getString("id"));
		post.findViewById(R.id.group_chat).performClick();
		// No group exists for the post's area, so only a toast appears.
		assertEquals("该区域暂无专题群", ShadowToast.getTextOfLatestToast());
		tap(post.getWindow().getDecorView(), "修改");
		// The edit form is told which post to edit through the cooperationHouseId extra.
		assertEquals("0383817ff49c62e3a1d52f1e", started(ModifyCooperationActivity.class).getStringExtra("cooperationHouseId"));
	}

	/** For another agent: a pushed post in the push list; the 2.0.8 zone filtered; a post called, messaged, starred, shared. */
	@Test
	public void browsePosts() throws Exception
	{
		// Logs in as another agent so the post seen below is not the viewer's own.
		login("zhaoqiang", "abc123");
		// the push service delivers liming's post to this phone
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.addCategory(RuntimeEnvironment.getApplication().getPackageName()).putExtra(JPushInterface.EXTRA_ALERT, "龙湖花园三房合作出售")
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "合作推送").putExtra(JPushInterface.EXTRA_EXTRA,
						"{\"pushMessageType\":\"2\",\"objectId\":\"0383817ff49c62e3a1d52f1e\",\"pubDate\":\"2015-06-12 12:10:00\"}");
		// A notification broadcast aimed at the app's package and category, as the push service
		// sends, with the post id and type in the extras JSON.
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		idle(300);
		// A null intent opens the screen as a launcher would, with no extras.
		CooperationListActivity pushed = open(CooperationListActivity.class, null);
		ListView pl = (ListView) pushed.findViewById(R.id.yf_cooperation_list_listView);
		assertTrue(waitFor(() -> rows(pl).size() == 1));
		// The pushed post appears in the push list with its attributes.
		assertTrue(rows(pl).get(0).startsWith("龙湖花园三房合作出售|公寓|五五分|155|万元|89㎡|3室"));
		CooperationActivity208 zone = open(CooperationActivity208.class, null);
		ListView lv = ((PullToRefreshListView) zone.findViewById(R.id.map_listview)).getRefreshableView();
		assertTrue(waitFor(() -> rows(lv).size() == 2));
		// Each spinner choice reloads the list; 江北 leaves only the one post in that district.
		select(zone, R.id.districtSpiner, "江北");
		assertTrue(waitFor(() -> rows(lv).size() == 1));
		assertTrue(rows(lv).get(0).startsWith("观音桥两房出租合作"));
		// The district filter is reset first so the type and price filters act on all posts.
		select(zone, R.id.districtSpiner, "全部城区");
		select(zone, R.id.businessSpinner, "住宅");
		select(zone, R.id.priceSpinner, "150-200万");
		assertTrue(waitFor(() -> rows(lv).size() == 1));
		assertTrue(rows(lv).get(0).startsWith("龙湖花园三房合作出售"));
		tapRow(lv, 0, R.id.main_layout);
		CooperationInfoActivity208 post = (CooperationInfoActivity208) follow(CooperationInfoActivity208.class);
		assertTrue(waitFor(() -> texts(post).contains("龙湖花园三房合作出售")));
		assertTrue(texts(post).containsAll(List.of("李明", "13912345678", "出售", "155", "万元")));
		post.findViewById(R.id.content_mobile).performClick();
		assertEquals("tel:13912345678", nextStarted().getData().toString());
		post.findViewById(R.id.content_message).performClick();
		// Messaging the owner starts a chat carrying the owner's user id.
		assertEquals(LIMING, nextStarted().getStringExtra("userId"));
		tap(post.getWindow().getDecorView(), "收藏");
		assertTrue(waitFor(() -> ReplacementServer.table("favorites").size() == 1));
		// The favorite is stored with target 8 for posts here, unlike 10 for zone listings.
		assertEquals("8", ReplacementServer.table("favorites").getJSONObject(0).getString("target"));
		// The favorite is also kept in the local database under the same target and post id.
		assertTrue(new CollectDao(post).exsistById(8, "0383817ff49c62e3a1d52f1e"));
		tap(post.getWindow().getDecorView(), "分享");
		// Sharing starts the share screen with the post passed as text in the cooperation extra.
		assertTrue(started(ShareBottomActivity.class).getStringExtra("cooperation").contains("龙湖花园三房合作出售"));
		post.findViewById(R.id.yf_cooperation_pic_ll).performClick();
		Activity pics = follow(CooperationImgsViewActivity.class);
		((AdapterView<?>) pics.findViewById(R.id.yf_photo_wall_gv)).performItemClick(null, 0, 0);
		assertEquals("http://localhost:8765/img/co1-1.png", started(ShowcooImgActivity.class).getStringExtra("sourceUrl"));
		tap(post.getWindow().getDecorView(), "收藏");
		assertTrue(waitFor(() -> ReplacementServer.table("favorites").isEmpty()));
	}

	/** Adds a picture through the picture picker: 相册, and a photo of the gallery is picked. */
	private static void addPhoto(Activity caller)
	{
		// Registers the test gallery provider under the media authority, so image URIs picked
		// below resolve.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// The add-picture view is found by its text and clicked directly, so it must be clickable
		// itself.
		pick(caller, find(caller.getWindow().getDecorView(), "添加图片"), SelectPicActivity.class, p -> {
			p.findViewById(R.id.yf_pick_photo_btn).performClick();
			// The picker asks the system gallery with ACTION_PICK; the test answers it with
			// RESULT_OK and an image URI.
			Intent gallery = started(Intent.ACTION_PICK);
			shadowOf(p).receiveResult(gallery, Activity.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		});
	}

	/** The publish form with its pickers, then pictures uploaded and the post pushed. */
	@Test
	public void publishCooperation() throws Exception
	{
		MyCooperationListActivity mine = fromTab(R.id.yf_navigation_work_rl, R.id.yf_project_tab_mycooperation, MyCooperationListActivity.class);
		tap(mine.getWindow().getDecorView(), "发布");
		// The form is reached from my posts through the 发布 button.
		PublishCooperationActivity form = (PublishCooperationActivity) follow(PublishCooperationActivity.class);
		form.findViewById(R.id.yf_cooperation_submit_btn).performClick();
		// Submitting an empty form stops on the first required field, the property name.
		assertTrue(dialog().contains("物业名称不能为空"));
		type(form, R.id.yf_cooperation_dname_et, "金域华府");
		type(form, R.id.yf_cooperation_introtitle_et, "金域华府三房出售 诚邀合作");
		pick(form, R.id.yf_cooperation_district_rl, AreaSwitchInCooperationActivity.class, p -> {
			select(p, R.id.yf_district_sp, "渝北");
			p.findViewById(R.id.yf_updateuser_area_ok_ll).performClick();
		});
		type(form, R.id.yf_cooperation_address_et, "重庆市渝北区新牌坊三路88号");
		pick(form, R.id.yf_cooperation_housetype_rl, HouseTypeSelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_housetype_select_lv), "住宅"));
		pick(form, R.id.yf_cooperation_housetype1_rl, HouseType1SelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_housetype1_select_lv), "公寓"));
		pick(form, R.id.yf_cooperation_pattern_rl, PatternSelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_pattern_select_lv), "三室"));
		pick(form, R.id.yf_cooperation_type_rl, TypeSelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_type_select_lv), "出售"));
		pick(form, R.id.yf_cooperation_intro_rl, CooperationIntroActivity.class, p -> {
			type(p, R.id.yf_cooperation_intro_content_et, "业主诚心出售,随时看房。");
			p.findViewById(R.id.yf_cooperation_intro_confirm_btn).performClick();
		});
		// Contact name and mobile are filled from the logged-in agent, and 万元 follows from the
		// sale choice.
		assertTrue(texts(form).containsAll(List.of("住宅", "公寓", "出售", "三室", "万元", "李明", "13912345678")));
		type(form, R.id.yf_cooperation_price_et, "150");
		type(form, R.id.yf_cooperation_size_et, "89");
		type(form, R.id.yf_cooperation_commission_et, "五五分");
		form.findViewById(R.id.yf_cooperation_submit_btn).performClick();
		assertTrue(waitFor(() -> dialog().contains("发布成功")));
		// The success dialog is kept because its buttons are tapped after other screens have
		// opened dialogs.
		View published = dialogView();
		// Two posts are seeded, so index 2 is the one just published, still without images.
		JSONObject c = ReplacementServer.table("cooperations").getJSONObject(2);
		assertEquals("金域华府|渝北|3|11|3|3|150|万元|89|五五分|李明|13912345678|[]", String.join("|", c.getString("xiaoqu"),
				c.getString("district"), c.getString("houseType"), c.getString("houseTypeType"), c.getString("rooms"),
				c.getString("type"), c.getString("price"), c.getString("priceUnit"), c.getString("square"),
				c.getString("yongjin"), c.getString("contact"), c.getString("mobile"), c.getString("images")));
		tap(published, "上传图片");
		CooperationImageUploadActivity upload = (CooperationImageUploadActivity) follow(CooperationImageUploadActivity.class);
		addPhoto(upload);
		// Each call runs the whole picker flow and adds one row to the upload list.
		addPhoto(upload);
		assertEquals(2, ((ListView) upload.findViewById(R.id.yf_image_upload_list_lv)).getCount());
		tap(upload.getWindow().getDecorView(), "上传");
		// The confirm text is the last text of the dialog and names how many pictures will be
		// uploaded.
		assertTrue(dialog().toString(), dialog().get(dialog().size() - 1).startsWith("您确定要上传这2张图片吗?"));
		tap(dialogView(), "确定");
		// The upload adds both pictures to the stored post, then the upload screen closes.
		assertTrue(waitFor(() -> c.getJSONArray("images").size() == 2));
		assertTrue(waitFor(() -> upload.isFinishing()));
		// Pushing from the success dialog sends the push, shows a toast and closes the form.
		tap(published, "推送合作");
		assertTrue(waitFor(() -> "推送成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(form.isFinishing());
		assertEquals(1, ReplacementServer.table("pushes").size());
		ListView history = (ListView) open(PushHistoryActivity.class, null).findViewById(R.id.listV);
		assertTrue(waitFor(() -> history.getCount() == 1));
		// The history row carries the new post's title and values, with empty type and room
		// fields.
		assertTrue(rows(history).get(0).startsWith("金域华府三房出售 诚邀合作||五五分|150|万元|89㎡||"));
	}

	/** Rules: an office to rent wanted takes price and area ranges (元/月/平米), and an intro; 返回 closes the form. */
	@Test
	public void publishRules() throws Exception
	{
		MyCooperationListActivity mine = fromTab(R.id.yf_navigation_work_rl, R.id.yf_project_tab_mycooperation, MyCooperationListActivity.class);
		tap(mine.getWindow().getDecorView(), "发布");
		PublishCooperationActivity form = (PublishCooperationActivity) follow(PublishCooperationActivity.class);
		type(form, R.id.yf_cooperation_dname_et, "江山汇");
		type(form, R.id.yf_cooperation_introtitle_et, "求租北滨路写字楼");
		// Confirming the area picker untouched keeps its default region.
		pick(form, R.id.yf_cooperation_district_rl, AreaSwitchInCooperationActivity.class,
				p -> p.findViewById(R.id.yf_updateuser_area_ok_ll).performClick());
		type(form, R.id.yf_cooperation_address_et, "重庆市江北区北滨一路206号");
		pick(form, R.id.yf_cooperation_housetype_rl, HouseTypeSelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_housetype_select_lv), "写字楼"));
		pick(form, R.id.yf_cooperation_housetype1_rl, HouseType1SelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_housetype1_select_lv), "企业独栋"));
		pick(form, R.id.yf_cooperation_type_rl, TypeSelectActivity.class,
				p -> tapRow((ListView) p.findViewById(R.id.yf_type_select_lv), "求租"));
		// Wanting an office to rent switches the price unit to 元/月/平米 and the form to ranges.
		assertTrue(texts(form).contains("元/月/平米"));
		form.findViewById(R.id.yf_cooperation_submit_btn).performClick();
		// Each submit stops at the first missing rule: price range, then area range, then intro.
		assertTrue(dialog().contains("请输入价格范围!"));
		type(form, R.id.yf_cooperation_price_s1_et, "80");
		type(form, R.id.yf_cooperation_price_s2_et, "120");
		form.findViewById(R.id.yf_cooperation_submit_btn).performClick();
		assertTrue(dialog().contains("请输入面积范围!"));
		type(form, R.id.yf_cooperation_size_s1_et, "200");
		type(form, R.id.yf_cooperation_size_s2_et, "300");
		form.findViewById(R.id.yf_cooperation_submit_btn).performClick();
		assertTrue(dialog().contains("请完善合作信息的简介内容!"));
		// No refused submit stored a post; the two seeded posts remain.
		assertEquals(2, ReplacementServer.table("cooperations").size());
		pick(form, R.id.yf_cooperation_intro_rl, CooperationIntroActivity.class, p -> {
			type(p, R.id.yf_cooperation_intro_content_et, "公司扩张,求租江景写字楼。");
			p.findViewById(R.id.yf_cooperation_intro_confirm_btn).performClick();
		});
		form.findViewById(R.id.yf_cooperation_submit_btn).performClick();
		assertTrue(waitFor(() -> dialog().contains("发布成功")));
		// Index 2 is the new post; its ranges are stored as low and high price and square fields.
		JSONObject c = ReplacementServer.table("cooperations").getJSONObject(2);
		assertEquals("7|19|2|80|120|200|300|元/月/平米", String.join("|", c.getString("houseType"), c.getString("houseTypeType"),
				c.getString("type"), c.getString("lowcPrice"), c.getString("highcPrice"), c.getString("lowSquare"),
				c.getString("highSquare"), c.getString("priceUnit")));
		// 返回 in the success dialog closes the form without pushing.
		tap(dialogView(), "返回");
		assertTrue(form.isFinishing());
	}

	/** My post edited from its detail: intro, pictures (five at most), title and price. */
	@Test
	public void modifyCooperation() throws Exception
	{
		MyCooperationListActivity mine = fromTab(R.id.yf_navigation_work_rl, R.id.yf_project_tab_mycooperation, MyCooperationListActivity.class);
		ListView lv = ((PullToRefreshListView) mine.findViewById(R.id.yf_cooperation_list_listView)).getRefreshableView();
		// Without the extra seeded post, the agent has one post.
		assertTrue(waitFor(() -> rows(lv).size() == 1));
		tapRow(lv, 0, R.id.main_layout);
		CooperationInfoActivity208 post = (CooperationInfoActivity208) follow(CooperationInfoActivity208.class);
		assertTrue(waitFor(() -> texts(post).contains("龙湖花园三房合作出售")));
		tap(post.getWindow().getDecorView(), "修改");
		ModifyCooperationActivity form = (ModifyCooperationActivity) follow(ModifyCooperationActivity.class);
		assertTrue(waitFor(() -> texts(form).containsAll(List.of("龙湖花园三房合作出售", "龙湖花园", "重庆-渝北-新牌坊", "住宅", "公寓", "出售", "三室", "155"))));
		pick(form, R.id.yf_cooperation_intro_rl, CooperationIntroActivity.class, p -> {
			// The intro screen opens with the stored intro, and an empty intro is refused.
			assertEquals("业主急售,佣金五五分,欢迎合作。", ((EditText) p.findViewById(R.id.yf_cooperation_intro_content_et)).getText().toString());
			type(p, R.id.yf_cooperation_intro_content_et, "");
			p.findViewById(R.id.yf_cooperation_intro_confirm_btn).performClick();
			assertTrue(dialog().contains("简介内容不能为空"));
			type(p, R.id.yf_cooperation_intro_content_et, "降价急售,佣金五五分。");
			p.findViewById(R.id.yf_cooperation_intro_confirm_btn).performClick();
		});
		pick(form, R.id.yf_cooperation_updateimg_rl, CooperationImageUpdateActivity.class, p -> {
			// Four additions on top of the one existing picture reach the limit of five.
			for (int k = 0; k < 4; k++)
				addPhoto(p);
			ListView pics = (ListView) p.findViewById(R.id.yf_image_upload_list_lv);
			assertEquals(5, pics.getCount());
			// A sixth addition is refused with a toast and starts no picker.
			tap(p.getWindow().getDecorView(), "添加图片");
			assertEquals("最多可上传5张图片!", ShadowToast.getTextOfLatestToast());
			// Deleting the first row leaves four pictures to upload.
			tapRow(pics, 0, R.id.yf_image_delete_btn);
			assertEquals(4, pics.getCount());
			tap(p.getWindow().getDecorView(), "上传");
		});
		type(form, R.id.yf_cooperation_introtitle_et, "龙湖花园三房降价合作");
		type(form, R.id.yf_cooperation_price_et, "148");
		// Saving shows a toast and closes the form.
		form.findViewById(R.id.yf_cooperation_submit_btn).performClick();
		assertTrue(waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(form.isFinishing());
		JSONObject c = ReplacementServer.table("cooperations").getJSONObject(0);
		// The post keeps its unit and gets the new title, price, intro and four pictures.
		assertEquals("龙湖花园三房降价合作|148|万元|降价急售,佣金五五分。|4", String.join("|", c.getString("title"), c.getString("price"),
				c.getString("priceUnit"), c.getString("description"), "" + c.getJSONArray("images").size()));
		// Uploaded pictures are stored with URLs under the upload path.
		assertTrue(c.getJSONArray("images").getJSONObject(0).getString("bigUrl").contains("/upload/"));
	}

	/** My push history (opened as Android would); 发布 asks to log in first, then opens the publish form. */
	@Test
	public void pushHistory() throws Exception
	{
		// Opened while logged out, the history's 发布 leads to the login screen.
		PushHistoryActivity out = open(PushHistoryActivity.class, null);
		tap(out.getWindow().getDecorView(), "发布");
		started(LoginActivity.class);
		myPosts();
		login("liming", "abc123");
		PushHistoryActivity history = open(PushHistoryActivity.class, null);
		ListView lv = (ListView) history.findViewById(R.id.listV);
		assertTrue(waitFor(() -> lv.getCount() == 1));
		assertTrue(rows(lv).get(0).startsWith("龙湖花园三房合作出售||五五分|155|万元|89㎡||"));
		// The row carries the push date and the push and care counts, 2 and 1.
		assertTrue(rows(lv).get(0).contains("|2015-06-12|2|1|"));
		tap(history.getWindow().getDecorView(), "发布");
		started(PublishCooperationActivity.class);
	}

	/**
	 * Fills the price range with the given values and the other ranges with fixed ones: square 80
	 * to 120, rooms 2 to 3, floors 3 to 20.
	 */
	private static void ranges(Activity form, String minPrice, String maxPrice)
	{
		type(form, R.id.yf_djcustomer_minprice_et, minPrice);
		type(form, R.id.yf_djcustomer_maxprice_et, maxPrice);
		type(form, R.id.yf_djcustomer_minsquare_et, "80");
		type(form, R.id.yf_djcustomer_maxsquare_et, "120");
		type(form, R.id.yf_djcustomer_minhuxing_et, "2");
		type(form, R.id.yf_djcustomer_maxhuxing_et, "3");
		type(form, R.id.yf_djcustomer_minlouceng_et, "3");
		type(form, R.id.yf_djcustomer_maxlouceng_et, "20");
	}

	/** A post whose price has a fractional part shows that price in my posts. */
	@Test
	public void myCooperationShowsFractionalPrice() throws Exception
	{
		myPosts();
		// A fractional price on the first post must keep its fraction in the list row.
		ReplacementServer.table("cooperations").getJSONObject(0).put("price", 98.5);
		MyCooperationListActivity mine = fromTab(R.id.yf_navigation_work_rl, R.id.yf_project_tab_mycooperation, MyCooperationListActivity.class);
		ListView lv = ((PullToRefreshListView) mine.findViewById(R.id.yf_cooperation_list_listView)).getRefreshableView();
		assertTrue(waitFor(() -> rows(lv).size() == 2));
		assertTrue(rows(lv).get(0), rows(lv).get(0).startsWith("龙湖花园三房合作出售|公寓|佣金五五分|98.5|万元|89㎡|3室"));
	}

	/** The area picker opened for a city with no districts in the area database opens and answers. */
	@Test
	public void areaPickerOpensForCityWithoutDistricts() throws Exception
	{
		login("liming", "abc123");
		// Opened for a city with no districts, with position -1 and the registration form as
		// source.
		Activity area = open(AreaSwitchInCooperationActivity.class, new Intent().putExtra("from", "egistrationCustomer")
				.putExtra("city", "广州").putExtra("position", -1));
		area.findViewById(R.id.yf_updateuser_area_ok_ll).performClick();
		// Confirming still returns the region result code to the caller.
		assertEquals(AreaSwitchInCooperationActivity.RESULT_SELECT_QUYU_FLAG, shadowOf(area).getResultCode());
	}
}
