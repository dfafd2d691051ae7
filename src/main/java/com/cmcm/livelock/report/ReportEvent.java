/*
 * Base for report records. A subclass fills its fields through the typed put helpers, and report
 * wraps the record in a new InfocRecord, hands it to KInfocManager, and then restores the subclass
 * defaults so the object can be reused.
 */
package com.cmcm.livelock.report;

import android.util.Log;

import com.cmcm.kinfoc2.InfocRecord;

public class ReportEvent extends InfocRecord {
    protected static boolean enabled = false;
    public ReportEvent(String tableName) {
        super(tableName,8);
        initDefaults();
    }

    public void initDefaults(){
    }

    public void putInt(String key,int value){
        super.put(key, value);
    }

    public void putShort(String key,short value){
        super.put(key,value);
    }

    public void putLong(String key,long value){
        super.put(key,value);
    }

    public void putString(String key,String value){
        // A null string is skipped instead of being put.
        if(value != null)
            super.put(key,value);
    }

    protected void onPreReport(){

    }

    public final void report(boolean immediately){
        try{
            // A failure in onPreReport is logged, and the record is still reported.
            onPreReport();
        } catch (Throwable e){
            Log.e("Tracer", "onPreReport failed!",e);
        }
        com.cmcm.kinfoc2.KInfocManager.getInstance().report(new InfocRecord(this),immediately);
        initDefaults();
    }

    @Override
    public String toString() {
        return tableName;
    }
}
