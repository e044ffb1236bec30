package com.solrara.groundmiles.model;

import android.content.Context;

import com.solrara.groundmiles.constants.Constants;
import com.solrara.groundmiles.util.DateUtils;
import com.solrara.groundmiles.util.Util;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily or weekly step progress. Only the annotated fields are persisted. The week and distance
 * fields live only in memory and are filled from server JSON.
 */
@DatabaseTable
public class ActivityProgress implements Serializable{
	private static final long serialVersionUID = -299291147755264687L;
	
	@DatabaseField(generatedId = true)
	private long id;
	
	@DatabaseField
	private int step_current_progress = 0;
	
	@DatabaseField
	private int step_active_progress = 0;
	
	@DatabaseField
	private int step_walk_progress = 0;
	
	@DatabaseField
	private int step_run_progress = 0;
	
	@DatabaseField(canBeNull = false)
	private String date;

	private int weekStepsRun;
	
	private int weekStepsWalk;
	
	private int weekStepsActive;
	
	private double weekDistanceRun;
	
	private double weekDistanceWalk;
	
	private double weekDistanceActive;
	
	@DatabaseField(canBeNull = false)
	private double goal;

	
	private double distanceRun;
	
	private double distanceWalk;
	
	private double distanceStroll;
	
	private double totalDistance;
	
	public long getId() {
	
		return id;
	}

	public ActivityProgress(){
		
	}	
	
	/**
	 * Constructor of the entity of progress activities
	 * @param date Date of the activity
	 * @param goal Goal to set steps
	 */
	public ActivityProgress(String date, double goal){
		
		this.date = date;
		this.goal = goal;
	}
	
	public double getWeekDistanceRun() {
    
	    return weekDistanceRun;
    }

	
	public void setWeekDistanceRun(double weekDistanceRun) {
    
	    this.weekDistanceRun = weekDistanceRun;
    }

	
	public double getWeekDistanceWalk() {
    
	    return weekDistanceWalk;
    }

	
	public void setWeekDistanceWalk(double weekDistanceWalk) {
    
	    this.weekDistanceWalk = weekDistanceWalk;
    }

	
	/**
	 * The Stroll accessors read and write the weekDistanceActive field; getWeekStepsStroll and
	 * setWeekStepsStroll do the same with weekStepsActive.
	 */
	public double getWeekDistanceStroll() {
    
	    return weekDistanceActive;
    }

	
	public void setWeekDistanceStroll(double weekDistanceActive) {
    
	    this.weekDistanceActive = weekDistanceActive;
    }

	public int getWeekStepsRun(){
		
		return this.weekStepsRun;
	}
	
	public void setWeekStepsRun(int weekStepsRun){
		
		this.weekStepsRun = weekStepsRun;
	}
	
	public int getWeekStepsWalk(){
		
		return this.weekStepsWalk;
	}
	
	public void setWeekStepsWalk(int weekStepsWalk){
		
		this.weekStepsWalk = weekStepsWalk;
	}
	
	public int getWeekStepsStroll(){
		
		return this.weekStepsActive;
	}
	
	public void setWeekStepsStroll(int weekStepsStroll){

		this.weekStepsActive = weekStepsStroll;
	}
	
	/**
	 * Getter of property date
	 * @return Date of to see the activity
	 */
	public String getDate(){
		
		return this.date;
	}
	
	/**
	 * Setter of property date
	 * @param date Date of to see the activity
	 */
	public void setDate(String date){
		
		this.date = date;
	}
	
	/**
	 * Getter of property goal
	 * @return Goal to set steps
	 */
	public double getGoal(){
		
		return this.goal;
	}
	
	/**
	 * Setter of property goal
	 * @param goal Goal to set steps
	 */
	public void setGoal(double goal){
		
		this.goal = goal;
	}
	
	
	/**
	 * Getter of the property step_current_progress
	 * @return Total of steps using all the modality 
	 */
	public int getStep_current_progress() {
	
		return step_current_progress;
	}

