/*
 * Walks the listing, dictionary, photo, web-page, search, filter and map screens under
 * Robolectric, with data served from ReplacementServer's tables. Many tests first edit a table,
 * for example by removing a field, emptying a picture list or adding a copied cooperation near a
 * map point. They then log in, open or follow screens, and assert on shown texts, started intents,
 * toasts and saved preferences. The static helpers at the end act as a finger or as a result
 * channel. drag, pan, tap and pullUp dispatch timed MotionEvent sequences; tapRow and rowOf work
 * on list positions; answer hands a finished screen's result back to its caller; markers, titles
 * and icon read the map's private state by reflection. Lists wrapped in PullToRefreshListView
 * count their pull header at position 0, so their first data row is position 1.
 */
package cn.gardalio.yofangmobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.gardalio.yofangmobile.AppTestBase;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ChatActivity;
import cn.gardalio.yofangmobile.activity.CommonSearchActivity;
import cn.gardalio.yofangmobile.activity.CooperationActivity;
import cn.gardalio.yofangmobile.activity.CooperationInfoActivity208;
import cn.gardalio.yofangmobile.activity.HousesDictionaryActivity;
import cn.gardalio.yofangmobile.activity.LoginActivity;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.activity.MapSearchActivity;
import cn.gardalio.yofangmobile.activity.MyWebViewActivity;
import cn.gardalio.yofangmobile.activity.OwnerhouseDetailActivity;
import cn.gardalio.yofangmobile.activity.OwnerhouseListActivity;
import cn.gardalio.yofangmobile.activity.PictureGridViewActivity;
import cn.gardalio.yofangmobile.activity.PictureViewActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailNewActivity;
import cn.gardalio.yofangmobile.activity.ProjectErShouFangActivity;
import cn.gardalio.yofangmobile.activity.ProjectLouPanDic1Activity;
import cn.gardalio.yofangmobile.activity.ProjectLouPanDicActivity;
import cn.gardalio.yofangmobile.activity.ProjectLouPanDicDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectMapActivity;
import cn.gardalio.yofangmobile.activity.ProjectUsersaleDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectWebHouseActivity;
import cn.gardalio.yofangmobile.activity.PublishCooperationActivity;
import cn.gardalio.yofangmobile.activity.SearchActivity;
import cn.gardalio.yofangmobile.activity.SearchDistrictSelectActivity;
import cn.gardalio.yofangmobile.activity.SearchResultBaseActivity;
import cn.gardalio.yofangmobile.activity.ShareBottomActivity;
import cn.gardalio.yofangmobile.activity.ShowBigImage1Activity;
import cn.gardalio.yofangmobile.activity.ShowYezhuphotoActivity;
import cn.gardalio.yofangmobile.activity.YoufangkeDetailActivity;
import cn.gardalio.yofangmobile.activity.fragment.PictureViewYezhuFragment;
import cn.gardalio.yofangmobile.activity.fragment.YoufangkeListTabFragment;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.db.dao.CollectDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.map.MyOptionsFactory;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.widget.RangeSeekBar;
import cn.gardalio.yofangmobile.widget.photoview.PhotoView;

import stubs.server.ReplacementServer;

/** Jobs: listings, dictionaries, photos, web pages, search, filters and the map. */
public class SearchMapJobsTest extends AppTestBase
{
	/**
	 * Id of the seeded estate whose table row several tests read or edit.
	 */
	private static final String LONGHU_NANYUAN = "c21c760a34819bc6c91c9cfe";

	/** The housing dictionary is a static page; back closes it. */
	@Test
	public void housesDictionaryOpensAndGoesBack()
	{
		// Opened with no intent extras; the page needs none.
		HousesDictionaryActivity page = open(HousesDictionaryActivity.class, null);
		assertTrue(texts(page).contains("返回"));
		// find locates the back button by its text anywhere in the window's view tree.
		find(page.getWindow().getDecorView(), Button.class, "返回").performClick();
		assertTrue(page.isFinishing());
	}
	
	/** An agent's published listing from the 有房客 tab: figures, contact, photos, message. */
	@Test
	public void youfangkeListingShowsFiguresAndContact()
	{
		MainActivity main = login("liming", "abc123");
		// The network entry on the home screen leads to the listings screen whose 有房客 tab is used
		// below.
		main.findViewById(R.id.yf_main_network_ll).performClick();
		ProjectErShouFangActivity lists = (ProjectErShouFangActivity) follow(ProjectErShouFangActivity.class);
		lists.findViewById(R.id.yf_navigation_youfangke_rl).performClick();
		// Gives the tab's fragment time to load its rows before the list is read.
		idle(500);
		ListView rows = ((PullToRefreshListView) YoufangkeListTabFragment.instance.getView()
				.findViewById(R.id.yf_project_guesthouses_listView)).getRefreshableView();
		assertEquals(3, rows.getCount()); // the pull header and both listings of 重庆
		// Row 2 is the older of the two listings, the one posted by another agent.
		tapRow(rows, 2);
		YoufangkeDetailActivity detail = (YoufangkeDetailActivity) follow(YoufangkeDetailActivity.class);
		// "1" and "/2" are the photo pager's current index and photo count.
		assertTrue(texts(detail).containsAll(Arrays.asList("￥98万", "13611元/㎡", "2室1厅1卫", "满五唯一、近地铁", "普通住宅",
				"2006年", "赵强", "13983334444", "渝信房产-观音桥店", "1", "/2")));
		ViewPager photos = (ViewPager) detail.findViewById(R.id.yf_youfangke_detail_images_vp);
		photos.setCurrentItem(1);
		// Moving the pager to its second page updates the index label to "2".
		assertEquals("2", text(detail, R.id.yf_youfangke_detail_img_current));
		// Clicks the pager's last child view to open the full-screen photos.
		photos.getChildAt(photos.getChildCount() - 1).performClick();
		Activity big = follow(ShowYezhuphotoActivity.class);
		// The full-screen screen is started with flag 102 by this detail.
		assertEquals(102, big.getIntent().getIntExtra("flag", 0));
		assertEquals("2", text(big, R.id.yf_totelpic_num_tv)); // the photos of the listing, full screen
		big.finish();
		detail.findViewById(R.id.yf_youfangke_detail_call_ll).performClick();
		// Calling passes the listing's phone number as a tel: URI.
		assertEquals("tel:13983334444", nextStarted().getDataString());
		detail.findViewById(R.id.yf_youfangke_detail_message_ll).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with the poster's user id and real name.
		assertEquals("530c5a512cad6ac22e51dbfc", chat.getStringExtra("userId"));
		assertEquals("赵强", chat.getStringExtra("realName"));
		// my own listing (the newest row) can't be messaged
		tapRow(rows, 1);
		detail = (YoufangkeDetailActivity) follow(YoufangkeDetailActivity.class);
		assertTrue(texts(detail).contains("￥155万"));
		detail.findViewById(R.id.yf_youfangke_detail_message_ll).performClick();
		assertEquals("不能给自己发消息", ShadowToast.getTextOfLatestToast());
		// Messaging oneself shows a toast and starts no chat.
		assertNull(nextStarted());
	}
	
