/*
 * Screen that sends one order's situation change and then returns a result to its caller. onCreate
 * reads the order id, old and new situation and position, print flag, volumes and separator from
 * the intent extras. It picks a printing terminal from preferences and starts an AtualizaThread
 * that gets all values as one ';'-joined line. The thread is linked to the title label, and any
 * text change on that label runs retornoAlteraSituacaoPedidos. That method sets result 101 or 102
 * with the order id and closes the screen. Errors are collected in mensagemErro and processoOk and
 * shown through Mensagem.erro.
 */
package cf.web.manut.Pedido;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import cf.web.atualiza.AtualizaThread;
import cf.web.bib.BibGeral;
import cf.web.bib.Mensagem;
import cf.web.client.R;

public class PedidoImpAlteraSituacao extends Activity {

    private TextView lblTitulo;
    private TextView lblInformacao;
    private TextView lblSeparador;

    /**
     * Accumulated error text, one message per line; together with processoOk it decides whether
     * the screen closes or shows an error.
     */
    private String mensagemErro;
    private boolean processoOk;
    private int almoxAreaId;
    private int pedidoSelecionado;
    private String situacaoAnt;
    private String posicaoAnt;
    private String situacaoNova;
    private String posicaoNova;
    private String imprimir;
    private int volumes;
    private int almoxSeparador_id;
    private int almoxUsuarioId;

    private AtualizaThread atualizaThread;
    private Intent resultIntent;
    private int terminalImpressao;

    // Metodos retornam se exitem ou nao erros
    public boolean isProcessoOk() { return processoOk; }

    // Atualiza a variavel erro
    public void setMensagemErro(String mensagemErro) {
        this.mensagemErro = mensagemErro;
    }

    // Retorna a variavel erro
    public String getMensagemErro() {
        return mensagemErro;
    }

    // metodo formata as mensagens de erro e retorna se existem erros
    private boolean addErro(String mensagem)
    {
        // Appends rather than replaces, so several failures are all shown together.
        mensagemErro = mensagemErro + "\n" + mensagem;
        processoOk = false;
        return isProcessoOk();
    }

    /**
     * Resets the error state; onCreate calls it first so later addErro calls append to an empty
     * message.
     */
    private boolean limpaErro(){
        try{
            processoOk = true;
            setMensagemErro("");

        }catch(Exception e){
            addErro(e.getMessage());
        }
        return isProcessoOk();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.pedidoimpalterasituacao);

            limpaErro();
            // Stays 0 when the intent carries no extras, and that 0 is then sent to the thread and
            // returned to the caller.
            this.pedidoSelecionado = 0;
            this.lblTitulo = (TextView) findViewById(R.id.pedidoImpAltSituacao_lblTitulo);
            this.lblInformacao = (TextView) findViewById(R.id.pedidoImpAltSituacao_lblInformacao);
            this.lblSeparador = (TextView) findViewById(R.id.pedidoImpAltSituacao_lblSeparador);

            // faz a leitura do tamanho da fonte que deve ser usada no programa
            float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
            if(nTamanhoFonte > 0) {
                this.lblTitulo.setTextSize(nTamanhoFonte);
                this.lblInformacao.setTextSize(nTamanhoFonte);
                this.lblSeparador.setTextSize(nTamanhoFonte);
            }
            this.almoxAreaId = BibGeral.retornaAlmoxAreaId(this);
            this.almoxUsuarioId = BibGeral.retornaAlmoxusuarioId(this);

