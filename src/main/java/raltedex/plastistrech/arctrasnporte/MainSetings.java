/*
 * Shows the first name, phone, e-mail and identification of the user passed under "user_key",
 * below a header coloured from the configApp preferences.
 */
package raltedex.plastistrech.arctrasnporte;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import raltedex.plastistrech.Utilidades.UserDTO;

/**
 * Settings screen opened from every footer with the signed-in user under "user_key". It shows
 * that user's account.
 */
public class MainSetings extends AppCompatActivity {

    public UserDTO user = null;
    SharedPreferences configApp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setings);

        // Rebuilt through UserDTO.CREATOR. The lines below read it straight away, so the extra
        // must be present.
        user = getIntent().getParcelableExtra("user_key");

        configApp = getSharedPreferences("configApp", Context.MODE_PRIVATE);
        LinearLayout headerLayout = findViewById(R.id.headerLayout);
        headerLayout.setBackgroundColor(Color.parseColor(configApp.getString("header-control-color", "")));

        TextView nombreUsuario = findViewById(R.id.nombreUsuario);
        TextView telefonoUsuario = findViewById(R.id.telefonoUsuario);
        TextView correoUsuario = findViewById(R.id.correoUsuario);
        TextView documentoUsuario = findViewById(R.id.documentoUsuario);

        // Concatenating with "" turns a null field into the text "null" instead of passing null to
        // setText.
        nombreUsuario.setText("" + user.getPrimerNombre());
        telefonoUsuario.setText("" + user.getTelefono());
        correoUsuario.setText("" + user.getCorreo());
        documentoUsuario.setText("" + user.getIdentificacion());
    }
}
