/*
 * Holds one subject's row of a boletim: student and class averages with colour strings, a remark,
 * attendance and task counts, and the DadosSetorBoletim and DadosAvaliacaoBoletim lists that nest
 * beneath it.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosDisciplinaBoletim {

    private String Descricao;
    /**
     * Every score, count and percentage here is a String, so the class does no arithmetic or
     * formatting; Percentual is stored as given, not computed from Faltas and AulasDadas.
     */
    private String MediaAluno;
    private String MediaTurma;
    /**
     * Each colour string belongs to the average of the same name: MediaAlunoCor to MediaAluno and
     * MediaTurmaCor to MediaTurma.
     */
    private String MediaAlunoCor;
    private String MediaTurmaCor;
    private String Observacao;
    /**
     * Both lists are stored and returned by reference and stay null until their setters run, so
     * code that iterates them has to allow for null.
     */
    private ArrayList<DadosSetorBoletim> Setores;
    private ArrayList<DadosAvaliacaoBoletim> Avaliacoes;
    private String AulasDadas;
    private String Faltas;
    private String Percentual;
    /**
     * TarefasDadas and TarefasRealizadas are separate counts; this class keeps no relation between
     * them.
     */
    private String TarefasDadas;
    private String TarefasRealizadas;

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public String getMediaAluno() {
        return MediaAluno;
    }

    public void setMediaAluno(String mediaAluno) {
        MediaAluno = mediaAluno;
    }

    public String getMediaTurma() {
        return MediaTurma;
    }

    public void setMediaTurma(String mediaTurma) {
        MediaTurma = mediaTurma;
    }

    public String getMediaAlunoCor() {
        return MediaAlunoCor;
    }

    public void setMediaAlunoCor(String mediaAlunoCor) {
        MediaAlunoCor = mediaAlunoCor;
    }

    public String getMediaTurmaCor() {
        return MediaTurmaCor;
    }

    public void setMediaTurmaCor(String mediaTurmaCor) {
        MediaTurmaCor = mediaTurmaCor;
    }

    public String getObservacao() {
        return Observacao;
    }

    public void setObservacao(String observacao) {
        Observacao = observacao;
    }

    public ArrayList<DadosSetorBoletim> getSetores() {
        return Setores;
    }

    public void setSetores(ArrayList<DadosSetorBoletim> setores) {
        Setores = setores;
    }

    public ArrayList<DadosAvaliacaoBoletim> getAvaliacoes() {
        return Avaliacoes;
    }

    public void setAvaliacoes(ArrayList<DadosAvaliacaoBoletim> avaliacoes) {
        Avaliacoes = avaliacoes;
    }

    public String getAulasDadas() {
        return AulasDadas;
    }

    public void setAulasDadas(String aulasDadas) {
        AulasDadas = aulasDadas;
    }

    public String getFaltas() {
        return Faltas;
    }

    public void setFaltas(String faltas) {
        Faltas = faltas;
    }

    public String getPercentual() {
        return Percentual;
    }

    public void setPercentual(String percentual) {
        Percentual = percentual;
    }

    public String getTarefasDadas() {
        return TarefasDadas;
    }

    public void setTarefasDadas(String tarefasDadas) {
        TarefasDadas = tarefasDadas;
    }

    public String getTarefasRealizadas() {
        return TarefasRealizadas;
    }

    public void setTarefasRealizadas(String tarefasRealizadas) {
        TarefasRealizadas = tarefasRealizadas;
    }
}
