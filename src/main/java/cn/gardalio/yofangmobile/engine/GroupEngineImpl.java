/*
 * Sends client-group requests to the server and keeps the parsed reply for the caller to read
 * afterwards. Each operation builds a RequestInfo from a string resource id, the caller's
 * parameter map and the shared parser, and posts it synchronously through HttpClientUtil.post. It
 * then records errorCode and errorMessage through the inherited setters and, only when errorCode
 * is 0, stores the parsed group, group list or flag in a field. Callers must invoke an operation
 * first and then read getErrorCode and the matching getter. These fields are overwritten per call
 * and never cleared, so after a failed call a getter still returns the value from the last
 * success, and any exception is reported as code 100 with a fixed message.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.ClientGroup;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客户分组Engine接口实现
 */
public class GroupEngineImpl extends BaseResponse implements GroupEngine{
    /**
     * Holds the context of the most recent call; every operation overwrites it, and nothing in
     * this class reads it.
     */
    private Context context;
    /**
     * One parser instance is reused for every request this engine builds.
     */
    private BaseParserImpl baseParser = new BaseParserImpl();
    /**
     * 创建分组新的值
     */
    private ClientGroup clientGroup;
    /**
     * Only deleteGroup sets this, and only on success; it becomes false when the reply omits
     * operationResult and keeps its old value when a later delete fails.
     */
    private boolean operationResult; // true 为成功 false为失败
    /**
     * 根据用户id获取所有分组的总和
     */
    private List<ClientGroup> clientGroups; //分组集合

    //创建分组
    @Override
    public void createGroup(Map<String, String> map, Context context) {
        try {
            this.context = context;
            // The string resource id selects which request is sent, and the caller's map supplies
            // its parameters.
            RequestInfo requestInfo = new RequestInfo(R.string.group_create,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.post(requestInfo);

            // getInt throws JSONException when errorCode is missing, which lands in the catch as
            // code 100; errorMessage is optional and falls back to an empty string.
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.has("errorMessage")?jsonObject.getString("errorMessage") : "";
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            // Only a zero code counts as success: a reply {"errorCode":3} records code 3 and
            // leaves clientGroup as it was.
            if(errorCode == 0){
                // fastjson maps the "clientGroup" member into ClientGroup; if that key is absent,
                // getString throws and the catch replaces the recorded 0 with 100.
                clientGroup = JSON.parseObject(jsonObject.getString("clientGroup"), ClientGroup.class);
            }

        }catch (Exception e){
            // 100 is the catch-all code and overwrites whatever code was set above, so a reply
            // with code 0 but an unparseable group ends as 100.
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    /**
     * Returns the group from the last successful create, get, add, batch-add, member-delete or
     * change-notice call, or null if none has succeeded yet.
     */
    public ClientGroup getClientGroup() {
        return clientGroup;
    }

    //删除分组
    @Override
    public void deleteGroup(Map<String, String> map, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.group_delete,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.post(requestInfo);

            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.has("errorMessage")?jsonObject.getString("errorMessage") : "";
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            if(errorCode == 0){
                // A success reply without operationResult is read as false, not as an error.
                operationResult = jsonObject.has("operationResult")?jsonObject.getBoolean("operationResult") : false;
            }

        }catch (Exception e){
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    /**
     * Read after deleteGroup returns; it is only meaningful when getErrorCode is 0.
     */
    public boolean getOperationResult() {
        return operationResult;
    }

    //根据groupid获取分组
    @Override
    public void getGroupByGroupId(Map<String, String> map, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.group_get_by_groupid,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.post(requestInfo);

            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.has("errorMessage")?jsonObject.getString("errorMessage") : "";
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            if(errorCode == 0){
                // This reply carries the group under "group", unlike createGroup, which reads
                // "clientGroup".
                clientGroup = JSON.parseObject(jsonObject.getString("group"), ClientGroup.class);
            }

        }catch (Exception e){
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }
    //从分组中批量删除成员
    @Override
    public void deleteGroupMembers(Map<String, String> map, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.group_delete_members,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.post(requestInfo);

            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.has("errorMessage")?jsonObject.getString("errorMessage") : "";
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            // Here the group is optional: a success reply without "group" keeps the earlier
            // clientGroup instead of failing with 100.
            if(errorCode == 0 && jsonObject.has("group")){
                // The group is parsed with Gson rather than fastjson, and the result lands in the
                // same shared clientGroup field.
                clientGroup = new Gson().fromJson(jsonObject.getString("group"), ClientGroup.class);
            }

        }catch (Exception e){
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }
    //添加一个客户
    @Override
    public void addGroupMembers(Map<String, String> map, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.group_add_members,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.post(requestInfo);

            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.has("errorMessage")?jsonObject.getString("errorMessage") : "";
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            if(errorCode == 0){
                clientGroup = JSON.parseObject(jsonObject.getString("group"), ClientGroup.class);
            }

        }catch (Exception e){
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }
    //批量添加客户到指定分组
    @Override
    public void batchAddGroupMembers(Map<String, String> map, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.group_batch_add_members,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.post(requestInfo);

            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.has("errorMessage")?jsonObject.getString("errorMessage") : "";
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            if(errorCode == 0){
                clientGroup = JSON.parseObject(jsonObject.getString("group"), ClientGroup.class);
            }

        }catch (Exception e){
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    //根据userid获取所有分组
    @Override
    public void getGroupsByUserId(Map<String, String> map, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.group_getgroups_by_userid,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.post(requestInfo);

            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.has("errorMessage")?jsonObject.getString("errorMessage") : "";
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            if(errorCode == 0){
                // parseArray builds a new list that replaces clientGroups wholesale; the list is
                // not merged with the earlier one.
                clientGroups = JSON.parseArray(jsonObject.getString("groups"), ClientGroup.class);
            }

        }catch (Exception e){
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }
    /**
     * Stays null until a getGroupsByUserId call succeeds.
     */
    public List<ClientGroup> getClientGroups() {
        return clientGroups;
    }

    //发送消息通知分组有更新
    @Override
    public void noticeGroupChanged(Map<String, String> map,Context context){
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.group_notice_changed,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.post(requestInfo);

            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.has("errorMessage")?jsonObject.getString("errorMessage") : "";
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            if(errorCode == 0){
                // Also overwrites clientGroup, so getClientGroup after this call returns the group
                // from this reply, not one from an earlier create.
                clientGroup = JSON.parseObject(jsonObject.getString("group"), ClientGroup.class);
            }

        }catch (Exception e){
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }
}
