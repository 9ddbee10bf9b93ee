/*
 * Shows a trip's origin and destination, each as a "lat,lng" text built from two intent extras,
 * under a header coloured from the configApp preferences.
 */
package raltedex.plastistrech.arctrasnporte;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Trip in service, opened by MainSplahserch with the origin and destination coordinates.
 */
public class MainInService extends AppCompatActivity {

    SharedPreferences configApp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_in_service);

        configApp = getSharedPreferences("configApp", Context.MODE_PRIVATE);
        LinearLayout headerLayout = findViewById(R.id.headerLayout);
        headerLayout.setBackgroundColor(Color.parseColor(configApp.getString("header-control-color", "")));

        TextView origenServicio = findViewById(R.id.origenServicio);
        TextView destinoServicio = findViewById(R.id.destinoServicio);

        // A missing extra appears as "null" in the text, for example "null,null" when neither
        // coordinate of the origin was sent.
        origenServicio.setText(getIntent().getStringExtra("origin_mOriginLat") + "," + getIntent().getStringExtra("origin_mOriginLng"));
        destinoServicio.setText(getIntent().getStringExtra("destination_mDestinoLat") + "," + getIntent().getStringExtra("destination_mDestinoLng"));
    }
}
