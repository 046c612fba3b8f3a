/**
 * Builds the packets sent to the chat server: a four-character kind, then each field as its tag
 * (fieldTag), its length in two characters (high, low) and its value, as extractField reads them.
 */
public final class RequestBuilder {

    /** Appends the tag of field n to buffer and returns the buffer. */
    public static StringBuffer fieldTag(char n, StringBuffer buffer) {
        return buffer.append('\uFDD0').append(n).append('\uFDD1').append('\uFDD2');
    }

    /** A packet of the given kind holding fields 1, 2, ... in order. */
    public static String packet(String kind, String[] fields) {
        // The kind is the first four characters of every packet built here (each kind below has
        // four). With no fields, the packet is just the kind, e.g. "PING".
        StringBuffer buffer = new StringBuffer(kind);
        for (int a = 0; a < fields.length; a++) {
            // The length is split into base-256 high and low parts, one char each: a 300-character
            // value gives chars 1 and 44. Lengths count chars, not encoded bytes. A null field
            // throws here, so every field must be a string.
            fieldTag((char) (a + 1), buffer).append((char) (fields[a].length() / 256))
                    .append((char) (fields[a].length() % 256)).append(fields[a]);
        }
        return buffer.toString();
    }

    /**
     * Fields 1 to 5 in order: nick, password, phone, email, referrer.
     */
    public static String register(String nick, String password, String phone, String email,
            String referrer) {
        return packet("REGI", new String[] { nick, password, phone, email, referrer });
    }

    /**
     * Sends only the nick; the password is not part of this packet.
     */
    public static String signIn(String nick) {
        return packet("HELO", new String[] { nick });
    }

    public static String keepAlive() {
        return packet("PING", new String[0]);
    }

    /**
     * Fields in order: nick, password, code, phone.
     */
    public static String authCodeRequest(String nick, String password, String code, String phone) {
        return packet("ACTV", new String[] { nick, password, code, phone });
    }

    /**
     * invisible is passed through as a string flag exactly as given.
     */
    public static String loginRequest(String nick, String answer, String invisible) {
        return packet("LOGN", new String[] { nick, answer, invisible });
    }

    public static String contactListRequest(String tag) {
        return packet("CLST", new String[] { tag });
    }

    public static String roomListRequest() {
        return packet("RLST", new String[0]);
    }

    public static String roomsRequest() {
        return packet("RNXT", new String[0]);
    }

    public static String moreRoomsRequest() {
        return packet("PNXT", new String[0]);
    }

    public static String joinRoom(String room) {
        return packet("JOIN", new String[] { room });
    }

    public static String createRoom(String room) {
        return packet("MKRM", new String[] { room });
    }

    public static String searchRooms(String name) {
        return packet("SRCH", new String[] { name });
    }

    /**
     * Always five fields; an unused slot must still be a string such as "", since null fails in
     * packet.
     */
    public static String saveFavoriteRooms(String r1, String r2, String r3, String r4, String r5) {
        return packet("FAVS", new String[] { r1, r2, r3, r4, r5 });
    }

    public static String leaveRoom(String room) {
        return packet("LEAV", new String[] { room });
    }

    /**
     * The room comes before the tag; the same order applies to kick and mute, with the room first.
     */
    public static String userListRequest(String room, String tag) {
        return packet("ULST", new String[] { room, tag });
    }

    public static String kickUser(String room, String user) {
        return packet("KICK", new String[] { room, user });
    }

    public static String muteUser(String room, String user) {
        return packet("MUTE", new String[] { room, user });
    }

    public static String chatInfoRequest() {
        return packet("INFO", new String[0]);
    }

    /**
     * The room is field 1 and the text field 2.
     */
    public static String messageRequest(String room, String text) {
        return packet("RMSG", new String[] { room, text });
    }

    /** Asks to send a file of type ("1" picture, "3" voice) to target. */
    public static String fileRequest(String target, String type, String title) {
        return packet("FILE", new String[] { target, type, title });
    }

    /**
     * The argument order is the reverse of the field order: the recipient goes into field 1 and
     * the text into field 2.
     */
    public static String sendMessage(String text, String to) {
        return packet("PMSG", new String[] { to, text });
    }

    public static String groupRequest(String group, String text) {
        return packet("GMSG", new String[] { group, text });
    }

    /**
     * Two users are sent: the user first, then the partner.
     */
    public static String createGroup(String user, String partner) {
        return packet("MKGR", new String[] { user, partner });
    }

    public static String inviteToGroup(String group, String user) {
        return packet("GINV", new String[] { group, user });
    }

    public static String leaveGroup(String group) {
        return packet("GLEV", new String[] { group });
    }

    /** flag "1" asks user to add us, "0" accepts user's request. */
    public static String buddyRequest(String user, String message, String flag) {
        return packet("BUDY", new String[] { user, message, flag });
    }

    /** mode "0" blocks user, "1" refuses all pending requests, "2" unblocks user. */
    public static String ignoreUser(String user, String mode) {
        return packet("IGNR", new String[] { user, mode });
    }

    public static String blockListRequest() {
        return packet("BLST", new String[0]);
    }

    public static String deleteContact(String user) {
        return packet("DELC", new String[] { user });
    }

    public static String setStatus(String status) {
        return packet("STAT", new String[] { status });
    }

    public static String sendMail(String to, String text) {
        return packet("MAIL", new String[] { to, text });
    }

    /**
     * Sign-out carries no fields; "OUT_" keeps the four-character width that all kinds share.
     */
    public static String signOut() {
        return packet("OUT_", new String[0]);
    }
}
