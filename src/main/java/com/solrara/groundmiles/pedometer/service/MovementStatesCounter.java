/*
 * Tallies how many samples fell in each movement state so that a majority can be taken over a
 * window. Each increase method bumps its own count, the shared total countSize and
 * lastIncreasedState. reset clears every count, and returnCurrentState picks the state with the
 * highest count. The setters overwrite a single count without changing countSize, so the total
 * matches the per-state counts only when the increase methods alone have been used.
 */
package com.solrara.groundmiles.pedometer.service;

public class MovementStatesCounter {

    /**
     * Number of increase calls since the last reset; StepDetector takes a vote once this passes 4.
     */
    int countSize = 0;
    int stoppedCount = 0;
    int walkingCount = 0;
    int fastWalkingCount = 0;
    int joggingCount = 0;
    int runningCount = 0;
    /**
     * State named by the most recent increase call; it starts as STOPPED and survives reset.
     */
    StepDetector.MovementStates lastIncreasedState = StepDetector.MovementStates.STOPPED;

    /**
     * Package-private, so only classes in this package can create a counter.
     */
    MovementStatesCounter(){

    }

    public int getCountSize(){
        return countSize;
    }

    public void setCountSize(int countSize){
        this.countSize = countSize;
    }

    /**
     * Private so the total only grows through the per-state increase methods, one step for each
     * per-state increment.
     */
    private void increaseCountSize(){
        this.countSize++;
    }

    public int getStoppedCount() {
        return stoppedCount;
    }

    public void setStoppedCount(int stoppedCount) {
        this.stoppedCount = stoppedCount;
    }

    /**
     * Every increase method follows this pattern: its own count first, then the total, then
     * lastIncreasedState.
     */
    public void increaseStoppedSize(){
        this.stoppedCount++;
        increaseCountSize();
        lastIncreasedState = StepDetector.MovementStates.STOPPED;
    }

    public int getWalkingCount() {
        return walkingCount;
    }

    public void setWalkingCount(int walkingCount) {
        this.walkingCount = walkingCount;
    }

    public void increaseWalkingSize(){
        this.walkingCount++;
        increaseCountSize();
        lastIncreasedState = StepDetector.MovementStates.WALKING;
    }

    public int getFastWalkingCount() {
        return fastWalkingCount;
    }

    public void setFastWalkingCount(int fastWalkingCount) {
        this.fastWalkingCount = fastWalkingCount;
    }

    public void increaseFastWalkingSize(){
        this.fastWalkingCount++;
        increaseCountSize();
        lastIncreasedState = StepDetector.MovementStates.FAST_WALKING;
    }

    public int getJoggingCount() {
        return joggingCount;
    }

    public void setJoggingCount(int joggingCount) {
        this.joggingCount = joggingCount;
    }

    public void increaseJoggingSize(){
        this.joggingCount++;
        increaseCountSize();
        lastIncreasedState = StepDetector.MovementStates.JOGGING;
    }

    public int getRunningCount() {
        return runningCount;
    }

    public void setRunningCount(int runningCount) {
        this.runningCount = runningCount;
    }

    public void increaseRunningSize(){
        this.runningCount++;
        increaseCountSize();
        lastIncreasedState = StepDetector.MovementStates.RUNNING;
    }

    /**
     * lastIncreasedState is kept.
     */
    public void reset(){
        // Clearing countSize together with the counts lets StepDetector start a fresh five-sample
        // window after each vote.
        this.countSize = 0;
        this.stoppedCount = 0;
        this.walkingCount = 0;
        this.fastWalkingCount = 0;
        this.joggingCount = 0;
        this.runningCount = 0;
    }


    /**
     * returns the state with the highest count
     */
    public StepDetector.MovementStates returnCurrentState() {
        // Checks run from RUNNING down, so ties go to the faster state; all zeros give RUNNING. If
        // no branch matches, STOPPED strictly outnumbers every other count.
        StepDetector.MovementStates response = StepDetector.MovementStates.STOPPED;

        // For example, with running 1, jogging 2, walking 2 and stopped 0, RUNNING fails on 1 < 2
        // and JOGGING holds since 2 ≥ 2. JOGGING therefore wins the tie with WALKING.
        if (getRunningCount() >= getJoggingCount() && getRunningCount() >= getFastWalkingCount() && getRunningCount() >= getWalkingCount() && getRunningCount() >= getStoppedCount()) {
            response = StepDetector.MovementStates.RUNNING;
        } else if (getJoggingCount() >= getRunningCount() && getJoggingCount() >= getFastWalkingCount() && getJoggingCount() >= getWalkingCount() && getJoggingCount() >= getStoppedCount()) {
            response = StepDetector.MovementStates.JOGGING;
        } else if (getFastWalkingCount() >= getRunningCount() && getFastWalkingCount() >= getJoggingCount() && getFastWalkingCount() >= getWalkingCount() && getFastWalkingCount() >= getStoppedCount()) {
            response = StepDetector.MovementStates.FAST_WALKING;
        } else if (getWalkingCount() >= getRunningCount() && getWalkingCount() >= getFastWalkingCount() && getWalkingCount() >= getJoggingCount() && getWalkingCount() >= getStoppedCount()) {
            response = StepDetector.MovementStates.WALKING;
        }

        return response;
    }
}
