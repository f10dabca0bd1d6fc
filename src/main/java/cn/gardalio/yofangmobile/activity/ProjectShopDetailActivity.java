/*
 * Shows one shop listing in the shared detail layout. onCreate hides the parts shops do not use,
 * wires the call, SMS and source-link buttons, then calls getData. getData loads the listing and
 * its favourite flag on a background task, and on success stores them in shop and isCollected
 * before showShop fills the fields. share and collection are layout click handlers and do nothing
 * until shop is loaded. Every exit goes through finish, which removes the screen from
 * MainApplication's activity list that onCreate added it to.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.server.model.Shop;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.FavoriteEngineImpl;
import cn.gardalio.yofangmobile.engine.ShopEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 商铺详情(与写字楼详情共用布局,无相似房源、上下条与黑名单)
 */
public class ProjectShopDetailActivity extends Activity {

	/**
	 * Static handle to the most recently created instance, assigned in onCreate, so other code can
	 * reach the current shop detail screen.
	 */
	public static ProjectShopDetailActivity activity = null;

	/**
	 * Login name taken from MainApplication when the screen is created; it is sent with both the
	 * detail request and the favourite requests.
	 */
	private String userId;
	/**
	 * Shop id read from the "shopId" intent extra; it keys the detail request and is the favourite
	 * targetId.
	 */
	private String shopId;
	/**
	 * Stays null until a load succeeds, and every click handler checks it before using the
	 * listing.
	 */
	private Shop shop;
	/**
	 * Favourite state as last confirmed by the server: set from the detail response and flipped
	 * only after a successful save or delete.
	 */
	private boolean isCollected = false;
	private ImageView collectionBtn;
	private ImageView loadingImg;

