/*
 * Lists a warehouse area's orders for printing or separation, filtered by route and by a
 * pending/separated choice, and routes a tapped order to the matching follow-up screen. A fresh
 * AtualizaThread is started on each refresh and fills the list through the title label's
 * TextWatcher. Route, scroll position and area flags come from preferences and the Banco database.
 * A confirmed dialog chains into a situation change, and every child result ends in a new refresh.
 * Errors gather in one message and are shown, then cleared, at the end of each entry point.
 */
package cf.web.manut.Pedido;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cf.web.atualiza.AtualizaThread;
import cf.web.bd.Banco;
import cf.web.bean.Configuracao;
import cf.web.bib.BibGeral;
import cf.web.bib.Mensagem;
import cf.web.bib.SpinnerAdapterBasico;
import cf.web.client.R;

import java.util.ArrayList;

public class PedidoImpLista extends Activity {
	private TextView lblTitulo, lblCountPedidos;
	private Button btnListarPedidos;
	private RadioButton rbPosicaoPendente, rbPosicaoSeparado;
	private Spinner cmbRota;
	private ListView listaPedidos;

	/**
	 * Together with mensagemErro this is the error state: addErro appends a line and clears the
	 * flag, limpaErro resets both, and the flag decides whether later steps run.
	 */
	private boolean processoOk;
	private boolean retornoPedidos;
	private String mensagemErro;
	
	/**
	 * Loaded per area from the database; when true, a pending order cannot be sent to the dialog
	 * and an error message is shown instead.
	 */
	private boolean bloquearEncaminharPedidos;
	private int almoxAreaId, almoxUsuarioId;
	private Configuracao configuracao;
	
	private Banco bd;
	private AtualizaThread atualizaThread; 
	private ArrayList<String> rotasLista;
	private String[] linhasPedido;
	private PedidoImpAdapter pedidoAdapter;
	/**
	 * These three fields carry the order and its previous situation and position from the dialog's
	 * 201 result into AlterarPedido; each list load resets them to -1 and empty strings.
	 */
	private int pedidoSelecionado;
	private String situacaoSelecionada, posicaoSelecionada;
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try{
				setContentView(R.layout.pedidoimplista);
				
				processoOk = true;
				retornoPedidos = false;
				pedidoSelecionado = -1;
				situacaoSelecionada = "";
				posicaoSelecionada = "";
				bloquearEncaminharPedidos = false;
				
				almoxAreaId = BibGeral.retornaAlmoxAreaId(this);
				almoxUsuarioId = BibGeral.retornaAlmoxusuarioId(this);

				lblTitulo = (TextView) findViewById(R.id.pedidoImpLista_lblTitulo);
				lblCountPedidos = (TextView) findViewById(R.id.pedidoImpLista_lblCountPedidos);
				btnListarPedidos = (Button) findViewById(R.id.pedidoImpLista_btnListarPedidos);
				rbPosicaoPendente = (RadioButton) findViewById(R.id.pedidoImpLista_rbPosicaoPendente);
				rbPosicaoSeparado = (RadioButton) findViewById(R.id.pedidoImpLista_rbPosicaoSeparado);
				cmbRota = (Spinner) findViewById(R.id.pedidoImpLista_cmbRota);

				listaPedidos = (ListView) findViewById(R.id.pedidoImpLista_listaPedidos);

				// A size of zero or less keeps the layout's own sizes; the spinner and list rows
				// are not resized here.
				float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
				if (nTamanhoFonte>0){
					lblTitulo.setTextSize(nTamanhoFonte);
					lblCountPedidos.setTextSize(nTamanhoFonte);
					btnListarPedidos.setTextSize(nTamanhoFonte);
					rbPosicaoPendente.setTextSize(nTamanhoFonte);
					rbPosicaoSeparado.setTextSize(nTamanhoFonte);
				}

				//============ listener ======================================
				// a thread de atualizacao altera o titulo ao terminar; entao a lista e carregada
				lblTitulo.addTextChangedListener(new  TextWatcher()
			    { 
			    	public void afterTextChanged(Editable s) 
			    	{ 
			    		retornoListaPedidos();
			    	};
			    	public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
			    		
			    	};
			    	public void onTextChanged(CharSequence s, int start, int before, int count) {  
			    		
			    	};
			    }); 

