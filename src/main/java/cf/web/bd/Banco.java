/*
 * Keeps the app's local SQLite copy of areas, separators, users, volume types, their links to
 * areas, routes and the configuration row. It creates or drops the tables, refreshes each table by
 * deleting every row and inserting one bean per row, and answers the lookups that the order
 * screens need. The processoOk flag is never set back to true, so callers can run a whole batch
 * and check isProcessoOk once at the end. Writes that must succeed or fail together go between
 * transacaoStart and transacaoEnd, with transacaoCommit called in between.
 */
package cf.web.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cf.web.bean.AlmoxArea;
import cf.web.bean.AlmoxSeparador;
import cf.web.bean.AlmoxUsuario;
import cf.web.bean.AlmoxVolumesTipo;
import cf.web.bean.AlmoxVolumesTipoArea;
import cf.web.bean.Configuracao;
import cf.web.bean.Rota;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Banco local (SQLite) com as tabelas de BancoConsts. Cada metodo guarda a falha em
 * isProcessoOk/getMensagemErro em vez de lancar; o banco e reaberto sempre que for usado
 * depois de fechaBanco.
 */
public class Banco {

	/**
	 * File name passed to openOrCreateDatabase, which keeps it in the app's private storage
	 * (MODE_PRIVATE).
	 */
	private static final String NOME_BANCO = "cfweb.db";
	/**
	 * Creation scripts in the order criarPersistencia and criarTabelasBanco run them.
	 * destroiTabelasBanco takes each table name from these same texts, so a table left out of this
	 * array is neither created nor dropped.
	 */
	private static final String[] TABELAS = {
		BancoConsts.TABELA_CONFIG,
		BancoConsts.TABELA_ALMOXAREA,
		BancoConsts.TABELA_ALMOXSEPARADOR,
		BancoConsts.TABELA_ALMOXUSUARIO,
		BancoConsts.TABELA_ALMOXVOLUMESTIPO,
		BancoConsts.TABELA_ALMOXVOLUMESTIPOAREA,
		BancoConsts.TABELA_ROTAS };
	/**
	 * Captures the first word after the CREATE prefix: for "CREATE TABLE IF NOT EXISTS ROTAS (_id
	 * ...)" group 1 is "ROTAS". The match is case-sensitive and expects single spaces.
	 */
	private static final Pattern NOME_TABELA = Pattern.compile("CREATE TABLE IF NOT EXISTS (\\w+)");

	private Context context;
	/**
	 * Opened lazily by abrirBanco and replaced whenever it is null or closed. It is shared by
	 * every query and by the transaction methods.
	 */
	private SQLiteDatabase db;
	/**
	 * Starts true and only addErro ever sets it to false. Once any step fails, it stays false for
	 * the life of this object, and transacaoCommit no longer marks a transaction successful.
	 */
	private boolean processoOk;
	private String mensagemErro;

	public Banco(Context context) {
		this.context = context;
		processoOk = true;
		mensagemErro = "";
		abrirBanco();
	}

	public boolean isProcessoOk() {
		return processoOk;
	}

	public String getMensagemErro() {
		return mensagemErro;
	}

	/**
	 * Appends with a leading line break, so the first message also begins with "\n". The returned
	 * flag is then always false.
	 */
	private boolean addErro(String mensagem) {
		mensagemErro = mensagemErro + "\n" + mensagem;
		processoOk = false;
		return isProcessoOk();
	}

	public boolean abrirBanco() {
		try {
			// Opens only when needed, so repeated calls from banco() reuse the same connection.
			if (db == null || !db.isOpen())
				db = context.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
		}
		catch (Exception e) {
			addErro("Erro ao abrir o banco de dados.\n" + e.getMessage());
		}
		return isProcessoOk();
	}

	private SQLiteDatabase banco() {
		abrirBanco();
		return db;
	}

