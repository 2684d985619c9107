/*
 * About screen. It registers with the session through BaseActivity, enables automatic analytics
 * tracking, builds the main menu and themes its views with named colors from LayoutManager.
 * Tapping the image opens the link held in the link_fsf string resource.
 */
package com.solranor.sophiaPadrao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MainMenuView;
import com.solranor.sophia.helpers.TopBarHelper;
import com.prima.colegioBrasilis.R;

public class XSobre extends BaseActivity {

	private LinearLayout menuLayout;
	private ImageView fsfImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, 1);
		setContentView(R.layout.sobre);
		
		// Repeated initialize calls keep the existing instance, so this line only guarantees that
		// getInstance on the next line does not throw.
		AnalyticsTrackers.initialize(getApplicationContext());
		
		// Enable automatic activity tracking
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

		fsfImage = (ImageView) findViewById(R.id.iv_fsf);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);

		new MainMenuView(menuLayout, this);

		fsfImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_VIEW hands the parsed URI to the system, which picks the app that handles
				// it.
				Uri uri = Uri.parse(getString(R.string.link_fsf));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		LinearLayout topSpace = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
		topSpace.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoSuperiorXLarge"));
		
		LinearLayout topbar = (LinearLayout) findViewById(R.id.ll_topBar);
		topbar.setBackgroundColor(LayoutManager.getColor(this, "CorSobre"));

		TextView topbar_text = (TextView) findViewById(R.id.textView1);
		topbar_text.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));
		
		LinearLayout background = (LinearLayout) findViewById(R.id.bkg_content);
		background.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

		LinearLayout background2 = (LinearLayout) findViewById(R.id.bkg_sophia);
		// The bkg_sophia block and its text use their own color keys, separate from the general
		// content background.
		background2.setBackgroundColor(LayoutManager.getColor(this, "CorFundoSophia"));

		TextView sophia_text = (TextView) findViewById(R.id.txt_sophia);
		sophia_text.setTextColor(LayoutManager.getColor(this, "CorTextoSophia"));
		

		// The top bar helper is created without showing the search or refresh buttons, unlike the
		// occurrences screen.
		new TopBarHelper(this);


	}

}
