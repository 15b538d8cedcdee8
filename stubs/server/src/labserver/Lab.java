// Stand-in for the lab's server: accounts, the session's basket and choices, orders with their statuses, payment and votes.
package labserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.w3c.dom.Element;

import static labserver.Catalogue.id;
import static labserver.Catalogue.own;
import static labserver.Catalogue.str;
import static labserver.LabServer.num;

final class Lab {

    static final String BASE = "https://service.example/mobile_app/";
    static final String RESULTS = "https://results-portal.example/results/";
    static final String ABONEMENT = "Годовой абонемент на выезд медсестры";
    static final String LOGIN = "Войдите в личный кабинет или зарегистрируйтесь";
    static final String[] FIELDS = {"cikl_faze", "srok_berem", "rost_req", "ves_req", "diurez_req"};

    static final Map<Character, String> STATUSES = new LinkedHashMap<>();
    static final Map<String, String> BUTTONS = new LinkedHashMap<>();

    static {
        String[] statuses = {"S", "В работе", "E", "Доставка из региона", "V", "Частично доставлен из региона",
                "G", "Оплачен и зарегистрирован", "P", "Оплачен", "A", "В архиве", "R", "Отменён, деньги возвращены",
                "C", "Отменён", "O", "Дата сдачи пропущена", "H", "Требуется повторная сдача", "F", "Выполнен",
                "N", "Ожидает оплаты", "X", "Запрос на возврат денег", "B", "Средства заблокированы"};
        for (int i = 0; i < statuses.length; i += 2) STATUSES.put(statuses[i].charAt(0), statuses[i + 1]);
        String[] buttons = {"pay_order", "Оплатить заказ", "edit_order", "Изменить заказ",
                "change_date_and_place", "Изменить дату и место", "question", "Задать вопрос",
                "add_to_order", "Дополнить заказ", "delete_order", "Удалить заказ", "cancel_order", "Отменить заказ",
                "results", "Результаты", "incomplete_results", "Готовые результаты", "medical_form", "Бланк заказа",
                "replay_order", "Повторить заказ", "comment", "Оставить отзыв", "preparing_rulers", "Правила подготовки",
                "data_for_medic", "Данные для медсестры"};
        for (int i = 0; i < buttons.length; i += 2) BUTTONS.put(buttons[i], buttons[i + 1]);
    }

    /** A registered user, or a family member of one (then without email and password). */
    static final class Person {
        int id;
        String email, password, name, lastName, secondName, sex, phone, birth;
        final Set<String> deviceTokens = new LinkedHashSet<>();
        final List<Person> members = new ArrayList<>();
    }

    static final class Session {
        Person user, patient;
        final List<Integer> basket = new ArrayList<>();
        int region, lpu, interval, editing, copy;
        LocalDate date;
        String coupon, email2 = "";
        boolean byEmail = true, byEmail2, incomplete;
        final Map<String, String> fields = new HashMap<>();
    }

    static final class Order {
        int id, region, interval, discount, total, value, abonement, copy, code, voteStep;
        Person user, patient;
        List<Integer> tests;
        LocalDate date;
        String token;
        boolean fieldsMissing, voteDone, deleted;
        char cancelled;
        final List<String> answers = new ArrayList<>();
    }

    private final Catalogue cat;
    /** The billing's record of paid orders, an id a line: nothing here writes it, only the tests do. */
    private final Path paidRecord;
    private final List<Person> users = new ArrayList<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<String, String[]> coupons = new HashMap<>();
    private final List<String[]> feedback = new ArrayList<>();
    private final Random random = new Random();
    private int nextPerson = 1, nextOrder = 1001;

    Lab(Catalogue cat, Path paidRecord) {
        this.cat = cat;
        this.paidRecord = paidRecord;
        for (Element c : cat.coupons) coupons.put(str(c, "code").toUpperCase(), new String[]{own(c), str(c, "percent")});
    }

