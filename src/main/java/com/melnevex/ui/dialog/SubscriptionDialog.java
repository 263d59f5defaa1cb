/*
 * Shows a no-title dialog listing each subscription's magazine name and remaining value, closed by
 * its button. The constructor builds the adapter, then fills the list. If subscriptions are not
 * loaded yet, a snapshot from the subscription domain is shown first and replaced when the
 * requested list arrives. Otherwise the already loaded list is shown. The adapter reads the
 * _listInfo field on every call, so assigning that field and calling notifyDataSetChanged
 * refreshes the rows.
 */
package com.melnevex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.R;
import com.melnevex.data.UserSubscriptionInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObUserContext;
import com.melnevex.service.UserSubscriptionDomain;
import com.melnevex.service.UserSubscriptionListener;

import java.util.List;

public class SubscriptionDialog extends Dialog {
  ListView _listUserSubscription;

  ArrayAdapter<UserSubscriptionInfo> _adapter;

  List<UserSubscriptionInfo> _listInfo;

  public SubscriptionDialog(Context context) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.subscription_dialog);
    // initComponent must run before setInfo, because setInfo uses both the list view and the
    // adapter created there.
    initComponent();

    setInfo();
  }

  private void initComponent() {
    _listUserSubscription = (ListView) findViewById(R.id.listviewUserSubscription);

    Button btnClose = (Button) findViewById(R.id.btnClose);
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }});

    // _listInfo is still null here; getCount and getView read the field itself rather than the
    // list handed to the constructor, so later assignments are what the list shows.
    _adapter = new ArrayAdapter<UserSubscriptionInfo>(getContext(), 0, _listInfo) {
      @Override
      public int getCount() {
        return _listInfo.size();
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        UserSubscriptionInfo userSubscriptionInfo = _listInfo.get(position);

        // A recycled row view is reused and only its text rewritten; a new row is inflated only
        // when none is offered.
        if (convertView == null) {
          LayoutInflater inflater =
              (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          convertView = inflater.inflate(R.layout.usersubscription_item, null, true);
        }

        TextView txtMagazineName = (TextView) convertView.findViewById(R.id.txtMagazineName);// as textview
        TextView txtValue = (TextView) convertView.findViewById(R.id.txtValue);// as textview

        txtMagazineName.setText(userSubscriptionInfo.getMagazineName());
        txtValue.setText("" + userSubscriptionInfo.getRemaining());

        return convertView;
      }
    };
  }

  private void setInfo() {
    ObUserContext userContext = ObClientRootContext.getServiceRoot().getUserContext();
    if (userContext.isLoadedSubscription() == false) {
      UserSubscriptionDomain userSubscriptionDomain = userContext.getUserSubscriptionDomain();
      _listInfo = userSubscriptionDomain.takeSnapShot().getInfolist();

      _listUserSubscription.setAdapter(_adapter);

      userContext.requestUserSubscription(getContext(), new UserSubscriptionListener() {
        @Override
        public void responseUserSubscription(List<UserSubscriptionInfo> result) {
          // The response replaces the snapshot list as a whole; notifying the adapter makes the
          // list view query getCount again and redraw.
          _listInfo = result;
          _adapter.notifyDataSetChanged();
        }});
    }
    else {
      _listInfo = userContext.getListUserSubscription();
      _adapter.notifyDataSetChanged();
      _listUserSubscription.setAdapter(_adapter);
    }
  }

}
