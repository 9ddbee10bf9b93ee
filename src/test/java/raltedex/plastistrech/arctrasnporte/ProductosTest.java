/*
 * Drives MainProductos under Robolectric using a branch's intent extras. It checks the catalogue
 * rows, the plus and minus controls, the cart badge and the cart stored in shared preferences,
 * then the cart popup, placing an order, the WhatsApp quotation, editing the list price, read-only
 * mode and the pending-orders badge. ctl keeps the activity controller so a test can recreate the
 * activity, and p is re-read from it after each wait because recreation replaces the instance.
 * Every test calls abrirSucursal or abrirProductos first, since the row helpers read p.
 */
package raltedex.plastistrech.arctrasnporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A branch's catalogue, the cart, the order and the quotation. */
public class ProductosTest extends AppTest {
    private ActivityController<MainProductos> ctl;
    private MainProductos p;

    @Before
    public void preparar() {
        guardarColores();
    }

    private void abrirSucursal() {
        // Opens branch 101 for user 1. The phone extra holds two numbers, and the quotation test
        // expects only the first. The point and user coordinates differ so the service screen can
        // be checked for each.
        abrirProductos(new Intent().putExtra("user_key", usuario("1")).putExtra("idSucursal", "101")
                .putExtra("telefonoSucursal", "3011112233 - 3011112234").putExtra("nombre", "Ferretería El Tornillo")
                .putExtra("Descripcion", "Ferretería").putExtra("latitudePunto", "4.6565").putExtra("longitudePunto", "-74.059")
                .putExtra("latitudeUsuario", "4.65").putExtra("longitudeUsuario", "-74.06"));
    }

    private void abrirProductos(Intent i) {
        // setClass lets callers pass a bare Intent carrying only extras; setup runs the activity
        // through its start-up lifecycle.
        ctl = Robolectric.buildActivity(MainProductos.class, i.setClass(app, MainProductos.class)).setup();
        p = ctl.get();
        esperarFilas(3);
    }

    private void esperarFilas(int n) {
        // The condition reads ctl.get() each time rather than p, so it still matches after
        // recreate has swapped the activity.
        esperar(() -> ((LinearLayout) ctl.get().findViewById(R.id.clientesInflater)).getChildCount() == n);
        p = ctl.get();
    }

    private View fila(int i) {
        return ((LinearLayout) p.findViewById(R.id.clientesInflater)).getChildAt(i);
    }

    private String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String badge() {
        TextView b = p.findViewById(R.id.indicadorCantidadProductos);
        // A hidden badge yields the word oculto, so a test can tell hidden apart from a visible
        // count.
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "oculto";
    }

    private String carritoGuardado() {
        return app.getSharedPreferences("GlobalAppIndicadorCantidadProductos", Context.MODE_PRIVATE).getString("GlobalAppCarrito", "");
    }

    private void mas(int fila, int veces) {
        for (int k = 0; k < veces; k++) fila(fila).findViewById(R.id.masproducto).performClick();
    }

    @Test
    public void catalogoDeLaSucursalConSuListaDePrecios() {
        abrirSucursal();
        // Two categories; the first one's three products show first. Row 0 has a list price of
        // 42000 in its list-price box, while row 1 has none, so its box is gone and its own price
        // 98000 shows in fechatrabajo.
        assertEquals(2, ((LinearLayout) p.findViewById(R.id.categoriasInflater)).getChildCount());
        assertEquals("Stretch manual 18 pulg", texto(fila(0), R.id.nombreTrabajo));
        assertEquals("$42000", texto(fila(0), R.id.valorListaPrecios));
        assertEquals(View.VISIBLE, fila(0).findViewById(R.id.valorListasDePreciosLayout).getVisibility());
        assertEquals(View.GONE, fila(1).findViewById(R.id.valorListasDePreciosLayout).getVisibility());
        assertEquals("$98000", texto(fila(1), R.id.fechatrabajo));

        ((LinearLayout) p.findViewById(R.id.categoriasInflater)).getChildAt(1).findViewById(R.id.contenedorTrabajoActivo).performClick();
        assertEquals(2, ((LinearLayout) p.findViewById(R.id.clientesInflater)).getChildCount());
        assertEquals("Cinta transparente 48 mm", texto(fila(0), R.id.nombreTrabajo));
        assertEquals("$6000", texto(fila(0), R.id.valorListaPrecios));
    }

