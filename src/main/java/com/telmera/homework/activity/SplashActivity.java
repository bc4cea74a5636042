/*
 * Shows a splash screen while asking the server for the current app version, then sends the user
 * onward. The version reply picks the path. No body, a non-success status, a network failure or an
 * empty version string go straight on. A version that differs from the installed version name
 * opens an update dialog. A matching version first waits on a two-second countdown. Accepting the
 * update either enqueues the package download at once on Wi-Fi or asks again about mobile data;
 * each button and fallback ends in toMainActivity, which opens the guide screen on first launch
 * and the main screen afterwards.
 */
package com.telmera.homework.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telmera.homework.R;
import com.telmera.homework.base.BaseCallModel;
import com.telmera.homework.bean.AppInfoBean;
import com.telmera.homework.manager.MyApplication;
import com.telmera.homework.param.ParamType;
import com.telmera.homework.utils.MD5Utils;
import com.telmera.homework.utils.NetWorkUtils;
import com.telmera.homework.utils.PackageUtil;
import com.telmera.homework.utils.SpUtils;
import com.telmera.homework.utils.TimeUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    /**
     * 总时间2s
     */
    private static final long TIME_OUT_TOTAL = 2000;
    /**
     * 间隔时间周期1秒
     */
    private static final long TIME_SECOND = 1000;
    /**
     * 是否第一次打开
     */
    private boolean isFirst = true;
    /**
     * Kept so onDestroy can cancel it; stays null unless the installed version matched the server
     * version.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Defaults to true when the preference is absent, so a fresh install counts as a first
        // launch; toMainActivity clears it.
        isFirst = SpUtils.getBoolean(this, "IS_FIRST", true);
        // The signature is an MD5 of a fixed prefix plus this time string, and the same time value
        // is sent with the request, so both must come from this one reading.
        String time = TimeUtils.getCurrentTime();
        String md5String = MD5Utils.getMD5String("7234789234879" + time);
        Gson gson = new Gson();
        ParamType paramBean = new ParamType("list");
        String jsonString = gson.toJson(paramBean);
        // Sends the fixed id, the time, the signature, the method name and the JSON body; enqueue
        // runs asynchronously and Retrofit on Android delivers the callback on the main thread,
        // which lets it show dialogs directly.
        final Call<BaseCallModel<AppInfoBean>> versionCall = MyApplication.mAPiManager.getAppVersion("d1mC9HH9", time, md5String, "getAppVersion", jsonString);
        versionCall.enqueue(new retrofit2.Callback<BaseCallModel<AppInfoBean>>() {

            @Override
            public void onResponse(Call<BaseCallModel<AppInfoBean>> call, Response<BaseCallModel<AppInfoBean>> response) {
                BaseCallModel<AppInfoBean> baseCallModel = response.body();
                if (baseCallModel != null) {
                    AppInfoBean appInfoBean = baseCallModel.content;
                    // Only a "success" status is read further; any other status is handled like a
                    // missing reply.
                    if ("success".equals(baseCallModel.status)) {
                        String version = appInfoBean.getVersion();
                        String localVersion = PackageUtil.getVersionName(getApplicationContext());
                        // An empty server version skips both the dialog and the countdown. A null
                        // version is not equal to "" here, and localVersion.equals(null) is false,
                        // so it opens the update dialog.
                        if (TextUtils.equals(version, "")) {
                            toMainActivity();
                        } else {
                            // Any mismatch counts, not only a newer server version: installed
                            // "1.2.0" against server "1.1.0" still offers the update, because this
                            // is a plain string comparison.
                            if (!localVersion.equals(version)) {
                                showUpdateDialog(appInfoBean);
                            } else {
                                openCountDownTimer();
                            }
                        }
                    } else {
                        toMainActivity();
                    }
                } else {
                    toMainActivity();
                }
            }

            @Override
            public void onFailure(Call<BaseCallModel<AppInfoBean>> call, Throwable t) {
                // A failed request still leaves the splash screen, so startup does not wait on the
                // network.
                toMainActivity();
            }
        });
    }

    /**
     * Touching outside does not dismiss it. Accepting goes on to the network-type check, declining
     * continues to the next screen, and an exception while building or showing also continues.
     */
    private void showUpdateDialog(final AppInfoBean appInfoBean) {
        try {
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .canceledOnTouchOutside(false)
                    .title("版本更新提示")
                    .content("是否升级至最新版本?")
                    .positiveText(R.string.agree)
                    .negativeText(R.string.disagree)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            isWifi(appInfoBean);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            toMainActivity();
                        }
                    })
                    .build();
            //necessary to show dialog
            materialDialog.show();
        } catch (Exception e) {
            toMainActivity();
        }
    }

    /**
     * An APN type of 1 is handled as Wi-Fi, matching the Wi-Fi branch in checkVersionUpdate. There
     * the download is enqueued and the splash closes without waiting, because the system
     * DownloadManager carries the download on by itself.
     */
    private void isWifi(AppInfoBean appInfoBean) {
        if (NetWorkUtils.getAPNType(this) == 1) {
            checkVersionUpdate(appInfoBean.getLink_android(), "" + appInfoBean.getVersion());
            toMainActivity();
        } else {
            showNetState(appInfoBean);
        }
    }

    /**
     * Hands the package URL to the system DownloadManager, which saves it in the app's external
     * Downloads directory, and stores the returned id in preferences. Any exception, such as the
     * IllegalArgumentException the Request constructor throws for a non-HTTP URL, is only printed,
     * and callers go on to the next screen regardless.
     */
    private void checkVersionUpdate(String appUrl, String title) {
        try {
            /**create download manager and call it*/
            DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri parseUrl = Uri.parse(appUrl);
            DownloadManager.Request request = new DownloadManager.Request(parseUrl);
            //用户在流量提示里同意后，非WiFi下也允许用流量下载
            request.setAllowedNetworkTypes(NetWorkUtils.getAPNType(this) == 1 ? DownloadManager.Request.NETWORK_WIFI
                    : DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The saved file is named by the bare version string, e.g. "2.0.1", while only the
            // title gets ".apk" appended.
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, title);
            request.setTitle(title + ".apk");//标题
            request.setDescription("下载完后请点击打开");//描述
            request.setMimeType("application/vnd.android.package-archive");
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            //enque it to download manager
            //返回DownloadManager分配的下载id
            long downloadId = downloadManager.enqueue(request);
            // Stored under AUTO_INSTALL; nothing in this class reads it back.
            SpUtils.putLong(this, "AUTO_INSTALL", downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second confirmation, reached only when the connection is not Wi-Fi. Both buttons leave the
     * splash, and accepting first enqueues the download with mobile data allowed.
     */
    private void showNetState(final AppInfoBean appInfoBean) {
        try {
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .canceledOnTouchOutside(false)
                    .title("请注意")
                    .content("您现在没有处于 WiFi 环境下,更新app会由运营商收取流量费用, 是否继续?")
                    .positiveText("继续更新")
                    .negativeText(R.string.disagree)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            checkVersionUpdate(appInfoBean.getLink_android(), "" + appInfoBean.getVersion());
                            toMainActivity();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            toMainActivity();
                        }
                    })
                    .build();
            //necessary to show dialog
            materialDialog.show();
        } catch (Exception e) {
            toMainActivity();
        }

    }

    /**
     * 间隔2秒
     */
    private void openCountDownTimer() {
        // Two seconds in total with one-second ticks; onTick is empty, so only onFinish has an
        // effect.
        countDownTimer = new CountDownTimer(TIME_OUT_TOTAL, TIME_SECOND) {
            //CountDownTimer是一个倒计时的工具类，参数1是倒计时的总时长，参数2是间隔时长。
            @Override
            public void onTick(long millisUntilFinished) {
                //间隔多久后执行的方法，millisUntilFinished参数可以获取剩余时长
            }

            @Override
            public void onFinish() {
                //倒计时完成后执行的方法
                toMainActivity();
                finish();
            }
        };
        countDownTimer.start();
    }

    /**
     * Shared exit for the splash. The first-launch flag is cleared in memory and in preferences
     * before the guide starts, so the guide appears only once; finish then removes the splash so
     * Back does not return to it.
     */
    private void toMainActivity() {
        if (isFirst) {
            isFirst = false;
            SpUtils.putBoolean(this, "IS_FIRST", false);
            startActivity(new Intent(this, GuideActivity.class));
        } else
            startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired between onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开启动页后不再跳转
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
