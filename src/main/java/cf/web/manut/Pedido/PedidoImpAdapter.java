/*
 * Renders each order row, a string of fields joined by ';', into one list item. The row shows the
 * order number, client, product count, formatted value, shortened date and time, a route text and
 * a priority colour bar. getView splits the row by the index constants and applies the configured
 * font size, sizing the colour bar from it. It also attaches a click listener that splits the same
 * row again and passes the order id, situation, position and separation field to the hosting
 * PedidoImpLista screen. The configuracao field must be set before rows are drawn.
 */
package cf.web.manut.Pedido;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cf.web.bean.Configuracao;
import cf.web.bib.BibGeral;
import cf.web.bib.Mensagem;
import cf.web.client.R;

import java.text.DecimalFormat;

public class PedidoImpAdapter extends ArrayAdapter<String> {

    // Definicao das [posicoes] correspondentes no vetor separado por [;]
    public static final int nPedvenda_id = 0;      // 1
    public static final int nPrioridade = 1;       // 2
    public static final int nData = 2;             // 3
    public static final int nHora = 3;             // 4
    public static final int nQuantidade = 4;       // 5
    public static final int nValor = 5;            // 6
    public static final int nSituacao = 6;         // 7
    public static final int nPosicao = 7;          // 8
    public static final int nAlmoxSeparaCab = 8;   // 9
    public static final int nCliCodigo = 9;        // 10
    public static final int nCliNome = 10;         // 11
    public static final int nRotaCodigo = 11;      // 12
    public static final int nRotaNome = 12;        // 13
    public static final int nTranspCodigo = 13;    // 14
    public static final int nTranspNome = 14;      // 15
    public static final int nDataConferencia = 15; // 16
    /**
     * Highest index used, so a complete row has 17 fields; getView treats this last field as
     * optional and falls back to nHora when it is absent.
     */
    public static final int nHoraConferencia = 16; // 17

    private LayoutInflater inflater;
    /**
     * Same array given to the superclass; the click listener re-reads it by the position stored in
     * the row's tag.
     */
    private String[] linhasPedido;
    private int almoxAreaId;

    /**
     * Read by getView for every row, so it must be assigned through setConfiguracao before the
     * list is displayed.
     */
    private Configuracao configuracao;

    // Retorna a variavel configuracao
    public Configuracao getConfiguracao() { return configuracao; }

    // Atualiza a variavel configuracao
    public void setConfiguracao(Configuracao configuracao) { this.configuracao = configuracao; }

    public PedidoImpAdapter(Activity context, String[] linhasPedido){
        super(context, R.layout.pedidoimplinha, linhasPedido);
        inflater = LayoutInflater.from(context);
        this.linhasPedido = linhasPedido;
        almoxAreaId = BibGeral.retornaAlmoxAreaId(context);
    }

    @Override
    public View getView(final int position, View viewLinha, ViewGroup parent) {

        // Recycled row views are reused, so every field below is set again on each call.
        if(viewLinha == null) {
            viewLinha = inflater.inflate(R.layout.pedidoimplinha, parent, false);
        }
        TextView lblCodigo = (TextView)viewLinha.findViewById(R.id.pedidoImpLista_lblCodigo);
        TextView lblData = (TextView)viewLinha.findViewById(R.id.pedidoImpLista_lblData);
        TextView lblHora = (TextView)viewLinha.findViewById(R.id.pedidoImpLista_lblHora);
        TextView lblCliente = (TextView)viewLinha.findViewById(R.id.pedidoImpLista_lblCliente);
        TextView lblRota = (TextView)viewLinha.findViewById(R.id.pedidoImpLista_lblRota);
        TextView lblQuantidadeProdutos = (TextView)viewLinha.findViewById(R.id.pedidoImpLista_lblQuantidadeProdutos);
        TextView lblCor = (TextView)viewLinha.findViewById(R.id.pedidoImpLista_lblCor);
        TextView lblValor = (TextView)viewLinha.findViewById(R.id.pedidoImpLista_lblValor);

        // Grouped thousands and exactly two decimals; separators follow the device's default
        // locale, so 1234.5 shows as 1,234.50 or 1.234,50.
        DecimalFormat dfDois = new DecimalFormat("###,###,###,##0.00");

        // Verifica o tamanho da fonte configurado e aplica nos campos da tela
        float nTamanhoFonte = BibGeral.tamanhoFontePx(viewLinha.getContext());
        // A non-positive size keeps the sizes from the layout.
        if(nTamanhoFonte > 0) {
            lblCodigo.setTextSize(nTamanhoFonte);
            lblData.setTextSize(nTamanhoFonte);
            lblHora.setTextSize(nTamanhoFonte);
            lblCliente.setTextSize(nTamanhoFonte);
            lblRota.setTextSize(nTamanhoFonte);
            lblQuantidadeProdutos.setTextSize(nTamanhoFonte);
            lblCor.setTextSize(nTamanhoFonte);

            // Onde tem a cor da prioridade, definir a altura do componente de acordo com o tamanho da fonte
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)lblCor.getLayoutParams();
            // The bar height follows the font: a size of 14.6 rounds to 15, giving a height of 60.
            params.height = Math.round(nTamanhoFonte) * 4;
            lblCor.setLayoutParams(params);
        }

