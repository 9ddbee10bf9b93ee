/*
 * Shows an order confirmation screen themed with stored gradient colors, then forwards the order
 * to MainInPedidoService. onCreate reads the user, four coordinate strings and the order total
 * from the launching intent, paints the layout background from the configApp preferences, and
 * starts the same three-step chain as the search screen. animateLogo's delayed task calls next,
 * which schedules the confirmation text and then the navigation. Each step waits 2500 ms on the
 * shared handler, so the icon swings at 2500 ms, the text shows at 5000 ms and the next activity
 * starts at 7500 ms.
 */
package raltedex.plastistrech.arctrasnporte;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import raltedex.plastistrech.Utilidades.UserDTO;

public class MainSplashProductos extends AppCompatActivity {

    Context context ;
    /**
     * Delay in milliseconds for each chained step; three steps give 7500 ms on this screen.
     */
    private final int TIME_SPLASH = 2500;
    /** Runs the chained delays; onDestroy drops what is still pending. */
    private final Handler handler = new Handler();
    AppCompatImageView ic_circuloop = null;
    AppCompatImageView imgplay = null;
    TextView textoinff = null;
    private String mOriginLat;
    private String mOriginLng;
    private String mDestinoLat;
    private String mDestinoLng;
    /**
     * Nothing assigns these after this point, so next() forwards both as empty strings under
     * "origin" and "destino".
     */
    private String mExtraOrigin = "";
    private String mExtraDestino = "";
    private String ValorTotalPedido = "";

    public UserDTO user = null;

    LinearLayout splashProdutosLayout = null;
    SharedPreferences configApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_splash_productos);

        user = getIntent().getParcelableExtra("user_key");

        mOriginLat = getIntent().getStringExtra("origin_mOriginLat");
        mOriginLng = getIntent().getStringExtra("origin_mOriginLng");
        mDestinoLat = getIntent().getStringExtra("destination_mDestinoLat");
        mDestinoLng = getIntent().getStringExtra("destination_mDestinoLng");

        // Null when the launching intent has no such extra; it is passed on unchanged in next().
        ValorTotalPedido = getIntent().getStringExtra("ValorTotalPedido");

        splashProdutosLayout = findViewById(R.id.splashProdutosLayout);
        ic_circuloop = findViewById(R.id.ic_circuloop);
        imgplay = findViewById(R.id.imgplay);
        textoinff = findViewById(R.id.textoinff);

        // Must be read before onColorSetings, which takes its gradient colors from this preference
        // file.
        configApp = getSharedPreferences("configApp", Context.MODE_PRIVATE);

        Color.parseColor(configApp.getString("header-control-color", ""));

        onColorSetings(splashProdutosLayout);

        // Preparaar layout para animación
        setupActivity();
    }

    public void setupActivity(){
        context = this;
        // Animar icono
        animateLogo();
    }

    public void animateLogo()
    {
       //En este método podemos animar el logo

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.Swing)
                        .duration(1000)
                        .playOn(ic_circuloop);
                // next runs inside this task, so its first 2500 ms delay is counted from the
                // swing, not from onCreate.
                next();

            }
        }, TIME_SPLASH);
    }

    public void next()
    {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                imgplay.setVisibility(View.VISIBLE);
                textoinff.setText("Pedido confirmado.");

                // Scheduled only once the confirmation text is shown, so navigation comes a
                // further 2500 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Intent para navegar al activity del pedido
                        Intent intent = new Intent( getApplicationContext(), MainInPedidoService.class);

                        intent.putExtra("user_key", user);
                        intent.putExtra("origin_mOriginLat", mOriginLat);
                        intent.putExtra("origin_mOriginLng", mOriginLng);
                        intent.putExtra("destination_mDestinoLat", mDestinoLat);
                        intent.putExtra("destination_mDestinoLng", mDestinoLng);
                        intent.putExtra("origin", mExtraOrigin);
                        intent.putExtra("destino", mExtraDestino);
                        intent.putExtra("ValorTotalPedido", ValorTotalPedido);

                        startActivity(intent);
                        // Finishing removes this screen, so going back from MainInPedidoService
                        // does not return here.
                        finish();

                    }
                }, TIME_SPLASH);

            }
        }, TIME_SPLASH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending tasks keeps a screen that is already gone from starting
        // MainInPedidoService later.
        handler.removeCallbacksAndMessages(null);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

        }
    };

    /**
     * Builds a two-layer background: layer 0 is a white shape traced by a path, and layer 1 is a
     * top-left to bottom-right linear gradient of four stored colors. LayerDrawable draws later
     * layers over earlier ones, so the gradient is painted on top of the white shape. Unlike the
     * start screen's version, this one runs no fade-in animation.
     */
    public void onColorSetings(LinearLayout linearLayout) {

        Path path1 = new Path();
        path1.moveTo(0, 0);
        path1.lineTo(0, 400);
        // The curve from (0,400) to (600,400) is pulled toward (300,700), so it sags below the 400
        // line; PathShape scales it from the 600 by 400 standard size to the layout's bounds.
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

        // Each of the four keys must hold a string that Color.parseColor accepts, as written by
        // the start screen from the server reply; otherwise parseColor throws
        // IllegalArgumentException and onCreate fails.
        int[] colors = new int[]{Color.parseColor(configApp.getString("gradient-control-color1", "")), Color.parseColor(configApp.getString("gradient-control-color2", "")), Color.parseColor(configApp.getString("gradient-control-color3", "")), Color.parseColor(configApp.getString("gradient-control-color4", ""))}; // Colores del gradiente
        backgroundDrawable.setColors(colors);

        Drawable[] layers = new Drawable[2];
        layers[0] = shape1;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        linearLayout.setBackground(layerDrawable);

    }

}
