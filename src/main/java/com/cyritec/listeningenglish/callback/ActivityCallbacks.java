package com.cyritec.listeningenglish.callback;

/**
 * Implemented by the activity that hosts BaseFragment; fragments keep it as their listener.
 */
public interface ActivityCallbacks {
}
