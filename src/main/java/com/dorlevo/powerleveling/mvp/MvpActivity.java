/*
 * Base activity that builds a presenter before the parent onCreate runs, attaches it to the view
 * on every resume and detaches it on destroy, so subclasses only supply createPresenter().
 */
package com.dorlevo.powerleveling.mvp;

import android.app.Activity;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.dorlevo.powerleveling.base.MyActivity;
import com.dorlevo.powerleveling.ui.login.activity.LoginActivity;

import lib.app.base.account.AccountManager;
import lib.app.base.manager.AppManager;
import lib.app.base.presenter.BasePresenter;

public abstract class MvpActivity<V, P extends BasePresenter> extends MyActivity {
    /**
     * P层引用
     */
    public P presenter;
    public Activity activity;

    //创建一个我们需要的Presenter的抽象方法
    public abstract P createPresenter();

    /**
     * Clears the stored account, closes every activity tracked by AppManager, then opens the login
     * screen, so the login screen starts with no cached account.
     */
    public  void logout(){
        AccountManager.clear();
        AppManager.getInstance().finishAllActivities();
        startActivity(LoginActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity=this;
        //先创建 Presenter，再调用 super.onCreate()
        presenter = createPresenter();
        // Calling super after createPresenter means code run by the parent onCreate already sees
        // the presenter.
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onDestroy() {
        //Activity销毁时，解绑 Presenter
        if (presenter != null) {
            // The null check covers a subclass whose createPresenter returns null.
            presenter.detachView();
        }
        Glide.with(getApplicationContext()).T();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // This attaches on each onResume, not once in onCreate, so the view is attached again
            // every time the activity comes back to the foreground.
            presenter.attachView(this);
        }
    }
}
