// Stand-in API server (see ApiServer): the counsellors' case archives, each one's plan of cases to
// bring to supervision, and the cases uploaded to supervisions.
package psyt.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Archives {
    private final ApiServer server;
    /** cons_id -> the counsellor's archives, in the shape the app's Archives bean reads. */
    private final Map<Integer, List<Map<String, Object>>> archives = new HashMap<>();
    /** cons_id -> the plan, newest first, in the shape SupvArchivePlan reads. */
    private final Map<Integer, List<Map<String, Object>>> plans = new HashMap<>();
    /** supv_id -> the archives uploaded to that supervision, at most one per counsellor. */
    private final Map<Integer, List<Map<String, Object>>> uploads = new HashMap<>();
    private int nextArcId = 1;

    Archives(ApiServer server) {
        this.server = server;
    }

    /** A case archive of counsellor consId, as the archive pages of the web app create one. */
    public synchronized int addArchive(int consId, String name) {
        int arcId = nextArcId++;
        archives.computeIfAbsent(consId, k -> new ArrayList<>())
                .add(ApiServer.map("arc_id", arcId, "arc_name", name, "cons_header", "", "cons_id", consId));
        return arcId;
    }

    /** The archives uploaded to supervision supvId. */
    public synchronized List<Map<String, Object>> uploadedTo(int supvId) {
        return new ArrayList<>(uploads.getOrDefault(supvId, List.of()));
    }

    void register() {
        server.signedIn("/psyt/supv/consArchivesGet", request -> {
            synchronized (this) {
                return ApiServer.ok(ApiServer.map("archive_list", archives.getOrDefault(request.user.cons_id, List.of())));
            }
        });
        server.signedIn("/psyt/supv/supvArchivePlanGet", request -> {
            synchronized (this) {
                List<Map<String, Object>> plan = plans.getOrDefault(request.user.cons_id, new ArrayList<>());
                return ApiServer.ok(ApiServer.map("supv_archive_plan_list", ApiServer.page(plan, request)));
            }
        });
        server.signedIn("/psyt/supv/supvArchivePlanAdd", request -> {
            synchronized (this) {
                Map<String, Object> archive = ownArchive(request);
                List<Map<String, Object>> plan = plans.computeIfAbsent(request.user.cons_id, k -> new ArrayList<>());
                for (Map<String, Object> p : plan) {
                    if (p.get("arc_id").equals(archive.get("arc_id"))) return ApiServer.fail("该档案已在受督计划中");
                }
                plan.add(0, ApiServer.map("arc_id", archive.get("arc_id"), "arc_name", archive.get("arc_name")));
                return ApiServer.ok(null);
            }
        });
        server.signedIn("/psyt/supv/supvArchiveUpload", request -> {
            synchronized (this) {
                Map<String, Object> archive = ownArchive(request);
                List<Map<String, Object>> uploaded = uploads.computeIfAbsent(request.getInt("supv_id"), k -> new ArrayList<>());
                for (Map<String, Object> a : uploaded) {
                    if (a.get("cons_id").equals(request.user.cons_id)) return ApiServer.fail("已上传过本次督导的个案");
                }
                uploaded.add(archive);
                server.groups.archiveUploaded(request.getInt("supv_id"), request.user.cons_id, archive);
                return ApiServer.ok(null);
            }
        });
    }

    private Map<String, Object> ownArchive(ApiServer.Request request) {
        int arcId = request.getInt("arc_id");
        for (Map<String, Object> a : archives.getOrDefault(request.user.cons_id, List.of())) {
            if (a.get("arc_id").equals(arcId)) return a;
        }
        throw new IllegalArgumentException("档案不存在");
    }
}
