/*
 * onCreate reads the order and area from the extras, loads the area's volume types, and inflates
 * one description and quantity row per type. confirmar sums the quantities, checks the total
 * against the QTDMAXVOLUMES preference, and builds the parameter line. It then hands that line and
 * the volume list to an AtualizaThread. The thread reports back by changing lblTitulo's text, and
 * the watcher turns that change into a call to retornoAlteraSituacao.
 */
package cf.web.manut.Pedido;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cf.web.atualiza.AtualizaThread;
import cf.web.bd.Banco;
import cf.web.bean.AlmoxVolume;
import cf.web.bean.AlmoxVolumesTipo;
import cf.web.bib.BibGeral;
import cf.web.bib.Mensagem;
import cf.web.client.R;

import java.util.ArrayList;

/**
 * Registra os volumes do pedido conferido: uma quantidade por tipo de volume da area. Confirmar
 * envia a mudanca do pedido para ENTREGA com os volumes e fecha a tela quando o envio da certo.
 */
public class PedidoVolumes extends Activity {

	private TextView lblTitulo;
	private LinearLayout layoutTipos;
	private Button btnConfirmar;

	private int pedidoSelecionado;
	private int almoxAreaId;
	private int almoxUsuarioId;
	private int almoxSeparaCabId;
	private String situacaoAnt;
	private String posicaoAnt;

