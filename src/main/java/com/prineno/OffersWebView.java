/*
 * Activity that uses its intent extras and the "Notify" preferences to choose a screen: a WebView
 * loading a built URL, a relaunch of the host activity, or a list of newly installed launchable
 * apps. onCreate first fills fields through initMetaData and initNotifyData, builds targetUrl, and
 * then picks the screen by webviewTag. Listener classes that run dialogs and downloads share
 * package-private fields such as notifyHelper, notifyEditor, notifyUrlPath, finishOnClose,
 * downloadTask and downloadUrl. A comma-wrapped snapshot of installed package names in the
 * "Package_Name" preferences lets getNewAppInfo find apps added later.
 */
package com.prineno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link OffersWebView}即积分墙的主界面类
 */
public class OffersWebView extends Activity {
	WebView webView = null;
	ProgressBar	progressBar;
	AppConfig appConfig;
	boolean flag = false;
	String downloadUrl;
	String fileName = "";
	String downloadDir = "";
	File downloadFile = null;
	String placeholder = "";
	private List launchActivities;
	/**
	 * Launcher entries whose package is missing from the installed-package snapshot, sorted by
	 * label. bindNewApp fills this list, and onItemClick and showNotifyList index it by position.
	 */
	List newApps;
	private ListView appListView;
	private LinearLayout rootLayout;

	private String targetUrl = null;
	private String webviewTag = "";
	private String clientPackage = "";//包名
	private String urlParams = "";//参数
	private String offersUrl = "";//积分墙链接
	private String userId = "";//用户Id
	private String activityFlag = "";
	private String urlPath = "";
	/**
	 * Notification id taken from the intent extras. notifyIdPref below comes from the "Notify"
	 * preferences instead.
	 */
	private String notifyId = "";
	private String showFlag = "";
	private String notifyUrlParams = "";
	private String notifyIdPref = "";//Notify Preferences info
	String notifyUrlPath = "";
	private String notifyTitle = "";//title
	private String notifyContent = "";//content
	/**
	 * Stored notification parameters plus a fresh "&at=" timestamp. It is set only when the stored
	 * URL contains "down_type" and stays empty otherwise.
	 */
	String notifyFullParams = "";
	private String notifyWebviewTag = "";
	private String notifyAdTag = "";

	/**
	 * Holds the text "true" or "false", but initMetaData sets it to null when the extra is absent,
	 * so every reader checks for null first. When it is "true", a loading toast appears and
	 * starting a download finishes the activity.
	 */
	String finishOnClose = "false";
	/**
	 * onKeyDown finishes the activity on a back press only while this is false, and then sets it
	 * back to true.
	 */
	boolean finishHandled = true;
	DownloadTask downloadTask;
	NotificationHelper notifyHelper;

	PackageManager packageManager;
	private SharedPreferences downloadPrefs;
	SharedPreferences.Editor downloadEditor;
	private SharedPreferences packagePrefs;
	SharedPreferences.Editor packageEditor;
	private SharedPreferences notifyPrefs;
	SharedPreferences.Editor notifyEditor;

	/**
	 * Copy of the saved snapshot, such as ",a,,b,". It must be read before bindNewApp filters the
	 * launcher entries.
	 */
	private String installedPackages = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras may be null, and then initMetaData leaves every field at its default.
		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();
		initMetaData(data);

		SharedPreferences prefs = getSharedPreferences("Notify",Context.MODE_PRIVATE);
		initNotifyData(prefs);

