/*
 * Hosts the main screen, where a bottom radio group swaps five tab fragments inside one container,
 * and it re-checks the login session whenever the app returns to the foreground. onInitData adds
 * the to-do fragment by replace and records its class. Later tab changes go through
 * switch2Fragment, which hides the fragment tagged with the recorded class and then shows the
 * target, adding it first if needed, so the recorded class must match the visible tab. A launching
 * intent may carry a target code that opens one follow-up screen. A passed login check caches the
 * session fields for other screens and starts a version check, while a failed one returns the user
 * to the login screen.
 */
package com.evrorio.bxddbroker.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.appcommon.FragmentFactory;
import com.evrorio.bxddbroker.bean.LoginBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.login.LoginActivity;
import com.evrorio.bxddbroker.main.consumer.ConsumerFragment;
import com.evrorio.bxddbroker.main.mine.MineFragment;
import com.evrorio.bxddbroker.main.planbook.PlanbookFragment;
import com.evrorio.bxddbroker.main.productcompare.ProductCompareFragment;
import com.evrorio.bxddbroker.main.todo.TodoFragment;
import com.evrorio.bxddbroker.main.todo.acquisition.AcquisitionActivity;
import com.evrorio.bxddbroker.main.todo.personalschedule.PersonalScheduleActivity;
import com.evrorio.bxddbroker.message.MessageActivity;
import com.evrorio.bxddbroker.message.PushManager;
import com.evrorio.bxddbroker.updateapp.UpdateHelper;
import com.evrorio.bxddbroker.utils.ActivityStack;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.version.CheckVersion;
import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.google.gson.Gson;

public class MainActivity extends BaseActivity {


    public static final String TARGET_ACTIVITY = "targetActivity";
    public static final int MESSAGE = 100;
    public static final int ACQUISITION = 101;
    public static final int TODO = 102;
    /**
     * Time of the previous back press in milliseconds; starting at 0 means the first press always
     * falls outside INTERVAL and only shows the toast.
     */
    private long mLastPressTime = 0;
    private static final int INTERVAL = 2000;
    private RadioGroup mRadioGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onInitViews() {
        mRadioGroup = (RadioGroup) findViewById(R.id.main_bottom_rg);
    }

