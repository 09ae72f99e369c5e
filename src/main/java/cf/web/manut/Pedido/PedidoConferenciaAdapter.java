/*
 * Fills the conference list rows. getView reuses a recycled row when the list passes one,
 * otherwise it inflates pedidoconferencialinha. It then applies the configured font size and
 * writes the product's fields with their "Cod.:" and "Local:" prefixes, taking each row's product
 * through getItem from the array given to the constructor.
 */
package cf.web.manut.Pedido;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cf.web.bean.PedidoProduto;
import cf.web.bib.BibGeral;
import cf.web.client.R;

import java.text.DecimalFormat;

/**
 * Uma linha por produto do pedido na conferencia: nome, codigo de fabrica, quantidade, unidade e
 * local.
 */
public class PedidoConferenciaAdapter extends ArrayAdapter<PedidoProduto> {

    private LayoutInflater inflater;

    public PedidoConferenciaAdapter(Activity context, PedidoProduto[] pedidoProdutos) {
        super(context, R.layout.pedidoconferencialinha, pedidoProdutos);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View viewLinha, ViewGroup parent) {
        // Reusing viewLinha avoids inflating a row on every scroll. Every label is rewritten
        // below, so nothing from the previous product remains.
        if (viewLinha == null) {
            viewLinha = inflater.inflate(R.layout.pedidoconferencialinha, parent, false);
        }
        TextView lblProdNome = (TextView) viewLinha.findViewById(R.id.pedidoConferencia_lblProdNome);
        TextView lblCodFab = (TextView) viewLinha.findViewById(R.id.pedidoConferencia_lblCodFab);
        TextView lblQuantidade = (TextView) viewLinha.findViewById(R.id.pedidoConferencia_lblQuantidade);
        TextView lblUnidade = (TextView) viewLinha.findViewById(R.id.pedidoConferencia_lblUnidade);
        TextView lblLocal = (TextView) viewLinha.findViewById(R.id.pedidoConferencia_lblLocal);

        // Read from preferences on every call, so a font change applies to rows drawn afterwards;
        // 0 keeps the layout's sizes.
        float nTamanhoFonte = BibGeral.tamanhoFontePx(viewLinha.getContext());
        if (nTamanhoFonte > 0) {
            lblProdNome.setTextSize(nTamanhoFonte);
            lblCodFab.setTextSize(nTamanhoFonte);
            lblQuantidade.setTextSize(nTamanhoFonte);
            lblUnidade.setTextSize(nTamanhoFonte);
            lblLocal.setTextSize(nTamanhoFonte);
        }

        PedidoProduto pedidoProduto = getItem(position);
        lblProdNome.setText(pedidoProduto.getProdNome());
        lblCodFab.setText("Cod.: " + pedidoProduto.getCodFab());
        // Groups thousands and keeps at most three decimals, using the default locale's symbols:
        // 1234.5 becomes "1,234.5" in an English locale, 12 becomes "12", and 0.12345 rounds to
        // "0.123".
        lblQuantidade.setText(new DecimalFormat("###,###,##0.###").format(pedidoProduto.getQuantidade()));
        lblUnidade.setText(pedidoProduto.getUnidade());
        lblLocal.setText("Local: " + pedidoProduto.getLocal());
        return viewLinha;
    }
}
