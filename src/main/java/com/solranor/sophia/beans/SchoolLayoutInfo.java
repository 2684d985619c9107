/*
 * Holds one school's layout settings next to a result code: Info carries the settings, InfoReturn
 * a numeric code with a description, and SchoolLayoutInfo pairs one of each. Info in turn nests a
 * UrlInfo with server address fields and a Colors object in which every field is a String. All
 * four nested classes are non-static inner classes, so creating one with new needs an enclosing
 * SchoolLayoutInfo instance, as in outer.new Info(). Apart from UrlInfo.getSophiaURL, which
 * splices the port into the address, every method only reads or writes a single field, and no
 * setter checks its input.
 */
package com.solranor.sophia.beans;

/**
 * There is no constructor logic, so both fields stay null until their setters run, and anyone
 * reading getInfo or getInfoReturn has to allow for null.
 */
public class SchoolLayoutInfo {

    /**
     * Its nested colors and url objects can each be null on their own, even when this field is
     * set.
     */
    private Info info;
    /**
     * Set independently of info; nothing in this class ties the two together or requires both.
     */
    private InfoReturn infoReturn;

    public Info getInfo() {
        return info;
    }

    /**
     * Replaces the whole Info reference rather than merging, so colors or URL data held by the
     * previous object no longer reach this holder.
     */
    public void setInfo(Info info) {
        this.info = info;
    }

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public void setInfoReturn(InfoReturn value) {
        this.infoReturn = value;
    }

    /**
     * As a non-static inner class, each instance keeps a hidden reference to the SchoolLayoutInfo
     * that created it, so new Info() cannot be called from outside without an outer instance. It
     * groups two int fields, a Colors object, a UrlInfo object and three plain strings.
     */
    public class Info {

        /**
         * No range check is applied, so any int is stored as given, and 0 is both the default
         * before the setter runs and a value a caller may set on purpose.
         */
        private int genericSchool;

        public int getGenericSchool() {
            return genericSchool;
        }

        public void setGenericSchool(int genericSchool) {
            this.genericSchool = genericSchool;
        }

        /**
         * Null until setColors runs, and Colors has no defaults of its own, so reading any color
         * means checking getColors first and then the individual value.
         */
        private Colors colors;
        /**
         * Exposed through getUrl and setUrl; it holds the address and port strings that
         * UrlInfo.getSophiaURL combines.
         */
        private UrlInfo url;
        /**
         * This field and the two other String fields below are stored exactly as set, with no
         * trimming or parsing, so each getter returns the same text that was supplied, including
         * null.
         */
        private String zipFile;
        /**
         * Info has no setter for this field, so it only changes when something writes the field
         * directly; otherwise getSchoolType keeps returning the default 0.
         */
        private int schoolType;
        private String lastUpdateImage;
        private String urlDownloadCustom;

        public String getZipFile() {
            return zipFile;
        }

        public void setZipFile(String zipFile) {
            this.zipFile = zipFile;
        }

        public String getLastUpdateImage() {
            return lastUpdateImage;
        }

        public void setLastUpdateImage(String lastUpdateImage) {
            this.lastUpdateImage = lastUpdateImage;
        }

        public UrlInfo getUrl() {
            return url;
        }

        public void setUrl(UrlInfo url) {
            this.url = url;
        }

        public Colors getColors() {
            return colors;
        }

        public void setColors(Colors colors) {
            this.colors = colors;
        }

        public String getUrlDownloadCustom() {
            return urlDownloadCustom;
        }

        public void setUrlDownloadCustom(String urlDownloadCustom) {
            this.urlDownloadCustom = urlDownloadCustom;
        }

        /**
         * Only accessor for schoolType; it returns the stored int, 0 when nothing has written the
         * field.
         */
        public int getSchoolType() {
            return schoolType;
        }
    }

    /**
     * Non-static like Info, so it also needs an outer instance to be created. This class attaches
     * no meaning to either value, so judging success or failure from returnID is left to the
     * caller.
     */
    public class InfoReturn {

        /**
         * Defaults to 0 before setReturnID runs, so an InfoReturn that was never filled looks the
         * same as one whose code really is 0.
         */
        private int returnID;
        /**
         * Null until set; no link to returnID is enforced, so a description may sit beside any
         * code.
         */
        private String returnDescr;

