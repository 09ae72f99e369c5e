/*
 * Lets the user wipe and recreate the local database after typing a time-based password and
 * confirming a dialog. onCreate opens a Banco and wires the delete button only when that open
 * succeeded; otherwise it shows the database's error. excluirTabelas drops and recreates the
 * tables inside one transaction and reports the outcome. onStop closes the database. processoOk
 * and mensagemErro carry the result of the latest excluirTabelas run.
 */
package cf.web.manut.Geral;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cf.web.bd.Banco;
import cf.web.bib.BibGeral;
import cf.web.bib.Dialogo;
import cf.web.bib.Mensagem;
import cf.web.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExcluirBanco extends Activity {

	private TextView lblTitulo;
	private TextView lblSenha;
	private Button   btnExcluir;
	private EditText txtSenha;
	private Intent   resultIntent;

	private Banco bd;
	boolean processoOk;
	private String mensagemErro;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.excluirbanco);
			lblTitulo = (TextView) findViewById(R.id.excluirBanco_lblTitulo);
			lblSenha = (TextView) findViewById(R.id.excluirBanco_lblSenha);
			btnExcluir = (Button) findViewById(R.id.excluirBanco_btnExcluir);
			txtSenha = (EditText) findViewById(R.id.excluirBanco_txtSenha);

			float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
			if (nTamanhoFonte > 0) {
				lblTitulo.setTextSize(nTamanhoFonte);
				lblSenha.setTextSize(nTamanhoFonte);
				btnExcluir.setTextSize(nTamanhoFonte);
				txtSenha.setTextSize(nTamanhoFonte);
			}
						
			resultIntent = new Intent();
			bd = new Banco(getApplicationContext());

			if (bd.isProcessoOk()) {
				btnExcluir.setOnClickListener(
				new Button.OnClickListener() {  
					public void onClick(View v) {
						// senha do dia: "CF" seguido da hora e minuto atuais
						SimpleDateFormat format = new SimpleDateFormat("HHmm");
						// At 14:05, for example, the expected text is CF1405. Both sides are
						// upper-cased, so cf1405 is also accepted. The value is taken at click
						// time, so it changes every minute.
						String senha = "CF" + format.format(new Date());
						if (txtSenha.getText().toString().toUpperCase().equals(senha.toUpperCase())) {
							Dialogo dialogo = new Dialogo(v.getContext(), "Deseja realmente excluir o banco de dados ?", "Confirma ?");
							dialogo.builder.setNegativeButton("NAO",
							new DialogInterface.OnClickListener() {								
								public void onClick(DialogInterface dialog, int arg) {
									// Declining only clears the typed password; the database is
									// left untouched.
									txtSenha.setText("");
								}
							});
							dialogo.builder.setPositiveButton("SIM",
							new DialogInterface.OnClickListener() {								
								public void onClick(DialogInterface dialog, int arg) {
									excluirTabelas();
								}
							});
							dialogo.show();
						}
						else {
							// A wrong password clears the field, so the user has to type it again.
							Mensagem.erro(v.getContext(), "Senha inválida.");
							txtSenha.setText("");
						}
					}
				});
			}
			else Mensagem.erro(this, bd.getMensagemErro());

			txtSenha.requestFocus();
			
		}
		catch (Exception e) {
			Mensagem.erro(this, "Erro ao carregar tela de exclusão do banco de dados.\n " + e.getMessage());
			finish();
		}
	}

	@Override
	public void onStop() {
		// Closing errors are ignored so that super.onStop always runs. This also covers a bd that
		// was never created because onCreate failed early.
		try {bd.fechaBanco();}
		catch (Exception e) {}
		super.onStop();
	}

	private void addErro(String mensagem) {
    // Messages accumulate, one per line, until excluirTabelas shows them and resets the text.
    mensagemErro += "\n" + mensagem;
    processoOk = false;
	} // addErro
  
	private boolean excluirTabelas() {
		// The flag and the message are reset on every run, so errors from an earlier attempt are
		// not shown again.
		processoOk = true;
		mensagemErro = "";

		try {

			bd.transacaoStart();
			// Each step runs only if the previous one left the database in a good state, so the
			// first failure skips the rest, including the commit.
			if (bd.isProcessoOk()) bd.destroiTabelasBanco();
			if (bd.isProcessoOk()) bd.criarTabelasBanco();
			if (bd.isProcessoOk()) bd.transacaoCommit();
			// The else branch covers a failure in any of the steps above and copies the database's
			// own message into mensagemErro.
			if (bd.isProcessoOk()) Mensagem.aviso(this, "Exclusão do banco finalizada com sucesso !!");
		  else addErro("Erro ao excluir banco de dados.\n" + bd.getMensagemErro());
			// transacaoEnd runs after both success and a reported failure. It is skipped when an
			// exception is thrown before it.
			bd.transacaoEnd();
		}
		catch (Exception e) {
			processoOk = false;
			addErro("Erro ao excluir banco de dados.\n" + e.getMessage());
		}
		
		if (!processoOk) {
			// Errors are shown once and the text is then cleared, so a later failure starts with
			// an empty message.
			Mensagem.erro(this, mensagemErro);
			mensagemErro = "";
		}
		
		return processoOk;
	}

}
