/*
 * Stand-in for the app's own backend at http://api.example/taxi/, which can't be had here.
 * It keeps its state in memory, loaded at start from a data file (stubs/server/data.txt), and
 * answers the passenger API (/taxi/api/v1.0/...) and the driver API's trackDriver
 * (/taxi/driver/api/v1.0/trackDriver): form-encoded POSTs in, JSON out. In place of sending the
 * SMS with a client's code, login prints the number and its code on the console.
 *
 * Start: java stubs/server/apistub/ApiServer.java [port, 80 by default] [data file]
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ApiServer {
    /** Town speed, in km/h, from which the minutes a driver needs are worked out. */
    static final double TOWN_SPEED_KMH = 30;

    static class Driver {
        String id, firstName, lastName, phone, carNumber, carType, picture;
        double rate, latitude, longitude;
        final List<Double> ratings = new ArrayList<>();
        Request openRequest;
    }

    public static class Request {
        public final String id;
        public final Map<String, String> sent;
        public String state = "open";
        public final List<String> ratingMessages = new ArrayList<>();
        final Driver driver;
        final double originLatitude, originLongitude;

        Request(String id, Map<String, String> sent, Driver driver, double originLatitude, double originLongitude) {
            this.id = id;
            this.sent = sent;
            this.driver = driver;
            this.originLatitude = originLatitude;
            this.originLongitude = originLongitude;
        }
    }

    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> clientsByMobile = new HashMap<>();
    private final Random random = new Random();
    private long lastClientId;
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    public final Map<String, Request> requests = new LinkedHashMap<>();
    private final HttpServer server;

    public ApiServer(int port, String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("client")) {
                smsCodes.put(f[1], f[2]);
                clientsByMobile.put(f[3], f[1]);
                lastClientId = Math.max(lastClientId, Long.parseLong(f[1]));
            } else if (f[0].equals("driver")) {
                Driver d = new Driver();
                d.id = f[1];
                d.firstName = f[2];
                d.lastName = f[3];
                d.phone = f[4];
                d.carNumber = f[5];
                d.carType = f[6];
                d.picture = f[7];
                d.rate = Double.parseDouble(f[8]);
                d.latitude = Double.parseDouble(f[9]);
                d.longitude = Double.parseDouble(f[10]);
                drivers.put(d.id, d);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/taxi/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The driver's fields as the app reads them from "driver_data". */
    public synchronized String driverData(String driverId) {
        Driver d = drivers.get(driverId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("first_name", d.firstName);
        data.put("last_name", d.lastName);
        data.put("phone", d.phone);
        data.put("picture", d.picture);
        data.put("rate", d.rate);
        data.put("car_number", d.carNumber);
        return json(data);
    }

    public synchronized String driverOf(String requestId) {
        return requests.get(requestId).driver.id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(path, form);
        }
        byte[] out = (answer == null ? "{\"error\":true,\"errors\":\"Not found\"}" : json(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> form) {
        switch (path) {
            case "/taxi/api/v1.0/login": return login(form);
            case "/taxi/api/v1.0/checkOtp": return checkOtp(form);
            case "/taxi/api/v1.0/sendRequest": return sendRequest(form);
            case "/taxi/api/v1.0/cancelRide": return cancelRide(form);
            case "/taxi/api/v1.0/rideInfo": return rideInfo(form);
            case "/taxi/api/v1.0/driverLocation": return driverLocation(form);
            case "/taxi/api/v1.0/giveRating": return giveRating(form);
            case "/taxi/driver/api/v1.0/trackDriver": return trackDriver(form);
            default: return null;
        }
    }

    private Map<String, Object> login(Map<String, String> form) {
        if (isEmpty(form.get("mobile"))) {
            return error("Mobile number is needed");
        }
        String mobile = form.get("mobile").trim();
        String clientId = clientsByMobile.get(mobile);
        if (clientId == null) {
            clientId = String.valueOf(++lastClientId);
            clientsByMobile.put(mobile, clientId);
            smsCodes.put(clientId, String.format("%04d", random.nextInt(10000)));
        }
        System.out.println("SMS to " + mobile + ": code " + smsCodes.get(clientId));
        Map<String, Object> answer = ok();
        answer.put("client_ID", clientId);
        return answer;
    }

    private Map<String, Object> checkOtp(Map<String, String> form) {
        String code = smsCodes.get(form.get("client_ID"));
        if (code == null) {
            return error("Unknown client");
        }
        if (!code.equals(form.get("sms_code"))) {
            return error("Wrong verification code");
        }
        return ok();
    }

    private Map<String, Object> sendRequest(Map<String, String> form) {
        if (!smsCodes.containsKey(form.get("client_ID"))) {
            return error("Unknown client");
        }
        double[] origin = latLng(form.get("client_origin_latitude_longitude"));
        if (origin == null) {
            return error("The origin must be latitude,longitude");
        }
        if (isEmpty(form.get("client_pickup_date_time")) || isEmpty(form.get("client_car_type"))) {
            return error("Pickup time and car type are needed");
        }
        Driver nearest = null;
        for (Driver d : drivers.values()) {
            if (d.openRequest == null && d.carType.equals(form.get("client_car_type"))
                    && (nearest == null || km(d, origin[0], origin[1]) < km(nearest, origin[0], origin[1]))) {
                nearest = d;
            }
        }
        if (nearest == null) {
            return error("No driver available");
        }
        Request r = new Request(String.valueOf(requests.size() + 1), new HashMap<>(form), nearest, origin[0], origin[1]);
        requests.put(r.id, r);
        nearest.openRequest = r;
        Map<String, Object> answer = ok();
        answer.put("request_id", r.id);
        return answer;
    }

    private Map<String, Object> cancelRide(Map<String, String> form) {
        Request r = requests.get(form.get("request_id"));
        if (r == null || !r.state.equals("open")) {
            return error("No open request");
        }
        close(r, "cancelled");
        return ok();
    }

    private Map<String, Object> rideInfo(Map<String, String> form) {
        Request r = requests.get(form.get("request_id"));
        if (r == null) {
            return error("Unknown request");
        }
        Map<String, Object> answer = ok();
        switch (r.state) {
            case "open": answer.put("status", "Your Jahz is on the way."); break;
            case "cancelled": answer.put("status", "This ride was cancelled."); break;
            default: answer.put("status", "This ride has ended.");
        }
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("pickup_latlong", r.originLatitude + "," + r.originLongitude);
        details.put("duration", minutes(r.driver, r));
        answer.put("ride_details", details);
        return answer;
    }

    private Map<String, Object> driverLocation(Map<String, String> form) {
        Driver d = drivers.get(form.get("driver_id"));
        if (d == null || !requests.containsKey(form.get("request_id"))) {
            return error("Unknown driver or request");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("lat", d.latitude);
        info.put("lng", d.longitude);
        Map<String, Object> answer = ok();
        answer.put("info", info);
        return answer;
    }

    private Map<String, Object> giveRating(Map<String, String> form) {
        Request r = requests.get(form.get("request_id"));
        if (r == null || !r.driver.id.equals(form.get("driver_id"))) {
            return error("Unknown request or driver");
        }
        double rating;
        try {
            rating = Double.parseDouble(form.get("rating_number"));
        } catch (RuntimeException e) {
            return error("The rating must be a number");
        }
        if (rating < 1 || rating > 5) {
            return error("The rating must be from 1 to 5");
        }
        r.driver.ratings.add(rating);
        r.ratingMessages.add(form.get("rating_message"));
        double sum = 0;
        for (double each : r.driver.ratings) {
            sum += each;
        }
        r.driver.rate = sum / r.driver.ratings.size();
        if (r.state.equals("open")) {
            close(r, "ended");
        }
        return ok();
    }

    private Map<String, Object> trackDriver(Map<String, String> form) {
        Driver d = drivers.get(form.get("driver_id"));
        if (d == null) {
            return error("Unknown driver");
        }
        Map<String, Object> driver = new LinkedHashMap<>();
        driver.put("latitude", String.valueOf(d.latitude));
        driver.put("longitude", String.valueOf(d.longitude));
        if (d.openRequest != null) {
            driver.put("time", minutes(d, d.openRequest));
        }
        Map<String, Object> answer = ok();
        answer.put("driver", driver);
        return answer;
    }

    private static void close(Request r, String state) {
        r.state = state;
        if (r.driver.openRequest == r) {
            r.driver.openRequest = null;
        }
    }

    private static long minutes(Driver d, Request r) {
        return (long) Math.ceil(km(d, r.originLatitude, r.originLongitude) / TOWN_SPEED_KMH * 60);
    }

    /** Great-circle distance in km. */
    static double km(Driver d, double latitude, double longitude) {
        double p1 = Math.toRadians(d.latitude), p2 = Math.toRadians(latitude);
        double dp = p2 - p1, dl = Math.toRadians(longitude - d.longitude);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double[] latLng(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", false);
        return answer;
    }

    private static Map<String, Object> error(String why) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", true);
        answer.put("errors", why);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof String) {
            StringBuilder sb = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.append('"').toString();
        }
        return String.valueOf(value);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String data = args.length > 1 ? args[1] : "stubs/server/data.txt";
        new ApiServer(port, data).start();
        System.out.println("API server stand-in listening on 127.0.0.1:" + port);
    }
}
