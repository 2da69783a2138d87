/*
 * Wraps one SQLite database in plain insert, delete and read-back helpers over the details,
 * fundistable, status and users tables. Writes go through saveFundisOrders, saveCredentials, save
 * and the two status setters. Reads either take one column from the final row of a full-table
 * query (the getLast methods and getStatus) or gather values from every row. getAllData fills four
 * lists held in the object, which the getAll...ArrayList getters then return, so it must run first
 * on the same instance or those getters give empty lists. The getLast methods and getStatus return
 * an empty string when their table has no rows.
 */
package com.zalrimex.iamprogrammer.fundis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Opens the "fundisdb" database with four tables: details for saved logins, fundistable for
 * orders, status for the job state and users for titled messages.
 */
public class DBHandler extends SQLiteOpenHelper{
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an installed database whose
     * stored version is lower.
     */
    public static final int DATABASE_VERSION=8;
    /**
     * Kept only for the Toast in getData.
     */
    Context context;
    public  static final String DATABASE_NAME="fundisdb";
    /**
     * IF NOT EXISTS lets onCreate run again from onUpgrade without failing, because onUpgrade
     * leaves details in place.
     */
    private static final String DATABASE_CREATE="CREATE TABLE IF NOT EXISTS "+"details"+" ( email TEXT(1000), password TEXT(1000), iscompany TEXT(1000) );";

    /**
     * Column names used by getAllData's getColumnIndex lookups; they must match the names written
     * in SAVE_FUNDIS_ORDERS.
     */
    public static final String mainproblem="mainproblem";
    public static final String area="area";
    public static final String ordertime="ordertime";
    public static final String orderID="orderID";




    /**
     * Every column is text and there is no key column, so the same orderID can be saved more than
     * once, and deleteOrder then removes all rows carrying it.
     */
    public static final String SAVE_FUNDIS_ORDERS="CREATE TABLE "+"fundistable ("+"mainproblem"+" TEXT(1000)," +
            "description"+" TEXT(1000), "+
            "area"+" TEXT(1000)," +
            "road TEXT(1000), " +
            "apartmentcourt TEXT(1000), " +
            "phasenumber TEXT(1000), " +
            "housenumber TEXT(1000), " +
            "phonenumber TEXT(1000), " +
            "ordertime TEXT(1000), " +
            "orderID TEXT(1000), " +
            "orderEmail TEXT(1000) " +
            ");";
    /**
     * Holds the job state; the status setters clear it before inserting, so after either call it
     * has exactly one row.
     */
    public static final String saveIsrunning=("CREATE TABLE status (jobstatus TEXT(1000))");