        public int getReturnID() {
            return returnID;
        }

        public void setReturnID(int returnID) {
            this.returnID = returnID;
        }

        public String getReturnDescr() {
            return returnDescr;
        }

        public void setReturnDescr(String returnDescr) {
            this.returnDescr = returnDescr;
        }

    }

    /**
     * Non-static inner class for server connection fields. Address and port are kept apart as
     * strings and merged only on demand in getSophiaURL, so a new portSophia shows up on the next
     * call without touching addressSophia.
     */
    public class UrlInfo {

        /**
         * Kept as an int rather than a boolean; nothing here limits it to 0 or 1, so callers
         * decide how any other value counts.
         */
        private int hasFSF;
        private int schoolCode;
        /**
         * Not read by getSophiaURL; only addressSophia and portSophia feed the combined URL.
         */
        private String addressFSF;
        /**
         * For getSophiaURL this should start with a scheme and :// followed by a host and an
         * optional path, because the port is inserted just before the first slash after the host.
         */
        private String addressSophia;
        /**
         * Kept as a String and concatenated verbatim, so an empty value leaves a bare colon before
         * the path and null inserts the text null.
         */
        private String portSophia;
        /**
         * Stored as given; nothing else in UrlInfo reads it besides its getter.
         */
        private String serialNumber;

        public int getHasFSF() {
            return hasFSF;
        }

        public void setHasFSF(int hasFSF) {
            this.hasFSF = hasFSF;
        }

        public int getSchoolCode() {
            return schoolCode;
        }

        public void setSchoolCode(int schoolCode) {
            this.schoolCode = schoolCode;
        }

        public String getAddressFSF() {
            return addressFSF;
        }

        public void setAddressFSF(String addressFSF) {
            this.addressFSF = addressFSF;
        }

        public String getAddressSophia() {
            return addressSophia;
        }

        /**
         * Nothing is checked here: an address of fewer than 7 characters, or null, which
         * concatenation turns into the 5-character text null/, makes the next getSophiaURL call
         * throw StringIndexOutOfBoundsException from substring(8).
         */
        public void setAddressSophia(String addressSophia) {
            this.addressSophia = addressSophia;
        }

        public String getPortSophia() {
            return portSophia;
        }

        public void setPortSophia(String portSophia) {
            this.portSophia = portSophia;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getSophiaURL() {
            //gets the third forward slash, after "http://". + 8 -> http:// .length == 7 + 1; the end of the address when there is none
            int index = (addressSophia + "/").substring(8).indexOf("/") + 8;
            //gets the schools/urls without the port attached
            String prefix = addressSophia.substring(0, index);
            //gets the rest of the urls
            String postfix = addressSophia.substring(prefix.length());
            //builds the actual url with the ports
            return prefix + ":" + portSophia + postfix;
        }
    }

