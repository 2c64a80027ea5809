// Stand-in API server (see ApiServer): supervision groups, their supervisions (members, host,
// supervisees, joining with or without a password) and the voice room's state on the server side.
package psyt.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

public class Groups {
    private final ApiServer server;
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<Integer, Supervision> supervisions = new LinkedHashMap<>();
    private int nextGroupId = 1;
    private int nextSupvId = 1;

    static class Group {
        int id;
        String name;
        String qrUrl;
        String notice = "";
        Accounts.User creator;
    }

    /** supv_status 0 before, 1 during, 2 after; join_rule 1 open, 2 with a password. */
    static class Supervision {
        int id;
        Group group;
        String startTime;
        String password;
        int auditRule;
        int memberLimit;
        int supvCase = 3;
        int status;
        int stage;
        Accounts.User host;
        final List<Accounts.User> members = new ArrayList<>();
        final List<Map<String, Object>> archives = new ArrayList<>();
        final Set<Integer> online = new HashSet<>();

        boolean joined(Accounts.User user) {
            return host == user || members.contains(user);
        }

        boolean full() {
            return members.size() + (host == null ? 0 : 1) >= memberLimit;
        }
    }

    Groups(ApiServer server) {
        this.server = server;
    }

    /**
     * A supervision of the group, as its creator sets one up on the web page: no password means open
     * joining; auditRule 1 lets non-members listen in the room.
     */
    public synchronized int createSupervision(int groupId, String startTime, String password, int memberLimit, int auditRule) {
        Supervision s = new Supervision();
        s.id = nextSupvId++;
        s.group = groups.get(groupId);
        s.startTime = startTime;
        s.password = password;
        s.memberLimit = memberLimit;
        s.auditRule = auditRule;
        supervisions.put(s.id, s);
        return s.id;
    }

    void register() {
        server.signedIn("/psyt/supv/supvGroupCreate", request -> {
            synchronized (this) {
                if (request.get("group_name").trim().isEmpty()) return ApiServer.fail("小组名称不能为空");
                if (request.get("qr_url").isEmpty()) return ApiServer.fail("请选择小组微信群二维码图片");
                Group g = new Group();
                g.id = nextGroupId++;
                g.name = request.get("group_name").trim();
                g.qrUrl = request.get("qr_url");
                g.creator = request.user;
                groups.put(g.id, g);
                return ApiServer.ok(ApiServer.map("group_id", g.id));
            }
        });
        server.signedIn("/psyt/supv/supvGroupUpdate", request -> {
            synchronized (this) {
                Group g = ownGroup(request);
                if (request.get("qr_url").isEmpty()) return ApiServer.fail("请选择小组微信群二维码图片");
                g.qrUrl = request.get("qr_url");
                return ApiServer.ok(ApiServer.map("group_id", g.id));
            }
        });
        server.signedIn("/psyt/supv/supvGroupUpdateNotice", request -> {
            synchronized (this) {
                ownGroup(request).notice = request.get("group_notice");
                return ApiServer.ok(null);
            }
        });
        server.signedIn("/psyt/supv/mySupvGroupsList", request -> ApiServer.ok(ApiServer.map("supv_group_list",
                ApiServer.page(groupRows(request.user, (g, s) -> g.creator == request.user || joinedAny(g, request.user)), request))));
        server.signedIn("/psyt/supv/groupCurrentSupvGet", request -> {
            synchronized (this) {
                Group g = group(request.getInt("group_id"));
                Supervision s = current(g);
                return ApiServer.ok(ApiServer.map(
                        "group_desc", ApiServer.map("group_id", g.id, "group_name", g.name, "group_notice", g.notice,
                                "is_create", g.creator == request.user ? 1 : 0, "wechat_qr", g.qrUrl),
                        "supv_desc", s == null ? ApiServer.map("supv_id", 0) : supvDesc(s, request.user)));
            }
        });
        server.signedIn("/psyt/supv/groupPastSupvsGet", request -> {
            synchronized (this) {
                Group g = group(request.getInt("group_id"));
                List<Object> past = new ArrayList<>();
                for (Supervision s : supervisions.values()) {
                    if (s.group == g && s.status == 2) past.add(0, supvDesc(s, request.user));
                }
                return ApiServer.ok(ApiServer.map("past_supv_list", ApiServer.page(past, request)));
            }
        });
        server.signedIn("/psyt/supv/supvMemberJoin", request -> {
            synchronized (this) {
                Supervision s = supervision(request);
                if (s.status != 0) return ApiServer.fail(s.status == 1 ? "督导已开始" : "督导已结束");
                if (s.joined(request.user)) return ApiServer.fail("已加入该督导");
                if (s.full()) return ApiServer.fail("成员已满");
                if (s.password != null && !s.password.isEmpty() && !s.password.equals(request.get("join_password"))) {
                    return ApiServer.fail("密码错误");
                }
                s.members.add(request.user);
                return ApiServer.ok(null);
            }
        });
        server.signedIn("/psyt/supv/supvIntoAuth", request -> {
            synchronized (this) {
                Supervision s = supervision(request);
                if (s.status != 1) return ApiServer.fail(s.status == 0 ? "督导尚未开始" : "督导已结束");
                boolean member = s.joined(request.user);
                if (!member && s.auditRule != 1) return ApiServer.fail("该督导不可旁听");
                Accounts.User u = request.user;
                return ApiServer.ok(ApiServer.map("is_audit", member ? 0 : 1, "is_supv_host", s.host == u ? 1 : 0,
                        "is_create", s.group.creator == u ? 1 : 0, "cons_code", u.cons_code, "im_group", "supv_" + s.id,
                        "consSig", Integer.toHexString((u.sid + ":supv_" + s.id).hashCode()), "supv_archive_ids", s.archives));
            }
        });
        server.signedIn("/psyt/supv/supvHostChange", request -> {
            synchronized (this) {
                Supervision s = ownSupervision(request);
                Accounts.User host = member(s, request.getInt("host_cons_id"));
                if (host == null) return ApiServer.fail("请选择督导成员");
                if (s.host != host) {
                    s.members.remove(host);
                    if (s.host != null) s.members.add(0, s.host);
                    s.host = host;
                }
                if (s.status == 0) s.status = 1;
                return ApiServer.ok(null);
            }
        });
        server.signedIn("/psyt/supv/supvdAdd", request -> {
            synchronized (this) {
                Supervision s = ownSupervision(request);
                Accounts.User u = member(s, request.getInt("supvd_cons_id"));
                if (u == null) return ApiServer.fail("请选择督导成员");
                if (archiveOf(s, u.cons_id) != null) return ApiServer.fail("已是受督成员");
                if (s.archives.size() >= s.supvCase) return ApiServer.fail("受督人数已满");
                s.archives.add(ApiServer.map("arc_id", 0, "arc_name", u.cons_code, "cons_header", NO_HEADER, "cons_id", u.cons_id));
                return ApiServer.ok(null);
            }
        });
        server.signedIn("/psyt/supv/supvRemindUploadArc", request -> {
            synchronized (this) {
                Map<String, Object> archive = archiveOf(ownSupervision(request), request.getInt("cons_id"));
                if (archive == null) return ApiServer.fail("该成员不是受督成员");
                if (!archive.get("arc_id").equals(0)) return ApiServer.fail("该成员已上传个案");
                return ApiServer.ok(null);
            }
        });
        registerRoom();
    }

