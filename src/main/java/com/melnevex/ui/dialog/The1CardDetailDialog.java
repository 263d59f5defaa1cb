/*
 * Shows a no-title dialog with the user's account and points details, closed by its OK button.
 * After binding the text views, it fills them from the account domain's current snapshot, if that
 * holds data. It then starts an updating request built from that snapshot. A successful result
 * fills the same views again through setInfo; a failed one leaves what was already shown.
 */
package com.melnevex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melnevex.R;
import com.melnevex.data.AccountInfo;
import com.melnevex.service.AccountInfoDomain;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class The1CardDetailDialog extends Dialog {
  private TextView _txtEmail;
  private TextView _txtFullName;
  private TextView _txtThe1Card;
  private TextView _txtPointBalance;
  private TextView _txtExpiringPoints;
  private TextView _txtExpireDate;
  private TextView _txtPointDate;

  public The1CardDetailDialog(Context context) {
    super(context);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.the1carddetail);

    _txtEmail = (TextView) findViewById(R.id.txtEmail);
    _txtFullName = (TextView) findViewById(R.id.txtFullName);
    _txtThe1Card = (TextView) findViewById(R.id.txtThe1Card);
    _txtPointBalance = (TextView) findViewById(R.id.txtPointBalance);
    _txtExpiringPoints = (TextView) findViewById(R.id.txtExpiringPoints);
    _txtExpireDate = (TextView) findViewById(R.id.txtExpireDate);
    _txtPointDate = (TextView) findViewById(R.id.txtPointsDate);

    Button btnOk = (Button) findViewById(R.id.btnOk);
    btnOk.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dismiss();
      }});

    // setUpData runs last because setInfo writes into the views bound above.
    setUpData();
  }

  private void setUpData() {
    AccountInfoDomain accountInfoDoamin = ObClientRootContext.getServiceRoot().getUserContext().getAccountInfoDoamin();
    ObDomainSnapshot<AccountInfo> snapshot = accountInfoDoamin.takeSnapShot();
    AccountInfo accountInfo = snapshot.getInfolist();
    // With no cached account info, the fields keep their layout defaults until the request
    // succeeds.
    if (accountInfo != null) {
      setInfo(accountInfo);
    }

    // The request is built from the snapshot just displayed, and its listener is attached before
    // start is called.
    ObRequestContext<AccountInfo> req = accountInfoDoamin.newUpdatingRequest(snapshot);
    req.setListener(new ObRequestListener<AccountInfo>() {
      @Override
      public void requestDidStart() {
      }

      @Override
      public void requestDidFinishedWithResult(ObRequestResult<AccountInfo> result) {
        if (result.isSuccess()) {
          setInfo(result.getData());
        }
      }});

    req.start(getContext());
  }

  private void setInfo(AccountInfo accountInfo) {
    _txtEmail.setText(accountInfo.getEmail());
    // First and last names are joined with one space; string concatenation writes a null part as
    // the word null.
    _txtFullName.setText(accountInfo.getFirstName() + " " + accountInfo.getLastName());
    _txtThe1Card.setText(accountInfo.getThe1CardNumber());

    int value = accountInfo.getThe1CardCurrentRewardPoint();
    // Every point value, including zero, is shown as is.
    _txtPointBalance.setText(Integer.toString(value));
    value = accountInfo.getThe1CardExpiringPoints();
    _txtExpiringPoints.setText(Integer.toString(value));
    // Dates show a two-digit day, the short month name in the default locale, a four-digit year
    // and a trailing space; formatting in UTC shows the UTC calendar day, whatever the device time
    // zone.
    SimpleDateFormat sampleNewFormat = new SimpleDateFormat("dd MMM yyyy ");
    sampleNewFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    _txtPointDate.setText(sampleNewFormat.format(accountInfo.getThe1CardLastUpdate() ));
    _txtExpireDate.setText(sampleNewFormat.format(accountInfo.getThe1CardPointExpireDate() ));
  }

}
