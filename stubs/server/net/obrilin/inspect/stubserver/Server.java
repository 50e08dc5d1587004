/*
 * Each request goes through handle, which strips "/api/" from the path and holds the Store lock
 * for the whole call. It then routes on "METHOD path", with a trailing numeric id (optionally
 * followed by /approve or /decline) rewritten as {id}. Only POST auth/login skips the token check.
 * Records are Gson objects kept in Store lists and changed in place, and new records and tasks
 * take their ids from STORE.nextId. An exception thrown while routing is printed and answered with
 * a 500 with an empty body, and the exchange is closed in every case.
 */
package net.obrilin.inspect.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's backend, which can't be had here: a small HTTP server (JDK HttpServer +
 * Gson) on 127.0.0.1 and a free port, answering every endpoint the app calls under /api/ from the
 * in-memory Store (seeded from seed.json). It checks the X-Auth-Token / X-Auth-ClientCode headers
 * against the tokens handed out at login (and the seed users' own tokens).
 *
 * One server per JVM: Robolectric loads this class once per sandbox, so the HttpServer is kept in
 * System.getProperties() (a JDK object, shared by every class loader) and keeps its port; each
 * sandbox's copy of this class puts its own handler and Store on it when start() is called.
 */
public class Server implements HttpHandler {

    private static final String CONTEXT_KEY = "inspect.stubserver.context";
    private static final Store STORE = new Store();
    private static final Server HANDLER = new Server();
    private static boolean loaded;

    /** Starts the server (once per JVM) with this class loader's store; returns the base URL. */
    public static String start() {
        synchronized (System.getProperties()) {
            HttpContext context = (HttpContext) System.getProperties().get(CONTEXT_KEY);
            try {
                if (context == null) {
                    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                    http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "stub-server");
                            t.setDaemon(true);
                            return t;
                        }
                    }));
                    http.start();
                    context = http.createContext("/api/", HANDLER);
                    System.getProperties().put(CONTEXT_KEY, context);
                } else if (context.getHandler() != HANDLER) {
                    HttpServer http = context.getServer();
                    http.removeContext(context);
                    System.getProperties().put(CONTEXT_KEY, http.createContext("/api/", HANDLER));
                }
            } catch (IOException e) {
                throw new IllegalStateException("the stand-in server can't start", e);
            }
            if (!loaded) {
                STORE.load();
                loaded = true;
            }
            return "http://127.0.0.1:" + context.getServer().getAddress().getPort() + "/api/";
        }
    }

    /** The base URL the app is to use (starts the server when needed). */
    public static String baseUrl() {
        return start();
    }

    /** Reloads the seed: everything posted so far and every login token are dropped. */
    public static void reset() {
        start();
        STORE.load();
    }

    public static Store store() {
        return STORE;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            synchronized (STORE) {
                route(exchange, exchange.getRequestMethod() + " " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "");
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex, String call) throws IOException {
        if (call.equals("POST auth/login")) {
            login(ex, Form.read(ex));
            return;
        }
        JsonObject user = user(ex);
        if (user == null) {
            send(ex, 401, result(false, 401, "Invalid token"));
            return;
        }
        Map<String, String> query = Form.query(ex.getRequestURI().getRawQuery());
        Matcher id = Pattern.compile(".*/(\\d+)(/approve|/decline)?").matcher(call);
        long pathId = id.matches() ? Long.parseLong(id.group(1)) : 0;
        switch (id.matches() ? call.replace("/" + pathId, "/{id}") : call) {
            // Content the app downloads (GetContentWS)
            case "GET inspections-templates/get":
                send(ex, 200, wrap("inspections_templates", STORE.list("inspections_templates")));
                break;
            case "GET parcels/get":
            case "GET v2/parcels/get":
                send(ex, 200, wrap("parcels", STORE.list("parcels")));
                break;
            case "GET inspections/android/get":
                send(ex, 200, wrap("inspections", inspections()));
                break;
            case "GET tracking-trap-categories/get":
                send(ex, 200, wrap("tracking_trap_categories", STORE.list("tracking_trap_categories")));
                break;
            case "GET tracking-incidence-categories/get":
                send(ex, 200, wrap("tracking_incidence_categories", STORE.list("tracking_incidence_categories")));
                break;
            case "GET tracking-traps/get":
                send(ex, 200, wrap("tracking_traps", STORE.list("tracking_traps")));
                break;
            case "GET tracking-trap-templates/get":
                send(ex, 200, wrap("tracking_trap_templates", STORE.list("tracking_trap_templates")));
                break;
            case "GET tracking-templates/get":
                send(ex, 200, wrap("tracking_templates", STORE.list("tracking_templates")));
                break;
            case "GET tracking-trap-inspections/android/get":
                send(ex, 200, wrap("inspections", trapInspections()));
                break;
            case "GET user/roles":
                JsonObject roles = new JsonObject();
                roles.add("roles", user.get("roles"));
                roles.add("worker_id", user.get("worker_id"));
                send(ex, 200, roles);
                break;
            case "POST user/update":
                JsonObject update = body(ex);
                user.add("firebase_token", update.get("firebase_token"));
                STORE.setLastFirebaseToken(Store.text(update, "firebase_token"));
                send(ex, 200, result(true, 0, ""));
                break;
            // Uploads (multipart; the reply is the new id) and notifications (form; reply "OK")
            case "POST v3/inspections/new":
                newInspection(ex, Form.read(ex));
                break;
            case "POST tracking-inspections/new":
                newTrackingInspection(ex, Form.read(ex), "tracking_inspections", "grapes");
                break;
            case "POST tracking-incidence-inspections/new":
                newTrackingInspection(ex, Form.read(ex), "tracking_incidence_inspections", "grades");
                break;
            case "POST tracking-traps/new":
                newTrap(ex, Form.read(ex));
                break;
            case "POST tracking-traps/change-location":
                moveTrap(ex, Form.read(ex));
                break;
            case "POST tracking-trap-inspections/new":
                newTrapInspection(ex, Form.read(ex));
                break;
            case "POST inspections/notify":
                notifyOwner(ex, Form.read(ex), "inspections");
                break;
            case "POST tracking-inspections/notify":
                notifyOwner(ex, Form.read(ex), "tracking_inspections");
                break;
            case "POST tracking-incidence-inspections/notify":
                notifyOwner(ex, Form.read(ex), "tracking_incidence_inspections");
                break;
            // Tasks module: work orders
            case "GET task/work_orders":
                workOrders(ex, query);
                break;
            case "GET task/work_order":
                JsonObject order = STORE.find("work_orders", Store.number(toJson(query), "order_id"));
                if (order == null)
                    send(ex, 404, result(false, 404, "No such work order"));
                else
                    send(ex, 200, orderInfo("work_order", order(order), order));
                break;
            case "GET task/work_order_templates":
                JsonArray templates = new JsonArray();
                for (JsonElement t : STORE.list("work_order_templates"))
                    templates.add(strip(t.getAsJsonObject()));
                send(ex, 200, wrap("work_order_templates", templates));
                break;
            case "GET task/work_order_template":
                JsonObject template = STORE.find("work_order_templates", Store.number(toJson(query), "template_id"));
                if (template == null)
                    send(ex, 404, result(false, 404, "No such template"));
                else
                    send(ex, 200, orderInfo("work_order_template", strip(template), template));
                break;
            case "GET task/work_order_urgency":
                send(ex, 200, wrap("work_order_urgency", STORE.list("work_order_urgency")));
                break;
            case "GET task/workers":
                workers(ex, "1".equals(query.get("with_work_orders")));
                break;
            case "GET task/resources":
                send(ex, 200, wrap("resources", STORE.list("resources")));
                break;
            case "GET task/ubications":
                send(ex, 200, wrap("ubications", STORE.list("ubications")));
                break;
            case "GET task/tasks":
                send(ex, 200, wrap("tasks", STORE.list("tasks")));
                break;
            case "POST task/work_order":
            case "PUT task/work_order":
                saveWorkOrder(ex, body(ex), call.startsWith("PUT"));
                break;
            case "DELETE task/work_order/{id}":
                boolean deleted = STORE.remove("work_orders", pathId);
                send(ex, 200, result(deleted, deleted ? 0 : 404, deleted ? "" : "No such work order"));
                break;
            // Tasks module: work reports
            case "GET task/work_reports":
                JsonArray reports = new JsonArray();
                for (JsonElement r : STORE.list("work_reports")) {
                    if (!query.containsKey("state") || query.get("state").equals(Store.text(r.getAsJsonObject(), "state")))
                        reports.add(report(r.getAsJsonObject()));
                }
                send(ex, 200, wrap("work_reports", reports));
                break;
            case "GET task/work_report":
                JsonObject report = STORE.find("work_reports", Store.number(toJson(query), "work_report_id"));
                if (report == null) {
                    send(ex, 404, result(false, 404, "No such work report"));
                } else {
                    JsonObject info = new JsonObject();
                    info.add("work_report", report(report));
                    info.add("tasks", report.get("tasks"));
                    info.add("ubications", byIds("ubications", report.getAsJsonArray("ubication_ids")));
                    info.add("resources", byIds("resources", report.getAsJsonArray("resource_ids")));
                    send(ex, 200, info);
                }
                break;
            case "POST task/work_report":
            case "POST task/work_report/update":
                saveWorkReport(ex, Form.read(ex), call.endsWith("update"));
                break;
            case "POST task/work_report/{id}/approve":
            case "POST task/work_report/{id}/decline":
                JsonObject judged = STORE.find("work_reports", pathId);
                if (judged != null)
                    judged.addProperty("state", call.endsWith("approve") ? 2 : 1);
                send(ex, 200, result(judged != null, judged != null ? 0 : 404, judged != null ? "" : "No such work report"));
                break;
            default:
                send(ex, 404, result(false, 404, "Unknown endpoint " + call));
        }
    }

    // Login: client code (any case), username and SHA-1 password; a refusal answers 401 with no
    // body, which Functions.performPostCall turns into "" and LoginWS into a failure.
    private void login(HttpExchange ex, Form form) throws IOException {
        for (JsonElement e : STORE.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("client_code").getAsString().equalsIgnoreCase(String.valueOf(form.get("client_code")))
                    && u.get("username").getAsString().equals(form.get("username"))
                    && u.get("password").getAsString().equalsIgnoreCase(String.valueOf(form.get("password")))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                STORE.tokens.put(token, u);
                JsonObject answer = new JsonObject();
                answer.addProperty("api_token", token);
                answer.add("technician_info", technician(Store.number(u, "id")));
                answer.add("role", u.get("role"));
                send(ex, 200, answer);
                return;
            }
        }
        send(ex, 401, "");
    }

    private JsonObject user(HttpExchange ex) {
        JsonObject u = STORE.tokens.get(ex.getRequestHeaders().getFirst("X-Auth-Token"));
        String clientCode = ex.getRequestHeaders().getFirst("X-Auth-ClientCode");
        return u != null && u.get("client_code").getAsString().equalsIgnoreCase(clientCode) ? u : null;
    }

    private JsonObject technician(long id) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        JsonObject u = STORE.find("users", id);
        if (u != null) {
            t.add("name", u.get("name"));
            t.add("first_surname", u.get("first_surname"));
            t.add("email", u.get("email"));
        }
        return t;
    }

    private JsonArray inspections() {
        JsonArray out = new JsonArray();
        for (JsonElement e : STORE.list("inspections")) {
            JsonObject i = e.getAsJsonObject();
            JsonObject o = copy(i, "name", "x", "y", "x_gps", "y_gps", "datetime", "notified", "owner_visible", "fields");
            o.addProperty("idInspection", String.valueOf(Store.number(i, "id")));
            o.add("technician", technician(Store.number(i, "technician_id")));
            JsonObject template = new JsonObject();
            template.addProperty("inspection_template_id", Store.number(i, "inspection_template_id"));
            JsonObject t = STORE.find("inspections_templates", Store.number(i, "inspection_template_id"));
            template.add("name", t == null ? null : t.get("name"));
            o.add("template", template);
            JsonObject parcel = new JsonObject();
            JsonObject p = STORE.find("parcels", Store.number(i, "parcel_id"));
            if (p != null) {
                parcel = copy(p, "name", "coordinates", "custom_id", "sigpac_code", "centroid", "visible");
                parcel.addProperty("id", String.valueOf(Store.number(p, "parcel_id")));
                parcel.addProperty("owner_id", String.valueOf(Store.number(p.getAsJsonObject("owner"), "id")));
            }
            o.add("parcel", parcel);
            out.add(o);
        }
        return out;
    }

    private JsonArray trapInspections() {
        JsonArray out = new JsonArray();
        for (JsonElement e : STORE.list("tracking_trap_inspections")) {
            JsonObject i = e.getAsJsonObject();
            JsonObject o = copy(i, "name", "observations", "gps_x", "gps_y", "datetime", "notified", "owner_visible", "fields");
            o.addProperty("databaseId", String.valueOf(Store.number(i, "id")));
            o.add("technician", technician(Store.number(i, "technician_id")));
            JsonObject trap = STORE.find("tracking_traps", Store.number(i, "tracking_trap_id"));
            JsonObject template = new JsonObject();
            template.addProperty("template_id", Store.number(i, "tracking_trap_template_id"));
            template.addProperty("tracking_trap_category_id", trap == null ? 0 : Store.number(trap, "tracking_trap_category_id"));
            JsonObject t = STORE.find("tracking_trap_templates", Store.number(i, "tracking_trap_template_id"));
            template.add("name", t == null ? null : t.get("name"));
            o.add("template", template);
            if (trap == null) {
                trap = new JsonObject();
                trap.addProperty("id", 0);
            }
            o.add("trap", trap);
            out.add(o);
        }
        return out;
    }

    private void newInspection(HttpExchange ex, Form f) throws IOException {
        JsonObject i = upload(f, "inspections", "name", "x", "y", "x_gps", "y_gps", "datetime");
        numbers(i, f, "inspection_template_id", "parcel_id", "technician_id");
        i.add("fields", fieldValues(f.get("fields_values")));
        send(ex, 200, Store.text(i, "id"));
    }

    private void newTrapInspection(HttpExchange ex, Form f) throws IOException {
        JsonObject i = upload(f, "tracking_trap_inspections", "name", "observations", "datetime");
        numbers(i, f, "tracking_trap_template_id", "tracking_trap_id", "technician_id");
        i.addProperty("gps_x", f.get("x_gps"));
        i.addProperty("gps_y", f.get("y_gps"));
        i.add("fields", fieldValues(f.get("fields_values")));
        send(ex, 200, Store.text(i, "id"));
    }

    // Tracking inspections keep their points ("grapes"), incidence inspections their "grades",
    // as the JSON the app sends.
    private void newTrackingInspection(HttpExchange ex, Form f, String list, String points) throws IOException {
        JsonObject i = upload(f, list, "name", "datetime");
        numbers(i, f, "parcel_id", "technician_id", "tracking_template_id", "category_id");
        i.add(points, new JsonParser().parse(f.get(points)).getAsJsonArray());
        send(ex, 200, Store.text(i, "id"));
    }

    /** A new record with a new id, the given fields as sent, the flags and the files. */
    private JsonObject upload(Form f, String list, String... texts) {
        JsonObject i = new JsonObject();
        i.addProperty("id", STORE.nextId());
        for (String key : texts)
            i.addProperty(key, f.get(key));
        i.addProperty("notified", String.valueOf("1".equals(f.get("notify"))));
        i.addProperty("owner_visible", String.valueOf("1".equals(f.get("owner_visible"))));
        i.add("files", f.files);
        STORE.list(list).add(i);
        return i;
    }

    private static void numbers(JsonObject record, Form f, String... keys) {
        for (String key : keys) {
            if (f.get(key) != null)
                record.addProperty(key, Long.parseLong(f.get(key)));
        }
    }

    private JsonArray fieldValues(String json) {
        JsonArray out = new JsonArray();
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
            JsonObject value = new JsonObject();
            value.addProperty("field_id", Store.number(e.getAsJsonObject(), "field_id"));
            value.add("value", e.getAsJsonObject().get("value"));
            value.addProperty("id_field_value", STORE.nextId());
            out.add(value);
        }
        return out;
    }

    private void newTrap(HttpExchange ex, Form f) throws IOException {
        JsonObject trap = new JsonObject();
        long id = STORE.nextId();
        trap.addProperty("id", id);
        for (String key : new String[]{"name", "tracking_trap_category_id", "parcel_id", "gps_x", "gps_y", "created_date", "end_date", "emails"})
            trap.addProperty(key, f.get(key));
        JsonArray templateIds = new JsonArray();
        for (String templateId : String.valueOf(f.get("templates")).split(",")) {
            if (templateId.matches("\\d+"))
                templateIds.add(Long.parseLong(templateId));
        }
        trap.add("templateIds", templateIds);
        STORE.list("tracking_traps").add(trap);
        send(ex, 200, String.valueOf(id));
    }

    private void moveTrap(HttpExchange ex, Form f) throws IOException {
        JsonObject trap = STORE.find("tracking_traps", Store.number(toJson(f.fields), "trap_id"));
        if (trap == null) {
            send(ex, 404, "");
            return;
        }
        trap.addProperty("gps_x", f.get("gps_x"));
        trap.addProperty("gps_y", f.get("gps_y"));
        STORE.list("trap_moves").add(toJson(f.fields));
        send(ex, 200, "OK");
    }

    private void notifyOwner(HttpExchange ex, Form f, String list) throws IOException {
        JsonObject record = STORE.find(list, Store.number(toJson(f.fields), "inspection_id"));
        if (record == null) {
            send(ex, 404, "");
            return;
        }
        record.addProperty("notified", "true");
        send(ex, 200, "OK");
    }

    // closed=1 gives the closed orders (state 1), closed=0 the others; assigned_worker_ids comes
    // as List.toString ("[3, 7]") and keeps the orders with a task of one of those workers.
    private void workOrders(HttpExchange ex, Map<String, String> query) throws IOException {
        Set<Long> workerIds = new HashSet<>();
        Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(query.get("assigned_worker_ids")));
        while (m.find())
            workerIds.add(Long.parseLong(m.group()));
        JsonArray out = new JsonArray();
        for (JsonElement e : STORE.list("work_orders")) {
            JsonObject o = e.getAsJsonObject();
            if (query.containsKey("closed") && (Store.number(o, "state") == 1) != "1".equals(query.get("closed")))
                continue;
            if (!workerIds.isEmpty() && !hasWorker(o, workerIds))
                continue;
            out.add(order(o));
        }
        send(ex, 200, wrap("work_orders", out));
    }

    private static boolean hasWorker(JsonObject order, Set<Long> workerIds) {
        for (JsonElement task : order.getAsJsonArray("tasks")) {
            for (JsonElement worker : task.getAsJsonObject().getAsJsonArray("worker_ids")) {
                if (workerIds.contains(worker.getAsLong()))
                    return true;
            }
        }
        return false;
    }

    // with_work_orders=1 keeps the workers that have a task in some work order;
    // responsibles_ids are those who can be in charge, ot_task_workers_ids those who can do tasks.
    private void workers(HttpExchange ex, boolean withWorkOrders) throws IOException {
        Set<Long> assigned = new HashSet<>();
        for (JsonElement o : STORE.list("work_orders")) {
            for (JsonElement task : o.getAsJsonObject().getAsJsonArray("tasks")) {
                for (JsonElement worker : task.getAsJsonObject().getAsJsonArray("worker_ids"))
                    assigned.add(worker.getAsLong());
            }
        }
        JsonArray workers = new JsonArray();
        JsonArray responsibles = new JsonArray();
        JsonArray taskWorkers = new JsonArray();
        for (JsonElement e : STORE.list("workers")) {
            JsonObject w = e.getAsJsonObject();
            long id = Store.number(w, "id");
            if (withWorkOrders && !assigned.contains(id))
                continue;
            workers.add(w);
            if (Store.number(w, "is_manager") == 1 || Store.number(w, "is_responsible") == 1)
                responsibles.add(id);
            if (Store.number(w, "is_worker") == 1)
                taskWorkers.add(id);
        }
        JsonObject out = wrap("workers", workers);
        out.add("responsibles_ids", responsibles);
        out.add("ot_task_workers_ids", taskWorkers);
        send(ex, 200, out);
    }

    /** A work order as listed: its own fields plus the names of its responsible and urgency. */
    private JsonObject order(JsonObject o) {
        JsonObject out = strip(o);
        out.addProperty("responsible_user_name", workerName(Store.number(o, "responsible_user_id")));
        JsonObject urgency = STORE.find("work_order_urgency", Store.number(o, "task_urgency_id"));
        out.add("task_urgency_name", urgency == null ? null : urgency.get("name"));
        return out;
    }

    /** WorkOrderInfoDTO / WorkOrderTemplateInfoDTO: the head, tasks with worker names, locations, resources. */
    private JsonObject orderInfo(String headKey, JsonObject head, JsonObject stored) {
        JsonObject info = new JsonObject();
        info.add(headKey, head);
        JsonArray tasks = new JsonArray();
        for (JsonElement e : stored.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject().deepCopy();
            JsonArray names = new JsonArray();
            for (JsonElement worker : task.getAsJsonArray("worker_ids"))
                names.add(workerName(worker.getAsLong()));
            task.add("worker_names", names);
            tasks.add(task);
        }
        info.add("tasks", tasks);
        info.add("ubications", byIds("ubications", stored.getAsJsonArray("ubication_ids")));
        info.add("resources", byIds("resources", stored.getAsJsonArray("resource_ids")));
        return info;
    }

    // POST creates (state 0, opened), PUT updates the order with the request's id; tasks sent with
    // id 0 get a new id.
    private void saveWorkOrder(HttpExchange ex, JsonObject request, boolean update) throws IOException {
        JsonObject order = update ? STORE.find("work_orders", Store.number(request, "id")) : new JsonObject();
        if (order == null) {
            send(ex, 200, result(false, 404, "No such work order"));
            return;
        }
        if (!update) {
            order.addProperty("id", STORE.nextId());
            order.addProperty("description", "");
            order.addProperty("is_budget", 0);
            order.addProperty("state_budget", 0);
            order.addProperty("is_auth", 0);
            order.addProperty("state", 0);
            STORE.list("work_orders").add(order);
        }
        for (String key : new String[]{"tasks_work_order_template_id", "name", "responsible_user_id", "deadline_date", "task_urgency_id"})
            order.add(key, request.get(key));
        order.add("ubication_ids", orEmpty(request.get("ubication_ids")));
        order.add("resource_ids", orEmpty(request.get("resource_ids")));
        Set<Long> finished = new HashSet<>();
        for (JsonElement e : orEmpty(order.get("tasks"))) {
            if (Store.number(e.getAsJsonObject(), "is_finish") == 1)
                finished.add(Store.number(e.getAsJsonObject(), "id"));
        }
        JsonArray tasks = new JsonArray();
        for (JsonElement e : orEmpty(request.get("tasks"))) {
            JsonObject t = copy(e.getAsJsonObject(), "tasks_tasks_id", "tasks_name", "task_description");
            long taskId = Store.number(e.getAsJsonObject(), "id");
            t.addProperty("id", taskId != 0 ? taskId : STORE.nextId());
            nameByType(t);
            t.add("worker_ids", orEmpty(e.getAsJsonObject().get("worker_ids")));
            t.addProperty("is_finish", finished.contains(taskId) ? 1 : 0);
            tasks.add(t);
        }
        order.add("tasks", tasks);
        JsonObject answer = result(true, 0, "");
        answer.add("content", order.get("id"));
        send(ex, 200, answer);
    }

    /** A work report as listed: its own fields plus the names of its people and work order. */
    private JsonObject report(JsonObject r) {
        JsonObject out = strip(r);
        out.addProperty("in_charge_user_name", workerName(Store.number(r, "in_charge_user_id")));
        out.addProperty("worker_name", workerName(Store.number(r, "worker_id")));
        JsonObject order = STORE.find("work_orders", Store.number(r, "tasks_work_order_id"));
        out.add("tasks_work_order_name", order == null ? null : order.get("name"));
        return out;
    }

    // The "data" field holds the WorkReportRequestDTO as JSON; photo_path_1..3 are file parts. A
    // new or updated report is pending (state 0); an update keeps the photos it is not sent.
    private void saveWorkReport(HttpExchange ex, Form f, boolean update) throws IOException {
        JsonObject data = new JsonParser().parse(f.get("data")).getAsJsonObject();
        JsonObject report = update ? STORE.find("work_reports", Store.number(data, "id")) : new JsonObject();
        if (report == null) {
            send(ex, 200, result(false, 404, "No such work report"));
            return;
        }
        if (!update) {
            report.addProperty("id", STORE.nextId());
            STORE.list("work_reports").add(report);
        }
        for (String key : new String[]{"name", "description", "observations", "hours", "date_time", "worker_id", "in_charge_user_id", "tasks_work_order_id"}) {
            // An update keeps the stored worker, order and description where the app sends none
            boolean none = data.get(key) == null || data.get(key).isJsonNull() || (key.endsWith("_id") && Store.number(data, key) == 0);
            if (!(update && none && (key.equals("worker_id") || key.equals("tasks_work_order_id") || key.equals("description"))))
                report.add(key, data.get(key));
        }
        // A new report without a worker or a date is the caller's, of the day of the call
        if (!update && Store.number(report, "worker_id") == 0)
            report.add("worker_id", user(ex).get("worker_id"));
        if (!update && Store.text(report, "date_time") == null)
            report.addProperty("date_time", LocalDate.now().toString());
        report.addProperty("state", 0);
        for (int n = 1; n <= 3; n++) {
            JsonObject file = f.files.getAsJsonObject("photo_path_" + n);
            if (file != null || !update)
                report.add("photo_path_" + n, file == null ? null : file.get("filename"));
        }
        report.add("ubication_ids", orEmpty(data.get("ubication_ids")));
        report.add("resource_ids", orEmpty(data.get("resource_ids")));
        JsonArray tasks = new JsonArray();
        for (JsonElement e : orEmpty(data.get("tasks"))) {
            JsonObject t = copy(e.getAsJsonObject(), "tasks_work_order_tasks_id", "tasks_tasks_id", "task_description", "hours", "is_finish");
            t.addProperty("id", STORE.nextId());
            t.add("tasks_name", e.getAsJsonObject().get("task_name"));
            nameByType(t);
            tasks.add(t);
        }
        report.add("tasks", tasks);
        JsonObject answer = result(true, 0, "");
        answer.add("content", report.get("id"));
        send(ex, 200, answer);
    }

    private String workerName(long id) {
        JsonObject w = STORE.find("workers", id);
        if (w == null)
            return "";
        List<String> parts = new ArrayList<>();
        for (String key : new String[]{"name", "first_surname", "second_surname"}) {
            if (Store.text(w, key) != null)
                parts.add(Store.text(w, key));
        }
        return String.join(" ", parts);
    }

    private JsonArray byIds(String list, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : orEmpty(ids)) {
            JsonObject record = STORE.find(list, id.getAsLong());
            if (record != null)
                out.add(record);
        }
        return out;
    }

    /** A copy without the server's own link lists (tasks, ubication_ids, resource_ids). */
    private static JsonObject strip(JsonObject o) {
        JsonObject out = o.deepCopy();
        out.remove("tasks");
        out.remove("ubication_ids");
        out.remove("resource_ids");
        return out;
    }

    /** A task chosen by its type is sent without a name: it takes the type's name. */
    private static void nameByType(JsonObject t) {
        JsonObject type = STORE.find("tasks", Store.number(t, "tasks_tasks_id"));
        if (type != null && (Store.text(t, "tasks_name") == null || Store.text(t, "tasks_name").isEmpty()))
            t.add("tasks_name", type.get("name"));
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys)
            out.add(key, from.get(key));
        return out;
    }

    private static JsonArray orEmpty(JsonElement e) {
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static JsonObject toJson(Map<String, String> map) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> entry : map.entrySet())
            o.addProperty(entry.getKey(), entry.getValue());
        return o;
    }

    private static JsonObject wrap(String key, JsonArray list) {
        JsonObject o = new JsonObject();
        o.add(key, list);
        return o;
    }

    /** The BaseResponse envelope. */
    private static JsonObject result(boolean success, long code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", success ? "success" : "error");
        o.addProperty("error_code", code);
        o.addProperty("error_msg", message);
        return o;
    }

    private static JsonObject body(HttpExchange ex) {
        return new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(ex, status, json.toString());
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        write(ex, status, text);
    }

    private static void write(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
