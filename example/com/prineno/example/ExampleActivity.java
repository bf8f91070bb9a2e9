/*
 * An activity that embeds the SDK. onCreate gets the AppConnect instance, which starts connecting,
 * builds a vertical layout of an offers button, a feedback button and a points label, then asks
 * for a display ad. onResume asks for points every time the activity resumes. SDK callbacks arrive
 * off the UI thread and are posted back to it before they touch views, and failures are shown in
 * the points label.
 */
package com.prineno.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prineno.AppConnect;
import com.prineno.DisplayAdNotifier;
import com.prineno.UpdatePointsNotifier;

/**
 * The example host: an app's activity that embeds the SDK.
 */
public class ExampleActivity extends Activity implements DisplayAdNotifier, UpdatePointsNotifier {
	AppConnect appConnect;
	public LinearLayout root;
	public Button offersButton;
	public Button feedbackButton;
	public TextView pointsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appConnect = AppConnect.getInstance(this);

		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		offersButton = new Button(this);
		offersButton.setText("积分墙");
		offersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appConnect.showOffers(ExampleActivity.this);
			}
		});
		feedbackButton = new Button(this);
		feedbackButton.setText("反馈");
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appConnect.showFeedback(ExampleActivity.this);
			}
		});
		pointsView = new TextView(this);
		// Added in this order so the three views are children 0 to 2, and a display ad added later
		// becomes child 3, which ExampleRun reads.
		root.addView(offersButton);
		root.addView(feedbackButton);
		root.addView(pointsView);
		setContentView(root);
		// Called after setContentView so root is in place when the ad view is added.
		appConnect.getDisplayAd(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		appConnect.getPoints(this);
	}

	// the SDK calls these from its own threads
	public void getDisplayAdResponse(final View view) {
		runOnUiThread(new Runnable() {
			public void run() {
				root.addView(view);
			}
		});
	}

	public void getDisplayAdResponseFailed(String error) {
		showPoints(error);
	}

	public void getUpdatePoints(String currencyName, int pointTotal) {
		showPoints(currencyName + ": " + pointTotal);
	}

	public void getUpdatePointsFailed(String error) {
		showPoints(error);
	}

	void showPoints(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				pointsView.setText(text);
			}
		});
	}
}
