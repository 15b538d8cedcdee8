// Stand-in for the lab's server: HTTPS plumbing, session cookies and the routing of the app's paths.
package labserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class LabServer {

    static final String COOKIE = "LABSESSID";

    /** Compact XML writer: no whitespace between nodes, since the app reads an element's first child as its text. */
    static final class X {
        final StringBuilder b = new StringBuilder();

        X o(String name) { b.append('<').append(name).append('>'); return this; }

        X oa(String name, String attribute, String value) {
            b.append('<').append(name).append(' ').append(attribute).append("=\"");
            t(value).b.append("\">");
            return this;
        }

        X c(String name) { b.append("</").append(name).append('>'); return this; }

        X t(Object value) {
            for (char ch : String.valueOf(value).toCharArray()) {
                switch (ch) {
                    case '&': b.append("&amp;"); break;
                    case '<': b.append("&lt;"); break;
                    case '>': b.append("&gt;"); break;
                    case '"': b.append("&quot;"); break;
                    default: b.append(ch);
                }
            }
            return this;
        }

        X cdata(String html) { b.append("<![CDATA[").append(html.replace("]]>", "]]]]><![CDATA[>")).append("]]>"); return this; }

        X e(String name, Object value) { return o(name).t(value).c(name); }

        @Override public String toString() { return b.toString(); }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }

        static Reply xml(String inner) {
            return new Reply(200, "text/xml; charset=utf-8",
                    ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>" + inner + "</root>").getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Reply NOT_FOUND = new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));

    static int num(String s) {
        try {
            return s == null || s.isBlank() ? 0 : (int) Math.round(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<>();
        if (list != null) for (String s : list.split(",")) if (num(s) > 0) ids.add(num(s));
        return ids;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private final Catalogue catalogue;
    private final Lab lab;
    private final Map<String, Lab.Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    LabServer(Catalogue catalogue, Path paidRecord) {
        this.catalogue = catalogue;
        this.lab = new Lab(catalogue, paidRecord);
    }

    /**
     * Arguments: data file, PKCS12 key store (password changeit), port (443 when left out), address (127.0.0.1 when
     * left out). The billing's record of paid orders is the file "paid" beside the key store.
     */
    public static void main(String[] args) throws Exception {
        LabServer labServer = new LabServer(new Catalogue(new File(args[0])),
                new File(args[1]).getAbsoluteFile().toPath().resolveSibling("paid"));
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        String address = args.length > 3 ? args[3] : "127.0.0.1";
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", labServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("Listening on " + address + ":" + port);
    }

    private void handle(HttpExchange exchange) {
        try (exchange) {
            Reply reply;
            try {
                URI uri = exchange.getRequestURI();
                String path = uri.getPath();
                Map<String, String> q = query(uri.getRawQuery());
                synchronized (this) {
                    Lab.Session session = null;
                    if (path.startsWith("/mobile_app/")) {
                        String id = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
                        session = sessions.get(id);
                        if (session == null) {
                            id = String.format("%032x", new java.math.BigInteger(128, random));
                            session = new Lab.Session();
                            sessions.put(id, session);
                            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
                        }
                    }
                    reply = route(path, q, session);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + reply.code);
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String cookie(String header) {
        if (header != null)
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(COOKIE + "=")) return p.substring(COOKIE.length() + 1);
            }
        return null;
    }

    private Reply route(String path, Map<String, String> q, Lab.Session s) throws Exception {
        if (path.startsWith("/results/")) {
            byte[] pdf = lab.pdf(path.substring("/results/".length()));
            return pdf == null ? NOT_FOUND : new Reply(200, "application/pdf", pdf);
        }
        if (!path.startsWith("/mobile_app/") || !path.endsWith(".php")) return NOT_FOUND;
        String name = path.substring("/mobile_app/".length(), path.length() - ".php".length());
        String xml;
        switch (name) {
            case "category_list": xml = catalogue.categoryList(); break;
            case "test_list": xml = catalogue.testList(num(q.get("cid"))); break;
            case "test_detail": xml = catalogue.testDetail(num(q.get("id"))); break;
            case "test_search": xml = catalogue.search(q.get("search")); break;
            case "faq_list": xml = catalogue.faqList(); break;
            case "faq_date": xml = catalogue.faqDate(); break;
            case "agreement": xml = catalogue.agreement(); break;
            case "region_list": xml = catalogue.regionList(); break;
            case "lpu_list": xml = catalogue.lpuList(num(q.get("region_id")), new ArrayList<>(), null, false); break;
            case "lpu_list2":
                xml = catalogue.lpuList(num(q.get("region_id")), catalogue.testsOf(ids(q.get("tests"))),
                        Lab.date(q.get("date")), "1".equals(q.get("children")));
                break;
            case "lpu_intervals":
                xml = catalogue.lpuIntervals(num(q.get("lpu_id")), catalogue.testsOf(ids(q.get("tests"))),
                        Lab.date(q.get("date")), "1".equals(q.get("children")));
                break;
            case "container":
                org.w3c.dom.Element tube = catalogue.biomaterials.get(num(q.get("id")));
                return tube == null ? NOT_FOUND : new Reply(200, "image/png", png(Catalogue.str(tube, "color")));
            case "payment_page":
                String page = lab.paymentPage(num(q.get("order_id")));
                return page == null ? NOT_FOUND : new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            default:
                xml = lab.serve(name, q, s);
        }
        return xml == null ? NOT_FOUND : Reply.xml(xml);
    }

    /** A small picture of a tube whose cap has the given colour (rrggbb). */
    static byte[] png(String color) throws Exception {
        BufferedImage image = new BufferedImage(40, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRoundRect(8, 30, 24, 86, 12, 12);
        g.setColor(new Color(Integer.parseInt(color, 16)));
        g.fillRect(4, 4, 32, 28);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF with the given lines (Helvetica, so the lines are written in Latin letters). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 790 Td");
        for (String line : lines)
            text.append(" (").append(latin(line).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static final String RU = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    private static final String[] LA = {"a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o",
            "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya"};

    static String latin(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            int i = RU.indexOf(Character.toLowerCase(ch));
            if (i >= 0) {
                String l = LA[i];
                b.append(Character.isUpperCase(ch) && !l.isEmpty() ? Character.toUpperCase(l.charAt(0)) + l.substring(1) : l);
            } else if (ch == '«' || ch == '»') b.append('"');
            else if (ch == '–' || ch == '—') b.append('-');
            else if (ch == '№') b.append("No");
            else b.append(ch < 128 ? ch : '?');
        }
        return b.toString();
    }
}
