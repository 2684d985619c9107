/*
 * Holds one grade entry: a timestamp, subject, class, score with its colour, class average,
 * description, stage, a list of sector names and an int code, all as plain fields with accessors.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosNotas {

    private String DataHora;
    private String Disciplina;
    /**
     * Nota and MediaTurma are strings, so this class neither parses nor compares them; Cor is
     * stored separately and is not derived from Nota.
     */
    private String Nota;
    private String Cor;
    private String Turma;
    private String MediaTurma;
    private String Descricao;
    /**
     * Unlike DadosDisciplinaBoletim, whose sectors are DadosSetorBoletim objects, Setores here is
     * a list of plain strings held by reference.
     */
    private ArrayList<String> Setores;
    private int Codigo;
    private String Etapa;

    public String getDataHora() {
        return DataHora;
    }

    public void setDataHora(String dataHora) {
        DataHora = dataHora;
    }

    public String getDisciplina() {
        return Disciplina;
    }

    public void setDisciplina(String disciplina) {
        Disciplina = disciplina;
    }

    public String getNota() {
        return Nota;
    }

    public void setNota(String nota) {
        Nota = nota;
    }

    public String getCor() {
        return Cor;
    }

    public void setCor(String cor) {
        Cor = cor;
    }

    public String getTurma() {
        return Turma;
    }

    public void setTurma(String turma) {
        Turma = turma;
    }

    public String getMediaTurma() {
        return MediaTurma;
    }

    public void setMediaTurma(String mediaTurma) {
        MediaTurma = mediaTurma;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public ArrayList<String> getSetores() {
        return Setores;
    }

    public void setSetores(ArrayList<String> setores) {
        Setores = setores;
    }

    public int getCodigo() {
        return Codigo;
    }

    public void setCodigo(int codigo) {
        Codigo = codigo;
    }

    public String getEtapa() {
        return Etapa;
    }

    public void setEtapa(String etapa) {
        Etapa = etapa;
    }
}
