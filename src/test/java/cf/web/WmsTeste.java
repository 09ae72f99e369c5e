package cf.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cf.web.atualiza.AtualizaMemo;
import cf.web.bib.BibGeral;
import cf.web.client.Principal;
import cf.web.client.R;
import cf.web.manut.Pedido.PedidoImpLista;
import stubs.WmsServidor;

/** Starts the WMS stand-in on a free port for each test and points IPCONEXAO at it. */
public abstract class WmsTeste {

    protected WmsServidor wms;
    protected Context context;

    @Before
    public void iniciaWms() throws Exception {
        context = RuntimeEnvironment.getApplication();
        wms = new WmsServidor(Paths.get("stubs/wms-dados.txt"));
        BibGeral.prefsSalvar(context, "IPCONEXAO", "127.0.0.1:" + wms.iniciar(0));
        // today's date: no automatic update unless a test asks for it
        BibGeral.prefsSalvar(context, "DATAATUALIZACAO", BibGeral.dataParaString(new java.util.Date()));
    }

    @After
    public void paraWms() throws Exception {
        wms.parar();
    }

    /** Runs the main looper until the condition holds (AsyncTask work runs on a real thread). */
    public static void espera(BooleanSupplier condicao) throws InterruptedException {
        long limite = System.currentTimeMillis() + 15000;
        while (!condicao.getAsBoolean() && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condicao.getAsBoolean());
    }

    /** Principal's menu "Atualizar tabelas": runs AtualizaMemo until it closes itself. */
    public static AtualizaMemo atualizaTabelas(Principal principal) throws InterruptedException {
        shadowOf(principal).clickMenuItem(R.id.principal_menu_AtualizarTabelas);
        Intent intent = shadowOf(principal).getNextStartedActivity();
        AtualizaMemo memo = Robolectric.buildActivity(AtualizaMemo.class, intent).setup().get();
        espera(memo::isFinishing);
        return memo;
    }

    /** Starts Principal and fills the local tables through the update job. */
    protected Principal principalAtualizado() throws InterruptedException {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        atualizaTabelas(principal);
        return Robolectric.buildActivity(Principal.class).setup().get();
    }

    /** Logs in on the area (as Principal's Conectar saves it) and opens the list. */
    protected PedidoImpLista abreLista(int area) throws Exception {
        principalAtualizado();
        BibGeral.prefsSalvar(context, "ALMOXAREA_ID", String.valueOf(area));
        BibGeral.prefsSalvar(context, "ALMOXUSUARIO_ID", "1");
        PedidoImpLista lista = Robolectric.buildActivity(PedidoImpLista.class).setup().get();
        esperaLista(lista);
        return lista;
    }

    /** Waits for the running refresh to draw the list. */
    protected static void esperaLista(Activity lista) throws Exception {
        TextView lblCount = lista.findViewById(R.id.pedidoImpLista_lblCountPedidos);
        espera(() -> lblCount.getText().length() > 0);
    }

    /** Does what reloads the list and returns the count label the latest reload sets. */
    protected static String recarrega(Activity lista, Runnable acao) throws Exception {
        TextView lblCount = lista.findViewById(R.id.pedidoImpLista_lblCountPedidos);
        lblCount.setText("");
        acao.run();
        esperaLista(lista);
        return lblCount.getText().toString();
    }

    protected static View linha(Activity lista, int posicao) {
        ListView listView = lista.findViewById(R.id.pedidoImpLista_listaPedidos);
        return listView.getAdapter().getView(posicao, null, listView);
    }

    protected static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message of the latest Mensagem dialog (the threads' progress dialogs left out). */
    protected static String ultimaMensagem() {
        String mensagem = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
                mensagem = shadowOf((AlertDialog) dialog).getMessage().toString();
        return mensagem;
    }

    /** Hands the result a child screen set back to the screen that started it. */
    public static void devolveResultado(Activity pai, Activity filho) {
        shadowOf(pai).receiveResult(filho.getIntent(),
                shadowOf(filho).getResultCode(), shadowOf(filho).getResultIntent());
    }
}
