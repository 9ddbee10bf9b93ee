/*
 * Loads the signed-in user's order history from a server, shows one list item per order, and lets
 * the user act on an order from a shared detail popup. onCreate reads the user from the launching
 * intent, tints header, footer and buttons with a color from preferences, and posts a
 * getPedidosXUsuario request through conexion, whose response listener hands the JSON to
 * inflarPedidos. Tapping an order rescans the rows, fills the popup and rebinds the popup's action
 * buttons to that order. The confirm dialogs post status changes through conexion, and its
 * listener then recreates this activity or opens the map screen, depending on the action name
 * passed in.
 */
package raltedex.plastistrech.arctrasnporte;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import raltedex.plastistrech.Utilidades.HTTPConexionHelper;
import raltedex.plastistrech.Utilidades.UserDTO;
import raltedex.plastistrech.arctrasnporte.clientManagementSystem.MainMapClientes;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The popup widgets, its action buttons and the two indicator fields are shared by every order
 * item, so each tap clears and rebinds them rather than building new ones.
 */
public class MainHistorialPedidosUsuarios extends AppCompatActivity {
    Context context;
    LayoutInflater mInflater;
    /**
     * Received under "user_key" and passed under the same key to every activity this screen
     * starts; its getUsuario value also goes in each request as idCliente.
     */
    public UserDTO user = null;
    String idusuarioUno = "";
    String nombreusuarioUno = "";
    String tablaUsuarioUno = "";
    String idusuarioDos = "";
    String tablaUsuarioDos = "";
    TextView nombreSucursal = null;
    TextView valortotalpedido = null;
    TextView tipodepago = null;
    TextView nombreCliente = null;
    TextView telefonoCliente = null;
    TextView txtTituloDetalle = null;
    TextView direccionpedido = null;
    ImageView imgefectivo = null;
    ImageView imgnequi = null;
    ImageView imgdaviplata = null;
    ImageView roketDetallePedido = null;
    ImageView imageView14 = null;
    ImageView asignarpersona = null;
    TextView cancelarservicio = null;
    TextView continueservice = null;
    TextView entregarPedido = null;
    TextView pendientePorCobrar = null;
    LinearLayout layout_inflate_pedidos = null;
    LinearLayout detallePedidoInflater = null;
    LinearLayout chatsbacios = null;
    LinearLayout setinggs = null;
    LinearLayout home_ = null;
    /**
     * Its visibility decides what the back gesture does: hide the popup if it is showing,
     * otherwise finish.
     */
    RelativeLayout detallePedidoPopup = null;
    /**
     * Both point at the quantity and value TextViews of the newest detail item in the popup, so
     * the next row of the same product can add to them; each tap resets both to null before
     * rebuilding.
     */
    TextView indicadorCantidad = null;
    TextView indicadorValor = null;
    SharedPreferences configApp = null;
    /**
     * Integer color parsed in onCreate from the "header-control-color" preference and reused for
     * the header, footer, badges, titles and icon tints.
     */
    int APP_COLOR_HEADER = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_historial_pedidos_usuarios);
        this.context = this;
        // The intent must carry a UserDTO under "user_key"; the code below calls its getters with
        // no null check.
        this.user = getIntent().getParcelableExtra("user_key");
        this.configApp = getSharedPreferences("configApp", Context.MODE_PRIVATE);
        // Color.parseColor needs a color string such as "#RRGGBB", so this preference has to be
        // stored before this screen opens.
        this.APP_COLOR_HEADER = Color.parseColor(this.configApp.getString("header-control-color", ""));
        LinearLayout headerLayout = findViewById(R.id.headerLayout);
        // Header and footer share one color so that the two bars match.
        headerLayout.setBackgroundColor(this.APP_COLOR_HEADER);
        LinearLayout footerMenu = findViewById(R.id.footerMenu);
        footerMenu.setBackgroundColor(this.APP_COLOR_HEADER);
        GradientDrawable shape = new GradientDrawable();
        // The 15px corner radius gives the continue button rounded edges.
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(15.0f);
        shape.setColor(this.APP_COLOR_HEADER);
        this.cancelarservicio = findViewById(R.id.cancelarservicio);
        this.continueservice = findViewById(R.id.continueservice);
        this.continueservice.setBackground(shape);
        this.entregarPedido = findViewById(R.id.entregarPedido);
        this.pendientePorCobrar = findViewById(R.id.pendientePorCobrar);
        this.nombreSucursal = findViewById(R.id.nombreSucursal);
        this.chatsbacios = findViewById(R.id.chatsbacios);
        this.mInflater = LayoutInflater.from(this.context);
        this.layout_inflate_pedidos = findViewById(R.id.layout_inflate_pedidos);
        this.detallePedidoInflater = findViewById(R.id.detallePedidosInflater);
        this.detallePedidoPopup = findViewById(R.id.detallePedidoPopup);
        this.valortotalpedido = findViewById(R.id.valortotalpedido);
        this.tipodepago = findViewById(R.id.tipodepago);
        this.nombreCliente = findViewById(R.id.nombreCliente);
        this.telefonoCliente = findViewById(R.id.telefonoCliente);
        this.txtTituloDetalle = findViewById(R.id.txtTituloDetalle);
        this.direccionpedido = findViewById(R.id.direccionpedido);
        this.imgefectivo = findViewById(R.id.imgefectivo);
        this.imgnequi = findViewById(R.id.imgnequi);
        this.imgdaviplata = findViewById(R.id.imgdaviplata);
        this.roketDetallePedido = findViewById(R.id.roketDetallePedido);
        this.imageView14 = findViewById(R.id.imageView14);
        this.setinggs = findViewById(R.id.setinggs);
        this.home_ = findViewById(R.id.home_);
        this.asignarpersona = findViewById(R.id.asignarpersona);
        this.idusuarioUno = this.user.getUsuario();
        this.nombreusuarioUno = this.user.getPrimerNombre();
        this.tablaUsuarioUno = "publicidad";
        // The try is only there because conexion declares UnsupportedEncodingException; the
        // request runs asynchronously and this returns at once.
        try {
            Map<String, String> parametros = new Hashtable<>();
            // The "rest" value names the server operation, and the same string is passed to
            // conexion as accion so the response listener knows to inflate the list.
            parametros.put("rest", "getPedidosXUsuario");
            parametros.put("RALTEDEX_EMPRESA_NIT_APP", "14");
            // Hashtable rejects null values, so getUsuario must return a non-null value or put
            // throws NullPointerException.
            parametros.put("idCliente", this.user.getUsuario());
            System.out.println("PARAMETROS DE POST ACCION_GET_PEDIDOS_X_USUARIOS ::: " + parametros);
            conexion("getPedidosXUsuario", parametros);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Home finishes this activity rather than starting a new screen.
        this.home_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHistorialPedidosUsuarios.this.finish();
            }
        });
        this.setinggs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings gets the same user object so it can work without another lookup.
                Intent mainSetings = new Intent(MainHistorialPedidosUsuarios.this.getApplicationContext(), MainSetings.class);
                mainSetings.putExtra("user_key", MainHistorialPedidosUsuarios.this.user);
                MainHistorialPedidosUsuarios.this.startActivity(mainSetings);
            }
        });
        // Back first closes an open detail popup and only finishes the activity when no popup is
        // showing.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (MainHistorialPedidosUsuarios.this.detallePedidoPopup.getVisibility() == View.VISIBLE) {
                    MainHistorialPedidosUsuarios.this.detallePedidoPopup.setVisibility(View.GONE);
                } else {
                    MainHistorialPedidosUsuarios.this.finish();
                }
            }
        };
        // Registering with this activity as lifecycle owner makes the callback active only while
        // the activity is started and drops it when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Builds a form-encoded POST whose body is parametros, adds it to the shared queue from
     * HTTPConexionHelper and returns null straight away. The result never comes back through the
     * return value; the response listener acts on it according to accion, so every caller passes
     * the same operation name that it puts under "rest".
     */
    public String conexion(final String accion, final Map<String, String> parametros) throws UnsupportedEncodingException {
        // One queue is taken from the helper for each call and holds the request until it
        // completes.
        RequestQueue requestQueue = HTTPConexionHelper.colaDePeticiones(this);
        String url = "https://orders.example/rest/orders.rest.php";
        System.out.println("push --------- : " + url);
        // A POST, which is why getParams is used as the request body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("respuestaVolley: ACCION_GET_PEDIDOS_X_SUCURSAL ::: " + response);
                // getPedidosXUsuario rebuilds the list, and the two status updates call
                // recreate(), which runs onCreate again and so fetches the list with the new
                // state. cancelarPedido opens the map screen, and any other name does nothing. For
                // the three actions after the first, the reply body is only printed, so any
                // response delivered to this listener counts as success.
                switch (accion) {
                    case "getPedidosXUsuario":
                        MainHistorialPedidosUsuarios.this.inflarPedidos(response);
                        return;
                    case "cancelarPedido":
                        // This activity is not finished here, so it stays in the back stack under
                        // the map screen.
                        Intent mainMapClientes = new Intent(MainHistorialPedidosUsuarios.this.getApplicationContext(), MainMapClientes.class);
                        mainMapClientes.putExtra("user_key", MainHistorialPedidosUsuarios.this.user);
                        MainHistorialPedidosUsuarios.this.startActivity(mainMapClientes);
                        return;
                    case "updateEstadoCobroPendiente":
                        recreate();
                        return;
                    case "updateEstadoEntregado":
                        recreate();
                        return;
                    default:
                        return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("ESTE ES EL ERROR :::  " + error);
                // networkResponse is null when no HTTP reply arrived, such as with a timeout or no
                // connection, so the body is decoded only when the server did answer; it is used
                // only for logging.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        System.out.println("ESTE ES EL ERROR 2 ::: " + body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Every failure shows the same message regardless of accion.
                Toast.makeText(MainHistorialPedidosUsuarios.this.getApplicationContext(), "No se pudo realizar la solicitud", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
        return null;
    }

    /**
     * Parses the response as a flat JSON array in which each element is one product row of an
     * order, with order-level fields such as ordernumber, estado and nombreSucursal repeated on
     * each row. Rows are grouped by comparing each ordernumber with the previous one, so one order
     * must arrive as adjacent rows: ordernumbers A, A, B, A produce three items, A, B, A. Each
     * item's click handler keeps the whole array and rescans it.
     */
    public void inflarPedidos(String response) {
        try {
            // A reply that is not a JSON array throws here before the old list is cleared, so the
            // previous items remain on screen.
            JSONArray array = new JSONArray(response);
            // Removing first keeps a reload after recreate or a second response from adding
            // duplicate items.
            this.layout_inflate_pedidos.removeAllViewsInLayout();
            // chatsbacios is the empty-state view, shown only when the array has no rows.
            if (array.length() > 0) {
                this.chatsbacios.setVisibility(View.GONE);
            } else {
                this.chatsbacios.setVisibility(View.VISIBLE);
            }
            System.out.println("ESTOS SON LOS RESULTADOS DE array cliente DE SALA CHATS -- ::: " + array);
            String lastitem = "";
            int i = 0;
            // One list item per order number; consecutive rows of the same order are skipped
            while (i < array.length()) {
                JSONObject listaPedidos = new JSONObject(array.get(i).toString());
                // Both sides are compared as strings, so numeric and string order numbers group
                // the same way here.
                if (!listaPedidos.get("ordernumber").toString().equals(lastitem)) {
                    lastitem = listaPedidos.get("ordernumber").toString();
                    // Inflated with attachToRoot false so the parent's layout params apply, and
                    // added explicitly at the end once its fields and listener are set.
                    View itemPedido = this.mInflater.inflate(R.layout.item_pedido, this.layout_inflate_pedidos, false);
                    LinearLayout header_chat = itemPedido.findViewById(R.id.contenedorSalaPedidos);
                    TextView numeroOrden = itemPedido.findViewById(R.id.numeroOrden);
                    TextView textoNombrechat = itemPedido.findViewById(R.id.textoNombrechat);
                    TextView nombreTrabajo = itemPedido.findViewById(R.id.nombreTrabajo);
                    TextView numsinleer = itemPedido.findViewById(R.id.numsinleer);
                    TextView textTitleCAntidadProducto = itemPedido.findViewById(R.id.textTitleCAntidadProducto);
                    LinearLayout sinleeramarillo = itemPedido.findViewById(R.id.sinleeramarillo);
                    ImageView roketPerdido = itemPedido.findViewById(R.id.roketPerdido);
                    numeroOrden.setText("N° Orden: [" + listaPedidos.get("ordernumber") + "]");
                    textoNombrechat.setText("[" + listaPedidos.get("nombreSucursal") + "]\n[" + listaPedidos.get("direccionCliente") + "]");
                    // The badge shows cantidadramos from the first row of the order; later rows of
                    // that order are skipped and do not change it.
                    numsinleer.setText(listaPedidos.get("cantidadramos") + "");
                    // A 55px corner radius turns the badge background into a pill in the header
                    // color.
                    GradientDrawable shape2 = new GradientDrawable();
                    shape2.setShape(GradientDrawable.RECTANGLE);
                    shape2.setCornerRadius(55.0f);
                    shape2.setColor(this.APP_COLOR_HEADER);
                    sinleeramarillo.setBackground(shape2);
                    textTitleCAntidadProducto.setTextColor(this.APP_COLOR_HEADER);
                    // estado codes: 1 uses the header color, with idConductor "0" shown as pending
                    // and any other value as assigned; 2 is orange, 3 green, 4 red. JSONObject.get
                    // returns an Integer for a numeric value, so estado and idConductor must
                    // arrive as JSON strings to match these branches; any other value leaves the
                    // layout's default text and color.
                    if (listaPedidos.get("estado").equals("1")) {
                        nombreTrabajo.setTextColor(this.APP_COLOR_HEADER);
                        roketPerdido.setColorFilter(this.APP_COLOR_HEADER, PorterDuff.Mode.SRC_IN);
                        if (listaPedidos.get("idConductor").equals("0")) {
                            nombreTrabajo.setText("Estado: [Pendiente]");
                        } else {
                            nombreTrabajo.setText("Estado: •Asignado•\n[Pendiente]");
                        }
                    } else if (listaPedidos.get("estado").equals("2")) {
                        nombreTrabajo.setText("Estado: •Entregado•\n[Pendiente por cobrar]");
                        nombreTrabajo.setTextColor(this.context.getColor(R.color.orangebase));
                        roketPerdido.setColorFilter(this.context.getColor(R.color.orangebase), PorterDuff.Mode.SRC_IN);
                    } else if (listaPedidos.get("estado").equals("3")) {
                        nombreTrabajo.setText("Estado: [Entregado]");
                        nombreTrabajo.setTextColor(this.context.getColor(R.color.greenDarkbase));
                        roketPerdido.setColorFilter(this.context.getColor(R.color.greenDarkbase), PorterDuff.Mode.SRC_IN);
                    } else if (listaPedidos.get("estado").equals("4")) {
                        nombreTrabajo.setText("Estado: [Cancelado]");
                        nombreTrabajo.setTextColor(this.context.getColor(R.color.redbase));
                        roketPerdido.setColorFilter(this.context.getColor(R.color.redbase), PorterDuff.Mode.SRC_IN);
                    }
                    // The listener captures array and this order's first row, and on each tap
                    // rebuilds the popup from every row whose ordernumber matches.
                    header_chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An already visible popup is reused as it is, and its content is
                            // replaced below.
                            if (MainHistorialPedidosUsuarios.this.detallePedidoPopup.getVisibility() == View.GONE) {
                                MainHistorialPedidosUsuarios.this.detallePedidoPopup.setVisibility(View.VISIBLE);
                            }
                            // Clears the previous order's detail items before adding this order's
                            // items.
                            MainHistorialPedidosUsuarios.this.detallePedidoInflater.removeAllViewsInLayout();
                            // Collects one summary object for each product group; a string copy of
                            // it is handed to the next screens under "ObjProducto".
                            JSONArray producto = new JSONArray();
                            // Resetting here keeps a duplicate row from adding to a detail item
                            // that belonged to the order shown before.
                            MainHistorialPedidosUsuarios.this.indicadorCantidad = null;
                            MainHistorialPedidosUsuarios.this.indicadorValor = null;
                            // lastitemProducto resets per tap, so product grouping only merges
                            // adjacent rows within this order's scan.
                            String lastitemProducto = "";
                            String jsonDetalle = "";
                            int i2 = 0;
                            // Scans every row of the response, not only this order's run, and
                            // keeps the rows whose ordernumber matches.
                            while (true) {
                                if (i2 >= array.length()) {
                                    break;
                                }
                                try {
                                    JSONObject filaPedido = new JSONObject(array.get(i2).toString());
                                    // The left side is converted to a string but the right side is
                                    // the raw value, so the two match only when ordernumber
                                    // arrives as a JSON string.
                                    if (filaPedido.get("ordernumber").toString().equals(listaPedidos.get("ordernumber"))) {
                                        // Consecutive rows of the same product add up quantity and value on the last detail item
                                        if (filaPedido.get("idProducto").toString().equals(lastitemProducto)) {
                                            // Quantity and value are read back from the TextViews'
                                            // own text and updated there. For example, a value
                                            // text of "[$5000]" and a valorItem of 3000 become
                                            // "[$8000]", and the quantity goes from "1" to "2".
                                            // parseInt needs valorItem and the stripped text to be
                                            // whole-number strings.
                                            MainHistorialPedidosUsuarios.this.indicadorCantidad.setText((Integer.parseInt(MainHistorialPedidosUsuarios.this.indicadorCantidad.getText().toString()) + 1) + "");
                                            MainHistorialPedidosUsuarios.this.indicadorValor.setText("[$" + (Integer.parseInt(MainHistorialPedidosUsuarios.this.indicadorValor.getText().toString().replace("[$", "").replace("]", "")) + Integer.parseInt(filaPedido.get("valorItem").toString())) + "]");
                                        } else {
                                            // Starts a new product group, remembering its id so
                                            // the next row with the same id adds to this item.
                                            lastitemProducto = filaPedido.get("idProducto").toString();
                                            View itemPedido2 = MainHistorialPedidosUsuarios.this.mInflater.inflate(R.layout.item_detalle_pedido, MainHistorialPedidosUsuarios.this.detallePedidoInflater, false);
                                            TextView numeroOrden2 = itemPedido2.findViewById(R.id.numeroOrden);
                                            TextView textoNombrechat2 = itemPedido2.findViewById(R.id.textoNombrechat);
                                            TextView textoDetalle = itemPedido2.findViewById(R.id.textoDetalle);
                                            TextView valorProductoDetalle = itemPedido2.findViewById(R.id.valorProductoDetalle);
                                            TextView numsinleer2 = itemPedido2.findViewById(R.id.numsinleer);
                                            TextView titulovalordEtallePedido = itemPedido2.findViewById(R.id.titulovalordEtallePedido);
                                            TextView textTitleCantidad = itemPedido2.findViewById(R.id.textTitleCantidad);
                                            LinearLayout linearLayout = itemPedido2.findViewById(R.id.sinleeramarillo);
                                            CircleImageView fotoProfesor = itemPedido2.findViewById(R.id.fotoProfesor);
                                            numeroOrden2.setText("N° Orden: [" + filaPedido.get("ordernumber") + "]");
                                            textoNombrechat2.setText("[" + filaPedido.get("tiporamo") + "]");
                                            textoDetalle.setText("[" + filaPedido.get("descripcion") + "]");
                                            valorProductoDetalle.setText("[$" + filaPedido.get("valorItem") + "]");
                                            // A new group starts at quantity 1; each later
                                            // adjacent row of the same product adds one.
                                            numsinleer2.setText("1");
                                            // Following rows of the same product now update this
                                            // item instead of the one before.
                                            MainHistorialPedidosUsuarios.this.indicadorCantidad = numsinleer2;
                                            MainHistorialPedidosUsuarios.this.indicadorValor = valorProductoDetalle;
                                            // These popup-level tints are reapplied for every
                                            // group; doing so more than once changes nothing.
                                            MainHistorialPedidosUsuarios.this.txtTituloDetalle.setTextColor(MainHistorialPedidosUsuarios.this.APP_COLOR_HEADER);
                                            MainHistorialPedidosUsuarios.this.roketDetallePedido.setColorFilter(MainHistorialPedidosUsuarios.this.APP_COLOR_HEADER, PorterDuff.Mode.SRC_IN);
                                            MainHistorialPedidosUsuarios.this.imageView14.setColorFilter(MainHistorialPedidosUsuarios.this.APP_COLOR_HEADER, PorterDuff.Mode.SRC_IN);
                                            GradientDrawable shape3 = new GradientDrawable();
                                            shape3.setShape(GradientDrawable.RECTANGLE);
                                            shape3.setCornerRadius(15.0f);
                                            shape3.setColor(MainHistorialPedidosUsuarios.this.APP_COLOR_HEADER);
                                            valorProductoDetalle.setTextColor(MainHistorialPedidosUsuarios.this.APP_COLOR_HEADER);
                                            titulovalordEtallePedido.setTextColor(MainHistorialPedidosUsuarios.this.APP_COLOR_HEADER);
                                            textTitleCantidad.setTextColor(MainHistorialPedidosUsuarios.this.APP_COLOR_HEADER);
                                            GradientDrawable shape4 = new GradientDrawable();
                                            shape4.setShape(GradientDrawable.RECTANGLE);
                                            shape4.setCornerRadius(55.0f);
                                            shape4.setColor(MainHistorialPedidosUsuarios.this.APP_COLOR_HEADER);
                                            linearLayout.setBackground(shape4);
                                            // Only these fields of the row go into the summary
                                            // handed to the service and driver screens.
                                            JSONObject detalleServicio = new JSONObject();
                                            try {
                                                detalleServicio.put("ordernumber", filaPedido.get("ordernumber"));
                                                detalleServicio.put("producto", filaPedido.get("tiporamo"));
                                                detalleServicio.put("nombrecliente", filaPedido.get("nombrecliente"));
                                                detalleServicio.put("telefono", filaPedido.get("telefono"));
                                                detalleServicio.put("location_origin", filaPedido.get("location_origin"));
                                                detalleServicio.put("location_destin", filaPedido.get("location_destin"));
                                                detalleServicio.put("ValorTotalPedido", filaPedido.get("ValorTotalPedido"));
                                                producto.put(detalleServicio);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Button visibility depends on estado: 1 shows all
                                            // four actions, 2 hides cancel and pending-payment,
                                            // and 3 and 4 leave only continue. Each product group
                                            // sets them again, so the final state follows the last
                                            // group's row.
                                            if (filaPedido.get("estado").equals("1")) {
                                                MainHistorialPedidosUsuarios.this.cancelarservicio.setVisibility(View.VISIBLE);
                                                MainHistorialPedidosUsuarios.this.continueservice.setVisibility(View.VISIBLE);
                                                MainHistorialPedidosUsuarios.this.entregarPedido.setVisibility(View.VISIBLE);
                                                MainHistorialPedidosUsuarios.this.pendientePorCobrar.setVisibility(View.VISIBLE);
                                            } else if (filaPedido.get("estado").equals("2")) {
                                                MainHistorialPedidosUsuarios.this.continueservice.setVisibility(View.VISIBLE);
                                                MainHistorialPedidosUsuarios.this.cancelarservicio.setVisibility(View.GONE);
                                                MainHistorialPedidosUsuarios.this.pendientePorCobrar.setVisibility(View.GONE);
                                                MainHistorialPedidosUsuarios.this.entregarPedido.setVisibility(View.VISIBLE);
                                            } else if (filaPedido.get("estado").equals("3")) {
                                                MainHistorialPedidosUsuarios.this.continueservice.setVisibility(View.VISIBLE);
                                                MainHistorialPedidosUsuarios.this.cancelarservicio.setVisibility(View.GONE);
                                                MainHistorialPedidosUsuarios.this.entregarPedido.setVisibility(View.GONE);
                                                MainHistorialPedidosUsuarios.this.pendientePorCobrar.setVisibility(View.GONE);
                                            } else if (filaPedido.get("estado").equals("4")) {
                                                MainHistorialPedidosUsuarios.this.entregarPedido.setVisibility(View.GONE);
                                                MainHistorialPedidosUsuarios.this.pendientePorCobrar.setVisibility(View.GONE);
                                                MainHistorialPedidosUsuarios.this.continueservice.setVisibility(View.VISIBLE);
                                                MainHistorialPedidosUsuarios.this.cancelarservicio.setVisibility(View.GONE);
                                            }
                                            // This copy includes every group added so far, and
                                            // each later group rebinds the listeners below with a
                                            // newer copy, so after the loop the buttons carry the
                                            // order's full product list.
                                            String jsonDetalleProducto = producto.toString();
                                            try {
                                                // Continue opens the in-service screen with the user
                                                // and the product summary.
                                                MainHistorialPedidosUsuarios.this.continueservice.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v2) {
                                                        Intent mainInPedidoService = new Intent(MainHistorialPedidosUsuarios.this.getApplicationContext(), MainInPedidoService.class);
                                                        mainInPedidoService.putExtra("user_key", MainHistorialPedidosUsuarios.this.user);
                                                        mainInPedidoService.putExtra("ObjProducto", jsonDetalleProducto);
                                                        MainHistorialPedidosUsuarios.this.startActivity(mainInPedidoService);
                                                    }
                                                });
                                                // Deliver asks for confirmation, then posts
                                                // updateEstadoEntregado for this order; the reply
                                                // recreates the activity so the list shows the new
                                                // state.
                                                MainHistorialPedidosUsuarios.this.entregarPedido.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v2) {
                                                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainHistorialPedidosUsuarios.this.context);
                                                        try {
                                                            // filaPedido.get declares the checked JSONException,
                                                            // which is why the dialog text is built inside a
                                                            // try.
                                                            dialog.setTitle("Entregar pedido?").setMessage("Si usas el botón Aceptar, el pedido con N. de orden [" + filaPedido.get("ordernumber").toString() + "] pasara al estado: Entregado.");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        dialog.setPositiveButton(MainHistorialPedidosUsuarios.this.context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog2, int which) {
                                                                try {
                                                                    Map<String, String> parametros = new Hashtable<>();
                                                                    parametros.put("rest", "updateEstadoEntregado");
                                                                    parametros.put("RALTEDEX_EMPRESA_NIT_APP", "14");
                                                                    parametros.put("idCliente", MainHistorialPedidosUsuarios.this.user.getUsuario());
                                                                    parametros.put("ordernumber", filaPedido.get("ordernumber").toString());
                                                                    System.out.println("PARAMETROS DE POST ACCION_CANCELAR_PEDIDOS_X_USUARIOS ::: " + parametros);
                                                                    MainHistorialPedidosUsuarios.this.conexion("updateEstadoEntregado", parametros);
                                                                } catch (UnsupportedEncodingException e) {
                                                                    e.printStackTrace();
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        // The empty negative handler only closes the dialog,
                                                        // which the builder does by default.
                                                        dialog.setNegativeButton(MainHistorialPedidosUsuarios.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog2, int which) {
                                                            }
                                                        });
                                                        dialog.create().show();
                                                    }
                                                });
                                                // Same flow as deliver, but it posts
                                                // updateEstadoCobroPendiente, and its reply also
                                                // recreates the activity.
                                                MainHistorialPedidosUsuarios.this.pendientePorCobrar.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v2) {
                                                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainHistorialPedidosUsuarios.this.context);
                                                        try {
                                                            dialog.setTitle("Pendiente por cobrar?").setMessage("Si usas el botón Aceptar, el pedido con N. de orden [" + filaPedido.get("ordernumber").toString() + "] pasara al estado: Entregado-[Pendiente por cobrar].");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        dialog.setPositiveButton(MainHistorialPedidosUsuarios.this.context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog2, int which) {
                                                                try {
                                                                    Map<String, String> parametros = new Hashtable<>();
                                                                    parametros.put("rest", "updateEstadoCobroPendiente");
                                                                    parametros.put("RALTEDEX_EMPRESA_NIT_APP", "14");
                                                                    parametros.put("idCliente", MainHistorialPedidosUsuarios.this.user.getUsuario());
                                                                    parametros.put("ordernumber", filaPedido.get("ordernumber").toString());
                                                                    System.out.println("PARAMETROS DE POST ACCION_CANCELAR_PEDIDOS_X_USUARIOS ::: " + parametros);
                                                                    MainHistorialPedidosUsuarios.this.conexion("updateEstadoCobroPendiente", parametros);
                                                                } catch (UnsupportedEncodingException e) {
                                                                    e.printStackTrace();
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        dialog.setNegativeButton(MainHistorialPedidosUsuarios.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog2, int which) {
                                                            }
                                                        });
                                                        dialog.create().show();
                                                    }
                                                });
                                                // Cancel posts cancelarPedido; its reply opens the
                                                // map screen instead of reloading this list.
                                                MainHistorialPedidosUsuarios.this.cancelarservicio.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v2) {
                                                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainHistorialPedidosUsuarios.this.context);
                                                        try {
                                                            dialog.setTitle("Cancelar pedido?").setMessage("Si usas el botón Aceptar, cancelaras el pedido con N. de orden [" + filaPedido.get("ordernumber").toString() + "]");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        dialog.setPositiveButton(MainHistorialPedidosUsuarios.this.context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog2, int which) {
                                                                try {
                                                                    Map<String, String> parametros = new Hashtable<>();
                                                                    parametros.put("rest", "cancelarPedido");
                                                                    parametros.put("RALTEDEX_EMPRESA_NIT_APP", "14");
                                                                    parametros.put("idCliente", MainHistorialPedidosUsuarios.this.user.getUsuario());
                                                                    parametros.put("ordernumber", filaPedido.get("ordernumber").toString());
                                                                    System.out.println("PARAMETROS DE POST ACCION_CANCELAR_PEDIDOS_X_USUARIOS ::: " + parametros);
                                                                    MainHistorialPedidosUsuarios.this.conexion("cancelarPedido", parametros);
                                                                } catch (UnsupportedEncodingException e) {
                                                                    e.printStackTrace();
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        dialog.setNegativeButton(MainHistorialPedidosUsuarios.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog2, int which) {
                                                            }
                                                        });
                                                        dialog.create().show();
                                                    }
                                                });
                                                // Popup summary fields are taken from the row that
                                                // starts each product group, so a later group
                                                // overwrites them. The client-name view shows
                                                // nombreSucursal and the phone view shows telefono1.
                                                MainHistorialPedidosUsuarios.this.valortotalpedido.setText("$" + filaPedido.get("ValorTotalPedido"));
                                                MainHistorialPedidosUsuarios.this.tipodepago.setText("" + filaPedido.get("tipoPago"));
                                                MainHistorialPedidosUsuarios.this.nombreCliente.setText("" + filaPedido.get("nombreSucursal"));
                                                MainHistorialPedidosUsuarios.this.telefonoCliente.setText("" + filaPedido.get("telefono1"));
                                                MainHistorialPedidosUsuarios.this.direccionpedido.setText("" + filaPedido.get("direccionCliente"));
                                                // Shows one payment icon and hides the other two; a
                                                // tipoPago matching none of the three strings leaves
                                                // the icons as a previous tap set them.
                                                if (filaPedido.get("tipoPago").equals("Efectivo")) {
                                                    MainHistorialPedidosUsuarios.this.imgefectivo.setVisibility(View.VISIBLE);
                                                    MainHistorialPedidosUsuarios.this.imgnequi.setVisibility(View.GONE);
                                                    MainHistorialPedidosUsuarios.this.imgdaviplata.setVisibility(View.GONE);
                                                } else if (filaPedido.get("tipoPago").equals("Nequi")) {
                                                    MainHistorialPedidosUsuarios.this.imgnequi.setVisibility(View.VISIBLE);
                                                    MainHistorialPedidosUsuarios.this.imgefectivo.setVisibility(View.GONE);
                                                    MainHistorialPedidosUsuarios.this.imgdaviplata.setVisibility(View.GONE);
                                                } else if (filaPedido.get("tipoPago").equals("Daviplata")) {
                                                    MainHistorialPedidosUsuarios.this.imgdaviplata.setVisibility(View.VISIBLE);
                                                    MainHistorialPedidosUsuarios.this.imgnequi.setVisibility(View.GONE);
                                                    MainHistorialPedidosUsuarios.this.imgefectivo.setVisibility(View.GONE);
                                                }
                                                // The detail item is added only after its fields and
                                                // the shared buttons are set up; a JSONException in
                                                // this block skips adding it.
                                                MainHistorialPedidosUsuarios.this.detallePedidoInflater.addView(itemPedido2);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Holds the newest copy of the product list, which
                                            // after the loop covers every group of the order.
                                            jsonDetalle = jsonDetalleProducto;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                i2++;
                            }
                            // A final copy is needed because the listener below can only capture
                            // effectively final locals.
                            final String jsonDetalleFinal = jsonDetalle;
                            // Assign is bound once per tap, after the scan, so it always sends the
                            // order's complete product list to the driver list screen.
                            MainHistorialPedidosUsuarios.this.asignarpersona.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v2) {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainHistorialPedidosUsuarios.this.context);
                                    dialog.setTitle("Asignar pedido?").setMessage("Si usas el botón Aceptar, podras asignar el pedido a un compañero para que lo entregue por ti.");
                                    dialog.setPositiveButton(MainHistorialPedidosUsuarios.this.context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog2, int which) {
                                            Intent mainListaConductores = new Intent(MainHistorialPedidosUsuarios.this.getApplicationContext(), MainListaConductores.class);
                                            mainListaConductores.putExtra("user_key", MainHistorialPedidosUsuarios.this.user);
                                            mainListaConductores.putExtra("ObjProducto", jsonDetalleFinal);
                                            MainHistorialPedidosUsuarios.this.startActivity(mainListaConductores);
                                        }
                                    });
                                    dialog.setNegativeButton(MainHistorialPedidosUsuarios.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog2, int which) {
                                        }
                                    });
                                    dialog.create().show();
                                }
                            });
                        }
                    });
                    // Added only for rows that start a new order, so each order number gives one
                    // list item per adjacent run.
                    this.layout_inflate_pedidos.addView(itemPedido);
                }
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
