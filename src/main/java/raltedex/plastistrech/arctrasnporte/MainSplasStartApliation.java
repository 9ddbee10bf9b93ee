/*
 * Runs the app's start screen. It checks that a location provider is on, resets stored cart
 * values, saves the push token and asks the server for the app's style and version state before
 * moving on. vercionABD does the resets and the token fetch and hands a form request to conexion.
 * The Volley reply writes the gradient colors to configApp, repaints the background and sets
 * estadoVersion to "1" or "2". A handler task repeated every 4500 ms reads estadoVersion and
 * permisoUbicacion to start the session, open the updater or ask again, while onResume covers
 * location being switched on later.
 */
package raltedex.plastistrech.arctrasnporte;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import raltedex.plastistrech.Utilidades.HTTPConexionHelper;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainSplasStartApliation extends AppCompatActivity {

    /**
     * Refers to this activity; field initializers run in order, so httpConexionHelper below
     * receives this instance.
     */
    private Context context = this;

    // Esta activity carga la configuración visual desde el servidor antes de continuar.
    private final int TIME_SPLASH = 4500;

    HTTPConexionHelper httpConexionHelper = new HTTPConexionHelper(context);
    /** Runs the delayed check; onDestroy drops what is still pending. */
    private final Handler handler = new Handler();
    // Animacion Layout inicial
    public LinearLayout starLayout = null;
    public LinearLayout starLayoutBackground = null;

    SharedPreferences configApp = null;
    SharedPreferences GlobalAppCarrito = null;
    Animation fadeInAnimation = null;
    /**
     * Server verdict: "" until a reply is parsed, "1" when the reply allowed this version, and "2"
     * when the updater must run.
     */
    String estadoVersion = "";
    String token = "";
    /**
     * "1" once a location provider is on, either at startup or after returning from settings; "0"
     * otherwise.
     */
    String permisoUbicacion = "0";
    /**
     * Version string from a reply that led to "2", handed to MainUpdater.
     */
    String APP_VERCION_NOW = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_splas_start_apliation);

        // Carga animación fade in y layouts
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        starLayout = findViewById(R.id.starLayout);
        starLayoutBackground = findViewById(R.id.starLayoutBackground);

        // Verificar si el GPS o la ubicación carga correctamente
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location is enough; the dialog asks the user to open settings only
        // when both are off.
        boolean locacionHability = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        // Setting "1" at startup makes onResume's "0" check skip its first pass, which runs right
        // after onCreate.
        if (locacionHability) {
            permisoUbicacion = "1";
            // Ubicación y GPS habilitados
            System.out.println("activaaadaaaa ubicacion");
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Habilitar ubicación");
            builder.setMessage("Para utilizar esta función, es necesario habilitar la ubicación. ¿Deseas habilitarla ahora?");
            builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Leaves for the system settings; coming back triggers onResume, which checks
                    // the providers again.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            // Declining leaves permisoUbicacion at "0", so the session waits for onResume to see
            // location on, though a "2" reply still opens the updater.
            builder.setNegativeButton("No", null);
            builder.create().show();
        }

        try {
            // Starts asynchronous work, so estadoVersion is still "" when this returns.
            vercionABD();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }

        // Al ejecutar el handler ejecutamos la siguiente acción
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Checked 4500 ms after onCreate. If the server reply has not arrived by then, or
                // it failed, the server is asked again and the check runs again later.
                if (estadoVersion.equals("1") && permisoUbicacion.equals("1")) {
                    // Configuración válida y ubicación activa: iniciar sesión
                    httpConexionHelper.SessionDB();
                    // With "1" but location still off, no branch matches and this task is not
                    // posted again, which leaves onResume to start the session.
                    finish();
                }
                else if (estadoVersion.equals("2")) {
                    // Versión distinta: abrir el actualizador
                    Intent intent = new Intent(getApplicationContext(), MainUpdater.class);
                    // Example: a reply with version "0.1.3" sets APP_VERCION_NOW to "0.1.3", which
                    // MainUpdater receives under "APP_VERCION".
                    intent.putExtra("APP_VERCION", APP_VERCION_NOW);
                    startActivity(intent);
                    finish();
                }
                else if (estadoVersion.equals("")) {
                    try {
                        // Each retry also repeats the cart preference reset and the push token
                        // request inside vercionABD.
                        vercionABD();
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    // Reposting this same Runnable keeps polling every 4500 ms while no reply has
                    // been parsed; onDestroy removes it.
                    handler.postDelayed(this, TIME_SPLASH);
                }
            }
        }, TIME_SPLASH);

        // Comprobar si la actividad actual se llamó desde la acción de compartir.
        Intent intent = getIntent();
        // Only an intent with a non-null action is examined, so a plain launch skips this block.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_SEND)) {
                intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Verificar si el GPS o la ubicación carga correctamente
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean locacionHability = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Runs right after onCreate and again when returning from the settings screen. The "0"
        // check limits this to the case where location was off at startup and is on now. The
        // session starts here only once the server allowed it; until then the delayed check
        // decides, now with location on.
        if (locacionHability && permisoUbicacion.equals("0")) {

            // El usuario activó la ubicación desde los ajustes
            System.out.println("activaaadaaaa ubicacion");

            // Starts the session here because the delayed check may already have run with location
            // off and stopped rescheduling itself.
            if (estadoVersion.equals("1")) {
                httpConexionHelper.SessionDB();
                finish();
            } else {
                permisoUbicacion = "1";
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling task so it cannot start the session or another activity after this
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    public String vercionABD() throws FileNotFoundException {

        // Stays null, so this method returns null; the callers shown ignore the return value.
        String vercion = null;

        // configApp is assigned here rather than in onCreate, so the reply handler and
        // onColorSetings depend on vercionABD having run first.
        configApp = getSharedPreferences("configApp", Context.MODE_PRIVATE);
        GlobalAppCarrito = getSharedPreferences("GlobalAppCarrito", Context.MODE_PRIVATE);
        GlobalAppCarrito = getSharedPreferences("GlobalAppIndicadorCantidadProductos", Context.MODE_PRIVATE);

        // reinicio del contador
        GlobalAppCarrito.edit().putString("GlobalAppIndicadorCantidadProductos", "").apply();
        GlobalAppCarrito.edit().putString("GlobalAppCarrito", "").apply();

        // The token arrives asynchronously; on failure it is only logged and nothing is stored,
        // and the server request below neither waits for it nor sends it.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("FirebaseToken", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get the FCM registration token
                         token = task.getResult();

                        // Only the success is logged; the token itself is stored in configApp
                        // under "push_token".
                        Log.d("FirebaseToken", "Token obtenido");

                        // Guardar el token en las preferencias
                        configApp.edit().putString("push_token", token).apply();

                    }
                });

        try {
            // parámetros
            Map<String, String> params = new Hashtable<String, String>();
            params.put("rest", "ADBapp");
            // These two fields form the whole POST body, since getParams in conexion returns this
            // map.
            params.put("RALTEDEX_EMPRESA_NIT_APP", "14");
            // llamada al método conexion
            conexion("ADBapp", params);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return vercion;

    }

    public String conexion(String accion, Map<String, String> params) throws UnsupportedEncodingException {

        // The request is only enqueued here; the reply arrives later through the listeners, on the
        // main thread where Volley delivers them.
        RequestQueue requestQueue = HTTPConexionHelper.colaDePeticiones(this);
        String URL = "https://wms.example/rest/app.rest.php";
        System.out.println("push --------- : " + URL);
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("respuestaVolley: ACCION_TRAER_CHATS ::: " + response);

                // Dispatches on the action passed in; only "ADBapp" is handled, so a reply to any
                // other action is printed and then dropped.
                switch (accion) {
                    case "ADBapp":

                        try {

                            // Throws JSONException when the body is not a JSON object; the catch
                            // below shows a toast and leaves estadoVersion unchanged, so polling
                            // goes on.
                            JSONObject jsonObject = new JSONObject(response);

                            // Any reply other than allright "true" with version exactly "0.1.2"
                            // takes the updater branch, including allright "false". A missing key
                            // throws JSONException, which leaves estadoVersion unchanged.
                            if (jsonObject.getString("access-control-allright").equals("true") && jsonObject.getString("access-control-vercion").equals("0.1.2")) {

                                // Estilo
                                // Preferencia compartida para configurar APP
                                configApp.edit().putString("header-control-color", jsonObject.getString("header-control-color")).apply();
                                configApp.edit().putString("gradient-control-color1", jsonObject.getString("gradient-control-color1")).apply();
                                configApp.edit().putString("gradient-control-color2", jsonObject.getString("gradient-control-color2")).apply();
                                configApp.edit().putString("gradient-control-color3", jsonObject.getString("gradient-control-color3")).apply();
                                configApp.edit().putString("gradient-control-color4", jsonObject.getString("gradient-control-color4")).apply();
                                // The colors must be stored before this call, because
                                // onColorSetings reads them back from configApp.
                                onColorSetings(starLayoutBackground);

                                // Set only after the colors are saved and painted, so when the
                                // delayed check reads "1" configApp already holds the theme for
                                // later screens.
                                estadoVersion = "1";
                            }
                            else
                            {
                                // Estilo
                                // Preferencia compartida para configurar APP
                                configApp.edit().putString("header-control-color", jsonObject.getString("header-control-color")).apply();
                                configApp.edit().putString("gradient-control-color1", jsonObject.getString("gradient-control-color1")).apply();
                                configApp.edit().putString("gradient-control-color2", jsonObject.getString("gradient-control-color2")).apply();
                                configApp.edit().putString("gradient-control-color3", jsonObject.getString("gradient-control-color3")).apply();
                                configApp.edit().putString("gradient-control-color4", jsonObject.getString("gradient-control-color4")).apply();
                                // Kept only in this branch, because MainUpdater needs the server's
                                // version while the "1" path does not.
                                APP_VERCION_NOW = jsonObject.getString("access-control-vercion");
                                onColorSetings(starLayoutBackground);
                                estadoVersion = "2";

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "No se pudo realizar la solicitud", Toast.LENGTH_SHORT).show();
                        }

                        break;

                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println("ESTE ES EL ERROR ::: " + " " + error);

                // The body is printed only when the server sent one; errors such as a timeout come
                // with no networkResponse.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        System.out.println("ESTE ES EL ERROR 2 ::: " + body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // estadoVersion is not changed here, so the delayed check asks again.
                Toast.makeText(getApplicationContext(), "No se pudo realizar la solicitud", Toast.LENGTH_SHORT).show();
            }

        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // These headers go out each time Volley sends this request.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the caller's map unchanged; Volley encodes it as the form body of this
                // POST.
                return params;
            }
        };
        requestQueue.add(jsonArrayRequest);
        return null;
    }

    /**
     * Paints the layout with a white curved shape under a four-color diagonal gradient and fades
     * it in. The gradient layer is listed second, so LayerDrawable draws it on top of the shape.
     * All four gradient keys must hold strings that Color.parseColor accepts, which the reply
     * handler writes just before calling this; otherwise parseColor throws
     * IllegalArgumentException.
     */
    public void onColorSetings(LinearLayout linearLayout) {

        Path path1 = new Path();
        path1.moveTo(0, 0);
        path1.lineTo(0, 400);
        // The curve from (0,400) to (600,400) is pulled toward (300,700), so it sags below the 400
        // line, and PathShape scales the path from its 600 by 400 standard size to the layout's
        // bounds.
        path1.quadTo(300, 700, 600, 400);
        path1.lineTo(600, 0);
        path1.lineTo(0, 0);
        path1.close();
        ShapeDrawable shape1 = new ShapeDrawable(new PathShape(path1, 600, 400));
        shape1.getPaint().setColor(Color.parseColor("#ffffff"));

        // Crear el Drawable para el color de fondo gradiente
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backgroundDrawable.setOrientation(GradientDrawable.Orientation.TL_BR); // Orientación del gradiente (diagonal)
        backgroundDrawable.setGradientCenter(0.1f, 1f); // Centro del gradiente (diagonal)

        int[] colors = new int[]{Color.parseColor(configApp.getString("gradient-control-color1", "")), Color.parseColor(configApp.getString("gradient-control-color2", "")), Color.parseColor(configApp.getString("gradient-control-color3", "")), Color.parseColor(configApp.getString("gradient-control-color4", ""))}; // Colores del gradiente
        backgroundDrawable.setColors(colors);

        Drawable[] layers = new Drawable[2];
        layers[0] = shape1;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        linearLayout.setBackground(layerDrawable);

        // fadeInAnimation is loaded in onCreate before the first request is sent, so it is set by
        // the time any reply calls this.
        linearLayout.startAnimation(fadeInAnimation);

    }

}
