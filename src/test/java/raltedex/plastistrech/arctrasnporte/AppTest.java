package raltedex.plastistrech.arctrasnporte;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.provider.FirebaseInitProvider;

import backendstub.BackendServer;
import raltedex.plastistrech.Utilidades.UserDTO;

/** Runs the app's own screens under Robolectric against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Application app;

    @Before
    public void arrancar() {
        server = BackendServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // A phone creates the manifest's providers when the process starts; Robolectric doesn't.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** What the start-up screen stores from ADBapp before any other screen opens. */
    protected void guardarColores() {
        SharedPreferences.Editor e = app.getSharedPreferences("configApp", Context.MODE_PRIVATE).edit();
        for (String k : new String[]{"header-control-color", "gradient-control-color1", "gradient-control-color2",
                "gradient-control-color3", "gradient-control-color4"}) {
            e.putString(k, server.config().get(k));
        }
        e.apply();
    }

    protected UserDTO usuario(String id) {
        for (Map<String, String> u : server.users()) {
            if (u.get("usuario").equals(id)) {
                return new UserDTO(u.get("usuario"), u.get("primerNombre"), u.get("correo"), u.get("identificacion"), u.get("telefono"));
            }
        }
        throw new AssertionError("no user " + id);
    }

    /** Location on, permission granted and a last known position, as on a phone in Bogotá. */
    protected void ubicacion(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Lets the main looper run, while the network threads work, until the condition holds. */
    protected void esperar(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Runs the clock forward in small steps, so that chained delays fall due on the way. */
    protected void avanzar(long ms) {
        for (long t = 0; t < ms; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Volley's network threads now alive: each request queue keeps its own until it is stopped. */
    protected static long hilosDeRed() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    protected int peticiones(String rest) {
        int n = 0;
        for (Map<String, String> r : server.requests()) if (rest.equals(r.get("rest"))) n++;
        return n;
    }

    protected <T extends Activity> T abrir(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i.setClass(app, c)).setup().get();
    }

    protected Intent siguiente() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the next screen that the app starts. */
    protected Intent esperarSiguiente() {
        Intent[] next = {null};
        esperar(() -> (next[0] = siguiente()) != null);
        return next[0];
    }

    /** Places an order as MainProductos does, from another phone; returns its order number. */
    protected String pedido(UserDTO u, String idSucursal, String carrito, String tipoPago) {
        StringBuilder form = new StringBuilder("rest=addPedido&RALTEDEX_EMPRESA_NIT_APP=14");
        String[][] campos = {{"idCliente", u.getUsuario()}, {"cliente", u.getPrimerNombre()}, {"correo", u.getCorreo()},
                {"documento", u.getIdentificacion()}, {"telefono", u.getTelefono()}, {"direccion", "Calle 10 # 5-20"},
                {"cantidadProductos", "" + carrito.split(":").length}, {"tiporamo", carrito}, {"descripcion", carrito},
                {"ValorTotalPedido", "0"}, {"tipoPago", tipoPago}, {"idSucursal", idSucursal},
                {"coordenadas", "4.6565,-74.059"}, {"coordenadasUsuario", "4.65,-74.06"}};
        try {
            for (String[] c : campos) form.append('&').append(c[0]).append('=').append(URLEncoder.encode(c[1], "UTF-8"));
            HttpURLConnection con = (HttpURLConnection) new URL("https://wms.example/rest/app.rest.php").openConnection();
            con.setDoOutput(true);
            con.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("ordernumber");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts of a view tree, in layout order. */
    public static List<String> textos(View v) {
        List<String> out = new ArrayList<>();
        if (!v.isShown()) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(textos(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
