/*
 * Tests Principal's login. conecta picks a user in the spinner, types a password, clicks Conectar
 * and returns the activity Principal started, or null when the login was refused. The tests fill
 * the tables with principalAtualizado first and read each refusal from the latest message dialog.
 * They cover a good login, each refusal reason and a version mismatch stored in the local
 * configuration.
 */
package cf.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cf.web.WmsTeste;
import cf.web.bd.Banco;
import cf.web.bean.Configuracao;
import cf.web.bib.BibGeral;
import cf.web.manut.Pedido.PedidoImpLista;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest extends WmsTeste {

    /**
     * Selects the spinner row whose code, parsed by BibGeral from the row's "(n) NAME" text,
     * equals usuario. If no row matches, the spinner keeps its current selection.
     */
    private static Intent conecta(Principal principal, int usuario, String senha) {
        Spinner cmbUsuario = principal.findViewById(R.id.menu_cmbUsuario);
        for (int i = 0; i < cmbUsuario.getCount(); i++)
            if (BibGeral.retornaCodigoStringCombo((String) cmbUsuario.getItemAtPosition(i)) == usuario)
                cmbUsuario.setSelection(i);
        ((EditText) principal.findViewById(R.id.menu_txtSenha)).setText(senha);
        ((Button) principal.findViewById(R.id.menu_btnConectar)).performClick();
        return shadowOf(principal).getNextStartedActivity();
    }

    @Test
    public void loginAbreListaDePedidos() throws Exception {
        Principal principal = principalAtualizado();
        Spinner cmbArea = principal.findViewById(R.id.menu_cmbAreas);
        assertEquals(3, cmbArea.getCount());
        // The first area, EXPEDICAO, is selected by default, so a login that leaves the area alone
        // uses area 1.
        assertEquals("(1) EXPEDICAO", cmbArea.getSelectedItem());
        assertEquals(4, ((Spinner) principal.findViewById(R.id.menu_cmbUsuario)).getCount());

        Intent intent = conecta(principal, 2, "456");
        assertEquals(PedidoImpLista.class.getName(), intent.getComponent().getClassName());
        // A successful login saves the chosen area and user, which PedidoImpLista reads later.
        assertEquals(1, BibGeral.retornaAlmoxAreaId(principal));
        assertEquals(2, BibGeral.retornaAlmoxusuarioId(principal));
    }

    @Test
    public void loginRecusado() throws Exception {
        // an empty database: no area to choose
        Principal vazio = Robolectric.buildActivity(Principal.class).setup().get();
        // This Principal was built before any update and has no areas, so the area check fails
        // first.
        assertNull(conecta(vazio, 1, "123"));
        assertEquals("\nSELECIONE A AREA!!\n", ultimaMensagem());

        Principal principal = principalAtualizado();
        assertNull(conecta(principal, 1, "999"));
        assertEquals("\nSenha invalida.\n", ultimaMensagem());

        // the chosen user is no longer in the local table
        Banco bd = new Banco(context);
        // Deleting the local users after the spinner was filled leaves user 1 on screen but gone
        // from the table.
        bd.excluiAlmoxUsuarios();
        assertNull(conecta(principal, 1, "123"));
        assertEquals("\nUsuario nao encontrado.\n", ultimaMensagem());
        bd.fechaBanco();

        // A new Principal built after the deletion has areas but an empty user spinner, so the
        // user message appears instead.
        Principal semUsuario = Robolectric.buildActivity(Principal.class).setup().get();
        assertNull(conecta(semUsuario, 1, "123"));
        assertEquals("\nSELECIONE O USUARIO!!.\n", ultimaMensagem());
    }

    @Test
    public void versaoDiferenteBloqueiaLogin() throws Exception {
        principalAtualizado();
        Banco bd = new Banco(context);
        Configuracao configuracao = bd.retornaConfiguracao();
        assertEquals("109", configuracao.getVersao());
        // Raising the stored version from 109 to 110 makes Principal ask for version 1.10. The
        // screen must stay open rather than finish.
        configuracao.setVersao("110");
        bd.alteraConfiguracao(configuracao);
        assertTrue(bd.isProcessoOk());
        bd.fechaBanco();

        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        assertNull(conecta(principal, 1, "123"));
        assertTrue(ultimaMensagem().startsWith("\nAtualize o sistema para a versao 1.10"));
        assertFalse(principal.isFinishing());
    }
}
