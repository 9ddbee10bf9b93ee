/*
 * Shows an order in service: its total, origin and destination, plus the order number, client and
 * one row per product when ObjProducto is present. The route and total are first built from the
 * coordinate extras and ValorTotalPedido. The first ObjProducto entry then replaces them, and the
 * labels are filled only after that, so they show whichever source was read last.
 */
package raltedex.plastistrech.arctrasnporte;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order in service. MainSplashProductos opens it with the route coordinates and the order total;
 * the order history's "continue" opens it with ObjProducto, a JSON array with one entry per
 * product of the order, each carrying the order number, client, route and total.
 */
public class MainInPedidoService extends AppCompatActivity {

    SharedPreferences configApp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_in_pedido_service);

        configApp = getSharedPreferences("configApp", Context.MODE_PRIVATE);
        LinearLayout headerLayout = findViewById(R.id.headerLayout);
        // The colour comes from the "header-control-color" key of the configApp preferences, which
        // the other screens read too.
        headerLayout.setBackgroundColor(Color.parseColor(configApp.getString("header-control-color", "")));

        TextView valorTotalServicio = findViewById(R.id.valorTotalServicio);
        TextView origenServicio = findViewById(R.id.origenServicio);
        TextView destinoServicio = findViewById(R.id.destinoServicio);

        // A missing extra comes back null, which the concatenation turns into text; with no
        // coordinates this reads "null,null".
        String origen = getIntent().getStringExtra("origin_mOriginLat") + "," + getIntent().getStringExtra("origin_mOriginLng");
        String destino = getIntent().getStringExtra("destination_mDestinoLat") + "," + getIntent().getStringExtra("destination_mDestinoLng");
        String ValorTotalPedido = getIntent().getStringExtra("ValorTotalPedido");

        String ObjProducto = getIntent().getStringExtra("ObjProducto");
        if (ObjProducto != null) {
            try {
                // An empty array or a missing key throws JSONException. The catch then leaves the
                // detail block hidden, and the labels show whatever values were assigned before
                // the failure.
                JSONArray productos = new JSONArray(ObjProducto);
                System.out.println("ObjProducto ::: " + productos);
                // Order number, client, route and total are the same on every entry.
                JSONObject pedido = productos.getJSONObject(0);
                origen = pedido.getString("location_origin");
                destino = pedido.getString("location_destin");
                ValorTotalPedido = pedido.getString("ValorTotalPedido");

                TextView numeroOrden = findViewById(R.id.numeroOrden);
                TextView clienteServicio = findViewById(R.id.clienteServicio);
                LinearLayout productosInflater = findViewById(R.id.productosInflater);
                numeroOrden.setText("N° Orden: [" + pedido.getString("ordernumber") + "]");
                clienteServicio.setText("[" + pedido.getString("nombrecliente") + "] - [" + pedido.getString("telefono") + "]");

                LayoutInflater mInflater = LayoutInflater.from(this);
                for (int i = 0; i < productos.length(); i++) {
                    // Inflated with the container as parent so the container's layout params
                    // apply, but not attached; addView attaches it.
                    View itemProducto = mInflater.inflate(R.layout.item_producto_servicio, productosInflater, false);
                    TextView nombreProducto = itemProducto.findViewById(R.id.nombreProducto);
                    nombreProducto.setText("[" + productos.getJSONObject(i).getString("producto") + "]");
                    productosInflater.addView(itemProducto);
                }
                // The detail block becomes visible only after every product row was added without
                // an exception.
                findViewById(R.id.detallePedidoServicio).setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs on both paths. Without ObjProducto, the total, origin and destination come only
        // from the extras read above.
        valorTotalServicio.setText("$" + ValorTotalPedido);
        origenServicio.setText(origen);
        destinoServicio.setText(destino);
    }
}
