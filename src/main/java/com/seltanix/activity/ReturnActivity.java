/*
 * Shows fixed help text about exchanging and returning goods as a list. Each array entry becomes
 * one row, rendered through item_help_textview into its help_textview field; the back button
 * closes the screen.
 */
package com.seltanix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ReturnActivity extends AppCompatActivity {

    private ListView listView;
    private String[] adapterData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_what);
        listView = (ListView) findViewById(R.id.lv_what);
        // The list holds two entries: the exchange steps, then the return steps.
        adapterData = new String[]{"当你发现宝贝有质量问题、与描述不符等问题时，你又想要该宝贝，就进行换货。你首先必须叫他把你的收货确认期限延长，尽量延长些时间！而且在换货过程中你要注意你的发货确认期限，快到期了就叫他延长。然后你把货发回去给他，等他发货给你收到货后你就点收货确认，就交易成功了",
                "退货的过程运费是由买家承担的，如果和卖家已经协商好了，就把东西快递回去，在你没有确定之前，卖家是收不到钱的（当然还有个时间！在交易管理可以看看），还有就是和卖家协商中的记录，快递回去的时间和快递单号都要有，多一个心眼总是好的。"};
        // ArrayAdapter places each string into the help_textview inside the item_help_textview row
        // layout.
        listView.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.item_help_textview, R.id.help_textview, adapterData));
    }

    /**
     * Back button handler; closes the screen.
     */
    public void clickButton(View view) {
       finish();
    }

}
