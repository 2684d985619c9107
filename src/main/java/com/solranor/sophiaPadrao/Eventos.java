/*
 * Lists calendar events for the selected student, with a live text search. onCreate wires the
 * menu, refresh and search controls, applies colours and calls loadEvents. loadEvents builds the
 * URL from the session server and the student code, then fetches JSON through VolleyConnection. On
 * a successful parse, filterEvents reads the calendars from AppSession, keeps each one that has an
 * event matching the search text and rebinds the list adapter. Failures show the server's error
 * message or a retry prompt; when the session disallows access, they clear the saved login and
 * return to Login. Each request opens a progress dialog, and every outcome dismisses it.
 */
package com.solranor.sophiaPadrao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.adapters.CalendarEventAdapter;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosCalendario;
import com.solranor.sophia.beans.DadosEventoCalendario;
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

public class Eventos extends BaseActivity {
	
	
	private ImageButton menuButton;
	private ImageButton refreshButton;
	private EditText searchField;
	private ListView eventosList;
	private LinearLayout emptyInfoLayout;
	
	private MenuController menuController;
	private ProgressDialog progressDialog;
	
	/**
	 * Rebuilt from scratch by buildUrl on every load, so appendStudentCode never stacks a second
	 * query string.
	 */
	private String url;
	
