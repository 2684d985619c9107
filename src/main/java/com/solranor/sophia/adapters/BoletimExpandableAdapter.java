/*
 * Feeds an ExpandableListView with report-card data: each group is a discipline
 * (DadosDisciplinaBoletim) and its children are that discipline's sectors (DadosSetorBoletim). A
 * group row shows the discipline's description and student average, plus an arrow when it has
 * sectors or a "more" marker when it has assessments or attendance data. The first child row of
 * each group also carries a header with student and class averages and attendance figures, hiding
 * any value that is "-1" or blank. Both row kinds call loadDisciplina, which copies one
 * discipline's values into shared fields, so those fields always hold the discipline loaded last.
 * All colors are looked up from LayoutManager by key on every bind.
 */
package com.solranor.sophia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosDisciplinaBoletim;
import com.solranor.sophia.beans.DadosSetorBoletim;
import com.solranor.sophia.core.LayoutManager;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

/**
 *  Adapter para apresentar as disciplinas, setores e notas fracionadas
 *  do boletim
 *
 */
public class BoletimExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Used both to get the layout inflater and for every LayoutManager color lookup.
	 */
	private Context context;
	/**
	 * Values of the discipline being drawn: getGroupView sets them for its group, and getChildView
	 * sets them again for the group of a first child before using them.
	 */
	private String mediaAluno, mediaTurma;
	/**
	 * Set only by loadDisciplina. percentual holds the formatted form, such as "12,50" rather than
	 * "12.5", except for "0", "-1" and blank, which are kept as-is.
	 */
	private String aulasDadas, faltas, percentual;
	
	/**
	 * Held by reference, so changes to this list show up on the next bind. Group positions index
	 * it, and each element's getSetores list indexes its children; an out-of-range position throws
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<DadosDisciplinaBoletim> disciplinas;

	public BoletimExpandableAdapter(Context context,
			ArrayList<DadosDisciplinaBoletim> disciplinas) {
		this.context = context;
		this.disciplinas = disciplinas;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this.disciplinas.get(groupPosition).getSetores()
				.get(childPosititon);
	}

	/**
	 * Only the position inside the group, so children of different groups share ids; hasStableIds
	 * reports false to match.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// getChild returns an element of the discipline's getSetores list, which is cast here to
		// the sector type.
		final DadosSetorBoletim setor = (DadosSetorBoletim) getChild(
				groupPosition, childPosition);

		// Recycled views keep the visibility set for their earlier position, so each view hidden
		// below is also set VISIBLE when it has data.
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.item_detalhe_boletim, null);
		}

		RelativeLayout boxSet = (RelativeLayout) convertView
				.findViewById(R.id.RelativeLayout1);
		// Set on every bind, so a recycled view always gets the current theme color.
		boxSet.setBackgroundColor(LayoutManager.getColor(context, "CorFundoConteudo"));
        
        /* Se for o primeiro item, exibe a média do aluno/turma
		*  e os dados de faltas da disciplina */
        if(childPosition == 0) {
        	
        	// The header appears once per group, above its first sector only.
        	LinearLayout topoSetor = (LinearLayout) convertView.findViewById(R.id.ll_topoSetor);
        	topoSetor.setBackgroundColor(LayoutManager.getColor(context, "CorTopoDetalheDisciplina"));
        	topoSetor.setVisibility(View.VISIBLE);
            
            /** Dados da disciplina deste grupo, não do último grupo desenhado */
            loadDisciplina((DadosDisciplinaBoletim) getGroup(groupPosition));
            
            /** Dados media aluno/turma */
            TextView tvNotaAluno = (TextView) convertView.findViewById(R.id.tv_nota_aluno);
            TextView tvNotaTurma = (TextView) convertView.findViewById(R.id.tv_nota_turma);
            TextView tvTituloAluno = (TextView) convertView.findViewById(R.id.tv_titulo_aluno);
            TextView tvTituloTurma = (TextView) convertView.findViewById(R.id.tv_titulo_turma);
            
            /** Dados aulas dadas e faltas */
            TextView tvTituloAulasDadas = (TextView) convertView.findViewById(R.id.tv_titulo_aulas_dadas);
            TextView tvAulasDadas = (TextView) convertView.findViewById(R.id.tv_aulas_dadas);
            
            TextView tvTituloFaltas = (TextView) convertView.findViewById(R.id.tv_titulo_faltas);
            TextView tvFaltas = (TextView) convertView.findViewById(R.id.tv_faltas);
            TextView tvTituloPercFaltas = (TextView) convertView.findViewById(R.id.tv_titulo_perc_faltas);
            TextView tvPercFaltas = (TextView) convertView.findViewById(R.id.tv_perc_faltas);
            
            // These two containers group the averages and the attendance figures; each is set to
            // GONE below when none of its values is shown.
            RelativeLayout relAlunoTurma = (RelativeLayout) convertView.findViewById(R.id.rl_aluno_turma);
            LinearLayout relFaltasTurma = (LinearLayout) convertView.findViewById(R.id.rl_faltas_turma);
            
            tvTituloAluno.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));
            tvNotaAluno.setTextColor(LayoutManager.getColor(context, "CorBoletimTexto"));
            
            tvTituloTurma.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));
            tvNotaTurma.setTextColor(LayoutManager.getColor(context, "CorBoletimTexto"));
            
            tvTituloAulasDadas.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));
            tvAulasDadas.setTextColor(LayoutManager.getColor(context, "CorBoletimTexto"));
            
            tvTituloFaltas.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));
            tvFaltas.setTextColor(LayoutManager.getColor(context, "CorBoletimTexto"));
            
            tvTituloPercFaltas.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));
            tvPercFaltas.setTextColor(LayoutManager.getColor(context, "CorBoletimTexto"));
            
            /** Dados média aluno/turma */
		    tvNotaAluno.setText(mediaAluno);
		    tvNotaTurma.setText(mediaTurma);
            
            /** Dados faltas */
            tvAulasDadas.setText(aulasDadas);
            tvFaltas.setText(faltas);
            // The "%" is added even to "-1", but that text is hidden by the check below.
            tvPercFaltas.setText(percentual+"%");
            
            /************* OCULTA AS OPCOES NÃO PUBLICADAS *****************/
            
            boolean altvAlunoTurma = false;
            boolean altvFaltas = false;
            
            /** Se média aluno não possui dados */
		    if(mediaAluno.equals("-1") || mediaAluno.trim().equals("")) {
		    	tvTituloAluno.setVisibility(View.INVISIBLE);
		    	tvNotaAluno.setVisibility(View.INVISIBLE);
		    } else {
		    	tvTituloAluno.setVisibility(View.VISIBLE);
		    	tvNotaAluno.setVisibility(View.VISIBLE);
		    	altvAlunoTurma = true;
		    }
		    
		    /** Se média turma não possui dados */
		    if(mediaTurma.equals("-1") || mediaTurma.trim().equals("")) {
		    	tvTituloTurma.setVisibility(View.INVISIBLE);
		    	tvNotaTurma.setVisibility(View.INVISIBLE);
		    } else {
		    	tvTituloTurma.setVisibility(View.VISIBLE);
		    	tvNotaTurma.setVisibility(View.VISIBLE);
		    	altvAlunoTurma = true;
		    }
		    
		    /** Se aulas dadas não possui dados*/
		    if(aulasDadas.equals("-1") || aulasDadas.trim().equals("")) {
		    	tvTituloAulasDadas.setVisibility(View.INVISIBLE);
		    	tvAulasDadas.setVisibility(View.INVISIBLE);
		    } else {
		    	tvTituloAulasDadas.setVisibility(View.VISIBLE);
		    	tvAulasDadas.setVisibility(View.VISIBLE);
		    	altvFaltas = true;
		    }
		    
		    /** Se faltas não possui dados*/
		    if(faltas.equals("-1") || faltas.trim().equals("")) {
		    	tvTituloFaltas.setVisibility(View.INVISIBLE);
		    	tvFaltas.setVisibility(View.INVISIBLE);
		    } else {
		    	tvTituloFaltas.setVisibility(View.VISIBLE);
		    	tvFaltas.setVisibility(View.VISIBLE);
		    	altvFaltas = true;
		    }
		    
		    /** Se percentual de faltas não possui dados*/
		    if(percentual.equals("-1") || percentual.trim().equals("")) {
		    	tvPercFaltas.setVisibility(View.INVISIBLE);
		    	tvTituloPercFaltas.setVisibility(View.INVISIBLE);
		    } else {
		    	tvPercFaltas.setVisibility(View.VISIBLE);
		    	tvTituloPercFaltas.setVisibility(View.VISIBLE);
		    	altvFaltas = true;
		    }
		    
		    /************* FIM OCULTAR OPCOES NÃO PUBLICADAS *****************/
            
		    relAlunoTurma.setVisibility(altvAlunoTurma ? View.VISIBLE : View.GONE);
		    relFaltasTurma.setVisibility(altvFaltas ? View.VISIBLE : View.GONE);
		    
		    
		} else {
			// Other children drop the header with GONE so they are only as tall as the sector
			// line.
			LinearLayout topoSetor = (LinearLayout) convertView.findViewById(R.id.ll_topoSetor);
        	topoSetor.setBackgroundColor(LayoutManager.getColor(context, "CorTopoDetalheDisciplina"));
        	topoSetor.setVisibility(View.GONE);
		}
		
		/* Descrição e média do setor */
		TextView tvDescricao = (TextView) convertView
				.findViewById(R.id.tv_descricao);
		TextView tvNota = (TextView) convertView.findViewById(R.id.tv_nota);
		TextView tvMais = (TextView) convertView.findViewById(R.id.tv_mais);
		LinearLayout llSeparator = (LinearLayout) convertView.findViewById(R.id.ll_separator);
		tvDescricao.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));
		tvNota.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));
		tvMais.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));
		llSeparator.setBackgroundColor(LayoutManager.getColor(context, "CorDivisorias"));
		
		tvDescricao.setText(setor.getDescricao());
		// A sector row shows the sector's own student average, not the discipline's.
		tvNota.setText(setor.getMediaAluno());

		boolean exibeMais = false;

		// The "more" marker appears only when the sector has at least one assessment.
		if (setor.getAvaliacoes().size() != 0) {
			exibeMais = true;
		}

		if (!exibeMais)
			tvMais.setVisibility(View.INVISIBLE);
		else
			tvMais.setVisibility(View.VISIBLE);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every discipline contributes as many children as it has sectors; a discipline with none
		// cannot expand.
		return this.disciplinas.get(groupPosition).getSetores().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.disciplinas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.disciplinas.size();
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	/**
	 * Copies one discipline's values into the shared fields read by both getGroupView and
	 * getChildView. It has to run before those fields are read for a given discipline.
	 */
	private void loadDisciplina(DadosDisciplinaBoletim disciplina) {
		mediaAluno = disciplina.getMediaAluno();
		mediaTurma = disciplina.getMediaTurma();
		aulasDadas = disciplina.getAulasDadas();
		faltas = disciplina.getFaltas();
		percentual = disciplina.getPercentual();
		
		// "0", "-1" and blank are kept as-is. Any other value is parsed and formatted to two decimals.
		// For example, "12.5" becomes "12,50", with the dot swapped for a comma to show a
		// Brazilian-style decimal. String.format uses the default locale, so it may already
		// produce a comma. A non-numeric value throws NumberFormatException.
		if (percentual.equals("0") || percentual.equals("-1") || percentual.trim().equals("")) {
		} else {
			percentual = String.format("%.2f",
					Double.parseDouble(percentual));
			percentual = percentual.replace(".", ",");
		}
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		final DadosDisciplinaBoletim disciplina = (DadosDisciplinaBoletim) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.item_detalhe_boletim_grupo, null);
		}
		
		LinearLayout disciplina_item = (LinearLayout) convertView.findViewById(R.id.rl_item_grupo);
		disciplina_item.setBackgroundColor(LayoutManager.getColor(context, "CorFundoConteudo"));
		RelativeLayout boxItem = (RelativeLayout) convertView.findViewById(R.id.relative);
		boxItem.setBackgroundColor(LayoutManager.getColor(context, "BoletimCorFundoCell"));
		
		// These fields are overwritten every time any group row is bound; a first child row sets
		// them again for its own group.
		loadDisciplina(disciplina);
		
		TextView tvDescricao = (TextView) convertView.findViewById(R.id.tv_descricao);
		TextView tvNota = (TextView) convertView.findViewById(R.id.tv_nota);
		TextView tvMais = (TextView) convertView.findViewById(R.id.tv_mais);
		ImageView ivSeta = (ImageView) convertView.findViewById(R.id.iv_seta);
		tvDescricao.setTextColor(LayoutManager.getColor(context, "CorTextoTituloDetalheDisciplina"));
		tvNota.setTextColor(LayoutManager.getColor(context, "CorTextoTituloDetalheDisciplina"));
		tvMais.setTextColor(LayoutManager.getColor(context, "CorTextoTituloDetalheDisciplina"));
		
		tvDescricao.setText(disciplina.getDescricao());
		tvNota.setText(disciplina.getMediaAluno());

		// The arrow points up while the group is expanded and down while it is collapsed.
		int img = isExpanded ? R.drawable.seta_cima : R.drawable.seta_baixo;
		ivSeta.setImageResource(img);

		boolean exibeSeta = false;
		boolean exibeMais = false;

		// With sectors, the row only shows the arrow. Without sectors, "more" is shown when there
		// are assessments or any attendance value. Example: no sectors, aulasDadas "40", faltas
		// and percentual "-1" gives exibeMais true. These checks do not trim, so a whitespace-only
		// value counts as data, unlike in the child header.
		if (disciplina.getSetores().size() > 0) {
			exibeSeta = true;
		} else {
			// Reads the fields that loadDisciplina set for this discipline just above, so that
			// call must stay before this check.
			if (disciplina.getAvaliacoes().size() > 0
					|| (!aulasDadas.equals("-1") && !aulasDadas.equals(""))
					|| (!faltas.equals("-1") && !faltas.equals(""))
					|| (!percentual.equals("-1") && !percentual.equals(""))) {
				exibeMais = true;
			}
		}

		if (exibeSeta) {
			// The average is hidden when the arrow is shown, because the sector rows carry the
			// detail.
			tvNota.setVisibility(View.INVISIBLE);
			ivSeta.setVisibility(View.VISIBLE);
			tvMais.setVisibility(View.INVISIBLE);
		} else {
			if (exibeMais) {
				ivSeta.setVisibility(View.INVISIBLE);
				tvMais.setVisibility(View.VISIBLE);
				tvNota.setVisibility(View.VISIBLE);
			} else {
				// With neither sectors nor any data, only the average is shown.
				ivSeta.setVisibility(View.INVISIBLE);
				tvMais.setVisibility(View.INVISIBLE);
				tvNota.setVisibility(View.VISIBLE);
			}
		}
		
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not follow an item when the list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Sector rows accept clicks, so a child click listener set on the list receives them.
		return true;
	}

}
