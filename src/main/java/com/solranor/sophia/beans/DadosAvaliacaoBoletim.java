/*
 * Holds one assessment entry, the element type of DadosDisciplinaBoletim's Avaliacoes list, with
 * the student's score and the class average, each with a colour string, plus a timestamp and a
 * weight, all kept as text.
 */
package com.solranor.sophia.beans;

public class DadosAvaliacaoBoletim {

    private String Descricao;
    private String NotaAluno;
    private String MediaTurma;
    /**
     * Nothing here derives a colour from its score; NotaAlunoCor and MediaTurmaCor are each set
     * separately.
     */
    private String NotaAlunoCor;
    private String MediaTurmaCor;
    private String DataHora;
    /**
     * Peso is a String, so any arithmetic with it needs parsing outside this class.
     */
    private String Peso;

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public String getNotaAluno() {
        return NotaAluno;
    }

    public void setNotaAluno(String notaAluno) {
        NotaAluno = notaAluno;
    }

    public String getMediaTurma() {
        return MediaTurma;
    }

    public void setMediaTurma(String mediaTurma) {
        MediaTurma = mediaTurma;
    }

    public String getNotaAlunoCor() {
        return NotaAlunoCor;
    }

    public void setNotaAlunoCor(String notaAlunoCor) {
        NotaAlunoCor = notaAlunoCor;
    }

    public String getMediaTurmaCor() {
        return MediaTurmaCor;
    }

    public void setMediaTurmaCor(String mediaTurmaCor) {
        MediaTurmaCor = mediaTurmaCor;
    }

    public String getDataHora() {
        return DataHora;
    }

    public void setDataHora(String dataHora) {
        DataHora = dataHora;
    }

    public String getPeso() {
        return Peso;
    }

    public void setPeso(String peso) {
        Peso = peso;
    }
}
