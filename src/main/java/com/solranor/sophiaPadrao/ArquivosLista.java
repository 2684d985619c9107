/*
 * Shows the session's downloaded files grouped under header titles and filters them by a
 * case-insensitive search on each file's description. onCreate wires the views, theme colors from
 * LayoutManager and the listeners, then calls filterFiles, which rebuilds filteredList from
 * AppSession's headers and refreshes the adapter that holds that same list. The delete-all
 * confirmation removes the files through FileItemPresenter and clears the saved flag on every
 * session item before refreshing the list. On tablets the screen is locked to landscape and a
 * toggleable search bar and a side menu are added.
 */
package com.solranor.sophiaPadrao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.sophia.adapters.FilesAdapter;
import com.solranor.sophia.beans.DadosArquivos;
import com.solranor.sophia.beans.DadosArquivosHeader;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MainMenuView;
import com.solranor.sophia.e.permission.PermissionChecker;
import com.solranor.sophia.helpers.TopBarHelper;
import com.solranor.sophia.session.DownloadQueue;
import com.solranor.sophia.session.FileItemPresenter;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

/**
 * Lista de arquivos, com pesquisa pela descrição.
 */
public class ArquivosLista extends BaseActivity {

	private ListView listView;

	private RelativeLayout searchLayout;

	private EditText editText;

	private ImageButton searchBtn;

	private LinearLayout menuLL;

	/**
	 * The adapter holds this list: filterFiles clears and refills this same instance instead of
	 * replacing it, so the adapter created in onCreate always sees the current contents.
	 */
	private ArrayList<DadosArquivos> filteredList;

	private FilesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.setupActivity(savedInstanceState, 1);
		setContentView(R.layout.arquivos_lista);

