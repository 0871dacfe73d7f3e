/*
 * A runnable, posted to the UI thread, that shows the response's error message in a dialog with a
 * single button. The type changes only what that button does. Type 0 uses DialogClickListener2, so
 * pressing the button finishes the activity. Type 1 and any other type pass DialogClickListener
 * codes 3 and 4.
 */
package app.ble;

import com.nortabex.hud2.SMSAuthorizationActivity;

import app.edc.EdcResponse;
import ui.DialogBuilder;

public final class ErrorDialogTask implements Runnable {
  public final int type;
  public final SMSAuthorizationActivity activity;
  public final EdcResponse result;

  public ErrorDialogTask(SMSAuthorizationActivity activity, EdcResponse result, int type) {
    this.type = type;
    this.activity = activity;
    this.result = result;
  }

  @Override
  public final void run() {
    // Every branch reads result.getErrorMessage(), so result must be non-null whatever the type.
    switch(this.type) {
    case 0:
      EdcResponse closeResult = this.result;
      SMSAuthorizationActivity closeActivity = this.activity;
      DialogBuilder closeBuilder = new DialogBuilder(closeActivity);
      closeBuilder.setMessage(closeResult.getErrorMessage());
      // DialogClickListener2 type 0 casts its target to SMSAuthorizationActivity, which matches
      // the activity passed here.
      DialogClickListener2 closeListener = new DialogClickListener2(0, closeActivity);
      closeBuilder.setButton(closeListener);
      closeBuilder.show();
      break;
    case 1:
      EdcResponse retryResult = this.result;
      SMSAuthorizationActivity retryActivity = this.activity;
      DialogBuilder retryBuilder = new DialogBuilder(retryActivity);
      retryBuilder.setMessage(retryResult.getErrorMessage());
      DialogClickListener retryListener = new DialogClickListener(3);
      retryBuilder.setButton(retryListener);
      retryBuilder.show();
      break;
    default:
      EdcResponse otherResult = this.result;
      SMSAuthorizationActivity otherActivity = this.activity;
      DialogBuilder otherBuilder = new DialogBuilder(otherActivity);
      otherBuilder.setMessage(otherResult.getErrorMessage());
      DialogClickListener otherListener = new DialogClickListener(4);
      otherBuilder.setButton(otherListener);
      otherBuilder.show();
   }

   }
}
