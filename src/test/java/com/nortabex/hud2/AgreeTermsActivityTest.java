package com.nortabex.hud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.edc.EdcResponse;
import app.edc.SettingsManager;
import host.VendorServer;
import support.TestRun;

@RunWith(RobolectricTestRunner.class)
public class AgreeTermsActivityTest {

    /** The terms reply as the splash hands it on, read from the server stand-in's data file. */
    private static EdcResponse termsReply() throws Exception {
        // getResourceAsStream resolves terms.json relative to VendorServer's package; if the file
        // is missing it returns null and readAllBytes throws.
        try (InputStream in = VendorServer.class.getResourceAsStream("terms.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Wraps the file's object under "data" next to success true, so the activity sees the
            // same shape a successful server call would give.
            return new EdcResponse(new JSONObject().put("success", true).put("data", data));
        }
    }

    @Test
    public void tabOpensItsPanelBackClosesItAndCompleteOpensSmsSignIn() throws Exception {
        // Starting from fresh settings means the agreement flag read at the end was set by this
        // test, since its default there is false.
        TestRun.freshSettings();
        // The reply travels as an Intent extra, so EdcResponse must be a type putExtra accepts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreeTermsActivity.class).putExtra("resultTerms", termsReply());
        // setup drives the activity through create, start and resume, so its views and click
        // listeners exist before the clicks below.
        AgreeTermsActivity terms = Robolectric.buildActivity(AgreeTermsActivity.class, intent).setup().get();
        TextView title = terms.findViewById(R.id.titleTextView);
        assertEquals("약관 동의", title.getText().toString());
        for (View panel : new View[] {terms.firstPanel, terms.secondPanel, terms.thirdPanel, terms.fourthPanel}) {
            assertEquals(View.INVISIBLE, panel.getVisibility());
        }

        // the second tab shows the location terms under the location title
        terms.findViewById(R.id.privacyTabButton).performClick();
        assertEquals(View.VISIBLE, terms.secondPanel.getVisibility());
        assertEquals(View.INVISIBLE, terms.firstPanel.getVisibility());
        assertEquals("위치 정보 및 기반 서비스 이용약관", title.getText().toString());
        assertEquals("Use of location information for guidance.", ((TextView) terms.findViewById(R.id.secondTermsTextView)).getText().toString());
        // The page-title button acts as back: it hides the open panel and restores the default
        // title.
        terms.findViewById(R.id.pageTitleButton).performClick();
        assertEquals(View.INVISIBLE, terms.secondPanel.getVisibility());
        assertEquals("약관 동의", title.getText().toString());

        terms.findViewById(R.id.termsCompleteButton).performClick();
        assertTrue(SettingsManager.getInstance().preferences.getBoolean("isCheckedAgreeTerms", false));
        // Returns the next start the shadow recorded and removes it from the queue, so a second
        // call would see a later start.
        Intent next = shadowOf(terms).getNextStartedActivity();
        assertEquals(SMSAuthorizationActivity.class.getName(), next.getComponent().getClassName());
        // The extra names the screen the sign-in was opened from.
        assertEquals("AgreeTermsActivity", next.getStringExtra("prevActivityName"));
    }
}
