/*
 * Links a volume type to an area in ALMOXVOLUMESTIPOAREA. The join in Banco.listarVolumesTiposArea
 * matches its two ids to pick the types an area offers.
 */
package cf.web.bean;

public class AlmoxVolumesTipoArea {

    private int _id;
    private int almoxVolumesTipo_id;
    private int almoxArea_id;

    public int get_id() {
        return _id;
    }
    public void set_id(int _id) {
        this._id = _id;
    }
    public int getAlmoxVolumesTipo_id() {
        return almoxVolumesTipo_id;
    }
    public void setAlmoxVolumesTipo_id(int almoxVolumesTipo_id) {
        this.almoxVolumesTipo_id = almoxVolumesTipo_id;
    }
    public int getAlmoxArea_id() {
        return almoxArea_id;
    }
    public void setAlmoxArea_id(int almoxArea_id) {
        this.almoxArea_id = almoxArea_id;
    }

}
