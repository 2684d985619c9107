package com.solranor.sophia.beans;

/**
 * One occurrence record. Aula is a string, "0" or blank when the occurrence is not tied to a
 * class; Codigo and Tipo identify the record for a push notification.
 */
public class DadosOcorrencias {

    /**
     * These names are the keys of the server's record, so renaming a field stops it being read.
     */
    private String DataHora;
    private String Ocorrencia;
    /**
     * Held as a string; both "0" and blank mean no class.
     */
    private String Aula;
    private String Professor;
    private String Disciplina;
    private String Observacao;
    private int Codigo;
    private int Tipo;

    public String getDataHora() {
        return DataHora;
    }

    public String getOcorrencia() {
        return Ocorrencia;
    }

    public String getAula() {
        return Aula;
    }

    public String getProfessor() {
        return Professor;
    }

    public String getDisciplina() {
        return Disciplina;
    }

    public String getObservacao() {
        return Observacao;
    }

    public int getCodigo() {
        return Codigo;
    }

    public int getTipo() {
        return Tipo;
    }
}
