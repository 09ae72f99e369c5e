/*
 * Tests the table update job that Principal's menu starts. Each test relies on WmsTeste to run the
 * local WMS server and point the app at it, then drives Principal into AtualizaMemo and waits for
 * that screen to finish itself. The checks read back the local database through Banco, the log the
 * job writes on its screen and the dialogs shown. They cover a first import, a repeated import, a
 * stopped server and the once-a-day automatic start.
 */
package cf.web.atualiza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

import cf.web.WmsTeste;
import cf.web.bd.Banco;
import cf.web.bib.BibGeral;
import cf.web.client.Principal;
import cf.web.client.R;

@RunWith(RobolectricTestRunner.class)
public class AtualizaMemoTest extends WmsTeste {

    /**
     * Reads the text the update job writes into its log field. The tests pass it as the assertion
     * message, so a failure shows the whole log.
     */
    private static String log(AtualizaMemo memo) {
        return ((EditText) memo.findViewById(R.id.atualizaMemo_memoLog)).getText().toString();
    }

    @Test
    public void atualizarTabelasPeloMenu() throws Exception {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        // Before any update the local area table is empty, so the area spinner starts with no
        // entries.
        assertEquals(0, ((Spinner) principal.findViewById(R.id.menu_cmbAreas)).getCount());

        AtualizaMemo memo = atualizaTabelas(principal);
        assertTrue(log(memo), log(memo).contains("Area FERRAGENS") && log(memo).contains("Usuario CARLA")
                && log(memo).contains("Separador MARIA") && log(memo).contains("CONEXAO FIM"));

        Banco bd = new Banco(context);
        assertEquals(Arrays.asList("(1) EXPEDICAO", "(2) FERRAGENS", "(3) QUIMICOS"), bd.listarAreasCombo());
        assertEquals(Arrays.asList("(999999) TODAS AS ROTAS", "(10) CENTRO", "(20) ZONA NORTE", "(30) LITORAL"), bd.listarRotasCombo());
        assertEquals(3, bd.listarSeparadoresCombo().size());
        assertEquals(2, bd.listarVolumesTiposArea(1).size());
        assertEquals("789", bd.retornaUsuario(3).getSenha());
        assertEquals("", bd.retornaUsuario(4).getSenha());
        // Area 2 blocks moving to delivery, area 3 blocks forwarding and area 1 blocks neither;
        // PedidoImpListaTest relies on these flags.
        assertTrue(bd.isBloqueiaMoverParaEntrega(2) && bd.isBloquearEncaminharPedidos(3) && !bd.isBloquearEncaminharPedidos(1));
        assertEquals("109", bd.retornaConfiguracao().getVersao());
        assertEquals(20, BibGeral.prefsLer(context, "QTDMAXVOLUMES", 0));

        // a second update replaces the rows instead of adding to them
        atualizaTabelas(principal);
        // Four users after two imports shows that the rows were replaced, since adding them would
        // give eight.
        assertEquals(4, bd.listarUsuariosCombo().size());
        assertTrue(bd.isProcessoOk());
        bd.fechaBanco();

        // Principal refills its spinners only once it receives the update screen's result, so the
        // counts are checked after the result is handed back.
        devolveResultado(principal, memo);
        assertEquals(3, ((Spinner) principal.findViewById(R.id.menu_cmbAreas)).getCount());
        assertEquals(4, ((Spinner) principal.findViewById(R.id.menu_cmbUsuario)).getCount());
    }

    @Test
    public void semServidorMantemTabelas() throws Exception {
        Principal principal = principalAtualizado();
        // With the server stopped, the separator request of the second update fails, and the
        // tables filled by the first update must survive.
        wms.parar();

        AtualizaMemo memo = atualizaTabelas(principal);
        assertTrue(log(memo), log(memo).contains("Erro retornaListaSeparadores."));
        assertTrue(ultimaMensagem(), ultimaMensagem().startsWith("IMPORTACAO MALSUCEDIDA"));

        Banco bd = new Banco(context);
        assertEquals(3, bd.listarAreasCombo().size());
        assertEquals(3, bd.listarSeparadoresCombo().size());
        bd.fechaBanco();
    }

    @Test
    public void atualizacaoAutomaticaNoPrimeiroInicioDoDia() throws Exception {
        // Saving yesterday's date (now minus 86400000 ms, one day) as the last update makes
        // Principal start AtualizaMemo by itself at startup; WmsTeste saves today's date so other
        // tests don't get this.
        BibGeral.prefsSalvar(context, "DATAATUALIZACAO", BibGeral.dataParaString(new Date(System.currentTimeMillis() - 86400000L)));
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        assertEquals(AtualizaMemo.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());

        // the same day: no new update
        Principal outra = Robolectric.buildActivity(Principal.class).setup().get();
        // After the automatic start the same day counts as updated, so a second Principal starts
        // nothing.
        assertEquals(null, shadowOf(outra).getNextStartedActivity());
    }
}
