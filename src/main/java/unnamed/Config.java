package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Configuration class.
 */
public final class Config {

    public static int colorLine = 0x223377;
    public static int colorBorder = 0x223377;
    public static int colorText = 0x223377;
    public static int colorAccent = 0x425397;
    public static int colorPanel = 0x223377;
    public static int colorHighlight = 0x425397;
    public static int colorSelection = 0x2407db;
    public static int colorShadow = 0x4427fb;
    public static int colorHeader = 0xb0c2c8;
    public static int colorLight = 0xddddff;
    public static int colorWhite = 0xffffff;
    public static int colorMuted = 0x567cfe;
    public static int colorSurface = 0xddddff;
    public static int colorIcon = 0x567cfe;
    public static int colorBackground = 0xdde7ec;
    public static int colorBackgroundAlt = 0xdde7ec;
    public static int colorDisabled = 0x444444;
    public static int colorHint = 0xaaaaaa;
    public static int colorFrame = 0x223377;
    public static int colorLabel = 0xacc2d8;

    public static boolean enabled;

    public static byte SPACING = 5;

    /** Font style. */
    public static FontWrapper normalStyle = null;

    /** Font style. */
    public static FontWrapper focusStyle = null;

    /** Font style. */
    public static FontWrapper pressedStyle = null;

    /** Font style. */
    public static FontWrapper disabledStyle = null;

    private static LocalizedStrings stringTable;

    public static String softKeyLeft;

    public static String softKeyRight;

    public static String labelActions;

    public static String labelBack;

    /** True on Sony Ericsson devices other than the excluded models. */
    private static boolean supportedDevice = false;

    static {
        Config.normalStyle = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Config.focusStyle = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Config.pressedStyle = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Config.disabledStyle = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // result is not kept
        FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        Config.stringTable = LocalizedStrings.current();
        Config.softKeyLeft = Config.stringTable.getString(2);
        Config.softKeyRight = Config.stringTable.getString(3);
        Config.labelActions = "ACTIONS";
        Config.labelBack = Config.stringTable.getString(4);

        Config.supportedDevice = false;
        final String platform = new StringBuffer()
                .append(System.getProperty("microedition.platform").toLowerCase()).append("").toString();
        boolean supported;
        // Sony Ericsson devices count, except the models listed here
        if (platform.indexOf("sonyericsson") >= 0) {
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

    public static boolean isSupportedDevice() {
        return Config.supportedDevice;
    }

}
