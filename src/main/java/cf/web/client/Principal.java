/*
 * Serves as the login screen. It fills an area spinner and a user spinner from the local `Banco`
 * database and checks the chosen user's password. On success it saves both selections to
 * preferences and opens `PedidoImpLista`. Error state lives in `processoOk` and `mensagemErro`:
 * `limpaErros` resets it and `addErro` appends a message and clears the flag. Most later loading
 * and validation steps check `isProcessoOk()` and skip their work after an earlier failure. Every
 * child screen is started for a result, so coming back from any of them reloads the spinners
 * through `onActivityResult`.
 */
package cf.web.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cf.web.atualiza.AtualizaMemo;
import cf.web.bd.Banco;
import cf.web.bean.AlmoxUsuario;
import cf.web.bean.Configuracao;
import cf.web.bib.BibGeral;
import cf.web.bib.Mensagem;
import cf.web.bib.SpinnerAdapterBasico;
import cf.web.manut.Geral.ConfiguracaoManut;
import cf.web.manut.Geral.ExcluirBanco;
import cf.web.manut.Geral.MudarFonte;
import cf.web.manut.Pedido.PedidoImpLista;

import java.util.ArrayList;
import java.util.Date;

public class Principal extends Activity {
    //region Declaracao
	private Button btnConectar;

	private TextView lblSenha;
	private EditText txtSenha;
	private TextView lblUsuario;
	private Spinner cmbUsuario;
	/**
	 * Combo strings for the user spinner; a list index equals the spinner position, and
	 * `BibGeral.retornaCodigoStringCombo` pulls the numeric code out of each entry.
	 */
	private ArrayList<String> listaUsuarios;

    private TextView lblAreas;
	private Spinner cmbArea;
	/**
	 * Combo strings for the area spinner, kept index-aligned with `cmbArea` just like
	 * `listaUsuarios`.
	 */
	private ArrayList<String> listaAreas;

	/**
	 * Stays null unless `carregaDadosBanco` reads it with no error pending, so every reader checks
	 * for null first.
	 */
	private Configuracao configuracao;

	private TextView lblVersao;
    private LinearLayout fundoMenu;
    //endregion
    
