/*
 * Holds three string identifiers, idtela, idnotificacao and idaluno, set and read through plain
 * accessors with no checks, each null until its setter runs.
 */
package com.solranor.sophia.beans;

public class DadosNotificacao {

    private String idtela;
    private String idnotificacao;
    private String idaluno;

    public String getIdtela() {
        return idtela;
    }

    public void setIdtela(String idtela) {
        this.idtela = idtela;
    }

    public String getIdnotificacao() {
        return idnotificacao;
    }

    public void setIdnotificacao(String idnotificacao) {
        this.idnotificacao = idnotificacao;
    }

    public String getIdaluno() {
        return idaluno;
    }

    public void setIdaluno(String idaluno) {
        this.idaluno = idaluno;
    }
}
