/*
 * Groups a list of DadosArquivos entries under one description; the list is stored and returned by
 * reference, not copied.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosArquivosHeader {

    private ArrayList<DadosArquivos> Arquivos;
    private String Descricao;

    public ArrayList<DadosArquivos> getArquivos() {
        return Arquivos;
    }

    public void setArquivos(ArrayList<DadosArquivos> arquivos) {
        Arquivos = arquivos;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }
}
