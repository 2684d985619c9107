/*
 * Holds login data as plain fields: the user's code, name, gender and type, one student's name and
 * gender, a list of DadosAlunos records, a list of resource strings, a token and a CPF, all set
 * and read through accessors with no checks.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosLogin {

    private String Codigo;
    private String Nome;
    private String Genero;
    private String TipoUsuario;
    /**
     * Aluno and GeneroAluno are single strings kept apart from the Alunos list; nothing here keeps
     * them in step with any entry of that list.
     */
    private String Aluno;
    private String GeneroAluno;
    private ArrayList<DadosAlunos> Alunos;
    /**
     * Both lists are held by reference with no copy and stay null until set.
     */
    private ArrayList<String> Recursos;
    private String TokenValidacao;
    private String CPF;

    public ArrayList<DadosAlunos> getAlunos() {
        return Alunos;
    }

    public void setAlunos(ArrayList<DadosAlunos> alunos) {
        Alunos = alunos;
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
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

    public String getTipoUsuario() {
        return TipoUsuario;
    }

    public void setTipoUsuario(String tipoUsuario) {
        TipoUsuario = tipoUsuario;
    }

    public String getAluno() {
        return Aluno;
    }

    public void setAluno(String aluno) {
        Aluno = aluno;
    }

    public String getGeneroAluno() {
        return GeneroAluno;
    }

    public void setGeneroAluno(String generoAluno) {
        GeneroAluno = generoAluno;
    }

    public ArrayList<String> getRecursos() {
        return Recursos;
    }

    public void setRecursos(ArrayList<String> recursos) {
        Recursos = recursos;
    }

    public String getTokenValidacao() {
        return TokenValidacao;
    }

    public void setTokenValidacao(String tokenValidacao) {
        TokenValidacao = tokenValidacao;
    }

    public String getCPF() {
        return CPF;
    }

    public void setCPF(String CPF) {
        this.CPF = CPF;
    }
}
