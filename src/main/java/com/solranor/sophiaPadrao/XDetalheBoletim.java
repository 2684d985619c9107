/*
 * Shows one report card from XBoletim.boletins as an expandable list of disciplines, with arrows
 * that step to the neighbouring report cards. refreshView rebuilds the screen for the current
 * position: the title, the arrow visibility at either end, a new adapter, and listeners that open
 * XDetalheAvaliacoes. Clicking a sector row opens that sector's detail. Expanding or collapsing a
 * discipline that has no sectors opens the discipline detail with posSetor -1.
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
import com.solranor.sophia.core.MainMenuView;
import com.solranor.sophia.helpers.TopBarHelper;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

public class XDetalheBoletim extends BaseActivity {
	ArrayList<DadosDisciplinaBoletim> disciplines;
	ExpandableListView disciplinesList;
	ExpandableListAdapter adapter;
	private TextView titleView;
	private ImageView leftArrow, rightArrow;
	/**
	 * Index into XBoletim.boletins, taken from the "posicao" extra and shifted by one with each
	 * arrow click.
	 */
	int position = 0;
	private LinearLayout menuLayout;

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, 1);
		setContentView(R.layout.detalhe_boletim);

		AnalyticsTrackers.initialize(getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

		menuLayout = (LinearLayout)findViewById(R.id.ll_menu);
		new MainMenuView(menuLayout, this);

		leftArrow = (ImageView)findViewById(R.id.iv_esquerda);
		rightArrow = (ImageView)findViewById(R.id.iv_direita);
		titleView = (TextView)findViewById(R.id.tv_titulo);
		disciplinesList = (ExpandableListView)findViewById(R.id.lv_boletim);

		((LinearLayout)findViewById(R.id.space_searchbar)).setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));
		((LinearLayout)findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutManager.getColor(this, "CorBoletim"));
		((TextView)findViewById(R.id.textView1)).setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));

		((LinearLayout)findViewById(R.id.bkg_top_boletim)).setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		((RelativeLayout)findViewById(R.id.rl_top_boletim)).setBackgroundColor(LayoutManager.getColor(this, "CorBoletimTopo"));
		titleView.setTextColor(LayoutManager.getColor(this, "CorBoletimTextoTopo"));

		disciplinesList.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

		LayoutManager.setImage(this, leftArrow, "seta_dir.png");
		LayoutManager.setImage(this, rightArrow, "seta_esq.png");

		new TopBarHelper(this);

		Bundle extras = getIntent().getExtras();
		position = extras.getInt("posicao");

		// The arrows only change position and rebuild. Bounds depend on refreshView hiding the
		// arrow at each end; a hidden arrow receives no clicks, which keeps position within
		// 0..size-1.
		leftArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				position--;
				refreshView();
			}
		});

		rightArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				position++;
				refreshView();
			}
		});

		refreshView();
	}

	private void refreshView() {
		disciplines = XBoletim.boletins.get(position).getDisciplinas();
		titleView.setText(XBoletim.boletins.get(position).getDescricao());

		// With three report cards, position 0 hides the left arrow and position 2 hides the right
		// one. With a single report card, both arrows are hidden.
		if (position == 0) {
			leftArrow.setVisibility(View.INVISIBLE);
		} else
			leftArrow.setVisibility(View.VISIBLE);

		if (position == XBoletim.boletins.size() - 1) {
			rightArrow.setVisibility(View.INVISIBLE);
		} else
			rightArrow.setVisibility(View.VISIBLE);

		// A new adapter is created on every refresh so the list shows the disciplines of the
		// current report card.
		adapter = new BoletimExpandableAdapter(this, disciplines);
		disciplinesList.setAdapter(adapter);

		// The listeners are set again on each refresh. They read position when they fire, so they
		// always follow the report card currently shown.
		disciplinesList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

				// A sector opens only if it has at least one evaluation. Returning false reports
				// the click as not consumed.
				if (XBoletim.boletins.get(position).getDisciplinas().get(groupPosition).getSetores().get(childPosition).getAvaliacoes().size() > 0) {
					Intent intent = new Intent(XDetalheBoletim.this, XDetalheAvaliacoes.class);
					intent.putExtra("posBoletim", position);
					intent.putExtra("posDisciplina", groupPosition);
					intent.putExtra("posSetor", childPosition);
					// "posicao" carries the same value as "posBoletim".
					intent.putExtra("posicao", position);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}

				return false;
			}
		});

		disciplinesList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			public void onGroupExpand(int groupPosition) {
				String aulasDadas = XBoletim.boletins.get(position).getDisciplinas().get(groupPosition).getAulasDadas();
				String faltas = XBoletim.boletins.get(position).getDisciplinas().get(groupPosition).getFaltas();
				String percentual = XBoletim.boletins.get(position).getDisciplinas().get(groupPosition).getPercentual();

				// Only disciplines without sectors open directly, since a discipline with sectors
				// expands to list them. It opens if it has evaluations or any attendance value
				// other than "-1" or "". For example, aulasDadas "-1" with faltas "3" still opens
				// the detail. The empty-string test is exact, so whitespace counts as a value.
				if (XBoletim.boletins.get(position).getDisciplinas().get(groupPosition).getSetores().size() <= 0) {
					if (XBoletim.boletins.get(position).getDisciplinas().get(groupPosition).getAvaliacoes().size() > 0 || (!aulasDadas.equals("-1") && !aulasDadas.equals("")) || (!faltas.equals("-1") && !faltas.equals("")) || (!percentual.equals("-1") && !percentual.equals(""))) {
						Intent intent = new Intent(XDetalheBoletim.this, XDetalheAvaliacoes.class);
						intent.putExtra("posBoletim", position);
						intent.putExtra("posDisciplina", groupPosition);
						intent.putExtra("posSetor", -1);
						intent.putExtra("posicao", position);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}
			}
		});

		disciplinesList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// On collapse, only the evaluation count is checked. A discipline that has
				// attendance data but no evaluations opens on expand and not on collapse.
				if (XBoletim.boletins.get(position).getDisciplinas().get(groupPosition).getSetores().size() <= 0) {
					if (XBoletim.boletins.get(position).getDisciplinas().get(groupPosition).getAvaliacoes().size() > 0) {
						Intent intent = new Intent(XDetalheBoletim.this, XDetalheAvaliacoes.class);
						intent.putExtra("posBoletim", position);
						intent.putExtra("posDisciplina", groupPosition);
						intent.putExtra("posSetor", -1);
						intent.putExtra("posicao", position);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}
			}
		});
	}
}
