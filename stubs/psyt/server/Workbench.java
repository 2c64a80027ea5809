// Stand-in API server (see ApiServer): the workbench — the business card, the subscriptions by
// status, the assessment tools and the consulting room (its services and the coming week).
package psyt.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class Workbench {
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final ApiServer server;
    private final Map<Integer, Card> cards = new ConcurrentHashMap<>();
    private final Map<Integer, List<Subscription>> subscriptions = new ConcurrentHashMap<>();
    private final Map<Integer, List<Tool>> tools = new ConcurrentHashMap<>();
    private final Map<Integer, List<ServiceMode>> serviceModes = new ConcurrentHashMap<>();
    private final Map<Integer, Set<DayOfWeek>> consultingDays = new ConcurrentHashMap<>();
    private int nextSubId = 1;

    /** A business card, in the shape MyCarInfoDataBean reads. */
    public static class Card {
        public String cons_header;
        public String cons_name;
        public String cons_qua;
        public String cons_message;
        public String wechat_qr;
        public List<String> cons_field = new ArrayList<>();
    }

    /** A subscription, in the shape ConsutingSubInfo reads; status 1 to consult, 2 to file, 3 done. */
    public static class Subscription {
        public int sub_id;
        public transient int status;
        public String user_header;
        public String user_name;
        public String sub_date;
        public String sub_week;
        public String sub_start_time;
        public String sub_end_time;
        public String server_mode;
        public String sub_code;
    }

    /** An assessment tool, in the shape ConsToolInfo reads. */
    public static class Tool {
        public int tool_id;
        public String tool_name;
    }

    /** A consulting service, in the shape ServiceMode reads. */
    public static class ServiceMode {
        public String server_name;
        public String cons_duration;
        public String cons_fee;
        public List<String> cons_mode;
    }

    Workbench(ApiServer server) {
        this.server = server;
    }

    void register() {
        server.signedIn("/psyt/studio/consBusinessCard", request -> ApiServer.ok(cardOf(request.user)));
        server.signedIn("/psyt/studio/consSubscribe", request -> {
            int status = request.getInt("sub_status");
            if (status < 1 || status > 3) return ApiServer.fail("预约状态不正确");
            List<Subscription> ofStatus = subscriptionsOf(request.user.cons_id).stream()
                    .filter(s -> s.status == status).collect(Collectors.toList());
            return ApiServer.ok(ApiServer.map("cons_sub_list", ApiServer.page(ofStatus, request)));
        });
        server.signedIn("/psyt/studio/consToolAsse", request ->
                ApiServer.ok(ApiServer.map("tool_info", listOf(tools, request.user.cons_id))));
        server.signedIn("/psyt/studio/studioDetails", request -> {
            Set<DayOfWeek> days = consultingDays.getOrDefault(request.user.cons_id, Collections.emptySet());
            List<Map<String, Object>> week = new ArrayList<>();
            for (LocalDate date = LocalDate.now(), end = date.plusDays(7); date.isBefore(end); date = date.plusDays(1)) {
                week.add(ApiServer.map("month", date.getMonthValue() + "月", "day", String.valueOf(date.getDayOfMonth()),
                        "week", WEEK[date.getDayOfWeek().ordinal()], "isSelected", days.contains(date.getDayOfWeek())));
            }
            return ApiServer.ok(ApiServer.map("service_mode_list", listOf(serviceModes, request.user.cons_id),
                    "service_time_list", week));
        });
    }

    /** The user's card; until set, one with the user's code as name and images under the server. */
    private Card cardOf(Accounts.User user) {
        Card card = card(user.cons_id);
        if (card.cons_name == null) {
            card.cons_name = user.cons_code;
            card.cons_header = server.host() + "/psyt/img/head/" + user.cons_code + ".png";
            card.wechat_qr = server.host() + "/psyt/img/qr/" + user.cons_code + ".png";
        }
        return card;
    }

    /** The card of consId, to read or change as the practice information page would. */
    public Card card(int consId) {
        return cards.computeIfAbsent(consId, k -> new Card());
    }

    private static <T> List<T> listOf(Map<Integer, List<T>> lists, int consId) {
        return lists.computeIfAbsent(consId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private List<Subscription> subscriptionsOf(int consId) {
        return listOf(subscriptions, consId);
    }

    /** A visitor books consId for date (yyyy-MM-dd) from start to end; the booking gets status 1. */
    public synchronized Subscription subscribe(int consId, String userName, String date, String start, String end, String mode) {
        Subscription sub = new Subscription();
        sub.sub_id = nextSubId++;
        sub.status = 1;
        sub.user_name = userName;
        sub.user_header = server.host() + "/psyt/img/user/" + sub.sub_id + ".png";
        sub.sub_date = date;
        sub.sub_week = WEEK[LocalDate.parse(date).getDayOfWeek().ordinal()];
        sub.sub_start_time = start;
        sub.sub_end_time = end;
        sub.server_mode = mode;
        sub.sub_code = String.format("S%08d", sub.sub_id);
        subscriptionsOf(consId).add(sub);
        return sub;
    }

    /** A new assessment tool of consId. */
    public synchronized Tool addTool(int consId, String name) {
        Tool tool = new Tool();
        tool.tool_id = listOf(tools, consId).size() + 1;
        tool.tool_name = name;
        listOf(tools, consId).add(tool);
        return tool;
    }

    /** A new consulting service of consId, as the consultation setup page would add it. */
    public ServiceMode addServiceMode(int consId, String name, int minutes, String fee, String... modes) {
        ServiceMode mode = new ServiceMode();
        mode.server_name = name;
        mode.cons_duration = String.valueOf(minutes);
        mode.cons_fee = fee;
        mode.cons_mode = Arrays.asList(modes);
        listOf(serviceModes, consId).add(mode);
        return mode;
    }

    /** The weekdays consId consults on, as the consultation time page would set them. */
    public void setConsultingDays(int consId, DayOfWeek... days) {
        consultingDays.put(consId, new HashSet<>(Arrays.asList(days)));
    }
}
