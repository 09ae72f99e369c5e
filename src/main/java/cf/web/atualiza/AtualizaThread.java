/*
 * Runs one synchronization pass between the device's local database and a socket server as an
 * Android background task, and each enabled step opens its own connection. Boolean flags set
 * before execute choose the steps. doInBackground opens the database, loads the stored
 * configuration and runs the flagged steps in a fixed order, and each step does nothing once
 * processoOk is false. List steps send a command, read records up to FIM_DE_REGISTRO, replace the
 * matching local rows inside a transaction and acknowledge, while the order and product steps keep
 * their records in linhasRetorno for the caller and the order-status step uploads almoxVolumes.
 * Progress lines reach the UI log and the progress dialog through publishProgress, and errors
 * build up in mensagemErro, which is shown when the task ends.
 */
package cf.web.atualiza;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import cf.web.bd.Banco;
import cf.web.bean.AlmoxArea;
import cf.web.bean.AlmoxSeparador;
import cf.web.bean.AlmoxUsuario;
import cf.web.bean.AlmoxVolume;
import cf.web.bean.AlmoxVolumesTipo;
import cf.web.bean.AlmoxVolumesTipoArea;
import cf.web.bean.Configuracao;
import cf.web.bean.Rota;
import cf.web.bib.BibGeral;
import cf.web.bib.Mensagem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The caller sets context, the atu flags and any parameters, log view or volumes before execute.
 * An AsyncTask instance runs at most once, so each pass needs a new instance, which holds that
 * pass's socket, database helper and results.
 */