    @Override
    public void onInitListeners() {

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each checked tab id maps to one fragment class; ids not listed are ignored by
                // the default branch.
                switch (checkedId) {
                    case R.id.main_bottom_todo_rb:
                        switch2Fragment(TodoFragment.class);
                        break;
                    case R.id.main_bottom_consumer_rb:
                        switch2Fragment(ConsumerFragment.class);
                        break;
                    case R.id.main_bottom_planbook_rb:
                        switch2Fragment(PlanbookFragment.class);
                        break;
                    case R.id.main_bottom_product_compare_rb:
                        switch2Fragment(ProductCompareFragment.class);
                        break;
                    case R.id.main_bottom_my_rb:
                        switch2Fragment(MineFragment.class);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onInitData() {
        // 加载默认的fragment
        BaseFragment fragment = FragmentFactory.getFactory().getFragments(this, TodoFragment.class);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The tag comes from the factory so that switch2Fragment can later find this fragment
        // under the same name through findFragmentByTag.
        fragmentTransaction.replace(R.id.main_container_layout, fragment, FragmentFactory.getFactory().getFragmentName(fragment.getClass()));
        fragmentTransaction.commit();
        // Recording the class lets the first tab switch find and hide this default fragment.
        mLastFragmentClass = fragment.getClass();

        // 跳转到指定Activity
        Intent intent = getIntent();
        if (intent.hasExtra(TARGET_ACTIVITY)) {
            // getIntExtra falls back to -1, which jump2Activity ignores like any other unknown
            // code.
            int targetActivity = intent.getIntExtra(TARGET_ACTIVITY, -1);
            jump2Activity(targetActivity);
        }
        // 尝试进行版本升级
        UpdateHelper.getHelper().tryUpdateApk(this);
    }

    private void jump2Activity(int targetActivity) {
        // Stays null for any code other than the three constants, and then nothing is started.
        Class clazz = null;
        switch (targetActivity) {
            case MESSAGE:
                clazz = MessageActivity.class;
                break;
            case ACQUISITION:
                clazz = AcquisitionActivity.class;
                break;
            case TODO:
                clazz = PersonalScheduleActivity.class;
                break;
        }
        if (clazz != null) {
            Intent intent = new Intent(this, clazz);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void enterForground() {
        super.enterForground();
        // The login session is checked again each time the app comes back to the foreground.
        checkLogin();
    }

    public static final String CHECK_LOGIN = "user/checkLogin";

    private void checkLogin() {
        final BrokerJsonRequest request = new BrokerJsonRequest(this);
        request.setUrl(CHECK_LOGIN)
                .setMsg("正在登录，请稍候...")
                .setListener(new BrokerBaseRequest.OnRequestListener() {

                    @Override
                    public void onSuccessed(String result) {
                        // Static flag read by onResume to decide whether to run the version check.
                        BrokerApplication.IS_LOGIN = true;
                        LoginBean loginBean = new Gson().fromJson(result, LoginBean.class);
                        LoginBean.UserInfo userInfo = loginBean.data;
                        // These cached session fields are read back elsewhere;
                        // AddConsumerActivity, for example, sends current_uid, current_aid and
                        // current_skey with its request.
                        CacheUtils.putString("current_uid", userInfo.Uid);
                        CacheUtils.putString("current_aid", userInfo.Aid);
                        CacheUtils.putString("current_skey", userInfo.sKey);
                        // 校验成功后注册Alias
                        PushManager.getManager().registerAlias(userInfo.Uid);
                        CacheUtils.putString("current_idcard", userInfo.IDCard);
                        CacheUtils.putString("current_company", userInfo.company);
                        CacheUtils.putString("current_mobile", userInfo.Mobile);
                        CacheUtils.putPersonalStr("head_img", userInfo.HeadImg);
                        // The raw response string is also kept under the key login_info.
                        LruCacheHelper.getInstance().save("login_info", result);
                        CheckVersion.getInstance().checkVersion();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        String errorMsg = null;
                        // Codes 10001 to 10003 each get a message; any other code leaves errorMsg
                        // null.
                        switch (errorCode) {
                            case 10001:
                                errorMsg = "客户端校验失败";
                                break;
                            case 10002:
                                errorMsg = "登录校验失败";
                                break;
                            case 10003:
                                errorMsg = "无效经纪人";
                                break;
                        }
                        t("登录校验失败：" + errorMsg);
                        // Every failure opens the login screen and finishes this activity, so the
                        // user has to log in again.
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).request();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version check runs on resume only after a login check has passed in this process.
        if (BrokerApplication.IS_LOGIN) {
            CheckVersion.getInstance().checkVersion();
        }
    }

    private Class mLastFragmentClass;

    public void switch2Fragment(Class<?> targetFragment) {
        switch2Fragment(targetFragment, null);
    }

    /**
     * Fragments come from FragmentFactory and are added only on the first call for their class;
     * later calls just hide and show them, so the data bundle is set as arguments only on that
     * first add and is ignored afterwards.
     */
    public void switch2Fragment(Class<?> targetFragment, Bundle data) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        String hideFragmentName = FragmentFactory.getFactory().getFragmentName(mLastFragmentClass);
        Fragment hideFragment = getSupportFragmentManager().findFragmentByTag(hideFragmentName);
        if (hideFragment != null) {
            fragmentTransaction.hide(hideFragment);
        }
        Fragment showFragment = FragmentFactory.getFactory().getFragments(this, targetFragment);
        // isAdded is true once an earlier call has added this fragment, and then both the add and
        // the arguments are skipped.
        if (!showFragment.isAdded()) {
            String showFragmentName = FragmentFactory.getFactory().getFragmentName(showFragment.getClass());
            fragmentTransaction.add(R.id.main_container_layout, showFragment, showFragmentName);
            if (data != null) {
                showFragment.setArguments(data);
            }
        }
        fragmentTransaction.show(showFragment);
        fragmentTransaction.commit();
        // This records the requested class, so the next call hides the fragment found under that
        // class's tag.
        mLastFragmentClass = targetFragment;
    }

    @Override
    public void onBackPressed() {

        long currentTime = System.currentTimeMillis();
        // Example: a press at 10000 ms stores the time and shows the toast; a second press at
        // 11500 ms is 1500 ms later, under INTERVAL, so the app exits; a press at 12500 ms would
        // only show the toast again and reset the time.
        if (currentTime - mLastPressTime < INTERVAL) {
            // The push manager is told of the exit before ActivityStack closes the app's
            // activities.
            PushManager.getManager().registerAliasWhenExit();
            ActivityStack.getStack().exit();
        } else {
            mLastPressTime = currentTime;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
    }
}
