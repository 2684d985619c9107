/*
 * Holds two strings, LinhaDigitavel and CaminhoPDF, with plain accessors and no checks; both stay
 * null until their setters run.
 */
package com.solranor.sophia.beans;

public class DadosFichaFinanceiraBoleto {

    private String LinhaDigitavel;
    private String CaminhoPDF;

    public String getCaminhoPDF() {
        return CaminhoPDF;
    }

    public void setCaminhoPDF(String caminhoPDF) {
        CaminhoPDF = caminhoPDF;
    }

    public String getLinhaDigitavel() {
        return LinhaDigitavel;
    }

    public void setLinhaDigitavel(String linhaDigitavel) {
        LinhaDigitavel = linhaDigitavel;
    }

}
