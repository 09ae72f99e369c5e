/*
 * Shows the products of one order for checking and opens the volumes screen from there. onCreate
 * reads the order, area and user ids, plus the previous situation and position, from the intent
 * extras. refreshListaProdutos then starts an AtualizaThread bound to the title label. When the
 * title text changes, retornoListaProdutos reads the thread's returned lines and parses each into
 * a PedidoProduto. It fills the list adapter, sets the header labels from the first line, and then
 * cancels and drops the thread. The volumes button starts PedidoVolumes for a result, and any
 * result closes this screen. processoOk and mensagemErro form an error state shared by every
 * method here: limpaErro resets it and addErro extends it.
 */
package cf.web.manut.Pedido;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cf.web.atualiza.AtualizaThread;
import cf.web.bean.PedidoProduto;
import cf.web.bib.BibGeral;
import cf.web.bib.Mensagem;
import cf.web.client.R;

/**
 * Mostra na tela os produtos para conferencia.
 */
public class PedidoConferencia extends Activity {

	/**
	 * Order id passed in as PEDVENDA_ID; it stays 0 when the intent has no extras.
	 */
	private int pedidoSelecionado;
	private int almoxAreaId;
	private int almoxUsuarioId;
	
	/**
	 * These two values, like the area and user ids, are only passed on unchanged to PedidoVolumes.
	 */
	private String situacaoAnt;
	private String posicaoAnt;
	
	/**
	 * Exists from refreshListaProdutos until retornoListaProdutos cancels it and sets it to null.
	 */
	private AtualizaThread atualizaThread;
	
	private TextView lblTitulo;
	private Button btnVolumes;
	private ListView listaProdutos;
	private TextView lblPedvenda_id;
	private TextView lblCliente;
	private TextView lblVendedor;
	private TextView lblTransportador;
	private TextView lblRota;
	private TextView lblCidade;
	private TextView lblObservacao;

	private PedidoConferenciaAdapter pedidoConferenciaAdapter;
	/**
	 * Holds one entry per line returned by the thread, in the same order.
	 */
	private PedidoProduto pedidoProdutos[];

	private boolean processoOk;
	private String  mensagemErro;

	/* 
	 * nPedvenda_id          - 0
	 * nPrioridade           - 1
	 * nData                 - 2
	 * nHora                 - 3
	 * nCliCodigo            - 4
	 * nCliNome              - 5
	 * nRotaCodigo           - 6
	 * nRotaNome             - 7
	 * nTranspCodigo         - 8
	 * nTranspNome           - 9
	 * nVendedor             - 10
	 * nPedVendaItemId       - 11
	 * nProdId               - 12
	 * nCodFab               - 13
	 * nProdNome             - 14
	 * nUnidade 						 - 15
	 * nLocal                - 16
	 * nProdGrupoId          - 17
	 * nProdGrupoNome        - 18
	 * nProdSubGrupoId       - 19
	 * nProdSubGrupoNome     - 20
 	 * nQuantidade           - 21
	 * nObservacao           - 22
	 * nCidade               - 23
	*/
	public static final int nPedvenda_id       = 0,
	                        nPrioridade        = 1,
	                        nData              = 2,
	                        nHora              = 3,
	                        nCliCodigo         = 4,
	                        nCliNome           = 5,
	                        nRotaCodigo 			 = 6,
	                        nRotaNome   			 = 7,
	                        nTranspCodigo      = 8,
	                        nTranspNome        = 9,
                          nVendedor          = 10,
	                        nPedVendaItemId    = 11,
	                        nProdId            = 12,
	                        nCodFab            = 13,
	                        nProdNome          = 14,
	                        nUnidade           = 15,
                          nLocal             = 16,
                          nProdGrupoId       = 17,
                          nProdGrupoNome     = 18,
                          nProdSubGrupoId    = 19,
                          nProdSubGrupoNome  = 20,
                          nQuantidade        = 21,
                          nObservacao        = 22,
                          nCidade            = 23;


	
  public boolean isProcessoOk() {
    return processoOk;
  }

  public void setMensagemErro(String value) {
    mensagemErro = value;
  }
  
  public String getMensagemErro() {
    return mensagemErro;
  }
  
	private boolean addErro(String mensagem) {
		// The message is appended on a new line, so several failures are shown together. The
		// result is always false, which lets callers return it directly.
		mensagemErro += "\n" + mensagem;
		processoOk = false;
		return isProcessoOk();
	}