    /**
     * Filled by getAllData in matching order: index i in all four lists comes from the same
     * fundistable row.
     */
    ArrayList<String> allUserIssues=new ArrayList<>();
    ArrayList<String> allUserAreas=new ArrayList<>();
    ArrayList<String> allTimePlaceOrders=new ArrayList<>();
    ArrayList<String> allOrderId=new ArrayList<>();



    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // details and users use IF NOT EXISTS because they survive onUpgrade and still exist when
        // it calls this method; fundistable and status would fail with an already-exists error if
        // onUpgrade had not dropped them first.
        db.execSQL(DATABASE_CREATE);
        db.execSQL(SAVE_FUNDIS_ORDERS);
        db.execSQL(saveIsrunning);
        db.execSQL("CREATE TABLE IF NOT EXISTS users (title TEXT(1000), message TEXT(1000))");


    }
    /**
     * Inserts one order row, with each parameter going into the column of the same name and
     * orderid stored as orderID. The row id returned by insert, which is -1 on failure, is not
     * used.
     */
    public void saveFundisOrders(String mainproblem,String description,String area,String road,String apartmentcourt
            ,String phasenumber,String housenumber,String phonenumber,String ordertime,String orderid,String orderEmail){

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();

                    contentValues.put("mainproblem", mainproblem);
                    contentValues.put("description", description);
                    contentValues.put("area", area);
                    contentValues.put("road", road);
                    contentValues.put("apartmentcourt",apartmentcourt);
                    contentValues.put("phasenumber", phasenumber);
                    contentValues.put("housenumber", housenumber);
                    contentValues.put("phonenumber", phonenumber);
                    contentValues.put("ordertime", ordertime);
                    contentValues.put("orderID", orderid);
                    contentValues.put("orderEmail", orderEmail);

               db.insert("fundistable", null, contentValues);


    }

    /**
     * Reads every order and appends its mainproblem, area, ordertime and orderID to the four
     * lists. The lists are not cleared first, so two calls on one instance give each row twice,
     * and an empty table leaves them unchanged.
     */
    public void getAllData(){

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor c=db.rawQuery("SELECT * FROM "+"fundistable",null);
        int issue,area,time,id;

        if(c.getCount()>0){
            issue=c.getColumnIndex(mainproblem);
            area=c.getColumnIndex(DBHandler.area);
            time=c.getColumnIndex(DBHandler.ordertime);
            id=c.getColumnIndex(DBHandler.orderID);

            // The cursor starts before the first row, so the first moveToNext lands on row 0 and
            // the loop visits each row once.
            while (c.moveToNext()){

                allUserIssues.add(c.getString(issue));
                allUserAreas.add(c.getString(area));
                allTimePlaceOrders.add(c.getString(time));
                allOrderId.add(c.getString(id));
            }
        }
        c.close();
    }

    /**
     * Removes every order whose orderID equals the argument, which is passed as a bound parameter;
     * if nothing matches, nothing is deleted.
     */
    public void deleteOrder(String orderID){
        SQLiteDatabase db=this.getWritableDatabase();

        db.execSQL("DELETE FROM fundistable WHERE `orderID` = ?",new Object[]{orderID});
    }


    /**
     * Clearing first keeps the table at a single row; getStatus reads the last row, so it would
     * still see the newest value without this, but the table would grow on each call.
     */
    public void makeStatusActive(){

        SQLiteDatabase db=this.getWritableDatabase();

        db.execSQL("DELETE FROM status");

        ContentValues contentValues=new ContentValues();

        contentValues.put("jobstatus","ACTIVE");

        db.insert("status",null,contentValues);
    }

    /**
     * Same steps as makeStatusActive, but stores INACTIVE.
     */
    public void makeStatusInactive(){

        SQLiteDatabase db=this.getWritableDatabase();

        db.execSQL("DELETE FROM status");

        ContentValues contentValues=new ContentValues();

        contentValues.put("jobstatus","INACTIVE");

        db.insert("status",null,contentValues);
    }

    /**
     * Returns the jobstatus of the last row: ACTIVE or INACTIVE once a setter has run, or an empty
     * string before either has.
     */
    public  String getStatus(){
        String status;
        SQLiteDatabase db=this.getWritableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM status",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("jobstatus");

            status=c.getString(j);

        }else{
            status="";

        }
        c.close();
        return status;
    }

    /**
     * Empties details, after which userExists returns 0 and the login getters return empty
     * strings.
     */
    public void deleteUsers(){
        SQLiteDatabase db=this.getWritableDatabase();

        db.execSQL("DELETE FROM details");
    }

    /**
     * These return the lists themselves rather than copies, so a caller's changes show up here and
     * later getAllData calls append to the same objects.
     */
    public ArrayList<String> getAllUserIssuesArrayList(){
        return allUserIssues;
    }
    public ArrayList<String> getAllUserAreasArrayList(){
        return allUserAreas;
    }
    public ArrayList<String> getAllTimePlaceOrdersArrayList(){
        return allTimePlaceOrders;
    }
    public ArrayList<String> getAllOrderIdArrayList(){
        return allOrderId;
    }

    /**
     * Adds a login row and keeps earlier ones; the getLast login getters read only the last row of
     * the query.
     */
    public void saveCredentials(String email,String password,String iscompany) {

        SQLiteDatabase db=this.getWritableDatabase();

        ContentValues contentValues=new ContentValues();

               contentValues.put("email",email);
               contentValues.put("password",password);
               contentValues.put("iscompany",iscompany);

               db.insert("details",null,contentValues);


    }
    /**
     * Returns the number of rows in details: the loop copies count into num once per row, so num
     * stays 0 only when there are none. For example, three saved logins give 3.
     */
    public int userExists(){
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor c=db.rawQuery("SELECT * FROM "+"details",null);
        int num=0;

        int count=c.getCount();

        while(c.moveToNext()){

            num=count;
        }

        c.close();
        return num;
    }

    /**
     * Returns the email from the last row the query yields, or an empty string when details is
     * empty; getLastPassword and getLastIsCompany follow the same steps for their columns.
     */
    public String getLastEmail(){

        String email;

        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM details",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("email");

            email=c.getString(j);

        }else{
            email="";

        }
        c.close();
        return email;
    }
    public String getLastPassword(){

        String password;

        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM details",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("password");

            password=c.getString(j);

        }else{
            password="";

        }
        c.close();
        return password;
    }
    public String getLastIsCompany(){

        String iscompany;

        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM details",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("iscompany");

            iscompany=c.getString(j);

        }else{
            iscompany="";

        }
        c.close();
        return iscompany;
    }



    /**
     * This getter and the order getters after it, down to getLastTime, each run the same full
     * query on fundistable and return one column of its last row, or an empty string when there
     * are no orders. Values from separate getters come from the same row only while no order is
     * added or deleted between the calls.
     */
    public String getLastArea(){

        String saveArea;

        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM fundistable",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("area");

            saveArea=c.getString(j);

        }else{
            saveArea="";

        }
        c.close();
        return saveArea;
    }
    public String getLastRoad(){
        String saveRoad;

        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM fundistable",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("road");

            saveRoad=c.getString(j);

        }else{
            saveRoad="";

        }
        c.close();
        return saveRoad;
    }
    public String getLastApartment(){
        String saveApartment;

        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM fundistable",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("apartmentcourt");

            saveApartment=c.getString(j);

        }else{
            saveApartment="";

        }
        c.close();
        return saveApartment;
    }
    public String getLastPhase(){
        String savePhase;

        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM fundistable",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("phasenumber");

            savePhase=c.getString(j);

        }else{
            savePhase="";

        }
        c.close();
        return savePhase;
    }
    public String getLastHouseNumber(){
        String saveHouseNumber;

        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM fundistable",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("housenumber");

            saveHouseNumber=c.getString(j);

        }else{
            saveHouseNumber="";

        }
        c.close();
        return saveHouseNumber;
    }
    public String getLastNumber(){
        String saveNumber;

        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM fundistable",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("phonenumber");

            saveNumber=c.getString(j);

        }else{
            saveNumber="";

        }
        c.close();
        return saveNumber;
    }
    public String getLastID(){
        String saveID;

        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM fundistable",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("orderID");

            saveID=c.getString(j);

        }else{
            saveID="";

        }
        c.close();
        return saveID;
    }
    public String getLastIssue(){
        String saveIssue;

        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM fundistable",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("mainproblem");

            saveIssue=c.getString(j);

        }else{
            saveIssue="";

        }
        c.close();
        return saveIssue;
    }
    public String getLastTime(){
        String saveTime;

        SQLiteDatabase db=this.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT * FROM fundistable",null);

        int j;

        if(c.getCount()>0){
            c.moveToLast();
            j=c.getColumnIndex("ordertime");

            saveTime=c.getString(j);

        }else{
            saveTime="";

        }
        c.close();
        return saveTime;
    }





    /**
     * Inserts a title and message into users through bound parameters, so quotes in either value
     * are stored as plain text.
     */
    public void save(String title,String message){

        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("INSERT INTO "+"users"+"(title,message)"+"VALUES(?,?);",new Object[]{title,message});
    }


    /**
     * Joins every users row into one string, each as a title line and a message line followed by a
     * blank line. For example, a single row with title A and message B gives "Title :A\nMessage
     * B\n\n".
     */
    public String getData(){
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor c=db.rawQuery("SELECT * FROM users",null);

        if(c.getCount()==0){
            Toast.makeText(context,"Database empty",Toast.LENGTH_SHORT).show();
            c.close();
        }

        String results="";

        int title=c.getColumnIndex("title");
        int message=c.getColumnIndex("message");

        while (c.moveToNext()) {
            results = results + "Title :" + c.getString(title) + "\nMessage " + c.getString(message) + "\n\n";

        }


        c.close();
        return results;
    }

    /**
     * i and i1 carry the old and new version numbers; neither is read, so every version change
     * takes the same path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

        // Only fundistable and status are dropped here, so their saved orders and job state are
        // lost on any version change; onCreate then makes only the tables that are missing.
        db.execSQL("DROP TABLE IF EXISTS "+"fundistable");
        db.execSQL("DROP TABLE IF EXISTS "+"status");

        // Needed because the two dropped tables would otherwise be missing for every later insert
        // or query on them.
        onCreate(db);

    }

}
