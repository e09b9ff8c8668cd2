/*
 * Shows up to three entry rows for locally cached videos, each visible only when its source has
 * content. initList decides visibility: one row depends on the URL map from SPUtils being
 * non-empty, and the other two on whether their folders exist. A tap on a row opens
 * LocalVideoListActivity with a flag of 0, 1 or 2 that tells which source was chosen.
 */
package com.seldevel.register.activity.accountant;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.seldevel.register.R;
import com.seldevel.register.activity.LocalVideoPlay.LocalVideoListActivity;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.utils.SPUtils;

import java.io.File;
import java.util.Map;

public class PimaryCacheActivity extends BaseActivity {
	private Context mContext = this;

	private TextView			textView_title;
	private ImageView			imageView_back;
	private LinearLayout        LinearLayout_cache;
	private LinearLayout        LinearLayout_cjkjsw;
	private LinearLayout        LinearLayout_jjfjc;

	/**
	 * Called only from initData, so each row's visibility is decided once per creation of the
	 * screen.
	 */
	private void initList() {
		// When getAllURL returns null, the cache row keeps the visibility set in the layout.
		if(SPUtils.getAllURL(mContext)!=null){
			Map<String, ?> savedUrls = SPUtils.getAllURL(mContext);
			int i = 0;
			for (String key:savedUrls.keySet()) {
				// Keys are counted only to test for emptiness, the same as savedUrls.size() != 0.
				i++;
			}
			if(i!=0){
				LinearLayout_cache.setVisibility(View.VISIBLE);
			}else{
				LinearLayout_cache.setVisibility(View.GONE);
			}
		}

		File jjfjcFolder, cjkjswFolder;
		// Both folders lie in a ".video" subfolder of FileDownloader's default save root, named by
		// HRapplication constants. Only existence is checked, so an empty folder still shows its
		// row.
		jjfjcFolder = new File(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + ".video" + File.separator + HRapplication.CJJJFJC);
		cjkjswFolder = new File(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + ".video" + File.separator + HRapplication.CJKJSW);
		if(jjfjcFolder.exists()){
			LinearLayout_jjfjc.setVisibility(View.VISIBLE);
		}else{
			LinearLayout_jjfjc.setVisibility(View.GONE);
		}
		if(cjkjswFolder.exists()){
			LinearLayout_cjkjsw.setVisibility(View.VISIBLE);
		}else{
			LinearLayout_cjkjsw.setVisibility(View.GONE);
		}

	}

	@Override
	public void initLayout() {
		HRapplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_primary_cache);
	}

	@Override
	public void initView() {
		textView_title = (TextView) findViewById(R.id.textView_title);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		LinearLayout_cache = (LinearLayout) findViewById(R.id.LinearLayout_cache);
		LinearLayout_cjkjsw=(LinearLayout)findViewById(R.id.LinearLayout_cjkjsw);
		LinearLayout_jjfjc=(LinearLayout)findViewById(R.id.LinearLayout_jjfjc);
	}

	@Override
	public void inEvent() {
		imageView_back.setOnClickListener(this);
		LinearLayout_cache.setOnClickListener(this);
		LinearLayout_cjkjsw.setOnClickListener(this);
		LinearLayout_jjfjc.setOnClickListener(this);

	}

	@Override
	public void initData() {
		textView_title.setText("本地缓存视频");
		initList();
	}

	@Override
	public void widgetClick(View v) {
		// Every row opens the same screen and differs only by the flag extra: 0 for the saved
		// URLs, 1 for the CJKJSW folder, 2 for the CJJJFJC folder.
		Intent intent = new Intent(mContext,LocalVideoListActivity.class);
		switch (v.getId()) {
		case R.id.LinearLayout_cache:
			intent.putExtra("flag",0);
			startActivity(intent);
			break;
		case R.id.LinearLayout_cjkjsw:
			intent.putExtra("flag",1);
			startActivity(intent);
			break;
		case R.id.LinearLayout_jjfjc:
			intent.putExtra("flag",2);
			startActivity(intent);
			break;
		case R.id.imageView_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		// Defers to super only, so row visibility is not recomputed when the user comes back.
		super.onRestart();
	}
}
