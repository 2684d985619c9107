/*
 * Shows one report-card entry in detail, taken from the static XBoletim.boletins through indices
 * passed as intent extras. A negative posSetor selects a whole discipline; any other value selects
 * one sector within that discipline. onCreate fills the averages, absences, absence percentage,
 * classes given and homework counts, then colours every view through LayoutManager. It then hides
 * each field whose text reads as missing, and hides a section header when none of its fields
 * remain. Last, it binds the entry's evaluations to an EvaluationAdapter list.
 */
package com.solranor.sophiaPadrao;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.sophia.adapters.EvaluationAdapter;
import com.solranor.sophia.beans.DadosAvaliacaoBoletim;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MainMenuView;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

public class XDetalheAvaliacoes extends BaseActivity {
    private ArrayList<DadosAvaliacaoBoletim> evaluations;
    private ListView evaluationsList;
    private TextView classAverageView;
    private TextView studentAverageView;
    private TextView titleView;
    private LinearLayout menuLayout;
    private TextView classTitleView;
    private TextView studentTitleView;
    private TextView absencesTitleView;
    private TextView absencesView;
    private TextView absencePercentTitleView;
    private TextView absencePercentView;
    private TextView classesGivenTitleView;
    private TextView classesGivenView;
    private TextView homeworkGivenView;
    private TextView homeworkDoneView;
    private TextView homeworkGivenTitleView;
    private TextView homeworkDoneTitleView;
    /**
     * Read from the "posicao" extra; the lookups below index with posBoletim instead.
     */
    private int position;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // One flag per section: averages, attendance, and homework. Each flag becomes true as soon
        // as one field in its section stays visible, and at the end a flag that is still false
        // hides that section's header.
        boolean avaliacoes = false, disciplina = false, tarefas = false;

        super.setupActivity(savedInstanceState, 1);
        setContentView(R.layout.detalhe_avaliacoes);

        AnalyticsTrackers.initialize(getApplicationContext());
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

        menuLayout = (LinearLayout)findViewById(R.id.ll_menu);
        new MainMenuView(menuLayout, this);

        // This placeholder list is replaced in both branches below by the evaluations of the
        // selected discipline or sector. The list in place when bindEvaluations runs is the one
        // the adapter shows.
        evaluations = new ArrayList<DadosAvaliacaoBoletim>();
        evaluationsList = (ListView)findViewById(R.id.lv_avaliacoes);
        titleView = (TextView)findViewById(R.id.tv_titulo);
        studentAverageView = (TextView)findViewById(R.id.tv_media_aluno);
        classAverageView = (TextView)findViewById(R.id.tv_media_turma);
        classTitleView = (TextView)findViewById(R.id.tv_titulo_turma);
        absencesView = (TextView)findViewById(R.id.tv_faltas);
        absencePercentView = (TextView)findViewById(R.id.tv_perc_faltas);
        classesGivenView = (TextView)findViewById(R.id.tv_aulas_dadas);
        studentTitleView = (TextView)findViewById(R.id.tv_titulo_aluno);
        classesGivenTitleView = (TextView)findViewById(R.id.tv_titulo_aulas_dadas);
        absencesTitleView = (TextView)findViewById(R.id.tv_titulo_faltas);
        absencePercentTitleView = (TextView)findViewById(R.id.tv_titulo_perc_faltas);
        homeworkGivenTitleView = (TextView)findViewById(R.id.tv_titulo_tarefasDadas);
        homeworkDoneTitleView = (TextView)findViewById(R.id.tv_titulo_tarefasEntregues);
        homeworkGivenView = (TextView)findViewById(R.id.tv_tarefaDadas);
        homeworkDoneView = (TextView)findViewById(R.id.tv_tarefasEntregues);

