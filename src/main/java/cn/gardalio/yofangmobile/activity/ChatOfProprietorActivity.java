/*
 * Runs one chat screen between the signed-in user and a single customer, identified by intent
 * extras read in onCreate. Message history comes from the app server a page at a time into
 * chatMessages, which setupView hands to a fresh adapter after every load; reaching the top of the
 * list pulls the next older page. Text and images go out through EMChatManager first, and only on
 * its success are they reported to the app server, after which the newest page is reloaded. Two
 * receivers registered on the application context refresh the list for incoming messages and mark
 * acknowledged ones. onCreate runs initData and initView before setListener and getData, which
 * read the ids and views those two fill.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardalio.server.model.ChatMessage;
import cn.gardalio.server.model.Customer;
import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.FaceAdapter;
import cn.gardalio.yofangmobile.adapter.FacePagerAdapter;
import cn.gardalio.yofangmobile.adapter.MessageOfProprietorAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.ProprietorInfoDao;
import cn.gardalio.yofangmobile.db.dao.StrangerInfoDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.ChatToServerEngineImpl;
import cn.gardalio.yofangmobile.engine.ProprietorMessageEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.net.NetUtil;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils;
import cn.gardalio.yofangmobile.utils.SmileUtils;
import cn.gardalio.yofangmobile.widget.ExpandGridView;
import cn.gardalio.yofangmobile.widget.PasteEditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 房东聊天
 * 
 */
