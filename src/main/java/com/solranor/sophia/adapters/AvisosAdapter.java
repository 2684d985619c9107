/*
 * Binds a list of DadosAviso items to rows of a ListView: each row shows the title in a TextView
 * and the HTML description in a WebView, with colors taken from LayoutManager theme keys. The
 * WebView is made non-interactive, and a touch listener turns a finger release on it into an item
 * click on the owning ListView, so the description area acts like the rest of the row. The adapter
 * keeps the list it was given rather than copying it, so getCount and getView read that list's
 * current contents.
 */
package com.solranor.sophia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosAviso;
import com.solranor.sophia.core.LayoutManager;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

public class AvisosAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater = null;
    private Context context = null;
    private ArrayList<DadosAviso> avisos;
    /**
     * List whose performItemClick receives the taps forwarded from each description WebView.
     */
    private ListView listView;


    public AvisosAdapter(Context context, ArrayList<DadosAviso> dadosAvisos, ListView listView) {
        this.context = context;
        this.avisos = dadosAvisos;
        this.layoutInflater = LayoutInflater.from(context);
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return avisos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the DadosAviso at that position.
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
            // Both branches inflate a new item_avisos row, so every call builds and binds a fresh
            // view.
            if (convertView == null)
                v = layoutInflater.inflate(R.layout.item_avisos, parent, false);
            else
                v = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_avisos, parent, false);

            final TextView titulo = (TextView) v.findViewById(R.id.tv_titulo);
            final WebView descricao = (WebView) v.findViewById(R.id.tv_descricao);
            final TextView mais = (TextView) v.findViewById(R.id.tv_mais);
            final LinearLayout separator = (LinearLayout) v.findViewById(R.id.ll_separator);


            titulo.setText(avisos.get(position).getTitulo());
            titulo.setTextColor(LayoutManager.getColor(context, "CorAvisosTitulo"));
            mais.setTextColor(LayoutManager.getColor(context, "CorAvisosTitulo"));


            separator.setBackgroundColor(LayoutManager.getColor(context, "CorDivisorias"));


            descricao.setClickable(false);
            descricao.setLongClickable(false);
            descricao.setFocusable(false);
            descricao.setFocusableInTouchMode(false);

            descricao.setBackgroundColor(Color.TRANSPARENT);
            // The touch listener reads this tag back to know which row was tapped.
            descricao.setTag(position);


            descricao.setVerticalScrollBarEnabled(false);
            descricao.setHorizontalScrollBarEnabled(false);
            // The WebView swallows touches; a release forwards the tap to the list item
            descricao.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            // The tag holds the Integer set above, and the id argument is passed
                            // as 0.
                            listView.performItemClick(v, (int) v.getTag(), 0);
                            return true;
                        }
                        case MotionEvent.ACTION_MOVE:
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            return true;
                    }
                    return true;
                }
            });

            descricao.loadDataWithBaseURL(null, avisos.get(position).getDescricao(), "text/html", "utf-8", null);
            return v;

        } catch (Exception e) {
            // Any exception is dropped without logging, and the partly bound row is still returned
            // so the list keeps a view for this position.
            return v;
        }
    }
}
