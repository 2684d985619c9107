/*
 * Stands in for the school's web services: the school list (E1), the layout service (E2) and its images zip (E3),
 * the school's JSON web service (login, logoff, notices, report card, grades, occurrences, events, calendar,
 * financial statement, payment slips with their PDF, class files) and the FSF status service (E7), all on 127.0.0.1.
 * Its data is school-data.json next to this class; in its strings "{d+N}" / "{d-N}" stand for today plus / minus
 * N days and "{mN}" for day N of the current month (dd/MM/yyyy), so dates always look recent.
 */
package schoolstub;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SchoolServer {

    public static class Data { public Map<String, String> colors; public List<School> schools; public List<Family> families; }
    public static class School { public String NumeroSerie, DescricaoMobile, lastUpdateImage; public int schoolType, hasFSF; public List<String> images; }
    public static class Family { public String usuario, senha, Codigo, Nome, Genero, TipoUsuario, CPF; public List<Student> Alunos; }
    public static class Student {
        public String CodigoInterno, TipoUsuario, Nome, Genero, Etapa, ResponsavelFinanceiro, ResponsavelPedagogico;
        public List<String> Recursos;
        public boolean fsf; // FSF service answers "allowed"
        public List<Aviso> avisos;
        public List<JsonObject> boletim, notas, ocorrencias, eventos, calendario;
        public List<Titulo> titulos;
        public List<Materia> disciplinas;
        public List<Grupo> arquivos;
    }
    public static class Aviso { public int Codigo; public String Titulo, Descricao; public boolean financeiro; }
    /** Due on day {@code dia} of the current month plus {@code mes}; paid {@code pagoAntes} days before it. */
    public static class Titulo { public int IdTitulo, mes, dia, pagoAntes; public String Descricao, ValorPrevisto; public boolean Pago, agendado; }
    public static class Materia { public String Disciplina, Turma; public int codigoQC, codigoTurma; }
    public static class Grupo { public int qc; public List<Arquivo> arquivos; }
    /** Sent {@code dias} days ago; served at files/nome (Tipo 1) or links/nome (Tipo 2) with {@code texto} as content. */
    public static class Arquivo { public int Codigo, Tipo, dias; public String Descricao, NomeProprietario, nome, texto; }

    static class Fault extends RuntimeException {
        final int status;
        Fault(int status, String message) { super(message); this.status = status; }
    }

    private static final Gson GSON = new Gson();
    /** Writes answers; fields starting in lower case are the stand-in's own and stay out (Materia is sent as is). */
    private static final Gson OUT = new GsonBuilder().disableHtmlEscaping().setExclusionStrategies(new ExclusionStrategy() {
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass() != Materia.class && Character.isLowerCase(f.getName().charAt(0));
        }
        public boolean shouldSkipClass(Class<?> c) { return false; }
    }).create();
    private static final String JSON = "application/json; charset=utf-8", SERVICE = "/escola/";
    private static final String CONFIG = "/route_mobile/TWRouteService.svc/ListarConfiguracaoSGEWSet", LAYOUT = "/LayoutSophia/getInfo/";
    private static final Pattern DATE = Pattern.compile("\\{(d|m)([+-]?\\d+)\\}");
    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Data data;
    private final Map<String, Family> tokens = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /** Requests to a path ending so get a status line and then a closed connection, as when a network drops. */
    public volatile String drop;
    /** When set, each call to the school's service is answered with 200 and this body, as a server out of order may answer. */
    public volatile String resposta;

    private SchoolServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(SchoolServer.class.getResourceAsStream("school-data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, Data.class);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static SchoolServer start(int port) {
        try {
            return new SchoolServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public String url(String path) { return "http://127.0.0.1:" + port() + "/" + path.replaceFirst("^/", ""); }
    public String configUrl() { return url(CONFIG); }
    public String layoutUrl() { return url(LAYOUT); }
    public Data data() { return data; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("school.configUrl=" + s.configUrl());
        System.out.println("school.layoutUrl=" + s.layoutUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        if (drop != null && ex.getRequestURI().getPath().endsWith(drop)) {
            ex.sendResponseHeaders(200, 0);
            throw new IOException("connection dropped"); // the server closes it in the middle of the answer
        }
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex.getRequestURI().getRawQuery(), new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (path.equals(CONFIG)) {
                JsonArray a = new JsonArray();
                for (School s : data.schools)
                    a.add(obj("DescricaoMobile", s.DescricaoMobile, "EnderecoMobile", "http://127.0.0.1/escola/", "NumeroSerie", s.NumeroSerie, "PortaMobile", "" + port()));
                send(ex, 200, JSON, a);
            } else if (path.equals(LAYOUT)) {
                send(ex, 200, JSON, layout(school(p.get("serialNumber"))));
            } else if (path.matches("/layout/\\d+\\.zip")) {
                send(ex, 200, "application/zip", zip(school(path.replaceAll("\\D", ""))));
            } else if (path.equals("/fsf/API/usuario.php")) {
                send(ex, 200, "text/xml; charset=utf-8", fsf(p).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(SERVICE)) {
                service(ex, path.substring(SERVICE.length()), p);
            } else {
                throw new Fault(404, "Endereço não encontrado: " + path);
            }
        } catch (Fault f) {
            fault(ex, f.status, f.getMessage());
        } catch (RuntimeException e) {
            fault(ex, 500, "Erro no servidor: " + e);
        } finally {
            ex.close();
        }
    }

    private void service(HttpExchange ex, String op, Map<String, String> p) throws IOException {
        if (resposta != null) {
            send(ex, 200, JSON, resposta.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object answer;
        switch (op) {
            case "Login": answer = login(p); break;
            case "Logoff": answer = tokens.remove(p.getOrDefault("tokenValidacao", "")) != null; break;
            case "Avisos":
                JsonArray a = new JsonArray();
                for (Aviso v : student(p).avisos)
                    if (!v.financeiro || "1".equals(p.get("responsavelFinanceiro"))) a.add(OUT.toJsonTree(v));
                answer = a;
                break;
            case "Boletim": answer = student(p).boletim; break;
            case "Notas": answer = student(p).notas; break;
            case "Ocorrencias": answer = student(p).ocorrencias; break;
            case "Eventos": answer = student(p).eventos; break;
            case "Calendario": answer = student(p).calendario; break;
            case "FichaFinanceira": send(ex, 200, JSON, ficha(student(p))); return;
            case "GeraBoleto":
                Object[] t = titulo(p.get("IDTitulo"));
                if (((Titulo) t[2]).Pago) throw new Fault(500, "Este título já foi pago.");
                answer = obj("LinhaDigitavel", linha((Titulo) t[2]), "CaminhoPDF", url("escola/boleto/" + ((Titulo) t[2]).IdTitulo + ".pdf"));
                break;
            case "DisciplinasFiltro": answer = student(p).disciplinas; break;
            case "ArquivosLista": answer = arquivos(student(p), p); break;
            default:
                if (op.matches("boleto/\\d+\\.pdf")) {
                    send(ex, 200, "application/pdf", boletoPdf(titulo(op.replaceAll("\\D", ""))));
                    return;
                }
                for (Family f : data.families)
                    for (Student s : f.Alunos)
                        for (Grupo g : s.arquivos)
                            for (Arquivo r : g.arquivos)
                                if (op.equals((r.Tipo == 1 ? "files/" : "links/") + r.nome)) {
                                    file(ex, r);
                                    return;
                                }
                throw new Fault(404, "Endereço não encontrado: " + op);
        }
        send(ex, 200, JSON, answer);
    }

    private JsonObject login(Map<String, String> p) {
        String user = p.getOrDefault("usuario", "").trim(), token = p.getOrDefault("tokenValidacao", "");
        Family family = null;
        if (user.isEmpty()) {
            family = tokens.get(token);
            if (family == null) throw new Fault(500, "Sessão expirada. Entre novamente com usuário e senha.");
        } else {
            for (Family f : data.families)
                if (f.usuario.equalsIgnoreCase(user) && f.senha.equals(p.get("senha"))) family = f;
            if (family == null) throw new Fault(500, "Usuário ou senha inválido.");
            token = new BigInteger(130, RANDOM).toString(32);
            tokens.put(token, family);
        }
        JsonObject o = OUT.toJsonTree(family).getAsJsonObject();
        o.addProperty("Aluno", "");
        o.addProperty("GeneroAluno", "");
        o.addProperty("TokenValidacao", token);
        o.add("Recursos", new JsonArray());
        return o;
    }

    private JsonObject layout(School s) {
        JsonObject url = obj("hasFSF", s.hasFSF, "schoolCode", Integer.parseInt(s.NumeroSerie), "addressFSF", url("fsf/"),
                "addressSophia", "http://127.0.0.1/escola/", "portSophia", "" + port(), "serialNumber", s.NumeroSerie);
        JsonObject info = obj("genericSchool", 0, "schoolType", s.schoolType, "zipFile", s.images.isEmpty() ? "" : url("layout/" + s.NumeroSerie + ".zip"),
                "lastUpdateImage", s.lastUpdateImage, "urlDownloadCustom", "", "url", url, "colors", data.colors);
        return obj("info", info, "infoReturn", obj("returnID", 1, "returnDescr", "OK"));
    }

    private byte[] zip(School s) throws IOException {
        if (s.images.isEmpty()) throw new Fault(404, "Escola sem imagens.");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            for (String name : s.images)
                try (InputStream in = SchoolServer.class.getResourceAsStream("images/" + name)) {
                    if (in == null) throw new Fault(404, "Imagem não encontrada: " + name);
                    z.putNextEntry(new ZipEntry(name));
                    z.write(read(in));
                    z.closeEntry();
                }
        }
        return b.toByteArray();
    }

    /** E7: finds the student whose token md5(data + TipoUsuario + codigo) the app sent for that CPF, data being today (d-M-yyyy). */
    private String fsf(Map<String, String> p) {
        String id = "0";
        for (Family f : data.families)
            if (f.CPF.equals(p.get("CPFResp")) && LocalDate.now().format(DateTimeFormatter.ofPattern("d-M-yyyy")).equals(p.get("data")))
                for (Student s : f.Alunos)
                    if (md5(p.get("data") + s.TipoUsuario + Integer.parseInt(s.CodigoInterno)).equals(p.get("token"))) id = s.fsf ? "1" : "2";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<retorno><idRetorno>" + id + "</idRetorno><descricao>"
                + (id.equals("1") ? "OK" : id.equals("2") ? "Aluno sem acesso ao serviço" : "Responsável ou aluno não encontrado") + "</descricao></retorno>";
    }

    /** E14: the titles as a bare array, which the app wraps in an object of its own. */
    private byte[] ficha(Student s) {
        Family f = (Family) find(s)[0];
        StringBuilder b = new StringBuilder();
        for (Titulo t : s.titulos) {
            LocalDate v = vencimento(t);
            JsonObject o = obj("IdTitulo", t.IdTitulo, "DataVcto", wcf(v), "Descricao", descricao(t),
                    "ValorPrevisto", t.ValorPrevisto, "Pago", t.Pago, "DataPagamento", t.Pago ? wcf(v.minusDays(t.pagoAntes)) : null,
                    "ValorPago", t.Pago ? t.ValorPrevisto : null, "ResponsavelFinanceiro", f.Nome, "DataAgendamento", t.agendado ? wcf(v) : null);
            b.append(b.length() == 0 ? "" : ",").append(OUT.toJson(o));
        }
        return ("[" + b + "]").getBytes(StandardCharsets.UTF_8);
    }

    private JsonArray arquivos(Student s, Map<String, String> p) {
        LocalDate today = LocalDate.now(), from = date(p.get("dataInicial"), today.minusDays(7)), to = date(p.get("dataFinal"), today);
        int qc = num(p.get("Qc")), turma = num(p.get("Turma"));
        JsonArray out = new JsonArray();
        for (Grupo g : s.arquivos) {
            Materia m = null;
            for (Materia x : s.disciplinas) if (x.codigoQC == g.qc) m = x;
            if (m == null || qc != 0 && qc != g.qc || turma != 0 && m.codigoTurma != 0 && turma != m.codigoTurma) continue;
            JsonArray files = new JsonArray();
            for (Arquivo a : g.arquivos) {
                LocalDate d = today.minusDays(a.dias);
                if (d.isBefore(from) || d.isAfter(to)) continue;
                JsonObject o = OUT.toJsonTree(a).getAsJsonObject();
                o.addProperty("Data", wcf(d));
                o.addProperty("Endereco", url("escola/" + (a.Tipo == 1 ? "files/" : "links/") + a.nome));
                files.add(o);
            }
            if (files.size() > 0) out.add(obj("Descricao", m.Disciplina, "Arquivos", files));
        }
        return out;
    }

    private void file(HttpExchange ex, Arquivo a) throws IOException {
        String ext = a.nome.substring(a.nome.lastIndexOf('.') + 1);
        if (ext.equals("pdf")) send(ex, 200, "application/pdf", pdf(a.Descricao, "", a.texto, "", "Enviado por " + a.NomeProprietario));
        else if (ext.equals("html")) send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.Descricao
                + "</title></head><body><h1>" + a.Descricao + "</h1><p>" + a.texto + "</p><p>" + a.NomeProprietario + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "text/plain; charset=utf-8", (a.Descricao + "\n\n" + a.texto + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private byte[] boletoPdf(Object[] h) {
        Titulo t = (Titulo) h[2];
        return pdf("Boleto de pagamento - " + descricao(t), "", "Pagador: " + ((Family) h[0]).Nome, "Aluno: " + ((Student) h[1]).Nome,
                "Vencimento: " + vencimento(t).format(BR), "Valor: R$ " + String.format(new Locale("pt", "BR"), "%,.2f", Double.parseDouble(t.ValorPrevisto)),
                "", "Linha digitável:", linha(t));
    }

    /** Typeable line of a bank slip (bank 001, 7-digit agreement, id as "nosso número"), with its mod 10 / mod 11 check digits. */
    static String linha(Titulo t) {
        long days = ChronoUnit.DAYS.between(LocalDate.of(1997, 10, 7), vencimento(t));
        String fator = String.format("%04d", days >= 1000 ? (days - 1000) % 9000 + 1000 : days);
        String valor = String.format("%010d", Math.round(Double.parseDouble(t.ValorPrevisto) * 100));
        String livre = String.format("0000001234567%010d17", t.IdTitulo);
        String barra = "0019" + fator + valor + livre;
        return campo("0019" + livre.substring(0, 5)) + " " + campo(livre.substring(5, 15)) + " " + campo(livre.substring(15))
                + " " + mod11(barra) + " " + fator + valor;
    }

    private static String campo(String c) {
        c += mod10(c);
        return c.substring(0, 5) + "." + c.substring(5);
    }

    private static int mod10(String s) {
        int sum = 0;
        for (int i = s.length() - 1, w = 2; i >= 0; i--, w = 3 - w) {
            int d = (s.charAt(i) - '0') * w;
            sum += d / 10 + d % 10;
        }
        return (10 - sum % 10) % 10;
    }

    private static int mod11(String s) {
        int sum = 0;
        for (int i = s.length() - 1, w = 2; i >= 0; i--, w = w == 9 ? 2 : w + 1) sum += (s.charAt(i) - '0') * w;
        int r = 11 - sum % 11;
        return r == 0 || r > 9 ? 1 : r;
    }

    /** A one-page PDF with the given lines in Helvetica (WinAnsi, so accents show), with a correct xref table. */
    static byte[] pdf(String... lines) {
        StringBuilder c = new StringBuilder("BT /F1 12 Tf 50 800 Td 18 TL");
        for (String l : lines) c.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        String content = c.append(" ET").toString();
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + content.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        return pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n")
                .toString().getBytes(StandardCharsets.ISO_8859_1); // one byte per char, so lengths are offsets
    }

    private School school(String serial) {
        for (School s : data.schools) if (s.NumeroSerie.equals(serial)) return s;
        throw new Fault(404, "Escola não encontrada.");
    }

    private Student student(Map<String, String> p) {
        for (Family f : data.families) for (Student s : f.Alunos) if (s.CodigoInterno.equals(p.get("codigo"))) return s;
        throw new Fault(500, "Aluno não encontrado.");
    }

    private Object[] find(Student s) {
        for (Family f : data.families) if (f.Alunos.contains(s)) return new Object[]{f, s};
        throw new Fault(500, "Aluno não encontrado.");
    }

    /** {family, student, title} of a title id. */
    private Object[] titulo(String id) {
        for (Family f : data.families)
            for (Student s : f.Alunos)
                for (Titulo t : s.titulos) if (String.valueOf(t.IdTitulo).equals(id)) return new Object[]{f, s, t};
        throw new Fault(500, "Título não encontrado.");
    }

    static String descricao(Titulo t) {
        return t.Descricao + " " + vencimento(t).format(DateTimeFormatter.ofPattern("MM/yyyy"));
    }

    static LocalDate vencimento(Titulo t) {
        LocalDate m = LocalDate.now().withDayOfMonth(1).plusMonths(t.mes);
        return m.withDayOfMonth(Math.min(t.dia, m.lengthOfMonth()));
    }

    /** WCF date at noon, -03:00. */
    static String wcf(LocalDate d) {
        return "/Date(" + d.atTime(12, 0).toInstant(ZoneOffset.ofHours(-3)).toEpochMilli() + "-0300)/";
    }

    private static LocalDate date(String s, LocalDate missing) {
        if (s == null || s.isEmpty() || s.equals("null")) return missing;
        try {
            return LocalDate.parse(s, BR);
        } catch (RuntimeException e) {
            throw new Fault(500, "Data em formato incorreto: " + s);
        }
    }

    private static int num(String s) { return s != null && s.matches("-?\\d+") ? Integer.parseInt(s) : 0; }

    private static String dates(String s) {
        Matcher m = DATE.matcher(s);
        StringBuffer b = new StringBuffer();
        LocalDate t = LocalDate.now();
        while (m.find()) {
            int n = Integer.parseInt(m.group(2));
            m.appendReplacement(b, (m.group(1).equals("d") ? t.plusDays(n) : t.withDayOfMonth(Math.max(1, Math.min(n, t.lengthOfMonth())))).format(BR));
        }
        return m.appendTail(b).toString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : OUT.toJsonTree(kv[i + 1]));
        return o;
    }

    /** Query string plus body: form fields, or a JSON object of string values (invalid JSON is a fault). */
    private static Map<String, String> params(String query, String body) {
        Map<String, String> p = new HashMap<>();
        boolean json = body.trim().startsWith("{");
        for (String s : ((query == null ? "" : query) + "&" + (json ? "" : body)).split("&")) {
            int i = s.indexOf('=');
            if (i > 0) p.put(decode(s.substring(0, i)), decode(s.substring(i + 1)));
        }
        if (json)
            for (Map.Entry<String, JsonElement> e : com.google.gson.JsonParser.parseString(body).getAsJsonObject().entrySet()) p.put(e.getKey(), e.getValue().getAsString());
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static void fault(HttpExchange ex, int status, String message) throws IOException {
        JsonObject detail = obj("HelpLink", null, "InnerException", null, "Message", message, "StackTrace", "", "Type", "System.ServiceModel.FaultException");
        send(ex, status, JSON, obj("ExceptionDetail", detail, "ExceptionType", "System.ServiceModel.FaultException",
                "Message", message, "message", message, "StackTrace", ""));
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : dates(OUT.toJson(body)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }
}
