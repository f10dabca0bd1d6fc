/*
 * Shows the locally stored blacklist of phone numbers, lets the user copy the server's list into
 * local storage, and deletes numbers the user selects. blackLists holds the rows that
 * BlackListAdapter draws and is loaded from BlackListDao. blackListsTemp holds the numbers ticked
 * in edit mode, and isEditMode decides whether rows show tick icons and whether a tap toggles a
 * row. The delete-all row or a long press enters edit mode; back, the back key or a successful
 * delete leaves it and clears the selection. Each network call runs in a MyHttpTask whose
 * doInBackground calls a BlackListEngineImpl and whose onPostExecute reads the engine's error
 * code, where 1 means success.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.BlackName;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.dialog.ErrorDialog;
import cn.gardalio.yofangmobile.engine.BlackListEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: 黑名单列表Activity(含删除功能)
 */
public class BlacklistActivity extends Activity{

	/**
	 * Read by getView and the click handlers. After changing it, call
	 * adapter.notifyDataSetChanged() so that the tick icons appear or hide.
	 */
	private boolean isEditMode = false;
	private BlackListAdapter adapter;
	/**
	 * The adapter reads this field on every call, so the list may be replaced, as after a delete,
	 * or refilled in place.
	 */
	private List<String> blackLists = new ArrayList<String>();
	private ListView blackListLv;
	private BlackListDao dao;
	private RelativeLayout titleEditModeRl;
	private RelativeLayout deleteAllRl;
	private RelativeLayout deleteRl;
	private RelativeLayout titleRl;
	private LinearLayout bottomEditModeLl;
	private RelativeLayout uploadRl;
	private LinearLayout errorTip;
	private Button selectAllBtn;
	private Button notSelectAllBtn;
	
	/**
	 * Numbers ticked for deletion. The contains check before each add keeps entries unique, and
	 * updateButtonState compares its size with blackLists.size().
	 */
	private List<String>  blackListsTemp= new ArrayList<String>();
	
	private TextView titleEditModeTipsTv;