    @Test
    public void masMenosYCantidadEscrita() {
        abrirSucursal();
        mas(0, 2);
        assertEquals("2", texto(fila(0), R.id.cantidadproducto));
        assertEquals("2", badge());
        // Each unit is one colon-terminated entry, so two clicks on row 0 store the same entry
        // twice.
        assertEquals("1-0:1-0:", carritoGuardado());

        // A typed quantity adds its units on top of what the cart holds.
        EditText cantidad = fila(1).findViewById(R.id.cantidadproducto);
        cantidad.setText("3");
        cantidad.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The badge counts units: 2 from row 0 plus 3 typed into row 1 gives 5, and the three row
        // 1 entries follow the two from row 0.
        assertEquals("5", badge());
        assertEquals("1-0:1-0:2-1:2-1:2-1:", carritoGuardado());

        // − takes one unit of that product off, and never goes below zero.
        for (int k = 0; k < 3; k++) fila(0).findViewById(R.id.menosproducto).performClick();
        assertEquals("0", texto(fila(0), R.id.cantidadproducto));
        // The third click finds row 0 at zero and changes nothing, so 5 − 2 = 3 units remain, all
        // from row 1.
        assertEquals("3", badge());
        assertEquals("2-1:2-1:2-1:", carritoGuardado());
        for (int k = 0; k < 3; k++) fila(1).findViewById(R.id.menosproducto).performClick();
        // With no units left the badge hides and the stored cart is empty.
        assertEquals("oculto", badge());
        assertEquals("", carritoGuardado());
    }

    @Test
    public void elCarritoSobreviveUnaRecarga() {
        abrirSucursal();
        mas(0, 2);
        mas(2, 1);
        // After recreate the quantities must come back from the stored cart: 2 + 0 + 1 gives a
        // badge of 3.
        ctl.recreate();
        esperarFilas(3);
        assertEquals("3", badge());
        assertEquals("2", texto(fila(0), R.id.cantidadproducto));
        assertEquals("0", texto(fila(1), R.id.cantidadproducto));
        assertEquals("1", texto(fila(2), R.id.cantidadproducto));
    }