        // Bundle.getInt returns 0 for a missing key, so a missing posSetor selects the first
        // sector rather than the discipline level.
        Bundle extras = getIntent().getExtras();
        position = extras.getInt("posicao");
        int posBoletim = extras.getInt("posBoletim");
        int posDisciplina = extras.getInt("posDisciplina");
        int posSetor = extras.getInt("posSetor");

        // XDetalheBoletim sends -1 here for disciplines without sectors, which selects the
        // discipline-level data, including the class average.
        if (posSetor < 0) {
            evaluations = XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getAvaliacoes();
            titleView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getDescricao());
            studentAverageView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getMediaAluno());
            classAverageView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getMediaTurma());
            absencesView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getFaltas());
            String perc = XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getPercentual();
            // "0", "-1" and blank values pass through unchanged. Any other value is parsed and
            // shown with two decimals and a comma separator, e.g. "12.5" becomes "12,50". A value
            // parseDouble cannot read throws NumberFormatException.
            if (!perc.equals("0") && !perc.equals("-1") && !perc.trim().equals("")) {
                double percDouble = Double.parseDouble(perc);
                perc = String.format("%.2f", percDouble).replace(".", ",");
            }
            // The "%" suffix is appended even to sentinel values, so "-1" becomes "-1%" and blank
            // becomes "%". The visibility check below compares against these suffixed forms.
            absencePercentView.setText(perc + "%");
            classesGivenView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getAulasDadas());
            homeworkGivenView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getTarefasDadas());
            homeworkDoneView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getTarefasRealizadas());

        } else {
            evaluations = XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getSetores().get(posSetor).getAvaliacoes();
            // The sector title adds its weight after " - Peso: ".
            titleView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getSetores().get(posSetor).getDescricao() + " - Peso: " + XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getSetores().get(posSetor).getPeso());
            studentAverageView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getSetores().get(posSetor).getMediaAluno());
            absencesView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getSetores().get(posSetor).getFaltas());
            String perc = XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getSetores().get(posSetor).getPercentual();
            if (!perc.equals("0") && !perc.equals("-1") && !perc.trim().equals("")) {
                double percDouble = Double.parseDouble(perc);
                perc = String.format("%.2f", percDouble).replace(".", ",");
            }
            absencePercentView.setText(perc + "%");
            classesGivenView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getSetores().get(posSetor).getAulasDadas());

            // The sector branch never sets a class average, so the class-average title and value
            // are hidden up front.
            classAverageView.setVisibility(View.GONE);
            classTitleView.setVisibility(View.GONE);

            homeworkGivenView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getSetores().get(posSetor).getTarefasDadas());
            homeworkDoneView.setText(XBoletim.boletins.get(posBoletim).getDisciplinas().get(posDisciplina).getSetores().get(posSetor).getTarefasRealizadas());
        }

        // These section containers receive background colours below and are hidden at the end if
        // their flags stay false.
        LinearLayout topAvaliacoes = (LinearLayout)findViewById(R.id.ll_topo_Avaliacoes);
        LinearLayout topFaltasTurma = (LinearLayout)findViewById(R.id.ll_topo_faltas_turma);
        LinearLayout topTarefas = (LinearLayout)findViewById(R.id.ll_topo_Tarefas);
        RelativeLayout rl_tarefas = (RelativeLayout)findViewById(R.id.rl_tarefas);

        ((LinearLayout)findViewById(R.id.ll_topspace_xlarge)).setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));
        ((LinearLayout)findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutManager.getColor(this, "CorBoletim"));
        ((TextView)findViewById(R.id.textView1)).setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));

        ((LinearLayout)findViewById(R.id.top_boletim)).setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        ((LinearLayout)findViewById(R.id.top_title_boletim)).setBackgroundColor(LayoutManager.getColor(this, "CorBoletimTopo"));
        titleView.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTopo"));

        topFaltasTurma.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        ((TextView)findViewById(R.id.tv_topo_aulas_dadas)).setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));

        ((RelativeLayout)findViewById(R.id.rl_aluno_turma)).setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        classesGivenTitleView.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
        classesGivenView.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));

        absencesTitleView.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
        absencesView.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));

        absencePercentTitleView.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
        absencePercentView.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));

        topTarefas.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        ((TextView)findViewById(R.id.tv_topo_tarefas)).setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));

        rl_tarefas.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        homeworkGivenTitleView.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
        homeworkGivenView.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));

        homeworkDoneTitleView.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
        homeworkDoneView.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));

        topAvaliacoes.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        ((TextView)findViewById(R.id.tv_topo_avasliacoes)).setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));

        ((RelativeLayout)findViewById(R.id.rl_aluno_turma2)).setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        studentTitleView.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
        studentAverageView.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));
        classTitleView.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
        classAverageView.setTextColor(LayoutManager.getColor(this, "CorBoletimTexto"));

        ((LinearLayout)findViewById(R.id.space_top_list)).setBackgroundColor(LayoutManager.getColor(this, "CorBoletimTextoTitulo"));
        evaluationsList.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

        // This pass reads back the text set above, so it must run after those setText calls. A
        // value of "-1", or text that is empty after trimming, counts as missing and removes both
        // the title and the value.
        if (studentAverageView.getText().toString().equals("-1") || studentAverageView.getText().toString().trim().equals("")) {
            studentTitleView.setVisibility(View.GONE);
            studentAverageView.setVisibility(View.GONE);
        } else {
            avaliacoes = true;
        }

        if (classAverageView.getText().toString().equals("-1") || classAverageView.getText().toString().trim().equals("")) {
            classTitleView.setVisibility(View.GONE);
            classAverageView.setVisibility(View.GONE);
        } else
            avaliacoes = true;

        if (absencesView.getText().toString().equals("-1") || absencesView.getText().toString().trim().equals("")) {
            absencesTitleView.setVisibility(View.GONE);
            absencesView.setVisibility(View.GONE);
        } else
            disciplina = true;

        if (classesGivenView.getText().toString().equals("-1") || classesGivenView.getText().toString().trim().equals("")) {
            classesGivenTitleView.setVisibility(View.GONE);
            classesGivenView.setVisibility(View.GONE);
        } else
            disciplina = true;

        if (absencePercentView.getText().toString().equals("-1%") || absencePercentView.getText().toString().trim().equals("%")) {
            absencePercentTitleView.setVisibility(View.GONE);
            absencePercentView.setVisibility(View.GONE);
        } else
            disciplina = true;

        // The homework fields use INVISIBLE instead of GONE, so an empty pair still keeps its
        // space in the layout.
        if (homeworkGivenView.getText().toString().equals("-1") || homeworkGivenView.getText().toString().trim().equals("")) {
            homeworkGivenTitleView.setVisibility(View.INVISIBLE);
            homeworkGivenView.setVisibility(View.INVISIBLE);
        } else
            tarefas = true;

        if (homeworkDoneView.getText().toString().equals("-1") || homeworkDoneView.getText().toString().trim().equals("")) {
            homeworkDoneTitleView.setVisibility(View.INVISIBLE);
            homeworkDoneView.setVisibility(View.INVISIBLE);
        } else
            tarefas = true;

        // The averages header disappears only when both average fields were hidden.
        if (!avaliacoes)
            topAvaliacoes.setVisibility(View.GONE);

        if (!disciplina)
            topFaltasTurma.setVisibility(View.GONE);

        // The homework section hides both its header and its body container when neither count is
        // present.
        if (!tarefas) {
            topTarefas.setVisibility(View.GONE);
            rl_tarefas.setVisibility(View.GONE);
        }

        // Runs after the branch above has chosen the evaluations list; an empty list gives an
        // empty ListView.
        bindEvaluations();
    }

    private void bindEvaluations() {
        EvaluationAdapter evaluationAdapter = new EvaluationAdapter(this, evaluations);
        evaluationsList.setAdapter(evaluationAdapter);
    }
}
