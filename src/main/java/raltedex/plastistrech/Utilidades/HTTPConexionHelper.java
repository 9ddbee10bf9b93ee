/*
 * Sends form-encoded POST requests through one shared Volley queue, acts on the replies to the
 * "login" and "registro" actions, and keeps the signed-in user in a one-table SQLite database.
 * conexion only enqueues a request and returns. The reply arrives later in the listener, which for
 * a successful login first stores the user through guardarSesion and then opens the clients map
 * with that user under "user_key". SessionDB reads that same table to choose between the clients
 * map and the login screen. The static queue is shared by every instance and by screens that call
 * colaDePeticiones directly.
 */
package raltedex.plastistrech.Utilidades;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import raltedex.plastistrech.arctrasnporte.MainActivity;
import raltedex.plastistrech.arctrasnporte.MainPhoneNumberActive;
import raltedex.plastistrech.arctrasnporte.clientManagementSystem.MainMapClientes;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server requests shared by several screens (login, registro, addPedido) and the stored session.
 * It is built during the activity's field initialisation, so the constructor only keeps the
 * context; the context is used later, from onCreate on.
 */
public class HTTPConexionHelper {

    /**
     * The table and column names are shared by the schema in SesionSQLite, the insert in
     * guardarSesion and the query in SessionDB. SessionDB reads the columns by position, so this
     * order must match the UserDTO constructor's parameter order.
     */
    private static final String TABLA = "sesion";
    private static final String[] COLUMNAS = {"usuario", "primerNombre", "correo", "identificacion", "telefono"};

    /**
     * Created on first use, under the class lock in colaDePeticiones, and then kept for the life
     * of the process.
     */
    private static RequestQueue colaDePeticiones;

    private final Context context;

    public HTTPConexionHelper(Context context) {
        this.context = context;
    }

    /**
     * The app's one request queue: every queue that Volley makes starts dispatcher threads that run
     * until it is stopped, so all the screens send through this one.
     */
    public static synchronized RequestQueue colaDePeticiones(Context context) {
        if (colaDePeticiones == null) {
            // It is built from the application context, so the static field holds no reference to
            // whichever activity asked for it first.
            colaDePeticiones = Volley.newRequestQueue(context.getApplicationContext());
        }
        return colaDePeticiones;
    }

    /**
     * Enqueues one POST with params as the form body and returns before any reply, so the returned
     * value carries no result. The outcome is handled in the listeners, which Volley calls on the
     * main thread. An action other than "login" or "registro" matches no case and is only logged.
     */
    public String conexion(final String accion, final Map<String, String> params) throws UnsupportedEncodingException {
        RequestQueue requestQueue = colaDePeticiones(context);
        String URL = "https://wms.example/rest/app.rest.php";
        System.out.println("push --------- : " + URL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("respuestaVolley: " + accion + " ::: " + response);

                // addPedido needs no routing: MainProductos has already moved on.
                try {
                    switch (accion) {
                        case "login": {
                            JSONObject respuesta = new JSONObject(response);
                            // success is compared as the string "true". A reply that is not JSON,
                            // or that lacks "success", "data" or any user key, throws
                            // JSONException. That exception ends up only in the stack trace, with
                            // no screen change and no message.
                            if (respuesta.getString("success").equals("true")) {
                                JSONObject data = respuesta.getJSONObject("data");
                                UserDTO user = new UserDTO(data.getString("usuario"), data.getString("primerNombre"),
                                        data.getString("correo"), data.getString("identificacion"), data.getString("telefono"));
                                // The session is written before the map opens, so a later
                                // SessionDB call finds this user.
                                guardarSesion(user);
                                Intent intent = new Intent(context, MainMapClientes.class);
                                intent.putExtra("user_key", user);
                                // context is the object passed to the constructor, so the new
                                // screen is started from that activity.
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context.getApplicationContext(), respuesta.getString("msj"), Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                        case "registro": {
                            JSONObject respuesta = new JSONObject(response);
                            if (respuesta.getString("success").equals("true")) {
                                // A successful registration moves on without storing any session;
                                // a user is only stored after a successful login.
                                context.startActivity(new Intent(context, MainPhoneNumberActive.class));
                            } else {
                                Toast.makeText(context.getApplicationContext(), respuesta.getString("msj"), Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("ESTE ES EL ERROR ::: " + " " + error);
                // networkResponse is null when no HTTP reply arrived at all, for example on a
                // timeout or with no connection. In that case only the error itself is logged.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        System.out.println("ESTE ES EL ERROR 2 ::: " + body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Every failure gets the same short message, whether the server answered with an
                // error or never answered.
                Toast.makeText(context.getApplicationContext(), "No se pudo realizar la solicitud", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Tells the server the params are a URL-encoded form and asks it for JSON back.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the caller's map as it is; Volley URL-encodes its entries into the
                // request body.
                return params;
            }
        };
        requestQueue.add(stringRequest);
        return null;
    }

    /**
     * Opens the clients map with the stored user, or the login screen when no session is stored.
     */
    public void SessionDB() {
        // Opens sesion.db, creating it on first use. Only the first row is read, and guardarSesion
        // leaves at most that one.
        SQLiteDatabase db = new SesionSQLite(context).getReadableDatabase();
        Cursor cursor = db.query(TABLA, COLUMNAS, null, null, null, null, null);
        Intent intent;
        // moveToFirst is false on an empty table, which is the case before any successful login.
        if (cursor.moveToFirst()) {
            UserDTO user = new UserDTO(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4));
            intent = new Intent(context, MainMapClientes.class);
            intent.putExtra("user_key", user);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        // The cursor and database are closed before the next screen starts, since nothing reads
        // them afterwards.
        cursor.close();
        db.close();
        context.startActivity(intent);
    }

    // A new login replaces the stored row, so the table holds at most one user.
    private void guardarSesion(UserDTO user) {
        SQLiteDatabase db = new SesionSQLite(context).getWritableDatabase();
        ContentValues valores = new ContentValues();
        // The values are put in COLUMNAS order, which is also the order SessionDB reads back by
        // index.
        valores.put(COLUMNAS[0], user.getUsuario());
        valores.put(COLUMNAS[1], user.getPrimerNombre());
        valores.put(COLUMNAS[2], user.getCorreo());
        valores.put(COLUMNAS[3], user.getIdentificacion());
        valores.put(COLUMNAS[4], user.getTelefono());
        db.delete(TABLA, null, null);
        db.insert(TABLA, null, valores);
        db.close();
    }

    /**
     * Schema version 1. onUpgrade is empty, so raising the version number would leave the existing
     * table as it is.
     */
    private static class SesionSQLite extends SQLiteOpenHelper {

        SesionSQLite(Context context) {
            super(context, "sesion.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when sesion.db does not yet exist. Its column list repeats COLUMNAS, so
            // the two must change together.
            db.execSQL("CREATE TABLE " + TABLA + " (usuario TEXT, primerNombre TEXT, correo TEXT, identificacion TEXT, telefono TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
