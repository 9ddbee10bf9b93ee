/*
 * Checks the clients map screen opened for user "1": its branch markers, the client search, adding
 * a client with a gallery photo, the order badge, and the settings and support buttons. abrirMapa
 * builds the activity, gets its GoogleMap through getMapAsync, and waits until the expected number
 * of markers is drawn. It stores the controller, activity and map in fields that the other helpers
 * read. Tests check marker positions, view visibility, started intents and the server's branch
 * records. setUp stores the colour preferences and grants location at 4.65, -74.06, which the
 * new-client and navigation asserts then expect.
 */
package raltedex.plastistrech.arctrasnporte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import raltedex.plastistrech.Utilidades.UserDTO;
import raltedex.plastistrech.arctrasnporte.clientManagementSystem.MainMapClientes;

/** The clients map: markers, search, new clients, the order badge, settings and support. */
public class MapaClientesTest extends AppTest {
    /**
     * Set by abrirMapa; the pause and resume test drives the lifecycle through it.
     */
    private ActivityController<MainMapClientes> ctl;
    private MainMapClientes mapa;
    /**
     * Map handed back by getMapAsync; marcador and the marker-count waits read it.
     */
    private GoogleMap map;

    @Before
    public void preparar() {
        guardarColores();
        ubicacion(4.65, -74.06);
    }

    /**
     * Returns an unstarted controller, so a caller can run create() alone or the whole setup().
     */
    private ActivityController<MainMapClientes> mapaDelUsuario() {
        return Robolectric.buildActivity(MainMapClientes.class, new Intent(app, MainMapClientes.class).putExtra("user_key", usuario("1")));
    }

