/*
 * Shows one grade from the static list Notas.notas at the "posicao" index. Subject, description,
 * grade, date and time, class and class average go into TextViews coloured by LayoutManager keys.
 * The class block is hidden when the average is "-1" or the grade is blank. Sectors are listed one
 * per line, and their heading is hidden when there are none.
 */
package com.solranor.sophiaPadrao;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.helpers.TopBarHelper;
import com.prima.colegioBrasilis.R;

public class DetalheNota extends BaseActivity {

    private TextView disciplinaView;
    private TextView notaGlobalView;
    private TextView globalView;
    private TextView dataHoraView;
    private TextView turmaView;
    private TextView mediaTurmaView;
    private TextView setoresTitleView;
    private TextView setoresView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 1);
        setContentView(R.layout.detalhe_nota);

        //Configura o Analytics
        AnalyticsTrackers.initialize(getApplicationContext());
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

        //Captura a referencia dos componentes
        disciplinaView = (TextView) this.findViewById(R.id.tv_disciplina);
        globalView = (TextView) this.findViewById(R.id.tv_global);
        notaGlobalView = (TextView) this.findViewById(R.id.tv_nota_global);
        dataHoraView = (TextView) this.findViewById(R.id.tv_data_hora);
        turmaView = (TextView) this.findViewById(R.id.tv_turma);
        mediaTurmaView = (TextView) this.findViewById(R.id.tv_media_turma);
        setoresTitleView = (TextView) this.findViewById(R.id.tv_titulo_setores);
        setoresView = (TextView) this.findViewById(R.id.tv_setores);

        LinearLayout topBar = (LinearLayout) this.findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(LayoutManager.getColor(this, "CorNotas"));

        TextView tvMenuTitle = (TextView) this.findViewById(R.id.textView1);
        tvMenuTitle.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));

        LinearLayout ll = (LinearLayout) this.findViewById(R.id.bkg_content);
        ll.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

        disciplinaView.setTextColor(LayoutManager.getColor(this, "CorNotasTitulo"));
        globalView.setTextColor(LayoutManager.getColor(this, "CorNotasTitulo"));
        notaGlobalView.setTextColor(LayoutManager.getColor(this, "CorNotasTitulo"));

        dataHoraView.setTextColor(LayoutManager.getColor(this, "CorNotasTexto"));
        turmaView.setTextColor(LayoutManager.getColor(this, "CorNotasTexto"));
        mediaTurmaView.setTextColor(LayoutManager.getColor(this, "CorNotasTexto"));

        setoresTitleView.setTextColor(LayoutManager.getColor(this, "CorNotasTitulo"));
        setoresView.setTextColor(LayoutManager.getColor(this, "CorNotasTexto"));

        TextView t = (TextView) this.findViewById(R.id.tv_tit_turma);
        t.setTextColor(LayoutManager.getColor(this, "CorNotasTitulo"));

        t = (TextView) this.findViewById(R.id.tv_tit_turma);
        t.setTextColor(LayoutManager.getColor(this, "CorNotasTitulo"));

        new TopBarHelper(this);

        //Recebe a posicao
        Bundle bundle = getIntent().getExtras();
        // A missing key gives 0, so the first grade is shown; an index past the end of Notas.notas
        // throws.
        int position = bundle.getInt("posicao");

        globalView.setText(Notas.notas.get(position).getDescricao());
        disciplinaView.setText(Notas.notas.get(position).getDisciplina());
        notaGlobalView.setText(Notas.notas.get(position).getNota());
        dataHoraView.setText(Notas.notas.get(position).getDataHora());
        turmaView.setText(Notas.notas.get(position).getTurma());
        mediaTurmaView.setText(Notas.notas.get(position).getMediaTurma());

        // "-1" marks a missing class average. Either condition hides the whole ll_tituloTurma
        // block. For example, a grade of "  " trims to "" and hides it even when an average
        // exists.
        if (Notas.notas.get(position).getMediaTurma().equals("-1") || Notas.notas.get(position).getNota().trim().equals("")) {
            LinearLayout ltituloTurma = (LinearLayout) this.findViewById(R.id.ll_tituloTurma);
            ltituloTurma.setVisibility(View.GONE);
        }

        String setoresConteudo = "";
        // Each sector is followed by a newline; for example, ["A","B"] gives "A\nB\n", and the
        // trailing newline stays in the text.
        for (String setor:Notas.notas.get(position).getSetores()){
            setoresConteudo = setoresConteudo + setor + '\n';
        }

        // Trimming means a list of only blank sectors also hides the heading. The body text is
        // still set, even when it is empty.
        if (setoresConteudo.trim().equals("")) setoresTitleView.setVisibility(View.GONE);
        setoresView.setText(setoresConteudo);
    }


}
