/*
 * A bytecode interpreter for script entries. loadEntry finds an entry through the file's table,
 * and step is then called repeatedly until getStatus returns 0. step pauses on each message until
 * the palette reports that it has closed. Subclasses decode calls and game commands with
 * readValue, readString and call, and all of these share the current file, data and position. A
 * call pushes the caller's file, bytes and position onto fixed stacks, and an end command pops
 * them.
 */
package jp.co.cymevan.script;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.framework.core.SpriteSheet;
import jp.co.cymevan.widget.PaletteBase;

/**
 * Runs the named entries of a script file from the assets. A file starts with its entry table: a u16
 * count, then for each entry its name and the u32 offset of its first command. An entry is a run of
 * commands, each a u16 number and its arguments: 0 ends the entry (or returns to the caller), 1 shows a
 * message (name and text) and waits until the palette has closed it, 2 calls an entry (a u16, then file
 * and entry names, read by onCall), and any other number goes to onCommand, which reads its own
 * arguments. Numbers are big-endian and unsigned; a string is a u16 byte length and UTF-8 bytes.
 */
public abstract class ScriptEngine {

    /**
     * The values getStatus reports.
     */
    private static final int STATUS_DONE = 0;
    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_WAITING = 2;

    private static final int COMMAND_END = 0;
    private static final int COMMAND_MESSAGE = 1;
    private static final int COMMAND_CALL = 2;

    /** Strings a command passes on, e.g. the file and entry of a call. */
    public String[] args;

    /** Where the script files and the player's taps come from. */
    private final GlHost host;
    private final PaletteBase palette;

    private String fileName;
    private byte[] data;
    private int position;
    private int status = STATUS_DONE;

    // the entries a call left, innermost last
    private final String[] callerFiles = new String[8];
    private final byte[][] callerData = new byte[8][];
    private final int[] callerPositions = new int[8];
    /**
     * The number of callers saved. The stacks hold 8, so a ninth nested call indexes past them and
     * throws ArrayIndexOutOfBoundsException.
     */
    private int depth;

    /**
     * Messages go to the palette, and args gets argCount places. The game also hands over its counters,
     * flags and sprite sheets, and four other values; no command of this engine uses them.
     */
    protected ScriptEngine(GlHost host, int mode, PaletteBase palette, int argCount, int[] counters,
            Object table, int[] flags, SpriteSheet[] sprites, Object extra1, Object extra2) {
        this.host = host;
        this.palette = palette;
        // Only host, palette and the args size are kept; every other argument is dropped here.
        this.args = new String[argCount];
    }

    /** Starts the entry from its first command; step() then runs it. */
    public void loadEntry(String file, String entry) {
        // Clearing depth drops any call stack left from an earlier entry.
        depth = 0;
        if (!enter(file, entry)) {
            // After a failed lookup, status keeps its old value, while fileName and data may
            // already point at the new file.
            throw new IllegalArgumentException("no entry " + entry + " in " + file);
        }
        status = STATUS_RUNNING;
    }

    /**
     * Runs commands until the entry ends or a message is shown. While the message stays up, step passes
     * the player's tap to the palette and does nothing else.
     */
    public void step() {
        if (status == STATUS_WAITING) {
            // The tap is handed to the palette on every step, and waiting continues as long as it
            // reports the message active.
            if (palette.isActive(host.isTapped())) {
                return;
            }
            // Once the message closes, the same step carries on into the next commands.
            status = STATUS_RUNNING;
        }
        while (status == STATUS_RUNNING) {
            // Every command begins with a u16 number, read at the current position.
            int command = readValue(2);
            switch (command) {
            case COMMAND_END:
                if (depth == 0) {
                    status = STATUS_DONE;
                } else {
                    // The caller's position was saved after its call command's arguments, so it
                    // resumes at the next command.
                    depth--;
                    fileName = callerFiles[depth];
                    data = callerData[depth];
                    position = callerPositions[depth];
                }
                break;
            case COMMAND_MESSAGE:
                String name = readString();
                String text = readString();
                onMessage(name, text);
                // Leaving RUNNING ends the loop, and the next step polls the palette.
                status = STATUS_WAITING;
                break;
            case COMMAND_CALL:
                // onCall is expected to read its arguments and then use call, which pushes the
                // caller.
                if (!onCall()) {
                    throw new IllegalStateException("call to a missing entry from " + fileName);
                }
                break;
            default:
                // The return value is inverted: true means the command was not recognised.
                if (onCommand(command)) {
                    throw new IllegalStateException("unknown command " + command + " in " + fileName);
                }
                break;
            }
        }
    }

    /** 0 once the entry has ended, 1 while it runs, 2 while it waits for a message. */
    public int getStatus() {
        return status;
    }

    /** Sets the palette's colours from 0xRRGGBB values, made opaque. */
    public void setPalette(int count, int[] colors) {
        for (int i = 0; i < count; i++) {
            // Alpha is forced to opaque: 0x336699 becomes 0xff336699.
            palette.setColor(i, 0xff000000 | colors[i]);
        }
    }

    /** Enters the entry as a call; the caller goes on after its end. False if there is no such entry. */
    public boolean call(String file, String entry) {
        // The caller is saved before enter overwrites data and position.
        callerFiles[depth] = fileName;
        callerData[depth] = data;
        callerPositions[depth] = position;
        if (!enter(file, entry)) {
            // On failure all three are restored, including data, which enter may have replaced
            // with another file's bytes.
            fileName = callerFiles[depth];
            data = callerData[depth];
            position = callerPositions[depth];
            return false;
        }
        // depth grows only after a successful entry, so a failed call leaves the stack unchanged.
        depth++;
        return true;
    }

    /** Reads an unsigned big-endian value of the given number of bytes. */
    public int readValue(int bytes) {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            // The mask stops sign extension: bytes 0x01 0x2c give 300. With 4 bytes the result is
            // an int, so a leading 0x80 comes out negative.
            value = value << 8 | data[position++] & 0xff;
        }
        return value;
    }

    /** Reads a string: a u16 byte length and that many UTF-8 bytes. */
    public String readString() {
        int length = readValue(2);
        // The length counts bytes, not characters, so a multi-byte UTF-8 character uses more than
        // one unit of it.
        String text = new String(data, position, length, StandardCharsets.UTF_8);
        position += length;
        return text;
    }

    /** Reads the arguments of a call command and makes the call; true if the entry was entered. */
    public abstract boolean onCall();

    /** Shows a message; the script waits until the palette closes it. */
    public abstract void onMessage(String name, String text);

    /** Runs a command of the game, reading its arguments; false once handled, true if unknown. */
    public abstract boolean onCommand(int command);

    private boolean enter(String file, String entry) {
        // The file is loaded only when its name changes; a call within the same file reuses the
        // bytes already held.
        if (!file.equals(fileName)) {
            data = load(file);
            fileName = file;
        }
        // The table is read from the start of the file on every lookup, and the first entry with a
        // matching name wins.
        position = 0;
        int count = readValue(2);
        for (int i = 0; i < count; i++) {
            String name = readString();
            int offset = readValue(4);
            if (name.equals(entry)) {
                position = offset;
                return true;
            }
        }
        // When the name is not found, position is left just past the table.
        return false;
    }

    private byte[] load(String file) {
        try (InputStream in = host.openAsset(file)) {
            return in.readAllBytes();
        } catch (IOException e) {
            // A read failure is thrown as an unchecked exception with the file name, so step and
            // loadEntry do not declare IOException.
            throw new IllegalStateException("cannot read script " + file, e);
        }
    }
}
