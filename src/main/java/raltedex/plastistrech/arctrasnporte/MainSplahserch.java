/*
 * Shows a searching screen, then forwards a trip's user and origin and destination coordinates to
 * MainInService. onCreate reads the parcelable user and four coordinate strings from the launching
 * intent into fields, and setupActivity starts animateLogo, whose delayed task calls next. next
 * chains two more delays before starting the next activity and finishing. All delays use one
 * handler, so the steps run in order on the main thread, 5500 ms apart: the swing at 5500 ms, the
 * found message at 11000 ms and navigation at 16500 ms.
 */
package raltedex.plastistrech.arctrasnporte;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import raltedex.plastistrech.Utilidades.UserDTO;

public class MainSplahserch extends AppCompatActivity {

    Context context ;
    /**
     * Delay in milliseconds for each of the three chained steps, so the screen lasts three times
     * this value before moving on.
     */
    private final int TIME_SPLASH = 5500;
    /** Runs the chained delays; onDestroy drops what is still pending. */
    private final Handler handler = new Handler();
    AppCompatImageView ic_circuloop = null;
    AppCompatImageView imgplay = null;
    TextView textoinff = null;
    private String mOriginLat;
    private String mOriginLng;
    private String mDestinoLat;
    private String mDestinoLng;
    public UserDTO user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_splahserch);

        ic_circuloop = findViewById(R.id.ic_circuloop);
        imgplay = findViewById(R.id.imgplay);
        textoinff = findViewById(R.id.textoinff);

        // The extra keys read here are the same ones written in next(); a missing extra leaves its
        // field null, and it is forwarded as null.
        user = getIntent().getParcelableExtra("user_key");

        mOriginLat = getIntent().getStringExtra("origin_mOriginLat");
        mOriginLng = getIntent().getStringExtra("origin_mOriginLng");
        mDestinoLat = getIntent().getStringExtra("destination_mDestinoLat");
        mDestinoLng = getIntent().getStringExtra("destination_mDestinoLng");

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
                // Called from inside the delayed task, so next's first delay starts only after
                // this 5500 ms wait has passed.
                next();

            }
        }, TIME_SPLASH);
    }

    public void next()
    {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Reveals the icon and changes the status text 5500 ms after the swing began, and
                // only then schedules the navigation step.
                imgplay.setVisibility(View.VISIBLE);
                textoinff.setText("Viaje Encontrado");

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Intent para navegar al activity del servicio
                        Intent intent = new Intent( getApplicationContext(),MainInService.class);
                        intent.putExtra("origin_mOriginLat", mOriginLat);
                        intent.putExtra("origin_mOriginLng", mOriginLng);
                        intent.putExtra("destination_mDestinoLat", mDestinoLat);
                        intent.putExtra("destination_mDestinoLng", mDestinoLng);
                        intent.putExtra("user_key", user);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from MainInService does not
                        // return here.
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
        // MainInService later.
        handler.removeCallbacksAndMessages(null);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

        }
    };

}
