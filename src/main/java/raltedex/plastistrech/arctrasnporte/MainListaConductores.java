/*
 * Reads the order number from the first ObjProducto entry, asks the server for the user's
 * colleagues with "getConductores", and shows one tappable row per colleague. Confirming a row
 * sends "asignarPedido" with the order number and that row's idConductor through the same conexion
 * method; its reply shows the server's message and closes the screen. Both requests go through the
 * queue from HTTPConexionHelper and are told apart by the accion string in the listener.
 * ordernumber is shared between onCreate and every row's dialog.
 */
package raltedex.plastistrech.arctrasnporte;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import raltedex.plastistrech.Utilidades.HTTPConexionHelper;
import raltedex.plastistrech.Utilidades.UserDTO;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's colleagues so an order can be assigned to one of them. Opened with the user
 * under "user_key" and the order's products under "ObjProducto" (a JSON array whose entries all
 * carry the order's ordernumber).
 */
public class MainListaConductores extends AppCompatActivity {

    /**
     * The inflater and the confirmation dialogs use this activity context rather than the
     * application's, since a dialog needs an activity window.
     */
    Context context = this;
    public UserDTO user = null;
    /**
     * Stays "" if ObjProducto cannot be read; that empty value is then shown and sent with
     * asignarPedido.
     */
    String ordernumber = "";
    LinearLayout layout_inflate_conductores = null;
    SharedPreferences configApp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_lista_conductores);

        // The user has to be present, because getUsuario is read from it below to build the
        // request.
        user = getIntent().getParcelableExtra("user_key");

        configApp = getSharedPreferences("configApp", Context.MODE_PRIVATE);
        LinearLayout headerLayout = findViewById(R.id.headerLayout);
        headerLayout.setBackgroundColor(Color.parseColor(configApp.getString("header-control-color", "")));

        layout_inflate_conductores = findViewById(R.id.layout_inflate_conductores);
        TextView numeroOrden = findViewById(R.id.numeroOrden);

        try {
            // Every entry carries the same ordernumber, so the first one is enough. An empty array
            // or a missing key ends in the catch with ordernumber still "".
            ordernumber = new JSONArray(getIntent().getStringExtra("ObjProducto")).getJSONObject(0).getString("ordernumber");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        numeroOrden.setText("N° Orden: [" + ordernumber + "]");

        try {
            // A Hashtable refuses null keys and values, so a null getUsuario makes put throw
            // NullPointerException.
            Map<String, String> parametros = new Hashtable<>();
            parametros.put("rest", "getConductores");
            parametros.put("RALTEDEX_EMPRESA_NIT_APP", "14");
            parametros.put("idUsuario", user.getUsuario());
            System.out.println("PARAMETROS DE POST ACCION_GET_CONDUCTORES ::: " + parametros);
            // The list arrives later on the main thread, and the listener routes it to
            // inflarConductores by the action name.
            conexion("getConductores", parametros);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same form-encoded POST shape as HTTPConexionHelper.conexion, but with its own
     * endpoint and its own routing. Nothing is known when it returns; the outcome is handled in
     * the listeners.
     */
    public String conexion(final String accion, final Map<String, String> parametros) throws UnsupportedEncodingException {
        RequestQueue requestQueue = HTTPConexionHelper.colaDePeticiones(this);
        String url = "https://orders.example/rest/orders.rest.php";
        System.out.println("push --------- : " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("respuestaVolley: " + accion + " ::: " + response);
                try {
                    switch (accion) {
                        case "getConductores":
                            inflarConductores(response);
                            break;
                        case "asignarPedido":
                            // Needs "msj" in the reply; without it, JSONException skips both the
                            // toast and finish, so the screen stays open.
                            Toast.makeText(getApplicationContext(), new JSONObject(response).getString("msj"), Toast.LENGTH_LONG).show();
                            // Closes this screen after the assignment is answered, returning to
                            // the one that opened it.
                            finish();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("ESTE ES EL ERROR :::  " + error);
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        System.out.println("ESTE ES EL ERROR 2 ::: " + body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Both actions share this message, so a failed list load and a failed assignment
                // look the same to the user.
                Toast.makeText(getApplicationContext(), "No se pudo realizar la solicitud", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
        return null;
    }

    /**
     * One row per colleague of the reply {"success":"true","data":[{idConductor, nombre, telefono}]};
     * tapping a row asks before assigning the order to that colleague.
     */
    public void inflarConductores(String response) throws JSONException {
        JSONObject respuesta = new JSONObject(response);
        // A reply whose success is not "true" leaves the list as it is and shows the user nothing.
        if (!respuesta.getString("success").equals("true")) {
            return;
        }
        JSONArray conductores = respuesta.getJSONArray("data");
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Cleared first, so a repeated call replaces the rows instead of adding a second copy.
        layout_inflate_conductores.removeAllViews();
        for (int i = 0; i < conductores.length(); i++) {
            // Kept in final locals so each row's listener holds its own colleague. For example,
            // the third row's dialog names and assigns the third entry of data.
            final String nombre = conductores.getJSONObject(i).getString("nombre");
            final String idConductor = conductores.getJSONObject(i).getString("idConductor");
            // Inflated without attaching, so the container's layout params apply; addView at the
            // end of the loop attaches it.
            View itemConductor = mInflater.inflate(R.layout.item_conductor, layout_inflate_conductores, false);
            TextView nombreConductor = itemConductor.findViewById(R.id.nombreConductor);
            TextView telefonoConductor = itemConductor.findViewById(R.id.telefonoConductor);
            nombreConductor.setText(nombre);
            telefonoConductor.setText(conductores.getJSONObject(i).getString("telefono"));

            itemConductor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    // ordernumber is read when the row is tapped, not when the row was built.
                    dialog.setTitle("Asignar pedido?").setMessage("Si usas el botón Aceptar, el pedido con N. de orden [" + ordernumber + "] se asignará a " + nombre + ".");
                    dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog2, int which) {
                            try {
                                Map<String, String> parametros = new Hashtable<>();
                                parametros.put("rest", "asignarPedido");
                                parametros.put("RALTEDEX_EMPRESA_NIT_APP", "14");
                                parametros.put("ordernumber", ordernumber);
                                parametros.put("idConductor", idConductor);
                                System.out.println("PARAMETROS DE POST ACCION_ASIGNAR_PEDIDO ::: " + parametros);
                                // The assignment goes through the same conexion, whose
                                // "asignarPedido" branch shows the answer and closes this screen.
                                conexion("asignarPedido", parametros);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                    dialog.create().show();
                }
            });
            layout_inflate_conductores.addView(itemConductor);
        }
    }
}
