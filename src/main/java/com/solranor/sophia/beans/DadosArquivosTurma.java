package com.solranor.sophia.beans;

/**
 * One class (turma) offered in the files filter, built locally from the distinct class codes of
 * the discipline list; plain holder.
 */
public class DadosArquivosTurma {

    /**
     * codTurma identifies the class and turma is the name offered for it.
     */
    private int codTurma;
    private String turma;

    public int getCodTurma() {
        return codTurma;
    }

    public void setCodTurma(int codTurma) {
        this.codTurma = codTurma;
    }

    public String getTurma() {
        return turma;
    }

    public void setTurma(String turma) {
        this.turma = turma;
    }
}
