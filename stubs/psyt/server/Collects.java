// Stand-in API server (see ApiServer): collecting cases and intervention programmes, per user.
package psyt.server;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Collects {
    private final ApiServer server;
    /** By cons_id: the ids of the cases, and of the programmes, the user has collected. */
    private final Map<Integer, Set<Integer>> cases = new ConcurrentHashMap<>();
    private final Map<Integer, Set<Integer>> programmes = new ConcurrentHashMap<>();

    Collects(ApiServer server) {
        this.server = server;
    }

    void register() {
        server.signedIn("/psyt/supv/caseCollect", request -> collect(cases, request, request.getInt("case_id")));
        server.signedIn("/psyt/supv/interProgrammeCollect", request -> collect(programmes, request, request.getInt("inte_id")));
    }

    /** collect "1" adds the id to the user's collection, "0" takes it out. */
    private static ApiServer.Reply collect(Map<Integer, Set<Integer>> store, ApiServer.Request request, int id) {
        String collect = request.get("collect");
        Set<Integer> ids = store.computeIfAbsent(request.user.cons_id, k -> ConcurrentHashMap.newKeySet());
        if ("1".equals(collect)) {
            ids.add(id);
        } else if ("0".equals(collect)) {
            ids.remove(id);
        } else {
            return ApiServer.fail("collect 只能是 0 或 1");
        }
        return ApiServer.ok(null);
    }

    /** Whether the user signed in with sid has collected the case. */
    public boolean caseCollected(String sid, int caseId) {
        return collected(cases, sid, caseId);
    }

    /** Whether the user signed in with sid has collected the programme. */
    public boolean programmeCollected(String sid, int programmeId) {
        return collected(programmes, sid, programmeId);
    }

    private boolean collected(Map<Integer, Set<Integer>> store, String sid, int id) {
        Accounts.User user = server.accounts.userOf(sid);
        return user != null && store.getOrDefault(user.cons_id, Set.of()).contains(id);
    }
}
