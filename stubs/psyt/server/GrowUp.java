// Stand-in API server (see ApiServer): the grow-up tab — the cases and intervention programmes the
// H5 pages show, and the user's collection of them (collected through Collects); the search of the
// supervision groups (Groups) by keyword, the keywords searched most, the groups by supervision status.
package psyt.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

public class GrowUp {
    private final ApiServer server;
    private final Map<Integer, Case> cases = new LinkedHashMap<>();
    private final Map<Integer, Programme> programmes = new LinkedHashMap<>();
    /** How often each keyword was searched, in the order first searched. */
    private final Map<String, Integer> searches = new LinkedHashMap<>();

    /** A case, in the shape the app's Case reads. */
    public static class Case {
        public int case_id;
        public String case_name;
        public String cons_name;
        public String cons_header;
        public String cons_school_name;
        public String case_symptom_name;
        public int user_age;
        public int user_gender;
    }

    /** An intervention programme, in the shape the app's InterveneProgramme reads. */
    public static class Programme {
        public int inte_id;
        public String inte_name;
    }

    GrowUp(ApiServer server) {
        this.server = server;
    }

    void register() {
        server.signedIn("/psyt/supv/myGrowUpCollect", request -> {
            synchronized (this) {
                switch (request.getInt("type")) {
                    case 2:
                        return ApiServer.ok(ApiServer.map("collect_case_list",
                                ApiServer.page(collected(cases, id -> server.collects.caseCollected(request.user.sid, id)), request)));
                    case 3:
                        return ApiServer.ok(ApiServer.map("collect_inte_list",
                                ApiServer.page(collected(programmes, id -> server.collects.programmeCollected(request.user.sid, id)), request)));
                    default:
                        return ApiServer.fail("收藏类型不存在");
                }
            }
        });
        server.signedIn("/psyt/supv/myGrowUpSearch", request -> {
            String keyword = request.get("keyword").trim();
            if (keyword.isEmpty()) return ApiServer.fail("请输入搜索内容");
            synchronized (this) {
                searches.merge(keyword, 1, Integer::sum);
            }
            return ApiServer.ok(ApiServer.map("supv_group_list", server.groups.groupRows(request.user, (g, s) -> g.name.contains(keyword))));
        });
        server.signedIn("/psyt/supv/searchKeywords", request -> {
            synchronized (this) {
                List<String> keywords = new ArrayList<>(searches.keySet());
                keywords.sort((a, b) -> searches.get(b) - searches.get(a));
                return ApiServer.ok(ApiServer.map("search_keywords", keywords.subList(0, Math.min(10, keywords.size()))));
            }
        });
        // group_type is the supv_status of the groups' current supervision: "0" not started, "1" running.
        server.signedIn("/psyt/supv/supvGroupsList", request -> {
            String type = request.get("group_type");
            return ApiServer.ok(ApiServer.map("supv_group_list", ApiServer.page(
                    server.groups.groupRows(request.user, (g, s) -> s != null && String.valueOf(s.status).equals(type)), request)));
        });
    }

    /** A new case, to fill in as its author would on the H5 page. */
    public synchronized Case addCase(String name) {
        Case c = new Case();
        c.case_id = cases.size() + 1;
        c.case_name = name;
        cases.put(c.case_id, c);
        return c;
    }

    /** A new intervention programme. */
    public synchronized Programme addProgramme(String name) {
        Programme p = new Programme();
        p.inte_id = programmes.size() + 1;
        p.inte_name = name;
        programmes.put(p.inte_id, p);
        return p;
    }

    /** The user's collected items, newest item first. */
    private static <T> List<T> collected(Map<Integer, T> items, IntPredicate isCollected) {
        List<T> list = new ArrayList<>();
        for (Map.Entry<Integer, T> e : items.entrySet()) {
            if (isCollected.test(e.getKey())) list.add(0, e.getValue());
        }
        return list;
    }
}
