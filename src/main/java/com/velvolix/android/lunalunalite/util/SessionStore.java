/*
 * Singleton holding two text tables that CycleDataManager.load sets and that buildCycleInfo and
 * getDefaultCycleInfo read by code.
 */
package com.velvolix.android.lunalunalite.util;

/**
 * Process-wide store of the stage text tables that CycleDataManager.load() sets.
 */
public final class SessionStore {

    private static final SessionStore INSTANCE = new SessionStore();

    /**
     * Null until the first setStageTexts, so the getters need load to have run.
     */
    private String[] stageTexts;
    private String[] extraStageTexts;

    private SessionStore() {
    }

    public static SessionStore getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the text tables, indexed by stage code.
     */
    public void setStageTexts(String[] stageTexts, String[] extraStageTexts) {
        this.stageTexts = stageTexts;
        this.extraStageTexts = extraStageTexts;
    }

    public String getStageText(int code) {
        // The code must be a valid index of the table.
        return stageTexts[code];
    }

    public String getExtraStageText(int code) {
        return extraStageTexts[code];
    }
}
