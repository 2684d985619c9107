/*
 * Shows the evaluations and summary figures of one subject, or of one sector within it, from a
 * report card chosen on the list screen. Extras "posBoletim", "posDisciplina" and "posSetor" index
 * into the static Boletim.boletins list, so the positions must match that list's current filtered
 * contents. onCreate fills the text views from the chosen entry and formats the absence
 * percentage. It then applies theme colors and hides values and whole sections that are missing.
 * Finally, populateList hands the chosen evaluations to EvaluationAdapter.
 */
package com.solranor.sophiaPadrao;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.sophia.adapters.EvaluationAdapter;
import com.solranor.sophia.beans.DadosAvaliacaoBoletim;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.helpers.TopBarHelper;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

public class DetalheAvaliacoes extends BaseActivity {
	private ListView avaliacoesList;

	/**
	 * Replaced by the list of the chosen subject or sector before populateList reads it.
	 */
	private ArrayList<DadosAvaliacaoBoletim> avaliacoes;
	private TextView titleText;
	private TextView mediaAlunoText;
	private TextView mediaTurmaText;
	private TextView tituloTurmaText;
	private TextView faltasText;
	private TextView percFaltasText;
	private TextView aulasDadasText;
	private TextView tituloAlunoText;
	private TextView tituloAulasDadasText;
	private TextView tituloFaltasText;
	private TextView tituloPercFaltasText;
	private TextView tituloTarefasDadasText;
	private TextView tituloTarefasEntreguesText;
	private TextView tarefasDadasText;
	private TextView tarefasEntreguesText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, 1);
		setContentView(R.layout.detalhe_avaliacoes);

		AnalyticsTrackers.initialize(getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);


		avaliacoes = new ArrayList<DadosAvaliacaoBoletim>();
		avaliacoesList = (ListView) findViewById(R.id.lv_avaliacoes);
		titleText = (TextView) findViewById(R.id.tv_titulo);
		mediaAlunoText = (TextView) findViewById(R.id.tv_media_aluno);
		mediaTurmaText = (TextView) findViewById(R.id.tv_media_turma);
		tituloTurmaText = (TextView) findViewById(R.id.tv_titulo_turma);
		faltasText = (TextView) findViewById(R.id.tv_faltas);
		percFaltasText = (TextView) findViewById(R.id.tv_perc_faltas);
		aulasDadasText = (TextView) findViewById(R.id.tv_aulas_dadas);
		tituloAlunoText = (TextView) findViewById(R.id.tv_titulo_aluno);
		tituloAulasDadasText = (TextView) findViewById(R.id.tv_titulo_aulas_dadas);
		tituloFaltasText = (TextView) findViewById(R.id.tv_titulo_faltas);
		tituloPercFaltasText = (TextView) findViewById(R.id.tv_titulo_perc_faltas);
		tituloTarefasDadasText = (TextView) findViewById(R.id.tv_titulo_tarefasDadas);
		tituloTarefasEntreguesText = (TextView) findViewById(R.id.tv_titulo_tarefasEntregues);
		tarefasDadasText = (TextView) findViewById(R.id.tv_tarefaDadas);
		tarefasEntreguesText = (TextView) findViewById(R.id.tv_tarefasEntregues);

		Bundle b = getIntent().getExtras();

		// Bundle.getInt returns 0 for a missing key, so an absent "posSetor" selects the first
		// sector, not the whole subject.
		int boletimID = b.getInt("posBoletim");
		int disciplinaID = b.getInt("posDisciplina");
		int setorID = b.getInt("posSetor");

		// A negative sector position means the whole subject is shown
		if (setorID < 0) {
			// The subject branch fills every field, including the class average, which the sector
			// branch leaves unset.
			avaliacoes = Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getAvaliacoes();

			titleText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getDescricao());
			mediaAlunoText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getMediaAluno());
			mediaTurmaText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getMediaTurma());
			faltasText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getFaltas());
			String perc = Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getPercentual();
			// "0", "-1" and blank are kept as they are; other values are shown with two decimals and a
			// comma separator, for example "12.5" becomes "12,50".
			if (!perc.equals("0") && !perc.equals("-1") && !perc.trim().equals("")) {
				perc = String.format("%.2f", Double.parseDouble(perc)).replace(".", ",");
			}
			percFaltasText.setText(perc+"%");
			
			// Logs the raw task counts of the subject branch.
			Log.v(AppConfig.getAppName(),Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getTarefasDadas());
			Log.v(AppConfig.getAppName(),Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getTarefasRealizadas());
			aulasDadasText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getAulasDadas());

			tarefasDadasText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getTarefasDadas());
			tarefasEntreguesText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getTarefasRealizadas());
		} else {
			// The sector branch reads the same fields from the sector at setorID inside the chosen
			// subject.
			avaliacoes = Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getSetores().get(setorID).getAvaliacoes();

			// The title joins the sector's description and its weight, with " - Peso: " between
			// them.
			titleText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getSetores().get(setorID).getDescricao() + " - Peso: "+ Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getSetores().get(setorID).getPeso());
			mediaAlunoText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getSetores().get(setorID).getMediaAluno());
			faltasText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getSetores().get(setorID).getFaltas());
			String perc = Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getSetores().get(setorID).getPercentual();
			// Same percent rule as the subject branch: "-1" stays "-1" and becomes "-1%" after the
			// suffix is added.
			if (!perc.equals("0") && !perc.equals("-1") && !perc.trim().equals("")) {
				perc = String.format("%.2f", Double.parseDouble(perc)).replace(".", ",");
			}
			percFaltasText.setText(perc+"%");
			aulasDadasText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getSetores().get(setorID).getAulasDadas());

			// The class-average row is hidden for sectors. Its text is never set here, so the
			// checks below also count it as missing.
			mediaTurmaText.setVisibility(View.GONE);
			tituloTurmaText.setVisibility(View.GONE);

			tarefasDadasText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getSetores().get(setorID).getTarefasDadas());
			tarefasEntreguesText.setText(Boletim.boletins.get(boletimID).getDisciplinas().get(disciplinaID).getSetores().get(setorID).getTarefasRealizadas());

		}

		// These containers are the three sections that are hidden below when all their values are
		// missing.
		LinearLayout llTopoAvaliacoes = (LinearLayout) findViewById(R.id.ll_topo_Avaliacoes);
		LinearLayout llTopoFaltasTurma = (LinearLayout) findViewById(R.id.ll_topo_faltas_turma);
		LinearLayout rlFaltasTurma = (LinearLayout) findViewById(R.id.rl_faltas_turma);
		RelativeLayout rlAlunoTurma = (RelativeLayout) findViewById(R.id.rl_aluno_turma);
		LinearLayout llTopoTarefas = (LinearLayout) findViewById(R.id.ll_topo_Tarefas);
		RelativeLayout rlTarefas = (RelativeLayout) findViewById(R.id.rl_tarefas);

		((LinearLayout) findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutManager.getColor(this, "CorBoletim"));
		((TextView) findViewById(R.id.textView1)).setTextColor(LayoutManager.getColor(
				this, "CorTextoMenu"));
		((LinearLayout) findViewById(R.id.top_title_boletim)).setBackgroundColor(LayoutManager.getColor(this, "CorBoletimTopo"));
		titleText.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTopo"));

		llTopoFaltasTurma.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		((TextView)findViewById(R.id.tv_topo_aulas_dadas)).setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
		rlFaltasTurma.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		tituloAulasDadasText.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
		aulasDadasText.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));
		tituloFaltasText.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
		faltasText.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));
		tituloPercFaltasText.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
		percFaltasText.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));

		llTopoTarefas.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		((TextView)findViewById(R.id.tv_topo_tarefas)).setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
		rlTarefas.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		tituloTarefasDadasText.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
		tarefasDadasText.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));
		tituloTarefasEntreguesText.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
		tarefasEntreguesText.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));

		llTopoAvaliacoes.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		((TextView)findViewById(R.id.tv_topo_avasliacoes)).setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
		rlAlunoTurma.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		tituloAlunoText.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
		mediaAlunoText.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));
		tituloTurmaText.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
		mediaTurmaText.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));
		avaliacoesList.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		// Built only for its constructor's effect; no menu or refresh button is shown on this
		// screen.
		new TopBarHelper(this);


		// Values of "-1" or empty are missing; hide them, and hide a whole section when all its values are missing
		boolean aluno = true;
		boolean turma = true;
		boolean faltas = true;
		boolean totalAulas = true;
		boolean percFaltas = true;
		boolean tarefasDadas = true;
		boolean tarefasEntregues = true;

		// Each check reads text already set above, so these checks must run after the fill
		// branches. INVISIBLE keeps the space, so one missing value leaves a gap in its row.
		if(mediaAlunoText.getText().toString().equals("-1") || mediaAlunoText.getText().toString().trim().equals("")){
			aluno = false;
			tituloAlunoText.setVisibility(View.INVISIBLE);
			mediaAlunoText.setVisibility(View.INVISIBLE);
		}

		if(mediaTurmaText.getText().toString().equals("-1") || mediaTurmaText.getText().toString().trim().equals("")){
			turma = false;
			tituloTurmaText.setVisibility(View.INVISIBLE);
			mediaTurmaText.setVisibility(View.INVISIBLE);
		}

		if(faltasText.getText().toString().equals("-1") || faltasText.getText().toString().trim().equals("")){
			faltas = false;
			tituloFaltasText.setVisibility(View.INVISIBLE);
			faltasText.setVisibility(View.INVISIBLE);
		}

		if(aulasDadasText.getText().toString().equals("-1") || aulasDadasText.getText().toString().trim().equals("")){
			totalAulas = false;
			tituloAulasDadasText.setVisibility(View.INVISIBLE);
			aulasDadasText.setVisibility(View.INVISIBLE);
		}

		// The text here already carries the "%" suffix, so "-1" appears as "-1%" and blank as "%";
		// " " becomes " %", which trims to "%".
		if(percFaltasText.getText().toString().equals("-1%") || percFaltasText.getText().toString().trim().equals("%")){
			percFaltas = false;
			tituloPercFaltasText.setVisibility(View.INVISIBLE);
			percFaltasText.setVisibility(View.INVISIBLE);
		}

		if(tarefasDadasText.getText().toString().equals("-1") || tarefasDadasText.getText().toString().trim().equals("")){
			tarefasDadas = false;
			tituloTarefasDadasText.setVisibility(View.INVISIBLE);
			tarefasDadasText.setVisibility(View.INVISIBLE);
		}

		if(tarefasEntreguesText.getText().toString().equals("-1") || tarefasEntreguesText.getText().toString().trim().equals("")){
			tarefasEntregues = false;
			tituloTarefasEntreguesText.setVisibility(View.INVISIBLE);
			tarefasEntreguesText.setVisibility(View.INVISIBLE);
		}

		// A section is removed only when every value in it is missing. For example, a missing
		// absence count alone keeps the absence section with a gap.
		if(!aluno && !turma){
			llTopoAvaliacoes.setVisibility(View.GONE);
			rlAlunoTurma.setVisibility(View.GONE);
		}

		// Absences, classes given and absence percent share one section.
		if(!faltas && !totalAulas && !percFaltas){
			llTopoFaltasTurma.setVisibility(View.GONE);
			rlFaltasTurma.setVisibility(View.GONE);
		}

		// Tasks given and tasks delivered share the tasks section.
		if(!tarefasDadas && !tarefasEntregues){
			llTopoTarefas.setVisibility(View.GONE);
			rlTarefas.setVisibility(View.GONE);
		}

		// Runs last, on whichever list the subject or sector branch chose.
		populateList();
	}

	private void populateList() {
		// A new adapter wraps the evaluations list held by this screen.
		EvaluationAdapter adapter = new EvaluationAdapter(this, avaliacoes);

		avaliacoesList.setAdapter(adapter);
	}
}
