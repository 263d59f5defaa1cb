/*
 * Activity that shows the main layout and builds two action items, titled Dashboard and Users &
 * Groups, whose click listeners each show a short toast.
 */
package com.melnevex.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melnevex.R;

public class TestQuickAction extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    ActionItem shareAction =  new ActionItem();
    ActionItem shareAction1 =  new ActionItem();

    shareAction.setTitle("Dashboard");
    // The listeners are anonymous classes, so each can pass TestQuickAction.this as the toast's
    // context.
    shareAction.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Toast.makeText(TestQuickAction.this, "Dashboard", Toast.LENGTH_SHORT).show();

      }
    });

    shareAction1.setTitle("Users & Groups");
    shareAction1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Toast.makeText(TestQuickAction.this, "User & Group", Toast.LENGTH_SHORT).show();

      }
    });
  }

}