		//rastreamento de métricas
		AnalyticsTrackers.initialize(this.getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

		//Diferencia celular de tablet
		if(AppConfig.isTablet(ArquivosLista.this)){

			//Tablet em modo paisagem
			ArquivosLista.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			//barra de pesquisa
			searchLayout = (RelativeLayout) findViewById(R.id.rl_pesquisa);
			editText = (EditText) this.findViewById(R.id.et_pesquisa);

			//menu lateral
			menuLL = (LinearLayout) findViewById(R.id.ll_menu);
			new MainMenuView(menuLL, ArquivosLista.this);

			//carrega botão pesquisar
			searchBtn = (ImageButton) findViewById(R.id.bt_pesquisar);

			//click listener
			searchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hiding the bar also empties the field, which through the TextWatcher reruns
					// filterFiles and brings back every file, and closes the keyboard; showing it
					// focuses the field and forces the keyboard open.
					if(searchLayout.getVisibility() == View.VISIBLE){
						searchLayout.setVisibility(View.GONE);
						//no caso de encolhimento reseta o campo de texto
						editText.setText("");
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					} else {
						searchLayout.setVisibility(View.VISIBLE);
						editText.requestFocus();
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				}
			});
		}

		// Deletes every downloaded file after confirmation.
		ImageButton deleteAllButton = (ImageButton) this.findViewById(R.id.bt_delete_all);

		//ajusta margens em tablets
		if(AppConfig.isTablet(this)){
			TextView tx = (TextView) findViewById(R.id.textView1);
			LinearLayout.LayoutParams menuParam = (LinearLayout.LayoutParams) tx.getLayoutParams();
			// Moves the title right by a fixed left margin on tablets and sets the other margins
			// to zero.
			menuParam.setMargins(430, 0, 0, 0);
			tx.setLayoutParams(menuParam);
			LinearLayout rlTop = (LinearLayout) this.findViewById(R.id.ll_topspace_xlarge);
			rlTop.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoSuperiorXLarge"));
		}

		deleteAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								// Only the positive button acts: the files are deleted first, then
								// every item of every session header is marked as not saved.
								// filteredList holds these same DadosArquivos objects, so
								// notifyDataSetChanged shows the new state without refiltering.
								FileItemPresenter presenter = new FileItemPresenter(null);
								presenter.deleteAllFiles();
								ArrayList<DadosArquivosHeader> arquivosHeader = AppSession.getInstance().getArquivosHeader();
								for(DadosArquivosHeader header : arquivosHeader){
									ArrayList<DadosArquivos> items = header.getArquivos();
									for(DadosArquivos item : items){
										item.setArquivoSalvo(false);
									}
								}
								adapter.notifyDataSetChanged();
								listView.invalidateViews();
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				// Both buttons share one listener, which tells them apart by the which argument.
				AlertDialog.Builder builder = new AlertDialog.Builder(ArquivosLista.this);
				builder.setMessage(getString(R.string.deletar_todos_arquivos_pergunta)).setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
						.setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();


			}
		});

		listView = (ListView) findViewById(R.id.lv_arquivos);
		editText = (EditText) findViewById(R.id.et_pesquisa);

		filteredList = new ArrayList<>();

		// O TextWatcher monitora o editText para qualquer alteração
		editText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText("") made when the tablet search bar
				// is hidden.
				filterFiles();
			}
		});

		// Aqui são alimentos com dados os elementos do ListView
		adapter = new FilesAdapter(this, filteredList);
		listView.setAdapter(adapter);

		//barra superior
		LinearLayout top_bar = (LinearLayout) findViewById(R.id.ll_topBar);
		top_bar.setBackgroundColor(LayoutManager.getColor(this, "CorArquivos"));

		//títulos de texto
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));

		//conteúdo
		LinearLayout mainListLL = (LinearLayout) findViewById(R.id.bkg_content);
		mainListLL.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

		//barra de pesquisa
		RelativeLayout pesquisaRL = (RelativeLayout) findViewById(R.id.rl_pesquisa);
		pesquisaRL.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));

		editText.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
		editText.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));

		//quebra de linha entre barra de pesquisa e conteúdo
		LinearLayout spaceSearchBarLL = (LinearLayout) findViewById(R.id.space_searchbar);
		spaceSearchBarLL.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));

		//bloco de texto "não há informações" disponíveis
		LinearLayout no_info_ll = (LinearLayout) findViewById(R.id.ll_sem_info);
		no_info_ll.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

		TextView no_info_txt = (TextView) findViewById(R.id.tv_sem_info);
		no_info_txt.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));

		//lista de arquivos
		listView.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

		//barra acima
		TopBarHelper topBarHelper = new TopBarHelper(ArquivosLista.this);
		topBarHelper.showDeleteButton();
		if(AppConfig.isTablet(ArquivosLista.this)){
			topBarHelper.showSearchButton();
		}

		PermissionChecker pc = new PermissionChecker(ArquivosLista.this);
		pc.checkWritePermission();

		// The first fill has to come after the adapter and listView exist, because filterFiles
		// refreshes both. With the field still empty, every file matches.
		filterFiles();

	}

	@Override
	public void onPause(){
		// A queue with pending downloads stays registered while the screen is paused; onResume
		// registers it again each time.
		if(!DownloadQueue.getInstance(this).hasPending()){
			DownloadQueue.getInstance(this).unregister();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DownloadQueue.getInstance(this).register();
	}

	/**
	 * Keeps the files whose upper-cased description contains the upper-cased search text and gives
	 * a kept file a top title only where a new header title starts. Example: header "Provas" with
	 * files a and b, then a header with an empty description holding file c, all matching: a gets
	 * "Provas", b gets "" and c gets " ". setTextoTopo writes into the session objects themselves,
	 * so the titles change with each filter.
	 */
	private void filterFiles(){

		filteredList.clear();
		// An empty description is compared as " ", so this starting value never equals a compared
		// value and the first kept file always gets a title.
		String cabecalhoStr = "";
		ArrayList<DadosArquivosHeader> arquivosHeader = AppSession.getInstance().getArquivosHeader();
		for(DadosArquivosHeader header : arquivosHeader){
			ArrayList<DadosArquivos> arquivos = header.getArquivos();
			for(DadosArquivos arquivo : arquivos){
				if(arquivo.getDescricao().toUpperCase().contains(editText.getEditableText().toString().toUpperCase())){
					// Compares with the last header emitted (an empty description as " "). A run of
					// two headers with the same description therefore shares a single title.
					if(cabecalhoStr.equals(header.getDescricao().equals("") ? " " : header.getDescricao()) == false){
						if(header.getDescricao().equals("")){
							arquivo.setTextoTopo(" ");
							cabecalhoStr = " ";
						}else{
							arquivo.setTextoTopo(header.getDescricao());
							cabecalhoStr = header.getDescricao();
						}
					} else {
						arquivo.setTextoTopo("");
					}
					filteredList.add(arquivo);
				}
			}
		}
		adapter.notifyDataSetChanged();
		listView.invalidateViews();

	}


	/**
	 * Em tablets volta para a tela Arquivos; nos demais o comportamento padrão é usado.
	 */
	@Override
	public void onBackPressed() {
		if(AppConfig.isTablet(this)){
			Intent intent = new Intent(ArquivosLista.this, Arquivos.class);
			startActivity(intent);
			// finish closes this screen after Arquivos is started, and
			// overridePendingTransition(0, 0) turns off the transition animation.
			finish();
			overridePendingTransition(0, 0);
		} else {
			super.onBackPressed();
		}
	}
}
