// Stand-in for the liuhc network library's IOtherPrompt: told when the server says the app is too old.
package com.liuhc.network.retrofit.set;

public interface IOtherPrompt {

    /**
     * Called on the main thread when an answer carries retCode -2.
     *
     * @param url where the new version is downloaded
     */
    void onNeedUpdata(String url);
}
