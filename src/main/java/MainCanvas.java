/*
 * Draws every screen of a keypad chat client on one full-screen canvas and turns key presses and
 * LCDUI commands into navigation, text entry and actions. Nearly all state is static and shared
 * with CommandHandler and the other classes. currentScreen selects which draw method paint runs,
 * and each draw pass stores the highlighted control's action string in pendingAction; the select
 * key and the soft keys later hand that string to CommandHandler.handleCommand. Open chats live in
 * parallel Vectors indexed by selectedIndex, with numbers kept as Strings and parsed on each use.
 * The constructor loads or creates the 35 stored settings, slices the emoticon sheet and builds
 * the shared input TextBox. keyPressed then routes each key to the soft-key handlers, the four
 * move methods or the multi-tap typist, and each of these changes state and calls repaint.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MainCanvas extends Canvas implements CommandListener {

  /*****************************************************************************************
   *                        STATIC MEMBER VARIABLES                                       *
   ******************************************************************************************/
  public static int whiteColor = 16777215;
  public static int blackColor = 0;
  /**
   * highlight, panel, accent and outline colors are replaced by applyTheme at the start of every
   * paint according to themeFlags, so these initial values only matter before the first frame.
   */
  public static int highlightColor = 16639998;

  public static int panelColor = 16561919;
  public static int accentColor = 16484527;

  public static int outlineColor = 16473343;

  /**
   * Indexed by the small color codes that drawTextLine, drawChatMessages and drawTextLink take.
   * drawTextLine treats any code larger than the last index as a raw RGB value instead of a slot,
   * so both forms can share one int parameter.
   */
  public static int[] paletteColors = { 0, 16777215, 16711680, 43520, 255, 16711840, 16744512,
      16711935, 65344, 8421504, 180, 16744319, 14621151, 6579300, 0 };

  /**
   * Captions drawn by drawSoftKeyBar. onLeftSoftKey and onRightSoftKey compare them with literals
   * such as "Menu", "Pilih" and "Pilihan" to decide what a soft key does, so changing a caption
   * string changes behaviour. Each screen only rewrites them while errorState is 0, so a popup
   * keeps the previous captions.
   */
  public static String leftSoftLabel = "";
  public static String rightSoftLabel = "";
  /**
   * Text for the left and right tab boxes of drawTabBar. Every draw method sets both before it
   * calls drawSoftKeyBar.
   */
  public static String screenTitle = "";
  public static String screenSubtitle = "";

  /**
   * Each entry is a name followed by two characters. drawMainMenuScreen drops the last two
   * characters to get the name, and for online entries it parses the final character as the icon
   * index: for example, "bob 3" gives name "bob" and icon 3. All ten slots are read whenever the
   * contacts section is expanded, so none may be null then.
   */
  public static String[] offlineEntries = new String[10];
  public static String[] onlineEntries = new String[10];
  /**
   * Built from two CommandHandler.decodeText results. The constructor then appends two more
   * literal pieces and copies the finished value into hostLabel.
   */
  public static String serverHost = CommandHandler.decodeText(CommandHandler.decodeText("chatapp")
      + CommandHandler.decodeText("Kamu yakin, kamu mau keluar?"));
  public static String hostLabel = "";

  public static String pageKey = "";
  public static String contactListData = "code%1;max contacts%1;c1%2;c2%2;temp%1;c4%3;c3%1;";
  /**
   * Expanded (1) or collapsed (0) state per section number, as passed to drawGroupRow. The main
   * menu uses sections 0-2 and the rooms screen uses 3-5; drawGroupRow draws a minus sign for 1
   * and a plus sign for 0.
   */
  public static int[] sectionEnabled = { 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

  /**
   * Parallel Vectors of pending add requests. drawAddRequestScreen shows only the last element of
   * each, so both must be non-empty and the same length whenever screen 10 is shown.
   */
  public static Vector requestSenders = new Vector();
  public static Vector requestMessages = new Vector();

  /**
   * ';'-separated entries of the form "[a/b]" followed by one separator character and the room
   * name. drawRoomsScreen skips ']' and the character after it: "[3/30] lobby" gives "lobby".
   * Entries 0-19 are read on every paint of screen 6, so at least 20 must be present.
   */
  public static String roomListData = "[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;[20/30]room;";

  /**
   * One flag per color theme. applyTheme uses the first of slots 0-4 that is 1, and
   * drawRadioOption shows slot n as the selected radio button.
   */
  public static int[] themeFlags = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  /**
   * Refilled by drawRoomsScreen on every paint. roomEntries holds the raw split entries used as
   * row labels; roomNames holds the name part of the first 20, which is embedded in each row's
   * action.
   */
  public static String[] roomEntries;
  public static String[] roomNames = new String[20];
  /**
   * Computed only in the login-screen branch of paint. drawChatMessages uses it to skip messages
   * that cannot be on screen.
   */
  public static int visibleRowCount = 0;

  /**
   * Sums of unread counts for tabs left and right of the two visible tabs. updateTabFlags
   * recomputes them on each chat-screen paint.
   */
  public static int countBefore = 0;
  public static int countAfter = 0;

  /**
   * Four marker slots: 0 is the left arrow, 1 the left tab, 2 the right tab and 3 the right arrow.
   * drawTabBar shows a marker only when both tabHasUnread and markerLit are 1 for that slot.
   */
  public static int[] markerLit = { 0, 0, 0, 0 };
  public static int[] tabHasUnread = { 0, 0, 0, 0 };
  /**
   * Rewritten from tabNames on every chat-screen paint. Room and multi-set sends address it.
   */
  public static String currentChatName = "";
  public static int selectedIndex = 0;
  /**
   * Per-tab lists, all indexed by selectedIndex. Each of these four holds one inner Vector per
   * tab: senders, message texts, message color codes (chatStyleLists) and name color codes
   * (chatColorLists). Their elements line up by message index. Adding or removing a tab has to
   * touch every per-tab Vector at the same position, or the indexes drift apart.
   */
  public static Vector chatSenderLists = new Vector();
  public static Vector chatMessageLists = new Vector();

  public static Vector chatStyleLists = new Vector();
  public static Vector chatColorLists = new Vector();
  public static Vector draftLists = new Vector();
  /**
   * One element per tab: the tab name, a type code ("r", "p", "g" or "gr") that picks the menu and
   * the send request, and an unread count stored as a String.
   */
  public static Vector tabNames = new Vector();
  public static Vector tabTypes = new Vector();
  public static Vector tabUnreadCounts = new Vector();
  /**
   * scrollOffsets is the automatic position that drawChatMessages adjusts to keep the newest
   * message visible. scrollDeltas is the user's extra scroll, added on top and changed by moveUp
   * and moveDown. Both are Strings.
   */
  public static Vector scrollOffsets = new Vector();
  public static Vector scrollDeltas = new Vector();
  /**
   * Receives, per tab, the y just below the last drawn message, as a String.
   */
  public static Vector contentHeights = new Vector();
  /**
   * 0 shows the selected tab on the left with the next tab on the right; 1 shows the previous tab
   * on the left with the selected tab on the right. moveLeft and moveRight switch between these
   * modes.
   */
  public static int tabLayoutMode = 0;
  /**
   * Only read while tabLayoutMode is 0: 0 draws a single title box and 1 draws two tabs with the
   * left one active.
   */
  public static int panelMode = 0;
  /**
   * For "gr" tabs, 1 makes the next submitted message go out as a multi message addressed through
   * field 26; submitChatInput then resets it to 0.
   */
  public static int groupMode = 0;
  public static int privateChatCount = 0;

  /**
   * Popup content. While errorState is 1, paint draws the popup over every screen, and the move
   * keys only scroll it while the soft keys and select dismiss it.
   */
  public static String errorTitle = "";
  public static String errorMessage = "";
  public static int errorState = 0;
  /**
   * popupScroll is a zero-or-negative offset applied to the popup body. popupContentHeight is the
   * bottom y that the last popup paint returned, which moveDown uses to decide whether more text
   * lies below.
   */
  public static int popupScroll = 0;
  public static int popupContentHeight = 0;

  /**
   * menuIndex and subMenuIndex are the highlighted rows of the main menu and the sub menu. Both
   * wrap around in moveUp and moveDown.
   */
  public static int menuIndex = 0;
  public static int subMenuIndex = 0;
  public static int menuOpen = 0;
  /**
   * Set by the screen that owns the menu. menuSubSpecs[i] is a ';'-separated list of sub items for
   * label i, and "" means the item has no sub menu. subMenuItems is the split list of the open sub
   * menu.
   */
  public static String[] menuLabels = { "" };
  public static String[] subMenuItems = { "" };
  public static String[] menuSubSpecs = { "" };
  /**
   * 1 while the sub menu of menuIndex is shown. moveRight sets it from subMenuHighlight, so it
   * opens only for items that have sub items.
   */
  public static int subMenuOpen = 0;
  // Whether the highlighted menu item has a sub menu
  public static int subMenuHighlight = 0;
  /**
   * Contents of the generic list on screen 20. Each row's action is "-1=" + promptAction +
   * "=[list]=" + item + "=", so promptAction tells the command handler which list was picked from.
   */
  public static String[] listItems = { "" };
  public static String promptTitle = "";
  public static String promptAction = "";

  /**
   * Optional picture drawn above the popup text. Every popup dismissal sets it back to null.
   */
  public static Image popupImage;
  public static Image pendingImage; // Picture awaiting send confirmation

  /**
   * Two-character codes, all lower case, because drawEmoteText compares a lower-cased character
   * pair against them. Index n here matches emoticonNames[n] and emoteImages[n], so the three
   * lists must keep the same order and length (35).
   */
  public static String[] emoticonCodes = { ":d", ":(", ":,", ":&", ":s", ":|", "8|", ":p", ":)",
      ":o", ":>", "&/", ":x", ":*", "b)", ";)", ":@", ":g", "c(", ":$", ":b", ":+", ":#", ";b",
      ":<", ":e", "|v", ":t", "|x", "|w", ";d", ":.", ":z", "|9", ":=" };
  public static String[] emoticonNames = { "Laughing :d", "Sad :(", "Annoy :,", "Devil :&",
      "Disgust :s", "No expression :|", "Scared 8|", "Very happy :p", "Happy :)", "Shocked :o",
      "Blushing :>", "Smoking &/", "heart :x", "Kiss :*", "Cool b)", "Wink ;)", "Angry :@",
      "Girl :g", "Crying c(", "Excited :$", "Boy :b", "Hearts :+", "Silent :#", "Bomb ;b",
      "Ashamed :<", "Evil :e", "Victory |v", "trrrr :t", "Mantap |x", "Wakakakakaka |w",
      "Giant ;d", "innocent :.", "Sleeping Zzzz :z", "Grin |9", "Shshshsh :=" };
  /**
   * Canvas size in pixels. It is read after setFullScreenMode in the constructor and again on each
   * login-screen paint.
   */
  public static int screenHeightStatic;
  public static int screenWidthStatic;
  /**
   * Used by onRightSoftKey to call exitMIDlet from the login screen.
   */
  public static max99 midletApp;

  /**
   * All use the system face at small size; only the style differs.
   */
  public static Font normalFont;
  public static Font boldFont;
  public static Font italicFont;
  /**
   * Field number of the text box drawn highlighted in the latest paint. commandAction uses it to
   * pick which TextBox and Command pair to check; it is -1 until some text box has been
   * highlighted.
   */
  public static int activeTextIndex = -1;

  /**
   * Indexed by field number 0-69. drawTextBoxRow creates the TextBox and its own OK and back
   * Command the first time that field is drawn. commandAction matches an incoming Command against
   * the pair at activeTextIndex.
   */
  public static TextBox[] textBoxes = new TextBox[70];
  public static Command[] okCommands = new Command[70];
  public static Command[] backCommands = new Command[70];
  /**
   * Committed text per field. The field numbers used here are: 0-4 registration, 5-6 login name
   * and password, 7-8 IP and port, 9 forgot-password name, 10-11 add contact, 12 and 22 invite,
   * 13-16 theme colors, 17-21 favourite rooms, 23-25 join, create and find room, 26-27 multi set,
   * 28-29 mail, 30-39 templates, 42 and 47 activation, 43-44 soft-key codes, 45 private-chat
   * target, 46 storage path, 48-49 chat limit and reject text, and 51 upward for service-page form
   * inputs.
   */
  public static String[] fieldValues = new String[70];

  // Define font styles
  public static final int[] FONT_STYLES = { Font.STYLE_PLAIN, Font.STYLE_BOLD,
    Font.STYLE_ITALIC };
  /**
   * Index 0 of each array is what the code uses for every font it builds, and styles 1 and 2 give
   * bold and italic.
   */
  public static final int[] FONT_SIZES = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
  public static final int[] FONT_FACES = { Font.FACE_SYSTEM, Font.FACE_MONOSPACE,
    Font.FACE_PROPORTIONAL };

  /**
   * Screen id 0-29, dispatched by paint to one draw method each. The app starts on 2, the login
   * screen.
   */
  public static int currentScreen = 2;
  /**
   * Highest selectable item index on the current screen, written by that screen's draw method.
   * moveDown, moveUp and the 7 and 9 shortcuts use it as the bound.
   */
  public static int itemCount = 0;
  /**
   * Action string of the control drawn highlighted in the latest paint, usually
   * "screen=item=arg=arg=". Every control drawn as selected overwrites it during paint, so it
   * always reflects the last frame. The select key and "Pilih" pass it to
   * CommandHandler.handleCommand.
   */
  public static String pendingAction = "";
  /**
   * Per-screen y range of the highlighted control. Each control records its own range before
   * calling ensureVisible.
   */
  public static int[] selectionTop = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static int[] selectionBottom = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * Per-screen y where content starts. Items scroll up as the value goes below its resting value
   * of lineHeight + 12. The constructor replaces this with a 32-element array.
   */
  public static int[] screenScroll = new int[50];
  /**
   * Highlighted item index per screen. Screen 2 starts at 4, which is the login button.
   */
  public static int[] selectedItem = { 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  /**
   * Height of the normal font, re-read on each login-screen paint. Most layout offsets are
   * multiples of it.
   */
  public static int lineHeight = 0;

  /**
   * Slots 0-15 are loaded from /icons/p0.png to p15.png. Row icons, tab markers (12 and 14) and
   * list icons (13) index into them.
   */
  public static Image[] iconImages = new Image[100];
  // Icon Image Holders
  public static Image[] emoteImages = new Image[50];
  public static Image[] imageCache = new Image[50];

  /**
   * Per-instance images for group rows, checkboxes and radio buttons, loaded in the constructor.
   */
  public Image mxIcon;
  public Image checkMark;
  public Image radioOffIcon;
  public Image radioOnIcon;
  /**
   * Ordered value store addressed by position 1-35. The constructor reads it, or rebuilds it in
   * this exact order.
   */
  public static SettingsStore settingsStore = new SettingsStore();

  // [0]=remember password,[1]=sign in invisible,[2]=sound on
  // [3]=hide offline contacts,[4]=hide all,[5]=emoticons
  // [6]=auto refresh room list,[7]=active typing,[8]=animated emotes
  public static int[] featureFlags = { 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  public static String ipListUrl = "http://ip-list.example/ip/ip.html";
  public static String serverUrlBase = "http://203.0.113.56/max/w/";
  public static String keyPrefix = "ggg";

  /**
   * Overlay pixels that drawBackground blends over the screen behind menus and the selection list.
   */
  public static int[] backBuffer;
  /**
   * Shared full-screen editor used when active typing is off. Send, emoticon, template and back
   * commands on it are handled in commandAction.
   */
  public static TextBox inputBox;
  public static Command backCommand;
  public static Command sendCommand;
  public static Command emoteCommand;
  public static Command templateCommand;
  /**
   * Screen that screen 20 and screen 14 go back to; it is set just before switching there.
   */
  public static int returnScreen = 5;
  /**
   * Last valid emoticon index (34). It bounds the picker's movement and the code search in
   * drawEmoteText.
   */
  public static int emoticonMaxIndex = emoticonCodes.length - 1;

  /**
   * Created in the constructor; this class does not schedule them.
   */
  public static Timer uiTimer;
  public static RefreshTask refreshTask;
  public static Timer idleTimer;
  public static ConnectionTask connectionTask;

  /**
   * Drawn centred at the bottom of every frame. overrideStatusText wins whenever it is non-empty.
   * The # key sets statusText to the typing-mode label, and drawing the chat screen clears it.
   */
  public static String statusText = "";
  public static String overrideStatusText = "";
  public static int newMessageCount = 0;
  public static String defaultPhone = "";
  /**
   * Reset to 0 on every chat-screen paint.
   */
  public static int idleCounter = 0;
  /**
   * Captions shown on screens 24 and 25. The ids are embedded in those screens' button actions.
   */
  public static String pictureCaption = "";
  public static String pictureId = "";
  public static String voiceCaption = "";
  public static String voiceId = "";
  /**
   * Emoticons per picker row, computed in the login-screen branch of paint.
   */
  public int emoteColumns = 0;
  /**
   * When 0, the next paint of screen 7 skips drawing the messages once and sets it back to 1. Menu
   * movement and multi-tap typing set it to 0 before asking for clipped repaints of just the menu
   * or the input bar.
   */
  public static int drawChatFlag = 1;
  /**
   * Re-entry guard for paint. It is 1 while a frame is being drawn, and any paint call in that
   * window returns at once.
   */
  public static int paintingFlag = 0;
  /**
   * Soft-key codes kept as Strings because they come from and go back to the settings store.
   * keyPressed parses them on every key, so they must be numeric.
   */
  public static String leftSoftKeyCode = "-6";
  public static String rightSoftKeyCode = "-7";
  public int lastKeyCode = 0;
  public static int authPending = 0;
  public static String multiSetLoginUrl = "";

  /**
   * Uses the platform separator when the property exists, otherwise '/'. It builds the default
   * storage path.
   */
  public static final String pathSeparator = (System.getProperty("file.separator") != null) ? System
      .getProperty("file.separator") : "/";
  public static Image spareImageA;
  public static Image emoteSheet;
  /**
   * 1 types digits directly and 0 uses multi-tap letters; the # key toggles between them.
   */
  private int directInputMode = 1;
  /**
   * typingActive is 1 while the inline input bar is shown on the chat screen. typedText holds its
   * text until submitChatInput(1) takes it.
   */
  public static int typingActive = 0;
  public static String typedText = "";
  /**
   * Name of the previous key given to handleKeypadText. A different name restarts the multi-tap
   * counters.
   */
  public String lastKeyName = "";

  /**
   * Indexed by digit 0-9: the time of the last press, and how many quick presses have cycled
   * through that key's characters.
   */
  private long[] lastPressTimes = new long[20];
  private int[] pressCounts = new int[22];

  /**
   * Builds fonts, screen metrics, timers and images, restores or creates the 35 stored settings,
   * and prepares the shared input TextBox. Statics are filled here, so every other method assumes
   * this constructor has already run once.
   */
  public MainCanvas(max99 midlet) {
    // Second piece of the value started in the field initializer; a third piece is appended below
    // before it is copied into hostLabel.
    serverHost += "le ja tu se pi ke n yu ti fg lo";

    // All three fonts use face 0 and size 0 and differ only in style; lineHeight derives from the
    // plain one.
    normalFont = Font.getFont(FONT_FACES[0], FONT_STYLES[0], FONT_SIZES[0]);
    boldFont = Font.getFont(FONT_FACES[0], FONT_STYLES[1], FONT_SIZES[0]);
    italicFont = Font.getFont(FONT_FACES[0], FONT_STYLES[2], FONT_SIZES[0]);
    lineHeight = normalFont.getHeight();

    // Full-screen mode is set before reading the size, so the height includes the area a title and
    // ticker would otherwise take.
    setFullScreenMode(true);
    screenHeightStatic = this.getHeight();
    screenWidthStatic = this.getWidth();

    // Both timer and task pairs are only created here.
    uiTimer = new Timer();
    refreshTask = new RefreshTask();
    idleTimer = new Timer();
    connectionTask = new ConnectionTask();

    serverHost += "wap.chatapp.example";

    // Screens 0-27 start content just under the tab bar (lineHeight + 12); screens 28-31 start at
    // 25.
    screenScroll = new int[] { lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12,
        lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12,
        lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12,
        lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12,
        lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12,
        lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12,
        lineHeight + 12, lineHeight + 12, lineHeight + 12, lineHeight + 12, 25, 25, 25, 25 };
    // The emoticon picker adds its own 2 * lineHeight + 12 offset in drawEmotePickerScreen, so its
    // base offset is 0.
    screenScroll[21] = 0;
    midletApp = midlet; // Save reference to the midlet instance

    // Every field starts as "" so drawTextBoxRow, the TextBox constructors and string joins see
    // empty text instead of null.
    for (int idx = 0; idx < 70; idx++) {
      fieldValues[idx] = "";
    }
    // A failure here only prints a message, and the images not yet loaded stay null.
    try {
      // Load icons
      for (int idx = 0; idx < 16; idx++) {
        iconImages[idx] = Image.createImage("/icons/p" + idx + ".png");
      }
      emoteSheet = Image.createImage("/icons/emotes.png");
      mxIcon = Image.createImage("/icons/mx.png");
      checkMark = Image.createImage("/icons/2.png");
      radioOnIcon = Image.createImage("/icons/o2.png");
      radioOffIcon = Image.createImage("/icons/o1.png");
    } catch (Exception exc) {
      System.out.println("kesalahan");
    }

    // Defaults used when no complete settings record exists; the load branch overwrites them.
    fieldValues[7] = "203.0.113.56";
    fieldValues[8] = "20999";
    settingsStore.load();
    // Exactly 35 values means a complete record from this layout. Any other count discards the
    // store and writes defaults.
    if (settingsStore.count() == 35) {
      // Settings already exist, load them
      try {
        // Store position n maps to a fixed field or flag: 1 name, 2 password, 3-8 featureFlags
        // 0-5, 9-10 IP and port, 11-14 and 18 theme flags, 15-16 multi set, 17 auto refresh, 19-28
        // templates, 29 active typing, 30-31 soft keys, 32 storage path, 33 animated emoticons,
        // and 34-35 chat limit and reject text.
        fieldValues[5] = settingsStore.getValue(1);
        featureFlags[0] = Integer.parseInt(settingsStore.getValue(3));
        featureFlags[1] = Integer.parseInt(settingsStore.getValue(4));
        // The stored password is only copied into the login field when "remember password" was
        // saved as 1.
        if (featureFlags[0] == 1) { // Password remembered
          fieldValues[6] = settingsStore.getValue(2);
        }
        featureFlags[2] = Integer.parseInt(settingsStore.getValue(5));
        featureFlags[3] = Integer.parseInt(settingsStore.getValue(6));
        featureFlags[4] = Integer.parseInt(settingsStore.getValue(7));
        featureFlags[5] = Integer.parseInt(settingsStore.getValue(8));
        fieldValues[7] = settingsStore.getValue(9); // Server IP
        fieldValues[8] = settingsStore.getValue(10); // Server Port
        themeFlags[0] = Integer.parseInt(settingsStore.getValue(11));
        themeFlags[1] = Integer.parseInt(settingsStore.getValue(12));
        themeFlags[2] = Integer.parseInt(settingsStore.getValue(13));
        themeFlags[3] = Integer.parseInt(settingsStore.getValue(14));
        fieldValues[26] = settingsStore.getValue(15);
        fieldValues[27] = settingsStore.getValue(16);
        featureFlags[6] = Integer.parseInt(settingsStore.getValue(17));
        themeFlags[4] = Integer.parseInt(settingsStore.getValue(18));
        // Load templates (indices 19-28)
        fieldValues[30] = settingsStore.getValue(19);
        fieldValues[31] = settingsStore.getValue(20);
        fieldValues[32] = settingsStore.getValue(21);
        fieldValues[33] = settingsStore.getValue(22);
        fieldValues[34] = settingsStore.getValue(23);
        fieldValues[35] = settingsStore.getValue(24);
        fieldValues[36] = settingsStore.getValue(25);
        fieldValues[37] = settingsStore.getValue(26);
        fieldValues[38] = settingsStore.getValue(27);
        fieldValues[39] = settingsStore.getValue(28);
        featureFlags[7] = Integer.parseInt(settingsStore.getValue(29));
        // Stored as Strings and parsed later in keyPressed, so a non-numeric saved value surfaces
        // there and not here.
        leftSoftKeyCode = settingsStore.getValue(30);
        rightSoftKeyCode = settingsStore.getValue(31);
        fieldValues[46] = settingsStore.getValue(32);
        featureFlags[8] = Integer.parseInt(settingsStore.getValue(33));
        fieldValues[48] = settingsStore.getValue(34);
        fieldValues[49] = settingsStore.getValue(35);
      } catch (Exception err) {
        errorState = 1;
        errorMessage = err.getMessage();
      }
    } else {
      // Settings don't exist, create default settings
      settingsStore.reset();
      settingsStore.addValue(""); // Username
      settingsStore.addValue(""); // Password
      settingsStore.addValue("0"); // [0]=remember password
      settingsStore.addValue("0"); // [1]=sign in invisible
      settingsStore.addValue("0"); // [2]=sound on
      settingsStore.addValue("0"); // [3]=hide offline contacts
      settingsStore.addValue("0"); // [4]=hide all
      settingsStore.addValue("1"); // [5]=emoticons
      settingsStore.addValue("203.0.113.56"); // Server IP
      settingsStore.addValue("20999"); // Server Port
      settingsStore.addValue("1"); // Default theme
      settingsStore.addValue("0"); // Theme option 2
      settingsStore.addValue("0"); // Theme option 3
      settingsStore.addValue("0"); // Theme option 4
      settingsStore.addValue(""); // Multi set nick
      settingsStore.addValue(""); // Multi set password
      settingsStore.addValue("0"); // [6]=auto refresh room list
      settingsStore.addValue("0"); // Theme option 5
      // Default templates
      settingsStore.addValue(" Wait , I'm away"); // Template 1
      settingsStore.addValue(" I'll be right back"); // Template 2
      settingsStore.addValue(" Sorry, I'm busy"); // Template 3
      settingsStore.addValue(" My name is xyzx"); // Template 4
      settingsStore.addValue(" My ASL is 19 m indonesia"); // Template 5
      settingsStore.addValue(" I'm driving"); // Template 6
      settingsStore.addValue(" Sorry, I was DC"); // Template 7
      settingsStore.addValue(" I'm back:)"); // Template 8
      settingsStore.addValue(" I'm tired"); // Template 9
      settingsStore.addValue(" Please don't disturb me"); // Template 10
      settingsStore.addValue("0"); // [7]=active typing
      // Load default templates
      fieldValues[30] = settingsStore.getValue(19);
      fieldValues[31] = settingsStore.getValue(20);
      fieldValues[32] = settingsStore.getValue(21);
      fieldValues[33] = settingsStore.getValue(22);
      fieldValues[34] = settingsStore.getValue(23);
      fieldValues[35] = settingsStore.getValue(24);
      fieldValues[36] = settingsStore.getValue(25);
      fieldValues[37] = settingsStore.getValue(26);
      fieldValues[38] = settingsStore.getValue(27);
      fieldValues[39] = settingsStore.getValue(28);
      settingsStore.addValue("-6"); // Left soft key code
      settingsStore.addValue("-7"); // Right soft key code
      // With '/' as separator this gives "E:/" plus a folder name plus "/".
      String defaultStorePath = "E:" + pathSeparator + "chatapp" + pathSeparator;
      settingsStore.addValue(defaultStorePath); // Storage path
      settingsStore.addValue("1"); // [8]=animated emotes
      settingsStore.addValue("0"); // Private chat limit
      settingsStore
          .addValue("You cannot start private chat with me at the moment, you may try later"); // Private chat reject text
      // Fields 46, 48 and 49 are the only tail values copied into fieldValues on first run.
      // Soft-key codes keep their field defaults, which match the stored "-6" and "-7".
      fieldValues[46] = defaultStorePath;
      fieldValues[48] = settingsStore.getValue(34);
      fieldValues[49] = settingsStore.getValue(35);
    }
    // Runs in both branches, so a fresh default record is persisted before the first screen is
    // drawn.
    settingsStore.save();

    // Extract emoticons from image sheet
    // 5 rows of 7 icons, each icon is 14x14 pixels
    for (int idx = 0; idx < 7; idx++) {
      emoteImages[idx] = Image.createImage(emoteSheet, idx * 14, 0, 14, 14, 0);
    }
    for (int idx = 7; idx < 14; idx++) {
      emoteImages[idx] = Image.createImage(emoteSheet, (idx - 7) * 14, 14, 14, 14, 0);
    }
    for (int idx = 14; idx < 21; idx++) {
      emoteImages[idx] = Image.createImage(emoteSheet, (idx - 14) * 14, 28, 14, 14, 0);
    }
    for (int idx = 21; idx < 28; idx++) {
      emoteImages[idx] = Image.createImage(emoteSheet, (idx - 21) * 14, 42, 14, 14, 0);
    }
    for (int idx = 28; idx < 35; idx++) {
      emoteImages[idx] = Image.createImage(emoteSheet, (idx - 28) * 14, 56, 14, 14, 0);
    }
    // Initialize input components
    inputBox = new TextBox("Masukan tulisan:", "", 300, TextField.ANY);
    backCommand = new Command("Kembali", Command.BACK, 0);
    emoteCommand = new Command("Tambahkan emot", Command.OK, 2);
    templateCommand = new Command("Tanbahkan Template", Command.OK, 3);
    sendCommand = new Command("Kirim", Command.OK, 1);

    inputBox.addCommand(sendCommand);
    inputBox.addCommand(emoteCommand);
    inputBox.addCommand(templateCommand);
    inputBox.addCommand(backCommand);
    // Fields 43 and 44 mirror the soft-key codes so the key-mapping screen shows and edits them.
    fieldValues[43] = leftSoftKeyCode;
    fieldValues[44] = rightSoftKeyCode;
    // hostLabel receives the value of serverHost after both appends above.
    hostLabel = serverHost;
  }

  /**
   * Resets every per-tab Vector together and returns the view to tab 0 with the menu closed.
   * Pending add requests are not touched.
   */
  public static void clearChatLists() {
    currentChatName = "";
    selectedIndex = 0;
    tabLayoutMode = 0;
    panelMode = 0;
    menuOpen = 0;
    tabTypes.removeAllElements();
    chatSenderLists.removeAllElements();
    chatMessageLists.removeAllElements();
    tabNames.removeAllElements();
    chatStyleLists.removeAllElements();
    chatColorLists.removeAllElements();
    scrollDeltas.removeAllElements();
    scrollOffsets.removeAllElements();
    contentHeights.removeAllElements();
    tabUnreadCounts.removeAllElements();
    draftLists.removeAllElements();
    privateChatCount = 0;
  }

  /**
   * Clears nothing itself: each screen's draw method paints its own background. After the screen,
   * overlays are drawn in order (menu, input bar, popup), and the status line comes last so it
   * sits on top.
   */
  public final void paint(Graphics g) {
    // Guards against a nested or overlapping paint. Any exception is caught below, so the flag is
    // cleared at the end of every frame that reaches the try block.
    if (paintingFlag == 1) {
      return;
    }
    paintingFlag = 1;

    try {
      // Runs before any drawing so every screen uses the colors of the current theme.
      applyTheme();
      // Determine which screen to show
      if (currentScreen == 0) {
        drawRegisterScreen(g);
      } else if (currentScreen == 1) {
        drawActivationScreen(g);
      } else if (currentScreen == 2) {
        // Recompute font and screen metrics
        normalFont = Font.getFont(FONT_FACES[0], FONT_STYLES[0], FONT_SIZES[0]);
        lineHeight = normalFont.getHeight();
        // Metrics are refreshed only on the login screen. Every other screen uses the values from
        // the last login paint, or from the constructor.
        setFullScreenMode(true);
        screenHeightStatic = this.getHeight();
        screenWidthStatic = this.getWidth();
        // With a 320-pixel-high screen and 16-pixel lines: (320 - 16 - 1 - 16) / 16 + 3 = 17 + 3 =
        // 20 rows. drawChatMessages uses this count to decide how many trailing messages to lay
        // out.
        visibleRowCount = (screenHeightStatic - lineHeight - 1 - lineHeight) / lineHeight + 3;
        // On a 240-pixel-wide screen, (240 - 6) / 18 - 1 = 12 columns, each picker cell being 18
        // pixels. It stays 0 until the login screen has painted once, and the emoticon picker
        // divides by it.
        emoteColumns = (screenWidthStatic - 6) / 18 - 1;

        // Rebuilt at the current screen size on each login paint. Each pixel packs alpha 0x40 over
        // black, so drawBackground dims what lies underneath. The menu and list overlays need this
        // to exist.
        backBuffer = new int[screenWidthStatic * screenHeightStatic];
        for (int i = 0, n = backBuffer.length; i < n; i++)
          backBuffer[i] = 0x40000000; // semi-transparent black

        drawLoginScreen(g);
      } else if (currentScreen == 3) {
        drawConnectionScreen(g);
      } else if (currentScreen == 4) {
        drawForgotScreen(g);
      } else if (currentScreen == 5) {
        drawMainMenuScreen(g);
      } else if (currentScreen == 6) {
        drawRoomsScreen(g);
      } else if (currentScreen == 7) {
        // With no open tabs, the chat screen is abandoned for screen 5; the contacts screen then
        // appears on the following paint.
        if (tabNames.size() > 0) {
          // A 0 here means the previous event only wanted a partial repaint, so this frame leaves
          // the messages as they are and re-arms the flag.
          if (drawChatFlag == 1) {
            drawChatScreen(g);
          } else {
            drawChatFlag = 1;
          }
        } else {
          currentScreen = 5;
        }
      } else if (currentScreen == 8) {
        drawSettingsScreen(g);
      } else if (currentScreen == 9) {
        drawInviteScreen(g);
      } else if (currentScreen == 10) {
        drawAddRequestScreen(g);
      } else if (currentScreen == 11) {
        drawFavouriteRoomsScreen(g);
      } else if (currentScreen == 12) {
        drawThemeEditScreen(g);
      } else if (currentScreen == 13) {
        drawAddContactScreen(g);
      } else if (currentScreen == 14) {
        drawServiceScreen(g);
      } else if (currentScreen == 15) {
        drawJoinRoomScreen(g);
      } else if (currentScreen == 16) {
        drawCreateRoomScreen(g);
      } else if (currentScreen == 17) {
        drawFindRoomScreen(g);
      } else if (currentScreen == 18) {
        drawSetupScreen(g);
      } else if (currentScreen == 19) {
        drawSendPictureScreen(g);
      } else if (currentScreen == 20) {
        drawSelectionScreen(g);
      } else if (currentScreen == 21) {
        drawEmotePickerScreen(g);
      } else if (currentScreen == 22) {
        drawMailScreen(g);
      } else if (currentScreen == 23) {
        drawTemplateScreen(g);
      } else if (currentScreen == 24) {
        drawPictureScreen(g);
      } else if (currentScreen == 25) {
        drawVoiceScreen(g);
      } else if (currentScreen == 26) {
        drawKeyMappingScreen(g);
      } else if (currentScreen == 27) {
        drawPrivateChatScreen(g);
      } else if (currentScreen == 28) {
        drawStoragePathScreen(g);
      } else if (currentScreen == 29) {
        drawAboutScreen(g);
      }

      // Overlay menu if open
      if (menuOpen == 1) {
        // The menu is drawn after the screen so it overlays it; the screen's own draw has already
        // set menuLabels and menuSubSpecs for this frame.
        drawMenuBar(g);
      }
      // Overlay text input if typing
      if (typingActive == 1) {
        // The typing bar also overwrites the soft-key captions set by the screen, which changes
        // what the soft keys do while typing.
        drawInputBar(g);
      }
      // Overlay error popup if needed
      if (errorState == 1) {
        // Drawn after everything else except the status line, so the popup covers menus and the
        // input bar.
        drawPopupDialog(errorTitle, errorMessage, g);
      }

      // Bottom-centred at the bottom edge of the canvas. overrideStatusText takes priority when
      // non-empty.
      g.setColor(outlineColor);
      g.drawString(overrideStatusText.equals("") ? statusText : overrideStatusText,
          screenWidthStatic / 2, screenHeightStatic, Graphics.BOTTOM | Graphics.HCENTER);
    } catch (Exception e) {
      // Errors from any draw method are only printed, so the frame is left partly drawn and
      // paintingFlag is still cleared below.
      System.out.println("kesalahan" + e.toString());
    }
    paintingFlag = 0;
  }

  /**
   * Draws a three-line white box at the bottom with a double outline and the text typed so far,
   * emoticons included. It also sets the soft-key captions that onLeftSoftKey and onRightSoftKey
   * react to while typing.
   */
  private void drawInputBar(Graphics g) {
    g.setFont(normalFont);
    g.setColor(whiteColor);
    g.fillRect(3, screenHeightStatic - (3 * lineHeight), screenWidthStatic - 6, 3 * lineHeight);
    g.setColor(outlineColor);
    g.drawRect(3, screenHeightStatic - (3 * lineHeight), screenWidthStatic - 6,
        (3 * lineHeight) - 2);
    g.drawRect(2, screenHeightStatic - (3 * lineHeight) - 1, screenWidthStatic - 4,
        (3 * lineHeight));
    // Once the text is wider than two screen widths minus 20 pixels (460 pixels on a 240-pixel
    // screen), only its last 25 characters are laid out. The clip range keeps drawn lines inside
    // the box.
    if (normalFont.stringWidth(typedText) > ((2 * screenWidthStatic) - 20)) {
      this.drawWrappedParagraph(
          typedText.substring(typedText.length() - 25),
          0,
          5,
          screenHeightStatic - (2 * lineHeight),
          1,
          0,
          screenHeightStatic - (3 * lineHeight),
          screenHeightStatic - lineHeight,
          normalFont,
          g,
          0,
          0);
    } else {
      this.drawWrappedParagraph(
          typedText,
          0,
          5,
          screenHeightStatic - (2 * lineHeight),
          1,
          0,
          screenHeightStatic - (3 * lineHeight),
          screenHeightStatic - lineHeight,
          normalFont,
          g,
          0,
          0);
    }

    // "Pilihan" does not match the left-key checks for "Menu" or "Pilih", so pressing the left
    // soft key while typing opens the message menu list instead.
    if (errorState == 0) {
      leftSoftLabel = "Pilihan";
      rightSoftLabel = "Kembali";
      g.setColor(blackColor);
      g.drawString(leftSoftLabel, 5, screenHeightStatic - (lineHeight + 1),
          Graphics.TOP | Graphics.LEFT);
      g.drawString(rightSoftLabel, screenWidthStatic - 5, screenHeightStatic - (lineHeight + 1),
          Graphics.TOP | Graphics.RIGHT);
    }
  }

  // =============================================
  // ----------[Registration Screens]-----
  // =============================================
  private void drawRegisterScreen(Graphics g) {
    // Form screens share one pattern: each control returns the y for the next one, indices count
    // from 0 in drawing order, and itemCount is set to the last index so moveDown stops there.
    // Registration uses fields 0-4, with field 1 masked as a password.
    screenTitle = "Mendaftar";
    screenSubtitle = "";
    g.setColor(whiteColor);
    // Rounded white panel between the tab bar and the soft-key strip.
    g.fillRoundRect(3, lineHeight + 8, screenWidthStatic - 6, screenHeightStatic
        - (2 * lineHeight) - 10, 5, 5);
    // Starting at the screen's scroll offset lets ensureVisible move the whole form by changing
    // one value.
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Nama kamu :", 0, 0, 0, g);
    y = this.drawTextBoxRow(10, y, "Password:", 1, 1, 1, g);
    y = this.drawTextBoxRow(10, y, "Nomor hape", 2, 2, 0, g);
    y = this.drawTextBoxRow(10, y, "Alamat Email", 3, 3, 0, g);
    y = this.drawTextBoxRow(10, y, "Menyerahkan Nick ke", 4, 4, 0, g);
    y += 5;
    // Index 5 is the button, so highlighting it puts "0=0=0=0=" in pendingAction for the select
    // key.
    y = this.drawButton(g, 10, y, "Buat coy", "0=0=0=0=", 5);
    itemCount = 5;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    // Mode 2 draws a single title tab with no second tab.
    drawSoftKeyBar(2, g);
  }

  /**
   * Lays out the page HtmlParser produced: tags and elements are parallel Vectors, and most tags
   * carry their text in the element at the same position. Some tags consume the following one or
   * more positions, and the loop index is advanced past them. Each visible block gets the next
   * itemIndex, so paragraphs, links and form controls are all selectable in order.
   */
  private void drawServiceScreen(Graphics g) {
    screenTitle = "LAYANAN";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRoundRect(3, lineHeight + 8, screenWidthStatic - 6, screenHeightStatic
        - (2 * lineHeight) - 10, 5, 5);
    // Pre-incremented before every selectable block, so the first block is 1. drawWrappedParagraph
    // treats index 0 as not selectable.
    int itemIndex = 0;
    // Content starts two lines lower than on other screens.
    int y = screenScroll[currentScreen] + (2 * lineHeight);
    for (int pos = 0; pos < HtmlParser.elements.size(); pos++) {
      if (HtmlParser.tags.elementAt(pos).toString().compareTo("BR") == 0) {
        y = this.drawWrappedParagraph(HtmlParser.elements.elementAt(pos) + "", 0, 5, y, 1, 0, 0,
            screenHeightStatic, normalFont, g, 0, ++itemIndex);
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("P") == 0) {
        y = this.drawWrappedParagraph(HtmlParser.elements.elementAt(pos) + "", 0, 5, y, 1, 0, 0,
            screenHeightStatic, normalFont, g, 0, ++itemIndex);
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("B") == 0) {
        y = this.drawWrappedParagraph(HtmlParser.elements.elementAt(pos) + "", 0, 5, y, 1, 0, 0,
            screenHeightStatic, boldFont, g, 0, ++itemIndex);
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("A") == 0) {
        try {
          // A link is the URL at pos followed by its label at pos + 1. When the tag at pos + 2 is
          // MAX99 with value "1", the link action uses "-2*1*" and both extra positions are
          // skipped; a MAX99 with any other value draws nothing here.
          if (HtmlParser.tags.elementAt(pos + 2).toString().equals("MAX99")) {
            if (HtmlParser.elements.elementAt(pos + 2).toString().equals("1")) {
              y = this.drawTextLink(
                  5,
                  y,
                  HtmlParser.elements.elementAt(pos + 1).toString(),
                  "-2*1*" + HtmlParser.elements.elementAt(pos).toString() + "*0*",
                  ++itemIndex, g);
              pos += 2;
            }
          } else {
            // Plain link: action "-2*0*" + url + "*0*", and only the label position is skipped.
            y = this.drawTextLink(
                5,
                y,
                HtmlParser.elements.elementAt(pos + 1).toString(),
                "-2*0*" + HtmlParser.elements.elementAt(pos).toString() + "*0*",
                ++itemIndex, g);
            pos += 1;
          }

        } catch (Exception ex) {
          // Reached when pos + 2 is past the end of the Vectors, so the last link on a page is
          // still drawn as a plain link.
          y = this.drawTextLink(
              5,
              y,
              HtmlParser.elements.elementAt(pos + 1).toString(),
              "-2*0*" + HtmlParser.elements.elementAt(pos).toString() + "*0*", ++itemIndex,
              g);
          pos += 1;
        }
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("MAX99") == 0) {
        // A MAX99 value longer than two characters is run immediately as a command while painting.
        // A shorter value other than "1" is parsed as a screen id and takes effect on the next
        // paint.
        if (HtmlParser.elements.elementAt(pos).toString().length() > 2) {
          pendingAction = HtmlParser.elements.elementAt(pos).toString();
          CommandHandler.handleCommand();
        } else {
          if (!HtmlParser.elements.elementAt(pos).toString().equals("1")) {
            currentScreen = Integer.parseInt(HtmlParser.elements.elementAt(pos).toString());
          }
        }
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("PRE") == 0) {
        y = this.drawWrappedParagraph(HtmlParser.elements.elementAt(pos) + "", 0, 5, y, 0, 0, 0,
            screenHeightStatic, normalFont, g, 0, ++itemIndex);
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("CENTER") == 0) {
        y = this.drawWrappedParagraph(HtmlParser.elements.elementAt(pos) + "", 0, 5, y, 0, 0, 0,
            screenHeightStatic, normalFont, g, 1, ++itemIndex);
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("LI") == 0) {
        y = this.drawWrappedParagraph("o " + HtmlParser.elements.elementAt(pos) + "", 5, 5, y, 0,
            0, 0, screenHeightStatic, normalFont, g, 0, ++itemIndex);
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("DD") == 0) {
        y = this.drawWrappedParagraph(HtmlParser.elements.elementAt(pos) + "", 10, 5, y, 0, 0, 0,
            screenHeightStatic, normalFont, g, 0, ++itemIndex);
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("DT") == 0) {
        y = this.drawWrappedParagraph(HtmlParser.elements.elementAt(pos) + "", 0, 5, y, 0, 0, 0,
            screenHeightStatic, normalFont, g, 0, ++itemIndex);
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("FONT") == 0) {
        // The element at pos holds a hexadecimal color: for example "ff0000" parses to 16711680,
        // which drawTextLine uses as a raw RGB value because it is above the palette range. The
        // text is at pos + 1.
        y = this.drawWrappedParagraph(
            HtmlParser.elements.elementAt(pos + 1) + "",
            0,
            5,
            y,
            1,
            Integer.parseInt("" + HtmlParser.elements.elementAt(pos), 16),
            0,
            screenHeightStatic,
            normalFont,
            g,
            0,
            ++itemIndex);
        pos += 1;
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("IMG") == 0) {
        try {
          // The element is expected to be an Image drawn at its own height plus 10 pixels.
          Image img = (Image) HtmlParser.elements.elementAt(pos);
          g.drawImage(img, 6, y - lineHeight / 2, Graphics.TOP | Graphics.LEFT);
          y = y + img.getHeight() + 10;
        } catch (Exception e) {
          // When the element is not an Image, a 15-pixel outline stands in for it and layout moves
          // on by 17 pixels.
          g.setColor(0, 255, 0);
          g.drawRect(5, y - lineHeight, 15, 15);
          y += 17;
        }
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("I") == 0) {
        y = this.drawWrappedParagraph(HtmlParser.elements.elementAt(pos) + "", 0, 5, y, 1, 0, 0,
            screenHeightStatic, italicFont, g, 0, ++itemIndex);
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("TITLE") == 0) {
        // Only changes the tab title; nothing is drawn in the page body.
        screenTitle = HtmlParser.elements.elementAt(pos).toString();
      } else if (HtmlParser.tags.elementAt(pos).toString().compareTo("FORM") == 0) {
        // Builds a GET-style URL from the FORM action: each BR, INPUT_TXT, value group adds
        // "name=value&" using the user's field text, and each HIDDEN pair adds "name=value&".
        String formUrl = HtmlParser.elements.elementAt(pos).toString() + "?";
        // Form text boxes use fields 51 upward, one per INPUT_TXT, in order.
        int field = 50;
        // Each group is BR (label) at pos + 1, INPUT_TXT (parameter name) at pos + 2 and the
        // initial value at pos + 3, so the index moves three positions per input.
        while (HtmlParser.tags.elementAt(pos + 1).toString().compareTo("BR") == 0) {
          if (HtmlParser.tags.elementAt(pos + 2).toString().compareTo("INPUT_TXT") == 0) {
            field++;
            // The server's initial value is copied into the field once and then blanked in the
            // parsed data, so later repaints keep whatever the user has typed.
            if (!HtmlParser.elements.elementAt(pos + 3).toString().equals("")) {
              fieldValues[field] = HtmlParser.elements.elementAt(pos + 3).toString();
              HtmlParser.elements.setElementAt("", pos + 3);
            }
            y = this.drawTextBoxRow(10, y, HtmlParser.elements.elementAt(pos + 1).toString(),
                ++itemIndex, field, 0, g);
            formUrl = formUrl + HtmlParser.elements.elementAt(pos + 2).toString() + "="
                + fieldValues[field] + "&";
            pos += 3;
          } else {
            break;
          }
        }
        // Hidden inputs are name and value pairs at pos + 1 and pos + 2.
        while (HtmlParser.tags.elementAt(pos + 1).toString().compareTo("HIDDEN") == 0) {
          formUrl = formUrl + HtmlParser.elements.elementAt(pos + 1).toString() + "="
              + HtmlParser.elements.elementAt(pos + 2).toString() + "&";
          pos += 2;
        }
        // Spaces become '+', so a field holding "hello world" is sent as "hello+world".
        String encodedUrl = CommandHandler.replaceAll(formUrl, " ", "+");
        // The submit button carries the finished URL in a "-2*0*...*0*" action.
        if (HtmlParser.tags.elementAt(pos + 1).toString().compareTo("INPUT_BTN") == 0) {
          y = this.drawButton(g, 10, y, HtmlParser.elements.elementAt(pos + 1).toString(),
              "-2*0*" + encodedUrl + "*0*", ++itemIndex);
        }
        y += lineHeight;
      }
    }
    // Set from the last index handed out, so moveDown can reach every block on the page.
    itemCount = itemIndex;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Tutup";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Shows the code of the last key pressed so the user can read their phone's soft-key codes and
   * type them into fields 43 and 44.
   */
  private void drawKeyMappingScreen(Graphics g) {
    screenTitle = "Key mapping";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRoundRect(3, lineHeight + 8, screenWidthStatic - 6, screenHeightStatic
        - (2 * lineHeight) - 10, 5, 5);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Left selection key code", 0, 43, 0, g);
    y = this.drawTextBoxRow(10, y, "Right selection key code", 1, 44, 0, g);
    y += lineHeight;
    y = this
        .drawWrappedParagraph(
            "Press left selection key and right selection key and note key codes, then put the corresponding key codes in text boxes and press save",
            0, 5, y, 1, 0, 0, screenHeightStatic, normalFont, g, 0, 0);
    y += lineHeight;
    // lastKeyCode is updated by keyPressed before any other handling, so any key refreshes this
    // line on the next paint.
    y = this.drawWrappedParagraph("key code = " + lastKeyCode, 0, 5, y, 1, 0, 0,
        screenHeightStatic, normalFont, g, 0, 0);
    y += 5;
    y = this.drawButton(g, 10, y, "Simpan", "26=0=0=0=", 2);
    y += 5;
    y = this.drawButton(g, 10, y, "Kembali", "26=1=0=0=", 3);

    itemCount = 3;
    if (errorState == 0) {
      // Both captions are blank on this screen, so the user relies on the Save and Back buttons.
      leftSoftLabel = "";
      rightSoftLabel = "";
    }
    drawSoftKeyBar(2, g);
  }

  // =============================================
  // ----------[Login Screens]-------
  // =============================================
  private void drawLoginScreen(Graphics g) {
    // Fills the whole screen white, then draws the name and password fields (5 and 6), two
    // checkboxes bound to featureFlags 0 and 1, and buttons 4-7. selectedItem for this screen
    // starts at 4, so the login button is highlighted first.
    screenTitle = "Juim";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Nama kamu :", 0, 5, 0, g);
    y = this.drawTextBoxRow(10, y, "Password:", 1, 6, 1, g);
    // Checkbox actions carry the flag number, e.g. "[checkbox]=0" becomes pendingAction
    // "-1=-1=[checkbox]=0=".
    y = this.drawCheckbox(10, y, "Ingat password", "[checkbox]=0", 2, featureFlags[0], g);
    y = this.drawCheckbox(10, y, "Masuk sambil ngumpet", "[checkbox]=1", 3,
        featureFlags[1], g);
    y += 5;
    y = this.drawButton(g, 10, y, "Masuk", "2=0=0=0=", 4);
    y = this.drawButton(g, 10, y, "Mendaftar", "2=1=0=0=", 5);
    y = this.drawButton(g, 10, y, "Pengaturan", "2=2=0=0=", 6);
    y = this.drawButton(g, 10, y, "Lupa sandi", "2=3=0=0=", 7);
    itemCount = 7;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Keluar";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * IP goes in field 7 as free text and the port goes in field 8; the two buttons are items 2 and
   * 3.
   */
  private void drawConnectionScreen(Graphics g) {
    screenTitle = "Pengaturan Sambungan";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "IP", 0, 7, 0, g);
    // Type 2 creates a NUMERIC TextBox, so the port can only be edited as digits.
    y = this.drawTextBoxRow(10, y, "Port", 1, 8, 2, g);
    y = this.drawButton(g, 10, y, "Simpan IP", "3=0=0=0=", 2);
    y = this.drawButton(g, 10, y, "Mencari IP", "3=1=0=0=", 3);
    itemCount = 3;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Single field (9) and one send button at index 1.
   */
  private void drawForgotScreen(Graphics g) {
    screenTitle = "Lupa sandi";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Masukan nama pengguna chatapp", 0, 9, 0, g);
    y = this.drawButton(g, 10, y, "Kirim Rincian", "4=0=0=0=", 1);
    itemCount = 1;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Target name in field 45; the button action "27=0=0=0=" is taken from screen 27.
   */
  private void drawPrivateChatScreen(Graphics g) {
    screenTitle = "Obrolan Pribadi";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Masukan sasaran", 0, 45, 0, g);
    y = this.drawButton(g, 10, y, "Obrolan Pribadi", "27=0=0=0=", 1);
    itemCount = 1;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * The paragraph starts one line below the scroll origin but returns the y below itself, so the
   * path field follows the text.
   */
  private void drawStoragePathScreen(Graphics g) {
    screenTitle = "MAX storage path";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this
        .drawWrappedParagraph(
            "Enter the path where you want to save chats, pictures and other stuff", 0, 5,
            y + lineHeight, 1, 0, 0, screenHeightStatic, normalFont, g, 0, 0);
    y = this.drawTextBoxRow(10, y, "Masukan path", 0, 46, 0, g);
    y = this.drawButton(g, 10, y, "Set path", "28=0=0=0=", 1);
    itemCount = 1;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Two-step form: phone number in field 42, then activation code in field 47, with four buttons
   * at indices 1, 3, 4 and 5.
   */
  private void drawActivationScreen(Graphics g) {
    screenTitle = "Aktivasikan";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Langkah 1 : Masukan Nomor hape", 0, 42, 0, g);
    y += lineHeight;
    y = this.drawWrappedParagraph(
        "Tulis nomor hape dalam format internasional, misalnya  +620000000000", 0, 5, y, 1, 0,
        0, screenHeightStatic, normalFont, g, 0, 0);
    y = this.drawWrappedParagraph(
        "CATATAN: sms Aktivasi harus di isi oleh penyedia layanan kamu.", 0, 5, y, 1, 2, 0,
        screenHeightStatic, normalFont, g, 0, 0);
    // Item indices skip 2 here because field 47's text box takes index 2 between the buttons.
    y = this.drawButton(g, 10, y, "Kirim kode aktivasi", "1=0=0=0=", 1);
    y += lineHeight;
    y = this.drawWrappedParagraph("Wait here until you get your authentication code", 0, 5,
        y, 1, 0, 0, screenHeightStatic, normalFont, g, 0, 0);
    y = this.drawTextBoxRow(10, y, "Langkah 2 : Masukan kode aktivasi kamu", 2, 47, 0, g);
    y = this.drawButton(g, 10, y, "Aktivasikan Saya", "1=1=0=0=", 3);
    y = this.drawButton(g, 10, y, "Aktivasikan nanti", "1=2=0=0=", 4);
    y = this.drawButton(g, 10, y, "Info", "1=3=0=0=", 5);
    itemCount = 5;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Static info text plus the platform name. The close button is index 0 and itemCount is 0, so it
   * is the only selectable item.
   */
  private void drawAboutScreen(Graphics g) {
    screenTitle = "About";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this
        .drawWrappedParagraph("chatapp version 2.04 release date 14th sep 2009", 0, 5,
            y + lineHeight, 1, 2, 0, screenHeightStatic, normalFont, g, 0, 0);
    y = this.drawWrappedParagraph("Website: www.chatapp.example", 0, 5, y, 1, 0, 0,
        screenHeightStatic, normalFont, g, 0, 0);
    y = this.drawWrappedParagraph("Wap site: wap.chatapp.example", 0, 5, y, 1, 0, 0,
        screenHeightStatic, normalFont, g, 0, 0);
    y = this.drawWrappedParagraph("Forum: forum.chatapp.example", 0, 5, y, 1, 0, 0,
        screenHeightStatic, normalFont, g, 0, 0);
    y = this.drawWrappedParagraph("contact email: contact@chatapp.example", 0, 5, y, 1, 0, 0,
        screenHeightStatic, normalFont, g, 0, 0);
    // An empty platform property is shown as "Unknown".
    String platform = System.getProperty("microedition.platform");
    if (platform.equals("")) {
      platform = "Unknown";
    }
    y = this.drawWrappedParagraph("Platform: " + platform, 0, 5, y, 1, 0, 0, screenHeightStatic,
        normalFont, g, 0, 0);
    y = this.drawWrappedParagraph("Copyright \u00a9 2009 Chatapp team", 0, 5, y, 1, 0, 0,
        screenHeightStatic, normalFont, g, 0, 0);
    y = this.drawButton(g, 10, y, "Tutup", "29=0=0=0=", 0);
    itemCount = 0;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  // =============================================
  // ----------[Add/Reject Request Screens]---------
  // =============================================
  private void drawAddRequestScreen(Graphics g) {
    // Shows the newest pending add request and five buttons at indices 0-4 whose actions differ
    // only in the item number.
    screenTitle = "Permintaan Menambahkan";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    // Uses the last element of each request Vector, so the newest request is shown first.
    y = this.drawWrappedParagraph(
        requestSenders.elementAt(requestSenders.size() - 1)
            + " has sent you an add request with the following message " + " : ["
            + requestMessages.elementAt(requestMessages.size() - 1) + "]", 0, 5, y + lineHeight,
        1, 0, 0, screenHeightStatic, normalFont, g, 0, 0);
    y = this.drawButton(g, 10, y, "Tambahkan ke daftar kontak", "10=0=0=0=", 0);
    y = this.drawButton(g, 10, y, "Tolak", "10=1=0=0=", 1);
    y = this.drawButton(g, 10, y, "Ingatkan saya nanti", "10=2=0=0=", 2);
    y = this.drawButton(g, 10, y, "Lewati semua", "10=3=0=0=", 3);
    y = this.drawButton(g, 10, y, "Tolak semua", "10=4=0=0=", 4);
    itemCount = 4;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Contact name in field 10 and request text in field 11; the button is index 2.
   */
  private void drawAddContactScreen(Graphics g) {
    screenTitle = "Tambah Kontak";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Masukan nama pengguna chatapp", 0, 10, 0, g);
    y = this.drawTextBoxRow(10, y, "Tulis pesan permintaan", 1, 11, 0, g);
    y = this.drawButton(g, 10, y, "Tambah ke kontak", "13=0=0=0=", 2);
    itemCount = 2;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Recipient in field 28 and message in field 29; the send button is index 2.
   */
  private void drawMailScreen(Graphics g) {
    screenTitle = "Kirim Surat";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Kirim ke:", 0, 28, 0, g);
    y = this.drawTextBoxRow(10, y, "Pesan", 1, 29, 0, g);
    y = this.drawButton(g, 10, y, "Kirim", "22=0=0=0=", 2);
    itemCount = 2;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  // =============================================
  // ----------[Social Screens]------------------
  // =============================================
  private void drawInviteScreen(Graphics g) {
    // Phone number in field 12, typed as digits, and sender name in field 22. The note below the
    // button is not selectable.
    screenTitle = "Undang Teman";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Masukan Nomor Hape", 0, 12, 2, g);
    y = this.drawTextBoxRow(10, y, "Masukan Nama Kamu", 1, 22, 0, g);
    y = this.drawButton(g, 10, y, "Undang teman", "9=0=0=0=", 2);
    y += lineHeight;
    y = this.drawWrappedParagraph(
        "CATATAN: sms undangan harus di isi oleh penyedia layanan kamu.", 0, 5, y, 1, 0, 0,
        screenHeightStatic, normalFont, g, 0, 0);

    itemCount = 2;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Checkboxes for featureFlags 2-8, two text fields, five theme radio buttons, four links and a
   * save button, numbered 0-18 in drawing order.
   */
  private void drawSettingsScreen(Graphics g) {
    screenTitle = "Pengaturan";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawCheckbox(10, y, "Hidupkan suara", "[checkbox]=2", 0, featureFlags[2], g);
    y = this.drawCheckbox(10, y, "Sembunyikan kontak offline", "[checkbox]=3", 1,
        featureFlags[3], g);
    y = this.drawCheckbox(10, y, "Sembunyikan semua kontak", "[checkbox]=4", 2,
        featureFlags[4], g);
    y = this.drawCheckbox(10, y, "Emot", "[checkbox]=5", 3, featureFlags[5], g);
    // Label of this checkbox is the paragraph drawn beside it
    this.drawCheckbox(10, y, "", "[checkbox]=6", 4, featureFlags[6], g);
    // The checkbox's returned y is ignored, so this paragraph starts one line below the box's top
    // and 26 pixels in, beside the box. Its return value becomes the y for the next row.
    y = this
        .drawWrappedParagraph(
            "Me-refresh daftar kamar otomatis (jaraknya 1 menit)",
            26,
            5,
            y + lineHeight,
            1,
            0,
            0,
            screenHeightStatic,
            normalFont,
            g,
            0,
            0);
    y = this.drawCheckbox(10, y, "Gunakan aktiv typing", "[checkbox]=7", 5,
        featureFlags[7], g);
    y = this.drawCheckbox(10, y, "Gunakan emot animasi", "[checkbox]=8", 6, featureFlags[8],
        g);

    // Field 48 is numeric; the label says 0 means no limit.
    y = this.drawTextBoxRow(10, y, "PVT chat limit , put 0 for unlimited", 7, 48, 2, g);
    y = this.drawTextBoxRow(10, y, "Set private chat reject text", 8, 49, 0, g);

    y += lineHeight;
    y = this.drawWrappedParagraph("Pilih tema", 0, 5, y, 1, 0, 0, screenHeightStatic,
        normalFont, g, 0, 0);
    // Radio options 9-13 map to theme slots 0-4, all in group 0 with last option 4, so each action
    // names its own slot and the group's range.
    y = this.drawRadioOption(10, y, "Ungu", 9, 0, 0, 4, g);
    y = this.drawRadioOption(10, y, "Merah muda", 10, 1, 0, 4, g);
    y = this.drawRadioOption(10, y, "Oranye", 11, 2, 0, 4, g);
    y = this.drawRadioOption(10, y, "Biru", 12, 3, 0, 4, g);
    y = this.drawRadioOption(10, y, "Hijau", 13, 4, 0, 4, g);
    y += lineHeight;
    // Links wrap to x = 4 on a new line when their label would pass the right edge.
    y = this.drawTextLink(10, y, "Edit Template", "8=1=0=0=", 14, g);
    y = this.drawTextLink(10, y, "Key mapping", "8=2=0=0=", 15, g);
    y = this.drawTextLink(10, y, "Set max storage path", "8=3=0=0=", 16, g);
    y = this.drawTextLink(10, y, "Perbarui emot", "8=4=0=0=", 17, g);
    // Save is item 18, which is also itemCount, so it is the last reachable row.
    y = this.drawButton(g, 10, y, "Simpan", "8=0=0=0=", 18);
    itemCount = 18;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Lays the emoticons out in rows of emoteColumns 18-pixel cells centred on the screen, shows the
   * highlighted one's name above the soft keys, and puts a red square behind it.
   */
  private void drawEmotePickerScreen(Graphics g) {
    screenTitle = "Sisipkan Emot";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    g.setColor(blackColor);
    g.setFont(normalFont);
    g.drawString("Pilih emot", 10, lineHeight + 12, Graphics.TOP | Graphics.LEFT);
    // Rows are drawn from this y, two lines plus 12 pixels below the scroll origin, leaving room
    // for the heading.
    int y = screenScroll[currentScreen] + (2 * lineHeight) + 12;
    // Centres the grid: on a 240-pixel screen with 12 columns, (240 - 216) / 2 = 12.
    int rowStart = (screenWidthStatic - (18 * emoteColumns)) / 2;
    int x = rowStart;
    for (int idx = 0; idx <= emoticonMaxIndex; idx++) {
      // Index 0 and every multiple of emoteColumns begin a new row 18 pixels lower. With 12
      // columns, index 13 is row 2, column 1, at x = 12 + 18.
      if ((idx % emoteColumns) == 0) {
        x = rowStart;
        y += 18;
      } else {
        x += 18;
      }
      // The highlighted cell's range feeds ensureVisible, so moving down past the bottom scrolls
      // the grid.
      if (idx == selectedItem[currentScreen]) {
        g.setColor(blackColor);
        g.drawString(emoticonNames[idx], 10, screenHeightStatic - (2 * lineHeight) - 12,
            Graphics.TOP | Graphics.LEFT);
        selectionTop[currentScreen] = y - 16;
        selectionBottom[currentScreen] = y + 2;
        this.ensureVisible(selectionTop[currentScreen], selectionBottom[currentScreen]);
        g.setColor(255, 0, 0);
        g.fillRect(x - 2, y - 16, 18, 18);
      }
      // Icons are anchored by their bottom-left corner, so y is the bottom of the cell row.
      g.drawImage(emoteImages[idx], x, y, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (errorState == 0) {
      leftSoftLabel = "Sisipkan";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  // =============================================
  // ----------[Account Screens]-----------------
  // =============================================
  private void drawThemeEditScreen(Graphics g) {
    // Four color fields (13-16) and one button at index 4.
    screenTitle = "Edit tema";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Enter Color #1", 0, 13, 0, g);
    y = this.drawTextBoxRow(10, y, "Enter Color #2", 1, 14, 0, g);
    y = this.drawTextBoxRow(10, y, "Enter Color #3", 2, 15, 0, g);
    y = this.drawTextBoxRow(10, y, "Warna Latar", 3, 16, 0, g);
    y = this.drawButton(g, 10, y, "Undang teman", "btnSignUp>0", 4);
    itemCount = 4;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  private void drawTemplateScreen(Graphics g) {
    screenTitle = "Template";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    // Template n is field 29 + n, and those fields mirror store positions 19-28.
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Template #1", 0, 30, 0, g);
    y = this.drawTextBoxRow(10, y, "Template #2", 1, 31, 0, g);
    y = this.drawTextBoxRow(10, y, "Template #3", 2, 32, 0, g);
    y = this.drawTextBoxRow(10, y, "Template #4", 3, 33, 0, g);
    y = this.drawTextBoxRow(10, y, "Template #5", 4, 34, 0, g);
    y = this.drawTextBoxRow(10, y, "Template #6", 5, 35, 0, g);
    y = this.drawTextBoxRow(10, y, "Template #7", 6, 36, 0, g);
    y = this.drawTextBoxRow(10, y, "Template #8", 7, 37, 0, g);
    y = this.drawTextBoxRow(10, y, "Template #9", 8, 38, 0, g);
    y = this.drawTextBoxRow(10, y, "Template #10", 9, 39, 0, g);
    y = this.drawButton(g, 10, y, "Simpan", "23=0=0=0=", 10);
    itemCount = 10;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  // =============================================
  // ----------[Room Screens]---------------------
  // =============================================
  private void drawJoinRoomScreen(Graphics g) {
    // Room name in field 23 and one join button at index 1.
    screenTitle = "Gabung di Kamar";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Nama kamar", 0, 23, 0, g);
    y = this.drawButton(g, 10, y, "Gabung", "15=0=0=0=", 1);
    itemCount = 1;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Room name in field 24 and one create button at index 1.
   */
  private void drawCreateRoomScreen(Graphics g) {
    screenTitle = "Buat Kamar";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Nama kamar", 0, 24, 0, g);
    y = this.drawButton(g, 10, y, "Buat", "16=0=0=0=", 1);
    itemCount = 1;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Room name in field 25 and one search button at index 1.
   */
  private void drawFindRoomScreen(Graphics g) {
    screenTitle = "Cari Kamar";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Nama kamar", 0, 25, 0, g);
    y = this.drawButton(g, 10, y, "Cari", "17=0=0=0=", 1);
    itemCount = 1;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  // =============================================
  // ----------[Media Screens]-------------------
  // =============================================
  private void drawPictureScreen(Graphics g) {
    // Shows the picture caption and three buttons at indices 0-2. The first two embed pictureId in
    // their actions so the handler knows which picture to fetch or save.
    screenTitle = "Lihat gambar";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen] + lineHeight;
    y = this.drawWrappedParagraph(pictureCaption, 0, 5, y, 1, 0, 0, screenHeightStatic,
        normalFont, g, 0, 0);
    // Action "24=0=<id>=0=": the id takes the third position of the action string.
    y = this.drawButton(g, 10, y, "Lihat gambar", "24=0=" + pictureId + "=0=", 0);
    y = this.drawButton(g, 10, y, "Simpan gambar", "24=1=" + pictureId + "=0=", 1);
    y = this.drawButton(g, 10, y, "Pergi Kembali", "24=2=0=0=", 2);
    itemCount = 2;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Caption plus play and back buttons; the play action carries voiceId in its third position.
   */
  private void drawVoiceScreen(Graphics g) {
    screenTitle = "Pesan suara";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen] + lineHeight;
    y = this.drawWrappedParagraph(voiceCaption, 0, 5, y, 1, 0, 0, screenHeightStatic,
        normalFont, g, 0, 0);
    y = this.drawButton(g, 10, y, "Putar pesan", "25=0=" + voiceId + "=0=", 0);
    y = this.drawButton(g, 10, y, "Pergi Kembali", "25=1=0=0=", 1);
    itemCount = 1;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  /**
   * Multi-set nick and password in fields 26 and 27, with four buttons at indices 2-5.
   */
  private void drawSetupScreen(Graphics g) {
    screenTitle = "Setup";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Masukan Nick pertama", 0, 26, 0, g);
    y = this.drawTextBoxRow(10, y, "Masukan Password untuk multi set", 1, 27, 1, g);
    y = this.drawButton(g, 10, y, "Simpan set", "18=0=0=0=", 2);
    y = this.drawButton(g, 10, y, "Masukan multi set", "18=1=0=0=", 3);
    y = this.drawButton(g, 10, y, "Mengeluarkan multi set", "18=2=0=0=", 4);
    y = this.drawButton(g, 10, y, "Bantuan", "18=3=0=0=", 5);
    itemCount = 5;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  /*****************************************************************************************
   *                        CHAT & LIST RENDERING METHODS                                 *
   ******************************************************************************************/

  // Main contacts screen
  private void drawMainMenuScreen(Graphics g) {
    // Contacts screen: three collapsible groups (own items, extras, contacts), whose rows are
    // numbered in drawing order so selectedItem maps to one row. It also installs this screen's
    // menu labels and sub-menu specs for drawMenuBar.
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);

    int itemIndex = 0;
    int y = screenScroll[currentScreen];
    // The first group row is item 0 and toggles section 0; its label is the user's own name from
    // field 5.
    y = this.drawGroupRow(5, y, fieldValues[5], 0, 0, g);
    if (sectionEnabled[0] == 1) {
      itemIndex++;
      y = this.drawIconRow(10, y, "Profil ku", "5=0=0=0=", itemIndex, 10, g);
      itemIndex++;
      y = this.drawIconRow(10, y, "Laporan ku", "5=1=0=0=", itemIndex, 11, g);
      itemIndex++;
      y = this.drawIconRow(10, y, "Pengaturan", "5=5=0=0=", itemIndex, 13, g);
    }
    // A group row always takes an index, even when collapsed, so the index of every later row
    // depends on which sections are open.
    itemIndex++;
    y = this.drawGroupRow(5, y, "Tambahan", itemIndex, 1, g);
    if (sectionEnabled[1] == 1) {
      itemIndex++;
      y = this.drawIconRow(10, y, "Surat", "5=3=0=0=", itemIndex, 7, g);
      itemIndex++;
      y = this.drawIconRow(10, y, "max ku", "5=4=0=0=", itemIndex, 15, g);
    }
    itemIndex++;
    y = this.drawGroupRow(5, y, "Kontak chatapp", itemIndex, 2, g);
    if (sectionEnabled[2] == 1) {
      // All ten slots of each array are drawn; an empty array would add no rows.
      int onlineCount = onlineEntries.length;
      int offlineCount = offlineEntries.length;

      // featureFlags[4] hides every contact, while featureFlags[3] only hides the offline ones.
      if (featureFlags[4] == 0) {
        for (int idx = 0; idx < onlineCount; idx++) {
          // Online row action "5=-1=1=<name>=", where the third part "1" marks an online contact.
          // The icon comes from the entry's last character.
          String name = onlineEntries[idx].substring(0, onlineEntries[idx].length() - 2);
          String action = "5=-1=1="
              + onlineEntries[idx].substring(0, onlineEntries[idx].length() - 2) + "=";
          itemIndex++;
          y = this.drawIconRow(10, y, name, action, itemIndex,
              Integer.parseInt(onlineEntries[idx].substring(onlineEntries[idx].length() - 1)),
              g);
        }
        // Offline rows use "2" in the third part and fixed icon 2. onRightSoftKey reads this part
        // to pick the options list.
        if (featureFlags[3] == 0) {
          for (int idx = 0; idx < offlineCount; idx++) {
            y = this.drawIconRow(10, y,
                offlineEntries[idx].substring(0, offlineEntries[idx].length() - 2),
                "5=-1=2=" + offlineEntries[idx].substring(0, offlineEntries[idx].length() - 2)
                    + "=", ++itemIndex, 2, g);
          }
        }
      }
    }

    itemCount = itemIndex;
    // Seven top-level menu items; the matching subSpecs entry is "" when an item has no sub menu.
    String[] labels = { "Tambah kontak", "Muatan dinamis", "Tetapkan kehadiran", "Pengaturan",
        "Selanjutnya", "Mengeluarkan", "Keluar" };

    // Sub items are ';'-separated and end with ';'. drawMenuBar splits them and shows one row per
    // item.
    String[] subSpecs = { "", "Profil ku;Laporan ku;Pesan suara;Surat;Galeri ku;",
        "Online;Offline;Pergi;Sibuk;Jangan Ganggu;", "",
        "Unang teman;Daftar blok;Tutup semua obrolan;Obrolan pribadi;Minimalkan;About;", "", "" };
    menuSubSpecs = subSpecs;
    menuLabels = labels;
    screenTitle = "Kontak";
    screenSubtitle = "Kamar";
    if (errorState == 0) {
      if (menuOpen == 0) {
        leftSoftLabel = "Menu";
        // pendingAction was just set by this paint's highlighted row, so "Pilihan" appears only
        // while a contact row is selected.
        if (CommandHandler.indexOfString(pendingAction, "5=-1=") == 0) {
          rightSoftLabel = "Pilihan";
        } else {
          rightSoftLabel = "";
        }
      } else {
        leftSoftLabel = "Pilih";
        rightSoftLabel = "Kembali";
      }
    }
    // Mode 0 draws "Kontak" as the active left tab and "Kamar" as the inactive right tab.
    drawSoftKeyBar(0, g);
  }

  // Room list screens
  private void drawRoomsScreen(Graphics g) {
    // All unread markers are cleared on this screen, since no chat tabs are shown.
    tabHasUnread[0] = 0;
    tabHasUnread[1] = 0;
    tabHasUnread[2] = 0;
    tabHasUnread[3] = 0;
    // Splitting on every paint means updates to roomListData appear without further work.
    roomEntries = CommandHandler.splitString(roomListData, ';');

    // Names come from the first 20 entries only; entries after that are not shown.
    for (int idx = 0; idx < 20; idx++) {
      int bracket = roomEntries[idx].indexOf("]");
      roomNames[idx] = roomEntries[idx].substring(bracket + 2);
    }
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    int itemIndex = 0;
    int y = screenScroll[currentScreen];

    // The favourites group row is item 0 and section 3.
    y = this.drawGroupRow(5, y, "Kamar Favourit", 0, 3, g);
    if (sectionEnabled[3] == 1) {
      // Favourite rows all use action "6=0=1=<name>="; only the name differs.
      String label = roomEntries[0];
      String action = "6=0=1=" + roomNames[0] + "=";
      y = this.drawIconRow(10, y, label, action, ++itemIndex, 0, g);
      label = roomEntries[1];
      action = "6=0=1=" + roomNames[1] + "=";
      y = this.drawIconRow(10, y, label, action, ++itemIndex, 0, g);
      label = roomEntries[2];
      action = "6=0=1=" + roomNames[2] + "=";
      y = this.drawIconRow(10, y, label, action, ++itemIndex, 0, g);
      label = roomEntries[3];
      action = "6=0=1=" + roomNames[3] + "=";
      y = this.drawIconRow(10, y, label, action, ++itemIndex, 0, g);
      label = roomEntries[4];
      action = "6=0=1=" + roomNames[4] + "=";
      y = this.drawIconRow(10, y, label, action, ++itemIndex, 0, g);
    }
    // Chat rooms are entries 5-14, with actions "6=k=1=<name>=" where k is 0-9; a more-rooms
    // button follows.
    y = this.drawGroupRow(5, y, "Kamar obrolan", ++itemIndex, 4, g);
    if (sectionEnabled[4] == 1) {
      y = this.drawIconRow(10, y, roomEntries[5], "6=0=1=" + roomNames[5] + "=",
          ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[6], "6=1=1=" + roomNames[6] + "=",
          ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[7], "6=2=1=" + roomNames[7] + "=",
          ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[8], "6=3=1=" + roomNames[8] + "=",
          ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[9], "6=4=1=" + roomNames[9] + "=",
          ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[10],
          "6=5=1=" + roomNames[10] + "=", ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[11],
          "6=6=1=" + roomNames[11] + "=", ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[12],
          "6=7=1=" + roomNames[12] + "=", ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[13],
          "6=8=1=" + roomNames[13] + "=", ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[14],
          "6=9=1=" + roomNames[14] + "=", ++itemIndex, 0, g);
      y += 6;
      y = this.drawButton(g, 10, y, "Kamar selanjutnya", "6=0=0=0=", ++itemIndex);
    }
    // Play rooms are entries 15-19, with actions "6=k=2=<name>=", followed by their own more
    // button.
    y = this.drawGroupRow(5, y, "Play rooms", ++itemIndex, 5, g);
    if (sectionEnabled[5] == 1) {
      y = this.drawIconRow(10, y, roomEntries[15], "6=0=2=" + roomNames[15] + "=",
          ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[16], "6=1=2=" + roomNames[16] + "=",
          ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[17], "6=2=2=" + roomNames[17] + "=",
          ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[18], "6=3=2=" + roomNames[18] + "=",
          ++itemIndex, 0, g);
      y = this.drawIconRow(10, y, roomEntries[19], "6=4=2=" + roomNames[19] + "=",
          ++itemIndex, 0, g);
      y += 6;
      y = this.drawButton(g, 10, y, "Play room selanjutnya", "6=1=0=0=", ++itemIndex);
    }
    itemCount = itemIndex;
    // Six menu items, and only the first has sub items (join, create, search).
    String[] labels = { "Pilihan kamar", "Kamar Favourit", "Refresh daftar kontak",
        "Kamar selanjutnya", "play room selanjutnya", "Play room setup" };

    String[] subSpecs = { "Gabung;Buat;Cari;", "", "", "", "", "" };
    menuSubSpecs = subSpecs;
    menuLabels = labels;
    if (errorState == 0) {
      if (menuOpen == 0) {
        leftSoftLabel = "Menu";
        rightSoftLabel = "Refresh";
      } else {
        leftSoftLabel = "Pilih";
        rightSoftLabel = "Kembali";
      }
    }
    screenTitle = "Kontak";
    screenSubtitle = "Kamar";
    // Mode 1 makes the right tab ("Kamar") the active one.
    drawSoftKeyBar(1, g);
  }

  private void drawFavouriteRoomsScreen(Graphics g) {
    screenTitle = "Kamar Obrolan Favorit";
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);

    int y = screenScroll[currentScreen];
    y = this.drawTextBoxRow(10, y, "Kamar1", 0, 17, 0, g);
    y = this.drawTextBoxRow(10, y, "Kamar2", 1, 18, 0, g);
    y = this.drawTextBoxRow(10, y, "Kamar3", 2, 19, 0, g);
    y = this.drawTextBoxRow(10, y, "Kamar4", 3, 20, 0, g);
    y = this.drawTextBoxRow(10, y, "Kamar5", 4, 21, 0, g);
    y = this.drawButton(g, 10, y, "Simpan", "11=0=0=0=", 5);
    itemCount = 5;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  // Chat screen
  private void drawChatScreen(Graphics g) {
    // Draws the selected tab's messages, picks the two tab titles shown for the current layout,
    // installs the menu for the tab's type, and chooses the tab-bar mode.
    statusText = "";
    idleCounter = 0;
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);

    // Also marks the selected tab as read before computing the markers.
    updateTabFlags();
    String leftTitle = "";
    String rightTitle = "";
    // Emoticon rendering follows featureFlags[5].
    drawChatMessages((Vector) chatSenderLists.elementAt(selectedIndex),
        (Vector) chatMessageLists.elementAt(selectedIndex),
        featureFlags[5], g);

    // Titles by position: with tabs A, B, C and selectedIndex 1, layout 0 shows A is selected...
    // rather, layout 0 shows B on the left and C on the right, while layout 1 shows A on the left
    // and B on the right. On the last tab, the previous tab is on the left and the selected one on
    // the right.
    if (selectedIndex == 0 & tabNames.size() > 1) {
      rightTitle = "" + tabNames.elementAt(1);
      leftTitle = "" + tabNames.elementAt(0);
    } else if (selectedIndex == 0 & tabNames.size() == 1) {
      leftTitle = "" + tabNames.elementAt(0);
    } else if (selectedIndex + 1 == tabNames.size()) {
      // On the last tab, the selected one is drawn as the right-hand title.
      leftTitle = "" + tabNames.elementAt(selectedIndex - 1);
      rightTitle = "" + tabNames.elementAt(selectedIndex);
    } else if (selectedIndex > 0 & selectedIndex + 1 < tabNames.size()) {
      // Middle tabs depend on tabLayoutMode; the selected tab is the left title in mode 0 and the
      // right title in mode 1.
      if (tabLayoutMode == 0) {
        leftTitle = "" + tabNames.elementAt(selectedIndex);
        rightTitle = "" + tabNames.elementAt(selectedIndex + 1);
      } else if (tabLayoutMode == 1) {
        leftTitle = "" + tabNames.elementAt(selectedIndex - 1);
        rightTitle = "" + tabNames.elementAt(selectedIndex);
      }
    }

    if (errorState == 0) {
      if (menuOpen == 0) {
        leftSoftLabel = "Menu";
        rightSoftLabel = "Tulis";
      } else {
        // Menu contents depend on the tab type: "r" room, "p" private, "g" group, "gr" multi set.
        // An unknown type leaves the previous screen's menu in place.
        if (("" + tabTypes.elementAt(selectedIndex)).compareTo("r") == 0) {
          String[] labels = { "Tendang", "Obrolan pribadi", "Diamkan pengguna", "Lihat profil",
              "Selanjutnya", "Keluar kamar" };
          String[] subSpecs = { "", "", "", "", "Simpan obrolan;Gunakan pesan terakhir;Menerima bantuan;", "" };
          menuSubSpecs = subSpecs;
          menuLabels = labels;
        } else if (("" + tabTypes.elementAt(selectedIndex)).compareTo("p") == 0) {
          String[] labels = { "Pilihan kontak", "Lihat profil", "Kirim gambar", "Kirim pesan suara",
              "Buat group", "Selanjutnya", "Tutup obrolan" };
          String[] subSpecs = { "Tambah;Diamkan;", "", "", "", "", "Simpan obrolan;Gunakan pesan terakhir;", "" };
          menuSubSpecs = subSpecs;
          menuLabels = labels;
        } else if (("" + tabTypes.elementAt(selectedIndex)).compareTo("g") == 0) {
          String[] labels = { "Undang teman", "Lihat profil", "Obrolan pribadi", "Selanjutnya",
              "Tutup GC" };
          String[] subSpecs = { "", "", "", "Simpan obrolan;Gunakan pesan terakhir;", "" };
          menuSubSpecs = subSpecs;
          menuLabels = labels;
        } else if (("" + tabTypes.elementAt(selectedIndex)).compareTo("gr") == 0) {
          String[] labels = { "Multikick", "Pesan multi", "Watch id", "Membawa multi",
              "Multi setup", "Keluar multi" };
          String[] subSpecs = { "", "", "Tendang;Obrolan pribadi;Keluar;", "", "", "" };
          menuSubSpecs = subSpecs;
          menuLabels = labels;
        }
        leftSoftLabel = "Pilih";
        rightSoftLabel = "Kembali";
      }
    }

    // Updated every frame so sends always address the tab currently shown.
    currentChatName = "" + tabNames.elementAt(selectedIndex);
    // Layout 0 with panelMode 0 shows one title (mode 2), layout 0 with panelMode 1 highlights the
    // left tab (mode 0), and layout 1 highlights the right tab (mode 1).
    if (tabLayoutMode == 0) {
      if (panelMode == 0) {
        screenTitle = leftTitle;
        screenSubtitle = "";
        drawSoftKeyBar(2, g);
      } else if (panelMode == 1) {
        screenTitle = leftTitle;
        screenSubtitle = rightTitle;
        drawSoftKeyBar(0, g);
      }
    } else if (tabLayoutMode == 1) {
      screenTitle = leftTitle;
      screenSubtitle = rightTitle;
      drawSoftKeyBar(1, g);
    }

  }

  // Popup dialogs
  private void drawPopupDialog(String title, String message, Graphics g) {
    // Draws a bordered box inset 10 pixels, an optional centred image, the scrollable message and
    // a title strip. It records the message's bottom in popupContentHeight for moveDown.
    g.setFont(Font.getFont(FONT_FACES[0], FONT_STYLES[1], FONT_SIZES[0]));
    g.setColor(whiteColor);
    // Leaves 36 pixels of height free so the soft-key labels under the box stay visible.
    g.fillRect(10, 10, screenWidthStatic - 20, screenHeightStatic - 36);

    g.setColor(blackColor);

    // Draw popup image if present
    int imageOffset = 0;
    // The image scrolls with the text because both are offset by popupScroll; the text starts one
    // line below the image.
    if (popupImage != null) {
      int centerX = (screenWidthStatic / 2);
      g.drawImage(popupImage, centerX, (2 * lineHeight) + 16 + popupScroll, Graphics.TOP
          | Graphics.HCENTER);
      imageOffset = popupImage.getHeight() + lineHeight;
    }
    // The clip range (top of the text area down to 25 pixels above the bottom) stops scrolled
    // lines from spilling over the title or the soft keys.
    popupContentHeight = this.drawWrappedParagraph(message, 0, 15, (2 * lineHeight) + 16 + popupScroll
        + imageOffset, 1, 0, (2 * lineHeight) + 16, screenHeightStatic - 25, normalFont, g, 0, 0);

    // Three outlines one pixel apart in three theme colors form the frame.
    g.setColor(accentColor);
    g.drawRect(10, 10, screenWidthStatic - 19, screenHeightStatic - 35);
    g.setColor(outlineColor);
    g.drawRect(10, 10, screenWidthStatic - 18, screenHeightStatic - 34);
    g.setColor(panelColor);
    g.drawRect(10, 10, screenWidthStatic - 20, screenHeightStatic - 36);
    g.setColor(outlineColor);
    // The title strip is drawn after the body so it covers any text scrolled up into it.
    ShapeDrawer.drawBox(g, outlineColor, whiteColor, 12, 12, screenWidthStatic - 23, lineHeight + 4, 1);

    g.setColor(whiteColor);
    g.drawString(title, 15, 14, Graphics.TOP | Graphics.LEFT);
    g.setColor(blackColor);
    // Restores the normal font and black for whatever draws next.
    g.setFont(normalFont);
  }

  // Draw chat messages
  private void drawChatMessages(Vector senders, Vector messages, int emoteMode, Graphics g) {
    // Works in two passes over the same messages: the first measures the total height to correct
    // scrollOffsets so the newest line sits just above the soft keys, and the second draws each
    // "name :" prefix followed by the wrapped text.
    Vector nameColors = (Vector) chatColorLists.elementAt(selectedIndex);
    Vector messageColors = (Vector) chatStyleLists.elementAt(selectedIndex);
    // Skip messages that are above visible area
    int first;
    // With more than visibleRowCount + 1 messages and no user scroll, only the last
    // visibleRowCount messages are laid out. For example, with 50 messages and 20 rows, drawing
    // starts at message 30. Once the user scrolls, every message is laid out.
    if (senders.size() > (visibleRowCount + 1) & Integer
        .parseInt("" + scrollDeltas.elementAt(selectedIndex)) == 0) {
      first = senders.size() - visibleRowCount;
    } else {
      first = 0;
    }

    // Measuring starts at the stored offset, so the resulting bottom already includes the current
    // scroll.
    int bottom = Integer.parseInt("" + scrollOffsets.elementAt(selectedIndex));
    int count = senders.size();
    for (int idx = first; idx < count; idx++) {
      // Uses the same width drawTextLine returns for the name prefix, so measuring and drawing
      // wrap the first line at the same point.
      int indent = textWidthAfter(senders.elementAt(idx) + " :", 5);
      bottom = measureParagraph("" + messages.elementAt(idx), indent, 5, bottom, screenWidthStatic,
          g);
    }
    // With a 320-pixel screen, a bottom of 350 and an offset of 20, the offset becomes 20 - (350 -
    // 320 + 3) = -13. It drops two more lines while the input bar is open, giving -45 with
    // 16-pixel lines.
    if (bottom > (screenHeightStatic - lineHeight)) {
      // Scroll down to show new messages
      int offset = Integer.parseInt("" + scrollOffsets.elementAt(selectedIndex));
      int newOffset;
      if (typingActive == 1) {
        newOffset = offset - (bottom - screenHeightStatic + 3) - (2 * lineHeight);
      } else {
        newOffset = offset - (bottom - screenHeightStatic + 3);
      }
      scrollOffsets.setElementAt("" + newOffset, selectedIndex);
    } else if (bottom < screenHeightStatic - 20 & senders.size() > 15) {
      // Short content is pulled down only in long chats (over 15 messages): a bottom of 250 on a
      // 320-pixel screen adds 320 - 250 - 4 = 66 to the offset.
      int offset = Integer.parseInt("" + scrollOffsets.elementAt(selectedIndex));
      int newOffset = offset + (screenHeightStatic - bottom - 4);
      scrollOffsets.setElementAt("" + newOffset, selectedIndex);
    }

    // Drawing starts at the corrected offset plus the user's own scroll delta.
    int y = Integer.parseInt("" + scrollOffsets.elementAt(selectedIndex))
        + Integer.parseInt("" + scrollDeltas.elementAt(selectedIndex));

    // Draw each message
    for (int idx = first; idx < count; idx++) {
      int messageColor = Integer.parseInt("" + messageColors.elementAt(idx));
      int nameColor = Integer.parseInt("" + nameColors.elementAt(idx));

      // Name color -1 means automatic: code 12 for the tab's other party, 3 for the user's own
      // name in field 5, and 4 for anyone else.
      if (nameColor == -1) {
        if (("" + senders.elementAt(idx))
            .compareTo("" + tabNames.elementAt(selectedIndex)) == 0) {
          nameColor = 12;
        } else if (("" + senders.elementAt(idx)).compareTo(fieldValues[5]) == 0) {
          nameColor = 3;
        } else {
          nameColor = 4;
        }
      }
      // Message codes above the palette fall back to code 7. Name colors are not clamped, so
      // drawTextLine may treat them as raw RGB.
      if (messageColor > paletteColors.length - 1) {
        messageColor = 7;
      }
      // drawTextLine returns the x just after "name :", which becomes the first-line indent of the
      // message.
      int textX = drawTextLine("" + senders.elementAt(idx) + " :", 5, y, nameColor, normalFont, 0,
          g);
      // Lines above y = 30 are not drawn, so scrolled-off text does not overlap the tab bar.
      y = drawWrappedParagraph("" + messages.elementAt(idx), textX, 5, y, emoteMode, messageColor,
          30, screenHeightStatic, normalFont, g, 0, 0);
    }
    // Stored as a String, like the other per-tab numbers.
    contentHeights.setElementAt("" + y, selectedIndex);
  }

  /*****************************************************************************************
   *                        TAB & LAYOUT MANAGEMENT                                        *
   ******************************************************************************************/
  // Update tab flags based on layout
  private static void updateTabFlags() {
    // Marks the selected tab read, then sets the four markers from the unread counts of tabs
    // outside the visible pair. For example, with counts 2, 0, 0, 1, 0, selectedIndex 1 and layout
    // 0, countBefore is 2 (tab 0), countAfter is 1 (tabs 3-4), and the right-tab marker is off
    // because tab 2 holds "0".
    try {
      tabUnreadCounts.setElementAt("0", selectedIndex);
      countBefore = 0;
      countAfter = 0;
      // In layout 0 the visible pair is selectedIndex and selectedIndex + 1, so "after" starts at
      // selectedIndex + 2.
      if (tabLayoutMode == 0) {
        for (int idx = 0; idx < selectedIndex; idx++)
          countBefore += Integer.parseInt(tabUnreadCounts.elementAt(idx) + "");

        int size = tabNames.size();
        for (int idx = selectedIndex + 2; idx < size; idx++)
          countAfter += Integer.parseInt(tabUnreadCounts.elementAt(idx) + "");

        if (countBefore > 0) {
          tabHasUnread[0] = 1;
        } else {
          tabHasUnread[0] = 0;
        }

        if (countAfter > 0) {
          tabHasUnread[3] = 1;
        } else {
          tabHasUnread[3] = 0;
        }

        tabHasUnread[1] = 0;

        // The right-tab marker lights only when the next tab's count is exactly the string "1".
        if (selectedIndex < tabNames.size() - 1) {
          if (tabUnreadCounts.elementAt(selectedIndex + 1).toString().compareTo("1") == 0) {
            tabHasUnread[2] = 1;
          } else {
            tabHasUnread[2] = 0;
          }
        } else {
          tabHasUnread[2] = 0;
        }
      } else {
        if (tabLayoutMode == 1) {
          // In layout 1 the visible pair is selectedIndex - 1 and selectedIndex, so "before" stops
          // at selectedIndex - 2 and "after" starts at selectedIndex + 1.
          for (int idx = 0; idx < selectedIndex - 1; idx++)
            countBefore += Integer.parseInt(tabUnreadCounts.elementAt(idx) + "");

          int size = tabNames.size();
          for (int idx = selectedIndex + 1; idx < size; idx++)
            countAfter += Integer.parseInt(tabUnreadCounts.elementAt(idx) + "");

          if (countBefore > 0) {
            tabHasUnread[0] = 1;
          } else {
            tabHasUnread[0] = 0;
          }

          if (countAfter > 0) {
            tabHasUnread[3] = 1;
          } else {
            tabHasUnread[3] = 0;
          }

          tabHasUnread[2] = 0;

          // In this layout the left tab is the previous one, so its count drives marker 1.
          if (selectedIndex > 0) {
            if (tabUnreadCounts.elementAt(selectedIndex - 1).toString().compareTo("1") == 0) {
              tabHasUnread[1] = 1;
            } else {
              tabHasUnread[1] = 0;
            }
          } else {
            tabHasUnread[1] = 0;
          }
        }
      }
    } catch (Exception ex) {
    }
  }

  // Draw soft key bar
  private static void drawSoftKeyBar(int tabMode, Graphics g) {
    // Clears the strip behind the tabs and the soft-key strip, draws the tabs, frames the content
    // area with a double rounded outline, and writes both soft-key captions. Every screen calls it
    // last, so the bars cover any content that scrolled under them.
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, lineHeight + 7);
    // The bottom strip starts one line above the bottom edge; ensureVisible uses the same
    // boundary.
    g.fillRect(0, screenHeightStatic - lineHeight, screenWidthStatic, 25);
    drawTabBar(tabMode, g);

    g.setColor(outlineColor);
    // The frame fills the space between the tab bar (lineHeight + 7) and the soft-key strip.
    g.drawRoundRect(0, lineHeight + 7, screenWidthStatic - 1, screenHeightStatic - 2
        * lineHeight - 8, 6, 6);
    g.drawRoundRect(1, lineHeight + 6, screenWidthStatic - 3, screenHeightStatic - 2
        * lineHeight - 7, 6, 6);
    g.setColor(blackColor);
    // Captions sit one pixel above the bottom strip's top, left- and right-aligned 5 pixels from
    // the edges.
    g.drawString(leftSoftLabel, 5, screenHeightStatic - (lineHeight + 1),
        Graphics.TOP | Graphics.LEFT);
    g.drawString(rightSoftLabel, screenWidthStatic - 5, screenHeightStatic - (lineHeight + 1),
        Graphics.TOP | Graphics.RIGHT);
  }

  // Draw tab navigation bar
  private static void drawTabBar(int tabMode, Graphics g) {
    // Draws two half-width tabs (modes 0 and 1) or one (mode 2). The active tab is filled with the
    // panel color and uses bold white text, the inactive one is outlined in white and uses black
    // text, and arrow icons 12 and 14 flag unread tabs off-screen.
    Font boldTabFont = Font.getFont(FONT_FACES[0], FONT_STYLES[1],
        FONT_SIZES[0]);

    g.setFont(boldTabFont);
    // Two tabs of (width / 2 - 10) pixels starting at x = 10 leave room at both edges for the
    // arrow icons.
    int tabWidth = (screenWidthStatic / 2) - 10;
    // Mode 0: the left tab is active. The right tab's border switches to the outline color when
    // its unread marker is lit.
    if (tabMode == 0) {
      ShapeDrawer.drawBox(g, outlineColor, panelColor, 10, 2, tabWidth, lineHeight + 6, 0);
      g.setColor(whiteColor);
      drawWrappedText(10, lineHeight + 4, tabWidth - 4, screenTitle, boldTabFont, 1, g);

      // The border uses the outline color only when both the unread flag and markerLit are set for
      // slot 2.
      ShapeDrawer.drawBox(g, (tabHasUnread[2] == 1 & markerLit[2] == 1)
          ? outlineColor
          : panelColor, whiteColor, tabWidth + 10, 2, tabWidth, lineHeight + 6, 0);
      g.setColor(150, 150, 150);
      g.drawLine(10 + tabWidth, 3, 10 + tabWidth, lineHeight + 5);
      g.drawLine(11 + tabWidth, 4, 11 + tabWidth, lineHeight + 5);
      g.setColor(blackColor);
      drawWrappedText(tabWidth + 10, lineHeight + 4, tabWidth - 4, screenSubtitle, normalFont, 1, g);

      // Icon 12 flags unread tabs further left and icon 14 flags unread tabs further right.
      if (tabHasUnread[0] == 1 & markerLit[0] == 1) {
        g.drawImage(iconImages[12], 1, (lineHeight + 6) / 2, Graphics.LEFT | Graphics.VCENTER);
      }
      if (tabHasUnread[3] == 1 & markerLit[3] == 1) {
        g.drawImage(iconImages[14], (screenWidthStatic / 2) + tabWidth + 1, (lineHeight + 6) / 2,
            Graphics.LEFT | Graphics.VCENTER);
      }
    } else if (tabMode == 1) {
      // Mode 1 mirrors mode 0: the right tab is active and the left tab can carry the unread
      // border.
      ShapeDrawer.drawBox(g, (tabHasUnread[1] == 1 & markerLit[1] == 1)
          ? outlineColor
          : panelColor, whiteColor, 10, 2, tabWidth, lineHeight + 6, 0);
      g.setColor(blackColor);
      drawWrappedText(10, lineHeight + 4, tabWidth - 4, screenTitle, normalFont, 1, g);

      g.setColor(outlineColor);
      g.setColor(150, 150, 150);
      g.drawLine(8 + tabWidth, 4, 8 + tabWidth, lineHeight + 5);
      g.drawLine(9 + tabWidth, 3, 9 + tabWidth, lineHeight + 5);

      ShapeDrawer.drawBox(g, outlineColor, panelColor, tabWidth + 10, 2, tabWidth, lineHeight + 6, 0);
      g.setColor(whiteColor);
      drawWrappedText(tabWidth + 10, lineHeight + 4, tabWidth - 4, screenSubtitle, boldTabFont, 1, g);

      if (tabHasUnread[0] == 1 & markerLit[0] == 1) {
        g.drawImage(iconImages[12], 2, (lineHeight + 6) / 2,
            Graphics.LEFT | Graphics.VCENTER);
      }
      if (tabHasUnread[3] == 1 & markerLit[3] == 1) {
        g.drawImage(iconImages[14], (screenWidthStatic / 2) + tabWidth + 1, (lineHeight + 6) / 2,
            Graphics.LEFT | Graphics.VCENTER);
      }
    } else if (tabMode == 2) {
      // Mode 2 draws one active tab with the screen title and no subtitle.
      g.setColor(150, 150, 150);
      g.drawLine(10 + tabWidth, 3, 10 + tabWidth, lineHeight + 5);
      g.drawLine(11 + tabWidth, 4, 11 + tabWidth, lineHeight + 5);
      ShapeDrawer.drawBox(g, outlineColor, panelColor, 10, 2, tabWidth, lineHeight + 6, 0);
      g.setColor(whiteColor);
      drawWrappedText(12, lineHeight + 4, tabWidth - 4, screenTitle, boldTabFont, 1, g);
    }
    g.setFont(normalFont);
  }

  /*****************************************************************************************
   *                        UI COMPONENT RENDERING METHODS                               *
   ******************************************************************************************/
  // Draw collapsible group row
  private int drawGroupRow(int x, int y, String label, int index, int section, Graphics g) {
    // Draws only when y is on screen, but returns the same next y either way, so rows below keep
    // their positions while this one is off-screen.
    if (y <= screenHeightStatic && y >= 0) {
      Font font = Font.getFont(FONT_FACES[0], FONT_STYLES[0],
          FONT_SIZES[0]);
      g.setFont(font);

      g.setColor(outlineColor);
      g.drawRect(x, y, screenWidthStatic - 8 - x, lineHeight + 4);
      g.setColor(panelColor);
      ShapeDrawer.drawBox(g, panelColor, highlightColor, x + 20, y, screenWidthStatic - x - 28, lineHeight + 4, 0);
      // A highlighted group row sets pendingAction to "-1=-1=[group]=<section>=", which names the
      // section to expand or collapse.
      if (selectedItem[currentScreen] == index) {
        pendingAction = "-1=-1=[group]=" + section + "=";
        Font selectedFont = Font.getFont(FONT_FACES[0], FONT_STYLES[1],
            FONT_SIZES[0]);
        g.setFont(selectedFont);
        selectionTop[currentScreen] = y;
        selectionBottom[currentScreen] = y + lineHeight + 6;
        ensureVisible(selectionTop[currentScreen], selectionBottom[currentScreen]);
        g.setColor(outlineColor);
        g.drawRect(x, y, screenWidthStatic - 8 - x, lineHeight + 4);
        ShapeDrawer.drawBox(g, outlineColor, accentColor, x + 20, y, screenWidthStatic - x - 28, lineHeight + 4, 0);
        g.setColor(whiteColor);
        drawWrappedText(x + 27, y + lineHeight + 2, screenWidthStatic - x - 36, label, selectedFont, 0, g);
      } else {
        g.setColor(blackColor);
        drawWrappedText(x + 25, y + lineHeight + 2, screenWidthStatic - x - 36, label, font, 0, g);
      }
      g.drawImage(mxIcon, x + 3, y + 3, Graphics.TOP | Graphics.LEFT);

      g.setColor(whiteColor);
      // Minus sign when expanded, plus sign when collapsed
      if (sectionEnabled[section] == 1) {
        // Two two-pixel strokes: a horizontal bar for an open section, plus a vertical bar for a
        // closed one.
        g.drawLine(screenWidthStatic - 23, y + 9, screenWidthStatic - 14, y + 9);
        g.drawLine(screenWidthStatic - 23, y + 10, screenWidthStatic - 14, y + 10);
      } else {
        g.drawLine(screenWidthStatic - 23, y + 9, screenWidthStatic - 14, y + 9);
        g.drawLine(screenWidthStatic - 23, y + 10, screenWidthStatic - 14, y + 10);
        g.drawLine(screenWidthStatic - 18, y + 5, screenWidthStatic - 18, y + 14);
        g.drawLine(screenWidthStatic - 19, y + 5, screenWidthStatic - 19, y + 14);
      }
      // Row height is lineHeight + 6, and selectionBottom uses the same value.
      return y + lineHeight + 6;
    }
    return y + lineHeight + 6;
  }

  // Icon list row
  private int drawIconRow(int x, int y, String label, String action, int index, int icon, Graphics g)
  {
    // Draws within 40 pixels beyond either screen edge, so partly visible rows still appear; the
    // next y is returned either way.
    if (y <= screenHeightStatic + 40 && y >= -40)
    {
      g.setFont(normalFont);
      g.setColor(whiteColor);
      g.fillRect(x, y, 25, lineHeight + 2);
      g.setColor(highlightColor);
      g.drawRect(x, y, screenWidthStatic - 8 - x, lineHeight + 2);
      g.setColor(whiteColor);
      g.fillRect(x + 20, y, screenWidthStatic - x - 28, lineHeight + 2);
      // Selection copies the row's action into pendingAction and reports the row's range to
      // ensureVisible, which may scroll the screen on the next paint.
      if (selectedItem[currentScreen] == index)
      {
        pendingAction = action;
        Font selectedFont = Font.getFont(FONT_FACES[0], FONT_STYLES[1],
            FONT_SIZES[0]);
        g.setFont(selectedFont);
        selectionTop[currentScreen] = y;
        selectionBottom[currentScreen] = y + lineHeight + 2;
        ensureVisible(selectionTop[currentScreen], selectionBottom[currentScreen]);
        g.setColor(whiteColor);
        g.setColor(accentColor);
        // The highlight is two half-height boxes with swapped colors, giving a two-tone bar.
        ShapeDrawer.drawBox(g, panelColor, outlineColor, x + 20, y, screenWidthStatic - x - 28, (lineHeight + 2) / 2, 0);
        g.setColor(outlineColor);
        ShapeDrawer.drawBox(g, outlineColor, panelColor, x + 20, y + (lineHeight + 2) / 2, screenWidthStatic - x - 28, (lineHeight + 2) / 2, 0);
        g.setColor(whiteColor);
        drawWrappedText(x + 27, y + lineHeight + 1, screenWidthStatic - x - 34, label, selectedFont, 0, g);
      }
      else
      {
        g.setColor(blackColor);
        drawWrappedText(x + 27, y + lineHeight + 1, screenWidthStatic - x - 34, label, normalFont, 0, g);
      }
      // The icon index must fall within the loaded slots 0-15 of iconImages.
      g.drawImage(iconImages[icon], x + 3, y + 2, Graphics.TOP | Graphics.LEFT);
      return y + lineHeight + 2;
    }
    return y + lineHeight + 2;
  }

  // Draw action button
  private int drawButton(Graphics g, int x, int y, String label, String action, int index)
  {
    // Draws within 40 pixels beyond the screen edges and returns y + lineHeight + 12, so buttons
    // are spaced 6 pixels apart.
    if (y <= screenHeightStatic + 40 && y >= -40)
    {
      g.setFont(normalFont);
      g.setColor(highlightColor);
      // Width follows the label: text width plus 12 pixels of padding.
      ShapeDrawer.drawBox(g, panelColor, highlightColor, x, y, normalFont.stringWidth(label) + 12, lineHeight + 6, 0);
      g.setColor(outlineColor);
      g.drawRect(x, y, normalFont.stringWidth(label) + 12, lineHeight + 6);
      // The selected range includes the 6-pixel gap below, so ensureVisible scrolls the gap into
      // view too.
      if (selectedItem[currentScreen] == index)
      {
        pendingAction = action;
        selectionTop[currentScreen] = y;
        selectionBottom[currentScreen] = y + lineHeight + 12;
        ensureVisible(selectionTop[currentScreen], selectionBottom[currentScreen]);
        g.setColor(panelColor);
        g.drawRect(x - 1, y - 1, normalFont.stringWidth(label) + 14, lineHeight + 8);
        g.setColor(outlineColor);
        g.drawRect(x - 2, y - 2, normalFont.stringWidth(label) + 16, lineHeight + 10);
      }
      g.setColor(blackColor);
      g.drawString(label, x + 6, y + 3, Graphics.TOP | Graphics.LEFT);
      return y + lineHeight + 12;
    }
    return y + lineHeight + 12;
  }

  // Draw checkbox control
  private int drawCheckbox(int x, int y, String label, String action, int index,
      int checked, Graphics g) {
    // Draws a 16-pixel box with the check image when checked is 1. It is drawn even off-screen,
    // and each row takes 23 pixels.
    g.setFont(normalFont);

    g.setColor(blackColor);
    g.drawString(label, x + 23, y, Graphics.TOP | Graphics.LEFT);
    if (checked == 1) {
      g.setColor(panelColor);
      g.drawRect(x, y, 16, 16);
      g.drawRect(x + 1, y + 1, 14, 14);
      g.drawImage(checkMark, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
    } else {
      g.setColor(panelColor);
      g.drawRect(x, y, 16, 16);
      g.drawRect(x + 1, y + 1, 14, 14);
    }
    // The given action is wrapped as "-1=-1=" + action + "=", e.g. "-1=-1=[checkbox]=3=".
    if (selectedItem[currentScreen] == index) {
      pendingAction = "-1=-1=" + action + "=";
      selectionTop[currentScreen] = y;
      selectionBottom[currentScreen] = y + 23;
      ensureVisible(selectionTop[currentScreen], selectionBottom[currentScreen]);
      g.setColor(panelColor);
      g.drawRect(x - 1, y - 1, 18, 18);
      g.setColor(outlineColor);
      g.drawRect(x - 2, y - 2, 20, 20);
    }
    return y + 23;
  }

  // Draw radio button option
  private int drawRadioOption(int x, int y, String label, int index, int themeIndex, int groupId,
      int lastOption, Graphics g) {
    // Shows the on or off icon from themeFlags[themeIndex]; each row takes 23 pixels.
    g.setFont(normalFont);
    g.setColor(blackColor);
    g.drawString(label, x + 23, y, Graphics.TOP | Graphics.LEFT);
    if (themeFlags[themeIndex] == 1) {
      g.drawImage(radioOnIcon, x, y, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawImage(radioOffIcon, x, y, Graphics.TOP | Graphics.LEFT);
    }
    if (selectedItem[currentScreen] == index) {
      // For example "[radio]=2=0=4=": theme slot 2, group 0, group ending at slot 4. The handler
      // gets the whole range of the group from one action.
      pendingAction = "[radio]=" + themeIndex + "=" + groupId + "=" + lastOption + "=";
      selectionTop[currentScreen] = y;
      selectionBottom[currentScreen] = y + 23;
      ensureVisible(selectionTop[currentScreen], selectionBottom[currentScreen]);
      g.setColor(outlineColor);
      g.drawRect(x - 2, y - 2, 18, 18);
      g.drawRect(x - 3, y - 3, 20, 20);
    }
    return y + 23;
  }

  // Draw menu and open sub menu
  private void drawMenuBar(Graphics g) {
    // Dims the screen, stacks the main menu upward from the soft-key strip, and if the highlighted
    // item has an open sub menu, dims again and draws the sub menu 10 pixels higher and further
    // right.
    drawBackground(g);
    int count = menuLabels.length;
    // Top row y such that the last row ends just above the soft keys. With 6 items, a 320-pixel
    // screen and 16-pixel lines: 320 - 16 - 1 - 5 * 19 = 208; rows then sit at 208, 227 and so on
    // up to 303.
    int y = screenHeightStatic - lineHeight - 1 - ((count - 1) * (lineHeight + 3));

    for (int idx = 0; idx < count; idx++) {
      // An item gets the ">" marker exactly when its sub-menu spec is non-empty.
      int hasSubMenu = menuSubSpecs[idx].compareTo("") != 0 ? 1 : 0;
      // Main items carry "screen=index=3=0=" and sub items "screen=index=4=0=", so the handler can
      // tell the two levels apart.
      y = drawMenuItem(g, menuLabels[idx], currentScreen + "=" + idx + "=3=0=", 2,
          y, idx, hasSubMenu, 1);
    }
    for (int idx = 0; idx < count; idx++) {
      // Only the highlighted item's sub menu is drawn, and only after moveRight has set
      // subMenuOpen.
      if (menuIndex == idx & subMenuOpen == 1 & menuSubSpecs[idx].compareTo("") != 0) {
        drawBackground(g);
        subMenuItems = CommandHandler.splitString(menuSubSpecs[idx], ';');
        int subCount = subMenuItems.length;
        // Same bottom-up placement as the main menu, lifted 10 pixels. With 3 sub items: 320 - 17
        // - 38 - 10 = 255.
        int subY = screenHeightStatic - lineHeight - 1 - ((subCount - 1) * (lineHeight + 3)) - 10;
        for (int sub = 0; sub < subCount; sub++) {
          subY = drawMenuItem(g, subMenuItems[sub], currentScreen + "="
              + sub + "=4=0=", 15, subY, sub, 0, 0);
        }
      }
    }
  }

  // Draw single menu item
  private static int drawMenuItem(Graphics g, String label, String action, int x, int y, int index,
      int hasSubMenu, int level) {
    // Draws one row ending at y and returns y + lineHeight + 3. Level 1 rows compare against
    // menuIndex and level 0 rows against subMenuIndex.
    int highlighted = menuIndex;
    if (level == 0) {
      highlighted = subMenuIndex;
    }
    Font font;
    if (highlighted != index) {
      font = normalFont;
      g.setColor(whiteColor);
      g.fillRect(x, y - (lineHeight + 3), (screenWidthStatic / 2) + 30, lineHeight + 3);
      g.setColor(blackColor);
    } else {
      // The highlighted row reports whether it has a sub menu (moveRight opens one only then) and
      // takes over pendingAction.
      subMenuHighlight = hasSubMenu;
      pendingAction = action;
      font = Font.getFont(FONT_FACES[0], FONT_STYLES[1],
          FONT_SIZES[0]);
      g.setColor(accentColor);
      ShapeDrawer.drawBox(g, panelColor, outlineColor, x, y - (lineHeight + 3), (screenWidthStatic / 2) + 30,
          (lineHeight + 3) / 2, 0);
      g.setColor(outlineColor);
      ShapeDrawer.drawBox(g, outlineColor, panelColor, x, y - (lineHeight + 3) / 2 - 1, (screenWidthStatic / 2) + 30,
          (lineHeight + 3) / 2 + 1, 0);
      g.setColor(whiteColor);
    }
    // The ">" is right-aligned at about the row's right edge: 2 * x + width / 2 + 30 - 4.
    if (hasSubMenu == 1) {
      g.drawString(">", (2 * x) + (screenWidthStatic / 2) + 30 - 4, y - (lineHeight + 3), Graphics.TOP
          | Graphics.RIGHT);
    }
    g.setFont(font);
    drawWrappedText(x + 5, y - 3, (screenWidthStatic / 2) + 30, label, font, 0, g);
    g.setFont(normalFont);
    return y + (lineHeight + 3);
  }

  // Draw the semi-transparent overlay from the back buffer
  private static void drawBackground(Graphics g) {
    // drawRGB with alpha processing blends the translucent back buffer over everything above the
    // soft-key strip. The buffer must cover width * height pixels from the last login-screen
    // paint.
    g.drawRGB(backBuffer, 0, screenWidthStatic, 0, 0, screenWidthStatic,
        screenHeightStatic - lineHeight - 1, true);
  }

  private void drawSelectionScreen(Graphics g) {
    // Generic list (screen 20): dims a white background and shows listItems as icon rows numbered
    // from 0. Each row's action carries promptAction and the item text.
    screenTitle = promptTitle;
    screenSubtitle = "";
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);
    drawBackground(g);
    int y = screenScroll[currentScreen];
    // Starts at -1 so the first row gets index 0 after pre-increment.
    int itemIndex = -1;
    int count = listItems.length;
    for (int idx = 0; idx < count; idx++) {
      y = this.drawIconRow(10, y,
          listItems[idx], "-1=" + promptAction + "=[list]=" + listItems[idx] + "=", ++itemIndex, 13,
          g);
    }
    // itemCount is the last index (count - 1), since numbering starts at 0.
    itemCount = itemIndex;
    if (errorState == 0) {
      leftSoftLabel = "Pilih";
      rightSoftLabel = "Kembali";
    }
    drawSoftKeyBar(2, g);
  }

  // Draw text box row
  private int drawTextBoxRow(int x, int y, String label, int index, int field, int type,
      Graphics g) {
    // Draws a label, a boxed value and, when highlighted, a double outline. Highlighting also sets
    // pendingAction to the text-box marker and activeTextIndex to this field, which is how
    // commandAction knows which editor to read.
    String shown = "";
    // The editor is created on the first draw of a field, with the current value, a 420-character
    // limit and a constraint from type: 0 any text, 2 digits, 1 password. Later draws reuse it and
    // leave its content as it is.
    if (textBoxes[field] == null) {
      okCommands[field] = new Command("Ok", Command.OK, 0);
      backCommands[field] = new Command("Kembali", Command.BACK, 0);
      if (type == 0) {
        textBoxes[field] = new TextBox(label, fieldValues[field], 420, TextField.ANY);
        shown = fieldValues[field];
      } else if (type == 2) {
        textBoxes[field] = new TextBox(label, fieldValues[field], 420, TextField.NUMERIC);
        shown = fieldValues[field];
      } else if (type == 1) {
        // Password fields show one '*' per character, e.g. "abc" is shown as "***".
        textBoxes[field] = new TextBox(label, fieldValues[field], 420,
            TextField.PASSWORD);
        String masked = "";
        for (int pos = 0; pos < fieldValues[field].length(); pos++) {
          masked += "*";
        }
        shown = masked;
      }

      textBoxes[field].addCommand(okCommands[field]);
      textBoxes[field].addCommand(backCommands[field]);
    } else {
      // Masking is repeated on every draw because the editor may have changed the length of the
      // value.
      if (type == 1) {
        String masked = "";
        for (int pos = 0; pos < fieldValues[field].length(); pos++) {
          masked += "*";
        }
        shown = masked;
      } else {
        shown = fieldValues[field];
      }
    }
    g.setFont(normalFont);
    g.setColor(blackColor);
    // The label fits on one line and is cut with ".." when too long.
    drawWrappedText(x, y + lineHeight, screenWidthStatic - (2 * x) + 1, label,
        normalFont, 0, g);
    g.setColor(panelColor);
    g.drawRect(x - 1, y + 16, screenWidthStatic - (2 * x) + 3, lineHeight + 4);
    g.setColor(highlightColor);
    ShapeDrawer.drawBox(g, highlightColor, whiteColor, x, y + 17, screenWidthStatic - (2 * x) + 1, lineHeight + 2, 0);
    g.setColor(blackColor);
    drawWrappedText(x + 5, y + lineHeight + 17, screenWidthStatic - (2 * x) - 2, shown,
        normalFont, 0, g);
    // The highlighted range is 42 pixels tall, covering the label and the box.
    if (selectedItem[currentScreen] == index) {
      pendingAction = "-1=-1=[textbox]=-1=";
      activeTextIndex = field;
      g.setColor(panelColor);
      g.drawRect(x - 2, y + 15, screenWidthStatic - (2 * (x - 2)), lineHeight + 5);
      g.setColor(outlineColor);
      g.drawRect(x - 3, y + 14, screenWidthStatic - (2 * (x - 3)), lineHeight + 7);
      selectionTop[currentScreen] = y;
      selectionBottom[currentScreen] = y + 42;
      ensureVisible(selectionTop[currentScreen], selectionBottom[currentScreen]);
    }
    // Each row takes lineHeight + 28 pixels.
    return y + lineHeight + 28;
  }

  /* =============================================
   * ----------[TEXT HELPERS]----------
   * =============================================
   */
  // Draw a single line cut to the given width, ending in ".." when too long
  private static void drawWrappedText(int x, int y, int width, String text, Font font, int align, Graphics g) {
    // Adds characters while the line is narrower than width (later characters are skipped). If the
    // result comes within 10 pixels of width, its last two characters become "..". A label that
    // fits comfortably is drawn unchanged.
    g.setFont(font);
    String line = "";
    int length = text.length();
    for (int pos = 0; pos < length; pos++) {
      if (font.stringWidth(line) < width) {
        line += text.charAt(pos) + "";
      }
    }
    // Because the check uses width - 10, a text just under the limit is shortened too: with width
    // 100, a 95-pixel label gets "..".
    if (font.stringWidth(line) >= width - 10) {
      line = line.substring(0, line.length() - 2) + "..";
    }
    if (align == 0) {
      g.drawString(line, x, y, Graphics.BOTTOM | Graphics.LEFT);
      return;
    }
    // Align 1 centres the line within [x, x + width]. Any other value apart from 0 draws nothing.
    if (align == 1) {
      g.drawString(line, x + (width / 2), y, Graphics.BOTTOM | Graphics.HCENTER);
    }
  }

  /**
   * Called during paint by whichever control is highlighted. It shifts the current screen's scroll
   * offset just enough to bring the item between the tab bar and the soft-key strip, and requests
   * another paint to show the result. With a 320-pixel screen and 16-pixel lines, a bottom at 330
   * moves the offset up by 330 - 320 + 17 = 27.
   */
  private void ensureVisible(int top, int bottom) {
    if (bottom > screenHeightStatic - (lineHeight + 1)) {
      screenScroll[currentScreen] = screenScroll[currentScreen] - (bottom - screenHeightStatic + (lineHeight + 1));
      repaint();
      return;
    }
    // A top above lineHeight + 12 moves content down: a top of 10 with 16-pixel lines adds 28 - 10
    // = 18.
    if (top < lineHeight + 12) {
      screenScroll[currentScreen] = screenScroll[currentScreen] + lineHeight + 12 - top;
      repaint();
    }
  }

  private void drawSendPictureScreen(Graphics g) {
    // Confirmation for sending the captured picture: "Ya" on the left sends, and "Tidak" on the
    // right closes the camera player and returns to the chat.
    g.setColor(whiteColor);
    g.fillRect(0, 0, screenWidthStatic, screenHeightStatic);

    // Draw the picture if available
    if (pendingImage != null) {
      int centerX = (screenWidthStatic / 2);
      g.drawImage(pendingImage, centerX, 35, Graphics.TOP | Graphics.HCENTER);
    }
    // Emoticon mode 0 keeps the question text literal; it sits two lines above the bottom.
    this.drawWrappedParagraph("Kamu yakin, kamu mau kirim gambar ?", 0, 15,
        screenHeightStatic - (2 * lineHeight), 0, 0, 0, screenHeightStatic, normalFont, g, 0, 0);

    if (errorState == 0) {
      leftSoftLabel = "Ya";
      rightSoftLabel = "Tidak";
    }
    drawSoftKeyBar(2, g);
  }

  private static int textWidthAfter(String text, int x) {
    // Same value that drawTextLine returns for text drawn at x, so measurement matches drawing.
    return x + normalFont.stringWidth(text) + 1;
  }

  // Compute the bottom of a wrapped paragraph without drawing it
  private static int measureParagraph(String text, int indent, int margin, int y, int width,
      Graphics g) {
    // Runs the same word wrap as drawWrappedParagraph over the normal font, without drawing. It
    // returns the y one line below the last line, which drawChatMessages uses to measure a whole
    // chat.
    String line = "";
    g.setFont(normalFont);
    int startY = y;
    int length = text.length();
    // Matches drawWrappedParagraph, which derives its width from screenWidthStatic with the same
    // margin term.
    int usableWidth = width - 2 * margin - 3;

    for (int pos = 0; pos < length; pos++) {
      int lineIndent;
      // The indent applies only to the first line, i.e. while y has not moved yet.
      if (y == startY) {
        lineIndent = indent;
      } else {
        lineIndent = 0;
      }

      // When the line has reached the usable width, a break point is chosen and the current
      // character is retried on the next line.
      if (normalFont.stringWidth(line) >= usableWidth - lineIndent) {
        // The loop increment brings pos back to the same character, so it is not lost.
        pos--;
        int breakAt = 0;
        int lineLength = line.length();
        // Prefers the last space. For example, "hello wor" overflowing breaks at index 5, giving
        // "hello", and the remainder " wor" is trimmed to "wor".
        for (int back = 0; back < lineLength; back++) {
          if (line.charAt(lineLength - 1 - back) == ' ') {
            breakAt = lineLength - 1 - back;
            break;
          }

          // With no space, the break falls just after the last ':', ';', '/', '.' or ','. For
          // "abc,defgh", breakAt = 4 gives "abc," and "defgh".
          if (back == lineLength - 1) {
            for (int mark = 0; mark < lineLength; mark++) {
              if (line.charAt(lineLength - 1 - mark) == ':'
                  || line.charAt(lineLength - 1 - mark) == ';'
                  || line.charAt(lineLength - 1 - mark) == '/'
                  || line.charAt(lineLength - 1 - mark) == '.'
                  || line.charAt(lineLength - 1 - mark) == ',') {
                breakAt = lineLength - mark;
                break;
              }
              if (mark == lineLength - 1) {
                // With neither, the last two characters move to the next line.
                breakAt = lineLength - 2;
              }
            }
          }
        }

        // The remainder, trimmed, starts the next line before the retried character is added.
        String rest = line.substring(breakAt);
        line = rest.trim();
        y += normalFont.getHeight();
      } else {
        line += text.charAt(pos) + "";
      }
    }

    // The returned y is one line below the last line, the same convention drawWrappedParagraph
    // uses.
    return y + normalFont.getHeight();
  }

  private int drawWrappedParagraph(String text, int indent, int margin, int y, int emoteMode,
      int color, int clipTop, int clipBottom, Font font, Graphics g, int align, int itemIndex) {
    // Wraps text as measureParagraph does and draws each finished line that falls inside [clipTop,
    // clipBottom], with emoticons when emoteMode is 1. A non-zero itemIndex makes the paragraph
    // selectable, outlining it and scrolling it into view when highlighted.
    String line = "";
    g.setFont(font);
    int startY = y;
    int length = text.length();
    // Padding only affects index lookups; characters are read for pos below the original length,
    // so the padding itself is not added.
    String padded = text + "   ";
    // Width is derived from the screen, not passed in, so margin alone sets the left and right
    // inset.
    int usableWidth = screenWidthStatic - 2 * margin - 3;

    for (int pos = 0; pos < length; pos++) {
      int lineIndent;
      if (y == startY) {
        lineIndent = indent;
      } else {
        lineIndent = 0;
      }

      // The first line is narrowed by the indent, which lets chat text start after the sender name
      // and wrap back to the margin.
      if (font.stringWidth(line) >= usableWidth - lineIndent) {
        pos--;
        int breakAt = 0;
        int lineLength = line.length();
        for (int back = 0; back < lineLength; back++) {
          if (line.charAt(lineLength - 1 - back) == ' ') {
            breakAt = lineLength - 1 - back;
            break;
          }

          if (back == lineLength - 1) {
            for (int mark = 0; mark < lineLength; mark++) {
              if (line.charAt(lineLength - 1 - mark) == ':'
                  || line.charAt(lineLength - 1 - mark) == ';'
                  || line.charAt(lineLength - 1 - mark) == '/'
                  || line.charAt(lineLength - 1 - mark) == '.'
                  || line.charAt(lineLength - 1 - mark) == ',') {
                breakAt = lineLength - mark;
                break;
              }
              if (mark == lineLength - 1) {
                breakAt = lineLength - 2;
              }
            }
          }
        }

        String rest = line.substring(breakAt);
        String head = line.substring(0, breakAt);
        // Lines outside the clip range are skipped but still advance y, so scrolled-away text
        // keeps its place in the layout.
        if (y >= clipTop & y <= clipBottom) {
          if (emoteMode == 1) {
            drawEmoteText(head, margin + lineIndent, y, color, g);
          } else {
            drawTextLine(head, margin + lineIndent, y, color, font, align, g);
          }
        }
        // The head is drawn before y moves, so each line's baseline is y.
        line = rest.trim();
        y += font.getHeight();
      } else {
        // The last line is drawn when its final character has been added, since no overflow will
        // trigger it.
        line += padded.charAt(pos) + "";
        if (pos == length - 1 && (y >= clipTop & y <= clipBottom)) {
          if (emoteMode == 1) {
            drawEmoteText(line, margin + lineIndent, y, color, g);
          } else {
            drawTextLine(line, margin + lineIndent, y, color, font, align, g);
          }
        }
      }
    }

    // Index 0 is reserved for non-selectable text. The outline spans from one line above the first
    // baseline to below the last line.
    if (itemIndex == selectedItem[currentScreen] & itemIndex != 0) {
      g.setColor(highlightColor);
      g.drawRect(3, startY - lineHeight, screenWidthStatic - 6, y + font.getHeight() - startY);
      selectionTop[currentScreen] = startY;
      selectionBottom[currentScreen] = y + font.getHeight();
      ensureVisible(selectionTop[currentScreen], selectionBottom[currentScreen]);
    }

    // Empty text skips the loop and still returns one line below y.
    return y + font.getHeight();
  }

  private static int drawTextLine(String text, int x, int y, int color, Font font, int align,
      Graphics g) {
    // Draws one line with its baseline at y and returns x + text width + 1. Alignment changes
    // where text is drawn but not the returned value.
    g.setFont(font);
    // Values above the palette's last index are used directly as RGB; smaller values pick a
    // palette slot.
    if (color > paletteColors.length - 1) {
      g.setColor(color);
    } else {
      g.setColor(paletteColors[color]);
    }
    if (align == 0) {
      g.drawString(text, x, y, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (align == 1) {
      g.drawString(text, (screenWidthStatic / 2), y, Graphics.BOTTOM | Graphics.HCENTER);
    }
    if (align == 2) {
      g.drawString(text, screenWidthStatic - 5, y, Graphics.BOTTOM | Graphics.RIGHT);
    }
    // The return is based on x even for centred or right-aligned text.
    return x + font.stringWidth(text) + 1;
  }

  // Draw text replacing emoticon codes with their images
  private static void drawEmoteText(String text, int x, int y, int color, Graphics g) {
    // Scans the text in character pairs. Plain characters collect in pending until a pair matches
    // an emoticon code; then pending is drawn, the icon follows, and the second character of the
    // pair is skipped. For "hi :)", "hi " is drawn, then icon 8.
    String padded = text + "  ";
    String pending = "";
    int currentX = x;
    // Two spaces of padding make pos + 1 valid at the last real character; the loop stops at the
    // original length.
    int limit = padded.length() - 2;

    for (int pos = 0; pos < limit; pos++) {
      char first = padded.charAt(pos);
      char second = padded.charAt(pos + 1);
      String pair = "" + first + second;
      int matched = 0;
      int code = 0;
      // The pair is lower-cased before comparing, so ":D" matches ":d".
      while (code <= emoticonMaxIndex) {
        if (pair.toLowerCase().compareTo(emoticonCodes[code]) != 0) {
          code++;
          continue;
        }
        // Text and icons always use the normal font here, whatever font the caller used for plain
        // lines.
        int textEnd = drawTextLine(pending, currentX, y, color, normalFont, 0, g);
        currentX = drawEmoteIcon(textEnd, y, code, g);
        pending = "";
        // Skips the pair's second character, which the icon replaces.
        pos++;
        matched = 1;
        break;
      }
      if (matched == 0) {
        pending += padded.charAt(pos) + "";
      }
    }
    // Flushes text left after the last emoticon; an empty pending draws nothing visible.
    drawTextLine(pending, currentX, y, color, normalFont, 0, g);
  }

  /*****************************************************************************************
   *                        COLOR SCHEME & THEME MANAGEMENT                              *
   ******************************************************************************************/
  // Apply selected color theme
  private static void applyTheme() {
    // Sets the four theme colors from the first themeFlags slot among 0-4 that is 1. When none is
    // set, the colors stay as they were.
    if (themeFlags[0] == 1) {
      highlightColor = 16639998;
      panelColor = 16561919;
      accentColor = 16744447;
      outlineColor = 16473343;
      return;
    }
    if (themeFlags[1] == 1) {
      highlightColor = 16770790;
      panelColor = 16760767;
      accentColor = 16754599;
      outlineColor = 16744319;
      return;
    }
    if (themeFlags[2] == 1) {
      highlightColor = 16766900;
      panelColor = 16757860;
      accentColor = 16750120;
      outlineColor = 16744192;
      return;
    }
    if (themeFlags[3] == 1) {
      highlightColor = 13948159;
      panelColor = 9211135;
      accentColor = 7368959;
      outlineColor = 6579455;
      return;
    }
    // The last theme assigns the same four colors in a different order and has no return, since it
    // is the final check.
    if (themeFlags[4] == 1) {
      highlightColor = 14286809;
      outlineColor = 51200;
      accentColor = 56320;
      panelColor = 10078361;
    }
  }

  private int drawTextLink(int x, int y, String label, String action, int index, Graphics g) {
    // Draws a one-line label with its baseline at y. It moves to x = 4 on the next line when the
    // label would reach 8 pixels from the right edge, and returns y + lineHeight + 2.
    g.setFont(normalFont);
    g.setColor(outlineColor);

    // For example, on a 240-pixel screen, a 230-pixel label at x = 10 wraps to the next line.
    if (normalFont.stringWidth(label) + x > screenWidthStatic - 8) {
      x = 4;
      y += lineHeight;
    }

    // Selected links get a filled box sized for the bold font and white bold text.
    if (selectedItem[currentScreen] == index) {
      pendingAction = action;

      g.setColor(outlineColor);
      g.fillRect(x - 2, y - boldFont.getHeight(), boldFont.stringWidth(label) + 4, lineHeight + 2);
      selectionTop[currentScreen] = y;
      selectionBottom[currentScreen] = y + lineHeight + 2;
      ensureVisible(selectionTop[currentScreen], selectionBottom[currentScreen]);

      g.setFont(boldFont);
      g.setColor(whiteColor);
      g.drawString(label, x, y, Graphics.BOTTOM | Graphics.LEFT);
    } else {
      g.setFont(normalFont);
      // Unselected links use palette slot 4.
      g.setColor(paletteColors[4]);
      g.drawString(label, x, y, Graphics.BOTTOM | Graphics.LEFT);
    }

    return y + lineHeight + 2;
  }

  private static int drawEmoteIcon(int x, int y, int index, Graphics g) {
    // The image is anchored bottom-left on the text baseline.
    g.drawImage(emoteImages[index], x, y, Graphics.BOTTOM | Graphics.LEFT);
    // Advances 16 pixels for a 14-pixel icon, leaving a 2-pixel gap before the following text.
    return x + 16;
  }

  /*****************************************************************************************
   *                        INPUT HANDLING & COMMAND PROCESSING                           *
   ******************************************************************************************/
  public final void commandAction(Command command, Displayable displayable) {
    // Handles commands from three sources: the per-field text editors (when the highlighted
    // control is a text box), the shared chat inputBox, and the camera screen. Each branch that
    // leaves an editor hands the display back to this canvas through max99.
    if (pendingAction.compareTo("-1=-1=[textbox]=-1=") == 0) {
      // OK stores the trimmed editor text in the field that was highlighted when the editor
      // opened; back discards the edit.
      if (command == okCommands[activeTextIndex]) {
        fieldValues[activeTextIndex] = textBoxes[activeTextIndex].getString().trim();
        max99.curr = this;
        max99.dsp.setCurrent(this);
        return;
      }
      if (command == backCommands[activeTextIndex]) {
        max99.curr = this;
        max99.dsp.setCurrent(this);
        return;
      }
    }
    // Handle input screen send button
    if (command == sendCommand) {
      // An empty message does nothing and the editor stays open.
      if (inputBox.getString().compareTo("") != 0) {
        submitChatInput(0);
        currentScreen = 7;
        max99.curr = this;
        max99.dsp.setCurrent(this);
        return;
      }
    } else if (command == backCommand) {
      // Handle input screen Back button
      currentScreen = 7;
      // Back clears the draft and returns to the chat.
      inputBox.setString("");
      max99.curr = this;
      max99.dsp.setCurrent(this);
      return;
    } else if (command == emoteCommand) {
      // Handle emote button in input screen
      currentScreen = 21;
      max99.curr = this;
      max99.dsp.setCurrent(this);
      // Screen 21 is the emoticon picker; the chosen code is appended to inputBox when the user
      // confirms in onLeftSoftKey or with FIRE.
      setCommandListener(this);
      repaint();
      return;
    } else if (command == templateCommand) {
      // Handle template button in input screen
      openTemplateMenu();
      // openTemplateMenu has already switched to list screen 20, so only the display needs to
      // return to the canvas.
      max99.curr = this;
      max99.dsp.setCurrent(this);
      setCommandListener(this);
      repaint();
      return;
    } else if (command == CameraThread.backCommand) {
      // Leaving the camera closes its player before the canvas is shown again.
      CommandHandler.camera.player.close();
      max99.curr = this;
      max99.dsp.setCurrent(this);
      return;
    } else if (command == CameraThread.captureCommand) {
      // Capture runs the picture action through the common handler.
      pendingAction = "[picture]=0=0=0=";
      CommandHandler.handleCommand();
    }
  }

  /**
   * Shows the ten templates (fields 30-39) in the generic list. It records the current screen so
   * back returns there.
   */
  public static void openTemplateMenu()
  {
    listItems = new String[] { fieldValues[30], fieldValues[31], fieldValues[32],
        fieldValues[33], fieldValues[34], fieldValues[35], fieldValues[36], fieldValues[37],
        fieldValues[38], fieldValues[39] };
    promptTitle = "Tambah Template";
    // "47" tags list choices as template picks, and onRightSoftKey uses it to return to the right
    // input.
    promptAction = "47";
    screenScroll[20] = lineHeight + 12;
    selectedItem[20] = 0;
    // Must be set before currentScreen changes, or back from the list would return to the list
    // itself.
    returnScreen = currentScreen;
    currentScreen = 20;
  }

  // Submit chat input text
  public static void submitChatInput(int source) {
    // Sends the typed text for the selected tab by its type and echoes it locally. Source 1 takes
    // typedText from the inline bar and source 0 takes the inputBox; both are cleared. Resetting
    // the user's scroll delta lets the view follow the new message.
    scrollDeltas.setElementAt("0", selectedIndex);
    String text = "";

    if (source == 1) {
      text = typedText.trim();
      typedText = "";
    } else if (source == 0) {
      text = inputBox.getString().trim();
      inputBox.setString("");
    }
    // The tab is read once; sends and echoes all use this name or currentChatName.
    String tabName = "" + tabNames.elementAt(selectedIndex);
    // Rooms are checked separately from the private, group and multi-set chain below; a room tab
    // matches none of those types.
    if (("" + tabTypes.elementAt(selectedIndex)).compareTo("r") == 0) {
      // Send chat message to room
      CommandHandler.connection.send(RequestBuilder.messageRequest(currentChatName, text));
      // Text starting with "/" is sent but not echoed, so commands do not show up as chat lines.
      if (!text.startsWith("/")) {
        int chat = CommandHandler.findOrAddChat(tabName, 1, 0);
        CommandHandler.addMessage(fieldValues[5], text, "3", "0", chat, 0);
      }
    }
    // Private chats, groups and multi-set tabs each send a different request and echo into a chat
    // found or added by type number 0, 2 or 3.
    if (("" + tabTypes.elementAt(selectedIndex)).compareTo("p") == 0) {
      // Send chat message to private chat
      CommandHandler.connection.send(RequestBuilder.sendMessage(text, tabName));
      if (!text.startsWith("/")) {
        int chat = CommandHandler.findOrAddChat(tabName, 0, 1);
        CommandHandler.addMessage(fieldValues[5], text, "3", "0", chat, 0);
        return;
      }
    } else if (("" + tabTypes.elementAt(selectedIndex)).compareTo("g") == 0) {
      // Send group chat message
      CommandHandler.connection.send(RequestBuilder.groupRequest(tabName, text));
      if (!text.startsWith("/")) {
        int chat = CommandHandler.findOrAddChat(tabName, 2, 0);
        CommandHandler.addMessage(fieldValues[5], text, "3", "0", chat, 0);
        return;
      }
    } else if (("" + tabTypes.elementAt(selectedIndex)).compareTo("gr") == 0) {
      // Multi set tab
      if (groupMode == 0) {
        // groupMode 0 treats the multi-set tab like a room.
        CommandHandler.connection.send(RequestBuilder.messageRequest(currentChatName, text));
        if (!text.startsWith("/")) {
          int chat = CommandHandler.findOrAddChat(tabName, 3, 0);
          CommandHandler.addMessage(fieldValues[5], text, "3", "0", chat, 0);
          return;
        }
      } else if (groupMode == 1) {
        // groupMode 1 wraps the text as "mmsg#<chat>%<text>" and sends it to the lower-cased
        // multi-set nick in field 26, without a local echo.
        CommandHandler.connection.send(RequestBuilder.sendMessage(
            "mmsg#" + currentChatName + "%" + text, fieldValues[26].toLowerCase().trim()));
        groupMode = 0;
      }
    }
  }

  /**
   * Left key. A popup blocks it. It closes the sub menu first and then the menu. It types while
   * the inline bar is open, steps chats left, and goes from rooms to contacts or left in the
   * emoticon picker.
   */
  private void moveLeft(int keyCode) {
    if (errorState == 1) {
      return;
    }
    // The first press closes only the sub menu; the second closes the main menu.
    if (menuOpen == 1) {
      if (subMenuOpen == 1) {
        subMenuOpen = 0;
      } else {
        menuOpen = 0;
      }
      repaint();
      return;
    }
    if (currentScreen == 7) {
      // The key is forwarded so a digit key the device maps to LEFT still types.
      if (typingActive == 1) {
        handleKeypadText(keyCode);
        return;
      }
      // Leaving layout 1 while also moving one tab left keeps the same visible pair: with tabs 1|2
      // and tab 2 active, the view becomes 1|2 with tab 1 active. From tab 0 in layout 0, the
      // rooms screen opens instead.
      if (tabLayoutMode == 1) {
        tabLayoutMode = 0;
      } else if (selectedIndex == 0) {
        currentScreen = 6;
      }
      if (selectedIndex > 0) {
        selectedIndex--;
      }
      repaint();
      return;
    }
    // Screen 6 goes back to the contacts screen (5); the picker moves its selection one cell left.
    if (currentScreen == 6) {
      currentScreen = 5;
    } else if (currentScreen == 21 && selectedItem[currentScreen] > 0) {
      selectedItem[currentScreen]--;
    }
    repaint();
  }

  /**
   * Right key. A popup blocks it. In the menu it opens the highlighted item's sub menu if it has
   * one. Otherwise it types, steps chats right, moves the picker, or goes from contacts to rooms
   * and from rooms to the open chats.
   */
  private void moveRight(int keyCode) {
    if (errorState == 1) {
      return;
    }
    if (menuOpen == 1) {
      // subMenuHighlight was set by the highlighted menu row during the last paint, so items
      // without sub items leave the sub menu closed.
      subMenuOpen = subMenuHighlight;
      subMenuIndex = 0;
      repaint();
      return;
    }
    // The picker stops at the last emoticon.
    if (currentScreen == 21) {
      if (selectedItem[currentScreen] < emoticonMaxIndex) {
        selectedItem[currentScreen]++;
      }
    } else {
      if (currentScreen == 7) {
        if (typingActive == 1) {
          handleKeypadText(keyCode);
          return;
        }
        // First step from layout 0 switches to layout 1 and keeps the pair (1|2 with tab 1 active
        // becomes 1|2 with tab 2 active). Further steps slide the pair: 2|3 with tab 3 active.
        if (selectedIndex < tabNames.size() - 1) {
          selectedIndex++;
          if (tabLayoutMode == 0) {
            tabLayoutMode = 1;
          }
        }
        repaint();
        return;
      }
      // The chats screen opens only when at least one tab exists.
      if (currentScreen == 6) {
        if (tabNames.size() > 0) {
          currentScreen = 7;
          pendingAction = "2=2=2=2=";
        }
      } else if (currentScreen == 5) {
        currentScreen = 6;
      }
    }
    repaint();
  }

  /**
   * Up key: scrolls the popup, wraps the menu highlight, types, scrolls the chat back, moves the
   * picker a row up, wraps screen 20's list, or moves the selection up.
   */
  private void moveUp(int keyCode) {
    if (errorState == 1) {
      // Scrolls back one line at a time until the popup's top is reached at 0.
      if (popupScroll < 0) {
        popupScroll += lineHeight;
      }
      repaint();
      return;
    }
    if (menuOpen == 1) {
      // The clipped repaint below covers only the menu, so the chat is not redrawn under it.
      drawChatFlag = 0;
      if (subMenuOpen == 1) {
        if (subMenuIndex > -1) {
          // Wraps: moving up from the first sub item selects the last one.
          subMenuIndex = (subMenuIndex == 0 ? subMenuItems.length - 1 : subMenuIndex - 1);
          // Repaints only the sub menu's rectangle, which matches drawMenuBar's placement.
          repaint(15, screenHeightStatic - lineHeight - 1 - subMenuItems.length
                  * (lineHeight + 3) - 10, (screenWidthStatic / 2) + 30, subMenuItems.length
                  * (lineHeight + 3));
        }
        return;
      }
      if (menuIndex > -1) {
        // Wraps the main menu the same way: up from item 0 goes to the last item.
        menuIndex = (menuIndex == 0 ? menuLabels.length - 1 : menuIndex - 1);
        repaint(2,
            screenHeightStatic - lineHeight - 1 - menuLabels.length * (lineHeight + 3),
            (screenWidthStatic / 2) + 30, menuLabels.length * (lineHeight + 3));
      }
      return;
    }
    if (currentScreen == 7) {
      if (typingActive == 1) {
        handleKeypadText(keyCode);
        return;
      }
      // The chat scrolls back two lines per press while the top of the content is above y = 40.
      // Past that point the key falls through to the generic selection code below.
      if (Integer.parseInt("" + scrollOffsets.elementAt(selectedIndex))
          + Integer.parseInt("" + scrollDeltas.elementAt(selectedIndex)) < 40) {
        int delta = Integer.parseInt("" + scrollDeltas.elementAt(selectedIndex));
        delta += 2 * lineHeight;
        scrollDeltas.setElementAt(delta + "", selectedIndex);
        repaint();
        return;
      }
    } else {
      if (currentScreen == 21) {
        // Moves one picker row up; in the first row it does nothing.
        if (selectedItem[currentScreen] > emoteColumns - 1) {
          selectedItem[currentScreen] -= emoteColumns;
          repaint();
        }
        return;
      }
      // Screen 20 wraps from the top to the last item. When the list is taller than the screen
      // minus three lines, it scrolls so the last row ends above the soft keys.
      if (currentScreen == 20) {
        if (selectedItem[currentScreen] > 0) {
          selectedItem[currentScreen]--;
        } else {
          if (selectedItem[currentScreen] != 0) {
            return;
          }
          selectedItem[currentScreen] = itemCount;
          // For example, with 20 items, 16-pixel lines and a 320-pixel screen, 360 > 272, so the
          // offset becomes -(360 - 320 + 18) = -58.
          if (itemCount * (lineHeight + 2) > screenHeightStatic - (3 * lineHeight)) {
            screenScroll[currentScreen] = 0 - (itemCount * (lineHeight + 2)
                - screenHeightStatic + lineHeight + 2);
          }
        }
        repaint();
        return;
      }
    }
    // On other screens the selection moves up until item 0; a further press resets the scroll to
    // the top.
    if (selectedItem[currentScreen] > 0) {
      selectedItem[currentScreen]--;
      repaint();
      return;
    }
    if (selectedItem[currentScreen] == 0) {
      screenScroll[currentScreen] = lineHeight + 12;
      repaint();
    }
  }

  /**
   * Down key, mirroring moveUp: scrolls the popup while more text lies below, wraps the menu,
   * types, scrolls the chat forward, moves the picker a row down, wraps screen 20's list, or moves
   * the selection down to itemCount.
   */
  private void moveDown(int keyCode) {
    if (errorState == 1) {
      // popupContentHeight comes from the last paint, which already includes the current scroll,
      // so scrolling stops once the text's end is within the screen.
      if (popupScroll > 0 || popupContentHeight > screenHeightStatic - lineHeight + 1) {
        popupScroll -= lineHeight;
      }
      repaint();
      return;
    }
    if (menuOpen == 1) {
      drawChatFlag = 0;
      if (subMenuOpen == 1) {
        if (subMenuIndex < subMenuItems.length) {
          // Wraps from the last sub item back to the first.
          subMenuIndex = (subMenuIndex == subMenuItems.length - 1 ? 0 : subMenuIndex + 1);
          repaint(15, screenHeightStatic - lineHeight - 1 - subMenuItems.length
                  * (lineHeight + 3) - 10, (screenWidthStatic / 2) + 30, subMenuItems.length
                  * (lineHeight + 3));
        }
        return;
      }
      if (menuIndex < menuLabels.length) {
        menuIndex = (menuIndex == menuLabels.length - 1 ? 0 : menuIndex + 1);
        repaint(2,
            screenHeightStatic - lineHeight - 1 - menuLabels.length * (lineHeight + 3),
            (screenWidthStatic / 2) + 30, menuLabels.length * (lineHeight + 3));
      }
      return;
    }
    if (currentScreen == 7) {
      if (typingActive == 1) {
        handleKeypadText(keyCode);
        return;
      }
      // Reduces the user's scroll two lines at a time until it is below two lines; the automatic
      // offset then keeps the newest messages in view.
      if (Integer.parseInt("" + scrollDeltas.elementAt(selectedIndex)) >= 2 * lineHeight) {
        int delta = Integer.parseInt("" + scrollDeltas.elementAt(selectedIndex));
        delta -= 2 * lineHeight;
        scrollDeltas.setElementAt(delta + "", selectedIndex);
        repaint();
        return;
      }
    } else {
      if (currentScreen == 21) {
        // Moves a full row down only while a cell exists there. With 35 emoticons and 12 columns,
        // this works from index 0 to 23.
        if (selectedItem[currentScreen] < emoticonMaxIndex - emoteColumns + 1) {
          selectedItem[currentScreen] += emoteColumns;
          repaint();
        }
        return;
      }
      if (currentScreen == 20) {
        if (selectedItem[currentScreen] < itemCount) {
          selectedItem[currentScreen]++;
          repaint();
          return;
        }
        // Wraps from the last list item back to the first and resets the scroll.
        if (selectedItem[currentScreen] == itemCount) {
          selectedItem[currentScreen] = 0;
          screenScroll[currentScreen] = lineHeight + 12;
          repaint();
        }
        return;
      }
    }

    // The generic case stops at itemCount and does not wrap.
    if (selectedItem[currentScreen] < itemCount) {
      selectedItem[currentScreen]++;
      repaint();
    }
  }

  /**
   * Left soft key. It dismisses a popup, opens the menu or runs pendingAction depending on the
   * caption, and then applies screen-specific steps. Those later checks see whatever screen the
   * handler or the menu has left current.
   */
  private void onLeftSoftKey() {
    // The popup scroll is reset on every press, popup or not.
    popupScroll = 0;
    if (errorState == 1) {
      popupScroll = 0;
      if (popupImage != null) {
        popupImage = null;
      }
      errorState = 0;
      repaint();
      return;
    }
    // The caption was set by the last paint, so the key acts on what is on screen.
    if (leftSoftLabel.compareTo("Menu") == 0) {
      menuOpen = 1;
      menuIndex = 0;
      subMenuIndex = 0;
      subMenuOpen = 0;
      repaint();
    } else if (leftSoftLabel.compareTo("Pilih") == 0) {
      // Runs the action of the control highlighted in the last frame.
      CommandHandler.handleCommand();
    }

    // While typing, the caption is "Pilihan" from drawInputBar, so neither branch above ran. This
    // opens the message menu list, tagged "50", on screen 20.
    if (currentScreen == 7 & typingActive == 1) {
      String[] options = { "Kirim", "Tambahkan emot", "Tambahkan Template", "Sisipkan symbol" };
      listItems = options;
      promptAction = "50";
      promptTitle = "Tulis pesan menu";
      screenScroll[20] = lineHeight + 12;
      selectedItem[20] = 0;
      returnScreen = currentScreen;
      currentScreen = 20;
      repaint();
    }

    // Confirms the picture send and returns to the contacts screen.
    if (currentScreen == 19) {
      currentScreen = 5;
      CommandHandler.connection.send(RequestBuilder.fileRequest(currentChatName, "1", ""));
    }

    // With active typing, the chosen code goes into the inline text; otherwise it is appended to
    // inputBox, which is shown again.
    if (currentScreen == 21) {
      if (featureFlags[7] == 1 & typingActive == 1) {
        typedText += emoticonCodes[selectedItem[currentScreen]];
        currentScreen = 7;
        repaint();
        return;
      }
      String current = inputBox.getString();
      inputBox.setString(current + emoticonCodes[selectedItem[currentScreen]]);
      max99.curr = inputBox;
      max99.dsp.setCurrent(inputBox);
      inputBox.setCommandListener(this);
      return;
    }
    // The key-mapping screen only repaints, so its key-code line shows this key's code.
    if (currentScreen == 26) {
      repaint();
      return;
    }
  }

  /**
   * Right soft key. It dismisses a popup or the menu, opens contact options, toggles or opens chat
   * input, refreshes rooms, or goes back to a fixed parent screen for each screen id.
   */
  private void onRightSoftKey() {
    popupScroll = 0;
    if (errorState == 1) {
      errorState = 0;
      popupScroll = 0;
      if (popupImage != null) {
        popupImage = null;
      }
      repaint();
      return;
    }
    // Closing the menu also resets both highlights, so it reopens on the first item.
    if (menuOpen == 1) {
      menuIndex = 0;
      subMenuIndex = 0;
      menuOpen = 0;
      subMenuOpen = 0;
      repaint();
      return;
    }
    // pendingAction is the highlighted contact row's action, e.g. "5=-1=1=bob=" splits into "5",
    // "-1", "1", "bob".
    if (rightSoftLabel.compareTo("Pilihan") == 0) {
      // Part 2 gives the status ("1" online, "2" offline) and picks the options list; part 3 is
      // the contact name, used as the list title.
      String[] parts = CommandHandler.splitString(pendingAction, '=');
      if (parts[2].compareTo("1") == 0) {
        listItems = new String[] { "Chat", "Kirim surat", "Kirim gambar",
            "Kirim pesan suara", "Hapus kontak", "Lihat profil" };
        promptAction = "46";
      } else if (parts[2].compareTo("2") == 0) {
        listItems = new String[] { "Kirim surat", "Hapus kontak", "Lihat profil" };
        promptAction = "46";
      }
      promptTitle = parts[3];
      screenScroll[20] = lineHeight + 12;
      selectedItem[20] = 0;
      returnScreen = currentScreen;
      currentScreen = 20;
      repaint();
      return;
    }
    // With active typing on, the key opens or closes the inline bar and clears its text, starting
    // in multi-tap mode. Otherwise it opens the full-screen inputBox, first resetting groupMode so
    // the message is a plain send.
    if (currentScreen == 7 & menuOpen == 0) {
      // Input chat box
      if (featureFlags[7] == 1) {
        if (typingActive == 1) {
          typingActive = 0;
          directInputMode = 0;
          typedText = "";
          repaint();
          return;
        }
        typingActive = 1;
        typedText = "";
        directInputMode = 0;
        repaint();
        return;
      }
      groupMode = 0;
      max99.curr = inputBox;
      max99.dsp.setCurrent(inputBox);
      inputBox.setCommandListener(this);
    } else if (currentScreen == 6 & menuOpen == 0) {
      // On the rooms screen this key asks the server for a fresh room list.
      CommandHandler.connection.send(RequestBuilder.roomListRequest());
      menuOpen = 0;
      repaint();
    } else if (currentScreen == 0 || currentScreen == 3 || currentScreen == 4) {
      // Registration, connection and forgot-password screens return to login.
      currentScreen = 2;
      repaint();
    } else if (currentScreen == 2) {
      // From login this key quits the app.
      midletApp.exitMIDlet();
    } else if (currentScreen == 13 || currentScreen == 8 || currentScreen == 9
        || currentScreen == 23 || currentScreen == 24 || currentScreen == 25
        || currentScreen == 27 || currentScreen == 28 || currentScreen == 29) {
      // These screens all return to contacts (5).
      currentScreen = 5;
      repaint();
    } else if (currentScreen == 11 || currentScreen == 15 || currentScreen == 16
        || currentScreen == 17 || currentScreen == 22) {
      // These screens return to rooms (6).
      currentScreen = 6;
      repaint();
    } else if (currentScreen == 14) {
      // Service pages return to the screen recorded when they were opened.
      currentScreen = returnScreen;
      repaint();
    } else if (currentScreen == 18) {
      // Setup returns to chats when any chat exists, otherwise to rooms.
      if (chatSenderLists.size() > 0) {
        currentScreen = 7;
      } else {
        currentScreen = 6;
      }
      repaint();
    } else if (currentScreen == 19) {
      // Cancelling the picture confirmation closes the camera player and returns to the chat.
      CommandHandler.camera.player.close();
      currentScreen = 7;
      repaint();
    } else if (currentScreen == 20) {
      // Back from the template list returns to whichever input was in use: the inline bar while
      // typing, otherwise the inputBox.
      if (promptAction.compareTo("47") == 0) {
        if (typingActive == 1) {
          currentScreen = 7;
          repaint();
          return;
        }
        max99.curr = inputBox;
        max99.dsp.setCurrent(inputBox);
        inputBox.setCommandListener(this);
        return;
      }
      currentScreen = returnScreen;
      repaint();
    } else if (currentScreen == 21) {
      // Back from the picker goes to the inline bar if typing, otherwise to the inputBox.
      if (typingActive == 1) {
        currentScreen = 7;
        repaint();
        return;
      }
      max99.curr = inputBox;
      max99.dsp.setCurrent(inputBox);
      inputBox.setCommandListener(this);
    }

    if (currentScreen == 26) {
      repaint();
      return;
    }
  }

  // Multi-tap text entry for active typing
  private void handleKeypadText(int keyCode) {
    // Multi-tap text entry for the inline bar. In direct mode a digit key appends its digit;
    // otherwise repeated presses of the same key within 900 ms cycle through its characters by
    // replacing the last one. # toggles the mode and CLEAR or code -8 deletes. Only the input bar
    // is repainted afterwards.
    if (lastKeyName.compareTo(getKeyName(keyCode)) != 0) {
      resetKeyPressState();
    }
    // Pressing a different key first clears all counters, so the first press of the new key
    // appends a new character instead of replacing the previous one.
    lastKeyName = getKeyName(keyCode);

    if (getKeyName(keyCode).equals("1")) {
      // Direct mode appends the digit and repaints a region a little taller than the bar.
      if (directInputMode == 1) {
        typedText += "1";
        repaint(3, screenHeightStatic - (4 * lineHeight), screenWidthStatic - 6, 3 * lineHeight);
        return;
      }
      // Quick repeats raise the count; a pause of 900 ms or more restarts at 1, which appends a
      // new character.
      if (System.currentTimeMillis() - lastPressTimes[1] < 900) {
        pressCounts[1]++;
      } else {
        pressCounts[1] = 1;
      }
      // Key 1 cycles through nine symbols: ". - ? _ / ' ( )" and then "1". A tenth quick press
      // wraps to "." by replacing, because the count is then 10, not 1.
      if (pressCounts[1] % 9 == 1) {
        if (pressCounts[1] == 1) {
          typedText += ".";
        } else {
          typedText = typedText.substring(0, typedText.length() - 1) + ".";
        }
        lastPressTimes[1] = System.currentTimeMillis();
      } else if (pressCounts[1] % 9 == 2) {
        typedText = typedText.substring(0, typedText.length() - 1) + "-";
        lastPressTimes[1] = System.currentTimeMillis();
      } else if (pressCounts[1] % 9 == 3) {
        typedText = typedText.substring(0, typedText.length() - 1) + "?";
        lastPressTimes[1] = System.currentTimeMillis();
      } else if (pressCounts[1] % 9 == 4) {
        typedText = typedText.substring(0, typedText.length() - 1) + "_";
        lastPressTimes[1] = System.currentTimeMillis();
      } else if (pressCounts[1] % 9 == 5) {
        typedText = typedText.substring(0, typedText.length() - 1) + "/";
        lastPressTimes[1] = System.currentTimeMillis();
      } else if (pressCounts[1] % 9 == 6) {
        typedText = typedText.substring(0, typedText.length() - 1) + "'";
        lastPressTimes[1] = System.currentTimeMillis();
      } else if (pressCounts[1] % 9 == 7) {
        typedText = typedText.substring(0, typedText.length() - 1) + "(";
        lastPressTimes[1] = System.currentTimeMillis();
      } else if (pressCounts[1] % 9 == 8) {
        typedText = typedText.substring(0, typedText.length() - 1) + ")";
        lastPressTimes[1] = System.currentTimeMillis();
      } else if (pressCounts[1] % 9 == 0) {
        typedText = typedText.substring(0, typedText.length() - 1) + "1";
        lastPressTimes[1] = System.currentTimeMillis();
      }
    }

    if (getKeyName(keyCode).equals("2")) {
      if (directInputMode == 1) {
        typedText += "2";
        repaint(3, screenHeightStatic - (4 * lineHeight), screenWidthStatic - 6, 3 * lineHeight);
        return;
      }
      if (System.currentTimeMillis() - lastPressTimes[2] < 900) {
        pressCounts[2]++;
      } else {
        pressCounts[2] = 1;
      }
      // Three quick presses of 2 give "a", then "b", then "c" in the same position; a fourth gives
      // "2", and a fifth goes back to "a" by replacing.
      if (pressCounts[2] % 4 == 1) {
        if (pressCounts[2] == 1) {
          typedText += "a";
        } else {
          typedText = typedText.substring(0, typedText.length() - 1) + "a";
        }
        lastPressTimes[2] = System.currentTimeMillis();
      }
      if (pressCounts[2] % 4 == 2) {
        typedText = typedText.substring(0, typedText.length() - 1) + "b";
        lastPressTimes[2] = System.currentTimeMillis();
      }
      if (pressCounts[2] % 4 == 3) {
        typedText = typedText.substring(0, typedText.length() - 1) + "c";
        lastPressTimes[2] = System.currentTimeMillis();
      }
      if (pressCounts[2] % 4 == 0) {
        typedText = typedText.substring(0, typedText.length() - 1) + "2";
        lastPressTimes[2] = System.currentTimeMillis();
      }
    }

    if (getKeyName(keyCode).equals("3")) {
      if (directInputMode == 1) {
        typedText += "3";
        repaint(3, screenHeightStatic - (4 * lineHeight), screenWidthStatic - 6, 3 * lineHeight);
        return;
      }
      if (System.currentTimeMillis() - lastPressTimes[3] < 900) {
        pressCounts[3]++;
      } else {
        pressCounts[3] = 1;
      }
      if (pressCounts[3] % 4 == 1) {
        if (pressCounts[3] == 1) {
          typedText += "d";
        } else {
          typedText = typedText.substring(0, typedText.length() - 1) + "d";
        }
        lastPressTimes[3] = System.currentTimeMillis();
      }
      if (pressCounts[3] % 4 == 2) {
        typedText = typedText.substring(0, typedText.length() - 1) + "e";
        lastPressTimes[3] = System.currentTimeMillis();
      }
      if (pressCounts[3] % 4 == 3) {
        typedText = typedText.substring(0, typedText.length() - 1) + "f";
        lastPressTimes[3] = System.currentTimeMillis();
      }
      if (pressCounts[3] % 4 == 0) {
        typedText = typedText.substring(0, typedText.length() - 1) + "3";
        lastPressTimes[3] = System.currentTimeMillis();
      }
    }

    if (getKeyName(keyCode).equals("4")) {
      if (directInputMode == 1) {
        typedText += "4";
        repaint(3, screenHeightStatic - (4 * lineHeight), screenWidthStatic - 6, 3 * lineHeight);
        return;
      }
      if (System.currentTimeMillis() - lastPressTimes[4] < 900) {
        pressCounts[4]++;
      } else {
        pressCounts[4] = 1;
      }
      if (pressCounts[4] % 4 == 1) {
        if (pressCounts[4] == 1) {
          typedText += "g";
        } else {
          typedText = typedText.substring(0, typedText.length() - 1) + "g";
        }
        lastPressTimes[4] = System.currentTimeMillis();
      }
      if (pressCounts[4] % 4 == 2) {
        typedText = typedText.substring(0, typedText.length() - 1) + "h";
        lastPressTimes[4] = System.currentTimeMillis();
      }
      if (pressCounts[4] % 4 == 3) {
        typedText = typedText.substring(0, typedText.length() - 1) + "i";
        lastPressTimes[4] = System.currentTimeMillis();
      }
      if (pressCounts[4] % 4 == 0) {
        typedText = typedText.substring(0, typedText.length() - 1) + "4";
        lastPressTimes[4] = System.currentTimeMillis();
      }
    }

    if (getKeyName(keyCode).equals("5")) {
      if (directInputMode == 1) {
        typedText += "5";
        repaint(3, screenHeightStatic - (4 * lineHeight), screenWidthStatic - 6, 3 * lineHeight);
        return;
      }
      if (System.currentTimeMillis() - lastPressTimes[5] < 900) {
        pressCounts[5]++;
      } else {
        pressCounts[5] = 1;
      }
      if (pressCounts[5] % 4 == 1) {
        if (pressCounts[5] == 1) {
          typedText += "j";
        } else {
          typedText = typedText.substring(0, typedText.length() - 1) + "j";
        }
        lastPressTimes[5] = System.currentTimeMillis();
      }
      if (pressCounts[5] % 4 == 2) {
        typedText = typedText.substring(0, typedText.length() - 1) + "k";
        lastPressTimes[5] = System.currentTimeMillis();
      }
      if (pressCounts[5] % 4 == 3) {
        typedText = typedText.substring(0, typedText.length() - 1) + "l";
        lastPressTimes[5] = System.currentTimeMillis();
      }
      if (pressCounts[5] % 4 == 0) {
        typedText = typedText.substring(0, typedText.length() - 1) + "5";
        lastPressTimes[5] = System.currentTimeMillis();
      }
    }

    if (getKeyName(keyCode).equals("6")) {
      if (directInputMode == 1) {
        typedText += "6";
        repaint(3, screenHeightStatic - (4 * lineHeight), screenWidthStatic - 6, 3 * lineHeight);
        return;
      }
      if (System.currentTimeMillis() - lastPressTimes[6] < 900) {
        pressCounts[6]++;
      } else {
        pressCounts[6] = 1;
      }
      if (pressCounts[6] % 4 == 1) {
        if (pressCounts[6] == 1) {
          typedText += "m";
        } else {
          typedText = typedText.substring(0, typedText.length() - 1) + "m";
        }
        lastPressTimes[6] = System.currentTimeMillis();
      }
      if (pressCounts[6] % 4 == 2) {
        typedText = typedText.substring(0, typedText.length() - 1) + "n";
        lastPressTimes[6] = System.currentTimeMillis();
      }
      if (pressCounts[6] % 4 == 3) {
        typedText = typedText.substring(0, typedText.length() - 1) + "o";
        lastPressTimes[6] = System.currentTimeMillis();
      }
      if (pressCounts[6] % 4 == 0) {
        typedText = typedText.substring(0, typedText.length() - 1) + "6";
        lastPressTimes[6] = System.currentTimeMillis();
      }
    }

    if (getKeyName(keyCode).equals("7")) {
      if (directInputMode == 1) {
        typedText += "7";
        repaint(3, screenHeightStatic - (4 * lineHeight), screenWidthStatic - 6, 3 * lineHeight);
        return;
      }
      if (System.currentTimeMillis() - lastPressTimes[7] < 900) {
        pressCounts[7]++;
      } else {
        pressCounts[7] = 1;
      }
      // Keys 7 and 9 have four letters each, so they cycle modulo 5 instead of 4.
      if (pressCounts[7] % 5 == 1) {
        if (pressCounts[7] == 1) {
          typedText += "p";
        } else {
          typedText = typedText.substring(0, typedText.length() - 1) + "p";
        }
        lastPressTimes[7] = System.currentTimeMillis();
      }
      if (pressCounts[7] % 5 == 2) {
        typedText = typedText.substring(0, typedText.length() - 1) + "q";
        lastPressTimes[7] = System.currentTimeMillis();
      }
      if (pressCounts[7] % 5 == 3) {
        typedText = typedText.substring(0, typedText.length() - 1) + "r";
        lastPressTimes[7] = System.currentTimeMillis();
      }
      if (pressCounts[7] % 5 == 4) {
        typedText = typedText.substring(0, typedText.length() - 1) + "s";
        lastPressTimes[7] = System.currentTimeMillis();
      }
      if (pressCounts[7] % 5 == 0) {
        typedText = typedText.substring(0, typedText.length() - 1) + "7";
        lastPressTimes[7] = System.currentTimeMillis();
      }
    }

    if (getKeyName(keyCode).equals("8")) {
      if (directInputMode == 1) {
        typedText += "8";
        repaint(3, screenHeightStatic - (4 * lineHeight), screenWidthStatic - 6, 3 * lineHeight);
        return;
      }
      if (System.currentTimeMillis() - lastPressTimes[8] < 900) {
        pressCounts[8]++;
      } else {
        pressCounts[8] = 1;
      }
      if (pressCounts[8] % 4 == 1) {
        if (pressCounts[8] == 1) {
          typedText += "t";
        } else {
          typedText = typedText.substring(0, typedText.length() - 1) + "t";
        }
        lastPressTimes[8] = System.currentTimeMillis();
      }
      if (pressCounts[8] % 4 == 2) {
        typedText = typedText.substring(0, typedText.length() - 1) + "u";
        lastPressTimes[8] = System.currentTimeMillis();
      }
      if (pressCounts[8] % 4 == 3) {
        typedText = typedText.substring(0, typedText.length() - 1) + "v";
        lastPressTimes[8] = System.currentTimeMillis();
      }
      if (pressCounts[8] % 4 == 0) {
        typedText = typedText.substring(0, typedText.length() - 1) + "8";
        lastPressTimes[8] = System.currentTimeMillis();
      }
    }

    if (getKeyName(keyCode).equals("9")) {
      if (directInputMode == 1) {
        typedText += "9";
        repaint(3, screenHeightStatic - (4 * lineHeight), screenWidthStatic - 6, 3 * lineHeight);
        return;
      }
      if (System.currentTimeMillis() - lastPressTimes[9] < 900) {
        pressCounts[9]++;
      } else {
        pressCounts[9] = 1;
      }
      if (pressCounts[9] % 5 == 1) {
        if (pressCounts[9] == 1) {
          typedText += "w";
        } else {
          typedText = typedText.substring(0, typedText.length() - 1) + "w";
        }
        lastPressTimes[9] = System.currentTimeMillis();
      }
      if (pressCounts[9] % 5 == 2) {
        typedText = typedText.substring(0, typedText.length() - 1) + "x";
        lastPressTimes[9] = System.currentTimeMillis();
      }
      if (pressCounts[9] % 5 == 3) {
        typedText = typedText.substring(0, typedText.length() - 1) + "y";
        lastPressTimes[9] = System.currentTimeMillis();
      }
      if (pressCounts[9] % 5 == 4) {
        typedText = typedText.substring(0, typedText.length() - 1) + "z";
        lastPressTimes[9] = System.currentTimeMillis();
      }
      if (pressCounts[9] % 5 == 0) {
        typedText = typedText.substring(0, typedText.length() - 1) + "9";
        lastPressTimes[9] = System.currentTimeMillis();
      }
    }

    if (getKeyName(keyCode).equals("0")) {
      if (directInputMode == 1) {
        typedText += "0";
        repaint(3, screenHeightStatic - (4 * lineHeight), screenWidthStatic - 6, 3 * lineHeight);
        return;
      }
      if (System.currentTimeMillis() - lastPressTimes[0] < 900) {
        pressCounts[0]++;
      } else {
        pressCounts[0] = 1;
      }
      // Key 0 alternates between a space and "0".
      if (pressCounts[0] % 2 == 1) {
        if (pressCounts[0] == 1) {
          typedText += " ";
        } else {
          typedText = typedText.substring(0, typedText.length() - 1) + " ";
        }
        lastPressTimes[0] = System.currentTimeMillis();
      }
      if (pressCounts[0] % 2 == 0) {
        typedText = typedText.substring(0, typedText.length() - 1) + "0";
        lastPressTimes[0] = System.currentTimeMillis();
      }
    }

    // The key name is checked three ways because devices report # as "#", "HASH" or "POUND".
    // Switching to multi-tap shows "123" and switching to direct digits shows "abc".
    if (getKeyName(keyCode).equals("#") ||
        getKeyName(keyCode).toUpperCase().equals("HASH") ||
        getKeyName(keyCode).toUpperCase().equals("POUND")) {
      if (directInputMode == 1) {
        statusText = "123";
        directInputMode = 0;
      } else {
        statusText = "abc";
        directInputMode = 1;
      }
    }

    // Backspace support
    if ((getKeyName(keyCode).toUpperCase().equals("CLEAR") || keyCode == -8)
        && typedText.length() > 0) {
      // Deletes one character only when there is text left, so repeated presses on empty text do
      // nothing.
      typedText = typedText.substring(0, typedText.length() - 1);
    }

    // The next paint of the chat screen then leaves the messages untouched and only the bar is
    // redrawn.
    drawChatFlag = 0;
    this.repaint(3, screenHeightStatic - (3 * lineHeight), screenWidthStatic - 6, 3 * lineHeight);
  }

  /**
   * Fresh arrays give zero times and counts, so the next press of any key is treated as its first.
   */
  private void resetKeyPressState() {
    lastPressTimes = new long[20];
    pressCounts = new int[20];
  }

  // Handle key presses
  public final void keyPressed(int keyCode) {
    // Dispatches a key press. The configured soft keys are checked first, then page shortcuts on
    // the list screens, then the game-action switch. lastKeyCode is stored first so the
    // key-mapping screen can show any key.
    this.lastKeyCode = keyCode;
    int gameAction = getGameAction(keyCode);

    // Soft keys are matched against the stored codes before anything else, so they win even when
    // the code also maps to a game action.
    if (keyCode == Integer.parseInt(leftSoftKeyCode)) {
      onLeftSoftKey();
      return;
    }
    if (keyCode == Integer.parseInt(rightSoftKeyCode)) {
      onRightSoftKey();
      return;
    }
    // On screens 5, 6, 14 and 20, key 1 jumps to the top; on other screens these digit keys fall
    // through to the switch below.
    if (keyCode == KEY_NUM1) {
      if (currentScreen == 5 || currentScreen == 6 || currentScreen == 14
          || currentScreen == 20) {
        selectedItem[currentScreen] = 0;
        screenScroll[currentScreen] = 12 + lineHeight;
        repaint();
        return;
      }
    } else if (keyCode == KEY_NUM3) {
      // Key 3 pages up five items and scrolls back 90 pixels (five 18-pixel rows). Landing on item
      // 0 or having fewer than five items above resets to the top.
      if (currentScreen == 5 || currentScreen == 6 || currentScreen == 14
          || currentScreen == 20) {
        if (selectedItem[currentScreen] >= 5) {
          selectedItem[currentScreen] = selectedItem[currentScreen] - 5;
          if (selectedItem[currentScreen] == 0) {
            screenScroll[currentScreen] = 12 + lineHeight;
          } else {
            screenScroll[currentScreen] = screenScroll[currentScreen] + 90;
          }
        } else {
          selectedItem[currentScreen] = 0;
          screenScroll[currentScreen] = 12 + lineHeight;
        }
        repaint();
        return;
      }
    } else if (keyCode == KEY_NUM7) {
      if (currentScreen == 5 || currentScreen == 6 || currentScreen == 14
          || currentScreen == 20) {
        selectedItem[currentScreen] = itemCount;
        // Key 7 jumps to the last item and scrolls so roughly six rows stay visible: with 20
        // items, the offset becomes -(20 - 6) * 18 = -252.
        screenScroll[currentScreen] = 0 - ((itemCount - 6) * 18);
        repaint();
        return;
      }
    } else if (keyCode == KEY_NUM9 && (currentScreen == 5 || currentScreen == 6
        || currentScreen == 14 || currentScreen == 20)) {
      // Key 9 pages down five items and scrolls 90 pixels. Near the end it jumps to the last item
      // and leaves scrolling to ensureVisible.
      if (selectedItem[currentScreen] <= itemCount - 5) {
        selectedItem[currentScreen] = selectedItem[currentScreen] + 5;
        screenScroll[currentScreen] = screenScroll[currentScreen] - 90;
      } else {
        selectedItem[currentScreen] = itemCount;
      }
      repaint();
      return;
    }
    // Game actions let arrow and select keys work whatever their raw codes are.
    switch (gameAction) {
    case UP: // 1
      moveUp(keyCode);
      return;
    case LEFT: // 2
      moveLeft(keyCode);
      return;
    case RIGHT: // 5
      moveRight(keyCode);
      return;
    case DOWN: // 6
      moveDown(keyCode);
      return;
    case FIRE: // 8
      // With active typing, the 5 key often reports FIRE, so it is sent to the typist first.
      if ((typingActive == 1 & featureFlags[7] == 1) && getKeyName(keyCode).compareTo("5") == 0) {
        handleKeypadText(keyCode);
        return;
      }
      // Select dismisses an open popup.
      if (errorState == 1) {
        errorState = 0;
        popupScroll = 0;
        if (popupImage != null) {
          popupImage = null;
        }
        repaint();
        return;
      }
      // On the chat screen with active typing, select sends non-empty inline text or opens the bar
      // in multi-tap mode. Without active typing it opens the full-screen inputBox.
      if (currentScreen == 7 & menuOpen == 0) {
        if (featureFlags[7] == 1) {
          if (typingActive == 1) {
            if (typedText.compareTo("") != 0) {
              submitChatInput(1);
              typingActive = 0;
            }
          } else {
            typingActive = 1;
            directInputMode = 0;
          }
          repaint();
          return;
        }
        // Showing the inputBox hands key input to it; its commands come back through
        // commandAction.
        max99.curr = inputBox;
        max99.dsp.setCurrent(inputBox);
        inputBox.setCommandListener(this);
        return;
      }
      // Select in the picker inserts the emoticon just as the left soft key does.
      if (currentScreen == 21) {
        if (featureFlags[7] == 1 & typingActive == 1) {
          typedText += emoticonCodes[selectedItem[currentScreen]];
          currentScreen = 7;
          repaint();
          return;
        }
        String current = inputBox.getString();
        inputBox.setString(current + emoticonCodes[selectedItem[currentScreen]]);
        max99.curr = inputBox;
        max99.dsp.setCurrent(inputBox);
        inputBox.setCommandListener(this);
        return;
      }
      // Anywhere else, select runs the action of the control highlighted in the last frame.
      CommandHandler.handleCommand();
      return;
    default:
      // Keys without a game action, such as # and some digits, only reach the typist while active
      // typing is on.
      if (typingActive == 1 & featureFlags[7] == 1) {
        handleKeypadText(keyCode);
      }
      return;
    }
  }

}