		// targetUrl has three sources: feedback pages use urlPath, a tagged launch uses offersUrl,
		// and any other launch falls back to the notification stored in preferences.
		if("feedback".equals(activityFlag)){
			targetUrl = this.urlPath +"?"+urlParams;
		}else if(webviewTag != null && !"".equals(webviewTag)){
			// urlParams always begins with "&", so a URL without a query gets "?a=1" first. For
			// example, "w" with "&x=1" becomes "w?a=1&x=1", while "w?k=v" becomes "w?k=v&x=1".
			if(offersUrl.indexOf("?") > -1){
				targetUrl = offersUrl + urlParams;	
			}else{
				targetUrl = offersUrl+"?a=1" + urlParams;		
			}
		}else{
			//设置targetUrl的值
			if(notifyUrlPath.contains("down_type")){
				// With the ad tag "true", the user id and a new timestamp are appended. With
				// "false", the stored parameters are used, and they already end in a timestamp.
				if(notifyAdTag.equals("true")){
					webviewTag = notifyWebviewTag;
					targetUrl = notifyUrlPath+"&publisher_user_id=" + userId +"&at="+System.currentTimeMillis();
					finishOnClose = "true";
					AppConnect.getInstanceNoConnect(OffersWebView.this).notify_receiver(notifyIdPref,1);
				}else if(notifyAdTag.equals("false")){
					AppConnect.getInstanceNoConnect(OffersWebView.this).notify_receiver(notifyIdPref,1);
					webviewTag = notifyWebviewTag;
					targetUrl = notifyUrlPath+ "&"+ notifyFullParams;
					finishOnClose = "true";
				}
			}else{
				AppConnect.getInstanceNoConnect(OffersWebView.this).notify_receiver(notifyIdPref,1);
				webviewTag = notifyWebviewTag; 
				// notifyFullParams is still empty here, because initNotifyData fills it only for
				// "down_type" URLs. The result is the path plus "?nyid=" and the stored id.
				targetUrl = notifyUrlPath + "?nyid="+ notifyIdPref + notifyFullParams;
			}

		}

