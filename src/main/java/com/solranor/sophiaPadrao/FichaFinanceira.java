/*
 * Shows a searchable list of records for the student selected in the session, parsed by
 * JsonParser.parseFinancialRecords from a Volley request. onCreate wires the top bar, the menu or
 * side menu, search and list clicks, applies colours, and then calls loadData: at once on phones,
 * or through a one-shot timer on tablets. loadData builds the URL, shows a progress dialog and
 * starts the request. On success, filterList rebuilds the static financeiras list from
 * AppSession.getFichaFinanceira() using the search text, and sets a new adapter. Server errors
 * show their message, other failures offer a retry, and a failed parse without access clears the
 * stored login and opens Login.
 */
package com.solranor.sophiaPadrao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.adapters.FichaFinanceiraAdapter;
import com.solranor.sophia.beans.DadosFichaFinanceira;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MainMenuView;
import com.solranor.sophia.core.MenuController;
import com.solranor.sophia.core.VolleyConnection;
import com.solranor.sophia.e.permission.PermissionChecker;
import com.solranor.sophia.helpers.TopBarHelper;
import com.solranor.sophia.parser.JsonParser;
import com.solranor.sophia.session.DownloadQueue;
import com.solranor.sophia.session.FileStorage;
import com.solranor.sophiaPadrao.View.Login;
import com.prima.colegioBrasilis.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FichaFinanceira extends BaseActivity {
	
	private MenuController menuHelper;
	private RelativeLayout searchLayout;
	private LinearLayout menuLayout;
	private LinearLayout emptyInfoLayout;
	private ListView listView;
    
    /**
     * Rebuilt by every loadData, first by buildUrl and then by appendStudentCode. The order
     * matters because appendStudentCode appends to whatever url already holds, so skipping
     * buildUrl would add a second query.
     */
    private String url;
    
    private ImageButton menuButton;
    private ImageButton searchButton;
    private ImageButton refreshButton;
    
    /**
     * The rows on screen, a filtered subset of the session list. Being static, it is shared by
     * every instance and replaced by a new empty list on each onCreate. The list adapter is built
     * over it, so a row position is an index into it.
     */
    public static ArrayList<DadosFichaFinanceira> financeiras;
    
    private EditText searchField;
    
    /**
     * Null until the first showProgress(true). Every load reuses this single slot.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Assigned only on tablets and stays null on phones, so onDestroy checks it before cancelling.
     */
    private Timer timer;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
        super.setupActivity(savedInstanceState, 1);
        setContentView(R.layout.fichafinanceira);
        AnalyticsTrackers.initialize(getApplicationContext());
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);
        
        financeiras = new ArrayList<DadosFichaFinanceira>();
        emptyInfoLayout = (LinearLayout) findViewById(R.id.ll_sem_info);
        listView = (ListView) findViewById(R.id.lv_fichafinanceira);
        searchField = (EditText) findViewById(R.id.et_pesquisa);
        
        final TopBarHelper topBarHelper=new TopBarHelper(this); 
        topBarHelper.showRefreshButton();
        
    	if(AppConfig.isTablet(this)){
    		 
            
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
            new MainMenuView(menuLayout, this);
    	 	
    	}else{
    		 menuHelper=new MenuController(this);
            topBarHelper.showMenuButton();
            menuButton=(ImageButton)findViewById(R.id.bt_menu);
            menuButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The menu state is read before toggleMenu runs. So a click that closes the
					// open menu re-enables the search field and list rows, and a click that opens
					// it disables them.
					if(menuHelper.isMenuOpen()){
						searchField.setEnabled(true);
						AppConfig.setChildrenEnabled(listView, true);
					}else{
						searchField.setEnabled(false);
						AppConfig.setChildrenEnabled(listView, false);
					}
					((InputMethodManager) FichaFinanceira.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
					menuHelper.toggleMenu();					
				}
			});
    	}
        
        refreshButton=(ImageButton)findViewById(R.id.bt_atualizar);
        refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// searchLayout is only assigned further down in onCreate. Clearing the text fires
				// the TextWatcher, so filterList first runs over the old data, and then loadData
				// fetches new data.
				if (searchLayout != null){
					searchLayout.setVisibility(View.GONE);
					searchField.setText("");
					((InputMethodManager) FichaFinanceira.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				}
				loadData();
			}
		});
    	        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// On tablets a click does nothing here. On phones the position passed on is the row
			// index in the adapter built over financeiras.
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				//Opens the detail screen on phones
				
				if(!AppConfig.isTablet(FichaFinanceira.this)){
					
					Intent i = new Intent(FichaFinanceira.this, DetalheFichaFinanceira.class);
		            i.putExtra("posicao", position);
		            startActivity(i);
		        
				}
				
			}
        });

        // Every edit, including setText("") from the refresh and search buttons, refilters the
        // data already loaded without a new request.
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                filterList();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });
        
        //Applies layout colors
        
        LinearLayout topBar=(LinearLayout)findViewById(R.id.ll_topBar);
        // Each colour is looked up by a string key once, at creation, and is not applied again by
        // this class.
        topBar.setBackgroundColor(LayoutManager.getColor(this, "CorFichaFinanceira"));
        TextView tv2=(TextView)findViewById(R.id.textView1);
    	tv2.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));
        LinearLayout topContent=(LinearLayout)findViewById(R.id.bkg_content);
        topContent.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        searchLayout=(RelativeLayout)findViewById(R.id.rl_pesquisa);
        searchLayout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
       	searchField.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
    	searchField.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
    	LinearLayout separator=(LinearLayout)findViewById(R.id.space_searchbar);
    	separator.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));
       	emptyInfoLayout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
    	TextView tv=(TextView)findViewById(R.id.tv_sem_info);
    	tv.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
    	
        listView.setBackgroundColor(LayoutManager.getColor(this,"CorFundoConteudo"));
        
    	//Checks write permission
        
    	new PermissionChecker(this).checkWritePermission();
    	
    	if(AppConfig.isTablet(this)){
    		
        	//Changes layout for tablets
        	
            topBarHelper.showSearchButton();
            
            searchButton=(ImageButton)findViewById(R.id.bt_pesquisar);
            searchButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hiding the bar also clears the text, which refilters to every entry and
					// hides the keyboard. Showing the bar focuses the field and forces the
					// keyboard open.
					if (searchLayout.getVisibility() == View.VISIBLE) {
						searchLayout.setVisibility(View.GONE);
						searchField.setText("");
						((InputMethodManager) FichaFinanceira.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
					} else {
						searchLayout.setVisibility(View.VISIBLE);
						searchField.requestFocus();
						((InputMethodManager) FichaFinanceira.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				}
			});
    		
    		LinearLayout topSpace = (LinearLayout)findViewById(R.id.ll_topspace_xlarge);
    		topSpace.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));
    		
    		//Loads data after a short delay on tablets
    		
    		final TimerTask task = new TimerTask() {
       		    @Override
       		    public void run() {
       		        runOnUiThread(new Runnable() {
       		            @Override
       		            public void run() {
       		                loadData();
       		            }
       		        });
       		    }
       		};

       		// A one-shot timer of 500 ms, cancelled in onDestroy so that loadData never runs on a
       		// destroyed screen (the forced landscape recreates it).
       		timer = new Timer();
       		timer.schedule(task, 500);
       		
    	}else{
    		
    		//Loads data right away on phones
    		
    		loadData();
    	}       
    }
    
    @Override
    public void onPause() {
        // The queue is unregistered only when nothing is pending; otherwise it stays registered
        // after the screen pauses.
        if (!DownloadQueue.getInstance(this).hasPending()) {
        	DownloadQueue.getInstance(this).unregister();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume, including one that follows a pause that left the queue
        // registered.
        DownloadQueue.getInstance(this).register();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
    
    private void buildUrl(){    	
    	// Resets url to the session's base address plus the resource path, dropping any query
    	// added before.
    	url = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_fichafinanceira);
    }
    
    private void appendStudentCode(){
    	// Uses the student at the selected tab index. For example, a base of ".../ficha" and an
    	// internal code of 42 give ".../ficha?codigo=42".
    	url = url + "?codigo=" + AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getCodigoInterno();
    }

    /**
     * Each call starts a new request and shows a new progress dialog. The listener callbacks then
     * decide between a message, a list refresh, a retry dialog or a logout.
     */
    private void loadData(){
    	
    	buildUrl();
    	appendStudentCode();
    	
    	//show progress dialog
    	
    	showProgress(true);
    	VolleyConnection conn = new VolleyConnection(FichaFinanceira.this);
        conn.setListener(new VolleyConnection.ConnectionListener() {
			
			public void onSuccess(String response) {
				
					
				// Check Exception
				
		    	if (response.indexOf("\"ExceptionDetail\":") > -1){
		    		
		    		String exceptionMessage = JsonParser.parseLoginError(response, FichaFinanceira.this);
		    		
		    		AlertDialog.Builder builder = new AlertDialog.Builder(FichaFinanceira.this);
			    	builder.setMessage(exceptionMessage);
			    	builder.setNegativeButton(getString(R.string.bt_ok)	, new DialogInterface.OnClickListener() {		    		
			        	
			        	public void onClick(DialogInterface dialog, int id) {
			        		
			        	}		    		
			    	}).show();
			    	
			    	//hide progress dialog
			    	
			    	showProgress(false);
		
		    	}else{
		        	
		    		// Parse FichaFinanceiras
		    		
                    boolean parsed=JsonParser.parseFinancialRecords(response, FichaFinanceira.this);
		    		
		        	//hide progress dialog
		    		
		        	showProgress(false);
		        	
		    		if (parsed){
		    			
		    			// Filter List
		    			
		    			filterList();
		    		
		    		} else {
		    			
		    			// When parsing fails, isAllowAccess decides between offering a retry and
		    			// logging out.
		    			if(AppSession.getInstance().isAllowAccess()){
		    				
		    				// Offer to retry
		        			
		    				showLoadError();
		    				
		    			} else {
		    				
		    				// Clear the saved login
		    				
		    				FileStorage fs = new FileStorage();
		    	        	// Overwrites the login file with empty text before the Login screen
		    	        	// opens.
		    	        	fs.saveText("", AppConfig.getLoginFileName(), FichaFinanceira.this);
		    	        	
		    	        	// Go to Login screen
		    	        	
		 	        		Intent myIntent = new Intent(FichaFinanceira.this, Login.class);
		 	        		FichaFinanceira.this.startActivity(myIntent);
		 	        		FichaFinanceira.this.finish();
		    	        	// Called after startActivity and finish, this switches to Login with
		    	        	// no transition animation, and this screen leaves the back stack.
		    	        	FichaFinanceira.this.overridePendingTransition(0, 0);
		    			}
		    		}
		    	}
			}
			
			public void onStart() {
			}
			
			public void onError(int errorCode, VolleyError error) {
				
				// Appending " " makes a null message log as "null " instead of being passed as
				// null.
				Log.v(AppConfig.getAppName(), (error.getMessage()+" "));	            				
				
				// Parse error message
				
				String s = "";
				
				// The body is decoded only when the error carries response data. With no response,
				// or an unsupported charset, s stays empty, the check below fails and the retry
				// dialog is shown.
				if(error.networkResponse != null && error.networkResponse.data != null){
				
					try {
						s = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
					} catch (UnsupportedEncodingException e) {

					}
				}
				
		    	if (s.indexOf("\"ExceptionDetail\":") > -1){
		    		
		    		String exceptionMessage = JsonParser.parseLoginError(s, FichaFinanceira.this);		    		
		    		AlertDialog.Builder builder = new AlertDialog.Builder(FichaFinanceira.this);
			    	builder.setMessage(exceptionMessage);
			    	builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {		    		
			        	
			        	public void onClick(DialogInterface dialog, int id) {
			        		
			        	}		    		
			    	}).show();
			    	
			    	//hide progress dialog
			    	
			    	showProgress(false);
		    	
		    	}else{
		    		
		    		//hide progress dialog
		    		
		    		showProgress(false);
		    		// Network and other failures without an "ExceptionDetail" body end here, after
		    		// the spinner is dismissed.
		    		showLoadError();
		    	}
				   
			}
		});
	
        conn.getJson(url);
    }
    
    private void filterList(){
    	
    	// Clears and refills the shared list on every call. If the session list is null, the list
    	// stays empty, the empty-info layout keeps its current visibility, and an adapter over the
    	// empty list is still set.
    	financeiras.clear();
    	
    	//Filters the list according to the search keyword
    	
    	if (AppSession.getInstance().getFichaFinanceira() != null){
	    	for (DadosFichaFinanceira f : AppSession.getInstance().getFichaFinanceira()){
	    		// An entry with no description is kept whatever the search text. Otherwise the
	    		// match is a case-insensitive substring test, so "mens" matches "MENSALIDADE", and
	    		// empty text matches all.
	    		if (f.getDescricao() != null && searchField.getEditableText().toString() != null){	    		
		    		if (f.getDescricao().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())){
		    			financeiras.add(f);
		    		}
	    		} else {
	    			financeiras.add(f);
	    		}	    			    		    		
	    	}
	    			    	
	    	//If there's no search criteria and the list is empty, show the "No info" layout
	    	
	    	if (financeiras.size() == 0 && searchField.getEditableText().toString().equals("")) {
	    		emptyInfoLayout.setVisibility(View.VISIBLE);
	    	} else {
	    		emptyInfoLayout.setVisibility(View.GONE);
	    	}  	
    	}
    	// A new adapter replaces the old one on every call, rather than the old one being
    	// notified.
    	FichaFinanceiraAdapter adapter = new FichaFinanceiraAdapter(FichaFinanceira.this, financeiras);
        listView.setAdapter(adapter); 
    }

    //Shows an alert to retry when there's some failure while loading screen
    
    public void showLoadError(){
    	
		// Yes calls loadData again, which can return here if the request fails once more. No only
		// closes the dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	
		        	loadData();
		        	
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:		          
		           
		            break;
		        }
		    }
		};
		
		final AlertDialog.Builder dialog_error = new AlertDialog.Builder(this);
		dialog_error.setMessage(getString(R.string.dialog_falha_carregar)).setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
		    .setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
    }
    
    public void showProgress(boolean isShowing){

    	if(isShowing){
    		// Each call closes the dialog of an overlapping load, if any, and creates a new one.
    		if (progressDialog != null) progressDialog.dismiss();
    		progressDialog=ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
    	}else{
    		progressDialog.dismiss();
    	}    	
    }
}
