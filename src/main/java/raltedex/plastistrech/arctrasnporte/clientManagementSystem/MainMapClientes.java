/*
 * Shows the clients returned by the server as map markers, lets the user search them by name, open
 * a detail panel for one and go on to its products, and register a new client at the device's last
 * known location. onCreate binds the views, fills the time spinners, wires every listener and
 * starts a timer that polls the pending-order count every ten seconds. When the map arrives,
 * onMapReady enables location and calls addMarkers. The client list comes back through conexion,
 * which routes each response by its action name, and then goes into inflar_Clientes. The callbacks
 * share the raw client list in respuestaSucursales, the search text in filtered and the location
 * in coordenadasDeUsuario; search needs the first and registration needs the last.
 */
package raltedex.plastistrech.arctrasnporte.clientManagementSystem;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import raltedex.plastistrech.Utilidades.HTTPConexionHelper;
import raltedex.plastistrech.Utilidades.UserDTO;
import raltedex.plastistrech.Utilidades.loadphoto;
import raltedex.plastistrech.arctrasnporte.InfoWindowClass;
import raltedex.plastistrech.arctrasnporte.MainHistorialPedidosUsuarios;
import raltedex.plastistrech.arctrasnporte.MainProductos;
import raltedex.plastistrech.arctrasnporte.MainSetings;
import raltedex.plastistrech.arctrasnporte.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate hands the map to onMapReady.
 */
