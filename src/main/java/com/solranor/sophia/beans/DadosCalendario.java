/*
 * Holds one calendar day as slash-separated date text, a colour and that day's
 * DadosEventoCalendario list, and splits the date text into day, month and year numbers on demand.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosCalendario {

    private String Data;
    private String Cor;
    private ArrayList<DadosEventoCalendario> Eventos;

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getCor() {
        return Cor;
    }

    public void setCor(String cor) {
        Cor = cor;
    }

    public ArrayList<DadosEventoCalendario> getEventos() {
        return Eventos;
    }

    public void setEventos(ArrayList<DadosEventoCalendario> eventos) {
        Eventos = eventos;
    }

    /**
     * Each of the three date getters splits Data on "/" and parses one field, so Data needs at
     * least three numeric fields or the index or parseInt throws; a field of "07" gives 7.
     */
    public int getDia(){
        String dia = Data.split("/")[0];
        return Integer.parseInt(dia);
    }

    public int getMes(){
        String mes = Data.split("/")[1];
        return Integer.parseInt(mes);
    }

    public int getAno(){
        String ano = Data.split("/")[2];
        return Integer.parseInt(ano);
    }

}
