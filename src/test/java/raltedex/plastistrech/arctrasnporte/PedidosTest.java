/*
 * Checks the order history, its detail popup and actions, a branch's orders and the driver list.
 * setUp places two orders for user "1" through pedido, straight to the server. Tests may then
 * change estado or idConductor in the server's order records, open one list screen and wait for
 * its cards. Helpers find a card by its order number, open its detail popup and confirm the latest
 * dialog, all on the activity held in ctl. Asserts read card texts, text colours, button
 * visibility, started intents and the server records.
 */
package raltedex.plastistrech.arctrasnporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import raltedex.plastistrech.Utilidades.UserDTO;
import raltedex.plastistrech.arctrasnporte.clientManagementSystem.MainMapClientes;

/** The order history, its actions, a branch's orders and the driver list. */
public class PedidosTest extends AppTest {
    /**
     * Order numbers the server returned for the two orders placed in setUp.
     */
    private String primera, segunda;
    /**
     * Holds whichever list activity was opened last; its class varies between tests.
     */
    private ActivityController<? extends Activity> ctl;

    @Before
    public void preparar() {
        guardarColores();
        // Two units of product 1 and one of product 4 at branch 101 (list prices 42000 and 6000),
        // then one unit of product 2 at branch 102 (base price 98000).
        primera = pedido(usuario("1"), "101", "1-0:4-3:1-0:", "Nequi");
        segunda = pedido(usuario("1"), "102", "2-1:", "Efectivo");
    }

    /**
     * tarjetas is the number of cards to wait for, since the list fills from a network answer.
     */
    private Activity abrirLista(Class<? extends Activity> c, UserDTO u, int tarjetas) {
        ctl = Robolectric.buildActivity(c, new Intent(app, c).putExtra("user_key", u)).setup();
        esperar(() -> lista(R.id.layout_inflate_pedidos).getChildCount() == tarjetas);
        return ctl.get();
    }

    private LinearLayout lista(int id) {
        return ctl.get().findViewById(id);
    }

