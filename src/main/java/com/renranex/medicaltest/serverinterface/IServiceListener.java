/*
 * Callback contract that reports either a result code with its result object, or an error message.
 */
package com.renranex.medicaltest.serverinterface;

public interface IServiceListener {

    void onSuccess(int resultCode, Object result);

    void onError(String msg);
}