	/**
	 * Calendars currently shown; replaced by a new list on each filter pass.
	 */
	private ArrayList<DadosCalendario> filteredCalendars;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 1);
		setContentView(R.layout.eventos);
		
		AnalyticsTrackers.initialize(getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

		filteredCalendars = new ArrayList<DadosCalendario>();
		
		emptyInfoLayout = (LinearLayout) findViewById(R.id.ll_sem_info);
		eventosList = (ListView) findViewById(R.id.lv_eventos);
		searchField = (EditText) findViewById(R.id.et_pesquisa);
		
		//configuracao de acoes do menu
		menuController = new MenuController(Eventos.this);
    	menuButton = (ImageButton) findViewById(R.id.bt_menu);
    	menuButton.setOnClickListener(new View.OnClickListener() 
    	{
            @Override
            public void onClick(View v) 
            {
            	
	    		// Before the toggle, search and list are disabled when the menu is about to open
	    		// and re-enabled when it is about to close; the keyboard is always hidden.
	    		if(!menuController.isMenuOpen()){
	    			searchField.setEnabled(false);
	    			AppConfig.setChildrenEnabled(eventosList, false);
	    		}
	    		else{
	    			searchField.setEnabled(true);
	    			AppConfig.setChildrenEnabled(eventosList, true);
	    		}
    			
            	
            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            	menuController.toggleMenu();
            }
    	});	
		
    	refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
    	refreshButton.setOnClickListener(new View.OnClickListener() 
    	{
            @Override
            public void onClick(View v) 
            {
            	loadEvents();
            }
    	});	
		
    	// Each text change refilters the calendars already in the session; no request is made.
    	searchField.addTextChangedListener(new TextWatcher() 
    	{

    		@Override
    		public void afterTextChanged(Editable s) 
    		{
    			filterEvents();
    		}
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before,int count) {}
    	});
    	
		//cores de backgrounds
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_topBar);
		ll.setBackgroundColor(LayoutManager.getColor(Eventos.this,"CorEventos"));
		
		((TextView) findViewById(R.id.textView1)).setTextColor(LayoutManager.getColor(Eventos.this,"CorTextoMenu"));
		
		LinearLayout ll_bkg_content = (LinearLayout)findViewById(R.id.bkg_content);
		ll_bkg_content.setBackgroundColor(LayoutManager.getColor(Eventos.this,"CorFundoConteudo"));
		
		RelativeLayout rl_bkg_search = (RelativeLayout)findViewById(R.id.RelativeLayout1);
		rl_bkg_search.setBackgroundColor(LayoutManager.getColor(Eventos.this,"CorFundoPesquisa"));
		searchField.setBackgroundColor(LayoutManager.getColor(Eventos.this,"CorFundoPesquisa"));
		searchField.setTextColor(LayoutManager.getColor(Eventos.this,"CorTextoPesquisa"));
		
		LinearLayout ll_bkg_space = (LinearLayout)findViewById(R.id.space_searchbar);
		ll_bkg_space.setBackgroundColor(LayoutManager.getColor(Eventos.this,"CorEspacoBarraPesquisa"));
		
		emptyInfoLayout.setBackgroundColor(LayoutManager.getColor(Eventos.this,"CorFundoConteudo"));	
		
		(( TextView)findViewById(R.id.tv_sem_info)).setTextColor(LayoutManager.getColor(Eventos.this,"CorTextoPesquisa"));
		
		eventosList.setBackgroundColor(LayoutManager.getColor(Eventos.this,"CorFundoConteudo"));
		
		TopBarHelper topBarHelper = new TopBarHelper(this);
		topBarHelper.showMenuButton();
		topBarHelper.showRefreshButton();
		
		loadEvents();
		
	}
	
	/**
	 * Must run before appendStudentCode, which appends to the url this sets.
	 */
	private void buildUrl(){
		
		String server = AppSession.getInstance().getSophiaUrl();
		url = server + getString(R.string.url_eventos);
		
	}

	private void appendStudentCode(){
		int selectedStudent = AppSession.getInstance().getSelectedTab();
		
		DadosAlunos student = AppSession.getInstance().getLogin().getAlunos().get(selectedStudent);

		// E.g. internal code "42" makes url end with "?codigo=42".
		url = url + "?codigo=" + student.getCodigoInterno();
		
	}

	
	private void loadEvents(){
		
		buildUrl();
		
		appendStudentCode();
		
		// showProgress(true) dismisses any earlier dialog first, so repeated refreshes do not
		// stack dialogs.
		showProgress(true);
		
		VolleyConnection connection = new VolleyConnection(this);
		connection.setListener(new VolleyConnection.ConnectionListener() 
		{
			
			@Override
			public void onSuccess(String response) 
	        {

				// trata a mensagem de erro que o servidor retorna
		    	if(response.indexOf("\"ExceptionDetail\":") > -1)
		    	{
			    	// A server error can arrive in a successful response. A body containing the
			    	// "ExceptionDetail" key is turned into a message whose OK button only closes
			    	// the dialog.
			    	String errorMessage = JsonParser.parseLoginError(response,Eventos.this);
				    AlertDialog.Builder dialog = new AlertDialog.Builder(Eventos.this);
					dialog.setMessage(errorMessage);
					dialog.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					}).show();
		    		
		    		
		    		showProgress(false);
		    		return;
		    	}
				
				boolean success;
				
				// The parser's boolean picks the path: true refilters with the current search
				// text; false leads to a retry prompt or a logout.
				success = JsonParser.parseCalendarEvents(response);
				
				showProgress(false);
				
				if(success){
					
					filterEvents();
					
					
				}
				else{

					//verifica sé deve exibir uma msg de erro
					if(AppSession.getInstance().isAllowAccess())
					{
						// While the session still allows access, the user is offered a retry.
						showRetryDialog();
					}
					else
					{
						// Otherwise the saved login file is overwritten with an empty string, and
						// Login replaces this activity.
						FileStorage storage = new FileStorage();
						storage.saveText("", AppConfig.getLoginFileName(), Eventos.this);
						
						Intent t = new Intent(Eventos.this, Login.class);
						startActivity(t);
						finish();
						overridePendingTransition(0, 0);
					}
				}
	        }

			@Override
			public void onStart() {}
			

	        @Override
			public void onError(int errorNum, VolleyError error) 
	        {
				// Decodes the HTTP error body with the charset from its headers; if decoding
				// fails, stringData stays empty and the code falls through to the retry prompt.
				String stringData = "";  
		        //captura a msg de retorno do servidor
				if(error.networkResponse !=null)
				{
			         if(error.networkResponse != null && error.networkResponse.data!= null)
			         {
			             try {  
			            	 stringData = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));  
			             } catch (UnsupportedEncodingException e) { }  
			 
			         }	
				}
		            
        		// trata a mensagem de erro que o servidor retorna
		    	if(stringData.indexOf("\"ExceptionDetail\":") > -1)
		    	{
			    	String errorMessage = JsonParser.parseLoginError(stringData,Eventos.this);
				    AlertDialog.Builder dialog = new AlertDialog.Builder(Eventos.this);
					dialog.setMessage(errorMessage);
					dialog.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					}).show();
		    		
		    		
		    		showProgress(false);
		    		return;
		    	}
		    	
				
				// Any other failure, including one with no network response, shows the retry
				// prompt and logs the error.
				showProgress(false);
				showRetryDialog();
				Log.v(AppConfig.getAppName(),error.getMessage()+" ");
			}
		});
		
		// The request starts only after the listener is set, so every callback reaches it.
		connection.getJson(url);
		
	}
	
	
	
	private void filterEvents()
	{
		
		// Rebuilt on each call so earlier matches do not carry over.
		filteredCalendars = new ArrayList<DadosCalendario>();

		
		ArrayList<DadosCalendario> calendars = AppSession.getInstance().getCalendarioEvents();

		// The session holds no calendar list until a load succeeds, for example when typing after
		// a failed first load; then there is nothing to filter.
		if (calendars == null) return;
		for(DadosCalendario calendar : calendars)
		{
			
			boolean achou = false;
			
			for(DadosEventoCalendario event : calendar.getEventos())
			{
				// Case-insensitive substring match, e.g. "prova" matches "Prova Final". An empty
				// search matches every event, so every calendar with at least one event is kept; a
				// calendar with no events is never kept.
				if(event.getDescricao().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase()))
				{
					achou = true;
					break;
				}
		
			}
			
			if(achou)
			{
	
				filteredCalendars.add(calendar);
			}
				
		}

		// The empty-info panel shows only when nothing matched and the search is empty; a search
		// with no match just shows an empty list.
		if(filteredCalendars.size() == 0 && searchField.getEditableText().toString().equals(""))//sem eventos e sem pesquisa, exibe a mensagem de sem informacao
			emptyInfoLayout.setVisibility(LinearLayout.VISIBLE);
		else
			emptyInfoLayout.setVisibility(LinearLayout.GONE);
			
		// The adapter also gets the search text along with the filtered calendars.
		CalendarEventAdapter adapter = new CalendarEventAdapter(this, filteredCalendars, searchField.getEditableText().toString());
		eventosList.setAdapter(adapter);
	}
	
	
	/**
	 * Only the positive button reloads; the negative one just closes the prompt.
	 */
	public void showRetryDialog()
	{
	
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	loadEvents();
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_falha_carregar)).setPositiveButton(getString(R.string.bt_sim), dialogClickListener).setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();		
	}

	
	public void showProgress(boolean show)
	{
		// Showing replaces any open dialog; hiding dismisses the current one.
		if(show) {
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
		} else
			progressDialog.dismiss();
			
	}
	
	

	
}
