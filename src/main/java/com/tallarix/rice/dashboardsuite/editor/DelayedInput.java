/*
 * Gives editor inputs a one-time notice for content that arrives later. Listeners registered
 * before initialization are queued, then setInputSet(true) or fireInputSet calls each of them once
 * and discards the queue. A listener added after initialization is called at once instead of being
 * queued.
 */
package com.tallarix.rice.dashboardsuite.editor;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.runtime.PlatformObject;

public abstract class DelayedInput extends PlatformObject implements IDelayedInput{
    private boolean inputSet = false;
    private boolean iterating = false;
    private Collection<IDelayedInputListener> inputListeners = new LinkedList<IDelayedInputListener>();
    
    @Override
    public void addDelayedInputListener(IDelayedInputListener listener) {
        if(inputSet) {
            listener.inputInitialized(this);
        }
        else {
            inputListeners.add(listener);
        }
    }

    @Override
    public void removeDelayedInputListener(IDelayedInputListener listener) {
        // Removal while firing is skipped, because removing from the list mid-iteration would make
        // the LinkedList iterator throw ConcurrentModificationException, and the list is replaced
        // afterwards anyway.
        if(!iterating ) {
            inputListeners.remove(listener);
        }
    }
    
    /**
     * sets the state of this input and alerts listeners if the state is being set to true
     */
    protected void setInputSet(boolean inputSet){
        this.inputSet = inputSet;
        if(inputSet)
            fireInputSet();
    }
    
    public boolean isIntialized(){
        return inputSet;
    }
    
    /**
     * will alert all listeners, and reset the list
     */
    protected void fireInputSet(){
        // Set before iterating so that a listener registering from inside its callback is called
        // immediately rather than added to the list being walked.
        inputSet = true;
        iterating = true;
        
        Iterator<IDelayedInputListener> it = inputListeners.iterator();
        while(it.hasNext()){
            it.next().inputInitialized(this);
        }
        
        inputListeners = new LinkedList<IDelayedInputListener>();
        iterating = false;
    }
}
