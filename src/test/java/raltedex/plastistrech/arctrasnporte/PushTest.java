/*
 * Checks the FirebaseMessaging service directly: a new token must reach an open login screen and
 * be sent with the login request. A message with notification keys and a data field must post a
 * notification on an existing channel and broadcast its data to this app only. A message without
 * data must do neither.
 */
package raltedex.plastistrech.arctrasnporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** FCM token updates and messages. */
public class PushTest extends AppTest {
    private FirebaseMessaging servicio;

    @Before
    public void crearServicio() {
        // create runs the service's onCreate, so tests can call its callbacks directly.
        servicio = Robolectric.buildService(FirebaseMessaging.class).create().get();
    }

    private List<Intent> difusiones(String accion) {
        List<Intent> out = new ArrayList<>();
        // Keeps only the recorded broadcasts whose action matches, in the order they were sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (accion.equals(i.getAction())) out.add(i);
        return out;
    }

    @Test
    public void unTokenNuevoLlegaAlLoginAbierto() {
        guardarColores();
        ubicacion(4.65, -74.06);
        MainActivity login = abrir(MainActivity.class, new Intent());
        servicio.onNewToken("token-nuevo");
        // Runs work posted to the main looper, so the token reaches the login screen before the
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) login.findViewById(R.id.password)).setText("3001234567");
        login.findViewById(R.id.btnIngresar).performClick();
        esperar(() -> peticiones("login") == 1);
        // The token sent after the screen opened travels with the first login request, and the
        // stored user later holds it too.
        assertEquals("token-nuevo", server.requests().get(0).get("push_token"));
        esperar(() -> "token-nuevo".equals(server.users().get(0).get("push_token")));
    }

    @Test
    public void notificacionYDatosDelMensaje() {
        Bundle b = new Bundle();
        // The gcm.n keys give the message a title and body; the data key carries the payload the
        // broadcast passes on.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Pedido asignado");
        b.putString("gcm.n.body", "Orden 1001");
        b.putString("data", "{\"ordernumber\":\"1001\"}");
        servicio.onMessageReceived(new RemoteMessage(b));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> avisos = shadowOf(nm).getAllNotifications();
        assertEquals(1, avisos.size());
        assertEquals("Pedido asignado", avisos.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Orden 1001", avisos.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(nm.getNotificationChannel(avisos.get(0).getChannelId()));
        List<Intent> push = difusiones("unique_name");
        assertEquals(1, push.size());
        assertEquals("{\"ordernumber\":\"1001\"}", push.get(0).getStringExtra("dataPush"));
        // The broadcast is limited to this app's package.
        assertEquals(app.getPackageName(), push.get(0).getPackage());
    }

    @Test
    public void unMensajeSinCampoDataNoDifundeNada() {
        Bundle b = new Bundle();
        b.putString("otro", "x");
        servicio.onMessageReceived(new RemoteMessage(b));
        assertTrue(difusiones("unique_name").isEmpty());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
