/*
 * Lists academic calendar days: each row shows a date header, followed by that day's events whose
 * description contains the filter text, ignoring case. getView builds a fresh item_evento row on
 * every call, then inflates and appends one item_lista_evento view per matching event. An event's
 * background takes its hex color when one is set. Any exception during binding is swallowed and
 * the row is returned as far as it got.
 */
package com.solranor.sophia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosCalendario;
import com.solranor.sophia.beans.DadosEventoCalendario;
import com.solranor.sophia.core.LayoutManager;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

/**
 * Adapter para utilização do calendario acadêmico
 *
 */
public class CalendarEventAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private Context context = null;
	private ArrayList<DadosCalendario> calendarios;
	/**
	 * Compared upper-cased against each description; a null filter throws in getView, and that
	 * exception is swallowed, leaving the row without events.
	 */
	private String filtro;
	
	public CalendarEventAdapter(Context context,
			ArrayList<DadosCalendario> calendarios,
			String filtro) {
		this.context = context;
		this.calendarios = calendarios;
		this.filtro = filtro;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return calendarios.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DadosCalendario entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		try {
		
			// Both branches inflate a new row, so a recycled view is never reused. Reusing it
			// would keep the event views already added by addView and append more on each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_evento, parent, false);
			} else {
				convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_evento, parent, false);
			}

			TextView tv_evento_data = (TextView) convertView.findViewById(R.id.tv_data);
			tv_evento_data.setText(calendarios.get(position).getData());
			
			LinearLayout ll_item_evento = (LinearLayout) convertView.findViewById(R.id.ll_item_evento);
		
			LinearLayout bkgEventosSection = (LinearLayout) convertView.findViewById(R.id.bkg_eventos_section);
            
            tv_evento_data.setTextColor(LayoutManager.getColor(context, "CorEventosTextoSectionPadrao"));
            bkgEventosSection.setBackgroundColor(LayoutManager.getColor(context, "CorEventosSectionPadrao"));
			
            /* Monta os eventos do dia que contêm o filtro */
		    for(DadosEventoCalendario evento : calendarios.get(position).getEventos()) {
		    
		    	if(evento.getDescricao().toUpperCase().contains(this.filtro.toUpperCase())){

		    		View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_lista_evento, parent, false);
		    		
		    		// The color is stored without the leading "#". A value Color.parseColor cannot
		    		// read throws IllegalArgumentException, and the catch below stops adding
		    		// further events for that day.
		    		if(evento.getCor()!=null && !evento.getCor().equals("")) {
		    			view.setBackgroundColor(Color.parseColor("#"+evento.getCor()));
		    		}
		    		
		    		TextView tv_evento = (TextView) view.findViewById(R.id.tv_evento);
		    		TextView tv_data_horario = (TextView) view.findViewById(R.id.tv_data_evento);
		    		tv_evento.setTextColor(LayoutManager.getColor(context, "CorEventosTextoTitulo"));
		    		tv_data_horario.setTextColor(LayoutManager.getColor(context, "CorEventosTexto"));
		    		
		    		tv_evento.setText(evento.getDescricao());
		    		tv_data_horario.setText(evento.getHorario());
		    		
		    		// Events are appended in the order they appear in the day's list.
		    		ll_item_evento.addView(view);
		    	}
		    }

		} catch (Exception e) {
		}
		
		return convertView;
	}
}
