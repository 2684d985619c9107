/*
 * Fills each row of a financial list from the matching DadosFichaFinanceira, using the already
 * formatted description, due date and expected amount, plus a status line chosen first by the paid
 * flag and then by the schedule flag. Colours come from LayoutManager by key on every bind. Any
 * exception while binding is swallowed, so the list keeps drawing.
 */
package com.solranor.sophia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosFichaFinanceira;
import com.solranor.sophia.core.LayoutManager;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

/**
 * List adapter for financial titles: due date, description, amount and whether it is paid. The
 * entries must already have run carregarInfo, which fills the formatted fields shown here.
 */
public class FichaFinanceiraAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater = null;
    private Context context = null;
    /**
     * Kept by reference as given, so getCount and getView follow later changes to the caller's
     * list once the adapter is told to refresh.
     */
    private ArrayList<DadosFichaFinanceira> financeiras;


    public FichaFinanceiraAdapter(Context context, ArrayList<DadosFichaFinanceira> dadosFinanceiras) {
        this.context = context;
        this.financeiras = dadosFinanceiras;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return financeiras.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entry; FichaFinanceira reads its own list by position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            // A recycled row is reused without inflating. Every text and colour below is set again
            // on each bind, so nothing from the previous entry stays.
            if (convertView == null)
                v = layoutInflater.inflate(R.layout.item_fichafinanceira, parent, false);

            final TextView descricao = (TextView) v.findViewById(R.id.tv_descricao);
            final TextView vencimentoTitulo = (TextView) v.findViewById(R.id.tv_tituloVencimento);
            final TextView vencimento = (TextView) v.findViewById(R.id.tv_vencimento);
            final TextView valorTitulo = (TextView) v.findViewById(R.id.tv_tituloValor);
            final TextView valor = (TextView) v.findViewById(R.id.tv_valor);
            final TextView situacao = (TextView) v.findViewById(R.id.tv_situacao);
            final LinearLayout separator = (LinearLayout) v.findViewById(R.id.ll_separator);

            descricao.setTextColor(LayoutManager.getColor(context, "CorFichaFinanceiraTitulo"));
            vencimentoTitulo.setTextColor(LayoutManager.getColor(context, "CorFichaFinanceiraTitulo"));
            valorTitulo.setTextColor(LayoutManager.getColor(context, "CorFichaFinanceiraTitulo"));
            vencimento.setTextColor(LayoutManager.getColor(context, "CorFichaFinanceiraTexto"));
            valor.setTextColor(LayoutManager.getColor(context, "CorFichaFinanceiraTexto"));
            situacao.setTextColor(LayoutManager.getColor(context, "CorFichaFinanceiraTexto"));
            separator.setBackgroundColor(LayoutManager.getColor(context, "CorDivisorias"));

            // Read after the colours are set, so the row is styled even when this lookup fails.
            final DadosFichaFinanceira ficha = financeiras.get(position);

            descricao.setText(ficha.getDescricao());
            vencimento.setText(ficha.getDtVencimentoStr());
            valor.setText(ficha.getValorPrevisto());

            // Paid titles show the payment date; open ones show the schedule date when there is one.
            if (ficha.isPago()) {
                // A paid entry with a payment date shows "Pago em" followed by that date; with a
                // null date it shows just "Pago".
                situacao.setText(ficha.getDtPagamentoStr() != null ? "Pago em " + ficha.getDtPagamentoStr() : "Pago");
            } else if (Boolean.TRUE.equals(ficha.getSchedule())) {
                // getSchedule is a Boolean that may be null. Boolean.TRUE.equals treats null as
                // false, so the entry falls through to "Em aberto" instead of failing on unboxing.
                situacao.setText(context.getString(R.string.tv_tit_schedule) + " " + ficha.getDtScheduleStr());
            } else {
                situacao.setText("Em aberto");
            }

            return v;
        } catch (Exception e) {
            // The row is returned as far as it was filled, so one bad entry does not stop the list
            // from drawing.
            return v;
        }
    }
}
