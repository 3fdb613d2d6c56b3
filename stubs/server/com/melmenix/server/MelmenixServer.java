// Stand-in for the Melmenix REST server, which is not available here: it answers every endpoint of
// com.melmenix.network.ApiInterface that the app calls, keeps its state in memory and computes each answer from the
// requests. Seed data: stubs/server/melmenix-seed.json (system property melmenix.server.seed). Lifetime of access
// tokens: system property melmenix.server.token_seconds (default 3600); of refresh tokens:
// melmenix.server.refresh_seconds (default 30 days). PINs: random, or repeatable from the
// system property melmenix.server.pin_seed. Run: MelmenixServer [port] (default 8089).
package com.melmenix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Answers the app's REST calls from in-memory maps and a JSON seed file read once at start, so
 * every customer, token, balance and transaction created while it runs is lost when the process
 * stops; a single lock on the server makes requests run one at a time.
 */
public class MelmenixServer {

    private static final String[] PROFILE_KEYS = {"name", "last_name_father", "email", "id_card", "expedition",
            "country", "city", "date", "cell_phone"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Random pins = System.getProperty("melmenix.server.pin_seed") == null ? random
            : new Random(Long.parseLong(System.getProperty("melmenix.server.pin_seed")));
    private final JsonObject seed;
    private final long tokenMillis;
    private final long refreshMillis = Long.getLong("melmenix.server.refresh_seconds", 30L * 24 * 3600) * 1000;
    private final Map<String, Customer> customers = new HashMap<>();    // by id card
    private final Map<String, Token> tokens = new HashMap<>();          // access tokens, app's and users'
    private final Map<String, Token> refreshTokens = new HashMap<>();   // users' refresh tokens
    private HttpServer http;

    private static class Customer {
        String password;
        String pin;
        boolean validated;
        String pendingPin;
        String deviceToken;
        final Map<String, String> profile = new LinkedHashMap<>();
        final List<Card> cards = new ArrayList<>();
        final List<Map<String, Object>> transactions = new ArrayList<>();  // newest first
    }

    private static class Card {
        String id;
        String name;
        BigDecimal balance;
    }

    private static class Token {
        final String owner;  // id card, null for an app token
        final long expires;

        Token(String owner, long lifetimeMillis) {
            this.owner = owner;
            this.expires = System.currentTimeMillis() + lifetimeMillis;
        }

        boolean expired() {
            return expires <= System.currentTimeMillis();
        }
    }

    private static class Refusal extends RuntimeException {
        final int code;
        final Map<String, Object> body;

        Refusal(int code, Map<String, Object> body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private MelmenixServer(JsonObject seed, long tokenMillis) {
        this.seed = seed;
        this.tokenMillis = tokenMillis;
    }

    public static MelmenixServer start(int port) throws IOException {
        String seedPath = System.getProperty("melmenix.server.seed", "stubs/server/melmenix-seed.json");
        JsonObject seed;
        try (Reader reader = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        }
        MelmenixServer server = new MelmenixServer(seed, Long.getLong("melmenix.server.token_seconds", 3600) * 1000);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MelmenixServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Melmenix server stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT);
        int code = 200;
        Map<String, Object> body;
        try {
            Map<String, String> params = params(exchange);
            synchronized (this) {
                body = answer(path, params);
            }
        } catch (Refusal refusal) {
            body = refusal.body;
            code = refusal.code;
            // these two callers read a token error from the body of a successful answer
            if (body.containsKey("error") && (path.endsWith("/get_country") || path.endsWith("/get_contact_us"))) {
                code = 200;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = map("Status", false, "Message", "Error del servidor");
            code = 500;
        }
        byte[] out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        parseForm(new String(bytes.toByteArray(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> p) {
        switch (path) {
            case "web/token/token": return appToken(p);
            case "oauth2/token": return userToken(p);
            case "oauth2/token/validate": return validatePin(p);
            case "ste/api-v1/customers/customers": return register(p);
            case "ste/api-v1/customers/get_country": return countries(p);
            case "ste/api-v1/customers/get_city": return cities(p);
            case "ste/api-v1/customers/validate_email": return validateEmail(p);
            case "ste/api-v1/services/get_customer": return getCustomer(p);
            case "ste/api-v1/services/post_customer": return postCustomer(p);
            case "ste/api-v1/services/post_password": return postPassword(p);
            case "ste/api-v1/services/get_balance": return map("Status", true, "Data", money(cash(user(p))));
            case "ste/api-v1/services/get_clubs_accumulate_beauty": return cards(p);
            case "ste/api-v1/services/get_publicity": return seedList(p, "offers");
            case "ste/api-v1/services/get_questions": return seedList(p, "faqs");
            case "ste/api-v1/services/get_contact_us": return contactUs(p);
            case "ste/api-v1/services/get_all_transaction": return transactions(p);
            case "ste/api-v1/services/get_redemption_option": return redemptionOptions(p);
            case "ste/api-v1/services/get_redemption_field": return redemptionFields(p);
            case "ste/api-v1/services/set_redemption_beauty_app": return redeem(p);
            case "ste/api_v1/services/verify_redemption": return verifyRedemption(p);
            case "ste/api-v1/services/set_redention": return convert(p);
            case "ste/api-v1/services/notification": return deviceToken(p);
            default: throw new Refusal(404, map("Status", false, "Message", "No existe: " + path));
        }
    }

    // ---- tokens ----

    private Map<String, Object> appToken(Map<String, String> p) {
        JsonObject client = seed.getAsJsonObject("app_client");
        if (!str(client, "client_id").equals(p.get("client_id"))
                || !str(client, "client_secret").equals(p.get("client_secret"))) {
            throw new Refusal(401, error("invalid_client", "Cliente no autorizado"));
        }
        return issueTokens(null);
    }

    private Map<String, Object> userToken(Map<String, String> p) {
        checkUserClient(p);
        if ("password".equals(p.get("grant_type"))) {
            Customer customer = login(p, true);
            if (!customer.validated) {
                throw new Refusal(400, error("pin_not_validated",
                        "Tu cuenta aún no fue validada: ingresa el PIN que recibiste al registrarte"));
            }
            return issueTokens(customer.profile.get("id_card"));
        }
        if ("refresh_token".equals(p.get("grant_type"))) {
            Token refresh = refreshTokens.get(p.get("refresh_token"));
            if (refresh == null || refresh.expired()) {
                throw new Refusal(400, error("invalid_grant", "Tu sesión expiró, ingresa de nuevo"));
            }
            return issueTokens(refresh.owner);
        }
        throw new Refusal(400, error("unsupported_grant_type", "Tipo de acceso no soportado"));
    }

    private Map<String, Object> validatePin(Map<String, String> p) {
        checkUserClient(p);
        Customer customer = login(p, false);
        if (!customer.pin.equals(p.get("pin"))) throw fail("PIN incorrecto");
        customer.validated = true;
        Map<String, Object> answer = map("Status", true);
        answer.putAll(issueTokens(customer.profile.get("id_card")));
        return answer;
    }

    private void checkUserClient(Map<String, String> p) {
        for (JsonElement client : seed.getAsJsonArray("user_clients")) {
            if (client.getAsString().equals(p.get("client_id"))) return;
        }
        throw new Refusal(400, error("invalid_client", "Cliente no autorizado"));
    }

    private Customer login(Map<String, String> p, boolean oauthError) {
        Customer customer = customers.get(p.get("username"));
        if (customer == null || !customer.password.equals(p.get("password"))) {
            String message = "Usuario o contraseña incorrectos";
            throw oauthError ? new Refusal(400, error("invalid_grant", message)) : fail(message);
        }
        return customer;
    }

    private Map<String, Object> issueTokens(String owner) {
        String accessToken = randomHex();
        tokens.put(accessToken, new Token(owner, tokenMillis));
        Map<String, Object> answer = map("access_token", accessToken);
        if (owner != null) {
            String refreshToken = randomHex();
            refreshTokens.put(refreshToken, new Token(owner, refreshMillis));
            answer.put("refresh_token", refreshToken);
        }
        answer.put("expires_in", tokenMillis / 1000);
        return answer;
    }

    /** The token of the request, app's or user's; refuses an unknown or expired one. */
    private Token token(Map<String, String> p) {
        Token token = tokens.get(p.get("access_token"));
        if (token == null) throw new Refusal(401, error("invalid_token", "Token inválido"));
        if (token.expired()) {
            throw new Refusal(401, error("expired_token", "El token expiró"));
        }
        return token;
    }

    /** The customer whose user token the request carries. */
    private Customer user(Map<String, String> p) {
        Token token = token(p);
        if (token.owner == null) throw new Refusal(401, error("invalid_token", "Se requiere el token del usuario"));
        return customers.get(token.owner);
    }

    // ---- customers ----

    private Map<String, Object> register(Map<String, String> p) {
        token(p);
        for (String key : PROFILE_KEYS) {
            if (blank(p.get(key))) throw fail("Falta el dato: " + key);
        }
        if (blank(p.get("password"))) throw fail("Falta el dato: password");
        String idCard = p.get("id_card").trim();
        if (customers.containsKey(idCard)) throw fail("Ya existe una cuenta con ese carnet de identidad");
        if (byEmail(p.get("email")) != null) throw fail("Ya existe una cuenta con ese correo");
        Customer customer = new Customer();
        for (String key : PROFILE_KEYS) {
            customer.profile.put(key, p.get(key).trim());
        }
        customer.profile.put("id_card", idCard);
        customer.password = p.get("password");
        customer.pin = digits(4);
        for (JsonElement e : seed.getAsJsonArray("new_customer_cards")) {
            Card card = new Card();
            card.id = str(e.getAsJsonObject(), "id");
            card.name = str(e.getAsJsonObject(), "name_company");
            card.balance = new BigDecimal(str(e.getAsJsonObject(), "balance")).setScale(2, RoundingMode.HALF_UP);
            customer.cards.add(card);
            record(customer, "Acumulación " + card.name, money(card.balance), "accumulation");
        }
        customers.put(idCard, customer);
        // The registration PIN reaches no one by message: it is printed to standard output and
        // returned in the answer's Pin field, although the answer's text says it was sent.
        System.out.println("[melmenix-server] PIN de registro de " + idCard + ": " + customer.pin);
        return ok("Registro exitoso: valida tu cuenta con el PIN que te enviamos", "Pin", customer.pin);
    }

    private Map<String, Object> validateEmail(Map<String, String> p) {
        token(p);
        Customer customer = byEmail(p.get("email"));
        if (customer == null) throw fail("El correo no está registrado");
        // Nothing is mailed here: only the answer's text says the password went to the address,
        // and the stored password is neither sent nor reset.
        return ok("Te enviamos tu contraseña al correo " + customer.profile.get("email"));
    }

    private Map<String, Object> getCustomer(Map<String, String> p) {
        Customer customer = user(p);
        Map<String, Object> data = new LinkedHashMap<>(customer.profile);
        JsonObject country = find(seed.getAsJsonArray("countries"), customer.profile.get("country"));
        if (country != null) {
            data.put("country", str(country, "name"));
            JsonObject city = find(country.getAsJsonArray("cities"), customer.profile.get("city"));
            if (city != null) data.put("city", str(city, "name"));
        }
        data.put("cash", money(cash(customer)));
        return map("Status", true, "Data", data);
    }

    private Map<String, Object> postCustomer(Map<String, String> p) {
        Customer customer = user(p);
        Customer owner = byEmail(p.get("email"));
        if (owner != null && owner != customer) throw fail("Ya existe una cuenta con ese correo");
        for (String key : PROFILE_KEYS) {
            if (!key.equals("id_card") && p.containsKey(key)) {
                if (blank(p.get(key))) throw fail("Falta el dato: " + key);
                customer.profile.put(key, p.get(key).trim());
            }
        }
        return ok("Tus datos fueron actualizados");
    }

    private Map<String, Object> postPassword(Map<String, String> p) {
        Customer customer = user(p);
        if (!customer.password.equals(p.get("current_password"))) throw fail("La contraseña actual es incorrecta");
        if (blank(p.get("password"))) throw fail("La nueva contraseña no puede estar vacía");
        customer.password = p.get("password");
        return ok("Tu contraseña fue cambiada");
    }

    private Map<String, Object> deviceToken(Map<String, String> p) {
        Token token = token(p);
        if (token.owner == null) throw fail("Usuario no identificado");
        if (blank(p.get("device_token"))) throw fail("Falta el token del dispositivo");
        customers.get(token.owner).deviceToken = p.get("device_token");
        return ok("Dispositivo registrado");
    }

    // ---- money ----

    private Map<String, Object> cards(Map<String, String> p) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Card card : user(p).cards) {
            data.add(map("id", card.id, "name_company", card.name, "balance", money(card.balance)));
        }
        return map("Status", true, "Data", data);
    }

    private Map<String, Object> transactions(Map<String, String> p) {
        return map("Status", true, "Message", "", "Data", user(p).transactions);
    }

    private Map<String, Object> redeem(Map<String, String> p) {
        Customer customer = user(p);
        Map<String, String> given = new HashMap<>();
        for (int j = 0; p.containsKey("Fields[" + j + "][id]"); j++) {
            String content = p.get("Fields[" + j + "][content]");
            given.put(p.get("Fields[" + j + "][id]"), content == null ? "" : content.trim());
        }
        JsonObject option = null;
        for (JsonElement o : seed.getAsJsonArray("redemption_options")) {
            for (JsonElement f : o.getAsJsonObject().getAsJsonArray("fields")) {
                if (given.containsKey(str(f.getAsJsonObject(), "id"))) option = o.getAsJsonObject();
            }
        }
        if (option == null) throw fail("Completa los datos del canje");
        BigDecimal amount = null;
        for (JsonElement e : option.getAsJsonArray("fields")) {
            JsonObject field = e.getAsJsonObject();
            String content = given.get(str(field, "id"));
            if (blank(content)) throw fail("Falta el dato: " + str(field, "name"));
            if ("Select".equals(str(field, "type")) && find(field.getAsJsonArray("data"), content) == null) {
                throw fail("Valor no válido en " + str(field, "name"));
            }
            if (field.has("amount")) {
                try {
                    amount = new BigDecimal(content.replace(',', '.')).setScale(2, RoundingMode.HALF_UP);
                } catch (NumberFormatException ex) {
                    throw fail("Monto inválido");
                }
            }
        }
        if (amount == null || amount.signum() <= 0) throw fail("Monto inválido");
        if (amount.compareTo(cash(customer)) > 0) throw fail("Saldo insuficiente");
        BigDecimal left = amount;
        for (Card card : customer.cards) {
            BigDecimal take = left.min(card.balance);
            card.balance = card.balance.subtract(take);
            left = left.subtract(take);
        }
        record(customer, "Redención " + str(option, "name"), "-" + money(amount), "redemption");
        // The six-digit redemption PIN is only handed back in this answer and kept as pendingPin
        // until verify_redemption returns it once and clears it.
        customer.pendingPin = digits(6);
        return ok("Tu canje fue registrado: presenta el PIN en caja", "Pin", customer.pendingPin);
    }

    private Map<String, Object> verifyRedemption(Map<String, String> p) {
        Customer customer = user(p);
        String idCard = p.get("ci_customer");
        if (idCard != null && !idCard.equals(customer.profile.get("id_card"))) {
            throw fail("El carnet no corresponde a la sesión");
        }
        if (customer.pendingPin == null) return map("Status", false, "Message", "Sin PIN pendiente");
        String pin = customer.pendingPin;
        customer.pendingPin = null;
        return map("Status", true, "Message", pin);
    }

    /** Gathers the balances of all the customer's cards into the first one. */
    private Map<String, Object> convert(Map<String, String> p) {
        Customer customer = user(p);
        Card first = customer.cards.get(0);
        BigDecimal moved = cash(customer).subtract(first.balance);
        if (moved.signum() <= 0) throw fail("No tienes saldo en otras tarjetas para convertir");
        for (Card card : customer.cards) {
            card.balance = card == first ? card.balance.add(moved) : BigDecimal.ZERO.setScale(2);
        }
        record(customer, "Conversión a " + first.name, money(moved), "conversion");
        return ok("Convertiste <b>Bs " + money(moved) + "</b>: tu saldo quedó en " + first.name);
    }

    private static BigDecimal cash(Customer customer) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (Card card : customer.cards) {
            sum = sum.add(card.balance);
        }
        return sum;
    }

    private static void record(Customer customer, String detail, String mount, String type) {
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
        customer.transactions.add(0, map("date", date, "detail", detail, "mount", mount, "type", type));
    }

    // ---- catalogues from the seed ----

    private Map<String, Object> countries(Map<String, String> p) {
        token(p);
        return map("Status", true, "Data", idsAndNames(seed.getAsJsonArray("countries")));
    }

    private Map<String, Object> cities(Map<String, String> p) {
        token(p);
        JsonObject country = find(seed.getAsJsonArray("countries"), p.get("countryid"));
        if (country == null) throw fail("País no encontrado");
        return map("Status", true, "Message", "", "Data", country.getAsJsonArray("cities"));
    }

    private Map<String, Object> seedList(Map<String, String> p, String key) {
        token(p);
        return map("Status", true, "Message", "", "Data", seed.getAsJsonArray(key));
    }

    private Map<String, Object> contactUs(Map<String, String> p) {
        token(p);
        JsonObject support = seed.getAsJsonObject("support");
        return map("Status", true, "Phone", str(support, "phone"), "Email", str(support, "email"));
    }

    private Map<String, Object> redemptionOptions(Map<String, String> p) {
        token(p);
        return map("Status", true, "Data", idsAndNames(seed.getAsJsonArray("redemption_options")));
    }

    private Map<String, Object> redemptionFields(Map<String, String> p) {
        token(p);
        JsonObject option = find(seed.getAsJsonArray("redemption_options"), p.get("id_option"));
        if (option == null) throw fail("Opción de canje no encontrada");
        JsonArray fields = new JsonArray();
        for (JsonElement e : option.getAsJsonArray("fields")) {
            JsonObject field = e.getAsJsonObject().deepCopy();
            field.remove("amount");
            fields.add(field);
        }
        return map("Status", true, "Data", fields);
    }

    // ---- helpers ----

    private Customer byEmail(String email) {
        for (Customer customer : customers.values()) {
            if (customer.profile.get("email").equalsIgnoreCase(email == null ? "" : email.trim())) return customer;
        }
        return null;
    }

    private static List<Map<String, Object>> idsAndNames(JsonArray array) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(map("id", str(e.getAsJsonObject(), "id"), "name", str(e.getAsJsonObject(), "name")));
        }
        return list;
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String randomHex() {
        return new BigInteger(128, random).toString(16);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(pins.nextInt(10));
        }
        return sb.toString();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(String message, Object... more) {
        Map<String, Object> answer = map("Status", true, "Message", message);
        answer.putAll(map(more));
        return answer;
    }

    private static Map<String, Object> error(String error, String message) {
        return map("error", error, "Message", message);
    }

    private static Refusal fail(String message) {
        return new Refusal(400, map("Status", false, "Message", message));
    }
}
