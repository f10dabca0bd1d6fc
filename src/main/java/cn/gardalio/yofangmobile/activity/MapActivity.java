/*
 * Lists the users passed in through the intent and offers a button that hands the same users on to
 * MapSearchActivity. The incoming "users" extra is a list of parcelable AndroidUser objects that
 * AndroidUser.toUser converts for the adapter. On the button tap the list is converted back with
 * AndroidUser.fromUser and sent under the same key.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.UserItemAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.model.AndroidUser;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends Activity {

    private ListView listView2;
    private Button mapViewButton;
    private UserItemAdapter userItemAdapter;
    /**
     * Holds the converted users; both the adapter and the map button read from it.
     */
    private List<User> userList=new ArrayList<User>();
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.yf_map_listview2);
        MainApplication.getInstance().addActivity(this);
        initView();
        setListener();
    }

    private void initView() {
        mapViewButton = (Button) findViewById(R.id.map_listview_button);

        // The starting intent must carry extras holding a "users" list, because bundle is used
        // without a null check.
        Bundle bundle = this.getIntent().getExtras();
        ArrayList<AndroidUser> androidUsers = bundle.getParcelableArrayList("users");
        userList.addAll(AndroidUser.toUser(androidUsers));

        listView2 = (ListView) findViewById(R.id.map_listview_2);
        userItemAdapter = new UserItemAdapter(this, userList);
        userItemAdapter.notifyDataSetChanged();
        listView2.setAdapter(userItemAdapter);
    }

    private void setListener() {
        mapViewButton.setOnClickListener( new GoToMapSearchListener());
    }

    private class GoToMapSearchListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The users are packed again under "users", the same key this screen reads, so the
            // next screen receives the list this one was given.
            Intent intent = new Intent(getBaseContext(), MapSearchActivity.class);

            ArrayList<AndroidUser> androidUsers = new ArrayList<AndroidUser>();
            androidUsers.addAll(AndroidUser.fromUser(userList));
            intent.putParcelableArrayListExtra("users", androidUsers);

            startActivity(intent);
        }
    }

    /**
     * Public with a single View parameter, the form Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void finish() {
        // Drops this screen from the application's registry before closing, matching the
        // registration in onCreate.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }
}