				// onCreate never calls refreshListaPedidos directly: a load starts from this
				// button, a radio button, a route selection or a returning child activity.
				btnListarPedidos.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
							refreshListaPedidos();
					}
				});
				
				// Saving "0" before refreshing makes a changed filter open the new list at its top
				// instead of the old scroll position.
				rbPosicaoPendente.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						BibGeral.prefsSalvar(v.getContext(),"PEDIMPLISTA_POSICAO",  "0");
						refreshListaPedidos();
					}
				});

				rbPosicaoSeparado.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						BibGeral.prefsSalvar(v.getContext(),"PEDIMPLISTA_POSICAO",  "0");
						refreshListaPedidos();
					}
				});

				cmbRota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				    @Override
				    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						BibGeral.prefsSalvar(view.getContext(),"PEDIMPLISTA_POSICAO",  "0");
				    	refreshListaPedidos();
				    }
				    @Override
				    public void onNothingSelected(AdapterView<?> parent) {
				        // vazio
				    }
				});
				
				carregaDadosBanco();

			}catch(Exception e){
				addErro(e.getMessage());
			}
		}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving here, and in onRestart, keeps the scroll position and route text that
		// retornoListaPedidos and carregaDadosBanco read back.
		salvarParametros(this);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart() {
		salvarParametros(this);
		super.onRestart();
	}

	/**
	 * Separated orders open the conference screen, which also gets the user id; pending orders
	 * open the dialog unless the area is blocked. Both use request code 0, so onActivityResult
	 * tells the outcomes apart only by result code.
	 */
	public void setPedidoSelecionado(int pedido, String situacao, String posicao, int almoxSeparaCab_id){
		if (rbPosicaoSeparado.isChecked()){
			Intent intent = new Intent(this,PedidoConferencia.class);
			intent.putExtra("PEDVENDA_ID", pedido);
			intent.putExtra("ALMOXAREA_ID", almoxAreaId);
			intent.putExtra("ALMOXUSUARIO_ID", almoxUsuarioId);
			intent.putExtra("SITUACAOANT", situacao);
			intent.putExtra("POSICAOANT", posicao);
			intent.putExtra("ALMOXSEPARACAB_ID", almoxSeparaCab_id);
			startActivityForResult(intent,0);
		}else{
			if (bloquearEncaminharPedidos==true){
				Mensagem.erro(this,"Area bloqueada para encaminhar pedidos.");
			}else{
				Intent intent = new Intent(this,PedidoImpDialog.class);
				intent.putExtra("PEDVENDA_ID", pedido);
				intent.putExtra("ALMOXAREA_ID", almoxAreaId);
				intent.putExtra("SITUACAOANT", situacao);
				intent.putExtra("POSICAOANT", posicao);
				intent.putExtra("ALMOXSEPARACAB_ID", almoxSeparaCab_id);
				startActivityForResult(intent, 0);	
			}
		}
	}

	private boolean limpaErro(){
		try{
			processoOk = true;
			setMensagemErro("");
		}catch(Exception e){
			addErro(e.getMessage());
		}
		return isProcessoOk();
	}

	public boolean isProcessoOk(){
		return processoOk;
	}

	public void setMensagemErro(String mensagemErro){
		this.mensagemErro = mensagemErro;
	}

	public String getMensagemErro(){
		return mensagemErro;
	}

	private boolean addErro(String mensagem){
		mensagemErro += "\n" + mensagem;
		processoOk = false;
		return isProcessoOk();
	}

	private boolean isProcessoBancoOK(){
		if (!bd.isProcessoOk()){
			addErro(bd.getMensagemErro());
		}
		return isProcessoOk();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			limpaErro();
			// 102 reports a failed situation change for the returned order, 202 a dialog error,
			// and 201 a confirmed dialog; any other code, including a cancel, goes straight to the
			// refresh below.
			if (resultCode==102){
				pedidoSelecionado = data.getIntExtra("ALTERASITUACAOPEDIDO_RETORNO", 0);
				addErro("Nao foi possivel alterar a situacao do pedido " + pedidoSelecionado);
			}else if (resultCode==202){
				addErro("Erro ao alterar pedido - DIALOG");
			}else if (resultCode==201){
				pedidoSelecionado = data.getIntExtra("PEDIDOIMPDIALOG_PEDIDO", 0);
				situacaoSelecionada = data.getStringExtra("PEDIDOIMPDIALOG_SITANT");
				posicaoSelecionada = data.getStringExtra("PEDIDOIMPDIALOG_POSANT");
				// This launches a second child, so its own result comes back through this method
				// later and triggers another refresh.
				AlterarPedido(data.getStringExtra("PEDIDOIMPDIALOG_IMPRIMIR"), data.getStringExtra("PEDIDOIMPDIALOG_SITNOVA"), data.getStringExtra("PEDIDOIMPDIALOG_POSNOVA"), data.getIntExtra("PEDIDOIMPDIALOG_VOLUMES", 0), data.getIntExtra("PEDIDOIMPDIALOG_SEPARADOR", 0));
			}
		} catch (Exception e) {
			addErro("Erro ao alterar a situacao do pedido.\n " + e.getMessage());
		}

		if (!isProcessoOk()){
			Mensagem.erro(this,getMensagemErro());
			limpaErro();
		}
		// The refresh runs after every result, errors included, so the list shows the orders'
		// current state on the server side.
		refreshListaPedidos();
	}
	
	public boolean refreshListaPedidos(){
		try{
			linhasPedido = null;
			// Example: area 3, route 15 and separated checked give "3;15;SEPARACAO;"; with pending
			// checked the third field is a single space, giving "3;15; ;".
			String cLinhaParametros = String.valueOf(almoxAreaId) + ";" + String.valueOf(retornaRotaSelecionada()) + ";";
			if (rbPosicaoSeparado.isChecked()){ 
				cLinhaParametros += "SEPARACAO;";
			}else{
				cLinhaParametros +=  " ;";
			}
			// A new thread is built on each refresh, with only the order-list update switched on.
			// Its completion reaches this activity only through the title label. An earlier
			// refresh still running is unhooked from the label, so only the latest one reloads.
			if (atualizaThread != null) atualizaThread.setLblVinculo(null);
			atualizaThread = new AtualizaThread();
			atualizaThread.setAtuSeparadores(false);
			atualizaThread.setAtuRotas(false);
			atualizaThread.setAtuArea(false);
			atualizaThread.setAtuListaPedidos(true);
			atualizaThread.setAtuAtualizaSituacao(false);
			atualizaThread.setAtuVolumesTipos(false);
			atualizaThread.setAtuConfiguracao(false);
			atualizaThread.setLblVinculo(lblTitulo);
			atualizaThread.setcLinhaParametros(cLinhaParametros);
			atualizaThread.setContext(this);
			atualizaThread.execute("");
		}catch(Exception e){
			addErro("Erro refreshListaPedidos().\n " + e.getMessage());
		}
		return isProcessoOk();
	}
	
	public boolean retornoListaPedidos(){
		int nPos;
		try{
			// Reached only from the title watcher. It takes the lines the current thread
			// collected, and any exception here is reported through the catch.
			linhasPedido = atualizaThread.getLinhasRetorno();
			if (linhasPedido.length==0){
				listaPedidos.setAdapter(null);
				lblCountPedidos.setText("0 pedidos listados");
			}else{
				// The adapter is rebuilt only when no error is pending; otherwise the error below
				// is shown and cleared and the old list stays.
				if (isProcessoOk()){
					pedidoAdapter = new PedidoImpAdapter(this,linhasPedido);
					pedidoAdapter.setConfiguracao(configuracao);
					listaPedidos.setAdapter(pedidoAdapter);
					// The saved position is clamped to the last row: a saved 12 with 5 orders
					// selects row 4.
					nPos = Integer.parseInt(BibGeral.prefsLer(this, "PEDIMPLISTA_POSICAO",  "0"));
					if (pedidoAdapter.getCount()>0){
						if (nPos>=pedidoAdapter.getCount()){
							nPos = pedidoAdapter.getCount()-1;
						}
						listaPedidos.setSelection(nPos);
					}
					lblCountPedidos.setText(linhasPedido.length + " pedidos listados");					
				}
			}
			pedidoSelecionado = -1;
			situacaoSelecionada = "";
			posicaoSelecionada = "";
			// The thread is cancelled and dropped once its lines are taken, and the next refresh
			// builds a new one.
			atualizaThread.cancel(true);
			atualizaThread = null;
		}catch(Exception e){
			addErro("Erro retornoListaPedidos().\n " + e.getMessage());
		}
		
		if (!isProcessoOk()){
			Mensagem.erro(this,getMensagemErro());
			limpaErro();
		}
		return isProcessoOk();
	}
	
	private void carregaDadosBanco(){
		try{
			limpaErro();
			bd = new Banco(getApplicationContext());

			// Every query is guarded by both checks, so the first failure, whether here or inside
			// Banco, skips all the steps after it.
			if ((isProcessoOk()) && (isProcessoBancoOK()))
				rotasLista = bd.listarRotasCombo();
			if ((isProcessoOk()) && (isProcessoBancoOK()))
				configuracao = bd.retornaConfiguracao();
			// The separated option is shown by default and hidden only when the area blocks moving
			// orders to delivery.
			rbPosicaoSeparado.setVisibility(View.VISIBLE);
			if ((isProcessoOk()) && (isProcessoBancoOK()))
				if (bd.isBloqueiaMoverParaEntrega(almoxAreaId)==true){
					rbPosicaoSeparado.setVisibility(View.GONE);
				}else{
					rbPosicaoSeparado.setVisibility(View.VISIBLE);
				}
			if ((isProcessoOk()) && (isProcessoBancoOK()))
				bloquearEncaminharPedidos = bd.isBloquearEncaminharPedidos(almoxAreaId);

			if ((isProcessoOk()) && (isProcessoBancoOK())){
				SpinnerAdapterBasico rotaAdapter = new SpinnerAdapterBasico(this, rotasLista);
				cmbRota.setAdapter(rotaAdapter);
				// Selects the route text saved by salvarParametros. When nothing is saved, the
				// all-routes entry is used.
				cmbRota.setSelection(rotasLista.indexOf(BibGeral.prefsLer(this, "PEDIMPLISTA_ROTA", "(999999) TODAS AS ROTAS")));
			}
		}catch(Exception e){
			addErro("Erro ao carregar dados.\n " + e.getMessage());
		}
	}

	public int retornaRotaSelecionada() {
			int nRota=0;
		try {
		    // Without a selection, or when reading the code fails, the route is 0, and that 0 goes
		    // into the parameter line.
		    if (cmbRota.getSelectedItemPosition()>=0){
		    	nRota = BibGeral.retornaCodigoStringCombo((String) cmbRota.getItemAtPosition(cmbRota.getSelectedItemPosition()));
		    }
		} catch (Exception e) {
				nRota=0;
				Mensagem.erro(this,"Erro retornaRotaSelecionada().\n " + e.getMessage());
		}
		return nRota;
	}
	
	private void salvarParametros(Context context){
		// This stores the first visible row, not a selected row, so the list reopens scrolled to
		// about where it was.
		BibGeral.prefsSalvar(context,"PEDIMPLISTA_POSICAO",  String.valueOf(listaPedidos.getFirstVisiblePosition()));
		BibGeral.prefsSalvar(context,"PEDIMPLISTA_ROTA",   (String) cmbRota.getItemAtPosition(cmbRota.getSelectedItemPosition()));
	}

	/**
	 * Sends the dialog's choices together with the previous situation and position stored at the
	 * 201 result. Request code 0 returns its result through onActivityResult, where 102 means the
	 * change failed.
	 */
	private void AlterarPedido(String imprimir, String situacaoNova, String posicaoNova, int volumes, int separador){ 
		Intent intent = new Intent(this,PedidoImpAlteraSituacao.class);
		intent.putExtra("PEDVENDA_ID", pedidoSelecionado);
		intent.putExtra("SITUACAOANT", situacaoSelecionada);
		intent.putExtra("POSICAOANT", posicaoSelecionada);
		intent.putExtra("SITUACAONOVA", situacaoNova);
		intent.putExtra("POSICAONOVA", posicaoNova);
		intent.putExtra("IMPRIMIR", imprimir);
		intent.putExtra("VOLUMES", volumes);
		intent.putExtra("SEPARADOR", separador);
		startActivityForResult(intent,0);
	}
}
