/*
 * Shows a titled alert, "Erro" or "Aviso", whose single OK button only closes it. show returns at
 * once, so code after the call runs while the alert is still on screen.
 */
package cf.web.bib;

import android.app.AlertDialog;
import android.content.Context;

public class Mensagem {

	public static void erro(Context context, String mensagem) {
		mostra(context, "Erro", mensagem);
	}

	public static void aviso(Context context, String mensagem) {
		mostra(context, "Aviso", mensagem);
	}

	private static void mostra(Context context, String titulo, String mensagem) {
		new AlertDialog.Builder(context)
			.setTitle(titulo)
			.setMessage(mensagem)
			.setPositiveButton("OK", null)
			.show();
	}
}