	private boolean limpaErro() {
		try {
			// Resets the flag and empties the message before each operation, so earlier errors are
			// not reported twice.
			processoOk = true;
			setMensagemErro("");
		}
		catch (Exception e) {
			addErro(e.getMessage());
		}
		return isProcessoOk();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			
			setContentView(R.layout.pedidoconferencia);
			// The error state must be cleared before the first addErro, which appends to
			// mensagemErro.
			limpaErro();
			pedidoSelecionado = 0;

			lblTitulo = (TextView) findViewById(R.id.pedidoConferencia_lblTitulo);
			btnVolumes = (Button) findViewById(R.id.pedidoConferencia_btnVolumes);
			listaProdutos = (ListView) findViewById(R.id.pedidoConferencia_listaProdutos);
			lblPedvenda_id = (TextView) findViewById(R.id.pedidoConferencia_lblPedvenda_id);
			lblCliente = (TextView) findViewById(R.id.pedidoConferencia_lblCliente);
			lblVendedor = (TextView) findViewById(R.id.pedidoConferencia_lblVendedor);
			lblTransportador = (TextView) findViewById(R.id.pedidoConferencia_lblTransportador);
			lblRota = (TextView) findViewById(R.id.pedidoConferencia_lblRota);
			lblCidade = (TextView) findViewById(R.id.pedidoConferencia_lblCidade);
			lblObservacao = (TextView) findViewById(R.id.pedidoConferencia_lblObservacao);

			float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
			// Only a positive stored size overrides the layout's sizes.
			if (nTamanhoFonte > 0) {
				lblTitulo.setTextSize(nTamanhoFonte);
		    btnVolumes.setTextSize(nTamanhoFonte);
		    lblPedvenda_id.setTextSize(nTamanhoFonte);
		    lblCliente.setTextSize(nTamanhoFonte);
		    lblVendedor.setTextSize(nTamanhoFonte);
		    lblTransportador.setTextSize(nTamanhoFonte);
		    lblRota.setTextSize(nTamanhoFonte);
		    lblCidade.setTextSize(nTamanhoFonte);
		    lblObservacao.setTextSize(nTamanhoFonte);
			}

			Bundle parametros = getIntent().getExtras();
			// Without extras, all ids stay 0 and the two strings stay null, so the list is
			// requested for order 0.
			if (parametros != null) {
				pedidoSelecionado = parametros.getInt("PEDVENDA_ID");
				almoxAreaId = parametros.getInt("ALMOXAREA_ID");
				almoxUsuarioId = parametros.getInt("ALMOXUSUARIO_ID");
				situacaoAnt = parametros.getString("SITUACAOANT");
				posicaoAnt = parametros.getString("POSICAOANT");
			}

			// The title is set before the watcher below is attached, so this text does not trigger
			// parsing before any thread exists.
			lblTitulo.setText("Conferência do pedido " + pedidoSelecionado + "....");
			
			btnVolumes.setOnClickListener(
	    new Button.OnClickListener() {  
				public void onClick(View v) { 
					carregarInterfaceVolumes();
				}
			});

			// a thread de atualizacao altera o titulo ao terminar; entao a lista e carregada
			lblTitulo.addTextChangedListener(new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void afterTextChanged(Editable s) {
  				// Runs on every change to the title text, after the new text has been applied.
  				retornoListaProdutos();
        }
			});
			
