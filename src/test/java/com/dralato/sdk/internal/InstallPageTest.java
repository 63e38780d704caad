/*
 * Checks that asking to install the companion opens the install web page as a started activity
 * when only GojiState's context is set and no game or popup layer is running.
 */
package com.dralato.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallPageTest {
    @Test
    public void withoutThePopupLayerTheInstallWebPageOpens() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GojiState.setContext(activity.getApplication());
        GojiButtonHelpers.showAskToInstallDialog(activity);
        // The started intent's data string must be exactly the install page's address.
        assertEquals("http://www.northwind.example/ngp",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }
}
