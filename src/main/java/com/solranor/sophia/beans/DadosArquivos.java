/*
 * Describes one file entry and, through carregarInfo, turns its raw server date into dd/MM/yyyy
 * text; for entries of type 1 it also works out the local file name and whether that file already
 * sits in the documents folder. Setters fill the raw fields first. carregarInfo then rewrites Data
 * in place and sets nomeArquivo and arquivoSalvo, so it must run once per object, after Data and
 * Endereco are set. A second call would throw, because Data no longer holds the bracketed form
 * that convertDate cuts apart.
 */
package com.solranor.sophia.beans;

import android.content.Context;
import android.util.Log;

import com.solranor.sophia.session.FileStorage;
import com.solranor.sophia.core.AppSession;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DadosArquivos {

    private int Codigo;
    private String Data;
    private String Descricao;
    private String Endereco;
    private String NomeProprietario;
    private boolean arquivoSalvo;
    private int Tipo;
    private String nomeArquivo;
    private int qtBytes;
    private boolean isDownloading;
    private String textoTopo;
    private Object viewButtons;

    public DadosArquivos(){
        Log.v("Sophia","teste " + Data);
    }

    public int getCodigo() {
        return Codigo;
    }

    public void setCodigo(int codigo) {
        this.Codigo = codigo;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        this.Data = data;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        this.Descricao = descricao;
    }

    public String getEndereco() {
        return Endereco;
    }

    public void setEndereco(String endereco) {
        this.Endereco = endereco;
    }

    public String getNomeProprietario() {
        return NomeProprietario;
    }

    public void setNomeProprietario(String nomeProprietario) {
        this.NomeProprietario = nomeProprietario;
    }

    public boolean isArquivoSalvo() {
        return arquivoSalvo;
    }

    public void setArquivoSalvo(boolean arquivoSalvo) {
        this.arquivoSalvo = arquivoSalvo;
    }

    public int getTipo() {
        return Tipo;
    }

    public void setTipo(int Tipo) {
        this.Tipo = Tipo;
    }

    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public void setNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    public int getQtBytes() {
        return qtBytes;
    }

    public void setQtBytes(int bytes) {
        this.qtBytes = bytes;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public Object getViewButtons() {
        return viewButtons;
    }

    public void setViewButtons(Object viewButtons) {
        this.viewButtons = viewButtons;
    }

    public String getTextoTopo() {
        return textoTopo;
    }

    public void setTextoTopo(String textoTopo) {
        this.textoTopo = textoTopo;
    }

    public void carregarInfo(Context ctx){

        convertDate();

        // Only type 1 derives a file name; other types leave nomeArquivo and arquivoSalvo as they
        // were. Example: Endereco "docs/2/relatorio.pdf" gives "relatorio.pdf", and a trailing
        // slash yields the segment before it, since split drops trailing empty strings.
        if(Tipo == 1){
            String [] tmp = Endereco.split("/");

            nomeArquivo = tmp[tmp.length - 1];
            FileStorage fs = new FileStorage();
            // The lookup uses the bare file name in AppSession.getDocsFolder(), so two entries
            // whose addresses end in the same name get the same saved flag.
            if (fs.fileExists(nomeArquivo, AppSession.getDocsFolder())) {
                arquivoSalvo = true;
            } else {
                arquivoSalvo = false;
            }
        }
    }

    // Converts a "/Date(millis-zone)/" value into "dd/MM/yyyy"
    private void convertDate(){
         int posIni = Data.indexOf("(");
         // The minus 5 drops the five-character zone suffix that sits before ")". For
         // "/Date(123456-0300)/", "(" is at 5 and ")" at 17, so substring(6, 12) gives "123456"; a
         // value without that suffix would lose its last digits.
         int posFin = Data.indexOf(")") - 5;
        String tmp = Data.substring(posIni + 1, posFin);
        long date = Long.valueOf(tmp);
        Date fdate = new Date(date);
        // Formatting uses the device's default time zone, since the zone suffix was discarded.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Data = df.format(fdate);
    }

}
