package raltedex.plastistrech.arctrasnporte;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by the start-up screen when the server announces another version (extra APP_VERCION).
 * It tells the user which version to update to and which one is installed.
 */
public class MainUpdater extends AppCompatActivity {

    SharedPreferences configApp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_updater);

        // The start-up screen stores the colours before opening this one.
        configApp = getSharedPreferences("configApp", Context.MODE_PRIVATE);
        LinearLayout headerLayout = findViewById(R.id.headerLayout);
        headerLayout.setBackgroundColor(Color.parseColor(configApp.getString("header-control-color", "")));

        TextView versionNueva = findViewById(R.id.versionNueva);
        TextView versionInstalada = findViewById(R.id.versionInstalada);

        String APP_VERCION = getIntent().getStringExtra("APP_VERCION");
        System.out.println("vercion servidor ::: " + APP_VERCION + " --- vercion instalada ::: " + BuildConfig.VERSION_NAME);

        versionNueva.setText("La versión " + APP_VERCION + " ya está disponible. Actualiza la aplicación para continuar.");
        versionInstalada.setText("Versión instalada: " + BuildConfig.VERSION_NAME);
    }
}
