package com.solranor.sophiaPadrao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.adapters.BulletinAdapter;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosBoletim;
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
 * Notas
 * Classe principal para mostrar todas as notas do aluno selecionado
 * Todas as notas sao mostradas uma por celula da lista e sao clicaveis para abrir a tela de detalhe
 */
public class XBoletim extends BaseActivity 
{
	private RelativeLayout searchLayout;
	private EditText searchField;
	private LinearLayout menuLayout;
	private ListView boletimList;
	private ImageButton refreshButton;
	private LinearLayout semInfoLayout;
	private String url;

	/**
	 * Estática para XDetalheBoletim ler o item pela "posicao" enviada no intent; vale a lista
	 * filtrada do último filterBoletins.
	 */
	public static ArrayList<DadosBoletim> boletins;

	// variavel de progresso
	private ProgressDialog progressDialog;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.setupActivity(savedInstanceState, 1);
		setContentView(R.layout.boletim);
		// Recriada em cada onCreate, descartando a lista de uma instância anterior desta tela.
		boletins = new ArrayList<DadosBoletim>();

		AnalyticsTrackers.initialize(this.getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

		searchLayout = (RelativeLayout) findViewById(R.id.rl_pesquisa);
		searchField = (EditText) findViewById(R.id.et_pesquisa);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		boletimList = (ListView) findViewById(R.id.lv_boletim);
		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		semInfoLayout = (LinearLayout) findViewById(R.id.ll_sem_info);
		
		new MainMenuView(menuLayout, this);
		
		
		//tela de boletins
		
		//espaco superior
		LinearLayout ll_espacosup = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
		ll_espacosup.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoSuperiorXLarge"));
		
		//Top bar
		LinearLayout ll_cortopbar = (LinearLayout) findViewById(R.id.ll_topBar);
		ll_cortopbar.setBackgroundColor(LayoutManager.getColor(this, "CorBoletim"));
		
		TextView textoTopbar = (TextView) findViewById(R.id.textView1);
		textoTopbar.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));
		
		//barra de pesquisa
		searchField.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
		searchField.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
		
		LinearLayout ll_corbkgsearch = (LinearLayout) findViewById(R.id.ll_bkg_search);
		ll_corbkgsearch.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
		LinearLayout ll_corespaco = (LinearLayout) findViewById(R.id.space_searchbar);
		// Aqui o espaço da barra de pesquisa usa "CorFundoConteudo", não "CorEspacoBarraPesquisa"
		// como em XAvisos.
		ll_corespaco.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		
		
		//restando componentes do layout da tela
		semInfoLayout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		
		//texto de lista vazia
		TextView semInfoText = (TextView) findViewById(R.id.tv_sem_info);
		semInfoText.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
		
		boletimList.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		
		
		// Gerenciando os componentes do topbar
		TopBarHelper topBarHelper = new TopBarHelper(this);
		topBarHelper.showRefreshButton();

		// Eventos dos botoes do topbar
		// botao refresh
		refreshButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Sem desativar o botão, toques seguidos disparam várias requisições; showProgress
				// fecha o diálogo de progresso anterior.
				loadBoletim();
			}
		});
		//FIM dos eventos dos botoes do topbar

		// filtrando os boletins pela descricao
		searchField.addTextChangedListener(new TextWatcher() 
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			public void afterTextChanged(Editable s) 
			{
				filterBoletins();
			}
		});

		// ao selecionar um boletim, abre a activity com os detalhes dele
		boletimList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Intent intent = new Intent(XBoletim.this, XDetalheBoletim.class);
				
				// Só a posição é passada; o detalhe depende de XBoletim.boletins estar na mesma
				// ordem do adapter.
				intent.putExtra("posicao", position);

				startActivity(intent);
				XBoletim.this.overridePendingTransition(0,0);
			}

		});

		//carregando os boletins da web
		loadBoletim();		
	}

	// funcões para montar a URL da requisicao JSON
	private void buildBaseUrl()
	{
		this.url = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_boletim);
	}
	private void appendQuery()
	{
		// Usa o aluno da aba selecionada; a URL fica "?codigo=X" com o código interno sem
		// codificação.
		DadosAlunos aluno = AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab());
		
		this.url += "?codigo=" + aluno.getCodigoInterno();
	}

	/**
	 * Efetua um request ao JSON dos boletins, na URL montada, e trata a resposta
	 */
	private void loadBoletim() 
	{
		// A url é sobrescrita antes do sufixo, para não acumular parâmetros entre recargas.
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
				//caso o servidor retorne uma excecao, mostra a mensagem de erro
				if(response.indexOf("\"ExceptionDetail\":") > -1)
				{
					String erro = JsonParser.parseLoginError(response, XBoletim.this);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(XBoletim.this);
					alertDialogBuilder.setMessage(erro);
					alertDialogBuilder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {}
					}).show();

					showProgress(false);
					return;
				}
				
				boolean result = JsonParser.parseBulletins(response);

				// O progresso fecha depois do parse e antes de trocar de tela ou abrir diálogos.
				showProgress(false);

				//se a operacao for efetuada corretamente, chama a function filterBoletins, senao mostra uma mensagem de erro ou volta ao login
				if(result)
				{
					filterBoletins();
				}
				else
				{
					//usuario ja provou que tem dados, realmente é um erro
					if(AppSession.getInstance().isAllowAccess()) 
					{
						showLoadError();
					}
					else
					{//logo, seu login ou senha foi alterado, e precisa fazer login novamente
						FileStorage fs = new FileStorage();
						// Apaga o login salvo gravando texto vazio, assim o Login não reaproveita
						// credenciais antigas.
						fs.saveText("", AppConfig.getLoginFileName(), XBoletim.this);

						// Cria um intent para iniciar a activity
						Intent intent = new Intent(XBoletim.this, Login.class);
						startActivity(intent);
						// finish tira esta tela da pilha, assim voltar do Login não retorna a ela.
						XBoletim.this.finish();
						
						XBoletim.this.overridePendingTransition(0,0);
					}
				}
			}

			@Override
			public void onError(int code, VolleyError error) 
			{
				String errorResponse = "";
				
				// Sem resposta HTTP (tempo esgotado, sem conexão) o corpo fica vazio e segue para
				// o erro genérico.
				if (error.networkResponse != null && error.networkResponse.data != null){
					try {
						errorResponse = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
					} catch (UnsupportedEncodingException e) {
					}
				}
				
				if (errorResponse.indexOf("\"ExceptionDetail\":") > -1)
				{
					String erro = JsonParser.parseLoginError(errorResponse, XBoletim.this);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(XBoletim.this);
					alertDialogBuilder.setMessage(erro);
					alertDialogBuilder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {}
					}).show();
					showProgress(false);
					return;
				}
					
				//mostra a mensagem de erro
				showProgress(false);
				showLoadError();
				
				Log.v(AppConfig.getAppName(), error.getMessage() + " ");
			}
		});

		vc.getJson(this.url);
	}

	/**
	 * Filtra os boletins da lista de acordo com o texto aplicado na barra de pesquisa, e os guarda na lista chamada boletins.
	 */
	private void filterBoletins()
	{
		if (AppSession.getInstance().getBoletins() == null) return;
		// zera a taxa de dados antes de executar o filtro
		boletins.clear();
		

		//faz a pesquisa filtro pela descricao dos boletins, parseando os dois para maiusculo, para facilitar a pesquisa
		for(DadosBoletim dboletim : AppSession.getInstance().getBoletins())
		{
			if(dboletim.getDescricao().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase()))
			{
				boletins.add(dboletim);
			}
		}
		//se nao restar nada na lista, apresenta uma mensagem dizendo isso
		if(boletins.size() == 0 && searchField.getEditableText().toString().equals(""))
		{
			semInfoLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			semInfoLayout.setVisibility(View.GONE);
		}
		
		//Inicia o Adapter de acordo com a lista de boletins a ser mostrada
		BulletinAdapter notaAdapter = new BulletinAdapter(this, boletins);
		//Define o Adapter	
		boletimList.setAdapter(notaAdapter);
	}

	/**
	 * Mostra uma mensagem de erro durante o carregamento dos dados, e disponibiliza a opcao de tentar novamente
	 */
	public void showLoadError() 
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	// "Sim" refaz a requisição; "Não" apenas fecha o diálogo.
		        	loadBoletim();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            //nada a ser feito
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(XBoletim.this);
		builder.setMessage(getString(R.string.dialog_falha_carregar)).setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
		    .setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
	}

	/**
	 * Barra de progresso
	 * @param show - Mostra o indicador de progresso
	 */
	public void showProgress(boolean show)
	{
		// Cada chamada com true fecha o diálogo anterior, se ainda aberto, e cria um novo.
		if(show)
		{
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
		}
		else
		{				
			try{
				// Checa null e isShowing porque showProgress(false) pode ser chamado mais de uma
				// vez por resposta.
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
			catch(Exception ignored){}
			finally{
				// Zera a referência para a próxima chamada não fechar um diálogo já descartado.
				progressDialog = null;
			}
		}
	}

}
