/*
 * Binds a list of DadosOcorrencias records to occurrence cards, one freshly inflated
 * item_ocorrencia view per position. Each call colors the header band, the date and body text, and
 * the field titles from LayoutManager keys. It then fills in the date, occurrence, class, teacher,
 * subject and remark text. A field title is removed with GONE when its value is blank after
 * trimming, while the value view stays in place holding empty text. Any exception, such as one
 * from a null getter result, is logged under AppConfig.getAppName() and the partly bound card is
 * returned.
 */
package com.solranor.sophia.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosOcorrencias;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.LayoutManager;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

public class OcorrenciasAdapter2 extends BaseAdapter {

    private LayoutInflater layoutInflater = null;
    private Context context = null;
    private ArrayList<DadosOcorrencias> ocorrencias;


    public OcorrenciasAdapter2(Context context, ArrayList<DadosOcorrencias> dadosOcorrencias) {
        this.context = context;
        this.ocorrencias = dadosOcorrencias;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads the size of the list given to the constructor on each call, since the list is held
        // rather than copied.
        return ocorrencias.size();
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
            // Both branches inflate a new view, so titles set to GONE for an earlier position
            // never reach another card.
            if (convertView == null)
                v = layoutInflater.inflate(R.layout.item_ocorrencia, parent, false);
            else
                v = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_ocorrencia, parent, false);

            final TextView data = (TextView) v.findViewById(R.id.tv_data);
            final TextView ocorrencia = (TextView) v.findViewById(R.id.tv_ocorrencia);

            final TextView aula = (TextView) v.findViewById(R.id.tv_aula);
            final TextView professor = (TextView) v.findViewById(R.id.tv_professor);
            final TextView disciplina = (TextView) v.findViewById(R.id.tv_disciplina);
            final TextView observacao = (TextView) v.findViewById(R.id.tv_observacao);

            final TextView tv_titulo_aula = (TextView) v.findViewById(R.id.tv_titulo_aula);
            final TextView tv_titulo_professor = (TextView) v.findViewById(R.id.tv_titulo_professor);
            final TextView tv_titulo_disciplina = (TextView) v.findViewById(R.id.tv_titulo_disciplina);
            final TextView tv_titulo_observacao = (TextView) v.findViewById(R.id.tv_titulo_observacao);

            final LinearLayout bkgOcorrenciasTop = (LinearLayout) v.findViewById(R.id.bkg_ocorrencias_top);
            final TextView tvTopOcorrenciaTitle = (TextView) v.findViewById(R.id.tv_top_ocorrencia);


            // Header colors
            bkgOcorrenciasTop.setBackgroundColor(LayoutManager.getColor(context, "CorOcorrenciasTopo"));
            tvTopOcorrenciaTitle.setTextColor(LayoutManager.getColor(context, "CorOcorrenciasTextoTopoCelula"));


            // Text colors
            data.setTextColor(LayoutManager.getColor(context, "CorOcorrenciasTextoTopoCelula"));
            ocorrencia.setTextColor(LayoutManager.getColor(context, "CorOcorrenciasTexto"));

            aula.setTextColor(LayoutManager.getColor(context, "CorOcorrenciasTexto"));
            professor.setTextColor(LayoutManager.getColor(context, "CorOcorrenciasTexto"));
            disciplina.setTextColor(LayoutManager.getColor(context, "CorOcorrenciasTexto"));
            observacao.setTextColor(LayoutManager.getColor(context, "CorOcorrenciasTexto"));

            tv_titulo_aula.setTextColor(LayoutManager.getColor(context, "CorOcorrenciasTextoTitulo"));
            tv_titulo_professor.setTextColor(LayoutManager.getColor(context, "CorOcorrenciasTextoTitulo"));
            tv_titulo_disciplina.setTextColor(LayoutManager.getColor(context, "CorOcorrenciasTextoTitulo"));
            tv_titulo_observacao.setTextColor(LayoutManager.getColor(context, "CorOcorrenciasTextoTitulo"));


            // TEXT
            data.setText(ocorrencias.get(position).getDataHora() );
            ocorrencia.setText(ocorrencias.get(position).getOcorrencia());

            // An aula value of "0" is shown as empty text. Because equals is called on the getter
            // result, a null aula throws and ends binding in the catch.
            if (ocorrencias.get(position).getAula().equals("0"))
                aula.setText("");
            else
                aula.setText(ocorrencias.get(position).getAula());

            professor.setText(ocorrencias.get(position).getProfessor());
            disciplina.setText(ocorrencias.get(position).getDisciplina());
            observacao.setText(ocorrencias.get(position).getObservacao());

            // Show/hide fields

            if (ocorrencias.get(position).getProfessor().trim().equals(""))
                tv_titulo_professor.setVisibility(View.GONE);

            // As with the teacher test above, a subject that trims to empty drops only its title,
            // so a value of two spaces stays shown with no heading.
            if (ocorrencias.get(position).getDisciplina().trim().equals(""))
                tv_titulo_disciplina.setVisibility(View.GONE);

            if (ocorrencias.get(position).getObservacao().trim().equals(""))
                tv_titulo_observacao.setVisibility(View.GONE);

            // The class title is hidden for "0" as well as for blank values, which matches the
            // empty text set for "0" above; for example, "3" keeps the title and " " hides it.
            if (ocorrencias.get(position).getAula().equals("0") || ocorrencias.get(position).getAula().trim().equals(""))
                tv_titulo_aula.setVisibility(View.GONE);

            return v;

        } catch (Exception e) {
            // Logs only the exception's toString at verbose level and returns the card as far as
            // it was bound.
            Log.v(AppConfig.getAppName(), e.toString());
            return v;
        }
    }
}
