/*
 * Shows a settings screen with three text fields, prefilled from stored preferences, and saves
 * them back when the button is pressed. onCreate binds the views, applies the stored font size,
 * wires the save button and then fills the fields. Saving writes the IPCONEXAO, TERMINALIMPPED and
 * TERMINALIMPETIQ keys and closes the screen. processoOk and mensagemErro hold a status flag and
 * accumulated message text, read through the two getters.
 */
package cf.web.manut.Geral;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cf.web.bib.BibGeral;
import cf.web.bib.Mensagem;
import cf.web.client.R;

public class ConfiguracaoManut extends Activity {

	private TextView lblIpConexao;
	private TextView lblTerminalPedido;
	private TextView lblTerminalEtiqueta;
	private Button   btnSalvar;
	private EditText txtIpConexao;
	private EditText txtTerminalPedido;
	private EditText txtTerminalEtiqueta;
	private LinearLayout fundoMenu;
	
	private String mensagemErro;
	private boolean processoOk;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.configuracao);
			lblIpConexao = (TextView) findViewById(R.id.configuracao_lblIpConexao);
			lblTerminalPedido = (TextView) findViewById(R.id.configuracao_lblTerminalPedido);
			lblTerminalEtiqueta = (TextView) findViewById(R.id.configuracao_lblTerminalEtiqueta);
			btnSalvar = (Button) findViewById(R.id.configuracao_btnSalvar);
			txtIpConexao = (EditText) findViewById(R.id.configuracao_txtIpConexao);
			txtTerminalPedido = (EditText) findViewById(R.id.configuracao_txtTerminalPedido);
			txtTerminalEtiqueta = (EditText) findViewById(R.id.configuracao_txtTerminalEtiqueta);
			fundoMenu = (LinearLayout) findViewById(R.id.configuracao_layoutPrinc);
			fundoMenu.setBackgroundColor(Color.WHITE);

			// A size of zero or less leaves every widget at the layout's size; a positive value is
			// applied to all seven text widgets alike.
			float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
			if (nTamanhoFonte > 0) {
				lblIpConexao.setTextSize(nTamanhoFonte);
				lblTerminalPedido.setTextSize(nTamanhoFonte);
				lblTerminalEtiqueta.setTextSize(nTamanhoFonte);
				btnSalvar.setTextSize(nTamanhoFonte);
				txtIpConexao.setTextSize(nTamanhoFonte);
				txtTerminalPedido.setTextSize(nTamanhoFonte);
				txtTerminalEtiqueta.setTextSize(nTamanhoFonte);
			}
						
			btnSalvar.setOnClickListener(
			new Button.OnClickListener() {  
				public void onClick(View v) {
					// The address is stored as typed, while the two terminal numbers are trimmed
					// first, so a value like " 3 " is saved as "3".
					BibGeral.prefsSalvar(v.getContext(), "IPCONEXAO", txtIpConexao.getText().toString());
					BibGeral.prefsSalvar(v.getContext(), "TERMINALIMPPED", txtTerminalPedido.getText().toString().trim());
					BibGeral.prefsSalvar(v.getContext(), "TERMINALIMPETIQ", txtTerminalEtiqueta.getText().toString().trim());
					// The fields are filled from preferences in onCreate, so the saved values
					// appear the next time this screen is created.
					finish();
				}
			});

	    // When a key has never been saved, the field shows the default given here: the local
	    // address with port 15420, or terminal 0.
	    txtIpConexao.setText(BibGeral.prefsLer(this, "IPCONEXAO", "127.0.0.1:15420"));
	    txtTerminalPedido.setText(BibGeral.prefsLer(this, "TERMINALIMPPED", "0"));
	    txtTerminalEtiqueta.setText(BibGeral.prefsLer(this, "TERMINALIMPETIQ", "0"));
		}
		catch (Exception e) {
			// A failure while building the screen is reported in a message, but the activity stays
			// open.
			Mensagem.erro(this, "Erro ao criar tela de configuracao.\n " + e.getMessage());
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Runs when the stopped activity returns to the foreground; it needs fundoMenu, which is
		// set only once onCreate has bound the layout.
		fundoMenu.setBackgroundColor(Color.WHITE);
	}

  public boolean isProcessoOk() {
    return processoOk;
  }

  public String getMensagemErro() {
    return mensagemErro;
  }

  private boolean addErro(String mensagem) {
    // Each call appends the message on a new line and clears processoOk, so the return value is
    // always false.
    mensagemErro += "\n" + mensagem;
    processoOk = false;
    return isProcessoOk();
  } // addErro
  
}
