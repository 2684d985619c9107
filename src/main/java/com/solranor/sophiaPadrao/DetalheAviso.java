/*
 * Shows one notice. The title and HTML body arrive as the intent extras "titulo" and "descricao".
 * The title goes into a TextView, and the body is rendered in a WebView with a transparent
 * background. Colours for the top bar, menu title, content background, title and the optional
 * search-bar spacer come from LayoutManager by key. On tablets the screen is locked to landscape
 * and the main menu is built into the side layout.
 */
package com.solranor.sophiaPadrao;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MainMenuView;
import com.solranor.sophia.helpers.TopBarHelper;
import com.prima.colegioBrasilis.R;

public class DetalheAviso extends BaseActivity
{
    private TextView titleView;
    private WebView descriptionView;
    private LinearLayout menuLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.setupActivity(savedInstanceState, 1);
        setContentView(R.layout.detalhe_aviso);

        // menuLayout is only looked up inside this branch, so on phones it stays null.
        if (AppConfig.isTablet(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
            new MainMenuView(menuLayout, this);
        }

        //Configura o Analytics
        AnalyticsTrackers.initialize(getApplicationContext());
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

        titleView = (TextView) this.findViewById(R.id.tv_titulo);
        descriptionView = (WebView) this.findViewById(R.id.wv_descricao);
        LinearLayout topBar = (LinearLayout) this.findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(LayoutManager.getColor(this, "CorAvisos"));

        TextView tvMenuTitle = (TextView) this.findViewById(R.id.textView1);
        tvMenuTitle.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));

        LinearLayout ll = (LinearLayout) this.findViewById(R.id.bkg_content);
        ll.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

        titleView.setTextColor(LayoutManager.getColor(this, "CorAvisosTitulo"));

        new TopBarHelper(this);

        //Verifica se existe bar de busca e altera a cor
        LinearLayout space_searchbar = (LinearLayout) findViewById(R.id.space_searchbar);
        // The search-bar spacer is optional in the layout, so findViewById can return null; the
        // colour is only applied when the view exists.
        if (space_searchbar != null)
        {
            space_searchbar.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));
        }

        //Recebe a descricao
        Bundle bundle = getIntent().getExtras();
        // getExtras() is null when the intent carries no extras, so this screen must be started
        // with them; a missing key yields a null string.
        String tit = bundle.getString("titulo");
        String desc = bundle.getString("descricao");

        titleView.setText(tit);

        descriptionView.setBackgroundColor(Color.TRANSPARENT);
        // A null base URL loads the body as standalone HTML, decoded as UTF-8 so accented text
        // shows correctly.
        descriptionView.loadDataWithBaseURL( null, desc, "text/html", "utf-8", null);

    }
}