        // String.split drops trailing empty strings, so a row whose last fields are empty yields a
        // shorter array.
        String[] aPedvenda = linhasPedido[position].split(";");
        lblCliente.setText(aPedvenda[nCliNome]);
        lblCodigo.setText(" Pedido: " + aPedvenda[nPedvenda_id]);
        lblQuantidadeProdutos.setText(aPedvenda[nQuantidade] + " produto(s)");
        // The value field must parse as a double here; this line is outside the try block below.
        lblValor.setText("Valor " + dfDois.format(Double.parseDouble(aPedvenda[nValor])));
        if(!configuracao.mostrarValorPedido()) lblValor.setVisibility(View.GONE);
        // A ten-character value loses its characters at positions 6 and 7, so abcdefghij is shown
        // as abcdefij; any other length is shown unchanged.
        if(aPedvenda[nData].trim().length() == 10) {
            lblData.setText(aPedvenda[nData].substring(0, 6) + aPedvenda[nData].substring(8, 10));
        }else{
            lblData.setText(aPedvenda[nData]);
        }

        // Verifica se existe a hora da conferencia no vetor
        if(aPedvenda.length > nHoraConferencia) {
            // An eight-character time keeps its first five characters, so hh:mm:ss becomes hh:mm.
            if (aPedvenda[nHoraConferencia].trim().length() == 8)
                lblHora.setText(aPedvenda[nHoraConferencia].substring(0, 5));
            else
                lblHora.setText(aPedvenda[nHoraConferencia]);
        }else{
            if (aPedvenda[nHora].trim().length() == 8)
                lblHora.setText(aPedvenda[nHora].substring(0, 5));
            else
                lblHora.setText(aPedvenda[nHora]);
        }

        // Prioridade 0 = Balcao, 1 = Transportadora, demais = rota
        try{
            // A non-numeric priority, or a non-numeric route code further down, throws into the
            // catch and shows SEM ROTA.
            if(Integer.parseInt(aPedvenda[nPrioridade]) == 0) {
                lblRota.setText("BALCÃO");
                lblCor.setBackgroundColor(Color.parseColor("#ffcc0000"));
            }else{
                if(Integer.parseInt(aPedvenda[nPrioridade]) == 1) {
                    lblRota.setText("TRANSPORTADORA " + aPedvenda[nTranspNome]);
                    lblCor.setBackgroundColor(Color.parseColor("#ffeb3b"));
                }else{
                    // A route name is shown only when the route code is positive and the trimmed
                    // name is not empty.
                    if(Integer.parseInt(aPedvenda[nRotaCodigo]) > 0 && aPedvenda[nRotaNome].trim().length() != 0)
                        lblRota.setText(aPedvenda[nRotaNome].trim());
                    else
                        lblRota.setText("SEM ROTA");
                    // Colour value 0 is fully transparent, so these rows show no priority bar.
                    lblCor.setBackgroundColor(0);
                }
            }
        }catch (Exception e) {
            // se der algum erro, mostra sem rota
            lblRota.setText("SEM ROTA");
            lblCor.setBackgroundColor(0);
        }

        // The tag keeps the row's current position, which changes when the view is recycled, so
        // the click reads the right line.
        viewLinha.setTag(position);
        viewLinha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The cast fails if the list is not hosted by PedidoImpLista; that exception,
                    // like a non-numeric id, is caught and shown as an error message.
                    PedidoImpLista pedido = (PedidoImpLista)v.getContext();

                    int posicao = (Integer)v.getTag();
                    String[] aPedvenda = linhasPedido[posicao].split(";");
                    pedido.setPedidoSelecionado(Integer.parseInt(aPedvenda[nPedvenda_id]),
                                aPedvenda[nSituacao],
                                aPedvenda[nPosicao],
                                Integer.parseInt(aPedvenda[nAlmoxSeparaCab]));

                }catch (Exception e) {
                    Mensagem.erro(v.getContext(),"Erro ao retornar pedido selecionado.\n " + e.getMessage());
                }
            }
        });

        return  viewLinha;
    }
}
