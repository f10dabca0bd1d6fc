/*
 * Drives the app's new-build project, sales-control, team, web-listing and owner-listing screens
 * under Robolectric against a ReplacementServer whose in-memory tables are seeded before an action
 * and read back after it. Most tests log in, tap real views, take the activity the tap started
 * with follow, and wait for asynchronous loads before asserting. Assertions compare the visible,
 * trimmed texts of whole rows or screens, which the private helpers at the end gather by walking
 * view trees and by asking adapters for fresh row views. Search screens hand their results back
 * through returnResult, and range bars are moved with synthetic touch gestures built by drag.
 */
package cn.gardalio.yofangmobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMGroupManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.gardalio.yofangmobile.AppTestBase;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.AppointmentYezhuActivity;
import cn.gardalio.yofangmobile.activity.ChatActivity;
import cn.gardalio.yofangmobile.activity.ChatOfProprietorActivity;
import cn.gardalio.yofangmobile.activity.CommonSearchActivity;
import cn.gardalio.yofangmobile.activity.LoginActivity;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.activity.MyWebViewActivity;
import cn.gardalio.yofangmobile.activity.PictureViewActivity;
import cn.gardalio.yofangmobile.activity.ProjectChuzuActivity;
import cn.gardalio.yofangmobile.activity.ProjectChuzuDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectiondetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailNewActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicSellStateActivity;
import cn.gardalio.yofangmobile.activity.ProjectErShouFangActivity;
import cn.gardalio.yofangmobile.activity.ProjectGuesthousesDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectMapActivity;
import cn.gardalio.yofangmobile.activity.ProjectNewHouseActivity;
import cn.gardalio.yofangmobile.activity.ProjectOfficeActivity;
import cn.gardalio.yofangmobile.activity.ProjectOfficeDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectShopActivity;
import cn.gardalio.yofangmobile.activity.ProjectShopDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectTeamActivity;
import cn.gardalio.yofangmobile.activity.ProjectUsersaleDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectWebHouseActivity;
import cn.gardalio.yofangmobile.activity.SearchDistrictSelectActivity;
import cn.gardalio.yofangmobile.activity.ShareBottomActivity;
import cn.gardalio.yofangmobile.activity.ShowYezhuphotoActivity;
import stubs.server.ReplacementServer;

/**
 * Jobs: new-build projects, one project's detail, sales control and team, web-sourced and
 * owners' listings, run from the Home tab as a user does.
 */
public class ProjectsListingsJobsTest extends AppTestBase
{
	/**
	 * Prefix of every web-view URL asserted below, so the app must build its news and help links
	 * from the replacement server's address and port.
	 */
	private static final String HOST = "http://localhost:" + ReplacementServer.PORT;
	/**
	 * Id of the first owner-entrusted house; the library record and the owner chat intent are both
	 * checked against it.
	 */
	private static final String OWNER_HOUSE = "32f9dc51b3f1057e1726a1c4";
	/**
	 * LIMING is the user id the liming login is sent with (see the lookHouseNews URL); JINYU is
	 * the project that opens as row 0 for that account, and seeded buildings and team members are
	 * attached to it.
	 */
	private static final String LIMING = "a7324b3dd4697136e553b9b9", JINYU = "538eb7e90cf25dda25c0b6e3";

	/** A phone of 360x740dp. */
	@Before
	public void newProcess()
	{
		// The leading plus adds to the current qualifiers instead of replacing them; a screen of
		// real size gives views a measured width, which drag asserts before computing touch
		// points.
		RuntimeEnvironment.setQualifiers("+w360dp-h740dp");
	}

