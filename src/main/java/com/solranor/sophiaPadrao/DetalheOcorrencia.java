/*
 * Shows the details of one occurrence record picked from a list. onCreate reads the list position
 * from the launching intent, binds the value and title views and colours them from named
 * LayoutManager keys. It then fills them from the entry at that position in the static
 * Ocorrencias.occurrences list and hides the title of each field whose value is empty. That list
 * must already hold the record when this activity starts.
 */
package com.solranor.sophiaPadrao;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosOcorrencias;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.helpers.TopBarHelper;
import com.prima.colegioBrasilis.R;

public class DetalheOcorrencia extends BaseActivity {
	
	
	/**
	 * Value views; each is filled straight from the matching getter of the selected record.
	 */
	private TextView dataView;
	private TextView ocorrenciaView;
	private TextView aulaView;
	private TextView professorView;
	private TextView disciplinaView;
	private TextView observacaoView;
	
	/**
	 * Title labels paired with the value views; each is set GONE when its value is blank.
	 */
	private TextView tituloAulaView;
	private TextView tituloProfessorView;
	private TextView tituloDisciplinaView;
	private TextView tituloObservacaoView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base setup runs before the layout is inflated, and setContentView must come before every
        // findViewById call below, or they return null.
        super.setupActivity(savedInstanceState, 1);
		setContentView(R.layout.detalhe_ocorrencia);
		
		AnalyticsTrackers.initialize(getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);
		
		// Index into Ocorrencias.occurrences; a missing "posicao" key gives Bundle's default of 0.
		int lastPosition = getIntent().getExtras().getInt("posicao");
		
		dataView = (TextView) findViewById(R.id.tv_data);
		
		ocorrenciaView  = (TextView) findViewById(R.id.tv_ocorrencia);
    	aulaView = (TextView) findViewById(R.id.tv_aula);
    	professorView = (TextView) findViewById(R.id.tv_professor);
    	disciplinaView = (TextView) findViewById(R.id.tv_disciplina);
    	observacaoView = (TextView) findViewById(R.id.tv_observacao);
    	
    	tituloAulaView = (TextView) findViewById(R.id.tv_titulo_aula);
    	tituloProfessorView = (TextView) findViewById(R.id.tv_titulo_professor);
    	tituloDisciplinaView = (TextView) findViewById(R.id.tv_titulo_disciplina);
    	tituloObservacaoView = (TextView) findViewById(R.id.tv_titulo_observacao);
    	
    	LinearLayout ll = (LinearLayout)findViewById(R.id.ll_topBar);
    	ll.setBackgroundColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorOcorrencias"));
    	
    	(( TextView)findViewById(R.id.textView1)).setTextColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorTextoMenu"));
    	
    	LinearLayout ll_bkg_content = (LinearLayout)findViewById(R.id.bkg_content);
    	ll_bkg_content.setBackgroundColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorFundoConteudo"));
    	
    	LinearLayout ll_bkg_ocorrencias = (LinearLayout)findViewById(R.id.bkg_ocorrencias_top);
    	ll_bkg_ocorrencias.setBackgroundColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorOcorrenciasTopo"));
    	
    	// The TopBarHelper instance is not kept; it only needs this activity passed in.
    	new TopBarHelper(this);
    	
    	TextView tituloOcorrencia = (TextView) findViewById(R.id.tv_titulo_ocorrencia);
    	// The date uses the cell-top colour, titles use the title colour and values use the plain
    	// text colour.
    	dataView.setTextColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorOcorrenciasTextoTopoCelula"));
    	tituloOcorrencia.setTextColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorOcorrenciasTextoTitulo"));
    	ocorrenciaView.setTextColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorOcorrenciasTexto"));
    	aulaView.setTextColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorOcorrenciasTexto"));
    	professorView.setTextColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorOcorrenciasTexto"));
    	disciplinaView.setTextColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorOcorrenciasTexto"));
    	observacaoView.setTextColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorOcorrenciasTexto"));
    	
    	tituloAulaView.setTextColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorOcorrenciasTextoTitulo"));
    	tituloProfessorView.setTextColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorOcorrenciasTextoTitulo"));
    	tituloDisciplinaView.setTextColor(LayoutManager.getColor(DetalheOcorrencia.this,"CorOcorrenciasTextoTitulo"));
    	tituloObservacaoView.setTextColor(LayoutManager.getColor(DetalheOcorrencia.this, "CorOcorrenciasTextoTitulo"));
		
		// Reads the shared static list by index; a position past its end throws
		// IndexOutOfBoundsException.
		DadosOcorrencias ocorrencia = Ocorrencias.occurrences.get(lastPosition);
    	
    	dataView.setText(ocorrencia.getDataHora());
		ocorrenciaView.setText(ocorrencia.getOcorrencia());
		professorView.setText(ocorrencia.getProfessor());
		disciplinaView.setText(ocorrencia.getDisciplina());
		observacaoView.setText(ocorrencia.getObservacao());
		
		// An aula of exactly "0" is shown as empty text; any other value, blank included, is shown
		// as it is.
		if(ocorrencia.getAula().equals("0")){
			aulaView.setText("");
		}
		else{
			aulaView.setText(ocorrencia.getAula());
		}
		
		// A blank value (after trim) hides only its title; the value view stays and shows the raw
		// text, e.g. "  ".
		if(ocorrencia.getProfessor().trim().equals(""))
		{
			tituloProfessorView.setVisibility(TextView.GONE);
		}
		
		if(ocorrencia.getDisciplina().trim().equals(""))
		{
			tituloDisciplinaView.setVisibility(TextView.GONE);
		}
		
		if(ocorrencia.getObservacao().trim().equals(""))
		{
			tituloObservacaoView.setVisibility(TextView.GONE);
		}
		
		
		// The "0" test here does not trim, so " 0" keeps the title visible and the value shows "
		// 0"; "0", "" and "   " all hide it.
		if(ocorrencia.getAula().equals("0") || ocorrencia.getAula().trim().equals(""))
		{
			tituloAulaView.setVisibility(TextView.GONE);
		}
	}
		
}
