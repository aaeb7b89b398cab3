// Stand-in for the game SDK's init callback (sign-in and billing SDK, not rebuilt here).
package com.xiaomi.hy.dj;

public interface InitCallback {

    void onInitCompleted();

    void onInitFail(String msg);
}
