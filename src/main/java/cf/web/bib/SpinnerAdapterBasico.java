/*
 * Binds a list of strings, such as the "(id) NOME" combo items from Banco, to a spinner, using the
 * platform's stock item and drop-down layouts.
 */
package cf.web.bib;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class SpinnerAdapterBasico extends ArrayAdapter<String> {

	public SpinnerAdapterBasico(Context context, ArrayList<String> itens) {
		super(context, android.R.layout.simple_spinner_item, itens);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