    /**
     * Every field is a String with no default value, so each getter returns null until its setter
     * has run, and nothing checks that a stored value is a valid color string.
     */
    @SuppressWarnings("unused")
    public class Colors {
        /**
         * Each of these fields has a getter below, and all but CorNavigationBar, CorTopBar and the
         * later CorFundoLogin also have a setter.
         */
        private String CorLoginTexto;
        private String CorLoginCaixaTexto;
        private String CorBoletim;
        private String CorAvisos;
        private String CorCalendario;
        private String CorNotas;
        private String CorOcorrencias;
        private String CorEventos;
        private String CorFichaFinanceira;
        private String CorArquivos;
        private String CorSobre;
        private String CorEscolherAluno;
        private String CorLogoff;
        private String CorFSF;
        private String CorTextoMenuNomeAluno;
        private String CorTextoMenu;
        private String CorFundoMenu;
        private String CorAvisosTitulo;
        private String CorAvisosTexto;
        private String CorBoletimTextoTitulo;
        private String CorBoletimTexto;
        private String CorBoletimTopo;
        private String CorBoletimTextoTopo;
        /**
         * Unlike its neighbours this name starts with Boletim rather than Cor, and its accessors
         * keep that spelling, getBoletimCorFundoCell and setBoletimCorFundoCell.
         */
        private String BoletimCorFundoCell;
        private String CorTopoDetalheDisciplina;
        private String CorTextoTituloDetalheDisciplina;
        private String CorTextoDetalheDisciplina;
        private String CorAgendaFundoDataVazio;
        private String CorTextoAgendaDiaComEvento;
        private String CorTextoAgendaDiaNormal;
        private String CorTextoAgendaForaMes;
        private String CorTextoAgendaTopoMes;
        private String CorTextoAgendaTopoDiaSemana;
        private String CorCalendarioTextoEvento;
        private String CorFundoCalendario;
        private String CorFundoDiaSelecionado;
        private String CorNotasTitulo;
        private String CorNotasTexto;
        private String CorOcorrenciasTextoTitulo;
        private String CorOcorrenciasTextoTopoCelula;
        private String CorOcorrenciasTexto;
        private String CorOcorrenciasTopo;
        private String CorEventosSectionPadrao;
        private String CorEventosTextoSectionPadrao;
        private String CorEventosTextoTitulo;
        private String CorEventosTexto;
        private String CorTextoSophia;
        private String CorTextoFSF;
        private String CorFundoSophia;
        private String CorFundoFSF;
        /**
         * Singular Arquivo, unlike CorArquivos and the CorArquivos picker fields; the accessors
         * use the same spelling, so any lookup by name must match it exactly.
         */
        private String CorArquivoTexto;
        private String CorArquivoTitulo;
        private String CorArquivosFontePicker;
        private String CorArquivosFundoCalendario;
        private String CorArquivosFundoPicker;
        private String CorFichaFinanceiraTexto;
        private String CorFichaFinanceiraTitulo;
        private String CorDivisorias;
        private String CorFundoConteudo;
        private String CorFundoPesquisa;
        private String CorTextoPesquisa;
        private String CorEspacoBarraPesquisa;
        private String CorEspacoSuperiorXLarge;
        private String CorNavigationBar;
        private String CorTopBar;

        // *** Login
        public String getCorLoginTexto() {
            return CorLoginTexto;
        }
        /**
         * Like every setter in this class, this stores the value unchanged; passing null is
         * accepted and simply makes the getter return null again.
         */
        public void setCorLoginTexto(String value) {
            CorLoginTexto = value;
        }
        public String getCorLoginCaixaTexto() {
            return CorLoginCaixaTexto;
        }
        public void setCorLoginCaixaTexto(String value) {
            CorLoginCaixaTexto = value;
        }

        // *** Boletim
        public String getCorBoletim() {
            return CorBoletim;
        }
        public void setCorBoletim(String value) {
            CorBoletim = value;
        }

        // *** Aviso / Mural
        public String getCorAvisos() {
            return CorAvisos;
        }
        public void setCorAvisos(String value) {
            CorAvisos = value;
        }

        // *** Calendario
        public String getCorCalendario() {
            return CorCalendario;
        }
        public void setCorCalendario(String value) {
            CorCalendario = value;
        }

        // *** Notas
        public String getCorNotas() {
            return CorNotas;
        }
        public void setCorNotas(String value) {
            CorNotas = value;
        }

        // *** Ocorrencias
        public String getCorOcorrencias() {
            return CorOcorrencias;
        }
        public void setCorOcorrencias(String value) {
            CorOcorrencias = value;
        }

        // *** Eventos
        public String getCorEventos() {
            return CorEventos;
        }
        public void setCorEventos(String value) {
            CorEventos = value;
        }

        // *** Ficha Financeira
        public String getCorFichaFinanceira() {
            return CorFichaFinanceira;
        }
        public void setCorFichaFinanceira(String value) {
            CorFichaFinanceira = value;
        }

        // *** Arquivos
        public String getCorArquivos() {
            return CorArquivos;
        }
        public void setCorArquivos(String value) {
            CorArquivos = value;
        }

        // *** Sobre
        public String getCorSobre() {
            return CorSobre;
        }
        public void setCorSobre(String value) {
            CorSobre = value;
        }

        // *** Mais alunos (nome do aluno e setinha)
        public String getCorEscolherAluno() {
            return CorEscolherAluno;
        }
        public void setCorEscolherAluno(String value) {
            CorEscolherAluno = value;
        }

        // *** Sair
        public String getCorLogoff() {
            return CorLogoff;
        }
        public void setCorLogoff(String value) {
            CorLogoff = value;
        }