	/**
	 * Recomputes meters from the stored step counts rather than using the server distances.
	 * Example: if run steps convert to 100 m, they add 150 m.
	 */
	public double getCalculatedTotalDistance(Context ctx){
		double dStroll = Util.convertStepsToDistance(ctx, getStep_active_progress(), Constants.DISTANCE_UNITS_TYPE.METERS);
		double dWalk = Util.convertStepsToDistance(ctx, getStep_walk_progress(), Constants.DISTANCE_UNITS_TYPE.METERS);
		// run steps count as one and a half times the distance
		double dRun = 1.5 * 
				Util.convertStepsToDistance(ctx, getStep_run_progress(), Constants.DISTANCE_UNITS_TYPE.METERS);
		double total = dStroll + dWalk + dRun;
		return total;
	}
	
	/**
	 * Setter of the property step_current_progress
	 * @param step_current_progress Total of steps using all the modality 
	 */
	public void setStep_current_progress(int step_current_progress) {
	
		this.step_current_progress = step_current_progress;
	}

	/**
	 * Getter of the property step_active_progress
	 * @return Number of steps using the active mode
	 */
	public int getStep_active_progress() {
	
		return step_active_progress;
	}

	/**
	 * Setter of the property step_active_progress
	 * @param step_active_progress Number of steps using the active mode
	 */
	public void setStep_active_progress(int step_active_progress) {
	
		this.step_active_progress = step_active_progress;
	}

	/**
	 * Getter of the property step_walk_progress
	 * @return Number of steps using the walk mode
	 */
	public int getStep_walk_progress() {
	
		return step_walk_progress;
	}

	/**
	 * Setter of the property step_walk_progress
	 * @param step_walk_progress Number of steps using the walk mode
	 */
	public void setStep_walk_progress(int step_walk_progress) {
	
		this.step_walk_progress = step_walk_progress;
	}

	/**
	 * Getter of the property step_run_progress
	 * @return Number of steps using the run mode
	 */
	public int getStep_run_progress() {
	
		return step_run_progress;
	}

	/**
	 * Setter of the property step_run_progress
	 * @param step_run_progress Number of steps using the run mode
	 */
	public void setStep_run_progress(int step_run_progress) {
	
		this.step_run_progress = step_run_progress;
	}
	
