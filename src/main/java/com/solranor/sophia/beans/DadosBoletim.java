/*
 * Tops a nested structure: ids for enrolment and stage, a description, and a list of
 * DadosDisciplinaBoletim, each holding its own sector and assessment lists.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosBoletim {

    private String IdMatricula;
    private String IdEtapa;
    private String Descricao;
    /**
     * Kept by reference and null until setDisciplinas runs.
     */
    private ArrayList<DadosDisciplinaBoletim> Disciplinas;

    public String getIdMatricula() {
        return IdMatricula;
    }

    public void setIdMatricula(String idMatricula) {
        IdMatricula = idMatricula;
    }

    public String getIdEtapa() {
        return IdEtapa;
    }

    public void setIdEtapa(String idEtapa) {
        IdEtapa = idEtapa;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public ArrayList<DadosDisciplinaBoletim> getDisciplinas() {
        return Disciplinas;
    }

    public void setDisciplinas(ArrayList<DadosDisciplinaBoletim> disciplinas) {
        Disciplinas = disciplinas;
    }
}
