/*
 * Serves as the login screen. onCreate styles the layout and button from colour strings in the
 * "configApp" shared preferences, fetches an FCM push token and keeps it current through a local
 * broadcast receiver. The login button sends the typed value and that token through
 * HTTPConexionHelper. The activity also swallows back presses, offers to open location settings
 * when both GPS and network providers are off, and requests location permission. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package raltedex.plastistrech.arctrasnporte;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import raltedex.plastistrech.Utilidades.HTTPConexionHelper;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

  /**
   * Request code passed to requestPermissions in getLocalizacion.
   */
  final   private int requestCodePermission=1;

    LinearLayout loginLayout=null;
    AppCompatButton btnIngresar=null;

    BroadcastReceiver mTokenReceiver=null;
    EditText password = null;
    /**
     * Field initializers run in declaration order, so context already refers to this activity when
     * httpConexionHelper is built below.
     */
    Context context = this;
    private static final int REQUEST_CODE = 1001;
    /**
     * Starts empty, so a login pressed before the token fetch completes sends "" as push_token.
     */
    String token = "";

    Map<String,String> params;

    {
        // Hashtable rejects null keys and values, so every value put into params must be non-null.
        // Being a field, the map is reused, and each press overwrites the same four keys.
        params = new Hashtable<>();
    }
    HTTPConexionHelper httpConexionHelper = new HTTPConexionHelper(context);

    TextView Registry = null;

    /**
     * Assigned in onCreate before onColorSetings runs, because that method reads its gradient
     * colours from it.
     */
    SharedPreferences configApp=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FirebaseApp.initializeApp(context);

        loginLayout = findViewById(R.id.loginLayout);
        btnIngresar=findViewById(R.id.btnIngresar);

        Registry = findViewById(R.id.Registry);
        password = findViewById(R.id.password);

        /* carga desde localstore configuracion de colores */

        configApp = getSharedPreferences("configApp", Context.MODE_PRIVATE);
        // The stored value must be a colour string Color.parseColor accepts, such as the #RRGGBB
        // form; any other string makes it throw IllegalArgumentException.
        int headerControlColor = Color.parseColor(configApp.getString("header-control-color",""));


        // Must follow the configApp assignment above, since it reads four more colour keys from
        // it.
        onColorSetings(loginLayout);

        // Rounded rectangle with 15-pixel corners, filled with the header colour, used as the
        // button background.
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius( 15 );
        shape.setColor(headerControlColor);
        btnIngresar.setBackground(shape);

        // The token arrives asynchronously and is written to the token field only on success. A
        // failure leaves it as "" until FirebaseMessaging broadcasts a new one.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("FirebaseToken", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        token = task.getResult();
                        Log.d("FirebaseToken", "Token: " + token);
                    }
                });

        // A token renewed while this screen is open arrives from FirebaseMessaging.onNewToken.
        mTokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Overwrites whatever the initial fetch stored, so the most recent token wins
                // whichever arrives last.
                token = intent.getStringExtra("token");
            }
        };
        // Only broadcasts with the action "TOKEN_RECEIVED" sent through LocalBroadcastManager in
        // this process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTokenReceiver, new IntentFilter("TOKEN_RECEIVED"));


        btnIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try {

                    // Needs at least 7 characters: "1234567" (7) is sent, while "123456" (6) only
                    // shows the toast.
                    if (password.getText().toString().length() >= 7) {

                        params.put("rest", "login");
                        params.put("RALTEDEX_EMPRESA_NIT_APP", "14");
                        // The text typed into the password field is sent under the "usr" key, next
                        // to the current push token.
                        params.put("usr", password.getText().toString());
                        params.put("push_token", token);
                        // The map is passed under the action name "login"; how the reply is
                        // handled is up to the helper.
                        httpConexionHelper.conexion("login", params);

                    } else {
                        Toast.makeText(getApplicationContext(), "Por favor, digite un número de teléfono válido.", Toast.LENGTH_LONG)
                                .show();
                    }
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }
        });

        Registry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the registration screen on top of this one, which stays in the back stack.
                Intent intent = new Intent(MainActivity.this.getApplicationContext(), MainRegistro.class);
                startActivity(intent);
            }
        });


        //Bloquea el boton back o atras
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
            }
        };

        // Bound to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);

        //PERMISO UBICACION
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Location counts as on if either provider is enabled; the dialog appears only when both
        // are off.
        if (isGpsEnabled || isNetworkEnabled) {

            System.out.println("activaaadaaaa ubicacion");
            // Tiene activada la ubicación
        } else {
            // No tiene activada la ubicación
            // Muestra un mensaje al usuario indicando que se requiere activar la ubicación y redirige a la configuración
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Habilitar ubicación");
            builder.setMessage("Para utilizar esta función, es necesario habilitar la ubicación. ¿Deseas habilitarla ahora?");
            // "Sí" opens the system location settings; "No" just dismisses the dialog.
            builder.setPositiveButton("Sí", (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            });
            builder.setNegativeButton("No", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // Runs right after show(), without waiting for the dialog choice, because the dialog does
        // not block.
        getLocalizacion();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTokenReceiver);
    }

    private void getLocalizacion() {
        // Nothing is requested when the permission is already granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {

            // SI NO PREGUNTARLE SI QUIERE O NO HACERLO
            // Asked after an earlier denial too; only "don't ask again" keeps the dialog away.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, requestCodePermission);
        }
    }

    /**
     * A LayerDrawable draws its array in order, so the white path shape is the bottom layer and
     * the gradient is painted over it.
     */
    public void onColorSetings(LinearLayout binding){

        // Builds the outline in a 600x400 box: down the left edge, a quadratic curve back up to
        // (600,400), up the right edge and back to the origin. With control point (300,700), the
        // curve's lowest point is at x=300, y=0.25·400+0.5·700+0.25·400=550, below the box's 400
        // height.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(0, 400);
        path.quadTo(300, 700, 600, 400);
        path.lineTo(600, 0);
        path.lineTo(0, 0);
        path.close();


        // Convierte el objeto Path en un objeto Drawable que puede ser asignado a tu View
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 600, 400));
        Paint paint = drawable.getPaint();
        paint.setColor(Color.parseColor("#ffffff"));

        // Crear un objeto de tipo GradientDrawable y definir los colores del degradado
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        gradientDrawable.setGradientCenter(0.1f, 1f);
        // The four colours use the same parse rule as the button colour and are spread top-left to
        // bottom-right in this order.
        int headerControlColor1 = Color.parseColor(configApp.getString("gradient-control-color1",""));
        int headerControlColor2 = Color.parseColor(configApp.getString("gradient-control-color2",""));
        int headerControlColor3 = Color.parseColor(configApp.getString("gradient-control-color3",""));
        int headerControlColor4 = Color.parseColor(configApp.getString("gradient-control-color4",""));

        gradientDrawable.setColors(new int[]{headerControlColor1, headerControlColor2, headerControlColor3, headerControlColor4});

        // Asignar los objetos Drawable al fondo del objeto binding.background
        Drawable[] drawables = {drawable, gradientDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        binding.setBackground(layerDrawable);
    }
}
