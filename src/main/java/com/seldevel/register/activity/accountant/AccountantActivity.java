/*
 * Registers itself with HRapplication's activity list and shows the activity_accountant layout;
 * the BaseActivity hooks for views, data, events and clicks are left empty.
 */
package com.seldevel.register.activity.accountant;

import android.view.View;

import com.seldevel.register.R;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;

public class AccountantActivity extends BaseActivity {

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initLayout() {
        HRapplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_accountant);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void inEvent() {

    }

}