			// Starts loading. The list is filled later through the title watcher, not by this
			// call.
			refreshListaProdutos();
			listaProdutos.setId(0);
		}
		catch (Exception e) {
			addErro(e.getMessage());
		}
		// Errors gathered during setup are shown in a single message.
		if (!isProcessoOk()) Mensagem.erro(this, getMensagemErro());
	}

	public boolean carregarInterfaceVolumes() {
		try { 
			limpaErro();

			// carregar interface
			processoOk = true;
			// processoOk was just set to true, so this branch always runs.
			if (isProcessoOk()) {
				Intent intentVolumes = new Intent(this, PedidoVolumes.class);
				intentVolumes.putExtra("PEDVENDA_ID", pedidoSelecionado);
				intentVolumes.putExtra("ALMOXAREA_ID", almoxAreaId);
				intentVolumes.putExtra("ALMOXUSUARIO_ID", almoxUsuarioId);
				intentVolumes.putExtra("SITUACAOANT", situacaoAnt);
				intentVolumes.putExtra("POSICAOANT", posicaoAnt);
				// The separation header id and position are fixed values here; they are not taken
				// from this screen's extras.
				intentVolumes.putExtra("ALMOXSEPARACAB_ID", 0);
				intentVolumes.putExtra("POSICAOSEPARADO", 1);
				// Request code 0 is the code that finishActivity(0) in onActivityResult targets.
				startActivityForResult(intentVolumes, 0);
			}
		}
		catch (Exception e) {
			addErro("Erro carregarInterfaceVolumes().\n " + e.getMessage());
		}
		if (!isProcessoOk()) Mensagem.erro(this, getMensagemErro());
		return isProcessoOk();
	}

	
	// -----------------------------------------------------------------------
	// Metodos responsaveis pela Lista de Produtos
	// 
	public boolean refreshListaProdutos() { 
    try {
    	// Builds the thread's parameter line from the order and the area, each followed by a
    	// semicolon: order 1234 in area 5 gives "1234;5;".
    	String cLinhaParametros = pedidoSelecionado + ";" + almoxAreaId + ";";
			
			// A new thread is created on every call, because retornoListaProdutos cancels and
			// discards the previous one.
			atualizaThread = new AtualizaThread();
		  atualizaThread.setAtuSeparadores(false);
		  atualizaThread.setAtuRotas(false);
		  atualizaThread.setAtuArea(false);
		  atualizaThread.setAtuListaPedidos(false);
		  atualizaThread.setAtuAtualizaSituacao(false);
		  // Only the product-list update is enabled; every other update kind is switched off.
		  atualizaThread.setAtuListaProdutos(true);
		  atualizaThread.setAtuVolumesTipos(false);
		  atualizaThread.setAtuConfiguracao(false);
			// The thread gets the title label, and the watcher set up in onCreate turns a change
			// of that label into the signal to read the results.
			atualizaThread.setLblVinculo(lblTitulo);
			atualizaThread.setcLinhaParametros(cLinhaParametros);
			atualizaThread.setContext(this);
			// The load runs apart from this call, so this method returns processoOk at once,
			// before any lines arrive.
			atualizaThread.execute("");

    } catch (Exception e) {
      addErro("Erro refreshListaProdutos().\n " + e.getMessage());
    }
    return isProcessoOk();
  }
	
  public boolean retornoListaProdutos() { 
    try {
			String[] linhasProduto = atualizaThread.getLinhasRetorno();
      // An empty result clears the list and resets every header label to its caption alone.
      if (linhasProduto.length==0) {
          listaProdutos.setAdapter(null);
          lblPedvenda_id.setText("Pedido: ");
          lblCliente.setText("Cliente: ");
          lblVendedor.setText("Vendedor: ");
          lblTransportador.setText("Transp.: ");
          lblRota.setText("Rota: ");
          lblCidade.setText("Cidade: ");
          lblObservacao.setText("OBS: ");
        } else if (isProcessoOk()) {
        	String[] aProduto = null;
        	int linhas = linhasProduto.length,
							posicao = 0,
							pos = 0;
          pedidoProdutos = new PedidoProduto[linhas];
          
					for(pos = 0; pos < linhas; pos++) {
						// The limit of -1 keeps trailing empty fields, so "a;b;;" yields four
						// elements instead of two, and the field indexes stay aligned.
						aProduto = linhasProduto[pos].split(";", -1);
						PedidoProduto pedidoProduto = new PedidoProduto();
						
						// Fields are read by the index constants above. A non-numeric value in any
						// integer or quantity field throws, and the catch below reports it.
						pedidoProduto.setPedvenda_id(Integer.parseInt(aProduto[nPedvenda_id]));
						pedidoProduto.setPrioridade(Integer.parseInt(aProduto[nPrioridade]));
						pedidoProduto.setData(aProduto[nData]);
						pedidoProduto.setHora(aProduto[nHora]);
						pedidoProduto.setCliCodigo(Integer.parseInt(aProduto[nCliCodigo]));
						pedidoProduto.setCliNome(aProduto[nCliNome]);
						pedidoProduto.setRotaCodigo(Integer.parseInt(aProduto[nRotaCodigo]));
						pedidoProduto.setRotaNome(aProduto[nRotaNome]);
						pedidoProduto.setTranspCodigo(Integer.parseInt(aProduto[nTranspCodigo]));
						pedidoProduto.setTranspNome(aProduto[nTranspNome]);
						pedidoProduto.setVendedor(aProduto[nVendedor]);
						pedidoProduto.setPedVendaItemId(Integer.parseInt(aProduto[nPedVendaItemId]));
						pedidoProduto.setProdId(Integer.parseInt(aProduto[nProdId]));
						pedidoProduto.setCodFab(aProduto[nCodFab]);
						pedidoProduto.setProdNome(aProduto[nProdNome]);
						pedidoProduto.setUnidade(aProduto[nUnidade]);
						pedidoProduto.setLocal(aProduto[nLocal]);
						pedidoProduto.setProdGrupoId(Integer.parseInt(aProduto[nProdGrupoId]));
						pedidoProduto.setProdGrupoNome(aProduto[nProdGrupoNome]);
						pedidoProduto.setProdSubGrupoId(Integer.parseInt(aProduto[nProdSubGrupoId]));
						pedidoProduto.setProdSubGrupoNome(aProduto[nProdSubGrupoNome]);
						// The quantity is parsed as a decimal, so "2.5" becomes 2.5.
						pedidoProduto.setQuantidade(Double.parseDouble(aProduto[nQuantidade]));
						pedidoProduto.setObservacao(aProduto[nObservacao]);
						// The city field is optional: a line with only 23 fields, indexes 0 to 22,
						// still parses and leaves the city unset.
						if (aProduto.length > nCidade) pedidoProduto.setCidade(aProduto[nCidade]); 
						// Every product starts unchecked when the list is loaded.
						pedidoProduto.setChecado(0);
						
						pedidoProdutos[pos] = pedidoProduto;
					}

					pedidoConferenciaAdapter = new PedidoConferenciaAdapter(this, pedidoProdutos);
					listaProdutos.setAdapter(pedidoConferenciaAdapter); 
					
					if (pedidoConferenciaAdapter.getCount() > 0) {
						// Clamps the selection to the last row; this matters only if posicao
						// exceeds the row count.
						if (posicao >= pedidoConferenciaAdapter.getCount()) posicao = pedidoConferenciaAdapter.getCount()-1;
						listaProdutos.setSelection(posicao); 
					}

					// The header labels are taken from the first line only.
					aProduto = linhasProduto[0].split(";", -1);
					lblPedvenda_id.setText("Pedido: " + aProduto[nPedvenda_id]);
          lblCliente.setText("Cliente: " + aProduto[nCliNome] + " ("+ aProduto[nCliCodigo] +")");
          lblVendedor.setText("Vendedor: " + aProduto[nVendedor]);
          lblTransportador.setText("Transp.: " + aProduto[nTranspNome]);
          // A missing value arrives as the text "null". It is shown as SEM ROTA for the route and
          // as an empty caption for city and observation.
          if (aProduto[nRotaNome].equals("null")) lblRota.setText("Rota: SEM ROTA");
          else lblRota.setText("Rota: " + aProduto[nRotaNome]);
          // A short line without the city field leaves the city label as it was.
          if (aProduto.length > nCidade) { 
            if (aProduto[nCidade].equals("null")) lblCidade.setText("Cidade: ");
            else lblCidade.setText("Cidade: " + aProduto[nCidade]);
          }
          if (aProduto[nObservacao].equals("null")) lblObservacao.setText("OBS: ");
          else lblObservacao.setText("OBS: " + aProduto[nObservacao]);
        }
				// The thread is cancelled and released once its lines are used, so a new load
				// needs another refreshListaProdutos call.
				atualizaThread.cancel(true);
				atualizaThread = null;
			} catch (Exception e) {
        addErro("Erro retornoListaProdutos().\n " + e.getMessage());
			}
      // After the error is shown, the state is reset so the next load starts clean.
      if (!isProcessoOk()) {
        Mensagem.erro(this, getMensagemErro());
        limpaErro();
      }
			return isProcessoOk();
  }

	/* Para as rotinas de volta, depois de ir para carregar a interface de volumes. */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Any result, success or not, finishes the activity started with request code 0 and then
      // this one.
      finishActivity(0);
      finish();
  }
  
}
