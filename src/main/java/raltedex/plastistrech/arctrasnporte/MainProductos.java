/*
 * Shows a branch's product catalog, or, when the intent lacks branch extras, a read-only catalog
 * mode, and lets the user fill a cart, send an order or share a quote. onCreate reads the intent
 * extras, wires the views and listeners, and asks conexion for categories. That response draws the
 * category strip through inflar_categorias and then chains the product request, whose response
 * goes to inflar_Productos with category "1". Cart units live in carritoString and
 * cantidadTotalCarrito, mirrored to SharedPreferences, and carro rebuilds the cart popup by
 * matching that string against the product JSON cached in back_REST. A CountDownTimer polls the
 * server for the user's order count and is cancelled with onPause and onDestroy.
 */
package raltedex.plastistrech.arctrasnporte;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.bumptech.glide.Glide;

import raltedex.plastistrech.Utilidades.HTTPConexionHelper;
import raltedex.plastistrech.Utilidades.UserDTO;
import raltedex.plastistrech.arctrasnporte.clientManagementSystem.MainMapClientes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields because the many anonymous listeners created in onCreate,
 * inflar_Productos and carro read and write the same cart counters, strings and views long after
 * the method that made them has returned.
 */
public class MainProductos extends AppCompatActivity {


    private String mParam1;
    private String mParam2;


    /**
     * Built in onCreate before the first request is queued, so it is set by the time any network
     * response reaches inflar_categorias, inflar_Productos or carro.
     */
    LayoutInflater mInflater = null;
    LinearLayout clientesInflater = null;
    LinearLayout categoriasInflater = null;
    LinearLayout carroInflater = null;

    LinearLayout pedidosXUsuarios = null;

    /**
     * The activity itself, used as the owner of every AlertDialog and handed to HTTPConexionHelper
     * when the fields are initialised.
     */
    Context context = this;

    /**
     * Read from the "user_key" extra in onCreate; its getters supply the poll parameters, the
     * order fields and the adviser name in the quote text.
     */
    public UserDTO user = null;
    TextView textView14 = null;
    TextView textView15 = null;
    TextView masproductoDetalle = null;

    TextView menosproductoDetalle = null;

    TextView valorcarrerasin = null;
    TextView indicadorCantidadProductos = null;

    ImageView buscarProducto = null;

    EditText cantidadproductoDestalle = null;
    EditText editBuscarProducto = null;

    ImageView img_detalle_pro = null;

    ImageView carrito = null;

    /**
     * Cart contents as a run of "idproducto-indice:" entries, one entry per unit, where indice is
     * the product's position in the full JSON array. For example, two units of product 7 at index
     * 2 plus one of product 9 at index 0 give "7-2:7-2:9-0:". The count restore in
     * inflar_Productos and the cart build in carro compare only the id part.
     */
    String carritoString = "";
    /**
     * Cart preferences with two keys: GlobalAppCarrito holds the entry string and
     * GlobalAppIndicadorCantidadProductos holds the unit count as text. Both are cleared together
     * whenever the user confirms emptying the cart.
     */
    SharedPreferences GlobalAppCarrito = null;


    LinearLayout setinggs = null;
    LinearLayout home_ = null;

    RelativeLayout detalleProducto = null;
    /**
     * Units in the cart, shown on the indicadorCantidadProductos badge. The back, home and
     * cart-icon handlers treat a VISIBLE badge as meaning the cart is not empty.
     */
    Integer cantidadTotalCarrito = 0;
    /**
     * Branch position as "latitude,longitude", built only in branch mode and sent with the order.
     */
    String coordenadas = null;

    //variables para la cotizacion
    String tipoPago = "";
    /**
     * Button that opens the messaging app with the quote text that carro last built.
     */
    LinearLayout btncotizacion = null;
    /**
     * Quote body rebuilt by carro on each call: one block per product in the cart, then the total
     * and payment lines.
     */
    String detalleCotizacion = "";
    String nombreprodutodetalleCotizacion = "";
    String valorprodutodetalleCotizacion = "";
    String descripcionprodutodetalleCotizacion = "";
    String cantidadprodutodetalleCotizacion = "";
    String totaldetalleCotizacion = "";
    /**
     * Created during field initialisation with this activity as its context; in this class it is
     * used only to send the addPedido order.
     */
    HTTPConexionHelper httpConexionHelper = new HTTPConexionHelper(context);

    /**
     * Parallel lists with one element appended per unit added through the plus button or the
     * quantity field. The same index refers to the same unit in all five lists.
     */
    ArrayList<String> id_producto = new ArrayList<>();
    ArrayList<String> imagen_producto = new ArrayList<>();
    ArrayList<String> nombre_producto = new ArrayList<>();
    ArrayList<String> descripcion_producto = new ArrayList<>();
    /**
     * Holds the list price when the product has one, otherwise the base price, chosen by the same
     * "null"/"0" test used for display.
     */
    ArrayList<String> valor_producto = new ArrayList<>();


    /**
     * Last product JSON array as a string, set by inflar_Productos. Category taps and carro reuse
     * it, so switching categories or opening the cart needs no new request. It stays "" until the
     * first product response arrives.
     */
    String back_REST = "";
    /**
     * Branch id from the extras, also sent as idusuario in the price-list requests; it stays "" in
     * catalog mode.
     */
    String getidSucursal = "";
    String telefonoSucursal = "";
    String getlatitudePunto = "";
    String getlongitudePunto = "";
    /**
     * User position from the extras, sent with every poll and with the order, and passed on as the
     * route destination.
     */
    String getlatitudeUsuario = "";
    String getlongitudeUsuario = "";
    String nombre_punto = "";
    String Descripcion = "";


    TextView valortotalpedido = null;
    TextView continueservice = null;
    TextView nombreSucursal = null;
    public RelativeLayout carritoPopup = null;
    /**
     * First cart row of the product that carro is handling; later entries with the same id update
     * its quantity and value instead of adding rows.
     */
    EditText text_Cantiad_Ant = null;
    TextView text_Valor_Ant = null;
    TextView notPedidosUsuarios = null;

    /**
     * Unit price of the product carro is currently processing; ValorTotalPedido keeps the final
     * total for the order button.
     */
    Integer valorproducto = 0;
    Integer ValorTotalPedido = 0;
    /**
     * Set to a different table name in each mode.
     */
    String tabla_usuario_pedido = "";
    /**
     * Header colour parsed from configApp; it paints the header, the footer, the rounded buttons
     * and the cart icon tint.
     */
    int  APP_COLOR_HEADER = 0;
    RadioButton efectivo = null;
    RadioButton nequi = null;
    RadioButton daviplata = null;


    /**
     * App configuration preferences holding the header colour and the push token sent by the poll.
     */
    SharedPreferences configApp = null;

    ImageView ic_buyCarrito = null;

    /**
     * Order-count poller; IsStarTimer becomes 1 after the first tick, and onResume restarts the
     * timer only once that has happened.
     */
    CountDownTimer timer_Pedidos = null;
    Integer IsStarTimer = 0;
    EditText direccionDestino = null;
    RadioButton addDireccion = null;
    RadioButton miUbicacion = null;
    TextView textadddireccion = null;

