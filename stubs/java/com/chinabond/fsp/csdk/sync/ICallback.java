/*
 * Stand-in for the ChinaBond FSP (file service platform) client SDK and its server, which no package
 * registry serves: written from the calls that the gateway SDK makes. The "server" is a store folder on
 * this machine, chosen from the FSP URL, that keeps each uploaded file under a new id. Not ChinaBond's code.
 */
package com.chinabond.fsp.csdk.sync;

/**
 * Told how an asynchronous call ended.
 */
public interface ICallback<T> {

    void onSucess(T result);

    void onFail(Throwable e);
}
