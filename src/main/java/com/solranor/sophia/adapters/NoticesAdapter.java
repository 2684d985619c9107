package com.solranor.sophia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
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
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.LayoutManager;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

/**
 * Adapter for notices whose description is HTML shown in a WebView; taps on the WebView are
 * forwarded to the list as item clicks.
 */
public class NoticesAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context = null;
    private ArrayList<DadosAviso> notices;
    private ListView listView;

    /**
     *      Initialize the notices adapter.
     *      @param context          The activity instance
     *      @param aNotes           The array list containing all notices to show
     *      @param listView         The list view that receives the item clicks
     */
    public NoticesAdapter(Context context, ArrayList<DadosAviso> aNotes, ListView listView){

        this.context = context;
        notices = aNotes;
        inflater = LayoutInflater.from(context);
        this.listView = listView;
    }


    public int getCount() {

        return notices.size();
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
                rowView = inflater.inflate(R.layout.item_avisos, parent, false);
            }
            //Caso contrário, também cria um novo
            else {

                //Infla a view com o layout que será renderizado na lista (os item_avisos)
                LayoutInflater mInflater = LayoutInflater.from(context.getApplicationContext());
                rowView = mInflater.inflate(R.layout.item_avisos, parent, false);

            }
			
			TextView titulo = (TextView)rowView.findViewById(R.id.tv_titulo);
			WebView descricao = (WebView)rowView.findViewById(R.id.tv_descricao);

            titulo.setText(notices.get(index).getTitulo());
            titulo.setTextColor(LayoutManager.getColor(context, "CorAvisosTitulo"));

            TextView tvMais = (TextView)rowView.findViewById(R.id.tv_mais);
            tvMais.setTextColor(LayoutManager.getColor(context, "CorAvisosTitulo"));

            LinearLayout separator = (LinearLayout)rowView.findViewById(R.id.ll_separator);
            separator.setBackgroundColor(LayoutManager.getColor(context, "CorDivisorias"));

            // The WebView is made non-focusable and non-clickable so it does not take focus away
            // from the ListView row.
            descricao.setClickable(false);
            descricao.setLongClickable(false);
            descricao.setFocusable(false);
            descricao.setFocusableInTouchMode(false);

            descricao.setBackgroundColor(Color.TRANSPARENT);

            //Set an tag to help to find the current item while scrolling the list view
            descricao.setTag(index);


            descricao.setVerticalScrollBarEnabled(false);
            descricao.setHorizontalScrollBarEnabled(false);

            descricao.setOnTouchListener(new View.OnTouchListener() {




                public boolean onTouch(View v, MotionEvent event) {

                    View view;
                    int position;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;

                        case MotionEvent.ACTION_MOVE:
                            break;

                        // Only finger release counts as a click; down, move and cancel are
                        // consumed without action.
                        case MotionEvent.ACTION_UP:

                            //Get the correct item position using the element position
                            view = v;
                            position = (Integer)view.getTag();

                            //Clicks in the current item
                            listView.performItemClick(view, position, 0);

                            break;

                        case MotionEvent.ACTION_CANCEL:
                            break;
						default:
                            break;
                    }

                    // Returning true consumes every touch, so the WebView itself never scrolls or
                    // follows links.
                    return true;
                }
            });

			// A null base URL means relative links and resources in the HTML have no base to
			// resolve against.
			descricao.loadDataWithBaseURL(null, notices.get(index).getDescricao(), "text/html", "utf-8", null);

        } catch(Exception e){
            Log.v(AppConfig.getAppName(), e.toString());
        }

        return rowView;
    }

    public long getItemId(int index) {

        return index;
    }

}
