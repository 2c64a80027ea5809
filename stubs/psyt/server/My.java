// Stand-in API server (see ApiServer): the my area — phone change, log-off, certification hours,
// studio status, feedback and the potential visitors.
package psyt.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class My {
    private final ApiServer server;
    private final Map<Integer, int[]> durations = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> studioStatus = new ConcurrentHashMap<>();
    private final Map<Integer, List<Visitor>> visitors = new ConcurrentHashMap<>();
    /** Every feedback received, oldest first. */
    public final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<>());

    /** A potential visitor, in the shape VisitorBean reads. */
    public static class Visitor {
        public String user_name;
        public int user_gender;
        public String user_birthday;
        public int user_education;
        public String user_phone;
    }

    /** A feedback as stored: the uploaded images by name and size. */
    public static class Feedback {
        public int cons_id;
        public String type;
        public String contact;
        public String content;
        public final List<String> imageNames = new ArrayList<>();
        public final List<Long> imageSizes = new ArrayList<>();
    }

    My(ApiServer server) {
        this.server = server;
    }

    void register() {
        server.signedIn("/psyt/consultant/modifyPhone", request -> {
            String phone = request.get("phone");
            if (!server.accounts.checkCode("modify_phone", phone, request.get("code"))) return ApiServer.fail("验证码错误");
            if (!server.accounts.changePhone(request.user, phone)) return ApiServer.fail("该手机号已绑定其他账号");
            return ApiServer.ok(null);
        });
        server.signedIn("/psyt/consultant/cancellationSendSms", request -> {
            server.accounts.newCode("cancellation", request.user.cons_phone);
            return ApiServer.ok(null);
        });
        server.signedIn("/psyt/consultant/consCancellation", request -> {
            if (!server.accounts.checkCode("cancellation", request.user.cons_phone, request.get("code"))) return ApiServer.fail("验证码错误");
            server.accounts.remove(request.user);
            return ApiServer.ok(null);
        });
        server.signedIn("/psyt/consultant/durationQuery", request -> {
            int[] hours = durations.getOrDefault(request.user.cons_id, new int[2]);
            return ApiServer.ok(ApiServer.map("case_duration", hours[0], "supv_duration", hours[1]));
        });
        server.signedIn("/psyt/consultant/consStudioStatus", request ->
                ApiServer.ok(ApiServer.map("studio_status", studioStatus.getOrDefault(request.user.cons_id, 0))));
        server.signedIn("/psyt/consultant/consGiveFeedback", request -> {
            Feedback feedback = new Feedback();
            feedback.cons_id = request.user.cons_id;
            feedback.type = request.get("type");
            feedback.contact = request.get("contact");
            feedback.content = request.get("content");
            if (!feedback.type.equals("1") && !feedback.type.equals("2")) return ApiServer.fail("反馈类型不正确");
            if (feedback.contact.isEmpty() || feedback.content.isEmpty()) return ApiServer.fail("联系方式和内容不能为空");
            List<File> images = request.files.getOrDefault("images", Collections.emptyList());
            if (images.size() > 3) return ApiServer.fail("最多上传三张图片");
            for (File image : images) {
                feedback.imageNames.add(image.getName().substring(image.getName().indexOf('-') + 1));
                feedback.imageSizes.add(image.length());
            }
            feedbacks.add(feedback);
            return ApiServer.ok(null);
        });
        server.signedIn("/psyt/consultant/consPotentialUserGet", request -> ApiServer.ok(ApiServer.map(
                "cons_potential_user_list", ApiServer.page(visitorsOf(request.user.cons_id), request))));
    }

    private List<Visitor> visitorsOf(int consId) {
        return visitors.computeIfAbsent(consId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Adds hours to the user's case study and supervision totals. */
    public void addDuration(int consId, int caseHours, int supvHours) {
        durations.merge(consId, new int[]{caseHours, supvHours}, (a, b) -> new int[]{a[0] + b[0], a[1] + b[1]});
    }

    /** Sets the user's studio status: 1 open, 0 not open. */
    public void setStudioStatus(int consId, int status) {
        studioStatus.put(consId, status);
    }

    /** A new potential visitor of the user, listed after the earlier ones. */
    public Visitor addVisitor(int consId, String name, int gender, String birthday, int education, String phone) {
        Visitor visitor = new Visitor();
        visitor.user_name = name;
        visitor.user_gender = gender;
        visitor.user_birthday = birthday;
        visitor.user_education = education;
        visitor.user_phone = phone;
        visitorsOf(consId).add(visitor);
        return visitor;
    }
}
