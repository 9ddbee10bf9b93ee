/*
 * Holds the five user strings and carries them between activities as a Parcelable. CREATOR
 * rebuilds an instance by reading the strings back in exactly the order writeToParcel writes them,
 * so any new field has to be added at the same position in both.
 */
package raltedex.plastistrech.Utilidades;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user, as the login reply and the session database hold it. It travels between
 * screens as the "user_key" extra.
 */
public class UserDTO implements Parcelable {

    /**
     * Set only by the constructors and never reassigned, since the class has no setters.
     */
    private String usuario, primerNombre, correo, identificacion, telefono;

    public UserDTO(String usuario, String primerNombre, String correo, String identificacion, String telefono) {
        this.usuario = usuario;
        this.primerNombre = primerNombre;
        this.correo = correo;
        this.identificacion = identificacion;
        this.telefono = telefono;
    }

    // Reads the fields in the order writeToParcel writes them.
    protected UserDTO(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Used when getParcelableExtra("user_key") rebuilds the user on the receiving screen. newArray
     * only allocates an array of nulls.
     */
    public static final Creator<UserDTO> CREATOR = new Creator<UserDTO>() {
        @Override
        public UserDTO createFromParcel(Parcel in) {
            return new UserDTO(in);
        }

        @Override
        public UserDTO[] newArray(int size) {
            return new UserDTO[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(usuario);
        dest.writeString(primerNombre);
        dest.writeString(correo);
        dest.writeString(identificacion);
        dest.writeString(telefono);
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel holds only strings and no file descriptors.
        return 0;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getPrimerNombre() {
        return primerNombre;
    }

    public String getCorreo() {
        return correo;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public String getTelefono() {
        return telefono;
    }
}
