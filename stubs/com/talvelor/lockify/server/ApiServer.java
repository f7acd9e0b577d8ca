/*
 * Stand-in for the Lockify API server, which can't be had here: a small working server on the
 * JDK's HTTP server with Gson, keeping everything in memory. It answers every call of
 * network.ApiInterface: agents sign up and log in, their devices are registered (a duplicate IMEI
 * is refused), listed and removed, the dashboard counts are computed from those devices, and each
 * agent's profile is stored with its two images, which it then serves under /images/.
 * Start it alone with: mvn -q compile exec:java   (127.0.0.1:8080)
 */
package com.talvelor.lockify.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    public static final int DEFAULT_PORT = 8080;
    private static final String UNLOCKED = "0";
    private static final String LOCKED = "1";

    private final Gson gson = new Gson();
    private final List<Agent> agents = new ArrayList<>();
    private final List<Device> devices = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final HttpServer server;

    static class Agent {
        int id;
        String name, phone, shop, password;
        // Keys come only from a purchase, which this stand-in doesn't sell.
        int totalKeys;
        Map<String, String> profile;
    }

    static class Device {
        int id, agentId;
        String customer, phone, email, loanId, financeBy, downPayment, emiAmount, noOfEmi, imei, imei2;
        String status = UNLOCKED;
        LocalDate registeredOn = LocalDate.now();
        boolean removed;
    }

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new ApiServer(port).start();
        System.out.println("Lockify API stand-in on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                send(exchange, 200, "image/jpeg", images.get(path.substring(8)));
                return;
            }
            Object answer = answer(exchange.getRequestMethod() + " " + path, exchange);
            if (answer == null) {
                sendJson(exchange, 404, result("F", "Not found"));
            } else {
                sendJson(exchange, 200, answer);
            }
        } catch (UnknownAgentException e) {
            sendJson(exchange, 404, result("F", "Unknown agent"));
        } catch (RuntimeException e) {
            sendJson(exchange, 400, result("F", "Bad request: " + e.getMessage()));
        }
    }

    private void sendJson(HttpExchange exchange, int code, Object answer) throws IOException {
        send(exchange, code, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String call, HttpExchange exchange) throws IOException {
        switch (call) {
            case "POST /signup":
                return signUp(body(exchange));
            case "POST /login":
                return login(body(exchange));
            case "GET /loans":
                return loans(agent(query(exchange)));
            case "POST /delete_user":
                return deleteDevice(body(exchange));
            case "GET /counts":
                return counts(agent(query(exchange)));
            case "GET /profile":
                return profile(agent(query(exchange)));
            case "POST /profile":
                return saveProfile(body(exchange), "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/");
            case "POST /register_device":
                return registerDevice(body(exchange));
            default:
                return null;
        }
    }

    private Map<String, Object> signUp(JsonObject body) {
        String phone = text(body, "phone");
        if (text(body, "name").isEmpty() || phone.isEmpty() || text(body, "agent_shop").isEmpty() || text(body, "password").isEmpty()) {
            return result("F", "Name, mobile number, shop name and password are required");
        }
        for (Agent agent : agents) {
            if (agent.phone.equals(phone)) {
                return result("F", "This mobile number is already registered");
            }
        }
        Agent agent = new Agent();
        agent.id = agents.size() + 1;
        agent.name = text(body, "name");
        agent.phone = phone;
        agent.shop = text(body, "agent_shop");
        agent.password = text(body, "password");
        agents.add(agent);
        return result("S", "Sign up successful, you can log in now");
    }

    private Map<String, Object> login(JsonObject body) {
        for (Agent agent : agents) {
            if (agent.phone.equals(text(body, "phone")) && agent.password.equals(text(body, "password"))) {
                Map<String, Object> answer = result("S", "Login successful");
                answer.put("id", agent.id);
                answer.put("name", agent.name);
                answer.put("phone", agent.phone);
                answer.put("shop", agent.shop);
                return answer;
            }
        }
        return result("F", "Invalid mobile number or password");
    }

    private Map<String, Object> loans(Agent agent) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Device device : devices) {
            if (device.agentId == agent.id && !device.removed) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", device.id);
                row.put("customer", device.customer);
                row.put("phone", device.phone);
                row.put("financeBy", device.financeBy);
                row.put("imei", device.imei);
                row.put("imei2", device.imei2);
                row.put("status", device.status);
                rows.add(row);
            }
        }
        Map<String, Object> answer = result("S", rows.isEmpty() ? "No devices" : "Devices");
        answer.put("data", rows);
        return answer;
    }

    private Map<String, Object> deleteDevice(JsonObject body) {
        int id = body.get("userId").getAsInt();
        for (Device device : devices) {
            if (device.id == id && !device.removed) {
                device.removed = true;
                return result("S", "Device removed successfully");
            }
        }
        // An unknown or already removed device is answered with 404.
        return null;
    }

    private Map<String, Object> counts(Agent agent) {
        int today = 0, active = 0, pending = 0, locked = 0, removed = 0, used = 0;
        for (Device device : devices) {
            if (device.agentId != agent.id) {
                continue;
            }
            // Every registration takes a key, whether or not the device was removed later.
            used++;
            if (device.removed) {
                removed++;
                continue;
            }
            if (device.registeredOn.equals(LocalDate.now())) {
                today++;
            }
            if (UNLOCKED.equals(device.status)) {
                active++;
            } else if (LOCKED.equals(device.status)) {
                locked++;
            } else {
                pending++;
            }
        }
        Map<String, Object> answer = result("S", "Counts");
        answer.put("todaysActivation", today);
        answer.put("activeDevice", active);
        answer.put("pendingDevice", pending);
        answer.put("lockedDevice", locked);
        answer.put("removedDevice", removed);
        answer.put("totalKey", agent.totalKeys);
        answer.put("usedKey", used);
        answer.put("availableKey", Math.max(0, agent.totalKeys - used));
        return answer;
    }

    private Map<String, Object> profile(Agent agent) {
        Map<String, Object> answer = result("S", agent.profile == null ? "No profile yet" : "Profile");
        answer.put("profile", agent.profile);
        return answer;
    }

    private Map<String, Object> saveProfile(JsonObject body, String imageBase) {
        Agent agent = agent(text(body, "agent_id"));
        Map<String, String> profile = new HashMap<>();
        for (String key : new String[]{"email", "shop", "pincode", "address", "city", "state"}) {
            profile.put(key, text(body, key));
        }
        String displayPhone = text(body, "display_phone");
        profile.put("displayPhone", displayPhone.isEmpty() ? text(body, "mobileNo") : displayPhone);
        profile.put("profilePic", storeImage(agent, "profile_pic", text(body, "profile_pic"), imageBase));
        profile.put("paymentQr", storeImage(agent, "payment_qr", text(body, "payment_qr"), imageBase));
        agent.profile = profile;
        if (!text(body, "name").isEmpty()) {
            agent.name = text(body, "name");
        }
        return result("S", "Profile saved successfully");
    }

    /**
     * Keeps a Base64 image and gives its address; an empty one keeps the image stored before.
     */
    private String storeImage(Agent agent, String kind, String base64, String imageBase) {
        String name = agent.id + "_" + kind + ".jpg";
        if (!base64.isEmpty()) {
            images.put(name, Base64.getDecoder().decode(base64));
        }
        return images.containsKey(name) ? imageBase + name : "";
    }

    private Map<String, Object> registerDevice(JsonObject body) {
        Agent agent = agent(text(body, "agent_id"));
        String imei = text(body, "imei"), imei2 = text(body, "second_imei");
        if (imei.equals(imei2)) {
            return result("F", "The two IMEI numbers must differ");
        }
        for (Device device : devices) {
            if (!device.removed && (device.imei.equals(imei) || device.imei2.equals(imei)
                    || device.imei.equals(imei2) || device.imei2.equals(imei2))) {
                return result("F", "IMEI already registered with another device");
            }
        }
        Device device = new Device();
        device.id = devices.size() + 1;
        device.agentId = agent.id;
        device.loanId = text(body, "loan_id");
        device.customer = text(body, "customer");
        device.phone = text(body, "phone");
        device.email = text(body, "email");
        device.financeBy = text(body, "finance_by");
        device.downPayment = text(body, "down_payment");
        device.emiAmount = text(body, "emi_amount");
        device.noOfEmi = text(body, "no_of_emi");
        device.imei = imei;
        device.imei2 = imei2;
        devices.add(device);
        return result("S", "Device registered successfully");
    }

    /**
     * The agent with this id; an unknown one is answered with 404.
     */
    private Agent agent(String id) {
        for (Agent agent : agents) {
            if (String.valueOf(agent.id).equals(id)) {
                return agent;
            }
        }
        throw new UnknownAgentException();
    }

    private static class UnknownAgentException extends RuntimeException {
    }

    private static Map<String, Object> result(String status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * The agent_id of the query string.
     */
    private static String query(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("agent_id=")) {
                    return URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
