/*
 * Checks what the start-up screen does after fetching the app configuration: which screen it
 * opens, and which preferences it writes or clears. arrancarSplash builds the splash and waits
 * until configApp holds header-control-color, the sign that the configuration was stored. It then
 * runs the clock 4.5 s so delayed navigation happens, and returns the next started intent. Tests
 * change the server's configuration or switch location providers off before the splash starts.
 * Some then re-enable a provider and pause and resume the activity, as when the user comes back
 * from the settings.
 */
package raltedex.plastistrech.arctrasnporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The start-up screen. */
public class ArranqueTest extends AppTest {

    /**
     * Same private preferences file the app reads, looked up by name.
     */
    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The splash is not kept; only the started intent and the stored preferences are checked.
     */
    private Intent arrancarSplash() {
        Robolectric.buildActivity(MainSplasStartApliation.class).setup();
        esperar(() -> prefs("configApp").contains("header-control-color"));
        avanzar(4500);
        return siguiente();
    }

    @Test
    public void sinSesionAbreElLoginYGuardaColores() {
        // Seeds a push token, a product count and a cart, so the test can see which ones the
        // start-up keeps and which it clears.
        prefs("configApp").edit().putString("push_token", "token-anterior").apply();
        prefs("GlobalAppIndicadorCantidadProductos").edit().putString("GlobalAppIndicadorCantidadProductos", "3")
                .putString("GlobalAppCarrito", "1-0:1-0:4-1:").apply();

        Intent next = arrancarSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The colour is copied from the server's configuration into configApp.
        assertEquals(server.config().get("gradient-control-color3"), prefs("configApp").getString("gradient-control-color3", ""));
        // The default "x" separates a value set to "" from a key that is missing.
        assertEquals("", prefs("GlobalAppIndicadorCantidadProductos").getString("GlobalAppIndicadorCantidadProductos", "x"));
        assertEquals("", prefs("GlobalAppIndicadorCantidadProductos").getString("GlobalAppCarrito", "x"));
        // FCM can't hand out a token here: the stored one stays.
        assertEquals("token-anterior", prefs("configApp").getString("push_token", ""));
    }

    @Test
    public void otraVersionAbreElActualizador() {
        // A version from the server that differs from BuildConfig.VERSION_NAME sends the start-up
        // to MainUpdater.
        server.config().put("access-control-vercion", "0.2.0");

        Intent next = arrancarSplash();

        assertEquals(MainUpdater.class.getName(), next.getComponent().getClassName());
        assertEquals("0.2.0", next.getStringExtra("APP_VERCION"));
        // textos collects the updater's visible texts, which must show both the server version and
        // the installed one.
        String texto = String.join(" ", textos(abrir(MainUpdater.class, next).getWindow().getDecorView()));
        assertTrue(texto, texto.contains("0.2.0") && texto.contains(BuildConfig.VERSION_NAME));
    }

    @Test
    public void unaRespuestaSinSusDatosSeVuelveAPedir() {
        // Without access-control-allright the answer is refused with a toast; the key is put back
        // before the clock advances, so the repeated request succeeds.
        String permitido = server.config().remove("access-control-allright");
        Robolectric.buildActivity(MainSplasStartApliation.class).setup();
        esperar(() -> ShadowToast.shownToastCount() > 0);
        server.config().put("access-control-allright", permitido);
        avanzar(4500);
        esperar(() -> prefs("configApp").contains("header-control-color"));
        avanzar(4500);
        assertEquals(MainActivity.class.getName(), siguiente().getComponent().getClassName());
    }

    /**
     * Turns both the GPS and network providers off, and returns the manager so a test can turn one
     * back on.
     */
    private LocationManager ubicacionApagada() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return lm;
    }

    @Test
    public void ubicacionEncendidaConOtraVersionAbreElActualizador() {
        server.config().put("access-control-vercion", "0.2.0");
        LocationManager lm = ubicacionApagada();
        ActivityController<MainSplasStartApliation> splash = Robolectric.buildActivity(MainSplasStartApliation.class).setup();
        esperar(() -> prefs("configApp").contains("header-control-color"));
        // Turning GPS on and then pausing and resuming makes the splash check location again, as
        // after a trip to the settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        splash.pause().resume();
        // No screen is started yet on resume; the updater opens only once the 4.5 s delay has run.
        assertNull("the session waits for the version check", siguiente());
        avanzar(4500);
        assertEquals(MainUpdater.class.getName(), siguiente().getComponent().getClassName());
    }

    @Test
    public void ubicacionApagadaEsperaAQueVuelvaEncendida() {
        LocationManager lm = ubicacionApagada();
        ActivityController<MainSplasStartApliation> splash = Robolectric.buildActivity(MainSplasStartApliation.class).setup();
        esperar(() -> prefs("configApp").contains("header-control-color"));
        // The configuration is stored and the delay has passed, but with location off no screen is
        // started.
        avanzar(4500);
        assertNull("with location off the splash stays", siguiente());

        // The user turns location on in the settings and comes back.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        splash.pause().resume();

        // After the resume the login opens at once, without running the clock.
        assertEquals(MainActivity.class.getName(), siguiente().getComponent().getClassName());
    }
}
