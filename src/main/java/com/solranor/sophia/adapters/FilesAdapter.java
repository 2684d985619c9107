package com.solranor.sophia.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosArquivos;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.e.permission.PermissionChecker;
import com.solranor.sophia.session.FileItemPresenter;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

/**
 * Adapter for the files list; each row shows open/delete, download, a waiting spinner or an
 * open-link button depending on the file's state.
 */
public class FilesAdapter extends BaseAdapter  {

    private LayoutInflater inflater = null;
    private Activity activity = null;

    private ArrayList<DadosArquivos> files;

    /**
     *      File Adapter constructor
     *
     *      @param activity     The Activity that will be used as layout context
     *      @param aFiles       The array list with the files to show
     */
    public FilesAdapter(Activity activity, ArrayList<DadosArquivos> aFiles) {

        this.activity = activity;

        files = aFiles;
        // Rows are inflated with the application context, while animations and presenters use the
        // activity.
        inflater = LayoutInflater.from(activity.getApplicationContext());
    }


    @Override
    public int getCount() {

        return files.size();
    }


    @Override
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
                rowView = inflater.inflate(R.layout.item_arquivos, parent, false);
            }
            //Caso contrário, também cria um novo
            else {
                //Infla a view com o layout que será renderizado na lista (os item_arquivos)
                LayoutInflater mInflater = LayoutInflater.from(activity.getApplicationContext());
                rowView = mInflater.inflate(R.layout.item_arquivos, parent, false);
            }

            DadosArquivos dados = files.get(index);

            // The bean keeps a reference to the row, so it must be set before the buttons below
            // are changed.
            dados.setViewButtons(rowView);

            TextView descricao      = (TextView)rowView.findViewById(R.id.tv_descricao);
            TextView nomeUsuario    = (TextView)rowView.findViewById(R.id.tv_nome_proprietario);
            TextView dataPost       = (TextView)rowView.findViewById(R.id.tv_data_arquivo);
            TextView tituloArquivo  = (TextView)rowView.findViewById(R.id.tv_top_descricao);
            LinearLayout separtors  = (LinearLayout)rowView.findViewById(R.id.ll_separator);

            tituloArquivo.setTextColor(LayoutManager.getColor(activity, "CorArquivosTextoHeader"));
            tituloArquivo.setBackgroundColor(LayoutManager.getColor(activity, "CorArquivosFundoHeader"));
            nomeUsuario.setTextColor(LayoutManager.getColor(activity, "CorArquivoTitulo"));
            dataPost.setTextColor(LayoutManager.getColor(activity, "CorArquivoTexto"));
            descricao.setTextColor(LayoutManager.getColor(activity, "CorArquivoTitulo"));
            separtors.setBackgroundColor(LayoutManager.getColor(activity, "CorDivisorias"));

            //The header text shows up only when the file has one
            if(dados.getTextoTopo().equals("")) {
                tituloArquivo.setVisibility(View.GONE);

            }else {
                tituloArquivo.setVisibility(View.VISIBLE);
            }

            descricao.setText(dados.getDescricao());
            nomeUsuario.setText(dados.getNomeProprietario());
            dataPost.setText(dados.getData());
            tituloArquivo.setText(dados.getTextoTopo());


            //Get the file buttons and shows up the correct ones
            ImageButton openFile       = (ImageButton)rowView.findViewById(R.id.bt_open_file);
            ImageButton deleteFile     = (ImageButton)rowView.findViewById(R.id.bt_delete_file);
            ImageButton downloadFile   = (ImageButton)rowView.findViewById(R.id.bt_download_file);
            ImageButton openURL        = (ImageButton) rowView.findViewById(R.id.bt_open_url);
            ImageView waiting          = (ImageView)rowView.findViewById(R.id.bt_waiting);


            //Hide the buttons
            openFile.setVisibility(View.GONE);
            deleteFile.setVisibility(View.GONE);
            downloadFile.setVisibility(View.GONE);
            openURL.setVisibility(View.GONE);
            waiting.setVisibility(View.GONE);


            //Checks if it is a file or a link
            if(dados.getTipo() == 1) {

                //If the file is already downloaded, shows up to open and delete it
                if(dados.isArquivoSalvo()) {

                    openFile.setVisibility(View.VISIBLE);
                    deleteFile.setVisibility(View.VISIBLE);

                } else if(dados.isDownloading()){

                    waiting.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.waiting_anim);
                    waiting.startAnimation(animation);

                } else {
                    downloadFile.setVisibility(View.VISIBLE);
                }
            }
            else {

                openURL.setVisibility(View.VISIBLE);

            }



            //Listener for 'Open File' button
            openFile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    DadosArquivos file = getFileForView(v);

                    new FileItemPresenter(file).openFile(activity);

                }
            });

            //Listener for 'Open URL' button
            openURL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    DadosArquivos file = getFileForView(v);

                    new FileItemPresenter(file).openWebsite(activity);
                }
            });

            //Listener for 'Download File' button
            downloadFile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    PermissionChecker permission = new PermissionChecker(activity);
                    // Without write permission nothing happens on this press.
                    if(permission.checkWritePermission()) {

                        // The download and waiting views must be siblings of the pressed button
                        // for these lookups to find them.
                        View parentView = (View)v.getParent();
                        DadosArquivos file = getFileForView(v);

                        new FileItemPresenter(file).startDownload(activity);

                        ImageButton downloadButton = (ImageButton)parentView.findViewById(R.id.bt_download_file);
                        downloadButton.setVisibility(View.GONE);

                        ImageView waiting = (ImageView)parentView.findViewById(R.id.bt_waiting);

                        waiting.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.waiting_anim);
                        waiting.startAnimation(animation);

                    }

                }
            });


            //Listener for 'Remove File' button
            deleteFile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    DadosArquivos file = getFileForView(v);

                    new FileItemPresenter(file).deleteFile();
                }
            });



        } catch(Exception e){
            Log.v(AppConfig.getAppName(), e.toString());
        }

        return rowView;
    }



    /**
     *      Finds the file according to the pressed view
     *      @param    view      The pressed view
     *      @return   The file according to the view position
     */
    public DadosArquivos getFileForView(View view) {

        // Relies on the button being nested exactly three levels below the row that is a direct
        // child of the ListView; changing the item_arquivos hierarchy breaks this cast chain.
        View parentView = (View)view.getParent();
        View grandPaParent = (View)parentView.getParent();
        View grandGrandPaParent = (View)grandPaParent.getParent();

        //Get the list view and the position of the parent view
        ListView list = (ListView)grandGrandPaParent.getParent();

        //get the item position
        int position = list.getPositionForView(grandGrandPaParent);

        //Retrieve the file according to the item position
        return files.get(position);
    }


    public long getItemId(int index) {

        return index;
    }




}
