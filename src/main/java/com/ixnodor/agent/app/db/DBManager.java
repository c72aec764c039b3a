/*
 * A static front end over one shared EventsDatasource that initDB creates and opens, through which
 * callers store events, read them back oldest first for upload, and delete them by id, time or
 * type. It also reads and replaces the single stored user id. Methods that check for a missing
 * datasource return a fallback instead of touching it: -1, 0, an empty list, false or null.
 * prepareForSubmit and deleteByType use the datasource without that check, so initDB must run
 * first.
 */
package com.ixnodor.agent.app.db;

import android.content.Context;

import com.ixnodor.agent.app.mobile.bean.MBasicBean;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	/**
	 * Null until initDB runs; volatile so that a datasource set on one thread is seen by the
	 * others.
	 */
	private static volatile EventsDatasource db;
	
	/**
	 * The application context is passed so the helper does not keep a shorter-lived context alive.
	 */
	public static void initDB(Context context) {
		db = new EventsDatasource(context.getApplicationContext());
		db.open();
	}

	/**
	 * Returns -1 both when there is no datasource and when the table is empty, so -1 alone doesn't
	 * tell the two apart; otherwise it returns how many rows had a timestamp strictly below time.
	 */
	public static int deleteEventsByTime(long time){
		if(db!=null && db.getEventsCount()>0){
			return db.deleteEventsByTime(time);
		}else{
			return -1;
		}
	}

	/**
	 * Same as the one-argument form, but rows whose type equals startType are kept whatever their
	 * age.
	 */
	public static int deleteEventsByTime(long time, String startType){
		if(db!=null && db.getEventsCount()>0){
			return db.deleteEventsByTime(time, startType);
		}else{
			return -1;
		}
	}

	/**
	 * Removes every row with _id up to maxId; this is the second step after prepareForSubmit.
	 */
	public static int deleteEventsById(long maxId){
		if(db!=null ){
			return db.deleteEventsById(maxId);
		}else{
			return -1;
		}
	}
	public static int deleteEventsByIds(List<Long> ids){

		if(db!=null ){
            for (Long id : ids) {
                db.deleteEventById(id);
            }
		}
		return -1;
	}

	public static int deleteByType(String type){
		if(type !=null ){

			return db.deleteEventsByType(type);
		}else{
			return -1;
		}
	}
	
	/**
	 * Adds up to eventsPerRequest of the oldest rows to events and returns the largest _id seen,
	 * or 0 when none. Passing that id to deleteEventsById removes exactly the rows sent plus any
	 * older ones.
	 */
	public  static long prepareForSubmit(MBasicBean events, int eventsPerRequest) {
		long maxId = 0;
		List<MEvent> all = db.getEvents(eventsPerRequest);
		if(all.size()>0) {
			for (int i = 0; i < all.size(); i++) {
				MEvent event = all.get(i);
				if(event.get_id()>maxId) { maxId = event.get_id();}
				String type = event.getType();
				events.addList(events, type, event.getEvent());
			}
		}
		return maxId;
	}
	
	public static int getEventsCount() {
		if(null==db) {
			return 0;
		}else {
			return db.getEventsCount();
		}
	}
	
	public static List<MEvent> getEvents(int count) {
		if (null == db) {
			return new ArrayList<MEvent>();
		} else {
			return db.getEvents(count);
		}
	}
	
	/**
	 * True only means a datasource existed: EventsDatasource.insert logs its own failures and does
	 * not report them.
	 */
	public static boolean insert(String event, String type, long timestamp) {

		boolean success = false;

		if (db != null) {
			db.insert(event, type, timestamp);
			success = true;
		}

		return success;
	}

	public static boolean hasCurrTypeEvent(String type) {

		boolean isHas = false;

		if (db != null) {
			isHas = db.hasCurrTypeEvent(type);
		}

		return isHas;
	}
	
	/**
	 * 查询 UserId
	 * 
	 * @return MUserId 
	 */
	public static MUserId getUUID() {
		
		// Stays null both when there is no datasource and when the userid table has no row.
		MUserId user = null;
		
		if(db!=null) {
			user = db.getUserId();
		}
		
		return user;
	}
	
	/**
	 * 插入 UserId
	 * 
	 * @param uuid
	 * @param val
	 * @return long 
	 */
	public static long uuidInsert(String uuid, String val) {
		
		// The datasource's userIdInsert clears the table before inserting, so a successful call
		// leaves this pair as the only stored user id.
		long response = -1;
		
		if (db != null) {
			response = db.userIdInsert(uuid, val);
			
		}
		
		return response;
	}
}
