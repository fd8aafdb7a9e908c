/*
 * Keeps one message as an array of lines and reveals it a page at a time. load cuts the text and
 * opens the window. update is called once a frame to write out more of the page. isActive is
 * called with each frame's tap, which finishes the page, turns it or closes the window. All three
 * share offset (the page's first line) and shown (characters of that page written so far), and
 * pageLength bounds shown for the current offset. close clears the same state that load sets, and
 * until load runs, active stays false, so update and isActive change nothing.
 */
package jp.co.cymevan.widget;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.script.ScriptEngine;

/**
 * The script's message window. It holds a speaker's name and text cut into lines ("%r" breaks a
 * line, and lines longer than lineLength characters are wrapped) and shows them a page at a time,
 * writing each page out a few characters per frame. A tap shows the rest of the page, the next
 * tap turns to the next page, and a tap on the last page closes the window. The script engine
 * waits while the window is active.
 */
public class PaletteBase {
    /** Sound effect of a tap that turns the page or closes the window. */
    private static final int PAGE_SOUND = 0;

    protected SpriteRenderer renderer;
    protected SoundPlayer sound;
    /** The script this window shows messages for. */
    public ScriptEngine scenario;

    /** Lines on one page. */
    protected int pageLines;
    /** Window position, width and line height. */
    protected int x, y, width, lineHeight;
    /** Characters in one line. */
    public int lineLength;
    /** Text size. */
    protected int fontSize;
    /** First line of the page shown. */
    protected int offset;
    /** Text colors (ARGB) by index. */
    protected int[] colours = new int[16];

    protected String name;
    protected String[] lines = new String[0];
    /** Characters of the page written out so far. */
    protected int shown;
    protected boolean active;

    public PaletteBase(SpriteRenderer renderer, SoundPlayer sound, int pageLines, int x, int y,
            int width, int lineHeight) {
        this.renderer = renderer;
        this.sound = sound;
        this.pageLines = pageLines;
        setup(x, y, width);
        this.lineHeight = lineHeight;
    }

    /** Places the window. */
    public void setup(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public void setColor(int index, int argb) {
        // Grows the table to exactly index + 1 entries when needed and keeps the colors already
        // set; a negative index throws ArrayIndexOutOfBoundsException.
        if (index >= colours.length) colours = Arrays.copyOf(colours, index + 1);
        colours[index] = argb;
    }

    /** Takes a text and the name shown with it, and opens the window on the first page. */
    public void load(String msg, String speaker) {
        ArrayList<String> rows = new ArrayList<String>();
        // The -1 limit keeps trailing empty pieces, so a text ending in "%r" gets an empty last
        // line.
        for (String row : msg.split("%r", -1)) {
            // With lineLength 0 or less nothing is wrapped; with 27, a 30-character row becomes a
            // 27-character line followed by a 3-character one.
            while (lineLength > 0 && row.length() > lineLength) {
                rows.add(row.substring(0, lineLength));
                row = row.substring(lineLength);
            }
            // The remainder is always added, even when it is empty, so an empty text still gives
            // one line.
            rows.add(row);
        }
        lines = rows.toArray(new String[rows.size()]);
        name = speaker;
        offset = 0;
        // A new message starts on an unwritten first page, whatever the previous one left behind.
        shown = 0;
        active = true;
    }

    /**
     * Writes out `speed` more characters of the page. Does nothing on a frame where check is
     * false.
     */
    public void update(int speed, boolean check) {
        if (!active || !check) return;
        // Capped at the page's length, so a large speed or many frames never count past the page.
        shown = Math.min(shown + speed, pageLength());
    }

    /**
     * Passes this frame's tap to the window and tells whether it is still open. A tap finishes
     * writing the page, or turns it, or closes the window after the last page.
     */
    public boolean isActive(boolean tapped) {
        if (active && tapped) {
            // A tap on a partly written page only completes it; it neither turns the page nor
            // plays the sound.
            if (shown < pageLength()) {
                shown = pageLength();
            } else {
                sound.playSe(PAGE_SOUND);
                // Example: with 3 lines to a page and 4 lines, the first turn moves offset to 3 (a
                // one-line page) and the next moves it to 6, which closes the window.
                offset += pageLines;
                shown = 0;
                if (offset >= lines.length) active = false;
            }
        }
        return active;
    }

    /** Closes the window and forgets its message. */
    public void close() {
        active = false;
        name = null;
        lines = new String[0];
        offset = 0;
        shown = 0;
    }

    /**
     * Sums the lengths of the page's lines and stops at the end of the array, so a short last page
     * counts only the lines it has; a page of empty lines gives 0, so the first tap on it turns
     * straight away.
     */
    private int pageLength() {
        int n = 0;
        for (int i = offset; i < offset + pageLines && i < lines.length; i++) n += lines[i].length();
        return n;
    }
}
