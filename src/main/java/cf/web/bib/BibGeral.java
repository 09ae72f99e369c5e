package cf.web.bib;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rotinas gerais: preferencias do aplicativo (todas gravadas como texto), tamanho da fonte,
 * datas, codigo dos itens de combo "(N) NOME" e o endereco do servidor WMS (IPCONEXAO = host:porta).
 */
public class BibGeral {

	private static final String PREFERENCIAS = "cf.web.client";
	private static final String FORMATO_DATA = "dd/MM/yyyy";

	private static SharedPreferences preferencias(Context context) {
		return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}

	public static void prefsSalvar(Context context, String chave, String valor) {
		preferencias(context).edit().putString(chave, valor).commit();
	}

	public static String prefsLer(Context context, String chave, String padrao) {
		return preferencias(context).getString(chave, padrao);
	}

	/** Le o texto gravado como numero; ausente, vazio ou invalido devolve o padrao. */
	public static int prefsLer(Context context, String chave, int padrao) {
		try {
			return Integer.parseInt(prefsLer(context, chave, "").trim());
		}
		catch (NumberFormatException e) {
			return padrao;
		}
	}

	public static String tamanhoFonteStr(Context context) {
		return prefsLer(context, "CF_TAMANHO_FONTE_APLICATIVO", "");
	}

	/** Tamanho da fonte configurado em MudarFonte; 0 quando vazio ou invalido. */
	public static float tamanhoFontePx(Context context) {
		try {
			return Float.parseFloat(tamanhoFonteStr(context).trim().replace(',', '.'));
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String dataParaString(Date data) {
		return new SimpleDateFormat(FORMATO_DATA).format(data);
	}

	public static Date stringParaData(String data) throws ParseException {
		return new SimpleDateFormat(FORMATO_DATA).parse(data);
	}

	/** O numero entre parenteses no inicio do item: "(999999) TODAS AS ROTAS" devolve 999999; sem ele, 0. */
	public static int retornaCodigoStringCombo(String item) {
		String texto = item.trim();
		int fim = texto.indexOf(')');
		if (!texto.startsWith("(") || fim < 0)
			return 0;
		try {
			return Integer.parseInt(texto.substring(1, fim).trim());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int retornaAlmoxAreaId(Context context) {
		return prefsLer(context, "ALMOXAREA_ID", 0);
	}

	public static int retornaAlmoxusuarioId(Context context) {
		return prefsLer(context, "ALMOXUSUARIO_ID", 0);
	}

	private static String ipConexao(Context context) {
		return prefsLer(context, "IPCONEXAO", "127.0.0.1:15420").trim();
	}

	public static String ipConexaoConfiguracao(Context context) {
		String ipConexao = ipConexao(context);
		int separador = ipConexao.lastIndexOf(':');
		return separador < 0 ? ipConexao : ipConexao.substring(0, separador);
	}

	/** A porta depois de ':' em IPCONEXAO; sem porta, 15420. */
	public static int portaConexaoConfiguracao(Context context) {
		String ipConexao = ipConexao(context);
		int separador = ipConexao.lastIndexOf(':');
		return separador < 0 ? 15420 : Integer.parseInt(ipConexao.substring(separador + 1).trim());
	}
}
