package com.lanlelor.android.kuwwati;

import com.lanlelor.android.testing.AppTest;

import org.junit.Test;

public class SplashTest extends AppTest {

    @Test
    public void withNoUserTheStartReachesLogin() {
        Splash splash = start(Splash.class);
        next(splash, LoginActivity.class, 40);
    }
}
