/*
 * Holds the numeric limits for grading readings into colour bands for CO2, humidity, temperature,
 * particulate matter and other measures. Most sets ascend from a dark-green limit to an orange
 * limit. The humidity and temperature sets instead give a minimum and a maximum for each band, and
 * each band lies inside the next wider one.
 */
package com.quatalin.nemoviewrelease.quatalinUtils;

public class Constants {
    /**
     * These are ascending upper bounds: 800 < 1000 < 1200 < 1700. Keep that order when changing
     * any one of them.
     */
    public static double CO2_DARKGREEN_MAX = 800;
    public static double CO2_GREEN_MAX = 1000;
    public static double CO2_YELLOW_MAX = 1200;
    public static double CO2_ORANGE_MAX = 1700;

    /**
     * Trichloramine has only this single limit.
     */
    public static double TRICHLO_RED_MAX = 60;

    /**
     * These are four ascending thresholds, named from very good to danger, rather than colour-band
     * maxima.
     */
    public static double FA_VERYGOOD_THRESHOLD = 8.123;
    public static double FA_GOOD_THRESHOLD = 24.369;
    public static double FA_TOLERABLE_THRESHOLD = 40.615;
    public static double FA_DANGER_THRESHOLD = 81.229;

    /**
     * The ranges nest: 40–50 lies inside 30–60, which lies inside 25–70, which lies inside 20–80.
     * For example, a value of 35 falls outside 40–50 but inside 30–60, so these bounds place it in
     * the green range.
     */
    public static double HUM_DARKGREEN_MIN = 40;
    public static double HUM_DARKGREEN_MAX = 50;
    public static double HUM_GREEN_MIN = 30;
    public static double HUM_GREEN_MAX = 60;
    public static double HUM_YELLOW_MIN = 25;
    public static double HUM_YELLOW_MAX = 70;
    public static double HUM_ORANGE_MIN = 20;
    public static double HUM_ORANGE_MAX = 80;

    /**
     * The ranges nest the same way: 22–23, then 20–25, then 18–27, then 16–29. A reading of 19
     * first fits in 18–27, the yellow range.
     */
    public static double TEMP_DARKGREEN_MIN = 22;
    public static double TEMP_DARKGREEN_MAX = 23;
    public static double TEMP_GREEN_MIN = 20;
    public static double TEMP_GREEN_MAX = 25;
    public static double TEMP_YELLOW_MIN = 18;
    public static double TEMP_YELLOW_MAX = 27;
    public static double TEMP_ORANGE_MIN = 16;
    public static double TEMP_ORANGE_MAX = 29;

    public static double PM25_DARKGREEN_MAX = 10;
    public static double PM25_GREEN_MAX = 20;
    public static double PM25_YELLOW_MAX = 22;
    public static double PM25_ORANGE_MAX = 25;

    public static double PM10_DARKGREEN_MAX = 20;
    public static double PM10_GREEN_MAX = 30;
    public static double PM10_YELLOW_MAX = 50;
    public static double PM10_ORANGE_MAX = 80;

    public static double COVT_DARKGREEN_MAX = 0.13;
    public static double COVT_GREEN_MAX = 0.435;
    public static double COVT_YELLOW_MAX = 1.307;
    public static double COVT_ORANGE_MAX = 4.35;

    /**
     * COV has no dark-green limit, only green, yellow and orange maxima.
     */
    public static double COV_GREEN_MAX = 244;
    public static double COV_YELLOW_MAX = 813;
    public static double COV_ORANGE_MAX = 2439;



}