    /**
     * Image URL of the first cart row of the last product matched in carro, attached to the quote
     * intent.
     */
    String urlImagenCotizacion = "";
    String descripcionCotizacion = "";
    /**
     * "1" marks catalog mode, which is set when branch extras are missing; inflar_Productos then
     * hides the add-to-cart and price-change controls.
     */
    String verCatalogo = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_productos);

        // Reads the user passed by the previous screen; it is used throughout without a null
        // check.
        user = getIntent().getParcelableExtra("user_key");
        GlobalAppCarrito = getSharedPreferences("GlobalAppCarrito", MODE_PRIVATE);
        GlobalAppCarrito = getSharedPreferences("GlobalAppIndicadorCantidadProductos", MODE_PRIVATE);

        // Branch mode needs all three of latitudePunto, longitudePunto and idSucursal. If any one
        // is missing, the code falls to the else branch, so phone, name and coordinates keep their
        // "" or null defaults.
        if (getIntent().hasExtra("latitudePunto") && getIntent().hasExtra("longitudePunto") && getIntent().hasExtra("idSucursal")){
            getidSucursal =  getIntent().getStringExtra("idSucursal");
            telefonoSucursal =  getIntent().getStringExtra("telefonoSucursal");
            getlatitudePunto = getIntent().getStringExtra("latitudePunto");
            getlongitudePunto =  getIntent().getStringExtra("longitudePunto");
            getlatitudeUsuario =  getIntent().getStringExtra("latitudeUsuario");
            getlongitudeUsuario =  getIntent().getStringExtra("longitudeUsuario");

            nombre_punto =  getIntent().getStringExtra("nombre");
            Descripcion =  getIntent().getStringExtra("Descripcion");


            // Joins the two extras with a comma; for example "10.5" and "-3.25" give "10.5,-3.25".
            coordenadas = getlatitudePunto + "," +getlongitudePunto;


            tabla_usuario_pedido = "core_users";

            System.out.println("coordenadas::: ------- telefonooooo  "+telefonoSucursal);


            // Back in branch mode has three outcomes: an open cart popup is closed first; a
            // non-empty cart asks for confirmation before clearing both cart keys and finishing;
            // otherwise the screen simply finishes.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override public void handleOnBackPressed() {
                    if (carritoPopup.getVisibility() == View.VISIBLE) {
                        carritoPopup.setVisibility(View.GONE);
                    } else {
                        if  (indicadorCantidadProductos.getVisibility() == View.VISIBLE) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Vaciar carrito?").setMessage("Si usas el botón Aceptar, los productos que agregaste a tu carrito de compras se eliminaran.");
                            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both keys are cleared so the next onCreate finds an empty
                                    // count and skips restoring the cart.
                                    GlobalAppCarrito.edit().putString("GlobalAppIndicadorCantidadProductos", "").apply();
                                    GlobalAppCarrito.edit().putString("GlobalAppCarrito", "").apply();
                                    finish();
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            });
                            builder.create().show();

                        } else {
                            finish();
                        }

                    }
                }
            };
            // Registered with this activity as the lifecycle owner, so the dispatcher drops the
            // callback when the activity is destroyed.
            getOnBackPressedDispatcher().addCallback(this, callback);

            home_= findViewById(R.id.home_);
            // The home button follows the same rule as back: with a non-empty cart, it opens the
            // map screen only after the user agrees to clear the cart.
            home_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if  (indicadorCantidadProductos.getVisibility() == View.VISIBLE) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Vaciar carrito?").setMessage("Si usas el botón Aceptar, los productos que agregaste a tu carrito de compras se eliminaran.");
                        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts the map screen with the same user but does not finish
                                // this activity.
                                Intent intent = new Intent(getApplicationContext(), MainMapClientes.class);
                                intent.putExtra("user_key", user);
                                GlobalAppCarrito.edit().putString("GlobalAppIndicadorCantidadProductos", "").apply();
                                GlobalAppCarrito.edit().putString("GlobalAppCarrito", "").apply();
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                        builder.create().show();

                    } else {
                        // With an empty cart, goes to the map screen with no dialog.
                        Intent intent = new Intent(getApplicationContext(), MainMapClientes.class);
                        intent.putExtra("user_key", user);
                        startActivity(intent);
                    }



                }
            });
        }else {

            // Catalog mode: no branch data is read, and verCatalogo makes inflar_Productos hide
            // the buying controls.
            tabla_usuario_pedido = "publicidad";
            verCatalogo = "1";

            // In catalog mode, back only closes the popup or finishes; the stored cart is left as
            // it is.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override public void handleOnBackPressed() {
                    if (carritoPopup.getVisibility() == View.VISIBLE) {
                        carritoPopup.setVisibility(View.GONE);
                    } else {
                        finish();
                    }
                }
            };
            getOnBackPressedDispatcher().addCallback(this, callback);
        }

        mInflater = LayoutInflater.from(context);


        // clientesInflater holds the product rows, categoriasInflater the category strip, and
        // carroInflater the rows of the cart popup.
        clientesInflater = findViewById(R.id.clientesInflater);
        categoriasInflater = findViewById(R.id.categoriasInflater);
        notPedidosUsuarios  = findViewById(R.id.notPedidosUsuarios);


        pedidosXUsuarios = findViewById(R.id.pedidosXUsuarios);
        carroInflater = findViewById(R.id.carroInflater);

        continueservice = findViewById(R.id.continueservice);
        carrito = findViewById(R.id.carrito);
        textView14 = findViewById(R.id.textView14);
        textView15 = findViewById(R.id.textView15);
        valorcarrerasin = findViewById(R.id.valorcarrerasin);
        img_detalle_pro = findViewById(R.id.img_detalle_pro);


        detalleProducto = findViewById(R.id.detalleProducto);

        masproductoDetalle = findViewById(R.id.masproductoDetalle);
        menosproductoDetalle = findViewById(R.id.menosproductoDetalle);
        indicadorCantidadProductos = findViewById(R.id.indicadorCantidadProductos);
        cantidadproductoDestalle = findViewById(R.id.cantidadproductoDestalle);
        valortotalpedido = findViewById(R.id.valortotalpedido);

        carritoPopup = findViewById(R.id.carritoPopup);


        buscarProducto = findViewById(R.id.buscarProducto);
        editBuscarProducto = findViewById(R.id.editBuscarProducto);
        setinggs = findViewById(R.id.setinggs);
        nombreSucursal = findViewById(R.id.nombreSucursal);
        efectivo = findViewById(R.id.efectivo);
        nequi = findViewById(R.id.nequi);
        daviplata = findViewById(R.id.daviplata);
        ic_buyCarrito = findViewById(R.id.ic_buyCarrito);
        direccionDestino = findViewById(R.id.direccionDestino);
        addDireccion = findViewById(R.id.addDireccion);
        miUbicacion = findViewById(R.id.miUbicacion);
        textadddireccion = findViewById(R.id.textadddireccion);
        btncotizacion = findViewById(R.id.btncotizacion);



        configApp = getSharedPreferences("configApp", MODE_PRIVATE);
        // Color.parseColor throws IllegalArgumentException on a missing or malformed value, so
        // configApp must already hold "header-control-color" (for example "#RRGGBB") before this
        // screen opens.
        APP_COLOR_HEADER = Color.parseColor(configApp.getString("header-control-color", ""));

        LinearLayout headerLayout = findViewById(R.id.headerLayout);

        headerLayout.setBackgroundColor(APP_COLOR_HEADER);
        LinearLayout footerMenu = findViewById(R.id.footerMenu);



        footerMenu.setBackgroundColor(APP_COLOR_HEADER);


        // Rounded rectangle in the header colour, used only as the search button background.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(15);
        shape.setColor( APP_COLOR_HEADER);


        buscarProducto.setBackground(shape);

        // Restores the cart only when a count is stored. Integer.valueOf throws
        // NumberFormatException unless the stored count is digits, which every writer ensures by
        // saving cantidadTotalCarrito + "".
        if ((GlobalAppCarrito.getString("GlobalAppIndicadorCantidadProductos", "").length()>0)){
            carritoString = GlobalAppCarrito.getString("GlobalAppCarrito", "");
            cantidadTotalCarrito = Integer.valueOf(GlobalAppCarrito.getString("GlobalAppIndicadorCantidadProductos", ""));
            // The badge is shown with the stored count, so the back, home and cart handlers
            // immediately treat the restored cart as non-empty.
            indicadorCantidadProductos.setText(GlobalAppCarrito.getString("GlobalAppIndicadorCantidadProductos", "") + "");
            indicadorCantidadProductos.setVisibility(View.VISIBLE);
        }

        // Shows the branch name; in catalog mode nombre_punto is "", so the label is empty.
        nombreSucursal.setText("" + nombre_punto);

        //traer categorias
        try {
            // First request of the start-up chain; the getCategorias case in conexion draws the
            // categories and then requests the products.
            Map<String, String> params = new Hashtable<String, String>();
            params.put("rest", "getCategorias");
            params.put("RALTEDEX_EMPRESA_NIT_APP", "14");

            System.out.println("PARAMETROS DE POST ACCION_TRAER_CATEGORIAS_DE_PRODUCTO  ::: " + params);

            conexion("getCategorias", params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The search button's click listener has an empty body.
        buscarProducto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }

        });

        //historial de pedidos del usuario
        pedidosXUsuarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainHistorialPedidosUsuarios.class);
                intent.putExtra("user_key", user);
                startActivity(intent);
            }
        });
        //configuraciones
        setinggs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainSetings.class);
                intent.putExtra("user_key", user);
                startActivity(intent);
            }
        });

        // Opens the cart popup only when the badge is visible. carro parses back_REST, and if
        // products have not loaded yet, new JSONArray("") throws a JSONException that carro
        // catches, so no popup appears.
        carrito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if  (indicadorCantidadProductos.getVisibility() == View.VISIBLE) {
                    carro(back_REST, carritoString);
                }
            }

        });


        // The three payment radio buttons are kept exclusive by hand: each one unchecks the other
        // two and records its label in tipoPago, which stays "" if none is tapped.
        efectivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nequi.setChecked(false);
                daviplata.setChecked(false);
                tipoPago = "Efectivo";
            }

        });

        nequi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                efectivo.setChecked(false);
                daviplata.setChecked(false);
                tipoPago = "Nequi";
            }

        });

        daviplata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                efectivo.setChecked(false);
                nequi.setChecked(false);
                tipoPago = "Daviplata";
            }

        });

        // Choosing a typed address shows the address field and hides the hint label; choosing the
        // current location reverses this. The order still sends whatever text the field holds.
        addDireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                direccionDestino.setVisibility(View.VISIBLE);
                miUbicacion.setChecked(false);
                textadddireccion.setVisibility(View.GONE);
            }

        });


        miUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                direccionDestino.setVisibility(View.GONE);
                textadddireccion.setVisibility(View.VISIBLE);
                addDireccion.setChecked(false);

            }

        });


        //contador de pedidos x usuario
        timer_Pedidos = new CountDownTimer(Long.MAX_VALUE, 30000) {
            // Runs every 30000 ms on a timer whose length is Long.MAX_VALUE, so onFinish is never
            // reached in practice. Each tick posts getCountPedidosUsuario with the user id, push
            // token and user coordinates, and the getCountPedidosUsuario case in conexion updates
            // notPedidosUsuarios.
            public void onTick(long millisUntilFinished) {

                System.out.println("timer: ------------------------ : ACCION_GET_CONVERSACION_CHAT");
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("rest", "getCountPedidosUsuario");
                    params.put("RALTEDEX_EMPRESA_NIT_APP", "14");
                    // Calls user.getUsuario() on every tick, so the "user_key" extra must have
                    // been supplied.
                    params.put("idUsuario", user.getUsuario());
                    params.put("push_token", configApp.getString("push_token", ""));
                    params.put("coordenadas", getlatitudeUsuario + "," + getlongitudeUsuario);
                    params.put("operiativeVersionApp", "0.1.2");

                    System.out.println("ESTOS SON LOS PARAMETROS DE POST ACCION_GET_CONTADOR_PEDIDOS_X_USUARIOS " + params + " -- ");
                    conexion("getCountPedidosUsuario", params);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Set only after a tick has run, so if the activity pauses before the first tick,
                // onResume does not restart the poll.
                IsStarTimer = 1;
            }
            public void onFinish() {
            }
        };
        // Starts polling as soon as onCreate finishes wiring the screen.
        timer_Pedidos.start();

    }

    /**
     * Cancels the poller so no count requests are sent while the activity is in the background.
     */
    protected void onPause() {
        super.onPause();
        if (timer_Pedidos != null) {
            timer_Pedidos.cancel();
        }
    }

    /**
     * start() restarts the countdown from its full length, and ticks then resume at the 30-second
     * interval.
     */
    protected void onResume() {
        super.onResume();
        if(IsStarTimer == 1) {
            timer_Pedidos.start();
        }
    }

    /**
     * Cancels the timer so its callbacks stop once the activity is gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (timer_Pedidos != null) {
            timer_Pedidos.cancel();
        }
    }

    /**
     * Rebuilds the category strip from a JSON array of objects with nombrecategoria,
     * descripcioncategoria and idcategoria. Tapping a row re-filters the cached products by that
     * category id and moves the underline to the tapped row. A JSONException stops the loop,
     * leaving any rows added so far.
     */
    public void inflar_categorias(String data) {
        try {

            // One-element array so the anonymous click listeners can reassign the currently
            // underlined view that all rows share.
            final LinearLayout[] ultimoSubrayado = {null};


            final JSONArray respuestaJSONS = new JSONArray(data);

            // Clears the previous rows without asking for a layout pass; each addView that follows
            // requests one.
            categoriasInflater.removeAllViewsInLayout();



            for (int i = 0; i < respuestaJSONS.length(); i++) {
                View view = mInflater.inflate(R.layout.item_categorias, categoriasInflater, false);
                LinearLayout contenedorTrabajoActivo = view.findViewById(R.id.contenedorTrabajoActivo);

                final LinearLayout activeUnderline = view.findViewById(R.id.activeUnderline);
                TextView nombreCategoria = view.findViewById(R.id.nombreCategoria);
                TextView descrpcionCategoria = view.findViewById(R.id.descrpcionCategoria);

                    nombreCategoria.setText("" + respuestaJSONS.getJSONObject(i).getString("nombrecategoria"));
                    descrpcionCategoria.setText("" + respuestaJSONS.getJSONObject(i).getString("descripcioncategoria"));



                // Captures the loop index for the listener; every listener reads its own category
                // from the same parsed array.
                final int posicion = i;


                    contenedorTrabajoActivo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Filters on the cached back_REST. If no product response has
                                // arrived yet, parsing "" throws inside inflar_Productos before
                                // its list is cleared, so the visible list stays unchanged.
                                inflar_Productos(back_REST, "" + respuestaJSONS.getJSONObject(posicion).getString("idcategoria"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // By the time any row can be tapped, the first row has set
                            // ultimoSubrayado[0], so this reference is not null.
                            ultimoSubrayado[0].setVisibility(View.GONE); // Ocultamos el anterior


                            activeUnderline.setVisibility(View.VISIBLE);


                            ultimoSubrayado[0] = activeUnderline;
                        }
                    });


                    // Only the first row gets its underline shown at build time, as the starting
                    // selection; with three categories, only the first is underlined.
                    if (ultimoSubrayado[0] == null) {
                        ultimoSubrayado[0] = activeUnderline;
                        ultimoSubrayado[0].setVisibility(View.VISIBLE);
                    }

                categoriasInflater.addView(view);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Caches the full product array in back_REST and lists only the products whose "categoria"
     * equals the given id. Each row shows its price and list-price data and gets plus, minus,
     * quantity-entry, price-change and save-to-list handlers that update the shared cart state.
     * Its quantity is restored by counting matching entries in carritoString.
     */
    public void inflar_Productos(String data, String categoria) {
        try {

            final JSONArray respuestaJSONS = new JSONArray(data);

            // Stored before filtering, so later category taps and carro see every product, not
            // just this category.
            back_REST = data;
            clientesInflater.removeAllViewsInLayout();



            for (int i = 0; i < respuestaJSONS.length(); i++) {

                // Plain string comparison, so "1" matches only a categoria of "1", not "01".
                if ( respuestaJSONS.getJSONObject(i).getString("categoria").equals(categoria)){

                    View view = mInflater.inflate(R.layout.item_productos_expandido, clientesInflater, false);
                    LinearLayout contenedorTrabajoActivo = view.findViewById(R.id.contenedorTrabajoActivo);
                    ImageView imagenProducto = view.findViewById(R.id.imagenProducto);
                    TextView nombreTrabajo = view.findViewById(R.id.nombreTrabajo);
                    LinearLayout valorListasDePreciosLayout = view.findViewById(R.id.valorListasDePreciosLayout);
                    TextView valorListasDePrecios = view.findViewById(R.id.valorListaPrecios);
                    TextView pesoListasDePreciosXProducto = view.findViewById(R.id.pesoListaPrecios);

                    TextView fechatrabajo = view.findViewById(R.id.fechatrabajo);
                    TextView valorBase = view.findViewById(R.id.inftextvalorbase);

                    TextView costotrabajo = view.findViewById(R.id.costotrabajo);

                    TextView celular = view.findViewById(R.id.celular);
                    TextView color = view.findViewById(R.id.color);
                    TextView masproducto = view.findViewById(R.id.masproducto);
                    TextView menosproducto = view.findViewById(R.id.menosproducto);

                    ImageView cambioValor = view.findViewById(R.id.cambioValor);
                    TextView valorBaseActual = view.findViewById(R.id.valorBase);

                    LinearLayout cajaInfoPrecio = view.findViewById(R.id.cajaInfoPrecio);
                    LinearLayout cajaAddCarr = view.findViewById(R.id.cajaAddCarr);
                    LinearLayout cambioValorInfo = view.findViewById(R.id.cambioValorInfo);
                    LinearLayout cajaCambioValor = view.findViewById(R.id.cajaCambioValor);
                    EditText cantidadproducto = view.findViewById(R.id.cantidadproducto);
                    EditText valorAlistasDePrecios = view.findViewById(R.id.valorAlistasDePrecios);
                    EditText pesoAlistasDePrecios = view.findViewById(R.id.pesoproducto);
                    TextView guardarEnListas = view.findViewById(R.id.guardarEnListas);
                    TextView textoresenacalificado = view.findViewById(R.id.textoresenacalificado);



                    // The product name is underlined through the paint flags, so the flag survives
                    // later text changes.
                    nombreTrabajo.setText("" + respuestaJSONS.getJSONObject(i).getString("nombreProducto"));
                    nombreTrabajo.setPaintFlags(nombreTrabajo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    // Base price with a dollar sign; the list-price branch below decides whether
                    // it is struck through.
                    fechatrabajo.setText("$" + respuestaJSONS.getJSONObject(i).getString("valorbase"));
                    costotrabajo.setText("" + respuestaJSONS.getJSONObject(i).getString("diametro") );
                    celular.setText("" + respuestaJSONS.getJSONObject(i).getString("peso") );
                    textoresenacalificado.setText("" + respuestaJSONS.getJSONObject(i).getString("descripcion"));


                    // A stored weight that reads "null" or "0" counts as no list weight, so a
                    // fixed "0 lb / kg" label is shown instead.
                    if (respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios").equals("null") || respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios").equals("0") ) {
                        pesoListasDePreciosXProducto.setText("0 lb / kg" );
                    }else {
                        pesoListasDePreciosXProducto.setText("" + respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios") );
                    }



                    //valor de la lista de precios
                    if (respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("null") || respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("0") ) {
                        // No list price ("null" or "0"): the base price keeps normal styling at
                        // 17dp and the list-price box is hidden.
                        valorBase.setPaintFlags(valorBase.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                        fechatrabajo.setPaintFlags(fechatrabajo.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));

                        // Convertir dp a px
                        final float scale = this.getResources().getDisplayMetrics().density;
                        // Converts dp to pixels rounding to nearest, e.g. density 1.5 gives 17 ×
                        // 1.5 + 0.5 = 26 px, and density 2 gives 34.5 truncated to 34 px.
                        int pixels = (int) (17 * scale + 0.5f);
                        valorBase.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
                        fechatrabajo.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);


                        valorListasDePreciosLayout.setVisibility(View.GONE);

                    }else {


                        // A list price exists, so the base price is struck through and shrunk to
                        // 11dp (22 px at density 2) while the list price is shown in its own box.
                        valorBase.setPaintFlags(valorBase.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        fechatrabajo.setPaintFlags(fechatrabajo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


                        final float scale = this.getResources().getDisplayMetrics().density;
                        int pixels = (int) (11 * scale + 0.5f);
                        valorBase.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
                        fechatrabajo.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);

                        // Shows the list price with a dollar sign next to the struck-through base
                        // price.
                        valorListasDePrecios.setText("$" + respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios"));
                        valorListasDePreciosLayout.setVisibility(View.VISIBLE);


                    }


                    // Glide loads the image asynchronously by appending the product's
                    // imagenProducto file name to a fixed image path.
                    Glide.with(getApplicationContext()).load("https://catalogo.example/WMS/admin/img/productos/" + respuestaJSONS.getJSONObject(i).getString("imagenProducto")).into(imagenProducto);


                    // Rounded header-coloured background shared by this row's plus, minus,
                    // change-price and save buttons.
                    GradientDrawable shape2Boton = new GradientDrawable();
                    shape2Boton.setShape(GradientDrawable.RECTANGLE);
                    shape2Boton.setCornerRadius( 25 );
                    shape2Boton.setColor( APP_COLOR_HEADER);
                    // Tints the cart icon by multiplying with the header colour and adding 1; it
                    // is reapplied for each row with the same result.
                    ColorFilter colorFilter = new LightingColorFilter(APP_COLOR_HEADER, 1);
                    ic_buyCarrito.setColorFilter(colorFilter);

                    // Catalog mode hides the add-to-cart box and the change-price button, so the
                    // cart handlers below, though wired, cannot be reached from this row.
                    if (verCatalogo.equals("1")){
                        cajaAddCarr.setVisibility(View.GONE);
                        cambioValor.setVisibility(View.GONE);

                    }

                    // Plus button: raises this row's quantity and the cart total by one and
                    // appends one cart entry.
                    masproducto.setBackground(shape2Boton);

                    // Index in the full array rather than in the filtered list, so it matches the
                    // indice part written into carritoString.
                    final int indice =  i;
                    masproducto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Integer.parseInt throws NumberFormatException if the quantity field
                            // is empty or not a number.
                            Integer cantidad =  Integer.parseInt(cantidadproducto.getText() + "") + 1;
                            cantidadproducto.setText(cantidad+ "");
                            indicadorCantidadProductos.setVisibility(View.VISIBLE);
                            cantidadTotalCarrito = cantidadTotalCarrito + 1;
                            indicadorCantidadProductos.setText(cantidadTotalCarrito + "");
                            // The count is saved on each tap, so a restart restores the badge even
                            // if the activity is killed.
                            GlobalAppCarrito.edit().putString("GlobalAppIndicadorCantidadProductos", cantidadTotalCarrito + "").apply();

                            try {
                                // Appends one "idproducto-indice:" entry per unit and saves the
                                // whole string right away.
                                carritoString = carritoString + respuestaJSONS.getJSONObject(indice).getString("idproducto") + "-" + indice +":";
                                GlobalAppCarrito.edit().putString("GlobalAppCarrito", carritoString).apply();

                                id_producto.add(respuestaJSONS.getJSONObject(indice).getString("idproducto")) ;
                                imagen_producto.add(respuestaJSONS.getJSONObject(indice).getString("imagenProducto")) ;
                                nombre_producto.add(respuestaJSONS.getJSONObject(indice).getString("nombreProducto")) ;
                                descripcion_producto.add(respuestaJSONS.getJSONObject(indice).getString("descripcion")) ;



                                // Records the list price when present, otherwise the base price,
                                // in step with the other four lists.
                                if (!respuestaJSONS.getJSONObject(indice).getString("valorProductoListasDePrecios").equals("null") && !respuestaJSONS.getJSONObject(indice).getString("valorProductoListasDePrecios").equals("0") ) {
                                    valor_producto.add(respuestaJSONS.getJSONObject(indice).getString("valorProductoListasDePrecios"));

                                }else {
                                    valor_producto.add(respuestaJSONS.getJSONObject(indice).getString("valorbase"));

                                }





                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });


                    // On Done or Enter, the typed amount is added to the cart as that many
                    // separate units.
                    cantidadproducto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) {
                                cantidadproducto.setText(cantidadproducto.getText() + "");

                                indicadorCantidadProductos.setVisibility(View.VISIBLE);
                                // Adds the typed amount on top of the current total; for example,
                                // a badge of 2 and a typed 3 give 5, and three entries are
                                // appended.
                                cantidadTotalCarrito = cantidadTotalCarrito +  Integer.parseInt(cantidadproducto.getText() + "") ;
                                indicadorCantidadProductos.setText(cantidadTotalCarrito + "");
                                GlobalAppCarrito.edit().putString("GlobalAppIndicadorCantidadProductos", cantidadTotalCarrito + "").apply();


                                // One entry and one element in each list per unit, matching what
                                // repeated plus taps would produce.
                                for (int k = 0; k < Integer.parseInt(cantidadproducto.getText() + ""); k++) {

                                    try {
                                        carritoString = carritoString + respuestaJSONS.getJSONObject(indice).getString("idproducto") + "-" + indice +":";
                                        GlobalAppCarrito.edit().putString("GlobalAppCarrito", carritoString).apply();

                                        id_producto.add(respuestaJSONS.getJSONObject(indice).getString("idproducto")) ;
                                        imagen_producto.add(respuestaJSONS.getJSONObject(indice).getString("imagenProducto")) ;
                                        nombre_producto.add(respuestaJSONS.getJSONObject(indice).getString("nombreProducto")) ;
                                        descripcion_producto.add(respuestaJSONS.getJSONObject(indice).getString("descripcion")) ;

                                        if (!respuestaJSONS.getJSONObject(indice).getString("valorProductoListasDePrecios").equals("null") && !respuestaJSONS.getJSONObject(indice).getString("valorProductoListasDePrecios").equals("0") ) {
                                            valor_producto.add(respuestaJSONS.getJSONObject(indice).getString("valorProductoListasDePrecios"));

                                        }else {
                                            valor_producto.add(respuestaJSONS.getJSONObject(indice).getString("valorbase"));

                                        }



                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Hides the soft keyboard from whichever view has focus; with no
                                // focused view, nothing is hidden.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                View view = getCurrentFocus();
                                if (view != null) {
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // Ocultar el teclado
                                }
                                Toast.makeText(getApplicationContext(), "Se agregaron los productos al carrito de compras. ", Toast.LENGTH_LONG).show();

                                // Returning true consumes the action so the editor does not run
                                // its default Done handling as well.
                                return true;
                            }
                            return false;
                        }
                    });


                    menosproducto.setBackground(shape2Boton);


                    // Minus button: lowers the row quantity and, if it was above zero, removes one
                    // cart entry and one unit from the total.
                    menosproducto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Integer cantidad =  Integer.parseInt(cantidadproducto.getText() + "") - 1;
                            // At quantity 0, a tap leaves carritoString and the total unchanged
                            // and only rewrites the field as 0.
                            if (cantidad < 0){
                                cantidad = 0;
                            } else{
                                try {
                                    // replaceFirst treats the entry as a regular expression and
                                    // removes only its earliest occurrence; for example
                                    // "7-2:9-0:7-2:" becomes "9-0:7-2:".
                                    carritoString = carritoString.replaceFirst(respuestaJSONS.getJSONObject(indice).getString("idproducto") + "-" + indice +":","");
                                    GlobalAppCarrito.edit().putString("GlobalAppCarrito", carritoString).apply();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                cantidadTotalCarrito = cantidadTotalCarrito - 1;
                            }
                            cantidadproducto.setText(cantidad + "");
                            // When the total reaches zero, the badge is hidden and the total is
                            // clamped to 0, so back and home stop asking for confirmation.
                            if ( cantidadTotalCarrito <= 0){

                                indicadorCantidadProductos.setVisibility(View.GONE);
                                cantidadTotalCarrito = 0;

                            }
                            indicadorCantidadProductos.setText(cantidadTotalCarrito+ "");
                            GlobalAppCarrito.edit().putString("GlobalAppIndicadorCantidadProductos", cantidadTotalCarrito + "").apply();


                        }
                    });


           // Fills the weight edit box with the stored list weight, or leaves it empty when the
           // weight reads "null" or "0".
           if (! respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios").equals("null") && ! respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios").equals("0") ) {
               pesoAlistasDePrecios.setText(""+ respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios"));
             }else {

               pesoAlistasDePrecios.setText("");

              }



                    // With a list price, both the label and the edit box show it; without one, the
                    // label shows the base price and the edit box keeps its layout text.
                    if (! respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("null") && ! respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("0") ) {
                        valorBaseActual.setText("Valor Base Actual: $"+ respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios"));
                        valorAlistasDePrecios.setText("" + respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios"));

                    }else {

                        valorBaseActual.setText("Valor Base Actual: $"+respuestaJSONS.getJSONObject(i).getString("valorbase"));




                    }



                    cambioValor.setBackground(shape2Boton);
                    // Toggles the row between the price-edit panels and the normal price and
                    // add-to-cart panels; only when both edit panels are visible does it switch
                    // back.
                    cambioValor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (cambioValorInfo.getVisibility() == View.VISIBLE && cajaCambioValor.getVisibility() == View.VISIBLE) {

                                cambioValorInfo.setVisibility(View.GONE);
                                cajaCambioValor.setVisibility(View.GONE);
                                cajaInfoPrecio.setVisibility(View.VISIBLE);
                                cajaAddCarr.setVisibility(View.VISIBLE);

                            } else {

                                cambioValorInfo.setVisibility(View.VISIBLE);
                                cajaCambioValor.setVisibility(View.VISIBLE);
                                cajaInfoPrecio.setVisibility(View.GONE);
                                cajaAddCarr.setVisibility(View.GONE);
                            }


                        }
                    });

                    guardarEnListas.setBackground(shape2Boton);
                    // Asks for confirmation, then sends the edited value and weight for this
                    // product to the branch's price list.
                    guardarEnListas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Cambiar valor?").setMessage("Cambiar valor y actualizar productos?.");
                            builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        //actualizar el valor d ela lista
                                        Map<String, String> params = new HashMap<>();
                                        params.put("rest", "addProductosAListaDePrecios");
                                        params.put("RALTEDEX_EMPRESA_NIT_APP", "14");
                                        // The branch id is sent as idusuario and the table name is
                                        // fixed, so the change applies to this branch's list.
                                        params.put("idusuario", getidSucursal);
                                        params.put("tablaUsuario", "publicidad");
                                        params.put("idProducto", "" + respuestaJSONS.getJSONObject(indice).getString("idproducto"));
                                        params.put("valorProducto", ""+valorAlistasDePrecios.getText());
                                        params.put("pesoProducto",  ""+pesoAlistasDePrecios.getText());

                                        System.out.println("ESTOS SON LOS PARAMETROS DE POST ACCION_ADD_PRODUCTO_A_LISTASDEPRECIOS " + params + " -- ");

                                        // conexion has no case for addProductosAListaDePrecios, so
                                        // the reply is only logged.
                                        conexion("addProductosAListaDePrecios", params);

                                    } catch (UnsupportedEncodingException | JSONException e) {
                                        e.printStackTrace();
                                    }


                                    // Recreates the activity right after queuing the request,
                                    // which reloads categories and products; the cart comes back
                                    // from preferences in the new onCreate.
                                    recreate();
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            });
                            builder.create().show();





                        }
                    });

                    // The detail-panel plus and minus listeners are reassigned for each listed
                    // product, so the last row's assignment stays. They change only the badge and
                    // cantidadTotalCarrito, not carritoString or the preferences.
                    masproductoDetalle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Integer cantidad =  Integer.parseInt(cantidadproductoDestalle.getText() + "") + 1;
                            cantidadproductoDestalle.setText(cantidad+ "");
                            indicadorCantidadProductos.setVisibility(View.VISIBLE);
                            cantidadTotalCarrito = cantidadTotalCarrito + 1;
                            indicadorCantidadProductos.setText(cantidadTotalCarrito+ "");
                        }
                    });

                    menosproductoDetalle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Integer cantidad =  Integer.parseInt(cantidadproductoDestalle.getText() + "") - 1;
                            // When the detail quantity drops to zero, the whole cart total is
                            // reset to 0 and the badge is hidden, not just this product's units.
                            if (cantidad <= 0){
                                indicadorCantidadProductos.setVisibility(View.GONE);
                                cantidad = 0;
                                cantidadTotalCarrito = 0;
                            } else{
                                cantidadTotalCarrito  = cantidadTotalCarrito - 1;
                            }
                            indicadorCantidadProductos.setText(cantidadTotalCarrito+ "");
                            cantidadproductoDestalle.setText(cantidad + "");
                        }
                    });
                    // Restores the row quantity by counting entries whose id part equals this
                    // product's id; for example "7-2:7-2:9-0:" shows 2 on product 7 and 1 on
                    // product 9. split drops the trailing empty piece left by the final colon.
                    if ( carritoString.length() > 0 ){
                        String [] rs = carritoString.split(":");
                        int canCarSecCar = 0;
                        for (int r = 0; r < rs.length; r++) {
                            String [] ir = rs[r].split("-"); //ir[0]=id, ir[1]=indice
                            if ( respuestaJSONS.getJSONObject(i).getString("idproducto").equals(ir[0])){
                                canCarSecCar = canCarSecCar + 1;


                            }


                        }
                        cantidadproducto.setText(canCarSecCar + "");

                    }


                    // Only products of the requested category reach this addView; the others are
                    // skipped with no row.
                    clientesInflater.addView(view);
                }

            }

            // Tapping the detail overlay hides it; the listener is set once per call, after the
            // loop.
            detalleProducto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detalleProducto.setVisibility(View.GONE);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the cart popup from the cached product JSON and the field carritoString (the
     * carritoActual argument is not read). Each cart entry counts as one unit; the first entry of
     * a product adds a row, and later ones update that row. It also fills the quote text, sets the
     * total and wires the order and quote buttons.
     */
    public void carro(String data, String carritoActual) {

        // Splits the cart string into entries; an empty cart yields one empty entry, which matches
        // no product.
        String [] indicesContiene = carritoString.split(":");

        // Cleared on every call, so opening the popup twice does not duplicate the quote text.
        detalleCotizacion = "";

        for (int n = 0; n < indicesContiene.length; n++) {
            System.out.println("CONTENIDO CARRITO::: -- "+indicesContiene[n]);
        }




        try {

            JSONArray respuestaJSONS = new JSONArray(data);

            carroInflater.removeAllViewsInLayout();
            text_Cantiad_Ant = null;
            text_Valor_Ant = null;
            valorproducto = 0;
            String idproducto_antt = "";
            System.out.println("rest back ::: "+    respuestaJSONS);

            // Local running total of unit prices over all matched entries; it is copied into
            // ValorTotalPedido after the loop.
            Integer valorTotalPedido = 0;


            // For each product, scans every cart entry, so the order of rows follows the product
            // array, not the order of taps.
            for (int i = 0; i < respuestaJSONS.length(); i++) {

                valorproducto = 0;
                text_Cantiad_Ant = null;
                text_Valor_Ant = null;
                String partefinal = "";
                idproducto_antt = "";


                for (int m = 0; m < indicesContiene.length; m++) {



                    String [] actual =  indicesContiene[m].split("-");


                    // Matches on the id part only; the index part is ignored here.
                    if (  actual[0].equals(respuestaJSONS.getJSONObject(i).getString("idproducto"))){


                        View view = mInflater.inflate(R.layout.item_productos_carrito, carroInflater, false);
                        LinearLayout contenedorTrabajoActivo = view.findViewById(R.id.contenedorTrabajoActivo);
                        ImageView imagenProducto = view.findViewById(R.id.imagenProducto);
                        TextView nombreTrabajo = view.findViewById(R.id.nombreTrabajo);

                        TextView pesoProductocar = view.findViewById(R.id.pesoProductocar);
                        TextView fechatrabajo = view.findViewById(R.id.fechatrabajo);
                        TextView celular = view.findViewById(R.id.celular);
                        TextView costotrabajo = view.findViewById(R.id.costotrabajo);
                        TextView masproducto = view.findViewById(R.id.masproducto);
                        TextView menosproducto = view.findViewById(R.id.menosproducto);
                        EditText cantidadproducto = view.findViewById(R.id.cantidadproducto);
                        TextView textoresenacalificado = view.findViewById(R.id.textoresenacalificado);


                        // Each matching entry stands for exactly one unit.
                        Integer cantidadTot = 1;

                        // First entry for this product: inflate its row and remember its quantity
                        // and value views for later entries.
                        if (idproducto_antt.equals("")) {

                            idproducto_antt = respuestaJSONS.getJSONObject(i).getString("idproducto");
                            text_Cantiad_Ant =  view.findViewById(R.id.cantidadproducto);
                            text_Valor_Ant =  view.findViewById(R.id.fechatrabajo);


                                nombreTrabajo.setText("" + respuestaJSONS.getJSONObject(i).getString("nombreProducto"));




                            System.out.println(" -- hh --"+ respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios"));

                            // Shows the list weight when set, otherwise the fixed "0 lb / kg"
                            // label.
                            if (! respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios").equals("null") && ! respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios").equals("0") ) {
                                pesoProductocar.setText("" + respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios"));

                            } else {
                                pesoProductocar.setText("" + "0 lb / kg");
                            }



                            nombreprodutodetalleCotizacion = ""+respuestaJSONS.getJSONObject(i).getString("nombreProducto");



                                if (! respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("null") && ! respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("0") ) {
                                    fechatrabajo.setText("" + respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios"));
                                    valorprodutodetalleCotizacion = ""+respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios");

                                } else {
                                    fechatrabajo.setText("" + respuestaJSONS.getJSONObject(i).getString("valorbase"));
                                    valorprodutodetalleCotizacion = ""+respuestaJSONS.getJSONObject(i).getString("valorbase");

                                }



                            costotrabajo.setText("" + respuestaJSONS.getJSONObject(i).getString("estado"));
                            textoresenacalificado.setText("" + respuestaJSONS.getJSONObject(i).getString("descripcion"));



                            descripcionprodutodetalleCotizacion = ""+respuestaJSONS.getJSONObject(i).getString("descripcion");

                            cantidadproducto.setText(cantidadTot + "");
                            cantidadprodutodetalleCotizacion = ""+cantidadTot;

                            if (! respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("null") && ! respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("0") ) {
                                // Integer.parseInt throws NumberFormatException on a non-integer
                                // price, and that exception is not caught by the JSONException
                                // handler.
                                valorproducto = Integer.parseInt(respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios"));
                                valorprodutodetalleCotizacion = ""+respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios");
                            }else {
                                    valorproducto = Integer.parseInt(respuestaJSONS.getJSONObject(i).getString("valorbase"));
                                    valorprodutodetalleCotizacion= ""+respuestaJSONS.getJSONObject(i).getString("valorbase");
                                }









                            Glide.with(getApplicationContext()).load("https://catalogo.example/WMS/admin/img/productos/" + respuestaJSONS.getJSONObject(i).getString("imagenProducto")).into(imagenProducto);
                            // Overwritten for each product added, so the quote links to the image
                            // of the last product in the cart.
                            urlImagenCotizacion = "https://catalogo.example/WMS/admin/img/productos/" + respuestaJSONS.getJSONObject(i).getString("imagenProducto");



                            carroInflater.addView(view);

                        }else {
                            // Repeat entry of the same product: quantity = 1 + shown quantity,
                            // value = unit price × quantity. Starting from one unit at 1000, the
                            // second entry shows 2 and 2000, and the third shows 3 and 3000.
                            if (idproducto_antt.equals(respuestaJSONS.getJSONObject(i).getString("idproducto"))) {

                                Integer cantidad_nueva = cantidadTot + Integer.parseInt(text_Cantiad_Ant.getText().toString());
                                int valor_nuevo = valorproducto * cantidad_nueva;


                                text_Cantiad_Ant.setText("" + cantidad_nueva);
                                cantidadprodutodetalleCotizacion = ""+cantidad_nueva;
                                text_Valor_Ant.setText("" + valor_nuevo);
                                valorprodutodetalleCotizacion = ""+valor_nuevo;

                            }else {


                                idproducto_antt = respuestaJSONS.getJSONObject(i).getString("idproducto");

                                nombreTrabajo.setText("" + respuestaJSONS.getJSONObject(i).getString("nombreProducto"));


                                if (! respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios").equals("null") && ! respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios").equals("0") ) {
                                    pesoProductocar.setText("" + respuestaJSONS.getJSONObject(i).getString("pesoProductoListasDePrecios"));
                                }else {
                                    pesoProductocar.setText("");
                                }

                                nombreprodutodetalleCotizacion = ""+respuestaJSONS.getJSONObject(i).getString("nombreProducto");



                                    if (! respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("null") && ! respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("0") ) {
                                        fechatrabajo.setText("" + respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios"));
                                        valorprodutodetalleCotizacion = ""+respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios");

                                    }else {
                                        fechatrabajo.setText("" + respuestaJSONS.getJSONObject(i).getString("valorbase"));
                                        valorprodutodetalleCotizacion = ""+respuestaJSONS.getJSONObject(i).getString("valorbase");
                                    }



                                costotrabajo.setText("" + respuestaJSONS.getJSONObject(i).getString("estado"));
                                textoresenacalificado.setText("" + respuestaJSONS.getJSONObject(i).getString("descripcion"));
                                descripcionprodutodetalleCotizacion = ""+respuestaJSONS.getJSONObject(i).getString("descripcion");

                                cantidadproducto.setText(cantidadTot + "");
                                cantidadprodutodetalleCotizacion = ""+cantidadTot;

                                if (! respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("null") && ! respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("0") ) {
                                    valorproducto = Integer.parseInt(respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios"));
                                    valorprodutodetalleCotizacion = ""+respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios");
                                }else {
                                    valorproducto = Integer.parseInt(respuestaJSONS.getJSONObject(i).getString("valorbase"));
                                    valorprodutodetalleCotizacion = ""+respuestaJSONS.getJSONObject(i).getString("valorbase");
                                }



                                Glide.with(getApplicationContext()).load("https://catalogo.example/WMS/admin/img/productos/" + respuestaJSONS.getJSONObject(i).getString("imagenProducto")).into(imagenProducto);


                                carroInflater.addView(view);

                            }

                        }



                        // Rebuilt on every matching entry, so after the inner loop it holds the
                        // product's final quantity and value; for example, three units at 1000
                        // give "unidades: 3" and "valor: $3000".
                        partefinal = "\u2705" + ""+nombreprodutodetalleCotizacion+": "+ descripcionprodutodetalleCotizacion +"\n" +
                                " unidades: "+cantidadprodutodetalleCotizacion+"\n" +
                                " valor: $" +valorprodutodetalleCotizacion+"\n\n";


                        // Adds the unit price once per entry, so three units at 1000 add 3000 to
                        // the order total.
                        if(! respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("null") && ! respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios").equals("0") ) {
                            valorTotalPedido = valorTotalPedido + Integer.parseInt(respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios"));
                            totaldetalleCotizacion = " " +valorTotalPedido +  Integer.parseInt(respuestaJSONS.getJSONObject(i).getString("valorProductoListasDePrecios"));



                        }else {
                            valorTotalPedido = valorTotalPedido + Integer.parseInt(respuestaJSONS.getJSONObject(i).getString("valorbase"));
                            totaldetalleCotizacion = " " +valorTotalPedido +  Integer.parseInt(respuestaJSONS.getJSONObject(i).getString("valorbase"));
                        }

                    }

                }

                // Appended once per product; products with no cart entries contribute an empty
                // string.
                detalleCotizacion = detalleCotizacion + partefinal;

            }



            valortotalpedido.setText("$" + valorTotalPedido);



            // Closes the quote with the total, highlighted with asterisks for the messaging app,
            // and a payment note.
            detalleCotizacion = detalleCotizacion + "\ud83c\udfcd \nValor total factura: *$" + valorTotalPedido +"*";
            detalleCotizacion = detalleCotizacion + "\ud83c\udfcd \nTambien puedes pagar tu factura por:" +"\nNequi / Daviplata" + " - 3001112233";

            // Kept in a field so the order click and the next screen use the total computed when
            // the popup was last built.
            ValorTotalPedido = valorTotalPedido;


            carritoPopup.setVisibility(View.VISIBLE);

            GradientDrawable shape2Boton = new GradientDrawable();
            shape2Boton.setShape(GradientDrawable.RECTANGLE);
            shape2Boton.setCornerRadius( 15 );
            shape2Boton.setColor( APP_COLOR_HEADER);
            continueservice.setBackground(shape2Boton);
            // The order button sends the order, hides the popup and opens the route screen. A new
            // listener replaces the old one each time carro runs.
            continueservice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {
                        // Hashtable throws NullPointerException on a null value, so each user
                        // getter and text read here must return non-null; the catch below handles
                        // only UnsupportedEncodingException.
                        Map<String, String> params = new Hashtable<String, String>();
                        params.put("rest", "addPedido");
                        params.put("idCliente", user.getUsuario());
                        params.put("tablaUsuarioCliente", "publicidad");
                        params.put("cliente", user.getPrimerNombre());
                        params.put("correo", user.getCorreo());
                        params.put("documento", user.getIdentificacion());
                        params.put("direccion", direccionDestino.getText() + "");
                        params.put("telefono", user.getTelefono());
                        params.put("cantidadProductos", cantidadTotalCarrito.toString());
                        // The raw cart entry string is sent as both tiporamo and descripcion.
                        params.put("tiporamo", carritoString);

                        params.put("descripcion", carritoString);
                        params.put("ValorTotalPedido", String.valueOf(ValorTotalPedido));
                        params.put("tipoPago", tipoPago);
                        params.put("idSucursal", getidSucursal);
                        params.put("coordenadas", coordenadas);
                        params.put("coordenadasUsuario", getlatitudeUsuario + "," + getlongitudeUsuario);
                        params.put("RALTEDEX_EMPRESA_NIT_APP", "14");
                        params.put("rest", "addPedido");
                        System.out.println("PARAMETROS DE POST TRAER USUARIOS ::: " + params);


                        // Sent through the helper rather than this class's conexion, so none of
                        // the response cases here run for the order.
                        httpConexionHelper.conexion("addPedido", params);


                        carritoPopup.setVisibility(View.GONE);



                        // The next screen gets the branch as route origin, the user as
                        // destination, and the total as text.
                        Intent intent = new Intent(getApplicationContext(), MainSplashProductos.class);
                        intent.putExtra("user_key", user);
                        //latitudePunto - longitudePunto
                        intent.putExtra("origin_mOriginLat", getlatitudePunto );
                        intent.putExtra("origin_mOriginLng", getlongitudePunto );

                        //latitudeUsuario - longitudeUsuario
                        intent.putExtra("destination_mDestinoLat", getlatitudeUsuario );
                        intent.putExtra("destination_mDestinoLng", getlongitudeUsuario);

                        System.out.println("lalatituuuu ::: " + getlatitudePunto + "," + getlongitudePunto + " --- " +  getlatitudeUsuario + "," + getlongitudeUsuario );


                        intent.putExtra("ValorTotalPedido", String.valueOf(ValorTotalPedido));



                        startActivity(intent);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                }
            });

            // The quote button sends the quote text built in carro to the branch phone number
            // through the messaging app's send link.
            btncotizacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Takes the text before the first " - " as the number; a value without that
                    // separator is used whole.
                    String[] partes = telefonoSucursal.split(" - ");






                        // Obtener la URI del archivo
                        Uri mediaUri = Uri.parse(urlImagenCotizacion);
                    System.out.println("imgennnn ::: "+urlImagenCotizacion);

                    // Quote text with the branch name as client, the user's first name as adviser,
                    // and the product lines from detalleCotizacion.
                    String mensaje =
                            "🏭 *Empaques Ejemplo SAS* \n\n" +
                            "🧾 *Cotización* 🧾 \n\n" +
                           "Cliente:\n[" + nombre_punto +"]\n" +
                           "_________________________\n" +
                           "Asesor Comercial:\n[" + user.getPrimerNombre() + "]\n\n" +
                           "*Descripción:*\n" + detalleCotizacion +
                            "\n\n⚠ *Gracias por su interés.*" +
                            "\n Quedamos atentos a cualquier consulta adicional.";




                    // Uri.encode percent-encodes the message for the query string. startActivity
                    // throws ActivityNotFoundException if no app handles the whatsapp scheme.
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse("whatsapp://send?phone=+57" + partes[0] + "&text=" + Uri.encode(mensaje)));
                        intent1.putExtra(Intent.EXTRA_STREAM, mediaUri); // Adjuntar el archivo
                        startActivity(intent1);
                    }

            });









        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * Posts params as a form to the fixed REST endpoint through the shared Volley queue and
     * returns null at once. The reply arrives later on the main thread, where the switch on accion
     * updates the screen. Unlisted actions are only logged, and errors show a toast.
     */
    public String conexion(String accion, Map<String, String> params) throws UnsupportedEncodingException {
        RequestQueue queue = HTTPConexionHelper.colaDePeticiones(this);
        System.out.println("push --------- : " + "https://catalogo.example/WMS/rest/app.rest.php");
        StringRequest request = new StringRequest(Request.Method.POST, "https://catalogo.example/WMS/rest/app.rest.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("respuestaVolley: DATA SERVICE ::: " + response);

                switch (accion){
                    case "getCategorias":
                        try {
                            // An empty category array skips drawing the strip, but the product
                            // request is still sent.
                            if (new JSONArray(response).length() > 0) {
                                System.out.println("CATEGORIAS DE PRODUCTO ::: " + response);
                                inflar_categorias(response);
                            }
                            try {
                                Map<String, String> params = new Hashtable<String, String>();
                                params.put("rest", "getProductosConListaDePrecios");
                                params.put("RALTEDEX_EMPRESA_NIT_APP", "14");
                                // Uses the branch id as idusuario, so products come with this
                                // branch's list prices; in catalog mode the id is "".
                                params.put("idusuario", getidSucursal);
                                params.put("tablaUsuario", "publicidad");

                                System.out.println("PARAMETROS DE POST ACCION_TRAER_PRODUCTOS_CON_LISTA_DE_PRECIOS  ::: " + params);

                                // Chains the second request from inside the first response, so
                                // products are always requested after categories have returned.
                                conexion("getProductosConListaDePrecios", params);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "getCountPedidosUsuario":
                        try {
                            JSONObject rsd = new JSONObject(response);
                            // Shows the badge only for a positive count. parseInt throws
                            // NumberFormatException on non-numeric text, and that exception is not
                            // caught by the JSONException handler.
                            if (Integer.parseInt(rsd.getString("cantidadPedidos")) > 0) {
                                notPedidosUsuarios.setText(rsd.getString("cantidadPedidos"));
                                notPedidosUsuarios.setVisibility(View.VISIBLE);
                            }else {
                                notPedidosUsuarios.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "getProductosConListaDePrecios":
                        System.out.println("PRODUCTOS: -- " + response);
                        // Starts the product list on category "1", the same id the first category
                        // tap would pass only if that category's idcategoria is "1".
                        inflar_Productos(response, "1");
                        break;

                }




            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("ESTE ES EL ERROR :::  " + error);
                // Logs the server's error body, decoded as UTF-8, when the response carries one.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        System.out.println("ESTE ES EL ERROR 2 ::: " + body);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
                // Every failed action, including polls, shows the same short toast, so a poll
                // failing every 30 seconds shows a toast each time.
                Toast.makeText(getApplicationContext(), "No se pudo realizar la solicitud", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Adds a form content type and a JSON Accept header to every request made here.
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Accept", "application/json");

                return params;
            }

            // Returns the caller's map, which Volley encodes as the form body; changes made to the
            // map before the request is sent are included.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Queues the request; Volley runs it off the main thread and calls the listeners back on
        // it.
        queue.add(request);
        return null;
    }


}