            Bundle parametros = getIntent().getExtras();
            if(parametros != null) {
                this.pedidoSelecionado =  parametros.getInt("PEDVENDA_ID");
                this.situacaoAnt = parametros.getString("SITUACAOANT");
                this.posicaoAnt = parametros.getString("POSICAOANT");
                this.situacaoNova = parametros.getString("SITUACAONOVA");
                this.posicaoNova = parametros.getString("POSICAONOVA");
                this.imprimir = parametros.getString("IMPRIMIR");
                this.volumes = parametros.getInt("VOLUMES");
                this.almoxSeparador_id = parametros.getInt("SEPARADOR");
                this.lblInformacao.setText("Alterando situação do pedido " + pedidoSelecionado + "....");

                terminalImpressao = 0;
                // IMPRIMIR must be present, otherwise the exception is caught below and shown;
                // "SIM" reads TERMINALIMPPED, otherwise positive volumes read TERMINALIMPETIQ, and
                // in every other case the terminal stays 0.
                if(imprimir.equals("SIM")) terminalImpressao = BibGeral.prefsLer(this, "TERMINALIMPPED", 0);
                else if(volumes > 0) terminalImpressao = BibGeral.prefsLer(this, "TERMINALIMPETIQ", 0);
            }

            // Ao retornar com setResult, deve retornar o codigo do pedido
            resultIntent = new Intent();

            // Ao alterar qualquer valor no label titulo vai disparar o evento afterTextChanged
            // e chamar o metodo para retornar a lista com atualizacao
            lblTitulo.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // Runs for every text change, not only the first, so each change on the label
                    // sets the result and finishes again.
                    retornoAlteraSituacaoPedidos();
                }
            });

            // Called last, after the listener is registered, so a label update from the thread
            // cannot be missed.
            alteraSituacaoPedidos();

        }catch (Exception e){
            addErro(e.getMessage());
        }
        if(!isProcessoOk()) Mensagem.erro(this, getMensagemErro());
    }

    public boolean alteraSituacaoPedidos() {
        try {

            // Eleven fields in a fixed order, each followed by ';'; for example area 2 and order
            // 500 start the line as 2;500; and the almox user id ends it. Missing string extras
            // appear as the text null.
            String cLinhaParametros = almoxAreaId + ";" + pedidoSelecionado + ";" +
                                    situacaoAnt + ";" + posicaoAnt + ";" +
                                    situacaoNova + ";" + posicaoNova + ";" +
                                    imprimir + ";" + volumes + ";" + terminalImpressao + ";" +
                                    almoxSeparador_id + ";" + almoxUsuarioId + ";";

            atualizaThread = new AtualizaThread();
            // Only the situation update is enabled; all other update kinds are switched off for
            // this run.
            atualizaThread.setAtuSeparadores(false);
            atualizaThread.setAtuRotas(false);
            atualizaThread.setAtuArea(false);
            atualizaThread.setAtuListaPedidos(false);
            atualizaThread.setAtuAtualizaSituacao(true);
            atualizaThread.setAtuVolumesTipos(false);
            atualizaThread.setAtuConfiguracao(false);
            // Links the title label to the thread; the return step depends on that label's text
            // changing.
            atualizaThread.setLblVinculo(lblTitulo);
            atualizaThread.setcLinhaParametros(cLinhaParametros);
            atualizaThread.setContext(this);
            atualizaThread.execute("");

        }catch (Exception e){
            addErro("Erro alteraSituacaoPedidos().\n " +e.getMessage());
        }
        return isProcessoOk();
    }

    public boolean retornoAlteraSituacaoPedidos() {
        try {

            // The order id is returned whether or not the update succeeded.
            resultIntent.putExtra("ALTERASITUACAOPEDIDO_RETORNO", pedidoSelecionado);

            // Dependendo do processo, seta o retorno com sucesso ou nao
            if (atualizaThread != null && atualizaThread.isProcessoOk()) setResult(101, resultIntent);
            else setResult(102, resultIntent);

        }catch (Exception e){
            addErro("Erro retornoAlteraSituacaoPedidos().\n " + e.getMessage());
        }

        // If any error was recorded earlier, including in onCreate, the screen stays open and
        // shows the messages instead of finishing.
        if(isProcessoOk()) {
            // Closes any activity this screen started with request code 0 before finishing itself.
            finishActivity(0);
            finish();
        }else{
            Mensagem.erro(this, getMensagemErro());
        }
        return isProcessoOk();
    }
}
