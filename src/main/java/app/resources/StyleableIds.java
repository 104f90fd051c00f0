/*
 * Holds integer constants for index, slot and mode positions, plus int arrays of attribute ids
 * grouped under element names: base, header, item, shape, card, chip, text, toggle, shared and
 * divider.
 */
package app.resources;

public abstract class StyleableIds {

    /**
     * Index constants run 0 to 5; slot and mode constants reuse the same small values.
     */
    public static final int indexZero=0;
    public static final int indexOne=1;
    public static final int indexTwo=2;
    public static final int indexThree=3;
    public static final int indexFour=4;
    public static final int indexFive=5;
    public static final int slotZero=0;
    public static final int slotOne=1;
    public static final int modeZero=0;
    public static final int modeOne=1;
    public static final int modeTwo=2;
    public static final int modeThree=3;

    public static final int[] baseAttrs = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533};
    /**
     * Its second value is also the first entry of itemAttrs and the only entry of dividerAttrs.
     */
    public static final int[] headerAttrs={16842960,16843161};
    public static final int[] itemAttrs={16843161,
                    16843849,
                    16843850,
            16843851
    };

    /**
     * Its first value matches the first entry of toggleAttrs.
     */
    public static final int[] shapeAttrs={16843173,
            16843551,
            16844359,
            2130837546,
            2130837675};

    public static final int[] cardAttrs={2130837648,
                    2130837649,
                    2130837650,
                    2130837651,
                    2130837652,
                    2130837653,
            2130837654
    };

    public static final int[] chipAttrs={16844082,
                    16844083,
                    16844095,
                    16844143,
                    16844144,
                    2130837646,
                    2130837655,
                    2130837656,
                    2130837657,
                    2130837849
    };

    public static final int[] textAttrs={16843165,
                    16843166,
                    16843169,
                    16843170,
                    16843171,
                    16843172,
                    16843265,
                    16843275,
                    16844048,
                    16844049,
                    16844050,
                    16844051
    };

    public static final int[] toggleAttrs={16843173,
                    16844052
    };

    /**
     * Same six values, in the same order, as baseAttrs.
     */
    public static final int[] sharedAttrs={16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] dividerAttrs={16843161};
}
