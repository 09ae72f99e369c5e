/*
 * Route id and name. Banco.insereRota stores rota_Id as the _id column of ROTAS, which feeds the
 * route combo.
 */
package cf.web.bean;

public class Rota {

    private int rota_Id;
    private String nome;

    public int getRota_Id() {
        return rota_Id;
    }
    public void setRota_Id(int rota_Id) {
        this.rota_Id = rota_Id;
    }
    public String getNome() {
        return nome;
    }
    public void setNome(String nome) {
        this.nome = nome;
    }

}