    /**
     * Matches the card whose numeroOrden text reads exactly "N° Orden: [n]".
     */
    private View tarjeta(String orden) {
        LinearLayout l = lista(R.id.layout_inflate_pedidos);
        for (int i = 0; i < l.getChildCount(); i++) {
            if (texto(l.getChildAt(i), R.id.numeroOrden).equals("N° Orden: [" + orden + "]")) return l.getChildAt(i);
        }
        throw new AssertionError("no card for " + orden);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private int visible(int id) {
        return ctl.get().findViewById(id).getVisibility();
    }

    /**
     * Writes straight into the server's records, so the change only shows on the next fetch.
     */
    private void estado(String orden, String estado, String conductor) {
        for (Map<String, String> r : server.pedidos()) {
            if (r.get("ordernumber").equals(orden)) {
                r.put("estado", estado);
                r.put("idConductor", conductor);
            }
        }
    }

    /**
     * Tapping a card must show the detail popup; the popup's views are then found on the activity.
     */
    private void abrirDetalle(String orden) {
        tarjeta(orden).findViewById(R.id.contenedorSalaPedidos).performClick();
        assertEquals(View.VISIBLE, visible(R.id.detallePedidoPopup));
    }

    /**
     * Idling after the click runs the work that the dialog's button posts on the main looper.
     */
    private void aceptar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historialAgrupaPedidosYProductos() {
        abrirLista(MainHistorialPedidosUsuarios.class, usuario("1"), 2);
        assertEquals("Estado: [Pendiente]", texto(tarjeta(primera), R.id.nombreTrabajo));
        // The first order's cart string has three entries, and the card shows 3.
        assertEquals("3", texto(tarjeta(primera), R.id.numsinleer));

        abrirDetalle(primera);
        LinearLayout detalle = lista(R.id.detallePedidosInflater);
        // The detail groups the order by product. Product 1 appears twice, giving 2 × 42000 =
        // 84000, and product 4 once, giving 6000.
        assertEquals(2, detalle.getChildCount());
        assertEquals("2", texto(detalle.getChildAt(0), R.id.numsinleer));
        assertEquals("[$84000]", texto(detalle.getChildAt(0), R.id.valorProductoDetalle));
        assertEquals("1", texto(detalle.getChildAt(1), R.id.numsinleer));
        assertEquals("[$6000]", texto(detalle.getChildAt(1), R.id.valorProductoDetalle));
        assertEquals("Nequi", texto(ctl.get().getWindow().getDecorView(), R.id.tipodepago));
        assertEquals(View.VISIBLE, visible(R.id.imgnequi));
    }

    @Test
    public void estadosDelHistorialConSusTextosColoresYBotones() {
        // Four orders set to estados 2, 3, 4 and 1; only the fourth gets driver 3, and its card
        // reads as assigned.
        String tercera = pedido(usuario("1"), "103", "5-4:", "Daviplata");
        String cuarta = pedido(usuario("1"), "101", "3-2:", "Efectivo");
        estado(primera, "2", "0");
        estado(segunda, "3", "0");
        estado(tercera, "4", "0");
        estado(cuarta, "1", "3");
        Activity h = abrirLista(MainHistorialPedidosUsuarios.class, usuario("1"), 4);

        TextView porCobrar = tarjeta(primera).findViewById(R.id.nombreTrabajo);
        assertEquals("Estado: •Entregado•\n[Pendiente por cobrar]", porCobrar.getText().toString());
        assertEquals(h.getColor(R.color.orangebase), porCobrar.getCurrentTextColor());
        TextView entregado = tarjeta(segunda).findViewById(R.id.nombreTrabajo);
        assertEquals("Estado: [Entregado]", entregado.getText().toString());
        assertEquals(h.getColor(R.color.greenDarkbase), entregado.getCurrentTextColor());
        TextView cancelado = tarjeta(tercera).findViewById(R.id.nombreTrabajo);
        assertEquals("Estado: [Cancelado]", cancelado.getText().toString());
        assertEquals(h.getColor(R.color.redbase), cancelado.getCurrentTextColor());
        assertEquals("Estado: •Asignado•\n[Pendiente]", texto(tarjeta(cuarta), R.id.nombreTrabajo));

        // The assigned pending order shows all four actions; the second and third checks show
        // buttons hidden for the other states.
        abrirDetalle(cuarta);
        for (int id : new int[]{R.id.cancelarservicio, R.id.entregarPedido, R.id.pendientePorCobrar, R.id.continueservice}) {
            assertEquals(View.VISIBLE, visible(id));
        }
        abrirDetalle(primera);
        assertEquals(View.GONE, visible(R.id.cancelarservicio));
        assertEquals(View.GONE, visible(R.id.pendientePorCobrar));
        assertEquals(View.VISIBLE, visible(R.id.entregarPedido));
        abrirDetalle(segunda);
        assertEquals(View.GONE, visible(R.id.entregarPedido));
        assertEquals(View.VISIBLE, visible(R.id.continueservice));
    }

    @Test
    public void entregarYPorCobrarRecarganElHistorial() {
        abrirLista(MainHistorialPedidosUsuarios.class, usuario("1"), 2);
        // An unchanged count of Volley network threads afterwards shows that these requests
        // started no new request queue.
        long hilos = hilosDeRed();
        abrirDetalle(primera);
        ctl.get().findViewById(R.id.entregarPedido).performClick();
        aceptar();
        // Confirming reloads the history, so the card's new text is awaited.
        esperar(() -> texto(tarjeta(primera), R.id.nombreTrabajo).equals("Estado: [Entregado]"));

        abrirDetalle(segunda);
        ctl.get().findViewById(R.id.pendientePorCobrar).performClick();
        aceptar();
        esperar(() -> texto(tarjeta(segunda), R.id.nombreTrabajo).equals("Estado: •Entregado•\n[Pendiente por cobrar]"));
        assertEquals("the requests reuse the app's queue", hilos, hilosDeRed());
    }

    @Test
    public void cancelarVuelveAlMapa() {
        abrirLista(MainHistorialPedidosUsuarios.class, usuario("1"), 2);
        abrirDetalle(segunda);
        ctl.get().findViewById(R.id.cancelarservicio).performClick();
        aceptar();
        Intent mapa = esperarSiguiente();
        assertEquals(MainMapClientes.class.getName(), mapa.getComponent().getClassName());
        for (Map<String, String> r : server.pedidos()) {
            // Only the cancelled order changes to "4"; the other still has estado "1", the value a
            // new order gets.
            assertEquals(r.get("ordernumber").equals(segunda) ? "4" : "1", r.get("estado"));
        }
    }

    @Test
    public void continuarYAsignarLlevanLosProductosDelPedido() throws Exception {
        abrirLista(MainHistorialPedidosUsuarios.class, usuario("1"), 2);
        abrirDetalle(primera);
        ctl.get().findViewById(R.id.continueservice).performClick();
        Intent servicio = siguiente();
        assertEquals(MainInPedidoService.class.getName(), servicio.getComponent().getClassName());
        // ObjProducto is a JSON array with one row per product of the order, each carrying the
        // order number.
        JSONArray productos = new JSONArray(servicio.getStringExtra("ObjProducto"));
        assertEquals(2, productos.length());
        assertEquals(primera, productos.getJSONObject(0).getString("ordernumber"));
        assertEquals("Stretch manual 18 pulg", productos.getJSONObject(0).getString("producto"));
        assertEquals("Cinta transparente 48 mm", productos.getJSONObject(1).getString("producto"));

        ctl.get().findViewById(R.id.asignarpersona).performClick();
        aceptar();
        // Assigning passes the same ObjProducto string on to the driver list.
        Intent conductores = siguiente();
        assertEquals(MainListaConductores.class.getName(), conductores.getComponent().getClassName());
        assertEquals(servicio.getStringExtra("ObjProducto"), conductores.getStringExtra("ObjProducto"));
    }

    @Test
    public void pedidosDeLaSucursalUnaTarjetaPorOrden() throws Exception {
        // Another user's order at branch 101, set to estado "3". It appears next to primera in the
        // branch view, while segunda, at branch 102, does not.
        String otra = pedido(usuario("2"), "101", "4-3:", "Efectivo");
        estado(otra, "3", "0");
        // Branch 101 opens MainPedidos in place of a user account.
        UserDTO sucursal = new UserDTO("101", "Ferretería El Tornillo", "", "", "3011112233");
        abrirLista(MainPedidos.class, sucursal, 2);
        assertTrue(texto(tarjeta(primera), R.id.textoNombrechat).contains("Carlos"));

        abrirDetalle(primera);
        // Here the detail shows three rows for primera, one per cart entry, where the history
        // showed two grouped rows.
        assertEquals(3, lista(R.id.detallePedidosInflater).getChildCount());
        assertEquals(View.VISIBLE, visible(R.id.continueservice));
        ctl.get().findViewById(R.id.continueservice).performClick();
        Intent conductores = siguiente();
        assertEquals(MainListaConductores.class.getName(), conductores.getComponent().getClassName());
        assertEquals(primera, new JSONArray(conductores.getStringExtra("ObjProducto")).getJSONObject(0).getString("ordernumber"));

        // A delivered order can't be handed on.
        abrirDetalle(otra);
        assertEquals(View.GONE, visible(R.id.continueservice));
    }

    @Test
    public void asignarAUnCompaneroSeVeEnElHistorial() throws Exception {
        // The driver list only needs an array with the order number.
        String obj = new JSONArray().put(new org.json.JSONObject().put("ordernumber", primera)).toString();
        ctl = Robolectric.buildActivity(MainListaConductores.class, new Intent(app, MainListaConductores.class)
                .putExtra("user_key", usuario("1")).putExtra("ObjProducto", obj)).setup();
        LinearLayout conductores = lista(R.id.layout_inflate_conductores);
        // The server has two drivers, listed in this order.
        esperar(() -> conductores.getChildCount() == 2);
        assertEquals("Laura", texto(conductores.getChildAt(0), R.id.nombreConductor));
        assertEquals("Andrés", texto(conductores.getChildAt(1), R.id.nombreConductor));

        // Choosing the first driver and confirming closes the screen with a toast.
        conductores.getChildAt(0).performClick();
        aceptar();
        esperar(() -> ctl.get().isFinishing());
        assertEquals("Pedido asignado", ShadowToast.getTextOfLatestToast());

        // Reopening the history shows primera as assigned, while segunda stays pending.
        abrirLista(MainHistorialPedidosUsuarios.class, usuario("1"), 2);
        assertEquals("Estado: •Asignado•\n[Pendiente]", texto(tarjeta(primera), R.id.nombreTrabajo));
        assertEquals("Estado: [Pendiente]", texto(tarjeta(segunda), R.id.nombreTrabajo));
    }
}
