/*
 * Holds seven string values set once in the constructor and read back through getters. It mirrors
 * InfoWindowClass but has no nombreContacto, telefonocontacto or direccion fields.
 */
package raltedex.plastistrech.arctrasnporte;

public class InfoWindowClassMapaPuntos {

    private String idpublicidad,nombre,descripcion,apertura,cierre,url_icono,url_baner;

    /**
     * The parameter order differs from InfoWindowClass's constructor because those three fields
     * are absent. Values are stored unchecked, nulls included.
     */
    public InfoWindowClassMapaPuntos(String idpublicidad, String nombre, String descripcion, String apertura, String cierre,  String url_icono, String url_baner){
        this.idpublicidad = idpublicidad;
        this.nombre = nombre;

        this.descripcion = descripcion;
        this.apertura = apertura;
        this.cierre = cierre;
        this.url_icono = url_icono;
        this.url_baner = url_baner;
    }
    public String getidpublicidad() {
        return idpublicidad;
    }

    public String getnombre() {
        return nombre;
    }

    public String getdescripcion() {
        return descripcion;
    }

    public String getapertura() {
        return apertura;
    }

    public String getcierre() {
        return cierre;
    }

    public String geturl_icono() {
        return url_icono;
    }

    public String geturl_baner() {
        return url_baner;
    }
}