	/** The loupan dictionary: search 龙湖, read an estate, more parameters, call, map, share, ☆ and back. */
	@Test
	public void loupanDictionarySearchDetailAndFavourite()
	{
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_navigation_me_rl).performClick();
		// Waits for the 我 tab's content before clicking its dictionary entry.
		idle(300);
		main.findViewById(R.id.yf_me_loupan_rl).performClick();
		ProjectLouPanDicActivity dic = (ProjectLouPanDicActivity) follow(ProjectLouPanDicActivity.class);
		ListView rows = ((PullToRefreshListView) dic.findViewById(R.id.yf_loupan_listV)).getRefreshableView();
		assertEquals(4, rows.getCount()); // the three estates of 重庆 under the pull header
		dic.findViewById(R.id.yf_project_loupan_search_img).performClick();
		CommonSearchActivity search = (CommonSearchActivity) follow(CommonSearchActivity.class);
		((EditText) search.findViewById(R.id.yf_search_input_et)).setText("龙湖");
		search.findViewById(R.id.yf_search_confirm_iv).performClick();
		// The search screen finishes on confirm; answer hands its result to the dictionary, which
		// reloads with the keyword.
		answer(dic, search);
		// With 龙湖 as keyword, two estates remain under the header.
		assertEquals(3, rows.getCount());
		assertEquals("龙湖", text(dic, R.id.yf_keyword_text_tv));
		tapRow(rows, 2);
		ProjectLouPanDicDetailActivity detail = (ProjectLouPanDicDetailActivity) follow(ProjectLouPanDicDetailActivity.class);
		// "1" and "/1" are the estate's photo index and count.
		assertTrue(texts(detail).containsAll(Arrays.asList("龙湖南苑", "9500元/平米", "南岸-南坪", "023-67990636", "1", "/1")));
		detail.findViewById(R.id.yf_project_extra).performClick();
		// The extra parameters such as 容积率 appear only after yf_project_extra is tapped.
		assertTrue(texts(detail).containsAll(Arrays.asList("容积率:", "2.8")));
		detail.findViewById(R.id.contact_phone).performClick();
		assertEquals("tel:023-67990636", nextStarted().getDataString());
		detail.findViewById(R.id.map).performClick();
		assertEquals(ProjectMapActivity.class.getName(), nextStarted().getComponent().getClassName());
		find(detail.getWindow().getDecorView(), Button.class, "分享").performClick();
		assertEquals(ShareBottomActivity.class.getName(), nextStarted().getComponent().getClassName());
		find(detail.getWindow().getDecorView(), Button.class, "收藏").performClick();
		// The selected state changes only after the server's reply, hence the wait.
		assertTrue(waitFor(() -> detail.findViewById(R.id.yf_collection_btn).isSelected()));
		// Exactly one favourite row exists for this estate with target 9.
		assertEquals(1, ReplacementServer.table("favorites").stream().filter(f -> "c21c760a34819bc6c91c9cfe"
				.equals(((JSONObject) f).getString("targetId")) && ((JSONObject) f).getIntValue("target") == 9).count());
		// The favourite is also kept in the local CollectDao store.
		assertTrue(new CollectDao(detail).exsistById(9, "c21c760a34819bc6c91c9cfe"));
		// A second tap removes the favourite from both the server table and the local store.
		find(detail.getWindow().getDecorView(), Button.class, "收藏").performClick();
		assertTrue(waitFor(() -> !detail.findViewById(R.id.yf_collection_btn).isSelected()));
		assertFalse(new CollectDao(detail).exsistById(9, "c21c760a34819bc6c91c9cfe"));
		// This count ignores the target, so no favourite of any kind remains for the estate.
		assertEquals(0, ReplacementServer.table("favorites").stream().filter(f -> "c21c760a34819bc6c91c9cfe"
				.equals(((JSONObject) f).getString("targetId"))).count());
	}
	
	/** An estate's area: the hot area alone without a district, "暂无资料" without either. */
	@Test
	public void loupanAreaWithoutDistrict()
	{
		JSONObject estate = ReplacementServer.table("loupans").stream().map(JSONObject.class::cast)
				.filter(l -> LONGHU_NANYUAN.equals(l.getString("id"))).findFirst().get();
		estate.put("district", "");
		login("liming", "abc123");
		ProjectLouPanDicDetailActivity detail = open(ProjectLouPanDicDetailActivity.class, new Intent().putExtra("loupanId", LONGHU_NANYUAN));
		assertTrue(waitFor(() -> texts(detail).contains("龙湖南苑")));
		// With an empty district, the area line shows the hot area alone.
		assertEquals("南坪", text(detail, R.id.yf_project_dianshang_detail_propertyadd));
		estate.remove("district");
		estate.remove("hotArea");
		// A second open makes a fresh request, so it sees the row without district and hot area.
		ProjectLouPanDicDetailActivity bare = open(ProjectLouPanDicDetailActivity.class, new Intent().putExtra("loupanId", LONGHU_NANYUAN));
		assertTrue(waitFor(() -> texts(bare).contains("龙湖南苑")));
		// With neither field present the area line reads 暂无资料.
		assertEquals("暂无资料", text(bare, R.id.yf_project_dianshang_detail_propertyadd));
	}

	/** Logged out, ☆ asks for a login and then keeps the estate for that user; ☆ waits for an estate that did not load. */
	@Test
	public void loupanFavouriteAfterLogin()
	{
		// Starts the app with nobody logged in.
		startApp();
		ProjectLouPanDicDetailActivity detail = open(ProjectLouPanDicDetailActivity.class, new Intent().putExtra("loupanId", LONGHU_NANYUAN));
		assertTrue(waitFor(() -> texts(detail).contains("龙湖南苑")));
		find(detail.getWindow().getDecorView(), Button.class, "收藏").performClick();
		// The logged-out favourite tap starts the login screen instead of saving.
		Intent toLogin = nextStarted();
		// Completing that login returns to the detail, which then saves the favourite.
		loginFor(detail, toLogin, "liming", "abc123");
		assertTrue(waitFor(() -> detail.findViewById(R.id.yf_collection_btn).isSelected()));
		// The saved favourite belongs to the user who just logged in.
		assertEquals(HousesJobsTest.LIMING, ((JSONObject) ReplacementServer.table("favorites").stream()
				.filter(f -> LONGHU_NANYUAN.equals(((JSONObject) f).getString("targetId"))).findFirst().get()).getString("userId"));

		ProjectLouPanDicDetailActivity missing = open(ProjectLouPanDicDetailActivity.class, new Intent().putExtra("loupanId", "000000000000000000000000"));
		// The screen for this id reports 该楼盘不存在.
		assertTrue(waitFor(() -> texts(missing).contains("该楼盘不存在")));
		missing.findViewById(R.id.map).performClick();
		// With no estate loaded, the map button starts nothing.
		assertNull(nextStarted());
		find(missing.getWindow().getDecorView(), Button.class, "收藏").performClick();
		idle(500);
		// The favourite tap shows no dialog, or leaves none showing.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(missing.findViewById(R.id.yf_collection_btn).isSelected());
	}

	/** Check: the older dictionary list, filtered to a district without estates, says so. */
	@Test
	public void olderLoupanListFilterWithoutHits()
	{
		login("liming", "abc123");
		ProjectLouPanDic1Activity dic = open(ProjectLouPanDic1Activity.class, null);
		ListView rows = ((PullToRefreshListView) dic.findViewById(R.id.dianshang_listV)).getRefreshableView();
		// Three estates under the pull header before any filter.
		assertEquals(4, rows.getCount());
		((Spinner) dic.findViewById(R.id.yf_project_dianshang_spinner_district)).setSelection(3); // 渝中
		idle(500);
		assertEquals("未查询到相关楼盘信息", text(dic, R.id.error_tip_word));
		// The no-hits tip is visible, not just its text set.
		assertEquals(View.VISIBLE, dic.findViewById(R.id.error_tip).getVisibility());
	}
	
	/** An owner house's photos full screen: "n / total" and the group tag follow the photo; an empty group says so. */
	@Test
	public void ownerHousePhotosFullScreen()
	{
		((JSONObject) ReplacementServer.table("ownerHouses").get(1)).put("roomImages", new JSONArray());
		// Before logging in, the second owner house's room pictures were emptied, which the second
		// half of this test relies on.
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_main_myweituo_ll).performClick();
		OwnerhouseListActivity list = (OwnerhouseListActivity) follow(OwnerhouseListActivity.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.yf_owenerhouse_listV)).getRefreshableView();
		// Row 1 is the first owner house of the entrustment list.
		tapRow(rows, 1);
		OwnerhouseDetailActivity detail = (OwnerhouseDetailActivity) follow(OwnerhouseDetailActivity.class);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.yf_project_dianshang_viewpage);
		pager.getChildAt(0).performClick();
		ShowYezhuphotoActivity photos = (ShowYezhuphotoActivity) follow(ShowYezhuphotoActivity.class);
		// The first house has four photos, and the full-screen view starts at the first.
		assertEquals("4", text(photos, R.id.yf_totelpic_num_tv));
		assertEquals("1", text(photos, R.id.yf_currentpic_index_tv));
		photos.findViewById(R.id.yf_youfangke_huxing_tv).performClick(); // 2 room pictures, then 1 of the plan
		idle(100);
		// The plan group starts at the third photo, because two room pictures come before it.
		assertEquals("3", text(photos, R.id.yf_currentpic_index_tv));
		// The tag of the current group is drawn white.
		assertEquals(Color.WHITE, ((TextView) photos.findViewById(R.id.yf_youfangke_huxing_tv)).getCurrentTextColor());
		PictureViewYezhuFragment.instance.getGallery().setSelection(3); // swipe on to the outside view
		idle(100);
		assertEquals("4", text(photos, R.id.yf_currentpic_index_tv));
		assertEquals(Color.WHITE, ((TextView) photos.findViewById(R.id.yf_youfangke_waijing_tv)).getCurrentTextColor());
		// When the outdoor photo is reached, its tag turns white and the plan tag goes back to
		// grey 170,170,170.
		assertEquals(Color.rgb(170, 170, 170), ((TextView) photos.findViewById(R.id.yf_youfangke_huxing_tv)).getCurrentTextColor());
		photos.findViewById(R.id.yf_youfangke_shinei_tv).performClick();
		idle(100);
		// The room tag jumps back to the first photo.
		assertEquals("1", text(photos, R.id.yf_currentpic_index_tv));
		// the second house has no plan
		photos.finish();
		detail.finish();
		tapRow(rows, 2);
		detail = (OwnerhouseDetailActivity) follow(OwnerhouseDetailActivity.class);
		((ViewPager) detail.findViewById(R.id.yf_project_dianshang_viewpage)).getChildAt(0).performClick();
		photos = (ShowYezhuphotoActivity) follow(ShowYezhuphotoActivity.class);
		// The second house shows three photos in all.
		assertEquals("3", text(photos, R.id.yf_totelpic_num_tv));
		photos.findViewById(R.id.yf_youfangke_huxing_tv).performClick();
		// Tapping the plan tag shows a toast when the house has no plan picture.
		assertEquals("没有户型图", ShadowToast.getTextOfLatestToast());
	}
	
	/** A project's pictures full screen: the tags jump to their group; a group without pictures says so. */
	@Test
	public void projectPicturesFullScreen()
	{
		((JSONObject) ReplacementServer.table("projects").get(0)).put("jiaotong", new JSONArray());
		// The first project's traffic pictures were emptied before login, so its traffic tag has
		// nothing to show.
		login("liming", "abc123");
		ProjectElectronicDetailNewActivity project = open(ProjectElectronicDetailNewActivity.class,
				new Intent().putExtra("projectId", "538eb7e90cf25dda25c0b6e3"));
		ViewPager pager = (ViewPager) project.findViewById(R.id.yf_project_electron_viewpage);
		// The pager gets its pages only after the project loads, hence the wait.
		assertTrue(waitFor(() -> pager.getChildCount() > 0));
		pager.getChildAt(0).performClick();
		PictureViewActivity photos = (PictureViewActivity) follow(PictureViewActivity.class);
		assertEquals("5", text(photos, R.id.yf_totelpic_num_tv)); // 2 宣传, 1 效果, 2 户型
		photos.findViewById(R.id.yf_pic_huxing_tv).performClick();
		idle(100);
		// The plan group begins at photo 4, after two promotional pictures and one rendering.
		assertEquals("4", text(photos, R.id.yf_currentpic_index_tv));
		photos.findViewById(R.id.yf_pic_jiaotong_tv).performClick();
		// An empty group shows a toast instead of jumping.
		assertEquals("没有交通图", ShadowToast.getTextOfLatestToast());
	}
	
	/** A project's plans as a grid, one full screen from the image cache, double tap to zoom. */
	@Test
	public void projectPlansGridAndBigPicture()
	{
		login("liming", "abc123");
		ProjectElectronicDetailActivity project = open(ProjectElectronicDetailActivity.class,
				new Intent().putExtra("projectId", "538eb7e90cf25dda25c0b6e3"));
		// Gives the project request time to finish before its plan button is used.
		idle(500);
		project.findViewById(R.id.yf_project_housepic).performClick();
		PictureGridViewActivity grid = (PictureGridViewActivity) follow(PictureGridViewActivity.class);
		GridView cells = (GridView) grid.findViewById(R.id.yf_photo_wall_gv);
		// The grid holds the project's two plan pictures.
		assertEquals(2, cells.getCount());
		// Clicks the second cell, position 1, with id 1.
		cells.performItemClick(cells.getChildAt(1), 1, 1);
		ShowBigImage1Activity big = (ShowBigImage1Activity) follow(ShowBigImage1Activity.class);
		String url = "http://localhost:8765/img/p-jinyu-hx2.png";
		PhotoView photo = (PhotoView) big.findViewById(R.id.yf_bigimage_pv);
		// The PhotoView's tag holds the URL of the picture it shows.
		assertEquals(url, photo.getTag());
		assertTrue(waitFor(() -> AsyncImageLruCacheLoader.getInstance().showCacheBitmap(url) != null));
		idle(200);
		// The drawn bitmap is the same instance the LRU cache holds for the URL.
		assertEquals(AsyncImageLruCacheLoader.getInstance().showCacheBitmap(url), ((BitmapDrawable) photo.getDrawable()).getBitmap());
		long t = SystemClock.uptimeMillis();
		// Two taps whose downs are 150 ms apart, each held 50 ms, form a double tap, which should
		// zoom to the maximum scale, within 0.01.
		for (long d : new long[] { 0, 150 })
		{
			photo.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, 50, 50, 0));
			photo.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		}
		assertEquals(photo.getMaxZoom(), photo.getScale(), 0.01);
	}
	
	/** The team page in the app's web view: title from the page, a link, back through the history, share. */
	@Test
	public void teamPageInWebView() throws Exception
	{
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_navigation_friends_rl).performClick();
		idle(300);
		ListView friends = (ListView) main.findViewById(R.id.yf_friends_list_lv);
		int row = 0;
		// Walks the friends list until the row whose username is item_gardalio_team.
		while (!"item_gardalio_team".equals(((FriendInfo) friends.getItemAtPosition(row)).getUsername()))
			row++;
		tapRow(friends, row);
		MyWebViewActivity web = (MyWebViewActivity) follow(MyWebViewActivity.class);
		WebView view = (WebView) web.findViewById(R.id.yf_mywebview_wv);
		String team = "http://localhost:8765/gardalio_group", help = "http://localhost:8765/gardalio_help";
		// Tapping the team row loads the team page URL in the web view.
		assertEquals(team, shadowOf(view).getLastLoadedUrl());
		// the web engine (not run here) keeps the visited pages and reports the title of the page the server gave
		shadowOf(view).pushEntryToHistory(team);
		String page = new String(new URL(team).openStream().readAllBytes(), "UTF-8");
		// The regex takes the text between <title> and </title>, with (?s) letting . span line
		// breaks; the title is passed on as the engine would report it.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, page.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
		assertEquals("团队介绍", text(web, R.id.yf_mywebview_title_tv));
		// a tapped link stays in the app; back walks the history, then leaves
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, help));
		shadowOf(view).pushEntryToHistory(help);
		assertEquals(help, view.getUrl());
		web.findViewById(R.id.yf_mywebview_set_iv).performClick();
		// The menu button opens a popup whose share entry starts the share screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.yf_project_share_ll).performClick();
		Intent share = nextStarted();
		assertEquals(ShareBottomActivity.class.getName(), share.getComponent().getClassName());
		// The shared link is the page now shown, not the one first opened.
		assertEquals(help, share.getStringExtra("shareUrl"));
		assertTrue(share.getStringExtra("shareContent").startsWith("还在为房源发愁？下载有房宝"));
		web.onBackPressed();
		// The first back goes back one page in the history and keeps the screen open.
		assertEquals(team, view.getUrl());
		assertFalse(web.isFinishing());
		web.onBackPressed();
		// With no history left, back closes the screen.
		assertTrue(web.isFinishing());
	}
	
	/** Search everything for 观音桥: counts per kind, then the sale hits page by page and a hit's detail. */
	@Test
	public void searchEverythingByKeyword()
	{
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_main_title_search_ll).performClick();
		SearchActivity search = (SearchActivity) follow(SearchActivity.class);
		AutoCompleteTextView input = (AutoCompleteTextView) search.findViewById(R.id.yf_search_input_et);
		search.findViewById(R.id.yf_search_confirm_iv).performClick();
		// An empty keyword is refused with a toast and no request.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		input.requestFocus();
		input.setText("万科"); // estate names of the city's local file come up as suggestions
		SearchAutoCompleteAdapter hints = (SearchAutoCompleteAdapter) input.getAdapter();
		assertTrue(waitFor(() -> hints.getCount() > 0));
		// The first suggestion converts to 万科城 for the typed 万科.
		assertEquals("万科城", hints.convertToString((Cursor) hints.getItem(0)));
		input.setText("观音桥");
		search.findViewById(R.id.yf_search_confirm_iv).performClick();
		// The result section appears only after the search request returns.
		assertTrue(waitFor(() -> search.findViewById(R.id.yf_search_result_ll).getVisibility() == View.VISIBLE));
		assertEquals("共找到1个二手房信息", text(search, R.id.yf_search_usersales_num_tv));
		assertEquals("共找到1个商铺信息", text(search, R.id.yf_search_shops_num_tv));
		assertEquals("共找到1个出租信息", text(search, R.id.yf_search_chuzus_num_tv));
		// The office section stays hidden for this keyword.
		assertEquals(View.GONE, search.findViewById(R.id.yf_search_offices_ll).getVisibility());
		search.findViewById(R.id.yf_search_usersales_ll).performClick();
		SearchResultBaseActivity hits = (SearchResultBaseActivity) follow(SearchResultBaseActivity.class);
		ListView rows = ((PullToRefreshListView) hits.findViewById(R.id.yf_search_result_ptrlv)).getRefreshableView();
		// The sale hits list holds the pull header and one hit.
		assertEquals(2, rows.getCount());
		pullUp((PullToRefreshListView) hits.findViewById(R.id.yf_search_result_ptrlv));
		// Pulling up for more reports that there are no further pages.
		assertEquals("没有更多的数据了!", ShadowToast.getTextOfLatestToast());
		tapRow(rows, 1);
		Intent detail = nextStarted();
		assertEquals(ProjectUsersaleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("dddc3c797b55e57459abadac", detail.getStringExtra("usersaleId"));
	}
	
	/** Filter the cooperation list: keyword, price and area bars, rooms, district then hot area; history kept to 10. */
	@Test
	public void filterCooperationsByKeywordAndRanges()
	{
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cn.gardalio.yofangmobile_preferences", 0);
		// Ten saved keywords fill the history before the new search.
		prefs.edit().putString("lookHistoryJson", "[\"h1\",\"h2\",\"h3\",\"h4\",\"h5\",\"h6\",\"h7\",\"h8\",\"h9\",\"h10\"]").commit();
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_main_cooperation_ll).performClick();
		CooperationActivity list = (CooperationActivity) follow(CooperationActivity.class);
		list.findViewById(R.id.yf_guesthouses_search_img).performClick();
		CommonSearchActivity search = (CommonSearchActivity) follow(CommonSearchActivity.class);
		assertEquals(11, ((ListView) search.findViewById(R.id.yf_lookHistory_list_lv)).getCount()); // ten and "clear"
		((EditText) search.findViewById(R.id.yf_search_input_et)).setText("龙湖");
		// Drags the price bar's thumb to value 20 of 100. The label shows 200万元 while the result
		// carries 20 as maxPrice.
		drag((RangeSeekBar<?>) ((ViewGroup) search.findViewById(R.id.layout_price_ll)).getChildAt(0), 100, 20);
		assertEquals("0万元", text(search, R.id.minprice_tv));
		assertEquals("200万元", text(search, R.id.maxprice_tv));
		drag((RangeSeekBar<?>) ((ViewGroup) search.findViewById(R.id.layout_square_ll)).getChildAt(0), 50, 10);
		// The area bar at value 10 of 50 shows 100m², and the result carries 10 as maxSquare.
		assertEquals("100m²", text(search, R.id.maxsquare_tv));
		((SeekBar) search.findViewById(R.id.huxing_sb)).setProgress(3);
		// Progress 3 is shown as 三居室 and returned as huxing 3.
		assertEquals("三居室", text(search, R.id.huxing_tv));
		search.findViewById(R.id.yf_search_quyu_ll).performClick();
		SearchDistrictSelectActivity area = (SearchDistrictSelectActivity) follow(SearchDistrictSelectActivity.class);
		ListView districts = (ListView) area.findViewById(R.id.yf_common_search_setting_shangquan_district);
		ListView hotAreas = (ListView) area.findViewById(R.id.yf_common_search_setting_shangquan_hotArea);
		tapRow(districts, 1); // 江北
		// The first hot area of the chosen district is 观音桥.
		assertEquals("观音桥", hotAreas.getItemAtPosition(0));
		tapRow(hotAreas, 0);
		assertEquals("观音桥", text(area, R.id.yf_hotarea_value_tv));
		area.findViewById(R.id.yf_select_clear_btn).performClick();
		// Clearing resets the district, and with it the hot area, to 不限.
		assertEquals("不限", text(area, R.id.yf_district_value_tv));
		tapRow(districts, 0); // 渝北
		// rowOf finds 新牌坊 by value, so the test does not depend on its position.
		tapRow(hotAreas, rowOf(hotAreas, "新牌坊"));
		area.findViewById(R.id.yf_select_confirm_btn).performClick();
		answer(search, area);
		// The chosen area is shown as district and hot area joined by a hyphen.
		assertEquals("渝北-新牌坊", text(search, R.id.yf_search_quyu_tv));
		search.findViewById(R.id.yf_common_search_btn).performClick();
		Intent result = shadowOf(search).getResultIntent();
		assertEquals(CommonSearchActivity.RESULT_SEARCH_COOPERATION_FLAG, shadowOf(search).getResultCode());
		// The extra keys, minPirce included, are read exactly as the search screen writes them.
		assertEquals(Arrays.asList("龙湖", 0, 20, 0, 10, 3, "渝北", "新牌坊"), Arrays.asList(result.getStringExtra("keyword"),
				result.getIntExtra("minPirce", -1), result.getIntExtra("maxPrice", -1), result.getIntExtra("minSquare", -1),
				result.getIntExtra("maxSquare", -1), result.getIntExtra("huxing", -1), result.getStringExtra("district"),
				result.getStringExtra("hotArea")));
		// The new keyword goes to the front and the oldest, h10, drops off, so the history stays
		// at ten entries.
		assertEquals("[\"龙湖\",\"h1\",\"h2\",\"h3\",\"h4\",\"h5\",\"h6\",\"h7\",\"h8\",\"h9\"]", prefs.getString("lookHistoryJson", ""));
		answer(list, search);
		assertEquals("龙湖", text(list, R.id.yf_keyword_text_tv));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.yf_project_guesthouses_listView)).getRefreshableView();
		assertEquals(2, rows.getCount()); // liming's 龙湖花园 (155万, 89㎡, 3 rooms) under the pull header
	}
	
	/** Cooperations near the map centre: markers by the poster, business / price / area bands, panning, info window. */
	@Test
	public void cooperationsOnTheMap() throws Exception
	{
		// Two copies of seed cooperations are placed near one point in 北京; the first is a sale and
		// the second a rent.
		JSONObject sale = near(0, "aaaa00000000000000000001", 39.9152, 116.4042), rent = near(1, "aaaa00000000000000000002", 39.9149, 116.4038);
		// A price of 120 falls in the 100-150万 band chosen below.
		sale.put("price", 120.0);
		rent.put("userId", "29f2a24c6929a8a866df45a3"); // 王芳, who shows no photo
		rent.put("contact", "王芳");
		((JSONObject) ReplacementServer.table("users").get(1)).put("mediumPath", "");
		// The second user row's photo path was emptied above, so that poster's marker uses a stock
		// icon.
		login("wangfang", "abc123");
		MapSearchActivity map = open(MapSearchActivity.class, null);
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		// Both copies get markers around the map centre.
		assertTrue(waitFor(() -> markers(view).size() == 2));
		// The rent cooperation's marker uses MyOptionsFactory.womanMarker.
		assertEquals(MyOptionsFactory.womanMarker, icon(markers(view).stream().filter(m -> m.getTitle().equals(rent.getString("id"))).findFirst().get()));
		Spinner business = (Spinner) map.findViewById(R.id.businessSpinner), price = (Spinner) map.findViewById(R.id.priceSpinner);
		assertEquals(Arrays.asList("全部价格", "请先选择业务"), Arrays.asList(price.getItemAtPosition(0), price.getItemAtPosition(1)));
		// Until a business is chosen, the price spinner holds only these two entries.
		assertEquals(2, price.getCount());
		business.setSelection(1); // 住宅
		idle(300);
		price.setSelection(4); // 100-150万
		idle(300);
		((Spinner) map.findViewById(R.id.squareSpinner)).setSelection(3); // 70-90㎡
		idle(1500); // photo markers come after their photo
		// After business, price and area are chosen, only the sale's marker remains.
		assertEquals(Collections.singleton(sale.getString("id")), titles(view));
		SharedPreferences kept = map.getSharedPreferences("yf_public_info", 0);
		// The three choices are kept in the yf_public_info preferences.
		assertEquals(Arrays.asList("住宅", "100-150万", "70-90㎡"), Arrays.asList(kept.getString("map_search_business", ""),
				kept.getString("map_search_price", ""), kept.getString("map_search_square", "")));
		// a pan asks again at the new centre; another within 3 s does not
		ReplacementServer.table("cooperations").remove(sale);
		// The sale was removed from the server, so an empty map after this pan shows that a new
		// request was made at the new centre.
		pan(view, 30);
		idle(1500);
		assertTrue(titles(view).isEmpty());
		ReplacementServer.table("cooperations").add(sale);
		// The sale is back on the server, yet the map stays empty: a second pan within 3 s makes
		// no request.
		pan(view, -30);
		idle(1500);
		assertTrue(titles(view).isEmpty());
		// Waits out the 3 s window so the next pan asks again.
		Thread.sleep(3000);
		pan(view, 20);
		idle(1500);
		assertEquals(Collections.singleton(sale.getString("id")), titles(view));
		// the marker's info window, and from it the cooperation
		Point at = view.getMap().getProjection().toScreenLocation(new LatLng(39.9152, 116.4042));
		tap(view, at.x, at.y - 2);
		assertEquals("龙湖花园三房合作出售", ((TextView) view.findViewById(R.id.map_cooperation_title)).getText().toString());
		// The info window shows the cooperation's title and its price of 120 in 万元.
		assertEquals("120万元", ((TextView) view.findViewById(R.id.map_cooperation_price)).getText().toString());
		((View) view.findViewById(R.id.map_cooperation_title).getParent()).performClick();
		Intent info = nextStarted();
		assertEquals(CooperationInfoActivity208.class.getName(), info.getComponent().getClassName());
		// Clicking the info window opens the cooperation by its id.
		assertEquals(sale.getString("id"), info.getStringExtra("cooperationHouseId"));
		map.findViewById(R.id.button_send_cooperation).performClick();
		assertEquals(PublishCooperationActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
	
	/** Logged out: the map asks the chosen city's centre; 发布合作 asks for a login first, then opens the form. */
	@Test
	public void mapLoggedOutPublishesAfterLogin() throws Exception
	{
		// A cooperation near the centre used when nobody is logged in.
		near(0, "aaaa00000000000000000003", 39.9152, 116.4042);
		startApp();
		MapSearchActivity map = open(MapSearchActivity.class, null);
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		assertTrue(waitFor(() -> titles(view).contains("aaaa00000000000000000003")));
		map.findViewById(R.id.button_send_cooperation).performClick();
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Delivers result code 200 from the login screen, after which the publish form is started.
		shadowOf(map).receiveResult(login, 200, null);
		assertEquals(PublishCooperationActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
	
	/** A copy of a seed cooperation, put in 北京 at that spot. */
	static JSONObject near(int seed, String id, double lat, double lng)
	{
		// A JSON round trip makes a deep copy, so changing the copy leaves the seed row as it was.
		JSONObject c = JSONObject.parseObject(ReplacementServer.table("cooperations").getJSONObject(seed).toJSONString());
		c.put("id", id);
		c.put("city", "北京");
		c.put("district", "东城");
		// zuobiao holds latitude first, then longitude.
		c.put("zuobiao", new JSONArray(Arrays.asList(lat, lng)));
		// The copy is appended to the served table and returned so callers can edit or remove it.
		ReplacementServer.table("cooperations").add(c);
		return c;
	}
	
	@SuppressWarnings("unchecked")
	static List<Marker> markers(MapView view) throws Exception
	{
		Field f = BaiduMap.class.getDeclaredField("markers");
		f.setAccessible(true);
		// Returns the map's own private marker list through reflection.
		return (List<Marker>) f.get(view.getMap());
	}
	
	static Set<String> titles(MapView view) throws Exception
	{
		// A set of marker titles, which hold the cooperation ids; equal titles collapse into one
		// entry.
		Set<String> t = new HashSet<String>();
		for (Marker m : markers(view))
			t.add(m.getTitle());
		return t;
	}
	
	static Object icon(Marker m) throws Exception
	{
		Field o = Marker.class.getDeclaredField("options"), i = MarkerOptions.class.getDeclaredField("icon");
		o.setAccessible(true);
		i.setAccessible(true);
		// Reads the icon from the MarkerOptions the marker was built from.
		return i.get(o.get(m));
	}
	
	static void pan(View v, float dx)
	{
		// The drag starts at the view's centre and moves dx pixels sideways. For example, on a
		// view 400 wide, dx 30 runs from x 200 to x 230 over 100 ms.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
	}
	
	static void tap(View v, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the tap's handlers run, such as the info window appearing.
		idle(200);
	}
	
	/** For shops: rent toggle with the rent bar, a history entry as keyword, then clearing the history. */
	@Test
	public void filterShopsForRentFromHistory()
	{
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cn.gardalio.yofangmobile_preferences", 0);
		// Two saved keywords; the history list then shows them plus a 清空 row.
		prefs.edit().putString("lookHistoryJson", "[\"新牌坊\",\"观音桥\"]").commit();
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_main_ershouhouse_ll).performClick();
		ProjectWebHouseActivity web = (ProjectWebHouseActivity) follow(ProjectWebHouseActivity.class);
		web.findViewById(R.id.yf_navigation_shop_rl).performClick();
		idle(500);
		find(web.getWindow().getDecorView(), Button.class, "搜索").performClick();
		CommonSearchActivity search = (CommonSearchActivity) follow(CommonSearchActivity.class);
		// Both sale and rent are checked by default, and the rent price bar is hidden.
		assertTrue(search.findViewById(R.id.yf_searchtype_check1_iv).isSelected()); // sale and rent
		assertEquals(View.INVISIBLE, search.findViewById(R.id.yf_flag_price1_ll).getVisibility());
		search.findViewById(R.id.yf_searchtype_check3_iv).performClick(); // rent only
		assertEquals(View.VISIBLE, search.findViewById(R.id.yf_flag_price1_ll).getVisibility());
		// Rent only: the rent bar is shown and the sale price bar is removed from the layout.
		assertEquals(View.GONE, search.findViewById(R.id.yf_flag_price_ll).getVisibility());
		drag((RangeSeekBar<?>) ((ViewGroup) search.findViewById(R.id.layout_price1_ll)).getChildAt(0), 100, 20);
		// The rent bar at value 20 of 100 shows 10000元/月, and the result carries 20 as maxPrice1.
		assertEquals("10000元/月", text(search, R.id.maxprice1_tv));
		// Tapping a history row finishes the search at once, with that entry as keyword.
		tapRow((ListView) search.findViewById(R.id.yf_lookHistory_list_lv), 0);
		assertEquals(CommonSearchActivity.RESULT_SEARCH_SHOP_FLAG, shadowOf(search).getResultCode());
		// sale is passed as the string "false", not as a boolean.
		assertEquals("false", shadowOf(search).getResultIntent().getStringExtra("sale"));
		assertEquals(20, shadowOf(search).getResultIntent().getIntExtra("maxPrice1", 0));
		answer(web, search);
		View shops = web.findViewById(R.id.yf_project_ershoufang_listView);
		ListView rows = ((PullToRefreshListView) shops).getRefreshableView();
		assertEquals("新牌坊", text(web, R.id.yf_keyword_text_tv));
		assertEquals(2, rows.getCount()); // the 新牌坊 shop to let, 9000 a month
		find(web.getWindow().getDecorView(), Button.class, "搜索").performClick();
		search = (CommonSearchActivity) follow(CommonSearchActivity.class);
		ListView history = (ListView) search.findViewById(R.id.yf_lookHistory_list_lv);
		tapRow(history, 2); // 清空
		// Clearing stores an empty string rather than an empty list.
		assertEquals("", prefs.getString("lookHistoryJson", null));
		assertEquals(View.VISIBLE, search.findViewById(R.id.yf_search_nohistory_rl).getVisibility());
		// With no history, the empty note shows and the list is removed from the layout.
		assertEquals(View.GONE, history.getVisibility());
	}
	
	/** A finger drags the bar's thumb (both at the start) from value 0 to value to. */
	static void drag(RangeSeekBar<?> bar, int max, int to)
	{
		// r is the inset at each end of the bar, 12 dp in pixels, and the thumb is touched at mid
		// height.
		float r = 12 * bar.getResources().getDisplayMetrics().density, y = bar.getHeight() / 2f;
		// Maps value to onto the track between the insets. For example, at density 1 and width
		// 424, r is 12 and value 20 of 100 gives x1 = 12 + 20 × 400 / 100 = 92.
		float x0 = r, x1 = r + to * (bar.getWidth() - 2 * r) / max;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		// The finger first passes the midpoint, then lifts at x1, so the bar sees a real move and
		// not only a tap.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
	}
	
	/** A finger drags the list up from its end, as a user pulls for more. */
	static void pullUp(PullToRefreshListView list)
	{
		long t = SystemClock.uptimeMillis();
		// Starts one pixel above the list's bottom edge, then drags 300 px up in two moves over
		// 150 ms.
		float y = list.getHeight() - 1;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y - 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, y - 300, 0));
		// Gives the load-more request time to answer before the caller asserts.
		idle(500);
	}
	
	/** Gives the result a finished screen set to the screen that started it. */
	static void answer(Activity caller, Activity callee)
	{
		// The callee must already have finished, or its result would not be final yet.
		assertTrue(callee.isFinishing());
		ShadowActivity c = shadowOf(callee);
		// The callee's own intent serves as the request the caller receives the result for.
		shadowOf(caller).receiveResult(callee.getIntent(), c.getResultCode(), c.getResultIntent());
		idle(500);
	}
	
	static int rowOf(ListView list, Object item)
	{
		for (int i = 0; i < list.getCount(); i++)
			if (item.equals(list.getItemAtPosition(i))) return i;
		// Fails the test when no row equals the item.
		throw new AssertionError(item + " not listed");
	}
	
	static void tapRow(ListView list, int position)
	{
		// A fresh row view is built with a null convertView and clicked with the adapter's id for
		// that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}
	
	static String text(Activity a, int id)
	{
		// String.valueOf turns a null text into "null" instead of throwing.
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}
	
	/** The first view of that type showing that text. */
	static <T extends View> T find(View v, Class<T> type, String text)
	{
		// With a text given, the view is cast to TextView, so the type must be a TextView kind. A
		// null text matches any view of the type.
		if (type.isInstance(v) && (text == null || text.equals(String.valueOf(((android.widget.TextView) v).getText()))))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				// Depth-first in child order; the first match found is returned, and null when the
				// subtree has none.
				T t = find(((ViewGroup) v).getChildAt(i), type, text);
				if (t != null) return t;
			}
		return null;
	}

	/** An owner house with only room and outdoor pictures opens; tapping a picture only tells there is none. */
	@Test
	public void ownerHouseWithoutGeneralPhotos()
	{
		JSONObject house = (JSONObject) ReplacementServer.table("ownerHouses").get(0);
		// Removing the general images leaves only the room and outdoor pictures.
		house.remove("images");
		login("liming", "abc123");
		OwnerhouseDetailActivity detail = open(OwnerhouseDetailActivity.class, new Intent().putExtra("id", house.getString("_id")));
		// The pager reports two photos once the house has loaded.
		assertTrue(waitFor(() -> "/2".equals(text(detail, R.id.yf_project_dianshang_detail_img_total))));
		((ViewPager) detail.findViewById(R.id.yf_project_dianshang_viewpage)).getChildAt(0).performClick();
		assertEquals("无数据，无法跳转!", ShadowToast.getTextOfLatestToast());
		// The toast is all that happens: the detail stays open.
		assertFalse(detail.isFinishing());
	}
}
