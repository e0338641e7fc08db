package com.norlevan.android.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NApplicationUtilsTest {

    @Test
    public void versionNameGivesTheManifestVersionThatUpdatesCompareWith() {
        assertEquals("1.0.0", NApplicationUtils.versionName(RuntimeEnvironment.getApplication()));
    }
}
