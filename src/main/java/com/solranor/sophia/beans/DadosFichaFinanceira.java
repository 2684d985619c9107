/*
 * Holds one financial entry and, in carregarInfo, turns its raw server values into display text:
 * amounts become "R$ " strings with comma decimals, and each "/Date(millis-zone)/" date becomes
 * both a Date and a dd/MM/yyyy string. Setters fill the raw fields first. carregarInfo then
 * overwrites ValorPrevisto and ValorPago in place, so a second call would fail to parse the
 * prefixed amounts. The scheduling fields have getters but no setters, so only carregarInfo fills
 * them.
 */
package com.solranor.sophia.beans;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DadosFichaFinanceira {

    private int IdTitulo;
    private String DataVcto;
    private String Descricao;
    private String ValorPrevisto;
    private boolean Pago;
    private String DataPagamento;
    private String ValorPago;
    private String ResponsavelFinanceiro;
    private Date dtVencimento;
    private String dtVencimentoStr;
    private Date dtPagamento;
    private String dtPagamentoStr;
    private Date dtSchedule;
    private String dtScheduleStr;
    private Boolean isSchedule;
    private String codigoBarra;
    private String DataAgendamento;

    public int getIdTitulo() {
        return IdTitulo;
    }

    public void setIdTitulo(int idTitulo) {
        IdTitulo = idTitulo;
    }

    public String getDataVcto() {
        return DataVcto;
    }

    public void setDataVcto(String dataVcto) {
        DataVcto = dataVcto;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public String getValorPrevisto() {
        return ValorPrevisto;
    }

    public void setValorPrevisto(String valorPrevisto) {
        ValorPrevisto = valorPrevisto;
    }

    public boolean isPago() {
        return Pago;
    }

    public void setPago(boolean pago) {
        Pago = pago;
    }

    public String getDataPagamento() {
        return DataPagamento;
    }

    public void setDataPagamento(String dataPagamento) {
        DataPagamento = dataPagamento;
    }

    public String getValorPago() {
        return ValorPago;
    }

    public void setValorPago(String valorPago) {
        ValorPago = valorPago;
    }

    public String getResponsavelFinanceiro() {
        return ResponsavelFinanceiro;
    }

    public void setResponsavelFinanceiro(String responsavelFinanceiro) {
        ResponsavelFinanceiro = responsavelFinanceiro;
    }

    public Date getDtVencimento() {
        return dtVencimento;
    }

    public void setDtVencimento(Date dtVencimento) {
        this.dtVencimento = dtVencimento;
    }

    public String getDtVencimentoStr() {
        return dtVencimentoStr;
    }

    public void setDtVencimentoStr(String dtVencimentoStr) {
        this.dtVencimentoStr = dtVencimentoStr;
    }

    public Date getDtPagamento() {
        return dtPagamento;
    }

    public void setDtPagamento(Date dtPagamento) {
        this.dtPagamento = dtPagamento;
    }

    public String getDtPagamentoStr() {
        return dtPagamentoStr;
    }

    public void setDtPagamentoStr(String dtPagamentoStr) {
        this.dtPagamentoStr = dtPagamentoStr;
    }

    public String getCodigoBarra() {
        return codigoBarra;
    }

    public void setCodigoBarra(String codigoBarra) {
        this.codigoBarra = codigoBarra;
    }

    public Date getDtSchedule() {
        return dtSchedule;
    }

    public String getDtScheduleStr() {
        return dtScheduleStr;
    }

    public Boolean getSchedule() {
        return isSchedule;
    }

    public void carregarInfo(Context ctx) {

        // The pattern always shows two decimals and at least one integer digit: 1234.5 gives
        // "1.234,50", and 0.5 gives "0,50".
        DecimalFormat df = new DecimalFormat("#,##0.00");
        // The locale's symbols are loaded, but both separators are then set explicitly, so the
        // output uses a comma for decimals and a dot for thousands whatever that locale supplies.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("PT", "BR"));
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        df.setDecimalFormatSymbols(symbols);

        if (ValorPrevisto != null) {
            // The raw text must be a plain number with a dot decimal, such as "1234.5"; a null
            // value is skipped and stays null, and an unparsable one throws NumberFormatException.
            float val = Float.parseFloat(ValorPrevisto);
            ValorPrevisto = "R$ " + df.format(val);
        }

        if (ValorPago != null) {
            float val = Float.parseFloat(ValorPago);
            ValorPago = "R$ " + df.format(val);
        }

        // One formatter serves all three dates; each is converted only when its raw field is not
        // null, and otherwise the matching Date and String fields stay null.
        SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyyy");

        if (DataVcto != null) {
            dtVencimento = convertDate(DataVcto);
            dtVencimentoStr = dtf.format(dtVencimento);

        }

        if (DataPagamento != null) {
            dtPagamento = convertDate(DataPagamento);
            dtPagamentoStr = dtf.format(dtPagamento);

        }

        // isSchedule is false when there is no scheduling date; otherwise it is true only if that
        // date falls at or after the reference instant parsed from the literal below, with equal
        // milliseconds counting as scheduled.
        if(DataAgendamento != null){

            dtSchedule = convertDate(DataAgendamento);
            dtScheduleStr = dtf.format(dtSchedule);

            SimpleDateFormat dtff = new SimpleDateFormat("dd/MM/yyyy");
            Date dtRef;
            long dtRefL = 0;

            try {
                // The literal is parsed in the device's default time zone, so the reference
                // instant depends on that zone; if parsing failed, the catch would fall back to
                // the current time.
                dtRef = dtff.parse("01/01/2018");
                dtRefL = dtRef.getTime();

            } catch (ParseException e) {
                dtRef = new Date();
                dtRefL = dtRef.getTime();

                e.printStackTrace();
            }

            if(dtRefL <= dtSchedule.getTime()){
                isSchedule = true;
            } else {
                isSchedule = false;
            }

        } else {
            isSchedule = false;
        }

        // Reset on every call, replacing whatever setCodigoBarra stored before.
        codigoBarra = "";
    }

    // Parses the milliseconds out of a "/Date(millis-zone)/" value
    private Date convertDate(String data) {
        int posIni = data.indexOf("(");
        // The same index arithmetic as DadosArquivos.convertDate: the minus 5 strips the zone
        // suffix before ")", so "/Date(123456-0300)/" yields 123456 ms, and the zone is discarded.
        int posFin = data.indexOf(")") - 5;
        String tmp = data.substring(posIni + 1, posFin);
        long date = Long.valueOf(tmp);
        return new Date(date);
    }

}
