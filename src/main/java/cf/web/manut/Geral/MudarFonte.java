/*
 * Lets the user set an application-wide font size. Three sample labels show their current pixel
 * sizes, and the text field starts with the stored size. The button saves the typed value under
 * CF_TAMANHO_FONTE_APLICATIVO and closes the screen.
 */
package cf.web.manut.Geral;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cf.web.bib.BibGeral;
import cf.web.bib.Mensagem;
import cf.web.client.R;

public class MudarFonte extends AppCompatActivity {

	private TextView lblExemploGrande;
	private TextView lblExemploMedio;
	private TextView lblExemploPequeno;
	private EditText txtTamanhoFonte;
	private Button   btnGravar;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.mudarfonte);
			btnGravar = (Button) findViewById(R.id.mudarFonte_btnGravar);    
			txtTamanhoFonte = (EditText) findViewById(R.id.mudarFonte_txtTamanhoFonte);
			lblExemploGrande = (TextView) findViewById(R.id.mudarFonte_lblExemploGrande);
			lblExemploMedio = (TextView) findViewById(R.id.mudarFonte_lblExemploMedio);
			lblExemploPequeno = (TextView) findViewById(R.id.mudarFonte_lblExemploPequeno);

			// getTextSize returns a float in pixels. A size of 24.0 becomes the string "24.0", and
			// after the replace the label reads "Grande (24 pixels)".
			lblExemploGrande.setText("Grande ("+ String.valueOf(lblExemploGrande.getTextSize()).replace(".0", "") + " pixels)");
			lblExemploMedio.setText("Medio ("+ String.valueOf(lblExemploMedio.getTextSize()).replace(".0", "") + " pixels)");
			lblExemploPequeno.setText("Pequeno ("+ String.valueOf(lblExemploPequeno.getTextSize()).replace(".0", "") + " pixels)");
			 
			btnGravar.setOnClickListener(new Button.OnClickListener() {  
				public void onClick(View v) {
					// An empty field stores an empty string. Any other text is stored as typed,
					// without trimming or a number check.
					if (txtTamanhoFonte.getText().toString().length() == 0) 
						BibGeral.prefsSalvar(v.getContext(), "CF_TAMANHO_FONTE_APLICATIVO", "");
					else
						BibGeral.prefsSalvar(v.getContext(), "CF_TAMANHO_FONTE_APLICATIVO", txtTamanhoFonte.getText().toString());

			    finish(); 
				}
			});

			// The field is prefilled with the stored size, so saving without a change keeps the
			// current setting.
			txtTamanhoFonte.setText(BibGeral.tamanhoFonteStr(this));
      txtTamanhoFonte.requestFocus();

		}
		catch (Exception e) {
			Mensagem.erro(this, "Erro ao carregar tela de configuração da fonte.\n " + e.getMessage());
			finish();
		}
	}

}
