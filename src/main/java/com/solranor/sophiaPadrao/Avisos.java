/*
 * Loads the notices of the student selected in AppSession from the server, stores them through
 * JsonParser.parseNotices and lists them with a case-insensitive title search. loadNotices builds
 * the URL and shows the progress dialog. On success it then reports a server error message,
 * refilters, offers a retry, or clears the saved login and goes back to Login when no access is
 * allowed. filterNotices rebuilds filteredList and a new NoticesAdapter on each call. On the
 * session's first run it also opens the notice that matches the notification id. Tapping a row
 * opens DetalheAviso with that filtered entry's title and description.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosAviso;
import com.solranor.sophia.adapters.NoticesAdapter;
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

public class Avisos extends BaseActivity {

	private ProgressDialog dialog;

	private EditText editText;

	private ListView listView;

	/**
	 * Item clicks index into this list, so it has to stay the list given to the current adapter.
	 */
	private ArrayList<DadosAviso> filteredList;

	private ImageButton menuBtn, atualizarBtn;

	private MenuController menuController;

	/**
	 * Built in two steps: buildBaseUrl overwrites it and appendQueryParams appends to it, so for
	 * each request they must run in that order.
	 */
	private String url;

	private LinearLayout no_info_ll;



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.setupActivity(savedInstanceState, 1);
		setContentView(R.layout.avisos);

		//rastreamento de métricas
		AnalyticsTrackers.initialize(this.getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

		filteredList = new ArrayList<DadosAviso>();
		no_info_ll = (LinearLayout) findViewById(R.id.ll_sem_info);

		//O ListView é acessado para ser recarregado com os avisos, exibindo somente os avisos filtrados pela pesquisa
		listView = (ListView) findViewById(R.id.lv_avisos);
		editText = (EditText) findViewById(R.id.et_pesquisa);

		//momentum menu
		menuController = new MenuController(Avisos.this);
		menuBtn = (ImageButton) this.findViewById(R.id.bt_menu);
		atualizarBtn = (ImageButton) this.findViewById(R.id.bt_atualizar);

		//barra superior
		LinearLayout top_bar = (LinearLayout) findViewById(R.id.ll_topBar);
		top_bar.setBackgroundColor(LayoutManager.getColor(this, "CorAvisos"));

		//títulos de texto
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));

		//conteúdo
		LinearLayout mainListLL = (LinearLayout) findViewById(R.id.bkg_content);
		mainListLL.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

		//barra de pesquisa
			editText.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
			editText.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));

			//quebra de linha entre barra de pesquisa e conteúdo
			LinearLayout spaceSearchBarLL = (LinearLayout) findViewById(R.id.space_searchbar);
			spaceSearchBarLL.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));

			//bloco de texto "não há informações" disponíveis
			no_info_ll.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

			TextView no_info_txt = (TextView) findViewById(R.id.tv_sem_info);
			no_info_txt.setTextColor(LayoutManager.getColor(this, "CorAvisosTexto"));

		//lista de avisos
			listView.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

		//top bar
		TopBarHelper topBarHelper = new TopBarHelper(this);
		topBarHelper.showMenuButton();
		topBarHelper.showRefreshButton();

		menuBtn.setOnClickListener(new View.OnClickListener() {

			// Quando clicamos no botão chamamos o método toggleMenu
			// que abrirá (ou fechará) o menu momentum
			@Override
			public void onClick(View v) {

				// The keyboard is hidden first. isMenuOpen is read before toggleMenu, so a closed
				// menu disables the search field and list rows as it opens, and an open menu
				// enables them again as it closes.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

				if(menuController.isMenuOpen() == false){
					editText.setEnabled(false);
					AppConfig.setChildrenEnabled(listView, false);
				} else {
					editText.setEnabled(true);
					AppConfig.setChildrenEnabled(listView, true);
				}

				menuController.toggleMenu();
			}
		});

		atualizarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNotices();
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				filterNotices();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				Intent intent = new Intent(Avisos.this, DetalheAviso.class);

				// position refers to filteredList, the list given to the current adapter, so the
				// entry shown in that row is the one opened.
				intent.putExtra("titulo", filteredList.get(position).getTitulo());
				intent.putExtra("descricao", filteredList.get(position).getDescricao());

				startActivity(intent);

			}
		});


		loadNotices();

	}

	/**
	 * Resets url to the session's base address followed by the notices path from resources, which
	 * drops any query parameters appended before.
	 */
	private void buildBaseUrl(){

		//avisos_url
		url = AppSession.getInstance().getSophiaUrl() + this.getString(R.string.url_avisos);

	}


	/**
	 * Appends the internal code, user type and financial and pedagogical responsible values of the
	 * student at the selected tab. Example: internal code 123 gives
	 * "...?codigo=123&tipoUsuario=...".
	 */
	private void appendQueryParams(){
		//dados do aluno selecionado
		DadosAlunos dados = AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab());

		//Pedindo somente dos avisos somente do usuário logado
		url = url+"?codigo="+dados.getCodigoInterno();
		url = url+"&tipoUsuario="+dados.getTipoUsuario()+"&responsavelFinanceiro="+dados.getResponsavelFinanceiro()+"&responsavelPedagogico="+dados.getResponsavelPedagogico();
	}

	private void loadNotices(){

		buildBaseUrl();
		appendQueryParams();

		//Recebendo a resposta e conversando
		setLoading(true);
		VolleyConnection conn = new VolleyConnection(Avisos.this);
		conn.setListener(new VolleyConnection.ConnectionListener() {
			@Override
			public void onSuccess(String response) {
				boolean sucesso;
				Log.i("Sophia", "RESPOSTA: " + response);

				// A body that contains an ExceptionDetail key is treated as a server error: its
				// parsed message is shown in a dialog whose OK button only closes it, and the
				// method returns before any notices are parsed.
				int posError = response.indexOf("\"ExceptionDetail\":");
				if(posError > -1){

					String message = JsonParser.parseLoginError(response,
							Avisos.this);

					AlertDialog.Builder aviso = new AlertDialog.Builder(
							Avisos.this);
					aviso.setMessage(message);
					aviso.setNegativeButton(getString(R.string.bt_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
								}
							}).show();

					setLoading(false);
					return;

				}

				// Parses the body and stores the notices in the session; false sends control to
				// the retry or logout branch below.
				sucesso = JsonParser.parseNotices(response);

				setLoading(false);

				if(sucesso){ //se havia informações e foram gravadas na sessão

					filterNotices();

				} else { //ou se houve algum erro em buscar as informações

					//já houve a primeira chamada
					AppSession.getInstance().setFirstRun(false);


					// First-run was cleared just before this, so a later successful retry does not
					// try to open the notified notice.
					if(AppSession.getInstance().isAllowAccess()){ //se tiver algum dado em cache

						//oferece opção de voltar ou tentar de novo
						showRetryDialog();

					} else { //se não tiver nenhum dado em cache

						// Overwrites the stored login with an empty string, then opens Login;
						// finish removes this screen.
						FileStorage fs = new FileStorage();
						fs.saveText("", AppConfig.getLoginFileName(), Avisos.this);

						Intent intent = new Intent(Avisos.this, Login.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);

					}

				}

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onError(int statusCode, VolleyError error) {

				// Stays empty when the error carries no response body, so the ExceptionDetail
				// check fails and the retry dialog is shown.
				String errorContent = "";

				if(error.networkResponse != null && error.networkResponse.data != null){
					try {
						// Decodes the body with the charset taken from the response headers; if
						// that charset is unsupported, the body stays empty.
						errorContent = new String(error.networkResponse.data,HttpHeaderParser.parseCharset(error.networkResponse.headers));
					} catch (UnsupportedEncodingException ignored) {}
				}

				int posError = errorContent.indexOf("\"ExceptionDetail\":");
				if(posError > -1){

					String message = JsonParser.parseLoginError(errorContent, Avisos.this);
					AlertDialog.Builder aviso = new AlertDialog.Builder(Avisos.this);
					aviso.setMessage(message);
					aviso.setNegativeButton(getString(R.string.bt_ok),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					}).show();
					setLoading(false);

				} else {

					setLoading(false);
					//já houve a primeira chamada
					AppSession.getInstance().setFirstRun(false);

					//oferece opção de voltar ou tentar de novo
					showRetryDialog();

					// Appending a space gives a non-null log text even when the error has no
					// message.
					Log.v(AppConfig.getAppName(), error.getMessage() + " ");
				}

			}
		});

		conn.getJson(url);
	}

	private void filterNotices(){
		// Returns before clearing when no notices are stored, so the list keeps what it showed
		// before.
		if (AppSession.getInstance().getAvisos() == null) return;
		filteredList.clear();
		ArrayList<DadosAviso> avisos = AppSession.getInstance().getAvisos();

		for(DadosAviso aviso : avisos){
			if(aviso.getTitulo().toUpperCase().contains(editText.getEditableText().toString().toUpperCase())){
				filteredList.add(aviso);
			}
		}
		// The empty-state block shows only when nothing is listed and the search is empty. For
		// example, no stored notices shows it, while a search such as "xyz" with no matches hides
		// it and leaves the list empty.
		if(filteredList.size() == 0 && editText.getEditableText().toString().equals("")){
			no_info_ll.setVisibility(View.VISIBLE);
		} else {
			no_info_ll.setVisibility(View.GONE);
		}
		// A new adapter is set on every call, so each keystroke replaces the list's adapter.
		NoticesAdapter adapter = new NoticesAdapter(this, filteredList, listView);
		listView.setAdapter(adapter);


		// On the first run the notice whose code equals getNotificationId() is opened, and the flag
		// is cleared first so later refilters, such as each keystroke, do not open it again.
		if(AppSession.getInstance().isFirstRun()){

			//DESMARCAR PRIMEIRA CHAMADA NA SESSION
			AppSession.getInstance().setFirstRun(false);

			//ABRE O AVISO INDICADO SE FOR A PRIMEIRA CHAMADA
			int code = AppSession.getInstance().getNotificationId();
			// Searches all stored notices, not only the filtered ones, for the notified code. The
			// first match is opened, and a dialog reports when none matches.
			ArrayList<DadosAviso> dadosAviso = AppSession.getInstance().getAvisos();
			boolean id_sucesso = false;
			for(DadosAviso dados:dadosAviso){
				if(dados.getCodigo() == code){

					id_sucesso = true;
					Intent i = new Intent(this, DetalheAviso.class);
					i.putExtra("titulo", dados.getTitulo());
					i.putExtra("descricao", dados.getDescricao());
					startActivity(i);

					break;
				}
			}

			if(id_sucesso == false){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado)).
						setCancelable(false).
						setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});

				AlertDialog alert = builder.create();
				alert.show();
			}

		}
	}


	/**
	 * ALERT DE TENTATIVA
	 */
	public void showRetryDialog(){

		// Yes reruns loadNotices, which rebuilds the URL and shows the loading dialog again; No
		// only closes the dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	loadNotices();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.dialog_falha_carregar)).setPositiveButton(this.getString(R.string.bt_sim), dialogClickListener)
		    .setNegativeButton(this.getString(R.string.bt_nao), dialogClickListener).show();

	}


	/**
	 * A show closes the dialog shown before, if any. A dismiss before any show throws on the null
	 * dialog and is only logged by the catch.
	 */
	public void setLoading(boolean onOff){
		try {

			if(onOff){
				if (dialog != null) dialog.dismiss();
				dialog = ProgressDialog.show(Avisos.this, "", this.getString(R.string.dialog_carregando));
			} else {
				// After loadNotices calls setLoading(true), every branch of both callbacks calls
				// setLoading(false).
				dialog.dismiss();
			}

		} catch (Exception e) {
			Log.v(AppConfig.getAppName(), "Error = " + e.toString());
		}
	}


}