	/**
	 * Registered with MainApplication here and removed again in finish() or onDestroy(), so every
	 * exit path unregisters it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_blacklist_activity);
		MainApplication.getInstance().addActivity(this);
		// initData must run before initView, because initView builds the adapter over blackLists
		// and tests it for emptiness.
		initData();
		initView();
		setListener();
	}
	
	/**
	 * 
	 * Description: 数据初始化、加载
	 *
	 */
	private void initData() {
		dao = new BlackListDao(this);
		blackLists = dao.getBlackLists();
	}

	
	/**
	 * Refills the existing list object in place instead of replacing it, so the attached adapter
	 * sees the new rows once notified.
	 */
	private void refreshBlackData() {
		blackLists.clear();
		blackLists.addAll(dao.getBlackLists());
		if (adapter == null) {
			adapter = new BlackListAdapter();
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	private CustomBaseDialog customBaseDialog;
	
	/**
	 * 
	 * Description: View初始化
	 *
	 */
	private void initView() {
	
		//顶部标题
		titleRl = (RelativeLayout) findViewById(R.id.title);
		titleEditModeRl = (RelativeLayout) findViewById(R.id.yf_title_editmode_rl);
		//底部操作栏
		bottomEditModeLl = (LinearLayout) findViewById(R.id.yf_bottom_editmode_ll);
		//编辑模式下的标题文字
		titleEditModeTipsTv = (TextView) findViewById(R.id.yf_title_editmode_tips_tv);
		
		//操作布局
		uploadRl  = (RelativeLayout) findViewById(R.id.yf_black_list_upload_rl);
		deleteAllRl = (RelativeLayout) findViewById(R.id.yf_black_list_deleteall_rl);
		//底部删除
		deleteRl = (RelativeLayout) findViewById(R.id.yf_delete_rl);
		//全选、取消全选按钮
		selectAllBtn = (Button) findViewById(R.id.yf_selectall_btn);
		notSelectAllBtn = (Button) findViewById(R.id.yf_notselectall_btn);
		
		blackListLv = (ListView) findViewById(R.id.yf_blacklist_lv);
		adapter = new BlackListAdapter();
		blackListLv.setAdapter(adapter );
		
		errorTip = (LinearLayout) findViewById(R.id.error_tip);
		// The empty-list tip is decided only here, from the list loaded at creation.
		if (blackLists == null || blackLists.size() == 0) {
			errorTip.setVisibility(View.VISIBLE);
		} else {
			errorTip.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 
	 * Description: 事件监听
	 *
	 */
	private void setListener() {
		uploadRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sync is offered only outside edit mode; in edit mode a tap on this row does
				// nothing.
				if (!isEditMode) {
					customBaseDialog = new CustomBaseDialog(BlacklistActivity.this);
					customBaseDialog.setTitle("有房宝");
					customBaseDialog.setMessage("是否确定同步网络端的黑名单数据到本地?");
					customBaseDialog.setCancelable(false);
					customBaseDialog.setPositiveButton("确定", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							customBaseDialog.dismiss();
							PromptManager.showProgressDialog(BlacklistActivity.this, "请稍后...");
							new MyHttpTask<Object>(BlacklistActivity.this) {

								private BlackListEngineImpl blackListEngineImpl;

								@Override
								protected Object doInBackground(Object... params) {
									blackListEngineImpl = new BlackListEngineImpl();
									Map<String, String> requestDataMap = new HashMap<String, String>();
									// Request fields: the logged-in user name, the app version and
									// a fixed device value of "1".
									requestDataMap.put("userId", MainApplication.getInstance().getUserName());
									requestDataMap.put("version", CommonUtils.getAppVersion(BlacklistActivity.this));
									requestDataMap.put("device", "1");
									blackListEngineImpl.requestQueryBlackList(requestDataMap, BlacklistActivity.this);
									return null;
								}

								@Override
								protected void onPostExecute(Object result) {
									if (blackListEngineImpl.getErrorCode() == 1) {
										List<BlackName> blackNames = blackListEngineImpl.getBlackNames();
										if (blackNames != null && blackNames.size()>0) {
											List<String> blacksTemp = new ArrayList<String>();
											// Keeps only server numbers not already stored
											// locally. For example, if the server returns A, B and
											// C and A and B exist, only C is saved. If nothing is
											// new, nothing is written and an up-to-date message is
											// shown.
											for (BlackName blackName : blackNames) {
												if(!dao.isExist(blackName.getMobile())){
													blacksTemp.add(blackName.getMobile());
												}
											}
											if (blacksTemp.size() == 0) {
												PromptManager.closeProgressDialog();
												PromptManager.showErrorDialog(BlacklistActivity.this, "本地黑名单数据已经为最新", true);
											} else {
												PromptManager.closeProgressDialog();
												dao.saveBatchBlackListInfo(blacksTemp);
												// The list on screen is refreshed only when the user
												// confirms this success dialog, through the
												// callback.
												PromptManager.showErrorDialog(BlacklistActivity.this, "黑名单数据同步成功!", new ErrorDialog.OnClickConfirmCallBack(){
													@Override
													public void onClickCallBack() {
														refreshBlackData();
													}
												}, true);
											}
										} else {
											PromptManager.closeProgressDialog();
											PromptManager.showErrorDialog(BlacklistActivity.this, "网络端暂无黑名单数据.", true);
										}
									}else{
										PromptManager.closeProgressDialog();
										PromptManager.showErrorDialog(BlacklistActivity.this, StringUtils.isEmpty(blackListEngineImpl.getErrorMessage()) ? "黑名单同步失败,请检查网络状态." : blackListEngineImpl.getErrorMessage(), false);
									}
								}
							}.executeProxy();;
							
						}
					});
					customBaseDialog.setNegativeButton("取消", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							customBaseDialog.dismiss();
						}
					});
					
				}
			}
		});
		deleteAllRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters edit mode with nothing selected. With 5 numbers, updateButtonState then
				// enables select-all, disables clear-all and shows the "please choose" tip.
				if (!isEditMode) {
					isEditMode = true;
					//加载动画
					titleEditModeRl.setVisibility(View.VISIBLE);
					bottomEditModeLl.setVisibility(View.VISIBLE);
					titleRl.setVisibility(View.INVISIBLE);
					titleEditModeRl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_title_in));
					bottomEditModeLl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_bottom_in));
					titleRl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_title_alpha_in));
					adapter.notifyDataSetChanged();
					updateButtonState();
				}
			}
		});
		blackListLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isEditMode) {
					//加载动画
					isEditMode = true;
					titleEditModeRl.setVisibility(View.VISIBLE);
					bottomEditModeLl.setVisibility(View.VISIBLE);
					titleRl.setVisibility(View.INVISIBLE);
					titleEditModeRl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_title_in));
					bottomEditModeLl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_bottom_in));
					titleRl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_title_alpha_in));
					// A long press both enters edit mode and toggles the pressed row, so that row
					// starts out ticked. In edit mode a long press changes nothing, but returning
					// true still consumes it, so no item click follows.
					if(blackListsTemp.contains(adapter.getItem(position))){
						blackListsTemp.remove(adapter.getItem(position));
					}else {
						blackListsTemp.add(adapter.getItem(position));
					}
					adapter.notifyDataSetChanged();
					updateButtonState();
				}
				return true;
			}
		});
		
		blackListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isEditMode) {
					// Selection is matched by value, so two rows holding the same number toggle
					// together.
					if (blackListsTemp.contains(adapter.getItem(position))) {
						blackListsTemp.remove(adapter.getItem(position));
					} else {
						blackListsTemp.add(adapter.getItem(position));
					}
					adapter.notifyDataSetChanged();
					updateButtonState();
				}
			}
		});
		
		deleteRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no selection, only a toast is shown and no request is sent.
				if(blackListsTemp.size() > 0){
					PromptManager.showProgressDialog(BlacklistActivity.this, "请稍后...");
					new MyHttpTask<Object>(BlacklistActivity.this) {

						private BlackListEngineImpl blackListEngineImpl;

						@Override
						protected Object doInBackground(Object... params) {
							blackListEngineImpl = new BlackListEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							// The selected numbers go to the server as a JSON array of strings,
							// for example ["A","B"].
							requestDataMap.put("mobileJson", JSON.toJSONString(blackListsTemp));
							requestDataMap.put("version", CommonUtils.getAppVersion(BlacklistActivity.this));
							requestDataMap.put("device", "1");
							blackListEngineImpl.requestDeleteBlackByPhones(requestDataMap, BlacklistActivity.this);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							// The progress dialog closes before the outcome is checked. On
							// failure, edit mode and the selection are kept so the user can retry.
							PromptManager.closeProgressDialog();
							if(blackListEngineImpl.getErrorCode() == 1){
								// Local rows are deleted only after the server reports success.
								// The field then takes the list the DAO returns, which the adapter
								// picks up on its next read.
								blackLists= dao.deleteBlackListBatch(blackListsTemp);
								//加载动画
								isEditMode = false;
								titleEditModeRl.setVisibility(View.GONE);
								bottomEditModeLl.setVisibility(View.GONE);
								titleRl.setVisibility(View.VISIBLE);
								titleEditModeRl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_title_out));
								bottomEditModeLl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_bottom_out));
								titleRl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_title_alpha_out));
								adapter.notifyDataSetChanged();
								blackListsTemp.clear();
							}else{
								PromptManager.showToast(BlacklistActivity.this, StringUtils.isEmpty(blackListEngineImpl.getErrorMessage()) ? "黑名单操作失败,请检查网络后重试." : blackListEngineImpl.getErrorMessage());
							}
						}
					}.executeProxy();;
					
				}else{
					PromptManager.showToast(BlacklistActivity.this, "请至少选择一项");
				}
			}
		});
		
		selectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				blackListsTemp.clear();
				// Selects every number currently listed, so the title then shows the full count.
				blackListsTemp.addAll(blackLists);
				adapter.notifyDataSetChanged();
				updateButtonState();
			}
		});
		
		notSelectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				blackListsTemp.clear();
				adapter.notifyDataSetChanged();
				updateButtonState();
			}
		});
	}
	
	/**
	 * 
	 * Description: 刷新按钮状态
	 *
	 */
	protected void updateButtonState() {
		// The first test wins, so an empty list with no selection (0 == 0) disables select-all.
		// For example, 3 of 5 selected enables both buttons and sets the title to "已经选择3项".
		if(blackListsTemp.size() == blackLists.size()){
			selectAllBtn.setEnabled(false);
			notSelectAllBtn.setEnabled(true);
		} else if(blackListsTemp.size() == 0){
			selectAllBtn.setEnabled(true);
			notSelectAllBtn.setEnabled(false);
		} else {
			selectAllBtn.setEnabled(true);
			notSelectAllBtn.setEnabled(true);
		}
		titleEditModeTipsTv.setText(blackListsTemp.size() == 0 ? "请选择您要删除的内容" : "已经选择" + blackListsTemp.size() + "项");
	}

	
	
	/**
	 * 
	 * Description: 黑名单列表Adapter
	 *
	 */
	private class BlackListAdapter extends BaseAdapter{

		/**
		 * Every method reads the outer blackLists field at call time rather than a copy, so
		 * reassigning that field takes effect without a new adapter.
		 */
		@Override
		public int getCount() {
			return blackLists.size();
		}

		@Override
		public String getItem(int position) {
			return blackLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shared fields overwritten on each getView call and used only within that call.
		 */
		private TextView contentTv;
		private ImageView itemSelectIv;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and a new one is inflated only when none is given; child
			// views are looked up again each time.
			if (convertView == null) {
				convertView = View.inflate(BlacklistActivity.this, R.layout.test_blacklist_item, null);
			}
			contentTv = (TextView) convertView.findViewById(R.id.test_content_tv);
			itemSelectIv = (ImageView) convertView.findViewById(R.id.test_item_select_iv);
			contentTv.setText(blackLists.get(position));
			
			if (isEditMode) {
				itemSelectIv.setVisibility(View.VISIBLE);
				if(blackListsTemp.contains(getItem(position))){
					itemSelectIv.setSelected(true);
				}else{
					itemSelectIv.setSelected(false);
				}
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so row text does not shift
				// when edit mode toggles.
				itemSelectIv.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
	}
	
	
	/**
	 * Performs the same steps as onBackPressed: leave edit mode and clear the selection, otherwise
	 * finish. Keep the two in step.
	 */
	public void back(View view){
		if(isEditMode){
			isEditMode = false;
			titleEditModeRl.setVisibility(View.GONE);
			bottomEditModeLl.setVisibility(View.GONE);
			titleRl.setVisibility(View.VISIBLE);
			titleEditModeRl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_title_out));
			bottomEditModeLl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_bottom_out));
			titleRl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_title_alpha_out));
			adapter.notifyDataSetChanged();
			blackListsTemp.clear();
		}else{
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(isEditMode){
			isEditMode = false;
			titleEditModeRl.setVisibility(View.GONE);
			bottomEditModeLl.setVisibility(View.GONE);
			titleRl.setVisibility(View.VISIBLE);
			titleEditModeRl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_title_out));
			bottomEditModeLl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_bottom_out));
			titleRl.startAnimation(AnimationUtils.loadAnimation(BlacklistActivity.this, R.anim.yf_editmode_title_alpha_out));
			adapter.notifyDataSetChanged();
			blackListsTemp.clear();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		MainApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
}
