/*
 * Displays one report-card period at a time from the shared static list Boletim.boletins. It
 * starts at the index passed as "posicao" and steps back and forth with two arrow images.
 * loadPeriod rebuilds the title, arrow visibility, adapter and listeners for the current index
 * each time it runs. The listeners read the field position when they fire, so they refer to the
 * period on screen. Tapping a sector with assessments, or expanding or collapsing a subject
 * without sectors, opens DetalheAvaliacoes with the period, subject and sector indexes.
 */
package com.solranor.sophiaPadrao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.sophia.adapters.BoletimExpandableAdapter;
import com.solranor.sophia.beans.DadosDisciplinaBoletim;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.helpers.TopBarHelper;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

public class DetalheBoletim extends BaseActivity {

    private ImageView previousButton;
    private ImageView nextButton;

    private TextView titleView;
    ExpandableListView listView;
    ExpandableListAdapter adapter;

    /**
     * Index into Boletim.boletins of the period on screen. It is changed only by the arrow clicks
     * and read by each listener at the moment it fires.
     */
    int position = 0;

    ArrayList<DadosDisciplinaBoletim> disciplinas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 1);
        setContentView(R.layout.detalhe_boletim);

        //Configura o Analytics
        AnalyticsTrackers.initialize(getApplicationContext());
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

        //Captura a referencia dos componentes
        previousButton = (ImageView) this.findViewById(R.id.iv_esquerda);
        nextButton = (ImageView) this.findViewById(R.id.iv_direita);
        titleView = (TextView) this.findViewById(R.id.tv_titulo);
        listView = (ExpandableListView) this.findViewById(R.id.lv_boletim);

        LinearLayout topBar = (LinearLayout) this.findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(LayoutManager.getColor(this, "CorBoletim"));

        TextView tvMenuTitle = (TextView) this.findViewById(R.id.textView1);
        tvMenuTitle.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));

        RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.rl_top_boletim);
        rl.setBackgroundColor(LayoutManager.getColor(this, "CorBoletimTopo"));

        titleView.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTopo"));

        new TopBarHelper(this);
        listView.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

        LayoutManager.setImage(this, previousButton, "seta_esq.png");
        LayoutManager.setImage(this, nextButton, "seta_dir.png");


        //Recebe a posicao
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when the key is absent, so the first period is shown by default.
        position = bundle.getInt("posicao");

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows do no bounds check themselves. loadPeriod hides the left arrow at
                // index 0 and the right arrow at the last index, which is what keeps position
                // inside the list.
                position--;
                loadPeriod();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position++;
                loadPeriod();
            }
        });

        loadPeriod();

    }

    /**
     * Reads Boletim.boletins at index position, so an empty list or an out-of-range index throws
     * IndexOutOfBoundsException. Example: with 3 periods and position 2, the left arrow is shown
     * and the right one hidden.
     */
    private void loadPeriod() {
        //Muda o conteudo de acordo com o perido corrente
        disciplinas = Boletim.boletins.get(position).getDisciplinas();
        titleView.setText(Boletim.boletins.get(position).getDescricao());

        if (position == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }

        // With a single period, index 0 is also the last, so both arrows end up hidden.
        if (position == Boletim.boletins.size()-1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        // A new adapter is built from the current period's subjects and replaces the previous one
        // on the list.
        adapter = new BoletimExpandableAdapter(this, disciplinas);
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only sectors holding at least one assessment open the detail screen. Returning
                // false leaves the click to the list's default handling.
                if (Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getSetores().get(childPosition).getAvaliacoes().size() > 0) {
                    Intent listIntent = new Intent(DetalheBoletim.this, DetalheAvaliacoes.class);
                    listIntent.putExtra("posBoletim", position);
                    listIntent.putExtra("posDisciplina",groupPosition);
                    listIntent.putExtra("posSetor", childPosition);
                    startActivity(listIntent);
                }
                return false;
            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // These three strings use "-1" or "" to mean no value. Because && binds tighter
                // than ||, each field's pair of tests is evaluated together. The detail screen
                // opens when any one field holds a real value, for example faltas "2" with the
                // others "-1".
                String aulasdadas = Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getAulasDadas();
                String faltas = Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getFaltas();
                String frequencia = Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getPercentual();

                // Subjects with sectors expand to show them as child rows; only sector-less
                // subjects jump straight to the detail screen. Assessments are checked before the
                // attendance fields, and posSetor -1 marks that no sector was chosen.
                if (Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getSetores().size() <= 0) {
                    if ( Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getAvaliacoes().size() > 0 ) {
                        Intent listIntent = new Intent(DetalheBoletim.this, DetalheAvaliacoes.class);
                        listIntent.putExtra("posBoletim", position);
                        listIntent.putExtra("posDisciplina",groupPosition);
                        listIntent.putExtra("posSetor", -1);
                        startActivity(listIntent);
                    } else if (!aulasdadas.equals("-1") && !aulasdadas.equals("")
                            || !faltas.equals("-1") && !faltas.equals("")
                            || !frequencia.equals("-1") && !frequencia.equals("")) {
                        Intent listIntent = new Intent(DetalheBoletim.this, DetalheAvaliacoes.class);
                        listIntent.putExtra("posBoletim", position);
                        listIntent.putExtra("posDisciplina",groupPosition);
                        listIntent.putExtra("posSetor", -1);
                        startActivity(listIntent);
                    }
                }
            }
        });

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // On collapse, a sector-less subject opens the detail screen only when it has
                // assessments; the attendance fields are not consulted here.
                if (Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getSetores().size() <= 0) {
                    if ( Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getAvaliacoes().size() > 0 ) {
                        Intent listIntent = new Intent(DetalheBoletim.this, DetalheAvaliacoes.class);
                        listIntent.putExtra("posBoletim", position);
                        listIntent.putExtra("posDisciplina",groupPosition);
                        listIntent.putExtra("posSetor", -1);
                        startActivity(listIntent);
                    }
                }
            }
        });
    }

}
