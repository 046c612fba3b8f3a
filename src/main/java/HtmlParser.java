/*
 * parse walks the markup once, alternating between text runs and tags, and keeps a stack of open
 * text tags whose innermost entry decides how each text run is recorded. It fills fresh lists and
 * swaps them into the static fields only at the end, so readers see either the previous page or
 * the complete new one. Form inputs are buffered until the closing FORM tag and emitted together.
 * Images are fetched synchronously during parsing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads a page into tags and elements in the order drawServiceScreen draws them: text elements
 * (TITLE, P, BR, B, I, PRE, CENTER, LI, DD, DT) with their text; FONT with its colour in hex and
 * then its text; A with its href, its text and, for a link marked max99="1", MAX99 "1"; IMG with
 * the fetched Image; a max99 element as MAX99 with its text; FORM with its action, then for each
 * text field BR (label), INPUT_TXT (name) and its value, for each hidden field HIDDEN (name) and
 * its value, and INPUT_BTN with the button label.
 */
public final class HtmlParser {

    /**
     * tags and elements are parallel lists: entry i of tags names how entry i of elements is
     * drawn. parse replaces both; it never edits them in place.
     */
    public static Vector tags = new Vector();
    public static Vector elements = new Vector();

    /**
     * Names are padded with spaces so that looking up " " + name + " " matches whole names only.
     * "B" matches, but "BR" and "BODY" do not.
     */
    private static final String TEXT_TAGS = " TITLE P B I PRE CENTER LI DD DT FONT A MAX99 ";

    public static void parse(String html) {
        Vector newTags = new Vector();
        Vector newElements = new Vector();
        // Stack of currently open text tags, innermost last.
        Vector open = new Vector();
        // fields holds three entries per visible input (label, name, value) and hidden holds two
        // per hidden input (name, value). Both are flushed at the closing FORM tag.
        Vector fields = new Vector();
        Vector hidden = new Vector();
        // Non-null exactly while inside a form. Text there (unless inside a link) becomes the
        // label of the next input instead of being emitted.
        String formAction = null;
        String button = "Kirim";
        String label = "";
        String href = "";
        String linkMark = "";
        String linkText = "";
        String colour = "000000";
        // True when a BR came since the last text run, so the next text run outside any tag is
        // tagged BR rather than P.
        boolean afterBreak = false;
        int pos = 0;
        while (pos < html.length()) {
            int start = html.indexOf('<', pos);
            // The run goes from pos to the next '<', or to the end when there is none. Entities
            // are decoded before trimming, so a run made only of &nbsp; is dropped.
            String text = decode(html.substring(pos, start == -1 ? html.length() : start)).trim();
            if (text.length() > 0) {
                // "" means no text tag is open.
                String tag = open.isEmpty() ? "" : (String) open.lastElement();
                if (tag.equals("A")) {
                    // Link text is collected and emitted at the closing A tag. Several runs in one
                    // link, for example split by a BR, are joined without a space.
                    linkText += text;
                } else if (formAction != null) {
                    // Only the latest run is kept, so a text run inside a form that no input
                    // follows is overwritten by the next one.
                    label = text;
                } else if (tag.equals("FONT")) {
                    // Each run inside FONT emits the colour again, so two runs give FONT, TEXT,
                    // FONT, TEXT.
                    add(newTags, newElements, "FONT", colour);
                    add(newTags, newElements, "TEXT", text);
                } else if (tag.length() > 0) {
                    add(newTags, newElements, tag, text);
                } else {
                    add(newTags, newElements, afterBreak ? "BR" : "P", text);
                }
                afterBreak = false;
            }
            // The final run has already been handled above, so the loop can stop here.
            if (start == -1) {
                break;
            }
            int end = html.indexOf('>', start);
            // A '<' with no matching '>' ends parsing; the text after it is discarded.
            if (end == -1) {
                break;
            }
            String element = html.substring(start + 1, end).trim();
            pos = end + 1;
            boolean closing = element.startsWith("/");
            // The name is the text after an optional '/' up to the first space, upper-cased, with
            // a trailing '/' removed. So <br/>, <BR> and <br /> all give BR.
            String name = (closing ? element.substring(1) : element).trim();
            int space = name.indexOf(' ');
            name = (space == -1 ? name : name.substring(0, space)).toUpperCase();
            if (name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }
            if (closing) {
                // A closing A is emitted even without a matching opening tag, using whatever href
                // and text remain from the previous link (initially empty).
                if (name.equals("A")) {
                    add(newTags, newElements, "A", href);
                    add(newTags, newElements, "TEXT", linkText);
                    if (linkMark.equals("1")) {
                        add(newTags, newElements, "MAX99", "1");
                    }
                } else if (name.equals("FORM") && formAction != null) {
                    add(newTags, newElements, "FORM", formAction);
                    for (int a = 0; a < fields.size(); a += 3) {
                        add(newTags, newElements, "BR", fields.elementAt(a));
                        add(newTags, newElements, "INPUT_TXT", fields.elementAt(a + 1));
                        add(newTags, newElements, "VALUE", fields.elementAt(a + 2));
                    }
                    for (int a = 0; a < hidden.size(); a += 2) {
                        add(newTags, newElements, "HIDDEN", hidden.elementAt(a));
                        add(newTags, newElements, "VALUE", hidden.elementAt(a + 1));
                    }
                    add(newTags, newElements, "INPUT_BTN", button);
                    formAction = null;
                }
                int index = open.lastIndexOf(name);
                if (index != -1) {
                    open.removeElementAt(index);
                }
            } else if (name.equals("BR")) {
                afterBreak = true;
            } else if (name.equals("IMG")) {
                String source = attribute(element, "src");
                // When the fetch or decode fails, the src string is stored instead of an Image, so
                // the IMG element may hold either type.
                Object picture = source;
                try {
                    // The download runs on the parsing thread, so every image delays the return of
                    // parse. An empty src makes Connector.open throw, which the catch absorbs.
                    byte[] data = PageFetcher.fetch(source);
                    picture = Image.createImage(data, 0, data.length);
                } catch (Exception ex) {
                    // drawn as an empty frame
                }
                add(newTags, newElements, "IMG", picture);
            } else if (name.equals("FORM")) {
                // A new form drops any inputs of an unclosed earlier form. A missing action gives
                // "", which is non-null and still counts as being inside a form.
                formAction = attribute(element, "action");
                fields.removeAllElements();
                hidden.removeAllElements();
                button = "Kirim";
                label = "";
            } else if (name.equals("INPUT") && formAction != null) {
                // A missing type gives "", which falls through to the text-field branch.
                String type = attribute(element, "type").toLowerCase();
                if (type.equals("hidden")) {
                    hidden.addElement(attribute(element, "name"));
                    hidden.addElement(attribute(element, "value"));
                } else if (type.equals("submit")) {
                    button = attribute(element, "value");
                } else {
                    // The pending label is consumed and cleared, so it attaches to this input
                    // only.
                    fields.addElement(label);
                    fields.addElement(attribute(element, "name"));
                    fields.addElement(attribute(element, "value"));
                    label = "";
                }
            } else if (TEXT_TAGS.indexOf(" " + name + " ") != -1) {
                if (name.equals("A")) {
                    href = attribute(element, "href");
                    linkMark = attribute(element, "max99");
                    linkText = "";
                } else if (name.equals("FONT")) {
                    colour = attribute(element, "color");
                    // The colour is stored without a leading '#'; a missing color attribute leaves
                    // "".
                    colour = colour.startsWith("#") ? colour.substring(1) : colour;
                }
                // Only tags listed in TEXT_TAGS are pushed, so other tags such as TABLE do not
                // change where text goes.
                open.addElement(name);
            }
        }
        tags = newTags;
        elements = newElements;
    }

