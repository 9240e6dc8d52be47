// Stand-in for the app's HTTP server (which cannot be had), written from the app's calls (API, CustomHttpClient, beans).

/*
 * Start (default port 8089; the data file defaults to stubs/server/operator.json):
 *   bash stubs/server/run.sh [port] [operator data file]
 * The app reaches it through the system property minotia.server, e.g. -Dminotia.server=http://127.0.0.1:8089
 *
 * Everything the app creates lives in memory. Envelope {success, body}; failures are HTTP 200 with
 * success:false, and errorCode "ACCESS_DENIED" when a call needs a login. Lists page by item offset,
 * 10 items a page, newest first. User id == userDetail id.
 *
 * Operator data (what only the operator sets), read at start from the data file:
 *   {"enterpriseTypes": [{"typeId": 1, "name": "..."}],
 *    "version": {"version": "1.0", "content": "...", "apkFile": "path/to/app.apk"},   apkFile is optional and
 *                                                      is served at /download/<its file name>
 *    "permissions": {"<userName>": "TYPE_A"}}           users not named here are TYPE_B
 * Operator routes (POST; GET works too), answer {success, body}:
 *   POST /operator/permission/{userName}/{TYPE_A|TYPE_B|TYPE_C}
 *        sets that user's permission.
 *   POST /operator/approve/{userName}/{PASS|NOT_PASS}[/{typeId,typeId,...}]
 *        decides every APPROVING application of that user; the optional type ids become the company's
 *        enterprise types (company/search/{typeId} lists passed companies by type). body = how many changed.
 *   POST /operator/version/{version}   (multipart: the APK file, optional)
 *        publishes that version in place of the data file's; the file, when sent, is its download.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {

    static class User {
        long id;
        String userName, password, nickname, phone, email, address, signature = "";
    }

    static class Article {
        long id, udid, release;
        String title, content, type, time;
        int reads;
        Set<Long> likes = new LinkedHashSet<>(), collects = new HashSet<>(), forwards = new HashSet<>();
    }

    /** An article comment (item = article id) or a notes comment (item = notes id). */
    static class Comment {
        long id, item, udid, target, parent;
        String text, time;
        boolean viewed;
    }

    static class Note {
        long id, udid, tag;
        String title, content, time, articleId = "";
        Map<Long, Boolean> likes = new LinkedHashMap<>(); // liker -> viewed by the owner
    }

    static class Tag {
        long id, udid;
        String name, content;
    }

    static class Message {
        long id, source, target;
        String content, status = "APPROVING";
    }

    /** A company and its membership application (one id for both). */
    static class Company {
        long id, owner;
        String name, address, description, legalPerson, email, phone, identityAttachment, approve, time;
        List<Long> types = new ArrayList<>();
    }

    static class Info {
        long id, udid, company;
        String title, content, time;
    }

    static class Denied extends RuntimeException {
    }

    interface Handler {
        Object run(Req r) throws Exception;
    }

    record Route(String[] pattern, Handler handler) {
    }

    record Raw(String type, byte[] data) {
    }

    static class Req {
        HttpExchange x;
        List<String> v;
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>(); // file name -> bytes, in request order
        User me;

        String s(int i) {
            return v.get(i);
        }

        long id(int i) {
            return Long.parseLong(v.get(i));
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> json(String field) {
            return (Map<String, Object>) Json.parse(form.get(field));
        }
    }

    static final String A = "servlet/api/";
    static final int PAGE = 10;
    static long seq;
    static String base = "";
    static final List<Route> routes = new ArrayList<>();
    static final Map<String, Long> sessions = new HashMap<>();
    static final Map<Long, User> users = new LinkedHashMap<>();
    static final Map<Long, Article> articles = new LinkedHashMap<>();
    static final Map<Long, Comment> articleComments = new LinkedHashMap<>();
    static final Map<Long, Comment> notesComments = new LinkedHashMap<>();
    static final Map<Long, Note> notes = new LinkedHashMap<>();
    static final Map<Long, Tag> tags = new LinkedHashMap<>();
    static final Map<Long, Message> messages = new LinkedHashMap<>();
    static final Map<Long, Company> companies = new LinkedHashMap<>();
    static final Map<Long, Info> infos = new LinkedHashMap<>();
    static final Set<String> friends = new HashSet<>();    // "smallerId-largerId"
    static final Set<String> attention = new HashSet<>();  // "followerId>followedId"
    static final Map<String, LinkedHashMap<String, byte[]>> images = new HashMap<>(); // "bucket/key" -> name -> bytes
    // operator data
    static final List<Map<String, Object>> types = new ArrayList<>();
    static final Map<String, String> permissions = new HashMap<>();
    static Map<String, Object> version;

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/operator.json");
        if (data.isFile()) {
            Map<String, Object> d = (Map<String, Object>) Json.parse(Files.readString(data.toPath()));
            for (Object t : (List<Object>) d.getOrDefault("enterpriseTypes", List.of())) {
                long id = lng((Map<String, Object>) t, "typeId");
                types.add(o("id", id, "typeId", id, "name", str((Map<String, Object>) t, "name")));
            }
            version = (Map<String, Object>) d.get("version");
            ((Map<String, Object>) d.getOrDefault("permissions", Map.of())).forEach((k, v) -> permissions.put(k, (String) v));
        }
        routes();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", StubServer::handle); // default executor: one thread, so no locking
        server.start();
        System.out.println("StubServer on port " + port + (data.isFile() ? ", operator data " + data : ""));
    }

    // ---------------------------------------------------------------- routes

    static void routes() {
        // users
        on("j_spring_security_check_api", r -> {
            User u = byName(r.form.get("j_username"));
            if (u == null || !u.password.equals(r.form.get("j_password"))) {
                return "{\"success\":false,\"errorCode\":\"BAD_CREDENTIALS\"}";
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, u.id);
            // The session id lives only in the sessions map of this process, with no expiry; each
            // login adds a new id, and the same user's earlier ids keep working.
            r.x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
            return "{\"success\":true}";
        });
        on(A + "userDetail/search", r -> ok(o("userDetail", ud(me(r)), "permission", permission(me(r)))));
        on(A + "registered/add", r -> {
            Map<String, Object> j = r.json("register");
            User u = new User();
            u.userName = str(j, "userName");
            u.password = str(j, "password");
            u.nickname = str(j, "nickname");
            if (u.userName.isEmpty() || u.password.isEmpty() || u.nickname.isEmpty()
                    || owner(u.userName) != null || owner(u.nickname) != null) {
                return fail();
            }
            u.phone = str(j, "phone");
            u.email = str(j, "email");
            u.address = str(j, "address");
            u.id = ++seq;
            users.put(u.id, u);
            return ok(result(true, u.id, -1));
        });
        // one URL for both the user name and the nickname check: available when it is neither
        on(A + "registered/check/**", r -> ok(owner(r.s(0)) == null));
        on(A + "user/update/*/*/**", r -> {
            User u = self(r, r.id(0));
            String value = r.s(2);
            switch (r.s(1)) {
                case "nickname":
                    User other = owner(value);
                    if (value.isEmpty() || (other != null && other != u)) return ok(result(false, u.id, -1));
                    u.nickname = value;
                    break;
                case "personalizedSignature": u.signature = value; break;
                case "phone": u.phone = value; break;
                case "password": u.password = value; break;
                default: return fail();
            }
            return ok(result(true, u.id, -1));
        });
        on(A + "userIcon/update/*", r -> ok(images.containsKey("user/userDetail." + self(r, r.id(0)).id)));
        on(A + "version/version/android", r -> version == null ? fail()
                : ok(o("version", str(version, "version"), "content", str(version, "content"), "apkDownloadUrl", apkUrl())));
        on("servlet/app", r -> ok(apkUrl()));
        on("download/*", r -> {
            String file = version == null ? "" : str(version, "apkFile");
            File f = new File(file);
            return !file.isEmpty() && f.getName().equals(r.s(0)) && f.isFile()
                    ? new Raw("application/vnd.android.package-archive", Files.readAllBytes(f.toPath())) : null;
        });

        // articles
        on(A + "article/type/*/*", r -> ok(page(newest(articles.values(), a -> a.type.equals(r.s(0))), r.s(1), StubServer::article)));
        on(A + "article/all/*", r -> ok(page(newest(articles.values(), a -> true), r.s(0), StubServer::article)));
        on(A + "article/search/usersArticle/*/*", r -> {
            List<Article> l = newest(articles.values(), a -> a.udid == r.id(0));
            return ok(o("articles", page(l, r.s(1), StubServer::article), "articleNumber", l.size()));
        });
        on(A + "article/search/*", r -> {
            Article a = article(r.id(0));
            long m = r.me == null ? -1 : r.me.id;
            return ok(o("article", article(a), "attention", attention.contains(m + ">" + a.udid),
                    "collect", a.collects.contains(m), "forwarding", a.forwards.contains(m), "like", a.likes.contains(m)));
        });
        on(A + "article/search", r -> {
            Map<String, Object> j = r.json("article");
            String type = str(j, "type");
            return ok(map(newest(articles.values(), a -> a.udid == lng(j, "userDetailId")
                    && (type.isEmpty() || type.equals(a.type))), StubServer::article));
        });
        on(A + "article/create", r -> {
            Map<String, Object> j = r.json("article");
            Article a = new Article();
            a.udid = me(r).id;
            a.title = str(j, "title");
            a.content = str(j, "content");
            a.type = str(j, "type").isEmpty() ? "TOP100" : str(j, "type");
            a.time = now();
            a.release = System.currentTimeMillis();
            a.id = ++seq;
            articles.put(a.id, a);
            return ok(result(true, a.id, -1));
        });
        on(A + "article/update/*", r -> {
            Article a = article(r.id(0));
            self(r, a.udid);
            a.content = withImages(a.content, "article/" + a.type + "." + a.id);
            return ok(true);
        });
        on(A + "article/read/*", r -> ok(++article(r.id(0)).reads));
        on(A + "article/forward/*", r -> {
            User u = me(r);
            Article a = article(r.id(0));
            if (a.forwards.add(u.id)) {
                Note n = note(u, a.title, a.content);
                n.articleId = String.valueOf(a.id);
            }
            return ok(result(true, a.id, a.forwards.size()));
        });
        on(A + "likeArticle/add/*/*", r -> {
            Article a = article(r.id(1));
            a.likes.add(me(r).id);
            return ok(a.likes.size());
        });
        on(A + "likeArticle/delete/*/*", r -> {
            Article a = article(r.id(1));
            a.likes.remove(me(r).id);
            return ok(a.likes.size());
        });
        on(A + "collect/add/*/*", r -> {
            Article a = article(r.id(1));
            a.collects.add(me(r).id);
            return ok(result(true, a.id, a.collects.size()));
        });
        on(A + "collect/delete/*/*", r -> {
            Article a = article(r.id(1));
            a.collects.remove(me(r).id);
            return ok(result(true, a.id, a.collects.size()));
        });

        // article comments: a flat list; a reply names its top-level comment as parent, and
        // targetUserDetailId carries the id of the comment replied to (0 = the top-level one)
        on(A + "comment/article/add", r -> {
            Map<String, Object> j = r.json("comment");
            Article a = article(lng(j, "articleId"));
            Comment target = articleComments.get(lng(j, "targetUserDetailId"));
            Comment c = comment(articleComments, me(r), a.id, str(j, "content"), lng(j, "parentCommentId"));
            c.target = target == null ? 0 : target.udid;
            return ok(result(true, c.id, count(articleComments, a.id)));
        });
        on(A + "comment/article/delete/*", r -> {
            Comment c = found(articleComments.get(r.id(0)));
            Article a = articles.get(c.item);
            if (a == null || a.udid != me(r).id) self(r, c.udid);
            articleComments.values().removeIf(x -> x == c || x.parent == c.id);
            return ok(result(true, c.id, count(articleComments, c.item)));
        });
        on(A + "comment/article/*/*", r -> ok(map(oldest(articleComments.values(), c -> c.item == r.id(0)),
                c -> o("articleComment", articleComment(c), "canReply", true))));

        // notes comments: targetUserDetailId is the user replied to, parent stays 0
        on(A + "comment/notes/add", r -> {
            Map<String, Object> j = r.json("comment");
            Note n = found(notes.get(lng(j, "notesId")));
            Comment c = comment(notesComments, me(r), n.id, str(j, "content"), lng(j, "parentCommentId"));
            c.target = users.containsKey(lng(j, "targetUserDetailId")) ? lng(j, "targetUserDetailId") : 0;
            return ok(result(true, c.id, count(notesComments, n.id)));
        });
        on(A + "comment/notes/delete/*", r -> {
            Comment c = found(notesComments.get(r.id(0)));
            Note n = notes.get(c.item);
            if (n == null || n.udid != me(r).id) self(r, c.udid);
            notesComments.remove(c.id);
            return ok(result(true, c.id, count(notesComments, c.item)));
        });
        on(A + "comment/notes/*/*", r -> ok(commentValues(found(notes.get(r.id(0))))));

        // friends
        on(A + "friends/search", r -> ok(o("userDetails", map(friendsOf(me(r)), StubServer::ud))));
        on(A + "friends/search/detail/*", r -> {
            User f = user(r.id(0));
            List<Article> own = newest(articles.values(), a -> a.udid == f.id);
            return ok(o("collectNum", own.stream().mapToInt(a -> a.collects.size()).sum(),
                    "likeNum", own.stream().mapToInt(a -> a.likes.size()).sum(),
                    "attentionNum", followed(f).size(), "beAttentionNum", followers(f).size(),
                    "attention", r.me != null && attention.contains(r.me.id + ">" + f.id), "permission", permission(f)));
        });
        on(A + "friends/user/search/**", r -> {
            String q = r.s(0).trim();
            List<User> found = q.isEmpty() ? List.of() : newest(users.values(), u -> u != r.me
                    && (u.nickname.contains(q) || u.userName.equals(q) || !digits(q).isEmpty() && digits(u.phone).equals(digits(q))));
            return ok(o("userDetails", map(found, StubServer::ud), "isLogin", r.me != null, "login", r.me != null));
        });
        on(A + "friends/verify/message/add", r -> {
            Map<String, Object> j = r.json("friendsMessageValue");
            User u = me(r);
            User target = user(lng(j, "targetUserDetailId"));
            if (target == u) return fail();
            Message m = messages.values().stream()
                    .filter(x -> x.source == u.id && x.target == target.id && x.status.equals("APPROVING"))
                    .findFirst().orElseGet(Message::new);
            if (m.id == 0) {
                m.id = ++seq;
                m.source = u.id;
                m.target = target.id;
                messages.put(m.id, m);
            }
            m.content = str(j, "content");
            return ok(result(true, m.id, -1));
        });
        on(A + "friends/verify/message/search/*", r -> ok(map(newest(messages.values(), mine(r, m -> m.target)),
                m -> o("message", o("id", m.id, "content", m.content, "status", m.status),
                        "sourceUserDetail", ud(user(m.source)), "login", true))));
        on(A + "friends/verify/message/update/*/*", r -> {
            Message m = found(messages.get(r.id(0)));
            self(r, m.target);
            m.status = r.s(1);
            if (m.status.equals("PASS")) friends.add(pair(m.source, m.target));
            return ok(result(true, m.id, -1));
        });
        on(A + "friends/validate/user/**", r -> {
            User u = me(r);
            List<Object> l = new ArrayList<>();
            for (String phone : r.s(0).split(",")) {
                if (phone.trim().isEmpty()) continue;
                User f = users.values().stream().filter(x -> !digits(phone).isEmpty() && digits(x.phone).equals(digits(phone))).findFirst().orElse(null);
                l.add(o("phoneNumber", phone, "registered", f != null, "friend", f != null && friends.contains(pair(u.id, f.id)),
                        "userDetail", f == null ? null : ud(f)));
            }
            return ok(l);
        });
        on(A + "friends/delete/*", r -> ok(friends.remove(pair(me(r).id, r.id(0)))));

        // attention (follow)
        on(A + "attention/add/*/*", r -> {
            User f = user(r.id(1));
            attention.add(me(r).id + ">" + f.id);
            return ok(result(true, f.id, followers(f).size()));
        });
        on(A + "attention/delete/*/*", r -> {
            User f = user(r.id(1));
            attention.remove(me(r).id + ">" + f.id);
            return ok(result(true, f.id, followers(f).size()));
        });
        on(A + "attention/search/myAttention", r -> ok(map(followed(me(r)), StubServer::ud)));
        on(A + "attention/search/beAttention", r -> {
            List<User> l = followers(me(r));
            return ok(o("userDetails", map(l, StubServer::ud), "userCCount", l.size()));
        });

        // notes ("talk"), likes, tips, tags
        on(A + "notes/friends/*", r -> ok(page(newest(notes.values(), inFeed(me(r))), r.s(0), n -> notesValue(n, r.me))));
        on(A + "notes/search/usersNotes/*/*", r -> {
            User u = me(r);
            return ok(page(newest(notes.values(), n -> n.udid == r.id(0)), r.s(1), n -> notesValue(n, u)));
        });
        on(A + "notes/create", r -> {
            Map<String, Object> j = r.json("notes");
            Note n = note(me(r), str(j, "title"), str(j, "content"));
            return ok(result(true, n.id, -1));
        });
        on(A + "notes/update/*", r -> ok(self(r, found(notes.get(r.id(0))).udid) != null));
        on(A + "notes/delete/*", r -> {
            Note n = found(notes.get(r.id(0)));
            self(r, n.udid);
            notes.remove(n.id);
            notesComments.values().removeIf(c -> c.item == n.id);
            if (!n.articleId.isEmpty() && articles.containsKey(Long.valueOf(n.articleId))) {
                articles.get(Long.valueOf(n.articleId)).forwards.remove(n.udid);
            }
            return ok(result(true, n.id, -1));
        });
        on(A + "notes/newDate", r -> ok(newest(notes.values(), inFeed(me(r))).stream().findFirst().map(n -> n.time).orElse("")));
        on(A + "notes/add/tag/*/*", r -> {
            Note n = found(notes.get(r.id(0)));
            Tag t = found(tags.get(r.id(1)));
            self(r, n.udid);
            self(r, t.udid);
            n.tag = t.id;
            return ok(result(true, n.id, -1));
        });
        on(A + "likeNotes/add/*/*", r -> {
            Note n = found(notes.get(r.id(1)));
            n.likes.putIfAbsent(me(r).id, me(r).id == n.udid);
            return ok(true);
        });
        on(A + "likeNotes/delete/*/*", r -> {
            found(notes.get(r.id(1))).likes.remove(me(r).id);
            return ok(true);
        });
        on(A + "notesTips/search", r -> {
            User u = me(r);
            List<Map<String, Object>> comments = map(unreadComments(u), c -> {
                Map<String, Object> m = notesComment(c);
                m.put("notes", notesJson(notes.get(c.item)));
                return m;
            });
            List<Map<String, Object>> likes = new ArrayList<>();
            for (Note n : newest(notes.values(), n -> n.udid == u.id)) {
                n.likes.forEach((liker, viewed) -> {
                    if (!viewed) likes.add(o("notes", notesJson(n), "userDetail", ud(user(liker)), "alreadyView", false));
                });
            }
            return ok(o("notesComments", comments, "likeNotes", likes, "commentsNumber", comments.size(), "likesNumber", likes.size()));
        });
        // marks the session user's tips (unread comments and likes on their notes) as viewed
        on(A + "notesTips/check", r -> {
            User u = me(r);
            unreadComments(u).forEach(c -> c.viewed = true);
            notes.values().stream().filter(n -> n.udid == u.id).forEach(n -> n.likes.replaceAll((k, v) -> true));
            return ok(true);
        });
        on(A + "notesTag/search", r -> ok(map(oldest(tags.values(), mine(r, t -> t.udid)), StubServer::tagJson)));
        // add and edit/content name a tag by its name, per user; edit renames the tag of the id
        // it sends, unless the user has another tag of that name
        on(A + "notesTag/add", r -> ok(result(true, tag(me(r), r.json("notesTag"), false).id, -1)));
        on(A + "notesTag/edit", r -> {
            Map<String, Object> j = r.json("notesTag");
            Tag t = found(tags.get(lng(j, "id")));
            self(r, t.udid);
            if (str(j, "name").isEmpty() || tags.values().stream().anyMatch(x -> x.udid == t.udid && x.name.equals(str(j, "name")))) {
                return ok(false);
            }
            t.name = str(j, "name");
            return ok(true);
        });
        on(A + "notesTag/edit/content", r -> ok(tag(me(r), r.json("notesTag"), true) != null));
        on(A + "notesTag/delete/*", r -> {
            Tag t = found(tags.get(r.id(0)));
            self(r, t.udid);
            tags.remove(t.id);
            notes.values().forEach(n -> n.tag = n.tag == t.id ? 0 : n.tag);
            return ok(true);
        });

        // enterprise, union, membership applications
        on(A + "enterpriseType/search", r -> ok(me(r) != null ? types : null));
        on(A + "enterpriseInformation/search/*", r -> {
            me(r);
            return ok(page(newest(infos.values(), i -> true), r.s(0), StubServer::infoJson));
        });
        on(A + "enterpriseInformation/create", r -> {
            Map<String, Object> j = r.json("enterpriseInformation");
            Info i = new Info();
            i.udid = me(r).id;
            i.company = found(companies.get(lng(j, "companyId"))).id;
            i.title = str(j, "title");
            i.content = str(j, "content");
            i.time = now();
            i.id = ++seq;
            infos.put(i.id, i);
            return ok(result(true, i.id, -1));
        });
        on(A + "enterpriseInformation/update/*", r -> {
            Info i = found(infos.get(r.id(0)));
            self(r, i.udid);
            i.content = withImages(i.content, "enterpriseInformation/" + i.id);
            return ok(true);
        });
        on(A + "company/search/userDetail/*", r -> {
            me(r);
            return ok(map(oldest(companies.values(), c -> c.owner == r.id(0) && c.approve.equals("PASS")), StubServer::companyJson));
        });
        on(A + "company/search/*/*", r -> {
            me(r);
            return ok(page(newest(companies.values(), c -> c.approve.equals("PASS")
                    && c.types.stream().anyMatch(t -> String.valueOf(t).equals(r.s(0)))), r.s(1), StubServer::companyJson));
        });
        on(A + "applicationAccess/search/pass", r -> ok(oldest(companies.values(), mine(r, c -> c.owner))
                .stream().filter(c -> c.approve.equals("PASS")).count()));
        on(A + "applicationAccess/search/*", r -> ok(page(newest(companies.values(), mine(r, c -> c.owner)), r.s(0), StubServer::application)));
        on(A + "applicationAccess/all", r -> {
            me(r);
            return ok(map(newest(companies.values(), c -> true), StubServer::application));
        });
        // apply and edit share this URL: a company without an id is a new application
        on(A + "applicationAccess/apply", r -> {
            Map<String, Object> j = r.json("company");
            Company c;
            if (lng(j, "id") > 0) {
                c = found(companies.get(lng(j, "id")));
                self(r, c.owner);
            } else {
                c = new Company();
                c.owner = me(r).id;
                c.time = now();
                c.id = ++seq;
                companies.put(c.id, c);
            }
            c.name = str(j, "name");
            c.address = str(j, "address");
            c.description = str(j, "description");
            c.legalPerson = str(j, "legalPerson");
            c.email = str(j, "email");
            c.phone = str(j, "phone");
            c.identityAttachment = str(j, "identityAttachment");
            c.approve = "APPROVING";
            return ok(c.id);
        });

        // images: "bucket/key" holds named files; "t" and "m" serve the first one
        on("image/api/create/*/*", r -> {
            LinkedHashMap<String, byte[]> m = images.computeIfAbsent(r.s(0) + "/" + r.s(1), k -> new LinkedHashMap<>());
            // A name already held under this key gets the key's entry count as a prefix: with
            // a.jpg stored, a second a.jpg is kept as 1_a.jpg.
            r.files.forEach((name, bytes) -> m.put(m.containsKey(name) ? m.size() + "_" + name : name, bytes));
            return ok(m.size());
        });
        on("image/api/update/*/*/*", r -> {
            if (r.files.isEmpty()) return fail();
            LinkedHashMap<String, byte[]> m = new LinkedHashMap<>();
            m.put(r.s(2), r.files.values().iterator().next());
            images.put(r.s(0) + "/" + r.s(1), m);
            return ok(1);
        });
        on("image/web/list/*/*/**", r -> new ArrayList<>(images.getOrDefault(r.s(0) + "/" + r.s(1), new LinkedHashMap<>()).keySet()));
        on("image/web/images/*/*/*", r -> {
            LinkedHashMap<String, byte[]> m = images.get(r.s(0) + "/" + r.s(1));
            if (m == null || m.isEmpty()) return null;
            byte[] b = r.s(2).equals("t") || r.s(2).equals("m") ? m.values().iterator().next() : m.get(r.s(2));
            // The content type is guessed from the first two bytes: PNG files start with byte 0x89
            // then P, and anything else is served as JPEG.
            return b == null ? null : new Raw(b.length > 1 && b[0] == (byte) 0x89 && b[1] == 'P' ? "image/png" : "image/jpeg", b);
        });

        // operator
        on("operator/permission/*/*", r -> {
            if (byName(r.s(0)) == null || !r.s(1).matches("TYPE_[ABC]")) return fail();
            permissions.put(r.s(0), r.s(1));
            return ok(true);
        });
        on("operator/approve/*/*/**", r -> {
            User u = byName(r.s(0));
            if (u == null || !r.s(1).matches("PASS|NOT_PASS")) return fail();
            int n = 0;
            for (Company c : companies.values()) {
                if (c.owner != u.id || !c.approve.equals("APPROVING")) continue;
                c.approve = r.s(1);
                if (!r.s(2).isEmpty()) {
                    c.types.clear();
                    for (String t : r.s(2).split(",")) c.types.add(Long.valueOf(t.trim()));
                }
                n++;
            }
            return ok(n);
        });
        on("operator/version/*", r -> {
            String apk = "";
            if (!r.files.isEmpty()) {
                File f = File.createTempFile("minotia-", ".apk");
                f.deleteOnExit();
                Files.write(f.toPath(), r.files.values().iterator().next());
                apk = f.getPath();
            }
            version = o("version", r.s(0), "content", "", "apkFile", apk);
            return ok(true);
        });
    }

    // ---------------------------------------------------------------- model helpers

    static User me(Req r) {
        if (r.me == null) throw new Denied();
        return r.me;
    }

    /** The session user, who must be the given user. */
    static User self(Req r, long id) {
        if (me(r).id != id) throw new Denied();
        return r.me;
    }

    static <T> T found(T t) {
        if (t == null) throw new IllegalArgumentException("not found");
        return t;
    }

    static User user(long id) {
        return found(users.get(id));
    }

    static Article article(long id) {
        return found(articles.get(id));
    }

    /** Items that belong to the session user (owner gives an item's user id); denies without a session. */
    static <T> Predicate<T> mine(Req r, ToLongFunction<T> owner) {
        long id = me(r).id;
        return t -> owner.applyAsLong(t) == id;
    }

    static User byName(String name) {
        return users.values().stream().filter(u -> u.userName.equals(name)).findFirst().orElse(null);
    }

    /** The user whose user name or nickname is s. */
    static User owner(String s) {
        return users.values().stream().filter(u -> u.userName.equals(s) || u.nickname.equals(s)).findFirst().orElse(null);
    }

    static String permission(User u) {
        return permissions.getOrDefault(u.userName, "TYPE_B");
    }

    static String pair(long a, long b) {
        // The smaller id goes first, so pair(7, 3) and pair(3, 7) both give "3-7" and a friendship
        // reads the same from either side.
        return Math.min(a, b) + "-" + Math.max(a, b);
    }

    static List<User> friendsOf(User u) {
        return oldest(users.values(), f -> f != u && friends.contains(pair(u.id, f.id)));
    }

    static List<User> followed(User u) {
        return oldest(users.values(), f -> attention.contains(u.id + ">" + f.id));
    }

    static List<User> followers(User u) {
        return oldest(users.values(), f -> attention.contains(f.id + ">" + u.id));
    }

    /** The friends' talk feed: one's own notes and one's friends'. */
    static Predicate<Note> inFeed(User u) {
        return n -> n.udid == u.id || friends.contains(pair(u.id, n.udid));
    }

    static String digits(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        // A number with more than 11 digits that starts with 86 loses those two digits, so "+86
        // 138-0013-8000" gives 8613800138000, then 13800138000, and matches a phone stored without
        // the prefix.
        return d.length() > 11 && d.startsWith("86") ? d.substring(2) : d;
    }

    static Note note(User u, String title, String content) {
        Note n = new Note();
        n.udid = u.id;
        n.title = title;
        n.content = content;
        n.time = now();
        n.id = ++seq;
        notes.put(n.id, n);
        return n;
    }

    static Comment comment(Map<Long, Comment> store, User u, long item, String text, long parent) {
        Comment c = new Comment();
        c.udid = u.id;
        c.item = item;
        c.text = text;
        c.parent = parent;
        c.time = now();
        c.id = ++seq;
        store.put(c.id, c);
        return c;
    }

    static int count(Map<Long, Comment> store, long item) {
        return oldest(store.values(), c -> c.item == item).size();
    }

    /** Comments by others on u's notes, or replies to u, not yet viewed. */
    static List<Comment> unreadComments(User u) {
        return newest(notesComments.values(), c -> !c.viewed && c.udid != u.id
                && (c.target == u.id || (notes.containsKey(c.item) && notes.get(c.item).udid == u.id)));
    }

    /** The user's tag of that name, created when missing; with setContent its content is replaced. */
    static Tag tag(User u, Map<String, Object> j, boolean setContent) {
        Tag t = tags.values().stream().filter(x -> x.udid == u.id && x.name.equals(str(j, "name"))).findFirst().orElse(null);
        if (t == null) {
            t = new Tag();
            t.udid = u.id;
            t.name = found(str(j, "name").isEmpty() ? null : str(j, "name"));
            t.content = str(j, "content");
            t.id = ++seq;
            tags.put(t.id, t);
        } else if (setContent) {
            t.content = str(j, "content");
        }
        return t;
    }

    /** Points the local file srcs of the HTML, in order, at the images stored under key. */
    static String withImages(String html, String key) {
        List<String> names = new ArrayList<>(images.getOrDefault(key, new LinkedHashMap<>()).keySet());
        Matcher m = Pattern.compile("src=([\"'])file:[^\"']*\\1").matcher(html);
        StringBuilder b = new StringBuilder();
        int i = 0;
        // Replacement stops when either the file srcs or the stored names run out; with three file
        // srcs and two stored images, the third src stays as it was.
        while (m.find() && i < names.size()) {
            m.appendReplacement(b, Matcher.quoteReplacement("src=\"" + imageUrl(key, names.get(i++)) + "\""));
        }
        m.appendTail(b);
        return b.toString();
    }

    static String imageUrl(String key, String name) {
        return base + "/image/web/images/" + key + "/" + name;
    }

    static String apkUrl() {
        String file = version == null ? "" : str(version, "apkFile");
        return file.isEmpty() ? "" : base + "/download/" + new File(file).getName();
    }

    // ---------------------------------------------------------------- JSON views

    static Map<String, Object> ud(User u) {
        String head = "user/userDetail." + u.id;
        return o("id", u.id, "user", o("id", u.id, "userName", u.userName), "nickname", u.nickname, "phone", u.phone,
                "email", u.email, "address", u.address, "headPortrait", images.containsKey(head) ? imageUrl(head, "t") : "",
                "personalizedSignature", u.signature, "needVerify", true, "verifyExplanation", "",
                "viewPhone", true, "searchByPhone", true, "mValue", 0, "type", "");
    }

    static Map<String, Object> article(Article a) {
        return o("id", a.id, "title", a.title, "publishTime", a.time, "content", a.content, "likeNumber", a.likes.size(),
                "commentNumber", count(articleComments, a.id), "userDetail", ud(user(a.udid)), "readNumber", a.reads,
                "practicalReadNumber", a.reads, "forwardingNumber", a.forwards.size(), "collections", a.collects.size(),
                "type", a.type, "status", "", "areReleased", true, "releaseTime", a.release, "remark", "");
    }

    static Map<String, Object> articleComment(Comment c) {
        return o("id", c.id, "comment", c.text, "commentTime", c.time, "userDetail", ud(user(c.udid)),
                "targetUserDetail", c.target > 0 ? ud(user(c.target)) : null,
                "parentComment", c.parent > 0 ? o("id", c.parent) : null, "canReply", true, "alreadyView", c.viewed);
    }

    static Map<String, Object> notesComment(Comment c) {
        return o("id", c.id, "comment", c.text, "commentTime", c.time, "userDetail", ud(user(c.udid)),
                "targetUserDetail", c.target > 0 ? ud(user(c.target)) : null, "canReply", true, "alreadyView", c.viewed);
    }

    /** The element form the app decodes: the comment itself sits under "notesComment". */
    static List<Map<String, Object>> commentValues(Note n) {
        return map(oldest(notesComments.values(), c -> c.item == n.id), c -> o("canReply", true, "notesComment", notesComment(c)));
    }

    static Map<String, Object> notesJson(Note n) {
        return o("id", n.id, "title", n.title, "content", n.content, "publishTime", n.time, "userDetail", ud(user(n.udid)),
                "articleId", n.articleId, "tag", tags.containsKey(n.tag) ? tagJson(tags.get(n.tag)) : null);
    }

    static Map<String, Object> notesValue(Note n, User viewer) {
        String key = "notes/" + n.id;
        return o("notes", notesJson(n), "commentValues", commentValues(n),
                "likes", map(n.likes.keySet(), id -> user(id).nickname),
                "imageUrls", map(images.getOrDefault(key, new LinkedHashMap<>()).keySet(), name -> imageUrl(key, name)),
                "like", viewer != null && n.likes.containsKey(viewer.id));
    }

    static Map<String, Object> tagJson(Tag t) {
        return o("id", t.id, "name", t.name, "content", t.content, "key", String.valueOf(t.id));
    }

    static Map<String, Object> companyJson(Company c) {
        return o("id", c.id, "name", c.name, "address", c.address, "description", c.description, "legalPerson", c.legalPerson,
                "email", c.email, "phone", c.phone, "identityAttachment", c.identityAttachment,
                "types", types.stream().filter(t -> c.types.contains((Long) t.get("typeId"))).collect(Collectors.toList()),
                "user", o("id", c.owner, "userName", user(c.owner).userName));
    }

    static Map<String, Object> application(Company c) {
        return o("id", c.id, "approve", c.approve, "alreadyPaid", false, "applicationTime", c.time, "company", companyJson(c));
    }

    static Map<String, Object> infoJson(Info i) {
        return o("id", i.id, "title", i.title, "content", i.content, "publishTime", i.time, "likeNumber", 0, "commentNumber", 0,
                "userDetail", ud(user(i.udid)), "company", companyJson(companies.get(i.company)), "key", String.valueOf(i.id));
    }

    static Map<String, Object> result(boolean flag, long id, int number) {
        return o("flag", flag, "id", id, "number", number);
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> ok(Object body) {
        return o("success", true, "body", body);
    }

    static Map<String, Object> fail() {
        return o("success", false);
    }

    /** An ordered map from key, value pairs; null values are left out. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String str(Map<String, Object> j, String k) {
        Object v = j.get(k);
        // Whole numbers are written without a fraction, so 5.0 gives "5" and 5.5 gives "5.5"; a
        // missing key gives the empty string rather than null.
        return v == null ? "" : v instanceof Number && ((Number) v).doubleValue() == ((Number) v).longValue()
                ? String.valueOf(((Number) v).longValue()) : String.valueOf(v);
    }

    static long lng(Map<String, Object> j, String k) {
        Object v = j.get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        // A string of digits, with an optional minus, is parsed too, so "12" gives 12; a missing
        // key, other text and any other type give 0, and 3.9 gives 3.
        return v instanceof String && ((String) v).matches("-?\\d+") ? Long.parseLong((String) v) : 0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static <T> List<T> oldest(Collection<T> c, Predicate<T> p) {
        return c.stream().filter(p).collect(Collectors.toList());
    }

    static <T> List<T> newest(Collection<T> c, Predicate<T> p) {
        List<T> l = oldest(c, p);
        Collections.reverse(l);
        return l;
    }

    static <T, R> List<R> map(Collection<T> c, Function<T, R> f) {
        return c.stream().map(f).collect(Collectors.toList());
    }

    /** The 10 items from the item offset on. */
    static <T, R> List<R> page(List<T> l, String offset, Function<T, R> f) {
        // The offset counts items, not pages: offset 25 over 30 items gives items 25 to 29, an
        // offset past the end gives an empty page, and a negative one counts as 0.
        int from = Math.min(Math.max(Integer.parseInt(offset), 0), l.size());
        return map(l.subList(from, Math.min(from + PAGE, l.size())), f);
    }

    // ---------------------------------------------------------------- HTTP

    static void on(String pattern, Handler h) {
        routes.add(new Route(pattern.split("/"), h));
    }

    /** Path variables for "*" (one segment) and a last "**" (the rest, may be empty), or null. */
    static List<String> match(String[] p, List<String> s) {
        List<String> v = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("**")) {
                v.add(String.join("/", s.subList(Math.min(i, s.size()), s.size())));
                return v;
            }
            if (i >= s.size()) return null;
            if (p[i].equals("*")) v.add(s.get(i));
            else if (!p[i].equals(s.get(i))) return null;
        }
        return p.length == s.size() ? v : null;
    }

    static void handle(HttpExchange x) throws IOException {
        Object out;
        try {
            String host = x.getRequestHeaders().getFirst("Host");
            // base is read while building every URL during this request (imageUrl, apkUrl), so
            // those URLs use the host and port the client used.
            base = "http://" + (host == null ? "127.0.0.1:" + x.getLocalAddress().getPort() : host);
            Req r = request(x);
            List<String> segs = new ArrayList<>();
            for (String s : x.getRequestURI().getRawPath().split("/")) {
                // URLDecoder turns + into a space, as in form bodies; encoding it first as %2B
                // keeps a literal plus in a path segment, such as a +86 phone number.
                segs.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            // A raw path starts with /, so split gives an empty first segment, which is dropped;
            // the root path / splits to nothing at all, hence the check.
            if (!segs.isEmpty()) segs.remove(0);
            out = null;
            // The first route whose pattern matches wins, so registration order decides between
            // patterns that have the same number of segments.
            for (Route route : routes) {
                r.v = match(route.pattern(), segs);
                if (r.v != null) {
                    out = route.handler().run(r);
                    break;
                }
            }
        } catch (Denied e) {
            out = o("success", false, "errorCode", "ACCESS_DENIED");
        } catch (Exception e) {
            out = o("success", false, "message", e.toString());
        }
        System.out.println(x.getRequestMethod() + " " + x.getRequestURI().getRawPath() + " -> "
                + (out instanceof Raw ? "bytes" : out == null ? "404" : Json.write(out)).replaceAll("(.{200}).+", "$1..."));
        byte[] data;
        String type = "application/json;charset=UTF-8";
        if (out instanceof Raw) {
            type = ((Raw) out).type();
            data = ((Raw) out).data();
        } else {
            // A null result, from a handler or because no route matched, sends the fail() envelope
            // with HTTP 404; a returned String, as the login route gives, goes out as plain text
            // without JSON encoding.
            data = (out instanceof String ? (String) out : Json.write(out == null ? fail() : out)).getBytes(StandardCharsets.UTF_8);
            if (out instanceof String) type = "text/plain;charset=UTF-8";
        }
        x.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange there is no body, whereas 0 would mean a body of
        // unknown length sent in chunks.
        x.sendResponseHeaders(out == null ? 404 : 200, data.length == 0 ? -1 : data.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(data);
        }
    }

    static Req request(HttpExchange x) throws IOException {
        Req r = new Req();
        r.x = x;
        String cookie = x.getRequestHeaders().getFirst("Cookie");
        Matcher sid = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
        // An unknown or missing session id leaves me null, so the routes that call me() answer
        // ACCESS_DENIED.
        if (sid.find() && sessions.containsKey(sid.group(1))) r.me = users.get(sessions.get(sid.group(1)));
        byte[] body = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        // Only form-encoded and multipart bodies are read; any other content type, a JSON body
        // included, leaves form and files empty.
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    r.form.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        } else if (type.startsWith("multipart/form-data")) {
            multipart(r, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
        return r;
    }

    static void multipart(Req r, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // skip CRLF (or the closing "--")
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            // The end is next - 2 because multipart puts a CRLF before each delimiter line, and
            // that CRLF is not part of the part's data.
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                // Only the last path part of the sent name is kept, and characters other than
                // letters, digits, underscore, dot and minus become _, so dir/my photo.jpg is
                // stored as my_photo.jpg.
                String fileName = new File(file.group(1)).getName().replaceAll("[^\\w.-]", "_");
                r.files.put(r.files.containsKey(fileName) ? r.files.size() + "_" + fileName : fileName, data);
            } else if (name.find()) {
                r.form.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
