/*
 * Tests PedidoImpLista, the order list of the logged-in area. abreLista fills the tables, saves
 * area and user and waits for the first draw; recarrega clears the count label, triggers a reload
 * and waits until a reload writes the label again. The tests cover filtering by route and
 * position, the rules stored per area and in the configuration, and forwarding an order through
 * PedidoImpDialog and PedidoImpAlteraSituacao, whose result codes the list acts on.
 */
package cf.web.manut.Pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cf.web.WmsTeste;
import cf.web.bd.Banco;
import cf.web.bean.Configuracao;
import cf.web.bib.BibGeral;
import cf.web.client.R;

@RunWith(RobolectricTestRunner.class)
public class PedidoImpListaTest extends WmsTeste {

    @Test
    public void listaPedidosDaAreaPorRotaEPosicao() throws Exception {
        PedidoImpLista lista = abreLista(1);
        // Area 1 opens on all routes with three orders in the default position.
        assertEquals("3 pedidos listados", texto(lista.getWindow().getDecorView(), R.id.pedidoImpLista_lblCountPedidos));
        assertEquals("(999999) TODAS AS ROTAS", ((Spinner) lista.findViewById(R.id.pedidoImpLista_cmbRota)).getSelectedItem());
        View linha = linha(lista, 0);
        assertEquals(" Pedido: 1001", texto(linha, R.id.pedidoImpLista_lblCodigo));
        assertEquals("CONSTRUTORA ALFA", texto(linha, R.id.pedidoImpLista_lblCliente));
        assertEquals("CENTRO", texto(linha, R.id.pedidoImpLista_lblRota));
        assertEquals("2 produto(s)", texto(linha, R.id.pedidoImpLista_lblQuantidadeProdutos));
        // Dates are shown as day/month with a two-digit year.
        assertEquals("15/12/26", texto(linha, R.id.pedidoImpLista_lblData));
        assertEquals(View.VISIBLE, linha.findViewById(R.id.pedidoImpLista_lblValor).getVisibility());
        // Rows 1 and 2 show route labels that are not among the route spinner's entries.
        assertEquals("BALC\u00c3O", texto(linha(lista, 1), R.id.pedidoImpLista_lblRota));
        assertEquals("TRANSPORTADORA RAPIDO SUL", texto(linha(lista, 2), R.id.pedidoImpLista_lblRota));

        Spinner cmbRota = lista.findViewById(R.id.pedidoImpLista_cmbRota);
        // Spinner row 2 is route 20, ZONA NORTE, after TODAS AS ROTAS and CENTRO, and only order
        // 1003 is on it.
        assertEquals("1 pedidos listados", recarrega(lista, () -> cmbRota.setSelection(2)));
        assertEquals(" Pedido: 1003", texto(linha(lista, 0), R.id.pedidoImpLista_lblCodigo));
        Button btnListar = lista.findViewById(R.id.pedidoImpLista_btnListarPedidos);
        // Listing again keeps the route filter, so the count stays at 1.
        assertEquals("1 pedidos listados", recarrega(lista, btnListar::performClick));
        // a double tap: the later refresh fills the list and no progress dialog is left open
        assertEquals("1 pedidos listados", recarrega(lista, () -> { btnListar.performClick(); btnListar.performClick(); }));
        // The second tap starts a new refresh while the first is running; a progress dialog still
        // showing would mean one refresh left its dialog open.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        // The route filter still applies in the Separado position, where route 20 has no orders.
        assertEquals("0 pedidos listados", recarrega(lista, lista.findViewById(R.id.pedidoImpLista_rbPosicaoSeparado)::performClick));

        // Back on all routes, Separado shows 1004 and 1005.
        assertEquals("2 pedidos listados", recarrega(lista, () -> cmbRota.setSelection(0)));
        assertEquals(" Pedido: 1004", texto(linha(lista, 0), R.id.pedidoImpLista_lblCodigo));
    }

    @Test
    public void regrasDaAreaEDaConfiguracao() throws Exception {
        // FERRAGENS blocks moving to delivery: no Separado choice
        PedidoImpLista ferragens = abreLista(2);
        // Area 2 is FERRAGENS, whose flag blocks moving to delivery, so the Separado radio button
        // is hidden.
        assertEquals(View.GONE, ferragens.findViewById(R.id.pedidoImpLista_rbPosicaoSeparado).getVisibility());

        // MOSTRARVALOR NAO hides the value
        Banco bd = new Banco(context);
        Configuracao configuracao = bd.retornaConfiguracao();
        configuracao.setMostraValorPedidos("NAO");
        bd.alteraConfiguracao(configuracao);
        bd.fechaBanco();
        // A new list reads the changed configuration when it is created.
        PedidoImpLista expedicao = Robolectric.buildActivity(PedidoImpLista.class).setup().get();
        esperaLista(expedicao);
        assertEquals(View.GONE, linha(expedicao, 0).findViewById(R.id.pedidoImpLista_lblValor).getVisibility());

        // QUIMICOS blocks forwarding: the tap opens nothing
        BibGeral.prefsSalvar(context, "ALMOXAREA_ID", "3");
        // Area 3 is QUIMICOS, whose flag blocks forwarding.
        PedidoImpLista quimicos = Robolectric.buildActivity(PedidoImpLista.class).setup().get();
        esperaLista(quimicos);
        linha(quimicos, 0).performClick();
        assertEquals("Area bloqueada para encaminhar pedidos.", ultimaMensagem());
        // The refused tap starts no activity.
        assertNull(shadowOf(quimicos).getNextStartedActivity());
    }

