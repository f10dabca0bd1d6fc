/*
 * Sends member-sale, owner-house, viewing-request, commission, deal-confirmation and remark
 * requests, and keeps the parsed replies in fields that callers read through getters afterwards.
 * Each request method stores the given context and builds a RequestInfo from a string resource id,
 * the caller's map and the shared BaseParserImpl. It passes that to HttpClientUtil.post, then
 * records the reply's errorCode and errorMessage through the inherited setErrorCode and
 * setErrorMessage. On that method's own success code, which is 1 for some calls and 0 for others,
 * named keys are decoded with Gson or JSONObject into fields. Any exception leaves error code 100.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Commissioned;
import cn.gardalio.server.model.Customer;
import cn.gardalio.server.model.DealConfirm;
import cn.gardalio.server.model.LookHouseApply;
import cn.gardalio.server.model.MemberSale;
import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.server.model.Remark;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance holds the outcome of its most recent calls, and several request methods write the
 * same fields. The last call to set a field decides what its getter returns. The error code and
 * message also reflect only the latest call.
 */
public class OwnerhouseEngineImpl extends BaseResponse implements OwnerhouseEngine {

    /**
     * Every request method passes this same parser instance into its RequestInfo, so it is created
     * once per engine rather than per request.
     */
    private BaseParserImpl baseParser = new BaseParserImpl();
    /**
     * Starts as an empty list so getOwnerhouses returns a non-null list before search has
     * succeeded. A successful search replaces the whole list rather than appending to it.
     */
    private List<OwnerHouse> ownerhouses = new ArrayList<OwnerHouse>();
    /**
     * Overwritten at the start of every request method, so getContext returns the context of the
     * latest call, even if that call failed.
     */
    private Context context;
    /**
     * Written by both requestMemberSaleSearch (key "memberSales") and requestMemberSaleSearch208
     * (key "membersales"). Whichever ran last and found its key wins.
     */
    private List<MemberSale> memberSaleList;
    /**
     * Filled by searchInfo, searchInfo300 and requestMyInfo300 when their reply carries
     * "ownerHouse". Otherwise it keeps the value from an earlier call.
     */
    private OwnerHouse ownerhouse;
    /**
     * Shared by requestLookHouseList and requestAcceptcommission. After both have run, the map
     * belongs to whichever succeeded last with an "ownerHouseMap" key.
     */
    private Map<String, OwnerHouse> ownerHouseMap;
    /**
     * Set by requestMyInfo300, requestMemberSaleSearchInfo and canclePublishMemberSale, each
     * reading a differently cased key ("memberSale" or "membersale").
     */
    private MemberSale membersale;
    private Customer customer;
    /**
     * No request method writes this field; it changes only through setSavedMemberSale.
     */
    private MemberSale savedMemberSale;
    /**
     * This field and the eight strings after it are filled only by requestMyInfo300, each from the
     * reply key of the same name, and only when that key is present.
     */
    private String userId;
    private String realName;
    private String headPic;
    private String smallPic;
    private String bigPic;
    private String sourcePic;
    private String companyName;
    private String shopName;
    private String userMobile;
    /**
     * Written by searchInfo, searchInfo300 and requestMyInfo300 from a "commissioned" key, and
     * directly by setCommissioned.
     */
    private Commissioned commissioned;
    private List<Commissioned> commissioneds;
    /**
     * searchInfo300 fills this from "dealConfirm", and dealConfirmApply later overwrites it from
     * "savedDealConfirm", so the getter shows the newer of the two.
     */
    private DealConfirm dealConfirm;
    private List<LookHouseApply> lookHouseApplys;
    /**
     * Filled only by search, and only when the reply has "dealStatusMap". An earlier map survives
     * a reply that lacks the key.
     */
    private Map<String, String> dealStatusMap;
    private String dealStatusString;
    private String centerDealStatusString;
    private String firstTime;
    private String lastTime;
    private boolean isOpen;
    /**
     * Read from "isAlreadyAddHouse" by searchInfo and searchInfo300. Stays false until one of them
     * finds the key.
     */
    private boolean isAlreadyAddHouse;
    /**
     * requestMyInfo300 fills this from the reply key "isFavorite", not from a key with the field's
     * own name.
     */
    private boolean isCollection;
    /**
     * Never set by a request; only setAddress writes it.
     */
    private String address;
 
