/*
 * Config holds the program's shared look and text settings as public static fields that any code
 * can read or reassign: colors, fonts, spacing, softkey captions and a device flag. Its static
 * initializer runs once, when the class loads: it builds the fonts, copies captions from the
 * current string table and works out the device flag from the platform name.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Configuration class.
 */
public final class Config {

    public static int separatorColor = 0x223377;
    public static int footerSeparatorColor = 0x223377;
    public static int textColor = 0x223377;
    public static int scrollbarFillColor = 0x425397;
    public static int defaultPanel = 0x223377;
    public static int highlightColor = 0x425397;
    public static int selectionBg = 0x2407db;
    public static int shadowDark = 0x4427fb;
    public static int frameColor = 0xb0c2c8;
    public static int backgroundColor = 0xddddff;
    public static int panelColor = 0xffffff;
    public static int scrollThumbColor = 0x567cfe;
    public static int defaultBackground = 0xddddff;
    public static int scrollbarColor = 0x567cfe;
    public static int focusColor = 0xdde7ec;
    public static int selectionPaint = 0xdde7ec;
    public static int headerForeground = 0x444444;
    public static int scrollTrackColor = 0xaaaaaa;
    public static int headerBackground = 0x223377;
    public static int borderColor = 0xacc2d8;

    public static int shadowLight = 0x6447ff;
    public static int buttonDark = 0x4427fb;
    public static int buttonLight = 0x6447ff;
    public static int selectedBg = 0x2407db;
    public static int selectedBorder = 0x2407db;
    public static int titleBackground = 0xb0c2c8;
    public static int titleForeground = 0x223377;
    public static int inputBackground = 0xffffff;
    /** Background color of the home screen, swapped in while it shows. */
    public static int themeColor = 0xdde7ec;

    public static boolean nightMode;

    /** Pointer devices pad menu labels vertically by this much. */
    public static byte pointerPadding = 4;

    public static byte spacing = 5;

    /** Font style. */
    public static FontWrapper defaultFont = null;

    /** Font style. */
    public static FontWrapper labelFont = null;

    /** Font style. */
    public static FontWrapper headerFont = null;

    /** Font style. */
    public static FontWrapper textFont = null;

    /**
     * titleFont, bodyFont and smallFont are not set by the static initializer, so they stay null
     * until other code assigns them.
     */
    public static FontWrapper titleFont = null;

    public static FontWrapper bodyFont = null;

    public static FontWrapper smallFont = null;

    private static LocalizedStrings stringTable;

    public static String leftLabelText;

    public static String rightLabelText;

    public static String defaultLeftCaption;

    public static String defaultRightCaption;

    /** True on Sony Ericsson devices other than the excluded models. */
    private static boolean supportedDevice = false;

    static {
        // All four kept fonts are built with the same face, style and size, so they look alike
        // until one is reassigned.
        Config.defaultFont = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Config.labelFont = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Config.headerFont = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Config.textFont = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // result is not kept
        FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        // The table is read once here, so the captions keep the values the table had when the
        // class loaded, and this class never reads it again.
        Config.stringTable = LocalizedStrings.current();
        Config.leftLabelText = Config.stringTable.getString(2);
        Config.rightLabelText = Config.stringTable.getString(3);
        // Unlike the other three captions, the default left caption is a fixed literal and is not
        // taken from the string table.
        Config.defaultLeftCaption = "ACTIONS";
        Config.defaultRightCaption = Config.stringTable.getString(4);

        Config.supportedDevice = false;
        // String.valueOf turns a missing property into the text "null", so toLowerCase never gets
        // a null, and a missing property counts as unsupported. Lowercasing makes every substring
        // check below ignore case.
        final String platform = new StringBuffer()
                .append(String.valueOf(System.getProperty("microedition.platform")).toLowerCase()).append("").toString();
        boolean supported;
        // Sony Ericsson devices count, except the models listed here
        if (platform.indexOf("sonyericsson") >= 0) {
            // A single excluded substring is enough to make the device unsupported, even when the
            // vendor matches. The "_emu" entry handles platform names that contain that marker the
            // same way as the listed model codes.
            if (platform.indexOf("c510") < 0 && platform.indexOf("w995") < 0 && platform.indexOf("w902") < 0
                    && platform.indexOf("j105") < 0 && platform.indexOf("w705") < 0 && platform.indexOf("u5i") < 0
                    && platform.indexOf("w20i") < 0 && platform.indexOf("j20i") < 0
                    && platform.indexOf("_emu") < 0 && platform.indexOf("u8i") < 0) {
                supported = true;
            } else {
                supported = false;
            }
        } else {
            supported = false;
        }
        Config.supportedDevice = supported;
    }

    /** Right-to-left text, as {@link Localizer#apply} set it. */
    public static boolean isRightToLeft() {
        // Reads Localizer's flag on each call, so it follows any later change made by
        // Localizer#apply instead of caching a value.
        return Localizer.rightToLeft;
    }

    public static boolean isSupportedDevice() {
        return Config.supportedDevice;
    }

}