    /** The voice room of a running supervision. */
    private void registerRoom() {
        server.signedIn("/psyt/supv/supvInto", request -> {
            synchronized (this) {
                Supervision s = supervision(request);
                return ApiServer.ok(ApiServer.map("supv_desc", ApiServer.map("supv_id", s.id, "group_id", s.group.id,
                        "group_name", s.group.name, "group_notice", s.group.notice, "supving_status", s.stage,
                        "host_member", s.host == null ? null : memberJson(s, s.host), "ordinary_members", membersJson(s))));
            }
        });
        server.signedIn("/psyt/supv/supvMemberOnline", request -> {
            synchronized (this) {
                Supervision s = supervision(request);
                if (!s.joined(request.user)) return ApiServer.fail("您不是本次督导的成员");
                if (request.getInt("into_group") == 1) {
                    if (s.status != 1) return ApiServer.fail("督导未在进行");
                    s.online.add(request.user.cons_id);
                } else {
                    s.online.remove(request.user.cons_id);
                }
                return ApiServer.ok(null);
            }
        });
        server.signedIn("/psyt/supv/supvChangeProgress", request -> {
            synchronized (this) {
                Supervision s = supervision(request);
                if (s.host != request.user) return ApiServer.fail("只有督导主持可以切换环节");
                int stage = request.getInt("supving_status");
                if (stage < 1 || stage > 4) return ApiServer.fail("督导环节不存在");
                s.stage = stage;
                return ApiServer.ok(null);
            }
        });
        server.signedIn("/psyt/supv/supvRemindOnline", request -> {
            synchronized (this) {
                Supervision s = supervision(request);
                if (s.host != request.user && s.group.creator != request.user) return ApiServer.fail("只有督导主持可以提醒成员");
                Accounts.User u = member(s, request.getInt("cons_id"));
                if (u == null) return ApiServer.fail("该成员不在本次督导中");
                if (s.online.contains(u.cons_id)) return ApiServer.fail("该成员已在房间中");
                return ApiServer.ok(null);
            }
        });
        server.signedIn("/psyt/supv/supvHangUp", request -> {
            synchronized (this) {
                Supervision s = ownSupervision(request);
                if (s.status != 1) return ApiServer.fail("督导未在进行");
                s.status = 2;
                s.online.clear();
                return ApiServer.ok(null);
            }
        });
    }

    private Group group(int id) {
        Group g = groups.get(id);
        if (g == null) throw new IllegalArgumentException("小组不存在");
        return g;
    }

