/*
 * Shows a searchable list of grades for the selected student, parsed by JsonParser.parseGrades
 * from a Volley request and filtered by subject. onCreate wires the menu, refresh, search and list
 * clicks, applies colours and calls loadData at once. On success, filterList rebuilds the static
 * notas list from AppSession.getNotas() and sets a new adapter. While the session's first-run flag
 * is set and its screen type is 2, filterList also finds the row whose code equals the session's
 * notification id, and either scrolls to it or shows a not-found dialog. Parse failures and
 * non-server errors clear the first-run flag, and failures end in a message, a retry offer, or a
 * logout to Login.
 */
package com.solranor.sophiaPadrao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.solranor.sophia.adapters.NotasAdapter;
import com.solranor.sophia.beans.DadosNotas;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MenuController;
import com.solranor.sophia.core.VolleyConnection;
import com.solranor.sophia.helpers.TopBarHelper;
import com.solranor.sophia.parser.JsonParser;
import com.solranor.sophia.session.FileStorage;
import com.solranor.sophiaPadrao.View.Login;
import com.prima.colegioBrasilis.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Notas extends BaseActivity {
	
	private MenuController menuHelper;
	private LinearLayout emptyInfoLayout;
	private ListView listView;
	
    private String url;
    
    private ImageButton menuButton;
    private ImageButton refreshButton;
    
    /**
     * The rows on screen, a filtered subset of AppSession.getNotas(). Being static, it is shared
     * by every instance and replaced by a new empty list on each onCreate. The adapter is built
     * over it, so a row position indexes into it.
     */
    public static ArrayList<DadosNotas> notas;
    
    private EditText searchField;
    
    private ProgressDialog progressDialog;
    
    /**
     * Set to the matched row index just before the delayed scroll is posted. The scroll reads it
     * only when it runs.
     */
    private int scrollPosition = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
        super.setupActivity(savedInstanceState, 1);
        setContentView(R.layout.notas);
        AnalyticsTrackers.initialize(getApplicationContext());
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);
        
        notas = new ArrayList<DadosNotas>();
        emptyInfoLayout = (LinearLayout) findViewById(R.id.ll_sem_info);
        listView = (ListView) findViewById(R.id.lv_notas);
        searchField = (EditText) findViewById(R.id.et_pesquisa);
        
        menuHelper=new MenuController(this);
        menuButton=(ImageButton)findViewById(R.id.bt_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The menu state is read before toggleMenu runs. So a click that closes the open
				// menu re-enables the search field and list rows, and a click that opens it
				// disables them.
				if(menuHelper.isMenuOpen()){
					searchField.setEnabled(true);
					AppConfig.setChildrenEnabled(listView, true);
				}else{
					searchField.setEnabled(false);
					AppConfig.setChildrenEnabled(listView, false);
				}
				((InputMethodManager) Notas.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				menuHelper.toggleMenu();					
			}
		});
        
        refreshButton=(ImageButton)findViewById(R.id.bt_atualizar);
        refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The search text is kept, so the refreshed data is filtered by the same text.
				loadData();					
			}
		});

        // Every edit refilters the data already loaded, without a new request.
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
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// DetalheNota reads the grade at this position in the static filtered list.
				Intent i = new Intent(Notas.this, DetalheNota.class);
				i.putExtra("posicao", position);
				startActivity(i);
			}
		});

        //Applies layout colors
        
        LinearLayout topBar=(LinearLayout)findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(LayoutManager.getColor(this, "CorNotas"));
        TextView tv2=(TextView)findViewById(R.id.textView1);
    	tv2.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));
        LinearLayout topContent=(LinearLayout)findViewById(R.id.bkg_content);
        topContent.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        RelativeLayout  searchLayout=(RelativeLayout)findViewById(R.id.RelativeLayout1);
        searchLayout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
       	searchField.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
    	searchField.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
    	LinearLayout separator=(LinearLayout)findViewById(R.id.space_searchbar);
    	separator.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));
       	emptyInfoLayout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
    	TextView tv=(TextView)findViewById(R.id.tv_sem_info);
    	tv.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
    	
        listView.setBackgroundColor(LayoutManager.getColor(this,"CorFundoConteudo"));
        
        final TopBarHelper topBarHelper=new TopBarHelper(this); 
        topBarHelper.showMenuButton();
        topBarHelper.showRefreshButton();
        
        // Loads at once, after all listeners and colours are set, so filterList can use the search
        // field and the empty layout.
        loadData();
        
    }
    
    private void buildUrl(){    	
    	// Resets url to the session's base address plus the resource path, dropping any earlier
    	// query.
    	url = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_notas);
    }
    
    private void appendStudentCode(){
    	// Must follow buildUrl, because it appends to the current url. For example, ".../notas"
    	// with an internal code of 42 becomes ".../notas?codigo=42".
    	url = url + "?codigo=" + AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getCodigoInterno();
    }

    private void loadData(){
    	
    	buildUrl();
    	appendStudentCode();
    	
    	//show progress dialog
    	
    	showProgress(true);
    	
    	VolleyConnection conn = new VolleyConnection(Notas.this);
        conn.setListener(new VolleyConnection.ConnectionListener() {
			
			public void onSuccess(String response) {
				
					
				// Check Exception
				
		    	if (response.indexOf("\"ExceptionDetail\":") > -1){
		    		
		    		String exceptionMessage = JsonParser.parseLoginError(response, Notas.this);	    		
		    		AlertDialog.Builder builder = new AlertDialog.Builder(Notas.this);
			    	builder.setMessage(exceptionMessage);
			    	builder.setNegativeButton(getString(R.string.bt_ok)	, new DialogInterface.OnClickListener() {		    		
			        	
			        	public void onClick(DialogInterface dialog, int id) {
			        		
			        	}		    		
			    	}).show();
			    	
			    	//hide progress dialog
			    	
			    	showProgress(false);
		    	
		    	}else{
		        	
		    		// Parse Notas
		    		
		    		boolean parsed=JsonParser.parseGrades(response);	    	
		    		
		        	//hide progress dialog
		    		
		        	showProgress(false);
		        	
		    		if (parsed){
		    			
		    			// Filter List
		    			
		    			filterList();
		    		
		    		} else {
		    			
		    	    	// Clearing the first-run flag here means a later successful load will not
		    	    	// look for the notification row.
		    	    	AppSession.getInstance().setFirstRun(false);
		    			
		    			if(AppSession.getInstance().isAllowAccess()){
		    				
		    				//Offer to retry
		        			
		    				showLoadError();
		    				
		    			} else {
		    				
		    				//Clear the saved login
		    				
		    				FileStorage fs = new FileStorage();
		    	        	fs.saveText("", AppConfig.getLoginFileName(), Notas.this);
		    	        	
		    	        	//Go to Login screen
		    	        	
		 	        		Intent myIntent = new Intent(Notas.this, Login.class);
		 	        		Notas.this.startActivity(myIntent);
		 	        		Notas.this.finish();
		    	        	Notas.this.overridePendingTransition(0, 0);
		    			}
		    		}
		    	}
			}
			
			public void onStart() {
			}
			
			public void onError(int errorCode, VolleyError error) {
				
				Log.v(AppConfig.getAppName(), (error.getMessage()+" "));		            				
				
				// Parse error message
				
				String s = "";
				
				// The body is decoded only when the error carries response data. Otherwise, or on
				// an unsupported charset, s stays empty and the retry dialog is shown.
				if(error.networkResponse != null && error.networkResponse.data != null){
				
					try {
						s = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
					} catch (UnsupportedEncodingException e) {

					}
				}
				
		    	if (s.indexOf("\"ExceptionDetail\":") > -1){
		    		
		    		String exceptionMessage = JsonParser.parseLoginError(s, Notas.this);		    		
		    		AlertDialog.Builder builder = new AlertDialog.Builder(Notas.this);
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
		    		showLoadError();
	            	// The flag is cleared after the retry dialog opens, so a successful retry
	            	// lists the grades without the notification search.
	            	AppSession.getInstance().setFirstRun(false);
		    	}
				   
			}
		});
	
        conn.getJson(url);
    }
    
    private void filterList(){
    	
    	// Returns before clearing when the session holds no grades, so the previous rows and
    	// adapter stay on screen.
    	if (AppSession.getInstance().getNotas() == null) return;
    	notas.clear();
    	
    	//Filters the list according to the search keyword
    	
    	for (DadosNotas n : AppSession.getInstance().getNotas()){
    		// Assumes every subject is non-null, or this throws. The match is a case-insensitive
    		// substring, and empty text matches all.
    		if (n.getDisciplina().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())){
    			notas.add(n);
    		}    		    		
    	}
    	
    	//If there's no search criteria and the list is empty, show the "No info" layout
    	
    	if (notas.size() == 0 && searchField.getEditableText().toString().equals("")) {
    		emptyInfoLayout.setVisibility(View.VISIBLE);
    	} else {
    		emptyInfoLayout.setVisibility(View.GONE);
    	}

    	final NotasAdapter adapter = new NotasAdapter(Notas.this, notas);
        // A new adapter is set on every call, replacing the old one.
        listView.setAdapter(adapter); 
        
        //Verify if activity has been called by an accessed notification
        
        if (AppSession.getInstance().isFirstRun()){
        	if(AppSession.getInstance().getScreenType() == 2)
        	{
                Log.v("Sophia", ("DEntro Notificacao Notas 3"));
        		
           		//Prevents from running notification screen again
        		
        		AppSession.getInstance().setFirstRun(false);
        		
        		int notificationID = AppSession.getInstance().getNotificationId();
        		  		
        		Log.v("Sophia", ("DEntro Notificacao Notas 4"));
        		int position = 0;
        		boolean hasFound = false;
	    		// position counts entries of the full session list, not of the filtered notas. The
	    		// two agree only while the search text is empty.
	    		for (DadosNotas n : AppSession.getInstance().getNotas()){
	    			// Stops at the first entry whose code equals the notification id.
	    			if(n.getCodigo() == notificationID)
	    			{		    				
		    			Log.v("Sophia", ("DEntro Notificacao Notas 5"));
		    			//Then scroll to the row matching the notification id
		    			hasFound = true;
		    			scrollPosition = position;
		                // trigger scroll runnable after 500 msec
		                final Handler handler = new Handler();
		                // The scroll is posted to run 500 ms later on this thread's looper, and it
		                // uses scrollPosition as it stands at that moment.
		                handler.postDelayed(new Runnable() {
		                    public void run() {
		                    	Log.v("Sophia", ("Rock and Roll " + scrollPosition));
		                        listView.smoothScrollToPositionFromTop(scrollPosition,0);
		                    }
		                }, 500);
		    			Log.d("Sophia","list got updated, do what ever u want");
		   		        adapter.notifyDataSetChanged();
	    				break;
	    			}	    					    			
	    			position++;		    			
	    		}
	    		
	    		// With no match, a dialog that cannot be cancelled says so. Its OK button only
	    		// closes it, and the list stays on screen.
	    		if(!hasFound)
	    		{
	    			AlertDialog.Builder builder = new AlertDialog.Builder(Notas.this);
    	        	builder.setMessage(getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado))
    	                   .setCancelable(false)
    	                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	                	   public void onClick(DialogInterface dialog, int id) {
    	                        dialog.cancel();
    	                	   }
    	                   });
    	            builder.create().show();
	    		}
        	}
        }
    }

    //Shows an alert to retry when there's some failure while loading screen
    
    public void showLoadError(){
    	
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	// Yes reloads, which can reopen this dialog if the request fails again. No
		        	// only closes the dialog.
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
    		// An earlier dialog, from an overlapping load, is closed before the new one.
    		if (progressDialog != null) progressDialog.dismiss();
    		progressDialog=ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
    	}else{
    		progressDialog.dismiss();
    	}    	
    }
}
