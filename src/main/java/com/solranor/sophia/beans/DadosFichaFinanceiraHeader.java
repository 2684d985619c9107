/*
 * Wraps a list of DadosFichaFinanceira entries in the field teste, stored and returned by
 * reference.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosFichaFinanceiraHeader {

    private ArrayList<DadosFichaFinanceira> teste;

    public ArrayList<DadosFichaFinanceira> getTeste() {
        return teste;
    }

    public void setTeste(ArrayList<DadosFichaFinanceira> teste) {
        this.teste = teste;
    }
}
