/*
 * Shows the installed version next to the newest one and, on confirm, downloads the newer package
 * to external storage and hands it to the installer. onCreate resolves the latest version name and
 * the download address. initView compares that name with the installed one to choose which of two
 * panels is visible. The confirm button starts a worker thread that downloads into a fixed file
 * and discards it unless its package name and signing certificates match the running app. The
 * thread then either installs the file or posts a failure toast, and finally dismisses the
 * progress dialog.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.AppDownloadUtils;
import cn.gardalio.yofangmobile.utils.AppUtils;
import cn.gardalio.yofangmobile.utils.CommonUtils;

import java.io.File;
import java.util.Arrays;

public class UpdateversionActivity extends Activity {

    private TextView versioncodeTv;

    private TextView currentTv;

    private String latestVersionName;

    private LinearLayout alreadyLl;

    private LinearLayout newLl;

    private TextView newversionTv;

    private Button sureBtn;

    private String updateUrl;

    private TextView updateTv;

    private TextView newTv;

    private LinearLayout updateLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_setting_updateversion_activity);
        MainApplication.getInstance().addActivity(this);
        // The latest version and its download URL as SettingActivity sends them; without them (the Me
        // tab's row) the installed version is taken as the latest.
        latestVersionName = getIntent().getStringExtra("versionName");
        if (latestVersionName == null) {
            latestVersionName = CommonUtils.getAppVersion(UpdateversionActivity.this);
        }
        // May be null when the caller sends no address; it is passed unchanged to the download.
        updateUrl = getIntent().getStringExtra("updateUrl");
        initView();
        setListener();
    }

    private void initView() {
        currentTv = (TextView)findViewById(R.id.yf_current_version_tv);
        currentTv.setText("当前版本 : " + getAppVersion());
        alreadyLl = (LinearLayout)findViewById(R.id.yf_already_new_ll);
        newLl = (LinearLayout)findViewById(R.id.yf_new_version_ll);
        newversionTv = (TextView)findViewById(R.id.yf_new_version_tv);
        // Set in both branches; only the panel visibility below depends on the comparison.
        newversionTv.setText("已有最新版本 : " + latestVersionName);
        sureBtn = (Button)findViewById(R.id.yf_updateversion_sure_btn);

        // Exact string comparison: installed "1.2" against latest "1.2.0" counts as different and
        // shows the new-version panel. If the installed name cannot be read, getAppVersion returns
        // an empty string, which also differs.
        if (latestVersionName != null && latestVersionName.equals(getAppVersion())) {
            alreadyLl.setVisibility(View.VISIBLE);
            newLl.setVisibility(View.GONE);
        } else {
            alreadyLl.setVisibility(View.GONE);
            newLl.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        sureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog pd_Bar = new ProgressDialog(UpdateversionActivity.this);
                pd_Bar.setTitle("更新提醒");
                pd_Bar.setMessage("正在下载apk...");
                pd_Bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The user cannot cancel it, so it only goes away through the dismiss calls below.
                pd_Bar.setCancelable(false);
                pd_Bar.show();

                // The download target is on external storage, so nothing starts unless that
                // storage is mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    new Thread() {
                        public void run() {
                            // 下载的apk保存路径
                            File f = new File(Environment.getExternalStorageDirectory(), "remp.apk");
                            File file = AppDownloadUtils.appDownload(updateUrl, f.getAbsolutePath(), pd_Bar);
                            // A file that fails the signature check is deleted and treated as a
                            // failed download, so it shows the same toast.
                            if (file != null && !hasSameSignature(file)) {
                                file.delete();
                                file = null;
                            }

                            if (file != null) {
                                // 安装
                                AppUtils.installApplication(UpdateversionActivity.this, file);
                            } else {
                                // The toast is posted to the UI thread because this code runs on
                                // the worker thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(UpdateversionActivity.this, "apk下载失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            pd_Bar.dismiss();
                        }
                    }.start();

                } else {
                    pd_Bar.dismiss();
                    Toast.makeText(UpdateversionActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true only when all of these hold: the archive parses, it carries at least one
     * signature, it has this app's package name, and its signature array equals the installed
     * app's element by element in the same order. Any missing piece gives false.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Falls back to an empty string when the package lookup fails.
     */
    private String getAppVersion() {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void finish() {
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }
}
