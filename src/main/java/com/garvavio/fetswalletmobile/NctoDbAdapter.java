/*
 * Keeps beneficiary records in one local SQLite table that the nested helper creates. Records
 * arrive from JSON through insertTransactionRecord and get payment fields through updateName,
 * keyed by household number. They are counted and summed by the getters and read back as JSON by
 * getBeneficiary. Paid rows are exported with device and location fields by readyPushTransactions
 * and removed by _id through deleteIDs. Every method opens the database through the one shared
 * helper.
 */
package com.garvavio.fetswalletmobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NctoDbAdapter {

    NctoDbHelper myhelper;

    public NctoDbAdapter(Context context)
    {
        myhelper = new NctoDbHelper(context);
    }

    /**
     * Opens or creates the "nctoDB" database and owns its single beneficiary table schema.
     */
    static class NctoDbHelper extends SQLiteOpenHelper {

        private Context context;

        private static final String NCTO_DB_NAME = "nctoDB";
        private static final String ben_Table = "beneficiaryTable";
        /**
         * Raising this number makes onUpgrade run on the next open, and onUpgrade drops the table,
         * so every stored row is lost.
         */
        private static final int DATABASE_Version =2;

        //Column names
        private static final String UID="_id";
        private static final String BEN_houseHoldNo = "houseHoldNo";
        private static final String BEN_IdCode = "idCode";
        private static final String BEN_Mandate = "mandate";
        private static final String AMOUNT = "amount";
        private static final String RECEIPT = "receipt";
        private static final String BEN_Pay_Date = "pay_Date";
        private static final String BEN_Password = "acctKey";
        private static final String BEN_Giver = "ben_giver";
        private static final String AMOUNT_Schedule = "amount_schedule";
        private static final String Crt_dt = "date";
        private static final String BEN_Paid_Amount = "paid_amount";

        /**
         * houseHoldNo is NOT NULL UNIQUE, so a second record for the same household is rejected on
         * insert. paid_amount is left NULL at insert and only set by updateName, so the
         * "paid_amount > 0" filters used below skip unpaid rows.
         */
        private static final String CREATE_OFFLineNCTOTB = "CREATE TABLE IF NOT EXISTS " + ben_Table
                +" (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ Crt_dt +" VARCHAR(255) ,"+ BEN_Mandate +" VARCHAR(225) ,"+ BEN_houseHoldNo + " VARCHAR(100) NOT NULL UNIQUE, "+ BEN_IdCode +"  VARCHAR(255), "
                + AMOUNT_Schedule + " VARCHAR(225) , "+ AMOUNT +" FLOAT , "+RECEIPT+" VARCHAR(255), "+BEN_Pay_Date+" VARCHAR(255) , "+ BEN_Paid_Amount +" FLOAT, "+ BEN_Password + " VARCHAR(255) , "+
                 BEN_Giver +" VARCHAR(50) );";

        private static final String DROP_TABLE = "DROP TABLE IF EXISTS "+ben_Table;


        public NctoDbHelper(Context context){
            super(context, NCTO_DB_NAME,null, DATABASE_Version);
            this.context = context;

        }

        @Override
        public void onCreate(SQLiteDatabase db){

            try {
                // Errors are printed and swallowed. If creation fails, later queries run against a
                // missing table and throw there.
                db.execSQL(CREATE_OFFLineNCTOTB);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int iv, int nv){
            try {
                // Drops and recreates the table whatever the old and new versions are, so any
                // upgrade discards all rows.
                db.execSQL(DROP_TABLE);
                onCreate(db);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies JSON keys paymentDate, paidto, ref and amount into the pay_Date, ben_giver, receipt
     * and paid_amount columns of the row with this household number. It returns the rows changed,
     * at most 1 because household numbers are unique. A missing key throws before the update runs
     * and also returns 0, which looks the same as having no matching row.
     */
    public int updateName(String houseHoldNo, JSONObject ben_details)
    {
        try {
            SQLiteDatabase db = this.myhelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("pay_Date",ben_details.getString("paymentDate"));
            cv.put("ben_giver",ben_details.getString("paidto"));
            cv.put("receipt",ben_details.getString("ref"));
            cv.put("paid_amount",ben_details.getDouble("amount"));

            int rowsAffected = db.update(NctoDbHelper.ben_Table, cv, NctoDbHelper.BEN_houseHoldNo + " = ?", new String[]{houseHoldNo});

            return rowsAffected;

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getTotalPaid()
    {
        String[] columns = {NctoDbHelper.UID};
        // Counts only rows with a positive paid amount, by querying _id and taking the cursor row
        // count.
        String selectionArgs = new String("paid_amount > 0 ");
        SQLiteDatabase db = this.myhelper.getWritableDatabase();

        Cursor cursor = db.query(NctoDbHelper.ben_Table,columns,selectionArgs,null,null,null,null);

        int totalPaid = cursor.getCount();

        cursor.close();

        return totalPaid;

    }

    /**
     * SUM over no rows is NULL, which reads as 0.
     */
    public double getPaidSum()
    {
        double totalPaid = 0.0;

        SQLiteDatabase db = this.myhelper.getWritableDatabase();

        // Rows never paid keep paid_amount NULL and are filtered out. E.g. payments of 100 and
        // 250.5 sum to 350.5.
        Cursor cursor = db.rawQuery("select sum(paid_amount) from "+NctoDbHelper.ben_Table+" where paid_amount > 0 ;", null);

        if (cursor.moveToFirst()) {
            totalPaid = cursor.getDouble(0); // get final total
        }
        cursor.close();

        return totalPaid;

    }

    /**
     * Sum of the scheduled totals over all rows, read like getPaidSum.
     */
    public double getBenSum()
    {
        double totalPaid = 0.0;

        SQLiteDatabase db = this.myhelper.getWritableDatabase();

        // Totals the amount column over every row. That column holds each record's schedule total,
        // set at insert, and is 0 for records stored without a schedule.
        Cursor cursor = db.rawQuery("select sum(amount) from "+NctoDbHelper.ben_Table+" ;", null);

        if (cursor.moveToFirst()) {
            totalPaid = cursor.getDouble(0); // get final total
        }
        cursor.close();

        return totalPaid;

    }

    public int getBenCount()
    {
        String[] columns = {NctoDbHelper.UID};
        SQLiteDatabase db = this.myhelper.getWritableDatabase();

        // Counts every row, paid or not.
        Cursor cursor = db.query(NctoDbHelper.ben_Table,columns,null,null,null,null,null);

        int totalPaid = cursor.getCount();

        cursor.close();

        return totalPaid;

    }

    /**
     * Matches ref against the household number or the id code. An empty JSONObject comes back when
     * no row matches, and null comes back on an exception.
     */
    public JSONObject getBeneficiary(String ref)
    {
        try {
            JSONObject ben_list = new JSONObject();

            String[] columns = {NctoDbHelper.UID, NctoDbHelper.BEN_Mandate, NctoDbHelper.BEN_houseHoldNo, NctoDbHelper.Crt_dt, NctoDbHelper.BEN_IdCode, NctoDbHelper.RECEIPT, NctoDbHelper.BEN_Password, NctoDbHelper.AMOUNT_Schedule, NctoDbHelper.AMOUNT, NctoDbHelper.BEN_Pay_Date, NctoDbHelper.BEN_Giver, NctoDbHelper.BEN_Paid_Amount};
            SQLiteDatabase db = this.myhelper.getWritableDatabase();
            String condition = new String(NctoDbHelper.BEN_houseHoldNo+" = ? OR " + NctoDbHelper.BEN_IdCode+" = ?");

            String[] whereArgs = {ref,ref};

            Cursor cursor = db.query(NctoDbHelper.ben_Table, columns, condition, whereArgs, null, null, null);

            while (cursor.moveToNext()) {

                // A fresh object is built per row, so when several rows match, e.g. one by
                // household and another by id code, only the last row read is returned.
                ben_list = new JSONObject();

                int cursor_id = cursor.getInt(cursor.getColumnIndex(NctoDbHelper.UID));
                String dat = cursor.getString(cursor.getColumnIndex(NctoDbHelper.Crt_dt));
                String houseno = cursor.getString(cursor.getColumnIndex(NctoDbHelper.BEN_houseHoldNo));
                String acctKey = cursor.getString(cursor.getColumnIndex(NctoDbHelper.BEN_Password));
                String amtsc = cursor.getString(cursor.getColumnIndex(NctoDbHelper.AMOUNT_Schedule));
                double eamt = cursor.getDouble(cursor.getColumnIndex(NctoDbHelper.AMOUNT));
                String idc = cursor.getString(cursor.getColumnIndex(NctoDbHelper.BEN_IdCode));
                String benGiv = cursor.getString(cursor.getColumnIndex(NctoDbHelper.BEN_Giver));
                String recpt = cursor.getString(cursor.getColumnIndex(NctoDbHelper.RECEIPT));
                double bpaid = cursor.getDouble(cursor.getColumnIndex(NctoDbHelper.BEN_Paid_Amount));
                String bpayDate = cursor.getString(cursor.getColumnIndex(NctoDbHelper.BEN_Pay_Date));
                String mndt = cursor.getString(cursor.getColumnIndex(NctoDbHelper.BEN_Mandate));

                ben_list.put("id", cursor_id);
                ben_list.put("date", dat);
                ben_list.put("houseHoldNo", houseno);
                ben_list.put("acctKey", acctKey);
                ben_list.put("amount_schedule", amtsc);
                ben_list.put("amount", eamt);
                ben_list.put("idCode", idc);
                // ben_giver is exposed as "paidto" and pay_Date as "datePaid", matching the key
                // names updateName reads for the giver.
                ben_list.put("paidto", benGiv);
                ben_list.put("receipt", recpt);
                ben_list.put("paid_amount", bpaid);
                ben_list.put("datePaid", bpayDate);
                ben_list.put("mandate", mndt);

            }
            cursor.close();

            return ben_list;

        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Builds one JSON object per paid row. Each object carries the same latitude, longitude,
     * msisdn, terminalID and channel_id passed in. It returns an empty array when nothing is paid
     * and null on an exception.
     */
    public JSONArray readyPushTransactions(String latitude, String longitude,String msisdn, String terminalID,int channelId)
    {

        try {
            JSONArray arr = new JSONArray();

            String[] columns = {NctoDbHelper.UID, NctoDbHelper.BEN_houseHoldNo, NctoDbHelper.Crt_dt, NctoDbHelper.BEN_IdCode, NctoDbHelper.RECEIPT, NctoDbHelper.AMOUNT, NctoDbHelper.BEN_Pay_Date, NctoDbHelper.BEN_Giver, NctoDbHelper.BEN_Paid_Amount};
            SQLiteDatabase db = this.myhelper.getWritableDatabase();
            String selectionArgs = new String("paid_amount > 0 ");

            Cursor cursor = db.query(NctoDbHelper.ben_Table, columns, selectionArgs, null, null, null, null);

            while (cursor.moveToNext()) {

                JSONObject ben_list = new JSONObject();

                int cursor_id = cursor.getInt(cursor.getColumnIndex(NctoDbHelper.UID));
                String dat = cursor.getString(cursor.getColumnIndex(NctoDbHelper.Crt_dt));
                String houseno = cursor.getString(cursor.getColumnIndex(NctoDbHelper.BEN_houseHoldNo));
                double eamt = cursor.getDouble(cursor.getColumnIndex(NctoDbHelper.AMOUNT));
                String idc = cursor.getString(cursor.getColumnIndex(NctoDbHelper.BEN_IdCode));
                String benGiv = cursor.getString(cursor.getColumnIndex(NctoDbHelper.BEN_Giver));
                String recpt = cursor.getString(cursor.getColumnIndex(NctoDbHelper.RECEIPT));
                double bpaid = cursor.getDouble(cursor.getColumnIndex(NctoDbHelper.BEN_Paid_Amount));
                String bpayDate = cursor.getString(cursor.getColumnIndex(NctoDbHelper.BEN_Pay_Date));

                ben_list.put("id", cursor_id);
                ben_list.put("date", dat);
                ben_list.put("houseHoldNo", houseno);
                ben_list.put("amount", eamt);
                ben_list.put("idCode", idc);
                ben_list.put("paidto", benGiv);
                // The receipt goes out under "ref", the same key updateName reads it from.
                ben_list.put("ref", recpt);
                ben_list.put("paid_amount", bpaid);
                ben_list.put("datePaid",bpayDate);

                ben_list.put("latitude",latitude);
                ben_list.put("longitude",longitude);

                ben_list.put("msisdn",msisdn);
                ben_list.put("terminalID",terminalID);
                ben_list.put("channel_id",channelId);


                //add to array
                arr.put(ben_list);

            }
            cursor.close();

            return arr;

        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the new row id, -1 on a duplicate household, or 0 on any exception. A record
     * without "shedule" is stored with no schedule and an amount of 0.
     */
    public long insertTransactionRecord(JSONObject ben_rec){

        try {
            SQLiteDatabase db = this.myhelper.getWritableDatabase();
            ContentValues cv = new ContentValues();

            double totAmount = 0;

            // Requires an object "mandate" that contains an array "mandate", which is stored as
            // JSON text. If it is missing, the record is not inserted and 0 is returned.
            cv.put(NctoDbHelper.BEN_Mandate, ben_rec.getJSONObject("mandate").getJSONArray("mandate").toString());
            cv.put(NctoDbHelper.BEN_houseHoldNo, ben_rec.getString("houseHoldNo"));
            cv.put(NctoDbHelper.BEN_IdCode, ben_rec.getString("idCode"));
            cv.put(NctoDbHelper.Crt_dt, ben_rec.getString("date"));
            cv.put(NctoDbHelper.BEN_Password, ben_rec.getString("acctKey"));

            //obtain the total amount, then save

            if(ben_rec.has("shedule")){
                // Schedule entries carry amounts as strings that are parsed and added up, e.g.
                // "100" and "250.5" give 350.5. A non-numeric amount throws, and the whole insert
                // returns 0.
                JSONArray shedAmt = ben_rec.getJSONObject("shedule").getJSONArray("schedule");

                for(int i = 0; i < shedAmt.length(); i++){

                    double newAmt = Double.parseDouble(shedAmt.getJSONObject(i).getString("amount"));
                    //  add new amount
                    totAmount = totAmount + newAmt;
                }

                cv.put(NctoDbHelper.AMOUNT_Schedule, ben_rec.getJSONObject("shedule").getJSONArray("schedule").toString());
            }
            // amount always receives the computed total, so a record without "shedule" stores 0
            // here.
            cv.put(NctoDbHelper.AMOUNT, totAmount);

            long id = db.insert(NctoDbHelper.ben_Table, null, cv);

            return id;

        }catch(Exception ex){
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Deletes rows by _id with one bound placeholder per id. E.g. ids [3, 7] give "delete from
     * beneficiaryTable where _id IN(?,?)" with args {"3", "7"}.
     */
    public void deleteIDs(List<Integer> ids){
        SQLiteDatabase db = this.myhelper.getWritableDatabase();

        StringBuilder whereStatement = new StringBuilder();

        whereStatement.append("delete from " + NctoDbHelper.ben_Table + " where "+NctoDbHelper.UID+" IN(");


        String[] whereArgs = new String[ids.size()];

        int i = 0;
        Iterator<Integer> iterator = ids.iterator();
        while (iterator.hasNext()) {
            whereArgs[i] = String.valueOf(iterator.next().intValue());  // Store it in the array at the i position

            whereStatement.append("?");
            // A comma goes between placeholders, but none after the last, so the list stays valid
            // SQL.
            if (i < ids.size() - 1) {
                whereStatement.append(",");
            }
            i++;
        }

        whereStatement.append(")");

        // The ids are passed as bind arguments and never concatenated into the SQL text.
        String st = whereStatement.toString();

        //delete multiple records
        db.execSQL(st, whereArgs);

    }


}
