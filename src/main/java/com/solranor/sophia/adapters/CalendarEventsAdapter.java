package com.solranor.sophia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosEventoCalendario;
import com.solranor.sophia.core.LayoutManager;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

/**
 * Adapter for the events of a calendar day.
 */
public class CalendarEventsAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context = null;

    private ArrayList<DadosEventoCalendario> events;


    /**
     *      Initialize the calendar events adapter
     *      @param aContext         The activity instance
     *      @param arrayCalendario  The array list with the events to show
     */
    public CalendarEventsAdapter(Context aContext , ArrayList<DadosEventoCalendario> arrayCalendario){

        context = aContext;
        events = arrayCalendario;
        inflater = LayoutInflater.from(aContext);
    }


    public int getCount() {

        return events.size();
    }


    /**
     * Unlike the other adapters, this returns the event itself rather than its position.
     */
    public Object getItem(int index) {

        return events.get(index);
    }


    public View getView(int index, View view, ViewGroup parent) {

        //Passa o objeto internno do adapter para o automatico
        View rowView = view;

        try {

            //Se o objeto view não tiver sido criado, cria um novo
            if(rowView == null){
                rowView = inflater.inflate(R.layout.item_eventos_calendario, parent, false);
            }
            //Caso contrário, também cria um novo
            else {

                //Infla a view com o layout que será renderizado na lista (os item_eventos_calendario)
                LayoutInflater mInflater = LayoutInflater.from(context.getApplicationContext());
                rowView = mInflater.inflate(R.layout.item_eventos_calendario, parent, false);

            }

            TextView eventDescription = (TextView)rowView.findViewById(R.id.tv_titulo);
            TextView eventTime        = (TextView)rowView.findViewById(R.id.tv_data);
            LinearLayout eventLayout   = (LinearLayout)rowView.findViewById(R.id.ll_evento);

            eventDescription.setTextColor(LayoutManager.getColor(context, "CorCalendarioTextoEvento"));
            eventTime.setTextColor(LayoutManager.getColor(context, "CorCalendarioTextoEvento"));


            eventDescription.setText(events.get(index).getDescricao());

            // A positive roll call value appends "  + " after the time as a marker.
            if(events.get(index).getListaChamada() > 0) {
                eventTime.setText(events.get(index).getHorario() + "  + ");
            } else {
                eventTime.setText(events.get(index).getHorario());
            }


            // The color is stored without the leading "#"; an unparsable value makes parseColor
            // throw, which is swallowed and leaves the rest already set.
            if(events.get(index).getCor() != null && !events.get(index).getCor().equals("")) {
                eventLayout.setBackgroundColor(Color.parseColor("#" + events.get(index).getCor()));
            }

        } catch(Exception e) {

        }

        return rowView;
    }

    public long getItemId(int index) {

        return index;
    }

}
