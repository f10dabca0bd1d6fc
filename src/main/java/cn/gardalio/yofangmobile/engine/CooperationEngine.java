/*
 * Declares the cooperation calls. search, searchInfo, save, deleteCooperation, repush, userClick,
 * update and queryListByIds return nothing. queryMy, get and getMy return their results directly.
 * getCooperationList, getErrorCode and getErrorMessage expose the list and the error state to
 * callers.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Cooperation;

import java.util.List;
import java.util.Map;

public interface CooperationEngine {
    public void search(Map<String, String> param, Context context);

    public void searchInfo(Map<String, String> param, Context context);

    public void save(Map<String, String> param, Context context);

    public void deleteCooperation(Map<String, String> param, Context context);

    public void repush(Map<String, String> param, Context context);

    public void userClick(Map<String, String> param, Context context);

    /**
     * Returns the list directly rather than leaving it for a getter.
     */
    public List<Cooperation> queryMy(Map<String, String> param, Context context);

    public Cooperation get(Map<String, String> param, Context context);

    public Cooperation getMy(Map<String, String> param, Context context);
    
    public void update(Map<String, String> param, Context context);

    public void queryListByIds(Map<String, String> param, Context context);

    public List<Cooperation> getCooperationList();

    public int getErrorCode();

    public String getErrorMessage();

}