    /**
     * Only reports the outcome: the reply's errorMessage is optional and defaults to an empty
     * string, and no data is decoded from the body.
     */
    @Override
    public void save(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_save, context, requestDataMap,
                    baseParser);
            // The cast expects post to return a JSONObject; any other result throws
            // ClassCastException and ends in the catch block with code 100.
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            // getInt throws when "errorCode" is missing or not numeric, so a malformed reply is
            // reported as code 100 instead of being treated as success.
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = "";
            if (jsonObject.has("errorMessage")) {
            	errorMessage = jsonObject.getString("errorMessage");
            }
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

        } catch (Exception e) {
        	// Network and parse failures are reported the same way: code 100 plus this fixed
        	// message. Callers cannot tell them apart from the error code alone.
        	setErrorCode(100);
			setErrorMessage("\u7f51\u7edc\u9519\u8bef");
            e.printStackTrace();
        }
    }
    
    /**
     * Lists owner houses; it decodes the body only when errorCode is 1. Example: a reply with
     * errorCode 1, "ownerHouses":[...] and "isOpen":true replaces the list, sets isOpen to true
     * and leaves dealStatusMap unchanged. If "isOpen" were missing, getBoolean would throw after
     * the list was already replaced, and the recorded code would change from 1 to 100.
     */
    @Override
    public void search(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.ownerhouse_list, context, requestDataMap,
                    baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            // Unlike save, errorMessage is required here: getString throws when it is absent. That
            // turns even a successful reply into code 100 before any data is read.
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            
            if (errorCode == 1) {// 请求成功
            	// A TypeToken is needed because a plain List class literal loses the element type,
            	// and Gson would then not build OwnerHouse objects.
            	ownerhouses = new Gson().fromJson(jsonObject.getString("ownerHouses"),
						new TypeToken<List<OwnerHouse>>() {}.getType());
                isOpen = jsonObject.getBoolean("isOpen");
                if(jsonObject.has("dealStatusMap")){
                	// Decoded against the raw Map class, then assigned to a String-keyed map
                	// without further checking.
                	dealStatusMap = new Gson().fromJson(jsonObject.getString("dealStatusMap"),
    						Map.class);
                }
            }
        } catch (Exception e) {
        	// Every method that reads errorMessage strictly uses this second fixed message in its
        	// catch block.
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
    }
    
    /**
     * Fetches one owner house's detail, but treats errorCode 0 as success, unlike search. A reply
     * with errorCode 1 is recorded as-is, and no field is updated.
     */
    @Override
    public void searchInfo(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.proprietor_ownerhousedetail, context, requestDataMap,
                    baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            
            // Each key is optional inside the success branch. An absent key leaves the field from
            // any earlier call in place rather than clearing it.
            if (errorCode == 0) {// 请求成功
            	if(jsonObject.has("ownerHouse")){
            		ownerhouse = new Gson().fromJson(jsonObject.getString("ownerHouse"),
                			OwnerHouse.class);
            	}
            	if(jsonObject.has("commissioned")){
            		commissioned = new Gson().fromJson(jsonObject.getString("commissioned"),
                			Commissioned.class);
            	}
            	if(jsonObject.has("isAlreadyAddHouse")){
            		isAlreadyAddHouse = jsonObject.getBoolean("isAlreadyAddHouse");
            	}
            }
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
    }
    
    /**
     * Returns a richer house detail than searchInfo and succeeds on errorCode 1. It can fill up to
     * six fields, among them the deal confirmation and two deal-status strings.
     */
    @Override
    public void searchInfo300(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.ownerhouse_searchInfo300, context, requestDataMap,
                    baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            
            if (errorCode == 1) {// 请求成功
            	if(jsonObject.has("ownerHouse")){
            		ownerhouse = new Gson().fromJson(jsonObject.getString("ownerHouse"),
                			OwnerHouse.class);
            	}
            	if(jsonObject.has("commissioned")){
            		commissioned = new Gson().fromJson(jsonObject.getString("commissioned"),
                			Commissioned.class);
            	}
            	if(jsonObject.has("dealConfirm")){
            		dealConfirm = new Gson().fromJson(jsonObject.getString("dealConfirm"),
                			DealConfirm.class);
            	}
            	if(jsonObject.has("isAlreadyAddHouse")){
            		isAlreadyAddHouse = jsonObject.getBoolean("isAlreadyAddHouse");
            	}
            	if(jsonObject.has("dealStatusString")){
            		dealStatusString = jsonObject.getString("dealStatusString");
            	}
            	if(jsonObject.has("centerDealStatusString")){
            		centerDealStatusString = jsonObject.getString("centerDealStatusString");
            	}
            }
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
    }
    
    /**
     * Submits a deal confirmation. On errorCode 1 it replaces dealConfirm with the server's
     * "savedDealConfirm", so getDealConfirm then returns the stored record instead of any loaded
     * by searchInfo300.
     */
    @Override
    public void dealConfirmApply(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.dealConfirm_dealConfirm301, context, requestDataMap,
                    baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            
            if (errorCode == 1) {// 请求成功
            	if(jsonObject.has("savedDealConfirm")){
            		dealConfirm = new Gson().fromJson(jsonObject.getString("savedDealConfirm"),
                			DealConfirm.class);
            	}
            }
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the context passed to the most recent request method, or null if none has run.
     */
    public Context getContext() {
        return context;
    }
    
	public BaseParserImpl getBaseParser() {
		return baseParser;
	}
	
	/**
	 * Returns the field itself rather than a copy, so changes made by the caller affect what later
	 * callers of this getter see.
	 */
	public List<OwnerHouse> getOwnerhouses() {
		return ownerhouses;
	}

	public OwnerHouse getOwnerhouse() {
		return ownerhouse;
	}
	
	public Commissioned getCommissioned() {
		return commissioned;
	}

	public void setCommissioned(Commissioned commissioned) {
		this.commissioned = commissioned;
	}

	/**
	 * Sends a viewing request and records only the status; errorMessage must be present or the
	 * call reports code 100.
	 */
	@Override
	public void requestApply(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.lookhouseapply_apply, context, requestDataMap,
                    baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
	}

	/**
	 * Status-only call, like requestApply; nothing from the reply body is kept beyond the code and
	 * message.
	 */
	@Override
	public void requestCopyOwnerHouse(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_copyOwnerHouse, context, requestDataMap, baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
		
	}

	/**
	 * Status-only call; to learn whether a house is already added, callers read isAlreadyAddHouse,
	 * which searchInfo or searchInfo300 fill.
	 */
	@Override
	public void requestAddOwnerHouse(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_addOwnerHouse, context, requestDataMap, baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
	}

	/**
	 * Reflects the last searchInfo or searchInfo300 reply that contained the key; false before
	 * either has.
	 */
	public boolean isAlreadyAddHouse() {
		return isAlreadyAddHouse;
	}

	/**
	 * On errorCode 1, it fills the viewing-request list and the house map that pairs with it.
	 * Either key may be absent, and then its field keeps its previous value.
	 */
	@Override
	public void requestLookHouseList(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.lookhouseapply_list, context, requestDataMap, baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            
            if (errorCode == 1) {// 请求成功
                if (jsonObject.has("lookHouseApplys")){
                	lookHouseApplys = new Gson().fromJson(jsonObject.getString("lookHouseApplys"),
    						new TypeToken<List<LookHouseApply>>() {}.getType());
                }
                if (jsonObject.has("ownerHouseMap")){
                	ownerHouseMap = new Gson().fromJson(jsonObject.getString("ownerHouseMap"),
    						new TypeToken<Map<String, OwnerHouse>>() {}.getType());
                }
            }
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
		
	}

	public List<LookHouseApply> getLookHouseApplys() {
		return lookHouseApplys;
	}

	public Map<String, OwnerHouse> getOwnerHouseMap() {
		return ownerHouseMap;
	}

	/**
	 * Searches member sales on errorCode 1 using the key "memberSales". It shares memberSaleList
	 * with requestMemberSaleSearch208.
	 */
	@Override
	public void requestMemberSaleSearch(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_search, context, requestDataMap, baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            
            if (errorCode == 1) {// 请求成功
                if (jsonObject.has("memberSales")){
                	memberSaleList = new Gson().fromJson(jsonObject.getString("memberSales"),
    						new TypeToken<List<MemberSale>>() {}.getType());
                }
            }
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
		
	}
	
	/**
	 * Counterpart of requestMemberSaleSearch that succeeds on errorCode 0 and reads the
	 * all-lowercase key "membersales".
	 */
	@Override
	public void requestMemberSaleSearch208(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_search208, context, requestDataMap,
                    baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            
            if (errorCode == 0) {// 请求成功
            	if(jsonObject.has("membersales")){
            		memberSaleList = new Gson().fromJson(jsonObject.getString("membersales"),
    						new TypeToken<List<MemberSale>>() {}.getType());
            	}
            }
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
		
	}

	/**
	 * Despite the method name, it uses the commissioned_list resource. On errorCode 1 it fills
	 * commissioneds and overwrites the ownerHouseMap shared with requestLookHouseList.
	 */
	@Override
	public void requestAcceptcommission(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.commissioned_list, context, requestDataMap, baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            
            if (errorCode == 1) {// 请求成功
            	if (jsonObject.has("commissioneds")){
                	commissioneds = new Gson().fromJson(jsonObject.getString("commissioneds"),
    						new TypeToken<List<Commissioned>>() {}.getType());
                }
                if (jsonObject.has("ownerHouseMap")){
                	ownerHouseMap = new Gson().fromJson(jsonObject.getString("ownerHouseMap"),
    						new TypeToken<Map<String, OwnerHouse>>() {}.getType());
                }
            }
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
		
	}
	
	public List<MemberSale> getMemberSaleList() {
		return memberSaleList;
	}

	/**
	 * Loads a member sale together with its publisher's profile. On errorCode 1 it copies every
	 * present key into its field, so a key missing from this reply keeps the value from an earlier
	 * call.
	 */
	@Override
	public void requestMyInfo300(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_searchInfo300, context, requestDataMap,
                    baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            
            if (errorCode == 1) {// 请求成功
            	if(jsonObject.has("memberSale")){
            		membersale = new Gson().fromJson(jsonObject.getString("memberSale"),
                			MemberSale.class);
            	}
            	if(jsonObject.has("commissioned")){
            		commissioned = new Gson().fromJson(jsonObject.getString("commissioned"),
                			Commissioned.class);
            	}
            	// These keys are read with getString, so a JSON number or boolean here is turned
            	// into its text form instead of failing.
            	if(jsonObject.has("userId")){
    				userId = jsonObject.getString("userId");
    			}
    			if(jsonObject.has("realName")){
    				realName = jsonObject.getString("realName");
    			}
    			if(jsonObject.has("headPic")){
    				headPic = jsonObject.getString("headPic");
    			}
    			if(jsonObject.has("smallPic")){
    				smallPic = jsonObject.getString("smallPic");
    			}
    			if(jsonObject.has("bigPic")){
    				bigPic = jsonObject.getString("bigPic");
    			}
    			if(jsonObject.has("sourcePic")){
    				sourcePic = jsonObject.getString("sourcePic");
    			}
    			if(jsonObject.has("companyName")){
    				companyName = jsonObject.getString("companyName");
    			}
    			if(jsonObject.has("shopName")){
    				shopName = jsonObject.getString("shopName");
    			}
    			if(jsonObject.has("userMobile")){
    				userMobile = jsonObject.getString("userMobile");
    			}
    			// An absent "isFavorite" leaves isCollection at its previous value; a non-boolean
    			// value throws and turns the result into code 100.
    			if(jsonObject.has("isFavorite")){
    				isCollection = jsonObject.getBoolean("isFavorite");
    			}
    			if(jsonObject.has("ownerHouse")){
    				ownerhouse = new Gson().fromJson(jsonObject.getString("ownerHouse"),
                			OwnerHouse.class);
    			}
            }
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
	}

	/**
	 * Succeeds on errorCode 0 and fills membersale and customer from the lowercase keys
	 * "membersale" and "customer".
	 */
	@Override
	public void requestMemberSaleSearchInfo(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_searchinfo, context, requestDataMap,
                    baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            
            if (errorCode == 0) {// 请求成功
            	if(jsonObject.has("membersale")){
            		membersale = new Gson().fromJson(jsonObject.getString("membersale"),
                			MemberSale.class);
            	}
            	if(jsonObject.has("customer")){
            		customer = new Gson().fromJson(jsonObject.getString("customer"),
                			Customer.class);
            	}
            }
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
		
	}

	/**
	 * Same outcome-only pattern as save: optional errorMessage, first fixed message on failure,
	 * and nothing else stored.
	 */
	@Override
	public void update(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_update, context, requestDataMap, baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = "";
            if (jsonObject.has("errorMessage")) {
            	errorMessage = jsonObject.getString("errorMessage");
            }
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u7f51\u7edc\u9519\u8bef");
            e.printStackTrace();
        }
		
	}

	/**
	 * Outcome-only call; errorMessage defaults to an empty string when the reply omits it.
	 */
	@Override
	public void onSale(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_onsale, context, requestDataMap, baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = "";
            if (jsonObject.has("errorMessage")) {
            	errorMessage = jsonObject.getString("errorMessage");
            }
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u7f51\u7edc\u9519\u8bef");
            e.printStackTrace();
        }
		
	}

	/**
	 * Outcome-only call mirroring onSale with the offsale resource.
	 */
	@Override
	public void offSale(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_offsale, context, requestDataMap, baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = "";
            if (jsonObject.has("errorMessage")) {
            	errorMessage = jsonObject.getString("errorMessage");
            }
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u7f51\u7edc\u9519\u8bef");
            e.printStackTrace();
        }
		
	}

	/**
	 * Outcome-only call. It clears no cached field, so getters still return data for a sale this
	 * call may have removed.
	 */
	@Override
	public void delete(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_delete, context, requestDataMap, baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = "";
            if (jsonObject.has("errorMessage")) {
            	errorMessage = jsonObject.getString("errorMessage");
            }
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u7f51\u7edc\u9519\u8bef");
            e.printStackTrace();
        }
		
	}

	/**
	 * Returns whichever of requestMyInfo300, requestMemberSaleSearchInfo or
	 * canclePublishMemberSale last decoded a member sale.
	 */
	public MemberSale getMemberSale() {
		return membersale;
	}
	
	public Customer getCustomer() {
		return customer;
	}

	public List<Commissioned> getCommissioneds() {
		return commissioneds;
	}
	
	public String getUserId() {
		return userId;
	}

	public String getRealName() {
		return realName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public String getBigPic() {
		return bigPic;
	}

	public String getSourcePic() {
		return sourcePic;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getShopName() {
		return shopName;
	}

	public String getUserMobile() {
		return userMobile;
	}
	/**
	 * Holds only what setSavedMemberSale put there; no request fills it.
	 */
	public MemberSale getSavedMemberSale() {
		return savedMemberSale;
	}

	public void setSavedMemberSale(MemberSale membersale) {
		this.savedMemberSale = membersale;
	}

	/**
	 * Outcome-only call using the modify resource; errorMessage is optional.
	 */
	@Override
	public void modify(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_modify, context, requestDataMap, baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = "";
            if (jsonObject.has("errorMessage")) {
            	errorMessage = jsonObject.getString("errorMessage");
            }
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u7f51\u7edc\u9519\u8bef");
            e.printStackTrace();
        }
		
	}

	/**
	 * Outcome-only call using the addcooperation resource.
	 */
	@Override
	public void requestPublishMemberSale(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_addcooperation, context, requestDataMap,
                    baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = "";
            if (jsonObject.has("errorMessage")) {
            	errorMessage = jsonObject.getString("errorMessage");
            }
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u7f51\u7edc\u9519\u8bef");
            e.printStackTrace();
        }
	}

	/**
	 * The member sale is decoded before the status is recorded. If decoding throws, the catch
	 * block sets code 100, and the server's code is never stored for this call.
	 */
	@Override
	public void canclePublishMemberSale(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.membersale_canclecooperation, context, requestDataMap,
                    baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = "";
            if (jsonObject.has("errorMessage")) {
            	errorMessage = jsonObject.getString("errorMessage");
            }
            // Requires both errorCode 1 and a "memberSale" key; otherwise membersale keeps its
            // earlier value.
            if(errorCode == 1 && jsonObject.has("memberSale")){
            	membersale = new Gson().fromJson(jsonObject.getString("memberSale"),
            			MemberSale.class);
            }
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u7f51\u7edc\u9519\u8bef");
            e.printStackTrace();
        }
	}

	/**
	 * Outcome-only call saving a remark; it does not refresh remarkList, so requestRemarkList must
	 * run again to see the new entry.
	 */
	@Override
	public void requestSaveRemark(Map<String, String> requestDataMap, Context context) {
		 try {
	            this.context = context;
	            RequestInfo requestInfo = new RequestInfo(R.string.membersale_saveremark, context, requestDataMap, baseParser);
	            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
	            int errorCode = jsonObject.getInt("errorCode");
	            String errorMessage = "";
	            if (jsonObject.has("errorMessage")) {
	            	errorMessage = jsonObject.getString("errorMessage");
	            }
	            setErrorCode(errorCode);
	            setErrorMessage(errorMessage);

	        } catch (Exception e) {
	        	setErrorCode(100);
				setErrorMessage("\u7f51\u7edc\u9519\u8bef");
	            e.printStackTrace();
	        }
	}

	/**
	 * Fills remarkList only on errorCode 1 with a "remarks" key. As in canclePublishMemberSale, a
	 * decoding failure replaces the server's code with 100.
	 */
	@Override
	public void requestRemarkList(Map<String, String> requestDataMap, Context context) {
		 try {
	            this.context = context;
	            RequestInfo requestInfo = new RequestInfo(R.string.membersale_remarklist, context, requestDataMap,
	                    baseParser);
	            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
	            int errorCode = jsonObject.getInt("errorCode");
	            String errorMessage = "";
	            if (jsonObject.has("errorMessage")) {
	            	errorMessage = jsonObject.getString("errorMessage");
	            }
	            if(errorCode == 1 && jsonObject.has("remarks")){
	            	remarkList = new Gson().fromJson(jsonObject.getString("remarks"), new TypeToken<List<Remark>>() {}.getType());
	            }
	            setErrorCode(errorCode);
	            setErrorMessage(errorMessage);
	            
	        } catch (Exception e) {
	        	setErrorCode(100);
				setErrorMessage("\u7f51\u7edc\u9519\u8bef");
	            e.printStackTrace();
	        }
	}
	
	/**
	 * Null until requestRemarkList has succeeded with a "remarks" key.
	 */
	public List<Remark> getRemarkList() {
		return remarkList;
	}
	/**
	 * Declared after its getter; field order in the class body has no effect on behaviour.
	 */
	private List<Remark> remarkList;

	/**
	 * Status-only delete call; errorMessage is required. It leaves lookHouseApplys unchanged, so
	 * the list must be re-requested after deleting.
	 */
	@Override
	public void requestDeleteMoreInfo(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.lookhouse_delete_more, context, requestDataMap,
                    baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
	}
	/**
	 * Same as requestDeleteMoreInfo but with the delete-all resource; cached viewing data is not
	 * cleared here either.
	 */
	@Override
	public void requestDeleteAllInfo(Map<String, String> requestDataMap, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.lookhouse_delete_all, context, requestDataMap,
                    baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
        } catch (Exception e) {
        	setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
            e.printStackTrace();
        }
		
	}

	/**
	 * Returns the last deal confirmation from searchInfo300, dealConfirmApply or setDealConfirm.
	 */
	public DealConfirm getDealConfirm() {
		return dealConfirm;
	}

	public void setDealConfirm(DealConfirm dealConfirm) {
		this.dealConfirm = dealConfirm;
	}

	/**
	 * Filled only by searchInfo300 when its reply has "dealStatusString", or by the setter.
	 */
	public String getDealStatusString() {
		return dealStatusString;
	}

	public void setDealStatusString(String dealStatusString) {
		this.dealStatusString = dealStatusString;
	}

	public String getCenterDealStatusString() {
		return centerDealStatusString;
	}

	public void setCenterDealStatusString(String centerDealStatusString) {
		this.centerDealStatusString = centerDealStatusString;
	}
	
	/**
	 * Set by every successful search, since that method reads "isOpen" without first checking that
	 * the key exists.
	 */
	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * Mirrors the reply key "isFavorite" from requestMyInfo300 unless the setter has changed it
	 * since.
	 */
	public boolean isCollection() {
		return isCollection;
	}

	public void setCollection(boolean isCollection) {
		this.isCollection = isCollection;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Null until a search reply has carried "dealStatusMap", or until the setter has supplied a
	 * map.
	 */
	public Map<String, String> getDealStatusMap() {
		return dealStatusMap;
	}

	public void setDealStatusMap(Map<String, String> dealStatusMap) {
		this.dealStatusMap = dealStatusMap;
	}

}
