// Stand-in for the company's REST server (not the real one). This is its in-memory store: the
// company config, users, client branches (sucursales), categories, products, the branches' price
// lists, orders (one row per unit) and uploaded banners, seeded from stubs/server/seed.json.
// answer() computes the reply to one form by its `rest` field, as PROJECT.md "Server protocol" says.
package backendstub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
    static final String[] USER = {"usuario", "primerNombre", "correo", "identificacion", "telefono"};
    static final String[] BRANCH = {"idpublicidad", "nombre", "nombreContacto", "telefono1", "telefono2",
            "direccion", "descripcion", "apertura", "cierre", "url_icono", "url_baner", "goCoordinates"};
    static final String[] CATEGORY = {"idcategoria", "nombrecategoria", "descripcioncategoria"};
    static final String[] PRODUCT = {"idproducto", "categoria", "nombreProducto", "valorbase", "diametro", "peso",
            "descripcion", "estado", "imagenProducto"};
    static final String[] ORDER = {"ordernumber", "nombreSucursal", "direccionCliente", "cantidadramos", "estado",
            "idConductor", "idProducto", "tiporamo", "descripcion", "valorItem", "nombrecliente", "telefono",
            "telefono1", "location_origin", "location_destin", "ValorTotalPedido", "tipoPago"};
    static final String[] ORDER_WITH_CORREO = Arrays.copyOf(ORDER, ORDER.length + 1);
    static { ORDER_WITH_CORREO[ORDER.length] = "correo"; }

    final Map<String, String> config = new ConcurrentHashMap<>();
    final List<Map<String, String>> users = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> sucursales = new CopyOnWriteArrayList<>(); // each row also has usr (owner), correo
    final List<Map<String, String>> categorias = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> productos = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> pedidos = new CopyOnWriteArrayList<>();
    /** branch id (idpublicidad) → product id → {valor, peso}. */
    final Map<String, Map<String, Map<String, String>>> listasDePrecios = new ConcurrentHashMap<>();
    /** uploaded banner name → image bytes. */
    final Map<String, byte[]> banners = new ConcurrentHashMap<>();

    /** Clears everything and reloads the seed file into the same collections. */
    synchronized void load(Path seed) throws Exception {
        JSONObject s = new JSONObject(Files.readString(seed));
        config.clear();
        config.putAll(row(s.getJSONObject("config")));
        fill(users, s.getJSONArray("users"));
        fill(sucursales, s.getJSONArray("sucursales"));
        fill(categorias, s.getJSONArray("categorias"));
        fill(productos, s.getJSONArray("productos"));
        fill(pedidos, s.getJSONArray("pedidos"));
        listasDePrecios.clear();
        JSONObject lists = s.getJSONObject("listasDePrecios");
        for (Iterator<String> b = lists.keys(); b.hasNext(); ) {
            String branch = b.next();
            JSONObject byProduct = lists.getJSONObject(branch);
            for (Iterator<String> p = byProduct.keys(); p.hasNext(); ) {
                String product = p.next();
                priceList(branch).put(product, row(byProduct.getJSONObject(product)));
            }
        }
        banners.clear();
    }

    /** The reply to one form, or null when its `rest` action is unknown. */
    synchronized Object answer(Map<String, String> f) throws Exception {
        switch (f.getOrDefault("rest", "")) {
            case "ADBapp":
                return new JSONObject(config);
            case "login": {
                Map<String, String> u = first(users, "telefono", f.get("usr"));
                if (u == null) return fail("El número no está registrado");
                if (f.get("push_token") != null) u.put("push_token", f.get("push_token"));
                return obj("success", "true", "data", pick(u, USER));
            }
            case "registro": {
                if (first(users, "telefono", f.get("telefono")) != null) return fail("El número ya está registrado");
                users.add(map("usuario", nextId(users, "usuario"), "primerNombre", v(f, "nombre"), "correo", v(f, "correo"),
                        "identificacion", v(f, "identificacion"), "telefono", v(f, "telefono")));
                return obj("success", "true", "msj", "Registro exitoso");
            }
            case "getSucursales":
                return obj("success", "true", "data", rows(sucursales, b -> b.get("usr").equals(f.get("usr")), BRANCH));
            case "addClientes": {
                String id = nextId(sucursales, "idpublicidad");
                Map<String, String> b = map("idpublicidad", id, "usr", v(f, "usr"));
                for (String k : new String[]{"nombre", "nombreContacto", "telefono1", "telefono2", "direccion",
                        "descripcion", "correo", "apertura", "cierre", "url_icono"}) b.put(k, v(f, k));
                b.put("url_baner", saveBanner("baner_" + id + ".jpg", v(f, "url_baner")));
                b.put("goCoordinates", v(f, "location"));
                sucursales.add(b);
                return obj("msj", "Cliente registrado");
            }
            case "getCountPedidosUsuario": {
                long n = pedidos.stream().filter(r -> r.get("idCliente").equals(f.get("idUsuario")) && r.get("estado").equals("1"))
                        .map(r -> r.get("ordernumber")).distinct().count();
                return obj("cantidadPedidos", String.valueOf(n));
            }
            case "getCategorias":
                return rows(categorias, c -> true, CATEGORY);
            case "getProductosConListaDePrecios": {
                JSONArray out = new JSONArray();
                Map<String, Map<String, String>> list = listasDePrecios.getOrDefault(v(f, "idusuario"), Map.of());
                for (Map<String, String> p : productos) {
                    Map<String, String> lp = list.get(p.get("idproducto"));
                    out.put(pick(p, PRODUCT)
                            .put("valorProductoListasDePrecios", lp == null ? JSONObject.NULL : lp.get("valor"))
                            .put("pesoProductoListasDePrecios", lp == null ? JSONObject.NULL : lp.get("peso")));
                }
                return out;
            }
            case "addProductosAListaDePrecios":
                priceList(v(f, "idusuario")).put(v(f, "idProducto"),
                        map("valor", v(f, "valorProducto"), "peso", v(f, "pesoProducto")));
                return obj("msj", "Lista de precios actualizada");
            case "addPedido":
                return addPedido(f);
            case "getPedidosXUsuario":
                return orders(r -> r.get("idCliente").equals(f.get("idCliente")), ORDER);
            case "getPedidosXSucursales":
                return orders(r -> r.get("idSucursal").equals(f.get("idSucursal")), ORDER_WITH_CORREO);
            case "cancelarPedido":
                return setOnOrder(f, "estado", "4", "Pedido cancelado");
            case "updateEstadoEntregado":
                return setOnOrder(f, "estado", "3", "Pedido entregado");
            case "updateEstadoCobroPendiente":
                return setOnOrder(f, "estado", "2", "Pedido pendiente por cobrar");
            case "getConductores": {
                JSONArray out = new JSONArray();
                for (Map<String, String> u : users)
                    if (!u.get("usuario").equals(f.get("idUsuario")))
                        out.put(obj("idConductor", u.get("usuario"), "nombre", u.get("primerNombre"), "telefono", u.get("telefono")));
                return obj("success", "true", "data", out);
            }
            case "asignarPedido":
                return setOnOrder(f, "idConductor", v(f, "idConductor"), "Pedido asignado");
            default:
                return null;
        }
    }

    /** One row per unit of the cart "idproducto-indice:...", the units of one product adjacent. */
    private JSONObject addPedido(Map<String, String> f) throws Exception {
        String number = String.valueOf(Math.max(1000, pedidos.stream()
                .mapToInt(r -> Integer.parseInt(r.get("ordernumber"))).max().orElse(1000)) + 1);
        Map<String, String> branch = first(sucursales, "idpublicidad", f.get("idSucursal"));
        Map<String, Map<String, String>> list = listasDePrecios.getOrDefault(v(f, "idSucursal"), Map.of());
        List<String> units = new ArrayList<>();
        for (String entry : v(f, "tiporamo").split(":")) if (!entry.isEmpty()) units.add(entry.split("-")[0]);
        for (String id : new LinkedHashSet<>(units)) {
            Map<String, String> p = first(productos, "idproducto", id);
            Map<String, String> lp = list.get(id);
            String price = lp != null && !lp.get("valor").isEmpty() && !lp.get("valor").equals("0") ? lp.get("valor")
                    : p == null ? "0" : p.get("valorbase");
            for (int n = Collections.frequency(units, id); n > 0; n--) {
                pedidos.add(map("ordernumber", number, "idCliente", v(f, "idCliente"), "idSucursal", v(f, "idSucursal"),
                        "nombreSucursal", branch == null ? "" : branch.get("nombre"), "direccionCliente", v(f, "direccion"),
                        "cantidadramos", v(f, "cantidadProductos"), "estado", "1", "idConductor", "0", "idProducto", id,
                        "tiporamo", p == null ? "" : p.get("nombreProducto"), "descripcion", p == null ? "" : p.get("descripcion"),
                        "valorItem", price, "nombrecliente", v(f, "cliente"), "telefono", v(f, "telefono"),
                        "correo", v(f, "correo"), "telefono1", branch == null ? "" : branch.get("telefono1"),
                        "location_origin", v(f, "coordenadas"), "location_destin", v(f, "coordenadasUsuario"),
                        "ValorTotalPedido", v(f, "ValorTotalPedido"), "tipoPago", v(f, "tipoPago")));
            }
        }
        return obj("success", "true", "msj", "Pedido registrado", "ordernumber", number);
    }

    /** The matching order rows, newest order first, each order's rows in stored order. */
    private JSONArray orders(Predicate<Map<String, String>> match, String[] fields) throws Exception {
        List<Map<String, String>> sorted = new ArrayList<>(pedidos);
        sorted.sort(Comparator.comparingInt((Map<String, String> r) -> Integer.parseInt(r.get("ordernumber"))).reversed());
        return rows(sorted, match, fields);
    }

    private JSONObject setOnOrder(Map<String, String> f, String key, String value, String msj) throws Exception {
        for (Map<String, String> r : pedidos) if (r.get("ordernumber").equals(f.get("ordernumber"))) r.put(key, value);
        return obj("msj", msj);
    }

    /** Decodes a Base64 banner (newlines allowed) and keeps it under name; "" when there is none. */
    private String saveBanner(String name, String base64) {
        String b = base64.contains("base64,") ? base64.substring(base64.indexOf("base64,") + 7) : base64;
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(b.replace(' ', '+')); // a raw '+' may arrive as a space
        } catch (IllegalArgumentException e) {
            return "";
        }
        if (image.length == 0) return "";
        banners.put(name, image);
        return name;
    }

    private Map<String, Map<String, String>> priceList(String branch) {
        return listasDePrecios.computeIfAbsent(branch, k -> new ConcurrentHashMap<>());
    }

    static JSONObject fail(String msj) throws Exception {
        return obj("success", "false", "msj", msj);
    }

    static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject pick(Map<String, String> row, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, row.getOrDefault(k, ""));
        return o;
    }

    private static JSONArray rows(List<Map<String, String>> list, Predicate<Map<String, String>> match, String... keys)
            throws Exception {
        JSONArray out = new JSONArray();
        for (Map<String, String> r : list) if (match.test(r)) out.put(pick(r, keys));
        return out;
    }

    private static Map<String, String> first(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> r : list) if (r.get(key).equals(value)) return r;
        return null;
    }

    private static String nextId(List<Map<String, String>> list, String key) {
        return String.valueOf(list.stream().mapToInt(r -> Integer.parseInt(r.get(key))).max().orElse(0) + 1);
    }

    private static String v(Map<String, String> form, String key) {
        return form.getOrDefault(key, "");
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new ConcurrentHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> row(JSONObject o) throws Exception {
        Map<String, String> m = new ConcurrentHashMap<>();
        for (Iterator<String> k = o.keys(); k.hasNext(); ) {
            String key = k.next();
            m.put(key, o.getString(key));
        }
        return m;
    }

    private static void fill(List<Map<String, String>> list, JSONArray rows) throws Exception {
        list.clear();
        for (int i = 0; i < rows.length(); i++) list.add(row(rows.getJSONObject(i)));
    }
}
