/*
 * Single-method callback that saveWhiteboardDataAsync calls through onDataSaved.
 */
package com.norsanix.managers.session;

public interface ISessionDbCallBack {

    void onDataSaved();

}