	/**
	 * Creates JSon object ready to send to server
	 * @return An Json object
	 */
	public JSONObject getJsonObjectData(){
		
		JSONObject data = new JSONObject();
		try {
				
			data.put("steps_stroll", this.getStep_active_progress());
			
			data.put("steps_walk", this.getStep_walk_progress());
			
			data.put("steps_run", this.getStep_run_progress());
			
			data.put("total_steps", this.getStep_current_progress());
			
			data.put("daily_goal", this.getGoal());
			
			data.put("day", this.getDate());
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * If both "day" and "week_start" are present, week_start wins because it is applied second. A
	 * missing or non-numeric step value ends parsing silently. Fields set before the failure keep
	 * their new values, and later ones keep their old values.
	 */
	public void setDataFromJson(JSONObject data, Context ctx){
		if (data != null){
			try{
				if (data.has("day")){
					this.setDate(data.getString("day"));
					this.setGoal(data.getDouble("daily_goal"));
				}
				if (data.has("week_start")){
					this.setDate(data.getString("week_start"));
					this.setGoal(data.getDouble("daily_goal"));
				}
				int stepsStroll = Integer.parseInt(data.getString("steps_stroll"));
				int stepsWalk = Integer.parseInt(data.getString("steps_walk"));
				int stepsRun = Integer.parseInt(data.getString("steps_run"));
				int total = Integer.parseInt(data.getString("total_steps"));
				this.setStep_current_progress(total);
				this.setStep_active_progress(stepsStroll);
				this.setStep_walk_progress(stepsWalk);
				this.setStep_run_progress(stepsRun);
				// optDouble gives NaN for a missing key; the distance getters report NaN as 0.
				this.setTotalDistance(data.optDouble("total_distance"));
				this.setDistanceWalk(data.optDouble("distance_walk"));
				this.setDistanceStroll(data.optDouble("distance_stroll"));
				this.setDistanceRun(data.optDouble("distance_run"));
			} catch(NumberFormatException e){
			
			} catch(JSONException e){
				
			}
		}
	}
	
	public double getDistanceRun() {

		return Double.isNaN(distanceRun) ? 0 : distanceRun;
    }

	
	public double getDistanceStroll() {
  		
		return Double.isNaN(distanceStroll) ? 0 : distanceStroll;
    }

	
	public double getDistanceWalk() {
      
		return Double.isNaN(distanceWalk) ? 0 : distanceWalk;
    }
	
	public double getTotalDistance(){
		
		return Double.isNaN(totalDistance) ? 0 : totalDistance;
	}
	
	private void setDistanceRun(double distanceRun) {
    
	    this.distanceRun = distanceRun;
    }

	
	private void setDistanceStroll(double distanceStroll) {
    
	    this.distanceStroll = distanceStroll;
    }

	
	private void setDistanceWalk(double distanceWalk) {
    
	    this.distanceWalk = distanceWalk;
    }
	
	private void setTotalDistance(double totalDistance){
		this.totalDistance = totalDistance;
	}
	
	/**
	 * Fills both the weekly totals and the step fields. In the current week they are summed from
	 * dayItems; otherwise they come from the week object itself. "week_start" is required, because
	 * isTheSameWeek reads it unguarded.
	 */
	public void setDataFromJsonForCurrentWeek(JSONObject data, Context ctx, JSONArray dayItems) throws ParseException{
		try{
			if (data != null){

				if (data.has("week_start")){
					this.setDate(data.getString("week_start"));
					this.setGoal(data.getDouble("daily_goal"));
				}
				String startDate = getDate();
				int stepsStroll = 0;
				int stepsWalk = 0;
				int stepsRun = 0;
				double distanceStroll = 0;
				double distanceWalk = 0;
				double distanceRun = 0;
				if (DateUtils.isTheSameWeek(data.getString("week_start"))){
					// Starting at 1 skips the last element of dayItems. With 7 items, the loop
					// reads index 5, then 4 and so on, until an item's "day" equals the week
					// start. If startDate is null, only one item is read.
					int i = 1;
					String dateToCompare;
					// sum the day items backwards until reaching the week start
					do{
						JSONObject jTemp = dayItems.getJSONObject(dayItems.length() - 1 - i);
						stepsStroll += jTemp.getInt("steps_stroll");
						stepsWalk += jTemp.getInt("steps_walk");
						stepsRun += jTemp.getInt("steps_run");
						dateToCompare = jTemp.getString("day");
						// An item without a distance adds 0 to that running sum.
						distanceStroll += jTemp.optDouble("distance_stroll", 0);
						distanceWalk += jTemp.optDouble("distance_walk", 0);
						distanceRun += jTemp.optDouble("distance_run", 0);
						i++;
					} while(startDate != null && !startDate.equalsIgnoreCase(dateToCompare));
				}else{
					JSONObject jTemp = data;
					stepsStroll += jTemp.getInt("steps_stroll");
					stepsWalk += jTemp.getInt("steps_walk");
					stepsRun += jTemp.getInt("steps_run");
					distanceStroll += jTemp.optDouble("distance_stroll");
					distanceWalk += jTemp.optDouble("distance_walk");
					distanceRun += jTemp.optDouble("distance_run");
				}
				this.setWeekStepsStroll(stepsStroll);
				this.setWeekStepsWalk(stepsWalk);
				this.setWeekStepsRun(stepsRun);
				this.setWeekDistanceStroll(distanceStroll);
				this.setWeekDistanceWalk(distanceWalk);
				this.setWeekDistanceRun(distanceRun);
				// Total steps and the distance fields come from the week object, while the
				// per-mode step fields receive the summed week values.
				int total = Integer.parseInt(data.getString("total_steps"));
				this.setStep_current_progress(total);
				this.setStep_active_progress(stepsStroll);
				this.setStep_walk_progress(stepsWalk);
				this.setStep_run_progress(stepsRun);
				this.setTotalDistance(data.optDouble("total_distance"));
				this.setDistanceWalk(data.optDouble("distance_walk"));
				this.setDistanceStroll(data.optDouble("distance_stroll"));
				this.setDistanceRun(data.optDouble("distance_run"));
			}
		} catch(NumberFormatException e){
		
		} catch(JSONException e){
			e.printStackTrace();
		}
	}

}
