package com.lantebex.app.helper;

import cn.net.renrelin.R;

/**
 * Represents the possible configuration for showing the symbol.
 */
public enum SymbolPosition {
    /**
     * Alternative which shows no symbol.
     */
    NONE(0),
    /**
     * Alternative which shows the symbol on the front side
     */
    FRONT(1),

    /**
     * Alternative which shows the symbol on the side in the back
     */
    AFTER(2);

    int type;

    SymbolPosition(int type) {
        this.type = type;
    }

    /**
     * Gets the value.
     *
     * @return int value for this option
     */
    public int getType() {
        return type;
    }

    /**
     * Gets the display string for provided type.
     *
     * @param i18n the internationalization handler
     * @param type which option to get the display string for
     * @return the display string for provided type
     */
    public static String getDisplay(I18N i18n, int type) {
        String value;
        SymbolPosition pos = SymbolPosition.find(type);
        switch (pos) {
            case FRONT:
                value = i18n.string(R.string.label_position_front);
                break;
            case AFTER:
                value = i18n.string(R.string.label_position_after);
                break;
            default:
                value = i18n.string(R.string.label_position_none);
                break;
        }
        return value;
    }

    /**
     * Gets the display string for this type.
     *
     * @param i18n the internationalization handler
     * @return the display string for this type
     */
    public String getDisplay(I18N i18n) {
        return getDisplay(i18n, type);
    }

    /**
     * Returns the {@link SymbolPosition} that matches to provided type value.
     *
     * @param type int
     * @return SymbolPosition
     */
    public static SymbolPosition find(int type) {
        SymbolPosition value;
        switch (type) {
            case 1:
                value = FRONT;
                break;
            case 2:
                value = AFTER;
                break;
            default:
                value = NONE;

        }
        return value;
    }

    private static final SymbolPosition[] available = new SymbolPosition[]{SymbolPosition.NONE, SymbolPosition.FRONT, SymbolPosition.AFTER};


    /**
     * Gets the available {@link SymbolPosition}.
     *
     * @return array of available symbol positions
     */
    public static SymbolPosition[] getAvailable() {
        return available;
    }
}
