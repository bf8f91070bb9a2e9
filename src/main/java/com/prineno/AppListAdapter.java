/*
 * Backs a ListView of resolved activities. Each row is a new horizontal layout holding the app's
 * 48 by 48 pixel icon and its black label, both loaded through the OffersWebView's package
 * manager.
 */
package com.prineno;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 新安装应用列表的适配器
 */
class AppListAdapter extends BaseAdapter {
	final Context context;
	final OffersWebView webView;
	/**
	 * Raw list; each element must be a ResolveInfo, since getView casts it.
	 */
	final List apps;

	AppListAdapter(Context ctx, OffersWebView wv, List newApps) {
		this.context = ctx;
		this.webView = wv;
		this.apps = newApps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they only stay stable while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResolveInfo ri = (ResolveInfo) apps.get(position);
		// convertView is not reused, so each call builds a fresh row; child 0 is the icon and
		// child 1 the label.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(10, 10, 10, 10);

		ImageView icon = new ImageView(context);
		icon.setImageDrawable(ri.loadIcon(webView.packageManager));
		TextView label = new TextView(context);
		label.setText(ri.loadLabel(webView.packageManager));
		label.setTextColor(Color.BLACK);
		label.setPadding(10, 0, 0, 0);

		row.addView(icon, new LinearLayout.LayoutParams(48, 48));
		row.addView(label);
		return row;
	}
}