    /**
     * marcadores is the number of markers to wait for; user "1" has three branches, so most tests
     * pass 3.
     */
    private void abrirMapa(int marcadores) {
        ctl = mapaDelUsuario().setup();
        mapa = ctl.get();
        GoogleMap[] m = {null};
        ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.mapMenu)).getMapAsync(g -> m[0] = g);
        esperar(() -> m[0] != null && m[0].getMarkers().size() == marcadores);
        map = m[0];
    }

    private int visibilidad(int id) {
        return mapa.findViewById(id).getVisibility();
    }

    @Test
    public void lasSucursalesDelUsuarioSonMarcadores() {
        // Each of user "1"'s branches is a marker titled with its name in brackets. It sits at the
        // "lat,lng" given by goCoordinates, to within 1e-9.
        abrirMapa(3);
        for (Map<String, String> s : server.sucursales()) {
            if (!s.get("usr").equals("1")) continue;
            Marker m = marcador("[" + s.get("nombre") + "]");
            String[] latLng = s.get("goCoordinates").split(",");
            assertEquals(Double.parseDouble(latLng[0]), m.getPosition().latitude, 1e-9);
            assertEquals(Double.parseDouble(latLng[1]), m.getPosition().longitude, 1e-9);
        }
    }

    @Test
    public void sinPermisoTrasUnaNegativaLoPideYCargaLasSucursales() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Even after the permission request, all three branch markers still load.
        abrirMapa(3);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(mapa).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void sinSucursalesNiUbicacionAunNadaSeCierra() {
        // Typed before the map and the branches are there.
        MainMapClientes antes = mapaDelUsuario().create().get();
        ((EditText) antes.findViewById(R.id.searchCliente)).setText("RA");
        assertEquals(View.GONE, antes.findViewById(R.id.busquedaClientes).getVisibility());

        // With no last known position, adding a client stops at a toast and no "addClientes"
        // request is sent.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        abrirMapa(3);
        mapa.findViewById(R.id.addClientebtn).performClick();
        ((EditText) mapa.findViewById(R.id.nombreCliente)).setText("Plásticos del Norte");
        mapa.findViewById(R.id.registrarCliente).performClick();
        assertEquals("Tu ubicación aún no está disponible", ShadowToast.getTextOfLatestToast());
        assertEquals(0, peticiones("addClientes"));

        ((EditText) mapa.findViewById(R.id.searchCliente)).setText("RA");
        esperar(() -> map.getMarkers().size() == 3);
        ((LinearLayout) mapa.findViewById(R.id.layout_inflate_clientes)).getChildAt(0).findViewById(R.id.contenedorSalachats).performClick();
        mapa.findViewById(R.id.irapunto).performClick();
        // The point's navigation intent then carries an empty user latitude instead of a number.
        assertEquals("", siguiente().getStringExtra("latitudeUsuario"));
    }

    private Marker marcador(String titulo) {
        // Titles must match exactly, brackets included.
        for (Marker m : map.getMarkers()) if (m.getTitle().equals(titulo)) return m;
        throw new AssertionError("no marker " + titulo);
    }

    @Test
    public void busquedaListaClientesYAbreElPunto() {
        abrirMapa(3);
        EditText buscar = mapa.findViewById(R.id.searchCliente);
        LinearLayout lista = mapa.findViewById(R.id.layout_inflate_clientes);
        // A single letter does not search: the list stays hidden and empty, while "RA" shows it
        // with two matches.
        buscar.setText("R");
        assertEquals(View.GONE, visibilidad(R.id.busquedaClientes));
        assertEquals(0, lista.getChildCount());

        buscar.setText("RA");
        assertEquals(View.VISIBLE, visibilidad(R.id.busquedaClientes));
        // esperar idles the main looper, letting queued results fill the list before it is
        // counted.
        esperar(() -> map.getMarkers().size() == 3);
        assertEquals(2, lista.getChildCount());
        TextView nombre = lista.getChildAt(0).findViewById(R.id.textoNombrechat);
        assertEquals("Distribuidora La 80", nombre.getText().toString());

        lista.getChildAt(0).findViewById(R.id.contenedorSalachats).performClick();
        assertEquals(View.VISIBLE, visibilidad(R.id.detallePunto));
        assertEquals(View.GONE, visibilidad(R.id.busquedaClientes));
        assertEquals("Distribuidora La 80", ((TextView) mapa.findViewById(R.id.nombrePunto)).getText().toString());

        mapa.findViewById(R.id.irapunto).performClick();
        Intent productos = siguiente();
        assertEquals(MainProductos.class.getName(), productos.getComponent().getClassName());
        // Branch 102 is the first match. The user latitude 4.65 comes from the simulated position,
        // and 4.693 from the branch's coordinates.
        assertEquals("102", productos.getStringExtra("idSucursal"));
        assertEquals("4.65", productos.getStringExtra("latitudeUsuario"));
        assertEquals("4.693", productos.getStringExtra("latitudePunto"));
    }

    @Test
    public void registrarClienteConFotoDeLaGaleria() throws Exception {
        abrirMapa(3);
        mapa.findViewById(R.id.addClientebtn).performClick();
        assertEquals(View.VISIBLE, visibilidad(R.id.addCliente));

        // The photo button opens a chooser; item 1 leads to a GET_CONTENT pick.
        mapa.findViewById(R.id.linearFotoCliente).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogo.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(mapa).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri foto = Uri.parse("content://media/external/images/media/7");
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/img/productos/stretch_manual_18.png"));
        // Serves a PNG from the stub server folder at a content URI, then hands that URI back as
        // the pick result.
        shadowOf(app.getContentResolver()).registerInputStream(foto, new ByteArrayInputStream(png));
        shadowOf(mapa).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(foto));

        ((EditText) mapa.findViewById(R.id.nombreCliente)).setText("Plásticos del Norte");
        ((EditText) mapa.findViewById(R.id.nombreContacto)).setText("Marta");
        ((EditText) mapa.findViewById(R.id.tel1)).setText("3015556677");
        mapa.findViewById(R.id.registrarCliente).performClick();

        // The registration answer arrives from the network, so the toast is awaited.
        esperar(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Cliente registrado", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibilidad(R.id.addCliente));
        esperar(() -> map.getMarkers().size() == 4);
        marcador("[Plásticos del Norte]");
        // The new branch is the last record. It belongs to user "1", is placed at the simulated
        // position, and has an image stored on the server.
        Map<String, String> nuevo = server.sucursales().get(server.sucursales().size() - 1);
        assertEquals("1", nuevo.get("usr"));
        assertEquals("4.65,-74.06", nuevo.get("goCoordinates"));
        assertNotNull(server.image(nuevo.get("url_baner")));
    }

    @Test
    public void elIndicadorDePedidosSeConsultaSoloConLaPantallaVisible() {
        // The order is placed before the map opens, so the first count request already finds it
        // and the badge shows 1.
        String orden = pedido(usuario("1"), "101", "1-0:", "Efectivo");
        abrirMapa(3);
        TextView badge = mapa.findViewById(R.id.notPedidosUsuarios);
        esperar(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // While paused, a minute of clock time sends no new count request.
        ctl.pause();
        int enviadas = peticiones("getCountPedidosUsuario");
        avanzar(60000);
        assertEquals(enviadas, peticiones("getCountPedidosUsuario"));

        // Changing the order's estado to "3" on the server makes the single request sent on resume
        // return a count that hides the badge.
        for (Map<String, String> r : server.pedidos()) if (r.get("ordernumber").equals(orden)) r.put("estado", "3");
        ctl.resume();
        esperar(() -> badge.getVisibility() == View.GONE);
        assertEquals(enviadas + 1, peticiones("getCountPedidosUsuario"));
    }

    @Test
    public void ajustesMuestraLaCuentaDelUsuario() {
        abrirMapa(3);
        // The settings intent is built into a MainSetings screen, whose visible texts must include
        // the user's name, phone, email and identification.
        mapa.findViewById(R.id.setinggs).performClick();
        Intent i = siguiente();
        String texto = String.join(" ", textos(abrir(MainSetings.class, i).getWindow().getDecorView()));
        UserDTO u = usuario("1");
        for (String dato : new String[]{u.getPrimerNombre(), u.getTelefono(), u.getCorreo(), u.getIdentificacion()}) {
            assertTrue(texto, texto.contains(dato));
        }
    }

    @Test
    public void soporteAbreWhatsappConElMensaje() {
        abrirMapa(3);
        mapa.findViewById(R.id.linearSupportMSG).performClick();
        Intent i = siguiente();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        String uri = i.getData().toString();
        assertTrue(uri, uri.startsWith("whatsapp://send?phone=+573000000000&text="));
        assertTrue(uri, uri.contains("Reporte de Falla Técnica"));
    }
}