		// Only spaces are escaped; every other character reaches the WebView unchanged.
		targetUrl = targetUrl.replaceAll(" ", "%20");
		// Only the tag "OffersWebView" gets the web screen. Empty, null or other tags take the
		// branch that relaunches the host or lists new apps.
		if(webviewTag != null && !"".equals(webviewTag.trim()) && webviewTag.equals("OffersWebView")){

			super.onCreate(savedInstanceState);
			// requestWindowFeature must run before setContentView, which both layouts below call
			// afterwards.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			RelativeLayout root = new RelativeLayout(OffersWebView.this);
			webView = new WebView(OffersWebView.this);
			progressBar = new ProgressBar(OffersWebView.this);
			progressBar.setEnabled(true);
			progressBar.setVisibility(View.VISIBLE);

			WebSettings webSettings = webView.getSettings();
			// With no activity flag, the WebView fills the screen with a centered spinner and no
			// close button.
			if(activityFlag == null || "".equals(activityFlag.trim())){

				RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);

				LinearLayout ly = new LinearLayout(OffersWebView.this);
				ly.setOrientation(LinearLayout.VERTICAL);
				ly.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

				root.setGravity(Gravity.CENTER);

				RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				root.addView(webView, webViewParams);
				root.addView(progressBar,progressParams);

				ly.addView(root,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				setContentView(ly);
			}else{
				RelativeLayout.LayoutParams buttonParams = null;
				RelativeLayout.LayoutParams webViewParams = null;
				// The "notify" and "feedback" flags build the same button and WebView params.
				// Feedback also gets a white background and a portrait lock.
				if("notify".equals(activityFlag)){
					buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);               
					webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
					if("show".equals(showFlag)){
						AppConnect.getInstanceNoConnect(OffersWebView.this).notify_receiver(notifyId,0);
					}
				}
				if("feedback".equals(activityFlag)){
					buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);               
					webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
					root.setBackgroundColor(Color.WHITE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

				RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

				// These ids let the ABOVE rule refer to the button as id 1, so the WebView ends
				// above the bottom-aligned close button instead of overlapping it.
				webView.setId(2);                
				webView.setLayoutParams(webViewParams);
				Button buttonClose = new Button(OffersWebView.this);
				buttonClose.setLayoutParams(buttonParams);
				buttonClose.setId(1);
				buttonClose.setText("关　闭");
				// An alpha of 100 out of 255 makes the button background partly transparent.
				buttonClose.getBackground().setAlpha(100);
				progressBar.setLayoutParams(progressParams);

				buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				webViewParams.addRule(RelativeLayout.ABOVE,1);
				progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				root.addView(buttonClose);
				root.addView(webView,webViewParams);
				root.addView(progressBar, progressParams);

				setContentView(root);
				buttonClose.setOnClickListener(new OffersCloseListener(OffersWebView.this));
			}

			webView.setWebViewClient(new OffersWebViewClient(OffersWebView.this));
			// Page JavaScript can reach this SDKUtils object under that name once JavaScript is
			// enabled on the next line.
			webView.addJavascriptInterface(new SDKUtils(this), "SDKUtils");		
			webSettings.setJavaScriptEnabled(true);
			webView.enablePlatformNotifications();
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			if(finishOnClose != null && "true".equals(finishOnClose)){
				Toast.makeText(OffersWebView.this, "加载中,请稍候...", Toast.LENGTH_SHORT).show();
			}
			webView.loadUrl(targetUrl);
			// Downloads started from the page are handled by DownloadStartListener.
			webView.setDownloadListener(new DownloadStartListener(OffersWebView.this));

			// The installed-package snapshot is taken only when no value is stored yet, so apps
			// installed after that point appear as new apps.
			SharedPreferences pkgPrefs = getSharedPreferences("Package_Name",Context.MODE_PRIVATE);
			String pkgName = pkgPrefs.getString("Package_Names","");
			if(pkgName == ""){
				getAlreadyInstalledPackages(OffersWebView.this);
			}
		}else{
			SharedPreferences startPrefs = getSharedPreferences("Start_Tag",Context.MODE_PRIVATE);
			SharedPreferences.Editor startEditor = startPrefs.edit();
			// An empty start tag relaunches the host activity named by AppConnect.hostActivity,
			// and any failure there is ignored.
			String notify_start_tag = startPrefs.getString("notify_start_tag", "");
			if(notify_start_tag == null || "".equals(notify_start_tag)){
				super.onCreate(savedInstanceState);
				try{
					Intent launchIntent = new Intent();
					String packageName = AppConnect.hostActivity.getPackageName();
					String className = AppConnect.hostActivity.getClassName();
					ComponentName componentName = new ComponentName(packageName,className);
					launchIntent.setComponent(componentName);
					startActivity(launchIntent);
				}catch(Exception e){
				}
			}else{
				// The dialog theme must be set before super.onCreate for it to apply to this
				// window.
				setTheme(android.R.style.Theme_Dialog);
				super.onCreate(savedInstanceState);
				requestWindowFeature(Window.FEATURE_NO_TITLE);

				notifyHelper = new NotificationHelper(OffersWebView.this);
				// Returns after notifyHelper is created and before any preferences are read when
				// AppConfig.enabled or AppConnect.connected is false.
				if (!AppConfig.enabled || !AppConnect.connected){
					return;
				}

				downloadPrefs = getSharedPreferences("DownLoadSave",Context.MODE_PRIVATE);
				packagePrefs = getSharedPreferences("Package_Name",Context.MODE_PRIVATE);
				downloadEditor = downloadPrefs.edit();
				packageEditor = packagePrefs.edit();			
				// The number of entries in "DownLoadSave" picks the path. With exactly one, the
				// value under key "0" is used as a package name to launch directly. With zero or
				// several, the new-app list is shown.
				int size = downloadPrefs.getAll().size();

				if(size == 1){
					Intent launchIntent = null;
					PackageManager packageManager = getPackageManager();
					try{
						launchIntent = packageManager.getLaunchIntentForPackage(downloadPrefs.getString("0",""));
					}catch(Exception e){
						e.printStackTrace();
					}
					if(launchIntent != null) startActivity(launchIntent);
					notifyHelper.cancelNotification(2);
					// Clearing "Start_Tag" makes the next untagged launch relaunch the host
					// instead of reaching this branch again.
					startEditor.clear();
					startEditor.commit();
					finish();
				}else{
					showNewApp();
					startEditor.clear();
					startEditor.commit();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(webView != null){
			// Releases the WebView; it stays null on the non-web paths.
			webView.destroy();
		}
		finish();
		super.onDestroy();
	}

	/**
	 * Needs installedPackages loaded first. With an empty snapshot, getNewAppInfo returns no
	 * entries and the list is empty.
	 */
	private void bindNewApp(PackageManager packageManager){
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchActivities = packageManager.queryIntentActivities(mainIntent, 0);
		newApps = getNewAppInfo(launchActivities,installedPackages);

		// Sorting by launcher label fixes the order that onItemClick and showNotifyList index
		// into.
		Collections.sort(newApps, new ResolveInfo.DisplayNameComparator(
				packageManager));
	}

	/**
	 * Overwrites the "Package_Names" snapshot with every package installed at this moment.
	 */
	private void getAlreadyInstalledPackages(Context c) {
		List<PackageInfo> pkgs = c.getPackageManager().getInstalledPackages(0);              
		String pack = "";
		for (int i=0; i<pkgs.size(); i++) {
			PackageInfo pi = pkgs.get(i);
			// Each name is wrapped in commas, so "a" and "b" give ",a,,b,". A later
			// contains(",b,") then matches whole names only and never matches "ab".
			pack += "," + pi.packageName + ",";
		}
		SharedPreferences prefs =c.getSharedPreferences("Package_Name",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putString("Package_Names", pack);
		edit.commit();
	}

	final void getDownload(){
		try {
			// Both the name and the size come from downloadTask, and the size decides whether a
			// file already on disk counts as complete.
			fileName = downloadTask.getFileName(downloadUrl);                	  
			downloadDir = Environment.getExternalStorageDirectory() + "/download/";
			int fileSize = (int) downloadTask.getContentLength(downloadUrl);

			// With mounted external storage, the file goes to the "download" folder there;
			// otherwise the app's private files folder is used.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				downloadFile = new File(downloadDir, fileName);			

				// A file of exactly the expected size gets a dialog offering install, re-download
				// or cancel.
				if(downloadFile != null && downloadFile.length() == fileSize){			
					new AlertDialog.Builder(this).setTitle("温馨提示") 
					.setIcon(android.R.drawable.star_big_on)
					.setMessage("该安装文件已存在于/sdcard/download/目录下，您可以直接安装或重新下载！")
					.setPositiveButton("安装", new InstallApkListener(this))
					.setNeutralButton("重新下载", new ConfirmDownloadListener(this)) 	
					.setNegativeButton("取消", new CancelDownloadListener(this)) 	
					.create().show();
				}else if(downloadFile.length() < fileSize && downloadFile.length() != 0){
					// A partial file is deleted and downloaded again from the start, unless
					// DownloadTask.downloading shows a download is already running.
					if(DownloadTask.downloading){
						Toast.makeText(OffersWebView.this, "正在下载,请稍候...", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(OffersWebView.this,"正在准备下载,请稍候...",Toast.LENGTH_SHORT).show();
						downloadFile.delete();
						downloadTask.execute(downloadUrl);		
						if(finishOnClose != null && "true".equals(finishOnClose)){
							finish();
						}
					}
				}else if(downloadFile.length() == 0){
					// File.length returns 0 for a missing file as well, so an absent file also
					// starts a fresh download here.
					Toast.makeText(OffersWebView.this,"正在准备下载,请稍候...",Toast.LENGTH_SHORT).show();
					downloadTask.execute(downloadUrl);		
					if(finishOnClose != null && "true".equals(finishOnClose)){
						finish();
					}
				}
			}else{			
				downloadFile = getFileStreamPath(fileName);			

				// In private storage, a complete file is deleted and fetched again instead of
				// being offered for install.
				if(downloadFile != null && downloadFile.length() == fileSize){
					downloadFile.delete();
					Toast.makeText(OffersWebView.this,"正在准备下载,请稍候...",Toast.LENGTH_SHORT).show();
					downloadTask.execute(downloadUrl);		
					if(finishOnClose != null && "true".equals(finishOnClose)){
						finish();
					}
				}else if(downloadFile != null && downloadFile.length() != 0){
					// A partial file here is treated as a download in progress, and nothing is
					// started.
					Toast.makeText(OffersWebView.this,"正在下载,请稍候...",Toast.LENGTH_SHORT).show();
				}else if(downloadFile.length() == 0){
					Toast.makeText(OffersWebView.this,"正在准备下载,请稍候...",Toast.LENGTH_SHORT).show();
					downloadTask.execute(downloadUrl);		
					if(finishOnClose != null && "true".equals(finishOnClose)){
						finish();
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a failed name or size lookup, is only logged.
			e.printStackTrace();
		} 
	}

	/**
	 * Returns, in input order, the entries whose package is missing from the comma-wrapped
	 * snapshot. With ",a,,b," and packages a, b and c, only c is kept. A null or empty snapshot
	 * gives an empty list.
	 */
	public List getNewAppInfo(List resolves,String installedPkgs){
		List newApps = new ArrayList();		
		for(int i = 0;i < resolves.size();i++){
			ResolveInfo ri = (ResolveInfo)resolves.get(i);
			String pkgName = ri.activityInfo.packageName;
			if(installedPkgs != null && !"".equals(installedPkgs)){
				if(!installedPkgs.contains("," + pkgName + ",")){
					newApps.add(ri);
				}
			}
		}
		return newApps;
	}

	private void initMetaData(Bundle data){
		if(data != null){
			if(data.getString("Offers_URL") != null){
				offersUrl = data.getString("Offers_URL");
			}
			// When both keys are present, "URL" overrides "Offers_URL".
			if(data.getString("URL") != null){
				offersUrl = data.getString("URL");
			}

			// Notification extras are read only when "UrlPath" is present, and "Notify_Url_Params"
			// only for "down_type" paths.
			if(data.getString("UrlPath") != null){
				notifyId =  data.getString("Notify_Id");
				urlPath = data.getString("UrlPath");
				activityFlag = data.getString("ACTIVITY_FLAG");
				showFlag = data.getString("SHWO_FLAG");
				if(urlPath.contains("down_type")){
					notifyUrlParams = data.getString("Notify_Url_Params");
				}
			}

			// Bundle.getString returns null for absent keys, so these fields, finishOnClose and
			// webviewTag can become null here.
			urlParams = data.getString("URL_PARAMS");
			clientPackage = data.getString("CLIENT_PACKAGE");
			userId = data.getString("USER_ID");
			finishOnClose = data.getString("isFinshClose");
			// The user id and current time are appended, so every URL built from urlParams carries
			// a fresh "at" value.
			urlParams += "&publisher_user_id="+userId;
			urlParams += "&at="+System.currentTimeMillis();
			webviewTag = data.getString("offers_webview_tag");
		}
	}

	/**
	 * Reads the stored notification under the "Notity_" keys. notifyFullParams changes only for
	 * "down_type" URLs and otherwise keeps its earlier value.
	 */
	private void initNotifyData(SharedPreferences prefs){
		if(prefs != null){
			notifyIdPref = prefs.getString("Notity_Id", "");
			notifyTitle = prefs.getString("Notity_Title", "");
			notifyContent = prefs.getString("Notity_Content", "");
			notifyUrlPath = prefs.getString("Notity_UrlPath","");
			notifyWebviewTag = prefs.getString("offers_webview_tag","");
			notifyAdTag = prefs.getString("NotifyAd_Tag","");
			if(notifyUrlPath.contains("down_type")){
				notifyFullParams = prefs.getString("Notity_UrlParams","");
				notifyFullParams +="&at="+System.currentTimeMillis();
			}
		}
	}

	/**
	 * Builds a black vertical screen with a title row, a white list of newApps and a bottom row of
	 * two equal-width buttons. Any exception leaves the screen unbuilt.
	 */
	private void showNewApp(){
		try {
			downloadPrefs = getSharedPreferences("DownLoadSave",Context.MODE_PRIVATE);
			packagePrefs = getSharedPreferences("Package_Name",Context.MODE_PRIVATE);
			downloadEditor = downloadPrefs.edit();
			packageEditor = packagePrefs.edit();			
			installedPackages = packagePrefs.getString("Package_Names", "");

			packageManager = getPackageManager();
			// bindNewApp must come after the snapshot read above, because it filters by
			// installedPackages.
			bindNewApp(packageManager);	    

			rootLayout = new LinearLayout(this);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setGravity(Gravity.CENTER);
			rootLayout.setBackgroundColor(Color.BLACK);

			RelativeLayout titleLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);               

			TextView tv = new TextView(this);
			tv.setText("新安装应用列表");
			tv.setTextSize(18);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(0, 10, 0, 10);

			ImageView iv = new ImageView(this);
			iv.setImageResource(android.R.drawable.ic_dialog_email);
			iv.setId(2);
			iv.setPadding(10, 0, 10, 0);

			// The icon's id 2 lets the title text sit to its right.
			titleParams.addRule(RelativeLayout.RIGHT_OF,iv.getId());
			titleLayout.addView(iv);
			titleLayout.addView(tv,titleParams);

			LinearLayout topLine = new LinearLayout(OffersWebView.this);
			topLine.setOrientation(LinearLayout.HORIZONTAL);


			topLine.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					1f));

			appListView = new ListView(this);

			Button btnStart = new Button(this);
			btnStart.setGravity(Gravity.CENTER_HORIZONTAL);
			btnStart.setText("确　定");
			btnStart.setTextSize(15);	            
			btnStart.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					1f));	   

			Button btnSave = new Button(this);
			btnSave.setGravity(Gravity.CENTER_HORIZONTAL);
			btnSave.setText("关　闭");
			btnSave.setTextSize(15);	            
			btnSave.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					1f));	    

			topLine.addView(btnStart);
			topLine.addView(btnSave);

			appListView.setAdapter(new AppListAdapter(OffersWebView.this, OffersWebView.this,newApps));
			// Taps on a listed app are handled by AppChooserListener.
			appListView.setOnItemClickListener(new AppChooserListener(OffersWebView.this));
			appListView.setBackgroundColor(Color.WHITE);

			rootLayout.addView(titleLayout);
			rootLayout.addView(appListView);
			rootLayout.addView(topLine);

			setContentView(rootLayout); 

			// The confirm button uses OffersCloseListener, and the close button uses
			// OffersExitListener.
			btnStart.setOnClickListener(new OffersCloseListener(OffersWebView.this));
			btnSave.setOnClickListener(new OffersExitListener(OffersWebView.this));
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the stored notification as a dialog. notifyEditor is set here before the two notify
	 * listeners clear and commit through it.
	 */
	private void showPushDialog(){
		try{
			notifyPrefs = getSharedPreferences("Notify",Context.MODE_PRIVATE);       	
			initNotifyData(notifyPrefs);
			notifyEditor = notifyPrefs.edit();
			AlertDialog.Builder downDialog = new AlertDialog.Builder(OffersWebView.this);	            	

			downDialog.setTitle(notifyTitle);
			downDialog.setMessage(notifyContent);
			// Without a non-blank URL, only the close button is offered.
			if(notifyUrlPath != null && !"".equals(notifyUrlPath.trim())){
				downDialog.setPositiveButton("确定", new NotifyConfirmListener(OffersWebView.this));
			}
			downDialog.setNegativeButton("关闭", new NotifyCancelListener(OffersWebView.this));
			downDialog.show();          
			AppConnect.getInstanceNoConnect(OffersWebView.this).notify_receiver(notifyIdPref,1);          	 
		}catch(Exception e){

		}
	}

	/**
	 * Launches each new app whose package equals the "package_tag" entry with the same index in
	 * prefs. Tag i must match the i-th app of the sorted list, and all other entries are skipped.
	 */
	private void showNotifyList(SharedPreferences prefs){
		downloadPrefs = getSharedPreferences("DownLoadSave",Context.MODE_PRIVATE);
		packagePrefs = getSharedPreferences("Package_Name",Context.MODE_PRIVATE);
		downloadEditor = downloadPrefs.edit();
		packageEditor = packagePrefs.edit();			
		installedPackages = packagePrefs.getString("Package_Names", "");
		packageManager = getPackageManager();
		bindNewApp(packageManager);	
		int size = newApps.size();
		for(int i = 0;i<size;i++){
			ResolveInfo ri = (ResolveInfo) newApps.get(i);
			String pkgName = ri.activityInfo.packageName;
			String tag = prefs.getString("package_tag"+i, "");
			if(tag != null && !"".equals(tag.trim())){
				if(pkgName.equals(tag)){
					Intent intent;
					try {
						// Launch failures are only logged, and the loop goes on.
						intent = getPackageManager().getLaunchIntentForPackage(pkgName);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}	     
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {	    
		// position indexes newApps, so the displayed list must be built from this same newApps
		// list.
		ResolveInfo ri = (ResolveInfo) newApps.get(position);
		String pkgName = ri.activityInfo.packageName;
		String className = ri.activityInfo.name;
		// Starts the exact launcher activity that was listed, not just the package's default
		// entry.
		ComponentName nameComponent = new ComponentName(pkgName, className);
		Intent appIntent = new Intent();
		appIntent.setComponent(nameComponent);
		startActivity(appIntent);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with page history moves the WebView back and is consumed. Without history,
		// the default handling closes the activity.
		if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			if(!finishHandled){
				finishHandled = true;
				finish();
			}
			webView.goBack();
			NotificationHelper.firstNotify = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		if(targetUrl != null && webView != null){
			// This runs right after onCreate as well, so the page loads twice at start. It also
			// reloads targetUrl on every return, which drops any page the user navigated to.
			webView.loadUrl(targetUrl);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
