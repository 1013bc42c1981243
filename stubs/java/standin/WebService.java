/*
 * Stand-in for the web service the app calls (http://<TEST_IP_DEV>:8088/mainservice.asmx, SOAP 1.1,
 * namespace http://www.service.example/, each method's answer being its first result), and for the
 * SMS gateway behind it: the codes it "sends" are printed. Accounts and reports live in memory.
 * Run: java -cp target/classes standin.WebService [port]   (port 8088 by default)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class WebService implements HttpHandler {

	static final String NS = "http://www.service.example/";
	static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/** phone -> registration record fields (name, "", phone, password, ...) */
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	private final Map<String, String> uids = new HashMap<String, String>();
	/** uid -> reports, each "pStr / bg1 / bg2 / bg3 / bg4 / str" */
	public final Map<String, List<String>> reports = new HashMap<String, List<String>>();
	/** the methods called, in order */
	public final List<String> calls = new CopyOnWriteArrayList<String>();
	/** the last SMS sent, "phone|code" */
	public volatile String lastSms;
	private int nextUid = 20000;
	private HttpServer server;

	public static WebService start(int port) throws IOException {
		WebService service = new WebService();
		service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		service.server.createContext("/mainservice.asmx", service);
		service.server.start();
		System.out.println("[web service] listening on 127.0.0.1:" + port);
		return service;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = null;
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS(ENV_NS, "Body").item(0);
			for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					method = n.getLocalName();
					for (Node p = n.getFirstChild(); p != null; p = p.getNextSibling()) {
						if (p instanceof Element) {
							params.put(p.getLocalName(), p.getTextContent());
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			method = null;
		}
		calls.add(String.valueOf(method));
		String answer = method == null ? null : answer(method, params);
		System.out.println("[web service] " + method + params + " -> " + answer);
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV_NS
				+ "\"><soap:Body>"
				+ (answer == null ? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>unknown request</faultstring></soap:Fault>"
						: "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>"
								+ answer.replace("&", "&amp;").replace("<", "&lt;") + "</" + method + "Result></"
								+ method + "Response>")
				+ "</soap:Body></soap:Envelope>";
		byte[] bytes = xml.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 500 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	synchronized String answer(String method, Map<String, String> p) {
		String[] a = p.getOrDefault("pStr", "").split("\\|", -1);
		switch (method) {
		case "GetLogin":
			if (a.length < 2) {
				return "1001";
			}
			String[] user = users.get(a[0]);
			if (user == null) {
				return "-1";
			}
			return user[3].equals(a[1]) ? "1|" + uids.get(a[0]) + "|" + String.join("|", user) : "-3";
		case "GetMobile_ShortMessage":
			if (a.length != 3 || a[0].isEmpty() || a[1].isEmpty() || !(a[2].equals("0") || a[2].equals("1"))) {
				return "1001";
			}
			if (a[2].equals("0") && users.containsKey(a[0])) {
				return "9001";
			}
			if (a[2].equals("1") && !users.containsKey(a[0])) {
				return "-1";
			}
			lastSms = a[0] + "|" + a[1];
			System.out.println("[sms] to " + a[0] + ": 您的验证码是 " + a[1]);
			return "1";
		case "InsertRegisterUserInfo_ShortMessage":
			if (a.length < 4 || a[0].isEmpty() || a[2].isEmpty() || a[3].isEmpty()) {
				return "1001";
			}
			if (users.containsKey(a[2])) {
				return "9001";
			}
			users.put(a[2], a);
			uids.put(a[2], String.valueOf(++nextUid));
			return "1|" + nextUid;
		case "ChangePWD":
			if (a.length < 2 || a[1].isEmpty()) {
				return "1001";
			}
			if (!users.containsKey(a[0])) {
				return "-1";
			}
			users.get(a[0])[3] = a[1];
			return "1";
		case "InsertBrainReport_Latest":
			StringBuilder report = new StringBuilder();
			for (String name : new String[] { "pStr", "bg1", "bg2", "bg3", "bg4", "str" }) {
				if (p.get(name) == null || p.get(name).isEmpty()) {
					return "1001";
				}
				report.append(report.length() == 0 ? "" : " / ").append(p.get(name));
			}
			if (a.length < 2) {
				return "1001";
			}
			reports.computeIfAbsent(a[1], k -> new ArrayList<String>()).add(report.toString());
			System.out.println("[web service] report stored for uid " + a[1] + ": " + report);
			return "1";
		default:
			return null;
		}
	}
}
