/*
 * Registers itself with HRapplication's activity list and sets its layout in onCreate, leaving
 * every BaseActivity hook empty.
 */
package com.seldevel.register.activity;

import android.os.Bundle;
import android.view.View;

import com.seldevel.register.R;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;

public class Main_VierPager extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration runs after super.onCreate, so the base class's onCreate work happens first.
        HRapplication.getInstance().addActivity(this);//管理activity
        setContentView(R.layout.activity_main__vier_pager);

    }


    @Override
    public void initLayout() {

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

    @Override
    public void widgetClick(View v) {

    }

}