	/**
	 * Parallel with txtQuantidades: the field at index i holds the quantity for
	 * volumesTipos.get(i), so both lists are filled in the same loop.
	 */
	private ArrayList<AlmoxVolumesTipo> volumesTipos;
	private ArrayList<EditText> txtQuantidades;
	/**
	 * Set only while a send is in progress, and cleared by retornoAlteraSituacao.
	 */
	private AtualizaThread atualizaThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.pedidovolumes);
			lblTitulo = (TextView) findViewById(R.id.pedidoVolumes_lblTitulo);
			layoutTipos = (LinearLayout) findViewById(R.id.pedidoVolumes_layoutTipos);
			btnConfirmar = (Button) findViewById(R.id.pedidoVolumes_btnConfirmar);
			float nTamanhoFonte = BibGeral.tamanhoFontePx(this);

			Bundle parametros = getIntent().getExtras();
			pedidoSelecionado = parametros.getInt("PEDVENDA_ID");
			almoxAreaId = parametros.getInt("ALMOXAREA_ID");
			almoxUsuarioId = parametros.getInt("ALMOXUSUARIO_ID");
			almoxSeparaCabId = parametros.getInt("ALMOXSEPARACAB_ID");
			situacaoAnt = parametros.getString("SITUACAOANT");
			posicaoAnt = parametros.getString("POSICAOANT");
			// Set before the watcher is attached below, so this first text does not trigger
			// retornoAlteraSituacao.
			lblTitulo.setText("Volumes do pedido " + pedidoSelecionado);

			Banco bd = new Banco(getApplicationContext());
			volumesTipos = bd.listarVolumesTiposArea(almoxAreaId);
			bd.fechaBanco();
			// After a failed query, the list holds only the types read before the error, possibly
			// none, and the screen still opens.
			if (!bd.isProcessoOk())
				Mensagem.erro(this, bd.getMensagemErro());

			txtQuantidades = new ArrayList<EditText>();
			for (AlmoxVolumesTipo tipo : volumesTipos) {
				View linha = getLayoutInflater().inflate(R.layout.pedidovolumeslinha, layoutTipos, false);
				TextView lblDescricao = (TextView) linha.findViewById(R.id.pedidoVolumes_lblDescricao);
				EditText txtQuantidade = (EditText) linha.findViewById(R.id.pedidoVolumes_txtQuantidade);
				lblDescricao.setText(tipo.getDescricao());
				if (nTamanhoFonte > 0) {
					lblDescricao.setTextSize(nTamanhoFonte);
					txtQuantidade.setTextSize(nTamanhoFonte);
				}
				txtQuantidades.add(txtQuantidade);
				layoutTipos.addView(linha);
			}
			if (nTamanhoFonte > 0) {
				lblTitulo.setTextSize(nTamanhoFonte);
				btnConfirmar.setTextSize(nTamanhoFonte);
			}

			// a thread altera o titulo ao terminar
			lblTitulo.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void afterTextChanged(Editable s) {
					retornoAlteraSituacao();
				}
			});

			btnConfirmar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					confirmar();
				}
			});
		}
		catch (Exception e) {
			Mensagem.erro(this, "Erro ao carregar volumes.\n " + e.getMessage());
		}
	}

	private void confirmar() {
		try {
			ArrayList<AlmoxVolume> almoxVolumes = new ArrayList<AlmoxVolume>();
			int total = 0;
			for (int i = 0; i < volumesTipos.size(); i++) {
				String texto = txtQuantidades.get(i).getText().toString().trim();
				// A blank field counts as 0, and negative values are dropped by the test below.
				// Text that is not a number throws and is reported by the final catch.
				int quantidade = texto.length() == 0 ? 0 : Integer.parseInt(texto);
				if (quantidade > 0) {
					AlmoxVolume almoxVolume = new AlmoxVolume();
					almoxVolume.setPedvenda_Id(pedidoSelecionado);
					almoxVolume.setAlmoxArea_id(almoxAreaId);
					almoxVolume.setAlmoxVolumesTipo(volumesTipos.get(i));
					almoxVolume.setVolume(quantidade);
					almoxVolume.setAlmoxUsuario_id(almoxUsuarioId);
					almoxVolumes.add(almoxVolume);
					total += quantidade;
				}
			}
			// 0, the value for an absent or invalid preference, means no limit. With a maximum of
			// 10, quantities 4 and 7 total 11 and are rejected.
			int maximo = BibGeral.prefsLer(this, "QTDMAXVOLUMES", 0);
			if (total == 0) {
				Mensagem.erro(this, "Informe a quantidade de volumes.");
				return;
			}
			if (maximo > 0 && total > maximo) {
				Mensagem.erro(this, "Quantidade de volumes acima do maximo por pedido (" + maximo + ").");
				return;
			}

			// mesmos 11 campos de PedidoImpAlteraSituacao; etiquetas no terminal de etiquetas
			String cLinhaParametros = almoxAreaId + ";" + pedidoSelecionado + ";" +
			                          situacaoAnt + ";" + posicaoAnt + ";" +
			                          situacaoAnt + ";" + "ENTREGA" + ";" +
			                          "NAO" + ";" + total + ";" + BibGeral.prefsLer(this, "TERMINALIMPETIQ", 0) + ";" +
			                          almoxSeparaCabId + ";" + almoxUsuarioId + ";";

			// Disabled so a second tap cannot start another send; only retornoAlteraSituacao
			// enables it again, after a failure. The line built above has eleven ';'-terminated
			// fields. For example, area 2, order 150, total 5, label terminal 3, separation 7 and
			// user 9 give "2;150;S;P;S;ENTREGA;NAO;5;3;7;9;", where S and P are the previous
			// situation and position.
			btnConfirmar.setEnabled(false);
			atualizaThread = new AtualizaThread();
			atualizaThread.setAtuAtualizaSituacao(true);
			atualizaThread.setAlmoxVolumes(almoxVolumes);
			// The thread reports completion by writing to this label, which fires the watcher set
			// up in onCreate.
			atualizaThread.setLblVinculo(lblTitulo);
			atualizaThread.setcLinhaParametros(cLinhaParametros);
			atualizaThread.setContext(this);
			atualizaThread.execute("");
		}
		catch (Exception e) {
			Mensagem.erro(this, "Erro ao gravar volumes.\n " + e.getMessage());
		}
	}

	/** Sucesso fecha a tela; na falha a thread ja mostrou a sua mensagem e a tela fica. */
	private void retornoAlteraSituacao() {
		// A null thread means the title changed with no send in progress, so the button is simply
		// enabled again.
		if (atualizaThread != null && atualizaThread.isProcessoOk()) {
			setResult(RESULT_OK);
			finish();
		}
		else
			btnConfirmar.setEnabled(true);
		// Cleared so that a later title change without a new send takes the failure branch.
		atualizaThread = null;
	}
}
