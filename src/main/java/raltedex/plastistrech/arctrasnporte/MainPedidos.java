/*
 * Shows the orders of the signed-in branch and a detail popup for the order the user taps.
 * onCreate reads the user from the launching intent, tints the header and footer with a color
 * stored in preferences, and binds the views. It then sends one POST through conexion. The
 * response reaches inflarPedidos, which builds one row per order number; tapping a row fills the
 * shared popup views from every item of that order. The back key closes the popup first and
 * finishes the activity only when the popup is hidden.
 */
package raltedex.plastistrech.arctrasnporte;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import raltedex.plastistrech.Utilidades.HTTPConexionHelper;
import raltedex.plastistrech.Utilidades.UserDTO;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPedidos extends AppCompatActivity {

    // REGION FILDS PARAMETROS --------------------------------------------------------------------------------------------------------------------------------------------------------------------------- //
    //-------------- Parametros de sistencia --------------//
    LayoutInflater mInflater;
    /**
     * Comes from the "user_key" parcelable extra and is forwarded under the same key to
     * MainSetings and MainListaConductores; onCreate reads from it without a null check, so the
     * launching intent must carry it.
     */
    public UserDTO user = null;
    String idusuarioUno = "";
    String nombreusuarioUno = "";
    String tablaUsuarioUno = "";

    String idusuarioDos = "";
    String tablaUsuarioDos = "";

    TextView nombreSucursal =null;
    /**
     * A single button inside the popup whose background, visibility and click target are rewritten
     * each time a detail is built, so it always reflects the order that was opened last.
     */
    TextView continueservice =null;
    TextView valortotalpedido =null;
    TextView tipodepago =null;
    TextView nombreCliente =null;
    TextView telefonoCliente =null;
    TextView txtTituloDetalle =null;
    TextView direccionpedido =null;

    ImageView imgefectivo =null;
    ImageView imgnequi =null;
    ImageView imgdaviplata =null;
    ImageView roketDetallePedido =null;
    ImageView imageView14 =null;

    Context context = this;
    LinearLayout layout_inflate_pedidos = null;
    LinearLayout detallePedidoInflater = null;
    LinearLayout chatsbacios = null;
    LinearLayout setinggs = null;
    LinearLayout home_ = null;

    /**
     * The popup's visibility is the state the back callback checks to decide between closing the
     * popup and finishing the activity.
     */
    RelativeLayout detallePedidoPopup =null;

    SharedPreferences configApp = null;
    /**
     * Parsed once in onCreate and reused to tint the header, the footer, every list row and the
     * popup, so all of them share one color.
     */
    int APP_COLOR_HEADER = 0;
    // FIN REGION FILDS PARAMETROS --------------------------------------------------------------------------------------------------------------------------------------------------------------------------- //






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pedidos);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            user= getIntent().getParcelableExtra("user_key");
        }



        //-------------- BACKGROUINDS HEADER --------------//
        configApp = getSharedPreferences("configApp", Context.MODE_PRIVATE);
        // The stored value must be a color string that Color.parseColor accepts, such as
        // "#RRGGBB"; any other value makes parseColor throw and onCreate fails before any view is
        // bound.
        String color_base = configApp.getString("header-control-color", "");
        APP_COLOR_HEADER = Color.parseColor(color_base);
        LinearLayout headerLayout = findViewById(R.id.headerLayout);
        headerLayout.setBackgroundColor(APP_COLOR_HEADER);

        LinearLayout footerMenu = findViewById(R.id.footerMenu);
        footerMenu.setBackgroundColor(APP_COLOR_HEADER);

        //-------------- BACKGROUINDS FIN HEADER --------------//


        //-------------- INSTANCIAS DE ELEMENTOS --------------//
        nombreSucursal = findViewById(R.id.nombreSucursal);
        chatsbacios = findViewById(R.id.chatsbacios);
        // Built once here and used later by inflarPedidos and the row click listeners to inflate
        // list and detail rows.
        mInflater = LayoutInflater.from(context);
        continueservice = findViewById(R.id.continueservice);
        layout_inflate_pedidos = findViewById(R.id.layout_inflate_pedidos);

        detallePedidoInflater = findViewById(R.id.detallePedidosInflater);
        detallePedidoPopup = findViewById(R.id.detallePedidoPopup);


        valortotalpedido = findViewById(R.id.valortotalpedido);
        tipodepago = findViewById(R.id.tipodepago);
        nombreCliente = findViewById(R.id.nombreCliente);
        telefonoCliente = findViewById(R.id.telefonoCliente);
        txtTituloDetalle = findViewById(R.id.txtTituloDetalle);
        direccionpedido= findViewById(R.id.direccionpedido);

        imgefectivo =findViewById(R.id.imgefectivo);
        imgnequi =findViewById(R.id.imgnequi);
        imgdaviplata =findViewById(R.id.imgdaviplata);
        roketDetallePedido = findViewById(R.id.roketDetallePedido);
        imageView14 = findViewById(R.id.imageView14);


        setinggs = findViewById(R.id.setinggs);
        home_ = findViewById(R.id.home_);








        //-------------- INICIALIZACION DE FILDS PARAMETROS --------------//
        idusuarioUno = user.getUsuario();
        nombreusuarioUno = user.getPrimerNombre();
        tablaUsuarioUno = "publicidad";
        //-------------- NOMBRE USUARIO "auto": --------------//

        nombreSucursal.setText("" + nombreusuarioUno);
        //------- LISTAR PEDIDOS --------//
        try {
            // Hashtable rejects null keys and values, so a null getUsuario would throw
            // NullPointerException here, before the request is sent.
            Map<String, String> parametros = new Hashtable<String, String>();
            // The "rest" entry tells the backend which operation to run, and the same name is
            // passed as accion so the response is routed back to inflarPedidos.
            parametros.put("rest", "getPedidosXSucursales");
            parametros.put("RALTEDEX_EMPRESA_NIT_APP", "14");
            parametros.put("idSucursal", user.getUsuario());

            System.out.println("PARAMETROS DE POST TRAER USUARIOS ::: " + parametros);
            // The request is asynchronous; Volley delivers the response later on the main thread,
            // and by then every view used by inflarPedidos has been bound above.
            conexion("getPedidosXSucursales", parametros);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }




        // Home closes this screen instead of starting a new one, which returns to the activity
        // that opened it.
        home_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setinggs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainSetings.class);
                intent.putExtra("user_key", user);
                startActivity(intent);
            }
        });


        // Registered with this activity as owner, so the callback is removed when the activity is
        // destroyed. One back press hides an open popup, and the next one finishes the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(detallePedidoPopup.getVisibility() == View.VISIBLE){
                    detallePedidoPopup.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });



    }



















    // region PETICION SERVER ----------------------------------- FUNCION CONEXION_SI:(PETICION SERVIDOR) ---------- -------- !!IMPORTANTE

    //--------------PETICION SERVIDOR 1:)  --------------//
    public String conexion(final String accion, Map<String, String> parametros) throws UnsupportedEncodingException {
        // The app's one queue sends it. The parameters are sent as a form-encoded POST body
        // through getParams.
        RequestQueue request = HTTPConexionHelper.colaDePeticiones(this);
        // Every action goes to this single endpoint; the server tells them apart by the "rest"
        // parameter, and accion only chooses the local handler for the response.
        String url = "https://backend.example/rest/pedidos.rest.php";
        System.out.println("push --------- : " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("respuestaVolley: ACCION_GET_PEDIDOS_X_SUCURSAL ::: " + response);
                        // An accion with no matching case has its response logged and then
                        // dropped.
                        switch (accion) {

                            case "getPedidosXSucursales":
                                inflarPedidos(response);
                                break;

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("ESTE ES EL ERROR :::  " + error);
                        // networkResponse exists only when the server answered, for example with
                        // an error status; timeouts and connection failures skip this step and
                        // just show the toast.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                System.out.println("ESTE ES EL ERROR 2 ::: " + body);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // The application context is used so the toast does not depend on this
                        // activity still being in the foreground.
                        Toast.makeText(MainPedidos.this.getApplicationContext(), "No se pudo realizar la solicitud", Toast.LENGTH_SHORT).show();
                    }
                })
        {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // The headers declare a form-encoded body and ask the server for JSON.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the caller's map unchanged, and Volley form-encodes it into the POST
                // body; no extra parameters are added.
                return parametros;
            }
        };
        request.add(stringRequest);
        // Always returns null; results arrive only through the listeners above.
        return null;
    }
    // endregion PETICION SERVER ----------------------------------- FUNCION CONEXION_SI ---------- --------


    //se llama con la respuesta de la peticion de pedidos
    public void inflarPedidos(String ACCION_GET_PEDIDOS_X_SUCURSAL){

        try {
            // The response must be a top-level JSON array with one object per order item, so an
            // order with several items appears as several elements. If parsing fails, control
            // jumps to the outer catch before the old rows are cleared, so the previous list stays
            // on screen.
            final JSONArray array = new JSONArray(ACCION_GET_PEDIDOS_X_SUCURSAL);// almacena en un array todos los mensajes recien caragado
            // Clearing first keeps a repeated response from adding a second copy of every row.
            layout_inflate_pedidos.removeAllViewsInLayout();

            // chatsbacios is the empty-state view, shown only when the array has no elements.
            if (array.length() > 0) {//validamos que si ya hay mensajes no s emuestre el mensaje de no existen mensajes aun...
                chatsbacios.setVisibility(View.GONE);
            } else {
                chatsbacios.setVisibility(View.VISIBLE);
            }

            System.out.println("ESTOS SON LOS RESULTADOS DE array cliente DE SALA CHATS -- ::: " + array);
            // Only the element just before is compared, so only runs of the same ordernumber in a
            // row are merged. For example, 7,7,8 gives two rows (7 and 8), but 7,8,7 gives three,
            // because the second 7 differs from the 8 before it.
            String idtaskAnterior = "";

            for (int i = 0; i < array.length(); i++) {
                final JSONObject json = new JSONObject(array.get(i).toString());

                //si el idchat anterior es igual al que estoy en la pocicion actual no lo tengo que inflar, me salto al siguinete elemento
                if(!json.get("ordernumber").toString().equals(idtaskAnterior)) {
                    idtaskAnterior = json.get("ordernumber").toString();
                } else {
                    continue;
                }


                // Passing the container with attachToRoot false lets the root layout params apply;
                // the row is attached later by the addView call at the end of the loop body.
                View view_mensajes = mInflater.inflate(R.layout.item_pedido, layout_inflate_pedidos, false);//se esta cargando el view de los elementos cargados
                LinearLayout contenedorSalaPedidos = view_mensajes.findViewById(R.id.contenedorSalaPedidos);//se esta cargando el view de los elementos cargados
                TextView numeroOrden = view_mensajes.findViewById(R.id.numeroOrden);
                TextView textoNombrechat = view_mensajes.findViewById(R.id.textoNombrechat);
                TextView nombreTrabajo = view_mensajes.findViewById(R.id.nombreTrabajo);
                TextView numsinleer = view_mensajes.findViewById(R.id.numsinleer);
                TextView textTitleCantidad = view_mensajes.findViewById(R.id.textTitleCAntidadProducto);
                LinearLayout sinleeramarillo = view_mensajes.findViewById(R.id.sinleeramarillo);
                ImageView roketPerdido = view_mensajes.findViewById(R.id.roketPerdido);




                numeroOrden.setText("N° Orden: [" + json.get("ordernumber") + "]");

                textoNombrechat.setText("[" + json.get("nombrecliente") + "] - [" + json.get("correo") + "]");

                // Shows the order-level cantidadramos taken from the first item of the run, not a
                // count of the items.
                numsinleer.setText(""+json.get("cantidadramos"));

                //RELLENAR DE COLOR LOS ITEMS DE CHATS
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(55);
                drawable.setColor(APP_COLOR_HEADER);
                sinleeramarillo.setBackground(drawable);

                textTitleCantidad.setTextColor(APP_COLOR_HEADER);

                //estado del servicio
                if (json.get("estado").equals("1")) {
                    nombreTrabajo.setText("Estado pedido: [Pendiente]");
                    nombreTrabajo.setTextColor(APP_COLOR_HEADER);
                    roketPerdido.setColorFilter(APP_COLOR_HEADER, android.graphics.PorterDuff.Mode.SRC_IN);

                } else if (json.get("estado").equals("2")) {
                    nombreTrabajo.setText("Estado pedido: [Pendiente por cobrar]");
                    nombreTrabajo.setTextColor(getColor(R.color.orangebase));
                    roketPerdido.setColorFilter(getColor(R.color.orangebase), android.graphics.PorterDuff.Mode.SRC_IN);
                } else if (json.get("estado").equals("3")) {//pedido entregado: se pone de color verde
                    nombreTrabajo.setText("Estado pedido: [Entregado]");
                    nombreTrabajo.setTextColor(getColor(R.color.greenDarkbase));
                    roketPerdido.setColorFilter(getColor(R.color.greenDarkbase), android.graphics.PorterDuff.Mode.SRC_IN);
                }



                // The listener captures this row's json and the whole array, so every tap rebuilds
                // the detail from scratch instead of caching it.
                contenedorSalaPedidos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(detallePedidoPopup.getVisibility()  == View.GONE){
                            detallePedidoPopup.setVisibility(View.VISIBLE);
                        }
                        // Clearing first keeps items from a previously opened order out of the
                        // popup.
                        detallePedidoInflater.removeAllViewsInLayout();

                        // Collects one summary object (ordernumber, producto, nombrecliente,
                        // telefono) per item of the tapped order; it is what gets sent on to the
                        // driver list.
                        JSONArray arrayPedidoParceado = new JSONArray();

                        // Unlike the outer loop, this pass scans the whole array, so it finds
                        // every item of the order even when those items are not next to each
                        // other.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonPedidosParciado = null;
                            try {
                                jsonPedidosParciado = new JSONObject(array.get(i).toString());

                                //solo se muestran los items de la orden seleccionada
                                if(!jsonPedidosParciado.get("ordernumber").toString().equals(json.get("ordernumber"))) {
                                    continue;
                                }

                                View view_mensajesDetalle = mInflater.inflate(R.layout.item_detalle_pedido, detallePedidoInflater, false);//se esta cargando el view de los elementos cargados
                                LinearLayout contenedorSalaPedidos = view_mensajesDetalle.findViewById(R.id.contenedorSalaPedidos);//se esta cargando el view de los elementos cargados
                                TextView numeroOrden = view_mensajesDetalle.findViewById(R.id.numeroOrden);
                                TextView textoNombrechat = view_mensajesDetalle.findViewById(R.id.textoNombrechat);

                                TextView valorProductoDetalle = view_mensajesDetalle.findViewById(R.id.valorProductoDetalle);
                                TextView numsinleer = view_mensajesDetalle.findViewById(R.id.numsinleer);


                                TextView titulovalordEtallePedido = view_mensajesDetalle.findViewById(R.id.titulovalordEtallePedido);
                                TextView textTitleCantidad = view_mensajesDetalle.findViewById(R.id.textTitleCantidad);
                                LinearLayout sinleeramarillo = view_mensajesDetalle.findViewById(R.id.sinleeramarillo);
                                CircleImageView fotoProfesor = view_mensajesDetalle.findViewById(R.id.fotoProfesor);

                                numeroOrden.setText("N° Orden: [" + jsonPedidosParciado.get("ordernumber") + "]");

                                textoNombrechat.setText("[" + jsonPedidosParciado.get("tiporamo") + "]");

                                valorProductoDetalle.setText("[$" + jsonPedidosParciado.get("valorItem") + "]");

                                // Each detail row stands for a single item, so its count is fixed
                                // at 1.
                                numsinleer.setText("1");

                                // These recolor views shared by the whole popup, so they run once
                                // per matching item and leave the same final result.
                                txtTituloDetalle.setTextColor(APP_COLOR_HEADER);
                                roketDetallePedido.setColorFilter(APP_COLOR_HEADER, android.graphics.PorterDuff.Mode.SRC_IN);
                                imageView14.setColorFilter(APP_COLOR_HEADER, android.graphics.PorterDuff.Mode.SRC_IN);

                                //RELLENAR DE COLOR LOS ITEMS DE CHATS

                                GradientDrawable drawableButton = new GradientDrawable();
                                drawableButton.setShape(GradientDrawable.RECTANGLE);
                                drawableButton.setCornerRadius(15);
                                drawableButton.setColor(APP_COLOR_HEADER);
                                continueservice.setBackground(drawableButton);

                                valorProductoDetalle.setTextColor(APP_COLOR_HEADER);
                                titulovalordEtallePedido.setTextColor(APP_COLOR_HEADER);
                                textTitleCantidad.setTextColor(APP_COLOR_HEADER);

                                GradientDrawable drawable2 = new GradientDrawable();
                                drawable2.setShape(GradientDrawable.RECTANGLE);
                                drawable2.setCornerRadius(55);
                                drawable2.setColor(APP_COLOR_HEADER);
                                sinleeramarillo.setBackground(drawable2);

                                JSONObject jsonObject = new JSONObject();

                                try {
                                    jsonObject.put("ordernumber", jsonPedidosParciado.get("ordernumber"));
                                    jsonObject.put("producto", jsonPedidosParciado.get("tiporamo"));
                                    jsonObject.put("nombrecliente", jsonPedidosParciado.get("nombrecliente"));
                                    jsonObject.put("telefono", jsonPedidosParciado.get("telefono"));

                                    arrayPedidoParceado.put(jsonObject);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Taken after each item is appended, so it snapshots everything
                                // collected so far. For an order with three items, the third
                                // snapshot holds all three objects.
                                final String jsonString = arrayPedidoParceado.toString();

                                // Pending with driver id "0" shows the assign button. Any
                                // combination not listed, such as estado "1" with a non-"0"
                                // driver, leaves the visibility set by the order opened before.
                                if(json.get("estado").equals("1") && json.get("idConductor").equals("0")){
                                    continueservice.setVisibility(View.VISIBLE);
                                } else if(json.get("estado").equals("2") && !json.get("idConductor").equals("0")){
                                    continueservice.setVisibility(View.GONE);
                                } else if(json.get("estado").equals("3")) {
                                    continueservice.setVisibility(View.GONE);
                                }


                                // Replaced on every matching item, so the listener that stays is
                                // the last one, carrying the full snapshot taken on the last item.
                                continueservice.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getApplicationContext(), MainListaConductores.class);
                                        intent.putExtra("user_key", user);
                                        intent.putExtra("ObjProducto", jsonString);
                                        startActivity(intent);
                                    }
                                });

                                // These popup-wide fields are overwritten for each item, so the
                                // values of the order's last item are the ones shown; the address
                                // line is filled from the "correo" field.
                                valortotalpedido.setText("$" + jsonPedidosParciado.get("ValorTotalPedido"));
                                tipodepago.setText(""+jsonPedidosParciado.get("tipoPago"));
                                nombreCliente.setText(""+jsonPedidosParciado.get("nombrecliente"));
                                telefonoCliente.setText(""+jsonPedidosParciado.get("telefono"));
                                direccionpedido.setText(""+jsonPedidosParciado.get("correo"));


                                // Exactly one payment icon is shown for the three known names; any
                                // other tipoPago matches no branch and keeps the icons from the
                                // previous detail.
                                if (jsonPedidosParciado.get("tipoPago").equals("Efectivo")) {
                                    imgefectivo.setVisibility(View.VISIBLE);
                                    imgnequi.setVisibility(View.GONE);
                                    imgdaviplata.setVisibility(View.GONE);
                                } else if (jsonPedidosParciado.get("tipoPago").equals("Nequi")) {
                                    imgnequi.setVisibility(View.VISIBLE);
                                    imgefectivo.setVisibility(View.GONE);
                                    imgdaviplata.setVisibility(View.GONE);
                                } else if (jsonPedidosParciado.get("tipoPago").equals("Daviplata")) {
                                    imgdaviplata.setVisibility(View.VISIBLE);
                                    imgnequi.setVisibility(View.GONE);
                                    imgefectivo.setVisibility(View.GONE);
                                }





                                // Added only after every field is filled, so an item whose fields
                                // throw part-way is never attached.
                                detallePedidoInflater.addView(view_mensajesDetalle);




                            } catch (JSONException e) {
                                // A bad item is skipped while the loop goes on with the remaining
                                // items of the order.
                                e.printStackTrace();
                            }
                        }
                    }
                });






                // Attached only after the listener is set, so every visible row can already open
                // its detail.
                layout_inflate_pedidos.addView(view_mensajes);





            }

        } catch (JSONException e) {
            // A parse error part-way through the loop leaves the rows built up to that point on
            // screen and ends the loop.
            e.printStackTrace();
        }
    }



}
