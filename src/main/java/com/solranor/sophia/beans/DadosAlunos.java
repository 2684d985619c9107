/*
 * Holds one student's record as plain strings plus a list of strings, with a getter and setter per
 * field and no checks or conversions, so every field stays null until its setter runs.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosAlunos {
    /**
     * Every field but the list is a String, so any code or type value arrives and leaves as text;
     * this class never parses it.
     */
    private String CodigoInterno;
    private String TipoUsuario;
    private String Nome;
    private String Genero;
    /**
     * The setter stores the caller's list itself, not a copy, and the getter returns that same
     * list, so items added or removed through either reference show up in both.
     */
    private ArrayList<String> Recursos;
    private String ResponsavelFinanceiro;
    private String ResponsavelPedagogico;
    private String Etapa;

    public String getCodigoInterno() {
        return CodigoInterno;
    }

    public void setCodigoInterno(String codigoInterno) {
        CodigoInterno = codigoInterno;
    }

    public String getTipoUsuario() {
        return TipoUsuario;
    }

    public void setTipoUsuario(String tipoUsuario) {
        TipoUsuario = tipoUsuario;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public String getGenero() {
        return Genero;
    }

    public void setGenero(String genero) {
        Genero = genero;
    }

    public ArrayList<String> getRecursos() {
        return Recursos;
    }

    public void setRecursos(ArrayList<String> recursos) {
        Recursos = recursos;
    }

    public String getResponsavelFinanceiro() {
        return ResponsavelFinanceiro;
    }

    public void setResponsavelFinanceiro(String responsavelFinanceiro) {
        ResponsavelFinanceiro = responsavelFinanceiro;
    }

    public String getResponsavelPedagogico() {
        return ResponsavelPedagogico;
    }

    public void setResponsavelPedagogico(String responsavelPedagogico) {
        ResponsavelPedagogico = responsavelPedagogico;
    }

    public String getEtapa() {
        return Etapa;
    }

    public void setEtapa(String etapa) {
        Etapa = etapa;
    }
}
