// Stand-in API server (see ApiServer): the grow-up tab — the cases and intervention programmes the
// H5 pages show, the user's collection of them.
package psyt.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GrowUp {
    private final ApiServer server;
    private final Map<Integer, Case> cases = new LinkedHashMap<>();
    private final Map<Integer, Programme> programmes = new LinkedHashMap<>();
    /** By cons_id: the ids of the cases, and of the programmes, the user has collected. */
    private final Map<Integer, Set<Integer>> collectedCases = new ConcurrentHashMap<>();
    private final Map<Integer, Set<Integer>> collectedProgrammes = new ConcurrentHashMap<>();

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
                                ApiServer.page(collected(cases, collectedCases, request.user), request)));
                    case 3:
                        return ApiServer.ok(ApiServer.map("collect_inte_list",
                                ApiServer.page(collected(programmes, collectedProgrammes, request.user), request)));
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

    /** The user collects the case, as the case page's collect button does. */
    public void collectCase(int consId, int caseId) {
        collectedCases.computeIfAbsent(consId, k -> ConcurrentHashMap.newKeySet()).add(caseId);
    }

    /** The user collects the programme, as the programme page's collect button does. */
    public void collectProgramme(int consId, int inteId) {
        collectedProgrammes.computeIfAbsent(consId, k -> ConcurrentHashMap.newKeySet()).add(inteId);
    }

    /** The user's collected items, newest item first. */
    private static <T> List<T> collected(Map<Integer, T> items, Map<Integer, Set<Integer>> store, Accounts.User user) {
        Set<Integer> ids = store.getOrDefault(user.cons_id, Set.of());
        List<T> list = new ArrayList<>();
        for (Map.Entry<Integer, T> e : items.entrySet()) {
            if (ids.contains(e.getKey())) list.add(0, e.getValue());
        }
        return list;
    }
}
