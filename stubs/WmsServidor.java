/*
 * Stand-in for the ERP's WMS server, which can't be had here: a small TCP server written from the
 * client's own code (cf.web.atualiza.AtualizaThread), speaking the same line protocol, one command
 * per connection. It loads its data from a plain text file at start (wms-dados.txt beside this
 * file) and computes every reply from that data and the request; ALTERASITUACAOPEDIDO changes the
 * order in memory, so the next list shows it moved.
 *
 * Start: java stubs/WmsServidor.java [port, default 15420] [data file, default stubs/wms-dados.txt]
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Loads semicolon-separated data lines into lists keyed by their first field, with PEDIDO lines
 * also becoming Pedido objects by id, then serves each accepted socket on its own thread. atende
 * reads one command, and for some commands a parameter line, and answers with records ending in
 * _.._ between INICIO_DE_REGISTRO and FIM_DE_REGISTRO, or with an empty marker that depends on the
 * command. ALTERASITUACAOPEDIDO changes an order only if its current situation and position equal
 * the sent ones and the volume text length equals the sent count, then stores volume records for
 * volumesDoPedido. The synchronized methods share the instance lock, and iniciar must run before
 * parar.
 */
public class WmsServidor {

    private static final String FIM = "_.._";

    /** Lines of the data file by kind (AREA, USUARIO, ...), the kind itself removed. */
    private final Map<String, List<String[]>> dados = new LinkedHashMap<>();
    /** Orders by id: the PEDIDO fields plus the separation header and date/time set on a change. */
    private final Map<Integer, Pedido> pedidos = new LinkedHashMap<>();
    private final List<String> volumes = new ArrayList<>();
    private ServerSocket servidor;

    static class Pedido {
        String[] campos;   // id;prioridade;data;hora;valor;situacao;posicao;cliCodigo;cliNome;rotaCodigo;rotaNome;transpCodigo;transpNome;vendedor;cidade;observacao
        int separaCab;
        String dataConferencia = "";
        String horaConferencia = "";
    }

    public WmsServidor(Path arquivoDados) throws IOException {
        for (String linha : Files.readAllLines(arquivoDados, StandardCharsets.UTF_8)) {
            if (linha.trim().isEmpty() || linha.startsWith("#"))
                continue;
            String[] campos = linha.split(";", -1);
            String[] resto = new String[campos.length - 1];
            System.arraycopy(campos, 1, resto, 0, resto.length);
            dados.computeIfAbsent(campos[0].trim(), k -> new ArrayList<>()).add(resto);
            if (campos[0].trim().equals("PEDIDO")) {
                Pedido pedido = new Pedido();
                pedido.campos = resto;
                pedidos.put(Integer.parseInt(resto[0].trim()), pedido);
            }
        }
    }

    private List<String[]> lista(String tipo) {
        return dados.getOrDefault(tipo, new ArrayList<>());
    }

    /** Starts listening on the port (0 = any free one) and returns the port bound. */
    public int iniciar(int porta) throws IOException {
        servidor = new ServerSocket(porta);
        Thread aceita = new Thread(() -> {
            while (!servidor.isClosed()) {
                try {
                    Socket socket = servidor.accept();
                    new Thread(() -> atende(socket)).start();
                } catch (IOException e) {
                    // closed by parar()
                }
            }
        }, "wms-servidor");
        aceita.setDaemon(true);
        aceita.start();
        return servidor.getLocalPort();
    }

    public void parar() throws IOException {
        servidor.close();
    }

    /** The volume records kept for an order, as received (pedido;area;tipo;volume;usuario). */
    public synchronized List<String> volumesDoPedido(int pedido) {
        List<String> retorno = new ArrayList<>();
        for (String volume : volumes)
            if (volume.startsWith(pedido + ";"))
                retorno.add(volume);
        return retorno;
    }

