/*
 * A screen that shows four terms, each with two tab buttons and a text view. onCreate reads an
 * EdcResponse from the intent, writes each term's title onto its buttons and its content into its
 * text view. It then routes every button click to one shared AgreeTermsClickListener. Back first
 * closes any open panel. Only when no panel is visible does it ask ActivityUtils.confirmExit
 * before leaving.
 */
package com.nortabex.hud2;

import util.ActivityUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.AgreeTermsClickListener;

import app.edc.EdcResponse;
import app.edc.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;

import input.TouchListener;

public class AgreeTermsActivity extends AppCompatActivity {
  public static final int DEFAULT_STATE = 0;
  
  public SettingsManager termsManager;
  
  /**
   * Created with ten entries, each Integer 1, before onCreate runs.
   */
  public final ArrayList checkedStates;
  public final ArrayList selectedTerms;
  
  /**
   * Receives touches through a TouchListener built with 1 and this activity at the end of
   * onCreate.
   */
  public FrameLayout touchArea;
  
  /**
   * Assigned in onCreate; onBackPressed reads all four to decide whether back closes a panel or
   * leaves the screen.
   */
  public View firstPanel;
  public View secondPanel;
  public View thirdPanel;
  public View fourthPanel;
  
  public AgreeTermsActivity() {
    final var checked = Integer.valueOf(1);
    this.checkedStates = new ArrayList(Arrays.asList(checked, checked, checked, checked, checked, checked, checked, checked, checked, checked));
    this.selectedTerms = new ArrayList();
  }
  
  @Override
  public final void onBackPressed() {
    // If any one panel is visible, all four are hidden together, and the title gets its default
    // text and a size of 32sp; the activity stays open.
    if ((firstPanel.getVisibility() == View.VISIBLE) || (secondPanel.getVisibility() == View.VISIBLE) || (thirdPanel.getVisibility() == View.VISIBLE) || (fourthPanel.getVisibility() == View.VISIBLE)) {
      firstPanel.setVisibility(View.INVISIBLE);
      secondPanel.setVisibility(View.INVISIBLE);
      thirdPanel.setVisibility(View.INVISIBLE);
      fourthPanel.setVisibility(View.INVISIBLE);
  
      final var title = (TextView) findViewById(R.id.titleTextView);
      title.setText((CharSequence) "약관 동의");
      title.setTextSize(32.0F);
      
    } else if (ActivityUtils.confirmExit(this)) {
      super.onBackPressed();
    }
  }
  
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  
    // The layout must be set before the findViewById calls below, or those calls return null.
    this.setContentView(R.layout.agree_terms_page);
    this.termsManager = SettingsManager.getInstance();
  
    final var authTabButton = (Button) this.findViewById(R.id.authTabButton);
    final var privacyTabButton = (Button) this.findViewById(R.id.privacyTabButton);
    final var locationTabButton = (Button) this.findViewById(R.id.locationTabButton);
    final var marketingTabButton = (Button) this.findViewById(R.id.marketingTabButton);
  
    final var authTabButton2 = (Button) this.findViewById(R.id.authTabButton2);
    final var privacyTabButton2 = (Button) this.findViewById(R.id.privacyTabButton2);
    final var locationTabButton2 = (Button) this.findViewById(R.id.locationTabButton2);
    final var marketingTabButton2 = (Button) this.findViewById(R.id.marketingTabButton2);
  
    final var termsCompleteButton = (Button) this.findViewById(R.id.termsCompleteButton);
    this.firstPanel = this.findViewById(R.id.firstPanel);
    this.secondPanel = this.findViewById(R.id.secondPanel);
    this.thirdPanel = this.findViewById(R.id.thirdPanel);
    this.fourthPanel = this.findViewById(R.id.fourthPanel);
  
    final var firstTermsText = (TextView) this.findViewById(R.id.firstTermsTextView);
    final var secondTermsText = (TextView) this.findViewById(R.id.secondTermsTextView);
    final var thirdTermsText = (TextView) this.findViewById(R.id.thirdTermsTextView);
    final var fourthTermsText = (TextView) this.findViewById(R.id.fourthTermsTextView);
  
