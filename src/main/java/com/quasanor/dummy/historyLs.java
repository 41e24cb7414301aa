/*
 * Holds three String values, date_fixing, repair_reason and engine_no, each set once by the
 * constructor and read back unchanged through its own getter.
 */
package com.quasanor.dummy;

public class historyLs {

    private final String date_fixing,repair_reason,engine_no;


    public historyLs(String date_fixing,String repair_reason,String engine_no) {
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