    private void atende(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
             PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1))) {
            String comando = in.readLine();
            if (comando == null)
                return;
            comando = comando.trim();
            List<String> registros;
            String vazio = "LISTA_VAZIA";
            switch (comando) {
                case "LISTASEPARADORES": registros = separadores(in.readLine()); break;
                case "LISTAROTAS": registros = registros(lista("ROTA")); break;
                case "LISTAALMOXAREAS": registros = registros(lista("AREA")); break;
                case "LISTAUSUARIOS": in.readLine(); registros = registros(lista("USUARIO")); break;
                case "LISTAVOLUMESTIPOS": registros = volumesTipos(); break;
                case "CONFIGURACAOWMS": registros = configuracao(); break;
                case "PEDIDOSROTAPOSICAO": registros = pedidosRotaPosicao(in.readLine()); vazio = "SEM_PEDIDOS"; break;
                case "LISTAPRODUTOSPEDIDOAREA": registros = produtosPedidoArea(in.readLine()); vazio = "SEM_PRODUTOS"; break;
                case "ALTERASITUACAOPEDIDO":
                    out.print(alteraSituacaoPedido(in) + "\n");
                    out.flush();
                    return;
                default:
                    out.print("COMANDO_DESCONHECIDO\n");
                    out.flush();
                    return;
            }
            if (registros.isEmpty()) {
                out.print(vazio + "\n");
                out.flush();
                System.out.println(comando + ": " + vazio);
                return;
            }
            out.print("INICIO_DE_REGISTRO\n");
            for (String registro : registros)
                out.print(registro + FIM + "\n");
            out.print("FIM_DE_REGISTRO\n");
            out.flush();
            System.out.println(comando + ": " + registros.size() + " registro(s), cliente: " + in.readLine());
        } catch (IOException e) {
            System.out.println("conexao: " + e.getMessage());
        }
    }

    private static String junta(String... campos) {
        StringBuilder sb = new StringBuilder();
        for (String campo : campos)
            sb.append(campo.trim()).append(';');
        return sb.toString();
    }

    private static List<String> registros(List<String[]> linhas) {
        List<String> retorno = new ArrayList<>();
        for (String[] campos : linhas)
            retorno.add(junta(campos));
        return retorno;
    }

    /** Separators of the requested type; 999 means every type. */
    private List<String> separadores(String tipo) {
        List<String> retorno = new ArrayList<>();
        for (String[] campos : lista("SEPARADOR"))
            if (tipo == null || tipo.trim().equals("999") || campos[2].trim().equals(tipo.trim()))
                retorno.add(junta(campos));
        return retorno;
    }

    private List<String> volumesTipos() {
        List<String> retorno = new ArrayList<>();
        for (String[] campos : lista("VOLUMETIPO"))
            retorno.add("T;" + junta(campos));
        for (String[] campos : lista("VOLUMETIPOAREA"))
            retorno.add("TA;" + junta(campos));
        for (String[] campos : lista("MAXVOLUMES"))
            retorno.add("MAX;" + junta(campos));
        return retorno;
    }

    private List<String> configuracao() {
        List<String> retorno = new ArrayList<>();
        for (String[] campos : lista("CONFIG"))
            retorno.add("CONF;" + junta(campos));
        return retorno;
    }

    private List<String[]> itens(int pedido, int area) {
        List<String[]> retorno = new ArrayList<>();
        for (String[] item : lista("ITEM"))
            if (Integer.parseInt(item[0].trim()) == pedido && Integer.parseInt(item[1].trim()) == area)
                retorno.add(item);
        return retorno;
    }

    /** "area;rota;modo;": the area's orders on the route (999999 = all) in that position (blank = PENDENTE). */
    private synchronized List<String> pedidosRotaPosicao(String parametros) {
        String[] p = parametros.split(";", -1);
        int area = Integer.parseInt(p[0].trim());
        int rota = Integer.parseInt(p[1].trim());
        String posicao = p.length > 2 && !p[2].trim().isEmpty() ? p[2].trim() : "PENDENTE";
        List<String> retorno = new ArrayList<>();
        for (Map.Entry<Integer, Pedido> e : pedidos.entrySet()) {
            String[] c = e.getValue().campos;
            int quantidade = itens(e.getKey(), area).size();
            if (quantidade == 0 || !c[6].trim().equals(posicao))
                continue;
            if (rota != 999999 && Integer.parseInt(c[9].trim()) != rota)
                continue;
            retorno.add(junta(c[0], c[1], c[2], c[3], String.valueOf(quantidade), c[4], c[5], c[6],
                    String.valueOf(e.getValue().separaCab), c[7], c[8], c[9], c[10], c[11], c[12],
                    e.getValue().dataConferencia, e.getValue().horaConferencia));
        }
        return retorno;
    }

    /** "pedido;area;": the order's items in the area, each with the order's header fields. */
    private synchronized List<String> produtosPedidoArea(String parametros) {
        String[] p = parametros.split(";", -1);
        int pedido = Integer.parseInt(p[0].trim());
        List<String> retorno = new ArrayList<>();
        Pedido ped = pedidos.get(pedido);
        if (ped == null)
            return retorno;
        String[] c = ped.campos;
        for (String[] i : itens(pedido, Integer.parseInt(p[1].trim())))
            retorno.add(junta(c[0], c[1], c[2], c[3], c[7], c[8], c[9], c[10], c[11], c[12], c[13],
                    i[2], i[3], i[4], i[5], i[6], i[7], i[8], i[9], i[10], i[11], i[12], c[15], c[14]));
        return retorno;
    }

    /**
     * The 11-field line (area;pedido;sitAnt;posAnt;sitNova;posNova;imprimir;volumes;terminal;separador;usuario;),
     * then the volume records up to FIM_DE_ARQUIVO and their byte count.
     */
    private synchronized String alteraSituacaoPedido(BufferedReader in) throws IOException {
        String[] p = in.readLine().split(";", -1);
        StringBuilder textoVolumes = new StringBuilder();
        String linha;
        while ((linha = in.readLine()) != null && !linha.equals("FIM_DE_ARQUIVO"))
            textoVolumes.append(linha);
        String total = in.readLine();
        if (linha == null || total == null || Integer.parseInt(total.trim()) != textoVolumes.length())
            return "ERRO_TAMANHO_ARQUIVO";
        Pedido pedido = pedidos.get(Integer.parseInt(p[1].trim()));
        if (pedido == null)
            return "ERRO_PEDIDO_NAO_ENCONTRADO";
        if (!pedido.campos[5].trim().equals(p[2].trim()) || !pedido.campos[6].trim().equals(p[3].trim()))
            return "ERRO_SITUACAO_ALTERADA";
        pedido.campos[5] = p[4].trim();
        pedido.campos[6] = p[5].trim();
        if (p[5].trim().equals("SEPARACAO")) {
            pedido.separaCab = Integer.parseInt(p[9].trim());
            Date agora = new Date();
            pedido.dataConferencia = new SimpleDateFormat("dd/MM/yyyy").format(agora);
            pedido.horaConferencia = new SimpleDateFormat("HH:mm:ss").format(agora);
        }
        int recebidos = 0;
        for (String volume : textoVolumes.toString().split(Pattern.quote(FIM), -1)) {
            if (!volume.trim().isEmpty()) {
                volumes.add(volume.trim());
                recebidos++;
            }
        }
        System.out.println("ALTERASITUACAOPEDIDO: pedido " + p[1] + " area " + p[0] + ": " + p[2] + "/" + p[3]
                + " -> " + p[4] + "/" + p[5] + ", imprimir " + p[6] + " (terminal " + p[8] + "), etiquetas " + p[7]
                + ", separador " + p[9] + ", usuario " + p[10] + ", " + recebidos + " registro(s) de volume");
        return "ARQUIVO_TRANSFERIDO_COM_SUCESSO";
    }

    public static void main(String[] args) throws Exception {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 15420;
        Path arquivo = Paths.get(args.length > 1 ? args[1] : "stubs/wms-dados.txt");
        WmsServidor wms = new WmsServidor(arquivo);
        System.out.println("WMS (stand-in) em " + wms.iniciar(porta) + ", dados de " + arquivo);
        Thread.currentThread().join();
    }
}
