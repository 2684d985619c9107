package com.solranor.sophia.beans;

import java.util.ArrayList;

/**
 * One setor of a discipline on the report card, with its own weight and assessments. Figures are
 * kept as raw strings, as in DadosDisciplinaBoletim.
 */
public class DadosSetorBoletim {

    private String Descricao;
    private String MediaAluno;
    /**
     * This setor's weight within the discipline, as a raw string; parse it before any arithmetic.
     */
    private String Peso;
    /**
     * Null when the body carries no assessments for this setor.
     */
    private ArrayList<DadosAvaliacaoBoletim> Avaliacoes;
    private String AulasDadas;
    private String Faltas;
    /**
     * Kept exactly as the server formats it.
     */
    private String Percentual;
    private String TarefasDadas;
    private String TarefasRealizadas;

    public String getDescricao() {
        return Descricao;
    }

    public String getMediaAluno() {
        return MediaAluno;
    }

    public String getPeso() {
        return Peso;
    }

    public ArrayList<DadosAvaliacaoBoletim> getAvaliacoes() {
        return Avaliacoes;
    }

    public String getAulasDadas() {
        return AulasDadas;
    }

    public String getFaltas() {
        return Faltas;
    }

    public String getPercentual() {
        return Percentual;
    }

    public String getTarefasDadas() {
        return TarefasDadas;
    }

    public String getTarefasRealizadas() {
        return TarefasRealizadas;
    }
}
