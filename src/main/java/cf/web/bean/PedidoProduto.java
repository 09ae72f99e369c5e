/*
 * A flat holder for one product line of an order. Order-level data (order id, priority, date,
 * time, client, route, carrier, seller, city) repeats on every item, next to the item's own data
 * (item id, product, manufacturer code, unit, location, group, subgroup, quantity, note, checked
 * flag). Getters and setters copy values as they are, with no checks or conversions.
 */
package cf.web.bean;

public class PedidoProduto {

    /**
     * Fields start with a capital, so each setter's lowercase parameter is a different name and
     * the unqualified assignment reaches the field. Renaming a parameter to exactly the field name
     * would make it assign to itself.
     */
    private int Pedvenda_id;
    private int Prioridade;
    /**
     * Date and time are kept as plain Strings. No parsing or format is applied here, so their
     * format is whatever the caller supplies.
     */
    private String Data;
    private String Hora;
    /**
     * Ints default to 0 and Strings to null until set, so an unset client name returns null, not
     * an empty text.
     */
    private int CliCodigo;
    private String CliNome;
    private int RotaCodigo;
    private String RotaNome;
    private int TranspCodigo;
    private String TranspNome;
    private String Vendedor;
    private int PedVendaItemId ;
    private int ProdId;
    private String CodFab; 
    private String ProdNome; 
    private String Unidade;
    private String Local; 
    /**
     * Group and subgroup are each stored as an id plus name pair; nothing here checks that the two
     * agree.
     */
    private int ProdGrupoId; 
    private String ProdGrupoNome; 
    private int ProdSubGrupoId;
    private String ProdSubGrupoNome;
    /**
     * A double, so fractional quantities can be held; it reads 0.0 until set.
     */
    private double Quantidade ;
    private String Observacao;
    /**
     * Kept as an int rather than a boolean. Any value is accepted, and it reads 0 until set.
     */
    private int Checado;
    private String Cidade;


    public int getPedvenda_id() {
        return Pedvenda_id;
    }
    public void setPedvenda_id(int pedvenda_id) {
        Pedvenda_id = pedvenda_id;
    }

    public int getPrioridade() {
        return Prioridade;
    }
    public void setPrioridade(int prioridade) {
        Prioridade = prioridade;
    }
    public String getData() {
        return Data;
    }
    public void setData(String data) {
        Data = data;
    }
    public String getHora() {
        return Hora;
    }
    public void setHora(String hora) {
        Hora = hora;
    }
    public int getCliCodigo() {
        return CliCodigo;
    }
    public void setCliCodigo(int cliCodigo) {
        CliCodigo = cliCodigo;
    }
    
    public String getCliNome() {
        return CliNome;
    }
    public void setCliNome(String cliNome) {
        CliNome = cliNome;
    }
    
    public int getRotaCodigo() {
        return RotaCodigo;
    }
    public void setRotaCodigo(int rotaCodigo) {
        RotaCodigo = rotaCodigo;
    }
    public String getRotaNome() {
        return RotaNome;
    }
    public void setRotaNome(String rotaNome) {
        RotaNome = rotaNome;
    }
    public int getTranspCodigo() {
        return TranspCodigo;
    }
    public void setTranspCodigo(int transpCodigo) {
        TranspCodigo = transpCodigo;
    }
    public String getTranspNome() {
        return TranspNome;
    }
    public void setTranspNome(String transpNome) {
        TranspNome = transpNome;
    }
    public String getVendedor() {
        return Vendedor;
    }
    public void setVendedor(String vendedor) {
        Vendedor = vendedor;
    }
    public int getPedVendaItemId() {
        return PedVendaItemId;
    }
    public void setPedVendaItemId(int pedVendaItemId) {
        PedVendaItemId = pedVendaItemId;
    }
    public int getProdId() {
        return ProdId;
    }
    public void setProdId(int prodId) {
        ProdId = prodId;
    }
    public String getCodFab() {
        return CodFab;
    }
    public void setCodFab(String codFab) {
        CodFab = codFab;
    }
    public String getProdNome() {
        return ProdNome;
    }
    public void setProdNome(String prodNome) {
        ProdNome = prodNome;
    }
    public String getUnidade() {
        return Unidade;
    }
    public void setUnidade(String unidade) {
        Unidade = unidade;
    }
    public String getLocal() {
        return Local;
    }
    public void setLocal(String local) {
        Local = local;
    }
    public int getProdGrupoId() {
        return ProdGrupoId;
    }
    public void setProdGrupoId(int prodGrupoId) {
        ProdGrupoId = prodGrupoId;
    }
    public String getProdGrupoNome() {
        return ProdGrupoNome;
    }
    public void setProdGrupoNome(String prodGrupoNome) {
        ProdGrupoNome = prodGrupoNome;
    }
    public int getProdSubGrupoId() {
        return ProdSubGrupoId;
    }
    public void setProdSubGrupoId(int prodSubGrupoId) {
        ProdSubGrupoId = prodSubGrupoId;
    }
    public String getProdSubGrupoNome() {
        return ProdSubGrupoNome;
    }
    public void setProdSubGrupoNome(String prodSubGrupoNome) {
        ProdSubGrupoNome = prodSubGrupoNome;
    }
    public double getQuantidade() {
        return Quantidade;
    }
    public void setQuantidade(double quantidade) {
        Quantidade = quantidade;
    }
    public String getObservacao() {
        return Observacao;
    }
    public void setObservacao(String observacao) {
        Observacao = observacao;
    }
    public int getChecado() {
        return Checado;
    }
    public void setChecado(int checado) {
        Checado = checado;
    }
    public String getCidade() {
        return Cidade;
    }
    public void setCidade(String cidade) {
        Cidade = cidade;
    }

}
