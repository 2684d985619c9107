package com.solranor.sophia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solranor.sophia.core.LayoutManager;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

/**
 * Adapter for a plain list of student names, one item_alunos row per string.
 */
public class StudentsAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context = null;

    private ArrayList<String> students;


    //Construtor da classe para receber a lista de alunos
    public StudentsAdapter(Context context, ArrayList<String> aStudents){

        this.context = context;
        students = aStudents;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {

        return students.size();
    }

    public Object getItem(int index) {

        // Returns the position itself, not the student string.
        return index;
    }

    public View getView(int index, View view, ViewGroup parent) {

        //Passa o objeto internno do adapter para o automatico
        View rowView = view;

        try {

            //Se o objeto view não tiver sido criado, cria um novo
            if(rowView == null){
                // Both branches inflate a fresh row, so the recycled view is never reused.
                rowView = inflater.inflate(R.layout.item_alunos, parent, false);
            }
            //Caso contrário, também cria um novo
            else {

                //Infla a view com o layout que será renderizado na lista (os item_alunos)
                LayoutInflater mInflater = LayoutInflater.from(context.getApplicationContext());
                rowView = mInflater.inflate(R.layout.item_alunos, parent, false);

            }

            //Pega a string do aluno no indice atual
            String aluno = students.get(index);

            // Any failure here is swallowed and the row is returned partly filled or null.
            TextView tv = (TextView)rowView.findViewById(R.id.tv_nome);
            tv.setTextColor(LayoutManager.getColor(context, "CorArquivoTexto"));
            tv.setText(aluno);

        }catch(Exception e){

        }

        return rowView;
    }

    public long getItemId(int id) {
        return id;
    }

}
