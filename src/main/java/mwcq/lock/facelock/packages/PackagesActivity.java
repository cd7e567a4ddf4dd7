/*
 * Shows two tabs, each hosting an activity started by intent, WebPackageActivity first and
 * ImageOPTActivity second, each with its own title string and icon, and opens on the first.
 */
package mwcq.lock.facelock.packages;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import mwcq.lock.facelock.R;

public class PackagesActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabs);
		TabHost tabHost = getTabHost();
		tabHost.setBackgroundResource(R.drawable.tabbarbg);
		
		// Both tabs share the same tag string, so tags cannot tell them apart; selection goes by
		// index.
		this.addTabSpec(tabHost, "applicatoin", getResources().getString(R.string.mwcq_packages_tab_item1), WebPackageActivity.class, R.drawable.ic);
		this.addTabSpec(tabHost, "applicatoin", getResources().getString(R.string.mwcq_packages_tab_item2), ImageOPTActivity.class, R.drawable.ic2);
		
		
		tabHost.setCurrentTab(0);
 
	}

	/**
	 * Builds one tab whose content is the given activity class launched by intent. The overload
	 * below uses the system delete icon in place of a resource id.
	 */
	private void addTabSpec(TabHost tabHost, String tabTAG, String tabTitle, Class<?> cls, int resId) {
		TabHost.TabSpec ts = tabHost.newTabSpec(tabTAG);
		Drawable icon = getResources().getDrawable(resId);
		ts.setIndicator(tabTitle, icon);
		Intent intent = new Intent(this, cls); // 跳转目标
		ts.setContent(intent);
		tabHost.addTab(ts);
	}
	private void addTabSpec(TabHost tabHost, String tabTAG, String tabTitle, Class<?> cls) {
		TabHost.TabSpec ts = tabHost.newTabSpec(tabTAG);
		Drawable icon = getResources().getDrawable(android.R.drawable.ic_menu_delete);
		ts.setIndicator(tabTitle, icon);
		Intent intent = new Intent(this, cls); // 跳转目标
		ts.setContent(intent);
		tabHost.addTab(ts);
	}
	 

	/**
	 * Sets each tab indicator's height and makes its title white; every child must contain a
	 * TextView with id android.R.id.title.
	 */
	private void setWidgetHeight(TabWidget tabWidget, int height) {
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).getLayoutParams().height = height;
			
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColorStateList(android.R.color.white));
			
		}
		
		
	}

}