	public ProjectShopDetailActivity getActivity() {
		return ProjectShopDetailActivity.activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is the second-hand house detail layout, so its title text is overwritten
		// below.
		setContentView(R.layout.yf_project_ershoufang_detail);
		MainApplication.getInstance().addActivity(this);
		activity = this;
		shopId = getIntent().getStringExtra("shopId");
		userId = MainApplication.getInstance().getUserName();

		((TextView) findViewById(R.id.yf_project_ershoufang_detail_name)).setText("商铺详情");
		collectionBtn = (ImageView) findViewById(R.id.yf_collection_btn);
		loadingImg = (ImageView) findViewById(R.id.loading_img);
		// Hides the previous/next arrows, the house-type rows, the similar-listings block and the
		// blacklist row, since shops have none of these.
		findViewById(R.id.yf_right_rl).setVisibility(View.INVISIBLE);
		findViewById(R.id.yf_left_rl).setVisibility(View.INVISIBLE);
		findViewById(R.id.yf_project_ershoufang_detail_layout_huxing).setVisibility(View.GONE);
		findViewById(R.id.yf_project_ershoufang_detail_layout_housetype).setVisibility(View.GONE);
		findViewById(R.id.yf_project_ershoufang_detail_similer_layout).setVisibility(View.GONE);
		findViewById(R.id.yf_black_ll).setVisibility(View.GONE);
		// Clicks can arrive before the background load finishes, so these handlers do nothing
		// while shop is null.
		findViewById(R.id.yf_ershoufang_mobile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shop != null) {
					CommonUtils.functionCallPhone(ProjectShopDetailActivity.this, shop.getMobile());
				}
			}
		});
		findViewById(R.id.yf_ershoufang_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shop != null) {
					CommonUtils.functionSendMessage(ProjectShopDetailActivity.this, shop.getMobile(), null);
				}
			}
		});
		findViewById(R.id.yf_project_ershoufang_detail_source).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank source would give the web view nothing to load, so the link only opens
				// when one is present.
				if (shop != null && !StringUtils.isBlank(shop.getSource())) {
					startActivity(new Intent(ProjectShopDetailActivity.this, MyWebViewActivity.class)
							.putExtra("detailUrl", shop.getSource()));
				}
			}
		});
		getData();
	}

	/**
	 * Starts the loading overlay and spinner; onPostExecute stops both whether the request
	 * succeeds or fails.
	 */
	private void getData() {
		findViewById(R.id.yf_loading).setVisibility(View.VISIBLE);
		loadingImg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_center));
		new MyHttpTask<Object>(this) {
			private ShopEngineImpl shopImpl = new ShopEngineImpl();

			@Override
			protected Object doInBackground(Object... params) {
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("shopId", shopId);
				// searchInfo reports through shopImpl's error code, shop and favourite fields
				// rather than a return value, which is why the task returns null and onPostExecute
				// reads shopImpl.
				shopImpl.searchInfo(requestDataMap, ProjectShopDetailActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				loadingImg.clearAnimation();
				findViewById(R.id.yf_loading).setVisibility(View.GONE);
				// A zero error code with a null shop also counts as failure. The server message is
				// shown only when the code is non-zero and a message exists; for example, code 0
				// with no shop shows "未查询到相关数据".
				if (shopImpl.getErrorCode() != 0 || shopImpl.getShop() == null) {
					findViewById(R.id.error_tip).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.error_tip_word)).setText(shopImpl.getErrorCode() != 0
							&& shopImpl.getErrorMessage() != null ? shopImpl.getErrorMessage() : "未查询到相关数据");
					return;
				}
				// shop is assigned only here, which is what lets the call, SMS, share and
				// favourite buttons act.
				shop = shopImpl.getShop();
				isCollected = shopImpl.isFavorite();
				collectionBtn.setSelected(isCollected);
				showShop();
			}
		}.executeProxy();
	}

	private void showShop() {
		// Blank fields go through setText so they read "暂无数据" instead of staying empty.
		setText(R.id.yf_project_ershoufang_detail_title, shop.getTitle());
		((TextView) findViewById(R.id.yf_project_ershoufang_detail_fetchDate)).setText(DateUtil.since(new Date(shop.getFetchDate())));
		// 出售显示总价(万元),出租显示月租(元/月),0为面议
		TextView price = (TextView) findViewById(R.id.yf_project_ershoufang_detail_price);
		// intValue truncates, so 0.6 becomes 0 and shows "面议", and 85.7 for a sale shows "85万元".
		if (shop.getPrice() == null || shop.getPrice().isNaN()) {
			price.setText("暂无数据");
		} else if (shop.getPrice().intValue() == 0) {
			price.setText("面议");
		} else {
			price.setText(shop.getPrice().intValue() + (shop.isSale() ? "万元" : "元/月"));
		}
		// null goes to setText so a blank area shows "暂无数据"; "120" becomes "120㎡".
		setText(R.id.yf_project_ershoufang_detail_square, StringUtils.isBlank(shop.getSquare()) ? null : shop.getSquare() + "㎡");
		setText(R.id.yf_project_ershoufang_detail_louceng, shop.getLouceng());
		((TextView) findViewById(R.id.yf_project_ershoufang_detail_decoration)).setText(Html.fromHtml(
				StringUtils.isBlank(shop.getDecoration()) ? "暂无数据" : shop.getDecoration()));
		// Joins district and hot area with "-" only when a district exists: "A" and "B" give
		// "A-B", and a blank district with "B" gives just "B".
		String quyu = StringUtils.defaultString(shop.getDistrict());
		quyu = quyu + (StringUtils.isBlank(quyu) ? StringUtils.defaultString(shop.getHotArea()) : "-" + StringUtils.defaultString(shop.getHotArea()));
		setText(R.id.yf_project_ershoufang_detail_hotArea, quyu);
		setText(R.id.yf_project_ershoufang_detail_address, shop.getAddress());
		setText(R.id.yf_project_ershoufang_detail_xiaoqu, shop.getXiaoqu());
		setText(R.id.yf_project_ershoufang_detail_describtion, shop.getDescription());
		setText(R.id.yf_project_ershoufang_detail_contact, shop.getContact());
		setText(R.id.yf_project_ershoufang_detail_mobile, shop.getMobile());
		// 无电话时显示原文链接
		if (StringUtils.isBlank(shop.getMobile())) {
			// The source-link row is only made visible here and is never hidden again.
			findViewById(R.id.yf_project_ershoufang_detail_source_ll).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shared fallback for all plain text fields: null, empty or whitespace-only text shows "暂无数据".
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(StringUtils.isBlank(text) ? "暂无数据" : text);
	}

	/**
	 * Hands the share screen a link built from the shop's own id plus the whole shop serialised to
	 * JSON with fastjson.
	 */
	public void share(View view) {
		if (shop != null) {
			Intent intent = new Intent(this, ShareBottomActivity.class);
			intent.putExtra("shareUrl", "http://m.house.example/server/html/shop/detail?shopId=" + shop.getId());
			intent.putExtra("shop", JSONObject.toJSONString(shop));
			startActivity(intent);
		}
	}

	/**
	 * Checks login before the loaded shop, so a logged-out user is sent to LoginActivity even
	 * while data is still loading.
	 */
	public void collection(View view) {
		if (!GlobalParameters.IS_LOGIN) {
			PromptManager.showToast(this, "请先登录，再收藏");
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		if (shop == null) {
			return;
		}
		// The dialog text follows the current state: a collected shop shows the cancel message,
		// otherwise the saving message.
		PromptManager.showProgressDialog(this, isCollected ? "取消收藏。。。" : "正在收藏。。。");
		new MyHttpTask<Object>(this) {
			private FavoriteEngineImpl fe = new FavoriteEngineImpl();

			@Override
			protected Object doInBackground(Object... params) {
				HashMap<String, String> requestData = new HashMap<String, String>();
				requestData.put("userId", userId);
				requestData.put("targetId", shopId);
				// targetId is the id from the intent, not shop.getId(), and the target type is the
				// fixed value "3".
				requestData.put("target", "3");
				if (isCollected) {
					fe.delete(requestData, ProjectShopDetailActivity.this);
				} else {
					// Only a save sends the title; a delete needs just the user, target id and
					// type.
					requestData.put("title", shop.getTitle());
					fe.save(requestData, ProjectShopDetailActivity.this);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				// The state flips only on error code 0, so a failed call leaves isCollected and
				// the button unchanged and shows the server message.
				if (fe.getErrorCode() == 0) {
					isCollected = !isCollected;
					collectionBtn.setSelected(isCollected);
				} else {
					PromptManager.showErrorDialog(ProjectShopDetailActivity.this, fe.getErrorMessage(), false);
				}
			}
		}.executeProxy();
	}

	/**
	 * Routes through onBackPressed so the main-screen check also applies to the on-screen back
	 * button.
	 */
	public void back(View view) {
		onBackPressed();
	}

	/**
	 * 主界面不在运行时先启动主界面
	 */
	@Override
	public void onBackPressed() {
		// The running check matches the class name as a string, so it must track MainActivity's
		// fully qualified name.
		if (!CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity")) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public void finish() {
		// Pairs with addActivity in onCreate; removing it first keeps MainApplication's list from
		// holding a finished screen.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