public class AtualizaThread
   extends AsyncTask < String, String, String > {
  //    propriedades
  private boolean          processoOk;                // true(processo concluido sem erro )
  /**
   * Built up by addErro with a newline before each message. onPreExecute resets it to an empty
   * string, so the first recorded error starts with a line break.
   */
  private String           mensagemErro;              // Mensagem de erro do processo.
  private int              almoxAreaId;
   
  /**
   * Seconds onPreExecute sleeps before showing the dialog; the constructor sets it to zero.
   */
  private int              segundosWait;
  
  //    atualiza area, usuario etc...
  private boolean          atuSeparadores;
  private boolean          atuRotas;  
  private boolean          atuArea;
  private boolean          atuUsuarios;
  private boolean          atuVolumesTipos;
  private boolean          atuAtualizaSituacao;
  
  //    atualiza Pedidos, Produtos etc..
  private boolean          atuConfiguracao;                      
  /**
   * The order and product steps both write linhasRetorno. When both flags are set, the product
   * step runs later, and its records replace the order records unless the server answers
   * SEM_PRODUTOS.
   */
  private boolean          atuListaPedidos;
  private boolean          atuListaProdutos;
  /**
   * Sent as the second request line by the order, product and order-status steps; an empty string
   * sends a blank line.
   */
  private String           cLinhaParametros;
  
  private Context          context;
  private EditText         memoLog;
  private ProgressDialog   dialog;
  private TextView         lblVinculo                  = null;
  private Banco            bd;
  private Socket           socket;
  /**
   * Volumes uploaded by alteraSituacaoPedido. Null or empty means no data line is sent and the
   * byte count is 0.
   */
  private ArrayList< AlmoxVolume >   almoxVolumes;
  /**
   * Loaded from the local database in doInBackground before any step runs; importaConfiguracao
   * edits this same object and writes it back.
   */
  private Configuracao     configuracao;
  /**
   * Records split from the order or product response. Stays null when the server reports no rows,
   * and getLinhasRetorno turns that into an empty array.
   */
  private String[]         linhasRetorno               = null;
  
  //    metodos de get e set da classe
  public EditText getMemoLog() {
    return memoLog;
  }
  
  public void setMemoLog(EditText memoLog) {
    this.memoLog = memoLog;
  }
  
  public Context getContext() {
    return context;
  }
  
  public void setContext(Context context) {
    this.context = context;
  }
  
  public boolean isProcessoOk() {
    return processoOk;
  }
  
  public String getMensagemErro() {
    return mensagemErro;
  }
  
  public boolean isAtuSeparadores() {
    return atuSeparadores;
  }
  
  public void setAtuSeparadores(boolean atuSeparadores) {
    this.atuSeparadores = atuSeparadores;
  }
  
  public boolean isAtuRotas() {
    return atuRotas;
  }
  
  public void setAtuRotas(boolean atuRotas) {
    this.atuRotas = atuRotas;
  }
  
  public boolean isAtuArea() {
    return atuArea;
  }
  
  public void setAtuArea(boolean atuArea) {
    this.atuArea = atuArea;
  }
  
  public boolean isAtuUsuarios() {
    return atuUsuarios;
  }
  
  public void setAtuUsuarios(boolean atuUsuarios) {
    this.atuUsuarios = atuUsuarios;
  }
  
  public boolean isAtuVolumesTipos() {
    return atuVolumesTipos;
  }
  
  public void setAtuVolumesTipos(boolean atuVolumesTipos) {
    this.atuVolumesTipos = atuVolumesTipos;
  }
  
  public boolean isAtuConfiguracao() {
    return atuConfiguracao;
  }
  
  public void setAtuConfiguracao(boolean atuConfiguracao) {
    this.atuConfiguracao = atuConfiguracao;
  }
  
  public boolean isAtuListaPedidos() {
    return atuListaPedidos;
  }
  
  public void setAtuListaPedidos(boolean atuListaPedidos) {
    this.atuListaPedidos = atuListaPedidos;
  }
  
  public boolean isAtuListaProdutos() {
    return atuListaProdutos;
  }
  
  public void setAtuListaProdutos(boolean atuListaProdutos) {
    this.atuListaProdutos = atuListaProdutos;
  }
  
  public boolean isAtuAtualizaSituacao() {
    return atuAtualizaSituacao;
  }
  
  public void setAtuAtualizaSituacao(boolean atuAtualizaSituacao) {
    this.atuAtualizaSituacao = atuAtualizaSituacao;
  }
  
  public String getcLinhaParametros() {
    return cLinhaParametros;
  }
  
  public void setcLinhaParametros(String cLinhaParametros) {
    this.cLinhaParametros = cLinhaParametros;
  }
  
  public TextView getLblVinculo() {
    return lblVinculo;
  }
  
  public void setLblVinculo(TextView lblVinculo) {
    this.lblVinculo = lblVinculo;
  }

  public String[] getLinhasRetorno() {
    // Null becomes an empty array, so callers can loop over the result without a null check, even
    // when the matching step never ran or got no rows.
    if(linhasRetorno==null){
      linhasRetorno = new String[0]; 
    }
    return linhasRetorno;
  }


  public ArrayList< AlmoxVolume > getAlmoxVolumes() {
    return almoxVolumes;
  }


  public void setAlmoxVolumes(ArrayList< AlmoxVolume > almoxVolumes) {
    this.almoxVolumes = almoxVolumes;
  }

  
  
  
  
  //    acrescenta linha a mensagem de erro
  private boolean addErro(String mensagem) {
    // Marks the whole run as failed. Every step checks isProcessoOk first, so after this the
    // remaining steps skip their work; the returned value is always false.
    mensagemErro = mensagemErro + "\n" + mensagem;
    processoOk = false;
    return isProcessoOk();
  }
  
  //    verifica se o processo deu erro
  private boolean isProcessoBancoOK() {
    // Copies the database helper's error into this task's state. The returned flag is the task's
    // own, so an earlier non-database error also makes it false.
    if (bd.isProcessoOk() == false) {
      addErro(bd.getMensagemErro());
    }
    return isProcessoOk();
  }
  
  //    metodos para log de processo
  private boolean logar(String cLinha) {
    // Reached from onProgressUpdate and onPostExecute, which run on the UI thread, so the views
    // are only touched there. Each log line gets an HH:mm:ss prefix, for example 14:05:09 -
    // CONEXAO FIM, while the dialog shows only the raw line.
    try {
      if ( (memoLog != null) && (cLinha.length() > 0) && (memoLog.equals(null) == false)) {
        SimpleDateFormat dfm = new SimpleDateFormat("HH:mm:ss");
        String linhaFmt = dfm.format(new Date()) + " - " + cLinha;
        if (memoLog.getText().length() > 0) {
          memoLog.setText(memoLog.getText() + "\n" + linhaFmt);
        } else {
          memoLog.setText(memoLog.getText() + linhaFmt);
        }
        // The stamped line is at least 12 characters long, so length minus 2 is never negative;
        // the cursor goes near the end of the newest line.
        memoLog.setSelection(memoLog.getText().toString().length() - 2);
      }
      if (dialog != null) {
        if (dialog.isShowing() == true) {
          dialog.setMessage(cLinha);
        }
      }
    } catch (Exception e) {
      addErro(e.getMessage());
    }
    return isProcessoOk();
  }
  
  //    cancela o processo
  public boolean cancelar() {
    // Closing the socket from another thread makes a read blocked inside a step throw. That step's
    // catch then records the error and clears the socket.
    try {
      this.finalize();
      if (socket != null) socket.close();
      socket = null;
    } catch (Throwable e1) {
      addErro(e1.getMessage());
    }
    return isProcessoOk();
  }
  
  //    fecha a conexao que um erro deixou aberta (fechar o socket fecha os seus streams)
  private void fechaSocket() {
    // Used by each step's catch. A failure while closing is ignored because an error is already
    // recorded, and the field is cleared either way.
    try {
      if (socket != null) socket.close();
    } catch (Exception e) {
    }
    socket = null;
  }
  
  //    construtor da classe
  public AtualizaThread() {
    // All steps start disabled, so an execute with no setter calls only opens and closes the
    // database and logs the connection markers.
    atuSeparadores      = false;
    atuRotas            = false;
    atuArea             = false;
    atuUsuarios         = false;
    atuVolumesTipos     = false;
    atuConfiguracao     = false;
    atuListaPedidos     = false;
    atuListaProdutos    = false;
    atuAtualizaSituacao = false;
    this.setAlmoxVolumes(null);
    segundosWait        = 0;
    cLinhaParametros    = "";
    lblVinculo          = null;
    linhasRetorno       = null;
  }
  
  /**
   * Runs on the UI thread before doInBackground. Creates the database helper that every step
   * shares and takes its initial status, and resets mensagemErro, so this must run before any
   * addErro.
   */
  @Override
  protected void onPreExecute() {
    try {
      Thread.sleep(this.segundosWait*1000);   
    } catch (Exception e) {
      mensagemErro=mensagemErro+e.getMessage();
    }  
    // The dialog can be cancelled with the back key but not by touching outside it (set below). No
    // cancel listener is passed, so dismissing it does not stop the task.
    this.dialog = ProgressDialog.show(context, "", "", true, true);
    //     Ajusta o tamanho da fonte
    float nTamanhoFonte = BibGeral.tamanhoFontePx(context);
    // A size of zero or less from BibGeral keeps the dialog's default font size.
    if (nTamanhoFonte > 0) {
      TextView tv1 = (TextView) dialog.findViewById(android.R.id.message);
      tv1.setTextSize(nTamanhoFonte);
    }
    dialog.setCanceledOnTouchOutside(false);
    bd = new Banco(context);
    // If the helper failed to set up, processoOk starts false and doInBackground skips every step.
    this.processoOk = bd.isProcessoOk();
    this.mensagemErro = "";
  }
  
  /**
   * Runs on the UI thread with the value returned by doInBackground. The error is logged before
   * the result line, and the dialog is dismissed before the error popup appears.
   */
  @Override
  protected void onPostExecute(String result) {
    //     acumula a mensagem de erro e dar um log em tela
    if ( (this.isProcessoOk() == false) && (this.getMensagemErro().length() > 0)) {
      logar(this.getMensagemErro());
    }
    logar(result);
    if (dialog != null) {
      if (dialog.isShowing()) {
        dialog.dismiss();
        dialog = null;
      }
    }
    if ( (this.isProcessoOk() == false) && (this.getMensagemErro().length() > 0)) {
      Mensagem.erro(context, this.getMensagemErro());
    }
    // Setting the label to its own text fires any text watchers attached to it.
    if (lblVinculo != null) lblVinculo.setText(lblVinculo.getText());
  }
  
  @Override
  protected void onProgressUpdate(String... aLinhas) {
    // Receives every publishProgress call from the background steps and writes each line to the
    // log and the dialog on the UI thread.
    for (String cLinha : aLinhas) {
      logar(cLinha);
    }
  }
  
  //     Rotina principal de atualização. Chama as rotinas de cada item marcado para atualizar.
  @Override
  protected String doInBackground(String... linhas) {
    // Step order is fixed here whatever order the flags were set in. A failed step leaves
    // processoOk false, so every step after it returns at once.
    try {
      almoxAreaId = BibGeral.retornaAlmoxAreaId(context);
      //  Primeiro a conexão no banco de dados
      bd.abrirBanco();
      if (this.isProcessoBancoOK()) {   
        // Read before any step, because importaConfiguracao edits this object instead of loading
        // its own.
        configuracao = bd.retornaConfiguracao();
        if (this.isProcessoBancoOK()) {  
          publishProgress("CONEXAO INICIO");
          //     almoxSeparadores
          if (isAtuSeparadores()) {
            this.retornaListaSeparadores();
          }
          //     almoxRotas
          if (isAtuRotas()) {
            this.retornaListaRotas();
          }          

          //     almoxArea
          if (isAtuArea()) {
            this.retornaListaArea();
          }
          if (isAtuUsuarios()) {
            this.retornaListaUsuarios();
          }
          if (isAtuVolumesTipos()) {
            this.retornaListaVolumesTipos();
          }
          if (isAtuConfiguracao()) {
            this.retornaConfiguracao();
          }
          if (isAtuListaPedidos()) {
            this.retornaPedidosRotaPosicao();
          }
          if (isAtuListaProdutos()) {
            this.retornaListaProdutos();
          }
          if (isAtuAtualizaSituacao()) {
            this.alteraSituacaoPedido();
          }
          publishProgress("CONEXAO FIM");
          publishProgress("---------------------");
        }
        // Runs once the database opened, whether or not reading the configuration succeeded; a
        // close error is added to the message.
        bd.fechaBanco();
        this.isProcessoBancoOK();
      }
    } catch (Exception e) {
      addErro(e.getMessage());
    }
    // Only the header is added here; onPostExecute decides whether to show the message.
    if (isProcessoOk() == false) {
      mensagemErro = "IMPORTACAO MALSUCEDIDA\n" + mensagemErro;
    }
    // Constant result that onPostExecute logs as the last line.
    return "Fim";
  }
  
  
  /*
   * Retorna a lista de separadores
   */

  private boolean retornaListaSeparadores(){
    try {
      if (isProcessoOk()) {
        StringBuilder buffer = new StringBuilder();                                                                   
        this.socket = new Socket(BibGeral.ipConexaoConfiguracao(context), BibGeral.portaConexaoConfiguracao(context));
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
        out.writeBytes("LISTASEPARADORES" + "\n");
        out.writeBytes("999\n");
        out.flush(); 
        // If the server closes early, readLine returns null and the comparison throws, so the
        // catch records the error and closes the socket; the same holds inside the loop below.
        String resposta = in.readLine();
        if (resposta.equalsIgnoreCase("LISTA_VAZIA")) {
          publishProgress("Erro ao trazer lista de separadores!!");
        } else {
          String[] linhas;
          resposta = "";
          while (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
            resposta = in.readLine();
            if (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
              buffer.append(resposta);
            }
          }
          // String.split drops trailing empty strings, so a final _.._ adds no record; empty
          // records in the middle are skipped by the importer.
          linhas = buffer.toString().split("_.._");
          if (importaLinhasAlmoxSeparadores(linhas) == true) {
            out.writeBytes("REGISTRO_TRANSFERIDO" + "\n");
            out.flush();
          } else {
            out.writeBytes("ERRO" + "\n");
            out.flush();
          }
        }
        // On LISTA_VAZIA nothing is imported and no acknowledgement is sent. Only a progress line
        // reports it, and processoOk stays true.
        in.close();
        out.close();
        socket.close();
        socket = null;
      }
    } catch (Exception e) {
      addErro("Erro retornaListaSeparadores.");
      addErro(e.getMessage());
      fechaSocket();
    }
    return isProcessoOk();    
  }
  
  /**
   * Replaces all local separators in one transaction. The finally block commits only while
   * processoOk is still true, so a bad record such as a non-numeric id (NumberFormatException)
   * skips the commit; transacaoEnd runs on every path.
   */
  private boolean importaLinhasAlmoxSeparadores(String[] linhas) {
    try {
      if (this.isProcessoOk()) {
        this.bd.transacaoStart();
        if (this.isProcessoBancoOK()) {
          //   Excluir os separadores existentes
          bd.excluiAlmoxSeparadores();
          if (this.isProcessoBancoOK()) {
            String[] campos;
            String linha;
            int lin;
            lin = 0;
            // One bean is reused for every row, so each field is set on every row; otherwise a
            // value from the previous row would carry into the next insert.
            AlmoxSeparador almoxSeparador = new AlmoxSeparador();
            while (lin < linhas.length) {
              linha = linhas[lin];
              if (linha.length() > 0) {
                campos = linha.split(";");
                // Records with an empty first field are skipped. A record with fewer than three
                // fields throws ArrayIndexOutOfBoundsException, which records an error and skips
                // the commit.
                if (campos[0].trim().length() > 0) {
                  publishProgress("Separador "+campos[1].trim());
                  almoxSeparador.set_id(Integer.parseInt(campos[0].trim()));
                  almoxSeparador.setNome(campos[1].trim());
                  almoxSeparador.setTipo(Integer.parseInt(campos[2].trim()));
                  // The fourth field is optional: 4;CARLOS;1;SIM stores SIM, while 5;DANI;1 or
                  // 5;DANI;1; (split drops the trailing empty field) stores NAO and so resets the
                  // reused bean.
                  if(campos.length>=4){
                    almoxSeparador.setBloqueiaCodBarras(campos[3].trim());
                  } else {
                    almoxSeparador.setBloqueiaCodBarras("NAO");
                  }                  
                  bd.insereAlmoxSeparador(almoxSeparador);
                }
              }
              lin++;
            }
          }
        }
      }
    } catch (Exception e) {
      addErro("Erro ao importar lista de separadores");
      addErro("POR FAVOR CONTATE O SUPORTE!!!");  
      addErro(e.getMessage());
    } finally {
      // Commit needs both the database helper and this task to be free of errors, which
      // isProcessoBancoOK checks together.
      if (this.isProcessoBancoOK()) {
        this.bd.transacaoCommit();
      }
      this.bd.transacaoEnd();
      this.isProcessoBancoOK();
    }
    return isProcessoOk();
  }

  
  
  /*
   * Retorna a lista de Rotas
   */

  private boolean retornaListaRotas(){
    // Same request and reply sequence as the separator list, with command LISTAROTAS and no
    // parameter line.
    try {
      if (isProcessoOk()) {
        StringBuilder buffer = new StringBuilder();                                                                   
        this.socket = new Socket(BibGeral.ipConexaoConfiguracao(context), BibGeral.portaConexaoConfiguracao(context));
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
        out.writeBytes("LISTAROTAS" + "\n");
        out.flush(); 
        String resposta = in.readLine();
        if (resposta.equalsIgnoreCase("LISTA_VAZIA")) {
          publishProgress("Erro ao trazer lista de rotas!!");
        } else {
          String[] linhas;
          resposta = "";
          while (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
            resposta = in.readLine();
            if (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
              buffer.append(resposta);
            }
          }
          linhas = buffer.toString().split("_.._");
          if (importaLinhasRotas(linhas) == true) {
            out.writeBytes("REGISTRO_TRANSFERIDO" + "\n");
            out.flush();
          } else {
            out.writeBytes("ERRO" + "\n");
            out.flush();
          }
        }
        in.close();
        out.close();
        socket.close();
        socket = null;
      }
    } catch (Exception e) {
      addErro("Erro retornaListaRotas.");
      addErro(e.getMessage());
      fechaSocket();
    }
    return isProcessoOk();    
  }
  
  /**
   * Deletes every local route and inserts each id;name record in one transaction, committing only
   * if no error was recorded; fields after the name are ignored.
   */
  private boolean importaLinhasRotas(String[] linhas) {
    try {
      if (this.isProcessoOk()) {
        this.bd.transacaoStart();
        if (this.isProcessoBancoOK()) {
          //   Excluir as rotas existentes
          bd.excluiRotas();
          if (this.isProcessoBancoOK()) {
            String[] campos;
            String linha;
            int lin;
            lin = 0;
            Rota rota = new Rota();
            while (lin < linhas.length) {
              linha = linhas[lin];
              if (linha.length() > 0) {
                campos = linha.split(";");
                if (campos[0].trim().length() > 0) {
                  publishProgress("ROTA "+campos[1].trim());
                  rota.setRota_Id(Integer.parseInt(campos[0].trim()));
                  rota.setNome(campos[1].trim());                 
                  bd.insereRota(rota);
                }
              }
              lin++;
            }
          }
        }
      }
    } catch (Exception e) {
      addErro("Erro ao importar lista de ROTAS");
      addErro("POR FAVOR CONTATE O SUPORTE!!!");  
      addErro(e.getMessage());
    } finally {
      if (this.isProcessoBancoOK()) {
        this.bd.transacaoCommit();
      }
      this.bd.transacaoEnd();
      this.isProcessoBancoOK();
    }
    return isProcessoOk();
  }
  
  
  
  
  /**
   * Fetches orders for cLinhaParametros without storing them locally; the records go to
   * linhasRetorno for the caller to read after the task ends. A first reply of SEM_PEDIDOS leaves
   * linhasRetorno unchanged and sends no acknowledgement. Otherwise the data is always
   * acknowledged with REGISTRO_TRANSFERIDO, because nothing here parses it.
   */
  private boolean retornaPedidosRotaPosicao(){
    try {
      if (isProcessoOk()) {
        StringBuilder buffer = new StringBuilder();                                                                   
        this.socket = new Socket(BibGeral.ipConexaoConfiguracao(context), BibGeral.portaConexaoConfiguracao(context));
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
        out.writeBytes("PEDIDOSROTAPOSICAO" + "\n" + this.cLinhaParametros + "\n");
        out.flush(); 
        String resposta = in.readLine();
        if (resposta.equalsIgnoreCase("SEM_PEDIDOS") == false) {
          resposta = "";
          while (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
            resposta = in.readLine();
            if (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
              buffer.append(resposta);
            }
          }
          // Split the same way as the list steps, but each record keeps its ; fields unparsed.
          linhasRetorno = buffer.toString().split("_.._");
          out.writeBytes("REGISTRO_TRANSFERIDO" + "\n");
          out.flush();        
        }
        in.close();
        out.close();
        socket.close();
        socket = null;
      }
    } catch (Exception e) {
      addErro("Erro retornaPedidosRotaPosicao.");
      addErro(e.getMessage());
      fechaSocket();
    } 
    return isProcessoOk();
  }
  
 
  
  
  /*
   * 
   * Altera a situacao do pedido e envia os volumes
   * 
   */
  
  private boolean alteraSituacaoPedido(){
    // Uploads the order status change: the command and parameter line, then one line holding all
    // volumes, then FIM_DE_ARQUIVO, then the character count of the volume line without its
    // newline. Any reply other than ARQUIVO_TRANSFERIDO_COM_SUCESSO is recorded as an error.
    try {
      if (isProcessoOk()) {
        String linhaVolumes="";
        int nTotalBytes=0;        
        publishProgress("Alterando a situacao do pedido");
        this.socket = new Socket(BibGeral.ipConexaoConfiguracao(context), BibGeral.portaConexaoConfiguracao(context));
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
        out.writeBytes("ALTERASITUACAOPEDIDO" + "\n" + cLinhaParametros + "\n");
        out.flush();
        if(this.almoxVolumes!=null && this.almoxVolumes.size()>0) {
          for(AlmoxVolume almoxVolume : this.almoxVolumes) {
            // Each volume becomes five values, each followed by ;, then _.._; the values 10, 2, 3,
            // 1 and 7 give 10;2;3;1;7;_.._, which is 15 characters.
            linhaVolumes=linhaVolumes+almoxVolume.getPedvenda_Id()+";";
            linhaVolumes=linhaVolumes+almoxVolume.getAlmoxArea_id()+";";
            // getAlmoxVolumesTipo must not be null for any volume, or the loop throws and the
            // upload fails.
            linhaVolumes=linhaVolumes+almoxVolume.getAlmoxVolumesTipo().get_id()+";";
            linhaVolumes=linhaVolumes+almoxVolume.getVolume()+";";
            linhaVolumes=linhaVolumes+almoxVolume.getAlmoxUsuario_id()+";";
            linhaVolumes=linhaVolumes+"_.._";                      
          }
          // writeBytes sends one byte per character, so this character count equals the bytes sent
          // for the volume line.
          nTotalBytes=linhaVolumes.length();
          linhaVolumes = linhaVolumes + "\n";
          out.writeBytes(linhaVolumes);
          out.flush();          
        }   
        out.writeBytes("FIM_DE_ARQUIVO" + "\n");
        out.flush();
        // With no volumes, no data line is sent and the count is 0.
        out.writeBytes(nTotalBytes + "\n");
        out.flush(); 
        String resposta = in.readLine();
        if (resposta.equalsIgnoreCase("ARQUIVO_TRANSFERIDO_COM_SUCESSO")) {
          publishProgress("Pedido alterado com sucesso.");
          // The one-second pause happens only on success and holds the background thread before
          // the next step or the end.
          Thread.sleep(1000) ;
        } else {
          addErro("ERRO ao alterar pedido.");
        }        
        in.close();
        out.close();
        socket.close();
        socket = null;        
      }
    } catch (Exception e) {
      addErro("Erro enviaSeparacoes().");
      addErro(e.getMessage());
      fechaSocket();
    }
    return isProcessoOk();    
  }
  
  
  
  /*
   * 
   * Retorna a lista de areas
   * 
   */
  
  private boolean retornaListaArea(){
    // Same exchange as the other list steps, with command LISTAALMOXAREAS and no parameter line.
    try {
      if (isProcessoOk()) {
        StringBuilder buffer = new StringBuilder();                                                                                            
        this.socket = new Socket(BibGeral.ipConexaoConfiguracao(context), BibGeral.portaConexaoConfiguracao(context));
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
        out.writeBytes("LISTAALMOXAREAS" + "\n");
        out.flush(); 
        String resposta = in.readLine();
        if (resposta.equalsIgnoreCase("LISTA_VAZIA")) {
          publishProgress("Erro ao trazer lista de Areas de almox!!");
        } else {
          String[] linhas;
          resposta = "";
          while (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
            resposta = in.readLine();
            if (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
              buffer.append(resposta);
            }
          }
          linhas = buffer.toString().split("_.._");
          if (importaLinhasAlmoxArea(linhas) == true) {
            out.writeBytes("REGISTRO_TRANSFERIDO" + "\n");
            out.flush();
          } else {
            out.writeBytes("ERRO" + "\n");
            out.flush();
          }
        }
        in.close();
        out.close();
        socket.close();
        socket = null;
      }
    } catch (Exception e) {
      addErro("Erro retornaListaArea.");
      addErro(e.getMessage());
      fechaSocket();
    }
    return isProcessoOk();    
  }
  
  
  
  /**
   * Replaces all local areas in one transaction. Each record is id;descricao followed by two
   * optional flags.
   */
  private boolean importaLinhasAlmoxArea(String[] linhas) {
    try {
      if (this.isProcessoOk()) {
        this.bd.transacaoStart();
        if (this.isProcessoBancoOK()) {
          //   Excluir as areas existentes
          bd.excluiAlmoxArea();
          if (this.isProcessoBancoOK()) {
            String[] campos;
            String linha;
            int lin;
            lin = 0;
            AlmoxArea almoxArea = new AlmoxArea();
            while (lin < linhas.length) {
              linha = linhas[lin];
              if (linha.length() > 0) {
                campos = linha.split(";");
                if (campos[0].trim().length() > 0) {
                  publishProgress("Area "+campos[1].trim());
                  almoxArea.set_id(Integer.parseInt(campos[0].trim()));
                  almoxArea.setDescricao(campos[1].trim());
                  // Missing flags default to NAO: 3;EXPEDICAO;SIM stores SIM and NAO, and the else
                  // branches also clear values the reused bean kept from the previous row.
                  if(campos.length >= 3 ){
                    almoxArea.setBloqueiaEntrega(campos[2].trim());
                  }else{
                    almoxArea.setBloqueiaEntrega("NAO");
                  }
                  if(campos.length >= 4 ){
                    almoxArea.setBloquearEncaminhar(campos[3].trim());
                  }else{
                    almoxArea.setBloquearEncaminhar("NAO");
                  }
                  bd.insereAlmoxArea(almoxArea);
                }
              }
              lin++;
            }
          }
        }
      }
    } catch (Exception e) {
      addErro("Erro ao importar lista de Areas");
      addErro("POR FAVOR CONTATE O SUPORTE!!!");  
      addErro(e.getMessage());
    } finally {
      if (this.isProcessoBancoOK()) {
        this.bd.transacaoCommit();
      }
      this.bd.transacaoEnd();
      this.isProcessoBancoOK();
    }
    return isProcessoOk();
  }
  
  
  
  
  /*
   * Retorna Lista de usuarios
   * 
   */
  
  private boolean retornaListaUsuarios(){
    try {
      if (isProcessoOk()) {
        StringBuilder buffer = new StringBuilder();                                                                                            
        this.socket = new Socket(BibGeral.ipConexaoConfiguracao(context), BibGeral.portaConexaoConfiguracao(context));
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
        out.writeBytes("LISTAUSUARIOS" + "\n");
        out.writeBytes("1" + "\n");
        out.flush(); 
        String resposta = in.readLine();
        if (resposta.equalsIgnoreCase("LISTA_VAZIA")) {
          publishProgress("Erro ao trazer lista de usuarios!!");
        } else {
          String[] linhas;
          resposta = "";
          while (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
            resposta = in.readLine();
            if (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
              buffer.append(resposta);
            }
          }
          linhas = buffer.toString().split("_.._");
          if (importaLinhasAlmoxUsuario(linhas) == true) {
            out.writeBytes("REGISTRO_TRANSFERIDO" + "\n");
            out.flush();
          } else {
            out.writeBytes("ERRO" + "\n");
            out.flush();
          }
        }
        in.close();
        out.close();
        socket.close();
        socket = null;
      }
    } catch (Exception e) {
      addErro("Erro retornaListaUsuarios.");
      addErro(e.getMessage());
      fechaSocket();
    }
    return isProcessoOk();    
  }
  
  
  
  private boolean importaLinhasAlmoxUsuario(String[] linhas) {
    try {
      if (this.isProcessoOk()) {
        this.bd.transacaoStart();
        if (this.isProcessoBancoOK()) {
          //   Excluir os usuarios existentes
          bd.excluiAlmoxUsuarios();
          if (this.isProcessoBancoOK()) {
            String[] campos;
            String linha;
            int lin;
            lin = 0;
            AlmoxUsuario almoxUsuario = new AlmoxUsuario();
            while (lin < linhas.length) {
              linha = linhas[lin];
              if (linha.length() > 0) {
                // The -1 limit keeps trailing empty fields, so 5;JOAO; yields an empty third field
                // and stores an empty password. Without the limit, split would give only two
                // fields and campos[2] would throw.
                campos = linha.split(";", -1);
                if (campos[0].trim().length() > 0) {
                  publishProgress("Usuario "+campos[1].trim());
                  almoxUsuario.set_id(Integer.parseInt(campos[0].trim()));
                  almoxUsuario.setNome(campos[1].trim());
                  almoxUsuario.setSenha(campos[2].trim());
                  bd.insereAlmoxUsuario(almoxUsuario);
                }
              }
              lin++;
            }
          }
        }
      }
    } catch (Exception e) {
      addErro("Erro ao importar lista de Usuarios");
      addErro("POR FAVOR CONTATE O SUPORTE!!!");  
      addErro(e.getMessage());
    } finally {
      if (this.isProcessoBancoOK()) {
        this.bd.transacaoCommit();
      }
      this.bd.transacaoEnd();
      this.isProcessoBancoOK();
    }
    return isProcessoOk();
  }
     
  
  
  
  /*
   * Retorna a lista de produtos
   */

  private boolean retornaListaProdutos(){
    // Works like the order fetch: sends LISTAPRODUTOSPEDIDOAREA with cLinhaParametros and keeps
    // the records in linhasRetorno. On SEM_PRODUTOS it keeps the earlier value, which may be the
    // order records if that step ran in the same pass.
    try {
      if (isProcessoOk()) {
        StringBuilder buffer = new StringBuilder();                                                                                            
        this.socket = new Socket(BibGeral.ipConexaoConfiguracao(context), BibGeral.portaConexaoConfiguracao(context));
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
        out.writeBytes("LISTAPRODUTOSPEDIDOAREA" + "\n" + this.cLinhaParametros + "\n");
        out.flush();
        String resposta = in.readLine();
        if (resposta.equalsIgnoreCase("SEM_PRODUTOS") == false) {
          resposta = "";
          while (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
            resposta = in.readLine();
            if (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
              buffer.append(resposta);
            }
          }
          linhasRetorno = buffer.toString().split("_.._");
          out.writeBytes("REGISTRO_TRANSFERIDO" + "\n");
          out.flush();        
        }
        in.close();
        out.close();
        socket.close();
        socket = null;
      }
    } catch (Exception e) {
      addErro("Erro retornaListaProdutos.");
      addErro(e.getMessage());
      fechaSocket();
    } 
    return isProcessoOk();
  }

  
  /**
   * Same exchange as the other list steps, with command LISTAVOLUMESTIPOS; the records mix several
   * kinds, told apart by their first field.
   */
  private boolean retornaListaVolumesTipos(){
    try {
      if (isProcessoOk()) {
        StringBuilder buffer = new StringBuilder();                                                                                            
        this.socket = new Socket(BibGeral.ipConexaoConfiguracao(context), BibGeral.portaConexaoConfiguracao(context));
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
        out.writeBytes("LISTAVOLUMESTIPOS" + "\n");
        out.flush();
        String resposta = in.readLine();
        if (resposta.equalsIgnoreCase("LISTA_VAZIA")) {    
          publishProgress("Erro ao trazer lista de Tipos de volumes!!");       
        } else {
          resposta = "";
          String[] linhas;         
          while (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
            resposta = in.readLine();
            if (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
              buffer.append(resposta);
            }
          }
          linhas = buffer.toString().split("_.._");
          if (importaLinhasVolumesTipos(linhas) == true) {
            out.writeBytes("REGISTRO_TRANSFERIDO"+"\n");
            out.flush();
          } else {
            out.writeBytes("ERRO"+"\n");
            out.flush();
          } 
        }        
        in.close();
        out.close();
        socket.close();
        socket = null;
      }
    } catch (Exception e) {
      addErro("Erro retornaListaVolumesTipos.");
      addErro(e.getMessage());
      fechaSocket();
    } 
    return isProcessoOk();
  }
    
  
  /**
   * Rebuilds volume types and their area links in one transaction. Records are tagged
   * T;id;descricao;number, TA;id;type id;area id or MAX;value, and other tags are ignored. MAX is
   * saved to preferences as QTDMAXVOLUMES outside the transaction, so it is kept even when the
   * commit is skipped.
   */
  private boolean importaLinhasVolumesTipos(String[] linhas) {
    try {
      if (this.isProcessoOk()) {
        this.bd.transacaoStart();
        if (this.isProcessoBancoOK()) {
          //   Excluir os tipos de volumes existentes
          bd.excluiAlmoxVolumesTipoArea();
          bd.excluiAlmoxVolumesTipo();
          if (this.isProcessoBancoOK()) {
            String[] campos;
            String linha;
            int lin;
            lin = 0;
            AlmoxVolumesTipo almoxVolumesTipo = new AlmoxVolumesTipo();
            AlmoxVolumesTipoArea almoxVolumesTipoArea = new AlmoxVolumesTipoArea();
            while (lin < linhas.length) {
              linha = linhas[lin];
              if (linha.length() > 0) {
                campos = linha.split(";");
                if (campos[0].trim().length() > 0) {                  
                  // For example, T;3;CAIXA;0 inserts type 3, and TA;8;3;2 inserts link 8 between
                  // type 3 and area 2.
                  if(campos[0].trim().equals("T")){
                    publishProgress("Vol. Tipo "+campos[2].trim());
                    almoxVolumesTipo.set_id(Integer.parseInt(campos[1].trim()));
                    almoxVolumesTipo.setDescricao(campos[2].trim());
                    almoxVolumesTipo.setAluminio(Integer.parseInt(campos[3].trim()));
                    bd.insereAlmoxVolumesTipo(almoxVolumesTipo);
                  } else if(campos[0].trim().equals("TA")){
                    publishProgress("Vol. Tipo Area "+campos[1].trim());
                    almoxVolumesTipoArea.set_id(Integer.parseInt(campos[1].trim()));
                    almoxVolumesTipoArea.setAlmoxVolumesTipo_id(Integer.parseInt(campos[2].trim()));
                    almoxVolumesTipoArea.setAlmoxArea_id(Integer.parseInt(campos[3].trim()));
                    bd.insereAlmoxVolumesTipoArea(almoxVolumesTipoArea);
                  } else if(campos[0].trim().equals("MAX")){
                    // define o numero maximo de volumes por pedido                    
                    BibGeral.prefsSalvar(context, "QTDMAXVOLUMES", campos[1].trim());
                  }                  
                }
              }
              lin++;
            }
          }
        }
      }
    } catch (Exception e) {
      addErro("Erro ao importar lista de tipos de volumes");
      addErro("POR FAVOR CONTATE O SUPORTE!!!");  
      addErro(e.getMessage());
    } finally {
      if (this.isProcessoBancoOK()) {
        this.bd.transacaoCommit();
      }
      this.bd.transacaoEnd();
      this.isProcessoBancoOK();
    }
    return isProcessoOk();
  }

  
  
  /**
   * Same exchange with command CONFIGURACAOWMS; the records update the configuration row instead
   * of replacing a table.
   */
  private boolean retornaConfiguracao(){
    try {
      if (isProcessoOk()) {
        StringBuilder buffer = new StringBuilder();                                                                                            
        this.socket = new Socket(BibGeral.ipConexaoConfiguracao(context), BibGeral.portaConexaoConfiguracao(context));
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
        out.writeBytes("CONFIGURACAOWMS" + "\n");
        out.flush();
        String resposta = in.readLine();
        if (resposta.equalsIgnoreCase("LISTA_VAZIA")) {    
          publishProgress("Erro ao trazer configuracao WMS!!");       
        } else {
          resposta = "";
          String[] linhas;         
          while (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
            resposta = in.readLine();
            if (resposta.equalsIgnoreCase("FIM_DE_REGISTRO") == false) {
              buffer.append(resposta);
            }
          }
          linhas = buffer.toString().split("_.._");
          if (importaConfiguracao(linhas) == true) {
            out.writeBytes("REGISTRO_TRANSFERIDO"+"\n");
            out.flush();
          } else {
            out.writeBytes("ERRO"+"\n");
            out.flush();
          } 
        }        
        in.close();
        out.close();
        socket.close();
        socket = null;
      }
    } catch (Exception e) {
      addErro("Erro retornaConfiguracao.");
      addErro(e.getMessage());
      fechaSocket();
    } 
    return isProcessoOk();
  }
  
  
  /**
   * Updates the configuracao object loaded in doInBackground from each CONF;value;version record
   * and saves it with alteraConfiguracao. Nothing is deleted, and records with other tags are
   * ignored.
   */
  private boolean importaConfiguracao(String[] linhas){
    try {
      if (this.isProcessoOk()) {
        this.bd.transacaoStart();
        if (this.isProcessoBancoOK()) {
          String[] campos;
          String linha;
          int lin;
          lin=0;
          while (lin < linhas.length) {
            linha = linhas[lin];
            if (linha.length()>0){
              campos = linha.split(";");
              if (campos[0].trim().length()>0){
                if(campos[0].trim().equals("CONF")){
                  publishProgress("Configuracao ");
                  configuracao.setMostraValorPedidos(campos[1].trim());
                  // A missing version field or 0 stores an empty version: CONF;SIM;0 and CONF;SIM
                  // give an empty string, while CONF;SIM;12 gives 12.
                  if(campos.length>=3&&!campos[2].trim().equals("0")){
                    configuracao.setVersao(campos[2].trim());
                  }else{
                    configuracao.setVersao("");
                  }
                  // Saved once per CONF record, so when several arrive, the last one's values
                  // remain.
                  bd.alteraConfiguracao(configuracao); 
                }
              }
            }       
            lin++;
          }
        }
      }
    } catch (Exception e) {
      addErro("Erro ao importar configuracao");
      addErro("POR FAVOR CONTATE O SUPORTE!!!");  
      addErro(e.getMessage());
    } finally {
      if (this.isProcessoBancoOK()) {
        this.bd.transacaoCommit();
      }
      this.bd.transacaoEnd();
      this.isProcessoBancoOK();
    }
    return isProcessoOk();    
  }
  
}