public class MainMapClientes extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Assigned in onMapReady and null before it. The search watcher, the addClientes response and
     * the marker callbacks all dereference it, so they rely on the map being ready first.
     */
    private GoogleMap mMap;
    GoogleMap mGoogleMap;
    /**
     * One request code used for both the storage and the location permission requests made here.
     */
    private final int requestCodePermission = 1;
    LinearLayout
            setinggs = null,
            produtos_ = null,
            pedidosXUsuarios = null;
    /**
     * Read from the user_key intent extra in onCreate and passed under the same key to every
     * screen started from here.
     */
    public UserDTO user = null;
    /**
     * Detail panel of the selected client. The info window adapter fills and shows it; Back, a tap
     * on the search field and typing hide it.
     */
    RelativeLayout detallePunto = null;
    TextView irapunto = null,
            horarioPunto = null,
            nombrePunto = null,
            nombrecontacto = null,
            notPedidosUsuarios = null,
                    nombredescripcionPunto = null,
                    direccionPunto = null,
                    telefonosdecontacto = null;
    ImageView img_detalle_prunto = null, img_baner_prunto = null;
    /**
     * Built by camaraListener() in onCreate and attached to the map in onMapReady.
     */
    private GoogleMap.OnCameraIdleListener mCamaraListener;
    /**
     * Address line plus locality found for the camera target the last time the camera stopped; it
     * is unchanged when geocoding fails.
     */
    private String mDestino;
    private LatLng mDestinoLatLng;
    SharedPreferences configApp = null;
    /**
     * Last known device location. It is null until the fused provider returns a fix, and it is
     * read by registration, the order poll and the go-to-point button.
     */
    LatLng coordenadasDeUsuario = null;
    /**
     * Raw JSON of the last getSucursales response. It stays null until the first response arrives,
     * and while it is null the search does nothing.
     */
    private String respuestaSucursales;
    CountDownTimer timer_Pedidos = null;
    /**
     * Set to 1 by the first tick. onResume restarts the timer only after that, so the resume right
     * after onCreate does not start it a second time.
     */
    Integer IsStarTimer = 0;
    RelativeLayout addCliente = null,busquedaClientes = null;
    LinearLayout addClientebtn = null;
    TextView registrarCliente = null,nombreusuario = null;
    EditText nombreCliente = null,descricion=null,nombreContacto=null,tel1=null,tel2=null,direccion=null,correoclient=null;
    Spinner apertura = null,jornadaApertura = null,jornadaCierre = null, cierre = null;
    /**
     * Filled by the spinner listeners. If no selection has been reported, both parts are empty and
     * the value sent for opening or closing is a single space.
     */
    String
        textJornadaCierre = "",
        textJornadaApertura = "",
        textHoraApertura = "",
        textHoraCierre = "";
    LinearLayout layout_inflate_clientes = null;
    LayoutInflater mInflater;
    Context context;
    EditText searchCliente = null;
    /**
     * Current search text. inflar_Clientes lists only clients whose name contains it, ignoring
     * case, and lists none while it is empty.
     */
    String filtered = "";

    LinearLayout linearSupportMSG = null;
    LinearLayout linearFotoCliente = null;
    ImageView fotocliente = null;
    loadphoto utilidades;
    /**
     * Scaled photo of the client being registered. onActivityResult sets it and registration sends
     * it as url_baner.
     */
    Bitmap bitmap = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_map_clientes);
        // user is dereferenced unconditionally below and in every request, so this extra must be
        // present.
        user =  getIntent().getParcelableExtra("user_key");
        // Helper that opens the photo choice dialog, scales the result and encodes it for upload.
        utilidades = new loadphoto(MainMapClientes.this);
        notPedidosUsuarios = findViewById(R.id.notPedidosUsuarios);
        produtos_ = findViewById(R.id.produtos_);

        pedidosXUsuarios = findViewById(R.id.pedidosXUsuarios);

        setinggs = findViewById(R.id.setinggs);

        detallePunto = findViewById(R.id.detallePunto);
        irapunto = findViewById(R.id.irapunto);
        horarioPunto = findViewById(R.id.textView15);
        nombrePunto =findViewById(R.id.nombrePunto);
        nombrecontacto = findViewById(R.id.nombrecontacto);

        nombredescripcionPunto = findViewById(R.id.nombredescripcionPunto);
        direccionPunto =findViewById(R.id.direccionPunto);
        telefonosdecontacto=findViewById(R.id.telefonosdecontacto);
        img_detalle_prunto = findViewById(R.id.img_detalle_prunto);
        img_baner_prunto = findViewById(R.id.img_baner_prunto);
        addClientebtn = findViewById(R.id.addClientebtn);
        addCliente = findViewById(R.id.addCliente);
        busquedaClientes = findViewById(R.id.busquedaClientes);
        registrarCliente = findViewById(R.id.registrarCliente);
        apertura = findViewById(R.id.apertura);
        jornadaApertura = findViewById(R.id.jornadaApertura);
        jornadaCierre = findViewById(R.id.jornadaCierre);
        cierre = findViewById(R.id.cierre);
        nombreusuario = findViewById(R.id.nombreusuario);
        searchCliente = findViewById(R.id.searchCliente);
        linearSupportMSG = findViewById(R.id.linearSupportMSG);
        linearFotoCliente = findViewById(R.id.linearFotoCliente);
        fotocliente = findViewById(R.id.fotocliente);

        nombreCliente=findViewById(R.id.nombreCliente);
                descricion = findViewById(R.id.descricion);
                nombreContacto = findViewById(R.id.nombreContacto);
               tel1 = findViewById(R.id.tel1);
                tel2=findViewById(R.id.tel2);
                        direccion=findViewById(R.id.direccion);
                correoclient=findViewById(R.id.correoclient);
        //LinearLayout que contendra la lista de clientes
        layout_inflate_clientes=findViewById(R.id.layout_inflate_clientes);

        //Initialize the layout inflater
        mInflater = LayoutInflater.from(getApplicationContext());

        //teclado siempre visible y el layout se ajusta a su tamaño
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);



        //HEADER :)
        configApp = getSharedPreferences("configApp",Context.MODE_PRIVATE);
        // One colour from the configApp preferences themes the header, footer, search bar, title
        // text and go-to-point button. The stored value must be a string that Color.parseColor
        // accepts, such as #RRGGBB.
        int color_header = Color.parseColor(configApp.getString("header-control-color",""));
        LinearLayout header = findViewById(R.id.headerLayout);
        header.setBackgroundColor(color_header);
        LinearLayout footerMenu = findViewById(R.id.footerMenu);
        footerMenu.setBackgroundColor(color_header);

        LinearLayout linerarBuscarClientes = findViewById(R.id.linerarBuscarClientes);
        linerarBuscarClientes.setBackgroundColor(color_header);

        TextView nombreTienda = findViewById(R.id.tituloPuntos);
        nombreTienda.setTextColor(color_header);

        // Rounded rectangle with a 15 px corner radius, filled with the header colour, used as the
        // go-to-point button background.
        GradientDrawable fondoIrAPunto = new GradientDrawable();
        fondoIrAPunto.setShape(GradientDrawable.RECTANGLE);
        fondoIrAPunto.setCornerRadius(15);
        fondoIrAPunto.setColor(color_header);
        irapunto.setBackground(fondoIrAPunto);

        // A first name of two or more characters is shown as is. Otherwise the phone number with
        // +57 is shown, so a first name "A" shows "+57 " followed by the phone.
        if(user.getPrimerNombre().length() > 1){
            nombreusuario.setText(user.getPrimerNombre());
        }else {
            nombreusuario.setText("+57 "+user.getTelefono());
        }



        // The map is delivered asynchronously to onMapReady, and all marker drawing waits for it.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapMenu);

        mapFragment.getMapAsync(this);
        // Prepares the camera-idle listener that onMapReady attaches.
        camaraListener();
        List<String> elementos = new ArrayList<>();
        List<String> elementosCierre = new ArrayList<>();
        // Builds twelve hour labels for both spinners. c runs from 1 to 12, and i >= 9 means c >=
        // 10, so 1 to 9 get a leading zero: 01:00, 02:00 … 09:00, 10:00, 11:00, 12:00.
        int c = 1;
        for(int i = 0 ; i < 12 ; i++){
            if(i >= 9){
                elementos.add(c +":00");
                elementosCierre.add(c +":00");
            }else{
                elementos.add("0"+c +":00");
                elementosCierre.add("0"+c +":00");
            }
            c++;
        }

        // Opens a chat app URI carrying a fixed phone number with the +57 prefix and a preset
        // message. startActivity throws ActivityNotFoundException if no installed app handles the
        // scheme.
        linearSupportMSG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contacto = "3000000000";
                String mensaje = "\uD83C\uDFED *Empresa Demo SAS*\n *Asunto*: ⚠ Reporte de Falla Técnica\n Equipo de Soporte: [\uD83D\uDCE6 Tiket/Nº01]\n";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("whatsapp://send?phone=+57"+contacto + "&text=" + mensaje));
                startActivity(intent);
            }
        });

        // Opening-hour spinner. The selected label goes into textHoraApertura and is later joined
        // with the AM/PM choice, so 08:00 with AM is sent as "08:00 AM".
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, elementos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        apertura.setAdapter(adapter);
        apertura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                textHoraApertura = elementos.get(i);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Closing-hour spinner. It uses its own copy of the twelve labels, and the selection is
        // kept in textHoraCierre.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, elementosCierre);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cierre.setAdapter(adapter2);
        cierre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                textHoraCierre = elementosCierre.get(i);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // AM/PM choices for the opening time; the selection is kept in textJornadaApertura.
        List<String> elementosjornadaApertura = new ArrayList<>();
        elementosjornadaApertura.add("AM");
        elementosjornadaApertura.add("PM");

        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, elementosjornadaApertura);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jornadaApertura.setAdapter(adapter3);
        jornadaApertura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                textJornadaApertura = elementosjornadaApertura.get(i);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // AM/PM choices for the closing time; the selection is kept in textJornadaCierre.
        List<String> elementosjornadaCierre = new ArrayList<>();
        elementosjornadaCierre.add("AM");
        elementosjornadaCierre.add("PM");

        ArrayAdapter<String> adapter4 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, elementosjornadaCierre);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jornadaCierre.setAdapter(adapter4);
        jornadaCierre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                textJornadaCierre  = elementosjornadaCierre.get(i);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // Opens the product screen with only the user. The go-to-point button opens the same
        // screen with the client's extras added.
        produtos_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), MainProductos.class);
                    intent.putExtra("user_key", user);
                    startActivity(intent);
            }
        });
        // Shows the registration form when it is hidden and hides it when it is shown.
        addClientebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(addCliente.getVisibility() == View.VISIBLE){
                    addCliente.setVisibility(View.GONE);
                }else{
                    addCliente.setVisibility(View.VISIBLE);
                }
            }
        });

        // Opens the photo choice dialog; onActivityResult treats any OK result as a photo.
        linearFotoCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               utilidades.dialogoEleccionFoto();
            }
        });

        // Sends the form as an addClientes request. The addClientes case in conexion then reloads
        // the markers, shows the server's msj and hides the form.
        registrarCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new client is placed at the user's location, which exists only once the
                // fused provider has returned a last location.
                if (coordenadasDeUsuario == null) {
                    Toast.makeText(getApplicationContext(), "Tu ubicación aún no está disponible", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    Map<String, String> parametrosP = new HashMap<>();

                    parametrosP.put("rest", "addClientes");
                    parametrosP.put("RALTEDEX_EMPRESA_NIT_APP", "14");

                    parametrosP.put("usr", user.getUsuario());
                    parametrosP.put("nombre", nombreCliente.getText().toString());
                    parametrosP.put("descripcion", descricion.getText().toString());
                    parametrosP.put("nombreContacto", nombreContacto.getText().toString());
                    parametrosP.put("telefono1", tel1.getText().toString());
                    parametrosP.put("telefono2", tel2.getText().toString());
                    parametrosP.put("direccion", direccion.getText().toString());
                    parametrosP.put("correo", correoclient.getText().toString());
                    // The icon is always the same fixed file name; the photo taken here is sent as
                    // an encoded string under url_baner.
                    parametrosP.put("url_icono","2023-05-24-17-29-47_logostreh.png");
                    parametrosP.put("url_baner",utilidades.getStringImagen(bitmap));
                    // Joined as hour and period, for example "08:00 AM"; a missing spinner
                    // selection leaves that part empty.
                    parametrosP.put("apertura",textHoraApertura + " " + textJornadaApertura);
                    parametrosP.put("cierre", textHoraCierre + " " + textJornadaCierre);

                    // Sent as "lat,lng", the same form that inflar_Clientes splits on the comma
                    // when it reads goCoordinates.
                    parametrosP.put("location",coordenadasDeUsuario.latitude + "," + coordenadasDeUsuario.longitude);



                    System.out.println("ESTOS SON LOS PARAMETROS DE POST ACCION_ADD_CLIENTES " + parametrosP + " -- ");

                    // No reply is awaited here. A failed request only produces the generic toast
                    // from conexion's error listener.
                    conexion("addClientes",parametrosP);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
            // Reruns the search on every text change. The filtering happens in inflar_Clientes on
            // the stored response, so typing sends no request.
            TextWatcher searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Hides the results panel when the field is emptied. A search only runs from
                    // two characters on, once the branches have loaded (and so the map is ready),
                    // and a single character leaves the current state as it is.
                    if(searchCliente.getText().equals("") || charSequence.length() == 0){
                        busquedaClientes.setVisibility(View.GONE);
                    }else if (searchCliente.getText().length() >= 2 && respuestaSucursales != null){
                        busquedaClientes.setVisibility(View.VISIBLE);
                        // Must be set before inflar_Clientes runs, because inflar_Clientes reads
                        // it to choose which rows to list.
                        filtered = searchCliente.getText().toString();

                        // From the second character on, each keystroke removes and redraws every
                        // marker and downloads all the icons again.
                        mMap.clear();
                        inflar_Clientes(respuestaSucursales,1);
                        if(detallePunto.getVisibility() == View.VISIBLE){
                            detallePunto.setVisibility(View.GONE);
                        }
                        if(addCliente.getVisibility() == View.VISIBLE){
                            addCliente.setVisibility(View.GONE);
                        }
                    }
                }
                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
        searchCliente.addTextChangedListener(searchWatcher);
            // A tap on the search field closes the detail panel and the registration form.
            searchCliente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(detallePunto.getVisibility() == View.VISIBLE){
                        detallePunto.setVisibility(View.GONE);
                    }
                    if(addCliente.getVisibility() == View.VISIBLE){
                        addCliente.setVisibility(View.GONE);
                    }
                }
            });

        // Opens the user's order history, passing the user.
        pedidosXUsuarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainHistorialPedidosUsuarios.class);
                intent.putExtra("user_key", user);
                startActivity(intent);
            }
        });
        // Opens the settings screen, passing the user.
        setinggs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainSetings.class);
                intent.putExtra("user_key", user);
                startActivity(intent);
            }
        });

        //metodo para regresar
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The callback is created enabled and is never disabled, so Back only closes open
                // panels and clears search focus; it never leaves this screen.
                if(detallePunto.getVisibility() == View.VISIBLE){
                    detallePunto.setVisibility(View.GONE);
                }
                if(addCliente.getVisibility() == View.VISIBLE){
                    addCliente.setVisibility(View.GONE);
                }
                if(busquedaClientes.getVisibility()== View.VISIBLE){
                    busquedaClientes.setVisibility(View.GONE);
                }
                searchCliente.clearFocus();
            }
        };
        // Registered with this activity as the lifecycle owner, so it is removed automatically
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);


        // The request code is shared with the location request.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCodePermission);
        }


        // A length of Long.MAX_VALUE means the timer effectively never finishes. Ticks come every
        // 10000 ms, the first one as soon as start() is called, so the order count is polled every
        // ten seconds.
        timer_Pedidos = new CountDownTimer(Long.MAX_VALUE, 10000) {
            @Override
            public void onTick(long l) {
                System.out.println("timer: ------------------------ : " + "ACCION_GET_CONVERSACION_CHAT");
                // An empty coordinates value is sent until a location fix exists.
                String coord = "";
                if(coordenadasDeUsuario != null){
                    coord = coordenadasDeUsuario.latitude + "," + coordenadasDeUsuario.longitude ;
                }

                try {
                    Map<String, String> parametrosP = new HashMap<>();

                    parametrosP.put("rest", "getCountPedidosUsuario");
                    parametrosP.put("RALTEDEX_EMPRESA_NIT_APP", "14");

                    parametrosP.put("idUsuario", user.getUsuario());
                    // push_token comes from configApp; when none is stored, an empty string is
                    // sent.
                    parametrosP.put("push_token", configApp.getString("push_token",""));
                    parametrosP.put("coordenadas", coord);
                    parametrosP.put("operiativeVersionApp", "0.1.2");

                    System.out.println("ESTOS SON LOS PARAMETROS DE POST " + "ACCION_GET_CONTADOR_PEDIDOS_X_USUARIOS" + " " + parametrosP + " -- ");

                    conexion("getCountPedidosUsuario",parametrosP);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                IsStarTimer = 1;
            }
            @Override
            public void onFinish() {
            }
        };
        timer_Pedidos.start();
    }

    /**
     * Stops polling while the activity is not in the foreground; onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(timer_Pedidos != null) timer_Pedidos.cancel();
    }

    /**
     * start() schedules an immediate tick. The guard skips the first resume because onCreate has
     * already started the timer by then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(IsStarTimer > 0){
            timer_Pedidos.start();
        }
    }

    /**
     * Cancelled so that no tick runs against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timer_Pedidos != null) timer_Pedidos.cancel();
    }

    /**
     * Treats any OK result as a photo. A content URI means an image picked from storage, and no
     * URI means a camera thumbnail in the data extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            Uri uri = data.getData();
            try{
                // Cleared first so that a failed read leaves no earlier photo to be sent.
                bitmap = null;
                if (uri != null) {
                    // Tomamos la imagen del dispositivo
                    InputStream imageStream = getContentResolver().openInputStream(uri);
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    // Passed through RenderImagen with 1024 before it is displayed and later
                    // uploaded.
                    bitmap = utilidades.RenderImagen(selectedImage, 1024); // Reducimos la imagen
                    fotocliente.setImageBitmap(bitmap);
                }else{
                    // Tomamos el Bitmat de la cámara
                    bitmap = utilidades.RenderImagen((Bitmap) data.getExtras().get("data"), 1024); // Reducimos la imagen
                    fotocliente.setImageBitmap(bitmap);
                }
            }catch (IOException e){
                e.printStackTrace();
            }
            // Shows the form again with the new photo in it.
            addCliente.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Precondition: a location permission is granted. getLocalizacion calls this only in that
     * case.
     */
    @SuppressLint("MissingPermission")
    void setMyLocation() {
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        FusedLocationProviderClient fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(this);
        // Reads only the cached last location and requests no updates. If the provider has none,
        // coordenadasDeUsuario stays null and registration stays refused.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            // Obtén las coordenadas actuales de la ubicación
                            LatLng coordinates = new LatLng(location.getLatitude(), location.getLongitude());

                            // Mover la cámara a la ubicación del usuario
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(coordinates));
                            // The camera jumps first and then animates to zoom 14 with a bearing
                            // of 90 degrees, which puts east at the top of the map.
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(coordinates)      // Centrar el mapa en la ubicación
                                    .zoom(14.0F)                   // Nivel de zoom (ajustar según sea necesario)
                                    .bearing(90)              // Orientación del mapa (ajustar según sea necesario)
                                    .build();

                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            // Stored after the camera move; from here on, registration and the
                            // go-to-point extras have coordinates.
                            coordenadasDeUsuario = coordinates;
                            System.out.println(" Coordenadas de usuario :::: "+ coordinates.latitude + " --- " + coordinates.longitude);
                        }
                    }
                });
    }

    /**
     * A coarse-location grant counts as granted here. When the permission is denied, the
     * fine-location permission is requested with requestCodePermission, after an earlier denial
     * too.
     */
    private void getLocalizacion() {
        // checkSelfPermission returns either granted or denied, so exactly one of the branches
        // below runs.
        int permiso = ContextCompat.checkSelfPermission(MainMapClientes.this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permiso == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(MainMapClientes.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCodePermission);
        } else if (permiso == PackageManager.PERMISSION_GRANTED) {
            setMyLocation();
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first because every later call and listener reaches the map through mMap.
        mMap = googleMap;
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        // Attaches the listener that camaraListener() built in onCreate.
        mMap.setOnCameraIdleListener(mCamaraListener);

        // Without either location permission no location is enabled: the permission is asked
        // for and the branches load without it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Here the coarse permission is denied, so getLocalizacion asks for fine location.
            getLocalizacion();
            addMarkers();
            return;
        }
        // Reached only with a location permission, which setMyLocationEnabled requires.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(true);

        mMap.getUiSettings().setCompassEnabled(false); // Brújula, desactivada
        mMap.getUiSettings().setMapToolbarEnabled(true); // Barra de herramientas, activada


        // Centres the map on the last location and stores it for registration and the poll.
        getLocalizacion();

        // Client markers load in both cases, with or without location.
        addMarkers();
    }

    /**
     * Requests the client list; the response reaches inflar_Clientes through the getSucursales
     * case in conexion.
     */
    public void addMarkers(){
        try {
            // Hashtable rejects null values with a NullPointerException, so every value put here,
            // including the user name, must be non-null.
            Map<String, String> parametrosP = new Hashtable<String, String>();

            parametrosP.put("rest", "getSucursales");
            parametrosP.put("RALTEDEX_EMPRESA_NIT_APP", "14");

            parametrosP.put("usr", user.getUsuario());
            parametrosP.put("push_token", configApp.getString("push_token",""));
            parametrosP.put("operiativeVersionApp", "0.1.2");

            System.out.println("PARAMETROS DE POST ACCION_TRAER_SUCURSALES::: " + parametrosP);

            conexion("getSucursales",parametrosP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the parameters as a form-encoded POST through the app's one request queue.
     * The result comes back later through the listener and is dispatched by accion. The return
     * value is always null.
     */
    public String conexion(final String accion, final Map<String, String> parametrosPost) throws UnsupportedEncodingException {
        RequestQueue queue = HTTPConexionHelper.colaDePeticiones(this);

        // Every action posts to the same endpoint, and the rest parameter names the server action.
        String URL = "https://servidor.example/wms/rest/app.rest.php";
        System.out.println("push --------- : " + URL);
        StringRequest solicitud = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers responses on the main thread, so the cases below update
                        // views directly.
                        System.out.println("respuestaVolley: DATA SERVICE ::: " + response);

                        // An action name with no matching case is ignored.
                        switch (accion) {
                            case "getSucursales":
                                inflar_Clientes(response,0);
                                break;
                            case "addClientes":
                                try {
                                    JSONObject rtdo = new JSONObject(response);
                                    // Markers are cleared and requested again so that the new
                                    // client appears on the map.
                                    mMap.clear();
                                    addMarkers();
                                    Toast.makeText(getApplicationContext(), "" + rtdo.getString("msj"), Toast.LENGTH_LONG).show();
                                    addCliente.setVisibility(View.GONE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "getCountPedidosUsuario":
                                try {
                                    JSONObject rtdo = new JSONObject(response);
                                    // cantidadPedidos arrives as a string: "3" shows the badge
                                    // with 3, and "0" hides it.
                                    if(Integer.parseInt(rtdo.getString("cantidadPedidos")) > 0){
                                        notPedidosUsuarios.setText(rtdo.getString("cantidadPedidos"));
                                        notPedidosUsuarios.setVisibility(View.VISIBLE);
                                    }else {
                                        notPedidosUsuarios.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the error and any response body decoded as UTF-8, then shows a short toast.
                // This also happens for every failed ten-second poll.
                System.out.println("ESTE ES EL ERROR :::  " + error);
                if(error.networkResponse != null && error.networkResponse.data!=null) {
                    try {
                        String body = new String(error.networkResponse.data,"UTF-8");
                        System.out.println("ESTE ES EL ERROR 2 ::: " + body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(getApplicationContext(), "No se pudo realizar la solicitud", Toast.LENGTH_SHORT).show();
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
                return parametrosPost;
            }
        };

        // Queued only; the listeners above run when the request completes.
        queue.add(solicitud);

        return null;
    }

    /**
     * Parses a getSucursales response, draws one marker per client and rebuilds the search list.
     * The raw response is kept in respuestaSucursales so the search box can filter it again
     * without a new request. Markers are added asynchronously by Glide, so callers clear the map
     * first; otherwise a second call would stack duplicate markers. The parameter f is not read.
     */
    public void inflar_Clientes(String resultados, int f){
        // Stored before parsing, so the search can run again on this text even if parsing fails.
        respuestaSucursales = resultados;
        try {
            JSONObject jsonRespuesta = new JSONObject(resultados);

            //los dos puntos buscan un elemento en mapa Json
            if (jsonRespuesta.get("success").toString().equals("true")) {
                //Capturamos la matriz o matrizJson donde viene los datos
                JSONArray sistemDATA = jsonRespuesta.getJSONArray("data");
                List<LatLng> puntos = new ArrayList<>();

                //recorremos el JsonObject
                layout_inflate_clientes.removeAllViewsInLayout();
                for (int i = 0; i < sistemDATA.length(); i++) {
                    // Inflated without attaching, so the row joins the list only if it matches the
                    // search.
                    final View custom_view = mInflater.inflate(R.layout.item_clientes, layout_inflate_clientes, false);
                    //definimos variables
                    final LinearLayout contenedorTrabajoActivo = custom_view.findViewById(R.id.contenedorSalachats);
                    //Nombre del grupo
                    final TextView nombreChatView = custom_view.findViewById(R.id.textoNombrechat);

                    //Nombre del actividad x grupo
                    final TextView nombreTrabajoView = custom_view.findViewById(R.id.nombreTrabajo);


                    //contador de mensajes sin leer
                    final TextView numSinLeerView = custom_view.findViewById(R.id.numsinleer);
                    //Fondo amarillo detras del contador de mensajes
                    final LinearLayout sinLeerLayout = custom_view.findViewById(R.id.sinleeramarillo);
                    //Foto de perfil del usuario
                    final CircleImageView fotoProfesorView = custom_view.findViewById(R.id.fotoProfesor);

                    nombreChatView.setText(sistemDATA.getJSONObject(i).get("nombre").toString());

                    nombreTrabajoView.setText(sistemDATA.getJSONObject(i).get("direccion").toString());


                    // Expected as "lat,lng"; for example, "4.65,-74.05" gives LatLng(4.65,
                    // -74.05).
                    String goCoordinates = sistemDATA.getJSONObject(i).get("goCoordinates").toString();

                    // Divide las coordenadas en latitud y longitud
                    String[] coordinatesArray = goCoordinates.split(",");

                    String goCoordinates2 = sistemDATA.getJSONObject(sistemDATA.length()-1).get("goCoordinates").toString();
                    String[] coordinatesArray2 = goCoordinates2.split(",");


                    System.out.println("COORDENADAS ----- "+coordinatesArray[0] + " ----- " + coordinatesArray[1]);

                    LatLng latLng = new LatLng(Double.parseDouble(coordinatesArray[0]), Double.parseDouble(coordinatesArray[1]));
                    puntos.add(latLng);

                    // Icon and banner are file names appended to the server's image folder URL.
                    String url = "https://servidor.example/wms/admin/img/publicidad/" + sistemDATA.getJSONObject(i).get("url_icono");

                    String urlBaner = "https://servidor.example/wms/admin/img/publicidad/" + sistemDATA.getJSONObject(i).get("url_baner") ;
                    // Copy of i for the Glide callback, which runs after the loop has moved on.
                    int finalI = i;
                    // Loads the icon at 70×70 px. The marker, its tag and the row's click listener
                    // are created only when the icon arrives, so a client whose icon never loads
                    // gets no marker and a row with no click action.
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(url)
                            .into(new SimpleTarget<Bitmap>(70, 70) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    try {
                                        // Copies the client's fields onto the marker tag, where
                                        // the info window and the go-to-point button read them.
                                        InfoWindowClass iwc = new InfoWindowClass(
                                                sistemDATA.getJSONObject(finalI).get("idpublicidad").toString(),
                                                sistemDATA.getJSONObject(finalI).get("nombre").toString(),
                                                sistemDATA.getJSONObject(finalI).get("nombreContacto").toString(),
                                                sistemDATA.getJSONObject(finalI).get("telefono1").toString()+" - "+
                                                        sistemDATA.getJSONObject(finalI).get("telefono2").toString(),
                                                sistemDATA.getJSONObject(finalI).get("direccion").toString(),
                                                sistemDATA.getJSONObject(finalI).get("descripcion").toString(),
                                                sistemDATA.getJSONObject(finalI).get("apertura").toString(),
                                                sistemDATA.getJSONObject(finalI).get("cierre").toString(),
                                                sistemDATA.getJSONObject(finalI).get("url_icono").toString(),
                                                sistemDATA.getJSONObject(finalI).get("url_baner").toString()
                                        );

                                        Marker marker = mMap.addMarker(new MarkerOptions()
                                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                                .title("["+sistemDATA.getJSONObject(finalI).get("nombre") + "]")
                                                .position(latLng));
                                        marker.setTag(iwc);
                                        // One adapter serves the whole map. Each loaded icon
                                        // replaces it with an identical one, which reads its data
                                        // from the tag of the marker being shown.
                                        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                                            @Override
                                            public View getInfoWindow(Marker marker) {
                                                // Returning null keeps the default window frame, and
                                                // getInfoContents supplies the inside.
                                                return null;
                                            }

                                            @Override
                                            public View getInfoContents(Marker marker) {
                                                // Besides building the window content, this fills
                                                // and shows the detail panel for the marker and
                                                // binds the go-to-point button to it.
                                                View view = getLayoutInflater().inflate(R.layout.item_marker,null);

                                                InfoWindowClass iwc = (InfoWindowClass)marker.getTag();

                                                TextView nombreCliente = view.findViewById(R.id.TextoNombreCliente);
                                                nombreCliente.setText(marker.getTitle());

                                                nombrePunto.setText(""+iwc.getnombre());
                                                nombrecontacto.setText(""+iwc.getnombreContacto());
                                                nombredescripcionPunto.setText(""+iwc.getdescripcion());
                                                direccionPunto.setText(""+iwc.getdireccion());
                                                telefonosdecontacto.setText(""+iwc.gettelefonocontacto());
                                                horarioPunto.setText(iwc.getapertura()+" - "+iwc.getcierre());

                                                String urlIcono = "https://servidor.example/wms/admin/img/publicidad/"+iwc.geturl_icono();
                                                String urlBaner = "https://servidor.example/wms/admin/img/publicidad/"+iwc.geturl_baner() ;

                                                // Loads the icon and banner into the detail panel's
                                                // image views.
                                                Glide.with(getApplicationContext())
                                                        .asBitmap()
                                                        .load(urlIcono)
                                                        .into(img_detalle_prunto);

                                                Glide.with(getApplicationContext())
                                                        .asBitmap()
                                                        .load(urlBaner)
                                                        .into(img_baner_prunto);

                                                detallePunto.setVisibility(View.VISIBLE);


                                                // Bound again each time an info window is built, so
                                                // the button opens the client whose window was shown
                                                // last.
                                                irapunto.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Passes the client's id, phone, name, description
                                                        // and both positions, each as a string.
                                                        Intent intent = new Intent(getApplicationContext(), MainProductos.class);
                                                        intent.putExtra("user_key", user);
                                                        intent.putExtra("idSucursal", ""+iwc.getidpublicidad());
                                                        intent.putExtra("telefonoSucursal", ""+iwc.gettelefonocontacto());
                                                        intent.putExtra("nombre", ""+iwc.getnombre());
                                                        intent.putExtra("Descripcion", ""+iwc.getdescripcion());
                                                        intent.putExtra("latitudePunto", ""+marker.getPosition().latitude);
                                                        intent.putExtra("longitudePunto", ""+marker.getPosition().longitude);
                                                        // Empty, as in the order-count poll, until a location fix exists.
                                                        intent.putExtra("latitudeUsuario", coordenadasDeUsuario == null ? "" : ""+coordenadasDeUsuario.latitude);
                                                        intent.putExtra("longitudeUsuario", coordenadasDeUsuario == null ? "" : ""+coordenadasDeUsuario.longitude);

                                                        startActivity(intent);
                                                    }
                                                });



                                                return view;
                                            }
                                        });
                                        // A tap on a search result closes the search, opens the
                                        // marker's info window and centres the map on it.
                                        contenedorTrabajoActivo.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Clearing the text also makes the watcher hide the
                                                // results panel.
                                                searchCliente.setText("");
                                                busquedaClientes.setVisibility(View.GONE);

                                                // Causes getInfoContents above to run, which fills
                                                // and shows the detail panel.
                                                marker.showInfoWindow();


                                                CameraUpdate posicionMarcador = CameraUpdateFactory.newLatLng(marker.getPosition());
                                                // Moves to the marker at once, then animates to the
                                                // same target.
                                                mMap.moveCamera(posicionMarcador);
                                                mMap.animateCamera(posicionMarcador);

                                                 // Hides the keyboard, which the window's soft input
                                                 // mode otherwise keeps visible.
                                                 InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    inputManager.hideSoftInputFromWindow(contenedorTrabajoActivo.getWindowToken(), 0);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                    // Rows are listed only while a search is active; for example, filtered "pan"
                    // lists a client named "Pan Norte" but not one named "Tienda".
                    if (filtered.length() > 0) {
                        String nombreSucursal = sistemDATA.getJSONObject(i).get("nombre").toString().toLowerCase();
                        if (nombreSucursal.contains(filtered.toLowerCase())) {
                            layout_inflate_clientes.addView(custom_view);
                        }
                    }
                }
                // Promedio de puntos
                double sumaLatitud = 0;
                double sumaLongitud = 0;

                for (LatLng p : puntos) {
                    sumaLatitud += p.latitude;
                    sumaLongitud += p.longitude;
                }

                double promedioLatitud = sumaLatitud / puntos.size();
                double promedioLongitud = sumaLongitud / puntos.size();

                LatLng promedio = new LatLng(promedioLatitud, promedioLongitud);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Metodos para leer Url de imagen desde internet

    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            Log.e("Bitmap", "returned");
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
            return null;
        }
    }


    /**
     * Builds the listener that reverse-geocodes the camera's target every time the camera stops
     * moving.
     */
    public void camaraListener(){
        mCamaraListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                try{
                    Geocoder geocoder = new Geocoder(MainMapClientes.this);
                    mDestinoLatLng = mMap.getCameraPosition().target;

                    // Asks for at most one address. An empty list throws at get(0), and the catch
                    // logs the error and leaves mDestino unchanged.
                    List<Address> addressList = geocoder.getFromLocation(mDestinoLatLng.latitude, mDestinoLatLng.longitude, 1);

                    String ciudad = addressList.get(0).getLocality();
                    String pais = addressList.get(0).getCountryName();
                    String heading = addressList.get(0).getAddressLine(0);
                    // A street line and a city become "street city".
                    mDestino = heading + " " + ciudad;

                } catch (Exception e){
                    Log.d("error ", "mensaje error: " +e.getMessage());
                }
            }
        };
    }
    /**
     * Asks the user to turn on location; Yes opens the system location settings, and No only
     * closes the dialog.
     */
    public void alertaPermiso () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Habilitar ubicación");
        builder.setMessage("Para utilizar esta función, es necesario habilitar la ubicación. ¿Deseas habilitarla ahora?");
        builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(settingsIntent);
            }
        });
        builder.setNegativeButton("No", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
