/*
 * Loads contract records page by page through CompactEngineImpl, using the type and keyword extras
 * from the host intent, and shows them in a pull-to-refresh list backed by lists and a
 * ContractAdapter. getData is the single entry point. pullDirection, set by the refresh listener
 * just before the call and reset to null after each response, selects one of three cases: a fresh
 * load, a pull-down that replaces the list with page 1, or a pull-up that appends the next page.
 * pageNo and lastTime carry the paging state from one response to the next.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.Compact;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.MyWebViewActivity;
import cn.gardalio.yofangmobile.adapter.ContractAdapter;
import cn.gardalio.yofangmobile.engine.CompactEngineImpl;
import cn.gardalio.yofangmobile.utils.FileUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ContractShowTabFragment extends BaseTabFragment implements
		OnClickListener {

	private PullToRefreshListView listView;

	private FileUtils fileUtils;

	private String keyword;
	private String type;
	private String compactId;

	private ContractAdapter adapter;
	private CompactEngineImpl compact = new CompactEngineImpl();
	private LinkedList<Compact> lists = new LinkedList<Compact>();
	/**
	 * The next page a pull-up asks for; it is bumped after each non-empty response.
	 */
	private int pageNo;
	private final String perPageCount = "20";
	/**
	 * null for a non-pull load; otherwise the pull mode's name, matched against the two constants
	 * below.
	 */
	private String pullDirection = null;
	private int location = 0;
	private Map<String, String> requestDataMap = new HashMap<String, String>();// 用于请求的map
	public static final String PULL_FROM_START = "PULL_FROM_START";
	public static final String PULL_FROM_END = "PULL_FROM_END";
	/**
	 * Taken from the last non-empty response and sent back only with pull-up requests.
	 */
	protected String lastTime;

	private LinearLayout error_tip;
	private TextView error_tip_word;
	private TextView freshListTv;
	private LinearLayout yf_loading;
	private ImageView loading_img;

	public ContractShowTabFragment() {
		super();
	}

	public ContractShowTabFragment(int index, Activity activity) {
		super(index, activity);
	}

	public ContractShowTabFragment(int index, Activity activity,
			Handler handler) {
		super(index, activity, handler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(
				R.layout.yf_contract_show_tab_fragment, container, false);
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fileUtils = new FileUtils(activity);
		// Views are bound first because getData shows the loading panel at once.
		initView(getView());
		getData();
		setListener();
	}

	private void initView(View view) {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.yf_documents_listview);
		error_tip = (LinearLayout) view.findViewById(R.id.error_tip);
		error_tip_word = (TextView) view.findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) view.findViewById(R.id.yf_loading);
		loading_img = (ImageView) view.findViewById(R.id.loading_img);
		freshListTv = (TextView) view.findViewById(R.id.yf_freshlist_tv);
	}

	public void getData() {
		type = getActivity().getIntent().getStringExtra("type");
		keyword = getActivity().getIntent().getStringExtra("keyword");
		compactId = compact.getCompactId();
		// Anything but a pull-up asks for page 1. A non-pull load (first load, search or reload)
		// starts from an empty list; a pull-down replaces the shown list only when that page
		// arrives.
		final int requestPageNo = PULL_FROM_END.equals(pullDirection) ? pageNo : 1;
		if (pullDirection == null) {
			pageNo = 1;
			lists.clear();
		}
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}
		// The map is shared across calls, so it is cleared here and refilled in the background.
		requestDataMap.clear();
		new MyHttpTask<Object>(activity) {

			@Override
			protected Object doInBackground(Object... params) {
				requestDataMap.put("compactId", compactId);
				requestDataMap.put("type", type);
				requestDataMap.put("pageNo", Integer.toString(requestPageNo));
				requestDataMap.put("perPageCount", perPageCount);
				requestDataMap.put("keyword", keyword);
				if (PULL_FROM_END.equals(pullDirection)) {
					requestDataMap.put("lastTime", lastTime);
				}
				compact.search(requestDataMap, activity);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				// On an error, rows already shown stay and a toast reports it, with a no-network
				// text when the engine gives no message. With no rows, the error panel replaces
				// the list.
				if (compact.getErrorCode() != 0) {
					if (lists.size() != 0) {
						PromptManager
								.showToast(
										activity,
										compact.getErrorMessage() == null ? "无网络"
												: compact.getErrorMessage());

					} else {
						showErrorView(compact.getErrorMessage());
					}
				} else {
					// An empty page changes nothing but the message, except that a non-pull load
					// has already cleared lists.
					if (compact.getcCompacts().size() == 0) {
						if (pullDirection == null) {
							showErrorView("未查到相关数据");

						} else if (PULL_FROM_START.equals(pullDirection)) {
							PromptManager.showToast(activity, "没有最新合同信息了");

						} else if (PULL_FROM_END.equals(pullDirection)) {
							PromptManager.showToast(activity, "没有更多合同信息了");
						}
					} else {
						// Trace: a first load asks for page 1 and leaves pageNo at 2. A pull-up
						// asks for page 2, appends it and moves pageNo to 3. A pull-down asks for
						// page 1 again, replaces the list and resets pageNo to 1 before the bump
						// to 2.
						if (PULL_FROM_END.equals(pullDirection)) {
							for (Compact cp : compact.getcCompacts()) {
								lists.addLast(cp);
							}
						} else {
							lists.clear();
							pageNo = 1;
							lists.addAll(compact.getcCompacts());
						}

						pageNo++;
						lastTime = compact.getLastTime();
						// Created on the first non-empty response and holding lists itself, so
						// later responses only notify it.
						if (adapter == null) {
							adapter = new ContractAdapter(activity, lists,
									handler, fileUtils);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Ends the refresh animation whatever the outcome. Clearing pullDirection makes
				// the next call without a pull a fresh load.
				listView.onRefreshComplete();
				pullDirection = null;
			}
		}.executeProxy();
	}

	private void setListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// List positions run one ahead of lists indexes, so position 1 opens lists.get(0).
				String detailUrl=getString(R.string.host_name)+"/back/compact/preview?compactId="+lists.get(position-1).getId();
				if(!StringUtils.isBlank(detailUrl)){
					//进入到webview内部
					Intent intent=new Intent(activity,MyWebViewActivity.class);
					intent.putExtra("compactId", compactId);
					intent.putExtra("detailUrl",detailUrl);
					startActivity(intent);
				}				
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				PullToRefreshBase.Mode currentMode = listView
						.getCurrentMode(); // 得到刷新形式：上拉或下拉
				// The mode name becomes pullDirection, which getData compares with PULL_FROM_START
				// and PULL_FROM_END.
				pullDirection = currentMode.toString(); // 方向：上拉PULL_FROM_END，下拉PULL_FROM_START

				getData();
			}
		});
		freshListTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// pullDirection is null here, so the tap reloads from page 1 and shows the loading
				// panel.
				getData();
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	// 显示正在加载
	public void showLoadingView() {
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
		// getData also calls this before a pull request, so the list stays visible during it.
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	// 显示错误信息
	public void showErrorView(String errorWold) {
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}
}