    static LocalDate date(String ddMMyyyy) {
        try {
            return LocalDate.parse(ddMMyyyy, Catalogue.DAY);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static String ok() {
        return new LabServer.X().e("status", "ok").toString();
    }

    static String error(String... messages) {
        LabServer.X x = new LabServer.X().e("status", "error").o("data").o("errors");
        for (String m : messages) x.e("error", m);
        return x.c("errors").c("data").toString();
    }

    String serve(String name, Map<String, String> q, Session s) {
        switch (name) {
            case "basket_get": return basket(s, "");
            case "basket_add": basketAdd(s, num(q.get("test_id"))); return basket(s, "");
            case "basket_delete": s.basket.remove((Integer) num(q.get("test_id"))); return basket(s, "");
            case "session": return session(q, s);
            case "coupon_add":
                String code = String.valueOf(q.get("coupon_id")).trim().toUpperCase();
                if (!coupons.containsKey(code)) return error("Промокод не найден");
                s.coupon = code;
                return ok();
            case "coupon_delete": s.coupon = null; return ok();
            case "user_registration": return register(q, s);
            case "user_auth": return login(q, s);
            case "user_logout":
                if (s.user != null && !blank(q.get("device_token"))) s.user.deviceTokens.remove(q.get("device_token"));
                s.user = s.patient = null;
                s.fields.clear();
                s.editing = s.copy = 0;
                s.byEmail = true;
                s.byEmail2 = s.incomplete = false;
                s.email2 = "";
                return ok();
            case "user_add_new_member": return addMember(q, s);
            case "user_get_add_fields": return additionalFields(q, s);
            case "user_save_add_fields":
                if (s.user == null) return error(LOGIN);
                for (String f : FIELDS) if (q.containsKey(f)) s.fields.put(f, q.get(f));
                return ok();
            case "deliveries_get": return deliveries(s);
            case "deliveries_save_and_get_order_data":
                if (s.user == null) return error(LOGIN);
                s.copy = cat.copies.containsKey(num(q.get("id_delivery"))) ? num(q.get("id_delivery")) : 0;
                s.byEmail = "1".equals(q.get("by_email"));
                s.byEmail2 = "1".equals(q.get("by_email2"));
                if (q.containsKey("email2")) s.email2 = q.get("email2");
                s.incomplete = "1".equals(q.get("send_incomplete_result"));
                return ok();
            case "order_create": return createOrder(s);
            case "order_pay": return pay(q, s);
            case "pay_result": return payResult(q);
            case "orders_list": return ordersList(s);
            case "order_data": return orderData(q, s);
            case "order_change": return changeOrder(q, s);
            case "send_support_form":
                if (blank(q.get("msg"))) return error("Напишите сообщение");
                feedback.add(new String[]{q.get("email"), q.get("msg")});
                return ok();
            case "data_for_medic": return dataForMedic(q, s);
            case "prepare_rules": return prepareRules(q, s);
            case "vote": return vote(q, s);
            default: return null;
        }
    }

    // ---- basket and the session's choices

    private void basketAdd(Session s, int id) {
        Element test = cat.tests.get(id);
        if (test == null || s.basket.contains(id)) return;
        for (Element inBasket : cat.testsOf(s.basket))
            for (Element sub : cat.items(inBasket)) if (id(sub) == id) return;
        for (Element sub : cat.items(test)) s.basket.remove((Integer) id(sub));
        s.basket.add(id);
    }

    /** The chosen interval, when centre, interval and date are all set. */
    private Element chosen(Session s) {
        Element interval = cat.intervals.get(s.interval);
        return interval != null && s.date != null && id(cat.lpuOf(interval)) == s.lpu ? interval : null;
    }

    /**
     * {discount percent, price to pay, price before discount}. A coupon takes its percent off everything; without one
     * the interval's percent is taken off the tests, and biomaterials and the subscription are added in full.
     */
    private int[] money(List<Element> tests, Element interval, String coupon) {
        int price = cat.testsPrice(tests), extra = cat.biomaterialsPrice(tests)
                + (interval == null ? 0 : Catalogue.num(cat.lpuOf(interval), "abonement"));
        String[] c = coupon == null ? null : coupons.get(coupon);
        if (c != null) return new int[]{num(c[1]), Catalogue.percentOff(price + extra, num(c[1])), price + extra};
        int d = interval == null ? 0 : Catalogue.num(interval, "discount");
        return new int[]{d, Catalogue.percentOff(price, d) + extra, price + extra};
    }

    private void items(LabServer.X x, List<Element> tests, int abonement) {
        x.o("tests");
        for (Element t : tests)
            x.o("test").t(str(t, "title")).e("id", id(t)).e("full_price", str(t, "price_old"))
                    .e("price", str(t, "price_new")).c("test");
        x.c("tests").o("biomaterials");
        for (int b : cat.collect(tests, "biomaterial")) cat.biomaterial(x, cat.biomaterials.get(b));
        x.c("biomaterials");
        if (abonement > 0) x.o("abonement").t(ABONEMENT).e("id", 1).e("price", abonement).c("abonement");
    }

    private String basket(Session s, String extra) {
        List<Element> tests = cat.testsOf(s.basket);
        Element interval = chosen(s);
        int[] money = money(tests, interval, s.coupon);
        LabServer.X x = new LabServer.X().e("status", "ok").o("data");
        items(x, tests, interval == null ? 0 : Catalogue.num(cat.lpuOf(interval), "abonement"));
        x.e("discount", money[0]).e("full_price", money[1]);
        if (interval != null) {
            x.e("date_for_taking", Catalogue.DAY.format(s.date));
            cat.interval(x, interval, tests);
            cat.lpu(x, cat.lpuOf(interval), tests);
        }
        String[] c = s.coupon == null ? null : coupons.get(s.coupon);
        x.o("coupon").e("promo_code", c == null ? "" : s.coupon).e("discount_name", c == null ? "" : c[0]).c("coupon");
        x.b.append(extra);
        return x.c("data").toString();
    }

    private String session(Map<String, String> q, Session s) {
        switch (String.valueOf(q.get("action"))) {
            case "save_region_id":
                s.region = num(q.get("region_id"));
                s.lpu = s.interval = 0;
                s.date = null;
                return ok();
            case "save_lpu_id":
                s.lpu = num(q.get("lpu_id"));
                s.interval = 0;
                return ok();
            case "save_interval_id":
                Element interval = cat.intervals.get(num(q.get("interval_id")));
                if (interval == null) return error("Интервал не найден");
                s.interval = id(interval);
                s.lpu = id(cat.lpuOf(interval));
                return ok();
            case "save_date_for_taking":
                LocalDate day = date(q.get("date_for_taking"));
                if (day == null) return error("Неверная дата");
                s.date = day;
                return ok();
            default:
                return error("Неизвестное действие");
        }
    }

    // ---- accounts

    private Person findUser(String email) {
        for (Person u : users) if (email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private Person person(Map<String, String> q) {
        Person p = new Person();
        p.id = nextPerson++;
        p.lastName = q.get("last_name").trim();
        p.name = q.get("name").trim();
        p.secondName = q.getOrDefault("second_name", "").trim();
        p.sex = "M".equals(q.get("sex")) ? "M" : "F";
        p.phone = q.getOrDefault("phone", "");
        p.birth = q.get("birth_day") + "." + q.get("birth_month") + "." + q.get("birth_year");
        return p;
    }

    private List<String> nameErrors(Map<String, String> q) {
        List<String> errors = new ArrayList<>();
        if (blank(q.get("last_name"))) errors.add("Укажите фамилию");
        if (blank(q.get("name"))) errors.add("Укажите имя");
        return errors;
    }

    private String register(Map<String, String> q, Session s) {
        List<String> errors = nameErrors(q);
        if (blank(q.get("email"))) errors.add("Укажите e-mail");
        else if (findUser(q.get("email")) != null) errors.add("Пользователь с таким e-mail уже зарегистрирован");
        if (blank(q.get("pass"))) errors.add("Укажите пароль");
        if (!errors.isEmpty()) return error(errors.toArray(new String[0]));
        Person u = person(q);
        u.email = q.get("email").trim();
        u.password = q.get("pass");
        users.add(u);
        s.user = u;
        s.patient = null;
        return new LabServer.X().e("status", "ok").o("data").e("user_id", u.id).c("data").toString();
    }

    private String login(Map<String, String> q, Session s) {
        Person u = findUser(q.get("login"));
        if (u == null || !u.password.equals(q.get("password"))) return new LabServer.X().e("status", "no_data").toString();
        s.user = u;
        s.patient = null;
        if (!blank(q.get("device_token"))) u.deviceTokens.add(q.get("device_token"));
        LabServer.X x = new LabServer.X().e("status", "ok").o("data").o("user").e("id", u.id).e("name", u.name)
                .e("last_name", u.lastName).e("second_name", u.secondName).e("email", u.email).e("sex", u.sex)
                .e("mobile", u.phone).o("additional_users");
        for (Person m : u.members)
            x.o("additional_user").e("id", m.id).e("name", m.name).e("last_name", m.lastName)
                    .e("second_name", m.secondName).c("additional_user");
        return x.c("additional_users").c("user").c("data").toString();
    }

    private String addMember(Map<String, String> q, Session s) {
        if (s.user == null) return error(LOGIN);
        List<String> errors = nameErrors(q);
        if (!errors.isEmpty()) return error(errors.toArray(new String[0]));
        Person m = person(q);
        s.user.members.add(m);
        return new LabServer.X().e("status", "ok").o("data").e("additional_user_id", m.id).c("data").toString();
    }

    /** The fields the tests need from this patient; cycle phase and pregnancy term only from women. */
    private Set<String> needed(List<Element> tests, Person patient) {
        Set<String> fields = cat.fields(tests);
        if ("M".equals(patient.sex)) {
            fields.remove("cikl_faze");
            fields.remove("srok_berem");
        }
        return fields;
    }

    private String additionalFields(Map<String, String> q, Session s) {
        if (s.user == null) return error(LOGIN);
        s.patient = null;
        for (Person m : s.user.members) if (m.id == num(q.get("additional_user_id"))) s.patient = m;
        List<Integer> tests = q.containsKey("tests") ? LabServer.ids(q.get("tests")) : s.basket;
        Set<String> needed = needed(cat.testsOf(tests), s.patient == null ? s.user : s.patient);
        LabServer.X x = new LabServer.X().e("status", "ok").o("data");
        for (String f : FIELDS) x.e(f, needed.contains(f) ? 1 : 0);
        return x.c("data").toString();
    }

    private String deliveries(Session s) {
        if (s.user == null) return error(LOGIN);
        LabServer.X x = new LabServer.X().e("status", "ok").o("data").o("emails").e("email", s.user.email)
                .e("by_email", s.byEmail ? 1 : 0).e("email2", s.email2).e("by_email2", s.byEmail2 ? 1 : 0)
                .c("emails").o("copies");
        for (Element c : cat.copies.values())
            x.o("copy").e("id", id(c)).e("name", str(c, "name")).e("description", own(c))
                    .e("price", Catalogue.num(c, "price")).c("copy");
        return x.c("copies").e("sendIncompleteResult", s.incomplete ? "true" : "false").c("data").toString();
    }

    // ---- orders

    private Order mine(Session s, int orderId) {
        Order o = orders.get(orderId);
        return o != null && !o.deleted && s.user != null && o.user == s.user ? o : null;
    }

    private boolean paid(Order o) {
        try {
            return Files.exists(paidRecord) && Files.readAllLines(paidRecord).contains(String.valueOf(o.id));
        } catch (IOException e) {
            return false;
        }
    }

    private long days(Order o) {
        return ChronoUnit.DAYS.between(o.date, LocalDate.now());
    }

    /**
     * The status follows from payment, cancelling and the days since the taking date: unpaid N, then O once the
     * date has passed; paid P before the date, G on it, then S (E in a remote region) the day after, S (V) with
     * the first results on the second day, F from the third day and A from the 30th. H instead of all these
     * after the date when the patient data the tests need was not given before the order was made.
     */
    char status(Order o) {
        if (o.cancelled != 0) return o.cancelled;
        long days = days(o);
        if (!paid(o)) return days <= 0 ? 'N' : 'O';
        if (days < 0) return 'P';
        if (days == 0) return 'G';
        if (o.fieldsMissing) return 'H';
        if (days >= 30) return 'A';
        if (days >= 3) return 'F';
        boolean remote = Catalogue.num(cat.regions.get(o.region), "remote") == 1;
        return remote ? (days == 1 ? 'E' : 'V') : 'S';
    }

    List<String> buttons(Order o) {
        switch (status(o)) {
            case 'N': return List.of("pay_order", "edit_order", "change_date_and_place", "preparing_rulers", "cancel_order", "question");
            case 'O': return List.of("change_date_and_place", "replay_order", "cancel_order", "question");
            case 'P': return List.of("add_to_order", "change_date_and_place", "preparing_rulers", "medical_form", "cancel_order", "question");
            case 'G': return List.of("data_for_medic", "preparing_rulers", "medical_form", "add_to_order", "cancel_order", "question");
            case 'S': return days(o) >= 2 ? List.of("incomplete_results", "medical_form", "question") : List.of("medical_form", "question");
            case 'E': return List.of("medical_form", "question");
            case 'V': return List.of("incomplete_results", "medical_form", "question");
            case 'H': return List.of("replay_order", "change_date_and_place", "question");
            case 'F': return o.voteDone ? List.of("results", "medical_form", "replay_order", "question")
                    : List.of("results", "medical_form", "comment", "replay_order", "question");
            case 'A': return List.of("results", "replay_order", "delete_order");
            case 'C': case 'R': return List.of("replay_order", "delete_order");
            default: return List.of("question");
        }
    }

    private static String payUrl(Order o) {
        return BASE + "payment_page.php?order_id=" + o.id;
    }

    private static String refering(Order o, String button) {
        switch (button) {
            case "pay_order": return payUrl(o);
            case "results": return RESULTS + o.token + "_results.pdf";
            case "incomplete_results": return RESULTS + o.token + "_incomplete.pdf";
            case "medical_form": return RESULTS + o.token + "_form.pdf";
            default: return null;
        }
    }

    private void status(LabServer.X x, Order o) {
        char st = status(o);
        x.o("status").t(STATUSES.get(st)).e("id", st).c("status");
    }

    private String createOrder(Session s) {
        if (s.user == null) return error(LOGIN);
        List<Element> tests = cat.testsOf(s.basket);
        if (tests.isEmpty()) return error("Корзина пуста");
        Element interval = chosen(s);
        if (interval == null) return error("Выберите медицинский центр, дату и время");
        Order o = new Order();
        o.id = nextOrder++;
        o.user = s.user;
        o.patient = s.patient == null ? s.user : s.patient;
        o.tests = new ArrayList<>(s.basket);
        o.interval = s.interval;
        o.region = id((Element) cat.lpuOf(interval).getParentNode());
        o.date = s.date;
        int[] money = money(tests, interval, s.coupon);
        o.discount = money[0];
        o.value = money[2];
        o.abonement = Catalogue.num(cat.lpuOf(interval), "abonement");
        o.copy = s.copy != 0 ? s.copy : cat.copies.keySet().iterator().next();
        o.total = money[1] + Catalogue.num(cat.copies.get(o.copy), "price");
        o.fieldsMissing = !s.fields.keySet().containsAll(needed(tests, o.patient));
        o.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + o.id;
        o.code = 1000 + random.nextInt(9000);
        Order edited = orders.get(s.editing);
        if (edited != null && edited.user == s.user && status(edited) == 'N') edited.deleted = true;
        orders.put(o.id, o);
        s.basket.clear();
        s.coupon = null;
        s.lpu = s.interval = s.editing = s.copy = 0;
        s.date = null;
        s.fields.clear();
        s.patient = null;
        return new LabServer.X().e("status", "redirect").o("data").e("order_id", o.id).e("reference", payUrl(o))
                .c("data").toString();
    }

    private String pay(Map<String, String> q, Session s) {
        Order o = mine(s, num(q.get("order_id")));
        if (o == null) return null;
        if (paid(o)) return new LabServer.X().e("status", "paid").toString();
        if (status(o) != 'N') return error("Оплата заказа недоступна");
        return new LabServer.X().e("status", "redirect").o("data").e("reference", payUrl(o)).c("data").toString();
    }

    /** The billing's answer: unpaid, unless its record holds the order. */
    private String payResult(Map<String, String> q) {
        Order o = orders.get(num(q.get("pg_order_id")));
        if (o != null && paid(o)) return new LabServer.X().e("status", "ok").o("data").e("order_id", o.id).c("data").toString();
        LabServer.X x = new LabServer.X().e("status", "error").o("data");
        if (o != null) x.e("order_id", o.id);
        return x.o("errors").e("error", "Оплата не поступила").c("errors").c("data").toString();
    }

    /** The gateway's page for an order; its link leads back to pay_result.php as a gateway's would. */
    String paymentPage(int orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.deleted) return null;
        String result = BASE + "pay_result.php?pg_order_id=" + o.id;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Оплата заказа</title></head><body>"
                + "<h1>Оплата заказа № " + o.id + "</h1><p>К оплате: " + o.total + " р.</p>"
                + "<p><a href=\"" + result + "\">Оплатить</a></p></body></html>";
    }

    private String ordersList(Session s) {
        if (s.user == null) return error(LOGIN);
        LabServer.X x = new LabServer.X().e("status", "ok").o("data").o("orders");
        int account = 0;
        List<Order> mine = new ArrayList<>(orders.values());
        java.util.Collections.reverse(mine);
        for (Order o : mine) {
            if (o.deleted || o.user != s.user) continue;
            x.o("order").e("id", o.id);
            status(x, o);
            x.c("order");
            if (status(o) == 'R') account += o.value;
        }
        return x.c("orders").e("account", account).c("data").toString();
    }

    private String takingTime(Order o) {
        Element interval = cat.intervals.get(o.interval);
        return Catalogue.DAY.format(o.date) + " c " + str(interval, "from") + " до " + str(interval, "to");
    }

    private String orderData(Map<String, String> q, Session s) {
        Order o = mine(s, num(q.get("order_id")));
        if (o == null) return null;
        Element lpu = cat.lpuOf(cat.intervals.get(o.interval));
        LabServer.X x = new LabServer.X().e("status", "ok").o("data").e("order_id", o.id);
        status(x, o);
        x.e("taking_date_time", takingTime(o)).e("lpu_adress", str(lpu, "adress")).e("lpu_name", str(lpu, "name"))
                .o("basket");
        items(x, cat.testsOf(o.tests), o.abonement);
        x.c("basket").e("discount_percent", o.discount).e("total_price", o.total).o("buttons");
        for (String b : buttons(o)) {
            x.o("button").e("id", b).e("name", BUTTONS.get(b));
            if (refering(o, b) != null) x.e("refering", refering(o, b));
            x.c("button");
        }
        return x.c("buttons").c("data").toString();
    }

    private String changeOrder(Map<String, String> q, Session s) {
        Order o = mine(s, num(q.get("order_id")));
        String action = String.valueOf(q.get("action"));
        if (o == null || !buttons(o).contains(action)
                || !List.of("edit_order", "replay_order", "cancel_order", "delete_order").contains(action))
            return error("Это действие недоступно для заказа");
        switch (action) {
            case "cancel_order":
                char st = status(o);
                o.cancelled = st == 'P' ? 'R' : st == 'G' ? 'X' : 'C';
                return ok();
            case "delete_order":
                o.deleted = true;
                return ok();
            default:
                s.basket.clear();
                s.basket.addAll(o.tests);
                s.region = o.region;
                s.lpu = s.interval = 0;
                s.date = null;
                s.coupon = null;
                s.editing = action.equals("edit_order") ? o.id : 0;
                return basket(s, "<region_id>" + o.region + "</region_id>");
        }
    }

    private static String orderNumber(Order o) {
        return String.format("%06d", o.id);
    }

    private String dataForMedic(Map<String, String> q, Session s) {
        Order o = mine(s, num(q.get("order_id")));
        if (o == null) return null;
        LabServer.X x = new LabServer.X().e("status", "ok").o("data").e("order_id", o.id).e("order_num", orderNumber(o))
                .e("last_name", o.patient.lastName).e("temporary_code", o.code).o("containers");
        for (int b : cat.collect(cat.testsOf(o.tests), "biomaterial"))
            x.o("container").t(str(cat.biomaterials.get(b), "container"))
                    .e("img_url", BASE + "container.php?id=" + b).c("container");
        return x.c("containers").c("data").toString();
    }

    /** Tests with the same preparation rules form one group. */
    private String prepareRules(Map<String, String> q, Session s) {
        Order o = mine(s, num(q.get("order_id")));
        if (o == null) return null;
        Map<Set<Integer>, List<Element>> groups = new LinkedHashMap<>();
        for (Element t : cat.testsOf(o.tests)) {
            Set<Integer> rules = cat.collect(List.of(t), "prep");
            if (!rules.isEmpty()) groups.computeIfAbsent(rules, k -> new ArrayList<>()).add(t);
        }
        LabServer.X x = new LabServer.X().e("status", "ok").o("data");
        int n = 0;
        for (Map.Entry<Set<Integer>, List<Element>> g : groups.entrySet()) {
            List<String> names = new ArrayList<>();
            for (Element t : g.getValue()) names.add(str(t, "title"));
            x.o("tests_group").e("id", ++n).e("tests_names", String.join(", ", names));
            for (int r : g.getKey()) x.o("rule").t(own(cat.rules.get(r))).e("id", r).c("rule");
            x.c("tests_group");
        }
        return x.c("data").toString();
    }

    /** Questions in turn, then a choice of discounts, then a coupon with that discount for a next order. */
    private String vote(Map<String, String> q, Session s) {
        Order o = mine(s, num(q.get("order_id")));
        if (o == null) return error("Заказ не найден");
        if (!buttons(o).contains("comment")) return error("Оставить отзыв можно один раз, когда заказ выполнен");
        List<Element> questions = cat.questions;
        switch (String.valueOf(q.get("action"))) {
            case "start":
                break;
            case "saveAnswer":
                if (o.voteStep >= questions.size() || num(q.get("id_question")) != id(questions.get(o.voteStep)))
                    return error("Ответ не на текущий вопрос");
                if (blank(q.get("answer"))) return error("Ответьте на вопрос");
                o.answers.add(q.get("answer") + (blank(q.get("attach")) ? "" : ": " + q.get("attach")));
                o.voteStep++;
                break;
            case "saveDiscount":
                Element discount = cat.discounts.get(num(q.get("id_discount")));
                if (o.voteStep < questions.size() || discount == null) return error("Выберите скидку");
                String code = "OTZYV" + o.id;
                coupons.put(code, new String[]{own(discount), str(discount, "percent")});
                o.voteDone = true;
                return new LabServer.X().e("status", "ok").o("data").e("type", "finish_answer").o("coupon")
                        .e("discount_name", own(discount)).e("promo_code", code).c("coupon").c("data").toString();
            default:
                return error("Неизвестное действие");
        }
        LabServer.X x = new LabServer.X().e("status", "ok").o("data");
        if (o.voteStep >= questions.size()) {
            x.e("type", "select_discount").o("discounts");
            for (Element d : cat.discounts.values()) x.o("discount").t(own(d)).e("id", id(d)).c("discount");
            return x.c("discounts").c("data").toString();
        }
        Element question = questions.get(o.voteStep);
        x.e("type", "question_answer").e("id_question", id(question)).e("question_num", o.voteStep + 1)
                .e("question_title", "Вопрос " + (o.voteStep + 1) + " из " + questions.size())
                .e("question", own(question)).o("answer").e("type", str(question, "type"));
        for (Element a : Catalogue.kids(question, "ans"))
            x.o("ans").t(own(a)).e("attach", str(a, "attach").equals("1") ? "1" : "0").c("ans");
        return x.c("answer").c("data").toString();
    }

    // ---- documents

    /** "<token>_results.pdf", "<token>_incomplete.pdf" or "<token>_form.pdf" of an order. */
    byte[] pdf(String name) {
        int cut = name.lastIndexOf('_');
        if (cut < 0 || !name.endsWith(".pdf")) return null;
        Order o = null;
        for (Order each : orders.values()) if (!each.deleted && each.token.equals(name.substring(0, cut))) o = each;
        String kind = name.substring(cut + 1, name.length() - ".pdf".length());
        if (o == null || !List.of("results", "incomplete", "form").contains(kind)) return null;
        Element lpu = cat.lpuOf(cat.intervals.get(o.interval));
        List<String> lines = new ArrayList<>();
        lines.add(kind.equals("results") ? "Результаты исследований" : kind.equals("form") ? "Бланк заказа" : "Готовые результаты");
        lines.add("Заказ № " + orderNumber(o));
        lines.add("Пациент: " + String.join(" ", o.patient.lastName, o.patient.name, o.patient.secondName).trim() + ", " + o.patient.birth);
        lines.add("Медицинский центр: " + str(lpu, "name") + ", " + str(lpu, "adress"));
        lines.add("Дата и время: " + takingTime(o));
        lines.add("");
        for (Element t : cat.testsOf(o.tests)) {
            String line = str(t, "code") + " " + str(t, "title") + ": ";
            if (kind.equals("form")) line += str(t, "price_new") + " р.";
            else line += kind.equals("results") || cat.deadline(t) < days(o) ? "в пределах референсных значений" : "в работе";
            lines.add(line);
        }
        if (kind.equals("form")) lines.add("Итого: " + o.total + " р. (скидка " + o.discount + "%)");
        return LabServer.pdf(lines);
    }
}