        // *** FSF
        public String getCorFSF() {
            return CorFSF;
        }
        public void setCorFSF(String value) {
            CorFSF = value;
        }

        // *** Texto do Menu - Nome do aluno
        public String getCorTextoMenuNomeAluno() {
            return CorTextoMenuNomeAluno;
        }
        public void setCorTextoMenuNomeAluno(String value) {
            CorTextoMenuNomeAluno = value;
        }

        // *** Texto do Menu
        public String getCorTextoMenu() {
            return CorTextoMenu;
        }
        public void setCorTextoMenu(String value) {
            CorTextoMenu = value;
        }

        // *** Fundo do Menu
        public String getCorFundoMenu() {
            return CorFundoMenu;
        }
        public void setCorFundoMenu(String value) {
            CorFundoMenu = value;
        }

        // *** Titulo dos avisos
        public String getCorAvisosTitulo() {
            return CorAvisosTitulo;
        }
        public void setCorAvisosTitulo(String value) {
            CorAvisosTitulo = value;
        }

        // *** Texto dos avisos
        public String getCorAvisosTexto() {
            return CorAvisosTexto;
        }
        public void setCorAvisosTexto(String value) {
            CorAvisosTexto = value;
        }

        // *** Titulo do texto do boletim
        public String getCorBoletimTextoTitulo() {
            return CorBoletimTextoTitulo;
        }
        public void setCorBoletimTextoTitulo(String value) {
            CorBoletimTextoTitulo = value;
        }

        // *** Texto do boletim
        public String getCorBoletimTexto() {
            return CorBoletimTexto;
        }
        public void setCorBoletimTexto(String value) {
            CorBoletimTexto = value;
        }

        // *** Topo da tabela do boletim
        public String getCorBoletimTopo() {
            return CorBoletimTopo;
        }
        public void setCorBoletimTopo(String value) {
            CorBoletimTopo = value;
        }

        // *** Texto do topo da tabela do boletim
        public String getCorBoletimTextoTopo() {
            return CorBoletimTextoTopo;
        }
        public void setCorBoletimTextoTopo(String value) {
            CorBoletimTextoTopo = value;
        }

        // *** Cor de fundo da celula da tabela do boletim
        public String getBoletimCorFundoCell() {
            return BoletimCorFundoCell;
        }
        public void setBoletimCorFundoCell(String value) {
            BoletimCorFundoCell = value;
        }

        // *** Topo do detalhe da discplina
        public String getCorTopoDetalheDisciplina() {
            return CorTopoDetalheDisciplina;
        }
        public void setCorTopoDetalheDisciplina(String value) {
            CorTopoDetalheDisciplina = value;
        }

        // *** Texto do titulo do detalhe da discplina
        public String getCorTextoTituloDetalheDisciplina() {
            return CorTextoTituloDetalheDisciplina;
        }
        public void setCorTextoTituloDetalheDisciplina(String value) {
            CorTextoTituloDetalheDisciplina = value;
        }

        // *** Texto do detalhe da discplina
        public String getCorTextoDetalheDisciplina() {
            return CorTextoDetalheDisciplina;
        }
        public void setCorTextoDetalheDisciplina(String value) {
            CorTextoDetalheDisciplina = value;
        }

        // *** Fundo do dia sem evento do calendario
        public String getCorAgendaFundoDataVazio() {
            return CorAgendaFundoDataVazio;
        }
        public void setCorAgendaFundoDataVazio(String value) {
            CorAgendaFundoDataVazio = value;
        }

        // *** Texto do dia com evento do calendario
        public String getCorTextoAgendaDiaComEvento() {
            return CorTextoAgendaDiaComEvento;
        }
        public void setCorTextoAgendaDiaComEvento(String value) {
            CorTextoAgendaDiaComEvento = value;
        }

        // *** Texto do dia normal do calendario
        public String getCorTextoAgendaDiaNormal() {
            return CorTextoAgendaDiaNormal;
        }
        public void setCorTextoAgendaDiaNormal(String value) {
            CorTextoAgendaDiaNormal = value;
        }

        // *** Texto do dia do calendario que está fora do mês selecionado
        public String getCorTextoAgendaForaMes() {
            return CorTextoAgendaForaMes;
        }
        public void setCorTextoAgendaForaMes(String value) {
            CorTextoAgendaForaMes = value;
        }