	public void fechaBanco() {
		try {
			if (db != null && db.isOpen())
				db.close();
		}
		catch (Exception e) {
			addErro("Erro ao fechar o banco de dados.\n" + e.getMessage());
		}
	}

	//region Transacao
	public void transacaoStart() {
		try {
			// Opens the database if needed before beginning. This is the call that makes db valid
			// for transacaoCommit and transacaoEnd, which use the field directly.
			banco().beginTransaction();
		}
		catch (Exception e) {
			addErro("Erro ao iniciar transacao.\n" + e.getMessage());
		}
	}

	/** Marca a transacao para gravar, so quando nao houve erro. */
	public void transacaoCommit() {
		try {
			// When an error has been recorded, setTransactionSuccessful is skipped, so the later
			// endTransaction rolls back every write since transacaoStart. Outside a transaction
			// nothing happens.
			if (isProcessoOk() && db.inTransaction())
				db.setTransactionSuccessful();
		}
		catch (Exception e) {
			addErro("Erro ao gravar transacao.\n" + e.getMessage());
		}
	}

	public void transacaoEnd() {
		try {
			// Must come after transacaoCommit: endTransaction keeps the writes only if the
			// transaction was marked successful, and otherwise discards them.
			if (db.inTransaction())
				db.endTransaction();
		}
		catch (Exception e) {
			addErro("Erro ao finalizar transacao.\n" + e.getMessage());
		}
	}
	//endregion

	//region Estrutura
	private static String nomeTabela(String sql) {
		Matcher m = NOME_TABELA.matcher(sql);
		// Returns an empty string when the text has no CREATE prefix.
		return m.find() ? m.group(1) : "";
	}

	/** Cada texto de BancoConsts tem dois comandos (tabela e indice): executa um por um. */
	private void executaScript(String sql) {
		// Splitting on every ';' assumes the scripts have no semicolon inside a literal. The blank
		// piece after the final ';' is skipped by the length check.
		for (String comando : sql.split(";")) {
			if (comando.trim().length() > 0)
				banco().execSQL(comando);
		}
	}

