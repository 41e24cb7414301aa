/*
 * Stand-in for the shop's server, which can't be had here: a small working replacement on the
 * JDK's own HTTP server. It serves every endpoint the app calls under
 * http://localhost:PORT/quasanor/index.php/api/NAME from its own data, loaded from seed.xml beside
 * this file: shops, mechanics and their jobs. It checks the app key and the password, answers a
 * mechanic's own jobs of the asked shop only, stores uploaded files under its upload folder with
 * their names on the job, and applies uploadUpdateJob to the job. downloadJob delivers each job,
 * and each change that the shop makes to it, once: a job's download_status is absent until it is
 * served, "1" once served and "0" when the shop changes it after that (tests change a job through
 * job(...)). Data lives in memory for as long as the server runs.
 *
 * Start it alone: java -cp target/test-classes shopserver.ShopServer [port] (default 8089).
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ShopServer {
    public static final int PORT = 8089;
    private static final String PREFIX = "/quasanor/index.php/api/";

    /** The fields of a job in downloadJob's reply, in the order of the app's job file. */
    static final String[] JOB_KEYS = ("job_no engine_no type_id model_id car_id owner_firstname owner_lastname owner_telno"
            + " owner_gender owner_address country receive_date apointment_date apointment_time service_id note repair_id"
            + " delete_flag job_status skc_approve skc_reason ad_approve ad_reason job2server contact_name contact_tel"
            + " create_by create_date update_by update_date sidx job_flag download_status amount_hr last_download"
            + " contact_address_latitude contact_address_longitude purchase_date times_service distance osc_approve"
            + " osc_reason service_name model_name type_name approve_desc repair_name shop_name picture1 picture2 picture3"
            + " picture4 signature_repair date_fixing repair_amount signature_customer customer_signdate score1 score2"
            + " score3 score4 score5 repair_reason repair_times currency job_reason contact_reason").split(" ");

    /** uploadUpdateJob's form fields and the job fields they set. */
    private static final String[][] UPDATE_FIELDS = {
            {"jobStatus", "job_status"}, {"jobFlag", "job_flag"}, {"amountHr", "amount_hr"},
            {"contactName", "contact_name"}, {"contactTel", "contact_tel"},
            {"contactAddressLatitude", "contact_address_latitude"}, {"contactAddressLongitude", "contact_address_longitude"},
            {"repairAmount", "repair_amount"}, {"currency", "currency"}, {"repairReason", "repair_reason"},
            {"fixingDate", "date_fixing"}, {"customerSigndate", "customer_signdate"}, {"contactReason", "contact_reason"},
            {"score1", "score1"}, {"score2", "score2"}, {"score3", "score3"}, {"score4", "score4"},
            {"jobReason", "job_reason"}, {"contactAddDatetime", "contact_add_datetime"}};

    private final String appKey;
    private final List<Map<String, String>> shops = new ArrayList<>();
    private final List<Map<String, String>> mechanics = new ArrayList<>();
    private final List<Map<String, String>> jobs = new ArrayList<>();
    private final File uploadDir;
    private HttpServer server;

    public ShopServer(File seed, File uploadDir) throws Exception {
        this.uploadDir = uploadDir;
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed);
        appKey = doc.getDocumentElement().getAttribute("appKey");
        read(doc, "shop", shops);
        read(doc, "mechanic", mechanics);
        read(doc, "job", jobs);
    }

    private static void read(org.w3c.dom.Document doc, String tag, List<Map<String, String>> into) {
        NodeList nodes = doc.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            NamedNodeMap attributes = ((Element) nodes.item(i)).getAttributes();
            Map<String, String> row = new HashMap<>();
            for (int a = 0; a < attributes.getLength(); a++) {
                row.put(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
            }
            into.add(row);
        }
    }

    /** The seed file that ships beside this class. */
    public static File seedFile() {
        return new File(new File(System.getProperty("user.dir"), "stubs/server"), "seed.xml");
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = new ShopServer(seedFile(), Files.createTempDirectory("shop-uploads").toFile());
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Shop server stand-in on http://localhost:" + server.server.getAddress().getPort() + PREFIX);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A job of the seed or of later uploads, by its number; its fields may be changed in place. */
    public synchronized Map<String, String> job(String jobNo) {
        for (Map<String, String> job : jobs) {
            if (jobNo.equals(job.get("job_no"))) {
                return job;
            }
        }
        return null;
    }

    public File uploadDir() {
        return uploadDir;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseBody(exchange, form, files);
            if (!"POST".equals(exchange.getRequestMethod()) || !appKey.equals(form.get("appKey"))) {
                status = 403;
                reply = "{\"error\":\"wrong app key\"}";
            } else {
                reply = answer(exchange.getRequestURI().getPath().substring(PREFIX.length()), form, files);
                if (reply == null) {
                    status = 404;
                    reply = "{\"error\":\"unknown call\"}";
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = "{\"error\":" + quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String call, Map<String, String> form, Map<String, byte[]> files) throws IOException {
        switch (call) {
            case "repairLogin": {
                Map<String, String> mechanic = mechanic(form.get("userName"));
                boolean ok = mechanic != null && mechanic.get("password").equals(form.get("password"));
                return "{\"message\":[{\"status\":\"" + ok + "\",\"message\":" + quote(ok ? "login success" : "wrong user name or password")
                        + ",\"shopId\":" + quote(ok ? mechanic.get("shop") : "") + "}]}";
            }
            case "getShopLs": {
                List<String> rows = new ArrayList<>();
                for (Map<String, String> shop : shops) {
                    if (shop.get("sidx").equals(form.get("sidx"))) {
                        rows.add(object(shop, "shop_name"));
                    }
                }
                return "{\"shopLs\":" + rows + "}";
            }
            case "getRepairUserInfo": {
                Map<String, String> mechanic = mechanic(form.get("repairUserName"));
                String row = mechanic == null ? "" : object(mechanic, "repair_id", "repair_name", "repair_telno", "repair_address", "email");
                return "{\"repairInfo\":[" + row + "]}";
            }
            case "downloadJob": {
                // jobs not yet delivered that are still work to do, and delivered jobs changed since
                List<String> rows = new ArrayList<>();
                for (Map<String, String> job : jobsOf(form)) {
                    String delivered = job.get("download_status");
                    String status = job.get("job_status");
                    if (delivered == null ? !"5".equals(status) && !"8".equals(status) : "0".equals(delivered)) {
                        job.put("download_status", "1");
                        rows.add(object(job, JOB_KEYS));
                    }
                }
                return "{\"jobLs\":" + rows + "}";
            }
            case "downloadHistoryJob": {
                List<String> rows = new ArrayList<>();
                for (Map<String, String> job : jobsOf(form)) {
                    if (job.get("date_fixing") != null && job.get("date_fixing").length() >= 10) {
                        rows.add(object(job, "date_fixing", "repair_reason", "engine_no"));
                    }
                }
                return "{\"jobHistLs\":" + rows + "}";
            }
            case "uploadPic1":
            case "uploadPic2":
            case "uploadPic3":
            case "uploadPic4":
                return store(form, files, "picture" + call.charAt(call.length() - 1), "picture" + call.charAt(call.length() - 1));
            case "uploadSignatureRepair":
                return store(form, files, "signatureRepair", "signature_repair");
            case "uploadSignatureCustomer":
                return store(form, files, "signatureCustomer", "signature_customer");
            case "uploadUpdateJob": {
                Map<String, String> job = shopJob(form);
                for (String[] field : UPDATE_FIELDS) {
                    if (form.containsKey(field[0])) {
                        job.put(field[1], form.get(field[0]));
                    }
                }
                return done(form, "job updated");
            }
            default:
                return null;
        }
    }

    private Map<String, String> mechanic(String userName) {
        for (Map<String, String> mechanic : mechanics) {
            if (mechanic.get("user").equals(userName)) {
                return mechanic;
            }
        }
        return null;
    }

    // the jobs of the asked shop that belong to the asked mechanic
    private List<Map<String, String>> jobsOf(Map<String, String> form) {
        Map<String, String> mechanic = mechanic(form.get("repairUserName"));
        List<Map<String, String>> own = new ArrayList<>();
        for (Map<String, String> job : jobs) {
            if (mechanic != null && job.get("sidx").equals(form.get("shopId")) && job.get("repair_id").equals(mechanic.get("repair_id"))) {
                own.add(job);
            }
        }
        return own;
    }

    private Map<String, String> shopJob(Map<String, String> form) {
        Map<String, String> job = job(String.valueOf(form.get("jobNo")));
        if (job == null || !job.get("sidx").equals(form.get("shopId"))) {
            throw new IllegalArgumentException("no job " + form.get("jobNo") + " in shop " + form.get("shopId"));
        }
        return job;
    }

    private String store(Map<String, String> form, Map<String, byte[]> files, String nameField, String jobField) throws IOException {
        Map<String, String> job = shopJob(form);
        String name = form.get(nameField);
        if (name == null || !files.containsKey("image0") || !name.matches("[A-Za-z0-9_.]+")) {
            throw new IllegalArgumentException("no file or file name");
        }
        File dir = new File(uploadDir, job.get("job_no"));
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), files.get("image0"));
        job.put(jobField, name);
        return done(form, "file stored");
    }

    private static String done(Map<String, String> form, String message) {
        return "{\"message\":[{\"status\":\"true\",\"message\":" + quote(message) + ",\"shopId\":" + quote(form.get("shopId"))
                + ",\"jobNo\":" + quote(form.get("jobNo")) + "}]}";
    }

    // a JSON object of the given fields; a field the data lacks is null, as the app reads it
    private static String object(Map<String, String> row, String... keys) {
        StringBuilder json = new StringBuilder("{");
        for (String key : keys) {
            json.append(json.length() > 1 ? "," : "").append(quote(key)).append(':');
            json.append(row.get(key) == null ? "null" : quote(row.get(key)));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    // url-encoded or multipart form fields; the files of a multipart body by field name
    private static void parseBody(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> files) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=")) {
                    files.put(name, value);
                } else {
                    form.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
