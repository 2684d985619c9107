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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.adapters.AvisosAdapter;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosAviso;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MainMenuView;
import com.solranor.sophia.core.VolleyConnection;
import com.solranor.sophia.helpers.TopBarHelper;
import com.solranor.sophia.parser.JsonParser;
import com.solranor.sophia.session.FileStorage;
import com.solranor.sophiaPadrao.View.Login;
import com.prima.colegioBrasilis.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Lista de avisos do aluno da aba selecionada, com filtro por título e abertura automática do
 * aviso guardado em getNotificationId na primeira execução.
 */
public class XAvisos extends BaseActivity {
	// variaveis do layout
	private RelativeLayout searchLayout;
	private EditText searchField;
	private LinearLayout menuLayout;
	private ListView avisosList;
	private ImageButton searchButton, refreshButton;
	private LinearLayout semInfoLayout;

	private String url;

	// lista de avisos filtrada
	private ArrayList<DadosAviso> avisos;

	// variavel de progresso
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, 1);
		setContentView(R.layout.avisos);
		avisos = new ArrayList<DadosAviso>();

		AnalyticsTrackers.initialize(this.getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP)
				.enableAutoActivityTracking(true);

		// binding na variaveis
		searchLayout = (RelativeLayout) findViewById(R.id.rl_pesquisa);
		searchField = (EditText) findViewById(R.id.et_pesquisa);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		avisosList = (ListView) findViewById(R.id.lv_avisos);
		searchButton = (ImageButton) findViewById(R.id.bt_pesquisar);
		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		semInfoLayout = (LinearLayout) findViewById(R.id.ll_sem_info);

		// Gerenciando o menu
		new MainMenuView(menuLayout, this);
		
		// layouts
		// espaco superior
		LinearLayout ll_espacosup = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
		ll_espacosup.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoSuperiorXLarge"));
		
		// topbar
		LinearLayout ll_cortopbar = (LinearLayout) findViewById(R.id.ll_topBar);
		ll_cortopbar.setBackgroundColor(LayoutManager.getColor(this, "CorAvisos"));
		TextView textoTopbar = (TextView) findViewById(R.id.textView1);
		textoTopbar.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));
		// barra de pesquisa
		LinearLayout ll_corbkgsearch = (LinearLayout) findViewById(R.id.ll_bkg_search);
		ll_corbkgsearch.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
		searchField.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
		searchField.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
		LinearLayout ll_corespaco = (LinearLayout) findViewById(R.id.space_searchbar);
		ll_corespaco.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));

		// restando componentes do layout
		semInfoLayout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		TextView semInfoText = (TextView) findViewById(R.id.tv_sem_info);
		semInfoText.setTextColor(LayoutManager.getColor(this, "CorAvisosTexto"));
		avisosList.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		

		// Gerenciando os componentes do topbar
		TopBarHelper topBarHelper = new TopBarHelper(this);
		topBarHelper.showRefreshButton();
		topBarHelper.showSearchButton();

		// Eventos dos botoes do topbar
		// mostrando e escondendo a barra de pesquisa
		// e com comandos para abrir e fechar o teclado automaticamente
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (searchLayout.getVisibility() == View.VISIBLE) {
					searchLayout.setVisibility(View.GONE);
					searchField.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				} else {
					searchLayout.setVisibility(View.VISIBLE);
					searchField.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});

		// botao de atualizar
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Desativado até a resposta chegar, para evitar requisições repetidas; onSuccess e
				// onError o reativam, também no ramo de ExceptionDetail.
				refreshButton.setEnabled(false);
				// A pesquisa é fechada e limpa antes de recarregar, assim filterAvisos mostra a
				// lista inteira.
				searchLayout.setVisibility(View.GONE);
				searchField.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				loadAvisos();
			}
		});
		// FIM dos eventos dos botoes do topbar

		// filtrando as notificacoes por titulo
		searchField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Refiltra a cada edição; setText("") nos botões também chega aqui.
			public void afterTextChanged(Editable s) {
				filterAvisos();
			}
		});

		// ao selecionar um aviso, cria-se uma nova activity para apresentar os
		// detalhes dessa notificacao
		avisosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(XAvisos.this, DetalheAviso.class);

				// position indexa a lista filtrada "avisos", que é a mesma passada ao adapter, e
				// não a lista completa da sessão.
				intent.putExtra("titulo", avisos.get(position).getTitulo());
				intent.putExtra("descricao", avisos.get(position).getDescricao());

				startActivity(intent);
			}

		});

		// carregando as notificacoes da web
		loadAvisos();
	}

	// funcões para montar a URL da requisicao JSON
	private void buildBaseUrl() {
		this.url = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_avisos);
	}

	/**
	 * O aluno é o de índice getSelectedTab na lista de alunos do login; a URL fica no formato
	 * "?codigo=X&tipoUsuario=Y&responsavelFinanceiro=Z&responsavelPedagogico=W", com os valores
	 * sem codificação.
	 */
	private void appendQuery() {
		DadosAlunos aluno = AppSession.getInstance().getLogin()
				.getAlunos().get(AppSession.getInstance().getSelectedTab());

		this.url += "?codigo=" + aluno.getCodigoInterno();
		this.url += "&tipoUsuario=" + aluno.getTipoUsuario()
				+ "&responsavelFinanceiro="
				+ aluno.getResponsavelFinanceiro()
				+ "&responsavelPedagogico="
				+ aluno.getResponsavelPedagogico();
	}

	/**
	 * Efetua um request ao JSON dos avisos, na URL montada, e trata a
	 * resposta
	 */
	private void loadAvisos() {
		// buildBaseUrl sobrescreve a url antes de appendQuery concatenar, senão os parâmetros se
		// acumulariam a cada recarga.
		buildBaseUrl();
		appendQuery();

		showProgress(true);

		VolleyConnection vc = new VolleyConnection(this);
		vc.setListener(new VolleyConnection.ConnectionListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				showProgress(false);

				// caso o servidor retorne uma excecao, mostra a mensagem de erro
				if (response.indexOf("\"ExceptionDetail\":") > -1) {
					String erro = JsonParser.parseLoginError(response, XAvisos.this);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(XAvisos.this);
					alertDialogBuilder.setMessage(erro);
					alertDialogBuilder.setNegativeButton(getString(R.string.bt_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).show();

					// showProgress(false) aqui é uma segunda chamada; o try/catch de showProgress
					// absorve falhas do dismiss repetido.
					showProgress(false);
					refreshButton.setEnabled(true);
					return;
				}
				boolean result = JsonParser.parseNotices(response);

				refreshButton.setEnabled(true);

				// se a operacao for efetuada corretamente, chama a function
				// filterAvisos, senao desativa a flag de sessao e mostra uma
				// mensagem de erro ou volta ao login
				if (result) {
					filterAvisos();
				} else {
					// Desliga firstRun para que uma falha não dispare depois a abertura automática
					// de um aviso.
					AppSession.getInstance().setFirstRun(false);

					// usuario ja provou que tem dados, realmente é um erro
					if (AppSession.getInstance().isAllowAccess()) {
						showLoadError();
					} else {// logo, seu login ou senha foi alterado, e precisa
							// fazer login novamente
						FileStorage fs = new FileStorage();
						// Grava texto vazio no arquivo de login para apagar as credenciais salvas
						// antes de mandar ao Login.
						fs.saveText("", AppConfig.getLoginFileName(), XAvisos.this);

						// Cria um intent para iniciar a activity
						Intent intent = new Intent(XAvisos.this, Login.class);
						startActivity(intent);
						XAvisos.this.finish();

						// Transição (0, 0) troca de tela sem animação.
						XAvisos.this.overridePendingTransition(0, 0);
					}
				}
			}

			@Override
			public void onError(int code, VolleyError error) {
				String errorResponse = "";
				
				// networkResponse é nulo em falhas sem resposta HTTP (tempo esgotado, sem rede);
				// nesse caso errorResponse continua vazio e cai no erro genérico.
				if (error.networkResponse != null && error.networkResponse.data != null){
					try {
						// Decodifica o corpo com o charset do cabeçalho Content-Type; charset
						// inválido deixa errorResponse vazio.
						errorResponse = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
					} catch (UnsupportedEncodingException e) {
					}
				}
				
				if (errorResponse.indexOf("\"ExceptionDetail\":") > -1)
				{
					String erro = JsonParser.parseLoginError(errorResponse, XAvisos.this);
	
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(XAvisos.this);
					alertDialogBuilder.setMessage(erro);
					alertDialogBuilder.setNegativeButton(getString(R.string.bt_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).show();
					showProgress(false);
					refreshButton.setEnabled(true);
					return;
				}
				
				AppSession.getInstance().setFirstRun(false);

				showProgress(false);
				refreshButton.setEnabled(true);
				// mostra a mensagem de erro
				showLoadError();
				
				Log.v(AppConfig.getAppName(), error.getMessage() + " ");
			}
		});

		vc.getJson(this.url);
	}

	/**
	 * Filtra as noticias da lista de acordo com o texto aplicado na barra de
	 * pesquisa, e as guarda na taxa de dados chamada avisos.
	 */
	private void filterAvisos() {
		// zera a taxa de dados antes de executar o filtro
		avisos.clear();

		// Se a sessão não tem avisos, a lista fica vazia e semInfoLayout mantém a visibilidade
		// anterior.
		if (AppSession.getInstance().getAvisos() != null) {
			// faz a pesquisa filtro pelo titulo das noticias, parseando os dois
			// para maiusculo, para facilitar a pesquisa
			for (DadosAviso aviso : AppSession.getInstance().getAvisos()) {
				if (aviso.getTitulo().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())) {
					avisos.add(aviso);
				}
			}

			// A mensagem de "sem informações" só aparece quando não há avisos e não há busca;
			// busca sem resultado deixa só a lista vazia.
			if (avisos.size() == 0 && searchField.getEditableText().toString().equals("")) {
				semInfoLayout.setVisibility(View.VISIBLE);
			} else {
				semInfoLayout.setVisibility(View.GONE);
			}
		}

		// Inicia o Adapter de acordo com a lista de notificacoes a ser mostrada
		AvisosAdapter avisoAdapter = new AvisosAdapter(this, avisos, avisosList);
		// Define o Adapter
		avisosList.setAdapter(avisoAdapter);

		// Só na primeira execução (por exemplo vinda de notificação) procura o aviso de código
		// getNotificationId e abre seu detalhe; firstRun é desligado antes, para não repetir em
		// refiltragens.
		if (AppSession.getInstance().isFirstRun()) {
			AppSession.getInstance().setFirstRun(false);

			int idNotification = AppSession.getInstance().getNotificationId();

			boolean encontrado = false;
			// Aqui getAvisos não é checado contra null, diferente do bloco acima.
			for (DadosAviso aviso : AppSession.getInstance().getAvisos()) {
				if (aviso.getCodigo() == idNotification) {
					Intent intent = new Intent(this, DetalheAviso.class);

					intent.putExtra("titulo", aviso.getTitulo());
					intent.putExtra("descricao", aviso.getDescricao());
					
					encontrado = true;

					startActivity(intent);
					break;
				}
			}

			// Sem aviso com esse código, avisa o usuário num diálogo não cancelável que fecha com
			// "OK".
			if (!encontrado) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado))
						.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
	 * Mostra uma mensagem de erro durante o carregamento dos dados, e
	 * disponibiliza a opcao de tentar novamente
	 */
	public void showLoadError() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	// "Sim" repete a requisição inteira, remontando a URL.
		        	loadAvisos();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            //nada a ser feito
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(XAvisos.this);
		builder.setMessage(getString(R.string.dialog_falha_carregar))
				.setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
				.setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
	}

	/**
	 * Barra de progresso
	 * 
	 * @param show
	 *            - Mostra o indicador de progresso
	 */
	public void showProgress(boolean show) {
		// Falhas ao mostrar ou fechar o diálogo (activity encerrada, progressDialog nulo) são só
		// registradas no log.
		try {
			if (show) {
				progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
			} else {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			Log.v(AppConfig.getAppName(), "Error = " + e.toString());
		}
	}
}
