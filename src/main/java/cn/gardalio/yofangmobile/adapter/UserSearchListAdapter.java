/*
 * Lists users found by a search, showing each user's name, a joined area string and a head
 * picture, with a button that opens the add-friend screen for that user. Head pictures come from
 * the image loader obtained through getInstance, which the constructor points at the caller's
 * Handler and a headpic subfolder of the picture cache. Rows are recycled through a holder kept in
 * the view's tag. cancelTask forwards to the loader.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.AddFriendActivity;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserSearchListAdapter extends BaseAdapter {

    private Context context;
    private List<User> userList;

    /**
     * Id of the signed-in user, compared with each row's user id when its add button is pressed.
     */
    private String userId;

    private Bitmap defaultHeadPic;
    private AsyncImageLruCacheLoader loader;

    public UserSearchListAdapter(Context context, List<User> userList, Handler handler, String userId) {
        this.context = context;
        this.userList = userList;
        this.userId = userId;

        // Head pictures get their own subdirectory under the app's picture cache path.
        String cacheHeadPicPath = CommonUtils.getCachePicPath(context) + "/headpic";
        loader = AsyncImageLruCacheLoader.getInstance();
        loader.setHandlerAndCachePath(handler, cacheHeadPicPath);

        defaultHeadPic = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_avatar, ImageUtils.RGB_565, true, 0);
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.yf_usersearchlist_item, null);
        }

        // The holder is found through the view's tag, so both a freshly inflated view and any
        // reused view without a tag get one built here, and the four lookups run once per row
        // view.
        UserHolder holder = (UserHolder) view.getTag();
        if (holder == null) {
            holder = new UserHolder();

            holder.name = (TextView) view.findViewById(R.id.yf_searchuser_name_tv);
            holder.area = (TextView) view.findViewById(R.id.yf_searchuser_area_tv);
            holder.headPic = (ImageView) view.findViewById(R.id.yf_searchuser_headpic_iv);
            holder.addUser = (Button) view.findViewById(R.id.yf_searchuser_add_btn);

            view.setTag(holder);
        }

        final User user = (User) getItem(position);
        holder.name.setText(user.getRealName());

        // City, district and hot area are joined with "-", skipping empty parts after the city;
        // for example city "Shanghai", district "Pudong" and an empty hot area give
        // "Shanghai-Pudong".
        String areaStr = "";
        if (StringUtils.isNotEmpty(user.getCity())) {
            areaStr += user.getCity();
        }
        if (StringUtils.isNotEmpty(user.getDistrict())) {
            areaStr += "-" + user.getDistrict();
        }

        if (StringUtils.isNotEmpty(user.getHotArea())) {
            areaStr += "-" + user.getHotArea();
        }

        holder.area.setText(areaStr);

        // loadBitmap receives only the view and a fallback bitmap, so the picture path reaches it
        // through the view's tag set just before the call.
        holder.headPic.setTag(user.getMediumPath());
        loader.loadBitmap(holder.headPic, defaultHeadPic);

        // The listener is replaced on every bind, so a recycled button always acts on the user of
        // the row it currently shows, captured as the final local user.
        holder.addUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // StringUtils.equals is null-safe, so when both ids are null this counts as the
                // user's own entry and the toast is shown instead of opening the screen.
                if (StringUtils.equals(userId, user.getId())) {
                    PromptManager.showToast(context, "请不要添加自己为好友");
                } else {
                    Intent intent = new Intent(context, AddFriendActivity.class);
                    intent.putExtra("userId", user.getId());
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    public void cancelTask() {
        loader.cancelTask();
    }

    private class UserHolder {
        TextView name;
        TextView area;
        ImageView headPic;
        Button addUser;
    }
}
