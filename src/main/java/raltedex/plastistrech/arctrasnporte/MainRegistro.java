/*
 * Collects name, identification, phone and e-mail, refuses to send while any of them is empty, and
 * posts them as the "registro" action through the shared helper. This screen does nothing with the
 * reply; the helper turns it into a screen change or a toast. The header and the button both take
 * the colour stored under "header-control-color".
 */
package raltedex.plastistrech.arctrasnporte;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import raltedex.plastistrech.Utilidades.HTTPConexionHelper;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Registration form opened from the login screen's Registry link. It sends "registro" through
 * HTTPConexionHelper, whose reply opens MainPhoneNumberActive or shows the server's message.
 */
public class MainRegistro extends AppCompatActivity {

    /**
     * Field initialisers run in order, so context is already this activity when the helper below
     * receives it.
     */
    Context context = this;
    // Built before onCreate; it only keeps the context until a request is sent.
    HTTPConexionHelper httpConexionHelper = new HTTPConexionHelper(context);

    EditText nombre = null;
    EditText identificacion = null;
    EditText telefono = null;
    EditText correo = null;
    Button btnRegistrar = null;
    SharedPreferences configApp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_registro);

        configApp = getSharedPreferences("configApp", Context.MODE_PRIVATE);
        // Parsed once and used for both the header and the button.
        int headerControlColor = Color.parseColor(configApp.getString("header-control-color", ""));
        LinearLayout headerLayout = findViewById(R.id.headerLayout);
        headerLayout.setBackgroundColor(headerControlColor);

        nombre = findViewById(R.id.nombre);
        identificacion = findViewById(R.id.identificacion);
        telefono = findViewById(R.id.telefono);
        correo = findViewById(R.id.correo);
        btnRegistrar = findViewById(R.id.btnRegistrar);
        btnRegistrar.setBackgroundColor(headerControlColor);

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is required; nothing is sent while one is empty.
                if (nombre.getText().length() == 0 || identificacion.getText().length() == 0
                        || telefono.getText().length() == 0 || correo.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Por favor, complete todos los campos.", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // Every value comes from getText().toString(), which is never null, as the
                    // Hashtable requires.
                    Map<String, String> params = new Hashtable<String, String>();
                    params.put("rest", "registro");
                    params.put("RALTEDEX_EMPRESA_NIT_APP", "14");
                    params.put("nombre", nombre.getText().toString());
                    params.put("identificacion", identificacion.getText().toString());
                    params.put("telefono", telefono.getText().toString());
                    params.put("correo", correo.getText().toString());
                    System.out.println("PARAMETROS DE POST ACCION_REGISTRO ::: " + params);
                    // Returns at once. When the helper starts the next screen, this form stays
                    // beneath it in the back stack.
                    httpConexionHelper.conexion("registro", params);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
