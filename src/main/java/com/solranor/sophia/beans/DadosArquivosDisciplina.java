/*
 * Pairs a subject with a class group, each by name and the class also by numeric code, plus an int
 * codigoQC; it has plain accessors with no checks, and the int codes stay 0 until set.
 */
package com.solranor.sophia.beans;

public class DadosArquivosDisciplina {

    private String Disciplina;
    private int codigoQC;
    private int codigoTurma;
    private String Turma;

    public int getCodigoQC() {
        return codigoQC;
    }

    public void setCodigoQC(int codigoQC) {
        this.codigoQC = codigoQC;
    }

    public String getDisciplina() {
        return Disciplina;
    }

    public void setDisciplina(String disciplina) {
        Disciplina = disciplina;
    }

    public int getCodigoTurma() {
        return codigoTurma;
    }

    public void setCodigoTurma(int codigoTurma) {
        this.codigoTurma = codigoTurma;
    }

    public String getTurma() {
        return Turma;
    }

    public void setTurma(String turma) {
        Turma = turma;
    }

}
