/*
 * Keeps the latest movement-state string and pushes it to registered Listener objects. setState
 * and passValue store a new value and then notify; reloadSettings notifies with the value already
 * held. Listeners are called in the order they were added.
 */
package com.solrara.groundmiles.pedometer.service;

import com.solrara.groundmiles.pedometer.service.interfaces.MovementStateListener;

import java.util.ArrayList;

public class MovementStateDisplayer implements MovementStateListener{

    private String mState;
    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

    public MovementStateDisplayer(){
        // The listener list is still empty at this point, so this call reaches no one.
        notifyListener();
    }

    public void setState(String state){
        mState = state;
        notifyListener();
    }

    public void reloadSettings(){
        notifyListener();
    }

    @Override
    public void passValue(String state) {
        mState = state;
        notifyListener();
    }

    public void addListener(Listener l){
        mListeners.add(l);
    }

    /**
     * Sends mState to each listener in order of addition; mState is null until a state has been
     * set.
     */
    public void notifyListener(){
        for(Listener listener : mListeners){
            listener.passValue(mState);
        }
    }

    public interface Listener {
        public void passValue(String state);
    }

}
