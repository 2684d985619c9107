package com.solranor.sophia.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosBoletim;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.LayoutManager;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

/**
 * Adapter for the list of report card entries.
 */
public class BulletinAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context = null;

    private ArrayList<DadosBoletim> bulletins;


    /**
     *      Initialize the bulletin adapter
     *      @param aContext         The activity instance
     *      @param aBulletins       The array list with the bulletin items to show
     */
    public BulletinAdapter(Context aContext, ArrayList<DadosBoletim> aBulletins){

        context = aContext;
        bulletins = aBulletins;
        inflater = LayoutInflater.from(aContext);
    }


    public int getCount() {

        return bulletins.size();
    }

    public Object getItem(int index) {

        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {

        //Passa o objeto internno do adapter para o automatico
        View rowView = view;

        try {

            //Se o objeto view não tiver sido criado, cria um novo
            if(rowView == null){
                rowView = inflater.inflate(R.layout.item_boletim, parent, false);
            }
            //Caso contrário, também cria um novo
            else {

                //Infla a view com o layout que será renderizado na lista (os item_boletim)
                LayoutInflater mInflater = LayoutInflater.from(context.getApplicationContext());
                rowView = mInflater.inflate(R.layout.item_boletim, parent, false);

            }

            TextView descricao = (TextView)rowView.findViewById(R.id.tv_descricao);
            descricao.setText(bulletins.get(index).getDescricao());
            descricao.setTextColor(LayoutManager.getColor(context, "CorBoletimTextoTitulo"));


        } catch(Exception e){
            Log.v(AppConfig.getAppName(), e.toString());
        }

        //get the view separators and set the correct color
        LinearLayout separators = (LinearLayout)rowView.findViewById(R.id.separators);
        separators.setBackgroundColor(LayoutManager.getColor(context, "CorDivisorias"));

        return rowView;
    }

    public long getItemId(int index) {

        return index;
    }

}
