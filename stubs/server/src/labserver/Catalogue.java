// Stand-in for the lab's server: the catalogue, centres and texts read from catalogue.xml, and their replies.
package labserver;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Catalogue {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    final Map<Integer, Element> categories = new LinkedHashMap<>(), tests = new LinkedHashMap<>(),
            biomaterials = new HashMap<>(), regions = new LinkedHashMap<>(), lpus = new LinkedHashMap<>(),
            intervals = new HashMap<>(), copies = new LinkedHashMap<>(), rules = new HashMap<>(),
            discounts = new LinkedHashMap<>();
    final List<Element> coupons, questions;
    final Element root;

    Catalogue(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setCoalescing(true);
        factory.setIgnoringComments(true);
        root = factory.newDocumentBuilder().parse(file).getDocumentElement();
        for (Element c : kids(root, "category")) {
            categories.put(id(c), c);
            for (Element t : kids(c, "test")) tests.put(id(t), t);
        }
        for (Element r : kids(root, "region")) {
            regions.put(id(r), r);
            for (Element l : kids(r, "lpu")) {
                lpus.put(id(l), l);
                for (Element i : kids(l, "interval")) intervals.put(id(i), i);
            }
        }
        for (Element e : kids(root, "biomaterial")) biomaterials.put(id(e), e);
        for (Element e : kids(root, "copy")) copies.put(id(e), e);
        for (Element e : kids(root, "rule")) rules.put(id(e), e);
        for (Element e : kids(root, "discount")) discounts.put(id(e), e);
        coupons = kids(root, "coupon");
        questions = kids(root, "question");
    }

    // ---- reading the data file

    static List<Element> kids(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals(name)) list.add((Element) n);
        return list;
    }

    static String str(Element e, String attribute) {
        return e.getAttribute(attribute);
    }

    static int num(Element e, String attribute) {
        return LabServer.num(e.getAttribute(attribute));
    }

    static int id(Element e) {
        return num(e, "id");
    }

    /** The element's own text, without that of its child elements. */
    static String own(Element e) {
        StringBuilder b = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) b.append(n.getNodeValue());
        return b.toString().trim();
    }

    static int percentOff(int sum, int percent) {
        return (int) Math.round(sum * (100 - percent) / 100.0);
    }

    List<Element> testsOf(List<Integer> ids) {
        List<Element> list = new ArrayList<>();
        for (int id : ids) if (tests.containsKey(id)) list.add(tests.get(id));
        return list;
    }

    List<Element> items(Element test) {
        List<Integer> ids = new ArrayList<>();
        for (Element i : kids(test, "item")) ids.add(id(i));
        return testsOf(ids);
    }

    /** A complex test takes the biomaterials, rules and patient data of its sub-tests. */
    Set<Integer> collect(List<Element> list, String attribute) {
        Set<Integer> ids = new TreeSet<>();
        for (Element t : list) {
            for (String s : str(t, attribute).split(",")) if (LabServer.num(s) > 0) ids.add(LabServer.num(s));
            ids.addAll(collect(items(t), attribute));
        }
        return ids;
    }

    Set<String> fields(List<Element> list) {
        Set<String> names = new TreeSet<>();
        for (Element t : list) {
            for (String s : str(t, "fields").split(",")) if (!s.isBlank()) names.add(s.trim());
            names.addAll(fields(items(t)));
        }
        return names;
    }

    int deadline(Element test) {
        int days = 0;
        for (Element s : kids(test, "section")) if (str(s, "name").equals("deadline")) days = LabServer.num(own(s));
        for (Element t : items(test)) days = Math.max(days, deadline(t));
        return Math.max(days, 1);
    }

    int testsPrice(List<Element> list) {
        int sum = 0;
        for (Element t : list) sum += num(t, "price_new");
        return sum;
    }

    int biomaterialsPrice(List<Element> list) {
        int sum = 0;
        for (int b : collect(list, "biomaterial")) sum += num(biomaterials.get(b), "price");
        return sum;
    }

    Element lpuOf(Element interval) {
        return (Element) interval.getParentNode();
    }

    /** Whether the centre takes patients that day (its closed weekday) and children when asked. */
    boolean open(Element lpu, LocalDate date, boolean children) {
        if (children && num(lpu, "children") == 0) return false;
        return date == null || num(lpu, "closed") != date.getDayOfWeek().getValue();
    }

    // ---- replies

    void test(LabServer.X x, String tag, Element t) {
        x.o(tag).t(str(t, "title")).e("id", id(t)).e("code", str(t, "code")).e("price_old", str(t, "price_old"))
                .e("price_new", str(t, "price_new")).e("type", str(t, "type"))
                .e("complex", num(t, "complex") == 1 ? "1" : "0").c(tag);
    }

    String categoryList() {
        LabServer.X x = new LabServer.X().o("data").o("region");
        for (Element c : categories.values()) {
            x.o("category").t(str(c, "title")).e("id", id(c));
            for (Element t : kids(c, "test")) test(x, "test", t);
            x.c("category");
        }
        return x.c("region").c("data").toString();
    }

    String testList(int categoryId) {
        Element c = categories.get(categoryId);
        if (c == null) return null;
        LabServer.X x = new LabServer.X().o("data").o("category").t(str(c, "title")).e("id", id(c)).c("category");
        for (Element t : kids(c, "test")) test(x, "test", t);
        return x.c("data").toString();
    }

    String testDetail(int testId) {
        Element t = tests.get(testId);
        if (t == null) return null;
        LabServer.X x = new LabServer.X().o("data");
        test(x, "test", t);
        x.o("content");
        for (Element s : kids(t, "section")) {
            String name = str(s, "name");
            x.o(name);
            if (str(s, "html").equals("N")) x.t(own(s)); else x.cdata(own(s));
            x.e("name", str(s, "title")).e("multiple", str(s, "multiple").equals("Y") ? "Y" : "N")
                    .e("html", str(s, "html").equals("N") ? "N" : "Y").c(name);
        }
        for (Element s : kids(t, "synonyms")) x.e("synonyms", " " + own(s));
        x.c("content").o("sophisticated");
        for (Element s : kids(t, "sophisticated")) {
            x.oa("section", "name", str(s, "title"));
            for (Element p : kids(s, "property")) x.o("property").t(own(p)).e("name", str(p, "title")).c("property");
            x.c("section");
        }
        x.c("sophisticated");
        if (num(t, "complex") == 1) {
            x.o("complex");
            for (Element i : items(t)) test(x, "item", i);
            x.c("complex");
        }
        return x.c("data").toString();
    }

    String search(String query) {
        String q = query == null ? "" : query.trim().toLowerCase();
        LabServer.X x = new LabServer.X().o("data");
        if (!q.isEmpty())
            for (Element t : tests.values()) {
                String synonyms = kids(t, "synonyms").isEmpty() ? "" : own(kids(t, "synonyms").get(0));
                if (str(t, "title").toLowerCase().contains(q) || synonyms.toLowerCase().contains(q)) test(x, "test", t);
            }
        return x.c("data").toString();
    }

    String regionList() {
        LabServer.X x = new LabServer.X().o("data");
        for (Element r : regions.values()) x.o("region").e("id", id(r)).e("name", str(r, "name")).c("region");
        return x.c("data").toString();
    }

    /** Centres of a region; with tests, only those open that day, priced for those tests. */
    String lpuList(int regionId, List<Element> list, LocalDate date, boolean children) {
        Element r = regions.get(regionId);
        if (r == null) return null;
        LabServer.X x = new LabServer.X().o("data").o("region");
        for (Element l : kids(r, "lpu")) if (open(l, date, children)) lpu(x, l, list);
        return x.c("region").c("data").toString();
    }

    void lpu(LabServer.X x, Element l, List<Element> list) {
        int full = testsPrice(list), price = percentOff(full, num(l, "discount"));
        x.o("lpu").e("id", id(l)).e("adress", str(l, "adress")).e("name", str(l, "name")).e("metro", str(l, "metro"))
                .e("top", num(l, "top")).e("coordinates", str(l, "coordinates")).e("discount", full - price)
                .e("discount_percent", num(l, "discount")).e("price", price).e("full_price", full).c("lpu");
    }

    String lpuIntervals(int lpuId, List<Element> list, LocalDate date, boolean children) {
        Element l = lpus.get(lpuId);
        if (l == null) return null;
        LabServer.X x = new LabServer.X().o("data").o("lpu");
        if (open(l, date, children)) for (Element i : kids(l, "interval")) interval(x, i, list);
        return x.c("lpu").c("data").toString();
    }

    void interval(LabServer.X x, Element i, List<Element> list) {
        int full = testsPrice(list);
        x.o("interval").e("id", id(i)).e("discount_percent", num(i, "discount")).e("tests_full_price", full)
                .e("tests_price", percentOff(full, num(i, "discount"))).e("time_from", str(i, "from"))
                .e("time_to", str(i, "to")).e("abonement", num(lpuOf(i), "abonement")).o("biomaterials");
        for (int b : collect(list, "biomaterial")) biomaterial(x, biomaterials.get(b));
        x.c("biomaterials").c("interval");
    }

    void biomaterial(LabServer.X x, Element b) {
        x.o("biomaterial").t(str(b, "name")).e("id", id(b)).e("name", str(b, "name")).e("price", num(b, "price"))
                .c("biomaterial");
    }

    String faqList() {
        LabServer.X x = new LabServer.X().o("data");
        for (Element b : kids(kids(root, "faq").get(0), "block"))
            x.o("question_block").e("id", id(b)).e("question", own(kids(b, "question").get(0)))
                    .o("answer").cdata(own(kids(b, "answer").get(0))).c("answer").c("question_block");
        return x.c("data").toString();
    }

    String faqDate() {
        LocalDate updated = LocalDate.parse(str(kids(root, "faq").get(0), "updated"), DAY);
        return new LabServer.X().e("timestamp", updated.atStartOfDay().toEpochSecond(ZoneOffset.UTC)).toString();
    }

    String agreement() {
        Element a = kids(root, "agreement").get(0);
        return new LabServer.X().o("data").o("agreement").e("title", str(a, "title")).o("text").cdata(own(a))
                .c("text").c("agreement").c("data").toString();
    }
}
