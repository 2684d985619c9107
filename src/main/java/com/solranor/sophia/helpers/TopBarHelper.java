package com.solranor.sophia.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.LayoutManager;
import com.prima.colegioBrasilis.R;

public class TopBarHelper {


    private Activity activity;
    private View parentView;


    /**
     *      Top bar helper class to set up the top bar and control the visibility of its buttons.
     *      @param activity The activity that holds the top bar
     *
     */
    public TopBarHelper(Activity activity) {
        super();

        this.activity = activity;
        parentView = null;
        setupTopBar();
    }

    /**
     * Use this form when the top bar lives inside an inflated view rather than directly in the
     * activity's content view.
     */
    public TopBarHelper(Activity activity, View parentView) {
        super();

        this.activity = activity;
        this.parentView = parentView;
        setupTopBar();
    }


    /**
     *      Setups the layout, color, images etc.
     */
    public void setupTopBar() {

        //Change background color
        RelativeLayout topBar = (RelativeLayout)findView(R.id.bkg_top_bar);
        // A null background view makes this throw a NullPointerException out of the constructor,
        // so every layout using this helper must contain bkg_top_bar and top_bar_logo.
        topBar.setBackgroundColor(LayoutManager.getColor(activity, "CorTopBar"));

        //Set the logo image
        ImageView logo = (ImageView)findView(R.id.top_bar_logo);
        LayoutManager.setImage(activity, logo, "logo_menu.png");

    }


    /**
     *      Shows up the menu button and set up the button's image
     */
    public void showMenuButton() {

        //If it's not a tablet then shows the menu button
        if(!AppConfig.isTablet(activity)) {
            ImageButton menu = (ImageButton)findView(R.id.bt_menu);
            LayoutManager.setImageButton(activity, menu, "menu.png");
            menu.setVisibility(View.VISIBLE);
        }

    }


    /**
     *      Shows up the refresh button and set up the button's image
     */
    public void showRefreshButton() {

        ImageButton refresh = (ImageButton)findView(R.id.bt_atualizar);
        LayoutManager.setImageButton(activity, refresh, "atualizar.png");
        refresh.setVisibility(View.VISIBLE);
    }


    /**
     *      Shows up the search button and set up the button's image
     */
    public void showSearchButton() {

        ImageButton search = (ImageButton)findView(R.id.bt_pesquisar);
        LayoutManager.setImageButton(activity, search, "buscar.png");
        search.setVisibility(View.VISIBLE);
    }


    /**
     *      Shows up the delete all button and set up the button's image
     */
    public void showDeleteButton() {

        ImageButton delete = (ImageButton)findView(R.id.bt_delete_all);
        LayoutManager.setImageButton(activity, delete, "arquivo_icone_barbutton_deletar.png");
        delete.setVisibility(View.VISIBLE);
    }


    /**
     *      Shows up the log off button and set up its text color
     */
    public void showLogoffButton() {

        // The log off button is tinted with the navigation bar color, not the top bar color.
        Button logOff = (Button)findView(R.id.bt_logoff);
        logOff.setTextColor(LayoutManager.getColor(activity, "CorNavigationBar"));
        logOff.setVisibility(View.VISIBLE);
    }



    /**
     *      Finds a view by the received id by picking the correct root layout
     *      @param id The view id
     *      @return The view found under the parent view, or under the activity when there is no parent view
     */
    private View findView(int id) {

        // With a parent view the lookup stays inside that subtree, so ids that also exist
        // elsewhere in the activity are not matched; without one the whole activity content is
        // searched.
        if(parentView != null) {
            return parentView.findViewById(id);
        } else {
            return activity.findViewById(id);
        }
    }
}
