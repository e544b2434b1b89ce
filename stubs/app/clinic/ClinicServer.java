package clinic;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the clinic's sync server, which can't be had. It keeps the records each user
 * pushes, per kind (glucose, exercise, medication, physical, meal), gives each new record a
 * recordId, and answers pulls with what it holds. POST /KIND/push and /KIND/pull take
 * {username, token, uuid, records} and answer {username, scode, data}: for glucose, data is
 * Base64 JSON with a gcLog array (scode 300 for a push, 220 for a pull); for the other kinds a
 * JSON array (scode 315 for a push, 1 for a pull).
 * Start: java -cp target/classes:ANDROID_ALL_JAR clinic.ClinicServer [port]
 */
public class ClinicServer implements HttpHandler {

	private final Map<String, Map<String, JSONObject>> records = new HashMap<String, Map<String, JSONObject>>();
	private int lastRecordId;

	/** Serves on localhost at port, or at a free port for 0. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new ClinicServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Clinic server on http://localhost:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		byte[] reply;
		int status = 200;
		try {
			reply = answer(path[1], path[2].equals("push"), new JSONObject(read(exchange.getRequestBody())))
					.toString().getBytes("UTF-8");
		} catch (JSONException | ArrayIndexOutOfBoundsException e) {
			status = 400;
			reply = String.valueOf(e.getMessage()).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private synchronized JSONObject answer(String kind, boolean push, JSONObject request) throws JSONException {
		String user = request.getString("username");
		Map<String, JSONObject> held = records.get(kind + "/" + user);
		if (held == null) {
			held = new LinkedHashMap<String, JSONObject>();
			records.put(kind + "/" + user, held);
		}
		JSONArray data = new JSONArray();
		if (push) {
			JSONArray pushed = request.getJSONArray("records");
			for (int i = 0; i < pushed.length(); i++) {
				JSONObject record = pushed.getJSONObject(i);
				// A recordId comes back as "5" or, from a REAL column, "5.0": both name record 5.
				String recordId = record.optString("recordId", "0");
				long number = recordId.equals("") || recordId.equals("null") ? 0 : (long) Double.parseDouble(recordId);
				recordId = Long.toString(number == 0 ? ++lastRecordId : number);
				record.put("recordId", recordId);
				held.put(recordId, record);
				data.put(record);
			}
		} else {
			for (JSONObject record : held.values()) {
				data.put(record);
			}
		}
		JSONObject reply = new JSONObject().put("username", user);
		if (kind.equals("glucose")) {
			String gcLog = new JSONObject().put("gcLog", data).toString();
			return reply.put("scode", push ? "300" : "220")
					.put("data", Base64.getEncoder().encodeToString(gcLog.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		}
		return reply.put("scode", push ? "315" : "1").put("data", data.toString());
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
