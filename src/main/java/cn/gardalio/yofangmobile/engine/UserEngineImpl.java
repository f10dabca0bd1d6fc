/*
 * Wraps a set of user-account server calls for the app. Each request method takes a form map and
 * an Android Context, builds a RequestInfo from a string-resource endpoint id and the shared base
 * parser, and sends it through HttpClientUtil. It then reads errorCode and errorMessage from the
 * returned JSON object and records them through the inherited setErrorCode/setErrorMessage. On
 * errorCode 0 some methods also copy a payload (users, a user, a code, image paths, favorites,
 * subscription data, certify info) into a field that a getter exposes, so callers run a request
 * method first and then read the error state and the matching getter from the same instance. Every
 * call overwrites these shared fields, and in the methods wrapped in try blocks any exception
 * becomes error code 100 with a fixed local message.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Favorite;
import cn.gardalio.server.model.PushHouseMessage;
import cn.gardalio.server.model.SubSetting;
import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.domain.CertifyInfo;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fields hold the results of the most recent request of each kind, and nothing resets them, so a
 * failed call leaves the value from an earlier success in place.
 */
public class UserEngineImpl extends BaseResponse implements UserEngine {
	/**
	 * One parser instance is shared by every request built here except the location lookup, which
	 * uses its own parser.
	 */
	private BaseParserImpl baseParser = new BaseParserImpl();
	/**
	 * Stays null until requestLocationInfo runs, which replaces it with a new instance each time.
	 */
	private LocationParserImpl locationParser;
	/**
	 * Overwritten by most request methods with the Context they were given; the two upload-by-path
	 * methods do not set it.
	 */
	private Context context;
	private String userCity; //用户所在城市

	/**
	 * Null until search or match succeeds; both write this same list, so whichever succeeded last
	 * decides its content.
	 */
	private List<User> users; 	       //用户列表
	/**
	 * Starts as an empty list, so getFavorites returns a list before any favoriteSearch; a
	 * successful search replaces the reference rather than adding to it.
	 */
	private List<Favorite> favorites = new ArrayList<>();                          //关注列表
	/**
	 * Written by both subSettingSearch, parsed with fastjson, and requestUserHouseList, parsed
	 * with Gson; the later successful call decides the content.
	 */
	private List<PushHouseMessage> pushHouseMessages = new ArrayList<>();          //订阅列表
	/**
	 * Starts as an empty User and is replaced by searchInfo, or by postBaseInfo when its reply
	 * carries an updated user.
	 */
	private User user = new User();				       //用户
	/**
	 * Null until subSettingSearchInfo succeeds.
	 */
	private SubSetting subSetting;	   //订阅条件
	/**
	 * Set only by the request overload of getCode on errorCode 0; the no-argument getCode returns
	 * it.
	 */
	private String code;

	public Context getContext() {
		return context;
	}

	public LocationParserImpl getLocationParser() {
		return locationParser;
	}

	public BaseParserImpl getBaseParser() {
		return baseParser;
	}

	@Override
	public String getUserCity() {
		return userCity;
	}

	public List<User> getUsers() {
		return users;
	}

	@Override
	public User getUser() {
		return user;
	}

	public String getCode() {
		return code;
	}

	public List<Favorite> getFavorites() {
		return favorites;
	}


	public List<PushHouseMessage> getPushHouseMessages() {
		return pushHouseMessages;
	}

	public SubSetting getSubSetting() {
		return subSetting;
	}
	/**
	 * The four paths are filled together by postImage on success, so after a fully successful
	 * upload they all describe the same image.
	 */
	private String smallPath;
	private String mediumPath;
	private String bigPath;
	private String sourcePath;

	public String getSmallPath() {
		return smallPath;
	}

	public String getMediumPath() {
		return mediumPath;
	}