    @Test
    public void encaminhaPedidoParaSeparacao() throws Exception {
        PedidoImpLista lista = abreLista(1);
        linha(lista, 0).performClick();
        Intent intent = shadowOf(lista).getNextStartedActivity();
        // The tapped row passes its order number to the dialog in the PEDVENDA_ID extra.
        assertEquals(1001, intent.getIntExtra("PEDVENDA_ID", 0));
        // a volume count that is no number: the dialog fails with 202 and the list says so
        PedidoImpDialog falha = Robolectric.buildActivity(PedidoImpDialog.class, intent).setup().get();
        ((Spinner) falha.findViewById(R.id.pedidoImpDialog_cmbSeparador)).setSelection(1);
        ((EditText) falha.findViewById(R.id.pedidoImpDialog_txtVolumes)).setText("x");
        // The volume text "x" is not a number, so the dialog finishes with result 202 instead of
        // 201.
        falha.findViewById(R.id.pedidoImpDialog_btnConfirmar).performClick();
        assertEquals(202, shadowOf(falha).getResultCode());
        // On 202 the list shows an error message and reloads unchanged, still with three orders.
        assertEquals("3 pedidos listados", recarrega(lista, () -> devolveResultado(lista, falha)));
        assertEquals("\nErro ao alterar pedido - DIALOG", ultimaMensagem());

        PedidoImpDialog dialog = Robolectric.buildActivity(PedidoImpDialog.class, intent).setup().get();

        // no separator chosen: a message, and the screen stays
        Button btnConfirmar = dialog.findViewById(R.id.pedidoImpDialog_btnConfirmar);
        btnConfirmar.performClick();
        // The separator spinner starts on row 0, which counts as no choice.
        assertEquals("SELECIONE O SEPARADOR!!", ultimaMensagem());
        assertFalse(dialog.isFinishing());

        ((Spinner) dialog.findViewById(R.id.pedidoImpDialog_cmbSeparador)).setSelection(2);
        ((CheckBox) dialog.findViewById(R.id.pedidoImpDialog_chkImprimir)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.pedidoImpDialog_txtVolumes)).setText("2");
        btnConfirmar.performClick();
        // A 201 result carries the new position SEPARACAO, the situation L and the chosen
        // separator's code, 2 here for spinner row 2.
        assertEquals(201, shadowOf(dialog).getResultCode());
        Intent escolha = shadowOf(dialog).getResultIntent();
        assertEquals("SEPARACAO", escolha.getStringExtra("PEDIDOIMPDIALOG_POSNOVA"));
        assertEquals("L", escolha.getStringExtra("PEDIDOIMPDIALOG_SITNOVA"));
        assertEquals(2, escolha.getIntExtra("PEDIDOIMPDIALOG_SEPARADOR", 0));

        devolveResultado(lista, dialog);
        // The list answers 201 by starting PedidoImpAlteraSituacao with the change, which sends it
        // to the server and finishes by itself.
        Intent alteracao = shadowOf(lista).getNextStartedActivity();
        PedidoImpAlteraSituacao altera = Robolectric.buildActivity(PedidoImpAlteraSituacao.class, alteracao).setup().get();
        espera(altera::isFinishing);
        // 101 marks a change the server accepted.
        assertEquals(101, shadowOf(altera).getResultCode());

        TextView lblCount = lista.findViewById(R.id.pedidoImpLista_lblCountPedidos);
        // Clearing the label first makes esperaLista wait for the reload that the 101 result
        // starts, not return on the old count.
        lblCount.setText("");
        devolveResultado(lista, altera);
        esperaLista(lista);
        // 1001 has left the default position, so two orders remain, starting with 1002.
        assertEquals("2 pedidos listados", lblCount.getText().toString());
        assertEquals(" Pedido: 1002", texto(linha(lista, 0), R.id.pedidoImpLista_lblCodigo));
        // In Separado, area 1 now has 1001 in row 0 as well as 1004 and 1005.
        assertEquals("3 pedidos listados", recarrega(lista, lista.findViewById(R.id.pedidoImpLista_rbPosicaoSeparado)::performClick));
        assertEquals(" Pedido: 1001", texto(linha(lista, 0), R.id.pedidoImpLista_lblCodigo));

        // the same change again: the server finds the order already moved
        Intent repetida = new Intent(alteracao);
        // A copy of the same intent sends the same change a second time.
        PedidoImpAlteraSituacao outra = Robolectric.buildActivity(PedidoImpAlteraSituacao.class, repetida).setup().get();
        espera(outra::isFinishing);
        // This time the screen finishes with 102 instead of 101.
        assertEquals(102, shadowOf(outra).getResultCode());
    }
}
