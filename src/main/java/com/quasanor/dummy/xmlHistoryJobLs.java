/*
 * Holds an id plus the same three String values as historyLs, all set once by the constructor.
 */
package com.quasanor.dummy;

public class xmlHistoryJobLs {


    private final String date_fixing,repair_reason,engine_no,id;


    /**
     * Takes id first, followed by the three values in the order historyLs uses.
     */
    public xmlHistoryJobLs(String id,String date_fixing,String repair_reason,String engine_no) {
        this.id = id;
        this.date_fixing = date_fixing;
        this.repair_reason = repair_reason;
        this.engine_no = engine_no;

    }

    public String getDate_fixing() {
        return date_fixing;
    }
    public String getRepair_reason() {
        return repair_reason;
    }
    public String getEngine_no() {
        return engine_no;
    }




}
