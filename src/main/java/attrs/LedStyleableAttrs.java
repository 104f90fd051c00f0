package attrs;

import com.cyredor.ghostsandspirits.R;

/**
 * The views' styleable attribute arrays and their indexes, as aapt generates them from
 * res/values/attrs.xml.
 */
public abstract class LedStyleableAttrs {

    /** Gauss meter: the starting level. */
    public static final int[] ATTRIBUTES = R.styleable.GaussMeterView;
    public static final int ATTRIBUTES_level = R.styleable.GaussMeterView_medidorNivel;

    /** LED indicator: the colour when on, then the starting state. */
    public static final int[] LED_INDICATOR = R.styleable.LedIndicatorView;
    public static final int LED_INDICATOR_color = R.styleable.LedIndicatorView_ledColor;
    public static final int LED_INDICATOR_encendido = R.styleable.LedIndicatorView_ledEncendido;

    /** Radar: rings, grid, map, spokes, labels and sound flags. */
    public static final int[] RadarView = R.styleable.RadarView;
    public static final int RadarView_showRings = R.styleable.RadarView_radarAnillos;
    public static final int RadarView_showGrid = R.styleable.RadarView_radarCuadricula;
    public static final int RadarView_showMap = R.styleable.RadarView_radarMapa;
    public static final int RadarView_showSpokes = R.styleable.RadarView_radarRadios;
    public static final int RadarView_showLabels = R.styleable.RadarView_radarRotulos;
    public static final int RadarView_soundActive = R.styleable.RadarView_radarSonido;
}
