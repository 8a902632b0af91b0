package printer;

/**
 * Stand-in for the thermal-printer library's fixed ESC/POS commands (no registry serves it):
 * only the commands the app sends.
 */
public class Command {
    /** ESC @: reset the printer to its power-on settings. */
    public static final byte[] ESC_Init = {0x1B, 0x40};
    /** LF: print the buffer and feed one line. */
    public static final byte[] LF = {0x0A};
}