	private boolean existeTabela(String tabela) {
		// The name is bound as a parameter. moveToFirst is true only when sqlite_master holds a
		// table with exactly that name.
		Cursor c = banco().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { tabela });
		try {
			return c.moveToFirst();
		}
		finally {
			c.close();
		}
	}

	/** Roda a cada inicio: cria so as tabelas (com seus indices) que ainda nao existem. */
	public boolean criarPersistencia() {
		try {
			for (String sql : TABELAS) {
				// A table that already exists keeps its rows, and its whole script, index
				// included, is skipped. Because the loop sits inside one try, the first failing
				// script stops the remaining tables.
				if (!existeTabela(nomeTabela(sql)))
					executaScript(sql);
			}
		}
		catch (Exception e) {
			addErro("Erro ao criar tabelas.\n" + e.getMessage());
		}
		return isProcessoOk();
	}

	public boolean criarTabelasBanco() {
		try {
			// Runs every script whether or not the table exists. The first exception ends the
			// loop, so later tables in the array are not created.
			for (String sql : TABELAS)
				executaScript(sql);
		}
		catch (Exception e) {
			addErro("Erro ao criar tabelas.\n" + e.getMessage());
		}
		return isProcessoOk();
	}

	public boolean destroiTabelasBanco() {
		try {
			for (String sql : TABELAS)
				banco().execSQL("DROP TABLE IF EXISTS " + nomeTabela(sql));
		}
		catch (Exception e) {
			addErro("Erro ao excluir tabelas.\n" + e.getMessage());
		}
		return isProcessoOk();
	}
	//endregion

	//region Configuracao
	/** A linha de CONFIG; sem ela, uma configuracao vazia (nunca null). */
	public Configuracao retornaConfiguracao() {
		Configuracao configuracao = new Configuracao();
		try {
			// With several rows, the lowest _id wins. The column positions 0 to 4 read below
			// follow this select list.
			Cursor c = banco().rawQuery("SELECT _id, IP, ALMOXUSUARIO_ID, VERSAO, MOSTRARVALOR FROM CONFIG ORDER BY _id LIMIT 1", null);
			try {
				// When the table is empty, every field keeps the default of a new Configuracao.
				if (c.moveToFirst()) {
					configuracao.set_id(c.getInt(0));
					configuracao.setIp(c.getString(1));
					configuracao.setAlmoxUsuario_id(c.getInt(2));
					configuracao.setVersao(c.getString(3));
					configuracao.setMostraValorPedidos(c.getString(4));
				}
			}
			finally {
				c.close();
			}
		}
		catch (Exception e) {
			addErro("Erro ao ler configuracao.\n" + e.getMessage());
		}
		return configuracao;
	}

	public boolean alteraConfiguracao(Configuracao configuracao) {
		try {
			ContentValues valores = new ContentValues();
			valores.put("IP", configuracao.getIp());
			valores.put("ALMOXUSUARIO_ID", configuracao.getAlmoxUsuario_id());
			valores.put("VERSAO", configuracao.getVersao());
			valores.put("MOSTRARVALOR", configuracao.getMostraValorPedidos());
			// Updates by _id first. When no row has that id, as on a new database, the row is
			// inserted and SQLite chooses _id. The new id is written back into the caller's
			// object, so its next save updates the row instead of inserting another.
			if (banco().update("CONFIG", valores, "_id = ?", new String[] { String.valueOf(configuracao.get_id()) }) == 0)
				configuracao.set_id((int) banco().insertOrThrow("CONFIG", null, valores));
		}
		catch (Exception e) {
			addErro("Erro ao gravar configuracao.\n" + e.getMessage());
		}
		return isProcessoOk();
	}
	//endregion

	//region Exclusao e inclusao (atualizacao das tabelas)
	private boolean exclui(String tabela) {
		try {
			// A null where clause deletes every row; this empties a table before it is reloaded.
			banco().delete(tabela, null, null);
		}
		catch (Exception e) {
			addErro("Erro ao excluir " + tabela + ".\n" + e.getMessage());
		}
		return isProcessoOk();
	}

	private boolean insere(String tabela, ContentValues valores) {
		try {
			// insertOrThrow turns a rejected row, such as a constraint violation, into an
			// exception that is recorded here; later inserts still run.
			banco().insertOrThrow(tabela, null, valores);
		}
		catch (Exception e) {
			addErro("Erro ao incluir em " + tabela + ".\n" + e.getMessage());
		}
		return isProcessoOk();
	}

	public boolean excluiAlmoxSeparadores() {
		return exclui("ALMOXSEPARADOR");
	}

	public boolean insereAlmoxSeparador(AlmoxSeparador almoxSeparador) {
		ContentValues valores = new ContentValues();
		// The bean's own id is stored as _id, so local ids match the ids the rows were loaded
		// with; the other insere methods do the same.
		valores.put("_id", almoxSeparador.get_id());
		valores.put("NOME", almoxSeparador.getNome());
		valores.put("TIPO", almoxSeparador.getTipo());
		valores.put("BLOQUEIACODBARRAS", almoxSeparador.getBloqueiaCodBarras());
		return insere("ALMOXSEPARADOR", valores);
	}

	public boolean excluiRotas() {
		return exclui("ROTAS");
	}

	public boolean insereRota(Rota rota) {
		ContentValues valores = new ContentValues();
		// Rota keeps its id in rota_Id, which goes into the _id column.
		valores.put("_id", rota.getRota_Id());
		valores.put("NOME", rota.getNome());
		return insere("ROTAS", valores);
	}

	public boolean excluiAlmoxArea() {
		return exclui("ALMOXAREA");
	}

	public boolean insereAlmoxArea(AlmoxArea almoxArea) {
		ContentValues valores = new ContentValues();
		valores.put("_id", almoxArea.get_id());
		valores.put("DESCRICAO", almoxArea.getDescricao());
		valores.put("PDABLOQUEARENTREGA", almoxArea.getBloqueiaEntrega());
		valores.put("BLOQUEARENCAMINHAR", almoxArea.getBloquearEncaminhar());
		return insere("ALMOXAREA", valores);
	}

	public boolean excluiAlmoxUsuarios() {
		return exclui("ALMOXUSUARIO");
	}

	public boolean insereAlmoxUsuario(AlmoxUsuario almoxUsuario) {
		ContentValues valores = new ContentValues();
		valores.put("_id", almoxUsuario.get_id());
		valores.put("NOME", almoxUsuario.getNome());
		valores.put("SENHA", almoxUsuario.getSenha());
		return insere("ALMOXUSUARIO", valores);
	}

	public boolean excluiAlmoxVolumesTipo() {
		return exclui("ALMOXVOLUMESTIPO");
	}

	public boolean insereAlmoxVolumesTipo(AlmoxVolumesTipo almoxVolumesTipo) {
		ContentValues valores = new ContentValues();
		valores.put("_id", almoxVolumesTipo.get_id());
		valores.put("DESCRICAO", almoxVolumesTipo.getDescricao());
		valores.put("ALUMINIO", almoxVolumesTipo.getAluminio());
		return insere("ALMOXVOLUMESTIPO", valores);
	}

	public boolean excluiAlmoxVolumesTipoArea() {
		return exclui("ALMOXVOLUMESTIPOAREA");
	}

	public boolean insereAlmoxVolumesTipoArea(AlmoxVolumesTipoArea almoxVolumesTipoArea) {
		ContentValues valores = new ContentValues();
		valores.put("_id", almoxVolumesTipoArea.get_id());
		valores.put("ALMOXVOLUMESTIPO_id", almoxVolumesTipoArea.getAlmoxVolumesTipo_id());
		valores.put("ALMOXAREA_ID", almoxVolumesTipoArea.getAlmoxArea_id());
		return insere("ALMOXVOLUMESTIPOAREA", valores);
	}
	//endregion

	//region Consultas
	/** Itens de combo "(id) NOME" a partir de uma consulta de duas colunas. */
	private ArrayList<String> listarCombo(ArrayList<String> lista, String sql) {
		try {
			Cursor c = banco().rawQuery(sql, null);
			try {
				// Each row becomes "(id) text": id 3 with NOME "JOAO" gives "(3) JOAO", which
				// BibGeral.retornaCodigoStringCombo reads back as 3. Rows are appended to the list
				// passed in, so after a failure it still returns the rows read before the error.
				while (c.moveToNext())
					lista.add("(" + c.getInt(0) + ") " + c.getString(1));
			}
			finally {
				c.close();
			}
		}
		catch (Exception e) {
			addErro("Erro ao listar.\n" + e.getMessage());
		}
		return lista;
	}

	public ArrayList<String> listarAreasCombo() {
		return listarCombo(new ArrayList<String>(), "SELECT _id, DESCRICAO FROM ALMOXAREA ORDER BY _id");
	}

	public ArrayList<String> listarUsuariosCombo() {
		return listarCombo(new ArrayList<String>(), "SELECT _id, NOME FROM ALMOXUSUARIO ORDER BY _id");
	}

	public ArrayList<String> listarSeparadoresCombo() {
		return listarCombo(new ArrayList<String>(), "SELECT _id, NOME FROM ALMOXSEPARADOR ORDER BY _id");
	}

	/** As rotas, depois do item "(999999) TODAS AS ROTAS". */
	public ArrayList<String> listarRotasCombo() {
		ArrayList<String> lista = new ArrayList<String>();
		// Added before the query, so it is always the first item, even when ROTAS is empty or the
		// query fails.
		lista.add("(999999) TODAS AS ROTAS");
		return listarCombo(lista, "SELECT _id, NOME FROM ROTAS ORDER BY _id");
	}

	/** O usuario do codigo; null quando nao existe. */
	public AlmoxUsuario retornaUsuario(int codigo) {
		// Stays null both when no row matches and when the query fails; only a failure sets the
		// error flag.
		AlmoxUsuario almoxUsuario = null;
		try {
			Cursor c = banco().rawQuery("SELECT _id, NOME, SENHA FROM ALMOXUSUARIO WHERE _id = ?", new String[] { String.valueOf(codigo) });
			try {
				if (c.moveToFirst()) {
					almoxUsuario = new AlmoxUsuario();
					almoxUsuario.set_id(c.getInt(0));
					almoxUsuario.setNome(c.getString(1));
					almoxUsuario.setSenha(c.getString(2));
				}
			}
			finally {
				c.close();
			}
		}
		catch (Exception e) {
			addErro("Erro ao ler usuario.\n" + e.getMessage());
		}
		return almoxUsuario;
	}

	private AlmoxArea retornaArea(int codigo) {
		// Unlike retornaUsuario, a missing area yields a new AlmoxArea rather than null.
		AlmoxArea almoxArea = new AlmoxArea();
		try {
			Cursor c = banco().rawQuery("SELECT _id, DESCRICAO, PDABLOQUEARENTREGA, BLOQUEARENCAMINHAR FROM ALMOXAREA WHERE _id = ?", new String[] { String.valueOf(codigo) });
			try {
				if (c.moveToFirst()) {
					almoxArea.set_id(c.getInt(0));
					almoxArea.setDescricao(c.getString(1));
					almoxArea.setBloqueiaEntrega(c.getString(2));
					almoxArea.setBloquearEncaminhar(c.getString(3));
				}
			}
			finally {
				c.close();
			}
		}
		catch (Exception e) {
			addErro("Erro ao ler area.\n" + e.getMessage());
		}
		return almoxArea;
	}

	public boolean isBloqueiaMoverParaEntrega(int almoxAreaId) {
		// True only for the exact, case-sensitive text "SIM" in PDABLOQUEARENTREGA.
		return retornaArea(almoxAreaId).getBloqueiaEntrega().equals("SIM");
	}

	public boolean isBloquearEncaminharPedidos(int almoxAreaId) {
		// True only for the exact, case-sensitive text "SIM" in BLOQUEARENCAMINHAR.
		return retornaArea(almoxAreaId).getBloquearEncaminhar().equals("SIM");
	}

	/** Os tipos de volume ligados a area em ALMOXVOLUMESTIPOAREA. */
	public ArrayList<AlmoxVolumesTipo> listarVolumesTiposArea(int almoxAreaId) {
		ArrayList<AlmoxVolumesTipo> lista = new ArrayList<AlmoxVolumesTipo>();
		try {
			// Ordering by T._id fixes the list order. PedidoVolumes pairs each entry with the
			// input row built at the same index.
			Cursor c = banco().rawQuery("SELECT T._id, T.DESCRICAO, T.ALUMINIO FROM ALMOXVOLUMESTIPO T "
				+ "JOIN ALMOXVOLUMESTIPOAREA A ON A.ALMOXVOLUMESTIPO_id = T._id WHERE A.ALMOXAREA_ID = ? ORDER BY T._id",
				new String[] { String.valueOf(almoxAreaId) });
			try {
				while (c.moveToNext()) {
					AlmoxVolumesTipo tipo = new AlmoxVolumesTipo();
					tipo.set_id(c.getInt(0));
					tipo.setDescricao(c.getString(1));
					tipo.setAluminio(c.getInt(2));
					lista.add(tipo);
				}
			}
			finally {
				c.close();
			}
		}
		catch (Exception e) {
			addErro("Erro ao listar tipos de volumes.\n" + e.getMessage());
		}
		return lista;
	}
	//endregion
}
