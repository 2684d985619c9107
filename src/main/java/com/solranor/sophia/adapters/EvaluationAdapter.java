/*
 * Binds a list of report-card evaluation beans to list rows, one row per evaluation. For each
 * position, getView inflates the row layout and colors its backgrounds, separator and labels
 * through LayoutManager color keys. It then fills the description, weight, student grade and class
 * average, hiding any of the three numbers given as "-1" or blank together with its title.
 * getCount follows the list size, while getItem and getItemId both hand back the position itself.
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

import com.solranor.sophia.beans.DadosAvaliacaoBoletim;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.LayoutManager;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

public class EvaluationAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context = null;

    /**
     * Held by reference, so getCount and getView read whatever the list holds at the time they are
     * called.
     */
    private ArrayList<DadosAvaliacaoBoletim> evaluations;


    /**
     *      Grades report adapter to setup the screens labels
     *      @param aContext         The activity instance
     *      @param aEvaluations     The array list containing all evaluations to show
     */
    public EvaluationAdapter(Context aContext, ArrayList<DadosAvaliacaoBoletim> aEvaluations) {

        context = aContext;
        evaluations = aEvaluations;
        inflater = LayoutInflater.from(aContext);
    }


    public int getCount() {

        return evaluations.size();
    }

    /**
     * Returns the position boxed as an Integer, not the evaluation bean at that position.
     */
    public Object getItem(int index) {

        return index;
    }

    /**
     * Both branches below inflate a fresh row, so the recycled view passed in is never filled or
     * returned.
     */
    public View getView(int index, View view, ViewGroup parent) {

        //Passa o objeto interno do adapter para o automatico
        View rowView = view;

        try {

            //Se o objeto view não tiver sido criado, cria um novo
            if(rowView == null){

                rowView = inflater.inflate(R.layout.item_avaliacao, parent, false);
            }
            //Caso contrário, também cria um novo
            else {

                //Infla a view com o layout que será renderizado na lista (os item_avaliacao)
                LayoutInflater mInflater = LayoutInflater.from(context.getApplicationContext());
                rowView = mInflater.inflate(R.layout.item_avaliacao, parent, false);

            }

            TextView descricao      = (TextView)rowView.findViewById(R.id.tv_descricao);
            TextView peso           = (TextView)rowView.findViewById(R.id.tv_peso);
            TextView media          = (TextView)rowView.findViewById(R.id.tv_media_aluno);
            TextView mediaTurma     = (TextView)rowView.findViewById(R.id.tv_media_turma);

            //Section Title Labels (Weight, Student and Class)
            TextView tituloPeso     = (TextView)rowView.findViewById(R.id.tv_titulo_peso);
            TextView tituloMedia    = (TextView)rowView.findViewById(R.id.tv_titulo_aluno);
            TextView tituloTurma    = (TextView)rowView.findViewById(R.id.tv_titulo_turma);

            LinearLayout layoutDescricao = (LinearLayout)rowView.findViewById(R.id.bkg_content_descr);
            // Both the description area and the info area take the same content background key.
            layoutDescricao.setBackgroundColor(LayoutManager.getColor(context, "CorFundoConteudo"));

            LinearLayout layoutInfo = (LinearLayout)rowView.findViewById(R.id.bkg_content_Info);
            layoutInfo.setBackgroundColor(LayoutManager.getColor(context, "CorFundoConteudo"));

            LinearLayout layoutSeparator = (LinearLayout)rowView.findViewById(R.id.bkg_separator);
            layoutSeparator.setBackgroundColor(LayoutManager.getColor(context, "CorDivisorias"));

            // Values use the title color key, while the three section titles below use the plain
            // text key.
            descricao.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));
            peso.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));
            media.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));
            mediaTurma.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));
            tituloPeso.setTextColor(LayoutManager.getColor(context, "CorBoletimTexto"));
            tituloMedia.setTextColor(LayoutManager.getColor(context, "CorBoletimTexto"));
            tituloTurma.setTextColor(LayoutManager.getColor(context, "CorBoletimTexto"));


            String evalDescription = evaluations.get(index).getDescricao();
            // Long descriptions are cut to 22 characters plus "...", so a 30-character description
            // shows as 25 characters; one of exactly 25 stays whole.
            if(evalDescription.length() > 25) {
                evalDescription = evalDescription.substring(0, 22) + "...";
            }

            descricao.setText(evalDescription);
            // The weight, grade and average getters must return text, since TextView.setText with
            // an int would look it up as a resource id.
            peso.setText(evaluations.get(index).getPeso());
            media.setText(evaluations.get(index).getNotaAluno());
            mediaTurma.setText(evaluations.get(index).getMediaTurma());

            // A weight of "-1" or one made only of spaces hides both the value and its title;
            // INVISIBLE keeps their space in the row.
            if (evaluations.get(index).getPeso().equals("-1") || evaluations.get(index).getPeso().trim().equals("")) {
                peso.setVisibility(View.INVISIBLE);
                tituloPeso.setVisibility(View.INVISIBLE);
            }

            // The same "-1" or blank rule hides the student grade and its title.
            if (evaluations.get(index).getNotaAluno().equals("-1") || evaluations.get(index).getNotaAluno().trim().equals("")) {
                media.setVisibility(View.INVISIBLE);
                tituloMedia.setVisibility(View.INVISIBLE);
            }

            // The same rule hides the class average and its title.
            if (evaluations.get(index).getMediaTurma().equals("-1") || evaluations.get(index).getMediaTurma().trim().equals("")) {
                mediaTurma.setVisibility(View.INVISIBLE);
                tituloTurma.setVisibility(View.INVISIBLE);
            }

        } catch(Exception e){
            // Failures here are logged, not silently ignored.
            Log.v(AppConfig.getAppName(), "E = " + e.toString());
        }

        // If any step above throws, the row comes back filled only up to the step that failed.
        return rowView;

    }

    public long getItemId(int index) {

        // The id is the position, so ids change when items are inserted or removed.
        return index;
    }

}