    final var titleText = (TextView) this.findViewById(R.id.titleTextView);
  
    final var pageTitleButton = (Button) this.findViewById(R.id.pageTitleButton);
    final var pageTitleButton2 = (Button) this.findViewById(R.id.pageTitleButton2);
    final var pageTitleButton3 = (Button) this.findViewById(R.id.pageTitleButton3);
    final var imageSecondBackButton = (Button) this.findViewById(R.id.imageSecondBackButton);
    
    // One listener instance serves all thirteen buttons. It receives the activity, the title view
    // and those buttons, but not the panels or the terms text views.
    final var OnClickListener = new AgreeTermsClickListener(
        this, authTabButton, titleText, privacyTabButton, locationTabButton, marketingTabButton,
        authTabButton2, privacyTabButton2, locationTabButton2, marketingTabButton2, termsCompleteButton,
        pageTitleButton, pageTitleButton2, pageTitleButton3, imageSecondBackButton
    );
    
    authTabButton.setOnClickListener(OnClickListener);
    privacyTabButton.setOnClickListener(OnClickListener);
    locationTabButton.setOnClickListener(OnClickListener);
    marketingTabButton.setOnClickListener(OnClickListener);
    
    authTabButton2.setOnClickListener(OnClickListener);
    privacyTabButton2.setOnClickListener(OnClickListener);
    locationTabButton2.setOnClickListener(OnClickListener);
    marketingTabButton2.setOnClickListener(OnClickListener);
    
    termsCompleteButton.setOnClickListener(OnClickListener);
    pageTitleButton.setOnClickListener(OnClickListener);
    pageTitleButton2.setOnClickListener(OnClickListener);
    pageTitleButton3.setOnClickListener(OnClickListener);
    imageSecondBackButton.setOnClickListener(OnClickListener);
    
    // The intent must carry an EdcResponse under "resultTerms". A missing extra leaves terms null,
    // so the first getTerm call throws NullPointerException; an extra of another type throws
    // ClassCastException.
    final var bundle = this.getIntent();
    final var stringArrayExtra = bundle.getSerializableExtra("resultTerms");
    final var terms = (EdcResponse) stringArrayExtra;
  
    // Indices 0 to 3 map, in order, to the auth, privacy, location and marketing tabs and to the
    // first through fourth text views.
    final var term1 = terms.getTerm(0);
    
    if (term1.required)
      authTabButton.setText((CharSequence) term1.title);
    else
      authTabButton.setText((CharSequence) term1.title);
    
    // The second button copies the text just set on the first, so both buttons of a pair show the
    // same title.
    authTabButton2.setText(authTabButton.getText());
    firstTermsText.setText((CharSequence) term1.content);
  
    final var term2 = terms.getTerm(1);
  
    if (term2.required)
      privacyTabButton.setText((CharSequence) term2.title);
    else
      privacyTabButton.setText((CharSequence) term2.title);
    
    privacyTabButton2.setText(privacyTabButton.getText());
    secondTermsText.setText((CharSequence) term2.content);
  
    final var term3 = terms.getTerm(2);
    
    if (term3.required)
      locationTabButton.setText((CharSequence) term3.title);
    else
      locationTabButton.setText((CharSequence) term3.title);
    
    locationTabButton2.setText(locationTabButton.getText());
    thirdTermsText.setText((CharSequence) term3.content);
    
    final var term4 = terms.getTerm(3);
    
    if (term4.required)
      marketingTabButton.setText((CharSequence) term4.title);
    else
      marketingTabButton.setText((CharSequence) term4.title);
    
    marketingTabButton2.setText(marketingTabButton.getText());
    fourthTermsText.setText((CharSequence) term4.content);
    
    // The listener is attached only after the views are filled, at the very end of setup.
    final var touchListener = new TouchListener(1, this);
    this.touchArea = (FrameLayout) this.findViewById(R.id.focus_zone_container);
    this.touchArea.setOnTouchListener(touchListener);
  }
}