    private static void add(Vector newTags, Vector newElements, String tag, Object element) {
        newTags.addElement(tag);
        newElements.addElement(element);
    }

    /** The value of attribute name in a start tag, quoted or not; "" when absent. */
    private static String attribute(String element, String name) {
        String lower = element.toLowerCase();
        // Matching runs on a lower-cased copy, but the value is cut from the original, so it keeps
        // its case. A match counts only at the start or after a space: for "src" in img
        // data-src="x" src="y", the first hit follows '-' and is skipped. Spaces around '='
        // prevent any match.
        int at = lower.indexOf(name + "=");
        while (at > 0 && lower.charAt(at - 1) != ' ') {
            at = lower.indexOf(name + "=", at + 1);
        }
        if (at == -1) {
            return "";
        }
        int start = at + name.length() + 1;
        if (start < element.length() && (element.charAt(start) == '"' || element.charAt(start) == '\'')) {
            // A quoted value runs to the next quote of the same kind; an unclosed quote takes the
            // rest of the tag.
            int end = element.indexOf(element.charAt(start), start + 1);
            return decode(element.substring(start + 1, end == -1 ? element.length() : end));
        }
        // An unquoted value ends at the next space, and a trailing '/' is removed, so src=a.png/
        // gives a.png.
        int end = element.indexOf(' ', start);
        String value = element.substring(start, end == -1 ? element.length() : end);
        return decode(value.endsWith("/") ? value.substring(0, value.length() - 1) : value);
    }

    private static String decode(String text) {
        text = CommandHandler.replaceAll(text, "&nbsp;", " ");
        text = CommandHandler.replaceAll(text, "&lt;", "<");
        text = CommandHandler.replaceAll(text, "&gt;", ">");
        text = CommandHandler.replaceAll(text, "&quot;", "\"");
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return CommandHandler.replaceAll(text, "&amp;", "&");
    }
}