	/** Filter the new-build projects by district, hot area, yetai and keyword; news pages. */
	@Test
	public void browseProjectsAndNews() throws Exception
	{
		// login returns the Home tab's activity, from which every list screen in these tests is
		// reached by tapping.
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_main_newhouse_ll).performClick();
		ProjectNewHouseActivity a = (ProjectNewHouseActivity) follow(ProjectNewHouseActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.dianshang_listV);
		// The list loads asynchronously, so each check on it waits for the wanted state instead of
		// reading it once.
		assertTrue(waitFor(() -> titles(list).size() == 2));
		// The row string lists every visible non-blank text in view-tree order, so moving or
		// hiding a view in the row layout changes this expectation.
		assertEquals("[金域华府, 9800元/平米, [渝北-新牌坊], 佣金:成交总价1.5%, 渝北核心地段的品质住宅,近轻轨3号线, 预约客户, 58, 2]",
				rows(list).get(0).toString());
		// keyword from the search screen, then the chip cleared
		a.search(null);
		CommonSearchActivity search = (CommonSearchActivity) follow(CommonSearchActivity.class);
		((EditText) search.findViewById(R.id.yf_search_input_et)).setText("江山");
		search.findViewById(R.id.yf_search_confirm_iv).performClick();
		// The search screen has finished; its result is delivered to the list's onActivityResult,
		// which reloads with the keyword.
		returnResult(search, a);
		assertTrue(waitFor(() -> titles(list).equals(List.of("江山汇"))));
		// The keyword is also shown as a chip on the list screen, whose clear button is used
		// below.
		assertTrue(texts(a).contains("江山"));
		// A pull from the top reloads the same filtered page; a pull from the bottom asks for
		// more, gets nothing and reports it by toast.
		pull(list, true);
		assertTrue(waitFor(() -> titles(list).equals(List.of("江山汇"))));
		pull(list, false);
		assertTrue(waitFor(() -> "没有更多项目信息了".equals(ShadowToast.getTextOfLatestToast())));
		// Clearing the chip drops the keyword and brings back both projects.
		a.findViewById(R.id.yf_keyword_clear_btn).performClick();
		assertTrue(waitFor(() -> titles(list).size() == 2));
		// district 渝北, yetai 写字楼 (none there), 住宅, then hot area 龙头寺 (none there)
		select(a, R.id.yf_project_dianshang_spinner_district, "渝北");
		assertTrue(waitFor(() -> titles(list).equals(List.of("金域华府"))));
		select(a, R.id.yf_project_dianshang_spinner_yetai, "写字楼");
		assertTrue(waitFor(() -> texts(a).contains("未查询到相关项目信息")));
		select(a, R.id.yf_project_dianshang_spinner_yetai, "住宅");
		assertTrue(waitFor(() -> titles(list).equals(List.of("金域华府"))));
		select(a, R.id.yf_project_dianshang_spinner_hotArea, "龙头寺");
		assertTrue(waitFor(() -> texts(a).contains("未查询到相关项目信息")));
		// news ticker and the two web tabs
		assertTrue(texts(a).contains("金域华府二期6月18日开盘,首付两成起"));
		a.findViewById(R.id.yf_news_text_tv).performClick();
		// The news ticker opens a web view on the article's detail page, taken from the next
		// started intent.
		assertEquals(HOST + "/news/html/detail/c82561ec215a6e31807ceedf", nextUrl());
		a.findViewById(R.id.yf_navigation_dongtai_rl).performClick();
		assertEquals(HOST + "/news/html/index?city=重庆&column=楼盘动态", nextUrl());
		a.findViewById(R.id.yf_navigation_lookhouseteam_rl).performClick();
		// Only a prefix is compared because further query parameters follow the user id.
		assertTrue(nextUrl().startsWith(HOST + "/news/lookHouseNews300?city=重庆&userId=a7324b3dd4697136e553b9b9"));
	}

	/** One project: details, pictures, news, group, 我要卖 (twice), favourite, share, map. */
	@Test
	public void studyOneProject() throws Exception
	{
		// an open group of another agent is the project's topic group
		String group = EMGroupManager.getInstance().createPublicGroup("望京新城专题群", "", new String[0], false).getGroupId();
		// Writes the new group's id into the third project record so its detail offers this group
		// as its topic group.
		ReplacementServer.table("projects").getJSONObject(2).put("group_em_Id", group);
		MainActivity main = login("wangfang", "abc123");
		main.findViewById(R.id.yf_main_newhouse_ll).performClick();
		ProjectNewHouseActivity list = (ProjectNewHouseActivity) follow(ProjectNewHouseActivity.class);
		PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.dianshang_listV);
		// For this account the list holds a single project, so row 0 below is that project.
		assertTrue(waitFor(() -> titles(rows).equals(List.of("望京新城"))));
		tapRow(rows, 0);
		ProjectElectronicDetailNewActivity a = (ProjectElectronicDetailNewActivity) follow(ProjectElectronicDetailNewActivity.class);
		assertTrue(waitFor(() -> texts(a).contains("望京新城")));
		assertTrue(texts(a).containsAll(List.of("62000", "元/平米", "320000平米", "北京市朝阳区望京街10号", "一万抵三万", "73",
				"望京新城加推两栋楼,均价6.2万")));
		a.findViewById(R.id.yf_project_electron_layout1).performClick();
		// follow returns the activity started by the last tap, already created, so its texts can
		// be read at once.
		assertTrue(texts(follow(ProjectElectiondetailActivity.class)).containsAll(List.of("京华置地", "2400户", "70年")));
		a.findViewById(R.id.yf_project_housepic_ll).performClick();
		assertTrue(texts(follow(PictureViewActivity.class)).containsAll(List.of("1", "6", "户型")));
		ListView news = (ListView) a.findViewById(R.id.yf_dongtai_lv);
		// The item click is made with a null view, so the news list's listener may use only the
		// position.
		news.performItemClick(null, 0, 0);
		assertEquals(HOST + "/news/html/detail/ed23e9d533a3992b2bfeef6f", nextUrl());
		// topic group: joined, then the group chat opens
		a.findViewById(R.id.yf_project_groupchat_ll).performClick();
		// The first tap joins the group; the membership is then checked on the chat server under
		// the logged-in user's id.
		assertTrue(waitFor(() -> "加入群聊成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(EMGroupManager.getInstance().getGroupFromServer(group).getMembers().contains("29f2a24c6929a8a866df45a3"));
		// Now a member, the second tap opens the group chat instead of joining again.
		a.findViewById(R.id.yf_project_groupchat_ll).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(group, chat.getStringExtra("groupId"));
		// 我要卖 counts the agent once
		a.findViewById(R.id.yf_project_electron_wantsale_ll).performClick();
		// The agent count is only redrawn after the thanks dialog is confirmed, hence the confirm
		// click and idle before reading 74, one above the 73 shown on load.
		assertTrue(waitFor(() -> "谢谢您的参与！".equals(dialogText())));
		ShadowDialog.getLatestDialog().findViewById(R.id.yf_error_confirm_btn).performClick();
		idle(100);
		assertEquals("74", ((TextView) a.findViewById(R.id.yf_guanzhu_num_tv)).getText().toString());
		a.findViewById(R.id.yf_project_electron_wantsale_ll).performClick();
		// A second 我要卖 on the same project is refused by dialog, and the count is not raised
		// again.
		assertTrue(waitFor(() -> "该项目您已关注".equals(dialogText())));
		// favourite on and off
		a.collection(null);
		assertTrue(waitFor(() -> a.findViewById(R.id.yf_collection_btn).isSelected()));
		// A project favourite is stored with target 7; web listings use other targets, checked in
		// later tests.
		assertEquals(7, ReplacementServer.table("favorites").getJSONObject(0).getIntValue("target"));
		a.collection(null);
		assertTrue(waitFor(() -> !a.findViewById(R.id.yf_collection_btn).isSelected()));
		assertTrue(ReplacementServer.table("favorites").isEmpty());
		a.share(null);
		Intent share = nextStarted();
		assertEquals(ShareBottomActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("shareUrl").endsWith("projectId=e729b5c3f7acd309f07c5119"));
		a.findViewById(R.id.yf_project_electron_xiaokong_ll).performClick();
		// Read without waiting, so this toast must be raised on the click itself for a project
		// without sales control.
		assertEquals("此项目不存在销控信息", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.yf_project_map_ll).performClick();
		assertTrue(texts(follow(ProjectMapActivity.class)).contains("望京新城"));
	}

	/** A project's sales control by building and floor; a building without data. */
	@Test
	public void checkSalesControl() throws Exception
	{
		// A third building with zero floors and empty room arrays drives the no-data branch once
		// it is picked.
		ReplacementServer.table("buildings").add(new JSONObject().fluentPut("idForPhone", "5a3c0000000000000000b003")
				.fluentPut("projectId", JINYU).fluentPut("name", "3栋").fluentPut("floors", 0)
				.fluentPut("squares", new JSONArray()).fluentPut("sold", new JSONArray()));
		ProjectElectronicDetailNewActivity d = openProject("liming", 0);
		d.findViewById(R.id.yf_project_electron_xiaokong_ll).performClick();
		ProjectElectronicSellStateActivity a = (ProjectElectronicSellStateActivity) follow(ProjectElectronicSellStateActivity.class);
		ListView floors = (ListView) a.findViewById(R.id.yf_sellstate_lv);
		// Building 1 loads first with six floors, one row per floor.
		assertTrue(waitFor(() -> rows(floors).size() == 6));
		// sold rooms show no price; the surplus is the unsold area of the floor
		assertEquals("[101号, 89.5㎡, 102号, 112.3㎡, 9600元, 103号, 89.5㎡, 9600元, 104号, 126.8㎡, 9600元, 1栋-1层, 剩余面积:329㎡]",
				rows(floors).get(0).toString());
		// Nothing is sold on floor 6, so the surplus is 89.5 + 112.3 + 89.5 + 126.8 = 418.1, shown
		// as 418.
		assertEquals("[601号, 89.5㎡, 9800元, 602号, 112.3㎡, 9800元, 603号, 89.5㎡, 9800元, 604号, 126.8㎡, 9800元, 1栋-6层, 剩余面积:418㎡]",
				rows(floors).get(5).toString());
		select(a, R.id.yf_building_num_select_sp, "2栋");
		assertTrue(waitFor(() -> rows(floors).size() == 5));
		// Room 102 is sold, so the surplus is 76.2 + 98.4 = 174.6, shown as 175.
		assertEquals("[101号, 76.2㎡, 9200元, 102号, 98.4㎡, 103号, 98.4㎡, 9200元, 2栋-1层, 剩余面积:175㎡]", rows(floors).get(0).toString());
		select(a, R.id.yf_floor_num_select_sp, "3层");
		// Picking a floor scrolls the list instead of filtering it: floor 3 is at index 2 and
		// becomes the first visible row.
		assertTrue(waitFor(() -> floors.getFirstVisiblePosition() == 2));
		select(a, R.id.yf_building_num_select_sp, "3栋");
		assertTrue(waitFor(() -> "该楼没有销控信息".equals(ShadowToast.getTextOfLatestToast())));
		// After the no-data toast the floor list holds no rows at all.
		assertTrue(rows(floors).isEmpty());
		// a project without sales control (its detail offers none; started as Android would)
		open(ProjectElectronicSellStateActivity.class, new Intent().putExtra("projectId", "e729b5c3f7acd309f07c5119"));
		// This time the message is about the project, not a single building.
		assertTrue(waitFor(() -> "该项目没有销控信息".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A project's team from the detail: manager and members, dialer, chat, not with oneself. */
	@Test
	public void contactSalesTeam() throws Exception
	{
		// Adds the logged-in user to the project's team with role 1, so the member grid contains
		// oneself and the self-chat check below can be reached.
		ReplacementServer.table("teams").add(new JSONObject().fluentPut("userId", LIMING).fluentPut("realName", "李明")
				.fluentPut("mobile", "13912345678").fluentPut("role", 1).fluentPut("projectId", JINYU).fluentPut("mediumPath", "/img/u.png"));
		ProjectElectronicDetailNewActivity d = openProject("liming", 0);
		// The team entry is only shown once the detail has loaded a team.
		assertTrue(waitFor(() -> d.findViewById(R.id.yf_project_electron_team_ll).getVisibility() == View.VISIBLE));
		// this project has no topic group
		d.findViewById(R.id.yf_project_groupchat_ll).performClick();
		// Read at once: without a topic group the tap only raises a toast.
		assertEquals("该项目暂无专题群", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.yf_project_electron_team_ll).performClick();
		ProjectTeamActivity a = (ProjectTeamActivity) follow(ProjectTeamActivity.class);
		assertTrue(texts(a).containsAll(List.of("金域华府", "刘洋", "13700001111")));
		GridView grid = (GridView) a.findViewById(R.id.yf_project_team_gv);
		// Members come in table order, so the seeded member is last; the manager is shown apart
		// from the grid.
		assertEquals("[[孙丽, 13700001112], [何军, 13700001113], [李明, 13912345678]]", rows(grid).toString());
		a.findViewById(R.id.yf_team_manager_mobile).performClick();
		// The manager's number opens the dialer through a tel: URI.
		assertEquals("tel:13700001111", nextStarted().getDataString());
		a.findViewById(R.id.yf_project_team_chat).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with chatType 1 and the manager's real name.
		assertEquals(1, chat.getIntExtra("chatType", 0));
		assertEquals("刘洋", chat.getStringExtra("realName"));
		// A row built with a null convertView is a fresh view, but its buttons still reach the
		// adapter's click handling.
		View member = grid.getAdapter().getView(0, null, grid);
		member.findViewById(R.id.yf_project_team_mobile_iv).performClick();
		assertEquals("tel:13700001112", nextStarted().getDataString());
		// Row 2 is the logged-in user, for whom chatting is refused with a toast.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.yf_project_team_chat).performClick();
		assertEquals("不能给自己发消息", ShadowToast.getTextOfLatestToast());
	}

	/** Web-sourced sale, rent, shop and office lists with the search screen's filters. */
	@Test
	public void browseWebListings() throws Exception
	{
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_main_ershouhouse_ll).performClick();
		ProjectWebHouseActivity a = (ProjectWebHouseActivity) follow(ProjectWebHouseActivity.class);
		// webList is looked up again on each use because tab switches reload the same list view.
		assertTrue(waitFor(() -> titles(webList(a)).size() == 2));
		assertEquals("[观音桥花园 大四房 商圈核心, 260万元, 江北-观音桥-观音桥花园, 户型:4室2厅2卫   面积:126.5㎡, 2015-06-11]",
				rows(webList(a)).get(1).toString());
		// price 100-200万, 3 rooms, 渝北
		a.search(null);
		CommonSearchActivity search = (CommonSearchActivity) follow(CommonSearchActivity.class);
		// Two drags on the 0..100 price bar; the bounds they set are the texts asserted just
		// below.
		drag(search, R.id.layout_price_ll, 100, 0, 20);
		drag(search, R.id.layout_price_ll, 100, 0, 10);
		((SeekBar) search.findViewById(R.id.huxing_sb)).setProgress(3);
		assertTrue(texts(search).containsAll(List.of("100万元", "200万元", "三居室")));
		search.findViewById(R.id.yf_search_quyu_ll).performClick();
		SearchDistrictSelectActivity district = (SearchDistrictSelectActivity) follow(SearchDistrictSelectActivity.class);
		ListView districts = (ListView) district.findViewById(R.id.yf_common_search_setting_shangquan_district);
		// Each district row holds one text, so its index in rows is found by a one-element list.
		districts.performItemClick(null, rows(districts).indexOf(List.of("渝北")), 0);
		district.findViewById(R.id.yf_select_confirm_btn).performClick();
		// The district screen returns to the search screen, which then returns to the list: two
		// hand-backs in that order.
		returnResult(district, search);
		search.findViewById(R.id.yf_common_search_btn).performClick();
		returnResult(search, a);
		assertTrue(waitFor(() -> titles(webList(a)).size() == 1));
		assertEquals("[龙湖花园精装三房 南北通透 满五唯一, 150万元, 渝北-新牌坊-龙湖花园, 户型:3室2厅1卫   面积:89㎡, 2015-06-12]",
				rows(webList(a)).get(0).toString());
		// Refreshing keeps all filters; loading more finds nothing beyond the single match.
		pull(webList(a), true);
		assertTrue(waitFor(() -> titles(webList(a)).size() == 1));
		pull(webList(a), false);
		assertTrue(waitFor(() -> "没有更多房源信息了".equals(ShadowToast.getTextOfLatestToast())));
		// a keyword that matches nothing
		a.search(null);
		search = (CommonSearchActivity) follow(CommonSearchActivity.class);
		((EditText) search.findViewById(R.id.yf_search_input_et)).setText("别墅");
		search.findViewById(R.id.yf_search_confirm_iv).performClick();
		returnResult(search, a);
		// A keyword with no matches shows the empty-state text in place of rows.
		assertTrue(waitFor(() -> texts(a).contains("未查询到相关数据")));
		// the other tabs
		a.findViewById(R.id.yf_navigation_chuzu_rl).performClick();
		assertTrue(waitFor(() -> titles(webList(a)).size() == 2));
		assertEquals("[龙湖花园三房整租 拎包入住, 2500元/月, 渝北-新牌坊-龙湖花园, 3室2厅1卫  / 89㎡  / 精装  普通住宅  5/18, 2015-06-12]",
				rows(webList(a)).get(0).toString());
		a.search(null);
		search = (CommonSearchActivity) follow(CommonSearchActivity.class);
		// The rent tab uses its own price bar in a different frame, again on a 0..100 scale.
		drag(search, R.id.layout_price1_ll, 100, 0, 2);
		drag(search, R.id.layout_price1_ll, 100, 0, 1);
		search.findViewById(R.id.yf_common_search_btn).performClick();
		returnResult(search, a);
		assertTrue(waitFor(() -> titles(webList(a)).size() == 1));
		assertEquals(List.of("观音桥单间合租 女生优先"), titles(webList(a)));
		a.findViewById(R.id.yf_navigation_shop_rl).performClick();
		assertTrue(waitFor(() -> titles(webList(a)).size() == 2));
		assertEquals("[新牌坊社区底商出租 可做便利店, 9000元/月, 渝北-新牌坊-龙湖花园, 40㎡  仅出租, 2015-06-11]",
				rows(webList(a)).get(1).toString());
		a.findViewById(R.id.yf_navigation_office_rl).performClick();
		assertTrue(waitFor(() -> titles(webList(a)).size() == 1));
		assertEquals("[解放碑甲级写字楼 整层分割出租, 18000元/月, 渝中-解放碑, 220㎡  精装 26/45 仅出租, 2015-06-12]",
				rows(webList(a)).get(0).toString());
	}

	/** A web sale listing: call, message, favourite, blacklist, add to my library, step through. */
	@Test
	public void actOnWebListing() throws Exception
	{
		// Opens the web sale list the same way as browseWebListings.
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_main_ershouhouse_ll).performClick();
		ProjectWebHouseActivity list = (ProjectWebHouseActivity) follow(ProjectWebHouseActivity.class);
		assertTrue(waitFor(() -> titles(webList(list)).size() == 2));
		tapRow(webList(list), 0);
		ProjectUsersaleDetailActivity a = (ProjectUsersaleDetailActivity) follow(ProjectUsersaleDetailActivity.class);
		assertTrue(waitFor(() -> texts(a).contains("龙湖花园精装三房 南北通透 满五唯一")));
		assertTrue(texts(a).containsAll(List.of("150万元", "89㎡", "3室2厅1卫", "5/18", "渝北-新牌坊", "张先生")));
		a.findViewById(R.id.yf_ershoufang_mobile).performClick();
		// Call and message both use the listing contact's number, as tel: and smsto: URIs.
		assertEquals("tel:13500001001", nextStarted().getDataString());
		a.findViewById(R.id.yf_ershoufang_message).performClick();
		assertEquals("smsto:13500001001", nextStarted().getDataString());
		a.collection(null);
		assertTrue(waitFor(() -> a.findViewById(R.id.yf_collection_btn).isSelected()));
		// A web sale listing is favourited with target 1.
		assertEquals(1, ReplacementServer.table("favorites").getJSONObject(0).getIntValue("target"));
		a.collection(null);
		assertTrue(waitFor(() -> ReplacementServer.table("favorites").isEmpty()));
		TextView black = (TextView) a.findViewById(R.id.yf_webhouse_black_tv);
		a.black(null);
		// Blacklisting stores the contact's mobile and relabels the button; a second tap removes
		// the record and restores the label.
		assertTrue(waitFor(() -> "已加入黑名单".equals(black.getText().toString())));
		assertEquals("13500001001", ReplacementServer.table("blackNames").getJSONObject(0).getString("mobile"));
		a.black(null);
		assertTrue(waitFor(() -> "拉黑".equals(black.getText().toString())));
		assertTrue(ReplacementServer.table("blackNames").isEmpty());
		a.findViewById(R.id.yf_project_ershoufang_addhouse_rl).performClick();
		assertTrue(waitFor(() -> "已加入房源库".equals(dialogText())));
		ShadowDialog.getLatestDialog().findViewById(R.id.yf_error_confirm_btn).performClick();
		// The add-to-library entry hides once the listing is in the member's library.
		assertTrue(waitFor(() -> a.findViewById(R.id.yf_project_ershoufang_addhouse_rl).getVisibility() == View.GONE));
		// The new library record is at index 3 of the table and refers to the listing by its id.
		assertEquals("144cce165e9b405a014d015e", ReplacementServer.table("membersales").getJSONObject(3).getString("userSaleId"));
		// ‹ at the first listing, › to the second, › past the last loaded one
		a.findViewById(R.id.yf_left_rl).performClick();
		// The left arrow at the first loaded row only raises a toast.
		assertEquals("没有前一个了", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.yf_right_rl).performClick();
		// The right arrow opens a new detail activity for the next loaded row rather than
		// reloading this one.
		ProjectUsersaleDetailActivity next = (ProjectUsersaleDetailActivity) follow(ProjectUsersaleDetailActivity.class);
		assertTrue(waitFor(() -> texts(next).contains("观音桥花园 大四房 商圈核心")));
		next.findViewById(R.id.yf_right_rl).performClick();
		assertTrue(waitFor(() -> "没有更多房源信息了".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Rent, shop and office details (rent per month, 面议, favourite targets); ☆ logged out. */
	@Test
	public void webListingDetails() throws Exception
	{
		// No one is logged in yet; the detail is opened directly by listing id.
		ProjectUsersaleDetailActivity out = open(ProjectUsersaleDetailActivity.class,
				new Intent().putExtra("usersaleId", "144cce165e9b405a014d015e"));
		assertTrue(waitFor(() -> texts(out).contains("150万元")));
		out.collection(null);
		// Favouriting while logged out is refused and the login screen is started.
		assertEquals("请先登录，再收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A price of 0 on the second rent record is shown as 面议 rather than a monthly amount.
		ReplacementServer.table("chuzus").getJSONObject(1).put("price", 0);
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_main_ershouhouse_ll).performClick();
		ProjectWebHouseActivity list = (ProjectWebHouseActivity) follow(ProjectWebHouseActivity.class);
		list.findViewById(R.id.yf_navigation_chuzu_rl).performClick();
		assertTrue(waitFor(() -> titles(webList(list)).size() == 2));
		tapRow(webList(list), 1);
		ProjectChuzuDetailActivity free = (ProjectChuzuDetailActivity) follow(ProjectChuzuDetailActivity.class);
		assertTrue(waitFor(() -> texts(free).contains("面议")));
		// The list activity stays usable after a detail is started, so rows are tapped on it
		// again.
		tapRow(webList(list), 0);
		ProjectChuzuDetailActivity rent = (ProjectChuzuDetailActivity) follow(ProjectChuzuDetailActivity.class);
		assertTrue(waitFor(() -> texts(rent).contains("2500元/月")));
		rent.collection(null);
		assertTrue(waitFor(() -> ReplacementServer.table("favorites").size() == 1));
		list.findViewById(R.id.yf_navigation_shop_rl).performClick();
		assertTrue(waitFor(() -> titles(webList(list)).size() == 2));
		tapRow(webList(list), 0);
		ProjectShopDetailActivity shop = (ProjectShopDetailActivity) follow(ProjectShopDetailActivity.class);
		assertTrue(waitFor(() -> texts(shop).contains("180万元")));
		shop.collection(null);
		assertTrue(waitFor(() -> ReplacementServer.table("favorites").size() == 2));
		list.findViewById(R.id.yf_navigation_office_rl).performClick();
		assertTrue(waitFor(() -> titles(webList(list)).size() == 1));
		tapRow(webList(list), 0);
		ProjectOfficeDetailActivity office = (ProjectOfficeDetailActivity) follow(ProjectOfficeDetailActivity.class);
		assertTrue(waitFor(() -> texts(office).contains("18000元/月")));
		office.collection(null);
		assertTrue(waitFor(() -> ReplacementServer.table("favorites").size() == 3));
		// Reads the target of each favourite in table order.
		List<Integer> targets = new ArrayList<Integer>();
		for (Object f : ReplacementServer.table("favorites"))
			targets.add(((JSONObject) f).getIntValue("target"));
		// Rent, shop and office favourites get targets 2, 3 and 4, in the order they were added.
		assertEquals(List.of(2, 3, 4), targets);
	}

	/** The older rent, office and shop lists, started as Android would (nothing opens them). */
	@Test
	public void olderWebLists() throws Exception
	{
		login("liming", "abc123");
		List<List<String>> titles = new ArrayList<List<String>>();
		// Each screen is started without extras and shares the web list's view ids.
		for (Class<? extends Activity> c : List.of(ProjectChuzuActivity.class, ProjectOfficeActivity.class, ProjectShopActivity.class))
		{
			Activity a = open(c, null);
			assertTrue(waitFor(() -> titles(webList(a)).size() > 0));
			titles.add(titles(webList(a)));
			a.findViewById(R.id.yf_webresource_search_confirm_iv).performClick();
			// Searching with an empty keyword only raises this toast.
			assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		}
		assertEquals("[[龙湖花园三房整租 拎包入住, 观音桥单间合租 女生优先], [解放碑甲级写字楼 整层分割出租], "
				+ "[观音桥临街旺铺出售 现租约在, 新牌坊社区底商出租 可做便利店]]", titles.toString());
		// a keyword search asks for the first page again
		ProjectChuzuActivity rent = open(ProjectChuzuActivity.class, null);
		assertTrue(waitFor(() -> titles(webList(rent)).size() == 2));
		// The keyword search reloads from the first page and keeps only the matching rent.
		type(rent, R.id.yf_project_ershoufang_search_input_et, "龙湖");
		rent.findViewById(R.id.yf_webresource_search_confirm_iv).performClick();
		assertTrue(waitFor(() -> titles(webList(rent)).equals(List.of("龙湖花园三房整租 拎包入住"))));
	}

	/** Owners' listings (业主委托) and agents' published ones (有房客), searched and paged. */
	@Test
	public void browseOwnerListings() throws Exception
	{
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_main_network_ll).performClick();
		ProjectErShouFangActivity a = (ProjectErShouFangActivity) follow(ProjectErShouFangActivity.class);
		// The owners' and agents' tabs share this list id.
		PullToRefreshListView owners = (PullToRefreshListView) a.findViewById(R.id.yf_project_guesthouses_listView);
		assertTrue(waitFor(() -> titles(owners).size() == 2));
		assertEquals("[[龙湖花园, 150万元, 渝北-新牌坊-龙湖花园, 3室2厅1卫  / 90㎡, 2015-06-12, 待同意委托], "
				+ "[观音桥花园, 123万元, 江北-观音桥-观音桥花园, 2室2厅1卫  / 98㎡, 2015-06-11, 委托中]]", rows(owners).toString());
		a.findViewById(R.id.yf_know_more_tv).performClick();
		// The help link opens in the web view.
		assertEquals(HOST + "/gardalio_help", nextUrl());
		// keyword, its chip cleared, then price 100-140万
		a.findViewById(R.id.yf_ershoufang_search_img).performClick();
		CommonSearchActivity search = (CommonSearchActivity) follow(CommonSearchActivity.class);
		((EditText) search.findViewById(R.id.yf_search_input_et)).setText("龙湖");
		search.findViewById(R.id.yf_search_confirm_iv).performClick();
		returnResult(search, a);
		assertTrue(waitFor(() -> titles(owners).size() == 1));
		// The keyword narrows the list to one house and is shown as a chip.
		assertTrue(titles(owners).equals(List.of("龙湖花园")) && texts(a).contains("龙湖"));
		a.findViewById(R.id.yf_keyword_clear_btn).performClick();
		assertTrue(waitFor(() -> titles(owners).size() == 2));
		a.findViewById(R.id.yf_ershoufang_search_img).performClick();
		search = (CommonSearchActivity) follow(CommonSearchActivity.class);
		// Two drags set the price bar before the search; only the cheaper house stays.
		drag(search, R.id.layout_price_ll, 100, 0, 14);
		drag(search, R.id.layout_price_ll, 100, 0, 10);
		search.findViewById(R.id.yf_common_search_btn).performClick();
		returnResult(search, a);
		assertTrue(waitFor(() -> titles(owners).size() == 1));
		assertEquals(List.of("观音桥花园"), titles(owners));
		pull(owners, false);
		assertTrue(waitFor(() -> "没有更多房源信息了".equals(ShadowToast.getTextOfLatestToast())));
		// 有房客: 2 rooms
		a.findViewById(R.id.yf_navigation_youfangke_rl).performClick();
		// After the tab switch the list is found again by id before waiting on its rows.
		idle(100);
		PullToRefreshListView sales = (PullToRefreshListView) a.findViewById(R.id.yf_project_guesthouses_listView);
		assertTrue(waitFor(() -> titles(sales).size() == 2));
		// Agents' rows show no entrustment status, unlike owners' rows.
		assertEquals("[观音桥花园, 98万, 江北-观音桥, 2室1厅1卫  / 72㎡, 2015-06-11]", rows(sales).get(1).toString());
		a.findViewById(R.id.yf_ershoufang_search_img).performClick();
		search = (CommonSearchActivity) follow(CommonSearchActivity.class);
		((SeekBar) search.findViewById(R.id.huxing_sb)).setProgress(2);
		search.findViewById(R.id.yf_common_search_btn).performClick();
		returnResult(search, a);
		assertTrue(waitFor(() -> titles(sales).equals(List.of("观音桥花园"))));
	}

	/** A working city the owners' service has not opened. */
	@Test
	public void ownerListingsUnservedCity() throws Exception
	{
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_title_city_select_tv).performClick();
		// The city chooser is a popup window, reached through the application shadow's latest
		// popup.
		ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.yf_title_city_select_lv);
		// Each city row holds one text, so it is found by a one-element list.
		cities.performItemClick(null, rows(cities).indexOf(List.of("成都")), 0);
		main.findViewById(R.id.yf_main_network_ll).performClick();
		ProjectErShouFangActivity a = (ProjectErShouFangActivity) follow(ProjectErShouFangActivity.class);
		// For a city the owners' service has not opened, the screen shows this text instead of
		// rows.
		assertTrue(waitFor(() -> texts(a).contains("成都暂未开通")));
	}

	/** An owner-entrusted house: add to library, book a viewing, chat, confirm the deal, photos. */
	@Test
	public void actOnOwnerHouse() throws Exception
	{
		// the owner has marked the deal done and waits for the agent's confirmation
		ReplacementServer.table("ownerHouses").getJSONObject(0).put("bothDealStatus", 1);
		// Status 1 makes the detail show 成交确认中 and offer the deal confirmation.
		ProjectGuesthousesDetailActivity a = openOwnerHouse("liming");
		// The unit price is 1,500,000 / 90 = 16666.67, shown without the fraction as 16666.
		assertTrue(texts(a).containsAll(List.of("150万", "(16666元/平米)", "3室2厅1卫", "90㎡", "星期六   星期日", "9:00--18:00",
				"15000元", "2000元", "住宅", "成交确认中", "待同意委托")));
		a.findViewById(R.id.yf_guesthouses_addlibrary).performClick();
		assertTrue(waitFor(() -> a.findViewById(R.id.yf_guesthouses_addlibrary).getVisibility() == View.GONE));
		// The library record for an owner house holds its id in ownerHouseId.
		assertEquals(OWNER_HOUSE, ReplacementServer.table("membersales").getJSONObject(3).getString("ownerHouseId"));
		// a viewing for a customer, tomorrow
		a.findViewById(R.id.yf_guesthouses_appointment).performClick();
		AppointmentYezhuActivity book = (AppointmentYezhuActivity) follow(AppointmentYezhuActivity.class);
		((EditText) book.findViewById(R.id.yf_appointment_name_et)).setText("陈先生");
		book.findViewById(R.id.yf_appointment_data_tv).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The date dialog's custom view holds the DatePicker as its first child.
		DatePicker day = (DatePicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
		// Moves the picked date a year forward so it lies in the future.
		day.updateDate(day.getYear() + 1, day.getMonth(), day.getDayOfMonth());
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle lets the picked date reach the form before it is submitted.
		idle(100);
		book.findViewById(R.id.yf_appointment_finish_btn).performClick();
		// Submitting stores one viewing request with the customer name typed above.
		assertTrue(waitFor(() -> ReplacementServer.table("lookHouseApplys").size() == 1));
		assertEquals("陈先生", ReplacementServer.table("lookHouseApplys").getJSONObject(0).getString("lookCustomerName"));
		a.findViewById(R.id.yf_guesthouses_contact).performClick();
		// The chat is started only after an asynchronous step, so the test waits for a started
		// intent before taking it.
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent chat = nextStarted();
		assertEquals(ChatOfProprietorActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("f56fecf4b10d4eecb05decc7", chat.getStringExtra("customerId"));
		assertEquals(OWNER_HOUSE, chat.getStringExtra("objectId"));
		a.findViewById(R.id.yf_guesthouses_application).performClick();
		// The confirmation dialog's own button is in its window, found by id there.
		View sure = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.yf_ownerhouse_sure_tv);
		sure.performClick();
		// After confirming, the button hides, a deal record for the house is stored and the status
		// text changes.
		assertTrue(waitFor(() -> a.findViewById(R.id.yf_guesthouses_application).getVisibility() == View.GONE));
		assertEquals(OWNER_HOUSE, ReplacementServer.table("dealConfirms").getJSONObject(0).getString("ownerHouseId"));
		assertTrue(texts(a).contains("已确认成交"));
		ViewPager photos = (ViewPager) a.findViewById(R.id.yf_project_dianshang_viewpage);
		// The pager's first child is the first photo page; tapping it opens the photo viewer.
		photos.getChildAt(0).performClick();
		assertTrue(texts(follow(ShowYezhuphotoActivity.class)).containsAll(List.of("1", "4", "室内")));
	}

	/** Booking a viewing needs a certified agent. */
	@Test
	public void bookingNeedsCertification() throws Exception
	{
		// This account is not a certified agent, so booking is refused with a dialog.
		ProjectGuesthousesDetailActivity a = openOwnerHouse("zhaoqiang");
		a.findViewById(R.id.yf_guesthouses_appointment).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("您还没有进行合作经济人认证,请先进行认证."));
	}

	// ---- helpers

	/** Logs in, opens the owners' list from the Home tab and the first house. */
	private static ProjectGuesthousesDetailActivity openOwnerHouse(String account)
	{
		// Both owner tests open the first house of a two-row list through this path.
		MainActivity main = login(account, "abc123");
		main.findViewById(R.id.yf_main_network_ll).performClick();
		ProjectErShouFangActivity list = (ProjectErShouFangActivity) follow(ProjectErShouFangActivity.class);
		PullToRefreshListView owners = (PullToRefreshListView) list.findViewById(R.id.yf_project_guesthouses_listView);
		assertTrue(waitFor(() -> titles(owners).size() == 2));
		tapRow(owners, 0);
		ProjectGuesthousesDetailActivity a = (ProjectGuesthousesDetailActivity) follow(ProjectGuesthousesDetailActivity.class);
		// Waiting for the loading view to go keeps callers from reading a half-filled detail.
		assertTrue(waitFor(() -> a.findViewById(R.id.yf_loading).getVisibility() != View.VISIBLE));
		return a;
	}

	private static PullToRefreshListView webList(Activity a)
	{
		// Every web list screen in these tests uses this list id, so one lookup serves them all.
		return (PullToRefreshListView) a.findViewById(R.id.yf_project_ershoufang_listView);
	}

	/** Drags a thumb of the range bar in the given frame from one value to another (bar of 0..max). */
	private static void drag(Activity a, int frame, int max, int from, int to)
	{
		// The range bar is the first child of its frame.
		View bar = ((ViewGroup) a.findViewById(frame)).getChildAt(0);
		assertTrue(bar.getWidth() > 0);
		// A 12dp inset r sits at each end of the track; a value v maps to x = r + v * w / max, so
		// a 300px bar at density 2 gives r = 24, w = 252 and v = 20 of 100 lands at 74.4.
		float r = 12 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r, y = bar.getHeight() / 2f;
		// All three events share the down time t so they form one gesture, spaced 50ms apart.
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r + from * w / max, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, r + to * w / max, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, r + to * w / max, y, 0));
	}

	/** Logs in, opens the new-build list from the Home tab and the detail of row n. */
	private static ProjectElectronicDetailNewActivity openProject(String account, int n)
	{
		// Waiting for more than n rows makes sure row n exists before it is tapped.
		MainActivity main = login(account, "abc123");
		main.findViewById(R.id.yf_main_newhouse_ll).performClick();
		ProjectNewHouseActivity list = (ProjectNewHouseActivity) follow(ProjectNewHouseActivity.class);
		PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.dianshang_listV);
		assertTrue(waitFor(() -> titles(rows).size() > n));
		tapRow(rows, n);
		ProjectElectronicDetailNewActivity d = (ProjectElectronicDetailNewActivity) follow(ProjectElectronicDetailNewActivity.class);
		// Callers read texts at once, so the loading view must be gone first.
		assertTrue(waitFor(() -> d.findViewById(R.id.yf_loading).getVisibility() != View.VISIBLE));
		return d;
	}

	/** The message of the latest error dialog. */
	private static String dialogText()
	{
		// Returns null when no dialog exists, it is closed or it has no error message view, so
		// equals checks against it stay null-safe while waiting.
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() || d.findViewById(R.id.yf_error_msg_tv) == null ? null
				: ((TextView) d.findViewById(R.id.yf_error_msg_tv)).getText().toString();
	}

	/** The visible texts of a dialog. */
	private static List<String> texts(Dialog d)
	{
		List<String> t = new ArrayList<String>();
		// Walks the dialog's decor view with the same rules as for screens.
		collect(d.getWindow().getDecorView(), t);
		return t;
	}

	/** The URL the next MyWebViewActivity is opened with. */
	private static String nextUrl()
	{
		// Takes the next started intent and fails unless it opens the web view.
		Intent i = nextStarted();
		assertEquals(MyWebViewActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("detailUrl");
	}

	/** Hands the result a screen finished with back to the screen that started it. */
	private static void returnResult(Activity from, Activity to)
	{
		// The returning screen must already have finished, meaning it has set its result.
		assertTrue(from.isFinishing());
		// The intent the receiving screen started for a result is needed to match the result to
		// its request.
		Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
		// Delivers the finished screen's result code and data to the receiver's onActivityResult.
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		// Gives the receiver time to start its reload before the caller waits on it.
		idle(100);
	}

	/** Picks the entry with that text in a spinner. */
	private static void select(Activity a, int id, String entry)
	{
		// Entries are compared with equals against the text, so only String items can match; with
		// no match nothing changes, and with duplicates the last match wins.
		Spinner s = (Spinner) a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++)
			if (entry.equals(s.getItemAtPosition(i))) s.setSelection(i, false);
		idle(100);
	}

	/** The visible texts of each row of a pull-to-refresh list, as its adapter draws them. */
	private static List<List<String>> rows(PullToRefreshListView list)
	{
		// A hidden list counts as empty, so empty-state screens yield no rows.
		return list.getVisibility() != View.VISIBLE ? new ArrayList<List<String>>() : rows(list.getRefreshableView());
	}

	/** The visible texts of each item of a list or grid, as its adapter draws them. */
	private static List<List<String>> rows(AbsListView lv)
	{
		// Rows are built from the adapter, so items not on screen are included too.
		List<List<String>> rows = new ArrayList<List<String>>();
		// ListView.getAdapter counts header views among its positions, so reading starts after
		// them; grids have no headers.
		int first = lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0;
		for (int i = first; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
		{
			List<String> t = new ArrayList<String>();
			// A null convertView makes the adapter build a fresh view for each row.
			collect(lv.getAdapter().getView(i, null, lv), t);
			rows.add(t);
		}
		return rows;
	}

	/**
	 * The first text of each row is taken as its title; a row with no visible text would make
	 * get(0) throw.
	 */
	private static List<String> titles(PullToRefreshListView list)
	{
		List<String> t = new ArrayList<String>();
		for (List<String> r : rows(list))
			t.add(r.get(0));
		return t;
	}

	/**
	 * Depth-first walk that appends each visible text in view order.
	 */
	private static void collect(View v, List<String> out)
	{
		// A view that is not VISIBLE is skipped with its whole subtree, so GONE and INVISIBLE
		// texts never count.
		if (v.getVisibility() != View.VISIBLE) return;
		// Text views include buttons and edit fields; blank texts are dropped and kept texts are
		// trimmed.
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
			out.add(((TextView) v).getText().toString().trim());
		// A list with no laid-out children is read through its adapter, so lists inside screens
		// still add their rows; a list with children is walked as an ordinary group.
		if (v instanceof AbsListView && ((AbsListView) v).getChildCount() == 0)
			for (List<String> r : rows((AbsListView) v))
				out.addAll(r);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Taps row n (from 0) of a pull-to-refresh list. */
	private static void tapRow(PullToRefreshListView list, int n)
	{
		// Row n is offset by the header count, matching the positions used by rows.
		ListView lv = list.getRefreshableView();
		int p = n + lv.getHeaderViewsCount();
		// The click carries a freshly built row view and uses the position as the id.
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
	}

	/** A project whose area has no decimal point opens and shows the area once with its unit. */
	@Test
	public void projectAreaWithoutDecimalPoint() throws Exception
	{
		// Every project gets the same area so whichever one loads as row 0 is tested.
		for (int i = 0; i < ReplacementServer.table("projects").size(); i++)
			ReplacementServer.table("projects").getJSONObject(i).put("square", "128平米");
		ProjectElectronicDetailNewActivity d = openProject("liming", 0);
		assertTrue(waitFor(() -> "128平米".equals(((TextView) d.findViewById(R.id.yf_project_electron_detail_area)).getText().toString())));
	}

	/** A team without a manager opens with its members; the missing manager's phone does nothing. */
	@Test
	public void teamWithoutManagerOpens() throws Exception
	{
		// The team arrives as a JSON string extra holding one member and no manager.
		String team = "[{\"userId\":\"" + LIMING + "\",\"realName\":\"孙丽\",\"mobile\":\"13700001112\",\"role\":1,\"mediumPath\":\"/img/u.png\"}]";
		ProjectTeamActivity a = open(ProjectTeamActivity.class,
				new Intent().putExtra("teamStr", team).putExtra("id", JINYU).putExtra("name", "金域华府"));
		GridView grid = (GridView) a.findViewById(R.id.yf_project_team_gv);
		assertEquals("[[孙丽, 13700001112]]", rows(grid).toString());
		a.findViewById(R.id.yf_team_manager_mobile).performClick();
		// Tapping the manager's number starts nothing, so nextStarted returns null.
		assertEquals(null, nextStarted());
	}
}
