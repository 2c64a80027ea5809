// Stand-in API server (see ApiServer): the grow-up tab — the cases and intervention programmes the
// H5 pages show, and the user's collection of them (collected through Collects).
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