    //region Superclass
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.main);

			lblAreas = (TextView) findViewById(R.id.menu_lblAreas);
			lblVersao = (TextView) findViewById(R.id.menu_lblVersao);

			lblSenha = (TextView) findViewById(R.id.menu_lblSenha);
			txtSenha = (EditText) findViewById(R.id.menu_txtSenha);
			lblUsuario = (TextView) findViewById(R.id.menu_lblUsuario);

			btnConectar = (Button) findViewById(R.id.menu_btnConectar);
			cmbArea = (Spinner) findViewById(R.id.menu_cmbAreas);
			listaAreas = new ArrayList<>();
			cmbUsuario = (Spinner) findViewById(R.id.menu_cmbUsuario);
			listaUsuarios = new ArrayList<>();

			fundoMenu = (LinearLayout) findViewById(R.id.menu_layoutPrinc);
			fundoMenu.setBackgroundColor(Color.WHITE);

			// The saved font size is applied only when positive; zero or less keeps the sizes from
			// the layout.
			float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
			if (nTamanhoFonte > 0) {
				lblAreas.setTextSize(nTamanhoFonte);
				lblVersao.setTextSize(nTamanhoFonte);
				lblSenha.setTextSize(nTamanhoFonte);
				lblUsuario.setTextSize(nTamanhoFonte);
				txtSenha.setTextSize(nTamanhoFonte);
				btnConectar.setTextSize(nTamanhoFonte);
			}

			btnConectar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Principal.this.limpaErros();
					// Area and user are saved only after validation passes, and the list position
					// is reset to 0 before `PedidoImpLista` opens.
					if (validaInterface()) {
						BibGeral.prefsSalvar(v.getContext(), "ALMOXAREA_ID", Integer.toString(retornaAreaSelecionado()));
						BibGeral.prefsSalvar(v.getContext(), "ALMOXUSUARIO_ID", Integer.toString(retornaUsuarioSelecionado()));
						BibGeral.prefsSalvar(v.getContext(), "PEDIMPLISTA_POSICAO", "0");
						Intent mainIntent = new Intent(getApplicationContext(), PedidoImpLista.class);
						Principal.this.startActivity(mainIntent);
					}
				}
			});

			// `bd` must exist before `carregaDadosBanco` runs. Schema creation runs in a
			// start/commit/end transaction, and its failure is only recorded in `bd`, which is
			// checked after loading.
			bd = new Banco(getApplicationContext());
			bd.transacaoStart();
			bd.criarPersistencia();
			bd.transacaoCommit();
			bd.transacaoEnd();

			carregaDadosBanco();

			if (!bd.isProcessoOk())
				Mensagem.erro(this, "Erro BD : " + bd.getMensagemErro());

			// Focus goes to the password field while the soft keyboard is kept hidden until the
			// user taps.
			txtSenha.requestFocus();
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(txtSenha.getWindowToken(), 0);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		}
		catch (Exception e) {
			Mensagem.erro(this, "Erro ao criar principal.\n " + e.getMessage());
		}
        // Sits outside the try, so the daily update check runs even if building the screen threw.
        atualizacaoAutomatica();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // `requestCode` and `resultCode` are ignored; returning from any launched screen rebuilds
        // both spinners from the database.
        carregaDadosBanco();
	}

    @Override
    public void onStop() {
		// Saves the current spinner choices so the next load restores them; the values come from
		// the spinners, not from `bd`, so `bd` can be closed afterwards.
		BibGeral.prefsSalvar(this, "ALMOXAREA_ID", Integer.toString(retornaAreaSelecionado()));
		BibGeral.prefsSalvar(this, "ALMOXUSUARIO_ID", Integer.toString(retornaUsuarioSelecionado()));

		bd.fechaBanco();
        super.onStop();
    }

	@Override
	public void onRestart()	{
		super.onRestart();
		// Repeats the daily update check each time the activity comes back from being stopped.
		atualizacaoAutomatica();
		fundoMenu.setBackgroundColor(Color.WHITE);
	}
    //endregion

	//region Logica principal
	public void atualizarTabelas() {
		// Saves the selection first, because returning from `AtualizaMemo` reloads the spinners
		// from preferences. Each extra is passed as 1 or 0, and `LISTAPEDIDOS` and
		// `ATUALIZASITUACAO` get 0.
		try {
			BibGeral.prefsSalvar(this, "ALMOXAREA_ID", Integer.toString(retornaAreaSelecionado()));
			BibGeral.prefsSalvar(this, "ALMOXUSUARIO_ID", Integer.toString(retornaUsuarioSelecionado()));
			BibGeral.prefsSalvar(this, "PEDIMPLISTA_POSICAO", "0");

			Intent tabelas = new Intent(this, AtualizaMemo.class);
			tabelas.putExtra("SEPARADOR", 1);
			tabelas.putExtra("ROTAS", 1);
			tabelas.putExtra("AREA", 1);
			tabelas.putExtra("USUARIO", 1);
			tabelas.putExtra("LISTAPEDIDOS", 0);
			tabelas.putExtra("ATUALIZASITUACAO", 0);
			tabelas.putExtra("VOLUMESTIPOS", 1);
			tabelas.putExtra("CONFIGURACAO", 1);
			startActivityForResult(tabelas, 0);
		}
		catch (Exception e) {
			Mensagem.erro(this, "Erro Atualizar tabelas .\n " + e.getMessage());
		}
	}

	public void atualizacaoAutomatica() {
		try {
			String ipConexao = BibGeral.prefsLer(this, "IPCONEXAO", "127.0.0.1:15420");
			String dataString = BibGeral.prefsLer(this, "DATAATUALIZACAO", "");
			// A missing stored date becomes today, so the first run never triggers an update.
			if (dataString.trim().length() <= 0)
				dataString = BibGeral.dataParaString(new Date());

			Date dataAtualizacao = BibGeral.stringParaData(dataString);
			// Today is passed through the same string format as the stored date before `before()`
			// compares them. Example: stored yesterday gives `before` true and an update; stored
			// today gives false.
			Date dataHoje = BibGeral.stringParaData(BibGeral.dataParaString(new Date()));

			if (ipConexao.length() > 0 && !ipConexao.equals("127.0.0.1:15420") && dataAtualizacao.before(dataHoje))
				atualizarTabelas();
		}
		catch (Exception e) {
			Mensagem.erro(this, "Erro atualizacaoAutomatica() .\n " + e.getMessage());
		}
		// Today's date is written even after an exception or when no update ran, so later calls on
		// the same day find no older date and skip the update.
		BibGeral.prefsSalvar(this, "DATAATUALIZACAO", BibGeral.dataParaString(new Date()));
	}

	private void carregaDadosBanco() {
		try {
			limpaErros();
			// `isProcessoBancoOK` copies `bd`'s error into this activity's state before
			// `configuracao` is read.
			if (isProcessoOk() && isProcessoBancoOK())
				configuracao = bd.retornaConfiguracao();

			// Both loaders are called even if `configuracao` was skipped; each checks its own
			// conditions.
			carregaDadosArea();
			carregaDadosUsuario();
		}
		catch (Exception e) {
			addErro("Erro ao carregar interface principal.\n " + e.getMessage());
		}
	}

	private void carregaDadosArea() {
		try {
			// Area loading checks only `bd`'s flag, not this activity's flag as user loading does.
			if (bd.isProcessoOk())
				listaAreas = bd.listarAreasCombo();

			if (bd.isProcessoOk()) {
				SpinnerAdapterBasico areaAdapter = new SpinnerAdapterBasico(this, listaAreas);
				cmbArea.setAdapter(areaAdapter);

 				// A missing or zero saved id selects the first entry.
 				int areaSalva = BibGeral.prefsLer(this, "ALMOXAREA_ID", 0);
				if (areaSalva > 0)
					setaAreaCombo(areaSalva);
				else
					setaAreaCombo(0);
			}
		}
		catch (Exception e) {
			addErro("Erro ao carregar separador.\n " + e.getMessage());
		}
	}

	private void setaAreaCombo(int codigo) {
		int posicao = -1;
		try {
			// A code of zero or less, or one not found, falls back to position 0. Example: code 7
			// absent from the list gives -1, then 0.
			if (codigo > 0)
				posicao = retornaPosicaoAreaCodigo(codigo);
			if (posicao < 0)
				posicao = 0;

			cmbArea.setSelection(posicao);
		}
		catch (Exception e) {
			cmbArea.setSelection(0);
			addErro("Erro setaSeparadorCombo().\n " + e.getMessage());
		}
	}

	private int retornaPosicaoAreaCodigo(int codigo) {
		int posicao = -1;
		try {
			// The loop stops at the first match, so a duplicate code resolves to its first
			// position; any exception yields -1.
			for (int linha = 0; linha < listaAreas.size() && posicao < 0; linha++) {
				int nArea = BibGeral.retornaCodigoStringCombo(listaAreas.get(linha));
				if (nArea == codigo)
					posicao = linha;
			}
		}
		catch (Exception e) {
			posicao = -1;
		}
		return posicao;
	}

	private int retornaAreaSelecionado() {
		int nArea = 0;
		try {
			// With no selection (-1) or an unparsable entry this returns 0, which
			// `validaInterface` treats as "no area chosen".
			if (cmbArea.getSelectedItemPosition() >= 0) {
				String s = (String) cmbArea.getItemAtPosition(cmbArea.getSelectedItemPosition());
				nArea = BibGeral.retornaCodigoStringCombo(s);
			}
		}
		catch (Exception e) {
		}
		return nArea;
	}

	//endregion

	//region Controle erros
	private boolean processoOk;

	public boolean isProcessoOk() {
		return this.processoOk;
	}

	private String mensagemErro;

	public String getMensagemErro() {
		return this.mensagemErro;
	}

	/**
	 * Appends after a newline, so right after `limpaErros` the message starts with `\n`. It always
	 * returns false.
	 */
	private boolean addErro(String mensagem) {
		this.mensagemErro = this.mensagemErro + "\n" + mensagem;
		this.processoOk = false;
		return isProcessoOk();
	}

	public void limpaErros() {
		this.mensagemErro = "";
		this.processoOk = true;
	}

	/**
	 * Moves `bd`'s error into this activity's state; `bd`'s own message is not cleared.
	 */
	private boolean isProcessoBancoOK() {
		if (!bd.isProcessoOk())
			addErro(bd.getMensagemErro());
		return isProcessoOk();
	}
	//endregion

	//region Menu
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.principal_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result is false only when an exception occurs; unmatched item ids still return true.
		boolean lProcessoOk = true;
		Intent opcao;
		try {
			// Each screen is started for a result, so the spinners reload when it closes.
			if (item.getItemId() == R.id.principal_menu_excluirBanco) {
				opcao = new Intent(this, ExcluirBanco.class);
				startActivityForResult(opcao, 0);
			}
			else if (item.getItemId() == R.id.principal_menu_TamanhoFonte) {
				opcao = new Intent(this, MudarFonte.class);
				startActivityForResult(opcao, 0);
			}
			else if (item.getItemId() == R.id.principal_menu_Configuracao) {
				opcao = new Intent(this, ConfiguracaoManut.class);
				startActivityForResult(opcao, 0);
			}
			else if (item.getItemId() == R.id.principal_menu_AtualizarTabelas) {
				atualizarTabelas();
			}
		}
		catch (Exception e) {
			Mensagem.erro(this, e.getMessage());
			lProcessoOk = false;
		}
		return lProcessoOk;
	}
	//endregion

	private void carregaDadosUsuario() {
		try {
			// Both checks gate users, so an earlier area error leaves the user spinner unloaded.
			if (isProcessoOk() && isProcessoBancoOK())
				listaUsuarios = bd.listarUsuariosCombo();

			if (isProcessoOk() && isProcessoBancoOK()) {
				SpinnerAdapterBasico adapter = new SpinnerAdapterBasico(this, listaUsuarios);
				cmbUsuario.setAdapter(adapter);

 				// The user is picked in this order: the saved preference, then the user id from
 				// `configuracao`, then the first entry.
 				int usuarioSalvo = BibGeral.prefsLer(this, "ALMOXUSUARIO_ID", 0);
				if (usuarioSalvo > 0)
					setaUsuarioCombo(usuarioSalvo);
				else if (configuracao != null && configuracao.getAlmoxUsuario_id() > 0)
					setaUsuarioCombo(configuracao.getAlmoxUsuario_id());
				 else
					setaUsuarioCombo(0);
			}
		}
		catch (Exception e) {
			addErro("Erro ao carregar usuario.\n " + e.getMessage());
		}
	}

	private void setaUsuarioCombo(int codigo) {
		int posicao = -1;
		try {
			if (codigo > 0)
				posicao = retornaPosicaoUsuarioCodigo(codigo);
			if (posicao < 0)
				posicao = 0;

			cmbUsuario.setSelection(posicao);
		}
		catch (Exception e) {
			cmbUsuario.setSelection(0);
			addErro("Erro setaUsuarioCombo().\n " + e.getMessage());
		}
	}

	private int retornaPosicaoUsuarioCodigo(int codigo) {
		int posicao = -1;
		try {
			// Same first-match search as for areas, over `listaUsuarios`.
			for (int linha = 0; linha < listaUsuarios.size() && posicao < 0; linha++) {
				int nUsuario = BibGeral.retornaCodigoStringCombo(listaUsuarios.get(linha));
				if (nUsuario == codigo)
					posicao = linha;
			}
		}
		catch (Exception e) {
			posicao = -1;
		}
		return posicao;
	}

	private int retornaUsuarioSelecionado() {
		int nUsuario = 0;
		try {
			// Returns 0 on no selection or parse failure, which validation reports as "no user
			// selected".
			if (cmbUsuario.getSelectedItemPosition() >= 0) {
				String s = (String) cmbUsuario.getItemAtPosition(cmbUsuario.getSelectedItemPosition());
				nUsuario = BibGeral.retornaCodigoStringCombo(s);
			}
		}
		catch (Exception e) {
		}
		return nUsuario;
	}

	//region Validacao
	private Banco bd;
	/**
	 * The checks run in order: version, area, user, database lookup, password. Each is skipped
	 * once an error exists, so usually only the first failure is shown, by the `finally` block.
	 */
	private boolean validaInterface() {
		try {
			limpaErros();
			if (isProcessoOk() && configuracao != null && !configuracao.isVersaoOk())
				addErro("Atualize o sistema para a versao " + configuracao.getVersaoFmt() + "\n");

			if (isProcessoOk()) {
				if (retornaAreaSelecionado() == 0)
					addErro("SELECIONE A AREA!!\n");
			}

			AlmoxUsuario almoxUsuario = null;
			int codigo = retornaUsuarioSelecionado();
			if (isProcessoOk()) {
				if (codigo == 0)
					addErro("SELECIONE O USUARIO!!.\n");
			}

			if (isProcessoOk())
				almoxUsuario = bd.retornaUsuario(codigo);

			if (isProcessoOk() && isProcessoBancoOK()) {
				if (almoxUsuario != null) {
					// The record must carry the requested id; a null record or a different id both
					// give "user not found".
					if (almoxUsuario.get_id() != codigo)
						addErro("Usuario nao encontrado.\n");
					else if (!almoxUsuario.getSenha().equals(txtSenha.getText().toString()))
						addErro("Senha invalida.\n");
				}
				else
					addErro("Usuario nao encontrado.\n");
			}

			// The password field is cleared only when every check passed.
			if (isProcessoOk())
				txtSenha.setText("");
		}
		catch (Exception e) {
			addErro("Erro ao carregar manutencao de configuracao.\n " + e.getMessage());
		}
		finally {
			if (!isProcessoOk())
				Mensagem.erro(this, getMensagemErro());
		}
		return isProcessoOk();
	}
	//endregion
}
