/*
 * onCreate reads the order id and its previous situation and position from the extras, shows them,
 * and fills the separator spinner from the local database, with a blank first entry. confirmar
 * turns the chosen item back into a code, rejects code 0, and packs the result: the previous
 * situation is kept and the new position is SEPARACAO. An exception in either method ends the
 * activity without result data.
 */
package cf.web.manut.Pedido;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cf.web.bd.Banco;
import cf.web.bib.BibGeral;
import cf.web.bib.Mensagem;
import cf.web.bib.SpinnerAdapterBasico;
import cf.web.client.R;

import java.util.ArrayList;

/**
 * Encaminha um pedido pendente para separacao: escolhe o separador, se imprime o pedido e quantas
 * etiquetas de volume. Confirmar devolve 201 com os dados PEDIDOIMPDIALOG_* que PedidoImpLista le;
 * uma falha devolve 202.
 */
public class PedidoImpDialog extends Activity {

	private TextView lblPedido;
	private TextView lblSeparador;
	private TextView lblVolumes;
	private Spinner cmbSeparador;
	private CheckBox chkImprimir;
	private EditText txtVolumes;
	private Button btnConfirmar;

	private int pedidoSelecionado;
	/**
	 * Passed back unchanged, both as SITANT and as SITNOVA.
	 */
	private String situacaoAnt;
	private String posicaoAnt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.pedidoimpdialog);
			lblPedido = (TextView) findViewById(R.id.pedidoImpDialog_lblPedido);
			lblSeparador = (TextView) findViewById(R.id.pedidoImpDialog_lblSeparador);
			lblVolumes = (TextView) findViewById(R.id.pedidoImpDialog_lblVolumes);
			cmbSeparador = (Spinner) findViewById(R.id.pedidoImpDialog_cmbSeparador);
			chkImprimir = (CheckBox) findViewById(R.id.pedidoImpDialog_chkImprimir);
			txtVolumes = (EditText) findViewById(R.id.pedidoImpDialog_txtVolumes);
			btnConfirmar = (Button) findViewById(R.id.pedidoImpDialog_btnConfirmar);

			float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
			if (nTamanhoFonte > 0) {
				lblPedido.setTextSize(nTamanhoFonte);
				lblSeparador.setTextSize(nTamanhoFonte);
				lblVolumes.setTextSize(nTamanhoFonte);
				chkImprimir.setTextSize(nTamanhoFonte);
				txtVolumes.setTextSize(nTamanhoFonte);
				btnConfirmar.setTextSize(nTamanhoFonte);
			}

			Bundle parametros = getIntent().getExtras();
			// Without extras, getExtras returns null, and the resulting exception closes the
			// dialog through the catch below.
			pedidoSelecionado = parametros.getInt("PEDVENDA_ID");
			situacaoAnt = parametros.getString("SITUACAOANT");
			posicaoAnt = parametros.getString("POSICAOANT");
			lblPedido.setText("Pedido " + pedidoSelecionado + " - situacao " + situacaoAnt + " / " + posicaoAnt);

			// o primeiro item vazio obriga a escolher um separador
			Banco bd = new Banco(getApplicationContext());
			ArrayList<String> separadores = bd.listarSeparadoresCombo();
			// Closed right after the single query. The error flag can still be read after closing,
			// so the check below comes afterwards.
			bd.fechaBanco();
			// retornaCodigoStringCombo gives 0 for this blank item, and confirmar rejects that
			// code.
			separadores.add(0, "");
			cmbSeparador.setAdapter(new SpinnerAdapterBasico(this, separadores));
			if (!bd.isProcessoOk())
				Mensagem.erro(this, bd.getMensagemErro());

			btnConfirmar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					confirmar();
				}
			});
		}
		catch (Exception e) {
			setResult(202);
			finish();
		}
	}

	private void confirmar() {
		try {
			// An item such as "(5) MARIA" yields 5; the blank first entry, or any text without a
			// leading "(n)", yields 0.
			int separador = BibGeral.retornaCodigoStringCombo((String) cmbSeparador.getSelectedItem());
			if (separador == 0) {
				Mensagem.erro(this, "SELECIONE O SEPARADOR!!");
				// Returning before finish keeps the dialog open so the user can pick again.
				return;
			}
			String volumes = txtVolumes.getText().toString().trim();
			Intent resultado = new Intent();
			resultado.putExtra("PEDIDOIMPDIALOG_PEDIDO", pedidoSelecionado);
			resultado.putExtra("PEDIDOIMPDIALOG_SITANT", situacaoAnt);
			resultado.putExtra("PEDIDOIMPDIALOG_POSANT", posicaoAnt);
			resultado.putExtra("PEDIDOIMPDIALOG_IMPRIMIR", chkImprimir.isChecked() ? "SIM" : "NAO");
			// Only the position changes here; the new situation is the previous one.
			resultado.putExtra("PEDIDOIMPDIALOG_SITNOVA", situacaoAnt);
			resultado.putExtra("PEDIDOIMPDIALOG_POSNOVA", "SEPARACAO");
			// A blank field sends 0 volumes. Text that is not an integer throws, and the catch
			// then returns code 202.
			resultado.putExtra("PEDIDOIMPDIALOG_VOLUMES", volumes.length() == 0 ? 0 : Integer.parseInt(volumes));
			resultado.putExtra("PEDIDOIMPDIALOG_SEPARADOR", separador);
			setResult(201, resultado);
		}
		catch (Exception e) {
			setResult(202);
		}
		// Reached on both the 201 and the 202 paths, so any confirmation that passes the separator
		// check closes the dialog.
		finish();
	}
}
