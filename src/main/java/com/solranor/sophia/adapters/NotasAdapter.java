/*
 * Binds a list of DadosNotas records to grade rows of a list, one item_notas view per position.
 * Each call looks up the row's text views into adapter fields, colors the titles, values,
 * background and divider from LayoutManager keys, then fills the subject, the description and up
 * to five labeled fields. A field whose value is null, empty or "-1" has both its label and value
 * made invisible, so they keep their space. The sectors line instead collapses with GONE when the
 * joined list is blank. Failures are logged under AppConfig.getAppName() and the partly bound row
 * is returned.
 */
package com.solranor.sophia.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosNotas;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.LayoutManager;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

public class NotasAdapter extends BaseAdapter {

    /**
     * These view references are overwritten on every getView call, so they only point at the row
     * currently being bound.
     */
    private TextView disciplina, descricao, dataTitulo, data, notaTitulo, nota, turmaTitulo,
            turma, etapaTitulo, etapa, setorTitulo, setor;
    private RelativeLayout setorLayout;
    private LayoutInflater layoutInflater = null;
    private Context context = null;
    private ArrayList<DadosNotas> notas;


    public NotasAdapter(Context context, ArrayList<DadosNotas> dadosNotas) {
        this.context = context;
        this.notas = dadosNotas;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return notas.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            // Both branches inflate a fresh item_notas row, so the INVISIBLE and GONE settings
            // below never carry over from an earlier position.
            if (convertView == null)
                v = layoutInflater.inflate(R.layout.item_notas, parent, false);
            else
                v = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_notas, parent, false);

            disciplina = (TextView) v.findViewById(R.id.tv_disciplina);
            descricao = (TextView) v.findViewById(R.id.tv_descricao);

            dataTitulo = (TextView) v.findViewById(R.id.tv_tituloData);
            data = (TextView) v.findViewById(R.id.tv_data);

            notaTitulo = (TextView) v.findViewById(R.id.tv_tituloNota);
            nota = (TextView) v.findViewById(R.id.tv_Nota);

            turmaTitulo = (TextView) v.findViewById(R.id.tv_tituloTurma);
            turma = (TextView) v.findViewById(R.id.tv_Turma);

            etapaTitulo = (TextView) v.findViewById(R.id.tv_tituloEtapa);
            etapa = (TextView) v.findViewById(R.id.tv_Etapa);

            setorTitulo = (TextView) v.findViewById(R.id.tv_tituloSetor);
            setor = (TextView) v.findViewById(R.id.tv_Setor);

            setorLayout = (RelativeLayout) v.findViewById(R.id.rl_setor);

            final LinearLayout app = (LinearLayout) v.findViewById(R.id.app);
            app.setBackgroundColor(LayoutManager.getColor(context, "CorFundoConteudo"));

            disciplina.setTextColor(LayoutManager.getColor(context, "CorNotasTitulo"));
            descricao.setTextColor(LayoutManager.getColor(context, "CorNotasTexto"));

            dataTitulo.setTextColor(LayoutManager.getColor(context, "CorNotasTitulo"));
            data.setTextColor(LayoutManager.getColor(context, "CorNotasTexto"));

            notaTitulo.setTextColor(LayoutManager.getColor(context, "CorNotasTitulo"));
            nota.setTextColor(LayoutManager.getColor(context, "CorNotasTexto"));

            turmaTitulo.setTextColor(LayoutManager.getColor(context, "CorNotasTitulo"));
            turma.setTextColor(LayoutManager.getColor(context, "CorNotasTexto"));

            etapaTitulo.setTextColor(LayoutManager.getColor(context, "CorNotasTitulo"));
            etapa.setTextColor(LayoutManager.getColor(context, "CorNotasTexto"));

            setorTitulo.setTextColor(LayoutManager.getColor(context, "CorNotasTitulo"));
            setor.setTextColor(LayoutManager.getColor(context, "CorNotasTexto"));

            final LinearLayout separator = (LinearLayout) v.findViewById(R.id.bkg_separator);
            separator.setBackgroundColor(LayoutManager.getColor(context, "CorDivisorias"));

            // Colors are applied before the record is read, so an out-of-range position still
            // leaves a themed but empty row once the catch returns it.
            final DadosNotas dadosNotas = notas.get(position);

            disciplina.setText(dadosNotas.getDisciplina());
            descricao.setText(dadosNotas.getDescricao());

            // Show DateText Field information
            if (!"-1".equals(dadosNotas.getDataHora()) && !"".equals(dadosNotas.getDataHora()) && dadosNotas.getDataHora() != null) {
                // The literal-first equals calls cannot throw on null, so the null test can come
                // last, and length() runs only once the value is known to be non-null. A value of
                // 10 or more characters gets the date label, while a shorter value such as a
                // 5-character time gets the hour label.
                if (dadosNotas.getDataHora().length() >= 10) {
                    // Examine if dataTime full or just date
                    dataTitulo.setText(context.getString(R.string.tv_TituloData));
                } else {
                    dataTitulo.setText(context.getString(R.string.tv_TituloHora));
                }
                data.setText(dadosNotas.getDataHora());
            } else {
                // INVISIBLE keeps the space that the label and value take up, unlike the GONE used
                // for the sectors.
                dataTitulo.setVisibility(View.INVISIBLE);
                data.setVisibility(View.INVISIBLE);
            }

            // Show Nota Field information
            if (!"-1".equals(dadosNotas.getNota()) && !"".equals(dadosNotas.getNota()) && dadosNotas.getNota() != null) {
                // Same null, empty and "-1" test as the date; notaTitulo's text is left as
                // inflated.
                nota.setText(dadosNotas.getNota());
            } else {
                notaTitulo.setVisibility(View.INVISIBLE);
                nota.setVisibility(View.INVISIBLE);
            }

            // Show Turma Field information
            if (!"-1".equals(dadosNotas.getTurma()) && !"".equals(dadosNotas.getTurma()) && dadosNotas.getTurma() != null) {
                turma.setText(dadosNotas.getTurma());
            } else {
                turmaTitulo.setVisibility(View.INVISIBLE);
                turma.setVisibility(View.INVISIBLE);
            }

            // Show Etapa Field information
            if (!"-1".equals(dadosNotas.getEtapa()) && !"".equals(dadosNotas.getEtapa()) && dadosNotas.getEtapa() != null) {
                etapa.setText(dadosNotas.getEtapa());
            } else {
                etapaTitulo.setVisibility(View.INVISIBLE);
                etapa.setVisibility(View.INVISIBLE);
            }

            // Show Setor Field information
            String setorFull = "";
            // A null getSetores throws here and lands in the catch, which returns the row with the
            // sectors unbound. Elements after the first are preceded by ", ", so {"A", "B"} gives
            // "A, B".
            for (String setores : dadosNotas.getSetores()) {
                if (setorFull != "")
                    setorFull = setorFull + ", ";
                setorFull = setorFull + setores;
            }
            setor.setText(setorFull);

            // trim makes a whitespace-only join count as empty, and then the sector label, value
            // and their container are all removed from the layout.
            if (setorFull.trim().equals("")) {
                setorTitulo.setVisibility(View.GONE);
                setor.setVisibility(View.GONE);
                setorLayout.setVisibility(View.GONE);
            }


            return v;
        } catch (Exception e) {
            // Logs at verbose level with only the exception's toString, with no stack trace.
            Log.v(AppConfig.getAppName(), e.toString());
            return v;
        }
    }
}