	public String getBigPath() {
		return bigPath;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	/**
	 * Unlike the other requests, this one uses a GET with an explicit base address plus the
	 * resource path, and it has no try block. Network or cast exceptions therefore reach the
	 * caller, and the inherited error fields are left untouched.
	 */
	@Override
	public void requestLocationInfo(Map<String, String> requestDataMap,Context context) {
		this.context = context;
		// A fresh parser per call; getLocationParser returns the one used by the latest lookup.
		this.locationParser = new LocationParserImpl();
		RequestInfo requestInfo = new RequestInfo("http://api.map.baidu.com",
				R.string.user_location_url,context, requestDataMap, locationParser);
		// The request result is cast to String and becomes the value getUserCity returns; a result
		// of any other type throws ClassCastException to the caller.
		userCity = (String) HttpClientUtil.get(requestInfo);
	}

	/**
	 * Sends the search form and, on errorCode 0, parses the "users" array of the reply with
	 * fastjson into the users field. The error code is recorded before parsing, so if the array
	 * parse throws, the catch replaces it: a reply with errorCode 0 and a malformed "users" value
	 * ends with code 100.
	 */
	@Override
	public void search(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_search;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			// The cast assumes the base parser yields a JSONObject. A null result makes the getInt
			// below throw NullPointerException, and a result of another type fails the cast; the
			// catch turns both into code 100.
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			// getInt and getString throw JSONException when the key is missing, so a reply without
			// errorMessage is reported as code 100 even if the server sent its own errorCode.
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			// A non-zero code, e.g. 3, is recorded with its message but leaves users as it was.
			if (errorCode == 0) {
				users = com.alibaba.fastjson.JSON.parseArray(jsonObject.getString("users"),
						User.class);
			}
		} catch (Exception e) {
			// 100 marks a local failure (cast, null result or JSON parsing), as opposed to a code
			// reported by the server.
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as search, but on success it parses the single "user" object into the user field.
	 */
	@Override
	public void searchInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_searchInfo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			if (errorCode == 0) {
				user = com.alibaba.fastjson.JSON.parseObject(jsonObject.getString("user"),
						User.class);
			}
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Overloads the no-argument getter of the same name: this one performs the request and stores
	 * the "code" string that getCode() later returns.
	 */
	@Override
	public void getCode(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_getCode;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			if (errorCode == 0) {
				code = jsonObject.getString("code");
			}
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Only the error code and message are read from this reply; no payload field changes.
	 */
	@Override
	public void postVerifyMobile(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_postVerifyMobile;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * On errorCode 0 it replaces user with the "updatedUser" object when the reply has one, parsed
	 * with Gson rather than fastjson.
	 */
	@Override
	public void postBaseInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_postBaseInfo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			// Parsing happens before the error fields are set. If the Gson parse throws, the
			// server's code is never recorded and only code 100 appears.
			if (errorCode == 0) {
				// The has check makes the updated user optional: a successful reply without it
				// keeps the current user object.
				if (jsonObject.has("updatedUser")) {
					Gson gson = new Gson();
					user = gson.fromJson(jsonObject.getString("updatedUser"),User.class);
				}
			}
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Posts the recommend form and records only the result code and message.
	 */
	@Override
	public void recommend(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_recommend;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Like recommend, only the outcome is kept; callers check the error fields to learn whether
	 * the password change was accepted.
	 */
	@Override
	public void postModifyPwd(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_postModifyPwd;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	@Override
	public void postDistribution(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_postDistribution;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the file at imagePath as a multipart part named "file", with userId as the only form
	 * field. On success it stores the four returned paths.
	 */
	@Override
	public void postImage(String userId, String imagePath, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_postImage;
			// The form map is built here rather than supplied, so userId is the only text field
			// sent alongside the file.
			Map<String, String> requestDataMap = new HashMap<String, String>();
			requestDataMap.put("userId", userId);
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.imagePost(
					requestInfo, imagePath, "file");
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			// The four keys are read in order, so if a later getString throws, the earlier paths
			// are already assigned while the catch sets code 100. The result can then mix new
			// paths with paths from an older upload.
			if (errorCode == 0) {
				smallPath = jsonObject.getString("smallPath");
				mediumPath = jsonObject.getString("mediumPath");
				bigPath = jsonObject.getString("bigPath");
				sourcePath = jsonObject.getString("sourcePath");
			}
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Posts the given form and keeps only the result code and message, with no image fields
	 * touched.
	 */
	@Override
	public void postPhotoPath(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_postPhotoPath;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as search but against the match endpoint; both write the users field, so reading
	 * getUsers after the two requests gives the later one's list.
	 */
	@Override
	public void match(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_match;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			if (errorCode == 0) {
				users = com.alibaba.fastjson.JSON.parseArray(jsonObject.getString("users"),
						User.class);
			}
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Posts friend information and records only the outcome.
	 */
	@Override
	public void friendPostInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_friend_postInfo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Records only the outcome of the friend removal; no local list is updated.
	 */
	@Override
	public void friendPostRemove(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_friend_postRemove;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Posts the form to the disclient endpoint and records only the outcome.
	 */
	@Override
	public void disclientPostInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_disclient_postInfo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * On success replaces favorites with the parsed "favorites" array; a non-zero code keeps the
	 * previous list.
	 */
	@Override
	public void favoriteSearch(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_favorite_search;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			if (errorCode == 0) {
				favorites = com.alibaba.fastjson.JSON.parseArray(jsonObject.getString("favorites"),
						Favorite.class);
			}
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Saving or removing a favorite does not touch the favorites list; calling favoriteSearch
	 * again is what refreshes it.
	 */
	@Override
	public void favoritePostInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_favorite_save;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	@Override
	public void favoritePostRemove(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_favorite_delete;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * On success replaces pushHouseMessages with the "pushHouseMessages" array parsed by fastjson.
	 */
	@Override
	public void subSettingSearch(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_subSetting_search;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			if (errorCode == 0) {
				// Overwrites the same list that requestUserHouseList fills, so the two results
				// cannot be held at once.
				pushHouseMessages = com.alibaba.fastjson.JSON.parseArray(jsonObject.getString("pushHouseMessages"),
						PushHouseMessage.class);
			}
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * On success stores the parsed "subSetting" object, which getSubSetting then returns.
	 */
	@Override
	public void subSettingSearchInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_subSetting_searchInfo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			if (errorCode == 0) {
				subSetting = com.alibaba.fastjson.JSON.parseObject(jsonObject.getString("subSetting"),
						SubSetting.class);
			}
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Saving the subscription conditions does not update subSetting locally; a later
	 * subSettingSearchInfo reads them back.
	 */
	@Override
	public void subSettingPostInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_subSetting_postInfo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Posts user feedback and records only the outcome.
	 */
	@Override
	public void feedBackPostInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_feedBack_postInfo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Reports a share event and records only the outcome.
	 */
	@Override
	public void shareCallback(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_share_callback;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}
	/**
	 * Null until requestCertifyInfo succeeds, and kept from the last success if a later call
	 * fails.
	 */
	private CertifyInfo certifyInfo;
	@Override
	public void requestCertifyInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_duliagent_info;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			final String errorMessage = jsonObject.getString("errorMessage");
			if (errorCode == 0) {
                // Parses the whole reply, including errorCode and errorMessage, into CertifyInfo
                // rather than a nested key, so the certify fields are read from the top level of
                // the response.
                this.certifyInfo = com.alibaba.fastjson.JSON.parseObject(jsonObject.toString(), CertifyInfo.class);
			}
			// Set after the parse, so a parse failure leaves code 100 rather than the server's
			// code.
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	public CertifyInfo getCertifyInfo() {
		return certifyInfo;
	}

	/**
	 * Posts the certification confirmation and records only the outcome; certifyInfo is not
	 * refreshed.
	 */
	@Override
	public void requestConfirmCertifyInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_agent_auth;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}
	/**
	 * Uploads the file at path as a part named "duliPhotoUrl" with userId as the only form field.
	 * Unlike most methods it does not store the Context, and the reply key read on success has the
	 * same name as the upload part.
	 */
	@Override
	public void requestUploadHeadPic(Context context,String path,String userId) {
		try {
			Map<String, String>requestDataMap = new HashMap<String, String>();
			requestDataMap.put("userId", userId);
			int requestUrl = R.string.user_upload_photo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.imagePost(
					requestInfo, path, "duliPhotoUrl");
			int errorCode = jsonObject.getInt("errorCode");
			// errorMessage is optional here: a reply without it records an empty message instead
			// of falling into the catch.
			String errorMessage ="";
			if (jsonObject.has("errorMessage")) {
				errorMessage =jsonObject.getString("errorMessage");
			}
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			if (errorCode == 0) {
				// Read only on success. A missing key still throws and gives code 100, after the
				// server's code was already recorded.
				duliPhoto = jsonObject.getString("duliPhotoUrl");
			}
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}
	/**
	 * Null until requestUploadHeadPic succeeds.
	 */
	private String duliPhoto;
	public String getDuliPhoto() {
		return duliPhoto;
	}

	/**
	 * Same flow as the head picture upload, but the part is named "idCardImg" while the reply key
	 * read on success is "idCardImgUrl".
	 */
	@Override
	public void requestUploadIdentityPic(Context context,String path,String userId) {
		try {
			Map<String, String>requestDataMap = new HashMap<String, String>();
			requestDataMap.put("userId", userId);
			int requestUrl = R.string.user_upload_idcard;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.imagePost(
					requestInfo, path, "idCardImg");
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = "";
			if (jsonObject.has("errorMessage")) {
				errorMessage =jsonObject.getString("errorMessage");
			}
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			if (errorCode == 0) {
				idCardImgUrl = jsonObject.getString("idCardImgUrl");
			}
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}
	/**
	 * Null until requestUploadIdentityPic succeeds.
	 */
	private String idCardImgUrl;
	public String getIdCardImgUrl() {
		return idCardImgUrl;
	}
	/**
	 * Takes the Context first and the form map second, the reverse of the map-first methods above.
	 */
	@Override
	public void requestNoticeServiceIsAppUser(Context context,Map<String, String> requestDataMap) {
		try {
			this.context = context;
			int requestUrl = R.string.notice_service_is_appuser;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Posts the push-registration change and records only the outcome.
	 */
	@Override
	public void requestUserJpushChange(Context context,Map<String, String> requestDataMap) {
		try {
			this.context = context;
			int requestUrl = R.string.user_jpush_change;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the subscription house list from a separate endpoint and parses it with Gson into
	 * the same field subSettingSearch fills.
	 */
	@Override
	public void requestUserHouseList(Context context,Map<String, String> requestDataMap) {
		try {
			this.context = context;
			int requestUrl = R.string.user_subSetting_search_208;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context, requestDataMap, baseParser);
			JSONObject jsonObject = (org.json.JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			if (errorCode == 0) {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the List<PushHouseMessage> element type
				// that erasure would otherwise lose, so Gson builds PushHouseMessage objects
				// rather than generic maps.
				pushHouseMessages = gson.fromJson(jsonObject.getString("pushHouseMessages"),new TypeToken<List<PushHouseMessage>>(){}.getType());
			}
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

}
