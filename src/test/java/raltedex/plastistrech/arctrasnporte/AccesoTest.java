/*
 * Checks the login and registration screens against the BackendServer that AppTest starts and
 * resets before each test. Each test begins from a login screen opened with the colour preferences
 * saved and location granted. Helpers type a phone number or fill in the registration form and
 * press the button. Tests then read the next started intent, the latest toast, or how many
 * requests with a given "rest" value reached the server. The first test also builds the start-up
 * screen afterwards, to show that a successful login leaves a session it reads back.
 */
package raltedex.plastistrech.arctrasnporte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import raltedex.plastistrech.Utilidades.UserDTO;
import raltedex.plastistrech.arctrasnporte.clientManagementSystem.MainMapClientes;

/** Login and registration, and the start-up's stored session. */
public class AccesoTest extends AppTest {
    /**
     * Login screen built fresh in abrirLogin for each test; ingresar and registro act on its
     * views.
     */
    private MainActivity login;

    @Before
    public void abrirLogin() {
        // The login is opened directly, without the start-up screen that would normally have
        // stored these colours first.
        guardarColores();
        // Must run before the activity is built, so that its creation already finds the permission
        // granted and a last known position.
        ubicacion(4.65, -74.06);
        login = abrir(MainActivity.class, new Intent());
    }

    /**
     * The phone number goes into the field with id password; there is no other credential.
     */
    private void ingresar(String telefono) {
        ((EditText) login.findViewById(R.id.password)).setText(telefono);
        login.findViewById(R.id.btnIngresar).performClick();
    }

    @Test
    public void loginAbreElMapaYGuardaLaSesion() {
        // The server knows this number as user "1", named Carlos, as the asserts below check.
        ingresar("3001234567");
        // The login answer comes back on a network thread, so this idles the main looper until a
        // screen is started or 15 s pass.
        Intent mapa = esperarSiguiente();
        assertEquals(MainMapClientes.class.getName(), mapa.getComponent().getClassName());
        UserDTO user = mapa.getParcelableExtra("user_key");
        assertEquals("1", user.getUsuario());
        assertEquals("Carlos", user.getPrimerNombre());

        // A second start-up finds the stored session and goes straight to the map.
        MainSplasStartApliation splash = Robolectric.buildActivity(MainSplasStartApliation.class).setup().get();
        // Waits until the splash sets estadoVersion to "1", then runs the clock 4.5 s in 100 ms
        // steps so its delayed navigation falls due.
        esperar(() -> splash.estadoVersion.equals("1"));
        avanzar(4500);
        Intent next = siguiente();
        assertEquals(MainMapClientes.class.getName(), next.getComponent().getClassName());
        assertEquals("3001234567", ((UserDTO) next.getParcelableExtra("user_key")).getTelefono());
    }

    @Test
    public void numeroDesconocidoMuestraElMensajeDelServidor() {
        // An unknown number: the toast text comes from the server's answer, and no screen is
        // started.
        ingresar("3990000000");
        esperar(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("El número no está registrado", ShadowToast.getTextOfLatestToast());
        assertNull(siguiente());
    }

    @Test
    public void numeroCortoNoEnviaNada() {
        // Six digits are rejected on the phone itself, so the server counts no "login" request.
        ingresar("300123");
        assertEquals("Por favor, digite un número de teléfono válido.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, peticiones("login"));
    }

    @Test
    public void trasUnaNegativaElLoginVuelveAPedirLaUbicacion() {
        // Denies both location permissions and reports that a rationale should be shown for fine
        // location; a new login screen then asks for fine location alone.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity otra = abrir(MainActivity.class, new Intent());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(otra).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Robolectric only records started intents, so the registration screen is built here from the
     * intent the Registry button produced.
     */
    private MainRegistro registro() {
        login.findViewById(R.id.Registry).performClick();
        Intent i = siguiente();
        assertEquals(MainRegistro.class.getName(), i.getComponent().getClassName());
        return abrir(MainRegistro.class, i);
    }

    /**
     * Identification and email are fixed; only the name and phone vary between calls.
     */
    private void llenar(MainRegistro r, String nombre, String telefono) {
        ((EditText) r.findViewById(R.id.nombre)).setText(nombre);
        ((EditText) r.findViewById(R.id.identificacion)).setText("1098765432");
        ((EditText) r.findViewById(R.id.telefono)).setText(telefono);
        ((EditText) r.findViewById(R.id.correo)).setText("ana@example.com");
        r.findViewById(R.id.btnRegistrar).performClick();
    }

    @Test
    public void registroAbreLaActivacionDelNumero() {
        // Records the number of users first, since the new user is expected at index antes.
        int antes = server.users().size();
        llenar(registro(), "Ana", "3157778899");
        Intent next = esperarSiguiente();
        assertEquals(MainPhoneNumberActive.class.getName(), next.getComponent().getClassName());
        assertEquals("3157778899", server.users().get(antes).get("telefono"));
    }

    @Test
    public void registroIncompletoOConNumeroTomadoMuestraUnMensaje() {
        MainRegistro r = registro();
        // An empty name is caught on the phone, so no "registro" request is sent.
        llenar(r, "", "3157778899");
        assertEquals("Por favor, complete todos los campos.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, peticiones("registro"));

        llenar(r, "Ana", "3001234567");
        // Waits for a second toast, because the first one from the empty form still counts.
        esperar(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("El número ya está registrado", ShadowToast.getTextOfLatestToast());
        assertNull(siguiente());
    }
}
