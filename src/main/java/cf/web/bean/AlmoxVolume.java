/*
 * A plain holder for one volume record: its own id, ids for its pedvenda, user and area, a volume
 * value, and its volume type. The accessors store and return values as given, with no checks.
 */
package cf.web.bean;

public class AlmoxVolume {

    private int _id;
    private int pedvenda_Id;
    private int  volume;
    private int almoxUsuario_id;
    private int almoxArea_id;

    /**
     * Kept as a whole AlmoxVolumesTipo object, not an id. It is null until set, while the int
     * fields default to 0.
     */
    private AlmoxVolumesTipo almoxVolumesTipo;


    public int get_id() {
        return _id;
    }
    public void set_id(int _id) {
        this._id = _id;
    }
    public int getPedvenda_Id() {
        return pedvenda_Id;
    }
    public void setPedvenda_Id(int pedvenda_Id) {
        this.pedvenda_Id = pedvenda_Id;
    }
    public int getAlmoxArea_id() {
        return almoxArea_id;
    }
    public void setAlmoxArea_id(int almoxArea_id) {
        this.almoxArea_id = almoxArea_id;
    }
    public int getVolume() {
        return volume;
    }
    public void setVolume(int volume) {
        this.volume = volume;
    }
    public AlmoxVolumesTipo getAlmoxVolumesTipo() {
        return almoxVolumesTipo;
    }
    public void setAlmoxVolumesTipo(AlmoxVolumesTipo almoxVolumesTipo) {
        this.almoxVolumesTipo = almoxVolumesTipo;
    }
    public int getAlmoxUsuario_id() {
        return almoxUsuario_id;
    }
    public void setAlmoxUsuario_id(int almoxUsuario_id) {
        this.almoxUsuario_id = almoxUsuario_id;
    }


}
