/*
 * Holds ten string values given to the constructor and returns each through a matching getter.
 * There are no setters, so the values are fixed once the object is built.
 */
package raltedex.plastistrech.arctrasnporte;

public class InfoWindowClass {

    private String idpublicidad,nombre,nombreContacto,telefonocontacto,direccion,descripcion,apertura,cierre,url_icono,url_baner;

    /**
     * Arguments are stored in the order given, with no checks, so null or empty strings are kept
     * as passed. Swapping two arguments at a call site silently swaps what the two getters return.
     */
    public InfoWindowClass(String idpublicidad,String nombre,String nombreContacto,String telefonocontacto,String direccion,String descripcion,String apertura,String cierre,String url_icono,String url_baner){
        this.idpublicidad = idpublicidad;
        this.nombre = nombre;
        this.nombreContacto = nombreContacto;
        this.telefonocontacto = telefonocontacto;
        this.direccion = direccion;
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

    public String getnombreContacto() {
        return nombreContacto;
    }

    public String gettelefonocontacto() {
        return telefonocontacto;
    }

    public String getdireccion() {
        return direccion;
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
