/*
 * Stand-in for the chat server and its web side, which can't be had here. It keeps accounts,
 * activation, contacts, presence, add requests, blocks, rooms, groups, mail and media in memory
 * and answers every request of RequestBuilder from that state, in the packet form that
 * CommandHandler.extractField reads (one writeUTF string per packet).
 *
 * Start: java -cp ... ChatServer [chatPort [webPort]]   (defaults 20999 and 8080)
 * The web side serves the IP list page, forgot.php, profiles.php, accounts.php, offline.php, the
 * media page, e.png, multi.php, uploads and media; it also answers as an HTTP proxy, so the URLs
 * written in the client reach it through -Dhttp.proxyHost/-Dhttp.proxyPort.
 * Operator lines on standard input: notice USER TEXT, web USER URL, screen USER N, emot.
 */
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ChatServer {

    /** The client's MainCanvas.keyPrefix, the salt of the activation code. */
    private static final String ACTIVATION_SALT = "ggg";

    static final class Account {
        String nick;
        String password;
        String phone;
        String email;
        boolean activated;
        int status = 2;
        boolean invisible;
        final Set<String> contacts = new LinkedHashSet<String>();
        final Set<String> blocked = new LinkedHashSet<String>();
        final Map<String, String> requests = new LinkedHashMap<String, String>();
        final List<String> mail = new ArrayList<String>();
        final List<String[]> media = new ArrayList<String[]>();
        String[] favourites;
    }

    static final class Room {
        final String name;
        final String type;
        final String owner;
        final Set<String> members = new LinkedHashSet<String>();
        final Set<String> muted = new LinkedHashSet<String>();

        Room(String name, String type, String owner) {
            this.name = name;
            this.type = type;
            this.owner = owner;
        }
    }

    final class Session extends Thread {
        private final Socket socket;
        private final DataOutputStream out;
        String nick;
        int mode;
        int chatPage;
        int playPage;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                send(packet("CONF", webBase(), "", "+62", webBase() + "multi.php?nick="));
                while (true) {
                    String request = in.readUTF();
                    synchronized (ChatServer.this) {
                        handle(this, request);
                    }
                }
            } catch (IOException e) {
                synchronized (ChatServer.this) {
                    signOff(this);
                }
            }
        }

        synchronized void send(String packet) {
            try {
                out.writeUTF(packet);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    final Map<String, Account> accounts = new HashMap<String, Account>();
    final Map<String, Session> online = new HashMap<String, Session>();
    final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
    final Map<String, String[]> uploads = new HashMap<String, String[]>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final List<String> log = new ArrayList<String>();
    private final Random random = new Random();
    private final ServerSocket chatSocket;
    private final HttpServer web;
    private int nextId = 1;

    public ChatServer(int chatPort, int webPort) throws IOException {
        for (int a = 1; a <= 20; a++) {
            rooms.put("kamar" + a, new Room("kamar" + a, "1", null));
        }
        for (int a = 1; a <= 10; a++) {
            rooms.put("main" + a, new Room("main" + a, "1", null));
        }
        chatSocket = new ServerSocket();
        chatSocket.bind(new InetSocketAddress("127.0.0.1", chatPort));
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", webPort), 0);
        web.createContext("/", this::serve);
        web.start();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    new Session(chatSocket.accept()).start();
                }
            } catch (IOException e) {
                // server stopped
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int chatPort() {
        return chatSocket.getLocalPort();
    }

    public int webPort() {
        return web.getAddress().getPort();
    }

    String webBase() {
        return "http://127.0.0.1:" + webPort() + "/max/w/";
    }

    public void stop() throws IOException {
        chatSocket.close();
        web.stop(0);
        for (Session session : new ArrayList<Session>(online.values())) {
            session.close();
        }
    }

    static String packet(String kind, String... fields) {
        return RequestBuilder.packet(kind, fields);
    }

    /** Field n of a packet, read as CommandHandler.extractField reads it. */
    static String field(String packet, int n) {
        String body = packet.substring(4);
        int s = body.indexOf(RequestBuilder.fieldTag((char) n, new StringBuffer()).toString());
        if (s == -1) {
            return "";
        }
        return body.substring(s + 6, s + 6 + body.charAt(s + 4) * 256 + body.charAt(s + 5));
    }

    private void notice(Session session, String code, String title, String text) {
        session.send(packet("NOTE", code, title, text, ""));
    }

    private int shownStatus(String nick) {
        Account account = accounts.get(nick);
        return online.containsKey(nick) && !account.invisible ? account.status : 2;
    }

    /** Tells every online user who has nick as a contact about nick's presence. */
    private void announce(String nick, String status, String mode) {
        for (Session session : online.values()) {
            if (accounts.get(session.nick).contacts.contains(nick)) {
                session.send(packet("PRES", nick, status, mode));
            }
        }
    }

    private String roomEntry(String name) {
        Room room = rooms.get(name);
        return "[" + (room == null ? 0 : room.members.size()) + "/30] " + name + ";";
    }

    private void sendRoomList(Session session) {
        Account account = accounts.get(session.nick);
        StringBuilder list = new StringBuilder();
        for (String favourite : account.favourites) {
            list.append(roomEntry(favourite));
        }
        for (int a = 0; a < 10; a++) {
            list.append(roomEntry("kamar" + ((session.chatPage * 10 + a) % 20 + 1)));
        }
        for (int a = 0; a < 5; a++) {
            list.append(roomEntry("main" + ((session.playPage * 5 + a) % 10 + 1)));
        }
        session.send(packet("ROOM", list.toString()));
    }

    private void sendToRoom(Room room, String packet) {
        for (String member : room.members) {
            Session session = online.get(member);
            if (session != null) {
                session.send(packet);
            }
        }
    }

    void handle(Session session, String request) {
        String kind = request.substring(0, 4);
        log.add(kind + " " + (session.nick == null ? "-" : session.nick));
        if (kind.equals("REGI")) {
            String nick = field(request, 1);
            if (nick.length() == 0 || accounts.containsKey(nick)) {
                notice(session, "2", "Mendaftar", "Nama '" + nick + "' tidak dapat dipakai, pilih nama lain");
                return;
            }
            Account account = new Account();
            account.nick = nick;
            account.password = field(request, 2);
            account.phone = field(request, 3);
            account.email = field(request, 4);
            account.favourites = new String[] { "kamar1", "kamar2", "kamar3", "kamar4", "kamar5" };
            accounts.put(nick, account);
            notice(session, "1", "Mendaftar", "Akun '" + nick + "' telah dibuat, silakan masuk");
        } else if (kind.equals("HELO")) {
            session.nick = null;
            session.mode = random.nextInt(8);
            session.send(packet("CHAL", field(request, 1), Long.toHexString(random.nextLong()), "" + session.mode));
        } else if (kind.equals("LOGN")) {
            String nick = field(request, 1).trim().toLowerCase();
            Account account = accounts.get(nick);
            if (account == null
                    || !field(request, 2).equals(CommandHandler.transformText(nick + account.password, session.mode))) {
                notice(session, "3", "Masuk", "Nama atau password salah");
                return;
            }
            Session old = online.put(nick, session);
            if (old != null && old != session) {
                old.nick = null;
                old.close();
            }
            session.nick = nick;
            account.invisible = field(request, 3).equals("1");
            account.status = 1;
            session.send(packet("LOGR", "1"));
            announce(nick, "" + shownStatus(nick), "1");
        } else if (kind.equals("ACTV")) {
            Account account = accounts.get(field(request, 1));
            if (account == null || !account.password.equals(field(request, 2))) {
                notice(session, "4", "Aktivasi", "Nama atau password salah");
            } else if (field(request, 3).equals("-1")) {
                account.phone = field(request, 4);
                session.send(packet("ASMS", account.phone));
            } else if (field(request, 3).equals(CommandHandler.encodeText(ACTIVATION_SALT + account.nick).substring(16, 21)
                    + CommandHandler.encodeText(field(request, 4)).substring(0, 3))) {
                account.activated = true;
                notice(session, "1", "Aktivasi", "Akun kamu telah diaktifkan");
            } else {
                notice(session, "4", "Aktivasi", "Kode aktivasi salah");
            }
        } else if (session.nick == null) {
            notice(session, "3", "Masuk", "Silakan masuk dulu");
        } else {
            handleSignedIn(session, accounts.get(session.nick), kind, request);
        }
    }

    private void handleSignedIn(Session session, Account me, String kind, String request) {
        String f1 = field(request, 1);
        String f2 = field(request, 2);
        if (kind.equals("PING")) {
            session.send(packet("NOOP"));
        } else if (kind.equals("CLST")) {
            StringBuilder spec = new StringBuilder(me.nick + "%1;" + me.contacts.size() + "%1;");
            for (String contact : me.contacts) {
                spec.append(contact).append('%').append(shownStatus(contact)).append(';');
            }
            session.send(packet("CONT", spec.toString()));
            for (Map.Entry<String, String> request1 : me.requests.entrySet()) {
                session.send(packet("AREQ", request1.getKey(), request1.getValue()));
            }
            if (!me.activated) {
                session.send(packet("NACT"));
            }
        } else if (kind.equals("RLST")) {
            sendRoomList(session);
        } else if (kind.equals("RNXT")) {
            session.chatPage++;
            sendRoomList(session);
        } else if (kind.equals("PNXT")) {
            session.playPage++;
            sendRoomList(session);
        } else if (kind.equals("JOIN") || kind.equals("MKRM")) {
            Room room = rooms.get(f1);
            if (kind.equals("MKRM")) {
                if (room != null || f1.trim().length() == 0) {
                    notice(session, "5", "Kamar", "Kamar '" + f1 + "' sudah ada");
                    return;
                }
                room = new Room(f1, "1", me.nick);
                rooms.put(f1, room);
            }
            if (room == null || !room.type.equals("1")) {
                notice(session, "5", "Kamar", "Kamar '" + f1 + "' tidak ditemukan");
                return;
            }
            join(session, room);
        } else if (kind.equals("SRCH")) {
            StringBuilder found = new StringBuilder();
            for (Room room : rooms.values()) {
                if (room.type.equals("1") && room.name.contains(f1.toLowerCase())) {
                    found.append(roomEntry(room.name).replace(';', ','));
                }
            }
            session.send(packet("ULST", "", found.toString(), "48"));
        } else if (kind.equals("FAVS")) {
            for (int a = 0; a < 5; a++) {
                me.favourites[a] = field(request, a + 1);
            }
            session.send(packet("FAVR", me.favourites));
            sendRoomList(session);
        } else if (kind.equals("LEAV")) {
            Room room = rooms.get(f1);
            if (room != null && room.members.remove(me.nick)) {
                sendToRoom(room, packet("RMSG", "info", room.name, me.nick + " keluar", "2:6:" + room.type));
            }
            session.send(packet("TCLS", f1));
        } else if (kind.equals("ULST")) {
            Set<String> members = rooms.containsKey(f1) ? rooms.get(f1).members : groups.get(f1);
            StringBuilder list = new StringBuilder();
            if (members != null) {
                for (String member : members) {
                    if (!member.equals(me.nick) || f2.equals("42")) {
                        list.append(member).append(',');
                    }
                }
            }
            session.send(packet("ULST", "", list.toString(), f2));
        } else if (kind.equals("KICK") || kind.equals("MUTE")) {
            Room room = rooms.get(f1);
            if (room == null || !me.nick.equals(room.owner)) {
                notice(session, "5", "Kamar", "Hanya pemilik kamar yang boleh");
            } else if (kind.equals("MUTE")) {
                room.muted.add(f2);
                sendToRoom(room, packet("RMSG", "info", room.name, f2 + " didiamkan", "2:6:" + room.type));
            } else if (room.members.remove(f2)) {
                sendToRoom(room, packet("RMSG", "info", room.name, f2 + " ditendang", "2:6:" + room.type));
                Session victim = online.get(f2);
                if (victim != null) {
                    victim.send(packet("TCLS", room.name));
                    notice(victim, "5", "Kamar", "Kamu ditendang dari " + room.name);
                }
            }
        } else if (kind.equals("INFO")) {
            StringBuilder info = new StringBuilder();
            for (Room room : rooms.values()) {
                if (room.members.contains(me.nick)) {
                    info.append(room.name).append(" (").append(room.members.size()).append(" pengguna) ");
                }
            }
            notice(session, "6", "Info obrolan", info.length() == 0 ? "Kamu tidak di kamar manapun" : info.toString());
        } else if (kind.equals("RMSG")) {
            Room room = rooms.get(f1);
            if (room != null && room.members.contains(me.nick) && !room.muted.contains(me.nick)) {
                sendToRoom(room, packet("RMSG", me.nick, room.name, f2, "0:0:" + room.type));
            }
        } else if (kind.equals("PMSG")) {
            privateMessage(session, me, f1, f2);
        } else if (kind.equals("GMSG")) {
            Set<String> members = groups.get(f1);
            if (members != null && members.contains(me.nick)) {
                for (String member : members) {
                    if (!member.equals(me.nick) && online.containsKey(member)) {
                        online.get(member).send(packet("GMSG", me.nick, f1, f2, "0:-1"));
                    }
                }
            }
        } else if (kind.equals("MKGR")) {
            String group = me.nick + "-grup" + nextId++;
            Set<String> members = new LinkedHashSet<String>();
            members.add(me.nick);
            groups.put(group, members);
            session.send(packet("OTAB", group, "2"));
            invite(group, f1);
            invite(group, f2);
        } else if (kind.equals("GINV")) {
            if (groups.containsKey(f1) && groups.get(f1).contains(me.nick)) {
                invite(f1, f2);
            }
        } else if (kind.equals("GLEV")) {
            Set<String> members = groups.get(f1);
            if (members != null && members.remove(me.nick)) {
                for (String member : members) {
                    if (online.containsKey(member)) {
                        online.get(member).send(packet("GMSG", "info", f1, me.nick + " keluar", "2:6"));
                    }
                }
            }
            session.send(packet("TCLS", f1));
        } else if (kind.equals("FILE")) {
            String id = "" + nextId++;
            uploads.put(id, new String[] { me.nick, f1, f2 });
            String title = (f2.equals("1") ? "gambar" : "pesan suara") + " untuk " + f1;
            session.send(packet("FILE", webBase() + "upload/" + id, title, f1, f2));
        } else {
            handleContacts(session, me, kind, f1, f2, field(request, 3));
        }
    }

    private void handleContacts(Session session, Account me, String kind, String f1, String f2, String f3) {
        Account other = accounts.get(f1);
        if (kind.equals("BUDY")) {
            if (other == null) {
                notice(session, "7", "Kontak", "Pengguna '" + f1 + "' tidak ditemukan");
            } else if (f3.equals("1")) {
                if (!other.blocked.contains(me.nick) && !other.contacts.contains(me.nick)) {
                    other.requests.put(me.nick, f2);
                    if (online.containsKey(f1)) {
                        online.get(f1).send(packet("AREQ", me.nick, f2));
                    }
                }
            } else if (me.requests.remove(f1) != null) {
                me.contacts.add(f1);
                other.contacts.add(me.nick);
                session.send(packet("PRES", f1, "" + shownStatus(f1), "3"));
                if (online.containsKey(f1)) {
                    online.get(f1).send(packet("PRES", me.nick, "" + shownStatus(me.nick), "3"));
                }
            }
        } else if (kind.equals("IGNR")) {
            if (f2.equals("1")) {
                me.requests.clear();
            } else if (f2.equals("2")) {
                me.blocked.remove(f1);
                notice(session, "7", "Diamkan", f1 + " tidak didiamkan lagi");
            } else {
                me.blocked.add(f1);
                me.requests.remove(f1);
                notice(session, "7", "Diamkan", f1 + " telah didiamkan");
            }
        } else if (kind.equals("BLST")) {
            StringBuilder list = new StringBuilder();
            for (String nick : me.blocked) {
                list.append(nick).append(',');
            }
            session.send(packet("ULST", "", list.toString(), "51"));
        } else if (kind.equals("DELC")) {
            if (me.contacts.remove(f1)) {
                session.send(packet("PRES", f1, "2", "2"));
            }
        } else if (kind.equals("STAT")) {
            me.status = Integer.parseInt(f1);
            me.invisible = false;
            announce(me.nick, f1, "1");
        } else if (kind.equals("MAIL")) {
            if (other == null) {
                notice(session, "8", "Surat", "Pengguna '" + f1 + "' tidak ditemukan");
                return;
            }
            other.mail.add("Surat dari " + me.nick + ": " + f2);
            notice(session, "8", "Surat", "Surat terkirim ke " + f1);
            if (online.containsKey(f1)) {
                notice(online.get(f1), "8", "Surat baru", "Surat dari " + me.nick + ": " + f2);
            }
        } else if (kind.equals("OUT_")) {
            session.send(packet("SOUT"));
            signOff(session);
        }
    }

    private void join(Session session, Room room) {
        room.members.add(session.nick);
        session.send(packet("OTAB", room.name, room.type.equals("3") ? "3" : "1"));
        sendToRoom(room, packet("RMSG", "info", room.name, session.nick + " masuk", "2:6:" + room.type));
    }

    private void invite(String group, String nick) {
        Session session = online.get(nick);
        if (session != null && accounts.containsKey(nick)) {
            groups.get(group).add(nick);
            session.send(packet("GINV", group, nick));
        }
    }

    private void privateMessage(Session session, Account me, String to, String text) {
        Account other = accounts.get(to);
        if (other == null) {
            notice(session, "9", "Pesan", "Pengguna '" + to + "' tidak ditemukan");
        } else if (other.blocked.contains(me.nick)) {
            notice(session, "9", "Pesan", to + " tidak menerima pesan kamu");
        } else if (!online.containsKey(to)) {
            other.mail.add("Pesan dari " + me.nick + ": " + text);
            notice(session, "9", "Pesan", to + " sedang offline, pesan disimpan");
        } else {
            online.get(to).send(packet("PMSG", me.nick, text, "0:-1"));
        }
    }

    void signOff(Session session) {
        if (session.nick != null && online.get(session.nick) == session) {
            online.remove(session.nick);
            for (Room room : rooms.values()) {
                room.members.remove(session.nick);
            }
            announce(session.nick, "2", "1");
        }
        session.nick = null;
    }

    /** An operator line: notice USER TEXT, web USER URL, screen USER N or emot. */
    public synchronized String command(String line) {
        String[] words = line.trim().split(" ", 3);
        if (words[0].equals("emot")) {
            for (Session session : online.values()) {
                session.send(packet("EMOT"));
            }
            return "ok";
        }
        Session session = words.length == 3 ? online.get(words[1]) : null;
        if (session == null) {
            return "unknown user or command";
        } else if (words[0].equals("notice")) {
            notice(session, "10", "Info", words[2]);
        } else if (words[0].equals("web")) {
            session.send(packet("WEBP", words[2]));
        } else if (words[0].equals("screen")) {
            session.send(packet("SCRN", words[2]));
        } else {
            return "unknown command";
        }
        return "ok";
    }

    // ------------------------------------------------------------------ web side

    private Account owner(String s) {
        for (Account account : accounts.values()) {
            if (s.startsWith(CommandHandler.encodeText(account.password + account.nick)) && s.endsWith(account.nick)) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    values.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + escape(title) + "</title></head><body>" + body + "</body></html>";
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "text/html; charset=utf-8";
        int code = 200;
        synchronized (this) {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> query = query(exchange);
            log.add("GET " + path);
            if (path.endsWith("/ip/ip.html")) {
                body = page("IP", "<p>ip=127.0.0.1;port=" + chatPort() + ";</p>").getBytes("UTF-8");
            } else if (name.equals("e.png")) {
                body = blankPng(98, 70);
                type = "image/png";
            } else if (name.equals("avatar.png")) {
                body = blankPng(32, 32);
                type = "image/png";
            } else if (path.contains("/upload/")) {
                body = upload(name, readAll(exchange.getRequestBody()),
                        exchange.getRequestHeaders().getFirst("Content-Type")).getBytes("UTF-8");
            } else if (path.contains("/media/") && files.containsKey(name)) {
                body = files.get(name);
                type = name.endsWith(".png") ? "image/png" : "audio/x-wav";
            } else if (name.equals("forgot.php")) {
                Account account = accounts.get(query.get("id") == null ? "" : query.get("id").trim().toLowerCase());
                body = page("Lupa sandi", account == null
                        ? "<p>Nama '" + escape("" + query.get("id")) + "' tidak ditemukan</p>"
                        : "<p>Password untuk " + account.nick + " telah dikirim ke " + escape(account.email) + "</p>")
                        .getBytes("UTF-8");
            } else if (name.equals("multi.php")) {
                body = multiLogin(query).getBytes("UTF-8");
            } else {
                String html = accountPage(name, query);
                code = html == null ? 404 : 200;
                body = (html == null ? page("Kesalahan", "<p>Halaman tidak ditemukan</p>") : html).getBytes("UTF-8");
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String accountPage(String name, Map<String, String> query) {
        String s = query.containsKey("s") ? query.get("s") : name;
        Account me = owner(s);
        if (me == null) {
            return null;
        }
        String own = CommandHandler.encodeText(me.password + me.nick) + me.nick;
        String back = "<br/><a href=\"" + webBase() + "profiles.php?s=" + own + me.nick + "\">Profil</a>";
        if (name.equals("profiles.php")) {
            String target = s.substring(32, s.length() - me.nick.length());
            Account account = accounts.get(target);
            if (account == null) {
                return page("Profil", "<p>Pengguna '" + escape(target) + "' tidak ditemukan</p>");
            }
            if (query.containsKey("pesan")) {
                account.mail.add("Pesan profil dari " + me.nick + ": " + query.get("pesan"));
            }
            return page("Profil " + account.nick, "<center>" + account.nick + "</center>"
                    + "<img src=\"" + webBase() + "avatar.png\"/>"
                    + "<b>Status: " + (online.containsKey(account.nick) ? "online" : "offline") + "</b>"
                    + "<i>Kontak: " + account.contacts.size() + "</i>"
                    + "<font color=\"#0000ff\">Email: " + escape(account.email) + "</font>"
                    + "<a href=\"" + webBase() + "offline.php?s=" + own + "\">Surat ku</a>"
                    + "<a href=\"http://wap.chatapp.example/\" max99=\"1\">Situs wap</a>"
                    + "<form action=\"" + webBase() + "profiles.php\">Pesan<input type=\"text\" name=\"pesan\" value=\"\"/>"
                    + "<input type=\"hidden\" name=\"s\" value=\"" + s + "\"/><input type=\"submit\" value=\"Kirim\"/></form>");
        } else if (name.equals("accounts.php")) {
            return page("Laporan ku", "<b>" + me.nick + "</b><li>Telepon: " + escape(me.phone) + "</li><li>Email: "
                    + escape(me.email) + "</li><li>Aktif: " + (me.activated ? "ya" : "belum") + "</li><li>Kontak: "
                    + me.contacts.size() + "</li><li>Diblok: " + me.blocked.size() + "</li>" + back);
        } else if (name.equals("offline.php")) {
            StringBuilder list = new StringBuilder();
            for (String mail : me.mail) {
                list.append("<dd>").append(escape(mail)).append("</dd>");
            }
            return page("Surat", (me.mail.isEmpty() ? "<p>Tidak ada surat</p>" : "<dt>Surat masuk</dt>" + list) + back);
        }
        StringBuilder list = new StringBuilder();
        for (String[] item : me.media) {
            list.append("<li>").append(escape(item[1])).append("</li>");
            list.append(item[2].equals("5") ? "<img src=\"" + item[0] + "\"/>" : "<pre>" + item[0] + "</pre>");
        }
        return page("Galeri ku", (me.media.isEmpty() ? "<p>Belum ada gambar atau pesan suara</p>" : list.toString()) + back);
    }

    private String upload(String id, byte[] data, String contentType) {
        String[] upload = uploads.remove(id);
        if (upload == null) {
            return "gagal";
        }
        boolean picture = "1".equals(upload[2]);
        String file = id + (picture ? ".png" : ".wav");
        files.put(file, data);
        String url = webBase() + "media/" + file;
        String title = (picture ? "Gambar" : "Pesan suara") + " dari " + upload[0];
        String type = picture ? "5" : "6";
        Session sender = online.get(upload[0]);
        if (sender != null && picture) {
            sender.send(packet("NOTE", "15", "Gambar", "Gambar terkirim ke " + upload[1], url));
        }
        Account target = accounts.get(upload[1]);
        if (target != null) {
            target.media.add(new String[] { url, title, type });
            if (online.containsKey(upload[1])) {
                online.get(upload[1]).send(packet("FILE", url, title, url, type));
            }
        }
        return "ok";
    }

    private String multiLogin(Map<String, String> query) {
        Account multi = accounts.get("" + query.get("nick"));
        Session session = online.get("" + query.get("regid"));
        if (multi == null || session == null || !multi.password.equalsIgnoreCase("" + query.get("pass"))) {
            return page("Multi set", "<p>Multi set gagal masuk</p>");
        }
        Room room = rooms.get(multi.nick);
        if (room == null) {
            room = new Room(multi.nick, "3", session.nick);
            rooms.put(multi.nick, room);
        }
        join(session, room);
        return page("Multi set", "<p>Multi set " + multi.nick + " masuk</p>");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1;) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static byte[] blankPng(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 20999,
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("chat server on 127.0.0.1:" + server.chatPort() + ", web on " + server.webBase());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null;) {
            System.out.println(server.command(line));
        }
        while (true) {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
