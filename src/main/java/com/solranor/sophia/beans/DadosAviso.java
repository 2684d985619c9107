/*
 * Carries one notice with a title, body text and an int code that stays 0 until setCodigo runs,
 * with no logic beyond the accessors.
 */
package com.solranor.sophia.beans;

public class DadosAviso {

    private String Descricao;
    private String Titulo;
    private int Codigo;

    public String getTitulo() {
        return Titulo;
    }

    public void setTitulo(String titulo) {
        Titulo = titulo;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public int getCodigo() {
        return Codigo;
    }

    public void setCodigo(int codigo) {
        Codigo = codigo;
    }
}
