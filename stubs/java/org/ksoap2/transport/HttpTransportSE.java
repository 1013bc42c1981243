/*
 * Stand-in for ksoap2's HttpTransportSE: posts the envelope's body as a SOAP 1.1 request
 * (document/literal, as a .NET web service takes it) over HTTP and reads the answer's first
 * element into envelope.bodyIn. A SOAP fault or an HTTP error is thrown as an IOException.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {

	static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * debug is never read here; in ksoap2, setting it makes call keep the request and response
	 * dumps.
	 */
	public boolean debug;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject out = (SoapObject) envelope.bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(ENV_NS).append("\"><soap:Body>")
				.append("<").append(out.getName()).append(" xmlns=\"").append(out.getNamespace()).append("\">");
		for (int i = 0; i < out.getPropertyCount(); i++) {
			Object value = out.getProperty(i);
			xml.append("<").append(out.getPropertyName(i)).append(">")
					.append(value == null ? "" : escape(value.toString()))
					.append("</").append(out.getPropertyName(i)).append(">");
		}
		xml.append("</").append(out.getName()).append("></soap:Body></soap:Envelope>");
		byte[] request = xml.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream os = conn.getOutputStream();
		os.write(request);
		os.close();
		int code = conn.getResponseCode();
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		conn.disconnect();
		envelope.bodyIn = parse(body.toByteArray(), code);
	}

	private static SoapObject parse(byte[] response, int code) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(response));
			Element body = (Element) doc.getElementsByTagNameNS(ENV_NS, "Body").item(0);
			Element answer = firstElement(body.getFirstChild());
			if (answer == null || "Fault".equals(answer.getLocalName()) || code >= 400) {
				throw new IOException("SOAP fault, HTTP " + code);
			}
			SoapObject result = new SoapObject(answer.getNamespaceURI(), answer.getLocalName());
			for (Element e = firstElement(answer.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
				// Each result is kept as its element's text String, with nested elements
				// flattened; ksoap2 gives SoapPrimitive values or nested SoapObjects instead.
				result.addProperty(e.getLocalName(), e.getTextContent());
			}
			return result;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad SOAP answer, HTTP " + code, e);
		}
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