        // *** Texto do topo do dia do calendario - mes e ano
        public String getCorTextoAgendaTopoMes() {
            return CorTextoAgendaTopoMes;
        }
        public void setCorTextoAgendaTopoMes(String value) {
            CorTextoAgendaTopoMes = value;
        }

        // *** Texto do topo do dia do calendario - sempre os dias da semana
        public String getCorTextoAgendaTopoDiaSemana() {
            return CorTextoAgendaTopoDiaSemana;
        }
        public void setCorTextoAgendaTopoDiaSemana(String value) {
            CorTextoAgendaTopoDiaSemana = value;
        }

        // *** Texto dentro da tabela de eventos do calendario
        public String getCorCalendarioTextoEvento() {
            return CorCalendarioTextoEvento;
        }
        public void setCorCalendarioTextoEvento(String value) {
            CorCalendarioTextoEvento = value;
        }

        // *** Fundo do calendario
        public String getCorFundoCalendario() {
            return CorFundoCalendario;
        }
        public void setCorFundoCalendario(String value) {
            CorFundoCalendario = value;
        }

        // *** Fundo do dia selecionado
        public String getCorFundoDiaSelecionado() {
            return CorFundoDiaSelecionado;
        }
        public void setCorFundoDiaSelecionado(String value) {
            CorFundoDiaSelecionado = value;
        }

        // *** Cor do título das notas
        public String getCorNotasTitulo() {
            return CorNotasTitulo;
        }
        public void setCorNotasTitulo(String value) {
            CorNotasTitulo = value;
        }

        // *** Cor do texto das notas
        public String getCorNotasTexto() {
            return CorNotasTexto;
        }
        public void setCorNotasTexto(String value) {
            CorNotasTexto = value;
        }

        // *** Cor do titulo do conteudo das ocorrencias
        public String getCorOcorrenciasTextoTitulo() {
            return CorOcorrenciasTextoTitulo;
        }
        public void setCorOcorrenciasTextoTitulo(String value) {
            CorOcorrenciasTextoTitulo = value;
        }

        // *** Cor das letras da celula das ocorrencias
        public String getCorOcorrenciasTextoTopoCelula() {
            return CorOcorrenciasTextoTopoCelula;
        }
        public void setCorOcorrenciasTextoTopoCelula(String value) {
            CorOcorrenciasTextoTopoCelula = value;
        }

        // *** Cor do texto das ocorrencias
        public String getCorOcorrenciasTexto() {
            return CorOcorrenciasTexto;
        }
        public void setCorOcorrenciasTexto(String value) {
            CorOcorrenciasTexto = value;
        }

        // *** Cor do topo do conteudo das ocorrencias
        public String getCorOcorrenciasTopo() {
            return CorOcorrenciasTopo;
        }
        public void setCorOcorrenciasTopo(String value) {
            CorOcorrenciasTopo = value;
        }

        // *** Cor do eventos section padrao
        public String getCorEventosSectionPadrao() {
            return CorEventosSectionPadrao;
        }
        public void setCorEventosSectionPadrao(String value) {
            CorEventosSectionPadrao = value;
        }

        // *** Cor do texto do eventos section padrao
        public String getCorEventosTextoSectionPadrao() {
            return CorEventosTextoSectionPadrao;
        }
        public void setCorEventosTextoSectionPadrao(String value) {
            CorEventosTextoSectionPadrao = value;
        }

        // *** Cor do título do conteudo dos eventos
        public String getCorEventosTextoTitulo() {
            return CorEventosTextoTitulo;
        }
        public void setCorEventosTextoTitulo(String value) {
            CorEventosTextoTitulo = value;
        }

        // *** Cor do texto dos eventos
        public String getCorEventosTexto() {
            return CorEventosTexto;
        }
        public void setCorEventosTexto(String value) {
            CorEventosTexto = value;
        }

        // *** Cor do texto sobre sophia
        public String getCorTextoSophia() {
            return CorTextoSophia;
        }
        public void setCorTextoSophia(String value) {
            CorTextoSophia = value;
        }

        // *** Cor do texto sobre fsf
        public String getCorTextoFSF() {
            return CorTextoFSF;
        }
        public void setCorTextoFSF(String value) {
            CorTextoFSF = value;
        }