@SuppressLint("HandlerLeak")
public class ChatOfProprietorActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot; results
	 * with any other code pass straight to the superclass.
	 */
	private static final int REQUEST_CODE_LOCAL = 101;// 相册图片requestCode
	private static final int REQUEST_CODE_CAMERA = 102;// 拍照requestCode
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	private PasteEditText sendMsgEditPet;// 输入框
	private Button sendBtn;// 发送消息btn
	private RelativeLayout msgEditTextRl;
	private ImageView faceIconsNormalIv;// 表情框
	private ImageView faceIconsCheckedIv;// 表情框点击后的框
	private ImageView takePictureBtnIv;// 拍摄按钮
	private ImageView pictureBtnIv;// 选择图片按钮
    private LinearLayout faceContainerLl; //表情布局
    private LinearLayout funContainerLl; //功能布局
    private int chatType;
    /**
     * Main-thread handler created with the activity and passed to each new
     * MessageOfProprietorAdapter.
     */
    private Handler handler = new Handler();
    private ListView chatListLv;
    private  MessageOfProprietorAdapter adapter;
    private static final String TAG = "[ChatOfProprietorActivity]-->";
    private NewMessageBroadcastReceiver receiver;
    /**
     * Chat id of the other party, customerId plus "_1"; it is the conversation key, the receipt of
     * outgoing messages and the match test for incoming ones.
     */
    private String toChatUsername;
    /**
     * Target file of the latest camera request; onActivityResult sends it only if the camera app
     * actually wrote it.
     */
    private File cameraFile;
    private InputMethodManager manager;
    /**
     * True while a page request is in flight; the scroll listener starts no further load while it
     * is set.
     */
    private boolean isloading;
    static int resendPos;
    private FriendInfo friendInfo;
    /**
     * Local EMChatManager conversation for toChatUsername; outgoing messages are added to it
     * before they are sent.
     */
    private EMConversation conversation;
    private String customerId;
    private String customerName;
    private String objectId;
    private String type;
    private String toChatOpenId;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
     */
    public static ChatOfProprietorActivity activityInstance = null;
	private ViewPager facePageVp;
    private ProgressBar loadMorePb;
    private ClipboardManager clipboard;
    public static final String COPY_IMAGE = "YOFANGIMG";
    private LinearLayout moreLl;
    private final int pagesize = 20;
    /**
     * Cleared when an older-page request returns nothing, which stops further top-of-list loads; a
     * successful send report sets it again.
     */
    private boolean haveMoreData = true;
    /**
     * Names face_1 to face_105, built in initView and sliced into the face pages by
     * getGridChildView.
     */
    private List<String> reslist;
    /**
     * User preferences; the sender's real name for the server reports is read from its "realname"
     * key.
     */
    private SharedPreferences sp;
    //标题
    private String title = "";
    /**
     * Head picture of the other party taken from the stored FriendInfo and passed to every new
     * adapter.
     */
    private String smallHeadPic = "";
    /**
     * Paging cursor read by the background request: the creation time of the oldest held message,
     * or 0 for the newest page.
     */
    private long moreTime;
    /**
     * Messages in display order, oldest first: older pages are inserted at index 0, so element 0
     * supplies the next paging cursor.
     */
    private List<ChatMessage> chatMessages = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_chat_of_proprietor_activity);
		// Registers the activity in the application's list; the overridden finish removes it
		// again.
		MainApplication.getInstance().addActivity(this);
        activityInstance = this;
		
		// initData must run first: it reads the intent extras that every server request in this
		// class sends.
		initData();
		initView();
		setListener();
		// 传入的是空值
		getData("");
		//更新该条消息对应的未读消息数
		updateTotalCount();
		//更新消息为已读
		updateMsgRead();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}


	@Override
	protected void onDestroy() {
		
		// The adapter exists only once a page has loaded, so it can still be null if the screen
		// closes before then; its tasks are cancelled before teardown.
		if (adapter != null) {
            adapter.cancelTask();
        }
		
		super.onDestroy();
		
		activityInstance = null;
		// Both receivers were registered on the application context, so they are unregistered
		// there; an exception, such as the one thrown for a receiver that is not registered, is
		// swallowed so the second one is still attempted.
		try {
		    MainApplication.applicationContext.unregisterReceiver(receiver);
		    receiver = null;
		} catch (Exception e) {
		}
		
		try {
		    MainApplication.applicationContext.unregisterReceiver(ackMessageReceiver);
		    ackMessageReceiver = null;
        } catch (Exception e) {
        }
	}
	
	/**
	 * Loads one page of messages from the app server. With "more" it asks for the page older than
	 * the oldest message already held, using that message's creation time as the cursor. Any other
	 * value reloads the newest page, which replaces the list when it arrives. A cursor of 0 also
	 * means newest, which is what an empty list falls back to.
	 */
	private void getData(final String more) {
				// Example: with messages created at times 500 and 900 held, "more" sends moredate
				// 500; with nothing held it sends 0, the same as a reload.
				if(StringUtils.equals("more", more)){
					if(chatMessages != null && chatMessages.size() != 0){
						moreTime = chatMessages.get(0).getCreateDateLong();
					}else{
						moreTime = 0;
					}
				}else{
					moreTime = 0;
				}
				new MyHttpTask<Object>(this) {
					private ProprietorMessageEngineImpl proprietorMessageEngineImpl;

					@Override
					protected Object doInBackground(Object... objs) {
						// Set on the worker thread as well as by the scroll listener, so a load
						// started from onCreate, a receiver or a send report also blocks paging
						// until onPostExecute clears it.
						isloading = true;
						proprietorMessageEngineImpl = new ProprietorMessageEngineImpl();
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("userId", MainApplication.getInstance().getUserName());
						requestDataMap.put("customerId", customerId);
						requestDataMap.put("objectId", objectId);
						requestDataMap.put("type", type);
						requestDataMap.put("moredate", "" + moreTime);
						// Page size asked of the server; only an empty older page ends paging.
						requestDataMap.put("limit", "20");
						requestDataMap.put("device", "1");
						requestDataMap.put("version", CommonUtils.getAppVersion(ChatOfProprietorActivity.this));
						proprietorMessageEngineImpl.requestChatMessageList(requestDataMap, ChatOfProprietorActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// An error code of 1 is the only case that applies the page; any other
						// shows a toast and closes the screen, for reloads and older pages alike.
						if(proprietorMessageEngineImpl.getErrorCode()==1){
							if(StringUtils.equals("more", more)){
								// An empty or missing older page means history is exhausted:
								// haveMoreData is cleared so the scroll listener stops asking.
								if(chatMessages != null && proprietorMessageEngineImpl.getChatMessages() !=null &&proprietorMessageEngineImpl.getChatMessages().size() !=0){
									chatMessages.addAll(0,proprietorMessageEngineImpl.getChatMessages());
								}else{
									haveMoreData = false;
									PromptManager.showToastTest(ChatOfProprietorActivity.this, "没有更多的消息");
								}
							}else{
								if(chatMessages != null && proprietorMessageEngineImpl.getChatMessages() !=null){
									// Cleared only now, so overlapping reloads each replace the
									// list instead of adding their page to it twice.
									chatMessages.clear();
									chatMessages.addAll(0,proprietorMessageEngineImpl.getChatMessages());
								}
								
							}
							
						}else{
							PromptManager.showToastTest(ChatOfProprietorActivity.this, "聊天信息获取失败");
							ChatOfProprietorActivity.this.finish();
						}
						// Cleared here whatever the outcome, so a failed request does not leave
						// paging blocked.
						isloading  = false;
						loadMorePb.setVisibility(View.GONE);
						// The count of newly received messages lets setupView keep the reader's
						// place after an older page is prepended; a null page counts as 0.
						setupView(more,proprietorMessageEngineImpl.getChatMessages() == null ? 0 : proprietorMessageEngineImpl.getChatMessages().size());
					}
				}.executeProxy();
	}
	private void setupView(String more, int newMsgSize) {
		friendInfo.getNick();
		// The header shows the customer name with the title in brackets when both exist, so name A
		// and title B give "A(B)"; either alone is shown bare, and with neither a placeholder text
		// appears.
		if(StringUtils.isNotEmpty(customerName)){
			if(StringUtils.isNotEmpty(title)){
				((TextView)findViewById(R.id.name)).setText(customerName+"("+title+")");
			}else{
				((TextView)findViewById(R.id.name)).setText(customerName);
			}
		}else{
			if(StringUtils.isNotEmpty(title)){
				((TextView)findViewById(R.id.name)).setText(title);
			}else{
				((TextView)findViewById(R.id.name)).setText("暂无数据");
			}
		}
		// A new adapter is built on every load, which resets the list's scroll position; the
		// selection below puts it back somewhere sensible.
		adapter = new MessageOfProprietorAdapter(this, chatMessages, handler, smallHeadPic,customerName);
		chatListLv.setAdapter(adapter);
		
		chatListLv.setOnScrollListener(new ListScrollListener());
		int count = chatListLv.getCount();
	    // Example: after 20 older messages are prepended, selecting index 19 puts the last of them
	    // at the top, so the message the reader had been looking at sits just below. A reload
	    // instead jumps to the last item.
	    if(StringUtils.equals("more", more)){
	    	if(newMsgSize > 0){
				chatListLv.setSelection(newMsgSize - 1);
			}
	    }else{
	    	if(count > 0){
	    		chatListLv.setSelection(count - 1);
	    	}
	    }
		// Touching the list closes the keyboard and every input panel; returning false lets the
		// list still handle the touch for scrolling.
		chatListLv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
                moreLl.setVisibility(View.GONE);
		        faceIconsNormalIv.setVisibility(View.VISIBLE);
		        faceIconsCheckedIv.setVisibility(View.INVISIBLE);
		        faceContainerLl.setVisibility(View.GONE);
		        funContainerLl.setVisibility(View.GONE);
				return false;
			}
		});
	}

	private void setListener() {
		faceIconsNormalIv.setOnClickListener(this);
		faceIconsCheckedIv.setOnClickListener(this);
		takePictureBtnIv.setOnClickListener(this);
		pictureBtnIv.setOnClickListener(this);
		// 注册一个接收消息的BroadcastReceiver
        receiver = new NewMessageBroadcastReceiver();
        // New-message broadcasts are delivered in priority order: priority 6 lets this receiver
        // see them before lower-priority ones, and its abortBroadcast then withholds messages of
        // this chat from them.
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(6);
        MainApplication.applicationContext.registerReceiver(receiver, intentFilter);
        // The ack receiver is registered with default priority and aborts every ack broadcast it
        // receives.
        MainApplication.applicationContext.registerReceiver(ackMessageReceiver, new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction()));
        sendBtn.setOnClickListener(this);
        // 设置EditText的监听
        sendMsgEditPet.addTextChangedListener(new TextWatcher() {

            // The send button is shown on any edit and never hidden here, even when the field is
            // emptied; onClick ignores blank text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	sendBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}

	private void initView() {
		chatListLv = (ListView) findViewById(R.id.yf_chatlist_lv);
		sendMsgEditPet = (PasteEditText) findViewById(R.id.yf_sendmsg_edit_pet);
		msgEditTextRl = (RelativeLayout)  findViewById(R.id.yf_msg_edittext_Rl);
		sendBtn = (Button)  findViewById(R.id.yf_send_btn);
		loadMorePb = (ProgressBar) findViewById(R.id.yf_load_more_pb);
		//表情ViewPager
		facePageVp=(ViewPager) findViewById(R.id.yf_face_page_vp);
		//表情布局
		faceContainerLl=(LinearLayout) findViewById(R.id.yf_face_container_Ll);
		faceIconsNormalIv= (ImageView) findViewById(R.id.yf_faceicons_normal_iv);
		faceIconsCheckedIv= (ImageView) findViewById(R.id.yf_faceicons_checked_iv);
		//功能布局
		moreLl=(LinearLayout) findViewById(R.id.yf_more_Ll);
		funContainerLl = (LinearLayout) findViewById(R.id.yf_fun_container_Ll);
		takePictureBtnIv= (ImageView) findViewById(R.id.yf_take_picture_iv);
      	pictureBtnIv= (ImageView) findViewById(R.id.yf_picture_iv);
      	
		// Starts with the plain face icon showing; the two icons swap to reflect whether the face
		// panel is open.
		faceIconsNormalIv.setVisibility(View.VISIBLE);
	    faceIconsCheckedIv.setVisibility(View.INVISIBLE);
      	
      	// 105 face names give six pages: five of 20 and a sixth holding face_101 to face_105, each
      	// with a delete entry appended by getGridChildView.
      	reslist = getExpressionRes(105);
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        View gv3 = getGridChildView(3);
        View gv4 = getGridChildView(4);
        View gv5 = getGridChildView(5);
        View gv6 = getGridChildView(6);
        views.add(gv1);
        views.add(gv2);
        views.add(gv3);
        views.add(gv4);
        views.add(gv5);
        views.add(gv6);
        facePageVp.setAdapter(new FacePagerAdapter(views));
        
	}

	private void initData() {
		sp = getSharedPreferences("yf_userinfo_preferences", Context.MODE_PRIVATE);
        customerName = getIntent().getStringExtra("customerName");
        customerId = getIntent().getStringExtra("customerId");
        objectId = getIntent().getStringExtra("objectId");
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        // Example: customerId 42 gives 42_1. A missing extra gives null_1, since string
        // concatenation writes null as text.
        toChatUsername = customerId + "_1";
        //软键盘默认隐藏
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // friendInfo is null on this call, since initData runs only from onCreate, so the stored
        // contact is always looked up; an unknown id gets an empty FriendInfo, and a known one is
        // also cached in the application's stranger list.
        if(friendInfo == null){
        	ProprietorInfoDao proprietorInfoDao = new ProprietorInfoDao(this);
	        friendInfo = proprietorInfoDao.getFriendInfoById(toChatUsername);
			if(friendInfo == null){
				friendInfo = new FriendInfo();
			}else{
				MainApplication.getInstance().getStrangerList().put(toChatUsername, friendInfo);
			}
			toChatOpenId = friendInfo.getOpenId();
			smallHeadPic = friendInfo.getSourceHeadPic();
			// The DAO's database is closed once the contact has been read.
			proprietorInfoDao.closeDB();
        }
        // Fetched after toChatUsername is set, since that id is the conversation key.
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only replaces the stored intent; the fields initData read from the first intent keep
		// their values.
		setIntent(intent);
	}

	/**
	 * 消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息发送方及消息id
			String username = intent.getStringExtra("from");
			String msgid = intent.getStringExtra("msgid");

			// The message is read back from EMChatManager by its id, and its own sender, not the
			// broadcast's "from" extra, decides which profile cache is checked.
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			String from = message.getFrom();
			// Senders whose id ends in "_1" are looked up with requestProprietorInfoByEasemobId
			// and cached in the proprietor list; any other sender missing from both the contact
			// and stranger lists is looked up as a user and cached as a stranger.
			if(from.endsWith("_1")){
				  if(!MainApplication.getInstance().getProprietorList().keySet().contains(from)){
					  	new MyHttpTask<Object>(ChatOfProprietorActivity.this) {
						  private int errorCode;
						  private String errorMessage;
						  private ChatToServerEngineImpl chatToServerEngineImpl;
						  private Customer customer;
						  @Override
						  protected Object doInBackground(Object... objs) {
								chatToServerEngineImpl = new ChatToServerEngineImpl();
								Map<String, String> requestDataMap = new HashMap<String, String>();
								requestDataMap.put("easemobId", from);
								chatToServerEngineImpl.requestProprietorInfoByEasemobId(requestDataMap, ChatOfProprietorActivity.this);
								customer = chatToServerEngineImpl.getCustomer();
								errorCode = chatToServerEngineImpl.getErrorCode();
								errorMessage = chatToServerEngineImpl.getErrorMessage();
						    return null;
						  }
						  
						  @Override
						  protected void onPostExecute(Object result) {
								ProprietorInfoDao proprietorDao = new ProprietorInfoDao(ChatOfProprietorActivity.this);
								FriendInfo friendInfo = new FriendInfo();
								// Error code 0 with a customer saves its first openId, if it has
								// any, with id, nick and head picture; any other code saves a bare
								// entry with only the id, so the sender is not fetched again. With
								// code 0 but no customer nothing is saved, yet the empty
								// FriendInfo is still cached.
								if (errorCode == 0) {
									if (customer != null) {
										if (!customer.getOpenId().isEmpty()) {
											friendInfo.setOpenId(customer.getOpenId().get(0));
										}
										friendInfo.setUsername(customer.getEasemobId());
									    friendInfo.setNick(customer.getNickName());
									    friendInfo.setSourceHeadPic(customer.getHeadimgurl());
									    proprietorDao.saveContact(friendInfo);
									}
								}else{
									friendInfo.setUsername(from);
									proprietorDao.saveContact(friendInfo);
								} 
								 MainApplication.getInstance().getProprietorList().put(from, friendInfo);
								 proprietorDao.closeDB();
						    }
						}.execute();
				  }
			}else{
				if(!MainApplication.getInstance().getContactList().keySet().contains(from) && !MainApplication.getInstance().getStrangerList().keySet().contains(from)){
					new MyHttpTask<Object>(ChatOfProprietorActivity.this) {
						private int errorCode;
						private String errorMessage;
						private User user;

						@Override
						protected Object doInBackground(Object... objs) {
							UserEngineImpl userEngineImpl = new UserEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							requestDataMap.put("searchUserId", from);
							userEngineImpl.searchInfo(requestDataMap,ChatOfProprietorActivity.this);
							user= userEngineImpl.getUser();
							errorCode  = userEngineImpl.getErrorCode();
							errorMessage = userEngineImpl.getErrorMessage();
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							StrangerInfoDao strangerDao = new StrangerInfoDao(ChatOfProprietorActivity.this);
							FriendInfo friendInfo = new FriendInfo();
							// Same pattern as the proprietor branch, but copying the user's real
							// name and all four head picture sizes into the stranger store.
							if (errorCode == 0) {
								if (user != null) {
									friendInfo.setUsername(user.getId());
									friendInfo.setNick(user.getRealName());
									friendInfo.setSmallHeadPic(user.getSmallPath());
									friendInfo.setHeadPic(user.getMediumPath());
									friendInfo.setBigHeadPic(user.getBigPath());
									friendInfo.setSourceHeadPic(user.getSourcePath());
									strangerDao.saveContact(friendInfo);
								}
							}else{
								friendInfo.setUsername(from);
								strangerDao.saveContact(friendInfo);
							} 
							 MainApplication.getInstance().getStrangerList().put(from, friendInfo);
							 strangerDao.closeDB();
						}
					}.execute();
				}
			}

			// For group messages the conversation is named by the recipient group rather than by
			// the sender.
			if (message.getChatType() == EMMessage.ChatType.GroupChat)
				username = message.getTo();

			// Only a message of this chat reloads the newest page and the unread total, and the
			// broadcast is aborted then so lower-priority receivers do not handle it too. Messages
			// of other chats pass on untouched.
			if (username.equals(toChatUsername)) {
				// 消息属于当前会话，刷新列表
				getData("");
				//更新总的消息数量
				updateTotalCount();
			    abortBroadcast();
			}
		}
	}

    private class ListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // All three must hold: the top row visible, no load in flight, and history not
                // known to be exhausted.
                if (view.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
                	loadMorePb.setVisibility(View.VISIBLE);
                	getData("more");
                    // The request goes out only with a network, as executeProxy checks; only then
                    // does a load run until its onPostExecute clears the flag.
                    isloading = NetUtil.checkNetType(ChatOfProprietorActivity.this);
                }
                break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	
        }

    }
    
	/**
	 * 发送消息
	 * @param content
	 */
    private void sendText(String content) {
        // Empty content is ignored, and onClick already trims and skips blank text. The message
        // joins the local conversation before sending, and the input is cleared at once, which is
        // why the failure path restores it.
        if (content.length() > 0) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setChatType(EMMessage.ChatType.Chat);
            TextMessageBody txtBody = new TextMessageBody(content);
            message.addBody(txtBody);
            message.setReceipt(toChatUsername);
            conversation.addMessage(message);
            sendMsgEditPet.setText("");
           // 发送到环信的服务器
           sendMsgInBackground(message);
        }
    }
    
    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
		// Skipped when the window's soft input mode is the hidden state; otherwise the keyboard
		// attached to the focused view is dismissed, and nothing happens when no view has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Plain face icon: opens the panel area with faces showing, swaps to the checked icon and
		// hides the keyboard.
		case R.id.yf_faceicons_normal_iv:
			moreLl.setVisibility(View.VISIBLE);
			faceIconsNormalIv.setVisibility(View.INVISIBLE);
			faceIconsCheckedIv.setVisibility(View.VISIBLE);
			faceContainerLl.setVisibility(View.VISIBLE);
			hideKeyboard();
			funContainerLl.setVisibility(View.GONE);
			break;
		case R.id.yf_faceicons_checked_iv:
			faceIconsNormalIv.setVisibility(View.VISIBLE);
			faceIconsCheckedIv.setVisibility(View.INVISIBLE);
			faceContainerLl.setVisibility(View.GONE);
			moreLl.setVisibility(View.GONE);
			funContainerLl.setVisibility(View.VISIBLE);
			break;
		case R.id.yf_send_btn:
			// Trimmed so whitespace-only input sends nothing.
			String s = sendMsgEditPet.getText().toString().trim();
			if(!StringUtils.isEmpty(s)){
				sendText(s);
			}
			break;
		case R.id.yf_take_picture_iv:
			selectPicFromCamera();
			break;
		case R.id.yf_picture_iv:
			selectPicFromLocal();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open panel and restores the plain face icon; only with no panel
		// open does it leave the screen. back() applies the same rule to the on-screen back
		// control.
		if (moreLl.getVisibility() == View.VISIBLE) {
			moreLl.setVisibility(View.GONE);
			faceIconsNormalIv.setVisibility(View.VISIBLE);
			faceIconsCheckedIv.setVisibility(View.INVISIBLE);
		} else {
			backMode();
		}
	}
	
	/**
	 * 切换到键盘输入模式
	 * 
	 * @param view
	 */
	public void setModeKeyboard(View view) {
		// The view passed in is the control that was tapped; it is hidden while the text box is
		// shown and focused.
		msgEditTextRl.setVisibility(View.VISIBLE);
		moreLl.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		sendMsgEditPet.requestFocus();
	}
	
	/**
	 * 点击输入框
	 * @param v
	 */
	public void editClick(View v) {
		// Scrolls to the newest message and closes an open panel, so the reader sees the latest
		// message while typing.
		chatListLv.setSelection(chatListLv.getCount() - 1);
		if (moreLl.getVisibility() == View.VISIBLE) {
			moreLl.setVisibility(View.GONE);
			faceIconsNormalIv.setVisibility(View.VISIBLE);
			faceIconsCheckedIv.setVisibility(View.INVISIBLE);
		}

	}
	
	/**
	 * 更多选择
	 * @param view
	 */
	public void more(View view) {
		// Three-way toggle: when closed it opens the function panel; when open on faces it
		// switches to functions; when open on functions it closes.
		if (moreLl.getVisibility() == View.GONE) {
			System.out.println("more gone");
			hideKeyboard();
			moreLl.setVisibility(View.VISIBLE);
			funContainerLl.setVisibility(View.VISIBLE);
			faceContainerLl.setVisibility(View.GONE);
		} else {
			if (faceContainerLl.getVisibility() == View.VISIBLE) {
				faceContainerLl.setVisibility(View.GONE);
				funContainerLl.setVisibility(View.VISIBLE);
				faceIconsNormalIv.setVisibility(View.VISIBLE);
				faceIconsCheckedIv.setVisibility(View.INVISIBLE);
			} else {
				moreLl.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * 选择本地图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a generic content picker filtered to images is used; from 19 on the media
		// store's image picker is opened directly. Either way the result arrives in
		// onActivityResult under REQUEST_CODE_LOCAL.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}
	
	/**
	 * 拍照
	 */
	public void selectPicFromCamera() {
		// Example: user name u at time 1000 gives u1000.jpg in the temp image directory; the time
		// keeps shots taken at different milliseconds apart.
		cameraFile = new File(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH,
				MainApplication.getInstance().getUserName() + System.currentTimeMillis()
						+ ".jpg");
		// The directory is created if missing, since the camera app writes to this exact file
		// through EXTRA_OUTPUT.
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks send nothing; the superclass is called for every result.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
				// The photo went to cameraFile rather than into the returned data, so the file's
				// existence is the proof a photo was taken.
				if (cameraFile != null && cameraFile.exists()){
					sendPicture(cameraFile.getAbsolutePath());
				}
			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			} 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 发送图片
	 * @param filePath
	 */
	private void sendPicture(String filePath) {
		// Builds an image message for this chat, records it in the local conversation, then sends
		// it; sendImageMsgInBackground owns the progress dialog and the server report.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.setChatType(EMMessage.ChatType.Chat);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		message.setReceipt(toChatUsername);
		message.addBody(body);
		conversation.addMessage(message);
		sendImageMsgInBackground(message,filePath);
	}
	
	/**
	 * 发送本地图片
	 * @param selectedImage
	 */
	private void sendPicByUri(Uri selectedImage) {
		// The image path is taken from the DATA column of the first row of the query result.
		// A uri that the resolver cannot query, or a result without that column, gives no path.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		String picturePath = null;
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst() && columnIndex != -1) {
				picturePath = cursor.getString(columnIndex);
			}
			cursor.close();
			cursor = null;
		}
		
		// A path stored as the text "null" is treated the same as no path.
		if (picturePath == null || picturePath.equals("null")) {
			Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		sendPicture(picturePath);
	}


	public void back(View view) {
		if (moreLl.getVisibility() == View.VISIBLE) {
			moreLl.setVisibility(View.GONE);
			faceIconsNormalIv.setVisibility(View.VISIBLE);
			faceIconsCheckedIv.setVisibility(View.INVISIBLE);
		} else {
			backMode();
		}
	}


	private void backMode() {
		// If MainActivity is already running, finishing this screen reveals it; otherwise it is
		// started first so leaving the chat lands there rather than outside the app.
		Intent intent = new Intent(this, MainActivity.class);
		if(CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity")){
			this.finish();
		}else{
			startActivity(intent);
			this.finish();
		}
		
	}
	
	
	public String getToChatUsername() {
        return toChatUsername;
    }
	
	/**
     * 发送图片消息
     * 
     * @param message
     * @param filePath
     */
	public void sendImageMsgInBackground(final EMMessage message, final String filePath) {
		// The dialog opened here stays up through the upload and closes either after the server
		// report completes or on send failure.
		PromptManager.showProgressDialog(ChatOfProprietorActivity.this, "请稍后...");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
	              // After EMChatManager accepts the image, the app server gets a record of it:
	              // contentType "1" with empty content and the local file path, plus the openId
	              // only when one is known.
	              new MyHttpTask<Object>(ChatOfProprietorActivity.this) {
						private ChatToServerEngineImpl chatToServerEngineImpl;
						@Override
						protected Object doInBackground(Object... objs) {
							chatToServerEngineImpl = new ChatToServerEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("customerId", customerId);
							if(StringUtils.isNotEmpty(toChatOpenId)){
								requestDataMap.put("openId", toChatOpenId);
							}
							requestDataMap.put("customer_easemobId", toChatUsername);
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							requestDataMap.put("userRealName", sp.getString("realname", ""));
							requestDataMap.put("objectId", objectId);
							requestDataMap.put("type", type);
							requestDataMap.put("contentType", "1");
							requestDataMap.put("device", "1");
							requestDataMap.put("version",CommonUtils.getAppVersion(ChatOfProprietorActivity.this));
							requestDataMap.put("content", "");
							requestDataMap.put("file", filePath);
							chatToServerEngineImpl.requestSendImageToProprietor(requestDataMap, ChatOfProprietorActivity.this);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							// Only a report with error code 1 triggers the reload; paging is
							// re-enabled first, since the history has grown.
							if (chatToServerEngineImpl.getErrorCode() == 1) {
								haveMoreData = true;
								getData("");
							}
						}
					}.execute();
	    		
			}

			@Override
			public void onError(int code, final String error) {
				// Dialog and toast work is posted with runOnUiThread so it runs on the main thread
				// whichever thread calls back.
				runOnUiThread(new Runnable() {
					public void run() {
						PromptManager.closeProgressDialog();
						PromptManager.showToast(ChatOfProprietorActivity.this, "发送失败: " + error);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}
		});
	}
	
	/**
     * 发送消息
     * 
     * @param message
     */
	public void sendMsgInBackground(final EMMessage message) {
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				
				// The text report mirrors the image one but sends contentType "0" and, as content,
				// the message text read back from the message body.
				new MyHttpTask<Object>(ChatOfProprietorActivity.this) {
					private ChatToServerEngineImpl chatToServerEngineImpl;
					@Override
					protected Object doInBackground(Object... objs) {
						chatToServerEngineImpl = new ChatToServerEngineImpl();
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("customerId", customerId);
						if(StringUtils.isNotEmpty(toChatOpenId)){
							requestDataMap.put("openId", toChatOpenId);
						}
						requestDataMap.put("customer_easemobId", toChatUsername);
						requestDataMap.put("userId", MainApplication.getInstance().getUserName());
						requestDataMap.put("userRealName", sp.getString("realname", ""));
						requestDataMap.put("objectId", objectId);
						requestDataMap.put("type", type);
						requestDataMap.put("contentType", "0");
						requestDataMap.put("device", "1");
						requestDataMap.put("version",CommonUtils.getAppVersion(ChatOfProprietorActivity.this));
						TextMessageBody messageBody = (TextMessageBody) message.getBody();
						requestDataMap.put("content", messageBody.getMessage());
						chatToServerEngineImpl.requestSendTextToProprietor(requestDataMap, ChatOfProprietorActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// As for images, error code 1 re-enables paging and reloads the newest
						// page, so the sent text appears from the server's list.
						if (chatToServerEngineImpl.getErrorCode() == 1) {
							haveMoreData = true;
							getData("");
						}
					}
				}.execute();
			}

			@Override
			public void onError(int code, final String error) {
				// The typed text was cleared when sending began, so it is put back to be sent again.
				runOnUiThread(new Runnable() {
					public void run() {
						PromptManager.showToast(ChatOfProprietorActivity.this, "发送失败: " + error);
						sendMsgEditPet.setText(((TextMessageBody) message.getBody()).getMessage());
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}
		});
	}
	
	/**
	 * Marks the acknowledged message in the sender's conversation; a missing conversation or
	 * message is ignored, and the broadcast is aborted in every case.
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");
            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已读
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isAcked = true;
                }
            }
            abortBroadcast();
        }
    };
    
    
    /**
     * 更新未读消息数量
     */
private void updateTotalCount(){
   	// Asks the server for the user's total unread proprietor messages and, on error code 1, stores
   	// it as a string in the push-type preferences; other codes leave the stored value as it was.
   	new MyHttpTask<Object>(ChatOfProprietorActivity.this) {
   		private ChatToServerEngineImpl chatToServerEngineImpl;
   		@Override
   		protected Object doInBackground(Object... objs) {
   			chatToServerEngineImpl = new ChatToServerEngineImpl();
   			Map<String, String> requestDataMap = new HashMap<String, String>();
   			requestDataMap.put("userId", MainApplication.getInstance().getUserName());
   			requestDataMap.put("device", "1");
   			requestDataMap.put("version", CommonUtils.getAppVersion(ChatOfProprietorActivity.this));
   			chatToServerEngineImpl.requestUpdateProprietorMsgNum(requestDataMap,ChatOfProprietorActivity.this);
   			return null;
   		}

   		@Override
   		protected void onPostExecute(Object result) {
   			if (chatToServerEngineImpl.getErrorCode() == 1) {
   				PushMessageTypePreferenceUtils.getInstance(ChatOfProprietorActivity.this).setTypeProprietorMsgNum(chatToServerEngineImpl.getTotalUnread() + "");
   			}
   		}
   	}.execute();
   }
    
    /**
     * 更新消息为已读状态
     */
private void updateMsgRead() {
   	// Tells the server that this chat, keyed by customer, object and type, has been read; the
   	// result is only logged.
   	new MyHttpTask<Object>(ChatOfProprietorActivity.this) {
   		private ChatToServerEngineImpl chatToServerEngineImpl;
   		@Override
   		protected Object doInBackground(Object... objs) {
   			chatToServerEngineImpl = new ChatToServerEngineImpl();
   			Map<String, String> requestDataMap = new HashMap<String, String>();
   			requestDataMap.put("userId", MainApplication.getInstance().getUserName());
			requestDataMap.put("device", "1");
			requestDataMap.put("version",CommonUtils.getAppVersion(ChatOfProprietorActivity.this));
			requestDataMap.put("customerId", customerId);
			requestDataMap.put("objectId", objectId);
			requestDataMap.put("type", type);
   			chatToServerEngineImpl.requestUpdateChatRead(requestDataMap,ChatOfProprietorActivity.this);
   			return null;
   		}

   		@Override
   		protected void onPostExecute(Object result) {
   			if (chatToServerEngineImpl.getErrorCode() == 1) {
                Log.i(TAG, "消息已读更新完成");
   			}
   		}
   	}.execute();
   }
    
	/**
	 * 获得表情
	 * @param getSum 获取的表情数量
	 * @return 表情资源名列表
	 */
    public List<String> getExpressionRes(int getSum){        
        // Example: getSum 3 gives face_1, face_2, face_3; zero or less gives an empty list.
        List<String> reslist = new ArrayList<String>();
        for(int x=1; x<= getSum; x++){
            String filename = "face_" + x;
            
            reslist.add(filename);
        }
        return reslist;
    }
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private View getGridChildView(int i) {
        View view = View.inflate(this, R.layout.yf_face_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.yf_face_gridview_egv);
        List<String> list = new ArrayList<String>();
        if(i == 1){
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        }else if(i == 2){
            list.addAll(reslist.subList(20, 40));
        }else if(i == 3){
            list.addAll(reslist.subList(40,60));
        }else if(i == 4){
            list.addAll(reslist.subList(60, 80));
        }else if(i == 5){
            list.addAll(reslist.subList(80, 100));
        }else if(i == 6){
            list.addAll(reslist.subList(100, reslist.size()));
        }
        // Every page ends with the delete entry, which the click listener handles separately from
        // faces.
        list.add("yf_delete_expression");
        final FaceAdapter faceAdapter = new FaceAdapter(this, 1, list);
        gv.setAdapter(faceAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = faceAdapter.getItem(position);
                try {
                    // A face name is resolved by reflection to the public static field of that
                    // name in SmileUtils, whose string value becomes styled text appended at the
                    // end of the input. A name with no such field throws, and the catch below
                    // turns that into no action.
                    if(filename != "yf_delete_expression"){
                        Class clz = Class.forName("cn.gardalio.yofangmobile.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        sendMsgEditPet.append(SmileUtils.getSmiledText(ChatOfProprietorActivity.this,(String)  field.get(null)));
                    }else{
                        if(!TextUtils.isEmpty(sendMsgEditPet.getText())){
                            // Delete works at the cursor: if the text before it holds a "[" and
                            // the span from the last one to the cursor is a known face key, the
                            // whole span goes; otherwise one character. Example: with "hi[x]" and
                            // the cursor after "]", "[x]" is removed if it is a key, else only
                            // "]".
                            int selectionStart = sendMsgEditPet.getSelectionStart();
                            if (selectionStart > 0) {
                                String tempStr = sendMsgEditPet.getText().toString().substring(0, selectionStart);
                                int i = tempStr.lastIndexOf("[");
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if(SmileUtils.containsKey(cs.toString()))
                                        sendMsgEditPet.getEditableText().delete(i, selectionStart);
                                    else
                                        sendMsgEditPet.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    sendMsgEditPet.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        return view;
    }
    
	@Override
    public void finish() {
        // Every finish path, including backMode and a failed page load, removes the activity from
        // the application's list before finishing.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

	
}
