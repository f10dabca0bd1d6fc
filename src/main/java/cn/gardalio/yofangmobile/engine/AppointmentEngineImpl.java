/*
 * Implements appointment calls for projects, reported customers, deal remarks and deal messages.
 * Each call builds a RequestInfo, sends it with HttpClientUtil.post, then unpacks the reply with
 * fastjson into fields that getters read back. Only requestCloudProjectList builds its RequestInfo
 * without a host argument and reads errorCode with getInt; the others pass the host_name_cloud
 * string and read an optional code that defaults to -1. Success means code 0 for the project list,
 * search, search info and remark posting, but 1 for the message query. Any exception inside a
 * request becomes code 100 with a fixed message, and fields left unparsed keep earlier results.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.DealMessage;
import cn.gardalio.server.model.Project;
import cn.gardalio.server.model.cloud.CloudProject;
import cn.gardalio.server.model.cloud.CloudUser;
import cn.gardalio.server.model.cloud.Customer;
import cn.gardalio.server.model.cloud.DealRemark;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppointmentEngineImpl extends BaseResponse implements AppointmentEngine {

	/**
	 * Null until requestCloudProjectList succeeds.
	 */
	private List<Project> projects;
	private List<Customer> customers;
	/**
	 * Shared by search-info and post-remark; whichever succeeded last sets it.
	 */
	private Customer customer;
	private List<DealRemark> dealRemarks;
	private List<DealMessage> dealMessages;
	private CloudProject cloudProject;
	/**
	 * Replaced only when a search-info response carries cloudUser, so it can still hold the user
	 * from an earlier customer.
	 */
	private CloudUser cloudUser;
	private Context context;
	private BaseParserImpl baseParser = new BaseParserImpl();

	/**
	 * Starts the three list fields empty so their getters return an empty list, not null, before
	 * any successful call; projects, customer, cloudProject and cloudUser start null.
	 */
	public AppointmentEngineImpl() {
		customers = new ArrayList<Customer>();
		dealRemarks = new ArrayList<DealRemark>();
		dealMessages = new ArrayList<DealMessage>();
	}

	/** 预约楼盘列表 */
	@Override
	public void requestCloudProjectList(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.appointment_project_list;

			RequestInfo requestInfo = new RequestInfo(requestUrl,
					context, requestDataMap, this.baseParser);

			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);			
			// getInt on errorCode throws when the key is missing, which sends this call to the
			// code-100 branch rather than defaulting as the cloud calls do.
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = "";
			// This endpoint's text is read from message, not errorMessage.
			if (jsonObject.has("message")) {
				errorMessage = jsonObject.getString("message");
			}

			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);

			// 解析JSON楼盘列表
			if (errorCode == 0) {
				// getString throws if appointmentProjects is absent, so a code-0 response without
				// it ends as code 100.
				projects = JSON.parseArray(jsonObject.getString("appointmentProjects"), Project.class);
			}

		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
			e.printStackTrace();
		}
	}

	/** 预约车友用户 房源 */
	@Override
	public void requestCloudAppointmentCustomer(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.customer_agent_reportInfo;

			// Passes the host_name_cloud string resource as the host; the project list call passes
			// none.
			RequestInfo requestInfo = new RequestInfo(context.getResources().getString(R.string.host_name_cloud),
					requestUrl, context, requestDataMap, this.baseParser);

			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			// -1 marks a response without a code; it matches neither success value, so nothing is
			// parsed.
			int errorCode = -1;
			if (jsonObject.has("code")) {
				errorCode = jsonObject.getInt("code");
			}

			String errorMessage = "";
			if (jsonObject.has("message")) {
				errorMessage = jsonObject.getString("message");
			}

			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			e.printStackTrace();
			setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
		}
	}

	/** 预约搜索的 搜索 房源 车友 查询车友报备的所有楼盘 300 组 */
	@Override
	public void requestCloudCustomerSearch(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.customer_agent_search300;

			RequestInfo requestInfo = new RequestInfo(context.getResources().getString(R.string.host_name_cloud),
					requestUrl, context, requestDataMap, this.baseParser);

			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = -1;
			if (jsonObject.has("code")) {
				errorCode = jsonObject.getInt("code");
			}

			String errorMessage = "";
			// Example: code 0 with a customers array replaces customers and leaves the message
			// empty; code 3 with message x keeps the old list and stores 3 and x.
			if (errorCode == 0) {
				customers = JSON.parseArray(jsonObject.getString("customers"), Customer.class);
			} else if (jsonObject.has("message")) {
				errorMessage = jsonObject.getString("message");
			}

			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			e.printStackTrace();
			setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
		}
	}

	/** 报备车友房源 房源 信息 详细 */
	@Override
	public void requestCloudCustomerSearchInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.customer_agent_searchInfo;

			RequestInfo requestInfo = new RequestInfo(context.getResources().getString(R.string.host_name_cloud),
					requestUrl, context, requestDataMap, this.baseParser);

			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = -1;
			if (jsonObject.has("code")) {
				errorCode = jsonObject.getInt("code");
			}
			String errorMessage = "";
			if (errorCode == 0) {
				// customer, dealRemarks and cloudProject are required on success. If one is
				// missing, getString throws, fields assigned earlier in this block keep their new
				// values, and the status becomes 100.
				customer = JSON.parseObject(jsonObject.getString("customer"), Customer.class);
				if (jsonObject.has("cloudUser")) {
					cloudUser = JSON.parseObject(jsonObject.getString("cloudUser"), CloudUser.class);
				}
				dealRemarks = JSON.parseArray(jsonObject.getString("dealRemarks"), DealRemark.class);
				cloudProject = JSON.parseObject(jsonObject.getString("cloudProject"), CloudProject.class);
			} 
			
			// Unlike the search call, the message is read whatever the code, so a success can
			// carry text too.
			if (jsonObject.has("message")) {
				errorMessage = jsonObject.getString("message");
			}

			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);

		} catch (Exception e) {
			e.printStackTrace();
			setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
		}
	}

	/** 预约提交备注 */
	@Override
	public void requestCloudCustomerPostRemark(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.customer_agent_postRemark;

			RequestInfo requestInfo = new RequestInfo(context.getResources().getString(R.string.host_name_cloud),
					requestUrl, context, requestDataMap, this.baseParser);

			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = -1;
			if (jsonObject.has("code")) {
				errorCode = jsonObject.getInt("code");
			}

			String errorMessage = "";
			if (jsonObject.has("message")) {
				errorMessage = jsonObject.getString("message");
			}
			// Refreshes the same customer and dealRemarks fields that
			// requestCloudCustomerSearchInfo fills, so the getters return the state after the
			// post.
			if (errorCode == 0) {
				customer = JSON.parseObject(jsonObject.getString("customer"), Customer.class);
				dealRemarks = JSON.parseArray(jsonObject.getString("dealRemarks"), DealRemark.class);
			}

			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			e.printStackTrace();
			setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
		}
	}

	/**
	 * Returns the context passed to the most recent request, or null before any.
	 */
	public Context getContext() {
		return context;
	}

	public List<Project> getProjects() {
		return projects;
	}

	public List<Customer> getCustomers() {
		return customers;
	}

	public Customer getCustomer() {
		return customer;
	}

	public List<DealRemark> getDealRemarks() {
		return dealRemarks;
	}

	public List<DealMessage> getDealMessages() {
		return dealMessages;
	}

	public CloudProject getCloudProject() {
		return cloudProject;
	}

	public CloudUser getCloudUser() {
		return cloudUser;
	}

	@Override
	public void requestCloudMessageQuery(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.message_cloud_query;

			RequestInfo requestInfo = new RequestInfo(context.getResources().getString(R.string.host_name_cloud),
					requestUrl, context, requestDataMap, this.baseParser);

			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = -1;
			if (jsonObject.has("code")) {
				errorCode = jsonObject.getInt("code");
			}

			String errorMessage = "";
			if (jsonObject.has("message")) {
				errorMessage = jsonObject.getString("message");
			}
			// This endpoint alone treats code 1 as success; a code-0 reply leaves dealMessages
			// unchanged.
			if (errorCode == 1) { 
				dealMessages = JSON.parseArray(jsonObject.getString("dealMessageList"), DealMessage.class);
			}

			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			e.printStackTrace();
			setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
		}
	}

	@Override
	public void requestCloudMessageUpdate(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.message_cloud_update;

			RequestInfo requestInfo = new RequestInfo(context.getResources().getString(R.string.host_name_cloud),
					requestUrl, context, requestDataMap, this.baseParser);

			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = -1;
			if (jsonObject.has("code")) {
				errorCode = jsonObject.getInt("code");
			}

			// Update only reports status; dealMessages is not refreshed here, so getDealMessages
			// still returns the last query's list.
			String errorMessage = "";
			if (jsonObject.has("message")) {
				errorMessage = jsonObject.getString("message");
			}

			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			e.printStackTrace();
			setErrorCode(100);
			setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
		}
	}

}
