/*
 * Stand-in for the delivery backend (appservice.svc), which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers every service the app posts to, computing each reply from the request,
 * the data in backend/data.json and what earlier requests stored in memory (people, addresses,
 * orders). Start it with a port: java backend.BackendServer 8080
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BackendServer {

    private final JsonObject data;
    private final JsonObject restaurant;
    private final JsonArray people;
    private final List<JsonObject> orders = new ArrayList<>();
    /** Every request body, by service, oldest first. */
    public final List<String[]> received = new ArrayList<>();
    private long nextId = 1000;
    private HttpServer server;

    public BackendServer() {
        data = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        restaurant = data.getAsJsonObject("restaurant");
        people = data.getAsJsonArray("people");
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        backend.start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in: " + backend.baseUrl());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/4appdelivery/appservice.svc/";
    }

    /** The restaurant's data, which a caller may change (isOpen, showGeneralObs, ...). */
    public JsonObject restaurant() {
        return restaurant;
    }

    public synchronized String lastRequest(String service) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i)[0].equals(service)) {
                return received.get(i)[1];
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String service = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject result;
        synchronized (this) {
            received.add(new String[]{service, body});
            result = answer(service, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
        }
        byte[] reply = new byte[0];
        if (result != null) {
            JsonObject wrapper = new JsonObject();
            wrapper.add(service + "Result", result);
            reply = wrapper.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(result == null ? 404 : 200, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JsonObject answer(String service, JsonObject request) {
        switch (service) {
            case "GetRestaurant":
                return ok(restaurant);
            case "GetRestaurantMenu":
                return ok(data.get("menu"));
            case "GetProductComplementsAPP": {
                JsonElement types = data.getAsJsonObject("complements").get(string(request, "productId"));
                return types == null ? refuse("Produto sem complementos.") : ok(types);
            }
            case "Login":
                for (JsonElement person : people) {
                    JsonObject p = person.getAsJsonObject();
                    if (string(p, "email").equalsIgnoreCase(string(request, "email"))
                            && string(p, "password").equals(string(request, "password"))) {
                        return ok(publicPerson(p));
                    }
                }
                return refuse("E-mail ou senha inválidos.");
            case "SignUp":
                return signUp(request.getAsJsonObject("person"));
            case "GetAddresses":
                return addresses(person(string(request, "personId")));
            case "AddAddress":
                return addAddress(person(string(request, "personId")), request.getAsJsonObject("address"));
            case "GetAddress":
            case "GetAddressByCep": {
                JsonElement address = data.getAsJsonObject("ceps").get(string(request, "cep"));
                return address == null ? refuse("CEP não encontrado.") : ok(address);
            }
            case "GetCustomersBranch":
                return branches(request.has("district") ? string(request, "district") : null);
            case "MakeOrder":
                return makeOrder(request.getAsJsonObject("order"));
            case "GetMyOrders":
                return myOrders(string(request, "personId"));
            default:
                return null;
        }
    }

    private JsonObject signUp(JsonObject request) {
        JsonObject person = request.get("id").isJsonNull() ? null : person(string(request, "id"));
        for (JsonElement other : people) {
            if (other != person && string(other.getAsJsonObject(), "email").equalsIgnoreCase(string(request, "email"))) {
                return refuse("Este e-mail já está cadastrado.");
            }
        }
        if (person == null) {
            person = new JsonObject();
            person.addProperty("id", nextId++);
            person.add("addresses", new JsonArray());
            person.addProperty("password", "");
            person.addProperty("facebookId", "");
            people.add(person);
        }
        for (String key : new String[]{"name", "phone", "phoneCode", "email", "password", "facebookId"}) {
            if (request.has(key) && !request.get(key).isJsonNull()) {
                person.add(key, request.get(key));
            }
        }
        return ok(person.get("id"));
    }

    /**
     * The person's addresses, each matched against the delivery districts, then the restaurant's
     * own address for take-away.
     */
    private JsonObject addresses(JsonObject person) {
        if (person == null) {
            return refuse("Usuário não encontrado.");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : person.getAsJsonArray("addresses")) {
            JsonObject saved = element.getAsJsonObject();
            JsonObject address = saved.deepCopy();
            JsonObject area = deliveryArea(string(saved, "city"), string(saved, "district"));
            String fee = "0";
            address.addProperty("deliverySubareaDistrict", "");
            if (area != null) {
                fee = string(area, "deliveryAreaDeliveryFee");
                for (JsonElement subarea : area.getAsJsonArray("deliverySubAreas")) {
                    if (string(subarea.getAsJsonObject(), "subareaId").equals(string(saved, "deliverySubareaId"))) {
                        fee = string(subarea.getAsJsonObject(), "subareaDeliveryFee");
                        address.addProperty("deliverySubareaDistrict", string(subarea.getAsJsonObject(), "subareaDescription"));
                    }
                }
            }
            address.addProperty("isDeliveryArea", area == null ? "0" : "1");
            address.addProperty("deliveryFee", String.format(new Locale("pt", "BR"), "%.2f", Double.parseDouble(fee)));
            address.addProperty("takeAway", false);
            list.add(withContact(address, person));
        }
        JsonObject local = restaurant.getAsJsonObject("address").deepCopy();
        local.addProperty("isDeliveryArea", "1");
        local.addProperty("deliveryFee", "0,00");
        local.addProperty("takeAway", true);
        list.add(withContact(local, person));
        return ok(list);
    }

    private JsonObject withContact(JsonObject address, JsonObject person) {
        for (String key : new String[]{"addressId", "complement", "state", "zipCode", "deliverySubareaId", "deliverySubareaDistrict"}) {
            if (!address.has(key) || address.get(key).isJsonNull()) {
                address.addProperty(key, "");
            }
        }
        address.addProperty("deliveryEmail", string(person, "email"));
        address.addProperty("deliveryDDDPhone", string(person, "phoneCode"));
        address.addProperty("deliveryPhone", string(person, "phone"));
        return address;
    }

    private JsonObject deliveryArea(String city, String district) {
        for (JsonElement element : restaurant.getAsJsonArray("deliveryDistricts")) {
            JsonObject area = element.getAsJsonObject();
            if (string(area, "deliveryAreaCity").equalsIgnoreCase(city) && string(area, "deliveryAreaDistrict").equalsIgnoreCase(district)) {
                return area;
            }
        }
        return null;
    }

    private JsonObject addAddress(JsonObject person, JsonObject address) {
        if (person == null) {
            return refuse("Usuário não encontrado.");
        }
        JsonArray saved = person.getAsJsonArray("addresses");
        if (address.has("addressId")) {
            for (JsonElement element : saved) {
                if (string(element.getAsJsonObject(), "addressId").equals(string(address, "addressId"))) {
                    saved.remove(element);
                    break;
                }
            }
        } else {
            address.addProperty("addressId", String.valueOf(nextId++));
        }
        saved.add(address);
        return ok(address.get("addressId"));
    }

    private JsonObject branches(String district) {
        JsonArray inDistrict = new JsonArray();
        JsonArray rest = new JsonArray();
        for (JsonElement branch : data.getAsJsonArray("branches")) {
            boolean serves = district == null || string(branch.getAsJsonObject(), "customerDistrict").equalsIgnoreCase(district);
            (serves ? inDistrict : rest).add(branch);
        }
        JsonArray groups = new JsonArray();
        for (JsonArray customers : new JsonArray[]{inDistrict, rest}) {
            JsonObject group = new JsonObject();
            group.add("customers", customers);
            groups.add(group);
        }
        return ok(groups);
    }

    /**
     * Refuses an unknown client, a closed restaurant, and a totalProduct other than the sum of
     * (price + additionalFee) x quantity; the accepted order's number is the reply's message.
     */
    private JsonObject makeOrder(JsonObject order) {
        JsonObject person = person(string(order, "clientId"));
        if (person == null) {
            return refuse("Cliente não encontrado.");
        }
        if (!restaurant.get("isOpen").getAsBoolean()) {
            return refuse("O restaurante está fechado.");
        }
        double total = 0;
        for (JsonElement element : order.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            total += (product.get("price").getAsDouble() + product.get("additionalFee").getAsDouble()) * product.get("quantity").getAsDouble();
        }
        if (Math.abs(total - order.get("totalProduct").getAsDouble()) > 0.005) {
            return refuse("O total do pedido não confere.");
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject stored = order.deepCopy();
        stored.addProperty("orderId", nextId++);
        stored.addProperty("dateHour", format.format(new Date()));
        orders.add(stored);
        JsonObject result = ok(JsonNull.INSTANCE);
        result.addProperty("message", stored.get("orderId").getAsString());
        return result;
    }

    private JsonObject myOrders(String personId) {
        if (person(personId) == null) {
            return refuse("Usuário não encontrado.");
        }
        JsonArray list = new JsonArray();
        for (JsonObject order : orders) {
            if (!string(order, "clientId").equals(personId)) {
                continue;
            }
            JsonObject mine = new JsonObject();
            mine.add("orderId", order.get("orderId"));
            mine.add("dateHour", order.get("dateHour"));
            mine.add("customerName", restaurant.get("name"));
            mine.add("deliveryFee", order.get("deliveryFee"));
            mine.addProperty("statusName", "Recebido");
            JsonArray products = new JsonArray();
            for (JsonElement element : order.getAsJsonArray("products")) {
                JsonObject sent = element.getAsJsonObject();
                JsonObject product = new JsonObject();
                product.add("id", sent.get("id"));
                product.addProperty("name", productName(sent.get("id").getAsString()));
                product.add("price", sent.get("price"));
                product.add("quantity", sent.get("quantity"));
                JsonArray complements = new JsonArray();
                for (JsonElement c : sent.getAsJsonArray("selectedComplements")) {
                    JsonObject complement = new JsonObject();
                    complement.add("additionalFee", c.getAsJsonObject().get("additionalFee"));
                    complement.add("quantity", c.getAsJsonObject().get("orderProductComplementQuantity"));
                    String[] titles = complementTitles(string(c.getAsJsonObject(), "complementId"));
                    complement.addProperty("complementTypeTitle", titles[0]);
                    complement.addProperty("complementTitle", titles[1]);
                    complements.add(complement);
                }
                product.add("selectedComplements", complements);
                products.add(product);
            }
            mine.add("products", products);
            list.add(mine);
        }
        return ok(list);
    }

    private String productName(String id) {
        for (JsonElement group : data.getAsJsonArray("menu")) {
            for (JsonElement product : group.getAsJsonObject().getAsJsonArray("products")) {
                if (string(product.getAsJsonObject(), "id").equals(id)) {
                    return string(product.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    private String[] complementTitles(String complementId) {
        for (String productId : data.getAsJsonObject("complements").keySet()) {
            for (JsonElement type : data.getAsJsonObject("complements").getAsJsonArray(productId)) {
                for (JsonElement complement : type.getAsJsonObject().getAsJsonArray("complements")) {
                    if (string(complement.getAsJsonObject(), "id").equals(complementId)) {
                        return new String[]{string(type.getAsJsonObject(), "name"), string(complement.getAsJsonObject(), "name")};
                    }
                }
            }
        }
        return new String[]{"", ""};
    }

    private JsonObject person(String id) {
        for (JsonElement person : people) {
            if (string(person.getAsJsonObject(), "id").equals(id)) {
                return person.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject publicPerson(JsonObject person) {
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"id", "name", "email", "phone", "phoneCode", "facebookId"}) {
            reply.add(key, person.get(key));
        }
        return reply;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("state", 1);
        result.add("data", data);
        result.addProperty("message", "");
        return result;
    }

    private static JsonObject refuse(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("state", 0);
        result.addProperty("message", message);
        return result;
    }
}
