/*
 * Tests the order check screen reached from the order list. abreConferencia opens area 1's list,
 * switches it to the Separado position, taps the first order and builds PedidoConferencia from the
 * started intent. It then waits until the product list has an adapter, because the products load
 * on a background task. The lista field keeps that list so a test can reload it afterwards. One
 * test reads the header and product rows; the other records volumes through PedidoVolumes and
 * follows the results back up to the list.
 */
package cf.web.manut.Pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cf.web.WmsTeste;
import cf.web.client.R;

@RunWith(RobolectricTestRunner.class)
public class PedidoConferenciaTest extends WmsTeste {

    /**
     * Set by abreConferencia; registraVolumesEEntrega hands the check screen's result back to it.
     */
    private PedidoImpLista lista;

    /** Separado list of area 1, tap on its first order (1004): the conference screen, loaded. */
    private PedidoConferencia abreConferencia() throws Exception {
        lista = abreLista(1);
        // In area 1 the Separado position holds orders 1004 and 1005, in that order.
        assertEquals("2 pedidos listados", recarrega(lista, lista.findViewById(R.id.pedidoImpLista_rbPosicaoSeparado)::performClick));
        linha(lista, 0).performClick();
        PedidoConferencia conferencia = Robolectric.buildActivity(PedidoConferencia.class,
                shadowOf(lista).getNextStartedActivity()).setup().get();
        ListView produtos = produtos(conferencia);
        // The adapter is set only when the background load ends, so its presence shows that the
        // rows exist.
        espera(() -> produtos.getAdapter() != null);
        return conferencia;
    }

    /** PedidoConferencia sets its list's id to 0 once created. */
    private static ListView produtos(PedidoConferencia conferencia) {
        return conferencia.findViewById(0);
    }

    @Test
    public void conferePedidoSeparado() throws Exception {
        PedidoConferencia conferencia = abreConferencia();
        View tela = conferencia.getWindow().getDecorView();
        assertEquals("Pedido: 1004", texto(tela, R.id.pedidoConferencia_lblPedvenda_id));
        assertEquals("Cliente: LOJA GAMA (504)", texto(tela, R.id.pedidoConferencia_lblCliente));
        assertEquals("Vendedor: SANDRA", texto(tela, R.id.pedidoConferencia_lblVendedor));
        assertEquals("Rota: LITORAL", texto(tela, R.id.pedidoConferencia_lblRota));
        assertEquals("Cidade: SANTOS", texto(tela, R.id.pedidoConferencia_lblCidade));
        assertEquals("OBS: CONFERIR NOTA", texto(tela, R.id.pedidoConferencia_lblObservacao));

        ListView produtos = produtos(conferencia);
        assertEquals(2, produtos.getAdapter().getCount());
        // getView with no view to reuse inflates a fresh row the way the list would draw it.
        View linha = produtos.getAdapter().getView(0, null, produtos);
        assertEquals("TIJOLO BAIANO", texto(linha, R.id.pedidoConferencia_lblProdNome));
        assertEquals("Cod.: CF-400", texto(linha, R.id.pedidoConferencia_lblCodFab));
        assertEquals("MIL", texto(linha, R.id.pedidoConferencia_lblUnidade));
        assertEquals("Local: PATIO", texto(linha, R.id.pedidoConferencia_lblLocal));

        // 1005 has neither city nor observation: its row ends in empty fields
        linha(lista, 1).performClick();
        PedidoConferencia semCidade = Robolectric.buildActivity(PedidoConferencia.class,
                shadowOf(lista).getNextStartedActivity()).setup().get();
        espera(() -> produtos(semCidade).getAdapter() != null);
        tela = semCidade.getWindow().getDecorView();
        // The label keeps its prefix when the order has no value, so an empty field reads "Cidade:
        // " with a trailing space.
        assertEquals("Cidade: ", texto(tela, R.id.pedidoConferencia_lblCidade));
        assertEquals("OBS: ", texto(tela, R.id.pedidoConferencia_lblObservacao));
        assertEquals(1, produtos(semCidade).getAdapter().getCount());
    }

    /**
     * Fills the quantity field of each volume type row in order and leaves any rows beyond valores
     * untouched, then presses Confirmar.
     */
    private static void quantidades(Activity volumes, String... valores) {
        LinearLayout tipos = volumes.findViewById(R.id.pedidoVolumes_layoutTipos);
        for (int i = 0; i < valores.length; i++)
            ((EditText) tipos.getChildAt(i).findViewById(R.id.pedidoVolumes_txtQuantidade)).setText(valores[i]);
        volumes.findViewById(R.id.pedidoVolumes_btnConfirmar).performClick();
    }

    @Test
    public void registraVolumesEEntrega() throws Exception {
        PedidoConferencia conferencia = abreConferencia();
        conferencia.findViewById(R.id.pedidoConferencia_btnVolumes).performClick();
        PedidoVolumes volumes = Robolectric.buildActivity(PedidoVolumes.class,
                shadowOf(conferencia).getNextStartedActivity()).setup().get();
        LinearLayout tipos = volumes.findViewById(R.id.pedidoVolumes_layoutTipos);
        assertEquals(2, tipos.getChildCount());
        assertEquals("FARDO", texto(tipos.getChildAt(1), R.id.pedidoVolumes_lblDescricao));

        // nothing, or more than the server's maximum of 20: a message and nothing sent
        quantidades(volumes, "", "0");
        // Empty and "0" both count as no quantity.
        assertEquals("Informe a quantidade de volumes.", ultimaMensagem());
        // 15 + 6 = 21 is over the maximum of 20, so nothing reaches the server and the screen
        // stays open.
        quantidades(volumes, "15", "6");
        assertEquals("Quantidade de volumes acima do maximo por pedido (20).", ultimaMensagem());
        assertTrue(wms.volumesDoPedido(1004).isEmpty());
        assertFalse(volumes.isFinishing());

        // 3 + 2 = 5 is within the limit, and the server receives one record per volume type with
        // its quantity, in row order.
        quantidades(volumes, "3", "2");
        espera(volumes::isFinishing);
        assertEquals(Arrays.asList("1004;1;1;3;1;", "1004;1;2;2;1;"), wms.volumesDoPedido(1004));

        // The volumes result makes the check screen finish itself, and the check screen's own
        // result then reloads the list.
        devolveResultado(conferencia, volumes);
        assertTrue(conferencia.isFinishing());
        // With 1004 moved on, only 1005 is left in Separado.
        assertEquals("1 pedidos listados", recarrega(lista, () -> devolveResultado(lista, conferencia)));
        assertEquals(" Pedido: 1005", texto(linha(lista, 0), R.id.pedidoImpLista_lblCodigo));
    }
}
