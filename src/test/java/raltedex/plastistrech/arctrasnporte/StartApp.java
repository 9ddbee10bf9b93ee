package raltedex.plastistrech.arctrasnporte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (mvn -q -Pstart test): starts the backend stand-in, launches the
 * launcher activity, lets the clock run through the splash and prints the screen it reaches.
 */
public class StartApp extends AppTest {
    @Test
    public void arrancarApp() {
        Activity splash = Robolectric.buildActivity(MainSplasStartApliation.class).setup().get();
        esperar(() -> app.getSharedPreferences("configApp", Context.MODE_PRIVATE).contains("header-control-color"));
        avanzar(4500);
        Intent next = siguiente();
        Activity screen = next == null ? splash : Robolectric.buildActivity(
                (Class<? extends Activity>) classOf(next), next).setup().get();
        System.out.println("Pantalla: " + screen.getClass().getSimpleName());
        for (String t : textos(screen.getWindow().getDecorView())) System.out.println("  " + t);
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
