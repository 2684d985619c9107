/*
 * Builds the calendar screen as an activity group that hosts a separate calendar activity inside
 * its own layout. onCreate registers the screen with AppSession, enables analytics, attaches the
 * main menu, and embeds the child activity's window into ll_calendario. It also wires a refresh
 * button that restarts this screen and applies theme colours. While the screen is in the
 * foreground, a broadcast receiver shows a dialog for each "RECEIVE_NOTIFICATION" intent; it is
 * registered in onResume and unregistered in onPause.
 */
package com.solranor.sophiaPadrao;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MainMenuView;
import com.solranor.sophia.helpers.TopBarHelper;
import com.prima.colegioBrasilis.R;

public class XCalendario extends ActivityGroup {
	public View calendarView;
	private LinearLayout menuLayout;
	private ImageButton refreshButton;
	private Context hostContext;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the session knows about this activity from the start. It
		// is paired with unregisterActivity in onDestroy.
		AppSession.getInstance().registerActivity(this, 1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendario);
		hostContext = this;

		AnalyticsTrackers.initialize(getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

		menuLayout = (LinearLayout)findViewById(R.id.ll_menu);
		new MainMenuView(menuLayout, this);

		// Embed the calendar activity's window inside this group
		Window window = getLocalActivityManager().startActivity("unique_per_activity_string", new Intent(this, SimpleCalendarViewActivity.class));
		// startActivity can return null; in that case nothing is embedded and calendarView stays
		// null.
		calendarView = window != null ? window.getDecorView() : null;
		if (calendarView != null)
			((LinearLayout)findViewById(R.id.ll_calendario)).addView(calendarView);
		((LinearLayout)findViewById(R.id.ll_calendario)).setOnClickListener(null);

		refreshButton = (ImageButton)findViewById(R.id.bt_atualizar);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The refresh button starts a fresh copy of this screen and finishes the current
				// one. The zero transition animations make the reload look like it happens in
				// place.
				Intent intent = new Intent(XCalendario.this, XCalendario.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		((LinearLayout)findViewById(R.id.ll_topspace_xlarge)).setBackgroundColor(LayoutManager.getColor(this, "CorEspacoSuperiorXLarge"));
		((LinearLayout)findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutManager.getColor(this, "CorCalendario"));
		((TextView)findViewById(R.id.textView1)).setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));
		((LinearLayout)findViewById(R.id.ll_calendario)).setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

		new TopBarHelper(this).showRefreshButton();
	}

	/**
	 * Created when the object is constructed, but it only uses hostContext, which is set in
	 * onCreate, so it must not fire before that. It reads the "msg" extra and the "data" string
	 * nested inside the "data" bundle extra, and passes both to DialogBroadcast.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DialogBroadcast dialogBroadcast = new DialogBroadcast();
			Bundle bundle = intent.getBundleExtra("data");
			String dialogData = bundle.getString("data");
			String msg = intent.getStringExtra("msg");
			dialogBroadcast.showDialog(hostContext, msg, dialogData);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while the screen is resumed, so notification dialogs appear only on the
		// visible screen. Each registration is balanced by the unregister in onPause.
		registerReceiver(receiver, new IntentFilter("RECEIVE_NOTIFICATION"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppSession.getInstance().unregisterActivity(this);
	}
}
