/*
 * Holds one ALMOXUSUARIO row. Banco.insereAlmoxUsuario writes its three fields, and
 * Banco.retornaUsuario fills them back from the same columns.
 */
package cf.web.bean;

public class AlmoxUsuario {

    private int _id;
    private String nome;
    private String senha;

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
    public String getSenha() {
        return senha;
    }
    public void setSenha(String senha) {
        this.senha = senha;
    }

}
