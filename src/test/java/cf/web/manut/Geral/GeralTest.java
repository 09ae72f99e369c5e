/*
 * Tests the screens opened from Principal's menu. abreMenu clicks a menu item, checks which
 * activity Principal started and builds it from that intent. Each test then edits fields, presses
 * the screen's button and checks the saved preferences, text sizes or local database. The database
 * test also checks that Principal reloads its spinners from the result and that a new update fills
 * the tables again.
 */
package cf.web.manut.Geral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import cf.web.WmsTeste;
import cf.web.bd.Banco;
import cf.web.bib.BibGeral;
import cf.web.client.Principal;
import cf.web.client.R;

/** The screens of Principal's menu: settings, font size and database deletion. */
@RunWith(RobolectricTestRunner.class)
public class GeralTest extends WmsTeste {

    /**
     * Fails at once if the menu item starts some other screen, so a wrong item id is reported here
     * and not as a later lookup error.
     */
    private static <T extends Activity> T abreMenu(Principal principal, int item, Class<T> tela) {
        shadowOf(principal).clickMenuItem(item);
        Intent intent = shadowOf(principal).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    @Test
    public void configuracaoSalvaServidorETerminais() throws Exception {
        // Keeps the address WmsTeste saved for the running server, so the screen can be given it
        // back after it has shown an address on port 1 where nothing listens.
        String servidor = BibGeral.prefsLer(context, "IPCONEXAO", "");
        BibGeral.prefsSalvar(context, "IPCONEXAO", "127.0.0.1:1");
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        ConfiguracaoManut tela = abreMenu(principal, R.id.principal_menu_Configuracao, ConfiguracaoManut.class);
        EditText txtIpConexao = tela.findViewById(R.id.configuracao_txtIpConexao);
        assertEquals("127.0.0.1:1", txtIpConexao.getText().toString());

        txtIpConexao.setText(servidor);
        ((EditText) tela.findViewById(R.id.configuracao_txtTerminalPedido)).setText(" 3 ");
        ((EditText) tela.findViewById(R.id.configuracao_txtTerminalEtiqueta)).setText("4");
        // The padded terminal " 3 " is read back as the number 3.
        tela.findViewById(R.id.configuracao_btnSalvar).performClick();
        assertTrue(tela.isFinishing());
        assertEquals(3, BibGeral.prefsLer(context, "TERMINALIMPPED", 0));
        assertEquals(4, BibGeral.prefsLer(context, "TERMINALIMPETIQ", 0));

        // the update now reaches the server saved on the screen
        atualizaTabelas(principal);
        // Three areas after this update show that it used the address typed on the screen, because
        // the one saved before pointed at port 1.
        Banco bd = new Banco(context);
        assertEquals(3, bd.listarAreasCombo().size());
        bd.fechaBanco();
    }

    @Test
    public void tamanhoDaFonteValeNasTelas() throws Exception {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        MudarFonte fonte = abreMenu(principal, R.id.principal_menu_TamanhoFonte, MudarFonte.class);
        EditText txtTamanhoFonte = fonte.findViewById(R.id.mudarFonte_txtTamanhoFonte);
        assertEquals("", txtTamanhoFonte.getText().toString());
        txtTamanhoFonte.setText("31");
        fonte.findViewById(R.id.mudarFonte_btnGravar).performClick();
        assertTrue(fonte.isFinishing());

        ConfiguracaoManut tela = abreMenu(principal, R.id.principal_menu_Configuracao, ConfiguracaoManut.class);
        TextView lblIpConexao = tela.findViewById(R.id.configuracao_lblIpConexao);
        // getTextSize returns pixels, so a size of 31 sp is compared as 31 times the scaled
        // density.
        float escala = tela.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(31 * escala, lblIpConexao.getTextSize(), 0.01);

        // an empty size clears the setting: the layouts' sizes come back
        fonte = abreMenu(principal, R.id.principal_menu_TamanhoFonte, MudarFonte.class);
        txtTamanhoFonte = fonte.findViewById(R.id.mudarFonte_txtTamanhoFonte);
        assertEquals("31", txtTamanhoFonte.getText().toString());
        txtTamanhoFonte.setText("");
        fonte.findViewById(R.id.mudarFonte_btnGravar).performClick();
        // An empty size saves no setting, and BibGeral.tamanhoFontePx then returns 0.
        assertEquals(0, BibGeral.tamanhoFontePx(context), 0);
        tela = abreMenu(principal, R.id.principal_menu_Configuracao, ConfiguracaoManut.class);
        // With the setting cleared the label goes back to its layout size, which is smaller than
        // 31 sp here.
        assertTrue(((TextView) tela.findViewById(R.id.configuracao_lblIpConexao)).getTextSize() < 31 * escala);
    }

    private static void excluir(ExcluirBanco tela, String senha) {
        ((EditText) tela.findViewById(R.id.excluirBanco_txtSenha)).setText(senha);
        tela.findViewById(R.id.excluirBanco_btnExcluir).performClick();
    }

    /**
     * The deletion password is "cf" followed by the current hour and minute, e.g. "cf1407" at
     * 14:07.
     */
    private static String senhaDoMinuto() {
        return "cf" + new SimpleDateFormat("HHmm").format(new Date());
    }

    @Test
    public void excluirBancoPedeSenhaEConfirmacao() throws Exception {
        Principal principal = principalAtualizado();
        ExcluirBanco tela = abreMenu(principal, R.id.principal_menu_excluirBanco, ExcluirBanco.class);

        // A wrong password is refused with a message before any confirmation dialog appears.
        excluir(tela, "CF0000X");
        assertEquals("Senha inv\u00e1lida.", ultimaMensagem());

        excluir(tela, senhaDoMinuto());
        AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja realmente excluir o banco de dados ?", shadowOf(confirma).getMessage().toString());
        // The negative button cancels, so the tables still hold the three areas.
        confirma.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Clicking a dialog button posts its work to the main looper, so the looper is idled
        // before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        Banco bd = new Banco(context);
        assertEquals(3, bd.listarAreasCombo().size());

        excluir(tela, senhaDoMinuto());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Exclus\u00e3o do banco finalizada com sucesso !!", ultimaMensagem());
        assertEquals(0, bd.listarAreasCombo().size());
        // After deletion the route list holds only the "TODAS AS ROTAS" entry, which is therefore
        // not stored in the route table.
        assertEquals("(999999) TODAS AS ROTAS", String.join(",", bd.listarRotasCombo()));
        assertTrue(bd.isProcessoOk());

        // Handing the deletion screen's result back makes Principal reload its spinners, which are
        // now empty.
        devolveResultado(principal, tela);
        assertEquals(0, ((Spinner) principal.findViewById(R.id.menu_cmbAreas)).getCount());
        atualizaTabelas(principal);
        assertEquals(3, bd.listarAreasCombo().size());
        bd.fechaBanco();
        // The deletion screen stays open after a successful delete.
        assertFalse(tela.isFinishing());
    }
}