    private Group ownGroup(ApiServer.Request request) {
        Group g = group(request.getInt("group_id"));
        if (g.creator != request.user) throw new IllegalArgumentException("只有组长可以修改小组");
        return g;
    }

    private Supervision supervision(ApiServer.Request request) {
        Supervision s = supervisions.get(request.getInt("supv_id"));
        if (s == null) throw new IllegalArgumentException("督导不存在");
        return s;
    }

    private Supervision ownSupervision(ApiServer.Request request) {
        Supervision s = supervision(request);
        if (s.group.creator != request.user) throw new IllegalArgumentException("只有组长可以管理督导");
        return s;
    }

    /** The group's supervision that has not ended, if any. */
    private Supervision current(Group g) {
        Supervision current = null;
        for (Supervision s : supervisions.values()) {
            if (s.group == g && s.status != 2) current = s;
        }
        return current;
    }

    private boolean joinedAny(Group g, Accounts.User user) {
        for (Supervision s : supervisions.values()) {
            if (s.group == g && s.joined(user)) return true;
        }
        return false;
    }

    private static Accounts.User member(Supervision s, int consId) {
        if (s.host != null && s.host.cons_id == consId) return s.host;
        for (Accounts.User u : s.members) if (u.cons_id == consId) return u;
        return null;
    }

    /** A supervised member's uploaded archive fills that member's entry in the supervision. */
    synchronized void archiveUploaded(int supvId, int consId, Map<String, Object> archive) {
        Supervision s = supervisions.get(supvId);
        Map<String, Object> entry = s == null ? null : archiveOf(s, consId);
        if (entry != null) {
            entry.put("arc_id", archive.get("arc_id"));
            entry.put("arc_name", archive.get("arc_name"));
        }
    }

    private static Map<String, Object> archiveOf(Supervision s, int consId) {
        for (Map<String, Object> a : s.archives) if (a.get("cons_id").equals(consId)) return a;
        return null;
    }

    /** Accounts keep no avatar, so every member's header is empty. */
    private static final String NO_HEADER = "";

    private static Map<String, Object> memberJson(Supervision s, Accounts.User u) {
        return ApiServer.map("cons_id", u.cons_id, "cons_code", u.cons_code, "cons_name", u.cons_code,
                "cons_header", NO_HEADER, "into_group", s.online.contains(u.cons_id) ? 1 : 0);
    }

    private static List<Object> membersJson(Supervision s) {
        List<Object> list = new ArrayList<>();
        for (Accounts.User u : s.members) list.add(memberJson(s, u));
        return list;
    }

    /**
     * current_status for user: 10 joined, 11 open to join, 12 join with password, 14 full (before
     * the start); 20 enter, 21 listen, 22 may not listen (while it runs).
     */
    private static int currentStatus(Supervision s, Accounts.User user) {
        boolean joined = s.joined(user);
        if (s.status == 0) {
            if (joined) return 10;
            if (s.full()) return 14;
            return s.password == null || s.password.isEmpty() ? 11 : 12;
        }
        if (s.status == 1) return joined ? 20 : s.auditRule == 1 ? 21 : 22;
        return 0;
    }

    private Map<String, Object> supvDesc(Supervision s, Accounts.User user) {
        return ApiServer.map("supv_id", s.id, "group_id", s.group.id, "group_name", s.group.name,
                "start_time", s.startTime, "current_status", currentStatus(s, user), "supving_status", s.stage,
                "audit_rule", s.auditRule, "supv_case", s.supvCase, "supv_archives", s.archives,
                "create_member", ApiServer.map("cons_id", s.group.creator.cons_id, "cons_name", s.group.creator.cons_code),
                "host_member", s.host == null ? ApiServer.map("cons_id", 0) : memberJson(s, s.host),
                "ordinary_members", membersJson(s));
    }

    /** The rows of the groups whose current supervision (null: none) passes, newest group first. */
    synchronized List<Object> groupRows(Accounts.User user, BiPredicate<Group, Supervision> which) {
        List<Object> rows = new ArrayList<>();
        for (Group g : groups.values()) {
            Supervision s = current(g);
            if (which.test(g, s)) rows.add(0, groupRow(g, s, user));
        }
        return rows;
    }

    private Map<String, Object> groupRow(Group g, Supervision s, Accounts.User user) {
        Map<String, Object> desc = ApiServer.map("supv_id", 0);
        if (s != null) {
            List<String> heads = new ArrayList<>();
            if (s.host != null) heads.add(NO_HEADER);
            for (int i = 0; i < s.members.size(); i++) heads.add(NO_HEADER);
            boolean passwordJoin = s.password != null && !s.password.isEmpty();
            desc = ApiServer.map("supv_id", s.id, "start_time", s.startTime, "supv_member_list", heads,
                    "supv_status", s.status, "is_join", s.joined(user) ? 1 : 0, "is_member_full", s.full() ? 1 : 0,
                    "join_rule", passwordJoin ? 2 : 1, "audit_rule", s.auditRule);
        }
        return ApiServer.map("group_id", g.id, "group_name", g.name, "supv_desc", desc);
    }
}
