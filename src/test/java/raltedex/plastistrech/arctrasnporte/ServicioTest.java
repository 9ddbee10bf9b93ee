/*
 * Checks the trip search splash and the two in-service screens. Advancing the clock past the
 * splash delay must start MainInService with the user and all four coordinates. Leaving the splash
 * early must start nothing. MainInPedidoService must show the order, the client, each product, the
 * total and the coordinates built from a JSON array extra.
 */
package raltedex.plastistrech.arctrasnporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The trip search splash and the trip / order in service. */
public class ServicioTest extends AppTest {

    @Before
    public void preparar() {
        guardarColores();
    }

    private static String texto(Activity a) {
        return String.join(" ", textos(a.getWindow().getDecorView()));
    }

    @Test
    public void busquedaDeViajeAbreElServicioConLasCuatroCoordenadas() {
        abrir(MainSplahserch.class, new Intent().putExtra("user_key", usuario("1"))
                .putExtra("origin_mOriginLat", "4.6565").putExtra("origin_mOriginLng", "-74.059")
                .putExtra("destination_mDestinoLat", "4.65").putExtra("destination_mDestinoLng", "-74.06"));
        // Runs the clock past the splash's delay so that it starts the next screen.
        avanzar(16500);
        Intent servicio = siguiente();
        assertEquals(MainInService.class.getName(), servicio.getComponent().getClassName());
        assertEquals("-74.06", servicio.getStringExtra("destination_mDestinoLng"));
        // The user passed to the splash is handed on unchanged to the service screen.
        assertEquals("1", ((raltedex.plastistrech.Utilidades.UserDTO) servicio.getParcelableExtra("user_key")).getUsuario());

        String t = texto(abrir(MainInService.class, servicio));
        // Origin and destination each appear as a lat,lng pair.
        assertTrue(t, t.contains("4.6565,-74.059") && t.contains("4.65,-74.06"));
    }

    @Test
    public void salirDeLaBusquedaAntesDeTiempoNoAbreElServicio() {
        // The activity is destroyed before the clock runs, so its delayed start must not fire.
        Robolectric.buildActivity(MainSplahserch.class, new Intent(app, MainSplahserch.class).putExtra("user_key", usuario("1")))
                .setup().pause().stop().destroy();
        avanzar(16500);
        assertNull(siguiente());
    }

    @Test
    public void pedidoEnServicioMuestraOrdenClienteYProductos() throws Exception {
        JSONArray obj = new JSONArray();
        // One entry per product of the same order 1001, each repeating the client, route and
        // total.
        for (String producto : new String[]{"Stretch manual 18 pulg", "Cinta transparente 48 mm"}) {
            obj.put(new JSONObject().put("ordernumber", "1001").put("producto", producto).put("nombrecliente", "Carlos")
                    .put("telefono", "3001234567").put("location_origin", "4.6565,-74.059")
                    .put("location_destin", "4.65,-74.06").put("ValorTotalPedido", "90000"));
        }
        String t = texto(abrir(MainInPedidoService.class, new Intent().putExtra("user_key", usuario("1"))
                .putExtra("ObjProducto", obj.toString())));
        // The total appears with a $ prefix even though the JSON holds only the digits.
        for (String s : new String[]{"1001", "Carlos", "Stretch manual 18 pulg", "Cinta transparente 48 mm", "$90000", "4.6565,-74.059"}) {
            assertTrue(t, t.contains(s));
        }
    }
}
