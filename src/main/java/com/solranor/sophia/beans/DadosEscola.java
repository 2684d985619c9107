/*
 * Holds a school's code, two addresses and a port, all as text.
 */
package com.solranor.sophia.beans;

public class DadosEscola {

    /**
     * The fields are public as well as having accessors, so other code can write them directly
     * without going through the setters.
     */
    public String codEscola;
    public String endereco;
    public String enderecoSophia;
    public String porta;

    public String getCodEscola() {
        return codEscola;
    }

    public void setCodEscola(String codEscola) {
        this.codEscola = codEscola;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getEnderecoSophia() {
        return enderecoSophia;
    }

    public void setEnderecoSophia(String enderecoSophia) {
        this.enderecoSophia = enderecoSophia;
    }

    public String getPorta() {
        return porta;
    }

    public void setPorta(String porta) {
        this.porta = porta;
    }
}