        // *** Cor de fundo sobre sophia
        public String getCorFundoSophia() {
            return CorFundoSophia;
        }
        public void setCorFundoSophia(String value) {
            CorFundoSophia = value;
        }

        // *** Cor de fundo sobre fsf
        public String getCorFundoFSF() {
            return CorFundoFSF;
        }
        public void setCorFundoFSF(String value) {
            CorFundoFSF = value;
        }

        // *** Cor do texto dos arquivos
        public String getCorArquivoTexto() {
            return CorArquivoTexto;
        }
        public void setCorArquivoTexto(String value) {
            CorArquivoTexto = value;
        }

        // *** Cor do titulo dos arquivos
        public String getCorArquivoTitulo() {
            return CorArquivoTitulo;
        }
        public void setCorArquivoTitulo(String value) {
            CorArquivoTitulo = value;
        }

        //
        // *** Arquivos - Date Picker
        //
        // *** Cor da fonte - picker
        public String getCorArquivosFontePicker() {
            return CorArquivosFontePicker;
        }
        public void setCorArquivosFontePicker(String value) {
            CorArquivosFontePicker = value;
        }

        // *** Cor de fundo do calendario - picker
        public String getCorArquivosFundoCalendario() {
            return CorArquivosFundoCalendario;
        }
        public void setCorArquivosFundoCalendario(String value) {
            CorArquivosFundoCalendario = value;
        }

        // *** Cor de fundo - picker
        public String getCorArquivosFundoPicker() {
            return CorArquivosFundoPicker;
        }
        public void setCorArquivosFundoPicker(String value) {
            CorArquivosFundoPicker = value;
        }

        // *** cor da fonte da ficha - financeira
        public String getCorFichaFinanceiraTexto() {
            return CorFichaFinanceiraTexto;
        }
        public void setCorFichaFinanceiraTexto(String value) {
            CorFichaFinanceiraTexto = value;
        }

        // *** cor do titulo ficha - financeira
        public String getCorFichaFinanceiraTitulo() {
            return CorFichaFinanceiraTitulo;
        }
        public void setCorFichaFinanceiraTitulo(String value) {
            CorFichaFinanceiraTitulo = value;
        }

        // *** cor das divisorias
        public String getCorDivisorias() {
            return CorDivisorias;
        }
        public void setCorDivisorias(String value) {
            CorDivisorias = value;
        }

        // *** cor fundo conteudo
        public String getCorFundoConteudo() {
            return CorFundoConteudo;
        }
        public void setCorFundoConteudo(String value) {
            CorFundoConteudo = value;
        }

        // *** cor fundo pesquisa
        public String getCorFundoPesquisa() {
            return CorFundoPesquisa;
        }
        public void setCorFundoPesquisa(String value) {
            CorFundoPesquisa = value;
        }

        // *** cor texto pesquisa
        public String getCorTextoPesquisa() {
            return CorTextoPesquisa;
        }
        public void setCorTextoPesquisa(String value) {
            CorTextoPesquisa = value;
        }

        // *** cor espaco barra pesquisa
        public String getCorEspacoBarraPesquisa() {
            return CorEspacoBarraPesquisa;
        }
        public void setCorEspacoBarraPesquisa(String value) {
            CorEspacoBarraPesquisa = value;
        }

        // *** cor espaco superior (XLarge)
        public String getCorEspacoSuperiorXLarge() {
            return CorEspacoSuperiorXLarge;
        }
        public void setCorEspacoSuperiorXLarge(String value) {
            CorEspacoSuperiorXLarge = value;
        }

        /**
         * Reads CorFundoLogin, which is declared after these getters; field order does not matter
         * to Java here, but there is no setter, so the value stays null unless the field is
         * written directly.
         */
        public String getCorFundoLogin() {
            return CorFundoLogin;
        }

        /**
         * Getter only: with no setter for CorNavigationBar, its value comes only from direct
         * writes to the field and is null by default.
         */
        public String getCorNavigationBar() {
            return CorNavigationBar;
        }

        /**
         * Same as CorNavigationBar: getter only, null unless the field is written directly.
         */
        public String getCorTopBar() {
            return CorTopBar;
        }

        // *** Cor do fundo da Login
        private String CorFundoLogin;



    }

}
