/*
 * Hosts a calendar screen: as an ActivityGroup, it starts SimpleCalendarViewActivity in-process
 * and embeds that window's view in its own layout. The menu button disables or enables the
 * embedded view's children and toggles the menu. Refresh relaunches this activity to rebuild
 * everything. A receiver for "RECEIVE_NOTIFICATION" broadcasts is registered in onResume and
 * unregistered in onPause, and shows a DialogBroadcast. The activity registers with AppSession
 * before creation and unregisters on destroy.
 */
package com.solranor.sophiaPadrao;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MenuController;
import com.solranor.sophia.helpers.TopBarHelper;
import com.prima.colegioBrasilis.R;

public class Calendario extends ActivityGroup {
	private MenuController menuHelper;
	private ImageButton menuButton;
	private ImageButton refreshButton;
	public View calendarView;
	/**
	 * Kept for the receiver, whose onReceive parameter named context shadows this field.
	 */
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppSession.getInstance().registerActivity(this,1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendario);
		context = this;

		AnalyticsTrackers.initialize(getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);


		// Embed the calendar activity's window inside this layout
		LinearLayout calendarLayout = (LinearLayout) findViewById(R.id.ll_calendario);
		// The string keys the embedded activity in the local activity manager. A null window
		// leaves calendarView null and nothing is added.
		Window w = getLocalActivityManager().startActivity("unique_per_activity_string", new Intent(this,SimpleCalendarViewActivity.class));
		calendarView = (w != null ? w.getDecorView() : null);
		if (calendarView != null) {
			calendarLayout.addView(calendarView);
		}
		// Clears any click listener on the container.
		calendarLayout.setOnClickListener(null);

		menuHelper = new MenuController(this);

		menuButton = (ImageButton) findViewById(R.id.bt_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!menuHelper.isMenuOpen()) {
					// Turns off the embedded calendar's children while the menu opens and turns
					// them back on when it closes.
					AppConfig.setChildrenEnabled((ViewGroup)calendarView, false);
				} else {
					AppConfig.setChildrenEnabled((ViewGroup)calendarView, true);
				}
				menuHelper.toggleMenu();
			}
		});
		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh starts a fresh copy of this activity with no transition and finishes the
				// current one, so the embedded calendar is created again.
				Intent i = new Intent(Calendario.this, Calendario.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				Calendario.this.finish();
			}
		});

		((LinearLayout) findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutManager.getColor(this, "CorCalendario"));
		((TextView) findViewById(R.id.textView1)).setTextColor(LayoutManager.getColor(
				this, "CorTextoMenu"));
		calendarLayout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

		TopBarHelper helper = new TopBarHelper(this);
		helper.showMenuButton();
		helper.showRefreshButton();
	}

	/**
	 * Reads the "msg" extra and the "data" string inside the "data" bundle extra, then shows them
	 * in a dialog on this activity.
	 */
	BroadcastReceiver notificationReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {

			DialogBroadcast dialog = new DialogBroadcast();
			Bundle bundle = intent.getBundleExtra("data");
			String dialogData = bundle.getString("data");

			String msg = intent.getStringExtra("msg");

			dialog.showDialog(Calendario.this.context, msg, dialogData);
		}		
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so broadcasts show dialogs only while this screen
		// is in the foreground.
		registerReceiver(notificationReceiver, new IntentFilter("RECEIVE_NOTIFICATION"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(notificationReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the session's reference taken in onCreate.
		AppSession.getInstance().unregisterActivity(this);
	}
}
