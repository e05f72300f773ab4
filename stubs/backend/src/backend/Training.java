package backend;

// Stands in for the app's REST backend (not the real one): the coach's training part on
// api.trainingclub.example (students, training groups, trainings and their reports) and the
// report photo upload on https://api.training-app.example.

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * State used:
 * <ul>
 * <li>"students" [{"coach_id": user id of the coach, "id": student id, "firstname", "lastname",
 * "avatar": file name served at /files/trn_*, "color", "mark" (its PNG), "online"}]: the coach's
 * students. A record with only "coach_id" and "id" is a student who is a user: names, avatar and
 * "online" come from that user's record in "users". Students without an account have ids from
 * 101 on, clear of the user ids.</li>
 * <li>"training_groups" [{"id", "coach_id", "title", "members": [student ids]}].</li>
 * <li>"trainings" [{"id", "coach_id", "members": [student ids], "begin", "end"
 * ("yyyy-MM-dd HH:mm:ss"; "end" null while it runs)}]: the id is the app's report id (its
 * "group_id").</li>
 * <li>"reports" [{"id", "training_id", "coach_id", "date", "comment", "photos": [photo ids],
 * "students": [{"id", "score" (0: none), "comment", "photos": [photo ids]}]}].</li>
 * <li>"photos" (news area's section): each report photo uploaded here is added to it as
 * {"id", "owner_type": "user", "owner_id": the coach, "album_id": 0, "file" (stored upload),
 * "description": "", "date"}.</li>
 * </ul>
 * Students, group members and groups come in pages of {@link #PAGE} (page counted from 1; [] past
 * the last); students and members sorted by last name, then first name, groups by id.
 */
public class Training {

    static final String HOST = "api.trainingclub.example";
    static final int PAGE = 5;

    public static void register(final Backend b) {
        // StudentsRequest -> JsonStudents of the token's coach; search: part of a name (any case);
        // online=1: only those online.
        b.route(HOST, "/social/get_students", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode coach = coach(b, r);
                if (coach == null) return Reply.error(401, "unknown token");
                List<ObjectNode> list = new ArrayList<ObjectNode>();
                for (JsonNode s : b.array("students")) {
                    ObjectNode st = student(b, r, s);
                    if (s.path("coach_id").asInt() == id(coach) && st != null && matches(st, r.param("search", ""))
                            && (r.intParam("online", 0) == 0 || st.path("online").asBoolean())) {
                        list.add(st);
                    }
                }
                return page(sorted(list), r.intParam("page", 1));
            }
        });

        // MembersRequest, one call per report member -> JsonStudent of one of the coach's students.
        b.route(HOST, "/social/get_user", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode coach = coach(b, r);
                ObjectNode s = coach == null ? null : studentOf(b, id(coach), r.intParam("user_id", -1));
                return s == null ? Reply.error(404, "no student " + r.param("user_id")) : student(b, r, s);
            }
        });

        // GroupsRequest -> JsonTrainingGroups: the coach's groups {"id", "title", "members_count"};
        // search: part of the title.
        b.route(HOST, "/social/get_training_groups", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode coach = coach(b, r);
                if (coach == null) return Reply.error(401, "unknown token");
                List<ObjectNode> list = new ArrayList<ObjectNode>();
                for (JsonNode g : b.array("training_groups")) {
                    if (g.path("coach_id").asInt() == id(coach)
                            && lower(g.path("title").asText()).contains(lower(r.param("search", "").trim()))) {
                        ObjectNode o = Backend.mapper().createObjectNode();
                        o.put("id", g.path("id").asInt());
                        o.put("title", g.path("title").asText());
                        o.put("members_count", g.path("members").size());
                        list.add(o);
                    }
                }
                return page(list, r.intParam("page", 1));
            }
        });

        // TrenGroupMembersRequest (is_training=1) -> JsonStudents: the members of one of the
        // coach's groups; is_online=1 only those online, search part of a name.
        b.route(HOST, "/social/get_group_members", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode coach = coach(b, r);
                ObjectNode g = group(b, coach, r.param("group_id"));
                if (g == null) return Reply.error(404, "no group " + r.param("group_id"));
                List<ObjectNode> list = new ArrayList<ObjectNode>();
                for (JsonNode m : g.path("members")) {
                    ObjectNode s = studentOf(b, id(coach), m.asInt());
                    ObjectNode st = s == null ? null : student(b, r, s);
                    if (st != null && matches(st, r.param("search", ""))
                            && (r.intParam("is_online", 0) == 0 || st.path("online").asBoolean())) {
                        list.add(st);
                    }
                }
                return page(sorted(list), r.intParam("page", 1));
            }
        });

        // CreateTrainingGroup: title, members "3,7" (the coach's students; may be empty) -> status.
        b.route(HOST, "/social/create_training_group", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode coach = coach(b, r);
                String title = r.param("title", "").trim();
                if (coach == null || title.isEmpty()) return SocialAccount.status("error");
                ArrayNode groups = b.array("training_groups");
                ObjectNode g = Backend.mapper().createObjectNode();
                g.put("id", Backend.nextId(groups));
                g.put("coach_id", id(coach));
                g.put("title", title);
                ArrayNode members = g.putArray("members");
                for (int m : students(b, coach, r.param("members", ""))) {
                    members.add(m);
                }
                groups.add(g);
                return SocialAccount.status("success");
            }
        });

        // AddToTrainingGroup: group_id, members "3,7" -> status; ids already there are skipped.
        b.route(HOST, "/social/add_training_members", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode coach = coach(b, r);
                ObjectNode g = group(b, coach, r.param("group_id"));
                List<Integer> add = students(b, coach, r.param("members", ""));
                if (g == null || add.isEmpty()) return SocialAccount.status("error");
                ArrayNode members = (ArrayNode) g.path("members");
                for (int m : add) {
                    if (!contains(members, m)) members.add(m);
                }
                return SocialAccount.status("success");
            }
        });

        // DeleteTrainingGroup: group_id -> status.
        b.route(HOST, "/social/post_delete_training_group", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode g = group(b, coach(b, r), r.param("group_id"));
                if (g == null) return SocialAccount.status("error");
                Backend.remove(b.array("training_groups"), "id", g.path("id").asInt());
                return SocialAccount.status("success");
            }
        });

        // RemoveStudentFromTrainingGroup: group_id, member_id -> status.
        b.route(HOST, "/social/post_delete_training_members", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode g = group(b, coach(b, r), r.param("group_id"));
                int member = r.intParam("member_id", -1);
                if (g == null || !contains(g.path("members"), member)) return SocialAccount.status("error");
                for (Iterator<JsonNode> it = g.path("members").iterator(); it.hasNext(); ) {
                    if (it.next().asInt() == member) it.remove();
                }
                return SocialAccount.status("success");
            }
        });

        // PostBeginTraining: members "1,2,3" (the coach's students) -> {"status", "group_id": the
        // new training's id}.
        b.route(HOST, "/social/post_begin_training", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode coach = coach(b, r);
                List<Integer> members = coach == null ? new ArrayList<Integer>() : students(b, coach, r.param("members", ""));
                if (members.isEmpty()) return SocialAccount.status("error");
                ArrayNode trainings = b.array("trainings");
                ObjectNode t = Backend.mapper().createObjectNode();
                t.put("id", Backend.nextId(trainings));
                t.put("coach_id", id(coach));
                ArrayNode list = t.putArray("members");
                for (int m : members) {
                    list.add(m);
                }
                t.put("begin", now());
                t.putNull("end");
                trainings.add(t);
                ObjectNode o = SocialAccount.status("success");
                o.put("group_id", t.path("id").asInt());
                return o;
            }
        });

        // PostEndTraining: group_id (a running training of the coach) -> status.
        b.route(HOST, "/social/post_end_training", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode t = training(b, coach(b, r), r.param("group_id"));
                if (t == null || !t.path("end").isNull()) return SocialAccount.status("error");
                t.put("end", now());
                return SocialAccount.status("success");
            }
        });

        // PostReportRequest (form): group_id (an ended training of the coach, not reported yet),
        // report = JSON {"comment", "photos", "students": [{"id", "score", "comment", "photos"}]}
        // of its members and the coach's photos -> status.
        b.route(HOST, "/social/post_report", new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                ObjectNode coach = coach(b, r);
                ObjectNode t = training(b, coach, r.param("group_id"));
                if (t == null || t.path("end").isNull()
                        || Backend.find(b.array("reports"), "training_id", t.path("id").asInt()) != null) {
                    return SocialAccount.status("error");
                }
                JsonNode report = Backend.mapper().readTree(r.param("report", ""));
                if (report == null || !photosOf(b, coach, report.path("photos"))) return SocialAccount.status("error");
                for (JsonNode s : report.path("students")) {
                    if (!contains(t.path("members"), s.path("id").asInt()) || s.path("score").asInt() < 0
                            || s.path("score").asInt() > 5 || !photosOf(b, coach, s.path("photos"))) {
                        return SocialAccount.status("error");
                    }
                }
                ArrayNode reports = b.array("reports");
                ObjectNode o = Backend.mapper().createObjectNode();
                o.put("id", Backend.nextId(reports));
                o.put("training_id", t.path("id").asInt());
                o.put("coach_id", id(coach));
                o.put("date", now());
                o.put("comment", report.path("comment").isNull() ? null : report.path("comment").asText());
                o.put("photos", report.path("photos"));
                o.put("students", report.path("students"));
                reports.add(o);
                return SocialAccount.status("success");
            }
        });

        // TrainingReportFragment's upload (multipart over https: token, notify, image) -> {"id"}
        // of the new photo in "photos".
        b.route("api.training-app.example", "/social/post_image_file", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode user = Backend.find(b.array("users"), "token", r.param("token"));
                Request.FilePart image = r.file("image");
                if (user == null || image == null || image.bytes.length == 0) return Reply.error(400, "no user or image");
                ArrayNode photos = b.array("photos");
                ObjectNode p = Backend.mapper().createObjectNode();
                p.put("id", Backend.nextId(photos));
                p.put("owner_type", "user");
                p.put("owner_id", id(user));
                p.put("album_id", 0);
                p.put("file", b.storeFile(image.filename, image.bytes, image.contentType));
                p.put("description", "");
                p.put("date", now());
                photos.add(p);
                ObjectNode o = Backend.mapper().createObjectNode();
                o.put("id", p.path("id").asInt());
                return o;
            }
        });

        // Avatars of students without an account (their "color" and "mark").
        b.routePrefix("/files/trn_", new Handler() {
            @Override
            public Object handle(Request r) {
                String name = r.path().substring("/files/".length());
                ObjectNode s = Backend.find(b.array("students"), "avatar", name);
                if (s == null) {
                    Reply file = b.file(name);
                    return file != null ? file : Reply.error(404, "no file " + name);
                }
                return Reply.bytes("image/png", Backend.png(96, 96, SocialAccount.rgb(s.path("color").asText()),
                        SocialAccount.rgb(s.path("mark").asText())));
            }
        });
    }

    /** The token's user if a coach, else null. */
    static ObjectNode coach(Backend b, Request r) {
        ObjectNode u = Backend.find(b.array("users"), "token", r.param("token"));
        return u != null && u.path("role").asText().equalsIgnoreCase("coach") ? u : null;
    }

    static int id(JsonNode n) {
        return n.path("id").asInt();
    }

    /** The "students" record of that coach's student, or null. */
    static ObjectNode studentOf(Backend b, int coach, int student) {
        for (JsonNode s : b.array("students")) {
            if (s.path("coach_id").asInt() == coach && s.path("id").asInt() == student) return (ObjectNode) s;
        }
        return null;
    }

    /** JsonStudent of a record {"id", "firstname", "lastname", "avatar", "online"}; null for a missing user. */
    static ObjectNode student(Backend b, Request r, JsonNode s) {
        JsonNode from = s.has("firstname") ? s : Backend.find(b.array("users"), "id", id(s));
        if (from == null) return null;
        ObjectNode o = Backend.mapper().createObjectNode();
        o.put("id", id(s));
        o.put("firstname", from.path("firstname").asText());
        o.put("lastname", from.path("lastname").asText());
        o.put("avatar", b.fileUrl(r, SocialAccount.str(from, "avatar", SocialAccount.DEFAULT_AVATAR)));
        o.put("online", from.path("online").asBoolean());
        return o;
    }

    /** The coach's students among the ids of "3,7" (others left out, no repeats). */
    static List<Integer> students(Backend b, ObjectNode coach, String ids) {
        List<Integer> list = new ArrayList<Integer>();
        for (String s : ids.split(",")) {
            try {
                int id = Integer.parseInt(s.trim());
                if (coach != null && studentOf(b, id(coach), id) != null && !list.contains(id)) list.add(id);
            } catch (NumberFormatException e) {
                // not an id: left out
            }
        }
        return list;
    }

    static ObjectNode group(Backend b, ObjectNode coach, String id) {
        ObjectNode g = Backend.find(b.array("training_groups"), "id", id);
        return coach != null && g != null && g.path("coach_id").asInt() == id(coach) ? g : null;
    }

    static ObjectNode training(Backend b, ObjectNode coach, String id) {
        ObjectNode t = Backend.find(b.array("trainings"), "id", id);
        return coach != null && t != null && t.path("coach_id").asInt() == id(coach) ? t : null;
    }

    /** True when every id is a photo of the coach in "photos". */
    static boolean photosOf(Backend b, ObjectNode coach, JsonNode ids) {
        for (JsonNode id : ids) {
            ObjectNode p = Backend.find(b.array("photos"), "id", id.asInt());
            if (p == null || !p.path("owner_type").asText().equals("user") || p.path("owner_id").asInt() != id(coach)) {
                return false;
            }
        }
        return true;
    }

    static boolean contains(JsonNode ids, int id) {
        for (JsonNode n : ids) {
            if (n.asInt() == id) return true;
        }
        return false;
    }

    /** True when the text (any case) is part of "firstname lastname" or "lastname firstname". */
    static boolean matches(JsonNode s, String text) {
        String first = s.path("firstname").asText();
        String last = s.path("lastname").asText();
        String t = lower(text.trim());
        return lower(first + " " + last).contains(t) || lower(last + " " + first).contains(t);
    }

    static List<ObjectNode> sorted(List<ObjectNode> list) {
        final Collator ru = Collator.getInstance(new Locale("ru"));
        Collections.sort(list, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode x, ObjectNode y) {
                int c = ru.compare(x.path("lastname").asText(), y.path("lastname").asText());
                return c != 0 ? c : ru.compare(x.path("firstname").asText(), y.path("firstname").asText());
            }
        });
        return list;
    }

    /** Page n (1-based) of a list, as a JSON array. */
    static ArrayNode page(List<ObjectNode> list, int n) {
        ArrayNode page = Backend.mapper().createArrayNode();
        for (int i = Math.max(0, (n - 1) * PAGE); i < Math.min(list.size(), n * PAGE); i++) {
            page.add(list.get(i));
        }
        return page;
    }

    static String lower(String s) {
        return s.toLowerCase(new Locale("ru"));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
