/*
 * Routes clicks on one terms screen by comparing the clicked view against the buttons fixed in the
 * constructor. The four tab buttons each show exactly one of the activity's four panels and set a
 * matching title text and size, while the reset buttons hide all four panels. The next button
 * records agreement in shared preferences and opens the SMS authorization screen, and the back
 * buttons hand off to the activity's back handling. Every click reads the activity's panels and
 * its terms preferences editor, so these must exist before the first click arrives.
 */
package app.ble;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortabex.hud2.AgreeTermsActivity;
import com.nortabex.hud2.SMSAuthorizationActivity;

public final class AgreeTermsClickListener implements View.OnClickListener {
    /**
     * The activity owns the four panels, the termsManager editor and the back handling, and every
     * branch below reaches them through this reference.
     */
    public final AgreeTermsActivity activity;
    public final Button tabServiceButton;
    public final TextView titleView;
    public final Button tabLocationButton;
    public final Button tabPersonalButton;
    public final Button tabConsentButton;
    public final Button resetButtonA;
    public final Button resetButtonB;
    public final Button resetButtonC;
    public final Button resetButtonD;
    public final Button nextButton;
    public final Button backButtonA;
    public final Button backButtonB;
    public final Button backButtonC;
    public final Button backButtonD;

    public AgreeTermsClickListener(AgreeTermsActivity activity, Button tabServiceButton, TextView titleView, Button tabLocationButton, Button tabPersonalButton, Button tabConsentButton, Button resetButtonA, Button resetButtonB, Button resetButtonC, Button resetButtonD, Button nextButton, Button backButtonA, Button backButtonB, Button backButtonC, Button backButtonD) {
        this.activity = activity;
        this.tabServiceButton = tabServiceButton;
        this.titleView = titleView;
        this.tabLocationButton = tabLocationButton;
        this.tabPersonalButton = tabPersonalButton;
        this.tabConsentButton = tabConsentButton;
        this.resetButtonA = resetButtonA;
        this.resetButtonB = resetButtonB;
        this.resetButtonC = resetButtonC;
        this.resetButtonD = resetButtonD;
        this.nextButton = nextButton;
        this.backButtonA = backButtonA;
        this.backButtonB = backButtonB;
        this.backButtonC = backButtonC;
        this.backButtonD = backButtonD;
    }

    @Override
    public final void onClick(View view) {
        AgreeTermsActivity activity = this.activity;
        // Checks run in order and stop at the first match, so a view registered under two roles
        // acts only as the earlier one; View does not override equals, so these are reference
        // comparisons.
        if (view.equals(this.tabServiceButton)) {
            activity.firstPanel.setVisibility(View.VISIBLE);
            activity.secondPanel.setVisibility(View.INVISIBLE);
            activity.thirdPanel.setVisibility(View.INVISIBLE);
            activity.fourthPanel.setVisibility(View.INVISIBLE);
            this.titleView.setText("\ud2f0\ub9f5HUD \uc11c\ube44\uc2a4 \uc774\uc6a9\uc57d\uad00");
            // Each tab sets its own title size (25, 22, 32 and 22) along with the text, so
            // switching tabs always overwrites the size left by the previous tab.
            this.titleView.setTextSize(25.0F);
        } else if (view.equals(this.tabLocationButton)) {
            activity.firstPanel.setVisibility(View.INVISIBLE);
            activity.secondPanel.setVisibility(View.VISIBLE);
            activity.thirdPanel.setVisibility(View.INVISIBLE);
            activity.fourthPanel.setVisibility(View.INVISIBLE);
            this.titleView.setText("위치 정보 및 기반 서비스 이용약관");
            this.titleView.setTextSize(22.0F);
        } else if (view.equals(this.tabPersonalButton)) {
            activity.firstPanel.setVisibility(View.INVISIBLE);
            activity.secondPanel.setVisibility(View.INVISIBLE);
            activity.thirdPanel.setVisibility(View.VISIBLE);
            activity.fourthPanel.setVisibility(View.INVISIBLE);
            this.titleView.setText("개인정보 처리 방침");
            this.titleView.setTextSize(32.0F);
        } else if (view.equals(this.tabConsentButton)) {
            activity.firstPanel.setVisibility(View.INVISIBLE);
            activity.secondPanel.setVisibility(View.INVISIBLE);
            activity.thirdPanel.setVisibility(View.INVISIBLE);
            activity.fourthPanel.setVisibility(View.VISIBLE);
            this.titleView.setText("개인정보 수집, 이용, 제공 동의서");
            this.titleView.setTextSize(22.0F);
        } else if (!view.equals(this.resetButtonA) && !view.equals(this.resetButtonB) && !view.equals(this.resetButtonC) && !view.equals(this.resetButtonD)) {
            if (view.equals(this.nextButton)) {
                // The editor is the shared one held by the activity's termsManager, so this apply
                // also commits any other edits already pending on it.
                SharedPreferences.Editor editor = activity.termsManager.editor;
                editor.putBoolean("isCheckedAgreeTerms", true);
                // apply writes to disk asynchronously, but the in-memory preferences already hold
                // the flag, so the next screen in the same process can read it at once.
                editor.apply();
                Intent intent = new Intent(activity, SMSAuthorizationActivity.class);
                // The runtime simple class name of the activity is passed under prevActivityName
                // so the receiving screen can tell where it was opened from.
                intent.putExtra("prevActivityName", activity.getClass().getSimpleName());
                activity.startActivity(intent);
            } else if (view.equals(this.backButtonA) || view.equals(this.backButtonB) || view.equals(this.backButtonC) || view.equals(this.backButtonD)) {
                // All four back buttons behave like the system back action; a click on a view
                // matching no role does nothing.
                activity.onBackPressed();
            }
        } else {
            // A reset button hides every panel and sets size 32 but keeps the title text from the
            // last tab shown.
            activity.firstPanel.setVisibility(View.INVISIBLE);
            activity.secondPanel.setVisibility(View.INVISIBLE);
            activity.thirdPanel.setVisibility(View.INVISIBLE);
            activity.fourthPanel.setVisibility(View.INVISIBLE);
            this.titleView.setTextSize(32.0F);
        }

    }
}
