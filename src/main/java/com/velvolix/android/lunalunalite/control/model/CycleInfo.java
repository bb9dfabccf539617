/*
 * Plain holder of one forecast that CycleDataManager fills and the top page and pregnancy dialog
 * read; dates and weekdays are already formatted strings.
 */
package com.velvolix.android.lunalunalite.control.model;

/**
 * Forecast of the current cycle, made by CycleDataManager.
 */
public class CycleInfo {

    /**
     * 0 period, 1 after it, 2 around ovulation, 3 before the next period, -1 unknown.
     */
    public int stage;
    /**
     * Days past the predicted start: negative before it, 0 on it.
     */
    public int daysOver;
    /**
     * Never negative: 0 once the predicted start is reached or passed.
     */
    public int daysToNextMenses;
    public String nextMensesDate;
    public String nextMensesDay;
    public String nextOvulationDate;
    public String nextOvulationDay;
    public String pregnancyPossibility;
    public boolean isAbnormal;
    public boolean hasRecord;

    /**
     * Codes from CycleDataManager's table, used as indexes into the stage text table.
     */
    public int skinIndexCode;
    public int dietIndexCode;
    public int beautyIndexCode;
    public int bodyIndexCode;
    public String skinStage;
    public String dietStage;
    public String beautyStage;
    public String bodyStage;
    public String extraStage;
}
