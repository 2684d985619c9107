/*
 * Builds the about screen. After base setup and inflating the layout, it turns on automatic screen
 * tracking, wires the menu button to MenuController, and wires the logo to open a link from string
 * resources. It then colors the top bar and content views using named LayoutManager keys and asks
 * TopBarHelper for only the menu button.
 */
package com.solranor.sophiaPadrao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MenuController;
import com.solranor.sophia.helpers.TopBarHelper;
import com.prima.colegioBrasilis.R;

public class Sobre extends BaseActivity
{
	private RelativeLayout rootLayout;
	private ImageView fsfLogo;
	private  ImageButton menuButton;
	private MenuController menuHelper;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before setContentView, so the base setup applies before any view is inflated.
        super.setupActivity(savedInstanceState, 1);
        setContentView(R.layout.sobre);
        
        AnalyticsTrackers.initialize(this.getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP)
				.enableAutoActivityTracking(true);
        
        // Created before the listeners are attached; the menu click handler reads this field each
        // time it fires.
        menuHelper = new MenuController(this);
        
        fsfLogo = (ImageView)findViewById(R.id.iv_fsf);
        menuButton = (ImageButton)findViewById(R.id.bt_menu);
        rootLayout = (RelativeLayout)findViewById(R.id.RelativeLayout1);
        
        menuButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				menuHelper.toggleMenu();
			}
		});
      
        fsfLogo.setOnClickListener(new View.OnClickListener()
        {					
				
			public void onClick(View v) 
			{
				// ACTION_VIEW with the parsed URI lets the system choose the app; startActivity
				// throws ActivityNotFoundException if no installed app can handle it.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_fsf)));
			    startActivity(intent);
			}
		});
        
        //layouts
        //topbar
        LinearLayout TopbarLayout = (LinearLayout) findViewById(R.id.ll_topBar);
        // As cores vêm por nome de chave via LayoutManager.getColor; a chave "CorSobre" dá a cor
        // própria desta tela.
        TopbarLayout.setBackgroundColor(LayoutManager.getColor(this, "CorSobre"));
        // Top bar text and background use separate keys, so the text color is shared with other
        // screens while the background stays screen-specific.
        TextView TopbarText = (TextView) findViewById(R.id.textView1);
        TopbarText.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));
        //conteudo
        LinearLayout FundoParede = (LinearLayout) findViewById(R.id.bkg_content);
        FundoParede.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        LinearLayout CorFundoSophia = (LinearLayout) findViewById(R.id.bkg_sophia);
        CorFundoSophia.setBackgroundColor(LayoutManager.getColor(this, "CorFundoSophia"));
        TextView TextoSophia = (TextView) findViewById(R.id.txt_sophia);
        TextoSophia.setTextColor(LayoutManager.getColor(this, "CorTextoSophia"));
        
        
        
        
        // Here only the menu button is requested, unlike the list screens that also show refresh
        // and search.
        TopBarHelper topBarHelper = new TopBarHelper(this);
        topBarHelper.showMenuButton();
    }
}
