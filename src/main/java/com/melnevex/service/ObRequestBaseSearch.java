/*
 * Stores a service session and a search keyword for a generic domain request; startCore and
 * cancelCore are empty, so starting or cancelling it does no work here.
 */
package com.melnevex.service;

import android.os.Handler;

public class ObRequestBaseSearch<E> extends ObDomainRequestContext<E> {
    ObClientServiceSession _session;
    QImageReq _qRequest;
    String _keyword = "";

    public ObRequestBaseSearch(ObClientServiceSession session, String keyword) {
        this._session = session;
        this._keyword = keyword;

    }

    @Override
    protected void startCore(Handler handler) {
    }

    @Override
    protected void cancelCore() {
    }

}
