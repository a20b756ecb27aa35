// Stand-in for Play Core's Task.
package com.google.android.play.core.tasks;

/**
 * Unlike Play Core's Task, this has no isComplete, getException, or success and failure listeners.
 */
public abstract class Task<ResultT> {

    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();
}
