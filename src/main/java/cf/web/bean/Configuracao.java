/*
 * Holds the configuration row (server IP, user id, stored version string, show-values flag) and
 * compares the stored version with the built-in versaoAtual. Version strings are plain digits
 * whose last two are shown as decimals.
 */
package cf.web.bean;

public class Configuracao {

    private int _id;
    private int almoxUsuario_id;
    private String ip;
    private String versao;
    private String mostraValorPedidos = "NAO";
    /**
     * The version of this build. There is no setter, so only the stored versao changes.
     */
    private int versaoAtual = 109;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
    public String getVersao() {
        return versao;
    }
    public void setVersao(String versao) {
        this.versao = versao;
    }
    public int getAlmoxUsuario_id() {
        return almoxUsuario_id;
    }
    public void setAlmoxUsuario_id(int almoxUsuario_id) {
        this.almoxUsuario_id = almoxUsuario_id;
    }
    public String getMostraValorPedidos() {
        return mostraValorPedidos;
    }
    public void setMostraValorPedidos(String mostraValorPedidos) {
        this.mostraValorPedidos = mostraValorPedidos;
    }

    /**
     * Null gives false; otherwise the result is true only for "SIM" in any case, with no trimming,
     * so " SIM" is false.
     */
    public boolean mostrarValorPedido(){
        if( getMostraValorPedidos() == null ) return false;

        return getMostraValorPedidos().toUpperCase().equalsIgnoreCase("SIM") ? true : false ;
    }

    public int getVersaoAtual() {
        return versaoAtual;
    }

    /**
     * Returns 0 for an empty, "0", non-numeric or null versao, since the exception is caught;
     * "109" gives 109.
     */
    public int getVersaoInt(){
        int nVersao = 0;
        try{
            if( getVersao().trim().length() > 0 && !getVersao().trim().equals("0")  ){ nVersao = Integer.parseInt(getVersao().trim());  }
        }
        catch(Exception e){
        }
        return nVersao;
    }

    /**
     * Puts a dot before the last two digits: "109" gives "1.09" and "1234" gives "12.34". Shorter
     * strings come back untrimmed as stored, while an empty, "0" or null versao gives "".
     */
    public String getVersaoFmt(){
        String versaoFMT = "";
        try{
            if( getVersao().trim().length() > 0 && !getVersao().trim().equals("0")  ){
                int tamanho = getVersao().trim().length();
                if( tamanho >= 3 ){
                    versaoFMT = getVersao().trim().substring(0, tamanho-2) + "." + getVersao().trim().substring(tamanho-2,tamanho);
                }
                else{
                    versaoFMT = getVersao();
                }
            }
        }
        catch(Exception e){

        }

        return versaoFMT;
    }

    /**
     * An unknown version (getVersaoInt is 0) counts as OK. Otherwise it must equal versaoAtual
     * exactly, so "108" fails against 109.
     */
    public boolean isVersaoOk(){
        boolean lRet = true;
        try{
            if( getVersaoInt() > 0 ){
                lRet = ( getVersaoInt() == getVersaoAtual() );
            }
        }
        catch(Exception e){

        }

        return lRet;
    }

}