    /** Two units of product 1 at its list price and one of product 2 at its base price. */
    private void llenarYAbrirCarrito() {
        mas(0, 2);
        mas(1, 1);
        p.findViewById(R.id.carrito).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.carritoPopup).getVisibility());
    }

    @Test
    public void elCarritoAgrupaUnidadesYTotaliza() {
        abrirSucursal();
        llenarYAbrirCarrito();
        LinearLayout carro = p.findViewById(R.id.carroInflater);
        assertEquals(2, carro.getChildCount());
        assertEquals("2", texto(carro.getChildAt(0), R.id.cantidadproducto));
        // Each line total is quantity times price: 2 × 42000 = 84000 and 1 × 98000 = 98000, so the
        // order total is 182000.
        assertEquals("84000", texto(carro.getChildAt(0), R.id.fechatrabajo));
        assertEquals("1", texto(carro.getChildAt(1), R.id.cantidadproducto));
        assertEquals("98000", texto(carro.getChildAt(1), R.id.fechatrabajo));
        assertEquals("$182000", texto(p.getWindow().getDecorView(), R.id.valortotalpedido));
    }

    @Test
    public void hacerPedidoLlevaAlServicioDelPedido() {
        abrirSucursal();
        llenarYAbrirCarrito();
        p.findViewById(R.id.efectivo).performClick();
        p.findViewById(R.id.addDireccion).performClick();
        ((EditText) p.findViewById(R.id.direccionDestino)).setText("Carrera 7 # 45-10");
        p.findViewById(R.id.continueservice).performClick();

        Intent splash = siguiente();
        assertEquals(MainSplashProductos.class.getName(), splash.getComponent().getClassName());
        // One stored row per unit, three in all, each with its own unit price in valorItem next to
        // the order total.
        esperar(() -> server.pedidos().size() == 3);
        Map<String, String> fila = server.pedidos().get(0);
        assertEquals("Efectivo", fila.get("tipoPago"));
        assertEquals("Carrera 7 # 45-10", fila.get("direccionCliente"));
        assertEquals("42000", fila.get("valorItem"));
        assertEquals("182000", fila.get("ValorTotalPedido"));

        abrir(MainSplashProductos.class, splash);
        // The splash starts the in-service screen only after 7500 ms have passed on the clock.
        avanzar(7500);
        Intent servicio = siguiente();
        assertEquals(MainInPedidoService.class.getName(), servicio.getComponent().getClassName());
        String texto = String.join(" ", textos(abrir(MainInPedidoService.class, servicio).getWindow().getDecorView()));
        // The screen shows the total, the point latitude and the user longitude given in
        // abrirSucursal.
        assertTrue(texto, texto.contains("182000") && texto.contains("4.6565") && texto.contains("-74.06"));
    }

    @Test
    public void cotizacionPorWhatsappAlTelefonoDeLaSucursal() {
        abrirSucursal();
        llenarYAbrirCarrito();
        p.findViewById(R.id.btncotizacion).performClick();
        Intent i = siguiente();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        String uri = i.getData().toString();
        // Uses the first of the branch's two numbers, 3011112233, with +57 in front.
        assertTrue(uri, uri.startsWith("whatsapp://send?phone=+573011112233&text="));
        String texto = i.getData().getQueryParameter("text");
        assertTrue(texto, texto.contains("Stretch manual 18 pulg") && texto.contains("unidades: 2") && texto.contains("*$182000*"));
    }

    @Test
    public void cambiarElPrecioDeLaListaRecargaLosProductos() {
        abrirSucursal();
        // Thread count is taken before saving, so the end can check that no network threads were
        // added.
        long hilos = hilosDeRed();
        fila(1).findViewById(R.id.cambioValor).performClick();
        assertEquals(View.VISIBLE, fila(1).findViewById(R.id.cajaCambioValor).getVisibility());
        ((EditText) fila(1).findViewById(R.id.valorAlistasDePrecios)).setText("91000");
        ((EditText) fila(1).findViewById(R.id.pesoproducto)).setText("12");
        fila(1).findViewById(R.id.guardarEnListas).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Three rows alone would also match the old activity, so the wait requires a new instance
        // whose row 1 shows the new list price.
        esperar(() -> ((LinearLayout) ctl.get().findViewById(R.id.clientesInflater)).getChildCount() == 3
                && ctl.get() != p && "$91000".equals(texto(((LinearLayout) ctl.get().findViewById(R.id.clientesInflater)).getChildAt(1), R.id.valorListaPrecios)));
        p = ctl.get();
        assertEquals("12", texto(fila(1), R.id.pesoListaPrecios));
        assertEquals("the requests reuse the app's queue", hilos, hilosDeRed());
    }

    @Test
    public void modoCatalogoSoloLectura() {
        // No idSucursal or other branch extras, so the catalogue opens read-only.
        abrirProductos(new Intent().putExtra("user_key", usuario("1")));
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, fila(i).findViewById(R.id.cajaAddCarr).getVisibility());
            assertEquals(View.GONE, fila(i).findViewById(R.id.cambioValor).getVisibility());
            // Without a branch there is no list price.
            assertEquals(View.GONE, fila(i).findViewById(R.id.valorListasDePreciosLayout).getVisibility());
        }
    }

    @Test
    public void indicadorDePedidosPendientes() {
        // One order for user 1 at branch 101 exists before opening, so the pending-orders badge
        // should read 1.
        pedido(usuario("1"), "101", "1-0:", "Efectivo");
        abrirSucursal();
        TextView b = p.findViewById(R.id.notPedidosUsuarios);
        esperar(() -> b.getVisibility() == View.VISIBLE);
        assertEquals("1", b.getText().toString());
    }
}
