package cf.web.bib;

import android.app.AlertDialog;
import android.content.Context;

/** Pergunta ao usuario; quem chama acrescenta os botoes em builder antes de show(). */
public class Dialogo {

	public AlertDialog.Builder builder;

	public Dialogo(Context context, String mensagem, String titulo) {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(titulo);
		builder.setMessage(mensagem);
		builder.setCancelable(false);
	}

	public void show() {
		builder.show();
	}
}
