/*
 * Holds one step's movement state, timestamp and added flag, which starts false. The setters
 * return the same object so calls can be chained, as in new
 * StepData().setTimeStamp(t).setAdded(true).
 */
package com.solrara.groundmiles.pedometer.service;

public class StepData {
    private StepDetector.MovementStates movementState;
    private long timeStamp;
    private boolean added = false;

    public StepData(){

    }

    public boolean isAdded(){
        return added;
    }

    public StepDetector.MovementStates getMovementState(){
        return movementState;
    }

    public StepData setTimeStamp(long timeStamp){
        this.timeStamp = timeStamp;
        return this;
    }

    public StepData setMovementState(StepDetector.MovementStates movementState){
        this.movementState = movementState;
        return this;
    }

    public long getTimeStamp(){
        return timeStamp;
    }

    public StepData setAdded(boolean added){
        this.added = added;
        return this;
    }
}
