/*
 * Shows one financial record from FichaFinanceira.financeiras at the "posicao" index, rendered as
 * generated HTML in a WebView, and lets the user fetch and open its payment slip. The pay button
 * calls the slip endpoint through VolleyConnection. A parsed slip with a PDF path and a typed line
 * starts a DocumentDownloader, whose callbacks close the progress dialog, copy the typed line into
 * the record, redraw the page and relabel the button. Once the record has a barcode and a
 * downloader exists, the same button opens the PDF instead. Write permission is checked on create
 * and on click, and a click made without it is remembered until the permission result arrives.
 */
package com.solranor.sophiaPadrao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.beans.DadosFichaFinanceira;
import com.solranor.sophia.beans.DadosFichaFinanceiraBoleto;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.VolleyConnection;
import com.solranor.sophia.helpers.TopBarHelper;
import com.solranor.sophia.parser.JsonParser;
import com.solranor.sophia.e.permission.PermissionChecker;
import com.solranor.sophia.session.DocumentDownloader;
import com.solranor.sophia.session.DownloadQueue;
import com.solranor.sophia.session.FileStorage;
import com.prima.colegioBrasilis.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class DetalheFichaFinanceira extends BaseActivity implements View.OnClickListener, DocumentDownloader.DownloadCallback {
    /**
     * This is the same object held in FichaFinanceira.financeiras, so setCodigoBarra writes into
     * that list entry.
     */
    private DadosFichaFinanceira ficha;
    private DadosFichaFinanceiraBoleto boleto;
    private Button payButton;
    private WebView webView;
    private String boletoUrl;
    private ProgressDialog progressDialog;
    /**
     * Null until a slip download starts in this screen. onClick uses it to choose between
     * downloading and opening the PDF.
     */
    private DocumentDownloader pdfDownloader;
    /**
     * True while a click is waiting on the write-permission result. onRequestPermissionsResult
     * reads it to start the download and then clears it.
     */
    private boolean pendingPermissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Seta o Layout
        pendingPermissionRequest = false;
        super.setupActivity(savedInstanceState, 1);
        setContentView(R.layout.detalhe_fichafinanceira);

        //Configura o Analytics
        AnalyticsTrackers.initialize(getApplicationContext());
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

        //Recebe a posicao
        Bundle bundle = getIntent().getExtras();
        int position = bundle.getInt("posicao");
        ficha =  FichaFinanceira.financeiras.get(position);

        //Captura os layouts
        webView = (WebView) this.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // showDetails reads both webView and ficha, so it must come after both are assigned.
        showDetails();

        payButton = (Button) this.findViewById(R.id.bt_padrao);
        payButton.setOnClickListener(this);

        LinearLayout topBar = (LinearLayout) this.findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(LayoutManager.getColor(this, "CorFichaFinanceira"));

        TextView tvMenuTitle = (TextView) this.findViewById(R.id.textView1);
        tvMenuTitle.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));

        RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.bkg_content);
        rl.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

        LayoutManager.setButtonBackground(this, payButton, "bt_padrao.png");

        new TopBarHelper(this);

        //Verifica se a ficha está paga e prepara o botao
        if (AppSession.getInstance().isBoletoEnabled() && !ficha.isPago()) {
            if (ficha.getSchedule()){
                payButton.setVisibility(View.GONE);
            } else {
                payButton.setVisibility(View.VISIBLE);
            }
        } else {
            payButton.setVisibility(View.GONE);
        }

        // The return value is ignored here; onClick checks again before any download.
        PermissionChecker checker = new PermissionChecker(this);
        checker.checkWritePermission();

    }

    @Override
    public void onPause() {
        // Unregistering is skipped while the queue still has pending downloads. onResume registers
        // the queue again each time the screen comes back.
        if (!DownloadQueue.getInstance(this).hasPending()) {
            DownloadQueue.getInstance(this).unregister();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadQueue.getInstance(this).register();

    }

    @Override
    public void onClick(View view) {
        //Baixa o boleto quando estiver vazio ou ainda nao baixado nesta tela, caso contrario exibe o pdf do boleto
        if (ficha.getCodigoBarra().equals("") || pdfDownloader == null) {
            PermissionChecker checker = new PermissionChecker(this);
            boolean ok = checker.checkWritePermission();
            if (ok) {
                downloadBoleto();
            } else {
                // The download is deferred until onRequestPermissionsResult reports a grant.
                pendingPermissionRequest = true;
            }
        } else {
            openPdf();
        }
    }

    /**
     * Rebuilds the whole page on each call, which is why it runs again after a download to show
     * the new barcode. Colours are split into channels because CSS rgb() takes decimal components,
     * and alpha is dropped. Example: 0xFF336699 becomes rgb(51,102,153).
     */
    private void showDetails(){
        int titleColor = LayoutManager.getColor(this, "CorFichaFinanceiraTitulo");
        int r = Color.red(titleColor);
        int g = Color.green(titleColor);
        int b = Color.blue(titleColor);

        int textColor = LayoutManager.getColor(this, "CorFichaFinanceiraTexto");
        int tr = Color.red(textColor);
        int tg = Color.green(textColor);
        int tb = Color.blue(textColor);

        String conteudo = "<html> <style>" +
                "    body " +
                "{ " +
                "        font-family: Verdana, Georgia, Serif;" +
                "        font-size: 13px;" +
                "    } " +
                "     .title " +
                "{ " +
                "        color: rgb("+r+","+g+","+b+"); " +
                "   } " +
                "     .text " +
                "{ " +
                "        color: rgb("+tr+","+tg+","+tb+"); " +
                "        width: 98%; word-wrap: break-word;" +
                "    } " +
                " </style> <body> ";

        String divisor = "<br>";

        // Each value passes through Html.fromHtml(...).toString(), which turns markup and entities
        // into plain text; the server's free text is then HTML-escaped, so it shows as text in the page.
        conteudo = conteudo + "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_dt_vencimento)).toString() + "</div> " +
                "        <div class='text'>" + Html.fromHtml(ficha.getDtVencimentoStr()).toString() + "</div> "  + divisor;
        // The separator here becomes "<Br>"; HTML tag names are case-insensitive, so it still
        // breaks the line.
        conteudo = conteudo + "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_valor_previsto)).toString() + "</div> " +
                "        <div class='text'>" + Html.fromHtml(ficha.getValorPrevisto()).toString() + "</div> " + divisor.replace("br", "Br");

        conteudo = conteudo + "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_dt_descricao)).toString() + "</div> " +
                "        <div class='text'>" + TextUtils.htmlEncode(Html.fromHtml(ficha.getDescricao()).toString()) + "</div> " + divisor;

        // Payment date and amount are only added for paid records.
        if (ficha.isPago()) {
            conteudo = conteudo + "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_dt_pagto)).toString() + "</div> " +
                    "        <div class='text'>" + Html.fromHtml(ficha.getDtPagamentoStr()).toString() + "</div> " + divisor;
            conteudo = conteudo + "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_valor_pago)).toString() + "</div> " +
                    "        <div class='text'>" + Html.fromHtml(ficha.getValorPago()).toString() + "</div> " + divisor;
        }

        conteudo = conteudo + "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_responsavel)).toString() + "</div> " +
                "        <div class='text'>" + TextUtils.htmlEncode(Html.fromHtml(ficha.getResponsavelFinanceiro()).toString()) + "</div> " + divisor;

        // The barcode block appears only when the barcode is non-empty; after a download it holds
        // the slip's typed line.
        if (!ficha.getCodigoBarra().equals("")) {
            conteudo = conteudo + "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_codigo_barra)).toString() + "</div> " +
                    "        <div class='text'>" + TextUtils.htmlEncode(Html.fromHtml(ficha.getCodigoBarra()).toString()) + "</div>";

        }

        // The scheduled date is shown under the same condition that hides the pay button.
        if (ficha.getSchedule()) {
            conteudo = conteudo + "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_schedule)).toString() + "</div> " +
                    "        <div class='text'>" + Html.fromHtml(ficha.getDtScheduleStr()).toString() + "</div>";
        }

        conteudo = conteudo + "</body></html>";


        // The page is passed base64-encoded with a UTF-8 charset, so accented text and characters
        // such as '#' or '%' reach the WebView unchanged. NO_PADDING omits the trailing '='
        // characters.
        webView.loadData(Base64.encodeToString(conteudo.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
    }

    /**
     * The URL is the session base URL plus the endpoint string and the IDTitulo query. The
     * progress dialog opens before the request, and each result path closes it. The retry button
     * of the connection-error dialog calls this method again.
     */
    private void downloadBoleto(){
        boletoUrl = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_gera_boleto);
        boletoUrl = boletoUrl + "?IDTitulo=" + ficha.getIdTitulo();

        showProgress(true);
        // Faz o download do boleto
        VolleyConnection vc = new VolleyConnection(this);
        vc.setListener(new VolleyConnection.ConnectionListener() {

            @Override
            public void onError(int errorCode, VolleyError error) {
                Log.v(AppConfig.getAppName(), error.getMessage() + " ");
                String linha = "";
                // The body of an HTTP error is decoded with the charset from its headers. Without
                // a response body, linha stays "" and the generic connection dialog is shown.
                if (error!=null && error.networkResponse!=null) {
                    if (error.networkResponse.data != null) {
                        try {
                            linha = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        } catch (UnsupportedEncodingException e1) {

                        }
                    }
                }
                // A body containing the "ExceptionDetail" key is treated as a server message; it
                // is parsed and shown in a dialog with a single OK button.
                if (linha.indexOf("\"ExceptionDetail\":") > -1) {
                    String erro = JsonParser.parseLoginError(linha, DetalheFichaFinanceira.this);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DetalheFichaFinanceira.this);
                    dialogBuilder.setMessage(erro);
                    dialogBuilder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialogBuilder.show();
                    showProgress(false);
                } else {
                    showProgress(false);
                    showErrorDialog(true);
                    Log.v(AppConfig.getAppName(), error.getMessage() + " Error Connection");
                }
            }

            @Override
            public void onSuccess(String response) {
                // A success body can also carry ExceptionDetail, and it is handled the same way as
                // in onError.
                if (response.indexOf("\"ExceptionDetail\":") > -1) {
                    String erro = JsonParser.parseLoginError(response, DetalheFichaFinanceira.this);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DetalheFichaFinanceira.this);
                    dialogBuilder.setMessage(erro);
                    dialogBuilder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialogBuilder.show();
                    showProgress(false);
                } else {
                    boleto= JsonParser.parseBoleto(response, DetalheFichaFinanceira.this);
                    // The download starts only with a parsed slip, a PDF path and a non-empty
                    // typed line. The progress dialog stays open until the downloader calls back.
                    if (boleto!=null && boleto.getCaminhoPDF()!=null && !boleto.getLinhaDigitavel().equals("")){
                        pdfDownloader = new DocumentDownloader("BolSophia|2.pdf", boleto.getCaminhoPDF(), DetalheFichaFinanceira.this);
                        pdfDownloader.startDownload(DetalheFichaFinanceira.this);
                    } else {
                        showProgress(false);
                        // When the session no longer allows access, the saved auto-login is
                        // cleared by writing empty text to the login file. The user is then sent
                        // to Login with no transition animation, and finish drops this screen.
                        if (AppSession.getInstance().isAllowAccess()) {
                            showErrorDialog(false);
                        } else {
                            //Apaga o login automatico
                            FileStorage fs = new FileStorage();
                            fs.saveText("", AppConfig.getLoginFileName(), DetalheFichaFinanceira.this);

                            Intent intent = new Intent(DetalheFichaFinanceira.this, com.solranor.sophiaPadrao.View.Login.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }
                }
            }

            @Override
            public void onStart() {

            }
        });
        vc.getJson(boletoUrl);
    }

    /**
     * Connection errors offer a Yes/No retry whose positive button calls downloadBoleto. Other
     * failures show an OK-only message. Both dialogs share one listener, whose negative case only
     * dismisses.
     */
    public void showErrorDialog(boolean isConnectionError){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        downloadBoleto();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = getString(R.string.dialog_falha_carregar);
        if (!isConnectionError) {
            msg = getString(R.string.erro_DownloadBoleto);
            builder.setMessage(msg)
                    .setNegativeButton(getString(R.string.bt_ok), dialogClickListener).show();
        } else {
            builder.setMessage(msg)
                    .setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
                    .setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
        }
    }

    /**
     * Calls must pair true before false: dismiss acts on the dialog from the last show, and
     * progressDialog is null before the first show. Each true creates a new dialog.
     */
    public void showProgress(boolean show){
        if (show) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Only reached when onClick has seen a non-null pdfDownloader.
     */
    private void openPdf(){
        pdfDownloader.openFile(this);
    }

    @Override
    public void onDownloadFailed() {
        showProgress(false);
        // A failed download offers the same retry dialog as a connection error.
        showErrorDialog(true);
    }

    @Override
    public void onDownloadFinished() {
        showProgress(false);
        // The record, page and button are updated inside runOnUiThread because they touch views.
        // Copying the typed line into ficha makes the next click open the PDF.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(AppSession.getAppName(), "Download Finish: " + ficha.getDescricao());
                ficha.setCodigoBarra(boleto.getLinhaDigitavel());
                showDetails();
                payButton.setText(R.string.tv_btn_baixa_pdf);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, and a download starts only if a click was
        // waiting. The flag is cleared whatever the result, so after a denial the user must click
        // again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingPermissionRequest) downloadBoleto();
        }
        pendingPermissionRequest = false;
    }

    @Override
    public void onBackPressed() {
        // Clears the barcode in the shared record, so a later visit to this record starts without
        // the barcode block.
        ficha.setCodigoBarra("");
        super.onBackPressed();
    }
}
