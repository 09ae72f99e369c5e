/*
 * Holds one row of ALMOXSEPARADOR. Banco.insereAlmoxSeparador writes its four fields to the _id,
 * NOME, TIPO and BLOQUEIACODBARRAS columns, and the separator combo shows only _id and NOME.
 */
package cf.web.bean;

public class AlmoxSeparador {

    private int _id;
    private String nome;
    private int tipo;
    private String bloqueiaCodBarras;

    public int get_id() {
        return _id;
    }
    public void set_id(int _id) {
        this._id = _id;
    }
    public String getNome() {
        return nome;
    }
    public void setNome(String nome) {
        this.nome = nome;
    }
    public int getTipo() {
        return tipo;
    }
    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
    public String getBloqueiaCodBarras() {
        return bloqueiaCodBarras;
    }
    public void setBloqueiaCodBarras(String bloqueiaCodBarras) {
        this.bloqueiaCodBarras = bloqueiaCodBarras;
    }

}
