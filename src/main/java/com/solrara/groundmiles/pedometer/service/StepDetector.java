/*
 * Turns sensor events of type 1 into step counts, a running distance and a movement state.
 * onSensorChanged low-pass filters the three axes to strip gravity and takes the magnitude. After
 * a warm-up it feeds throttled, smoothed samples into a running average promVector, and samples
 * that swing below and then above it form valley-then-peak pairs that count as steps. Each
 * sample's state is tallied in a MovementStatesCounter, whose majority over five samples becomes
 * currentMovementState and retunes the window size, sampling cap and timing gaps. Steps reach
 * StepListeners only after a streak of quick steps, and the timing and tuning fields are static,
 * so all instances share them.
 */
package com.solrara.groundmiles.pedometer.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.solrara.groundmiles.pedometer.service.interfaces.MovementStateListener;
import com.solrara.groundmiles.pedometer.service.interfaces.StepListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class StepDetector  implements SensorEventListener
{
    private static final String TAG = StepDetector.class.getSimpleName();

    private static final double PERSON_HEIGHT_TEST = 1.8D;
    /**
     * Value that timer must reach before samples enter the detection branch of onSensorChanged.
     */
    private static final int START_TIME = 2000;

    private static final double STRIDE_WALK_FACTOR = 0.414D;

    private static final double STRIDE_RUN_FACTOR = 1D;


    /**
     * Window sizes for the short average over vectorsList; updatePeakAndMediaValues copies one of
     * them into MEDIA_NUMBER_FACTOR.
     */
    private static final int MEDIA_NUMBER_FACTOR_WALKING = 4;
    private static final int MEDIA_NUMBER_FACTOR_JOGGING = 3;
    private static final int MEDIA_NUMBER_FACTOR_RUNNING = 2;

    /**
     * Caps on vectorsPromCount. A cap of c gives each new sample a weight of 1/(c+1) in
     * promVector, for example 1/3 when running.
     */
    private static final int TRESHOLDER_SAMPLING_WALKING = 100;
    private static final int TRESHOLDER_SAMPLING_JOGGING = 5;
    private static final int TRESHOLDER_SAMPLING_RUNNING = 2;

    /**
     * Multiplied by INITIAL_AVG (4), these give the promVector limits 4, 7.6 and 12 that separate
     * the states.
     */
    private static final double TRESHOLDER_MOVEMENT_FAST_WALK_FACTOR = 1;
    private static final double TRESHOLDER_MOVEMENT_JOGG_FACTOR = 1.9;
    private static final double TRESHOLDER_MOVEMENT_RUN_FACTOR = 3 ;

    /**
     * With a margin of 0, each errorMargin test only asks for a nonzero difference, which leaves
     * TRESHOLDER_NOISE (0.2) as the effective gap limit.
     */
    private static final double TRESHOLDER_MARGIN = 0.0;
    private static double TRESHOLDER_MOVEMENT_STOP = 1;
    private static double TRESHOLDER_NOISE = 0.2;
    private static int TRESHOLDER_SAMPLING = TRESHOLDER_SAMPLING_WALKING;

    /**
     * Minimum milliseconds between samples that enter detection. These fields are public and
     * static, so any change affects every instance.
     */
    public static long TIME_GAP_WALKING = 66;
    public static long TIME_GAP_JOGGING = 50;
    public static long TIME_GAP_RUNNING = 50;
    public static long TIME_GAP = TIME_GAP_WALKING;

    /**
     * Minimum milliseconds between two counted peaks, chosen per state by
     * updatePeakAndMediaValues.
     */
    private static final long TIME_GAP_BETWEEN_PEAKS_NORMAL = 333;
    private static final long TIME_GAP_BETWEEN_PEAKS_JOGGING = 260;
    private static final long TIME_GAP_BETWEEN_PEAKS_RUNNING= 190;
    private static long TIME_GAP_BETWEEN_PEAKS = TIME_GAP_BETWEEN_PEAKS_NORMAL;
    /**
     * Fraction of the window average by which promVector may differ before it is snapped to that
     * average.
     */
    private static final double MEDIA_OFFSET = 0.3;
    private static int MEDIA_NUMBER_FACTOR = MEDIA_NUMBER_FACTOR_WALKING;

    /**
     * Static: timer accumulates elapsed milliseconds for all instances, and lastTime marks the
     * last accepted sample.
     */
    static long timer = 0;
    static long lastTime = 0;

    private float px;
    private float py;
    private float pz;
    int stepCount;
    private double distanceCount = 0D;
    private ArrayList<MovementStateListener> mMovementStateListeners = new ArrayList<MovementStateListener>();
    private ArrayList<StepListener> mStepListeners = new ArrayList<StepListener>();
    private LinkedList<StepData> mLast10Steps = new LinkedList<StepData>();

    /**
     * Creates the vote counter and sets the stride lengths. The run stride is 1.8 × 1 = 1.8, and
     * the walk literal 0.7452 equals 1.8 × 0.414 (PERSON_HEIGHT_TEST × STRIDE_WALK_FACTOR).
     */
    public StepDetector(File sdCard) {
        this.sdCard = sdCard;
        mMovementStatesCounter = new MovementStatesCounter();

        STRIDE_WALK_LENGTH = 0.7452;
        STRIDE_RUN_LENGTH = PERSON_HEIGHT_TEST * STRIDE_RUN_FACTOR;
    }

    public enum MovementStates{STOPPED, WALKING, FAST_WALKING, JOGGING, RUNNING}

    public void addStepListener(StepListener sl) {
        mStepListeners.add(sl);
    }

    public void addMovementStateListener(MovementStateListener msl){
        mMovementStateListeners.add(msl);
    }

    /**
     * Weight of the newest reading in the gravity estimate: accel = 0.1·new + 0.9·old.
     */
    float kFilteringFactor = 0.1f;

    float[] accel = new float[]{0.0f, 0.0f, 0.0f};
    /**
     * Set when the five-sample vote changes the state, so that the next sample snaps promVector to
     * the window average.
     */
    boolean forceRefresh = false;
    /**
     * True until the first detection sample, which seeds vectorsList and the smoother.
     */
    boolean dummyValue = true;
    public MovementStates currentMovementState = MovementStates.STOPPED;
    /**
     * Smoothed magnitudes. Detection reads the third-last and second-last entries, so the list
     * needs at least three.
     */
    LinkedList<Double> vectorsList = new LinkedList<>();
    /**
     * Holds at most one entry, because each addition either finds the list empty or clears it
     * first. That entry is the last accepted peak or valley.
     */
    LinkedList<PeakAndValleyData> vectorPeaksAndValleyHistory = new LinkedList<PeakAndValleyData>();
    /**
     * Starting value of promVector and the base for the state limits.
     */
    private double INITIAL_AVG = 4;
    double promVector = INITIAL_AVG;
    /**
     * Weight of the old average in the running mean; it starts at 1 and is capped by
     * TRESHOLDER_SAMPLING.
     */
    int vectorsPromCount = 1;

    double smoothed = 0;
    /**
     * Time constant, in seconds, used by smoothedValue.
     */
    double smoothing = 0.148;
    double lastUpdate = System.currentTimeMillis();
    double lastSensorChangedTimeGap = 0;
    /**
     * Time of the last counted peak, used for the TIME_GAP_BETWEEN_PEAKS test.
     */
    double lastPeakTime = System.currentTimeMillis();
    /**
     * Time of the previous step in the current streak. It is 0 only before the first step ever,
     * since resetStepCount leaves it unchanged.
     */
    private long lastTimeStamp = 0;
    /**
     * Streak state: steps are held back until more than six quick steps follow one another, and
     * typeStep keeps each held step's state for replay.
     */
    private boolean stepCounterEnabled = false;
    private int stepsTreshold = 0;
    private boolean addAccumulated = false;
    private ArrayList<MovementStates> typeStep = new ArrayList<MovementStates>();


    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Locks on the detector so that overlapping calls cannot interleave their updates to the
        // shared lists and averages.
        synchronized (this) {
            // Only events whose sensor type is 1 are handled; all others are ignored.
            if (event.sensor.getType() == 1) {

                // lastTime stays fixed until a sample passes the gate below. During warm-up, each
                // event therefore adds the whole time since that point: events 100, 200 and 300 ms
                // after it add 600 to timer.
                if (lastTime == 0) {
                    lastTime = System.currentTimeMillis();
                    lastSensorChangedTimeGap = 0;
                } else {
                    lastSensorChangedTimeGap = System.currentTimeMillis() - lastTime;
                    timer += lastSensorChangedTimeGap;
                }
                float xx = event.values[0];
                float yy = event.values[1];
                float zz = event.values[2];

                // Isolate the force of gravity with the low-pass filter.
                accel[0] = (xx * kFilteringFactor + accel[0] * (1.0f - kFilteringFactor));
                accel[1] = (yy * kFilteringFactor + accel[1] * (1.0f - kFilteringFactor));
                accel[2] = (zz * kFilteringFactor + accel[2] * (1.0f - kFilteringFactor));

                // Remove the gravity contribution with the high-pass filter.
                xx = xx - accel[0];
                yy = yy - accel[1];
                zz = zz - accel[2];

                // The filtered components are kept in fields; only their magnitude is used below.
                px = xx;
                py = yy;
                pz = zz;

                double vector = Math.sqrt(px * px + py * py + pz * pz);

                // Detection runs only once timer has reached 2000 and more than TIME_GAP ms have
                // passed since the last accepted sample. Other events only update promVector, in
                // the else branch.
                if (timer >= START_TIME && lastSensorChangedTimeGap > TIME_GAP) {
                    lastTime = System.currentTimeMillis();

                    // Adds two raw copies so the list holds three entries after the add below. It
                    // also sets smoothed and lastUpdate so that the first smoothedValue call
                    // starts from this magnitude.
                    if (dummyValue) {
                        vectorsList.addLast(vector);
                        vectorsList.addLast(vector);
                        smoothed = vector;
                        lastUpdate = System.currentTimeMillis();
                        dummyValue = false;

                    }
                    vectorsList.addLast(smoothedValue(vector));

                    // Average of the newest n entries. With fewer than n entries it stays 0, and
                    // the test below then snaps any nonzero promVector to 0. For example, n 4 over
                    // entries 2, 3, 5, 6 gives 4.
                    double smartVectorProm = 0D;
                    double n = MEDIA_NUMBER_FACTOR;
                    if (vectorsList.size() >= n) {
                        for (int i = vectorsList.size() - 1; i >= vectorsList.size() - n; i--) {
                            smartVectorProm+= vectorsList.get(i);
                        }
                        smartVectorProm /= n;
                    }

                    // Snaps promVector to the window average when a vote forced it or when it is
                    // more than 30% away. With a window of 4, a promVector of 6 resets (gap 2 >
                    // 1.2) but 5 does not (gap 1).
                    if(forceRefresh || Math.abs(promVector - smartVectorProm) > MEDIA_OFFSET * smartVectorProm){
                        promVector = smartVectorProm;
                        forceRefresh = false;
                    }

                    /*
                    *   Calculates The Prom vector
                    *   PreviousProm = (( n -1) CurrentPromVector + newVector) / n
                     */
                    promVector = (promVector * vectorsPromCount + vectorsList.getLast()) / (vectorsPromCount + 1);
                    vectorsPromCount++;

                    // this is the max count of average vectors at given time. This is an arbitrary number.
                    if (vectorsPromCount > TRESHOLDER_SAMPLING) {
                        // With cap c the update becomes (c·prom + v)/(c+1); when running, c 2
                        // gives (2·5 + 8)/3 = 6.
                        vectorsPromCount = TRESHOLDER_SAMPLING;
                    }

                    boolean stepFound = false;
                    boolean peakFound = false;
                    // The third-last entry is judged against its newer neighbour, so a turn is
                    // recognised one sample late; the newest entry takes no part here.
                    double valueBeignEvaluated = vectorsList.get(vectorsList.size() - 3);
                    double valueNextToBeignEvaluated = vectorsList.get(vectorsList.size() - 2);

                    // TRESHOLDER_MARGIN is 0, so errorMargin is 0 and the noise test decides: the
                    // value must differ from promVector by more than 0.2.
                    double errorMargin = promVector * TRESHOLDER_MARGIN; //Arbitrary
                    boolean minGapValid = false;
                    if (Math.abs(valueBeignEvaluated - promVector) > errorMargin && Math.abs(valueBeignEvaluated - promVector) > TRESHOLDER_NOISE) {
                        minGapValid = true;
                    }

                    // Candidate peak. Values above promVector that fail the noise test fall
                    // through to the valley branch instead.
                    if (valueBeignEvaluated >= promVector && minGapValid) {
                        if (vectorPeaksAndValleyHistory.size() > 0) {
                            //compare to last one. (check that there is a VALLEY and it is not closer than the average)
                            PeakAndValleyData lastPeakAndalleyData = vectorPeaksAndValleyHistory.getLast();
                            double lastPeakAnValleyValue = lastPeakAndalleyData.getValue();

                            double errorMargin2 = lastPeakAnValleyValue * TRESHOLDER_MARGIN; //Arbitrary

                            boolean minimunGapValid = false;
                            if (Math.abs(valueBeignEvaluated - lastPeakAnValleyValue) > errorMargin2 && Math.abs(valueBeignEvaluated - lastPeakAnValleyValue) > TRESHOLDER_NOISE) {
                                minimunGapValid = true;
                            }

                            boolean valueBeignEvaluatedIsARealPeak = false;
                            if (valueBeignEvaluated > valueNextToBeignEvaluated) {
                                valueBeignEvaluatedIsARealPeak = true;
                            }

                            boolean timeDifIsValid = false;
                            if (System.currentTimeMillis() - lastPeakTime > TIME_GAP_BETWEEN_PEAKS) {
                                timeDifIsValid = true;
                            }

                            // A step needs all of the following: a stored valley more than 0.2
                            // away, a falling next value, the peak gap elapsed and a state other
                            // than STOPPED. Otherwise the stored valley stays.
                            if (lastPeakAndalleyData.getType() == PeakOrValley.VALLEY && minimunGapValid && valueBeignEvaluatedIsARealPeak && timeDifIsValid && currentMovementState != MovementStates.STOPPED) {

                                lastPeakTime = System.currentTimeMillis();
                                stepCount++;
                                stepFound = true;
                                vectorPeaksAndValleyHistory.clear();
                                peakFound = true;

                                PeakAndValleyData pAVD = new PeakAndValleyData(PeakOrValley.PEAK,valueBeignEvaluated);
                                vectorPeaksAndValleyHistory.add(pAVD);
                            }
                        } else {
                            // With an empty history the peak counts as a step at once, without the
                            // valley, slope, time or state checks.
                            stepCount++;
                            stepFound = true;
                            PeakAndValleyData pAVD = new PeakAndValleyData(PeakOrValley.PEAK,valueBeignEvaluated);
                            vectorPeaksAndValleyHistory.add(pAVD);
                            peakFound = true;
                            lastPeakTime = System.currentTimeMillis();
                        }
                    } else {

                        if (vectorPeaksAndValleyHistory.size() > 0) {
                            //compare to last one. check that there is a PEAK and it is not closer than the average)
                            PeakAndValleyData lastPeakAndalleyData = vectorPeaksAndValleyHistory.getLast();
                            double lastPeakAnValleyValue = lastPeakAndalleyData.getValue();

                            double errorMargin2 = lastPeakAnValleyValue * TRESHOLDER_MARGIN; //Arbitrary

                            boolean minimunGapValid = false;
                            if (Math.abs(valueBeignEvaluated - lastPeakAnValleyValue) > errorMargin2 && Math.abs(valueBeignEvaluated - lastPeakAnValleyValue) > TRESHOLDER_NOISE) {
                                minimunGapValid = true;
                            }

                            boolean valueBeignEvaluatedIsARealValley = false;
                            if (valueBeignEvaluated < valueNextToBeignEvaluated) {
                                valueBeignEvaluatedIsARealValley = true;
                            }

                            // Replaces the stored peak with this valley only if the two are more
                            // than 0.2 apart, the next value rises and the state is not STOPPED. A
                            // peak can therefore only be followed by a valley.
                            if (lastPeakAndalleyData.getType() == PeakOrValley.PEAK && minimunGapValid && valueBeignEvaluatedIsARealValley && currentMovementState != MovementStates.STOPPED) {
                                vectorPeaksAndValleyHistory.clear();
                                PeakAndValleyData pAVD = new PeakAndValleyData(PeakOrValley.VALLEY,valueBeignEvaluated);
                                vectorPeaksAndValleyHistory.add(pAVD);
                            }
                        } else {
                            // An empty history takes the first valley with no checks at all.
                            PeakAndValleyData pAVD = new PeakAndValleyData(PeakOrValley.VALLEY,valueBeignEvaluated);
                            vectorPeaksAndValleyHistory.add(pAVD);
                        }

                    }

                    // Limits over promVector with INITIAL_AVG 4 are below 1, 1 to 4, 4 to 7.6, 7.6
                    // to 12, and 12 upward. For example, promVector 5 gives FAST_WALKING.
                    if (promVector < TRESHOLDER_MOVEMENT_STOP && currentMovementState != MovementStates.STOPPED) {
                        currentMovementState = MovementStates.STOPPED;
                        forceRefresh = false;
                    } else if (promVector >= TRESHOLDER_MOVEMENT_STOP && promVector < TRESHOLDER_MOVEMENT_FAST_WALK_FACTOR *INITIAL_AVG && currentMovementState != MovementStates.WALKING) {
                        currentMovementState = MovementStates.WALKING;
                        forceRefresh = false;
                    } else if (promVector >= TRESHOLDER_MOVEMENT_FAST_WALK_FACTOR * INITIAL_AVG && promVector < TRESHOLDER_MOVEMENT_JOGG_FACTOR*INITIAL_AVG && currentMovementState != MovementStates.FAST_WALKING) {
                        currentMovementState = MovementStates.FAST_WALKING;
                        forceRefresh = false;
                    } else if (promVector >= TRESHOLDER_MOVEMENT_JOGG_FACTOR * INITIAL_AVG && promVector < TRESHOLDER_MOVEMENT_RUN_FACTOR *INITIAL_AVG && currentMovementState != MovementStates.JOGGING) {
                        currentMovementState = MovementStates.RUNNING;
                        forceRefresh = false;
                    } else if (promVector >= TRESHOLDER_MOVEMENT_RUN_FACTOR * INITIAL_AVG  && currentMovementState != MovementStates.RUNNING) {
                        currentMovementState = MovementStates.RUNNING;
                        forceRefresh = false;

                    }

                    // Tallies the state of this sample; the vote below reads these tallies.
                    updateMovementStateCounter(currentMovementState);


                    // Uses the state as set for this sample, before the vote below can change it.
                    // A peak adds 1.8 when RUNNING, 0.7452 in the other moving states and nothing
                    // when STOPPED.
                    if (peakFound) {

                        if (currentMovementState == MovementStates.RUNNING) {
                            distanceCount += STRIDE_RUN_LENGTH;
                        } else if (currentMovementState != MovementStates.STOPPED) {
                            distanceCount += STRIDE_WALK_LENGTH;
                        }
                    }

                    // Every fifth sample, the majority state replaces the per-sample one, the
                    // tallies clear, the tuning follows the new state and movement listeners are
                    // told. A majority that differs from the per-sample state sets forceRefresh.
                    // For example, 3 WALKING and 2 FAST_WALKING give WALKING.
                    if (mMovementStatesCounter.getCountSize() > 4) {
                        if (currentMovementState != mMovementStatesCounter.returnCurrentState()) {
                            forceRefresh = true;
                        }
                        currentMovementState = mMovementStatesCounter.returnCurrentState();
                        mMovementStatesCounter.reset();
                        updatePeakAndMediaValues(currentMovementState);
                        for (MovementStateListener stepListener : mMovementStateListeners) {
                            stepListener.passValue(currentMovementState.name());
                        }

                    }
                    // A step more than 2000 ms after the previous one restarts the streak and
                    // turns counting off, and the first step of a streak is not tallied. The
                    // seventh tallied step enables counting and marks the held steps for replay.
                    if (stepFound && currentMovementState != MovementStates.STOPPED) {
                        if (lastTimeStamp == 0) {
                            lastTimeStamp = System.currentTimeMillis();
                            typeStep.clear();
                        } else {
                            if (System.currentTimeMillis() - lastTimeStamp > 2000) {
                                stepCounterEnabled = false;
                                lastTimeStamp = System.currentTimeMillis();
                                stepsTreshold = 0;
                                typeStep.clear();
                            } else {
                                lastTimeStamp = System.currentTimeMillis();
                                if (!stepCounterEnabled) {
                                    stepsTreshold++;
                                    typeStep.add(currentMovementState);
                                    if (stepsTreshold > 6) {
                                        stepCounterEnabled = true;
                                        addAccumulated = true;
                                    }
                                }
                            }
                        }
                    }


                    // Movement listeners hear the state of every step, while step listeners are
                    // told only once counting is enabled.
                    if (stepFound && currentMovementState != MovementStates.STOPPED) {
                        for (MovementStateListener stepListener : mMovementStateListeners) {
                            stepListener.passValue(currentMovementState.name());
                        }
                        for (StepListener stepListener : mStepListeners) {
                            if (stepCounterEnabled) {
                                stepListener.onStep();
                                // The step that enables counting produces one onStep plus seven
                                // replays, each preceded by its held state. addAccumulated and
                                // typeStep are cleared within this iteration, so only the first
                                // step listener receives the replay.
                                if (addAccumulated) {
                                    addAccumulated = false;
                                    // replay the steps accumulated before counting was enabled
                                    for (int i = 0; i < 7; i++) {
                                        for (MovementStateListener stepListenerExtraStep : mMovementStateListeners) {
                                            stepListenerExtraStep.passValue(typeStep.get(i).name());
                                        }
                                        stepListener.onStep();
                                    }
                                }
                                stepsTreshold = 0;
                                typeStep.clear();
                            }
                        }
                    }

                } else {
                    // Between accepted samples, the same window and running averages are updated
                    // with the raw magnitude. vectorsList is not appended, so the window average
                    // keeps using the stored entries.
                    double smartVectorProm = 0D;
                    double n = MEDIA_NUMBER_FACTOR;
                    if (vectorsList.size() >= n) {
                        for (int i = vectorsList.size() - 1; i >= vectorsList.size() - n; i--) {
                            smartVectorProm+= vectorsList.get(i);
                        }
                        smartVectorProm /= n;
                    }

                    if(forceRefresh || Math.abs(promVector - smartVectorProm) > MEDIA_OFFSET * smartVectorProm){
                        promVector = smartVectorProm;
                        forceRefresh = false;
                    }

                    promVector = (promVector * vectorsPromCount + vector) / (vectorsPromCount + 1);

                    vectorsPromCount++;
                    if (vectorsPromCount > TRESHOLDER_SAMPLING) {
                        vectorsPromCount = TRESHOLDER_SAMPLING;
                    }
                }


                // Bounds the list: beyond 2n entries, the oldest n+1 are removed, so with n 4 a
                // list of 9 keeps its newest 4.
                if (vectorsList.size() > MEDIA_NUMBER_FACTOR * 2) {
                    for (int i = 0; i < MEDIA_NUMBER_FACTOR + 1; i++) {
                        vectorsList.removeFirst();
                    }
                }
            }
        }
    }

    /**
     * Writes static fields, so the tuning applies to every instance. JOGGING and RUNNING get their
     * own values; every other state, STOPPED included, gets the walking values.
     */
    private void updatePeakAndMediaValues(MovementStates movementState) {
        if(movementState == MovementStates.JOGGING){
            TIME_GAP_BETWEEN_PEAKS = TIME_GAP_BETWEEN_PEAKS_JOGGING;
            MEDIA_NUMBER_FACTOR = MEDIA_NUMBER_FACTOR_JOGGING;
            TIME_GAP = TIME_GAP_JOGGING;
            TRESHOLDER_SAMPLING = TRESHOLDER_SAMPLING_JOGGING;
        }else if(movementState == MovementStates.RUNNING){
            TIME_GAP_BETWEEN_PEAKS = TIME_GAP_BETWEEN_PEAKS_RUNNING;
            MEDIA_NUMBER_FACTOR = MEDIA_NUMBER_FACTOR_RUNNING;
            TIME_GAP = TIME_GAP_RUNNING;
            TRESHOLDER_SAMPLING = TRESHOLDER_SAMPLING_RUNNING;
        }else{
            TIME_GAP_BETWEEN_PEAKS = TIME_GAP_BETWEEN_PEAKS_NORMAL;
            MEDIA_NUMBER_FACTOR = MEDIA_NUMBER_FACTOR_WALKING;
            TIME_GAP = TIME_GAP_WALKING;
            TRESHOLDER_SAMPLING = TRESHOLDER_SAMPLING_WALKING;
        }

    }


    private File sdCard;

    private MovementStatesCounter mMovementStatesCounter;

    private double STRIDE_RUN_LENGTH;

    private double STRIDE_WALK_LENGTH;


    /**
     * Maps the state to the matching increase call on the vote counter, with one branch for each
     * of the five states.
     */
    private void updateMovementStateCounter(MovementStates movementState) {
        if (movementState == MovementStates.STOPPED) {
            mMovementStatesCounter.increaseStoppedSize();
        } else if (movementState == MovementStates.FAST_WALKING) {
            mMovementStatesCounter.increaseFastWalkingSize();
        } else if (movementState == MovementStates.JOGGING) {
            mMovementStatesCounter.increaseJoggingSize();
        } else if (movementState == MovementStates.RUNNING) {
            mMovementStatesCounter.increaseRunningSize();
        } else if (movementState == MovementStates.WALKING) {
            mMovementStatesCounter.increaseWalkingSize();
        }
    }

    /**
     * Moves smoothed toward newValue by the elapsed seconds divided by 0.148. A 74 ms gap moves it
     * halfway, and a 148 ms gap moves it all the way.
     */
    private double smoothedValue(double newValue) {
        double now = System.currentTimeMillis();
        double elapsedTime = now - lastUpdate;
        smoothed += elapsedTime / 1000 * (newValue - smoothed) / smoothing;
        lastUpdate = System.currentTimeMillis();
        return smoothed;
    }

    /**
     * A peak or valley magnitude, stored in vectorPeaksAndValleyHistory.
     */
    private class PeakAndValleyData {

        public PeakAndValleyData(PeakOrValley type, double value) {
            this.type = type;
            this.value = value;
        }

        private PeakOrValley type;
        private double value;


        public PeakOrValley getType() {
            return type;
        }

        public double getValue() {
            return value;
        }


    }

    public enum PeakOrValley {PEAK, VALLEY}

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Clears the counts and the running-mean weight. With vectorsPromCount at 0, the next update
     * sets promVector to the new value alone. The streak, history, vote tallies and static timers
     * are left unchanged.
     */
    public void resetStepCount() {
        this.stepCount = 0;
        this.vectorsPromCount = 0;
        this.distanceCount = 0D;
    }

}
