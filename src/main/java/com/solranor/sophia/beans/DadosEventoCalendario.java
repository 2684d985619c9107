/*
 * Describes one event with a colour, a time text and a description, plus an int ListaChamada that
 * stays 0 unless set; it is the element type of DadosCalendario's event list.
 */
package com.solranor.sophia.beans;

public class DadosEventoCalendario {

    private String Cor;
    private String Horario;
    private String Descricao;
    private int ListaChamada;

    public String getCor() {
        return Cor;
    }

    public void setCor(String cor) {
        Cor = cor;
    }

    public String getHorario() {
        return Horario;
    }

    public void setHorario(String horario) {
        Horario = horario;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public int getListaChamada() {
        return ListaChamada;
    }

    public void setListaChamada(int listaChamada) {
        ListaChamada = listaChamada;
    }
}
