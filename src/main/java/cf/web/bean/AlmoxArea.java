/*
 * Carries one area with two yes/no flags. The flag getters normalize the stored text so callers
 * only ever receive "SIM" or "NAO".
 */
package cf.web.bean;

public class AlmoxArea {

    private int _id;
    private String descricao;
    private String bloqueiaEntrega = "NAO";
    private String bloquearEncaminhar;


    public int get_id() {
        return _id;
    }
    public void set_id(int _id) {
        this._id = _id;
    }
    public String getDescricao() {
        return descricao;
    }
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
    /**
     * A null field is overwritten with "NAO" for good. Otherwise the value is trimmed and
     * uppercased, so " sim " yields "SIM", and anything else, e.g. "S", yields "NAO". The setter
     * stores raw text.
     */
    public String getBloqueiaEntrega() {
        String retorno = "NAO";
        if( this.bloqueiaEntrega == null ){
            this.bloqueiaEntrega = "NAO";
        }

        retorno = this.bloqueiaEntrega.trim().toUpperCase();

        if( !retorno.trim().equals("SIM")){
            retorno = "NAO";
        }


        return retorno;
    }
    public void setBloqueiaEntrega(String bloqueiaEntrega) {
        this.bloqueiaEntrega = bloqueiaEntrega;
    }
    /**
     * Follows the same rule as getBloqueiaEntrega. This field starts null rather than "NAO", which
     * the null branch covers.
     */
    public String getBloquearEncaminhar() {
        String retorno = "NAO";
        if( this.bloquearEncaminhar == null ){
            this.bloquearEncaminhar = "NAO";
        }

        retorno = this.bloquearEncaminhar.trim().toUpperCase();

        if( !retorno.trim().equals("SIM")){
            retorno = "NAO";
        }

        return retorno;
    }
    public void setBloquearEncaminhar(String bloquearEncaminhar) {
        this.bloquearEncaminhar = bloquearEncaminhar;
    }

	

}
